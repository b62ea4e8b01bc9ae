/*
 * Plays up to 100 waiting turns with units of kinds 4, 6 and 5 and watches units for each kind's
 * move. Kind 4 leaves its cell empty with int 13 at 21, kind 6 gets a positive int 7, and kind 5
 * puts kind 2 units into slots 2 to 4.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyKindsTest {
	@Test
	public void kindsVanishChargeAndSummon() throws Exception {
		Game game = Game.inPlay().clearUnits();
		// With unlimitedMode on, Game.frames skips the frame wait. It is switched off again at the
		// end, since this game is shared.
		Game.set(game.screen, "unlimitedMode", Boolean.TRUE);
		boolean vanished = false, charged = false, summoned = false;
		// Slots 0, 1 and 7 have 30000 health each, so no unit falls during the turns.
		game.placeUnit(0, 4, 7, 1, 3, 1, 30000).placeUnit(1, 6, 5, 1, 3, 1, 30000).placeUnit(7, 5, 6, 6, 3, 1, 30000);
		for (int turn = 0; turn < 100 && !(vanished && charged && summoned); turn++) {
			if (!summoned) {
				// back where it summons rather than closing in to attack
				game.cells()[game.units()[141]][game.units()[142]] = 0;
				game.placeUnit(7, 5, 6, 6, 3, 1, 30000);
			}
			game.act('0');
			int[] u = game.units();
			vanished |= u[13] == 21 && game.cells()[u[1]][u[2]] == 0;
			// u[27] is int 7 of slot 1, the kind 6 unit.
			charged |= u[20 + 7] > 0;
			for (int slot = 2; slot < 5; slot++) {
				summoned |= u[slot * 20] != 0 && u[slot * 20 + 11] == 2;
			}
		}
		Game.set(game.screen, "unlimitedMode", Boolean.FALSE);
		assertTrue("kind 4 vanishes", vanished);
		assertTrue("kind 6 charges", charged);
		assertTrue("kind 5 summons kind 2 units", summoned);
	}
}
