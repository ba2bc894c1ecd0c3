package com.altario.host;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the app as a phone would, from its launcher, against the stub server,
 * then prints the screen reached and its texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Robolectric reports each broadcast it delivers on stderr; the start leaves those lines out.
		final PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream() {
			@Override
			public synchronized void flush() {
				String text = toString();
				int end = text.lastIndexOf('\n');
				reset();
				byte[] rest = text.substring(end + 1).getBytes();
				write(rest, 0, rest.length);
				for (String line : text.substring(0, end + 1).split("\n")) {
					if (end >= 0 && !line.startsWith("Intent = Intent")) {
						err.println(line);
					}
				}
			}
		}, true));
		Host host = new Host();
		Activity screen = host.launch();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		host.png("target/start.png");
		System.out.println("Picture: target/start.png");
	}
}
