/*
 * Describes one spa package: its name, price, image, service names, offer text, booking time and
 * party size. Gson maps it from JSON, and it moves between components as a Parcel. The private
 * Parcel constructor reverses writeToParcel field by field, so the order id, name, price, image,
 * services, offer, booked time, people must stay identical in both. No public constructor is
 * declared, and nothing here validates price or people.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpaPackage implements Parcelable {

    public static final Creator<SpaPackage> CREATOR = new Creator<SpaPackage>() {
        @Override
        public SpaPackage createFromParcel(Parcel in) {
            return new SpaPackage(in);
        }

        @Override
        public SpaPackage[] newArray(int size) {
            return new SpaPackage[size];
        }
    };

    /**
     * id has no SerializedName, so Gson matches it by its field name; it stays 0 when the key is
     * absent.
     */
    private int id;

    @SerializedName("name")
    private String packageName;

    @SerializedName("price")
    private double packagePrice;

    @SerializedName("image")
    private String imageUrl;

    @SerializedName("services")
    private List<String> spaServiceList;

    @SerializedName("offer")
    private String packageOffer;

    @SerializedName("booked_at")
    private String bookedAt;

    /**
     * Party size, matched by field name like id; defaults to 0 when not supplied.
     */
    private int people;

    private SpaPackage (Parcel in) {
        id = in.readInt();
        packageName = in.readString();
        packagePrice = in.readDouble();
        imageUrl = in.readString();
        // createStringArrayList mirrors writeStringList and yields null when a null service list
        // was written.
        spaServiceList = in.createStringArrayList();
        packageOffer = in.readString();
        bookedAt = in.readString();
        people = in.readInt();
    }

    public String getBookedAt() {
        return bookedAt;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageOffer() {
        return packageOffer;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public int getPeople() {
        return people;
    }

    public List<String> getSpaServiceList() {
        return spaServiceList;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeDouble(packagePrice);
        dest.writeString(imageUrl);
        dest.writeStringList(spaServiceList);
        dest.writeString(packageOffer);
        dest.writeString(bookedAt);
        dest.writeInt(people);
    }
}
