/*
 * Exercises recitation downloading and playback end to end under Robolectric. A RecitationServer
 * started on a free loopback port serves per-reciter mp3 files from a temp folder, and
 * RecitationDownloadService is pointed at it to check downloads, error toasts, notification 101
 * and cancellation. RecitationService playback is driven by advancing the main looper clock
 * against the durations registered with ShadowMediaPlayer. setUp installs the database, creates a
 * fresh served folder, starts the server and reports Wi-Fi as connected; tearDown stops the
 * server.
 */
package com.zaldanex.quran.recitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privodex.Quraan.R;
import com.zaldanex.quran.AppTest;
import com.zaldanex.quran.DisplaySurah;
import com.zaldanex.quran.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import recitationserver.RecitationServer;

public class RecitationTest extends AppTest {

	private File served;
	private RecitationServer server;

	@Before
	public void setUp() throws Exception {
		installDatabase();
		served = Files.createTempDirectory("served").toFile();
		// Port 0 lets the system choose a free port; getUrl reports the port actually bound.
		server = new RecitationServer(served, 0);
		wifi(true);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Replaces the shadow's Wi-Fi NetworkInfo. Availability stays true, and only the detailed
	 * state and the connected flag follow the argument.
	 */
	private void wifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	/**
	 * Zero-pads both numbers to three digits; for example, surah 112 and ayah 1 give "112001.mp3",
	 * the names the playback-order check expects.
	 */
	private static String ayahFile(int surah, int ayah) {
		return String.format("%03d%03d.mp3", surah, ayah);
	}

	/**
	 * Places the surah's ayah files in served/<reciter>, together with one-byte bismillah and
	 * audhubillah files that a download also fetches.
	 */
	private void serve(int reciter, int surah, int ayat) throws Exception {
		File folder = new File(served, "" + reciter);
		ayat(folder, surah, 1, ayat);
		Files.write(new File(folder, "bismillah.mp3").toPath(), "b".getBytes());
		Files.write(new File(folder, "audhubillah.mp3").toPath(), "a".getBytes());
	}

	/** Builds the download service from the intent the app started, pointed at the stand-in. */
	private ServiceController<RecitationDownloadService> download(Intent started) {
		// The url field belongs to the service instance, which exists only after create(). It must
		// be set before startCommand, or the first download would go to the service's own address.
		ServiceController<RecitationDownloadService> controller =
				Robolectric.buildService(RecitationDownloadService.class, started).create();
		controller.get().url = server.getUrl();
		return controller.startCommand(0, 1);
	}

	private Intent downloadIntent(String action, int surah) {
		return new Intent(action).putExtra("recitationSurahFolder", surah);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void choosingAReciterStoresItAndOffersTheDownload() throws Exception {
		// Clicking position 1 in the reciter list stores 1 both as the selected item and as the
		// reciter folder. Confirming the dialog then starts a single download for surah 112.
		DisplaySurah activity = openSurah(112, "home");
		activity.findViewById(R.id.tools_recitation_list).performClick();
		ListView reciters = (ListView) activity.findViewById(R.id.display_surah_wrapper_layout).findViewWithTag("recitationList");
		reciters.performItemClick(null, 1, 1);

		assertEquals(1, pref.getPrefObj().getInt("recitationListSelectedItem", 0));
		assertEquals(1, pref.getPrefObj().getInt("recitationReciterFolder", 0));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, started.getAction());
		assertEquals(112, started.getIntExtra("recitationSurahFolder", 0));

		// ShadowDialog.reset clears the earlier dialog, so the null check proves that a folder
		// already holding all four ayat makes the download dialog show nothing.
		ayat(local(1, "112"), 112, 1, 4);
		ShadowDialog.reset();
		RecitationDownloadDialog complete = new RecitationDownloadDialog(activity, null, 1, pref, 112);
		assertTrue(complete.isFolderExist());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void singleDownloadFetchesTheSurahThenTheAudioIconIsOn() throws Exception {
		serve(1, 112, 4);
		pref.setIntPref("recitationReciterFolder", 1);
		ServiceController<RecitationDownloadService> service =
				download(downloadIntent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, 112));
		assertEquals(app.getString(R.string.recitationDownloadStarted), toastText());
		assertNotNull(shadowOf(notifications()).getNotification(101));
		// a second request while this one runs leaves it on its own surah
		service.withIntent(downloadIntent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, 113)).startCommand(0, 2);

		// After the drain, the completion toast replaces the start toast and notification 101 is
		// removed. The file body is the one served for ayah 4 of surah 112, not surah 113 from the
		// second request.
		runBackgroundTasks();
		assertEquals(app.getString(R.string.recitationDownloadCompleted), toastText());
		assertNull(shadowOf(notifications()).getNotification(101));
		assertEquals("ayah 4", new String(Files.readAllBytes(local(1, "112/112004.mp3").toPath())));
		assertTrue(local(1, "bismillah.mp3").exists());
		assertTrue(local(1, "audhubillah.mp3").exists());

		// Row position 111 is zero-based; the test expects that row's audio icon to be on once
		// surah 112 is complete locally.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.surah_list);
		View row = list.getAdapter().getView(111, null, list);
		assertEquals(R.drawable.surah_list_audio_on,
				shadowOf(((android.widget.ImageView) row.findViewById(R.id.surahAudioIcon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadErrorsAreToldAndFetchNothing() throws Exception {
		serve(1, 112, 4);
		// With Wi-Fi disconnected, the service toasts and fetches nothing. With Wi-Fi back, surah
		// 113 has no files on the server, so each request gets a 404: its folder is created but
		// stays empty, and the not-found toast is shown.
		wifi(false);
		download(downloadIntent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, 112));
		runBackgroundTasks();
		assertEquals(app.getString(R.string.recitationDownloadWirelessNotConnected), toastText());
		assertFalse(local(1, "112/112001.mp3").exists());

		wifi(true);
		download(downloadIntent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, 113));
		runBackgroundTasks();
		assertEquals(app.getString(R.string.recitationDownloadFileNotFound), toastText());
		assertEquals(0, local(1, "113").list().length);
	}

	@Test
	public void fullDownloadSkipsCompleteSurahsAndStopsAtAMissingFile() throws Exception {
		// Surah 1 is complete locally (7 ayat) and surah 2 only partly (100 of 286), while the
		// server holds surah 2 alone. Reaching surah 2 at all shows surah 1 was skipped. Surah 3
		// then fails, leaving an empty folder and a not-found toast, and no folder "0" is ever
		// made.
		ayat(local(1, "1"), 1, 1, 7);
		ayat(local(1, "2"), 2, 1, 100);
		serve(1, 2, 286);
		download(new Intent(RecitationDownloadService.ACTION_DOWNLOAD_FULL));
		runBackgroundTasks();

		assertEquals(286, local(1, "2").list().length);
		assertEquals(0, local(1, "3").list().length);
		assertFalse(local(1, "0").exists());
		assertEquals(app.getString(R.string.recitationDownloadFileNotFound), toastText());
	}

	@Test
	public void confirmDialogCancelStopsTheDownload() throws Exception {
		serve(1, 112, 4);
		ServiceController<RecitationDownloadService> service =
				download(downloadIntent(RecitationDownloadService.ACTION_DOWNLOAD_SINGLE, 112));
		// The content intent of notification 101 opens RecitationConfirmDialog. Its negative
		// button starts the service with the stop action, which is then delivered by hand to the
		// running controller, because Robolectric only records started services.
		Intent opened = shadowOf(shadowOf(notifications()).getNotification(101).contentIntent).getSavedIntent();
		assertEquals(RecitationConfirmDialog.class.getName(), opened.getComponent().getClassName());

		Robolectric.buildActivity(RecitationConfirmDialog.class, opened).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		Intent stop = shadowOf(app).getNextStartedService();
		assertEquals(RecitationDownloadService.ACTION_STOP_DOWNLOAD, stop.getAction());
		service.withIntent(stop).startCommand(0, 2);

		runBackgroundTasks();
		assertNull(shadowOf(notifications()).getNotification(101));
		assertEquals(app.getString(R.string.recitationDownloadCancelled), toastText());
		assertFalse(local(1, "112/112001.mp3").exists());

		// a stop with no download running only stops the service
		Robolectric.buildService(RecitationDownloadService.class, stop).create().startCommand(0, 1).destroy();
	}

	private void playable(String path) {
		// MediaInfo takes a 1000 ms duration and no preparation delay, so after 1000 ms of looper
		// time the shadow player completes that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Matches the player's data source against the surah 112 files of reciter 0; anything else is
	 * reported as bismillah.mp3, so only those two kinds of file can be told apart.
	 */
	private String playing(RecitationService service) {
		for (File file : local(0, "112").listFiles()) {
			if (DataSource.toDataSource(file.getPath()).equals(shadowOf(service.mPlayer).getDataSource())) {
				return file.getName();
			}
		}
		return "bismillah.mp3";
	}

	private static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void recitingPlaysBismillahThenEachAyahRepeatedAndFollowsTheList() throws Exception {
		ayat(local(0, "112"), 112, 1, 4);
		Files.write(local(0, "bismillah.mp3").toPath(), "b".getBytes());
		playable(local(0, "bismillah.mp3").getPath());
		for (int i = 1; i <= 4; i++) {
			playable(local(0, "112/" + ayahFile(112, i)).getPath());
		}
		DisplaySurah activity = openSurah(112, "home");
		ListView list = (ListView) activity.findViewById(R.id.ayah_list);
		// Clicking row 1 stores ayah 1 as the current ayah and swaps the tools bar for the audio
		// bar.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, pref.getPrefObj().getInt("recitationAyahNumber", 0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.audio_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tools_bar).getVisibility());

		TextView repeat = (TextView) activity.findViewById(R.id.tools_repeat_ayah);
		// Starting from 1, the repeat count cycles 2, 3, 4 and wraps back to 1, so five clicks
		// leave a repeat maximum of 2.
		for (String count : new String[] { "2", "3", "4", "1", "2" }) {
			repeat.performClick();
			assertEquals(count, repeat.getText().toString());
		}
		assertEquals(2, pref.getPrefObj().getInt("recitationAyahRepeatMax", 0));
		activity.findViewById(R.id.tools_play_recitation).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RecitationService.ACTION_PLAY, started.getAction());
		RecitationService service = Robolectric.buildService(RecitationService.class, started).create()
				.startCommand(0, 1).get();

		StringBuilder order = new StringBuilder();
		// Each pass records the current file, advances 250 ms to check that the current ayah's row
		// is selected, then advances the remaining 750 ms so the file completes. The loop ends
		// after nine files or once the service leaves Playing; with a repeat of 2 the order is
		// bismillah once, then each ayah twice.
		for (int i = 0; i < 9 && service.mState == RecitationService.State.Playing; i++) {
			order.append(playing(service)).append(' ');
			play(250);
			assertTrue(list.getChildAt(pref.getPrefObj().getInt("recitationAyahNumber", 0)).isSelected());
			play(750);
		}
		assertEquals("bismillah.mp3 112001.mp3 112001.mp3 112002.mp3 112002.mp3 112003.mp3 112003.mp3"
				+ " 112004.mp3 112004.mp3 ", order.toString());
		assertEquals(4, pref.getPrefObj().getInt("recitationAyahNumber", 0));
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tools_bar).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.audio_bar).getVisibility());
	}

