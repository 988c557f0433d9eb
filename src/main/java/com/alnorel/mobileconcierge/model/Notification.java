/*
 * A pushed notification, built from a stored row or a Gson reply and handed between screens as a
 * Parcelable. DatabaseHelper builds it through the public constructor with the row id. The parcel
 * constructor reads the seven fields in the order writeToParcel writes them, so a new field needs
 * both changed.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A received push notification. type is one of GlobalVar's NOTIFICATION_* values; body is the
 * text shown, message the JSON payload (an offer, a voucher or an info image); time is in
 * GlobalVar.DATE_TIME_FORMAT.
 */
public class Notification implements Parcelable {
    /**
     * The local row id, the value deleteNotificationFromDB takes.
     */
    private int id;
    private String title;
    private String body;
    private String message;
    private String type;
    private String time;
    /**
     * Gson maps the reply's "is_read" key here.
     */
    @SerializedName("is_read")
    private boolean isRead;

    /**
     * Argument order follows the table's columns, as DatabaseHelper passes them from a cursor row.
     */
    public Notification(int id, String title, String body, String message, String type, String time, boolean isRead) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.message = message;
        this.type = type;
        this.time = time;
        this.isRead = isRead;
    }

    private Notification(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        message = in.readString();
        type = in.readString();
        time = in.readString();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        isRead = in.readByte() != 0;
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isRead() {
        return isRead;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(message);
        dest.writeString(type);
        dest.writeString(time);
        dest.writeByte((byte) (isRead ? 1 : 0));
    }
}
