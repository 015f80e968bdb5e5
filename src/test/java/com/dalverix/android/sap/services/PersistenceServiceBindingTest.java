/*
 * Starts the real application under Robolectric and checks that a consumer passed to
 * waitForServices runs only after the service binding completes. It also checks that the
 * application then hands out the very PersistenceService instance the test built. Both services
 * are created directly and their binders are registered with the shadow application, so the
 * bindService calls made in onCreate receive them.
 */
package com.dalverix.android.sap.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalverix.android.sap.SAPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process start: the application binds the persistence service and runs its waiting consumers once it is ready. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceServiceBindingTest {

	@Test
	public void waitingConsumerRunsOnceThePersistenceServiceIsReady() throws Exception {
		SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
		PersistenceService persistenceService = Robolectric.buildService(PersistenceService.class).create().get();
		Intent persistenceIntent = new Intent(app, PersistenceService.class);
		// Registers the binder from onBind as the answer to a bindService call with this intent,
		// so the application's bind of the persistence service connects to the instance built
		// above.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(persistenceIntent,
				new ComponentName(app, PersistenceService.class), persistenceService.onBind(persistenceIntent));
		// The communication service is wired the same way, so a bind for it also receives a binder
		// instead of staying unconnected.
		CommunicationService communicationService = Robolectric.buildService(CommunicationService.class).create().get();
		Intent communicationIntent = new Intent(app, CommunicationService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(communicationIntent,
				new ComponentName(app, CommunicationService.class), communicationService.onBind(communicationIntent));

		app.onCreate();
		final boolean[] ran = { false };
		app.waitForServices(() -> ran[0] = true);
		// Right after waitForServices the consumer has not run yet; it has to wait for connection
		// callbacks that are delivered through the main looper.
		assertFalse(ran[0]);

		// Each pass runs the tasks queued on the main looper and sleeps 10 ms, so the wait gives
		// up after about 1000 × 10 ms = 10 s and the next assertion fails.
		for (int i = 0; !ran[0] && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(ran[0]);
		assertSame(persistenceService, app.getPersistenceService());
	}
}
