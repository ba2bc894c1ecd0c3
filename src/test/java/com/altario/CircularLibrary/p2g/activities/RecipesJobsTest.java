package com.altario.CircularLibrary.p2g.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.CircularLibrary.R;
import com.altario.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job J11: recipe categories by level, a recipe's details, and the search paths. */
@RunWith(RobolectricTestRunner.class)
public class RecipesJobsTest {

	@Test
	public void browseCategoriesToARecipeThenSearchWithASpace() {
		Host host = launch();
		Activity a = host.click(Host.row(host.current(), MenuEnum.RECIPES_ITEM));
		assertTrue(a instanceof RecipesCategories);
		// the first level lists the top categories, the second the subcategories of the one picked
		pick(host, R.id.recipes_list_categories, "Main Dishes");
		assertTrue(host.texts().containsAll(Arrays.asList("Main Dishes", "Chicken", "Pasta")));
		a = pick(host, R.id.recipes_list_categories, "Chicken");
		assertTrue(a instanceof RecipesList);
		a = pick(host, R.id.recipes_list_view, "Lemon Chicken");
		assertTrue(a instanceof RecipeDetails);
		assertTrue(host.texts().containsAll(Arrays.asList("Lemon Chicken", "Prep time: 10 min", "Servings: 4",
				"2 lb chicken breasts", "1 whole lemon", "Bake for 30 minutes.", "*Quick")));
		host.back();
		host.back();
		host.back();

		// a search lists the matching categories with their counts, then the matching recipes of one of them
		search(host, "tomato sauce");
		assertTrue(host.texts().containsAll(Arrays.asList("Results for \"tomato sauce\"", "Main Dishes (1)")));
		pick(host, R.id.recipes_list_categories, "Main Dishes (1)");
		assertTrue(host.texts().contains("Pasta (1)"));
		a = pick(host, R.id.recipes_list_categories, "Pasta (1)");
		assertTrue(a instanceof RecipesList);
		assertTrue(host.texts().contains("Spaghetti with Tomato Sauce"));
		assertFalse(host.texts().contains("Lemon Chicken"));

		// every main category holds subcategories: the dessert found by a search sits in one
		search(host, "apple");
		pick(host, R.id.recipes_list_categories, "Desserts (1)");
		a = pick(host, R.id.recipes_list_categories, "Baked Desserts (1)");
		assertTrue(a instanceof RecipesList);
		assertTrue(host.texts().contains("Apple Crisp"));

		// a term that matches nothing, searched from the results, says so
		search(host, "caviar");
		assertEquals("No recipes were found.", ShadowToast.getTextOfLatestToast());
	}

	/* -------- The user's steps, shared with the other job tests of this package -------- */

	/** Launches the app and dismisses the first-start sign-in offer if it shows. */
	static Host launch() {
		Host host = new Host();
		host.launch();
		if (Host.dialog() != null && Host.dialog().findViewById(R.id.benefit_cancel) != null) {
			host.click(Host.dialog().findViewById(R.id.benefit_cancel));
		}
		return host;
	}

	/** Signs the seed user in on the SignIn screen. */
	static Activity submitSignIn(Host host) {
		((EditText) host.current().findViewById(R.id.signin_email_address)).setText("shopper@example.com");
		((EditText) host.current().findViewById(R.id.signin_password)).setText("password1");
		return host.click(host.current().findViewById(R.id.signin_screen_submit_button));
	}

	/** Signs the seed user in from the slide menu's row. */
	static Activity signIn(Host host) {
		host.click(Host.row(host.current(), MenuEnum.SIGN_IN_ITEM));
		return submitSignIn(host);
	}

	/** Taps the row of a list that shows the text. */
	static Activity pick(Host host, int listId, String text) {
		ListView list = (ListView) host.current().findViewById(listId);
		for (int pos = list.getHeaderViewsCount(); pos < list.getCount() - list.getFooterViewsCount(); pos++) {
			View row = list.getAdapter().getView(pos, null, list);
			java.util.List<String> texts = new java.util.ArrayList<String>();
			collect(row, texts);
			if (texts.contains(text)) {
				list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
				return host.settle();
			}
		}
		throw new AssertionError("no row " + text + " in " + host.texts());
	}

	static void collect(View v, java.util.List<String> out) {
		if (v instanceof android.widget.TextView) {
			out.add(((android.widget.TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	static Activity openRecipe(Host host, String category, String subcategory, String recipe) {
		host.click(Host.row(host.current(), MenuEnum.RECIPES_ITEM));
		pick(host, R.id.recipes_list_categories, category);
		pick(host, R.id.recipes_list_categories, subcategory);
		return pick(host, R.id.recipes_list_view, recipe);
	}

	private static void search(Host host, String term) {
		if (host.current().findViewById(R.id.generic_search_edit_text) == null) {
			host.click(host.current().findViewById(R.id.title_bar_search_button));
		}
		EditText field = (EditText) host.current().findViewById(R.id.generic_search_edit_text);
		field.setText(term);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		host.settle();
	}
}
