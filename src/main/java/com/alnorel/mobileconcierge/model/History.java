/*
 * Records one entry of a guest's loyalty history: its type, reason, amount, points, voucher, tier,
 * request type name, and a bill date and an update time. Gson reads it and it travels as a
 * Parcelable. getDecidingDate chooses which of the two timestamps counts for the entry. Two
 * entries are equal when their ids are equal.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnorel.mobileconcierge.GlobalVar;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class History implements Parcelable {

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    private int id;
    private String type;
    @SerializedName("updated_at") private Date updatedAt;
    @SerializedName("bill_date") private Date billDate;
    private String reason;
    private double amount;
    private long points;
    @SerializedName("request_type_name") private String requestTypeName;
    @SerializedName("loyalty_voucher_id") private String voucherId;
    @SerializedName("tier_id") private int tierId;

    public History() {}

    /**
     * billDate is read before updatedAt, the reverse of the declaration order, because
     * writeToParcel writes them that way; both sides must keep the swap.
     */
    protected History(Parcel in) {
        id = in.readInt();
        type = in.readString();
        // Each date travels as epoch milliseconds with -1 standing for null, and tmpDate is reused
        // for the second date.
        long tmpDate = in.readLong();
        billDate = tmpDate == -1 ? null : new Date(tmpDate);
        tmpDate = in.readLong();
        updatedAt = tmpDate == -1 ? null : new Date(tmpDate);
        reason = in.readString();
        amount = in.readDouble();
        points = in.readLong();
        requestTypeName = in.readString();
        voucherId = in.readString();
        tierId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof History)) {
            return false;
        }

        // Entries with the same id are equal even if every other field differs.
        History h = (History) obj;
        return id == h.getId();
    }

    public double getAmount() {
        return amount;
    }

    // "ADD" entries use the bill date when present, otherwise the update time
    public Date getDecidingDate() {
        // For example, an ADD entry with billDate null returns updatedAt, one with both dates set
        // returns billDate, and any other type returns updatedAt even when billDate is set. type
        // must be non-null here, or equalsIgnoreCase is called on null.
        return type.equalsIgnoreCase(GlobalVar.LOYALTY_TYPE_ADD)
                ? (billDate == null ? updatedAt : billDate) : updatedAt;
    }

    public int getId() {
        return id;
    }

    public long getPoints() {
        return points;
    }

    public String getReason() {
        return reason;
    }

    public String getRequestTypeName() {
        return requestTypeName;
    }

    public int getTierId() {
        return tierId;
    }

    public String getType() {
        return type;
    }

    public String getVoucherId() {
        return voucherId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        // The order must match the Parcel constructor: billDate first, then updatedAt.
        dest.writeLong(billDate != null ? billDate.getTime() : -1);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeString(reason);
        dest.writeDouble(amount);
        dest.writeLong(points);
        dest.writeString(requestTypeName);
        dest.writeString(voucherId);
        dest.writeInt(tierId);
    }
}
