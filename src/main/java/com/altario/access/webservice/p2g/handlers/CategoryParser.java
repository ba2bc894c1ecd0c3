/*
 * Builds a list of Category objects from an XML reply and hands it to a SpecialsDelegate through
 * the same callback that CategoryJSONParser uses. handleResponse parses only status 200 replies
 * through the inherited SAX parse. startElement opens a Category for each Category element and
 * readies text collection for Id, ItemCount and Name; endElement converts that text, stores it,
 * and adds the category at its closing tag, and endDocument delivers the list. Non-200 replies and
 * parse failures call getCategoriesCallback with null and a LogData, with the last flag true only
 * from connectionFailed.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.SpecialsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryParser extends XMLParser {

    /** The delegate. */
    private SpecialsDelegate delegate;
    
    /** The list of categories returned from server call. */
    protected ArrayList<Category> categoryList;

    /** The category object that some values are being assigned to. */
    private Category category;
    
    // Element identifiers
    /** The CATEGORY element. */
    private static final String CATEGORY_ELEMENT = "Category";
    
    /** The ID element. */
    private static final String ID_ELEMENT = "Id";

    /** The NAME element. */
    private static final String NAME_ELEMENT = "Name";
    
    /** The ITEM COUNT element. */
    private static final String ITEM_COUNT_ELEMENT = "ItemCount";

    /** The HTTP response code. */
    private int responseCode = -1;

    public CategoryParser(SpecialsDelegate delegate) {
        super();
        this.delegate = delegate;
        // The list lasts as long as this object and is never cleared.
        this.categoryList = new ArrayList<Category>();
    }

    @Override
    public void handleResponse(HttpResponse response) throws IOException {

        this.responseCode = response.getStatusLine().getStatusCode();

        // Other codes, other 2xx replies included, skip parsing and go to the else branch.
        if (responseCode == 200) {

            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {

                try {
                    // The callbacks below run during this call, and endDocument makes the success
                    // call before it returns; IOException is not caught here.
                    super.parse(responseEntity);
                } catch (IllegalStateException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (ParserConfigurationException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (SAXException e) {
                    this.connectionFailed();
                    e.printStackTrace();
                } catch (FactoryConfigurationError e) {
                    this.connectionFailed();
                    e.printStackTrace();
                }
            }
        } else {
            Exception e = new Exception();
            LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
            // Reports without parsing: a null list, the received code and the flag false.
            this.delegate.getCategoriesCallback(null, responseCode, logData, false);
        }
    }

    @Override
    public void connectionFailed() {
        Exception e = new Exception();
        LogData logData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
        // Uses responseCode as last stored, or -1 if no reply was handled.
        this.delegate.getCategoriesCallback(null, responseCode, logData, true);
    }

    @Override
    public void startElement(String uri, String localName, String qName,

    Attributes attributes) throws SAXException {
        if (localName.equals(CATEGORY_ELEMENT)) {
            this.category = new Category();
        } else if (localName.equals(ID_ELEMENT) || localName.equals(ITEM_COUNT_ELEMENT) || localName.equals(NAME_ELEMENT)) {
            this.recordValue = true;
            // Starting from empty keeps text from one element out of the next.
            this.elementValue = "";
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals(CATEGORY_ELEMENT)) {
            this.categoryList.add(category);
        } else if (localName.equals(ID_ELEMENT)) {
            this.recordValue = false;
            // Long.parseLong throws NumberFormatException for empty or non-numeric text such as
            // "7x"; that type is not among those caught, so it propagates from handleResponse.
            this.category.setId(Long.parseLong(this.elementValue));
        } else if (localName.equals(ITEM_COUNT_ELEMENT)) {
            this.recordValue = false;
            // ItemCount must fit an int: "3000000000" is larger than Integer.MAX_VALUE and throws
            // NumberFormatException.
            this.category.setCount(Integer.parseInt(this.elementValue));
        } else if (localName.equals(NAME_ELEMENT)) {
            this.recordValue = false;
            this.category.setName(this.elementValue);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        // With no Category elements the delegate gets an empty list, not null.
        this.delegate.getCategoriesCallback(this.categoryList, responseCode, null, false);
    }
}
