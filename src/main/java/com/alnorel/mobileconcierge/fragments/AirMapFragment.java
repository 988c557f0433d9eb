/*
 * Shows a map centred on coordinates from the fragment arguments and lets the host move a single
 * destination marker through the searchDestination overloads. newInstance stores latitude,
 * longitude, label and an optional hide-marker flag. onCreateView starts the map, and the library
 * then calls onMapInitialized, which reads those arguments, draws the first marker and centres the
 * view. searchDestination(String, String) tries the platform Geocoder first and otherwise falls
 * back to an HTTP lookup whose JSON lat/lng answer goes to searchDestination(double, double,
 * String). The destinationMarker field is shared by all searches so each new result replaces the
 * last, and the activity field is used for dialogs, toasts and host callbacks.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.android.airmapview.AirMapMarker;
import com.airbnb.android.airmapview.AirMapView;
import com.airbnb.android.airmapview.MapType;
import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.CabBookingActivity;
import com.alnorel.mobileconcierge.activities.DeliveryAddressActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Destination;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AirMapFragment extends Fragment implements OnMapInitializedListener {

    /**
     * Argument keys written by newInstance and read back in onMapInitialized and
     * searchDestination.
     */
    private static final String ARG_LAT = "arg_latitude";
    private static final String ARG_LNG = "arg_longitude";
    private static final String ARG_LOC_NAME = "arg_location_name";
    /**
     * The three-argument newInstance never writes this key, so getBoolean reads false and the
     * marker is shown.
     */
    private static final String ARG_REMOVE_MARKER = "arg_remove_marker";
    /**
     * Set in onAttach and used as the dialog and toast context and as the host that receives
     * fetchedCoordinates callbacks.
     */
    Activity activity;
    /**
     * Every centring call in this class uses this zoom level.
     */
    private static final int ZOOM_LEVEL = 17;
    public AirMapView airMapView;
    /**
     * Holds the marker from the latest search so the next search can remove it; the initial marker
     * from onMapInitialized is not stored here, though both use id 1.
     */
    AirMapMarker destinationMarker;

    /**
     * Adds the marker without keeping a reference to it, so destinationMarker cannot later remove
     * it.
     */
    private void addMarker(String markerText, LatLng latLng, int markerId) {

        airMapView.addMarker(new AirMapMarker.Builder<>()
                .id(markerId)
                .position(latLng)
                .title(markerText)
                .visible(true)
                .build());
    }

    public AirMapFragment() {
        // Required empty public constructor
    }

    /**
     * Asks the server for a place's coordinates while a modal progress dialog is showing;
     * destination becomes the marker title and placeId is sent as a header.
     */
    private void fetchCoordinatesOfLocation(String url, final String destination, final String placeId) {

        final SimpleArcDialog arcDialog = new SimpleArcDialog(activity);
        ArcConfiguration arcConfiguration = new ArcConfiguration(activity);
        arcConfiguration.setColors(new int[]{ContextCompat.getColor(activity, R.color.list_selector_blue)});
        arcConfiguration.setText(activity.getString(R.string.fetching_info));
        arcDialog.setConfiguration(arcConfiguration);
        arcDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user, so it stays up until the success or error
        // listener dismisses it.
        arcDialog.setCancelable(false);
        arcDialog.show();

        StringRequest destinationRequest = new StringRequest(com.android.volley.Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("RequestResponse", response);
                if (response != null) {
                    try {
                        // The reply must be a JSON object with numeric top-level "lat" and "lng";
                        // if either is missing, a JSONException shows the connection toast instead
                        // of a marker.
                        JSONObject resultObject = new JSONObject(response);
                        searchDestination(resultObject.getDouble("lat"), resultObject.getDouble("lng"), destination);
                    } catch (JSONException e) {
                        TastyToast.makeText(activity, activity.getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                        e.printStackTrace();
                    }
                } else {
                    TastyToast.makeText(activity, activity.getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
                }
                // This runs after both the success and failure branches, so the dialog closes
                // whichever one ran.
                arcDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("ERROR", "error => " + error.toString());
                arcDialog.dismiss();
                TastyToast.makeText(activity, activity.getString(R.string.check_connection), TastyToast.LENGTH_LONG, TastyToast.ERROR);
            }
        }) {
            // Headers are built when the request is sent, so the organisation token is read from
            // shared preferences at that point, falling back to the default_token string.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("secret", "YOUR_API_SECRET");
                SharedPreferences activityPreference = ConciergeMobile.getInstance().getSharedPreference();
                params.put(GlobalVar.ORGANIZATION_TOKEN, activityPreference.getString(GlobalVar.ORGANIZATION_TOKEN, getString(R.string.default_token)));
                params.put("location", placeId);
                return params;
            }
        };
        destinationRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both listeners on the main thread, which is why they can update the map
        // and dialog directly.
        ConciergeMobile.getInstance().getRequestQueue().add(destinationRequest);
    }

    public static AirMapFragment newInstance(double lat, double lng, String location_name) {
        Bundle args = new Bundle();
        args.putDouble(ARG_LAT, lat);
        args.putDouble(ARG_LNG, lng);
        args.putString(ARG_LOC_NAME, location_name);
        AirMapFragment airMapFragment = new AirMapFragment();
        airMapFragment.setArguments(args);
        return airMapFragment;
    }

    /**
     * With removeMarker true, both the initial marker and the marker from a geocoder hit in
     * searchDestination(String, String) are left off the map, while the view is still centred
     * there.
     */
    public static AirMapFragment newInstance(double lat, double lng, String location_name, boolean removeMarker) {
        Bundle args = new Bundle();
        args.putDouble(ARG_LAT, lat);
        args.putDouble(ARG_LNG, lng);
        args.putString(ARG_LOC_NAME, location_name);
        args.putBoolean(ARG_REMOVE_MARKER, removeMarker);
        AirMapFragment airMapFragment = new AirMapFragment();
        airMapFragment.setArguments(args);
        return airMapFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.airmap_view_fragment, container, false);
        airMapView = ((AirMapView) v.findViewById(R.id.map_view));
        // The listener is registered before initialize so that onMapInitialized has a target; the
        // map lives in this fragment's child fragment manager.
        airMapView.setOnMapInitializedListener(AirMapFragment.this);
        airMapView.initialize(getChildFragmentManager());
        return v;
    }

    @Override
    public void onMapInitialized() {
        // The arguments must exist, so the fragment has to be built through newInstance; the empty
        // constructor leaves getArguments null and this line would throw.
        final double lat = getArguments().getDouble(ARG_LAT);
        final double lng = getArguments().getDouble(ARG_LNG);
        final String location_name = getArguments().getString(ARG_LOC_NAME);
        boolean removeMarker = getArguments().getBoolean(ARG_REMOVE_MARKER);
        airMapView.post(new Runnable() {
            @Override
            public void run() {
                airMapView.setMapType(MapType.MAP_TYPE_TERRAIN);
            }
        });
        LatLng latLng = new LatLng(lat, lng);
        if (!removeMarker) {
            addMarker(location_name, latLng, 1);
        }
        airMapView.animateCenterZoom(latLng, ZOOM_LEVEL);
        airMapView.setMyLocationEnabled(true);
        // Only a CabBookingActivity host hears about the initial coordinates; a
        // DeliveryAddressActivity host is told only after a search.
        if (activity instanceof CabBookingActivity) {
            ((CabBookingActivity) activity).fetchedCoordinates(lat, lng, location_name);
        }
    }

    /**
     * Swaps the destination marker for one at the given point, ignoring the hide-marker flag, then
     * centres the map and reports the point to either supported host type.
     */
    public void searchDestination(double lat, double lng, String location_name) {

        LatLng latLng = new LatLng(lat, lng);
        if (destinationMarker != null) {
            airMapView.removeMarker(destinationMarker);
        }
        destinationMarker = new AirMapMarker.Builder<>()
                .id(1)
                .position(latLng)
                .title(location_name)
                .visible(true)
                .build();
        airMapView.addMarker(destinationMarker);
        airMapView.animateCenterZoom(latLng, AirMapFragment.ZOOM_LEVEL);
        if (activity instanceof CabBookingActivity) {
            ((CabBookingActivity) activity).fetchedCoordinates(lat, lng, location_name);
        } else if (activity instanceof DeliveryAddressActivity) {
            ((DeliveryAddressActivity) activity).fetchedCoordinates(lat, lng, location_name);
        }
    }

    /**
     * The old marker is removed even when destination is null, which leaves the map with no
     * destination marker; a non-null destination must have geometry and location.
     */
    public void searchDestination(Destination destination) {

        if (destinationMarker != null) {
            airMapView.removeMarker(destinationMarker);
        }

        if (destination != null) {
            searchDestination(destination.getGeometry().getLocation().getLat(), destination.getGeometry().getLocation().getLng(),
                    destination.getName());
        }
    }

    /**
     * With null or empty text, the method only removes the old marker.
     * Geocoder.getFromLocationName blocks the calling thread.
     */
    public void searchDestination(String location, String placeId) {
        if (destinationMarker != null) {
            airMapView.removeMarker(destinationMarker);
        }
        if (location != null && !location.isEmpty()) {
            Geocoder geocoder = new Geocoder(ConciergeMobile.getInstance());
            List<Address> locations = null;
            try {
                locations = geocoder.getFromLocationName(location, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException or an empty result both lead to the server lookup below; for example,
            // a name the geocoder cannot match is sent on with its placeId.
            if (locations != null && locations.size() > 0) {
                Address address = locations.get(0);
                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                destinationMarker = new AirMapMarker.Builder<>()
                        .id(1)
                        .position(latLng)
                        .title(location)
                        .visible(true)
                        .build();
                // The marker is still stored when the flag hides it, so the next search removes it
                // the same way.
                if (!getArguments().getBoolean(ARG_REMOVE_MARKER)) {
                    airMapView.addMarker(destinationMarker);
                }
                airMapView.animateCenterZoom(latLng, ZOOM_LEVEL);
                if (activity instanceof CabBookingActivity) {
                    ((CabBookingActivity) activity).fetchedCoordinates(latLng.latitude, latLng.longitude, location);
                } else if (activity instanceof DeliveryAddressActivity) {
                    ((DeliveryAddressActivity) activity).fetchedCoordinates(latLng.latitude, latLng.longitude, location);
                }
            } else {
                // The location text becomes the marker title, while placeId is sent as the
                // "location" header.
                fetchCoordinatesOfLocation(UrlBuilder.getCoordinateLocUrl(activity), location, placeId);
            }
        }
    }
}
