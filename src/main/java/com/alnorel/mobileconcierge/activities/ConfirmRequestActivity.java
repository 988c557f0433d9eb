/*
 * Shows one confirmation screen for four kinds of request (spa appointment, cab, conference room
 * slots or convention enquiry), chosen by a module key string in the launching intent. onCreate
 * hides or shows layout sections for that module and wires a quantity stepper and a confirm
 * button. The confirm button builds a summary dialog and, on Yes, serialises a model object with
 * Gson and hands it to PostData with the module key. The date and time text views double as shared
 * state: the pickers write to them, and every booking reads its date and time back from them.
 * Conference slots the user removes are collected and returned to the caller as the activity
 * result when the user goes back.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.SlotsBookedListAdapter;
import com.alnorel.mobileconcierge.adapters.SummaryDialogAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.RemoveMeetingEventListener;
import com.alnorel.mobileconcierge.model.BookSpa;
import com.alnorel.mobileconcierge.model.Cab;
import com.alnorel.mobileconcierge.model.Convention;
import com.alnorel.mobileconcierge.model.Enquiry;
import com.alnorel.mobileconcierge.model.SpaPackage;
import com.alnorel.mobileconcierge.model.SummaryItem;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.NonScrollListView;
import com.sdsmdg.tastytoast.TastyToast;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own listener for the date and time views, for both pickers and for slot removals
 * reported by the conference slot list adapter.
 */
