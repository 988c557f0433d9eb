/*
 * Holds one event record read from JSON by Gson and passes it between Android components as a
 * Parcelable. The JSON keys "name", "coverPicture" and "profilePicture" fill the differently named
 * fields. The Parcel constructor reads the seven strings and then the nested Venue in exactly the
 * order writeToParcel writes them, so a new field must go in at the same position in both. After
 * creation only eventType can be changed.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Events implements Parcelable {

    @SerializedName("name") private String eventName;
    @SerializedName("coverPicture") private String coverPictureUrl;
    @SerializedName("profilePicture") private String profilePictureUrl;
    private String description;
    private String startTime;
    private String endTime;
    private String eventType;

    private Venue venue;

    public Venue getVenue() {
        return venue;
    }

    /**
     * Parcel looks for this public static final field named CREATOR to rebuild Events objects, so
     * the name and modifiers must stay as they are.
     */
    public static final Creator<Events> CREATOR = new Creator<Events>() {
        @Override
        public Events createFromParcel(Parcel in) {
            return new Events(in);
        }

        @Override
        public Events[] newArray(int size) {
            return new Events[size];
        }
    };

    /**
     * Leaves every field null until Gson or a caller fills it.
     */
    public Events() {}

    protected Events(Parcel in) {
        eventName = in.readString();
        coverPictureUrl = in.readString();
        profilePictureUrl = in.readString();
        description = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        eventType = in.readString();
        // Venue's class loader is passed so its CREATOR can be found, and a null venue written by
        // writeParcelable comes back as null.
        venue = in.readParcelable(Venue.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents hold no file descriptors.
        return 0;
    }

    public String getCoverPictureUrl() {
        return coverPictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventName);
        dest.writeString(coverPictureUrl);
        dest.writeString(profilePictureUrl);
        dest.writeString(description);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(eventType);
        // The flags are passed on so that Venue writes itself under the same conditions.
        dest.writeParcelable(venue,flags);
    }
}
