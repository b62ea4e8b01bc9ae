/*
 * Drives the real MIDlet from tests. start launches MicroEmulator's headless host once per JVM,
 * wraps the host in a proxy that records platformRequest and notifyDestroyed, and waits for the
 * title (mode 11). Every other call reads or writes GameScreen's private fields by reflection
 * while the game's own thread keeps running. So each helper that sends input then polls a field
 * (lastKey, lastFrameTime, mode, subMode) until the loop has caught up. newGame and inPlay reach a
 * player's turn, teleport, travelTo and examine act on the map, and placeUnit and clearUnits edit
 * the 20-int unit slots and the occupancy grid.
 */
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the game the way the host does, in this JVM: MicroEmulator's headless host, memory record
 * store, the JAD's attributes and the MIDlet Main. Presses keys through GameScreen.keyPressed and
 * reads the run loop's state.
 */
final class Game {
	/**
	 * The key codes passed to keyPressed. Digit keys are passed as their chars, such as '0'.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	/** What the MIDlet asked of the host: "platformRequest url", "notifyDestroyed". */
	static final List<String> hostCalls = new Vector<String>();

	final Main midlet;

	final GameScreen screen;

	private Game(Main midlet, GameScreen screen) {
		this.midlet = midlet;
		this.screen = screen;
	}

	/**
	 * The one Game of this JVM. start returns it on every later call, so all tests of a class
	 * share the game and its state.
	 */
	private static Game running;

