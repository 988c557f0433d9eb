package com.alnorel.mobileconcierge;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import servers.Servers;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the replacement servers, and waiting on the main looper for Volley's answers. */
public final class TestSupport {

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
}
