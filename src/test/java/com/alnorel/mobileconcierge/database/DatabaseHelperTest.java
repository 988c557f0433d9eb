/*
 * Tests cover the app-wide DatabaseHelper's storage of notifications and chat messages: inserting,
 * fetching, updating status and deleting one, several or all. Each fetch clears the list passed
 * in, refills it and returns that same list. Notifications come newest-inserted first and chat
 * messages oldest first. The exact counts asserted assume each test starts with empty tables.
 */
package com.alnorel.mobileconcierge.database;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.ChatMessage;
import com.alnorel.mobileconcierge.model.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = ConciergeMobile.getInstance().getDatabaseHelper();

    @Test
    public void notificationsComeNewestFirstIntoTheSameListAndDeleteOneOrAll() {
        for (String title : new String[]{"Pool closed", "Weekend Staycation", "Voucher claimed"}) {
            // All three get an id of 0 and the same time string, so the newest-first order can
            // only come from insertion order, and the ids used later are assigned by the database.
            db.insertNotification(new Notification(0, title, "body", null, GlobalVar.NOTIFICATION_INFO, "2024-05-01 10:00", false));
        }
        List<Notification> shown = new ArrayList<>(Collections.singletonList(
                new Notification(99, "stale", null, null, null, null, false)));
        // Fetching into a list that holds a stale entry returns the same list with that entry
        // dropped.
        assertSame(shown, db.fetchNotificationsFromDB(shown));
        assertEquals(Arrays.asList("Voucher claimed", "Weekend Staycation", "Pool closed"), titles(shown));
        // Passing null makes the fetch return a new list.
        assertEquals(3, db.fetchNotificationsFromDB(null).size());

        assertTrue(db.deleteNotificationFromDB(shown.get(1).getId()));
        // Deleting an id that is already gone returns false.
        assertFalse(db.deleteNotificationFromDB(shown.get(1).getId()));
        assertEquals(Arrays.asList("Voucher claimed", "Pool closed"), titles(db.fetchNotificationsFromDB(shown)));

        db.clearNotificationsDB();
        assertTrue(db.fetchNotificationsFromDB(shown).isEmpty());
    }

    @Test
    public void chatComesOldestFirstKeepsStatusAndDeletesAListOrAll() {
        // Three times are used: now, one minute before (60 000 ms) and three days before (3 × 86
        // 400 000 ms). They are inserted out of time order.
        long now = System.currentTimeMillis();
        ChatMessage answer = new ChatMessage("On their way.", 2, new Date(now), GlobalVar.DELIVERED);
        ChatMessage question = new ChatMessage("Extra towels, please.", 1, new Date(now - 60_000), GlobalVar.PENDING);
        ChatMessage older = new ChatMessage("Hello", 1, new Date(now - 86_400_000L * 3), GlobalVar.DELIVERED);
        question.setChatRoom("room_12_asha.rao@example.com");
        long answerId = db.insertChatDB(answer);
        long questionId = db.insertChatDB(question);
        db.insertChatDB(older);
        // Updates the question's status from PENDING to DELIVERED, which the fetch below must
        // show.
        db.updateChatMessageStatus(questionId, GlobalVar.DELIVERED);

        // A non-message placeholder in the list must be cleared by the fetch.
        List<Object> shown = new ArrayList<>(Collections.singletonList("Today"));
        assertSame(shown, db.fetchChatFromDB(shown));
        assertEquals(3, shown.size());
        ChatMessage first = (ChatMessage) shown.get(0), second = (ChatMessage) shown.get(1), third = (ChatMessage) shown.get(2);
        assertEquals("Hello", first.getMessageText());
        assertEquals(questionId, second.getId());
        assertEquals(GlobalVar.DELIVERED, second.getMessageStatus());
        assertEquals("room_12_asha.rao@example.com", second.getChatRoom());
        assertEquals(1, second.getMessageUser());
        // The stored time must come back to the exact millisecond.
        assertEquals(now - 60_000, second.getMessageTime().getTime());
        assertEquals(2, third.getMessageUser());

        // An empty id list deletes nothing and returns false.
        assertFalse(db.deleteChatMessagesFromDB(new ArrayList<String>()));
        // Ids are passed as strings; this removes the answer and the oldest message, leaving only
        // the question.
        assertTrue(db.deleteChatMessagesFromDB(Arrays.asList(String.valueOf(answerId), String.valueOf(first.getId()))));
        db.fetchChatFromDB(shown);
        assertEquals(Collections.singletonList(second), shown);

        db.clearChatDB();
        assertTrue(db.fetchChatFromDB(shown).isEmpty());
    }

    private static List<String> titles(List<Notification> notifications) {
        List<String> titles = new ArrayList<>();
        for (Notification notification : notifications) {
            titles.add(notification.getTitle());
        }
        return titles;
    }
}
