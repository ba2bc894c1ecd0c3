/*
 * Downloads a UPC-A barcode image for a given number from the content service, stores it locally
 * under the name "Barcode" and announces the result by broadcast. downloadBarcodeImage builds the
 * URL and hands it to FileManager with a new BarcodeHandler, which saves the bitmap and sends
 * NTF_BARCODE_IMAGE_DONE or NTF_BARCODE_IMAGE_ERROR; barcodeImageExists and loadBarcodeImage read
 * the stored copy back.
 */
package com.altario.CircularLibrary.p2g.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.access.webservice.WebServiceManager;

public class BarcodeManager extends WebServiceManager {

	/***
	 * Constants
	 ***/

	private static final String BARCODE_URL_PATH = "Barcode/";
	private static final String BARCODE_TYPE = "upca";
	private static final int BARCODE_IMAGE_WIDTH = 300;
	private static final int BARCODE_IMAGE_HEIGHT = 200;

	/***
	 * Instance
	 ***/

	private static BarcodeManager instance;

	public static BarcodeManager getInstance() {
		if (instance == null) {
			instance = new BarcodeManager();
		}
		return instance;
	}

	/***
	 * Constructor
	 ***/

	private BarcodeManager() {

	}

	/***
	 * Public methods
	 ***/

	public boolean barcodeImageExists() {
		String imagePath = FileManager.getInstance().getImagePath(
				"Barcode");
		return (imagePath != null);
	}

	public Bitmap loadBarcodeImage() {
		return FileManager.getInstance().getLocalImage(
				"Barcode");
	}

	public void downloadBarcodeImage(String fsn) {

		// The configured content URL is joined without a separator, so it must end in '/'; for fsn
		// "12345" the path ends in "Barcode/upca/12345/300/200".
		StringBuilder path = new StringBuilder(getContentServiceUrl())
		.append(BARCODE_URL_PATH).append(BARCODE_TYPE).append("/")
		.append(fsn).append("/")
		.append(BARCODE_IMAGE_WIDTH).append("/")
		.append(BARCODE_IMAGE_HEIGHT);

		// The no-argument Handler binds to the calling thread's Looper, so this method must run on
		// a thread that has one, such as the main thread.
		BarcodeHandler handler = new BarcodeHandler();

		FileManager.getInstance().downloadImage(path.toString(),
				handler);
	}

	/***
	 * Internal methods
	 ***/

	private String getContentServiceUrl() {
		return ConfigurationManager.getInstance().getAppConfigValueForKey(
				"ContentServiceURL");
	}

	/***
	 * Internal classes
	 ***/

	private class BarcodeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			Context context = DataUtils.getApplicationContext();
			// A what of 1 broadcasts done even when the bitmap is null and nothing is saved, -1
			// broadcasts the error, and any other value sends nothing.
			if (msg.what == 1) {

				Bitmap barcode = (Bitmap) msg.obj;
				if (barcode != null) {
					FileManager.getInstance().saveImage(
							(Bitmap) msg.obj,
							"Barcode",false,false);
				}

				context.sendBroadcast(new Intent(
						BusinessConstants.NTF_BARCODE_IMAGE_DONE));
			} else if (msg.what == -1) {
				context.sendBroadcast(new Intent(
						BusinessConstants.NTF_BARCODE_IMAGE_ERROR));
			}

		}
	}

}
