package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.Recipe;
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
 * public class RecipesListParser extends XMLParser<br>
 * <p/>
 * <b>Description</b>:<br>
 * This class extends the XMLParser class to parse the XML of an {@link HttpResponse}
 * and places all the data into a list of {@link Recipe}. These results are then passed to the delegate class.
 * <p/>
 *
 */
public class RecipesListParser extends XMLParser {

	/**
	 * A RecipeSummary start creates the recipe that Id, Name and ThumbnailImage are written to.
	 * Its end adds that recipe to recipeList.
	 */
	private static final String RECIPE_SUMARY_SECTION = "RecipeSummary";
	private static final String RECIPE_IMAGE = "Image";
	private static final String RECIPE_DESCRIPTION = "Description";
	private static final String COOK_TIME = "CookTime";
	private static final String PREP_TIME = "PrepTime";
	private static final String COOKING_METHOD = "CookingMethod";
	private static final String SERVINGS = "Servings";
	private static final String CUISINE_TYPE = "CuisineType";
	private static final String SOURCE = "Source";
	private static final String THUMBNAIL_IMAGE = "ThumbnailImage";
	private static final String ITEM_NAME = "Name";
	private static final String ITEM_ID = "Id";
	private static final String CATEGORY_SECTION = "Category";
	private static final String CATEGORIES_SECTION = "Categories";
	private static final String SUBCATEGORIES_SECTION = "SubCategories";

	/**
	 * Created once in the constructor, so endDocument passes an empty list, not null, when no
	 * RecipeSummary appears.
	 */
	ArrayList<Recipe> recipeList;
	/**
	 * Gathers every finished top-level Category of the whole document; it is not cleared when a
	 * new RecipeSummary starts.
	 */
	private ArrayList<RecipeCategory> currentRecipeCategories = new ArrayList<RecipeCategory>();
	private Recipe recipeSummary;
	/**
	 * A Category that starts while recipeCategory is set becomes recipeSubCategory; each is
	 * cleared when its own Category ends.
	 */
	private RecipeCategory recipeCategory;
	private RecipeCategory recipeSubCategory;
	/**
	 * True from a Source start to its end. endElement ignores every end tag in between, so an Id
	 * or Name inside Source does not overwrite the recipe's values.
	 */
	private boolean skipSection;

	private RecipeDelegate delegate;
	/**
	 * -1 until handleResponse reads the status line.
	 */
	private int responseCode = -1;

	/**
	 * Initializes a new {@link RecipesListParser} instance.
	 *
	 * @param delegate the delegate to publish the results to
	 */
	public RecipesListParser(RecipeDelegate delegate) {
		// set the delegate and prepare the list of recipeSummaryList
		this.delegate = delegate;
		recipeList = new ArrayList<Recipe>();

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
				// parse the XML response to populate the recipes
				try {
					// The result is delivered from endDocument; only these four exception types
					// are routed to connectionFailed.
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
			// Frame 0 is handleResponse, so the log gets its name and the line where the Exception
			// was built.
			LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
					.append(e.getStackTrace()[0].getMethodName()));

			// return the response code and null for the results
			delegate.getRecipesCallback(null, responseCode, log, false);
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
		// Frame 0 here is connectionFailed, not its caller.
		LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ").append(
				e.getStackTrace()[0].getMethodName()));

		// failed to fetch the recipeSummaryList, notify the delegate
		delegate.getRecipesCallback(null, responseCode, log, true);
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element begins parsing this method is called and we check for the section we are in and if we are going to record it. A Source section is marked to be skipped.<br>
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
		} else if (localName.equals(ITEM_ID) || localName.equals(ITEM_NAME) || localName.equals(THUMBNAIL_IMAGE)) {
			// record the value between the tags
			recordValue = true;
			// Reset so only this element's text is read back at its end.
			elementValue = "";
		} else if (localName.equals(RECIPE_SUMARY_SECTION)) {
			// yes create an instance of RecipeSummary
			recipeSummary = new Recipe();
		} else if (localName.equals(SOURCE)) {
			recordValue = false;
			// Recording is switched off at Source, so no text is collected until another recorded
			// element starts.
			skipSection = true;
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void endElement(String uri, String localName, String qName) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element ends, the recorded id or name is stored in the current recipe summary,
	 * category or sub category, and the thumbnail link is stored in the recipe summary. A finished
	 * category is kept in the current categories, a finished sub category is added to its category
	 * and a finished recipe summary is added to the list. Elements inside a Source section are skipped.<br>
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
		// check if we are skipping part of the xml or not
		if (skipSection) {
			// we are skipping if the local name is source, on the next time around we will stop
			// skipping
			if (localName.equals(SOURCE)) {
				// Only the Source end tag clears the flag, and it is not handled further, so the
				// next end tag is processed normally.
				skipSection = false;
			}
		} else {
			// check which element we are in
			if (localName.equals(ITEM_ID)) {
				// get the id and add it to the recipe or category
				int categoryId = Integer.parseInt(elementValue);
				// With no category open, the Id belongs to the recipe. For example,
				// <RecipeSummary><Id>5</Id><Category><Id>2</Id></Category></RecipeSummary> gives
				// the recipe 5 and the category 2. An Id or Name outside any Category must come
				// after a RecipeSummary start.
				if (recipeSubCategory == null && recipeCategory == null) {
					// set the id to the recipe
					recipeSummary.setId(categoryId);
				} else if (recipeSubCategory == null) {
					// set the id to the category
					recipeCategory.setId(categoryId);
				} else {
					// set the id to the sub category
					recipeSubCategory.setId(categoryId);
				}

				// set record to false
				recordValue = false;

			} else if (localName.equals(ITEM_NAME)) {
				// get the name and add it to the recipe or category
				if (recipeSubCategory == null && recipeCategory == null) {
					// set the name to the recipe
					recipeSummary.setName(Html.fromHtml(elementValue).toString());
				} else if (recipeSubCategory == null) {
					// set the name to the category
					recipeCategory.setName(Html.fromHtml(elementValue).toString());
				} else {
					// set the name to the sub category
					recipeSubCategory.setName(Html.fromHtml(elementValue).toString());
				}
			} else if (localName.equals(CATEGORY_SECTION)) {
				// no record anymore
				recordValue = false;
				// if the subcategory is null then this is a category entry
				if (recipeSubCategory == null) {
					// yes we are a category add to category list
					currentRecipeCategories.add(recipeCategory);
					// no more recipe category
					recipeCategory = null;
				} else {
					// no - it a sub recipeCategory - add to the recipeCategory
					recipeCategory.addSubCategory(recipeSubCategory);
					// no more subcategory - off to another
					recipeSubCategory = null;
				}
			} else if (localName.equals(THUMBNAIL_IMAGE)) {
				// Stored as read; unlike Name, the link is not passed through Html.fromHtml.
				recipeSummary.setThumbnailImageLink(elementValue);
			} else if (localName.equals(RECIPE_SUMARY_SECTION)) {
				// add the recipeSummary to the list
				recipeList.add(recipeSummary);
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
		delegate.getRecipesCallback(recipeList, responseCode, null, false);
	}
}
