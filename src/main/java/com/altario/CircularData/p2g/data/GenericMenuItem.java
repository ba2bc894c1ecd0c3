/*
 * Mutable description of one menu row: section and position indexes, text, an int image value, a
 * disclosure-indicator flag and a MenuEnum tag. Every field starts at its Java default (0, null or
 * false) until a setter runs, and no setter checks its range.
 */
package com.altario.CircularData.p2g.data;

public class GenericMenuItem {
    private int mSection;
    private int mPosition;
    private String mText;
    /**
     * The image is held as an int, not as a bitmap, and is 0 until setImage is called.
     */
    private int mImage;
    private boolean hasDisclosureIndicator;
    /**
     * Stays null if setTag is never called, so readers of getTag must allow for null.
     */
    private MenuEnum mTag;

    public GenericMenuItem() {
    }

    public int getSection() {
        return mSection;
    }

    public void setSection(int mSection) {
        this.mSection = mSection;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public boolean hasDisclosureIndicator() {
        return hasDisclosureIndicator;
    }

    public void setHasDisclosureIndicator(boolean hasDisclosureIndicator) {
        this.hasDisclosureIndicator = hasDisclosureIndicator;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public int getImage() {
        return mImage;
    }

    public void setImage(int mImage) {
        this.mImage = mImage;
    }

    public MenuEnum getTag() {
        return mTag;
    }

    public void setTag(MenuEnum mTag) {
        this.mTag = mTag;
    }
}
