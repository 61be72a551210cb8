/*
 * Turns the language list XML into Language objects during a SAX parse. startElement creates a new
 * current Language at each Language tag. characters gathers text into one shared builder.
 * endElement puts the trimmed text into the current Language and, at the Language close tag, adds
 * it to the list. Tags match on localName, ignoring case, so "language" and "Language" are treated
 * the same.
 */
package com.app.parser;

import com.app.datamodel.Language;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects each Language element, with its Name and URL, of the language list.
 */
public class LanguageParser extends DefaultHandler {
	private ArrayList<Language> languageList = new ArrayList<Language>();
	private Language language;
	private StringBuilder builder = new StringBuilder();

	private static final String TAG_LANGUAGE	= "Language";
	private static final String TAG_NAME	= "Name";
	private static final String TAG_URL	= "URL";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(TAG_LANGUAGE)) {
			language = new Language();
		}
		// Clearing the builder here and in endElement means each Name or URL holds only its own
		// text, without indentation whitespace or a previous element's text.
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase(TAG_NAME)) {
			// The Name element fills the Language field, which is the display text that
			// LanguageActivity lists.
			language.Language = builder.toString().trim();
		} else if (localName.equalsIgnoreCase(TAG_URL)) {
			language.URL = builder.toString().trim();
		} else if (localName.equalsIgnoreCase(TAG_LANGUAGE)) {
			languageList.add(language);
		}
		builder.setLength(0);
	}

	public ArrayList<Language> getLanguageList() {
		return languageList;
	}
}
