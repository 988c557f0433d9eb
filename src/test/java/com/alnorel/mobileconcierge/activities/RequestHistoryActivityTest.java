/*
 * Robolectric tests for the request history screen. Requests are created through the booking,
 * cart, housekeeping and amenities paths. hotelSets then moves their status on the test backend,
 * so the tests can check the upcoming and past tabs, row details, bills, status badges and
 * cancelling. openHistory and tab are also used by the cart test to find a placed order. A
 * request's index in hotelSets is its place in the backend list, oldest first, so call order
 * decides which index means which request.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.network.PostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.OrderFoodActivityTest.requests;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.price;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestHistoryActivityTest {

    /** Books a table at Saffron for two, à la carte, next Friday evening, through the booking screen. */
    private static void bookTable() {
        ConfirmTableActivity table = ConfirmTableActivityTest.booking("Saffron");
        // The booking is for next Friday at 20:00. The two taps on add_qty raise the guest count.
        ConfirmTableActivityTest.when(table, ConfirmTableActivityTest.next(DayOfWeek.FRIDAY), 20, 0);
        table.findViewById(R.id.add_qty).performClick();
        table.findViewById(R.id.add_qty).performClick();
        table.findViewById(R.id.book_table_container).performClick();
        // Confirming the dialog completes the booking, and starts waits for the screen that
        // follows.
        TestSupport.starts(table, () -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick());
    }

    /** The history screen, opened from the dashboard's menu. */
    static RequestHistoryActivity openHistory() {
        DashboardActivity dashboard = TestSupport.dashboard();
        // The menu button is tapped only once the dashboard has attached its click listener.
        TestSupport.waitFor(() -> dashboard.findViewById(R.id.menu_history).hasOnClickListeners());
        RequestHistoryActivity history = start(RequestHistoryActivity.class,
                TestSupport.starts(dashboard, () -> dashboard.findViewById(R.id.menu_history).performClick()));
        // Visible tabs mean the history has loaded.
        TestSupport.waitFor(() -> history.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        return history;
    }

    /** The list of the tab: 0 upcoming, 1 past. */
    static RecyclerView tab(RequestHistoryActivity history, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = history.findViewById(R.id.viewpager);
        // Checking the page title confirms that index 0 is UPCOMING and 1 is PAST.
        assertEquals(position == 0 ? "UPCOMING" : "PAST", pager.getAdapter().getPageTitle(position));
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.requests_recycler_view);
    }

    private static void hotelSets(int request, String status) {
        // The request's id is looked up from its index in the backend list, and the status is
        // posted for that id.
        Servers.call("POST", "https://backend.example/hotel/requests", "id=" + requests().get(request).getAsJsonObject().get("id").getAsInt() + "&status=" + status);
    }

    @Test
    public void j30_historyShowsUpcomingAndPastRequestsWithTheirDetailAndBill() {
        TestSupport.signIn();
        OrderFoodActivityTest.placeOrder(OrderFoodActivityTest.cart("Saffron", "Paneer Tikka/Half", 2, "Dal Makhani", 1));
        bookTable();
        // The order placed first is index 0. Marking it DELIVERED moves it to the past tab, while
        // the later booking stays upcoming.
        hotelSets(0, "DELIVERED");

        RequestHistoryActivity history = openHistory();
        View table = find(tab(history, 0), "Table booking");
        assertEquals("Saffron", text(table, R.id.sub_heading));
        assertEquals("Pending", text(table, R.id.request_status));
        assertNotNull(find(table.findViewById(R.id.request_items), "A La Carte x 2"));
        // A pending booking offers a cancel button.
        assertEquals(View.VISIBLE, table.findViewById(R.id.cancel_request).getVisibility());

        View order = find(tab(history, 1), "Room service");
        assertEquals("Delivered", text(order, R.id.request_status));
        assertNotNull(find(order.findViewById(R.id.request_items), "Paneer Tikka (Half) x 2"));
        order.findViewById(R.id.bill_details).performClick();
        assertEquals(price("800.00"), text(order, R.id.subtotal_amount));
        assertEquals(price("40.00"), text(order, R.id.taxes_amount));
        assertEquals(price("840.00"), text(order, R.id.grand_total));
        // A room order's address line shows the room passed in by cart.
        assertEquals("Room : 205", text(order, R.id.address_text));
    }

    @Test
    public void j31_cancelATableBookingFromTheHistory() {
        TestSupport.signIn();
        bookTable();
        RequestHistoryActivity history = openHistory();
        View table = find(tab(history, 0), "Table booking");
        table.findViewById(R.id.cancel_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> text(table, R.id.request_status).equals("Cancelled"));
        assertEquals(View.GONE, table.findViewById(R.id.cancel_request).getVisibility());
        // The toast carries the cancelled request's backend id.
        assertEquals("Your request #" + requests().get(0).getAsJsonObject().get("id").getAsInt() + " is cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("USER_CANCELLED", requests().get(0).getAsJsonObject().get("status").getAsString());
        // Opened again, the history has it among the past requests.
        RequestHistoryActivity again = openHistory();
        assertNull(find(tab(again, 0), "Table booking"));
        assertEquals("Cancelled", text(find(tab(again, 1), "Table booking"), R.id.request_status));
    }

    // ---------------------------------------------------------------- the rule of the two tabs

    @Test
    public void completedDeliveredAndCancelledRequestsArePastAndTheOthersUpcoming() {
        TestSupport.signIn();
        // Six requests are created, one per status. Index 0 is never updated and stays as created,
        // which the screen shows as Pending.
        String[] statuses = {"REQUESTED", "CONFIRMED", "DISPATCHED", "COMPLETED", "DELIVERED", "ADMIN_CANCELLED"};
        android.app.Activity screen = Robolectric.buildActivity(HouseKeepingActivity.class).setup().get();
        for (int i = 0; i < statuses.length; i++) {
            int count = i + 1;
            // Sent as the housekeeping screen sends it.
            PostData.postJson(screen, UrlBuilder.getHousekeepingUrl(screen), "{\"roomServices\":[{\"id\":11,\"serviceTime\":\"NOW\"}],\"room_no\":\"205\"}", "ROOM_SERVICE");
            // count is a per-iteration copy so the lambda can capture it. Each post is awaited
            // before its status is set.
            TestSupport.waitFor(() -> requests().size() == count);
            if (i > 0) hotelSets(i, statuses[i]);
        }
        RequestHistoryActivity history = start(RequestHistoryActivity.class, new Intent(screen, RequestHistoryActivity.class));
        TestSupport.waitFor(() -> history.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        // REQUESTED, CONFIRMED and DISPATCHED fall in upcoming. COMPLETED, DELIVERED and
        // ADMIN_CANCELLED fall in past: three each.
        assertEquals(3, tab(history, 0).getAdapter().getItemCount());
        assertEquals(3, tab(history, 1).getAdapter().getItemCount());
        // Statuses are shown under display names, for example DISPATCHED as "Out for delivery" and
        // ADMIN_CANCELLED as "Cancelled".
        for (String shown : new String[]{"Pending", "Confirmed", "Out for delivery"}) assertNotNull(shown, find(tab(history, 0), shown));
        for (String shown : new String[]{"Completed", "Delivered", "Cancelled"}) assertNotNull(shown, find(tab(history, 1), shown));
    }

    // ---------------------------------------------------------------- rows bound again, as a scrolled list does

    /** The colour of a row's status badge. */
    private static int badge(View row) {
        // The colour is the default colour of the badge's GradientDrawable background.
        return ((GradientDrawable) row.findViewById(R.id.request_status).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aCancelledBookingsRowBoundToAPendingOneShowsItsOwnBadgeAndCancelButton() {
        TestSupport.signIn();
        bookTable();
        bookTable();
        RequestHistoryActivity history = openHistory();
        RecyclerView upcoming = tab(history, 0);
        find(upcoming, "Table booking");
        // With two bookings upcoming, the row at position 0 is the one cancelled and position 1
        // stays pending.
        View cancelled = upcoming.findViewHolderForAdapterPosition(0).itemView;
        View pending = upcoming.findViewHolderForAdapterPosition(1).itemView;
        cancelled.findViewById(R.id.cancel_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> text(cancelled, R.id.request_status).equals("Cancelled"));
        assertEquals(Color.parseColor("#e65252"), badge(cancelled));
        assertEquals(Color.parseColor("#f0ad4e"), badge(pending));

        // Rebinding the cancelled row to the pending position must reset its text, its badge
        // colour and its cancel button, not keep the cancelled state.
        upcoming.getAdapter().onBindViewHolder(upcoming.getChildViewHolder(cancelled), 1);
        assertEquals("Pending", text(cancelled, R.id.request_status));
        assertEquals(Color.parseColor("#f0ad4e"), badge(cancelled));
        assertEquals(View.VISIBLE, cancelled.findViewById(R.id.cancel_request).getVisibility());
    }

    @Test
    public void aGroupAmenityBoundIntoAPlainAmenitysRowListsItsItems() {
        TestSupport.signIn();
        android.app.Activity screen = Robolectric.buildActivity(HouseKeepingActivity.class).setup().get();
        // Sent as the amenities screen sends two towels and a shaving kit.
        PostData.postJson(screen, UrlBuilder.getAmenitiesUrl(screen), "{\"roomServices\":[{\"id\":1,\"quantity\":2,\"has_items\":0,\"name\":\"Towels\"},"
                + "{\"id\":2,\"quantity\":0,\"has_items\":1,\"name\":\"Toiletries\",\"items\":[{\"id\":22,\"name\":\"Shaving kit\",\"quantity\":1}]}],\"comment\":\"\",\"room_no\":\"205\"}", "ROOM_SERVICE");
        TestSupport.waitFor(() -> requests().size() == 1);
        RequestHistoryActivity history = start(RequestHistoryActivity.class, new Intent(screen, RequestHistoryActivity.class));
        TestSupport.waitFor(() -> history.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        RecyclerView items = find(tab(history, 0), "Room service").findViewById(R.id.request_items);
        View towels = find(items, "Towels");

        // Binding the Towels row to the group at position 1 must replace its name and show the
        // child list with the kit.
        items.getAdapter().onBindViewHolder(items.getChildViewHolder(towels), 1);
        assertEquals("Toiletries", text(towels, R.id.request_text_view1));
        RecyclerView kit = towels.findViewById(R.id.child_items);
        assertEquals(View.VISIBLE, kit.getVisibility());
        assertNotNull(find(kit, "Shaving kit"));
    }

    // ---------------------------------------------------------------- a gateway's error page instead of the API's answer

    @Test
    public void aGatewayErrorPageShowsTheErrorAndRetryThenLoadsTheHistory() {
        TestSupport.signIn();
        bookTable();
        // The requests call gets a gateway error page instead of the API's answer.
        TestSupport.gateway("down=requests");
        RequestHistoryActivity history = start(RequestHistoryActivity.class, new Intent(RuntimeEnvironment.getApplication(), RequestHistoryActivity.class));
        TestSupport.waitFor(() -> history.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // While the error and retry view is shown, the tabs stay hidden.
        assertEquals(View.GONE, history.findViewById(R.id.tabs).getVisibility());

        // The gateway is set back so retry reaches the API and loads the tabs.
        TestSupport.gateway("down=");
        history.findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> history.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        assertNotNull(find(tab(history, 0), "Table booking"));
    }

    @Test
    public void aCancelMetByAGatewayErrorPageLeavesTheBookingPendingAndCancellable() {
        TestSupport.signIn();
        bookTable();
        RequestHistoryActivity history = openHistory();
        View table = find(tab(history, 0), "Table booking");
        TestSupport.gateway("down=cancel");
        table.findViewById(R.id.cancel_request).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After confirming, the latest dialog is the one shown while the cancel is in flight. The
        // checks wait until it closes.
        Dialog loader = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loader.isShowing());
        assertEquals("Pending", text(table, R.id.request_status));
        assertEquals(View.VISIBLE, table.findViewById(R.id.cancel_request).getVisibility());
        // The backend still holds the booking as REQUESTED, so the row rightly stays Pending and
        // cancellable.
        assertEquals("REQUESTED", requests().get(0).getAsJsonObject().get("status").getAsString());
    }
}
