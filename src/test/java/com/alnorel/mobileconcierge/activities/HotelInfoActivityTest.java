package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static com.alnorel.mobileconcierge.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotelInfoActivityTest {

    /** Signs the sample guest in and taps the dashboard's tile named name: the screen it starts. */
    static Intent tile(String name) {
        TestSupport.signIn();
        return TestSupport.fromDashboard(name);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view at position i of a list, laid out. */
    static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Number of slides in a slider (its pager's pages). */
    static int slides(View slider) {
        return ((ViewPager) ((ViewGroup) slider).getChildAt(0)).getAdapter().getCount();
    }

    /** All the texts shown under root, one a line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        if (root instanceof TextView && root.isShown()) out.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.append(texts(((ViewGroup) root).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void j11_hotelInfoGalleryBrochureAndShare() {
        Intent intent = tile("Hotel Information");
        ActivityController<HotelInfoActivity> screen = Robolectric.buildActivity(HotelInfoActivity.class, intent).setup();
        HotelInfoActivity info = screen.get();
        assertEquals("The Aravali Grand", text(info, R.id.hotel_name));
        assertTrue(text(info, R.id.hotel_location).startsWith("14 Barakhamba Road"));
        assertTrue(text(info, R.id.hotel_description).contains("212 rooms"));
        assertEquals(3, slides(info.findViewById(R.id.hotel_info_slider)));
        // The slides cycle on, also after the guest has left the page and come back.
        ViewPager pager = (ViewPager) ((ViewGroup) info.findViewById(R.id.hotel_info_slider)).getChildAt(0);
        screen.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(1, pager.getCurrentItem());

        // The brochure is downloaded from the hotel, kept, and handed to a PDF viewer.
        info.findViewById(R.id.hotel_brochure).performClick();
        Intent view = next(info);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        File pdf = new File(view.getData().getPath());
        assertTrue(pdf.length() > 0);
        assertEquals("Hotel", Helper.getUserInfoFromPref(GlobalVar.VAR_HOTEL_BROCHURE_NAME));
        // A second tap opens the kept file without downloading it again.
        pdf.setLastModified(0);
        info.findViewById(R.id.hotel_brochure).performClick();
        assertEquals(view.getData(), next(info).getData());
        assertEquals(0, pdf.lastModified());

        info.findViewById(R.id.share_app_container).performClick();
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String message = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("The Aravali Grand, 14 Barakhamba Road") && message.contains("/app/ARAVALI"));
    }
}
