// Stand-in for ZoomSliderView of the app's fork of AndroidImageSlider
// (com.daimajia.slider.library.SliderTypes): a slide of an image that a double tap zooms to twice
// its size around the tapped point, and a second double tap zooms back.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ZoomSliderView extends BaseSliderView {

    public ZoomSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        final ImageView image = new ImageView(mContext);
        final GestureDetector detector = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = image.getScaleX() > 1f ? 1f : 2f;
                image.setPivotX(e.getX());
                image.setPivotY(e.getY());
                image.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
                return true;
            }
        });
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        loadImage(image);
        return image;
    }
}
