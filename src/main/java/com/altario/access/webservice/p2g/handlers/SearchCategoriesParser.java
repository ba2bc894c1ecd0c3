/*
 * Turns a 200 XML response of recipe categories into a list of RecipeCategory objects and hands
 * it, or a failure, to a RecipeDelegate. handleResponse checks the status and runs the inherited
 * SAX parse, which calls startElement and endElement; endDocument then passes the finished list
 * on. recipeCategory and recipeSubCategory hold the open top-level and nested Category, and each
 * child value goes to whichever of them is open when the value's element closes.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.RecipeCategory;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.RecipeDelegate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchCategoriesParser extends XMLParser {

	/**
	 * Top-level categories in the order they close; nested categories are attached to their parent
	 * instead of being added here.
	 */
	ArrayList<RecipeCategory> recipeCategoryList;
	private RecipeDelegate delegate = null;
	private RecipeCategory recipeCategory;
	private RecipeCategory recipeSubCategory;
	private static final String CATEGORY_ID = "Id";
	private static final String CATEGORY_NAME = "Name";
	private String RECIPE_COUNT = "RecipeCount";
	private static final String CATEGORIES_SECTION = "Categories";
	private static final String CATEGORY_SECTION = "Category";
	/**
	 * HTTP status read by handleResponse and passed to every delegate callback; it stays -1 until
	 * a response has been read.
	 */
	private int responseCode = -1;

	public SearchCategoriesParser(RecipeDelegate delegate) {
		this.delegate = delegate;
		this.recipeCategoryList = new ArrayList<RecipeCategory>();
	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			HttpEntity resEntity = response.getEntity();
			// With a 200 status but a null entity, the failure callback is made.
			if (resEntity != null) {
				try {
					super.parse(resEntity);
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
			} else {
				connectionFailed();
			}
		} else {
			// The Exception is never thrown: its top stack frame gives the line it was created on
			// and the name of this method, which LogData records after the full class name and a
			// space.
			Exception exception = new Exception();
			LogData logData = new LogData(null, 
					exception.getStackTrace()[0].getLineNumber(), new StringBuffer(
							this.getClass().getName())
							.append(" ")
							.append(exception.getStackTrace()[0].getMethodName()));
			// A non-200 status gives a null list and false as the last argument, where
			// connectionFailed passes true.
			delegate.getSearchRecipeCategoriesCallback(null, responseCode, logData, false);
		}
	}

	@Override
	public void connectionFailed() {
		Exception exception = new Exception();
		LogData logData = new LogData(null, 
				exception.getStackTrace()[0].getLineNumber(), new StringBuffer(
						this.getClass().getName())
						.append(" ")
						.append(exception.getStackTrace()[0].getMethodName()));
		delegate.getSearchRecipeCategoriesCallback(null, responseCode, logData, true);
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// A Category opened while recipeCategory is still open is taken as its subcategory; only
		// one level of nesting is tracked, so a deeper Category would replace recipeSubCategory.
		if (localName.equals(CATEGORY_SECTION)) {
			if (this.recipeCategory == null) {
				this.recipeCategory = new RecipeCategory();
			} else {
				this.recipeSubCategory = new RecipeCategory();
			}
		} else if (localName.equals(CATEGORY_ID) || localName.equals(CATEGORY_NAME) ||
				localName.equals(RECIPE_COUNT) || localName.equals(CATEGORIES_SECTION)) {
			// Flags this element's text for collection and clears elementValue so text from an
			// earlier element does not carry over.
			recordValue = true;
			elementValue = "";
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		// Integer.parseInt throws NumberFormatException for an empty or non-numeric Id.
		if (localName.equals(CATEGORY_ID)) {
			int id = Integer.parseInt(elementValue);
			if (this.recipeSubCategory == null) {
				this.recipeCategory.setId(id);
			} else {
				this.recipeSubCategory.setId(id);
			}
			recordValue = false;
		} else if (localName.equals(RECIPE_COUNT)) {
			if (this.recipeSubCategory == null) {
				this.recipeCategory.setCount(Integer.parseInt(elementValue));
			} else {
				this.recipeSubCategory.setCount(Integer.parseInt(elementValue));
			}
			recordValue = false;
		} else if (localName.equals(CATEGORY_NAME)) {
			if (this.recipeSubCategory == null) {
				this.recipeCategory.setName(Html.fromHtml(elementValue).toString());
			} else {
				this.recipeSubCategory.setName(Html.fromHtml(elementValue).toString());
			}
			recordValue = false;
		} else if (localName.equals(CATEGORY_SECTION)) {
			recordValue = false;
			if (this.recipeSubCategory == null) {
				this.recipeCategoryList.add(recipeCategory);
				this.recipeCategory = null;
			} else {
				this.recipeCategory.addSubCategory(recipeSubCategory);
				this.recipeSubCategory = null;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		// Reached when the parse completes; the whole list goes to the delegate with no LogData
		// and false.
		delegate.getSearchRecipeCategoriesCallback(this.recipeCategoryList, responseCode, null, false);
	}

}
