/*
 * Drives MathCoach's screens as a player would, through Host: taps at the rectangles the graphics
 * constants computed, D-pad and back keys sent to the activity, and pixels read from frames drawn
 * on the test thread. gameStatus is static in GameConstants and is read after each step to follow
 * the screen changes. startList jumps straight into a game by setting the current category, group
 * and list before calling toGame. tearDown stops the host's game thread and turns sound back on,
 * because the sound flags are static too.
 */
package com.qualedex.math;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.KeyEvent;

import com.qualedex.framework.AboutDialog;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens of GameView, GameThread, Cursor and the layouts, driven as a player does: touches
 * at the rectangles the layouts and the calculator computed, D-pad keys, and frames the game
 * thread draws.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class ScreensTest {
	private Host h;
	
	@After
	public void tearDown() {
		if (h != null)
			h.stop();
		GameConstants.playSFX = GameConstants.playMusic = true;
	}
	
	/**
	 * Each call draws a fresh frame, so it shows the state after the last tap or key.
	 */
	private int pixel(Rect r) {
		return h.frame().getPixel(r.centerX(), r.centerY());
	}
	
	private int[] pixels(Rect r) {
		// Copies the rectangle row by row with its width as the stride, e.g. a 10×4 rectangle
		// fills 40 entries.
		int[] p = new int[r.width() * r.height()];
		h.frame().getPixels(p, 0, r.width(), r.left, r.top, r.width(), r.height());
		return p;
	}
	
	/**
	 * Taps every one of the 16 keys whose label equals c; a label missing from the current layout
	 * taps nothing.
	 */
	private void tapKey(String c) {
		for (int i = 0; i < 16; i++)
			if (h.app.getGc().calculator.getChar(i).equals(c))
				h.tap(h.app.getGc().calculator.key[i]);
	}
	
	private void startList(int category, int group, int list) {
		// Category and group are set first because getCurrentGroup reads them to pick the group
		// whose list index is then set.
		h.app.aufgabengruppenliste.currentCategory = category;
		h.app.aufgabengruppenliste.currentGroup = group;
		h.app.getCurrentGroup().currentList = list;
		h.app.toGame();
	}
	
	@Test
	public void touchesLeadThroughAllScreens() {
		h = Host.launch();
		GraphicsConstants gc = h.app.getGc();
		// The sound button's pixels are taken before the tap so that a changed icon can be proved
		// afterwards.
		int[] soundOn = pixels(gc.sound);
		assertTrue(h.tap(gc.sound));
		assertFalse(GameConstants.playSFX);
		assertFalse(Arrays.equals(soundOn, pixels(gc.sound)));
		h.tap(gc.info);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		ShadowDialog.getLatestDialog().dismiss();
		assertEquals(2, GameConstants.gameStatus);
		
		// Title, then category tiles, then group tiles, then list tiles; each tap moves gameStatus
		// on to the next screen.
		h.tap(gc.title);
		assertEquals(6, GameConstants.gameStatus);
		h.tap(gc.aufgabenkategorielayout.getTiles()[3]);
		assertEquals(5, GameConstants.gameStatus);
		assertEquals(3, h.app.aufgabengruppenliste.currentCategory);
		h.tap(gc.aufgabengruppelayout.getTiles()[0]);
		assertEquals(4, GameConstants.gameStatus);
		h.tap(gc.aufgabenlistelayout.getTiles()[2]);
		assertEquals(3, GameConstants.gameStatus);
		assertSame(h.app.getCurrentGroup().getList(2), h.app.getCurrentList());
		// Category 3 asks operator 4, whose text shows ÷.
		assertTrue(h.app.getCurrentTask().getText().contains("÷"));
		
		// Back during a game only asks for confirmation; the status changes once the positive
		// button is clicked and the looper has run.
		h.app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, GameConstants.gameStatus);
		((AlertDialog) h.app.confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(4, GameConstants.gameStatus);
	}
	
	@Test
	public void playByTouch() {
		h = Host.launch();
		Calculator calculator = h.app.getGc().calculator;
		startList(0, 0, 0);
		for (int i = 0; i < 10; i++) {
			String[] text = h.app.getCurrentTask().getText().split(" ");
			// The task text reads "a + b = ?", so tokens 0 and 2 are the operands.
			int answer = Integer.parseInt(text[0]) + Integer.parseInt(text[2]);
			if (i == 0) {
				// Tens and ones up to 20; backspace empties both again.
				tapKey("7");
				// getNumber stays -1 until both digit places are filled, so 7 alone gives -1 and 7
				// followed by 3 gives 73.
				assertEquals(-1, calculator.getNumber());
				tapKey("3");
				assertEquals(73, calculator.getNumber());
				tapKey("<");
				tapKey("<");
				// The first answer is made one too high, so that task earns no star and the list
				// ends with 9.
				answer++;
			}
			// Tens then ones, e.g. 12 taps "1" and "2", and 5 taps "0" and "5".
			tapKey(String.valueOf(answer / 10));
			tapKey(String.valueOf(answer % 10));
			assertEquals(answer, calculator.getNumber());
			// The first OK checks the answer and the second moves on to the next task.
			h.tap(calculator.ok);
			assertTrue(h.app.getCurrentTask().checked);
			assertEquals(i, h.app.getCurrentList().runStars);
			h.tap(calculator.ok);
		}
		assertEquals(10, GameConstants.gameStatus);
		assertEquals(9, h.app.getCurrentList().stars);
		// The big star must be drawn: the pixel at its centre differs from the corner pixel at (2,
		// 2).
		assertNotEquals(h.frame().getPixel(2, 2), pixel(h.app.getGc().bigStar.area));
		h.tap(h.app.getGc().bigStar.area);
		assertEquals(4, GameConstants.gameStatus);
		
		// Group 2 has hundreds, so three digits make one number.
		startList(0, 2, 0);
		tapKey("1");
		tapKey("2");
		tapKey("3");
		assertEquals(123, calculator.getNumber());
		
		// Category 4 asks for operators: a digit leaves -1, and "+" gives operator 1.
		startList(4, 0, 0);
		tapKey("7");
		assertEquals(-1, calculator.getNumber());
		tapKey("+");
		assertEquals(1, calculator.getNumber());
	}
	
	@Test
	public void lockedGroupsStayLockedWhenNobodyPays() {
		h = Host.launch();
		GraphicsConstants gc = h.app.getGc();
		h.app.toGroupSelect();
		Rect[] tiles = gc.aufgabengruppelayout.getTiles();
		// Samples a quarter of the tile's height above its bottom, where the locked second tile
		// must look different from the open first one.
		int open = h.frame().getPixel(tiles[0].centerX(), tiles[0].bottom - tiles[0].height() / 4);
		assertNotEquals(open, h.frame().getPixel(tiles[1].centerX(), tiles[1].bottom - tiles[1].height() / 4));
		
		h.tap(tiles[1]);
		assertEquals(5, GameConstants.gameStatus);
		// Tapping a locked group keeps the group screen and shows the unlock dialog.
		assertTrue(h.app.unlock.isShowing());
		((AlertDialog) h.app.unlock).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// With no purchase completed, the positive button ends in the user-cancelled message, and
		// the group stays locked.
		assertEquals(h.app.getRString(R.string.userCancelledText),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(h.app.aufgabengruppenliste.getGroup(0, 1).isLocked());
		h.tap(tiles[1]);
		assertEquals(5, GameConstants.gameStatus);
	}
	
	private boolean key(int code) {
		// The result tells whether the activity acted on the key.
		return h.app.actionKeyCode(code);
	}
	
	@Test
	public void dpadMovesAVisibleCursorOnTelevision() {
		// TV mode is set before launch so that the activity starts with a visible cursor.
		shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
				.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		h = Host.launch();
		GraphicsConstants gc = h.app.getGc();
		Calculator calculator = gc.calculator;
		int title = h.frame().getPixel(gc.title.left, gc.title.centerY());
		int info = h.frame().getPixel(gc.info.left, gc.info.centerY());
		// The first right press moves the cursor from the title to the info button, so both
		// left-edge pixels change; a second right press has nowhere to go and returns false.
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertNotEquals(title, h.frame().getPixel(gc.title.left, gc.title.centerY()));
		assertNotEquals(info, h.frame().getPixel(gc.info.left, gc.info.centerY()));
		assertFalse(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT));
		// Left returns to the title, and centre presses it.
		assertTrue(key(KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(6, GameConstants.gameStatus);
		
		startList(0, 0, 0);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < 3; i++)
			assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(key(KeyEvent.KEYCODE_DPAD_RIGHT));
		// Right and then left must both succeed, so the cursor has a key beside it and comes back
		// to the same column.
		assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(70, calculator.getNumber());
		assertTrue(key(KeyEvent.KEYCODE_DPAD_DOWN));
		// After one more down the cursor is on the bottom row and a further down is refused;
		// centre on that key checks the task.
		assertFalse(key(KeyEvent.KEYCODE_DPAD_DOWN));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(h.app.getCurrentTask().checked);
	}
	
	/** Every item inside the screen and clear of the others. */
	private static void assertApart(Rect screen, Rect... items) {
		for (int i = 0; i < items.length; i++) {
			assertTrue(items[i].toShortString(), screen.contains(items[i]) && !items[i].isEmpty());
			for (int j = 0; j < i; j++)
				assertFalse(items[i] + " " + items[j], Rect.intersects(items[i], items[j]));
		}
	}
	
	/**
	 * Every screen's rectangles are read from the graphics constants right after launch, without
	 * visiting the screens.
	 */
	private void assertScreensFit() {
		GraphicsConstants gc = h.app.getGc();
		Rect screen = new Rect(0, 0, h.bitmap.getWidth(), h.bitmap.getHeight());
		assertApart(screen, gc.title, gc.sound, gc.info);
		assertApart(screen, gc.aufgabenkategorielayout.getTiles());
		assertApart(screen, gc.aufgabengruppelayout.getTiles());
		assertApart(screen, gc.aufgabenlistelayout.getTiles());
		assertApart(screen, gc.taskGc.taskDisplay, gc.calculator.calculator);
		assertApart(screen, gc.bigStar.area);
	}
	
	@Test
	public void eachScreenFitsBothOrientations() {
		h = Host.launch();
		assertScreensFit();
		// The first host is stopped here because h is then replaced and tearDown stops only the
		// latest one.
		h.stop();
		// Portrait qualifiers give a 720×1280 pixel screen for the second launch.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-port-xhdpi");
		h = Host.launch();
		assertTrue(h.app.getGc().portrait_mode);
		assertScreensFit();
	}
}
