/*
 * Moves one star in a straight line and turns it over time: init records the start, the target and
 * the start time, and each draw finds the fraction of the flight that has passed and builds a
 * matrix for it. A star that is not flying draws nothing.
 */
package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * A star that flies in a straight line from its start to its target, turning on the way. It is
 * drawn with the graphics constants' star bitmap, centred on its current position.
 */
public class Star {

	private BaseGraphicsConstants gc;
	private Matrix matrix = new Matrix();

	private int x, y, angle;
	private int targetX, targetY, targetAngle;
	private long startTimestamp, duration;
	private boolean flying = false;

	public Star(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	/**
	 * Starts the flight now.
	 * @param angle - start angle in degrees
	 * @param targetAngle - angle in degrees on arrival
	 * @param duration - flight time in ms
	 */
	public void init(int x, int y, int angle, int targetX, int targetY, int targetAngle, long duration) {
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.targetX = targetX;
		this.targetY = targetY;
		this.targetAngle = targetAngle;
		this.duration = duration;
		this.startTimestamp = System.currentTimeMillis();
		// A duration of 0 or less never flies, which also keeps draw from dividing by zero.
		this.flying = duration > 0;
	}

	/**
	 * Draws the star where it is at now (System.currentTimeMillis()); after its flight, nothing.
	 */
	public void draw(Canvas c, long now) {
		if (!flying) return;

		long time = now - startTimestamp;
		// Reaching the duration ends the flight, so the target position itself is never drawn.
		if (time >= duration) {
			flying = false;
			return;
		}

		// A now before the start counts as 0. For example, from (0, 0) at 0° to (100, 50) at 90°
		// over 1000 ms, 250 ms in gives f = 0.25, a position of (25, 12.5) and 22.5°.
		float f = Math.max(0, time) / (float) duration;
		matrix.reset();
		// The order matters: the bitmap's centre is moved to the origin, turned there, then moved
		// to the position, so the star turns about its own centre.
		matrix.postTranslate(-gc.starBitmap.getWidth() / 2f, -gc.starBitmap.getHeight() / 2f);
		matrix.postRotate(angle + (targetAngle - angle) * f);
		matrix.postTranslate(x + (targetX - x) * f, y + (targetY - y) * f);
		c.drawBitmap(gc.starBitmap, matrix, gc.cPaint);
	}
}
