package com.altario.CircularLibrary.s2g.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.s2g.business.PaymentManager;
import com.altario.CircularLibrary.util.ActivityUtil;

/**
 * Shows the payment vendor's authorization page in a WebView.
 * On the success callback the user goes on to the order review, on the cancel callback the user goes back.
 */

public class PaymentVendor extends S2GSlideMain {


	// GUI references
	private WebView paymentWebView;
	/**
	 * Set by the first callback match in any of the WebView hooks and never reset, so at most one
	 * navigation happens.
	 */
	private boolean actionExecuted; // We use this boolean to prevent the callback success or cancel uris from being invoked twice


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the header text
		TextView barLevelName 	= (TextView) findViewById(R.id.title_bar_title_text);
		TextView barLevelStep 	= (TextView) findViewById(R.id.title_bar_step);
		
		barLevelName.setText(PaymentManager.getInstance().getSelectedPrimaryPayment().getName());
		// Shows this as checkout step 3 of 4.
		barLevelStep.setText(String.format(getResources().getString(R.string.mcNavigation_checkoutProgressLabel_text), 3, 4));
		
		// Show progress dialog
		ActivityUtil.showProgressDialog(PaymentVendor.this);


		// Configure payment WebView
		paymentWebView = (WebView)findViewById(R.id.payment_webview);
		paymentWebView.getSettings().setJavaScriptEnabled(true);
		paymentWebView.loadUrl(PaymentManager.getInstance().getPaymentLinks().getAuthorizePaymentLink());
		paymentWebView.getSettings().setBuiltInZoomControls(true);
		paymentWebView.setWebViewClient(new WebViewClient() {

			// The callback URIs are checked in onLoadResource, onPageStarted and
			// shouldOverrideUrlLoading, so the callback is caught by whichever hook sees it first.
			@Override
			public void onLoadResource(WebView view, String url) {

				// The URL is compared only after DataUtils.truncateFromSubStringBeyond(url, "?"),
				// not as it stands.
				if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getSuccessCallbackUri())){
					// Stop current URL request, clear view, and navigate
					view.stopLoading();
					view.clearView();

					if(!actionExecuted){
						actionExecuted = true;
						ActivityUtil.navigate(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);
					}
				}else if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getCancelCallbackUri())){
					// Stop current URL request, clear view, and navigate
					view.stopLoading();
					view.clearView();
					if(!actionExecuted){
						actionExecuted = true;
						// The cancel callback leaves the screen the same way the back button does.
						onBackPressed();
					}
				}else{
					// Not a callback URI: default handling
					super.onLoadResource(view, url);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// The progress dialog below is shown for callback URLs too, after the navigation
				// has been started.
				if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getSuccessCallbackUri())){
					// Stop current URL request, clear view, and navigate
					view.stopLoading();
					view.clearView();

					if(!actionExecuted){
						actionExecuted = true;
						ActivityUtil.navigate(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);
					}
				}else if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getCancelCallbackUri())){
					// Stop current URL request, clear view, and navigate
					view.stopLoading();
					view.clearView();

					if(!actionExecuted){
						actionExecuted = true;
						onBackPressed();
					}
				}else{
					// Not a callback URI: default handling
					super.onPageStarted(view, url, favicon);
				}				
				
				// Show progress dialog
				ActivityUtil.showProgressDialog(PaymentVendor.this);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every loaded page hides the dialog that onPageStarted showed.
				super.onPageFinished(view, url);
				// Hide progress dialog
				ActivityUtil.hideProgressDialog(PaymentVendor.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getSuccessCallbackUri())){
					if(!actionExecuted){
						actionExecuted = true;
						ActivityUtil.navigate(PaymentVendor.this, CheckoutOrderReview.class, true, R.anim.slide_in_right, R.anim.slide_out_left, false);
					}
					// Returning true keeps the WebView from loading the callback URL itself.
					return true;
				}else if(DataUtils.truncateFromSubStringBeyond(url,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getCancelCallbackUri())){

					if(!actionExecuted){
						actionExecuted = true;
						onBackPressed();
					}
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hide progress dialog
				ActivityUtil.hideProgressDialog(PaymentVendor.this);
				// Failures on the callback URIs get no alert, since those loads are stopped and
				// handled by navigation.
				if(!DataUtils.truncateFromSubStringBeyond(failingUrl,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getSuccessCallbackUri()) && !DataUtils.truncateFromSubStringBeyond(failingUrl,"?").equals(PaymentManager.getInstance().getSelectedPrimaryPayment().getCancelCallbackUri())){
					// Show alert dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(PaymentVendor.this);
					builder.setMessage(description)
					.setCancelable(false)
					.setPositiveButton(PaymentVendor.this.getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
				}
			}


		});
		
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.s2g_payment_webview;
	}

	/**
	 * Empty on purpose, so no receivers are registered on this screen.
	 */
	protected void registerBroadcastReceivers() {
		// No broadcasts to handle on this screen
	}
}
