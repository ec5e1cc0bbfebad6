/*
 * Holds one three-song course: its name and level, its songs, and the per-stage results that play
 * fills in. Arrays of length 3 are indexed by stage, and arrays of length 2 by easy/hard. The
 * constructor sets every string to empty and every number to zero, so a new course reads as
 * unplayed and still cleared.
 */
package jp.gartania.pokerizu;

public class Course {
	String courseFile;
	String name;
	String level;
	String[] songFile;
	String[] song;
	int[] levelEasy;
	int[] levelHard;
	int[] score;
	int[] noteNum;
	int[] maxCombo;
	int[] greatNum;
	boolean[] allFullcombo; // [0]: easy [1]:hard
	int[] highScore; // [0]: easy [1]:hard

	double gauge;
	String gaugeType;
	String[] clearGauge; // [0]: easy [1]:hard
	/**
	 * Index of the current stage; reset to 0 on retry.
	 */
	int stage;
	/**
	 * Starts true; a retry sets it back to true as well.
	 */
	boolean clear;

	public Course() {
		courseFile = "";
		name = "";
		level = "";
		stage = 0;
		clear = true;
		gauge = 0;
		gaugeType = "";

		highScore = new int[2];
		allFullcombo = new boolean[2];
		clearGauge = new String[2];
		clearGauge[0] = "";
		clearGauge[1] = "";

		songFile = new String[3];
		song = new String[3];
		song[0] = "";
		song[1] = "";
		song[2] = "";
		songFile[0] = "";
		songFile[1] = "";
		songFile[2] = "";
		levelEasy = new int[3];
		levelHard = new int[3];
		score = new int[3];
		maxCombo = new int[3];
		greatNum = new int[3];
		noteNum = new int[3];
	}
}
