/*
 * Checks the ending. With flag 87 set, the pause menu's right soft key plays character 0's ending
 * (mode 70, tally 130), then the result screen (mode 75, screen 74), and fire returns to the
 * title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class EndingTest {
	@Test
	public void theEndingFlagPlaysTheEndingThenTheResult() throws Exception {
		Game game = Game.inPlay();
		((byte[]) game.get("unlockFlags"))[87] = 1;
		game.press(Game.RIGHT_SOFT).waitFor("mode", 80).waitFor("subMode", 1);
		game.press(Game.RIGHT_SOFT).waitFor("mode", 70);
		assertEquals("character 0's ending", 130, game.i("tally"));
		game.frames(3);
		game.press(Game.FIRE).waitFor("mode", 75);
		assertEquals("the result screen", 74, game.i("screen"));
		game.press(Game.FIRE).waitFor("mode", 11);
	}
}
