/*
 * Shows one surah as a list of ayat read from the local database, with a decorated header,
 * bookmark toggling by long press, and a tools bar that drives audio recitation. onCreate reads
 * the surah, the opening screen and the starting row from the intent. It builds a cursor whose
 * columns depend on the display mode, wraps it in DisplaySurahAdapter and hands that adapter to
 * DisplaySurahToolsBar. The preferences, context, surah id, list and tools bar are static so that
 * refreshCursor and the static RecitationReceiver can reach the open screen; they hold whatever
 * the most recent onCreate set. Tapping an ayah stores it as the recitation start, and the
 * receiver later scrolls to the ayah being recited.
 */
package com.zaldanex.quran;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zaldanex.quran.recitation.RecitationDownloadDialog;
import com.zaldanex.quran.util.DatabaseHelper;
import com.zaldanex.quran.util.ToastNotification;

import java.sql.Timestamp;

public class DisplaySurah extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * These statics are only set in onCreate, so refreshCursor and RecitationReceiver both rely on
	 * this screen having been created first.
	 */
	private static PreferencesWrapper pref;
	private static Context context;
	private static int surahID;
	private String intentActivity;
	private Cursor cursor;
	private SQLiteDatabase db;
	/**
	 * Package-visible and static so the receiver can change the selection and read the visible
	 * rows.
	 */
	static ListView ayahList;
	/**
	 * List row to select after loading; it comes from the intent and is 0 when absent, which is
	 * the header row.
	 */
	private int bookmark;
	private View contentView;
	private static DisplaySurahToolsBar toolsBarObject;
	private DisplaySurahAdapter adapter;
	/**
	 * Reloaded after every close, so an ad can be loaded again before the next back press.
	 */
	InterstitialAd mInterstitialAd;

	private void requestNewInterstitial() 
	{
		// Starts loading the interstitial shown in onBackPressed; the listener set in onCreate
		// calls this again after each close.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_DEVICE_HASH")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//set context
		context = this;

		//set theme
		setTheme(R.style.test);

		//load settings
		pref = new PreferencesWrapper(this);
		pref.loadDisplaySettings(this);

		//set layout
		setContentView(R.layout.display_surah_wrapper);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.adMob_interstitial));
		requestNewInterstitial();

		// Set an AdListener
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		//get selected surah id
		surahID = getIntent().getIntExtra("surahID", 0);

		// Name of the screen that opened this one; onBackPressed picks the exit animation from it,
		// so callers must pass this extra or the equals call there gets null.
		intentActivity = getIntent().getStringExtra("activity");

		bookmark = getIntent().getIntExtra("bookmark", 0);

		// create db object and get database
		db = new DatabaseHelper(context).getWritableDatabase();

		// get cursor 
		cursor = getCursor();

		//create adapter
		adapter = new DisplaySurahAdapter(context, cursor, pref);

		// Runs after the adapter exists because it attaches both the header and the adapter to the
		// list.
		processAyaList();

		contentView = findViewById(android.R.id.content);

		// Built last, because it needs the adapter and the root content view that exist only from
		// here on.
		toolsBarObject = new DisplaySurahToolsBar(context, contentView, pref, adapter);

		toolsBarObject.setSurahId(surahID);
	}



	/**
	 * Wires the list in order: header first, then adapter, then the starting selection and the
	 * click listeners. The selection index counts the header, so a bookmark of 5 selects the fifth
	 * ayah row.
	 */
	private void processAyaList()
	{
		//get ListView reference
		ayahList = (ListView) findViewById(R.id.ayah_list);

		// get surah Header
		displaySurahHeader();
		getSurahTitle();

		//ListView adjustments
		ayahList.setLongClickable(true);
		// onItemClick compares against this tag string to recognise the list.
		ayahList.setTag("ayahList");

		//set list adapter
		ayahList.setAdapter(adapter);

		ayahList.setSelection(bookmark);

		//set Listeners
		ayahList.setOnItemLongClickListener(this);
		ayahList.setOnItemClickListener(this);
	}


	/**
	 * Looks up the surah's phonetic name and saves it under both recitation name keys. An unknown
	 * surah id yields no row, and getString then throws.
	 */
	private void getSurahTitle()
	{
		String name;

		Cursor cur = db.rawQuery("SELECT _id, surahNamePhonetic FROM qSurah WHERE surahID = ?",
				new String[] { "" + surahID});

		cur.moveToFirst();

		name = cur.getString(1);
		cur.close();

		//save surah name to recitation preference
		pref.setStringPref("recitationSurahName", name);

		pref.setStringPref("recitationDownloadingSurahName", name);

	}

	/**
	 * Closes the list's cursor and the database opened in onCreate.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		listCursor((ListView) findViewById(R.id.ayah_list)).close();
		//close db connection
		db.close();
	}

	/**
	 * The cursor of the adapter that the list shows under its header.
	 */
	private static Cursor listCursor(ListView list)
	{
		return ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor();
	}

	public void onBackPressed()
	{

		//show ad
		if (mInterstitialAd.isLoaded())
			mInterstitialAd.show();

		// overridePendingTransition only takes effect when called right after finish, so the
		// animation choice comes below it.
		finish();

		//check if search list was used and then apply left animation
		if (intentActivity.equals("search"))
		{
			// Leaving a screen opened from search slides left; every other origin slides right,
			// matching AboutUs's exit.
			overridePendingTransition(R.anim.slide_left_show, R.anim.slide_left_hide);
		}
		else
		{
			overridePendingTransition(R.anim.slide_right_show, R.anim.slide_right_hide);
		}
	}

	/**
	 * Scans all running services for the recitation service class by name and returns true on the
	 * first match. The name is a plain string, so renaming that class means changing this literal
	 * too.
	 */
	protected boolean isRecitationServiceRunning() 
	{
		boolean flag = false;

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.zaldanex.quran.recitation.RecitationService".equals(service.service.getClassName()))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}


	
	/**
	 * Reloads the cursor off the UI thread after a translation change, then swaps in a new adapter
	 * with a fade and passes it to the tools bar. The AsyncTask order is: spinner shown, query run
	 * in the background, then spinner hidden and list rebuilt on the UI thread.
	 */
	public class RefreshSurahTranslation extends AsyncTask<String, Integer, Void>
	{
		private ProgressBar mProgress;

		/**
		 * Replaces the outer activity's contentView, which onPreExecute searches for the spinner,
		 * so call this before execute when a different root is wanted.
		 */
		protected void setContentView(View mContentView)
		{
			DisplaySurah.this.contentView = mContentView;
		}

		@Override
		protected void onPreExecute()
		{
			mProgress = (ProgressBar) contentView.findViewById(R.id.progress_spinner);
			mProgress.setVisibility(View.VISIBLE);
		}


		@Override
		protected Void doInBackground(String... params)
		{
			publishProgress(30);

			// Writes the activity's cursor field from the worker thread; onPostExecute reads it
			// afterwards on the UI thread.
			cursor = refreshCursor();

			publishProgress(120);

			return null;
		}


		@Override
		protected void onProgressUpdate(Integer... values)
		{
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			mProgress.setVisibility(View.GONE);

			// the cursor of the adapter being replaced, closed once the new one is set
			Cursor oldCursor = listCursor(ayahList);

			//create adapter
			adapter = new DisplaySurahAdapter(context, cursor, pref);

			// Fades the list in from fully transparent over 500 ms while the new adapter is set.
			Animation alphaIn = new AlphaAnimation(0, 1);
			alphaIn.setDuration(500);
			ayahList.startAnimation(alphaIn);

			ayahList.setAdapter(adapter);
			oldCursor.close();

			//recreate objects with new object
			toolsBarObject.setAdapter(adapter);
		}
	};
	

	/**
	 * A long press toggles the ayah's bookmark flag in qSurahContent, slides the row's bookmark
	 * icon in or out, and then vibrates. The list position is used as ayahID: the header takes
	 * position 0, so the first ayah row is position 1. Returning true consumes the press, so
	 * onItemClick does not also fire.
	 */
	public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id)
	{
		ImageView bookmarkImage = (ImageView) view.findViewById(R.id.ayahBookmark);

		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Stored as epoch milliseconds when a bookmark is set; clearing a bookmark writes an empty
		// timestamp.
		Timestamp ts = new Timestamp(System.currentTimeMillis());
		//get the current bookmark value
		Cursor cur = db.rawQuery("SELECT _id, bookmark FROM qSurahContent WHERE ayahID = ? and surahID = ?",
				new String[] { "" + position, "" + surahID});
		cur.moveToFirst();
		int bookmarked = cur.getInt(1);
		cur.close();

		// A flag of 1 means the ayah is currently bookmarked, so this branch clears it; any other
		// value sets it.
		if (bookmarked == 1)
		{//currently on and turning it off
			db.execSQL("update qSurahContent set bookmark='0',timestamp='' where ayahID =" + position + " and surahID =" + surahID);
			//slide out animation
			Animation slideUp = new TranslateAnimation(0, 0, 0, -100);
			// The icon slides up 100 pixels over 300 ms before it is hidden.
			slideUp.setDuration(300);

			bookmarkImage.startAnimation(slideUp);

			bookmarkImage.setVisibility(View.GONE);
		}
		else
		{//Currently off and turning it on
			db.execSQL("update qSurahContent set bookmark='1', timestamp=" + ts.getTime() +" where ayahID =" + position + " and surahID =" + surahID);

			//slide down animation
			Animation slideDown = new TranslateAnimation(0, 0, -100 ,0);
			// The icon slides down from 100 pixels above into its place over 300 ms.
			slideDown.setDuration(300);

			bookmarkImage.startAnimation(slideDown);

			bookmarkImage.setVisibility(View.VISIBLE);
		}

		// short vibration feedback, played once
		long[] pattern = { 200, 70 };

		// A repeat index of -1 plays the pattern once; the first value is a delay and the second
		// is the vibration length, both in milliseconds.
		vibrator.vibrate(pattern, -1);

		return true;
	}


	/**
	 * Builds a list header showing the surah name in the bundled bsml font, and hides the
	 * bismillah image for surahs 1 and 9.
	 */
	private void displaySurahHeader()
	{
		//get font
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/bsml.ttf");

		//get surah name
		String surahName;

		Cursor cur = db.rawQuery("SELECT _id, surahNameChar FROM qSurah WHERE surahID = ?",
				new String[] { "" + surahID});
		cur.moveToFirst();
		surahName = cur.getString(1);
		cur.close();

		View header = getLayoutInflater().inflate(R.layout.display_surah_header, null);

		TextView surahtitle = (TextView) header.findViewById(R.id.surahNameDisplay);
		surahtitle.setTypeface(tf);
		surahtitle.setText(surahName + "\\");

		//check if surah is 9 or 1 to not display the bismillah part
		if ((surahID == 9) || (surahID == 1))
		{
			ImageView bismillah = (ImageView) header.findViewById(R.id.SurahBismallah);
			bismillah.setVisibility(View.GONE);
		}

		// Added as non-selectable, which shifts every ayah row down by one position; it is added
		// before processAyaList sets the adapter.
		ayahList.addHeaderView(header, null, false);

	}


	/**
	 * Picks the columns by display mode. The translation column name from preferences is joined
	 * into the SQL because column names cannot be bound as parameters. Column order matters:
	 * DisplaySurahAdapter reads the translation at index 4, the fifth selected column in the trans
	 * and phonetic_trans queries.
	 */
	private Cursor getCursor()
	{
		String column = pref.getTransColumn();
		String displayMode = pref.getDisplayMode();

		Cursor c;

		//get cursor according to selected display mode

		if (displayMode.equals("trans"))
		{
			c = db.rawQuery("SELECT _id, ayahID, surahContentArabic, bookmark, " + column +"  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}
		else if (displayMode.equals("phonetic_trans"))
		{
			c = db.rawQuery("SELECT _id, ayahID, surahContentPhonetic, bookmark, " + column +"  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}

		else if (displayMode.equals("arabic"))
		{
			// The arabic mode selects no translation column.
			c = db.rawQuery("SELECT _id, ayahID, surahContentArabic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}
		else
		{
			// Any other mode, including "phonetic", gets both the Arabic and the phonetic text.
			c = db.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}

		return c;
	}

	/**
	 * Runs the same queries as getCursor, but it is static so the background task can call it.
	 * It relies on the static pref, context and surahID set by onCreate, and reads through the
	 * database connection of that screen, which closes it.
	 */
	public static Cursor refreshCursor()
	{
		String column = pref.getTransColumn();
		String displayMode = pref.getDisplayMode();

		Cursor c;

		SQLiteDatabase database = ((DisplaySurah) context).db;
		//get cursor according to selected display mode

		if (displayMode.equals("trans"))
		{
			c = database.rawQuery("SELECT _id, ayahID, surahContentArabic, bookmark, " + column +"  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}
		else if (displayMode.equals("phonetic_trans"))
		{
			c = database.rawQuery("SELECT _id, ayahID, surahContentPhonetic, bookmark, " + column +"  FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}

		else if (displayMode.equals("arabic"))
		{
			c = database.rawQuery("SELECT _id, ayahID, surahContentArabic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}
		else
		{
			c = database.rawQuery("SELECT _id, ayahID, surahContentArabic, surahContentPhonetic, bookmark FROM qSurahContent WHERE surahID = ?",
					new String[] { "" + surahID} );
		}

		return c;
	}


	/**
	 * Each time the screen regains focus, the audio bar is synced with whether the recitation
	 * service is running, for example after playback stopped while another screen was in front.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		boolean recitationServiceStatus = isRecitationServiceRunning();

		if (hasFocus)
		{
			toolsBarObject.updateAudioBar(recitationServiceStatus);
		}

	}

	/**
	 * The tag is compared with ==, which matches because both sides are the same string literal
	 * from processAyaList, and Java interns string literals.
	 */
	public void onItemClick(AdapterView<?> av, View view, int position, long arg) 
	{
		// check which list is clicked to notify the correct activity to execute
		if (av.getTag() == "ayahList")
		{
			onAyahListItemClick(view, position);
		}
	}


	/**
	 * Stores this ayah as the recitation start point; as in the long press, the header makes the
	 * position equal the ayah number. The audio bar is then shown only when the chosen reciter's
	 * files exist and nothing is playing yet.
	 */
	private void onAyahListItemClick(View view, int position) 
	{

		//hide menus
		toolsBarObject.hideMenus(true, true);

		//set surah ID and ayah number in preference
		pref.setIntPref("recitationSurahNumber", surahID);
		pref.setIntPref("recitationAyahNumber", position);

		// get preference value for reciter
		int reciter = pref.getPrefObj().getInt("recitationReciterFolder", 0);

		// get an instance of recitation downloader class
		RecitationDownloadDialog rd = new RecitationDownloadDialog(context, contentView, reciter, pref, surahID);

		//get recitation service status
		boolean recitationServiceStatus = isRecitationServiceRunning();

		//show the audio bar if the recitation is available and not already playing
		if (rd.isFolderExist() && !recitationServiceStatus)
		{//start audio

			toolsBarObject.showAudioBar(false);
		}
	}

	/**
	 * Receives recitation control broadcasts. It is static so it can exist without an activity
	 * instance, and it reaches the screen only through the static fields. The "recitationControl"
	 * extra must be present, or the equals call gets null.
	 */
	public static class RecitationReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context mContext, Intent intent)
		{
			String mIntent = intent.getStringExtra("recitationControl");

			if (mIntent.equals("stopRecitation"))
			{
				//set toggle without animation
				toolsBarObject.onAudioButtonClick(false, false, true);
			}
			else if (mIntent.equals("displayCurrentAyah"))
			{
				//check if displayed surah is the same being recited
				int recitingSurahID = pref.getPrefObj().getInt("recitationSurahNumber", 1);

				// The list scrolls only when the recited surah is the one shown; otherwise a
				// warning toast appears.
				if (surahID == recitingSurahID)
				{
					final Integer ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);

					//select current recited ayah
					ayahList.setSelection(ayahID);

					// Runs 200 ms later so the list has laid out after setSelection. The child
					// index is the ayah's position minus the first visible position: ayah 12 with
					// position 10 first visible gives child 2. If the ayah lies above the first
					// visible row, index 0 is used.
					ayahList.postDelayed(new Runnable() 
					{
						public void run() 
						{	
							int ayah = 0;

							//get the first visible item in the list view
							int visibleItem = ayahList.getFirstVisiblePosition();

							if (ayahID > visibleItem)
							{
								ayah = ayahID - visibleItem;
							}
							else if (ayahID == visibleItem)
							{
								ayah = 0;
							}

							View currentAyah = ayahList.getChildAt(ayah);

							if (currentAyah != null)
								currentAyah.setSelected(true);
						}
					}, 200);
				}
				else
				{
					//show no matches on the current viewed surah toast message
					new ToastNotification(mContext).show(R.drawable.toast_warning, R.string.recitationCurrentSurahNoMatch);
				}
			}
		}
	}
}
