/*
 * Checks the resource loaders and every map. The first test counts what the loaders hold. The
 * second calls the private loadMap and runStage by reflection for maps 0 to 46 and both
 * characters, then checks that every live unit and every object stands on tile 0.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class DataTest {
	@Test
	public void theLoadersReadEveryFileWhole() throws Exception {
		Game game = Game.start();
		String[] strings = (String[]) game.get("strings");
		for (int i = 0; i < strings.length; i++) {
			assertNotNull("text " + i, strings[i]);
		}
		assertEquals(141, ((byte[][]) game.get("drawScripts")).length);
		assertEquals(94, ((byte[][]) game.get("mapScripts")).length);
		assertEquals(94, ((byte[][]) game.get("layerTiles")).length);
		assertEquals("the last anchor is read", 10, ((byte[]) game.get("spriteAnchors"))[287]);
	}

	@Test
	public void everyMapLoadsAndTakesItsStageForBothCharacters() throws Exception {
		Game game = Game.start();
		Method loadMap = GameScreen.class.getDeclaredMethod("loadMap", int.class);
		Method runStage = GameScreen.class.getDeclaredMethod("runStage", int.class);
		loadMap.setAccessible(true);
		runStage.setAccessible(true);
		int[] p = (int[]) game.get("playerData");
		byte[] flags = (byte[]) game.get("unlockFlags");
		// Flags 80 and 88 stay set for every map. NewGameTest shows that 88 is the flag the intro
		// sets.
		flags[80] = flags[88] = 1;
		for (int character = 0; character < 2; character++) {
			for (int map = 0; map < 47; map++) {
				p[20] = character;
				p[68] = map;
				// p[71] bounds the slot loop below. It is reset here so that only the units this
				// map's runStage spawns are counted.
				p[71] = 0;
				p[1] = p[2] = 14;
				// Both are zeroed so that values left by the previous map cannot pass this map's
				// checks.
				Game.set(GameScreen.class, "objectCount", Integer.valueOf(0));
				Game.set(GameScreen.class, "mapRows", Integer.valueOf(0));
				loadMap.invoke(game.screen, Integer.valueOf(map));
				assertEquals("map " + map, 16, game.i("mapRows"));
				// Row 15, the last of 16, must hold data; its first byte here is negative.
				assertTrue(((byte[][]) game.get("mapTiles"))[15][0] < 0);
				runStage.invoke(game.screen, Integer.valueOf(map));
				byte[][] tiles = (byte[][]) game.get("mapTiles");
				for (int slot = 0; slot < p[71]; slot++) {
					int[] u = game.units();
					// A slot whose first int is 0 is empty and is skipped. A live slot's x and y
					// must lie on tile 0.
					assertTrue("unit on floor, map " + map, u[slot * 20] == 0 || tiles[u[slot * 20 + 1]][u[slot * 20 + 2]] == 0);
				}
				int[][] objects = (int[][]) game.get("grid");
				for (int k = 0; k < game.i("objectCount"); k++) {
					assertEquals("object on floor, map " + map, 0, tiles[objects[k][1]][objects[k][2]]);
				}
			}
		}
		// The methods were called directly, not through the run loop, so the game is still on the
		// title.
		assertEquals(11, game.i("mode"));
	}
}
