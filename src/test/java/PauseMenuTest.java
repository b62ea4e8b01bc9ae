/*
 * Walks every row of the pause menu, which the right soft key opens (mode 80, step 1). The rows
 * are weapons, items, status, files, key items, settings, row 6 and the quit question, each
 * checked by its step and by the playerData it changes. open and row press DOWN row times and then
 * fire, so each row is counted from the top.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseMenuTest {
	private Game open(Game game, int row) throws Exception {
		game.press(Game.RIGHT_SOFT).waitFor("mode", 80).waitFor("subMode", 1);
		return row(game, row);
	}

	private Game row(Game game, int row) throws Exception {
		for (int k = 0; k < row; k++) {
			game.press(Game.DOWN);
		}
		return game.press(Game.FIRE);
	}

	@Test
	public void rowsChooseUseReloadListAndSwitch() throws Exception {
		Game game = Game.inPlay().clearUnits();
		int[] p = (int[]) game.get("playerData");
		// Appends weapon 8 to the roster: 45 is the roster's length, and the slots start at 29.
		p[29 + p[45]++] = 8;
		open(game, 0).waitFor("subMode", 11).press(Game.DOWN, Game.FIRE).waitForTurn();
		assertEquals("the chosen weapon goes to the front", 8, game.player(29));
		// 22 now holds weapon 8's fifth stat, as arm would set it.
		assertEquals(5, game.player(22));
		p[14] = 60;
		p[23] = 1;
		p[24] = 2;
		// Items 1 and 2 sit in slots 23 and 24, and the count at 28 is 2. DOWN picks item 2, 60 +
		// 50 is capped at 100, and its slot is marked -1.
		p[28] = 2;
		open(game, 1).waitFor("subMode", 21).press(Game.DOWN, Game.FIRE).waitForTurn();
		assertEquals("item 2 heals 50, up to 100", 100, game.player(14));
		assertEquals(1, game.player(28));
		assertEquals(-1, game.player(24));
		// 54 is weapon 8's magazine (46 + 8). Status fills it to 5 from the stock at 65, which
		// leaves 20 - 5 = 15.
		p[54] = 0;
		p[65] = 20;
		open(game, 2).waitFor("subMode", 31).press(Game.FIRE).waitForTurn();
		assertEquals("status reloads the magazine of 5 from stock", 5, game.player(54));
		assertEquals(15, game.player(65));
		byte[] flags = (byte[]) game.get("unlockFlags");
		// With flag 42 set, the files row finds one file (tally 1).
		flags[42] = 1;
		open(game, 3).waitFor("subMode", 41);
		assertEquals("one file found", 1, game.i("tally"));
		// Two right soft presses back out of the file and then the list, returning to step 1.
		game.press(Game.FIRE).waitFor("subMode", 42).press(Game.RIGHT_SOFT, Game.RIGHT_SOFT).waitFor("subMode", 1);
		row(game, 4).waitFor("subMode", 51);
		assertEquals("the intro's key item", 1, game.i("tally"));
		game.press(Game.FIRE).waitFor("subMode", 52).press(Game.RIGHT_SOFT).waitFor("subMode", 51);
		game.press(Game.RIGHT_SOFT).waitFor("subMode", 1);
		row(game, 5).waitFor("subMode", 61);
		boolean sound = GameScreen.soundOn;
		game.press(Game.FIRE);
		assertEquals("settings switch the sound", !sound, GameScreen.soundOn);
		game.press(Game.RIGHT_SOFT).waitFor("subMode", 1);
		row(game, 6).waitFor("subMode", 62);
		assertEquals(61, game.i("dialogMode"));
		game.press(Game.RIGHT_SOFT).waitFor("subMode", 1);
		// The quit question's default answer is no, so fire returns to the menu.
		game.press(Game.LEFT_SOFT).waitFor("subMode", 81).press(Game.FIRE).waitFor("subMode", 1);
		game.press(Game.RIGHT_SOFT).waitForTurn();
		assertEquals("-7 resumes", 20, game.i("screen"));
		game.quitToTitle();
		assertEquals("quitting clears the flags", 0, game.flag(80));
	}
}
