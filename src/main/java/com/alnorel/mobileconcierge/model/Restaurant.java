/*
 * Describes a restaurant: its name, thumbnail, opening and closing times, open flag, buffets, menu
 * images, food categories, minimum order and packaging and delivery charges. Gson maps JSON keys
 * such as open, close, images, categories and distance onto these fields, and the object travels
 * as a Parcel. Two JSON integer flags are exposed as booleans through hasAlaCarte and
 * isBuffetTaxInclusive, and only isOpen can be changed after creation.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Restaurant implements Parcelable {

    private List<Buffet> buffets;
    @SerializedName("min_order")
    private double minOrder;
    @SerializedName("images")
    private List<String> menuImages;
    @SerializedName("categories")
    private List<FoodItemCategory> foodItemCategories;
    /**
     * Stored as the raw int from has_alacarte. hasAlaCarte() turns it into a boolean.
     */
    @SerializedName("has_alacarte")
    private int hasAlaCarte;
    /**
     * Has no SerializedName, so the JSON key must be isBuffetTaxInclusive. It is also an int flag
     * that is compared with 1.
     */
    private int isBuffetTaxInclusive;
    @SerializedName("distance")
    private int distanceForDelivery;
    /**
     * Opening and closing times are kept as the raw strings from the open and close keys, with no
     * parsing here.
     */
    @SerializedName("close")
    private String endTime;
    private int id;
    /**
     * Has no SerializedName and is a boolean, so the JSON key is isOpen. It is the one field
     * setOpen can change.
     */
    private boolean isOpen;
    private String name, thumbnail;
    @SerializedName("open")
    private String startTime;
    private double packaging, delivery;

    public static final Creator<Restaurant> CREATOR = new Creator<Restaurant>() {
        @Override
        public Restaurant createFromParcel(Parcel in) {
            return new Restaurant(in);
        }

        @Override
        public Restaurant[] newArray(int size) {
            return new Restaurant[size];
        }
    };

    /**
     * The sequence runs id, name, thumbnail, buffets, menu images, times, a la carte flag, open
     * byte, tax flag, distance, packaging, delivery, minimum order, categories. It must stay in
     * step with writeToParcel.
     */
    private Restaurant(Parcel in) {
        id = in.readInt();
        name = in.readString();
        thumbnail = in.readString();
        buffets = in.createTypedArrayList(Buffet.CREATOR);
        // Menu images are plain strings, so they are read with createStringArrayList and not a
        // typed CREATOR.
        menuImages = in.createStringArrayList();
        startTime = in.readString();
        endTime = in.readString();
        hasAlaCarte = in.readInt();
        // The open flag travels as a byte, and any nonzero value means open.
        isOpen = in.readByte() != 0;
        isBuffetTaxInclusive = in.readInt();
        distanceForDelivery = in.readInt();
        packaging = in.readDouble();
        delivery = in.readDouble();
        minOrder = in.readDouble();
        foodItemCategories = in.createTypedArrayList(FoodItemCategory.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Buffet> getBuffets() {
        return buffets;
    }

    public double getDelivery() {
        return delivery;
    }

    public int getDistanceForDelivery() {
        return distanceForDelivery;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * True only when the flag is exactly 1. For example, 0 gives false and 2 also gives false.
     */
    public boolean hasAlaCarte() {
        return hasAlaCarte == 1;
    }

    public List<FoodItemCategory> getFoodItemCategories() {
        return foodItemCategories;
    }

    public int getId() {
        return id;
    }

    /**
     * Same rule as hasAlaCarte: only the value 1 counts as tax inclusive.
     */
    public boolean isBuffetTaxInclusive() {
        return isBuffetTaxInclusive == 1;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public List<String> getMenuImages() {
        return menuImages;
    }

    public double getMinOrder() {
        return minOrder;
    }

    public String getName() {
        return name;
    }

    public double getPackaging() {
        return packaging;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(thumbnail);
        dest.writeTypedList(buffets);
        dest.writeStringList(menuImages);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(hasAlaCarte);
        // Encodes isOpen as 1 or 0, which is what the constructor's readByte() != 0 test expects.
        dest.writeByte((byte) (isOpen ? 1 : 0));
        dest.writeInt(isBuffetTaxInclusive);
        dest.writeInt(distanceForDelivery);
        dest.writeDouble(packaging);
        dest.writeDouble(delivery);
        dest.writeDouble(minOrder);
        dest.writeTypedList(foodItemCategories);
    }
}
