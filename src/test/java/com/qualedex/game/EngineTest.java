/*
 * Robolectric tests for the engine base classes and the framework on a landscape xhdpi screen of
 * 640 by 360 dp, which is 1280 by 720 pixels. Each test launches MathCoach either through an
 * ActivityController or through Host, which gives the game view a surface backed by a bitmap. The
 * fields h, c and server keep whichever was used, so tearDown can stop the game threads and the
 * local HTTP server. GameConstants holds static flags shared by every test in the JVM, so tearDown
 * also restores the lock and sound switches. Background work is awaited by polling with waitFor,
 * and main-looper work by Host.idle.
 */
package com.qualedex.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualedex.framework.AboutDialog;
import com.qualedex.math.GameConstants;
import com.qualedex.math.Host;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The engine base and the framework: loading, sounds, update check, about dialog, saved state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class EngineTest {
	/**
	 * Set only by tests that launch through Host; its stop ends the game view's threads.
	 */
	private Host h;
	/**
	 * Set by launch(); tearDown stops the game view threads of the activity it currently holds.
	 */
	private ActivityController<MathCoach> c;
	/**
	 * Local version server started by serve; tearDown stops it with no delay unless a test already
	 * stopped it and set this to null.
	 */
	private HttpServer server;

	/**
	 * The GameConstants flags are static and outlive the activity, so a test that unlocks the game
	 * or turns sound off would otherwise carry that state into the next test.
	 */
	@After
	public void tearDown() {
		if (h != null) h.stop();
		if (c != null) c.get().getGameView().stopThreads();
		if (server != null) server.stop(0);
		GameConstants.IS_LOCKED = true;
		GameConstants.playSFX = GameConstants.playMusic = true;
	}

	/**
	 * setup() creates, starts and resumes the activity; the controller stays in c for the pause,
	 * resume and recreate calls that tests make later.
	 */
	private MathCoach launch() {
		c = Robolectric.buildActivity(MathCoach.class).setup();
		return c.get();
	}

	/**
	 * Polls every 10 ms for up to 5 s and returns the condition's final value, so an assertion
	 * fails instead of hanging when the condition never becomes true.
	 */
	private static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
		return condition.getAsBoolean();
	}

	/** Plays the version server: its file for the app holds body. */
	private void serve(String body) throws Exception {
		// Binds port 8765 on loopback; the update tests pass only if the app's version request
		// reaches this port and path.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		// Answers every request under /mathcoach with status 200; the content length is the UTF-8
		// byte count, not the character count.
		server.createContext("/mathcoach", ex -> {
			byte[] b = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
	}

	@Test
	public void launchScalesImagesBehindTheLoadingBar() {
		h = Host.launch();
		BaseGraphicsConstants gc = h.app.getGc();
		assertTrue(gc.imagesCreated);
		assertEquals(1280, gc.old_width);
		// Integer division: 576 / 10 expects a star width of 57 pixels.
		assertEquals(576 / 10, gc.starBitmap.getWidth());

		// With imagesCreated cleared, the frame drawn next shows the loading screen; the flag is
		// set back afterwards so later drawing finds the images.
		gc.imagesCreated = false;
		Bitmap f = h.frame();
		// The bar's right end in pixels, e.g. 50% of 1280 is 640, so the pixel at 638 on row 583
		// must have the bar's colour.
		int bar = Math.round(gc.scalingPercent / 100f * 1280);
		assertTrue(gc.scalingPercent > 0 && gc.scalingPercent <= 100);
		assertEquals(gc.loadingBarPaint.getColor(), f.getPixel(bar - 2, 583));
		assertEquals(Color.WHITE, f.getPixel(5, 612));
		gc.imagesCreated = true;
	}

	@Test
	public void soundThreadPlaysRaisedSoundsWhileSoundIsOn() {
		BaseSoundConstants sc = launch().getSc();
		// The SoundPool is a private field, so it is read by reflection and then inspected through
		// its Robolectric shadow.
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sc, "soundPool"));
		// the intro raised its music
		assertTrue(waitFor(() -> pool.wasResourcePlayed(R.raw.music_intro)));
		// A loop value of -1 makes the intro music repeat until it is stopped.
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.music_intro).get(0).loop);
		// Raising a playSound flag asks the sound thread to play that sound, and the thread clears
		// the flag after playing; the wait checks both.
		sc.playSound[1] = true;
		assertTrue(waitFor(() -> pool.wasResourcePlayed(R.raw.sfx_right) && !sc.playSound[1]));

		// With sound off, the thread still consumes the raised flags, which return to false, but
		// plays nothing.
		c.get().toggleSound();
		sc.playSound[3] = true;
		sc.playMusic[1] = true;
		assertTrue(waitFor(() -> !sc.playSound[3] && !sc.playMusic[1]));
		assertFalse(pool.wasResourcePlayed(R.raw.sfx_menu));
		assertFalse(pool.wasResourcePlayed(R.raw.music_after_game));

		// on again in the intro: its music again; then it survives a pause
		c.get().toggleSound();
		assertTrue(waitFor(() -> pool.getResourcePlaybacks(R.raw.music_intro).size() == 2));
		// Raising playMusic[0] after a pause and resume must give a third intro playback, so the
		// sound thread keeps working through the activity pause.
		c.pause().resume();
		sc.playMusic[0] = true;
		assertTrue(waitFor(() -> pool.getResourcePlaybacks(R.raw.music_intro).size() == 3));
	}

	@Test
	public void updateCheckAtStartShowsTheUpdateDialog() throws Exception {
		// The first line is the offered version and the second the publisher page; version 2
		// brings the update dialog, while version 1 in versionCheckWantsANewerVersionAndAnAnswer
		// does not.
		serve("2\nhttps://example.org/games\n");
		h = Host.launch();
		// The update check runs once the game thread starts; each poll idles the main looper so
		// that the dialog posted from the background can show.
		h.startGameThread();
		assertTrue(waitFor(() -> { Host.idle(); return h.app.updateDialogShown; }));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("https://example.org/games", h.app.storage.publisher);
		// "update now" opens the store page
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		// The store intent's data string must equal the packageName resource.
		assertEquals(h.app.getString(R.string.packageName), shadowOf(h.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aResumeAfterTheSurfaceWentWaitsForTheNextSurface() throws Exception {
		BaseGameView view = launch().getGameView();
		// Creating the surface starts a game thread; that thread object is kept so it can be
		// joined after the surface is destroyed.
		view.surfaceCreated(view.getHolder());
		BaseGameThread old = view.getGameThread();
		c.pause();
		view.surfaceDestroyed(view.getHolder());
		// Waits up to 5 s for the old thread to end, so that no live thread from before is left
		// when the activity resumes.
		old.join(5000);
		c.resume();
		// A resume without a surface must not start the thread; only the next surfaceCreated
		// starts it.
		assertFalse(view.getGameThread().isAlive());
		view.surfaceCreated(view.getHolder());
		assertTrue(view.getGameThread().isAlive());
	}

	@Test
	public void versionCheckWantsANewerVersionAndAnAnswer() throws Exception {
		MathCoach app = launch();
		serve("1\n");
		// getVersion works in the background and idling runs what it posted; a version that is not
		// newer leaves publisher null and shows no dialog.
		app.storage.getVersion("mathcoach");
		Host.idle();
		assertFalse(app.updateDialogShown);
		assertNull(app.storage.publisher);

		// With the server stopped the request fails, and the failure must also end without the
		// dialog; the null keeps tearDown from stopping the server a second time.
		server.stop(0);
		server = null;
		app.storage.getVersion("mathcoach");
		Host.idle();
		assertFalse(app.updateDialogShown);
	}

	/**
	 * Depth-first search of the view tree that includes the root and returns the first match, or
	 * null; views that are not ViewGroups have no children, so the loop ends at once.
	 */
	private static View find(View v, Predicate<View> wanted) {
		if (wanted.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), wanted);
			if (found != null) return found;
		}
		return null;
	}

	private static Button button(View root, String label) {
		return (Button) find(root, v -> v instanceof Button && ((Button) v).getText().toString().equals(label));
	}

	@Test
	public void aboutDialogButtonsLeadToTheirDialogs() {
		MathCoach app = launch();
		app.showAboutDialog();
		AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		View root = about.getWindow().getDecorView();
		// Buttons are TextViews too, so they are excluded; this finds the about text rather than a
		// button with the same words.
		TextView text = (TextView) find(root, v -> v instanceof TextView && !(v instanceof Button)
				&& ((TextView) v).getText().toString().equals(app.getText(R.string.aboutText).toString()));
		// LinkMovementMethod is what makes the links in the about text clickable.
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

		button(root, app.getString(R.string.aboutNoteToParents)).performClick();
		assertSame(app.noteToParents, ShadowAlertDialog.getLatestAlertDialog());
		button(root, app.getString(R.string.aboutDeleteStars)).performClick();
		assertSame(app.confirmDelete, ShadowAlertDialog.getLatestAlertDialog());
		button(root, app.getString(R.string.aboutUnlock)).performClick();
		assertSame(app.unlock, ShadowAlertDialog.getLatestAlertDialog());
		button(root, app.getString(R.string.aboutRate)).performClick();
		// The rate dialog is not kept in a field, so it is recognised by its title.
		assertEquals(app.getString(R.string.rateTheGame), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		button(root, app.getString(R.string.aboutMoreGames)).performClick();
		assertEquals(app.storage.getDefaultPublisher(), shadowOf(app).getNextStartedActivity().getDataString());
		button(root, app.getString(R.string.ok)).performClick();
		assertFalse(about.isShowing());

		// The lookup still searches the first dialog's root, so this passes only if
		// showAboutDialog shows the same dialog again; tearDown locks the game again afterwards.
		GameConstants.IS_LOCKED = false;
		app.showAboutDialog();
		assertEquals(View.GONE, button(root, app.getString(R.string.aboutUnlock)).getVisibility());
	}

	@Test
	public void recreationKeepsThePublisher() {
		launch().storage.publisher = "https://example.org/games";
		// recreate() destroys the activity and builds a new one, and c.get() then returns the new
		// instance.
		c.recreate();
		assertEquals("https://example.org/games", c.get().storage.publisher);
	}

	@Test
	public void textSizeIsTheLargestThatFits() {
		BaseGraphicsConstants gc = launch().getGc();
		Paint p = new Paint();
		// bound by the width, then by the height
		for (int[] box : new int[][] {{300, 1000}, {5000, 40}}) {
			int size = gc.calculateTextSize(box[0], box[1], p, "SIEBZEHN");
			// The size must fit and one more must not, so the result is the largest whole size
			// that fits.
			assertTrue(fits(p, size, box) && !fits(p, size + 1, box));
		}
	}

	/**
	 * Fits when the advance width is within box[0] and the line height is within box[1]; the line
	 * height is descent minus ascent, and ascent is negative. It changes p's text size as a side
	 * effect.
	 */
	private static boolean fits(Paint p, int size, int[] box) {
		p.setTextSize(size);
		Paint.FontMetrics fm = p.getFontMetrics();
		return p.measureText("SIEBZEHN") <= box[0] && fm.descent - fm.ascent <= box[1];
	}

	@Test
	public void scalingPassesRestartAndTheBarStopsAt100() {
		MathCoach app = launch();
		BaseGraphicsConstants gc = app.getGc();
		// A direct pass at 1280×720 starts the count over; 100 more plusPercent calls must leave
		// it at exactly 100, so the count is capped.
		gc.GenerateScaledImages(1280, 720, app);
		for (int i = 0; i < 100; i++) gc.plusPercent();
		assertEquals(100, gc.scalingPercent);

		// Releasing the bitmaps clears imagesCreated; a second pass must build new bitmaps rather
		// than reuse recycled ones.
		gc.releaseScaledBitmaps();
		assertFalse(gc.imagesCreated);
		gc.GenerateScaledImages(1280, 720, app);
		assertTrue(gc.imagesCreated);
		assertFalse(gc.starBitmap.isRecycled());
	}
}
