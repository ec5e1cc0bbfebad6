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
		Sprite song = field(title, "ringmenu1");
		assertTrue(song.contains(500, 60));
		tap(500, 60);
		advance(0.5);
		assertEquals(5, (int) (Integer) field(title, "selectStep"));
		Sprite group = field(title, "song_default");
		assertEquals(20, group.getY(), 0.01);
	}
}
