/*
 * Carries one amenity line (an id, a name and a quantity) that Gson can fill from JSON and that
 * can be rebuilt from an Android Parcel. The Parcel constructor and writeToParcel handle the same
 * three fields in the same order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AmenitiesItem implements Parcelable {
    private int id;
    /**
     * The JSON key "name" maps here, so code uses item while the wire format uses name.
     */
    @SerializedName("name")
    private String item;
    private int quantity;

    /**
     * Reads id, item, quantity in exactly the order writeToParcel writes them; reordering either
     * side puts values in the wrong fields.
     */
    private AmenitiesItem(Parcel in) {
        id = in.readInt();
        item = in.readString();
        quantity = in.readInt();
    }

    public static final Creator<AmenitiesItem> CREATOR = new Creator<AmenitiesItem>() {
        @Override
        public AmenitiesItem createFromParcel(Parcel in) {
            return new AmenitiesItem(in);
        }

        @Override
        public AmenitiesItem[] newArray(int size) {
            return new AmenitiesItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getItem() {
        return item;
    }

    public int getQty() {
        return quantity;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setQty(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(item);
        dest.writeInt(quantity);
    }
}
