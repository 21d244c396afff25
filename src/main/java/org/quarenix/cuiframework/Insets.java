/*
 * Mutable holder of left, top, right and bottom int values plus an int weight. Each has a plain
 * getter and setter with no validation, so negative or inconsistent values are stored as given.
 * All start at 0.
 */
package org.quarenix.cuiframework;

public class Insets {

    private int left;
    private int top;
    private int right;
    private int bottom;
    private int weight;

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

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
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
