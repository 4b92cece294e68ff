/*
 * Plays per-ayah MP3 recitations of one surah from external storage as a foreground service,
 * driven by play, pause and stop intent actions and by audio focus changes. The playback position
 * lives in shared preferences: the stored ayah number is read to build each file path and is
 * advanced by onCompletion, so the next file is chosen from preferences rather than from the
 * player. Each play goes through playNextAyah, which resets or creates the single MediaPlayer,
 * prepares it synchronously and starts it, then tells DisplaySurah's receiver to show the current
 * ayah. Stopping cancels the notification, gives up audio focus, broadcasts stopRecitation and
 * stops the service.
 */
package com.zaldanex.quran.recitation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.privodex.Quraan.R;
import com.zaldanex.quran.DisplaySurah;
import com.zaldanex.quran.PreferencesWrapper;
import com.zaldanex.quran.util.ToastNotification;

import java.io.File;
import java.util.Locale;

public class RecitationService extends Service implements
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
		
		{
	public static final String ACTION_PLAY = "com.zaldanex.quran.recitation.action.PLAY";
	public static final String ACTION_PAUSE = "com.zaldanex.quran.recitation.action.PAUSE";
	public static final String ACTION_STOP = "com.zaldanex.quran.recitation.action.STOP";
	AudioManager mAudioManager;
	/**
	 * Completed plays of the current ayah since it last advanced; onCompletion compares it with
	 * recitationAyahRepeatMax and resets it to 0 whenever the stored ayah moves on.
	 */
	private int ayahRepeatcount = 0;
	ToastNotification toastMessage;
	/**
	 * Read once in onCreate, so a later change of recitationSurahNumber only takes effect when the
	 * service is created again.
	 */
	protected int surahID;
	/**
	 * startForeground and both cancel calls use this same id, so each showNotification replaces
	 * the notification in place and stop or destroy removes it.
	 */
	protected int NOTIFICATION_ID = 100;
	MediaPlayer mPlayer = null;
	State mState = State.Stopped;
	private NotificationManager mNotificationManager;
	private PreferencesWrapper pref;

	@Override
	public void onCreate() {
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested as soon as the service is created, before any command arrives; a
		// later AUDIOFOCUS_GAIN goes to processPlayRequest through onAudioFocusChange.
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		pref = new PreferencesWrapper(this);
		surahID = pref.getPrefObj().getInt("recitationSurahNumber", 1);
		
		toastMessage = new ToastNotification(this);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if (action.equals(ACTION_PLAY)) {
				processPlayRequest();
		} else if (action.equals(ACTION_PAUSE))
				processPauseRequest();
		 else if (action.equals(ACTION_STOP))
				processStopRequest();
		// An action that matches none of the three does nothing, and START_NOT_STICKY keeps the
		// system from recreating the service after killing it unless new start intents are
		// pending.
		return START_NOT_STICKY;
	}
	
	/**
	 * The first call creates the single player and sets its wake lock, stream and completion
	 * listener once; later calls reset it to idle so setDataSource can take the next file.
	 */
	void createMediaPlayerIfNeeded() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			// Make sure the media player will acquire a wake-lock while
			// playing.
			// If we don't do that, the CPU might go to sleep while the song is
			// playing,
			// causing playback to stop.
			//
			// Remember that to use this, we have to declare the
			// android.permission.WAKE_LOCK
			// permission in AndroidManifest.xml.
			mPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);

			// we want the media player to notify us when it's done playing:
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
			mPlayer.setOnCompletionListener(this);
		} else
			mPlayer.reset();
	}

	private void processStopRequest() {
		// Stopped covers both "no player yet" and "player failed to prepare", so stop() is only
		// reached after a successful start.
		if (mState == State.Paused ||
				mState == State.Playing) {
			mPlayer .stop();
		}

		mState = State.Stopped;
		mNotificationManager.cancel(NOTIFICATION_ID);
		// give up Audio focus
		mAudioManager.abandonAudioFocus(this);

		// DisplaySurah's receiver learns the recitation ended before the service stops itself.
		sendBraodcast("stopRecitation");
		// Stop the service
		stopSelf();
	}
	
	/**
	 * Sends an explicit broadcast to DisplaySurah.RecitationReceiver with the control word in the
	 * recitationControl extra; this class sends stopRecitation and displayCurrentAyah.
	 */
	private void sendBraodcast(String broadcast){
		 Intent intent = new Intent(this, DisplaySurah.RecitationReceiver.class);
	      intent.putExtra("recitationControl", broadcast);
	      sendBroadcast(intent);
	}

	private void processPauseRequest() {
		if (mState == State.Playing) {
			mPlayer.pause();
		}
		// The paused status and notification are set even when nothing was playing; only a playing
		// player is actually paused.
		pref.setStringPref("recitationStatus", "paused");
		mState = State.Paused;
		// notify the user!
		showNotification();
	}

	 /**
	  * Play always starts the stored ayah from its beginning, because playNextAyah resets the
	  * player, so play after a pause or focus gain replays that ayah rather than resuming
	  * mid-file.
	  */
	 private void processPlayRequest() {
		 int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);
		 String filename;
	 	 // For every surah except 1 and 9, starting at ayah 1 plays the bismillah first. For
	 	 // example, surah 2 ayah 1 stores ayah 0 and plays bismillah.mp3, then onCompletion stores
	 	 // 1 and plays 002001.mp3.
	 	 if (surahID != 1 && surahID !=9 &&
				 ayahID == 1){
				filename = playBismillah();
		 }
		 else{
				filename = getFilePath();
		 }
			 playNextAyah(filename);
			 showNotification();
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);
		int ayahRepeatMax = pref.getPrefObj().getInt("recitationAyahRepeatMax", 1);
		// Example with a 7-ayah surah and repeat max 2: the first completion of ayah 7 gives count
		// 1, stores nothing and replays ayah 7; the second gives count 2, stores min(8, 7) = 7,
		// resets the count to 0 and stops.
		ayahRepeatcount++;
			// bismillah (ayah 0) plays once; each ayah, the last one too, plays ayahRepeatMax times
			if (ayahRepeatcount >= ayahRepeatMax || ayahID == 0) {
				// the last ayah stays the stored one once the surah ends
				pref.setIntPref("recitationAyahNumber", Math.min(ayahID + 1, RecitationAyahCount.getAyahCount(surahID)));
				ayahRepeatcount = 0;
			}
			// getFilePath re-reads the ayah number just stored above, so the next file is the
			// advanced ayah, or the same ayah while repeats remain.
			if (ayahID != RecitationAyahCount.getAyahCount(surahID) || ayahRepeatcount != 0) {
				String filename = getFilePath();
				playNextAyah(filename);
			} else {
				
				processStopRequest();
				
		}
	}
	
	/**
	 * Example: reciter folder 3, surah 2, ayah 255 gives <external
	 * storage>/iandroidquran/recitation/separate/3/2/002255.mp3; the surah folder is unpadded,
	 * while the file name pads both numbers to three digits.
	 */
	private String getFilePath(){
		int reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);
		int ayahID = pref.getPrefObj().getInt("recitationAyahNumber", 1);
		String surahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", surahID);
		String ayahIdWithLeadingZeros = String.format(Locale.ENGLISH, "%03d", ayahID);
		String ayahFileName = surahIdWithLeadingZeros + ayahIdWithLeadingZeros;
		File SDCardRoot = Environment.getExternalStorageDirectory();
		String filePath = SDCardRoot+"/iandroidquran/recitation/separate/"
				+reciterFolder +"/"+surahID+"/" + ayahFileName + ".mp3";
		return filePath;
	
	}

	/**
	 * Plays nothing itself: it stores ayah 0 as the bismillah marker that onCompletion checks and
	 * returns the reciter's shared bismillah.mp3 path.
	 */
	private String playBismillah(){
	pref.setIntPref("recitationAyahNumber", 0);
	int reciterFolder = pref.getPrefObj().getInt("recitationReciterFolder", 1);
	File SDCardRoot = Environment.getExternalStorageDirectory();
	String filePath = SDCardRoot+"/iandroidquran/recitation/separate/"
			+reciterFolder +"/bismillah.mp3";
	return filePath;
	}
	
	private void playNextAyah(String filePath){
		File recitationFile = new File(filePath);
			// A missing file ends the recitation with a toast before the player is touched.
			if (recitationFile.exists()){
				mState = State.Playing;
				createMediaPlayerIfNeeded();
				try {
					mPlayer.setDataSource(filePath);
					// prepare() is synchronous, so start() below always runs on a prepared player,
					// but it blocks the calling thread until the file is ready.
					mPlayer.prepare();
				} catch (Exception e) {
					toastMessage.show(R.drawable.toast_error,
							R.string.recitationMediaPlayerError);
					// an unprepared player cannot start or stop: the recitation ends here
					mState = State.Stopped;
					processStopRequest();
					return;
				}
				pref.setStringPref("recitationStatus", "playing");
				mPlayer.start();
				// Update the ayah tv.
				sendBraodcast("displayCurrentAyah");
				
			}
			else{
				toastMessage.show(R.drawable.toast_error,
						R.string.recitationFileDoesNotExist);
				processStopRequest();
			}
	}

	@Override
	public void onDestroy() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		// The player exists only after a first play, so it is released only when one was created.
		if (mPlayer != null)
			mPlayer.release();
	}
	
	  /**
	   * Rebuilt and posted on every play and pause; startForeground keeps the service in the
	   * foreground while recitation is active.
	   */
	  public void showNotification() 
      { 
		  String currentRecitationSurah = getText(R.string.recitationCurrenltyReciting) 
					+ " " + pref.getPrefObj().getString("recitationSurahName","");
      int iconView;
      // swap media play/pause icons.
       iconView = swapShowNotification(android.R.drawable.ic_media_play,android.R.drawable.ic_media_pause);
       
    // swap quran icons.
       int largeIconView = swapShowNotification(R.drawable.tools_bar_play_normal,R.drawable.tools_bar_pause_normal);

      long when = System.currentTimeMillis(); 
      @SuppressWarnings("deprecation")
	Notification notification = new Notification(iconView, currentRecitationSurah, when); 

      notification.flags |= Notification.FLAG_ONGOING_EVENT;
      notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
      RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.notification_general_layout);
      contentView.setImageViewResource(R.id.notification_image, largeIconView);
      contentView.setTextViewText(R.id.notification_title, getText(R.string.recitationCurrenltyReciting));
      contentView.setTextViewText(R.id.notification_text, pref.getPrefObj().getString("recitationSurahName",""));
      notification.contentView = contentView;
      
      Intent notificationIntent = new Intent(this, DisplaySurah.class);
  	  notificationIntent.putExtra("surahID", pref.getPrefObj().getInt("recitationSurahNumber", 1));
  	  notificationIntent.putExtra("bookmark", pref.getPrefObj().getInt("recitationAyahNumber", 1));
  	  notificationIntent.putExtra("activity", "home");
  	  
      // Tapping opens DisplaySurah at the stored surah and ayah; FLAG_UPDATE_CURRENT with request
      // code 0 replaces the extras of an existing pending intent so they follow the latest ayah.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
    		  notificationIntent,
                      PendingIntent.FLAG_UPDATE_CURRENT); 

      notification.contentIntent = contentIntent; 

      startForeground(NOTIFICATION_ID, notification); 
   }
	  
  private int swapShowNotification(int recitationPlay,int recitationPause){
	  int showId = (mState == State.Playing)?recitationPlay:recitationPause;
	  return showId;
  }

	enum State {
		Stopped, // media player is stopped and not prepared to play
		Preparing, // media player is preparing...
		Playing, // playback active (media player ready!
		Paused // playback paused (media player ready!)
	};

	@Override
	public void onAudioFocusChange(int focusChange) {
		
		// Transient losses, ducking included, pause; a permanent loss stops and ends the service;
		// regaining focus replays the stored ayah from its start.
		switch (focusChange) {
	    case AudioManager.AUDIOFOCUS_GAIN:
	    	processPlayRequest();
	        break;

	    case AudioManager.AUDIOFOCUS_LOSS:
	    	processStopRequest();
	        break;

	    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    	processPauseRequest();
	        break;
		}
		
	}

}
