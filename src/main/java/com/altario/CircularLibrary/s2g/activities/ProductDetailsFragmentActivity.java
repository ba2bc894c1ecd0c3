/*
 * Shows a swipeable pager of product detail pages whose list comes from the cart, a scanned SKU,
 * the current category, a search, specials, past purchases, an ad landing page or a named list,
 * chosen by the "ActivityContent" intent extra. That extra is read again in many methods to pick
 * behaviour, so it must stay in the intent for the activity's whole life. Swiping onto the last
 * loaded page of a non-cart list requests ten more products. The reply arrives through broadcasts
 * registered in onResume, and the adapter is refreshed when it does. After each swipe settles for
 * 500 ms, and on every resume, full details for the current product are requested. A notes toolbar
 * takes the place of the ad area while a note is edited; Done saves the note through the cart, and
 * keyboard back restores the stored note.
 */
package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.Category;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CategoryManager;
import com.altario.CircularLibrary.s2g.business.ProductManager;
import com.altario.CircularLibrary.s2g.fragments.ProductDetailsFragment;
import com.altario.CircularLibrary.s2g.gui.delegates.KeyboardDelegate;
import com.altario.CircularLibrary.s2g.gui.delegates.ProductDetailsScreenDelegate;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.AdConstants;
import com.altario.CircularLibrary.util.DisplayUtils;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;

public class ProductDetailsFragmentActivity extends S2GSlideMain implements KeyboardDelegate, ProductDetailsScreenDelegate {
	
	/**
	 * Last scroll state reported by the pager; the delayed runnable in onPageScrollStateChanged
	 * reads it to see whether the pager is still idle 500 ms after it first became idle.
	 */
	public int scrollState;
	/**
	 * The pager widget, which handles animation and allows swiping horizontally to access previous
	 * and next products.
	 */
	private ViewPager mPager;

	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	public PagerAdapter mPagerAdapter;
	
	/**
	 * Root layout; it takes focus at start so no field grabs it, and it is passed to
	 * hideSoftKeyboard from the Done button and on page change.
	 */
	private RelativeLayout mainLayout;
	
	/**
	 * Notes toolbar; every method here toggles it opposite to adsLayout, so exactly one of the two
	 * is visible.
	 */
	private RelativeLayout toolbarLayout;

	/**
	 * Note field last reported through editTextClicked; it stays null until a note is tapped,
	 * which is why onScrollMenuVisible checks it before hiding the keyboard.
	 */
	private EditText editText;
	
	/**
	 * Index of the product to open first, read from the "ProductListId" extra; in the SKU case it
	 * stays 0, so the pager opens on the single product.
	 */
	private int productListId;
	
	/**
	 * Products shown by the pager: a new one-element list in the SKU case, otherwise the list
	 * returned by the cart or product manager; deleteProductsFromAdapter and
	 * reinsertProductIntoTheAdapter change this list in place.
	 */
	private ArrayList<Product> products;
	
	/**
	 * True for cart content; it makes getItemPosition return POSITION_NONE and is passed to each
	 * ProductDetailsFragment.
	 */
	private boolean fromCart = false;
	
	/**
	 * URL of the last next-page request, kept so the Retry button in the error dialog can send the
	 * same request again.
	 */
	private String getProductsURL;
	
	private TextView pageCountView;
	
	private LinearLayout adsLayout;
	
	/**
	 * True while a next-page request is pending, which stops onPageSelected from sending a
	 * duplicate; both the ready and the error handler clear it.
	 */
	private boolean updateAdapterProgress;
	
	/** Filter to handle/know when search products were added to the products array.
	 * 
	 *  Used with Broadcast Receiver
	 */
	private IntentFilter productsReadyFilter;
	
	/** Filter to handle/know when there is an error thrown to the UI from the BusinessDelegate.
	 * 
	 *  Used with Broadcast Receiver
	 */
	private IntentFilter productsErrorFilter;
	
	/**
	 * Filter for background cart refreshes; it is registered with the same receiver as
	 * productsReadyFilter.
	 */
	private IntentFilter backgroundCartProductsReadyFilter;
	
