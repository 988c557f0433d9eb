/*
 * Shows the events for one category chosen on an earlier screen. The category arrives as a
 * Parcelable Module under GlobalVar.DESTINATION_CATEGORY_KEY. It names the action bar title and is
 * handed to an EventListFragment, which fills events_list_container. eventsSelected opens
 * EventInfoActivity for one Events item, passing it as a Parcelable. When the category extra is
 * missing, no fragment is added and the screen keeps its default orientation.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.fragments.EventListFragment;
import com.alnorel.mobileconcierge.model.Events;
import com.alnorel.mobileconcierge.model.Module;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NearByEventsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void eventsSelected(final Events events) {
        final Intent eventsIntent = new Intent();
        eventsIntent.setClass(this, EventInfoActivity.class);
        Bundle args = new Bundle();
        // EventInfoActivity reads the event back under this same ARG_PARAM key.
        args.putParcelable(EventInfoActivity.ARG_PARAM, events);
        eventsIntent.putExtras(args);
        startActivity(eventsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nearby_events);

        Helper.removeFocus(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        EventListFragment eventListFragment;
        if (getIntent() != null && getIntent().getParcelableExtra(GlobalVar.DESTINATION_CATEGORY_KEY) != null) {
            Module eventFilterModule = getIntent().getParcelableExtra(GlobalVar.DESTINATION_CATEGORY_KEY);
            // The title joins three parts with spaces, so a category named Music yields the choose
            // string, then Music, then the event string.
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.choose) + " " + eventFilterModule.getName() + " " + getString(R.string.event)));
            // Portrait is locked only when a category is present.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // After the activity is recreated, the fragment manager restores the earlier fragment
            // itself, so looking it up first keeps a second copy from being added.
            eventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentById(R.id.events_list_container);

            if (eventListFragment == null) {
                eventListFragment = EventListFragment.newInstance(eventFilterModule);
                // commitAllowingStateLoss lets the add go ahead even after the activity state has
                // been saved; in that case the transaction may be missing when the state is
                // restored.
                getSupportFragmentManager().beginTransaction().add(R.id.events_list_container, eventListFragment).commitAllowingStateLoss();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
