/*
 * Shows the user's request history in two tabs, upcoming and past. On creation it shows a spinner
 * and POSTs the last sync time with the user's tokens. A successful reply is parsed, merged into
 * the history JSON that Helper reads and writes, sorted newest first by StringDateComparator, and
 * only after that is the new sync time stored. mergeRequestsToShow produces the list,
 * getListCategoryWise splits it by status, and setupViewPager gives each half to a
 * HistoryTabFragment through ViewPagerAdapter. A network or server error replaces the spinner with
 * an error panel whose retry button runs the same fetch again.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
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
import com.alnorel.mobileconcierge.fragments.HistoryTabFragment;
import com.alnorel.mobileconcierge.model.Request;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RequestHistoryActivity extends AppCompatActivity {
    
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * The loading and error panels are switched by hand in onCreate, the retry listener and both
     * Volley callbacks. After a successful, non-empty fetch both are hidden and the pager shows.
     */
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private ImageView errorIcon;
    private FloatingActionButton retry;
    
    /**
     * Holds fragments and tab titles in two parallel lists, so position i always pairs fragment i
     * with title i. All pages are built up front in setupViewPager, before the adapter is
     * attached.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
    
        ViewPagerAdapter( FragmentManager manager ) { super(manager); }
    
        /**
         * Adding to both lists in one call keeps them the same length, which getCount and
         * getPageTitle rely on.
         */
        void addFragment( Fragment fragment, String title ) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
    
        @Override
        public int getCount() { return mFragmentList.size(); }
    
        @Override
        public Fragment getItem( int position ) { return mFragmentList.get(position); }
    
        @Override
        public CharSequence getPageTitle( int position ) {
            return mFragmentTitleList.get(position);
        }
    }
    
    /**
     * Orders requests newest first by their parsed request time. When a time fails to parse, it
     * falls back to comparing the raw strings in the same reversed order.
     */
    private class StringDateComparator implements Comparator<Request> {
        
        /**
         * An English locale keeps parsing the same whatever language the device uses. A new
         * comparator, and so a new formatter, is created for each sort.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT, Locale.ENGLISH);
        
        @Override
        public int compare( Request request1, Request request2 ) {
            Date lhsDate, rhsDate;
            int compareResult; // compareResult is positive, if lhsDate is after rhsDate
            try {
                // Example: request1 at 10:00 and request2 at 09:00 gives lhs 09:00 and rhs 10:00,
                // so compareTo is negative and request1 sorts first.
                lhsDate = dateFormat.parse(request2.getRequestTime());
                rhsDate = dateFormat.parse(request1.getRequestTime());
                compareResult = lhsDate.compareTo(rhsDate); // compareTo with swap the parameters for descending order.
                
            } catch ( ParseException e ) {
                e.printStackTrace();
                // The string fallback is still descending, but it is only chronological when the
                // text format sorts the same way as time.
                compareResult = request2.getRequestTime().compareTo(request1.getRequestTime());
            }
            return compareResult;
        }
    }
    
    /**
     * Wraps the base context with Calligraphy so the custom fonts apply to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    /**
     * Hides the tabs and error panel, shows the spinner, starts the fetch, then tints the spinner
     * and tabs with the theme color. The fetch is asynchronous, so its callbacks run after
     * onCreate has finished setting up.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        Helper.removeFocus(this);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.request_history)));
        }
    
        loadingContainer = findViewById(R.id.loading_container);
        errorContainer = findViewById(R.id.error_container);
        errorMessage = findViewById(R.id.error_message);
        errorIcon = findViewById(R.id.error_icon);
        retry = findViewById(R.id.retry);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
    
        tabLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    
        loadingContainer.setVisibility(View.VISIBLE);
        fetchRequestJson();
    
        // Color.parseColor throws IllegalArgumentException if the theme color string is not a
        // valid color.
        int primaryColor = Color.parseColor(Helper.getThemeColor());
        ProgressBar progressBar = loadingContainer.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
    
        tabLayout.setSelectedTabIndicatorColor(primaryColor);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.dark_grey), primaryColor);
    
        // Retry repeats the whole request and returns to the loading state; whatever the pager
        // held before stays until a new adapter is set.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                fetchRequestJson();
                errorContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Every selected item is treated as Back, including the up arrow enabled above.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        onBackPressed();
        return true;
    }
    
    /**
     * Sends one POST with the token headers and last_sync parameter. Volley delivers the reply to
     * onResponse or onErrorResponse.
     */
    private void fetchRequestJson() {
        // These titles are also the map keys in getListCategoryWise, so both must come from the
        // same string resources.
        final String[] tabTitles = {getString(R.string.upcoming), getString(R.string.past)};
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                UrlBuilder.getRequestHistory(this), new Response.Listener<String>() {
            @Override
            public void onResponse( String response ) {
                if (response != null) {
                    try {
                        Logger.logDebugInfo("RequestResponse", response);
                        loadingContainer.setVisibility(View.GONE);
                        List<Request> requests = JsonParser.parseRequestsJson(response);
                        List<Request> requestsToShow = mergeRequestsToShow(requests);
                        // The sync time is saved only once the response is parsed and merged, so
                        // a fetch whose merge fails asks for the same requests again.
                        ConciergeMobile.getInstance().getSharedPreference().edit()
                                .putString(GlobalVar.HISTORY_LAST_SYNC_TIME,
                                        Helper.getCurrentTimeStamp(GlobalVar.DATE_TIME_SECOND_FORMAT)).apply();
                        // A null list means nothing was cached and nothing new arrived, or the
                        // history file could not be read. That case also hides the retry button.
                        if (requestsToShow != null) {
                            tabLayout.setVisibility(View.VISIBLE);
                            if (!requestsToShow.isEmpty()) {
                                setupViewPager(viewPager, tabTitles, requestsToShow);
                                errorContainer.setVisibility(View.GONE);
                            } else {
                                errorMessage.setText(getString(R.string.history_is_empty));
                                errorIcon.setImageResource(R.drawable.no_request);
                                errorContainer.setVisibility(View.VISIBLE);
                            }
                        } else {
                            errorMessage.setText(getString(R.string.history_is_empty));
                            errorIcon.setImageResource(R.drawable.no_request);
                            errorContainer.setVisibility(View.VISIBLE);
                            tabLayout.setVisibility(View.GONE);
                            retry.setVisibility(View.GONE);
                        }
                    } catch ( Exception e ) { e.printStackTrace(); }
                    // Runs after success or a caught exception, binding the tabs to whatever
                    // adapter the pager holds.
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error ) {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                errorContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                errorIcon.setImageResource(R.drawable.no_net);
                // networkResponse is null when no HTTP reply arrived, such as on a timeout or with
                // no connection; only then is the no-internet text set.
                if (error.networkResponse != null) {
                    String jsonError = null;
                    try { jsonError = new String(error.networkResponse.data, "UTF-8"); }
                    catch ( UnsupportedEncodingException e ) { e.printStackTrace(); }
                    
                    if (jsonError != null) {
                        // A body that is not JSON, such as a gateway's error page, counts as one
                        // without a message.
                        RequestResponse requestResponse = null;
                        try { requestResponse = new Gson().fromJson(jsonError, RequestResponse.class); }
                        catch ( JsonSyntaxException e ) { e.printStackTrace(); }
                        // With a parsed message, the text becomes a generic error and the icon
                        // becomes no_request. Without one, the no_net icon and the previous text
                        // remain.
                        if (requestResponse != null && requestResponse.getMessage() != null) {
                            errorMessage.setText(getString(R.string.something_went_wrong));
                            errorIcon.setImageResource(R.drawable.no_request);
                        }
                        // Any readable response body ends handling here, so the no-internet text
                        // is not shown for server errors.
                        return;
                    }
                }
                errorMessage.setText(getString(R.string.no_internet_connection));
            }
        }) {
            // Both tokens are read from preferences on each send, so a retry uses the current
            // values.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headers;
            }
    
            // Sent as a form parameter; the server is given the time of the last successful merge
            // so it can send only newer changes.
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("last_sync", Helper.getUserInfoFromPref(GlobalVar.HISTORY_LAST_SYNC_TIME));
                return params;
            }
        };
        // Volley gives a request with a retry count of -1 a single attempt and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }
    
    /**
     * Has four outcomes: null when there is no cache and nothing new; the sorted new list when
     * there is no cache; the merged list when both exist; or the cached list as it is when nothing
     * new arrived. Each write replaces the whole file.
     */
    private List<Request> mergeRequestsToShow( List<Request> newRequests ) {
        String historyJson = Helper.readJsonFromFile(GlobalVar.HISTORY_JSON);
        // An IOException while reading the cache returns null, which onResponse shows as an empty
        // history.
        try {
            Gson gson = new Gson();
            if (historyJson == null && (newRequests == null || newRequests.isEmpty())) return null;
            if (historyJson == null) {
                Collections.sort(newRequests, new StringDateComparator());
                Helper.writeJsonToFile(GlobalVar.HISTORY_JSON, gson.toJson(newRequests));
                return newRequests;
            }
    
            if (newRequests != null && !newRequests.isEmpty()) {
                List<Request> requestsFromFile = JsonParser.parseRequestsJson(historyJson);
                // removeAll matches by Request.equals, so cached copies of requests the server
                // resent are dropped and the fresh versions kept. Example: cache A,B and new B',C
                // gives B',C,A before sorting.
                requestsFromFile.removeAll(newRequests);
                newRequests.addAll(requestsFromFile);
                Collections.sort(newRequests, new StringDateComparator());
                Helper.writeJsonToFile(GlobalVar.HISTORY_JSON, gson.toJson(newRequests));
                return newRequests;
            }
    
            // Cached lists were sorted before they were written, so no sort is needed here.
            return JsonParser.parseRequestsJson(historyJson);
        } catch ( IOException e ) { e.printStackTrace(); return null; }
    }
    
    /**
     * Adds one tab per title, in the order of tabTitles, each with that category's list.
     */
    private void setupViewPager( ViewPager viewPager, String[] tabTitles, List<Request> requests ) {
        if (requests == null) return;
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        LinkedHashMap<String, List<Request>> listCategoryWise = getListCategoryWise(requests);
        for (String category : tabTitles) {
            // get never returns null here because getListCategoryWise puts both title keys before
            // it fills them.
            adapter.addFragment(HistoryTabFragment.newInstance(listCategoryWise.get(category),
                    category), category.toUpperCase());
        }
        viewPager.setAdapter(adapter);
    }
    
    /**
     * Method to separate the past & upcoming requests to show separately on tabs
     *
     * @param requests - List of request objects
     * @return - HashMap of the separated upcoming & past requests
     */
    private LinkedHashMap<String, List<Request>> getListCategoryWise( List<Request> requests ) {
        // A LinkedHashMap keeps upcoming before past, and both lists exist even when empty.
        LinkedHashMap<String, List<Request>> categoryWiseList = new LinkedHashMap<>();
        categoryWiseList.put(getString(R.string.upcoming), new ArrayList<Request>());
        categoryWiseList.put(getString(R.string.past), new ArrayList<Request>());
        String key;
        for (Request request : requests) {
            // Statuses are compared ignoring case: the four final states, such as "Delivered", go
            // to past; anything else, such as "PENDING", counts as upcoming.
            key = request.getStatus().equalsIgnoreCase("ADMIN_CANCELLED")
                    || request.getStatus().equalsIgnoreCase("USER_CANCELLED") ||
                    request.getStatus().equalsIgnoreCase("COMPLETED") ||
                    request.getStatus().equalsIgnoreCase("DELIVERED") ? getString(R.string.past) :
                    getString(R.string.upcoming);
            categoryWiseList.get(key).add(request);
        }
        return categoryWiseList;
    }
}
