/*
 * A place from a nearby search, read by Gson and passed between screens as a Parcelable. The
 * parcel constructor reads the fields in exactly the order writeToParcel writes them, so adding a
 * field means changing both in step.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One place of a nearby search result. Photos start empty, so a result without photos still
 * gives a list to walk.
 */
public class Destination implements Parcelable {
    private String name;
    private String vicinity;
    private String icon;
    private float rating;
    @SerializedName("opening_hours")
    private OpeningHours openingHours;
    private List<Photo> photos = new ArrayList<>();
    private Geometry geometry;

    /**
     * With a public no-argument constructor, Gson builds the object through it, so the photos
     * initializer runs and the list is empty rather than null when a reply has no photos.
     */
    public Destination() {
    }

    private Destination(Parcel in) {
        name = in.readString();
        vicinity = in.readString();
        icon = in.readString();
        rating = in.readFloat();
        // Nested parcelables are read with their own class loader so the parcel can rebuild them.
        openingHours = in.readParcelable(OpeningHours.class.getClassLoader());
        // Rebuilt with Photo's creator to match the typed list written in writeToParcel.
        photos = in.createTypedArrayList(Photo.CREATOR);
        geometry = in.readParcelable(Geometry.class.getClassLoader());
    }

    public static final Creator<Destination> CREATOR = new Creator<Destination>() {
        @Override
        public Destination createFromParcel(Parcel in) {
            return new Destination(in);
        }

        @Override
        public Destination[] newArray(int size) {
            return new Destination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public float getRating() {
        return rating;
    }

    public String getVicinity() {
        return vicinity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(vicinity);
        dest.writeString(icon);
        dest.writeFloat(rating);
        // Nested objects are written with the same flags; the order of these writes must match the
        // parcel constructor.
        dest.writeParcelable(openingHours, flags);
        dest.writeTypedList(photos);
        dest.writeParcelable(geometry, flags);
    }
}
