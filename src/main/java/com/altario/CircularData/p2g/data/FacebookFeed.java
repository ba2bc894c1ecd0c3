/*
 * Holds one feed item's fields exactly as read, with no parsing of dates or links, each stored by
 * its setter as given.
 */
package com.altario.CircularData.p2g.data;

/**
 * One item of the public Facebook page feed. Every value is kept as the raw text read.
 */
public class FacebookFeed {
    /**
     * equals is not overridden, so two feed items with the same guid are still different objects
     * to any collection.
     */
    private String guid;
    private String title;
    private String link;
    private String description;
    /**
     * pubDate is raw text rather than a Date, unlike the Date fields of Transaction and Reward, so
     * sorting or formatting items by date needs it parsed first.
     */
    private String pubDate;
    private String author;
    private String creator;

    public FacebookFeed() {
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }
}
