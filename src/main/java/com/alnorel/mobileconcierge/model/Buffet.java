/*
 * Describes one buffet offer: its name, valid days, start and end times, list and sale prices, and
 * a people count. Gson can fill it from JSON, and Android can pass it in a Parcel. Equality and
 * hashing use only name and id, so a buffet keeps its identity while its people count changes.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class Buffet implements Parcelable {
    /**
     * Defaults to 0, so buffets made with the public constructor compare by name alone.
     */
    private int id = 0;
    private String name;
    private List<String> daysValidList;
    private String days;
    /**
     * JSON keys start_time and end_time map to these camel-case fields.
     */
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("end_time")
    private String endTime;
    private double mrp;
    private double price;
    private int people = 0;

    public Buffet(String name, int people) {
        this.name = name;
        this.people = people;
    }

    /**
     * Reads the nine fields in the same order writeToParcel writes them.
     */
    protected Buffet(Parcel in) {
        id = in.readInt();
        name = in.readString();
        daysValidList = in.createStringArrayList();
        days = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        mrp = in.readDouble();
        price = in.readDouble();
        people = in.readInt();
    }

    public static final Creator<Buffet> CREATOR = new Creator<Buffet>() {
        @Override
        public Buffet createFromParcel(Parcel in) {
            return new Buffet(in);
        }

        @Override
        public Buffet[] newArray(int size) {
            return new Buffet[size];
        }
    };

    public List<String> getDaysValidList() {
        return daysValidList;
    }

    public void setDaysValidList(List<String> daysValidList) {
        this.daysValidList = daysValidList;
    }

    public String getDays() {
        return days;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeStringList(daysValidList);
        dest.writeString(days);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeDouble(mrp);
        dest.writeDouble(price);
        dest.writeInt(people);
    }

    public int getPeople() {
        return people;
    }

    public double getMrp() {
        return mrp;
    }

    public double getPrice() {
        return price;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public String getName() {

        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Buffet))
            return false;
        Buffet buffet = (Buffet) obj;
        // People, prices and times are ignored here. For example, two Buffet objects named "Lunch"
        // with id 0 are equal even with different people counts.
        return this.name.equals(buffet.name) && this.id == buffet.id;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, keeping the two consistent for HashMap
        // and HashSet use.
        return Objects.hash(name, id);
    }
}
