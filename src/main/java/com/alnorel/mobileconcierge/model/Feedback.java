/*
 * A survey answer that Gson reads from a reply and that moves between screens either as a
 * Parcelable or as a Serializable. The parcel constructor reads the six fields in the order
 * writeToParcel writes them, so the two change together. Setters fill in the id, rating, text and
 * stay flag as the guest answers.
 */
package com.alnorel.mobileconcierge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A survey question with its answer (a rating from 1 to 5, 0 meaning none, or a text), or the
 * rating of one service when built on the dashboard.
 */
public class Feedback implements Parcelable, Serializable {
    private int id;
    private String question;
    @SerializedName("question_type")
    private String questionType;
    /**
     * Stays 0 until setRating is called, which counts as no rating given.
     */
    private int rating;
    private String text;
    @SerializedName("stay_feedback")
    private boolean stayFeedback;

    public Feedback() {
    }

    private Feedback(Parcel in) {
        id = in.readInt();
        question = in.readString();
        questionType = in.readString();
        rating = in.readInt();
        text = in.readString();
        // The boolean travels as a byte: any nonzero byte reads as true, and writeToParcel writes
        // 1 or 0.
        stayFeedback = in.readByte() != 0;
    }

    public static final Creator<Feedback> CREATOR = new Creator<Feedback>() {
        @Override
        public Feedback createFromParcel(Parcel in) {
            return new Feedback(in);
        }

        @Override
        public Feedback[] newArray(int size) {
            return new Feedback[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionType() {
        return questionType;
    }

    public int getRating() {
        return rating;
    }

    public String getText() {
        return text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setStayFeedback(boolean stayFeedback) {
        this.stayFeedback = stayFeedback;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(questionType);
        dest.writeInt(rating);
        dest.writeString(text);
        dest.writeByte((byte) (stayFeedback ? 1 : 0));
    }
}
