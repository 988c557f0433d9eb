/*
 * Presents two room-service choices, housekeeping and amenities, and fetches the JSON for the
 * chosen one before opening its screen. A tap goes through onClick, which picks a request type and
 * URL. getRoomServicesJson then shows a blocking progress dialog and queues a Volley GET carrying
 * ORG_TOKEN and USER_TOKEN headers. On success the raw response body is handed, unparsed, to
 * sendIntent, which starts RequestAmenitiesActivity or HouseKeepingActivity with it under
 * MODULE_JSON_KEY. On failure the dialog closes and an error toast is shown.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RoomServicesActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Any type other than "AMENITIES" opens the housekeeping screen; onClick only passes
     * "HOUSEKEEPING" or "AMENITIES", so the fallback branch serves housekeeping.
     */
    private void sendIntent(String requestType, String jsonString){
        Intent intent;
        if(requestType.equals("AMENITIES")) {
            intent = new Intent(this, RequestAmenitiesActivity.class);
        } else {
            intent = new Intent(this, HouseKeepingActivity.class);
        }
            // The response text travels as a string extra, so the target screen does its own
            // parsing.
            intent.putExtra(GlobalVar.MODULE_JSON_KEY, jsonString);
            startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * requestType is captured by the success listener and only decides which screen opens; url is
     * requested exactly as given.
     */
    public void getRoomServicesJson(final String requestType, String url) {
        final SimpleArcDialog dialog = new SimpleArcDialog(this);
        ArcConfiguration arcConfiguration = new ArcConfiguration(this);
        int[] colors = new int[1];
        // Uses the stored organisation colour string, e.g. "#1A2B3C", for the spinner arc, falling
        // back to black when none is stored.
        colors[0] = Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"));
        arcConfiguration.setColors(colors);
        arcConfiguration.setText(getString(R.string.please_wait));
        dialog.setConfiguration(arcConfiguration);
        // The user cannot dismiss the dialog; the two listeners below hold the only dismiss calls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                // Volley delivers this callback on the main thread, so the dialog
                                // can be closed and an activity started directly from here.
                                Logger.logDebugInfo("RequestResponse", response);
                                dialog.dismiss();
                                sendIntent(requestType,response);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        dialog.dismiss();
                        String data = null;
                        // When the server sent a JSON body, its "message" is shown instead of the
                        // generic toast. If the JSON has no message, nothing is shown, because of
                        // the early return.
                        if (error.networkResponse != null) {
                            try {
                                // Decodes the raw error body bytes as UTF-8 text; if the catch
                                // runs, data stays null and the code falls through to the generic
                                // toast.
                                data = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (data != null) {
                                try {
                                    RequestResponse requestResponse = new Gson().fromJson(data, RequestResponse.class);
                                    if (requestResponse != null && requestResponse.getMessage() != null) {
                                        TastyToast.makeText(RoomServicesActivity.this, requestResponse.getMessage(), Toast.LENGTH_SHORT, TastyToast.ERROR);
                                    }
                                    return;
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // No network response at all, for example when there is no connection, or
                        // a body that is not JSON, such as a gateway's error page, falls through to
                        // the generic connection message.
                        TastyToast.makeText(RoomServicesActivity.this, getString(R.string.check_connection), Toast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls this when it sends the request, so the tokens are read at that
                // moment rather than when the request is built. A USER_TOKEN missing from the
                // check-in preferences is sent as an empty string.
                Map<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                SharedPreferences sharedPref = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
                headers.put(GlobalVar.USER_TOKEN, sharedPref.getString(GlobalVar.USER_TOKEN, ""));
                return headers;
            }
        };
        // Volley's default timeout and no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Goes onto the app-wide request queue; the method returns at once and the result arrives
        // through the listeners above.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }


    @Override
    public void onClick(View v) {
        String requestType = null;
        String url = null;
        // Only the two containers wired in onCreate reach the cases; any other view returns before
        // a request is made.
        switch (v.getId()){
            case R.id.housekeeping_container:
                requestType = "HOUSEKEEPING";
                url = UrlBuilder.getHousekeepingUrl(this);
                break;
            case R.id.amenities_container:
                requestType = "AMENITIES";
                url = UrlBuilder.getAmenitiesUrl(this);
                break;
            default:
                return;
        }
        getRoomServicesJson(requestType, url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            if(getIntent().getStringExtra("module_title") != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(2);
                // Unlike the rooms screen, the title keeps the case it was sent with.
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")));
            }
        }
        setContentView(R.layout.activity_room_service);
        LinearLayout amenitiesContainer = findViewById(R.id.amenities_container);
        LinearLayout houseKeeping = findViewById(R.id.housekeeping_container);
        // Both containers share this activity as their listener; onClick tells them apart by view
        // id.
        amenitiesContainer.setOnClickListener(this);
        houseKeeping.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, acts as Back and is consumed.
        onBackPressed();
        return true;
    }
}
