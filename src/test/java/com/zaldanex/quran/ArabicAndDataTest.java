/*
 * These tests check the static surah tables against the shipped database, and check that ICU
 * reshaping turns letters into presentation forms. They test reshaping both on plain strings and
 * in the ayah text DisplaySurah shows when the reshaping preference is on.
 */
package com.zaldanex.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.privodex.Quraan.R;
import com.zaldanex.quran.recitation.RecitationAyahCount;
import com.zaldanex.quran.reshaper.ArabicUtilities;
import com.zaldanex.quran.util.DatabaseHelper;

import org.junit.Test;

public class ArabicAndDataTest extends AppTest {

	@Test
	public void ayahCountOfEverySurahMatchesTheDatabase() throws Exception {
		installDatabase();
		// The length is 115 because index 0 is unused.
		assertEquals(115, RecitationAyahCount.ayahCount.length);
		try (Cursor c = new DatabaseHelper(app).getReadableDatabase().rawQuery(
				"SELECT qSurah.surahID, count(*), surahNameEnglish FROM qSurah JOIN qSurahContent "
						+ "ON (qSurah.surahID = qSurahContent.surahID) GROUP BY qSurah.surahID", null)) {
			// GROUP BY yields one row per surah that has content, so every one of the 114 surahs
			// must appear.
			assertEquals(114, c.getCount());
			while (c.moveToNext()) {
				assertEquals(c.getInt(1), RecitationAyahCount.getAyahCount(c.getInt(0)));
				assertEquals(c.getString(2), RecitationAyahCount.surahEnglishNames[c.getInt(0)]);
			}
		}
	}

	@Test
	public void reshapingGivesJoinedPresentationForms() throws Exception {
		// beh initial, seen medial, meem final; lam-alef becomes one ligature
		assertEquals("\ufe91\ufeb4\ufee2", ArabicUtilities.reshapeSentence("بسم"));
		assertEquals("\ufefb", ArabicUtilities.reshapeSentence("لا"));

		installDatabase();
		// "arabicReshaber" is the preference key exactly as the app spells it.
		pref.setBooleanPref("arabicReshaber", true);
		String shown = text(ayahRow(openSurah(1, "home"), 1), R.id.surahDisplayTextArabic);
		assertTrue(shown.startsWith("\ufe91"));
		// No unjoined beh, seen or meem may remain anywhere in the shown first ayah.
		assertTrue(shown.matches("[^\u0628\u0633\u0645]*"));
	}
}
