/*
 * Loads a game's music and effects into one SoundPool and plays them when their flags are raised.
 * init builds the pool and loads every sample, playRaised turns raised flags into streams, and
 * stopSounds, releaseAll and loadMusic control what plays and what stays loaded. Every method that
 * touches the pool is synchronized, so the game, the sound thread and the lifecycle calls never
 * use it at the same time.
 */
package com.qualedex.game;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.Arrays;

/**
 * The music and sound effects of a game in one SoundPool. A subclass names its raw resources;
 * the game raises playMusic[i] or playSound[i], and the sound thread plays what is raised.
 * Music loops until stopSounds.
 */
public abstract class BaseSoundConstants {

	public boolean[] playMusic;
	public boolean[] playSound;

	private int[] musicResources, soundResources;
	// Sample ids in the pool, 0 while not loaded
	private int[] musicIds, soundIds;
	// Stream ids of what was last started, 0 for none
	private int[] musicStreams, soundStreams;

	private SoundPool soundPool;
	private Context context;

	/**
	 * @param musicResources - raw ids of the music, one a slot of playMusic
	 * @param soundResources - raw ids of the effects, one a slot of playSound
	 */
	protected BaseSoundConstants(int[] musicResources, int[] soundResources) {
		this.musicResources = musicResources;
		this.soundResources = soundResources;
		// Every per-slot array has the length of its resource array, so slot i names the same
		// sample in all of them.
		playMusic = new boolean[musicResources.length];
		playSound = new boolean[soundResources.length];
		musicIds = new int[musicResources.length];
		soundIds = new int[soundResources.length];
		musicStreams = new int[musicResources.length];
		soundStreams = new int[soundResources.length];
	}

	public synchronized void init(App app) {
		context = app.getApplicationContext();
		// At most four streams play at once.
		soundPool = new SoundPool.Builder()
				.setMaxStreams(4)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();

		for (int i = 0; i < soundResources.length; i++) {
			// load returns before the sample can be played, and playRaised covers that by
			// retrying.
			soundIds[i] = soundPool.load(context, soundResources[i], 1);
		}
		loadMusic();
	}

	/**
	 * Loads the music that is not loaded, for example after releaseAll(false).
	 */
	synchronized void loadMusic() {
		if (soundPool == null) return;
		for (int i = 0; i < musicResources.length; i++) {
			// A non-zero id means loaded, so a second call loads nothing twice.
			if (musicIds[i] == 0) {
				musicIds[i] = soundPool.load(context, musicResources[i], 1);
			}
		}
	}

	/**
	 * Plays each raised slot and lowers its flag: music only when music is on, effects only when
	 * effects are on; a slot that is off is lowered unplayed. A slot whose sample is not loaded
	 * yet (the pool then refuses to play it) stays raised for the next call. Music plays one at
	 * a time.
	 */
	synchronized void playRaised(boolean musicOn, boolean effectsOn) {
		if (soundPool == null) return;

		for (int i = 0; i < playMusic.length; i++) {
			if (playMusic[i]) {
				if (!musicOn) {
					playMusic[i] = false;
				} else {
					// Every music stream stops before slot i starts, including an earlier stream
					// of slot i itself.
					stopStreams(musicStreams);
					// A loop count of -1 repeats until the stream is stopped.
					musicStreams[i] = soundPool.play(musicIds[i], 1f, 1f, 1, -1, 1f);
					playMusic[i] = musicStreams[i] == 0;
				}
			}
		}

		for (int i = 0; i < playSound.length; i++) {
			if (playSound[i]) {
				if (!effectsOn) {
					playSound[i] = false;
				} else {
					// Priority 2, above the music's 1, and a loop count of 0, so the effect plays
					// once.
					soundStreams[i] = soundPool.play(soundIds[i], 1f, 1f, 2, 0, 1f);
					playSound[i] = soundStreams[i] == 0;
				}
			}
		}
	}

	private void stopStreams(int[] streams) {
		for (int i = 0; i < streams.length; i++) {
			if (streams[i] != 0) {
				soundPool.stop(streams[i]);
				streams[i] = 0;
			}
		}
	}

	/**
	 * Stops what plays and drops what waits to be played.
	 */
	public synchronized void stopSounds() {
		Arrays.fill(playMusic, false);
		Arrays.fill(playSound, false);
		// The flags are cleared even without a pool, so nothing raised before init plays later.
		if (soundPool == null) return;
		stopStreams(musicStreams);
		stopStreams(soundStreams);
	}

	/**
	 * @param all - false unloads the music only (pause), true releases the whole pool (end)
	 */
	public synchronized void releaseAll(boolean all) {
		if (soundPool == null) return;

		// The music stops before it is unloaded; the effects stay loaded unless all is true.
		stopStreams(musicStreams);
		for (int i = 0; i < musicIds.length; i++) {
			if (musicIds[i] != 0) {
				soundPool.unload(musicIds[i]);
				musicIds[i] = 0;
			}
		}

		if (all) {
			// With the pool null, every method returns early until init makes a new one.
			soundPool.release();
			soundPool = null;
		}
	}
}
