/*
 * Sign-up form that checks name, email and password locally. It shows the first failing field's
 * error on its TextInputLayout; if all pass, it sends a filled User to
 * LoginActivity.postSignUpDetails. The same host activity also handles switching to sign-in and
 * the referral-code dialog. The referral link shows only when the stored loyalty flag is true, and
 * the root view is made visible 700 ms after creation.
 */
package com.alnorel.mobileconcierge.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.LoginActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.User;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;

public class SignUpFragment extends Fragment implements View.OnClickListener {

    private EditText nameField;
    private EditText emailField;
    private EditText passwordField;
    private CountryCodePicker countryCodePicker;
    private TextInputLayout phoneWrapper;
    private TextInputLayout nameWrapper;
    private TextInputLayout emailWrapper;
    private TextInputLayout passwordWrapper;
    public TextView referralCodeView;
    public TextView showSignIn;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each case casts the host to LoginActivity, so this fragment works only inside that
            // activity.
            case R.id.show_sign_in:
                ((LoginActivity) getActivity()).showSignIn();
                break;

            case R.id.referral_code:
                ((LoginActivity) getActivity()).referralCodeDialog();
                break;

            case R.id.sign_up:
                String name = nameField.getText().toString();
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                // Old errors are cleared first, so only the current failure is shown.
                nameWrapper.setErrorEnabled(false);
                emailWrapper.setErrorEnabled(false);
                phoneWrapper.setErrorEnabled(false);
                passwordWrapper.setErrorEnabled(false);

                // The name must be letter runs joined by a single space, apostrophe or hyphen.
                // "Jo-Ann Lee" passes, while a double space, a trailing space or a digit fails.
                if (!name.isEmpty() && name.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*")) {
                    // Trimmed for the check and in the User, as keyboards often leave a space.
                    if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                        // Counts the password as typed, spaces included, and needs at least 6
                        // characters.
                        if (password.length() >= 6) {
                            User user = new User();
                            user.setName(name);
                            user.setEmail(email.trim());
                            // Only the picker's country code is stored. This method reads no phone
                            // number.
                            user.setCountryCode(countryCodePicker.getSelectedCountryCodeAsInt());
                            user.setPassword(password);
                            user.setProvider("SIGN_UP");
                            ((LoginActivity) getActivity()).postSignUpDetails(user);
                        } else {
                            passwordWrapper.setError("Password should be minimum eight characters");
                            passwordWrapper.setErrorEnabled(true);
                        }
                    } else {
                        emailWrapper.setError("Please enter valid email address");
                        emailWrapper.setErrorEnabled(true);
                    }
                } else {
                    nameWrapper.setError("Please enter valid name");
                    nameWrapper.setErrorEnabled(true);
                }
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.sign_up_layout, container, false);
        TextView signUp;
        nameWrapper = view.findViewById(R.id.sign_up_name_wrapper);
        emailWrapper = view.findViewById(R.id.sign_up_email_wrapper);
        phoneWrapper = view.findViewById(R.id.sign_up_contact_num_wrapper);
        passwordWrapper = view.findViewById(R.id.sign_up_password_wrapper);
        nameField = view.findViewById(R.id.sign_up_name);
        emailField = view.findViewById(R.id.sign_up_email);
        passwordField = view.findViewById(R.id.sign_up_password);
        countryCodePicker = view.findViewById(R.id.ccp);
        signUp = view.findViewById(R.id.sign_up);
        showSignIn = view.findViewById(R.id.show_sign_in);
        referralCodeView = view.findViewById(R.id.referral_code);
        signUp.setBackground(new ActionButtonDrawable(getActivity()));
        signUp.setOnClickListener(this);
        showSignIn.setOnClickListener(this);
        referralCodeView.setOnClickListener(this);
        passwordWrapper.setTypeface(Helper.getTypeface("fonts/montserratregular.otf"));
        countryCodePicker.setTypeFace(Helper.getTypeface("fonts/montserratregular.otf"));
        // Masks the password characters as they are typed.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        nameWrapper.setErrorEnabled(false);
        emailWrapper.setErrorEnabled(false);
        phoneWrapper.setErrorEnabled(false);
        passwordWrapper.setErrorEnabled(false);
        // The flag defaults to false when nothing is stored, which hides the referral link.
        referralCodeView.setVisibility(ConciergeMobile.getInstance().getSharedPreference().
                getBoolean(GlobalVar.ORG_IS_LOYALTY_ENABLED, false)?View.VISIBLE:View.GONE);

        // postDelayed runs the Runnable on the UI thread after 700 ms and sets the root view
        // visible.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, 700);
        return view;
    }
}
