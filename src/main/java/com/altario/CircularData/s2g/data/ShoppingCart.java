/*
 * Holds one shopping cart's state: a map from string keys to lists of Product, plus a summary,
 * substitutions, comments, links, an all-out-of-stock flag and a JSON string of the cart items.
 * The map starts empty rather than null, but setCartProductsMap replaces it wholesale and accepts
 * null.
 */
package com.altario.CircularData.s2g.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bean class for representing shopping cart info
 */
public class ShoppingCart implements Serializable
{
	/**
	 * Lists hold Product objects, whose equals compares only itemKey, so contains, indexOf and
	 * remove on a list find an entry by key.
	 */
	private HashMap<String, List<Product>> cartProductsMap;
	private CartSummary cartSummary;
	private CartSubstitutions cartSubstitutions;
	private String cartComments;
	private HashMap<String, String> cartLinks;
	private boolean allOutOfStock;
	private String cartItemsJSONString;
	
	/**
	 * Constructor
	 */
	public ShoppingCart()
	{
		cartProductsMap = new HashMap<String, List<Product>>();
	}
	
	/**
	 * Get products map
	 * @return
	 */
	public Map<String, List<Product>> getCartProductsMap()
	{
		// Returns the live map typed as Map. Callers can add or remove entries, and this cart sees
		// the change.
		return cartProductsMap;
	}

	/**
	 * Set products map
	 * @param cartProductsList
	 */
	public void setCartProductsMap(HashMap<String, List<Product>> cartProductsList)
	{
		// Takes only a HashMap, matching the field type, and keeps the given map rather than
		// copying it.
		this.cartProductsMap = cartProductsList;
	}

	/**
	 * Get cart summary
	 * @return
	 */
	public CartSummary getCartSummary()
	{
		return cartSummary;
	}

	/**
	 * Set cart summary
	 * @param cartSummary
	 */
	public void setCartSummary(CartSummary cartSummary)
	{
		this.cartSummary = cartSummary;
	}

	/**
	 * Get cart substitutions
	 * @return
	 */
	public CartSubstitutions getCartSubstitutions()
	{
		return cartSubstitutions;
	}

	/**
	 * Set cart substitutions
	 * @param cartSubstitutions
	 */
	public void setCartSubstitutions(CartSubstitutions cartSubstitutions)
	{
		this.cartSubstitutions = cartSubstitutions;
	}

	/**
	 * Get comments
	 * @return
	 */
	public String getCartComments()
	{
		return this.cartComments;
	}

	/**
	 * Set comments
	 * @param cartComments
	 */
	public void setCartComments(String cartComments)
	{
		this.cartComments = cartComments;
	}

	public HashMap<String, String> getCartLinks()
	{
		return cartLinks;
	}

	public void setCartLinks(HashMap<String, String> cartLinks)
	{
		this.cartLinks = cartLinks;
	}

	public boolean isAllOutOfStock()
	{
		return allOutOfStock;
	}

	public void setAllOutOfStock(boolean allOutOfStock)
	{
		this.allOutOfStock = allOutOfStock;
	}

	public String getCartItemsJSONString()
	{
		return cartItemsJSONString;
	}

	public void setCartItemsJSONString(String cartItemsJSONString)
	{
		this.cartItemsJSONString = cartItemsJSONString;
	}
	
}
