// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the base of the app's
// messaging service. deliver() is the push channel: it hands a message to the service the app
// declares in its manifest (its subclass of this class) the way FCM does, creating it with the
// application as its context, calling onMessageReceived and destroying it. A new token reaches
// onNewToken the same way.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Pushes a message to this install. A topic message (from "/topics/<name>") arrives only when
     * the install subscribed to that topic. Returns whether the app's service received it.
     */
    public static boolean deliver(Context context, RemoteMessage message) {
        String from = message.getFrom();
        if (from != null && from.startsWith("/topics/")
                && !FirebaseMessaging.getInstance().isSubscribed(from.substring("/topics/".length()))) {
            return false;
        }
        FirebaseMessagingService service = createService(context);
        if (service == null) {
            return false;
        }
        service.onMessageReceived(message);
        service.onDestroy();
        return true;
    }

    /** Tells the app's service, on the main thread, of this install's new token. */
    public static void dispatchNewToken(final Context context, final String token) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseMessagingService service = createService(context);
                if (service != null) {
                    service.onNewToken(token);
                    service.onDestroy();
                }
            }
        });
    }

    private static FirebaseMessagingService createService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo serviceInfo : info.services) {
                Class<?> type = Class.forName(serviceInfo.name, true, context.getClassLoader());
                if (FirebaseMessagingService.class.isAssignableFrom(type)) {
                    FirebaseMessagingService service = (FirebaseMessagingService) type.newInstance();
                    service.attachBaseContext(context.getApplicationContext());
                    service.onCreate();
                    return service;
                }
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
