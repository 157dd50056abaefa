/*
 * Holds the bitmaps and paints every game shares and the state of the loading bar. init decodes
 * the fixed bitmaps and sets the padding, then calls initGraphics and createPaints.
 * GenerateScaledImages starts a pass for a size, and each Generate method scales one image and
 * advances the bar through plusPercent. releaseScaledBitmaps and releaseAll recycle and null the
 * bitmaps, so the next pass, or the next init, builds them afresh.
 */
package com.qualedex.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.qualedex.math.R;

import java.util.Random;

/**
 * The graphics shared by all games: the loading screen's bitmaps and paints, the stars, the panel
 * and the helpers for text sizes. Subclasses add their own images in GenerateScaledImages and set
 * imagesCreated when they are done.
 */
public class BaseGraphicsConstants {

	/** Each plusPercent() moves the loading bar this far. */
	private static final int PERCENT_STEP = 6;

	/**
	 * Touch handling and the cursor do nothing until this is true; releaseScaledBitmaps clears it.
	 */
	public boolean imagesCreated = false;
	public boolean surfaceExists = false;
	public boolean portrait_mode;

	/**
	 * The size of the last scaling pass, reset to 0 by releaseScaledBitmaps.
	 */
	public int old_width, old_height;
	public int padding, small_padding;
	/**
	 * Swept between 0 and 255 by grey().
	 */
	public int grey_value;
	public int scalingPercent;

	public Bitmap qualedexBitmap, playfieldBackgroundBitmap, loadingBitmap;
	public Bitmap starBitmap;
	public Bitmap panelBitmap;

	public Paint cPaint, loadingPaint, loadingBarPaint;
	public BitmapFactory.Options bitmapOptions;
	public Random random;
	public Star[] stars;

	/** Kept from init, so BigStar can decode its bitmap. */
	Resources resources;

	private Paint fillPaint;
	/**
	 * +1 while grey_value rises, -1 while it falls.
	 */
	private int greyDirection = 1;

	/**
	 * Padding must be set before initGraphics, because the subclass builds its shaders from it.
	 * initGraphics runs before createPaints, which uses what initGraphics built.
	 * @param app - the application whose resources are used
	 * @param portrait - whether the screen is in portrait orientation
	 */
	public void init(App app, boolean portrait) {
		this.portrait_mode = portrait;
		this.resources = app.getResources();

		// About 5 px at density 1, 10 px at xhdpi.
		padding = Math.max(1, Math.round(5 * resources.getDisplayMetrics().density));
		// Half the padding, at least 1; for example, density 1.5 gives a padding of 8 (7.5
		// rounded) and a small_padding of 4.
		small_padding = Math.max(1, padding / 2);

		qualedexBitmap = BitmapFactory.decodeResource(resources, R.drawable.qualedex);
		playfieldBackgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.playfield_background);
		loadingBitmap = BitmapFactory.decodeResource(resources, R.drawable.loading);

