/* Replaces WeekView of com.github.alamkanak:android-week-view, whose served release (1.2.6) lacks the all-day row; written for this project from its callers. */
package com.alamkanak.weekview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Draws a number of days side by side: a header with the dates, a row with the all-day events and
 * below it the hours of the day with the timed events as rectangles. Scrolls vertically through
 * the hours and horizontally by days; events come month by month from the MonthChangeListener.
 */
public class WeekView extends View {

    public interface EventClickListener {
        void onEventClick(WeekViewEvent event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(WeekViewEvent event, RectF eventRect);
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EmptyViewLongPressListener {
        void onEmptyViewLongPress(Calendar time);
    }

    public interface ScrollListener {
        void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);
    }

    private static final int DEFAULT_EVENT_COLOR = Color.rgb(0x3A, 0x7B, 0xD5);

    private final Paint linePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private final TextPaint headerTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final List<RectF> eventRects = new ArrayList<>();
    private final List<WeekViewEvent> rectEvents = new ArrayList<>();

    private final int textSize;
    private final int eventPadding;
    private final int hourHeight;
    private int allDayEventHeight;
    private int numberOfVisibleDays = 3;
    private Calendar firstVisibleDay;
    private Calendar reportedFirstVisibleDay;
    private float scrollY;
    private float horizontalDistance;
    private Boolean scrollingHorizontally;

    private DateTimeInterpreter dateTimeInterpreter;
    private MonthLoader monthLoader;
    private ScrollListener scrollListener;
    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewClickListener emptyViewClickListener;
    private EmptyViewLongPressListener emptyViewLongPressListener;

    /**
     * The attrs are passed only to View; text size, padding, hour height and all-day height are
     * fixed here, whereas the library's WeekView reads its sizes and colours from the layout
     * attributes.
     */
    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        eventPadding = WeekViewUtil.dpToPx(4);
        hourHeight = WeekViewUtil.dpToPx(50);
        allDayEventHeight = WeekViewUtil.dpToPx(30);

        linePaint.setColor(Color.LTGRAY);
        headerTextPaint.setColor(Color.DKGRAY);
        headerTextPaint.setTextSize(textSize);
        eventTextPaint.setColor(Color.WHITE);
        eventTextPaint.setTextSize(textSize);

        firstVisibleDay = startOfDay(Calendar.getInstance());

        // This listener has no onFling and no pinch zoom, so a fling stops where the finger leaves
        // and the hour height never changes; the library's WeekView flings with momentum.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrollingHorizontally = null;
                horizontalDistance = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollingHorizontally == null) {
                    scrollingHorizontally = Math.abs(distanceX) > Math.abs(distanceY);
                }
                if (scrollingHorizontally) {
                    horizontalDistance += distanceX;
                    float dayWidth = getDayWidth();
                    // The first visible day jumps by one whole day each time the drag passes a day
                    // width, with no animated scroll in between; the library's WeekView scrolls
                    // smoothly and settles on a day boundary.
                    while (horizontalDistance >= dayWidth) {
                        horizontalDistance -= dayWidth;
                        firstVisibleDay.add(Calendar.DAY_OF_MONTH, 1);
                    }
                    while (horizontalDistance <= -dayWidth) {
                        horizontalDistance += dayWidth;
                        firstVisibleDay.add(Calendar.DAY_OF_MONTH, -1);
                    }
                } else {
                    scrollY += distanceY;
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int index = findEvent(e.getX(), e.getY());
                if (index >= 0) {
                    if (eventClickListener != null) {
                        eventClickListener.onEventClick(rectEvents.get(index), eventRects.get(index));
                    }
                } else if (emptyViewClickListener != null) {
                    Calendar time = getTimeAt(e.getX(), e.getY());
                    if (time != null) {
                        emptyViewClickListener.onEmptyViewClicked(time);
                    }
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = findEvent(e.getX(), e.getY());
                if (index >= 0) {
                    if (eventLongPressListener != null) {
                        eventLongPressListener.onEventLongPress(rectEvents.get(index), eventRects.get(index));
                    }
                } else if (emptyViewLongPressListener != null) {
                    Calendar time = getTimeAt(e.getX(), e.getY());
                    if (time != null) {
                        emptyViewLongPressListener.onEmptyViewLongPress(time);
                    }
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scrollListener != null && (reportedFirstVisibleDay == null || !reportedFirstVisibleDay.equals(firstVisibleDay))) {
            Calendar old = reportedFirstVisibleDay;
            reportedFirstVisibleDay = (Calendar) firstVisibleDay.clone();
            scrollListener.onFirstVisibleDayChanged((Calendar) firstVisibleDay.clone(), old);
        }

        int width = getWidth();
        int height = getHeight();
        float left = getTimeColumnWidth();
        float dayWidth = getDayWidth();
        float gridTop = getGridTop();
        scrollY = Math.max(0, Math.min(scrollY, 24 * hourHeight - (height - gridTop)));
        eventRects.clear();
        rectEvents.clear();

        fillPaint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, fillPaint);

        // hours with their lines and the timed events
        canvas.save();
        canvas.clipRect(0, gridTop, width, height);
        for (int hour = 0; hour < 24; hour++) {
            float y = gridTop + hour * hourHeight - scrollY;
            if (y + hourHeight < gridTop || y > height) {
                continue;
            }
            canvas.drawLine(left, y, width, y, linePaint);
            canvas.drawText(getDateTimeInterpreter().interpretTime(hour), eventPadding, y + textSize, headerTextPaint);
        }
        for (int i = 0; i < numberOfVisibleDays; i++) {
            Calendar day = getVisibleDay(i);
            float x = left + i * dayWidth;
            canvas.drawLine(x, gridTop, x, height, linePaint);
            drawTimedEvents(canvas, getEvents(day, false), day, x, dayWidth, gridTop);
        }
        canvas.restore();

        // header with the dates and the all-day row
        float allDayTop = gridTop - allDayEventHeight;
        canvas.drawLine(0, allDayTop, width, allDayTop, linePaint);
        canvas.drawLine(0, gridTop, width, gridTop, linePaint);
        for (int i = 0; i < numberOfVisibleDays; i++) {
            Calendar day = getVisibleDay(i);
            float x = left + i * dayWidth;
            canvas.drawText(fit(getDateTimeInterpreter().interpretDate(day), headerTextPaint, dayWidth - 2 * eventPadding), x + eventPadding,
                    eventPadding + textSize, headerTextPaint);
            List<WeekViewEvent> allDayEvents = getEvents(day, true);
            float rowHeight = allDayEvents.isEmpty() ? 0 : (float) allDayEventHeight / allDayEvents.size();
            for (int j = 0; j < allDayEvents.size(); j++) {
                float top = allDayTop + j * rowHeight;
                drawEvent(canvas, allDayEvents.get(j), new RectF(x + 1, top + 1, x + dayWidth - 1, top + rowHeight - 1), top);
            }
        }
    }

