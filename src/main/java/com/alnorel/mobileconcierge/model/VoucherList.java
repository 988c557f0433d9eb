/*
 * Groups two lists of LoyaltyVoucher, a general list and one read from the key guest_vouchers, and
 * parcels both with LoyaltyVoucher.CREATOR, vouchers first. Either getter can return null when a
 * null list was parcelled or the list was never set.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoucherList implements Parcelable {

    public static final Creator<VoucherList> CREATOR = new Creator<VoucherList>() {
        @Override
        public VoucherList createFromParcel(Parcel in) {
            return new VoucherList(in);
        }

        @Override
        public VoucherList[] newArray(int size) {
            return new VoucherList[size];
        }
    };

    private List<LoyaltyVoucher> vouchers;

    @SerializedName("guest_vouchers")
    private List<LoyaltyVoucher> guestVouchers;

    /**
     * Reads vouchers before guestVouchers, mirroring writeToParcel; swapping either side would
     * exchange the two lists.
     */
    private VoucherList (Parcel in) {
        vouchers = in.createTypedArrayList(LoyaltyVoucher.CREATOR);
        guestVouchers = in.createTypedArrayList(LoyaltyVoucher.CREATOR);
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public List<LoyaltyVoucher> getGuestVouchers () {
        return guestVouchers;
    }

    public List<LoyaltyVoucher> getVouchers () {
        return vouchers;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeTypedList(vouchers);
        dest.writeTypedList(guestVouchers);
    }
}
