package com.dalverix.android.sap.ui.fragments;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.WeekView;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** A calendar page shows its stored items of the visible days in the week view. */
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
    public void itemsOfTheLoadedRangeAreDrawnAndAnAllDayItemInTheAllDayRow() throws Exception {
        backend = new SapTestBackend("<Attributes><item><Objectname>PageCalendar</Objectname><Attributename>IsCalendarPage</Attributename><Value>true</Value></item></Attributes>"
                + "<Tabs><item><Pagename>PageCalendar</Pagename><Label>Calendar</Label></item></Tabs><Version>1</Version>");
        backend.page("PageCalendar", "<Page><item><Pagename>PageCalendar</Pagename></item></Page>");
        PersistenceService persistence = startServices();
        DataServiceBackend dataServiceBackend = backend.install(persistence);

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar from = (Calendar) today.clone();
        from.add(Calendar.DAY_OF_MONTH, -20);
        Calendar to = (Calendar) today.clone();
        to.add(Calendar.DAY_OF_MONTH, 20);
        List<CalendarItem> items = new ArrayList<>();
        items.add(item("Site visit", today, 10 * 60, 11 * 60, false));
        items.add(item("Company holiday", today, 0, 24 * 60, true));
        items.add(item("Earlier audit", from, 9 * 60, 10 * 60, false));
        DataServicePage page = new DataServicePage();
        page.setPagename("PageCalendar");
        page.setCalendarPage(true);
        page.setCalendarItems(items);
        persistence.addDataServicePageToCache(dataServiceBackend.getInternalId(), page, range(from, to), null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !findAll(activity.getWindow().getDecorView(), IconDisplay.class).isEmpty());
        findAll(activity.getWindow().getDecorView(), IconDisplay.class).get(0).performClick();
        waitFor(() -> calendarView(activity) != null);

        WeekView weekView = calendarView(activity).findViewById(R.id.calendar_weekView);
        weekView.measure(View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2600, View.MeasureSpec.EXACTLY));
        weekView.layout(0, 0, 1400, 2600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1400, 2600, Bitmap.Config.ARGB_8888));
        weekView.draw(canvas);

        ShadowCanvas drawn = Shadow.extract(canvas);
        Map<String, Float> textY = new HashMap<>();
        float firstHourLine = Float.MAX_VALUE;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            textY.put(text.text, text.y);
            if (text.text.matches("\\d{1,2}:\\d\\d")) {
                firstHourLine = Math.min(firstHourLine, text.y);
            }
        }
        assertTrue(textY.keySet().toString(), textY.containsKey("Site visit"));
        assertTrue(textY.get("Site visit") > firstHourLine);
        assertTrue(textY.keySet().toString(), textY.containsKey("Company holiday"));
        assertTrue(textY.get("Company holiday") < firstHourLine);
        assertFalse(textY.containsKey("Earlier audit"));
    }

    private static View calendarView(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CalendarFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static CalendarItem item(String name, Calendar day, int startMinute, int endMinute, boolean allDay) {
        CalendarItem item = new CalendarItem();
        item.setName(name);
        Calendar start = (Calendar) day.clone();
        start.add(Calendar.MINUTE, startMinute);
        item.setStartTime(start);
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.MINUTE, endMinute);
        item.setEndTime(end);
        item.setAllDay(allDay);
        return item;
    }

    /** The dates a calendar request asks for, as CalendarFragment sends them. */
    private static OutgoingInputs range(Calendar from, Calendar to) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        OutgoingInputs inputs = new OutgoingInputs();
        for (String[] date : new String[][] { { "_CalendarDataStartDate", format.format(from.getTime()) }, { "_CalendarDataEndDate", format.format(to.getTime()) } }) {
            TextInput input = new TextInput();
            input.setBoxname("");
            input.setName(date[0]);
            input.setValue(date[1]);
            inputs.addTextInput(input);
        }
        return inputs;
    }
}
