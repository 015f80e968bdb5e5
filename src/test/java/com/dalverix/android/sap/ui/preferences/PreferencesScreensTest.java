/*
 * Drives the settings activities under Robolectric the way a user would, by tapping their list
 * rows, filling in their dialogs and pressing OK, and then checks what PersistenceService holds or
 * what the screen shows. The helpers click, enter and install carry every interaction, and each
 * one idles the main looper so that posted work has run before the test looks at the result. Each
 * test begins with startServices, which gives the PersistenceService that the screens read and
 * write. The backends test also runs a local HTTP server that serves a configuration file, and
 * stopServer shuts it down after each test.
 */
package com.dalverix.android.sap.ui.preferences;

import static com.dalverix.android.sap.ui.ScreenTestSupport.findAll;
import static com.dalverix.android.sap.ui.ScreenTestSupport.startServices;
import static com.dalverix.android.sap.ui.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SplashActivity;
import com.dalverix.android.sap.ui.preferences.appcompat.EditTextPreference;
import com.dalverix.android.sap.ui.preferences.install.ClientCertInstallActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each settings screen does its job as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesScreensTest {

    /**
     * Set only by the config URL test; it stays null in the other tests, which is why stopServer
     * checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server at once instead of waiting for open exchanges to
            // finish.
            server.stop(0);
        }
    }

    /** Taps the row of the preference with the given key. */
    private static void click(PreferenceActivity activity, String key) {
        click(activity, activity.findPreference(key));
    }

    /**
     * Rows are matched by identity with the adapter's items, so the Preference must be the
     * instance the screen shows. A preference with no row in the current list fails the test, for
     * example one that is hidden or sits inside a nested screen.
     */
    private static void click(PreferenceActivity activity, Preference preference) {
        // Idling first lets any pending adapter update settle before the rows are searched, and
        // idling after the click runs the dialogs or activity starts that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                shadowOf(activity.getListView()).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row for " + preference);
    }

    /** The preference below the group whose title is the given text, or null. */
    private static Preference titled(PreferenceGroup group, CharSequence title) {
        // Searches depth first: a group's descendants are checked before the group's own title. A
        // child group titled X that holds a row also titled X therefore gives that row, not the
        // group.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            Preference found = preference instanceof PreferenceGroup ? titled((PreferenceGroup) preference, title) : null;
            if (found != null || title.equals(preference.getTitle())) {
                return found != null ? found : preference;
            }
        }
        return null;
    }

    /** Types the value into the preference's dialog and presses OK. */
    private static void enter(PreferenceActivity activity, String key, String value) {
        // The click must open the EditTextPreference dialog, because getDialog is used right after
        // it and would be null if no dialog were shown.
        click(activity, key);
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after OK runs the preference's change handling before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A licence state as a past check left it; only test code puts it in place. */
    private static void licensed(PersistenceService persistence) {
        // The customer ID 1A2B3C is the same as the CustomerID in the config XML that the backends
        // test serves. saveLicense is called before the customer ID is set.
        persistence.setLicenseState(1);
        persistence.setLastSuccessfulLicenseCheck(System.currentTimeMillis());
        persistence.setAllowedModules(Arrays.asList("single backend"));
        persistence.saveLicense();
        persistence.setLicenseCustomerId("1A2B3C");
    }

    @Test
    public void configUrlEnteredInTheBackendsScreenIsStoredAndLoadedAgainOnTheNextStart() throws Exception {
        // With a SynchronousExecutor, WorkManager work runs on the calling thread as soon as it is
        // enqueued.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PersistenceService persistence = startServices();
        licensed(persistence);
        AtomicInteger configRequests = new AtomicInteger();
        // Port 0 lets the system pick a free port, and base is built from the port actually bound,
        // so the served backend's dataUrl and configUrl point back at this server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Every GET of /config.xml is counted, which lets the end of the test tell a fresh fetch
        // apart from the first one.
        server.createContext("/config.xml", exchange -> {
            configRequests.incrementAndGet();
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Configuration><version>1</version><CustomerID>1A2B3C</CustomerID>"
                    + "<dataServiceConfig><backends><backend authType=\"username\" visibility=\"always\"><name>TEST</name>"
                    + "<description>Test system</description><dataUrl>" + base + "/sap/data</dataUrl><configUrl>" + base
                    + "/sap/config</configUrl></backend></backends></dataServiceConfig></Configuration>").getBytes(StandardCharsets.UTF_8);
            // Passing the body length sends a fixed-length response, and the try block closes the
            // body so the exchange completes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        PreferencesBackendsActivity backends = Robolectric.buildActivity(PreferencesBackendsActivity.class).setup().get();
        enter(backends, "configxml", base + "/config.xml");
        // Entering the URL alone does not fill the backends; waitFor holds until the fetched
        // config has produced the single TEST backend.
        waitFor(() -> persistence.getDataServiceBackends().size() == 1);

        assertEquals(base + "/config.xml", persistence.getConfigUrl());
        assertEquals("Test system", persistence.getDataServiceBackends().get(0).getDescription());
        // The count is taken after the first fetch, so a count above it can only come from a fetch
        // triggered by starting SplashActivity.
        int requests = configRequests.get();
        persistence.setPushToken("token of an earlier run");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> configRequests.get() > requests);
    }

    @Test
    public void fontSizeChangedInTheDisplayScreenIsTheSizeThePagesUse() throws Exception {
        PersistenceService persistence = startServices();
        PreferencesDisplayActivity display = Robolectric.buildActivity(PreferencesDisplayActivity.class).setup().get();

        // The value is entered as the text "23". It is read back as the float 23 and shown
        // unchanged as the summary.
        enter(display, "font_size", "23");

        assertEquals(23f, persistence.getFontSize(), 0f);
        assertEquals("23", display.findPreference("font_size").getSummary());
    }

    /** Opens the PKCS#12 file in the install screen, enters the password and waits for the outcome dialog. */
    private static AlertDialog install(String password) throws Exception {
        // The PKCS#12 file comes from the test resources and is handed over as an ACTION_VIEW
        // intent with a file Uri.
        File p12 = new File(PreferencesScreensTest.class.getResource("/cert/client.p12").toURI());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(p12));
        ClientCertInstallActivity install = Robolectric.buildActivity(ClientCertInstallActivity.class, view).setup().get();
        click(install, install.getPreferenceScreen().getPreference(0));
        AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(passwordDialog).getView()).getChildAt(0)).setText(password);
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The password dialog is replaced by the outcome dialog, so waiting for a different latest
        // dialog waits for the result.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != passwordDialog);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void clientCertificateIsInstalledWithItsPasswordAndShownAndAWrongPasswordIsRefused() throws Exception {
        PersistenceService persistence = startServices();

        // The wrong password is tried first, so the empty chain shows that a failed attempt stores
        // nothing before the correct one succeeds.
        AlertDialog refused = install("not the password");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cert_installation_error), shadowOf(refused).getTitle());
        assertTrue(persistence.getClientAuthenticationCertificateChain().isEmpty());

        AlertDialog installed = install("secret7");
        // The success message lists the certificate's name after a bullet; the alias stored for it
        // is fieldtech.
        assertEquals("\u2022 Field Tech 7", shadowOf(installed).getMessage());
        assertEquals("fieldtech", persistence.getClientAuthenticationCertificateAlias());

        PreferencesCertificatesActivity certificates = Robolectric.buildActivity(PreferencesCertificatesActivity.class).setup().get();
        assertEquals("fieldtech", certificates.findPreference("installed_certificate").getSummary());
        click(certificates, "installed_certificate");
        // Robolectric only records the started intent, so the test builds the info activity from
        // that intent itself.
        Intent info = shadowOf(certificates).getNextStartedActivity();
        PreferencesCertificateInfoActivity shown = Robolectric.buildActivity(PreferencesCertificateInfoActivity.class, info).setup().get();
        assertEquals(1, shown.getPreferenceScreen().getPreferenceCount());
        assertEquals("Field Tech 7", shown.getPreferenceScreen().getPreference(0).getTitle());
    }

    @Test
    public void licenceScreenShowsTheStoredState() throws Exception {
        PersistenceService persistence = startServices();
        // State 2 is shown as "Invalid". No last check time is stored, so the screen shows "N/A".
        persistence.setLicenseState(2);
        persistence.setLicenseMessage("Licence expired on 1 March");
        persistence.saveLicense();

        PreferencesLicenseActivity licence = Robolectric.buildActivity(PreferencesLicenseActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder shown = new StringBuilder();
        // The texts of all TextViews in the list are joined with newlines, so the assertion needs
        // the three rows to appear next to each other in that order.
        for (TextView view : findAll(licence.getListView(), TextView.class)) {
            shown.append(view.getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.toString().contains("License state: Invalid\nLast check: N/A\nLicence expired on 1 March"));
    }

    @Test
    public void changePasswordDialogRefusesNewPasswordsThatDiffer() throws Exception {
        PersistenceService persistence = startServices();
        licensed(persistence);
        // The backend is built with no URLs; setChangePasswordAllowed(true) and setVisible(true)
        // are set so that the change-password option is available for it.
        DataServiceBackend backend = new DataServiceBackend(null, null, null, "Test system", "username");
        backend.setInternalId("B1");
        backend.setVisible(true);
        backend.setChangePasswordAllowed(true);
        persistence.setDataServiceBackends(Collections.singletonList(backend));
        persistence.setCredentials("B1", "user", "old secret");

        PreferencesBackendsActivity backends = Robolectric.buildActivity(PreferencesBackendsActivity.class).setup().get();
        // The change-password row is found by its title, searched through nested groups.
        click(backends, titled(backends.getPreferenceScreen(), backends.getString(R.string.options_change_password)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.change_password_old)).setText("old secret");
        ((EditText) dialog.findViewById(R.id.change_password_new)).setText("new secret");
        ((EditText) dialog.findViewById(R.id.change_password_repeat)).setText("new secreT");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView error = dialog.findViewById(R.id.change_password_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(backends.getString(R.string.options_password_same), error.getText().toString());
        // Pressing OK with differing passwords leaves the dialog open, and the stored password
        // stays the old one.
        assertTrue(dialog.isShowing());
        assertEquals("old secret", persistence.getCredentials("B1").getPassword());
    }

    @Test
    public void logsScreenDeletesTheLogs() throws Exception {
        startServices();
        // Logging a warning makes sure there is at least one entry, so that the later count of 0
        // shows the delete did something.
        Logger.w("OrderSync", "order 4711 could not be sent");
        assertTrue(Logger.getLogs().size() > 0);

        PreferencesLogsActivity logs = Robolectric.buildActivity(PreferencesLogsActivity.class).setup().get();
        click(logs, "log_delete");

        assertEquals(0, Logger.getLogs().size());
    }
}
