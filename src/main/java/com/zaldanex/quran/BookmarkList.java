/*
 * Binds each cursor row to a search-result row. Each row shows a 1-based row number and the ayah
 * text, both shaped through ArabicUtil, plus a bracketed "surah name : ayah" label and an
 * alternating background tint. The cursor must provide ayahID, surahContentArabic and
 * surahNameArabic columns.
 */
package com.zaldanex.quran;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.reshaper.ArabicUtil;

public class BookmarkList extends CursorAdapter
{
	/**
	 * These hold the views of whichever row was bound last; bindView looks them up again on every
	 * call, so they carry nothing between rows.
	 */
	private TextView surahSearchID;
	private TextView surahSearchInfo;	
	private TextView arabicText;

	/**
	 * Two translucent tints, picked by row parity so that neighbouring rows differ.
	 */
	private int[] colors = new int[]{0x99DEE9FF, 0x99D1E0FF};
	private Typeface fontTypeArabic;

	private ArabicUtil arabicUtil;
	private int fontSize;
	private float fontSizeValue;
	private String id;

	public BookmarkList(Context context, Cursor cursor)
	{
		super(context, cursor);
		//get preference
		PreferencesWrapper pref = new PreferencesWrapper(context);

		// create an object of arabic utils
		arabicUtil = new ArabicUtil(pref);

		// arabic font type and font size used for display
		fontTypeArabic = pref.getArabicFontType();
		fontSize = pref.getFontSize();
		fontSizeValue = fontSize;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		// Cursor positions start at 0, so the first row shows 1.
		int position = cursor.getPosition() + 1; 
		surahSearchID = (TextView) view.findViewById(R.id.surahSearchID);
		arabicText = (TextView) view.findViewById(R.id.arabicText);
		surahSearchInfo = (TextView) view.findViewById(R.id.surahSearchInfo);

		id = cursor.getString(cursor.getColumnIndex("ayahID")); //get aya id;

		arabicUtil.proccessArabicText(surahSearchID, String.valueOf(position));
		arabicUtil.proccessArabicText(arabicText, cursor.getString(cursor.getColumnIndex("surahContentArabic")));

		surahSearchInfo.setText(" [" + cursor.getString(cursor.getColumnIndex("surahNameArabic")) + " : " + id + "]");

		// Row 0 gets colors[0], row 1 gets colors[1], and row 2 gets colors[0] again, since 2 % 2
		// is 0.
		int colorPos = cursor.getPosition() % colors.length;
		view.setBackgroundColor(colors[colorPos]);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.search_quran_single_row, parent, false);
		return v;
	}
}
