// Stand-in for SimpleArcLoader's SimpleArcDialog: a modal wait dialog with an arc spinning in the
// configured colours beside the configured text. Cancelable flags are the Dialog's own.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {

    private ArcConfiguration configuration;
    private TextView textView;

    public SimpleArcDialog(Context context) {
        super(context);
        configuration = new ArcConfiguration(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        this.configuration = configuration;
        if (textView != null) {
            textView.setText(configuration.text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float dp = getContext().getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding((int) (24 * dp), (int) (24 * dp), (int) (24 * dp), (int) (24 * dp));
        layout.addView(new ArcView(getContext()), new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        textView = new TextView(getContext());
        textView.setTextColor(Color.DKGRAY);
        textView.setTextSize(16);
        textView.setPadding((int) (16 * dp), 0, 0, 0);
        textView.setText(configuration.text);
        layout.addView(textView);
        setContentView(layout);
    }

    /** An arc turning once a second; each turn takes the next of the configured colours. */
    private class ArcView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        ArcView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long now = SystemClock.uptimeMillis();
            int[] colors = configuration.colors;
            float stroke = getWidth() / 10f;
            paint.setStrokeWidth(stroke);
            paint.setColor(colors.length == 0 ? Color.DKGRAY : colors[(int) (now / 1000 % colors.length)]);
            oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(oval, (now % 1000) * 0.36f, 270, false, paint);
            postInvalidateOnAnimation();
        }
    }
}
