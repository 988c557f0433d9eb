/*
 * Tests of the restaurant list screen, together with helpers that the menu and room service tests
 * import. start() builds an activity through Robolectric, and find() lays a RecyclerView out at a
 * fixed size and searches its rows for a TextView with the exact text. api() reads the backend's
 * JSON with the stored org token, and price() formats an amount with the currency symbol. The
 * tests check that the Order Food tile opens the list and that tapping an open restaurant opens
 * its menu. They also check that a lone restaurant skips the list, and that a closed one starts
 * nothing, shows a toast and finishes the screen.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantSelectionActivityTest {

    // ---------------------------------------------------------------- shared by the dining and room service tests

    /** From the dashboard tile, the restaurant tapped in the list: the screen it starts. */
    static Intent restaurant(String tile, String name) {
        // The list is reached from the dashboard tile, so the screen gets the same extras it gets
        // in the app.
        RestaurantSelectionActivity list = start(RestaurantSelectionActivity.class, TestSupport.fromDashboard(tile));
        find(list.findViewById(R.id.recycler_view_list), name).performClick();
        // This returns the intent the list asked to start without starting it, so the caller
        // starts it with start().
        return shadowOf(list).getNextStartedActivity();
    }

    /** Signs the sample guest in after the hotel has checked them out. */
    static void signInNotCheckedIn() {
        TestSupport.startApp();
        // The test server checks the guest out first, so the sign-in that follows is for a guest
        // who is not checked in.
        Servers.call("POST", "https://backend.example/hotel/checkout", "email=" + TestSupport.GUEST_EMAIL);
        Robolectric.buildActivity(LoginActivity.class).setup().get().checkSignInCredentials(TestSupport.GUEST_EMAIL, TestSupport.GUEST_PASSWORD);
        // Sign-in finishes asynchronously, so the wait lasts until the logged-in flag is stored in
        // preferences.
        TestSupport.waitFor(() -> Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN));
    }

    /** The row (or tile) of the list that shows the text, with the list laid out whole. */
    static View find(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        // The list is measured exactly 1080 wide and up to 20000 high, so that a long list can lay
        // out all its rows. A RecyclerView has no children until it has been laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        // The height is at least 2000, even when the list measures shorter.
        rv.layout(0, 0, 1080, Math.max(rv.getMeasuredHeight(), 2000));
        // Only rows that were laid out are checked. The first row that holds the text is returned,
        // and null is returned when none does.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (contains(rv.getChildAt(i), text)) return rv.getChildAt(i);
        return null;
    }

    private static boolean contains(View v, String text) {
        // The whole text must match, so "Paneer" does not match a row that reads "Paneer Tikka".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        // This searches depth-first through nested view groups.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The menu's collapsing bar lays itself out again on every frame, so it is not put on screen.
        if (type == DiningActivity.class) return Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        // setup() runs the full sequence of create, start, postCreate, resume and making the
        // screen visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A GET of the app's API with the hotel's token, as the screens send it. */
    static String api(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/api/v1/" + path).openConnection();
            // The token is sent under the header named by the same key it is stored under in
            // preferences.
            c.setRequestProperty(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any connection or read failure fails the test instead of returning partial text.
            throw new AssertionError(e);
        }
    }

    static String price(String amount) {
        // For example, price("760") gives the currency symbol, a space and then 760.
        return ConciergeMobile.getInstance().getString(R.string.currency_symbol) + " " + amount;
    }

    // ---------------------------------------------------------------- J24

    @Test
    public void j24_orderTileListsRestaurantsAndOpensTheMenuOfAnOpenOne() {
        TestSupport.signIn();
        Intent intent = TestSupport.fromDashboard("Order Food");
        assertEquals(RestaurantSelectionActivity.class.getName(), intent.getComponent().getClassName());
        // The module extra picks the order flow, while "TABLE" in the next test leads to a
        // different menu screen.
        assertEquals("ORDER", intent.getStringExtra(GlobalVar.MODULE_KEY));
        RestaurantSelectionActivity list = start(RestaurantSelectionActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.recycler_view_list);
        // The order list holds two restaurants, so the screen shows the list instead of skipping
        // it.
        assertEquals(2, rows.getAdapter().getItemCount());
        find(rows, "Saffron").performClick();
        Intent dining = shadowOf(list).getNextStartedActivity();
        assertEquals(DiningActivity.class.getName(), dining.getComponent().getClassName());
        // The chosen restaurant reaches the menu as a parcelable under MODULE_JSON_KEY.
        assertEquals("Saffron", ((Restaurant) dining.getParcelableExtra(GlobalVar.MODULE_JSON_KEY)).getName());
    }

    @Test
    public void oneRestaurantSkipsTheListAndAClosedOneOnlySaysSo() {
        TestSupport.startApp();
        // This test only starts the app without signing in, and takes the first restaurant of the
        // table list.
        JsonObject saffron = com.google.gson.JsonParser.parseString(api("restaurant/filter/table")).getAsJsonArray().get(0).getAsJsonObject();
        // Opening hours that leave out the present moment, whatever the hour.
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
        JsonObject closed = saffron.deepCopy();
        // Opening one hour from now and closing two hours from now leaves the present moment
        // outside the hours. The 12-hour pattern with English AM/PM is used for both times.
        closed.addProperty("open", LocalTime.now().plusHours(1).format(hhmm));
        closed.addProperty("close", LocalTime.now().plusHours(2).format(hhmm));

        // Given a single restaurant, the screen goes straight on to its menu and finishes itself.
        RestaurantSelectionActivity table = open("TABLE", saffron);
        assertEquals(RestaurantMenusActivity.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
        assertTrue(table.isFinishing());
        RestaurantSelectionActivity order = open("ORDER", saffron);
        assertEquals(DiningActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

        // A closed lone restaurant must start nothing, toast the message and finish the screen.
        RestaurantSelectionActivity shut = open("ORDER", closed);
        assertNull(shadowOf(shut).getNextStartedActivity());
        assertEquals("Sorry, the restaurant is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(shut.isFinishing());
    }

    private static RestaurantSelectionActivity open(String module, JsonObject... restaurants) {
        while (shadowOf(ConciergeMobile.getInstance()).getNextStartedActivity() != null) ;
        JsonArray list = new JsonArray();
        for (JsonObject r : restaurants) list.add(r);
        Intent intent = new Intent(ConciergeMobile.getInstance(), RestaurantSelectionActivity.class)
                .putExtra(GlobalVar.MODULE_KEY, module).putExtra(GlobalVar.MODULE_JSON_KEY, list.toString());
        return start(RestaurantSelectionActivity.class, intent);
    }
}
