/*
 * Sends a module's JSON request with a Volley POST and turns the reply into a toast and, on
 * success, navigation. postJson first shows a wait dialog that the guest cannot dismiss, then
 * builds a StringRequest whose overrides supply the UTF-8 body, the JSON content type and the org,
 * user and guest token headers, and hands it to the app's request queue. Both listeners dismiss
 * the dialog before anything else and read the reply through parse into a RequestResponse. Both
 * failure paths end in showError.
 */
package com.alnorel.mobileconcierge.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.DashboardActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a module's request (order, table, spa, cab, meeting room, convention, room service,
 * offer form) as JSON with the guest's headers, behind a wait dialog.
 */
public class PostData {
    private static final String TAG = PostData.class.getSimpleName();

    /**
     * On success the server's message is shown and the guest is taken back to the dashboard,
     * closing the screens of the request. On failure the screen stays, with the server's message
     * or a connection message. moduleKey tags the request in the queue and the log.
     */
    public static void postJson(final Context context, String url, final String requestBody, final String moduleKey) {
        // The dialog cannot be cancelled by back or by an outside touch, so only the listeners
        // below close it; a request that never answers keeps it on screen.
        final SimpleArcDialog progressDialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
        // would stop postJson before any request is made.
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(context.getString(R.string.please_wait));
        progressDialog.setConfiguration(configuration);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Logger.logDebugInfo(TAG, moduleKey + " => " + response);
                // A 2xx reply counts as success only when it parses and its status equals
                // GlobalVar.SUCCESS; unreadable JSON or any other status goes to showError, which
                // shows the server's message if one came back.
                RequestResponse requestResponse = parse(response);
                if (requestResponse != null && GlobalVar.SUCCESS.equals(requestResponse.getStatus())) {
                    if (requestResponse.getMessage() != null) {
                        TastyToast.makeText(context, requestResponse.getMessage(), TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
                    }
                    Intent intent = new Intent(context, DashboardActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing DashboardActivity in the task is
                    // brought forward and the screens above it are finished, instead of a second
                    // dashboard being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                } else {
                    showError(context, requestResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.logErrorException(TAG, moduleKey + " error => " + error.toString());
                RequestResponse requestResponse = null;
                // networkResponse is null for timeouts and connection failures, so those show the
                // connection message; for an HTTP error status the body is read in case the server
                // put a message in it.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        requestResponse = parse(new String(error.networkResponse.data, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                showError(context, requestResponse);
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null requestBody sends the POST with no body content.
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The org token and user token are read from the stored user info on every send,
                // so a change made after postJson was called still goes out.
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                // The guest token goes along while the guest is checked in.
                if (Helper.isGuestCheckedIn()) {
                    SharedPreferences guestPref = context.getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
                    // An empty string is sent when the check-in preferences hold no guest token.
                    headers.put(GlobalVar.USER_TOKEN, guestPref.getString(GlobalVar.USER_TOKEN, ""));
                }
                return headers;
            }
        };
        // Sent once: a request is never repeated after a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().addToRequestQueue(stringRequest, moduleKey);
    }

    /**
     * A new Gson is built per call with the date format that RequestResponse's date fields need.
     * Malformed JSON or a type mismatch is logged and gives null, and an empty body also gives
     * null from Gson, so callers treat all of these as a failed request.
     */
    private static RequestResponse parse(String json) {
        try {
            return new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create().fromJson(json, RequestResponse.class);
        } catch (Exception e) {
            Logger.logErrorException(TAG, e.toString());
            return null;
        }
    }

    private static void showError(Context context, RequestResponse requestResponse) {
        // The server's message wins whenever the reply parsed and carried one; otherwise the
        // generic connection string is shown, even for an HTTP error whose body had no message.
        String message = requestResponse != null && requestResponse.getMessage() != null
                ? requestResponse.getMessage() : context.getString(R.string.check_connection);
        TastyToast.makeText(context, message, TastyToast.LENGTH_SHORT, TastyToast.ERROR);
    }
}
