package com.qualedex.game;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualedex.framework.Storage;
import com.qualedex.math.GameConstants;
import com.qualedex.math.R;

/**
 * This is the main game view. It does the work of starting threads, and
 * implementing callbacks for the surface.
 * 
 */
public abstract class BaseGameView extends SurfaceView implements
		SurfaceHolder.Callback {

	private BaseGameThread gameThread;
	private BaseHelperThread helperThread;
	private BaseSoundThread soundThread;
	private App application;
	
	/**
	 * What to do during the initialization of a gameview
	 * @param context
	 */
	public BaseGameView(Context context, App app) {
		super(context);
		this.application = app;
		// startThreads runs from the constructor. The create*Thread overrides are therefore called
		// before the subclass constructor body, while subclass fields are still unset.
		init(app);
	}
	
	/**
	 * Get a reference to the application.
	 * @return the application referenced to.
	 */
	public App getApplication() {
		return application;
	}
	
	// ACCESSORS
	
	public BaseGameThread getGameThread() {
		return this.gameThread;
	}
	
	public BaseHelperThread getHelperThread() {
		return this.helperThread;
	}
	public BaseSoundThread getSoundThread() {
		return this.soundThread;
	}
	
	public void startThreads(App app) {
		// Here a view with either the standard or extended functionality
    	// of the GameThread class can be loaded

		if (this.gameThread == null || !this.gameThread.isAlive()) {
			
			// Start a separate thread to do the GameLoop.
			this.gameThread = this.createGameThread(
					app,app.storage,app.getRString(R.string.appDatabaseName), app.checkUpdate);
			this.gameThread.init(app, app.getGc());
	
			// Cleared before start, since a stopThreads() call may have left the flag set.
			this.gameThread.dropDead = false;
			
			// Prepare to listen to the surface view, 
			// but don't start yet!
			// Until you know the width and 
			// height of the screen
			this.gameThread.setGameView(this);
			this.gameThread.surfaceHolder = this.getHolder();
			this.gameThread.surfaceHolder.addCallback(this);
			
			// The thread is only started once the surface exists. If it does not, surfaceCreated
			// starts it later.
			if (application.getGc().surfaceExists) {
		        try {			            
		            this.gameThread.start();
		            if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "GameThread started");
		        } catch (Exception e) {
		        	if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "gameThread start has thrown an exception");
		        }  	
			} else {
				if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Surface does not exist yet");
			}
        
		} else {
	        
			// A reference to the game view is needed for receiving input, and for fresh surface holder
			
	        this.gameThread.dropDead = false;
	        this.gameThread.setGameView(this);
	        this.gameThread.surfaceHolder = this.getHolder();
	        this.gameThread.surfaceHolder.addCallback(this);
	        
		}
		
		if (this.helperThread == null || !this.helperThread.isAlive()) {
			
			// Start a separate thread to help the drawing process
			this.helperThread = this.createHelperThread();

			this.helperThread.dropDead = false;
			this.helperThread.setApp(app);
			this.helperThread.gc = app.getGc();
			try {			            
	            this.helperThread.start();
	            if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "HelperThread started");
	        } catch (Exception e) {
	        	if(BaseGameConstants.SHOW_LOG) Log.e(BaseGameConstants.LOG_NAME, "helperThread start has thrown an exception");
	        	e.printStackTrace();
	        }
        
		} else {
	        
	        this.helperThread.dropDead = false;
	        this.helperThread.setApp(app);
	        this.helperThread.gc = app.getGc();
	        
		}

		if (this.soundThread == null || !this.soundThread.isAlive()) {
			
			// Start a separate thread to play the sounds
			this.soundThread = this.createSoundThread();

			// sc is assigned before start() so the sound loop never runs without it.
			this.soundThread.sc = app.getSc();
			this.soundThread.dropDead = false;
			try {			            
	            this.soundThread.start();
	            if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "soundThread started");
	        } catch (Exception e) {
	        	if(BaseGameConstants.SHOW_LOG) Log.e(BaseGameConstants.LOG_NAME, "soundThread start has thrown an exception");
	        	e.printStackTrace();
	        }
        
		} else {
	        
	        this.soundThread.dropDead = false;
	    	this.soundThread.sc = app.getSc();
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

    	if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,
				"Surface Changed - Triggering scaled image generation");
        
		// Prepare to size the screen
		synchronized (holder) {
			getHelperThread().width = width;
			getHelperThread().height = height;
			getHelperThread().resize = true;
        }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Surface Destroyed");		
		// Until surfaceCreated, startThreads must not start the game thread.
		getApplication().getGc().surfaceExists = false;
    }

	// Callback invoked when the Surface has been created
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        
        if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,
				"Surface Created - Starting the game thread");
        // startThreads reads this flag to decide whether it may start the game thread directly.
        getApplication().getGc().surfaceExists = true;
        // Check if the thread is alive.
        if(!getGameThread().isAlive()) {
        	try {
       		getGameThread().start();
        	} catch (Exception e) {
        		Log.e(GameConstants.LOG_NAME, "Exception in starting the GameThread from SurfaceCreated");
        		Log.e(GameConstants.LOG_NAME, e.toString());
        	}
        } else {
        	if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME,
    				"Surface Created - Found GameThread to be alive already");
        }
    	
        requestFocus();
    }
    
	/**
     * This is called when application sleeps
     */
    public void stopThreads() {
    	// Only sets flags; each loop exits at its next dropDead check. Nothing here waits for the
    	// threads to end.
    	if (this.getGameThread() != null) {
    		getGameThread().dropDead = true;
    	}
    	if (this.getHelperThread() != null) {
    		getHelperThread().dropDead = true;
    	}
    	if (this.getSoundThread() != null) {
    		getSoundThread().dropDead = true;
    	}
        
        if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "stopThreads() executed");
    }
	
	/**
     * Severs the link to the application.
     */
    public void destroy() {
    	// getApplication() returns null after this call.
    	application = null;
    }
	
	/**
	 *  Useful for initializing parameters for the threads.
	 * @param app - A reference to the application, containing the graphics and sound constants classes.
	 */
	public void init(App app) {
		// Here a view with either the standard or extended functionality
    	// of the GameThread class can be loaded

		startThreads(app);
	}

	/**
	 * Because many times it doesn't seem possible to receive focus
	 * because the window is not visible yet, focus is requested here too.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		requestFocus();
	}
	
	public abstract BaseGameThread createGameThread(App a, Storage storage, String dbName, boolean checkUpdate);
	public abstract BaseHelperThread createHelperThread();
	public abstract BaseSoundThread createSoundThread();
	
	/**
	 * When a state is saved by onSaveInstanceState(), it can be retrieved
	 * from the returned bundle in onCreate(Bundle savedState) before onStart().
	 * 
	 */
	public abstract Bundle saveState();
	public abstract void restoreState(Bundle savedInstanceState);
}
