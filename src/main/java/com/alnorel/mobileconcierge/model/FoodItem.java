/*
 * A menu item that Gson fills from the menu reply and that moves between screens as a Parcelable.
 * Equality and hash both rest on the id alone. So indexOf or a hash set matches an item by id even
 * when its other fields or variants differ. With the copy constructor, a screen can change a
 * copy's variant list without touching the list of the item it came from.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item with its variants. Items are equal when their ids are, so an item coming back from
 * another screen finds its place in the menu list.
 */
public class FoodItem implements Parcelable {
    private int id;
    @SerializedName("name")
    private String foodItem;
    private String description;
    /**
     * With no annotation, Gson reads this from the "isVeg" key.
     */
    private boolean isVeg;
    private List<Variant> variants;

    /**
     * Copies the fields and a new list holding the same variants.
     */
    public FoodItem(FoodItem other) {
        id = other.id;
        foodItem = other.foodItem;
        description = other.description;
        isVeg = other.isVeg;
        variants = other.variants == null ? null : new ArrayList<>(other.variants);
    }

    private FoodItem(Parcel in) {
        id = in.readInt();
        foodItem = in.readString();
        description = in.readString();
        isVeg = in.readByte() != 0;
        // Variants are rebuilt with Variant's creator, matching the writeTypedList call in
        // writeToParcel.
        variants = in.createTypedArrayList(Variant.CREATOR);
    }

    public static final Creator<FoodItem> CREATOR = new Creator<FoodItem>() {
        @Override
        public FoodItem createFromParcel(Parcel in) {
            return new FoodItem(in);
        }

        @Override
        public FoodItem[] newArray(int size) {
            return new FoodItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (obj instanceof FoodItem && id == ((FoodItem) obj).id);
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so two equal items always share a hash code, as HashMap and
        // HashSet require.
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getFoodItem() {
        return foodItem;
    }

    public List<Variant> getVariants() {
        return variants;
    }

    public boolean isVeg() {
        return isVeg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(foodItem);
        dest.writeString(description);
        dest.writeByte((byte) (isVeg ? 1 : 0));
        dest.writeTypedList(variants);
    }
}
