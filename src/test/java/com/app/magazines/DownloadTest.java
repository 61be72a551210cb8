/*
 * Checks the download buttons on the magazine list and on the main screen. A saved file goes in
 * the app's folder under external storage, at language/edition/name followed by the edition. An
 * ACTION_VIEW Intent with the matching MIME type opens it, and its bytes equal those the feed
 * serves. A progress dialog shows during the download, reads "100 %" at the end and is dismissed.
 * A failed download shows a toast and opens no viewer.
 */
package com.app.magazines;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends AppTest {

	@Test
	public void magazinePdfIsSavedAndOpened() throws Exception {
		MagazineActivity screen = openMagazines(editionIntent(0, 0));
		row(screen, 0).button_pdf.performClick();
		ProgressBarDialog dialog = (ProgressBarDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		Intent viewer = waitForStarted(screen);
		assertSaved(viewer, "English/January 2026/Morning ReviewJanuary 2026.pdf", "application/pdf");
		// The dialog is checked only after the viewer has started, when it must already show 100
		// percent and be closed.
		assertEquals("100 %", ((TextView) dialog.findViewById(R.id.percentage)).getText().toString());
		assertFalse(dialog.isShowing());
		waitForToast("Download Completed!!!");
	}

	@Test
	public void mainScreenEpubIsSavedAndOpened() throws Exception {
		MainActivity screen = openMainScreen(1);
		screen.findViewById(R.id.btn_ePub_2).performClick();
		assertSaved(waitForStarted(screen), "English/February 2026/Evening DigestFebruary 2026.epub", "application/epub+zip");
	}

	/** A link the feed lacks, and a name that would leave the magazine's folder, both fail. */
	@Test
	public void failedDownloadsOpenNoViewer() throws Exception {
		// The second magazine is renamed so that its file name would climb two folders up, and the
		// ePUB links are pointed at a file the feed lacks.
		String feed = editedFeed("en_2026_01.xml", "<Name>Evening Digest</Name>", "<Name>../../Escaped</Name>",
				"magazine.epub", "missing.epub");
		MagazineActivity screen = openMagazines(editionIntent(0, 0).putExtra("Edition", edition("January 2026", feed)));
		// Row 0's ePUB fails because its link is missing. Row 1's PDF fails because of its name,
		// and the search below confirms that no such file was written anywhere under external
		// storage.
		row(screen, 0).button_epub.performClick();
		waitForToast("Download Failed.Try Again.");

		ShadowToast.reset();
		row(screen, 1).button_pdf.performClick();
		waitForToast("Download Failed.Try Again.");
		assertNull(findSaved(Environment.getExternalStorageDirectory(), "EscapedJanuary 2026.pdf"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	static void assertSaved(Intent viewer, String path, String type) throws Exception {
		File file = new File(viewer.getData().getPath());
		assertSavedAt(path, file);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(type, viewer.getType());
		assertEquals(Uri.fromFile(file), viewer.getData());
		// The served file to compare against is chosen by the saved file's extension, because both
		// magazines share one PDF and one ePUB.
		String name = file.getName().endsWith(".pdf") ? "magazine.pdf" : "magazine.epub";
		assertArrayEquals(Files.readAllBytes(new File("stubs/feed/files", name).toPath()), Files.readAllBytes(file.toPath()));
	}
}
