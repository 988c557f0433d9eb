package com.alnorel.mobileconcierge.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn as a rounded box: an empty grey outline when unchecked, a filled green box
 * with a white tick when checked. Every change of state is reported to the listener. A tap does
 * not toggle it by itself; its owner decides in its click listener.
 */
public class SmoothCheckBox extends View {
    private static final int COLOR_UNCHECKED = Color.parseColor("#9E9E9E");
    private static final int COLOR_CHECKED = Color.parseColor("#43A047");
    private boolean checked;
    private OnCheckedChangeListener onCheckedChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final Path tick = new Path();

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * The state is drawn at once whether or not animate is set.
     */
    public void setChecked(boolean checked, boolean animate) {
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        box.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? COLOR_CHECKED : COLOR_UNCHECKED);
        paint.setStyle(checked ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRoundRect(box, size / 6f, size / 6f, paint);
        if (checked) {
            tick.reset();
            tick.moveTo(size * 0.25f, size * 0.52f);
            tick.lineTo(size * 0.43f, size * 0.70f);
            tick.lineTo(size * 0.76f, size * 0.33f);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(tick, paint);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }
}
