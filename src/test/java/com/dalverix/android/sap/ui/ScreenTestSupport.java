package com.dalverix.android.sap.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.dalverix.android.sap.SAPApplication;
import com.dalverix.android.sap.services.CommunicationService;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.SAPActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Starts the application with WorkManager and its two bound services, as the manifest does on a device. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    public static PersistenceService startServices() throws InterruptedException {
        SAPApplication app = (SAPApplication) RuntimeEnvironment.getApplication();
        // each test is a fresh start: no main screen of an earlier test is still running
        while (SAPActivity.isMainActivityStarted()) {
            SAPActivity.setMainActivityStarted(false);
        }
        // a device has an id of 16 hex digits; the stored credentials are encrypted with it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // as on a device: the main process is named after the package, a network is connected, WorkManager starts by
        // its content provider, and the application restrictions are none, not null
        app.getApplicationInfo().processName = app.getPackageName();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        try {
            for (Field instance : new Field[] {WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"), AppInitializer.class.getDeclaredField("sInstance"),
                    EventBus.class.getDeclaredField("defaultInstance")}) {
                // a new process holds no WorkManager of an earlier test's application, and no EventBus still waiting for
                // the main looper that Robolectric cleared at that test's end
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dalverix.android.sap.androidx-startup");
        shadowOf((RestrictionsManager) app.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        PersistenceService persistence = Robolectric.buildService(PersistenceService.class).create().get();
        Intent persistenceIntent = new Intent(app, PersistenceService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(persistenceIntent, new ComponentName(app, PersistenceService.class),
                persistence.onBind(persistenceIntent));
        CommunicationService communication = Robolectric.buildService(CommunicationService.class).create().get();
        Intent communicationIntent = new Intent(app, CommunicationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(communicationIntent, new ComponentName(app, CommunicationService.class),
                communication.onBind(communicationIntent));
        app.onCreate();
        final boolean[] ready = {false};
        app.waitForServices(() -> ready[0] = true);
        waitFor(() -> ready[0]);
        return persistence;
    }

    /** Runs the main looper, its clock moving on, until the condition holds, while background threads do their work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean() && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** All views of the given type below the root, in layout order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
