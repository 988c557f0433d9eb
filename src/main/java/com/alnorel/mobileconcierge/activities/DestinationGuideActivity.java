/*
 * Shows the places for the category Module in the intent inside a list fragment. The fragment
 * reports a pick through destinationSelected, which opens the detail screen. Portrait is forced,
 * and the fragment is added, only when a category is present. Without one, the screen keeps the
 * default title and stays empty.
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
import com.alnorel.mobileconcierge.fragments.DestinationListFragment;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.model.Module;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows a DestinationListFragment of the places near the hotel for the category Module passed in
 * the intent.
 */
public class DestinationGuideActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Opens DestinationDetailActivity with the place as a Parcelable under "arg_destination".
     */
    public void destinationSelected(Destination destination) {
        // putExtra takes the Destination as a Parcelable, and DestinationDetailActivity reads it
        // back with getParcelableExtra under the same key.
        Intent intent = new Intent(this, DestinationDetailActivity.class);
        intent.putExtra(DestinationDetailActivity.ARG_PARAM, destination);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.removeFocus(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Module category = getIntent().getParcelableExtra(GlobalVar.DESTINATION_CATEGORY_KEY);
        if (category != null) {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.choose) + " " + category.getName()));
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Checking the container for an existing fragment, not savedInstanceState, keeps a
            // recreated activity, for example after the portrait request, from adding a second
            // list.
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, DestinationListFragment.newInstance(category)).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
