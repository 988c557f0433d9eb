package com.alnorel.mobileconcierge;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.activities.DashboardActivity;
import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.activities.SplashScreenActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import servers.Servers;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement servers, waiting on the main looper for Volley's answers, and the guest's ways through the screens. */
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

    /**
     * Sets the gateway in front of the backend's API: "down=a,b" answers paths starting with a or b
     * with a 502 HTML page, "stall=a" holds them unanswered; "down=" or "stall=" clears (as each reset does).
     */
    public static void gateway(String setting) {
        Servers.call("POST", "https://backend.example/hotel/gateway", setting);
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

    /** The dashboard as the app opens it, past the checked-in guest's welcome, once its grid shows; the screens started before are let go. */
    public static DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        View welcome = dashboard.findViewById(R.id.tap_button);
        if (welcome != null) welcome.performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            RecyclerView grid = dashboard.findViewById(R.id.recycler_view);
            return grid != null && grid.getAdapter() != null && grid.isShown() && grid.getChildCount() > 0;
        });
        drain(dashboard);
        return dashboard;
    }

    /** Clicks the dashboard's tile named name; the screen it starts, once the module's data has come. */
    public static Intent open(DashboardActivity dashboard, String name) {
        return starts(dashboard, () -> clickRow(dashboard.findViewById(R.id.recycler_view), name));
    }

    /** The tile named name of a new dashboard (the guest signed in or not before): the screen it starts. */
    public static Intent fromDashboard(String name) {
        return open(dashboard(), name);
    }

    /** Does the action and returns the screen it starts, waiting for the servers' answers; the screens started before are let go. */
    public static Intent starts(Activity from, Runnable action) {
        drain(from);
        action.run();
        return next(from);
    }

    /** The next screen the activity starts, waiting for the servers' answers (started screens are kept app-wide, latest first; the others are let go). */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        drain(activity);
        return next[0];
    }

    /** Forgets the screens started so far, so the next one looked at is new. */
    public static void drain(Activity any) {
        while (shadowOf(any).getNextStartedActivity() != null) ;
    }

    /** Taps the row of the list that shows text (or text in title case), scrolling to it as the guest does. */
    public static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
            if (h != null && (shown(h.itemView, text) || shown(h.itemView, Helper.toCamelCase(text)))) {
                h.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Whether a view under root shows exactly this text. */
    public static boolean shown(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++)
                if (shown(((ViewGroup) root).getChildAt(k), text)) return true;
        return false;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
