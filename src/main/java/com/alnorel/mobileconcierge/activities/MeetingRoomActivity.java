/*
 * Shows a vertical list of meeting rooms and opens a detail screen for the room the user picks.
 * onCreate parses the JSON string passed under GlobalVar.MODULE_JSON_KEY with JsonParser and hands
 * the rooms to a MeetingRoomListAdapter. It passes this activity as the MeetingRoomChooseListener,
 * so picks come back through meetingRoomSelected. The action bar gets an up button and a title
 * only when a "module_title" extra is present. roomsRecyclerList is assigned only when the JSON
 * extra exists, and scrollToPosition reads that field, so it needs that branch to have run.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.MeetingRoomListAdapter;
import com.alnorel.mobileconcierge.interfaces.MeetingRoomChooseListener;
import com.alnorel.mobileconcierge.model.MeetingRoom;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MeetingRoomActivity extends AppCompatActivity implements MeetingRoomChooseListener {

    private RecyclerView roomsRecyclerList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before it is attached lets the Calligraphy library apply its
        // fonts to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void meetingRoomSelected(final MeetingRoom meetingRoom) {
        final Intent roomIntent = new Intent();
        roomIntent.setClass(this, MeetingRoomDetailActivity.class);
        Bundle args = new Bundle();
        // The room travels as a Parcelable under MeetingRoomDetailActivity.ARG_PARAM, the key that
        // activity uses to read it back.
        args.putParcelable(MeetingRoomDetailActivity.ARG_PARAM, meetingRoom);
        roomIntent.putExtras(args);
        startActivity(roomIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        // Both checks must pass, so a missing title extra leaves the action bar without an up
        // button as well as without a title.
        if (getSupportActionBar() != null && getIntent().getStringExtra("module_title") != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getIntent().getStringExtra("module_title")));
        }


        String meetingJSON = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        // Without the JSON extra the list is never found or given an adapter, and
        // roomsRecyclerList stays null.
        if (meetingJSON != null) {
            final List<MeetingRoom> meetingRooms = JsonParser.parseMeetingRoomJson(meetingJSON);

            roomsRecyclerList = findViewById(R.id.recycler_view_list);
            // Fixed size tells RecyclerView that adapter changes do not alter its own size, so it
            // can skip re-measuring itself.
            roomsRecyclerList.setHasFixedSize(true);
            roomsRecyclerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // The activity is passed twice: once as the Context and once as the listener that
            // receives the chosen room.
            final MeetingRoomListAdapter meetingRoomListAdapter = new MeetingRoomListAdapter(this, meetingRooms, this);
            roomsRecyclerList.setAdapter(meetingRoomListAdapter);

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back.
        onBackPressed();
        return true;

    }

    @SuppressWarnings("unused")
    public void scrollToPosition(final int position) {
        // The scroll is posted to run on the UI thread at least 250 ms later, after work already
        // queued there.
        roomsRecyclerList.postDelayed(new Runnable() {
            @Override
            public void run() {
                roomsRecyclerList.smoothScrollToPosition(position);
            }
        }, 250);
    }
}
