/*
 * Robolectric tests for the amenities request screen, reached through the room service screen. The
 * helper roomService opens that screen and returns the intent launched by a tapped tile.
 * confirmFor picks a room in the confirm dialog and expects the dashboard. The tests add
 * quantities to plain and grouped amenities, check the JSON the backend stored, check the
 * connection message on a failed load, and rebind recycled rows to other positions.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestAmenitiesActivityTest {

    /** From the dashboard's room service tile, the screen behind the container tapped. */
    static Intent roomService(int container) {
        RoomServicesActivity services = start(RoomServicesActivity.class, TestSupport.fromDashboard("Room Service"));
        // The returned intent is the one launched by tapping the given tile container.
        return TestSupport.starts(services, () -> services.findViewById(container).performClick());
    }

    /** Confirms the request's dialog for the room chosen in it; waits for the dashboard. */
    static void confirmFor(android.app.Activity screen, int room) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_room_num)).setSelection(room);
        // Idling lets the selection's queued main-thread work run before the dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestSupport.starts(screen, () -> dialog.getActionButton(DialogAction.POSITIVE).performClick());
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void j28_requestAmenitiesWithQuantitiesAndACommentForTheSecondRoom() {
        TestSupport.signIn();
        RequestAmenitiesActivity amenities = start(RequestAmenitiesActivity.class, roomService(R.id.amenities_container));
        RecyclerView list = amenities.findViewById(R.id.service_list);

        amenities.findViewById(R.id.request_view).performClick();
        // Requesting with nothing chosen and no text is refused with this toast.
        assertEquals("Please select or type the amenities you need", ShadowToast.getTextOfLatestToast());

        View towels = find(list, "Towels");
        towels.findViewById(R.id.add_button_widget).performClick();
        // Queued main-thread work is run before the row's quantity buttons are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        towels.findViewById(R.id.add_qty).performClick();
        // Tapping the Toiletries group opens its nested list of kit items.
        find(list, "Toiletries").findViewById(R.id.click_container).performClick();
        RecyclerView kits = find(list, "Toiletries").findViewById(R.id.amenities_item_list);
        find(kits, "Shaving kit").findViewById(R.id.add_button_widget).performClick();
        find(kits, "Comb").findViewById(R.id.add_button_widget).performClick();
        // Comb is added and then increased, giving a quantity of 2.
        find(kits, "Comb").findViewById(R.id.add_qty).performClick();
        ((EditText) amenities.findViewById(R.id.service_comment)).setText("Before 9 please");
        amenities.findViewById(R.id.request_view).performClick();
        confirmFor(amenities, 1);
        // Everything before " for room" is stripped, so only the room part of the toast is
        // compared.
        assertEquals("for room 101 is on its way", ShadowToast.getTextOfLatestToast().replaceAll(".* for room", "for room"));

        JsonObject request = OrderFoodActivityTest.lastRequest();
        assertEquals("AMENITIES", request.get("request_type_name").getAsString());
        assertEquals("101", request.get("roomNum").getAsString());
        JsonObject details = request.getAsJsonObject("details");
        assertEquals("Before 9 please", details.get("comment").getAsString());
        JsonArray items = details.getAsJsonArray("service_items");
        // The stored service_items list has Towels first with quantity 2. The Toiletries entry
        // holds its chosen kit items in a nested items array.
        assertEquals("Towels", items.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, items.get(0).getAsJsonObject().get("quantity").getAsInt());
        JsonArray kit = items.get(1).getAsJsonObject().getAsJsonArray("items");
        assertEquals("Shaving kit", kit.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, kit.get(1).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void roomServiceAnswersAGatewayPageOrAStallWithTheConnectionMessage() {
        TestSupport.signIn();
        RoomServicesActivity services = start(RoomServicesActivity.class, TestSupport.fromDashboard("Room Service"));
        // The loop runs once with an error page and once with no answer. The toast record is reset
        // each pass so the wait sees that pass's message.
        for (String gateway : new String[]{"down=amenities", "stall=amenities"}) {
            TestSupport.gateway(gateway);
            ShadowToast.reset();
            services.findViewById(R.id.amenities_container).performClick();
            TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure no dialog is left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsAndCountsItsNewService() {
        TestSupport.signIn();
        RequestAmenitiesActivity amenities = start(RequestAmenitiesActivity.class, roomService(R.id.amenities_container));
        RecyclerView list = amenities.findViewById(R.id.service_list);
        View towels = find(list, "Towels");
        towels.findViewById(R.id.add_button_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        towels.findViewById(R.id.add_qty).performClick();
        find(list, "Extra pillow").findViewById(R.id.add_button_widget).performClick();
        find(list, "Toiletries").findViewById(R.id.click_container).performClick();
        find(find(list, "Toiletries").findViewById(R.id.amenities_item_list), "Comb").findViewById(R.id.add_button_widget).performClick();
        // Main-thread work posted up to 500 ms ahead is run, so the rows are settled before they
        // are rebound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        towels = find(list, "Towels");
        View toiletries = find(list, "Toiletries");
        RecyclerView.Adapter adapter = list.getAdapter();

        // Towels' row, showing 2, for the Extra pillow taken once (2), then for the Blanket not taken (3)
        adapter.bindViewHolder(list.getChildViewHolder(towels), 2);
        // The quantity switcher on child 1 shows a count. Extra pillow's count of 1 rises to 2 on
        // the next tap, which shows the rebound row now acts on the pillow.
        assertEquals(1, ((ViewSwitcher) towels.findViewById(R.id.qty_widget)).getDisplayedChild());
        towels.findViewById(R.id.add_qty).performClick();
        assertEquals("2", TestSupport.text(towels, R.id.item_qty));
        adapter.bindViewHolder(list.getChildViewHolder(towels), 3);
        // For the untaken Blanket, the switcher goes back to child 0.
        assertEquals(0, ((ViewSwitcher) towels.findViewById(R.id.qty_widget)).getDisplayedChild());

        // Toiletries' row, showing "1 items selected", for Stationery with nothing taken (5), then for the water (4)
        assertEquals("1 items selected", TestSupport.text(toiletries, R.id.items_selected));
        adapter.bindViewHolder(list.getChildViewHolder(toiletries), 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Bound to Stationery with nothing chosen, the selected-items line is hidden.
        assertEquals(View.GONE, toiletries.findViewById(R.id.items_selected).getVisibility());
        adapter.bindViewHolder(list.getChildViewHolder(toiletries), 4);
        assertEquals(View.VISIBLE, toiletries.findViewById(R.id.qty_widget).getVisibility());
    }
}
