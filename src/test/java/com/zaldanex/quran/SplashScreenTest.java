/*
 * Drives the SplashScreen activity under Robolectric through five launch situations: first launch,
 * a failed install, a settings clear on a new version, a later launch and an upgrade from database
 * version 5. Each test asserts which activity is started next, which preference keys remain and
 * what the database holds. Every test seeds preferences or the database file before building the
 * activity, because the asserted path depends on what is stored at that point. Install and upgrade
 * work is drained with runBackgroundTasks before the outcome is checked.
 */
package com.zaldanex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTest {

	/**
	 * Reads the first column of the first row and does not check moveToFirst's result, so it is
	 * only fit for aggregate queries such as count(*), which always yield one row;
	 * try-with-resources closes the cursor even when reading throws.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void firstLaunchInstallsTheDatabaseThenOpensHome() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Right after setup, before any background work has run, the progress layout is shown and
		// notification 100 is posted, so the install is already under way during setup.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.spalsh_screen_progress_layout).getVisibility());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(100));

		runBackgroundTasks();

		assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Once the install finishes, the flag key dbInstalled6 is true and both tables hold their
		// full row counts.
		assertTrue(pref.getPrefObj().getBoolean("dbInstalled6", false));
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		assertEquals(114, count(db, "SELECT count(*) FROM qSurah"));
		assertEquals(6236, count(db, "SELECT count(*) FROM qSurahContent"));
		db.close();
	}

	@Test
	public void aFailedInstallIsToldAndNotRecorded() {
		// A directory placed at the database file's path occupies that path, so the install cannot
		// create its database file there.
		app.getDatabasePath("iandroidquran_database").mkdirs();

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		runBackgroundTasks();

		// No next activity is started and dbInstalled6 is never written; lastDbVersion reads as
		// the default "0", so it is either absent or still "0". The progress title shows the
		// install error instead.
		assertNull(nextActivity());
		assertFalse(pref.getPrefObj().contains("dbInstalled6"));
		assertEquals("0", pref.getPrefObj().getString("lastDbVersion", "0"));
		assertEquals(app.getString(R.string.installDBError),
				((TextView) splash.findViewById(R.id.splash_screen_progress_title)).getText().toString());
	}

	@Test
	public void aNewVersionClearsTheSettingsOnceAndKeepsTheDatabaseState() {
		// The database is marked installed at version "6", but the settings clear has not run yet;
		// titleLang is an ordinary setting that the clear should remove.
		pref.setBooleanPref("dbInstalled6", true);
		pref.setStringPref("lastDbVersion", "6");
		pref.setStringPref("titleLang", "english");

		// MotionEvent.obtain takes (downTime, eventTime, action, x, y, metaState); an ACTION_DOWN
		// touch at the origin is enough to move the splash screen on.
		Robolectric.buildActivity(SplashScreen.class).setup().get().onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertFalse(pref.getPrefObj().contains("titleLang"));
		assertTrue(pref.getPrefObj().getBoolean("dbInstalled6", false));
		assertEquals("6", pref.getPrefObj().getString("lastDbVersion", "0"));

		// On a second launch the same setting survives, so the clear happens only once while both
		// database keys are kept.
		pref.setStringPref("titleLang", "english");
		Robolectric.buildActivity(SplashScreen.class).setup().get().onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("english", pref.getPrefObj().getString("titleLang", ""));
	}

	@Test
	public void laterLaunchOpensHomeWithoutInstalling() throws Exception {
		// With both flags already set, neither the clear nor the install should run, and the
		// progress layout stays hidden.
		pref.setBooleanPref("prefClear1", true);
		pref.setBooleanPref("dbInstalled6", true);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.spalsh_screen_progress_layout).getVisibility());
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		// Here the switch to home is awaited in real time rather than drained; up to 50 tries of
		// 50 ms allow about 2.5 seconds before the assertion fails.
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(50);
			next = nextActivity();
		}
		assertNotNull(next);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// No database file is created on this path.
		assertFalse(app.getDatabasePath("iandroidquran_database").exists());
	}

	@Test
	public void upgradeFromVersion5AddsTheTimestampColumn() {
		// Builds a version-5 database by hand whose qSurahContent lacks the timestamp column, and
		// records lastDbVersion "5" so the splash screen treats this as an upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				app.getDatabasePath("iandroidquran_database"), null);
		old.execSQL("CREATE TABLE qSurahContent (_id INTEGER PRIMARY KEY, surahID INTEGER, ayahID INTEGER, bookmark INTEGER)");
		old.setVersion(5);
		old.close();
		pref.setBooleanPref("prefClear1", true);
		pref.setStringPref("lastDbVersion", "5");

		Robolectric.buildActivity(SplashScreen.class).setup();
		runBackgroundTasks();

		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// If the upgrade had not added the column, rawQuery would throw; the table was created
		// with no rows, so the count is 0.
		try (Cursor c = db.rawQuery("SELECT timestamp FROM qSurahContent", null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals("6", pref.getPrefObj().getString("lastDbVersion", ""));
		assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