		initGraphics();
		createPaints();
	}

	public void initGraphics() {
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		bitmapOptions = new BitmapFactory.Options();
		// With inScaled off, resources decode at their pixel size without density scaling, so the
		// later createScaledBitmap calls alone set the size.
		bitmapOptions.inScaled = false;
	}

	public void createPaints() {
		cPaint = new Paint();
		cPaint.setAntiAlias(true);
		cPaint.setFilterBitmap(true);

		loadingPaint = new Paint();
		loadingPaint.setFilterBitmap(true);

		loadingBarPaint = new Paint();
		loadingBarPaint.setColor(Color.argb(255, 100, 130, 255));

		// whiten and grey draw with fillPaint, so they need createPaints to have run since the
		// last releasePaints.
		fillPaint = new Paint();
	}

	public void releasePaints() {
		cPaint = null;
		loadingPaint = null;
		loadingBarPaint = null;
		fillPaint = null;
	}

	/**
	 * Starts a scaling pass for the given size. The loading bar starts again at 0.
	 */
	public void GenerateScaledImages(int width, int height, Context context) {
		// Resetting scalingPercent first lets the loading bar count this pass from 0.
		scalingPercent = 0;
		old_width = width;
		old_height = height;
	}

	/**
	 * One more step of the loading bar, never past 100.
	 */
	public void plusPercent() {
		// Seventeen steps reach 100: sixteen give 96, and the seventeenth is capped from 102 to
		// 100.
		scalingPercent = Math.min(100, scalingPercent + PERCENT_STEP);
	}

	/**
	 * The next GenerateScaledImages does the whole work again, whatever the size.
	 */
	public void releaseScaledBitmaps() {
		imagesCreated = false;
		old_width = 0;
		old_height = 0;

		// Each bitmap is recycled to free its pixels at once, then nulled, so a later pass decodes
		// it anew.
		if (starBitmap != null) starBitmap.recycle();
		starBitmap = null;
		if (panelBitmap != null) panelBitmap.recycle();
		panelBitmap = null;
	}

	public void releaseAll() {
		// The scaled bitmaps and the paints go first, then the bitmaps decoded in init, so init
		// must run again before anything is drawn.
		releaseScaledBitmaps();
		releasePaints();

		if (qualedexBitmap != null) qualedexBitmap.recycle();
		qualedexBitmap = null;
		if (playfieldBackgroundBitmap != null) playfieldBackgroundBitmap.recycle();
		playfieldBackgroundBitmap = null;
		if (loadingBitmap != null) loadingBitmap.recycle();
		loadingBitmap = null;
	}

	public void whiten(Canvas canvas, int width, int height, int x, int y) {
		fillPaint.setColor(Color.WHITE);
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
	}

	/**
	 * Fills the rectangle grey and moves grey_value one step of its sweep from 0 to 255 and back,
	 * which takes about a second at the given frame rate. For example, 50 fps gives steps of 10.
	 */
	public void grey(Canvas canvas, int width, int height, int x, int y, int fps) {
		fillPaint.setColor(Color.GRAY);
		canvas.drawRect(x, y, x + width, y + height, fillPaint);

		// An fps of 0 or less counts as 1, and an fps above 510 still steps by 1, so the sweep
		// never stalls.
		int step = Math.max(1, 510 / Math.max(1, fps));
		grey_value += greyDirection * step;
		// Overshoot is clamped: from 250, a step of 10 lands on 255 and turns the sweep down.
		if (grey_value >= 255) {
			grey_value = 255;
			greyDirection = -1;
		} else if (grey_value <= 0) {
			grey_value = 0;
			greyDirection = 1;
		}
	}

	/**
	 * The largest whole text size at which sample, in the paint's typeface, is at most width wide
	 * and its line (ascent to descent) at most height high; 1 when nothing fits. The paint keeps
	 * its text size.
	 */
	public int calculateTextSize(int width, int height, Paint paint, String sample) {
		float oldSize = paint.getTextSize();
		int low = 1;
		// The search runs over 1 to twice the height, and a height of 0 or less counts as 1.
		int high = Math.max(1, height) * 2;

		// low fits (or is 1), high + 1 does not
		while (low < high) {
			// mid rounds up so that low = mid always shrinks the range; with low 1 and high 2, mid
			// is 2, where rounding down would give 1 and loop forever.
			int mid = (low + high + 1) / 2;
			paint.setTextSize(mid);
			Paint.FontMetrics fm = paint.getFontMetrics();
			if (paint.measureText(sample) <= width && fm.descent - fm.ascent <= height) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}

		// The search changed the paint's size, so the old size is put back.
		paint.setTextSize(oldSize);
		return low;
	}

	/**
	 * A row of MAX_STARS stars spans size, so each star is size / MAX_STARS square.
	 */
	public void GenerateStars(int size, Context context) {
		// Integer division: a size smaller than MAX_STARS still gives 1 px stars.
		int starSize = Math.max(1, size / BaseGameConstants.MAX_STARS);
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.star, bitmapOptions);
		starBitmap = Bitmap.createScaledBitmap(src, starSize, starSize, true);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap came back.
		if (src != starBitmap)
			src.recycle();

		// The Star objects are made once and kept through later passes; they read starBitmap only
		// when drawing, so a new bitmap needs no new stars.
		if (stars == null) {
			stars = new Star[BaseGameConstants.MAX_STARS];
			for (int i = 0; i < stars.length; i++) {
				stars[i] = new Star(this);
			}
		}
		// Each generated image moves the loading bar one step.
		plusPercent();
	}

	public void GeneratePanels(int size, Context context) {
		size = Math.max(1, size);
		Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.panel, bitmapOptions);
		panelBitmap = Bitmap.createScaledBitmap(src, size, size, true);
		if (src != panelBitmap)
			src.recycle();
		plusPercent();
	}
}
