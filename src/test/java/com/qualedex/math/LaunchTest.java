/*
 * Launches MathCoach through Host and checks that it reaches the intro with scaled images, reading
 * one pixel five rows below the title's top; the finally block stops the game thread even if an
 * assertion fails.
 */
package com.qualedex.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class LaunchTest {
	@Test
	public void launchReachesTheIntroWithItsImages() {
		Host host = Host.launch();
		try {
			assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
			assertTrue(host.app.getGc().imagesCreated);
			// The title placeholder is navy: the intro frame shows it at the title's centre.
			int pixel = host.frame().getPixel(host.app.getGc().title.centerX(), host.app.getGc().title.top + 5);
			// The alpha channel is masked off, so only RGB is compared.
			assertEquals(0x0D47A1, pixel & 0xFFFFFF);
		} finally {
			host.stop();
		}
	}
}
