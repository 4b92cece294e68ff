/*
 * Binds each ayah row of the surah list, choosing which of the Arabic, phonetic and translation
 * views to fill and show from the display mode read once at construction. Arabic text goes through
 * ArabicUtil, the other views get the preferred Latin typeface, and all of them get the preferred
 * font size. The cursor must come from DisplaySurah's query for the same mode, since the
 * translation is read by index 4 and the other texts by column name. A bookmark flag of 1 shows
 * the row's bookmark icon; any other value hides it.
 */
package com.zaldanex.quran;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.reshaper.ArabicUtil;

class DisplaySurahAdapter extends CursorAdapter
{
	/**
	 * These hold the views of the row bound or inflated last; they are overwritten on every call
	 * and carry no per-row state.
	 */
	private View v;
	private TextView id;
	private TextView surahArabic;
	private TextView surahPhonetic;
	private TextView surahTrans;
	private ImageView bookmarkImage;
	private ArabicUtil arabicUtil;

	private String displayMode;
	private int fontSize;
	private float fontSizeValue;
	private Typeface fontTypeLatin;

	private PreferencesWrapper pref;
	private LayoutInflater inflater;

	private static final int TYPE_AYAH = 0;
	private static final int TYPE_BOOKMARK = 1;
	private static final int TYPE_MAX_COUNT = 2;

	public DisplaySurahAdapter(Context context, Cursor cursor, PreferencesWrapper mPref)
	{
		// With autoRequery false, the adapter does not requery when the data changes; DisplaySurah
		// builds a new adapter instead.
		super(context, cursor, false);

		pref = mPref;
		inflater = LayoutInflater.from(context);

		// create an object of arabic utils
		arabicUtil = new ArabicUtil(pref);

		//get the display mode
		displayMode = pref.getDisplayMode();

		// latin font type and font size used for display
		fontTypeLatin = pref.getLatinFontType();
		fontSize = pref.getFontSize();
		fontSizeValue = fontSize;
	}

	public int getViewTypeCount()
	{
		return TYPE_MAX_COUNT;
	}

	/**
	 * Used in two ways. ListView passes a list position, so position 1 gets its own recycle pool,
	 * while bindView passes the bookmark flag, so 1 maps to TYPE_BOOKMARK. Both types inflate the
	 * same layout.
	 */
	public int getItemViewType(int position)
	{
		return ((position == 1) ? TYPE_BOOKMARK : TYPE_AYAH);
	}

	/**
	 * Row ids come from the cursor's _id column, which stays fixed for each row.
	 */
	public boolean hasStableIds()
	{
		return true;
	}


	public void bindView(View view, Context context, Cursor cursor)
	{
		id = (TextView) view.findViewById(R.id.surahDisplayID);
		bookmarkImage = (ImageView) view.findViewById(R.id.ayahBookmark);
		surahArabic = (TextView) view.findViewById(R.id.surahDisplayTextArabic);
		surahPhonetic = (TextView) view.findViewById(R.id.surahDisplayTextPhonetic);
		surahTrans = (TextView) view.findViewById(R.id.surahDisplayTextTrans); 

		id.setText(cursor.getString(cursor.getColumnIndexOrThrow("ayahID")));

		//configure arabic font size only
		surahArabic.setTextSize(fontSizeValue);

		//configure other text views with font size and font type
		surahPhonetic.setTypeface(fontTypeLatin);
		surahTrans.setTypeface(fontTypeLatin);
		surahPhonetic.setTextSize(fontSizeValue);
		surahTrans.setTextSize(fontSizeValue);

		// Visibility is only ever changed by this mode choice; since the mode is fixed for this
		// adapter, a recycled row already has the right views shown.
		if (displayMode.equals("phonetic"))
		{
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));

			surahPhonetic.setVisibility(View.VISIBLE);

			surahPhonetic.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahContentPhonetic")));
		}

		else if (displayMode.equals("trans"))
		{
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));

			surahTrans.setVisibility(View.VISIBLE);

			// Index 4 is the translation column chosen in preferences, selected fifth in
			// DisplaySurah's trans query.
			surahTrans.setText(cursor.getString(4));
		}

		else if (displayMode.equals("phonetic_trans"))
		{
			// The Arabic view is hidden in this mode because the cursor carries no Arabic column
			// for it.
			surahArabic.setVisibility(View.GONE);
			surahPhonetic.setVisibility(View.VISIBLE);
			surahTrans.setVisibility(View.VISIBLE);

			surahPhonetic.setText(cursor.getString(cursor.getColumnIndexOrThrow("surahContentPhonetic")));
			surahTrans.setText(cursor.getString(4));
		}

		else
		{
			// The arabic mode, and any mode not matched above, shows the Arabic text only.
			arabicUtil.proccessArabicText(surahArabic, cursor.getString(cursor.getColumnIndexOrThrow("surahContentArabic")));
		}

		//get bookmark value
		int bookmark = cursor.getInt(cursor.getColumnIndexOrThrow("bookmark"));

		// For example, a bookmark flag of 1 gives TYPE_BOOKMARK and a visible icon, while 0 gives
		// TYPE_AYAH and an invisible icon that still takes up its space.
		int type = getItemViewType(bookmark);
		switch (type)
		{
		case TYPE_AYAH:
			bookmarkImage.setVisibility(View.INVISIBLE);
			break;
		case TYPE_BOOKMARK:
			bookmarkImage.setVisibility(View.VISIBLE);
			break;
		}
	}


	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		// The row is inflated without being attached to the parent, since the ListView adds it
		// itself.
		v = inflater.inflate(R.layout.display_surah_single_row, parent, false);

		return v;
	}
}
