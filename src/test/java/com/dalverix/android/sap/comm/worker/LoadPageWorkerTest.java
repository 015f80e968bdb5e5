/*
 * Checks that a data-service request put into the offline queue is registered with WorkManager as
 * unique work named by its id, is not sent while the work's constraints are unmet, and once they
 * are met is posted to a local HTTP server and removed from the queue. WorkManager runs with a
 * SynchronousExecutor, so the work finishes inside setAllConstraintsMet and the assertions after
 * it see the result.
 */
package com.dalverix.android.sap.comm.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackend;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.ScreenTestSupport;
import com.dalverix.android.sap.util.BackgroundUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A request queued offline is sent once the network is there, and leaves the queue. */
@RunWith(RobolectricTestRunner.class)
public class LoadPageWorkerTest {

	@Test
	public void queuedRequestIsSentAndRemovedFromTheQueue() throws Exception {
		SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
		PersistenceService persistence = ScreenTestSupport.startServices();
		// The test WorkManager has to be set up before the request is queued; the synchronous
		// executor runs work on the calling thread.
		WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());

		// Synchronized because the server handler adds to it on the server's own thread.
		final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, read back through getAddress for the backend
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/sap/data", exchange -> {
			// The "\\A" delimiter makes the whole body one token; an empty body has no token,
			// hence the "" fallback.
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			received.add(scanner.hasNext() ? scanner.next() : "");
			// Every request gets the same SOAP answer with status 200: one page PageSave with a
			// single box line.
			byte[] body = ("<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
					+ "<n0:_-lmob_-dataServiceResponse xmlns:n0=\"urn:sap-com:document:sap:soap:functions:mc-style\">"
					+ "<Page><item><Pagename>PageSave</Pagename><Box><item><Name>PageSave.BoxMain</Name><Lines><item><Text>Saved</Text></item></Lines></item></Box></item></Page>"
					+ "</n0:_-lmob_-dataServiceResponse></e:Body></e:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			DataServiceBackend backend = new DataServiceBackend(base + "/sap/data", base + "/sap/config", null, "Test", "none");
			backend.setInternalId("B1");
			backend.setVisible(true);
			List<DataServiceBackend> backends = new ArrayList<>();
			backends.add(backend);
			persistence.setDataServiceBackends(backends);

			TextInput input = new TextInput();
			input.setBoxname("PageSave.BoxMain");
			input.setName("PageSave.BoxMain.Quantity");
			input.setValue("12");
			OutgoingInputs inputs = new OutgoingInputs();
			inputs.addTextInput(input);
			// "1000" is the name of the unique work looked up below, and "M-1" is the message id
			// the sent body must carry.
			BackgroundUtils.addDataServiceOfflineQueueCommunication("1000", "B1", "PageSave", null, inputs, "M-1", null, 1, "Save", false, null, "Save quantity", null, false);
			assertEquals(1, persistence.getDataServiceOfflineQueueItemCount());
			// Queueing alone sends nothing; the work waits for its constraints.
			assertTrue(received.isEmpty());

			// The futures are awaited with get(); the first work under the name is the queued
			// request.
			WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("1000").get().get(0);
			// Marking the constraints met starts the work, which with the synchronous executor
			// runs before this call returns.
			WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.getId());

			assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.getId()).get().getState());
			assertEquals(1, received.size());
			// The body itself is passed as the failure message so a mismatch shows what was sent.
			assertTrue(received.get(0), received.get(0).contains("<Name>PageSave.BoxMain.Quantity</Name><Type>TextInput</Type><Value>12</Value>"));
			assertTrue(received.get(0), received.get(0).contains("<MessageId>M-1</MessageId><Pagename>PageSave</Pagename>"));
			// After a successful send the queue entry is gone.
			assertEquals(0, persistence.getDataServiceOfflineQueueItemCount());
		} finally {
			server.stop(0);
		}
	}
}
