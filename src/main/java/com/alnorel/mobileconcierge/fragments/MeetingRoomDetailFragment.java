/*
 * Shows a meeting room's bookings on a week calendar and lets the user pick hour-long future slots
 * to book. All events live in one map keyed by month strings. The week view pulls a month's list
 * from that map through onMonthChange, and taps on empty cells or on picked slots add to or remove
 * from those lists before asking for a redraw. The confirm button gathers every event whose name
 * holds the selected-slot marker and opens the confirmation screen with request code 101. A
 * RESULT_OK reply lists slots that RefreshView then removes from the same map. The map stays null
 * until onActivityCreated or setMonthWiseEventListMap fills it, and the empty-cell and confirm
 * handlers do nothing useful before then.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.ConfirmRequestActivity;
import com.alnorel.mobileconcierge.activities.MeetingRoomDetailActivity;
import com.alnorel.mobileconcierge.interfaces.RemoveMeetingEventListener;
import com.alnorel.mobileconcierge.model.MeetingRoom;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MeetingRoomDetailFragment extends Fragment implements View.OnClickListener, MonthLoader.MonthChangeListener,
        WeekView.EmptyViewClickListener, WeekView.EventClickListener, RemoveMeetingEventListener {

    private static final String ARG_MEETING_ROOM = "arg_meeting_room";
    /**
     * Incremented before each new pick, so the first picked slot gets id 1001, the next 1002, and
     * so on. It is not reset when setMonthWiseEventListMap replaces the map.
     */
    int nextEventId = 1000;

    /**
     * Keys are the two-digit 1-based month, "/", then the year. For example, Calendar.MARCH (2)
     * plus 1 gives "03" followed by "/" and the year. onEmptyViewClicked, onEventClick and
     * onMonthChange must build keys the same way, or a month's events will not show.
     */
    private HashMap<String, List<WeekViewEvent>> monthWiseEventListMap;
    /**
     * getSelectedSlots finds picks by substring match on this marker, so any loaded event whose
     * name contains it is counted as a pick too.
     */
    private static String SELECTED_SLOT = "SLOT SELECTED";
    private WeekView mWeekView;
    /**
     * Created in onCreateView and used only to format the start and end strings stored on new
     * picks.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Copied onto each new pick together with the name below. Both are set only by
     * setMonthWiseEventListMap.
     */
    private int meetingRoomId;
    private String meetingRoomName;

    /**
     * Returns all slots that are selected by user
     */
    private List<WeekViewEvent> getSelectedSlots() {
        // Walks every month list in HashMap order, so the result is not sorted by time. The list
        // is new, but it holds the same event objects that sit in the map.
        List<WeekViewEvent> weekViewEventList = new ArrayList<>();
        for (String key : monthWiseEventListMap.keySet()) {
            for (WeekViewEvent weekViewEvent : monthWiseEventListMap.get(key)) {
                if (weekViewEvent.getName().contains(SELECTED_SLOT)) {
                    weekViewEventList.add(weekViewEvent);
                }
            }
        }
        return weekViewEventList;
    }

    /**
     * The room travels as a parcelable argument. onActivityCreated reads it back, so it survives
     * fragment re-creation.
     */
    public static MeetingRoomDetailFragment newInstance(MeetingRoom meetingRoom) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEETING_ROOM, meetingRoom);

        MeetingRoomDetailFragment fragment = new MeetingRoomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MeetingRoomDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so mWeekView is already inflated when the
        // listeners are attached here.
        mWeekView.goToToday();
        mWeekView.setOnEventClickListener(this);
        mWeekView.setMonthChangeListener(this);
        mWeekView.setEmptyViewClickListener(this);
        mWeekView.setShowDistinctPastFutureColor(true);
        mWeekView.setShowNowLine(true);
        mWeekView.setVerticalFlingEnabled(true);

        // Without arguments the map stays null until the host calls setMonthWiseEventListMap.
        if (getArguments() != null) {
            MeetingRoom currentMeetingRoom = getArguments().getParcelable(ARG_MEETING_ROOM);
            if (currentMeetingRoom != null)
                setMonthWiseEventListMap(currentMeetingRoom.getWeekViewEvent(),
                        currentMeetingRoom.getId(), currentMeetingRoom.getRoomName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 matches the request code used in onClick.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK, the reply's SLOTS_LIST extra holds the slots that must leave the
                // calendar.
                List<WeekViewEvent> eventsRemoved = data.getParcelableArrayListExtra(GlobalVar.SLOTS_LIST);
                // Passes the fragment's own map instance, so the removals show up in what the week
                // view reads.
                new RefreshView(getActivity(), monthWiseEventListMap, eventsRemoved).execute();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("RESULT CANCELLED");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirmMeetingRoom) {
            // A null map means no room has been loaded, so there is nothing to confirm.
            if (monthWiseEventListMap != null) {
                List<WeekViewEvent> weekViewEventList = getSelectedSlots();
                if (!weekViewEventList.isEmpty()) {
                    Intent intent = new Intent(getActivity(), ConfirmRequestActivity.class);
                    intent.putExtra(GlobalVar.MODULE_KEY, "CONFERENCE");
                    // Copied into an ArrayList because putParcelableArrayListExtra requires that
                    // type.
                    intent.putParcelableArrayListExtra(GlobalVar.SLOTS_LIST, new ArrayList<>(weekViewEventList));
                    // Calling the fragment's startActivityForResult sends the result back to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, 101);
                } else {
                    TastyToast.makeText(getActivity(), getString(R.string.select_slots_to_book_meeting_room),
                            TastyToast.LENGTH_LONG, TastyToast.WARNING);
                }
            } else {
                TastyToast.makeText(getActivity(), getString(R.string.select_meeting_room),
                        TastyToast.LENGTH_LONG, TastyToast.WARNING);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meeting_event_fragment, container, false);
        mWeekView = view.findViewById(R.id.weekView);
        // Locale.ENGLISH keeps the formatted times independent of the device language.
        simpleDateFormat = new SimpleDateFormat(GlobalVar.DATE_TIME_FORMAT, Locale.ENGLISH);
        view.findViewById(R.id.confirmMeetingRoom).setBackground(new ActionButtonDrawable(getActivity()));
        view.findViewById(R.id.confirmMeetingRoom).setOnClickListener(this);
        // Three days and a custom hour height apply only inside the detail activity. Elsewhere the
        // week view keeps its defaults.
        if (getActivity() instanceof MeetingRoomDetailActivity) {
            mWeekView.setNumberOfVisibleDays(3);
            mWeekView.setHourHeight((int) (getActivity().getResources().getDimension(R.dimen.dimen45)));
        }
        return view;
    }

    @Override
    public void onEmptyViewClicked(Calendar time) {
        if (monthWiseEventListMap != null) {
            // Snaps to the top of the hour, so a tap at 14:37 yields a 14:00–15:00 slot.
            time.set(Calendar.MINUTE, 0);
            // Cloned before the add below, because time is then moved forward an hour and reused
            // for the end string.
            Calendar selectedDateStart = (Calendar) time.clone();
            time.add(Calendar.HOUR, 1);
            Calendar selectedDateEnd = (Calendar) time.clone();
            // A midnight end is pulled back one minute so the slot stays on its day: 23:00-00:00
            // becomes 23:00-23:59. A noon end is kept.
            if (selectedDateEnd.get(Calendar.HOUR_OF_DAY) == 0 && selectedDateEnd.get(Calendar.MINUTE) == 0)
                selectedDateEnd.add(Calendar.MINUTE, -1);

            Date todayDate = new Date();

            // The start must be later than now. At 14:20, a tap in the 14:00 row starts at 14:00,
            // which is already past, so it is refused and the view jumps back to today.
            if (todayDate.before(selectedDateStart.getTime())) {
                nextEventId++;
                WeekViewEvent newEvent = new WeekViewEvent(nextEventId, SELECTED_SLOT.toUpperCase(),
                        selectedDateStart, selectedDateEnd);
                newEvent.setColor(ContextCompat.getColor(getActivity(), R.color.book_event_color));
                newEvent.setStartTime(simpleDateFormat.format(selectedDateStart.getTime()));
                // The end string comes from time, not selectedDateEnd. A 23:00 slot therefore
                // stores the next day's 00:00 here, while its calendar end is 23:59.
                newEvent.setEndTime(simpleDateFormat.format(time.getTime()));
                newEvent.setMeetingRoomId(meetingRoomId);
                newEvent.setMeetingRoomName(meetingRoomName);
                // The key comes from the start's month, so a slot is filed under the month it
                // begins in.
                String selectedMonth = String.format(Locale.ENGLISH, "%02d", (selectedDateStart.get(Calendar.MONTH) + 1))
                        + "/" + selectedDateStart.get(Calendar.YEAR);
                List<WeekViewEvent> monthEventList;
                if (!monthWiseEventListMap.containsKey(selectedMonth))
                    monthEventList = new ArrayList<>();
                else
                    monthEventList = monthWiseEventListMap.get(selectedMonth);
                // onEventClick removes only events with this flag set, so loaded bookings cannot
                // be cleared by tapping them.
                newEvent.setIsSelected(true);
                monthEventList.add(newEvent);
                // The put is what stores a newly created month list. For an existing list it is
                // harmless.
                monthWiseEventListMap.put(selectedMonth, monthEventList);
                updateEventListWithUserTryingToBook();
            } else {
                mWeekView.goToToday();
                TastyToast.makeText(getActivity(), getString(R.string.cannot_book_slots_for_the_past),
                        TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            }
        }
    }

    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Taps on events not picked by the user are ignored.
        if (event.isSelected()) {
            String selectedMonth = String.format(Locale.ENGLISH, "%02d", (event.getStartTime().get(Calendar.MONTH) + 1))
                    + "/" + event.getStartTime().get(Calendar.YEAR);
            List<WeekViewEvent> monthEventList = monthWiseEventListMap.get(selectedMonth);
            // contains and remove match by the list's equality on WeekViewEvent.
            if (monthEventList != null && monthEventList.contains(event)) {
                monthEventList.remove(event);
                // Empty months are dropped, so onMonthChange returns a fresh empty list for them.
                if (monthEventList.isEmpty())
                    monthWiseEventListMap.remove(selectedMonth);
                else
                    monthWiseEventListMap.put(selectedMonth, monthEventList);
            }
            updateEventListWithUserTryingToBook();
        }
    }

    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // newMonth is used as is, with no +1, so it is treated as the same 1-based number the
        // other key builders produce.
        String selectedMonth = String.format(Locale.ENGLISH, "%02d", newMonth) + "/" + newYear;
        if (monthWiseEventListMap != null && monthWiseEventListMap.containsKey(selectedMonth))
            return monthWiseEventListMap.get(selectedMonth);
        else
            return new ArrayList<>();
    }

    @Override
    public void removeMeetingEvent(WeekViewEvent weekViewEvent) {
        // Removes the event from every month list but leaves empty lists in place. The map must be
        // non-null here, since there is no check.
        for (String key : monthWiseEventListMap.keySet()) {
            List<WeekViewEvent> eventList = monthWiseEventListMap.get(key);
            if (eventList.contains(weekViewEvent)) {
                eventList.remove(weekViewEvent);
            }
        }
    }

    public void setMonthWiseEventListMap(HashMap<String, List<WeekViewEvent>> eventList, int meetingRoomId,
                                         String meetingRoomName) {
        this.meetingRoomId = meetingRoomId;
        this.meetingRoomName = meetingRoomName;
        // The copy is shallow: the map is new, but the month lists are shared with the caller's
        // map, so adding or removing picks changes those lists too.
        if (eventList != null)
            monthWiseEventListMap = new HashMap<>(eventList);
        else
            monthWiseEventListMap = new HashMap<>();
        // mWeekView must already be inflated, so calls to this must come after onCreateView.
        mWeekView.notifyDatasetChanged();
    }

    public void updateEventListWithUserTryingToBook() {
        // The redraw makes the week view call onMonthChange again and read the current lists.
        mWeekView.notifyDatasetChanged();
    }

    /**
     * Removes the returned slots while a spinner that cannot be cancelled blocks input. It holds the
     * same map instance as the fragment, whose lists the week view reads on the UI thread, so the
     * removal runs there too, in onPostExecute, before the redraw.
     */
    private class RefreshView extends AsyncTask<Void, Void, Void> {

        /**
         * The same instance the fragment holds, not a copy.
         */
        private HashMap<String, List<WeekViewEvent>> monthWiseEventListMap;
        private List<WeekViewEvent> eventsRemoved;
        private Context context;
        private SimpleArcDialog simpleArcDialog;

        private RefreshView(Context context, HashMap<String, List<WeekViewEvent>> monthWiseEventListMap, List<WeekViewEvent> eventsRemoved) {
            this.monthWiseEventListMap = monthWiseEventListMap;
            this.eventsRemoved = eventsRemoved;
            this.context = context;
            // Built against the context given at construction, which is the host activity.
            simpleArcDialog = new SimpleArcDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ArcConfiguration configuration = new ArcConfiguration(context);
            configuration.setColors(new int[]{ContextCompat.getColor(context, R.color.list_selector_blue)});
            configuration.setText(context.getString(R.string.refreshing_view));
            simpleArcDialog.setConfiguration(configuration);
            simpleArcDialog.setCanceledOnTouchOutside(false);
            simpleArcDialog.setCancelable(false);
            simpleArcDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            for (String key : monthWiseEventListMap.keySet()) {
                // Removes by list equality from each month and leaves any emptied lists in the
                // map.
                monthWiseEventListMap.get(key).removeAll(eventsRemoved);
            }
            // The spinner is dismissed before the redraw, so the refreshed calendar is not
            // covered.
            simpleArcDialog.dismiss();
            updateEventListWithUserTryingToBook();
        }
    }
}
