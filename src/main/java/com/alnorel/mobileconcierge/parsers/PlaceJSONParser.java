package com.alnorel.mobileconcierge.parsers;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.model.Destination;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads Google Places replies: autocomplete predictions and nearby search results.
 */
public class PlaceJSONParser {

    /**
     * Type 1 is an autocomplete reply; each prediction becomes a map holding "description" and
     * "place_id". Other types give an empty list.
     */
    // JSON: {"status","predictions":[{"description","place_id"}]}
    public static List<HashMap<String, String>> parse(JSONObject jsonObject, int type) throws JSONException {
        List<HashMap<String, String>> places = new ArrayList<>();
        if (type != 1) {
            return places;
        }
        JSONArray predictions = jsonObject.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            HashMap<String, String> place = new HashMap<>();
            place.put(GlobalVar.STR_DESCRIPTION, prediction.optString(GlobalVar.STR_DESCRIPTION, null));
            place.put(GlobalVar.PLACE_ID, prediction.optString(GlobalVar.PLACE_ID, null));
            places.add(place);
        }
        return places;
    }

    // JSON: {"status","next_page_token"?,"results":[{"name","vicinity","icon","rating","opening_hours":{"open_now"},"photos":[{"photo_reference","width","height"}],"geometry":{"location":{"lat","lng"}},"place_id","types":[...]}]}
    public static List<Destination> parseDestinationList(JSONObject jsonObject) throws JSONException {
        // Destination's photo list starts empty, so a result without photos keeps an empty list.
        return new Gson().fromJson(jsonObject.getJSONArray("results").toString(),
                new TypeToken<List<Destination>>() {}.getType());
    }
}
