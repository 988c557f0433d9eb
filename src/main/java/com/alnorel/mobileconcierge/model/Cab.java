/*
 * Gathers a cab request: pickup coordinates, place, trip type, car preference, pickup date and
 * time, and party size. It is built empty, filled through setters, and flattened to or restored
 * from an Android Parcel.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cab implements Parcelable {
    /**
     * Stay 0.0 until setLatitude and setLongitude are called.
     */
    private double latitude;
    private double longitude;
    private String place;
    private String tripType;
    /**
     * carPref and pickUpDate can be set but have no getter; they are carried onward through
     * writeToParcel.
     */
    private String carPref;
    private String pickUpDate;
    private String pickUpTime;
    private int people;

    /**
     * Leaves strings null and numbers zero until the setters run.
     */
    public Cab() {
    // Empty Cab object
    }

    public int getPeople() {
        return people;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    public String getPlace() {
        return place;
    }

    public String getTripType() {
        return tripType;
    }

    public void setCarPref(String carPref) {
        this.carPref = carPref;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPeople(int people) {
        this.people = people;
    }

    public void setPickUpDate(String pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setTripType(String tripType) {
        this.tripType = tripType;
    }

    /**
     * Reads the eight fields in the order writeToParcel writes them; both must change together.
     */
    private Cab(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        place = in.readString();
        tripType = in.readString();
        carPref = in.readString();
        pickUpDate = in.readString();
        pickUpTime = in.readString();
        people = in.readInt();
    }

    /**
     * Used by Android to rebuild Cab instances and arrays from a Parcel.
     */
    public static final Creator<Cab> CREATOR = new Creator<Cab>() {
        @Override
        public Cab createFromParcel(Parcel in) {
            return new Cab(in);
        }

        @Override
        public Cab[] newArray(int size) {
            return new Cab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is latitude, longitude, place, tripType, carPref, pickUpDate, pickUpTime, people.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(place);
        dest.writeString(tripType);
        dest.writeString(carPref);
        dest.writeString(pickUpDate);
        dest.writeString(pickUpTime);
        dest.writeInt(people);
    }
}
