/*
 * Lets a checked-in guest pick housekeeping services from a list parsed out of JSON passed in the
 * launching intent, add a free-text comment, and submit. The list handed to the adapter is the
 * same list read on submit, so the checked flags and times set on those RoomService objects are
 * what gets collected. Pressing the request view gathers the checked services, shows a
 * confirmation dialog summarizing them, and resolves the room number from the check-in
 * preferences. On confirmation it posts the request as JSON to the housekeeping URL.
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
import com.alnorel.mobileconcierge.adapters.HouseKeepingListAdapter;
import com.alnorel.mobileconcierge.adapters.RoomSpinnerAdapter;
import com.alnorel.mobileconcierge.adapters.SummaryDialogAdapter;
import com.alnorel.mobileconcierge.model.RequestRoomService;
import com.alnorel.mobileconcierge.model.RoomService;
import com.alnorel.mobileconcierge.model.SummaryItem;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.alnorel.mobileconcierge.utils.HouseKeepingExclusion;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HouseKeepingActivity extends AppCompatActivity {
    /**
     * Public and assigned only when the parsed list is non-empty, so it stays null when the intent
     * carries no usable services.
     */
    public HouseKeepingListAdapter mAdapter;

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
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this,
                    getString(R.string.choose_housekeeping_services)));
        }
        setContentView(R.layout.activity_request_service);
        // Keeps the soft keyboard hidden when the screen opens, even though a comment field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String roomServiceJsonResponse = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        List<RoomService> roomServices = null;

        if (roomServiceJsonResponse != null) {
            roomServices = JsonParser.parseRoomServiceJson(roomServiceJsonResponse);
        }
        // With a null or empty service list, no views are wired up, so the request view has no
        // click listener.
        if (roomServices != null && !roomServices.isEmpty()) {
            RecyclerView houseKeepingList = findViewById(R.id.service_list);
            final EditText commentView = findViewById(R.id.service_comment);
            final TextView requestView = findViewById(R.id.request_view);
            requestView.setBackground(new ActionButtonDrawable(this));
            // Disables the list's own vertical scrolling, so the list does not scroll on its own
            // inside the screen layout.
            houseKeepingList.setLayoutManager(new LinearLayoutManager(this) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            houseKeepingList.setHasFixedSize(true);
            mAdapter = new HouseKeepingListAdapter(this, roomServices);
            houseKeepingList.setAdapter(mAdapter);

            // A final alias is needed because the anonymous click listener captures it; it is the
            // same list the adapter displays.
            final List<RoomService> finalRoomServices = roomServices;
            requestView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestHouseKeeping(getRequestedRoomServices(finalRoomServices), commentView.getText().toString());
                }
            });
        }
    }

    // get all requested RoomServices
    private List<RoomService> getRequestedRoomServices(List<RoomService> roomServices) {
        List<RoomService> checkedRoomServices = new ArrayList<>();
        for (RoomService roomService : roomServices) {
            // A service is kept only if it is non-null, checked and has a non-empty time. A
            // checked service with no time is silently left out of the request.
            if (roomService != null && roomService.isChecked()
                    && roomService.getServiceTime() != null && !roomService.getServiceTime().isEmpty()) {
                // Strips the "later at" label text from the time in place on the shared
                // RoomService object. The stored value is changed before sending, and a later
                // submit sees the already stripped time.
                if (roomService.getServiceTime().contains(getString(R.string.later_at))) {
                    roomService.setServiceTime(roomService.getServiceTime()
                            .replace(getString(R.string.later_at), ""));
                }
                checkedRoomServices.add(roomService);
            }
        }
        return checkedRoomServices;
    }

    private List<SummaryItem> getSummaryItems(List<RoomService> roomServiceList) {
        List<SummaryItem> summaryItems = new ArrayList<>();
        for (RoomService roomService : roomServiceList) {
            // Relies on getRequestedRoomServices having filtered out null and empty times; trim
            // removes the spacing left after the label was stripped.
            summaryItems.add(new SummaryItem(roomService.getRoomService(),
                    roomService.getServiceTime().trim()));
        }
        return summaryItems;
    }

    private void requestHouseKeeping(final List<RoomService> roomServiceList, final String comment) {
        // Warns only when no service is selected and the comment is empty. A comment of only
        // spaces passes this check but adds no Comment row below.
        if (roomServiceList.isEmpty() && comment.isEmpty()) {
            TastyToast.makeText(this,
                    getString(R.string.please_select_or_type_any_assistance_you_need), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
        } else {
            final List<SummaryItem> summaryItems = getSummaryItems(roomServiceList);
            if (!comment.trim().isEmpty()) {
                summaryItems.add(new SummaryItem("Comment", comment));
            }
            // Builds the dialog content from the selected services plus an optional trailing
            // Comment row.
            SummaryDialogAdapter dialogAdapter = new SummaryDialogAdapter(summaryItems, Gravity.CENTER);

            // setting dialog params
            final MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .typeface("montserratmedium.otf", "montserratlight.otf")
                    .title(getString(R.string.request_housekeeping).toUpperCase())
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
                    })
                    .btnStackedGravity(GravityEnum.END)
                    .build();

            //setting recyclerView to summaryItems
            RecyclerView summaryList = (RecyclerView) dialog.findViewById(R.id.dialog_item_list);
            final Spinner roomNumSpinner = (Spinner) dialog.findViewById(R.id.dialog_room_num);
            final LinearLayout roomContainer = (LinearLayout) dialog.findViewById(R.id.room_select_container);
            summaryList.setLayoutManager(new LinearLayoutManager(this));
            summaryList.setAdapter(dialogAdapter);

            SharedPreferences preferences = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
            // Room numbers come from the check-in preferences. With none stored, the dialog is
            // never shown and the user gets a sign-in warning instead.
            String userRoomsNum = preferences.getString(GlobalVar.VAR_USER_ROOM_NUM, null);
            if (userRoomsNum != null) {
                final List<String> checkInUserRoomNo = Helper.stringToList(userRoomsNum);
                // A one-element array, so the anonymous listeners below can write the chosen room
                // number into a variable captured as final.
                final String[] selectedRoomNo = new String[1];
                // With two or more rooms, a spinner is shown and each selection overwrites the
                // chosen room. With exactly one room, it is chosen directly and the spinner row is
                // hidden. An empty or null list leaves the choice null.
                if (checkInUserRoomNo != null && checkInUserRoomNo.size() > 1) {
                    roomNumSpinner.setAdapter(new RoomSpinnerAdapter(getBaseContext(),
                            R.layout.simple_room_list_item_center, checkInUserRoomNo));
                    roomContainer.setVisibility(View.VISIBLE);
                    roomNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedRoomNo[0] = checkInUserRoomNo.get(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else {
                    if (checkInUserRoomNo != null && checkInUserRoomNo.size() == 1) {
                        selectedRoomNo[0] = checkInUserRoomNo.get(0);
                    }
                    roomContainer.setVisibility(View.GONE);
                }

                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request is sent only when a room number was resolved. The dialog
                        // closes either way, so with no room chosen, pressing yes does nothing
                        // visible.
                        if (selectedRoomNo[0] != null) sendRequest(roomServiceList, comment, selectedRoomNo[0]);
                        dialog.dismiss();
                    }
                });

                dialog.show();
            } else {
                TastyToast.makeText(HouseKeepingActivity.this,
                        getString(R.string.after_sign_in_footer_msg),
                        TastyToast.LENGTH_SHORT, TastyToast.WARNING);
            }
        }
    }

    // call server api
    private void sendRequest(List<RoomService> roomServiceList, String comment, String roomNo) {
        RequestRoomService requestRoomService = new RequestRoomService(roomServiceList, comment, roomNo);
        // Serializes with the HouseKeepingExclusion strategy applied. The body is posted with the
        // "ROOM_SERVICE" tag through PostData.
        Gson gson = new GsonBuilder().setExclusionStrategies(new HouseKeepingExclusion()).create();
        PostData.postJson(this, UrlBuilder.getHousekeepingUrl(this), gson.toJson(requestRoomService), "ROOM_SERVICE");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, goes back.
        onBackPressed();
        return true;
    }
}
