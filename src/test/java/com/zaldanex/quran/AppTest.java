package com.zaldanex.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Quraan.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Helpers shared by the app's tests: the database, background tasks, toasts and intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	private final List<Runnable> backgroundTasks = new ArrayList<>();

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
	}

	/** Puts the shipped database where the app keeps it, as a finished first launch leaves it. */
	protected void installDatabase() throws Exception {
		File target = app.getDatabasePath("iandroidquran_database");
		target.getParentFile().mkdirs();
		try (InputStream raw = app.getResources().openRawResource(R.raw.db);
				ZipInputStream zip = new ZipInputStream(raw);
				FileOutputStream out = new FileOutputStream(target)) {
			zip.getNextEntry();
			zip.transferTo(out);
		}
		new PreferencesWrapper(app).setBooleanPref("dbInstalled6", true);
	}

	/** Runs the AsyncTasks started so far, and what they post to the main thread. */
	protected void runBackgroundTasks() {
		idle();
		while (!backgroundTasks.isEmpty()) {
			backgroundTasks.remove(0).run();
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the last ToastNotification shown, or null. */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return null;
		}
		View message = toast.getView().findViewById(R.id.custom_toast_message);
		return ((TextView) message).getText().toString();
	}

	protected Intent nextActivity() {
		return shadowOf(app).getNextStartedActivity();
	}
}
