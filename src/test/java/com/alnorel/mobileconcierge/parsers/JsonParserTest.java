/*
 * Tests cover the error paths of JsonParser and PlaceJSONParser. Most list parsers return null for
 * truncated JSON, the wrong top-level shape or an HTML error page, and an empty list for an empty
 * array. The meeting room parser keeps the rooms read before a fault, groups bookings under
 * month/year keys and gives an empty list for bad input. The place parsers read predictions and
 * results, and they throw JSONException when the status is not OK.
 */
package com.alnorel.mobileconcierge.parsers;

import com.alamkanak.weekview.WeekViewEvent;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.model.MeetingRoom;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The parsers' error paths and edge rules; the normal replies are read by the job tests through the screens. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void unreadableRepliesGiveNull() {
        // Method references fit each parser to one Function type so all of them run through the
        // same inputs.
        List<Function<String, List<?>>> parsers = Arrays.asList(JsonParser::parseModuleJson, JsonParser::parseRestaurants,
                JsonParser::parseRoomsJson, JsonParser::parseRoomServiceJson, JsonParser::parseConventionJson,
                JsonParser::parseRequestsJson, JsonParser::parseFeedbackJson, JsonParser::parseServiceFeedback,
                JsonParser::parseTiersJson);
        for (Function<String, List<?>> parser : parsers) {
            // Three failing inputs: truncated JSON, an object where an array is expected, and a
            // non-JSON error page.
            assertNull(parser.apply("[{\"id\":"));
            assertNull(parser.apply("{\"data\":[]}"));
            assertNull(parser.apply("<html>502</html>"));
            // An empty array gives an empty list, not null, so callers can tell no items apart
            // from a failure.
            assertTrue(parser.apply("[]").isEmpty());
        }
        // A field of the wrong kind spoils the whole reply.
        assertNull(JsonParser.parseRestaurants("[{\"id\":1,\"name\":\"Saffron\"},{\"id\":\"second\"}]"));
    }

    @Test
    public void meetingRoomsKeepTheRoomsReadBeforeAFaultAndGroupBookingsByStartMonth() {
        // The first booking starts late on a month's last day and ends at midnight of the next
        // month. It must be grouped under its start month only.
        String room1 = "{\"id\":1,\"name\":\"Board Room\",\"wifi\":1,\"bookings\":["
                + "{\"startTime\":\"2031-01-31 23:00\",\"endTime\":\"2031-02-01 00:00\"},"
                + "{\"startTime\":\"2031-02-03 10:00\",\"endTime\":\"2031-02-03 11:00\"}]}";
        String room2 = "{\"id\":2,\"name\":\"Huddle\"}";
        List<MeetingRoom> rooms = JsonParser.parseMeetingRoomJson("[" + room1 + "," + room2 + "]");
        assertEquals(2, rooms.size());
        HashMap<String, List<WeekViewEvent>> months = rooms.get(0).getWeekViewEvent();
        assertEquals(2, months.size());
        WeekViewEvent late = months.get("01/2031").get(0);
        assertEquals("2031-02-01 00:00", late.getEndTimeStr());
        assertEquals("Board Room", late.getMeetingRoomName());
        assertEquals(1, months.get("02/2031").size());
        // A room with no bookings gets an empty map, not null.
        assertTrue(rooms.get(1).getWeekViewEvent().isEmpty());

        // A room without an id, or with an unreadable booking, ends the reading: the rooms before it stay.
        assertEquals(1, JsonParser.parseMeetingRoomJson("[" + room2 + ",{\"name\":\"No id\"}," + room1 + "]").size());
        assertEquals(1, JsonParser.parseMeetingRoomJson("[" + room2
                + ",{\"id\":3,\"bookings\":[{\"startTime\":\"tomorrow\",\"endTime\":\"2031-02-01 00:00\"}]}]").size());
        // Unlike the other parsers, this one returns an empty list, not null, for non-JSON text
        // and for null input.
        assertTrue(JsonParser.parseMeetingRoomJson("not json").isEmpty());
        assertTrue(JsonParser.parseMeetingRoomJson(null).isEmpty());
    }

    @Test
    public void placeRepliesReadPredictionsAndResultsOrFail() throws JSONException {
        JSONObject predictions = new JSONObject("{\"status\":\"OK\",\"predictions\":[{\"description\":\"Janpath, New Delhi\",\"place_id\":\"pl08\"},{\"place_id\":\"pl09\"}]}");
        // The second argument changes the result: 1 gives both predictions, while 2 gives an empty
        // list.
        List<HashMap<String, String>> places = PlaceJSONParser.parse(predictions, 1);
        assertEquals("Janpath, New Delhi", places.get(0).get(GlobalVar.STR_DESCRIPTION));
        assertEquals("pl08", places.get(0).get(GlobalVar.PLACE_ID));
        // A prediction with no description is still read, with a null value for that key.
        assertNull(places.get(1).get(GlobalVar.STR_DESCRIPTION));
        assertTrue(PlaceJSONParser.parse(predictions, 2).isEmpty());
        expectJsonException(() -> PlaceJSONParser.parse(new JSONObject("{\"status\":\"ZERO_RESULTS\"}"), 1));

        List<Destination> destinations = PlaceJSONParser.parseDestinationList(new JSONObject(
                "{\"status\":\"OK\",\"results\":[{\"name\":\"Barakhamba ATM\",\"vicinity\":\"Barakhamba Road\"}]}"));
        assertEquals("Barakhamba ATM", destinations.get(0).getName());
        // A result with no photos gets an empty photo list.
        assertTrue(destinations.get(0).getPhotos().isEmpty());
        expectJsonException(() -> PlaceJSONParser.parseDestinationList(new JSONObject("{\"status\":\"INVALID_REQUEST\"}")));
    }

    /**
     * java.util.function types cannot throw the checked JSONException, so this interface lets a
     * lambda do so.
     */
    private interface JsonCall {
        Object run() throws JSONException;
    }

    /**
     * Fails the test unless the call throws JSONException.
     */
    private static void expectJsonException(JsonCall call) {
        try {
            call.run();
            fail("expected JSONException");
        } catch (JSONException expected) {
            // the caller catches it and shows nothing
        }
    }
}
