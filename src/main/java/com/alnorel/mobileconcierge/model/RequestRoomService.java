/*
 * Bundles the room service items chosen for a room with a comment and the room number, ready to be
 * sent or passed on. Gson writes the room number under room_no. It is both Parcelable and
 * Serializable, and it has no getters, so its fields are reached only through serialization.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RequestRoomService implements Parcelable, Serializable {
    private List<RoomService> roomServices;
    private String comment;
    /**
     * Serialized under the JSON key room_no rather than roomNum.
     */
    @SerializedName("room_no")
    private String roomNum;

    public static final Creator<RequestRoomService> CREATOR = new Creator<RequestRoomService>() {
        @Override
        public RequestRoomService createFromParcel(Parcel in) {
            return new RequestRoomService(in);
        }

        @Override
        public RequestRoomService[] newArray(int size) {
            return new RequestRoomService[size];
        }
    };

    /**
     * Reads list, comment, room number in the same order writeToParcel writes them.
     */
    private RequestRoomService(Parcel in) {
        roomServices = in.createTypedArrayList(RoomService.CREATOR);
        comment = in.readString();
        roomNum = in.readString();
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up here when the object is serialized.
     */
    public RequestRoomService(List<RoomService> roomServices, String comment, String roomNum) {
        this.roomServices = roomServices;
        this.comment = comment;
        this.roomNum = roomNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(roomServices);
        dest.writeString(comment);
        dest.writeString(roomNum);
    }
}
