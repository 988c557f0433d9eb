// Stand-in for com.alamkanak.weekview.WeekView (the app's fork of Android Week View): a grid of
// days (columns) and hours (rows) with the events its MonthLoader gives for the shown months. A tap
// on an event calls the EventClickListener, a tap elsewhere the EmptyViewClickListener with the
// tapped time; dragging sideways moves by whole days, up and down through the hours.
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    private static class EventRect {
        final WeekViewEvent event;
        final RectF rect;

        EventRect(WeekViewEvent event, RectF rect) {
            this.event = event;
            this.rect = rect;
        }
    }

    private static final int NONE = 0;
    private static final int HORIZONTAL = 1;
    private static final int VERTICAL = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d/M", Locale.getDefault());
    private final GestureDetector detector;
    private final OverScroller scroller;
    private final float padding;
    private MonthLoader monthLoader;
    private EventClickListener eventClickListener;
    private EmptyViewClickListener emptyViewClickListener;
    private int numberOfVisibleDays = 3;
    private int hourHeight;
    private boolean showDistinctPastFutureColor;
    private boolean showNowLine;
    private boolean verticalFlingEnabled = true;
    private Calendar firstDay = today();
    private float dragX;
    private float scrollY;
    private int scrollMode = NONE;

    public WeekView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no attributes from the layout: hour height, text size, visible days and
     * colours are fixed or come from setters, while Android Week View takes them from its XML
     * attributes.
     */
    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        hourHeight = (int) (50 * density);
        padding = 6 * density;
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollMode == NONE) {
                    scrollMode = Math.abs(distanceX) > Math.abs(distanceY) ? HORIZONTAL : VERTICAL;
                }
                if (scrollMode == HORIZONTAL) {
                    dragX -= distanceX;
                } else {
                    scrollY = clampScrollY(scrollY + distanceY);
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Sideways flings are dropped here, so only a drag moves between days; Android
                // Week View also flings horizontally.
                if (scrollMode == VERTICAL && verticalFlingEnabled) {
                    scroller.fling(0, (int) scrollY, 0, (int) -velocityY, 0, 0, 0, (int) maxScrollY());
                    postInvalidateOnAnimation();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    private static Calendar today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        monthLoader = new MonthLoader(listener);
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener listener) {
        eventClickListener = listener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        emptyViewClickListener = listener;
    }

    public void setShowDistinctPastFutureColor(boolean show) {
        showDistinctPastFutureColor = show;
        invalidate();
    }

    public void setShowNowLine(boolean show) {
        showNowLine = show;
        invalidate();
    }

    public void setVerticalFlingEnabled(boolean enabled) {
        verticalFlingEnabled = enabled;
    }

    public void setNumberOfVisibleDays(int days) {
        numberOfVisibleDays = Math.max(1, days);
        invalidate();
    }

    public void setHourHeight(int height) {
        hourHeight = height;
        scrollY = clampScrollY(scrollY);
        invalidate();
    }

    /** Shows today as the first day, scrolled to the hour before the current one. */
    public void goToToday() {
        firstDay = today();
        dragX = 0;
        scrollY = clampScrollY((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1) * hourHeight);
        invalidate();
    }

    /** Drops the loaded events, so the shown months are asked for again. */
    public void notifyDatasetChanged() {
        if (monthLoader != null) {
            monthLoader.clear();
        }
        invalidate();
    }

    private float headerHeight() {
        return textPaint.getTextSize() + 2 * padding;
    }

    private float timeColumnWidth() {
        return textPaint.measureText("00:00") + 2 * padding;
    }

    private float dayWidth() {
        return (getWidth() - timeColumnWidth()) / numberOfVisibleDays;
    }

    private float maxScrollY() {
        return Math.max(0, 24 * hourHeight - (getHeight() - headerHeight()));
    }

    private float clampScrollY(float y) {
        return getHeight() == 0 ? Math.max(0, y) : Math.max(0, Math.min(y, maxScrollY()));
    }

    /** Index, from firstDay, of the leftmost column on screen. */
    private int firstShownIndex() {
        return (int) Math.floor(-dragX / dayWidth());
    }

    private Calendar dayAt(int index) {
        Calendar day = (Calendar) firstDay.clone();
        day.add(Calendar.DATE, index);
        return day;
    }

    private float yOf(Calendar time, Calendar day) {
        long minutes = (time.getTimeInMillis() - day.getTimeInMillis()) / 60000;
        minutes = Math.max(0, Math.min(minutes, 24 * 60));
        return headerHeight() - scrollY + minutes * hourHeight / 60f;
    }

    /** The events of the columns on screen, with the rectangles they are drawn in. */
    private List<EventRect> layoutEvents() {
        List<EventRect> rects = new ArrayList<>();
        if (monthLoader == null || getWidth() == 0) {
            return rects;
        }
        float dayWidth = dayWidth();
        int first = firstShownIndex();
        for (int i = first; i <= first + numberOfVisibleDays; i++) {
            Calendar day = dayAt(i);
            Calendar nextDay = dayAt(i + 1);
            float left = timeColumnWidth() + i * dayWidth + dragX;
            for (WeekViewEvent event : monthLoader.getEvents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1)) {
                Calendar start = event.getStartTime();
                Calendar end = event.getEndTime();
                if (start == null || end == null || start.before(day) || !start.before(nextDay)) {
                    continue;
                }
                // Each event is drawn only in its start day's column, across the full column
                // width, and is cut off at midnight; Android Week View instead splits events over
                // the days they span and sets overlapping events side by side.
                rects.add(new EventRect(event, new RectF(left + 1, yOf(start, day), left + dayWidth - 1, yOf(end, day))));
            }
        }
        return rects;
    }

    private void onTap(float x, float y) {
        if (x < timeColumnWidth() || y < headerHeight()) {
            return;
        }
        List<EventRect> rects = layoutEvents();
        for (int i = rects.size() - 1; i >= 0; i--) {
            if (rects.get(i).rect.contains(x, y)) {
                if (eventClickListener != null) {
                    eventClickListener.onEventClick(rects.get(i).event, rects.get(i).rect);
                }
                return;
            }
        }
        if (emptyViewClickListener != null) {
            Calendar time = dayAt((int) Math.floor((x - timeColumnWidth() - dragX) / dayWidth()));
            int minutes = (int) ((y - headerHeight() + scrollY) * 60 / hourHeight);
            time.add(Calendar.MINUTE, Math.min(minutes, 24 * 60 - 1));
            emptyViewClickListener.onEmptyViewClicked(time);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (scrollMode == HORIZONTAL) {
                firstDay.add(Calendar.DATE, -Math.round(dragX / dayWidth()));
                dragX = 0;
                invalidate();
            }
            scrollMode = NONE;
        }
        return handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = clampScrollY(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        scrollY = clampScrollY(scrollY);
        float header = headerHeight();
        float timeWidth = timeColumnWidth();
        float dayWidth = dayWidth();
        Calendar now = Calendar.getInstance();
        Calendar today = today();
        int first = firstShownIndex();
        canvas.drawColor(Color.WHITE);

        canvas.save();
        canvas.clipRect(timeWidth, header, getWidth(), getHeight());
        for (int i = first; i <= first + numberOfVisibleDays; i++) {
            Calendar day = dayAt(i);
            float left = timeWidth + i * dayWidth + dragX;
            if (showDistinctPastFutureColor && !day.after(today)) {
                float pastBottom = day.before(today) ? getHeight() : yOf(now, day);
                paint.setColor(Color.rgb(0xEE, 0xEE, 0xEE));
                canvas.drawRect(left, header, left + dayWidth, pastBottom, paint);
            }
            paint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
            canvas.drawLine(left, header, left, getHeight(), paint);
        }
        for (int hour = 0; hour <= 24; hour++) {
            float y = header - scrollY + hour * hourHeight;
            canvas.drawLine(timeWidth, y, getWidth(), y, paint);
        }
        for (EventRect eventRect : layoutEvents()) {
            int color = eventRect.event.getColor();
            paint.setColor(color == 0 ? Color.rgb(0x59, 0xA5, 0xD8) : color);
            canvas.drawRect(eventRect.rect, paint);
            if (eventRect.event.getName() != null) {
                canvas.save();
                canvas.clipRect(eventRect.rect);
                textPaint.setColor(Color.WHITE);
                textPaint.setTypeface(Typeface.DEFAULT);
                canvas.drawText(eventRect.event.getName(), eventRect.rect.left + padding / 2,
                        eventRect.rect.top + padding / 2 + textPaint.getTextSize(), textPaint);
                canvas.restore();
            }
        }
        if (showNowLine) {
            int todayIndex = (int) Math.round((today.getTimeInMillis() - firstDay.getTimeInMillis()) / 86400000.0);
            float left = timeWidth + todayIndex * dayWidth + dragX;
            float y = yOf(now, today);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            canvas.drawLine(left, y, left + dayWidth, y, paint);
            paint.setStrokeWidth(0);
        }
        canvas.restore();

        paint.setColor(Color.rgb(0xF5, 0xF5, 0xF5));
        canvas.drawRect(0, 0, getWidth(), header, paint);
        canvas.drawRect(0, header, timeWidth, getHeight(), paint);
        textPaint.setColor(Color.DKGRAY);
        canvas.save();
        canvas.clipRect(0, header, timeWidth, getHeight());
        textPaint.setTypeface(Typeface.DEFAULT);
        for (int hour = 0; hour < 24; hour++) {
            float y = header - scrollY + hour * hourHeight + textPaint.getTextSize();
            canvas.drawText(String.format(Locale.ENGLISH, "%02d:00", hour), padding, y, textPaint);
        }
        canvas.restore();
        canvas.save();
        canvas.clipRect(timeWidth, 0, getWidth(), header);
        for (int i = first; i <= first + numberOfVisibleDays; i++) {
            Calendar day = dayAt(i);
            boolean isToday = day.equals(today);
            textPaint.setTypeface(isToday ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setColor(isToday ? Color.rgb(0x1E, 0x5B, 0x8C) : Color.DKGRAY);
            String label = dayFormat.format(day.getTime());
            float left = timeWidth + i * dayWidth + dragX;
            canvas.drawText(label, left + (dayWidth - textPaint.measureText(label)) / 2,
                    padding + textPaint.getTextSize(), textPaint);
        }
        canvas.restore();
    }
}
