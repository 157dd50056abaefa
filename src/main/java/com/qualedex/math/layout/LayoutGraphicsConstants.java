/*
 * Owns the paints and rectangles shared by the selection screens and the task display.
 * createPaints must run before drawing, since drawHeading and Layouter use these paints.
 * GenerateScaledImages must also run first, as it sets heading and items and places the task
 * display through taskGc. Each of its calls makes new Rect objects, which the layout classes
 * detect by reference to lay out their tiles again.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.qualedex.math.GraphicsConstants;

/**
 * Geometry and paints of the selection screens: a heading strip over the item area. It also
 * places the task display beside the calculator, mirroring Calculator.GenerateScaledImages.
 */
public class LayoutGraphicsConstants {
	private GraphicsConstants gc;
	
	public Paint headingPaint, itemTextPaint, shadowPaint;
	public Rect heading, items;
	
	/** The heading text size is measured once per text and kept while the text stays. */
	private String headingText;
	private int headingTextSize;
	
	public LayoutGraphicsConstants(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	public void createPaints(GraphicsConstants gc) {
		headingPaint = new Paint();
		headingPaint.setAntiAlias(true);
		headingPaint.setDither(true);
		headingPaint.setFilterBitmap(true);
		headingPaint.setTypeface(gc.FONT_BOLD);
		
		itemTextPaint = new Paint();
		itemTextPaint.setAntiAlias(true);
		itemTextPaint.setDither(true);
		itemTextPaint.setFilterBitmap(true);
		itemTextPaint.setTypeface(gc.FONT_BOLD);
		// Only borderShader[0] is set here; TaskGraphicsConstants sets its own shaders on
		// headingPaint before each use.
		itemTextPaint.setShader(gc.borderShader[0]);
		
		shadowPaint = new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setDither(true);
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setTypeface(gc.FONT_BOLD);
		// Opaque black with alpha 150 of 255 makes a partly transparent shadow.
		shadowPaint.setColor(0xff000000);
		shadowPaint.setAlpha(150);
	}
	
	public void releasePaints() {
		headingPaint = null;
		itemTextPaint = null;
		shadowPaint = null;
	}
	
	/**
	 * The heading is gc.headingTextSize (a fifth of the field) high; the items fill the rest. In
	 * portrait the task display is the top 40 % of the field, otherwise the left 60 %, where the
	 * calculator leaves its room.
	 */
	public void GenerateScaledImages(int fieldWidth, int fieldHeight, int fieldXOffset, int fieldYOffset,
			boolean portrait) {
		// heading spans the full width; items is inset by one padding left, right and below, but
		// starts right under the heading.
		heading = new Rect(fieldXOffset, fieldYOffset, fieldXOffset + fieldWidth, fieldYOffset + gc.headingTextSize);
		items = new Rect(fieldXOffset + gc.padding, heading.bottom, fieldXOffset + fieldWidth - gc.padding,
				fieldYOffset + fieldHeight - gc.padding);
		// Makes drawHeading measure again for the new heading height.
		headingText = null;
		
		if (portrait)
			gc.taskGc.setTaskDisplay(new Rect(fieldXOffset, fieldYOffset, fieldXOffset + fieldWidth,
					fieldYOffset + Math.round(fieldHeight * 0.4f)));
		else
			gc.taskGc.setTaskDisplay(new Rect(fieldXOffset, fieldYOffset,
					fieldXOffset + Math.round(fieldWidth * 0.6f), fieldYOffset + fieldHeight));
	}
	
	/**
	 * Nothing here holds a bitmap; the cached heading size is dropped with the sizes.
	 */
	public void releaseScaledBitmaps() {
		headingText = null;
	}
	
	public void drawHeading(Canvas c, String text) {
		// Measures only when the text changes, so each switch between screen headings costs one
		// measurement.
		if (!text.equals(headingText)) {
			// Four paddings of width and two of height leave a margin inside the strip.
			headingTextSize = gc.calculateTextSize(heading.width() - gc.padding * 4, heading.height() - gc.padding * 2,
					headingPaint, text);
			headingText = text;
		}
		headingPaint.setTextSize(headingTextSize);
		// The shader is set on every draw, so a change of currentShaderCount animates the heading.
		headingPaint.setShader(gc.yellowTextShader[gc.currentShaderCount]);
		gc.layouter.drawText(c, text, heading, headingPaint, shadowPaint, gc.small_padding);
	}
}
