/*
 * Holds the loyalty programme's name and the points it awards for signing up and for a referral,
 * as read by Gson and passed as a Parcelable. In the parcel the name comes first, then the sign-up
 * points, then the referral points. This order differs from the field declarations and must stay
 * the same in the constructor and in writeToParcel.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Loyalty implements Parcelable {

    public static final Creator<Loyalty> CREATOR = new Creator<Loyalty>() {
        @Override
        public Loyalty createFromParcel(Parcel in) {
            return new Loyalty(in);
        }

        @Override
        public Loyalty[] newArray(int size) {
            return new Loyalty[size];
        }
    };
    @SerializedName("signup_points") private long signUpPoints;
    @SerializedName("referral_points") private long referralPoints;
    private String name;

    /**
     * The only constructor, and it is private, so instances come from Gson or CREATOR.
     */
    private Loyalty(Parcel in) {
        name = in.readString();
        signUpPoints = in.readLong();
        referralPoints = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public long getReferralPoints() {
        return referralPoints;
    }

    public long getSignUpPoints() {
        return signUpPoints;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(signUpPoints);
        dest.writeLong(referralPoints);
    }
}
