/*
 * Robolectric tests cover the weather screen: current weather and the daily forecast for the
 * hotel's location, city search through autocomplete suggestions, the path taken when the device
 * Geocoder fails, and the dates parsed into a DayForecast. A Geocoder shadow is installed for the
 * whole class and finds no match, so the app falls back to its server's geocode. Its static
 * offline flag makes it throw instead. The one test that sets this flag resets it in a finally
 * block because the flag is shared by every test. pick types into the field, waits for the
 * server's suggestions and clicks one row.
 */
package com.alnorel.mobileconcierge.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.model.DayForecast;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherActivityTest.NoGeocoderResults.class)
public class WeatherActivityTest {

    /** A device whose Geocoder finds no match for a name (Robolectric's own would block for a minute), so the app asks its server; while offline, it fails as with no network. */
    @Implements(Geocoder.class)
    public static class NoGeocoderResults {
        /**
         * Static, so it is shared by all tests in the class; a test that sets it must clear it
         * again.
         */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // A real Geocoder with no network service fails with an IOException, so this models an
            // offline device.
            if (offline) throw new IOException("Service not Available");
            // An empty result means no match, which sends the app to its server's geocode.
            return new ArrayList<>();
        }
    }

    /** Types into an autocomplete field, waits for the server's suggestions and taps the one at position. */
    static String pick(AutoCompleteTextView field, String typed, int position) {
        field.setText(typed);
        // Waits until the adapter holds at least one row beyond the picked position; the logo row
        // takes the last place.
        TestSupport.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position + 1);
        field.showDropDown();
        // Reaches the drop-down's ListView through the private mPopup field, so this depends on
        // that internal field name.
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(field, "mPopup").getListView();
        // Idling lets the popup's list lay out its child rows before one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        String picked = (String) field.getAdapter().getItem(position);
        // The click goes to the child view at that position, as a tap on that suggestion would.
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
        // The temperature must be digits, optionally with a decimal part, followed by the degree
        // Celsius sign.
        assertTrue(temp.getText().toString().matches("\\d+(\\.\\d+)?\u2103"));
        assertEquals("Clear Sky", status.getText().toString());
        // ...and one forecast at noon for each later day, from tomorrow on.
        RecyclerView days = weather.findViewById(R.id.forecastList);
        int n = days.getAdapter().getItemCount();
        // The test accepts either 4 or 5 forecast days.
        assertTrue(n == 4 || n == 5);
        for (int k = 0; k < n; k++) {
            // Scrolling brings each row into view so its holder exists; row k must show the
            // English weekday of the day k + 1 days from today.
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

    @Test
    public void citySearchWhenTheDeviceGeocoderFailsAndTheLogoRowOfTheSuggestions() {
        TestSupport.signIn();
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class, TestSupport.fromDashboard("Weather")).setup().get();
        TextView place = weather.findViewById(R.id.weather_placename);
        TestSupport.waitFor(() -> place.getText().toString().equals("New Delhi,IN"));
        AutoCompleteTextView field = weather.findViewById(R.id.weather_location);

        // The last suggestion is the logo, even where the list hands it a place row to reuse.
        field.setText("mumb");
        TestSupport.waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 1);
        ListAdapter suggestions = field.getAdapter();
        View placeRow = suggestions.getView(0, null, new FrameLayout(weather));
        // Passing the place row as the view to reuse checks that the adapter builds its own logo
        // view instead, so no autocomplete text is found in it.
        View last = suggestions.getView(suggestions.getCount() - 1, placeRow, new FrameLayout(weather));
        assertNull(last.findViewById(R.id.autocompleteText));

        // Without network the device Geocoder fails, and the hotel's geocode finds the city.
        NoGeocoderResults.offline = true;
        // The finally block resets the shared flag even if the test fails.
        try {
            pick(field, "mumb", 0);
            TestSupport.waitFor(() -> place.getText().toString().equals("Mumbai,IN"));
        } finally {
            NoGeocoderResults.offline = false;
        }
    }

    @Test
    public void aForecastAtNoonIsDatedAtNoon() {
        DayForecast noon = new Gson().fromJson("{\"dt_txt\": \"2026-12-18 12:00:00\"}", DayForecast.class);
        // Calendar uses the default time zone, so hour 12 shows that the parsed time stays at noon
        // local time.
        Calendar at = Calendar.getInstance();
        at.setTime(noon.getDate());
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals("Friday", noon.getDay());
    }
}
