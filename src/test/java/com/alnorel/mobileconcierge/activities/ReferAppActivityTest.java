/*
 * Checks the referral screen opened from the drawer. The code shown must match the guest's loyalty
 * record, and the bonus message must read as expected. Share must open a chooser wrapping a plain
 * send intent whose text carries the upper-cased code and the share link. Copy must put the code
 * on the clipboard and confirm it with a toast.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferAppActivityTest {

    @Test
    public void j38_shareAndCopyTheReferralCode() {
        Intent intent = LoyaltyProfileActivityTest.fromDrawer(R.id.menu_refer);
        ReferAppActivity activity = Robolectric.buildActivity(ReferAppActivity.class, intent).setup().get();
        // The expected code comes from the loyalty record on the test backend, not from the screen
        // itself.
        String code = VerifyPhoneActivityTest.loyalty().get("referral_code").getAsString();
        assertEquals(code, text(activity, R.id.referral_code));
        assertEquals("Refer a friend and earn 250 points when they sign up", text(activity, R.id.referral_message));

        activity.findViewById(R.id.referral_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The invitation text carries the code upper-cased, while the screen and the clipboard
        // show it as stored.
        assertTrue(text, text.startsWith("I'm inviting you to join Aravali Circle Program. Use my code " + code.toUpperCase()
                + " at the time of sign up and get 250 bonus points."));
        assertTrue(text, text.contains("https://loyalty-share.example/app/ARAVALI"));

        activity.findViewById(R.id.referral_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip holds the code exactly as stored.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
