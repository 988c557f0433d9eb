/*
 * Pairs a start and an end time kept as plain strings. Nothing here parses them or checks that
 * start comes before end. Both are copied through a Parcel in start-then-end order, so the
 * constructor and writeToParcel must keep that order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeRange implements Parcelable {

    public static final Creator<TimeRange> CREATOR = new Creator<TimeRange>() {
        @Override
        public TimeRange createFromParcel(Parcel in) {
            return new TimeRange(in);
        }

        @Override
        public TimeRange[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    private String startTime;
    private String endTime;

    /**
     * Leaves both times null; the class declares no setters, so getters return null until the
     * fields are filled some other way.
     */
    public TimeRange () {

    }

    private TimeRange (Parcel in) {
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public String getEndTime () {
        return endTime;
    }

    public String getStartTime () {
        return startTime;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
