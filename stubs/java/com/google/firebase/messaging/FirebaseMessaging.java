// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the topics this install is
// subscribed to (FirebaseMessagingService.deliver hands on a topic message only for them) and,
// as the real one does on start, makes sure the install has its token.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseInstanceId.getInstance().getInstanceId();
            }
        });
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    synchronized boolean isSubscribed(String topic) {
        return topics.contains(topic);
    }
}
