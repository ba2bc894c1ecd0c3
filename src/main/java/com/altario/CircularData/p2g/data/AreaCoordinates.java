/*
 * Holds the four edges of one rectangle as plain ints, each set through its own setter with no
 * checks, so nothing here keeps top above bottom or left before right.
 */
package com.altario.CircularData.p2g.data;

/**
 * Area of one product on a circular page image, in page pixels.
 */
public class AreaCoordinates {
    /**
     * Every edge defaults to 0 until set, so an area never filled in reads as a zero-size box at
     * the page corner.
     */
    private int top;
    private int bottom;
    private int left;
    private int right;

    public AreaCoordinates() {
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
