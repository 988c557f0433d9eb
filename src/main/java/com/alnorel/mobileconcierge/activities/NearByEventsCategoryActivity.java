/*
 * Lists event categories. Each category is a Module parsed from the JSON string under
 * GlobalVar.MODULE_JSON_KEY and shown through NearByEventsCategoryAdapter in the
 * destinationCategories list. The action bar gets an up button and a title only when a
 * "module_title" extra is present. The soft keyboard is kept hidden, and every menu item acts as
 * back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.WindowManager;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.NearByEventsCategoryAdapter;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NearByEventsCategoryActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_category);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the soft keyboard hidden whenever this window gains
        // focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        if (getSupportActionBar() != null && getIntent().getStringExtra("module_title") != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")));
        }

        // The list stays null when the JSON extra is missing or the parser returns null, and the
        // RecyclerView is then left without a layout manager or adapter.
        List<Module> eventModules = null;
        String modulesJSON = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        if (modulesJSON != null) {
            eventModules = JsonParser.parseModuleJson(modulesJSON);
        }

        if (eventModules != null) {
            RecyclerView categoryList = findViewById(R.id.destinationCategories);
            categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items
            // change.
            categoryList.setHasFixedSize(true);
            NearByEventsCategoryAdapter eventsCategoryAdapter = new NearByEventsCategoryAdapter(this, eventModules);
            categoryList.setAdapter(eventsCategoryAdapter);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
