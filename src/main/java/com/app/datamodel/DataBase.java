/*
 * Keeps a local SQLite cache of languages, editions, magazines and audio tracks, and maps each
 * table's rows to and from the datamodel objects. Callers create an instance, call openDB to set
 * the db field, call clear, save or get methods, then call closeDB; every query and insert uses
 * that field, so openDB must come first. Saves insert one row per object with no de-duplication,
 * so callers replace a table's contents by clearing it before saving. Audio rows link to a
 * magazine only through the text id that saveMagazine returns.
 */
package com.app.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.app.datamodel.DBColumn.AudioColumn;
import com.app.datamodel.DBColumn.EditionColumn;
import com.app.datamodel.DBColumn.LanguageColumn;
import com.app.datamodel.DBColumn.MagazineColumn;

import java.util.ArrayList;
import java.util.List;

public class DataBase extends SQLiteOpenHelper {

	/** Database Tables **/

	interface Tables {
		/**
		 * These names must match the table names spelled out literally in onCreate, because the
		 * drops, queries and deletes use these constants.
		 */
		String LANGUAGE = "Language";
		String EDITION = "Edition";
		String MAGAZINE = "Magazine";
		String AUDIO = "Audio";
	}

	/** Database Name **/
	private static final String DATABASE_NAME = "JWMagazines.db";

	/** Schema Version **/
	private static final int SCHEMA_VERSION = 1;

	/** Database Object **/
	private SQLiteDatabase db;

	/** Context Objects **/
	private Context mContext;

