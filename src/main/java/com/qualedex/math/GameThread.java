/*
 * Drives this game's drawing on the base game thread: performGameStatusSpecificAction draws a
 * frame and waits 20 ms, updateShaderPaints turns the time since the status began into shader
 * indices, and drawPlayfield paints the background, the screen's contents, the stars and the
 * cursor in that order. lastPaintedStatus records the status last drawn, and forceRedraw sets it
 * to -1, which matches no status.
 */
package com.qualedex.math;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameThread;
import com.qualedex.math.aufgabe.Aufgabe;

/**
 * Draws the screens of the game: the intro, the three selection screens, the game with task
 * display and calculator and the result after it, then the flying stars and, without a browser,
 * the D-pad cursor. Every frame paints the whole screen.
 */
public class GameThread extends BaseGameThread {
	
	public GameThread(App app, Storage storage, String appName, boolean checkUpdate) {
		super(app, storage, appName, checkUpdate);
	}
	
	/**
	 * The next frame counts as the first of its screen. Every frame paints the whole screen, so
	 * a change of the lock or the stars shows with it.
	 */
	public void forceRedraw() {
		lastPaintedStatus = -1;
	}
	
	@Override
	public void performGameStatusSpecificAction(int gameStatus) {
		lockCanvasAndDraw(gameStatus);
		try {
			// The pause keeps the loop to at most 50 frames a second, fewer when drawing takes
			// time.
			Thread.sleep(20);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * The shader counts run with the time since the status began: one round of SHADER_COUNT
	 * shaders per SHADER_DURATION ms, and of the rainbow shaders per RAINBOW_SHADER_DURATION ms.
	 */
	@Override
	public void updateShaderPaints(long elapsed) {
		GraphicsConstants gc = (GraphicsConstants) getGc();
		// resetTime on the main thread may set startTimestamp past this frame's now.
		long time = Math.max(0, now - startTimestamp);
		// The time is scaled to shader steps, and the modulo wraps them to an index; if
		// SHADER_COUNT were 8 and SHADER_DURATION 1000, 1300 ms would give 10 % 8 = 2.
		gc.currentShaderCount = (int) (time * GraphicsConstants.SHADER_COUNT / GraphicsConstants.SHADER_DURATION
				% GraphicsConstants.SHADER_COUNT);
		gc.currentRainbowShaderCount = (int) (time * GraphicsConstants.RAINBOW_SHADER_COUNT
				/ GraphicsConstants.RAINBOW_SHADER_DURATION % GraphicsConstants.RAINBOW_SHADER_COUNT);
	}
	
	@Override
	public void drawPlayfield(Canvas canvas, int currentStatus, long elapsed) {
		GraphicsConstants gc = (GraphicsConstants) getGc();
		MathCoach app = (MathCoach) this.app;
		
		// Drawn first, since everything else goes on top of it.
		gc.drawTitleBackgroundBitmap(canvas);
		
		if (currentStatus == GameConstants.IN_INTRO) {
			canvas.drawBitmap(gc.titleBitmap, gc.title.left, gc.title.top, gc.cPaint);
			// The sound icon follows the effects switch, so a toggle shows on the next frame.
			canvas.drawBitmap(GameConstants.playSFX ? gc.soundOnBitmap : gc.soundOffBitmap, gc.soundX, gc.soundY, gc.cPaint);
			canvas.drawBitmap(gc.questionmarkBitmap, gc.questionmarkX, gc.questionmarkY, gc.cPaint);
		} else if (currentStatus == GameConstants.IN_CATEGORY_SELECT) {
			gc.aufgabenkategorielayout.draw(canvas, app);
		} else if (currentStatus == GameConstants.IN_GROUP_SELECT) {
			gc.aufgabengruppelayout.draw(canvas, app);
		} else if (currentStatus == GameConstants.IN_TASK_SELECT) {
			gc.aufgabenlistelayout.draw(canvas, app);
		} else if (currentStatus == GameConstants.IN_GAME) {
			Aufgabe task = app.getCurrentTask();
			gc.taskGc.draw(canvas, app);
			gc.calculator.drawCalculatorBackground(canvas, app);
			// The calculator gets the time since the status began and whether the current task is
			// checked; no task counts as unchecked.
			gc.calculator.drawCalculator(canvas, now - startTimestamp, app, task != null && task.checked);
		} else if (currentStatus == GameConstants.IN_AFTER_GAME) {
			gc.bigStar.draw(canvas);
			// The result text is the run's stars over MAX_STARS, written over the big star's
			// rectangle.
			gc.taskGc.drawResult(canvas, gc.bigStar.area, app.getCurrentList().runStars + "/" + GameConstants.MAX_STARS);
		}
		
		// The stars are drawn after every screen, so they fly over its contents; finished stars
		// draw nothing.
		for (int i = 0; i < gc.stars.length; i++)
			gc.stars[i].draw(canvas, now);
		
		// The cursor is drawn last, on top of everything, and only without a browser.
		if (!app.getBrowserAvailable()) {
			Rect area = gc.cursor.area(currentStatus);
			if (area != null)
				gc.drawCursor(canvas, area);
		}
		
		lastPaintedStatus = currentStatus;
	}
}
