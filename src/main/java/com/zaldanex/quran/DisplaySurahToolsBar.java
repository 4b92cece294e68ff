/*
 * Runs the surah screen's tool bar and audio bar. The constructor builds three popup menus
 * (translation, reciter and font size) and gives each menu the other two to hide. It wraps the
 * tool and audio areas in qAnimateBar objects and registers itself as the list-item and click
 * listener. A translation choice writes display-mode and column preferences, then either swaps the
 * adapter's cursor or starts a DisplaySurah.RefreshSurahTranslation task. A reciter choice opens a
 * RecitationDownloadDialog. Audio buttons send RecitationService intents and keep the play, pause,
 * stop and exit controls consistent through onAudioButtonClick.
 */
package com.zaldanex.quran;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privodex.Quraan.R;
import com.zaldanex.quran.recitation.RecitationDownloadDialog;
import com.zaldanex.quran.recitation.RecitationService;
import com.zaldanex.quran.util.QuickActionMenu;
import com.zaldanex.quran.util.qAnimateBar;

public class DisplaySurahToolsBar implements AdapterView.OnItemClickListener, View.OnClickListener {

	private PreferencesWrapper	pref;
	private View				containerView;
	private Context				context;
	private DisplaySurahAdapter	adapter;
	private ToggleButton		fontSizeButton, transButton, recitationButton;
	private ListView			transList, recitationList;
	private Button				stopRecitation, exitRecitation;
	private TextView			repeatAyah;
	private ToggleButton		pauseRecitation, playRecitation;
	private QuickActionMenu		transMenu, recitationMenu, fontSizeMenu;
	private qAnimateBar			optionsBar, audioBar;
	private int					surahId;
	/**
	 * A menu position indexes this array, and onTransListItemClick maps it to a column. From index
	 * 4 on, the name itself becomes the column suffix, so reordering or renaming entries changes
	 * which database column is chosen.
	 */
	protected String[]			transListItems		= { "None", "Phonetic", "English (Yousif Ali)", "English (Pickthall)", "Malay", "Indonesian", "Turkish", "French", "Dutch", "Norwegian", "Swedish", "Farsi", "Urdu" };
	/**
	 * Set true whenever showAudioBar runs or updateAudioBar shows the bar, and cleared when the
	 * exit button stops the audio UI.
	 */
	private Boolean				lockAudioBar		= false;

	DisplaySurahToolsBar(Context mContext, View mContainerView, PreferencesWrapper mPref, DisplaySurahAdapter mAdapter) {
		context = mContext;
		pref = mPref;
		containerView = mContainerView;
		adapter = mAdapter;

		// The menus must exist before prepareViewsToHide links them and before listeners are set
		// on transList and recitationList below.
		popupMenuTrans();
		popupMenuRecitations();
		popupMenuFontSize();
		prepareViewsToHide();

		ViewGroup toolsViewGroup = (ViewGroup) containerView.findViewById(R.id.tools_bar);
		optionsBar = new qAnimateBar(toolsViewGroup, qAnimateBar.WHERE_TOP);
		// States are assigned directly so the tool bar starts shown and the audio bar starts
		// hidden, without running an animation.
		optionsBar.mState = qAnimateBar.STATE_SHOWN;

		ViewGroup audioViewGroup = (ViewGroup) containerView.findViewById(R.id.audio_bar);
		audioBar = new qAnimateBar(audioViewGroup, qAnimateBar.WHERE_BOTTOM);
		audioBar.mState = qAnimateBar.STATE_HIDDEN;

		repeatAyah = (TextView) containerView.findViewById(R.id.tools_repeat_ayah);
		pauseRecitation = (ToggleButton) containerView.findViewById(R.id.tools_pause_recitation);
		playRecitation = (ToggleButton) containerView.findViewById(R.id.tools_play_recitation);
		stopRecitation = (Button) containerView.findViewById(R.id.tools_stop_recitation);
		exitRecitation = (Button) containerView.findViewById(R.id.tools_exit_recitation);

		transList.setOnItemClickListener(this);
		recitationList.setOnItemClickListener(this);

		repeatAyah.setOnClickListener(this);
		pauseRecitation.setOnClickListener(this);
		playRecitation.setOnClickListener(this);
		stopRecitation.setOnClickListener(this);
		exitRecitation.setOnClickListener(this);
		
		// Defaults to 1 when no repeat count has been stored yet.
		int recitationAyahRepeatMax = pref.getPrefObj().getInt("recitationAyahRepeatMax", 1);
		repeatAyah.setText(recitationAyahRepeatMax + "");
	}

	public void setAdapter(DisplaySurahAdapter mAdapter) {
		adapter = mAdapter;
	}

