// Stand-in for AirMapView: the map renderer is not rebuilt. A plain View that keeps the map type,
// markers, centre, zoom and my-location flag, reports itself initialized through its listener,
// and draws its visible markers as dots placed around the centre (Web Mercator scale at the zoom).
package com.airbnb.android.airmapview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.android.airmapview.listeners.OnMapInitializedListener;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class AirMapView extends View {

    private final List<AirMapMarker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnMapInitializedListener onMapInitializedListener;
    private MapType mapType = MapType.MAP_TYPE_NORMAL;
    private LatLng center = new LatLng(0, 0);
    private int zoom;
    private boolean myLocationEnabled;

    public AirMapView(Context context) {
        super(context);
    }

    public AirMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMapInitializedListener(OnMapInitializedListener listener) {
        onMapInitializedListener = listener;
    }

    /** The map is ready at once; the listener hears of it on the main thread, as from a map fragment. */
    public void initialize(FragmentManager fragmentManager) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onMapInitializedListener != null) {
                    onMapInitializedListener.onMapInitialized();
                }
            }
        });
    }

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
        invalidate();
    }

    public MapType getMapType() {
        return mapType;
    }

    public void addMarker(AirMapMarker marker) {
        markers.add(marker);
        invalidate();
    }

    public void removeMarker(AirMapMarker marker) {
        markers.remove(marker);
        invalidate();
    }

    public List<AirMapMarker> getMarkers() {
        return markers;
    }

    /**
     * The centre and zoom change at once without any camera animation, unlike the library, which
     * animates the map to them.
     */
    public void animateCenterZoom(LatLng latLng, int zoom) {
        center = latLng;
        this.zoom = zoom;
        invalidate();
    }

    public LatLng getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mapType == MapType.MAP_TYPE_TERRAIN ? Color.rgb(222, 230, 206) : Color.rgb(236, 234, 228));
        double scale = 256 * Math.pow(2, zoom) / 360 * getResources().getDisplayMetrics().density;
        float radius = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.rgb(211, 47, 47));
        for (AirMapMarker marker : markers) {
            if (marker.visible && marker.getLatLng() != null) {
                double x = getWidth() / 2.0 + (marker.getLatLng().longitude - center.longitude) * scale;
                double y = getHeight() / 2.0 - (mercatorY(marker.getLatLng().latitude) - mercatorY(center.latitude)) * scale;
                canvas.drawCircle((float) x, (float) y, radius, paint);
            }
        }
    }

    private static double mercatorY(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
