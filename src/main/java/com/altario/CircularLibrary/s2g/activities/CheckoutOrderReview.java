package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularData.s2g.data.ErrorMessage;
import com.altario.CircularData.s2g.data.Invoice;
import com.altario.CircularData.s2g.data.Payment;
import com.altario.CircularData.s2g.data.Product;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.business.StoreManager;
import com.altario.CircularLibrary.s2g.business.BusinessConstants;
import com.altario.CircularLibrary.s2g.business.CartManager;
import com.altario.CircularLibrary.s2g.business.CheckoutManager;
import com.altario.CircularLibrary.s2g.business.OrderManager;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.s2g.business.ServicesApiEntryManager;
import com.altario.CircularLibrary.s2g.business.UserManager;
import com.altario.CircularLibrary.s2g.gui.misc.ResizeAnimation;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.CircularLibrary.util.GAUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Final screen in the checkout flow showing a summary of user selections for review before
 * placing the order. This Activity presents stored user data from the {@code CartManager},
 * {@code CheckoutManager} and {@code PaymentManager} classes and, once the order is placed,
 * launches {@code CheckoutOrderConfirmation}.
 */
public class CheckoutOrderReview extends S2GSlideMain{

    /** The button to place order */
    private Button placeOrderBtn;

    /** The fulfillment location layout; clickable for delivery to change the delivery address */
    private RelativeLayout fulfillmentLocation;

    /** Layout to which the place order translation animation is applied*/
    private RelativeLayout animationLayout;

    /** The product images animated when the order is placed */
    private ArrayList<ImageView> imageViews;

    /** Layout parameters for translation, used to reset the RelativeLayout upon animation completion */
    private RelativeLayout.LayoutParams params;

    private IntentFilter putOrderReadyFilter;
    private IntentFilter putOrderErrorFilter;
    private IntentFilter checkoutReadyFilter;
    private IntentFilter checkoutErrorFilter;

    /**
     * Activity created and displayed
     *
     * @param savedInstanceState Bundle, a mapping from String values to Object values. May be null.
     *  */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        navBarSearchBtn.setVisibility(View.GONE);
        navBarCartBtn.setVisibility(View.GONE);
        navBarScanBtn.setVisibility(View.GONE);

