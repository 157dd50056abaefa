/*
 * Owns the grid of task groups, category by range, and the selection state the screens read and
 * set. Two kinds of persistence: saveState and restoreState put only the current choice and the
 * current list's run into a Bundle. savePreferences and retrievePreferences store every list's
 * best stars as one string of fixed-width numbers. restoreState must set the choice before
 * restoring the list, since the list is found through currentCategory, currentGroup and
 * currentList.
 */
package com.qualedex.math.aufgabe;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.qualedex.math.GameConstants;
import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;

/**
 * All task groups: GRUPPEN number ranges in each of the KATEGORIEN categories. It keeps the
 * current choice and the stars of every list.
 */
public class Aufgabengruppenliste {
	/** Plus, Minus, Mal, Geteilt, Rechenzeichen, as in the string-array categories. */
	public static final int KATEGORIEN = 5;
	/** bis 10, bis 20, bis 100, bis 1000. */
	public static final int GRUPPEN = 4;
	/**
	 * The category index whose tasks ask for the operator; Aufgabenliste compares its kategorie
	 * with it.
	 */
	static final int RECHENZEICHEN = 4;
	
	public int availableGroups;
	public int currentCategory, currentGroup;
	
	private MathCoach app;
	private Aufgabengruppe[][] gruppen = new Aufgabengruppe[KATEGORIEN][GRUPPEN];
	
	public Aufgabengruppenliste(GraphicsConstants gc, MathCoach app) {
		this.app = app;
		for (int k = 0; k < KATEGORIEN; k++)
			for (int g = 0; g < GRUPPEN; g++)
				gruppen[k][g] = new Aufgabengruppe(gc, app, k, g);
		// Every group starts as available: 5 x 4 gives 20.
		availableGroups = KATEGORIEN * GRUPPEN;
	}
	
	public Aufgabengruppe getGroup(int category, int group) {
		return gruppen[category][group];
	}
	
	public Aufgabengruppe getCurrentGroup() {
		return gruppen[currentCategory][currentGroup];
	}
	
	public String getCategoryName(int category) {
		return app.getResources().getStringArray(R.array.categories)[category];
	}
	
	public int getCategoryStars(int category) {
		int sum = 0;
		for (int g = 0; g < GRUPPEN; g++)
			sum += gruppen[category][g].getStars();
		return sum;
	}
	
	public int getCategoryMaxStars() {
		return GRUPPEN * Aufgabengruppe.LISTEN * GameConstants.MAX_STARS;
	}
	
	public void clearStars() {
		for (int k = 0; k < KATEGORIEN; k++)
			for (int g = 0; g < GRUPPEN; g++)
				for (int l = 0; l < Aufgabengruppe.LISTEN; l++)
					gruppen[k][g].listen[l].stars = 0;
	}
	
	/**
	 * The current choice and, for the current list, its run: tasks, current task, right answers
	 * and checked flags.
	 */
	public Bundle saveState() {
		Bundle map = new Bundle();
		map.putInt("currentCategory", currentCategory);
		map.putInt("currentGroup", currentGroup);
		// Only the current list's run is stored; the other lists put no run into the Bundle.
		map.putInt("currentList", getCurrentGroup().currentList);
		map.putBundle("liste", getCurrentGroup().getCurrentList().saveState());
		return map;
	}
	
	public void restoreState(Bundle map) {
		if (map != null) {
			currentCategory = map.getInt("currentCategory", 0);
			currentGroup = map.getInt("currentGroup", 0);
			// The list index is set before getCurrentList is called, so the run is restored into
			// the list that was saved.
			getCurrentGroup().currentList = map.getInt("currentList", 0);
			getCurrentGroup().getCurrentList().restoreState(map.getBundle("liste"));
		}
	}
	
	/**
	 * The stars of all lists in one string of fixed-width intToString values, in category, group
	 * and list order.
	 */
	public void savePreferences(SharedPreferences.Editor editor) {
		StringBuilder sterne = new StringBuilder();
		for (int k = 0; k < KATEGORIEN; k++)
			for (int g = 0; g < GRUPPEN; g++)
				for (int l = 0; l < Aufgabengruppe.LISTEN; l++)
					sterne.append(GameConstants.intToString(gruppen[k][g].listen[l].stars));
		editor.putString("stars", sterne.toString());
	}
	
	/**
	 * Without preferences nothing is read. Missing values give 0 stars.
	 */
	public void retrievePreferences(SharedPreferences prefs) {
		if (prefs != null) {
			String sterne = prefs.getString("stars", null);
			int offset = 0;
			for (int k = 0; k < KATEGORIEN; k++)
				for (int g = 0; g < GRUPPEN; g++)
					for (int l = 0; l < Aufgabengruppe.LISTEN; l++) {
						// List l of group g in category k sits at value (k*GRUPPEN + g)*LISTEN +
						// l; category 1, group 0, list 2 is value 14, read at offset 14 *
						// INT_DIGITS.
						gruppen[k][g].listen[l].stars = GameConstants.stringToInt(sterne, offset, 0);
						offset += GameConstants.INT_DIGITS;
					}
		}
	}
}
