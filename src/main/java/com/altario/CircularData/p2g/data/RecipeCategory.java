package com.altario.CircularData.p2g.data;

import java.util.ArrayList;

/**
 * Recipe category: a category whose count is its number of recipes, with its sub categories.
 * subcategories stays null until a sub category is added.
 */
public class RecipeCategory extends Category {
    private ArrayList<RecipeCategory> subcategories;

    public RecipeCategory() {
    }

    public ArrayList<RecipeCategory> getSubcategories() {
        return subcategories;
    }

    public void addSubCategory(RecipeCategory subCategory) {
        if (subcategories == null) {
            subcategories = new ArrayList<RecipeCategory>();
        }
        subcategories.add(subCategory);
    }
}
