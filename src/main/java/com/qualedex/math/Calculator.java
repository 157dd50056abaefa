/*
 * Draws an on-screen keypad on an Android Canvas and turns its touches and hardware key codes into
 * either a number of up to three digits or one arithmetic operator code. Touches are hit-tested
 * against the key rectangles and mapped through getKeyCode into actionKeyCode, which is also the
 * entry point for hardware keys. actionKeyCode fills the hundreds, tens and ones slots that
 * getNumber reads and that the draw methods render. createPaints must run first because it stores
 * the GraphicsConstants that GenerateScaledImages and every draw method read; GenerateScaledImages
 * then builds the rectangles and bitmaps the drawing needs. A special state set from outside
 * colours the fields and blocks touch input, and saveState and restoreState move the entry through
 * a Bundle.
 */
package com.qualedex.math;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualedex.game.App;

public class Calculator {
	/**
	 * Host used for string lookups in getChar, drawZiffern and drawTextNumber; actionKeyCode and
	 * onTouchEvent use the MathCoach passed to them instead.
	 */
	private MathCoach app;
	
	/**
	 * In MODE_NUMBERS keys fill digit slots; in MODE_OPERATOR an operator code from
	 * keyCodeToOperator is kept in the ones slot and only the right-hand field is used.
	 */
	public static final int MODE_NUMBERS = 0;
	public static final int MODE_OPERATOR = 1;
	
    /** Display attributes */
	private GraphicsConstants gc;
	/**
	 * Shared by all draw methods and overwritten by each one right after it sets its paint's text
	 * size, so it only describes the paint measured last.
	 */
	Paint.FontMetrics fontMetrics;
	
	private Bitmap keyWhiteBitmap, keyBlackBitmap, keyGreyBitmap, keyOrangeBitmap, keyOKBitmap;
	private Bitmap backgroundBitmap, numberFieldBitmap, redNumberFieldBitmap, greenNumberFieldBitmap, backspaceBitmap;
	
	private Shader calculatorShader;
	public Paint numberTextPaint, numberTextShadowPaint;
	private Paint calculatorPaint, keyTextPaint, ziffernTextPaint;
	
	private Shader[] keyShader;
	
	private int innerXOffset, innerYOffset;
	/**
	 * Which digit positions exist: an absent position is neither drawn nor filled and adds nothing
	 * to getNumber, so hasHundreds false gives a two-digit entry.
	 */
	public boolean hasHundreds = true, hasTens = true, hasOnes = true;
	public int mode = MODE_NUMBERS;
	
	/**
	 * NO_ANSWER draws plain fields and accepts touches; WRONG_ANSWER and RIGHT_ANSWER draw red or
	 * green fields, and onTouchEvent ignores input while either is set.
	 */
	public static int NO_ANSWER = 0;
	public static int WRONG_ANSWER = 1;
	public static int RIGHT_ANSWER = 2;
	
	public static int SPECIAL_STATE_DURATION = 1000;
	
	public Rect calculator, ok;
	private Rect numbers, numberText, keyPad;
	
	private Rect[] ziffern;
	public Rect[] key;
	
	/**
	 * Each slot holds 0 to 9, or -1 when empty; in operator mode ones holds 1 to 4. The Filled
	 * flags, not the -1 value, decide whether a slot counts.
	 */
	private int hundreds, tens, ones, operator;
	private boolean hundredsFilled, tensFilled, onesFilled;
	
	String dtString;
	/**
	 * A size of 0 means not yet computed; each draw method computes its size once on first use and
	 * reuses it on later frames.
	 */
	private int numberWordTextSize, ziffernTextSize, keyTextSize, labelTextSize;
	
	private int currentState;
	
	/**
	 * Only stores the host; paints, layout rectangles and bitmaps stay null until createPaints and
	 * GenerateScaledImages run.
	 */
	Calculator(MathCoach app) {
		this.app = app;
	}
	
	/**
	 * Digits fill left to right, so with hasOnes set a filled ones slot means every present slot
	 * is full; with hasOnes false this stays false in number mode.
	 */
	public boolean numberFilled() {
		return onesFilled;
	}
	
	/**
	 * Has to be reset with clearSpecialState or clear before touches are accepted again.
	 */
	public void setSpecialState(int state) {
		currentState = state;
	}
	
	/**
	 * Returns to input mode and empties every slot through clear, so the next answer starts blank.
	 */
	public void clearSpecialState() {
		currentState = NO_ANSWER;
		clear();
	}
	
	/**
	 * Absent positions are skipped, so with hasHundreds false only tens and ones must be filled.
	 * Any other mode value returns false.
	 */
	private boolean numberIsValid() {
		boolean ret = false;
		if (mode == MODE_NUMBERS)
			ret = (!hasHundreds || hundredsFilled) &&
					(!hasTens || tensFilled) &&
					(!hasOnes || onesFilled);
		else if (mode == MODE_OPERATOR)
			ret = onesFilled;
		return ret;
	}
	
	/**
	 * Adds only the present positions: digits 3, 0, 7 with all three present give 307; with
	 * hasHundreds false, tens 4 and ones 2 give 42. An incomplete entry returns -1, and in
	 * operator mode the stored operator code is returned.
	 */
	public int getNumber() {
		int ret = -1;
		if (numberIsValid()) {
			if (mode == MODE_NUMBERS) {
				ret = 0;
				if (hasHundreds) ret += hundreds*100;
				if (hasTens) ret += tens*10;
				if (hasOnes) ret += ones;
			} else if (mode == MODE_OPERATOR)
				ret = ones;
		}
		return ret;
	}
	
