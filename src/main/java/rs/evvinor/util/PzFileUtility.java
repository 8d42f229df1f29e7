/*
 * Loads classpath resources: getReportFileAsInputStream opens one by path through the given
 * ClassLoader, and loadXML parses such a stream into a DOM Document.
 */
package rs.evvinor.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Citanje XML i izvestaja sa classpath-a.
 */
public final class PzFileUtility {
	private PzFileUtility() {
	}

	public static Document loadXML(String putanja, ClassLoader cl) throws Exception {
		// try-with-resources closes the stream whether parsing succeeds or throws.
		try (InputStream in = getReportFileAsInputStream(putanja, cl)) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// With this feature set, any input that contains a DOCTYPE declaration makes parse
			// throw instead of being read.
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(in);
		}
	}

	public static InputStream getReportFileAsInputStream(String putanja, ClassLoader cl) throws IOException {
		InputStream in = cl.getResourceAsStream(putanja);
		// A missing resource is reported as a FileNotFoundException naming the path, instead of
		// returning null.
		if (in == null) {
			throw new FileNotFoundException("Nije pronadjen fajl " + putanja);
		}
		return in;
	}
}
