/*
 * Reads a magazine catalogue from a SAX event stream and stores it in the app database under the
 * given language. When the document starts, it clears all saved magazines and audio. Each Magazine
 * element fills one Magazine object, and each Chapter element fills an Audio object that is added
 * to the current list. When a Magazine closes, the magazine is saved first and its returned ID
 * links the audio list to it. The handler relies on SAX calling start, characters and end events
 * in order.
 */
package com.app.parser;

import android.content.Context;
import android.util.Log;

import com.app.datamodel.Audio;
import com.app.datamodel.DataBase;
import com.app.datamodel.Language;
import com.app.datamodel.Magazine;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MagazineParser extends DefaultHandler {
	private DataBase 		db;
	/**
	 * The record being filled right now. Name and the other magazine fields assume a Magazine
	 * element is open, and Title and Audio assume a Chapter element is open.
	 */
	private Magazine		magazine;
	private Audio			audio;
	private List<Audio>	audioList;
	
	/**
	 * Holds only the latest characters() chunk and is used only for log output. The stored values
	 * come from builder.
	 */
	private String text;
	
	private static final String TAG_MAGAZINE	= "Magazine";
	private static final String TAG_NAME	= "Name";
	private static final String TAG_EDITION	= "Edition";
	private static final String TAG_TYPE 	= "Type";
	private static final String TAG_COVER	= "Cover";
	private static final String TAG_PDF	= "Pdf";
	private static final String TAG_EPUB	= "ePUB";
	private static final String TAG_TABLECONTENT	= "TableContent";
	private static final String TAG_CHAPTER 	= "Chapter";
	private static final String TAG_TITLE	= "Title";
	private static final String TAG_URL 	= "Audio";
	
	private Language language;
	/**
	 * Collects all character data since the last end tag, including indentation before child start
	 * tags. The trim() in endElement removes that indentation.
	 */
	private StringBuilder builder;
	public MagazineParser(Language language,Context context){
		this.language=language;
		db = new DataBase(context);
		builder= new StringBuilder();
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		db.openDB();
		db.clearMagazine();
		db.clearAudio();
		db.closeDB();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
        // Tags are matched on localName, ignoring case, so "magazine" and "MAGAZINE" both match.
        if (localName.equalsIgnoreCase(TAG_MAGAZINE)) {
        	magazine= new Magazine();
        	// A magazine with no TableContent has no chapters, not the previous magazine's.
        	audioList = new ArrayList<Audio>();
        } else if(localName.equalsIgnoreCase(TAG_TABLECONTENT)) {
        	audioList = new ArrayList<Audio>();
        }else if(localName.equalsIgnoreCase(TAG_CHAPTER)){
        	audio= new Audio();
        }
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several calls, so the chunks are appended rather
		// than replaced.
		text = new String(ch,start,length);
		builder.append(text);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Copies the trimmed buffer, so "\n   Spring Issue " becomes "Spring Issue".
		if(localName.equalsIgnoreCase(TAG_NAME)){
			Log.e("Magazine", ""+text);
			magazine.Name=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_EDITION)){
			Log.e("Edition", ""+text);
			magazine.Edition=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_TYPE)){
			Log.e("Type", ""+text);
			magazine.Type=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_COVER)){
			Log.e("Cover_Source", ""+text);
			magazine.Cover_Source=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_PDF)){
			Log.e("PDF_Source", ""+text);
			magazine.PDF_Source=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_EPUB)){
			Log.e("ePUB_Source", ""+text);
			magazine.ePUB_Source=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_TITLE)){
			Log.e("Title", ""+text);
			audio.Title=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_URL)){
			Log.e("URL", ""+text);
			audio.URL=builder.toString().trim();
			builder.setLength(0);
		}else if(localName.equalsIgnoreCase(TAG_CHAPTER)){
			Log.e("Audio", ""+text);
			// audioList is created anew when a Magazine or a TableContent starts.
			audioList.add(audio);
		}else if(localName.equalsIgnoreCase(TAG_MAGAZINE)){
			db.openDB();
			// The ID returned here is the key for the audio rows, so the magazine must be saved
			// before saveAudioList.
			String MagazineID=db.saveMagazine(language.Language, magazine);
			Log.e("MagazineID", ""+MagazineID);
			db.saveAudioList(MagazineID, audioList);
			db.closeDB();
		}
		text="";
		// The buffer is cleared after every end tag, even unmatched ones, so text from one element
		// never leaks into the next.
		builder.setLength(0);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
}
