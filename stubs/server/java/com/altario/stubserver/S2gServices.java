/*
 * Part of the stand-in for the chain's web services (see StubServer): the S2G (online shopping) API under /s2g
 * (tokens, services entry, catalogue, cart, checkout, payments, orders, lists) and the S2G address book, which
 * the app reaches through the user service at /user/userid/<guid>/chainId/<chain>/address(es). The catalogue
 * and the checkout rules come from the s2g.* keys of seed.properties; carts, checkouts, orders and lists are
 * kept in memory per shopper (the UserId of the token, or the token itself when it names no user).
 */
package com.altario.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One synchronized dispatcher routes /s2g requests by their first path segment: tokens, images and
 * vendor payment pages need no session, other routes need a session token in the Authorization
 * header (else 401), and checkout, payments, orders and lists also need a shopper signed in by
 * password, through token/authenticated or PUT token/<token>, which merges carts. A checkout
 * builds on the Shopper: a slot from PUT fulfillment, addresses, then PUT payment, which may open
 * a vendor page to authorize. POST order checks the slot, delivery address and payment, keeps the
 * invoice and in-stock lines, and clears the cart.
 */
public final class S2gServices {

	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyyMMddHH");
	private static final Pattern SIZE = Pattern.compile("^(\\d+(?:\\.\\d+)?)\\s*([a-zA-Z]+)");
	private static final String NEW_ORDER = "New Order";
	private static final String REQUESTED_ITEMS = "Requested Items";

	static final class Category {
		long id;
		long parent;
		String name;
	}

	static final class Product {
		String id;
		Category category;
		String brand;
		String name;
		String size;
		String upc;
		String aisle;
		String description;
		String[] maker;
		long regular;
		/** Sale price in cents, 0 when the product is not on sale. */
		long sale;
		boolean inStock;
		Map<String, String> labels = new LinkedHashMap<String, String>();
		Map<String, String> nutrition = new LinkedHashMap<String, String>();
	}

	/** A cart or list line: a catalogue product, or a user-defined item (product null). */
	static final class Line {
		String key;
		Product product;
		String name;
		String size;
		String note = "";
		int quantity;
	}

	static final class Order {
		String id;
		String type;
		LocalDateTime placed;
		LocalDateTime slotStart;
		LocalDateTime slotEnd;
		LocalDateTime slotExpires;
		List<Line> lines = new ArrayList<Line>();
		Invoice invoice;
		boolean cancelled;
	}

	static final class MyList {
		String id;
		String name;
		Map<String, Line> lines = new LinkedHashMap<String, Line>();
	}

	/** Money of a cart and checkout, in cents. */
	static final class Invoice {
		long products;
		long savings;
		long fee;
		String feeName;
		long promo;
		long tax;
		long total;
	}

	static final class Shopper {
		final Map<String, Line> cart = new LinkedHashMap<String, Line>();
		boolean substitutions = true;
		String comments = "";
		String type;
		long slotId;
		LocalDateTime slotStart;
		LocalDateTime slotEnd;
		LocalDateTime slotExpires;
		JSONObject deliveryAddress;
		JSONObject billingAddress;
		JSONArray payments;
		String promoCode;
		long promo;
		boolean vendor;
		boolean vendorAuthorized;
		String successUri;
		String cancelUri;
		final List<Order> orders = new ArrayList<Order>();
		final Map<String, MyList> lists = new LinkedHashMap<String, MyList>();
	}

	static final class Session {
		String token;
		String secret;
		String shopper;
	}

	private final StubServer s;
	private final Map<Long, Category> categories = new TreeMap<Long, Category>();
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Shopper> shoppers = new HashMap<String, Shopper>();
	/** Shoppers that have signed in with their password since the server started. */
	private final Set<String> authenticated = new HashSet<String>();
	/** Vendor payment pages: page id to shopper. */
	private final Map<String, Shopper> vendorPages = new HashMap<String, Shopper>();
	private final Map<String, List<Map<String, String>>> addressBooks = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String[]> addressDefaults = new HashMap<String, String[]>();
	private int nextId = 1;
	private int nextOrderId = 100001;

	static void register(StubServer s) {
		S2gServices services = new S2gServices(s);
		s.route("/s2g", services::serve);
		s.route("/user/userid", services::addressBook);
	}

	private S2gServices(StubServer s) {
		this.s = s;
		Map<Long, String> productSeeds = new TreeMap<Long, String>();
		for (String key : s.seed().stringPropertyNames()) {
			String[] k = key.split("\\.");
			if (k.length == 3 && k[0].equals("s2g") && k[1].equals("category")) {
				String[] v = s.seed(key).split("\\|");
				Category c = new Category();
				c.id = Long.parseLong(k[2]);
				c.parent = Long.parseLong(v[0]);
				c.name = v[1];
				categories.put(c.id, c);
			} else if (k.length == 3 && k[0].equals("s2g") && k[1].equals("product")) {
				productSeeds.put(Long.valueOf(k[2]), k[2]);
			}
		}
		for (String id : productSeeds.values()) {
			String[] v = s.seed("s2g.product." + id).split("\\|", -1);
			Product p = new Product();
			p.id = id;
			p.category = categories.get(Long.valueOf(v[0]));
			p.brand = v[1];
			p.name = v[2];
			p.size = v[3];
			p.regular = cents(v[4]);
			p.sale = v[5].isEmpty() ? 0 : cents(v[5]);
			p.upc = v[6];
			p.aisle = v[7];
			p.inStock = v.length < 9 || !v[8].equals("out");
			p.description = seed("s2g.product." + id + ".description", "");
			String maker = s.seed("s2g.product." + id + ".maker");
			p.maker = maker == null ? null : maker.split("\\|");
			pairs(seed("s2g.product." + id + ".labels", ""), p.labels);
			pairs(seed("s2g.product." + id + ".nutrition", ""), p.nutrition);
			products.put(id, p);
		}
	}

	// ---------------------------------------------------------------- dispatch

	private synchronized void serve(StubServer.Call c) throws IOException {
		String[] p = c.segments();
		String head = p.length > 0 ? p[0] : "";
		try {
			if (head.equals("token")) {
				token(c, p);
				return;
			}
			if (head.equals("images")) {
				image(c, p);
				return;
			}
			if (head.equals("payments") && p.length == 3 && p[1].equals("vendor")) {
				vendorPage(c, p[2]);
				return;
			}
			Session session = sessions.get(c.header("Authorization"));
			if (session == null) {
				c.status(401);
				return;
			}
			Shopper sh = shopper(session.shopper);
			switch (head) {
			case "entry":
				entry(c, p);
				return;
			case "categories":
				categories(c, p);
				return;
			case "products":
				products(c, p, sh);
				return;
			case "cart":
				cart(c, p, sh);
				return;
			case "fulfillment":
				fulfillment(c, p);
				return;
			default:
				break;
			}
			if (!authenticated.contains(session.shopper)) {
				c.json(403, "[{\"Code\":\"AuthenticationRequired\"}]");
				return;
			}
			switch (head) {
			case "checkout":
				checkout(c, p, sh);
				return;
			case "payments":
				payments(c, p, sh);
				return;
			case "orders":
				orders(c, p, sh);
				return;
			case "lists":
				lists(c, p, sh);
				return;
			default:
				error(c, 404, "No such resource.");
			}
		} catch (JSONException e) {
			error(c, 400, "The request could not be read: " + e.getMessage());
		} catch (NumberFormatException | DateTimeParseException e) {
			error(c, 404, "No such resource.");
		}
	}

