/*
 * Starts the app from the splash screen against the test servers. It checks that start-up loads
 * the hotel, stores the organisation token and the theme colour, then finishes and opens the login
 * screen. TestSupport.servers() runs before each test so the splash screen has servers to call.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() {
        TestSupport.servers();
    }

    @Test
    public void j1_startLoadsTheHotelAndOpensSignUp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Loading is asynchronous. The splash finishes itself once it is done, so the test waits
        // for that before reading what it started.
        TestSupport.waitFor(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreenActivity", next.getStringExtra(GlobalVar.SOURCE));
        assertFalse(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_TOKEN, "").isEmpty());
        // The stored theme colour must be a hex colour string beginning with #.
        assertTrue(Helper.getThemeColor().startsWith("#"));
    }
}
