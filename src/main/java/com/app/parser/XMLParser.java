package com.app.parser;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches an XML document and runs a namespace-aware SAX parse with the given handler, so the
 * handlers get each element's localName. Failures are thrown to the caller.
 */
public class XMLParser {

	public static void parseLanguage(String url, LanguageParser handler) throws Exception {
		parse(url, handler);
	}

	public static void parseEdition(String url, EditionParser handler) throws Exception {
		parse(url, handler);
	}

	public static void parseMagazine(String url, MagazineParser handler) throws Exception {
		parse(url, handler);
	}

	private static void parse(String url, DefaultHandler handler) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		InputStream input = new URL(url).openStream();
		try {
			factory.newSAXParser().parse(input, handler);
		} finally {
			input.close();
		}
	}
}