	public void setLockAudioBar(boolean status) {
		lockAudioBar = status;
	}

	public void setSurahId(int mSurahId) {
		surahId = mSurahId;
	}

	private void popupMenuFontSize() {
		SeekBarFontSize seekBar = new SeekBarFontSize(context, pref, containerView);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		fontSizeButton = (ToggleButton) containerView.findViewById(R.id.tools_font_size);
		fontSizeMenu = new QuickActionMenu(displayWarpper, fontSizeButton, R.id.bar);
		fontSizeMenu.setMenuWidth(270);
		fontSizeMenu.setMenuHeight(80);
		fontSizeMenu.setView(seekBar.getInflatedView());
	}

	private void popupMenuTrans() {
		// The last chosen translation is restored, defaulting to position 0 ("None").
		int position = pref.getPrefObj().getInt("transListSelectedItem", 0);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		transButton = (ToggleButton) containerView.findViewById(R.id.tools_lang_list);
		transMenu = new QuickActionMenu(displayWarpper, transButton, R.id.bar);
		transMenu.setSelectedItem(position);
		transList = transMenu.setList(transListItems, "transList");
	}

	private void popupMenuRecitations() {
		int position = pref.getPrefObj().getInt("recitationListSelectedItem", 0);
		// The stored position is an index into this resource array and is passed unchanged to
		// RecitationDownloadDialog.
		String items[] = context.getResources().getStringArray(R.array.recitersNames);
		ViewGroup displayWarpper = (ViewGroup) containerView.findViewById(R.id.display_surah_wrapper_layout);
		recitationButton = (ToggleButton) containerView.findViewById(R.id.tools_recitation_list);
		recitationMenu = new QuickActionMenu(displayWarpper, recitationButton, R.id.bar);
		recitationMenu.setMenuWidth(220);
		recitationMenu.setMenuHeight(300);
		recitationMenu.setSelectedItem(position);
		recitationList = recitationMenu.setList(items, "recitationList");
	}

	private void prepareViewsToHide() {
		// Each menu receives the other two, so opening one can close its siblings.
		QuickActionMenu tags[] = { transMenu, fontSizeMenu };
		recitationMenu.setViewsToHide(tags);

		QuickActionMenu tags2[] = { recitationMenu, fontSizeMenu };
		transMenu.setViewsToHide(tags2);

		QuickActionMenu tags3[] = { recitationMenu, transMenu };
		fontSizeMenu.setViewsToHide(tags3);
	}

	/**
	 * The matching toggle button is also unchecked so that its state follows the hidden menu.
	 */
	protected void hideMenus(boolean trans, boolean recitation) {
		if (trans == true) {
			transMenu.hide();
			transButton.setChecked(false);
		}

		if (recitation == true) {
			recitationMenu.hide();
			recitationButton.setChecked(false);
		}
	}

	private void onTransListItemClick(int position) {
		// The current mode is saved as the old mode before it is overwritten, because the branch
		// at the end compares the two.
		pref.setStringPref("oldDisplayMode", pref.getDisplayMode());
		pref.setStringPref("displayMode", "trans");
		// Positions 0 and 1 keep this placeholder column, since they switch to the arabic or
		// phonetic modes instead of a translation column.
		String column = "English";
		CharSequence itemText = transListItems[position];

		if (position == 0) {
			pref.setStringPref("displayMode", "arabic");
		} else if (position == 1) {
			pref.setStringPref("displayMode", "phonetic");
		} else if (position == 2) {
			column = "surahContentEnglish";
		} else if (position == 3) {
			column = "surahContentPickthall";
		} else {
			// For example, position 5 ("Indonesian") gives "surahContentIndonesian".
			column = "surahContent" + itemText;
		}

		hideMenus(true, true);
		pref.setIntPref("transListSelectedItem", position);
		pref.setStringPref("transColumn", column);
		transMenu.setSelectedItem(position);
		transMenu.getAdapter().notifyDataSetChanged();

		String displayMode = pref.getDisplayMode();
		String oldDisplayMode = pref.getOldDisplayMode();
		DisplaySurah displaySurah = new DisplaySurah();

		// When both the old and new modes are translation modes, only the adapter's cursor is
		// replaced. Moving from arabic, phonetic or phonetic_trans, or to a non-translation mode,
		// runs the refresh task on the container view instead.
		if (displayMode.equals("trans") == true) {
			if (oldDisplayMode.equals("arabic") == false && oldDisplayMode.equals("phonetic") == false && oldDisplayMode.equals("phonetic_trans") == false) {
				adapter.changeCursor(DisplaySurah.refreshCursor());
			} else {
				DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
				surahTranslation.setContentView(containerView);
				surahTranslation.execute();
			}
		} else {
			DisplaySurah.RefreshSurahTranslation surahTranslation = displaySurah.new RefreshSurahTranslation();
			surahTranslation.setContentView(containerView);
			surahTranslation.execute();
		}
	}

