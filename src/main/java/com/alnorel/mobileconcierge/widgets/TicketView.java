package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ticket-shaped card: its background with a half-circle notch cut into each side at mid
 * height, joined by a dashed divider in the divider colour.
 */
public class TicketView extends View {
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint notchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TicketView(Context context) {
        super(context);
        init();
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        dividerPaint.setColor(Color.LTGRAY);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(2 * density);
        dividerPaint.setPathEffect(new DashPathEffect(new float[]{8 * density, 6 * density}, 0));
        notchPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn on a layer of its own, so the notches clear the background to what lies behind.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        float radius = 12 * getResources().getDisplayMetrics().density;
        float middle = getHeight() / 2f;
        canvas.drawCircle(0, middle, radius, notchPaint);
        canvas.drawCircle(getWidth(), middle, radius, notchPaint);
        canvas.drawLine(radius * 1.5f, middle, getWidth() - radius * 1.5f, middle, dividerPaint);
        canvas.restoreToCount(layer);
    }
}
