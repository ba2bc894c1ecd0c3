/*
 * Reads a coupon list from an XML response through SAX callbacks and hands it to
 * getCouponsCallback. On a 200 the entity is parsed. startElement creates a Coupon for each Coupon
 * element and marks which child texts to record. endElement stores the recorded text in the
 * current Coupon and appends the Coupon when its tag closes. endDocument then delivers the whole
 * list. An isCategory flag, true between Category's start and end tags, sends Id and Count found
 * inside a Category to the category fields. Non-200 statuses and parse errors end in a callback
 * with a null list and a LogData.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.DigitalCouponsDelegate;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DigitalCouponsListParser extends XMLParser {
	
	private DigitalCouponsDelegate delegate;
	
	/**
	 * Tag names are compared with the SAX localName using equals, so matching is exact and
	 * case-sensitive.
	 */
	private static final String COUPON_ELEMENT = "Coupon";
	private static final String ID_ELEMENT = "Id";
	private static final String NAME_ELEMENT = "Name";
	private static final String VALUE_ELEMENT = "Value";
	private static final String SUMMARY_ELEMENT = "Summary";
	private static final String DESCRIPTION_ELEMENT = "Description";
	private static final String VENDOR_ELEMENT = "Vendor";
	private static final String EXPIRATION_DATE_ELEMENT = "ExpirationDate";
	private static final String IMAGE_URL_ELEMENT = "Image";
	private static final String BRAND_ELEMENT = "Brand";
	private static final String STATE_ELEMENT = "State";
	private static final String IS_REMOVABLE_ELEMENT = "IsRemovable";
	private static final String TARGET_ELEMENT = "Target";
	private static final String CATEGORY_ELEMENT = "Category";
	private static final String COUNT_ELEMENT = "Count";
	
	/**
	 * Stays -1 until handleResponse; on the parse path it is 200 by the time endDocument passes it
	 * on.
	 */
	private int responseCode = -1;
	
	/**
	 * The Coupon being filled. It is replaced at each Coupon start tag, so child elements always
	 * write into the most recent one.
	 */
	private Coupon couponItem;
    /**
     * Holds every completed Coupon in document order. It is created once in the constructor and
     * never cleared, so parsing again with the same instance appends to the earlier results.
     */
    ArrayList<Coupon> couponsList;
    /**
     * True only between the Category start and end tags; it changes how Id, Name and Count are
     * stored.
     */
    private boolean isCategory = false;
    
    public DigitalCouponsListParser(DigitalCouponsDelegate delegate) {
    		super();
 		this.delegate = delegate;	
		couponsList = new ArrayList<Coupon>();
	}
    
    @Override
    public void handleResponse(HttpResponse response) throws IOException {
    		responseCode = response.getStatusLine().getStatusCode();
    		if(responseCode==200) {
    			HttpEntity httpEntity = response.getEntity();
    			if (httpEntity != null) {
    				try {
    					// Drives startElement and endElement below; endDocument delivers the list
    					// when parsing completes.
    					super.parse(httpEntity);
    				} catch (IllegalStateException e) {
    					// Parse failures go through connectionFailed, so the delegate receives a
    					// null list with the last flag true, exactly as for a network failure.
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
    			
    		}else{
    			// A new Exception's first stack frame is this method, so the LogData records this
    			// line and "ClassName handleResponse".
    			Exception e = new Exception(); 
    			LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
    			delegate.getCouponsCallback(null, responseCode, errorData, false);
    		}
    }
    
    @Override
    public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

        if (localName.equals(COUPON_ELEMENT)){
        	// Each Coupon element starts a new object with item type 0 and source
        	// "DigitalCoupons".
        	couponItem = new Coupon();
        	couponItem.setItemType(0);
        	couponItem.setSource("DigitalCoupons");
        	
        }else if (localName.equals(ID_ELEMENT)){
        	// For each recorded field, the inherited recordValue flag is raised and elementValue
        	// is reset, so endElement reads only this element's text.
        	recordValue = true;
        	elementValue = "";
            
        } else if (localName.equals(NAME_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(VALUE_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(SUMMARY_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(DESCRIPTION_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(VENDOR_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(EXPIRATION_DATE_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(IMAGE_URL_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(BRAND_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(STATE_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(IS_REMOVABLE_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(TARGET_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(COUNT_ELEMENT)){
			recordValue = true;
			elementValue = "";

		} else if (localName.equals(CATEGORY_ELEMENT)){
			// Category records no text of its own; it only changes how the Id and Count inside it
			// are stored.
			isCategory = true;
		}
    }
    
    @Override
    public void endElement(String uri, String localName, String qName)
			throws SAXException {
        if (localName.equals(COUPON_ELEMENT)){
        	// The Coupon is added at its closing tag, after all of its children have been stored.
        	couponsList.add(couponItem);
		}else if(localName.equals(CATEGORY_ELEMENT)){
			isCategory = false;
		}else if (localName.equals(ID_ELEMENT)){
			// Example: <Coupon><Id>17</Id><Category><Id>3</Id></Category></Coupon> gives id 17 and
			// categoryId 3L. The category Id is parsed as a long, the coupon Id as an int.
			if(isCategory){
				recordValue = false;
				couponItem.setCategoryId(Long.parseLong(elementValue));
			}else{
				recordValue = false;
				couponItem.setId(Integer.parseInt(elementValue));
			}
		} else if(localName.equals(NAME_ELEMENT)){
			// A Name inside Category is not stored, so it cannot overwrite the coupon's own name.
			if(!isCategory){
				recordValue = false;
				// Html.fromHtml turns markup and entities into text, so "Soup &amp; Salad" becomes
				// "Soup & Salad". Description and Brand get the same treatment; Summary, Value and
				// Vendor do not.
				couponItem.setName(Html.fromHtml(elementValue).toString());
			}
		} else if(localName.equals(VALUE_ELEMENT)){
			recordValue = false;
			couponItem.setValue(elementValue);
		} else if(localName.equals(SUMMARY_ELEMENT)){
			recordValue = false;
			couponItem.setSummary(elementValue);
		} else if(localName.equals(DESCRIPTION_ELEMENT)){
			recordValue = false;
			couponItem.setDescription(Html.fromHtml(elementValue).toString());
		} else if(localName.equals(VENDOR_ELEMENT)){
			recordValue = false;
			couponItem.setVendor(elementValue);
		} else if(localName.equals(EXPIRATION_DATE_ELEMENT)){
			recordValue = false;
			// The ExpirationDate text is converted to a date by DataUtils.datefromString using
			// this pattern.
			couponItem.setExpirationDate(DataUtils.datefromString(elementValue, "yyyy-MM-dd'T'kk:mm:ss"));
		} else if(localName.equals(IMAGE_URL_ELEMENT)){
			recordValue = false;
			couponItem.setImageUrl(elementValue);
		} else if(localName.equals(BRAND_ELEMENT)){
			recordValue = false;
			couponItem.setBrand(Html.fromHtml(elementValue).toString());
		} else if(localName.equals(STATE_ELEMENT)){
			recordValue = false;
			couponItem.setState(elementValue);
		} else if(localName.equals(IS_REMOVABLE_ELEMENT)){
			recordValue = false;
			couponItem.setIsRemovable(elementValue);
		} else if(localName.equals(TARGET_ELEMENT)){
			recordValue = false;
			couponItem.setTarget(elementValue);
		} else if(localName.equals(COUNT_ELEMENT)){
			recordValue = false;
			// Count text is recorded wherever it appears, but it is stored only when inside a
			// Category.
			if(isCategory){
				couponItem.setCount(Integer.parseInt(elementValue));
			}
		}
    }

    @Override
    public void endDocument() throws SAXException
    {
        // SAX calls this once the whole document is parsed. A null LogData and a false flag mark
        // success.
        delegate.getCouponsCallback(couponsList, responseCode, null, false);
    }

	@Override
	public void connectionFailed() {
		Exception e = new Exception(); 
		LogData errorData = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(e.getStackTrace()[0].getMethodName()));
		// The last flag is true here, both for failed connections and for the parse errors that
		// handleResponse routes through this method.
		delegate.getCouponsCallback(null, responseCode, errorData, true);
	}
}
