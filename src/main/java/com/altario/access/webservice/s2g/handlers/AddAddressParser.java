/*
 * Parses the XML reply to an add-address request and returns the caller's Address through
 * UserCallbackDelegate with the server-assigned Id set on it. handleResponse passes a 200 body to
 * the inherited SAX parse, and endElement reports the address when Id closes. Other statuses and
 * parse exceptions report a null address.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserCallbackDelegate;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddAddressParser extends XMLParser {

	private final String ID_ELEMENT = "Id";

	private UserCallbackDelegate delegate;
	private Address address;
	/**
	 * Stays -1 until handleResponse stores the HTTP status, so a failure reported before that
	 * carries -1.
	 */
	private int responseCode = -1;

	public AddAddressParser(UserCallbackDelegate delegate, Address address) {
		this.delegate = delegate;
		this.address = address;
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					super.parse(entity);
				} catch (IllegalStateException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (SAXException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					connectionFailed();
					e.printStackTrace();
				}
			}
		}
		else
			delegate.addAddressCallback(null, responseCode);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clearing elementValue here means endElement reads only this Id's text.
		if (localName.equals(ID_ELEMENT)) {
			this.recordValue = true;
			this.elementValue = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals(ID_ELEMENT)) {
			this.recordValue = false;
			this.address.setId(elementValue);
			// The add is reported only here, after the Id is on the Address, so a 200 reply is
			// signalled when an Id element closes.
			this.delegate.addAddressCallback(this.address, responseCode);
		}
	}

	@Override
	public void connectionFailed() {
		// When reached from handleResponse's catch blocks, responseCode is still 200, so the
		// delegate gets a null address with 200.
		delegate.addAddressCallback(null, responseCode);
	}

}
