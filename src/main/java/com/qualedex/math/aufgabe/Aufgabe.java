/*
 * Holds one generated task, checks answers against it and handles the keys of the task screen.
 * Aufgabenliste creates it, and prepareCalculator sets up the shared Calculator before input.
 * actionKeyCode passes keys to the calculator until OK checks the entry, then marks the task
 * checked, so the next OK calls the list's weiter. The result is computed once in the constructor
 * and is the reference every answer is compared with.
 */
package com.qualedex.math.aufgabe;

import android.view.KeyEvent;

import com.qualedex.math.Calculator;
import com.qualedex.math.MathCoach;
import com.qualedex.math.NumberToTextConverter;

/**
 * One task zahl1 operator zahl2 = ergebnis with one part asked. Operator codes are those of
 * Calculator.keyCodeToOperator: 1 +, 2 -, 3 x, 4 ÷.
 */
public class Aufgabe {
	/**
	 * Values of gefragt; Aufgabenliste uses its list number 0 to 2 directly as one of the first
	 * three.
	 */
	static final int ERGEBNIS = 0;
	static final int ZAHL2 = 1;
	static final int ZAHL1 = 2;
	static final int OPERATOR = 3;
	
	/**
	 * The answer was checked; the OK key then reads "continue" and the next OK goes on.
	 */
	public boolean checked;
	
	private Aufgabenliste liste;
	final int zahl1, operator, zahl2, gefragt, ergebnis;
	
	Aufgabe(Aufgabenliste liste, int zahl1, int operator, int zahl2, int gefragt) {
		this.liste = liste;
		this.zahl1 = zahl1;
		this.operator = operator;
		this.zahl2 = zahl2;
		this.gefragt = gefragt;
		// Computed from the stored numbers even when another part is asked, so isRight can compare
		// any answer with it.
		ergebnis = rechne(zahl1, operator, zahl2);
	}
	
	/**
	 * -1 when the result is no whole number; it never matches, since no task has a negative
	 * result.
	 */
	static int rechne(int a, int op, int b) {
		if (op == 1)
			return a + b;
		else if (op == 2)
			return a - b;
		else if (op == 3)
			return a * b;
		else if (op == 4 && b != 0 && a % b == 0)
			return a / b;
		return -1;
	}
	
	/**
	 * Right when the equation holds with the answer, so 2 ? 2 = 4 takes + and x.
	 */
	boolean isRight(int antwort) {
		if (gefragt == ERGEBNIS)
			return antwort == ergebnis;
		else if (gefragt == ZAHL2)
			return rechne(zahl1, operator, antwort) == ergebnis;
		else if (gefragt == ZAHL1)
			return rechne(antwort, operator, zahl2) == ergebnis;
		// Any other gefragt is the operator case: the answer is taken as an operator code, so
		// entering 3 for 2 ? 2 = 4 is right.
		return rechne(zahl1, antwort, zahl2) == ergebnis;
	}
	
	/**
	 * For example "7 + ? = 12", or "7 ? 5 = 12" when the operator is asked.
	 */
	public String getText() {
		return (gefragt == ZAHL1 ? "?" : String.valueOf(zahl1)) + " "
				+ (gefragt == OPERATOR ? "?" : NumberToTextConverter.operatorToSymbol(operator, liste.app)) + " "
				+ (gefragt == ZAHL2 ? "?" : String.valueOf(zahl2)) + " = "
				+ (gefragt == ERGEBNIS ? "?" : String.valueOf(ergebnis));
	}
	
	/**
	 * Empties the entry and sets the places the range needs: tens and ones up to bis 20,
	 * hundreds, tens and ones above. An asked operator takes operator mode.
	 */
	public void prepareCalculator(Calculator calculator) {
		calculator.clearSpecialState();
		if (gefragt == OPERATOR) {
			calculator.mode = Calculator.MODE_OPERATOR;
		} else {
			calculator.mode = Calculator.MODE_NUMBERS;
			calculator.hasHundreds = liste.bereich > 20;
			calculator.hasTens = true;
			calculator.hasOnes = true;
		}
	}
	
	/**
	 * OK with a full entry checks it, OK after the check goes on to the next task. Everything
	 * else goes to the calculator until the answer is checked.
	 */
	public boolean actionKeyCode(int keyCode, MathCoach app) {
		Calculator calculator = app.getGc().calculator;
		if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
			if (checked) {
				liste.weiter();
				return true;
			} else if (calculator.numberFilled()) {
				if (isRight(calculator.getNumber())) {
					calculator.setSpecialState(Calculator.RIGHT_ANSWER);
					// A right answer is counted for the run only here; sound index 1 is the
					// right-answer effect of SoundConstants.
					liste.runStars++;
					app.getGc().triggerStars();
					app.getSc().playSound[1] = true;
				} else {
					calculator.setSpecialState(Calculator.WRONG_ANSWER);
					app.getSc().playSound[2] = true;
				}
				// Once checked, every key except OK returns false below, so the answer cannot
				// change before going on.
				checked = true;
				return true;
			}
		} else if (checked)
			return false;
		// OK with an entry that is not full also ends up here and goes to the calculator.
		return calculator.actionKeyCode(keyCode, app);
	}
}
