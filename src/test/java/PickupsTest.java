/*
 * Checks what examining takes on map 1. A weapon joins the roster and leaves its cell, a pack adds
 * 30 handgun rounds, and an item is refused while the list count at player 28 is 5. On map 3, a
 * story object sets flags 81 and 117 and opens the key-item step (mode 80, step 51). The second
 * test refuses ammo at 60 rounds, two packs, and takes it at 59.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PickupsTest {
	@Test
	public void weaponsAmmoItemsAndStoryObjectsAreTaken() throws Exception {
		Game game = Game.inPlay().travelTo(1).clearUnits();
		int[] p = (int[]) game.get("playerData");
		int roster = p[45];
		p[62] = 0;
		game.examine(4, 4).waitForTurn();
		assertEquals("the weapon joins the roster", roster + 1, game.player(45));
		// The new weapon lands in slot 29 plus the old length; here it is weapon 0.
		assertEquals(0, game.player(29 + roster));
		assertEquals(0, game.cells()[4][4]);
		game.examine(5, 5).waitForTurn();
		assertEquals("a pack of handgun rounds", 30, game.player(62));
		p[28] = 5;
		game.examine(2, 1).waitForTurn();
		assertEquals("a full item list refuses", 5, game.player(28));
		// The refused item stays on the map: its cell still reads 2 after a shift by 5.
		assertEquals(2, game.cells()[2][1] >> 5);
		p[28] = 4;
		game.examine(2, 1).waitForTurn();
		assertEquals(5, game.player(28));
		// The fifth slot, 23 + 4 = 27, takes item 3.
		assertEquals("healing item 3", 3, game.player(27));
		game.travelTo(3).clearUnits().examine(5, 2).waitFor("mode", 80).waitFor("subMode", 51);
		assertEquals("the story object sets its flag", 1, game.flag(81));
		assertEquals(1, game.flag(81 + 36));
	}

	@Test
	public void ammoIsRefusedWhenTheStockHoldsTwoPacks() throws Exception {
		Game game = Game.inPlay();
		// The first test can leave the game on the key-item step, so it is backed out to the turn
		// first.
		if (game.i("mode") == 80) {
			game.press(Game.RIGHT_SOFT).waitFor("subMode", 1).press(Game.RIGHT_SOFT).waitForTurn();
		}
		game.travelTo(2).clearUnits();
		((int[]) game.get("playerData"))[62] = 60;
		game.examine(3, 3).waitForTurn();
		assertEquals(60, game.player(62));
		((int[]) game.get("playerData"))[62] = 59;
		game.examine(3, 3).waitForTurn();
		// 59 + 30 = 89, so a pack is added whole even though that passes 60.
		assertEquals("under two packs a pack is added", 89, game.player(62));
	}
}
