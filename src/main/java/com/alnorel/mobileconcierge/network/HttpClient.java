package com.alnorel.mobileconcierge.network;

import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.UrlBuilder;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GETs for the callers' background threads (places, events, weather).
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    /**
     * OpenWeatherMap API key, sent as appid (UrlBuilder's weather URLs carry none).
     */
    private static final String WEATHER_API_KEY = "YOUR_WEATHER_API_KEY";

    /**
     * The body of a GET to strUrl. Throws on a connection failure or a non-2xx reply.
     */
    public static String downloadJsonFromUrl(String strUrl) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(strUrl).openConnection();
        try {
            int responseCode = urlConnection.getResponseCode();
            if (responseCode / 100 != 2) {
                throw new IOException("HTTP " + responseCode + " from " + strUrl);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            StringBuilder data = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line).append('\n');
            }
            reader.close();
            return data.toString();
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * The forecast (forecast true) or the current weather at lat/lng, or null when it cannot be
     * had.
     */
    public static JSONObject getWeatherInfoJSON(double lat, double lng, boolean forecast) {
        String url = (forecast ? UrlBuilder.getWeatherForecastInfoUrl(lat, lng)
                : UrlBuilder.getCurrentWeatherInfoUrl(lat, lng)) + "&appid=" + WEATHER_API_KEY;
        try {
            JSONObject json = new JSONObject(downloadJsonFromUrl(url));
            // "cod" is 200 for an answered query: a number for the current weather, a string for
            // the forecast.
            return json.optInt("cod", 200) == 200 ? json : null;
        } catch (Exception e) {
            Logger.logErrorException(TAG, e.toString());
            return null;
        }
    }
}
