/*
 * Holds an open-now flag and a list of weekday entries from @Expose-marked JSON fields, and can be
 * passed as a Parcelable or a Serializable. openNow is a boxed Boolean, so writeValue and
 * readValue carry a missing value through a parcel round trip as null.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OpeningHours implements Parcelable, Serializable {
    @SerializedName("open_now")
    @Expose
    private Boolean openNow;
    /**
     * Starts as an empty list, so getWeekdayText is not null unless setWeekdayText was given null.
     */
    @SerializedName("weekday_text")
    @Expose
    private List<Object> weekdayText = new ArrayList<>();

    public OpeningHours() {
    }

    private OpeningHours(Parcel in) {
        openNow = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // readList appends into the list it is given, so a fresh list is made first.
        weekdayText = new ArrayList<>();
        in.readList(weekdayText, Object.class.getClassLoader());
    }

    public static final Creator<OpeningHours> CREATOR = new Creator<OpeningHours>() {
        @Override
        public OpeningHours createFromParcel(Parcel in) {
            return new OpeningHours(in);
        }

        @Override
        public OpeningHours[] newArray(int size) {
            return new OpeningHours[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getOpenNow() {
        return openNow;
    }

    public List<Object> getWeekdayText() {
        return weekdayText;
    }

    public void setOpenNow(Boolean openNow) {
        this.openNow = openNow;
    }

    public void setWeekdayText(List<Object> weekdayText) {
        this.weekdayText = weekdayText;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(openNow);
        dest.writeList(weekdayText);
    }
}
