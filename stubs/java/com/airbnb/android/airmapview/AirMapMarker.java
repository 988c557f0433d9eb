// Stand-in for AirMapView's AirMapMarker and its Builder: a titled point on the map.
package com.airbnb.android.airmapview;

import com.google.android.gms.maps.model.LatLng;

/**
 * This stub keeps only an id, position, title and visibility flag, and the type parameter carries
 * no object, whereas the library's marker can hold one.
 */
public class AirMapMarker<T> {

    private final long id;
    private final LatLng latLng;
    private final String title;
    final boolean visible;

    private AirMapMarker(Builder<T> builder) {
        id = builder.id;
        latLng = builder.latLng;
        title = builder.title;
        visible = builder.visible;
    }

    public long getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder<T> {
        private long id;
        private LatLng latLng;
        private String title;
        private boolean visible = true;

        public Builder<T> id(long id) {
            this.id = id;
            return this;
        }

        public Builder<T> position(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Builder<T> title(String title) {
            this.title = title;
            return this;
        }

        public Builder<T> visible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public AirMapMarker<T> build() {
            return new AirMapMarker<>(this);
        }
    }
}
