/*
 * Hosts the event details fragment for the Events object passed in the intent, under an action bar
 * that starts fully transparent and offers an up arrow that acts as back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.fragments.EventInfoFragment;
import com.alnorel.mobileconcierge.model.Events;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EventInfoActivity extends AppCompatActivity {

    /**
     * White background for the action bar. Its alpha is set to 0 at creation, so the bar starts
     * invisible.
     */
    public ColorDrawable actionBarDrawable;
    public static final String ARG_PARAM = "arg_event";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        actionBarDrawable = new ColorDrawable(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(actionBarDrawable);
            getSupportActionBar().setTitle("");
            // Transparency is applied only when an action bar exists. Without one the drawable is
            // created but never shown.
            actionBarDrawable.setAlpha(0);
        }

        // The fragment is added only when extras are present, directly into the content frame
        // without a layout. After recreation the fragment manager restores it itself, so no
        // second copy is added.
        if (getIntent() != null && getIntent().getExtras() != null
                && getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            // The extra under ARG_PARAM is cast to Events and handed to the fragment's factory.
            EventInfoFragment details = EventInfoFragment.newInstance((Events) getIntent().getExtras().getParcelable(ARG_PARAM));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back. Returning true marks the
        // selection as handled.
        onBackPressed();
        return true;
    }
}
