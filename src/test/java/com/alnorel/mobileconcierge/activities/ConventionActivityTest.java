/*
 * Robolectric tests of convention venue enquiries. The enquiry helper goes from the dashboard tile
 * to the list of three venues, opens the first venue's detail and then its enquiry form. The fill
 * helper sets the occasion, guest count and details fields. One test checks the summary dialog and
 * the enquiry the server stores; the other checks that missing fields stop the form and that the
 * server refuses more guests than the venue holds.
 */
package com.alnorel.mobileconcierge.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.idle;
import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.row;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConventionActivityTest {

    /** From the dashboard's tile, the enquiry screen of the first venue (Grand Ballroom, up to 600 guests). */
    static ConfirmRequestActivity enquiry() {
        // The tile helper supplies the intent the dashboard's Conventions tile starts.
        ConventionActivity venues = Robolectric.buildActivity(ConventionActivity.class, HotelInfoActivityTest.tile("Conventions")).setup().get();
        RecyclerView list = venues.findViewById(R.id.recycler_view_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0 is the first attached row of the list.
        View ballroom = row(list, 0);
        assertEquals("Grand Ballroom", ((TextView) ballroom.findViewById(R.id.card_title)).getText().toString());
        ballroom.performClick();
        ConventionDetailActivity detail = Robolectric.buildActivity(ConventionDetailActivity.class, next(venues)).setup().get();
        assertEquals("Accommodates 600 Guests", text(detail, R.id.convention_capacity));
        detail.findViewById(R.id.convention_enquiry).performClick();
        // The enquiry button on the detail screen opens the same confirm screen used by other
        // requests.
        return Robolectric.buildActivity(ConfirmRequestActivity.class, next(detail)).setup().get();
    }

    static void fill(ConfirmRequestActivity confirm, String occasion, String guests, String details) {
        ((EditText) confirm.findViewById(R.id.edit_text)).setText(occasion);
        ((EditText) confirm.findViewById(R.id.edit_number)).setText(guests);
        ((EditText) confirm.findViewById(R.id.edit_detail)).setText(details);
    }

    @Test
    public void j17_enquireAboutAConventionVenue() {
        ConfirmRequestActivity confirm = enquiry();
        assertEquals("Grand Ballroom", text(confirm, R.id.spa_package_request));
        assertEquals("Continue", text(confirm, R.id.confirm_request));
        // The date helpers come from the spa booking tests and pick a day 30 days ahead.
        Calendar day = SpaBookingActivityTest.inDays(30);
        SpaBookingActivityTest.pickDate(confirm, day);
        // The screen and summary show the date as dd MMM yyyy, while the server gets yyyy-MM-dd.
        String date = Helper.getDateInDesiredFormat(day.getTime(), "dd MMM yyyy");
        fill(confirm, "Wedding reception", "250", "A vegetarian dinner");
        confirm.findViewById(R.id.confirm_request).performClick();
        MaterialDialog summary = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Idling before reading the summary lets its content be filled in.
        idle();
        String shown = texts(summary.getView());
        // The collected text is the assertion message, so a failure shows what the summary held.
        assertTrue(shown, shown.contains("Grand Ballroom") && shown.contains("Wedding reception") && shown.contains(date) && shown.contains("250"));
        summary.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(DashboardActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals("Thank you! Our events team will contact you about Wedding reception at Grand Ballroom", ShadowToast.getTextOfLatestToast());

        JsonArray enquiries = JsonParser.parseString(Servers.call("GET",
                "https://backend.example/hotel/enquiries?email=" + TestSupport.GUEST_EMAIL, null)).getAsJsonArray();
        // The enquiries are fetched by the guest's email, and exactly one is expected.
        assertEquals(1, enquiries.size());
        JsonObject sent = enquiries.get(0).getAsJsonObject();
        assertEquals("Grand Ballroom", sent.get("venue").getAsString());
        assertEquals("Wedding reception", sent.get("event").getAsString());
        assertEquals(Helper.getDateInDesiredFormat(day.getTime(), "yyyy-MM-dd"), sent.get("date").getAsString());
        // The guest count typed as "250" is sent as the number 250.
        assertEquals(250, sent.get("guests").getAsInt());
        assertEquals("A vegetarian dinner", sent.get("comments").getAsString());
    }

    @Test
    public void rules_occasionAndGuestsNeededAndNoMoreGuestsThanTheVenueHolds() {
        ConfirmRequestActivity confirm = enquiry();
        // An empty occasion or an empty guest count gets the same toast.
        fill(confirm, "", "250", "");
        confirm.findViewById(R.id.confirm_request).performClick();
        assertEquals("Please fill in all details", ShadowToast.getTextOfLatestToast());
        fill(confirm, "Product launch", "", "");
        confirm.findViewById(R.id.confirm_request).performClick();
        assertEquals("Please fill in all details", ShadowToast.getTextOfLatestToast());
        // The latest dialog is not a MaterialDialog, showing that the summary never opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);

        // 700 passes the form's own checks, so only the server's 600-guest limit stops it.
        fill(confirm, "Product launch", "700", "");
        confirm.findViewById(R.id.confirm_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "Grand Ballroom holds up to 600 guests".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // After the refusal, no screen is started and the guest has no stored enquiries.
        assertEquals("[]", Servers.call("GET", "https://backend.example/hotel/enquiries?email=" + TestSupport.GUEST_EMAIL, null).trim());
    }
}
