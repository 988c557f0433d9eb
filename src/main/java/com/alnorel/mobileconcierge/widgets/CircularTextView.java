/*
 * Text view that paints a filled circle with a ring behind its text, making itself square to fit
 * the circle. Colors, stroke width and radius are set through the setters, and draw uses them each
 * time it runs.
 */
package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

public class CircularTextView extends AppCompatTextView {
    /**create circular view with a stroke*/

    private float strokeWidth;
    /**
     * Colors start at 0, which is fully transparent, until setSolidColor or setStrokeColor is
     * called.
     */
    int solidColor;
    int strokeColor;
    /**
     * 0 means the radius is taken from the view size on the first draw and then kept for later
     * draws.
     */
    int radius;

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint circle = new Paint();
        circle.setColor(solidColor);
        circle.setFlags(Paint.ANTI_ALIAS_FLAG);
        Paint strokeCircle = new Paint();
        strokeCircle.setColor(strokeColor);
        strokeCircle.setFlags(Paint.ANTI_ALIAS_FLAG);

        int height = this.getHeight();
        int width = this.getWidth();

        // The longer side becomes the diameter, so a 40x60 view gets a diameter of 60 and a radius
        // of 30.
        int diameter = height > width ? height : width;
        if(radius==0){
            radius = diameter / 2;
        }

        // Forces a square size so the circle is not clipped on the next layout.
        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(diameter / 2, diameter / 2, radius, strokeCircle);
        // The inner fill is drawn smaller by strokeWidth over the full stroke circle, so only a
        // ring of strokeColor stays visible.
        canvas.drawCircle(diameter / 2, diameter / 2, radius-strokeWidth, circle);

        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The font asset is loaded again on every draw.
        this.setTypeface(Typeface.createFromAsset(this.getContext().getAssets(),"fonts/montserratregular.otf"));
        super.draw(canvas);
    }

    public void setSolidColor(String color){
        solidColor = Color.parseColor(color);
    }

    public void setStrokeColor(String color){
        strokeColor = Color.parseColor(color);
    }

    /**
     * Converts dp to pixels, so 2 dp at density 3.0 gives a 6 px ring.
     */
    public void setStrokeWidth(int dp) {
        float scale= getContext().getResources().getDisplayMetrics().density;
        strokeWidth = dp*scale;
    }

    /**
     * The value is in pixels and is not scaled by density, unlike the stroke width.
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }
}
