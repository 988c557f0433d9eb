/*
 * Runs a screen where the user types a four-digit code sent to a phone number, then sends that
 * code to the server to confirm the number. Typing goes into one helper field. onTextChanged
 * copies each typed character into four display fields, and onKey handles delete. A five-minute
 * CountDownTimer started in onCreate shows the time left. When it ends, isCodeExpired blocks
 * verification and shows a resend button, which calls requestOTP to restart the timer.
 * Verification calls updatePhone. On success it saves the phone to shared preferences, may open
 * the loyalty profile, and finishes the hosting activity.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.LoyaltyProfileActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance is the text watcher for the helper field, the focus listener for the four display
 * fields and the key listener for all five, so each callback switches on which view fired.
 */
public class VerifyPhoneFragment2 extends Fragment implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * Display-only boxes, one per code character. They never keep focus, because onFocusChange
     * passes it on to tokenFieldHelper.
     */
    private EditText tokenField1;
    private EditText tokenField2;
    private EditText tokenField3;
    private EditText tokenField4;
    /**
     * Holds the text the user actually types. Its length decides which display box is filled or
     * cleared.
     */
    private EditText tokenFieldHelper;
    /**
     * Placeholder views shown while the matching display box is empty and hidden once it holds a
     * character.
     */
    private TextView tokenFieldDrawable1;
    private TextView tokenFieldDrawable2;
    private TextView tokenFieldDrawable3;
    private TextView tokenFieldDrawable4;
    /**
     * Shows the time left, then the expired message once the timer finishes.
     */
    private TextView countdownButton;
    private TextView resendButton;
    private TextView verifyCodeButton;

    /**
     * Created and started in onCreate, before any view exists, and restarted by requestOTP after a
     * successful resend.
     */
    private CountDownTimer countDown;

    /**
     * Set when the timer finishes and cleared by a successful resend. While true, the verify
     * button shows an expiry toast instead of calling updatePhone.
     */
    private boolean isCodeExpired;

    /**
     * A disabled button is dimmed to 20% opacity so its state is visible. enableButton restores
     * full opacity.
     */
    private void disableButton(View button) {
        button.setAlpha(0.2f);
        button.setEnabled(false);
    }

    private void enableButton(View button) {
        button.setAlpha(1.0f);
        button.setEnabled(true);
    }

    /**
     * Does nothing for a null field. Otherwise it closes the keyboard tied to that field's window.
     */
    private void hideSoftKeyboard(EditText editText) {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The "phone" and "countryCode" keys written here are the keys that onCreateView and
     * onActivityCreated read back. Without a phone value, neither the header text nor any listener
     * is set up.
     */
    public static VerifyPhoneFragment2 newInstance(String phone, int countryCode) {
        Bundle args = new Bundle();
        args.putString("phone", phone);
        args.putInt("countryCode", countryCode);

        VerifyPhoneFragment2 fragment = new VerifyPhoneFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the server to send a new code. A blocking progress dialog stays up until Volley calls
     * either the success or the error listener below.
     */
    private void requestOTP(final String phone, final int countryCode) {
        final SimpleArcDialog progressDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration config = new ArcConfiguration(getActivity());
        // The spinner takes the organisation colour saved in shared preferences and falls back to
        // "#000000" when none is stored.
        int spinnerColor = Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"));
        config.setColors(new int[]{spinnerColor});
        config.setText(getString(R.string.please_wait));
        progressDialog.setConfiguration(config);
        // The dialog cannot be dismissed by touch or back, so the user cannot send a second
        // request while one is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlBuilder.requestMobileOTPUrl(),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                // The dialog is dismissed before parsing, so it closes even if
                                // Gson throws and the catch below takes over.
                                progressDialog.dismiss();

                                Gson gson = new Gson();

                                RequestResponse requestResponse = gson.fromJson(response, RequestResponse.class);

                                if (requestResponse != null) {
                                    // Only the exact status "success" counts. It hides resend and
                                    // clears the expired flag, so verify works again.
                                    if (requestResponse.getStatus().equals("success")) {
                                        resendButton.setVisibility(View.GONE);
                                        isCodeExpired = false;
                                        // Cancelling first makes start() run the full five minutes
                                        // again, not continue from the old remaining time.
                                        if (countDown != null) {
                                            countDown.cancel();
                                            countDown.start();
                                        }
                                    } else {
                                        // Any other status keeps the screen as it is and shows the
                                        // server's message.
                                        Toast.makeText(getActivity(), requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Same handling as updatePhone's error listener. Volley calls it for error
                    // HTTP statuses and for failures with no response at all.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        progressDialog.dismiss();

                        // A null networkResponse means no HTTP answer arrived, such as no
                        // connectivity or a timeout, and leads to the generic connection toast.
                        if (error.networkResponse != null) {
                            String responseString = null;
                            try {
                                responseString = new String(error.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (responseString != null) {
                                Gson gson = new Gson();

                                try {
                                    RequestResponse requestResponse = gson.fromJson(responseString, RequestResponse.class);

                                    // A JSON body with no message shows no toast at all.
                                    if (requestResponse != null && requestResponse.getMessage() != null) {
                                        TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                    }
                                } catch (JsonSyntaxException e) {
                                    // Not JSON, such as a gateway's error page.
                                    TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                            TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                }
                            } else {
                                // Reached only when the body could not be decoded as UTF-8.
                                TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        } else {
                            TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                    TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        }
                    }
                }
        ) {
            // Volley reads these headers when it sends the request. Both tokens therefore come
            // from the preference values at that moment, not when the request was built.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headers;
            }

            // Volley sends these as a form-encoded POST body. The country code goes as its decimal
            // string, for example 44 becomes "44".
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("country_code", String.valueOf(countryCode));
                return params;
            }
        };

        // An initial timeout of 0 and a retry count of -1 leave Volley no retry attempt, so this
        // POST is sent only once.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sending runs on the app-wide queue. The listeners above run later on the main thread.
        ConciergeMobile.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * The field is made focusable, including in touch mode, before requestFocus, because a view
     * that cannot take focus ignores that call.
     */
    private static void setFocus(EditText editText) {
        if (editText == null) return;

        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * Null-safe, like hideSoftKeyboard. Flag 0 asks the input method to show with no extra
     * options.
     */
    private void showSoftKeyboard(EditText editText) {
        if (editText == null) return;

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Sends the phone, the country code and the entered code in one POST. Only a reply whose
     * status is "success", or one Gson parses to null, saves the number and closes the screen.
     */
    private void updatePhone(final String phone, final int countryCode, final String enteredCode) {
        final SimpleArcDialog progressDialog = new SimpleArcDialog(getActivity());
        ArcConfiguration config = new ArcConfiguration(getActivity());
        int spinnerColor = Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"));
        config.setColors(new int[]{spinnerColor});
        config.setText(getString(R.string.updating_profile));
        progressDialog.setConfiguration(config);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, UrlBuilder.getPhoneUpdateUrl(getActivity()),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);

                                // Save phone number changes.
                                SharedPreferences.Editor editor = ConciergeMobile.getInstance().getSharedPreference().edit();
                                // These edits are only staged. Nothing is written until
                                // editor.apply() near the end, so the early return for a failed
                                // status discards them.
                                editor.putString(GlobalVar.USER_PHONE, phone);
                                editor.putInt(GlobalVar.USER_COUNTRY_CODE, countryCode);
                                editor.putBoolean(GlobalVar.USER_PHONE_VERIFIED, true);
                                editor.putBoolean(GlobalVar.USER_STATUS_CHANGED, true);

                                Gson gson = new Gson();

                                RequestResponse requestResponse = gson.fromJson(response, RequestResponse.class);

                                // A failure status saves nothing and keeps the screen open.
                                if (requestResponse != null && !"success".equals(requestResponse.getStatus())) {
                                    progressDialog.dismiss();
                                    TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                    return;
                                }

                                // A body that Gson parses to null skips both branches below but
                                // still reaches apply() and finish().
                                if (requestResponse != null) {
                                    // A joined user is taken to LoyaltyProfileActivity, which is
                                    // told the request came from this fragment through the SOURCE
                                    // extra set to "VerifyPhoneFragment2".
                                    if (requestResponse.isJoined()) {
                                        // User has joined
                                        Intent intent = new Intent(getActivity(), LoyaltyProfileActivity.class);
                                        intent.putExtra(GlobalVar.SOURCE, VerifyPhoneFragment2.class.getSimpleName());
                                        // REORDER_TO_FRONT brings an existing
                                        // LoyaltyProfileActivity in the task forward instead of
                                        // stacking a new one.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        startActivity(intent);
                                    } else {
                                        // A user who has not joined only sees the server's message
                                        // as a success toast, then the screen closes like the
                                        // joined case.
                                        TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.SUCCESS);
                                    }
                                }

                                progressDialog.dismiss();
                                // The verified number and the status-changed flag are saved only
                                // here, after the navigation or toast above.
                                editor.apply();

                                // Finishes the hosting activity in both the joined and not-joined
                                // cases.
                                getActivity().finish();
                            } catch (Exception e) {
                                // Catches any failure while handling the reply. If it happens
                                // before the dismiss on the failure or success path, the dialog is
                                // not dismissed here.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // Mirrors requestOTP's error handling: the server's JSON message if there is
                    // one, otherwise the connection toast.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        progressDialog.dismiss();

                        if (error.networkResponse != null) {
                            String responseString = null;
                            try {
                                responseString = new String(error.networkResponse.data,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            if (responseString != null) {
                                Gson gson = new Gson();
                                try {
                                    RequestResponse requestResponse = gson.fromJson(responseString, RequestResponse.class);
                                    if (requestResponse != null && requestResponse.getMessage() != null) {
                                        TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                    }
                                } catch (JsonSyntaxException e) {
                                    // Not JSON, such as a gateway's error page.
                                    TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                            TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                }
                            } else {
                                TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                        TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                            }
                        } else {
                            TastyToast.makeText(getActivity(), getString(R.string.check_connection),
                                    TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                headers.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return headers;
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("country_code", String.valueOf(countryCode));
                // The code travels under the GlobalVar.OTP key next to the same phone and
                // country_code fields that requestOTP sends.
                params.put(GlobalVar.OTP, enteredCode);
                return params;
            }
        };

        // Same single-attempt policy as requestOTP, so the code is never submitted twice by Volley
        // itself.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        ConciergeMobile.getInstance().getRequestQueue().add(postRequest);
    }

    /**
     * Required by TextWatcher. All mirroring happens in onTextChanged.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Listeners and button styling are set up only when a phone argument exists. Without one, the
     * verify and resend buttons have no click handlers.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().get("phone") != null) {
            final String phone = getArguments().getString("phone");
            final int countryCode = getArguments().getInt("countryCode");

            // Only the helper field is watched. The display boxes change only when this class sets
            // their text.
            tokenFieldHelper.addTextChangedListener(this);

            tokenField1.setOnFocusChangeListener(this);
            tokenField2.setOnFocusChangeListener(this);
            tokenField3.setOnFocusChangeListener(this);
            tokenField4.setOnFocusChangeListener(this);

            // The display boxes get the key listener too, but onKey acts only for the helper field
            // and returns false for them.
            tokenField1.setOnKeyListener(this);
            tokenField2.setOnKeyListener(this);
            tokenField3.setOnKeyListener(this);
            tokenField4.setOnKeyListener(this);
            tokenFieldHelper.setOnKeyListener(this);

            // The theme colour is laid over the grey rounded background with OVERLAY blending
            // instead of replacing it. The same colour is used for the resend text.
            int buttonColor = Color.parseColor(Helper.getThemeColor());
            Drawable backgroundDrawable = getResources().getDrawable(R.drawable.light_grey_fully_rounded_button);
            backgroundDrawable.setColorFilter(buttonColor, PorterDuff.Mode.OVERLAY);
            verifyCodeButton.setBackground(backgroundDrawable);
            resendButton.setTextColor(buttonColor);
            // Resend stays hidden and verify stays disabled until the timer ends or four
            // characters are typed. onStart runs after this and shows resend again if the code has
            // already expired.
            resendButton.setVisibility(View.GONE);
            disableButton(verifyCodeButton);

            verifyCodeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A second check beside the disabled state: any empty box stops the click.
                    if (tokenField1.getText().length() == 0 || tokenField2.getText().length() == 0 ||
                            tokenField3.getText().length() == 0 || tokenField4.getText().length() == 0)
                        return;

                    // Boxes holding "1", "2", "3" and "4" give the entered code "1234".
                    String enteredCode = tokenField1.getText().toString() + tokenField2.getText().toString() +
                            tokenField3.getText().toString() + tokenField4.getText().toString();

                    if (!isCodeExpired) {
                        // The server checks the code and answers a wrong one with its message.
                        updatePhone(phone, countryCode, enteredCode);
                    } else {
                        TastyToast.makeText(getActivity(), getString(R.string.access_code_expired_create_new),
                                TastyToast.LENGTH_SHORT, TastyToast.CONFUSING);
                    }
                }
            });

            // Resend only requests a new code. The timer restarts and the expired flag clears only
            // once the server answers "success".
            resendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestOTP(phone, countryCode);
                }
            });
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 300000 ms is five minutes, with a tick every 1000 ms.
        countDown = new CountDownTimer(300000, 1000) {
            @Override
            public void onFinish() {
                // The timer keeps running while the view is gone. Views are touched only while the
                // fragment is attached and visible.
                if (VerifyPhoneFragment2.this.isAdded() && VerifyPhoneFragment2.this.isVisible()) {
                    countdownButton.setText(getString(R.string.access_code_expired));
                    resendButton.setVisibility(View.VISIBLE);
                    isCodeExpired = true;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // For 125400 ms left, minutes = 2 and seconds = 5400 / 1000 = 5, shown as "2:5"
                // because seconds are not zero-padded.
                long minutesRemaining = millisUntilFinished / 60000;
                long secondsRemaining = (millisUntilFinished % 60000) / 1000;

                if (VerifyPhoneFragment2.this.isAdded() && VerifyPhoneFragment2.this.isVisible()) {
                    String countdownString = getString(R.string.access_code_expires_in) + ' ' + minutesRemaining + ':' + secondsRemaining;
                    countdownButton.setText(countdownString);
                }
            }
        };
        // Starting here, not in onCreateView, means the countdown begins when the fragment is
        // created, even before its view exists.
        countDown.start();
    }

    /**
     * Looks up every view that the other callbacks use and fills in the instruction text. It wires
     * no listeners; onActivityCreated does that afterwards.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_verify_phone_2, container, false);

        TextView contentText = view.findViewById(R.id.code_verification_content);
        verifyCodeButton = view.findViewById(R.id.verify_phone_button);
        countdownButton = view.findViewById(R.id.verify_phone_countdown);
        resendButton = view.findViewById(R.id.resend_phone);
        tokenField1 = view.findViewById(R.id.token_field_1);
        tokenField2 = view.findViewById(R.id.token_field_2);
        tokenField3 = view.findViewById(R.id.token_field_3);
        tokenField4 = view.findViewById(R.id.token_field_4);
        tokenFieldDrawable1 = view.findViewById(R.id.token_field_drawable_1);
        tokenFieldDrawable2 = view.findViewById(R.id.token_field_drawable_2);
        tokenFieldDrawable3 = view.findViewById(R.id.token_field_drawable_3);
        tokenFieldDrawable4 = view.findViewById(R.id.token_field_drawable_4);
        tokenFieldHelper = view.findViewById(R.id.token_field_helper);

        // Reads the same "phone" and "countryCode" keys that newInstance writes.
        if (getArguments() != null && getArguments().get("phone") != null) {
            int countryCode = getArguments().getInt("countryCode");
            String phone = getArguments().getString("phone");
            if (phone != null) {
                // With countryCode 44 and phone "123456", the text ends in " +44-123456".
                String text = getString(R.string.code_verification_content) +
                        " +" + countryCode + "-" + phone;
                contentText.setText(text);
            }
        }

        return view;
    }

    /**
     * Whenever one of the four display boxes gains focus, focus moves to the helper and the
     * keyboard opens, so every keystroke lands in the helper field.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.token_field_1:
            case R.id.token_field_2:
            case R.id.token_field_3:
            case R.id.token_field_4:
                // Losing focus needs no action. Other views, such as the helper itself, fall to
                // default.
                if (hasFocus) {
                    setFocus(tokenFieldHelper);
                    showSoftKeyboard(tokenFieldHelper);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles delete on the helper field itself, so that clearing the last display box and
     * trimming the helper happen in one step.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down is handled, so one press deletes one character, not two.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.token_field_helper:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // With helper text "123", delete clears box 3 and shows its placeholder.
                        // The helper then becomes "12", and onTextChanged refills box 2 and clears
                        // boxes 3 and 4.
                        if (tokenFieldHelper.getText().length() == 4) {
                            tokenField4.setText("");
                            tokenFieldDrawable4.setVisibility(View.VISIBLE);
                            disableButton(verifyCodeButton);
                        } else if (tokenFieldHelper.getText().length() == 3) {
                            tokenField3.setText("");
                            tokenFieldDrawable3.setVisibility(View.VISIBLE);
                        } else if (tokenFieldHelper.getText().length() == 2) {
                            tokenField2.setText("");
                            tokenFieldDrawable2.setVisibility(View.VISIBLE);
                        } else if (tokenFieldHelper.getText().length() == 1) {
                            tokenField1.setText("");
                            tokenFieldDrawable1.setVisibility(View.VISIBLE);
                        }

                        // Trims the last character by hand and moves the cursor to the end, so the
                        // next character is added after the existing ones.
                        if (tokenFieldHelper.length() > 0) {
                            tokenFieldHelper.setText(tokenFieldHelper.getText().subSequence(0, tokenFieldHelper.length() - 1));
                            tokenFieldHelper.setSelection(tokenFieldHelper.getText().length());
                        }
                        // Consuming the event stops the field's own delete from removing a second
                        // character.
                        return true;
                    }
                // Non-delete keys on the helper fall through to here, as do all keys on the
                // display boxes. Returning false lets the field handle them normally.
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * A recreated view shows its initial countdown text, and onActivityCreated hides resend. This
     * restores the expired state after both have run.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isCodeExpired) {
            countdownButton.setText(getString(R.string.access_code_expired));
            resendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the helper's length onto the display boxes. Each length sets the box for the newest
     * character, clears the boxes after it and updates their placeholders.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty helper clears box 1 and shows placeholders 1 to 3. Placeholder 4 is shown by
        // the final line.
        if (s.length() == 0) {
            tokenField1.setText("");
            tokenFieldDrawable1.setVisibility(View.VISIBLE);
            tokenFieldDrawable2.setVisibility(View.VISIBLE);
            tokenFieldDrawable3.setVisibility(View.VISIBLE);
        } else if (s.length() == 1) {
            // One character sets box 1 and clears boxes 2 to 4, so stale characters from a longer
            // earlier entry do not remain.
            tokenField1.setText(String.valueOf(s.charAt(0)));
            tokenField2.setText("");
            tokenField3.setText("");
            tokenField4.setText("");
            tokenFieldDrawable1.setVisibility(View.GONE);
            tokenFieldDrawable2.setVisibility(View.VISIBLE);
            tokenFieldDrawable3.setVisibility(View.VISIBLE);
        } else if (s.length() == 2) {
            // charAt(1) is the second typed character, shown in the second box.
            tokenField2.setText(String.valueOf(s.charAt(1)));
            tokenField3.setText("");
            tokenField4.setText("");
            tokenFieldDrawable2.setVisibility(View.GONE);
            tokenFieldDrawable3.setVisibility(View.VISIBLE);
        } else if (s.length() == 3) {
            // Three characters fill box 3 and clear box 4. Placeholder 4 is restored by the final
            // line.
            tokenField3.setText(String.valueOf(s.charAt(2)));
            tokenField4.setText("");
            tokenFieldDrawable3.setVisibility(View.GONE);
        } else {
            // A fourth character completes the code: box 4 is filled, the keyboard closes, and
            // verify is enabled.
            if (s.length() == 4) {
                tokenField4.setText(String.valueOf(s.charAt(3)));
                tokenFieldDrawable4.setVisibility(View.GONE);
                hideSoftKeyboard(tokenField4);
                enableButton(verifyCodeButton);
            }
            // Lengths 4 and above return here, so placeholder 4 stays hidden. Lengths above 4
            // change nothing.
            return;
        }

        // Reached only for lengths 0 to 3, when box 4 is always empty.
        tokenFieldDrawable4.setVisibility(View.VISIBLE);
    }
}
