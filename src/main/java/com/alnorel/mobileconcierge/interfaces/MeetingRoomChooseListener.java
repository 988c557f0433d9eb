/*
 * Callback that passes the chosen MeetingRoom to whoever implements it.
 */
package com.alnorel.mobileconcierge.interfaces;

import com.alnorel.mobileconcierge.model.MeetingRoom;

public interface MeetingRoomChooseListener {
    void meetingRoomSelected(MeetingRoom meetingRoom);
}
