/*
 * Holds one forecast entry read from JSON (city, weather list, temperatures and a text timestamp)
 * plus location and sun times set by callers. getDate and getDay parse the timestamp with a shared
 * pattern on each call and cache the result in a field.
 */
package com.alnorel.mobileconcierge.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DayForecast {
    private String location;
    private long sunrise;
    private long sunset;
    @SerializedName("name")
    private String city;
    private List<Weather> weather = new ArrayList<>();
    @SerializedName("main")
    private Temperature forecastTemp;
    private String day;
    /**
     * dt_txt must match the pattern yyyy-MM-dd HH:mm:ss for getDate and getDay to parse it.
     */
    @SerializedName("dt_txt")
    private String timestamp;
    private Date date;
    /**
     * Shared by all instances and used by both parsing getters.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public String getCity() {
        return city;
    }

    /**
     * Parses in the device's default time zone. On a ParseException it prints the stack trace and
     * returns the date cached by an earlier success, or null if there was none.
     */
    public Date getDate() {

        try {
            Date date = sdf.parse(timestamp);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.date = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return this.date;

    }

    /**
     * Uses the same fallback as getDate: a failed parse returns the last weekday computed, or
     * null.
     */
    public String getDay() {
        try {
            Date date = sdf.parse(timestamp);
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH); // the day of the week spelled out completely
            day = simpleDateformat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    public Temperature getForecastTemp() {
        return forecastTemp;
    }

    public String getLocation() {
        return location;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setSunrise(long sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(long sunset) {
        this.sunset = sunset;
    }
}
