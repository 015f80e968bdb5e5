package com.dalverix.android.sap.ui.activities;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main menu lists the tabs of the stored configuration. */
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
    public void storedConfigurationOfOneBackendShowsItsTabsInTheIconMenu() throws Exception {
        backend = new SapTestBackend("<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item></Attributes>"
                + "<Box><item><Boxname>PageHome.BoxMain</Boxname><Inputs><item><Inputname>PageHome.BoxMain.Matnr</Inputname><Label>Material</Label>"
                + "<Sortorder>1</Sortorder><Type>TextInput</Type></item></Inputs></item></Box>"
                + "<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item><item><Pagename>PageWorkflowInbox</Pagename><Label>Inbox</Label></item>"
                + "<item><Pagename>PageOrders</Pagename><Label>Orders</Label></item></Tabs><Version>1</Version>");
        backend.install(startServices());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer) instanceof IconMenuFragment);

        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
        List<String> labels = new ArrayList<>();
        for (IconDisplay icon : findAll(menu.getView(), IconDisplay.class)) {
            labels.add(icon.getSection().getLabel());
        }
        // without the workflow module the licence hides the workflow inbox
        assertEquals("[Home, Orders]", labels.toString());
    }
}
