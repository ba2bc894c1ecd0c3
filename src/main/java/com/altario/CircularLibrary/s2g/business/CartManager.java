package com.altario.CircularLibrary.s2g.business;

import android.content.Context;
import android.content.Intent;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.MethodInfo;
import com.altario.CircularData.p2g.data.WSError;
import com.altario.CircularData.s2g.data.CartSubstitutions;
import com.altario.CircularData.s2g.data.CartSummary;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularData.s2g.data.ShoppingCart;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.callbacks.CartGETDelegate;
import com.altario.access.webservice.WSCompletionHandler;
import com.altario.access.webservice.s2g.apis.WSManagerCartApi;
import com.altario.access.webservice.s2g.callback.CartCallbackDelegate;
import com.altario.access.webservice.s2g.callback.WSAuthenticationHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible of loading all the cart related information.<br>
 * To load the shopping cart the first step on the process consist of load the
 * <strong>cart_summary</strong> of the customer. Then,
 * after the above information is retrieved successfully the
 * <strong>cart_products</strong> is loaded.
 */
public class CartManager implements CartCallbackDelegate,
		WSAuthenticationHandler {

	// Singleton class instance
	private static CartManager instance = null;

	// Life cycle
	private Timer cartSummaryTimer = new Timer();
	private boolean cartSummaryInProgress = false;
	private boolean getCartInProgress;
	/**
	 * Summary requests in flight; every reply, success or error, decrements it.
	 */
	private int cartSummaryCallsCounter = 0;
	/**
	 * Consecutive failed background summary calls.
	 */
	private int cartSummaryCallsErrorCounter = 0;
	/**
	 * Product actions awaiting a reply.
	 */
	private int productActionCallsCounter = 0;
	/**
	 * Set by 205 replies to product actions.
	 */
	private boolean getCartProductsNeeded = false;

	private Context context;

	// List of products in the cart
	private ArrayList<Product> cartProducts;

	private ShoppingCart cart;

	/**
	 * Set by callers before a size change, which runs as a delete followed by an add of the same
	 * product.
	 */
	private boolean updateSizeInProcess;

	/**
	 * Item key and size from before a size change, restored when its delete fails.
	 */
	private String updatingProductItemKey;
	private String updatingProductSize;

	private CartManager() {
		this.context = DataUtils.getApplicationContext();
		this.cart = new ShoppingCart();
	}

	/**
	 * Returns the single instance of {@Link CartManager}
	 * 
	 * @return an instance of {@Link CartManager}
	 */
	public static CartManager getInstance() {
		// Created on first use. The constructor takes the application context from DataUtils and
		// starts with a new ShoppingCart.
		if (instance == null) {
			instance = new CartManager();
		}
		return (instance);
	}

	// ////////////// TRANSACTION METHODS //////////////////

	/**
	 * Method called to get all the grocery-list products from the service
	 * 
	 * @param args
	 */
	public void getCartProductsFromService(Object[] args) {

		// Indicate that the get cart is in process
		Boolean isFromBackground = (Boolean) args[0];
		// args[0] must be a non-null Boolean. Only foreground loads set getCartInProgress.
		if (!isFromBackground.booleanValue()) {
			this.getCartInProgress = true;
		}

		// Add the method to the queue before the service call
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		// When the cartUrl is not empty try to get the products
		String cartUrl = DataUtils.getUrlFromSharedPreferences("cart");
		
		// The method info is enqueued before this check, so the -1 error path below still has an
		// entry for dequeueMethodInfo to remove. An empty URL is reported as error code -1 without
		// making a request.
		if (!DataUtils.isNullOrEmpty(cartUrl)) {
			WSManagerCartApi.getInstance().getCartProducts(this,
					DataUtils.getUrlFromSharedPreferences("cart"),
					DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),
					"application/vnd.altario.grocery-list+json",
					isFromBackground);
		} else {
			// If the url is empty return an error
			getCartProductsCallback(null, null, -1, isFromBackground);
		}
	}

	/**
	 * Callback called when the API call to get the grocery-list products
	 * finishes and the response has been parsed to a {@Link ShoppingCart}
	 * object.
	 */
	@Override
	public void getCartProductsCallback(ShoppingCart cart,
			ErrorMessage errorMessage, int responseCode, Boolean isFromBackground) {

		// Inside this method cart is the parameter, which shadows the field until this.cart is
		// assigned below.
		if (responseCode == 200) {

			// Dequeue the method info to prevent call the method multiple times
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			this.getCartInProgress = false;

			// Initialize the boolean as false
			boolean cartHasInStock = false;

			// cartProducts is null until the first sortCartProductsList, so on the first load
			// there is no earlier product to carry values over from.
			if (cartProducts != null) {

				// Map of products by category
				Map<String, List<Product>> cartProductsMap = cart
						.getCartProductsMap();

				for (String category : cartProductsMap.keySet()) {
					// Build a list of products by category
					List<Product> newCartProducts = cartProductsMap
							.get(category);
					for (Product productObject : newCartProducts) {
						
						// Indicate the cart has at least one in stock product						
						if(productObject.isInStock())
							cartHasInStock = true;	

						// Fields are carried over from the previous Product with the same item
						// key, so a refresh keeps the images, nutritional, sale and manufacturer
						// data already held on the old objects. The match is a linear scan of
						// cartProducts for every new product.
						for (Product product : cartProducts) {
							if (productObject.getItemKey().equals(
									product.getItemKey())) {
								// Prevent the product to be updated at the
								// screen again
								productObject.setUpdating(false);
								// Load the thumb nail image
								productObject.setThumbnailImage(product
										.getThumbnailImage());

								productObject.setSmallImage(product
										.getSmallImage());

								productObject.setLargeImage(product
										.getLargeImage());
								
								//Preserve the nutritional data of the product
								productObject.setNutritional(product.getNutritional());

								// Preserve the sales information
								productObject.setSaleDateText(product
										.getSaleDateText());
								productObject.setSaleDescription1(product
										.getSaleDescription1());
								productObject.setSaleDescription2(product
										.getSaleDescription2());
								productObject.setSaleLimitText(product
										.getSaleLimitText());
								productObject.setSaleTypes(product
										.getSaleTypes());

								// Set the manufacturer information
								productObject.setManufacturerName(product
										.getManufacturerName());
								productObject.setManufacturerAddress(product
										.getManufacturerAddress());
								productObject.setManufacturerPhone(product
										.getManufacturerPhone());
							}
						}
					}
				}
			} else {
				
				// Map of products by category
				Map<String, List<Product>> cartProductsMap = cart
						.getCartProductsMap();

				// Only the stock flag is gathered here. A cart with no products leaves
				// cartHasInStock false, so it is marked all out of stock.
				for (String category : cartProductsMap.keySet()) {
					// Build a list of products by category
					List<Product> newCartProducts = cartProductsMap
							.get(category);
					for (Product productObject : newCartProducts) {
						
						// Indicate the cart has at least one in stock product						
						if(productObject.isInStock())
							cartHasInStock = true;	
					}
				}
			}

			// Check if the cart has only out of stock products and change the
			// flag before update the instance variable cart
			if(cartHasInStock)
				cart.setAllOutOfStock(false);
			else
				cart.setAllOutOfStock(true);

			// Update the instance of {@Link ShoppingCart}
			this.cart = cart;

			// Must follow the assignment of this.cart, since the flat list is rebuilt from the
			// current cart's map.
			this.sortCartProductsList();

			// Update the UI
			if (isFromBackground.booleanValue()) {
				// A background reload reports only once no product action is pending, and only
				// here are getCartProductsNeeded and cartSummaryInProgress cleared. While actions
				// are pending the new cart is stored but nothing is broadcast.
				if (productActionCallsCounter == 0) {
					getCartProductsNeeded = false;
					cartSummaryInProgress = false;
					context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY));
				}
			} else {
				context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CART_PRODUCTS_READY));
			}
		} else {
			Intent intent = new Intent(BusinessConstants.NTF_CM_CART_PRODUCTS_ERROR);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			// Check if the response code of the error is 401
			if (responseCode != 401) {
				// Dequeue the method info only if the error code is
				// different than 401
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				// Inform that the get cart is no longer in process
				this.getCartInProgress = false;

				context.sendBroadcast(intent);
			} else {
				// On 401 the method info stays queued, no error broadcast is sent, and the summary
				// timer is stopped before a new authorization token is requested. The other
				// callbacks handle 401 the same way.
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}

	}

	/**
	 * Method called to get the cart summary from the service. 
	 * <br>
	 * It receives the background parameter and depending on its value the call is treated as a background call or as a regular request.
	 */
	public void getCartSummaryFromService(Object[] args) {

		// Validate if the cart url is different than null or empty
		if (!DataUtils.isNullOrEmpty(DataUtils
				.getUrlFromSharedPreferences("cart"))) {

			Boolean backgroundCall = (Boolean) args[0];
			cartSummaryCallsCounter++;

			ServicesApiEntryManager.getInstance().enqueueMethodInfo(
					new MethodInfo(this.getClass().getCanonicalName(), instance,
							DataUtils.getMethodName(2), args));

			WSManagerCartApi.getInstance().getCartSummary(
					this,
					DataUtils
							.getUrlFromSharedPreferences("cart"),
					DataUtils
							.getAuthorizationTokenFromSharedPreferences("authorization.token"),
					"application/vnd.altario.grocery-list-summary+json",
					backgroundCall);
		} else {
			// Stop the timer if the cart link is missing
			stopGetCartSummaryTimer();
		}

	}

	/**
	 * Callback to be called when the API call be finish successfully and the
	 * {@Link RestClient} has parsed the response to a {@Link CartSummary}
	 * object.
	 */
	@Override
	public void getCartSummaryCallback(CartSummary cartSummary, 
			ErrorMessage errorMessage, 
			int responseCode,
			Boolean backgroundCall) {
		
		//Verify if the call was successful
		if (responseCode == 200) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			cartSummaryCallsCounter--;

			//When the call is successful set this counter to 0 again
			cartSummaryCallsErrorCounter = 0;

			// Only the reply that brings the in-flight count back to 0 is applied, and earlier
			// overlapping replies are dropped. For example, two requests raise the counter to 2;
			// the first reply takes it to 1 and is ignored, and the second takes it to 0, updates
			// the cart and broadcasts.
			if (cartSummaryCallsCounter == 0) {

				//Indicate cart summary process is no longer in process
				cartSummaryInProgress = false;

				// These checks read the previous summary, so they must run before setCartSummary
				// replaces it below. With no previous summary the full cart is loaded as a
				// foreground call. Otherwise any change in the total price text triggers a
				// background reload.
				if (backgroundCall) {

					//If it's the first time receiving cart summary it means is the first load of cart - or after an error in cart summary
					if (cart.getCartSummary() == null) {
						getCartProductsFromService(new Object[] { false });
					}
					//If the price changes the cart products should be refreshed
					else if (!cart.getCartSummary().getTotalPrice()
							.equals(cartSummary.getTotalPrice())) {
						getCartProductsFromService(new Object[] { true });
					}
				} 
				//If the cart summary price is $0.00 the cart products payload is empty
				else if (cartSummary.getTotalPrice().equalsIgnoreCase("$0.00")) {

					// A foreground reply with a total of "$0.00" empties the category map when it
					// holds exactly one category other than "Requested Items". cartProducts is not
					// rebuilt here, so it keeps the old products until the next
					// sortCartProductsList.
					Map<String, List<Product>> cartProductsMap = cart.getCartProductsMap();

					// The cart is empty
					if (cartProductsMap.size() == 1
							&& !cartProductsMap.containsKey("Requested Items")) {
						cartProductsMap.clear();
					}
				}

				//Update the model with the new cart summary 
				cart.setCartSummary(cartSummary);

				context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CART_SUMMARY_READY));
			}

		} else {

			cartSummaryCallsCounter--;

			//Indicate cart summary process is no longer in process
			cartSummaryInProgress = false;

			Intent intent = new Intent(BusinessConstants.NTF_CM_CART_SUMMARY_ERROR);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {
				// Dequeue the method info only if the error code is different
				// than 401
				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				if (backgroundCall) {
					
					//Increment the error counter
					cartSummaryCallsErrorCounter += 1;

					// Only background failures count. The flag is true on every fourth consecutive
					// failure, and the count then starts over. For example, failures 1 to 3 send
					// false and failure 4 sends true and resets to 0. Any success also resets it,
					// and foreground errors carry no such extra.
					if (cartSummaryCallsErrorCounter == 4) {
						cartSummaryCallsErrorCounter = 0;
						
						intent.putExtra("cartSummaryErrorCounter", true);
					} else {
						intent.putExtra("cartSummaryErrorCounter", false);
					}
				}

				// The error broadcast waits until no other summary request is in flight, but the
				// error counter above has already been incremented.
				if (cartSummaryCallsCounter == 0) {
					context.sendBroadcast(intent);
				}
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
			
		}
	}

	/**
	 * Method called to add a product to the shopping cart
	 * @param args
	 */
	public void addProductToCart(Object[] args) {

		// Each request is enqueued with its class name, this singleton and its args before the
		// call is made. The callback dequeues it on any response except 401.
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		WSManagerCartApi.getInstance().addProductToCart(
				this,
				args,
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.grocery-item+json",
				"application/vnd.altario.grocery-item+json");
	}

	/**
	 * Callback to be called when the API call be finished successfully and the {@Link RestClient}
	 *  has parsed the response to a {@Link Product} object
	 */
	@Override
	public void addToCartCallback(Product product, 
			ErrorMessage errorMessage, 
			int responseCode) {

		// This class only decrements the counter; it rises only through
		// setProductActionCallsCounter. The follow-up load at the end runs once it reaches 0,
		// whatever the response code.
		productActionCallsCounter--;

		if (responseCode == 201) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			
			// With a size change in process, this add is the second half of the delete-then-add
			// sequence. It closes the size change and re-sorts the list.
			if (this.updateSizeInProcess) {
				product.setUpdating(false);
				product.setUpdatingSize(false);
				this.sortCartProductsList();
				this.updateSizeInProcess = false;
			} else {
				product.setAddingToCart(false);
			}

			Intent intent = new Intent(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY);
			intent.putExtra("ExtraProduct", product);
			// Success broadcasts are sticky, so a receiver registered later still gets the last
			// result. The 205 branch below uses a normal broadcast.
			context.sendStickyBroadcast(intent);

		} else if (responseCode == 205) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			// A 205 leaves the product flags untouched and asks for a full background cart reload
			// once all product actions are done.
			getCartProductsNeeded = true;

			Intent intent = new Intent(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY);
			intent.putExtra("ExtraProduct", product);

			context.sendBroadcast(intent);

		} else {

			Intent intent = new Intent(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_ERROR);
			intent.putExtra("ExtraProduct", product);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				// Remove the item from the cart object
				if (cart.getCartProductsMap().get(product.getCategory()) != null) {
					// The failed product is taken out of its category list, matched by equals. It
					// is then reset to quantity 0 with its progress flags cleared.
					cart.getCartProductsMap().get(product.getCategory())
							.remove(product);
				}

				// Update the UI
				product.setUpdating(false);
				product.setUpdatingSize(false);
				product.setQuantity(0);
				product.setAddingToCart(false);

				// The update size is no longer in process
				this.updateSizeInProcess = false;

				context.sendStickyBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}

		// Load the cart products or the cart summary information
		if (productActionCallsCounter == 0 && getCartProductsNeeded == true) {

			// getCartProductsNeeded stays set until a background reload finishes with no pending
			// action. Until then every action that finishes last triggers a full reload instead of
			// a summary load.
			getCartProductsFromService(new Object[] { true });

		} else if (productActionCallsCounter == 0) {

			getCartSummaryFromService(new Object[] { false });

		}

	}

	/**
	 * Method called to update one of the items in the cart.<br>
	 * After the update the callback loads the cart summary.
	 * @param args
	 */
	public void updateProduct(Object[] args) {
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		WSManagerCartApi.getInstance().updateProduct(
				this,
				args,
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.grocery-item+json",
				"application/vnd.altario.grocery-item+json");
	}

	/**
	 * Callback to be called when the API call be finished successfully and the {@Link RestClient}
	 *  has parsed the response to a {@Link Product} object
	 */
	@Override
	public void updateCallback(Product product, 
			ErrorMessage errorMessage,
			int responseCode) {

		productActionCallsCounter--;

		if (responseCode == 200) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			
			// Update the quantity of product and indicate the product is not
			// being updated anymore
			product.setInitialQuantity(product.getQuantity());
			// The quantity just confirmed becomes the initial quantity, which is the value the
			// error branch rolls back to.
			product.setUpdating(false);

			Intent intent = new Intent(BusinessConstants.NTF_CM_UPDATE_PRODUCT_READY);
			intent.putExtra("ExtraProduct", product);
			context.sendStickyBroadcast(intent);
		
		} else if (responseCode == 205) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			// A 205 sends no broadcast here; the full reload at the end of the method refreshes
			// the product.
			getCartProductsNeeded = true;

		} else {

			Intent intent = new Intent(
					BusinessConstants.NTF_CM_UPDATE_PRODUCT_ERROR);
			intent.putExtra("ExtraProduct", product);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				// Return to the initial value of the product quantity. 
				product.setQuantity(product.getInitialQuantity());
				product.setUpdating(false);

				context.sendStickyBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}

		// Load the cart products or the cart summary information
		if (productActionCallsCounter == 0 && getCartProductsNeeded == true) {

			getCartProductsFromService(new Object[] { true });

		} else if (productActionCallsCounter == 0) {

			getCartSummaryFromService(new Object[] { false });

		}

	}

	/**
	 * Method called to delete one product from the cart. 
	 * @param args
	 */
	public void deleteProduct(Object[] args) {

		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		WSManagerCartApi.getInstance().deleteProduct(
				this,
				args,
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"));
	}

	/**
	 * Callback called when the API call to delete a product finishes.
	 */
	@Override
	public void deleteCallback(Product product, 
			ErrorMessage errorMessage, 
			int responseCode) {

		// While a size change is in process, the delete and the follow-up add count as one product
		// action, so the counter is not decremented here. addToCartCallback decrements it when the
		// re-add finishes, or the error branch below does it if the delete fails.
		if (!this.updateSizeInProcess) {
			productActionCallsCounter--;
		}

		if (responseCode == 204) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// For a size change the product is added again at the cart URL with its current
			// quantity, which is how it gets its new item key. No delete broadcast is sent in this
			// case.
			if (updateSizeInProcess) {

				// Add again the product being updated with the new item key
				this.addProductToCart(new Object[]{DataUtils.getUrlFromSharedPreferences("cart"), product, product.getQuantity()});

			} else {

				// Load the cart summary information
				if (productActionCallsCounter == 0) {
					getCartSummaryFromService(new Object[] { false });
				}

				Intent intent = new Intent(
						BusinessConstants.NTF_CM_DELETE_PRODUCT_READY);
				context.sendStickyBroadcast(intent);
			}

		} else if (responseCode == 205) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			getCartProductsNeeded = true;

			// For a size change the product is added again; the add callback finishes the action
			if (updateSizeInProcess) {

				this.addProductToCart(new Object[]{DataUtils.getUrlFromSharedPreferences("cart"), product, product.getQuantity()});

			// Load the cart products
			} else if (productActionCallsCounter == 0) {

				getCartProductsFromService(new Object[] { true });

			}

		} else {

			Intent intent = new Intent(
					BusinessConstants.NTF_CM_DELETE_PRODUCT_ERROR);
			intent.putExtra("ExtraProduct", product);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				// Verify if the product was being updated by size or was an
				// "Not to buy" deletion

				if (this.updateSizeInProcess) {
					// This is the decrement skipped at the top of the method for size changes. The
					// size and item key saved through setUpdatingProductSize and
					// setUpdatingProductItemKey are put back, so those setters must be called
					// before the delete starts.
					this.productActionCallsCounter -= 1;
					product.setUpdatingSize(false);
					product.setSize(this.updatingProductSize);
					product.setItemKey(this.updatingProductItemKey);

					this.updateSizeInProcess = false;

				} else {

					// Check if the category still exists
					if (cart.getCartProductsMap().containsKey(
							product.getCategory())) {
						// Add the product to the section again
						cart.getCartProductsMap().get(product.getCategory())
								.add(product.getCartIndex(), product);
					} else {

						// Recreate the category
						cart.getCartProductsMap().put(product.getCategory(),
								new ArrayList<Product>());
						// A missing category gets a new list holding only this product. When the
						// category still exists, the product goes back at getCartIndex(), which
						// must lie between 0 and the list size or add throws
						// IndexOutOfBoundsException.
						cart.getCartProductsMap().get(product.getCategory())
								.add(product);
					}

					// Restore the quantity of the product
					product.setQuantity(1);

				}

				// The restored product always comes back with quantity 1, whatever it had before.
				// The category extra is sent for both the size-change and the plain delete
				// failure.
				intent.putExtra("DeletedProductCategory", product.getCategory());
				context.sendStickyBroadcast(intent);

				// Load the cart products or the cart summary information
				if (productActionCallsCounter == 0
						&& getCartProductsNeeded == true) {

					getCartProductsFromService(new Object[] { true });

				} else if (productActionCallsCounter == 0) {
					getCartSummaryFromService(new Object[] { false });
				}

			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}

	}

	/**
	 * Method called to empty the cart.
	 * @param args
	 */
	public void emptyCart(Object[] args) {
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		// args[0] must be non-null, since its toString() is used as the request URL.
		WSManagerCartApi.getInstance().emptyCart(
				this,
				args[0].toString(),
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"));
	}

	/**
	 * Callback to be called when the API call be finished successfully.
	 * <br>
	 * <strong>NOTE:</strong> the <strong>responseCode</strong> parameter should be 204
	 */
	@Override
	public void emptyCartCallback(ErrorMessage errorMessage, int responseCode) {
		if (responseCode == 204) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// Load the cart summary information
			getCartSummaryFromService(new Object[] { false });

			Intent intent = new Intent(BusinessConstants.NTF_CM_EMPTY_CART_READY);
			context.sendBroadcast(intent);

		} else if (responseCode != 401) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			// Unlike the other callbacks, this error intent carries no code or message extras.
			Intent intent = new Intent(BusinessConstants.NTF_CM_EMPTY_CART_ERROR);
			context.sendBroadcast(intent);

		} else {
			getInstance().stopGetCartSummaryTimer();
			ServicesApiEntryManager.getInstance().createAuthorizationToken();
		}
	}

	// ////////////// CART SUBTITUTIONS METHODS //////////////////

	/**
	 * Method called to return the information about substitutions in the cart
	 * ({@Link CartSubstitutions})
	 */
	public void getCartSubstitutionsFromService() {

		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), (Object[]) null));

		// The link comes from cart.getCartLinks(), a map of String to String, so the value is a
		// String or null.
		WSManagerCartApi.getInstance().getCartSubstitutions(
				this,
				cart.getCartLinks().get("substitutions"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.checkout+json");
	}

	/**
	 * Callback to be called when the API call be finished successfully and the {@Link RestClient}
	 *  has parsed the response to a {@Link CartSubstitutions} object
	 * <br>
	 * The {@Link CartSubstitutions} object is saved as the cart's cartSubstitutions property
	 */
	@Override
	public void getCartSubstitutionsCallback(
			CartSubstitutions cartSubstitutions, ErrorMessage errorMessage,
			int responseCode) {
		if (responseCode == 200) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();

			cart.setCartSubstitutions(cartSubstitutions);

			context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CART_SUBSTITUTIONS_READY));

		} else {
			Intent intent = new Intent(
					BusinessConstants.NTF_CM_CART_SUBSTITUTIONS_READY);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				// A non-401 failure stores a fallback with substitutions not allowed and the error
				// policy text. After such a reply the cart always holds a substitutions object.
				CartSubstitutions cSubstitutions = new CartSubstitutions();
				cSubstitutions.setAllowSubstitutions(false);
				cSubstitutions.setSubstitutionPolicy(context.getResources()
						.getString(R.string.cartScreen_substitutionsPolicy_error));
				cart.setCartSubstitutions(cSubstitutions);

				context.sendBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}
	}

	/**
	 * Method called to put an update to a cart's subtitutions.
	 */
	public void putCartSubstitutions() {
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), (Object[]) null));

		WSManagerCartApi.getInstance().putCartSubstitutions(
				this,
				cart.getCartLinks().get("substitutions"),
				cart.getCartSubstitutions(),
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.substitutions+json");
	}

	@Override
	public void putCartSubstitutionsCallback(ErrorMessage errorMessage,
			int responseCode) {
		// Success sends no broadcast; only failures are reported.
		if (responseCode == 204) {
			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
		} else {
			Intent intent = new Intent(
					BusinessConstants.NTF_CM_CART_PUT_SUBSTITUTIONS_ERROR);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				context.sendBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}
	}

	// ////////////// CART COMMENTS METHODS //////////////////

	/**
	 * Calls a GET method to retrieve the user's comment about the cart.
	 */
	public void getCartCommentsFromService() {
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), (Object[]) null));

		WSManagerCartApi.getInstance().getCartComments(
				this,
				cart.getCartLinks().get("comments"),
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.comments+json");
	}

	@Override
	public void getCartCommentsCallback(String comments,
			ErrorMessage errorMessage, int responseCode) {
		if (responseCode == 200) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			cart.setCartComments(comments);
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CART_COMMENTS_READY));

		} else {
			Intent intent = new Intent(
					BusinessConstants.NTF_CM_CART_COMMENTS_ERROR);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();
				context.sendBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}
	}

	/**
	 * PUTs the user's comment about the cart.
	 * 
	 * @param args
	 */
	public void putCartComments(Object[] args) {
		ServicesApiEntryManager.getInstance().enqueueMethodInfo(
				new MethodInfo(this.getClass().getCanonicalName(), instance,
						DataUtils.getMethodName(2), args));

		WSManagerCartApi.getInstance().putCartComments(
				this,
				cart.getCartLinks().get("comments"),
				args,
				DataUtils
						.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.comments+json");
	}

	@Override
	public void putCartCommentsCallback(ErrorMessage errorMessage,
			int responseCode) {
		if (responseCode == 204) {

			ServicesApiEntryManager.getInstance().dequeueMethodInfo();
			context.sendBroadcast(new Intent(BusinessConstants.NTF_CM_CART_PUT_COMMENTS_READY));

		} else {
			Intent intent = new Intent(
					BusinessConstants.NTF_CM_CART_PUT_COMMENTS_ERROR);
			
			//Add the error response code
			intent.putExtra("Error code", responseCode);
			//Add the error message received from the service
			intent.putExtra("Error Message", errorMessage);

			if (responseCode != 401) {

				ServicesApiEntryManager.getInstance().dequeueMethodInfo();

				context.sendBroadcast(intent);
			} else {
				getInstance().stopGetCartSummaryTimer();
				ServicesApiEntryManager.getInstance()
						.createAuthorizationToken();
			}
		}
	}

	// ////////////// AUTHENTICATION HANDLER METHODS //////////////////

	@Override
	public void authenticationTokenCallback(ErrorMessage errorMessage,
			int responseCode) {
		ServicesApiEntryManager.getInstance().authenticationTokenCallback(
				errorMessage, responseCode);
	}

	/**
	 * Initialize the timer to get the cart summary every 30 seconds
	 */
	public void startGetCartSummaryTimer() {

		// A cancelled java.util.Timer cannot schedule again, so a new Timer replaces it each time.
		// Each call schedules one task 30000 ms (30 s) ahead, and that task calls this method
		// again, which chains the refresh.
		cartSummaryTimer.cancel();
		cartSummaryTimer.purge();
		cartSummaryTimer = new Timer();

		TimerTask cartSummaryRefreshTask = new TimerTask() {
			//Gets the cart summary if the counter of product actions is 0 and schedules the next run
			@Override
			public void run() {
				// Runs on the timer's thread. When product actions are pending, the summary is
				// skipped for this round, but the next run is still scheduled.
				if (productActionCallsCounter == 0) {
					getCartSummaryFromService(new Object[] { true });
				}
				startGetCartSummaryTimer();
			}
		};
		//Timer scheduled to go off after 30 seconds
		cartSummaryTimer.schedule(cartSummaryRefreshTask, 30000);

	}

	/**
	 * Cancels any action programmed by the timer
	 */
	public void stopGetCartSummaryTimer() {

		// The cancelled timer is not replaced here; the next startGetCartSummaryTimer creates a
		// fresh one.
		cartSummaryTimer.cancel();
		cartSummaryTimer.purge();
	}

	// ////////////// SORT CART METHODS //////////////////

	/**
	 * Method to rebuild the list of products in the cart sorted by category
	 */
	public void sortCartProductsList() {

		if (this.cartProducts == null) {

			cartProducts = new ArrayList<Product>();
		}

		// The same list object is cleared and refilled, so references obtained from
		// getCartProducts see the new contents.
		this.cartProducts.clear();

		List<String> categoriesList = new ArrayList<String>(this.cart
				.getCartProductsMap().keySet());

		// Categories are ordered ignoring case, and products keep their order within a category.
		// For example, "dairy", "Bakery" and "Produce" give Bakery, dairy, Produce.
		Collections.sort(categoriesList, String.CASE_INSENSITIVE_ORDER);

		for (String category : categoriesList) {
			this.cartProducts.addAll(this.cart.getCartProductsMap()
					.get(category));
		}

	}

	// ////////////// GETTERS AND SETTERS //////////////////

	/**
	 * Gets the current {@Link ShoppingCart} 
	 * @return the cart
	 */
	public ShoppingCart getCart() {
		return cart;
	}

	/**
	 * Returns true if the get cart action is currently executing
	 * @return true when is getting the cart, false otherwise
	 */
	public boolean isGetCartInProcess() {
		return this.getCartInProgress;
	}

	/**
	 * Returns true if the get cart summary action is currently executing
	 * @return true when is getting the cart summary, false otherwise
	 */
	public boolean isCartSummaryInProgress() {
		return cartSummaryInProgress;
	}

	/**
	 * Sets whether the get cart summary action is executing or not
	 * @param cartSummaryInProgress the flag that indicates the status of the get cart summary action
	 */
	public void setCartSummaryInProgress(boolean cartSummaryInProgress) {
		this.cartSummaryInProgress = cartSummaryInProgress;
	}

	/**
	 * Returns true if the update size action is currently executing
	 * @return true when is updating the size of the product, false otherwise
	 */
	public boolean isUpdateSizeInProcess() {
		return updateSizeInProcess;
	}

	/**
	 * 
	 * Sets whether the update size action is executing or not
	 * @param updateSizeInProcess the flag that indicates the status of the update size action
	 */
	public void setUpdateSizeInProcess(boolean updateSizeInProcess) {
		this.updateSizeInProcess = updateSizeInProcess;
	}

	/**
	 * Sets the value of the product size before initiate the update of a product
	 * @param updatingProductSize the size of the product before update
	 */
	public void setUpdatingProductSize(String updatingProductSize) {
		this.updatingProductSize = updatingProductSize;
	}

	/**
	 * Sets the value of the product item key before initiate the update of a product
	 * @param updatingProductItemKey the item key of the product before update
	 */
	public void setUpdatingProductItemKey(String updatingProductItemKey) {
		this.updatingProductItemKey = updatingProductItemKey;
	}

	/**
	 * Returns as ArrayList a list of {@Link Product} contained in the shopping list
	 * @return the shopping list products 
	 */
	public ArrayList<Product> getCartProducts() {
		// Null until sortCartProductsList first runs.
		return cartProducts;
	}

	/**
	 * Sets the number of errors until the moment adquired during the execution of the get cart summary action
	 * @param cartSummaryCallsErrorCounter the number of errors during the get cart summary action
	 */
	public void setCartSummaryCallsErrorCounter(int cartSummaryCallsErrorCounter) {
		this.cartSummaryCallsErrorCounter = cartSummaryCallsErrorCounter;
	}

	/**
	 * Gets the counter of product actions currently executing
	 * @return the counter of product actions
	 */
	public int getProductActionCallsCounter() {
		return productActionCallsCounter;
	}

	/**
	 * Sets the counter of product actions currently executing
	 * @param productActionCallsCounter the counter of product actions
	 */
	public void setProductActionCallsCounter(int productActionCallsCounter) {
		this.productActionCallsCounter = productActionCallsCounter;
	}

	/**
	 * Unlike the other loads, this one enqueues no method info and replaces the cart with the
	 * response directly. The values carried over in getCartProductsCallback are not carried over
	 * here.
	 */
	public void getCartFromService(final CartGETDelegate delegate) {
		
		WSManagerCartApi.getInstance().executeGETCart(
				DataUtils.getUrlFromSharedPreferences("cart"),
				DataUtils.getAuthorizationTokenFromSharedPreferences("authorization.token"),
				"application/vnd.altario.grocery-list+json",
				new WSCompletionHandler() {
					
					@Override
					public void onRequestFinished(Object response, WSError error) {
						if (error == null) {
							cart = (ShoppingCart) response;
							sortCartProductsList();
							delegate.onCartGetSuccess(cart);
						}else{
							delegate.onCartGetError();
						}
					}
				}, this);
		
	}

	@Override
	public void onAuthenticationRequested() {
	}

}
