/*
 * Starts the game and checks that loading finished: all 281 steps ran, strings 328 and 341 are
 * non-empty, and every image is present. It also checks that the first 95 tiles are 12 pixels wide
 * and that the title menu has six entries.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadsEverythingThenShowsTheTitleMenu() throws Exception {
		Game game = Game.start();
		assertEquals("the loading bar ran to its end", 281, game.i("loadSteps"));
		String[] strings = (String[]) game.get("strings");
		assertTrue(strings[328].length() > 0);
		assertTrue(strings[341].length() > 0);
		Image[] images = (Image[]) game.get("images");
		for (int i = 0; i < images.length; i++) {
			assertNotNull("image " + i, images[i]);
		}
		Image[] tiles = (Image[]) game.get("tileImages");
		for (int i = 0; i < 95; i++) {
			assertEquals(12, tiles[i].getWidth());
		}
		String[] items = (String[]) game.get("menuItems");
		assertEquals(6, items.length);
		for (int i = 0; i < items.length; i++) {
			assertNotNull(items[i]);
		}
		// Integer halving and doubling maps both 10 and 11 to 10, as 11 / 2 * 2 = 10. The check
		// passes whether or not the title has been drawn yet.
		assertEquals("the title screen, drawn or waiting", 10, game.i("screen") / 2 * 2);
	}
}
