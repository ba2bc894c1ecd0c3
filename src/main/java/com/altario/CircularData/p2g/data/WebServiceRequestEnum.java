/*
 * Names the four kinds of web service request.
 */
package com.altario.CircularData.p2g.data;

public enum WebServiceRequestEnum {
	GET_CIRCULAR_CATEGORIES,
	GET_CIRCULARS_ITEMS,
	GET_STORE_MAP_TO_USER,
	GET_CART;
	
	/**
	 * Delegates to Enum.toString, so it returns the constant name, for example GET_CART.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
