/*
 * Robolectric tests of table booking: which buffets the chosen day and time offer, how buffet
 * counts behave, the opening-hours and date limits of the pickers, and the request sent to the
 * server. The next helper gives a date from tomorrow onward, so today's time limits apply only
 * where a test picks today. The when helper sets the date and then the time through the pickers'
 * listeners. The booking helper finds a restaurant in the server's table filter and opens the
 * booking screen with it. The api, find and start helpers come from the restaurant selection
 * tests.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.api;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfirmTableActivityTest {

    /** The coming day of the week, from tomorrow on. */
    static LocalDate next(DayOfWeek day) {
        // Starting from tomorrow means a call on a Friday for FRIDAY gives the Friday a week
        // ahead, never today.
        return LocalDate.now().plusDays(1).with(TemporalAdjusters.nextOrSame(day));
    }

    /** Picks the date and the time on the screen's pickers, as the guest does. */
    static void when(ConfirmTableActivity screen, LocalDate date, int hourOfDay, int minute) {
        // The date is set before the time because the time picker's limits depend on the day
        // chosen.
        screen.findViewById(R.id.request_date).performClick();
        // Running pending transactions makes the picker fragment findable by tag; its listener is
        // then called directly, without pressing OK.
        screen.getFragmentManager().executePendingTransactions();
        DatePickerDialog dates = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Request_Date");
        dates.getOnDateSetListener().onDateSet(dates, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        screen.findViewById(R.id.request_time).performClick();
        screen.getFragmentManager().executePendingTransactions();
        TimePickerDialog times = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag("Request_Time");
        times.getOnTimeSetListener().onTimeSet(times, hourOfDay, minute, 0);
    }

    static ConfirmTableActivity booking(String restaurant) {
        // Throws an AssertionError carrying the name if no listed restaurant matches it.
        for (Restaurant r : JsonParser.parseRestaurants(api("restaurant/filter/table")))
            if (r.getName().equals(restaurant))
                return start(ConfirmTableActivity.class, new Intent(ConciergeMobile.getInstance(), ConfirmTableActivity.class).putExtra(GlobalVar.MODULE_OBJECT, r));
        throw new AssertionError(restaurant);
    }

    private static RecyclerView buffets(ConfirmTableActivity screen) {
        return screen.findViewById(R.id.buffet_booking_recycler_view);
    }

    @Test
    public void j27_bookATableWithALaCarteAndTheBuffetOfThatEvening() {
        TestSupport.signIn();
        RestaurantMenusActivity menus = start(RestaurantMenusActivity.class, RestaurantSelectionActivityTest.restaurant("Book A Table", "Saffron"));
        assertEquals("Saffron", text(menus, R.id.restaurant_name));
        assertEquals(3, ((RecyclerView) menus.findViewById(R.id.buffets_recycler_view)).getAdapter().getItemCount());
        menus.findViewById(R.id.book_table).performClick();
        ConfirmTableActivity table = start(ConfirmTableActivity.class, shadowOf(menus).getNextStartedActivity());

        LocalDate friday = next(DayOfWeek.FRIDAY);
        // 20:00 is shown as 08:00 PM.
        when(table, friday, 20, 0);
        assertEquals("08:00 PM", text(table, R.id.request_time));
        table.findViewById(R.id.add_qty).performClick();
        table.findViewById(R.id.add_qty).performClick();
        ((ViewGroup) ((ViewGroup) table.findViewById(R.id.toggleSwitch)).getChildAt(0)).getChildAt(1).performClick();
        find(buffets(table), "Dinner Buffet").findViewById(R.id.add_qty).performClick();
        // Together with the two taps, the one Dinner Buffet place gives the total of 3; the
        // request below sends 2 for alacarte.
        assertEquals("3", text(table, R.id.total_pax));

        table.findViewById(R.id.book_table_container).performClick();
        MaterialDialog summary = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(summary.getRecyclerView(), "Dinner Buffet"));
        // The summary list has 5 rows, one of them the chosen buffet.
        assertEquals(5, summary.getRecyclerView().getAdapter().getItemCount());
        TestSupport.starts(table, () -> summary.getActionButton(DialogAction.POSITIVE).performClick());
        // The English locale keeps the month abbreviation in the toast the same whatever the
        // device's default locale.
        String day = friday.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
        assertEquals("Your table for 3 at Saffron is booked for " + day + ", 08:00 PM", ShadowToast.getTextOfLatestToast());

        JsonObject details = OrderFoodActivityTest.lastRequest().getAsJsonObject("details");
        // booked_at is sent as an ISO date and a 24-hour time.
        assertEquals(friday + " 20:00", details.get("booked_at").getAsString());
        assertEquals(2, details.get("alacarte").getAsInt());
        assertEquals("Dinner Buffet", details.getAsJsonArray("buffets").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void buffetsAreThoseOfTheDayAndTimeAndAChangeClearsTheirCounts() {
        TestSupport.signIn();
        ConfirmTableActivity table = booking("Saffron");
        // A Monday at 1 PM offers only the lunch buffet.
        when(table, next(DayOfWeek.MONDAY), 13, 0);
        assertEquals(1, buffets(table).getAdapter().getItemCount());
        assertNotNull(find(buffets(table), "Lunch Buffet"));
        find(buffets(table), "Lunch Buffet").findViewById(R.id.add_qty).performClick();
        assertEquals("1", text(table, R.id.total_pax));
        // No dinner buffet on a Monday evening.
        when(table, next(DayOfWeek.MONDAY), 20, 0);
        assertEquals(View.VISIBLE, table.findViewById(R.id.no_buffet_layout).getVisibility());
        assertEquals("0", text(table, R.id.total_pax));
        when(table, next(DayOfWeek.SUNDAY), 20, 0);
        assertEquals(1, buffets(table).getAdapter().getItemCount());
        assertNotNull(find(buffets(table), "Dinner Buffet"));
        // With nobody chosen there is nothing to book.
        table.findViewById(R.id.book_table_container).performClick();
        // With no one chosen, the book button shows a toast instead of the summary.
        assertEquals("Please select the number of people", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBuffetRowBoundAgainCountsOnFromItsPeople() {
        TestSupport.signIn();
        ConfirmTableActivity table = booking("Saffron");
        when(table, next(DayOfWeek.SUNDAY), 20, 0);
        RecyclerView list = buffets(table);
        find(list, "Dinner Buffet").findViewById(R.id.add_qty).performClick();
        find(list, "Dinner Buffet").findViewById(R.id.add_qty).performClick();
        // The row scrolls off and back: its holder is bound again, then the guest adds one more.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(find(list, "Dinner Buffet"));
        // Binding the same holder again at position 0 must keep its count of 2, and the next tap
        // must give 3 and update the total to match.
        list.getAdapter().onBindViewHolder(holder, 0);
        assertEquals("2", ((TextView) holder.itemView.findViewById(R.id.item_qty)).getText().toString());
        holder.itemView.findViewById(R.id.add_qty).performClick();
        assertEquals("3", ((TextView) holder.itemView.findViewById(R.id.item_qty)).getText().toString());
        assertEquals("3", text(table, R.id.total_pax));
    }

    @Test
    public void theTimeIsPickedWithinOpeningHoursAndTheDateFromToday() {
        TestSupport.signIn();
        ConfirmTableActivity table = booking("The Terrace Grill");
        when(table, next(DayOfWeek.TUESDAY), 19, 0);
        table.findViewById(R.id.request_time).performClick();
        table.getFragmentManager().executePendingTransactions();
        TimePickerDialog times = (TimePickerDialog) table.getFragmentManager().findFragmentByTag("Request_Time");
        // Open 06:00 PM to 11:30 PM.
        assertTrue(times.isOutOfRange(new Timepoint(7, 0)));
        assertTrue(times.isOutOfRange(new Timepoint(17, 59)));
        assertFalse(times.isOutOfRange(new Timepoint(18, 0)));
        assertFalse(times.isOutOfRange(new Timepoint(23, 30)));
        assertTrue(times.isOutOfRange(new Timepoint(23, 45)));
        // At Saffron, open all day, the picker reopens at 12:30 AM as just past midnight.
        ConfirmTableActivity saffron = booking("Saffron");
        when(saffron, next(DayOfWeek.TUESDAY), 0, 30);
        saffron.findViewById(R.id.request_time).performClick();
        saffron.getFragmentManager().executePendingTransactions();
        // With 00:30 chosen, the picker reopens with hour 0 selected.
        assertEquals(0, ((TimePickerDialog) saffron.getFragmentManager().findFragmentByTag("Request_Time")).getSelectedTime().getHour());
        // Today: from the later of the opening and now.
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        // The earliest time is the later of opening and now: at 10:00 it is 18:00, at 20:15 it is
        // 20:15.
        LocalTime from = now.isBefore(LocalTime.of(18, 0)) ? LocalTime.of(18, 0) : now;
        when(table, LocalDate.now(), 23, 0);
        table.findViewById(R.id.request_time).performClick();
        table.getFragmentManager().executePendingTransactions();
        times = (TimePickerDialog) table.getFragmentManager().findFragmentByTag("Request_Time");
        // One minute before the earliest time is out of range.
        assertTrue(times.isOutOfRange(new Timepoint(from.minusMinutes(1).getHour(), from.minusMinutes(1).getMinute())));
        // One minute after is checked only when the earliest time is before closing, since past
        // 23:30 it would also be out.
        if (from.isBefore(LocalTime.of(23, 30))) assertFalse(times.isOutOfRange(new Timepoint(from.plusMinutes(1).getHour(), from.plusMinutes(1).getMinute())));
        table.findViewById(R.id.request_date).performClick();
        table.getFragmentManager().executePendingTransactions();
        DatePickerDialog dates = (DatePickerDialog) table.getFragmentManager().findFragmentByTag("Request_Date");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // The date picker refuses yesterday and allows today; its months run from 0.
        assertTrue(dates.isOutOfRange(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth()));
        assertFalse(dates.isOutOfRange(LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1, LocalDate.now().getDayOfMonth()));
    }
}
