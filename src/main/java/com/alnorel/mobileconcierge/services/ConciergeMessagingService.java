/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived reads only the data map: a chat
 * push is saved into the chat table, while any other push is saved as a Notification, given a
 * target screen chosen by its type, and then announced inside the app through a local broadcast.
 * Both branches post through showNotification, which SocketChatService also calls for socket chat
 * messages. Chat and general messages use separate notification ids, so each kind replaces only
 * its own earlier notification.
 */
package com.alnorel.mobileconcierge.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.ChatActivity;
import com.alnorel.mobileconcierge.activities.NotificationDetailActivity;
import com.alnorel.mobileconcierge.activities.NotificationsActivity;
import com.alnorel.mobileconcierge.activities.OfferDetailActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;
import com.alnorel.mobileconcierge.model.Notification;
import com.alnorel.mobileconcierge.model.OffersPromotion;

import java.util.Date;
import java.util.Map;

/**
 * Receives the pushed messages: keeps the install's token under regId, stores each message
 * (data keys title, body, message, type) and shows it as a system notification that opens its
 * screen. A "chat" push is an answer from the hotel and goes to the chat instead.
 */
public class ConciergeMessagingService extends FirebaseMessagingService {

    /**
     * The same channel id is created on Android O and later and used by every builder; on those
     * versions a notification whose channel does not exist is not shown.
     */
    private static final String CHANNEL_ID = "concierge";

    @Override
    public void onNewToken(String token) {
        // apply() writes asynchronously; each token refresh overwrites the stored value.
        ConciergeMobile.getInstance().getSharedPreference().edit().putString(GlobalVar.VAR_REGISTRATION_ID, token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() is empty for a push carrying only a notification payload, so title, body and
        // type are all null and the message takes the general branch.
        Map<String, String> data = remoteMessage.getData();
        String type = data.get(GlobalVar.VAR_TYPE);
        String title = data.get("title");
        String body = data.get("body");
        if (GlobalVar.MOD_CHAT.equalsIgnoreCase(type)) {
            // The chat message is stored as delivered with the current time, the same way
            // SocketChatService stores a message arriving over the socket.
            ChatMessage chatMessage = new ChatMessage(body, 2, new Date(), GlobalVar.DELIVERED);
            ConciergeMobile.getInstance().getDatabaseHelper().insertChatDB(chatMessage);
            Intent chatIntent = new Intent(this, ChatActivity.class);
            chatIntent.putExtra("fromOutside", true);
            showNotification(this, GlobalVar.NOTIFICATION_ID_CHAT, title, body, chatIntent);
            return;
        }

        // The receipt time is formatted with DATE_TIME_FORMAT, the same pattern JsonParser uses to
        // read booking times.
        Notification notification = new Notification(0, title, body, data.get("message"), type,
                Helper.getDateInDesiredFormat(new Date(), GlobalVar.DATE_TIME_FORMAT), false);
        ConciergeMobile.getInstance().getDatabaseHelper().insertNotification(notification);

        Intent intent;
        // The constants are on the left so a null type never throws.
        if (GlobalVar.NOTIFICATION_OFFER.equals(type)) {
            intent = new Intent(this, OfferDetailActivity.class);
            // The "message" data must be OffersPromotion JSON. If it is not, Gson throws after the
            // notification has already been stored, so nothing is shown or broadcast. A missing
            // message gives a null extra.
            intent.putExtra(GlobalVar.MODULE_OBJECT, new Gson().fromJson(notification.getMessage(), OffersPromotion.class));
        } else if (GlobalVar.NOTIFICATION_INFO.equals(type) || GlobalVar.NOTIFICATION_VOUCHER.equals(type)) {
            intent = new Intent(this, NotificationDetailActivity.class);
            intent.putExtra(GlobalVar.MODULE_OBJECT, notification);
        } else {
            // Any other type, including a null one, opens the full notification list.
            intent = new Intent(this, NotificationsActivity.class);
        }
        showNotification(this, GlobalVar.NOTIFICATION_ID, title, body, intent);

        Intent pushIntent = new Intent(GlobalVar.PUSH_NOTIFICATION);
        pushIntent.putExtra(GlobalVar.MODULE_OBJECT, notification);
        // This reaches only receivers registered in this process for PUSH_NOTIFICATION; with none
        // registered it does nothing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushIntent);
    }

    /**
     * Posts (or replaces) notification id, opening intent when tapped.
     */
    static void showNotification(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset it (only its name may update),
            // so repeating this on every message is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The notification id doubles as the request code, which keeps the chat and general
        // pending intents apart. FLAG_UPDATE_CURRENT puts the newest intent's extras into an
        // existing pending intent with the same id, so a tap opens the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.info_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Reusing an id replaces the notification already showing under it rather than adding
        // another.
        manager.notify(id, builder.build());
    }
}