	/**
	 * -1 marks every slot empty, and the state goes back to NO_ANSWER so fields draw plain and
	 * touches work.
	 */
	public void clear() {
		hundreds = -1;
		tens = -1;
		ones = -1;
		
		hundredsFilled = false;
		tensFilled = false;
		onesFilled = false;
		
		currentState = NO_ANSWER;
	}
	
	/**
	 * KEYS_PER_COLUMN counts five layout rows: four rows of keys plus the OK row, so
	 * NUMBER_OF_KEYS covers only the 16 keys in the top four rows.
	 */
	public final int KEYS_PER_ROW = 4;
	public final int KEYS_PER_COLUMN = 5;
	public final int NUMBER_OF_KEYS = KEYS_PER_ROW * 4;
	private final int ANZAHL_ZIFFERN = 3;
	
	/**
	 * Returns true when the code was consumed. playSound[4] is raised for an accepted entry or
	 * deletion and playSound[0] for a rejected one; ENTER is only acknowledged, since nothing here
	 * checks the answer.
	 */
	public boolean actionKeyCode(int keycode, MathCoach app) {		
		if (mode == MODE_NUMBERS) {
			if (keyCodeIsNumber(keycode) || keyCodeIsNumpadNumber(keycode)) {
				if (keyCodeIsNumpadNumber(keycode)) {
					// Maps a numpad code onto the matching top-row code so one "keycode-KEYCODE_0"
					// below covers both: KEYCODE_NUMPAD_5 becomes KEYCODE_5 and then digit 5.
					keycode = keycode-KeyEvent.KEYCODE_NUMPAD_0;
					keycode += KeyEvent.KEYCODE_0;
				}
				// Each digit goes into the leftmost present empty slot: with hasHundreds false,
				// typing 4 then 2 gives tens 4 and ones 2, and a third digit hits the last branch.
				if (hasHundreds && !hundredsFilled) {
					hundreds = keycode-KeyEvent.KEYCODE_0;
					hundredsFilled = true;
					app.getSc().playSound[4] = true;
					return true;
				} else if (hasTens && !tensFilled) {
					tens = keycode-KeyEvent.KEYCODE_0;
					tensFilled = true;
					app.getSc().playSound[4] = true;
					return true;
				} else if (hasOnes && !onesFilled) {
					ones = keycode-KeyEvent.KEYCODE_0;
					onesFilled = true;
					app.getSc().playSound[4] = true;
					return true;
				} else {
					app.getSc().playSound[0] = true;
					return true;
				}
			} else if (keycode == KeyEvent.KEYCODE_DEL) { //Backspace
				if (hasOnes && onesFilled) {
					ones = -1;
					onesFilled = false;
					app.getSc().playSound[4] = true;
					return true;
				} else if (hasTens && tensFilled) {
					tens = -1;
					tensFilled = false;
					app.getSc().playSound[4] = true;
					return true;
				} else if (hasHundreds && hundredsFilled) {
					hundreds = -1;
					hundredsFilled = false;
					app.getSc().playSound[4] = true;
					return true;
				} else {
					app.getSc().playSound[0] = true;
					return true;
				}
			} else if (keyCodeIsOperator(keycode)) {
				app.getSc().playSound[0] = true;
				return true;
			} else if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				return true;
			}
		} else if (mode == MODE_OPERATOR) {
			// One operator is stored in the ones slot; a second operator is rejected until
			// backspace clears the first.
			if (keyCodeIsOperator(keycode)) {
				if (!onesFilled) {
					ones = keyCodeToOperator(keycode);
					onesFilled = true;
					app.getSc().playSound[4] = true;
					return true;
				} else {
					app.getSc().playSound[0] = true;
					return true;
				}
			} else if (keycode == KeyEvent.KEYCODE_DEL) { //Backspace
				if (onesFilled) {
					ones = -1;
					onesFilled = false;
					app.getSc().playSound[4] = true;
					return true;
				} else {
					app.getSc().playSound[0] = true;
					return true;
				}
			} else if (keyCodeIsNumber(keycode) || keycode == KeyEvent.KEYCODE_NUMPAD_EQUALS) {
				app.getSc().playSound[0] = true;
				return true;
			} else if (keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
				return true;
			}
		}
		// Any unmatched code gives false, so the caller can handle it. ENTER still gives true when
		// mode holds neither value, for example -1 after restoreState found no "mode" key.
		return keycode == KeyEvent.KEYCODE_ENTER || keycode == KeyEvent.KEYCODE_NUMPAD_ENTER;
	}
	
	/**
	 * Touch coordinates go through the same actionKeyCode path as hardware keys. Its return value
	 * is ignored, so any hit on a key counts as handled.
	 */
	public boolean onTouchEvent(MotionEvent event, MathCoach app) {
		final float x = event.getX();
	    final float y = event.getY();
	    
		if (currentState == NO_ANSWER) {
			for (int i = 0; i < NUMBER_OF_KEYS; i++)
				if (key[i].contains(Math.round(x), Math.round(y))) {
					actionKeyCode(getKeyCode(i), app);
					return true;
				}
			// The OK rectangle sends ENTER, which actionKeyCode only acknowledges.
			if (ok.contains(Math.round(x), Math.round(y))) {
				actionKeyCode(KeyEvent.KEYCODE_ENTER, app);
				return true;
			}
		}
		// False for touches outside every key, or for any touch while a special state is shown.
		return false;
	}
	
	
	
	/**
	 * Key labels in row-major order of the 4 by 4 grid: 7 8 9 ÷ / 4 5 6 x / 1 2 3 - / 0 < = +.
	 * Indexes must stay aligned with getKeyCode and the key colours in drawCalculatorBackground.
	 * Index 13 is never drawn as text, and anything out of range gives "X".
	 */
	public String getChar(int p) {
		if (p == 0)
			return "7";
		else if (p == 1)
			return "8";
		else if (p == 2)
			return "9";
		else if (p == 3)
			return app.getRString(R.string.divisionsymbol);
		else if (p == 4)
			return "4";
		else if (p == 5)
			return "5";
		else if (p == 6)
			return "6";
		else if (p == 7)
			return "x";
		else if (p == 8)
			return "1";
		else if (p == 9)
			return "2";
		else if (p == 10)
			return "3";
		else if (p == 11)
			return "-";
		else if (p == 12)
			return "0";
		else if (p == 13)
			return "<";
		else if (p == 14)
			return "=";
		else if (p == 15)
			return "+";
		else
			return "X";
	}
	
	/**
	 * Stores gc, which GenerateScaledImages and every draw method read, so this has to run before
	 * either. The shadow paint is black at alpha 150 and key text white at alpha 200.
	 */
	public void createPaints(GraphicsConstants gc) {
		this.gc = gc;
		
		numberTextPaint = new Paint();
		numberTextPaint.setAntiAlias(false);
		numberTextPaint.setDither(true);
		numberTextPaint.setFilterBitmap(true);
		numberTextPaint.setTypeface(gc.FONT_BOLD);
		numberTextPaint.setColor(0xffffffff);
		
		numberTextShadowPaint = new Paint();
		numberTextShadowPaint.setAntiAlias(false);
		numberTextShadowPaint.setDither(true);
		numberTextShadowPaint.setFilterBitmap(true);
		numberTextShadowPaint.setTypeface(gc.FONT_BOLD);
		numberTextShadowPaint.setColor(0xff000000);
		numberTextShadowPaint.setAlpha(150);
		
		calculatorPaint = new Paint();
		calculatorPaint.setAntiAlias(false);
		calculatorPaint.setDither(true);
		calculatorPaint.setFilterBitmap(true);
		
		keyTextPaint = new Paint();
		keyTextPaint.setAntiAlias(false);
		keyTextPaint.setDither(true);
		keyTextPaint.setFilterBitmap(true);
		keyTextPaint.setTypeface(gc.FONT_BOLD);
		keyTextPaint.setColor(0xffffffff);
		keyTextPaint.setAlpha(200);
		
		ziffernTextPaint = new Paint();
		ziffernTextPaint.setAntiAlias(false);
		ziffernTextPaint.setDither(true);
		ziffernTextPaint.setFilterBitmap(true);
		ziffernTextPaint.setTypeface(gc.FONT_BOLD);
		ziffernTextPaint.setColor(0xff0000ff);
		ziffernTextPaint.setAlpha(255);
	}
	
	/**
	 * After this the draw methods dereference null paints, so createPaints must run again before
	 * the next frame.
	 */
	public void releasePaints() {
		numberTextPaint = null;
		numberTextShadowPaint = null;
		calculatorPaint = null;
		keyTextPaint = null;
		ziffernTextPaint = null;
	}
	
	/**
	 * Each bitmap is recycled and nulled; GenerateScaledImages must run again before any draw
	 * method uses them.
	 */
	public void releaseScaledBitmaps() {
		if (keyWhiteBitmap != null) keyWhiteBitmap.recycle();
		keyWhiteBitmap = null;
		if (keyBlackBitmap != null) keyBlackBitmap.recycle();
		keyBlackBitmap = null;
		if (keyGreyBitmap != null) keyGreyBitmap.recycle();
		keyGreyBitmap = null;
		if (keyOrangeBitmap != null) keyOrangeBitmap.recycle();
		keyOrangeBitmap = null;
		if (keyOKBitmap != null) keyOKBitmap.recycle();
		keyOKBitmap = null;
		
		if (backgroundBitmap != null) backgroundBitmap.recycle();
		backgroundBitmap = null;
		if (numberFieldBitmap != null) numberFieldBitmap.recycle();
		numberFieldBitmap = null;
		if (redNumberFieldBitmap != null) redNumberFieldBitmap.recycle();
		redNumberFieldBitmap = null;
		if (greenNumberFieldBitmap != null) greenNumberFieldBitmap.recycle();
		greenNumberFieldBitmap = null;
		if (backspaceBitmap != null) backspaceBitmap.recycle();
		backspaceBitmap = null;
		
		if (GameConstants.SHOW_LOG)
			Log.i("QUALEDEX GAME", "Calculator: Bitmaps released");
	}
	
	/**
	 * Labels sit in the gap between the bottom of the digit fields and the top of the first key
	 * row, and are sized so that a fixed sample string fits that width and gap.
	 */
	public void drawZiffernLabels(Canvas c, App app) {
		final String FAILURE = "FAILURE";
		if (labelTextSize == 0)
			labelTextSize = gc.calculateTextSize(ziffern[0].width(), key[0].top-ziffern[0].bottom,
					numberTextPaint, "xHUNDERTERx");
		numberTextPaint.setTextSize(labelTextSize);
		numberTextShadowPaint.setTextSize(labelTextSize);
		
		// Baseline centring throughout this class uses top + (height − (ascent + descent)) / 2:
		// for height 56, ascent −30 and descent 8 the baseline is 39, so the glyphs span 9 to 47
		// around the middle at 28.
		fontMetrics = numberTextPaint.getFontMetrics();
		
		if (mode == MODE_NUMBERS) {
			for (int i = 0; i < ANZAHL_ZIFFERN; i++) {
				String ziffer = FAILURE;
				if (i == 0)
					ziffer = app.getRString(R.string.hundreds);
				else if (i == 1)
					ziffer = app.getRString(R.string.tens);
				else if (i == 2)
					ziffer = app.getRString(R.string.ones);
				// Only present positions get a label, matching the fields drawZiffernBackground
				// draws.
				if ((i == 0 && hasHundreds) || (i == 1 && hasTens) || (i == 2 && hasOnes)) {
					// The shadow is drawn first, shifted one small_padding right and one further
					// down than the main text, so the main text overlaps it.
					c.drawText(ziffer, ziffern[i].left + (ziffern[i].width()-numberTextPaint.measureText(ziffer))/2.0f + gc.small_padding,
							ziffern[i].bottom + (labelTextSize - (fontMetrics.ascent + fontMetrics.descent))/2.0f + gc.small_padding*2,
							numberTextShadowPaint);
					// The border shader is set only on the main paint, so the shadow stays flat
					// translucent black.
					numberTextPaint.setShader(gc.borderShader[0]);
					c.drawText(ziffer, ziffern[i].left + (ziffern[i].width()-numberTextPaint.measureText(ziffer))/2.0f,
							ziffern[i].bottom + (labelTextSize - (fontMetrics.ascent + fontMetrics.descent))/2.0f + gc.small_padding,
							numberTextPaint);
				}
			}
		} else if (mode == MODE_OPERATOR) {
			// In operator mode one label is centred under the right-hand field, the only field
			// used.
			c.drawText(app.getRString(R.string.operator), ziffern[2].left + (ziffern[2].width()-numberTextPaint.measureText(app.getRString(R.string.operator)))/2.0f + gc.small_padding,
					ziffern[2].bottom + (labelTextSize - (fontMetrics.ascent + fontMetrics.descent))/2.0f + gc.small_padding*2,
					numberTextShadowPaint);
			numberTextPaint.setShader(gc.borderShader[0]);
			c.drawText(app.getRString(R.string.operator), ziffern[2].left + (ziffern[2].width()-numberTextPaint.measureText(app.getRString(R.string.operator)))/2.0f,
					ziffern[2].bottom + (labelTextSize - (fontMetrics.ascent + fontMetrics.descent))/2.0f + gc.small_padding,
					numberTextPaint);
		}
	}
	
	/**
	 * Size comes from fitting the single glyph "8" into a field minus two paddings of height, so
	 * every digit fits.
	 */
	public void drawZiffern(Canvas c) {
		if (ziffernTextSize == 0)
			ziffernTextSize = gc.calculateTextSize(ziffern[0].width(), ziffern[0].height()-gc.padding*2,
					ziffernTextPaint, "8");
		ziffernTextPaint.setTextSize(ziffernTextSize);
		
		fontMetrics = ziffernTextPaint.getFontMetrics();
		
		// gc.currentShaderCount selects which gradient from gc's blue shader array colours the
		// digits.
		ziffernTextPaint.setShader(gc.blueTextShader[gc.currentShaderCount]);
		
		// ziffer is reassigned on each pass but drawn only for a filled, present slot, so the -1
		// of an empty slot never appears.
		if (mode == MODE_NUMBERS) {
			String ziffer = "X";
			for (int i = 0; i < ANZAHL_ZIFFERN; i++) {
				if (i == 0)
					ziffer = String.valueOf(hundreds);
				else if (i == 1)
					ziffer = String.valueOf(tens);
				else if (i == 2)
					ziffer = String.valueOf(ones);
				if ((i == 0 && hasHundreds && hundredsFilled) || (i == 1 && hasTens && tensFilled)
						|| (i == 2 && hasOnes && onesFilled))
					c.drawText(ziffer,
							ziffern[i].left + (ziffern[i].width()-ziffernTextPaint.measureText(ziffer))/2.0f,
							ziffern[i].top + (ziffern[i].height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
							ziffernTextPaint);
			}
		} else if (mode == MODE_OPERATOR) {
			// The operator code in ones is turned into its symbol and centred in the right-hand
			// field.
			if (onesFilled) {
				String ziffer = NumberToTextConverter.operatorToSymbol(ones, app);
				c.drawText(ziffer,
						ziffern[2].left + (ziffern[2].width()-ziffernTextPaint.measureText(ziffer))/2.0f,
						ziffern[2].top + (ziffern[2].height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
						ziffernTextPaint);
			}
		}
	}
	
	/**
	 * Draws the whole entry as words, sized once against a fixed long sample string that must fit
	 * the strip above the fields minus side margins.
	 */
	public void drawTextNumber(Canvas c, String locale) {
		if (numberWordTextSize == 0)
			numberWordTextSize = gc.calculateTextSize(numberText.width()-innerXOffset*2,
					numberText.height()-gc.padding,
					numberTextPaint, "SIEBENHUNDERTSIEBENUNDSIEBZIG");
		numberTextPaint.setTextSize(numberWordTextSize);
		numberTextShadowPaint.setTextSize(numberWordTextSize);
			
		fontMetrics = numberTextPaint.getFontMetrics();
		
		// Digits fill left to right, so a filled ones slot means getNumber is valid and not -1 in
		// either mode, given hasOnes in number mode.
		if ((mode == MODE_NUMBERS && onesFilled) || (mode == MODE_OPERATOR && onesFilled)) {
			if (mode == MODE_NUMBERS)
				dtString = NumberToTextConverter.numberToText(getNumber(), locale);
			else if (mode == MODE_OPERATOR)
				dtString = NumberToTextConverter.operatorToText(getNumber(), app);
			
			// Shadow first at a small_padding offset, then the shaded main text over it.
			c.drawText(dtString,
					numberText.left + (numberText.width()-numberTextPaint.measureText(dtString))/2.0f + gc.small_padding,
					numberText.top + (numberText.height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f + gc.small_padding,
					numberTextShadowPaint);
			numberTextPaint.setShader(gc.borderShader[0]);
			c.drawText(dtString,
					numberText.left + (numberText.width()-numberTextPaint.measureText(dtString))/2.0f,
					numberText.top + (numberText.height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
					numberTextPaint);
		}
	}
	
	/**
	 * Sized against "-X-" so the widest label fits a key. Index 13 is skipped because backspace is
	 * a bitmap.
	 */
	public void drawKeyCharacters(Canvas c, App app) {
		if (keyTextSize == 0)
			keyTextSize = gc.calculateTextSize(key[0].width(), key[0].height(),
					keyTextPaint, "-X-");
		keyTextPaint.setTextSize(keyTextSize);
		fontMetrics = keyTextPaint.getFontMetrics();
		for (int i = 0; i < NUMBER_OF_KEYS; i++) {
			if (i != 13)
				c.drawText(getChar(i), key[i].left + (key[i].width()-keyTextPaint.measureText(getChar(i)))/2.0f,
						key[i].top + (key[i].height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
						keyTextPaint);
		}
		// Integer halving centres the square backspace bitmap on key 13, dropping up to one pixel.
		c.drawBitmap(backspaceBitmap,
				key[13].left + (key[13].width()-backspaceBitmap.getWidth())/2, 
				key[13].top + (key[13].height()-backspaceBitmap.getHeight())/2, gc.cPaint);
	}
	
	/**
	 * Shows a continue label in red once the answer was checked, otherwise the check label.
	 */
	public void drawOKKeyText(Canvas c, App app, boolean answerWasChecked) {
		if (keyTextSize == 0)
			keyTextSize = gc.calculateTextSize(key[0].width(), key[0].height(),
					keyTextPaint, "-X-");
		keyTextPaint.setTextSize(keyTextSize);
		fontMetrics = keyTextPaint.getFontMetrics();
		
		// Metrics are taken at full key size before shrinking to 80 percent, so the vertical
		// centring uses the larger metrics: a size of 30 draws at 24.
		keyTextPaint.setTextSize(Math.round(keyTextSize*0.8f));
		if (answerWasChecked) {
			keyTextPaint.setShader(gc.redTextShader[gc.currentShaderCount]);
			c.drawText(app.getRString(R.string.continueX),
					ok.left + (ok.width()-keyTextPaint.measureText(app.getRString(R.string.continueX)))/2.0f,
					ok.top + (ok.height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
					keyTextPaint);
			// Clears the red shader so later drawing with keyTextPaint, such as the key labels, is
			// not tinted.
			keyTextPaint.setShader(null);
		} else
			c.drawText(app.getRString(R.string.testEntry),
					ok.left + (ok.width()-keyTextPaint.measureText(app.getRString(R.string.testEntry)))/2.0f,
					ok.top + (ok.height() - (fontMetrics.ascent + fontMetrics.descent))/2.0f,
					keyTextPaint);
	}
	
	/**
	 * Picks the field bitmap by state; a state other than the three constants draws no field.
	 */
	private void drawZiffernBackground(Canvas c) {
		if (mode == MODE_NUMBERS) {
			for (int i = 0; i < ANZAHL_ZIFFERN; i++) {			
				if ((i == 0 && hasHundreds) || (i == 1 && hasTens) || (i == 2 && hasOnes)) {
					if (currentState == NO_ANSWER)
						c.drawBitmap(numberFieldBitmap, ziffern[i].left, ziffern[i].top, gc.cPaint);
					else if (currentState == WRONG_ANSWER)
						c.drawBitmap(redNumberFieldBitmap, ziffern[i].left, ziffern[i].top, gc.cPaint);
					else if (currentState == RIGHT_ANSWER)
						c.drawBitmap(greenNumberFieldBitmap, ziffern[i].left, ziffern[i].top, gc.cPaint);
				}
			}
		} else if (mode == MODE_OPERATOR) {
			if (currentState == NO_ANSWER)
				c.drawBitmap(numberFieldBitmap, ziffern[2].left, ziffern[2].top, gc.cPaint);
			else if (currentState == WRONG_ANSWER)
				c.drawBitmap(redNumberFieldBitmap, ziffern[2].left, ziffern[2].top, gc.cPaint);
			else if (currentState == RIGHT_ANSWER)
				c.drawBitmap(greenNumberFieldBitmap, ziffern[2].left, ziffern[2].top, gc.cPaint);
		}
	}
	
	/** Draws the changing parts of the calculator */
	public void drawCalculator(Canvas c, long timeInMillisSinceStart,
			App app, boolean answerWasChecked) {
		//Background and numberfields
		drawZiffernBackground(c);
		
		//Draw labels of ziffern
		drawZiffernLabels(c, app);
		
		//Draw textnumber
        drawTextNumber(c, app.getRString(R.string.locale));
        	
	    //Draw entered digits
	    drawZiffern(c);
	    
	    //Draw text on ok key
	    drawOKKeyText(c, app, answerWasChecked);

		// The overlay is drawn last, over the keys painted by drawCalculatorBackground, so after a
		// check the keypad looks dimmed while the OK key stays as drawn.
		if (answerWasChecked)
			whitenKeys(c);
			
	}
	
	/**
	 * gc.cPaint is shared by every bitmap draw in this class, so its alpha is put back to 255 once
	 * the overlay is drawn; only the 16 keys are covered, not OK.
	 */
	private void whitenKeys(Canvas c) {
		gc.cPaint.setColor(0xff000000);
		gc.cPaint.setAlpha(150);
		for (int i = 0; i < NUMBER_OF_KEYS; i++)
			c.drawBitmap(keyBlackBitmap, key[i].left, key[i].top, gc.cPaint);
		gc.cPaint.setAlpha(255);
	}
	
	/**
	 * Right-column keys 3, 7, 11 and 15 (÷ x - +) are orange, backspace and equals are black, and
	 * digits are grey; labels go on top last.
	 */
	public void drawCalculatorBackground(Canvas c, App app) {
		c.drawBitmap(backgroundBitmap, calculator.left, calculator.top, gc.cPaint);
	    //Draw orange/black/grey keyboard keys
	    for (int i = 0; i < NUMBER_OF_KEYS; i++) {			
			if (i == 3 || i == 7 || i == 11 || i == 15) { //Orange keys
					c.drawBitmap(keyOrangeBitmap, key[i].left, key[i].top, gc.cPaint);
			} else if (i == 13 || i == 14) { //Black keys
				c.drawBitmap(keyBlackBitmap, key[i].left, key[i].top, gc.cPaint);
			} else { //Grey keys
				c.drawBitmap(keyGreyBitmap, key[i].left, key[i].top, gc.cPaint);
			}
	    }
	    
	    //OK key
	    c.drawBitmap(keyOKBitmap, ok.left, ok.top, gc.cPaint);
         
	    drawKeyCharacters(c, app);
	}
	
	/**
	 * Builds the layout and scaled bitmaps. Example: 800 by 480, not fullscreen, zero offsets
	 * gives margins of 20 and a calculator rect of 480,0 to 800,480, that is 320 by 480.
	 */
	public void GenerateScaledImages(int screenWidth, int screenHeight,
			int offsetX, int offsetY, boolean drawOnFullscreen) {
		final float percent = 0.025f;
		
		// Both margins come from the screen width: 0.025 × 800 = 20.
		innerXOffset = Math.round(percent*screenWidth);
		innerYOffset = Math.round(percent*screenWidth);
		
		//Hauptfeld
		if (drawOnFullscreen) {
			// Fullscreen puts the calculator in the bottom 60 percent of the height; otherwise it
			// takes the right 40 percent of the width.
			calculator = new Rect(offsetX, Math.round(screenHeight*0.4f)+offsetY, screenWidth+offsetX, screenHeight+offsetY);
		} else {
			calculator = new Rect(Math.round(screenWidth*0.6f)+offsetX, offsetY, screenWidth+offsetX, screenHeight+offsetY);
		}
		calculatorShader = new LinearGradient(calculator.left, calculator.top, calculator.right, calculator.bottom,
				Color.argb(255, 50, 50, 255), Color.argb(255, 20, 20, 155), Shader.TileMode.MIRROR);
		
		//Zahlenfeld
		numbers = new Rect(calculator.left, calculator.top+Math.round(calculator.height()*0.07f),
				calculator.right, calculator.top+Math.round(calculator.height()*0.27f));
		//Dreistellige Zahl
		int ZAHL_WIDTH = (numbers.width() - 4*innerXOffset)/3;
		ziffern = new Rect[ANZAHL_ZIFFERN];
		//Ziffernfelder
		for (int i = 0; i < ANZAHL_ZIFFERN; i++) {
			// Three equal fields with margins between and at both edges: (320 − 4·20)/3 = 80 wide,
			// and numbers spans round(480·0.07)=34 to round(480·0.27)=130, so fields run 500–580,
			// 600–680, 700–780 horizontally and 54 to 110 vertically.
			ziffern[i] = new Rect(numbers.left + innerXOffset*(i+1) + ZAHL_WIDTH*i,
				numbers.top + innerYOffset,
				numbers.left + innerXOffset*(i+1) + ZAHL_WIDTH*(i+1),
				numbers.bottom - innerYOffset); 
		}
		
		//Textzahl Feld
		numberText = new Rect(calculator.left, calculator.top, calculator.right, ziffern[0].top);
		
		//Keypad
		keyPad = new Rect(calculator.left, calculator.top+Math.round(calculator.height()*0.3f), calculator.right,
				calculator.top+ calculator.height());
		// With keyPad from round(480·0.3)=144 to 480 (336 high), each key is (320 − 5·20)/4 = 55
		// wide.
		final int BUTTON_WIDTH = (keyPad.width() - (KEYS_PER_ROW+1)*innerXOffset)/KEYS_PER_ROW;
		// Height is split over five rows with six gaps, counting the OK row: (336 − 6·20)/5 = 43.
		final int BUTTON_HEIGHT = (keyPad.height() - (KEYS_PER_COLUMN+1)*innerXOffset)/KEYS_PER_COLUMN;
		
		key = new Rect[NUMBER_OF_KEYS];
		
		keyShader = new Shader[KEYS_PER_ROW * KEYS_PER_COLUMN]; 
		
		// Only four rows of keys are built, indexed x + 4y to match getChar and getKeyCode. The OK
		// row after the loop spans all four columns: top 144 + 5·20 + 4·43 = 416, bottom 459, left
		// 500, right 780.
		for (int y = 0; y < KEYS_PER_ROW; y++)
			for (int x = 0; x < KEYS_PER_ROW; x++) {
				key[x+KEYS_PER_ROW*y] = new Rect(keyPad.left + innerXOffset*(x+1) + BUTTON_WIDTH*x,
						keyPad.top + innerYOffset*(y+1) + BUTTON_HEIGHT*y,
						keyPad.left + innerXOffset*(x+1) + BUTTON_WIDTH*(x+1),
						keyPad.top + innerYOffset*(y+1) + BUTTON_HEIGHT*(y+1));
				keyShader[x+KEYS_PER_ROW*y] = new RadialGradient(
						key[x+KEYS_PER_ROW*y].left + key[x+KEYS_PER_ROW*y].width()/2,
						key[x+KEYS_PER_ROW*y].top + key[x+KEYS_PER_ROW*y].height()/2,
						150.0f,
						Color.argb(255, 90, 90, 90),
						Color.argb(255, 30, 30, 30),
						Shader.TileMode.REPEAT);
			}
		
		//OK
		ok = new Rect(keyPad.left + innerXOffset, keyPad.top + innerYOffset*KEYS_PER_COLUMN + BUTTON_HEIGHT*(KEYS_PER_COLUMN-1),
				keyPad.left + innerXOffset*KEYS_PER_ROW + BUTTON_WIDTH*KEYS_PER_ROW,
				keyPad.top + innerYOffset*(KEYS_PER_COLUMN-1+1) + BUTTON_HEIGHT*(KEYS_PER_COLUMN-1+1));
				
		Bitmap tempBitmap; //Used for generating scaled bitmaps
		
		// Each image is decoded, scaled to its rectangle, and the source recycled only when
		// createScaledBitmap returned a new object, since it can return the source itself when
		// sizes already match. gc.plusPercent is called once per bitmap, ten times in all.
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.key_white_light, gc.bitmapOptions);
		keyWhiteBitmap = Bitmap.createScaledBitmap(tempBitmap, key[0].width(), key[0].height(), true);
		if (tempBitmap != keyWhiteBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.key_black_light, gc.bitmapOptions);
		keyBlackBitmap = Bitmap.createScaledBitmap(tempBitmap, key[0].width(), key[0].height(), true);
		if (tempBitmap != keyBlackBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.key_orange_light, gc.bitmapOptions);
		keyOrangeBitmap = Bitmap.createScaledBitmap(tempBitmap, key[0].width(), key[0].height(), true);
		if (tempBitmap != keyOrangeBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.key_grey_light, gc.bitmapOptions);
		keyGreyBitmap = Bitmap.createScaledBitmap(tempBitmap, key[0].width(), key[0].height(), true);
		if (tempBitmap != keyGreyBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.large_key_black, gc.bitmapOptions);
		// The OK bitmap is scaled to the wide OK rectangle, not the key size.
		keyOKBitmap = Bitmap.createScaledBitmap(tempBitmap, ok.width(), ok.height(), true);
		if (tempBitmap != keyOKBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		///////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.calculator_background, gc.bitmapOptions);
		// Background matches the calculator rect; the three field bitmaps below use ziffern[0]'s
		// size, since all fields share the same width and height.
		backgroundBitmap = Bitmap.createScaledBitmap(tempBitmap, calculator.width(), calculator.height(), true);
		if (tempBitmap != backgroundBitmap) tempBitmap.recycle();
		gc.plusPercent();
			
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.calculator_numberfield, gc.bitmapOptions);
		numberFieldBitmap = Bitmap.createScaledBitmap(tempBitmap, ziffern[0].width(), ziffern[0].height(), true);
		if (tempBitmap != numberFieldBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.calculator_numberfield_red, gc.bitmapOptions);
		redNumberFieldBitmap = Bitmap.createScaledBitmap(tempBitmap, ziffern[0].width(), ziffern[0].height(), true);
		if (tempBitmap != redNumberFieldBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.calculator_numberfield_green, gc.bitmapOptions);
		greenNumberFieldBitmap = Bitmap.createScaledBitmap(tempBitmap, ziffern[0].width(), ziffern[0].height(), true);
		if (tempBitmap != greenNumberFieldBitmap) tempBitmap.recycle();
		gc.plusPercent();
		
		int backspaceDimensions;
		// Square side is the shorter key side minus four paddings: a 55 by 43 key with padding 4
		// gives 43 − 16 = 27.
		if (key[0].width() > key[0].height()) backspaceDimensions = key[0].height()-4*gc.padding;
		else backspaceDimensions = key[0].width()-4*gc.padding;
		
		tempBitmap = BitmapFactory.decodeResource(gc.context.getResources(), R.drawable.key_back, gc.bitmapOptions);
		backspaceBitmap = Bitmap.createScaledBitmap(tempBitmap, backspaceDimensions, backspaceDimensions, true);
		if (tempBitmap != backspaceBitmap) tempBitmap.recycle();
		gc.plusPercent();
	}
	
	/**
	 * Stores the entry, mode, state and which positions exist under fixed keys that restoreState
	 * reads back.
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();
		map.putInt("hundreds", hundreds);
		map.putInt("tens", tens);
		map.putInt("ones", ones);
		map.putInt("operator", operator);
		map.putInt("mode", mode);
		map.putInt("currentState", currentState);
			
		map.putBoolean("hundredsFilled", hundredsFilled);
		map.putBoolean("tensFilled", tensFilled);
		map.putBoolean("onesFilled", onesFilled);
			
		map.putBoolean("hasHundreds", hasHundreds);
		map.putBoolean("hasTens", hasTens);
		map.putBoolean("hasOnes", hasOnes);
		
		return map;
	}
	
	/**
	 * A null Bundle leaves everything unchanged. Missing keys fall back to -1 and false, so a
	 * Bundle without "mode" leaves mode at -1, which neither mode branch matches.
	 */
	public void restoreState(Bundle icicle) {
		if (icicle != null) {
			hundreds = icicle.getInt("hundreds", -1);
			tens = icicle.getInt("tens", -1);
			ones = icicle.getInt("ones", -1);
			operator = icicle.getInt("operator", -1);
			mode = icicle.getInt("mode", -1);
			currentState = icicle.getInt("currentState", -1);
			
			hundredsFilled = icicle.getBoolean("hundredsFilled", false);
			tensFilled = icicle.getBoolean("tensFilled", false);
			onesFilled = icicle.getBoolean("onesFilled", false);
			
			hasHundreds = icicle.getBoolean("hasHundreds", false);
			hasTens = icicle.getBoolean("hasTens", false);
			hasOnes = icicle.getBoolean("hasOnes", false);
		}
	}
	
	/**
	 * Digits map to top-row codes and operators to numpad codes, which actionKeyCode handles in
	 * both modes; out of range gives 0, which matches no branch there.
	 */
	public int getKeyCode(int p) {
		if (p == 0)
			return KeyEvent.KEYCODE_7;
		else if (p == 1)
			return KeyEvent.KEYCODE_8;
		else if (p == 2)
			return KeyEvent.KEYCODE_9;
		else if (p == 3)
			return KeyEvent.KEYCODE_NUMPAD_DIVIDE;
		else if (p == 4)
			return KeyEvent.KEYCODE_4;
		else if (p == 5)
			return KeyEvent.KEYCODE_5;
		else if (p == 6)
			return KeyEvent.KEYCODE_6;
		else if (p == 7)
			return KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
		else if (p == 8)
			return KeyEvent.KEYCODE_1;
		else if (p == 9)
			return KeyEvent.KEYCODE_2;
		else if (p == 10)
			return KeyEvent.KEYCODE_3;
		else if (p == 11)
			return KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
		else if (p == 12)
			return KeyEvent.KEYCODE_0;
		else if (p == 13)
			return KeyEvent.KEYCODE_DEL; //backspace
		else if (p == 14)
			return KeyEvent.KEYCODE_NUMPAD_EQUALS;
		else if (p == 15)
			return KeyEvent.KEYCODE_NUMPAD_ADD;
		else
			return 0;
	}
	
	/**
	 * KEYCODE_0 to KEYCODE_9 are consecutive, so a range test covers all ten digits.
	 */
	public boolean keyCodeIsNumber(int keycode) {
		return keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9;
	}
	
	/**
	 * The numpad digit codes are consecutive too, which the offset mapping in actionKeyCode relies
	 * on.
	 */
	public boolean keyCodeIsNumpadNumber(int keycode) {
		return keycode >= KeyEvent.KEYCODE_NUMPAD_0 && keycode <= KeyEvent.KEYCODE_NUMPAD_9;
	}
	
	/**
	 * Accepts both the numpad operator keys and the main-keyboard symbol keys.
	 */
	public boolean keyCodeIsOperator(int keycode) {
		return keycode == KeyEvent.KEYCODE_NUMPAD_ADD ||
				keycode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT ||
				keycode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY ||
				keycode == KeyEvent.KEYCODE_NUMPAD_DIVIDE ||
				keycode == KeyEvent.KEYCODE_PLUS ||
				keycode == KeyEvent.KEYCODE_MINUS ||
				keycode == KeyEvent.KEYCODE_STAR ||
				keycode == KeyEvent.KEYCODE_SLASH;
	}
	
	/**
	 * Add gives 1, subtract 2, multiply 3, divide 4; anything else gives -1.
	 */
	public int keyCodeToOperator(int keycode) {
		if (keycode == KeyEvent.KEYCODE_NUMPAD_ADD || keycode == KeyEvent.KEYCODE_PLUS)
			return 1;
		else if (keycode == KeyEvent.KEYCODE_NUMPAD_SUBTRACT || keycode == KeyEvent.KEYCODE_MINUS)
			return 2;
		else if (keycode == KeyEvent.KEYCODE_NUMPAD_MULTIPLY || keycode == KeyEvent.KEYCODE_STAR)
			return 3;
		else if (keycode == KeyEvent.KEYCODE_NUMPAD_DIVIDE || keycode == KeyEvent.KEYCODE_SLASH)
			return 4;
		return -1;
	}
	
}
