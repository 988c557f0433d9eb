/*
 * Shows a splash with the last stored logo and name, then fetches the organisation details with
 * Volley. On a good reply it writes them to files and shared preferences, then routes the guest
 * on. A reply that fails to parse or has no token is handled like a network error: the progress
 * view gives way to an error panel, and its retry button calls loadOrganisation again.
 * saveOrganisation must finish before openNextScreen, because the next screen reads what was
 * stored; both run in the same try block, in that order.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Organisation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher. Loads the organisation, stores what the other screens read (the ORG_* preferences
 * and the organizationJson and loyaltyTiersJson files), then opens the dashboard for a guest who
 * signed in or skipped, and the sign-up screen otherwise.
 */
public class SplashScreenActivity extends AppCompatActivity {

    /**
     * The spinner and the error panel; loadOrganisation and showError swap them so only one is
     * visible at a time.
     */
    private View loadingView;
    private View errorContainer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its custom fonts to the views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        loadingView = findViewById(R.id.progress_bar);
        errorContainer = findViewById(R.id.error_container);

        // The last stored logo, or else the hotel's name, shows while the organisation loads.
        SharedPreferences preferences = ConciergeMobile.getInstance().getSharedPreference();
        Bitmap logo = Helper.loadImageFromStorage(preferences.getString(GlobalVar.ORG_LOGO, ""));
        // When the helper gives no bitmap, the image view keeps the image set in the layout.
        if (logo != null) {
            ((ImageView) findViewById(R.id.hotel_logo)).setImageBitmap(logo);
        }
        ((TextView) findViewById(R.id.hotel_name)).setText(preferences.getString(GlobalVar.ORG_NAME, getString(R.string.app_name)));

        // Retrying reruns the whole fetch, including the swap back from the error panel to the
        // spinner.
        findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrganisation();
            }
        });
        loadOrganisation();
    }

    /**
     * Resets the views to loading first, so a retry from the error panel shows progress again.
     */
    private void loadOrganisation() {
        errorContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlBuilder.getOrganizationDetailUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so saving and starting the
                        // next activity both happen there.
                        Logger.logDebugInfo("RequestResponse", response);
                        try {
                            saveOrganisation(response);
                            openNextScreen();
                        } catch (Exception e) {
                            // Any exception from Gson, the file writes or the JSONObject parse
                            // lands here, so a malformed reply shows the same retry panel as a
                            // lost connection.
                            Logger.logErrorException("Organisation", e.toString());
                            showError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                showError();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Sent with the request: the secret and the organisation token. Before any token
                // is stored, the token falls back to the default_token string resource.
                Map<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.STR_SECRET, GlobalVar.SECRET_KEY);
                headers.put(GlobalVar.ORGANIZATION_TOKEN, ConciergeMobile.getInstance().getSharedPreference()
                        .getString(GlobalVar.ORGANIZATION_TOKEN, getString(R.string.default_token)));
                return headers;
            }
        };
        // A zero initial timeout and a negative retry count mean Volley makes no retry, so a
        // failed attempt goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide request queue under the ORGANIZATION tag.
        ConciergeMobile.getInstance().addToRequestQueue(stringRequest, GlobalVar.ORGANIZATION);
    }

    /**
     * Throws when the reply is not an organisation with a token, so the caller shows the error.
     */
    private void saveOrganisation(String response) throws Exception {
        // Gson returns null for an empty reply, and the check below turns that into the error
        // path.
        Organisation organisation = new Gson().fromJson(response, Organisation.class);
        if (organisation == null || organisation.getToken() == null) {
            throw new IllegalStateException("No organisation in the reply");
        }
        // The raw reply is saved whole only after the token check, so a rejected reply never
        // overwrites the stored organisation file.
        Helper.writeJsonToFile(GlobalVar.ORGANIZATION_JSON, response);
        JSONObject organisationObject = new JSONObject(response);
        // Tiers are written only when the reply has a "tiers" array; otherwise the file from an
        // earlier launch stays as it was.
        if (organisationObject.optJSONArray("tiers") != null) {
            Helper.writeJsonToFile(GlobalVar.LOYALTY_TIERS_JSON, organisationObject.getJSONArray("tiers").toString());
        }

        SharedPreferences.Editor editor = ConciergeMobile.getInstance().getSharedPreference().edit();
        editor.putString(GlobalVar.ORG_TOKEN, organisation.getToken());
        editor.putInt(GlobalVar.ORG_ID, organisation.getId());
        editor.putString(GlobalVar.ORG_NAME, organisation.getName());
        editor.putString(GlobalVar.ORG_ADDRESS, organisation.getAddress());
        editor.putFloat(GlobalVar.ORG_LATITUDE, organisation.getLatitude());
        editor.putFloat(GlobalVar.ORG_LONGITUDE, organisation.getLongitude());
        // Skipping a null colour keeps any colour stored before, so the theme keeps its colour
        // when a reply has none.
        if (organisation.getColor() != null) {
            editor.putString(GlobalVar.ORG_COLOR, organisation.getColor());
        }
        editor.putString(GlobalVar.ORG_SHORT_CODE, organisation.getShortCode());
        editor.putBoolean(GlobalVar.ORG_IS_LOYALTY_ENABLED, organisation.isLoyaltyEnabled());
        editor.putBoolean(GlobalVar.ORG_IS_MEMBERSHIP_ENABLED, organisation.isMembershipEnabled());
        // Loyalty name and points are stored only when the reply has a loyalty block; otherwise
        // earlier values stay.
        if (organisation.getLoyalty() != null) {
            editor.putString(GlobalVar.ORG_LOYALTY_NAME, organisation.getLoyalty().getName());
            editor.putLong(GlobalVar.ORG_LOYALTY_REFERRAL_POINTS, organisation.getLoyalty().getReferralPoints());
            editor.putLong(GlobalVar.ORG_LOYALTY_SIGN_UP_POINTS, organisation.getLoyalty().getSignUpPoints());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next screen already reads the new values.
        editor.apply();

        ConciergeMobile.getInstance().setOrganizationName(organisation.getName());
        // The dashboard offers the loyalty introduction once a launch, to a guest without a
        // referral code.
        ConciergeMobile.getInstance().setShowLoyaltyDialog(organisation.isLoyaltyEnabled());
    }

    /**
     * A guest who logged in or chose to skip goes to the dashboard. Anyone else goes to login,
     * with the SOURCE extra saying the splash opened it.
     */
    private void openNextScreen() {
        Intent intent;
        if (Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN)
                || Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_SKIPPED_LOGIN)) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra(GlobalVar.SOURCE, SplashScreenActivity.class.getSimpleName());
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Hides the spinner and shows the connection message together with the retry button.
     */
    private void showError() {
        loadingView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.error_message)).setText(getString(R.string.check_connection));
    }
}
