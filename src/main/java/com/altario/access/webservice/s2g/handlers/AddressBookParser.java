/*
 * Builds an AddressBook from the SAX events of an address-book XML reply and delivers it through
 * UserCallbackDelegate. startElement creates the container objects as their elements open and
 * starts text capture for leaf fields. endElement copies the captured text onto the current
 * Address or onto the book and appends each finished Address to the list. It attaches the list
 * when Addresses closes and reports the book when AddressBook closes. The objects are shared
 * fields, so the XML must nest AddressBook, Addresses, Address and the fields in that order.
 * Non-200 statuses and parse exceptions report a null book.
 */
package com.altario.access.webservice.s2g.handlers;

import com.altario.CircularData.s2g.data.Address;
import com.altario.CircularData.s2g.data.AddressBook;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.s2g.callback.UserCallbackDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AddressBookParser extends XMLParser {

	private final String ADDRESS_BOOK_ELEMENT = "AddressBook";
	private final String ADDRESSES_ELEMENT = "Addresses";
	private final String ADDRESS_ELEMENT = "Address";
	private final String ID_ELEMENT = "Id";
	private final String STREET_1_ELEMENT = "Street1";
	private final String STREET_2_ELEMENT = "Street2";
	private final String STREET_3_ELEMENT = "Street3";
	private final String CITY_ELEMENT = "City";
	private final String REGION_ELEMENT = "Region";
	private final String COUNTRY_CODE_ELEMENT = "CountryCode";
	private final String POSTAL_CODE_ELEMENT = "PostalCode";
	private final String PHONE_1_ELEMENT = "Phone1";
	private final String PHONE_2_ELEMENT = "Phone2";
	private final String PHONE_1_IS_MOBILE_ELEMENT = "Phone1IsMobile";
	private final String PHONE_2_IS_MOBILE_ELEMENT = "Phone2IsMobile";
	private final String FIRST_NAME_ELEMENT = "FirstName";
	private final String LAST_NAME_ELEMENT = "LastName";
	private final String DEFAULT_BILLING_ID = "DefaultBillingId";
	private final String DEFAULT_SHIPPING_ID = "DefaultShippingId";

	private UserCallbackDelegate delegate;
	/**
	 * The Address being filled; it is replaced at each Address start tag, so leaf fields go to the
	 * most recently opened Address.
	 */
	private Address address;
	private AddressBook addressBook;
	private ArrayList<Address> addressList;
	/**
	 * Stays -1 until handleResponse stores the status.
	 */
	private int responseCode = -1;

	public AddressBookParser(UserCallbackDelegate delegate) {
		this.delegate = delegate;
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
			delegate.getAddressBookCallback(null, responseCode);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Each container is created when its element opens, before any child needs it; a field
		// element outside its container would reach a null or earlier object.
		if (localName.equals(ADDRESS_BOOK_ELEMENT)) {
			this.addressBook = new AddressBook();
		} else if (localName.equals(ADDRESSES_ELEMENT)) {
			this.addressList = new ArrayList<Address>();
		} else if (localName.equals(ADDRESS_ELEMENT)) {
			this.address = new Address();
		} else if (localName.equals(ID_ELEMENT) || localName.equals(STREET_1_ELEMENT) || localName.equals(STREET_2_ELEMENT)
				|| localName.equals(STREET_3_ELEMENT) || localName.equals(CITY_ELEMENT) || localName.equals(REGION_ELEMENT)
				|| localName.equals(COUNTRY_CODE_ELEMENT) || localName.equals(POSTAL_CODE_ELEMENT) || localName.equals(REGION_ELEMENT)
				|| localName.equals(PHONE_1_ELEMENT) || localName.equals(PHONE_2_ELEMENT) || localName.equals(PHONE_1_IS_MOBILE_ELEMENT)
				|| localName.equals(PHONE_2_IS_MOBILE_ELEMENT) || localName.equals(FIRST_NAME_ELEMENT) || localName.equals(LAST_NAME_ELEMENT)
				|| localName.equals(DEFAULT_BILLING_ID) || localName.equals(DEFAULT_SHIPPING_ID)) {
			// All leaf fields share one text buffer: elementValue is reset here and read when the
			// element closes.
			this.recordValue = true;
			this.elementValue = "";
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// The book is reported when the root closes, after its addresses and default ids are in
		// place.
		if (localName.equals(ADDRESS_BOOK_ELEMENT))
			this.delegate.getAddressBookCallback(this.addressBook, responseCode);
		else if (localName.equals(ADDRESSES_ELEMENT))
			this.addressBook.setAddressList(addressList);
		else if (localName.equals(ADDRESS_ELEMENT))
			this.addressList.add(address);
		else if (localName.equals(ID_ELEMENT)) {
			this.recordValue = false;
			this.address.setId(elementValue);
		} else if (localName.equals(STREET_1_ELEMENT)) {
			this.recordValue = false;
			this.address.setStreet1(elementValue);
		} else if (localName.equals(STREET_2_ELEMENT)) {
			this.recordValue = false;
			this.address.setStreet2(elementValue);
		} else if (localName.equals(STREET_3_ELEMENT)) {
			this.recordValue = false;
			this.address.setStreet3(elementValue);
		} else if (localName.equals(CITY_ELEMENT)) {
			this.recordValue = false;
			this.address.setCity(elementValue);
		} else if (localName.equals(REGION_ELEMENT)) {
			this.recordValue = false;
			this.address.setRegion(elementValue);
		} else if (localName.equals(COUNTRY_CODE_ELEMENT)) {
			this.recordValue = false;
			this.address.setCountryCode(elementValue);
		} else if (localName.equals(POSTAL_CODE_ELEMENT)) {
			this.recordValue = false;
			this.address.setPostalCode(elementValue);
		} else if (localName.equals(PHONE_1_ELEMENT)) {
			this.recordValue = false;
			this.address.setPhone1(elementValue);
		} else if (localName.equals(PHONE_2_ELEMENT)) {
			this.recordValue = false;
			this.address.setPhone2(elementValue);
		} else if (localName.equals(PHONE_1_IS_MOBILE_ELEMENT)) {
			this.recordValue = false;
			// Boolean.parseBoolean turns "true" in any case into true and any other text,
			// including empty, into false.
			this.address.setPhone1Mobile(Boolean.parseBoolean(elementValue));
		} else if (localName.equals(PHONE_2_IS_MOBILE_ELEMENT)) {
			this.recordValue = false;
			this.address.setPhone2Mobile(Boolean.parseBoolean(elementValue));
		} else if (localName.equals(FIRST_NAME_ELEMENT)) {
			this.recordValue = false;
			this.address.setFirstName(elementValue);
		} else if (localName.equals(LAST_NAME_ELEMENT)) {
			this.recordValue = false;
			this.address.setLastName(elementValue);
		} else if (localName.equals(DEFAULT_BILLING_ID)) {
			this.recordValue = false;
			// The default billing and shipping ids are set on the book, not on an Address.
			this.addressBook.setDefaultBillingId(elementValue);
		} else if (localName.equals(DEFAULT_SHIPPING_ID)) {
			this.recordValue = false;
			this.addressBook.setDefaultShippingId(elementValue);
		}
	}

	@Override
	public void connectionFailed() {
		// When reached from handleResponse's catch blocks, responseCode is still 200, so the
		// delegate gets a null book with 200.
		delegate.getAddressBookCallback(null, responseCode);

	}

}
