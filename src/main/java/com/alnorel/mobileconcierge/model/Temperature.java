package com.alnorel.mobileconcierge.model;

import com.google.gson.annotations.SerializedName;

/**
 * The "main" block of a weather reply: temperatures in degrees Celsius, pressure in hPa and
 * humidity in percent.
 */
public class Temperature {
    private double temp;
    @SerializedName("temp_min")
    private double minTemp;
    @SerializedName("temp_max")
    private double maxTemp;
    private int pressure;
    private int humidity;

    public int getHumidity() {
        return humidity;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public int getPressure() {
        return pressure;
    }

    public double getTemp() {
        return temp;
    }
}
