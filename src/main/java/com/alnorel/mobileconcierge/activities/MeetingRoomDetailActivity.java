/*
 * Shows one meeting room's detail fragment, titled with the room's name, using the Parcelable
 * under "arg_meeting_room". Without a room, no fragment is added and the screen stays blank. Every
 * menu item, including up, goes back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.fragments.MeetingRoomDetailFragment;
import com.alnorel.mobileconcierge.model.MeetingRoom;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the week view of the meeting room passed under "arg_meeting_room".
 */
public class MeetingRoomDetailActivity extends AppCompatActivity {

    public static final String ARG_PARAM = "arg_meeting_room";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the action bar setup because the title comes from it.
        MeetingRoom meetingRoom = getIntent().getParcelableExtra(ARG_PARAM);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            // A missing room or room name keeps the default title.
            if (meetingRoom != null && meetingRoom.getRoomName() != null)
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, meetingRoom.getRoomName()));
        }
        // The fragment manager restores the fragment after recreation, so it is added only once.
        if (savedInstanceState == null && meetingRoom != null) {
            // android.R.id.content is the activity's root content view, so no layout of its own is
            // needed.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MeetingRoomDetailFragment.newInstance(meetingRoom)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }
}