	/**
	 * The three flags are checked one after another, so if several are true the later blocks
	 * overwrite the earlier button states.
	 */
	protected void onAudioButtonClick(boolean play, boolean pause, boolean stop) {
		if (play == true) {
			playRecitation.setChecked(true);
			pauseRecitation.setChecked(false);
			// The active button is disabled and the other enabled, so only the opposite action can
			// be pressed next.
			playRecitation.setEnabled(false);
			pauseRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
		}
		if (pause == true) {
			pauseRecitation.setChecked(true);
			pauseRecitation.setEnabled(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			exitRecitation.setVisibility(View.GONE);
			stopRecitation.setVisibility(View.VISIBLE);
		}
		if (stop == true) {
			pauseRecitation.setChecked(false);
			playRecitation.setChecked(false);
			playRecitation.setEnabled(true);
			pauseRecitation.setEnabled(false);
			// Stopping brings the tool bar back, hides the audio bar and releases the lock.
			optionsBar.show();
			audioBar.hide();
			lockAudioBar = false;
		}
	}

	private void onRecitationListItemClick(View view, int position) {
		// store the index of selected item
		pref.setIntPref("recitationListSelectedItem", position);

		// set the check mark to display selected item
		recitationMenu.setSelectedItem(position);
		recitationMenu.getAdapter().notifyDataSetChanged();

		new RecitationDownloadDialog(context, containerView, position, pref, surahId);

		hideMenus(true, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tag is the name passed to setList when each menu's list was built.
		String tag = (String) parent.getTag();

		if (tag == "transList") {
			onTransListItemClick(position);
		} else if (tag == "recitationList") {
			onRecitationListItemClick(view, position);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == playRecitation) {
			// Only the change to checked sends an intent, and once playing, onAudioButtonClick
			// disables this button.
			if (((ToggleButton) view).isChecked()) {
				context.startService(new Intent(RecitationService.ACTION_PLAY));
				onAudioButtonClick(true, false, false);
			}
		} else if (view == pauseRecitation) {
			if (((ToggleButton) view).isChecked()) {
				context.startService(new Intent(RecitationService.ACTION_PAUSE));
				onAudioButtonClick(false, true, false);
			}
		} else if (view == stopRecitation) {
			// Stop only sends the intent and leaves the buttons unchanged.
			context.startService(new Intent(RecitationService.ACTION_STOP));
		} else if (view == exitRecitation) {
			// Exit only resets the UI and sends no intent to the service.
			onAudioButtonClick(false, false, true);
		} else if (view == repeatAyah) {
			CharSequence text = ((TextView) view).getText();
			// The text is always written by the constructor or by this branch, so it holds a
			// number.
			int number = Integer.parseInt(text.toString());

			// cycle the repeat count through 1..4
			if (number == 4) {
				number = 0;
			}

			((TextView) view).setText(++number + "");
			pref.setIntPref("recitationAyahRepeatMax", number);
		}
	}

	// displayed == false: show the audio bar before any recitation is running
	// displayed == true: show the audio bar and restore the running recitation's state
	public void showAudioBar(boolean displayed) {
		if (displayed == false) {
			exitRecitation.setVisibility(View.VISIBLE);
			stopRecitation.setVisibility(View.GONE);
			optionsBar.hide();
			audioBar.show();
		} else if (displayed == true) {
			// With no status stored this defaults to "playing". Any value other than "playing" or
			// "paused" leaves the buttons as they are.
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();

			if (recitationStatus.equals("playing")) {
				onAudioButtonClick(true, false, false);
			} else if (recitationStatus.equals("paused")) {
				onAudioButtonClick(false, true, false);
			}
		}

		// The lock is set in both branches.
		lockAudioBar = true;
	}

	// update UI state if the service is live
	public void updateAudioBar(boolean displayed) {
		// Unlike showAudioBar, this does nothing when the flag is false, so the bars and the lock
		// are left unchanged.
		if (displayed == true) {
			String recitationStatus = pref.getPrefObj().getString("recitationStatus", "playing");
			optionsBar.hide();
			audioBar.show();

			if (recitationStatus.equals("playing")) {
				onAudioButtonClick(true, false, false);
			} else if (recitationStatus.equals("paused")) {
				onAudioButtonClick(false, true, false);
			}

			lockAudioBar = true;
		}
	}
}
