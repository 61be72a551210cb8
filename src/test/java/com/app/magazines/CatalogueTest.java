/*
 * Drives the catalogue screens the way a user would, using AppTest's helpers against the feed from
 * FeedServer: languages lead to editions, editions lead to magazines, then come the magazine list
 * with covers and the two-magazine main screen. Each step waits, by idling the main looper, for
 * what the app's worker threads post. Several tests replace the Edition extra with an edited or
 * nonexistent feed to reach failure paths. These show a toast, and the magazine screens then
 * finish.
 */
package com.app.magazines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.datamodel.Edition;
import com.app.datamodel.Language;
import com.app.datamodel.Magazine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;


public class CatalogueTest extends AppTest {

	@Test
	public void languageTapOpensItsEditions() throws Exception {
		LanguageActivity screen = openLanguages();
		// Row 1 is French, the second language in the feed, so its Language carries the French
		// editions URL.
		Intent intent = tap(screen, languageList(screen), 1);
		assertEquals(EditionActivity.class.getName(), intent.getComponent().getClassName());
		Language language = (Language) intent.getSerializableExtra("Language");
		assertEquals("French", language.Language);
		assertEquals(AppContext.FEED_URL + "editions_fr.xml", language.URL);
	}

	@Test
	public void editionsListMonthsAndTapOpensMagazines() throws Exception {
		EditionActivity screen = openEditions(0);
		ListView list = waitForRows((ListView) screen.findViewById(R.id.listview));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("January 2026", rowText(list, 0, R.id.field_edition));
		assertEquals("February 2026", rowText(list, 1, R.id.field_edition));
		assertHasRoom(list);

		Intent intent = tap(screen, list, 1);
		assertEquals(MagazineActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("February 2026", ((Edition) intent.getSerializableExtra("Edition")).getMonth());
		assertEquals("English", ((Language) intent.getSerializableExtra("Language")).Language);

		// tap already consumed the first started Intent, so once disconnected a null next Intent
		// proves that the offline tap started nothing and only showed the toast.
		disconnect();
		list.performItemClick(null, 0, 0);
		waitForToast("Check Internet Connection!");
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void magazinesListNamesAndCovers() throws Exception {
		MagazineActivity screen = openMagazines(editionIntent(0, 0));
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(i == 0 ? "Morning Review" : "Evening Digest", ((TextView) row.findViewById(R.id.field_name)).getText().toString());
			// Covers arrive after the row is built, so each row's image is waited for rather than
			// checked straight away.
			waitForImage((ImageView) row.findViewById(R.id.image_cover));
		}
	}

	/** A cover that arrives after its row view went to another magazine stays off that view. */
	@Test
	public void lateCoverKeepsToItsRow() throws Exception {
		MagazineActivity screen = openMagazines(editionIntent(0, 0));
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		Adapter adapter = list.getAdapter();
		final Magazine first = (Magazine) adapter.getItem(0);
		Magazine second = (Magazine) adapter.getItem(1);
		// Clearing the first cover makes its row fetch the cover in the background. The same row
		// view is then immediately rebound to the second magazine, whose one-pixel cover is
		// already set.
		first.Cover_Image = null;
		second.Cover_Image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		View row = adapter.getView(0, null, list);
		adapter.getView(1, row, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.Cover_Image != null;
			}
		});
		// After the first cover has loaded, the test allows time for its delivery to be posted and
		// then drains the main looper. The view must still show the second magazine's bitmap, not
		// the late one.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView cover = (ImageView) row.findViewById(R.id.image_cover);
		assertSame(second.Cover_Image, ((BitmapDrawable) cover.getDrawable()).getBitmap());
	}

	@Test
	public void magazinesWithoutFeedCloseTheScreen() throws Exception {
		// The Edition keeps its month but points to a file the feed does not serve, so the
		// magazine screen's load fails.
		Intent intent = editionIntent(0, 0).putExtra("Edition", edition("January 2026", AppContext.FEED_URL + "missing.xml"));
		MagazineActivity screen = start(MagazineActivity.class, intent);
		waitForToast("No Data Available");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mainScreenShowsBothMagazines() throws Exception {
		MainActivity screen = openMainScreen(1);
		assertEquals("Morning Review", ((TextView) screen.findViewById(R.id.field_magazine_name1)).getText().toString());
		assertEquals("Evening Digest", ((TextView) screen.findViewById(R.id.field_magazine_name2)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.progressLayout).getVisibility());
	}

	/** Started with no connection, the screen has no magazines: its buttons then do nothing. */
	@Test
	public void mainScreenButtonsWaitForTheirMagazines() throws Exception {
		Intent intent = editionIntent(0, 0).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved before disconnecting and restored after the toast. The
		// button clicks then run online, and nothing starting shows that the buttons depend on
		// loaded magazines rather than on the connection.
		NetworkInfo network = manager.getActiveNetworkInfo();
		disconnect();
		MainActivity screen = start(MainActivity.class, intent);
		waitForToast(AppContext.NETWORK_MSG);
		shadowOf(manager).setActiveNetworkInfo(network);
		int[] buttons = { R.id.btn_pdf_1, R.id.btn_pdf_2, R.id.btn_ePub_1, R.id.btn_ePub_2, R.id.btn_play_1, R.id.btn_play_2 };
		for (int id : buttons) {
			screen.findViewById(id).performClick();
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void mainScreenLackingOneTypeCloses() throws Exception {
		// Every Type 2 is rewritten as Type 1, so the edition has no magazine of the second type
		// that the main screen needs.
		Intent intent = editionIntent(0, 0).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("Edition", edition("January 2026", editedFeed("en_2026_01.xml", "<Type>2</Type>", "<Type>1</Type>")));
		Activity screen = start(MainActivity.class, intent);
		waitForToast("No Data Available");
		assertTrue(screen.isFinishing());
	}

	/**
	 * getView is called with no view to reuse, so each call builds a fresh row for that position.
	 */
	static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
