/*
 * Holds the fields of one payment request, each mapped by @SerializedName to an upper-case JSON
 * key except request_id, and carries them between Android components as a Parcelable. Every value
 * except the request id is a string, the amount included, so no number parsing, formatting or
 * rounding happens here. The Parcel constructor and writeToParcel follow the declaration order and
 * must change together.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Payment implements Parcelable {
    @SerializedName("request_id")
    private int requestId;
    @SerializedName("MID")
    private String mId;
    @SerializedName("ORDER_ID")
    private String orderId;
    @SerializedName("CUST_ID")
    private String customerId;
    @SerializedName("INDUSTRY_TYPE_ID")
    private String industryId;
    @SerializedName("CHANNEL_ID")
    private String channelId;
    /**
     * Kept as the string received, so its exact text passes through unchanged; a value such as
     * "100.00" keeps both decimals.
     */
    @SerializedName("TXN_AMOUNT")
    private String amount;
    @SerializedName("WEBSITE")
    private String source;
    @SerializedName("CALLBACK_URL")
    private String callbackUrl;
    /**
     * Stored and returned as received; nothing in this class computes or checks it.
     */
    @SerializedName("CHECKSUMHASH")
    private String checkSumHash;
    @SerializedName("EMAIL")
    private String userEmail;
    @SerializedName("MOBILE_NO")
    private String userPhone;

    public Payment() {
    }

    protected Payment(Parcel in) {
        requestId = in.readInt();
        mId = in.readString();
        orderId = in.readString();
        customerId = in.readString();
        industryId = in.readString();
        channelId = in.readString();
        amount = in.readString();
        source = in.readString();
        callbackUrl = in.readString();
        checkSumHash = in.readString();
        userEmail = in.readString();
        userPhone = in.readString();
    }

    public static final Creator<Payment> CREATOR = new Creator<Payment>() {
        @Override
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        @Override
        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAmount() {
        return amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCheckSumHash() {
        return checkSumHash;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getIndustryId() {
        return industryId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getSource() {
        return source;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Returns the field bound to the "MID" JSON key.
     */
    public String getmId() {
        return mId;
    }

    /**
     * Writes one int and then eleven strings, which the constructor reads back in the same
     * sequence. A field inserted anywhere else would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestId);
        dest.writeString(mId);
        dest.writeString(orderId);
        dest.writeString(customerId);
        dest.writeString(industryId);
        dest.writeString(channelId);
        dest.writeString(amount);
        dest.writeString(source);
        dest.writeString(callbackUrl);
        dest.writeString(checkSumHash);
        dest.writeString(userEmail);
        dest.writeString(userPhone);
    }
}
