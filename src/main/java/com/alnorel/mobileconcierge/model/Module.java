/*
 * Represents one app section loaded by Gson, with the JSON slug stored as its flag, and nests
 * child sections of the same type in subsections. Equality and hashing use the flag alone. So new
 * Module("x"), built with only a flag, equals any fully loaded module whose flag is "x", which
 * suits lookups such as List.contains or indexOf.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class Module implements Parcelable {
    private String name;
    @SerializedName("image")
    private String icon;
    @SerializedName("dashboard_image")
    private String image;
    @SerializedName("slug")
    private String flag;
    private List<Module> subsections;

    public Module(String flag) {
        this.flag = flag;
    }

    protected Module(Parcel in) {
        name = in.readString();
        icon = in.readString();
        image = in.readString();
        flag = in.readString();
        // Reuses this class's own CREATOR, so the nested tree is rebuilt recursively. It pairs
        // with the writeTypedList call at the same position in writeToParcel.
        subsections = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<Module> CREATOR = new Creator<Module>() {
        @Override
        public Module createFromParcel(Parcel in) {
            return new Module(in);
        }

        @Override
        public Module[] newArray(int size) {
            return new Module[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof Module)) return false;

        Module module = (Module) obj;
        return this.flag.equals(module.getFlag());
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null flag and otherwise the flag's own hash, consistent
        // with equals comparing flags.
        return Objects.hashCode(flag);
    }

    public String getFlag() {
        return flag;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(image);
        dest.writeString(flag);
        dest.writeTypedList(subsections);
    }
}
