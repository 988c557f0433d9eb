/*
 * Robolectric tests that walk a guest through booking a meeting room. The room list is opened from
 * the dashboard tile, a room is picked, and the week view of its detail screen is used to pick
 * hour slots, either by tapping or by calling the fragment's callbacks directly. The picked slots
 * are then confirmed on ConfirmRequestActivity. The helpers build on each other: weekOf returns
 * the detail activity, fragment pulls its fragment, shown asks that fragment for a month's events,
 * and picked keeps only the events the guest selected. The booked slot and the room names come
 * from the server fixture.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.fragments.MeetingRoomDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.idle;
import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.row;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetingRoomActivityTest {

    /** From the dashboard's tile, the week view of the room at position (1 is Yamuna: booked tomorrow 15:00-16:00). */
    static MeetingRoomDetailActivity weekOf(int position) {
        // Builds the room list with the intent the dashboard's "Meeting Rooms" tile would send,
        // and runs it through setup so the list is laid out.
        MeetingRoomActivity rooms = Robolectric.buildActivity(MeetingRoomActivity.class, HotelInfoActivityTest.tile("Meeting Rooms")).setup().get();
        RecyclerView list = rooms.findViewById(R.id.recycler_view_list);
        // The list must hold exactly three rooms, so that a position means a known room.
        assertEquals(3, list.getAdapter().getItemCount());
        // The book button starts the detail screen, and next(rooms) reads back the intent that
        // started it.
        row(list, position).findViewById(R.id.book_meeting_room).performClick();
        return Robolectric.buildActivity(MeetingRoomDetailActivity.class, next(rooms)).setup().get();
    }

    static MeetingRoomDetailFragment fragment(MeetingRoomDetailActivity detail) {
        // Assumes the detail activity hosts the week-view fragment as its first fragment. Any
        // other fragment placed ahead of it would make this cast fail.
        return (MeetingRoomDetailFragment) detail.getSupportFragmentManager().getFragments().get(0);
    }

    /** The events the fragment gives the week view for day's month. */
    static List<WeekViewEvent> shown(MeetingRoomDetailFragment fragment, Calendar day) {
        // Calendar.MONTH counts from 0, while onMonthChange is given a month counted from 1. A day
        // in March has MONTH 2, so month 3 is asked for. The result is copied so that callers can
        // filter it without touching the fragment's list.
        return new ArrayList<>(fragment.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1));
    }

    /**
     * Keeps only events marked selected, which are the guest's picks, so the server's booked slots
     * drop out.
     */
    static List<WeekViewEvent> picked(MeetingRoomDetailFragment fragment, Calendar day) {
        List<WeekViewEvent> picked = new ArrayList<>();
        for (WeekViewEvent e : shown(fragment, day)) if (e.isSelected()) picked.add(e);
        return picked;
    }

    static void tap(View view, float x, float y) {
        // The down and up events share a single point and are 50 ms apart, so the week view reads
        // them as a tap rather than a drag. idle() then runs the queued main-thread work so that
        // the effects of the tap can be seen.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Calendar at(int days, int hour) {
        // Counts days from now and sets the given hour. The minute is fixed at 20 so the time
        // falls inside the hour, not on its edge. For example, at(1, 9) is 09:20 tomorrow, and it
        // must still give the slot 09:00-10:00.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 20);
        return time;
    }

    @Test
    public void j16_bookTwoFreeHoursInAMeetingRoomDropOneAndSeeTheBooking() {
        MeetingRoomDetailActivity detail = weekOf(1);
        MeetingRoomDetailFragment fragment = fragment(detail);
        // Only the date of dayAfter is used, to check the slot's day and to pick the month to ask
        // for, so hour 0 is enough.
        Calendar tomorrow = at(1, 15), dayAfter = at(2, 0);
        // The server's booked slot is in the week view.
        WeekViewEvent booked = shown(fragment, tomorrow).get(0);
        assertEquals("BOOKED", booked.getName());
        // Start strings take the form "yyyy-MM-dd HH:mm", here tomorrow's date followed by "
        // 15:00".
        assertEquals(Helper.getDateInDesiredFormat(tomorrow.getTime(), "yyyy-MM-dd") + " 15:00", booked.getStartTimeStr());

        // Two taps, an hour apart, in the day after tomorrow's column (the rightmost of three).
        WeekView week = detail.findViewById(R.id.weekView);
        // Two pixels in from the right edge lands in the last column. Half the height picks an
        // hour row partway down the day.
        tap(week, week.getWidth() - 2, week.getHeight() / 2f);
        // The second tap is one dimen45 lower. The assertion on the slot hours below checks that
        // this distance moves exactly one hour row.
        tap(week, week.getWidth() - 2, week.getHeight() / 2f + detail.getResources().getDimension(R.dimen.dimen45));
        List<WeekViewEvent> slots = picked(fragment, dayAfter);
        assertEquals(2, slots.size());
        WeekViewEvent first = slots.get(0);
        // The first picked slot must lie on the day after tomorrow and start on the hour, even
        // though the tap fell partway through a row.
        assertEquals(dayAfter.get(Calendar.DATE), first.getStartTime().get(Calendar.DATE));
        assertEquals(0, first.getStartTime().get(Calendar.MINUTE));
        // Relies on the fragment listing the picked slots in time order, so the second slot starts
        // one hour after the first.
        assertEquals(first.getStartTime().get(Calendar.HOUR_OF_DAY) + 1, slots.get(1).getStartTime().get(Calendar.HOUR_OF_DAY));

        // Confirming with slots picked starts ConfirmRequestActivity. Its intent is read back and
        // used to build that screen.
        detail.findViewById(R.id.confirmMeetingRoom).performClick();
        Intent toConfirm = next(detail);
        ConfirmRequestActivity confirm = Robolectric.buildActivity(ConfirmRequestActivity.class, toConfirm).setup().get();
        assertEquals("Yamuna", text(confirm, R.id.spa_package_request));
        ListView list = confirm.findViewById(R.id.listview_request);
        // One list row for each picked slot.
        assertEquals(2, list.getAdapter().getCount());
        // The second slot is dropped before confirming.
        list.getAdapter().getView(1, null, list).findViewById(R.id.deleteSlot).performClick();
        assertEquals(1, list.getAdapter().getCount());
        confirm.findViewById(R.id.confirm_request).performClick();
        // Confirming returns to the dashboard, and the toast counts only the slot that remains.
        assertEquals(DashboardActivity.class.getName(), next(confirm).getComponent().getClassName());
        assertEquals("1 slot booked in Yamuna", ShadowToast.getTextOfLatestToast());

        RequestHistoryActivity history = Robolectric.buildActivity(RequestHistoryActivity.class).setup().get();
        View page = history.getWindow().getDecorView();
        // The history screen fills in later, so the test polls until the room name appears.
        TestSupport.waitFor(() -> texts(page).contains("Yamuna"));
        String shown = texts(page);
        // The page text is passed as the failure message so a mismatch shows what was on screen.
        // The booked slot must appear with its date in "dd MMMM yyyy" form.
        assertTrue(shown, shown.contains("Conference room booking") && shown.contains("Slot selected")
                && shown.contains(Helper.getDateInDesiredFormat(first.getStartTime().getTime(), "dd MMMM yyyy")));
    }

    @Test
    public void rules_noPastHoursBookedSlotsIgnoredAndPickedSlotsDroppedByTapOrOnTheConfirmScreen() {
        MeetingRoomDetailActivity detail = weekOf(1);
        MeetingRoomDetailFragment fragment = fragment(detail);
        Calendar yesterday = at(-1, 10), tomorrow = at(1, 15);
        String day = Helper.getDateInDesiredFormat(tomorrow.getTime(), "yyyy-MM-dd");
        // Yesterday at 10:20 is in the past, so the click is refused with a toast and nothing is
        // picked.
        fragment.onEmptyViewClicked(yesterday);
        assertEquals("You cannot book slots in the past", ShadowToast.getTextOfLatestToast());
        assertTrue(picked(fragment, yesterday).isEmpty());
        // A booked slot is not picked by a tap.
        WeekViewEvent booked = shown(fragment, tomorrow).get(0);
        // Tapping the booked event must neither select it nor add a second event, so the month
        // still holds exactly one.
        fragment.onEventClick(booked, new RectF());
        assertEquals(1, shown(fragment, tomorrow).size());
        // Nothing picked, nothing to confirm.
        detail.findViewById(R.id.confirmMeetingRoom).performClick();
        assertEquals("Select slots to book the meeting room", ShadowToast.getTextOfLatestToast());
        // With nothing picked, no screen is started.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // An empty hour gives a slot of that whole hour; a tap on it drops it.
        fragment.onEmptyViewClicked(at(1, 9));
        // The click at 09:20 becomes a slot covering the whole hour, from 09:00 to 10:00.
        WeekViewEvent nine = picked(fragment, tomorrow).get(0);
        assertEquals(day + " 09:00", nine.getStartTimeStr());
        assertEquals(day + " 10:00", nine.getEndTimeStr());
        // Tapping a slot that is already picked removes it again.
        fragment.onEventClick(nine, new RectF());
        assertTrue(picked(fragment, tomorrow).isEmpty());

        // A slot dropped on the confirm screen leaves the week view when the guest goes back.
        fragment.onEmptyViewClicked(at(1, 9));
        fragment.onEmptyViewClicked(at(1, 10));
        detail.findViewById(R.id.confirmMeetingRoom).performClick();
        Intent toConfirm = next(detail);
        ConfirmRequestActivity confirm = Robolectric.buildActivity(ConfirmRequestActivity.class, toConfirm).setup().get();
        ListView list = confirm.findViewById(R.id.listview_request);
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteSlot).performClick();
        // Going back sets the confirm screen's result.
        confirm.onBackPressed();
        // The two activities were built separately, so the result is handed to the detail screen
        // by hand, with the original request intent.
        shadowOf(detail).receiveResult(toConfirm, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // Polls until the detail screen has applied the result, leaving only the 10:00 slot
        // picked.
        TestSupport.waitFor(() -> picked(fragment, tomorrow).size() == 1);
        assertEquals(day + " 10:00", picked(fragment, tomorrow).get(0).getStartTimeStr());
    }
}
