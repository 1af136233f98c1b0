/*
 * Turns XML from a reader or a string into a JDOM Document, and a Document back into text. JDOM's
 * checked parse and read errors are rethrown as unchecked RuntimeExceptions, so callers need no
 * throws clause.
 */
package com.melvetia.autobuild.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Parses XML into JDOM documents and writes them back as text.
 */
public class JDomUtil {

	public static Document parse(Reader reader) {
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			return builder.build(reader);
		} catch (JDOMException e) {
			// The parser's own message follows "Invalid XML: ", so the reason for the failure
			// stays visible, and the JDOMException is kept as the cause.
			throw new RuntimeException("Invalid XML: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Document parse(String xml) {
		return parse(new StringReader(xml));
	}

	public static String docToString(Document doc) {
		return new XMLOutputter().outputString(doc);
	}
}
