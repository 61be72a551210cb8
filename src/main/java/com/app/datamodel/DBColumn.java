/*
 * Column-name constants grouped by table; each string must match a column in the CREATE TABLE
 * statements in DataBase. The audio MAGAZINE_ID constant names the ID column, which holds the
 * owning magazine's id.
 */
package com.app.datamodel;

public class DBColumn {
	
	interface LanguageColumn {
		String LANGUAGE = "Language";
		String URL = "URL";
	}
	
	interface EditionColumn {
		String EDITION_LANGUAGE = "Language";
		String EDITION_MONTH = "Month";
		String EDITION_URL = "URL";
	}
	
	interface MagazineColumn {
		String EDITION = "Edition";
		String NAME = "Name";
		String TYPE = "Type";
		String EDITION_LANGUAGE = "Language";
		String COVER_SOURCE = "Cover_Source";
		String PDF_SOURCE = "PDF_Source";
		String ePUB_SOURCE = "ePUB_Source";
	}
	
	interface AudioColumn {
		String MAGAZINE_ID = "ID";
		String AUDIO_TITLE = "Title";
		String AUDIO_URL = "URL";
	}
}
