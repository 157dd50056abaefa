/*
 * Scales the images on a thread of its own in a polling loop: another thread sets width, height
 * and resize, and the loop calls GenerateScaledImages or else sleeps 50 ms.
 */
package com.qualedex.game;

/**
 * Scales the images away from the game thread: whenever resize is set and the size is known, it
 * lets the graphics constants generate the scaled images for that size. Ends at dropDead.
 */
public class BaseHelperThread extends Thread {

	public volatile boolean dropDead = false;
	public boolean resize = false;
	public int width, height;
	public BaseGraphicsConstants gc;
	private App app;

	public BaseHelperThread() {
	}

	public void setApp(App app) {
		this.app = app;
	}

	@Override
	public void run() {
		while (!dropDead) {
			// A size of 0, as before the surface is known, keeps the request waiting.
			if (resize && width > 0 && height > 0) {
				// Cleared first, so a resize requested while scaling runs the pass again.
				resize = false;
				gc.GenerateScaledImages(width, height, app);
			} else {
				try { Thread.sleep(50); } catch (Exception e) {}
			}
		}
	}
}
