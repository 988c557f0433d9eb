/*
 * Describes a convention venue: id, name, description, image gallery, thumbnail, facilities,
 * location and capacity. It is loaded from JSON through Gson and passed through an Android Parcel.
 * Callers get getters and no setters.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Convention implements Parcelable {
    private int id;
    private String name;
    private String description;
    /**
     * JSON key images fills gallery.
     */
    @SerializedName("images")
    private List<String> gallery;
    private String thumbnail;
    private List<String> facilities;
    private String location;
    private int capacity;

    public Convention() {
    }

    /**
     * Reads in the order id, name, location, capacity, thumbnail, gallery, facilities,
     * description. That differs from declaration order but matches writeToParcel, and changing one
     * sequence without the other shifts values into the wrong fields.
     */
    protected Convention(Parcel in) {
        id = in.readInt();
        name = in.readString();
        location = in.readString();
        capacity = in.readInt();
        thumbnail = in.readString();
        gallery = in.createStringArrayList();
        facilities = in.createStringArrayList();
        description = in.readString();
    }

    public static final Creator<Convention> CREATOR = new Creator<Convention>() {
        @Override
        public Convention createFromParcel(Parcel in) {
            return new Convention(in);
        }

        @Override
        public Convention[] newArray(int size) {
            return new Convention[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(location);
        dest.writeInt(capacity);
        dest.writeString(thumbnail);
        dest.writeStringList(gallery);
        dest.writeStringList(facilities);
        dest.writeString(description);
    }

    public int getCapacity() {
        return capacity;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this object; the same holds for
     * getGallery.
     */
    public List<String> getFacilities() {
        return facilities;
    }

    public List<String> getGallery() {
        return gallery;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
