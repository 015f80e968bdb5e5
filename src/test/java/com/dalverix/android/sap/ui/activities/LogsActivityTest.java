/*
 * Writes one warning with an exception through Logger, then checks that the log list shows its
 * message and that the single-entry screen shows its message, tag and exception. shownText joins
 * the text of every TextView in a window, one per line, so each check is a substring search over
 * the whole screen.
 */
package com.dalverix.android.sap.ui.activities;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.LogEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The log screens show what Logger wrote. */
@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

    private static String shownText(android.app.Activity activity) {
        StringBuilder text = new StringBuilder();
        for (TextView view : findAll(activity.getWindow().getDecorView(), TextView.class)) {
            text.append(view.getText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void logsListTheWrittenEntriesAndTheEntryScreenShowsOne() throws Exception {
        startServices();
        // The entry screen is expected to show the exception as its class name, a space, then its
        // message.
        Logger.w("OrderSync", "order 4711 could not be sent", new IllegalStateException("backend down"));

        ActivityController<LogsActivity> logs = Robolectric.buildActivity(LogsActivity.class).setup();
        waitFor(() -> shownText(logs.get()).contains("order 4711 could not be sent"));

        List<LogEntry> entries = Logger.getLogs();
        // The entry screen reads the entry set here, so it must be set before that screen is
        // built; the test takes the last listed entry as the one it just wrote.
        Logger.setTempLogEntry(entries.get(entries.size() - 1));
        ActivityController<LogEntryActivity> entry = Robolectric.buildActivity(LogEntryActivity.class).setup();
        waitFor(() -> shownText(entry.get()).contains("order 4711 could not be sent"));
        String shown = shownText(entry.get());
        assertTrue(shown, shown.contains("OrderSync"));
        assertTrue(shown, shown.contains("java.lang.IllegalStateException backend down"));
    }
}
