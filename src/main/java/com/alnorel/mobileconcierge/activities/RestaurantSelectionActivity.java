/*
 * Parses a list of restaurants from a JSON intent extra, marks each one open or closed by the
 * current time, and then chooses what to show. With several restaurants it shows a scrollable
 * list. With exactly one it skips the list: ORDER opens DiningActivity if the restaurant is open,
 * TABLE opens RestaurantMenusActivity, and then this activity finishes. onStart recomputes the
 * open flags for the list whenever the activity becomes visible again.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.RestaurantListAdapter;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RestaurantSelectionActivity extends AppCompatActivity {
    
    /**
     * Set only in the multi-restaurant case; onStart uses it being non-null to know that a list is
     * on screen.
     */
    private RestaurantListAdapter listAdapter;
    private List<Restaurant> restaurants;
    
    @Override
    protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2.0f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.select_restaurant)));
        }
    
        // Uses a fade for the shared-element return on Lollipop and later, where window
        // transitions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fade fade = (Fade) TransitionInflater.from(this).inflateTransition(android.R.transition.fade);
            getWindow().setSharedElementReturnTransition(fade);
        }
    
        setContentView(R.layout.activity_recycler_view);
        RecyclerView container = findViewById(R.id.recycler_view_list);
        container.setHasFixedSize(true);
        container.setItemViewCacheSize(6);
        container.setDrawingCacheEnabled(true);
        container.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
        String jsonData = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        final String moduleName = getIntent().getStringExtra(GlobalVar.MODULE_KEY);
        // restaurants stays null when the extra is missing or parsing gives null, and the screen
        // is left empty.
        if (jsonData != null) restaurants = JsonParser.parseRestaurants(jsonData);
        if (restaurants == null) return;
        
        // Open flags must be set before the adapter is built or isOpen is read below.
        checkBookingAccToTimings();
    
        if (restaurants.size() > 1) { // show restaurants list
            container.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            container.setHasFixedSize(true);
            listAdapter = new RestaurantListAdapter(this, restaurants, moduleName);
            container.setAdapter(listAdapter);
            
        } else if (restaurants.size() == 1) { // either show menu or dining activity
            if (moduleName.equals("ORDER")) {
                // A closed restaurant shows a warning toast, but execution still reaches finish(),
                // so the activity closes either way.
                if (restaurants.get(0).isOpen()) sendIntent(restaurants.get(0));
                else TastyToast.makeText(this, getString(R.string.sorry_restaurant_is_closed),
                        Toast.LENGTH_SHORT, TastyToast.WARNING);
            } else if (moduleName.equals("TABLE")) {
                // Opens without an animation, so the single restaurant seems to replace this
                // screen.
                Intent intent = new Intent(this, RestaurantMenusActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra(GlobalVar.MODULE_OBJECT, restaurants.get(0));
                startActivity(intent);
            } else return;
            finish();
        }
    }
    
    /**
     * Updates each restaurant's open flag from its start and end times. Entries that are null or
     * lack a time are skipped and keep their current flag.
     */
    private void checkBookingAccToTimings() {
        for (Restaurant restaurant : restaurants) {
            if (restaurant == null || restaurant.getStartTime() == null ||
                    restaurant.getEndTime() == null) continue;
            boolean isOpen = Helper.isCurrentTimeBetweenTimeInterval(
                    restaurant.getStartTime(), restaurant.getEndTime());
            restaurant.setOpen(isOpen);
        }
    }
    
    /**
     * Passes the Restaurant object under MODULE_JSON_KEY, the same key that carries JSON into this
     * activity, and then closes this screen.
     */
    public void sendIntent( Restaurant restaurant ) {
        Intent intent = new Intent(this, DiningActivity.class);
        intent.putExtra(GlobalVar.MODULE_JSON_KEY, restaurant);
        startActivity(intent);
        finish();
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        onBackPressed();
        return true;
    }
    
    /**
     * Runs after onCreate and on every return to this screen, so flags are recomputed and the list
     * redrawn as time passes. The single-restaurant path never sets listAdapter and skips this.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (listAdapter != null) {
            checkBookingAccToTimings();
            listAdapter.notifyDataSetChanged();
        }
    }
}
