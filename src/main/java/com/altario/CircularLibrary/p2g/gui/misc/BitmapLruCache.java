package com.altario.CircularLibrary.p2g.gui.misc;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * In-memory image cache for Volley's ImageLoader, holding up to an eighth of the memory the app
 * may use; the least recently used images are dropped first.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	/**
	 * Size of an image in kilobytes, the unit of the maximum size.
	 */
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
