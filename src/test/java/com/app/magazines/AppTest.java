package com.app.magazines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.app.datamodel.Edition;

import java.io.File;
import java.nio.file.Files;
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

	/** The magazine screen started with that Intent, once its rows show. */
	static MagazineActivity openMagazines(Intent intent) throws Exception {
		MagazineActivity screen = start(MagazineActivity.class, intent);
		waitForRows((ListView) screen.findViewById(R.id.list_view));
		return screen;
	}

	/** The two-magazine screen of an English edition, started with the extras a tap on it passes, once both covers show. */
	static MainActivity openMainScreen(int edition) throws Exception {
		Intent intent = editionIntent(0, edition).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity screen = start(MainActivity.class, intent);
		waitForImage((ImageView) screen.findViewById(R.id.field_cover_image1));
		waitForImage((ImageView) screen.findViewById(R.id.field_cover_image2));
		return screen;
	}

	static void waitForImage(final ImageView image) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
	}

	/** The buttons of a row of the magazine screen. */
	static MagazineActivity.ViewHolder row(MagazineActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		return (MagazineActivity.ViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	/** A copy of a stand-in's catalogue file with texts replaced (from, to, ...), as a file: address. */
	protected static String editedFeed(String name, String... replacements) throws Exception {
		File file = File.createTempFile("feed", ".xml");
		String xml = new String(Files.readAllBytes(new File("stubs/feed/files", name).toPath()), "UTF-8");
		for (int i = 0; i < replacements.length; i += 2) {
			xml = xml.replace(replacements[i], replacements[i + 1]);
		}
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file.toURI().toString();
	}

	static Edition edition(String month, String url) {
		Edition edition = new Edition();
		edition.setMonth(month);
		edition.setURL(url);
		return edition;
	}

	/** Checks that the file is that path (the folders a job builds, then the file name) inside the app's own folder under external storage. */
	static void assertSavedAt(String path, File file) {
		File appFolder = new File(file.getPath().substring(0, Math.max(0, file.getPath().length() - path.length())));
		assertEquals(new File(appFolder, path), file);
		assertEquals(Environment.getExternalStorageDirectory(), appFolder.getParentFile());
	}

	/** The file of that name anywhere under the folder, or null. */
	static File findSaved(File folder, String name) {
		File[] files = folder.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			File found = files[i].getName().equals(name) ? files[i] : findSaved(files[i], name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Checks that, once the screen is laid out at the host's size, the view has room to show what the user reads. */
	static void assertHasRoom(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("no room to show", view.getHeight() > 0);
	}

	static void disconnect() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}
}
