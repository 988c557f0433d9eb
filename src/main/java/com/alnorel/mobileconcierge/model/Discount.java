/*
 * Represents a discount offer with id, name, discount text, type, value, claim state and level.
 * Its fields are read from and written to an Android Parcel in the same seven-field order, and
 * level alone can be changed after creation.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Discount implements Parcelable {
    private int id;
    private String name;
    private String discount;
    private String type;
    private int value;
    /**
     * isClaimed treats exactly 1 as claimed, so 0 and 2 both read as false.
     */
    private int claimed;  // int substitute for boolean.
    private String level;

    /**
     * The sole constructor is private and reads fields in writeToParcel's order.
     */
    private Discount(Parcel in) {
        id = in.readInt();
        name = in.readString();
        discount = in.readString();
        type = in.readString();
        value = in.readInt();
        claimed = in.readInt();
        level = in.readString();
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel in) {
            return new Discount(in);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDiscount() {
        return discount;
    }

    public int getId() {
        return id;
    }

    public boolean isClaimed() {
        return claimed == 1;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Must mirror the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(discount);
        dest.writeString(type);
        dest.writeInt(value);
        dest.writeInt(claimed);
        dest.writeString(level);
    }
}
