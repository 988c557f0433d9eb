// Stand-in for the Facebook SDK's LoginManager. The login service is not rebuilt: logging in starts
// the provider's login screen (ACTION_LOGIN, with the asked permissions) for REQUEST_CODE; whoever
// plays the user answers with an activity result. RESULT_OK with EXTRA_ACCESS_TOKEN is a login:
// every other string extra (id, first_name, last_name, email, birthday, ...) is the profile the
// Graph "me" request then answers with. EXTRA_ERROR is an error; anything else is a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ACCESS_TOKEN)) {
                    JSONObject profile = new JSONObject();
                    try {
                        for (String key : data.getExtras().keySet()) {
                            String value = data.getExtras().getString(key);
                            if (value != null && !key.equals(EXTRA_ACCESS_TOKEN)) {
                                profile.put(key, value);
                            }
                        }
                    } catch (JSONException e) {
                        callback.onError(new FacebookException(e.getMessage()));
                        return;
                    }
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN), profile)));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
