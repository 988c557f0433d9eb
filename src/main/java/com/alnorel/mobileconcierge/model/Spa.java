/*
 * Holds a spa's name, location, timing and package list, filled by Gson from the JSON keys name,
 * location, timing and packages, and carries it between Android components through a Parcel.
 * writeToParcel writes the three strings and then the typed package list. The Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Spa implements Parcelable {

    public static final Creator<Spa> CREATOR = new Creator<Spa>() {
        @Override
        public Spa createFromParcel(Parcel in) {
            return new Spa(in);
        }

        @Override
        public Spa[] newArray(int size) {
            return new Spa[size];
        }
    };

    @SerializedName("name")
    private String spaTitle;

    @SerializedName("location")
    private String spaLocation;

    @SerializedName("timing")
    private String spaTiming;

    @SerializedName("packages")
    private List<SpaPackage> spaPackages;

    public Spa() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a mismatch would shift every
     * later value into the wrong field.
     */
    protected Spa(Parcel in) {
        spaTitle = in.readString();
        spaLocation = in.readString();
        spaTiming = in.readString();
        // createTypedArrayList returns null when a null list was written, so getSpaPackages can
        // return null after unparcelling.
        this.spaPackages = in.createTypedArrayList(SpaPackage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SpaPackage> getSpaPackages() {
        return spaPackages;
    }

    public String getSpaTitle() {
        return spaTitle;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(spaTitle);
        dest.writeString(spaLocation);
        dest.writeString(spaTiming);
        dest.writeTypedList(spaPackages);
    }
}
