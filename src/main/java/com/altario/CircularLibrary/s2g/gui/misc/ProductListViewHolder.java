/*
 * Holds the views of one product row plus its Product and keeps that row in step with cart
 * operations by listening for add, update and delete broadcasts. The constructor adds the holder
 * to the activity's holderList and registers six receivers, so unregisterAddUpdateDeleteReceivers
 * must be called when the holder is no longer used. Each receiver ignores broadcasts whose
 * ExtraProduct item key differs, ignoring case, from the held product's key, so many holders can
 * share the same actions, and setProduct must be called before any broadcast arrives. Success
 * handlers restore the price and button views; error handlers also refresh the list and show an
 * alert. updateProductSize starts a size change through CartManager.
 */
package com.altario.CircularLibrary.s2g.gui.misc;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.activities.Cart;
import com.altario.CircularLibrary.s2g.activities.S2GSlideMain;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.util.ActivityUtil;

import java.util.List;
import java.util.Timer;

/**
 * This class is being used for holding references to the various components in
 * the ProductListing Row. These components are then manipulated based on the
 * status of the screen by listeners elsewhere.
 * 
 */
public class ProductListViewHolder {

	/**
	 * True while the add-to-cart button's shrink animation runs; the animation listener clears it
	 * when the animation ends.
	 */
	public boolean animationGoing;

	public int position;

	public RelativeLayout productAddUpdateBtnProgress;
	public Button productAddToCartBtn;

	public Button productSizesBtn;
	public TextView productName;
	public TextView productPrice;
	public TextView productItemPrice;
	public TextView productSize;
	public ImageView productThumbImage;
	public ImageView productOnSaleImage;
	public ProgressBar productPriceProgress;

	public Button productQuantityBtn;
	public ImageButton productMinusBtn;
	public ImageButton productPlusBtn;

	/**
	 * Used to register and unregister the receivers, hide the progress dialog and redraw the
	 * products list.
	 */
	public S2GSlideMain activity;
	public Timer timer = new Timer();

	public Product product;

	/**
	 * True when the row is on the cart screen, which shows a line total in productPrice. The
	 * receivers touch the price views only in that case, and the delete error handler then casts
	 * the activity to Cart.
	 */
	private boolean fromCart;

	private IntentFilter addProductToCartReadyFilter;

	private IntentFilter addProductToCartErrorFilter;

	private IntentFilter updateProductReadyFilter;

	private BroadcastReceiver updateProductReadyReceiver;

	private IntentFilter updateProductErrorFilter;

	private BroadcastReceiver updateProductErrorReceiver;

	private BroadcastReceiver addProductToCartReadyReceiver;

	private BroadcastReceiver addProductToCartErrorReceiver;

	private IntentFilter deleteProductReadyFilter;

	private BroadcastReceiver deleteProductReadyReceiver;

	private IntentFilter deleteProductErrorFilter;

	private BroadcastReceiver deleteProductErrorReceiver;

	private AlertDialog alertDialog;

