/*
 * Connects the game's threads and input to MathCoach: the create methods supply this game's thread
 * classes, saveState and restoreState pass the calculator's entry, and onTouchEvent turns a press
 * into the action of the current status. Touches are matched against the rectangles and layouts of
 * GraphicsConstants, so they work only once imagesCreated is set.
 */
package com.qualedex.math;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qualedex.framework.Storage;
import com.qualedex.game.App;
import com.qualedex.game.BaseGameThread;
import com.qualedex.game.BaseGameView;
import com.qualedex.game.BaseHelperThread;
import com.qualedex.game.BaseSoundThread;

/**
 * The view of the game: it makes the threads and turns touches into the actions of the screen
 * shown. The create methods run from BaseGameView's constructor, before any field here is set.
 */
public class GameView extends BaseGameView {
	
	public GameView(Context context, App app) {
		super(context, app);
	}
	
	@Override
	public BaseGameThread createGameThread(App a, Storage storage, String dbName, boolean checkUpdate) {
		return new GameThread(a, storage, dbName, checkUpdate);
	}
	
	@Override
	public BaseHelperThread createHelperThread() {
		return new BaseHelperThread();
	}
	
	@Override
	public BaseSoundThread createSoundThread() {
		return new BaseSoundThread();
	}
	
	@Override
	public GameThread getGameThread() {
		// The cast holds because createGameThread only makes GameThread.
		return (GameThread) super.getGameThread();
	}
	
	private MathCoach getApp() {
		return (MathCoach) getApplication();
	}
	
	/**
	 * A new run of the current list; it also sets up the calculator for the first task.
	 */
	public void startGame() {
		getApp().getCurrentList().start();
	}
	
	/**
	 * The calculator's entry; the tasks are kept by the Aufgabengruppenliste.
	 */
	@Override
	public Bundle saveState() {
		return getApp().getGc().calculator.saveState();
	}
	
	@Override
	public void restoreState(Bundle savedInstanceState) {
		getApp().getGc().calculator.restoreState(savedInstanceState);
	}
	
	/**
	 * Acts on the press of a finger once the images exist. Returns true when the touch hit
	 * something of the screen; menu touches raise the tap sound.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MathCoach app = getApp();
		GraphicsConstants gc = app.getGc();
		// Only the press counts: move and up events return false, and before the images exist
		// nothing can be hit.
		if (event.getAction() != MotionEvent.ACTION_DOWN || !gc.imagesCreated)
			return false;
		// Rounded to whole pixels for Rect.contains.
		int x = Math.round(event.getX());
		int y = Math.round(event.getY());
		int i;
		
		switch (GameConstants.gameStatus) {
		case GameConstants.IN_INTRO:
			// Any intro touch outside the sound and bigInfo areas goes on to category selection.
			if (gc.sound.contains(x, y))
				app.toggleSound();
			else if (gc.bigInfo.contains(x, y))
				app.showAboutDialog();
			else
				app.toCategorySelect();
			break;
		case GameConstants.IN_CATEGORY_SELECT:
			// A negative index, a touch between tiles, does nothing and plays no sound.
			i = gc.aufgabenkategorielayout.itemAt(x, y);
			if (i < 0)
				return false;
			app.aufgabengruppenliste.currentCategory = i;
			app.toGroupSelect();
			break;
		case GameConstants.IN_GROUP_SELECT:
			i = gc.aufgabengruppelayout.itemAt(x, y);
			if (i < 0)
				return false;
			// A locked group opens the unlock dialog and leaves currentGroup as it was.
			if (app.aufgabengruppenliste.getGroup(app.aufgabengruppenliste.currentCategory, i).isLocked()) {
				app.showUnlockDialog();
			} else {
				app.aufgabengruppenliste.currentGroup = i;
				app.toTaskSelect();
			}
			break;
		case GameConstants.IN_TASK_SELECT:
			i = gc.aufgabenlistelayout.itemAt(x, y);
			if (i < 0)
				return false;
			app.getCurrentGroup().currentList = i;
			// Posted: switchToDesiredGameStatus then calls toGame, which starts the run.
			GameConstants.desiredGameStatus = GameConstants.IN_GAME;
			app.layoutPost(app.changeStatus);
			break;
		case GameConstants.IN_GAME:
			// OK goes to the task, which checks the answer or, once checked, goes on.
			if (gc.calculator.ok.contains(x, y))
				return app.getCurrentTask().actionKeyCode(KeyEvent.KEYCODE_ENTER, app);
			// Other calculator touches return the calculator's answer, before the tap sound is
			// raised, so they play none.
			return gc.calculator.onTouchEvent(event, app);
		case GameConstants.IN_AFTER_GAME:
			// Any touch on the result screen goes back to the task list.
			app.toTaskSelect();
			break;
		default:
			return false;
		}
		// Raised after the action, since the status changes stop the sounds.
		app.getSc().playSound[3] = true;
		return true;
	}
}
