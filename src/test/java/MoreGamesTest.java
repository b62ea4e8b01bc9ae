/*
 * Checks that title entry 2 and the left soft key on the exit screen (mode 1008) each make one
 * host call, which Game's proxy records in hostCalls.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void entryTwoAndTheExitScreenAskThePlatformToOpenThePage() throws Exception {
		Game game = Game.start();
		game.key(Game.RIGHT, Game.RIGHT).press(Game.FIRE);
		// LoaderThread makes the request on its own thread, so the test waits before reading
		// hostCalls.
		Thread.sleep(300);
		assertEquals("platformRequest http://localhost/more-games", Game.hostCalls.get(0));
		game.key(Game.RIGHT_SOFT, Game.RIGHT_SOFT).waitFor("mode", 1008);
		game.press(Game.LEFT_SOFT);
		Thread.sleep(300);
		// The count assumes that nothing else in this JVM made a host call first.
		assertEquals(2, Game.hostCalls.size());
	}
}
