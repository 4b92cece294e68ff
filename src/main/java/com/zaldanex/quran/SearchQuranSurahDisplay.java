package com.zaldanex.quran;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;

public class SearchQuranSurahDisplay extends Activity {
	protected PreferencesWrapper pref;
	protected Context context;
	
	protected BaseAdapter surahListView;
	protected DisplaySurahAdapter adapter;
	protected Cursor cursor;
	protected SQLiteDatabase db;
	protected ListView ayahList;
	
	protected String surahName;
	protected int surahID;
	protected int ayahID;
	protected String trans_lang;
	
	protected Typeface fontTypeArabic;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load Preference Setting
		pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		setContentView(R.layout.display_surah_wrapper);
		
		context = this;
		
		// Getting font type object
		fontTypeArabic = pref.getArabicFontType();
		
		// Getting data from the previous activity
		ayahID = getIntent().getIntExtra("ayahID", 0);
		surahID = getIntent().getIntExtra("surahID", 0);
		
		db = new DatabaseHelper(context).getWritableDatabase();
		cursor = getCursor();

		Cursor name = db.rawQuery("SELECT surahNameArabic FROM qSurah WHERE surahID = ?", new String[] { "" + surahID });
		name.moveToFirst();
		surahName = name.getString(0);
		name.close();
		
		// Setting the adapter
		adapter = new DisplaySurahAdapter(context, cursor, pref);
		ayahList = (ListView) findViewById(R.id.ayah_list);
		
		displaySurahTitle();
		ayahList.setAdapter(adapter);
		// the header is position 0, so ayah n is at position n
		ayahList.setSelection(ayahID);
		
		// Hiding the tools bar
		LinearLayout toolsLayout = (LinearLayout) findViewById(R.id.tools_bar);
		toolsLayout.setVisibility(LinearLayout.GONE);
	}
	
	/**
	 * Close the list's cursor and the database connection
	 */
	protected void onDestroy(){
		super.onDestroy();
		cursor.close();
		db.close();
	}
	
	/**
	 * This method fires when user tap the device back button.
	 */
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
	}
	
	/**
	 * This method responsible for displaying surah named at the top of the list
	 */
	private void displaySurahTitle(){
		View header = getLayoutInflater().inflate(R.layout.display_surah_header,
				null);
		TextView surahtitle = (TextView) header
				.findViewById(R.id.surahNameDisplay);
		surahtitle.setTypeface(fontTypeArabic);
		surahtitle.setText(surahName);
		
		if(surahID == 9){
			ImageView bismallah = (ImageView) header.findViewById(R.id.SurahBismallah);
			bismallah.setVisibility(View.GONE);
		}
		ayahList.addHeaderView(header, null, false);
	}
	
	/**
   	 * This method responsible of getting the cursor according to the translation language preferences
   	 * @return cursor
   	 */
   	public Cursor getCursor(){
   		
   		String column = pref.getTransColumn();
   		String displayMode = pref.getDisplayMode();
   		
   		Cursor c;
   		if(displayMode.equals("trans")){
   			c = db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic," + column + "  FROM qSurahContent WHERE surahID = ?", new String[] { ""+ surahID });
   		} else if(displayMode.equals("phonetic_trans")){
   			c = db.rawQuery("SELECT _id, ayahID, surahContentPhonetic," + column + "  FROM qSurahContent WHERE surahID = ?", new String[] { ""+ surahID });
   		} else if(displayMode.equals("arabic")){
   			c = db.rawQuery("SELECT _id, ayahID, surahContentArabic FROM qSurahContent WHERE surahID = ?", new String[] { ""+ surahID });
   		} else{
   			c = db.rawQuery("SELECT _id, ayahID, surahContentPhonetic FROM qSurahContent WHERE surahID = ?", new String[] { ""+ surahID });
   		}
   		return c;
   	}
}
