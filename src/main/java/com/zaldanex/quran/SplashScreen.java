package com.zaldanex.quran;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.util.DatabaseHelper;

import java.io.IOException;

public class SplashScreen extends Activity {

	protected PackageInfo PackageInfo = new PackageInfo();
	protected boolean active = true;
	protected int appVersion = this.PackageInfo.versionCode;
	protected int dbVersion = DatabaseHelper.dbVersion;

	protected int splashTime = 3000; // time to display the splash screen in ms

	private static TextView progressPercent;
	
	private static ProgressBar progressBar;
	private TextView progressTitle;
	private LinearLayout progressLayot;
	
	protected TextView appName;
	
	// Notification parameters
	protected NotificationManager mNotificationManager;
	protected int NOTIFICATION_ID = 100;
	
	protected PreferencesWrapper pref;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    pref = new PreferencesWrapper(this);
	    pref.loadDisplaySettings(this);
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.splash_screen);
		
		appName = (TextView) findViewById(R.id.iAndroidQuran);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/splash_screen_font.otf");
		appName.setTypeface(tf);
		
		progressLayot = (LinearLayout) findViewById(R.id.spalsh_screen_progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.splash_screen_progress);
		progressTitle = (TextView) findViewById(R.id.splash_screen_progress_title);
		progressPercent = (TextView) findViewById(R.id.splash_screen_progress_percentage);
		progressTitle.setText(getText(R.string.installDBMessage));
		progressBar.setMax(1000);

		try {
			PackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersion = PackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("VERSION", "" + e);
		}
		
		checkDatabaseStatus();
		checkPrefClear();
		showNotification();
	}
	
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}
	
	/**
	 * This method checks if user updates from old version and clear preference
	 * object, all but the database's install state, so the bookmarks outlive it
	 */
	private void checkPrefClear(){

		boolean dbStatus = pref.getPrefObj().getBoolean("prefClear" + appVersion, false);
		if(!dbStatus){
			SharedPreferences.Editor editor = pref.getPrefObj().edit();
	        for (String key : pref.getPrefObj().getAll().keySet()) {
	        	if (!key.equals("lastDbVersion") && !key.startsWith("dbInstalled"))
	        		editor.remove(key);
	        }
	        editor.commit();
	        pref.setBooleanPref("prefClear" + appVersion, true);
		}
	}

	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			active = false;
		}
		return true;
	}

	/**
	 * This method checks if the database is already installed on the user
	 * device and sets a preference value for later or installs the database
	 * according to the device status.
	 */
	private void checkDatabaseStatus() {
		boolean dbStatus = pref.getPrefObj().getBoolean(
				"dbInstalled" + dbVersion, false);

		if (dbStatus != true) {
			new InstallDatabase().execute();

		} else {
			Thread splashTread = new Thread() {
				public void run() {
					try {
						int waited = 0;
						while (active && (waited < splashTime)) {
							sleep(100);
							if (active) {
								waited += 100;
							}
						}
					} catch (InterruptedException e) {
						// do nothing
					} finally {
						finish();
						Intent intent = new Intent(getApplicationContext(),
								HomeActivity.class);
						startActivity(intent);
					}
				}
			};
			splashTread.start();
		}
	}

	/**
	 * @description This Async class is to manage the initial app database
	 *              installation from the local assets and set a global variable
	 *              value to identify if the database is already installed.
	 * 
	 */
	public class InstallDatabase extends AsyncTask<String, Integer, Void> {

		private DatabaseHelper myDbHelper;
		private boolean failed = false;
		
		protected void onPreExecute() {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			appName.setVisibility(View.GONE);
			progressLayot.setVisibility(View.VISIBLE);
			
			
			// Initialize the database helper class instance.
			myDbHelper = new DatabaseHelper(SplashScreen.this, this, pref);
			setIndicatorType();
		}

		@Override
		protected Void doInBackground(String... arg0) {

			try {
				myDbHelper.createDataBase();
			} catch (SQLException sql) {
				Log.e("SQL", "" + sql);
				failed = true;
			} catch (IOException ioe) {
				Log.e("COPY ERROR", "" + ioe);
				failed = true;
			}
			try {

				myDbHelper.openDataBase();

			} catch (SQLException sqle) {
				Log.e("sqle", "" + sqle);
				failed = true;

			}

			return null;
		}

		/**
		 * This method is responsible for update progress bar when coping
		 * database from assets directory.
		 * 
		 * @param Integer
		 *            value
		 * @return void
		 */
		public void doProgress(int value) {
			int finalValue = value * 1000 / 13904;
			
			publishProgress(finalValue); 
	
		}
		
		private void setIndicatorType(){
			String lastDbVersion = pref.getPrefObj().getString("lastDbVersion", "0");
			
			if(lastDbVersion.equals("0")){ // User install database for the first time in this device
				progressBar.setIndeterminate(false);
			} else{ //User updating the database from older version
				progressBar.setIndeterminate(true);
			}
		}

		/**
		 * This method updates the progress dialog.
		 * 
		 * @param Integer
		 *            value
		 */
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress(values[0]);
			progressPercent.setText(values[0]/10 + "%");
		}

		protected void onPostExecute(Void voids) {
			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			myDbHelper.close();
			// A failed install stays unmarked, so the next launch installs again.
			if (failed) {
				progressTitle.setText(getText(R.string.installDBError));
				return;
			}
			//Set global preference value for database installation.
			pref.setBooleanPref("dbInstalled" + dbVersion, true);

			Intent intent = new Intent(getApplicationContext(),
					HomeActivity.class);

			startActivity(intent);
			finish();
		}

	}

	public void showNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		int icon = R.drawable.app_icon;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);

		Context context = getApplicationContext();
		CharSequence contentTitle = getText(R.string.splashNotiTitle);
		CharSequence contentText = getText(R.string.splashNotiSummary);

		Intent notificationIntent = new Intent("android.intent.action.VIEW",
				Uri.parse("http://www.facebook.com/exampleapps"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);

		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
