/*
 * Checks that continue restores a save. Examining at 2, 1 on map 12 writes the save along with a
 * changed unit, and after quitting, fire on continue brings back the map, the player's cell and
 * that unit. A save carrying flag 133 instead goes through mode 60 to a new start.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void continueResumesTheSavedMapCellAndUnits() throws Exception {
		Game game = Game.inPlay().travelTo(12);
		game.units()[8] = 2;
		game.units()[14] = 77;
		game.examine(2, 1).waitForTurn();
		// The unit's cell is read before quitting, so the restored occupancy can be checked there.
		// 0x20 is slot 0's mark as placeUnit writes it.
		int x = game.units()[1], y = game.units()[2];
		game.quitToTitle();
		assertEquals(1, game.flag(132));
		assertEquals("a save selects continue", 1, game.i("menuIndex"));
		game.key(Game.FIRE).waitForTurn();
		assertEquals(12, game.player(68));
		assertEquals(2, game.player(1));
		assertEquals(2, game.player(2));
		assertEquals("the saved unit", 77, game.units()[14]);
		assertEquals(0x20, game.cells()[x][y]);
		game.quitToTitle();
		byte[] flags = (byte[]) game.get("unlockFlags");
		flags[133] = 1;
		// Writes the save again, now with flag 133 set. playerData 20, the character, is then set
		// to 1, the character whose first map NewGameTest finds to be 12.
		Game.invoke("saveGame", 0);
		((int[]) game.get("playerData"))[20] = 1;
		game.key(Game.FIRE).waitFor("mode", 60, 10000);
		assertEquals("flag 133 starts the chosen game", 12, game.player(68));
	}
}
