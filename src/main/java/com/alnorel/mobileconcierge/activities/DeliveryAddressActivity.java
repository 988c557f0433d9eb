/*
 * Gathers a delivery location in steps that share the latitude, longitude and address fields. Each
 * edit of the search text clears those fields and starts a PlacesTask with the text and the hotel
 * coordinates. The task's results fill the suggestion list. Picking a suggestion hands its name
 * and place id to the map fragment, which reports coordinates back through fetchedCoordinates.
 * Confirming checks the address, the coordinates, the house number and the distance in that order,
 * and only then returns the Location and finishes.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.PlacesAutoCompleteAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;
import com.alnorel.mobileconcierge.model.Location;
import com.alnorel.mobileconcierge.network.HttpClient;
import com.alnorel.mobileconcierge.parsers.PlaceJSONParser;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.ClearAutoCompleteTextView;
import com.sdsmdg.tastytoast.TastyToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets a guest who is not staying pick a delivery address: a place searched by name and shown on
 * the map, plus a house number. Returns it as a Location under "location"; places farther from
 * the hotel than the restaurant's "max_distance" (km) are refused.
 */
public class DeliveryAddressActivity extends AppCompatActivity {

    /**
     * latitude, longitude and address together hold the current pick; they are boxed so that null
     * can mean no pick has been made yet or the text has been edited since.
     */
    private ClearAutoCompleteTextView autocompleteView;
    private AirMapFragment mapFragment;
    private Double latitude;
    private Double longitude;
    private String address;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so that views inflated by this screen pick up its custom
        // fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Called by AirMapFragment once a searched place has been located.
     */
    public void fetchedCoordinates(double latitude, double longitude, String place) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.delivery_address)));
        }

        autocompleteView = findViewById(R.id.autocomplete);
        final EditText houseView = findViewById(R.id.house_number);
        View confirmButton = findViewById(R.id.confirm_address);
        confirmButton.setBackground(new ActionButtonDrawable(this));
        // The dropdown opens only after two typed characters, but the text listener below still
        // starts a lookup for every non-empty text.
        autocompleteView.setThreshold(2);

        SharedPreferences preferences = ConciergeMobile.getInstance().getSharedPreference();
        // These fallback coordinates are used when the preferences hold none; the stored floats
        // are widened to double for the distance check.
        final double orgLatitude = preferences.getFloat(GlobalVar.ORG_LATITUDE, 28.6544F);
        final double orgLongitude = preferences.getFloat(GlobalVar.ORG_LONGITUDE, 77.3437F);
        // With no extra the value is 0, which turns off the range check further down.
        final int maxDistance = getIntent().getIntExtra("max_distance", 0);

        // A previously chosen address is shown again and stays valid until the text is edited.
        Location location = getIntent().getParcelableExtra(GlobalVar.VAR_LOCATION);
        // A Location with either coordinate missing is treated as no earlier pick, so the map
        // opens on the hotel instead.
        if (location != null && location.getLat() != null && location.getLng() != null) {
            fetchedCoordinates(location.getLat(), location.getLng(), location.getAddress());
            autocompleteView.setText(location.getAddress());
            houseView.setText(location.getHouseNum());
            mapFragment = AirMapFragment.newInstance(latitude, longitude, address);
        } else {
            mapFragment = AirMapFragment.newInstance(orgLatitude, orgLongitude, getString(R.string.you_are_here));
        }
        getSupportFragmentManager().beginTransaction().add(R.id.mapContainer, mapFragment).commitAllowingStateLoss();

        // The listener is added only after the prefill above; otherwise setText would run
        // onTextChanged and clear the restored pick at once.
        autocompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Picking a suggestion also writes the field; that must not drop the pick.
                if (autocompleteView.isPerformingCompletion()) return;
                // Once the pick is cleared, confirming fails until a suggestion is chosen and
                // located again.
                latitude = null;
                longitude = null;
                address = null;
                if (s.length() > 0) {
                    autocompleteView.showClearButton();
                    // The three strings arrive in doInBackground as place[0], place[1] and
                    // place[2].
                    new PlacesTask().execute(s.toString(), String.valueOf(orgLatitude), String.valueOf(orgLongitude));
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Helper.removeFocus hides the keyboard and clears focus, so the map stays
                // visible.
                Helper.removeFocus(DeliveryAddressActivity.this);
                autocompleteView.dismissDropDown();
                String locationName = (String) adapterView.getItemAtPosition(position);
                // The place id is the tag of the row's first child, as in CabBookingActivity.
                String placeId = ((LinearLayout) view).getChildAt(0).getTag().toString();
                // Until coordinates come back through fetchedCoordinates, confirming reports an
                // invalid location.
                mapFragment.searchDestination(locationName, placeId);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocompleteView.setError(null);
                houseView.setError(null);
                // Each failed check marks one field and stops, so the guest sees only the first
                // problem.
                if (address == null || address.isEmpty()) {
                    autocompleteView.setError(getString(R.string.please_select_the_location));
                    return;
                }
                if (latitude == null || longitude == null) {
                    autocompleteView.setError(getString(R.string.not_a_valid_location));
                    return;
                }
                String house = houseView.getText().toString().trim();
                if (house.isEmpty()) {
                    houseView.setError(getString(R.string.please_enter_house_number));
                    return;
                }
                float[] distance = new float[1];
                // distanceBetween writes metres into distance[0], and maxDistance is in km. For
                // example, a maxDistance of 5 allows 5000 m, so a place 6200 m away is refused.
                android.location.Location.distanceBetween(orgLatitude, orgLongitude, latitude, longitude, distance);
                if (maxDistance > 0 && distance[0] > maxDistance * 1000) {
                    TastyToast.makeText(DeliveryAddressActivity.this,
                            getString(R.string.address_out_of_delivery_range, maxDistance),
                            TastyToast.LENGTH_LONG, TastyToast.WARNING);
                    return;
                }
                Location deliveryLocation = new Location(latitude, longitude);
                deliveryLocation.setAddress(address);
                deliveryLocation.setHouseNum(house);
                Intent data = new Intent();
                data.putExtra(GlobalVar.VAR_LOCATION, deliveryLocation);
                // The caller receives RESULT_OK together with the Location under
                // GlobalVar.VAR_LOCATION.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home arrow included, acts as back. Leaving this way sets no result,
        // so the caller gets RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    /**
     * Fetches and parses place suggestions near the hotel off the main thread.
     */
    private class PlacesTask extends AsyncTask<String, Void, List<HashMap<String, String>>> {

        @Override
        protected List<HashMap<String, String>> doInBackground(String... place) {
            try {
                // The query is URL-encoded as UTF-8 before it goes into the URL; the two
                // coordinates are passed as they are.
                String url = UrlBuilder.getPlacesAPIUrl(URLEncoder.encode(place[0], "utf-8"), place[1], place[2]);
                return PlaceJSONParser.parse(new JSONObject(HttpClient.downloadJsonFromUrl(url)), 1);
            } catch (Exception e) {
                Logger.logErrorException("DeliveryAddress", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // A failed lookup keeps the previous suggestions.
            if (result == null) return;
            List<String> placeNames = new ArrayList<>();
            List<String> placeIds = new ArrayList<>();
            for (HashMap<String, String> map : result) {
                // Rows without a description are skipped, and names and ids are added together so
                // that both lists keep the same index for each place.
                if (map.get(GlobalVar.STR_DESCRIPTION) != null) {
                    placeNames.add(map.get(GlobalVar.STR_DESCRIPTION));
                    placeIds.add(map.get(GlobalVar.PLACE_ID));
                }
            }
            // Each result builds a fresh adapter that replaces the earlier suggestions.
            autocompleteView.setAdapter(new PlacesAutoCompleteAdapter(getBaseContext(),
                    android.R.layout.simple_list_item_1, placeNames, placeIds));
        }
    }
}
