/*
 * Binds surah rows from a cursor into a list, showing each surah's number, its title in the
 * preferred language or in Arabic, and an audio icon that reflects whether the chosen reciter's
 * ayah files are all on external storage. newView inflates a row and makes this adapter the click
 * listener for the audio icon and the number and name area. bindView fills the row and tags it
 * with the surah id, which onClick then reads back from the clicked view's parent. A tap on the
 * name opens DisplaySurah for that surah, while a tap on the icon also stores the recitation
 * selection in preferences and restarts the recitation service.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.recitation.RecitationAyahCount;
import com.zaldanex.quran.recitation.RecitationDownloadDialog;
import com.zaldanex.quran.recitation.RecitationService;

import java.io.File;

public class SurahListAdapter extends CursorAdapter implements
		View.OnClickListener {

	private PreferencesWrapper pref;
	private Context context;
	private LayoutInflater inflater;
	private Typeface arabicFontType;
	private TextView id, surahtitle, surahTitleArabic;
	private ImageButton audioIconLayout, surahAudioIcon;
	private View containerView, inflatedView;
	private RelativeLayout numberNameArrowLayout;

	private Typeface fontType;
	private String titleLang;
	
	private static final int TYPE_AUDIO_OFF = 0;
	private static final int TYPE_AUDIO_ON  = 1;
	private static final int TYPE_MAX_COUNT = TYPE_AUDIO_ON + 1;

	/**
	 * Constructor Method
	 * 
	 * @param mContext
	 * @param c
	 * @param mPref
	 * @param mContainerView
	 */
	public SurahListAdapter(Context mContext, Cursor c, PreferencesWrapper mPref, View mContainerView) {
		super(mContext, c);
		this.context = mContext;
		this.pref = mPref;
		// containerView is only passed on to RecitationDownloadDialog when the audio icon is
		// tapped.
		this.containerView = mContainerView;

		// Creating layout inflater object
		inflater = LayoutInflater.from(context);

		// Getting font type object
		arabicFontType = Typeface.createFromAsset(context.getAssets(),
				"fonts/bsml.ttf");

		// The title language picks both the typeface and, in bindView, the cursor column
		// "surahName" + titleLang, so that column must exist in the cursor unless the language is
		// Arabic.
		titleLang = pref.getTitleLang();
		fontType = pref.getFontType(titleLang);
	}

	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		return (position==TYPE_AUDIO_ON ? TYPE_AUDIO_ON : TYPE_AUDIO_OFF);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Returns TYPE_AUDIO_ON only when the reciter's folder for this surah holds exactly as many
	 * entries as the surah has ayahs; passing the constants through getItemViewType maps 0 to 0
	 * and 1 to 1. For a surah of 7 ayahs, a folder with 7 files shows the audio-on icon, while one
	 * with 6 files, or no folder at all, shows audio-off.
	 */
	private int getViewType(int surahNumber) {
		int layout;
		int reciterFolder = this.pref.getPrefObj().getInt("recitationReciterFolder", 0);

		File surahFolder = new File(Environment.getExternalStorageDirectory()
				+ "/iandroidquran/recitation/separate/" + reciterFolder + "/"
				+ surahNumber);
		
		if (surahFolder.isDirectory()) {
			// check for downloaded count and actual ayah count for determine
			// the current status of the surah
			int folderAyahNumber = surahFolder.listFiles().length;
			int actualAyahNumber = RecitationAyahCount
					.getAyahCount(surahNumber);
			
			if (folderAyahNumber != actualAyahNumber) {
				layout = getItemViewType(TYPE_AUDIO_OFF);
			}else {
				layout = getItemViewType(TYPE_AUDIO_ON);
			}
		} else {
			// If the surah folder didn't exist then this surah is missing
			layout = getItemViewType(TYPE_AUDIO_OFF);
		}

		return layout;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int surahID = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		view.setTag(surahID);
		String titleColumn = "surahName" + titleLang;

		id = (TextView) view.findViewById(R.id.surahID);
		surahtitle = (TextView) view.findViewById(R.id.surahTitle);
		surahTitleArabic = (TextView) view.findViewById(R.id.surahTitleArabic);
		surahAudioIcon = (ImageButton) view.findViewById(R.id.surahAudioIcon);
		// The icon's tag holds the English surah name, which onClick stores as the recitation
		// surah name.
		surahAudioIcon.setTag(cursor.getString(cursor
				.getColumnIndexOrThrow("surahNameEnglish")));
		
		id.setText(surahID+ "");

		// Display surah names for Arabic users
		if (titleLang.equals("Arabic")) {
			surahtitle.setVisibility(TextView.GONE);
			surahTitleArabic.setVisibility(TextView.VISIBLE);
			surahTitleArabic.setText(cursor.getString(cursor
					.getColumnIndexOrThrow("surahNameChar")) + "\\");
			surahTitleArabic.setTypeface(arabicFontType);
		}
		// Display surah names for Non-Arabic users
		else {
			surahtitle.setVisibility(TextView.VISIBLE);
			surahtitle.setText(cursor.getString(cursor
					.getColumnIndexOrThrow(titleColumn)));
			surahtitle.setTypeface(fontType);
		}
		
		int folder_status = getViewType(surahID);
		
		// Display surah audio icon status
		switch(folder_status){
		case (TYPE_AUDIO_OFF):
			surahAudioIcon.setImageResource(R.drawable.surah_list_audio_off);
			break;
		case (TYPE_AUDIO_ON):
			surahAudioIcon.setImageResource(R.drawable.surah_list_audio_on);
			break;
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		inflatedView = inflater.inflate(R.layout.surah_list_single_row, parent,
				false);

		audioIconLayout = (ImageButton) inflatedView
				.findViewById(R.id.surahAudioIcon);
		numberNameArrowLayout = (RelativeLayout) inflatedView
				.findViewById(R.id.surahNumberNameArrowLayout);

		audioIconLayout.setOnClickListener(this);
		numberNameArrowLayout.setOnClickListener(this);

		return inflatedView;

	}

	public void onClick(View v) {

		int id = v.getId();
		// The cast relies on the clicked view's parent being the row root tagged in bindView; a
		// click on a view whose parent has no Integer tag would throw.
		int viewNumber = (Integer) ((View) v.getParent()).getTag();

		switch (id) {

		case R.id.surahAudioIcon: {
			String surahName = v.getTag().toString();

			int reciterFolder = pref.getPrefObj().getInt(
					"recitationReciterFolder", 0);

			RecitationDownloadDialog d = new RecitationDownloadDialog(context,
					containerView, reciterFolder, pref, viewNumber);

			// Check whether the reciter folder exists or not
			if (d.isFolderExist()) {

				// The surah and ayah are stored before the service is started, with playback set
				// to begin at ayah 1.
				pref.setIntPref("recitationSurahNumber", viewNumber);
				pref.setIntPref("recitationAyahNumber", 1);
				pref.setStringPref("recitationSurahName", surahName);
				pref.setStringPref("recitationDownloadingSurahName", surahName);

				Intent intent = new Intent(context, DisplaySurah.class);
				intent.putExtra("surahID", viewNumber);
				intent.putExtra("activity", "home");
				((Activity) context).startActivityForResult(intent, 3);

				((Activity) context).overridePendingTransition(
						R.anim.slide_left_show, R.anim.slide_left_hide);

				// Restart the recitation service for the selected surah
				context.stopService(new Intent(RecitationService.ACTION_STOP));
				context.startService(new Intent(RecitationService.ACTION_PLAY));
			}

			break;
		}

		case R.id.surahNumberNameArrowLayout: {

			// The pressed state is set by hand before DisplaySurah is opened with request code 3,
			// the same code the audio branch uses.
			v.setPressed(true);

			Intent intent = new Intent(context, DisplaySurah.class);
			intent.putExtra("surahID", viewNumber);
			intent.putExtra("activity", "home");
			((Activity) context).startActivityForResult(intent, 3);

			((Activity) context).overridePendingTransition(
					R.anim.slide_left_show, R.anim.slide_left_hide);
		}
		}

	}

}
