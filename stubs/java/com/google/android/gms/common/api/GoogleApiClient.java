// Stand-in for Google Play services' GoogleApiClient: keeps the APIs and options it was built
// with. There is no Play services process to reach, so an auto-managed client counts as
// connected from the start and its failure listener is kept but never has a failure to hear of.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    private final Map<String, Object> apis;
    private final OnConnectionFailedListener onConnectionFailedListener;
    private final boolean connected;

    private GoogleApiClient(Builder builder) {
        apis = builder.apis;
        onConnectionFailedListener = builder.onConnectionFailedListener;
        connected = builder.autoManage != null;
    }

    /** The options given with an API to addApi, or null. */
    public Object getApiOptions(String api) {
        return apis.get(api);
    }

    public boolean isConnected() {
        return connected;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static final class Builder {
        private final Map<String, Object> apis = new HashMap<>();
        private FragmentActivity autoManage;
        private OnConnectionFailedListener onConnectionFailedListener;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = activity;
            onConnectionFailedListener = listener;
            return this;
        }

        public Builder addApi(String api, Object options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
