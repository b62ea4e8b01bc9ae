/*
 * Turns sound off from the fourth title entry, then places a unit in a new game. It checks that
 * the alert's track is chosen but no player starts. With soundOn reset to false, the same
 * placement sets savedIndex and isGameOver.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundTest {
	@Test
	public void soundSwitchesAndMusicFollowsTheAlert() throws Exception {
		Game game = Game.start();
		game.key(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.FIRE).waitFor("mode", 1009);
		game.key(Game.FIRE);
		// By the assertion message, soundOn true means silent.
		assertTrue("soundOn true is silent", GameScreen.soundOn);
		game.key(Game.RIGHT_SOFT).waitFor("mode", 11).key(Game.LEFT, Game.LEFT, Game.LEFT);
		game.newGame(0).clearUnits().placeUnit(0, 0, 8, 8, 0, 1, 500).act('0');
		assertEquals("the alert's track is chosen", 1, game.i("lastSong"));
		assertEquals("but nothing plays", false, game.get("isGameOver"));
		assertNull(game.get("bgmPlayer"));
		// Units are cleared and a turn is acted before soundOn changes, so the second placement is
		// seen afresh.
		game.clearUnits().act('0');
		GameScreen.soundOn = false;
		game.placeUnit(0, 0, 8, 8, 0, 1, 500).act('0');
		assertEquals(1, game.i("savedIndex"));
		assertEquals(true, game.get("isGameOver"));
	}
}
