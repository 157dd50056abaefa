/*
 * Hands the game's music and effect resources to the base class; the array positions are the
 * indices the game plays, such as playSound[1] for a right answer.
 */
package com.qualedex.math;

import com.qualedex.game.BaseSoundConstants;

/**
 * Music: 0 intro, 1 after game. Effects: 0 rejected input, 1 right answer, 2 wrong answer,
 * 3 menu tap, 4 accepted key.
 */
public class SoundConstants extends BaseSoundConstants {

	public SoundConstants() {
		super(new int[] {R.raw.music_intro, R.raw.music_after_game},
				new int[] {R.raw.sfx_rejected, R.raw.sfx_right, R.raw.sfx_wrong, R.raw.sfx_menu, R.raw.sfx_key});
	}
}
