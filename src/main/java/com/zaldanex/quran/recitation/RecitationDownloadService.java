/*
 * Downloads the chosen reciter's per-ayah MP3 files into folders on external storage, for one
 * surah or for all of them, with a foreground notification showing progress. onStartCommand
 * dispatches on the intent action. The download paths check connectivity against the Wi-Fi-only
 * preference, post the notification and start a DownloadRecitationFiles task, while the stop
 * action cancels that task. The task walks ayah by ayah, skips files already present and stops at
 * the first failure, whose string id becomes a toast. surahID and the folder fields are shared by
 * the service and the task, so the reciter folder path must be resolved before any file path is
 * built.
 */
package com.zaldanex.quran.recitation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.privodex.Quraan.R;
import com.zaldanex.quran.PreferencesWrapper;
import com.zaldanex.quran.util.ToastNotification;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class RecitationDownloadService extends Service {

	public RecitationDownloadService() {
	}

	/**
	 * Actions that onStartCommand dispatches on; an intent with any other action only returns.
	 */
	public static final String ACTION_DOWNLOAD_FULL = "com.zaldanex.quran.recitation.action.DOWNLOAD_FULL";
	public static final String ACTION_DOWNLOAD_SINGLE = "com.zaldanex.quran.recitation.action.DOWNLOAD_SINGLE";
	public static final String ACTION_STOP_DOWNLOAD = "com.zaldanex.quran.recitation.action.STOP_DOWNLOAD";

	/**
	 * One id for every post of the notification, so each re-post replaces the last and cancel
	 * removes it.
	 */
	protected int NOTIFICATION_ID = 101;

	private Notification notification;
	private NotificationManager mNotificationManager;

	private PreferencesWrapper pref;

	protected String url = "http://downloads.example/recitation/separate/";

	protected File SDcardRoot;
	private String reciterFolderPath;
	File surahFolderPath;

	protected ToastNotification toastMessage;

	protected DownloadRecitationFiles asyncDownloadFile;

	/**
	 * Result of the last connectivity check; onDestroy reads it to decide whether to cancel the
	 * task.
	 */
	private Boolean networkStatus = false;

	private int reciterFolder, surahID;

	protected Context context;
	ConnectivityManager connManager;
	NetworkInfo mWifi, mMobile;

	@Override
	public void onCreate() {

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		pref = new PreferencesWrapper(this);
		toastMessage = new ToastNotification(this);

		// Read once when the service is created, defaulting to 1; it names both the local reciter
		// folder and the remote path segment.
		reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);

		SDcardRoot = Environment.getExternalStorageDirectory();

		connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		pref = new PreferencesWrapper(this);
		// each request checks the network as it is now
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String action = intent.getAction();

		if (action.equals(ACTION_DOWNLOAD_SINGLE))
			processDownloadSingleRequest(intent);
		else if (action.equals(ACTION_DOWNLOAD_FULL))
			processDownloadFullRequest(intent);
		else if (action.equals(ACTION_STOP_DOWNLOAD))
			processStopRequest(true);

		// If the process is killed, the system does not recreate the service, so an interrupted
		// download does not resume by itself.
		return START_NOT_STICKY;
	}

	/**
	 * With the Wi-Fi-only preference on, only a connected Wi-Fi counts, and a failure also stops
	 * the service. Otherwise Wi-Fi or mobile data will do. Failing cases show an error toast and
	 * return false. The NetworkInfo objects come from the latest onStartCommand.
	 */
	private Boolean checkNetworkStatus() {
		Boolean returnValue = false;

		if (pref.getWirelessDownload()) {
			if (!mWifi.isConnected()) {
				toastMessage.show(R.drawable.toast_error,
						R.string.recitationDownloadWirelessNotConnected);
				stopSelf();
			} else
				returnValue = true;
		} else if (mWifi.isConnected())
			returnValue = true;
		else if (mMobile.isConnected())
			returnValue = true;
		else {
			toastMessage.show(R.drawable.toast_error,
					R.string.recitationDownloadNetworkUnreachable);
			returnValue = false;
		}

		return returnValue;

	}

	/**
	 * Passes true so the task walks all surahs; downloadFullQuran re-posts the notification as
	 * each surah that needs work begins.
	 */
	private void processDownloadFullRequest(Intent intent) {

		networkStatus = checkNetworkStatus();

		if (networkStatus) {
			showNotificationProgressBar();

			asyncDownloadFile = new DownloadRecitationFiles();
			asyncDownloadFile.execute(true);
		}
	}

	private void processDownloadSingleRequest(Intent intent) {

		// the running download reads surahID, so it is not changed under it
		if (asyncDownloadFile != null && asyncDownloadFile.getStatus() == AsyncTask.Status.RUNNING)
			return;

		networkStatus = checkNetworkStatus();

		if (networkStatus) {
			// The surah number must be set before getFolderPath and the notification, which both
			// read surahID.
			surahID = intent.getExtras().getInt("recitationSurahFolder");
			getFolderPath();

			showNotificationProgressBar();

			asyncDownloadFile = new DownloadRecitationFiles();
			asyncDownloadFile.execute(false);
		}

	}

	/**
	 * The task passes false from its own onCancelled and onPostExecute, where it is already
	 * finished. Either way the notification is removed and the service stops.
	 */
	private void processStopRequest(boolean cancelAsynTask) {
		if (cancelAsynTask && asyncDownloadFile != null)
			asyncDownloadFile.cancel(true);

		mNotificationManager.cancel(NOTIFICATION_ID);
		stopSelf();
	}

	private String getReciterFolderPath() {
		String reciterFolderDir = "/iandroidquran/recitation/separate/"
				+ reciterFolder + "/";
		File path = new File(Environment.getExternalStorageDirectory()
				+ reciterFolderDir);

		if (!path.isDirectory())
			path.mkdirs();

		// The trailing slash lets getBismillahPath and getAudhubillahPath append a bare file name.
		reciterFolderPath = SDcardRoot + reciterFolderDir;
		return reciterFolderPath;
	}

	private String getFolderPath() {
		String surahFolderDir = "/iandroidquran/recitation/separate/"
				+ reciterFolder + "/" + surahID + "/";
		surahFolderPath = new File(Environment.getExternalStorageDirectory()
				+ surahFolderDir);

		if (!surahFolderPath.isDirectory())
			surahFolderPath.mkdirs();

		return SDcardRoot + surahFolderDir;
	}

	/**
	 * Both numbers are padded to three digits with an English locale, so the digits are ASCII. For
	 * example, surah 2 and ayah 255 give "002255.mp3".
	 */
	private String getFileName(int ayahID) {
		String surahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d",
				surahID);
		String ayahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d",
				ayahID);

		String ayahFileName = surahIdWithLeadingZeros + ayahIdWithLeadingZeros;

		ayahFileName += ".mp3";

		return ayahFileName;
	}

	private String getFilePath(int ayahID) {
		// Relies on reciterFolderPath, which is set only by getReciterFolderPath in the task's
		// onPreExecute.
		return reciterFolderPath + "/" + surahID + "/" + getFileName(ayahID);
	}

	private String getBismillahPath() {
		return reciterFolderPath + "bismillah.mp3";
	}

	private String getAudhubillahPath() {
		return reciterFolderPath + "audhubillah.mp3";
	}

	private void showNotificationProgressBar() {

		// surahID is used directly as an index, so the array needs an entry at each surah number.
		String currentSurah = RecitationAyahCount.surahEnglishNames[surahID];
		String currentDownload = getText(R.string.recitationCurrenltyDownloading)
				+ " " + currentSurah;

		// Create Notification
		notification = new Notification(android.R.drawable.stat_sys_download,
				currentDownload, System.currentTimeMillis());
		// The ongoing flag keeps the notification from being swiped away; alert-once keeps each
		// progress re-post silent.
		notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_ONLY_ALERT_ONCE;

		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.notification_download_layout);

		notification.contentView.setImageViewResource(
				R.id.notification_image,
				R.drawable.recitation_download_icon_large);

		notification.contentView.setTextViewText(R.id.notification_title,
				currentSurah);
		notification.contentView.setTextViewText(R.id.notification_percentage,
				"0 %");
		notification.contentView.setProgressBar(R.id.status_progress, 100, 0,
				false);

		// Opening Activity
		Intent notificationIntent = new Intent(this,
				RecitationConfirmDialog.class);
		// Tapping the notification opens RecitationConfirmDialog, whose cancel button sends
		// ACTION_STOP_DOWNLOAD back to this service.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;

		// Posts the notification and puts the service in the foreground; later calls with the same
		// id update it in place.
		startForeground(NOTIFICATION_ID, notification);
	}

	private void updateProgressBar(int total, int progress, boolean hide) {
		if (!hide) {
			// With integer division, ayah 143 of 286 gives 14300 / 286 = 50.
			int p = progress * 100 / total;

			notification.contentView.setTextViewText(
					R.id.notification_percentage, p + " %");

			notification.contentView.setProgressBar(R.id.status_progress, 100,
					p, false);

			startForeground(NOTIFICATION_ID, notification);
		}
	}

	public class DownloadRecitationFiles extends
			AsyncTask<Boolean, Void, Integer> {

		/**
		 * Set in onCancelled so any later progress call leaves the notification alone.
		 */
		Boolean hideNotification = false;

		@Override
		protected void onPreExecute() {

			toastMessage.show(R.drawable.toast_download,
					R.string.recitationDownloadStarted);

			getReciterFolderPath();
		}

		/**
		 * Returns -1 when the file exists or downloads, otherwise the error string id from
		 * downloadFromUrl. An existing file updates progress only when its ayah number is a
		 * multiple of 7, which thins updates for mostly complete surahs.
		 */
		private int processFileDownload(int totalAyahs, int ayahID) {
			int returnValue = -1;

			networkStatus = checkNetworkStatus();

			File file = new File(getFilePath(ayahID));

			if (!file.exists()) {
				updateProgressBar(totalAyahs, ayahID, hideNotification);

				// The remote name has no surah folder (base, reciter number, then SSSAAA.mp3),
				// while the local copy goes in a per-surah folder.
				String fullPath = url + "/" + reciterFolder + "/"
						+ getFileName(ayahID);

				returnValue = downloadFromUrl(fullPath, file);

			} else {
				if (ayahID % 7 == 0)
					updateProgressBar(totalAyahs, ayahID, hideNotification);
			}

			return returnValue;
		}

		/**
		 * Fetches the two shared clips into the reciter folder if they are absent. Their error ids
		 * do not reach the task's result.
		 */
		private void processInitialAyahs() {
			String audhubillahPath = getAudhubillahPath();
			String bismillahPath = getBismillahPath();

			File file = new File(audhubillahPath);

			if (!file.exists())
				downloadFromUrl(url + "/" + reciterFolder + "/audhubillah.mp3",
						file);

			file = new File(bismillahPath);

			if (!file.exists())
				downloadFromUrl(url + "/" + reciterFolder + "/bismillah.mp3",
						file);
		}

		@Override
		protected Integer doInBackground(Boolean... full) {
			// boolean full: true=full Quran, false=single Surah

			int returnValue = -1;

			// processInitialAyahs below runs whatever this returned, including after a failure or
			// cancel.
			if (full[0])
				returnValue = downloadFullQuran();
			else
				returnValue = downloadSingleSurah(RecitationAyahCount.getAyahCount(surahID));

			// check if bismillah.mp3 and audhubillah.mp3 are there, if not then
			// download them
			processInitialAyahs();

			return returnValue;

		}

		private Integer downloadFullQuran() {

			int returnValue = -1;
			// The loop starts at 1, so index 0 of ayahCount is never used as a surah.
			int surahCount = RecitationAyahCount.ayahCount.length;

			for (int i = 1; i < surahCount; i++) {
				surahID = i;
				getFolderPath();
				// A surah is skipped when its folder holds exactly as many entries as it has
				// ayahs. Otherwise it is walked in full, with existing files skipped in
				// processFileDownload.
				int folderAyahNumber = surahFolderPath.listFiles().length;
				int actualAyahNumber = RecitationAyahCount.getAyahCount(i);

				if (folderAyahNumber != actualAyahNumber) {
					// update the new surah name in the notification
					showNotificationProgressBar();
					returnValue = downloadSingleSurah(actualAyahNumber);

					// Stops at the first surah that fails, or on cancel, so that error id reaches
					// onPostExecute.
					if (isCancelled() || returnValue != -1)
						break;

				}
			}

			return returnValue;
		}

		private int downloadSingleSurah(int actualAyahNumber) {
			int returnValue;
			returnValue = -1;

			// Ayahs are numbered 1 to N inclusive.
			for (int j = 1; j <= actualAyahNumber; j++) {
				returnValue = processFileDownload(actualAyahNumber, j);

				if (isCancelled() || returnValue != -1)
					break;

			}
			return returnValue;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {

			// After cancel, AsyncTask calls this instead of onPostExecute. The notification is
			// removed without cancelling a second time, then the warning is shown.
			hideNotification = true;
			processStopRequest(false);
			toastMessage.show(R.drawable.toast_warning,
					R.string.recitationDownloadCancelled);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// isCancelled added because if the user pressed on "Cancel" ,
			// processStopRequest() function will stop/remove/destroy the
			// Notification
			// and then this function should not be called because it will
			// re-show the Notification again

			if (!isCancelled()) {
				processStopRequest(false);

				// -1 means success; any other value is a string resource id passed straight to the
				// toast.
				if (result == -1)
					toastMessage.show(R.drawable.toast_success,
							R.string.recitationDownloadCompleted);
				else
					toastMessage.show(R.drawable.toast_error, result);
			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// no binder provided (we don't use this)
		return null;
	}

	@Override
	public void onDestroy() {
		// remove any notification
		mNotificationManager.cancel(NOTIFICATION_ID);

		if (networkStatus)
			asyncDownloadFile.cancel(true);
	}

	/**
	 * Reads the whole response into memory one byte at a time, into a 50-byte buffer that grows as
	 * needed. The file is opened only after the read finishes, so a failed read creates no file.
	 * Returns -1 on success or a string id naming the failure.
	 */
	private int downloadFromUrl(String fromLink, File file) {

		// This default stays for a SocketException, which has no branch of its own.
		int errorId = R.string.recitationDownloadNetworkUnreachable;

		try {
			URL url = new URL(fromLink);
			URLConnection ucon = url.openConnection();

			InputStream inputStream = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(inputStream);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}

			errorId = -1;
		} catch (SocketException e) {
			// reported as network unreachable
		} catch (UnknownHostException e) {
			errorId = R.string.recitationDownloadServerUnreachable;

		} catch (FileNotFoundException e) {
			// HttpURLConnection also throws this for a missing remote file such as a 404. The
			// catches run from specific to general because these exceptions are all IOException
			// subclasses.
			errorId = R.string.recitationDownloadFileNotFound;

		} catch (MalformedURLException e) {
			errorId = R.string.recitationDownloadServerUnreachable;

		} catch (IOException e) {
			errorId = R.string.recitationDownloadIOError;

		}

		return errorId;
	}
}