	/**
	 * Nothing is opened here: the file is created, and onCreate run, only on the first
	 * getWritableDatabase call in openDB.
	 */
	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, SCHEMA_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table gets an auto-increment _id, which the getters read through BaseColumns._ID;
		// every other column is TEXT, so ids are read back as strings.
		db.execSQL("CREATE TABLE Language (_id INTEGER PRIMARY KEY AUTOINCREMENT,Language TEXT,URL TEXT)");
		db.execSQL("CREATE TABLE Edition (_id INTEGER PRIMARY KEY AUTOINCREMENT,Language TEXT,Month TEXT,URL TEXT)");
		db.execSQL("CREATE TABLE Magazine (_id INTEGER PRIMARY KEY AUTOINCREMENT,Language TEXT,Edition TEXT,Name TEXT,Type TEXT,Cover_Source TEXT,PDF_Source TEXT,ePUB_Source TEXT)");
		db.execSQL("CREATE TABLE Audio (_id INTEGER PRIMARY KEY AUTOINCREMENT,ID TEXT,Title TEXT,URL TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs when SCHEMA_VERSION rises above the stored version: every table is dropped and
		// recreated empty, so all cached rows must be fetched again.
		db.execSQL("DROP TABLE IF EXISTS " + Tables.LANGUAGE);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.EDITION);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.MAGAZINE);
		db.execSQL("DROP TABLE IF EXISTS " + Tables.AUDIO);
		onCreate(db);
	}

	/**
	 * Every data method below goes through the db field set here, so this must be called first on
	 * each instance.
	 */
	public void openDB() {
		db = getWritableDatabase();
	}

	public void closeDB() {
		super.close();
		db.close();
	}

	/**
	 * Appends one row per item and keeps existing rows, so duplicates pile up unless clearLanguage
	 * runs first; an empty list inserts nothing.
	 */
	public void saveLanguageList(ArrayList<Language> list) {
		for (Language item : list) {
			ContentValues values = new ContentValues();
			values.put(LanguageColumn.LANGUAGE, item.Language);
			values.put(LanguageColumn.URL, item.URL);
			db.insert(Tables.LANGUAGE, null, values);
		}
	}

	/**
	 * Every row is stamped with the language argument, because an Edition object carries no
	 * language of its own.
	 */
	public void saveEditionList(String language, ArrayList<Edition> list) {
		for (Edition item : list) {
			ContentValues values = new ContentValues();
			values.put(EditionColumn.EDITION_LANGUAGE, language);
			values.put(EditionColumn.EDITION_MONTH, item.getMonth());
			values.put(EditionColumn.EDITION_URL, item.getURL());
			db.insert(Tables.EDITION, null, values);
		}
	}

	public String saveMagazine(String language, Magazine magazine) {
		ContentValues values = new ContentValues();
		values.put(MagazineColumn.EDITION_LANGUAGE, language);
		values.put(MagazineColumn.EDITION, magazine.Edition);
		values.put(MagazineColumn.NAME, magazine.Name);
		values.put(MagazineColumn.TYPE, magazine.Type);
		values.put(MagazineColumn.COVER_SOURCE, magazine.Cover_Source);
		values.put(MagazineColumn.PDF_SOURCE, magazine.PDF_Source);
		values.put(MagazineColumn.ePUB_SOURCE, magazine.ePUB_Source);
		// insert returns the new _id, or -1 if the row was not written; it is turned into text, so
		// 7 becomes "7", the value saveAudioList expects as magazine_id.
		String id = "" + db.insert(Tables.MAGAZINE, null, values);
		Log.e("Magazine", id + " / " + magazine.Name + " / " + magazine.Edition + " / " + magazine.Type);
		return id;
	}

	/**
	 * magazine_id goes into the Audio table's ID column, the column getAudioList filters on.
	 */
	public void saveAudioList(String magazine_id, List<Audio> list) {
		for (Audio item : list) {
			ContentValues values = new ContentValues();
			values.put(AudioColumn.MAGAZINE_ID, magazine_id);
			values.put(AudioColumn.AUDIO_TITLE, item.Title);
			values.put(AudioColumn.AUDIO_URL, item.URL);
			db.insert(Tables.AUDIO, null, values);
		}
	}

	/**
	 * With no orderBy, rows come back in whatever order SQLite gives. An empty table yields an
	 * empty list, never null, because moveToFirst is then false and the loop is skipped.
	 */
	public ArrayList<Language> getLanguageList() {
		ArrayList<Language> list = new ArrayList<Language>();

		Cursor cur = db.query(Tables.LANGUAGE, null, null, null, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Language item = new Language();
					item.Id = cur.getString(cur.getColumnIndex(BaseColumns._ID));
					item.Language = cur.getString(cur.getColumnIndex(LanguageColumn.LANGUAGE));
					item.URL = cur.getString(cur.getColumnIndex(LanguageColumn.URL));
					list.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * No language filter is applied, so this returns every stored edition, and the stored Language
	 * column is not copied into the items.
	 */
	public ArrayList<Edition> getEditionList() {
		ArrayList<Edition> list = new ArrayList<Edition>();

		Cursor cur = db.query(Tables.EDITION, null, null, null, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Edition item = new Edition();
					item.ID = cur.getString(cur.getColumnIndex(BaseColumns._ID));
					String month = cur.getString(cur.getColumnIndex(EditionColumn.EDITION_MONTH));
					String url = cur.getString(cur.getColumnIndex(EditionColumn.EDITION_URL));
					item.setMonth(month);
					item.setURL(url);
					list.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Cover_Image has no column, so it stays null on every item returned.
	 */
	public ArrayList<Magazine> getMagazineList() {
		ArrayList<Magazine> list = new ArrayList<Magazine>();

		Cursor cur = db.query(Tables.MAGAZINE, null, null, null, null, null, null);

		if (cur != null) {
			Log.i("Magazine Size", "" + cur.getCount());
			if (cur.moveToFirst()) {
				do {
					Magazine item = new Magazine();
					item.ID = cur.getString(cur.getColumnIndex(BaseColumns._ID));
					item.Language = cur.getString(cur.getColumnIndex(MagazineColumn.EDITION_LANGUAGE));
					item.Edition = cur.getString(cur.getColumnIndex(MagazineColumn.EDITION));
					item.Name = cur.getString(cur.getColumnIndex(MagazineColumn.NAME));
					item.Type = cur.getString(cur.getColumnIndex(MagazineColumn.TYPE));
					item.Cover_Source = cur.getString(cur.getColumnIndex(MagazineColumn.COVER_SOURCE));
					item.PDF_Source = cur.getString(cur.getColumnIndex(MagazineColumn.PDF_SOURCE));
					item.ePUB_Source = cur.getString(cur.getColumnIndex(MagazineColumn.ePUB_SOURCE));
					list.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * Only the first matching row is used, and null is returned when none match; Language is not
	 * read, so it stays null on the result.
	 */
	public Magazine getMagazine(String edition, String type) {
		Magazine item = null;

		// The argument order, type then edition, must follow the order of the two placeholders.
		Cursor cur = db.query(Tables.MAGAZINE, null, MagazineColumn.TYPE + "=? AND " + MagazineColumn.EDITION + "=?",
				new String[] { String.valueOf(type), String.valueOf(edition) }, null, null, null);

		if (cur != null) {
			Log.i("Magazine Size", "" + cur.getCount());
			if (cur.moveToFirst()) {
				item = new Magazine();
				item.ID = cur.getString(cur.getColumnIndex(BaseColumns._ID));
				item.Edition = cur.getString(cur.getColumnIndex(MagazineColumn.EDITION));
				item.Name = cur.getString(cur.getColumnIndex(MagazineColumn.NAME));
				item.Type = cur.getString(cur.getColumnIndex(MagazineColumn.TYPE));
				item.Cover_Source = cur.getString(cur.getColumnIndex(MagazineColumn.COVER_SOURCE));
				item.PDF_Source = cur.getString(cur.getColumnIndex(MagazineColumn.PDF_SOURCE));
				item.ePUB_Source = cur.getString(cur.getColumnIndex(MagazineColumn.ePUB_SOURCE));
			}
			cur.close();
		}
		return item;
	}

	/**
	 * The row's own _id is not read, so Audio.ID stays null on each item; an unknown MagazineID
	 * gives an empty list.
	 */
	public List<Audio> getAudioList(String MagazineID) {
		ArrayList<Audio> list = new ArrayList<Audio>();

		Cursor cur = db.query(Tables.AUDIO, null, AudioColumn.MAGAZINE_ID + "=?",
				new String[] { String.valueOf(MagazineID) }, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Audio item = new Audio();
					item.MagazineID = cur.getString(cur.getColumnIndex(AudioColumn.MAGAZINE_ID));
					item.Title = cur.getString(cur.getColumnIndex(AudioColumn.AUDIO_TITLE));
					item.URL = cur.getString(cur.getColumnIndex(AudioColumn.AUDIO_URL));
					list.add(item);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return list;
	}

	/**
	 * A null where clause deletes every row; AUTOINCREMENT keeps later _id values above deleted
	 * ones, so ids are not reused.
	 */
	public void clearLanguage() {
		db.delete(Tables.LANGUAGE, null, null);
	}

	public void clearEdition() {
		db.delete(Tables.EDITION, null, null);
	}

	public void clearMagazine() {
		db.delete(Tables.MAGAZINE, null, null);
	}

	public void clearAudio() {
		db.delete(Tables.AUDIO, null, null);
	}

}
