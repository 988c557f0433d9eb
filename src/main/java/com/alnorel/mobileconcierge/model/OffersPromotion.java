/*
 * Carries one offer or promotion from the JSON, including a list of Form entries under the
 * "fields" key, and moves it between Android components as a Parcelable. The only constructor is
 * private and reads from a Parcel, so apart from reflection, instances come from CREATOR. The
 * order of reads there must mirror writeToParcel exactly.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersPromotion implements Parcelable {
    private int id;
    private String name;
    private String image;
    private String description;
    private String type;
    private int max;
    /**
     * The end value is stored as the raw string received and is not parsed into a date here.
     */
    private String end;
    private boolean claimed;
    @SerializedName("fields")
    private List<Form> fieldsList;

    private OffersPromotion(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image = in.readString();
        description = in.readString();
        type = in.readString();
        max = in.readInt();
        end = in.readString();
        // claimed travels as one byte, 1 for true and 0 for false, matching writeToParcel.
        claimed = in.readByte() != 0;
        // Form.CREATOR rebuilds each entry, pairing with writeTypedList. A null list written there
        // comes back as null, not as an empty list.
        fieldsList = in.createTypedArrayList(Form.CREATOR);
    }

    public static final Creator<OffersPromotion> CREATOR = new Creator<OffersPromotion>() {
        @Override
        public OffersPromotion createFromParcel(Parcel in) {
            return new OffersPromotion(in);
        }

        @Override
        public OffersPromotion[] newArray(int size) {
            return new OffersPromotion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public String getEnd() {
        return end;
    }

    public List<Form> getFieldsList() {
        return fieldsList;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getMax() {
        return max;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isClaimed() {
        return claimed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(description);
        dest.writeString(type);
        dest.writeInt(max);
        dest.writeString(end);
        dest.writeByte((byte) (claimed ? 1 : 0));
        dest.writeTypedList(fieldsList);
    }
}
