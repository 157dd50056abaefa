/*
 * Stands in for the Android system around MathCoach's game view. After Robolectric sets up the
 * activity, Host makes itself the game thread's SurfaceHolder, so every canvas it hands out draws
 * into one screen-sized ARGB bitmap that tests read pixels from. The constructor calls resize,
 * which reports the bitmap's size through surfaceChanged and then blocks until the graphics
 * constants have scaled their images. frame draws on the calling thread, while startGameThread
 * lets the game thread draw on its own. tap sends a down and an up event and then drains the main
 * looper.
 */
package com.qualedex.math;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the system's part for tests and the start example: Robolectric launches MathCoach, this
 * hands the game view a surface backed by a Bitmap, and sends touches.
 */
public class Host implements SurfaceHolder {
	public final MathCoach app;
	/**
	 * Target of every canvas this holder hands out, sized from the display metrics: 1280×720 under
	 * the tests' landscape qualifiers.
	 */
	public final Bitmap bitmap;
	private final ActivityController<MathCoach> controller;

	private Host(ActivityController<MathCoach> controller) {
		this.controller = controller;
		this.app = controller.get();
		this.bitmap = Bitmap.createBitmap(app.getResources().getDisplayMetrics().widthPixels,
				app.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
		resize();
	}

	/** Launches MathCoach and plays surfaceChanged at the screen's size, then waits for the images. */
	public static Host launch() {
		return new Host(Robolectric.buildActivity(MathCoach.class).setup());
	}

	/** The system recreates the activity (as on rotation); the new one gets a surface too. */
	public Host recreate() {
		controller.recreate();
		// The controller now holds the new activity, so a new Host wraps it and gives its view a
		// surface.
		return new Host(controller);
	}

	/** Plays surfaceChanged for the current surface and waits until the images exist again. */
	public void resize() {
		app.getGameView().getGameThread().surfaceHolder = this;
		app.getGameView().surfaceChanged(this, PixelFormat.RGBA_8888, bitmap.getWidth(), bitmap.getHeight());
		// Waits up to 30 s for scaling to set imagesCreated; after that it returns anyway and
		// leaves the check to the caller, then runs what was posted to the main looper.
		long end = System.currentTimeMillis() + 30000;
		while (!app.getGc().imagesCreated && System.currentTimeMillis() < end) {
			try { Thread.sleep(10); } catch (InterruptedException e) { break; }
		}
		idle();
	}

	/** Plays surfaceCreated: the game thread starts and draws into the bitmap by itself. */
	public void startGameThread() {
		app.getGameView().getGameThread().surfaceHolder = this;
		app.getGameView().surfaceCreated(this);
	}

	/** Draws one frame of the current status on this thread and returns it. */
	public Bitmap frame() {
		app.getGameView().getGameThread().surfaceHolder = this;
		// Draws the current gameStatus on the caller's thread; the returned bitmap is shared and
		// the next frame overwrites it.
		app.getGameView().getGameThread().lockCanvasAndDraw(GameConstants.gameStatus);
		return bitmap;
	}

	/** A touch (down, up) on the game view, then the main looper runs what it posted. */
	public boolean tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Both events use the same point and metastate 0, with the up 50 ms after the down; only
		// the down's result is returned.
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		boolean handled = app.getGameView().onTouchEvent(down);
		app.getGameView().onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return handled;
	}

	public boolean tap(Rect r) {
		// Taps the centre, e.g. Rect(0, 0, 100, 50) gives (50, 25).
		return tap(r.centerX(), r.centerY());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void stop() {
		app.getGameView().stopThreads();
	}

	// SurfaceHolder: a surface whose canvas draws into the bitmap.
	@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
	@Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
	/**
	 * Nothing to post, since the canvas has already written into the bitmap.
	 */
	@Override public void unlockCanvasAndPost(Canvas canvas) {}
	/**
	 * Reports the bitmap's bounds as the surface size.
	 */
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
	@Override public Surface getSurface() { return null; }
}
