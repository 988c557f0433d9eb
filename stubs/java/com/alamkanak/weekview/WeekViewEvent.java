// Stand-in for com.alamkanak.weekview.WeekViewEvent (the app's fork of Android Week View): an event
// from start to end with a name and colour, plus the fork's meeting-room booking fields: start and
// end as "yyyy-MM-dd HH:mm" strings, the meeting room's id and name, and a selected flag. Parcelable
// and Serializable; the @Expose fields are what a booking posts.
package com.alamkanak.weekview;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stub event with an id, name, colour, selected flag and meeting-room booking fields; start and
 * end are kept both as Calendars and as "yyyy-MM-dd HH:mm" strings. getStartTime and getEndTime
 * fill a missing Calendar by parsing its string and keep the result, or give null when the string
 * is absent or unparseable. Parcelling writes fields in the order the Parcel constructor reads
 * them, with Long.MIN_VALUE marking a null time. Equality compares id, name and the start and end
 * instants, and hashCode uses id and start.
 */
public class WeekViewEvent implements Parcelable, Serializable {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private long id;
    private String name;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private int color;
    private boolean selected;
    @Expose
    @SerializedName("meetingRoomId")
    private int meetingRoomId;
    @Expose
    @SerializedName("meetingRoomName")
    private String meetingRoomName;
    @Expose
    @SerializedName("startTime")
    private String startTime;
    @Expose
    @SerializedName("endTime")
    private String endTime;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        this.id = id;
        this.name = name;
        this.startCalendar = startTime;
        this.endCalendar = endTime;
    }

    protected WeekViewEvent(Parcel in) {
        id = in.readLong();
        name = in.readString();
        startCalendar = toCalendar(in.readLong());
        endCalendar = toCalendar(in.readLong());
        color = in.readInt();
        selected = in.readByte() != 0;
        meetingRoomId = in.readInt();
        meetingRoomName = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(getStartTime() == null ? Long.MIN_VALUE : getStartTime().getTimeInMillis());
        dest.writeLong(getEndTime() == null ? Long.MIN_VALUE : getEndTime().getTimeInMillis());
        dest.writeInt(color);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(meetingRoomId);
        dest.writeString(meetingRoomName);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeekViewEvent> CREATOR = new Creator<WeekViewEvent>() {
        @Override
        public WeekViewEvent createFromParcel(Parcel in) {
            return new WeekViewEvent(in);
        }

        @Override
        public WeekViewEvent[] newArray(int size) {
            return new WeekViewEvent[size];
        }
    };

    private static Calendar toCalendar(long millis) {
        if (millis == Long.MIN_VALUE) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** An event made without calendars (e.g. by Gson) takes them from its time strings. */
    private static Calendar parse(String time) {
        if (time == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).parse(time));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public Calendar getStartTime() {
        if (startCalendar == null) {
            startCalendar = parse(startTime);
        }
        return startCalendar;
    }

    public Calendar getEndTime() {
        if (endCalendar == null) {
            endCalendar = parse(endTime);
        }
        return endCalendar;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getStartTimeStr() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTimeStr() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getMeetingRoomName() {
        return meetingRoomName;
    }

    public void setMeetingRoomName(String meetingRoomName) {
        this.meetingRoomName = meetingRoomName;
    }

    public void setMeetingRoomId(int meetingRoomId) {
        this.meetingRoomId = meetingRoomId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    /** Same id, name and times: an event is found again after a trip through a Parcel. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeekViewEvent)) {
            return false;
        }
        WeekViewEvent other = (WeekViewEvent) o;
        return id == other.id && eq(name, other.name) && millis(getStartTime()) == millis(other.getStartTime())
                && millis(getEndTime()) == millis(other.getEndTime());
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32)) * 31 + (int) millis(getStartTime());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static long millis(Calendar calendar) {
        return calendar == null ? 0 : calendar.getTimeInMillis();
    }
}
