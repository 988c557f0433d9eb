/*
 * Callback that receives a WeekViewEvent the implementer is asked to remove.
 */
package com.alnorel.mobileconcierge.interfaces;

import com.alamkanak.weekview.WeekViewEvent;

public interface RemoveMeetingEventListener {
    void removeMeetingEvent(WeekViewEvent event);
}
