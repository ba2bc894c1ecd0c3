/*
 * Serializable error record pairing an integer code with a description text, printed by toString
 * as the code, a dash and the description.
 */
package com.altario.CircularData.p2g.data;

import com.altario.CircularData.DataUtils;

import java.io.Serializable;

public class WSError implements Serializable {

	private int mErrorCode;
	private String mErrorDescription;
	
	
	public WSError(int errorCode, String errorDescription) {
		this.mErrorCode = errorCode;
		this.mErrorDescription = errorDescription;
	}
	
	/**
	 * Looks up the description as a string resource through DataUtils' application context, then
	 * delegates to the other constructor; an id with no matching resource makes getString throw
	 * Resources.NotFoundException.
	 */
	public WSError(int errorCode, int errorDescriptionId) {
		this(errorCode, DataUtils.getApplicationContext().
				getResources().getString(errorDescriptionId));
	}
	
	/**
	 * With code 409 and description Conflict, this returns 409 - Conflict.
	 */
	@Override
	public String toString() {
		return mErrorCode + " - " + mErrorDescription;
	}	

	public int getmErrorCode() {
		return mErrorCode;
	}

	public void setmErrorCode(int mErrorCode) {
		this.mErrorCode = mErrorCode;
	}

	public String getmErrorDescription() {
		return mErrorDescription;
	}

	public void setmErrorDescription(String mErrorDescription) {
		this.mErrorDescription = mErrorDescription;
	}
}
