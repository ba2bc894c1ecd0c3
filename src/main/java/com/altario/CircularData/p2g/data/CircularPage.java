/*
 * Holds one page's id, number, title, image link and image size, together with the scale factor
 * used to draw it; the fields are independent and set through setters with no checks.
 */
package com.altario.CircularData.p2g.data;

/**
 * One page of a circular. scale is set once the page image is loaded and maps item areas
 * onto the shown image.
 */
public class CircularPage {
    private long id;
    private int pageNumber;
    private String title;
    private String imageFileURL;
    /**
     * Width and height default to 0, so until they are set they describe no image size at all.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * scale is a float that defaults to 0f until setScale is called, so reading it earlier gives 0
     * rather than a usable factor.
     */
    private float scale;

    public CircularPage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageFileURL() {
        return imageFileURL;
    }

    public void setImageFileURL(String imageFileURL) {
        this.imageFileURL = imageFileURL;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