	/**
	 * True only for the ad landing page case; passed to getProductsFromService with every page
	 * request.
	 */
	private boolean fromAdLandingPage;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class runs first; the findViewById calls below expect the views of the layout
        // named by getLayoutResourceId.
        super.onCreate(savedInstanceState);
        
        // Title bar text; each content branch below writes its own title here.
        TextView browseBarLevelName = (TextView)findViewById(R.id.title_bar_title_text);
        
        ImageButton slideLeftBtn = (ImageButton)findViewById(R.id.product_left_slide);
        ImageButton slideRightBtn = (ImageButton)findViewById(R.id.product_right_slide);
        
        slideLeftBtn.setOnClickListener(this);
        slideRightBtn.setOnClickListener(this);
        
        pageCountView = (TextView)findViewById(R.id.product_slide_count);
        
        adsLayout = (LinearLayout)findViewById(R.id.product_details_ad_layout);
        
        toolbarLayout = (RelativeLayout)findViewById(R.id.product_add_notes_toolbar);
        Button toolbarDoneBtn = (Button)findViewById(R.id.product_add_notes_ok_btn);
        
        // Done on the notes toolbar saves the edited note to the current product, pushes it to the
        // cart, then swaps the toolbar back for the ads.
        toolbarDoneBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GAUtils.trackEvent("Product Detail", "Add Notes", "", -1L);
				// Escape double quotes in the note.
				products.get(mPager.getCurrentItem()).setNote(DataUtils.escapeCharsFromString(editText.getText().toString().trim(), '\"'));
				
				/* Increase the general product counter for all cart-product actions between removals. */
				CartManager.getInstance().setProductActionCallsCounter(CartManager.getInstance().getProductActionCallsCounter() + 1);
				// The argument array holds the current product's "self" link, the product itself
				// and its quantity, all read for the page under the pager.
				CartManager.getInstance().updateProduct(new Object[]{products.get(mPager.getCurrentItem()).getLinks().get("self"), products.get(mPager.getCurrentItem()), products.get(mPager.getCurrentItem()).getQuantity()});
				
				adsLayout.setVisibility(View.VISIBLE);
				toolbarLayout.setVisibility(View.GONE);
				
