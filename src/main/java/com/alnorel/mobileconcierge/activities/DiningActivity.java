/*
 * Shows one restaurant's menu as a list of category headers and food items, and keeps a cart of
 * chosen variants with a bottom "view cart" bar. onCreate wires the views and starts
 * fetchMenuJson, whose success callback builds foodItemObjectList and calls showMenu to attach the
 * adapter and listeners. Variant choices come back through updateViewCartButton or
 * onActivityResult, which both rewrite selectedFoodVariants and refresh the bar's count and total.
 * The variants and cart screens receive the current selection and return an updated one, so the
 * cart list travels as an intent extra in both directions. searchQuery and the veg switch together
 * decide which rows the adapter shows after each change.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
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
import com.alnorel.mobileconcierge.adapters.FoodOrderRecyclerAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.FoodItem;
import com.alnorel.mobileconcierge.model.FoodItemCategory;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.Variant;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.WrapContentLinearLayoutManager;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The DiningActivity -
 * It displays the menu of the selected restaurant and lets the guest
 * pick food variants into a cart.
 */
@SuppressWarnings("unchecked")
public class DiningActivity extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell a
     * variants-screen result from a cart-screen result.
     */
    public static final int VARIANT_ACTIVITY_REQUEST_CODE = 1;
    public static final int CART_ACTIVITY_REQUEST_CODE = 2;

    public RecyclerView foodItemsRecyclerView;
    private TextView totalCartItems, totalCartPrice;
    private RelativeLayout viewCartContainer;
    private TextView changeRoomNo, roomNo;
    private Switch onlyVegSwitch;

    /**
     * Flat menu list mixing String category headers and FoodItem entries. It is null until the
     * menu request succeeds.
     */
    private List<Object> foodItemObjectList;

    /**
     * Variants currently in the cart with a quantity above zero. It is null until
     * updateViewCartButton first runs or a child screen returns a list.
     */
    private List<Variant> selectedFoodVariants;
    /**
     * Last text typed in the search box. It is null until the first query change and is reused
     * when the veg switch or the cart result re-filters the list.
     */
    private String searchQuery;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply the custom fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dining);

        AppBarLayout toolbar = findViewById(R.id.app_bar);
        View actionBar = findViewById(R.id.action_bar_dining);
        final TextView title = actionBar.findViewById(R.id.title);
        SearchView searchView = actionBar.findViewById(R.id.food_item_search_view);

        changeRoomNo = findViewById(R.id.change_room);
        roomNo = findViewById(R.id.room_no);
        onlyVegSwitch = findViewById(R.id.show_veg_switch);
        foodItemsRecyclerView = findViewById(R.id.food_item_recycler_view);
        totalCartItems = findViewById(R.id.total_cart_items);
        totalCartPrice = findViewById(R.id.total_cart_price);
        viewCartContainer = findViewById(R.id.view_cart);

        toolbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar is fully collapsed when the offset's magnitude equals the total scroll
                // range. Only then does the title show a back arrow and act as a back button.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back_icon, 0, 0, 0);
                    title.setTypeface(Helper.getTypeface("fonts/montserratmedium.otf"));
                    title.setClickable(true);
                } else {
                    title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    title.setTypeface(Helper.getTypeface("fonts/montserratbold.otf"));
                    title.setClickable(false);
                }
            }
        });

        initSearchView(searchView);

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Unlike the title, which calls onBackPressed, this button closes the activity directly
        // with finish.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without a restaurant extra no request is made, so the list never gets an adapter and the
        // cart bar never appears.
        Restaurant restaurant = getIntent().getParcelableExtra(GlobalVar.MODULE_JSON_KEY);
        if (restaurant != null) {
            fetchMenuJson(restaurant);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the room row follows any check-in change made while another
        // screen was in front.
        if (!Helper.isGuestCheckedIn()) {
            ((ViewGroup) roomNo.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) roomNo.getParent()).setVisibility(View.VISIBLE);
            setRoomNum(roomNo, changeRoomNo);
        }
    }

    public void initSearchView(final SearchView searchView) {
        searchView.setSubmitButtonEnabled(false);
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.ic_clear_black_24dp);
        ImageView searchIcon = searchView.findViewById(R.id.search_button);
        searchIcon.setImageResource(R.drawable.search_chat_icon);
        searchView.findViewById(R.id.search_plate).setBackgroundResource(android.R.color.transparent);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(getString(R.string.search_food_item));
        searchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.hint_color));
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.address_color));
        searchEditText.setTypeface(Helper.getTypeface("fonts/montserratregular.otf"));
        searchEditText.setTextSize(14);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                callSearch(s);
                // Stored so later re-filtering by the veg switch or by a cart result keeps the
                // same text.
                searchQuery = s;
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                callSearch(s);
                searchView.clearFocus();
                searchQuery = s;
                return true;
            }

            private void callSearch(String query) {
                // Before the menu loads there is no adapter, so early typing filters nothing but
                // is still stored in searchQuery.
                if (foodItemsRecyclerView.getAdapter() != null)
                    ((FoodOrderRecyclerAdapter) foodItemsRecyclerView.getAdapter()).
                            filter(query, onlyVegSwitch.isChecked());
            }
        });
    }

    /**
     * Shows a single-choice dialog of the guest's rooms, with the first entry preselected because
     * it is the current default.
     */
    private void changeDefaultRoom(final TextView roomNo, final List<String> rooms) {
        final int themeColor = Color.parseColor(Helper.getThemeColor());
        new MaterialDialog.Builder(this)
                .title(getString(R.string.select_default_room).toUpperCase())
                .titleGravity(GravityEnum.CENTER)
                .items(rooms)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        String selectedRoomNo = rooms.get(which);
                        roomNo.setText(selectedRoomNo);
                        // Moves the picked room to the front, and the front entry is what
                        // setRoomNum shows as the default. For example, with [101, 205, 310],
                        // picking 310 gives [310, 101, 205].
                        rooms.remove(which);
                        rooms.add(0, selectedRoomNo);
                        // Saves the list as comma-separated text by stripping the brackets and
                        // spaces from List.toString, so [310, 101, 205] is stored as
                        // "310,101,205".
                        getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE).edit()
                                .putString(GlobalVar.VAR_USER_ROOM_NUM, rooms.toString().replace("[", "").replace("]", "").replace(", ", ",")).apply();
                        return true;
                    }
                })
                .widgetColor(themeColor)
                .positiveText(R.string.choose)
                .positiveColor(themeColor)
                .show();
    }

    /**
     * Reads the stored comma-separated room list and shows its first entry. Nothing changes when
     * the preference is missing or Helper.stringToList returns null.
     */
    private void setRoomNum(final TextView roomNo, final TextView changeRoomNoTV) {
        SharedPreferences preferences =
                getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
        String roomNumbers = preferences.getString(GlobalVar.VAR_USER_ROOM_NUM, null);
        if (roomNumbers != null) {
            final List<String> rooms = Helper.stringToList(roomNumbers);
            if (rooms != null) {
                roomNo.setText(rooms.get(0));
                // The change option gets a click listener only when there is more than one room to
                // choose from.
                if (rooms.size() > 1) {
                    changeRoomNoTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            changeDefaultRoom(roomNo, rooms);
                        }
                    });
                }
            }
        }
    }

    private void showMenu(final Restaurant restaurant) {
        ImageView restaurantImage = findViewById(R.id.restaurant_image);
        TextView restaurantNameTV = findViewById(R.id.restaurant_name);
        TextView timeTV = findViewById(R.id.restaurant_timings);
        final TextView vegText = findViewById(R.id.veg_text);
        Color.parseColor(Helper.getThemeColor());

        // The header image is sized to the full screen width and a third of the screen height plus
        // 100 pixels, then center-cropped.
        Pair<Integer, Integer> widthAndHeight = Helper.getScreenDimensions();
        ConciergeMobile.getInstance().getPicasso()
                .load(restaurant.getThumbnail())
                .resize(widthAndHeight.first, widthAndHeight.second / 3 + 100)
                .centerCrop()
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .into(restaurantImage);

        restaurantNameTV.setText(restaurant.getName());
        timeTV.setText(restaurant.getStartTime() + " - " + restaurant.getEndTime());

        // Fixed size lets the RecyclerView skip a layout pass when item contents change.
        foodItemsRecyclerView.setHasFixedSize(true);
        foodItemsRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        final FoodOrderRecyclerAdapter adapter = new FoodOrderRecyclerAdapter(this, foodItemObjectList);
        foodItemsRecyclerView.setAdapter(adapter);
        viewCartContainer.setBackground(new ActionButtonDrawable(this));
        // The bar stays hidden until updateViewCartButton finds at least one selected variant.
        viewCartContainer.setVisibility(View.GONE);
        viewCartContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cart opens only with a non-empty selection and when
                // Helper.isConditionMetBeforeBooking allows it. The restaurant and a copy of the
                // selection go along as extras.
                if (selectedFoodVariants.size() > 0 && Helper.isConditionMetBeforeBooking(DiningActivity.this)) {
                    Intent showCartActivity = new Intent(DiningActivity.this, OrderFoodActivity.class);
                    showCartActivity.putExtra(GlobalVar.MODULE_OBJECT, restaurant);
                    showCartActivity.putParcelableArrayListExtra(GlobalVar.MODULE_LIST,
                            new ArrayList<Parcelable>(selectedFoodVariants));
                    if (Helper.isGuestCheckedIn()) {
                        // The room number is sent only for a checked-in guest, and is parsed from
                        // the displayed room text.
                        showCartActivity.putExtra("Room",
                                Integer.parseInt(roomNo.getText().toString()));
                    }
                    startActivityForResult(showCartActivity, CART_ACTIVITY_REQUEST_CODE);
                }
            }
        });

        // Reset before the listener is attached, so this call does not trigger a filter.
        onlyVegSwitch.setChecked(false);
        onlyVegSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    vegText.setTextColor(ContextCompat.getColor(DiningActivity.this, R.color.dark_green));
                    vegText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veg_green_icon, 0, 0, 0);
                } else {
                    vegText.setTextColor(ContextCompat.getColor(DiningActivity.this, R.color.heading_color));
                    vegText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.veg_grey_icon, 0, 0, 0);
                }
                // Re-filters with the stored search text, so toggling the switch keeps any query
                // in effect.
                adapter.filter(searchQuery, checked);
            }
        });
    }

    /**
     * Shows a blocking progress dialog, requests this restaurant's menu URL with the organisation
     * and user tokens as headers, and builds the menu list when the call succeeds.
     */
    public void fetchMenuJson(final Restaurant restaurant) {
        final SimpleArcDialog progressDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(getString(R.string.please_wait));
        progressDialog.setConfiguration(configuration);
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by the user, so only the success or error callback closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlBuilder.getHotelMenuUrl(this, restaurant.getId()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is only logged. The list itself is built from the categories
                        // the Restaurant object already carries.
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                foodItemObjectList = new ArrayList<Object>();
                                for (FoodItemCategory foodCat : restaurant.getFoodItemCategories()) {
                                    // Each category adds a header string of its name, an
                                    // underscore and its item count, followed by its items. A
                                    // category "Starters" with 3 items gives "Starters_3" and then
                                    // those 3 FoodItems.
                                    foodItemObjectList.add(foodCat.getCategory() + "_" + foodCat.getFoodItemList().size());
                                    foodItemObjectList.addAll(foodCat.getFoodItemList());
                                }
                                showMenu(restaurant);
                            } catch (Exception e) {
                                // Any failure while building the list or showing the menu is
                                // printed and swallowed, so control still reaches the dismiss
                                // below.
                                e.printStackTrace();
                            }
                        }
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A server body is decoded as UTF-8 and read as a RequestResponse. Its message is
                // shown only if present. When a JSON body exists, the connection toast is skipped
                // even if no message was found.
                if (error.networkResponse != null) {
                    String errorMessage = null;
                    try {
                        errorMessage = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (errorMessage != null) {
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(errorMessage, RequestResponse.class);
                            if (requestResponse != null && requestResponse.getMessage() != null) {
                                TastyToast.makeText(DiningActivity.this, requestResponse.getMessage(),
                                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                            return;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached only without a network response, or when the body could not be decoded
                // or is not JSON, such as a gateway's error page.
                TastyToast.makeText(DiningActivity.this, getString(R.string.check_connection),
                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Both tokens are read from stored user info each time Volley asks for headers.
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.USER_TOKEN, Helper.getUserInfoFromPref(GlobalVar.USER_TOKEN));
                return params;
            }
        };
        // Volley never retries when the retry count is negative, so the menu request is sent once.
        // Volley's default timeout ends a request the server never answers, so the dialog closes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the cart and list as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case VARIANT_ACTIVITY_REQUEST_CODE: {
                    // The returned list replaces the whole selection, because the variants screen
                    // received the full current selection.
                    selectedFoodVariants = data.getParcelableArrayListExtra(GlobalVar.MODULE_LIST);
                    FoodItem updatedFoodItem = data.getParcelableExtra(GlobalVar.MODULE_OBJECT);
                    // Stays 0 when the item is not in the list, so row 0 is the one notified
                    // below.
                    int index = 0;
                    if (foodItemObjectList.contains(updatedFoodItem)) {
                        index = foodItemObjectList.indexOf(updatedFoodItem);
                        foodItemObjectList.set(index, updatedFoodItem);
                    }
                    FoodOrderRecyclerAdapter adapter = (FoodOrderRecyclerAdapter) foodItemsRecyclerView.getAdapter();
                    List<Object> objectList = adapter.getOriginalObjectList();
                    // The adapter keeps its own unfiltered list, which is updated separately from
                    // foodItemObjectList so later filtering shows the new item.
                    if (objectList.contains(updatedFoodItem)) {
                        objectList.set(objectList.indexOf(updatedFoodItem), updatedFoodItem);
                    }
                    // Passing null skips the add or remove step and only recounts the bar from the
                    // new selection.
                    updateViewCartButton(null);
                    foodItemsRecyclerView.getAdapter().notifyItemChanged(index);
                    break;
                }

                case CART_ACTIVITY_REQUEST_CODE: {
                    // The cart screen can change quantities or remove entries, so every menu
                    // variant is reconciled against the returned list below.
                    selectedFoodVariants = data.getParcelableArrayListExtra(GlobalVar.MODULE_LIST);
                    FoodOrderRecyclerAdapter adapter = (FoodOrderRecyclerAdapter) foodItemsRecyclerView.getAdapter();
                    List<Object> objectList = adapter.getOriginalObjectList();
                    for (Object object : objectList) {
                        if (object instanceof FoodItem) {
                            FoodItem menuItem = (FoodItem) object;
                            List<Variant> foodVariants = menuItem.getVariants();
                            for (int i = 0; i < foodVariants.size(); i++) {
                                // Variants still in the cart are replaced by the cart's copy,
                                // matched through equals, so they take its quantity. All others
                                // are reset to quantity 0.
                                if (selectedFoodVariants.contains(foodVariants.get(i))) {
                                    foodVariants.set(i, selectedFoodVariants.get(selectedFoodVariants.indexOf(foodVariants.get(i))));
                                } else {
                                    foodVariants.get(i).setQty(0);
                                }
                            }
                        }
                    }
                    updateViewCartButton(null);
                    // Re-filtering with the current query and switch state rebuilds the visible
                    // rows from the updated original list.
                    if (foodItemsRecyclerView.getAdapter() != null)
                        ((FoodOrderRecyclerAdapter) foodItemsRecyclerView.getAdapter()).
                                filter(searchQuery, onlyVegSwitch.isChecked());
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Opens the variants screen for one food item with a slide-up animation, passing the current
     * selection when there is one.
     */
    public void showVariantsActivity(FoodItem foodItem) {
        Intent showVariant = new Intent(this, FoodVariantsActivity.class);
        showVariant.putExtra(GlobalVar.MODULE_OBJECT, foodItem);
        if (selectedFoodVariants != null)
            showVariant.putParcelableArrayListExtra(GlobalVar.MODULE_LIST,
                    new ArrayList<Parcelable>(selectedFoodVariants));
        startActivityForResult(showVariant, VARIANT_ACTIVITY_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * Applies one variant's new quantity to the cart, then shows or hides the bar with the totals.
     * A null argument only recomputes.
     */
    public void updateViewCartButton(Variant modifiedVariant) {

        if (selectedFoodVariants == null)
            selectedFoodVariants = new ArrayList<>();

        if (modifiedVariant != null) {
            // A quantity of 0 removes a variant that is in the cart, and a positive quantity
            // replaces or adds it. A quantity of 0 for a variant not in the cart changes nothing.
            if (modifiedVariant.getQty() == 0 && selectedFoodVariants.contains(modifiedVariant)) {
                selectedFoodVariants.remove(modifiedVariant);
            } else if (modifiedVariant.getQty() > 0 && selectedFoodVariants.contains(modifiedVariant)) {
                int index = selectedFoodVariants.indexOf(modifiedVariant);
                selectedFoodVariants.set(index, modifiedVariant);
            } else if (modifiedVariant.getQty() > 0 && !selectedFoodVariants.contains(modifiedVariant)) {
                selectedFoodVariants.add(modifiedVariant);
            }
        }

        if (selectedFoodVariants.size() > 0) {
            // The list's bottom margin is set only when the bar first appears: the bar's height
            // plus 80, so the last rows are not covered.
            if (viewCartContainer.getVisibility() == View.GONE) {
                viewCartContainer.setVisibility(View.VISIBLE);
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((ViewGroup) foodItemsRecyclerView.getParent()).getLayoutParams();
                params.setMargins(0, 0, 0, viewCartContainer.getHeight() + 80);
                ((ViewGroup) foodItemsRecyclerView.getParent()).setLayoutParams(params);
            }

            int quantity = 0;
            double totalPriceAmount = 0;
            for (Variant variant : selectedFoodVariants) {
                quantity += variant.getQty();
                // Each variant adds its quantity and quantity × price. Two of a 150 variant and
                // one of a 90 variant give 3 items and 390.
                totalPriceAmount += variant.getQty() * variant.getPrice();
            }

            // The plural resource picks the item wording for the count, for example "1" against
            // "3".
            totalCartItems.setText(quantity + " " + getResources().getQuantityString(R.plurals.number_of_items, quantity));
            totalCartPrice.setText(Helper.setPriceFormat(totalPriceAmount));
        } else {
            // With an empty cart the bar is hidden and the margin cleared, so the list again
            // reaches the bottom edge.
            viewCartContainer.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((ViewGroup) foodItemsRecyclerView.getParent()).getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            ((ViewGroup) foodItemsRecyclerView.getParent()).setLayoutParams(params);
        }
    }
}
