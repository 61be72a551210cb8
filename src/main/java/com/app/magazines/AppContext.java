package com.app.magazines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

/**
 * App-wide settings and helpers shared by the screens.
 */
public class AppContext {

	/**
	 * The feed server's address: here the feed stand-in of stubs/ on this machine.
	 */
	public static final String FEED_URL = "http://127.0.0.1:8080/";
	public static final String LANGUAGE_URL = FEED_URL + "languages.xml";
	public static final String MORE_APPS_URL = FEED_URL + "more_apps.html";

	public static final String NETWORK_MSG = "Internet Connection Required!";

	/**
	 * True when the active network is connected.
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Most callers are worker threads, so the toast is always posted to the main thread.
	 */
	public static void showToast(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The decoded image at url, or null when it cannot be read.
	 */
	public static Bitmap loadBitmapFromURL(String url) {
		try {
			InputStream input = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
