/*
 * Walks the six-entry title menu to show that LEFT and RIGHT wrap at both ends. It also shows that
 * choosing entry 1 with flag 132 clear leaves the mode at 11.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TitleMenuTest {
	@Test
	public void entriesWrapAndContinueIsLockedWithoutASave() throws Exception {
		Game game = Game.start();
		assertEquals(0, game.i("menuIndex"));
		game.key(Game.LEFT);
		assertEquals("left wraps to the last entry", 5, game.i("menuIndex"));
		game.key(Game.RIGHT);
		assertEquals(0, game.i("menuIndex"));
		game.key(Game.RIGHT);
		assertEquals(1, game.i("menuIndex"));
		// The saving test sees flag 132 set after a save, so zero here means no save exists.
		assertEquals(0, game.flag(132));
		game.key(Game.FIRE);
		assertEquals("continue without a save stays on the title", 11, game.i("mode"));
		// From index 1, four presses reach 5, and the fifth wraps back to 0.
		game.key(Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.RIGHT);
		assertEquals("right wraps to the first entry", 0, game.i("menuIndex"));
	}
}
