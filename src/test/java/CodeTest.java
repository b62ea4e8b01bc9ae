/*
 * Checks the 7-3-7-4-4 key code. A broken sequence leaves unlimitedMode off, and the whole
 * sequence turns it on and stops scoring. A shot in a new game then still hurts its target but
 * leaves the rounds at 46 + 2, weapon 2's magazine as arm lays it out, unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CodeTest {
	@Test
	public void sevenThreeSevenFourFourTogglesFreePlay() throws Exception {
		Game game = Game.start();
		// The seventh key breaks the first try, so the trailing 7-3-7-4-4 does not complete the
		// code.
		game.press('7', '3', '7', '7', '3', '7', '4', '4');
		assertEquals("a broken sequence does nothing", false, game.get("unlimitedMode"));
		game.press('7', '3', '7', '4', '4');
		assertEquals(true, game.get("unlimitedMode"));
		assertEquals("score stops counting", false, game.get("scoring"));
		game.key(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT).newGame(0);
		int ammo = game.player(46 + 2);
		game.clearUnits().placeUnit(0, 0, 3, 1, 3, 1, 500);
		game.press(Game.FIRE).waitFor("subMode", 11).press(Game.FIRE).waitForTurn();
		assertEquals("no ammunition used", ammo, game.player(46 + 2));
		assertTrue(game.units()[14] < 500);
	}
}
