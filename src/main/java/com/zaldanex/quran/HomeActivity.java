/*
 * The main screen: the list of the 114 surahs, and a menu that opens search, the bookmarks, the
 * settings and the about screen. The list is built again on each resume, so a changed title
 * language or a finished download shows on return.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;
import com.zaldanex.quran.util.ToastNotification;

public class HomeActivity extends Activity {

	private PreferencesWrapper pref;
	private SQLiteDatabase db;
	private ListView surahList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preferences wrapper is built and its display settings are applied before
		// super.onCreate and setContentView, so whatever they set on the activity is already in
		// place when the layout is inflated.
		pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home);
		surahList = (ListView) findViewById(R.id.surah_list);

		// One database connection is opened per activity instance and shared by the surah list and
		// the bookmarks dialog until onDestroy closes it.
		db = new DatabaseHelper(this).getWritableDatabase();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The query runs in onResume rather than onCreate, so each return to this screen rebuilds
		// the list from current data. Ordering by surahID puts surah p+1 at row p; for example,
		// row 1 is surah 2.
		Cursor cursor = db.rawQuery("SELECT _id, surahID, surahNameArabic, surahNameEnglish, "
				+ "surahNamePhonetic, surahNameChar FROM qSurah ORDER BY surahID", null);
		// The content root view is passed along with the cursor and the preferences, so the
		// adapter can reach the whole screen and not only its own row.
		surahList.setAdapter(new SurahListAdapter(this, cursor, pref,
				findViewById(android.R.id.content)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item ids not listed here fall through. The method still returns true, so every selection
		// counts as handled.
		switch (item.getItemId()) {
		case R.id.search:
			openScreen(SearchQuran.class);
			break;
		case R.id.bookmarks:
			showBookmarks();
			break;
		case R.id.settings:
			openScreen(SettingsActivity.class);
			break;
		case R.id.about:
			openScreen(AboutUs.class);
			break;
		}
		return true;
	}

	private void openScreen(Class<?> screen) {
		startActivity(new Intent(this, screen));
		// The slide animation is applied right after startActivity, which is when Android uses it
		// for the transition that call starts.
		overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	}

	/**
	 * Lists the bookmarked ayat, newest first; choosing one opens its surah at that ayah.
	 */
	private void showBookmarks() {
		final Cursor cursor = db.rawQuery("SELECT qSurahContent._id, qSurahContent.surahID, "
				+ "qSurahContent.ayahID, qSurahContent.surahContentArabic, qSurah.surahNameArabic "
				+ "FROM qSurahContent JOIN qSurah ON (qSurah.surahID = qSurahContent.surahID) "
				+ "WHERE qSurahContent.bookmark = 1 ORDER BY qSurahContent.timestamp DESC", null);

		// With no bookmarks, the cursor is closed at once and a warning toast shows instead of an
		// empty dialog.
		if (cursor.getCount() == 0) {
			cursor.close();
			new ToastNotification(this).show(R.drawable.toast_warning, R.string.noBookmarks);
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.menuBookmarks)
				.setAdapter(new BookmarkList(this, cursor), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog's list is built over this same cursor, so the tapped position
						// is also the cursor row; the cursor is moved there before its columns are
						// read.
						cursor.moveToPosition(which);
						Intent intent = new Intent(HomeActivity.this, DisplaySurah.class);
						intent.putExtra("surahID", cursor.getInt(cursor.getColumnIndex("surahID")));
						// The ayah number goes under the "bookmark" key, the same key the search
						// screen uses for the ayah that DisplaySurah opens at.
						intent.putExtra("bookmark", cursor.getInt(cursor.getColumnIndex("ayahID")));
						// The "activity" extra tells DisplaySurah which screen opened it; for
						// "home", its back press slides right.
						intent.putExtra("activity", "home");
						startActivity(intent);
						overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
					}
				})
				.show();
	}
}
