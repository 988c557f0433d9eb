/*
 * Shows feedback questions parsed from a JSON intent extra as one tab per header, then posts the
 * answered entries to the server as a JSON array. onCreate parses the extra into
 * feedbackHeaderList, builds one FeedbackTabFragment per header through setupViewPager, and wires
 * the submit button to submitFeedback. The header objects handed to the fragments are the same
 * ones that getFeedbackFilled reads at submit time. submitFeedback hides the form behind the
 * loader and calls postJson, which sends a Volley POST with token headers. A parsed response
 * closes the activity; an error brings the form back and shows the server's message or a
 * connection warning.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.FeedbackTabFragment;
import com.alnorel.mobileconcierge.model.Feedback;
import com.alnorel.mobileconcierge.model.FeedbackHeader;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FeedbackTabActivity extends AppCompatActivity {

    /**
     * Stays null if the extra is missing or parsing returns null; then no tabs are built and
     * submitFeedback finds nothing to send.
     */
    private List<FeedbackHeader> feedbackHeaderList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that its font handling applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_tab);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2);
            // The title is the module_title extra, styled by Helper.getCustomSpannableString, or
            // the plain feedback string when the extra is absent.
            getSupportActionBar().setTitle(getIntent().getStringExtra("module_title") != null ? Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")) : getString(R.string.feedback));
        }

        Helper.removeFocus(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        final TextView submitTextView = findViewById(R.id.submit_feedback);
        final ProgressBar loader = findViewById(R.id.loader);
        final LinearLayout tabContainer = findViewById(R.id.tab_container);

        if(getIntent() != null) {
            if(getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY) != null) {
                feedbackHeaderList = JsonParser.parseFeedbackJson(getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY));

                if(feedbackHeaderList != null) {
                    // setupViewPager also rewrites each header's title in place, so
                    // feedbackHeaderList holds the camel-cased titles from here on.
                    setupViewPager(viewPager, feedbackHeaderList);
                }
            }
        }

        // Color.parseColor throws IllegalArgumentException if the theme color string cannot be
        // parsed.
        int tabActiveColor = Color.parseColor(Helper.getThemeColor());

        tabLayout.setSelectedTabIndicatorColor(tabActiveColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.dark_grey), tabActiveColor);
        // Tabs are built from the adapter's page titles; without an adapter (no JSON extra) the
        // tab row stays empty.
        tabLayout.setupWithViewPager(viewPager);
        loader.getIndeterminateDrawable().setColorFilter(tabActiveColor,  PorterDuff.Mode.MULTIPLY);

        submitTextView.setBackground(new ActionButtonDrawable(this));

        // The form shows at once; the loader returns only while a submit is in flight.
        loader.setVisibility(View.GONE);
        tabContainer.setVisibility(View.VISIBLE);
        submitTextView.setVisibility(View.VISIBLE);

        submitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback(tabContainer, submitTextView, loader);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, the Up arrow included, acts as back and is reported as handled.
        onBackPressed();
        return true;
    }

    // Collects feedback entries that have either text or a rating.
    private List<Feedback> getFeedbackFilled(List<FeedbackHeader> headerList) {
        // An empty list rather than null is returned, so submitFeedback can rely on isEmpty().
        List<Feedback> filledList = new ArrayList<>();
        if (headerList == null) {
            return filledList;
        }

        for (FeedbackHeader header: headerList) {
            for (Feedback feedback: header.getFeedbackList()) {
                // A rating of 0 counts as unrated and empty text as unanswered, so an entry with
                // neither is not sent, nor is a null entry. Each header's feedback list must be
                // non-null.
                if(feedback != null && ((feedback.getText() != null && !feedback.getText().isEmpty()) || feedback.getRating() != 0)) {
                    filledList.add(feedback);
                }
            }
        }

        return filledList;
    }

    /**
     * Posts requestBody as UTF-8 JSON to url on the app-wide Volley queue; the three views are
     * passed in so the error path can restore the form that submitFeedback hid.
     */
    public void postJson(final Context context, String url, final String requestBody, final LinearLayout tabContainer, final TextView submitTextView, final ProgressBar loader) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body does nothing: the loader stays visible and the activity stays open.
                if(response != null) {
                    try {
                        Logger.logDebugInfo("RequestResponse", response);
                        RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                        if(requestResponse != null) {
                            // A toast shows only when the status equals the success string and a
                            // message is present; other statuses show nothing but still reach
                            // finish().
                            if(requestResponse.getStatus().equals(getString(R.string.success))) {
                                if (requestResponse.getMessage() != null) {
                                    TastyToast.makeText(FeedbackTabActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                                }
                            }
                        }

                        // Reached for any response Gson can parse, success or not; an exception
                        // thrown earlier in the block skips it and leaves the loader showing.
                        FeedbackTabActivity.this.finish();
                    } catch (Exception e) {e.printStackTrace();}
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());

                        // Restores the form so the user can try again.
                        loader.setVisibility(View.GONE);
                        tabContainer.setVisibility(View.VISIBLE);
                        submitTextView.setVisibility(View.VISIBLE);

                        // networkResponse is null when no HTTP reply arrived, as with a timeout or
                        // no connectivity; such errors fall through to the connection warning.
                        if(error.networkResponse != null) {
                            String responseBody = null;

                            try {
                                responseBody = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (responseBody != null) {
                                // A body that is not JSON, such as a gateway's error page, counts
                                // as a body without a message.
                                RequestResponse requestResponse = null;
                                try {
                                    requestResponse = new Gson().fromJson(responseBody, RequestResponse.class);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                                if(requestResponse != null) {
                                    if (requestResponse.getMessage() != null) {
                                        TastyToast.makeText(context, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                    }
                                }
                                // Every error that carried a decodable body returns here, so a
                                // reply without a readable message shows no toast, and the
                                // connection warning is kept for errors with no HTTP reply.
                                return;
                            }
                        }

                        TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                }
        ){
            @Override
            public byte[] getBody() {
                try {
                    // A null body sends the POST with no content.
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
                Map<String, String> params = new HashMap<>();
                // Both tokens are always sent; the guest user token is added only while a guest is
                // checked in, and is an empty string if the check-in preferences lack it.
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                if (Helper.isGuestCheckedIn()) {
                    SharedPreferences guestPref = context.getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
                    String userToken = guestPref.getString(GlobalVar.USER_TOKEN, "");

                    params.put(GlobalVar.USER_TOKEN, userToken);
                }
                return params;
            }
        };

        // With a timeout of 0 ms and -1 retries, DefaultRetryPolicy allows no retry: the first
        // failure goes straight to the error listener, so the feedback is not resent.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        0,
                        -1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // The queue belongs to the application singleton, so the request keeps running if the
        // activity is closed first.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    public void submitFeedback(LinearLayout tabContainer, TextView submitTextView, ProgressBar loader) {
        // With two headers of three entries each, where one entry has rating 4 and another has
        // text, two Feedback objects are kept and serialized as a two-element JSON array.
        List<Feedback> filledList = getFeedbackFilled(feedbackHeaderList);
        if(!filledList.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(filledList);

            // Hiding the form before posting keeps the button from being tapped again mid-request;
            // INVISIBLE keeps its layout space so nothing shifts.
            loader.setVisibility(View.VISIBLE);
            tabContainer.setVisibility(View.INVISIBLE);
            submitTextView.setVisibility(View.INVISIBLE);

            postJson(this, UrlBuilder.getHotelFeedbackUrl(this), json, tabContainer, submitTextView, loader);
        } else {
            // Nothing answered means no request is made, only a warning.
            TastyToast.makeText(this, getString(R.string.please_fill_survey_before_sending), TastyToast.LENGTH_LONG, TastyToast.WARNING);
        }
    }

    private void setupViewPager(ViewPager viewPager, List<FeedbackHeader> feedbackHeaderList) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (int i = 0; i < feedbackHeaderList.size(); i++) {
            // The header is renamed in place, so the tab title and the object given to the
            // fragment share the camel-cased text.
            feedbackHeaderList.get(i).setHeader(Helper.toCamelCase(feedbackHeaderList.get(i).getHeader()));
            // The second argument is true only for the last header: with three headers, only index
            // 2 gets true.
            adapter.addFragment(FeedbackTabFragment.newInstance(feedbackHeaderList.get(i), i==feedbackHeaderList.size()-1), feedbackHeaderList.get(i).getHeader());
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles sit in two lists indexed by tab position, and addFragment keeps them
     * aligned; FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
     * for that position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
