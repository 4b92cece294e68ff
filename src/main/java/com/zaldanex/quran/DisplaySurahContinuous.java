/*
 * Shows a whole surah as one continuous block of Arabic text. onCreate loads the display
 * preferences and opens the database. It then reads the surah's rows through getCursor and joins
 * them into a single TextView. The cursor and database stay open while the activity lives and are
 * closed in onDestroy, and pressing back finishes the activity with a slide animation.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.reshaper.ArabicUtil;
import com.zaldanex.quran.util.DatabaseHelper;
import com.zaldanex.quran.util.qAnimateBar;

public class DisplaySurahContinuous extends Activity {

	protected PreferencesWrapper	pref;
	private int						fontSize;
	private float					fontSizeValue;
	protected int					surahID;
	protected String				surahName, trans_lang;
	protected Cursor				cursor;
	protected Typeface				fontTypeArabic;
	private ArabicUtil				arabicUtil;
	protected BaseAdapter			surahListView;
	protected SQLiteDatabase		db;
	protected ViewGroup				transBar;
	protected qAnimateBar			transBarAnimation;
	protected Context				context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		fontSize = pref.getFontSize();
		// The stored integer size is widened to a float because setTextSize takes a float.
		fontSizeValue = fontSize;

		// set default arabic font
		arabicUtil = new ArabicUtil(pref);
		fontTypeArabic = pref.getArabicFontType();

		setContentView(R.layout.display_surah_continuous);
		TextView surahArabic;
		surahArabic = (TextView) findViewById(R.id.surahDisplayTextArabic);

		// set content layout based on the chosen surah
		surahID = getIntent().getIntExtra("surahID", 0);
		surahName = getIntent().getStringExtra("surahTitle");

		// open the database
		DatabaseHelper dbh = new DatabaseHelper(this);
		// The database is kept in a field because getCursor reads it on the next line and
		// onDestroy closes it, so it must be opened before getCursor runs.
		db = dbh.getWritableDatabase();
		cursor = getCursor();

		cursor.moveToFirst();

		String text = "";

		while (cursor.isAfterLast() == false) {
			// In both queries column 2 is surahContentArabic and column 1 is ayahID, so each
			// ayah's text is followed by its number: rows (A,1),(B,2) give "A1B2". With no rows
			// the text stays empty.
			text += cursor.getString(2);
			text += cursor.getString(1);

			cursor.moveToNext();
		}

		surahArabic.setText(text);
		surahArabic.setTextSize(fontSizeValue);
		arabicUtil.proccessArabicText(surahArabic, text);

		context = this;
	}

	private Cursor getCursor() {
		// Only the plain English column avoids the join. Any other translation column name is
		// pasted into the SELECT list, while surahID is bound as a parameter.
		if (pref.getTransColumn().equals("surahContentEnglish")) {
			return (db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, surahContentEnglish FROM qSurahContent WHERE surahID = ?", new String[] { surahID + "" }));
		}
		else {
			return (db.rawQuery("SELECT qSurahContent._id, qSurahContent.ayahID, qSurahContent.surahContentArabic, qSurahContent.surahContentPhonetic, qSurahContent.surahContentEnglish, qSurahTranslation. " + pref.getTransColumn() + " FROM qSurahContent JOIN qSurahTranslation on (qSurahContent._id = qSurahTranslation._id) "
				+ " WHERE surahID = ?", new String[] { surahID + "" }));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
	}
}
