/*
 * Issues recipe web-service calls. Each public method appends chain-based path segments to the
 * shared base URL, wraps a parser built with the caller's delegate in a WSHandler, and passes both
 * to WebServiceManager along with the recipe API key. The base URL and key are static and must be
 * set through setWebServiceCallsParameters before any request, because a null base URL makes the
 * StringBuilder constructor throw. Lookups use GET, while emailing a recipe sends an XML body by
 * PUT. In that body, plain fields are entity-escaped and the subject is wrapped in a CDATA
 * section.
 */
package com.altario.access.webservice.p2g.apis;

import com.altario.access.webservice.WSHandler;
import com.altario.access.webservice.WebServiceManager;
import com.altario.access.webservice.p2g.callback.RecipeDelegate;
import com.altario.access.webservice.p2g.handlers.EmailRecipeHandler;
import com.altario.access.webservice.p2g.handlers.RecipeDetailsParser;
import com.altario.access.webservice.p2g.handlers.RecipesCategoriesParser;
import com.altario.access.webservice.p2g.handlers.RecipesListParser;
import com.altario.access.webservice.p2g.handlers.SearchCategoriesParser;

public class WSManagerRecipeApi {
	private static WSManagerRecipeApi instance = null;

	/**
	 * Prepended verbatim to every path, and each path starts with a segment rather than a slash,
	 * so the value must end with a slash: a base ending in "/api/" gives
	 * ".../api/Chain/7/Categories".
	 */
	private static String serviceUrl;
	private static String recipeApiKey;

	public static WSManagerRecipeApi getInstance() {
		if (instance == null) {
			instance = new WSManagerRecipeApi();
		}

		return instance;
	}

	private WSManagerRecipeApi() {
	}

	/**
	 * Takes the URL before the key, the reverse of the shopping-list and store setters; both
	 * values are static, so they apply to every later call.
	 */
	public void setWebServiceCallsParameters(String serviceUrl, String recipeApiKey) {
		WSManagerRecipeApi.serviceUrl = serviceUrl;
		WSManagerRecipeApi.recipeApiKey = recipeApiKey;
	}

	public void requestRecipesCategories(RecipeDelegate delegate, String chainId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("Chain/").append(chainId).append("/Categories");

		WSHandler handler = new WSHandler(new RecipesCategoriesParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), recipeApiKey, null, handler);
	}

	public void requestRecipesList(RecipeDelegate delegate, long categoryId, String chainId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("Chain/").append(chainId).append("/Category/").append(categoryId);

		WSHandler handler = new WSHandler(new RecipesListParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), recipeApiKey, null, handler);
	}

	/**
	 * Paging always starts at item 0, so term "soup", category 4 and maxNumber 20 give the query
	 * "?q=soup&category=4&start=0&items=20", with the term appended exactly as given.
	 */
	public void requestSearchRecipesList(RecipeDelegate delegate, long categoryId, int maxNumber, String searchTerm, String chainId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("Chain/").append(chainId).append("?q=").append(searchTerm).append(
				"&category=").append(categoryId).append("&start=0&items=").append(maxNumber);

		WSHandler handler = new WSHandler(new RecipesListParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString().trim(), recipeApiKey, null, handler);
	}

	public void requestRecipeDetails(RecipeDelegate delegate, long recipeId, String chainId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("Chain/").append(chainId).append("/Recipe/").append(recipeId);

		WSHandler handler = new WSHandler(new RecipeDetailsParser(delegate));
		WebServiceManager.getInstance().getRequest(url.toString(), recipeApiKey, null, handler);
	}

	public void searchRecipesCategory(RecipeDelegate delegate, String searchTerm, String chainId) {
		StringBuilder url = new StringBuilder(serviceUrl).append("Chain/").append(chainId).append("/Categories?q=").append(searchTerm);

		WSHandler handler = new WSHandler(new SearchCategoriesParser(delegate));
		// Here the term ends the URL, so the trim drops trailing spaces typed into it: "pasta " is
		// sent as "?q=pasta".
		WebServiceManager.getInstance().getRequest(url.toString().trim(), recipeApiKey, null, handler);
	}

	public void sendRecipeEmail(RecipeDelegate delegate, String senderEmail, String recipientEmail, String senderName,
			String emailSubject, String subdomain, long recipeId, String chainId) {

		StringBuilder url = new StringBuilder(serviceUrl).append("chain/").append(chainId).append("/recipe/").append(recipeId).append("/email");

		WSHandler handler = new WSHandler(new EmailRecipeHandler(delegate));

		StringBuilder xmlRequest = new StringBuilder();
		xmlRequest.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlRequest.append("<Recipe>");
		xmlRequest.append("<Recipient>");
		xmlRequest.append(escapeXml(recipientEmail));
		xmlRequest.append("</Recipient>");

		xmlRequest.append("<Sender>");
		xmlRequest.append(escapeXml(senderEmail));
		xmlRequest.append("</Sender>");

		xmlRequest.append("<SenderName>");
		xmlRequest.append(escapeXml(senderName));
		xmlRequest.append("</SenderName>");

		xmlRequest.append("<Subject>");
		xmlRequest.append("<![CDATA[");
		// Inside CDATA, markup characters need no entities; only "]]>" has to be split, which
		// escapeCData does.
		xmlRequest.append(escapeCData(emailSubject));
		xmlRequest.append("]]>");
		xmlRequest.append("</Subject>");

		xmlRequest.append("<Subdomain>");
		xmlRequest.append(escapeXml(subdomain));
		xmlRequest.append("</Subdomain>");
		xmlRequest.append("</Recipe>");

		// A null field comes back null from escapeXml, and StringBuilder appends it as the text
		// "null".
		WebServiceManager.getInstance().putRequest(url.toString(), recipeApiKey, null, "text/xml", xmlRequest.toString(), handler);
	}

	/**
	 * Replaces the five predefined XML entity characters so values cannot break the element
	 * markup. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;". A null value returns null.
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
	 * Splits each "]]>" across two CDATA sections so it cannot close the wrapper early: "a]]>b"
	 * becomes "a]]]]><![CDATA[>b", which reads back as "a]]" plus ">b", that is "a]]>b"; null
	 * stays null.
	 */
	private static String escapeCData(String value) {
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}
}
