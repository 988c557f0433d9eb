/*
 * Shows current weather and a multi-day forecast for one location, and lets the user pick another
 * place through an autocomplete field. On start it loads the organisation's stored coordinates, or
 * fixed defaults. A chosen suggestion is resolved to coordinates by the device Geocoder or,
 * failing that, by a server lookup on its place id, and both routes end in updateWeatherData. That
 * method fetches two JSON documents on a worker thread and posts the results to the UI thread,
 * where current conditions fill the text views and one entry per later date feeds the horizontal
 * forecast list. Typing runs PlacesTask, which passes its raw response to ParserTask to build the
 * suggestion adapter.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.PlacesAutoCompleteAdapter;
import com.alnorel.mobileconcierge.adapters.WeatherForecastAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.DayForecast;
import com.alnorel.mobileconcierge.model.Weather;
import com.alnorel.mobileconcierge.model.WeatherForecast;
import com.alnorel.mobileconcierge.network.HttpClient;
import com.alnorel.mobileconcierge.parsers.PlaceJSONParser;
import com.alnorel.mobileconcierge.widgets.ClearAutoCompleteTextView;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class WeatherActivity extends Activity {
    private TextView currentDay, weatherPlace;
    private TextView currentWeatherIcon, currentWeatherTemp, minMaxTemp, pressure, humidity, weatherStatus;
    /**
     * Its background is swapped on each successful update to match the current weather id and day
     * or night.
     */
    private FrameLayout parentContainer;
    /**
     * Shown only when a fetch fails before any temperature has been displayed; hidden again on the
     * next successful update.
     */
    private LinearLayout errorContainer;
    private ClearAutoCompleteTextView autocompleteView;
    private RecyclerView forecastListView;
    /**
     * Replaced by a new adapter on every successful update rather than refreshed in place.
     */
    private RecyclerView.Adapter forecastAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        currentDay = findViewById(R.id.weather_current_day);
        autocompleteView = findViewById(R.id.weather_location);
        forecastListView = findViewById(R.id.forecastList);
        currentWeatherIcon = findViewById(R.id.currentWeatherIcon);
        currentWeatherTemp = findViewById(R.id.currentWeatherTemp);
        weatherPlace = findViewById(R.id.weather_placename);
        minMaxTemp = findViewById(R.id.minMaxTemp);
        humidity = findViewById(R.id.humidity);
        pressure = findViewById(R.id.pressure);
        weatherStatus = findViewById(R.id.weatherStatus);
        parentContainer = findViewById(R.id.parent_container);
        errorContainer = findViewById(R.id.error_container);
        FloatingActionButton retry = findViewById(R.id.retry);
        LinearLayout currentWeatherView = findViewById(R.id.current_weather_container);
        // A threshold of 1 opens the suggestion dropdown after the first typed character.
        autocompleteView.setThreshold(1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        forecastListView.setLayoutManager(layoutManager);
        // Forecast items never change the RecyclerView's own size, so it can skip relayout of
        // itself when they change.
        forecastListView.setHasFixedSize(true);
        Helper.removeFocus(this);
        // Listeners are attached before the first fetch so typing works while the initial weather
        // is still loading.
        setViewListeners();
        // Stored floats are widened to double; when either preference key is absent, the fixed
        // default coordinates are used instead.
        updateWeatherData(ConciergeMobile.getInstance().getSharedPreference().getFloat(GlobalVar.ORG_LATITUDE, 28.6544F), ConciergeMobile.getInstance().getSharedPreference().getFloat(GlobalVar.ORG_LONGITUDE, 77.3437F));
        Integer screenHeight = Helper.getScreenDimensions().second;
        // The current-weather block takes half the screen height, e.g. a 1920 px tall screen gives
        // a 960 px block.
        currentWeatherView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight / 2));

        // Retry always refetches the stored organisation coordinates, not a place the user picked
        // afterwards.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateWeatherData(ConciergeMobile.getInstance().getSharedPreference().getFloat(GlobalVar.ORG_LATITUDE, 28.6544F), ConciergeMobile.getInstance().getSharedPreference().getFloat(GlobalVar.ORG_LONGITUDE, 77.3437F));
            }
        });
    }

    /**
     * Asks the server for the coordinates of a suggestion's place id and passes them to
     * updateWeatherData. A modal progress dialog stays up until the response or error callback
     * dismisses it; any failure only shows a connection toast and leaves the current weather as
     * is.
     */
    private void fetchCoordinatesOfLocation(String urlToFetchCoordinates, final String placeId) {
        final SimpleArcDialog progressDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{R.color.list_selector_blue});
        configuration.setText(getString(R.string.fetching_info));
        progressDialog.setConfiguration(configuration);
        progressDialog.setCanceledOnTouchOutside(false);
        // The user cannot dismiss the dialog, so only the two callbacks below can close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest placesRequest = new StringRequest(Request.Method.GET,
                urlToFetchCoordinates,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RequestResponse", response);
                        if (response != null) {
                            try {
                                // The response must be a JSON object with top-level "lat" and
                                // "lng" numbers; a missing key raises JSONException and ends in
                                // the error toast.
                                JSONObject object = new JSONObject(response);
                                double longitude = object.getDouble("lng");
                                double latitude = object.getDouble("lat");
                                updateWeatherData(latitude, longitude);
                            } catch (JSONException je) {
                                TastyToast.makeText(WeatherActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                                je.printStackTrace();
                            }
                        } else {
                            TastyToast.makeText(WeatherActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        }
                        // Dismissed after either branch, so the dialog closes even when parsing
                        // fails.
                        progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ERROR", "error => " + error.toString());
                        progressDialog.dismiss();
                        TastyToast.makeText(WeatherActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("secret", "<SERVER_SECRET>");
                params.put(GlobalVar.ORGANIZATION_TOKEN, ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORGANIZATION_TOKEN, getString(R.string.default_token)));
                params.put("location", placeId);
                return params;
            }
        };
        placesRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both callbacks on the main thread, so they may touch views and call
        // updateWeatherData directly.
        ConciergeMobile.getInstance().getRequestQueue().add(placesRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Maps the current-conditions JSON into a DayForecast with Gson, then copies sunrise, sunset
     * and the country from the "sys" object, which Gson does not fill. Any exception is logged and
     * the method returns null if Gson failed, or a partly filled object if a later step failed.
     */
    private DayForecast parseCurrentDayWeatherInfo(JSONObject jsonObj) {
        DayForecast currentDayForecast = null;
        try {
            Gson gson = new Gson();
            currentDayForecast = gson.fromJson(jsonObj.toString(), DayForecast.class);
            JSONObject sysObj = jsonObj.getJSONObject("sys");
            // For example, city "Lyon" and country "FR" give the location "Lyon,FR".
            currentDayForecast.setLocation(currentDayForecast.getCity() + "," + sysObj.getString("country"));
            currentDayForecast.setSunrise(sysObj.getLong("sunrise"));
            currentDayForecast.setSunset(sysObj.getLong("sunset"));
        } catch (Exception e) {
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
        }
        return currentDayForecast;
    }

    private void setViewListeners() {
        autocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change starts its own suggestion lookup and none is cancelled;
                // clearing the text only hides the clear button and keeps the old suggestions.
                if (s != null && s.length() > 0) {
                    autocompleteView.showClearButton();
                    PlacesTask placesTask = new PlacesTask();
                    placesTask.execute(s.toString());
                } else {
                    autocompleteView.hideClearButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        autocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Helper.removeFocus(WeatherActivity.this);
                Object object = parent.getItemAtPosition(position);
                // Only string items are handled; the selected text is also the query passed to the
                // Geocoder.
                if (object instanceof String) {
                    String selectedPlaceName = (String) object;
                    if (!selectedPlaceName.isEmpty()) {
                        autocompleteView.setText(selectedPlaceName);
                        Geocoder coder = new Geocoder(WeatherActivity.this);
                        List<Address> results;
                        try {
                            // Asks for at most one match and uses the first.
                            results = coder.getFromLocationName(selectedPlaceName, 1);
                            if (results != null && !results.isEmpty()) {
                                Address address = results.get(0);
                                updateWeatherData(address.getLatitude(), address.getLongitude());
                            } else {
                                // The place id is read from the tag of the clicked row's first
                                // child, so the adapter's row view must be a LinearLayout whose
                                // first child carries that tag.
                                fetchCoordinatesOfLocation(UrlBuilder.getCoordinateLocUrl(WeatherActivity.this), ((LinearLayout) view).getChildAt(0).getTag().toString());
                            }
                        } catch (IOException e) {
                            // Without network or a geocoder backend on the device, the server
                            // lookup is used as well.
                            e.printStackTrace();
                            fetchCoordinatesOfLocation(UrlBuilder.getCoordinateLocUrl(WeatherActivity.this), ((LinearLayout) view).getChildAt(0).getTag().toString());
                        } catch (Exception e) {
                            // Any other failure is only printed, and the weather stays unchanged.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the two blocking HTTP fetches on a new thread and posts the parsed results to the UI
     * thread. If either fetch returns null, nothing else is updated. Callers run on the main
     * thread, so the Handler created here is bound to the main looper.
     */
    private void updateWeatherData(final double latitude, final double longitude) {
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                // True selects the multi-day forecast document parsed as WeatherForecast; false
                // selects current conditions parsed as DayForecast.
                final JSONObject jsonObj = HttpClient.getWeatherInfoJSON(latitude, longitude, true);
                final JSONObject currentDayJsonObj = HttpClient.getWeatherInfoJSON(latitude, longitude, false);
                if (jsonObj == null || currentDayJsonObj == null) {
                    // Views may only be touched on the UI thread
                    handler.post(new Runnable() {
                        public void run() {
                            // The error panel appears only if no temperature is shown yet, so an
                            // earlier successful result stays visible when a later refresh fails.
                            if (currentWeatherTemp.getText().toString().isEmpty()) {
                                errorContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    return;
                }
                handler.post(new Runnable() {
                    public void run() {
                        // Any exception, such as a null DayForecast or an empty weather list,
                        // stops the update at that point and is printed; views set before it keep
                        // their new values.
                        try {
                            Gson gson = new Gson();
                            DayForecast currentDayForecast = parseCurrentDayWeatherInfo(currentDayJsonObj);
                            WeatherForecast weatherForecastData = gson.fromJson(jsonObj.toString(), WeatherForecast.class);
                            List<DayForecast> daysForOtherForecast = new ArrayList<DayForecast>();
                            List<String> addedDates = new ArrayList<String>();
                            String todaysDate = Helper.getCurrentDate();
                            for (DayForecast dayForecast : weatherForecastData.getDaysForecast()) {
                                // A timestamp is a date and a time separated by a space; the first
                                // part is compared as the date and the second as the time of day.
                                String[] timestampParts = dayForecast.getTimestamp().split(" ");
                                String dateStr = timestampParts[0];
                                String timeStr = timestampParts[1];
                                // Entries for today, and for any date already taken, are skipped.
                                if (todaysDate.equals(dateStr) || addedDates.contains(dateStr)) {
                                    continue;
                                } else if (GlobalVar.WEATHER_FORECAST_SELECTION_TIME.equals(timeStr.trim())) {
                                    daysForOtherForecast.add(dayForecast);
                                    addedDates.add(dateStr);
                                }
                            }
                            weatherPlace.setText(currentDayForecast.getLocation());
                            if (currentDay != null)
                                currentDay.setText(Helper.getCurrentDay());
                            String todayTemp = String.valueOf(currentDayForecast.getForecastTemp().getTemp());
                            // A text such as "30.00" contains "00" and becomes "30℃" by dropping
                            // everything after the dot, while "24.5" stays "24.5℃".
                            String currentTemp = todayTemp.contains("00") ? todayTemp.split("\\.")[0] + "\u2103" : todayTemp + "\u2103";
                            errorContainer.setVisibility(View.GONE);
                            currentWeatherTemp.setText(currentTemp);
                            currentWeatherIcon.setTypeface(Helper.getTypeface("fonts/weather.ttf"));
                            weatherStatus.setText(Helper.toCamelCase(currentDayForecast.getWeather().get(0).getDescription()));
                            minMaxTemp.setText(getString(R.string.forcast) + "   " + currentDayForecast.getForecastTemp().getMinTemp() + "/" + currentDayForecast.getForecastTemp().getMaxTemp());
                            pressure.setText(getString(R.string.pressure) + "   " + currentDayForecast.getForecastTemp().getPressure() + " " + getString(R.string.pressure_unit));
                            humidity.setText(getString(R.string.humidity) + "   " + currentDayForecast.getForecastTemp().getHumidity() + " " + getString(R.string.humidity_unit));
                            // The icon glyph depends on the weather id and on sunrise and sunset,
                            // and it is drawn with the weather font set above.
                            currentWeatherIcon.setText(Helper.setWeatherIcon(currentDayForecast.getWeather().get(0).getId(), currentDayForecast.getSunrise(), currentDayForecast.getSunset()));
                            parentContainer.setBackgroundResource(Helper.setWeatherBackground(currentDayForecast.getWeather().get(0).getId(), currentDayForecast.getSunrise(), currentDayForecast.getSunset(), currentDayForecast.getWeather().get(0).getIcon()));
                            forecastAdapter = new WeatherForecastAdapter(WeatherActivity.this, daysForOtherForecast);
                            forecastListView.setAdapter(forecastAdapter);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches place suggestions for the typed text off the UI thread and returns the raw response,
     * or an empty string when the download fails.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String input = "";

            try {
                // If encoding fails, input stays empty and the URL is built without the query.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            String url = UrlBuilder.getCitiesAPIUrl(input);

            try {
                data = HttpClient.downloadJsonFromUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // Parsing runs as a second task, started from the UI thread once the download is done.
            super.onPostExecute(result);
            // Creating ParserTask
            ParserTask parserTask = new ParserTask();
            // Starting Parsing the JSON string returned by Web Service
            parserTask.execute(result);
        }
    }

    /**
     * A class to parse the Google Places in JSON format
     */
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        /**
         * Holds the last parsed response; each ParserTask instance is used for a single execution.
         */
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = null;
            try {
                // An empty response throws JSONException here, so the result is null and the
                // existing suggestions are kept.
                jObject = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */
                places = PlaceJSONParser.parse(jObject, 1);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // Both lists grow together, so index i of the place ids always belongs to index i of
            // the descriptions.
            List<String> predictionsArr = new ArrayList<String>();
            List<String> predictionsPlaceIdsArr = new ArrayList<String>();
            if (result != null) {
                for (HashMap<String, String> aResult : result) {
                    // Entries without a description are dropped along with their place id.
                    if (aResult.get(GlobalVar.STR_DESCRIPTION) != null) {
                        predictionsArr.add(aResult.get(GlobalVar.STR_DESCRIPTION));
                        predictionsPlaceIdsArr.add(aResult.get(GlobalVar.PLACE_ID));
                    }
                }
                // Creating the adapter for the AutoCompleteTextView
                PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(getBaseContext(), android.R.layout.simple_list_item_1, predictionsArr, predictionsPlaceIdsArr);
                // Setting the adapter
                autocompleteView.setAdapter(adapter);
            }
        }
    }
}
