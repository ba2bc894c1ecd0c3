package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.RecipeDelegate;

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
 * public class RecipesCategoriesParser extends XMLParser<br>
 * <p/>
 * <b>Description</b>:<br>
 * This class extends the XMLParser class to parse the XML of an {@link HttpResponse}
 * and places all the data into a list of {@link RecipeCategory}. These results are then passed to the delegate class.
 * <p/>
 *
 */
public class RecipesCategoriesParser extends XMLParser {

	/**
	 * Nesting is worked out from which categories are open, not from the Categories or
	 * SubCategories elements.
	 */
	private static final String CATEGORIES_SECTION = "Categories";
	private static final String CATEGORY_SECTION = "Category";
	private static final String SUBCATEGORIES_SECTION = "SubCategories";
	private static final String CATEGORY_ID = "Id";
	private static final String CATEGORY_NAME = "Name";
	private static final String RECIPE_COUNT = "RecipeCount";

	/**
	 * Created once per parser, so a second parse with the same instance appends to the first
	 * result.
	 */
	ArrayList<RecipeCategory> recipeCategoryList;
	/**
	 * A Category that starts while recipeCategory is set becomes recipeSubCategory. Id, Name and
	 * RecipeCount go to the sub category while it is set, and to the top category otherwise.
	 */
	private RecipeCategory recipeCategory;
	/**
	 * Cleared when its Category ends, so the next Id or Name goes back to the top category.
	 */
	private RecipeCategory recipeSubCategory;

	private RecipeDelegate delegate;
	/**
	 * -1 until handleResponse reads the status line.
	 */
	private int responseCode = -1;

	/**
	 * Instantiates a new recipe categories response parser.
	 *
	 * @param delegate the delegate to publish the results to
	 */

	public RecipesCategoriesParser(RecipeDelegate delegate) {
		// set the delegate and prepare the list of categories
		this.delegate = delegate;
		// Because the list exists from the start, endDocument passes an empty list, not null, when
		// the response has no Category.
		recipeCategoryList = new ArrayList<RecipeCategory>();

	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void handleResponse(HttpResponse response) throws IOException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * Extracts the response XML from the passed in {@link HttpResponse} and processes it to populate an instance of {@link ArrayList} with the data.<br>
	 * <br>
	 *
	 * @param response
	 * @throws IOException <br>
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// get the status code
		responseCode = response.getStatusLine().getStatusCode();

		// did we succeed?
		if (responseCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				// parse the XML response to populate the recipe categories
				try {
					// The list reaches the delegate from endDocument; the four catches below
					// report failure through connectionFailed instead.
					parse(httpEntity);
				} catch (IllegalStateException e) {
					// there was an error publish to the delegate
					connectionFailed();
					// Parse failures pass true as the last callback argument, while a non-200
					// status passes false.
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
			// Stack frame 0 is this method, so the log names handleResponse with the line where
			// the Exception was built.
			LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
					.append(e.getStackTrace()[0].getMethodName()));

			// return the response code and null for the results
			delegate.getRecipeCategoriesCallback(null, responseCode, log, false);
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
		// Here frame 0 is connectionFailed itself, whichever method called it.
		LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ").append(
				e.getStackTrace()[0].getMethodName()));

		// failed to fetch the Categories, notify the delegate
		delegate.getRecipeCategoriesCallback(null, responseCode, log, true);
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

		// check if this is a category node
		if (localName.equals(CATEGORY_SECTION)) {
			// is this a new category?
			if (recipeCategory == null) {
				// yes create an instance of RecipeCategory
				recipeCategory = new RecipeCategory();
			} else {
				// no - this is a sub category
				recipeSubCategory = new RecipeCategory();
			}
		} else if (localName.equals(CATEGORY_ID) || localName.equals(CATEGORY_NAME) || localName.equals(RECIPE_COUNT)) {
			// record the value between the tags
			recordValue = true;
			// Reset so the value read in endElement holds only this element's text.
			elementValue = "";
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void endElement(String uri, String localName, String qName) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element ends, the recorded id, recipe count or name is stored in the current
	 * category or sub category. A finished category is added to the list and a finished
	 * sub category is added to its category.<br>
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
		// check which element we are in
		if (localName.equals(CATEGORY_ID)) {
			// get the id of the category and add it to the category
			int categoryId = Integer.parseInt(elementValue);
			// Example:
			// <Category><Id>1</Id><SubCategories><Category><Id>7</Id></Category></SubCategories></Category>
			// gives category 1 holding sub category 7, because the inner Category opened while
			// category 1 was still set. The Id text must be a decimal integer for
			// Integer.parseInt.
			if (recipeSubCategory == null) {
				// set the id to the category
				recipeCategory.setId(categoryId);
			} else {
				// set the id to the sub category
				recipeSubCategory.setId(categoryId);
			}

			// set record to false
			recordValue = false;
		} else if (localName.equals(RECIPE_COUNT)) {
			// get the recipe count and add it to the category
			if (recipeSubCategory == null) {
				// set the count to the category
				recipeCategory.setCount(Integer.parseInt(elementValue));
			} else {
				// set the count to the sub category
				recipeSubCategory.setCount(Integer.parseInt(elementValue));
			}

			// set record to false
			recordValue = false;
		} else if (localName.equals(CATEGORY_NAME)) {
			// get the name of the category and add it to the category
			if (recipeSubCategory == null) {
				// set the name to the category
				recipeCategory.setName(Html.fromHtml(elementValue).toString());
			} else {
				// set the name to the sub category
				recipeSubCategory.setName(Html.fromHtml(elementValue).toString());
			}

			// set record to false
			recordValue = false;
		} else if (localName.equals(CATEGORY_SECTION)) {
			// no record anymore
			recordValue = false;
			// if the subcategory is null then this is a category entry
			if (recipeSubCategory == null) {
				// yes we are a category add to category list
				recipeCategoryList.add(recipeCategory);
				// no more recipe category
				recipeCategory = null;
			} else {
				// no - it a sub recipeCategory - add to the recipeCategory
				recipeCategory.addSubCategory(recipeSubCategory);
				// no more subcategory - off to another
				recipeSubCategory = null;
			}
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
		delegate.getRecipeCategoriesCallback(recipeCategoryList, responseCode, null, false);
	}
}