	// ---------------------------------------------------------------- tokens and services entry

	private void token(StubServer.Call c, String[] p) throws IOException, JSONException {
		if (c.method.equals("POST") && p.length == 1) {
			String userId = new JSONObject(c.body).optString("UserId", "");
			Session session = newSession(userId.isEmpty() || userId.equals("null") ? null : userId);
			c.json(201, obj("Token", session.token, "Secret", session.secret).toString());
		} else if (c.method.equals("POST") && p.length == 2 && p[1].equals("authenticated")) {
			Accounts.User u = signIn(c);
			if (u != null) {
				Session session = newSession(u.guid);
				authenticated.add(u.guid);
				c.json(201, obj("Token", session.token, "Secret", session.secret).toString());
			}
		} else if (c.method.equals("PUT") && p.length == 2) {
			Session session = sessions.get(p[1]);
			if (session == null || !session.secret.equals(c.header("Authorization"))) {
				c.status(401);
				return;
			}
			Accounts.User u = signIn(c);
			if (u != null) {
				mergeCart(shopper(session.shopper), shopper(u.guid));
				session.shopper = u.guid;
				authenticated.add(u.guid);
				c.status(204);
			}
		} else {
			error(c, 404, "No such resource.");
		}
	}

	/** Checks the e-mail and password of the body; answers the error itself and returns null when they fail. */
	private Accounts.User signIn(StubServer.Call c) throws IOException, JSONException {
		JSONObject body = new JSONObject(c.body);
		Accounts.User u = s.accounts.find(body.optString("Email"));
		if (u == null) {
			error(c, 404, "No account was found for that e-mail address.");
			return null;
		}
		if (!u.password.equals(body.optString("Password"))) {
			error(c, 400, "The e-mail address or password is incorrect.");
			return null;
		}
		return u;
	}

	private Session newSession(String shopper) {
		Session session = new Session();
		session.token = UUID.randomUUID().toString();
		session.secret = UUID.randomUUID().toString();
		session.shopper = shopper == null ? "anonymous-" + session.token : shopper;
		sessions.put(session.token, session);
		return session;
	}

	private void mergeCart(Shopper from, Shopper to) {
		if (from == to) {
			return;
		}
		for (Line line : from.cart.values()) {
			Line existing = to.cart.get(line.key);
			if (existing == null) {
				to.cart.put(line.key, line);
			} else {
				existing.quantity += line.quantity;
			}
		}
		from.cart.clear();
	}

	private Shopper shopper(String key) {
		Shopper sh = shoppers.get(key);
		if (sh == null) {
			sh = new Shopper();
			shoppers.put(key, sh);
		}
		return sh;
	}

	private void entry(StubServer.Call c, String[] p) throws IOException, JSONException {
		if (p.length != 3) {
			error(c, 404, "No such resource.");
			return;
		}
		JSONArray links = links("products.search", uri("products"), "products.suggest", uri("products/suggest"),
				"product.sku", uri("products/sku/{sku}"), "categories", uri("categories"),
				"categories.special", uri("categories/special"), "cart", uri("cart"), "cart.merge", uri("cart/merge"),
				"list.past-purchases", uri("lists/past-purchases"), "list.lists", uri("lists"), "orders", uri("orders"),
				"payments", uri("payments/{fulfillmenttype}"), "checkout", uri("checkout"),
				"fulfillments", uri("fulfillment/" + p[2]));
		c.json(200, obj("Links", links).toString());
	}

	// ---------------------------------------------------------------- catalogue

	private void categories(StubServer.Call c, String[] p) throws IOException, JSONException {
		if (p.length > 2) {
			error(c, 404, "No such category.");
			return;
		}
		boolean specials = p.length == 2 && p[1].equals("special");
		long parent = p.length == 2 && !specials ? Long.parseLong(p[1]) : 0;
		JSONArray result = new JSONArray();
		for (Category cat : categories.values()) {
			if (cat.parent != parent) {
				continue;
			}
			int count = 0;
			for (Product product : products.values()) {
				if (inCategory(product, cat.id) && isHead(product) && (!specials || product.sale > 0)) {
					count++;
				}
			}
			if (specials && count == 0) {
				continue;
			}
			boolean hasChildren = false;
			for (Category child : categories.values()) {
				hasChildren |= child.parent == cat.id;
			}
			JSONArray link = hasChildren && !specials ? links("Subcategories", uri("categories/" + cat.id))
					: links("Products", uri("products?category=" + cat.id + (specials ? "&special=true" : "")));
			result.put(obj("Id", cat.id, "Name", cat.name, "Products", count, "Links", link));
		}
		if (result.length() == 0) {
			c.status(204);
		} else {
			c.json(200, result.toString());
		}
	}

	private void products(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		if (p.length == 1) {
			String q = c.query.containsKey("q") ? c.query.get("q").toLowerCase(Locale.US) : "";
			String category = c.query.get("category");
			boolean special = "true".equals(c.query.get("special"));
			List<Product> found = new ArrayList<Product>();
			for (Product product : products.values()) {
				if (isHead(product) && (category == null || inCategory(product, Long.parseLong(category)))
						&& (!special || product.sale > 0) && matchesWords(product, q)) {
					found.add(product);
				}
			}
			productList(c, found, cartQuantities(sh), null);
		} else if (p[1].equals("suggest")) {
			String q = c.query.containsKey("q") ? c.query.get("q").toLowerCase(Locale.US) : "";
			int take = intParam(c, "take", 10);
			Set<String> names = new TreeSet<String>();
			for (Product product : products.values()) {
				if (!q.isEmpty() && (product.name.toLowerCase(Locale.US).contains(q) || product.brand.toLowerCase(Locale.US).contains(q))) {
					names.add(product.name);
				}
			}
			List<String> list = new ArrayList<String>(names);
			c.json(200, obj("Suggestions", new JSONArray(list.subList(0, Math.min(take, list.size())))).toString());
		} else if (p[1].equals("sku") && p.length == 3) {
			for (Product product : products.values()) {
				if (product.upc.equals(p[2]) || product.id.equals(p[2])) {
					c.json(200, details(product, cartQuantities(sh)).toString());
					return;
				}
			}
			error(c, 404, "No product matches the code " + p[2] + ".");
		} else if (products.containsKey(p[1]) && p.length == 2) {
			c.json(200, details(products.get(p[1]), cartQuantities(sh)).toString());
		} else if (products.containsKey(p[1]) && p.length == 3 && p[2].equals("nutrition")) {
			Product product = products.get(p[1]);
			if (product.nutrition.isEmpty()) {
				error(c, 404, "No nutrition facts are listed for " + product.name + ".");
				return;
			}
			StringBuilder html = new StringBuilder("<html><body><table><tr><th colspan=\"2\">Nutrition Facts</th></tr>");
			for (Map.Entry<String, String> e : product.nutrition.entrySet()) {
				html.append("<tr><td>").append(StubServer.xmlText(e.getKey())).append("</td><td>")
						.append(StubServer.xmlText(e.getValue())).append("</td></tr>");
			}
			c.reply(200, "text/html; charset=iso-8859-1", html.append("</table></body></html>").toString().getBytes(StandardCharsets.ISO_8859_1));
		} else {
			error(c, 404, "No such product.");
		}
	}

