/*
 * Renders MathCoach's screen to PNG files for viewing outside the tests: Host launches the app,
 * the game thread draws by itself, and write saves the shared bitmap after a one-second wait and a
 * looper idle. The taps property is split on whitespace into x,y pairs, and each tap is followed
 * by its own numbered image; an empty property means no taps.
 */
package com.qualedex.math;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start example: plays a landscape phone, launches MathCoach, lets the game thread draw and
 * writes the screen to target/start.png; with -Dtaps="x,y x,y" each tap's result to
 * target/start-N.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Host host = Host.launch();
		host.startGameThread();
		write(host, "target/start.png");
		String taps = System.getProperty("taps", "").trim();
		int n = 0;
		for (String tap : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
			String[] xy = tap.split(",");
			host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			write(host, "target/start-" + (++n) + ".png");
		}
		host.stop();
	}

	private static void write(Host host, String file) throws Exception {
		Thread.sleep(1000);
		Host.idle();
		// The host's monitor is held while the bitmap is compressed.
		synchronized (host) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				host.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
