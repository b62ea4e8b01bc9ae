/*
 * Checks starting a new game over a save. Examining at 1, 1 on map 3 saves, and on the title new
 * game then asks a question (mode 102). No keeps the save. Yes leads to a second question (mode
 * 100), whose fire writes a fresh save at map 0, x 1, health 100 and clears flag 132.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameOverSaveTest {
	@Test
	public void asksTwiceThenWritesAFreshSave() throws Exception {
		Game game = Game.inPlay().travelTo(3).clearUnits().examine(1, 1).waitForTurn();
		// LEFT moves from continue, the entry a save selects, to new game.
		game.quitToTitle().press(Game.LEFT, Game.FIRE).waitFor("mode", 102);
		// Either screen 100 or 101 passes.
		assertEquals(100, game.i("screen") / 2 * 2);
		game.key(Game.DOWN, Game.FIRE).waitFor("mode", 11);
		assertEquals("no keeps the save", 3, Game.savedPlayer(68));
		game.key(Game.LEFT, Game.FIRE).waitFor("mode", 102).press(Game.FIRE).waitFor("mode", 100);
		game.key(Game.FIRE).waitFor("mode", 11);
		assertEquals("a fresh save", 0, Game.savedPlayer(68));
		assertEquals(1, Game.savedPlayer(1));
		assertEquals(100, Game.savedPlayer(14));
		assertEquals(0, game.flag(132));
	}
}
