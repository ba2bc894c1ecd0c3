/*
 * Two view states; MINIMIZED has ordinal 0 and NORMAL has ordinal 1.
 */
package com.altario.CircularData.p2g.data;

public enum ViewTypeEnum {
	MINIMIZED,
	NORMAL
}
