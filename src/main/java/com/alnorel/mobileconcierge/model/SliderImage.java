/*
 * Holds a titled image URL for a slider, read by Gson from the JSON keys name and url, built
 * directly through the public constructor, or rebuilt from a Parcel.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SliderImage implements Parcelable {

    @SerializedName("name")
    private String imageTitle = "";
    @SerializedName("url")
    private String imageUrl;

    public static final Creator<SliderImage> CREATOR = new Creator<SliderImage>() {
        @Override
        public SliderImage createFromParcel(Parcel in) {
            return new SliderImage(in);
        }

        @Override
        public SliderImage[] newArray(int size) {
            return new SliderImage[size];
        }
    };

    /**
     * Reads title then URL, matching writeToParcel.
     */
    protected SliderImage(Parcel in) {
        imageTitle = in.readString();
        imageUrl = in.readString();
    }

    public SliderImage(String imageTitle, String imageUrl) {
        this.imageTitle = imageTitle;
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageTitle);
        dest.writeString(imageUrl);
    }
}