	/**
	 * Answers one page of a product list: the filter and sort of the query are applied to the given products,
	 * the facets are those of the given products. 204 when nothing is left.
	 */
	private void productList(StubServer.Call c, List<Product> base, Map<String, Integer> quantities, JSONObject firstFacet)
			throws IOException, JSONException {
		Map<String, Set<String>> filters = filters(c);
		List<Product> items = new ArrayList<Product>();
		for (Product product : base) {
			if (matchesFilters(product, filters)) {
				items.add(product);
			}
		}
		if (items.isEmpty()) {
			c.status(204);
			return;
		}
		String sort = c.query.containsKey("sort") ? c.query.get("sort") : "";
		Comparator<Product> order = null;
		if (sort.startsWith("name")) {
			order = Comparator.comparing(product -> product.name.toLowerCase(Locale.US));
		} else if (sort.startsWith("price")) {
			order = Comparator.comparingLong(S2gServices::price);
		} else if (sort.startsWith("brand")) {
			order = Comparator.comparing(product -> product.brand.toLowerCase(Locale.US));
		}
		if (order != null) {
			Collections.sort(items, sort.endsWith("-desc") ? order.reversed() : order);
		}
		int skip = intParam(c, "skip", 0);
		int take = intParam(c, "take", items.size());
		JSONArray page = new JSONArray();
		for (int i = skip; i < items.size() && i < skip + take; i++) {
			Product product = items.get(i);
			Integer quantity = quantities.get(product.id);
			page.put(productJson(product, quantity == null ? 0 : quantity, uri("products/" + product.id)));
		}
		JSONArray facets = new JSONArray();
		if (firstFacet != null) {
			facets.put(firstFacet);
		}
		Map<String, String> brands = new TreeMap<String, String>();
		Map<String, String> kinds = new TreeMap<String, String>();
		Map<String, String> labels = new TreeMap<String, String>();
		Map<String, String> sales = new TreeMap<String, String>();
		for (Product product : base) {
			brands.put(product.brand, "brand:" + slug(product.brand));
			kinds.put(product.category.name, "category:" + product.category.id);
			for (String label : product.labels.keySet()) {
				labels.put(label, "label:" + slug(label));
			}
			if (product.sale > 0) {
				sales.put("On sale", "special:true");
			}
		}
		facet(facets, "Brand", brands);
		if (kinds.size() > 1) {
			facet(facets, "Category", kinds);
		}
		facet(facets, "Dietary", labels);
		facet(facets, "Specials", sales);
		JSONArray sortLinks = new JSONArray();
		String[] sorts = { "Name A-Z", "name", "Name Z-A", "name-desc", "Price low to high", "price",
				"Price high to low", "price-desc", "Brand", "brand" };
		for (int i = 0; i < sorts.length; i += 2) {
			sortLinks.put(obj("Name", sorts[i], "SortQueryPart", sorts[i + 1]));
		}
		c.json(200, obj("Items", page, "ItemCount", items.size(), "Facets", facets, "SortLinks", sortLinks).toString());
	}

	private static void facet(JSONArray facets, String name, Map<String, String> options) throws JSONException {
		if (options.isEmpty()) {
			return;
		}
		JSONArray array = new JSONArray();
		for (Map.Entry<String, String> e : options.entrySet()) {
			array.put(obj("Name", e.getKey(), "FilterQueryPart", e.getValue()));
		}
		facets.put(obj("Name", name, "Options", array));
	}

	/** The filter parameter (parts key:value joined by '|'), by key. */
	private static Map<String, Set<String>> filters(StubServer.Call c) {
		Map<String, Set<String>> filters = new HashMap<String, Set<String>>();
		String filter = c.query.containsKey("filter") ? c.query.get("filter") : c.query.get("Filter");
		if (filter != null) {
			for (String part : filter.split("\\|")) {
				int colon = part.indexOf(':');
				if (colon > 0) {
					filters.computeIfAbsent(part.substring(0, colon), k -> new HashSet<String>()).add(part.substring(colon + 1));
				}
			}
		}
		return filters;
	}

	/** Options of one facet are alternatives; the facets must all match. Past-purchase days are applied by their list. */
	private boolean matchesFilters(Product product, Map<String, Set<String>> filters) {
		for (Map.Entry<String, Set<String>> f : filters.entrySet()) {
			boolean match = false;
			for (String value : f.getValue()) {
				switch (f.getKey()) {
				case "brand":
					match |= slug(product.brand).equals(value);
					break;
				case "category":
					match |= value.matches("\\d+") && inCategory(product, Long.parseLong(value));
					break;
				case "label":
					for (String label : product.labels.keySet()) {
						match |= slug(label).equals(value);
					}
					break;
				case "special":
					match |= product.sale > 0;
					break;
				case "days":
					match = true;
					break;
				default:
					break;
				}
			}
			if (!match) {
				return false;
			}
		}
		return true;
	}

	private boolean inCategory(Product product, long categoryId) {
		for (Category cat = product.category; cat != null; cat = categories.get(cat.parent)) {
			if (cat.id == categoryId) {
				return true;
			}
		}
		return false;
	}

	/** Products of one brand and name are the sizes of one item, which lists show once, by its first size. */
	private boolean isHead(Product product) {
		return sizes(product).get(0) == product;
	}

	private List<Product> sizes(Product product) {
		List<Product> sizes = new ArrayList<Product>();
		for (Product other : products.values()) {
			if (other.brand.equals(product.brand) && other.name.equals(product.name)) {
				sizes.add(other);
			}
		}
		return sizes;
	}

