/*
 * Describes one orderable item variant: price, MRP, discounted price, tax percentage, veg flag and
 * a quantity set through setters. It moves between components as a Parcel. equals and hashCode
 * both use id alone, so variants with the same id collapse into one entry in hash sets and map
 * keys even when their qty or price differ. Booleans are written as single bytes, 1 for true and 0
 * for false, and read back with any nonzero byte counting as true.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Variant implements Parcelable {

    public Variant() {
    }

    private int id;

    private String item;

    private boolean isVeg;

    private String name;

    private String variant;

    private int qty;

    /**
     * Declared together, but parcelled in the order price, mrp, tax, priceAfterDis; the
     * constructor and writeToParcel must keep that order, not the declaration order.
     */
    private double price, priceAfterDis, mrp;

    @SerializedName("tax")
    private double taxInPercentage;

    private String description;

    private boolean isSingleVariant;

    protected Variant(Parcel in) {
        id = in.readInt();
        item = in.readString();
        // Any nonzero byte reads as true, matching the 1-or-0 byte that writeToParcel writes.
        isVeg = in.readByte() != 0;
        name = in.readString();
        price = in.readDouble();
        mrp = in.readDouble();
        taxInPercentage = in.readDouble();
        priceAfterDis = in.readDouble();
        description = in.readString();
        variant = in.readString();
        qty = in.readInt();
        // isSingleVariant is the last value in the Parcel, after qty, in both read and write.
        isSingleVariant = in.readByte() != 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(item);
        dest.writeByte((byte) (isVeg ? 1 : 0));
        dest.writeString(name);
        dest.writeDouble(price);
        dest.writeDouble(mrp);
        dest.writeDouble(taxInPercentage);
        dest.writeDouble(priceAfterDis);
        dest.writeString(description);
        dest.writeString(variant);
        dest.writeInt(qty);
        dest.writeByte((byte) (isSingleVariant ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };


    /**
     * Two variants are equal when their ids match, regardless of qty, price or item.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Variant)) {
            return false;
        }
        Variant variant = (Variant)obj;
        return id == variant.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Stores qty as given, with no range check, so zero or negative values pass through.
     */
    public void setQty(int qty) {
        this.qty = qty;
    }

    public void setVeg(boolean veg) {
        isVeg = veg;
    }

    /**
     * Stores the value as given; it is not recomputed from price, mrp or tax.
     */
    public void setPriceAfterDis(double priceAfterDis) {
        this.priceAfterDis = priceAfterDis;
    }

    public void setSingleVariant(boolean singleVariant) {
        isSingleVariant = singleVariant;
    }

    public String getDescription() {
        return description;
    }

    public String getItem() {
        return item;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getQty() {
        return qty;
    }

    public boolean isSingleVariant() {
        return isSingleVariant;
    }

    public double getPriceAfterDis() {
        return priceAfterDis;
    }

    public boolean isVeg() {
        return isVeg;
    }

    public double getTaxInPercentage() {
        return taxInPercentage;
    }

    public double getMrp() {
        return mrp;
    }

    public String getVariant() {
        return variant;
    }
}
