/*
 * Opens the gym screen the way the signed-in sample guest reaches it from the dashboard tile. It
 * checks the location, the mail line, four facilities and two slides. It then taps the brochure
 * and follows the PDF viewer intent that the tap starts. That intent must lead to a non-empty file
 * whose name is also saved in the preferences.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.slides;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GymDetailActivityTest {

    @Test
    public void j14_gymDetailsAndBrochure() {
        Intent intent = HotelInfoActivityTest.tile("Gym");
        // setup() runs the screen through create, start and resume, so its views are filled before
        // they are read.
        GymDetailActivity gym = Robolectric.buildActivity(GymDetailActivity.class, intent).setup().get();
        assertEquals("Level 2, East Wing", text(gym, R.id.gymLocation));
        assertTrue(text(gym, R.id.gymMailId).endsWith(": fitness@aravaligrand.example"));
        assertEquals(4, ((RecyclerView) gym.findViewById(R.id.gymFacilities)).getAdapter().getItemCount());
        assertEquals(2, slides(gym.findViewById(R.id.gym_slider)));

        View brochure = gym.findViewById(R.id.brochure);
        assertEquals(View.VISIBLE, brochure.getVisibility());
        brochure.performClick();
        Intent view = next(gym);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is found from the intent's data path, and its name must be the brochure name
        // saved in the preferences plus .pdf.
        File pdf = new File(view.getData().getPath());
        assertEquals("Fitness studio brochure.pdf", pdf.getName());
        assertTrue(pdf.length() > 0);
        assertEquals("Fitness studio brochure", Helper.getUserInfoFromPref(GlobalVar.VAR_GYM_BROCHURE_NAME));
    }
}
