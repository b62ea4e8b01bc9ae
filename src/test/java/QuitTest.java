/*
 * Drives the quit path: right soft opens a prompt in mode 1007, left soft backs out to the title,
 * and two more right soft presses reach the exit screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {
	@Test
	public void rightSoftAsksThenTheExitScreenEndsTheMidlet() throws Exception {
		Game game = Game.start();
		game.key(Game.RIGHT_SOFT).waitFor("mode", 1007);
		assertEquals(1007, game.i("screen"));
		game.key(Game.LEFT_SOFT).waitFor("mode", 11);
		game.key(Game.RIGHT_SOFT).waitFor("mode", 1007);
		game.key(Game.RIGHT_SOFT).waitFor("mode", 1008);
		assertNotNull("the exit screen's background", game.get("exitImage"));
		// Checked before the last press, so the destroy call is shown to come from that press
		// alone.
		assertFalse(Game.hostCalls.contains("notifyDestroyed"));
		game.press(Game.RIGHT_SOFT);
		assertTrue(Game.hostCalls.contains("notifyDestroyed"));
	}
}
