/*
 * Serializable value object for one tweet's date, text, source and reply field, each set and read
 * through a plain accessor with no checks.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;
import java.util.Date;

public class Tweet implements Serializable {

	/**
	 * The getter hands back this same Date object, so a caller that changes it also changes the
	 * tweet.
	 */
	private Date mDate;
	private String mContentString;
	private String source;
	private String inReply;
	 
	public String getmContentString() {
		return mContentString;
	}
	public void setmContentString(String mContentString) {
		this.mContentString = mContentString;
	}
	public Date getmDate() {
		return mDate;
	}
	public void setmDate(Date mDate) {
		this.mDate = mDate;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getInReply() {
		return inReply;
	}
	public void setInReply(String inReply) {
		this.inReply = inReply;
	}

}
