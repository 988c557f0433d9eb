package com.alnorel.mobileconcierge.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.activities.ChatActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the guest's chat connection. On each connect it joins the guest's room ("join" with room
 * and username) and sends the messages still queued; each message goes out as "new message"
 * {text, room} and is marked delivered when the server acknowledges it. Messages from the hotel
 * ("new message" {text}) are stored, passed to ChatActivity through the "CHATRECEIVER" broadcast
 * and, when the chat is not on screen, shown as a notification.
 */
public class SocketChatService extends Service {

    public Socket mSocket;
    private final List<ChatMessage> unsentMessages = new ArrayList<>();
    private final IBinder binder = new SocketChatBinder();

    public class SocketChatBinder extends Binder {
        public SocketChatService getService() {
            return SocketChatService.this;
        }
    }

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject join = new JSONObject();
                join.put("room", new ChatMessage().getChatRoom());
                join.put("username", Helper.getUserInfoFromPref(GlobalVar.USER_NAME));
                mSocket.emit("join", join);
            } catch (JSONException e) {
                Logger.logErrorException("SocketChatService", e.toString());
            }
            List<ChatMessage> queued;
            synchronized (unsentMessages) {
                queued = new ArrayList<>(unsentMessages);
            }
            for (ChatMessage message : queued) {
                send(message);
            }
        }
    };

    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String text = ((JSONObject) args[0]).optString("text");
            ChatMessage message = new ChatMessage(text, 2, new Date(), GlobalVar.DELIVERED);
            long id = ConciergeMobile.getInstance().getDatabaseHelper().insertChatDB(message);
            if (id != -1) {
                message.setId(id);
            }
            Intent intent = new Intent("CHATRECEIVER");
            intent.putExtra("ChatServerMessage", message);
            // ChatActivity listens only while it is started, so no receiver means the chat is not
            // on screen.
            if (!LocalBroadcastManager.getInstance(SocketChatService.this).sendBroadcast(intent)) {
                Intent chatIntent = new Intent(SocketChatService.this, ChatActivity.class);
                chatIntent.putExtra("fromOutside", true);
                ConciergeMessagingService.showNotification(SocketChatService.this, GlobalVar.NOTIFICATION_ID_CHAT,
                        Helper.getUserInfoFromPref(GlobalVar.ORG_NAME), text, chatIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mSocket = IO.socket(GlobalVar.CHAT_SERVER_URL);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on("new message", onNewMessage);
        mSocket.connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mSocket.off();
        mSocket.disconnect();
        super.onDestroy();
    }

    /**
     * Queues the guest's message until the server has it; sends it now when connected.
     */
    public void addSendMessage(ChatMessage message) {
        synchronized (unsentMessages) {
            unsentMessages.add(message);
        }
        if (mSocket.connected()) {
            send(message);
        }
    }

    /**
     * Drops deleted messages from the queue so they are never sent.
     */
    public void removeMessageIfNotSent(List<Object> messages) {
        synchronized (unsentMessages) {
            unsentMessages.removeAll(messages);
        }
    }

    private void send(final ChatMessage message) {
        try {
            JSONObject json = new JSONObject();
            json.put("text", message.getMessageText());
            json.put("room", message.getChatRoom());
            mSocket.emit("new message", json, new Ack() {
                @Override
                public void call(Object... args) {
                    synchronized (unsentMessages) {
                        if (!unsentMessages.remove(message)) return;
                    }
                    message.setMessageStatus(GlobalVar.DELIVERED);
                    ConciergeMobile.getInstance().getDatabaseHelper().updateChatMessageStatus(message.getId(), GlobalVar.DELIVERED);
                    Intent intent = new Intent("CHATRECEIVER");
                    intent.putExtra("ChatClientMessage", message);
                    LocalBroadcastManager.getInstance(SocketChatService.this).sendBroadcast(intent);
                }
            });
        } catch (JSONException e) {
            Logger.logErrorException("SocketChatService", e.toString());
        }
    }
}
