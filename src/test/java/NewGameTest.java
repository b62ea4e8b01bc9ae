/*
 * Checks that a new game as character 1 starts on map 12 at 3, 13, with health 100, the intro's
 * flag 88 set, and the play screen 20 with its HUD shown.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void entryZeroChoosesTheCharacterAndStartsItsFirstMap() throws Exception {
		Game game = Game.start().newGame(1);
		assertEquals(1, game.player(20));
		assertEquals(12, game.player(68));
		assertEquals(3, game.player(1));
		assertEquals(13, game.player(2));
		assertEquals("the intro's flag is set", 1, game.flag(88));
		assertEquals(1, game.i("showHud"));
		assertEquals(20, game.i("screen"));
		assertEquals(100, game.player(14));
	}
}