	private static boolean matchesWords(Product product, String q) {
		String text = (product.brand + " " + product.name + " " + product.category.name + " " + product.description).toLowerCase(Locale.US);
		for (String word : q.trim().split("\\s+")) {
			if (!text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	private JSONObject productJson(Product product, int quantity, String self) throws JSONException {
		long price = price(product);
		// "Sizes" lists an item's sizes only when it comes in more than one.
		List<Product> variants = sizes(product);
		JSONArray sizes = new JSONArray();
		for (int i = 0; variants.size() > 1 && i < variants.size(); i++) {
			sizes.put(obj("Size", variants.get(i).size, "ItemKey", variants.get(i).id));
		}
		JSONObject o = obj("Id", product.id, "Sku", product.id, "Name", product.name, "Brand", product.brand,
				"Description", product.description, "Aisle", product.aisle, "Category", product.category.name,
				"CurrentPrice", money(price), "RegularPrice", money(product.regular), "CurrentUnitPrice", unitPrice(product, price),
				"LineTotal", quantity > 0 ? money(price * quantity) : "", "InStock", product.inStock, "ItemKey", product.id, "ItemType", "product",
				"Note", "", "Quantity", quantity, "Size", product.size, "Sizes", sizes,
				"ImageLinks", links("large", uri("images/" + product.id + ".png"), "small", uri("images/" + product.id + ".png")),
				"Links", links("self", self, "product", uri("products/" + product.id), "nutrition", uri("products/" + product.id + "/nutrition")));
		if (product.sale > 0) {
			String through = LocalDate.now().with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
			o.put("Sale", obj("DateText", "Valid through " + through, "Description1", "Sale",
					"Description2", "Save " + money(product.regular - product.sale), "LimitText", "", "Types", new JSONArray().put("Sale")));
		}
		return o;
	}

	private JSONObject details(Product product, Map<String, Integer> quantities) throws JSONException {
		Integer quantity = quantities.get(product.id);
		JSONObject o = productJson(product, quantity == null ? 0 : quantity, uri("products/" + product.id));
		if (product.maker != null) {
			o.put("ManufacturerInformation", obj("Name", product.maker[0], "Address", product.maker[1], "Phone", product.maker[2]));
		}
		JSONArray labels = new JSONArray();
		for (Map.Entry<String, String> e : product.labels.entrySet()) {
			labels.put(obj("Title", e.getKey(), "Description", e.getValue()));
		}
		return o.put("Labels", labels);
	}

	/** A placeholder picture for a product: one solid colour per top-level category. */
	private void image(StubServer.Call c, String[] p) throws IOException {
		Product product = p.length == 2 ? products.get(p[1].replace(".png", "")) : null;
		if (product == null) {
			error(c, 404, "No such image.");
			return;
		}
		Category top = product.category;
		while (top.parent != 0) {
			top = categories.get(top.parent);
		}
		BufferedImage picture = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(Color.getHSBColor((top.id * 0.29f) % 1f, 0.45f, 0.85f));
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", out);
		c.reply(200, "image/png", out.toByteArray());
	}

	// ---------------------------------------------------------------- cart

	private void cart(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		if (p.length == 1 && c.method.equals("GET")) {
			Invoice invoice = invoice(sh);
			JSONObject summary = obj("TotalPrice", money(invoice.products), "TotalQuantity", String.valueOf(totalQuantity(sh)));
			String accept = c.header("Accept");
			if (accept != null && accept.contains("summary")) {
				c.json(200, summary.toString());
				return;
			}
			JSONArray items = new JSONArray();
			for (Line line : sh.cart.values()) {
				items.put(lineJson(line, uri("cart/items/" + line.key)));
			}
			c.json(200, obj("Items", items, "Links", links("substitutions", uri("cart/substitutions"), "comments", uri("cart/comments")),
					"TotalPrice", summary.get("TotalPrice"), "TotalQuantity", summary.get("TotalQuantity")).toString());
		} else if (p.length == 1 && c.method.equals("POST")) {
			JSONObject body = new JSONObject(c.body);
			int quantity = body.optInt("Quantity", 0);
			if (quantity < 1) {
				error(c, 400, "The quantity must be at least 1.");
				return;
			}
			Line line;
			if ("userdefined".equals(body.optString("ItemType"))) {
				line = new Line();
				line.key = "u" + nextId++;
				line.name = body.optString("Name");
				line.size = body.optString("Size");
				line.quantity = quantity;
				sh.cart.put(line.key, line);
			} else {
				Product product = products.get(body.optString("ItemKey"));
				if (product == null) {
					error(c, 404, "That item is not sold online.");
					return;
				}
				line = sh.cart.get(product.id);
				if (line == null) {
					line = new Line();
					line.key = product.id;
					line.product = product;
					sh.cart.put(line.key, line);
				}
				line.quantity += quantity;
			}
			line.note = body.optString("Notes", line.note);
			c.json(201, lineJson(line, uri("cart/items/" + line.key)).toString());
		} else if (p.length == 1 && c.method.equals("DELETE")) {
			sh.cart.clear();
			c.status(204);
		} else if (p.length == 3 && p[1].equals("items")) {
			Line line = sh.cart.get(p[2]);
			if (line == null) {
				error(c, 404, "That item is no longer in the cart.");
			} else if (c.method.equals("DELETE")) {
				sh.cart.remove(p[2]);
				c.status(204);
			} else if (c.method.equals("PUT")) {
				JSONObject body = new JSONObject(c.body);
				line.quantity = body.optInt("Quantity", line.quantity);
				line.note = body.optString("Note", line.note);
				if (line.quantity < 1) {
					sh.cart.remove(p[2]);
					line.quantity = 0;
				}
				c.json(200, lineJson(line, uri("cart/items/" + line.key)).toString());
			} else {
				error(c, 404, "No such resource.");
			}
		} else if (p.length == 2 && p[1].equals("substitutions")) {
			if (c.method.equals("PUT")) {
				sh.substitutions = new JSONObject(c.body).getBoolean("AllowsSubstitutions");
				c.status(204);
			} else {
				c.json(200, obj("AllowsSubstitutions", sh.substitutions, "SubstitutionsPolicy", seed("s2g.substitutions.policy", "")).toString());
			}
		} else if (p.length == 2 && p[1].equals("comments")) {
			if (c.method.equals("PUT")) {
				sh.comments = new JSONObject(c.body).optString("Comments", "");
				c.status(204);
			} else {
				c.json(200, obj("Comments", sh.comments).toString());
			}
		} else {
			error(c, 404, "No such resource.");
		}
	}

	private JSONObject lineJson(Line line, String self) throws JSONException {
		if (line.product != null) {
			JSONObject o = productJson(line.product, line.quantity, self);
			return o.put("Note", line.note);
		}
		return obj("Id", line.key, "Sku", "", "Name", line.name, "Brand", JSONObject.NULL, "Description", "", "Aisle", "",
				"Category", REQUESTED_ITEMS, "CurrentPrice", "", "RegularPrice", "", "CurrentUnitPrice", "", "LineTotal", "",
				"InStock", true, "ItemKey", line.key, "ItemType", "userdefined", "Note", line.note, "Quantity", line.quantity,
				"Size", line.size, "Sizes", new JSONArray(), "ImageLinks", new JSONArray(), "Links", links("self", self));
	}

	private static Map<String, Integer> cartQuantities(Shopper sh) {
		Map<String, Integer> quantities = new HashMap<String, Integer>();
		for (Line line : sh.cart.values()) {
			quantities.put(line.key, line.quantity);
		}
		return quantities;
	}

	private static int totalQuantity(Shopper sh) {
		int total = 0;
		for (Line line : sh.cart.values()) {
			total += line.quantity;
		}
		return total;
	}

	/** Totals of the cart with the chosen fulfillment, promo code and tax. User-defined items have no price yet. */
	private Invoice invoice(Shopper sh) {
		Invoice invoice = new Invoice();
		for (Line line : sh.cart.values()) {
			if (line.product != null && line.product.inStock) {
				invoice.products += price(line.product) * line.quantity;
				invoice.savings += (line.product.regular - price(line.product)) * line.quantity;
			}
		}
		if (sh.type != null) {
			invoice.fee = cents(seed("s2g.fee." + sh.type, "0"));
			invoice.feeName = sh.type.equals("delivery") ? "Delivery fee" : "Pickup fee";
		}
		invoice.promo = Math.min(sh.promo, invoice.products);
		invoice.tax = ((invoice.products - invoice.promo) * Long.parseLong(seed("s2g.tax.percent", "0")) + 50) / 100;
		invoice.total = invoice.products - invoice.promo + invoice.fee + invoice.tax;
		return invoice;
	}

	// ---------------------------------------------------------------- fulfillment and checkout

	private void fulfillment(StubServer.Call c, String[] p) throws IOException, JSONException {
		if (p.length < 2) {
			error(c, 404, "No such resource.");
			return;
		}
		String store = p[1];
		String base = "fulfillment/" + store + "/";
		if (p.length == 2) {
			c.json(200, obj("Links", links("pickup", uri(base + "pickup"), "delivery", uri(base + "delivery/{zip}"))).toString());
		} else if (p.length == 3 && p[2].equals("pickup")) {
			c.json(200, obj("FulfillmentMessageHtml", seed("s2g.pickup.message", "").replace("{store}", store),
					"Options", new JSONArray().put(obj("Name", "Store pickup", "DatesAvailableUri", uri(base + "dates/pickup")))).toString());
		} else if (p.length == 4 && p[2].equals("delivery")) {
			if (!isDeliveryZip(p[3])) {
				c.status(204);
				return;
			}
			c.json(200, obj("FulfillmentMessageHtml", seed("s2g.delivery.message", "").replace("{zip}", p[3]),
					"Options", new JSONArray().put(obj("Name", "Home delivery " + p[3], "DatesAvailableUri", uri(base + "dates/delivery")))).toString());
		} else if (p.length == 4 && p[2].equals("dates")) {
			JSONArray dates = new JSONArray();
			for (int day = 0; day < Integer.parseInt(seed("s2g.fulfillment.days", "7")); day++) {
				LocalDate date = LocalDate.now().plusDays(day);
				if (!slots(date, p[3]).isEmpty()) {
					dates.put(obj("Date", date.atStartOfDay().format(STAMP), "TimesAvailableUri", uri(base + "times/" + p[3] + "/" + date)));
				}
			}
			c.json(200, obj("AvailableDates", dates).toString());
		} else if (p.length == 5 && p[2].equals("times")) {
			JSONArray times = new JSONArray();
			for (LocalDateTime[] slot : slots(LocalDate.parse(p[4]), p[3])) {
				times.put(obj("StartTime", slot[0].format(STAMP), "EndTime", slot[1].format(STAMP), "ExpiresTime", slot[2].format(STAMP),
						"TimeslotId", slotId(slot[0], p[3]), "FulfillmentType", p[3]));
			}
			c.json(200, obj("AvailableTimes", times).toString());
		} else {
			error(c, 404, "No such resource.");
		}
	}

	/** The open slots of a day: start, end and the time the slot closes. */
	private List<LocalDateTime[]> slots(LocalDate date, String type) {
		List<LocalDateTime[]> slots = new ArrayList<LocalDateTime[]>();
		if (!type.equals("pickup") && !type.equals("delivery")) {
			return slots;
		}
		int cutoff = Integer.parseInt(seed("s2g.fulfillment.cutoff", "2"));
		for (String hours : seed("s2g.fulfillment.slots", "").split(",")) {
			String[] h = hours.split("-");
			LocalDateTime start = date.atTime(Integer.parseInt(h[0].trim()), 0);
			if (start.minusHours(cutoff).isAfter(LocalDateTime.now())) {
				slots.add(new LocalDateTime[] { start, date.atTime(Integer.parseInt(h[1].trim()), 0), start.minusHours(cutoff) });
			}
		}
		return slots;
	}

	private static long slotId(LocalDateTime start, String type) {
		return Long.parseLong(start.format(SLOT)) * 10 + (type.equals("delivery") ? 1 : 0);
	}

	private boolean isDeliveryZip(String zip) {
		for (String z : seed("s2g.delivery.zips", "").split(",")) {
			if (z.trim().equals(zip)) {
				return true;
			}
		}
		return false;
	}

	private void checkout(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		String what = p.length > 1 ? String.join("/", Arrays.copyOfRange(p, 1, p.length)) : "";
		switch (c.method + " " + what) {
		case "GET ":
			Invoice invoice = invoice(sh);
			JSONArray rows = new JSONArray().put(obj("Name", "Subtotal", "Value", money(invoice.products)));
			if (invoice.feeName != null) {
				rows.put(obj("Name", invoice.feeName, "Value", money(invoice.fee)));
			}
			JSONArray saved = new JSONArray();
			for (Line line : sh.cart.values()) {
				if (line.product != null && line.product.sale > 0) {
					saved.put(obj("Name", line.product.name, "Value", money(-(line.product.regular - line.product.sale) * line.quantity)));
				}
			}
			if (saved.length() > 0) {
				rows.put(obj("Name", "Sale savings", "Items", saved));
			}
			if (invoice.promo > 0) {
				rows.put(obj("Name", "Promo code " + sh.promoCode, "Value", money(-invoice.promo)));
			}
			rows.put(obj("Name", "Estimated tax", "Value", money(invoice.tax)));
			c.json(200, obj("Invoice", rows, "WorkflowLinks", links("fulfillment", uri("checkout/fulfillment"),
					"address.billing", uri("checkout/address/billing"), "address.delivery", uri("checkout/address/delivery"),
					"payment", uri("checkout/payment"), "order", uri("checkout/order"), "items", uri("cart")),
					"Value", money(invoice.total)).toString());
			return;
		case "PUT ":
			String problem = cartProblem(sh);
			if (problem != null) {
				c.json(409, messages("ShoppingRuleError", problem).toString());
				return;
			}
			boolean outOfStock = false;
			for (Line line : sh.cart.values()) {
				outOfStock |= line.product != null && !line.product.inStock;
			}
			c.json(200, outOfStock ? messages("ShoppingRuleWarning", "Items that are out of stock will not be in your order.").toString()
					: obj("Messages", new JSONArray()).toString());
			return;
		case "PUT fulfillment":
			JSONObject body = new JSONObject(c.body);
			long id = body.getLong("TimeslotId");
			String type = body.optString("FulfillmentType");
			LocalDateTime start = null;
			try {
				start = LocalDateTime.parse(String.valueOf(id / 10), SLOT);
			} catch (RuntimeException e) {
				// not a slot id: refused below
			}
			for (LocalDateTime[] slot : start == null ? new ArrayList<LocalDateTime[]>() : slots(start.toLocalDate(), type)) {
				if (slotId(slot[0], type) == id) {
					sh.type = type;
					sh.slotId = id;
					sh.slotStart = slot[0];
					sh.slotEnd = slot[1];
					sh.slotExpires = slot[2];
					c.json(200, obj("Messages", new JSONArray()).toString());
					return;
				}
			}
			c.json(409, messages("ShoppingRuleError", "That time is no longer available. Please choose another time.").toString());
			return;
		case "PUT address/billing":
			JSONObject billing = new JSONObject(c.body);
			if (!isAddress(billing)) {
				error(c, 400, "Please enter the name, street, city and ZIP code of the billing address.");
				return;
			}
			sh.billingAddress = billing;
			c.status(204);
			return;
		case "PUT address/delivery":
			JSONObject delivery = new JSONObject(c.body).getJSONObject("Address");
			if (!isAddress(delivery)) {
				error(c, 400, "Please enter the name, street, city and ZIP code of the delivery address.");
			} else if (!isDeliveryZip(delivery.optString("Zip"))) {
				error(c, 400, "We do not deliver to " + delivery.optString("Zip") + ".");
			} else {
				sh.deliveryAddress = delivery;
				c.status(200);
			}
			return;
		case "PUT payment":
			putPayment(c, sh);
			return;
		case "POST order":
			placeOrder(c, sh);
			return;
		default:
			error(c, 404, "No such resource.");
		}
	}

	private String cartProblem(Shopper sh) {
		Invoice invoice = invoice(sh);
		if (sh.cart.isEmpty()) {
			return "Your cart is empty.";
		}
		long minimum = cents(seed("s2g.checkout.minimum", "0"));
		if (invoice.products < minimum) {
			return "Online orders must come to at least " + money(minimum) + " before fees and tax.";
		}
		return null;
	}

	private static boolean isAddress(JSONObject a) {
		for (String key : new String[] { "FirstName", "LastName", "Line1", "City", "Zip" }) {
			String value = a.optString(key, "").trim();
			if (value.isEmpty() || value.equals("null")) {
				return false;
			}
		}
		return true;
	}

	private static JSONObject messages(String code, String text) throws JSONException {
		return obj("Messages", new JSONArray().put(obj("Code", code, "Text", text)));
	}

	// ---------------------------------------------------------------- payments

	private void payments(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		if (p.length != 2 || !c.method.equals("GET") || (!p[1].equals("pickup") && !p[1].equals("delivery"))) {
			error(c, 404, "No such resource.");
			return;
		}
		JSONArray methods = new JSONArray();
		for (Map.Entry<String, String[]> m : paymentMethods(p[1]).entrySet()) {
			String[] v = m.getValue();
			String flags = " " + v[2] + " ";
			methods.put(obj("Id", Integer.parseInt(m.getKey()), "Name", v[0], "PaymentMethodMessage", seed("s2g.payment." + m.getKey() + ".message", ""),
					"PrimaryOption", flags.contains(" primary "), "AllowMultiple", flags.contains(" multiple "),
					"RequiresAmount", flags.contains(" amount "), "RequiresCardNumber", flags.contains(" card "),
					"RequiresNumeric", flags.contains(" numeric "), "CardNumber", "",
					"MinimumLength", v.length > 3 ? Integer.parseInt(v[3]) : 0, "MaximumLength", v.length > 4 ? Integer.parseInt(v[4]) : 0,
					"Amount", "", "IsVendor", flags.contains(" vendor "), "SuccessCallbackUri", JSONObject.NULL, "CancelCallbackUri", JSONObject.NULL));
		}
		c.json(200, obj("PaymentMethods", methods, "PaymentPolicyHtml", seed("s2g.payment.policy", ""),
				"PromoCode", obj("Label", seed("s2g.promo.label", "Promo code"), "Description", seed("s2g.promo.description", ""))).toString());
	}

	/** The payment methods offered for a fulfillment type (all of them when the type is not chosen yet), by id. */
	private Map<String, String[]> paymentMethods(String type) {
		Map<String, String[]> methods = new TreeMap<String, String[]>();
		for (String key : s.seed().stringPropertyNames()) {
			String[] k = key.split("\\.");
			if (k.length == 3 && k[0].equals("s2g") && k[1].equals("payment") && k[2].matches("\\d+")) {
				String[] v = s.seed(key).split("\\|");
				if (type == null || ("," + v[1] + ",").contains("," + type + ",")) {
					methods.put(k[2], v);
				}
			}
		}
		return methods;
	}

	private void putPayment(StubServer.Call c, Shopper sh) throws IOException, JSONException {
		JSONObject body = new JSONObject(c.body);
		Map<String, String[]> offered = paymentMethods(sh.type);
		JSONArray chosen = body.getJSONArray("PaymentMethods");
		int primaries = 0;
		boolean vendor = false;
		JSONObject primary = null;
		for (int i = 0; i < chosen.length(); i++) {
			JSONObject method = chosen.getJSONObject(i);
			String[] v = offered.get(method.optString("Id"));
			if (v == null) {
				error(c, 400, "That payment method cannot be used for this order.");
				return;
			}
			String flags = " " + v[2] + " ";
			if (flags.contains(" primary ")) {
				primaries++;
				primary = method;
				vendor = flags.contains(" vendor ");
			}
			String card = method.optString("CardNumber", "");
			if (flags.contains(" card ") && (card.length() < Integer.parseInt(v[3]) || card.length() > Integer.parseInt(v[4])
					|| (flags.contains(" numeric ") && !card.matches("\\d+")))) {
				error(c, 400, "Please check the " + v[0] + " number.");
				return;
			}
			if (flags.contains(" amount ") && !(method.optDouble("Amount", 0) > 0)) {
				error(c, 400, "Please enter the amount to pay with the " + v[0] + ".");
				return;
			}
		}
		if (primaries != 1) {
			error(c, 400, "Please choose one payment method.");
			return;
		}
		String code = body.has("PromoCode") ? body.getJSONObject("PromoCode").optString("Value", "").trim() : "";
		String promo = code.isEmpty() ? null : s.seed("s2g.promocode." + code.toUpperCase(Locale.US));
		if (!code.isEmpty() && promo == null) {
			error(c, 400, "The promo code " + code + " is not valid.");
			return;
		}
		sh.payments = chosen;
		sh.promoCode = code.isEmpty() ? null : code.toUpperCase(Locale.US);
		sh.promo = promo == null ? 0 : cents(promo);
		sh.vendor = vendor;
		sh.vendorAuthorized = false;
		if (!vendor) {
			c.json(200, "{}");
			return;
		}
		sh.successUri = primary.optString("SuccessCallbackUri", "http://localhost/success/");
		sh.cancelUri = primary.optString("CancelCallbackUri", "http://localhost/cancel/");
		String page = UUID.randomUUID().toString();
		vendorPages.put(page, sh);
		c.json(200, obj("Links", links("payment", uri("payments/vendor/" + page))).toString());
	}

	/** The card processor's page that the app shows in a WebView; it ends at the success or cancel address. */
	private void vendorPage(StubServer.Call c, String page) throws IOException {
		Shopper sh = vendorPages.get(page);
		if (sh == null) {
			c.reply(404, "text/html; charset=utf-8", "<html><body><p>This payment page has expired.</p></body></html>");
			return;
		}
		String message = "";
		if (c.method.equals("POST")) {
			String card = StubServer.decode(c.body.replaceFirst("^.*card=", "").replaceFirst("&.*$", "")).replaceAll("[ +]", "");
			if (card.matches("\\d{12,19}")) {
				sh.vendorAuthorized = true;
				vendorPages.remove(page);
				String success = StubServer.xmlText(sh.successUri);
				c.reply(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + success
						+ "\"></head><body><p>Payment authorized.</p><a href=\"" + success + "\">Continue</a></body></html>");
				return;
			}
			message = "<p>Please enter a card number of 12 to 19 digits.</p>";
		}
		c.reply(200, "text/html; charset=utf-8", "<html><body><h3>Authorize " + money(invoice(sh).total) + "</h3>" + message
				+ "<form method=\"post\" action=\"" + uri("payments/vendor/" + page) + "\"><input name=\"card\" type=\"text\">"
				+ "<input type=\"submit\" value=\"Authorize\"></form><a href=\"" + StubServer.xmlText(sh.cancelUri) + "\">Cancel</a></body></html>");
	}

	// ---------------------------------------------------------------- orders

	private void placeOrder(StubServer.Call c, Shopper sh) throws IOException, JSONException {
		String problem = cartProblem(sh);
		if (problem == null && (sh.slotStart == null || !sh.slotExpires.isAfter(LocalDateTime.now()))) {
			problem = "Please choose a pickup or delivery time.";
		} else if (problem == null && sh.type.equals("delivery") && sh.deliveryAddress == null) {
			problem = "Please enter the delivery address.";
		} else if (problem == null && sh.payments == null) {
			problem = "Please choose how to pay.";
		} else if (problem == null && sh.vendor && !sh.vendorAuthorized) {
			problem = "The card payment was not authorized.";
		}
		if (problem != null) {
			error(c, 409, problem);
			return;
		}
		Order order = new Order();
		order.id = String.valueOf(nextOrderId++);
		order.type = sh.type;
		order.placed = LocalDateTime.now();
		order.slotStart = sh.slotStart;
		order.slotEnd = sh.slotEnd;
		order.slotExpires = sh.slotExpires;
		order.invoice = invoice(sh);
		for (Line line : sh.cart.values()) {
			if (line.product == null || line.product.inStock) {
				order.lines.add(line);
			}
		}
		sh.orders.add(order);
		sh.cart.clear();
		sh.type = null;
		sh.slotStart = null;
		sh.deliveryAddress = null;
		sh.payments = null;
		sh.promo = 0;
		sh.promoCode = null;
		sh.vendor = false;
		c.json(201, orderSummary(order).toString());
	}

	private void orders(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		if (p.length == 1 && c.method.equals("GET")) {
			JSONArray list = new JSONArray();
			for (int i = sh.orders.size() - 1; i >= 0; i--) {
				list.put(orderSummary(sh.orders.get(i)));
			}
			if (list.length() == 0) {
				c.status(204);
			} else {
				c.json(200, obj("Orders", list).toString());
			}
			return;
		}
		Order order = null;
		for (Order o : sh.orders) {
			if (p.length == 2 && o.id.equals(p[1])) {
				order = o;
			}
		}
		if (order == null) {
			error(c, 404, "No such order.");
		} else if (c.method.equals("DELETE")) {
			if (!status(order).equals(NEW_ORDER)) {
				c.json(409, new JSONArray().put(obj("Text", "Order " + order.id + " can no longer be cancelled.")).toString());
				return;
			}
			order.cancelled = true;
			c.status(204);
		} else {
			JSONArray items = new JSONArray();
			for (Line line : order.lines) {
				items.put(line.product == null ? obj("Brand", JSONObject.NULL, "Name", line.name, "Quantity", line.quantity, "Size", line.size,
						"CurrentPrice", "", "CurrentUnitPrice", "", "RegularPrice", "", "LineTotal", "")
						: obj("Brand", line.product.brand, "Name", line.product.name, "Quantity", line.quantity, "Size", line.product.size,
								"CurrentPrice", money(price(line.product)), "CurrentUnitPrice", unitPrice(line.product, price(line.product)),
								"RegularPrice", money(line.product.regular), "LineTotal", money(price(line.product) * line.quantity)));
			}
			Invoice invoice = order.invoice;
			JSONObject o = orderSummary(order);
			o.put("AvailableToEdit", status(order).equals(NEW_ORDER));
			o.put("ServiceFeeName", invoice.feeName);
			o.put("ServiceFee", money(invoice.fee));
			o.put("SpecialPromotion", money(-invoice.promo));
			o.put("SalesTaxTotal", money(invoice.tax));
			o.put("DiscountTotal", money(-invoice.savings));
			c.json(200, o.put("Items", items).toString());
		}
	}

	private JSONObject orderSummary(Order order) throws JSONException {
		return obj("OrderId", order.id, "Status", status(order), "DatePlaced", order.placed.format(STAMP),
				"ProductTotal", money(order.invoice.products), "OrderTotal", money(order.invoice.total),
				"FulfillmentType", order.type.equals("delivery") ? "Delivery" : "Pickup", "FulfillmentDateTime", order.slotStart.format(STAMP),
				"Links", links("self", uri("orders/" + order.id)));
	}

	/** An order can be changed or cancelled until its time slot closes; it is then prepared, and done when the slot ends. */
	private static String status(Order order) {
		LocalDateTime now = LocalDateTime.now();
		if (order.cancelled) {
			return "Cancelled";
		}
		if (now.isBefore(order.slotExpires)) {
			return NEW_ORDER;
		}
		return now.isBefore(order.slotEnd) ? "Processing" : "Completed";
	}

	// ---------------------------------------------------------------- my lists and past purchases

	private void lists(StubServer.Call c, String[] p, Shopper sh) throws IOException, JSONException {
		if (p.length == 1 && c.method.equals("GET")) {
			JSONArray lists = new JSONArray();
			for (MyList list : sh.lists.values()) {
				lists.put(obj("Id", list.id, "Name", list.name, "Links", links("self", uri("lists/" + list.id))));
			}
			if (lists.length() == 0) {
				c.status(204);
			} else {
				c.json(200, obj("Lists", lists).toString());
			}
		} else if (p.length == 1 && c.method.equals("POST")) {
			String name = new JSONObject(c.body).optString("Name", "").trim();
			if (name.isEmpty()) {
				error(c, 400, "Please give the list a name.");
				return;
			}
			for (MyList list : sh.lists.values()) {
				if (list.name.equalsIgnoreCase(name)) {
					error(c, 400, "You already have a list named " + name + ".");
					return;
				}
			}
			MyList list = new MyList();
			list.id = String.valueOf(nextId++);
			list.name = name;
			sh.lists.put(list.id, list);
			c.json(201, obj("Id", list.id, "Name", list.name, "Links", links("self", uri("lists/" + list.id))).toString());
		} else if (p.length == 2 && p[1].equals("past-purchases") && c.method.equals("GET")) {
			Set<String> days = filters(c).get("days");
			LocalDateTime since = days == null ? LocalDateTime.MIN : LocalDateTime.now().minusDays(Long.parseLong(days.iterator().next()));
			Map<String, Product> bought = new LinkedHashMap<String, Product>();
			for (int i = sh.orders.size() - 1; i >= 0; i--) {
				Order order = sh.orders.get(i);
				for (Line line : order.lines) {
					if (!order.cancelled && order.placed.isAfter(since) && line.product != null) {
						bought.put(line.product.id, line.product);
					}
				}
			}
			Map<String, String> periods = new LinkedHashMap<String, String>();
			periods.put("Last 30 days", "days:30");
			periods.put("Last 90 days", "days:90");
			periods.put("Last year", "days:365");
			JSONArray facet = new JSONArray();
			facet(facet, "Purchased", periods);
			productList(c, new ArrayList<Product>(bought.values()), cartQuantities(sh), facet.getJSONObject(0));
		} else if (p.length == 2 && sh.lists.containsKey(p[1])) {
			MyList list = sh.lists.get(p[1]);
			if (c.method.equals("POST")) {
				JSONArray items = new JSONObject(c.body).getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					Product product = products.get(item.optString("ItemKey"));
					if (product == null || "userdefined".equals(item.optString("ItemType"))) {
						continue;
					}
					Line line = list.lines.get(product.id);
					if (line == null) {
						line = new Line();
						line.key = product.id;
						line.product = product;
						list.lines.put(line.key, line);
					}
					line.quantity += Math.max(1, item.optInt("Quantity", 1));
				}
				c.status(204);
				return;
			}
			List<Product> listed = new ArrayList<Product>();
			Map<String, Integer> quantities = new HashMap<String, Integer>();
			for (Line line : list.lines.values()) {
				listed.add(line.product);
				quantities.put(line.key, line.quantity);
			}
			productList(c, listed, quantities, null);
		} else {
			error(c, 404, "No such list.");
		}
	}

	// ---------------------------------------------------------------- address book (user service, XML)

	private synchronized void addressBook(StubServer.Call c) throws IOException {
		String[] p = c.segments();
		Accounts.User u = p.length == 4 ? s.accounts.byGuid(p[0]) : null;
		if (u == null || !u.email.equalsIgnoreCase(c.query.get("email"))) {
			c.xml(404, "<Messages><Message><Code>NotFound</Code><Description>No such user.</Description></Message></Messages>");
			return;
		}
		List<Map<String, String>> book = addressBooks.computeIfAbsent(u.guid, k -> new ArrayList<Map<String, String>>());
		String[] defaults = addressDefaults.computeIfAbsent(u.guid, k -> new String[] { "", "" });
		if (p[3].equals("addresses") && c.method.equals("GET")) {
			StringBuilder xml = new StringBuilder("<AddressBook><DefaultBillingId>").append(defaults[0])
					.append("</DefaultBillingId><DefaultShippingId>").append(defaults[1]).append("</DefaultShippingId><Addresses>");
			for (Map<String, String> address : book) {
				xml.append("<Address>");
				for (Map.Entry<String, String> e : address.entrySet()) {
					xml.append('<').append(e.getKey()).append('>').append(StubServer.xmlText(e.getValue())).append("</").append(e.getKey()).append('>');
				}
				xml.append("</Address>");
			}
			c.xml(200, xml.append("</Addresses></AddressBook>").toString());
		} else if (p[3].equals("address") && c.method.equals("POST")) {
			Element root;
			try {
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(c.body.getBytes(StandardCharsets.UTF_8)));
				root = doc.getDocumentElement();
			} catch (Exception e) {
				c.xml(400, "<Messages><Message><Code>BadRequest</Code><Description>The address could not be read.</Description></Message></Messages>");
				return;
			}
			Map<String, String> address = new LinkedHashMap<String, String>();
			address.put("Id", String.valueOf(nextId++));
			for (String tag : new String[] { "Street1", "Street2", "Street3", "City", "Region", "CountryCode", "PostalCode", "Phone1", "Phone2", "FirstName", "LastName" }) {
				NodeList nodes = root.getElementsByTagName(tag);
				String value = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
				address.put(tag, value.equals("null") ? "" : value);
				if (tag.startsWith("Phone")) {
					address.put(tag + "IsMobile", nodes.getLength() == 0 ? "false" : ((Element) nodes.item(0)).getAttribute("IsMobile"));
				}
			}
			if (address.get("Street1").isEmpty() || address.get("City").isEmpty() || address.get("PostalCode").isEmpty()) {
				c.xml(400, "<Messages><Message><Code>BadRequest</Code><Description>Street, city and ZIP code are required.</Description></Message></Messages>");
				return;
			}
			book.add(address);
			if (root.getElementsByTagName("IsDefaultBilling").getLength() > 0) {
				defaults[0] = address.get("Id");
			}
			if (root.getElementsByTagName("IsDefaultShipping").getLength() > 0) {
				defaults[1] = address.get("Id");
			}
			c.xml(200, "<Address><Id>" + address.get("Id") + "</Id></Address>");
		} else {
			c.xml(404, "<Messages><Message><Code>NotFound</Code><Description>No such resource.</Description></Message></Messages>");
		}
	}

	// ---------------------------------------------------------------- helpers

	private String uri(String path) {
		return s.base() + "s2g/" + path;
	}

	private String seed(String key, String fallback) {
		String value = s.seed(key);
		return value == null ? fallback : value;
	}

	private static void pairs(String text, Map<String, String> into) {
		for (String pair : text.split(";")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				into.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
			}
		}
	}

