package com.app.magazines;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import feed.FeedServer;

/**
 * Runs each test in the app's host with the feed stand-in up, and waits for the app's worker
 * threads by idling the main looper until what the user would see has shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startFeed() throws Exception {
		FeedServer.start();
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The next Intent that the activity starts, once its worker threads have started it. */
	static Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Taps a row of the list and returns the Intent that the screen starts for it. */
	static Intent tap(Activity screen, ListView list, int position) throws Exception {
		list.performItemClick(null, position, position);
		return waitForStarted(screen);
	}

	/** Waits until the list shows rows, as the screen's worker thread fills it. */
	static ListView waitForRows(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	/** The language screen, as the splash opens it. */
	static LanguageActivity openLanguages() throws Exception {
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		return start(LanguageActivity.class, waitForStarted(splash));
	}

	static ListView languageList(LanguageActivity screen) {
		return (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The edition screen of the language at that row, as the language screen opens it. */
	static EditionActivity openEditions(int language) throws Exception {
		LanguageActivity languages = openLanguages();
		return start(EditionActivity.class, tap(languages, languageList(languages), language));
	}

	/** The Intent with "Edition" and "Language" that a tap on an edition starts. */
	static Intent editionIntent(int language, int edition) throws Exception {
		EditionActivity editions = openEditions(language);
		return tap(editions, waitForRows((ListView) editions.findViewById(R.id.listview)), edition);
	}

	static void disconnect() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}
}
