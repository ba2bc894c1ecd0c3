/*
 * Serializable value object for a user's account, contact and address details, store choices and
 * an attached error. Every field is set and read through its own accessor, none of which checks or
 * converts its input. Any field therefore stays null until set, or false for the opt-in flag, and
 * the error object is shared by reference rather than copied.
 */
package com.altario.CircularData.p2g.data;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * mGuid and externalGuid below are separate fields; setting one never fills the other.
	 */
	private String mGuid;

	private String mUserId;
	private String mEmailAddress;
	private String mZipCode;
	private String mPassword;
	private String mFirstName;
	private String mLastName;
	/**
	 * Primitive boolean, so a new User reads false here until setmOptedInForEmail is called.
	 */
	private boolean mOptedInForEmail;
	
	private String mPhoneHome;
	private String mPhoneWork;
	private String mPhoneMobile;
	private String mAddress1;
	private String mAddress2;
	private String mCity;
	private String mState;
	/**
	 * mPreferredStoreId and storeId are independent; each has its own setter and neither updates
	 * the other.
	 */
	private String mPreferredStoreId;
	private String storeId;
	
	
	private String fsn;
	private String externalGuid;
	
	/**
	 * Null unless a caller sets it; getmError returns the same UserError instance, so edits made
	 * through it show up in this user.
	 */
	private UserError mError;
	
	public String getmGuid() {
		return mGuid;
	}

	public void setmGuid(String mGuid) {
		this.mGuid = mGuid;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmEmailAddress() {
		return mEmailAddress;
	}

	public void setmEmailAddress(String mEmailAddress) {
		this.mEmailAddress = mEmailAddress;
	}

	public String getmZipCode() {
		return mZipCode;
	}

	public void setmZipCode(String mZipCode) {
		this.mZipCode = mZipCode;
	}

	public String getmPassword() {
		return mPassword;
	}

	public void setmPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getmFirstName() {
		return mFirstName;
	}

	public void setmFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public String getmLastName() {
		return mLastName;
	}

	public void setmLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public boolean ismOptedInForEmail() {
		return mOptedInForEmail;
	}

	public void setmOptedInForEmail(boolean mOptedInForEmail) {
		this.mOptedInForEmail = mOptedInForEmail;
	}

	public UserError getmError() {
		return mError;
	}

	public void setmError(UserError mError) {
		this.mError = mError;
	}

	public String getFsn() {
		return fsn;
	}

	public void setFsn(String fsn) {
		this.fsn = fsn;
	}

	public String getExternalGuid() {
		return externalGuid;
	}

	public void setExternalGuid(String externalGuid) {
		this.externalGuid = externalGuid;
	}

	/**
	 * Accessors for the phone and address fields drop the m prefix, unlike the fields above, so
	 * callers use names such as getPhoneHome and setCity.
	 */
	public void setPhoneHome(String mPhoneHome) {
		this.mPhoneHome = mPhoneHome;
	}

	public String getPhoneHome() {
		return mPhoneHome;
	}

	public void setPhoneWork(String mPhoneWork) {
		this.mPhoneWork = mPhoneWork;
	}

	public String getPhoneWork() {
		return mPhoneWork;
	}

	public void setPhoneMobile(String mPhoneMobile) {
		this.mPhoneMobile = mPhoneMobile;
	}

	public String getPhoneMobile() {
		return mPhoneMobile;
	}

	public void setAddress1(String mAddress1) {
		this.mAddress1 = mAddress1;
	}

	public String getAddress1() {
		return mAddress1;
	}

	public void setAddress2(String mAddress2) {
		this.mAddress2 = mAddress2;
	}

	public String getAddress2() {
		return mAddress2;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getCity() {
		return mCity;
	}

	public void setState(String mState) {
		this.mState = mState;
	}

	public String getState() {
		return mState;
	}

	public void setmPreferredStoreId(String mPreferredStoreId) {
		this.mPreferredStoreId = mPreferredStoreId;
	}

	public String getmPreferredStoreId() {
		return mPreferredStoreId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	
}
