package com.alnorel.mobileconcierge.model;

/**
 * The place a weather forecast is for.
 */
public class City {
    private String name;
    private String country;

    public String getCountry() {
        return country;
    }

    public String getName() {
        return name;
    }
}
