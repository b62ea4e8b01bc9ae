/*
 * Checks the help and about pages from the title. Two lefts then fire open help (mode 1004), whose
 * topLine follows DOWN and UP within the text, and a right then fire open about (mode 1005). The
 * right soft key returns each page to the title.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HelpAboutTest {
	@Test
	public void pagesScrollAndRightSoftGoesBack() throws Exception {
		Game game = Game.start();
		game.key(Game.LEFT, Game.LEFT, Game.FIRE).waitFor("mode", 1004);
		MenuPanel help = (MenuPanel) game.get("helpScreen");
		game.key(Game.DOWN, Game.DOWN);
		assertEquals(2, Game.get(help, "topLine"));
		game.key(Game.UP, Game.UP, Game.UP);
		assertEquals("kept within the text", 0, Game.get(help, "topLine"));
		for (int i = 0; i < 12; i++) {
			game.key(Game.DOWN);
		}
		// Twelve downs stop at 8, the help page's last line index, so help has 9 lines.
		assertEquals(8, Game.get(help, "topLine"));
		game.key(Game.RIGHT_SOFT).waitFor("mode", 11);
		game.key(Game.RIGHT, Game.FIRE).waitFor("mode", 1005);
		game.key(Game.DOWN);
		assertEquals(1, Game.get(game.get("aboutScreen"), "topLine"));
		game.key(Game.RIGHT_SOFT).waitFor("mode", 11);
		// Any title screen from 10 to 19 passes.
		assertEquals(10, game.i("screen") / 10 * 10);
	}
}
