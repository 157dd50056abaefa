/*
 * Keeps the publisher page that the version server names and carries it across restarts with
 * saveState and restoreState, and across launches with the shared preferences. getVersion fetches
 * the newest version number and the page, then posts the update dialog. Until a page arrives,
 * publisher stays null, and getDefaultPublisher gives the page from the string resources.
 */
package com.qualedex.framework;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.qualedex.game.App;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.math.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What the app keeps beside the game: the publisher page the version server names, and the
 * update check.
 */
public class Storage {

	/**
	 * Used for both the connect and the read timeout, in ms.
	 */
	private static final int TIMEOUT = 5000;

	private App app;

	/** The publisher page from the version server, null until it names one. */
	public String publisher = null;

	/**
	 * The two availability flags are not kept.
	 */
	public Storage(App app, boolean playServicesAvailable, boolean browserAvailable) {
		this.app = app;
	}

	public String getDefaultPublisher() {
		return app.getRString(R.string.publisherURL);
	}

	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putString("publisher", publisher);
		return bundle;
	}

	public void restoreState(Bundle bundle) {
		if (bundle != null) {
			// The current value serves as the default, so a bundle without the key leaves
			// publisher as it is; retrievePreferences keeps the same rule.
			publisher = bundle.getString("publisher", publisher);
		}
	}

	public void storePreferences(SharedPreferences.Editor prefs) {
		prefs.putString("publisher", publisher);
	}

	public void retrievePreferences(SharedPreferences prefs) {
		if (prefs != null) {
			publisher = prefs.getString("publisher", publisher);
		}
	}

	/**
	 * Asks the version server (versionURL + appName) for the newest versionCode (line 1) and the
	 * publisher page (line 2, optional). A newer version than the installed one brings up the
	 * update dialog on the UI thread. Without an answer it only logs. Call it off the UI thread.
	 */
	public void getVersion(String appName) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(app.getRString(R.string.versionURL) + appName).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(BaseGameConstants.LOG_NAME, "Version check: HTTP " + connection.getResponseCode());
				return;
			}

			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String newestLine = reader.readLine();
			String publisherLine = reader.readLine();
			reader.close();

			// A missing or non-numeric first line throws here and ends in the catch's log, before
			// publisher could change.
			int newest = Integer.parseInt(newestLine.trim());
			// A blank or missing second line keeps the earlier publisher.
			if (publisherLine != null && publisherLine.trim().length() > 0) {
				publisher = publisherLine.trim();
			}

			@SuppressWarnings("deprecation")
			int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
			if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Version check: newest " + newest + ", installed " + installed);

			if (newest > installed) {
				// Posted, because this method runs off the UI thread and the dialog must be shown
				// on it.
				app.layoutPost(app.getGameView().getGameThread().new ShowUpdateDialog(app));
			}
		} catch (Exception e) {
			Log.i(BaseGameConstants.LOG_NAME, "Version check failed: " + e);
		} finally {
			if (connection != null) {
				// Runs on every path, including the early return on an answer other than HTTP_OK.
				connection.disconnect();
			}
		}
	}
}
