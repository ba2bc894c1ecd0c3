/*
 * Sends shopping-list web-service calls. Each public method appends user and list path segments to
 * the shared base URL and builds an XML body where one is needed. It then wraps a response
 * handler, built with the delegate and with the product when one is involved, in a WSHandler and
 * passes the request with the shopping-list key to WebServiceManager. Creating a list and adding a
 * product use POST, reads use GET, edits, batch sync and email use PUT, and removals use DELETE.
 * The static base URL and key must be set through setWebServiceCallParameters first, because a
 * null base URL makes the StringBuilder constructor throw. Product names go into CDATA sections,
 * while list names, chain ids and email fields are entity-escaped.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.Product;
import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.ShoppingListDelegate;
import com.altario.access.webservice.p2g.handlers.AddProductResponse;
import com.altario.access.webservice.p2g.handlers.CreateShoppingListParser;
import com.altario.access.webservice.p2g.handlers.DeleteAllItemsHandler;
import com.altario.access.webservice.p2g.handlers.DeleteSingleProductResponse;
import com.altario.access.webservice.p2g.handlers.EmailShoppingListHandler;
import com.altario.access.webservice.p2g.handlers.GetAllShoppingListsParser;
import com.altario.access.webservice.p2g.handlers.ShoppingListParser;
import com.altario.access.webservice.p2g.handlers.SubmitListItemsResponse;
import com.altario.access.webservice.p2g.handlers.UpdateProductResponse;

import java.util.ArrayList;

public final class WSManagerShoppingListApi {

	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static WSManagerShoppingListApi instance;

	private static String serviceUrl;

	private static String shoppingListKey;

	public static WSManagerShoppingListApi getInstance() {
		if (instance == null) {
			instance = new WSManagerShoppingListApi();
		}
		return instance;
	}

	/**
	 * Takes the key before the URL; both are static, so the latest call sets them for all
	 * requests, and the base URL must end with a slash because every path starts with "user/".
	 */
	public void setWebServiceCallParameters(String shoppingListKey, String serviceUrl) {
		WSManagerShoppingListApi.shoppingListKey = shoppingListKey;
		WSManagerShoppingListApi.serviceUrl = serviceUrl;
	}

	/**
	 * POSTs to "user/{userId}", the same URL getAllShoppingLists reads with GET; the name and
	 * chain id are entity-escaped, so "Mom & Dad" is sent as "Mom &amp; Dad".
	 */
	public void createShoppingList(ShoppingListDelegate delegate, String listName, String chainId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId);

		WSHandler handler = new WSHandler(new CreateShoppingListParser(delegate));

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlRequest.append("<ShoppingList>");
		xmlRequest.append("<Name>");
		xmlRequest.append(escapeXml(listName));
		xmlRequest.append("</Name>");

		xmlRequest.append("<ChainId>");
		xmlRequest.append(escapeXml(chainId));
		xmlRequest.append("</ChainId>");
		xmlRequest.append("</ShoppingList>");

		WebServiceManager.getInstance().postRequest(url.toString(), shoppingListKey, null, "text/xml", xmlRequest.toString(), handler, false);
	}

	/**
	 * The store id is part of the path, as in "user/u1/list/9/storeid/42".
	 */
	public void getShoppingList(ShoppingListDelegate delegate, String storeId, String listId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId).append(
				"/storeid/").append(storeId);

		WSHandler handler = new WSHandler(new ShoppingListParser(delegate));
		// Passes null where the store API passes "application/json".
		WebServiceManager.getInstance().getRequest(url.toString(), shoppingListKey, null, handler);
	}

	public void getAllShoppingLists(ShoppingListDelegate delegate, String userId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId);

		WSHandler handler = new WSHandler(new GetAllShoppingListsParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), shoppingListKey, null, handler);
	}

	/**
	 * The elements inside Item depend on the product's source. "ShoppingApp" sends the getIdMwg
	 * value as ProductId, and "Circular" sends it as CircularItemId plus a CategoryId.
	 * "CustomerDefined", "GenericList" and "DigitalCoupons" send name, quantity, source and
	 * CategoryId, while "Recipe" and "Discount" send only name, quantity and source.
	 */
	public void addSingleProduct(ShoppingListDelegate delegate, Product product, String listId, String userId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId);

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// getSource must not be null, since each branch calls equals on it; matching is exact and
		// case-sensitive.
		if (product.getSource().equals("ShoppingApp")) {
			xmlRequest.append("<Item>");

			xmlRequest.append("<ProductId>");
			xmlRequest.append(product.getIdMwg());
			xmlRequest.append("</ProductId>");

			xmlRequest.append("<Name>");
			xmlRequest.append("<![CDATA[");
			xmlRequest.append(escapeCData(product.getName()));
			xmlRequest.append("]]>");
			xmlRequest.append("</Name>");

			xmlRequest.append("<Quantity>");
			// Quantity and source are appended without escaping, so they are sent exactly as the
			// product returns them.
			xmlRequest.append(product.getQuantity());
			xmlRequest.append("</Quantity>");

			xmlRequest.append("<Source>");
			xmlRequest.append(product.getSource());
			xmlRequest.append("</Source>");

			// SizeText is always sent empty for this source.
			xmlRequest.append("<SizeText>");
			xmlRequest.append("</SizeText>");
			xmlRequest.append("</Item>");
		} else if (product.getSource().equals("Circular")) {
			xmlRequest.append("<Item>");

			xmlRequest.append("<CircularItemId>");
			xmlRequest.append(product.getIdMwg());
			xmlRequest.append("</CircularItemId>");

			xmlRequest.append("<Name>");
			xmlRequest.append("<![CDATA[");
			xmlRequest.append(escapeCData(product.getName()));
			xmlRequest.append("]]>");
			xmlRequest.append("</Name>");

			xmlRequest.append("<Quantity>");
			xmlRequest.append(product.getQuantity());
			xmlRequest.append("</Quantity>");

			xmlRequest.append("<Source>");
			xmlRequest.append(product.getSource());
			xmlRequest.append("</Source>");

			xmlRequest.append("<CategoryId>");
			xmlRequest.append(product.getCategoryId());
			xmlRequest.append("</CategoryId>");
			xmlRequest.append("</Item>");
		} else if (product.getSource().equals("CustomerDefined") || product.getSource().equals("GenericList")
				|| product.getSource().equals("DigitalCoupons")) {
			xmlRequest.append("<Item>");

			xmlRequest.append("<Name>");
			xmlRequest.append("<![CDATA[");
			xmlRequest.append(escapeCData(product.getName()));
			xmlRequest.append("]]>");
			xmlRequest.append("</Name>");

			xmlRequest.append("<Quantity>");
			xmlRequest.append(product.getQuantity());
			xmlRequest.append("</Quantity>");

			xmlRequest.append("<Source>");
			xmlRequest.append(product.getSource());
			xmlRequest.append("</Source>");

			xmlRequest.append("<CategoryId>");
			xmlRequest.append(product.getCategoryId());
			xmlRequest.append("</CategoryId>");
			xmlRequest.append("</Item>");
		} else if (product.getSource().equals("Recipe") || product.getSource().equals("Discount")) {
			xmlRequest.append("<Item>");

			xmlRequest.append("<Name>");
			xmlRequest.append("<![CDATA[");
			xmlRequest.append(escapeCData(product.getName()));
			xmlRequest.append("]]>");
			xmlRequest.append("</Name>");

			xmlRequest.append("<Quantity>");
			xmlRequest.append(product.getQuantity());
			xmlRequest.append("</Quantity>");

			xmlRequest.append("<Source>");
			xmlRequest.append(product.getSource());
			xmlRequest.append("</Source>");
			xmlRequest.append("</Item>");
		}
		// For a source that matches no branch, the body holds only the XML declaration and is
		// still posted.
		WSHandler handler = new WSHandler(new AddProductResponse(delegate, product));
		WebServiceManager.getInstance().postRequest(url.toString(), shoppingListKey, null, "text/xml", xmlRequest.toString(), handler, false);
	}

	/**
	 * Addresses the item by product.getIdPig in the path and sends only the quantity, an empty
	 * SizeText and the modification time, so name and source are not part of this request.
	 */
	public void updateSingleProduct(ShoppingListDelegate delegate, Product product, String listId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId).append("/items/")
				.append(product.getIdPig());

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlRequest.append("<Item>");

		xmlRequest.append("<Quantity>");
		xmlRequest.append(product.getQuantity());
		xmlRequest.append("</Quantity>");

		xmlRequest.append("<SizeText>");
		xmlRequest.append("</SizeText>");

		xmlRequest.append("<DateModified>");
		// The pattern uses a 12-hour clock with an AM/PM marker, so a time of 14:05:09 is written
		// as "02:05:09 PM" after the month/day/year part.
		xmlRequest.append(DataUtils.getDateStringInGMTFromDate(product.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
		xmlRequest.append("</DateModified>");

		xmlRequest.append("</Item>");

		WSHandler handler = new WSHandler(new UpdateProductResponse(delegate, product));

		WebServiceManager.getInstance().putRequest(url.toString(), shoppingListKey, null, "text/xml", xmlRequest.toString(), handler);
	}

	/**
	 * Sends the whole batch in one PUT to ".../items" as a SyncList, with one Item per product and
	 * the Action element chosen from the product's dirty bit; an empty list still sends an empty
	 * Items element.
	 */
	public void submitItemsList(ShoppingListDelegate delegate, ArrayList<Product> itemsList, String listId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId).append("/items");

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

		xmlRequest.append("<SyncList>");
		xmlRequest.append("<Items>");
		// Items appear in the body in the list's iteration order.
		for (Product product : itemsList) {
			xmlRequest.append("<Item>");
			// dirty bit: 1 = delete, 2 = update, 3 = add
			if (product.getDirtyBit() == 1) {
				xmlRequest.append("<ClientId>");
				xmlRequest.append(product.getId());
				xmlRequest.append("</ClientId>");

				xmlRequest.append("<ListItemId>");
				xmlRequest.append(product.getIdPig());
				xmlRequest.append("</ListItemId>");

				xmlRequest.append("<DateModified>");
				xmlRequest.append(DataUtils.getDateStringInGMTFromDate(product.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
				xmlRequest.append("</DateModified>");

				xmlRequest.append("<Action>");
				xmlRequest.append("Delete");
				xmlRequest.append("</Action>");

			} else if (product.getDirtyBit() == 2) {
				xmlRequest.append("<ListItemId>");
				xmlRequest.append(product.getIdPig());
				xmlRequest.append("</ListItemId>");

				xmlRequest.append("<Name>");
				xmlRequest.append("<![CDATA[");
				xmlRequest.append(escapeCData(product.getName()));
				xmlRequest.append("]]>");
				xmlRequest.append("</Name>");

				xmlRequest.append("<Quantity>");
				xmlRequest.append(product.getQuantity());
				xmlRequest.append("</Quantity>");

				xmlRequest.append("<Source>");
				xmlRequest.append(product.getSource());
				xmlRequest.append("</Source>");

				xmlRequest.append("<DateModified>");
				xmlRequest.append(DataUtils.getDateStringInGMTFromDate(product.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
				xmlRequest.append("</DateModified>");

				xmlRequest.append("<Action>");
				xmlRequest.append("Update");
				xmlRequest.append("</Action>");

				xmlRequest.append("<CategoryId>");
				xmlRequest.append(product.getCategoryId());
				xmlRequest.append("</CategoryId>");

				xmlRequest.append("<ClientId>");
				xmlRequest.append(product.getId());
				xmlRequest.append("</ClientId>");
			} else if (product.getDirtyBit() == 3) {

				xmlRequest.append("<Name>");
				xmlRequest.append("<![CDATA[");
				xmlRequest.append(escapeCData(product.getName()));
				xmlRequest.append("]]>");
				xmlRequest.append("</Name>");

				xmlRequest.append("<Quantity>");
				xmlRequest.append(product.getQuantity());
				xmlRequest.append("</Quantity>");

				xmlRequest.append("<Source>");
				xmlRequest.append(product.getSource());
				xmlRequest.append("</Source>");

				xmlRequest.append("<DateModified>");
				xmlRequest.append(DataUtils.getDateStringInGMTFromDate(product.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
				xmlRequest.append("</DateModified>");

				xmlRequest.append("<Action>");
				xmlRequest.append("Add");
				xmlRequest.append("</Action>");

				xmlRequest.append("<CategoryId>");
				xmlRequest.append(product.getCategoryId());
				xmlRequest.append("</CategoryId>");

				xmlRequest.append("<ClientId>");
				xmlRequest.append(product.getId());
				xmlRequest.append("</ClientId>");

				// Only circular products also carry their getIdMwg value, as CircularItemId.
				if (product.getSource().equals("Circular")) {
					xmlRequest.append("<CircularItemId>");
					xmlRequest.append(product.getIdMwg());
					xmlRequest.append("</CircularItemId>");
				}
			} else {
				// For any other dirty bit, only Recipe products get fields, with getId used for
				// both ListItemId and ClientId; products of other sources yield an empty Item.
				if (product.getSource().equals("Recipe")) {

					xmlRequest.append("<ListItemId>");
					xmlRequest.append(product.getId());
					xmlRequest.append("</ListItemId>");

					xmlRequest.append("<ClientId>");
					xmlRequest.append(product.getId());
					xmlRequest.append("</ClientId>");

					xmlRequest.append("<Name>");
					xmlRequest.append("<![CDATA[");
					xmlRequest.append(escapeCData(product.getName()));
					xmlRequest.append("]]>");
					xmlRequest.append("</Name>");

					xmlRequest.append("<Quantity>");
					xmlRequest.append(product.getQuantity());
					xmlRequest.append("</Quantity>");

					xmlRequest.append("<Source>");
					xmlRequest.append(product.getSource());
					xmlRequest.append("</Source>");

					xmlRequest.append("<DateModified>");
					xmlRequest.append(DataUtils.getDateStringInGMTFromDate(product.getDateModified(), "MM/dd/yyyy hh:mm:ss a"));
					xmlRequest.append("</DateModified>");

					if (product.getDirtyBit() == 1) {
						xmlRequest.append("<Action>");
						xmlRequest.append("Delete");
						xmlRequest.append("</Action>");
					} else if (product.getDirtyBit() == 2) {
						xmlRequest.append("<Action>");
						xmlRequest.append("Update");
						xmlRequest.append("</Action>");
					} else if (product.getDirtyBit() == 3) {
						xmlRequest.append("<Action>");
						xmlRequest.append("Add");
						xmlRequest.append("</Action>");
					}
				}
			}
			// Every product closes its Item here, so the number of Item elements always equals the
			// list size.
			xmlRequest.append("</Item>");
		}
		xmlRequest.append("</Items>");
		xmlRequest.append("</SyncList>");

		WSHandler handler = new WSHandler(new SubmitListItemsResponse(delegate));

		// The response handler gets only the delegate, not the submitted products.
		WebServiceManager.getInstance().putRequest(url.toString(), shoppingListKey, null, "text/xml", xmlRequest.toString(), handler);
	}

	/**
	 * Sends DELETE with no body to the list's items collection, the same URL that submitItemsList
	 * uses with PUT.
	 */
	public void deleteAllProducts(ShoppingListDelegate delegate, String listId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId).append(
				"/items");

		WSHandler handler = new WSHandler(new DeleteAllItemsHandler(delegate));

		WebServiceManager.getInstance().deleteRequest(url.toString(), shoppingListKey, null, handler);
	}

	/**
	 * Removes one item by getIdPig; the product goes to DeleteSingleProductResponse along with the
	 * delegate.
	 */
	public void deleteSingleProduct(ShoppingListDelegate delegate, Product product, String listId, String userId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userId).append("/list/").append(listId).append("/items/")
				.append(product.getIdPig());

		WSHandler handler = new WSHandler(new DeleteSingleProductResponse(delegate, product));

		WebServiceManager.getInstance().deleteRequest(url.toString(), shoppingListKey, null, handler);
	}

	/**
	 * userGuid and listId form the path; emailAddress becomes Recipient, userMail becomes Sender,
	 * emailSubject becomes Subject and pseudoStoreID becomes StoreId, and these four values are
	 * entity-escaped.
	 */
	public void emailShoppingList(ShoppingListDelegate delegate, String emailAddress, String userGuid, String pseudoStoreID,
			String userMail, String emailSubject, String listId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("user/").append(userGuid).append("/list/").append(listId).append("/email");

		WSHandler handler = new WSHandler(new EmailShoppingListHandler(delegate));

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlRequest.append("<List>");

		xmlRequest.append("<Recipient>");
		xmlRequest.append(escapeXml(emailAddress));
		xmlRequest.append("</Recipient>");

		xmlRequest.append("<Sender>");
		xmlRequest.append(escapeXml(userMail));
		xmlRequest.append("</Sender>");

		xmlRequest.append("<Subject>");
		// Unlike the recipe email, the subject is entity-escaped rather than wrapped in CDATA, so
		// "Milk & eggs" goes out as "Milk &amp; eggs".
		xmlRequest.append(escapeXml(emailSubject));
		xmlRequest.append("</Subject>");

		xmlRequest.append("<StoreId>");
		xmlRequest.append(escapeXml(pseudoStoreID));
		xmlRequest.append("</StoreId>");

		xmlRequest.append("</List>");

		// A null value reaches the body as the text "null", since escapeXml returns null and
		// StringBuilder appends it that way.
		WebServiceManager.getInstance().putRequest(url.toString(), shoppingListKey, null, "text/xml", xmlRequest.toString(), handler);
	}

	/**
	 * Replaces &, <, >, double quotes and single quotes with their predefined entities one
	 * character at a time, so free text cannot open or close elements; for example, "<b>" becomes
	 * "&lt;b&gt;".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits each "]]>" so it cannot end the surrounding CDATA section: "x]]>y" becomes
	 * "x]]]]><![CDATA[>y", which parses back to "x]]>y".
	 */
	private static String escapeCData(String value) {
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}
}