	@Test
	public void pauseKeepsThePlaceAndStopEndsIt() throws Exception {
		ayat(local(0, "112"), 112, 1, 4);
		// Only 112002.mp3 is registered, because playback starts at the stored ayah 2.
		playable(local(0, "112/112002.mp3").getPath());
		pref.setIntPref("recitationSurahNumber", 112);
		pref.setIntPref("recitationAyahNumber", 2);
		pref.setIntPref("recitationReciterFolder", 0);
		DisplaySurah activity = openSurah(112, "home");
		ServiceController<RecitationService> service = Robolectric.buildService(RecitationService.class,
				new Intent(RecitationService.ACTION_PLAY)).create().startCommand(0, 1);
		play(300);

		// The playback notification 100 reopens DisplaySurah on surah 112.
		Intent reopen = shadowOf(shadowOf(notifications()).getNotification(100).contentIntent).getSavedIntent();
		assertEquals(DisplaySurah.class.getName(), reopen.getComponent().getClassName());
		assertEquals(112, reopen.getIntExtra("surahID", 0));

		service.withIntent(new Intent(RecitationService.ACTION_PAUSE)).startCommand(0, 2);
		assertEquals("paused", pref.getPrefObj().getString("recitationStatus", ""));
		assertFalse(service.get().mPlayer.isPlaying());
		// Five seconds of looper time while paused do not advance past ayah 2, and PLAY resumes
		// the same file.
		play(5000);
		assertEquals(2, pref.getPrefObj().getInt("recitationAyahNumber", 0));

		service.withIntent(new Intent(RecitationService.ACTION_PLAY)).startCommand(0, 3);
		assertTrue(service.get().mPlayer.isPlaying());
		assertEquals("112002.mp3", playing(service.get()));

		service.withIntent(new Intent(RecitationService.ACTION_STOP)).startCommand(0, 4);
		idle();
		assertEquals(RecitationService.State.Stopped, service.get().mState);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tools_bar).getVisibility());
		// The player reference is kept before destroy, so the test can check that destroy leaves
		// it in the END state.
		MediaPlayer player = service.get().mPlayer;
		service.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void missingFileAndOtherSurahAreTold() throws Exception {
		// No ayah files exist, so PLAY toasts that the file does not exist and stays Stopped. The
		// shown surah is 1 while the recitation is on 112, so displayCurrentAyah reports no match.
		pref.setIntPref("recitationSurahNumber", 112);
		pref.setIntPref("recitationAyahNumber", 2);
		openSurah(1, "home");
		RecitationService service = Robolectric.buildService(RecitationService.class,
				new Intent(RecitationService.ACTION_PLAY)).create().startCommand(0, 1).get();
		assertEquals(app.getString(R.string.recitationFileDoesNotExist), toastText());
		assertEquals(RecitationService.State.Stopped, service.mState);

		app.sendBroadcast(new Intent(app, DisplaySurah.RecitationReceiver.class)
				.putExtra("recitationControl", "displayCurrentAyah"));
		idle();
		assertEquals(app.getString(R.string.recitationCurrentSurahNoMatch), toastText());
	}

	@Test
	public void audioIconPlaysACompleteSurahOrOffersTheDownload() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = (ListView) home.findViewById(R.id.surah_list);
		// Without local files, tapping the audio icon offers the download dialog and starts no
		// activity. Once all four ayat exist, the tap opens surah 112, starts playback and stores
		// 112 as the recitation surah.
		list.getAdapter().getView(111, null, list).findViewById(R.id.surahAudioIcon).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		ayat(local(0, "112"), 112, 1, 4);
		list.getAdapter().getView(111, null, list).findViewById(R.id.surahAudioIcon).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(112, opened.getIntExtra("surahID", 0));
		assertEquals(RecitationService.ACTION_PLAY, shadowOf(app).getNextStartedService().getAction());
		assertEquals(112, pref.getPrefObj().getInt("recitationSurahNumber", 0));
	}
}
