/*
 * Checks how MagazineParser stores a parsed magazine feed into DataBase, and the lookups the
 * screens later make. Before each test, the January English feed from FeedServer is parsed and
 * then the database is opened on the test application; after each test it is closed. Tests that
 * parse again close the database first and reopen it afterwards, in the same order that setup
 * uses.
 */
package com.app.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.magazines.AppContext;
import com.app.magazines.AppTest;
import com.app.parser.MagazineParser;
import com.app.parser.XMLParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MagazineParser into DataBase, and the lookups the screens make, on the stand-in's editions. */
public class CatalogueDataTest extends AppTest {
	private DataBase db;
	private Language language;

	@Before
	public void parseJanuary() throws Exception {
		language = new Language();
		language.Language = "English";
		// Only the language name is set. The parser is given this Language, and every stored
		// magazine reads back "English" as its Language.
		parse(AppContext.FEED_URL + "en_2026_01.xml");
		db = new DataBase(RuntimeEnvironment.getApplication());
		db.openDB();
	}

	@After
	public void close() {
		db.closeDB();
	}

	private void parse(String url) throws Exception {
		XMLParser.parseMagazine(url, new MagazineParser(language, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void parsedMagazinesKeepTheirChaptersAndAreReplaced() throws Exception {
		ArrayList<Magazine> magazines = db.getMagazineList();
		assertEquals(2, magazines.size());
		for (Magazine magazine : magazines) {
			assertEquals("English", magazine.Language);
			assertEquals("January 2026", magazine.Edition);
			List<Audio> chapters = db.getAudioList(magazine.ID);
			assertEquals(2, chapters.size());
			assertEquals(magazine.Name + " Chapter 1", chapters.get(0).Title);
			assertEquals(AppContext.FEED_URL + "chapter2.mp3", chapters.get(1).URL);
		}
		assertEquals("1", magazines.get(0).Type);
		assertEquals(AppContext.FEED_URL + "magazine.epub", magazines.get(1).ePUB_Source);

		// The January magazine's ID is kept. After the February parse there are still two
		// magazines and this ID has no chapters, which shows the new edition replaced the old rows
		// rather than being added to them.
		String januaryID = magazines.get(0).ID;
		db.closeDB();
		parse(AppContext.FEED_URL + "en_2026_02.xml");
		db.openDB();
		magazines = db.getMagazineList();
		assertEquals(2, magazines.size());
		assertEquals("February 2026", magazines.get(0).Edition);
		assertEquals(2, db.getAudioList(magazines.get(1).ID).size());
		assertEquals(0, db.getAudioList(januaryID).size());
	}

	/** A magazine with no chapters, first or after one that has them, is saved with none. */
	@Test
	public void magazinesWithoutChaptersGetNone() throws Exception {
		String notes = "<Magazine><Name>Notes</Name></Magazine>";
		// A chapterless Notes magazine is inserted after each closing Magazine tag and right after
		// the opening Magazines tag. The result is Notes, Morning, Notes, Evening, Notes: the even
		// positions 0, 2 and 4 have no chapters and the odd positions keep two each.
		String feed = editedFeed("en_2026_01.xml", "</Magazine>", "</Magazine>" + notes, "<Magazines>", "<Magazines>" + notes);
		db.closeDB();
		parse(feed);
		db.openDB();
		ArrayList<Magazine> magazines = db.getMagazineList();
		assertEquals(5, magazines.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(i % 2 == 0 ? 0 : 2, db.getAudioList(magazines.get(i).ID).size());
		}
	}

	@Test
	public void getMagazineMatchesEditionAndType() {
		// getMagazine matches both the edition month and the type. An unknown type, or an edition
		// that was not stored, gives null.
		assertEquals("Morning Review", db.getMagazine("January 2026", "1").Name);
		assertEquals("Evening Digest", db.getMagazine("January 2026", "2").Name);
		assertNull(db.getMagazine("January 2026", "3"));
		assertNull(db.getMagazine("February 2026", "1"));
	}
}