				// Hide the soft keyboard if it is present on the screen.
				DisplayUtils.hideSoftKeyboard(mainLayout, ProductDetailsFragmentActivity.this);
			}
		});
        
        // Assigned after the Done listener is created; that works because the listener reads
        // mainLayout only when clicked.
        mainLayout = (RelativeLayout)findViewById(R.id.product_details_main_layout);
        
        // Let the main layout gain focus from the beginning.
        mainLayout.requestFocus();
        
        fromAdLandingPage = false;
        /* Checks the received information to find where the products information comes from
         * in order to display it on the screen. */
        if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
        	
        	// Cart content: the page count uses the cart size, and fromCart makes the adapter
        	// rebuild every page on change.
        	fromCart = true;
        	
        	browseBarLevelName.setText(getString(R.string.panelView_cart_text));
        	
        	productListId = getIntent().getExtras().getInt("ProductListId");
        	
        	products = CartManager.getInstance().getCartProducts();
        	
        	// With no cart products the count label is left as is and the adapter reports zero
        	// pages.
        	if(products != null) {
        		
        		// Example: opening the third item of five cart products passes 3 and 5 to the
        		// progress format.
        		pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, products.size()));
        	}
        	
        }else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")){
        	
        	browseBarLevelName.setText(getString(R.string.mcSearchController_scanResults));
        	// A single scanned product is wrapped in its own list, so the pager has exactly one
        	// page.
        	products = new ArrayList<Product>();
        	products.add(ProductManager.getInstance().getProductDetails());
        	
        	GAUtils.trackPage("/mcom/search/scan".replace("{UPC}", ProductManager.getInstance().getProductDetails().getSku()));
        	//set adPage
            adPage = 11;

        }else {
        	
        	// Every remaining case needs a current category; if it is null, products stays null
        	// and the adapter shows no pages.
        	Category currentCategory = CategoryManager.getInstance().getCurrentCategory();
        	
        	if(currentCategory != null) {
        		
        		if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")) {
        			
        			browseBarLevelName.setText(currentCategory.getCategoryName());
        			
        			products = ProductManager.getInstance().getProducts();
        			
        			productListId = getIntent().getExtras().getInt("ProductListId");
        			
        			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text,productListId + 1, currentCategory.getProductCount())));
        			
        			// The GA path extra is copied through a StringBuilder and tracked unchanged.
        			StringBuilder gaEventPath =  new StringBuilder((String)(getIntent().getExtras().get("GAEventPath")));
                	
                	GAUtils.trackPage(gaEventPath.toString());
                	//set adPage
                	adPage = AdConstants.BROWSE_CATEGORIES_AD_PAGE_NUMBER;
                	
        		}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")) {
        			
        			browseBarLevelName.setText(getResources().getString(R.string.mcSearchController_searchBar_placeholder));
        			
        			// Same view as browseBarLevelName, so the placeholder text set just above is
        			// replaced by the query and total, e.g. "milk (42)".
        			TextView searchResultTotal = (TextView)findViewById(R.id.title_bar_title_text);
                	searchResultTotal.setVisibility(View.VISIBLE);
                	
                	searchResultTotal.setText(ProductManager.getInstance().getQueryString() + " (" + currentCategory.getProductCount() + ")");
                	
        			products = ProductManager.getInstance().getProducts();
        			
        			productListId = getIntent().getExtras().getInt("ProductListId");
        			
        			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, currentCategory.getProductCount()));
        			//set adPage
                	adPage = 11;
        		}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")) {
        			
        			browseBarLevelName.setText(currentCategory.getCategoryName());
        			
        			products = ProductManager.getInstance().getProducts();
        			
        			productListId = getIntent().getExtras().getInt("ProductListId");
        			
        			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, currentCategory.getProductCount()));
        			
        			GAUtils.trackPage((String)(getIntent().getExtras().get("GAEventPath")));
        			//set adPage
                	adPage = AdConstants.BROWSE_SPECIALS_AD_PAGE_NUMBER;
        			
        		}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases")) {
        		
        			browseBarLevelName.setText(currentCategory.getCategoryName());
        			
        			products = ProductManager.getInstance().getProducts();
        			
        			productListId = getIntent().getExtras().getInt("ProductListId");
        			
        			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, currentCategory.getProductCount()));
        			
        			adPage = AdConstants.PAST_PURCHASES_AD_PAGE_NUMBER;
        			
        		}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
        			
            		browseBarLevelName.setText(currentCategory.getCategoryName());
            		
            		// Ad landing products come from their own list; no adPage is set here and no
            		// ad view is added further down.
            		products = ProductManager.getInstance().getProductsFromLandingPage();
            		
            		productListId = getIntent().getExtras().getInt("ProductListId");
            		
            		pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, currentCategory.getProductCount()));
            		
            		fromAdLandingPage = true;
            		
            	}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists")) {
        			
        			browseBarLevelName.setText((String)(getIntent().getExtras().get("MyListName")));
        			
        			products = ProductManager.getInstance().getProducts();
        			
        			productListId = getIntent().getExtras().getInt("ProductListId");
        			
        			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), productListId + 1, currentCategory.getProductCount()));
        			//set adPage
                	adPage = AdConstants.LISTS_AD_PAGE_NUMBER;
        			
        		}
        	}
        }

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (ViewPager) findViewById(R.id.product_details_view_pager);
        // The adapter is set before setCurrentItem so productListId is in range of a populated
        // pager.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // The change listener is attached after this call, so opening on productListId does not
        // run onPageSelected; each branch above has already set the first count label.
        mPager.setCurrentItem(productListId);
        // Page changes keep the count label current, close the notes toolbar and fetch more
        // products; idle scroll states trigger the detail fetch.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				
				// Hide the soft keyboard if it is present on the screen.
				DisplayUtils.hideSoftKeyboard(mainLayout, ProductDetailsFragmentActivity.this);
				
				/* If the "add notes" toolbar is visible, hide it and show the ads again. */
				if(toolbarLayout.getVisibility() == View.VISIBLE) {
					
					toolbarLayout.setVisibility(View.GONE);
   					adsLayout.setVisibility(View.VISIBLE);
				}
				
				// The total is the cart size for cart content and the category's product count for
				// every other case.
				if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
					
					pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), index + 1, CartManager.getInstance().getCartProducts().size()));
				}else {
					
					pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), index + 1, CategoryManager.getInstance().getCurrentCategory().getProductCount()));
				}
				
				// On the last loaded page, load the next products if there are more in the category.
				if( ((index+1 == products.size()) && !updateAdapterProgress) && !(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) && (products.size() < CategoryManager.getInstance().getCurrentCategory().getProductCount())) {
					
					// Builds the next-page URL from the "Url" extra: with 20 loaded, "…/items"
					// becomes "…/items?take=10&skip=20", and a URL that already has a query gets
					// "&take=" instead.
					StringBuilder url = new StringBuilder((String)getIntent().getExtras().get("Url"));
					
					if(url.toString().contains("?")) {
						url.append("&take=");
					}else {
						url.append("?take=");
					}
					
					url.append(10);
					url.append("&skip=");
					url.append(products.size());
					
					// Set before the request goes out so further page changes cannot send a second
					// one.
					updateAdapterProgress = true;
					
					getProductsURL = url.toString();
					
					getProducts(url.toString());
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int pageState) {
				
				// Stored for the delayed check below.
				scrollState = pageState;
				
				// Check if the page scrolling is completed.
				if(pageState == ViewPager.SCROLL_STATE_IDLE) {
					
					// The Handler is created on the UI thread, so the runnable runs there; if the
					// user starts dragging again within 500 ms the check fails and no details are
					// fetched until the next idle state.
					Handler handler = new Handler();
					
					// Start a runnable after 500 milliseconds.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							// After 0.5 second, check if the scroll state is still IDLE.
							if(scrollState == ViewPager.SCROLL_STATE_IDLE) {
								
								getProductDetailsForProductSection();
							}
						}
					}, 500);
				}
			}
		});
        
        // Get the max set dimension in DP from values.xml
        int maxWidth = getResources().getInteger(R.integer.details_view_pager_margin);
        
        // Covert the DP to Pixels for the current device.
        int wInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maxWidth, getResources().getDisplayMetrics());

        // Assign the page to appear on the right/left side (this case - left).
        mPager.setPageMargin(-wInPixels);
        
        
        // Add the ad view.
        	
        if(!getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
        	
        	// Same view as adsLayout; adView comes from the base class and is added for every case
        	// except the ad landing page.
        	LinearLayout adLayout = (LinearLayout)findViewById(R.id.product_details_ad_layout);
        	
        	adLayout.addView(adView);
        }
    }
    
    @Override
	public void onClick(View v) {
		
		// The base class handles its own buttons first; only the two slide arrows are handled
		// here.
		super.onClick(v);
		
		if(v.getId() == R.id.product_left_slide) {
			
			// ViewPager clamps the position, so pressing left on the first page or right on the
			// last stays put.
			mPager.setCurrentItem(mPager.getCurrentItem() - 1);
		}else if(v.getId() == R.id.product_right_slide) {
			
			mPager.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}
    
    /**
   	 * Broadcast Receiver declared here to register activity for specific notifications and act upon them.
   	 */
   	@Override
   	protected void registerBroadcastReceivers() {
   		
   		// Receivers and filters are created once and reused, since registerBroadcastReceivers runs
   		// on every onResume.
   		if(successBroadcastReceiver == null) {
   			
   			successBroadcastReceiver = new BroadcastReceiver() {
   	            
   	            @Override
   	            public void onReceive(Context context, Intent intent) {
   	                
   	            	// One receiver serves two actions: a page of products being ready and a
   	            	// background cart refresh.
   	            	if(intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_READY)) {
   	            		
   	                	handleProductsReadyResponse();
   	                	
   	                }else if(intent.getAction().equals(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY)) {
   	                	
   	                	handleBackgroundCartProductsResponse();
   	                }
   	            }
   	        };
   		}
 	        
   		if(errorBroadcastReceiver == null){
 	        	
   			errorBroadcastReceiver = new BroadcastReceiver() {
   	            
   	            @Override
   	            public void onReceive(Context context, Intent intent) {
   	                
   	            	if(intent.getAction().equals(BusinessConstants.NTF_PM_PRODUCTS_ERROR)) {
   	            		
   	                	handleProductsErrorResponse(intent);
   	                }
   	            }
   	        };
   		}
 	        
 	    if(productsReadyFilter == null) {
 	    	
 	    	productsReadyFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_READY);
 	    }
 	    
 	   if(productsErrorFilter == null) {
	    	
	    	productsErrorFilter = new IntentFilter(BusinessConstants.NTF_PM_PRODUCTS_ERROR);
	    }
 	    
 	   if(backgroundCartProductsReadyFilter == null) {
  		    
 		  backgroundCartProductsReadyFilter = new IntentFilter(BusinessConstants.NTF_CM_BACKGROUND_CART_PRODUCTS_READY);
  	   }
 	   
 	   // The success receiver is registered with two separate filters, so both of its actions
 	   // reach it.
 	   registerReceiver(successBroadcastReceiver, productsReadyFilter);
 	   registerReceiver(errorBroadcastReceiver, productsErrorFilter);
 	   registerReceiver(successBroadcastReceiver, backgroundCartProductsReadyFilter);
   	}
   	
    @Override
   	protected int getLayoutResourceId() {
   		// Layout whose views onCreate looks up after super.onCreate.
   		return R.layout.s2g_product_details;
   	}
    
    private void getProductDetails(String url) {
    	
    	// Requests details for one product with the given URL, the product media type and false as
    	// its third argument.
    	ProductManager.getInstance().getProductDetails(new Object[]{url, "application/vnd.altario.product+json", false});
    }

	@Override
	public void editTextClicked(EditText editTextNote) {
		
		// Shows the notes toolbar in place of the ads and hands the field, and this activity as
		// KeyboardDelegate, to sideSlideLayout; the field is kept for later keyboard hiding.
		adsLayout.setVisibility(View.GONE);
		toolbarLayout.setVisibility(View.VISIBLE);
		
		sideSlideLayout.setEditText(editTextNote);
		
		editText = editTextNote;
		
		sideSlideLayout.setKeyboardDelegate(this);
	}
	
	private void getProducts(String url) {
		
		// The progress dialog opened here is closed by both the ready and the error handler.
		ActivityUtil.showProgressDialog(this);
		ProductManager.getInstance().getProductsFromService(new Object[]{url, fromAdLandingPage});
	}
	
	private void handleProductsErrorResponse(Intent intent) {
		
		ActivityUtil.hideProgressDialog(this);
		
		// Cleared so the user can trigger another page request by swiping again.
		updateAdapterProgress = false;
		
		// An error passed under "Error Message" is shown as is; without one, the generic
		// connection error text is used.
		ErrorMessage cartErrorMessage = (ErrorMessage)(intent.getSerializableExtra("Error Message"));
		
		// If handled error message from the Business delegate is null, set the general error message.
		if(cartErrorMessage == null) {
			
			cartErrorMessage = new ErrorMessage();
			cartErrorMessage.setText(getString(R.string.message_genericConnectionError));
		}
		
		// Displays Error Alert with the given text message coming from the Broadcast. 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(cartErrorMessage.getText()).setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.alert_retry),
						 new DialogInterface.OnClickListener() {
							 
			   			@Override
			   			public void onClick(DialogInterface dialog, int id) {
			   				
			   			   	dialog.dismiss();
			   			   	// Retry sends the stored next-page URL again, which shows the progress
			   			   	// dialog once more.
			   			   	getProducts(getProductsURL);
							 }
						   })
			   .setNegativeButton(getResources().getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
						   

			  @Override
			  public void onClick(DialogInterface dialog, int id) {
							    	   
				  dialog.dismiss();
			  }
	     }).create().show();
	}
	
	private void handleProductsReadyResponse() {
		
		ActivityUtil.hideProgressDialog(this);
		
		// Cleared before refreshing so later swipes can load further pages.
		updateAdapterProgress = false;
		
		mPagerAdapter.notifyDataSetChanged();
		
		// Moves onto the first newly loaded product; e.g. on index 19 with 30 now loaded, the
		// pager goes to index 20.
		mPager.setCurrentItem(mPager.getCurrentItem() + 1);
	}
	
	private void handleBackgroundCartProductsResponse() {
		
		// A background cart refresh finished, so the cart button spinner is hidden before
		// quantities are synced.
		navBarCartBtnProgress.setVisibility(View.GONE);
			
		
		if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById") || 
		   getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases") || 
		   getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch") || 
		   getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists") ||
		   getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials") ||
		   getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) {
					
			// Every list case syncs the products held by ProductManager with the refreshed cart.
			ProductManager.getInstance().synchronizeProductsWithCart(ProductManager.getInstance().getProducts());
					
		}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsBySku")) {
					
			// Search for the product in the cart products.
			for(Product cartProduct : CartManager.getInstance().getCartProducts()) {
						
				// For a scanned product, its quantity is copied from the cart entry with the same
				// item key; with no match the quantity is left unchanged.
				if(cartProduct.getItemKey().equals(ProductManager.getInstance().getProductDetails().getItemKey())) {
					ProductManager.getInstance().getProductDetails().setQuantity(cartProduct.getQuantity());
				}
			}
		}
				
		// Refreshes the pages; for cart content getItemPosition returns POSITION_NONE, so every
		// page is rebuilt with the new data.
		mPagerAdapter.notifyDataSetChanged();
		
		if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
			
			pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), mPager.getCurrentItem() + 1, CartManager.getInstance().getCartProducts().size()));
		}
		
		if(CartManager.getInstance().getCart().getCartSummary() != null) {
			
			// Text size follows the length of the total price string: up to 9 characters, exactly
			// 10, or exactly 11; longer totals keep the current size.
			if(CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() <= 9) {
				
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_nine_char));
			}else if(CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 10) {
				
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_ten_char));
			}else if(CartManager.getInstance().getCart().getCartSummary().getTotalPrice().length() == 11) {
				
				navBarCartBtnText.setTextSize(getResources().getInteger(R.integer.nav_bar_shopping_cart_text_textSize_eleven_char));
			}
			
			navBarCartBtnText.setText(CartManager.getInstance().getCart().getCartSummary().getTotalPrice());
		}
	}

	@Override
	public void keyboardBackPressed(EditText editText) {
		
		GAUtils.trackEvent("Product Detail", "Add Notes", "", -1L);
		// Discards the unsaved edit by putting back the note stored on the current product, or an
		// empty string if it has none.
		if(DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getNote())) {
			
			editText.setText("");
		}else {
			
			editText.setText(products.get(mPager.getCurrentItem()).getNote());
		}
		
		adsLayout.setVisibility(View.VISIBLE);
		toolbarLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Receivers are registered on each resume, then details for the page now shown are
		// requested.
		registerBroadcastReceivers();
		
		getProductDetailsForProductSection();
	}
	
	@Override
	public void onScrollMenuVisible() {
		
		// Any open note edit is closed and the ads shown before the base class shows its menu.
		toolbarLayout.setVisibility(View.GONE);
		adsLayout.setVisibility(View.VISIBLE);
		
		if(editText != null) {
			
			// Hide the soft keyboard if it is present on the screen.
			DisplayUtils.hideSoftKeyboard(editText, getApplicationContext());
		}
		
		super.onScrollMenuVisible();
	}
	
	/**
	 * Builds one ProductDetailsFragment per product; FragmentStatePagerAdapter saves and drops
	 * fragments for pages far from the current one.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            
        	// Each fragment gets its product, its position, this adapter and the cart flag.
        	return new ProductDetailsFragment(products.get(position), position, (FragmentStatePagerAdapter) mPagerAdapter, fromCart);
        }

        @Override
        public int getCount() {
        	
            // A null list gives zero pages rather than an exception.
            return (products != null) ? products.size() : 0;
        }
        
        @Override
        public int getItemPosition(Object object) {
        	
        	// ViewPager calls this for each live page during notifyDataSetChanged, which is where
        	// the count label is refreshed after a change.
        	if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")) {
				
				pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), mPager.getCurrentItem() + 1, CartManager.getInstance().getCartProducts().size()));
			}else {
				
				pageCountView.setText(String.format(getString(R.string.mcNavigation_productListingProgress_text), mPager.getCurrentItem() + 1, CategoryManager.getInstance().getCurrentCategory().getProductCount()));
			}

        	// Cart content returns POSITION_NONE so all pages are rebuilt after a delete or
        	// reinsert shifts positions; other content keeps the default, POSITION_UNCHANGED.
        	return fromCart ? POSITION_NONE : super.getItemPosition(object);
        }
    }
	
	@Override
	public void buttonClicked(Button widget, int index, int value) {		
	}
	
	public void deleteProductsFromAdapter(Product product){
		
		// Stores the removed product and its index so reinsertProductIntoTheAdapter can put it
		// back in the same slot.
		ProductManager.getInstance().setCartDeletedProduct(product);
		ProductManager.getInstance().setCartDeletedProductId(mPager.getCurrentItem());
		products.remove(mPager.getCurrentItem());
		
		mPagerAdapter.notifyDataSetChanged();
		
		// Closes the screen once the last product is removed, e.g. after deleting the only cart
		// item.
		if(mPagerAdapter.getCount() == 0){
			
			finish();
		}
	}
	
	public void reinsertProductIntoTheAdapter(){
		
		// Puts the stored product back at its stored index; e.g. removing index 2 of 4 leaves 3
		// items, and reinserting restores index 2.
		products.add(ProductManager.getInstance().getCartDeletedProductId(), ProductManager.getInstance().getCartDeletedProduct());
		mPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Chooses the link for the current product's detail request; a null or empty link sends no
	 * request.
	 */
	private void getProductDetailsForProductSection() {
		
		if(products != null) {
			
			if((getIntent().getExtras().get("ActivityContent").equals("ProductDetailsById")) ||
			   (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSearch")) ||
			   (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromAdLandingPage")) ||
			   (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromSpecials")) ||
			   (getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromPastPurchases"))) {
				
				// For listing cases, a product with quantity 1 or more uses its "product" link and
				// others use their "self" link.
				if(products.get(mPager.getCurrentItem()).getQuantity() >= 1){
					
					if(!DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getLinks().get("product"))) {
						
						getProductDetails(products.get(mPager.getCurrentItem()).getLinks().get("product"));
					}
				}else{
					
					if(!DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getLinks().get("self"))) {
						
						getProductDetails(products.get(mPager.getCurrentItem()).getLinks().get("self"));
					}
				}
			}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromMyLists")) {
				
				// For a named list, the "product" link is used whatever the quantity.
				if(products.get(mPager.getCurrentItem()).getQuantity() >= 1){
					
					if(!DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getLinks().get("product"))) {
						
						getProductDetails(products.get(mPager.getCurrentItem()).getLinks().get("product"));
					}
				}else{
					
					if(!DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getLinks().get("product"))) {
						
						getProductDetails(products.get(mPager.getCurrentItem()).getLinks().get("product"));
					}
				}
			}else if(getIntent().getExtras().get("ActivityContent").equals("ProductDetailsFromCart")){
				
				// Cart content sets fromCart again and always uses the "product" link.
				fromCart = true;
				
				if(!DataUtils.isNullOrEmpty(products.get(mPager.getCurrentItem()).getLinks().get("product"))) {
					
					getProductDetails(products.get(mPager.getCurrentItem()).getLinks().get("product"));
				}
			}
		}
	}
}