	/**
	 * Registers every receiver right away, so the activity must be able to take broadcasts as soon
	 * as a holder is built.
	 */
	public ProductListViewHolder(S2GSlideMain context, boolean fromCart) {
		activity = context;
		this.fromCart = fromCart;
		activity.holderList.add(this);
		initializeAndRegisterAddToCartProductReceivers();
		initializeAndRegisterDeleteProductReceivers();
		initializeAndRegisterUpdateProductReceivers();
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	/**
	 * From API 33 (TIRAMISU) on, the receiver is registered as not exported, so only broadcasts
	 * from within the app reach it; older versions use the plain call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Receivers and filters are created only on the first call; calling this again registers the
	 * same receiver objects again.
	 */
	public void initializeAndRegisterAddToCartProductReceivers() {
		if (addProductToCartReadyReceiver == null) {
			addProductToCartReadyReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Removes the sticky broadcast so it is not delivered again to receivers
					// registered later.
					context.removeStickyBroadcast(intent);
					Product tempProduct = (Product) intent
							.getSerializableExtra("ExtraProduct");
					// Every holder gets this broadcast; only the holder whose product key matches
					// the broadcast product reacts.
					if (tempProduct.getItemKey().equalsIgnoreCase(
							product.getItemKey())) {
						if (fromCart) {
							productPriceProgress.setVisibility(View.GONE);
							productPrice.setVisibility(View.VISIBLE);
							productPrice.setText(product.getLineTotal());
						}

						productAddUpdateBtnProgress.setVisibility(View.GONE);

						// Shrinks the add-to-cart button to a width of 0 over 500 ms, with
						// animationGoing true for that time.
						ResizeButtonAnimation animation = new ResizeButtonAnimation(
								productAddToCartBtn, 0);
						animation.setDuration(500);
						animation.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								animationGoing = false;
							}
						});
						animationGoing = true;
						productAddToCartBtn.startAnimation(animation);
					}
				}
			};
		}
		if (addProductToCartReadyFilter == null) {
			addProductToCartReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_READY);
		}

		if (addProductToCartErrorReceiver == null) {
			addProductToCartErrorReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					context.removeStickyBroadcast(intent);
					intent.getIntExtra("Error code", -1);
					ErrorMessage errorMessage = (ErrorMessage) intent
							.getSerializableExtra("Error Message");
					Product tempProduct = (Product) intent
							.getSerializableExtra("ExtraProduct");

					if (tempProduct.getItemKey().equalsIgnoreCase(
							product.getItemKey())) {
						productAddUpdateBtnProgress.setVisibility(View.GONE);
						if (fromCart) {
							productPriceProgress.setVisibility(View.GONE);
							productPrice.setVisibility(View.VISIBLE);
						}
						// Hides the progress dialog and redraws every visible row so the list
						// shows the product's state after the failure.
						ActivityUtil.hideProgressDialog(activity);
						activity.getProductsList().invalidateViews();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						alertDialog = builder.create();

						// Falls back to the generic add-items error text when the broadcast
						// carries no message.
						if (errorMessage == null) {
							errorMessage = new ErrorMessage();
							errorMessage
									.setText(context
											.getString(R.string.message_addItemsError));
						}

						ActivityUtil.hideProgressDialog(activity);
						if (!alertDialog.isShowing()) {
							alertDialog = builder
									.setMessage(errorMessage.getText())
									.setCancelable(false)
									.setPositiveButton(
											context.getResources().getString(
													R.string.alert_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											}).create();
							alertDialog.show();
						}
					}
				}

			};
		}
		if (addProductToCartErrorFilter == null) {
			addProductToCartErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_ADD_PRODUCT_TO_CART_ERROR);
		}

		registerAppReceiver(addProductToCartReadyReceiver,
				addProductToCartReadyFilter);
		registerAppReceiver(addProductToCartErrorReceiver,
				addProductToCartErrorFilter);
	}

	public void initializeAndRegisterDeleteProductReceivers() {
		if (deleteProductReadyReceiver == null) {
			// Only clears the sticky broadcast; a successful delete does not change the row here.
			deleteProductReadyReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					context.removeStickyBroadcast(intent);
				}
			};
		}
		if (deleteProductReadyFilter == null) {
			deleteProductReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_DELETE_PRODUCT_READY);
		}

		if (deleteProductErrorReceiver == null) {
			deleteProductErrorReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					context.removeStickyBroadcast(intent);
					intent.getIntExtra("Error code", -1);
					Product tempProduct = (Product) intent
							.getSerializableExtra("ExtraProduct");

					if (tempProduct.getItemKey().equalsIgnoreCase(
							product.getItemKey())) {
						// On the cart screen, when the failed product's category holds exactly one
						// product in the cart map, the Cart activity adds that category's section
						// back to the list.
						if (fromCart) {
							String deletedProductCategory = (String) intent
									.getSerializableExtra("DeletedProductCategory");
							List<?> productsAgainstCategory = (List<?>) CartManager
									.getInstance()
									.getCart()
									.getCartProductsMap()
									.get(deletedProductCategory);
							if (productsAgainstCategory.size() == 1) {
								Cart cart = (Cart) activity;
								cart.addSectionToList(deletedProductCategory);
							}
						}
						productAddUpdateBtnProgress.setVisibility(View.GONE);
						ActivityUtil.hideProgressDialog(activity);
						activity.getProductsList().invalidateViews();
						ErrorMessage errorMessage = (ErrorMessage) intent
								.getSerializableExtra("Error Message");
						// Falls back to the cart update error text when the broadcast has no
						// message.
						if (errorMessage == null) {
							errorMessage = new ErrorMessage();
							errorMessage
									.setText(context
											.getString(R.string.message_cartUpdateError));
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						alertDialog = builder.create();
						if (!alertDialog.isShowing()) {
							alertDialog = builder
									.setMessage(errorMessage.getText())
									.setCancelable(false)
									.setPositiveButton(
											context.getResources().getString(
													R.string.alert_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											}).create();
							alertDialog.show();
						}
					}
				}
			};
		}
		if (deleteProductErrorFilter == null) {
			deleteProductErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_DELETE_PRODUCT_ERROR);
		}

		registerAppReceiver(deleteProductReadyReceiver,
				deleteProductReadyFilter);
		registerAppReceiver(deleteProductErrorReceiver,
				deleteProductErrorFilter);
	}

	/**
	 * Changes the product's size in these steps: it records the current size and item key in
	 * CartManager, flags a size update in progress, and switches the product to the new size and
	 * item key. It then shows the new size on the sizes button and asks CartManager to delete the
	 * product by its "self" link. After this call the receivers compare broadcasts against the new
	 * item key.
	 */
	public void updateProductSize(Product p, String size, String itemKey) {
		CartManager.getInstance().setUpdatingProductSize(p.getSize());
		CartManager.getInstance().setUpdatingProductItemKey(p.getItemKey());
		CartManager.getInstance().setUpdateSizeInProcess(true);
		p.setSize(size);
		p.setItemKey(itemKey);
		productSizesBtn.setText(p.getSize());
		CartManager.getInstance().deleteProduct(
				new Object[] { p.getLinks().get("self"),
						p });
	}

	public void initializeAndRegisterUpdateProductReceivers() {
		if (updateProductReadyReceiver == null) {
			updateProductReadyReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					context.removeStickyBroadcast(intent);
					Product tempProduct = (Product) intent
							.getSerializableExtra("ExtraProduct");
					// Only the cart screen updates the price here; on other screens an update
					// success changes nothing.
					if (fromCart) {
						if (tempProduct.getItemKey().equalsIgnoreCase(
								product.getItemKey())) {
							productPriceProgress.setVisibility(View.GONE);
							productPrice.setVisibility(View.VISIBLE);
							// Shows the held product's line total rather than the one in the
							// broadcast copy.
							productPrice.setText(product.getLineTotal());
						}
					}
				}
			};
		}
		if (updateProductReadyFilter == null) {
			updateProductReadyFilter = new IntentFilter(
					BusinessConstants.NTF_CM_UPDATE_PRODUCT_READY);
		}

		if (updateProductErrorReceiver == null) {
			updateProductErrorReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					context.removeStickyBroadcast(intent);
					intent.getIntExtra("Error code", -1);
					ErrorMessage errorMessage = (ErrorMessage) intent
							.getSerializableExtra("Error Message");
					Product tempProduct = (Product) intent
							.getSerializableExtra("ExtraProduct");

					if (tempProduct.getItemKey().equalsIgnoreCase(
							product.getItemKey())) {
						if (fromCart) {
							productPriceProgress.setVisibility(View.GONE);
							productPrice.setVisibility(View.VISIBLE);
						}

						// Redraws the visible rows so the row reflects the failed update before
						// the alert appears.
						activity.getProductsList().invalidateViews();

						ActivityUtil.hideProgressDialog(activity);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						alertDialog = builder.create();
						if (errorMessage == null) {
							errorMessage = new ErrorMessage();
							errorMessage
									.setText(context
											.getString(R.string.message_cartUpdateError));
						}
						if (!alertDialog.isShowing()) {
							alertDialog = builder
									.setMessage(errorMessage.getText())
									.setCancelable(false)
									.setPositiveButton(
											context.getResources().getString(
													R.string.alert_ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											}).create();
							alertDialog.show();
						}
					}
				}

			};
		}
		if (updateProductErrorFilter == null) {
			updateProductErrorFilter = new IntentFilter(
					BusinessConstants.NTF_CM_UPDATE_PRODUCT_ERROR);
		}

		registerAppReceiver(updateProductReadyReceiver,
				updateProductReadyFilter);
		registerAppReceiver(updateProductErrorReceiver,
				updateProductErrorFilter);
		
	}

	/**
	 * Unregisters all six receivers through ActivityUtil, undoing what the constructor registered
	 * against the activity.
	 */
	public void unregisterAddUpdateDeleteReceivers() {
		ActivityUtil.unregisterBroadcastReceiver(activity,
				addProductToCartReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(activity,
				addProductToCartErrorReceiver);
		
		ActivityUtil.unregisterBroadcastReceiver(activity,
				updateProductReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(activity,
				updateProductErrorReceiver);
		
		ActivityUtil.unregisterBroadcastReceiver(activity,
				deleteProductReadyReceiver);
		ActivityUtil.unregisterBroadcastReceiver(activity,
				deleteProductErrorReceiver);
	}
}
