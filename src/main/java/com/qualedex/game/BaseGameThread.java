package com.qualedex.game;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualedex.framework.Storage;
import com.qualedex.math.GameConstants;

import java.util.Random;

/**
 * The thread that handles all drawing operations, non-repeating actions and
 * game logic in the classic gaming loop.
 */
public abstract class BaseGameThread extends Thread {

	public App app;
	private BaseGraphicsConstants gc;
	private BaseGameView gameView;
		
	/** A handle to the surface manager object we interact with */
	public SurfaceHolder surfaceHolder;
	public boolean gotSurface;
	
	public boolean checkUpdate;
	
	public String appName;
	public volatile boolean dropDead = false;
	
	public Storage storage = null;
	
	public long runs;
	public long elapsed;
	public long averageElapsed;
	public long previousTimestamp;
	
	public Random random;
	public long startTimestamp;
    public int lastPaintedStatus;
    
    public long now;
    public long secondsRun;
    
    private Canvas c;
    private int size;
    private Rect rect1, rect2;
    
    /**
	 * @param app The application that this needs to work with.
	 * @param storage Storage used for the update check
	 * @param appName Name passed to the update check
	 * @param checkUpdate Whether to check for an update on start
	 */
	public BaseGameThread(App app, Storage storage, String appName, boolean checkUpdate) {
		this.storage = storage;
		this.appName = appName;
		setApp(app);
		this.checkUpdate = checkUpdate;
	}

	/**
	 * Get a reference to the App.
	 * @return the app
	 */
	public App getApp() {
		return app;
	}

	/**
	 * Set the reference to the App.
	 * @param app the app to set
	 */
	public void setApp(App app) {
		this.app = app;
	}
	
	/**
	 * Get a reference to the game graphics view.
	 * @return
	 */
	public BaseGameView getGameView() {
		return gameView;
	}

	/**
	 * Set the new game graphics view.
	 * @param gameView
	 */
	public void setGameView(BaseGameView gameView) {
		this.gameView = gameView;
	}
	
	/**
	 * Get a reference to the graphics constants.
	 * @return gc - the graphics constants
	 */
	public BaseGraphicsConstants getGc() {
		return gc;
	}

	/**
	 * Set the graphics constants for this thread.
	 * @param gc the gc to set
	 */
	public void setGc(BaseGraphicsConstants gc) {
		this.gc = gc;
	}

	public void init(App app, BaseGraphicsConstants gc) {
		this.random = new Random();
		this.random.setSeed(System.currentTimeMillis());
		this.setApp(app);
		this.setGc(gc);
	}
	
	public void resetTime() {
		this.startTimestamp = System.currentTimeMillis();
		this.previousTimestamp = 0;
	}

	/**
	 * Unlocks in the finally block so a canvas that was locked is posted even when doDraw throws;
	 * when lockCanvas returns null there is nothing to unlock.
	 */
	public void lockCanvasAndDraw(int gameStatus) {
        c = null;
        try {
            c = surfaceHolder.lockCanvas(null);
            // A null canvas with a view attached means the surface is not ready. The holder is
            // fetched again, and gotSurface stays false so run() sleeps 100 ms between attempts.
            if (c == null && this.getGameView() != null) {
            	// Surface is not yet initialized
        		gotSurface = false;
    			surfaceHolder = getGameView().getHolder();
        		surfaceHolder.addCallback(getGameView());
        		if(BaseGameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "Gamethread does not have the SurfaceHolder yet");
            } else {
	        	// Holds the same lock that surfaceChanged takes, so the helper thread's width,
	        	// height and resize are not rewritten partway through a frame.
	        	synchronized (surfaceHolder) {
	        		gotSurface = true;
	        		doDraw(c,gameStatus);		        
		        }
            }
        } catch (Exception e) {
        	Log.e(GameConstants.LOG_NAME, "surfaceHolder - locking exception");
            e.printStackTrace();
        } finally {
            if (c != null) {
                surfaceHolder.unlockCanvasAndPost(c);
            }
        }
    }	

	/**
	 * Provide a means to check for updates initially after startup.
	 */
	public void checkForUpdate() {
		// The flag is cleared before the call, so the version check runs at most once per thread,
		// even if it fails.
		if (checkUpdate) {
			checkUpdate = false;
			storage.getVersion(appName);
		}
	}
	
	/**
	 * Override the reloadAds() method in the real GameThread in order to
	 * reload the advertisement, so it does not become stale. Make sure you do
	 * it from within the UI thread.
	 */
	public void reloadAds() {
		return;
	}
	
