/*
 * Shows the user's FSN, read from the UserFSN state value, both as text and as a barcode image. If
 * BarcodeManager already holds an image, it is shown at once. Otherwise done and error receivers
 * are registered, a progress dialog is shown, and a download is started. Done shows the image,
 * error hides the image view, and both unregister the receivers and hide the dialog. onResume logs
 * a page-load event. Back leaves for Featured only while the side slider is open.
 */
package com.altario.CircularLibrary.p2g.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.p2g.business.BarcodeManager;
import com.altario.CircularLibrary.p2g.business.BusinessConstants;
import com.altario.CircularLibrary.p2g.business.LogManager;
import com.altario.CircularLibrary.util.ActivityUtil;

public class FsnBarcode extends P2GSlideMain
{
	private BroadcastReceiver barcodeImageDoneReceiver, barcodeImageErrorReceiver;
	private IntentFilter barcodeImageDoneFilter, barcodeImageErrorFilter;
	private ImageView barcodeImage;
	private String fsn;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		findViewById(R.id.title_bar).setVisibility(View.GONE);
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.fsn_barcode_screen_adlayout);
		adLayout.addView(adView);
		
		fsn = ConfigurationManager.getInstance().getStateConfigValueForKey("UserFSN");
		
		TextView fsnNumber = (TextView) findViewById(R.id.fsn_barcode_screen_fsn_text);
		fsnNumber.setText(fsn);
		
		barcodeImage = (ImageView) findViewById(R.id.fsn_barcode_screen_barcode_image);
		
		loadBarcodeImage();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The page-load event is logged only when the activity is not already finishing.
		if(!isFinishing())
		{
			StringBuffer additionalInfo = new StringBuffer();
			additionalInfo.append("<Name>").append(getClass().getSimpleName()).append("</Name>");

			// The exception is never thrown; it is created only so frame 0 of its stack trace
			// supplies this method's line number and name for the log entry.
			Exception ex = new Exception();
			LogManager.getInstance().logInfo(getString(R.string.logMessage_270006), BusinessConstants.LGM_EVENT_PAGE_LOAD, additionalInfo, ex.getStackTrace()[0].getLineNumber(), new StringBuffer(getClass().getName()).append(" ").append(ex.getStackTrace()[0].getMethodName()), ConfigurationManager.getInstance().getAppConfigValueForKey("GeneralLoggingEnabled"));
		}

	}

	@Override
	public void onDestroy()
	{
		// The done receiver exists only if a download was started, so cleanup runs only in that
		// case, covering a screen closed before any result arrived.
		if(barcodeImageDoneReceiver != null)
		{
			unregisterReceivers();
			ActivityUtil.hideProgressDialog(this);
		}
		super.onDestroy();
	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.p2g_fsn_barcode_screen;
	}
	
	@Override
    public void onBackPressed()
	{
		// While the slider is closed, back moves the slider instead of leaving the screen.
		if(isSliderOpened)
    	{
    		ActivityUtil.navigate(this, Featured.class, true, R.anim.slide_out_right, R.anim.slide_in_left, true);
    	}
    	else
    	{
    		sideSlideLayout.scroll();
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		// The base handling always runs first; a long press of the menu key is then reported as
		// consumed whatever the base returned.
		boolean result = super.onKeyDown(keyCode, msg);
		if(keyCode == KeyEvent.KEYCODE_MENU && msg.isLongPress())
		{
			return true;
		}
		return result;
	}
	
	private void loadBarcodeImage()
	{
		// When a stored image already exists, no receivers, dialog or download are involved.
		if(BarcodeManager.getInstance().barcodeImageExists())
		{
			setBarcodeImage();
		}
		else
		{
			if(barcodeImageDoneReceiver == null)
			{
				barcodeImageDoneReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						unregisterReceivers();
						
						setBarcodeImage();
						
						ActivityUtil.hideProgressDialog(FsnBarcode.this);
					}
				};
			}
			if(barcodeImageDoneFilter == null)
			{
				barcodeImageDoneFilter = new IntentFilter(BusinessConstants.NTF_BARCODE_IMAGE_DONE);
			}
			if(barcodeImageErrorReceiver == null)
			{
				barcodeImageErrorReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						unregisterReceivers();
						
						barcodeImage.setVisibility(View.GONE);
						
						ActivityUtil.hideProgressDialog(FsnBarcode.this);
					}
				};
			}
			if(barcodeImageErrorFilter == null)
			{
				barcodeImageErrorFilter = new IntentFilter(BusinessConstants.NTF_BARCODE_IMAGE_ERROR);
			}

			ActivityUtil.showProgressDialog(this);
			// Receivers are registered before the download is started, so a fast completion
			// broadcast cannot be missed.
			registerReceiver(barcodeImageDoneReceiver, barcodeImageDoneFilter);
			registerReceiver(barcodeImageErrorReceiver, barcodeImageErrorFilter);

			BarcodeManager.getInstance().downloadBarcodeImage(fsn);
		}
	}
	
	/**
	 * Used by both receivers and by onDestroy, so whichever path ends the download removes both
	 * receivers together.
	 */
	private void unregisterReceivers()
	{
		ActivityUtil.unregisterBroadcastReceiver(this, barcodeImageDoneReceiver);
		ActivityUtil.unregisterBroadcastReceiver(this, barcodeImageErrorReceiver);
	}
	
	private void setBarcodeImage()
	{
		Bitmap barcodeBitmap = BarcodeManager.getInstance().loadBarcodeImage();
		// A null bitmap leaves the image view unchanged, including after a done broadcast.
		if(barcodeBitmap != null)
		{
			// With DENSITY_NONE the bitmap is drawn at its own pixel size rather than being scaled
			// for the screen density.
			barcodeBitmap.setDensity(Bitmap.DENSITY_NONE);
			barcodeImage.setImageBitmap(barcodeBitmap);
			barcodeImage.setVisibility(View.VISIBLE);
		}
	}
}
