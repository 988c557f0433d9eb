package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.google.gson.GsonBuilder;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Form;
import com.alnorel.mobileconcierge.model.OffersPromotion;
import com.alnorel.mobileconcierge.network.PostData;
import com.alnorel.mobileconcierge.utils.OffersExclusion;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Class used to load a dynamic view with the form to fill input details and post them as an
 * offer request
 */
public class FormActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Fields of the offer from the launching intent; the date and time callbacks look entries up
     * here by id. Stays null when the intent carries no offer.
     */
    private List<Form> forms;
    /**
     * Time picker last created by showTimePicker.
     */
    private TimePickerDialog tpd;

    /**
     * Method to add a count type field in the form which can be used for entering numbers.
     * Implemented using a count with a subtract(-) and an add(+) option.
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addCounter(ViewGroup mainView, String fieldHeading, Form field) {
        // Inflated with attachToRoot false so the parent's layout params apply; the view is added
        // explicitly at the end.
        final View layout = getLayoutInflater().inflate(R.layout.layout_counter, mainView, false);

        TextView heading = layout.findViewById(R.id.count_heading);
        final TextView subtract = layout.findViewById(R.id.subtract_qty);
        TextView add = layout.findViewById(R.id.add_qty);
        LinearLayout widget = layout.findViewById(R.id.add_subtract_widget);
        final TextView count = layout.findViewById(R.id.item_qty);
        // The field starts at "1" before any click, so a mandatory counter already passes
        // isFormFilled.
        field.setText(String.valueOf(1));

        heading.setText(fieldHeading);
        // A one-element array lets the anonymous click listeners change the value, since captured
        // locals must be effectively final.
        final int[] counter = {Integer.parseInt(getString(R.string.default_int_value_1))};

        subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 1; further presses on minus do nothing.
                if (counter[0] > 1) {
                    counter[0] -= 1;
                    count.setText(String.valueOf(counter[0]));
                }
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here.
                counter[0] += 1;
                count.setText(String.valueOf(counter[0]));
            }
        });

        //add listener to detect if any text has been entered as quantity
        count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every click updates the count text and fires this, which keeps the form value
                // equal to the displayed count.
                field.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // parseColor throws IllegalArgumentException for a color string it cannot read. The casts
        // below require the widget background and children 0 and 2 to use GradientDrawable
        // backgrounds, and child 1 to be a TextView.
        int themeColor = Color.parseColor(Helper.getThemeColor());
        ((GradientDrawable) widget.getBackground()).setStroke(2, themeColor);
        ((TextView) widget.getChildAt(1)).setTextColor(themeColor);
        ((GradientDrawable) widget.getChildAt(0).getBackground()).setColor(themeColor);
        ((GradientDrawable) widget.getChildAt(2).getBackground()).setColor(themeColor);
        mainView.addView(layout);
    }

    /**
     * Method to create a date picker view in the form. On clicking this view the user is shown a
     * date picker dialog
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addDateField(ViewGroup mainView, String fieldHeading, final Form field) {
        View layout = getLayoutInflater().inflate(R.layout.layout_textview, mainView, false);
        TextView heading = layout.findViewById(R.id.textView_heading);
        final TextView dateField = layout.findViewById(R.id.textView_field);
        heading.setText(fieldHeading);

        //add calendar drawable in left
        dateField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.calendar_icon_24dp, 0, 0, 0);
        // getDimension returns pixels as a float; the cast drops the fraction.
        dateField.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dimen14));

        //add id for the dynamic view
        dateField.setId(View.generateViewId());

        // The field gets today's date up front, so a mandatory date passes isFormFilled without
        // opening the picker.
        String currentDisplayDate = Helper.getCurrentDateUIFormat();
        dateField.setText(currentDisplayDate);
        field.setText(currentDisplayDate);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The generated view id and the form id travel to the picker as its tag and come
                // back in onDateSet. The picker opens on today each time, whatever was picked
                // before.
                showDatePicker(dateField.getId(), Helper.getCurrentDateUIFormat(), field);
            }
        });

        mainView.addView(layout);
    }

    /**
     * Method to create input views based on type of the field. All form views are created using types
     *
     * @param mainView The view on which the childs are added
     * @param field    The Form object that is used to get field type
     */
    private void addFields(ViewGroup mainView, Form field) {
        // A type outside these cases adds no view, but the field stays in forms and is still
        // checked by isFormFilled. A null type throws NullPointerException in a string switch.
        switch (field.getType()) {
            case "text":
                addSmallEditField(mainView, field.getField(), field);
                break;
            case "date":
                addDateField(mainView, field.getField(), field);
                break;
            case "time":
                addTimeField(mainView, field.getField(), field);
                break;
            case "comment":
                addLargeEditField(mainView, field.getField(), field);
                break;
            case "count":
                addCounter(mainView, field.getField(), field);
                break;
            case "option":
                addToggleChooser(mainView, field.getField(), field);
                break;
        }
    }

    /**
     * Method to add a large editable text field on the form. Used for getting multi-line input
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addLargeEditField(ViewGroup mainView, String fieldHeading, final Form field) {
        View layout = getLayoutInflater().inflate(R.layout.layout_edittext, mainView, false);
        TextView heading = layout.findViewById(R.id.edit_text_heading);
        final EditText comment = layout.findViewById(R.id.edit_text_field);

        //make the edit field a large
        comment.setMaxLines(3);
        // Max and min of 3 together fix the box at three lines.
        comment.setMinLines(3);

        heading.setText(fieldHeading);

        comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box stores "", which isFormFilled treats as not filled.
                field.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mainView.addView(layout);
    }

    /**
     * Method to add a small editable text field on the form
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addSmallEditField(ViewGroup mainView, String fieldHeading, final Form field) {
        View layout = getLayoutInflater().inflate(R.layout.layout_edittext, mainView, false);
        TextView heading = layout.findViewById(R.id.edit_text_heading);
        EditText editText = layout.findViewById(R.id.edit_text_field);

        heading.setText(fieldHeading);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke replaces the stored value with the whole current text.
                field.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mainView.addView(layout);
    }

    /**
     * Method to create a time picker view in the form. On clicking this view the user is shown a
     * time picker dialog
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addTimeField(ViewGroup mainView, String fieldHeading, final Form field) {
        View layout = getLayoutInflater().inflate(R.layout.layout_textview, mainView, false);

        TextView heading = layout.findViewById(R.id.textView_heading);
        final TextView timeField = layout.findViewById(R.id.textView_field);
        heading.setText(fieldHeading);

        //add the clock image on field on left
        timeField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.clock_icon_24dp, 0, 0, 0);
        timeField.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.dimen14));

        //Add id for the dynamic view
        timeField.setId(View.generateViewId());

        // As with the date, the current time is stored at once, so a mandatory time counts as
        // filled.
        String currentDisplayTime = Helper.getCurrentTimeAMPM();
        timeField.setText(currentDisplayTime);
        field.setText(currentDisplayTime);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the date field, the picker always starts from the current time, not the
                // last choice.
                showTimePicker(timeField.getId(), Helper.getCurrentTimeAMPM(), field);
            }
        });

        mainView.addView(layout);

    }

    /**
     * Method to create a toggle chooser in the form. It is used for selecting between values.
     *
     * @param mainView     Parent view group to which the view is added
     * @param fieldHeading heading of the field
     * @param field        Form object that is linked with this field
     */
    private void addToggleChooser(ViewGroup mainView, String fieldHeading, Form field) {
        View layout = getLayoutInflater().inflate(R.layout.layout_toggle_chooser, mainView, false);
        TextView heading = layout.findViewById(R.id.toggle_chooser_heading);
        ToggleSwitch toggleSwitch = layout.findViewById(R.id.toggle_chooser);
        heading.setText(fieldHeading);
        mainView.addView(layout);
    }

    /**
     * Method to check if all the mandatory fields are filled
     */
    private boolean isFormFilled() {
        // Returns false at the first mandatory field whose value is null or empty. Whitespace-only
        // text counts as filled. This runs only from the submit listener, which is set after forms
        // is assigned.
        for (Form field : forms) {
            if (field.isMandatory()) {
                if (field.getValue() == null || field.getValue().isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here, before any view is inflated, lets Calligraphy apply its
        // fonts to every view of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar can be absent depending on the theme, so every use is guarded.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2);
            getSupportActionBar().setTitle(Helper.getCustomSpannableString(this,
                    getString(R.string.details)));
        }
        setContentView(R.layout.activity_dynamic_form);
        LinearLayout mainView = findViewById(R.id.dynamic_view_container);
        TextView orderNow = findViewById(R.id.submit_form);
        orderNow.setBackground(new ActionButtonDrawable(this));

        // Without an offer extra, no fields are built and the submit button gets no listener.
        if (getIntent() != null && getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT) != null) {
            final OffersPromotion offer = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            forms = offer.getFieldsList();
            for (Form field : offer.getFieldsList()) {
                addFields(mainView, field);
            }

            orderNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Short-circuit: the booking condition is checked only once the form is
                    // filled. Either failure shows the same "fill all details" toast.
                    if (isFormFilled() && Helper.isConditionMetBeforeBooking(FormActivity.this)) {
                        // The whole offer is serialised, including the Form objects the field
                        // listeners wrote into. OffersExclusion decides which members are left out
                        // of the JSON.
                        String offerJson = new GsonBuilder().setExclusionStrategies(
                                new OffersExclusion()).create().toJson(offer);
                        PostData.postJson(FormActivity.this,
                                UrlBuilder.getHotelOffersUrl(FormActivity.this), offerJson, "OFFERS");
                    } else {
                        TastyToast.makeText(FormActivity.this, getString(
                                R.string.please_fill_all_details), TastyToast.LENGTH_SHORT,
                                TastyToast.WARNING);
                    }
                }
            });
        }

        Helper.removeFocus(this);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        //split the value of key which is <view id>,<form id>
        String keys[] = view.getTag().split(",");
        // The tag has the form "<viewId>,<formId>", as built in showDatePicker.
        String selectedDate = Helper.changeDateFormatToDisplay(year, monthOfYear, dayOfMonth);
        Form tempForm = new Form(Integer.parseInt(keys[1]));
        // indexOf matches through Form.equals, so a fresh Form built from the id finds the entry
        // only if equals compares ids. An index of -1 makes get throw IndexOutOfBoundsException.
        int index = forms.indexOf(tempForm);
        tempForm = forms.get(index);
        tempForm.setText(selectedDate);

        // The view id was produced by View.generateViewId when the field was built.
        TextView textView = findViewById(Integer.parseInt(keys[0]));
        textView.setText(selectedDate);
    }

    /**
     * Method called when any of the menu options are clicked by user; goes back
     *
     * @param item the menu item clicked
     * @return always true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home/up, goes back.
        onBackPressed();
        return true;
    }

    @Override

    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Same "<viewId>,<formId>" tag as the date picker. Seconds are ignored.
        String keys[] = view.getTag().split(",");
        String selectedTime = Helper.changeTimeFormatToDisplay(hourOfDay, minute);

        //extract the keys which are the view id and form id and change the time of that field
        Form tempForm = new Form(Integer.parseInt(keys[1]));
        int index = forms.indexOf(tempForm);

        tempForm = forms.get(index);
        tempForm.setText(selectedTime);

        TextView textView = findViewById(Integer.parseInt(keys[0]));
        textView.setText(selectedTime);
    }

    /**
     * Method to show the date picker for the user to choose a date
     *
     * @param viewId the id of the view as shown in dynamic layout
     * @param date   the date to preselect in the picker
     * @param field  the field of which the date needs to be changed
     */
    public void showDatePicker(int viewId, String date, Form field) {
        //get the current date as Calendar object from string object for date
        DatePickerDialog dpd = null;
        // An empty string opens on today. Otherwise the string must parse with UI_DATE_FORMAT. On
        // a ParseException dpd stays null and no dialog is shown.
        if (date.isEmpty()) {
            Calendar now = Calendar.getInstance();
            dpd = DatePickerDialog.newInstance(FormActivity.this, now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        } else {
            Calendar calDate = Calendar.getInstance();
            // A fixed locale keeps parsing independent of the device language.
            SimpleDateFormat sdf = new SimpleDateFormat(GlobalVar.UI_DATE_FORMAT, Locale.ENGLISH);

            try {
                calDate.setTime(sdf.parse(date));
                dpd = DatePickerDialog.newInstance(FormActivity.this, calDate.get(Calendar.YEAR),
                        calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH));

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (dpd != null) {
            dpd.setVersion(DatePickerDialog.Version.VERSION_2);
            // The dialog is dismissed when the activity pauses instead of staying on screen.
            dpd.dismissOnPause(true);
            // Dates before now cannot be selected.
            dpd.setMinDate(Calendar.getInstance());
            dpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
            //pass the view id and form id as tag to be accessed in the onDateSet
            dpd.show(getFragmentManager(), String.valueOf(viewId) + "," + field.getId());
        }
    }

    /**
     * Method to show the time picker for the user to choose a time
     *
     * @param viewId the id of the view as shown in dynamic layout
     * @param time   the time to preselect in the picker, in AM/PM form
     * @param field  the field of which the time needs to be changed
     */
    public void showTimePicker(int viewId, String time, Form field) {
        if (tpd == null) {
            Calendar now = Calendar.getInstance();
            tpd = TimePickerDialog.newInstance(FormActivity.this, now.get(Calendar.HOUR),
                    now.get(Calendar.MINUTE), false);
        }

        // The time is expected as "h:mm SUFFIX"; "3:45 PM" gives ["3", "45"] and suffix "PM".
        // Without a space, index [1] throws ArrayIndexOutOfBoundsException.
        String timeValues[] = time.split(" ")[0].split(":");
        //if PM then change hour to the 24 hour system
        if (time.split(" ")[1].equals(ConciergeMobile.getInstance().getString(R.string.time_pm))) {
            // Converts PM to 24-hour: 3 PM gives 3 % 12 + 12 = 15, and 12 PM gives 0 + 12 = 12.
            timeValues[0] = String.valueOf(Integer.parseInt(timeValues[0]) % 12 + 12);
        } else {
            // 12 AM is hour 0 of the 24 hour system.
            timeValues[0] = String.valueOf(Integer.parseInt(timeValues[0]) % 12);
        }

        if (tpd != null) {
            // A new dialog is built on every call with the parsed hour and minute. The false flag
            // keeps a 12-hour picker face.
            tpd = TimePickerDialog.newInstance(FormActivity.this, Integer.parseInt(timeValues[0]),
                    Integer.parseInt(timeValues[1]), false);
            tpd.setVersion(TimePickerDialog.Version.VERSION_1);
            tpd.dismissOnPause(true);
            tpd.setAccentColor(Color.parseColor(Helper.getThemeColor()));
            //pass the view id and form id as keys to the on time set method
            tpd.show(getFragmentManager(), String.valueOf(viewId) + "," + field.getId());
        }
    }
}
