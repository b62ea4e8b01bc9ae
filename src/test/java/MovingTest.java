/*
 * Checks movement from a new game's start at 1, 1 facing 1. UP steps along the facing and DOWN
 * steps back, while '3' and '1' sidestep in y. RIGHT and LEFT turn, and walls and unit cells
 * block. '0' spends a turn, and noise (player 69) rises with moves and falls again over time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MovingTest {
	@Test
	public void stepsTurnsWaitsAndStandsStill() throws Exception {
		Game game = Game.start().newGame(0).clearUnits();
		assertEquals(1, game.player(1));
		assertEquals(1, game.player(2));
		assertEquals(1, game.player(9));
		game.act(Game.UP);
		assertEquals("forward along facing 1", 2, game.player(1));
		game.act(Game.DOWN);
		assertEquals("back", 1, game.player(1));
		game.act('3');
		assertEquals("sidestep", 2, game.player(2));
		game.act('1').act('1');
		assertEquals("the wall at y 0 blocks", 1, game.player(2));
		assertEquals(1, game.player(1));
		game.act(Game.RIGHT);
		assertEquals("turn", 2, game.player(9));
		game.act(Game.LEFT).act(Game.LEFT);
		assertEquals(0, game.player(9));
		game.act(Game.UP);
		assertEquals("blocked: wall ahead", 1, game.player(2));
		int turns = game.player(80);
		game.act('0');
		assertEquals("waiting spends a turn", turns + 1, game.player(80));
		// Two right turns from facing 0 give facing 2, toward the unit at 1, 2.
		game.placeUnit(0, 0, 1, 2, 3, 2, 50);
		game.act(Game.RIGHT).act(Game.RIGHT).act(Game.UP);
		assertEquals("a unit's cell blocks", 1, game.player(2));
		game.act(Game.RIGHT).act(Game.RIGHT).act(Game.RIGHT);
		int noise = game.player(69);
		assertTrue(noise > 0);
		// Two and a half seconds with no key pressed let the noise fall.
		Thread.sleep(2500);
		assertTrue(game.player(69) < noise);
	}
}
