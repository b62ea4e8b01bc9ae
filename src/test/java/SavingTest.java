/*
 * Checks the save point reached after travelTo(3). Answering no writes nothing, and answering yes
 * writes a 1542-byte record of player data and sets flag 132. A second save replaces the first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SavingTest {
	@Test
	public void theSavePointWritesRecordStoreDOnYes() throws Exception {
		Game game = Game.inPlay().travelTo(3).clearUnits();
		assertNull(Game.savedRecord());
		game.teleport(1, 2, 0).press(Game.LEFT_SOFT).waitFor("mode", 50);
		// DOWN then FIRE picks the answer that the assertion message calls no.
		game.press(Game.DOWN, Game.FIRE).waitForTurn();
		assertNull("no saves nothing", Game.savedRecord());
		game.examine(1, 1).waitForTurn();
		assertEquals(1542, Game.savedRecord().length);
		assertEquals(3, Game.savedPlayer(68));
		assertEquals(2, Game.savedPlayer(2));
		assertEquals(1, game.flag(132));
		((int[]) game.get("playerData"))[21] = 123;
		game.examine(1, 1).waitForTurn();
		assertEquals("the second save replaces the first", 123, Game.savedPlayer(21));
	}
}
