/*
 * Captures an event enquiry (id, event name, date, comments and guest count) for JSON via Gson and
 * for Android Parcel transfer, with no getters exposed.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Enquiry implements Parcelable {
    private int id;
    private String date;
    /**
     * JSON keys comments and event map to otherDetail and eventName.
     */
    @SerializedName("comments")
    private String otherDetail;
    @SerializedName("event")
    private String eventName;
    /**
     * Kept as a String, so the guest count is passed and parcelled as text.
     */
    private String guests;

    /**
     * Arguments arrive as id, eventName, date, otherDetail, guests, unlike the field order, so
     * call sites must follow this sequence.
     */
    public Enquiry(int id, String eventName, String date, String otherDetail, String guests) {
        this.id = id;
        this.date = date;
        this.otherDetail = otherDetail;
        this.eventName = eventName;
        this.guests = guests;
    }

    /**
     * Read order matches writeToParcel.
     */
    private Enquiry(Parcel in) {
        id = in.readInt();
        date = in.readString();
        otherDetail = in.readString();
        eventName = in.readString();
        guests = in.readString();
    }

    public static final Creator<Enquiry> CREATOR = new Creator<Enquiry>() {
        @Override
        public Enquiry createFromParcel(Parcel in) {
            return new Enquiry(in);
        }

        @Override
        public Enquiry[] newArray(int size) {
            return new Enquiry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(otherDetail);
        dest.writeString(eventName);
        dest.writeString(guests);
    }
}
