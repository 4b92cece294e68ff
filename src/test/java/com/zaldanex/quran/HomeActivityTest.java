/*
 * These tests exercise the surah list and its tap, and the audio icon that marks a surah whose
 * recitation files are complete. They also cover the bookmarks dialog and the about and settings
 * screens opened from the menu. A bookmark set by long-pressing in DisplaySurah is read back
 * through HomeActivity's dialog. Preferences written in a test are read by the screens built after
 * them.
 */
package com.zaldanex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.Quraan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


public class HomeActivityTest extends AppTest {

	@Before
	public void setUp() throws Exception {
		installDatabase();
	}

	/**
	 * This binds one row of the surah list, where position p is surah p+1.
	 */
	private static View row(HomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.surah_list);
		return list.getAdapter().getView(position, null, list);
	}

	private static int audioIcon(View row) {
		// This returns the resource id the icon's drawable was created from, which tells the on
		// icon from the off icon.
		return shadowOf(((ImageButton) row.findViewById(R.id.surahAudioIcon)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void surahListShowsTitlesAndOpensTheTappedSurah() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(114, ((ListView) home.findViewById(R.id.surah_list)).getAdapter().getCount());
		View row = row(home, 1);
		assertEquals("2", text(row, R.id.surahID));
		assertEquals("البقرة\\", text(row, R.id.surahTitleArabic));
		// Under the default title language, only the Arabic title shows.
		assertEquals(View.GONE, row.findViewById(R.id.surahTitle).getVisibility());

		// Tapping the number, name and arrow area opens DisplaySurah for that surah, marked as
		// coming from "home".
		row.findViewById(R.id.surahNumberNameArrowLayout).performClick();
		Intent intent = nextActivity();
		assertEquals(DisplaySurah.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("surahID", 0));
		assertEquals("home", intent.getStringExtra("activity"));

		pref.setStringPref("titleLang", "English");
		Robolectric.buildActivity(HomeActivity.class).setup();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A list built after titleLang is set to "English" shows the English name.
		assertEquals("The Cow", text(row(home, 1), R.id.surahTitle));
	}

	@Test
	public void audioIconIsOnOnlyForACompleteRecitation() throws Exception {
		// Surah 112 gets all 4 of its ayat, and surah 113 only 4 of its 5, both under reciter 0's
		// folder. Surah 114 gets no folder at all.
		ayat(local(0, "112"), 112, 1, 4);
		ayat(local(0, "113"), 113, 1, 4);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Rows 111 to 113 are surahs 112 to 114, and only the complete surah 112 has the on icon.
		assertEquals(R.drawable.surah_list_audio_on, audioIcon(row(home, 111)));
		assertEquals(R.drawable.surah_list_audio_off, audioIcon(row(home, 112)));
		assertEquals(R.drawable.surah_list_audio_off, audioIcon(row(home, 113)));
	}

	@Test
	public void bookmarkSetInASurahOpensFromTheBookmarksDialog() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.bookmarks);
		// With nothing bookmarked yet, the menu shows the warning toast instead of a dialog.
		assertEquals(app.getString(R.string.noBookmarks), toastText());

		DisplaySurah surah = openSurah(36, "home");
		ListView list = (ListView) surah.findViewById(R.id.ayah_list);
		// Position 58 is ayah 58 of surah 36, and a long press there bookmarks it.
		list.getOnItemLongClickListener().onItemLongClick(list, ayahRow(surah, 58), 58, 58);

		shadowOf(home).clickMenuItem(R.id.bookmarks);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(1, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(0);
		Intent intent = nextActivity();
		assertEquals(DisplaySurah.class.getName(), intent.getComponent().getClassName());
		assertEquals(36, intent.getIntExtra("surahID", 0));
		// The ayah reaches DisplaySurah under the "bookmark" extra.
		assertEquals(58, intent.getIntExtra("bookmark", 0));
	}

	@Test
	public void aboutOpensAScreenWithLinks() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.about);
		Intent intent = nextActivity();
		assertEquals(AboutUs.class.getName(), intent.getComponent().getClassName());

		AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
		TextView details = (TextView) about.findViewById(R.id.aboutDetails);
		assertTrue(details.getMovementMethod() instanceof LinkMovementMethod);
		// The about text must carry URL spans and a link movement method, so its links can be
		// tapped.
		assertTrue(((Spanned) details.getText()).getSpans(0, details.length(), URLSpan.class).length > 0);
		about.onBackPressed();
		assertEquals(R.anim.slide_right_show, shadowOf(about).getPendingTransitionEnterAnimationResourceId());
	}

	private String shownAyah() {
		// This is the second ayah of surah 1, read from a freshly opened screen so it reflects the
		// current settings.
		return text(ayahRow(openSurah(1, "home"), 2), R.id.surahDisplayTextArabic);
	}

	@Test
	public void settingsScreenChangesHowAyatShow() {
		// By default the text keeps its vowel marks (U+064B to U+0652).
		assertTrue(shownAyah().matches(".*[\u064b-\u0652].*"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(home).clickMenuItem(R.id.settings);
		Intent intent = nextActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		ListView list = settings.getListView();

		// Settings item 3 toggles the vowel display; turned off, the ayah shows with no marks.
		list.performItemClick(null, 3, 3);
		assertFalse(pref.getVowelsDisplay());
		assertEquals("ٱلحمد لله رب ٱلعٰلمين", shownAyah());

		list.performItemClick(null, 3, 3);
		// Item 3 is clicked again to turn the vowels back on, then item 4 turns on vowel
		// colouring.
		list.performItemClick(null, 4, 4);
		assertTrue(pref.getVowelsColor());
		TextView arabic = (TextView) ayahRow(openSurah(1, "home"), 2).findViewById(R.id.surahDisplayTextArabic);
		assertNotNull(arabic);
		// every mark of "ٱلْحَمْدُ لِلَّهِ رَبِّ ٱلْعَٰلَمِينَ", sukun included, has its colour
		assertEquals(16, ((Spanned) arabic.getText()).getSpans(0, arabic.length(), ForegroundColorSpan.class).length);
	}
}
