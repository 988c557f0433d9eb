/*
 * Holds a city and the day forecasts that Gson reads from the JSON key list; the list starts as an
 * empty ArrayList rather than null.
 */
package com.alnorel.mobileconcierge.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WeatherForecast {

    @SerializedName("list")
    private List<DayForecast> daysForecast = new ArrayList<>();

    private City city;

    public City getCity() {
        return city;
    }

    public List<DayForecast> getDaysForecast() {
        return daysForecast;
    }
}
