/*
 * Holds check-in details (room, check-in time, token and guest count) that Gson reads from JSON
 * and that pass through an Android Parcel in a fixed field order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckIn implements Parcelable {
    private String room;
    /**
     * JSON keys checkin and token map to checkInTime and checkInToken. checkInTime starts as an
     * empty string, not null, so it reads as "" when never filled.
     */
    @SerializedName("checkin")
    private String checkInTime = "";
    @SerializedName("token")
    private String checkInToken;
    private int guests;

    public CheckIn() {
    }

    /**
     * Reads the four fields in the same order writeToParcel writes them.
     */
    protected CheckIn(Parcel in) {
        room = in.readString();
        checkInTime = in.readString();
        checkInToken = in.readString();
        guests = in.readInt();
    }

    public static final Creator<CheckIn> CREATOR = new Creator<CheckIn>() {
        @Override
        public CheckIn createFromParcel(Parcel in) {
            return new CheckIn(in);
        }

        @Override
        public CheckIn[] newArray(int size) {
            return new CheckIn[size];
        }
    };

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckInToken() {
        return checkInToken;
    }

    public int getGuests() {
        return guests;
    }

    public String getRoom() {
        return room;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(room);
        dest.writeString(checkInTime);
        dest.writeString(checkInToken);
        dest.writeInt(guests);
    }
}
