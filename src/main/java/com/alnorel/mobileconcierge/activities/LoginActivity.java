/*
 * Runs the login and sign-up screen. A sign-up or sign-in fragment fills one container, and
 * Google, Facebook or an email and password supply the user's details. Google results arrive
 * through onActivityResult and Facebook results through the callback registered in onCreate; both
 * build a User that postSignUpDetails posts, while checkSignInCredentials posts an email and
 * password. Both network calls share the blocking progress dialog. On a success status they hand
 * the parsed response to saveInfo, which writes account and check-in state to preferences, picks
 * the next screen from the SOURCE extra and finishes. An applied referral code is kept in a field
 * and sent only with sign-up.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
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
import com.alnorel.mobileconcierge.fragments.SignInFragment;
import com.alnorel.mobileconcierge.fragments.SignUpFragment;
import com.alnorel.mobileconcierge.model.CheckIn;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.model.User;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens for its own button clicks and for Google API connection failures; onConnectionFailed
 * only shows a toast and leaves the progress dialog as it is.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the Google sign-in intent; onActivityResult uses it to tell the Google
     * result apart from everything else, which goes to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Blocking progress dialog shared by both sign-in paths; shown when a provider or request
     * starts and dismissed by the success, cancel or error callbacks.
     */
    private SimpleArcDialog simpleArcDialog;
    /**
     * Value of the SOURCE intent extra, or null when absent; it decides whether skip is offered
     * and where saveInfo goes after a login.
     */
    private String callingActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Receives Facebook login results forwarded from onActivityResult and passes them to the
     * callback registered in onCreate.
     */
    private CallbackManager mCallbackManager;
    /**
     * Referral code applied through the dialog; null or empty means none, and then the code
     * parameter is left out of the sign-up request.
     */
    private String referralCode;
    /**
     * The sign-up fragment last created; showSignUp replaces it, and the referral methods toggle
     * its views.
     */
    private SignUpFragment signUpFragment;
    private TextView referralSuccessCodeView;
    private ImageView removeReferral;
    private TextView title;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font settings to views
        // this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request is handled here; any other request code is forwarded to
        // the Facebook callback manager.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    // An account without a photo is sent with an empty image string rather than
                    // null.
                    String image = "";
                    if (acct.getPhotoUrl() != null) {
                        image = acct.getPhotoUrl().toString();
                    }

                    // Signs the Google client out once the account has been read; the ID token
                    // taken below is what gets posted, and the check skips the call when the
                    // client is not connected.
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                    }

                    // Without an email no request is sent; the progress dialog is dropped and an
                    // error toast is shown instead.
                    if (acct.getEmail() != null) {
                        User user = new User(acct.getDisplayName(), acct.getEmail(), image, "GOOGLE");
                        user.setToken(acct.getIdToken());
                        postSignUpDetails(user);
                    } else {
                        fetchEmailError();
                    }


                }
            } else {
                // A failed or cancelled Google sign-in only closes the progress dialog shown by
                // the connect_google click; no message is shown.
                if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
                    simpleArcDialog.dismiss();
                }
            }
        } else {
            // The Facebook SDK matches the request code itself and fires the callback registered
            // in onCreate.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_sign_in:
                // Records that login was skipped before moving to the dashboard; finish removes
                // this screen from the back stack.
                ConciergeMobile.getInstance().getSharedPreference().edit().putBoolean(GlobalVar.VAR_SKIPPED_LOGIN, true).apply();
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
                break;

            case R.id.connect_google:
                // The progress dialog goes up after launching the Google picker; onActivityResult
                // dismisses it on failure or hands off to postSignUpDetails, which keeps it
                // showing.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                simpleArcDialog.show();
                break;

            case R.id.connect_facebook:
                // Requests email, public profile and birthday; the result reaches the Facebook
                // callback in onCreate by way of onActivityResult.
                LoginManager.getInstance().
                        logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_birthday"));
                simpleArcDialog.show();
                break;

            case R.id.remove_referral:
                // Undoes referralCodeApplied: the referral input returns, the row holding this
                // remove button is hidden, the sign-in link row reappears and the stored code is
                // cleared, so sign-up no longer sends it. Nothing happens while no sign-up
                // fragment exists.
                if (signUpFragment != null) {
                    signUpFragment.referralCodeView.setVisibility(View.VISIBLE);
                    ((ViewGroup) v.getParent()).setVisibility(View.GONE);
                    ((ViewGroup) signUpFragment.showSignIn.getParent()).setVisibility(View.VISIBLE);
                    referralSuccessCodeView.setText("");
                    referralCode = "";
                }
                break;
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Called by the auto-managed Google client when it cannot connect; it only shows a toast
        // and does not touch the progress dialog.
        TastyToast.makeText(this, getString(R.string.there_was_some_error_signing_up), TastyToast.LENGTH_SHORT, TastyToast.INFO);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title view is kept so showSignIn and showSignUp can change the heading.
        title = toolbar.findViewById(R.id.toolbar_title);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.back_icon));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // The action bar's own title is cleared so only the custom toolbar title shows.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setElevation(2);
        }

        referralSuccessCodeView = findViewById(R.id.referral_success_code);
        removeReferral = findViewById(R.id.remove_referral);
        RelativeLayout googleLogin = findViewById(R.id.connect_google);
        RelativeLayout facebookLogin = findViewById(R.id.connect_facebook);
        TextView skipLogin = findViewById(R.id.skip_sign_in);
        // callingActivity stays null when the extra is missing, which saveInfo treats as its own
        // case.
        if (getIntent() != null && getIntent().getStringExtra(GlobalVar.SOURCE) != null) {
            callingActivity = getIntent().getStringExtra(GlobalVar.SOURCE);
        }
        // Skipping login is offered only when this screen was opened from the splash screen.
        if (callingActivity != null && callingActivity.equals(SplashScreenActivity.class.getSimpleName())) {
            skipLogin.setVisibility(View.VISIBLE);
        } else {
            skipLogin.setVisibility(View.GONE);
        }
        skipLogin.setOnClickListener(this);
        googleLogin.setOnClickListener(this);
        facebookLogin.setOnClickListener(this);
        removeReferral.setOnClickListener(this);
        signUpFragment = new SignUpFragment();
        // Sign-up is the first form shown; commitAllowingStateLoss lets the add go through even if
        // the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.sign_up_in_container, signUpFragment).commitAllowingStateLoss();

        simpleArcDialog = new SimpleArcDialog(this);
        ArcConfiguration configuration = new ArcConfiguration(this);
        // The spinner takes the theme colour, which Helper supplies as a string that
        // Color.parseColor turns into an int.
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(getString(R.string.please_wait));
        simpleArcDialog.setConfiguration(configuration);
        // The user cannot cancel the dialog, so it stays up until a callback dismisses it.
        simpleArcDialog.setCanceledOnTouchOutside(false);
        simpleArcDialog.setCancelable(false);

        // Facebook login callbacks: success fetches the profile, cancel only drops the dialog, and
        // error also shows a toast.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        setFacebookData(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
                            simpleArcDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        TastyToast.makeText(LoginActivity.this, getString(R.string.there_was_some_error_signing_up), TastyToast.LENGTH_SHORT, TastyToast.INFO);
                        if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
                            simpleArcDialog.dismiss();
                        }
                    }
                });
        // Asks Google for an ID token for the web client ID in resources, plus the email; that
        // token is later posted as the user's token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and reports
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item, including the toolbar's navigation icon, is treated as back.
        onBackPressed();
        return true;
    }

    /**
     * Shows a full-screen dialog for entering a referral code; the close icon and back dismiss it,
     * and applying passes the code to referralCodeApplied.
     */
    public void referralCodeDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppDialogTheme);
        dialog.setCancelable(true);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setDimAmount(0.8f);
        }

        dialog.setContentView(R.layout.dialog_referral_code);

        final EditText referralCodeInput = dialog.findViewById(R.id.referral_code);
        final TextView referralErrorView = dialog.findViewById(R.id.referral_error);
        final TextView applyCodeView = dialog.findViewById(R.id.apply_code);
        final ImageView closeView = dialog.findViewById(R.id.close);
        applyCodeView.setBackground(new ActionButtonDrawable(this));

        referralErrorView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        applyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text must be non-empty, but the untrimmed text is what gets stored,
                // so for input " AB " the saved code keeps its spaces. An empty or blank entry
                // leaves the dialog open.
                if (referralCodeInput.getText().toString().trim().length() > 0) {
                    referralCodeApplied(referralCodeInput.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }

    /**
     * Used by both providers when no email comes back: closes the dialog and shows a long error
     * toast.
     */
    private void fetchEmailError() {
        if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
            simpleArcDialog.dismiss();
        }
        TastyToast.makeText(this, getString(R.string.fetch_email_error), TastyToast.LENGTH_LONG, TastyToast.ERROR);
    }

    private String getFcmId() {
        // A stored registration ID is preferred. Firebase is only asked when none was saved, and
        // its token is read only once its task has completed; until then none is sent.
        String refreshedToken = ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.VAR_REGISTRATION_ID, "");
        if (refreshedToken.isEmpty() && FirebaseInstanceId.getInstance().getInstanceId().isSuccessful()) {
            refreshedToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        }
        // Returns an empty string when nothing is stored and the Firebase task has not yet
        // succeeded; that value is still sent as fcm_id.
        return refreshedToken;
    }

    /**
     * Switches the sign-up screen to its applied-referral state: hides the code entry and the
     * sign-in link row, shows the row with the remove button, and stores the code for
     * postSignUpDetails. The code is placed inside HTML so it shows in bold. Does nothing when no
     * sign-up fragment exists.
     */
    private void referralCodeApplied(String code) {
        if (signUpFragment != null) {
            signUpFragment.referralCodeView.setVisibility(View.GONE);
            ((ViewGroup) removeReferral.getParent()).setVisibility(View.VISIBLE);
            ((ViewGroup) signUpFragment.showSignIn.getParent()).setVisibility(View.GONE);
            String referralText = "Referral code <b>" + code + "</b> added";
            referralCode = code;
            referralSuccessCodeView.setText(Html.fromHtml(referralText));
        }

    }

    /**
     * Posts an email and password to the login URL; a success status is handed to saveInfo, other
     * statuses get no message, and network errors show the server message or a connection toast.
     */
    public void checkSignInCredentials(final String email, final String password) {

        // The dialog may already be showing from a provider click, so it is only shown when it is
        // not.
        if (!simpleArcDialog.isShowing()) {
            simpleArcDialog.show();
        }

        StringRequest postDataRequest = new StringRequest(Request.Method.POST, UrlBuilder.loginUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response != null) {
                    try {
                        Logger.logDebugInfo("RequestResponse", response);
                        // The dialog is closed before parsing, so a parse failure or a missing
                        // status, caught below, leaves neither dialog nor message.
                        simpleArcDialog.dismiss();
                        RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                        if (requestResponse.getStatus().equals("success")) {
                            saveInfo(requestResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                simpleArcDialog.dismiss();
                if (error.networkResponse != null) {
                    String json = null;
                    try {
                        // The error body bytes are decoded as UTF-8 so a message from the server
                        // can be shown.
                        json = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(json, RequestResponse.class);
                            if (requestResponse != null && requestResponse.getMessage() != null) {
                                TastyToast.makeText(LoginActivity.this, requestResponse.getMessage(),
                                        TastyToast.LENGTH_SHORT, TastyToast.INFO);
                            }
                            // This returns even when the body has no message, so no toast is shown
                            // then. A body that is not JSON gives the connection toast.
                            return;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached when there is no response body, it could not be decoded, or it was not
                // valid JSON.
                TastyToast.makeText(LoginActivity.this, getString(R.string.check_connection),
                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The organisation token from preferences goes out as a header on each login
                // request.
                params.put(GlobalVar.ORGANIZATION_TOKEN, ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_TOKEN, null));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                // The device ID and the push token from getFcmId are sent alongside the
                // credentials.
                params.put("unique_id", Helper.getDeviceId());
                params.put("fcm_id", getFcmId());
                return params;
            }
        };
        // A zero initial timeout and a negative retry count mean Volley sends the request once and
        // does not repeat it after a timeout.
        postDataRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(postDataRequest);
    }

    /**
     * Fetches the Facebook profile for the granted access token and turns it into a User for
     * postSignUpDetails.
     */
    private void setFacebookData(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            Log.i("Response", response.toString());
                            // getString throws JSONException when a field is absent, so a profile
                            // lacking email, first or last name, or id ends in the outer catch,
                            // which closes the dialog and shows an error toast.
                            String email = response.getJSONObject().getString("email");
                            String firstName = response.getJSONObject().getString("first_name");
                            String lastName = response.getJSONObject().getString("last_name");
                            // The picture link is built from the Facebook user id, asking for a
                            // height of 500.
                            String picurl = "https://graph.facebook.com/" + response.getJSONObject().getString("id") + "/picture?height=500";
                            String birthday;
                            if (email != null) {
                                User user;
                                // Birthday is optional: a missing field or a date that cannot be
                                // parsed falls back to the constructor without a date of birth.
                                try {
                                    birthday = response.getJSONObject().getString("birthday");
                                    if (birthday != null) {
                                        // Facebook gives birthdays as month/day/year, e.g.
                                        // 04/15/1990; it is parsed with that pattern and rewritten
                                        // in the app's UI date format before sending.
                                        Date birthDate = Helper.convertStringToDateWithFormat(birthday, "MM/dd/yyyy");
                                        birthday = Helper.getDateInDesiredFormat(birthDate, GlobalVar.UI_DATE_FORMAT);
                                        user = new User(firstName + " " + lastName, email, picurl, birthday, "FACEBOOK");
                                    } else {
                                        user = new User(firstName + " " + lastName, email, picurl, "FACEBOOK");
                                    }
                                } catch (Exception e) {
                                    user = new User(firstName + " " + lastName, email, picurl, "FACEBOOK");
                                }
                                // The Facebook access token is sent as the user's token, as the
                                // Google ID token is for Google users.
                                user.setToken(loginResult.getAccessToken().getToken());
                                postSignUpDetails(user);
                            } else {
                                fetchEmailError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (simpleArcDialog != null && simpleArcDialog.isShowing()) {
                                simpleArcDialog.dismiss();
                            }
                            TastyToast.makeText(LoginActivity.this,
                                    getString(R.string.there_was_some_error_signing_up), TastyToast.LENGTH_SHORT, TastyToast.INFO);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The Graph request returns only these fields; gender is requested but not read above.
        parameters.putString("fields", "id, first_name, last_name, email, birthday, gender");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the user's sign-up details. A success status goes to saveInfo, another status shows
     * the server message if it has one, and network errors show the server message or a connection
     * toast.
     */
    public void postSignUpDetails(final User user) {

        if (!simpleArcDialog.isShowing()) {
            simpleArcDialog.show();
        }
        StringRequest postDataRequest = new StringRequest(Request.Method.POST, UrlBuilder.signUpUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (response != null) {
                    try {
                        Logger.logDebugInfo("RequestResponse", response);
                        simpleArcDialog.dismiss();
                        // Unlike the login response, this one is parsed with the app's date-time
                        // format, so dates in the response are read with that pattern.
                        RequestResponse requestResponse = new GsonBuilder().setDateFormat(GlobalVar.DATE_TIME_SECOND_FORMAT)
                                .create().fromJson(response, RequestResponse.class);
                        if (requestResponse.getStatus().equals("success")) {
                            saveInfo(requestResponse);
                        } else {
                            // A non-success status with an empty or missing message shows nothing.
                            if (requestResponse.getMessage() != null && !requestResponse.getMessage().isEmpty()) {
                                TastyToast.makeText(LoginActivity.this, requestResponse.getMessage(),
                                        TastyToast.LENGTH_SHORT, TastyToast.INFO);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                simpleArcDialog.dismiss();
                if (error.networkResponse != null) {
                    String json = null;

                    try {
                        json = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    if (json != null) {
                        try {
                            RequestResponse requestResponse = new Gson().fromJson(json, RequestResponse.class);
                            if (requestResponse != null && requestResponse.getMessage() != null) {
                                TastyToast.makeText(LoginActivity.this, requestResponse.getMessage(),
                                        TastyToast.LENGTH_SHORT, TastyToast.INFO);
                            }
                            // Returns after any parsed body, even one without a message, so the
                            // connection toast is only for bodies that are missing, undecodable or
                            // not JSON.
                            return;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                TastyToast.makeText(LoginActivity.this, getString(R.string.check_connection),
                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORGANIZATION_TOKEN, ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_TOKEN, null));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", user.getName());
                params.put("email", user.getEmail());
                params.put("password", user.getPassword());
                params.put("token", user.getToken());
                // token_provider carries GOOGLE or FACEBOOK for the users built in this class; dob
                // and code below are only added when they have a value.
                params.put("token_provider", user.getProvider());
                params.put("image", user.getPicUrl());
                if (user.getDob() != null) {
                    params.put("dob", user.getDob());
                }

                if (referralCode != null && !referralCode.isEmpty()) {
                    params.put("code", referralCode);
                }
                params.put("unique_id", Helper.getDeviceId());
                params.put("fcm_id", getFcmId());
                return params;
            }
        };
        // Sent once with no retry, as in checkSignInCredentials.
        postDataRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ConciergeMobile.getInstance().getRequestQueue().add(postDataRequest);
    }

    /**
     * Replaces the form with a new sign-in fragment and discards any applied referral code, since
     * only the sign-up request carries one.
     */
    public void showSignIn() {
        title.setText(Helper.getCustomSpannableString(this, getString(R.string.sign_in).toUpperCase()));
        SignInFragment signIn = new SignInFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.sign_up_in_container, signIn).commitAllowingStateLoss();
        ((ViewGroup) removeReferral.getParent()).setVisibility(View.GONE);
        referralSuccessCodeView.setText("");
        referralCode = "";
    }

    /**
     * Puts a fresh sign-up fragment in the container and stores it in signUpFragment, so the
     * referral methods act on the fragment now shown.
     */
    public void showSignUp() {
        title.setText(Helper.getCustomSpannableString(this, getString(R.string.sign_up).toUpperCase()));
        signUpFragment = new SignUpFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.sign_up_in_container, signUpFragment).commitAllowingStateLoss();
    }

    /**
     * Writes the logged-in user to the app preferences and the check-in state to its own
     * preference file, then opens the next screen for the calling source and finishes. Any
     * exception, such as a response without a user, is caught and printed; the user editor is then
     * not applied and the activity stays open.
     */
    private void saveInfo(RequestResponse requestResponse) {
        try {
            SharedPreferences preferences = ConciergeMobile.getInstance().getSharedPreference();
            User user = requestResponse.getUser();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(GlobalVar.USER_NAME, user.getName());
            editor.putString(GlobalVar.USER_EMAIL, user.getEmail());
            editor.putInt(GlobalVar.USER_COUNTRY_CODE, user.getCountryCode());
            editor.putString(GlobalVar.USER_PHONE, user.getPhone());
            editor.putString(GlobalVar.USER_PHOTO, user.getPicUrl());
            editor.putBoolean(GlobalVar.USER_EMAIL_VERIFIED, user.isEmailVerified());
            editor.putBoolean(GlobalVar.USER_PHONE_VERIFIED, user.isPhoneVerified());
            editor.putString(GlobalVar.TOKEN, user.getToken());
            // Marks the user as logged in; this and the fields above persist only once
            // editor.apply runs at the end.
            editor.putBoolean(GlobalVar.VAR_IS_USER_LOGGED_IN, true);
            // Photo ID, address and loyalty fields are written only when the response contains
            // them; absent ones keep whatever values were stored before.
            if (user.getPhotoId() != null) {
                editor.putString(GlobalVar.USER_PHOTO_ID, user.getPhotoId().getUrl());
                editor.putString(GlobalVar.USER_PHOTO_ID_TYPE, user.getPhotoId().getType());
                editor.putString(GlobalVar.USER_PHOTO_ID_FORMAT, user.getPhotoId().getFormat());
                editor.putString(GlobalVar.USER_PHOTO_ID_STATUS, user.getPhotoId().getStatus());
            }
            if (user.getAddress() != null) {
                // The address object is stored as a JSON string.
                editor.putString(GlobalVar.USER_DELIVERY_ADDRESS, new Gson().toJson(user.getAddress()));
            }
            if (user.getGuestLoyalty() != null) {
                editor.putLong(GlobalVar.USER_LOYALTY_POINTS, user.getGuestLoyalty().getPoints());
                editor.putString(GlobalVar.USER_REFERRAL_CODE, user.getGuestLoyalty().getReferralCode());
                editor.putInt(GlobalVar.USER_TIER_ID, user.getGuestLoyalty().getTierId());
            }

            SharedPreferences checkInPreference = getSharedPreferences(GlobalVar.CHECK_IN_PREFERENCE, MODE_PRIVATE);
            SharedPreferences.Editor checkInEditor = checkInPreference.edit();
            // A check-in in the response is stored; without one the whole check-in file is
            // cleared, so no earlier check-in survives this login.
            if (requestResponse.getCheckIn() != null) {
                CheckIn checkIn = requestResponse.getCheckIn();
                checkInEditor.putString(GlobalVar.VAR_USER_ROOM_NUM, checkIn.getRoom());
                checkInEditor.putString(GlobalVar.USER_CHECK_IN_TIME, checkIn.getCheckInTime());
                checkInEditor.putString(GlobalVar.USER_TOKEN, checkIn.getCheckInToken());
                checkInEditor.putInt(GlobalVar.USER_GUESTS, checkIn.getGuests());
                checkInEditor.putBoolean(GlobalVar.VAR_IS_USER_CHECKED_IN, true);
            } else {
                checkInEditor.clear();
            }

            // The check-in file is applied here, before navigation and separately from the user
            // editor.
            checkInEditor.apply();

            if (callingActivity != null) {
                // From the splash screen the dashboard is started normally; this activity finishes
                // below, leaving the dashboard on top.
                if (callingActivity.equals(SplashScreenActivity.class.getSimpleName())) {
                    TastyToast.makeText(this, requestResponse.getMessage(),
                            TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    Intent intent = new Intent(this, DashboardActivity.class);
                    startActivity(intent);
                } else if (callingActivity.equals(DashboardActivity.class.getSimpleName())) {
                    TastyToast.makeText(this, requestResponse.getMessage(),
                            TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    // From the dashboard, the existing task is cleared so the new dashboard is its
                    // only activity.
                    Intent intent = new Intent(this, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (callingActivity.equals("LOYALTY")) {
                    if (!user.isPhoneVerified()) {
                        startActivity(new Intent(this, VerifyPhoneActivity.class));
                    } else {
                        TastyToast.makeText(this, requestResponse.getMessage(),
                                TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                    }
                    // Set on the editor before it is applied below, so the flag is saved together
                    // with the user details.
                    editor.putBoolean(GlobalVar.USER_STATUS_CHANGED, true);
                }
            } else {
                // With no source, the success message is shown and the status change is flagged.
                TastyToast.makeText(this, requestResponse.getMessage(),
                        TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                editor.putBoolean(GlobalVar.USER_STATUS_CHANGED, true);
            }

            // Applying after the routing keeps USER_STATUS_CHANGED in the same write as the user
            // details; finish then closes this screen.
            editor.apply();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
