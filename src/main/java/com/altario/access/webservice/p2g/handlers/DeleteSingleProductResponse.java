/*
 * Handles the reply to deleting one product and reports through deleteSingleProductCallback from
 * the status code alone, without parsing a body. The Product given at construction is passed back
 * in every callback, success or failure, so the receiver knows which deletion the reply belongs
 * to. A 204 is success. Any other status sends LogData with flag false, and connectionFailed sends
 * LogData with flag true.
 */
package com.altario.access.webservice.p2g.handlers;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Class DeleteSingleProductResponse.
 */
public class DeleteSingleProductResponse extends XMLParser{
	
	/** The delegate. */
	private ShoppingListDelegate delegate;
	
	/** The deleted product. */
	private Product deletedProduct;

	/**
	 * Holds -1 until handleResponse runs, so a connectionFailed before that reports -1.
	 */
	private int responseCode = -1;
	
	
	/**
	 * Instantiates a new delete single product response.
	 * 
	 * @param delegate the delegate
	 * @param deletedProduct the deleted product
	 */
	public DeleteSingleProductResponse(ShoppingListDelegate delegate,Product deletedProduct) {
		this.delegate = delegate;
		// Kept only to be echoed back; this class never reads or changes its contents.
		this.deletedProduct = deletedProduct;
	}
	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.XMLParser#handleResponse(org.apache.http.HttpResponse)
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		
		responseCode = response.getStatusLine().getStatusCode();
		// Only 204 No Content counts as success; other 2xx codes take the error branch.
		if(responseCode == HttpStatus.SC_NO_CONTENT){
		delegate.deleteSingleProductCallback(deletedProduct,responseCode, null, false);
	}else{
		// Stack capture only. Element 0 is this method, which gives LogData its line number and
		// method name.
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		delegate.deleteSingleProductCallback(deletedProduct, responseCode, logData,false);
	}
	}
	
	@Override
	public void connectionFailed(){
		Exception ex = new Exception();
		LogData logData = new LogData(null, ex.getStackTrace()[0].getLineNumber(),
													 new StringBuffer( getClass()
													 .getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()));
		// Flag true marks a connection failure rather than an HTTP error status.
		delegate.deleteSingleProductCallback(deletedProduct, responseCode, logData, true);
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.XMLParser#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.altario.access.webservice.XMLParser#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
	}

}
