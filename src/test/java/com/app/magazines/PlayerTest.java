/*
 * Covers the chapter list and the audio player. Chapters are opened from a magazine row or from
 * the main screen. The tests step between chapters, play, pause and seek on Robolectric's shadow
 * media player, download a chapter, share the app's APK and open the more-apps page. Stepping
 * works through the chapter list: the player finishes, and the list, when paused and resumed,
 * starts the next chapter's player. tick advances the main looper's clock so the player's posted
 * updates run.
 */
package com.app.magazines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.datamodel.Audio;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PlayerTest extends AppTest {

	/** The chapter list of the first magazine, as its play button on the magazine screen opens it. */
	static ActivityController<PlayListActivity> openChapters() throws Exception {
		MagazineActivity magazines = openMagazines(editionIntent(0, 0));
		row(magazines, 0).button_audio.performClick();
		// The magazine screen only records the Intent it starts. The chapter list is built from
		// that Intent as a controller so tests can pause and resume it.
		return Robolectric.buildActivity(PlayListActivity.class, shadowOf(magazines).getNextStartedActivity()).setup();
	}

	static PlayerActivity openPlayer(PlayListActivity chapters, int chapter) throws Exception {
		return start(PlayerActivity.class, tap(chapters, (ListView) chapters.findViewById(R.id.listview), chapter));
	}

	static String title(Intent player) {
		return ((Audio) player.getSerializableExtra("Audio")).Title;
	}

	@Test
	public void chapterListOpensPlayerAndSteps() throws Exception {
		ActivityController<PlayListActivity> controller = openChapters();
		PlayListActivity chapters = controller.get();
		assertEquals("Morning Review", ((TextView) chapters.findViewById(R.id.field_magazine)).getText().toString());
		ListView list = (ListView) chapters.findViewById(R.id.listview);
		assertEquals("Morning Review Chapter 1", CatalogueTest.rowText(list, 0, R.id.field_title));
		assertEquals("Morning Review Chapter 2", CatalogueTest.rowText(list, 1, R.id.field_title));
		assertHasRoom(list);

		PlayerActivity player = openPlayer(chapters, 0);
		assertEquals("Morning Review Chapter 1", ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertHasRoom(player.findViewById(R.id.playerLayout));
		assertButtonsFit(player, R.id.btnPrevious, R.id.btnBackward, R.id.btnPlay, R.id.btnForward, R.id.btnNext);
		player.findViewById(R.id.btnNext).performClick();
		assertTrue(player.isFinishing());
		// Next finished the player. Pausing and resuming the list is what makes it start chapter
		// 2.
		controller.pause().resume();
		assertEquals("Morning Review Chapter 2", title(shadowOf(chapters).getNextStartedActivity()));

		player = openPlayer(chapters, 0);
		// Previous on the first chapter leads to no new player, because there is no chapter before
		// it.
		player.findViewById(R.id.btnPrevious).performClick();
		controller.pause().resume();
		assertNull(shadowOf(chapters).getNextStartedActivity());
	}

	@Test
	public void playerPlaysPausesAndSeeks() throws Exception {
		// Registers a 65000 ms duration for chapter 1's URL with the shadow player. 65000 ms is 65
		// seconds, which formats as "1:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppContext.FEED_URL + "chapter1.mp3"),
				new ShadowMediaPlayer.MediaInfo(65000, 0));
		PlayerActivity player = openPlayer(openChapters().get(), 0);
		ImageButton play = (ImageButton) player.findViewById(R.id.btnPlay);
		TextView elapsed = (TextView) player.findViewById(R.id.songCurrentDurationLabel);
		tick();
		assertEquals("1:05", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		// Playback starts by itself once the player opens, so the button already shows pause.
		assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

		play.performClick();
		assertEquals(R.drawable.button_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		// While paused at the start, Forward moves the position, and the label then reads 0:05.
		player.findViewById(R.id.btnForward).performClick();
		tick();
		assertEquals("0:05", elapsed.getText().toString());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.songProgressBar);
		// Releasing the seek bar at 50 percent seeks to 50 × 65000 / 100 = 32500 ms. That shows as
		// "0:32" because seconds are truncated, and 32500 × 100 / 65000 puts the bar back at
		// exactly 50.
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		tick();
		assertEquals("0:32", elapsed.getText().toString());
		assertEquals(50, seekBar.getProgress());

		play.performClick();
		assertEquals(R.drawable.button_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
	}

	/** Checks that each button lies whole within the screen's width and is at least 48dp wide. */
	static void assertButtonsFit(PlayerActivity player, int... ids) {
		DisplayMetrics metrics = player.getResources().getDisplayMetrics();
		for (int id : ids) {
			View button = player.findViewById(id);
			int[] location = new int[2];
			button.getLocationOnScreen(location);
			String name = player.getResources().getResourceEntryName(id);
			assertTrue(name + " is off the screen", location[0] >= 0 && location[0] + button.getWidth() <= metrics.widthPixels);
			// 48dp is converted to pixels with the screen density, so at a density of 2 a button
			// must be at least 96 pixels wide.
			assertTrue(name + " is under 48dp wide", button.getWidth() >= 48 * metrics.density);
		}
	}

	static void tick() {
		// Each tick moves the main looper's clock forward by 150 ms and runs whatever has become
		// due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
	}

	/** From the two-magazine screen: the chapter is saved under its language, magazine and edition. */
	@Test
	public void chapterDownloadsIntoItsFolder() throws Exception {
		MainActivity main = openMainScreen(0);
		main.findViewById(R.id.btn_play_1).performClick();
		PlayListActivity chapters = start(PlayListActivity.class, shadowOf(main).getNextStartedActivity());
		// Chapter 2 has no media info registered, and its playback fails here, as the toast shows.
		// Its download button still works.
		PlayerActivity player = openPlayer(chapters, 1);
		waitForToast("Failed to Play Audio.Try Again");

		player.findViewById(R.id.download_btn).performClick();
		waitForToast("Downloaded Successfully!");
		File file = findSaved(Environment.getExternalStorageDirectory(), "Audio_Chapter_2.mp3");
		// Unlike magazine files, a chapter's folder path includes the magazine name between the
		// language and the edition.
		assertSavedAt("English/Morning Review/January 2026/Audio_Chapter_2.mp3", file);
		assertArrayEquals(Files.readAllBytes(new File("stubs/feed/files/chapter2.mp3").toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void shareSendsTheApk() throws Exception {
		PlayerActivity player = openPlayer(openChapters().get(), 0);
		player.findViewById(R.id.share_btn).performClick();
		Intent chooser = waitForStarted(player);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File apk = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The share sends a copy of the installed package placed directly in external storage,
		// with the same bytes as the package code path.
		assertEquals(Environment.getExternalStorageDirectory(), apk.getParentFile());
		assertTrue(apk.getName().endsWith(".apk"));
		assertArrayEquals(Files.readAllBytes(new File(player.getPackageCodePath()).toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void moreAppsShowsThePage() throws Exception {
		PlayerActivity player = openPlayer(openChapters().get(), 0);
		player.findViewById(R.id.apps_btn).performClick();
		MoreAppsActivity more = start(MoreAppsActivity.class, waitForStarted(player));
		WebView page = (WebView) ((ViewGroup) more.findViewById(android.R.id.content)).getChildAt(0);
		// The page is checked through the last URL the WebView loaded, which must be
		// MORE_APPS_URL.
		assertEquals(AppContext.MORE_APPS_URL, shadowOf(page).getLastLoadedUrl());
	}
}
