/*
 * Lists the spa packages from the JSON carried in the launching intent. onCreate sets the optional
 * title, tunes the RecyclerView's caching and hides the soft keyboard. It then maps the
 * MODULE_JSON_KEY extra onto Spa with Gson and binds its packages through SpaPackageListAdapter.
 * scrollToPosition lets code that holds this activity scroll the list after a short delay.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.SpaPackageListAdapter;
import com.alnorel.mobileconcierge.model.Spa;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SpaBookingActivity extends AppCompatActivity{

    /**
     * Bound in onCreate before the JSON is read, so it is set even when no packages load.
     */
    private RecyclerView spaPackageList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so inflated text views get its configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            if(getIntent().getStringExtra("module_title") != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(2);
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")));
            }
        }
        setContentView(R.layout.activity_recycler_view);
        spaPackageList = findViewById(R.id.recycler_view_list);
        spaPackageList.setHasFixedSize(true);
        // Keeps up to 6 off-screen item views ready for reuse without rebinding when the user
        // scrolls back.
        spaPackageList.setItemViewCacheSize(6);
        spaPackageList.setDrawingCacheEnabled(true);
        spaPackageList.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        // The soft keyboard stays hidden when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Spa spa = null;
        String jsonString = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        if(jsonString != null) {
            // The intent text is mapped straight onto the Spa model; a missing extra leaves spa
            // null and the list empty.
            spa = new Gson().fromJson(jsonString, Spa.class);
        }
        if(spa != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            spaPackageList.setLayoutManager(linearLayoutManager);
            spaPackageList.setHasFixedSize(true);
            // Without a package list the layout manager is set but no adapter is attached, so the
            // screen shows an empty list.
            if(spa.getSpaPackages() != null) {
                SpaPackageListAdapter spaPackageListAdapter = new SpaPackageListAdapter (this, spa.getSpaPackages());
                spaPackageList.setAdapter(spaPackageListAdapter);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as Back and is consumed.
        onBackPressed();
        return true;
    }

    public void scrollToPosition(final int position) {
        // The scroll runs on the UI thread roughly 200 ms later; e.g. position 2 smooth-scrolls
        // until the third package is on screen.
        spaPackageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                spaPackageList.smoothScrollToPosition(position);
            }
        }, 200);
    }
}