    /**
     * Overlapping events share the width of their day: each gets the first column free at its
     * start, and all events of a group of overlapping events get the width of one column.
     */
    private void drawTimedEvents(Canvas canvas, List<WeekViewEvent> events, Calendar day, float x, float dayWidth, float gridTop) {
        float dayTop = gridTop - scrollY;
        int i = 0;
        while (i < events.size()) {
            List<Long> columnEnds = new ArrayList<>();
            List<Integer> columns = new ArrayList<>();
            long groupEnd = Long.MIN_VALUE;
            int groupStart = i;
            while (i < events.size() && (i == groupStart || minutes(events.get(i).getStartTime(), day) < groupEnd)) {
                WeekViewEvent event = events.get(i);
                long start = minutes(event.getStartTime(), day);
                long end = Math.max(minutes(event.getEndTime(), day), start + 15);
                int column = 0;
                while (column < columnEnds.size() && columnEnds.get(column) > start) {
                    column++;
                }
                if (column == columnEnds.size()) {
                    columnEnds.add(end);
                } else {
                    columnEnds.set(column, end);
                }
                columns.add(column);
                groupEnd = Math.max(groupEnd, end);
                i++;
            }
            float columnWidth = dayWidth / columnEnds.size();
            for (int j = groupStart; j < i; j++) {
                WeekViewEvent event = events.get(j);
                long start = Math.max(0, minutes(event.getStartTime(), day));
                long end = Math.min(24 * 60, Math.max(minutes(event.getEndTime(), day), start + 15));
                float eventLeft = x + columns.get(j - groupStart) * columnWidth;
                drawEvent(canvas, event, new RectF(eventLeft + 1, dayTop + start * hourHeight / 60f, eventLeft + columnWidth - 1, dayTop + end * hourHeight / 60f), gridTop);
            }
        }
    }

    /** Taps find the event within the part of its rectangle below visibleTop. */
    private void drawEvent(Canvas canvas, WeekViewEvent event, RectF rect, float visibleTop) {
        fillPaint.setColor(event.getColor() == 0 ? DEFAULT_EVENT_COLOR : event.getColor());
        canvas.drawRect(rect, fillPaint);
        if (rect.bottom > visibleTop) {
            eventRects.add(new RectF(rect.left, Math.max(rect.top, visibleTop), rect.right, rect.bottom));
            rectEvents.add(event);
        }
        if (event.getName() != null) {
            canvas.save();
            canvas.clipRect(rect);
            canvas.drawText(fit(event.getName(), eventTextPaint, rect.width() - 2 * eventPadding), rect.left + eventPadding, rect.top + eventPadding + textSize,
                    eventTextPaint);
            canvas.restore();
        }
    }

