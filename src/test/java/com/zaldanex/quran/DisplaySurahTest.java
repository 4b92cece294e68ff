/*
 * These tests drive DisplaySurah through its ayah list, long-press bookmarks, the translation and
 * recitation pop-up menus, and the font-size bar, all against the installed database and the
 * preferences. Rows are bound straight from the adapter, with position 0 as the header, so
 * position n is ayah n. Changes that reload rows run as AsyncTasks, which stay queued until
 * runBackgroundTasks, so every assertion on reloaded text comes after that call.
 */
package com.zaldanex.quran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;

public class DisplaySurahTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		// The shipped database is installed before each test, so bookmarks set in one test do not
		// show up in another.
		installDatabase();
	}

	private static ListView ayahList(DisplaySurah activity) {
		return (ListView) activity.findViewById(R.id.ayah_list);
	}

	@Test
	public void surahShowsHeaderAndAyatAndBackSlidesByOrigin() {
		DisplaySurah fatiha = openSurah(1, "home");
		// The count is 8: the header plus the seven ayat of surah 1.
		assertEquals(8, ayahList(fatiha).getAdapter().getCount());
		// Surah 1 hides the header's bismillah, since its first ayah row already carries that
		// text; surah 2 shows it.
		assertEquals(View.GONE, ayahRow(fatiha, 0).findViewById(R.id.SurahBismallah).getVisibility());
		assertEquals("7", text(ayahRow(fatiha, 7), R.id.surahDisplayID));
		assertTrue(text(ayahRow(fatiha, 7), R.id.surahDisplayTextArabic).startsWith("صِرَٰطَ"));
		fatiha.onBackPressed();
		// The back animation depends on the origin screen: "home" gives slide_right_show, and
		// "search" gives slide_left_show.
		assertEquals(R.anim.slide_right_show, shadowOf(fatiha).getPendingTransitionEnterAnimationResourceId());

		DisplaySurah baqara = openSurah(2, "search");
		assertEquals(View.VISIBLE, ayahRow(baqara, 0).findViewById(R.id.SurahBismallah).getVisibility());
		baqara.onBackPressed();
		assertEquals(R.anim.slide_left_show, shadowOf(baqara).getPendingTransitionEnterAnimationResourceId());
	}

	/**
	 * This reads the bookmark flag and timestamp as strings for one ayah, and assumes that row
	 * exists.
	 */
	private String[] bookmarkOf(int surahID, int ayahID) {
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT bookmark, timestamp FROM qSurahContent WHERE surahID = ? AND ayahID = ?",
				new String[] { "" + surahID, "" + ayahID })) {
			c.moveToFirst();
			return new String[] { c.getString(0), c.getString(1) };
		}
	}

	@Test
	public void longPressTogglesTheBookmark() {
		DisplaySurah activity = openSurah(1, "home");
		ListView list = ayahList(activity);
		View row = ayahRow(activity, 3);

		// Position 3 is ayah 3. One long press sets the flag and a positive timestamp, shows the
		// row's bookmark icon, leaves neighbouring ayat alone and vibrates with the pattern 200,
		// 70.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 3);
		assertEquals("1", bookmarkOf(1, 3)[0]);
		assertTrue(Long.parseLong(bookmarkOf(1, 3)[1]) > 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ayahBookmark).getVisibility());
		assertEquals("0", bookmarkOf(1, 2)[0]);
		assertArrayEquals(new long[] { 200, 70 }, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// A second long press on the same row reverses all of it: the flag goes back to 0, the
		// timestamp is cleared and the icon is hidden.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 3);
		assertEquals("0", bookmarkOf(1, 3)[0]);
		assertEquals("", bookmarkOf(1, 3)[1]);
		assertEquals(View.GONE, row.findViewById(R.id.ayahBookmark).getVisibility());
	}

	private static ListView menuList(DisplaySurah activity, String tag) {
		// Menu lists are found by the tags they were given in QuickActionMenu.setList.
		return (ListView) activity.findViewById(R.id.display_surah_wrapper_layout).findViewWithTag(tag);
	}

	private static boolean shown(View menuContent) {
		// The list's parent is the menu's LinearLayout, whose visibility is the menu's shown
		// state.
		return ((View) menuContent.getParent()).getVisibility() == View.VISIBLE;
	}

	private static boolean marked(ListView list, int position) {
		return ((CheckedTextView) list.getAdapter().getView(position, null, list)).isChecked();
	}

	@Test
	public void translationMenuShowsMarksAndHidesTheOtherMenus() {
		// The stored position 3 must be marked as soon as the surah opens.
		pref.setIntPref("transListSelectedItem", 3);
		DisplaySurah activity = openSurah(1, "home");
		ListView transList = menuList(activity, "transList");
		ListView reciters = menuList(activity, "recitationList");
		ToggleButton recitationButton = (ToggleButton) activity.findViewById(R.id.tools_recitation_list);

		// The recitation menu is opened first, so the test can check that opening the translation
		// menu hides it and unchecks its button.
		recitationButton.performClick();
		assertTrue(shown(reciters));
		assertTrue(!shown(transList));

		activity.findViewById(R.id.tools_lang_list).performClick();
		assertTrue(shown(transList));
		assertTrue(!shown(reciters));
		assertTrue(!recitationButton.isChecked());
		assertTrue(marked(transList, 3));

		// Choosing an item moves the mark to it and closes the menu.
		transList.performItemClick(null, 2, 2);
		assertTrue(marked(transList, 2));
		assertTrue(!marked(transList, 3));
		assertTrue(!shown(transList));
	}

	@Test
	public void translationChoiceStoresTheModeAndReloadsTheRows() {
		DisplaySurah activity = openSurah(1, "home");
		ListView transList = menuList(activity, "transList");

		// The translation list positions are traced here: 2 is the English translation, 3 is
		// Pickthall, 1 is phonetic and 0 is Arabic only.
		transList.performItemClick(null, 2, 2);
		runBackgroundTasks();
		assertEquals("trans", pref.getDisplayMode());
		assertEquals("surahContentEnglish", pref.getTransColumn());
		View row = ayahRow(activity, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.surahDisplayTextTrans).getVisibility());
		assertEquals("In the name of Allah, Most Gracious, Most Merciful.", text(row, R.id.surahDisplayTextTrans));
		assertTrue(text(row, R.id.surahDisplayTextArabic).startsWith("بِسْمِ"));

		transList.performItemClick(null, 3, 3);
		runBackgroundTasks();
		assertEquals("surahContentPickthall", pref.getTransColumn());
		assertEquals("In the name of Allah, the Beneficent, the Merciful.", text(ayahRow(activity, 1), R.id.surahDisplayTextTrans));

		transList.performItemClick(null, 1, 1);
		runBackgroundTasks();
		assertEquals("phonetic", pref.getDisplayMode());
		row = ayahRow(activity, 1);
		assertEquals("Bismi Allahi alrrahmani alrraheemi", text(row, R.id.surahDisplayTextPhonetic));
		// In phonetic mode the translation line is hidden, and in Arabic mode the phonetic line is
		// hidden too.
		assertEquals(View.GONE, row.findViewById(R.id.surahDisplayTextTrans).getVisibility());

		transList.performItemClick(null, 0, 0);
		runBackgroundTasks();
		assertEquals("arabic", pref.getDisplayMode());
		row = ayahRow(activity, 1);
		assertEquals(View.GONE, row.findViewById(R.id.surahDisplayTextPhonetic).getVisibility());
		assertTrue(text(row, R.id.surahDisplayTextArabic).startsWith("بِسْمِ"));
	}

	@Test
	public void fontSizeBarStoresTheSizeAndReloadsTheRows() {
		DisplaySurah activity = openSurah(1, "home");
		activity.findViewById(R.id.tools_font_size).performClick();
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBarPrefBar);
		assertTrue(shown((View) seekBar.getParent()));
		// The bar's progress is the font size minus 14, so the default size of 16 shows as
		// progress 2.
		assertEquals(16, seekBar.getProgress() + 14);

		// Setting progress 100 stores 30, because the bar clamps to its maximum; progress 6 stores
		// 6 + 14 = 20.
		seekBar.setProgress(100);
		assertEquals(30, pref.getFontSize());
		seekBar.setProgress(6);
		assertEquals(20, pref.getFontSize());
		// Storing the size alone does not redraw the rows, so this row still has the old size.
		float before = ((TextView) ayahRow(activity, 1).findViewById(R.id.surahDisplayTextArabic)).getTextSize();

		// Only releasing the bar triggers the reload of the rows.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		runBackgroundTasks();
		float after = ((TextView) ayahRow(activity, 1).findViewById(R.id.surahDisplayTextArabic)).getTextSize();
		assertNotEquals(before, after, 0.01);
		// Text size scales linearly with the stored value, so the new size times 16/20 gives back
		// the old one.
		assertEquals(after / 20 * 16, before, 0.01);
	}
}
