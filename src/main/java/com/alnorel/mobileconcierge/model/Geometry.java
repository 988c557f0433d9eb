/*
 * Holds a place's location for Gson parsing and parcelling. The location is written and read as a
 * nested Parcelable, so writeToParcel and the parcel constructor must stay in step.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A place's geometry; its location holds "lat" and "lng".
 */
public class Geometry implements Parcelable {
    @SerializedName("location")
    private Location location;

    private Geometry(Parcel in) {
        // Reads the nested location using its own class loader.
        location = in.readParcelable(Location.class.getClassLoader());
    }

    public static final Creator<Geometry> CREATOR = new Creator<Geometry>() {
        @Override
        public Geometry createFromParcel(Parcel in) {
            return new Geometry(in);
        }

        @Override
        public Geometry[] newArray(int size) {
            return new Geometry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(location, flags);
    }
}
