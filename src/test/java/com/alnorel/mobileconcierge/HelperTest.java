/*
 * Robolectric tests that pin down the Helper rules the screens depend on: date formatting and
 * parsing, elapsed-time text, inclusive time windows that may wrap past midnight, price text with
 * half-up rounding, capped discounts, the sign-in gate before booking, and preference reads with a
 * colour fallback. Each test compares fixed inputs with exact expected strings or numbers, so a
 * change to a format pattern or a rounding rule shows up here. The booking and preference tests
 * write the shared preferences they then read.
 */
package com.alnorel.mobileconcierge;

import android.app.Activity;
import android.content.Intent;

import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the screens rest on: dates and times, prices and discounts, the booking gate, preferences and theme. */
@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    /**
     * One minute in milliseconds, used to step the elapsed-time test across its thresholds.
     */
    private static final long MIN = 60_000L;

    @Test
    public void datesConvertInTheFormatsTheScreensParseBack() {
        // Calendar months count from 0, so month 0 is January. The same instant is later parsed
        // back from text to check that the formats round-trip.
        Date date = new GregorianCalendar(2031, 0, 5, 19, 30).getTime();
        assertEquals("05 Jan 2031", Helper.getDateInDesiredFormat(date, GlobalVar.UI_DATE_FORMAT));
        assertEquals("07:30 PM", Helper.getDateInDesiredFormat(date, GlobalVar.TIME_FORMAT));
        // A null date formats to an empty string instead of throwing.
        assertEquals("", Helper.getDateInDesiredFormat(null, GlobalVar.UI_DATE_FORMAT));
        assertEquals(date, Helper.convertToDateFormat("2031-01-05 19:30", GlobalVar.DATE_TIME_FORMAT));
        assertNull(Helper.convertToDateFormat("tomorrow", GlobalVar.UI_DATE_FORMAT));
        assertNull(Helper.convertStringToDateWithFormat(null, GlobalVar.DATE_TIME_FORMAT));
        // The check-in time is read in any of three layouts.
        assertEquals(new GregorianCalendar(2031, 0, 5, 19, 30, 15).getTime(), Helper.convertStringToDate("2031-01-05 19:30:15"));
        assertEquals(date, Helper.convertStringToDate("2031-01-05 19:30"));
        assertEquals(new GregorianCalendar(2031, 0, 5).getTime(), Helper.convertStringToDate("2031-01-05"));
        // A day-first slash layout is not among the accepted ones, so it gives null.
        assertNull(Helper.convertStringToDate("05/01/2031"));
        assertNull(Helper.convertStringToDate(null));
        // Picker values (month from 0, hour 0-23) shown as the booking screens read them back.
        assertEquals("05 Jan 2031", Helper.changeDateFormatToDisplay(2031, 0, 5));
        assertEquals("29 Feb 2032", Helper.changeDateFormatToDisplay(2032, 1, 29));
        // Hour 0 reads as 12 AM and hour 12 as 12 PM, the two edges of the 12-hour conversion.
        assertEquals("12:05 AM", Helper.changeTimeFormatToDisplay(0, 5));
        assertEquals("12:00 PM", Helper.changeTimeFormatToDisplay(12, 0));
        assertEquals("07:30 PM", Helper.changeTimeFormatToDisplay(19, 30));
        // Today's ISO date, parsed and reformatted, must equal the ready-made UI date, so the two
        // helpers agree.
        assertEquals(Helper.getCurrentDateUIFormat(), Helper.getDateInDesiredFormat(
                Helper.convertToDateFormat(Helper.getCurrentDate(), GlobalVar.ISO_DATE_FORMAT), GlobalVar.UI_DATE_FORMAT));
        // Buffet days, matched against English day names.
        assertEquals(Arrays.asList("Monday", "Tuesday", "Sunday"), Helper.getListOfDaysFromString("monday, TUESDAY,, Sunday "));
        // The line above shows case normalised, blanks trimmed and the empty item between two
        // commas dropped. A null input gives an empty list, not null.
        assertTrue(Helper.getListOfDaysFromString(null).isEmpty());
    }

    @Test
    public void elapsedTimeReadsAsMinutesHoursYesterdayDaysOrTheDate() {
        // Each check sits at or just before a threshold. Under a minute gives "Just now", then
        // minutes, then hours below a day, "Yesterday" for the whole second day, days below a
        // week, and from seven days on the start date itself.
        Date from = new GregorianCalendar(2031, 0, 5, 10, 0).getTime();
        long t = from.getTime();
        assertEquals("Just now", Helper.getDifferenceInDates(from, new Date(t + 59_000)));
        assertEquals("1 min ago", Helper.getDifferenceInDates(from, new Date(t + MIN)));
        assertEquals("59 min ago", Helper.getDifferenceInDates(from, new Date(t + 59 * MIN)));
        assertEquals("1 hour ago", Helper.getDifferenceInDates(from, new Date(t + 60 * MIN)));
        // One millisecond short of a day still reads 23 hours, so the switch to "Yesterday" falls
        // exactly at 24 hours.
        assertEquals("23 hours ago", Helper.getDifferenceInDates(from, new Date(t + 24 * 60 * MIN - 1)));
        assertEquals("Yesterday", Helper.getDifferenceInDates(from, new Date(t + 24 * 60 * MIN)));
        assertEquals("Yesterday", Helper.getDifferenceInDates(from, new Date(t + 48 * 60 * MIN - 1)));
        assertEquals("2 days ago", Helper.getDifferenceInDates(from, new Date(t + 48 * 60 * MIN)));
        assertEquals("6 days ago", Helper.getDifferenceInDates(from, new Date(t + 7 * 24 * 60 * MIN - 1)));
        assertEquals("05 Jan 2031", Helper.getDifferenceInDates(from, new Date(t + 7 * 24 * 60 * MIN)));
        // A null start gives an empty string.
        assertEquals("", Helper.getDifferenceInDates(null, from));
    }

    @Test
    public void timeIntervalsIncludeBothEndsAndMayCrossMidnight() {
        // The window is closed at both ends: 07:00 AM and 10:30 AM are inside, while one minute
        // past either edge is out.
        assertTrue(Helper.isTimeBetweenTimeInterval("07:00 AM", "07:00 AM", "10:30 AM"));
        assertTrue(Helper.isTimeBetweenTimeInterval("10:30 AM", "07:00 AM", "10:30 AM"));
        assertFalse(Helper.isTimeBetweenTimeInterval("10:31 AM", "07:00 AM", "10:30 AM"));
        assertFalse(Helper.isTimeBetweenTimeInterval("06:59 AM", "07:00 AM", "10:30 AM"));
        assertTrue(Helper.isTimeBetweenTimeInterval("12:45 PM", "12:30 PM", "03:30 PM"));
        // The same clock reading with AM instead of PM falls outside, so the marker is taken into
        // account.
        assertFalse(Helper.isTimeBetweenTimeInterval("12:45 AM", "12:30 PM", "03:30 PM"));
        // 10 PM to 2 AM runs past midnight.
        assertTrue(Helper.isTimeBetweenTimeInterval("11:15 PM", "10:00 PM", "02:00 AM"));
        // Midnight lies inside a window that wraps from 10 PM, which covers late evening and early
        // morning together.
        assertTrue(Helper.isTimeBetweenTimeInterval("12:00 AM", "10:00 PM", "02:00 AM"));
        assertTrue(Helper.isTimeBetweenTimeInterval("02:00 AM", "10:00 PM", "02:00 AM"));
        assertTrue(Helper.isTimeBetweenTimeInterval("10:00 PM", "10:00 PM", "02:00 AM"));
        assertFalse(Helper.isTimeBetweenTimeInterval("02:01 AM", "10:00 PM", "02:00 AM"));
        assertFalse(Helper.isTimeBetweenTimeInterval("09:59 PM", "10:00 PM", "02:00 AM"));
        // Open all day, and unreadable times.
        assertTrue(Helper.isTimeBetweenTimeInterval("11:59 PM", "12:00 AM", "11:59 PM"));
        // Only the all-day window is used for the current-time variant, so its expected result
        // holds at any minute the test runs.
        assertTrue(Helper.isCurrentTimeBetweenTimeInterval("12:00 AM", "11:59 PM"));
        assertFalse(Helper.isTimeBetweenTimeInterval("noon", "12:00 AM", "11:59 PM"));
        // A missing bound gives false instead of an exception.
        assertFalse(Helper.isTimeBetweenTimeInterval("10:00 AM", null, "11:59 PM"));
    }

    @Test
    public void pricesShowTheCurrencyAndRoundHalfUp() {
        // The plain format drops trailing zeros (1250, not 1250.00). The padded one keeps two
        // decimals, negatives included.
        assertEquals("₹ 120.5", Helper.setPriceFormat(120.5));
        assertEquals("₹ 1250", Helper.setPriceFormat(1250));
        assertEquals("₹ 0", Helper.setPriceFormat(0));
        assertEquals("₹ 120.50", Helper.setPriceFormatWithZeroes(120.5));
        assertEquals("₹ -20.00", Helper.setPriceFormatWithZeroes(-20));
        // The order screen reads a fee back from its text.
        String fee = Helper.setPriceFormatWithZeroes(1250.75);
        // Stripping the symbol from the padded text and parsing must give back the exact amount,
        // so no thousands separators may appear there.
        assertEquals(1250.75, Double.parseDouble(fee.replace(ConciergeMobile.getInstance().getString(R.string.currency_symbol), "").trim()), 0);
        // Rounding is half-up on the decimal value: 1.005 and 2.675 are stored as doubles slightly
        // below those values, yet must become 1.01 and 2.68.
        assertEquals(1.01, Helper.doubleToTwoPlaces(1.005), 0);
        assertEquals(2.68, Helper.doubleToTwoPlaces(2.675), 0);
        assertEquals(230.25, Helper.doubleToTwoPlaces(230.254), 0);
        // Negative halves round away from zero: -0.245 becomes -0.25.
        assertEquals(-0.25, Helper.doubleToTwoPlaces(-0.245), 0);
        // Both price texts round a half paisa the same way as the totals.
        assertEquals("₹ 1.01", Helper.setPriceFormat(1.005));
        assertEquals("₹ 1.01", Helper.setPriceFormatWithZeroes(1.005));
        assertEquals("₹ 0.13", Helper.setPriceFormat(0.125));
        assertEquals("₹ 0.13", Helper.setPriceFormatWithZeroes(0.125));
        assertEquals("12,500", Helper.convertToCommaSeparatedValue(12500));
        assertEquals("1,234,567", Helper.convertToCommaSeparatedValue(1234567));
        assertEquals("0", Helper.convertToCommaSeparatedValue(0));
        assertEquals("2", Helper.formatDoubleValue(2f));
        assertEquals("1.5", Helper.formatDoubleValue(1.5f));
    }

    @Test
    public void discountsArePercentOrValueAndNeverExceedTheAmount() {
        // A percent discount takes that share of the amount: 10 percent of 200 is 20, and 5
        // percent of 250 is 12.5.
        assertEquals(20, Helper.calDiscountValue(200, 10, GlobalVar.DISCOUNT_PERCENT), 1e-9);
        assertEquals(12.5, Helper.calDiscountValue(250, 5, GlobalVar.DISCOUNT_PERCENT), 1e-9);
        assertEquals(50, Helper.calDiscountValue(200, 50, GlobalVar.DISCOUNT_VALUE), 1e-9);
        // A null type is treated like a fixed value, so 50 comes off as it stands.
        assertEquals(50, Helper.calDiscountValue(200, 50, null), 1e-9);
        // Either type is capped at the amount: 300 off 200 and 150 percent of 200 both give 200.
        assertEquals(200, Helper.calDiscountValue(200, 300, GlobalVar.DISCOUNT_VALUE), 1e-9);
        assertEquals(200, Helper.calDiscountValue(200, 150, GlobalVar.DISCOUNT_PERCENT), 1e-9);
        assertEquals(0, Helper.calDiscountValue(0, 10, GlobalVar.DISCOUNT_VALUE), 1e-9);
    }

    @Test
    public void bookingNeedsASignedInGuestElseOpensSignIn() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the gate reads the new flag on the very next line.
        ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false).commit();
        assertFalse(Helper.isConditionMetBeforeBooking(screen));
        // When signed out, the gate returns false, starts the sign-in screen and shows the footer
        // message as the latest toast.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(screen.getString(R.string.before_sign_in_footer_msg), ShadowToast.getTextOfLatestToast());

        ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, true).commit();
        assertTrue(Helper.isConditionMetBeforeBooking(screen));
        // The earlier intent was already taken off the queue by getNextStartedActivity, so null
        // here means the signed-in pass started nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void preferencesNeverGiveNullAndTheThemeIsAlwaysAColour() {
        // A stored null reads back as an empty string, an unset boolean as false, and an unknown
        // int key as 0.
        ConciergeMobile.getInstance().getSharedPreference().edit().putString(GlobalVar.ORG_TOKEN, null).commit();
        assertEquals("", Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
        assertFalse(Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN));
        assertEquals(0, Helper.getUserInfoFromPrefInt("no_such_key"));

        // With no colour stored yet, the theme falls back to black.
        assertEquals("#000000", Helper.getThemeColor());
        // Each pair is a stored value and the theme expected from it: hex is upper-cased, a
        // leading alpha byte is dropped, a colour name is resolved, and unreadable or empty text
        // falls back to black.
        String[][] stored = {{"#7b1e3a", "#7B1E3A"}, {"#807B1E3A", "#7B1E3A"}, {"red", "#FF0000"},
                {"not a colour", "#000000"}, {"", "#000000"}};
        for (String[] pair : stored) {
            ConciergeMobile.getInstance().getSharedPreference().edit().putString(GlobalVar.ORG_COLOR, pair[0]).commit();
            // The stored value is passed as the failure message, so a failing case names its
            // input.
            assertEquals(pair[0], pair[1], Helper.getThemeColor());
        }
    }
}
