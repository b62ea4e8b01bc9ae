/*
 * Checks firing through the headless game. arm puts a weapon with a full magazine at the front of
 * the roster, placeUnit puts a target into a unit slot, and shoot aims and fires. Each test then
 * reads rounds, score, the targets' health in units and the occupancy cells.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AttackingTest {
	@Test
	public void aimsShootsScoresAndReloads() throws Exception {
		Game game = Game.inPlay().clearUnits().arm(2);
		game.placeUnit(0, 0, 3, 1, 3, 0, 500);
		game.shoot();
		// player 48 holds weapon 2's rounds, which arm fills to 17, the count the reload and
		// no-target checks also expect.
		assertEquals("two shots, two rounds", 15, game.player(48));
		int damage = 500 - game.units()[14];
		assertTrue("an idle target takes the first shot double: " + damage, damage == 36 || damage == 48);
		// One point of health is left, so this shot defeats the unit and its cell at 2, 1 is
		// freed.
		game.clearUnits().placeUnit(0, 0, 2, 1, 3, 2, 1);
		int score = game.player(21);
		game.shoot();
		assertEquals("defeated", 0, game.units()[0]);
		assertEquals("kind 0 scores 80 at level 2", score + 80, game.player(21));
		assertEquals(0, game.cells()[2][1]);
		int[] p = (int[]) game.get("playerData");
		// Five rounds in the magazine and 30 in stock: filling to 17 moves 12, which leaves 18 in
		// stock.
		p[48] = 5;
		p[62] = 30;
		game.press(Game.FIRE).waitFor("subMode", 11);
		game.press(Game.LEFT_SOFT).waitForTurn();
		assertEquals("reloaded to the magazine's size", 17, game.player(48));
		assertEquals(18, game.player(62));
	}

	@Test
	public void areaAndSplashWeaponsHitMoreThanOneTarget() throws Exception {
		Game game = Game.inPlay().clearUnits().arm(8);
		game.placeUnit(0, 0, 2, 1, 3, 2, 500).placeUnit(1, 0, 3, 2, 3, 2, 500);
		game.shoot();
		assertTrue("type 5 hits every target in reach", game.units()[14] < 500 && game.units()[34] < 500);
		game.clearUnits().arm(14);
		// Slot 0 at 3, 1 is the target. Idle slots 1 and 3 (alert 0) are at 4, 2 and 4, 1, next to
		// it, and slot 2 at 6, 6 is out of the splash.
		game.placeUnit(0, 0, 3, 1, 3, 2, 500).placeUnit(1, 0, 4, 2, 3, 0, 500).placeUnit(2, 0, 6, 6, 3, 2, 500);
		game.placeUnit(3, 0, 4, 1, 3, 0, 500);
		game.shoot();
		assertTrue("type 7 hits its target", game.units()[14] <= 500 - 30);
		assertEquals("and splashes its idle neighbours, 70 percent of 150 doubled", 500 - 210, game.units()[74]);
		assertEquals("each of them only once doubled", 500 - 210, game.units()[34]);
		assertEquals("but no one further", 500, game.units()[54]);
	}

	@Test
	public void fireWithNoTargetInReachEndsTheTurnWithoutFiring() throws Exception {
		Game game = Game.inPlay().clearUnits().arm(2);
		int turns = game.player(80);
		// A unit at 8, 8 is out of reach, so fire spends the turn (player 80 counts turns) but no
		// round.
		game.placeUnit(0, 0, 8, 8, 3, 2, 500);
		game.shoot();
		assertEquals(17, game.player(48));
		assertEquals(turns + 1, game.player(80));
	}
}
