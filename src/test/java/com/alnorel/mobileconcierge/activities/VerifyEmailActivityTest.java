/*
 * Checks the email verification screen, both end to end and on failed updates. In the end-to-end
 * test the screen is opened from the profile. A new address is submitted, and the link is read
 * from the hotel's mail list and followed on the server. The activity is then taken through a
 * pause and resume so it checks again, and the verified state must show on screen, in the
 * preferences and on the server. The error test sets the gateway so the profile call fails or
 * never answers. A connection toast must appear, the progress dialog must close, and the stored
 * email must stay the sample guest's.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servers.Servers;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyEmailActivityTest {

    @Test
    public void j33_verifyANewEmailThroughTheMailedLink() {
        TestSupport.signIn();
        LoyaltyProfileActivity profile = Robolectric.buildActivity(LoyaltyProfileActivity.class).setup().get();
        profile.findViewById(R.id.profile_email).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ActivityController<VerifyEmailActivity> controller = Robolectric.buildActivity(VerifyEmailActivity.class, intent).setup();
        VerifyEmailActivity activity = controller.get();
        // The label reads Verify only once the screen has finished loading. Nothing is typed
        // before then.
        TestSupport.waitFor(() -> text(activity, R.id.verify_email).equals("Verify"));

        String email = "asha.r@example.org";
        ((EditText) activity.findViewById(R.id.verify_email_field)).setText(email);
        activity.findViewById(R.id.verify_email_button).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.resend_email).getVisibility() == View.VISIBLE);
        assertEquals("A verification link has been sent to " + email + ". Did not get it? Tap resend.", text(activity, R.id.resend_email_text));
        // After sending, the resend prompt appears and the verify button stays disabled.
        assertFalse(activity.findViewById(R.id.verify_email_button).isEnabled());

        // The guest opens the mailed link, then comes back to the app.
        String mail = Servers.call("GET", "https://backend.example/hotel/mail?email=" + email, null);
        Servers.call("GET", JsonParser.parseString(mail).getAsJsonArray().get(0).getAsJsonObject().get("link").getAsString(), null);
        // Stopping and restarting the activity plays the guest coming back to the app. The screen
        // only shows the new state after this.
        controller.pause().stop().restart().resume();
        TestSupport.waitFor(() -> Helper.getUserInfoFromPrefBoolean(GlobalVar.USER_EMAIL_VERIFIED));
        assertEquals("Verified", text(activity, R.id.verify_email));
        assertEquals(email, Helper.getUserInfoFromPref(GlobalVar.USER_EMAIL));
        // The server's guest record for the new address must have email_verified set to 1.
        assertTrue(VerifyPhoneActivityTest.guest(email).get("email_verified").getAsInt() == 1);
    }

    /** A gateway's error page, or a server that never answers, is told as a connection error and lets go of the screen. */
    @Test
    public void updateErrorsAreTold() {
        TestSupport.signIn();
        VerifyEmailActivity activity = Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
        TestSupport.waitFor(() -> text(activity, R.id.verify_email).equals("Verify"));
        ((EditText) activity.findViewById(R.id.verify_email_field)).setText("asha.r@example.org");

        TestSupport.gateway("down=profile");
        activity.findViewById(R.id.verify_email_button).performClick();
        // With the gateway set to down=profile, the update fails, a connection toast appears, and
        // the resend prompt stays hidden.
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.resend_email).getVisibility());

        TestSupport.gateway("down=&stall=profile");
        // The toast from the first failure is cleared, so the wait below can only be met by the
        // stalled call.
        ShadowToast.reset();
        activity.findViewById(R.id.verify_email_button).performClick();
        // While the request stalls, a dialog is showing. It must be closed once the error is told.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure changes the email stored on the device.
        assertEquals(TestSupport.GUEST_EMAIL, Helper.getUserInfoFromPref(GlobalVar.USER_EMAIL));
    }
}
