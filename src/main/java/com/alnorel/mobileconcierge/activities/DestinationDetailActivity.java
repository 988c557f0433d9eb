/*
 * Hosts a detail fragment for one place read from the intent, over an action bar with a white
 * background that starts fully transparent. The fragment is added only on a fresh start, so after
 * recreation the copy restored by the fragment manager is kept. The public drawable is the state
 * this activity shares with the fragment.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.fragments.DestinationDetailFragment;
import com.alnorel.mobileconcierge.model.Destination;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts DestinationDetailFragment for the place passed under "arg_destination". The fragment
 * fades the action bar in through actionBarDrawable as the page scrolls.
 */
public class DestinationDetailActivity extends AppCompatActivity {

    public static final String ARG_PARAM = "arg_destination";
    /**
     * Opaque white; alpha 0 makes the action bar start fully transparent.
     */
    public ColorDrawable actionBarDrawable;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarDrawable = new ColorDrawable(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(actionBarDrawable);
            // An empty title keeps any text off the bar while it is transparent.
            getSupportActionBar().setTitle("");
            // Alpha is set on the same drawable instance the bar now uses, so the change shows at
            // once. With no action bar, the drawable is created but never shown.
            actionBarDrawable.setAlpha(0);
        }

        Destination destination = getIntent().getParcelableExtra(ARG_PARAM);
        // A null savedInstanceState means a first start. On rotation the restored fragment already
        // sits in android.R.id.content, so adding again would stack a second one. A missing place
        // leaves the screen blank.
        if (savedInstanceState == null && destination != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, DestinationDetailFragment.newInstance(destination)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
