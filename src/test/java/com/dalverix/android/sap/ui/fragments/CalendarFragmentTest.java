/*
 * Builds a calendar page whose item list is sent, escaped, inside one page attribute, opens it
 * from the icon menu and draws its WeekView into a bitmap-backed canvas. drawnText records the y
 * of each drawn text, and the test compares items with the highest hour label: the timed item must
 * lie below it, the item with <A>true</A> above it, and the item 20 days back must not be drawn.
 * It then checks that the next scheduled alarm fires at the <NT> time.
 */
package com.dalverix.android.sap.ui.fragments;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.WeekView;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** A calendar page shows the backend's items of the visible days in the week view and schedules their reminders. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    private SapTestBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void itemsOfTheBackendAreDrawnAnAllDayItemInTheAllDayRowAndTheReminderIsScheduled() throws Exception {
        // Every date is relative to now, so today's items fall in the visible days whatever day
        // the test runs.
        Calendar today = Calendar.getInstance();
        Calendar from = (Calendar) today.clone();
        from.add(Calendar.DAY_OF_MONTH, -20);
        Calendar reminder = (Calendar) today.clone();
        reminder.add(Calendar.HOUR_OF_DAY, 2);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The trailing space lets day + "10:00" read in the same yyyy-MM-dd HH:mm shape that
        // format parses and writes.
        String day = new SimpleDateFormat("yyyy-MM-dd ").format(today.getTime());
        String items = "<CalendarDataSource>"
                + "<CalendarItem><T>Site visit</T><S>" + day + "10:00</S><E>" + day + "11:00</E><DLPN>PageVisit</DLPN><DLPI>1</DLPI><LNCDP>false</LNCDP>"
                + "<NT>" + format.format(reminder.getTime()) + "</NT><ND>Site visit soon</ND></CalendarItem>"
                + "<CalendarItem><T>Company holiday</T><S>" + day + "00:00</S><E>" + day + "23:59</E><A>true</A><LNCDP>false</LNCDP></CalendarItem>"
                + "<CalendarItem><T>Earlier audit</T><S>" + format.format(from.getTime()) + "</S><E>" + format.format(from.getTime()) + "</E><LNCDP>false</LNCDP></CalendarItem>"
                + "</CalendarDataSource>";
        backend = new SapTestBackend("<Attributes><item><Objectname>PageCalendar</Objectname><Attributename>IsCalendarPage</Attributename><Value>true</Value></item></Attributes>"
                + "<Tabs><item><Pagename>PageCalendar</Pagename><Label>Calendar</Label></item></Tabs><Version>1</Version>");
        // The item list goes inside <Value> as text, so < and > become &lt; and &gt;; for example
        // <T> becomes &lt;T&gt;. The list holds no '&', so no other escaping is needed.
        backend.page("PageCalendar", "<Attributes><item><Objectname>PageCalendar</Objectname><Attributename>IsCalendarPage</Attributename><Value>true</Value></item>"
                + "<item><Objectname>PageCalendar</Objectname><Attributename>CalendarData</Attributename><Value>"
                + items.replace("<", "&lt;").replace(">", "&gt;") + "</Value></item></Attributes><Page><item><Pagename>PageCalendar</Pagename></item></Page>");
        backend.install(startServices());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The single tab is the first IconDisplay; clicking it opens the calendar page.
        waitFor(() -> !findAll(activity.getWindow().getDecorView(), IconDisplay.class).isEmpty());
        findAll(activity.getWindow().getDecorView(), IconDisplay.class).get(0).performClick();
        waitFor(() -> calendarView(activity) != null);

        // the first drawing asks the backend for the visible months; their answers draw the items
        WeekView weekView = calendarView(activity).findViewById(R.id.calendar_weekView);
        // Measures and lays out at exactly 1400 by 2600, the size of the bitmap drawnText draws
        // into, so the view has an area to draw in.
        weekView.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2600, View.MeasureSpec.EXACTLY));
        weekView.layout(0, 0, 1400, 2600);
        Map<String, Float> textY = new HashMap<>();
        // Redraws on each poll, since the items appear only after the backend answers.
        waitFor(() -> drawnText(weekView, textY).containsKey("Site visit"));
        float firstHourLine = Float.MAX_VALUE;
        for (Map.Entry<String, Float> text : textY.entrySet()) {
            // Hour labels are texts such as 9:00 or 14:00; the smallest y among them marks the top
            // of the hour grid. If none is drawn it stays Float.MAX_VALUE and the timed-item check
            // fails.
            if (text.getKey().matches("\\d{1,2}:\\d\\d")) {
                firstHourLine = Math.min(firstHourLine, text.getValue());
            }
        }
        assertTrue(textY.keySet().toString(), textY.containsKey("Site visit"));
        assertTrue(textY.get("Site visit") > firstHourLine);
        assertTrue(textY.keySet().toString(), textY.containsKey("Company holiday"));
        // A smaller y is higher up, so the all-day item sits above the hour grid.
        assertTrue(textY.get("Company holiday") < firstHourLine);
        assertFalse(textY.containsKey("Earlier audit"));

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Formatting and parsing again cuts the reminder to whole minutes, as the XML carries it:
        // 14:37:25.123 becomes 14:37:00.000.
        assertEquals(format.parse(format.format(reminder.getTime())).getTime(), shadowOf(alarmManager).getNextScheduledAlarm().triggerAtTime);
    }

    /** Draws the week view and notes the y of each text drawn. */
    private static Map<String, Float> drawnText(WeekView weekView, Map<String, Float> textY) {
        // Drawing onto a bitmap canvas lets the Robolectric shadow record each drawText call with
        // its position.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1400, 2600, Bitmap.Config.ARGB_8888));
        weekView.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        // Clears first, so only this drawing's texts remain; a text drawn twice keeps its last y.
        textY.clear();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            textY.put(drawn.getDrawnTextEvent(i).text, drawn.getDrawnTextEvent(i).y);
        }
        return textY;
    }

    private static View calendarView(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Skips a CalendarFragment whose view is not created yet; null tells waitFor to keep
            // polling.
            if (fragment instanceof CalendarFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }
}
