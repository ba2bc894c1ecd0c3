/*
 * Runs FileManager's blocking downloadImage on the first URL in the background, yielding a bitmap
 * or null.
 */
package com.altario.CircularLibrary.access.persistence;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... urls) {
		return FileManager.getInstance().downloadImage(urls[0]);
	}
}
