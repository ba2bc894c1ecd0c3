/*
 * Part of the stand-in for the chain's web services (see StubServer): the user accounts that the P2G user
 * service and the S2G token service share, held in memory.
 */
package com.altario.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Accounts {

	/** One account. P2gServices owns the fields beyond guid, email and password. */
	public static final class User {
		public String guid;
		public String email;
		public String password;
		public String firstName;
		public String lastName;
		public String phone;
		public String address1;
		public String city;
		public String state;
		public String zip;
		/** Loyalty card number (FSN), or null. */
		public String card;
		/** Preferred store id, or null. */
		public String store;
		/** Seed ids of the rewards programs the user takes part in. */
		public String rewards = "";
		/** Points provider tokens sent by the app (OAuth). */
		public String accessToken;
		public String refreshToken;
	}

	private final Map<String, User> byEmail = new LinkedHashMap<String, User>();

	public synchronized User find(String email) {
		return email == null ? null : byEmail.get(email.trim().toLowerCase());
	}

	public synchronized User byGuid(String guid) {
		for (User u : byEmail.values()) {
			if (u.guid.equalsIgnoreCase(guid)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User add(User u) {
		byEmail.put(u.email.trim().toLowerCase(), u);
		return u;
	}
}
