/*
 * Adds a recipe's ingredients to the shopping list and reads the result straight from the stub
 * server over HTTP. Signed out, the all-ingredients button prompts a sign-in; afterwards the app
 * is back on RecipeDetails and a toast confirms the add. The server's XML must then hold each
 * ingredient with quantity 1 and source Recipe. One Add on the second ingredient must raise it to
 * 2 and leave the first at 1.
 */
package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job J12: a recipe's ingredients go to the shopping list, synced, and adding one again counts it up. */
@RunWith(RobolectricTestRunner.class)
public class RecipeIngredientsJobTest {

	@Test
	public void addAllIngredientsAfterSigningInThenOneAgain() throws Exception {
		Host host = RecipesJobsTest.launch();
		Activity a = RecipesJobsTest.openRecipe(host, "Main Dishes", "Pasta", "Spaghetti with Tomato Sauce");
		host.click(a.findViewById(R.id.directions_all_ingredients_button));
		assertTrue(host.texts().contains("Sign in to add ingredients to your shopping list."));
		host.click(((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		a = RecipesJobsTest.submitSignIn(host);
		// Back from SignIn the recipe screen is shown again, and the add that prompted the sign-in
		// has already been carried out.
		assertTrue(a instanceof RecipeDetails);
		assertEquals("Ingredients added successfully", ShadowToast.getTextOfLatestToast());
		String list = list(host);
		// The ingredient's full line, amount included, is the item's name; the raw XML is the
		// message, so a failed match prints it.
		assertTrue(list, list.contains("<Name>1 lb spaghetti</Name><Quantity>1</Quantity><Source>Recipe</Source>"));
		assertTrue(list, list.contains("<Name>24 oz tomato sauce</Name><Quantity>1</Quantity>"));

		// The second "Add" button is the one of the second ingredient.
		host.click(addButtons(a.findViewById(R.id.recipe_details_ingredients_layout)).get(1));
		assertEquals("Ingredient added successfully", ShadowToast.getTextOfLatestToast());
		list = list(host);
		assertTrue(list, list.contains("<Name>24 oz tomato sauce</Name><Quantity>2</Quantity>"));
		assertTrue(list, list.contains("<Name>1 lb spaghetti</Name><Quantity>1</Quantity>"));
	}

	/**
	 * Walks the view tree depth-first and collects each view with id directions_button in layout
	 * order. Index 0 is then the spaghetti row's button and index 1 the tomato sauce row's.
	 */
	private static java.util.List<View> addButtons(View v) {
		java.util.List<View> out = new java.util.ArrayList<View>();
		if (v.getId() == R.id.directions_button) {
			out.add(v);
		}
		// The instanceof test in the loop condition ends the walk at leaf views without a separate
		// branch.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(addButtons(((ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** The user's list as the server holds it. */
	private static String list(Host host) throws Exception {
		// The user guid, list id and store id are fixed values for the seed user's list. The
		// Authorization header takes the API key from the stub server's seed settings.
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.base()
				+ "lists/user/6f1c2b3a-4d5e-4f60-8a7b-9c0d1e2f3a4b/list/7001/storeid/101").openConnection();
		c.setRequestProperty("Authorization", host.server.seed("p2g.key.ShoppingListApiKey"));
		InputStream in = c.getInputStream();
		// InputStream.readAllBytes needs Java 9 or later.
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
