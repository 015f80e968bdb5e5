/*
 * Tests three parts of PersistenceService directly on a service set up by Robolectric. The first
 * is the page cache, keyed by backend, page name, page id and user inputs, with expiry and
 * cleanup. The second is the offline upload queue, including transactions whose child pages and
 * main page are released in order. The third is the calendar items that are cut out of cached
 * calendar pages by date range. Every test starts from the same cache timing set in setUp.
 */
package com.dalverix.android.sap.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alamkanak.weekview.WeekViewEvent;
import com.dalverix.android.sap.comm.communications.DataServiceRequest;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.calendar.CalendarItem;
import com.dalverix.android.sap.materials.dataservices.DataServiceBox;
import com.dalverix.android.sap.materials.dataservices.DataServiceInputValue;
import com.dalverix.android.sap.materials.dataservices.DataServiceLine;
import com.dalverix.android.sap.materials.dataservices.DataServicePage;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.android.sap.materials.dataservices.inputs.TextInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page cache, the offline queue with its transactions, and the calendar items of PersistenceService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersistenceServiceCacheTest {

	/**
	 * One hour in milliseconds, 3,600,000, used both as the page lifetime and to age pages.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private PersistenceService service;

	@Before
	public void setUp() {
		// With the maximum time in cache at Long.MAX_VALUE, cleanOldPages removes nothing until a
		// test lowers it. Pages here expire by the one-hour default time to live, and the user
		// time to live is set to -1 for every test.
		service = Robolectric.setupService(PersistenceService.class);
		service.setMaximumTimeInCache(Long.MAX_VALUE);
		service.setDefaultTimeToLive(HOUR);
		service.setUserTimeToLive(-1);
	}

	/**
	 * Takes alternating name and value arguments, so ("A", "1", "B", "2") gives two text inputs,
	 * A=1 and B=2. An odd count of arguments throws ArrayIndexOutOfBoundsException when
	 * nameValues[i + 1] is read.
	 */
	private static OutgoingInputs textInputs(String... nameValues) {
		OutgoingInputs inputs = new OutgoingInputs();
		for (int i = 0; i < nameValues.length; i += 2) {
			TextInput input = new TextInput();
			input.setBoxname("");
			input.setName(nameValues[i]);
			input.setType("TextInput");
			input.setValue(nameValues[i + 1]);
			inputs.addTextInput(input);
		}
		return inputs;
	}

	@Test
	public void cachedPageComesBackWithBoxesLinesAndInputValuesUntilItsTimeToLive() {
		DataServicePage page = new DataServicePage();
		page.setPagename("ORDERS");
		page.setPageid("4711");
		DataServiceBox box = new DataServiceBox();
		box.setName("HEAD");
		box.getLines().add(new DataServiceLine("HEAD", "DETAIL", "1", "Order 4711", "bold"));
		DataServiceInputValue status = new DataServiceInputValue();
		status.setName("STATUS");
		status.setValue("open");
		status.addAttribute("color", "red");
		box.getInputValues().put("STATUS", status);
		page.addDsBox(box);
		OutgoingInputs inputs = textInputs("FILTER", "open");

		service.addDataServicePageToCache("B1", page, inputs, null);

		// With the fifth argument true an outdated page comes back as null; with false it is still
		// returned, as the offline check further down shows.
		DataServicePage cached = service.getDataServicePageFromCache("B1", "ORDERS", "4711", inputs, true, false);
		assertNotNull(cached);
		assertEquals(1, cached.getBoxCount());
		DataServiceBox cachedBox = cached.getBoxAt(0);
		assertEquals("HEAD", cachedBox.getName());
		assertEquals("Order 4711", cachedBox.getLineAt(0).getText());
		assertEquals("DETAIL", cachedBox.getLineAt(0).getLinkpagename());
		assertEquals("open", cachedBox.getInputValues().get("STATUS").getValue());
		assertEquals("red", cachedBox.getInputValues().get("STATUS").getAttributes().get("color"));
		assertEquals("open", cached.getUserInputValues().getTextInputAt(0).getValue());
		// other inputs are another cache entry
		assertNull(service.getDataServicePageFromCache("B1", "ORDERS", "4711", textInputs("FILTER", "closed"), true, false));
		// A page stored just now is within its one-hour lifetime, so no refresh is reported.
		assertFalse(service.isRefreshCacheForPage("B1", "ORDERS", "4711"));

		// A timestamp two hours back is older than the one-hour lifetime. Adding the page again
		// under the same backend, page and inputs replaces the entry, so the old timestamp is what
		// the cache now sees.
		page.setTimestamp(System.currentTimeMillis() - 2 * HOUR);
		service.addDataServicePageToCache("B1", page, inputs, null);

		assertNull(service.getDataServicePageFromCache("B1", "ORDERS", "4711", inputs, true, false));
		assertTrue(service.isRefreshCacheForPage("B1", "ORDERS", "4711"));
		// offline the outdated page is still shown, until the maximum time in cache removes it
		assertNotNull(service.getDataServicePageFromCache("B1", "ORDERS", "4711", inputs, false, false));
		// Lowering the maximum to one hour makes the two-hour-old page too old, so cleanOldPages
		// drops it even for the offline lookup.
		service.setMaximumTimeInCache(HOUR);
		service.cleanOldPages();
		assertNull(service.getDataServicePageFromCache("B1", "ORDERS", "4711", inputs, false, false));
	}

	@Test
	public void queuedUploadIsListedUntilFinishedAndKeepsItsErrorMessage() {
		// Two uploads for the same backend and page name. The first has inputs and reload pages,
		// the second has none; neither belongs to a transaction.
		service.addDataServiceOfflineQueueCommunication("1000", "B1", "ORDER", "4711", textInputs("QTY", "5"), "guid-1", null, 1, "Save order", false,
				Collections.singletonList("ORDERS"), "Order 4711", null, false);
		service.addDataServiceOfflineQueueCommunication("1001", "B1", "ORDER", "4712", null, "guid-2", null, 1, "Save order", false, null, "Order 4712", null,
				false);

		// The upload list keeps the order of insertion, so item 1000 comes first, and nothing
		// lands in the download queue.
		List<DataServiceOfflineQueueItem> uploads = service.getUploadQueue();
		assertEquals(2, uploads.size());
		assertEquals("1000", uploads.get(0).getOfflineId());
		assertTrue(service.getDownloadQueue().isEmpty());
		assertEquals(2, service.getDataServiceOfflineQueueItemCount());
		assertTrue(service.containsOfflineQueueUploadCommunication("B1", "ORDER", null));
		assertTrue(service.isValidUserCommunicationInQueue("B1"));

		// The request is rebuilt from the stored queue entry, including its message id, its inputs
		// and the pages to reload after upload.
		DataServiceRequest request = service.loadOfflineDataServiceRequest("1000");
		assertEquals("4711", request.getPageId());
		assertEquals("guid-1", request.getMessageID());
		assertEquals("5", request.getInputs().getTextInputAt(0).getValue());
		assertEquals(Collections.singletonList("ORDERS"), request.getOfflineReloadPages());

		// A finished item no longer counts and drops out of the upload list, leaving 1001 at its
		// head.
		service.setDataServiceOfflineQueueItemToFinished("1000");
		assertEquals(1, service.getDataServiceOfflineQueueItemCount());
		assertEquals("1001", service.getUploadQueue().get(0).getOfflineId());

		assertFalse(service.isErrorItemInDataServiceOfflineQueue());
		service.setDataServiceOfflineQueueItemErrorMessage("1001", "backend down");
		assertTrue(service.isErrorItemInDataServiceOfflineQueue());
		assertEquals("backend down", service.getUploadQueue().get(0).getErrorMessage());

		// Once deleted, the entry can no longer be loaded and null is returned.
		service.deleteDataServiceOfflineQueueCommunication("1000");
		assertNull(service.loadOfflineDataServiceRequest("1000"));
	}

	@Test
	public void transactionChildPagesWaitForTheMainPageWhichWaitsForThem() {
		// A child page of transaction T1 (last argument false) is held back from the upload queue
		// while its transaction has no main page.
		service.addDataServiceOfflineQueueCommunication("2000", "B1", "STEP", "1", textInputs("A", "1"), "g1", null, 1, null, false, null, null, "T1", false);
		assertTrue(service.getUploadQueue().isEmpty());

		// Adding the main page (last argument true) completes T1. commitTransaction with false
		// returns the child pages, and only the child 2000 is then offered for upload while the
		// main page waits.
		service.addDataServiceOfflineQueueCommunication("2001", "B1", "MAIN", null, textInputs("B", "2"), "g2", null, 1, null, false, null, null, "T1", true);
		List<DataServiceOfflineQueueItem> children = service.commitTransaction("T1", false);
		assertEquals(1, children.size());
		assertEquals("2000", children.get(0).getOfflineId());
		assertEquals(1, service.getUploadQueue().size());
		assertEquals("2000", service.getUploadQueue().get(0).getOfflineId());
		// Transaction pages are keyed by page name and page id joined with a colon, here STEP:1.
		assertTrue(service.getTransactionPages("T1").containsKey("STEP:1"));

		// With the child gone the main page 2001 becomes uploadable, and commitTransaction with
		// true returns it.
		service.deleteDataServiceOfflineQueueCommunication("2000");
		assertEquals("2001", service.getUploadQueue().get(0).getOfflineId());
		assertEquals("2001", service.commitTransaction("T1", true).get(0).getOfflineId());

		// Removing the transactions of backend B1 clears the main page as well, so no queue items
		// remain.
		service.removeClientTransactions("B1");
		assertEquals(0, service.getDataServiceOfflineQueueItemCount());
	}

	@Test
	public void mainPageIsUploadedOnceItsChildPageIsMarkedFinished() {
		service.addDataServiceOfflineQueueCommunication("3000", "B1", "STEP", "1", textInputs("A", "1"), "g1", null, 1, null, false, null, null, "T2", false);
		service.addDataServiceOfflineQueueCommunication("3001", "B1", "MAIN", null, textInputs("B", "2"), "g2", null, 1, null, false, null, null, "T2", true);
		// Adding the main page alone already releases the child 3000 to the upload queue, without
		// a call to commitTransaction.
		assertEquals("3000", service.getUploadQueue().get(0).getOfflineId());

		// an uploaded child page stays in the queue, only marked finished
		service.setDataServiceOfflineQueueItemToFinished("3000");
		List<DataServiceOfflineQueueItem> uploads = service.getUploadQueue();
		assertEquals(1, uploads.size());
		assertEquals("3001", uploads.get(0).getOfflineId());
	}

	/**
	 * A one-hour appointment starting at 10:00 on the given day of a fixed month.
	 */
	private static CalendarItem appointment(String title, int day) {
		CalendarItem item = new CalendarItem();
		item.setName(title);
		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.MARCH, day, 10, 0, 0);
		item.setStartTime(start);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		item.setEndTime(end);
		return item;
	}

	/**
	 * Asks for the items of page CAL from midnight of fromDay to midnight of toDay, so toDay
	 * itself is not covered. For example, titles(1, 9) misses the visit at 10:00 on day 10.
	 */
	private List<String> titles(int fromDay, int toDay) {
		Calendar start = Calendar.getInstance();
		start.set(2024, Calendar.MARCH, fromDay, 0, 0, 0);
		Calendar end = Calendar.getInstance();
		end.set(2024, Calendar.MARCH, toDay, 0, 0, 0);
		List<String> titles = new ArrayList<>();
		for (WeekViewEvent event : service.getCalendarItems("B1", "CAL", start, end)) {
			titles.add(event.getName());
		}
		return titles;
	}

	@Test
	public void calendarItemsBetweenTwoDatesAndNotOutsideThem() {
		DataServicePage page = new DataServicePage();
		page.setPagename("CAL");
		page.setCalendarPage(true);
		List<CalendarItem> items = new ArrayList<>();
		items.add(appointment("Visit", 10));
		items.add(appointment("Call", 12));
		items.add(appointment("Trip", 20));
		page.setCalendarItems(items);
		// The two underscore inputs give the date range the cached calendar data covers, here the
		// whole month.
		service.addDataServicePageToCache("B1", page, textInputs("_CalendarDataStartDate", "2024-03-01", "_CalendarDataEndDate", "2024-03-31"), null);

		// With 9 to 15, Visit (day 10) and Call (day 12) fall inside; Trip (day 20) lies outside.
		assertEquals(java.util.Arrays.asList("Visit", "Call"), titles(9, 15));
		assertEquals(Collections.singletonList("Trip"), titles(16, 25));
		assertTrue(titles(1, 9).isEmpty());

		// a reload of the first half replaces only that half
		page.setCalendarItems(new ArrayList<>(Collections.singletonList(appointment("Moved", 11))));
		// The new range covers only days 1 to 15, so Visit and Call, which lie in it, are replaced
		// by Moved. Trip on day 20 is outside that range and stays.
		service.addDataServicePageToCache("B1", page, textInputs("_CalendarDataStartDate", "2024-03-01", "_CalendarDataEndDate", "2024-03-15"), null);
		assertEquals(java.util.Arrays.asList("Moved", "Trip"), titles(1, 31));
	}
}
