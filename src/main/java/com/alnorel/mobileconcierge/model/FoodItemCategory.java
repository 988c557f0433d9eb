/*
 * Holds a menu category and its food items, either filled by Gson from the "name" and "products"
 * keys or built directly, and passes it as a Parcelable. Copies can be made in two ways that
 * differ: clone() copies the fields only, so the copy and the source share one list, while the
 * copy constructor builds a new list and puts each item through FoodItem's own copy constructor.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FoodItemCategory implements Parcelable, Cloneable {
    private int id;
    @SerializedName("name") private String category;
    @SerializedName("products") private List<FoodItem> foodItemList;

    public FoodItemCategory(int id, String category, List<FoodItem> foodItemList) {
        this.id = id;
        this.category = category;
        this.foodItemList = foodItemList;
    }

    private FoodItemCategory(Parcel in) {
        id = in.readInt();
        category = in.readString();
        // Returns null if writeTypedList was given a null list; otherwise it builds a new list
        // with one FoodItem per entry through FoodItem.CREATOR.
        foodItemList = in.createTypedArrayList(FoodItem.CREATOR);
    }

    /**
     * A null source leaves id 0 and category and list null. The list is created only when the
     * first item arrives, so a source with an empty list also gives a null foodItemList rather
     * than an empty one.
     */
    public FoodItemCategory(FoodItemCategory foodItemCategory) {
        if (foodItemCategory != null) {
            id = foodItemCategory.getId();
            category = foodItemCategory.getCategory();
            if (foodItemCategory.getFoodItemList() != null) {
                for (FoodItem foodItem : foodItemCategory.getFoodItemList()) {
                    if (foodItemList == null) {
                        foodItemList = new ArrayList<>();
                    }
                    foodItemList.add(new FoodItem(foodItem));
                }
            }
        }
    }

    @Override
    public FoodItemCategory clone() {
        try {
            // Object.clone copies the fields only, so the clone holds the same foodItemList, and
            // adding or removing items through one shows in the other.
            return (FoodItemCategory) super.clone();
        } catch (CloneNotSupportedException ex) {
            // Because the class implements Cloneable this is not reached; wrapping the checked
            // exception lets clone() be declared without a throws clause.
            throw new RuntimeException(ex);
        }
    }

    public static final Creator<FoodItemCategory> CREATOR = new Creator<FoodItemCategory>() {
        @Override
        public FoodItemCategory createFromParcel(Parcel in) {
            return new FoodItemCategory(in);
        }

        @Override
        public FoodItemCategory[] newArray(int size) {
            return new FoodItemCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public List<FoodItem> getFoodItemList() {
        return foodItemList;
    }

    public int getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(category);
        dest.writeTypedList(foodItemList);
    }
}
