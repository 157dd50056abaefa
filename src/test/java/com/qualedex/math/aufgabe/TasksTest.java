/*
 * Tests the task lists: playing them by touch and by hardware keys, stars and how they are stored,
 * the lock on groups, keeping a game across recreation, and the rate dialog, plus the rules for
 * generating and checking tasks and for number words. keys builds the key codes of a right or a
 * wrong answer from a task's own fields, and playByKeys uses it to play a whole list of ten
 * through actionKeyCode. One test may launch several Hosts, so all of them are kept and stopped at
 * tearDown, which also locks the groups again.
 */
package com.qualedex.math.aufgabe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.qualedex.math.Calculator;
import com.qualedex.math.GameConstants;
import com.qualedex.math.Host;
import com.qualedex.math.MathCoach;
import com.qualedex.math.NumberToTextConverter;
import com.qualedex.math.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tasks: playing a list, keys, stars, lock, rotation, rate dialog, and the task rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class TasksTest {
	/**
	 * Every launched host, including the one returned by recreate, so that tearDown can stop each
	 * game thread.
	 */
	private final List<Host> hosts = new ArrayList<>();
	private ActivityController<MathCoach> c;

	@After
	public void tearDown() {
		for (Host h : hosts) h.stop();
		if (c != null) c.get().getGameView().stopThreads();
		GameConstants.IS_LOCKED = true;
	}

	private Host launch() {
		Host h = Host.launch();
		hosts.add(h);
		return h;
	}

	/** The key codes of the right answer, or of a wrong one; digits as numpad keys when asked. */
	private static int[] keys(MathCoach app, Aufgabe a, boolean right, boolean numpad) {
		// An operator task takes one key: operators 1 to 4 map to numpad add, subtract, multiply
		// and divide, e.g. operator 3 gives NUMPAD_MULTIPLY.
		if (a.gefragt == Aufgabe.OPERATOR)
			return new int[] {new int[] {KeyEvent.KEYCODE_NUMPAD_ADD, KeyEvent.KEYCODE_NUMPAD_SUBTRACT,
					KeyEvent.KEYCODE_NUMPAD_MULTIPLY, KeyEvent.KEYCODE_NUMPAD_DIVIDE}[a.operator - 1]};
		// The asked field picks the number: the result, the second operand, or otherwise the
		// first.
		int n = a.gefragt == Aufgabe.ERGEBNIS ? a.ergebnis : a.gefragt == Aufgabe.ZAHL2 ? a.zahl2 : a.zahl1;
		// Zero-padded to the calculator's digit count, e.g. 7 becomes "07", or "007" with
		// hundreds; a wrong answer is one less than the right one.
		String s = String.format(app.getGc().calculator.hasHundreds ? "%03d" : "%02d", right ? n : n - 1);
		int[] k = new int[s.length()];
		for (int i = 0; i < k.length; i++)
			k[i] = (numpad ? KeyEvent.KEYCODE_NUMPAD_0 : KeyEvent.KEYCODE_0) + s.charAt(i) - '0';
		return k;
	}

	/** Plays the current list by hardware keys, the first `right` answers right. */
	private static void playByKeys(MathCoach app, int right) {
		app.toGame();
		for (int i = 0; i < 10; i++) {
			assertTrue(app.actionKeyCode(KeyEvent.KEYCODE_ENTER)); // nothing entered: not checked
			assertFalse(app.getCurrentTask().checked);
			// Odd-numbered tasks use numpad digits and numpad enter, and even ones use the main
			// row.
			for (int k : keys(app, app.getCurrentTask(), i < right, i % 2 == 1))
				assertTrue(app.actionKeyCode(k));
			assertTrue(app.actionKeyCode(i % 2 == 1 ? KeyEvent.KEYCODE_NUMPAD_ENTER : KeyEvent.KEYCODE_ENTER));
			assertTrue(app.getCurrentTask().checked);
			// runStars counts the right answers so far, capped at right: with right = 7, the
			// eighth task still shows 7.
			assertEquals(Math.min(i + 1, right), app.getCurrentList().runStars);
			assertFalse(app.actionKeyCode(KeyEvent.KEYCODE_5)); // checked: keys wait for OK
			assertTrue(app.actionKeyCode(KeyEvent.KEYCODE_ENTER));
		}
	}

	@Test
	public void aListIsPlayedByTouchToTheAfterGameScreen() {
		Host h = launch();
		MathCoach app = h.app;
		h.tap(app.getGc().title);
		h.frame();
		h.tap(app.getGc().aufgabenkategorielayout.getTiles()[2]);
		h.frame();
		h.tap(app.getGc().aufgabengruppelayout.getTiles()[0]);
		h.frame();
		h.tap(app.getGc().aufgabenlistelayout.getTiles()[1]);
		assertEquals(3, GameConstants.gameStatus);
		Aufgabenliste liste = app.getCurrentList();
		// Category 2, group 0, list 1 is the list those taps lead to.
		assertSame(app.aufgabengruppenliste.getGroup(2, 0).getList(1), liste);
		Calculator calc = app.getGc().calculator;
		for (int i = 0; i < 10; i++) {
			assertEquals(i, liste.currentTask);
			h.frame();
			// The fifth task (i = 4) gets a wrong answer, hence 9 stars; each key code is mapped
			// back to a calculator key through getKeyCode over all 16 keys.
			for (int k : keys(app, liste.getCurrentTask(), i != 4, false))
				for (int j = 0; j < 16; j++)
					if (calc.getKeyCode(j) == k) h.tap(calc.key[j]);
			h.tap(calc.ok);
			assertTrue(liste.getCurrentTask().checked);
			h.frame();
			h.tap(calc.ok);
		}
		assertEquals(GameConstants.IN_AFTER_GAME, GameConstants.gameStatus);
		assertEquals(9, liste.runStars);
		assertEquals(9, liste.stars);
		h.frame();
		// On the after-game screen a tap anywhere, here at (0, 0), returns to task select.
		h.tap(0, 0);
		assertEquals(GameConstants.IN_TASK_SELECT, GameConstants.gameStatus);
	}

	@Test
	public void hardwareKeysPlayAListAndItKeepsItsBest() {
		MathCoach app = launch().app;
		// A run with 7 right answers gives 7 stars; a later run with 3 lowers only runStars, and
		// stars keep the best, 7.
		playByKeys(app, 7);
		assertEquals(GameConstants.IN_AFTER_GAME, GameConstants.gameStatus);
		assertEquals(7, app.getCurrentList().stars);
		assertTrue(app.actionKeyCode(KeyEvent.KEYCODE_ENTER));
		assertEquals(GameConstants.IN_TASK_SELECT, GameConstants.gameStatus);
		playByKeys(app, 3);
		assertEquals(3, app.getCurrentList().runStars);
		assertEquals(7, app.getCurrentList().stars);
	}

	@Test
	public void starsComeBackAtTheNextStartUntilDeleted() {
		c = Robolectric.buildActivity(MathCoach.class).setup();
		c.get().aufgabengruppenliste.getGroup(2, 1).getList(2).stars = 8;
		// The stars must be written while this activity shuts down and read by the next activity's
		// setup.
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(MathCoach.class).setup();
		MathCoach app = c.get();
		assertEquals(8, app.aufgabengruppenliste.getCategoryStars(2));
		app.showDeleteConfirmation();
		// Confirming the delete clears the stars, and the next start reads 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(MathCoach.class).setup();
		assertEquals(0, c.get().aufgabengruppenliste.getCategoryStars(2));
	}

	@Test
	public void lockedGroupsAskForTheUnlock() {
		Host h = launch();
		MathCoach app = h.app;
		Host.idle();
		app.toGroupSelect();
		h.frame();
		h.tap(app.getGc().aufgabengruppelayout.getTiles()[1]);
		// A locked tile shows the unlock dialog and stays on group select, while the open first
		// tile leads on to task select.
		assertSame(app.unlock, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GameConstants.IN_GROUP_SELECT, GameConstants.gameStatus);
		h.tap(app.getGc().aufgabengruppelayout.getTiles()[0]);
		assertEquals(GameConstants.IN_TASK_SELECT, GameConstants.gameStatus);
	}

	@Test
	public void rotationDuringAGameKeepsIt() throws Exception {
		Host h = launch();
		MathCoach app = h.app;
		// Category 4, list 2; two tasks are answered right.
		app.aufgabengruppenliste.currentCategory = 4;
		app.getCurrentGroup().currentList = 2;
		app.toGame();
		for (int i = 0; i < 2; i++) {
			for (int k : keys(app, app.getCurrentTask(), true, false)) app.actionKeyCode(k);
			app.actionKeyCode(KeyEvent.KEYCODE_ENTER);
			// OK is pressed again only after the first task, so the game rests on task 1, checked,
			// with 2 stars.
			if (i == 0) app.actionKeyCode(KeyEvent.KEYCODE_ENTER);
		}
		List<String> texts = new ArrayList<>();
		// Texts from before the recreation, to prove that the same list is kept and not a newly
		// generated one.
		for (int i = 0; i < 10; i++) texts.add(app.getCurrentList().aufgaben[i].getText());
		h = h.recreate();
		// The new host is added as well, so tearDown stops both game threads.
		hosts.add(h);
		app = h.app;
		assertEquals(3, GameConstants.gameStatus);
		assertEquals(4, app.aufgabengruppenliste.currentCategory);
		assertEquals(2, app.getCurrentGroup().currentList);
		Aufgabenliste liste = app.getCurrentList();
		for (int i = 0; i < 10; i++) assertEquals(texts.get(i), liste.aufgaben[i].getText());
		assertEquals(1, liste.currentTask);
		assertEquals(2, liste.runStars);
		assertTrue(liste.getCurrentTask().checked);
		// Enter on the checked task moves on to task 2.
		app.actionKeyCode(KeyEvent.KEYCODE_ENTER);
		assertEquals(2, liste.currentTask);
	}

	@Test
	public void theRateDialogShowsOnceAfterTheSixthList() {
		MathCoach app = launch().app;
		// Seven lists all answered right; the dialog is expected after the sixth only, and reset
		// clears the latest dialog so the seventh list proves that it does not come back.
		for (int n = 1; n <= 7; n++) {
			playByKeys(app, 10);
			assertEquals(n == 6, ShadowAlertDialog.getLatestAlertDialog() != null);
			if (n == 6) {
				assertEquals(app.getString(R.string.rateTheGame),
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
				ShadowAlertDialog.reset();
			}
		}
	}

	// The rules

	@Test
	public void generatedTasksKeepTheirRangeAndForm() {
		MathCoach app = launch().app;
		Calculator calc = app.getGc().calculator;
		for (int k = 0; k < 5; k++)
			for (int g = 0; g < 4; g++)
				for (int l = 0; l < 3; l++) {
					Aufgabenliste liste = app.aufgabengruppenliste.getGroup(k, g).getList(l);
					// The largest value allowed in each group: 10, 20, 100, 999.
					int max = new int[] {10, 20, 100, 999}[g];
					// Marks which operators occur over 40 starts of the list; index 0 is never an
					// operator.
					boolean[] ops = new boolean[5];
					for (int r = 0; r < 40; r++) {
						liste.start();
						// Starting a list sets the calculator's mode and, outside category 4,
						// turns on hundreds for groups 2 and 3.
						assertEquals(k == 4 ? Calculator.MODE_OPERATOR : Calculator.MODE_NUMBERS, calc.mode);
						if (k < 4) assertEquals(g >= 2, calc.hasHundreds);
						for (Aufgabe a : liste.aufgaben) {
							assertTrue(a.zahl1 >= 1 && a.zahl2 >= 1 && a.ergebnis >= 0);
							assertTrue(a.zahl1 <= max && a.zahl2 <= max && a.ergebnis <= max);
							// Division must come out whole, e.g. zahl1 8, zahl2 4, ergebnis 2
							// gives 8 = 4 × 2.
							if (a.operator == 4) assertEquals(a.zahl1, a.zahl2 * a.ergebnis);
							// In categories 0 to 3 the list index is the gefragt value; category 4
							// always asks for the operator.
							assertEquals(k == 4 ? Aufgabe.OPERATOR : l, a.gefragt);
							ops[a.operator] = true;
						}
					}
					// Category k below 4 uses only operator k + 1; category 4 uses operators 1 and
					// 2 except in list 1, and 3 and 4 except in list 0, so list 2 mixes all four.
					boolean[] expected = k < 4 ? new boolean[] {false, k == 0, k == 1, k == 2, k == 3}
							: new boolean[] {false, l != 1, l != 1, l != 0, l != 0};
					assertArrayEquals(expected, ops);
				}
	}

	@Test
	public void anAnswerIsRightWhenTheEquationHolds() {
		MathCoach app = launch().app;
		Aufgabenliste liste = app.aufgabengruppenliste.getGroup(0, 1).getList(0);
		// The arguments are list, zahl1, operator, zahl2 and the asked field; "2 ? 2 = 4" holds
		// for operator 1 and operator 3, since 2 + 2 and 2 × 2 both give 4.
		Aufgabe op = new Aufgabe(liste, 2, 1, 2, Aufgabe.OPERATOR);
		assertEquals("2 ? 2 = 4", op.getText());
		assertTrue(op.isRight(1) && op.isRight(3) && !op.isRight(2) && !op.isRight(4));
		Aufgabe plus = new Aufgabe(liste, 7, 1, 5, Aufgabe.ZAHL2);
		assertEquals("7 + ? = 12", plus.getText());
		assertTrue(plus.isRight(5) && !plus.isRight(4));
		Aufgabe minus = new Aufgabe(liste, 12, 2, 5, Aufgabe.ZAHL1);
		assertEquals("? - 5 = 7", minus.getText());
		assertTrue(minus.isRight(12) && !minus.isRight(2));
		Aufgabe geteilt = new Aufgabe(liste, 8, 4, 8, Aufgabe.ZAHL2);
		assertEquals("8 ÷ ? = 1", geteilt.getText());
		// The answer 8 makes 8 ÷ 8 = 1 hold; 0 must be rejected rather than divided by.
		assertTrue(geteilt.isRight(8) && !geteilt.isRight(0) && !geteilt.isRight(3));
		assertEquals("3 x 4 = ?", new Aufgabe(liste, 3, 3, 4, Aufgabe.ERGEBNIS).getText());
	}

	@Test
	public void starsRoundTripThroughThePreferences() {
		MathCoach app = launch().app;
		Aufgabengruppenliste gl = app.aufgabengruppenliste;
		// Gives each of the 60 lists (5 categories × 4 groups × 3 lists) its own count from 0 to
		// 10, e.g. i = 17 is category 1, group 1, list 2 with 6 stars.
		for (int i = 0; i < 60; i++) gl.getGroup(i / 12, i / 3 % 4).getList(i % 3).stars = i % 11;
		SharedPreferences prefs = app.getSharedPreferences("t", 0);
		SharedPreferences.Editor e = prefs.edit();
		gl.savePreferences(e);
		e.commit();
		gl.clearStars();
		for (int k = 0; k < 5; k++) assertEquals(0, gl.getCategoryStars(k));
		// Null preferences leave the cleared stars at 0.
		gl.retrievePreferences(null);
		assertEquals(0, gl.getCategoryStars(0));
		gl.retrievePreferences(prefs);
		for (int i = 0; i < 60; i++) assertEquals(i % 11, gl.getGroup(i / 12, i / 3 % 4).getList(i % 3).stars);
	}

	@Test
	public void onlyTheFirstGroupIsOpenWhileLocked() {
		MathCoach app = launch().app;
		for (boolean locked : new boolean[] {true, false}) {
			// IS_LOCKED is static; tearDown sets it true again after this sets it false.
			GameConstants.IS_LOCKED = locked;
			for (int k = 0; k < 5; k++)
				for (int g = 0; g < 4; g++)
					assertEquals(locked && g > 0, app.aufgabengruppenliste.getGroup(k, g).isLocked());
		}
	}

	@Test
	public void numbersInGermanWords() {
		String[] w = {"NULL", "EINS", "SIEBZEHN", "EINUNDZWANZIG", "DREISSIG", "EINHUNDERT",
				"SIEBENHUNDERTSIEBENUNDSIEBZIG", "EINHUNDERTEINS"};
		int[] n = {0, 1, 17, 21, 30, 100, 777, 101};
		// The words are upper case with SS, e.g. 30 is DREISSIG; for "en" the digits come back
		// unchanged.
		for (int i = 0; i < n.length; i++) assertEquals(w[i], NumberToTextConverter.numberToText(n[i], "de"));
		assertEquals("777", NumberToTextConverter.numberToText(777, "en"));
	}
}
