/*
 * Draws and hit-tests the group selection screen. getTiles lays out GRUPPEN tiles in the shared
 * item area and does so again only when that Rect object is replaced, resetting sizes so drawTile
 * measures the text anew. draw then takes the widest group name as the sample for that measurement
 * and draws each tile through Layouter. itemAt returns the tile index, which is the group number.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.aufgabe.Aufgabengruppe;
import com.qualedex.math.aufgabe.Aufgabengruppenliste;

/**
 * The group select screen: the current category as heading and its groups by number range,
 * each with its stars or, while locked, the lock.
 */
public class AufgabengruppeLayout {
	private GraphicsConstants gc;
	private Rect area;
	private Rect[] tiles;
	private int[] sizes = new int[2];
	private String sample;
	
	public AufgabengruppeLayout(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	/**
	 * Two columns in landscape, one in portrait; laid out again when the item area changes.
	 */
	public synchronized Rect[] getTiles() {
		// Compares references: LayoutGraphicsConstants makes a new items Rect on each
		// GenerateScaledImages, and that is what starts a new layout.
		if (area != gc.layoutGc.items) {
			area = gc.layoutGc.items;
			tiles = gc.layouter.grid(area, Aufgabengruppenliste.GRUPPEN, gc.portrait_mode ? 1 : 2, gc.padding * 2);
			sizes[0] = 0;
		}
		return tiles;
	}
	
	public int itemAt(int x, int y) {
		return gc.layouter.itemAt(getTiles(), x, y);
	}
	
	public void draw(Canvas c, MathCoach app) {
		Aufgabengruppenliste liste = app.aufgabengruppenliste;
		Rect[] t = getTiles();
		// The sample is worked out only when the sizes need measuring, since drawTile uses it only
		// then.
		if (sizes[0] == 0) {
			String[] names = new String[t.length];
			for (int i = 0; i < t.length; i++)
				names[i] = liste.getGroup(liste.currentCategory, i).getName();
			sample = gc.layouter.widest(gc.layoutGc.itemTextPaint, names);
		}
		
		gc.layoutGc.drawHeading(c, liste.getCategoryName(liste.currentCategory));
		for (int i = 0; i < t.length; i++) {
			Aufgabengruppe gruppe = liste.getGroup(liste.currentCategory, i);
			gc.layouter.drawTile(c, gc, t[i], sizes, gruppe.getName(), sample,
					gruppe.getStars(), gruppe.getMaxStars(), gruppe.isLocked());
		}
	}
}
