/*
 * Shows a vertical list of conventions parsed from a JSON string carried in the launching intent.
 * The action bar gets an up arrow and a styled title taken from the "module_title" extra. The list
 * is built only when the JSON extra and the parsed list are both non-null; otherwise the screen
 * stays empty. scrollToPosition relies on the list field set in onCreate, so it needs a successful
 * parse first.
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
import com.alnorel.mobileconcierge.adapters.ConventionRecyclerAdapter;
import com.alnorel.mobileconcierge.model.Convention;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConventionActivity extends AppCompatActivity {

    private RecyclerView conventionRecyclerList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so custom fonts apply to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is changed only when a title extra exists; without one it keeps its
        // defaults and shows no up arrow.
        if(getSupportActionBar() != null && getIntent().getStringExtra("module_title") != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")));
        }
        setContentView(R.layout.activity_recycler_view);

        String json = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);

        if(json != null) {
            List<Convention> conventions = JsonParser.parseConventionJson(json);

            // A null result from the parser leaves the recycler view with no adapter or layout
            // manager.
            if(conventions != null) {
                conventionRecyclerList = findViewById(R.id.recycler_view_list);
                conventionRecyclerList.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                final ConventionRecyclerAdapter adapter = new ConventionRecyclerAdapter(this, conventions);
                conventionRecyclerList.setAdapter(adapter);
                conventionRecyclerList.setLayoutManager(layoutManager);
            }
        }
    }

    /**
     * Every menu item, including the up arrow, acts as back navigation, and returning true marks
     * the event as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    public void scrollToPosition(final int position) {
        // The smooth scroll is queued on the list to run 250 ms later rather than immediately.
        conventionRecyclerList.postDelayed(new Runnable() {
            @Override
            public void run() {
                conventionRecyclerList.smoothScrollToPosition(position);
            }
        }, 250);
    }
}
