// Stand-in for com.hbb20.CountryCodePicker (CountryCodePickerProject library): shows the selected
// country calling code; a click opens a list of countries to pick another.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the chosen calling code, and a click opens a plain list of twelve countries to pick from;
 * the library's picker offers its full country list, with flags and a search box.
 */
public class CountryCodePicker extends AppCompatTextView {

    private static final int[] CODES = {91, 1, 44, 971, 966, 974, 65, 61, 49, 33, 81, 86};
    private static final String[] NAMES = {"India", "United States", "United Kingdom", "United Arab Emirates",
            "Saudi Arabia", "Qatar", "Singapore", "Australia", "Germany", "France", "Japan", "China"};

    private int selected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        select(0);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[CODES.length];
                for (int i = 0; i < CODES.length; i++) {
                    items[i] = NAMES[i] + " (+" + CODES[i] + ")";
                }
                new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        select(which);
                    }
                }).show();
            }
        });
    }

    private void select(int index) {
        selected = index;
        setText("+" + CODES[index]);
    }

    public int getSelectedCountryCodeAsInt() {
        return CODES[selected];
    }

    /** Selects the first country with this calling code; an unknown code leaves the selection. */
    public void setCountryForPhoneCode(int code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == code) {
                select(i);
                return;
            }
        }
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }
}