	private static void error(StubServer.Call c, int status, String text) throws IOException {
		c.json(status, "[{\"Text\":" + StubServer.jsonText(text) + "}]");
	}

	private static int intParam(StubServer.Call c, String name, int fallback) {
		String value = c.query.get(name);
		return value != null && value.matches("\\d+") ? Integer.parseInt(value) : fallback;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
		}
		return o;
	}

	private static JSONArray links(String... relsAndUris) throws JSONException {
		JSONArray links = new JSONArray();
		for (int i = 0; i < relsAndUris.length; i += 2) {
			links.put(obj("Rel", relsAndUris[i], "Uri", relsAndUris[i + 1]));
		}
		return links;
	}

	private static long price(Product product) {
		return product.sale > 0 ? product.sale : product.regular;
	}

	private static String unitPrice(Product product, long price) {
		Matcher m = SIZE.matcher(product.size);
		if (!m.find() || Double.parseDouble(m.group(1)) == 0) {
			return "";
		}
		return String.format(Locale.US, "$%.2f/%s", price / 100.0 / Double.parseDouble(m.group(1)), m.group(2));
	}

	private static long cents(String amount) {
		return new BigDecimal(amount.trim()).movePointRight(2).longValue();
	}

	private static String money(long cents) {
		return String.format(Locale.US, "%s$%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
	}

	private static String slug(String text) {
		return text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-");
	}
}
