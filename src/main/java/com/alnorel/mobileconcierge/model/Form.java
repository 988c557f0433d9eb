/*
 * Describes one input field of a form: its id, label, type, current value and whether it is
 * mandatory, passed as a Parcelable. Two forms are equal when their ids are equal, so two Forms
 * with the same id but different values count as one in equals-based list operations such as
 * contains or remove.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Form implements Parcelable {
    private int id;
    private String field;
    private String type;
    /**
     * Starts as an empty string rather than null with both public constructors; only setText or
     * unparcelling replaces it, and setText may set it to null.
     */
    private String value = "";
    private boolean isMandatory;

    public Form(int id) {
        this.id = id;
    }

    private Form(Parcel in) {
        id = in.readInt();
        field = in.readString();
        type = in.readString();
        value = in.readString();
        // The boolean travels as a byte, with 1 for true and 0 for false, matching writeToParcel.
        isMandatory = in.readByte() != 0;
    }

    public static final Creator<Form> CREATOR = new Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Form)) {
            return false;
        }

        Form f = (Form) obj;
        return id == f.id;
    }

    public String getField() {
        return field;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getValue() { return value; }

    public boolean isMandatory() {
        return isMandatory;
    }

    /**
     * Sets only the label, so id stays 0 and every form built this way is equal to every other
     * under equals.
     */
    public Form(String field) {
        this.field = field;
    }

    /**
     * Stores the entered text in the value field that getValue returns.
     */
    public void setText(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(field);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeByte((byte) (isMandatory ? 1 : 0));
    }
}
