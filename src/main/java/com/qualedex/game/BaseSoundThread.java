/*
 * Calls playRaised with the global music and effect switches every 20 ms; sc may be set after the
 * thread starts, since a null sc only makes the loop sleep.
 */
package com.qualedex.game;

/**
 * Plays the sounds the game raises in its sound constants, every 20 ms, until dropDead.
 */
public class BaseSoundThread extends Thread {

	public BaseSoundConstants sc;
	public volatile boolean dropDead = false;

	public BaseSoundThread() {
	}

	/**
	 * The music was unloaded when the app paused; load it again.
	 */
	public void onResume() {
		if (sc != null) {
			sc.loadMusic();
		}
	}

	@Override
	public void run() {
		while (!dropDead) {
			if (sc != null) {
				sc.playRaised(BaseGameConstants.playMusic, BaseGameConstants.playSFX);
			}
			try { Thread.sleep(20); } catch (Exception e) {}
		}
	}
}
