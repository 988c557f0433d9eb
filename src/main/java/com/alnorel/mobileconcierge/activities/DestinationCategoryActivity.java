/*
 * Builds a vertical list of category modules from the JSON string in the intent and titles the
 * action bar from the module title extra. Calligraphy wraps the base context so the app's fonts
 * apply to every view. onCreate builds the whole screen once from the intent, and every menu item,
 * including the up arrow, simply goes back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.DestinationCategoryAdapter;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the destination categories (place types) parsed from the JSON string extra.
 */
public class DestinationCategoryActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_category);

        // The title and up arrow are set only when the title extra exists; without it the bar
        // keeps its default title and has no up arrow.
        if (getSupportActionBar() != null && getIntent().getStringExtra(GlobalVar.MOD_TITLE) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra(GlobalVar.MOD_TITLE)));
        }

        String modulesJSON = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        // A missing extra skips parsing. If the parser returns null, no adapter is set and the
        // list stays empty instead of failing.
        List<Module> destinationModules = modulesJSON != null ? JsonParser.parseModuleJson(modulesJSON) : null;
        if (destinationModules != null) {
            RecyclerView categoryList = findViewById(R.id.destinationCategories);
            categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Fixed size tells RecyclerView that its own bounds do not depend on the adapter's
            // contents, so item changes need no re-layout of the list itself.
            categoryList.setHasFixedSize(true);
            categoryList.setAdapter(new DestinationCategoryAdapter(this, destinationModules));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
