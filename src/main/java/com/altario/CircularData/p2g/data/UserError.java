/*
 * Serializable pair of strings, an error code and a reference for it, that User carries in its
 * mError field; both start null and are set without checks.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class UserError implements Serializable {

	private String mErrorCode;
	private String mErrorCodeRef;

	public String getmErrorCode() {
		return mErrorCode;
	}

	public void setmErrorCode(String mErrorCode) {
		this.mErrorCode = mErrorCode;
	}

	public String getmErrorCodeRef() {
		return mErrorCodeRef;
	}

	public void setmErrorCodeRef(String mErrorCodeRef) {
		this.mErrorCodeRef = mErrorCodeRef;
	}
	
}
