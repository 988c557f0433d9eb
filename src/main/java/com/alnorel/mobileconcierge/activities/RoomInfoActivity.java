/*
 * Shows the rooms carried as JSON in the launching intent as a vertical scrolling list. onCreate
 * sets the action-bar title from the optional "module_title" extra. It then parses the
 * MODULE_JSON_KEY extra with JsonParser and binds the resulting rooms to a RoomListAdapter.
 * scrollToPosition lets code that holds this activity scroll that list after a short delay.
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
import com.alnorel.mobileconcierge.adapters.RoomListAdapter;
import com.alnorel.mobileconcierge.model.Room;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RoomInfoActivity extends AppCompatActivity {

    /**
     * Assigned only when the JSON yields a non-null room list; scrollToPosition reads it.
     */
    private RecyclerView roomsRecyclerList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so text views inflated by this activity get its
        // configured font.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            if(getIntent().getStringExtra("module_title") != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(2);
                // Upper-cases the title, unlike the other module screens here; e.g. "rooms" is
                // shown as "ROOMS".
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title").toUpperCase()));
            }
        }

        setContentView(R.layout.activity_recycler_view);
        String jsonString = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        // Stays null when the extra is missing, which leaves the list view with no adapter.
        List<Room> roomList = null;
        if(jsonString != null) {
            roomList = JsonParser.parseRoomsJson(jsonString);
        }

        if(roomList != null) {
            roomsRecyclerList = findViewById(R.id.recycler_view_list);
            roomsRecyclerList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            RoomListAdapter roomListAdapter = new RoomListAdapter(this, roomList);
            roomsRecyclerList.setAdapter(roomListAdapter);
            roomsRecyclerList.setLayoutManager(linearLayoutManager);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled above, acts like Back; returning true
        // consumes the event.
        onBackPressed();
        return true;
    }

    public void scrollToPosition(final int position) {
        // The scroll runs on the UI thread about 250 ms later, not at once; e.g. position 3
        // smooth-scrolls until the fourth room is on screen.
        roomsRecyclerList.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomsRecyclerList.smoothScrollToPosition(position);
            }
        }, 250);
    }
}
