/*
 * Robolectric tests drive cab booking from the place search screen, through the confirm screen, to
 * the request the server stores and the guest's request history. The two picker helpers open the
 * date or time field, wait for the picker fragment and find it by its tag, so the confirm screen
 * must already be set up. The tests read back what the app sent by fetching the server's list of
 * hotel requests and taking the first entry's cab details. Every test runs with a shadow class
 * from the weather tests applied through the class annotation.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.android.airmapview.AirMapView;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;
import com.alnorel.mobileconcierge.model.Cab;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;
import servers.Servers;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherActivityTest.NoGeocoderResults.class)
public class CabBookingActivityTest {

    /** Opens the date picker, taps the day and presses OK. */
    static DatePickerDialog pickDate(Activity screen, LocalDate day) {
        // The click only queues the picker's fragment transaction, so the main looper is idled
        // before the fragment can be found by tag.
        screen.findViewById(R.id.request_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dpd = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Request_Date");
        // LocalDate months run 1 to 12 but the picker's run 0 to 11, so a March day passes month
        // 2.
        dpd.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Pressing OK, rather than calling the listener, goes through the picker's own handling;
        // the looper is then idled so the screen's date listener has run before the caller reads
        // the fields.
        dpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dpd;
    }

    /** Opens the time picker and sets the time it hands back on OK. */
    static TimePickerDialog pickTime(Activity screen, int hour, int minute) {
        screen.findViewById(R.id.request_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog tpd = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Request_Time");
        // Unlike pickDate, this hands the time straight to the screen's listener with zero
        // seconds, and returns the picker so callers can query the limits it opened with.
        tpd.getOnTimeSetListener().onTimeSet(tpd, hour, minute, 0);
        return tpd;
    }

    /**
     * Builds the confirm screen directly from a Cab extra under the CAB module key, skipping the
     * search screen; the coordinates are the same ones the map test waits for.
     */
    private static ConfirmRequestActivity confirmCab(String place) {
        Cab cab = new Cab();
        cab.setPlace(place);
        cab.setLatitude(28.6129);
        cab.setLongitude(77.2295);
        Intent intent = new Intent().putExtra(GlobalVar.MODULE_KEY, "CAB").putExtra(GlobalVar.MODULE_OBJECT, cab);
        return Robolectric.buildActivity(ConfirmRequestActivity.class, intent).setup().get();
    }

    @Test
    public void j19_bookCabToAPlaceFoundOnTheMap() {
        TestSupport.signIn();
        CabBookingActivity cab = Robolectric.buildActivity(CabBookingActivity.class, TestSupport.fromDashboard("Book A Cab")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Types the query into the search field and takes suggestion 0, returning the text that
        // ends up in the field.
        assertEquals("India Gate, Rajpath, India Gate", WeatherActivityTest.pick(cab.findViewById(R.id.autocomplete), "india gate", 0));
        // The hotel's geocode gives the place's coordinates, and the map moves there.
        AirMapView map = ((AirMapFragment) cab.getSupportFragmentManager().findFragmentById(R.id.mapContainer)).airMapView;
        // Polls until the map's centre equals the place's coordinates exactly, so booking starts
        // only after the map has moved.
        TestSupport.waitFor(() -> map.getCenter().latitude == 28.6129 && map.getCenter().longitude == 77.2295);
        cab.findViewById(R.id.cab_book_button).performClick();

        // The book button's intent carries the place on to the confirm screen, whose title shows
        // it.
        ConfirmRequestActivity confirm = Robolectric.buildActivity(ConfirmRequestActivity.class, shadowOf(cab).getNextStartedActivity()).setup().get();
        assertEquals("India Gate, Rajpath, India Gate", text(confirm, R.id.spa_package_request));
        // Two days ahead keeps today's limit on the earliest time out of the way.
        LocalDate day = LocalDate.now().plusDays(2);
        pickDate(confirm, day);
        pickTime(confirm, 18, 30);
        ((ToggleSwitch) confirm.findViewById(R.id.toggleSwitch)).setCheckedTogglePosition(1);
        // Each tap adds one to the people count, which starts at 1, so two taps give the 3 people
        // sent below.
        confirm.findViewById(R.id.add_qty).performClick();
        confirm.findViewById(R.id.add_qty).performClick();
        confirm.findViewById(R.id.confirm_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The booking completes asynchronously, so the test waits for the success toast; its text
        // includes the distance, here 2.0 km.
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your cab to India Gate, Rajpath, India Gate (2.0 km) is booked"));
        assertEquals(DashboardActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());

        // The first request in the server's list is the booking just made; its cab_details hold
        // what the app posted.
        JsonObject sent = JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests", null))
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("cab_details");
        // Toggle position 1 is sent as ROUND_TRIP.
        assertEquals("ROUND_TRIP", sent.get("tripType").getAsString());
        assertEquals(3, sent.get("people").getAsInt());
        // The pick-up time is sent as an ISO date and a 24-hour time, so 6:30 PM becomes 18:30.
        assertEquals(day + " 18:30", sent.get("pickUpTime").getAsString());
        assertEquals(28.6129, sent.get("latitude").getAsDouble(), 1e-9);

        // The booking comes back in the guest's request history.
        RequestHistoryActivity history = Robolectric.buildActivity(RequestHistoryActivity.class).setup().get();
        // The history row joins trip type and people, as in "Round trip | 3 people".
        TestSupport.waitFor(() -> TestSupport.shown(history.getWindow().getDecorView(), "India Gate, Rajpath, India Gate")
                && TestSupport.shown(history.getWindow().getDecorView(), "Round trip | 3 people"));
    }

    @Test
    public void cabBookingNeedsAPlacePickedFromTheList() {
        TestSupport.startApp();
        CabBookingActivity cab = Robolectric.buildActivity(CabBookingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView field = cab.findViewById(R.id.autocomplete);
        TestSupport.drain(cab);
        cab.findViewById(R.id.cab_book_button).performClick();
        // With nothing picked, the book button sets an error on the search field instead of moving
        // on.
        assertEquals("Please select the location", String.valueOf(field.getError()));
        // Typed text that was never picked from the suggestions is no destination either.
        field.setText("Lodhi Garden");
        cab.findViewById(R.id.cab_book_button).performClick();
        assertEquals("Please select the location", String.valueOf(field.getError()));
        assertNull(shadowOf(cab).getNextStartedActivity());
    }

    @Test
    public void cabDateTimeAndPeopleRules() {
        TestSupport.signIn();
        ConfirmRequestActivity confirm = confirmCab("Lodhi Garden, Lodhi Road");
        TestSupport.drain(confirm);
        // People: one to ten.
        confirm.findViewById(R.id.subtract_qty).performClick();
        assertEquals("1", text(confirm, R.id.item_qty));
        // Twelve taps from 1 would reach 13, but the count stops at 10.
        for (int k = 0; k < 12; k++) confirm.findViewById(R.id.add_qty).performClick();
        assertEquals("10", text(confirm, R.id.item_qty));

        // No day before today; today's time picker starts at now, a later day's at midnight.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = pickDate(confirm, LocalDate.now());
        assertEquals(LocalDate.now().toString(), String.format("%tF", dpd.getMinDate()));
        TimePickerDialog today = pickTime(confirm, 0, 0);
        // For today, midnight must be out of range, except when the test runs during hour 0, where
        // it can still be in range.
        assertTrue(now.get(Calendar.HOUR_OF_DAY) == 0 || today.isOutOfRange(new Timepoint(0, 0)));
        assertFalse(today.isOutOfRange(new Timepoint(23, 59)));
        // A past time on today is moved up to now when today is picked.
        pickDate(confirm, LocalDate.now());
        assertEquals(Helper.getCurrentTimeAMPM(), text(confirm, R.id.request_time));
        pickDate(confirm, LocalDate.now().plusDays(1));
        // For a later day the picker starts at midnight, which shows as 12:00 AM.
        assertFalse(pickTime(confirm, 0, 0).isOutOfRange(new Timepoint(0, 0)));
        assertEquals("12:00 AM", text(confirm, R.id.request_time));

        // One way by default; the summary shows what is sent, and the server turns away more than a cab takes.
        confirm.findViewById(R.id.confirm_request).performClick();
        MaterialDialog summary = (MaterialDialog) ShadowDialog.getLatestDialog();
        summary.getActionButton(DialogAction.POSITIVE).performClick();
        // The screen allows 10 people but the server refuses more than 7; the error comes back as
        // a toast, and no screen is started.
        TestSupport.waitFor(() -> "A cab takes 1 to 7 people".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // Six taps from 10 leave 4 people, within the server's limit.
        for (int k = 0; k < 6; k++) confirm.findViewById(R.id.subtract_qty).performClick();
        confirm.findViewById(R.id.confirm_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Your cab to Lodhi Garden"));
        JsonObject sent = JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests", null))
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("cab_details");
        // The toggle was never touched, so the trip goes as ONE_WAY.
        assertEquals("ONE_WAY", sent.get("tripType").getAsString());
        assertEquals(4, sent.get("people").getAsInt());
        assertEquals(LocalDate.now().plusDays(1) + " 00:00", sent.get("pickUpTime").getAsString());
    }
}