	/**
	 * Take a certain amount of action no matter what the game status. In addition, time checks can
	 * be made to take action at the start of a new minute, hour, day, week, etc.
	 */
	public void performStatusIndependentAction() {
		return;
	}
	
	/**
	 * Performs game status-specific actions.
	 * 
	 * @param gameStatus
	 */
	public void performGameStatusSpecificAction(int gameStatus) {
		return;
	}
	
	/**
	 * Overwrite this routine for updating shader paints. These shader paints can be used 
	 * to make gradients, distort it, etc.
	 * @param elapsed - time since last update
	 */
	public void updateShaderPaints(long elapsed) {
		return;
	}
	
	/**
	 * Draws the playfield once the scaled images have been created.
     * @param canvas - the canvas used for drawing
	 * @param currentStatus - the current game status
	 * @param elapsed - time since last update
	 */
	public void drawPlayfield(Canvas canvas, int currentStatus, long elapsed) {
		return;
	}
	
	/**
	 * Called at the end of every doDraw() process.
     * @param c - the canvas used for drawing
	 * @param now - time since last update
	 */
	public void handleDrawUpdates(Canvas c, long now) {
		return;
	}
	
    protected void doDraw(Canvas canvas, int currentStatus) {
    	
    	this.now = System.currentTimeMillis();

    	// A previousTimestamp of 0, set by resetTime(), marks the first frame. It restarts the
    	// average, and that first frame gets an elapsed of 0.
    	if (previousTimestamp == 0) {
    		this.previousTimestamp = this.now;
        	this.runs = 0;
        	this.averageElapsed = 0;
    	}
    	
    	elapsed = now - previousTimestamp;
    	previousTimestamp = now;
    	// This is a running mean whose history weight stops growing once runs reaches 20. For
    	// example, an average of 16 ms, runs 20 and an elapsed of 37 ms give round((16*20+37)/21)
    	// = 17.
    	averageElapsed = Math.round(
    			(float) (averageElapsed * runs + elapsed)
    			/ (runs + 1));
    	if (runs < 20) {
    		runs++;
    	}
    	
    	if (rect1 == null) {
    		rect1 = new Rect();
    	}
    	if (rect2 == null) {
    		rect2 = new Rect();
    	}

    	// A resize is slow, so it is left to the helper thread.
    	boolean screenDimensionRequiredRecalculation =
    			canvas.getWidth() != gc.old_width
				|| canvas.getHeight() != gc.old_height;
		// This only fires when images are already built. Clearing imagesCreated shows the loading
		// screen until the helper thread has rescaled.
		if (screenDimensionRequiredRecalculation && gc.imagesCreated) {
			// Switch to recalculation mode.
			gc.imagesCreated = false;
			getGameView().getHelperThread().resize = true;
        }
		
		this.updateShaderPaints(elapsed);
		
    	if (gc.imagesCreated) {
    		// Regular mode
    		this.drawPlayfield(canvas, currentStatus, elapsed);
    	} else {
    		// The scaled pictures do not exist yet, so show a loading screen.
    		
    		if (currentStatus == BaseGameConstants.IN_INTRO) {
        		gc.whiten(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0);
        		size = canvas.getWidth();
        		if (size > gc.qualedexBitmap.getWidth()) {
        			// Meaning: canvas.getWidth() is more than # pixels wide as the image
        			size = gc.qualedexBitmap.getWidth();
        		}
        		
        		rect1.set(0, 0, gc.qualedexBitmap.getWidth(), gc.qualedexBitmap.getHeight());
        		// Centres the logo at a width no larger than the bitmap's, keeping its aspect
        		// ratio. A 1080-wide canvas with a 500x200 bitmap gives x 290..790 and a
        		// half-height of round(500*200/500)/2 = 100.
        		rect2.set((canvas.getWidth() - size) / 2, canvas.getHeight() / 2 -
        				Math.round(((float) size) * gc.qualedexBitmap.getHeight() / gc.qualedexBitmap.getWidth()) / 2, 
						      canvas.getWidth() - (canvas.getWidth() - size) / 2, canvas.getHeight() / 2 + 
						      Math.round(((float) size) * gc.qualedexBitmap.getHeight() / gc.qualedexBitmap.getWidth()) / 2);
        		
        		gc.loadingPaint.setAlpha(255);
        		canvas.drawBitmap(gc.qualedexBitmap, rect1, rect2, gc.loadingPaint);
        		
        		// Draw progress bar
        		rect1.set(0, Math.round(0.8f * canvas.getHeight()), 
        				  Math.round(gc.scalingPercent / 100.0f * canvas.getWidth()), 
        				  Math.round(0.82f * canvas.getHeight()));
        		// The bar spans 80%-82% of the height, and its width is scalingPercent of the
        		// canvas width; 50 on a 1080-wide canvas gives 540.
        		canvas.drawRect(rect1, gc.loadingBarPaint);
        		
        	} else {
        		// Draw background of gridbed - grey colored
        		gc.grey(canvas, canvas.getWidth(), canvas.getHeight(), 0, 0, Math.round(1000.0f / averageElapsed));
        		
        		// Draw background black and white
        		rect1.set(0, 0, gc.playfieldBackgroundBitmap.getWidth(), 
        					gc.playfieldBackgroundBitmap.getHeight());
        		rect2.set(0, 0, canvas.getWidth(), canvas.getHeight());
        		// The background uses 255 - grey_value and the loading bitmap uses grey_value, so
        		// the two alphas always add up to 255 and cross-fade. The grey() call above takes
        		// 1000/averageElapsed, the frames per second; 20 ms gives 50.
        		gc.loadingPaint.setAlpha(255 - gc.grey_value);
        		canvas.drawBitmap(gc.playfieldBackgroundBitmap, rect1, rect2, gc.loadingPaint);
        		
        		if (gc.loadingBitmap != null) {
					size = Math.round(0.8f * canvas.getWidth());
					if (size > gc.loadingBitmap.getWidth()) {
		    			// Meaning: canvas.getWidth() is more than # pixels wide as 
		    			// the image
		    			size = gc.loadingBitmap.getWidth();
					}
				
					rect1.set(0, 0, gc.loadingBitmap.getWidth(),
							gc.loadingBitmap.getHeight());
					rect2.set((canvas.getWidth() - size) / 2, canvas.getHeight()
							/ 2
								- Math.round((float) size
										* gc.loadingBitmap.getHeight()
										/ gc.loadingBitmap.getWidth()) / 2,
							canvas.getWidth() - (canvas.getWidth() - size) / 2,
							canvas.getHeight()
								/ 2
								+ Math.round((float) size
										* gc.loadingBitmap.getHeight()
										/ gc.loadingBitmap.getWidth()) / 2);
					
					gc.loadingPaint.setAlpha(gc.grey_value);
					canvas.drawBitmap(gc.loadingBitmap, rect1, rect2,
							gc.loadingPaint);
				}
			}
    		// Reset on every loading frame, so no game status counts as painted once regular
    		// drawing resumes.
    		lastPaintedStatus = -1;
    	}

        // c is the canvas locked in lockCanvasAndDraw, the same object as canvas. The second
        // argument is the frame's elapsed time.
        handleDrawUpdates(c, elapsed);
    }	 

