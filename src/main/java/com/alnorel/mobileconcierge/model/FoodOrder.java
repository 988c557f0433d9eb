/*
 * Builds up an order for one restaurant. The constructor fixes the restaurant id, and callers then
 * set the price parts, coupon, delivery location, room number, comment and chosen product variants
 * through setters. The object then travels as a Parcelable, and Gson maps roomNum to the JSON key
 * "room_no". No totals are computed here: gross, net, tax and the other amounts hold whatever
 * callers set. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FoodOrder implements Parcelable {
    /**
     * Only maxDistance and location have getters; the other fields have setters alone and leave
     * the object only through Gson or the parcel.
     */
    private int restaurantId;
    private int maxDistance;
    private double net;
    private double tax;
    private double rounding;
    private double packaging;
    private double delivery;
    private double gross;
    private double discount;
    private String coupon;
    private Location location;
    @SerializedName("room_no") private int roomNum;
    private String comment;
    private List<Variant> products;

    /**
     * Every other number starts at 0 and every reference at null until its setter is called.
     */
    public FoodOrder(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    private FoodOrder(Parcel in) {
        restaurantId = in.readInt();
        maxDistance = in.readInt();
        net = in.readDouble();
        tax = in.readDouble();
        rounding = in.readDouble();
        packaging = in.readDouble();
        delivery = in.readDouble();
        gross = in.readDouble();
        discount = in.readDouble();
        coupon = in.readString();
        // Location's class loader lets its CREATOR be found, and a null location comes back as
        // null.
        location = in.readParcelable(Location.class.getClassLoader());
        roomNum = in.readInt();
        comment = in.readString();
        // Returns null if a null list was written; otherwise it builds a new list with one Variant
        // per entry through Variant.CREATOR.
        products = in.createTypedArrayList(Variant.CREATOR);
    }

    public static final Creator<FoodOrder> CREATOR = new Creator<FoodOrder>() {
        @Override
        public FoodOrder createFromParcel(Parcel in) {
            return new FoodOrder(in);
        }

        @Override
        public FoodOrder[] newArray(int size) {
            return new FoodOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Location getLocation() {
        return location;
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setGross(double gross) {
        this.gross = gross;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public void setNet(double net) {
        this.net = net;
    }

    public void setPackaging(double packaging) {
        this.packaging = packaging;
    }

    public void setProducts(List<Variant> products) {
        this.products = products;
    }

    public void setRestaurantId(int restaurantId) {
        this.restaurantId = restaurantId;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public void setRounding(double rounding) {
        this.rounding = rounding;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(restaurantId);
        dest.writeInt(maxDistance);
        dest.writeDouble(net);
        dest.writeDouble(tax);
        dest.writeDouble(rounding);
        dest.writeDouble(packaging);
        dest.writeDouble(delivery);
        dest.writeDouble(gross);
        dest.writeDouble(discount);
        dest.writeString(coupon);
        // The flags are passed on to Location's writeToParcel.
        dest.writeParcelable(location,flags);
        dest.writeInt(roomNum);
        dest.writeString(comment);
        // Each Variant is written with its own writeToParcel, which matches
        // createTypedArrayList(Variant.CREATOR) in the Parcel constructor.
        dest.writeTypedList(products);
    }
}
