package com.zaldanex.quran.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.privodex.Quraan.R;
import com.zaldanex.quran.PreferencesWrapper;
import com.zaldanex.quran.SplashScreen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	// The folder where SQLiteOpenHelper keeps the database, set by the installing constructor.
	private static String DB_PATH;

	private static String DB_NAME = "iandroidquran_database";

	public static int progress = 0;
	public static int dbVersion = 6;

	private SQLiteDatabase myDataBase;

	private final Context myContext;

	private SQLiteDatabase db;

	protected SplashScreen.InstallDatabase asynTask;

	protected PreferencesWrapper pref;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {

		super(context, DB_NAME, null, dbVersion);
		this.myContext = context;
		pref = new PreferencesWrapper(context);

	}

	public DatabaseHelper(Context context, SplashScreen.InstallDatabase asynTask,
			PreferencesWrapper preference) {

		super(context, DB_NAME, null, dbVersion);
		this.myContext = context;
		this.asynTask = asynTask;
		this.pref = preference;

		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

	}

	/**
	 * Opens the database and installs or upgrades its content as needed.
	 * */
	public void createDataBase() throws IOException, SQLiteException {

		this.db = this.getWritableDatabase();
		checkDatabaseVersion();

	}

	private void checkDatabaseVersion() throws IOException {

		String lastDbVersion = pref.getPrefObj().getString("lastDbVersion", "0");
		boolean dbStatus = pref.getPrefObj().getBoolean("dbInstalled" + dbVersion , false);

		if (lastDbVersion.equals("0")) {
			onCreate();
		} else if (!dbStatus) {
			onUpgrade(lastDbVersion);
		}

		pref.setStringPref("lastDbVersion", "" + dbVersion);
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		boolean dbExists = false;

		try {
			File database = new File(DB_PATH + DB_NAME);
			dbExists = database.exists();

		} catch (SQLiteException e) {

			// database does't exist yet.
		}

		return dbExists;
	}

	public void openDataBase() throws SQLException {

		// Open the database
		String myPath = DB_PATH + DB_NAME;
		db = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);

	}

	public void onCreate() throws IOException {
		// The copy replaces the file this helper holds open: close it and drop its journal files.
		close();
		for (String journal : new String[] { "-journal", "-wal", "-shm" })
			new File(DB_PATH + DB_NAME + journal).delete();
		InputStream is = myContext.getResources().openRawResource(R.raw.db);

		ZipInputStream myInput = new ZipInputStream(
				new BufferedInputStream(is));
		try {
			ZipEntry ze = null;
			while ((ze = myInput.getNextEntry()) != null) {
				String outFileName = DB_PATH + DB_NAME;
				try (OutputStream myOutput = new FileOutputStream(outFileName)) {

					// Transfer uncompressed bytes to the output file 
					byte[] buffer = new byte[1048576];

					int length;
					// Read the next chunk from the zipped file
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
						asynTask.doProgress(progress++);
					}

					// Close the streams.
					myOutput.flush();
					myOutput.close();
				}

			}
		} catch (Throwable e) {
			Log.e("Exceptiona", "" + e);
			e.printStackTrace();
			// the caller must not record a failed copy as installed
			throw new IOException(e);
		} finally {
			myInput.close();
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public void onUpgrade(String dbVersion) {

		upgradeContentFrom5To6();

	}

	/**
	 * upgrade from version 5 to version 6
	 */
	private void upgradeContentFrom5To6() {
		insertSqlFromFile(db, R.raw.upgrade_from5_to_6);
	}

	private void insertSqlFromFile(SQLiteDatabase db, int file) {
		try {

			InputStream ina = this.myContext.getResources().openRawResource(
					file);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(ina);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				db.execSQL(strLine);
				Log.e("a", "" + progress++);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// a failed upgrade must not be recorded as done
			throw new SQLException("" + e, e);
		}

	}

}
