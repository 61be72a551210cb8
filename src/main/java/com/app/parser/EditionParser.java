/*
 * Turns an editions XML document into Edition objects during a SAX parse. startElement creates a
 * new current Edition at each Edition tag. characters gathers text into one shared builder.
 * endElement stores the trimmed text in the current Edition's Month or URL, and at the Edition
 * close tag adds that Edition to the list, which getEditionList returns once the parse ends. Tags
 * match on localName, ignoring case, which XMLParser's namespace-aware parse supplies.
 */
package com.app.parser;

import com.app.datamodel.Edition;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects each Edition element, with its Month and URL, of a language's editions.
 */
public class EditionParser extends DefaultHandler {
	private ArrayList<Edition> editionList = new ArrayList<Edition>();
	private Edition edition;
	private StringBuilder builder = new StringBuilder();

	private static final String TAG_EDITION	= "Edition";
	private static final String TAG_MONTH	= "Month";
	private static final String TAG_URL	= "URL";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equalsIgnoreCase(TAG_EDITION)) {
			edition = new Edition();
		}
		// The builder is cleared at every start tag and again at every end tag. This stops
		// whitespace between tags, or a sibling's text, from ending up in the next Month or URL
		// value.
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
		if (localName.equalsIgnoreCase(TAG_MONTH)) {
			edition.setMonth(builder.toString().trim());
		} else if (localName.equalsIgnoreCase(TAG_URL)) {
			edition.setURL(builder.toString().trim());
		} else if (localName.equalsIgnoreCase(TAG_EDITION)) {
			editionList.add(edition);
		}
		builder.setLength(0);
	}

	public ArrayList<Edition> getEditionList() {
		return editionList;
	}
}
