package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.StoreLocatorRegion;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.StoreLocatorDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <b>Declaration</b>:<br>
 * public class RegionsParser extends XMLParser<br>
 *
 * <b>Description</b>:<br>
 * This class extends the XMLParser class to parse the XML of an {@link HttpResponse}<br>
 * and populates a list with an instance of {@link StoreLocatorRegion} for each region<br>
 * to be returned to the delegate class once the parsing is successful.
 *
 */
public class RegionsParser extends XMLParser {

	/**
	 * Region values are read only from these three child elements, and each is stored as plain
	 * text without Html decoding.
	 */
	private static final String REGION_ELEMENT = "Region";
	private static final String COUNTRY_ELEMENT = "Country";
	private static final String ISO_CODE_ELEMENT = "IsoCode";
	private static final String NAME_ELEMENT = "Name";

	/**
	 * Created once in the constructor, so endDocument passes an empty list, not null, when no
	 * Region appears.
	 */
	private ArrayList<StoreLocatorRegion> regionsList;
	/**
	 * Country, IsoCode and Name write to the region opened last, so they must come after a Region
	 * start.
	 */
	private StoreLocatorRegion region;

	private StoreLocatorDelegate delegate;
	/**
	 * -1 until handleResponse reads the status line, so an earlier connectionFailed reports -1.
	 */
	private int responseCode = -1;

	public RegionsParser(StoreLocatorDelegate delegate) {
		// this is the response from getting regions
		// set the delegate
		this.delegate = delegate;
		regionsList = new ArrayList<StoreLocatorRegion>();
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void handleResponse(HttpResponse response) throws IOException <br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * Extracts the response XML from the passed in {@link HttpResponse} and processes it to populate an instance of {@link ArrayList} with the data.<br>
	 * <br>
	 *
	 * @param response
	 * @throws IOException
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// get the status code
		responseCode = response.getStatusLine().getStatusCode();

		// did we succeed?
		if (responseCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				// parse the XML response to populate the regions
				try {
					// The list goes to the delegate from endDocument. These catches report parse
					// failures through connectionFailed, with true as the last argument.
					parse(httpEntity);
				} catch (IllegalStateException e) {
					// there was an error publish to the delegate
					connectionFailed();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					// there was an error publish to the delegate
					connectionFailed();
					e.printStackTrace();
				} catch (SAXException e) {
					// there was an error publish to the delegate
					connectionFailed();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					// there was an error publish to the delegate
					connectionFailed();
					e.printStackTrace();
				}
			}
		} else {
			// create a log object to pass on
			Exception e = new Exception();
			// Frame 0 is handleResponse, so the log carries its name and the line where the
			// Exception was constructed. This non-200 path passes false as the last argument.
			LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
					.append(e.getStackTrace()[0].getMethodName()));

			// return the response code and null for the results
			delegate.getRegionsFromService(null, responseCode, log, false);
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void connectionFailed()<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * There was an issue with the connection to the services.<br>
	 * <br>
	 *
	 */
	@Override
	public void connectionFailed() {
		// create a log object to pass on
		Exception e = new Exception();
		// Frame 0 is connectionFailed itself, whatever called it.
		LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ").append(
				e.getStackTrace()[0].getMethodName()));

		// failed to fetch the regionsList, notify the delegate
		delegate.getRegionsFromService(null, responseCode, log, true);
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element begins parsing this method is called and we check for the section we are in and if we are going to record it.<br>
	 * <br>
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// if its a region then create a new one
		if (localName.equals(REGION_ELEMENT)) {
			// set recordvalue to false
			recordValue = false;

			// A new instance for each Region, so list entries never share one object and a field
			// missing from one region is not filled from the previous one.
			region = new StoreLocatorRegion();
		} else if (localName.equals(COUNTRY_ELEMENT) || localName.equals(ISO_CODE_ELEMENT) || localName.equals(NAME_ELEMENT)) {
			// yes a region value, set recordvalue to true
			recordValue = true;
			// Reset so the value read at the end holds only this element's text.
			elementValue = "";
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void endElement(String uri, String localName, String qName) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When we end an element's section we want to check a few things first: if its a
	 * region we need to add it to our list. Then need to check which element we are in<br>
	 * <br>
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// add the region to our list
		if (localName.equals(REGION_ELEMENT)) {
			// the Region has been closed so we should add our data to the list
			regionsList.add(region);
		} else if (localName.equals(COUNTRY_ELEMENT)) {
			// yes this is the country, set the value and reset record
			recordValue = false;
			region.setCountry(elementValue);
		} else if (localName.equals(ISO_CODE_ELEMENT)) {
			// yes this is the iso code, set the value and reset record
			recordValue = false;
			region.setIsoCode(elementValue);
		} else if (localName.equals(NAME_ELEMENT)) {
			// yes this is the name, set the value and reset record
			recordValue = false;
			// Name is kept as read; the recipe parsers run their names through Html.fromHtml, and
			// this one does not.
			region.setName(elementValue);
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void endDocument() throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * The document has been read so pass it to our delegate.<br>
	 * <br>
	 *
	 * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endDocument
	 */
	@Override
	public void endDocument() throws SAXException {
		// send this back to the delegate
		delegate.getRegionsFromService(regionsList, responseCode, null, false);
	}
}
