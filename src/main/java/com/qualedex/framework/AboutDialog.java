/*
 * Builds the about dialog's view in code: a scroll view around a vertical layout with the about
 * text and six buttons that fill the width, all with this dialog as their click listener. Each
 * button but OK hands over to a MathCoach method that shows the next dialog or screen, and OK only
 * dismisses. The padding is read from the app's graphics constants, so they must exist before the
 * dialog is made.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualedex.math.GameConstants;
import com.qualedex.math.MathCoach;
import com.qualedex.math.R;

/**
 * The about dialog of the intro's question mark: the about text and the buttons for the note to
 * parents, deleting the stars, unlocking, more games, rating and closing. Built in code.
 */
public class AboutDialog extends Dialog implements View.OnClickListener {

	private MathCoach app;
	private Button noteToParents, deleteStars, unlock, moreGames, rate, ok;

	public AboutDialog(Context context, MathCoach app) {
		super(context);
		this.app = app;

		setTitle(R.string.about);
		setCancelable(true);

		// Twice the graphics padding, used around the layout and below the text; for example, a
		// padding of 10 px gives 20 px.
		int padding = app.getGc().padding * 2;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		// Links only where a browser can open them.
		TextView text = new TextView(context);
		if (app.getBrowserAvailable()) {
			text.setText(R.string.aboutText);
			// Without LinkMovementMethod, the links in the text would not react to taps.
			text.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			text.setText(R.string.aboutTextNoBrowser);
		}
		text.setPadding(0, 0, 0, padding);
		layout.addView(text);

		noteToParents = addButton(layout, R.string.aboutNoteToParents);
		deleteStars = addButton(layout, R.string.aboutDeleteStars);
		unlock = addButton(layout, R.string.aboutUnlock);
		moreGames = addButton(layout, R.string.aboutMoreGames);
		rate = addButton(layout, R.string.aboutRate);
		ok = addButton(layout, R.string.ok);

		// The scroll view keeps every button reachable when the screen is too short for the whole
		// layout.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);
		setContentView(scrollView);
	}

	/**
	 * Makes a button as wide as the layout and as high as its label, adds it below the views added
	 * earlier and returns it, so the caller can keep it for onClick.
	 */
	private Button addButton(LinearLayout layout, int label) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(this);
		layout.addView(button, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return button;
	}

	/**
	 * The dialog is reused, so whether unlocking is offered is decided on each show.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		unlock.setVisibility(GameConstants.IS_LOCKED ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity against the stored fields, so each field must hold
		// the button that addButton returned.
		if (v == noteToParents) {
			app.showNoteToParents();
		} else if (v == deleteStars) {
			app.showDeleteConfirmation();
		} else if (v == unlock) {
			app.showUnlockDialog();
		} else if (v == moreGames) {
			app.showMoreGames();
		} else if (v == rate) {
			app.showRateDialog();
		} else if (v == ok) {
			dismiss();
		}
	}
}
