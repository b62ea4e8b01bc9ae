/*
 * Checks enemy turns. An idle unit notices the player while noise (player 69) is held at 19. A
 * kind 6 unit's hits cost 18 straight ahead and 16 diagonally two cells off, and with health at 0
 * its hits lead to a game over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTurnTest {
	@Test
	public void unitsNoticeAttackAndHealthBelowZeroIsGameOver() throws Exception {
		Game game = Game.inPlay().clearUnits();
		int[] p = (int[]) game.get("playerData");
		game.placeUnit(0, 0, 2, 1, 3, 0, 500);
		for (int turn = 0; turn < 40 && game.units()[8] == 0; turn++) {
			p[69] = 19;
			game.act('0');
		}
		assertEquals("noticed the player", 1, game.units()[8]);
		p[14] = 100;
		for (int turn = 0; turn < 40 && p[14] == 100; turn++) {
			// The unit is placed again each turn so it keeps its cell and alert. The loop stops at
			// the first hit.
			game.clearUnits().placeUnit(0, 6, 2, 1, 3, 1, 500).act('0');
		}
		// The modulo allows for several hits before the check: two hits leave 64, and 100 - 64 =
		// 36 is a multiple of 18.
		assertTrue("a kind 6 hit straight ahead takes 18: " + p[14], (100 - p[14]) % 18 == 0 && p[14] < 100);
		p[14] = 100;
		for (int turn = 0; turn < 40 && p[14] == 100; turn++) {
			game.clearUnits().placeUnit(0, 6, 2, 2, 3, 1, 500).act('0');
		}
		assertTrue("diagonally, two cells off, 16: " + p[14], (100 - p[14]) % 16 == 0 && p[14] < 100);
		p[14] = 0;
		long end = System.currentTimeMillis() + 30000;
		while (game.i("mode") < 30 && System.currentTimeMillis() < end) {
			// press is used here instead of act, because after a game over the player's turn does
			// not come back.
			game.clearUnits().placeUnit(0, 6, 2, 1, 3, 1, 500).press('0');
			Thread.sleep(300);
		}
		// Mode 32, which GameOverTest waits for, gives 32 / 30 - 2 = -1. Any mode from 30 to 59
		// passes.
		assertEquals(-1, game.i("mode") / 30 - 2);
	}
}
