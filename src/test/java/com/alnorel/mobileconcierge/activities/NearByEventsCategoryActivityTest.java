/*
 * Robolectric tests of the nearby-events screens. The category screen lists the categories from
 * its module JSON. Opening a category starts NearByEventsActivity, which loads events and keeps
 * only those in that category that are within reach, or else shows a message. A card opens
 * EventInfoActivity. Further tests feed hand-made events, parsed with Gson, straight into the info
 * screen and the card adapter. They check that missing times and pictures do not crash, that a
 * recreated screen does not duplicate its fragment, and that a reused card drops its old picture.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.adapters.EventRecyclerCardAdapter;
import com.alnorel.mobileconcierge.model.Events;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Duration;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearByEventsCategoryActivityTest {

    /** Opens the events of a category from the category screen, once the list or its message has come. */
    private static NearByEventsActivity openCategory(NearByEventsCategoryActivity categories, String name) {
        // clickRow clicks the row showing this name, which starts the events screen. That intent
        // is read back to build it.
        TestSupport.clickRow(categories.findViewById(R.id.destinationCategories), name);
        NearByEventsActivity events = Robolectric.buildActivity(NearByEventsActivity.class, shadowOf(categories).getNextStartedActivity()).setup().get();
        // The loading container is expected to hide both when the list arrives and when the error
        // message is shown, so one wait covers both outcomes.
        TestSupport.waitFor(() -> events.findViewById(R.id.loading_container).getVisibility() == View.GONE);
        return events;
    }

    @Test
    public void j21_musicNearbyToAnEventsDetail() {
        // The first test signs in; the later ones only start the app.
        TestSupport.signIn();
        NearByEventsCategoryActivity categories = Robolectric.buildActivity(NearByEventsCategoryActivity.class,
                TestSupport.fromDashboard("Nearby Events")).setup().get();
        // The dashboard's module JSON gives four categories.
        assertEquals(4, ((RecyclerView) categories.findViewById(R.id.destinationCategories)).getAdapter().getItemCount());
        NearByEventsActivity music = openCategory(categories, "Music");
        RecyclerView list = music.findViewById(R.id.recycler_list_view);
        // The three music events within 50 km of the hotel, by venue name.
        assertEquals(3, list.getAdapter().getItemCount());
        // A view holder exists only for a bound position, so the list is scrolled to the top and
        // the main looper is idled before position 0 is read.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cards are ordered by venue name, which puts Agrasen ki Baoli first.
        assertTrue(TestSupport.shown(list.findViewHolderForAdapterPosition(0).itemView, "Agrasen ki Baoli"));
        TestSupport.clickRow(list, "Sufi Nights at the Baoli");

        EventInfoActivity info = Robolectric.buildActivity(EventInfoActivity.class, shadowOf(music).getNextStartedActivity()).setup().get();
        // The expected event starts two days from today at 19:30 and ends three hours later, at
        // 22:30.
        LocalDateTime start = LocalDate.now().plusDays(2).atTime(19, 30);
        // The English locale is fixed so the expected month and day names do not depend on the
        // machine's default locale.
        SimpleDateFormat shown = new SimpleDateFormat(GlobalVar.EXTENSIVE_DATE_TIME_FORMAT, Locale.ENGLISH);
        assertEquals("Sufi Nights at the Baoli", text(info, R.id.eventName));
        assertEquals(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(date(start)), text(info, R.id.eventDate));
        // The time line shows the start and end in the same format, joined by " - ".
        assertEquals(shown.format(date(start)) + " - " + shown.format(date(start.plusHours(3))), text(info, R.id.eventTime));
        assertEquals("Agrasen ki Baoli", text(info, R.id.eventVenueName));
        // Address parts are joined with commas and no spaces.
        assertEquals("Hailey Road,New Delhi,India,110001", text(info, R.id.eventVenueAddress));
        assertEquals("An evening of qawwali under the stars.", text(info, R.id.eventDescription));
    }

    private static Date date(LocalDateTime t) {
        // SimpleDateFormat formats in the default time zone, so converting through that zone keeps
        // the wall-clock time the test expects.
        return Date.from(t.atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    public void eventsOnlyOfTheCategoryAndWithinReach() {
        // Starts the app without signing in. The intent carries its own two-category module JSON
        // instead of the dashboard's.
        TestSupport.startApp();
        Intent intent = new Intent().putExtra(GlobalVar.MODULE_JSON_KEY, "[{\"name\":\"Sports\",\"slug\":\"sports\"},{\"name\":\"Comedy\",\"slug\":\"comedy\"}]");
        NearByEventsCategoryActivity categories = Robolectric.buildActivity(NearByEventsCategoryActivity.class, intent).setup().get();
        // The polo cup in Jaipur is too far away.
        NearByEventsActivity sports = openCategory(categories, "Sports");
        RecyclerView list = sports.findViewById(R.id.recycler_list_view);
        // Only one sports event is left after the distance filter.
        assertEquals(1, list.getAdapter().getItemCount());
        TestSupport.clickRow(list, "City Cricket League Final");
        // A category with nothing nearby says so, with no retry.
        NearByEventsActivity comedy = openCategory(categories, "Comedy");
        assertEquals(View.VISIBLE, comedy.findViewById(R.id.error_container).getVisibility());
        assertEquals("No events found nearby", text(comedy, R.id.error_message));
        // The empty category shows its message, and the retry button stays hidden.
        assertEquals(View.GONE, comedy.findViewById(R.id.retry).getVisibility());
    }

    /** An event as the events feed gives it, with only the fields in json. */
    private static Events event(String json) {
        // Gson fills only the fields present in the JSON. The rest stay null or at their defaults,
        // which is how events without times or pictures are made.
        return new Gson().fromJson(json, Events.class);
    }

    /** An event with a name and a venue only: no times and no pictures. */
    private static final String OPEN_MIC = "{\"name\":\"Open Mic Night\",\"venue\":{\"name\":\"Kunzum Cafe\",\"location\":{\"city\":\"New Delhi\",\"country\":\"India\"}}}";

    /**
     * Passes the event as an extra and returns the controller rather than the activity, so a test
     * can recreate the screen.
     */
    private static ActivityController<EventInfoActivity> info(Events event) {
        TestSupport.startApp();
        Intent intent = new Intent().putExtra(EventInfoActivity.ARG_PARAM, event);
        return Robolectric.buildActivity(EventInfoActivity.class, intent).setup();
    }

    @Test
    public void anEventWithoutTimesOrPicturesShowsWithoutThem() throws InterruptedException {
        // A crash on a background thread would not fail the test by itself, so the default handler
        // is replaced to collect those crashes. The finally block restores the old handler so
        // later tests are unaffected.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            EventInfoActivity info = info(event(OPEN_MIC)).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Open Mic Night", text(info, R.id.eventName));
            // With no times, the time line is left empty.
            assertEquals("", text(info, R.id.eventTime));
            // The address has only a city and a country, so it is those two joined by a comma.
            assertEquals("New Delhi,India", text(info, R.id.eventVenueAddress));
            // The picture is sized on a background task, done once a task queued after it has run.
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.execute(done::countDown);
            // await returns false if the queued task has not run within 20 seconds, which fails
            // the test.
            assertTrue(done.await(20, TimeUnit.SECONDS));
            // Comparing the list's text with "[]" puts any collected crash into the failure
            // message.
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anEventShowsOnceAfterTheScreenIsTurned() {
        ActivityController<EventInfoActivity> info = info(event(OPEN_MIC));
        // Recreating the activity works like turning the screen: the saved fragment is restored.
        // If the activity added another copy on top, there would be two fragments.
        info.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, info.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledCardOfAnEventWithoutAPictureDropsThePictureBefore() {
        TestSupport.startApp();
        NearByEventsActivity screen = Robolectric.buildActivity(NearByEventsActivity.class).setup().get();
        // One event has a picture URL and the other has none. Both are shown through a single
        // card.
        RecyclerView.Adapter adapter = new EventRecyclerCardAdapter(screen, Arrays.asList(
                event("{\"name\":\"Sufi Nights\",\"profilePicture\":\"https://backend.example/images/event-1.png\",\"venue\":{\"name\":\"Agrasen ki Baoli\"}}"),
                event(OPEN_MIC)), null);
        // A single view holder is created for view type 0 and reused for both bindings, the way a
        // recycled card would be.
        RecyclerView.ViewHolder card = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        ImageView picture = card.itemView.findViewById(R.id.event_card_image);
        adapter.onBindViewHolder(card, 0);
        // Picasso hands loaded pictures over in batches a moment apart, so the clock is moved on.
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on by 300 ms, until Picasso has handed over
            // the first event's picture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return loaded(picture);
        });
        // The same ImageView is now bound to the event with no picture. It must be cleared, not
        // left showing the earlier image.
        adapter.onBindViewHolder(card, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Open Mic Night", text(card.itemView, R.id.event_card_name));
        assertFalse(loaded(picture));
    }

    /** Whether the view shows a picture Picasso loaded, not a placeholder. */
    private static boolean loaded(ImageView view) {
        // Matches the Picasso drawable by its simple class name rather than by type. A null
        // drawable or a placeholder drawable counts as not loaded.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }
}
