/*
 * Holds string constants for the business layer: workflow link names that key a checkout's link
 * map, and three order review labels.
 */
package com.altario.CircularLibrary.s2g.business;

public class MapConstants
{
	//BEGIN - WORK FLOW LINKS
	public static final String WORK_FLOW_LINKS_ORDER = "order";
	public static final String WORK_FLOW_LINKS_COMMENTS = "comments";
	/**
	 * "fulfillment", "address.delivery" and "address.billing" are the same strings CheckoutManager
	 * passes, as literals, to getWorkflowLinks().get.
	 */
	public static final String WORK_FLOW_LINKS_FULFILLMENT = "fulfillment";
	public static final String WORK_FLOW_LINKS_ADDRESS_DELIVERY = "address.delivery";
	public static final String WORK_FLOW_LINKS_ADDRESS_BILLING = "address.billing";
	public static final String WORK_FLOW_LINKS_ITEMS = "items";
	public static final String WORK_FLOW_LINKS_SUBSTITUTIONS = "substitutions";
	public static final String WORK_FLOW_LINKS_PAYMENT = "payment";
	//END - WORK FLOW LINKS
	
	//BEGIN - ORDER REVIEW
	public static final String ORDER_REVIEW_SPECIAL_PROMOTIONS = "Discounts";
	public static final String ORDER_REVIEW_SERVICE_FEE = "Fee";
	public static final String ORDER_REVIEW_PRODUCT_TOTAL = "Product Total";
	//END - ORDER REVIEW
}
