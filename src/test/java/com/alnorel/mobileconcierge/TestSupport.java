package com.alnorel.mobileconcierge;

import android.os.Looper;

import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.activities.SplashScreenActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import servers.Servers;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement servers, and waiting on the main looper for Volley's answers. */
public final class TestSupport {

    /** The sample hotel's guest (stubs/server/hotel.json): checked in, Silver tier. */
    public static final String GUEST_EMAIL = "asha.rao@example.com";
    public static final String GUEST_PASSWORD = "welcome123";

    private TestSupport() {
    }

    /** Starts the replacement servers (once a JVM) with the sample hotel's state. */
    public static void servers() {
        Servers.start();
        Servers.reset();
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the servers and the app's launcher, which loads and stores the hotel as the other screens read it. */
    public static void startApp() {
        servers();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(splash::isFinishing);
    }

    /** Starts the app and signs the sample guest in through the sign-in screen's own call. */
    public static void signIn() {
        startApp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.checkSignInCredentials(GUEST_EMAIL, GUEST_PASSWORD);
        waitFor(() -> Helper.getUserInfoFromPrefBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN));
    }
}
