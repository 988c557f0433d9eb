/*
 * Wraps a server reply with status, message and OTP strings, expired and joined flags, and
 * optional sections for the guest, check-in, photo ID, discount and loyalty vouchers. Gson fills
 * it from JSON, with the guest under the key guest and the photo under photo_id, and it is passed
 * on as a Parcel. It has getters only.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestResponse implements Parcelable {

    /**
     * Starts as false, so a reply without this key reads as not expired when the no-argument
     * constructor is used.
     */
    private boolean expired = false;
    private boolean joined;
    /**
     * The field name is checkin with no SerializedName, so the JSON key is checkin even though the
     * getter is getCheckIn.
     */
    private CheckIn checkin;
    private Discount discount;
    private List<LoyaltyVoucher> vouchers;
    @SerializedName("guest")
    private User user;
    private String message, status, otp;
    @SerializedName("photo_id")
    private PhotoId photoId;

    public static final Creator<RequestResponse> CREATOR = new Creator<RequestResponse>() {
        @Override
        public RequestResponse createFromParcel(Parcel in) {
            return new RequestResponse(in);
        }

        @Override
        public RequestResponse[] newArray(int size) {
            return new RequestResponse[size];
        }
    };

    public RequestResponse() {

    }

    /**
     * Booleans travel as single bytes, with any nonzero value read as true. Their positions (third
     * and last) and the order of every other field must match writeToParcel.
     */
    protected RequestResponse(Parcel in) {
        status = in.readString();
        message = in.readString();
        expired = in.readByte() != 0;
        // Nested objects are read with their own class loaders and may come back null when a null
        // was written.
        user = in.readParcelable(User.class.getClassLoader());
        checkin = in.readParcelable(CheckIn.class.getClassLoader());
        photoId = in.readParcelable(PhotoId.class.getClassLoader());
        otp = in.readString();
        discount = in.readParcelable(Discount.class.getClassLoader());
        // Voucher entries are rebuilt through LoyaltyVoucher.CREATOR, and the result is null if
        // the written list was null.
        vouchers = in.createTypedArrayList(LoyaltyVoucher.CREATOR);
        joined = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CheckIn getCheckIn() {
        return checkin;
    }

    public Discount getDiscount() {
        return discount;
    }

    public String getMessage() {
        return message;
    }

    public String getOtp() {
        return otp;
    }

    public PhotoId getPhotoId() {
        return photoId;
    }

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public List<LoyaltyVoucher> getVouchers() {
        return vouchers;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isJoined() {
        return joined;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
        // Encodes true as 1 and false as 0, to match the readByte() != 0 test in the constructor.
        dest.writeByte((byte) (expired ? 1 : 0));
        dest.writeParcelable(user, flags);
        dest.writeParcelable(checkin, flags);
        dest.writeParcelable(photoId, flags);
        dest.writeString(otp);
        dest.writeParcelable(discount, flags);
        dest.writeTypedList(vouchers);
        dest.writeByte((byte) (joined ? 1 : 0));
    }
}
