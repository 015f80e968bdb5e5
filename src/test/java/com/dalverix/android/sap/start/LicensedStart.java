package com.dalverix.android.sap.start;

import static com.dalverix.android.sap.start.AppStart.save;
import static com.dalverix.android.sap.start.AppStart.settle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.ScreenTestSupport;
import com.dalverix.android.sap.ui.activities.SplashActivity;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.google.firebase.provider.FirebaseInitProvider;
import com.sun.net.httpserver.HttpServer;

import de.drarivel.sap.MobilityForSapModule;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.SapStandInServer;

/**
 * A try, not a test and not the start: the start of bin/start against the stand-in of stubs/standin, run in this
 * process, behind a valid licence that this test code alone puts in place, as the tests do. The login dialog is
 * answered with -Dstart.user/-Dstart.password (demo/demo). The screen is left in target/licensed/.
 *   mvn -q surefire:test -Dtest=LicensedStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicensedStart {

	public static HttpServer standIn;

	@Test
	public void start() throws Exception {
		save(licensedStart(), new File("target/licensed"));
	}

	/** Starts the stand-in and the app with a valid licence; returns the activity the app settles on. */
	public static Activity licensedStart() throws Exception {
		standIn = SapStandInServer.start(0, new File("stubs/standin/data"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_XML,
				"http://127.0.0.1:" + standIn.getAddress().getPort() + "/config.xml").commit();
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalverix.android.sap.firebaseinitprovider");
		PersistenceService persistence = ScreenTestSupport.startServices();
		persistence.setLicenseState(1);
		persistence.setLastSuccessfulLicenseCheck(System.currentTimeMillis());
		List<String> modules = Collections.singletonList(MobilityForSapModule.DATA_SERVICES_STRING);
		persistence.setAllowedModules(modules);
		persistence.saveLicense();

		Activity activity = settle(Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof LoginDialog && dialog.isShowing()) {
			List<EditText> fields = ScreenTestSupport.findAll(dialog.getWindow().getDecorView(), EditText.class);
			fields.get(0).setText(System.getProperty("start.user", "demo"));
			fields.get(1).setText(System.getProperty("start.password", "demo"));
			((LoginDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			activity = settle(activity);
		}
		return activity;
	}
}
