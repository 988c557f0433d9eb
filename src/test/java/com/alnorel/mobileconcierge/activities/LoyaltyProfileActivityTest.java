/*
 * Tests the loyalty profile screen. The helpers sign the sample guest in, reach a screen through
 * the dashboard's drawer, and read a list's rows as text. The first test credits points on the
 * server before the screen starts, then checks the tier, points, verification lines and history
 * rows. The second puts hand-made history entries in a new adapter with the tiers read from the
 * app's tiers JSON, and checks the sentence each entry type produces.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.adapters.PointsHistoryRecyclerAdapter;
import com.alnorel.mobileconcierge.model.PointsHistory;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.row;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static com.alnorel.mobileconcierge.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoyaltyProfileActivityTest {

    /** Signs the sample guest in; the screens the sign-in started are forgotten. */
    static void signIn() {
        // Sign-in starts screens of its own. They are drained from the application's queue so that
        // a later next or getNextStartedActivity returns the screen the test opened.
        TestSupport.signIn();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** Signs the sample guest in, opens the dashboard's drawer item and returns the screen it starts. */
    static Intent fromDrawer(int menuItem) {
        signIn();
        DashboardActivity dashboard = TestSupport.dashboard();
        // The drawer container must be visible before a menu item inside it is looked up and
        // clicked.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.drawer_container).getVisibility() == View.VISIBLE);
        View item = dashboard.findViewById(menuItem);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        return next(dashboard);
    }

    /** The texts of the list's rows, each row's text views joined by " | ". */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // row scrolls each position into view and lays it out, because a RecyclerView creates
        // views only for rows on screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(texts(row(list, i)));
        return out;
    }

    /**
     * Unlike HotelInfoActivityTest.texts, this version skips children that are not VISIBLE as well
     * as empty texts, and joins the rest with " | " on one line. A text view passed in returns its
     * own text alone.
     */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View c = ((android.view.ViewGroup) v).getChildAt(i);
                String t = c.getVisibility() == View.VISIBLE ? texts(c) : "";
                if (!t.isEmpty()) b.append(b.length() > 0 ? " | " : "").append(t);
            }
        return b.toString();
    }

    @Test
    public void j35_profileShowsPointsTierVerificationAndHistory() {
        Intent intent = fromDrawer(R.id.menu_profile);
        assertEquals(LoyaltyProfileActivity.class.getName(), intent.getComponent().getClassName());
        // The hotel credits a stay's points after sign-in: enough to reach Gold.
        Servers.call("POST", "https://backend.example/hotel/points", "email=" + TestSupport.GUEST_EMAIL + "&points=3500&reason=Stay+in+March&amount=43750");
        LoyaltyProfileActivity profile = Robolectric.buildActivity(LoyaltyProfileActivity.class, intent).setup().get();
        RecyclerView history = profile.findViewById(R.id.recycler_view_list);
        // The adapter is set only once the history has arrived from the server, so its presence
        // means the screen is filled.
        TestSupport.waitFor(() -> history.getAdapter() != null);

        assertEquals("Asha Rao", text(profile, R.id.guest_name));
        assertEquals("Gold", text(profile, R.id.tier_name));
        assertEquals("5200 points", text(profile, R.id.profile_points));
        assertEquals("Phone: 9876543210 (Verified)", text(profile, R.id.profile_phone));
        assertEquals("Email: asha.rao@example.com (Verify)", text(profile, R.id.profile_email));
        assertEquals("Photo ID:  (Verify)", text(profile, R.id.profile_photo_id));
        // The history lists the newest entry first. After the first row come the Gold upgrade,
        // this stay's 3500, the 1200 welcome and 500 joining points, and last the Silver joining.
        List<String> rows = rows(history);
        assertEquals(6, rows.size());
        assertTrue(rows.get(1), rows.get(1).contains("Congratulations! You’re now a Gold member."));
        assertEquals("3500 points | Stay in March", rows.get(2));
        assertEquals("1200 points | Welcome points from the hotel", rows.get(3));
        assertEquals("500 points | Points for joining Aravali Circle", rows.get(4));
        assertTrue(rows.get(5), rows.get(5).contains("Congratulations! You have joined as a Silver member."));

        profile.findViewById(R.id.profile_phone).performClick();
        assertEquals(VerifyPhoneActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rules_historyEntriesSayWhatChangedTheTierOrThePoints() {
        signIn();
        // Built without an intent, the screen still loads the signed-in guest's history, and the
        // test then swaps the adapter for its own.
        LoyaltyProfileActivity profile = Robolectric.buildActivity(LoyaltyProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.recycler_view_list);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // Tier ids are looked up in the tiers JSON: 1 reads as Silver and 3 as Platinum. A
        // downgrade to 1 names Gold as the tier lost, and retaining 1 is read as missing Gold.
        PointsHistory h = new Gson().fromJson("{\"history\":[{\"type\":\"DOWNGRADE\",\"tier_id\":1},{\"type\":\"RETAIN\",\"tier_id\":3},"
                + "{\"type\":\"RETAIN\",\"tier_id\":1},{\"type\":\"ADD\",\"points\":40,\"request_type_name\":\"food ordering\"},"
                + "{\"type\":\"REDEEM\",\"points\":800,\"loyalty_voucher_id\":\"1\"},{\"type\":\"REMOVE\",\"points\":1}]}", PointsHistory.class);
        list.setAdapter(new PointsHistoryRecyclerAdapter(profile, new ArrayList<Object>(h.getHistory()),
                JsonParser.parseTiersJson(Helper.readJsonFromFile(GlobalVar.LOYALTY_TIERS_JSON))));
        // ADD names the request type it was earned for, REDEEM with a voucher id says so, and
        // REMOVE with no reason is an unknown deduction. Exactly one point is written in the
        // singular.
        assertEquals(List.of("Sorry, your Gold membership has expired. You’re now a Silver member.",
                "Congratulations, your Platinum membership has been restored.",
                "Your Silver membership has been reset as you could not make it to Gold membership.",
                "40 points | Earned for using food ordering at hotel.",
                "800 points | Deducted for redeeming a voucher.",
                "1 point | Unknown deduction"), rows(list));

        // A type in another case reads as that type; a type the app does not know is an empty row.
        h = new Gson().fromJson("{\"history\":[{\"type\":\"add\",\"points\":40,\"reason\":\"Spa visit\"},"
                + "{\"type\":\"BONUS\",\"points\":5}]}", PointsHistory.class);
        PointsHistoryRecyclerAdapter adapter = new PointsHistoryRecyclerAdapter(profile, new ArrayList<Object>(h.getHistory()),
                JsonParser.parseTiersJson(Helper.readJsonFromFile(GlobalVar.LOYALTY_TIERS_JSON)));
        list.setAdapter(adapter);
        assertEquals("40 points | Spa visit", texts(row(list, 0)));
        // The unknown entry's row is created and bound directly with the view type the adapter
        // reports for it, and it must show no text.
        RecyclerView.ViewHolder unknown = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(unknown, 1);
        assertEquals("", texts(unknown.itemView));
    }
}
