// Stand-in for AirMapView's OnMapInitializedListener: told when the map is ready for use.
package com.airbnb.android.airmapview.listeners;

public interface OnMapInitializedListener {
    void onMapInitialized();
}
