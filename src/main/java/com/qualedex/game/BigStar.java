/*
 * Scales the big star bitmap to the game area in init and draws it there. draw needs the bitmap
 * and area, so init runs first, and again after each size change, making a new bitmap each time.
 */
package com.qualedex.game;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.qualedex.math.R;

/**
 * The big star of the after-game screen, centred in the game area. area tells where it is drawn,
 * so the result can be written on it.
 */
public class BigStar {

	private BaseGraphicsConstants gc;
	private Bitmap bitmap;
	public Rect area;

	public BigStar(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	/**
	 * The star is a square of 60% of the smaller side. For example, 1280x720 gives 432 px at
	 * (424, 144).
	 */
	public void init(int gameWidth, int gameHeight) {
		int size = Math.max(1, Math.round(Math.min(gameWidth, gameHeight) * 0.6f));

		Bitmap src = BitmapFactory.decodeResource(gc.resources, R.drawable.big_star, gc.bitmapOptions);
		bitmap = Bitmap.createScaledBitmap(src, size, size, true);
		// The decoded source is freed unless createScaledBitmap returned it as the result.
		if (src != bitmap)
			src.recycle();

		// For 1280x720, the size is 720 × 0.6 = 432, the left edge (1280 − 432) / 2 = 424 and the
		// top (720 − 432) / 2 = 144.
		area = new Rect((gameWidth - size) / 2, (gameHeight - size) / 2,
				(gameWidth - size) / 2 + size, (gameHeight - size) / 2 + size);
	}

	public void draw(Canvas c) {
		c.drawBitmap(bitmap, area.left, area.top, gc.cPaint);
	}
}
