/*
 * Holds one note's timing, type, lane and speed, as set by the constructor; only the lane can
 * change afterwards, through setLane.
 */
package jp.gartania.pokerizu;

public class Note {

	private int timing;
	private int noteType;
	private int lane;
	private float speed;

	public Note(int timing, int noteType, int lane, float speed) {
		this.timing = timing;
		this.noteType = noteType;
		this.lane = lane;
		this.speed = speed;
	}

	public int getTiming() {
		return this.timing;
	}

	public int getNoteType() {
		return this.noteType;
	}

	public int getLane() {
		return this.lane;
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setLane(int lane) {
		this.lane = lane;
	}
}
