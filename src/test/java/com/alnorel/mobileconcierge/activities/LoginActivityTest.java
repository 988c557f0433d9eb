/*
 * Drives the sign-in screen against the test servers, each test starting from the splash and
 * following it into this screen. The tests cover sign-up, sign-in, password reset, skipping,
 * Google, Facebook and a gateway's error pages. Server answers arrive off the main thread, so
 * waits poll a condition while the main looper runs forward. signedInAndShown checks what the
 * sign-in stored against the guest record that hotelGuest fetches from the servers. It then builds
 * the dashboard the screen started and checks that the dashboard shows the guest as signed in.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The launcher's way in: the splash opens this screen with source SplashScreenActivity. */
    private LoginActivity openFromSplash() {
        // The servers are prepared before the splash is built, so the calls the app makes while
        // starting find them.
        TestSupport.servers();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The intent for this screen is read only after the splash is finishing, when it has been
        // started.
        TestSupport.waitFor(splash::isFinishing);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // 800 ms of looper time lets the screen's posted opening steps run before any test touches
        // its views.
        idle(800);
        return login;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the servers' answer, letting the screens' delayed steps run meanwhile. */
    static void until(BooleanSupplier condition) {
        // Each poll first runs 100 ms of main-looper time, so callbacks posted back from the
        // network threads can run before the condition is read again.
        TestSupport.waitFor(() -> {
            idle(100);
            return condition.getAsBoolean();
        });
    }

    /**
     * Sets a field's text directly, so any text watchers and validation see it as typed.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads every guest the hotel backend holds and returns the first whose email matches, or null
     * when none does. The null result lets a test assert that an account was not created.
     */
    private static JsonObject hotelGuest(String email) {
        for (JsonElement e : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/guests", null)).getAsJsonArray())
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** What saveInfo stores is there, and the dashboard the login opens shows the signed-in guest. */
    private static void signedInAndShown(LoginActivity login, String name, String email) {
        // The screen finishing marks a completed sign-in; only then are the preferences read.
        TestSupport.waitFor(login::isFinishing);
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        assertTrue(prefs.getBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, false));
        assertEquals(name, prefs.getString(GlobalVar.USER_NAME, null));
        assertEquals(email, prefs.getString(GlobalVar.USER_EMAIL, null));
        // The saved token must equal the token the server issued for that email, not one made up
        // on the device.
        assertEquals(hotelGuest(email).get("token").getAsString(), prefs.getString(GlobalVar.TOKEN, null));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        TextView welcomeName = dashboard.findViewById(R.id.guest_name);
        // guest_name exists only for guests shown the welcome view; for them tap_button leads on
        // to the modules.
        if (welcomeName != null) {
            // A checked-in guest is welcomed by name first.
            assertEquals(name, welcomeName.getText().toString());
            dashboard.findViewById(R.id.tap_button).performClick();
        }
        // The module container appears only after the dashboard's own server answer, so the wait
        // keeps the looper running until it is visible.
        until(() -> dashboard.findViewById(R.id.module_container) != null
                && dashboard.findViewById(R.id.module_container).getVisibility() == View.VISIBLE);
        // A signed-in guest sees the profile item and not sign-in, the reverse of what happens
        // after skipping.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_profile).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.menu_sign_in).getVisibility());
    }

    @Test
    public void j2_signUpByEmailWithReferralCode() {
        LoginActivity login = openFromSplash();
        // The sample guest's own referral code is read from the server, so the valid case uses a
        // code that exists.
        String code = hotelGuest(TestSupport.GUEST_EMAIL).getAsJsonObject("guest_loyalty").get("referral_code").getAsString();

        login.findViewById(R.id.referral_code).performClick();
        Dialog referral = ShadowDialog.getLatestDialog();
        // An unknown code is applied first. It is refused only at sign-up, whose toast names it,
        // and no account is created for the email.
        type(referral.getWindow().getDecorView(), R.id.referral_code, "NOSUCH1");
        referral.findViewById(R.id.apply_code).performClick();
        type(login.getWindow().getDecorView(), R.id.sign_up_name, "Ravi Menon");
        type(login.getWindow().getDecorView(), R.id.sign_up_email, "ravi.menon@example.com");
        type(login.getWindow().getDecorView(), R.id.sign_up_password, "secret7");
        login.findViewById(R.id.sign_up).performClick();
        waitForToast("The referral code NOSUCH1 is not valid");
        assertNull(hotelGuest("ravi.menon@example.com"));

        // The refused code is removed before the valid one is applied, and the success text must
        // name the new code.
        login.findViewById(R.id.remove_referral).performClick();
        login.findViewById(R.id.referral_code).performClick();
        referral = ShadowDialog.getLatestDialog();
        type(referral.getWindow().getDecorView(), R.id.referral_code, code);
        referral.findViewById(R.id.apply_code).performClick();
        assertTrue(((TextView) login.findViewById(R.id.referral_success_code)).getText().toString().contains(code));
        login.findViewById(R.id.sign_up).performClick();

        signedInAndShown(login, "Ravi Menon", "ravi.menon@example.com");
        // token_provider records how the account was made: SIGN_UP here, and GOOGLE or FACEBOOK in
        // the tests below.
        assertEquals("SIGN_UP", hotelGuest("ravi.menon@example.com").get("token_provider").getAsString());
    }

    @Test
    public void j3_signInShowsTheServersMessageThenSignsIn() {
        LoginActivity login = openFromSplash();
        login.findViewById(R.id.show_sign_in).performClick();
        // 500 ms of looper time lets the switch to the sign-in form complete before its fields are
        // typed into.
        idle(500);
        View root = login.getWindow().getDecorView();
        type(root, R.id.sign_in_email, TestSupport.GUEST_EMAIL);
        type(root, R.id.sign_in_password, "wrong-password");
        login.findViewById(R.id.sign_in).performClick();
        // A wrong password shows the server's own message and leaves the guest signed out.
        waitForToast("The email or password is incorrect");
        assertFalse(Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN));

        type(root, R.id.sign_in_password, TestSupport.GUEST_PASSWORD);
        login.findViewById(R.id.sign_in).performClick();
        signedInAndShown(login, "Asha Rao", TestSupport.GUEST_EMAIL);
        SharedPreferences checkIn = login.getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, Activity.MODE_PRIVATE);
        // The check-in preference keeps the guest's rooms as one comma-separated string, here 205
        // then 101, and the loyalty points are kept as a long.
        assertEquals("205,101", checkIn.getString(GlobalVar.VAR_USER_ROOM_NUM, null));
        assertEquals(1700, ConciergeMobile.getInstance().getSharedPreference().getLong(GlobalVar.USER_LOYALTY_POINTS, 0));
    }

    @Test
    public void j4_forgotPasswordMailsAResetLink() {
        LoginActivity login = openFromSplash();
        login.findViewById(R.id.show_sign_in).performClick();
        idle(500);
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.enter_email_id, "nobody@example.com");
        dialog.findViewById(R.id.send_password).performClick();
        waitForToast("No account uses nobody@example.com");
        // An unknown address keeps the dialog open for another try. A known one closes it and puts
        // a reset mail in the server's mail store.
        assertTrue(dialog.isShowing());

        type(dialog.getWindow().getDecorView(), R.id.enter_email_id, TestSupport.GUEST_EMAIL);
        dialog.findViewById(R.id.send_password).performClick();
        waitForToast("We have sent a link to reset your password to " + TestSupport.GUEST_EMAIL);
        assertFalse(dialog.isShowing());
        assertTrue(Servers.call("GET", "https://backend.example/hotel/mail?email=" + TestSupport.GUEST_EMAIL, null).contains("Reset your password"));
    }

    @Test
    public void j5_skipSignInOpensTheDashboardOnlyFromTheSplash() {
        LoginActivity login = openFromSplash();
        // Skip is offered only when the source is the splash; opened with source DashboardActivity
        // it is hidden.
        assertEquals(View.VISIBLE, login.findViewById(R.id.skip_sign_in).getVisibility());
        login.findViewById(R.id.skip_sign_in).performClick();
        // Skipping is remembered in the preferences and opens the dashboard, which then offers
        // Sign in instead of the profile.
        assertTrue(Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_SKIPPED_LOGIN));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        until(() -> dashboard.findViewById(R.id.module_container) != null
                && dashboard.findViewById(R.id.module_container).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_sign_in).getVisibility());

        Intent fromDashboard = new Intent().putExtra(GlobalVar.SOURCE, "DashboardActivity");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, fromDashboard).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.skip_sign_in).getVisibility());
    }

    @Test
    public void j6_signInWithGoogle() {
        LoginActivity login = openFromSplash();
        login.findViewById(R.id.connect_google).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, chooser.intent.getAction());
        // The result must come back under request code 9001 for this same intent, or the screen
        // would not treat it as the Google answer.
        assertEquals(9001, chooser.requestCode);
        // An account without a profile photo.
        Intent account = new Intent()
                .putExtra("id", "g-4711").putExtra("email", "meera.iyer@example.com").putExtra("display_name", "Meera Iyer")
                .putExtra("id_token", "google-id-token-4711");
        // The account is handed back as the sign-in activity's OK result, and the screen continues
        // the sign-up from there. The account has no photo extra, so the stored photo is checked
        // as empty.
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, account);

        signedInAndShown(login, "Meera Iyer", "meera.iyer@example.com");
        assertEquals("", Helper.getUserInfoFromPref(GlobalVar.USER_PHOTO));
        assertEquals("GOOGLE", hotelGuest("meera.iyer@example.com").get("token_provider").getAsString());
    }

    @Test
    public void j7_signInWithFacebook() {
        LoginActivity login = openFromSplash();
        // An error from the login service is told, and the wait dialog goes.
        login.findViewById(R.id.connect_facebook).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // An error extra inside an OK result still counts as a failure: the screen shows its
        // sign-up error toast and dismisses the wait dialog.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "Network unreachable"));
        assertEquals(login.getString(R.string.there_was_some_error_signing_up), ShadowToast.getTextOfLatestToast());
        assertFalse(wait.isShowing());

        login.findViewById(R.id.connect_facebook).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, dialog.intent.getAction());
        assertEquals(LoginManager.REQUEST_CODE, dialog.requestCode);
        // The Facebook answer carries the token, id, names, email and birthday that the screen
        // turns into the guest's account.
        Intent result = new Intent().putExtra("access_token", "fb-token-99")
                .putExtra("id", "10099").putExtra("first_name", "Kabir").putExtra("last_name", "Shah")
                .putExtra("email", "kabir.shah@example.com").putExtra("birthday", "07/04/1990");
        shadowOf(login).receiveResult(dialog.intent, Activity.RESULT_OK, result);

        signedInAndShown(login, "Kabir Shah", "kabir.shah@example.com");
        JsonObject guest = hotelGuest("kabir.shah@example.com");
        assertEquals("FACEBOOK", guest.get("token_provider").getAsString());
        // The birthday arrives as 07/04/1990 and is stored as 04 Jul 1990, so it is read month
        // first.
        assertEquals("04 Jul 1990", guest.get("dob").getAsString());
        // The photo address is built from the Facebook id, here 10099, asking for a picture 500
        // high.
        assertEquals("https://graph.facebook.com/10099/picture?height=500", Helper.getUserInfoFromPref(GlobalVar.USER_PHOTO));
    }

    /** SignUpFragment's rules: letter words for the name, an email address, at least six characters of password. */
    @Test
    public void signUpFieldRules() {
        LoginActivity login = openFromSplash();
        View root = login.getWindow().getDecorView();
        TextInputLayout name = login.findViewById(R.id.sign_up_name_wrapper);
        TextInputLayout email = login.findViewById(R.id.sign_up_email_wrapper);
        TextInputLayout password = login.findViewById(R.id.sign_up_password_wrapper);
        // Each case breaks one rule, and the last column names the field that should report it.
        // The cases are a digit in the name, two spaces between name words, an address with no dot
        // after the @, and a five-character password. The apostrophe and hyphen in the third name
        // are allowed.
        String[][] cases = {
                {"Ravi1", "ravi@example.com", "secret7", "name"},
                {"Ravi  Menon", "ravi@example.com", "secret7", "name"},
                {"D'Souza-Rao Ann", "ravi@example", "secret7", "email"},
                {"Ravi", "ravi@example.com", "five5", "password"},
        };
        for (String[] c : cases) {
            type(root, R.id.sign_up_name, c[0]);
            type(root, R.id.sign_up_email, c[1]);
            type(root, R.id.sign_up_password, c[2]);
            login.findViewById(R.id.sign_up).performClick();
            // The check reports the first field with its error enabled, taken in the order name,
            // email, password.
            assertEquals(c[3], name.isErrorEnabled() ? "name" : email.isErrorEnabled() ? "email" : password.isErrorEnabled() ? "password" : "none");
        }
        type(root, R.id.sign_up_password, "sixsix");
        login.findViewById(R.id.sign_up).performClick();
        assertFalse(name.isErrorEnabled() || email.isErrorEnabled() || password.isErrorEnabled());
        TestSupport.waitFor(login::isFinishing);
        assertNotNull(hotelGuest("ravi@example.com"));
    }

    /** A gateway's error page (HTML, not JSON) for sign-up, sign-in or the reset link is told as a connection error. */
    @Test
    public void gatewayErrorPagesAreToldAsConnectionErrors() {
        LoginActivity login = openFromSplash();
        // From here on, the gateway answers the signup, login and password calls with an HTML
        // error page instead of JSON.
        TestSupport.gateway("down=signup,login,password");
        View root = login.getWindow().getDecorView();
        type(root, R.id.sign_up_name, "Ravi Menon");
        type(root, R.id.sign_up_email, "ravi.menon@example.com");
        type(root, R.id.sign_up_password, "secret7");
        login.findViewById(R.id.sign_up).performClick();
        waitForToast("Please check your connection");
        // The screen stays open after the failure, so the same screen is reused for sign-in below.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.show_sign_in).performClick();
        idle(500);
        type(root, R.id.sign_in_email, TestSupport.GUEST_EMAIL);
        type(root, R.id.sign_in_password, TestSupport.GUEST_PASSWORD);
        // Sign-up left a toast with the same text, so it is cleared; otherwise the wait would pass
        // at once on the old toast.
        ShadowToast.reset();
        login.findViewById(R.id.sign_in).performClick();
        waitForToast("Please check your connection");
        assertFalse(Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN));

        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.enter_email_id, TestSupport.GUEST_EMAIL);
        dialog.findViewById(R.id.send_password).performClick();
        // The reset dialog words its message differently, internet connection, and stays open for
        // a retry.
        waitForToast("Please check your internet connection");
        assertTrue(dialog.isShowing());
    }
}
