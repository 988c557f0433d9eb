/*
 * Robolectric tests for the food cart screen. They drive it through taps and check each price row
 * against sums worked out by hand, then read back the request the test backend stored. The helpers
 * are reused by the other screen tests. cart starts the screen with dishes chosen from the
 * restaurant feed. coupon applies a code through the promo dialog. placeOrder confirms the order
 * and expects the dashboard next. requests and lastRequest fetch the hotel's stored requests so a
 * test can check what the app sent. Each test signs in before it opens a cart.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.FoodItem;
import com.alnorel.mobileconcierge.model.FoodItemCategory;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.Variant;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.api;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.find;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.price;
import static com.alnorel.mobileconcierge.activities.RestaurantSelectionActivityTest.start;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderFoodActivityTest {

    /** The cart screen for the dishes ("Samosa", 2, "Paneer Tikka/Full", 1, ...) of a restaurant, as the menu hands them on. */
    static OrderFoodActivity cart(String restaurant, Object... dishes) {
        // r stays null when no restaurant in the feed has this exact name, and the first dish
        // lookup then fails with a NullPointerException. If several restaurants share the name,
        // the last one wins.
        Restaurant r = null;
        for (Restaurant x : JsonParser.parseRestaurants(api("restaurant/filter/order"))) if (x.getName().equals(restaurant)) r = x;
        ArrayList<Variant> chosen = new ArrayList<>();
        // dishes alternates a name and a quantity, so i steps by two, and an odd count fails on
        // dishes[i + 1]. A plain dish name matches every variant of that dish. A "dish/variant"
        // name such as "Paneer Tikka/Half" matches only that variant.
        for (int i = 0; i < dishes.length; i += 2)
            for (FoodItemCategory c : r.getFoodItemCategories())
                for (FoodItem f : c.getFoodItemList())
                    for (Variant v : f.getVariants())
                        if (dishes[i].equals(f.getFoodItem()) || dishes[i].equals(f.getFoodItem() + "/" + v.getName())) {
                            // The quantity must be an Integer, or the cast throws. Filling these
                            // three fields by hand stands in for the menu screen, which this path
                            // never opens.
                            v.setQty((Integer) dishes[i + 1]);
                            v.setItem(f.getFoodItem());
                            v.setSingleVariant(f.getVariants().size() == 1);
                            chosen.add(v);
                        }
        // Room 205 is the number the checked-in order and its history later report back.
        Intent intent = new Intent(ConciergeMobile.getInstance(), OrderFoodActivity.class).putExtra(GlobalVar.MODULE_OBJECT, r)
                .putParcelableArrayListExtra(GlobalVar.MODULE_LIST, chosen).putExtra("Room", 205);
        return start(OrderFoodActivity.class, intent);
    }

    /** Types the code into the coupon dialog (opening it if need be) and applies it; the dialog. */
    private static Dialog coupon(OrderFoodActivity cart, String code) {
        // A dialog already showing with a code field is reused, so that after a refused code such
        // as the expired MONSOON the next code goes into the same dialog instead of a second one.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest == null || !latest.isShowing() || latest.findViewById(R.id.coupon_code) == null)
            cart.findViewById(R.id.apply_promo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.coupon_code)).setText(code);
        dialog.findViewById(R.id.apply_coupon).performClick();
        // The wait ends either when the dialog closes on an accepted code or when its error line
        // appears. The dialog is returned so the caller can read that error.
        TestSupport.waitFor(() -> !dialog.isShowing() || dialog.findViewById(R.id.coupon_error).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static String couponAmount(OrderFoodActivity cart, int container) {
        // The amount is read as the second child of the given coupon row container.
        return ((TextView) ((ViewGroup) cart.findViewById(container)).getChildAt(1)).getText().toString();
    }

    /** The requests the hotel has, oldest first. */
    static JsonArray requests() {
        // Each call fetches and parses the list from the test server again, so it always reflects
        // the latest state.
        return com.google.gson.JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/requests", null)).getAsJsonArray();
    }

    static JsonObject lastRequest() {
        // requests() is fetched twice here. Because the list is oldest first, the last element is
        // the request placed most recently.
        return requests().get(requests().size() - 1).getAsJsonObject();
    }

    static void placeOrder(OrderFoodActivity cart) {
        // starts runs the tap and returns the intent it launched. A completed order must lead back
        // to the dashboard.
        Intent next = TestSupport.starts(cart, () -> cart.findViewById(R.id.confirm_order_button).performClick());
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Types a place into the address screen and picks the first suggestion, as the guest does. */
    private static void pick(DeliveryAddressActivity screen, String place) {
        AutoCompleteTextView search = screen.findViewById(R.id.autocomplete);
        search.setText(place);
        // The wait holds until the suggestion adapter has more than one row.
        TestSupport.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 1);
        // This throwaway ListView only supplies a parent and a row view to the click listener, the
        // way a real dropdown tap would.
        ListView rows = new ListView(screen);
        rows.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(rows, search.getAdapter().getView(0, null, rows), 0, 0);
        // Picking a suggestion opens a dialog. The address is not usable until that dialog has
        // closed.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void j26_guestNotCheckedInOrdersForDeliveryWithACoupon() {
        RestaurantSelectionActivityTest.signInNotCheckedIn();
        DiningActivity dining = start(DiningActivity.class, RestaurantSelectionActivityTest.restaurant("Order Food", "Saffron"));
        TestSupport.waitFor(() -> dining.foodItemsRecyclerView.getAdapter() != null);
        View kebab = find(dining.foodItemsRecyclerView, "Chicken Seekh Kebab");
        kebab.findViewById(R.id.add_button_widget).performClick();
        kebab.findViewById(R.id.add_qty).performClick();
        dining.findViewById(R.id.view_cart).performClick();
        // The cart is built from the intent the dining screen started for a result, so it holds
        // exactly the two kebabs added on the menu.
        OrderFoodActivity cart = start(OrderFoodActivity.class, shadowOf(dining).getNextStartedActivityForResult().intent);

        // One more: 3 x 380 + tax 3 x 19 + packaging 30.
        find(cart.findViewById(R.id.cart_items_recycler_view), "Chicken Seekh Kebab").findViewById(R.id.add_qty).performClick();
        // 3 × 380 = 1140, tax 3 × 19 = 57, packaging 30, grand total 1140 + 57 + 30 = 1227.
        assertEquals(price("1140.00"), text(cart, R.id.subtotal_amount));
        assertEquals(price("57.00"), text(cart, R.id.total_tax));
        assertEquals(price("30.00"), text(cart, R.id.packaging_charges));
        assertEquals(price("1227.00"), text(cart, R.id.grand_total));

        // A coupon of a fixed value, dropped; then one of a percentage, kept.
        coupon(cart, "FLAT100");
        // A flat coupon takes its value straight off the total: 1227 − 100 = 1127.
        assertEquals(price("-100.00"), couponAmount(cart, R.id.order_coupon_container));
        assertEquals(price("1127.00"), text(cart, R.id.grand_total));
        cart.findViewById(R.id.remove_coupon).performClick();
        assertEquals(price("1227.00"), text(cart, R.id.grand_total));
        // WELCOME10 takes 10% of 1227, which is 122.70, leaving 1104.30. The rounding row shows
        // −0.30 to bring that to 1104.
        coupon(cart, "WELCOME10");
        assertEquals(price("-0.30"), text(cart, R.id.rounding_off));
        assertEquals(price("1104.00"), text(cart, R.id.grand_total));

        // No address yet: the order waits for one.
        cart.findViewById(R.id.confirm_order_button).performClick();
        // With no address yet, confirming shows this toast and places nothing.
        assertEquals("Please enter your delivery address", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.change_address).performClick();
        Intent ask = shadowOf(cart).getNextStartedActivityForResult().intent;
        // The cart sends the address screen a maximum distance of 8.
        assertEquals(8, ask.getIntExtra("max_distance", 0));
        DeliveryAddressActivity address = start(DeliveryAddressActivity.class, ask);
        pick(address, "Central Park");
        ((EditText) address.findViewById(R.id.house_number)).setText("B-12");
        address.findViewById(R.id.confirm_address).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        // The address screen's result is handed back to the cart, as onActivityResult would do.
        shadowOf(cart).receiveResult(ask, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("B-12, Central Park, Connaught Place", text(cart, R.id.address));

        placeOrder(cart);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is placed with Saffron"));
        JsonObject details = lastRequest().getAsJsonObject("details");
        assertEquals("WELCOME10", details.get("coupon").getAsString());
        // gross is the rounded total the guest pays (1104). discount is the unrounded 10%
        // (122.70).
        assertEquals(1104, details.get("gross").getAsDouble(), 0.001);
        assertEquals(122.7, details.get("discount").getAsDouble(), 0.001);
        assertEquals("B-12, Central Park, Connaught Place", details.get("delivery_address").getAsString());

        // A product coupon's order, to the address kept from the last, reaches the history with the cart's totals.
        OrderFoodActivity chai = cart("Chai Corner", "Samosa", 2, "Cold Coffee", 1);
        coupon(chai, "CHAI20");
        // After CHAI20 the total is 218, as in the product coupon test below: no delivery fee and
        // 218.40 rounded down.
        assertEquals(price("218.00"), text(chai, R.id.grand_total));
        placeOrder(chai);
        View order = find(RequestHistoryActivityTest.tab(RequestHistoryActivityTest.openHistory(), 0), "Chai Corner");
        order.findViewById(R.id.bill_details).performClick();
        // The history's bill repeats the cart's tax and total for the coupon order.
        assertEquals(price("10.40"), text(order, R.id.taxes_amount));
        assertEquals(price("218.00"), text(order, R.id.grand_total));
    }

    @Test
    public void j26_checkedInGuestOrdersToTheirRoomAndPaysDishesAndTaxOnly() {
        TestSupport.signIn();
        OrderFoodActivity cart = cart("Saffron", "Paneer Tikka/Half", 2, "Dal Makhani", 1);
        // For a checked-in guest, the address row and the promo entry are both hidden.
        assertEquals(View.GONE, ((View) cart.findViewById(R.id.address).getParent()).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.promo_container).getVisibility());
        // Half Paneer Tikka twice plus Dal Makhani make 800. Tax is 5%, giving 40, and there is no
        // packaging or delivery row, so the total is 840.
        assertEquals(price("800.00"), text(cart, R.id.subtotal_amount));
        assertEquals(price("40.00"), text(cart, R.id.total_tax));
        assertEquals(price("840.00"), text(cart, R.id.grand_total));
        placeOrder(cart);
        JsonObject order = lastRequest();
        // The room number is the Room extra put on the intent by cart.
        assertEquals("205", order.get("roomNum").getAsString());
        assertEquals(840, order.getAsJsonObject("details").get("gross").getAsDouble(), 0.001);
    }

    // ---------------------------------------------------------------- the rules of the totals

    @Test
    public void totalsRoundToAWholeAmountAndAddTheDeliveryFeeBelowTheMinimumOrder() {
        RestaurantSelectionActivityTest.signInNotCheckedIn();
        OrderFoodActivity cart = cart("Chai Corner", "Samosa", 1, "Vada Pav", 1, "Cutting Chai", 1);
        RecyclerView lines = cart.findViewById(R.id.cart_items_recycler_view);
        // Taking away the last of a dish asks first.
        find(lines, "Cutting Chai").findViewById(R.id.subtract_qty).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog removes the line, so only Samosa and Vada Pav remain.
        assertEquals(2, lines.getAdapter().getItemCount());
        // 130 + tax 6.50 = 136.50, rounded to 137, below the minimum of 200: delivery 30.
        assertEquals(price("130.00"), text(cart, R.id.subtotal_amount));
        assertEquals(price("6.50"), text(cart, R.id.total_tax));
        // 60 + 70 = 130, plus tax 6.50, makes 136.50. That rounds up by 0.50 to 137, and the 30
        // delivery fee brings it to 167.
        assertEquals(price("0.50"), text(cart, R.id.rounding_off));
        assertEquals(price("30.00"), text(cart, R.id.delivery_charges));
        assertEquals("(Order above " + price("200") + " to get free delivery)", text(cart, R.id.delivery_msg));
        assertEquals(price("167.00"), text(cart, R.id.grand_total));
        // One more Vada Pav: 200 + tax 10, the minimum reached, delivered free.
        find(lines, "Vada Pav").findViewById(R.id.add_qty).performClick();
        // 60 + 2 × 70 = 200, plus tax 10, makes 210. The delivery row disappears.
        assertEquals(price("210.00"), text(cart, R.id.grand_total));
        assertEquals(View.GONE, cart.findViewById(R.id.delivery_container).getVisibility());
        // 210.00 is already whole, so the rounding row is hidden.
        assertEquals(View.GONE, ((View) cart.findViewById(R.id.rounding_off).getParent()).getVisibility());
    }

    @Test
    public void aProductCouponDiscountsEachLineTaxesTheRestAndDroppingItRestoresTheTotals() {
        RestaurantSelectionActivityTest.signInNotCheckedIn();
        OrderFoodActivity cart = cart("Chai Corner", "Samosa", 2, "Cold Coffee", 1);
        // Without a coupon: 2 × 60 + 140 = 260, plus tax 13, makes 273.
        assertEquals(price("273.00"), text(cart, R.id.grand_total));
        Dialog dialog = coupon(cart, "MONSOON");
        // The expired code leaves the dialog open with this error, and the next coupon call types
        // into the same dialog.
        assertEquals("The coupon MONSOON has expired", ((TextView) dialog.findViewById(R.id.coupon_error)).getText().toString());
        // 20% of each line: 24 + 28 off; tax 5% of 96 + 112.
        coupon(cart, "CHAI20");
        assertEquals(price("-52.00"), couponAmount(cart, R.id.product_coupon_container));
        assertEquals(price("10.40"), text(cart, R.id.total_tax));
        assertEquals(price("218.00"), text(cart, R.id.grand_total));
        cart.findViewById(R.id.remove_product_coupon).performClick();
        // Dropping the coupon brings tax back to 5% of 260 and the total back to 273.
        assertEquals(price("13.00"), text(cart, R.id.total_tax));
        assertEquals(price("273.00"), text(cart, R.id.grand_total));
    }

    @Test
    public void aFixedProductCouponIsSharedOutOverTheLinesByTheirAmount() {
        RestaurantSelectionActivityTest.signInNotCheckedIn();
        OrderFoodActivity cart = cart("Chai Corner", "Samosa", 1, "Cold Coffee", 1);
        // 50 off: 15 on the 60 line, 35 on the 140 line; tax 5% of 45 + 105; 157.50 rounds to 158, plus delivery.
        coupon(cart, "CHAI50");
        assertEquals(price("-50.00"), couponAmount(cart, R.id.product_coupon_container));
        assertEquals(price("7.50"), text(cart, R.id.total_tax));
        // 150 + 7.50 = 157.50 rounds to 158. The 30 delivery fee makes 188.
        assertEquals(price("188.00"), text(cart, R.id.grand_total));
    }

    @Test
    public void aRecycledCartRowShowsTheVariantNameOfADishWithSeveral() {
        TestSupport.signIn();
        OrderFoodActivity cart = cart("Saffron", "Chicken Seekh Kebab", 1, "Paneer Tikka/Half", 1);
        RecyclerView lines = cart.findViewById(R.id.cart_items_recycler_view);
        RecyclerView.Adapter adapter = lines.getAdapter();
        // A single holder is bound twice. The first binding is to the one-variant kebab, which
        // hides the label. The second is to the Half tikka, which must make the label visible
        // again and set its text.
        RecyclerView.ViewHolder row = adapter.createViewHolder(lines, 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.item_variant).getVisibility());
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.item_variant).getVisibility());
        assertEquals("Half", text(row.itemView, R.id.item_variant));
    }

    @Test
    public void aCouponCheckAnsweredWithAGatewayErrorPageOrNotAtAllAsksToCheckTheConnection() {
        RestaurantSelectionActivityTest.signInNotCheckedIn();
        OrderFoodActivity cart = cart("Chai Corner", "Samosa", 2, "Cold Coffee", 1);
        // The test gateway is switched so the coupon check gets an error page instead of the API's
        // answer.
        TestSupport.gateway("down=coupon");
        cart.findViewById(R.id.apply_promo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.coupon_code)).setText("CHAI20");
        dialog.findViewById(R.id.apply_coupon).performClick();
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the dialog stays open and the totals keep their uncoupon value of 273.
        assertTrue(dialog.isShowing());
        assertEquals(price("273.00"), text(cart, R.id.grand_total));

        // Clearing the toast record makes the next wait see a new toast, not the one already
        // shown.
        ShadowToast.reset();
        // The same check is repeated with the coupon call left unanswered instead.
        TestSupport.gateway("down=&stall=coupon");
        dialog.findViewById(R.id.apply_coupon).performClick();
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals(price("273.00"), text(cart, R.id.grand_total));
    }
}
