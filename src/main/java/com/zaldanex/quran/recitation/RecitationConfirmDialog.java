/*
 * Shows a dialog, opened as its own activity, that lets the user either close it or stop the
 * recitation download. onCreate builds and shows the dialog at once, and this activity answers
 * both buttons. The positive button only dismisses and finishes; the negative one sends the
 * stop-download action to the download service before finishing.
 */
package com.zaldanex.quran.recitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.privodex.Quraan.R;

public class RecitationConfirmDialog extends Activity implements
		DialogInterface.OnClickListener {

	private AlertDialog.Builder alertDialog;

	public RecitationConfirmDialog() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		creatDialog();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// start the downloadService to inform it about the cancellation
			startService(new Intent(RecitationDownloadService.ACTION_STOP_DOWNLOAD));

			finish();
		}
	}

	private void creatDialog() {
		alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getText(R.string.recitationConfirmTitle));
		// Both buttons use this activity as listener, so onClick tells them apart only by its
		// which argument.
		alertDialog.setPositiveButton(
				getText(R.string.recitationConfirmOKButton), this);
		alertDialog.setNegativeButton(
				getText(R.string.recitationConfirmCancelButton), this);

		// text of a dialog
		alertDialog.setMessage(getText(R.string.recitationConfirmDownloadMessage));
		alertDialog.setIcon(R.drawable.recitation_download_icon_large);

		alertDialog.create();

		alertDialog.show();
	}
}
