package com.zaldanex.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privodex.Quraan.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

/** Helpers shared by the app's tests: the database, background tasks, toasts and intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected PreferencesWrapper pref;
	private final List<Runnable> backgroundTasks = new ArrayList<>();

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		pref = new PreferencesWrapper(app);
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
		pref.setBooleanPref("dbInstalled6", true);
	}

	/** Opens DisplaySurah as its callers do, with the surah and the screen it came from. */
	protected DisplaySurah openSurah(int surahID, String from) {
		DisplaySurah activity = Robolectric.buildActivity(DisplaySurah.class, new Intent(app, DisplaySurah.class)
				.putExtra("surahID", surahID).putExtra("activity", from)).setup().get();
		idle();
		return activity;
	}

	/** The ayah list's row at position, bound as the list binds it (position 0 is the header). */
	protected static View ayahRow(DisplaySurah activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.ayah_list);
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A path under the reciter's recitation folder in external storage. */
	protected static File local(int reciter, String path) {
		return new File(Environment.getExternalStorageDirectory(),
				"iandroidquran/recitation/separate/" + reciter + "/" + path);
	}

	/** Writes the surah's ayah files, first to last, into the folder. */
	protected static void ayat(File folder, int surah, int first, int last) throws Exception {
		folder.mkdirs();
		for (int i = first; i <= last; i++) {
			Files.write(new File(folder, String.format("%03d%03d.mp3", surah, i)).toPath(), ("ayah " + i).getBytes());
		}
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
