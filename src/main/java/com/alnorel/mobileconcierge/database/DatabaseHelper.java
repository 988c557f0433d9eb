/*
 * Keeps two SQLite tables, one for pushed notifications and one for chat messages, and maps their
 * rows to and from the model objects. Inserts return the new row id. Fetches put that id back onto
 * the objects, so later updates and deletes can name the row. Notifications come back newest first
 * by id, chat messages oldest first by time. SQLiteOpenHelper creates the tables the first time
 * the database is opened.
 */
package com.alnorel.mobileconcierge.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alnorel.mobileconcierge.model.ChatMessage;
import com.alnorel.mobileconcierge.model.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local store of the pushed notifications and the chat messages. Fetches fill the list they are
 * given, so adapters holding that list see the new rows.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "concierge.db";
    /**
     * Raising this makes onUpgrade drop both tables and rebuild them, losing every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String TABLE_CHAT = "chat";

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TYPE = "type";
    /**
     * Shared column name: text in the notifications table, an integer in the chat table.
     */
    private static final String KEY_TIME = "time";
    /**
     * Stored as 0 or 1, since SQLite has no boolean column type.
     */
    private static final String KEY_IS_READ = "is_read";

    private static final String KEY_TEXT = "text";
    private static final String KEY_ROOM = "room";
    private static final String KEY_USER = "user";
    private static final String KEY_STATUS = "status";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, so ordering notifications by id
        // descending stays newest first.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, " + KEY_BODY + " TEXT, " + KEY_MESSAGE + " TEXT, " + KEY_TYPE + " TEXT, "
                + KEY_TIME + " TEXT, " + KEY_IS_READ + " INTEGER DEFAULT 0)");
        // The message time is kept in milliseconds since the epoch.
        db.execSQL("CREATE TABLE " + TABLE_CHAT + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TEXT + " TEXT, " + KEY_ROOM + " TEXT, " + KEY_USER + " INTEGER, " + KEY_TIME + " INTEGER, "
                + KEY_STATUS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: old rows are discarded and onCreate builds the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        onCreate(db);
    }

    // --------------- Notifications

    /**
     * Stores a pushed notification; returns its row id, or -1 when the insert fails.
     */
    public long insertNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, notification.getTitle());
        values.put(KEY_BODY, notification.getBody());
        values.put(KEY_MESSAGE, notification.getMessage());
        values.put(KEY_TYPE, notification.getType());
        values.put(KEY_TIME, notification.getTime());
        // Written as 1 or 0, matching the == 1 test when rows are read back.
        values.put(KEY_IS_READ, notification.isRead() ? 1 : 0);
        return getWritableDatabase().insert(TABLE_NOTIFICATIONS, null, values);
    }

    /**
     * Replaces the list's contents with the stored notifications, newest first; a null list
     * (the screen's first fetch) gets a new one.
     */
    public List<Notification> fetchNotificationsFromDB(List<Notification> notifications) {
        // Uses the caller's list when one is given, so an adapter built on it sees the refreshed
        // rows; clearing first keeps a refetch from doubling entries.
        notifications = notifications == null ? new ArrayList<Notification>() : notifications;
        notifications.clear();
        // No selection or arguments, so every stored notification comes back, highest id first,
        // which is the most recently inserted.
        Cursor cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS, null, null, null, null, null, KEY_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                notifications.add(new Notification(
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_TITLE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_BODY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_MESSAGE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_TIME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_READ)) == 1));
            }
        } finally {
            // Closed in finally so a column lookup that throws does not leak the cursor.
            cursor.close();
        }
        return notifications;
    }

    public boolean deleteNotificationFromDB(int id) {
        // The id is bound as an argument; the result is true only when a row with that id existed
        // and was removed.
        return getWritableDatabase().delete(TABLE_NOTIFICATIONS, KEY_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public void clearNotificationsDB() {
        // A null where-clause deletes every notification row.
        getWritableDatabase().delete(TABLE_NOTIFICATIONS, null, null);
    }

    // --------------- Chat

    /**
     * Stores a chat message; returns its row id, or -1 when the insert fails.
     */
    public long insertChatDB(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put(KEY_TEXT, chatMessage.getMessageText());
        values.put(KEY_ROOM, chatMessage.getChatRoom());
        values.put(KEY_USER, chatMessage.getMessageUser());
        // A message with no time is stamped with the current time in milliseconds, matching the
        // integer column.
        values.put(KEY_TIME, chatMessage.getMessageTime() != null ? chatMessage.getMessageTime().getTime() : System.currentTimeMillis());
        values.put(KEY_STATUS, chatMessage.getMessageStatus());
        return getWritableDatabase().insert(TABLE_CHAT, null, values);
    }

    /**
     * Sets the status (e.g. GlobalVar.DELIVERED) of the message with the given row id.
     */
    public void updateChatMessageStatus(long id, String status) {
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, status);
        // An id with no matching row changes nothing and raises no error.
        getWritableDatabase().update(TABLE_CHAT, values, KEY_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Replaces the list's contents with the stored messages, oldest first.
     */
    public List<Object> fetchChatFromDB(List<Object> chatMessages) {
        // Unlike the notification fetch, this list must be non-null; it is cleared and refilled in
        // place.
        chatMessages.clear();
        // Ties on time fall back to row id, so two messages stored in the same millisecond keep
        // their insertion order.
        Cursor cursor = getReadableDatabase().query(TABLE_CHAT, null, null, null, null, null, KEY_TIME + " ASC, " + KEY_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                ChatMessage chatMessage = new ChatMessage(
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(KEY_USER)),
                        new Date(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_TIME))),
                        cursor.getString(cursor.getColumnIndexOrThrow(KEY_STATUS)));
                // The row id is set on the message so a later status update or delete can target
                // it.
                chatMessage.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
                chatMessage.setChatRoom(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ROOM)));
                chatMessages.add(chatMessage);
            }
        } finally {
            cursor.close();
        }
        return chatMessages;
    }

    /**
     * Deletes the messages with the given row ids; true when any row went.
     */
    public boolean deleteChatMessagesFromDB(List<String> ids) {
        // An empty list returns before any SQL is built, since the IN clause needs at least one
        // placeholder.
        if (ids.isEmpty()) {
            return false;
        }
        // One placeholder per id: three ids give "IN (?,?,?)", with the ids bound in order as
        // strings.
        StringBuilder placeholders = new StringBuilder("?");
        for (int i = 1; i < ids.size(); i++) {
            placeholders.append(",?");
        }
        return getWritableDatabase().delete(TABLE_CHAT, KEY_ID + " IN (" + placeholders + ")",
                ids.toArray(new String[0])) > 0;
    }

    public void clearChatDB() {
        // A null where-clause removes every chat message.
        getWritableDatabase().delete(TABLE_CHAT, null, null);
    }
}