        //set the hardware acceleration
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);


        //get the layout
        animationLayout = (RelativeLayout) findViewById(R.id.anim_layout);

        //get the images and place them in a list
        imageViews = new ArrayList<>();
        ImageView imageView1 = (ImageView) animationLayout.findViewById(R.id.anim_image1);
        ImageView imageView2 = (ImageView) animationLayout.findViewById(R.id.anim_image2);
        ImageView imageView3 = (ImageView) animationLayout.findViewById(R.id.anim_image3);
        ImageView imageView4 = (ImageView) animationLayout.findViewById(R.id.anim_image4);
        ImageView imageView5 = (ImageView) animationLayout.findViewById(R.id.anim_image5);
        ImageView imageView6 = (ImageView) animationLayout.findViewById(R.id.anim_image6);
        ImageView imageView7 = (ImageView) animationLayout.findViewById(R.id.anim_image7);
        ImageView imageView8 = (ImageView) animationLayout.findViewById(R.id.anim_image8);
        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);
        imageViews.add(imageView4);
        imageViews.add(imageView5);
        imageViews.add(imageView6);
        imageViews.add(imageView7);
        imageViews.add(imageView8);

        //if there are any products in the cart, add their small images to the
        //translation animation
        if (CartManager.getInstance().getCartProducts() != null) {
            for (Product p : CartManager.getInstance().getCartProducts()) {
                // The product's position in the cart list picks the image view. Reaching index 8
                // ends the loop, so at most eight images are filled. Image views with no matching
                // product keep whatever the layout gives them.
                if (CartManager.getInstance().getCartProducts().indexOf(p) == 8) {
                    //stop at 8 products, there are only 8 image views
                    break;
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 0) {
                    // A product without a small image gets the placeholder drawable, so its slot
                    // is never left blank.
                    if (p.getSmallImage() != null) {
                        imageView1.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView1.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 1) {
                    if (p.getSmallImage() != null) {
                        imageView2.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView2.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 2) {
                    if (p.getSmallImage() != null) {
                        imageView3.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView3.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 3) {
                    if (p.getSmallImage() != null) {
                        imageView4.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView4.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 4) {
                    if (p.getSmallImage() != null) {
                        imageView5.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView5.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 5) {
                    if (p.getSmallImage() != null) {
                        imageView6.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView6.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 6) {
                    if (p.getSmallImage() != null) {
                        imageView7.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView7.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                } else if (CartManager.getInstance().getCartProducts().indexOf(p) == 7) {
                    if (p.getSmallImage() != null) {
                        imageView8.setImageBitmap(p.getSmallImage());
                    } else {
                        imageView8.setImageResource(R.drawable.generic_image_coming_soon);
                    }
                }
            }
        }

        //set up the title bar
        TextView barLevelName = (TextView) findViewById(R.id.title_bar_title_text);
        TextView barLevelStep = (TextView) findViewById(R.id.title_bar_step);
        barLevelName.setText(getString(R.string.mcCheckoutReview_title));
        // This screen is shown as step 4 of 4 in the checkout progress label.
        barLevelStep.setText(String.format(getString(R.string.mcNavigation_checkoutProgressLabel_text),4,4));

        //set up button listeners
        placeOrderBtn = (Button) findViewById(R.id.checkout_order_review_place_order_btn);
        placeOrderBtn.setOnClickListener(this);

        //setup the screen text fields
        TextView fulfillmentLocationTitle = (TextView) findViewById(R.id.checkout_order_review_location_title);
        TextView fulfillmentTimeTitle = (TextView) findViewById(R.id.checkout_order_review_day_title);
        TextView deliveryInstructionsTitle = (TextView) findViewById(R.id.checkout_order_review_delivery_instructions_title);
        Button locationDisclosure = (Button) findViewById(R.id.checkout_order_review_location_disclosure);
        LinearLayout paymentList = (LinearLayout) findViewById(R.id.checkout_order_review_payment_layout);
        fulfillmentLocation = (RelativeLayout) findViewById(R.id.checkout_order_review_location_layout);
        TextView fulfillmentLocationText = (TextView) findViewById(R.id.checkout_order_review_location);
        TextView fulfillmentTimeText = (TextView) findViewById(R.id.checkout_order_review_day_tv);
        TextView deliveryInstructionsText = (TextView) findViewById(R.id.checkout_order_review_delivery_instructions_tv);
        TextView contactInformationText = (TextView) findViewById(R.id.checkout_order_review_contact_tv);

        //setup the fulfillment summary
        if (CheckoutManager.getInstance().getSelectedFulfillmentOption() != null) {
            // Only "pickup" and "delivery" change the titles. Any other value keeps the layout's
            // titles but still fills in the date, payments and contact details.
            if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("pickup")) {
                //setup the fulfillment summary for Pickup

                //update the titles for Pickup
                fulfillmentTimeTitle.setText(getString(R.string.mcCheckoutReview_pickupDate_text));
                // Pickup hides the instructions and the disclosure, and it sets no click listener.
                // So the location row opens the address book only for delivery.
                deliveryInstructionsTitle.setVisibility(View.GONE);
                deliveryInstructionsText.setVisibility(View.GONE);
                locationDisclosure.setVisibility(View.GONE);
                fulfillmentLocationTitle.setText(getString(R.string.mcCheckoutLocation_pickup_locationSection_text));
                fulfillmentTimeTitle.setText(getString(R.string.mcCheckoutReview_pickupDate_text));

                //show the store hours
                TextView hoursText = (TextView)findViewById(R.id.checkout_order_review_hours);
                hoursText.setVisibility(View.VISIBLE);

                //set the pickup text values if there is a current store
                if (StoreManager.getInstance().getmCurrentStore() != null) {

                    //build the address string of the current store for the location field
                    String storeAddress = StoreManager.getInstance().getmCurrentStore().getName() + "\n";
                    storeAddress += StoreManager.getInstance().getmCurrentStore().getAddress() + "\n";
                    storeAddress += StoreManager.getInstance().getmCurrentStore().getCity() + ", ";
                    storeAddress += StoreManager.getInstance().getmCurrentStore().getState() + ", ";
                    storeAddress += StoreManager.getInstance().getmCurrentStore().getZipCode();

                    //get the hours each day for the current store.
                    String hoursValue = StoreManager.getInstance().getmCurrentStore().getHours();
                    // Separators are replaced before the trailing bar is stripped. For example,
                    // "Mon 8-9 | Tue 8-9 |" becomes "Mon 8-9\nTue 8-9". Reversing the two steps
                    // would remove the bars inside separators and lose the line breaks.
                    hoursValue = hoursValue.replace(" | ","\n");
                    hoursValue = hoursValue.replace(" |", "");
                    StringBuilder hours = new StringBuilder("Store Hours:\n" + hoursValue);

                    //set the hours and location text fields
                    hoursText.setText(hours.toString());
                    fulfillmentLocationText.setText(storeAddress);
                }

                //set Delivery related items
            } else if (CheckoutManager.getInstance().getSelectedFulfillmentOption().equals("delivery")) {
                //setup the fulfillment summary for Delivery

                //update the titles for the screen
                fulfillmentLocationTitle.setText(getString(R.string.mcCheckoutLocation_delivery_locationSection_text));
                fulfillmentTimeTitle.setText(getString(R.string.mcCheckoutReview_deliveryDate_text));

                //set the delivery info
                fulfillmentLocationText.setText(DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentDeliveryAddress()));
                // Only in delivery mode does tapping the location row reach onClick, where it
                // opens the address book.
                fulfillmentLocation.setOnClickListener(this);

                //set the delivery instructions.  check if there are any
                //if not, hide the fields
                if (DataUtils.isNullOrEmpty(DataUtils.getDeliveryInstructionsFromSharedPreferences("deliveryInstructions"))) {
                    deliveryInstructionsTitle.setVisibility(View.GONE);
                    deliveryInstructionsText.setVisibility(View.GONE);
                } else {
                    deliveryInstructionsText.setText(DataUtils.getDeliveryInstructionsFromSharedPreferences("deliveryInstructions"));
                }
            }

            //create a string for the date and set the date field
            fulfillmentTimeText.setText(DataUtils.getDateStringFromDate(
                    CheckoutManager.getInstance().getSelectedFulfillmentDate().getDate(),
                    "dd MMM yyyy",
                    TimeZone.getDefault().getID())
                    + ", " + CheckoutManager.getInstance().getSelectedFulfillmentTime().toString());


            //set the payment info.  if there is one method list it, if there are several loop
            // and list them
            if (PaymentManager.getInstance().getSelectedPaymentMethods().getPaymentList().size() == 1) {
                paymentList.addView(createPaymentEntry(PaymentManager.getInstance().getSelectedPaymentMethods().getPaymentList().get(0)));
            } else {
                for (Payment p : PaymentManager.getInstance().getSelectedPaymentMethods().getPaymentList()) {
                    paymentList.addView(createPaymentEntry(p));
                }
            }

            //set the contact info
            contactInformationText.setText(DataUtils.createTextFromAddress(UserManager.getInstance().getCurrentBillingAddress()));

            //register for the broadcasts
            registerBroadcastReceivers();
            ActivityUtil.showProgressDialog(this);
            CheckoutManager.getInstance().getCheckoutFromService();
        }
    }

    /**
     * When you come back to a screen, send Analytics info and register the receivers
     */
    @Override
    public void onResume() {
        super.onResume();
        GAUtils.trackPage("/mcom/checkout/PlaceOrder/");
        // onCreate has already registered the receivers. They and their filters are created once
        // and reused, so this repeated call registers the same objects again.
        registerBroadcastReceivers();

        //if you were just signed in, show the progress indicator and reset the sign in flag
        if (ServicesApiEntryManager.getInstance().isSignIn()){
            ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
            ServicesApiEntryManager.getInstance().setSignIn(false);
        }
    }

    /**
     * {@link View.OnClickListener#onClick(View)}
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Views are matched by reference against the fields set in onCreate.
        if (v == placeOrderBtn) {
            //Send GA info
            GAUtils.trackEvent("Step 4 of 4", "Place Order", "", -1L);

            //trigger place order from the OrderManager
            ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
            // The result comes back asynchronously as NTF_OM_PUT_ORDER_READY or
            // NTF_OM_PUT_ORDER_ERROR, handled by the receivers above.
            OrderManager.getInstance().putOrder();
        } else if (v == fulfillmentLocation) {
            //if the delivery layout was clicked, navigate to the address book for the delivery address
            Bundle bundle = new Bundle();
            // The address book is opened with "delivery" under the key "AddressType".
            bundle.putString("AddressType", "delivery");
            ActivityUtil.navigate(this, AddressBook.class, false, bundle, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * get the current layout ID
     *
     * @return R.layout.s2g_checkout_order_review
     */
    @Override
    protected int getLayoutResourceId() {
        return R.layout.s2g_checkout_order_review;
    }

    /**
     * Register for the {@code BroadcastReceiver} specific to this view
     * First, instantiate the broadcast receivers using override methods.
     * Then instantiate the intent filters to limit the number of broadcast intents received.
     * Then register the broadcast receivers for the specific intent filters.
     */
    @Override
    protected void registerBroadcastReceivers() {
        // The receivers are built lazily, so every registration uses the same instances.
        if (successBroadcastReceiver == null) {
            successBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One receiver serves both ready actions and tells them apart by the intent
                    // action. Any other action is ignored.
                    if (intent.getAction().equals(BusinessConstants.NTF_OM_PUT_ORDER_READY)) {
                        handlePutOrderSuccessResponse();
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_READY)) {
                        handleGetCheckoutSuccessResponse();
                    }
                }
            };
        }

        if (errorBroadcastReceiver == null) {
            errorBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(BusinessConstants.NTF_OM_PUT_ORDER_ERROR)) {
                        handlePutOrderErrorResponse(intent);
                    } else if (intent.getAction().equals(BusinessConstants.NTF_CKM_CHECKOUT_ERROR)) {
                        handleGetCheckoutErrorResponse(intent);
                    }
                }
            };
        }

        if (putOrderReadyFilter == null) {
            putOrderReadyFilter = new IntentFilter(BusinessConstants.NTF_OM_PUT_ORDER_READY);
        }

        if (putOrderErrorFilter == null) {
            putOrderErrorFilter = new IntentFilter(BusinessConstants.NTF_OM_PUT_ORDER_ERROR);
        }

        if (checkoutReadyFilter == null) {
            checkoutReadyFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_READY);
        }

        if (checkoutErrorFilter == null) {
            checkoutErrorFilter = new IntentFilter(BusinessConstants.NTF_CKM_CHECKOUT_ERROR);
        }
        // Each receiver is registered once per filter, so it receives both the put-order and the
        // checkout broadcasts of its kind.
        registerReceiver(successBroadcastReceiver, putOrderReadyFilter);
        registerReceiver(successBroadcastReceiver, checkoutReadyFilter);
        registerReceiver(errorBroadcastReceiver, putOrderErrorFilter);
        registerReceiver(errorBroadcastReceiver, checkoutErrorFilter);
    }

    @Override
    public void onScrollMenuVisible() {
        super.onScrollMenuVisible();
        //Send GA info
        GAUtils.trackEvent("Step 4 of 4", "Navigation", "", -1L);
    }


    /**
     * Method called when the put order success broadcast is received.
     * Removes the progress dialog, clears the promo codes, clears the selected payment
     * methods, refreshes the cart summary and runs the place order animation.
     */
    private void handlePutOrderSuccessResponse() {
        //hide the progress indicator
        ActivityUtil.hideProgressDialog(this);

        //Clear the promo codes in shared preferences
        DataUtils.putPromoCodesToSharedPreferences("", "promoCodes");

        //clear the payment selections and refresh the cart summary
        PaymentManager.getInstance().setSelectedNonPrimaryMultiplePaymentList(null);
        // Payment selections are cleared only on success. After a failed order they remain, so the
        // retry in the error dialog sends the same payments.
        PaymentManager.getInstance().setSelectedNonPrimaryNonMultiplePaymentMethods(null);
        PaymentManager.getInstance().setSelectedPaymentMethods(null);
        CartManager.getInstance().getCartSummaryFromService((Object[])new Object[]{false});

        //run the place order animation, after it is complete it will cause the navigation to the order confirmation page
       doPlaceOrderAnimation();
    }

    /**
     * Method called when the put order error broadcast is received.
     * Removes the progress dialog and displays an error modal offering the buyer
     * the chance to retry or cancel.
     */
    private void handlePutOrderErrorResponse(final Intent intent) {
        //hide the progress indicator
        ActivityUtil.hideProgressDialog(this);

        // The sender must use the extra key "Error Message". When it is missing, a generic
        // connection error text is shown instead.
        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if(errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(CheckoutOrderReview.this);
        // The dialog cannot be cancelled, so the user has to choose retry or cancel. Cancel leaves
        // the user on this screen with the order not placed.
        builder.setMessage(errorMessage.getText())
        .setCancelable(false)
        .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                //retry placing the order
                dialog.dismiss();
                ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
                ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
                OrderManager.getInstance().putOrder();
            }
        })
        .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                //remove the dialog
            dialog.dismiss();
            }
        })
        .create()
        .show();
    }

    /**
     * Handle successful get checkout call
     */
    private void handleGetCheckoutSuccessResponse(){
        ActivityUtil.hideProgressDialog(CheckoutOrderReview.this);
        // Each successful checkout response adds rows to the order summary. Earlier rows are not
        // removed first.
        setOrderSummary();
    }

    /**
     * Handle an unsuccessful get checkout call
     *
     * @param intent the error broadcast, may carry an {@code ErrorMessage}
     */
    private void handleGetCheckoutErrorResponse(final Intent intent){
        //hide the progress indicator
        ActivityUtil.hideProgressDialog(this);

        ErrorMessage errorMessage = (ErrorMessage) intent.getSerializableExtra("Error Message");
        if(errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setText(getString(R.string.message_genericConnectionError));
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage.getText())
                .setCancelable(false)
                .setPositiveButton(getString(R.string.alert_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // retry getting the checkout
                        dialog.dismiss();
                        ActivityUtil.showProgressDialog(CheckoutOrderReview.this);
                        // Retrying the checkout request relies on the receivers that are still
                        // registered to deliver the next response.
                        CheckoutManager.getInstance().getCheckoutFromService();
                    }
                })
                .setNegativeButton(getString(R.string.alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        //remove the dialog
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }


    /**
     * Moves and shrinks each product image towards the cart, each one ending a bit higher than
     * the previous. When the last image finishes, the layout params of the first image are moved
     * by the translation and applied to all images, then the whole animation layout slides
     * sideways, after which the order confirmation screen is loaded.
     */
    private void doPlaceOrderAnimation(){
        animationLayout.setVisibility(View.VISIBLE);
        // toY drops by the increment after each image, so each image ends higher than the one
        // before. For example, toY 100 with increment 10 gives 100, 90, 80, and so on down to 30
        // for the eighth image.
        float toY = getResources().getInteger(R.integer.place_order_animation_translate_toY);
        for (final ImageView imageView : imageViews) {
            AnimationSet as = new AnimationSet(true);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                0f, Animation.ABSOLUTE,
                getResources().getInteger(R.integer.place_order_animation_translate_toX),
                Animation.ABSOLUTE, 0,Animation.ABSOLUTE,
                toY);
            // The translate and resize durations must match so each image moves and shrinks over
            // the same 1100 ms.
            translateAnimation.setDuration(1100);
            as.addAnimation(translateAnimation);

            //used for scaling animation
            ResizeAnimation resizeAnimation = new ResizeAnimation(imageView,
                    getResources().getInteger(R.integer.place_order_animation_scale_to),
                    getResources().getInteger(R.integer.place_order_animation_scale_to));
            resizeAnimation.setDuration(1100);
            as.addAnimation(resizeAnimation);

            //when the last animation is complete, move the images into place in the layout
            //and slide the whole animation layout
            if(imageViews.indexOf(imageView)==imageViews.size()-1) {
                as.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                        // The first image's LayoutParams object is captured when the last
                        // animation starts. The same object is later changed and given to every
                        // image, so all eight images share one params instance.
                        params = (RelativeLayout.LayoutParams)imageViews.get(0).getLayoutParams();
                    }
                    public void onAnimationEnd(Animation animation) {
                        // Shifting the margins by the full translation puts each image where its
                        // animation ended. Without this, the images would jump back once the
                        // animations finish, because no fill-after is set. The base toX/toY values
                        // are used, not each image's staggered toY, so all images settle at the
                        // first image's end point.
                        params.leftMargin = params.leftMargin + getResources().getInteger(R.integer.place_order_animation_translate_toX);
                        params.topMargin  = params.topMargin + getResources().getInteger(R.integer.place_order_animation_translate_toY);
                        // This zero-offset, 1 ms translation replaces each image's finished
                        // animation, so no leftover transform is added on top of the new margins.
                        // The one instance is reset and cancelled before each start so it can be
                        // reused on the next view.
                        Animation a = new TranslateAnimation(0f, 0f, 0f, 0f);
                        a.setDuration(1);
                        for (ImageView i : imageViews) {
                            i.setLayoutParams(params);
                            a.reset();
                            a.cancel();
                            i.startAnimation(a);
                        }

                        TranslateAnimation animation_left = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, getResources().getInteger(R.integer.place_order_animation_cart_translate_toX), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0f);
                        animation_left.setDuration(1400);
                        // Fill-after keeps the layout at its slid position until the confirmation
                        // screen is shown.
                        animation_left.setFillAfter(true);
                        animation_left.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                //navigate to the order confirmation screen
                                ActivityUtil.navigate(CheckoutOrderReview.this, CheckoutOrderConfirmation.class, false, R.anim.slide_in_right, R.anim.slide_out_left);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        animationLayout.startAnimation(animation_left);
                    }
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            imageView.startAnimation(as);
            toY = toY - getResources().getInteger(R.integer.place_order_animation_translate_increment_toY);
        }
    }

    /**
     * Create a view object to show a summary of what has been selected using the given Payment object
     * paymentMethod
     *
     * @param paymentMethod Payment object that has been selected.
     * @return A View object with the rendered payment information based off of paymentMethod
     */
    private View createPaymentEntry(Payment paymentMethod) {
        // With no parent passed to inflate, the row's own margins still come from its inflated
        // layout, which the margin change below relies on.
        final View view = getLayoutInflater().inflate(R.layout.s2g_payment_types_row, null);
        TextView paymentDisclosureText = (TextView) view.findViewById(R.id.checkout_payment_primary_option_text);
        ImageView rowImage = (ImageView) view.findViewById(R.id.checkout_payment_types_row_image);
        RelativeLayout paymentDisclosureRow = (RelativeLayout) view.findViewById(R.id.checkout_payment_disclosure_layout);
        Button paymentDisclosureButton = (Button) view.findViewById(R.id.checkout_payment_primary_option_disclosure);
        View divider = view.findViewById(R.id.payment_divider);
        divider.setVisibility(View.GONE);
        paymentDisclosureButton.setVisibility(View.GONE);

        //if the image for this payment option exists, show it. If not, show the name of
        // this payment option.
        if (paymentMethod.getImageLogo() != null) {
            rowImage.setVisibility(View.VISIBLE);
            rowImage.setScaleType(ImageView.ScaleType.FIT_START);
            rowImage.setImageDrawable(paymentMethod.getImageLogo());
        } else {
            // just show the text of the name.
            paymentDisclosureText.setText(paymentMethod.getName());
        }

        //Update the margins to have no space between the rows
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) paymentDisclosureRow.getLayoutParams();
        // The top and bottom margins are halved with integer division. For example, 10 becomes 5,
        // and 5 becomes 2.
        params.setMargins(params.leftMargin, params.topMargin/2, params.rightMargin, params.bottomMargin/2);

        return view;
    }

    private void setOrderSummary(){
        // Rows are appended to whatever the layout already holds.
        LinearLayout invoiceLayout = (LinearLayout) findViewById(R.id.checkout_order_review_order_summary_layout);
        for (Invoice inv : CheckoutManager.getInstance().getCheckout().getInvoices()) {
            final View view = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
            TextView tv = (TextView) view.findViewById(R.id.invoice_row_text);
            tv.setText(inv.getName());
            final float scale = getResources().getDisplayMetrics().density;
            // The padding resource is in dp and is converted to pixels and rounded. For example, 8
            // dp at density 2.0 gives 8 * 2.0 + 0.5 = 16.5, which is truncated to 16 px.
            view.setPadding(0, 0, 0, (int) ((getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f)));
            invoiceLayout.addView(view);

            // An invoice with sub-items shows its name row without a value, followed by one
            // indented row per sub-item with that item's value. An invoice without items shows its
            // own value in its row.
            if (inv.getItems() != null) {
                TextView valueTV;
                //for discounts, each item needs to be preceded with a dot, also there are multiple TextViews now
                for (Invoice invItem : inv.getItems()) {
                    StringBuilder discountName = new StringBuilder("    "); //indent subitems
                    // fromHtml turns the HTML entity into plain text, which is placed before each
                    // sub-item's name.
                    String dot = Html.fromHtml("<font>&#x2022</font>").toString();
                    discountName.append(dot).append(" ").append(invItem.getName());

                    final View multiItemView = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
                    tv = (TextView) multiItemView.findViewById(R.id.invoice_row_text);
                    tv.setText(discountName.toString());
                    valueTV = (TextView) multiItemView.findViewById(R.id.invoice_row_value);
                    valueTV.setText(invItem.getValue());

                    multiItemView.setPadding(0, 0, 0, (int) ((getResources().getInteger(R.integer.order_summary_invoice_padding) * scale + 0.5f)));
                    invoiceLayout.addView(multiItemView);
                }
            } else {
                final TextView valueTV = (TextView) view.findViewById(R.id.invoice_row_value);
                valueTV.setText(inv.getValue());
            }
        }

        final View finalTotalView = getLayoutInflater().inflate(R.layout.s2g_invoice_row, null);
        TextView tv = (TextView) finalTotalView.findViewById(R.id.invoice_row_text);
        tv.setText(getString(R.string.mcCheckoutPayment_orderReviewSection_estimatedTotal));
        TextView valueTV = (TextView) finalTotalView.findViewById(R.id.invoice_row_value);
        valueTV.setText(CheckoutManager.getInstance().getCheckout().getValue());
        invoiceLayout.addView(finalTotalView);

        final TextView bottomEstimatedTotal = (TextView) findViewById(R.id.checkout_order_review_place_order_estimated_total);
        // The total is appended to the view's current text, so each call adds one more value to
        // it.
        bottomEstimatedTotal.setText(bottomEstimatedTotal.getText() + " "
                + CheckoutManager.getInstance().getCheckout().getValue());
    }
}
