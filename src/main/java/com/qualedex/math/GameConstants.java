/*
 * Adds the numbers of the three selection screens and the after-game screen; GameView, GameThread
 * and Cursor compare gameStatus with them alongside IN_INTRO and IN_GAME from the base class.
 */
package com.qualedex.math;

import com.qualedex.game.BaseGameConstants;

/**
 * The statuses of this game on top of BaseGameConstants. It declares no static state of its own,
 * so GameConstants.gameStatus and BaseGameConstants.gameStatus are one field.
 */
public class GameConstants extends BaseGameConstants {
	public static final int IN_TASK_SELECT = 4;
	public static final int IN_GROUP_SELECT = 5;
	public static final int IN_CATEGORY_SELECT = 6;
	public static final int IN_AFTER_GAME = 10;
}
