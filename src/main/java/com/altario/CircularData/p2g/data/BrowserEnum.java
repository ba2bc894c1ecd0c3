/*
 * Enum of six plain constants; each carries only its name and ordinal.
 */
package com.altario.CircularData.p2g.data;

public enum BrowserEnum {
	TWITTER_ITEM,
	FACEBOOK_ITEM,
	PINTEREST_ITEM,
	INSTAGRAM_ITEM,
	YOUTUBE_ITEM,
	MARKET_MIXX
}
