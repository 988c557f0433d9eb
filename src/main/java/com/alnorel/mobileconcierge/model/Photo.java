/*
 * Holds an image's height, width, reference key and URL, and moves it between Android components
 * either as a Parcel or through Java serialization. Fields are filled by Gson from JSON, where the
 * reference comes from the key photo_reference, or through the setters. The private Parcel
 * constructor must read fields in the same order writeToParcel writes them: height, reference,
 * width, then URL.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Photo implements Parcelable, Serializable {

    /**
     * Boxed Integer rather than int, so a missing dimension stays null instead of becoming 0.
     */
    private Integer height;
    @SerializedName("photo_reference")
    private String photoReference;
    private String photoUrl;
    private Integer width;

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public Photo() {

    }

    /**
     * The read order here differs from the field declaration order on purpose. It must mirror
     * writeToParcel exactly, or values land in the wrong fields.
     */
    private Photo(Parcel in) {
        // readValue returns the boxed value or null, so a null height written by writeValue comes
        // back as null.
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        photoReference = in.readString();
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        photoUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getHeight() {
        return height;
    }

    public String getPhotoReference() {
        return photoReference;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Integer getWidth() {
        return width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setPhotoReference(String photoReference) {
        this.photoReference = photoReference;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value's type, which lets a null Integer survive the round trip where
        // writeInt could not.
        dest.writeValue(height);
        dest.writeString(photoReference);
        dest.writeValue(width);
        dest.writeString(photoUrl);
    }
}
