/*
 * Bundles a table-booking request (restaurant, date, time, à la carte head count and chosen
 * buffets) that can travel in an Android Parcel. Each Buffet is serialized through its own CREATOR
 * and writeToParcel.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookTable implements Parcelable {
    private int restaurantId;
    private String date;
    private String time;
    /**
     * Serialized under the JSON key "alacarte".
     */
    @SerializedName("alacarte")
    private int alaCartePeople;
    private List<Buffet> buffets;

    public BookTable(int restaurantId, String date, String time, int alaCartePeople, List<Buffet> buffets) {
        this.restaurantId = restaurantId;
        this.date = date;
        this.time = time;
        this.alaCartePeople = alaCartePeople;
        this.buffets = buffets;
    }

    private BookTable(Parcel in) {
        restaurantId = in.readInt();
        date = in.readString();
        time = in.readString();
        alaCartePeople = in.readInt();
        // Pairs with writeTypedList below, and Buffet.CREATOR rebuilds each element, so Buffet's
        // own read and write order must also stay consistent.
        buffets = in.createTypedArrayList(Buffet.CREATOR);
    }

    public static final Creator<BookTable> CREATOR = new Creator<BookTable>() {
        @Override
        public BookTable createFromParcel(Parcel in) {
            return new BookTable(in);
        }

        @Override
        public BookTable[] newArray(int size) {
            return new BookTable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(restaurantId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(alaCartePeople);
        dest.writeTypedList(buffets);
    }
}
