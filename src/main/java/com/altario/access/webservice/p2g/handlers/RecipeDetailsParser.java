package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.p2g.data.Ingredient;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.RecipeDetails;
import com.altario.CircularData.p2g.data.RecipeDirectionsStep;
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
 * public class RecipeDetailsParser extends XMLParser<br>
 *
 * <b>Description</b>:<br>
 * This class extends the XMLParser class to parse the XML of an {@link HttpResponse}
 * and places all the data into an instance of the {@link RecipeDetails} class. These results are then passed to the delegate class.
 *
 */
public class RecipeDetailsParser extends XMLParser {

	/**
	 * Each name is compared with localName in startElement and endElement; qName is never used, so
	 * a tag must match one of these exactly, case included.
	 */
	private static final String RECIPE_DETAILS_ELEMENT = "RecipeDetails";
	private static final String NAME_ELEMENT = "Name";
	private static final String ID_ELEMENT = "Id";
	private static final String IMAGE_ELEMENT = "Image";
	private static final String STEP_ELEMENT = "Step";
	private static final String NUMBER_ELEMENT = "Number";
	private static final String DIRECTIONS_ELEMENT = "Directions";
	private static final String INGREDIENTS_ELEMENT = "Ingredients";
	private static final String INGREDIENT_ELEMENT = "Ingredient";
	private static final String MEASUREMENT_ELEMENT = "Measurement";
	private static final String MEASUREMENT_TYPE_ELEMENT = "MeasurementType";
	private static final String MAIN_INGREDIENT_ELEMENT = "MainIngredient";
	private static final String FACTS_HTML_ELEMENT = "FactsHtml";
	private static final String SERVINGS_ELEMENT = "Servings";
	private static final String TAGS_ELEMENT = "Tags";
	private static final String TAG_ELEMENT = "Tag";
	private static final String COOK_TIME_ELEMENT = "CookTime";
	private static final String ORDER_ELEMENT = "Order";
	private static final String PREPARATION_TIME_ELEMENT = "PreparationTime";

	/**
	 * Created only when a RecipeDetails element starts. Elements that write to it must come after
	 * that start, and endDocument hands over null if the element never appears.
	 */
	private RecipeDetails recipeDetails;
	/**
	 * The current step and the current ingredient are each replaced when their element starts and
	 * added to their list when it ends.
	 */
	private RecipeDirectionsStep recipeDirectionsStep;
	private ArrayList<RecipeDirectionsStep> recipeDirectionsSteps;
	private ArrayList<Ingredient> recipeIngredients;
	private Ingredient recipeIngredient;
	private ArrayList<String> recipeTags;
	/**
	 * isStep tells a Directions element inside a Step (its text) from the outer Directions (the
	 * step list). isIngredient sends Id and Name to the current ingredient instead of the recipe.
	 * isMainIngredient keeps a Name inside MainIngredient from replacing the recipe name.
	 */
	private boolean isStep;
	private boolean isIngredient;
	private boolean isMainIngredient;

	private RecipeDelegate delegate;
	/**
	 * Stays -1 until handleResponse reads the status line, so connectionFailed called before that
	 * reports -1.
	 */
	private int responseCode = -1;

