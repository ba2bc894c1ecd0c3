package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.Category;
import com.altario.CircularData.p2g.data.Circular;
import com.altario.CircularData.p2g.data.CircularPage;
import com.altario.CircularData.p2g.data.CircularPageItemIndex;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Product;

import java.util.ArrayList;

/**
 * The delegate class for [GET] requests to retrieve data from the client
 * API.
 * 
 */



public interface SpecialsDelegate {

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of categories from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param categories
	 *            The list of categories
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getCategoriesCallback(ArrayList<Category> categories,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of specials from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param products
	 *            The list of specials
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getSpecialsCallback(ArrayList<Product> products,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of circulars from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param circular
	 *            The list of circulars
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getCircularsCallback(ArrayList<Circular> circular,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of circular pages from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param circularPage
	 *            The list of circular pages
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getCircularPagesCallback(
			ArrayList<CircularPage> circularPage, int statusCode,
			LogData logData, boolean success);

	/**
	 * 
	 * Used to inform the caller of the result for a [GET] request to retrieve
	 * the details of a circular from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param initializedCpItemIdx
	 *            The index of the circular page items
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getCircularItemsCallback(
			CircularPageItemIndex initializedCpItemIdx, int statusCode,
			LogData logData, boolean success);

}
