/*
 * Draws and hit-tests the category selection screen with KATEGORIEN tiles. Each tile shows the
 * stars summed over all groups of that category against the category maximum, and no tile is ever
 * drawn locked. The tile layout, the sizes cache and the sample are renewed together whenever the
 * item area Rect is replaced.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;
import com.qualedex.math.aufgabe.Aufgabengruppenliste;

/**
 * The category select screen: a heading and one tile per category with the stars won in it.
 */
public class AufgabenkategorieLayout {
	private GraphicsConstants gc;
	private Rect area;
	private Rect[] tiles;
	private int[] sizes = new int[2];
	private String sample;
	
	public AufgabenkategorieLayout(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	/**
	 * Three columns in landscape, two in portrait; laid out again when the item area changes.
	 */
	public synchronized Rect[] getTiles() {
		if (area != gc.layoutGc.items) {
			area = gc.layoutGc.items;
			// Five categories in three columns give two rows in landscape; two columns give three
			// rows in portrait, with the last row starting at the left.
			tiles = gc.layouter.grid(area, Aufgabengruppenliste.KATEGORIEN, gc.portrait_mode ? 2 : 3, gc.padding * 2);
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
		// Measuring waits for the first draw after a new layout, since drawTile fills sizes then.
		if (sizes[0] == 0) {
			String[] names = new String[t.length];
			for (int i = 0; i < t.length; i++)
				names[i] = liste.getCategoryName(i);
			sample = gc.layouter.widest(gc.layoutGc.itemTextPaint, names);
		}
		
		gc.layoutGc.drawHeading(c, app.getRString(R.string.chooseCategory));
		// getCategoryStars walks every group and list of the category on each draw.
		for (int i = 0; i < t.length; i++)
			gc.layouter.drawTile(c, gc, t[i], sizes, liste.getCategoryName(i), sample,
					liste.getCategoryStars(i), liste.getCategoryMaxStars(), false);
	}
}
