/*
 * Sets up the app's local storage on first use. The constructor copies the bundled database into a
 * databases folder beside the files directory, creates productImages with active and checkedOff
 * subfolders, and builds one Volley request queue and bitmap cache shared through the getters.
 * Product images are saved, moved between the two subfolders, looked up and deleted by file name,
 * while other images sit directly in the files directory. Images can be fetched over HTTP
 * synchronously, on a new thread that reports through a Handler, or through DownloadImageTask.
 * When a database already exists, the constructor asks ConfigurationManager about an update, which
 * builds that singleton if it was not built yet.
 */
package com.altario.CircularLibrary.access.persistence;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.altario.CircularData.DataUtils;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.p2g.gui.misc.BitmapLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Handles loading of the database on the device's sandbox
 */
public final class FileManager {
	public static final String BARCODE_IMAGE = "Barcode";
	public static final String CIRCULAR_LOGO_NAME = "CircularLogo";
	/**
	 * This folder is created under the parent of getFilesDir, the app data directory, not inside
	 * files.
	 */
	private static final String DATABASES_FOLDER_NAME = "databases";
	private static final String PRODUCT_IMAGES_FOLDER = "productImages";
	private static final String SUBFOLDER_ACTIVE = "active";
	private static final String SUBFOLDER_CHECKED_OFF = "checkedOff";

	public final static int NO_IMAGE = -1;
	public final static int HAS_IMAGE = 1;

	private static FileManager instance = null;
	private final Context mAppContext = DataUtils.getApplicationContext();
	private File imagesFolder;
	private File subfolderActive;
	private File subfolderCheckedOff;

	// Caching for Volley
	private RequestQueue requestQueue;
	private BitmapLruCache bitmapCache;

