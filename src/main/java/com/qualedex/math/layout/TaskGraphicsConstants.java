/*
 * Draws the task screen's display panel and the after-game result. LayoutGraphicsConstants calls
 * setTaskDisplay on every resize; it splits the display into number, text and star rows and clears
 * the text sizes. draw measures the sizes once, then draws the task number, the current task's
 * text and one star per task, lit up to runStars. drawResult keeps its own rectangle and size for
 * the area object it is given, and all text uses the shared heading and shadow paints, whose
 * shader and size are set before each use.
 */
package com.qualedex.math.layout;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.qualedex.math.GameConstants;
import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.aufgabe.Aufgabe;
import com.qualedex.math.aufgabe.Aufgabenliste;

/**
 * The task display beside the calculator: the task number "n/10" on top, the task text in the
 * middle and a row of MAX_STARS stars below, lit for each right answer of this run. It also
 * writes the run's result on the big star of the after-game screen.
 */
public class TaskGraphicsConstants {
	private GraphicsConstants gc;
	
	/** Set by LayoutGraphicsConstants; triggerStars lets the stars fly out of it. */
	public Rect taskDisplay;
	private Rect panel, number, text, starRow, resultArea, resultText;
	private Rect star = new Rect();
	
	/** 0 means not measured yet; the sizes are reset whenever the display is placed anew. */
	private int numberTextSize, taskTextSize, resultTextSize;
	
	public TaskGraphicsConstants(GraphicsConstants gc) {
		this.gc = gc;
	}
	
	/**
	 * Splits the display, inside one padding of margin, into 20 % number, 45 % text and 35 %
	 * star row.
	 */
	public void setTaskDisplay(Rect display) {
		panel = new Rect(display.left + gc.padding, display.top + gc.padding, display.right - gc.padding,
				display.bottom - gc.padding);
		// Example panel height 200: the number takes 40 from the top, the text the next 90, and
		// the stars the last 70.
		int numberBottom = panel.top + Math.round(panel.height() * 0.2f);
		int textBottom = numberBottom + Math.round(panel.height() * 0.45f);
		// number, text and starRow are inset one more padding at the sides; the number also starts
		// one padding below the panel top, and the star row ends one padding above its bottom.
		number = new Rect(panel.left + gc.padding, panel.top + gc.padding, panel.right - gc.padding, numberBottom);
		text = new Rect(number.left, numberBottom, number.right, textBottom);
		starRow = new Rect(number.left, textBottom, number.right, panel.bottom - gc.padding);
		numberTextSize = 0;
		taskTextSize = 0;
		taskDisplay = display;
	}
	
	public void draw(Canvas c, MathCoach app) {
		Aufgabenliste liste = app.getCurrentList();
		Aufgabe task = liste.getCurrentTask();
		Paint paint = gc.layoutGc.headingPaint;
		
		if (numberTextSize == 0) {
			// Measured with fixed samples of the longest kind of string, so every task number and
			// every task with numbers of up to three places fits.
			numberTextSize = gc.calculateTextSize(number.width(), number.height(), paint, "10/10");
			taskTextSize = gc.calculateTextSize(text.width(), text.height(), paint, "888 + 888 = 888");
		}
		
		c.drawBitmap(gc.panelBitmap, null, panel, gc.cPaint);
		
		paint.setShader(gc.borderShader[0]);
		paint.setTextSize(numberTextSize);
		gc.layouter.drawText(c, (liste.currentTask + 1) + "/" + GameConstants.MAX_STARS, number, paint,
				gc.layoutGc.shadowPaint, gc.small_padding);
		
		// The task is null before the list's first start; then only the number and the stars are
		// drawn.
		if (task != null) {
			paint.setShader(gc.textShader[gc.currentShaderCount]);
			paint.setTextSize(taskTextSize);
			gc.layouter.drawText(c, task.getText(), text, paint, gc.layoutGc.shadowPaint, gc.small_padding);
		}
		
		// The stars not won yet are shown faint, so the row also tells how many tasks are left.
		// The stars keep their size unless the row is too narrow or low for it.
		int size = Math.min(gc.starBitmap.getWidth(), Math.min(starRow.width() / GameConstants.MAX_STARS, starRow.height()));
		// Centres the stars across the row; what the integer division leaves over is split on both
		// sides.
		int x = starRow.left + (starRow.width() - size * GameConstants.MAX_STARS) / 2;
		int y = starRow.top + (starRow.height() - size) / 2;
		for (int i = 0; i < GameConstants.MAX_STARS; i++) {
			star.set(x + i * size, y, x + (i + 1) * size, y + size);
			// Stars not yet won get alpha 60 of 255.
			gc.cPaint.setAlpha(i < liste.runStars ? 255 : 60);
			c.drawBitmap(gc.starBitmap, null, star, gc.cPaint);
		}
		// cPaint is shared with other drawing, so its full alpha is restored.
		gc.cPaint.setAlpha(255);
	}
	
	/**
	 * Writes text in the middle half of area, the big star of the after-game screen.
	 */
	public void drawResult(Canvas c, Rect area, String result) {
		// Recomputed only when a different Rect object comes in.
		if (area != resultArea) {
			// A quarter is cut at each side, a third off the top and a quarter off the bottom, so
			// the text sits a little below the middle of the area.
			resultText = new Rect(area.left + area.width() / 4, area.top + area.height() / 3,
					area.right - area.width() / 4, area.bottom - area.height() / 4);
			// Sized once per area with the sample "10/10".
			resultTextSize = gc.calculateTextSize(resultText.width(), resultText.height(), gc.layoutGc.headingPaint, "10/10");
			resultArea = area;
		}
		gc.layoutGc.headingPaint.setShader(gc.redTextShader[gc.currentShaderCount]);
		gc.layoutGc.headingPaint.setTextSize(resultTextSize);
		gc.layouter.drawText(c, result, resultText, gc.layoutGc.headingPaint, gc.layoutGc.shadowPaint, gc.small_padding);
	}
}