	/**
	 * Initializes a new {@link RecipeDetailsParser} instance.
	 * 
	 * @param delegate the delegate to publish the results to
	 *
	 */
	public RecipeDetailsParser(RecipeDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void handleResponse(HttpResponse response) throws IOException <br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * Extracts the response XML from the passed in {@link HttpResponse} and processes it to populate an instance of {@link RecipeDetails} with the data.<br>
	 * <br>
	 *
	 * @param response
	 * @throws IOException
	 *             <br>
	 */
	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		// get the status code
		responseCode = response.getStatusLine().getStatusCode();

		// did we succeed?
		if (responseCode == HttpStatus.SC_OK) {
			HttpEntity httpEntity = response.getEntity();
			if (httpEntity != null) {
				// parse the XML response to populate the recipe details
				try {
					// No success callback happens here; the parsed result reaches the delegate
					// from endDocument. Only the four exception types below are caught here and
					// routed to connectionFailed.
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
			// The Exception is built inside this method, so stack frame 0 is handleResponse
			// itself. The log gets that frame's line number and "<runtime class name>
			// handleResponse".
			LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ")
					.append(e.getStackTrace()[0].getMethodName()));

			// return the response code and null for the results
			delegate.getRecipeDetailsCallback(null, responseCode, log, false);
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void connectionFailed()<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * There was an issue with the connection.<br>
	 * <br>
	 *
	 */
	@Override
	public void connectionFailed() {
		// create a log object to pass on
		Exception e = new Exception();
		// Frame 0 here is connectionFailed, so the log names connectionFailed and not the method
		// that called it, such as handleResponse.
		LogData log = new LogData(null, e.getStackTrace()[0].getLineNumber(), new StringBuffer(this.getClass().getName()).append(" ").append(
				e.getStackTrace()[0].getMethodName()));

		// failed to fetch the recipe details, notify the delegate
		delegate.getRecipeDetailsCallback(null, responseCode, log, true);
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element begins parsing this method is called and we check for the section we are in and if we are going to record it. It also sets up the flags for the content handler.<br>
	 * <br>
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 * @exception org.xml.sax.SAXException
	 *                Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#startElement
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// check if this is our Recipe Details node
		if (localName.equals(RECIPE_DETAILS_ELEMENT)) {
			// yes create an instance of RecipeDetails
			recipeDetails = new RecipeDetails();
		} else if (localName.equals(STEP_ELEMENT)) {
			// create the step
			isStep = true;
			// The outer Directions element must have started before this Step ends, because the
			// step is added to the list that element creates.
			recipeDirectionsStep = new RecipeDirectionsStep();
		} else if (localName.equals(DIRECTIONS_ELEMENT)) {
			// if we are in a step we want the text of the directions
			if (isStep) {
				// Text of a Directions element inside a Step is recorded and later stored as that
				// step's directions.
				recordValue = true;
				elementValue = "";
			} else {
				// Each outer Directions start creates a fresh list; the recipe receives it when
				// that element ends.
				recipeDirectionsSteps = new ArrayList<RecipeDirectionsStep>();
			}
		} else if (localName.equals(INGREDIENTS_ELEMENT)) {
			// create the array list for our ingredients
			recipeIngredients = new ArrayList<Ingredient>();
		} else if (localName.equals(INGREDIENT_ELEMENT)) {
			// create the ingredient
			isIngredient = true;
			// Ingredient elements must sit inside Ingredients, which creates the list the finished
			// ingredient is added to.
			recipeIngredient = new Ingredient();
		} else if (localName.equals(MAIN_INGREDIENT_ELEMENT)) {
			// yes we are the main ingredient
			isMainIngredient = true;
		} else if (localName.equals(TAGS_ELEMENT)) {
			// create the array list for the tags
			recipeTags = new ArrayList<String>();
		} else if (localName.equals(NUMBER_ELEMENT) || localName.equals(ID_ELEMENT) || localName.equals(IMAGE_ELEMENT) || localName.equals(NAME_ELEMENT)
				|| localName.equals(MEASUREMENT_ELEMENT) || localName.equals(MEASUREMENT_TYPE_ELEMENT) || localName.equals(ORDER_ELEMENT)
				|| localName.equals(FACTS_HTML_ELEMENT) || localName.equals(SERVINGS_ELEMENT) || localName.equals(TAG_ELEMENT)
				|| localName.equals(COOK_TIME_ELEMENT) || localName.equals(PREPARATION_TIME_ELEMENT)) {
			// record the value between the tags
			recordValue = true;
			// Clearing the value at each start keeps text of an earlier element out of this one.
			elementValue = "";
		}
	}

	/**
	 * <b>Declaration</b>:<br>
	 * public void endElement(String uri, String localName, String qName) throws SAXException<br>
	 * <p/>
	 * <b>Description</b>:<br>
	 * When an element ends, the recorded value is stored in the matching field of the recipe details,
	 * the current step or the current ingredient, and finished steps, ingredients and tags are
	 * added to their lists.<br>
	 * <br>
	 *
	 * @param uri
	 * @param localName
	 * @param qName
	 * @exception org.xml.sax.SAXException
	 *                Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endElement
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// are we a step?
		if (localName.equals(STEP_ELEMENT)) {
			// not a step anymore
			isStep = false;
			// add to our list of steps
			recipeDirectionsSteps.add(recipeDirectionsStep);
		} else if (localName.equals(DIRECTIONS_ELEMENT)) {
			// are we in a step?
			if (isStep) {
				// we need the html parsed directions
				recordValue = false;
				// Html.fromHtml drops markup and decodes entities, so a value of "<b>Stir</b>
				// &amp; serve" is stored as "Stir & serve".
				recipeDirectionsStep.setDirections(Html.fromHtml(elementValue).toString());
			} else {
				// set the directions for our recipeDetails
				recipeDetails.setRecipeDirectionsSteps(recipeDirectionsSteps);
			}
		} else if (localName.equals(INGREDIENTS_ELEMENT)) {
			// set the ingredients for our recipeDetails
			recipeDetails.setRecipeIngredients(recipeIngredients);
		} else if (localName.equals(INGREDIENT_ELEMENT)) {
			// not an ingredient anymore
			isIngredient = false;
			// add to our list of ingredients
			recipeIngredients.add(recipeIngredient);
		} else if (localName.equals(TAGS_ELEMENT)) {
			// set the tags for our recipeDetails
			recipeDetails.setTags(recipeTags);
		} else if (localName.equals(MAIN_INGREDIENT_ELEMENT)) {
			// Only Name handling reads this flag: a Name inside MainIngredient but outside an
			// Ingredient sets nothing.
			isMainIngredient = false;
		} else if (localName.equals(NUMBER_ELEMENT)) {
			// turn off recording value
			recordValue = false;
			// get the step number
			recipeDirectionsStep.setNumber(Integer.parseInt(elementValue));
		} else if (localName.equals(ID_ELEMENT)) {
			// check if this is an ingredient id or not
			if (isIngredient) {
				// we are not recording anymore
				recordValue = false;
				// set the ingredient id
				recipeIngredient.setId(Integer.parseInt(elementValue));
			} else {
				// we are not recording anymore
				recordValue = false;
				// this is the recipeDetails Id
				recipeDetails.setId(Integer.parseInt(elementValue));
			}
		} else if (localName.equals(IMAGE_ELEMENT)) {
			// we are not recording anymore
			recordValue = false;
			// set the recipe image
			recipeDetails.setImageUrl(elementValue);
		} else if (localName.equals(MEASUREMENT_ELEMENT)) {
			// we arent recording any more
			recordValue = false;
			// set measurement for the ingredient
			recipeIngredient.setMeasurement(elementValue);
		} else if (localName.equals(MEASUREMENT_TYPE_ELEMENT)) {
			// we arent recording any more
			recordValue = false;
			// set measurement type for the ingredient
			recipeIngredient.setMeasurementType(elementValue);
		} else if (localName.equals(NAME_ELEMENT)) {
			// is this an ingredient name?
			if (isIngredient) {
				// turn recording off
				recordValue = false;
				// set the ingredient name
				recipeIngredient.setName(Html.fromHtml(elementValue).toString());
			} else if (!isMainIngredient) {
				// we are not recording anymore
				recordValue = false;
				// set the recipeDetails name
				recipeDetails.setName(Html.fromHtml(elementValue).toString());
			}
		} else if (localName.equals(ORDER_ELEMENT)) {
			// we are not recording anymore
			recordValue = false;
			// set the order of the ingredient
			recipeIngredient.setOrder(Integer.parseInt(elementValue));
		} else if (localName.equals(FACTS_HTML_ELEMENT)) {
			// we are not recording anymore
			recordValue = false;
			// we have tags to show
			recipeDetails.setHasTags(true);
			// set the facts for the recipeDetails
			recipeDetails.setFactsHtml(elementValue);
		} else if (localName.equals(SERVINGS_ELEMENT)) {
			// we aren't recording anymore
			recordValue = false;
			// set the servings for the recipeDetails
			recipeDetails.setServings(elementValue);
		} else if (localName.equals(TAG_ELEMENT)) {
			// turn off the recording
			recordValue = false;
			// grab it and store it
			recipeTags.add(elementValue);
		} else if (localName.equals(COOK_TIME_ELEMENT)) {
			// turn off the recording
			recordValue = false;
			// grab it and store it
			recipeDetails.setCookTime(elementValue);
		} else if (localName.equals(PREPARATION_TIME_ELEMENT)) {
			// turn off the recording
			recordValue = false;
			// grab it and store it
			recipeDetails.setPreparationTime(elementValue);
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
	 * @exception org.xml.sax.SAXException
	 *                Any SAX exception, possibly wrapping another exception.
	 * @see org.xml.sax.ContentHandler#endDocument
	 */
	@Override
	public void endDocument() throws SAXException {
		// send this back to the delegate
		delegate.getRecipeDetailsCallback(recipeDetails, responseCode, null, false);
	}
}
