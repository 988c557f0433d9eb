/*
 * Maps backend JSON replies onto model classes in two ways. Most methods hand parseList the
 * generic list type captured by a TypeToken, and Gson fills the models by field name.
 * parseMeetingRoomJson instead walks the array with org.json and converts each room's booked slots
 * into WeekViewEvent objects for the week view, grouped by month. Every call makes its own Gson
 * and date formatter, so nothing is shared between calls or threads.
 */
package com.alnorel.mobileconcierge.parsers;

import com.alamkanak.weekview.WeekViewEvent;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.model.Convention;
import com.alnorel.mobileconcierge.model.FeedbackHeader;
import com.alnorel.mobileconcierge.model.MeetingRoom;
import com.alnorel.mobileconcierge.model.Module;
import com.alnorel.mobileconcierge.model.Request;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.Room;
import com.alnorel.mobileconcierge.model.RoomService;
import com.alnorel.mobileconcierge.model.Service;
import com.alnorel.mobileconcierge.model.Tier;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Turns the hotel backend's replies (and the cached copies of them) into models. The replies are
 * bare JSON arrays, read by the models' serialized names. Each method returns null when the JSON
 * cannot be read, except parseMeetingRoomJson, which returns the rooms read so far.
 */
public class JsonParser {

    /**
     * The element type is not checked against T: callers must pass the matching List type. Gson
     * leaves a model field at its default when the JSON lacks it and ignores JSON keys with no
     * matching field. An input of [] gives an empty list.
     */
    private static <T> List<T> parseList(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            Logger.logErrorException("JsonParser", e.toString());
            return null;
        }
    }

    // JSON: [{"name","image","dashboard_image","slug","subsections":[...same...]}]
    public static List<Module> parseModuleJson(String json) {
        // The anonymous TypeToken subclass keeps List<Module> at runtime; a raw List type would
        // make Gson fill the list with maps instead of Module objects.
        return parseList(json, new TypeToken<List<Module>>() {}.getType());
    }

    // JSON: [{"id","name","thumbnail","open","close","images":[url],"buffets":[...],"has_alacarte","isBuffetTaxInclusive","distance","packaging","delivery","min_order","categories":[{"id","name","products":[{"id","name","description","isVeg","variants":[Variant]}]}]}]
    public static List<Restaurant> parseRestaurants(String json) {
        return parseList(json, new TypeToken<List<Restaurant>>() {}.getType());
    }

    // JSON: [{"name","price","description","thumbnail","images":[url]}]
    public static List<Room> parseRoomsJson(String json) {
        return parseList(json, new TypeToken<List<Room>>() {}.getType());
    }

    // JSON: [{"id","name","image","has_items":0|1,"items":[{"id","name"}]}] (amenities or housekeeping)
    public static List<RoomService> parseRoomServiceJson(String json) {
        return parseList(json, new TypeToken<List<RoomService>>() {}.getType());
    }

    // JSON: [{"id","name","image","location","people","wifi":0|1,"projector":0|1,"whiteboard":0|1,"description","bookings":[{"startTime":"yyyy-MM-dd HH:mm","endTime":"yyyy-MM-dd HH:mm"}]}]
    public static List<MeetingRoom> parseMeetingRoomJson(String json) {
        // Rooms are added one at a time, so when an exception stops the loop the rooms already
        // finished are returned and the failing room and all after it are dropped.
        List<MeetingRoom> meetingRooms = new ArrayList<>();
        // SimpleDateFormat is not thread-safe, hence one per call. The fixed English locale keeps
        // parsing independent of the device's language.
        SimpleDateFormat format = new SimpleDateFormat(GlobalVar.DATE_TIME_FORMAT, Locale.ENGLISH);
        try {
            JSONArray rooms = new JSONArray(json);
            // The counter runs across all rooms, so event ids are unique within one call: room A's
            // two bookings get 1 and 2, and room B's first booking gets 3.
            long eventId = 0;
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                MeetingRoom meetingRoom = new MeetingRoom();
                // getInt throws when "id" is missing or not numeric, which ends the parse at this
                // room.
                meetingRoom.setId(room.getInt("id"));
                meetingRoom.setImageUrl(room.optString("image", null));
                meetingRoom.setRoomName(room.optString("name", null));
                meetingRoom.setLocation(room.optString("location", null));
                // A missing people, wifi, projector or whiteboard key reads as 0.
                meetingRoom.setPeople(room.optLong("people"));
                meetingRoom.setWifi(room.optInt("wifi"));
                meetingRoom.setProjector(room.optInt("projector"));
                meetingRoom.setWhiteboard(room.optInt("whiteboard"));
                meetingRoom.setDescription(room.optString("description", null));
                // Booked slots are grouped by the month they start in, under "MM/yyyy".
                HashMap<String, List<WeekViewEvent>> monthWiseEvents = new HashMap<>();
                JSONArray bookings = room.optJSONArray("bookings");
                // A room without a bookings array still gets an empty, non-null map.
                for (int j = 0; bookings != null && j < bookings.length(); j++) {
                    JSONObject booking = bookings.getJSONObject(j);
                    Calendar start = Calendar.getInstance();
                    // A start or end time the format cannot read throws ParseException, which also
                    // ends the whole parse at this room.
                    start.setTime(format.parse(booking.getString("startTime")));
                    Calendar end = Calendar.getInstance();
                    end.setTime(format.parse(booking.getString("endTime")));
                    WeekViewEvent event = new WeekViewEvent(++eventId, "BOOKED", start, end);
                    // The raw strings are kept next to the parsed Calendars, so the booking text
                    // is available without formatting it again.
                    event.setStartTime(booking.getString("startTime"));
                    event.setEndTime(booking.getString("endTime"));
                    event.setMeetingRoomId(meetingRoom.getId());
                    event.setMeetingRoomName(meetingRoom.getRoomName());
                    // Calendar.MONTH is zero-based, so a March start has month index 2 and gives a
                    // key beginning "03/" followed by the four-digit year. A booking that crosses
                    // a month end is filed only under the month it starts in.
                    String month = String.format(Locale.ENGLISH, "%02d", start.get(Calendar.MONTH) + 1)
                            + "/" + start.get(Calendar.YEAR);
                    if (!monthWiseEvents.containsKey(month)) {
                        monthWiseEvents.put(month, new ArrayList<WeekViewEvent>());
                    }
                    monthWiseEvents.get(month).add(event);
                }
                meetingRoom.setWeekViewEvent(monthWiseEvents);
                meetingRooms.add(meetingRoom);
            }
        } catch (Exception e) {
            // Only the exception's text is logged; the caller cannot tell a partial list from a
            // complete one.
            Logger.logErrorException("JsonParser", e.toString());
        }
        return meetingRooms;
    }

    // JSON: [{"id","name","description","images":[url],"thumbnail","facilities":[text],"location","capacity"}]
    public static List<Convention> parseConventionJson(String json) {
        return parseList(json, new TypeToken<List<Convention>>() {}.getType());
    }

    // JSON: [{"id","request_type_name","status","roomNum","roomName","created_at":"yyyy-MM-dd HH:mm:ss","details":{...},"cab_details","spa_details","conference_details":[{"startTime","endTime"}]}]
    public static List<Request> parseRequestsJson(String json) {
        return parseList(json, new TypeToken<List<Request>>() {}.getType());
    }

    // JSON: [{"id","name","questions":[{"id","question","question_type":"rateable"|"text"}]}]
    public static List<FeedbackHeader> parseFeedbackJson(String json) {
        return parseList(json, new TypeToken<List<FeedbackHeader>>() {}.getType());
    }

    // JSON: [{"id","type":"CAB"|"TABLE"|"ORDER"|"SPA"|"CONFERENCE"|"FEEDBACK"}] (services awaiting a rating)
    public static List<Service> parseServiceFeedback(String json) {
        return parseList(json, new TypeToken<List<Service>>() {}.getType());
    }

    // JSON: [{"id","number","name","color_dark","color_light","color_text","points_required","retention_points","price",...,"benefits":[...]}]
    public static List<Tier> parseTiersJson(String json) {
        // Like the other Gson-based readers, this returns null for unreadable JSON, so callers
        // must check before iterating.
        return parseList(json, new TypeToken<List<Tier>>() {}.getType());
    }
}
