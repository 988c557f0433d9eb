/*
 * Holds a location as coordinates plus address text (JSON key "location") and a house number.
 * Every field can be changed through setters, and the object travels as a Parcelable; FoodOrder
 * carries one.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Location implements Parcelable {
    /**
     * lat and lng are boxed Doubles, so either can be null when no coordinate is known.
     */
    private Double lat;
    private Double lng;
    @SerializedName("location") private String address;
    private String house;

    private Location(Parcel in) {
        // readValue with writeValue keeps a null coordinate as null, which plain readDouble could
        // not express.
        lat = (Double) in.readValue(Double.class.getClassLoader());
        lng = (Double) in.readValue(Double.class.getClassLoader());
        address = in.readString();
        house = in.readString();
    }

    /**
     * address and house stay null until their setters are called.
     */
    public Location(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getHouseNum() {
        return house;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setHouseNum(String house) {
        this.house = house;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type so that readValue in the Parcel constructor can
        // rebuild it.
        dest.writeValue(lat);
        dest.writeValue(lng);
        dest.writeString(address);
        dest.writeString(house);
    }
}
