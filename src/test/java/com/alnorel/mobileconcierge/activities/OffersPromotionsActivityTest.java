/*
 * Robolectric tests of offers and the form an offer can open. The offer list is opened from the
 * dashboard or from given JSON, and an offer's detail shows its text, its validity and an action
 * button. For a form offer, that button opens FormActivity, which builds one row for each field.
 * Date and time are set through their picker dialogs, the count with plus and minus buttons, and
 * text by typing. A submit is checked against the claims the test backend holds for the guest's
 * email, read through Servers.call. The second test covers mandatory fields, a repeated claim, and
 * offers of the action, claimed and info kinds.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import servers.Servers;

import static com.alnorel.mobileconcierge.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OffersPromotionsActivityTest {

    /**
     * Dates appear on screen and in the stored answers in "dd MMM yyyy" form, with an English
     * locale.
     */
    private static final DateTimeFormatter UI = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    /** The form's row for the field at position k. */
    private static ViewGroup row(FormActivity form, int k) {
        // Child k of the container is the row for the k-th field, in the order of the offer's
        // fields. The tests read each row's value view as its second child.
        return (ViewGroup) ((ViewGroup) form.findViewById(R.id.dynamic_view_container)).getChildAt(k);
    }

    @Test
    public void j22_anOffersFormFilledAndSent() {
        TestSupport.signIn();
        OffersPromotionsActivity offers = Robolectric.buildActivity(OffersPromotionsActivity.class, TestSupport.fromDashboard("Offers")).setup().get();
        RecyclerView list = offers.findViewById(R.id.recycler_view_list);
        // The ended offer is not listed.
        assertEquals(3, list.getAdapter().getItemCount());
        TestSupport.clickRow(list, "Anniversary Dinner");

        OfferDetailActivity detail = Robolectric.buildActivity(OfferDetailActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
        assertEquals("A candlelit table on the terrace with a cake and flowers. Tell us when.", text(detail, R.id.offer_description));
        // The offer stays valid until 45 days from today.
        assertEquals("Valid till: " + LocalDate.now().plusDays(45).format(UI), text(detail, R.id.offer_validity));
        detail.findViewById(R.id.offer_action).performClick();

        FormActivity form = Robolectric.buildActivity(FormActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Date and time, through their pickers.
        LocalDate day = LocalDate.now().plusDays(3);
        // Clicking the date row shows a DatePickerDialog. Idling lets it be added to the fragment
        // manager.
        row(form, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by a tag made of the value view's id followed by ",1". The time
        // picker below uses ",2".
        DatePickerDialog dpd = (DatePickerDialog) form.getFragmentManager().findFragmentByTag(row(form, 0).getChildAt(1).getId() + ",1");
        // The picker takes a month counted from 0, while LocalDate counts from 1.
        dpd.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The OK button commits the chosen day to the row.
        dpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        row(form, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog tpd = (TimePickerDialog) form.getFragmentManager().findFragmentByTag(row(form, 1).getChildAt(1).getId() + ",2");
        // 20:00 is stored as "08:00 PM".
        tpd.getOnTimeSetListener().onTimeSet(tpd, 20, 0, 0);
        assertEquals(day.format(UI), ((TextView) row(form, 0).getChildAt(1)).getText().toString());
        // Three guests, a name and a wish.
        row(form, 2).findViewById(R.id.add_qty).performClick();
        row(form, 2).findViewById(R.id.add_qty).performClick();
        ((EditText) row(form, 3).getChildAt(1)).setText("Asha Rao");
        ((EditText) row(form, 4).getChildAt(1)).setText("A table by the fountain");
        form.findViewById(R.id.submit_form).performClick();
        // Submitting is asynchronous, so the test waits for the thank-you toast.
        TestSupport.waitFor(() -> "Thank you, Asha Rao! We have your request for Anniversary Dinner".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DashboardActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // Fetches the guest's claims from the test backend. The first claim's answers are keyed by
        // each field's label.
        JsonObject answers = JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/claims?email=" + TestSupport.GUEST_EMAIL, null))
                .getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("answers");
        assertEquals(day.format(UI), answers.get("Date").getAsString());
        assertEquals("08:00 PM", answers.get("Time").getAsString());
        assertEquals("3", answers.get("Guests").getAsString());
        assertEquals("Asha Rao", answers.get("Your name").getAsString());
        assertEquals("A table by the fountain", answers.get("Special requests").getAsString());
    }

    /** Opens an offer of the list the dashboard would hand over. */
    private static OfferDetailActivity offer(String json, String name) {
        // Sends the offer list the way the dashboard would, as module JSON.
        Intent intent = new Intent().putExtra(com.alnorel.mobileconcierge.GlobalVar.MODULE_JSON_KEY, json);
        OffersPromotionsActivity offers = Robolectric.buildActivity(OffersPromotionsActivity.class, intent).setup().get();
        TestSupport.clickRow(offers.findViewById(R.id.recycler_view_list), name);
        return Robolectric.buildActivity(OfferDetailActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
    }

    @Test
    public void formNeedsItsMandatoryFieldsAndAnOfferIsClaimedOnce() {
        TestSupport.signIn();
        String dinner = "{\"id\":3,\"name\":\"Anniversary Dinner\",\"type\":\"form\",\"fields\":[{\"id\":1,\"field\":\"Date\",\"type\":\"date\",\"isMandatory\":true},"
                + "{\"id\":2,\"field\":\"Time\",\"type\":\"time\",\"isMandatory\":true},{\"id\":3,\"field\":\"Guests\",\"type\":\"count\",\"isMandatory\":true},{\"id\":4,\"field\":\"Your name\",\"type\":\"text\",\"isMandatory\":true},"
                + "{\"id\":5,\"field\":\"Special requests\",\"type\":\"comment\",\"isMandatory\":false}]}";
        OfferDetailActivity detail = offer("[" + dinner + "]", "Anniversary Dinner");
        detail.findViewById(R.id.offer_action).performClick();
        FormActivity form = Robolectric.buildActivity(FormActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestSupport.drain(form);
        // The date starts at today and the count at one, never less; the empty name holds the form back.
        assertEquals(LocalDate.now().format(UI), ((TextView) row(form, 0).getChildAt(1)).getText().toString());
        // Minus at a count of 1 leaves it at 1.
        row(form, 2).findViewById(R.id.subtract_qty).performClick();
        assertEquals("1", ((TextView) row(form, 2).findViewById(R.id.item_qty)).getText().toString());
        // Submitting is refused while the mandatory name is empty.
        form.findViewById(R.id.submit_form).performClick();
        assertEquals("Please fill in all details", ShadowToast.getTextOfLatestToast());
        ((EditText) row(form, 3).getChildAt(1)).setText("");
        form.findViewById(R.id.submit_form).performClick();
        assertEquals("Please fill in all details", ShadowToast.getTextOfLatestToast());
        // No screen has been started after either refused submit.
        org.junit.Assert.assertNull(shadowOf(form).getNextStartedActivity());
        // The optional request may stay empty.
        ((EditText) row(form, 3).getChildAt(1)).setText("Asha");
        form.findViewById(R.id.submit_form).performClick();
        TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you"));
        // Sent again, the hotel turns it away and the form stays.
        TestSupport.drain(form);
        form.findViewById(R.id.submit_form).performClick();
        // The backend turns down a second claim of the same offer, and the form does not move on.
        TestSupport.waitFor(() -> "You have already claimed this offer".equals(ShadowToast.getTextOfLatestToast()));
        org.junit.Assert.assertNull(shadowOf(form).getNextStartedActivity());

        // An action offer is claimed from its page at once; a claimed one says so; an info offer has no button.
        OfferDetailActivity pickup = offer("[{\"id\":2,\"name\":\"Free Airport Pickup\",\"type\":\"action\",\"fields\":[]}]", "Free Airport Pickup");
        pickup.findViewById(R.id.offer_action).performClick();
        // The toast names "Asha Rao" although the form's name field was "Asha", so the greeting
        // does not come from that field.
        TestSupport.waitFor(() -> "Thank you, Asha Rao! We have your request for Free Airport Pickup".equals(ShadowToast.getTextOfLatestToast()));
        // Inserts "claimed":true right after the offer's id.
        OfferDetailActivity claimed = offer("[" + dinner.replace("{\"id\":3,", "{\"id\":3,\"claimed\":true,") + "]", "Anniversary Dinner");
        assertEquals("Offer availed", text(claimed, R.id.offer_action));
        // A claimed offer's button shows "Offer availed" and is disabled.
        assertEquals(false, claimed.findViewById(R.id.offer_action).isEnabled());
        OfferDetailActivity info = offer("[{\"id\":1,\"name\":\"Weekend Staycation\",\"type\":\"info\",\"fields\":[]}]", "Weekend Staycation");
        // An info offer hides both the action button and the validity line.
        assertEquals(View.GONE, info.findViewById(R.id.offer_action).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.offer_validity).getVisibility());
        // Two claims are stored, the dinner and the pickup. The refused second claim of the dinner
        // adds nothing.
        assertEquals(2, JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/claims?email=" + TestSupport.GUEST_EMAIL, null)).getAsJsonArray().size());
    }
}
