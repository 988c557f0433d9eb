/*
 * Shows the user's stored email with a status label and lets them send it for verification. Each
 * time the screen starts, setDataInFields themes the views and prefills the field from shared
 * preferences. It then starts a GET of the profile; saveInfo writes the result back to preferences
 * and redraws the label, or on failure the label is drawn from what is already stored. The verify
 * and resend actions POST the email through updateProfile and store it on success. A text watcher
 * compares the field with the stored email to switch the label and the button as the user types.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.User;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static com.alnorel.mobileconcierge.GlobalVar.*;

public class VerifyEmailActivity extends AppCompatActivity {

    /**
     * Status label next to the email field. It is bound in onCreate before onStart runs
     * setDataInFields, so the watcher, showVerificationStatusFromPref and saveInfo's callback all
     * find it set.
     */
    private TextView verifyEmail;
    /**
     * Kept in a field so the next onStart can detach the previous watcher before attaching a new
     * one; without that, one extra watcher would pile up on the field per start.
     */
    private TextWatcher emailWatcher;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets its custom fonts apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        // Setting toolbar
        Drawable newBack = ContextCompat.getDrawable(this, R.drawable.back_icon).mutate();
        newBack.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(newBack);
        setSupportActionBar(toolbar);

        verifyEmail = findViewById(R.id.verify_email);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's navigation icon, is treated as a back press.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the profile is fetched again and the
        // listeners are rebuilt each time the screen comes back into view.
        setDataInFields();
    }

    /**
     * Dims the view to 20% opacity and disables it; enableButton restores full opacity and
     * re-enables it.
     */
    private void disableButton(View button){
        button.setAlpha(0.2f);
        button.setEnabled(false);
    }

    private void enableButton(View button){
        button.setAlpha(1f);
        button.setEnabled(true);
    }

    /**
     * Fetches the profile with a GET to the profile URL. A non-null body goes to saveInfo, which
     * stores it and redraws the label. A Volley error, or an exception while starting the thread,
     * redraws the label from preferences instead.
     */
    private void getProfileInfo() {
        // while activity is open, if user press verify button from email, we need to reflect here
        // so we fetch the profile again to get updated verified status
        try {
            // The thread only builds and enqueues the request; Volley performs the network call on
            // its own threads.
            new Thread(new Runnable() {
                public void run() {
                    // Request a string response from the provided URL.
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, UrlBuilder
                            .getProfileUpdateUrl(VerifyEmailActivity.this),
                            new Response.Listener<String>(){
                                @Override
                                public void onResponse(String response) {
                                    if(response!=null) {
                                        saveInfo(response);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.logErrorException("ERROR", "error => " + error.toString());
                            showVerificationStatusFromPref();
                        }
                    })
                    {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<>();

                            // Sends the org token and user token from stored user info, plus a
                            // check-in token that is read from a separate preference file.
                            headers.put(ORG_TOKEN, Helper.getUserInfoFromPref(ORG_TOKEN));
                            headers.put(TOKEN, Helper.getUserInfoFromPref(TOKEN));
                            SharedPreferences checkInPreferences = getSharedPreferences(CHECK_IN_PREFERENCE, Context.MODE_PRIVATE);
                            // An empty string is sent when no check-in token has been stored.
                            headers.put(USER_TOKEN, checkInPreferences.getString(USER_TOKEN, ""));
                            return headers;
                        }
                    };
                    // A max retry count of -1 leaves no retry attempt, so the first failure goes
                    // straight to the error listener.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                            0,
                            -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Add the request to the RequestQueue.
                    ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
                }
            }).start();
        } catch (Exception ex) {
            showVerificationStatusFromPref();
        }
    }

    /**
     * Parses the JSON body into a User, using the app's date-time format for date fields, and
     * overwrites seven stored profile keys. apply() updates the in-memory preferences at once, so
     * the redraw posted at the end already reads the new verified flag.
     */
    private void saveInfo(final String response) {
        // Sync values to local storage
        SharedPreferences sharedPreference = ConciergeMobile.getInstance().getSharedPreference();

        User user = new GsonBuilder()
                .setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT).create()
                .fromJson(response, User.class);

        SharedPreferences.Editor editor = sharedPreference.edit();

        editor.putString(USER_NAME, user.getName());
        editor.putString(USER_EMAIL, user.getEmail());
        editor.putBoolean(USER_EMAIL_VERIFIED, user.isEmailVerified());
        editor.putBoolean(USER_PHONE_VERIFIED, user.isPhoneVerified());
        editor.putInt(USER_COUNTRY_CODE,user.getCountryCode());
        editor.putString(USER_PHONE,user.getPhone());
        editor.putString(USER_PHOTO, user.getPicUrl());
        editor.apply();

        // The label is a view, so it is redrawn through runOnUiThread; if this already runs on the
        // main thread, the redraw happens immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVerificationStatusFromPref();
            }
        });
    }

    /**
     * Binds the screen's views, starts the profile refresh, applies the theme color, prefills the
     * email and wires the verify button, the text watcher and the resend link. Called from
     * onStart, so all of this is redone on each start.
     */
    private void setDataInFields() {
        final TextView resendEmail = findViewById(R.id.resend_email);

        final TextInputLayout emailWrapper = findViewById(R.id.verify_email_wrapper);
        final EditText emailField = findViewById(R.id.verify_email_field);
        final TextView verifyButton = findViewById(R.id.verify_email_button);
        final TextView resendEmailText = findViewById(R.id.resend_email_text);
        final LinearLayout circleLayout  = findViewById(R.id.circle_drawable);
        final TextView iconContainer = findViewById(R.id.icon_container);
        final View sceneBg = findViewById(R.id.scene_bg);

        // The fetch only starts here; its result arrives later through the callbacks and then
        // overwrites whatever the label shows.
        getProfileInfo();

        // apply the org's theme color
        int themeColor = Color.parseColor(Helper.getThemeColor());
        sceneBg.setBackgroundColor(Color.parseColor(Helper.getThemeColor()));
        resendEmail.setTextColor(themeColor);
        iconContainer.setBackgroundColor(themeColor);
        // Requires the circle layout's background to be a LayerDrawable whose circle_color layer
        // is a GradientDrawable; any other drawable fails the cast.
        GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) circleLayout.getBackground()).findDrawableByLayerId(R.id.circle_color);
        gradientDrawable.setColor(themeColor);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.light_grey_fully_rounded_button);
        // Tints the grey rounded button shape with the theme color using OVERLAY blending.
        drawable.setColorFilter(themeColor, PorterDuff.Mode.OVERLAY);
        verifyButton.setBackground(drawable);
        // The button starts enabled; showVerificationStatusFromPref disables it later if the
        // stored email is already verified.
        enableButton(verifyButton);

        final SharedPreferences sharedPreference = ConciergeMobile.getInstance().getSharedPreference();

        // The watcher is attached only after this prefill, and the one from an earlier start is
        // removed first, so setting the stored email here does not trigger it.
        emailField.removeTextChangedListener(emailWatcher);
        // Falls back to an empty field when no email is stored.
        emailField.setText(sharedPreference.getString(USER_EMAIL, ""));
        // The resend link stays hidden until updateProfile succeeds and shows it.
        resendEmail.setVisibility(View.GONE);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String email = emailField.getText().toString();
                emailWrapper.setErrorEnabled(false);

                if ( email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches() ) {
                    emailWrapper.setError("Please enter valid email address");
                    emailWrapper.setErrorEnabled(true);
                } else {
                    // The stored verified flag is cleared before the request is sent, so it stays
                    // false even if the update then fails.
                    sharedPreference.edit().putBoolean(USER_EMAIL_VERIFIED, false).apply();
                    updateProfile(email, resendEmailText, resendEmail, verifyButton);
                }
            }
        });

        emailWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (sharedPreference.getString(USER_EMAIL, "").equals(s.toString())) {
                    verifyEmail.setText(getString(R.string.verified));
                    verifyEmail.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.grey_black));
                    verifyEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(VerifyEmailActivity.this, R.drawable.ic_check_circle), null, null, null);
                    disableButton(verifyButton);
                } else {
                    verifyEmail.setText(getString(R.string.verify));
                    verifyEmail.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.dark_grey));
                    verifyEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(VerifyEmailActivity.this, R.drawable.ic_error_outline), null, null, null);
                    enableButton(verifyButton);
                }

                // Any edit to a non-empty value hides the sent message and the resend link.
                // Clearing the field disables the button and hides the label.
                if(!s.toString().isEmpty()) {
                    resendEmailText.setVisibility(View.GONE);
                    resendEmail.setVisibility(View.GONE);
                    verifyEmail.setVisibility(View.VISIBLE);
                } else {
                    verifyButton.setEnabled(false);
                    disableButton(verifyButton);
                    verifyEmail.setVisibility(View.GONE);
                }
            }
        };
        emailField.addTextChangedListener(emailWatcher);

        // Resending posts whatever the field holds, with no format check. Unlike the verify
        // button, it does not clear the stored verified flag first.
        resendEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String email = emailField.getText().toString();
                updateProfile(email, resendEmailText, resendEmail, verifyButton);
            }
        });
    }

    /**
     * Draws the label from preferences in one of three states: important when no email is stored,
     * verified when the stored flag is true, and verify otherwise. The label is made visible in
     * every case.
     */
    private void showVerificationStatusFromPref() {
        SharedPreferences sharedPreference = ConciergeMobile.getInstance().getSharedPreference();

        // if email not exist then we show important
        if (sharedPreference.getString(USER_EMAIL, "").isEmpty()) {
            verifyEmail.setText(getString(R.string.important));
            verifyEmail.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.dark_grey));
            verifyEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_error_outline), null, null, null);
        }
        // If user verified then we show verified
        else if (sharedPreference.getBoolean(USER_EMAIL_VERIFIED, false)) {
            verifyEmail.setText(getString(R.string.verified));
            verifyEmail.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.grey_black));
            verifyEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_check_circle), null, null, null);
            // Only the verified case disables the button; the other two cases leave it as it was.
            TextView verifyButton = findViewById(R.id.verify_email_button);
            disableButton(verifyButton);
        }
        // If email exist and not verified then we show verify
        else {
            verifyEmail.setText(getString(R.string.verify));
            verifyEmail.setTextColor(ContextCompat.getColor(VerifyEmailActivity.this, R.color.dark_grey));
            verifyEmail.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_error_outline), null, null, null);
        }

        verifyEmail.setVisibility(View.VISIBLE);
    }
    
    /**
     * POSTs the email as a form parameter to the profile URL while a modal progress dialog is
     * shown. On success, the address is stored and the sent message and resend link are shown. On
     * failure, the server's message or a connection message appears as a toast.
     */
    private void updateProfile(final String email, final TextView resendEmailText, final TextView resendEmail, final TextView verifyButton) {
        final SimpleArcDialog mDialog = new SimpleArcDialog(this);

        ArcConfiguration configuration = new ArcConfiguration(this);
        // Uses the stored org color for the spinner, or black when none is stored.
        configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(getString(R.string.updating_profile));

        mDialog.setConfiguration(configuration);
        // The dialog cannot be dismissed by the user, so the screen stays blocked until one of the
        // listeners dismisses it.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, UrlBuilder
                .getProfileUpdateUrl(this),
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                        if(response!=null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                mDialog.dismiss();
                                // The message is built as the sent text, a space, the address, ".
                                // " and then the resend text.
                                String verificationText = getString(R.string.verify_email_sent_content)
                                        + " " + email + ". "
                                        + getString(R.string.resend_email_content);

                                resendEmailText.setText(verificationText);
                                resendEmailText.setVisibility(View.VISIBLE);
                                resendEmail.setVisibility(View.VISIBLE);
                                // The email is stored only after success, so the watcher's later
                                // comparisons treat this address as the stored one.
                                ConciergeMobile.getInstance().getSharedPreference().edit().putString(USER_EMAIL, email).apply();
                                // The button is disabled after a send; the resend link is the way
                                // to send the same address again.
                                disableButton(verifyButton);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.logErrorException("ERROR", "error => " + error.toString());
                    mDialog.dismiss();
                    // networkResponse is null when no HTTP response came back, such as on a
                    // timeout or with no connection. Those cases skip straight to the connection
                    // toast.
                    if (error.networkResponse != null) {

                        String json = null;
                        try {
                            // The error body is decoded as UTF-8 before being parsed as JSON.
                            json = new String(error.networkResponse.data, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if(json!=null){
                            try {
                                RequestResponse requestResponse = new Gson().fromJson(json, RequestResponse.class);
                                if(requestResponse!=null){
                                    if(requestResponse.getMessage()!=null)
                                        TastyToast.makeText(VerifyEmailActivity.this, requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                }
                                // Once a body has been parsed, the method returns here even if it
                                // carried no message, so no toast appears in that case. A body that
                                // is not JSON gets the connection toast.
                                return;
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    TastyToast.makeText(VerifyEmailActivity.this, getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                // Only the org token and user token are sent here; the check-in token sent by the
                // profile GET is not included.
                Map<String, String> headers = new HashMap<>();
                headers.put(ORG_TOKEN, Helper.getUserInfoFromPref(ORG_TOKEN));
                headers.put(TOKEN, Helper.getUserInfoFromPref(TOKEN));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        // The default timeout, so a server that never answers cannot hold the dialog for good.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }
}
