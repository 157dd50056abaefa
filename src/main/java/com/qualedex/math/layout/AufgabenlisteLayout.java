/*
 * Draws and hit-tests the list selection screen of the current group. It shows LISTEN tiles with
 * each list's best stars out of MAX_STARS under a heading of category and group names. Tiles are
 * laid out and measured by the same rule as the other selection screens and laid out again only
 * when the item area Rect is replaced.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualedex.math.GameConstants;
import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.aufgabe.Aufgabengruppe;

/**
 * The task select screen: category and group as heading and the group's lists, each with its
 * best stars.
 */
public class AufgabenlisteLayout {
	private GraphicsConstants gc;
	private Rect area;
	private Rect[] tiles;
	private int[] sizes = new int[2];
	private String sample;
	
	public AufgabenlisteLayout(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	/**
	 * One row in landscape, one column in portrait; laid out again when the item area changes.
	 */
	public synchronized Rect[] getTiles() {
		if (area != gc.layoutGc.items) {
			area = gc.layoutGc.items;
			// Landscape uses LISTEN columns, so all lists share one row.
			tiles = gc.layouter.grid(area, Aufgabengruppe.LISTEN, gc.portrait_mode ? 1 : Aufgabengruppe.LISTEN, gc.padding * 2);
			sizes[0] = 0;
		}
		return tiles;
	}
	
	public int itemAt(int x, int y) {
		return gc.layouter.itemAt(getTiles(), x, y);
	}
	
	public void draw(Canvas c, MathCoach app) {
		// The group comes from app.getCurrentGroup() at each draw, so the screen always shows the
		// group picked last.
		Aufgabengruppe gruppe = app.getCurrentGroup();
		Rect[] t = getTiles();
		if (sizes[0] == 0) {
			String[] names = new String[t.length];
			for (int i = 0; i < t.length; i++)
				names[i] = gruppe.getList(i).getName();
			sample = gc.layouter.widest(gc.layoutGc.itemTextPaint, names);
		}
		
		gc.layoutGc.drawHeading(c, app.aufgabengruppenliste.getCategoryName(app.aufgabengruppenliste.currentCategory)
				+ " " + gruppe.getName());
		for (int i = 0; i < t.length; i++)
			gc.layouter.drawTile(c, gc, t[i], sizes, gruppe.getList(i).getName(), sample,
					gruppe.getList(i).stars, GameConstants.MAX_STARS, false);
	}
}
