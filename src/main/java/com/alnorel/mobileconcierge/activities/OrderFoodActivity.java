/*
 * Shows a food cart built from a restaurant and a list of variants passed in the launching intent,
 * keeps its running totals in fields, and posts the finished order as JSON. setDataInViews binds
 * the views once, seeds quantity, tax and subtotal from the list, wires every listener and then
 * calls updateAmountCal, which recomputes discount, tax, rounding, delivery and grand total and
 * refreshes the labels. updateAmountCal runs again on each quantity change, on coupon removal and
 * after a successful coupon check in checkDiscount. Checked-in guests get a reduced flow with no
 * address, coupon, packaging or delivery rows, and send a room number instead. Going back returns
 * the current variant list to the caller.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.CartItemsListAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Discount;
import com.alnorel.mobileconcierge.model.FoodOrder;
import com.alnorel.mobileconcierge.model.Location;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.Variant;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OrderFoodActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to accept the location picked in
     * DeliveryAddressActivity.
     */
    public static final int DELIVERY_ADDRESS_REQUEST_CODE = 3;
    /**
     * Delivery target; address and houseStreetNum mirror its fields, and a non-guest order is sent
     * only when all three are set and the strings are non-empty.
     */
    private Location location;
    private String address, houseStreetNum;
    /**
     * Cart lines shared with the adapter; removeItemFromCart shortens this list and onBackPressed
     * returns it to the caller.
     */
    private List<Variant> variants;
    private RelativeLayout orderCouponContainer, productCouponContainer;
    private RelativeLayout deliveryContainer, cartContainer;
    private LinearLayout noProductContainer, summaryCalContainer, promoContainer;
    private TextView addressView, changeAddress, subTotalAmtView, totalTaxAmtView,
            deliveryChargesView, deliveryMsgView, grandTotalView, roundingOffView, payAmount;
    private CartItemsListAdapter cartItemListAdapter;
    /**
     * Running totals written by setDataInViews and updateAmountCal; discount is the amount taken
     * off (zero without a coupon), and rounding is the gap between the rounded grand total and the
     * two-decimal sum of its parts.
     */
    private double subTotalAmt, totalTaxAmt, grandTotal, rounding, discount;
    private int totalQty;
    private Restaurant restaurant;
    /**
     * Code of the applied coupon, set only after the server accepts it and cleared to empty by
     * removeCoupon; it is sent with the order.
     */
    private String couponStr;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its configured fonts apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title starts without a count; updateItemCount replaces it once totals are known.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2f);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.your_cart)));
        }
        setContentView(R.layout.activity_order_food);
        // Both extras are needed; without them no views are bound and no totals are computed.
        if (getIntent() != null && getIntent().getParcelableArrayListExtra(GlobalVar.MODULE_LIST) != null
                && getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT) != null) {

            restaurant = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            variants = getIntent().getParcelableArrayListExtra(GlobalVar.MODULE_LIST);
            setDataInViews(variants);
        }
    }

    /**
     * Clears coupon state and shows the promo entry again for non-guests, but recomputes nothing,
     * so callers follow it with updateAmountCal to drop the discount from the totals.
     */
    private void removeCoupon() {
        productCouponContainer.setVisibility(View.GONE);
        orderCouponContainer.setVisibility(View.GONE);
        couponStr = "";
        discount = 0;
        if (!Helper.isGuestCheckedIn()) {
            promoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saving the location under USER_DELIVERY_ADDRESS lets setDataInViews prefill the same address
     * the next time the cart opens.
     */
    private void sendFoodOrder(FoodOrder foodOrder) {
        String feedData = new Gson().toJson(foodOrder);
        ConciergeMobile.getInstance().getSharedPreference().edit().putString(GlobalVar.USER_DELIVERY_ADDRESS,
                new Gson().toJson(foodOrder.getLocation())).apply();
        PostData.postJson(this, UrlBuilder.getFoodOrderUrl(this),
                feedData, "ORDER");
    }

    /**
     * Must run before any other method here, since it assigns every view field they use; totals
     * accumulate from zero, so it relies on running once per activity.
     */
    private void setDataInViews(final List<Variant> variantList) {
        subTotalAmtView = findViewById(R.id.subtotal_amount);
        totalTaxAmtView = findViewById(R.id.total_tax);
        cartContainer = findViewById(R.id.cart_container);
        TextView packagingView = findViewById(R.id.packaging_charges);
        noProductContainer = findViewById(R.id.no_product_container);
        deliveryChargesView = findViewById(R.id.delivery_charges);
        deliveryMsgView = findViewById(R.id.delivery_msg);
        deliveryContainer = findViewById(R.id.delivery_container);
        grandTotalView = findViewById(R.id.grand_total);
        roundingOffView = findViewById(R.id.rounding_off);
        orderCouponContainer = findViewById(R.id.order_coupon_container);
        productCouponContainer = findViewById(R.id.product_coupon_container);
        promoContainer = findViewById(R.id.promo_container);
        changeAddress = findViewById(R.id.change_address);
        addressView = findViewById(R.id.address);
        payAmount = findViewById(R.id.pay_amount);
        final LinearLayout confirmButton = findViewById(R.id.confirm_order_button);
        RecyclerView cartItemsRecyclerView = findViewById(R.id.cart_items_recycler_view);
        cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        summaryCalContainer = findViewById(R.id.detailed_cal_container);
        final EditText commentView = findViewById(R.id.extra_comment);
        TextView applyPromoView = findViewById(R.id.apply_promo);
        // Action -1 matches neither add nor subtract, so updateAmountCal changes no quantity and
        // only recomputes totals, now with no discount.
        findViewById(R.id.remove_product_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCoupon();
                updateAmountCal(null, -1, null);
            }
        });
        findViewById(R.id.remove_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCoupon();
                updateAmountCal(null, -1, null);
            }
        });
        findViewById(R.id.detailed_cal_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.collapse(view);
            }
        });
        cartItemListAdapter = new CartItemsListAdapter(this, variantList);
        cartItemsRecyclerView.setAdapter(cartItemListAdapter);
        cartItemsRecyclerView.setNestedScrollingEnabled(false);
        int themeColor = Color.parseColor(Helper.getThemeColor());
        // The gap between mrp and price is counted as tax. A variant with mrp 110, price 100 and
        // qty 2 adds 2 units, 20 tax and 200 subtotal.
        for (Variant variant : variantList) {
            totalQty += variant.getQty();
            totalTaxAmt = totalTaxAmt + ((variant.getMrp() - variant.getPrice()) * variant.getQty());
            subTotalAmt = subTotalAmt + (variant.getPrice() * variant.getQty());
        }
        cartContainer.setVisibility(View.VISIBLE);
        noProductContainer.setVisibility(View.GONE);
        // Fills every amount label before the guest and address branches below hide the rows that
        // do not apply.
        updateAmountCal(null, -1, null);
        // A packaging charge of zero hides its whole row instead of showing a zero amount.
        if (restaurant.getPackaging() != 0)
            packagingView.setText(Helper.setPriceFormatWithZeroes(restaurant.getPackaging()));
        else {
            View parent = (View) packagingView.getParent();
            parent.setVisibility(View.GONE);
        }
        applyPromoView.setTextColor(Color.parseColor(Helper.getThemeColor()));
        applyPromoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCouponDialog(restaurant.getId());
            }
        });
        // Guests skip address, coupons, packaging and delivery; the confirm button's second child
        // is hidden and dimen18 padding is added above and below.
        if (Helper.isGuestCheckedIn()) {
            View addressViewContainer = (View) addressView.getParent();
            addressViewContainer.setVisibility(View.GONE);
            productCouponContainer.setVisibility(View.GONE);
            orderCouponContainer.setVisibility(View.GONE);
            promoContainer.setVisibility(View.GONE);
            View packageViewContainer = (View) packagingView.getParent();
            packageViewContainer.setVisibility(View.GONE);
            deliveryContainer.setVisibility(View.GONE);
            confirmButton.getChildAt(1).setVisibility(View.GONE);
            confirmButton.setPadding(0, (int) getResources().getDimension(R.dimen.dimen18), 0,
                    (int) getResources().getDimension(R.dimen.dimen18));
        } else {
            // The stored value is JSON written by sendFoodOrder; the literal "null", which Gson
            // writes for a null location, or an empty string means no saved address.
            String userLocation = Helper.getUserInfoFromPref(GlobalVar.USER_DELIVERY_ADDRESS);
            confirmButton.getChildAt(1).setVisibility(View.VISIBLE);
            if (!userLocation.equals("null") && !userLocation.isEmpty()) {
                location = new Gson().fromJson(userLocation, Location.class);
                changeAddress.setText(getString(R.string.change));
                address = location.getAddress();
                houseStreetNum = location.getHouseNum();
                if (location != null) {
                    String deliveryAddressCompleted = location.getHouseNum() + ", " +
                            location.getAddress();
                    addressView.setText(deliveryAddressCompleted);
                    addressView.setVisibility(View.VISIBLE);
                }
            } else {
                addressView.setVisibility(View.GONE);
                changeAddress.setText(getString(R.string.add_address));
            }
        }
        changeAddress.setTextColor(themeColor);
        // The picker gets the restaurant's delivery radius and any current location, and returns
        // its pick through onActivityResult with DELIVERY_ADDRESS_REQUEST_CODE.
        changeAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderFoodActivity.this, DeliveryAddressActivity.class);
                intent.putExtra("max_distance", restaurant.getDistanceForDelivery());
                if (location != null)
                    intent.putExtra("location", location);
                startActivityForResult(intent, DELIVERY_ADDRESS_REQUEST_CODE);
            }
        });
        confirmButton.setBackground(new ActionButtonDrawable(this));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ordering stops here whenever Helper's booking precondition fails for this
                // activity.
                if (!Helper.isConditionMetBeforeBooking(OrderFoodActivity.this))
                    return;
                // Amounts are rounded to two places from the fields updateAmountCal last computed,
                // so the order carries the same totals the screen shows.
                FoodOrder foodOrder = new FoodOrder(restaurant.getId());
                foodOrder.setMaxDistance(restaurant.getDistanceForDelivery());
                foodOrder.setNet(Helper.doubleToTwoPlaces(subTotalAmt));
                foodOrder.setTax(Helper.doubleToTwoPlaces(totalTaxAmt));
                foodOrder.setRounding(Helper.doubleToTwoPlaces(rounding));
                foodOrder.setPackaging(restaurant.getPackaging());
                foodOrder.setGross(Helper.doubleToTwoPlaces(grandTotal));
                foodOrder.setProducts(variantList);
                String extraComment = commentView.getText().toString().trim();
                foodOrder.setComment(extraComment);
                if (!Helper.isGuestCheckedIn()) {
                    // Non-guests cannot order without a complete address; the toast is shown and
                    // nothing is sent.
                    if (address == null || address.isEmpty() || houseStreetNum == null || houseStreetNum.isEmpty() || location == null) {
                        TastyToast.makeText(OrderFoodActivity.this, getString(R.string.please_enter_your_delivery_address), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                        return;
                    }
                    foodOrder.setCoupon(couponStr);
                    foodOrder.setDiscount(discount);
                    // The delivery fee is read back from the label updateAmountCal wrote: once the
                    // currency symbol is stripped and the text trimmed, "40.00" parses to 40.0.
                    if (deliveryChargesView.getText() != null && !deliveryChargesView.getText().toString().isEmpty()) {
                        double fees = Double.parseDouble(deliveryChargesView.getText().toString().replace(getString(R.string.currency_symbol), "").trim());
                        foodOrder.setDelivery(fees);
                    }
                    // The separately kept address strings are copied into the location before it
                    // is attached to the order.
                    location.setAddress(address);
                    location.setHouseNum(houseStreetNum);
                    foodOrder.setLocation(location);
                } else {
                    // Guests send the room number from the "Room" intent extra, or 0 when that
                    // extra is absent.
                    foodOrder.setRoomNum(getIntent().getIntExtra("Room", 0));
                }
                sendFoodOrder(foodOrder);
            }
        });
    }

    /**
     * A full-screen dialog collects the code; blank input is ignored, and the dialog and error
     * view are handed to checkDiscount so its reply can close the dialog or show the error.
     */
    private void showCouponDialog(final int restaurantId) {
        final Dialog dialog = new Dialog(this, R.style.AppDialogTheme);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setDimAmount(0.8f);
        }
        dialog.setContentView(R.layout.dialog_coupon);
        final EditText couponCodeView = dialog.findViewById(R.id.coupon_code);
        final TextView errorView = dialog.findViewById(R.id.coupon_error);
        TextView applyCouponView = dialog.findViewById(R.id.apply_coupon);
        ImageView closeView = dialog.findViewById(R.id.close);
        applyCouponView.setBackground(new ActionButtonDrawable(this));
        errorView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        applyCouponView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponCodeView.getText().toString().trim().length() > 0) {
                    checkDiscount(restaurantId, couponCodeView.getText().toString().trim(), dialog, errorView);
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the restaurant id, code and current gross
     * to the coupon URL with the stored tokens as headers. On status "success" it picks the
     * product or order coupon row by discount level, records the code, labels the row and passes
     * the returned Discount to updateAmountCal; any other status shows the server's message in the
     * dialog and clears coupon state.
     */
    public void checkDiscount(final int restaurantId, final String couponCode, final Dialog dialog, final TextView errorView) {
        final SimpleArcDialog arcDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(getString(R.string.checking));
        arcDialog.setConfiguration(configuration);
        arcDialog.setCanceledOnTouchOutside(false);
        arcDialog.setCancelable(false);
        arcDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlBuilder.getCouponUrl(this),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed first on every reply, whether or not it
                        // parses.
                        arcDialog.dismiss();
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                RequestResponse model = new Gson().fromJson(response, RequestResponse.class);
                                if (model.getStatus().equals("success")) {
                                    dialog.dismiss();
                                    promoContainer.setVisibility(View.GONE);
                                    final ViewGroup targetView;
                                    // Any level other than the product level, including null, is
                                    // treated as an order-level coupon.
                                    if (model.getDiscount().getLevel() != null && model.getDiscount().getLevel().equals(GlobalVar.DISCOUNT_LEVEL_PRODUCT)) {
                                        targetView = productCouponContainer;
                                        productCouponContainer.setVisibility(View.VISIBLE);
                                        orderCouponContainer.setVisibility(View.GONE);
                                    } else {
                                        targetView = orderCouponContainer;
                                        productCouponContainer.setVisibility(View.GONE);
                                        orderCouponContainer.setVisibility(View.VISIBLE);
                                    }
                                    couponStr = couponCode;
                                    String couponAppliedCode = getText(R.string.coupon_applied) + " (" + couponCode + ")";
                                    ((TextView) ((LinearLayout) targetView
                                            .getChildAt(0)).getChildAt(1)).setText(couponAppliedCode);
                                    updateAmountCal(null, -1, model.getDiscount());
                                    // Posting to the row defers the expansion to the UI thread's
                                    // queue, after the views updated above; the summary opens so
                                    // the new discount line is visible, with its arrow turned to
                                    // match.
                                    targetView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (summaryCalContainer.getVisibility() != View.VISIBLE) {
                                                Helper.expand(summaryCalContainer);
                                                ((ImageView) ((ViewGroup) findViewById(R.id.summary_detail_container)).getChildAt(1))
                                                        .setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                                            }
                                        }
                                    });
                                } else {
                                    errorView.setVisibility(View.VISIBLE);
                                    errorView.setText(model.getMessage());
                                    removeCoupon();
                                }
                            } catch (Exception je) {
                                je.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                arcDialog.dismiss();
                // A null networkResponse means no HTTP reply arrived, so only the connection
                // message can be shown.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    String json = new String(networkResponse.data, StandardCharsets.UTF_8);
                    // Gson yields null for an empty body, so the message is shown only when one
                    // was parsed. A body that is not JSON, such as a gateway's error page, gets
                    // the connection message.
                    try {
                        RequestResponse model = new Gson().fromJson(json, RequestResponse.class);
                        if (model != null && model.getMessage() != null)
                            TastyToast.makeText(OrderFoodActivity.this, model.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    } catch (JsonSyntaxException je) {
                        TastyToast.makeText(OrderFoodActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                } else {
                    TastyToast.makeText(OrderFoodActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headerParams = new HashMap<>();
                // Both tokens are read from stored user info on each call and sent as headers.
                headerParams.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headerParams.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headerParams;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("restaurantId", String.valueOf(restaurantId));
                params.put("code", couponCode);
                // Sends the total without its rounding: a sum of 522.6 rounds to a grand total of
                // 523 with rounding 0.4, so 522.6 is posted.
                params.put("gross", String.valueOf(Helper.doubleToTwoPlaces(grandTotal - rounding)));
                return params;
            }
        };
        // Volley gets its default timeout, so a check the server never answers ends, and a retry
        // count below zero, so a failed coupon check is never resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(postRequest);
    }


    /**
     * Toggles the summary panel and flips the arrow at child index 1 of the tapped header to
     * match.
     */
    public void clickSummaryContainer(View view) {
        if (summaryCalContainer.getVisibility() == View.VISIBLE) {
            Helper.collapse(summaryCalContainer);
            ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        } else {
            Helper.expand(summaryCalContainer);
            ((ImageView) ((ViewGroup) view).getChildAt(1)).setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An invalid pick clears all three address fields and hides the address view, so the
        // confirm button asks for an address again.
        if (resultCode == RESULT_OK && requestCode == DELIVERY_ADDRESS_REQUEST_CODE) {
            location = data.getParcelableExtra("location");
            address = location.getAddress();
            houseStreetNum = location.getHouseNum();
            if (location != null && address != null && houseStreetNum != null && !address.isEmpty() && !houseStreetNum.isEmpty()) {
                String deliveryAddressCompleted = houseStreetNum + ", " + address;
                addressView.setText(deliveryAddressCompleted);
                changeAddress.setText(getString(R.string.change));
                addressView.setVisibility(View.VISIBLE);
            } else {
                location = null;
                address = null;
                houseStreetNum = null;
                addressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The list is copied into an ArrayList, as the extra requires, and returned in the
        // launching intent so the caller sees items removed here.
        intent.putParcelableArrayListExtra(GlobalVar.MODULE_LIST, new ArrayList<>(variants));
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow, goes back and returns the cart.
        onBackPressed();
        return true;
    }

    public void removeItemFromCart(Variant variant, int variantAction) {
        // A variant not in the cart is ignored; otherwise the adapter is told its old index before
        // the list entry is removed, then totals are adjusted with the caller's action.
        if (variant != null && variants != null && variants.contains(variant)) {
            cartItemListAdapter.notifyItemRemoved(variants.indexOf(variant));
            variants.remove(variant);
            updateAmountCal(variant, variantAction, null);
        }
    }

    /**
     * Applies an optional one-unit change, then recomputes everything. A non-null discount comes
     * only from a successful coupon check; with null, the discount amount is reset to zero and tax
     * is rebuilt from mrp minus price.
     */
    public void updateAmountCal(Variant variant, int variantAction, Discount discount) {
        // 1: one more unit of the variant, 2: one unit less
        if (CartItemsListAdapter.ACTION_ADD == variantAction) {
            totalQty++;
            totalTaxAmt = totalTaxAmt + (variant.getMrp() - variant.getPrice());
            subTotalAmt = subTotalAmt + variant.getPrice();
            if (this.discount != 0) {
                removeCoupon();
            }
        } else if (CartItemsListAdapter.ACTION_SUBTRACT == variantAction) {
            totalQty--;
            totalTaxAmt = totalTaxAmt - (variant.getMrp() - variant.getPrice());
            subTotalAmt = subTotalAmt - variant.getPrice();
            if (this.discount != 0) {
                removeCoupon();
            }
        }
        // When the quantity reaches zero the cart is swapped for the empty-cart view.
        if (totalQty > 0) {
            cartContainer.setVisibility(View.VISIBLE);
            noProductContainer.setVisibility(View.GONE);
        } else {
            cartContainer.setVisibility(View.GONE);
            noProductContainer.setVisibility(View.VISIBLE);
        }
        if (Helper.isGuestCheckedIn()) {
            // Guests pay subtotal plus tax only; rounding is not recomputed here and keeps its
            // last value.
            grandTotal = subTotalAmt + totalTaxAmt;
        } else {
            if (discount != null) {
                RelativeLayout targetView;
                if (discount.getLevel() != null && discount.getLevel().equals(GlobalVar.DISCOUNT_LEVEL_PRODUCT)) {
                    // A percent coupon is applied to each line's own total, and tax is then worked
                    // out on the discounted line at the variant's tax percentage. If
                    // calDiscountValue gives 20 for a 200 line at 5% tax, the tax is (200 - 20) *
                    // 5 / 100 = 9.
                    if (discount.getType().equals(GlobalVar.DISCOUNT_PERCENT)) {
                        this.discount = 0;
                        totalTaxAmt = 0;
                        for (Variant variantPro : variants) {
                            double discountValue = Helper.calDiscountValue((variantPro.getPrice() * variantPro.getQty()), discount.getValue(), GlobalVar.DISCOUNT_PERCENT);
                            totalTaxAmt = totalTaxAmt + ((((variantPro.getPrice() * variantPro.getQty())
                                    - discountValue) * variantPro.getTaxInPercentage()) / 100);
                            this.discount = this.discount + discountValue;
                        }
                    } else {
                        this.discount = 0;
                        totalTaxAmt = 0;
                        // A line of 300 in a 400 subtotal gets 75% of the coupon's value, and a
                        // line of 100 gets 25%.
                        for (Variant variantPro : variants) {
                            // fixed-value discount is spread over the variants by their share of the subtotal
                            double percentage = ((variantPro.getPrice() * variantPro.getQty()) * 100) / subTotalAmt;
                            // Each line gets its share of the coupon's value as a fixed amount
                            // against that line's total, and tax is taken on what remains.
                            double discountValue = Helper.calDiscountValue(variantPro.getPrice() * variantPro.getQty(), discount.getValue() * percentage / 100, GlobalVar.DISCOUNT_VALUE);
                            totalTaxAmt = totalTaxAmt + ((((variantPro.getPrice() * variantPro.getQty())
                                    - discountValue) * variantPro.getTaxInPercentage()) / 100);
                            this.discount = this.discount + discountValue;
                        }
                    }
                    targetView = productCouponContainer;
                } else {
                    // An order-level coupon is worked out on tax, subtotal and packaging with the
                    // coupon's own type; tax stays as last computed. The amount goes negative into
                    // child 1 of the chosen row.
                    this.discount = Helper.calDiscountValue(totalTaxAmt + subTotalAmt
                            + restaurant.getPackaging(), discount.getValue(), discount.getType());
                    targetView = orderCouponContainer;
                }
                ((TextView) targetView.getChildAt(1))
                        .setText(Helper.setPriceFormatWithZeroes(-this.discount));
            } else {
                // Without a coupon, tax is rebuilt from mrp minus price, undoing any tax
                // recomputed for a product-level coupon.
                this.discount = 0;
                totalTaxAmt = 0;
                for (Variant productModel : variants) {
                    totalTaxAmt = totalTaxAmt + ((productModel.getMrp() - productModel.getPrice())
                            * productModel.getQty());
                }
            }
            // Math.round gives a whole total: tax 9.5 + subtotal 200 + packaging 10 - discount 20
            // = 199.5 becomes 200.
            grandTotal = Math.round(totalTaxAmt + subTotalAmt + restaurant.getPackaging()
                    - this.discount);
            // Rounding uses the two-decimal parts sent with the order, so for the example above it
            // is 200 - 199.5 = 0.5.
            rounding = Helper.doubleToTwoPlaces(grandTotal -
                    (Helper.doubleToTwoPlaces(totalTaxAmt) + Helper.doubleToTwoPlaces(subTotalAmt)
                            + restaurant.getPackaging() - Helper.doubleToTwoPlaces(this.discount)));
            // A minimum order of zero hides the delivery charge row and adds no fee.
            if (restaurant.getMinOrder() == 0) {
                View deliverChargeContainer = (View) deliveryChargesView.getParent();
                deliverChargeContainer.setVisibility(View.GONE);
            } else {
                // At or above the minimum order, delivery shows as free; below it, the fee and a
                // hint naming the minimum are shown, and the fee is added after rounding.
                if (grandTotal >= restaurant.getMinOrder()) {
                    deliveryChargesView.setText(Helper.setPriceFormat(0));
                    deliveryContainer.setVisibility(View.GONE);
                } else {
                    deliveryChargesView.setText(Helper.setPriceFormatWithZeroes(restaurant.getDelivery()));
                    deliveryContainer.setVisibility(View.VISIBLE);
                    String deliveryMsg = "(" + Helper.toCamelCase(getString(R.string.order)) + " " + getString(R.string.above) + " " + Helper.setPriceFormat(restaurant.getMinOrder()) + " " +
                            getString(R.string.to_avail_free_delivery) + ")";
                    deliveryMsgView.setText(deliveryMsg);
                    grandTotal = grandTotal + restaurant.getDelivery();
                }
            }
        }
        // The rounding row shows only when there is an adjustment to show.
        if (rounding != 0) {
            View roundingContainer = (View) roundingOffView.getParent();
            roundingContainer.setVisibility(View.VISIBLE);
            roundingOffView.setText(Helper.setPriceFormatWithZeroes(rounding));
        } else {
            View roundingContainer = (View) roundingOffView.getParent();
            roundingContainer.setVisibility(View.GONE);
        }
        updateItemCount(totalQty);
        totalTaxAmtView.setText(Helper.setPriceFormatWithZeroes(totalTaxAmt));
        subTotalAmtView.setText(Helper.setPriceFormatWithZeroes(subTotalAmt));
        grandTotalView.setText(Helper.setPriceFormatWithZeroes(grandTotal));
        // The confirm button repeats the grand total that the order will carry as gross.
        String payNow = getText(R.string.confirm) + " (" + Helper.setPriceFormatWithZeroes(grandTotal) + ")";
        payAmount.setText(payNow);
    }

    /**
     * A non-zero count is added to the title with its plural form, and a count of zero shows the
     * plain cart title.
     */
    public void updateItemCount(int totalQty) {
        if (getSupportActionBar() != null) {
            if (totalQty != 0)
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.your_cart) +
                        " (" + totalQty + " " + getResources().getQuantityString(R.plurals.number_of_items, totalQty) + ")"));
            else
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.your_cart)));
        }
    }
}
