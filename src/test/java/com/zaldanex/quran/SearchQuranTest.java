/*
 * These tests send queries to SearchQuran as ACTION_SEARCH intents against the installed database.
 * They check the result text and list, the query saved by SearchQuranSuggestionProvider, and
 * opening a match in DisplaySurah. They also cover the warning for short queries and the history
 * setting. Saved queries are written on another thread, so they are counted by polling.
 */
package com.zaldanex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchQuranTest extends AppTest {

	/**
	 * This content URI lists the queries the suggestion provider has saved.
	 */
	private static final Uri SAVED = Uri.parse("content://" + SearchQuranSuggestionProvider.AUTHORITY + "/suggestions");

	@Before
	public void setUp() throws Exception {
		installDatabase();
	}

	private SearchQuran search(String query) {
		ActivityController<SearchQuran> controller = Robolectric.buildActivity(SearchQuran.class).setup();
		// The query arrives through newIntent on an activity that is already set up, so each
		// search goes through the new-intent path.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		return controller.get();
	}

	/** The saved queries, once the provider's writer thread has stored them (or after a wait). */
	private int savedQueries(int expected) throws InterruptedException {
		// The starting value -1 never equals a real count, so the provider is queried at least
		// once. The loop makes up to 40 tries, 50 ms apart, and returns the last count seen, even
		// if it never reaches the expected number.
		int count = -1;
		for (int i = 0; i < 40 && count != expected; i++) {
			Thread.sleep(50);
			try (Cursor c = app.getContentResolver().query(SAVED, null, null, null, null)) {
				count = c.getCount();
			}
		}
		return count;
	}

	@Test
	public void searchListsMatchesSavesTheQueryAndOpensTheVerse() throws Exception {
		int expected;
		try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(
				"SELECT count(*) FROM qSurahContent WHERE surahContentPlain LIKE '%الرحمن%'", null)) {
			c.moveToFirst();
			expected = c.getInt(0);
		}
		// The plain-text column holds 48 ayat containing the word.
		assertEquals(48, expected);

		SearchQuran activity = search("الرحمن");
		TextView details = (TextView) activity.findViewById(R.id.searchQuranDetails);
		// The summary text is the result label followed directly by the count.
		assertEquals(app.getString(R.string.searchQuranResultsFound) + expected, details.getText().toString());
		ListView list = activity.getListView();
		assertEquals(expected, list.getAdapter().getCount());
		assertEquals(1, savedQueries(1));

		// Result position 2 is surah 2, ayah 163. Opening it marks the origin as "search" and
		// passes the ayah under "bookmark".
		list.performItemClick(null, 2, 2);
		Intent intent = nextActivity();
		assertEquals(DisplaySurah.class.getName(), intent.getComponent().getClassName());
		assertEquals("search", intent.getStringExtra("activity"));
		assertEquals(2, intent.getIntExtra("surahID", 0));
		assertEquals(163, intent.getIntExtra("bookmark", 0));

		DisplaySurah surah = Robolectric.buildActivity(DisplaySurah.class, intent).setup().get();
		idle();
		// Because the header is row 0, row 163 is ayah 163, and the screen opens scrolled to it.
		assertEquals(163, ((ListView) surah.findViewById(R.id.ayah_list)).getFirstVisiblePosition());
	}

	@Test
	public void aSearchWithNoMatchesClearsTheEarlierList() {
		ActivityController<SearchQuran> controller = Robolectric.buildActivity(SearchQuran.class).setup();
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "الرحمن"));
		// A second search with no match replaces the earlier results with the no-results text and
		// an empty list.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzzzzz"));
		SearchQuran activity = controller.get();
		assertEquals(app.getString(R.string.searchQuranNoResults),
				((TextView) activity.findViewById(R.id.searchQuranDetails)).getText().toString());
		assertEquals(0, activity.getListView().getCount());
	}

	@Test
	public void shortQueryOnlyWarns() {
		// A three-letter query is too short: it only shows a toast, and no adapter is ever set.
		SearchQuran activity = search("رحم");
		assertEquals(app.getString(R.string.searchQuranEnterMore), ShadowToast.getTextOfLatestToast());
		assertNull(activity.getListView().getAdapter());
	}

	@Test
	public void historyIsKeptOnlyWhenTheSettingIsOn() throws Exception {
		pref.setBooleanPref("keepSearchHistory", false);
		SearchQuran activity = search("الرحمن");
		assertTrue(activity.getListView().getAdapter().getCount() > 0);
		// With history off, nothing is saved. The poll waits its full time and returns 0.
		assertEquals(0, savedQueries(1));
	}
}