public class ConfirmRequestActivity extends AppCompatActivity implements View.OnClickListener, RemoveMeetingEventListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * The text shown in these two views is the selected date and time; the pickers parse it to
     * preset themselves and the booking code reads it when it builds each request.
     */
    private TextView requestDate, requestTime;
    /**
     * Created once at the end of onCreate; showTimePicker only runs when this is non-null and then
     * replaces it with a freshly preset dialog.
     */
    private TimePickerDialog tpd;
    /**
     * Stays null until the first slot removal, so onBackPressed can tell whether anything was
     * removed at all.
     */
    private List<WeekViewEvent> removedWeekViewEvent;
    /**
     * Slots passed in for the CONFERENCE module; they are listed by the adapter and serialised
     * when the user confirms.
     */
    private List<WeekViewEvent> weekViewEvents;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to every
        // view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // A result is set only when at least one slot was removed; otherwise the caller gets
        // whatever result was already in place.
        if (removedWeekViewEvent != null) {
            Intent intent = new Intent();
            // putParcelableArrayListExtra takes an ArrayList, so the list is copied into one
            // before it is attached.
            intent.putParcelableArrayListExtra(GlobalVar.SLOTS_LIST, new ArrayList<>(removedWeekViewEvent));
            setResult(RESULT_OK, intent);
            this.finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the date and time views register this activity as their click listener, so these
        // are the only two ids handled; the tag strings name the picker fragments.
        switch (view.getId()) {
            case R.id.request_date:
                showDatePicker("Request_Date");
                break;

            case R.id.request_time:
                showTimePicker("Request_Time");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_request);

        // getSupportActionBar can be null when the theme has no action bar, so the up arrow and
        // elevation are set only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2);
        }

        requestDate = findViewById(R.id.request_date);
        requestTime = findViewById(R.id.request_time);
        LinearLayout listviewContainer = findViewById(R.id.listview_container);
        TextView dateHeader = findViewById(R.id.date_header);
        LinearLayout dateContainer = findViewById(R.id.date_container_request);
        LinearLayout timeContainer = findViewById(R.id.time_container_request);
        RelativeLayout spaRequestContainer = findViewById(R.id.spa_request_container);
        LinearLayout tripTypeContainer = findViewById(R.id.trip_type_container);
        LinearLayout peopleContainer = findViewById(R.id.people_container_request);
        LinearLayout dropRestContainer = findViewById(R.id.drop_rest_container);
        LinearLayout editTextContainer = findViewById(R.id.edit_text_container);
        LinearLayout editDetailContainer = findViewById(R.id.edit_detail_container);
        LinearLayout editNumericContainer = findViewById(R.id.edit_numeric_container);
        TextView requestHeader = findViewById(R.id.request_header);
        TextView spaPackageRequest = findViewById(R.id.spa_package_request);
        TextView spaPriceRequest = findViewById(R.id.spa_price_request);
        TextView subtractQty = findViewById(R.id.subtract_qty);
        TextView addQty = findViewById(R.id.add_qty);
        TextView itemQty = findViewById(R.id.item_qty);
        EditText editText = findViewById(R.id.edit_text);
        EditText editNumber = findViewById(R.id.edit_number);
        EditText editDetail = findViewById(R.id.edit_detail);
        TextView confirmRequest = findViewById(R.id.confirm_request);
        NonScrollListView listviewRequest = findViewById(R.id.listview_request);
        ToggleSwitch toggleSwitch = findViewById(R.id.toggleSwitch);
        LinearLayout addSubtractWidget = findViewById(R.id.add_subtract_widget);

        // Helper.getThemeColor returns a colour string that Color.parseColor turns into an int;
        // this one value tints the stepper, the toggle and the dialog buttons.
        int color = Color.parseColor(Helper.getThemeColor());
        confirmRequest.setBackground(new ActionButtonDrawable(this));
        ((GradientDrawable) addSubtractWidget.getBackground()).setStroke(2, color);
        ((TextView) addSubtractWidget.getChildAt(1)).setTextColor(color);
        ((GradientDrawable) addSubtractWidget.getChildAt(0).getBackground()).setColor(color);
        ((GradientDrawable) addSubtractWidget.getChildAt(2).getBackground()).setColor(color);

        // Module layout and the confirm listener are set up only when a module key is present; the
        // date and time wiring after this block runs either way.
        if (getIntent() != null && getIntent().getStringExtra(GlobalVar.MODULE_KEY) != null) {
            final String moduleKey = getIntent().getStringExtra(GlobalVar.MODULE_KEY);
            // Read once as a plain Object; each module case casts or checks it against the model
            // type it expects.
            final Object parcelableExtra = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            switch (moduleKey) {
                case "SPA":
                    getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.book_appointment)));
                    // The SPA path casts the extra straight to SpaPackage, so callers using the
                    // SPA key must pass one.
                    SpaPackage spa = (SpaPackage) parcelableExtra;

                    String packageName = spa.getPackageName();
                    // Appends a space and the package_str text to the name unless it already
                    // contains that text. The confirm handler repeats this step, so the label on
                    // screen and the one in the summary dialog match.
                    if (!packageName.contains(getString(R.string.package_str)))
                        packageName += " " + getString(R.string.package_str);

                    spaPackageRequest.setText(Helper.toCamelCase(getString(R.string.spa)) + "(" + packageName + ")");
                    // The pattern "0.#" prints at most one decimal and drops a trailing zero, so a
                    // price of 12.0 shows as "12" and 12.5 shows as "12.5".
                    DecimalFormat decimalFormat = new DecimalFormat("0.#");
                    spaPriceRequest.setText(getString(R.string.currency_symbol) + " " + decimalFormat.format(spa.getPackagePrice()));
                    requestHeader.setText(getString(R.string.package_selected));
                    spaRequestContainer.setVisibility(View.VISIBLE);
                    tripTypeContainer.setVisibility(View.GONE);
                    listviewContainer.setVisibility(View.GONE);
                    dropRestContainer.setVisibility(View.GONE);
                    editDetailContainer.setVisibility(View.GONE);
                    editTextContainer.setVisibility(View.GONE);
                    editNumericContainer.setVisibility(View.GONE);
                    break;

                case "CAB":
                    // Position 0 is checked by default, and the confirm handler maps position 0 to
                    // a one-way trip, so a cab request is one-way unless the user toggles it.
                    toggleSwitch.setActivated(true);
                    toggleSwitch.setActiveBgColor(color);
                    toggleSwitch.setCheckedTogglePosition(0);
                    setToggleButtonFont(toggleSwitch);

                    getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.book_a_cab)));
                    requestHeader.setText(getString(R.string.book_cab_to_location));
                    tripTypeContainer.setVisibility(View.VISIBLE);
                    listviewContainer.setVisibility(View.GONE);
                    dropRestContainer.setVisibility(View.GONE);
                    editDetailContainer.setVisibility(View.GONE);
                    editTextContainer.setVisibility(View.GONE);
                    editNumericContainer.setVisibility(View.GONE);

                    // The place name is shown only when the extra really is a Cab, and the price
                    // line is hidden because a cab has no price here.
                    if (parcelableExtra instanceof Cab) {
                        spaPackageRequest.setText(((Cab) parcelableExtra).getPlace());
                        spaPriceRequest.setVisibility(View.GONE);
                    }
                    break;
                case "CONFERENCE":
                    getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.conference_room_booking)));
                    requestHeader.setText(getString(R.string.room_booked));
                    listviewContainer.setVisibility(View.VISIBLE);
                    tripTypeContainer.setVisibility(View.GONE);
                    // Date, time and people selectors are hidden for conference rooms because the
                    // chosen slots already carry that information.
                    dateContainer.setVisibility(View.GONE);
                    timeContainer.setVisibility(View.GONE);
                    peopleContainer.setVisibility(View.GONE);
                    spaPriceRequest.setVisibility(View.GONE);
                    dropRestContainer.setVisibility(View.GONE);
                    editDetailContainer.setVisibility(View.GONE);
                    editTextContainer.setVisibility(View.GONE);
                    editNumericContainer.setVisibility(View.GONE);
                    listviewRequest.setFocusable(false);

                    // The room name comes from the first slot, so every slot in the list is taken
                    // to belong to the same room. The adapter receives this activity so it can
                    // report removals through removeMeetingEvent.
                    weekViewEvents = getIntent().getParcelableArrayListExtra(GlobalVar.SLOTS_LIST);
                    if (weekViewEvents != null && !weekViewEvents.isEmpty()) {
                        spaPackageRequest.setText(weekViewEvents.get(0).getMeetingRoomName());
                        listviewRequest.setAdapter(new SlotsBookedListAdapter(this, weekViewEvents, this));
                    }
                    break;

                case "CONVENTION":
                    getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, getString(R.string.send_enquiry)));
                    requestHeader.setText(getString(R.string.convention));
                    // Convention reuses the date row with a plain Date header, hides the time and
                    // people rows, and shows the occasion, guest count and detail fields.
                    dateHeader.setText(getString(R.string.date));
                    listviewContainer.setVisibility(View.GONE);
                    tripTypeContainer.setVisibility(View.GONE);
                    dateContainer.setVisibility(View.VISIBLE);
                    timeContainer.setVisibility(View.GONE);
                    peopleContainer.setVisibility(View.GONE);
                    spaPriceRequest.setVisibility(View.GONE);
                    dropRestContainer.setVisibility(View.GONE);
                    editTextContainer.setVisibility(View.VISIBLE);
                    editDetailContainer.setVisibility(View.VISIBLE);
                    editNumericContainer.setVisibility(View.VISIBLE);

                    if (parcelableExtra instanceof Convention) {
                        spaPackageRequest.setText(((Convention) parcelableExtra).getName());
                    }
                    // Convention sends an enquiry rather than a booking, so the button reads
                    // Continue instead of its default label.
                    confirmRequest.setText(getString(R.string.continue_str));
                    break;
            }

            // A one-element array lets the two anonymous listeners below change the count, because
            // captured locals must be effectively final. The start value is parsed from a string
            // resource.
            final int[] quantity = {Integer.parseInt(getString(R.string.default_int_value_1))};
            subtractQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holds the count at 1 or more; a tap at 1 does nothing.
                    if (quantity[0] > 1) {
                        quantity[0]--;
                        itemQty.setText(String.valueOf(quantity[0]));
                    }
                }
            });

            addQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Holds the count at 10 or less; a tap at 10 does nothing.
                    if (quantity[0] < 10) {
                        quantity[0]++;
                        itemQty.setText(String.valueOf(quantity[0]));
                    }
                }
            });

            confirmRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every module is gated by this Helper check; if it returns false, tapping
                    // confirm does nothing further here.
                    if (Helper.isConditionMetBeforeBooking(ConfirmRequestActivity.this)) {
                        switch (moduleKey) {
                            case "SPA":
                                final SpaPackage spa = (SpaPackage) parcelableExtra;
                                String packageName = spa.getPackageName();
                                if (!packageName.contains(getString(R.string.package_str)))
                                    packageName += " " + getString(R.string.package_str);

                                // The summary rows are built from the text on screen at tap time,
                                // so they show exactly what the user sees, not the picker callback
                                // values.
                                List<SummaryItem> list = new ArrayList<>();
                                list.add(new SummaryItem(getString(R.string.package_str), packageName));
                                list.add(new SummaryItem(getString(R.string.date), requestDate.getText().toString()));
                                list.add(new SummaryItem(getString(R.string.time), requestTime.getText().toString()));
                                // The count picks the plural form of the person label, for example
                                // the singular form for "1" and the plural form for "3"; the same
                                // text is shown as the value.
                                list.add(new SummaryItem(getResources().getQuantityString(R.plurals.person_plural, Integer.parseInt(itemQty.getText().toString())), itemQty.getText().toString()));
                                SummaryDialogAdapter summaryAdapter = new SummaryDialogAdapter(list);

                                new MaterialDialog.Builder(ConfirmRequestActivity.this)
                                        .typeface("montserratmedium.otf", "montserratlight.otf")
                                        .title(getString(R.string.confirm_appointment).toUpperCase())
                                        .titleGravity(GravityEnum.CENTER)
                                        .adapter(summaryAdapter, new LinearLayoutManager(ConfirmRequestActivity.this))
                                        .positiveText(getString(R.string.yes))
                                        .negativeText(R.string.no)
                                        .positiveColor(Color.parseColor(Helper.getThemeColor()))
                                        .negativeColor(Color.parseColor(Helper.getThemeColor()))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // BookSpa is built from the package id, the stepper
                                                // count and the date and time strings exactly as
                                                // displayed, in their UI formats.
                                                BookSpa bookSpa = new BookSpa(
                                                        spa.getId(),
                                                        Integer.parseInt(itemQty.getText().toString()),
                                                        requestDate.getText().toString(),
                                                        requestTime.getText().toString());
                                                String jsonData = new Gson().toJson(bookSpa);
                                                // The module key is handed to PostData together with
                                                // the JSON and the spa URL.
                                                PostData.postJson(ConfirmRequestActivity.this, UrlBuilder.getHotelSpaInfoUrl(ConfirmRequestActivity.this), jsonData, moduleKey);
                                                dialog.dismiss();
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
                                break;

                            case "CAB":
                                // Toggle position 0 gives the one-way label and any other position
                                // gives the round-trip label; the chosen label also fills the
                                // summary row.
                                String tripType = toggleSwitch.getCheckedTogglePosition() == 0 ? getString(R.string.one_way_trip) : getString(R.string.round_trip);
                                // The instanceof test already rules out null. If the extra is not
                                // a Cab, no dialog is shown and the tap has no visible effect.
                                if (parcelableExtra != null && parcelableExtra instanceof Cab) {
                                    final Cab cab = (Cab) parcelableExtra;
                                    List<SummaryItem> summaryItemList = new ArrayList<>();
                                    summaryItemList.add(new SummaryItem(Helper.toCamelCase(getString(R.string.destination)), cab.getPlace()));
                                    summaryItemList.add(new SummaryItem(getString(R.string.date), requestDate.getText().toString()));
                                    summaryItemList.add(new SummaryItem(getString(R.string.time), requestTime.getText().toString()));
                                    summaryItemList.add(new SummaryItem(getString(R.string.trip_type), tripType));
                                    summaryItemList.add(new SummaryItem(getResources().getQuantityString(R.plurals.person_plural, Integer.parseInt(itemQty.getText().toString())), itemQty.getText().toString()));
                                    SummaryDialogAdapter confirmCabAdapter = new SummaryDialogAdapter(summaryItemList);
                                    // Builds the value sent to the server from the display label:
                                    // spaces become underscores and letters are upper-cased, so a
                                    // label such as "Round Trip" becomes "ROUND_TRIP".
                                    final String tripTypeValue = tripType.replace(" ", "_").toUpperCase();
                                    new MaterialDialog.Builder(ConfirmRequestActivity.this)
                                            .typeface("montserratmedium.otf", "montserratlight.otf")
                                            .title(getString(R.string.confirm_booking).toUpperCase())
                                            .titleGravity(GravityEnum.CENTER)
                                            .adapter(confirmCabAdapter, new LinearLayoutManager(ConfirmRequestActivity.this))
                                            .positiveText(getString(R.string.yes))
                                            .negativeText(R.string.no)
                                            .positiveColor(Color.parseColor(Helper.getThemeColor()))
                                            .negativeColor(Color.parseColor(Helper.getThemeColor()))
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // The Cab extra itself is filled in and serialised
                                                    // as is, with date and time trimmed of surrounding
                                                    // whitespace before they are stored.
                                                    cab.setPickUpDate(requestDate.getText().toString().trim());
                                                    cab.setPickUpTime(requestTime.getText().toString().trim());
                                                    cab.setTripType(tripTypeValue);
                                                    cab.setPeople(Integer.parseInt(itemQty.getText().toString()));
                                                    String jsonData = new Gson().toJson(cab);
                                                    PostData.postJson(ConfirmRequestActivity.this, UrlBuilder.getCabBookingUrl(ConfirmRequestActivity.this), jsonData, moduleKey);
                                                    dialog.dismiss();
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
                                break;

                            case "CONFERENCE":
                                // Posts with no confirmation dialog, unlike the other modules; an
                                // empty slot list only shows a warning toast.
                                if (weekViewEvents.isEmpty()) {
                                    TastyToast.makeText(ConfirmRequestActivity.this, getString(R.string.select_slots_to_book_meeting_room), TastyToast.LENGTH_LONG, TastyToast.WARNING);
                                } else {
                                    GsonBuilder builder = new GsonBuilder();
                                    // With this option Gson writes only fields marked @Expose, so
                                    // the posted JSON has just the exposed fields of each
                                    // WeekViewEvent.
                                    builder.excludeFieldsWithoutExposeAnnotation();
                                    Gson gson = builder.create();
                                    String jsonData = gson.toJson(weekViewEvents);
                                    PostData.postJson(ConfirmRequestActivity.this, UrlBuilder.getHotelConferenceRoomsEventsUrl(ConfirmRequestActivity.this), jsonData, moduleKey);
                                }
                                break;

                            case "CONVENTION":
                                // Occasion and guest count must both be non-empty; the detail
                                // field is optional and may be sent empty.
                                if (!editText.getText().toString().isEmpty() && !editNumber.getText().toString().isEmpty()) {
                                    if (parcelableExtra instanceof Convention) {
                                        final Convention convention = (Convention) parcelableExtra;
                                        List<SummaryItem> conventionItemList = new ArrayList<>();
                                        conventionItemList.add(new SummaryItem(Helper.toCamelCase(getString(R.string.convention)), convention.getName()));
                                        conventionItemList.add(new SummaryItem(getString(R.string.occasion), editText.getText().toString()));
                                        conventionItemList.add(new SummaryItem(getString(R.string.date), requestDate.getText().toString()));
                                        conventionItemList.add(new SummaryItem(getString(R.string.guests), editNumber.getText().toString()));
                                        SummaryDialogAdapter conventionConfirmAdapter = new SummaryDialogAdapter(conventionItemList);

                                        new MaterialDialog.Builder(ConfirmRequestActivity.this)
                                                .typeface("montserratmedium.otf", "montserratlight.otf")
                                                .title(getString(R.string.send_enquiry).toUpperCase())
                                                .titleGravity(GravityEnum.CENTER)
                                                .adapter(conventionConfirmAdapter, new LinearLayoutManager(ConfirmRequestActivity.this))
                                                .positiveText(getString(R.string.yes))
                                                .negativeText(R.string.no)
                                                .positiveColor(Color.parseColor(Helper.getThemeColor()))
                                                .negativeColor(Color.parseColor(Helper.getThemeColor()))
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        Enquiry enquiry = new Enquiry(
                                                                convention.getId(),
                                                                editText.getText().toString(),
                                                                requestDate.getText().toString(),
                                                                editDetail.getText().toString(),
                                                                editNumber.getText().toString());
                                                        // This Gson has no Expose filter, so every
                                                        // serialisable field of Enquiry ends up in the JSON.
                                                        GsonBuilder builder = new GsonBuilder();
                                                        Gson gson = builder.create();
                                                        String jsonData = gson.toJson(enquiry);
                                                        PostData.postJson(ConfirmRequestActivity.this, UrlBuilder.getConventionsUrl(ConfirmRequestActivity.this), jsonData, moduleKey);
                                                        dialog.dismiss();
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
                                } else
                                    TastyToast.makeText(ConfirmRequestActivity.this, getString(R.string.please_fill_all_details), TastyToast.LENGTH_LONG, TastyToast.WARNING);
                                break;
                        }
                    }
                }
            });
        }

        requestDate.setOnClickListener(this);
        requestTime.setOnClickListener(this);
        // The date and time fields start at the current moment, and both pickers preset themselves
        // from this text.
        requestDate.setText(Helper.getCurrentDateUIFormat());
        requestTime.setText(Helper.getCurrentTimeAMPM());

        Calendar calendar = Calendar.getInstance();
        // The first dialog built here is a placeholder: showTimePicker checks only that it is
        // non-null and always builds a new one.
        tpd = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), false);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, as in Calendar; the Helper formatter receives it
        // unchanged.
        requestDate.setText(Helper.changeDateFormatToDisplay(year, monthOfYear, dayOfMonth));

        Calendar calendar = Calendar.getInstance();
        // Runs only when the chosen date is today, so a time already shown for a future day is
        // never touched.
        if (calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == monthOfYear && calendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            try {
                Calendar displayedTime = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat(GlobalVar.TIME_FORMAT, Locale.ENGLISH);
                displayedTime.setTime(sdf.parse(requestTime.getText().toString()));
                // Today's time goes through the same format and back, so both values share the
                // parser's default date and only the time of day is compared. At 2:30 PM a shown
                // 10:00 AM is earlier and gets reset to now, while a shown 4:00 PM returns early
                // and is kept.
                if (!displayedTime.getTime().before(sdf.parse(sdf.format(calendar.getTime()))))
                    return;
                // Moves a time that is already past up to the current hour and minute, so a
                // same-day request never points at a past time.
                requestTime.setText(Helper.changeTimeFormatToDisplay(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
            } catch (ParseException e) {
                // If the shown time cannot be parsed, the error is printed and the shown time
                // stays as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the up arrow, goes through onBackPressed, so removed slots
        // are returned on either route.
        onBackPressed();
        return true;
    }

    private boolean isCurrentDateSelected() {
        String displayDate = requestDate.getText().toString();
        // Compares strings in the UI date format, so it is true only when the shown text equals
        // today's date formatted the same way.
        return Helper.getCurrentDateUIFormat().equals(displayDate);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // The seconds the picker passes in are ignored; only hour and minute are shown.
        requestTime.setText(Helper.changeTimeFormatToDisplay(hourOfDay, minute));
    }

    @Override
    public void removeMeetingEvent(WeekViewEvent removedEvent) {
        // Created lazily on the first removal; each removed event is appended, so repeats are
        // kept.
        if (removedWeekViewEvent == null)
            removedWeekViewEvent = new ArrayList<>();

        removedWeekViewEvent.add(removedEvent);
    }

    public void showDatePicker(String tag) {
        DatePickerDialog dpd = null;
        String currentSelectedDate = requestDate.getText().toString();
        // An empty date field opens the picker on today; otherwise the shown date is parsed so the
        // picker opens on it.
        if (currentSelectedDate.isEmpty()) {
            final Calendar calendar = Calendar.getInstance();
            dpd = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat(GlobalVar.UI_DATE_FORMAT, Locale.ENGLISH);
            try {
                calendar.setTime(dateFormat.parse(currentSelectedDate));
                dpd = DatePickerDialog.newInstance(this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                // If the shown date cannot be parsed, dpd stays null and the check below shows no
                // dialog.
                e.printStackTrace();
            }
        }

        if (dpd != null) {
            dpd.setVersion(DatePickerDialog.Version.VERSION_2);
            dpd.dismissOnPause(true);
            // The minimum date is today, so past dates cannot be picked.
            dpd.setMinDate(Calendar.getInstance());
            dpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
            dpd.show(getFragmentManager(), tag);
        }
    }

    public void showTimePicker(String tag) {
        String currentSelectedTime = requestTime.getText().toString();
        // This expects text like "3:45 PM". It splits on the space, then on the colon, giving
        // ["3", "45"]; the hour is taken modulo 12 and a PM suffix adds 12 to make 15. Text without
        // a space has no index 1 on the next line.
        final String[] selectedTime = currentSelectedTime.split(" ")[0].split(":");
        selectedTime[0] = String.valueOf(Integer.parseInt(selectedTime[0]) % 12);
        if (requestTime.getText().toString().split(" ")[1].equals(ConciergeMobile.getInstance().getString(R.string.time_pm)))
            selectedTime[0] = String.valueOf(Integer.parseInt(selectedTime[0]) + 12);

        if (tpd != null) {
            // A new dialog is built on each call and preset to the shown time in 24-hour values;
            // the final false keeps the dialog in 12-hour AM/PM mode.
            tpd = TimePickerDialog.newInstance(
                    this,
                    Integer.parseInt(selectedTime[0]),
                    Integer.parseInt(selectedTime[1]),
                    false
            );

            // A minimum time is set only when the shown date is today; on any other day null is
            // passed, leaving every time open.
            Timepoint timepoint = null;
            if (isCurrentDateSelected()) {
                final Calendar calendar = Calendar.getInstance();
                // Calendar.HOUR runs 0 to 11, so the AM/PM flag below is needed: at 3:20 PM this
                // gives hour 3 and minute 20, and setPM marks it as the afternoon time.
                timepoint = new Timepoint(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));
                if (calendar.get(Calendar.AM_PM) == Calendar.PM)
                    timepoint.setPM();
                else
                    timepoint.setAM();
                tpd.setMinTime(timepoint);
            } else
                tpd.setMinTime(timepoint);

            tpd.setVersion(TimePickerDialog.Version.VERSION_1);
            tpd.dismissOnPause(true);
            tpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
            tpd.show(getFragmentManager(), tag);
        }
    }

    /**
     * Sets one font on both toggle labels by walking the widget's child views, since they are
     * reached here only through its view tree.
     */
    private void setToggleButtonFont(ToggleSwitch toggleSwitch) {
        Typeface font = Helper.getTypeface("fonts/montserratregular.otf");
        // Expects the toggle's first child to be a LinearLayout whose first two children each hold
        // a label TextView at index 0; a different layout inside the library would break these
        // casts.
        TextView off = (TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(0)).getChildAt(0);
        TextView on = (TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(1)).getChildAt(0);
        off.setTypeface(font);
        on.setTypeface(font);
    }
}
