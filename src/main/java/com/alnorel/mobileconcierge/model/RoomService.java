/*
 * Represents one room service option with its name, icon, quantity, service time and, for grouped
 * options, a list of AmenitiesItem entries. Gson maps it from JSON keys name, image, has_items and
 * items. It moves as a Parcel or through Java serialization. A UI selection flag is kept only in
 * memory.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoomService implements Parcelable, Serializable {

    /**
     * id has no getter here. It still travels in the Parcel and, through the JSON key id, to and
     * from Gson.
     */
    private int id, quantity;
    /**
     * The raw int from has_items. isGroupItem() treats only 1 as a grouped option.
     */
    @SerializedName("has_items")
    private int isGroupItem;
    @SerializedName("name")
    private String roomService;
    /**
     * transient keeps the selection flag out of Java serialization and, by Gson's default, out of
     * JSON. It is not parcelled either, so it is false again after any round trip.
     */
    private transient boolean isChecked;
    @SerializedName("image")
    private String serviceIcon;
    @SerializedName("items")
    private List<AmenitiesItem> groupItems;
    private String serviceTime;

    public static final Creator<RoomService> CREATOR = new Creator<RoomService>() {
        @Override
        public RoomService createFromParcel(Parcel in) {
            return new RoomService(in);
        }

        @Override
        public RoomService[] newArray(int size) {
            return new RoomService[size];
        }
    };

    /**
     * Reads name, id, icon, group flag, group items, service time and quantity in that order,
     * matching writeToParcel. isChecked is not part of the stream.
     */
    protected RoomService(Parcel in) {
        roomService = in.readString();
        id = in.readInt();
        serviceIcon = in.readString();
        isGroupItem = in.readInt();
        groupItems = in.createTypedArrayList(AmenitiesItem.CREATOR);
        serviceTime = in.readString();
        quantity = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AmenitiesItem> getGroupItems() {
        return groupItems;
    }

    public int getQty() {
        return quantity;
    }

    public String getRoomService() {
        return roomService;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Compares with 1, so 0 or any other value means a single item.
     */
    public boolean isGroupItem() {
        return isGroupItem == 1;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setQty(int qty) {
        quantity = qty;
    }

    public void setServiceTime(String time) {
        serviceTime = time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomService);
        dest.writeInt(id);
        dest.writeString(serviceIcon);
        dest.writeInt(isGroupItem);
        dest.writeTypedList(groupItems);
        dest.writeString(serviceTime);
        dest.writeInt(quantity);
    }
}
