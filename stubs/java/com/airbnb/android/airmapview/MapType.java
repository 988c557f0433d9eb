// Stand-in for AirMapView's MapType: the kind of map drawn.
package com.airbnb.android.airmapview;

public enum MapType {
    MAP_TYPE_NORMAL, MAP_TYPE_TERRAIN
}
