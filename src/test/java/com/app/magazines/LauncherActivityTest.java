/*
 * Covers the splash screen. It shows one of AppQuote's quotes, fetches the language list, then
 * starts the language screen and finishes. With no network it only shows a toast. With the feed
 * down, or with a request that is held and then dropped, it reports the service as unavailable and
 * starts nothing.
 */
package com.app.magazines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import feed.FeedServer;

public class LauncherActivityTest extends AppTest {

	/** The app's start: the splash fetches the language list and opens the language screen. */
	@Test
	public void startShowsQuoteThenLanguageList() throws Exception {
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		String quote = ((TextView) splash.findViewById(R.id.field_quote)).getText().toString();
		assertTrue(Arrays.asList(AppQuote.quotes).contains(quote));

		Intent next = waitForStarted(splash);
		assertEquals(LanguageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ListView list = languageList(start(LanguageActivity.class, next));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("English", list.getAdapter().getItem(0));
		assertEquals("French", list.getAdapter().getItem(1));
	}

	@Test
	public void noNetworkAsksForConnection() throws Exception {
		disconnect();
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		waitForToast("Internet Connection Required!");
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	/** Back waits while the language list is loading: the feed here holds the request. */
	@Test
	public void backWaitsForTheLanguageList() throws Exception {
		// FeedServer is stopped and a bare socket is bound to the same loopback port. The socket
		// accepts the splash's request but never answers, so the language fetch stays in progress
		// while Back is pressed. The 10 second accept timeout makes the test fail instead of
		// hanging.
		FeedServer.stop();
		ServerSocket feed = new ServerSocket(8080, 1, InetAddress.getLoopbackAddress());
		feed.setSoTimeout(10000);
		try {
			LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			Socket request = feed.accept();
			splash.onBackPressed();
			assertFalse(splash.isFinishing());
			// Closing the accepted connection ends the held fetch with an error, which the splash
			// reports with the service toast.
			request.close();
			waitForToast("Service Temporarily Unavailable");
		} finally {
			feed.close();
			// FeedServer is restarted in finally so that later tests find the feed up even if an
			// assertion failed.
			FeedServer.start();
		}
	}

	@Test
	public void unreachableFeedReportsService() throws Exception {
		FeedServer.stop();
		try {
			LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			waitForToast("Service Temporarily Unavailable");
			assertNull(shadowOf(splash).getNextStartedActivity());
		} finally {
			FeedServer.start();
		}
	}
}
