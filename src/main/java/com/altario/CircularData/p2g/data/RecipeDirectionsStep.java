/*
 * Serializable step of recipe directions: its text and an int step number, which is 0 until
 * setNumber runs.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class RecipeDirectionsStep implements Serializable {
    private String directions;
    private int number;

    public RecipeDirectionsStep() {
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getDirections() {
        return directions;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
