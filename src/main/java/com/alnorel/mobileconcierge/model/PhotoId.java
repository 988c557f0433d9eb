/*
 * Carries the format, status, type and URL of an identity photo as read-only values, and passes
 * them through a Parcel. There is no public constructor and no setter, so instances come only from
 * the CREATOR or from outside deserialization.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoId implements Parcelable {

    private String format;
    private String status;
    private String type;
    private String url;

    public static final Creator<PhotoId> CREATOR = new Creator<PhotoId>() {
        @Override
        public PhotoId createFromParcel(Parcel in) {
            return new PhotoId(in);
        }

        @Override
        public PhotoId[] newArray(int size) {
            return new PhotoId[size];
        }
    };

    /**
     * Reads type, format, url, status in that order to mirror writeToParcel. This differs from the
     * field declaration order, and changing either side alone shifts every value.
     */
    private PhotoId(Parcel in) {
        type = in.readString();
        format = in.readString();
        url = in.readString();
        status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFormat() {
        return format;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be appended here and read at the same position in the Parcel
        // constructor.
        dest.writeString(type);
        dest.writeString(format);
        dest.writeString(url);
        dest.writeString(status);
    }
}
