/*
 * Holds a hold note's two sprites. Both start null until set, and each setter replaces its sprite
 * without any check.
 */
package jp.gartania.pokerizu;

import org.andengine.entity.sprite.Sprite;

/**
 * A hold note's start and end sprites, kept as its bar's user data.
 */
public class Pointer2 {
	private Sprite startNote;
	private Sprite endNote;

	public Sprite getStartNote() {
		return startNote;
	}

	public void setStartNote(Sprite note) {
		this.startNote = note;
	}

	public Sprite getEndNote() {
		return endNote;
	}

	public void setEndNote(Sprite note) {
		this.endNote = note;
	}
}
