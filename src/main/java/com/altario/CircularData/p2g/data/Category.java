package com.altario.CircularData.p2g.data;

import android.graphics.Bitmap;

/**
 * A category of the weekly specials or of the shopping list, with its item count. Lists show it
 * by its name.
 */
public class Category {
    private long id;
    private String name;
    private int count;
    private Bitmap thumbnailBitmap;

    public Category() {
    }

    public Category(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailBitmap(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    @Override
    public String toString() {
        return name;
    }
}