    /**
     * The events of the day, all-day ones or timed ones sorted by start; each day takes them from
     * the list of its own month only, so an event reaching into the next month is not drawn twice.
     */
    private List<WeekViewEvent> getEvents(Calendar day, boolean allDay) {
        List<WeekViewEvent> events = new ArrayList<>();
        if (monthLoader == null) {
            return events;
        }
        Calendar nextDay = (Calendar) day.clone();
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        for (WeekViewEvent event : monthLoader.getEvents(day)) {
            if (event.isAllDay() == allDay && event.getStartTime().before(nextDay)
                    && (event.getEndTime().after(day) || !event.getStartTime().before(day))) {
                events.add(event);
            }
        }
        Collections.sort(events, (a, b) -> a.getStartTime().compareTo(b.getStartTime()));
        return events;
    }

    private int findEvent(float x, float y) {
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            if (eventRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private Calendar getTimeAt(float x, float y) {
        float left = getTimeColumnWidth();
        if (x < left || y < getGridTop()) {
            return null;
        }
        Calendar time = getVisibleDay((int) ((x - left) / getDayWidth()));
        time.add(Calendar.MINUTE, (int) ((y - getGridTop() + scrollY) * 60 / hourHeight));
        return time;
    }

    private Calendar getVisibleDay(int index) {
        Calendar day = (Calendar) firstVisibleDay.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    private static long minutes(Calendar time, Calendar day) {
        return (time.getTimeInMillis() - day.getTimeInMillis()) / 60000;
    }

    private static String fit(String text, TextPaint paint, float width) {
        return TextUtils.ellipsize(text, paint, Math.max(0, width), TextUtils.TruncateAt.END).toString();
    }

    private float getTimeColumnWidth() {
        return headerTextPaint.measureText(getDateTimeInterpreter().interpretTime(23)) + 2 * eventPadding;
    }

    private float getDayWidth() {
        return Math.max(1, (getWidth() - getTimeColumnWidth()) / numberOfVisibleDays);
    }

    private float getGridTop() {
        return textSize + 2 * eventPadding + allDayEventHeight;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private DateTimeInterpreter getDateTimeInterpreter() {
        if (dateTimeInterpreter == null) {
            dateTimeInterpreter = new DateTimeInterpreter() {
                @Override
                public String interpretDate(Calendar date) {
                    return android.text.format.DateFormat.getDateFormat(getContext()).format(date.getTime());
                }

                @Override
                public String interpretTime(int hour) {
                    // Hour labels here are always in the form 00:00, whatever the device's 12- or
                    // 24-hour setting; the library's default formats the time according to that
                    // setting.
                    return String.format("%02d:00", hour);
                }
            };
        }
        return dateTimeInterpreter;
    }

    public void setDateTimeInterpreter(DateTimeInterpreter dateTimeInterpreter) {
        this.dateTimeInterpreter = dateTimeInterpreter;
        invalidate();
    }

    public void setMonthChangeListener(MonthLoader.MonthChangeListener listener) {
        monthLoader = new MonthLoader(listener);
        invalidate();
    }

    /** Drops the loaded events, so every shown month is asked for again. */
    public void notifyDatasetChanged() {
        if (monthLoader != null) {
            monthLoader.clear();
        }
        invalidate();
    }

    public int getNumberOfVisibleDays() {
        return numberOfVisibleDays;
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        this.numberOfVisibleDays = Math.max(1, numberOfVisibleDays);
        invalidate();
    }

    public int getTextSize() {
        return textSize;
    }

    public int getEventPadding() {
        return eventPadding;
    }

    public void setAllDayEventHeight(int allDayEventHeight) {
        this.allDayEventHeight = allDayEventHeight;
        invalidate();
    }

    public Calendar getFirstVisibleDay() {
        return (Calendar) firstVisibleDay.clone();
    }

    public double getFirstVisibleHour() {
        return scrollY / hourHeight;
    }

    public void goToDate(Calendar date) {
        firstVisibleDay = startOfDay(date);
        invalidate();
    }

    public void goToHour(double hour) {
        scrollY = (float) (hour * hourHeight);
        invalidate();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnEventClickListener(EventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    public void setEventLongPressListener(EventLongPressListener eventLongPressListener) {
        this.eventLongPressListener = eventLongPressListener;
    }

    public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
        this.emptyViewClickListener = emptyViewClickListener;
    }

    public void setEmptyViewLongPressListener(EmptyViewLongPressListener emptyViewLongPressListener) {
        this.emptyViewLongPressListener = emptyViewLongPressListener;
    }
}
