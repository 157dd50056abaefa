/*
 * Base Android activity for a game: subclasses supply the constants, the game view, the intro
 * screen, pausing and status switching, and this class runs the lifecycle around them. onCreate
 * checks for a TV and for Play Services, builds Storage, loads preferences, lays out the game view
 * and then restores a saved bundle or goes to the intro. onResume starts the view's threads;
 * onPause, onStop, onSaveInstanceState and onDestroy stop them, and onPause also releases sounds
 * and writes preferences. All two-button dialogs share one onClick, which tells them apart by
 * comparing against the dialog fields.
 */
package com.qualedex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualedex.framework.Storage;
import com.qualedex.math.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class App extends Activity implements DialogInterface.OnClickListener, View.OnKeyListener {

    /**
     * Set once in onCreate from the UI mode: false on a TV, true otherwise. It is passed to
     * Storage and picks which About dialog is built.
     */
    private boolean browserAvailable;
    /**
     * Loaded from preferences first and then overwritten by a restored bundle if there is one. It
     * is set to true only by the EULA dialog's positive button.
     */
    private boolean eulaAccepted;
    /**
     * Once true, showUpdateDialog still pauses the game but builds and shows nothing.
     */
    public boolean updateDialogShown = false;

    // Layouting
    public RelativeLayout relativeLayout;
    /**
     * Alignment is chosen from the orientation in doLayout and applied to relativeLayout itself.
     */
    public RelativeLayout.LayoutParams relativeParams;

    // Objects
    private BaseGameView gameView;
    private BaseGraphicsConstants gc;
    private BaseSoundConstants sc;
    public Storage storage;

    // Dialogs
    private Dialog eula;
    /**
     * onClick identifies dialogs by reference, so each of these fields must point to the dialog
     * instance that is currently on screen.
     */
    public Dialog confirm;
    private Dialog rate;
    private Dialog update;
    private Dialog about;
    private Dialog inDevelopment;
    /**
     * Kept both in preferences and in the instance bundle; nothing here changes it apart from
     * restoring it.
     */
    private int rateCounter;
    /**
     * True only on a fresh start, when onCreate receives no saved state.
     */
    public boolean checkUpdate;

    // Runnable
    public ChangeStatus changeStatus;

    // Public methods
    public BaseGameView getGameView() {
        return gameView;
    }

    public BaseGraphicsConstants getGc() {
        return gc;
    }

    public BaseSoundConstants getSc() {
        return sc;
    }

    public void setGameView(BaseGameView gameView) {
        this.gameView = gameView;
    }

    public void setSc(BaseSoundConstants sc) {
        this.sc = sc;
    }

    public void setGc(BaseGraphicsConstants gc) {
        this.gc = gc;
    }

    /**
     * Called in onCreate before preferences are read and before layout; later code dereferences
     * getGc() and getSc() without null checks.
     */
    public abstract void createConstants();
    /**
     * Called from doLayout; the result is stored and used throughout the lifecycle, so it must not
     * be null.
     */
    public abstract BaseGameView createGameView();
    /**
     * No-op by default; it runs last in onCreate, after any restore has set eulaAccepted.
     */
    public void outerShowEula() {}
    public abstract void toIntro();
    public abstract void pauseGame();
    public abstract void switchToDesiredGameStatus();
    /**
     * Called from doLayout before the game view is created; initAds runs earlier, before
     * createConstants.
     */
    public void outerCreateAd() {}
    public void initAds() {}

    /**
     * Returns true when the key was consumed. In game it shows the exit confirmation. On any
     * status other than intro it jumps to the intro. On the intro it returns false, so the system
     * default back handling runs.
     */
    public boolean back() {
        boolean result = false;

        if (BaseGameConstants.gameStatus == BaseGameConstants.IN_GAME) {
            showConfirmation();
            return true;
        }

        if (BaseGameConstants.gameStatus != BaseGameConstants.IN_INTRO) {
            result = true;
            toIntro();
        }

        return result;
    }

    /**
     * Only the back key is handled; every other key code returns false.
     */
    public boolean actionKeyCode(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return back();
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Any key that actionKeyCode does not consume falls through to the Activity default.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (actionKeyCode(keyCode)) {
                return true;
            }
            else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(BaseGameConstants.LOG_NAME, "***************************");
        Log.i(BaseGameConstants.LOG_NAME, "*** QUALEDEX APP - START ***");
        Log.i(BaseGameConstants.LOG_NAME, "***************************");

        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must run before Storage is built, since the constructor receives its result.
        setBrowserAvailable();
        storage = new Storage(this, checkPlayServices(), getBrowserAvailable());

        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME, "Browser available = " + getBrowserAvailable());
        }

        if (savedInstanceState != null) {
            checkUpdate = false;
        } else {
            checkUpdate = true;
        }

        initAds();
        createConstants();
        // These are activity-private preferences; onPause writes to the same store.
        retrievePreferences(getPreferences(MODE_PRIVATE));
        doLayout();

        // setDefaultFocusHighlightEnabled exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getGameView().setDefaultFocusHighlightEnabled(false);
        }

        Log.i(BaseGameConstants.LOG_NAME, "Layout Completed");

        setContentView(relativeLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // Cleared before the surface exists; presumably set again by the thread once it has a
        // surface.
        getGameView().getGameThread().gotSurface = false;

        // Both paths reset the game clock. A fresh start goes to the intro; a restart restores the
        // bundle stored under GAME_NAME, or goes to the intro if that bundle is absent.
        if (savedInstanceState == null) {
            getGameView().getGameThread().resetTime();
            toIntro();
        } else {
            getGameView().getGameThread().resetTime();
            Bundle gamebundle = savedInstanceState.getBundle(BaseGameConstants.GAME_NAME);

            if (gamebundle != null) {
                restoreState(gamebundle);

                Log.i(BaseGameConstants.LOG_NAME, "State Restored");
            }  else {
                toIntro();
            }
        }

        Log.i(BaseGameConstants.LOG_NAME, "Restore Passed");

        outerShowEula();

        Log.i(BaseGameConstants.LOG_NAME, "onCreate() completed");
    }

    /**
     * Builds the view tree: a RelativeLayout, an optional ad from outerCreateAd, the game view,
     * then addAdViewToLayout.
     */
    public void doLayout() {
        relativeLayout = new RelativeLayout(this);
        relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Portrait aligns the layout to the parent top and landscape to the bottom.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "AdView in Portrait Orientation");
            }
        } else {
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "AdView in Landscape Orientation");
            }
        }

        relativeLayout.setLayoutParams(relativeParams);

        outerCreateAd();

        setGameView(createGameView());
        getGameView().setVisibility(View.VISIBLE);
        // The view's own onDraw is skipped, so drawing has to come from elsewhere.
        getGameView().setWillNotDraw(true);
        getGameView().setFocusable(true);
        getGameView().setFocusableInTouchMode(true);
        // onKey always returns false, so key events continue on to onKeyDown.
        getGameView().setOnKeyListener(this);
        getGameView().setClickable(false);
        getGameView().setKeepScreenOn(true); // Do not let the screen switch to sleep mode.

        Log.i(BaseGameConstants.LOG_NAME, "GameView Created");

        relativeLayout.addView(getGameView());

        // Runs after the game view is added; in a RelativeLayout later children are drawn on top.
        // It is empty by default.
        addAdViewToLayout();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();

        getSc().stopSounds();
        getGameView().stopThreads();

        getGc().releaseAll();
        getSc().releaseAll(true);

        System.gc();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(BaseGameConstants.LOG_NAME, "onStop() called");

        if (getGameView() != null) {
            getGameView().stopThreads();
        }

        Log.i(BaseGameConstants.LOG_NAME, "onStop() Threads stopped");
    }

    @Override
    protected void onPause() {
        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME, "onPause() called");
        }

        gameView.stopThreads();
        pauseGame();

        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME, "onPause() Theads stopped");
        }

        super.onPause();

        if (BaseGameConstants.SHOW_LOG) {
            Log.i(BaseGameConstants.LOG_NAME, "super.onPause() completed");
        }

        getSc().stopSounds();
        getSc().releaseAll(false);

        // Save preferences
        SharedPreferences.Editor prefs = getPreferences(MODE_PRIVATE).edit();
        savePreferences(prefs);
        // commit writes synchronously, so the values are on disk before the activity can be
        // killed. Its boolean result is ignored.
        prefs.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(BaseGameConstants.LOG_NAME, "onResume()");

        if (changeStatus == null) {
            changeStatus = new ChangeStatus();
        }

        getGameView().startThreads(this);

        if (getGameView().getSoundThread() != null) {
            getGameView().getSoundThread().onResume();
        }

        Log.i(BaseGameConstants.LOG_NAME, "onResume() - Thread started");
    }

    @Override
    protected synchronized void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        getGameView().stopThreads();

        // Save the game data
        Bundle gamebundle = saveState();
        outState.putBundle(BaseGameConstants.GAME_NAME, gamebundle);
    }

    /**
     * Reads the keys written by saveState; a missing counter becomes 0 and a missing flag becomes
     * false.
     */
    public void restoreState(Bundle bundle) {
        if (bundle != null) {

            rateCounter = bundle.getInt("rateCounter", 0);
            eulaAccepted = bundle.getBoolean("eulaAccepted", false);

            getGameView().restoreState(bundle.getBundle("gameView"));
            storage.restoreState(bundle.getBundle("storage"));

        }
    }

    /**
     * Nests the game view's and Storage's own bundles under "gameView" and "storage".
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putInt("rateCounter", rateCounter);
        bundle.putBundle("gameView", getGameView().saveState());
        bundle.putBoolean("eulaAccepted", eulaAccepted);
        bundle.putBundle("storage", storage.saveState());

        return bundle;
    }

    /**
     * The keys must match retrievePreferences. rateDialogShown comes from the static field in
     * BaseGameConstants, not from this instance.
     */
    public void savePreferences(SharedPreferences.Editor prefs) {
        prefs.putBoolean("eulaAccepted", eulaAccepted);
        prefs.putBoolean("rateDialogShown", BaseGameConstants.rateDialogShown);
        prefs.putInt("rateCounter", rateCounter);
        storage.storePreferences(prefs);
    }

    /**
     * A null preferences object resets the three values to defaults and skips Storage.
     */
    public void retrievePreferences(SharedPreferences prefs) {
        if (prefs != null) {

            eulaAccepted = prefs.getBoolean("eulaAccepted", false);
            rateCounter = prefs.getInt("rateCounter", 0);
            BaseGameConstants.rateDialogShown = prefs.getBoolean("rateDialogShown", false);
            storage.retrievePreferences(prefs);

        } else {

            eulaAccepted = false;
            rateCounter = 0;
            BaseGameConstants.rateDialogShown = false;

        }

        Log.i(BaseGameConstants.LOG_NAME, "Retrieved Preferences");
    }

    public String getRString(int id) {
        return super.getString(id);
    }

    /**
     * Any exception while building or showing the toast is swallowed, so callers never fail
     * because of it.
     */
    public void showToast(String str) {
        try {
            Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
        } catch (Exception ex) {}
    }

    /**
     * Any result other than SUCCESS counts as unavailable, including states the user could
     * resolve.
     */
    public boolean checkPlayServices() {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are NOT available");
            }
            return false;
        } else {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are available");
            }
            return true;
        }

    }

    /**
     * Only the television UI mode counts as having no browser; every other mode type counts as
     * having one.
     */
    public void setBrowserAvailable() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            browserAvailable = false;

            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "App is running on a TV set");
            }

        } else {
            browserAvailable = true;

            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "App is not running on a TV set");
            }

        }
    }

    public boolean getBrowserAvailable() {
        return browserAvailable;
    }

    public boolean getEulaAccepted() {
        return eulaAccepted;
    }

    /**
     * View.post runs the runnable on the UI thread, so code on other threads can, for example,
     * queue changeStatus through it.
     */
    public void layoutPost(Runnable runnable) {
        relativeLayout.post(runnable);
    }

    /**
     * Does nothing once accepted. The dialog is built once and cannot be cancelled, so the user
     * must press accept, which sets the flag, or decline, which finishes the activity.
     */
    public void showEula() {
        if (!eulaAccepted) {

            if (eula == null) {

                TextView textView = new TextView(this);
                textView.setText(R.string.eula_text);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                eula = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setTitle(getRString(R.string.eula))
                        .setPositiveButton(getRString(R.string.accept), this)
                        .setNegativeButton(getRString(R.string.no_accept), this)
                        .setCancelable(false)
                        .setView(textView)
                        .create();
            }

            if (!isFinishing()) {
                eula.show();
            }
        }
    }

    /**
     * Used as a text input filter. Returning "" drops the whole inserted text, and null keeps it
     * unchanged.
     */
    public class QualedexInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // reject input containing spaces or control characters
            boolean isInputCorrect = true;

            // Scans all of source, not only start to end. Any character below 33 (space and
            // control characters) rejects the input, so "ab c" is dropped because of the space
            // (32).
            for (int i = 0; i < source.length(); i++) {
                if (source.charAt(i) < 33) {
                    isInputCorrect = false;
                }
            }

            if (!isInputCorrect) {
                return "";
            }
            return null;
        }
    }

    /**
     * Falls back to Storage's default publisher when no publisher is set. If parsing or starting
     * the intent throws, for example because no app handles it, a toast is shown instead.
     */
    public void showMoreGames() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (storage.publisher == null) {
                intent.setData(Uri.parse(storage.getDefaultPublisher()));
            } else {
                intent.setData(Uri.parse(storage.publisher));
            }
            startActivity(intent);
        } catch (Exception ex) {
            showToast(getRString(R.string.optionNotAvailable));
        }
    }

    public void addAdViewToLayout() {

    }

    public void showUpdateDialog() {
        // The game is paused even when the dialog has already been shown once.
        pauseGame();

        if (!updateDialogShown) {

            updateDialogShown = true;

            update = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.update))
                    .setPositiveButton(getRString(R.string.updateNow), this)
                    .setNegativeButton(getRString(R.string.noUpdate), this)
                    .setCancelable(true)
                    .setMessage(getRString(R.string.updateText))
                    .create();

            if (!isFinishing()) {
                update.show();
            }
        }
    }

    /**
     * A new dialog is built on every call and replaces the field, so onClick matches the most
     * recent instance.
     */
    public void showRateDialog() {
        rate = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher_round)
                .setTitle(getRString(R.string.rateTheGame))
                .setPositiveButton(getRString(R.string.rateNow), this)
                .setNegativeButton(getRString(R.string.noRate), this)
                .setCancelable(true)
                .setMessage(getRString(R.string.whyRate))
                .create();

        if (!isFinishing()) {
            rate.show();
        }
    }

    /**
     * Runs switchToDesiredGameStatus on whatever thread executes it; layoutPost puts it on the UI
     * thread.
     */
    public class ChangeStatus implements Runnable {
        @Override
        public void run() {
            if (BaseGameConstants.SHOW_LOG) {
                Log.i(BaseGameConstants.LOG_NAME, "ChangeStatus posted");
            }
            switchToDesiredGameStatus();
        }
    }

    /**
     * Built once. Without a browser it shows plain message text; otherwise a TextView with
     * LinkMovementMethod, so links in the text can be tapped.
     */
    public void innerShowAbout() {
        if (about == null) {
            if (!browserAvailable) {
                about = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setTitle(getRString(R.string.about))
                        .setPositiveButton("OK", null)
                        .setCancelable(true)
                        .setMessage(getRString(R.string.aboutTextNoBrowser))
                        .create();
            } else {
                TextView textView = new TextView(this);
                textView.setText(R.string.aboutText);
                textView.setMovementMethod(LinkMovementMethod.getInstance());

                about = new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher_round)
                        .setTitle(getRString(R.string.about))
                        .setPositiveButton("OK", null)
                        .setCancelable(true)
                        .setView(textView)
                        .create();
            }
        }

        if (!isFinishing()) {
            about.show();
        }
    }

    public void showAbout() {
        pauseGame();
        innerShowAbout();
    }

    /**
     * Its OK button has a null listener, so it closes without reaching onClick, the same as the
     * About dialog.
     */
    public void showinDevelopment() {
        pauseGame();

        if (inDevelopment == null) {
            inDevelopment = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.inDevelopment))
                    .setPositiveButton("OK", null)
                    .setMessage(getRString(R.string.inDevelopmentText))
                    .create();
        }

        if (!isFinishing()) {
            inDevelopment.show();
        }
    }

    /**
     * Not cancellable, so it closes only through its buttons: yes goes to the intro, no dismisses
     * it.
     */
    public void showConfirmation() {
        pauseGame();

        if (confirm == null) {
            confirm = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(getRString(R.string.confirm))
                    .setPositiveButton(R.string.confirmYes, this)
                    .setNegativeButton(R.string.confirmNo, this)
                    .setCancelable(false)
                    .setMessage(getRString(R.string.confirmText))
                    .create();
        }

        if (!isFinishing()) {
            confirm.show();
        }
    }

    /**
     * Only dialogs built with this as listener reach here. The positive button accepts the EULA,
     * leaves the game, or opens the store; any other button finishes the activity for the EULA and
     * dismisses every other dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {

            if (dialog == eula) {

                eulaAccepted = true;

            } else if (dialog == confirm) {

                if (BaseGameConstants.SHOW_LOG) {
                    Log.i(BaseGameConstants.LOG_NAME, "Confirmation Dialog - Positive Button Pressed");
                }

                toIntro();

            } else if (dialog == update || dialog == rate) {
                // It first tries the URI in packageName; if that throws, it retries with updateURL
                // or rateURL depending on the dialog, and shows a toast if that fails too.
                try {
                    // open the store page; if that fails, fall back to the web URL
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getRString(R.string.packageName)));
                    startActivity(intent);
                } catch (Exception ex) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        if (dialog == update) {
                            intent.setData(Uri.parse(getRString(R.string.updateURL)));
                        } else {
                            intent.setData(Uri.parse(getRString(R.string.rateURL)));
                        }

                        startActivity(intent);
                    } catch (Exception ey) {
                        showToast(getRString(R.string.optionNotAvailable));
                    }
                }
            }

        } else {
            if (dialog == eula) {
                // finish the activity if the user doesn't accept the eula
                finish();
            } else {
                dialog.dismiss();
            }
        }
    }


}
