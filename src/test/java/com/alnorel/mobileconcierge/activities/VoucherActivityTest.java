/*
 * Robolectric tests drive the voucher screen against the test servers: the offered list, claims
 * through the quantity dialog, the hotel's tier check, redemption by QR code, gateway failures
 * with retry, repeated taps, a recreated screen, and rebinding of recycled rows. The helpers are
 * shared steps. page waits until a pager page's list exists, dialog opens a row's action dialog
 * and returns it, and tap sends real touch events. After each claim the test idles the main looper
 * before waiting for the toast. The signed-in guest starts with 1700 points, so the balances
 * asserted follow from the order of claims in each test.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.adapters.ClaimedVoucherRecyclerAdapter;
import com.alnorel.mobileconcierge.fragments.LoyaltyVouchersFragment;
import com.alnorel.mobileconcierge.model.LoyaltyVoucher;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import servers.Servers;

import static com.alnorel.mobileconcierge.activities.HotelInfoActivityTest.row;
import static com.alnorel.mobileconcierge.activities.LoginActivityTest.waitForToast;
import static com.alnorel.mobileconcierge.activities.LoyaltyProfileActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoucherActivityTest {

    /** The list on the voucher screen's page (0 available, 1 my vouchers), once the vouchers have come. */
    static RecyclerView page(VoucherActivity activity, int page) {
        // The pager gets its adapter only once the vouchers have loaded, so the test waits for the
        // adapter before asking it for a page.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TestSupport.waitFor(() -> pager.getAdapter() != null);
        LoyaltyVouchersFragment f = (LoyaltyVouchersFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        // The fragment creates its list later than the page itself, so a second wait is needed
        // before the list can be returned.
        TestSupport.waitFor(() -> f.getVoucherRecyclerView() != null);
        return f.getVoucherRecyclerView();
    }

    /**
     * Reads the image's bitmap into ARGB pixels and decodes it with ZXing's QR reader; decode
     * throws if it finds no code, which fails the calling test.
     */
    static String qrText(ImageView qr) throws Exception {
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    @Test
    public void j37_claimTwoBreakfastsAndRedeemOneByQr() throws Exception {
        // Builds the screen from the same intent that the drawer's gift vouchers item starts, and
        // reuses that intent later to reopen the screen.
        Intent intent = LoyaltyProfileActivityTest.fromDrawer(R.id.menu_gift_vouchers);
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
        RecyclerView available = page(activity, 0);
        List<String> offered = rows(available);
        assertEquals(4, offered.size());
        assertTrue(offered.get(0), offered.get(0).startsWith("800 | Complimentary Breakfast | For all members"));
        assertTrue(offered.get(2), offered.get(2).contains("Need 800 points"));

        // The first add raises the quantity to 2 (1600 points); the second would need 2400 against
        // 1700 points, so it is refused with a toast and the total stays at 1600.
        row(available, 0).findViewById(R.id.voucher_action_button).performClick();
        Dialog claim = ShadowDialog.getLatestDialog();
        claim.findViewById(R.id.add_qty).performClick();
        claim.findViewById(R.id.add_qty).performClick();
        assertEquals("You do not have enough points", ShadowToast.getTextOfLatestToast());
        assertEquals("1600", ((TextView) claim.findViewById(R.id.voucher_total_points)).getText().toString());
        claim.findViewById(R.id.voucher_claim).performClick();
        // The claim runs as delayed work on the main looper; idling 400 ms of looper time lets it
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A successful claim switches the pager to the my vouchers page.
        TestSupport.waitFor(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 1);
        assertEquals("2 x Complimentary Breakfast claimed; 100 points left", ShadowToast.getTextOfLatestToast());
        // The server's balance confirms the deduction: 1700 − 2 × 800 = 100.
        assertEquals(100, VerifyPhoneActivityTest.loyalty().get("points").getAsInt());
        List<String> left = rows(available); // the guest has all the breakfasts one may claim
        assertEquals(3, left.size());
        assertTrue(left.toString(), left.get(0).contains("Spa Credit"));

        RecyclerView mine = page(activity, 1);
        List<String> claimed = rows(mine);
        assertEquals(2, claimed.size());
        // Each claimed breakfast is its own row, so the two claimed make two rows.
        assertTrue(claimed.get(0), claimed.get(0).startsWith("Complimentary Breakfast | 800 points | Purchased on"));
        row(mine, 0).findViewById(R.id.voucher_action_button).performClick();
        Dialog redeem = ShadowDialog.getLatestDialog();
        // The printed redeem code must equal the text encoded in the QR image.
        String code = ((TextView) redeem.findViewById(R.id.voucher_redeem_code)).getText().toString();
        assertEquals(code, qrText(redeem.findViewById(R.id.voucher_code_qrcode)));

        // The hotel scans the code; the guest's voucher shows as redeemed.
        Servers.call("POST", "https://backend.example/hotel/vouchers/redeem", "code=" + code);
        VoucherActivity again = Robolectric.buildActivity(VoucherActivity.class, intent).setup().get();
        List<String> after = rows(page(again, 1));
        assertTrue(after.toString(), after.stream().anyMatch(r -> r.contains("Redeemed on")));
    }

    @Test
    public void rules_claimQuantityFollowsPointsAndCapAndTheHotelChecksTiers() {
        LoyaltyProfileActivityTest.signIn();
        // Adds 3000 to the guest's 1700 points on the server.
        Servers.call("POST", "https://backend.example/hotel/points", "email=" + TestSupport.GUEST_EMAIL + "&points=3000");
        LoyaltyProfileActivity profile = Robolectric.buildActivity(LoyaltyProfileActivity.class).setup().get();
        // Waiting for the profile to show 4700 makes sure the server has the new balance before
        // the voucher screen loads it.
        TestSupport.waitFor(() -> TestSupport.text(profile, R.id.profile_points).equals("4700 points"));
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView available = page(activity, 0);

        // Breakfast, 800 points, 2 a guest: the cap binds before the points; the quantity stays at least 1.
        Dialog d = dialog(available, 0);
        assertEquals("(Max 2 per person)", text(d, R.id.voucher_max_claimable_quantity));
        // The first add reaches the cap of 2; the second is refused with the cap toast, not the
        // points toast.
        for (int i = 0; i < 2; i++) d.findViewById(R.id.add_qty).performClick();
        assertEquals("Sorry, you cannot claim more than 2 vouchers", ShadowToast.getTextOfLatestToast());
        // Three subtractions from 2 go below the floor, and the extra ones are ignored.
        for (int i = 0; i < 3; i++) d.findViewById(R.id.subtract_qty).performClick();
        assertEquals("1 voucher", text(d, R.id.voucher_quantity));
        // Late checkout, 400 points, uncapped: the points bind at 11.
        d = dialog(available, 3);
        assertEquals(View.GONE, d.findViewById(R.id.voucher_max_claimable_quantity).getVisibility());
        // 4700 / 400 = 11.75, so the quantity rises from 1 to 11 and the eleventh press is
        // refused; 11 × 400 = 4400.
        for (int i = 0; i < 11; i++) d.findViewById(R.id.add_qty).performClick();
        assertEquals("You do not have enough points", ShadowToast.getTextOfLatestToast());
        assertEquals("11 vouchers", text(d, R.id.voucher_quantity));
        assertEquals("4400", text(d, R.id.voucher_total_points));
        // Airport transfer, one a guest: a single claim button, no quantity.
        d = dialog(available, 2);
        assertEquals(View.GONE, d.findViewById(R.id.voucher_quantity_container).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.voucher_claim_one_voucher).getVisibility());
        // Spa credit is for Gold and Platinum: shown, but the hotel refuses a Silver member's claim.
        assertTrue(LoyaltyProfileActivityTest.texts(row(available, 1)).contains("For Gold, Platinum members only"));
        d = dialog(available, 1);
        d.findViewById(R.id.voucher_claim).performClick();
        // The refusal comes from the server, not the dialog, so the claim must actually run before
        // the toast appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestSupport.waitFor(() -> "This voucher is not offered at your tier".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused claim the button is enabled again, and the balance is still 4700, so
        // nothing was deducted.
        assertTrue(d.findViewById(R.id.voucher_claim).isEnabled());
        assertEquals(4700, VerifyPhoneActivityTest.loyalty().get("points").getAsInt());
    }

    @Test
    public void errors_aStalledOrFailingGatewayLeavesTheListAndTheClaimToTryAgain() {
        LoyaltyProfileActivityTest.signIn();
        // Each gateway call replaces the previous switches. Here the vouchers request is held, and
        // the app reports it as having no connection.
        TestSupport.gateway("stall=vouchers");
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_container);
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("No internet connection", TestSupport.text(activity, R.id.error_message));
        // The gateway's own error page.
        TestSupport.gateway("stall=&down=vouchers");
        activity.findViewById(R.id.retry).performClick();
        TestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong", TestSupport.text(activity, R.id.error_message));

        // Only the claim path is down now, so retry loads the list and just the claim fails.
        TestSupport.gateway("down=vouchers/claim");
        activity.findViewById(R.id.retry).performClick();
        Dialog d = dialog(page(activity, 0), 0);
        View claim = d.findViewById(R.id.voucher_claim);
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitForToast("Something went wrong");
        // A failed claim must leave the button enabled so the guest can try again.
        assertTrue(claim.isEnabled());
        // Holding the claim request: the app gives up on it and enables the button again.
        TestSupport.gateway("down=&stall=vouchers/claim");
        claim.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestSupport.waitFor(claim::isEnabled);
        // The held claim is let go to the error page, so it claims nothing.
        TestSupport.gateway("stall=&down=vouchers/claim");
        // Neither failed claim cost points: the balance is still the starting 1700.
        assertEquals(1700, VerifyPhoneActivityTest.loyalty().get("points").getAsInt());
    }

    @Test
    public void claims_oneClaimATapEachOnTopOfMyVouchersAlsoAfterTheScreenTurns() {
        LoyaltyProfileActivityTest.signIn();
        // Loading the list once before recreate means the recreated activity (as after a rotation)
        // must show its pages again.
        ActivityController<VoucherActivity> controller = Robolectric.buildActivity(VoucherActivity.class).setup();
        page(controller.get(), 0);
        VoucherActivity activity = controller.recreate().get();
        RecyclerView available = page(activity, 0);
        // Tapped twice before the claim starts: one breakfast.
        View claim = dialog(available, 0).findViewById(R.id.voucher_claim);
        // The second tap arrives while the claim is still pending; a disabled view ignores touch
        // clicks, so only one breakfast is claimed (1700 − 800 = 900).
        tap(claim);
        tap(claim);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitForToast("1 x Complimentary Breakfast claimed; 900 points left");
        RecyclerView claimed = page(activity, 1);
        List<String> mine = null;
        // Each late checkout costs 400 points: 900 → 500 → 100.
        for (String left : new String[]{"500", "100"}) {
            List<String> offered = rows(available);
            // The late checkout row is looked up by name each round because its position in the
            // offered list can change after a claim.
            dialog(available, offered.indexOf(offered.stream().filter(r -> r.contains("Late Checkout")).findFirst().get()))
                    .findViewById(R.id.voucher_claim).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            waitForToast("1 x Late Checkout claimed; " + left + " points left");
            mine = rows(claimed);
        }
        // The newest claims come first: the two late checkouts above the earlier breakfast.
        assertEquals(mine.toString(), 3, mine.size());
        assertTrue(mine.toString(), mine.get(0).startsWith("Late Checkout") && mine.get(1).startsWith("Late Checkout"));
        assertTrue(mine.toString(), mine.get(2).startsWith("Complimentary Breakfast"));
    }

    @Test
    public void rows_aRecycledRowShowsOnlyItsOwnTiersAndState() {
        LoyaltyProfileActivityTest.signIn();
        VoucherActivity activity = Robolectric.buildActivity(VoucherActivity.class).setup().get();
        RecyclerView available = page(activity, 0);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        // The breakfast's row (all three tiers) shows the airport transfer (Platinum alone).
        RecyclerView.Adapter adapter = ((LoyaltyVouchersFragment) pages.getItem(0)).getRecyclerAdapter();
        // Binds position 2's data into the holder shown for position 0; the three tier badges left
        // from the breakfast must be replaced by the transfer's single one.
        RecyclerView.ViewHolder row = available.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(row, 2);
        assertEquals(1, ((ViewGroup) row.itemView.findViewById(R.id.voucher_tier_colored_container)).getChildCount());

        // Statuses as a hotel may write them, in lower case.
        List<LoyaltyVoucher> claimed = new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create().fromJson(
                "[{\"name\":\"Late Checkout\",\"status\":\"expired\",\"expiry\":\"2026-01-05 00:00:00\"},"
                        + "{\"name\":\"Complimentary Breakfast\",\"status\":\"used\",\"redeemed_on\":\"2026-01-02 09:30:00\"}]",
                new TypeToken<List<LoyaltyVoucher>>() {}.getType());
        ClaimedVoucherRecyclerAdapter mine = new ClaimedVoucherRecyclerAdapter(activity, claimed, (LoyaltyVouchersFragment) pages.getItem(1));
        RecyclerView.ViewHolder stamped = mine.createViewHolder(page(activity, 1), mine.getItemViewType(0));
        // The same holder is bound first as expired and then as used; each bind must show its own
        // label and a day–month–year date.
        mine.bindViewHolder(stamped, 0);
        assertEquals("Expired on 05 Jan 2026", TestSupport.text(stamped.itemView, R.id.voucher_action_date));
        mine.bindViewHolder(stamped, 1);
        assertEquals("Redeemed on 02 Jan 2026", TestSupport.text(stamped.itemView, R.id.voucher_action_date));
    }

    /** A finger's tap, which a disabled view does not take as a click. */
    static void tap(View v) {
        // Down and up share one time stamp at point (1,1), so the view sees them as a tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The click from the up event is posted to the main looper, so idling is needed for it to
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog(RecyclerView available, int position) {
        row(available, position).findViewById(R.id.voucher_action_button).performClick();
        // The click opens the dialog at once, so the latest dialog shown is this row's dialog.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
