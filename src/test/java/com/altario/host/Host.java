package com.altario.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altario.CircularData.p2g.data.GenericMenuItem;
import com.altario.CircularData.p2g.data.MenuEnum;
import com.altario.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone, under Robolectric: starts the stub server, launches the manifest's launcher activity, runs the
 * main looper while the app's web calls are answered, starts each activity the app asks for (the device's
 * own apps — browser, dialer, scanner, market — are recorded in {@link #external}), and resumes the one below
 * when the top one finishes.
 */
public final class Host {

	/** A self-signed release certificate (CN=Release), DER in Base64. */
	private static final String RELEASE_CERTIFICATE = "MIIBjzCCATSgAwIBAgIJAMdmWZgInOnoMAoGCCqGSM49BAMCMDoxCzAJBgNVBAYTAlVTMRkwFwYDVQQKExBHcm9jZXJ5IENpcmN1bGFyMRAwDgYDVQQDEwdSZWxlYXNlMCAXDTI2MTIxNjE4MTEzM1oYDzIxMjYxMTIyMTgxMTMzWjA6MQswCQYDVQQGEwJVUzEZMBcGA1UEChMQR3JvY2VyeSBDaXJjdWxhcjEQMA4GA1UEAxMHUmVsZWFzZTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABDc4s0UAVad2kHF9JF+rwJOmfQjJ+vibqcWZs3dc345DGDJUblLAn5XR76f4uEGRiNFTzv3rIWuxv0zkCRW1hoOjITAfMB0GA1UdDgQWBBQxKxaRBVAEhZcd2pGd0Uus/huGmDAKBggqhkjOPQQDAgNJADBGAiEAwveg/hsv8s4jem+e10Lvb6Ew7RHDqFE+vzdmPExXDroCIQDOyFGQZHR/waXp+xBbEmZyvrXj6XlUi4LLwS1AzgJvAQ==";

	public final StubServer server;
	public final List<Intent> external = new ArrayList<Intent>();
	private Bitmap screen;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	public Host() {
		server = StubServer.start();
		// An installed app carries its signing certificate (here a release one, not the debug key).
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(java.util.Base64.getDecoder().decode(RELEASE_CERTIFICATE)) };
		// The phone is used by touch: in touch mode, a screen's first focus goes to a view focusable in touch mode.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The phone has a camera, which the scanner app uses.
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		// The phone has a browser (web pages) and an e-mail app (what apps send), which the app looks for first.
		installApp(new ComponentName("com.example.browser", "com.example.browser.Browser"), Intent.ACTION_VIEW, "http", null);
		installApp(new ComponentName("com.example.browser", "com.example.browser.Browser"), Intent.ACTION_VIEW, "https", null);
		installApp(new ComponentName("com.example.mail", "com.example.mail.Compose"), Intent.ACTION_SEND, null, "*/*");
	}

	/** Installs a device app's activity that takes the given action for a URL scheme or a MIME type. */
	private static void installApp(ComponentName activity, String action, String scheme, String type) {
		android.content.IntentFilter filter = type == null ? new android.content.IntentFilter(action) : android.content.IntentFilter.create(action, type);
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		// As an app on a phone does, it takes implicit intents (startActivity adds the default category).
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Launches the activity that the manifest names MAIN/LAUNCHER and lets the startup run. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		return start(main);
	}

	/** Starts an activity of the app from an intent, as the system would, and settles. */
	public Activity start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				top().pause().stop();
			}
			server.hold(true);
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			server.hold(false);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return settle();
	}

	/** The activity on top. */
	public Activity current() {
		return top().get();
	}

	/**
	 * Runs the main looper until the app is still: no web call in flight or just answered, no activity asked for.
	 * Returns the activity then on top.
	 */
	public Activity settle() {
		Application app = RuntimeEnvironment.getApplication();
		long quietSince = System.currentTimeMillis();
		for (int i = 0; i < 2000; i++) {
			// The phone's clock moves on with the real one, a frame at a time.
			dropRepeatedRegistrations();
			// Nor does the screen lay out while the app's own threads store a web call's reply (see drawFrame).
			if (!appWorking()) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
			dropReceivedStickyBroadcasts();
			drawFrame();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				if (isOwn(next)) {
					if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
						// The device closes an earlier screen of that kind and those above it (standard launch mode).
						int k = stack.size() - 1;
						while (k >= 0 && !stack.get(k).get().getClass().getName().equals(next.getComponent().getClassName())) {
							k--;
						}
						for (int j = stack.size() - 1; k >= 0 && j >= k; j--) {
							stack.get(j).get().finish();
						}
					}
					// The one on top goes to the background, also when it is finishing (it is destroyed later).
					if (!stack.isEmpty()) {
						top().pause().stop();
					}
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = classOf(next);
					server.hold(true);
					stack.add(Robolectric.buildActivity(cls, next).setup());
					server.hold(false);
				} else {
					external.add(next);
				}
				quietSince = System.currentTimeMillis();
				continue;
			}
			boolean popped = false;
			for (int k = stack.size() - 1; k >= 0; k--) {
				ActivityController<? extends Activity> c = stack.get(k);
				if (c.get().isFinishing()) {
					// Only the top one's going shows the one below it again; one finishing below the top changes nothing on screen.
					if (k == stack.size() - 1) {
						c.pause().stop().destroy();
						popped = true;
					} else {
						c.destroy();
					}
					stack.remove(k);
				}
			}
			if (popped && !stack.isEmpty() && !top().get().isFinishing()) {
				server.hold(true);
				top().restart().start().resume();
				server.hold(false);
				quietSince = System.currentTimeMillis();
				continue;
			}
			long now = System.currentTimeMillis();
			if (server.busy() || now - server.lastCall() < 250 || appWorking()) {
				quietSince = now;
			}
			if (now - quietSince > 250 && shadowOf(Looper.getMainLooper()).isIdle()) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return stack.isEmpty() ? null : current();
	}

	/**
	 * The device ignores a second registration of a receiver with an equal filter; Robolectric adds it again, which
	 * would hand that receiver each broadcast twice. The host drops such repeats.
	 */
	private static void dropRepeatedRegistrations() {
		List<org.robolectric.shadows.ShadowApplication.Wrapper> receivers = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
		synchronized (receivers) {
			for (int i = receivers.size() - 1; i > 0; i--) {
				for (int k = 0; k < i; k++) {
					if (receivers.get(k).broadcastReceiver == receivers.get(i).broadcastReceiver
							&& android.content.IntentFilter.filterEquals(receivers.get(k).intentFilter, receivers.get(i).intentFilter)) {
						receivers.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * The app's receivers take a sticky broadcast off the device once they have it (removeStickyBroadcast), which
	 * Robolectric ignores: the host drops each sticky broadcast that a registered receiver has been handed.
	 */
	private static void dropReceivedStickyBroadcasts() {
		java.util.Map<String, Intent> sticky = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation()), "stickyIntents");
		for (java.util.Iterator<Intent> it = sticky.values().iterator(); it.hasNext();) {
			String action = it.next().getAction();
			for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (w.getIntentFilter().matchAction(action)) {
					it.remove();
					break;
				}
			}
		}
	}

	/** The display draws the top window, which runs the views' scroll animations. */
	private void drawFrame() {
		// A finishing activity's window is on its way out: the display draws it no more.
		if (stack.isEmpty() || current().isFinishing()) {
			return;
		}
		// Nor is a frame drawn while a web call's reply is being stored or its news not yet handled: the app fills
		// the lists its screens show on the call's thread, and a screen redraws them once told.
		if (appWorking() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			return;
		}
		View decor = current().getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// The frame's time, which the views' animations run by (a device's window sets it before each frame).
			org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", android.os.SystemClock.uptimeMillis());
			decor.draw(new Canvas(screen));
		}
	}

	/** Clicks a view as the user would, then settles. */
	public Activity click(View view) {
		view.performClick();
		return settle();
	}

	/**
	 * The device's app that the top activity last started for a result (scanner, picker) finishes with this result,
	 * which goes back to that activity as the system would; then settles.
	 */
	public Activity result(int resultCode, Intent data) {
		shadowOf(current()).receiveResult(external.get(external.size() - 1), resultCode, data);
		return settle();
	}

	/**
	 * Loads the page that a WebView was last asked for, as the device's browser engine would: each page's
	 * meta-refresh redirect goes to the WebViewClient (shouldOverrideUrlLoading) and, unless the client takes
	 * it over, is loaded in turn; every page loaded ends with onPageFinished. Then settles.
	 */
	public Activity loadPage(android.webkit.WebView view) throws IOException {
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		String url = shadowOf(view).getLastLoadedUrl();
		for (int i = 0; i < 10 && url != null; i++) {
			client.onPageStarted(view, url, null);
			String html = body((java.net.HttpURLConnection) new java.net.URL(url).openConnection());
			client.onPageFinished(view, url);
			url = redirect(view, client, html);
			if (url != null) {
				view.loadUrl(url);
			}
		}
		return settle();
	}

	/** A page's reply body, error pages included. */
	private static String body(java.net.HttpURLConnection c) throws IOException {
		java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
	}

	/**
	 * A page's meta-refresh redirect, first offered to the WebViewClient: the URL to load next, or null when the
	 * page has none or the client takes it over.
	 */
	private static String redirect(android.webkit.WebView view, android.webkit.WebViewClient client, String html) {
		java.util.regex.Matcher refresh = java.util.regex.Pattern.compile(
				"http-equiv=\"refresh\" content=\"\\d+;\\s*url=([^\"]+)\"", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
		if (!refresh.find()) {
			return null;
		}
		String url = refresh.group(1).replace("&amp;", "&");
		return client.shouldOverrideUrlLoading(view, url) ? null : url;
	}

	/**
	 * The user fills in the form of the page that a WebView shows (formData, URL-encoded) and submits it, as the
	 * device's browser engine would: the data is posted to the form's action, and the reply page is handled as in
	 * {@link #loadPage}. Then settles.
	 */
	public Activity submitForm(android.webkit.WebView view, String formData) throws IOException {
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		String page = new String(new java.net.URL(shadowOf(view).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
		if (!form.find()) {
			throw new IllegalStateException("no form on " + shadowOf(view).getLastLoadedUrl());
		}
		String action = form.group(1).replace("&amp;", "&");
		client.onPageStarted(view, action, null);
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(action).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		c.setDoOutput(true);
		c.getOutputStream().write(formData.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		String html = body(c);
		client.onPageFinished(view, action);
		String next = redirect(view, client, html);
		if (next != null) {
			view.loadUrl(next);
			return loadPage(view);
		}
		return settle();
	}

	/** The phone turns: the system re-creates the top activity from its saved state, then settles. */
	public Activity rotate() {
		top().recreate();
		return settle();
	}

	/** Presses BACK on the top activity, then settles. */
	public Activity back() {
		current().onBackPressed();
		return settle();
	}

	/** The shown row of a screen's slide or quick menu for an item (the view tagged with it), or null. */
	public static View row(Activity screen, MenuEnum item) {
		return row(screen.getWindow().getDecorView(), item);
	}

	private static View row(View v, MenuEnum item) {
		if (v.getTag() instanceof GenericMenuItem && ((GenericMenuItem) v.getTag()).getTag() == item && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = row(((ViewGroup) v).getChildAt(i), item);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The dialog now showing, if any. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Every text now shown on the top activity and on a dialog over it, in view order. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current().getWindow().getDecorView(), out);
		Dialog d = dialog();
		if (d != null && d.getWindow() != null) {
			collect(d.getWindow().getDecorView(), out);
		}
		return out;
	}

	/** Writes a PNG of the top activity (480x800) with Robolectric's native graphics. */
	public void png(String path) throws IOException {
		View v = current().getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(path);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	private static void collect(View v, List<String> out) {
		// A view that the layout left no room (the word over a gone button) shows nothing either.
		if (v.getVisibility() != View.VISIBLE || v.isLaidOut() && (v.getWidth() == 0 || v.getHeight() == 0)) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** True while one of the app's own background threads (a web call and the parsing of its reply) still runs. */
	private static boolean appWorking() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : e.getValue()) {
				String cls = frame.getClassName();
				if (cls.startsWith("com.altario.") && !cls.startsWith("com.altario.stubserver.") && !cls.startsWith("com.altario.host.")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isOwn(Intent intent) {
		return intent.getComponent() != null
				&& intent.getComponent().getClassName().startsWith("com.altario.");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
