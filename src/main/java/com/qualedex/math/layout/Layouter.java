/*
 * Holds the geometry and drawing helpers of the selection screens. grid computes tile rectangles
 * once per area, and itemAt maps a touch to a tile index. widest picks the sample text that
 * drawTile measures with, and drawText centres text for drawTile, drawHeading and the task
 * display. The upper and lower rectangles and the font metrics are reused, so each call overwrites
 * the values of the last.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.qualedex.math.GraphicsConstants;

/**
 * Places equal item tiles in a grid, finds the tile under a point and draws one tile with its
 * panel, name, star count and lock. Shared by the three selection screens. Drawing happens on the
 * game thread only, so the work rectangles are reused without locking.
 */
public class Layouter {
	private Rect upper = new Rect(), lower = new Rect();
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	
	/**
	 * count tiles, columns per row, filled row by row. All tiles have the same size and gap
	 * pixels lie around and between them; a last row that is not full starts at the left.
	 */
	public Rect[] grid(Rect area, int count, int columns, int gap) {
		// Rows round up: 5 items in 3 columns give (5 + 2) / 3 = 2 rows.
		int rows = (count + columns - 1) / columns;
		// Example width 600, 3 columns, gap 20: (600 - 80) / 3 = 173 per tile; the integer
		// division can leave a pixel or two at the right.
		int width = (area.width() - gap * (columns + 1)) / columns;
		int height = (area.height() - gap * (rows + 1)) / rows;
		Rect[] tiles = new Rect[count];
		for (int i = 0; i < count; i++) {
			// Index 4 in 3 columns lands in column 1 of row 1.
			int x = area.left + gap + (width + gap) * (i % columns);
			int y = area.top + gap + (height + gap) * (i / columns);
			tiles[i] = new Rect(x, y, x + width, y + height);
		}
		return tiles;
	}
	
	/**
	 * The index of the tile that contains the point, -1 for none.
	 */
	public int itemAt(Rect[] tiles, int x, int y) {
		for (int i = 0; i < tiles.length; i++)
			if (tiles[i].contains(x, y))
				return i;
		return -1;
	}
	
	/**
	 * The widest of texts in paint, the sample that sizes a set of tiles.
	 */
	public String widest(Paint paint, String[] texts) {
		// texts needs at least one entry; on equal widths the earlier text stays.
		String ret = texts[0];
		for (String text : texts)
			if (paint.measureText(text) > paint.measureText(ret))
				ret = text;
		return ret;
	}
	
	/**
	 * Centres text in area; the shadow, when given, goes offset pixels right and down underneath.
	 * The paint's text size must be set; the shadow takes it over.
	 */
	public void drawText(Canvas c, String text, Rect area, Paint paint, Paint shadow, int offset) {
		paint.getFontMetrics(fontMetrics);
		float x = area.left + (area.width() - paint.measureText(text)) / 2.0f;
		// Puts the midpoint between ascent and descent at the area's centre; ascent is negative,
		// so the baseline moves down from the middle.
		float y = area.top + (area.height() - (fontMetrics.ascent + fontMetrics.descent)) / 2.0f;
		if (shadow != null) {
			// The shadow takes the text size before drawing, so it matches the text it lies under.
			shadow.setTextSize(paint.getTextSize());
			c.drawText(text, x + offset, y + offset, shadow);
		}
		c.drawText(text, x, y, paint);
	}
	
	/**
	 * The panel stretched over the tile, the name in its upper half and "stars/maxStars" in the
	 * lower half, or the lock there when locked. sizes caches the name and star text sizes of
	 * these tiles (0: not measured yet); nameSample is the longest name the tiles show.
	 */
	public void drawTile(Canvas c, GraphicsConstants gc, Rect tile, int[] sizes, String name,
			String nameSample, int stars, int maxStars, boolean locked) {
		// upper is inset three paddings at the sides and one at the top and ends at the tile's
		// vertical centre; lower runs from there to one padding above the bottom.
		upper.set(tile.left + gc.padding * 3, tile.top + gc.padding, tile.right - gc.padding * 3, tile.centerY());
		lower.set(upper.left, tile.centerY(), upper.right, tile.bottom - gc.padding);
		// Measured once per sizes array; the star text is sized for maxStars/maxStars, the count
		// with the most digits, so a count such as 7/30 fits the room of 30/30.
		if (sizes[0] == 0) {
			sizes[0] = gc.calculateTextSize(upper.width(), upper.height(), gc.layoutGc.itemTextPaint, nameSample);
			sizes[1] = gc.calculateTextSize(lower.width(), lower.height(), gc.LSGc.starCountPaint,
					maxStars + "/" + maxStars);
		}
		
		c.drawBitmap(gc.panelBitmap, null, tile, gc.cPaint);
		
		gc.layoutGc.itemTextPaint.setTextSize(sizes[0]);
		drawText(c, name, upper, gc.layoutGc.itemTextPaint, gc.layoutGc.shadowPaint, gc.small_padding);
		
		if (locked) {
			gc.drawLock(c, lower);
		} else {
			gc.LSGc.starCountPaint.setTextSize(sizes[1]);
			// A full score is drawn with the rainbow shader, any other with the yellow one.
			gc.LSGc.starCountPaint.setShader(stars == maxStars
					? gc.rainbowTextShader[gc.currentRainbowShaderCount] : gc.yellowTextShader[gc.currentShaderCount]);
			drawText(c, stars + "/" + maxStars, lower, gc.LSGc.starCountPaint, gc.LSGc.starCountShadowPaint, gc.small_padding);
		}
	}
}
