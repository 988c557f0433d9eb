// Stand-in for com.alamkanak.weekview.MonthLoader (the app's fork of Android Week View): gets a
// month's events from the MonthChangeListener and keeps them until the data set changes.
package com.alamkanak.weekview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthLoader {

    public interface MonthChangeListener {
        /** The events of the month; newMonth is 1-based (January is 1). */
        List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth);
    }

    private final MonthChangeListener listener;
    private final Map<Integer, List<WeekViewEvent>> months = new HashMap<>();

    public MonthLoader(MonthChangeListener listener) {
        this.listener = listener;
    }

    /** Events of the month; month is 1-based. */
    List<WeekViewEvent> getEvents(int year, int month) {
        int key = year * 12 + month;
        List<WeekViewEvent> events = months.get(key);
        if (events == null) {
            events = new ArrayList<>();
            List<? extends WeekViewEvent> loaded = listener.onMonthChange(year, month);
            if (loaded != null) {
                events.addAll(loaded);
            }
            months.put(key, events);
        }
        return events;
    }

    void clear() {
        months.clear();
    }
}
