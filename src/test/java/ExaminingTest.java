/*
 * Checks examining. At the door cell 14, 6 of map 0, the left soft key asks a question: answering
 * no stays, and yes goes to map 1 at 14, 9 facing 3, and back again. A trigger cell runs its
 * script at the start of a turn and, once its flag 63 is set, is passed over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExaminingTest {
	@Test
	public void doorsTravelAndScriptsSetFlags() throws Exception {
		Game game = Game.inPlay().teleport(14, 6, 1);
		assertEquals("调查", ((String[]) game.get("softKeyLabels"))[0]);
		game.press(Game.LEFT_SOFT).waitFor("mode", 40).waitFor("subMode", 11);
		// DOWN moves to the second answer, no. Fire alone, as in the next step, takes the first
		// answer.
		game.press(Game.DOWN, Game.FIRE).waitForTurn();
		assertEquals("no stays", 0, game.player(68));
		game.press(Game.LEFT_SOFT).waitFor("subMode", 11).press(Game.FIRE).waitForTurn();
		assertEquals(1, game.player(68));
		assertEquals(14, game.player(1));
		assertEquals(9, game.player(2));
		assertEquals(3, game.player(9));
		// Two right turns face the door again before it is examined.
		game.act(Game.RIGHT).act(Game.RIGHT);
		game.press(Game.LEFT_SOFT).waitFor("subMode", 11).press(Game.FIRE).waitForTurn();
		assertEquals("and back", 0, game.player(68));
		assertEquals(6, game.player(2));
		((int[]) game.get("playerData"))[68] = 29;
		game.act(Game.RIGHT).act(Game.RIGHT);
		game.press(Game.LEFT_SOFT).waitFor("subMode", 11).press(Game.FIRE).waitForTurn();
		assertEquals(30, game.player(68));
		// UP steps from 7, 8 to 8, 8 along facing 1, and the script there starts before the
		// player's turn.
		game.clearUnits().teleport(7, 8, 1).press(Game.UP).waitFor("mode", 40, 20000).waitFor("subMode", 21);
		assertEquals("the trigger under the player runs at turn start", 8, game.player(1));
		game.press(Game.FIRE).waitForTurn();
		assertEquals(1, game.flag(63));
		game.act(Game.UP);
		assertEquals("passed over once its flag is set", 20, game.i("mode"));
	}
}
