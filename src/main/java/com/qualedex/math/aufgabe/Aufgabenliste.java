/*
 * Generates and runs one list of tasks. start fills aufgaben with random tasks from erzeugeAufgabe
 * and prepares the calculator for the first one. Each task's actionKeyCode calls weiter to step
 * on, and after the last task the run's right answers become the list's stars if they are more. A
 * run is saved to a Bundle, and rebuilt from it, as four ints and a checked flag per task.
 */
package com.qualedex.math.aufgabe;

import android.os.Bundle;

import com.qualedex.math.GameConstants;
import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;

import java.util.Random;

/**
 * MAX_STARS tasks of one category and range. List 1 asks the result, list 2 the second number,
 * list 3 the first; in Rechenzeichen every list asks the operator.
 */
public class Aufgabenliste {
	/** Best right answers of a finished run. */
	public int stars;
	/** Right answers of the current or last finished run. */
	public int runStars;
	public int currentTask;
	
	private GraphicsConstants gc;
	MathCoach app;
	/**
	 * nummer is the list index 0 to 2; it picks the list name and, outside Rechenzeichen, the
	 * asked part.
	 */
	private int kategorie, nummer;
	final int bereich;
	Aufgabe[] aufgaben;
	
	Aufgabenliste(GraphicsConstants gc, MathCoach app, int kategorie, int bereich, int nummer) {
		this.gc = gc;
		this.app = app;
		this.kategorie = kategorie;
		this.bereich = bereich;
		this.nummer = nummer;
	}
	
	public String getName() {
		return app.getResources().getStringArray(R.array.lists)[nummer];
	}
	
	public void start() {
		aufgaben = new Aufgabe[GameConstants.MAX_STARS];
		for (int i = 0; i < aufgaben.length; i++)
			aufgaben[i] = erzeugeAufgabe(gc.random);
		currentTask = 0;
		runStars = 0;
		// Each task sets the calculator for its own asked part, so this must run before any key
		// reaches the first task.
		getCurrentTask().prepareCalculator(gc.calculator);
	}
	
	/**
	 * Null until the list's first run.
	 */
	public Aufgabe getCurrentTask() {
		return aufgaben == null ? null : aufgaben[currentTask];
	}
	
	/**
	 * No number passes the range nor 999, no result is negative, factors start at 1 and
	 * divisions come out whole.
	 */
	Aufgabe erzeugeAufgabe(Random random) {
		// Plus, Minus, Mal and Geteilt are the operator codes 1 to 4.
		int operator = kategorie + 1;
		// Lists 0, 1 and 2 ask ERGEBNIS, ZAHL2 and ZAHL1, the constants with those values.
		int gefragt = nummer;
		if (kategorie == Aufgabengruppenliste.RECHENZEICHEN) {
			gefragt = Aufgabe.OPERATOR;
			// In Rechenzeichen the first list mixes + and -, the second x and ÷, and the third all
			// four.
			if (nummer == 0)
				operator = 1 + random.nextInt(2);
			else if (nummer == 1)
				operator = 3 + random.nextInt(2);
			else
				operator = 1 + random.nextInt(4);
		}
		// The bis 1000 range is cut to 999, so answers need at most three places.
		int max = Math.min(bereich, 999);
		int a, b;
		if (operator <= 2) {
			// a + b = summe, both parts from 1; minus runs it backwards: summe - a = b.
			int summe = 2 + random.nextInt(max - 1);
			a = 1 + random.nextInt(summe - 1);
			b = summe - a;
			if (operator == 2) {
				b = a;
				a = summe;
			}
		} else {
			// One factor up to the square root of max reaches every product up to max once the
			// two are swapped at random. Division runs the product backwards.
			int f1 = 1 + random.nextInt((int) Math.sqrt(max));
			// Example max 100: f1 runs from 1 to 10; f1 7 lets f2 run from 1 to 14, so the product
			// is at most 98.
			int f2 = 1 + random.nextInt(max / f1);
			if (random.nextBoolean()) {
				int t = f1;
				f1 = f2;
				f2 = t;
			}
			if (operator == 3) {
				a = f1;
				b = f2;
			} else {
				// The quotient a / b is the other factor, so it comes out whole: factors 7 and 14
				// give 98 ÷ 7 = 14.
				a = f1 * f2;
				b = f1;
			}
		}
		return new Aufgabe(this, a, operator, b, gefragt);
	}
	
	/**
	 * Goes on to the next task, or after the last one keeps the better stars and ends the run.
	 */
	void weiter() {
		if (currentTask < aufgaben.length - 1) {
			currentTask++;
			getCurrentTask().prepareCalculator(gc.calculator);
		} else {
			gc.calculator.clearSpecialState();
			// Stars only rise; a worse run leaves the best result in place.
			stars = Math.max(stars, runStars);
			app.toAfterGame();
			app.checkRateCounter();
		}
	}
	
	Bundle saveState() {
		Bundle map = new Bundle();
		map.putInt("currentTask", currentTask);
		map.putInt("runStars", runStars);
		if (aufgaben != null) {
			// Four ints per task, in the order restoreState reads them; the result is not stored
			// because the constructor computes it again.
			int[] zahlen = new int[aufgaben.length*4];
			boolean[] checked = new boolean[aufgaben.length];
			for (int i = 0; i < aufgaben.length; i++) {
				zahlen[i*4] = aufgaben[i].zahl1;
				zahlen[i*4+1] = aufgaben[i].operator;
				zahlen[i*4+2] = aufgaben[i].zahl2;
				zahlen[i*4+3] = aufgaben[i].gefragt;
				checked[i] = aufgaben[i].checked;
			}
			map.putIntArray("aufgaben", zahlen);
			map.putBooleanArray("checked", checked);
		}
		return map;
	}
	
	void restoreState(Bundle map) {
		if (map != null) {
			currentTask = map.getInt("currentTask", 0);
			runStars = map.getInt("runStars", 0);
			int[] zahlen = map.getIntArray("aufgaben");
			boolean[] checked = map.getBooleanArray("checked");
			if (zahlen != null && checked != null) {
				// The task count comes from the length of the checked array; currentTask and
				// runStars are restored even when no tasks were saved.
				aufgaben = new Aufgabe[checked.length];
				for (int i = 0; i < aufgaben.length; i++) {
					aufgaben[i] = new Aufgabe(this, zahlen[i*4], zahlen[i*4+1], zahlen[i*4+2], zahlen[i*4+3]);
					aufgaben[i].checked = checked[i];
				}
			}
		}
	}
}
