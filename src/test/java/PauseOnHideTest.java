/*
 * Checks that hideNotify pauses play into mode and screen -101 and keeps mode 20 in savedMode.
 * Fire is ignored there, and the left soft key resumes play after at least three seconds, with 菜单
 * back on the right label.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseOnHideTest {
	@Test
	public void hidingPausesAndLeftSoftResumes() throws Exception {
		Game game = Game.inPlay();
		game.screen.hideNotify();
		game.waitFor("mode", -101);
		assertEquals(-101, game.i("screen"));
		assertEquals(20, game.i("savedMode"));
		game.press(Game.FIRE);
		assertEquals(-101, game.i("mode"));
		long start = System.currentTimeMillis();
		game.press(Game.LEFT_SOFT).waitForTurn();
		// The time is measured from before the left soft press, so it includes the whole wait up
		// to the player's turn.
		assertTrue("waits three seconds", System.currentTimeMillis() - start >= 3000);
		assertEquals(20, game.i("screen"));
		assertEquals("菜单", ((String[]) game.get("softKeyLabels"))[1]);
	}
}
