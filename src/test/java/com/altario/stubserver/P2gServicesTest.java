package com.altario.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * The state rules of the P2G stand-in that the app's jobs rest on, over HTTP: an added list item is
 * read back, a loaded coupon shows as taken, a wrong password is refused and an unknown zip finds no store.
 */
public class P2gServicesTest {

	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	private StubServer server;
	private String guid;
	private String card;

	@Before
	public void start() {
		server = StubServer.start();
		guid = server.seed("user.shopper.guid");
		card = server.seed("user.shopper.card");
	}

	/** Returns the status code followed by the body. */
	private String call(String method, String path, String key, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server.base() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", key);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		return code + (in == null ? "" : new String(StubServer.readAll(in), StandardCharsets.UTF_8));
	}

	@Test
	public void addedItemIsOnTheListAtTheNextRead() throws IOException {
		String list = "lists/user/" + guid + "/list/" + server.seed("p2g.lists");
		String added = call("POST", list, "shoppinglist-key", XML
				+ "<Item><Name><![CDATA[Eggs]]></Name><Quantity>12</Quantity><Source>CustomerDefined</Source><CategoryId>99</CategoryId></Item>");
		Matcher id = Pattern.compile("^201.*<ItemId>(\\d+)</ItemId>").matcher(added);

		assertTrue(added, id.find());
		assertTrue(call("GET", list + "/storeid/101", "shoppinglist-key", null)
				.contains("<Id>" + id.group(1) + "</Id><Name>Eggs</Name><Quantity>12</Quantity>"));
	}

	@Test
	public void loadedCouponShowsTakenForThatCard() throws IOException {
		String coupons = "coupons/1/fsn/" + card + "?filterBy=all&target=all";
		Pattern state = Pattern.compile("<Id>601</Id>.*?<State>(\\w+)</State>");
		Matcher before = state.matcher(call("GET", coupons, "coupons-key", null));

		assertTrue(before.find());
		assertEquals("Available", before.group(1));
		assertEquals("200", call("PUT", "coupons/1/" + card, "coupons-key",
				XML + "<Coupons><Coupon><CouponId>601</CouponId></Coupon></Coupons>"));
		Matcher after = state.matcher(call("GET", coupons, "coupons-key", null));
		assertTrue(after.find());
		assertEquals("Taken", after.group(1));
		assertTrue(call("GET", "coupons/1?filterBy=all&target=all", "coupons-key", null)
				.matches("^200.*<Id>601</Id>.*?<State>Available</State>.*"));
	}

	@Test
	public void wrongPasswordIsRefused() throws IOException {
		String signIn = XML + "<User><Email><![CDATA[shopper@example.com]]></Email><Password>%s</Password><ChainId>1</ChainId></User>";

		assertEquals("404", call("PUT", "user/credentials", "user-key", String.format(signIn, "password2")));
		assertTrue(call("PUT", "user/credentials", "user-key", String.format(signIn, "password1"))
				.startsWith("200" + XML + "<User><Id>" + guid + "</Id>"));
	}

	@Test
	public void unknownZipFindsNoStore() throws IOException {
		String search = "stores/chain/1/postalCode/%s/radius/25/unit/mi/page/1/size/32767?mwgservice=Uma";

		assertEquals("404", call("GET", String.format(search, "99999"), "store-key", null));
		assertTrue(call("GET", String.format(search, "17101"), "store-key", null).startsWith("200{\"Stores\":[{"));
	}
}
