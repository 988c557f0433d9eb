/*
 * Lets the user pick a cab destination by typing into an autocomplete field backed by a web places
 * search, shows the place on a map fragment, and hands the chosen name and coordinates to
 * ConfirmRequestActivity. Each edit starts PlacesTask, which downloads JSON off the main thread
 * and then starts ParserTask, whose result becomes the dropdown adapter. The fields
 * selectedPlaceName, selectedLatLng and selectedFromList are shared by the text watcher, the item
 * click handler, fetchedCoordinates and the book button, which proceeds only when both a name and
 * coordinates are set.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.PlacesAutoCompleteAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;
import com.alnorel.mobileconcierge.model.Cab;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.network.HttpClient;
import com.alnorel.mobileconcierge.parsers.PlaceJSONParser;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.ClearAutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CabBookingActivity extends AppCompatActivity {

    private ClearAutoCompleteTextView autocompleteView;
    private AirMapFragment mapFragment;
    private PlacesTask placesTask;
    private String selectedPlaceName;
    private LatLng selectedLatLng;
    /**
     * True after a dropdown pick or an exact match with the intent's destination; while it is
     * false, the next text edit clears the current selection.
     */
    private boolean selectedFromList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Stores the coordinates as the current selection; the text field is overwritten only when the
     * user has not picked from the list and the place is not the "you are here" label.
     */
    public void fetchedCoordinates(double latitude, double longitude, String place){
        selectedLatLng = new LatLng(latitude, longitude);
        if(!selectedFromList && !place.equals(getString(R.string.you_are_here))){
            autocompleteView.setText(place);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cab_booking);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Uses the "module_title" extra, styled by Helper, when the launching intent has one,
            // otherwise the default cab booking title.
            getSupportActionBar().setTitle(getIntent().getStringExtra("module_title") != null ?
                    Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")) :
                    getString(R.string.book_cab));
        }

        autocompleteView = findViewById(R.id.autocomplete);
        Button cabBookButton = findViewById(R.id.cab_book_button);
        cabBookButton.setBackground(new ActionButtonDrawable(this));
        // Suggestions are requested from two typed characters upward.
        autocompleteView.setThreshold(2);

        SharedPreferences preferences = ConciergeMobile.getInstance().getSharedPreference();
        // Saved organisation coordinates are stored as floats and widened to double here, with the
        // literals used only when nothing is saved; they are final so the listeners and the posted
        // runnable below can capture them.
        final double orgLatitude = preferences.getFloat(GlobalVar.ORG_LATITUDE, 28.6544F);
        final double orgLongitude = preferences.getFloat(GlobalVar.ORG_LONGITUDE, 77.3437F);

        autocompleteView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty change starts a new PlacesTask; a task already running is not
                // cancelled, so whichever result finishes last sets the adapter.
                if(s != null && s.length()>0) {
                    autocompleteView.showClearButton();
                    placesTask = new PlacesTask();

                    // query text and organisation location
                    placesTask.execute(s.toString(), String.valueOf(orgLatitude),
                            String.valueOf(orgLongitude));
                }else {
                    autocompleteView.hideClearButton();
                    selectedLatLng = null;
                    selectedPlaceName = null;
                }
                // Any edit that did not come from a list pick drops the selected name and
                // coordinates.
                if(!selectedFromList){
                    selectedLatLng = null;
                    selectedPlaceName = null;
                }
                // When launched with a destination, text equal to name + "," + vicinity restores
                // its coordinates; for name "Cafe" and vicinity "Main St" the trimmed text must be
                // exactly "Cafe,Main St". The early return keeps selectedFromList true.
                if(getIntent() != null && getIntent().getParcelableExtra(GlobalVar.DESTINATION_LOCATION_CAB_BOOK_KEY) != null){
                    Destination destination = getIntent().getParcelableExtra(
                            GlobalVar.DESTINATION_LOCATION_CAB_BOOK_KEY);
                    String dest = destination.getName() + "," + destination.getVicinity();
                    if(dest.equals(autocompleteView.getText().toString().trim())) {
                        selectedLatLng = new LatLng(destination.getGeometry().getLocation().getLat(),
                                destination.getGeometry().getLocation().getLng());
                        selectedPlaceName = dest;
                        selectedFromList = true;
                        return;
                    }else {
                        selectedLatLng = null;
                        selectedPlaceName = null;
                    }
                }
                // Reset so that the next edit clears the selection unless a pick sets this again.
                selectedFromList = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        autocompleteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Helper.removeFocus(CabBookingActivity.this);
                autocompleteView.dismissDropDown();
                Object item = adapterView.getItemAtPosition(position);
                if (item instanceof String) {
                    String locationName = (String)item;
                    if(!locationName.isEmpty()) {
                        selectedPlaceName = locationName;
                        selectedFromList = true;
                        // The place id is read from the tag on the row's first child, so this
                        // relies on the adapter rows being LinearLayouts with that tag set; this
                        // handler sets only the name, and selectedLatLng comes from
                        // fetchedCoordinates or the destination match.
                        String placeId = ((LinearLayout) view).getChildAt(0).getTag().toString();

                        //moving map to selected destination
                        mapFragment.searchDestination(locationName, placeId);

                        Helper.removeFocus(CabBookingActivity.this);
                    }
                }
            }
        });

        // Posting defers creating the map until the message queue reaches this runnable, after
        // onCreate has returned; the map centres on the intent's destination if one was passed,
        // otherwise on the organisation location.
        autocompleteView.post(new Runnable() {
            @Override
            public void run() {
                //load map
                if(getIntent().getParcelableExtra(GlobalVar.DESTINATION_LOCATION_CAB_BOOK_KEY) != null){
                    Destination destination = getIntent().getParcelableExtra(
                            GlobalVar.DESTINATION_LOCATION_CAB_BOOK_KEY);
                    mapFragment = AirMapFragment.newInstance(destination.getGeometry().getLocation().getLat(),
                            destination.getGeometry().getLocation().getLng(),
                            destination.getName()+","+destination.getVicinity());
                }else {
                    mapFragment = AirMapFragment.newInstance(orgLatitude,
                            orgLongitude, getString(R.string.you_are_here));
                }
                // commitAllowingStateLoss lets the posted commit go through even if state was
                // already saved, and executePendingTransactions attaches mapFragment at once
                // rather than on a later pass.
                getSupportFragmentManager().beginTransaction().add(R.id.mapContainer,
                        mapFragment).commitAllowingStateLoss();
                // make sure the fragment is actually added immediately
                getSupportFragmentManager().executePendingTransactions();
            }
        });

        cabBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                autocompleteView.setError(null);

                // The name is checked before the coordinates, so text that was never picked
                // reports "please select", while a picked name still lacking coordinates reports
                // "not a valid location".
                if(selectedPlaceName == null || selectedPlaceName.isEmpty()){
                    autocompleteView.setError(getString(R.string.please_select_the_location));
                    return;
                }

                if(selectedLatLng == null){
                    autocompleteView.setError(getString(R.string.not_a_valid_location));
                    return;
                }

                Cab cab = new Cab();
                cab.setPlace(selectedPlaceName);
                cab.setLatitude(selectedLatLng.latitude);
                cab.setLongitude(selectedLatLng.longitude);

                Intent intent = new Intent(CabBookingActivity.this, ConfirmRequestActivity.class);
                // The confirmation screen reads the module key to learn that the object is a Cab.
                intent.putExtra(GlobalVar.MODULE_KEY, "CAB");
                intent.putExtra(GlobalVar.MODULE_OBJECT, cab);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, acts as back.
        onBackPressed();
        return true;
    }

    /**
     * Takes the query text, latitude and longitude as three strings and returns the raw response
     * body, or an empty string on failure.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String key = "";
            try {
                // UTF-8 is always supported in Java, so the empty fallback key is not expected to
                // be used.
                key = URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Any failure while building the URL or downloading gives an empty string, which
            // ParserTask then fails to parse, so the dropdown is left unchanged.
            try{
                String url = UrlBuilder.getPlacesAPIUrl(key, place[1], place[2]);
                data = HttpClient.downloadJsonFromUrl(url);
            }catch(Exception e){
                Log.d("Background Task",e.toString());
                data = "";
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, so parsing is handed to a second background
            // task rather than done here.
            ParserTask parserTask = new ParserTask();

            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);
        }

    }

    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String,String>>>{

        JSONObject jsonObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {

            // Stays null if the JSON cannot be parsed or the parser throws.
            List<HashMap<String, String>> places = null;

            try{
                jsonObject = new JSONObject(jsonData[0]);

                // Getting the parsed data as a List construct
                places = PlaceJSONParser.parse(jsonObject, 1);

            }catch(Exception e){
                Log.d("Exception",e.toString());
            }
            return places;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            List<String> placeNames = new ArrayList<>();
            List<String> placeIds = new ArrayList<>();

            // Creating the adapter for the AutoCompleteTextView
            if(result != null) {
                for (HashMap<String, String> map : result) {
                    if(map.get(GlobalVar.STR_DESCRIPTION) != null) {
                        placeNames.add(map.get(GlobalVar.STR_DESCRIPTION));
                        placeIds.add(map.get(GlobalVar.PLACE_ID));
                    }
                }
                // A fresh adapter replaces the old one on every completed search instead of
                // updating it.
                PlacesAutoCompleteAdapter adapter = new PlacesAutoCompleteAdapter(getBaseContext(),
                        android.R.layout.simple_list_item_1,
                        placeNames, placeIds);

                // Setting the adapter
                autocompleteView.setAdapter(adapter);
            }
        }
    }
}
