/*
 * Follows the destination guide from the category list to a category's nearby places, page by
 * page, on to a place's detail screen and then a prefilled cab booking. Categories come either
 * from the dashboard's tile or from a hand-written JSON extra, and each next screen is built from
 * the intent the previous one started, read with getNextStartedActivity. The helpers wait for the
 * guide's list before counting, and restaurants() hands back the guide's controller so tests can
 * fail a later page or destroy the guide mid-request and check that the list keeps only the first
 * four places.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.airbnb.android.airmapview.AirMapView;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.fragments.AirMapFragment;
import com.alnorel.mobileconcierge.model.Cab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DestinationCategoryActivityTest {

    /** The nearby places of a category, as the guide shows them once the first page has come. */
    private static RecyclerView places(DestinationGuideActivity guide) {
        // A one-element array lets the lambda store the view it found, since a lambda cannot
        // assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        // Waits for both the list and its adapter, because counting items on a list with no
        // adapter yet would fail.
        TestSupport.waitFor(() -> (list[0] = guide.findViewById(R.id.recycler_list_view)) != null && list[0].getAdapter() != null);
        return list[0];
    }

    private static DestinationDetailActivity openPlace(DestinationGuideActivity guide, RecyclerView list, String name) {
        TestSupport.clickRow(list, name);
        // The detail screen is built from the intent the row click started, then the main looper
        // is idled so its posted work has run before callers read its views.
        DestinationDetailActivity detail = Robolectric.buildActivity(DestinationDetailActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The guide of the restaurants (six near the hotel, four a page), once its first page shows. */
    private static ActivityController<DestinationGuideActivity> restaurants() {
        TestSupport.startApp();
        // The category list comes from a hand-written JSON extra holding only Restaurants, not
        // from the dashboard.
        Intent intent = new Intent().putExtra(GlobalVar.MODULE_JSON_KEY, "[{\"name\":\"Restaurants\",\"slug\":\"RESTAURANT\"}]");
        DestinationCategoryActivity categories = Robolectric.buildActivity(DestinationCategoryActivity.class, intent).setup().get();
        TestSupport.clickRow(categories.findViewById(R.id.destinationCategories), "Restaurants");
        // The controller, not the activity, is returned so callers can drive the guide's lifecycle
        // later.
        ActivityController<DestinationGuideActivity> guide = Robolectric.buildActivity(DestinationGuideActivity.class, shadowOf(categories).getNextStartedActivity()).setup();
        // Four is the size of the first page.
        assertEquals(4, places(guide.get()).getAdapter().getItemCount());
        return guide;
    }

    @Test
    public void j20_nearbyRestaurantsPageByPageToAPlaceAndItsCab() {
        TestSupport.signIn();
        // Opened with the intent the dashboard's Destination Guide tile starts, which lists eight
        // categories.
        DestinationCategoryActivity categories = Robolectric.buildActivity(DestinationCategoryActivity.class,
                TestSupport.fromDashboard("Destination Guide")).setup().get();
        RecyclerView kinds = categories.findViewById(R.id.destinationCategories);
        assertEquals(8, kinds.getAdapter().getItemCount());
        TestSupport.clickRow(kinds, "Restaurants");

        // Four restaurants within 5 km a page; the next page brings the other two and ends the paging.
        DestinationGuideActivity guide = Robolectric.buildActivity(DestinationGuideActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView list = places(guide);
        View more = guide.findViewById(R.id.load_more);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page adds two for a total of six, and load-more goes away once no further
        // page exists.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 6 && more.getVisibility() == View.GONE);

        DestinationDetailActivity detail = openPlace(guide, list, "Chandni Biryani House");
        assertEquals("Chandni Chowk", ((TextView) detail.findViewById(R.id.destinationAddress)).getText().toString());
        assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.rating)).getRating(), 0.01f);
        // Open or closed depends on the current time, so either text is accepted.
        assertTrue(((TextView) detail.findViewById(R.id.openClose)).getText().toString().matches("Open now|Closed"));
        // The photo's URL is kept as the image view's tag; only its start is checked, so the key
        // at the end may be anything.
        assertTrue(detail.findViewById(R.id.destinationPic).getTag().toString()
                .startsWith("https://maps.googleapis.com/maps/api/place/photo?maxwidth=1200&photoreference=pl03-1&key="));
        AirMapView map = ((AirMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.destination_location_container)).airMapView;
        // The map is centred on the place's latitude.
        assertEquals(28.6505, map.getCenter().latitude, 1e-9);

        // Its cab button opens the cab screen with the place already picked.
        TestSupport.drain(detail);
        detail.findViewById(R.id.bookCabDestinationButton).performClick();
        CabBookingActivity cab = Robolectric.buildActivity(CabBookingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The place field is the place's name and address joined by a comma, and the same text
        // reaches the Cab passed on by the book button.
        assertEquals("Chandni Biryani House,Chandni Chowk", ((TextView) cab.findViewById(R.id.autocomplete)).getText().toString());
        cab.findViewById(R.id.cab_book_button).performClick();
        Cab booked = shadowOf(cab).getNextStartedActivity().getParcelableExtra(GlobalVar.MODULE_OBJECT);
        assertEquals("Chandni Biryani House,Chandni Chowk", booked.getPlace());
    }

    @Test
    public void aCategoryWithOnePageAndAPlaceWithoutPhotos() {
        TestSupport.startApp();
        Intent intent = new Intent().putExtra(GlobalVar.MODULE_JSON_KEY, "[{\"name\":\"ATMs\",\"slug\":\"ATM\"},{\"name\":\"Cafes\",\"slug\":\"CAFE\"}]");
        DestinationCategoryActivity categories = Robolectric.buildActivity(DestinationCategoryActivity.class, intent).setup().get();
        TestSupport.clickRow(categories.findViewById(R.id.destinationCategories), "Cafes");
        DestinationGuideActivity cafes = Robolectric.buildActivity(DestinationGuideActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView list = places(cafes);
        // Only the category's type, nearest first, and no further page.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, cafes.findViewById(R.id.load_more).getVisibility());
        // Scrolling to the top and idling makes sure row 0 is laid out before its holder is read;
        // the nearest cafe comes first.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.shown(list.findViewHolderForAdapterPosition(0).itemView, "Cafe Barakhamba"));

        // The same category screen is reused; clicking another row starts another guide.
        TestSupport.clickRow(categories.findViewById(R.id.destinationCategories), "ATMs");
        DestinationGuideActivity atms = Robolectric.buildActivity(DestinationGuideActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        DestinationDetailActivity atm = openPlace(atms, places(atms), "Barakhamba ATM");
        // A place with no photos gets a placeholder URL as the tag.
        assertEquals("http://placeholder.example/", atm.findViewById(R.id.destinationPic).getTag());
        assertEquals(3.5f, ((RatingBar) atm.findViewById(R.id.rating)).getRating(), 0.01f);
    }

    @Test
    public void aRetryAfterAFailedLaterPageShowsEachPlaceOnce() {
        DestinationGuideActivity guide = restaurants().get();
        // The connection is lost as the guest asks for the next page.
        Servers.stop();
        guide.findViewById(R.id.load_more).performClick();
        TestSupport.waitFor(() -> guide.findViewById(R.id.error_container).getVisibility() == View.VISIBLE);
        // The servers are started again before the retry.
        TestSupport.servers();
        guide.findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> guide.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        // After the retry the list holds the first page's four places once each, not twice, and
        // load-more is offered again.
        assertEquals(4, places(guide).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.load_more).getVisibility());
    }

    @Test
    public void aLaterPageThatComesAfterTheGuideIsLeftIsDropped() {
        ActivityController<DestinationGuideActivity> guide = restaurants();
        RecyclerView list = places(guide.get());
        View more = guide.get().findViewById(R.id.load_more);
        more.performClick();
        // The guide is destroyed while the next page is in flight.
        guide.pause().stop().destroy();
        // Once the button goes away, the late page must not have been added: the list keeps four
        // rows.
        TestSupport.waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
