/*
 * Collects a phone number and country code and asks the backend to send a one-time code to that
 * number. When the host activity exists, the fragment restores the saved country code and phone
 * from shared preferences and shows the saved verified state. A text watcher then keeps the status
 * label and send button in step with whether the typed number matches the saved one. A tap on the
 * enabled button validates the number, and requestOTP posts it while a blocking dialog shows. A
 * success status hands the same phone and code to
 * VerifyPhoneActivity.showCodeConfirmationFragment; any other outcome shows a toast.
 */
package com.alnorel.mobileconcierge.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hbb20.CountryCodePicker;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.Logger;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.activities.VerifyPhoneActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 */
public class VerifyPhoneFragment1 extends Fragment {


    public VerifyPhoneFragment1() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_verify_phone_1, container, false);
    }

    /**
     * Views are looked up here because the layout from onCreateView is only reachable through
     * getView() once it has been inflated; if getView() is null, nothing is wired.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // Kept final so the text watcher reads the stored phone and country code at every
            // keystroke rather than a copy taken at setup.
            final SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();

            final TextView sendCodeButton = getView().findViewById(R.id.send_code_button);
            final TextView phoneVerify = getView().findViewById(R.id.phone_verify);
            final EditText contactNum = getView().findViewById(R.id.verify_contact_num);
            final TextInputLayout contactNumWrapper = getView().findViewById(R.id.verify_contact_num_wrapper);
            final CountryCodePicker ccp = getView().findViewById(R.id.ccp);

            // The grey rounded background is tinted with the theme color in OVERLAY mode, so its
            // look follows Helper.getThemeColor().
            Drawable buttonBg = getResources().getDrawable(R.drawable.light_grey_fully_rounded_button);
            buttonBg.setColorFilter(Color.parseColor(Helper.getThemeColor()), PorterDuff.Mode.OVERLAY);
            sendCodeButton.setBackground(buttonBg);

            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = contactNum.getText().toString();
                    // Any earlier error is cleared first, so a valid retry removes the old
                    // message.
                    contactNumWrapper.setErrorEnabled(false);
                    // Both checks must pass: length is tested on the raw text and the pattern on
                    // the trimmed text. For example, "9876543210" passes, "98765 4321" has length
                    // 10 but fails the pattern, and " 987654321" trims to nine characters and
                    // fails.
                    if (phone.length() != 10 || !phone.trim().matches("[0-9]{10}")) {
                        contactNumWrapper.setError("Please enter valid contact no.");
                        contactNumWrapper.setErrorEnabled(true);
                        return;
                    }

                    requestOTP(phone, ccp.getSelectedCountryCodeAsInt());
                }
            });

            // A stored country code of 0 means none was saved, so the picker keeps its own default
            // country.
            int prevCountryCode = prefs.getInt(GlobalVar.USER_COUNTRY_CODE, 0);
            String prevPhone = prefs.getString(GlobalVar.USER_PHONE, "");
            if (prevCountryCode != 0) {
                ccp.setCountryForPhoneCode(prevCountryCode);
            }
            // The saved number is restored before the watcher below is attached, so this setText
            // does not trigger it; the initial status is set by the branch that follows instead.
            contactNum.setText(prevPhone);

            // Initial state: a stored verified flag shows the check icon and a disabled button.
            // Otherwise the button is disabled when no phone is saved and enabled when one is,
            // with the "verify" label and warning icon.
            boolean phoneVerified = prefs.getBoolean(GlobalVar.USER_PHONE_VERIFIED, false);
            if(phoneVerified) {
                phoneVerify.setText(getString(R.string.verified));
                phoneVerify.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_black));
                phoneVerify.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle), null, null, null);
                disableButton(sendCodeButton);
            } else {
                if (prevPhone.isEmpty()) {
                    phoneVerify.setText("");
                    disableButton(sendCodeButton);
                } else {
                    phoneVerify.setText(getString(R.string.verify));
                    enableButton(sendCodeButton);
                }
                phoneVerify.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
                phoneVerify.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline), null, null, null);
            }

            contactNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The number counts as verified whenever the text equals the saved phone, the
                    // picker's code equals the saved code, and the text is not empty. The stored
                    // verified flag is not consulted here. Only edits to the number rerun this
                    // check; a country change alone leaves the status as it was.
                    if (prefs.getString(GlobalVar.USER_PHONE, "").equals(s.toString()) &&
                            prefs.getInt(GlobalVar.USER_COUNTRY_CODE, 0) == ccp.getSelectedCountryCodeAsInt() &&
                            !s.toString().isEmpty()) {

                        contactNumWrapper.setErrorEnabled(false);
                        disableButton(sendCodeButton);
                        phoneVerify.setText(getString(R.string.verified));
                        phoneVerify.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_black));
                        phoneVerify.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check_circle), null, null, null);
                    } else {
                        // An empty field shows no label and disables the button; any other unsaved
                        // number shows "verify" and enables sending.
                        phoneVerify.setText(s.toString().isEmpty() ? "" : getString(R.string.verify));
                        if (s.toString().isEmpty()) {
                            disableButton(sendCodeButton);
                        } else {
                            enableButton(sendCodeButton);
                        }
                        phoneVerify.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark_grey));
                        phoneVerify.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_outline), null, null, null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }
    }

    private void disableButton(View view) {
        // An alpha of 0.2 dims the view so the disabled state is visible, and setEnabled(false)
        // stops clicks.
        view.setAlpha(0.2f);
        view.setEnabled(false);
    }

    private void enableButton(View view) {
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }

    private void requestOTP(final String phone, final int countryCode) {
        // The progress dialog cannot be cancelled by touch or back, so it stays up until one of
        // the two Volley callbacks dismisses it.
        final SimpleArcDialog dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        // The spinner color comes from the saved organisation color, falling back to "#000000"
        // when none is stored.
        configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
        configuration.setText(getString(R.string.please_wait));
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                UrlBuilder.requestMobileOTPUrl(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Logger.logDebugInfo("RequestResponse", response);
                                dialog.dismiss();
                                // The body is parsed with Gson into RequestResponse. Any exception
                                // is caught below and only printed, including a null status
                                // failing on equals or a host that is not a VerifyPhoneActivity
                                // failing the cast.
                                RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                                if (requestResponse != null) {
                                    // Only the exact status "success" moves on to code
                                    // confirmation, passing along the same phone and country code
                                    // that were sent.
                                    if (requestResponse.getStatus().equals("success")) {
                                        ((VerifyPhoneActivity) getActivity()).showCodeConfirmationFragment(phone, countryCode);
                                    } else {
                                        Toast.makeText(getActivity(), requestResponse.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logErrorException("ERROR", "error => " + error.toString());
                        dialog.dismiss();
                        // A server reply body is decoded as UTF-8 and parsed; if parsing succeeds,
                        // the method returns after showing any message. A missing network
                        // response, as with no connectivity, falls through to the connection
                        // toast.
                        if (error.networkResponse != null) {
                            String response = null;
                            try {
                                response = new String(error.networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (response != null) {
                                try {
                                    RequestResponse requestResponse = new Gson().fromJson(response, RequestResponse.class);
                                    if (requestResponse != null) {
                                        if (requestResponse.getMessage() != null) {
                                            TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                                        }
                                    }
                                    return;
                                } catch (JsonSyntaxException e) {
                                    // Not JSON, such as a gateway's error page: the connection toast below.
                                    e.printStackTrace();
                                }
                            }
                        }
                        TastyToast.makeText(getActivity(), getString(R.string.check_connection), TastyToast.LENGTH_SHORT, TastyToast.ERROR);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put(GlobalVar.ORG_TOKEN, Helper.getUserInfoFromPref(GlobalVar.ORG_TOKEN));
                params.put(GlobalVar.TOKEN, Helper.getUserInfoFromPref(GlobalVar.TOKEN));
                return params;
            }

            @Override
            public Map<String, String> getParams() {
                // Sent as the POST form body; the country code is sent as its decimal text, so 91
                // becomes "91".
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("country_code", String.valueOf(countryCode));
                return params;
            }
        };
        // With a maximum retry count of -1, Volley's retry check fails on the first attempt, so
        // each tap sends at most one OTP request and the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        ConciergeMobile.getInstance().getRequestQueue().add(stringRequest);
    }

}
