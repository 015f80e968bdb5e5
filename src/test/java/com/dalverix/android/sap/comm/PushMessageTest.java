/*
 * Checks the push path end to end under Robolectric: a backend is stored, a message naming it is
 * delivered to the messaging service, and the posted notification and its content intent are
 * inspected through Robolectric shadows.
 */
package com.dalverix.android.sap.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.SapFirebaseMessagingService;
import com.dalverix.android.sap.ui.ScreenTestSupport;
import com.dalverix.android.sap.ui.activities.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message naming a backend and page posts a notification that opens that page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	@Test
	public void pushMessagePostsNotificationOpeningThePage() throws Exception {
		SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
		PersistenceService persistence = ScreenTestSupport.startServices();
		DataServiceBackend backend = new DataServiceBackend("http://127.0.0.1/data", "http://127.0.0.1/config", null, "Test", "username");
		// The internal id B1 differs from the name ERP the message uses, so the assertions show
		// the name is resolved to the id.
		backend.setInternalId("B1");
		backend.setName("ERP");
		backend.setVisible(true);
		List<DataServiceBackend> backends = new ArrayList<>();
		backends.add(backend);
		persistence.setDataServiceBackends(backends);

		Bundle bundle = new Bundle();
		bundle.putString("backend", "ERP");
		bundle.putString("pagename", "PageOrders");
		bundle.putString("pageId", "4711");
		// The gcm.n. keys give the RemoteMessage a notification part; its title is asserted below,
		// its body is not.
		bundle.putString("gcm.n.e", "1");
		bundle.putString("gcm.n.title", "New order");
		bundle.putString("gcm.n.body", "Order 4711 arrived");
		// setupService creates the service and runs its onCreate before the message is passed in.
		Robolectric.setupService(SapFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag joins backend id, page name and page id with colons; 0 is the notification id.
		Notification notification = shadowOf(manager).getNotification("B1:PageOrders:4711", 0);
		assertNotNull(notification);
		assertEquals("New order", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the one checked; earlier entries, if any, are not asserted.
		Intent intent = intents[intents.length - 1];
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// The action is the same tag behind a prefix.
		assertEquals("show_pageB1:PageOrders:4711", intent.getAction());
		assertEquals("B1", intent.getStringExtra("PARAM_BACKEND_ID"));
		assertEquals("PageOrders", intent.getStringExtra("PARAM_PAGE_NAME"));
		assertEquals("4711", intent.getStringExtra("PARAM_PAGE_ID"));
	}
}
