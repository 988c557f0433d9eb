/*
 * Holds a guest's loyalty account as read by Gson: the points balance, the points spent, the
 * referral code, the current tier and its expiry, the next tier and the points after an upgrade.
 * The only constructor is private and reads from a Parcel, so objects come from Gson or CREATOR.
 * Every field is read through getters only.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GuestLoyalty implements Parcelable {

    public static final Creator<GuestLoyalty> CREATOR = new Creator<GuestLoyalty>() {
        @Override
        public GuestLoyalty createFromParcel(Parcel in) {
            return new GuestLoyalty(in);
        }

        @Override
        public GuestLoyalty[] newArray(int size) {
            return new GuestLoyalty[size];
        }
    };

    private long points;
    @SerializedName("referral_code") private String referralCode;
    /**
     * Filled from the JSON key "spends".
     */
    @SerializedName("spends") private long pointsSpent;
    @SerializedName("tier_id") private int tierId;
    @SerializedName("expiry") private Date tierExpiry;
    @SerializedName("next_tier_id") private int nextTierId;
    /**
     * With no SerializedName, Gson matches this field by its own name.
     */
    private long pointsAfterUpgrade;

    private GuestLoyalty(Parcel in) {
        points = in.readLong();
        referralCode = in.readString();
        pointsSpent = in.readLong();
        tierId = in.readInt();
        // The Date travels as epoch milliseconds, and -1 stands for null; a null expiry is written
        // as -1 and read back as null.
        long tmpTierExpiry = in.readLong();
        tierExpiry = tmpTierExpiry == -1 ? null : new Date(tmpTierExpiry);
        nextTierId = in.readInt();
        pointsAfterUpgrade = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getNextTierId() {
        return nextTierId;
    }

    public long getPoints() {
        return points;
    }

    public long getPointsAfterUpgrade() {
        return pointsAfterUpgrade;
    }

    public long getPointsSpent() {
        return pointsSpent;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public Date getTierExpiry() {
        return tierExpiry;
    }

    public int getTierId() {
        return tierId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(points);
        dest.writeString(referralCode);
        dest.writeLong(pointsSpent);
        dest.writeInt(tierId);
        // The writing side of the -1-for-null rule that the Parcel constructor reads.
        dest.writeLong(tierExpiry != null ? tierExpiry.getTime() : -1);
        dest.writeInt(nextTierId);
        dest.writeLong(pointsAfterUpgrade);
    }
}
