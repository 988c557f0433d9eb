// Stand-in for Firebase Instance ID: hands out this install's id and token, made on the first call
// and kept in the app's preferences; a newly made token also reaches the app's messaging service
// (FirebaseMessagingService.onNewToken). getInstanceId() gives an already completed task.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task getInstanceId() {
        Context context = application();
        SharedPreferences preferences = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        String token = preferences.getString("token", null);
        if (token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).putString("token", token).apply();
            FirebaseMessagingService.dispatchNewToken(context, token);
        }
        return new Task(new InstanceIdResult(id, token));
    }

    /** The running application, as Firebase finds it without being handed a context. */
    private static Context application() {
        try {
            Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (application != null) {
                return (Context) application;
            }
        } catch (ReflectiveOperationException e) {
            // falls through
        }
        throw new IllegalStateException("No running application");
    }

    public static final class Task {
        private final InstanceIdResult result;

        Task(InstanceIdResult result) {
            this.result = result;
        }

        public boolean isSuccessful() {
            return true;
        }

        public InstanceIdResult getResult() {
            return result;
        }
    }

    public static final class InstanceIdResult {
        private final String id;
        private final String token;

        InstanceIdResult(String id, String token) {
            this.id = id;
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }
    }
}
