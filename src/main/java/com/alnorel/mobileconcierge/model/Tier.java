/*
 * Models a loyalty tier: display colours, point thresholds, earn and redeem rates, birthday and
 * anniversary bonuses and a benefit list. Gson reads it from JSON, and it moves between components
 * as a Parcel. It also implements ECCardData from the expanding-collection library, so a tier can
 * be shown as a card whose list items are its benefits and whose main background is chosen from
 * number. Equality depends on id alone. The Parcel constructor and writeToParcel must keep the
 * same sixteen-field order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alnorel.mobileconcierge.R;
import com.ramotion.expandingcollection.ECCardData;

import java.util.List;

public class Tier implements Parcelable, ECCardData<TierBenefit> {

    public static final Creator<Tier> CREATOR = new Creator<Tier>() {
        @Override
        public Tier createFromParcel(Parcel in) {
            return new Tier(in);
        }

        @Override
        public Tier[] newArray(int size) {
            return new Tier[size];
        }
    };

    private int id;

    @SerializedName("name")
    private String tier;

    @SerializedName("color_dark")
    private String tierDarkColor;

    @SerializedName("color_light")
    private String tierLightColor;

    @SerializedName("color_text")
    private String tierTextColor;

    @SerializedName("points_required")
    private long tierPoints;

    @SerializedName("retention_points")
    private long retentionPoints;

    private double price;

    @SerializedName("points_per_rupee")
    private double pointsPerRupee;

    @SerializedName("rupees_per_point")
    private long rupeesPerPoint;

    @SerializedName("birthday_points")
    private long birthdayPoints;

    @SerializedName("anniversary_points")
    private long anniversaryPoints;

    @SerializedName("birthday_multiplier")
    private float birthdayMultiplier;

    @SerializedName("anniversary_multiplier")
    private float anniversaryMultiplier;

    private List<TierBenefit> benefits;

    /**
     * Selects the card background in getMainBackgroundResource: 1, 2 or 3 picks the matching tier
     * drawable, and anything else, including the default 0, falls back to the splash screen
     * drawable.
     */
    private int number;

    /**
     * Builds a tier holding only an id, which is enough for equals since equality compares ids
     * alone; every other field keeps its default, with null strings and list and 0 numbers.
     */
    public Tier (int id) {
        this.id = id;
    }

    protected Tier (Parcel in) {
        id = in.readInt();
        tier = in.readString();
        tierDarkColor = in.readString();
        tierLightColor = in.readString();
        tierTextColor = in.readString();
        tierPoints = in.readLong();
        retentionPoints = in.readLong();
        price = in.readDouble();
        pointsPerRupee = in.readDouble();
        rupeesPerPoint = in.readLong();
        birthdayPoints = in.readLong();
        anniversaryPoints = in.readLong();
        birthdayMultiplier = in.readFloat();
        anniversaryMultiplier = in.readFloat();
        benefits = in.createTypedArrayList(TierBenefit.CREATOR);
        number = in.readInt();
    }

    @Override
    public int describeContents () {
        return 0;
    }

    /**
     * Two tiers are equal when their ids match, whatever their other fields; for example, new
     * Tier(2) equals a fully parsed tier whose id is 2.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Tier)) {
            return false;
        }
        Tier tier = (Tier)obj;
        return id == tier.id;
    }

    public float getAnniversaryMultiplier () {
        return anniversaryMultiplier;
    }

    public long getAnniversaryPoints () {
        return anniversaryPoints;
    }

    public List<TierBenefit> getBenefits () {
        return benefits;
    }

    public float getBirthdayMultiplier () {
        return birthdayMultiplier;
    }

    public long getBirthdayPoints () {
        return birthdayPoints;
    }

    @Override
    public Integer getHeadBackgroundResource () {
        // Returns null rather than a drawable id, so no head background resource is supplied to
        // the card.
        return null;
    }

    public int getId () {
        return id;
    }

    @Override
    public List<TierBenefit> getListItems () {
        return benefits;
    }

    @Override
    public Integer getMainBackgroundResource () {
        int bgResource;
        // Example: number 2 gives tier_2_bg, and number 0 or 4 reaches default and gives
        // splashscreen.
        switch (number) {

            case 1: bgResource = R.drawable.tier_1_bg;
                break;

            case 2: bgResource = R.drawable.tier_2_bg;
                break;

            case 3: bgResource = R.drawable.tier_3_bg;
                break;

            default: bgResource = R.drawable.splashscreen;
                break;
        }
        return bgResource;
    }

    public int getNumber() {
        return number;
    }

    public double getPrice () {
        return price;
    }

    public long getRetentionPoints () {
        return retentionPoints;
    }

    public long getRupeesForAPoint () {
        // Derives whole rupees per point by inverting the earn rate and truncating toward zero:
        // pointsPerRupee 0.25 gives 1 / 0.25 = 4, and 0.3 gives 3.33 then 3. When pointsPerRupee
        // is 0 the division yields Infinity and the cast gives Long.MAX_VALUE.
        return (long) (1 / pointsPerRupee);
    }

    public long getRupeesPerPoint () {
        // Unlike getRupeesForAPoint, this returns the stored rupees_per_point value as received,
        // with no derivation.
        return rupeesPerPoint;
    }

    public String getTier () {
        return tier;
    }

    public String getTierDarkColor () {
        return tierDarkColor;
    }

    public String getTierLightColor () {
        return tierLightColor;
    }

    public long getTierPoints () {
        return tierPoints;
    }

    public String getTierTextColor () {
        return tierTextColor;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tier);
        dest.writeString(tierDarkColor);
        dest.writeString(tierLightColor);
        dest.writeString(tierTextColor);
        dest.writeLong(tierPoints);
        dest.writeLong(retentionPoints);
        dest.writeDouble(price);
        dest.writeDouble(pointsPerRupee);
        dest.writeLong(rupeesPerPoint);
        dest.writeLong(birthdayPoints);
        dest.writeLong(anniversaryPoints);
        dest.writeFloat(birthdayMultiplier);
        dest.writeFloat(anniversaryMultiplier);
        // The benefits list is written before number, and the constructor reads TierBenefit items
        // with its CREATOR before reading number.
        dest.writeTypedList(benefits);
        dest.writeInt(number);
    }
}
