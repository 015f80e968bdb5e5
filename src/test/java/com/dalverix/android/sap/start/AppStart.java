package com.dalverix.android.sap.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalverix.android.sap.ui.ScreenTestSupport;
import com.dalverix.android.sap.ui.activities.SplashActivity;
import com.dalverix.android.sap.util.SharedPrefsUtils;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (bin/start), not one of the tests: the app as its host starts it, with the config-XML URL
 * of -Dstart.configxml stored as the backends screen stores what a user types. It leaves the screen the app
 * settles on in target/start/screen.png and its visible texts in target/start/screen.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(SharedPrefsUtils.PREF_KEY_URL_CONFIG_XML, System.getProperty("start.configxml")).commit();
		// the content provider of the manifest that starts Firebase, as the system creates it at a process start
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dalverix.android.sap.firebaseinitprovider");
		ScreenTestSupport.startServices();

		Activity activity = settle(Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
		save(activity, new File("target/start"));
	}

	/** The host starts each activity the app asks for, until nothing has happened for three seconds; returns the last. */
	public static Activity settle(Activity activity) throws Exception {
		for (int quiet = 0; quiet < 300; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				quiet = 0;
			}
		}
		return activity;
	}

	/** Leaves what the activity's window shows in folder/screen.png and its visible texts in folder/screen.txt. */
	public static void save(Activity activity, File folder) throws Exception {
		folder.mkdirs();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (OutputStream out = new FileOutputStream(new File(folder, "screen.png"))) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		StringBuilder texts = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		for (TextView view : ScreenTestSupport.findAll(root, TextView.class)) {
			if (view.isShown() && view.getText().length() > 0) {
				texts.append(view.getText()).append('\n');
			}
		}
		Files.write(new File(folder, "screen.txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
	}
}
