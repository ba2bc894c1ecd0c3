package com.altario.access.webservice.p2g.callback;

import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;

import java.util.ArrayList;

/**
 * The delegate class for requests on digital coupons of the client API.
 * 
 */
public interface DigitalCouponsDelegate {
	/**
	 * Used to inform the caller of the result for a [GET] request to retrieve a
	 * list of coupons from the client API.
	 * 
	 * <pre>
	 * NOTE: will be sent null on error
	 * </pre>
	 * 
	 * @param coupons
	 *            The list of coupons
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void getCouponsCallback(ArrayList<Coupon> coupons,
			int statusCode, LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [PUT] request to load a
	 * coupon to the client API.
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void loadCouponToCardCallback(int statusCode,LogData logData, boolean success);

	/**
	 * Used to inform the caller of the result for a [DELETE] request to remove
	 * a coupon from the client API.
	 * 
	 * @param statusCode
	 *            The HTTP status code
	 * @param logData
	 *            The log data associated to the call and error (may be null)
	 * @param success
	 *            Indicates whether or not the call was successful
	 */
	public abstract void removeCouponFromCardCallback(Coupon coupon,
			boolean isUnLoadedFromParticipant, boolean isRemovedCoupon,
			int statusCode, LogData logData, boolean success);
}
