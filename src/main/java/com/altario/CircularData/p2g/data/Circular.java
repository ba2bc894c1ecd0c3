/*
 * Holds one circular's id, title, image links and run dates, each set through setters with no
 * checks; every field starts null until set.
 */
package com.altario.CircularData.p2g.data;

/**
 * One weekly circular of the store: its cover images, title and run dates.
 */
public class Circular {
    /**
     * The id is a String, unlike the long id of a page.
     */
    private String id;
    private String title;
    private String imageFileUrl;
    private String thumbnailImageUrl;
    /**
     * The setter stores the RunDate reference it is given, and the getter returns that same
     * object.
     */
    private RunDate runDate;

    public Circular() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageFileUrl(String imageFileUrl) {
        this.imageFileUrl = imageFileUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public RunDate getRunDate() {
        return runDate;
    }

    public void setRunDate(RunDate runDate) {
        this.runDate = runDate;
    }
}
