/*
 * Robolectric tests of the chat screen: messages sent and received over the socket, the typing
 * line, deleting a selected row and clearing the history, and sending and deleting when the chat
 * service cannot be bound. The first test binds a real SocketChatService by registering its binder
 * with the shadow application, so the screen's bind call receives it, and destroys the service in
 * a finally block. All row checks go through the row helper, which looks only at the
 * RecyclerView's attached children. The test server is reached through Servers.call, with the chat
 * room passed as a form parameter.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;
import com.alnorel.mobileconcierge.services.SocketChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void j40_chatSendReceiveTypingDeleteClear() {
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        SocketChatService service = Robolectric.setupService(SocketChatService.class);
        // Registering the binder from onBind makes the activity's bindService call connect to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketChatService.class),
                service.onBind(new Intent(app, SocketChatService.class)));
        try {
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
            // Waits for the socket to exist and be connected; a message sent earlier would take
            // the no-service path tested below.
            TestSupport.waitFor(() -> chat.mSocket != null && chat.mSocket.connected());
            RecyclerView list = chat.findViewById(R.id.chat_list);
            // The room parameter is the URL-encoded chat room of a new ChatMessage, so server
            // calls address the same room as the screen.
            String room = "room=" + URLEncoder.encode(new ChatMessage().getChatRoom(), StandardCharsets.UTF_8);

            ((EditText) chat.findViewById(R.id.chat_message)).setText("Could I have two extra towels?");
            chat.findViewById(R.id.send_chat_message).performClick();
            TestSupport.waitFor(() -> {
                View row = row(list, "Could I have two extra towels?");
                // Index 2 of getCompoundDrawables is the right-hand drawable; the wait ends only
                // once the sent row has none there.
                return row != null && ((TextView) row.findViewById(R.id.message_time)).getCompoundDrawables()[2] == null;
            });
            assertTrue(Servers.call("GET", "https://backend.example/hotel/chat?" + room, null).contains("two extra towels"));
            // The saved copy of the message in the local database must reach DELIVERED status.
            TestSupport.waitFor(() -> GlobalVar.DELIVERED.equals(((ChatMessage) ConciergeMobile.getInstance()
                    .getDatabaseHelper().fetchChatFromDB(new ArrayList<>()).get(0)).getMessageStatus()));

            // Typing events posted to the server show a typing row and then remove it.
            Servers.call("POST", "https://backend.example/hotel/chat/typing", room + "&typing=true");
            TestSupport.waitFor(() -> row(list, "The Aravali Grand is typing") != null);
            Servers.call("POST", "https://backend.example/hotel/chat/typing", room + "&typing=false");
            TestSupport.waitFor(() -> row(list, "The Aravali Grand is typing") == null);
            // A message from the hotel side arrives as a received row.
            Servers.call("POST", "https://backend.example/hotel/chat", room + "&text=They+are+on+their+way.");
            TestSupport.waitFor(() -> row(list, "They are on their way.") != null);

            // A long click selects the row so that the delete menu item acts on it alone; the
            // guest's own message stays.
            row(list, "They are on their way.").performLongClick();
            shadowOf(chat).clickMenuItem(R.id.delete_selected);
            TestSupport.waitFor(() -> row(list, "They are on their way.") == null);
            assertTrue(row(list, "Could I have two extra towels?") != null);

            shadowOf(chat).clickMenuItem(R.id.clear_chat);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
            ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
            assertEquals(0, ((RecyclerView) again.findViewById(R.id.chat_list)).getAdapter().getItemCount());
        } finally {
            // Destroying the service closes it even when an assertion fails.
            service.onDestroy();
        }
    }

    @Test
    public void typingSendingAndDeletingBeforeTheChatServiceConnects() {
        TestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Marking the service unbindable makes binding fail, so the socket stays null throughout.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SocketChatService.class));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        assertNull(chat.mSocket);
        RecyclerView list = chat.findViewById(R.id.chat_list);

        ((EditText) chat.findViewById(R.id.chat_message)).setText("Is the pool open late?");
        chat.findViewById(R.id.send_chat_message).performClick();
        TestSupport.waitFor(() -> row(list, "Is the pool open late?") != null);
        row(list, "Is the pool open late?").performLongClick();
        shadowOf(chat).clickMenuItem(R.id.delete_selected);
        TestSupport.waitFor(() -> row(list, "Is the pool open late?") == null);
        // Deleting the row also removes the message from the database, leaving it empty.
        assertEquals(0, ConciergeMobile.getInstance().getDatabaseHelper().fetchChatFromDB(new ArrayList<>()).size());
    }

    /** The shown row whose message (or typing line) reads text, or null. */
    private static View row(RecyclerView list, String text) {
        // Only attached child views are searched, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Sent, received and typing rows each use a different view for their text, so all
            // three ids are tried; a row lacking an id gives null and is skipped.
            for (int id : new int[]{R.id.sender_message, R.id.receiver_message, R.id.typing_text}) {
                TextView view = row.findViewById(id);
                if (view != null && view.getText().toString().equals(text)) return row;
            }
        }
        return null;
    }
}
