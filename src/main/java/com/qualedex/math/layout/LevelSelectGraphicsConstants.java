/*
 * Creates and drops the two paints Layouter.drawTile uses for star counts: a yellow-shaded text
 * paint whose size and shader are set for each tile, and a partly transparent black shadow.
 * createPaints must run before any selection screen is drawn; after releasePaints both are null
 * until it runs again.
 */
package com.qualedex.math.layout;

import android.graphics.Paint;

import com.qualedex.math.GraphicsConstants;

/**
 * Paints of the star counts on the selection tiles. The shader is set per draw, so the counts
 * shimmer with the shader count.
 */
public class LevelSelectGraphicsConstants {
	public Paint starCountPaint, starCountShadowPaint;
	
	public void createPaints(GraphicsConstants gc) {
		starCountPaint = new Paint();
		starCountPaint.setAntiAlias(true);
		starCountPaint.setDither(true);
		starCountPaint.setFilterBitmap(true);
		starCountPaint.setTypeface(gc.FONT_BOLD);
		starCountPaint.setShader(gc.yellowTextShader[0]);
		
		starCountShadowPaint = new Paint();
		starCountShadowPaint.setAntiAlias(true);
		starCountShadowPaint.setDither(true);
		starCountShadowPaint.setFilterBitmap(true);
		starCountShadowPaint.setTypeface(gc.FONT_BOLD);
		starCountShadowPaint.setColor(0xff000000);
		starCountShadowPaint.setAlpha(150);
	}
	
	public void releasePaints() {
		starCountPaint = null;
		starCountShadowPaint = null;
	}
}
