/*
 * Holds a recipe's id, name and thumbnail link, plus a Bitmap slot for the decoded thumbnail.
 */
package com.altario.CircularData.p2g.data;

import android.graphics.Bitmap;

/**
 * Recipe summary of a recipe list; the details are fetched by id.
 */
public class Recipe {
    /**
     * The id is an int, while Category ids are long, so passing values between them needs a cast.
     */
    private int id;
    private String name;
    private String thumbnailImageLink;
    /**
     * The bitmap stays null until setThumbnailBitmap is called, so a caller must check for null
     * before drawing it.
     */
    private Bitmap thumbnailBitmap;

    public Recipe() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailImageLink() {
        return thumbnailImageLink;
    }

    public void setThumbnailImageLink(String thumbnailImageLink) {
        this.thumbnailImageLink = thumbnailImageLink;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }
}
