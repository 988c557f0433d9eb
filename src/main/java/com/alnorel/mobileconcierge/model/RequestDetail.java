/*
 * Holds the details of a request: room service items, food order lines, buffets, restaurant,
 * seating, comment, delivery address, payment mode and a breakdown of charges. Gson fills it from
 * JSON keys such as order_details, service_items and alacarte, and it moves as a Parcel. Apart
 * from setBuffets there are only getters, so a maintainer adding a field must change both the
 * Parcel constructor and writeToParcel at the same position.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestDetail implements Parcelable {

    private List<Buffet> buffets;
    private String comment, coupon;
    @SerializedName("payment_mode")
    private String paymentMode;
    private String restaurant;
    @SerializedName("delivery_address")
    private String deliveryAddress;
    @SerializedName("booked_at")
    private String bookedAt;
    /**
     * The order_details JSON array maps to Variant items, so each food line is a Variant.
     */
    @SerializedName("order_details")
    private List<Variant> foodItems;
    /**
     * The charge fields have no SerializedName, so their JSON keys must match these names. The
     * amounts are plain doubles, and this class does no arithmetic on them.
     */
    private double totalAmount, rounding, packaging, delivery, gross;
    private double discount, net, tax;
    @SerializedName("service_items")
    private List<RoomService> roomServices;
    private int id;
    /**
     * The JSON key alacarte is stored as an int under the name seating. Its value is passed
     * through unchanged.
     */
    @SerializedName("alacarte")
    private int seating;

    public static final Creator<RequestDetail> CREATOR = new Creator<RequestDetail>() {
        @Override
        public RequestDetail createFromParcel(Parcel in) {
            return new RequestDetail(in);
        }

        @Override
        public RequestDetail[] newArray(int size) {
            return new RequestDetail[size];
        }
    };

    /**
     * The sequence runs id, room services, total, food items, booking time, seating, restaurant,
     * comment, buffets, then rounding, packaging, delivery, gross, discount, coupon, net, tax,
     * payment mode and delivery address. It interleaves strings and doubles, so one misplaced read
     * shifts every later value.
     */
    private RequestDetail(Parcel in) {
        id = in.readInt();
        // Each list is read with its element type's CREATOR and returns null if a null list was
        // written.
        roomServices = in.createTypedArrayList(RoomService.CREATOR);
        totalAmount = in.readDouble();
        foodItems = in.createTypedArrayList(Variant.CREATOR);
        bookedAt = in.readString();
        seating = in.readInt();
        restaurant = in.readString();
        comment = in.readString();
        buffets = in.createTypedArrayList(Buffet.CREATOR);
        rounding = in.readDouble();
        packaging = in.readDouble();
        delivery = in.readDouble();
        gross = in.readDouble();
        discount = in.readDouble();
        coupon = in.readString();
        net = in.readDouble();
        tax = in.readDouble();
        paymentMode = in.readString();
        deliveryAddress = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBookedAt() {
        return bookedAt;
    }

    public List<Buffet> getBuffets() {
        return buffets;
    }

    public String getComment() {
        return comment;
    }

    public String getCoupon() {
        return coupon;
    }

    public double getDelivery() {
        return delivery;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public double getDiscount() {
        return discount;
    }

    public List<Variant> getFoodItems() {
        return foodItems;
    }

    public double getGross() {
        return gross;
    }

    public int getId() {
        return id;
    }

    public double getNet() {
        return net;
    }

    public double getPackaging() {
        return packaging;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getRestaurant () {
        return restaurant;
    }

    public List<RoomService> getRoomServices() {
        return roomServices;
    }

    public double getRounding() {
        return rounding;
    }

    public int getSeating() {
        return seating;
    }

    public double getTax() {
        return tax;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    /**
     * This is the only mutator. It replaces the list reference itself, so the caller's list is the
     * one later parcelled.
     */
    public void setBuffets(List<Buffet> buffets) {
        this.buffets = buffets;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in exactly the order the Parcel constructor reads.
        dest.writeInt(id);
        dest.writeTypedList(roomServices);
        dest.writeDouble(totalAmount);
        dest.writeTypedList(foodItems);
        dest.writeString(bookedAt);
        dest.writeInt(seating);
        dest.writeString(restaurant);
        dest.writeString(comment);
        dest.writeTypedList(buffets);
        dest.writeDouble(rounding);
        dest.writeDouble(packaging);
        dest.writeDouble(delivery);
        dest.writeDouble(gross);
        dest.writeDouble(discount);
        dest.writeString(coupon);
        dest.writeDouble(net);
        dest.writeDouble(tax);
        dest.writeString(paymentMode);
        dest.writeString(deliveryAddress);
    }
}
