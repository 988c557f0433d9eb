/*
 * Holds a voucher's id, image, code, end date and description. Gson reads the code and end date
 * from the JSON keys code and end. All five fields pass between components through a Parcel in the
 * order id, image, code, expiry, description. Expiry stays a raw string that nothing here parses
 * or compares with the current time.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Voucher implements Parcelable {

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    private int id;

    private String image;

    @SerializedName("code")
    private String voucher;

    @SerializedName("end")
    private String expiry;

    private String description;

    /**
     * Reads fields in the same order writeToParcel writes them; within this class only CREATOR
     * calls it.
     */
    private Voucher (Parcel in) {
        id = in.readInt();
        image = in.readString();
        voucher = in.readString();
        expiry = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public String getDescription () {
        return description;
    }

    public String getExpiry () {
        return expiry;
    }

    public String getImage () {
        return image;
    }

    public String getVoucher () {
        return voucher;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(image);
        dest.writeString(voucher);
        dest.writeString(expiry);
        dest.writeString(description);
    }
}
