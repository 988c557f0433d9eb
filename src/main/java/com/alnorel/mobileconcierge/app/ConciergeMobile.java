/*
 * Application class that keeps process-wide services: a Volley request queue, a Picasso image
 * loader on a single background thread, the organisation preferences, a database helper, and two
 * shared in-memory values. Its constructor records itself in a static field, so any code can reach
 * these services through getInstance. onCreate sets up crash reporting, the database, preferences
 * and Picasso. It then subscribes to a messaging topic and tags crash reports with the user and
 * device.
 */
package com.alnorel.mobileconcierge.app;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.database.DatabaseHelper;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Method;
import java.util.concurrent.Executors;

public class ConciergeMobile extends MultiDexApplication {

    private static ConciergeMobile conciergeMobile;
    private RequestQueue mRequestQueue;
    private Picasso picasso;
    private SharedPreferences sharedPreferences;
    private DatabaseHelper databaseHelper;
    private boolean showLoyaltyDialog;
    private String organizationName;
    /**
     * Default request tag, taken from this class's full name.
     */
    private static final String TAG = ConciergeMobile.getInstance().getClass().getName();

    public ConciergeMobile() {
        // The instance Android creates for the process is stored here, and getInstance normally
        // returns it.
        conciergeMobile = this;
    }

    public static synchronized ConciergeMobile getInstance() {
        if(conciergeMobile == null)
        {
            conciergeMobile = new ConciergeMobile();
        }
        return conciergeMobile;
    }

    /**
     * Tagging lets cancelPendingRequests remove the request later by the same tag; the queue is
     * created on first use.
     */
    public<T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // There is nothing to cancel if no request has created the queue yet.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public Picasso getPicasso() {
        if(picasso == null){
            // A single-thread executor fetches images one at a time. onCreate builds the same
            // loader, so this branch only runs when called before onCreate.
            picasso = new Picasso.Builder(this).executor(Executors.newSingleThreadExecutor()).build();
        }
        return picasso;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Uses the application context, so the queue is not tied to any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public SharedPreferences getSharedPreference() {
        if(sharedPreferences == null){
            sharedPreferences = getSharedPreferences(GlobalVar.ORG_USER_PREFERENCE, MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public boolean isShowLoyaltyDialog() {
        return showLoyaltyDialog;
    }

    /**
     * Empty email or name values are skipped, while the device id is always attached. The
     * preference helper must return non-null strings, since isEmpty is called on them.
     */
    public void logCrashlyticsInfo() {
        String userEmail = Helper.getUserInfoFromPref(GlobalVar.USER_EMAIL);
        if(!userEmail.isEmpty()) {
            Crashlytics.setUserEmail(userEmail);
        }

        String userName = Helper.getUserInfoFromPref(GlobalVar.USER_NAME);
        if(!userName.isEmpty()) {
            Crashlytics.setUserName(userName);
        }

        String deviceId = Helper.getDeviceId();
        Crashlytics.setString("Device Id", deviceId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first so it can report failures in the startup steps that
        // follow.
        Fabric.with(this, new Crashlytics());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        sharedPreferences = getSharedPreferences(GlobalVar.ORG_USER_PREFERENCE, MODE_PRIVATE);
        picasso = new Picasso.Builder(this).executor(Executors.newSingleThreadExecutor()).build();
        // Subscribes this device to a fixed messaging topic on every launch.
        FirebaseMessaging.getInstance().subscribeToTopic("organisation_304766");
        logCrashlyticsInfo();

        // Allow file:// URIs to be shared on Android N and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The method is looked up by reflection because it is not part of the public SDK;
                // any failure is only printed and startup continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOrganizationName(String name) {
        this.organizationName = name;
    }

    public void setShowLoyaltyDialog(boolean showLoyaltyDialog) {
        this.showLoyaltyDialog = showLoyaltyDialog;
    }

}
