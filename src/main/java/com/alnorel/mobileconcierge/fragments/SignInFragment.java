/*
 * Sign-in screen that reads the email and password and hands them to the hosting LoginActivity,
 * which must be that type since onClick casts to it. It also opens a full-screen forgot-password
 * dialog whose send button calls checkEmailIdExists. That method posts the email through the app's
 * shared Volley queue and reports the outcome inside the dialog or as toasts. Switching to sign-up
 * is likewise delegated to LoginActivity.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.RequestResponse;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.sdsmdg.tastytoast.TastyToast;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SignInFragment extends Fragment implements View.OnClickListener {

    private EditText emailField;
    private EditText passwordField;

    /**
     * Method to display forgot password dialog and
     * interact with the user
     */
    private void forgotPasswordDialog() {
        // Cancelable, so back or an outside tap closes it just like the close icon does.
        final Dialog passwordDialog = new Dialog(getActivity(), R.style.AppDialogTheme);
        passwordDialog.setCancelable(true);
        // getWindow can return null, so the window is styled only when present.
        if (passwordDialog.getWindow() != null) {
            passwordDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            passwordDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            // Dims whatever lies behind the full-screen dialog to 80 percent.
            passwordDialog.getWindow().setDimAmount(0.8f);
        }
        // The content must be set before the findViewById calls below, or they would not find
        // these views.
        passwordDialog.setContentView(R.layout.dialog_forgot_password);
        final EditText emailEditText = passwordDialog.findViewById(R.id.enter_email_id);
        final TextView errorTextView = passwordDialog.findViewById(R.id.id_error);
        final TextView sendPasswordView = passwordDialog.findViewById(R.id.send_password);
        ImageView closeImageView = passwordDialog.findViewById(R.id.close);
        sendPasswordView.setBackground(new ActionButtonDrawable(getActivity()));
        // Stays hidden until a server reply without a success status fills it.
        errorTextView.setVisibility(View.GONE);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordDialog.dismiss();
            }
        });
        sendPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored with no message. Otherwise the
                // untrimmed text is sent, so surrounding spaces reach the server.
                if (emailEditText.getText().toString().trim().length() > 0) {
                    // Hands over the dialog and the error view so the request callbacks can close
                    // the dialog or show a message in it.
                    checkEmailIdExists(emailEditText.getText().toString(), passwordDialog, errorTextView);
                }
            }
        });
        passwordDialog.show();
    }

    /**
     * Shows a spinner that cannot be cancelled and POSTs the email as a form field with the
     * organization token header. On success it closes the reset dialog and shows a toast. Any
     * other status shows its message, or a general error when there is none, inside the dialog, and
     * HTTP errors are shown as toasts.
     */
    public void checkEmailIdExists(final String email, final Dialog passwordDialog, final TextView errorTextView) {

        final SimpleArcDialog dialog = new SimpleArcDialog(getActivity());
        ArcConfiguration configuration = new ArcConfiguration(getActivity());
        // The theme color string must be in a form Color.parseColor accepts, or it throws before
        // the spinner shows.
        configuration.setColors(new int[]{Color.parseColor(Helper.getThemeColor())});
        configuration.setText(getString(R.string.please_wait));
        dialog.setConfiguration(configuration);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        StringRequest forgotPasswordRequest = new StringRequest(Request.Method.POST, UrlBuilder.forgotPasswordUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        Logger.logDebugInfo("RequestResponse", response);
                        // Dismissed first inside the try, so the spinner closes even when parsing
                        // fails.
                        dialog.dismiss();
                        Gson gson = new Gson();
                        RequestResponse requestResponse = gson.fromJson(response, RequestResponse.class);
                        // Status must equal "success" exactly; any other value, or a body without
                        // one, goes to the message branch.
                        if (requestResponse != null && "success".equals(requestResponse.getStatus())) {
                            passwordDialog.dismiss();
                            TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.DEFAULT);
                        } else {
                            errorTextView.setText(requestResponse != null && requestResponse.getMessage() != null
                                    ? requestResponse.getMessage() : getString(R.string.something_went_wrong));
                            errorTextView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A parse failure only prints a stack trace. The reset dialog stays open
                        // and shows no message.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logErrorException("ERROR", "error => " + error.toString());
                dialog.dismiss();
                String json = null;
                // error.networkResponse is null when no HTTP reply arrived, for example on a
                // timeout or no connection.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    try {
                        // The error body is decoded as UTF-8 before parsing it as JSON.
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (json != null) {
                        Gson gson = new Gson();
                        try {
                            RequestResponse requestResponse = gson.fromJson(json, RequestResponse.class);
                            if (requestResponse != null && requestResponse.getMessage() != null) {
                                TastyToast.makeText(getActivity(), requestResponse.getMessage(), TastyToast.LENGTH_SHORT, TastyToast.CONFUSING);
                            }
                            // Returns even when the body has no message, so the connection toast shows
                            // only when the server gave no response or a body that is not JSON.
                            return;
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Reached when there is no response, the body cannot be decoded, or the body is
                // not valid JSON.
                TastyToast.makeText(getActivity(), getString(R.string.please_check_your_internet_connection), TastyToast.LENGTH_SHORT, TastyToast.CONFUSING);
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Reads the stored organization token. If none is stored, the header value is
                // null.
                headers.put(GlobalVar.ORGANIZATION_TOKEN, ConciergeMobile.getInstance().getSharedPreference().
                        getString(GlobalVar.ORG_TOKEN, null));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // For a POST, Volley encodes these params as a form body.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                return params;
            }
        };
        forgotPasswordRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue runs the request off the main thread and delivers both callbacks on the
        // main thread.
        ConciergeMobile.getInstance().getRequestQueue().add(forgotPasswordRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_sign_up:
                ((LoginActivity) getActivity()).showSignUp();
                break;
            case R.id.sign_in:
                // Both values are passed as typed, with no trimming or checks here.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                ((LoginActivity) getActivity()).checkSignInCredentials(email, password);
                break;
            case R.id.forgot_password:
                forgotPasswordDialog();
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_layout, container, false);
        TextView signInButton, forgotPassword, showSignUp;
        emailField = view.findViewById(R.id.sign_in_email);
        passwordField = view.findViewById(R.id.sign_in_password);
        TextInputLayout passwordWrapper = view.findViewById(R.id.sign_in_password_wrapper);
        signInButton = view.findViewById(R.id.sign_in);
        forgotPassword = view.findViewById(R.id.forgot_password);
        showSignUp = view.findViewById(R.id.show_sign_up);
        // The typeface is set on the wrapper, which draws the floating hint label for the password
        // field.
        passwordWrapper.setTypeface(Helper.getTypeface("fonts/montserratregular.otf"));
        signInButton.setBackground(new ActionButtonDrawable(getActivity()));
        showSignUp.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        return view;
    }
}
