/*
 * Holds one loyalty voucher as Gson fills it, with several snake_case JSON keys mapped through
 * @SerializedName, and lets it pass between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, and that order differs from the
 * declaration order. Both encode each nullable Date as its epoch milliseconds, with -1 standing
 * for null. equals and hashCode use only the numeric id.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LoyaltyVoucher implements Parcelable {
    private int id;
    private String name;
    private String description;
    private String image;
    private long points;
    private Date expiry;
    @SerializedName("purchased_on")
    private Date purchasedOn;
    private String code;
    private String status;
    private int validity;
    /**
     * Kept as the int from the JSON rather than a boolean, and getIsActive returns that raw value.
     */
    @SerializedName("is_active")
    private int isActive;
    @SerializedName("redeemed_on")
    private Date redeemedDate;
    @SerializedName("cancelled_on")
    private Date cancelledDate;
    @SerializedName("request_type_name")
    private String requestType;
    @SerializedName("max_claimable")
    private int maxClaimable;
    private String tiers;
    private String availability;

    public LoyaltyVoucher() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must go in at
     * the same position in both methods, or every later read takes the wrong bytes.
     */
    protected LoyaltyVoucher(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        points = in.readLong();
        // Parcel has no nullable Date, so a long is read and -1 is turned back into null. For
        // example, a voucher written with a null expiry wrote -1 and comes back with expiry null.
        long tmpExpiry = in.readLong();
        expiry = tmpExpiry == -1 ? null : new Date(tmpExpiry);
        long tmpPurchase = in.readLong();
        purchasedOn = tmpPurchase == -1 ? null : new Date(tmpPurchase);
        isActive = in.readInt();
        requestType = in.readString();
        tiers = in.readString();
        code = in.readString();
        status = in.readString();
        availability = in.readString();
        maxClaimable = in.readInt();
        long tmpCancel = in.readLong();
        cancelledDate = tmpCancel == -1 ? null : new Date(tmpCancel);
        long tmpRedeem = in.readLong();
        redeemedDate = tmpRedeem == -1 ? null : new Date(tmpRedeem);
        validity = in.readInt();
    }

    public static final Creator<LoyaltyVoucher> CREATOR = new Creator<LoyaltyVoucher>() {
        @Override
        public LoyaltyVoucher createFromParcel(Parcel in) {
            return new LoyaltyVoucher(in);
        }

        @Override
        public LoyaltyVoucher[] newArray(int size) {
            return new LoyaltyVoucher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two vouchers are equal when their ids match, whatever their other fields hold. A voucher
     * reloaded with a new status therefore still matches its old copy in a list or set.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof LoyaltyVoucher)) return false;

        LoyaltyVoucher voucher = (LoyaltyVoucher) obj;
        return this.id == voucher.id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals, which compares only id.
        return id;
    }

    public String getAvailability() {
        return availability;
    }

    public Date getCancelledDate() {
        return cancelledDate;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Date getExpiry() {
        return expiry;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIsActive() {
        return isActive;
    }

    public int getMaxClaimable() {
        return maxClaimable;
    }

    public String getName() {
        return name;
    }

    public long getPoints() {
        return points;
    }

    public Date getPurchasedOn() {
        return purchasedOn;
    }

    public Date getRedeemedDate() {
        return redeemedDate;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getStatus() {
        return status;
    }

    public String getTiers() {
        return tiers;
    }

    public int getValidity() {
        return validity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeLong(points);
        // A null date is written as -1L so the reader can tell it apart, and the constructor maps
        // -1 back to null; cancelledDate and redeemedDate below use the same rule.
        dest.writeLong(expiry != null ? expiry.getTime() : -1L);
        dest.writeLong(purchasedOn != null ? purchasedOn.getTime() : -1L);
        dest.writeInt(isActive);
        dest.writeString(requestType);
        dest.writeString(tiers);
        dest.writeString(code);
        dest.writeString(status);
        dest.writeString(availability);
        dest.writeInt(maxClaimable);
        dest.writeLong(cancelledDate != null ? cancelledDate.getTime() : -1L);
        dest.writeLong(redeemedDate != null ? redeemedDate.getTime() : -1L);
        dest.writeInt(validity);
    }
}
