/*
 * Shopping-list item for a recipe ingredient. It adds measurement text and type, an order number,
 * a recipe search-term id, an idPig string and a quantity to ShoppingListItem. Its name accessors
 * read and write the inherited name field directly, so there is one stored name, shared with the
 * base type.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class Ingredient extends ShoppingListItem implements Serializable {
    private String measurement;
    private String measurementType;
    /**
     * Position set through setOrder; it is 0 until set and is not checked against other
     * ingredients.
     */
    private int order;
    private int idRecipeSearchTerm;
    private String idPig;

    /**
     * Whole units only, as an int that starts at 0; any fraction belongs in the measurement
     * strings.
     */
    private int quantity;

    public void setMeasurement(String measurement) {
        this.measurement = measurement;
    }

    public String getMeasurement() {
        return measurement;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    public void setMeasurementType(String measurementType) {
        this.measurementType = measurementType;
    }

    public String getMeasurementType() {
        return measurementType;
    }

    public int getIdRecipeSearchTerm() {
        return idRecipeSearchTerm;
    }

    public void setIdRecipeSearchTerm(int idRecipeSearchTerm) {
        this.idRecipeSearchTerm = idRecipeSearchTerm;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getIdPig() {
        return idPig;
    }

    public void setIdPig(String idPig) {
        this.idPig = idPig;
    }
}