	/** Starts the MIDlet once in this JVM (surefire gives each test class a JVM of its own). */
	static synchronized Game start() throws Exception {
		if (running != null) {
			return running;
		}
		// Set before the host starts so that no window is opened.
		System.setProperty("java.awt.headless", "true");
		// The arguments select a memory record store, the system class loader, a 240 by 320 device
		// and the MIDlet Main, with attributes taken from game.jad. The system loader is what lets
		// the casts to Main and GameScreen below succeed.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240",
				"320", "Main", "--propertiesjad", "game.jad" });
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		// Every host call goes on to the real host, except that platformRequest is only recorded
		// so that no page is opened. notifyDestroyed is recorded and still forwarded.
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Game.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("platformRequest")) {
							hostCalls.add("platformRequest " + args[0]);
							// false tells the MIDlet that it need not exit for the request.
							return Boolean.FALSE;
						}
						if (method.getName().equals("notifyDestroyed")) {
							hostCalls.add("notifyDestroyed");
						}
						return method.invoke(host, args);
					}
				}));
		Main midlet = (Main) MIDletBridge.getCurrentMIDlet();
		// startApp sets the screen field before it starts the loop, so the field can be read once
		// here.
		Game game = new Game(midlet, (GameScreen) get(midlet, "screen"));
		// Allows up to 60 seconds for start-up to reach the title, mode 11.
		game.waitFor("mode", 11, 60000);
		return running = game;
	}

	static Object get(Object owner, String name) throws Exception {
		// A Class owner means a static field of that class, read with a null receiver.
		// getDeclaredField searches only the owner's own class, so inherited fields are not found.
		Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner instanceof Class ? null : owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner instanceof Class ? null : owner, value);
	}

	/** Calls a static method of GameScreen that takes ints. */
	static Object invoke(String name, int... args) throws Exception {
		Class[] types = new Class[args.length];
		Object[] values = new Object[args.length];
		for (int k = 0; k < args.length; k++) {
			types[k] = int.class;
			values[k] = Integer.valueOf(args[k]);
		}
		// Only a method whose parameters are all int can be found this way.
		Method method = GameScreen.class.getDeclaredMethod(name, types);
		method.setAccessible(true);
		return method.invoke(null, values);
	}

	/** A field of GameScreen, static or not. */
	Object get(String name) throws Exception {
		return get(screen, name);
	}

	int i(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	int player(int index) throws Exception {
		return ((int[]) get("playerData"))[index];
	}

	int flag(int index) throws Exception {
		return ((byte[]) get("unlockFlags"))[index];
	}

	/** Presses a key and waits until the run loop has taken it and run the step. */
	Game press(int... keys) throws Exception {
		for (int key : keys) {
			// The run loop clears lastKey to 0 once it has taken the key. The poll waits for that,
			// giving up after 5 seconds without failing.
			screen.keyPressed(key);
			long end = System.currentTimeMillis() + 5000;
			while (i("lastKey") != 0 && System.currentTimeMillis() < end) {
				Thread.sleep(2);
			}
			// Two frames let the step the key started finish before the caller reads any state.
			frames(2);
		}
		return this;
	}

	/**
	 * Joins every field that a menu key can change, so any difference shows that the key was
	 * taken.
	 */
	private String menuState() throws Exception {
		return "" + i("mode") + ' ' + i("subMode") + ' ' + i("screen") + ' ' + i("menuIndex") + ' '
				+ i("menuOffset") + ' ' + i("headerRow") + ' ' + GameScreen.soundOn + ' '
				+ get(get("helpScreen"), "topLine") + ' ' + get(get("aboutScreen"), "topLine");
	}

	/**
	 * Presses keys on the menus, where the loop runs without a frame wait: a key written just as the
	 * loop clears the last one is lost, as on a phone, so a key that changed nothing is pressed again.
	 * The state to compare is taken once the last step's screen is drawn: paint itself turns a draw
	 * state (10, 100) into its wait state, which is no effect of the key.
	 */
	Game key(int... keys) throws Exception {
		for (int key : keys) {
			frames(2);
			String before = menuState();
			// At most three presses are made. A key that rightly changes nothing, such as UP when
			// topLine is already 0 in HelpAboutTest, just costs three presses.
			for (int attempt = 0; attempt < 3 && menuState().equals(before); attempt++) {
				press(key);
			}
		}
		return this;
	}

	/** Waits for n more frames of the run loop. */
	void frames(int n) throws Exception {
		for (int k = 0; k < n; k++) {
			// Boolean.TRUE is the instance reflection returns for a true boolean field, so == is
			// enough for this test.
			if (get("unlimitedMode") == Boolean.TRUE) {
				// no frame wait while the 7-3-7-4-4 code is on, and no frame time either
				Thread.sleep(20);
				continue;
			}
			// A frame has passed once the loop writes a new lastFrameTime. Each wait gives up
			// after one second without failing.
			long before = ((Long) get("lastFrameTime")).longValue();
			long end = System.currentTimeMillis() + 1000;
			while (((Long) get("lastFrameTime")).longValue() == before && System.currentTimeMillis() < end) {
				Thread.sleep(1);
			}
		}
		Thread.sleep(5);
	}

	/** Waits until an int field holds the value; fails after the timeout. */
	Game waitFor(String name, int value, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (i(name) != value) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(name + " is " + i(name) + ", not " + value);
			}
			Thread.sleep(5);
		}
		return this;
	}

	Game waitFor(String name, int value) throws Exception {
		return waitFor(name, value, 5000);
	}

	/** From the title menu: entry 0 with no save, the character, the intro, its first script text. */
	Game newGame(int character) throws Exception {
		// Fire on entry 0 leads to mode 1000, where DOWN picks character 1 instead of 0.
		key(FIRE).waitFor("mode", 1000);
		if (character == 1) {
			key(DOWN);
		}
		key(FIRE).waitFor("mode", 60);
		// Fire is pressed until the intro leaves its step 0.
		while (i("subMode") == 0) {
			press(FIRE);
		}
		waitFor("subMode", 12);
		frames(3);
		// The left soft key on the intro's text leads to mode 40, step 21, which a last fire
		// closes into the first turn.
		key(LEFT_SOFT).waitFor("mode", 40).waitFor("subMode", 21);
		return key(FIRE).waitForTurn();
	}

	/** A player's turn of character 0: a new game when on the title, else the current one. */
	static Game inPlay() throws Exception {
		Game game = start();
		// From the title, mode 11, a new game is started. Otherwise the game left by an earlier
		// test of the class is used as it stands.
		if (game.i("mode") == 11) {
			game.newGame(0);
		}
		return game.waitForTurn();
	}

	/** Makes the weapon the front of the roster with a full magazine, as the roster menu does. */
	Game arm(int weapon) throws Exception {
		int[] p = (int[]) get("playerData");
		short[] stats = (short[]) get("weaponStats");
		// weaponStats holds five shorts per weapon. Index 22 takes the fifth and 46 + weapon takes
		// the third, the magazine, so weapon 2 reads stats 14 and 12.
		p[29] = weapon;
		p[22] = stats[weapon * 5 + 4];
		p[46 + weapon] = stats[weapon * 5 + 2];
		return this;
	}

	/** Aims, fires at the selected target and waits for the next turn. */
	Game shoot() throws Exception {
		// The first fire opens aiming (subMode 11), and the second fires at the selected target.
		press(FIRE).waitFor("subMode", 11);
		return press(FIRE).waitForTurn();
	}

	/** Plays one turn with the key and waits for the next turn's input step. */
	Game act(int key) throws Exception {
		return press(key).waitForTurn();
	}

	/** Waits for the player's turn: mode 20, step 1. */
	Game waitForTurn() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Allows 20 seconds for whatever the loop runs before the player's next turn.
		while (i("mode") != 20 || i("subMode") != 1) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("mode " + i("mode") + " step " + i("subMode") + ", not the player's turn");
			}
			Thread.sleep(5);
		}
		return this;
	}

	int[] units() throws Exception {
		return (int[]) get("units");
	}

	byte[][] cells() throws Exception {
		return (byte[][]) get("occupancy");
	}

	/** Empties the eight unit slots and their cells. */
	Game clearUnits() throws Exception {
		for (int slot = 0; slot < 8; slot++) {
			if (units()[slot * 20] != 0) {
				// The cell is cleared first, while the slot still holds its x and y.
				cells()[units()[slot * 20 + 1]][units()[slot * 20 + 2]] = 0;
			}
			for (int k = 0; k < 20; k++) {
				units()[slot * 20 + k] = 0;
			}
		}
		return this;
	}

	/** Puts a unit of the kind into the slot at cell x, y, as spawnUnit leaves one. */
	Game placeUnit(int slot, int kind, int x, int y, int facing, int alert, int health) throws Exception {
		int[] u = units();
		// Only the ints set here change, and the rest of the slot keeps its old values, which is
		// why the tests call clearUnits first.
		u[slot * 20] = 1;
		u[slot * 20 + 1] = x;
		u[slot * 20 + 2] = y;
		u[slot * 20 + 8] = alert;
		u[slot * 20 + 9] = facing;
		u[slot * 20 + 11] = kind;
		u[slot * 20 + 14] = u[slot * 20 + 15] = health;
		// The cell holds the slot number with bit 0x20 set, so slot 3 marks its cell 0x23.
		cells()[x][y] = (byte) (slot | 0x20);
		return this;
	}

	/** Moves the player to the cell and facing, then waits one turn so the turn start sees it. */
	Game teleport(int x, int y, int facing) throws Exception {
		int[] p = (int[]) get("playerData");
		// The old cell is cleared before the move. The player's own cell holds 1.
		cells()[p[1]][p[2]] = 0;
		p[1] = x;
		p[2] = y;
		p[9] = facing;
		cells()[x][y] = 1;
		// the turn's proposed cell, which a wait moves the player to
		set(GameScreen.class, "moveRow", Integer.valueOf(x));
		set(GameScreen.class, "moveCol", Integer.valueOf(y));
		// The wait spends one turn, and by the next turn's input step the turn start has seen the
		// new cell.
		return act('0');
	}

	/** Through the next door of the map before the given one, onto that map. */
	Game travelTo(int map) throws Exception {
		((int[]) get("playerData"))[68] = map - 1;
		// 14, 6 facing 1 is the door that ExaminingTest shows leading from a map to the next. The
		// left soft key asks the question, and fire answers yes.
		teleport(14, 6, 1).press(LEFT_SOFT).waitFor("subMode", 11);
		return press(FIRE).waitForTurn();
	}

	/** Faces the object on the cell from the cell after it, examines it and answers with fire. */
	Game examine(int x, int y) throws Exception {
		// Standing at y + 1 facing 0 puts the object in the cell ahead, the way MovingTest's
		// facing 0 points toward y - 1. The two frames after mode 50 let that step draw before
		// fire answers.
		teleport(x, y + 1, 0).press(LEFT_SOFT).waitFor("mode", 50);
		frames(2);
		return press(FIRE);
	}

	/** The pause menu's quit: -7, -6, up to "yes", fire; back on the title. */
	Game quitToTitle() throws Exception {
		press(RIGHT_SOFT).waitFor("mode", 80).waitFor("subMode", 1);
		// In the quit question UP moves to yes. Fire alone keeps playing, as PauseMenuTest shows.
		press(LEFT_SOFT).waitFor("subMode", 81).press(UP, FIRE);
		return waitFor("mode", 11);
	}

	/** An int of the save record: the flags, then 96 ints of playerData. */
	static int savedPlayer(int index) throws Exception {
		byte[] record = savedRecord();
		// The 136 bytes of flags come first, so playerData 68 starts at 136 + 272 = 408. The ints
		// are big-endian, and only the top byte keeps its sign.
		int at = 136 + index * 4;
		return (record[at] << 24) | ((record[at + 1] & 255) << 16) | ((record[at + 2] & 255) << 8) | (record[at + 3] & 255);
	}

	static byte[] savedRecord() throws Exception {
		// Opening with true creates store d if it is absent. Record 1 is the save, and null means
		// that no record exists yet.
		RecordStore store = RecordStore.openRecordStore("d", true);
		try {
			return store.getNumRecords() == 0 ? null : store.getRecord(1);
		} finally {
			// Closed in finally, so the store is closed even when reading fails.
			store.closeRecordStore();
		}
	}
}
