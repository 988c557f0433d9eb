/*
 * Binds a user's service requests into a RecyclerView and lets the user cancel some of them. Each
 * request's type string selects one of seven view types, which share five row layouts;
 * onBindViewHolder fills a row with the creation date and time, a coloured status badge from
 * setRequestStatus, and details for that type. Table, cab, spa and conference rows wire a cancel
 * button to confirmRequestCancellation, which on "yes" calls cancelRequest to POST the request id
 * through the app-wide Volley queue. On success the Request object is marked USER_CANCELLED and
 * the badge on the same row is redrawn. The header string decides whether the list counts as past,
 * and past rows never show the cancel button.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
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
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Buffet;
import com.alnorel.mobileconcierge.model.Request;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Requests adapter class.
 */
public class RequestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for strings, resources, toasts, dialogs and the nested lists' layout managers. The
     * confirmation and progress dialogs are shown with it, so it has to be a context that can host
     * dialog windows.
     */
    private Context context;
    /**
     * Compared case-insensitively with the localized "past" string at the end of most bind cases.
     * A null header is treated as not past, so cancel buttons stay governed by the status alone.
     */
    private String header;
    /**
     * Held by reference and read on every bind. Binding a table row can insert an entry into a
     * request's buffet list, and a successful cancel changes a request's status, so the adapter
     * writes to these model objects as well as reading them.
     */
    private List<Request> requestList;
    /**
     * View type ids 0 to 6 returned by getItemViewType. onCreateViewHolder maps amenities,
     * housekeeping and conference to one layout, so the id, not the layout, decides how a row is
     * bound.
     */
    private static final int MOD_AMENITIES = 0;
    private static final int MOD_HOUSEKEEPING = 1;
    private static final int MOD_TABLE_BOOK = 2;
    private static final int MOD_ORDER_FOOD = 3;
    private static final int MOD_CAB = 4;
    private static final int MOD_SPA = 5;
    private static final int MOD_CONFERENCE_ROOM = 6;

    /**
     *  Constructor to initialize the data members.
     *
     * @param context the context of the caller activity.
     * @param requestList the list of requests made by the user.
     */
    public RequestsAdapter(Context context, List<Request> requestList, String header) {
        this.context = context;
        this.requestList = requestList;
        this.header = header;
    }

    /**
     *
     * Method to cancel the particular user request.
     */
    private void cancelRequest(final Request request, final TextView cancelRequestButton, final TextView requestStatus) {

        // Blocks the screen with a non-cancelable progress dialog. Only the success listener (for
        // a non-null body) or the error listener dismisses it.
        final SimpleArcDialog dialog = new SimpleArcDialog(context);
        ArcConfiguration configuration = new ArcConfiguration(context);
        // The arc colour comes from the stored organisation colour, falling back to "#000000".
        // Color.parseColor throws IllegalArgumentException if the stored value is not a valid
        // colour string.
        configuration.setColors(new int[]{android.graphics.Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(context.getString(R.string.cancelling_request));

        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // The simple name Request here is the imported model class, so Volley's POST constant is
        // reached through its full name. The id travels in the form body built by getParams.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, UrlBuilder.cancelRequestUrl(context),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The status is changed before the body is parsed. A body that is not
                            // valid JSON still marks the request cancelled, and the parse
                            // exception is then caught below, so only the toast is skipped.
                            if (response != null) {
                                Logger.logDebugInfo("RequestResponse", response);
                                dialog.dismiss();
                                // Writing the status into the model means a later rebind of this
                                // row reads USER_CANCELLED and shows the same badge.
                                request.setStatus("USER_CANCELLED");
                                // "USER_CANCELLED" maps to code 6, giving the cancelled label and
                                // colour, and hides the cancel button passed in.
                                setRequestStatus(requestStatus, "USER_CANCELLED", cancelRequestButton);
                                Gson gson = new Gson();
                                RequestResponse requestResponse = gson.fromJson(response, RequestResponse.class);
                                if (requestResponse != null && requestResponse.getMessage() != null) {
                                    // The toast is shown only when the server's JSON carries a
                                    // message.
                                    TastyToast.makeText(context, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.DEFAULT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for HTTP error codes and for failures with no response at all, such as
                // no connection or a timeout.
                Logger.logErrorException("ERROR", "error => " + error.toString());
                dialog.dismiss();

                // With no networkResponse there is no server body to read, so a generic
                // check-connection toast is shown.
                if (error.networkResponse != null) {
                    String errorString = null;
                    try {
                        // UTF-8 is a charset every Java platform must support, so this catch is
                        // not expected to run.
                        errorString = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (errorString != null) {
                        Gson gson = new Gson();
                        RequestResponse requestResponse = null;
                        try {
                            requestResponse = gson.fromJson(errorString, RequestResponse.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // When the server body carries no message, or is not JSON at all, no toast
                        // is shown.
                        if (requestResponse != null && requestResponse.getMessage() != null)
                            TastyToast.makeText(context, requestResponse.getMessage(),
                                    TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    } else {
                        TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                } else {
                    TastyToast.makeText(context, context.getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Both tokens are read from preferences each time Volley asks for headers, so the
                // current values are sent.
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes this map into the POST body, so the server receives the id
                // as a form field.
                params.put("id", String.valueOf(request.getId()));
                return params;
            }
        };
        // With a zero-ms timeout and -1 retries, Volley's DefaultRetryPolicy gives up after the
        // first failure, since the retry count 1 already exceeds -1. The cancel POST is therefore
        // sent once and never resent by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        // Volley delivers the listeners on the main thread, which is why they can update views and
        // show toasts directly.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     *
     * Method to confirm cancellation of request.
     */
    private void confirmRequestCancellation(final Request request, final TextView cancelRequestButton, final TextView requestStatus) {

        // Only the positive button leads to the network call. The negative button just closes the
        // dialog, leaving the row unchanged.
        new MaterialDialog.Builder(context)
                .typeface("montserratmedium.otf", "montserratlight.otf")
                .title(context.getString(R.string.cancel_request).toUpperCase())
                .titleGravity(GravityEnum.CENTER)
                .content(R.string.cancel_request_msg, true)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .contentColor(ContextCompat.getColor(context, R.color.food_item_color))
                .positiveColor(Color.parseColor(Helper.getThemeColor()))
                .negativeColor(Color.parseColor(Helper.getThemeColor()))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The confirmation is closed before cancelRequest shows its progress
                        // dialog, so the two are never on screen together.
                        dialog.dismiss();
                        cancelRequest(request, cancelRequestButton, requestStatus);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .btnStackedGravity(GravityEnum.END)
                .show();
    }

    /**
     *
     * Set the text and background of request status.
     */
    private void setRequestStatus(TextView requestStatus, String status, TextView cancelRequest) {

        // Maps a server status string to a label and a background colour. The status must not be
        // null, because a switch on a null String throws NullPointerException. The cancel button
        // is shown first, as a recycled row may have hidden it, and only terminal states hide it.
        int requestStatusColor = 0;
        if (cancelRequest != null) {
            cancelRequest.setVisibility(View.VISIBLE);
        }
        // The status view's background must be a GradientDrawable, otherwise this cast throws
        // ClassCastException. It is mutated first, so its colour changes in place for this row only
        // and not for every row that shares the resource.
        GradientDrawable bgShape = (GradientDrawable) requestStatus.getBackground().mutate();
        // -1 stands for an unknown status. It matches no case in the second switch, so the label
        // keeps its previous text and the colour stays 0, leaving the background colour unchanged.
        int statusCode = -1;
        // The codes do not follow the lifecycle order: COMPLETED is 2 while DISPATCHED is 3 and
        // DELIVERED is 4. They are read only by the switch below, so a new status needs a code in
        // both switches.
        switch (status) {
            case "REQUESTED":
                statusCode = 0;
                break;
            case "CONFIRMED":
                statusCode = 1;
                break;
            case "DISPATCHED":
                statusCode = 3;
                break;
            case "DELIVERED":
                statusCode = 4;
                break;
            case "COMPLETED":
                statusCode = 2;
                break;
            case "ADMIN_CANCELLED":
                statusCode = 5;
                break;
            case "USER_CANCELLED":
                statusCode = 6;
                break;
        }

        // Codes 0 and 1 (requested, confirmed) leave the cancel button visible. Codes 2 to 6 hide
        // it. For example, "DISPATCHED" becomes 3, which shows the out-for-delivery label and
        // hides the button.
        switch (statusCode) {
            case 0:
                requestStatus.setText(context.getString(R.string.pending));
                requestStatusColor = Color.parseColor("#f0ad4e");
                break;
            case 1:
                requestStatus.setText(context.getString(R.string.confirmed));
                requestStatusColor = Color.parseColor("#047bf8");
                break;
            case 2:
                requestStatus.setText(context.getString(R.string.completed));
                requestStatusColor = Color.parseColor("#1A912A");
                if (cancelRequest != null) {
                    cancelRequest.setVisibility(View.GONE);
                }
                break;
            case 3:
                requestStatus.setText(context.getString(R.string.out_for_delivery));
                requestStatusColor = Color.parseColor("#43154c");
                if (cancelRequest != null) {
                    cancelRequest.setVisibility(View.GONE);
                }
                break;
            case 4:
                requestStatus.setText(context.getString(R.string.delivered));
                requestStatusColor = Color.parseColor("#7ed321");
                if (cancelRequest != null) {
                    cancelRequest.setVisibility(View.GONE);
                }
                break;
            case 5:
            case 6:
                requestStatus.setText(context.getString(R.string.cancelled));
                requestStatusColor = Color.parseColor("#e65252");
                if (cancelRequest != null) {
                    cancelRequest.setVisibility(View.GONE);
                }
                break;
        }

        // 0 serves as "no colour chosen". Every parsed colour above is opaque, with alpha 0xFF, so
        // it can never equal 0.
        if (requestStatusColor != 0) bgShape.setColor(requestStatusColor);
        requestStatus.setBackground(bgShape);
    }

    @Override
    public int getItemCount() {
        // requestList must not be null. The count follows the list directly, so the caller must
        // notify the adapter after changing it.
        return requestList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null type throws NullPointerException. An unknown type falls back to the amenities
        // view type, so that row is bound as an amenities request and reads its room services.
        switch (requestList.get(position).getType()) {
            case "AMENITIES":
                return MOD_AMENITIES;
            case "HOUSEKEEPING":
                return MOD_HOUSEKEEPING;
            case "TABLE":
                return MOD_TABLE_BOOK;
            case "ORDER":
                return MOD_ORDER_FOOD;
            case "CAB":
                return MOD_CAB;
            case "SPA":
                return MOD_SPA;
            case "CONFERENCE":
                return MOD_CONFERENCE_ROOM;
        }
        return MOD_AMENITIES;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Request item = requestList.get(position);
        // One parsed Date feeds both the date label and the time label of every row type.
        Date itemCreatedTimestamp = Helper.convertToDateFormat(item.getRequestTime(), "yyyy-MM-dd HH:mm:ss");

        // The holder's view type is the value getItemViewType returned for this row, so each cast
        // below matches the class onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case MOD_AMENITIES:
                RoomServiceHolder amenitiesHolder = (RoomServiceHolder) holder;
                amenitiesHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                amenitiesHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                amenitiesHolder.heading.setText(context.getString(R.string.room_service));
                amenitiesHolder.subHeading.setText(context.getString(R.string.amenities) + " | " + context.getString(R.string.room_num) + " " + item.getRoomNum());
                // Passing null keeps setRequestStatus from touching the cancel button. The button
                // is then hidden outright, so amenities rows never offer cancellation.
                setRequestStatus(amenitiesHolder.requestStatus, item.getStatus(), null);
                amenitiesHolder.cancelRequest.setVisibility(View.GONE);
                amenitiesHolder.separator.setVisibility(View.GONE);
                if (item.getRequestDetail().getRoomServices() != null) {
                    // The plural form follows the item count: for 1 item the "one" quantity
                    // string, for 3 the "other" one, as the locale defines them.
                    amenitiesHolder.listHeading.setText(context.getResources().getQuantityString(R.plurals.items_requested_plural, item.getRequestDetail().getRoomServices().size()));
                    // A fresh child adapter is made on every bind, so the nested list always shows
                    // this request's items, even in a recycled holder.
                    HistoryServiceListAdapter amenitiesAdapter = new HistoryServiceListAdapter(context, item.getRequestDetail().getRoomServices(), "AMENITIES", null);
                    amenitiesHolder.requestItems.setAdapter(amenitiesAdapter);
                }
                // Returning and breaking both end the method, since nothing follows the switch.
                // For past lists the extra step hides the button, which this row has already
                // hidden.
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                amenitiesHolder.cancelRequest.setVisibility(View.GONE);
                break;
            case MOD_HOUSEKEEPING:
                RoomServiceHolder housekeepingHolder = (RoomServiceHolder) holder;
                housekeepingHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                housekeepingHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                housekeepingHolder.heading.setText(context.getString(R.string.room_service));
                housekeepingHolder.subHeading.setText(context.getString(R.string.housekeeping) + " | " + context.getString(R.string.room_num) + " " + item.getRoomNum());
                setRequestStatus(housekeepingHolder.requestStatus, item.getStatus(), null);
                housekeepingHolder.cancelRequest.setVisibility(View.GONE);
                housekeepingHolder.separator.setVisibility(View.GONE);
                if (item.getRequestDetail().getRoomServices() != null) {
                    housekeepingHolder.listHeading.setText(context.getResources().getQuantityString(R.plurals.service_requested_plural, item.getRequestDetail().getRoomServices().size()));
                    // Unlike amenities, housekeeping passes the formatted creation time to the
                    // child adapter as its fourth argument.
                    HistoryServiceListAdapter housekeepingAdapter = new HistoryServiceListAdapter(context, item.getRequestDetail().getRoomServices(), "HOUSEKEEPING", Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                    housekeepingHolder.requestItems.setAdapter(housekeepingAdapter);
                }
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                housekeepingHolder.cancelRequest.setVisibility(View.GONE);
                break;
            case MOD_TABLE_BOOK:
                final TableBookingHolder tableBookingHolder = (TableBookingHolder) holder;
                tableBookingHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                tableBookingHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                tableBookingHolder.heading.setText(context.getString(R.string.table_booking));
                tableBookingHolder.subHeading.setText(item.getRequestDetail().getRestaurant());
                // Table, cab, spa and conference rows pass their cancel button, which is shown
                // again for a live request and hidden for a terminal status.
                setRequestStatus(tableBookingHolder.requestStatus, item.getStatus(), tableBookingHolder.cancelRequest);
                // The listener is replaced on each bind, so a recycled holder cancels the request
                // now bound to it, captured in the final item.
                tableBookingHolder.cancelRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRequestCancellation(item, tableBookingHolder.cancelRequest, tableBookingHolder.requestStatus);
                    }
                });
                // The booking time is parsed with DATE_TIME_FORMAT and reformatted for display.
                Date bookingTime = Helper.convertStringToDateWithFormat(item.getRequestDetail().getBookedAt(), GlobalVar.DATE_TIME_FORMAT);
                tableBookingHolder.scheduledTime.setText(Helper.getDateInDesiredFormat(bookingTime, GlobalVar.EXTENSIVE_DATE_TIME_FORMAT));
                // A non-zero seating adds an à la carte entry to the items. The buffet list must
                // be non-null here. The footer's container is shown or hidden from the buffet
                // count before the insert: seating 2 with no buffets hides it, then the list holds
                // just the à la carte entry.
                if (item.getRequestDetail().getSeating() != 0) {
                    List<Buffet> buffetList = item.getRequestDetail().getBuffets();
                    if (buffetList.size() == 0) {
                        ((ViewGroup) tableBookingHolder.footer.getParent()).setVisibility(View.GONE);
                    } else {
                        ((ViewGroup) tableBookingHolder.footer.getParent()).setVisibility(View.VISIBLE);
                    }
                    // The contains check is what stops a rebind from inserting a second à la carte
                    // entry, because the entry is stored back into the model. It relies on how
                    // Buffet instances compare.
                    if (!buffetList.contains(new Buffet(Helper.toCamelCase(context.getString(R.string.alacarte)), item.getRequestDetail().getSeating()))) {
                        buffetList.add(0, new Buffet(Helper.toCamelCase(context.getString(R.string.alacarte)), item.getRequestDetail().getSeating()));
                        item.getRequestDetail().setBuffets(buffetList);
                    }
                }
                // The request's own type string is passed here, whereas the other rows pass a
                // literal type.
                HistoryServiceListAdapter buffetsAdapter = new HistoryServiceListAdapter(context, item.getRequestDetail().getBuffets(), item.getType(), null);
                tableBookingHolder.requestItems.setAdapter(buffetsAdapter);
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                tableBookingHolder.cancelRequest.setVisibility(View.GONE);
                break;
            case MOD_ORDER_FOOD:
                // Order rows pass no cancel button and skip the past check, so they never offer
                // cancellation.
                final OrderFoodHolder orderFoodHolder = (OrderFoodHolder) holder;
                orderFoodHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                orderFoodHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                orderFoodHolder.subHeading.setText(item.getRequestDetail().getRestaurant());
                setRequestStatus(orderFoodHolder.requestStatus, item.getStatus(), null);
                HistoryServiceListAdapter foodItemsAdapter = new HistoryServiceListAdapter(context, item.getRequestDetail().getFoodItems(), "ORDER", null);
                orderFoodHolder.orderId.setText(context.getString(R.string.order_id) + " " + item.getId());
                orderFoodHolder.requestItems.setAdapter(foodItemsAdapter);
                // Net, tax and gross are formatted and always shown. Only the optional charges
                // below can be hidden.
                orderFoodHolder.subTotal.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getNet()));
                orderFoodHolder.tax.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getTax()));
                orderFoodHolder.grandTotal.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getGross()));

                // The parent container is toggled so the label and amount disappear together. Both
                // branches set visibility because a recycled holder may carry the previous row's
                // state.
                if (item.getRequestDetail().getRounding() != 0) {
                    orderFoodHolder.rounding.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getRounding()));
                    ((ViewGroup) orderFoodHolder.rounding.getParent()).setVisibility(View.VISIBLE);
                } else {
                    ((ViewGroup) orderFoodHolder.rounding.getParent()).setVisibility(View.GONE);
                }
                // A null delivery address marks an in-room order. Those rows show the room number
                // and hide the packaging, delivery and discount rows.
                if (item.getRequestDetail().getDeliveryAddress() == null) {
                    orderFoodHolder.heading.setText(context.getString(R.string.room_service));
                    orderFoodHolder.addressText.setText(context.getString(R.string.room_num) + " : " + item.getRoomNum());
                    orderFoodHolder.deliveryAddress.setVisibility(View.GONE);
                    ((ViewGroup) orderFoodHolder.packaging.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) orderFoodHolder.delivery.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) orderFoodHolder.discount.getParent()).setVisibility(View.GONE);
                    orderFoodHolder.paymentModeFooter.setText(context.getString(R.string.room_service_request_footer));
                } else {
                    orderFoodHolder.heading.setText(context.getString(R.string.food_delivery));
                    orderFoodHolder.addressText.setText(context.getString(R.string.delivery_address));
                    orderFoodHolder.deliveryAddress.setText(item.getRequestDetail().getDeliveryAddress());
                    if (item.getRequestDetail().getPackaging() != 0) {
                        orderFoodHolder.packaging.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getPackaging()));
                        ((ViewGroup) orderFoodHolder.packaging.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((ViewGroup) orderFoodHolder.packaging.getParent()).setVisibility(View.GONE);
                    }

                    if (item.getRequestDetail().getDelivery() != 0) {
                        orderFoodHolder.delivery.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getDelivery()));
                        ((ViewGroup) orderFoodHolder.delivery.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((ViewGroup) orderFoodHolder.delivery.getParent()).setVisibility(View.GONE);
                    }

                    if (item.getRequestDetail().getDiscount() != 0) {
                        // Shows the coupon code next to the applied-coupon label whenever a
                        // discount is present.
                        orderFoodHolder.couponCode.setText(context.getString(R.string.coupon_applied) + " (" + item.getRequestDetail().getCoupon() + ")");
                        orderFoodHolder.discount.setText(Helper.setPriceFormatWithZeroes(item.getRequestDetail().getDiscount()));
                        ((ViewGroup) orderFoodHolder.discount.getParent()).setVisibility(View.VISIBLE);
                    } else {
                        ((ViewGroup) orderFoodHolder.discount.getParent()).setVisibility(View.GONE);
                    }

                    // The payment mode must be non-null. Any mode other than CASH, in any case, is
                    // shown lowercased after the paid-by text; for example, "CARD" ends the footer
                    // with "card".
                    if (!item.getRequestDetail().getPaymentMode().equalsIgnoreCase("CASH")) {
                        orderFoodHolder.paymentModeFooter.setText(context.getString(R.string.made_payment_by) + " "
                                + item.getRequestDetail().getPaymentMode().toLowerCase());
                    } else {
                        orderFoodHolder.paymentModeFooter.setText(context.getString(R.string.mode_of_payment_is_cash_on_delivery));
                    }
                }

                // The container's current visibility decides the action: a visible bill collapses,
                // a hidden one expands, and the arrow icon flips to match.
                orderFoodHolder.billDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderFoodHolder.billDetailsContainer.getVisibility() == View.VISIBLE) {
                            Helper.collapse(orderFoodHolder.billDetailsContainer);
                            orderFoodHolder.billDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                        } else {
                            Helper.expand(orderFoodHolder.billDetailsContainer);
                            orderFoodHolder.billDetails.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_keyboard_arrow_up_black_24dp, 0);
                        }
                    }
                });
                break;
            case MOD_CAB:
                final CabHolder cabHolder = (CabHolder) holder;
                cabHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                cabHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                // Cab rows pass their cancel button, so a terminal status hides it and a live one
                // shows it again.
                setRequestStatus(cabHolder.requestStatus, item.getStatus(), cabHolder.cancelRequest);
                cabHolder.cancelRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRequestCancellation(item, cabHolder.cancelRequest, cabHolder.requestStatus);
                    }
                });
                cabHolder.heading.setText(context.getString(R.string.cab_booking));
                // The trip type is compared case-sensitively with "ROUND_TRIP", and every other
                // value reads as one way. Cab details and their trip type must be non-null.
                String cabType = item.getCabDetails().getTripType().equals("ROUND_TRIP") ? context.getString(R.string.round_trip) : context.getString(R.string.one_way_trip);
                // Builds a subheading such as the round-trip label, then " | 3 " and the people
                // label.
                cabHolder.subHeading.setText(cabType + " | " + item.getCabDetails().getPeople() + " " + context.getString(R.string.people));
                Date pickupTime = Helper.convertStringToDateWithFormat(item.getCabDetails().getPickUpTime(), GlobalVar.DATE_TIME_FORMAT);
                cabHolder.scheduledTime.setText(Helper.getDateInDesiredFormat(pickupTime, GlobalVar.EXTENSIVE_DATE_TIME_FORMAT));
                cabHolder.destination.setText(item.getCabDetails().getPlace());
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                cabHolder.cancelRequest.setVisibility(View.GONE);
                break;
            case MOD_SPA:
                final SpaHolder spaHolder = (SpaHolder) holder;
                spaHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                spaHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                spaHolder.heading.setText(context.getString(R.string.spa_booking));
                spaHolder.subHeading.setText(item.getSpaDetails().getPackageName());
                setRequestStatus(spaHolder.requestStatus, item.getStatus(), spaHolder.cancelRequest);
                spaHolder.cancelRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRequestCancellation(item, spaHolder.cancelRequest, spaHolder.requestStatus);
                    }
                });
                Date spaBookingTime = Helper.convertStringToDateWithFormat(item.getSpaDetails().getBookedAt(), GlobalVar.DATE_TIME_FORMAT);
                // The spa booking time is parsed and reformatted the same way as the table booking
                // time.
                spaHolder.scheduledTime.setText(Helper.getDateInDesiredFormat(spaBookingTime, GlobalVar.EXTENSIVE_DATE_TIME_FORMAT));
                spaHolder.packageName.setText(item.getSpaDetails().getPackageName() + " x " + item.getSpaDetails().getPeople());
                // The price shown is the package price times the number of people; for example,
                // 1500 for 2 people formats 3000.
                spaHolder.packagePrice.setText(Helper.setPriceFormatWithZeroes(item.getSpaDetails().getPackagePrice() * item.getSpaDetails().getPeople()));
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                spaHolder.cancelRequest.setVisibility(View.GONE);
                break;
            case MOD_CONFERENCE_ROOM:
                // Conference rows reuse the room service layout and holder. Unlike amenities and
                // housekeeping, they pass their cancel button and wire it for cancellation.
                final RoomServiceHolder conferenceHolder = (RoomServiceHolder) holder;
                conferenceHolder.requestDate.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.FULL_MONTH_DATE_FORMAT));
                conferenceHolder.requestTime.setText(Helper.getDateInDesiredFormat(itemCreatedTimestamp, GlobalVar.TIME_FORMAT));
                conferenceHolder.heading.setText(context.getString(R.string.conference_room_booking));
                conferenceHolder.subHeading.setText(item.getRoomName());
                setRequestStatus(conferenceHolder.requestStatus, item.getStatus(), conferenceHolder.cancelRequest);
                conferenceHolder.cancelRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmRequestCancellation(item, conferenceHolder.cancelRequest, conferenceHolder.requestStatus);
                    }
                });
                conferenceHolder.separator.setVisibility(View.GONE);
                // The plain heading is set first and replaced by a counted plural when time ranges
                // exist, so a row without them does not keep a recycled count.
                conferenceHolder.listHeading.setText(context.getString(R.string.slots_selected));
                if (item.getTimeRangeList() != null) {

                    conferenceHolder.listHeading.setText(context.getResources().getQuantityString(R.plurals.slots_slected_plural, item.getTimeRangeList().size()));
                    HistoryServiceListAdapter timeRangesAdapter = new HistoryServiceListAdapter(context, item.getTimeRangeList(), "CONFERENCE", null);
                    conferenceHolder.requestItems.setAdapter(timeRangesAdapter);
                }
                if (header == null || !header.equalsIgnoreCase(context.getString(R.string.past)))
                    return;
                conferenceHolder.cancelRequest.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The holder stays null only for a view type outside the seven cases, which
        // getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;
        // The view is inflated against the parent for its layout params but not attached, because
        // RecyclerView adds it itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case MOD_ORDER_FOOD:
                view = inflater.inflate(R.layout.request_history_order_food_item, parent, false);
                // Holders that own a nested list take the context for its LinearLayoutManager. The
                // cab and spa holders have no nested list and do not need it.
                holder = new OrderFoodHolder(context, view);
                break;
            case MOD_AMENITIES:
            case MOD_HOUSEKEEPING:
            // These three view types share one layout and differ only in how onBindViewHolder
            // fills it.
            case MOD_CONFERENCE_ROOM:
                view = inflater.inflate(R.layout.request_history_room_service_item, parent, false);
                holder = new RoomServiceHolder(context, view);
                break;
            case MOD_SPA:
                view = inflater.inflate(R.layout.request_history_spa_item, parent, false);
                holder = new SpaHolder(view);
                break;
            case MOD_CAB:
                view = inflater.inflate(R.layout.request_history_cab_item, parent, false);
                holder = new CabHolder(view);
                break;
            case MOD_TABLE_BOOK:
                view = inflater.inflate(R.layout.request_history_table_booking_item, parent, false);
                holder = new TableBookingHolder(context, view);
                break;
        }
        return holder;
    }

    /**
     *
     * Holder class for order food request.
     */
    private static class OrderFoodHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once per holder and reused on every rebind. Every id must exist
         * in the order layout, or the field is null and binding throws.
         */
        private TextView orderId, requestDate, requestTime, heading, subHeading, requestStatus, addressText, deliveryAddress,
                subTotal, tax, packaging, delivery, couponCode, discount, rounding, grandTotal, billDetails, paymentModeFooter;
        private RecyclerView requestItems;

        /**
         * Expanded and collapsed by the bill details click handler bound in onBindViewHolder.
         */
        private LinearLayout billDetailsContainer;

        private OrderFoodHolder(Context context, View view) {
            super(view);
            orderId = view.findViewById(R.id.order_id);
            requestDate = view.findViewById(R.id.request_date);
            requestTime = view.findViewById(R.id.request_time);
            heading = view.findViewById(R.id.heading);
            subHeading = view.findViewById(R.id.sub_heading);
            requestStatus = view.findViewById(R.id.request_status);
            addressText = view.findViewById(R.id.address_text);
            deliveryAddress = view.findViewById(R.id.delivery_address);
            requestItems = view.findViewById(R.id.request_items);
            subTotal = view.findViewById(R.id.subtotal_amount);
            tax = view.findViewById(R.id.taxes_amount);
            packaging = view.findViewById(R.id.packaging_amount);
            delivery = view.findViewById(R.id.delivery_amount);
            couponCode = view.findViewById(R.id.coupon_code);
            discount = view.findViewById(R.id.discount_amount);
            rounding = view.findViewById(R.id.rounding_amount);
            grandTotal = view.findViewById(R.id.grand_total);

            billDetailsContainer = view.findViewById(R.id.bill_summary_container);
            billDetails = view.findViewById(R.id.bill_details);
            paymentModeFooter = view.findViewById(R.id.payment_mode_footer);

            // Each nested list lays out vertically. Nested scrolling is turned off so the inner
            // list takes no part in nested scrolling and the outer list scrolls as one.
            requestItems.setLayoutManager(new LinearLayoutManager(context));
            requestItems.setNestedScrollingEnabled(false);
        }
    }

    /**
     *
     * Holder class for cab request.
     */
    private static class CabHolder extends RecyclerView.ViewHolder {
        /**
         * The fields match the cab layout. cancelRequest is shown or hidden by setRequestStatus
         * and by the past check.
         */
        private TextView requestDate, requestTime, heading, subHeading, requestStatus, scheduledTime, destination, cancelRequest;

        private CabHolder(View view) {
            super(view);
            requestDate = view.findViewById(R.id.request_date);
            requestTime = view.findViewById(R.id.request_time);
            heading = view.findViewById(R.id.heading);
            subHeading = view.findViewById(R.id.sub_heading);
            requestStatus = view.findViewById(R.id.request_status);
            scheduledTime = view.findViewById(R.id.schedule_time);
            cancelRequest = view.findViewById(R.id.cancel_request);
            destination = view.findViewById(R.id.destination_address);
        }
    }

    /**
     *
     * Holder class for Table booking request.
     */
    private static class TableBookingHolder extends RecyclerView.ViewHolder {
        /**
         * The footer's own text is never set. Only its parent container is shown or hidden,
         * according to the buffet count.
         */
        private TextView requestDate, requestTime, heading, subHeading, requestStatus, scheduledTime, cancelRequest, footer;
        private RecyclerView requestItems;

        private TableBookingHolder(Context context, View view) {
            super(view);
            requestDate = view.findViewById(R.id.request_date);
            requestTime = view.findViewById(R.id.request_time);
            heading = view.findViewById(R.id.heading);
            subHeading = view.findViewById(R.id.sub_heading);
            requestStatus = view.findViewById(R.id.request_status);
            scheduledTime = view.findViewById(R.id.schedule_time);
            cancelRequest = view.findViewById(R.id.cancel_request);
            requestItems = view.findViewById(R.id.request_items);
            footer = view.findViewById(R.id.footer);
            // The item list sits inside a scrolling row, hence the vertical manager with nested
            // scrolling off.
            requestItems.setLayoutManager(new LinearLayoutManager(context));
            requestItems.setNestedScrollingEnabled(false);
        }
    }

    /**
     *
     * Holder class for spa booking request.
     */
    private static class SpaHolder extends RecyclerView.ViewHolder {
        /**
         * packageName and packagePrice hold the package-times-people line and its total price.
         */
        private TextView requestDate, requestTime, heading, subHeading, requestStatus, scheduledTime, cancelRequest, packageName, packagePrice;

        private SpaHolder(View view) {
            super(view);
            requestDate = view.findViewById(R.id.request_date);
            requestTime = view.findViewById(R.id.request_time);
            heading = view.findViewById(R.id.heading);
            subHeading = view.findViewById(R.id.sub_heading);
            requestStatus = view.findViewById(R.id.request_status);
            scheduledTime = view.findViewById(R.id.schedule_time);
            cancelRequest = view.findViewById(R.id.cancel_request);
            packageName = view.findViewById(R.id.package_name);
            packagePrice = view.findViewById(R.id.package_price);
        }
    }

    /**
     *
     * Holder class for amenities, housekeeping and conference room requests.
     */
    private static class RoomServiceHolder extends RecyclerView.ViewHolder {
        /**
         * One holder serves amenities, housekeeping and conference rows. listHeading carries
         * either an item count or a slot count.
         */
        private TextView requestDate, requestTime, heading, subHeading, requestStatus, listHeading, cancelRequest;
        private RecyclerView requestItems;
        /**
         * A plain View, since it is only hidden on bind and never given text.
         */
        private View separator;

        private RoomServiceHolder(Context context, View view) {
            super(view);
            requestDate = view.findViewById(R.id.request_date);
            requestTime = view.findViewById(R.id.request_time);
            heading = view.findViewById(R.id.heading);
            subHeading = view.findViewById(R.id.sub_heading);
            requestStatus = view.findViewById(R.id.request_status);
            listHeading = view.findViewById(R.id.list_heading);
            cancelRequest = view.findViewById(R.id.cancel_request);
            requestItems = view.findViewById(R.id.request_items);
            separator = view.findViewById(R.id.separator);
            // All three row types that share this holder list their items in a vertical nested
            // list with nested scrolling off.
            requestItems.setLayoutManager(new LinearLayoutManager(context));
            requestItems.setNestedScrollingEnabled(false);
        }
    }
}