	public static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}

		return instance;
	}

	private FileManager() {
		copyDatabase();
		//get the directories for shopping list product images
		checkAndCreateProductImagesFolders();

		// One queue and one cache serve the whole lifetime of the singleton.
		requestQueue = Volley.newRequestQueue(mAppContext);
		bitmapCache = new BitmapLruCache();
	}

	/**
	 * Deletes every entry in the app data directory, the parent of the cache directory, except
	 * lib, and this includes the databases and files folders used here. The folder File objects
	 * held by this singleton are not recreated afterwards.
	 */
	public void clearApplicationData() {  
		File cache = mAppContext.getCacheDir();
		File appDir = new File(cache.getParent());
		if (appDir.exists()) {
			String[] children = appDir.list();
			for (String s : children) {
				if (!s.equals("lib")) {
					deleteDir(new File(appDir, s));
				}
			}
		}
	}

	/**
	 * Works depth-first, removing children before their directory; the first failure stops the
	 * walk and returns false, leaving the rest in place.
	 */
	private boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	private void copyDatabase() {
		if (mAppContext != null) {
			InputStream i;
			OutputStream o = null;
			File f;
			boolean databaseExists;

			// The stream is opened up front, so both the copy branch and the else branch close it.
			i = mAppContext.getResources().openRawResource(R.raw.data);

			File dir = new File(mAppContext.getFilesDir().getParent(), DATABASES_FOLDER_NAME);
			if (!dir.exists()) {
				dir.mkdir();
			}

			f = new File(dir, "database");
			databaseExists = f.exists();

			// The bundled copy overwrites an existing database only when ConfigurationManager
			// reports the first start after an update; that check is skipped when no database
			// exists yet.
			if (!databaseExists || ConfigurationManager.getInstance().isFirstAppStartAfterUpdate()) {
				// The open database is closed before it is replaced and reopened at the end, so
				// the adapter does not keep using the old file.
				if (databaseExists)
					ApplicationDatabaseAdapter.getInstance().close();

				File tmp = new File(dir, "database.tmp");
				boolean copied = false;
				try {
					// The copy goes to a temporary file, which replaces the database only once
					// it is complete.
					tmp.createNewFile();
					try {
						o = new FileOutputStream(tmp);
						try {
							byte[] buf = new byte[1024];
							int len;
							while ((len = i.read(buf)) > 0) {
								o.write(buf, 0, len);
							}

							i.close();
							o.close();
							// The rename happens only after both streams are closed, so a failed
							// or partial copy never replaces the database; if the rename fails,
							// finally removes the temp file.
							copied = tmp.renameTo(f);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// This covers the exception paths where the streams are still open; on success
					// they were already closed above.
					closeQuietly(i);
					closeQuietly(o);
					if (!copied)
						tmp.delete();
				}

				if (databaseExists)
					ApplicationDatabaseAdapter.getInstance().open();
			} else {
				closeQuietly(i);
			}
		}
	}

	/**
	 * Never blocks the caller. The result arrives on the Handler's thread as a message with what 1
	 * and the bitmap in obj, or with what -1 after a bad URL, an I/O error, running out of memory
	 * or any other exception.
	 */
	public void downloadImage(final String pathString, final Handler handler) {
		final Thread background = new Thread(new Runnable() {
			public void run() {
				try {

					URL fileUrl = null;
					try {
						fileUrl = new URL(pathString);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
						return;
					}
					HttpURLConnection conn = null;
					InputStream is = null;
					try {
						if (fileUrl != null)
							conn = (HttpURLConnection) fileUrl.openConnection();
						if (conn != null)
							conn.setDoInput(true);
						if (conn != null)
							conn.connect();
						if (conn != null)
							is = conn.getInputStream();
						// decodeStream returns null for data that is not an image, and that null
						// is still sent as a message with what 1.
						Bitmap image = BitmapFactory.decodeStream(is);
						handler.sendMessage(handler.obtainMessage(1, image));
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(-1));
					} catch (OutOfMemoryError e) {
						handler.sendMessage(handler.obtainMessage(-1));
					} finally {
						closeQuietly(is);
						if (conn != null)
							conn.disconnect();
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					handler.sendMessage(handler.obtainMessage(-1));
				}

			}
		});
		background.start();
	}

	/**
	 * Blocks while connecting and reading, so it must run off the Android main thread, as
	 * DownloadImageTask does; it returns null on a malformed URL, an I/O error or an image too
	 * large to decode.
	 */
	public Bitmap downloadImage(String imageURL) {
		URL fileUrl;
		try {
			fileUrl = new URL(imageURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		Bitmap image = null;

		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) fileUrl.openConnection();
			if (conn != null)
				conn.setDoInput(true);

			if (conn != null)
				conn.connect();

			if (conn != null)
				is = conn.getInputStream();

			image = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Image too large to decode; null is returned
		} finally {
			closeQuietly(is);
			if (conn != null)
				conn.disconnect();
		}

		return image;
	}

	/**
	 * Close failures are ignored because callers use this only in cleanup, after the result is
	 * already decided.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// Nothing further to release
			}
		}
	}

	private void checkAndCreateProductImagesFolders() {
		imagesFolder = new File(mAppContext.getFilesDir(), PRODUCT_IMAGES_FOLDER);
		if (!imagesFolder.exists()) {
			imagesFolder.mkdir();
		}

		subfolderActive = new File(imagesFolder, SUBFOLDER_ACTIVE);
		if (!subfolderActive.exists()) {
			subfolderActive.mkdir();
		}

		subfolderCheckedOff = new File(imagesFolder, SUBFOLDER_CHECKED_OFF);
		if (!subfolderCheckedOff.exists()) {
			subfolderCheckedOff.mkdir();
		}
	}

	/**
	 * Product images go to checkedOff or active according to inCheckOff, and other images go
	 * straight into the files directory, where inCheckOff has no effect.
	 */
	public void saveImage(Bitmap image, String name, boolean isProductImage, boolean inCheckOff) {
		File imageFile;
		if (isProductImage) {
			if (inCheckOff) {
				imageFile = new File(subfolderCheckedOff, name);
			} else {
				imageFile = new File(subfolderActive, name);
			}
		} else {
			imageFile = new File(mAppContext.getFilesDir(), name);
		}

		// An existing file with the same name is kept and the new bitmap is discarded, so
		// replacing an image needs deleteImage first.
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
				FileOutputStream os = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality value 100 does not change the output.
				image.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void moveProductImageToCheckOff(String imageName) {
		if (!moveFile(imageName, subfolderActive, subfolderCheckedOff)) {
			System.err.print(new StringBuffer("Could not move image ").append(imageName));
		}
	}

	public void moveProductImageToActive(String imageName) {
		if (!moveFile(imageName, subfolderCheckedOff, subfolderActive)) {
			System.err.print(new StringBuffer("Could not move image ").append(imageName));
		}
	}

	/**
	 * Both moves use renameTo between sibling folders and keep the file name; this returns false
	 * when the source is missing or the rename fails.
	 */
	private boolean moveFile(String name, File fromDir, File toDir) {
		File source = new File(fromDir, name);
		boolean success = false;

		if (source.exists()) {
			File destination = new File(toDir, name);
			success = source.renameTo(destination);
		} else {
			System.err.print(new StringBuffer("File does not exist at ").append(source.getPath()));
		}

		return success;
	}

	public Bitmap getLocalImage(String name) {
		File imageFile;

		// Searches the files directory, then active, then checkedOff, and the first existing file
		// wins, so a name present in two places resolves to the files-directory copy.
		if (!DataUtils.isNullOrEmpty(name)) {
			imageFile = new File(mAppContext.getFilesDir(), name);
			if (imageFile.exists()) {
				return BitmapFactory.decodeFile(imageFile.getPath());
			}// Fall back to the product image folders
			else {
				imageFile = new File(subfolderActive, name);
				if (imageFile.exists()) {
					return BitmapFactory.decodeFile(imageFile.getPath());
				} else {
					imageFile = new File(subfolderCheckedOff, name);
					if (imageFile.exists()) {
						return BitmapFactory.decodeFile(imageFile.getPath());
					}
				}
			}
		}

		return null;
	}

	/**
	 * Looks only in the files directory, not in the product image folders, so a product image name
	 * gives null.
	 */
	public String getImagePath(String imageName) {
		if (imageName != null) {
			File image = new File(mAppContext.getFilesDir(), imageName);

			if (image.exists())
				return image.getPath();
		}
		return null;
	}

	public String getLastPathComponent(String path) {
		String lastItem = null;

		if (path != null) {
			// Example: "images/items/42.png" gives "42.png", and a path without slashes is
			// returned whole.
			String[] pathArray = path.split("/");
			lastItem = pathArray[pathArray.length - 1];
		}

		return lastItem;
	}

	public void deleteImage(String imageName, boolean isProductImage) {
		File file;
		if (isProductImage) {
			if (imageName != null) {

				file = new File(imagesFolder, imageName);
				// The isFile checks skip folders, so the name "active" does not delete that
				// subfolder; the search falls through to a file of that name inside active, then
				// inside checkedOff, and only the first match is deleted.
				if (file.exists() && file.isFile())
					file.delete();
				else {
					file = new File(subfolderActive, imageName);
					if (file.exists() && file.isFile())
						file.delete();
					else {
						file = new File(subfolderCheckedOff, imageName);
						if (file.exists() && file.isFile())
							file.delete();
					}
				}
			}
		} else {
			if (imageName != null) {
				file = new File(mAppContext.getFilesDir(), imageName);

				if (file.exists() && file.isFile())
					file.delete();
			}
		}
	}

	/**
	 * Delete product images except the circular logo
	 * 
	 * @param deleteInCheckOffOnly whether only the checked-off images are deleted
	 */
	public void deleteProductImages(boolean deleteInCheckOffOnly) {
		// Removes only the files directly inside each folder, leaving images in the files
		// directory untouched. The active folder is cleared only when deleteInCheckOffOnly is
		// false, while checked-off images are always cleared.
		if (!deleteInCheckOffOnly && subfolderActive.listFiles().length != 0) {
			for (File image : subfolderActive.listFiles()) {
				image.delete();
			}
		}
		if (subfolderCheckedOff != null) {
			File[] f;
			f = subfolderCheckedOff.listFiles();
			if (f != null)
				for (File image : subfolderCheckedOff.listFiles()) {
					image.delete();
				}
		}
	}

	/**
	 * @param logPath Log path name
	 * @return Log directory.
	 */
	public File getLogDirectory(String logPath) {
		File logDir;
		// Only builds the path under the files directory; the directory itself is not created
		// here.
		logDir = new File(DataUtils.getApplicationContext().getFilesDir(), logPath);

		return logDir;
	}

	public void executeDownLoadImageTask(DownloadImageTask downloadImageTask, String url) {
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor lets several image downloads run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		} else {
			downloadImageTask.execute(url);
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public BitmapLruCache getVolleyCache() {
		return bitmapCache;
	}
}
