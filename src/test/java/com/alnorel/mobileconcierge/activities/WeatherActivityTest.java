package com.alnorel.mobileconcierge.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherActivityTest.NoGeocoderResults.class)
public class WeatherActivityTest {

    /** A device whose Geocoder finds no match for a name (Robolectric's own would block for a minute), so the app asks its server. */
    @Implements(Geocoder.class)
    public static class NoGeocoderResults {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return new ArrayList<>();
        }
    }

    /** Types into an autocomplete field, waits for the server's suggestions and taps the one at position. */
    static String pick(AutoCompleteTextView field, String typed, int position) {
        field.setText(typed);
        TestSupport.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position + 1);
        field.showDropDown();
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(field, "mPopup").getListView();
        shadowOf(Looper.getMainLooper()).idle();
        String picked = (String) field.getAdapter().getItem(position);
        list.performItemClick(list.getChildAt(position), position, position);
        return picked;
    }

    @Test
    public void j18_weatherNowForecastAndCitySearch() {
        TestSupport.signIn();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, TestSupport.fromDashboard("Weather")).setup().get();
        TextView temp = weather.findViewById(R.id.currentWeatherTemp);
        TextView place = weather.findViewById(R.id.weather_placename);
        TextView status = weather.findViewById(R.id.weatherStatus);
        // The hotel's coordinates give the nearest city's weather now...
        TestSupport.waitFor(() -> temp.getText().length() > 0);
        assertEquals("New Delhi,IN", place.getText().toString());
        assertTrue(temp.getText().toString().matches("\\d+(\\.\\d+)?\u2103"));
        assertEquals("Clear Sky", status.getText().toString());
        // ...and one forecast at noon for each later day, from tomorrow on.
        RecyclerView days = weather.findViewById(R.id.forecastList);
        int n = days.getAdapter().getItemCount();
        assertTrue(n == 4 || n == 5);
        for (int k = 0; k < n; k++) {
            days.scrollToPosition(k);
            shadowOf(Looper.getMainLooper()).idle();
            String day = LocalDate.now().plusDays(k + 1).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
            assertTrue(TestSupport.shown(days.findViewHolderForAdapterPosition(k).itemView, day));
        }

        // A city found through autocomplete, its coordinates through the hotel's geocode.
        assertEquals("Mumbai, Maharashtra, India", pick(weather.findViewById(R.id.weather_location), "mumb", 0));
        TestSupport.waitFor(() -> place.getText().toString().equals("Mumbai,IN"));
        assertEquals("Moderate Rain", status.getText().toString());
    }
}
