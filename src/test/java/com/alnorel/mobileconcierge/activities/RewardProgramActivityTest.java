/*
 * Tests of the reward program screen: its tier cards, the benefit lines built from tier data, and
 * buying a tier through PaytmPGService. The outcome is checked in preferences, in the backend's
 * loyalty record and in the payment log. PaytmPGService.testService is a static hook: a test sets
 * a subclass whose answer() reshapes the gateway's reply, and @After clears it together with the
 * static status and amount. openCard() swipes to a tier, opens its card, waits for the pay bar and
 * collects the benefit texts.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.model.Tier;
import com.alnorel.mobileconcierge.model.TierBenefit;
import com.alnorel.mobileconcierge.parsers.JsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.ramotion.expandingcollection.ECPagerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import servers.Servers;

import static com.alnorel.mobileconcierge.TestSupport.next;
import static com.alnorel.mobileconcierge.TestSupport.text;
import static com.alnorel.mobileconcierge.activities.LoyaltyProfileActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardProgramActivityTest {

    @After
    public void gatewayAnswersUnpaidAgain() {
        // Without this reset, a later test would get the success answer set by an earlier one.
        PaytmPGService.testService = null;
        // The rules test reads these inside its answer() override.
        status = amount = null;
    }

    /** Opens the tier's card (swiping to it) and waits for the pay bar. */
    static View openCard(RewardProgramActivity activity, int position, List<String> benefits) {
        ECPagerView pager = activity.findViewById(R.id.reward_pager);
        pager.getPager().setCurrentItem(position);
        // Idling the main looper lets the pager settle on the chosen page before its children are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup card = null;
        // The card is the page whose list view (child 1) has a tag that is the very tier object,
        // compared with ==, at this position in the intent's TIERS_LIST.
        for (int i = 0; i < pager.getPager().getChildCount(); i++) // the card whose list holds the tier's benefits
            if (((ViewGroup) pager.getPager().getChildAt(i)).getChildAt(1).getTag() == activity.getIntent().getParcelableArrayListExtra(GlobalVar.TIERS_LIST).get(position))
                card = (ViewGroup) pager.getPager().getChildAt(i);
        // If no page matched, card is still null here and the click throws.
        card.getChildAt(0).performClick();
        // The pay bar is the button's grandparent, and the tests click the bar to pay.
        View payBar = (View) activity.findViewById(R.id.program_pay_button).getParent().getParent();
        TestSupport.waitFor(() -> {
            // Each check moves the main looper on 100 ms, so the card's opening can progress
            // towards showing the bar.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return payBar.getVisibility() == View.VISIBLE;
        });
        ListView list = (ListView) card.getChildAt(1);
        // Each row is rendered with no view to reuse, and its texts are trimmed and collected in
        // order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) benefits.add(texts(list.getAdapter().getView(i, null, list)).trim());
        return payBar;
    }

    static JsonObject lastPayment() {
        // The last entry of the payment log is the most recent payment, and an empty log makes
        // this throw.
        JsonElement all = com.google.gson.JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/payments", null));
        return all.getAsJsonArray().get(all.getAsJsonArray().size() - 1).getAsJsonObject();
    }

    @Test
    public void j36_tiersAndBenefitsAndBuyingGoldLeftUnpaid() {
        // No testService is set here, so the gateway gives its default answer and the payment ends
        // as "Transaction Failed".
        Intent intent = LoyaltyProfileActivityTest.fromDrawer(R.id.menu_reward_program);
        RewardProgramActivity activity = Robolectric.buildActivity(RewardProgramActivity.class, intent).setup().get();
        assertEquals("Aravali Circle", text(activity, R.id.loyalty_name));
        assertEquals(View.GONE, activity.findViewById(R.id.start_loyalty_container).getVisibility());

        List<String> benefits = new ArrayList<>();
        // Position 1 is the Gold tier, the one that tier id 2 refers to in the next test.
        View payBar = openCard(activity, 1, benefits);
        assertEquals("Benefits", benefits.get(0));
        assertEquals("Earn 1 point on every 12 indian rupees spent in the hotel", benefits.get(1));
        // Only the start is checked because the line goes on after the multiplier.
        assertTrue(benefits.get(2), benefits.get(2).startsWith("Receive 500 bonus points and multiply your points by 1.5"));
        assertEquals("Late checkout till 2 PM", benefits.get(5));
        assertEquals("Buy now", text(activity, R.id.program_pay_button));

        payBar.performClick();
        TestSupport.waitFor(() -> "Transaction Failed".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed payment the tier stays 1, both in preferences and on the backend, and
        // the payment is left INITIATED at 4999.
        assertEquals(1, Helper.getUserInfoFromPrefInt(GlobalVar.USER_TIER_ID));
        assertEquals(1, VerifyPhoneActivityTest.loyalty().get("tier_id").getAsInt());
        assertEquals("INITIATED", lastPayment().get("status").getAsString());
        assertEquals(4999, lastPayment().get("amount").getAsInt());
    }

    @Test
    public void j36_paidGoldUpgradesTheTier() {
        PaytmPGService.testService = new PaytmPGService() {
            @Override
            protected Bundle answer(PaytmOrder order) {
                // This starts from the default answer and only marks it successful, with a TXNID
                // built from the order's ORDER_ID.
                Bundle paid = super.answer(order);
                paid.putString("STATUS", "TXN_SUCCESS");
                paid.putString("TXNID", "TXN" + order.getRequestParamMap().get("ORDER_ID"));
                return paid;
            }
        };
        Intent intent = LoyaltyProfileActivityTest.fromDrawer(R.id.menu_reward_program);
        RewardProgramActivity activity = Robolectric.buildActivity(RewardProgramActivity.class, intent).setup().get();
        // The pay bar is clicked straight away, and on success the screen moves on to the
        // dashboard.
        openCard(activity, 1, new ArrayList<>()).performClick();

        Intent dashboard = next(activity);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Congratulations! You are now a Gold member", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Helper.getUserInfoFromPrefInt(GlobalVar.USER_TIER_ID));
        // A successful purchase stores the latest tier notification as "UPGRADE".
        assertEquals("UPGRADE", Helper.getUserInfoFromPref(GlobalVar.USER_LATEST_TIER_NOTIFICATION));
        assertEquals(2, VerifyPhoneActivityTest.loyalty().get("tier_id").getAsInt());
        assertEquals("PAID", lastPayment().get("status").getAsString());
    }

    @Test
    public void rules_benefitLinesFollowTheTiersPointsAndMultipliers() {
        List<Tier> tiers = JsonParser.parseTiersJson("[{\"id\":1,\"points_per_rupee\":0.25,\"birthday_points\":200,\"birthday_multiplier\":1,"
                + "\"anniversary_multiplier\":2,\"benefits\":[{\"benefit\":\"Welcome drink\"}]},"
                + "{\"id\":2,\"points_per_rupee\":0.3,\"birthday_multiplier\":1.5,\"anniversary_points\":300,\"benefits\":[]}]");
        // The conversion adds lines to each tier's own benefit list, which is why the tiers are
        // read again afterwards. Tier 1 gets 1/0.25 = 4 rupees per point, birthday_points 200 as a
        // bonus line and anniversary_multiplier 2 as a "Double the joy" line. Tier 2 gets 1/0.3
        // shown as 3 rupees, birthday_multiplier 1.5 as a multiply line and anniversary_points 300
        // as a bonus line.
        RewardProgramActivity.convertTierToCardDataList(tiers);
        List<String> lines = new ArrayList<>();
        for (Tier t : tiers) for (TierBenefit b : t.getBenefits()) lines.add(b.getBenefit());
        // The generated lines come first, then the tier's own benefits, and each tier ends with a
        // filler entry of four line breaks.
        assertEquals(List.of("Earn 1 point on every 4 indian rupees spent in the hotel",
                "Receive 200 bonus points on your special occasion of birthday",
                "Double the joy by celebrating your special occasion with us and multiply your points by 2 on every point you get by making transaction at the hotel",
                "Welcome drink", "\n\n\n\n",
                "Earn 1 point on every 3 indian rupees spent in the hotel",
                "Multiply your points by 1.5 on every point you receive by celebrating your birthday with us",
                "Double the joy with 300 bonus points on your wedding anniversary", "\n\n\n\n"), lines);
    }

    /**
     * These shape the answer in the rules test and are cleared after every test.
     */
    static String status, amount;

    @Test
    public void rules_aPaymentAnswerWithoutStatusOrWithAnotherAmountLeavesTheTier() {
        PaytmPGService.testService = new PaytmPGService() {
            @Override
            protected Bundle answer(PaytmOrder order) {
                Bundle b = super.answer(order);
                // While both fields are null, the answer has no STATUS at all.
                b.remove("STATUS");
                if (status != null) b.putString("STATUS", status);
                if (amount != null) b.putString("TXNAMOUNT", amount);
                return b;
            }
        };
        Intent intent = LoyaltyProfileActivityTest.fromDrawer(R.id.menu_reward_program);
        RewardProgramActivity activity = Robolectric.buildActivity(RewardProgramActivity.class, intent).setup().get();
        // Position 2 is the third tier.
        View payBar = openCard(activity, 2, new ArrayList<>());
        // The toast count is taken before paying, to show that an answer with no status shows no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        payBar.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the answer as handled, and idling then runs anything
        // it posted.
        TestSupport.waitFor(() -> !wait.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A payment with no status is left INITIATED.
        assertEquals("INITIATED", lastPayment().get("status").getAsString());

        status = "TXN_SUCCESS";
        // The answer claims 1499.90 while the tier's payment is logged at 14999, so this success
        // must be refused.
        amount = "1499.90";
        payBar.performClick();
        TestSupport.waitFor(() -> "The payment did not go through".equals(ShadowToast.getTextOfLatestToast()));
        // The payment is marked FAILED, and the logged amount stays the tier's 14999, not the
        // amount in the answer.
        assertEquals("FAILED", lastPayment().get("status").getAsString());
        assertEquals(14999, lastPayment().get("amount").getAsInt());
        assertEquals(1, Helper.getUserInfoFromPrefInt(GlobalVar.USER_TIER_ID));
        assertEquals(1, VerifyPhoneActivityTest.loyalty().get("tier_id").getAsInt());
        // A refused payment starts no next screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
