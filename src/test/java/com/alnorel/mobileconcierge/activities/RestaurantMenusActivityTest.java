/*
 * Robolectric tests of the restaurant menu screen (DiningActivity) and its variant sheet
 * (FoodVariantsActivity). They cover adding dishes in place or through the sheet, the cart bar
 * totals, and handing the cart to OrderFoodActivity. They also cover failed menu loads, background
 * search filtering, and how a reused variant row shows its state. Each test signs in, starts the
 * menu through start() from RestaurantSelectionActivityTest, waits for the menu adapter, then
 * finds rows by their exact text with find(). The variant sheet is started by hand from the intent
 * the menu asked for, and its result is handed back with receiveResult, because Robolectric does
 * not pass results between activities by itself.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ViewSwitcher;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.Variant;
import com.alnorel.mobileconcierge.parsers.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.api;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.price;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestaurantMenusActivityTest {

    @Test
    public void j25_menuAddsDishesInPlaceAndThroughVariantsAndTheCartBarAddsUp() {
        TestSupport.signIn();
        // restaurant() goes through the dashboard tile and the restaurant list, so this intent
        // carries the same extras the list itself would send.
        DiningActivity dining = start(DiningActivity.class, RestaurantSelectionActivityTest.restaurant("Order Food", "Saffron"));
        RecyclerView menu = dining.foodItemsRecyclerView;
        // The adapter is only set once the menu has loaded, so without this wait find() would
        // search an empty list.
        TestSupport.waitFor(() -> menu.getAdapter() != null);

        // One variant: added in place.
        View kebab = find(menu, "Chicken Seekh Kebab");
        // Kebab has a single variant, so the add button puts 1 in the row itself and add_qty
        // raises it to 2.
        kebab.findViewById(R.id.add_button_widget).performClick();
        kebab.findViewById(R.id.add_qty).performClick();
        assertEquals("2", text(kebab, R.id.item_qty));
        assertEquals(View.VISIBLE, dining.findViewById(R.id.view_cart).getVisibility());
        assertEquals("2 items", text(dining, R.id.total_cart_items));
        // Two kebabs come to 760, which puts one kebab at 380.
        assertEquals(price("760"), text(dining, R.id.total_cart_price));

        // Several variants: chosen on their own sheet.
        find(menu, "Paneer Tikka").findViewById(R.id.add_button_widget).performClick();
        // The menu starts the sheet for a result, so the test takes the recorded intent and starts
        // the sheet itself.
        Intent sheet = shadowOf(dining).getNextStartedActivityForResult().intent;
        FoodVariantsActivity variants = start(FoodVariantsActivity.class, sheet);
        RecyclerView rows = variants.findViewById(R.id.variant_recycler_view);
        find(rows, "Full").findViewById(R.id.add_button_widget).performClick();
        find(rows, "Half").findViewById(R.id.add_button_widget).performClick();
        find(rows, "Half").findViewById(R.id.add_qty).performClick();
        // add_item_text confirms the choice, and the sheet must then finish with RESULT_OK and a
        // result intent.
        variants.findViewById(R.id.add_item_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(variants).getResultCode());
        // The result is handed back under the same request intent, and this is what updates the
        // cart bar: 2 kebabs + 1 Full + 2 Half = 5 items.
        shadowOf(dining).receiveResult(sheet, Activity.RESULT_OK, shadowOf(variants).getResultIntent());
        assertEquals("5 items", text(dining, R.id.total_cart_items));
        assertEquals(price("1660"), text(dining, R.id.total_cart_price));
        // The menu row shows the total across the dish's variants, 1 Full + 2 Half = 3.
        assertEquals("3", text(find(menu, "Paneer Tikka"), R.id.item_qty));

        // The cart bar opens the cart with the dishes and the guest's room.
        dining.findViewById(R.id.view_cart).performClick();
        Intent cart = shadowOf(dining).getNextStartedActivityForResult().intent;
        assertEquals(OrderFoodActivity.class.getName(), cart.getComponent().getClassName());
        List<Variant> dishes = cart.getParcelableArrayListExtra(GlobalVar.MODULE_LIST);
        // The list holds one entry per variant, not per unit: kebab, Paneer Full and Paneer Half.
        assertEquals(3, dishes.size());
        assertEquals(205, cart.getIntExtra("Room", 0));
    }

    /** The menu screen of a restaurant of the order list, started as the list starts it. */
    private static DiningActivity dining(String restaurant) {
        // This parses the order list as the API serves it and passes the first Restaurant with the
        // matching name, skipping the list screen.
        for (Restaurant r : JsonParser.parseRestaurants(api("restaurant/filter/order")))
            if (r.getName().equals(restaurant))
                return start(DiningActivity.class, new Intent(ConciergeMobile.getInstance(), DiningActivity.class).putExtra(GlobalVar.MODULE_JSON_KEY, r));
        // The test fails if the served list has no restaurant with this name.
        throw new AssertionError("No restaurant " + restaurant);
    }

    @Test
    public void aMenuAnsweredWithAGatewayErrorPageOrNotAtAllAsksToCheckTheConnection() {
        TestSupport.signIn();
        // This first gateway setting covers the error-page case that the test name describes, so
        // the menu request gets no usable menu back.
        TestSupport.gateway("down=menu");
        DiningActivity dining = dining("Saffron");
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        // A failed load must leave the list without any adapter, not an empty one.
        assertNull(dining.foodItemsRecyclerView.getAdapter());

        // The toasts are cleared so that the second wait cannot be met by the toast from the first
        // case.
        ShadowToast.reset();
        // This clears the down setting and stalls the menu instead, which is the no-answer case,
        // and the same toast is expected.
        TestSupport.gateway("down=&stall=menu");
        DiningActivity held = dining("Saffron");
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(held.foodItemsRecyclerView.getAdapter());
    }

    @Test
    public void typingASearchFiltersTheMenuAsidePuttingInOnlyTheLastResult() throws InterruptedException {
        TestSupport.signIn();
        DiningActivity dining = dining("Saffron");
        RecyclerView menu = dining.foodItemsRecyclerView;
        TestSupport.waitFor(() -> menu.getAdapter() != null);
        // The Saffron menu holds 14 dishes before any search.
        assertEquals(14, menu.getAdapter().getItemCount());
        SearchView search = dining.findViewById(R.id.food_item_search_view);
        // The queries are set one after another without submitting, as typing would. Only the last
        // one, "paneer", may decide what the list shows.
        for (String typed : new String[]{"b", "bu", "but", "p", "pa", "pan", "pane", "panee", "paneer"})
            search.setQuery(typed, false);
        // The search runs on its own thread; until the screen takes its result, the list keeps what it shows.
        Thread.sleep(300);
        assertEquals(14, menu.getAdapter().getItemCount());
        // "paneer" leaves two dishes.
        TestSupport.waitFor(() -> menu.getAdapter().getItemCount() == 2);
        assertNotNull(find(menu, "Paneer Tikka"));
        // Butter Chicken would still show if a result from "b", "bu" or "but" had been applied
        // last.
        assertNull(find(menu, "Butter Chicken"));
    }

    @Test
    public void aRecycledVariantRowShowsTheAddButtonOrTheQuantityOfItsOwnVariant() {
        TestSupport.signIn();
        DiningActivity dining = dining("Saffron");
        TestSupport.waitFor(() -> dining.foodItemsRecyclerView.getAdapter() != null);
        find(dining.foodItemsRecyclerView, "Paneer Tikka").findViewById(R.id.add_button_widget).performClick();
        FoodVariantsActivity variants = start(FoodVariantsActivity.class, shadowOf(dining).getNextStartedActivityForResult().intent);
        RecyclerView rows = variants.findViewById(R.id.variant_recycler_view);
        // Only Half is put in the order, while Full is left unadded.
        find(rows, "Half").findViewById(R.id.add_button_widget).performClick();

        // One row bound to Half (in the order), then to Full (not), then to both once Full is added.
        RecyclerView.Adapter adapter = rows.getAdapter();
        // A holder is created outside the list's own pool so that the test can bind it to
        // different positions by hand. Position 0 is Half and position 1 is Full.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rows, 0);
        ViewSwitcher widget = row.itemView.findViewById(R.id.qty_widget);
        adapter.onBindViewHolder(row, 0);
        // Child 1 of the switcher is the quantity view and child 0 is the add button.
        assertEquals(1, widget.getDisplayedChild());
        adapter.onBindViewHolder(row, 1);
        // Binding the row again for Full must switch back to the add button, or the reused row
        // would show Half's quantity.
        assertEquals(0, widget.getDisplayedChild());
        find(rows, "Full").findViewById(R.id.add_button_widget).performClick();
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(1, widget.getDisplayedChild());
        // The last bind was for Full, so the row shows Full's own quantity of 1.
        assertEquals("1", text(row.itemView, R.id.item_qty));
    }
}
