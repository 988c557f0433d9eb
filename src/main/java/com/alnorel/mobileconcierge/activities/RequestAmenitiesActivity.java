/*
 * Lets a guest pick amenities and quantities from a list, confirm them with a room number and post
 * the request. onCreate parses the module JSON from the launching intent into RoomService entries.
 * The list adapter and the request button share these objects, so checks and quantities changed in
 * the list are read back from them on tap. The tap keeps the checked items with a nonzero quantity
 * and builds a summary dialog. It then resolves the room from the check-in preferences, and only
 * the dialog's positive button serializes the selection with an exclusion strategy and posts it.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.AmenitiesListAdapter;
import com.alnorel.mobileconcierge.adapters.RoomSpinnerAdapter;
import com.alnorel.mobileconcierge.adapters.SummaryDialogAdapter;
import com.alnorel.mobileconcierge.model.AmenitiesItem;
import com.alnorel.mobileconcierge.model.RequestRoomService;
import com.alnorel.mobileconcierge.model.RoomService;
import com.alnorel.mobileconcierge.model.SummaryItem;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.alnorel.mobileconcierge.utils.AmenitiesExclusion;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RequestAmenitiesActivity extends AppCompatActivity {
    /**
     * Kept as a field so scrollToPosition can reach the list after onCreate.
     */
    private RecyclerView mRecyclerView;
    /**
     * Parsed once in onCreate and shared with the adapter. It stays null when the intent carries
     * no JSON.
     */
    private List<RoomService> roomServices;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.choose_amenities)));
        }

        setContentView(R.layout.activity_request_service);
        // Keeps the keyboard hidden when the screen opens, even though it contains a comment
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mRecyclerView = findViewById(R.id.service_list);
        final EditText comment = findViewById(R.id.service_comment);
        TextView request = findViewById(R.id.request_view);
        request.setBackground(new ActionButtonDrawable(this));
        String data = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        if (data != null) {
            roomServices = JsonParser.parseRoomServiceJson(data);
        }

        // With no data, or an empty parse result, the list gets no adapter and the request button
        // gets no click listener, so tapping it does nothing.
        if (roomServices == null || roomServices.isEmpty()) {
            return;
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);

        // Prevent nested scrolling
        mRecyclerView.setNestedScrollingEnabled(false);

        AmenitiesListAdapter mAdapter = new AmenitiesListAdapter(this, roomServices);
        mRecyclerView.setAdapter(mAdapter);

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment text is read at tap time, not when the listener is created.
                requestRoomAmenities(getRequestedRoomServices(roomServices),
                        comment.getText().toString());
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Runs the smooth scroll 250 ms later on the UI thread. mRecyclerView is assigned before
     * onCreate's early return, so it is set whenever onCreate has run.
     */
    public void scrollToPosition(final int position) {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }, 250);
    }


    private void requestRoomAmenities(final List<RoomService> roomServices, final String comment) {
        // Warns only when nothing is selected and the raw comment is empty. A comment of only
        // spaces passes this check but adds no Comment row below.
        if (roomServices.isEmpty() && comment.isEmpty()) {
            TastyToast.makeText(RequestAmenitiesActivity.this,
                    getString(R.string.please_select_or_type_any_amenities_you_need),
                    TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        } else {
            final List<SummaryItem> list = getSummaryItems(roomServices);
            if (!comment.trim().isEmpty()) {
                // For example, two selected items plus the comment "extra pillows" give two item
                // rows followed by a Comment row.
                list.add(new SummaryItem("Comment", comment));
            }
            SummaryDialogAdapter adapter = new SummaryDialogAdapter(list, Gravity.CENTER);

            // No positive callback is set here. Its click listener is attached below only when a
            // room string is stored, and the dialog is shown only in that case.
            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .typeface("montserratmedium.otf", "montserratlight.otf")
                    .title(getString(R.string.request_amenities).toUpperCase())
                    .titleGravity(GravityEnum.CENTER)
                    .customView(R.layout.dialog_room_request, true)
                    .positiveText(getString(R.string.yes))
                    .negativeText(R.string.no)
                    .positiveColor(Color.parseColor(Helper.getThemeColor()))
                    .negativeColor(Color.parseColor(Helper.getThemeColor()))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).btnStackedGravity(GravityEnum.END)
                    .build();

            // These views come from the dialog_room_request custom view passed to the builder, so
            // that layout must contain these ids.
            RecyclerView listView = (RecyclerView) dialog.findViewById(R.id.dialog_item_list);
            final Spinner mRoomSelectSpinner = (Spinner) dialog.findViewById(R.id.dialog_room_num);
            LinearLayout container = (LinearLayout) dialog.findViewById(R.id.room_select_container);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setAdapter(adapter);

            SharedPreferences prefs = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE,
                    Context.MODE_PRIVATE);
            // Read from the separate check-in preferences file. The value is null when the key was
            // never stored.
            String roomNums = prefs.getString(GlobalVar.VAR_USER_ROOM_NUM, null);

            // A one-element array lets the anonymous listeners below write the chosen room,
            // because captured locals must be final.
            final String[] roomNum = {null};
            // With no stored room string, no dialog appears and the guest is asked to check in.
            if (roomNums != null) {
                final List<String> rooms = Helper.stringToList(roomNums);
                // With more than one room the spinner is shown and the selection sets the room.
                // With exactly one room it is chosen silently. With none the container is hidden
                // and the room stays null.
                if (rooms != null && rooms.size() > 1) {
                    RoomSpinnerAdapter spinnerAdapter = new RoomSpinnerAdapter(getBaseContext(),
                            R.layout.simple_room_list_item_center, rooms);
                    mRoomSelectSpinner.setAdapter(spinnerAdapter);
                    container.setVisibility(View.VISIBLE);
                    mRoomSelectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Each selection overwrites the previous choice, so the room last
                            // picked is the one sent.
                            roomNum[0] = rooms.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else if (rooms != null && rooms.size() == 1) {
                    roomNum[0] = rooms.get(0);
                    container.setVisibility(View.GONE);
                } else {
                    container.setVisibility(View.GONE);
                }

                // Setting this listener replaces the button's previous click handling. The request
                // is sent only when a room was resolved, and the dialog closes either way.
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (roomNum[0] != null) {
                            sendRequest(roomServices, comment, roomNum[0]);
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                TastyToast.makeText(RequestAmenitiesActivity.this,
                        getString(R.string.after_sign_in_footer_msg),
                        TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            }

        }

    }

    private void sendRequest(List<RoomService> roomServices, String comment, String roomNum) {
        // Bundles the filtered items, the untrimmed comment and the room into one request object.
        final RequestRoomService mRoomServiceObject = new RequestRoomService(roomServices, comment, roomNum);

        // AmenitiesExclusion decides which fields of the request are left out of the JSON.
        final Gson gson = new GsonBuilder()
                .setExclusionStrategies(new AmenitiesExclusion()).create();

        final String json = gson.toJson(mRoomServiceObject);

        // The serialized request goes to the amenities URL built by UrlBuilder.
        PostData.postJson(this, UrlBuilder.getAmenitiesUrl(this), json, "ROOM_SERVICE");
    }

    // Get Requested Items
    private List<RoomService> getRequestedRoomServices(final List<RoomService> mRoomServices) {
        // Skips null entries and keeps only items that are checked and have a nonzero quantity.
        // For example, from A (checked, qty 2), B (checked, qty 0) and C (unchecked, qty 1), only
        // A is returned, in list order.
        final List<RoomService> mRequestingRoomServices = new ArrayList<>();
        for (RoomService roomService : mRoomServices) {
            if (roomService != null &&
                    roomService.isChecked() &&
                    roomService.getQty() != 0) {
                mRequestingRoomServices.add(roomService);
            }
        }

        return mRequestingRoomServices;
    }

    /**
     * Flattens the selection into name/quantity rows for the summary dialog. The input has already
     * been filtered by getRequestedRoomServices, so plain items are added without a quantity
     * check.
     */
    private List<SummaryItem> getSummaryItems(final List<RoomService> roomServices) {
        final List<SummaryItem> list = new ArrayList<>();

        for (RoomService roomService : roomServices) {
            // A plain item gives one row with its own quantity. A group item gives one row per
            // member instead, and a group with null or empty members gives no rows.
            if (!roomService.isGroupItem()) {
                list.add(new SummaryItem(roomService.getRoomService(), String.valueOf(roomService.getQty())));
            } else {
                if (roomService.getGroupItems() != null &&
                        roomService.getGroupItems().size() > 0) {
                    for (AmenitiesItem item : roomService.getGroupItems()) {
                        // Group members with zero quantity are left out. A group with members at
                        // 0, 3 and 1 therefore gives two rows, for the 3 and the 1.
                        if (item.getQty() > 0) {
                            list.add(new SummaryItem(item.getItem(), String.valueOf(item.getQty())));
                        }
                    }
                }
            }
        }

        return list;
    }

}
