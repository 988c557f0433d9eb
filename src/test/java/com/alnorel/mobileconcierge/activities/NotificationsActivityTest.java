/*
 * Robolectric tests of push notifications and the notifications screen. Pushes are handed to the
 * app through FirebaseMessagingService.deliver. The type in a push's data decides which screen the
 * system notification opens, and chat pushes are also written to the chat database. The first test
 * checks that the app stores its registration token, then follows pushes into the list, the detail
 * screens, a swipe-to-delete and a clear-all that persists. The second checks that a push arriving
 * while the empty screen is stopped appears when it comes back, and that a push with no type opens
 * nothing. Helpers read the stored system notification, the row headers and the list's swipe
 * callback.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    @Test
    public void j39_pushesAreShownListedOpenedDeletedAndCleared() throws Exception {
        TestSupport.startApp();
        // Idles the main looper so that the start-up work, including storing the registration
        // token, has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // The token stored under VAR_REGISTRATION_ID must equal the instance token. getResult
        // assumes that task has already finished.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.VAR_REGISTRATION_ID, ""));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // An "info" push must open NotificationDetailActivity. The "offer" and chat pushes after
        // it are checked the same way against the notification they post.
        assertTrue(FirebaseMessagingService.deliver(app, new RemoteMessage("hotel", Map.of("type", "info",
                "title", "Pool closed", "body", "The pool is closed for cleaning until 4 pm."))));
        // The info and offer pushes share NOTIFICATION_ID, so each new one replaces the last, and
        // opens reads whichever was posted most recently.
        assertEquals(NotificationDetailActivity.class.getName(), opens(manager, GlobalVar.NOTIFICATION_ID));
        assertTrue(FirebaseMessagingService.deliver(app, new RemoteMessage("hotel", Map.of("type", "offer",
                "title", "Weekend Staycation", "body", "Two nights with breakfast.",
                "message", "{\"id\":1,\"name\":\"Weekend Staycation\",\"description\":\"Two nights with breakfast.\",\"type\":\"info\"}"))));
        // An offer push carries the offer's JSON under "message", and its notification opens
        // OfferDetailActivity.
        assertEquals(OfferDetailActivity.class.getName(), opens(manager, GlobalVar.NOTIFICATION_ID));
        assertTrue(FirebaseMessagingService.deliver(app, new RemoteMessage("hotel", Map.of("type", GlobalVar.MOD_CHAT,
                "title", "The Aravali Grand", "body", "Your table is ready."))));
        // Chat pushes use their own notification id and open ChatActivity.
        assertEquals(ChatActivity.class.getName(), opens(manager, GlobalVar.NOTIFICATION_ID_CHAT));
        List<Object> chat = ConciergeMobile.getInstance().getDatabaseHelper().fetchChatFromDB(new ArrayList<>());
        // The chat push's body is also stored as the first chat message.
        assertEquals("Your table is ready.", ((ChatMessage) chat.get(0)).getMessageText());

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_list);
        shadowOf(Looper.getMainLooper()).idle();
        // The list shows the newest first: the offer at 0 and the pool notice at 1. The chat push
        // is not listed, so the list holds two rows.
        assertEquals("Weekend Staycation", header(list, 0));
        assertEquals("Pool closed", header(list, 1));

        // Tapping the info row opens its detail with the full body.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        NotificationDetailActivity info = Robolectric.buildActivity(NotificationDetailActivity.class, detail).setup().get();
        assertEquals("The pool is closed for cleaning until 4 pm.",
                ((TextView) info.findViewById(R.id.notification_message)).getText().toString());
        // Tapping the offer row opens the offer built from its JSON.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        OfferDetailActivity offer = Robolectric.buildActivity(OfferDetailActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals("Weekend Staycation", ((TextView) offer.findViewById(R.id.offer_name)).getText().toString());

        // Calls the swipe callback directly on row 1, the pool notice, so no drag has to be
        // simulated. That leaves one row.
        swipeCallback(list).onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Weekend Staycation", header(list, 0));

        // The clear menu item empties the list and shows the empty message.
        shadowOf(screen).clickMenuItem(R.id.clear_notifications);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("No notifications", ((TextView) screen.findViewById(R.id.error_message)).getText().toString());
        // A fresh screen is also empty, so clearing removed the stored notifications, not just the
        // adapter's rows.
        NotificationsActivity again = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        assertEquals(0, ((RecyclerView) again.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount());
    }

    @Test
    public void aPushStoredWhileTheEmptyListIsAwayShowsOnReturnAndWithoutATypeOpensNothing() {
        TestSupport.startApp();
        // The controller is kept so the test can move the screen through its lifecycle.
        ActivityController<NotificationsActivity> controller = Robolectric.buildActivity(NotificationsActivity.class).setup();
        NotificationsActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler_view_list);
        assertEquals("No notifications", ((TextView) screen.findViewById(R.id.error_message)).getText().toString());

        // The screen is stopped before the push arrives and restarted after it. Showing the push
        // therefore depends on the screen reloading on its way back.
        controller.pause().stop();
        // This push has no "type" entry.
        assertTrue(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), new RemoteMessage("hotel",
                Map.of("title", "Welcome", "body", "Enjoy your stay."))));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.error_container).getVisibility());
        assertEquals("Welcome", header(list, 0));

        TestSupport.drain(screen);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a push that has no type starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The screen the system notification with this id opens when tapped. */
    private static String opens(NotificationManager manager, int id) {
        // Fails with a NullPointerException if no notification with this id was posted.
        android.app.Notification shown = shadowOf(manager).getNotification(id);
        // The notification's content intent is a PendingIntent. Its saved Intent names the screen
        // it would open.
        return shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static String header(RecyclerView list, int position) {
        // The row at this position must already be laid out, or the view holder lookup returns
        // null.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.notification_header)).getText().toString();
    }

    /** The callback the screen wired into its ItemTouchHelper, as a swipe reaches it. */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        // An attached ItemTouchHelper is registered as one of the list's item decorations, so
        // scanning the decorations finds it.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // The callback is read through reflection from ItemTouchHelper's field mCallback.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("No swipe on the list");
    }
}
