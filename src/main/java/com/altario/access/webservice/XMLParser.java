/*
 * Base for SAX handlers that read an XML response: a subclass implements handleResponse, calls
 * parse with the response entity, and gets element callbacks while characters gathers text into
 * elementValue whenever recordValue is set. One factory and one parser are kept statically and
 * shared by all subclasses.
 */
package com.altario.access.webservice;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XMLParser extends DefaultHandler implements WSParser {

	protected boolean recordValue;
	protected String elementValue;

	private static SAXParserFactory mParserFactory;
	private static SAXParser mParser;

	/**
	 * Builds the factory and parser on the first call and returns the same parser instance on
	 * every later call.
	 */
	public static SAXParser getParser() throws ParserConfigurationException, SAXException {

		if (mParserFactory == null) {
			mParserFactory = SAXParserFactory.newInstance();
			// subclasses match on localName, which only a namespace-aware reader fills
			mParserFactory.setNamespaceAware(true);
			// do not resolve external entities from server responses
			mParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}

		if (mParser == null)
			mParser = mParserFactory.newSAXParser();

		return mParser;
	}

	@Override
	public abstract void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException;

	@Override
	public abstract void endElement(String uri, String localName, String qName) throws SAXException;

	@Override
	public abstract void handleResponse(HttpResponse response) throws IOException;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text of one element can arrive in several chunks, which are appended; "ab" then "cd"
		// leaves "abcd". elementValue must be non-null whenever recordValue is true.
		if (recordValue) {
			if (elementValue.equals(""))
				elementValue = new String(ch, start, length);
			else
				elementValue = elementValue.concat(new String(ch, start, length));
		}

	}

	protected void parse(HttpEntity entity) throws ParserConfigurationException, SAXException, FactoryConfigurationError, IllegalStateException, IOException {
		SAXParser parser = getParser();
		// Streams the entity content through the shared parser with this object as the handler.
		parser.parse(entity.getContent(), this);
	}

}
