// Stand-in for the Facebook SDK's GraphRequest, "me" requests only. The Graph API is not rebuilt:
// the answer is the profile the user gave at login (kept in the AccessToken), cut to the fields
// named in the "fields" parameter, delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    String fields = parameters.getString("fields");
                    if (fields == null) {
                        me = new JSONObject(accessToken.profile.toString());
                    } else {
                        for (String field : fields.split(",")) {
                            Object value = accessToken.profile.opt(field.trim());
                            if (value != null) {
                                me.put(field.trim(), value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
