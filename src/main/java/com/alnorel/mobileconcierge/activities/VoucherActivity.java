/*
 * Shows a screen of loyalty vouchers. On creation it shows only a spinner and sends an
 * authenticated GET. A parsed reply fills a two-page pager of LoyaltyVouchersFragment pages; a
 * failed or unreadable reply shows an error view, which offers a retry. claimVoucher sends a POST
 * for one voucher and, on success, updates the first page's adapter, switches to the second page
 * and inserts the returned vouchers at its top. The view fields set in onCreate are shared with
 * every network callback, and tiers read from a stored JSON file are cached for getTiers.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.AvailableVoucherRecyclerAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.LoyaltyVouchersFragment;
import com.alnorel.mobileconcierge.model.LoyaltyVoucher;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.model.VoucherList;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VoucherActivity extends AppCompatActivity
{
    /**
     * View references bound in onCreate; the callbacks switch between three states: spinner, error
     * view, and pager with tabs.
     */
    private LinearLayout loadingContainer;
    private LinearLayout errorContainer;
    private TextView errorMessage;
    private ImageView errorIcon;
    private FloatingActionButton retry;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Opens LoyaltyProfileActivity when tapped; onStart shows it only while the phone is not
     * verified.
     */
    private LinearLayout actLoyaltyContainer;
    /**
     * Null until fetchVouchersJson finds the stored tiers file, and replaced on each fetch,
     * retries included.
     */
    private List<Tier> tiers;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voucher);

        Helper.removeFocus(this);

        // getSupportActionBar returns null under a theme without an action bar. Elevation starts
        // at 0 here; onStart raises it to 2 when the banner is shown.
        if(getSupportActionBar()!= null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this,getString(R.string.vouchers)));
        }

        loadingContainer = findViewById(R.id.loading_container);
        errorContainer =  findViewById(R.id.error_container);
        errorMessage = findViewById(R.id.error_message);
        errorIcon = findViewById(R.id.error_icon);
        retry = findViewById(R.id.retry);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        // Hidden here because onStart, which runs after onCreate, sets the banner's real
        // visibility.
        actLoyaltyContainer = findViewById(R.id.start_loyalty_container);
        actLoyaltyContainer.setVisibility(View.GONE);

        // Starting state: only the spinner shows until a reply arrives.
        tabLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        // Volley delivers replies on the main thread, so no listener can run before onCreate
        // returns; the colour setup below is done first either way.
        fetchVouchersJson();

        // Color.parseColor throws IllegalArgumentException if the stored theme colour is not a
        // valid colour string.
        int colour = Color.parseColor(Helper.getThemeColor());
        ProgressBar progressBar = loadingContainer.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(colour, PorterDuff.Mode.MULTIPLY);
        tabLayout.setSelectedTabIndicatorColor(colour);
        // Tab text is dark grey when unselected and the theme colour when selected.
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.dark_grey),colour);

        actLoyaltyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoucherActivity.this, LoyaltyProfileActivity.class));
            }
        });

        // Refetches and swaps the error view back to the spinner. Retry is hidden once a reply
        // parses to null, and nothing here shows it again.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchVouchersJson();
                errorContainer.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Reloads tiers synchronously, then queues the GET. All UI changes happen in the listeners,
     * after this method has returned.
     */
    private void fetchVouchersJson()
    {
        // If the file cannot be read, tiers keeps its previous value rather than being cleared.
        String json = Helper.readJsonFromFile(GlobalVar.LOYALTY_TIERS_JSON);

        if(json != null)
            tiers = JsonParser.parseTiersJson(json);

        // Order matters: index 0 is the page of available vouchers and index 1 the user's
        // vouchers. claimVoucher relies on page 0 being the available list and page 1 the list
        // that receives claimed vouchers.
        final String[] titles = {getString(R.string.available), getString(R.string.my_vouchers)};

        StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlBuilder.getVouchersUrl(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // A null reply changes nothing, so the spinner stays.
                        if(response != null)
                        {
                            try {
                                Logger.logDebugInfo("RequestResponse",response);

                                // The spinner is hidden before parsing so that the catch below
                                // also leaves the loading state.
                                loadingContainer.setVisibility(View.GONE);

                                // Server timestamps must match this date format; a mismatch
                                // throws, and the catch shows the error view.
                                Gson gson = new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create();
                                // Gson returns null for an empty body, which leads to the
                                // no-vouchers branch.
                                VoucherList vouchers = gson.fromJson(response,VoucherList.class);

                                if(vouchers != null)
                                {
                                    // Every successful reply builds a new adapter with new
                                    // fragments.
                                    setupViewPager(viewPager,titles,vouchers);
                                    errorContainer.setVisibility(View.GONE);

                                    // Without a verified phone the tab strip stays hidden, but the
                                    // pager and its adapter are still set.
                                    if(Helper.isPhoneVerified())
                                    {
                                        tabLayout.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        tabLayout.setVisibility(View.GONE);
                                    }

                                }
                                else {

                                    errorMessage.setText(getString(R.string.no_vouchers_found));
                                    errorIcon.setImageResource(R.drawable.no_request);
                                    errorContainer.setVisibility(View.VISIBLE);
                                    tabLayout.setVisibility(View.GONE);
                                    // An empty result is final, so retry is hidden for this case.
                                    retry.setVisibility(View.GONE);
                                }



                            }catch (Exception e)
                            {
                                e.printStackTrace();
                                // A reply that cannot be read shows the error view, with retry.
                                errorMessage.setText(getString(R.string.something_went_wrong));
                                errorIcon.setImageResource(R.drawable.no_request);
                                errorContainer.setVisibility(View.VISIBLE);
                            }

                            // Runs after both success and parse failure, linking the tab strip to
                            // whatever adapter the pager has.
                            tabLayout.setupWithViewPager(viewPager);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Starts with the no-network icon. A readable server body switches it to the
                // generic request icon.
                Logger.logErrorException("ERROR", "error => " + error.toString());

                errorContainer.setVisibility(View.VISIBLE);
                loadingContainer.setVisibility(View.GONE);
                errorIcon.setImageResource(R.drawable.no_net);

                // A null networkResponse means no HTTP reply came back, for example a timeout or
                // no connection.
                if(error.networkResponse != null) {

                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    if(responseBody != null)
                    {
                        // The server body is parsed only to check that a message exists. The text
                        // shown is generic, and if there is no message the previous error text is
                        // kept. A body that is not JSON, such as a gateway's error page, gets the
                        // generic text too.
                        try {
                            RequestResponse faultResponse = new Gson().fromJson(responseBody,RequestResponse.class);

                            if(faultResponse != null && faultResponse.getMessage() != null)
                            {
                                errorMessage.setText(getString(R.string.something_went_wrong));
                                errorIcon.setImageResource(R.drawable.no_request);
                            }
                        } catch (JsonSyntaxException e) {
                            errorMessage.setText(getString(R.string.something_went_wrong));
                            errorIcon.setImageResource(R.drawable.no_request);
                        }
                    }
                    else {
                        // responseBody is null only when decoding threw.
                        errorMessage.setText(getString(R.string.no_internet_connection));
                    }
                }
                else {
                    errorMessage.setText(getString(R.string.no_internet_connection));
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                // Both tokens are read from stored user info each time Volley builds the request,
                // so a token stored later is picked up on retry.
                params.put(GlobalVar.ORG_TOKEN,Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN,Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;
            }

        };

        // Volley's default timeout with a retry count of -1 means Volley makes a single attempt and
        // never retries this fetch; raising the retry count would repeat the GET on failure.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);

    }

    /**
     * The first page gets getVouchers and the second getGuestVouchers. Titles are upper-cased for
     * the tab labels. Example: titles[0] "Available" is shown as "AVAILABLE".
     */
    private void setupViewPager(ViewPager viewPager, String[] titles,VoucherList vouchers)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LoyaltyVouchersFragment.newInstance(vouchers.getVouchers(),titles[0]), titles[0].toUpperCase());
        adapter.addFragment(LoyaltyVouchersFragment.newInstance(vouchers.getGuestVouchers(),titles[1]), titles[1].toUpperCase());
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context so Calligraphy can apply custom fonts to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item, home/up included, acts as back; returning true consumes the event.
        onBackPressed();
        return true;
    }

    /**
     * Keeps two parallel lists: index i of mFragmentList and mFragmentTitleList describe the same
     * page. All addFragment calls must come before setAdapter, because getCount reads the list
     * size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity's pager shows the fragments the fragment manager restored, not
            // the ones added here, so getItem is kept to the fragment shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Sends voucher id and voucherCount as form fields. position is the row in the first page's
     * adapter, passed to notifyVoucherClaimSuccess. The casts below need the pager to already hold
     * a ViewPagerAdapter, meaning a voucher fetch succeeded.
     */
    public void claimVoucher(final LoyaltyVoucher voucher, final int voucherCount, final int position)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlBuilder.getClaimVoucherUrl(this),
                new  com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if(response != null)
                        {
                            try {
                                Logger.logDebugInfo("RequestResponse",response);


                                Gson gson = new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create();
                                RequestResponse voucherResponse = gson.fromJson(response,RequestResponse.class);

                                // Only the exact status "success" counts; a null status or any
                                // other value takes the error branch.
                                if(voucherResponse != null && "success".equals(voucherResponse.getStatus()))
                                {
                                    TastyToast.makeText(VoucherActivity.this, voucherResponse.getMessage(), TastyToast.LENGTH_SHORT,TastyToast.SUCCESS);

                                    // The success toast shows even when no vouchers come back; the
                                    // pages change only for a non-empty list.
                                    if(voucherResponse.getVouchers() != null && !voucherResponse.getVouchers().isEmpty())
                                    {

                                        // The cast chain assumes page 0 is a
                                        // LoyaltyVouchersFragment whose adapter is an
                                        // AvailableVoucherRecyclerAdapter.
                                        AvailableVoucherRecyclerAdapter adapter = (AvailableVoucherRecyclerAdapter) ((LoyaltyVouchersFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(0)).getRecyclerAdapter();
                                        adapter.notifyVoucherClaimSuccess(voucher,position);

                                        // The page switch comes first, so getCurrentItem below
                                        // returns 1 and the returned vouchers are inserted at
                                        // index 0 of the second page.
                                        viewPager.setCurrentItem(1,true);
                                        ((LoyaltyVouchersFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem())).addItemToList(voucherResponse.getVouchers(),0);
                                    }
                                }
                                else {
                                    // Uses the server message when the reply parsed, or the
                                    // generic text when it was null, then calls
                                    // claimEnabledStateDialog on the first page's adapter.
                                    TastyToast.makeText(VoucherActivity.this, voucherResponse != null ? voucherResponse.getMessage() : getString(R.string.something_went_wrong), TastyToast.LENGTH_SHORT,TastyToast.ERROR);
                                    AvailableVoucherRecyclerAdapter adapter = (AvailableVoucherRecyclerAdapter) ((LoyaltyVouchersFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(0)).getRecyclerAdapter();
                                    adapter.claimEnabledStateDialog();
                                }


                            }catch (Exception e)
                            {
                                // Any failure here, a bad cast included, is only printed, and the
                                // user may get no toast.
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Logger.logErrorException("ERROR", "error => " + error.toString());

                // Called before the body is inspected, so the first page's adapter is notified for
                // every kind of error.
                AvailableVoucherRecyclerAdapter adapter = (AvailableVoucherRecyclerAdapter) ((LoyaltyVouchersFragment) ((ViewPagerAdapter) viewPager.getAdapter()).getItem(0)).getRecyclerAdapter();
                adapter.claimEnabledStateDialog();

                if(error.networkResponse != null) {

                    String responseBody = null;
                    try {
                        responseBody = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    if(responseBody != null)
                    {
                        try {
                            RequestResponse faultResponse = new Gson().fromJson(responseBody,RequestResponse.class);

                            // A body that parses but has no message shows no toast at all.
                            if(faultResponse != null && faultResponse.getMessage() != null)
                            {
                                TastyToast.makeText(VoucherActivity.this, faultResponse.getMessage(), TastyToast.LENGTH_SHORT,TastyToast.ERROR);
                            }
                        } catch (JsonSyntaxException e) {
                            // A body that is not JSON, such as a gateway's error page.
                            TastyToast.makeText(VoucherActivity.this, getString(R.string.something_went_wrong), TastyToast.LENGTH_SHORT,TastyToast.ERROR);
                        }
                    }
                    else {
                        // responseBody is null only when decoding threw, so the logged value is
                        // null.
                        TastyToast.makeText(VoucherActivity.this, getString(R.string.something_went_wrong), TastyToast.LENGTH_SHORT,TastyToast.ERROR);

                        Logger.logErrorException("ERROR", "error => " + responseBody);
                    }
                }
                else {
                    TastyToast.makeText(VoucherActivity.this, getString(R.string.something_went_wrong), TastyToast.LENGTH_SHORT,TastyToast.ERROR);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put(GlobalVar.ORG_TOKEN,Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN,Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;
            }
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id",String.valueOf(voucher.getId()));
                params.put("count",String.valueOf(voucherCount));

                return params;
            }
        };

        // Single attempt with no retry, as for the GET; for this POST it also means a claim is
        // never sent twice by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Runs each time the screen becomes visible, including on return from LoyaltyProfileActivity,
     * so the banner hides once the phone is verified.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(Helper.isPhoneVerified())
        {
            actLoyaltyContainer.setVisibility(View.GONE);
        }
        else {

            int colour = Color.parseColor(Helper.getThemeColor());
            // The cast requires the banner's background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) actLoyaltyContainer.getBackground();
            gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
            // Gradient from a version of the theme colour lightened by 0.2 (bottom-left) to the
            // theme colour itself (top-right).
            gradientDrawable.setColors(new int[]{Helper.lighter(colour,0.2f),colour});
            actLoyaltyContainer.setBackground(gradientDrawable);
            actLoyaltyContainer.setVisibility(View.VISIBLE);

            if(getSupportActionBar() != null)
                getSupportActionBar().setElevation(2);
        }
    }

    /**
     * May return null if the tiers file has not been read successfully.
     */
    public List<Tier> getTiers() {
        return tiers;
    }
}
