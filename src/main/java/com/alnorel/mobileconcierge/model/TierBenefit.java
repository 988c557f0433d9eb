/*
 * Holds one tier benefit's text together with an id that travels with it through the Parcel; Tier
 * reads its benefit list through this class's CREATOR.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TierBenefit implements Parcelable {

    public static final Creator<TierBenefit> CREATOR = new Creator<TierBenefit>() {
        @Override
        public TierBenefit createFromParcel(Parcel in) {
            return new TierBenefit(in);
        }

        @Override
        public TierBenefit[] newArray(int size) {
            return new TierBenefit[size];
        }
    };

    private int id;
    private String benefit;

    private TierBenefit (Parcel in) {
        id = in.readInt();
        benefit = in.readString();
    }

    /**
     * Leaves id at 0, so a benefit made here writes 0 as its id when parcelled.
     */
    public TierBenefit (String benefit) {
        this.benefit = benefit;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public String getBenefit () {
        return benefit;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(benefit);
    }
}
