/*
 * Shows the guest's loyalty profile from shared preferences, refreshes it from the server and
 * lists the points history. onCreate loads the tier table from a stored JSON file, wires the three
 * verify rows and starts fetchProfile. Its response is saved into preferences, redrawn through
 * showProfile, and only then is the history requested, so the two requests run one after the
 * other. showProfile reads only preferences, so onStart can show cached values before any answer
 * arrives. Both requests go through getFromServer, which adds the token headers and reports
 * failures in the shared error view.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.PointsHistoryRecyclerAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.History;
import com.alnorel.mobileconcierge.model.PointsHistory;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.model.User;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The guest's loyalty profile: tier, points, referral code, the phone, email and photo ID
 * verification states (each opening its verify screen) and the points history.
 */
public class LoyaltyProfileActivity extends AppCompatActivity {

    /**
     * Server dates are parsed with the app's date-time pattern. One instance serves both the
     * profile and the history responses.
     */
    private Gson gson = new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create();
    /**
     * Starts empty so showProfile and the history adapter still work without a tiers file; then no
     * tier is ever matched.
     */
    private List<Tier> tiers = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this,
                    ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_LOYALTY_NAME, getString(R.string.rewards))));
        }
        // A null file read, or a null parse result, leaves tiers as the empty list.
        String tiersJson = Helper.readJsonFromFile(GlobalVar.LOYALTY_TIERS_JSON);
        List<Tier> storedTiers = tiersJson != null ? JsonParser.parseTiersJson(tiersJson) : null;
        if (storedTiers != null) {
            tiers = storedTiers;
        }
        RecyclerView historyList = findViewById(R.id.recycler_view_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the list does not run its own scroll inside the page.
        historyList.setNestedScrollingEnabled(false);

        openOnClick(R.id.profile_phone, VerifyPhoneActivity.class);
        openOnClick(R.id.profile_email, VerifyEmailActivity.class);
        openOnClick(R.id.profile_photo_id, VerifyPhotoIdActivity.class);
        // Runs on each create. Meanwhile onStart fills the views from cached preferences, and the
        // response redraws them.
        fetchProfile();
    }

    /**
     * VerifyPhoneFragment2 brings this screen back to the front after the guest joins; the profile
     * is then fetched again for the new points and tier.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that first
        // created the activity.
        setIntent(intent);
        fetchProfile();
    }

    /**
     * The verify screens change the stored states, so they are shown again on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    private void openOnClick(int viewId, final Class<?> activityClass) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new instance of the given screen. The states it changes are
                // redrawn by onStart when this screen returns.
                startActivity(new Intent(LoyaltyProfileActivity.this, activityClass));
            }
        });
    }

    private void showProfile() {
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        ((TextView) findViewById(R.id.guest_name)).setText(prefs.getString(GlobalVar.USER_NAME, ""));
        // Points are stored as a long but the plural lookup takes an int, so the cast keeps only
        // the low 32 bits. For example, 1 picks the singular form ("1 point") and 250 the plural
        // ("250 points").
        long points = prefs.getLong(GlobalVar.USER_LOYALTY_POINTS, 0);
        ((TextView) findViewById(R.id.profile_points)).setText(points + " "
                + getResources().getQuantityString(R.plurals.point_plural, (int) points));
        ((TextView) findViewById(R.id.referral_code)).setText(getString(R.string.referral_code) + ": "
                + prefs.getString(GlobalVar.USER_REFERRAL_CODE, ""));

        TextView tierName = findViewById(R.id.tier_name);
        TextView tierExpiry = findViewById(R.id.profile_tier_expiry);
        // A Tier built from the stored id is looked up with indexOf, so matching follows Tier's
        // equals. Id 0 is the default when none is stored.
        int tierIndex = tiers.indexOf(new Tier(prefs.getInt(GlobalVar.USER_TIER_ID, 0)));
        // With no match (-1), the tier container and text keep their layout styling and name.
        if (tierIndex >= 0) {
            Tier tier = tiers.get(tierIndex);
            int textColor = Color.parseColor(tier.getTierTextColor());
            // The gradient runs from the dark color at the top-left to the light color at the
            // bottom-right, with corners rounded by dimen5.
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{Color.parseColor(tier.getTierDarkColor()), Color.parseColor(tier.getTierLightColor())});
            background.setCornerRadius(getResources().getDimension(R.dimen.dimen5));
            findViewById(R.id.profile_tier_container).setBackground(background);
            tierName.setText(tier.getTier());
            tierName.setTextColor(textColor);
            tierExpiry.setTextColor(textColor);
        }
        String expiry = prefs.getString(GlobalVar.USER_TIER_EXPIRY, "");
        // An empty expiry clears the text instead of showing a bare "valid till:" label.
        tierExpiry.setText(expiry.isEmpty() ? "" : getString(R.string.valid_till) + ": " + expiry);

        // Phone and email store only a flag, so it is mapped to ID_VERIFIED or null and shows
        // either verified or the verify prompt. The photo ID passes its stored status, which can
        // also be pending or rejected.
        showState(R.id.profile_phone, getString(R.string.profile_phone), prefs.getString(GlobalVar.USER_PHONE, ""),
                prefs.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false) ? GlobalVar.ID_VERIFIED : null);
        showState(R.id.profile_email, getString(R.string.profile_email), prefs.getString(GlobalVar.USER_EMAIL, ""),
                prefs.getBoolean(GlobalVar.USER_EMAIL_VERIFIED, false) ? GlobalVar.ID_VERIFIED : null);
        showState(R.id.profile_photo_id, getString(R.string.profile_photo_id), prefs.getString(GlobalVar.USER_PHOTO_ID_TYPE, ""),
                prefs.getString(GlobalVar.USER_PHOTO_ID_STATUS, null));
    }

    /**
     * Shows "label: value (state)"; a missing state asks the guest to verify.
     */
    private void showState(int viewId, String label, String value, String status) {
        String state;
        // The constant comes first in each equals call, so a null status falls through to the
        // verify prompt without a NullPointerException.
        if (GlobalVar.ID_VERIFIED.equals(status)) {
            state = getString(R.string.status_verified);
        } else if (GlobalVar.ID_PENDING.equals(status)) {
            state = getString(R.string.status_pending);
        } else if (GlobalVar.ID_REJECTED.equals(status)) {
            state = getString(R.string.status_rejected);
        } else {
            state = getString(R.string.verify);
        }
        ((TextView) findViewById(viewId)).setText(label + ": " + (value == null ? "" : value) + " (" + state + ")");
    }

    private void fetchProfile() {
        getFromServer(UrlBuilder.getProfileUpdateUrl(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A parse or save failure is only logged. The code still falls through to
                    // showProfile and the history, so cached values stay on screen.
                    saveProfile(gson.fromJson(response, User.class));
                } catch (Exception e) {
                    Logger.logErrorException("Profile", e.toString());
                }
                // showProfile sees the new values at once because apply() updates the in-memory
                // preferences before its write to disk finishes.
                showProfile();
                // The history is requested only after the profile answers. If the profile request
                // fails, the error listener ends the chain and no history is asked for.
                fetchPointsHistory();
            }
        });
    }

    private void saveProfile(User user) {
        SharedPreferences.Editor editor = ConciergeMobile.getInstance().getSharedPreference().edit();
        editor.putString(GlobalVar.USER_NAME, user.getName());
        editor.putString(GlobalVar.USER_EMAIL, user.getEmail());
        editor.putString(GlobalVar.USER_PHONE, user.getPhone());
        editor.putInt(GlobalVar.USER_COUNTRY_CODE, user.getCountryCode());
        editor.putBoolean(GlobalVar.USER_EMAIL_VERIFIED, user.isEmailVerified());
        editor.putBoolean(GlobalVar.USER_PHONE_VERIFIED, user.isPhoneVerified());
        // Photo ID and loyalty keys are written only when present, so a response without them
        // keeps the previously stored values.
        if (user.getPhotoId() != null) {
            editor.putString(GlobalVar.USER_PHOTO_ID, user.getPhotoId().getUrl());
            editor.putString(GlobalVar.USER_PHOTO_ID_TYPE, user.getPhotoId().getType());
            editor.putString(GlobalVar.USER_PHOTO_ID_FORMAT, user.getPhotoId().getFormat());
            editor.putString(GlobalVar.USER_PHOTO_ID_STATUS, user.getPhotoId().getStatus());
        }
        if (user.getGuestLoyalty() != null) {
            editor.putLong(GlobalVar.USER_LOYALTY_POINTS, user.getGuestLoyalty().getPoints());
            editor.putString(GlobalVar.USER_REFERRAL_CODE, user.getGuestLoyalty().getReferralCode());
            editor.putInt(GlobalVar.USER_TIER_ID, user.getGuestLoyalty().getTierId());
            if (user.getGuestLoyalty().getTierExpiry() != null) {
                // The expiry is reformatted to the UI date. Without one, an earlier stored expiry
                // is kept, because the key is never removed.
                editor.putString(GlobalVar.USER_TIER_EXPIRY, Helper.getDateInDesiredFormat(
                        user.getGuestLoyalty().getTierExpiry(), GlobalVar.UI_DATE_FORMAT));
            }
        }
        editor.apply();
    }

    /**
     * Lists the entries under a date header each time the date changes; the server sends the
     * newest first.
     */
    private void fetchPointsHistory() {
        getFromServer(UrlBuilder.getPointsHistoryUrl(this), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                List<Object> rows = new ArrayList<>();
                try {
                    PointsHistory pointsHistory = gson.fromJson(response, PointsHistory.class);
                    // lastDate starts null, so the first entry always gets a header. For example,
                    // entries dated 5, 5, 4 give the rows "5", h1, h2, "4", h3: date strings and
                    // History items in one list.
                    String lastDate = null;
                    for (History history : pointsHistory.getHistory()) {
                        String date = Helper.getDateInDesiredFormat(history.getDecidingDate(), GlobalVar.UI_DATE_FORMAT);
                        if (!date.equals(lastDate)) {
                            rows.add(date);
                            lastDate = date;
                        }
                        rows.add(history);
                    }
                } catch (Exception e) {
                    Logger.logErrorException("PointsHistory", e.toString());
                }
                // Empty rows show the error view. Its text is not set here, so it shows whatever
                // it last held: the layout's text, or the connection message from an earlier
                // failure.
                findViewById(R.id.error_message).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                ((RecyclerView) findViewById(R.id.recycler_view_list)).setAdapter(
                        new PointsHistoryRecyclerAdapter(LoyaltyProfileActivity.this, rows, tiers));
            }
        });
    }

    /**
     * Shared by both requests: a GET whose error path logs, hides the progress bar and shows the
     * connection message. The success listener is the caller's.
     */
    private void getFromServer(String url, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                TextView errorMessage = findViewById(R.id.error_message);
                errorMessage.setText(getString(R.string.check_connection));
                errorMessage.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The headers are built each time the request is sent, so tokens are read fresh
                // from preferences.
                Map<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                // The user token comes from a separate check-in preference file and defaults to an
                // empty string.
                headers.put(GlobalVar.USER_TOKEN, getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE)
                        .getString(GlobalVar.USER_TOKEN, ""));
                return headers;
            }
        };
        // A 0 ms timeout reaches the URL connection, which treats 0 as no limit. -1 retries means
        // the first failure goes straight to the error listener, with no retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }
}
