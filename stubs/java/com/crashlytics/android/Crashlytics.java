// Stand-in for Crashlytics: crash reports are not sent anywhere; it keeps the user and the keys it
// is told, for the process's life.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void setUserEmail(String email) {
        values.put("user email", email);
    }

    public static synchronized void setUserName(String name) {
        values.put("user name", name);
    }

    public static synchronized void setString(String key, String value) {
        values.put(key, value);
    }

    /** What it was told: "user email", "user name" and the keys given to setString. */
    public static synchronized Map<String, String> getValues() {
        return new HashMap<>(values);
    }
}
