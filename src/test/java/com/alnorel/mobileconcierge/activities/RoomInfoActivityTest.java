/*
 * Drives the Rooms screen the way a guest does and checks the room list, one room's expanding
 * details, and the full-screen gallery it opens. The room screen is built from the intent that
 * HotelInfoActivityTest.tile gives for the label Rooms. The gallery is then built from the intent
 * the room screen itself started, so the hand-off between the two screens is checked as well.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.idle;
import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.row;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.slides;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RoomInfoActivityTest {

    @Test
    public void j13_roomsAndTheirFullScreenGallery() {
        Intent intent = HotelInfoActivityTest.tile("Rooms");
        RoomInfoActivity rooms = Robolectric.buildActivity(RoomInfoActivity.class, intent).setup().get();
        RecyclerView list = rooms.findViewById(R.id.recycler_view_list);
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 1 is the second of the four rows, the Premier Room.
        View premier = row(list, 1);
        assertEquals("Premier Room", ((TextView) premier.findViewById(R.id.room_name)).getText().toString());
        assertEquals("₹ 8,900 / night", ((TextView) premier.findViewById(R.id.room_price)).getText().toString());

        // A tap opens the room's details; its pictures open full screen.
        premier.performClick();
        // The details are checked only after idle() has run, so anything the tap posted has taken
        // effect.
        idle();
        View details = premier.findViewById(R.id.room_expandable_container);
        assertEquals(View.VISIBLE, details.getVisibility());
        premier.findViewById(R.id.show_more_images).performClick();
        // next(rooms) returns the intent the room screen started for the picture button, and the
        // extra inside it asks for gallery mode.
        Intent open = next(rooms);
        assertEquals(GlobalVar.OPTION_GALLERY, open.getIntExtra(GlobalVar.OPTION_VAR, 0));
        FullScreenGalleryActivity gallery = Robolectric.buildActivity(FullScreenGalleryActivity.class, open).setup().get();
        View slider = gallery.findViewById(R.id.gallery);
        assertEquals(2, slides(slider));
        ViewPager pager = (ViewPager) ((ViewGroup) slider).getChildAt(0);
        // The arrows wrap around. With 2 slides the pager starts on slide 0. Right goes to 1,
        // right again wraps to 0, and left from 0 wraps back to 1.
        gallery.findViewById(R.id.right_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
        gallery.findViewById(R.id.right_arrow).performClick();
        assertEquals(0, pager.getCurrentItem());
        gallery.findViewById(R.id.left_arrow).performClick();
        assertEquals(1, pager.getCurrentItem());
    }
}
