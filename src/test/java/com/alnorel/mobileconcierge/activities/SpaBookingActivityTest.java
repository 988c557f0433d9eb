/*
 * Books a spa package from the list through the confirm screen and checks the rules that screen
 * keeps: the number of persons, the days that can be picked, and how a time is adjusted for today.
 * The pickDate, pickTime and inDays helpers open the confirm screen's pickers and answer them as a
 * guest would. They are package-visible so other tests in this package can share them.
 * bookFirstPackage taps the first package's book label and builds the ConfirmRequestActivity from
 * the intent that tap started. Each test then drives that activity.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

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
public class SpaBookingActivityTest {

    /** The guest picks day in the confirm screen's date picker. */
    static void pickDate(ConfirmRequestActivity confirm, Calendar day) {
        confirm.findViewById(R.id.request_date).performClick();
        idle();
        // The picker is looked up by the tag "Request_Date", so the tap must have shown it first.
        // That is why idle() runs before the lookup.
        DatePickerDialog picker = (DatePickerDialog) confirm.getFragmentManager().findFragmentByTag("Request_Date");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Selecting a day alone does not tell the screen. notifyOnDateListener hands the chosen
        // date to the screen's listener, as OK would.
        picker.notifyOnDateListener();
        picker.dismiss();
        idle();
    }

    /** The guest picks hour:minute in the confirm screen's time picker. */
    static void pickTime(ConfirmRequestActivity confirm, int hour, int minute) {
        confirm.findViewById(R.id.request_time).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) confirm.getFragmentManager().findFragmentByTag("Request_Time");
        // The screen's own listener is called directly with the hour and minute, and the seconds
        // set to 0.
        picker.getOnTimeSetListener().onTimeSet(picker, hour, minute, 0);
        picker.dismiss();
        idle();
    }

    /**
     * Returns a Calendar for now moved by the given number of days. A negative number moves it
     * into the past, so inDays(-1) is yesterday and inDays(0) is now.
     */
    static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    static ConfirmRequestActivity bookFirstPackage(SpaBookingActivity spa) {
        View balinese = row(spa.findViewById(R.id.recycler_view_list), 0);
        TextView book = balinese.findViewById(R.id.book_appointment);
        // The book label carries the package price, so this also checks that row 0 is the 3500
        // package.
        assertEquals("(₹ 3500) Book appointment", book.getText().toString());
        book.performClick();
        // next(spa) is the intent the tap started, so the confirm screen receives exactly what the
        // list sends.
        return Robolectric.buildActivity(ConfirmRequestActivity.class, next(spa)).setup().get();
    }

    @Test
    public void j15_bookASpaPackageForThreeAndSeeItInTheHistory() {
        SpaBookingActivity spa = Robolectric.buildActivity(SpaBookingActivity.class, HotelInfoActivityTest.tile("Spa")).setup().get();
        assertEquals(3, ((RecyclerView) spa.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount());
        ConfirmRequestActivity confirm = bookFirstPackage(spa);
        assertEquals("Spa(Balinese Massage Package)", text(confirm, R.id.spa_package_request));
        assertEquals("₹ 3500", text(confirm, R.id.spa_price_request));

        Calendar day = inDays(3);
        // The date is formatted the same way the screen formats it, so the assertions compare like
        // with like.
        String date = Helper.getDateInDesiredFormat(day.getTime(), "dd MMM yyyy");
        pickDate(confirm, day);
        pickTime(confirm, 11, 30);
        assertEquals(date, text(confirm, R.id.request_date));
        assertEquals("11:30 AM", text(confirm, R.id.request_time));
        // The quantity starts at 1, and two taps on add raise it to 3.
        confirm.findViewById(R.id.add_qty).performClick();
        confirm.findViewById(R.id.add_qty).performClick();
        assertEquals("3", text(confirm, R.id.item_qty));

        confirm.findViewById(R.id.confirm_request).performClick();
        MaterialDialog summary = (MaterialDialog) ShadowDialog.getLatestDialog();
        idle();
        // texts collects the text shown in the summary dialog's view, and each expected piece must
        // appear somewhere in it.
        String shown = texts(summary.getView());
        assertTrue(shown, shown.contains("Balinese Massage Package") && shown.contains(date) && shown.contains("11:30 AM") && shown.contains("Persons"));
        summary.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming from the summary leads to the dashboard and shows a toast naming the package,
        // the number of persons, the date and the time.
        assertEquals(DashboardActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals("Balinese Massage is booked for 3 on " + date + " at 11:30 AM", ShadowToast.getTextOfLatestToast());

        RequestHistoryActivity history = Robolectric.buildActivity(RequestHistoryActivity.class).setup().get();
        View page = history.getWindow().getDecorView();
        // The history row appears only after an asynchronous load, so the test waits for the
        // booked package and its quantity first.
        TestSupport.waitFor(() -> texts(page).contains("Balinese Massage x 3"));
        String row = texts(page);
        assertTrue(row, row.contains(Helper.getDateInDesiredFormat(day.getTime(), "EEE, d MMM yyyy") + " at 11:30 AM"));
        // The total is the price times the persons: 3500 × 3 = 10500, shown with two decimals.
        assertTrue(row, row.contains("₹ 10500.00"));
    }

    @Test
    public void anExpandedCardBoundToAnotherPackageShowsItCollapsed() {
        SpaBookingActivity spa = Robolectric.buildActivity(SpaBookingActivity.class, HotelInfoActivityTest.tile("Spa")).setup().get();
        RecyclerView list = spa.findViewById(R.id.recycler_view_list);
        View card = row(list, 0);
        card.performClick();
        View services = card.findViewById(R.id.spa_package_child_container);
        TextView name = card.findViewById(R.id.spa_package_name);
        assertEquals(View.VISIBLE, services.getVisibility());
        // The card scrolls off and its holder is bound to the next package.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(card), 1);
        assertEquals(View.GONE, services.getVisibility());
        // A collapsed card also limits the package name to a single line.
        assertEquals(1, name.getMaxLines());
    }

    @Test
    public void j15_aGuestNotSignedInIsAskedToSignInBeforeBooking() {
        TestSupport.startApp();
        // Unlike tile, fromDashboard is used here after startApp, and the booking is refused for a
        // guest who is not signed in.
        SpaBookingActivity spa = Robolectric.buildActivity(SpaBookingActivity.class, TestSupport.fromDashboard("Spa")).setup().get();
        row(spa.findViewById(R.id.recycler_view_list), 0).findViewById(R.id.book_appointment).performClick();
        assertEquals("Sign in to order services and earn rewards", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(spa).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Exactly one activity is started, the sign-in screen, and no confirm screen follows it.
        assertNull(shadowOf(spa).getNextStartedActivity());
    }

    @Test
    public void rules_peopleFromOneToTenNoPastDayAndTodayMovesAnEarlierTimeUpToNow() {
        ConfirmRequestActivity confirm = bookFirstPackage(Robolectric.buildActivity(SpaBookingActivity.class, HotelInfoActivityTest.tile("Spa")).setup().get());
        assertEquals("1", text(confirm, R.id.item_qty));
        confirm.findViewById(R.id.subtract_qty).performClick();
        // Subtracting at 1 leaves the quantity at 1, so the lower bound is 1.
        assertEquals("1", text(confirm, R.id.item_qty));
        for (int i = 0; i < 12; i++) confirm.findViewById(R.id.add_qty).performClick();
        // Twelve taps from 1 would reach 13, but the count stops at 10.
        assertEquals("10", text(confirm, R.id.item_qty));

        // The date picker offers today on, no day before.
        confirm.findViewById(R.id.request_date).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) confirm.getFragmentManager().findFragmentByTag("Request_Date");
        Calendar yesterday = inDays(-1), today = inDays(0);
        assertTrue(picker.isOutOfRange(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH)));
        assertFalse(picker.isOutOfRange(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        picker.dismiss();
        // pickDate opens its own picker, so the one opened above is dismissed first.
        pickDate(confirm, inDays(1));

        // Going back to today keeps a later time and moves an earlier one up to now.
        pickTime(confirm, 23, 59);
        pickDate(confirm, today);
        // A later time on today, 23:59, is kept as it is and shown as 11:59 PM.
        assertEquals("11:59 PM", text(confirm, R.id.request_time));
        pickDate(confirm, inDays(1));
        pickTime(confirm, 0, 0);
        String before = Helper.getCurrentTimeAMPM();
        pickDate(confirm, today);
        String moved = text(confirm, R.id.request_time);
        // An earlier time on today, midnight, is raised to the current time. The clock can tick
        // between reading the time and moving the date, so either of the two readings is accepted.
        assertTrue(moved, moved.equals(before) || moved.equals(Helper.getCurrentTimeAMPM()));

        // The picker reopens at the time shown, 12:30 PM as noon, and OK keeps it.
        pickDate(confirm, inDays(1));
        pickTime(confirm, 12, 30);
        confirm.findViewById(R.id.request_time).performClick();
        idle();
        TimePickerDialog again = (TimePickerDialog) confirm.getFragmentManager().findFragmentByTag("Request_Time");
        // Reopening the picker at 12:30 PM selects hour 12, so noon is not read as midnight.
        assertEquals(12, again.getSelectedTime().getHour());
        // Pressing OK without changing anything must leave the shown time as it was.
        again.notifyOnDateListener();
        again.dismiss();
        assertEquals("12:30 PM", text(confirm, R.id.request_time));
    }
}
