// Stand-in for the Facebook SDK's AccessToken: the token string, and the profile its user gave
// at login, from which the Graph "me" request answers.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {

    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }
}
