/*
 * Drives the dashboard in Robolectric against the test servers: the section grid and the intents
 * its tiles start, the drawer for signed-out and signed-in guests, the rating dialog for a
 * completed request, and behaviour when the gateway fails or stalls. Each test sets up the session
 * through TestSupport first and builds the dashboard after, since tile counts and drawer items are
 * checked for that session. Requests go through the app's API with the guest's headers (api) or
 * straight to the hotel side through Servers.call, which is also where the tests read back what
 * the app sent.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Looks the grid up afresh on each call, so a caller polling it inside a wait sees the view as
     * it is at that moment.
     */
    static RecyclerView grid(DashboardActivity dashboard) {
        return dashboard.findViewById(R.id.recycler_view);
    }

    /** A call to the app's API as the guest, with the app's headers. */
    private static String api(String method, String path, String json) throws Exception {
        // Appends path to the API root, so path carries no leading slash; for example "cab"
        // becomes .../api/v1/cab.
        HttpURLConnection c = (HttpURLConnection) new URL("https://backend.example/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        // Both headers are read from preferences at call time, so a call carries whatever session
        // the test set up before it.
        c.setRequestProperty(GlobalVar.ORGANIZATION_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
        c.setRequestProperty(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
        // A null body sends no payload and leaves output off, as the GET of feedbacks below does.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and up it reads the error stream, so a rejected call returns its body as
        // text instead of throwing from getInputStream; callers then check that text.
        return new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void j8_gridFromSectionsOpensEachModule() {
        // The session is set before the dashboard is built, because the sixteen tiles asserted
        // below are the signed-in count.
        TestSupport.signIn();
        DashboardActivity dashboard = TestSupport.dashboard();
        // All sixteen sections for a signed-in, checked-in guest.
        assertEquals(16, grid(dashboard).getAdapter().getItemCount());

        // TestSupport.open gives back an Intent, so the target class and extras are read from it
        // without launching the screen.
        Intent info = TestSupport.open(dashboard, "Hotel Information");
        assertEquals(HotelInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("Hotel Information", info.getStringExtra("module_title"));
        assertEquals(RoomServicesActivity.class.getName(), TestSupport.open(dashboard, "Room Service").getComponent().getClassName());
        assertEquals(ChatActivity.class.getName(), TestSupport.open(dashboard, "Chat With Us").getComponent().getClassName());

        // Spa and table tiles also carry a module key and the section's JSON; finding a treatment
        // name in that extra shows the section's contents travel with the intent.
        Intent spa = TestSupport.open(dashboard, "Spa");
        assertEquals(SpaBookingActivity.class.getName(), spa.getComponent().getClassName());
        assertEquals("SPA", spa.getStringExtra(GlobalVar.MODULE_KEY));
        assertTrue(spa.getStringExtra(GlobalVar.MODULE_JSON_KEY).contains("Balinese Massage"));
        Intent table = TestSupport.open(dashboard, "Book A Table");
        assertEquals(RestaurantSelectionActivity.class.getName(), table.getComponent().getClassName());
        assertEquals("TABLE", table.getStringExtra(GlobalVar.MODULE_KEY));
        // The title extra may differ from the tile label in case: the tile reads "Book A Table"
        // while the screen gets "Book a Table".
        assertEquals("Book a Table", table.getStringExtra("module_title"));
        Intent survey = TestSupport.open(dashboard, "Feedback");
        assertEquals(FeedbackTabActivity.class.getName(), survey.getComponent().getClassName());
        assertTrue(survey.getStringExtra(GlobalVar.MODULE_JSON_KEY).contains("How was your check-in?"));
    }

    @Test
    public void j8_drawerOffersWhatTheGuestMayOpen() {
        // No session here, so the dashboard is built for a signed-out guest with two tiles fewer
        // than the signed-in sixteen.
        TestSupport.startApp();
        DashboardActivity guest = TestSupport.dashboard();
        // Signed out: no room service and no survey tile; the drawer offers sign-in, not the guest's own pages.
        assertEquals(14, grid(guest).getAdapter().getItemCount());
        // Each of the four personal drawer entries must be GONE, not merely invisible.
        for (int id : new int[]{R.id.menu_profile, R.id.menu_history, R.id.menu_gift_vouchers, R.id.menu_refer})
            assertEquals(View.GONE, guest.findViewById(id).getVisibility());
        guest.findViewById(R.id.menu_sign_in).performClick();
        // getNextStartedActivity consumes the intent it returns, so each later call reads the next
        // started screen.
        Intent signIn = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("DashboardActivity", signIn.getStringExtra(GlobalVar.SOURCE));

        // Signing in and building a fresh dashboard gives the member's drawer; the signed-out
        // instance is not reused.
        TestSupport.signIn();
        DashboardActivity member = TestSupport.dashboard();
        assertEquals(View.GONE, member.findViewById(R.id.menu_sign_in).getVisibility());
        // items and screens are parallel arrays: entry k of one must open entry k of the other, so
        // they have to change together.
        int[] items = {R.id.menu_profile, R.id.menu_history, R.id.menu_notifications, R.id.menu_reward_program,
                R.id.menu_gift_vouchers, R.id.menu_refer, R.id.menu_contact_us};
        Class<?>[] screens = {LoyaltyProfileActivity.class, RequestHistoryActivity.class, NotificationsActivity.class,
                RewardProgramActivity.class, VoucherActivity.class, ReferAppActivity.class, ContactActivity.class};
        for (int k = 0; k < items.length; k++) {
            assertEquals(View.VISIBLE, member.findViewById(items[k]).getVisibility());
            // Each click is checked before the next, so the started intent read belongs to this
            // item.
            member.findViewById(items[k]).performClick();
            assertEquals(screens[k].getName(), shadowOf(member).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void j9_rateACompletedService() throws Exception {
        TestSupport.signIn();
        // The pickup date is derived from today plus one day, so the booking is never in the past
        // whatever day the test runs.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        String booked = api("POST", "cab", "{\"place\":\"India Gate\",\"latitude\":28.6129,\"longitude\":77.2295,\"people\":2,"
                + "\"pickUpDate\":\"" + tomorrow + "\",\"pickUpTime\":\"10:00\"}");
        // The response text is the assertion message, so a failed booking shows what the API
        // returned.
        assertTrue(booked, booked.contains("Your cab to India Gate"));
        // Relies on the just-booked cab being the first request the hotel lists for this guest.
        JsonObject ride = JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests?email="
                + TestSupport.GUEST_EMAIL, null)).getAsJsonArray().get(0).getAsJsonObject();
        // Marking the request COMPLETED on the hotel side is what the dashboard built next reacts
        // to with the rating dialog.
        Servers.call("POST", "https://backend.example/hotel/requests", "id=" + ride.get("id").getAsInt() + "&status=COMPLETED");

        DashboardActivity dashboard = TestSupport.dashboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How was your cab ride?", ((TextView) dialog.findViewById(R.id.feedback_question)).getText().toString());
        View submit = dialog.findViewById(R.id.submit_feedback);
        // Submit stays disabled until a star is picked.
        assertFalse(submit.isEnabled());
        // Picking 5 then 3 shows the last choice wins: the toast and the stored rating are both 3.
        dialog.findViewById(R.id.rating5).performClick();
        dialog.findViewById(R.id.rating3).performClick();
        assertTrue(submit.isEnabled());
        ((EditText) dialog.findViewById(R.id.additional_comment)).setText("The driver came late");
        submit.performClick();

        waitForToast("Thank you for rating us 3 out of 5");
        assertFalse(dialog.isShowing());
        JsonObject rated = null;
        // Scans every request for the ride's id instead of taking index 0, so the check holds
        // however the hotel orders the list.
        for (JsonElement e : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests?email="
                + TestSupport.GUEST_EMAIL, null)).getAsJsonArray())
            if (e.getAsJsonObject().get("id").equals(ride.get("id"))) rated = e.getAsJsonObject();
        assertNotNull(rated);
        assertEquals(3, rated.get("rating").getAsInt());
        assertEquals("The driver came late", rated.get("comment").getAsString());
        // The rating is stored on the request itself; the guest's feedbacks list through the API
        // stays empty.
        assertEquals("[]", api("GET", "feedbacks", null).trim());
    }

    @Test
    public void errors_aGatewayPageOnTheRatingLeavesItToSendAgain() throws Exception {
        TestSupport.signIn();
        String tomorrow = LocalDate.now().plusDays(1).toString();
        api("POST", "cab", "{\"place\":\"India Gate\",\"latitude\":28.6129,\"longitude\":77.2295,\"people\":2,"
                + "\"pickUpDate\":\"" + tomorrow + "\",\"pickUpTime\":\"10:00\"}");
        JsonObject ride = JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests?email="
                + TestSupport.GUEST_EMAIL, null)).getAsJsonArray().get(0).getAsJsonObject();
        Servers.call("POST", "https://backend.example/hotel/requests", "id=" + ride.get("id").getAsInt() + "&status=COMPLETED");
        DashboardActivity dashboard = TestSupport.dashboard();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rating is picked before the gateway goes down, so the second send reuses it without
        // another click.
        dialog.findViewById(R.id.rating4).performClick();
        // From here the gateway fails request/feedback, and the dialog must stay open with its
        // content after the connection toast.
        TestSupport.gateway("down=request/feedback");
        dialog.findViewById(R.id.submit_feedback).performClick();

        waitForToast("Please check your connection");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.content_container).getVisibility());
        // Clearing the down list restores the gateway; the same dialog then sends and closes.
        TestSupport.gateway("down=");
        dialog.findViewById(R.id.submit_feedback).performClick();
        waitForToast("Thank you for rating us 4 out of 5");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void errors_aStalledGatewayGivesTheGridRetryAndATileBack() {
        TestSupport.signIn();
        // With feedbacks calls stalled, the dashboard's loading is expected to end in the error
        // view instead of the grid.
        TestSupport.gateway("stall=feedbacks");
        // Built directly instead of through TestSupport.dashboard, so the test watches the
        // activity from before loading ends.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View welcome = dashboard.findViewById(R.id.tap_button);
        // The welcome button may not be on screen; it is tapped only when present.
        if (welcome != null) welcome.performClick();
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 300 ms, letting delayed work and timeouts
            // posted there run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            View error = dashboard.findViewById(R.id.error_container);
            return error != null && error.isShown();
        });
        // Before retrying only offers are stalled, so the grid can load while the Offers tile's
        // own call cannot.
        TestSupport.gateway("stall=offers");
        dashboard.findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return grid(dashboard).isShown() && grid(dashboard).getChildCount() > 0;
        });
        TestSupport.clickRow(grid(dashboard), "Offers");
        waitForToast("Please check your connection");
        // After the failed Offers call no dialog is left showing over the grid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rules_aTierChangeForATierTheHotelNoLongerHasIsKeptUnshown() {
        TestSupport.signIn();
        // The guest's new tier, which the hotel has since taken out of its programme.
        ConciergeMobile.getInstance().getSharedPreference().edit().putInt(GlobalVar.USER_TIER_ID, 9)
                .putString(GlobalVar.USER_LATEST_TIER_NOTIFICATION, "UPGRADE").apply();
        // The referral code stored at sign-in confirms a signed-in profile is in place before the
        // dashboard reads the tier.
        assertNotNull(Helper.getUserInfoFromPref(GlobalVar.USER_REFERRAL_CODE));
        DashboardActivity dashboard = TestSupport.dashboard();
        // A second of main-looper time lets the dashboard finish its handling of the stored tier
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // For tier id 9 the UPGRADE notice is still stored afterwards, and the grid stays on
        // screen.
        assertEquals("UPGRADE", Helper.getUserInfoFromPref(GlobalVar.USER_LATEST_TIER_NOTIFICATION));
        assertTrue(grid(dashboard).isShown());
    }
}
