/*
 * Stores a one-backend configuration with three tabs, starts the main screen and checks its icon
 * menu. Only Home and Orders are listed, each icon's image arrives from the test backend, and
 * after a pause and resume the reload check finishes and leaves one ReloadPagesWorker unique work.
 * The backend is a field so tearDown can stop it even when an assertion fails.
 */
package com.dalverix.android.sap.ui.activities;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main menu lists the tabs of the stored configuration, with their icons, and schedules the page reload. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SapTestBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void storedConfigurationOfOneBackendShowsItsTabsAndIconsInTheIconMenu() throws Exception {
        // Completes an item opened just before it in the configuration text, so the one snippet
        // gives both PageHome and PageOrders a TabIconURL pointing at the backend's /icon.png.
        String iconUrl = "<Attributename>TabIconURL</Attributename><Value>${base}/icon.png</Value></item>";
        backend = new SapTestBackend("<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item>"
                + "<item><Objectname>PageHome</Objectname>" + iconUrl + "<item><Objectname>PageOrders</Objectname>" + iconUrl
                + "<item><Objectname>PageHome</Objectname><Attributename>autoreloadpage</Attributename><Value>true</Value></item></Attributes>"
                + "<Box><item><Boxname>PageHome.BoxMain</Boxname><Inputs><item><Inputname>PageHome.BoxMain.Matnr</Inputname><Label>Material</Label>"
                + "<Sortorder>1</Sortorder><Type>TextInput</Type></item></Inputs></item></Box>"
                + "<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item><item><Pagename>PageWorkflowInbox</Pagename><Label>Inbox</Label></item>"
                + "<item><Pagename>PageOrders</Pagename><Label>Orders</Label></item></Tabs><Version>1</Version>");
        // The path is relative to the working directory of the test run.
        byte[] png = Files.readAllBytes(Paths.get("stubs/standin/data/icons/order.png"));
        backend.server.createContext("/icon.png", exchange -> {
            // The length sent must be the exact body size, given before the body is written; close
            // ends the exchange.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        PersistenceService persistence = startServices();
        // the config XML's AutoReloadPageIntervalMinutes
        persistence.setDefaultAutoReloadPageIntervalMinutes(30);
        // install is handed the PersistenceService that startServices returned, so the services
        // have to start first.
        backend.install(persistence);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Polls until the one-pane container holds the icon menu, as it need not be there right
        // after setup.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer) instanceof IconMenuFragment);

        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
        List<String> labels = new ArrayList<>();
        for (IconDisplay icon : findAll(menu.getView(), IconDisplay.class)) {
            labels.add(icon.getSection().getLabel());
        }
        // without the workflow module the licence hides the workflow inbox
        assertEquals("[Home, Orders]", labels.toString());
        // each icon is loaded from the backend by the app's WorkManager
        waitFor(() -> {
            for (IconDisplay icon : findAll(menu.getView(), IconDisplay.class)) {
                // Index 1 of getCompoundDrawables is the top drawable; null there means that
                // icon's image has not arrived yet.
                if (findAll(icon, TextView.class).get(0).getCompoundDrawables()[1] == null) {
                    return false;
                }
            }
            return true;
        });

        // onResume's reload check runs to its end: the reload worker is scheduled
        controller.pause().resume();
        waitFor(() -> !persistence.isDataServicesCheckReloadIntervalNeeded());
        // get() blocks on the future; exactly one WorkInfo under that unique name means the worker
        // was scheduled once.
        assertEquals(1, WorkManager.getInstance(activity).getWorkInfosForUniqueWork("ReloadPagesWorker").get().size());
    }
}
