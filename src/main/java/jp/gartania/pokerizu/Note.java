package jp.gartania.pokerizu;

/**
 * Holds one note's timing, type, lane and speed. Only lane can change after construction.
 */
public class Note {

	private int timing;
	private int noteType;
	private int lane;
	private float speed;

	public Note(int t, int n, int l, float s) {
		this.timing = t;
		this.noteType = n;
		this.lane = l;
		this.speed = s;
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

	public void setLane(int l) {
		this.lane = l;
	}
}
