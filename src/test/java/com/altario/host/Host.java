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
			stack.add(Robolectric.buildActivity(cls, intent).setup());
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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			drawFrame();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				if (isOwn(next)) {
					if (!stack.isEmpty() && !top().get().isFinishing()) {
						top().pause().stop();
					}
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = classOf(next);
					stack.add(Robolectric.buildActivity(cls, next).setup());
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
					if (k == stack.size() - 1) {
						c.pause().stop().destroy();
					} else {
						c.destroy();
					}
					stack.remove(k);
					popped = true;
				}
			}
			if (popped && !stack.isEmpty() && !top().get().isFinishing()) {
				top().restart().start().resume();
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

	/** The display draws the top window, which runs the views' scroll animations. */
	private void drawFrame() {
		if (stack.isEmpty()) {
			return;
		}
		View decor = current().getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (screen == null || screen.getWidth() != decor.getWidth() || screen.getHeight() != decor.getHeight()) {
				screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(screen));
		}
	}

	/** Clicks a view as the user would, then settles. */
	public Activity click(View view) {
		view.performClick();
		return settle();
	}

	/** Presses BACK on the top activity, then settles. */
	public Activity back() {
		current().onBackPressed();
		return settle();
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
		if (v.getVisibility() != View.VISIBLE) {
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
