/*
 * An event venue parsed by Gson and passed between screens as a Parcelable. The address is a
 * nested Serializable class, so it travels inside the parcel through Java serialization rather
 * than field by field.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Where an event takes place: a name and a postal address under "location".
 */
public class Venue implements Parcelable {
    private String name;
    private Address location;

    private Venue(Parcel in) {
        name = in.readString();
        // readSerializable returns Object, hence the cast; the read order follows writeToParcel.
        location = (Address) in.readSerializable();
    }

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel in) {
            return new Venue(in);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public Address getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(location);
    }

    /**
     * Serializable so writeSerializable can store it in the parcel; Gson fills its four fields.
     */
    public static class Address implements Serializable {
        private String street;
        private String city;
        private String country;
        private String zip;

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getStreet() {
            return street;
        }

        public String getZip() {
            return zip;
        }
    }
}
