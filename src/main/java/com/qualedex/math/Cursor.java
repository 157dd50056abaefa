/*
 * Keeps one focus index into the rectangles of the current screen, read live from the graphics
 * constants. items builds that list for each status, area returns the focused rectangle, the four
 * directions choose a new index through move, and center sends a touch to the game view. The focus
 * goes back to 0 on each new screen, and whenever the list is shorter than the index.
 */
package com.qualedex.math;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
 * The focus of the D-pad on devices without touch and browser. It moves over the items of the
 * current screen: the title, sound and question mark in the intro, the tiles of the selection
 * screens, the 16 keys and OK in the game and the big star after it. Centre does what a touch on
 * the focused item does.
 */
public class Cursor {
	private GraphicsConstants gc;
	/**
	 * An index into the list of the current status; area resets it when it is out of range.
	 */
	private int focus;
	private Rect[] introItems, gameItems, afterGameItems;
	
	public Cursor(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	/**
	 * A new screen starts with its first item in focus.
	 */
	public void setGameStatus(int status, MathCoach app) {
		focus = 0;
	}
	
	/**
	 * The items of the screen, or null while its images do not exist. The arrays are rebuilt
	 * whenever the rectangles have been made anew.
	 */
	private Rect[] items(int status) {
		if (!gc.imagesCreated)
			return null;
		if (status == GameConstants.IN_INTRO) {
			// Only the three references are compared, so rectangles changed in place still show,
			// since the array holds the same objects.
			if (introItems == null || introItems[0] != gc.title || introItems[1] != gc.sound || introItems[2] != gc.info)
				introItems = new Rect[] {gc.title, gc.sound, gc.info};
			return introItems;
		} else if (status == GameConstants.IN_CATEGORY_SELECT) {
			// The layouts' tile arrays are returned as they are, without a copy.
			return gc.aufgabenkategorielayout.getTiles();
		} else if (status == GameConstants.IN_GROUP_SELECT) {
			return gc.aufgabengruppelayout.getTiles();
		} else if (status == GameConstants.IN_TASK_SELECT) {
			return gc.aufgabenlistelayout.getTiles();
		} else if (status == GameConstants.IN_GAME) {
			// Only the first key and OK are checked; the array holds NUMBER_OF_KEYS + 1 entries,
			// with OK last.
			if (gameItems == null || gameItems[0] != gc.calculator.key[0] || gameItems[gc.calculator.NUMBER_OF_KEYS] != gc.calculator.ok) {
				Rect[] items = new Rect[gc.calculator.NUMBER_OF_KEYS + 1];
				System.arraycopy(gc.calculator.key, 0, items, 0, gc.calculator.NUMBER_OF_KEYS);
				items[gc.calculator.NUMBER_OF_KEYS] = gc.calculator.ok;
				gameItems = items;
			}
			return gameItems;
		} else if (status == GameConstants.IN_AFTER_GAME) {
			if (afterGameItems == null || afterGameItems[0] != gc.bigStar.area)
				afterGameItems = new Rect[] {gc.bigStar.area};
			return afterGameItems;
		}
		return null;
	}
	
	/**
	 * The focused item's rectangle, null when the screen has none.
	 */
	public Rect area(int status) {
		Rect[] items = items(status);
		if (items == null)
			return null;
		// Covers an index left from a screen with more items, such as a calculator key when the
		// intro's three items are shown.
		if (focus >= items.length)
			focus = 0;
		return items[focus];
	}
	
	/**
	 * Moves to the nearest item whose centre lies in the direction (dx, dy); an item off the
	 * line counts twice its distance across, so the focus stays in its row or column.
	 */
	private boolean move(int status, int dx, int dy) {
		Rect from = area(status);
		if (from == null)
			return false;
		Rect[] items = items(status);
		int best = -1;
		int bestScore = Integer.MAX_VALUE;
		for (int i = 0; i < items.length; i++) {
			// The offsets of each centre from the focused one: along is the projection on the
			// direction, and the absolute term is the distance across it.
			int ax = items[i].centerX() - from.centerX();
			int ay = items[i].centerY() - from.centerY();
			int along = ax * dx + ay * dy;
			// Moving right from (100, 100): an item at (200, 100) scores 100, and one at (150,
			// 140) scores 50 + 2 × 40 = 130, so the first wins though the second is nearer.
			int score = along + 2 * Math.abs(ax * dy + ay * dx);
			// along > 0 skips the focused item itself and everything behind it; with no such item,
			// the focus stays and false is returned.
			if (along > 0 && score < bestScore) {
				best = i;
				bestScore = score;
			}
		}
		if (best < 0)
			return false;
		focus = best;
		return true;
	}
	
	public boolean left(int status) {
		return move(status, -1, 0);
	}
	
	public boolean right(int status) {
		return move(status, 1, 0);
	}
	
	public boolean up(int status) {
		return move(status, 0, -1);
	}
	
	public boolean down(int status) {
		return move(status, 0, 1);
	}
	
	/**
	 * Touches the middle of the focused item.
	 */
	public boolean center(int status, MathCoach app) {
		Rect area = area(status);
		if (area == null)
			return false;
		long time = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, which is the only action GameView.onTouchEvent acts on.
		MotionEvent event = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0);
		boolean used = app.getGameView().onTouchEvent(event);
		// The event came from obtain, so it is recycled after use.
		event.recycle();
		return used;
	}
}
