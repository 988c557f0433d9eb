/*
 * Describes a bookable room with its capacity, three equipment flags and a map of WeekViewEvent
 * lists. It is filled by Gson and by setters and passed around both as a Parcelable and as a
 * Serializable. The Parcel constructor and writeToParcel share one field order. The equipment
 * booleans are packed as single bytes, and the event map travels through Java serialization inside
 * the parcel.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.annotations.SerializedName;
import com.alnorel.mobileconcierge.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MeetingRoom implements Parcelable, Serializable {
    private int id;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("name")
    private String roomName;
    private String location;
    private long people;
    private boolean wifi;
    private boolean projector;
    private boolean whiteboard;
    /**
     * Each String key holds a list of events. The whole map is written with writeSerializable, so
     * its keys, lists and events must all be serializable or writing the parcel fails.
     */
    private HashMap<String, List<WeekViewEvent>> weekViewEvent;
    private String description;

    public MeetingRoom() {

    }

    private MeetingRoom(Parcel in) {
        id = in.readInt();
        imageUrl = in.readString();
        roomName = in.readString();
        location = in.readString();
        people = in.readLong();
        // writeToParcel wrote 1 for true and 0 for false, and any non-zero byte reads back as
        // true.
        wifi = in.readByte() != 0;
        projector = in.readByte() != 0;
        whiteboard = in.readByte() != 0;
        // readSerializable returns a plain Serializable, hence the unchecked cast. A null map
        // written by writeToParcel comes back as null.
        weekViewEvent = (HashMap<String, List<WeekViewEvent>>) in.readSerializable();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(imageUrl);
        dest.writeString(roomName);
        dest.writeString(location);
        dest.writeLong(people);
        dest.writeByte((byte) (wifi ? 1 : 0));
        dest.writeByte((byte) (projector ? 1 : 0));
        dest.writeByte((byte) (whiteboard ? 1 : 0));
        dest.writeSerializable(weekViewEvent);
        dest.writeString(description);
    }

    public static final Creator<MeetingRoom> CREATOR = new Creator<MeetingRoom>() {
        @Override
        public MeetingRoom createFromParcel(Parcel in) {
            return new MeetingRoom(in);
        }

        @Override
        public MeetingRoom[] newArray(int size) {
            return new MeetingRoom[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public long getPeople() {
        return people;
    }

    public String getRoomName() {
        return roomName;
    }

    public HashMap<String, List<WeekViewEvent>> getWeekViewEvent() {
        return weekViewEvent;
    }

    public boolean isProjector() {
        return projector;
    }

    public boolean isWhiteboard() {
        return whiteboard;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPeople(long people) {
        this.people = people;
    }

    /**
     * Takes an int rather than a boolean and converts it through Helper.intToBoolean, as
     * setWhiteboard and setWifi also do, so callers pass the numeric flag directly.
     */
    public void setProjector(int projector) {
        this.projector = Helper.intToBoolean(projector);
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setWeekViewEvent(HashMap<String, List<WeekViewEvent>> weekViewEvent) {
        this.weekViewEvent = weekViewEvent;
    }

    public void setWhiteboard(int whiteboard) {
        this.whiteboard = Helper.intToBoolean(whiteboard);
    }

    public void setWifi(int wifi) {
        this.wifi = Helper.intToBoolean(wifi);
    }
}
