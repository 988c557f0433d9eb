/*
 * Groups feedback questions under a heading. Gson builds it from the "name" and "questions" keys,
 * and it can move between components either as a Parcelable or as a Serializable. The only
 * constructor is private and reads from a Parcel, so instances come from Gson, CREATOR or Java
 * deserialization. The id, the header and the list are written in that order and read back in the
 * same order.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedbackHeader implements Parcelable, Serializable {

    private int id;
    @SerializedName("name") private String header;
    @SerializedName("questions") private List<Feedback> feedbackList;

    private FeedbackHeader(Parcel in) {
        this.id = in.readInt();
        this.header = in.readString();
        // readList only appends to a list that already exists, so one must be created first; after
        // unparcelling, the field is a list rather than null.
        feedbackList = new ArrayList<>();
        in.readList(feedbackList,Feedback.class.getClassLoader());
    }

    public static final Creator<FeedbackHeader> CREATOR = new Creator<FeedbackHeader>() {
        @Override
        public FeedbackHeader createFromParcel(Parcel in) {
            return new FeedbackHeader(in);
        }

        @Override
        public FeedbackHeader[] newArray(int size) {
            return new FeedbackHeader[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Feedback> getFeedbackList() {
        return feedbackList;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.header);
        dest.writeList(feedbackList);
    }
}
