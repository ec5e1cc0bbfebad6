/*
 * Launches the game and checks the title: its music plays, and a touch opens the ring menu with
 * five buttons at fixed spots. The song button sets selectStep to 5 at once and brings the groups
 * in within half a second.
 */
package jp.gartania.pokerizu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.andengine.audio.music.Music;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void opensOnTheTitleWithItsMusicAndATouchOpensTheRing() {
		launch();
		MainScene title = (MainScene) scene();
		assertTrue(((Music) field(title, "mMain")).isPlaying());
		openRing();
		String[] ring = {"ringmenu1", "ringmenu2", "ringmenu3", "ringmenu4", "ringmenu5"};
		float[][] at = {{500, 60}, {310, 220}, {690, 220}, {400, 420}, {600, 420}};
		for (int i = 0; i < ring.length; i++) {
			assertTrue(ring[i], ((Sprite) field(title, ring[i])).contains(at[i][0], at[i][1]));
		}
		assertEquals(770, ((Sprite) field(title, "bGet")).getX(), 0.01);
		for (String shown : new String[] {"language1", "ranking", "sync"}) {
			assertEquals(shown, 1, ((Sprite) field(title, shown)).getAlpha(), 0.01);
		}
		tap(500, 60);
		assertEquals(5, (int) (Integer) field(title, "selectStep"));
		advance(0.5);
		// After 0.5 s the default group sits at y 20.
		assertEquals(20, ((Sprite) field(title, "song_default")).getY(), 0.01);
	}
}
