/*
 * Lets a guest request a table at the restaurant passed in the launching intent, choosing a date,
 * a time and a head count, either à la carte or per buffet. onCreate wires the views and
 * listeners. The date and time pickers write their choice back into the requestDate and
 * requestTime text views, and filterBuffets reads those texts to rebuild buffetList (the buffets
 * valid on that weekday and time) and to reset every buffet count. The à la carte stepper and the
 * adapter's count callback update alaCartCount and buffetCount, which feed the toggle labels and
 * the total. The book button shows a summary dialog and, on confirmation, posts the booking as
 * JSON.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.adapters.BuffetTableBookingAdapter;
import com.alnorel.mobileconcierge.adapters.SummaryDialogAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.CountChangeListener;
import com.alnorel.mobileconcierge.model.BookTable;
import com.alnorel.mobileconcierge.model.Buffet;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.model.SummaryItem;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.utils.TableBookingExclusion;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConfirmTableActivity extends AppCompatActivity implements CountChangeListener,DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Hold the chosen date and time only as display text; filterBuffets, the pickers and the
     * booking payload all parse or copy these texts rather than separate date values.
     */
    private TextView requestDate;
    private TextView requestTime;
    /**
     * Position 0 is the à la carte tab and position 1 the buffet tab; its labels are edited by
     * walking its child views.
     */
    private ToggleSwitch toggleSwitch;
    private TextView totalPax;
    /**
     * buffetList is the subset of buffetsOrgList shown by the adapter for the selected day and
     * time; buffetsOrgList is the restaurant's full list, whose people counts are what gets
     * summarised and posted.
     */
    private List<Buffet> buffetList;
    private List<Buffet> buffetsOrgList;
    private BuffetTableBookingAdapter buffetTableBookingAdapter;
    /**
     * Current head counts for each mode; their sum is shown in totalPax, and both being zero
     * blocks booking.
     */
    private int alaCartCount;
    private int buffetCount;
    /**
     * Created in onCreate and replaced by a new instance on every showTimePicker call;
     * showTimePicker opens a picker only while this is non-null.
     */
    private TimePickerDialog tpd;
    /**
     * One of these two is made visible and the other hidden on each filterBuffets run, depending
     * on whether any buffet matched.
     */
    private LinearLayout buffetContainer;
    private LinearLayout noBuffetContainer;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply custom fonts to the views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Has the public View-parameter signature that a layout onClick attribute needs, and behaves
     * like the system back button.
     */
    public void backPressed(View v) {
        onBackPressed();
    }

    /**
     * Receives the buffet total through CountChangeListener; BuffetTableBookingAdapter is
     * constructed with this activity as that listener. It refreshes the buffet tab label and the
     * overall total.
     */
    @Override
    public void countChange(int count) {
        changeToggleBuffetText(count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_table_booking);
        requestDate = findViewById(R.id.request_date);
        requestTime = findViewById(R.id.request_time);
        toggleSwitch = findViewById(R.id.toggleSwitch);
        totalPax = findViewById(R.id.total_pax);
        buffetContainer = findViewById(R.id.buffet_list_container);
        noBuffetContainer = findViewById(R.id.no_buffet_layout);
        final FrameLayout buffetFrame = findViewById(R.id.buffet_container);
        TextView confirmField = findViewById(R.id.confirm_field);
        TextView totalCountField = findViewById(R.id.total_count_field);
        TextView restaurantName = findViewById(R.id.restaurant_name);
        TextView restaurantTimings = findViewById(R.id.restaurant_timings);
        RecyclerView buffetRecyclerView = findViewById(R.id.buffet_booking_recycler_view);
        final TextView taxText = findViewById(R.id.tax_text);
        final TextView subtractQty = findViewById(R.id.subtract_qty);
        final TextView addQty = findViewById(R.id.add_qty);
        final TextView itemQty = findViewById(R.id.item_qty);
        final LinearLayout peopleContainer = findViewById(R.id.people_container_table);
        final LinearLayout bookTableContainer = findViewById(R.id.book_table_container);
        LinearLayout addSubtractWidget = findViewById(R.id.add_subtract_widget);

        // The theme colour string must be parseable by Color.parseColor, which throws
        // IllegalArgumentException otherwise; the same colour is reused for the toggle, the
        // stepper and the pickers.
        int themeColor = Color.parseColor(Helper.getThemeColor());

        // The switch starts on the à la carte tab and hidden; it becomes visible only when the
        // restaurant has both buffets and à la carte.
        toggleSwitch.setActivated(true);
        toggleSwitch.setActiveBgColor(themeColor);
        toggleSwitch.setCheckedTogglePosition(0);
        toggleSwitch.setVisibility(View.GONE);

        bookTableContainer.setBackground(new ActionButtonDrawable(this));

        // The stepper's background and its first and third children must be GradientDrawable
        // shapes in the layout, or these casts throw ClassCastException; child 1 is the quantity
        // text that takes the theme colour.
        GradientDrawable gradientDrawable = (GradientDrawable) addSubtractWidget.getBackground();
        gradientDrawable.setStroke(2, themeColor);

        ((TextView) addSubtractWidget.getChildAt(1)).setTextColor(themeColor);
        ((GradientDrawable) addSubtractWidget.getChildAt(0).getBackground()).setColor(themeColor);
        ((GradientDrawable) addSubtractWidget.getChildAt(2).getBackground()).setColor(themeColor);


        // Defaults are zero people, today's date and the current time, so the first filterBuffets
        // call matches buffets against today.
        itemQty.setText(getString(R.string.default_int_value_0));
        requestDate.setText(Helper.getCurrentDateUIFormat());
        requestTime.setText(Helper.getCurrentTimeAMPM());


        Calendar now = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field, 0 to 11, with 24-hour mode off. This instance is
        // never shown as it is; it only makes tpd non-null, so that showTimePicker will build its
        // replacement.
        tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR),
                now.get(Calendar.MINUTE),
                false);

        setToggleButtonFont(toggleSwitch);
        // The listeners below, including the book button's, are set only when the intent carries a
        // Restaurant; without one the screen shows the defaults and the book button gets no click
        // listener here.
        if (getIntent() != null && getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT) != null) {
            final Restaurant restaurant = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            restaurantName.setText(restaurant.getName());
            restaurantTimings.setText(restaurant.getStartTime() + " " + getString(R.string.to) + " " + restaurant.getEndTime());

            // A one-element array lets the anonymous listeners change the count, since captured
            // locals must be effectively final. The stepper keeps it between 0 and 10; at 10
            // another tap leaves it at 10 but still refreshes the label and the total.
            final int[] count = {0};
            subtractQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count[0] > 0) {
                        count[0]--;
                        itemQty.setText(String.valueOf(count[0]));
                    }
                    changeToggleAlaCarteText(count[0]);
                }
            });
            addQty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count[0] < 10) {
                        count[0]++;
                        itemQty.setText(String.valueOf(count[0]));
                    }
                    changeToggleAlaCarteText(count[0]);
                }
            });

            // Every buffet's days string is converted to a list before filterBuffets runs, because
            // filterBuffets matches the selected weekday against getDaysValidList.
            buffetsOrgList = restaurant.getBuffets();
            if (buffetsOrgList != null && !buffetsOrgList.isEmpty()) {
                if(restaurant.hasAlaCarte()){
                    toggleSwitch.setVisibility(View.VISIBLE);
                }
                for (Buffet buffet : buffetsOrgList) {
                    buffet.setDaysValidList(Helper.getListOfDaysFromString(buffet.getDays()));
                }

                taxText.setText(restaurant.isBuffetTaxInclusive() ? getString(R.string.prices_are_inclusive_of_taxes_with_asterik) : getString(R.string.prices_are_exclusive_of_taxes_with_asterik));
                // filterBuffets runs before the adapter exists, so its adapter calls are skipped
                // here. It also creates buffetList, which must be non-null when the adapter is
                // constructed below; later calls clear and refill that same list instead of
                // replacing it.
                filterBuffets();
                buffetRecyclerView.setNestedScrollingEnabled(false);
                buffetRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                buffetRecyclerView.setHasFixedSize(true);
                buffetTableBookingAdapter = new BuffetTableBookingAdapter(this, buffetList, this);
                buffetRecyclerView.setAdapter(buffetTableBookingAdapter);

            } else {
                //If no buffet
                buffetFrame.setVisibility(View.GONE);
                // Without buffets, the count field, the total and the tax note are hidden along
                // with the buffet frame, and the confirm label is centred.
                totalCountField.setVisibility(View.GONE);
                totalPax.setVisibility(View.GONE);
                confirmField.setGravity(Gravity.CENTER);
                taxText.setVisibility(View.GONE);
            }


            // À la carte takes priority for the first view: the people stepper shows and the
            // buffet frame hides, matching toggle position 0. With no à la carte the stepper hides
            // and the buffet frame stays as set above, so a restaurant with neither shows no
            // selector.
            if (restaurant.hasAlaCarte()) {
                peopleContainer.setVisibility(View.VISIBLE);
                buffetFrame.setVisibility(View.GONE);
            }
            else {
                peopleContainer.setVisibility(View.GONE);
            }

            requestDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The string is used as the dialog fragment's tag.
                    showDatePicker("Request_Date");
                }
            });


            requestTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The restaurant's opening and closing times bound the picker's selectable
                    // range.
                    showTimePicker("Request_Time", restaurant.getStartTime(), restaurant.getEndTime());
                }
            });
            // Switching tabs only changes which selector and tax note are visible; counts already
            // entered in the hidden mode are kept and are still booked.
            toggleSwitch.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
                @Override
                public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                    if (position == 0) {
                        peopleContainer.setVisibility(View.VISIBLE);
                        buffetFrame.setVisibility(View.GONE);
                        taxText.setVisibility(View.GONE);
                    } else if (position == 1) {
                        peopleContainer.setVisibility(View.GONE);
                        buffetFrame.setVisibility(View.VISIBLE);
                        taxText.setVisibility(View.VISIBLE);
                    }
                }
            });


            bookTableContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // At least one person must be chosen in either mode before the summary opens.
                    if (alaCartCount == 0 && buffetCount == 0) {
                        TastyToast.makeText(ConfirmTableActivity.this, getString(R.string.please_select_num_of_people), TastyToast.LENGTH_SHORT, TastyToast.WARNING);
                    }

                    else {
                        // Rows 0 to 2 are the restaurant, the date and the time; buffet rows with
                        // people are appended after them.
                        List<SummaryItem> summaryItemList = new ArrayList<>();
                        summaryItemList.add(new SummaryItem(getString(R.string.restaurant), restaurant.getName()));
                        summaryItemList.add(new SummaryItem(getString(R.string.date), requestDate.getText().toString()));
                        summaryItemList.add(new SummaryItem(getString(R.string.time), requestTime.getText().toString()));
                        if (buffetCount > 0) {

                            // Walks the restaurant's full buffet list, not buffetList. This works
                            // because filterBuffets zeroes people on every buffet, so buffets
                            // hidden by the filter contribute no rows.
                            for (Buffet buffet : restaurant.getBuffets()) {
                                if (buffet.getPeople() > 0) {
                                    summaryItemList.add(new SummaryItem(buffet.getName(), String.valueOf(buffet.getPeople())));
                                }
                            }


                        }

                        if (alaCartCount > 0) {
                            // Inserted at index 3 so that it sits after the time and before any
                            // buffet rows. Example: Lunch with 2 people and à la carte with 3
                            // gives Restaurant, Date, Time, À la carte 3, Lunch 2.
                            summaryItemList.add(3, new SummaryItem(Helper.toCamelCase(getString(R.string.alacarte)), String.valueOf(alaCartCount)));
                        }

                        SummaryDialogAdapter summaryDialogAdapter = new SummaryDialogAdapter(summaryItemList);
                        new MaterialDialog.Builder(ConfirmTableActivity.this)
                                .typeface("montserratmedium.otf", "montserratlight.otf")
                                .title(getString(R.string.confirm_booking).toUpperCase())
                                .titleGravity(GravityEnum.CENTER)
                                .adapter(summaryDialogAdapter, new LinearLayoutManager(ConfirmTableActivity.this))
                                .positiveText(getString(R.string.yes))
                                .negativeText(R.string.no)
                                .positiveColor(Color.parseColor(Helper.getThemeColor()))
                                .negativeColor(Color.parseColor(Helper.getThemeColor()))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        // Both the à la carte count and the full buffet list with
                                        // its people counts go into the request, whichever tab is
                                        // showing; the date and time are sent as their display
                                        // text.
                                        BookTable bookTable = new BookTable(restaurant.getId(), requestDate.getText().toString(), requestTime.getText().toString(), alaCartCount, restaurant.getBuffets());
                                        // TableBookingExclusion decides which fields Gson leaves
                                        // out of the JSON.
                                        Gson gson = new GsonBuilder().setExclusionStrategies(new TableBookingExclusion()).create();
                                        String jsonData = gson.toJson(bookTable);
                                        // The request is handed to PostData with the tag TABLE,
                                        // and the dialog is dismissed right after without waiting
                                        // here for a response.
                                        PostData.postJson(ConfirmTableActivity.this, UrlBuilder.getBookTableUrl(ConfirmTableActivity.this), jsonData, "TABLE");
                                        dialog.dismiss();


                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        dialog.dismiss();

                                    }
                                }).btnStackedGravity(GravityEnum.END).show();




                    }


                }
            });
        }
    }

    /**
     * Stores the count first so the total below uses the new value; the label is reached through
     * the toggle's internal view tree, at child index 0 for this tab. Example: a count of 3 with 2
     * buffet people shows the label with (3) and a total of 5, while a count of 0 shows the bare
     * label.
     */
    private void changeToggleAlaCarteText(int count) {

        alaCartCount = count;
        ((TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(0)).getChildAt(0)).setText(alaCartCount == 0 ? getString(R.string.alacarte):getString(R.string.alacarte) + " (" + alaCartCount + ")");
        int totalPeople = alaCartCount + buffetCount;
        totalPax.setText(String.valueOf(totalPeople));
    }

    private void changeToggleBuffetText(int count) {
        // Mirrors the à la carte method for the tab at child index 1; filterBuffets calls it with
        // 0 to clear the buffet total.
        buffetCount = count;
        ((TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(1)).getChildAt(0)).setText(buffetCount == 0? getString(R.string.buffet):getString(R.string.buffet) + " (" + buffetCount + ")");
        int totalPeople = alaCartCount + buffetCount;
        totalPax.setText(String.valueOf(totalPeople));
    }

    private void filterBuffets() {
        // Reuses the existing list object when there is one, so that any holder of the reference
        // sees the refreshed contents.
        if (null == buffetList) {
            buffetList = new ArrayList<>();

        } else {
            buffetList.clear();

        }
        Date date = Helper.convertToDateFormat(requestDate.getText().toString(), GlobalVar.UI_DATE_FORMAT);
        // The day name is formatted in English, e.g. Saturday, to match the day strings in each
        // buffet's days list whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        String selectedDay = sdf.format(date);
        if (buffetsOrgList != null && !buffetsOrgList.isEmpty()) {
            for (Buffet buffet : buffetsOrgList) {
                // A buffet is kept when the weekday is in its days list and the requested time
                // lies in its start-to-end interval, as Helper.isTimeBetweenTimeInterval decides.
                if (buffet.getDaysValidList().contains(selectedDay) && Helper.isTimeBetweenTimeInterval(requestTime.getText().toString(), buffet.getStartTime(), buffet.getEndTime())) {

                    buffetList.add(buffet);

                }

                // Every buffet's people count is reset, matched or not, so a date or time change
                // discards earlier buffet selections and the booking carries counts only for the
                // buffets now shown.
                buffet.setPeople(0);

            }
        }

        if (buffetList.size() > 0) {
            noBuffetContainer.setVisibility(View.GONE);
            buffetContainer.setVisibility(View.VISIBLE);
        }

        else {
            noBuffetContainer.setVisibility(View.VISIBLE);
            buffetContainer.setVisibility(View.GONE);
        }
        // Resets the shown buffet total and the adapter's own total so that they agree with the
        // zeroed people counts.
        changeToggleBuffetText(0);
        if (buffetTableBookingAdapter != null) {
            buffetTableBookingAdapter.setTotalCount(0);
        }


        if (buffetTableBookingAdapter != null) {
            buffetTableBookingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares formatted strings, so it holds only while both sides use the same UI date format.
     */
    private boolean isCurrentDateSelected() {
        String selectedDate = requestDate.getText().toString();
        return Helper.getCurrentDateUIFormat().equals(selectedDate);
    }

    private void setToggleButtonFont(ToggleSwitch toggleSwitch) {
        // Applies the font to both tab labels through the same child-view path that the label
        // setters use.
        Typeface font = Helper.getTypeface("fonts/montserratregular.otf");
        ((TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(0)).getChildAt(0)).setTypeface(font);
        ((TextView) ((LinearLayout) ((LinearLayout) toggleSwitch.getChildAt(0)).getChildAt(1)).getChildAt(0)).setTypeface(font);
    }

    @Override
    public void onDateSet(DatePickerDialog dpd, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, which is why it is compared directly
        // below.
        requestDate.setText(Helper.changeDateFormatToDisplay(year, monthOfYear, dayOfMonth));
        //if today is picked, a requested time already past is moved up to the current time
        Calendar mCalendar = Calendar.getInstance();
        if (mCalendar.get(Calendar.YEAR) == year && mCalendar.get(Calendar.MONTH) == monthOfYear
                && mCalendar.get(Calendar.DATE) == dayOfMonth) {

            try {
                Calendar displayedTime = Calendar.getInstance();
                // Parsing both values with the time-only format drops the date, so only times of
                // day are compared. Example: at 14:20, a shown 10:00 AM is earlier and the text
                // becomes the current time, while a shown 6:00 PM is kept.
                SimpleDateFormat sdf = new SimpleDateFormat(GlobalVar.TIME_FORMAT, Locale.ENGLISH);
                displayedTime.setTime(sdf.parse(requestTime.getText().toString()));
                if (displayedTime.getTime().before(sdf.parse(sdf.format(mCalendar.getTime())))) {
                    requestTime.setText(Helper.changeTimeFormatToDisplay(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE)));
                }
            } catch (ParseException e) {
                // On a parse failure the time is left as it was, and the buffet filter below still
                // runs.
                e.printStackTrace();
            }
        }
        // Runs after every date pick, today or not, which clears all buffet counts.
        filterBuffets();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the action bar's up button, is treated as back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The adapter exists only when the restaurant had buffets. onStart also follows onCreate
        // and every return to this screen, so buffet counts are reset each time the screen becomes
        // visible.
        if (buffetTableBookingAdapter != null) {

            filterBuffets();
            buffetTableBookingAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Seconds are ignored; hourOfDay is 0 to 23 and is passed on as it is for display
        // formatting.
        requestTime.setText(Helper.changeTimeFormatToDisplay(hourOfDay, minute));
        filterBuffets();
    }

    public void showDatePicker(String tag) {
        DatePickerDialog dpd = null;
        Calendar mCalendar = null;
        // The picker opens on the date already shown, or on today when the field is empty.
        String currentDateStr = requestDate.getText().toString();
        if (currentDateStr.isEmpty()) {
            mCalendar = Calendar.getInstance();
            dpd = DatePickerDialog.newInstance(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)
                    , mCalendar.get(Calendar.DATE));
        } else {
            mCalendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(GlobalVar.UI_DATE_FORMAT, Locale.ENGLISH);
            try {
                mCalendar.setTime(simpleDateFormat.parse(currentDateStr));
                dpd = DatePickerDialog.newInstance(this, mCalendar.get(Calendar.YEAR)
                        , mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
            } catch (ParseException e) {
                // If the shown date cannot be parsed, dpd stays null and no picker appears.
                e.printStackTrace();
            }
        }

        if (dpd != null) {
            dpd.setVersion(DatePickerDialog.Version.VERSION_2);
            dpd.dismissOnPause(true);
            // Dates before today cannot be picked.
            dpd.setMinDate(Calendar.getInstance());
            dpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
            dpd.show(getFragmentManager(), tag);
        }
    }

    public void showTimePicker(String tag, String startTime, String endTime) {
        try {
            // The text must be hh:mm followed by a space and the AM or PM suffix; only the hh:mm
            // part is split here.
            String arr[] = requestTime.getText().toString().split(" ")[0].split(":");
            arr[0] = String.valueOf(Integer.parseInt(arr[0]) % 12);

            Calendar startTimeCal = Helper.toCalendar(Helper.convertToDateFormat(startTime, GlobalVar.TIME_FORMAT));
            // The hour is rebuilt in 24-hour form from the "hh:mm AM/PM" text; for "07:30 PM" arr
            // becomes {"19","30"}, for "12:30 AM" {"0","30"}. Any parse or index failure lands in
            // the catch below, so the picker is simply not shown.
            Calendar endTimeCal = Helper.toCalendar(Helper.convertToDateFormat(endTime, GlobalVar.TIME_FORMAT));

            // The suffix is compared with the time_pm string resource, read through the
            // application instance, so the displayed time must use that same string.
            if(requestTime.getText().toString().split(" ")[1].equals(ConciergeMobile.getInstance().getString(R.string.time_pm))) {
                int hour24hrs = Integer.parseInt(arr[0]) + 12;
                arr[0] = String.valueOf(hour24hrs);
            }
            // tpd is set in onCreate, so this check passes once onCreate has run. Each opening
            // builds a fresh dialog, in 12-hour mode, positioned at the displayed time.
            if (tpd != null) {
                tpd = TimePickerDialog.newInstance(
                        this,
                        Integer.parseInt(arr[0]),
                        Integer.parseInt(arr[1]),
                        false);


                // For today, the earliest selectable time is the later of the opening time and the
                // current time, compared by hour and then by minute. Example: opening at 11:00
                // with the time now 13:45 gives 13:45, and opening at 18:30 gives 18:30. Other
                // dates start at the opening time.
                if (isCurrentDateSelected()) {
                    Calendar calendarToday = Calendar.getInstance();
                    Timepoint timepoint = null;
                    if (startTimeCal.get(Calendar.HOUR_OF_DAY) > calendarToday.get(Calendar.HOUR_OF_DAY)
                            || (startTimeCal.get(Calendar.HOUR_OF_DAY) == calendarToday.get(Calendar.HOUR_OF_DAY) && startTimeCal.get(Calendar.MINUTE) > calendarToday.get(Calendar.MINUTE))) {
                        timepoint = new Timepoint(startTimeCal.get(Calendar.HOUR_OF_DAY), startTimeCal.get(Calendar.MINUTE));

                    } else {
                        timepoint = new Timepoint(calendarToday.get(Calendar.HOUR_OF_DAY), calendarToday.get(Calendar.MINUTE));
                    }

                    tpd.setMinTime(timepoint);

                } else {

                    Timepoint timepoint = new Timepoint(startTimeCal.get(Calendar.HOUR_OF_DAY), startTimeCal.get(Calendar.MINUTE));
                    tpd.setMinTime(timepoint);

                }
                // The closing limit is built from the 12-hour hour and then marked AM or PM from
                // the calendar's AM_PM field; a closing time of 10:30 PM gives hour 10 marked PM.
                Timepoint timepointEnd = new Timepoint(endTimeCal.get(Calendar.HOUR), endTimeCal.get(Calendar.MINUTE));
                if (endTimeCal.get(Calendar.AM_PM) == Calendar.PM) {
                    timepointEnd.setPM();
                } else {
                    timepointEnd.setAM();
                }


                tpd.setMaxTime(timepointEnd);
                tpd.setVersion(TimePickerDialog.Version.VERSION_1);
                // Both pickers are set to close when the activity pauses.
                tpd.dismissOnPause(true);
                tpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
                tpd.show(getFragmentManager(), tag);
            }

        } catch (Exception e) {
            // Any failure, such as a displayed time not in the expected form or an unparseable
            // opening or closing time, is only printed, and no picker opens.
            e.printStackTrace();
        }
    }
}
