/*
 * Reads a 200 XML shopping-list response into one list of Product, Coupon and Reward items and
 * hands it, or a failure, to a ShoppingListDelegate. handleResponse checks the status and runs the
 * inherited SAX parse. startElement creates the item for each ShoppingListItem, Coupon or Program
 * element and raises section flags; endElement routes each collected text value to an item chosen
 * by those flags and adds the item to the list when its element closes; endDocument delivers the
 * list. Since routing depends on which flags are set at that moment, the element nesting of the
 * response decides which field each value lands in.
 */
package com.altario.access.webservice.p2g.handlers;

import android.text.Html;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Coupon;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.PointValue;
import com.altario.CircularData.p2g.data.Product;
import com.altario.CircularData.p2g.data.Reward;
import com.altario.CircularData.p2g.data.ShoppingListItem;
import com.altario.access.webservice.XMLParser;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShoppingListParser extends XMLParser {

	private ShoppingListDelegate delegate = null;
	private ArrayList<ShoppingListItem> receivedSlItems;
	/**
	 * Each flag is true while the parser is inside the matching element: set in startElement,
	 * cleared in endElement, and read in endElement to pick the object and field for a value.
	 */
	private boolean isShoppingListItemElement;
	private boolean isCouponElement;
	private boolean isRewardsElement;
	private boolean isCircularElement;
	private boolean isCategoryElement;
	private boolean isProductElement;

	/**
	 * Section flags that startElement reads when a Program opens, to choose that reward's type.
	 */
	private boolean isBalancesElement;
	private boolean isPointsElement;
	private boolean isBenefitsElement;

	/**
	 * The item being built for the open ShoppingListItem, Coupon or Program; each is replaced only
	 * when the next such element opens, so it stays reachable after being added to the list.
	 */
	private Product product;
	private Coupon coupon;
	private Reward reward;

	/**
	 * HTTP status from handleResponse, passed to every delegate callback; -1 until a response is
	 * read.
	 */
	private int responseCode = -1;

	private static final String PRODUCT_ELEMENT = "Product";
	private static final String SHOPPING_LIST_ITEM_ELEMENT = "ShoppingListItem";
	private static final String AMOUNT_ELEMENT = "Amount";

	private static final String ID_ELEMENT = "Id";
	private static final String NAME_ELEMENT = "Name";
	private static final String QUANTITY_ELEMENT = "Quantity";
	private static final String SOURCE_ELEMENT = "Source";
	private static final String CATEGORY_ID_ELEMENT = "CategoryId";
	private static final String IS_REMOVABLE_ELEMENT = "IsRemovable";

	private static final String COUPONS_CATEGORY_ID_ELEMENT = "CategoryID";
	private static final String COUPON_ELEMENT = "Coupon";
	private static final String COUPON_CATEGORY_ELEMENT = "CouponCategory";
	private static final String TITLE_ELEMENT = "Title";
	private static final String VALUE_ELEMENT = "Value";
	private static final String SUMMARY_ELEMENT = "Summary";
	private static final String EXPIRATION_DATE_ELEMENT = "ExpirationDate";
	private static final String IMAGE_ELEMENT = "Image";
	private static final String IMAGE_URI_ELEMENT = "ImageURI";
	private static final String FULL_IMAGE_URI_ELEMENT = "FullImageUri";
	private static final String BRAND_ELEMENT = "Brand";
	private static final String STATE_ELEMENT = "State";
	private static final String DESCRIPTION_ELEMENT = "Description";
	private static final String START_DATE_ELEMENT = "StartDate";
	private static final String END_DATE_ELEMENT = "EndDate";
	private static final String PRICE_STRING_ELEMENT = "PriceString";
	private static final String COMMENTS = "Comments";

	private static final String REWARDS_ELEMENT = "Rewards";
	private static final String BALANCES_ELEMENT = "Balances";
	private static final String POINTS_ELEMENT = "Points";
	private static final String BENEFITS_ELEMENT = "Benefits";
	private static final String PROGRAM_ELEMENT = "Program";
	private static final String TEXT_STRING_ELEMENT = "TextString";
	private static final String PROGRAM_LINK_ELEMENT = "ProgramLink";
	private static final String PROGRAM_LINK_LABEL_ELEMENT = "ProgramLinkLabel";
	private static final String MESSAGE_ELEMENT = "Message";
	private static final String INTERNATIONAL_DISPLAY_END_DATE_ELEMENT = "InternationalDisplayEndDate";
	private static final String INTERNATIONAL_END_DATE_ELEMENT = "InternationalEndDate";
	private static final String INTERNATIONAL_START_DATE_ELEMENT = "InternationalStartDate";

	/**
	 * Points element
	 */
	private static final String POINTS_VALUES_ELEMENT = "PointsValues";
	private static final String POINT_VALUE_ELEMENT = "PointValue";
	/**
	 * The PointValue being filled from Amount and Expires, and the list that collects them until
	 * PointsValues closes and the list is set on the current reward.
	 */
	private PointValue pointValue;
	private ArrayList<PointValue> pointsList;

	private static final String CIRCULAR_ELEMENT = "Circular";
	private static final String SMALL_IMAGE_URI = "SmallImageUri";
	private static final String LARGE_IMAGE_URI = "LargeImageUri";
	private static final String EXPIRATION_ELEMENT = "Expires";
	private static final String IMAGE_FILE_ELEMENT = "ImageFile";
	private static final String THUMBNAIL_FILE_ELEMENT = "ThumbnailFile";
	private static final String CATEGORY_ELEMENT = "Category";

	public ShoppingListParser(ShoppingListDelegate delegate) {
		this.delegate = delegate;
		this.receivedSlItems = new ArrayList<ShoppingListItem>();

	}

	@Override
	public void handleResponse(HttpResponse response) throws IOException {
		responseCode = response.getStatusLine().getStatusCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			HttpEntity resEntity = response.getEntity();

			// Only a non-null entity is parsed; a 200 response with no entity leads to no delegate
			// callback from this method.
			if (resEntity != null) {
				try {
					// Any of these four parse errors ends in connectionFailed, so the delegate
					// gets a null list with true as the last argument.
					super.parse(resEntity);
				} catch (IllegalStateException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (SAXException e) {
					connectionFailed();
					e.printStackTrace();
				} catch (FactoryConfigurationError e) {
					connectionFailed();
					e.printStackTrace();
				}
			}
		} else {
			// The Exception is never thrown; its top stack frame supplies the line it was created
			// on and this method's name, recorded in LogData after the full class name and a
			// space. The delegate then gets a null list and false.
			Exception exception = new Exception();
			LogData logData = new LogData(null, exception.getStackTrace()[0]
					.getLineNumber(), new StringBuffer(this.getClass().getName())
					.append(" ").append(exception.getStackTrace()[0].getMethodName()));
			delegate.getShoppingListCallback(null, responseCode, logData, false);
		}

	}

	@Override
	public void connectionFailed() {
		Exception exception = new Exception();
		LogData logData = new LogData(null, exception.getStackTrace()[0]
				.getLineNumber(), new StringBuffer(this.getClass().getName())
				.append(" ").append(exception.getStackTrace()[0].getMethodName()));
		delegate.getShoppingListCallback(null, responseCode, logData, true);
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName,
			Attributes atts) throws SAXException {
		if (localName.equals(SHOPPING_LIST_ITEM_ELEMENT)) {
			product = new Product();
			// Item types 2, 0 and 1 distinguish products, coupons and rewards within the shared
			// receivedSlItems list.
			product.setItemType(2);
			isShoppingListItemElement = true;
		}

		else if (localName.equals(COUPON_ELEMENT)) {
			coupon = new Coupon();
			coupon.setItemType(0);
			coupon.setSource("DigitalCoupons");
			isCouponElement = true;
		}

		else if (localName.equals(REWARDS_ELEMENT)) {
			isRewardsElement = true;
		}

		else if (localName.equals(CIRCULAR_ELEMENT)) {
			isCircularElement = true;
		}

		else if (localName.equals(CATEGORY_ELEMENT)
				|| localName.equals(COUPON_CATEGORY_ELEMENT)) {
			// Category and CouponCategory share one flag, so an Id inside either goes to the
			// coupon's category id unless a Circular, Product or ShoppingListItem flag is also
			// set.
			isCategoryElement = true;
		}

		else if (localName.equals(PROGRAM_ELEMENT)) {
			reward = new Reward();
			reward.setItemType(1);
			reward.setSource("Rewards");

			// Reward type depends on the enclosing section
			if (isBalancesElement) {
				// Balances gives 0, Points 1 and Benefits 3, checked in that order; with none of
				// the three open the reward type is not set.
				reward.setRewardType(0);
			} else if (isPointsElement) {
				reward.setRewardType(1);
			} else if (isBenefitsElement) {
				reward.setRewardType(3);
			}
		}

		else if (localName.equals(BALANCES_ELEMENT)) {
			isBalancesElement = true;
		}

		else if (localName.equals(POINTS_ELEMENT)) {
			isPointsElement = true;
		}

		else if (localName.equals(BENEFITS_ELEMENT)) {
			isBenefitsElement = true;
		}

		else if (localName.equals(PRODUCT_ELEMENT)) {
			isProductElement = true;
		}

		else if (localName.equals(POINT_VALUE_ELEMENT)) {
			// Points are collected only after a PointsValues element has created pointsList.
			pointValue = new PointValue();
		} else if (localName.equals(POINTS_VALUES_ELEMENT)) {
			pointsList = new ArrayList<PointValue>();
		}

		else if (localName.equals(ID_ELEMENT) || localName.equals(NAME_ELEMENT)
				|| localName.equals(QUANTITY_ELEMENT)
				|| localName.equals(SOURCE_ELEMENT)
				|| localName.equals(CATEGORY_ID_ELEMENT)
				|| localName.equals(TITLE_ELEMENT) || localName.equals(VALUE_ELEMENT)
				|| localName.equals(SUMMARY_ELEMENT)
				|| localName.equals(EXPIRATION_DATE_ELEMENT)
				|| localName.equals(IMAGE_ELEMENT) 
				|| localName.equals(IMAGE_URI_ELEMENT)
				|| localName.equals(FULL_IMAGE_URI_ELEMENT)
				|| localName.equals(BRAND_ELEMENT) || localName.equals(STATE_ELEMENT)
				|| localName.equals(IS_REMOVABLE_ELEMENT)
				|| localName.equals(DESCRIPTION_ELEMENT)
				|| localName.equals(MESSAGE_ELEMENT)

				|| localName.equals(START_DATE_ELEMENT)
				|| localName.equals(END_DATE_ELEMENT)
				|| localName.equals(TEXT_STRING_ELEMENT)
				|| localName.equals(PROGRAM_LINK_ELEMENT)
				|| localName.equals(PROGRAM_LINK_LABEL_ELEMENT)
				|| localName.equals(COUPONS_CATEGORY_ID_ELEMENT)
				|| localName.equals(AMOUNT_ELEMENT)
				|| localName.equals(EXPIRATION_ELEMENT)
				|| localName.equals(IMAGE_FILE_ELEMENT)
				|| localName.equals(THUMBNAIL_FILE_ELEMENT)
				|| localName.equals(LARGE_IMAGE_URI)
				|| localName.equals(SMALL_IMAGE_URI) || localName.equals(PRICE_STRING_ELEMENT)
				|| localName.equals(COMMENTS) 
				|| localName.equals(INTERNATIONAL_DISPLAY_END_DATE_ELEMENT) 
				|| localName.equals(INTERNATIONAL_END_DATE_ELEMENT) 
				|| localName.equals(INTERNATIONAL_START_DATE_ELEMENT)
				) {
			// Flags this element's text for collection and clears elementValue so text from an
			// earlier element does not carry over.
			recordValue = true;
			elementValue = "";
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals(SHOPPING_LIST_ITEM_ELEMENT)) {
			// Items are appended as their elements close, so the list follows the order of closing
			// tags.
			receivedSlItems.add(product);
			isShoppingListItemElement = false;
		} else if (localName.equals(COUPON_ELEMENT)) {
			receivedSlItems.add(coupon);
			isCouponElement = false;
		} else if (localName.equals(PROGRAM_ELEMENT)) {
			receivedSlItems.add(reward);
		} else if (localName.equals(ID_ELEMENT)) {
			// Flags are checked in a fixed order: Circular, Product, ShoppingListItem, category,
			// Coupon. E.g. Id 42 inside a Product inside a ShoppingListItem sets the product's
			// idMwg to 42L, not idPig; an Id directly under the ShoppingListItem is kept as raw
			// text in idPig. Long.parseLong throws NumberFormatException on empty text.
			if (isCircularElement) {
				recordValue = false;
				product.setIdMwg(Long.parseLong(elementValue));
			} 
			
			else if (isProductElement) {
				recordValue = false;
				product.setIdMwg(Long.parseLong(elementValue));
			} 
			
			else if (isShoppingListItemElement) {
				recordValue = false;
				product.setIdPig(elementValue);
			} 
			
			else if (isCategoryElement) {
				recordValue = false;
				coupon.setCategoryId(Long.parseLong(elementValue));
			} 
			
			else if (isCouponElement) {
				recordValue = false;
				coupon.setId(Long.parseLong(elementValue));
			}
		} else if (localName.equals(NAME_ELEMENT)) {
			// A Name outside ShoppingListItem, Coupon and Rewards is left unused.
			if (isShoppingListItemElement) {
				recordValue = false;
				product.setName(Html.fromHtml(elementValue).toString());
			} 
			
			else if (isCouponElement) {
				recordValue = false;
				coupon.setName(Html.fromHtml(elementValue).toString());
			} 
			
			else if (isRewardsElement) {
				recordValue = false;
				reward.setName(Html.fromHtml(elementValue).toString());
			}
		} 
		
		else if (localName.equals(PRODUCT_ELEMENT)) {
			isProductElement = false;
		} 
		
		else if (localName.equals(CIRCULAR_ELEMENT)) {
			isCircularElement = false;
		} 
		
		else if (localName.equals(QUANTITY_ELEMENT)) {
			// Quantity and Source always go to the current product whatever section is open;
			// Integer.parseInt throws NumberFormatException on empty text.
			recordValue = false;
			product.setQuantity(Integer.parseInt(elementValue));
		} 
		
		else if (localName.equals(SOURCE_ELEMENT)) {
			recordValue = false;
			product.setSource(elementValue);
		}
		
		else if (localName.equals(CATEGORY_ELEMENT)
				|| localName.equals(COUPON_CATEGORY_ELEMENT)) {
			isCategoryElement = false;
		} 
		
		else if (localName.equals(CATEGORY_ID_ELEMENT)) {
			if (isShoppingListItemElement) {
				recordValue = false;
				product.setCategoryId(Long.parseLong(elementValue));
			}
		} 
		
		else if (localName.equals(TITLE_ELEMENT)) {
			// Title always sets the product name, after DataUtils.removeCDATA and HTML decoding,
			// so for a ShoppingListItem whichever of Name and Title closes last wins.
			recordValue = false;
			product.setName(Html.fromHtml(DataUtils.removeCDATA(elementValue))
					.toString());
		} 
		
		else if (localName.equals(THUMBNAIL_FILE_ELEMENT)) {
			// ThumbnailFile and SmallImageUri both set the thumbnail, and ImageFile and
			// LargeImageUri both set the full image, so the last of each pair to close wins.
			recordValue = false;
			product.setImageUrlThumbnail(elementValue);
		}
		
		else if (localName.equals(IMAGE_FILE_ELEMENT)) {
			recordValue = false;
			product.setImageUrl(elementValue);
		}
		
		else if (localName.equals(LARGE_IMAGE_URI)) {
			recordValue = false;
			product.setImageUrl(elementValue);
		}
		
		else if (localName.equals(SMALL_IMAGE_URI)) {
			recordValue = false;
			product.setImageUrlThumbnail(elementValue);
		}
		
		else if (localName.equals(VALUE_ELEMENT)) {
			if (isCouponElement) {
				recordValue = false;
				coupon.setValue(elementValue);
			}
		}
		
		else if (localName.equals(SUMMARY_ELEMENT)) {
			// Summary, State and IsRemovable always go to the current coupon.
			recordValue = false;
			coupon.setSummary(Html.fromHtml(elementValue).toString());
		} 
		
		else if (localName.equals(EXPIRATION_DATE_ELEMENT)) {
			recordValue = false;
			// Null or empty date text skips parsing and leaves the expiration unset.
			if (!DataUtils.isNullOrEmpty(elementValue)) {
				coupon.setExpirationDate(DataUtils.datefromString(elementValue,
						"yyyy-MM-dd'T'kk:mm:ss"));
			}
		} 
		
		else if (localName.equals(IMAGE_ELEMENT)
				|| localName.equals(IMAGE_URI_ELEMENT)) {
			recordValue = false;
			// Image and ImageURI go to the coupon first, else to the reward when inside Rewards.
			if (isCouponElement) {
				coupon.setImageUrl(elementValue);
			} 
			
			else if (isRewardsElement) {
				reward.setImageUrl(elementValue);
			}
		} 
		
		else if (localName.equals(BRAND_ELEMENT)) {
			// A coupon's Brand takes priority; otherwise it goes to the product inside a Product
			// or ShoppingListItem.
			if (isCouponElement) {
				recordValue = false;
				coupon.setBrand(Html.fromHtml(elementValue).toString());
			} 
			
			else if (isProductElement || isShoppingListItemElement) {
				recordValue = false;
				product.setBrand(Html.fromHtml(elementValue).toString());
			}
		} 
		
		else if (localName.equals(STATE_ELEMENT)) {
			recordValue = false;
			coupon.setState(elementValue);
		} 
		
		else if (localName.equals(IS_REMOVABLE_ELEMENT)) {
			recordValue = false;
			coupon.setIsRemovable(elementValue);
		} 
		
		else if (localName.equals(REWARDS_ELEMENT)) {
			isRewardsElement = false;
		} 
		
		else if (localName.equals(DESCRIPTION_ELEMENT)) {
			// Rewards is checked first; a ShoppingListItem description has CDATA removed before
			// HTML decoding, while a Circular one is only decoded.
			if (isRewardsElement) {
				recordValue = false;
				reward.setDescription(Html.fromHtml(elementValue).toString());
			} 
			
			else if (isShoppingListItemElement) {
				recordValue = false;
				product.setDescription(Html.fromHtml(
						DataUtils.removeCDATA(elementValue)).toString());
			} 
			
			else if (isCircularElement) {
				recordValue = false;
				product.setDescription(Html.fromHtml(elementValue).toString());
			} 
			
			else if (isCouponElement) {
				coupon.setDescription(Html.fromHtml(elementValue).toString());
			}
		} 
		
		else if (localName.equals(MESSAGE_ELEMENT)) {
			recordValue = false;
			// Message, TextString, ProgramLink, ProgramLinkLabel and FullImageUri always go to the
			// current reward.
			reward.setMessage(Html.fromHtml(elementValue).toString());
		} 
		
		else if (localName.equals(START_DATE_ELEMENT)) {
			if (isRewardsElement) {
				recordValue = false;
				if (!DataUtils.isNullOrEmpty(elementValue)) {

					reward.setStartDate(DataUtils.datefromString(elementValue,
							"yyyy-MM-dd'T'kk:mm:ss"));
				}
			} 
			
			else if (isCircularElement) {
				recordValue = false;
				if (!DataUtils.isNullOrEmpty(elementValue)) {
					product.setStartDate(DataUtils.datefromString(elementValue,
							"yyyy-MM-dd'T'kk:mm:ss"));
				}
			}
		} 
		
		else if (localName.equals(END_DATE_ELEMENT)) {
			if (isRewardsElement) {
				recordValue = false;
				if (!DataUtils.isNullOrEmpty(elementValue)) {

					reward.setEndDate(DataUtils.datefromString(elementValue,
							"yyyy-MM-dd'T'kk:mm:ss"));
				}
			}
		} 
		
		else if (localName.equals(PRICE_STRING_ELEMENT)) {
			recordValue = false;
			product.setPrice(elementValue);
		}
		
		else if (localName.equals(COMMENTS)) {
			recordValue = false;
			product.setComments(elementValue);
		}
		
		else if (localName.equals(TEXT_STRING_ELEMENT)) {
			recordValue = false;
			reward.setTextString(Html.fromHtml(elementValue).toString());
		} 
		
		else if (localName.equals(PROGRAM_LINK_ELEMENT)) {
			recordValue = false;
			reward.setProgramLink(elementValue);
		} 
		
		else if (localName.equals(PROGRAM_LINK_LABEL_ELEMENT)) {
			recordValue = false;
			reward.setProgramLinkLabel(Html.fromHtml(elementValue).toString());
		} 
		
		else if (localName.equals(FULL_IMAGE_URI_ELEMENT)) {
			recordValue = false;
			reward.setFullImageUri(elementValue);
		} 
		
		else if (localName.equals(COUPONS_CATEGORY_ID_ELEMENT)) {
			recordValue = false;
			// CategoryID (capital D) is parsed into the reward's category id, while CategoryId
			// goes to the product.
			reward.setCategoryId(Integer.parseInt(elementValue));
		} 
		
		else if (localName.equals(AMOUNT_ELEMENT)) {
			recordValue = false;
			// Double.parseDouble throws NumberFormatException on empty or non-numeric text.
			pointValue.setAmount(Double.parseDouble(elementValue));

		}
		
		else if (localName.equals(EXPIRATION_ELEMENT)) {
			recordValue = false;
			if (!DataUtils.isNullOrEmpty(elementValue)) {
				pointValue.setExpiration(DataUtils.datefromString(elementValue,
						"yyyy-MM-dd'T'kk:mm:ss"));
			}
		}
		
		else if (localName.equals(POINT_VALUE_ELEMENT)) {
			recordValue = false;
			// Appends to the list created by the enclosing PointsValues.
			pointsList.add(pointValue);
		}
		
		else if (localName.equals(BALANCES_ELEMENT)) {
			isBalancesElement = false;
		}
		
		else if (localName.equals(POINTS_ELEMENT)) {
			isPointsElement = false;
		}
		
		else if (localName.equals(BENEFITS_ELEMENT)) {
			isBenefitsElement = false;
		}

		else if (localName.equals(POINTS_VALUES_ELEMENT)) {
			// Attaches the points collected since PointsValues opened to the reward currently
			// held.
			reward.setPoints(pointsList);
		} else if (localName.equals(INTERNATIONAL_DISPLAY_END_DATE_ELEMENT)) {
			recordValue = false;
			// The three international dates are stored as raw text, unlike the other dates, which
			// are parsed.
			product.setInternationalDisplayEndDate(elementValue);

		} else if (localName.equals(INTERNATIONAL_END_DATE_ELEMENT)) {
			recordValue = false;
			product.setInternationalEndDate(elementValue);

		} else if (localName.equals(INTERNATIONAL_START_DATE_ELEMENT)) {
			recordValue = false;
			product.setInternationalStartDate(elementValue);

		}

	}

	@Override
	public void endDocument() throws SAXException {
		// Reached when the parse completes; the full item list goes to the delegate with no
		// LogData and false.
		delegate.getShoppingListCallback(this.receivedSlItems, responseCode,
				null, false);
	}
}
