/*
 * Tests the housekeeping request screen, where ticking a service row asks in a dialog for Now or
 * Later, and Later opens a time picker fragment. tick drives that dialog on the main looper and
 * returns the picker so that a test can answer or cancel it. The first test sends the request and
 * reads back what the backend received. The second checks the picker's lower bound and that
 * cancelling unticks the row.
 */
package com.alnorel.mobileconcierge.activities;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.widgets.SmoothCheckBox;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HouseKeepingActivityTest {

    /** Ticks the service's row and answers the schedule dialog: Now, or Later and the time picker. */
    private static TimePickerDialog tick(HouseKeepingActivity screen, String service, boolean now) {
        find(screen.findViewById(R.id.service_list), service).performClick();
        // Runs 300 ms of main-looper time so that steps posted by the click, such as showing the
        // schedule dialog, have run before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MaterialDialog schedule = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button answers Now and the negative answers Later, as the row texts
        // asserted in the tests show.
        schedule.getActionButton(now ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        // The picker is shown through a fragment transaction, and running pending transactions
        // lets findFragmentByTag see it at once.
        screen.getFragmentManager().executePendingTransactions();
        // For Now no picker is looked up, so null is returned and callers ignore it.
        return now ? null : (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("SelectTimeDialog");
    }

    @Test
    public void j29_housekeepingNowAndLaterForTheRoom() {
        TestSupport.signIn();
        HouseKeepingActivity screen = start(HouseKeepingActivity.class, RequestAmenitiesActivityTest.roomService(R.id.housekeeping_container));
        tick(screen, "Room cleaning", true);
        assertEquals("NOW", text(find(screen.findViewById(R.id.service_list), "Room cleaning"), R.id.serviceTime));
        TimePickerDialog later = tick(screen, "Laundry pickup", false);
        // The picker is answered with the current hour and minute, because Later refuses earlier
        // times. The row then shows that time formatted as hh:mm a, so 14:05 shows as 02:05 PM.
        LocalTime at = LocalTime.now();
        later.getOnTimeSetListener().onTimeSet(later, at.getHour(), at.getMinute(), 0);
        String time = at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH));
        assertEquals("Later at " + time, text(find(screen.findViewById(R.id.service_list), "Laundry pickup"), R.id.serviceTime));

        screen.findViewById(R.id.request_view).performClick();
        RequestAmenitiesActivityTest.confirmFor(screen, 0);
        // The backend's last request carries the type HOUSEKEEPING, room 205 and the ticked
        // services in the order they were ticked. Now is stored as NOW, and Later as the same
        // formatted time the row showed.
        JsonObject request = OrderFoodActivityTest.lastRequest();
        assertEquals("HOUSEKEEPING", request.get("request_type_name").getAsString());
        assertEquals("205", request.get("roomNum").getAsString());
        JsonArray items = request.getAsJsonObject("details").getAsJsonArray("service_items");
        assertEquals("NOW", items.get(0).getAsJsonObject().get("serviceTime").getAsString());
        assertEquals("Laundry pickup", items.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(time, items.get(1).getAsJsonObject().get("serviceTime").getAsString());
    }

    @Test
    public void laterIsFromNowOnAndCancellingThePickerUnticksTheService() {
        TestSupport.signIn();
        HouseKeepingActivity screen = start(HouseKeepingActivity.class, RequestAmenitiesActivityTest.roomService(R.id.housekeeping_container));
        TimePickerDialog later = tick(screen, "Shoe shine", false);
        LocalTime now = LocalTime.now();
        // The guards avoid wrapping around midnight: LocalTime subtracts a minute past 00:00 into
        // 23:59, and adds a minute past 23:59 into 00:00. In either case the compared time would
        // no longer be one minute earlier or later on the same day.
        if (now.isAfter(LocalTime.of(0, 0, 59))) assertTrue(later.isOutOfRange(new Timepoint(now.minusMinutes(1).getHour(), now.minusMinutes(1).getMinute())));
        if (now.isBefore(LocalTime.of(23, 59))) assertFalse(later.isOutOfRange(new Timepoint(now.plusMinutes(1).getHour(), now.plusMinutes(1).getMinute())));
        // Cancelling the picker leaves the service unticked, so the request button finds nothing
        // chosen and shows the toast instead of sending.
        later.onCancel(later.getDialog());
        RecyclerView list = screen.findViewById(R.id.service_list);
        assertFalse(((SmoothCheckBox) find(list, "Shoe shine").findViewById(R.id.serviceCheckBox)).isChecked());
        screen.findViewById(R.id.request_view).performClick();
        assertEquals("Please select or type the help you need", ShadowToast.getTextOfLatestToast());
    }
}
