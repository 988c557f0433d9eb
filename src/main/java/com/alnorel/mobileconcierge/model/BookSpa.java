/*
 * Holds a spa booking request with package id, party size, date and time, all set only through the
 * constructor.
 */
package com.alnorel.mobileconcierge.model;

public class BookSpa {
    private int packageId;
    private int people;
    private String date;
    private String time;

    public BookSpa(int packageId, int people, String date, String time) {
        this.packageId = packageId;
        this.people = people;
        this.date = date;
        this.time = time;
    }
}
