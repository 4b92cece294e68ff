/*
 * Stores the chosen reciter as the recitation folder and, when that reciter's folder does not
 * hold every ayah of the surah, asks whether to download this surah, the whole Quran, or nothing.
 * A download is handed to RecitationDownloadService.
 */
package com.zaldanex.quran.recitation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.privodex.Quraan.R;
import com.zaldanex.quran.PreferencesWrapper;

import java.io.File;

public class RecitationDownloadDialog implements DialogInterface.OnClickListener {

	private Context context;
	private int reciter;
	private int surahID;

	public RecitationDownloadDialog(Context mContext, View containerView, int mReciter,
			PreferencesWrapper pref, int mSurahID) {
		context = mContext;
		reciter = mReciter;
		surahID = mSurahID;

		pref.setIntPref("recitationReciterFolder", reciter);

		if (!isFolderExist()) {
			new AlertDialog.Builder(context)
					.setIcon(R.drawable.recitation_download_icon_large)
					.setTitle(R.string.recitationConfirmTitle)
					.setMessage(R.string.recitationDownloadMessage)
					.setPositiveButton(R.string.recitationDownloadSurah, this)
					.setNeutralButton(R.string.recitationDownloadFull, this)
					.setNegativeButton(android.R.string.cancel, this)
					.show();
		}
	}

	/**
	 * True when the reciter's folder for the surah holds as many files as the surah has ayat.
	 */
	public boolean isFolderExist() {
		File surahFolder = new File(Environment.getExternalStorageDirectory()
				+ "/iandroidquran/recitation/separate/" + reciter + "/" + surahID);

		return surahFolder.isDirectory()
				&& surahFolder.listFiles().length == RecitationAyahCount.getAyahCount(surahID);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE);
			intent.putExtra("recitationSurahFolder", surahID);
			context.startService(intent);
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			context.startService(new Intent(RecitationDownloadService.ACTION_DOWNLOAD_FULL));
		}
	}
}
