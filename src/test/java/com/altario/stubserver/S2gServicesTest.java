package com.altario.stubserver;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * State rules of the S2G part of the stand-in server, over HTTP: the cart keeps what was added and
 * totals it, unknown tokens get 401, a placed order can be cancelled once and its items saved as a list.
 */
public class S2gServicesTest {

	private StubServer server;
	private String token;
	private int status;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		JSONObject t = new JSONObject(call("POST", "s2g/token", "{\"UserId\" :\"\"}"));
		token = t.getString("Token");
		call("PUT", "s2g/token/" + token, "{\"Email\" : " + JSONObject.quote(server.seed("user.shopper.email")) + ", \"Password\" : "
				+ JSONObject.quote(server.seed("user.shopper.password")) + ", \"StoreGroupId\" : \"1\"}", t.getString("Secret"));
		assertEquals(204, status);
	}

	@Test
	public void addedItemsAreInTheCartWithTotals() throws Exception {
		call("POST", "s2g/cart", "{\"ItemType\":\"product\",\"ItemKey\":\"101\",\"Quantity\":2,\"Notes\":\"\"}");
		assertEquals(201, status);
		call("POST", "s2g/cart", "{\"ItemType\":\"product\",\"ItemKey\":\"106\",\"Quantity\":1,\"Notes\":\"\"}");
		JSONObject cart = new JSONObject(call("GET", "s2g/cart", null));
		assertEquals(2, cart.getJSONArray("Items").length());
		assertEquals("$7.98", cart.getJSONArray("Items").getJSONObject(0).getString("LineTotal"));
		assertEquals("$11.77", cart.getString("TotalPrice"));
		assertEquals("3", cart.getString("TotalQuantity"));
	}

	@Test
	public void unknownTokenGets401() throws Exception {
		token = "expired";
		call("GET", "s2g/cart", null);
		assertEquals(401, status);
	}

	@Test
	public void placedOrderCancelsOnceAndItsItemsMakeAList() throws Exception {
		call("POST", "s2g/cart", "{\"ItemType\":\"product\",\"ItemKey\":\"106\",\"Quantity\":3,\"Notes\":\"\"}");
		String items = new JSONObject(call("GET", "s2g/cart", null)).getJSONArray("Items").toString();
		JSONObject dates = new JSONObject(call("GET", "s2g/fulfillment/1101/dates/pickup", null));
		JSONObject slot = new JSONObject(call("GET", dates.getJSONArray("AvailableDates").getJSONObject(0).getString("TimesAvailableUri"), null))
				.getJSONArray("AvailableTimes").getJSONObject(0);
		call("PUT", "s2g/checkout/fulfillment", "{\"TimeslotId\" : " + slot.get("TimeslotId") + ",\"FulfillmentType\" : \"pickup\"}");
		call("PUT", "s2g/checkout/payment", "{\"PaymentMethods\" :[{\"Id\" :2}]}");
		JSONObject order = new JSONObject(call("POST", "s2g/checkout/order", ""));
		assertEquals(201, status);
		assertEquals("0", new JSONObject(call("GET", "s2g/cart", null)).getString("TotalQuantity"));

		JSONObject list = new JSONObject(call("POST", "s2g/lists", "{\"Name\" : \"From my order\"}"));
		String listUri = list.getJSONArray("Links").getJSONObject(0).getString("Uri");
		call("POST", listUri, "{\"Items\" : " + items + "}");
		assertEquals(204, status);
		JSONArray listed = new JSONObject(call("GET", listUri + "?take=10", null)).getJSONArray("Items");
		assertEquals("106", listed.getJSONObject(0).getString("ItemKey"));
		assertEquals(3, listed.getJSONObject(0).getInt("Quantity"));

		String self = order.getJSONArray("Links").getJSONObject(0).getString("Uri");
		assertEquals("", call("DELETE", self, null));
		assertEquals(204, status);
		assertEquals("Cancelled", new JSONObject(call("GET", "s2g/orders", null)).getJSONArray("Orders").getJSONObject(0).getString("Status"));
		call("DELETE", self, null);
		assertEquals(409, status);
	}

	private String call(String method, String url, String body) throws Exception {
		return call(method, url, body, token);
	}

	private String call(String method, String url, String body, String authorization) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("http") ? url : server.base() + url).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", authorization);
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		status = c.getResponseCode();
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(StubServer.readAll(in), StandardCharsets.UTF_8);
	}
}
