package com.alnorel.mobileconcierge.model;

/**
 * One weather condition: its OpenWeatherMap condition id, description and icon code.
 */
public class Weather {
    private int id;
    private String description;
    private String icon;

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }
}
