/*
 * Drives the start from SplashActivity into MainActivity under four setups: no licence, a data
 * link, managed restrictions with a config URL, and a failed SSO login. startedMainActivity waits
 * for the splash screen to start an activity, checks that it is MainActivity and builds that
 * activity from the same intent, so its extras and data reach it as on a device. Each test starts
 * the services through startDevice first, and the tests using SapTestBackend stop it in a finally
 * block, as this class has no @After.
 */
package com.dalverix.android.sap.ui.activities;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.SSOLoginConfiguration;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.SapTestBackend;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment;
import com.dalverix.android.sap.ui.fragments.NoBackendsFragment;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;

import de.drarivel.sap.MobilityForSapModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start through the splash screen, into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static MainActivity startedMainActivity(SplashActivity splash) throws InterruptedException {
        // peek leaves the intent queued; the next line then takes it off the queue.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the main screen is live
        // when returned.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The device already holds its push token, as Firebase is not set up in this build. */
    private static PersistenceService startDevice() throws InterruptedException {
        PersistenceService persistence = startServices();
        persistence.setPushToken("push-token");
        return persistence;
    }

    private static Fragment shownFragment(MainActivity activity) {
        // Returns the fragment in the one-pane container, or null while none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainOnePaneFragmentContainer);
    }

    @Test
    public void withoutLicenceTheStartEndsOnTheNoBackendsScreen() throws Exception {
        // No backend is installed, so there is no configuration to load.
        startDevice();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MainActivity main = startedMainActivity(splash);
        waitFor(() -> shownFragment(main) instanceof NoBackendsFragment);

        List<String> texts = new ArrayList<>();
        for (TextView view : findAll(shownFragment(main).getView(), TextView.class)) {
            texts.add(view.getText().toString());
        }
        // The first TextView in layout order is the heading: the setup prompt followed by a colon.
        assertEquals(main.getString(R.string.main_select_setup) + ":", texts.get(0));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.request_trial_license)));
        assertEquals(2, findAll(shownFragment(main).getView(), Button.class).size());
    }

    @Test
    public void aDataLinkOpensTheNamedPageWithTheLinksValues() throws Exception {
        // The configuration lists only PageHome as a tab, so PageOrders is reached here only
        // through the link; its BoxMain has one TextInput, Plant, and a startopen attribute.
        SapTestBackend backend = new SapTestBackend("<Attributes><item><Objectname></Objectname><Attributename>UserLanguage</Attributename><Value>EN</Value></item>"
                + "<item><Objectname>PageOrders.BoxMain</Objectname><Attributename>startopen</Attributename><Value>true</Value></item></Attributes>"
                + "<Box><item><Boxname>PageOrders.BoxMain</Boxname><Inputs><item><Inputname>PageOrders.BoxMain.Plant</Inputname><Label>Plant</Label>"
                + "<Sortorder>1</Sortorder><Type>TextInput</Type></item></Inputs></item></Box>"
                + "<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>");
        try {
            // Registers the backend's answer for PageOrders: one box with a single line.
            backend.page("PageOrders", "<Page><item><Pagename>PageOrders</Pagename><Box><item><Title>Orders</Title><Name>PageOrders.BoxMain</Name>"
                    + "<Lines><item><Text>Order 4711|open</Text></item></Lines></item></Box></item></Page>");
            backend.install(startDevice());

            // The link names backend TEST and page PageOrders, and its plant=H01 is expected to
            // fill the Plant input.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("mobilityforsap://data?backend=TEST&pagename=PageOrders&plant=H01"))).setup().get();
            MainActivity main = startedMainActivity(splash);
            // Waits for both the display fragment and at least one line view, since the lines come
            // from the backend's answer after the fragment is shown.
            waitFor(() -> shownFragment(main) instanceof DataServiceDisplayFragment
                    && !findAll(shownFragment(main).getView(), DataServiceLineView.class).isEmpty());

            // The last data request must name PageOrders, showing that the link, not the Home tab,
            // chose the page fetched.
            assertTrue(backend.dataRequests.toString(), backend.dataRequests.get(backend.dataRequests.size() - 1).contains("<Pagename>PageOrders</Pagename>"));
            assertEquals("Order 4711|open", findAll(shownFragment(main).getView(), DataServiceLineView.class).get(0).getDataServiceLine().getText());
            // H01 comes from the link's plant value; the box has a single EditText.
            assertEquals("H01", findAll(shownFragment(main).getView(), EditText.class).get(0).getText().toString());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aManagedConfigUrlIsLoadedAndAnEmptyManagedCustomerIdRestartsNothing() throws Exception {
        SapTestBackend backend = new SapTestBackend("<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>");
        try {
            PersistenceService persistence = startDevice();
            backend.install(persistence);
            // This bundle replaces the empty one that startServices set, before the splash screen
            // reads the restrictions.
            Bundle restrictions = new Bundle();
            restrictions.putString("configxmlurl", backend.base + "/config.xml");
            // A customer ID that is present but blank is the case that must not restart the app.
            restrictions.putString("customerid", "");
            shadowOf((RestrictionsManager) persistence.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(restrictions);

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
            waitFor(() -> shownFragment(main.get()) instanceof IconMenuFragment);

            assertEquals(backend.base + "/config.xml", persistence.getAndroidForWorkConfigUrl());
            // The stored version hash equals the backend's CONFIG_XML_VERSION, showing the
            // configuration was loaded from that URL.
            assertEquals(SapTestBackend.CONFIG_XML_VERSION, persistence.getConfigUrlVersionHash());
            // the user leaves the app and comes back: the empty customer ID is no change
            main.pause().resume();
            // Runs the work that resume posted to the main looper before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(main.get().isFinishing());
            // Takes every started intent off the queue until null; none may target SplashActivity,
            // which would mean a restart.
            for (Intent started; (started = shadowOf(main.get()).getNextStartedActivity()) != null;) {
                assertNotEquals(new ComponentName(main.get(), SplashActivity.class), started.getComponent());
            }
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aFailedSsoLoginWhileLoadingTheConfigurationGoesOnWithTheNextBackendsConfiguration() throws Exception {
        SapTestBackend portalBackend = new SapTestBackend("<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>");
        SapTestBackend next = new SapTestBackend("<Tabs><item><Pagename>PageHome</Pagename><Label>Home</Label></item></Tabs><Version>1</Version>");
        try {
            PersistenceService persistence = startDevice();
            // The portal backend's entry becomes an SSO backend whose system name PORTAL matches
            // the SSOLoginConfiguration set up below.
            DataServiceBackend sso = portalBackend.install(persistence);
            sso.setSSOLoginSystemName("PORTAL");
            sso.setAuthType("sso");
            // Stores the SSO backend before the other one; the test expects the next backend's
            // configuration request to follow the failure.
            persistence.setDataServiceBackends(new ArrayList<>(Arrays.asList(sso, next.install(persistence))));
            // Allows both data-service modules and saves the licence before the splash screen
            // starts.
            persistence.setAllowedModules(new ArrayList<>(Arrays.asList(MobilityForSapModule.DATA_SERVICES_STRING, MobilityForSapModule.MULTI_DATA_SERVICES_STRING)));
            persistence.saveLicense();
            // the portal has no login page, so the login fails
            SSOLoginConfiguration portal = new SSOLoginConfiguration(portalBackend.base + "/portal");
            portal.setName("PORTAL");
            portal.setCredentialType(SSOLoginConfiguration.CREDENTIAL_TYPE_NONE);
            persistence.setSSOConfigurations(new ArrayList<>(Collections.singletonList(portal)));
            // Sets the portal backend's configStatus to 401, the HTTP Unauthorized status.
            portalBackend.configStatus = 401;

            Robolectric.buildActivity(SplashActivity.class).setup();
            // The failed login is expected to show a dialog; the test waits until it is showing.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The count is taken before dismissing and copied to a local the lambda can capture,
            // so the next wait passes only on a request made after the dialog closed.
            int requests = next.configRequests.get();
            ShadowDialog.getLatestDialog().dismiss();

            waitFor(() -> next.configRequests.get() > requests);
        } finally {
            portalBackend.stop();
            next.stop();
        }
    }
}
