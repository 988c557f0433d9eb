/*
 * Checks phone verification by a texted code through its two steps, VerifyPhoneFragment1 for the
 * number and VerifyPhoneFragment2 for the code. It also covers number validation, code expiry,
 * resending, failures and rotation. The helpers read the server's guest list and texted messages
 * over Servers.call, so each check compares the screen with what the server holds. type enters the
 * code one character at a time. A test finds the code step by waiting for the fragment container
 * to hold VerifyPhoneFragment2, and keeps that fragment in a one-element array so the waiting
 * lambda can store it.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.SharedPreferences;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.TestSupport;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.fragments.VerifyPhoneFragment1;
import com.alnorel.mobileconcierge.fragments.VerifyPhoneFragment2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import servers.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneActivityTest {

    /** The guest's record on the server (hotel side). */
    static JsonObject guest(String email) {
        // Searches the hotel's guest list for the given email and returns the first match. If no
        // guest matches, the test fails with an AssertionError.
        for (JsonElement g : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/guests", null)).getAsJsonArray())
            if (email.equals(g.getAsJsonObject().get("email").getAsString())) return g.getAsJsonObject();
        throw new AssertionError("No guest " + email);
    }

    /** The sample guest's loyalty record on the server. */
    static JsonObject loyalty() {
        return guest(TestSupport.GUEST_EMAIL).getAsJsonObject("guest_loyalty");
    }

    /** The code last texted to the number, as the guest reads it on the phone (the hotel side lists the texts with the mail). */
    static String textedCode(String phone) {
        String code = null;
        // Every message to the number is read, and a later one overwrites an earlier one, so the
        // result is the newest code. The match is on the recipient ending in a space and the
        // number, and the code is the first 4 characters of the text. Returns null when the number
        // has had no text.
        for (JsonElement m : JsonParser.parseString(Servers.call("GET", "https://backend.example/hotel/mail", null)).getAsJsonArray())
            if (m.getAsJsonObject().get("to").getAsString().endsWith(" " + phone)) code = m.getAsJsonObject().get("text").getAsString().substring(0, 4);
        return code;
    }

    /** Types the text a character at a time, as a guest does. */
    static void type(EditText field, String text) {
        // Appending one character at a time fires the field's listeners per keystroke, unlike a
        // single setText.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    @Test
    public void j32_verifyANewNumberByOtp() {
        TestSupport.signIn();
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        TextView send = activity.findViewById(R.id.send_code_button);
        // Send stays disabled until a number is entered.
        assertFalse(send.isEnabled());

        activity.findViewById(R.id.ccp).performClick();
        // The third country in the picker is chosen. Later assertions show that it is country code
        // 44.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) activity.findViewById(R.id.verify_contact_num)).setText("7700900123");
        assertEquals("Verify", ((TextView) activity.findViewById(R.id.phone_verify)).getText().toString());
        send.performClick();
        Fragment[] step2 = new Fragment[1];
        TestSupport.waitFor(() -> (step2[0] = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof VerifyPhoneFragment2);
        // The code is not passed between fragments. It only reaches the test through the texted
        // message.
        assertNull(step2[0].getArguments().getString("code")); // the code goes to the phone alone
        String otp = textedCode("7700900123");
        assertEquals("Enter the 4-digit code sent to +44-7700900123", ((TextView) step2[0].getView().findViewById(R.id.code_verification_content)).getText().toString());

        EditText digits = step2[0].getView().findViewById(R.id.token_field_helper);
        // A wrong code is one that differs from the real one. If the real code is 1111 the test
        // types 2222, otherwise it types 1111.
        type(digits, otp.equals("1111") ? "2222" : "1111");
        step2[0].getView().findViewById(R.id.verify_phone_button).performClick();
        TestSupport.waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A wrong code keeps the screen open and leaves the server's phone unchanged.
        assertFalse(guest(TestSupport.GUEST_EMAIL).get("phone").getAsString().equals("7700900123"));

        digits.setText("");
        type(digits, otp);
        step2[0].getView().findViewById(R.id.verify_phone_button).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Your number is verified", ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        assertEquals("7700900123", prefs.getString(GlobalVar.USER_PHONE, ""));
        // The country code is saved both on the device and on the server, next to the number.
        assertEquals(44, prefs.getInt(GlobalVar.USER_COUNTRY_CODE, 0));
        assertTrue(prefs.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false));
        assertEquals("7700900123", guest(TestSupport.GUEST_EMAIL).get("phone").getAsString());
        assertEquals(44, guest(TestSupport.GUEST_EMAIL).get("country_code").getAsInt());
    }

    @Test
    public void rules_tenDigitNumberAndACodeThatExpiresInFiveMinutes() {
        LoyaltyProfileActivityTest.signIn();
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.verify_contact_num);
        // This input, eight digits with a space, is refused with an error on the field. The screen
        // stays on the number step.
        number.setText("98765 432");
        activity.findViewById(R.id.send_code_button).performClick();
        assertEquals("Please enter valid contact no.", ((TextInputLayout) activity.findViewById(R.id.verify_contact_num_wrapper)).getError().toString());
        // Pending work is run so a wrong fragment switch would show up before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VerifyPhoneFragment1);

        number.setText("9123456780");
        activity.findViewById(R.id.send_code_button).performClick();
        Fragment[] step2 = new Fragment[1];
        TestSupport.waitFor(() -> (step2[0] = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof VerifyPhoneFragment2);
        View view = step2[0].getView();
        // Advancing the main looper by five minutes runs the countdown to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("Code expired", ((TextView) view.findViewById(R.id.verify_phone_countdown)).getText().toString());
        type(view.findViewById(R.id.token_field_helper), textedCode("9123456780"));
        view.findViewById(R.id.verify_phone_button).performClick();
        // Once expired, even the right code is refused, and the number is not saved.
        assertEquals("The code has expired. Please ask for a new one", ShadowToast.getTextOfLatestToast());
        assertFalse(Helper.getUserInfoFromPref(GlobalVar.USER_PHONE).equals("9123456780"));

        // A gateway's error page is told as a connection error.
        TestSupport.gateway("down=otp");
        view.findViewById(R.id.resend_phone).performClick();
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        // When resending fails, the resend button stays visible so the guest can try again.
        assertEquals(View.VISIBLE, view.findViewById(R.id.resend_phone).getVisibility());
        // down= clears the failures so the next resend reaches the server.
        TestSupport.gateway("down=");

        view.findViewById(R.id.resend_phone).performClick();
        // A successful resend hides the button. textedCode then returns the newest code, not the
        // expired one.
        TestSupport.waitFor(() -> view.findViewById(R.id.resend_phone).getVisibility() == View.GONE);
        ((EditText) view.findViewById(R.id.token_field_helper)).setText("");
        type(view.findViewById(R.id.token_field_helper), textedCode("9123456780")); // the new code
        view.findViewById(R.id.verify_phone_button).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("9123456780", guest(TestSupport.GUEST_EMAIL).get("phone").getAsString());
    }

    /** A gateway's error page (HTML, not JSON) for the code or the update is told as a connection error. */
    @Test
    public void gatewayErrorPagesAreToldAsConnectionErrors() {
        TestSupport.signIn();
        VerifyPhoneActivity activity = Robolectric.buildActivity(VerifyPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.verify_contact_num)).setText("9123456780");
        TestSupport.gateway("down=otp,phone");
        activity.findViewById(R.id.send_code_button).performClick();
        // With both the code and phone calls down, sending fails and the screen stays on step 1.
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VerifyPhoneFragment1);

        TestSupport.gateway("down=phone");
        ShadowToast.reset();
        activity.findViewById(R.id.send_code_button).performClick();
        Fragment[] step2 = new Fragment[1];
        TestSupport.waitFor(() -> (step2[0] = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof VerifyPhoneFragment2);
        // Only the phone call is down now, so the code is sent and read from the server.
        type(step2[0].getView().findViewById(R.id.token_field_helper), textedCode("9123456780"));
        step2[0].getView().findViewById(R.id.verify_phone_button).performClick();
        TestSupport.waitFor(() -> "Please check your connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The failed update keeps the screen open and leaves the stored phone unchanged.
        assertFalse("9123456780".equals(Helper.getUserInfoFromPref(GlobalVar.USER_PHONE)));
    }

    /** A rotation keeps the step on screen, alone in the container. */
    @Test
    public void rotationKeepsTheStep() {
        TestSupport.signIn();
        ActivityController<VerifyPhoneActivity> controller = Robolectric.buildActivity(VerifyPhoneActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreating, the container holds one fragment, not a restored copy plus a new one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        ((EditText) controller.get().findViewById(R.id.verify_contact_num)).setText("9123456780");
        controller.get().findViewById(R.id.send_code_button).performClick();
        TestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof VerifyPhoneFragment2);

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate replaces the activity, so the current one is fetched again from the controller.
        VerifyPhoneActivity activity = controller.get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        Fragment step2 = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(step2 instanceof VerifyPhoneFragment2);
        // The code sent before the rotation still verifies on the restored step.
        type(step2.getView().findViewById(R.id.token_field_helper), textedCode("9123456780"));
        step2.getView().findViewById(R.id.verify_phone_button).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("9123456780", guest(TestSupport.GUEST_EMAIL).get("phone").getAsString());
    }
}
