/*
 * Represents one guest request with its type name, status, creation time, room and optional
 * sections for general details, cab, spa and conference time ranges. Gson fills it from JSON keys
 * such as request_type_name and created_at, and it travels between components as a Parcel.
 * Identity for equals rests on id alone, and status is the only field with a setter.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Request implements Parcelable {

    private int id;
    @SerializedName("request_type_name")
    private String type;
    /**
     * These fields carry no SerializedName, so the JSON keys must match the field names exactly.
     */
    private String roomNum, status, roomName;
    @SerializedName("created_at")
    private String requestTime;
    @SerializedName("details")
    private RequestDetail requestDetail;
    @SerializedName("cab_details")
    private Cab cabDetails;
    @SerializedName("spa_details")
    private SpaPackage spaDetails;
    /**
     * The conference_details JSON value is read as a list of TimeRange, not as a single object.
     */
    @SerializedName("conference_details")
    private List<TimeRange> timeRangeList;

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    public Request() {
        // empty constructor
    }

    /**
     * The read sequence is id, type, status, time, the three nested parcelables, the time range
     * list, roomName, roomNum. writeToParcel writes the same sequence, and both must change
     * together.
     */
    protected Request(Parcel in) {
        id = in.readInt();
        type = in.readString();
        status = in.readString();
        requestTime = in.readString();
        // Each nested object is read with its own class's loader. A null written by
        // writeParcelable reads back as null, so any of these sections may be absent.
        requestDetail = in.readParcelable(RequestDetail.class.getClassLoader());
        cabDetails = in.readParcelable(Cab.class.getClassLoader());
        spaDetails = in.readParcelable(SpaPackage.class.getClassLoader());
        timeRangeList = in.createTypedArrayList(TimeRange.CREATOR);
        roomName = in.readString();
        roomNum = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only id. Two requests with the same id are equal even if their status or details
     * differ, for example after setStatus.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Request)) {
            return false;
        }

        Request request = (Request) obj;
        return id == request.id;
    }

    public Cab getCabDetails() {
        return cabDetails;
    }

    public int getId() {
        return id;
    }

    public RequestDetail getRequestDetail() {
        return requestDetail;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public SpaPackage getSpaDetails() {
        return spaDetails;
    }

    public String getStatus() {
        return status;
    }

    public List<TimeRange> getTimeRangeList() {
        return timeRangeList;
    }

    public String getType() {
        return type;
    }

    /**
     * Lets the caller update the status in place. Because equals ignores status, an updated copy
     * still matches the original in lists.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(status);
        dest.writeString(requestTime);
        dest.writeParcelable(requestDetail, flags);
        dest.writeParcelable(cabDetails, flags);
        dest.writeParcelable(spaDetails, flags);
        dest.writeTypedList(timeRangeList);
        dest.writeString(roomName);
        dest.writeString(roomNum);
    }
}
