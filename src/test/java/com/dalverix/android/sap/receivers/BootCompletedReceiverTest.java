/*
 * Stores a reload interval under auto_reload_pages_alarm_active, hands a boot-completed intent
 * straight to BootCompletedReceiver, and checks that the unique work ReloadPagesWorker is enqueued
 * exactly once and that unique work CleanDatabase exists as well. WorkManager is the test version
 * with a synchronous executor.
 */
package com.dalverix.android.sap.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.dalverix.android.sap.SAPApplication;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After a reboot the periodic page reload is scheduled again from the stored interval. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

	@Test
	public void bootSchedulesTheReloadWorkAgain() throws Exception {
		SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
		WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
		// commit() writes synchronously, so the value is in place before the receiver reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("auto_reload_pages_alarm_active", 30).commit();

		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		List<WorkInfo> reload = WorkManager.getInstance(app).getWorkInfosForUniqueWork("ReloadPagesWorker").get();
		assertEquals(1, reload.size());
		// The reload work is waiting to run, not already run or finished.
		assertEquals(WorkInfo.State.ENQUEUED, reload.get(0).getState());
		assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("CleanDatabase").get().size());
	}
}
