/*
 * Checks the game-over path twice. First, a turn with health below zero plays song 2, reaches
 * screen 32, shows the score (mode 36) and keeps 250 as bestScore. Then, with flag 63 set,
 * examining from 2, 5 facing 3 ends the game with story item 53 and that item's ending (tally 140,
 * screen 72).
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
	@Test
	public void barsCloseThenTheScoreThenTheTitle() throws Exception {
		Game game = Game.inPlay().clearUnits();
		int[] p = (int[]) game.get("playerData");
		p[21] = 250;
		p[14] = -1;
		// Health is already -1, so the shot's turn ends in a game over, mode 32.
		game.press(Game.FIRE).waitFor("subMode", 11).press(Game.FIRE).waitFor("mode", 32);
		assertEquals(2, game.i("lastSong"));
		game.waitFor("screen", 32, 15000).press(Game.FIRE).waitFor("mode", 36);
		game.press(Game.FIRE).waitFor("mode", 11);
		assertEquals(250, game.i("bestScore"));
		game.newGame(0).clearUnits();
		((byte[]) game.get("unlockFlags"))[63] = 1;
		// The wait lets the turn start see flag 63 before the player moves.
		game.act('0').teleport(2, 5, 3).press(Game.LEFT_SOFT).waitFor("mode", 50);
		game.frames(2);
		game.press(Game.FIRE).waitFor("mode", 32).waitFor("screen", 32, 15000);
		assertEquals(53, game.i("pendingItem"));
		game.press(Game.FIRE).waitFor("mode", 36);
		assertEquals("story item 53's ending", 140, game.i("tally"));
		assertEquals(72, game.i("screen"));
		game.press(Game.FIRE).waitFor("mode", 11);
	}
}
