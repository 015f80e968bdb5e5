/*
 * Runs LicenseCheck with the app's proxy settings pointed at a local socket that accepts and at
 * once closes each connection, counting it, so any network request of the check fails and shows up
 * in the count. setUp binds a real PersistenceService to the app and waits until the app holds it
 * and, when needed, the service reports initialized. Each test sets the stored licence state and
 * the time of the last successful check, runs the check and asserts which handler callback ran
 * last and whether requests were made.
 */
package com.dalverix.android.sap.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The licence check behind the app's gate. Its requests go through a local proxy that drops every
 * connection, so the licence host is never reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	private SAPApplication app;
	private PersistenceService service;
	private ServerSocket proxy;
	/**
	 * Incremented on the proxy thread and read on the test thread.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	/**
	 * Set by whichever handler callback runs; the last one wins.
	 */
	private String result;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, backlog 50, bound to loopback only.
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				// The loop only ends when tearDown closes the socket and accept throws.
				while (true) {
					Socket socket = proxy.accept();
					requests.incrementAndGet();
					socket.close();
				}
			} catch (Exception e) {
				// closed after the test
			}
		}).start();

		app = (SAPApplication) RuntimeEnvironment.getApplication();
		// apply() updates the in-memory preferences at once, so the check sees the proxy settings
		// even before they reach disk.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("proxy_use_system_settings", false)
				.putString("proxy_host", "127.0.0.1").putString("proxy_port", String.valueOf(proxy.getLocalPort())).apply();

		service = Robolectric.buildService(PersistenceService.class).create().get();
		Intent intent = new Intent(app, PersistenceService.class);
		// Makes bindService for this intent hand out this service's binder, so the app gets the
		// instance the test configures.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, PersistenceService.class),
				service.onBind(intent));
		// onCreate runs after the binding is registered so the app binds to that service.
		app.onCreate();
		final boolean[] ready = { false };
		boolean waiting = service.registerListener(new PersistenceServiceListenerHandler() {
			@Override
			public void initialized() {
				ready[0] = true;
			}
		});
		// Idles the main looper so posted callbacks run, up to 1000 rounds of 10 ms; it only waits
		// for initialized when registerListener returned true.
		for (int i = 0; (app.getPersistenceService() == null || (waiting && !ready[0])) && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@After
	public void tearDown() throws Exception {
		proxy.close();
	}

	private void check() {
		new LicenseCheck(new LicenseCheckHandler() {
			@Override
			public void licenseCheckValid() {
				result = "valid";
			}

			@Override
			public void licenseCheckValid(Date validUntil) {
				result = "valid";
			}

			@Override
			public void licenseCheckInvalid() {
				result = "invalid";
			}

			@Override
			public void licenseCheckFailed(int reason) {
				result = "failed";
			}

			@Override
			public void licenseCheckProxyAuthNeeded(int state, Date validUntil) {
				result = "proxy";
			}
		}, "0123456789ABCDEF", app, false, null).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void validStateCheckedWithinADayIsReportedWithoutARequest() {
		service.setLicenseState(1);
		// Same state as the next test; only the age of the last successful check differs, one hour
		// here against 30 days there.
		service.setLastSuccessfulLicenseCheck(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1));

		check();

		assertEquals("valid", result);
		// No connection reached the local proxy.
		assertEquals(0, requests.get());
	}

	@Test
	public void unreachableLicenseHostLeavesAnExpiredLicenseFailed() {
		service.setLicenseState(1);
		service.setLastSuccessfulLicenseCheck(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));

		check();

		assertEquals("failed", result);
		// The failed check leaves the stored state at 4.
		assertEquals(4, service.getLicenseState());
		assertTrue(requests.get() > 0);
	}
}
