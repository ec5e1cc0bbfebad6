/*
 * Holds course titles as one semicolon-separated string in a fixed order.
 */
package jp.gartania.pokerizu;

public class CourseTitleList {
	static String list = "Default;Initial A;Initial E;Initial L;Initial P;Challenge Lv7;Challenge Lv8;Challenge Lv9;Challenge Lv10;Expert;Long Hold;Freeze;void songs;Number;Victory of BOF;Chiptune;Chrono;Japanese";
}