    @Override
    public void run() {

    	// Performed once right after startup.
    	checkForUpdate();
    	
        lastPaintedStatus = -1;
        
        if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "In GameThread");
        gotSurface = false;
        // Loops until stopThreads() sets dropDead. When no surface is present, the only pause is
        // the sleep below; any other pacing happens in the overridden actions.
        while (!dropDead) {

    		this.reloadAds();
    		
			// Check for start-up
			if (startTimestamp == 0) {
				this.resetTime();
			}

			// Check how many seconds we have been running
			secondsRun = (now - startTimestamp) / 1000;
        	this.performStatusIndependentAction();

			if (!gotSurface) {
				// Wait until we've got the new SurfaceHolder.
				try { Thread.sleep(100); } catch (Exception e) {}
			}
			
        	this.performGameStatusSpecificAction(GameConstants.gameStatus);
        }
        
        // References are dropped when the loop ends, so a stopped thread does not keep the app,
        // view or graphics constants alive.
        setApp(null);
        setGameView(null);
        setGc(null);
        surfaceHolder = null;
    }
	
	/**
	 * Wraps app.showUpdateDialog() as a Runnable, so the call can be handed to another thread's
	 * queue.
	 */
	public class ShowUpdateDialog implements Runnable{
    	
   	 	private App app;

		public ShowUpdateDialog(App app){
   	 		this.app = app;   	 		
   	 	}

		@Override
		public void run() {
			app.showUpdateDialog();			
		}
    }
	
}
