package com.altario.host;

import android.app.Activity;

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
