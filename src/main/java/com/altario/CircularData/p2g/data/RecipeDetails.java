/*
 * Serializable recipe record: an id, an image URL, a name, facts as HTML text, servings, cook and
 * preparation times, a hasTags flag, and lists of direction steps, ingredients and tags. The
 * setters store the caller's ArrayList itself and the getters return it, so a change made through
 * either reference shows in both. Each list stays null until its setter is called.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.ArrayList;

public class RecipeDetails implements Serializable {
    private long   id;
    private String imageUrl;
    private String name;
    private String factsHtml;
    /**
     * Servings and both times are free-text strings, not numbers, so no arithmetic or unit checks
     * happen here.
     */
    private String servings;
    private String cookTime;
    private String preparationTime;
    /**
     * Set only by setHasTags; setTags leaves it as it was.
     */
    private boolean hasTags;

    private ArrayList<RecipeDirectionsStep> directionsSteps;

    /**
     * Ingredient and RecipeDirectionsStep both implement Serializable, as does ArrayList, so the
     * lists can travel inside a serialized recipe.
     */
    private ArrayList<Ingredient> ingredients;
    private ArrayList<String> tags;

    public RecipeDetails() { }

    public void setRecipeDirectionsSteps(ArrayList<RecipeDirectionsStep> recipeDirectionsSteps) {
        this.directionsSteps = recipeDirectionsSteps;
    }

    public ArrayList<RecipeDirectionsStep> getRecipeDirectionsSteps() {
        return directionsSteps;
    }

    public void setRecipeIngredients(ArrayList<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public ArrayList<Ingredient> getRecipeIngredients() {
        return ingredients;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFactsHtml(String facts) {
        this.factsHtml = facts;
    }

    public String getFactsHtml() {
        return factsHtml;
    }

    public void setServings(String servings) {
        this.servings = servings;
    }

    public String getServings() {
        return servings;
    }

    public void setCookTime(String cookTime) {
        this.cookTime = cookTime;
    }

    public String getCookTime() {
        return cookTime;
    }

    public void setPreparationTime(String prepTime) {
        this.preparationTime = prepTime;
    }

    public String getPreparationTime() {
        return preparationTime;
    }

    public void setHasTags(boolean hasTags) {
        this.hasTags = hasTags;
    }

    public boolean getHasTags() {
        return hasTags;
    }
}
