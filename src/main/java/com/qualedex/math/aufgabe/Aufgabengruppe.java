/*
 * Groups the LISTEN task lists of one category and number range and builds them with the range
 * taken from BEREICHE by group index. It sums their stars for the selection tiles, and currentList
 * picks which list a run plays.
 */
package com.qualedex.math.aufgabe;

import com.qualedex.math.GameConstants;
import com.qualedex.math.GraphicsConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;

/**
 * The LISTEN lists of one category and number range.
 */
public class Aufgabengruppe {
	public static final int LISTEN = 3;
	/** The upper bound of each group's numbers, in group order: bis 10, bis 20, bis 100, bis 1000. */
	static final int[] BEREICHE = {10, 20, 100, 1000};
	
	public int currentList;
	
	private MathCoach app;
	private int gruppe;
	Aufgabenliste[] listen = new Aufgabenliste[LISTEN];
	
	/**
	 * gruppe indexes BEREICHE, so it must be 0 to 3.
	 */
	Aufgabengruppe(GraphicsConstants gc, MathCoach app, int kategorie, int gruppe) {
		this.app = app;
		this.gruppe = gruppe;
		for (int i = 0; i < LISTEN; i++)
			listen[i] = new Aufgabenliste(gc, app, kategorie, BEREICHE[gruppe], i);
	}
	
	public String getName() {
		// gruppe also indexes the groupNames resource array, which must list the groups in the
		// same order.
		return app.getResources().getStringArray(R.array.groupNames)[gruppe];
	}
	
	/**
	 * While the app is locked only the first group of each category is open.
	 */
	public boolean isLocked() {
		return GameConstants.IS_LOCKED && gruppe != 0;
	}
	
	public Aufgabenliste getList(int i) {
		return listen[i];
	}
	
	public Aufgabenliste getCurrentList() {
		return listen[currentList];
	}
	
	public int getStars() {
		int sum = 0;
		for (int i = 0; i < LISTEN; i++)
			sum += listen[i].stars;
		return sum;
	}
	
	public int getMaxStars() {
		// The best every list can reach, added up over the lists, so it matches what getStars
		// counts.
		return LISTEN * GameConstants.MAX_STARS;
	}
}
