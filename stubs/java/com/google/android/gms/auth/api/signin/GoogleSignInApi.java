// Stand-in for Google Sign-In's GoogleSignInApi (Auth.GoogleSignInApi). The sign-in service is not
// rebuilt: getSignInIntent asks for the provider's account screen (ACTION_SIGN_IN, carrying the
// requested server client id and whether the email is wanted); whoever plays the user answers with
// an activity result whose extras are the account (EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME,
// EXTRA_PHOTO_URL, EXTRA_ID_TOKEN). A result carrying neither an id nor an email has no account:
// the sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_REQUEST_EMAIL = "request_email";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PHOTO_URL = "photo_url";
    public static final String EXTRA_ID_TOKEN = "id_token";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        Object options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options instanceof GoogleSignInOptions) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, ((GoogleSignInOptions) options).serverClientId);
            intent.putExtra(EXTRA_REQUEST_EMAIL, ((GoogleSignInOptions) options).requestEmail);
        }
        return intent;
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || (!data.hasExtra(EXTRA_ID) && !data.hasExtra(EXTRA_EMAIL))) {
            return new GoogleSignInResult(null);
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    /** The chooser keeps no signed-in account here, so the next sign-in asks again in any case. */
    public void signOut(GoogleApiClient client) {
    }
}
