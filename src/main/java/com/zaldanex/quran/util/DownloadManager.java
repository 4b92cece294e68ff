/*
 * Downloads the whole body of a URL into memory and then writes it to the given file, on the
 * caller's thread. Failures are logged rather than thrown, so the caller only sees the result
 * through the file; an unknown host also cancels the AsyncTask passed at construction.
 */
package com.zaldanex.quran.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

import org.apache.http.util.ByteArrayBuffer;

public class DownloadManager {

	private AsyncTask<URL, Integer, Void> mAsynTask;
	private Context mContext;

	public DownloadManager(Context contex,AsyncTask<URL, Integer, Void> asyncTask) {
		this.mContext = contex;
		this.mAsynTask = asyncTask;
	}

	public void downloadFromUrl(String fromLink, File file) {
		try {
			URL url = new URL(fromLink);
			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// Starts at 50 bytes and grows as needed, so the entire response is held in memory,
			// read one byte at a time from the buffered stream.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			// The output file is opened only after the full body has been read, so a failure
			// during the read leaves the file untouched.
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}

		} catch (SocketException c) {
			Log.e("Network unreachable", "Error: " + c);
		} catch (UnknownHostException u) {
			Log.e("DownloadManager", "Error: " + u);
			// Logs the result of cancel(true), which is true when the task was cancelled by this
			// call.
			Log.e("Cancel",""+mAsynTask.cancel(true));

		} catch (FileNotFoundException f) {
			Log.e("DownloadManager", "Error: " + f);
		} catch (MalformedURLException m) {
			Log.e("DownloadManager", "Error: " + m);
		} catch (IOException e) {
			Log.e("DownloadManager", "Error: " + e);
		}
	}
}
