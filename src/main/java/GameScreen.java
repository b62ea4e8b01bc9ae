/*
 * Runs a complete turn-based isometric game on one full-screen MIDP canvas. A loop thread in run
 * takes the key stored by keyPressed and advances a state machine held in static fields, chiefly
 * mode and subMode. It then repaints, and paint draws whatever the screen field selects. Tables
 * built at class load supply weapon, enemy, sight, AI and animation data. playerData, units, grid,
 * occupancy, stageData and unlockFlags hold the live game, which saveGame and loadGame keep in a
 * record store. Maps, scripts, texts and images come from bundled resources, and map sprites pass
 * through a depth-bucketed queue before flushDrawQueue paints them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * 游戏主界面 继承GameCanvas类并实现Runnable接口
 */
final class GameScreen extends GameCanvas implements Runnable {
	// Key codes of the digit sequence 7-3-7-4-4 entered while in mode 11
	private static final int[] codeDigits = { KEY_NUM7, KEY_NUM3, KEY_NUM7, KEY_NUM4, KEY_NUM4 };

	/**
	 * Index of the next expected entry in codeDigits. keyPressed advances it on each matching key
	 * while mode is 11, and sets it back to 0 on a mismatch or after the last digit.
	 */
	private int cheatIndex = 0;

	/**
	 * Toggled each time the full key sequence is entered. While true, run skips the frame-time
	 * spacing and the ammo and health deductions guarded by !unlimitedMode. The title and sound
	 * screens also draw strings[300] under their bar.
	 */
	private boolean unlimitedMode = false;
	
	/**
	 * Cleared by keyPressed when the sequence completes, and nothing in this class sets it back.
	 * While false, defeated enemies add nothing to playerData[21], and bestScore is not raised on
	 * leaving a game.
	 */
	private boolean scoring = true;

	/**
	 * Flipped by run on every frame whose keyCode equals KEY_STAR.
	 */
	private boolean needsRedraw;

	/**
	 * Flipped by run on every frame whose keyCode equals KEY_POUND.
	 */
	private boolean debugGrid;

	/**
	 * Set only inside the fontHeight initializer below. Static initializers run in source order,
	 * so both are ready once the class loads.
	 */
	private static Font font;
	
	/**
	 * 载入字体的同时取得字高. The side-effect assignment sets font before fontHeight is read, so font
	 * must stay declared above this line.
	 */
	private static final int fontHeight = (font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL)).getHeight();
	

	/**
	 * Loop condition of run. Once the loop ends, run passes the canvas to callSerially and shuts
	 * the midlet down.
	 */
	private boolean visible = true;

	/**
	 * Every packed image as one byte block read from resource img. loadSprite decodes slices of
	 * it, using imageOffsets taken relative to imageOffsets[0].
	 */
	private byte[] imageBytes;

	/**
	 * Owning midlet. It is used to shut down, to destroy the application from the exit screen and
	 * to start the more-games action, and getMain exposes it.
	 */
	private Main midlet;

	// 标签
	private String[] softKeyLabels = { " ", " " };
	
	/**
	 * Most recent key code from keyPressed. takeKey returns and clears it once per frame, so
	 * several presses between two frames collapse to the last one, and a frame with no press reads
	 * 0.
	 */
	private int lastKey = 0;
	
	private int tickCount = 0;
	
	/**
	 * Current background music player, or null. playSong creates, realizes and prefetches it.
	 * stopSound closes it and sets it to null, but only when its state is STARTED.
	 */
	private Player bgmPlayer;
	
	/**
	 * Kept in the order the code indexes them: two stage tracks, then the game-over track.
	 * Indexes must stay within 0 to 2. playSong treats 0 and 1 as looping tracks and 2 as
	 * play-once.
	 */
	private String[] bgmFiles = { "/bgm_d_1.mid", "/bgm_d_2.mid", "/bgm_gameover1.mid" };
	
	/**
	 * mode as it was when hideNotify switched to the paused mode -101. resumeFromPause restores
	 * it.
	 */
	private int savedMode;
	
	/**
	 * screen saved together with savedMode, so paint returns to the same picture after a resume.
	 */
	private int savedScreen;
	
	/**
	 * Soft key label saved by hideNotify before it puts up its own. resumeFromPause restores both
	 * saved labels.
	 */
	private String savedLeftLabel;
	
	private String savedRightLabel;
	
	/**
	 * Track index of the last song playSong tried to start. resumeFromPause replays it when
	 * isGameOver is set.
	 */
	private int savedIndex;
	
	/**
	 * Set true by playSong whenever it starts a track. stopSound clears it unless mode is -101 at
	 * that moment, so during a pause it still shows that music was playing, and resumeFromPause
	 * reads it to restart savedIndex.
	 */
	private boolean isGameOver = false;

	/**
	 * Panel for mode 1004, built in the constructor from hintStrings at 240 by 320. handleMenuKeys
	 * resets it before showing it, run moves its cursor with up and down, and paint draws it.
	 */
	private MenuPanel helpScreen;

	/**
	 * Same arrangement as helpScreen, for mode 1005 and built from infoStrings.
	 */
	private MenuPanel aboutScreen;

	// 后台缓冲区
	private Image exitImage = null;

	/**
	 * 297 absolute offsets into resource img: the 296 read from its head plus one fixed end
	 * offset. Entry i + 1 minus entry i is the byte length of packed image i.
	 */
	private int[] imageOffsets;

	/**
	 * Serves two purposes. The values -1 and -2 hide the soft key bar in paint. 10 (set while the
	 * player turns or moves) and 1002 (set while an enemy attack is shown) make flushDrawQueue
	 * swap the player's sprites for alternate frames.
	 */
	private static int bottomBarState;

	/**
	 * The 342 texts loaded once by loadTexts. Labels, messages and the names of weapons, items and
	 * documents are all looked up here by fixed index.
	 */
	private static String[] strings;

	/**
	 * Highest playerData[21] seen on leaving a game, raised only while scoring is true. It is held
	 * in memory only, because saveGame does not write it.
	 */
	private int bestScore;

	/**
	 * Track to replay after a dialog closes: 0 or 1 for map music, 2 for the game-over track.
	 * playSong updates it only for indexes 0 to 2.
	 */
	private int lastSong = -1;

	/**
	 * Index of the first visible line when text is paged. Paging moves it by pageLines and clamps
	 * the backward step at 0.
	 */
	private int firstLine = 0;

	/**
	 * Total number of wrapped lines in the current text, refreshed by paint and drawWrappedText.
	 * Forward paging stops once firstLine + pageLines reaches it.
	 */
	private int lineCount = 0;

	/**
	 * Lines per page, which drawWrappedText sets to its maxHeight divided by fontHeight.
	 */
	private int pageLines = 0;
	
	/**
	 * Wrapped lines cached by run and paint. While this is non-null, drawWrappedText draws these
	 * lines and ignores its own text argument.
	 */
	private String[] dialogLines;
	
	/**
	 * Set in aim mode when the loaded weapon is short of a full magazine and spare ammo of its
	 * type exists. The left soft key then reloads by the amount held in cost.
	 */
	private boolean canReload = false;
	
	/**
	 * Vertical padding used for text in the title bar and on the variant choice screen.
	 */
	private int textTop = 3;	
	
	/**
	 * Count of finished load steps shown by drawLoading. It reaches 1 after the raw block is read,
	 * then gains one per sprite and one per tile, ending at 281. drawLoading scales its bar
	 * against 280.
	 */
	private int loadSteps = 0;

	/**
	 * Graphics of this canvas's off-screen buffer, fetched in the constructor and again at the
	 * start of run. Mode 40 uses it to blank the map area before a map change.
	 */
	private static Graphics graphics;

	/**
	 * Static, so it is shared by every GameScreen instance and keeps its contents when a new
	 * screen is created. Its 10240 bytes are fixed at class load. A shared scratch array of
	 * byte-sized indices, filled by the pause menu lists: it holds the entry ids listed by dialog
	 * modes 40, 41, 50 and 51. Only its first entries up to the list length are meaningful.
	 */
	private static byte[] listEntries = new byte[10240];

	/**
	 * Shared generator. The pattern Math.abs(random.nextInt() % n), used throughout, yields 0 to n
	 * - 1, because the remainder lies between -(n - 1) and n - 1.
	 */
	private static Random random = new Random();

	/**
	 * Key for the current frame, copied from takeKey in run; 0 means no press. Handlers store -1
	 * after using a key so that later checks in the same frame see nothing.
	 */
	private static int keyCode;

	/**
	 * Body text for the message screens 50 to 53 and 199. paint wraps it before drawing.
	 */
	private static String messageText;

	/**
	 * At 1, paint draws the HUD strip from y 252 and keeps blinkTimer and gaugeFrame advancing. At
	 * 0 the strip is hidden.
	 */
	private static int showHud;

	/**
	 * Time of the last frame that passed the frameDelay check in run.
	 */
	private static long lastFrameTime;

	/**
	 * Cycles from 0 to 8, one step per HUD draw, and picks the current height factor from
	 * barFrames.
	 */
	private static int gaugeFrame;

	/**
	 * The 96 map tile images, decoded from packed images 201 onward. drawMapLayer indexes it by
	 * tile byte.
	 */
	private static Image[] tileImages;

	/**
	 * The 184 sprites decoded from packed images 0 to 183. A slot is null when its image failed to
	 * decode.
	 */
	private static Image[] images;

	/**
	 * 288 bytes of anchor offsets, one pair per sprite id. flushDrawQueue subtracts
	 * spriteAnchors[2 * id] from x and spriteAnchors[2 * id + 1] from y, so only ids 0 to 143 have
	 * a pair.
	 */
	private static byte[] spriteAnchors;

	/**
	 * Scroll position in map pixel space. paint sets it from the player's tile so that the player
	 * sits at screen point 120, 150, and all map drawing subtracts it.
	 */
	private static int cameraX;

	private static int cameraY;

	/**
	 * Minimum milliseconds between frames. It starts at 0, so menus run unpaced. Modes 15 and 16
	 * set it to 100, which limits play to about ten frames per second.
	 */
	private static int frameDelay;

	/**
	 * When true, the next map paint draws nothing and clears the flag. run sets it at certain
	 * steps and clears it when a key arrives.
	 */
	private static boolean inputConsumed = false;
	
	/**
	 * Tile codes of the loaded map, indexed [row][col] as loadMap reads them. Negative values
	 * block every move, and their low 7 bits may hold a 1-based script record number. Positive
	 * values are the 1-based number of the first script record that runs when the player stands on
	 * that cell. Alerted enemies step only onto 0.
	 */
	private static byte[][] mapTiles;
	
	/**
	 * Who stands on each map cell; same shape as mapTiles. 0 is empty and 1 is the player. 0x20 |
	 * s is unit slot s (value >> 5 == 1), and 0x40 | i is grid object i (value >> 5 == 2). Moves,
	 * targeting, blasts and pickups all read and update it.
	 */
	private static byte[][] occupancy;
	
	/**
	 * Map size read by loadMap. mapRows bounds the first index of mapTiles and occupancy, and
	 * mapCols the second.
	 */
	private static int mapRows;
	
	private static int mapCols;
	
	/**
	 * Map origin read by loadMap. Tile (r, c) projects to x = isoOriginX + (r - c) * 12 and y =
	 * isoOriginY + (r + c) * 6, the projection shared by units, objects and scripts.
	 */
	private static int isoOriginX;
	
	private static int isoOriginY;
	
	/**
	 * Cell targeted by the player's pending move. Each turn starts it at the player's own cell,
	 * and the move keys add or subtract one stepForward pair.
	 */
	private static int moveRow;
	
	private static int moveCol;
	
	/**
	 * Number of units in reach found when aiming. Entries 0 to targetCount - 1 of targetSlots and
	 * targetOffsets are valid.
	 */
	private static int targetCount;

	/**
	 * Position in the target list of the unit chosen for a single-target shot.
	 */
	private static int targetIndex;

	/**
	 * Number of grid records used on the current map. addObject writes the next record at this
	 * index, so it must stay below 8.
	 */
	private static int objectCount;
	
	/**
	 * Icon of the selected weapon, drawn in the HUD and on the weapon screen. loadWeaponImage
	 * replaces it.
	 */
	private static Image weaponImage;
	
	private static int[] stepForward;
	
	private static int[] stepBackward;
	
	/**
	 * The six title menu labels. handleMenuKeys wraps menuIndex over this length, and paint shows
	 * only the selected entry.
	 */
	private static String[] menuItems;
	
	/**
	 * One byte per scripted event in the turn-start code of mode 20, set once that event has
	 * fired. It is saved and loaded with the game.
	 */
	private static byte[] eventLatches;
	
	/**
	 * Redraw request for paint's two-state screens. run sets it to 1 in mode 6 and on resume, and
	 * every paint call clears it at the end.
	 */
	private static int keyEvent;
	
	/**
	 * Shared scratch value. It holds the highlighted row (0 or 1) of two-choice prompts, the flag
	 * index of a document just taken, and the option row on the settings screen.
	 */
	private static int menuOffset;
	
	/**
	 * Selected title menu entry, 0 to 5. handleMenuKeys acts on it and wraps it at both ends.
	 */
	private static int menuIndex;
	
	/**
	 * Song last chosen for the current map: 0 while no unit is alerted, 1 once one is. Music
	 * changes only when the recomputed value differs from it.
	 */
	private static int mapSong;
	
	/**
	 * When true, music is suppressed: playSong returns at once, and turning it on from the pause
	 * settings stops the current player.
	 */
	public static boolean soundOn;
	
	/**
	 * y of the highlight bar, recomputed by paint for each menu and prompt.
	 */
	private int barY = 0;
	
	/**
	 * Flag index of the last switch-type object used in mode 50. After the game-over bars it picks
	 * the closing text: 53 shows strings[140], 60 or 61 show strings[142], and any other value
	 * goes straight to paging.
	 */
	private static int pendingItem;

	/**
	 * Counts defeated units of kind 6. Every second one sets unlockFlags[59], and the count
	 * returns to 0.
	 */
	private static int counter;
	
	/**
	 * Score marks for the level. The level is the number of marks at or below playerData[21], but
	 * never below minLevel.
	 */
	private static int[] levelThresholds;
	
	/**
	 * Health restored by each item id stored in playerData[23] to playerData[27].
	 */
	private static short[] healAmounts;

	/**
	 * Percent of the weapon's base damage, indexed [weapon type][reach offset]. An entry of 0
	 * means that offset is out of reach for that type.
	 */
	private static short[][] attackPower;

	/**
	 * Weapon records of five shorts each, indexed by weapon id * 5 (the id comes from
	 * playerData[29]).
	 */
	private static short[] weaponStats;
	
	/**
	 * Enemy kind records of seven shorts at kind * 7. The fields are: 0 score, 1 actions per turn,
	 * 2 damage, 3 attack roll limit, 4 base health, 5 a value that lowers how often an alerted
	 * unit acts, and 6 attack repeats. Kinds above 6 also use field 2 as blast damage.
	 */
	private static short[] unitKindStats;

	/**
	 * Health multipliers in tenths: one row per level, sixteen columns drawn at random.
	 */
	private static short[][] statScales;
	
	/**
	 * One row per level of 16 values that are added to a kind's attack repeat count.
	 */
	private static short[][] extraAttacks;

	/**
	 * One 7 by 5 sight map per enemy kind.
	 */
	private static short[][][] sightGrids;

	/**
	 * One 56-entry table per enemy kind: 7 position rows of 8 random columns, each entry an action
	 * code.
	 */
	private static short[][] aiActionTable;

	/**
	 * Notice odds out of 16, in six rows of five.
	 */
	private static short[] noticeChances;
	
	/**
	 * Side offsets of the 15 reach cells; reachY holds the matching forward offsets.
	 */
	private static short[] reachX;
	
	private static short[] reachY;
	
	/**
	 * Player frame records for each variant, seven shorts each.
	 */
	private static short[][] playerFrames;
	
	/**
	 * Ammo added by one pickup, indexed by ammo type - 2. Stock slot 62 + t in playerData holds
	 * type t + 2.
	 */
	private static short[] capacity;
	
	/**
	 * Sprite ids indexed [enemy kind][facing + word 5].
	 */
	private static short[][] unitFrames;
	
	/**
	 * Rotation factors for facings 0 to 3. They turn reach offsets into map offsets and turn the
	 * player's offset into a unit's own frame.
	 */
	private static int[] facingSin;
	
	private static int[] facingCos;
	
	/**
	 * Tile bytes of each map layer, row-major with layerWidths[l] tiles per row. Negative tiles
	 * are not drawn.
	 */
	private static byte[][] layerTiles;
	
	/**
	 * Width in tiles of each layer; layerHeights gives the height.
	 */
	private static int[] layerWidths;
	
	private static int[] layerHeights;
	
	/**
	 * Map pixel position of tile 0, 0 of each layer; layerOriginY gives the y.
	 */
	private static int[] layerOriginX;
	
	private static int[] layerOriginY;
	
	/**
	 * Byte scripts of short triples, three per map. Script map * 3 is drawn before the depth queue
	 * and map * 3 + 1 after it, both as (x, y, sprite) in map pixels. Script map * 3 + 2 holds
	 * (column, row, sprite) and is projected and queued.
	 */
	private static byte[][] drawScripts;
	
	/**
	 * Event scripts, one row per map and variant at map + 47 * variant, each row a list of 8-byte
	 * records.
	 */
	private static byte[][] mapScripts;
	
	/**
	 * 50 depth buckets of 30 shorts each, so each bucket holds ten (sprite, x, y) entries.
	 */
	private static short[] drawQueue;
	
	/**
	 * Shorts used in each bucket, always a multiple of 3. flushDrawQueue resets each to 0.
	 */
	private static short[] drawQueueSizes;
	
	/**
	 * Reused as the player's facing after the pending input, and as the x of an enemy's move
	 * target; cameraScrollY holds that target's y.
	 */
	private static int cameraScrollX;
	
	private static int cameraScrollY;

	/**
	 * Main state of run; the switch there lists each value. -101 marks a pause.
	 */
	private static int mode;

	/**
	 * Step within the current mode.
	 */
	private static int subMode;

	/**
	 * Picture selected in paint. Several draw cases advance it by one into a wait state that
	 * redraws only on request.
	 */
	private static int screen;

	/**
	 * Sub-screen of the pause menu that paint case 80 draws.
	 */
	private static int dialogMode;

	/**
	 * Multipurpose index: the unit slot being handled in the enemy phase and in defeat checks, the
	 * pause menu row, and the answer chosen in yes/no prompts.
	 */
	private static int headerRow;

	/**
	 * Multipurpose: list cursor row, AI position row, string or item id, or a reload amount.
	 */
	private static int cursorRow;

	/**
	 * Multipurpose: reload amount, index of the first choice string in prompts (0 for none), list
	 * scroll offset, or the sight value of the player's cell.
	 */
	private static int cost;

	/**
	 * Actions left to the enemy now acting, loaded from field 1 of its kind.
	 */
	private static int actionTimer;

	/**
	 * 1 while any live unit is alerted (word 8 == 1). It is also reused to carry the chosen
	 * variant through the new-game prompt.
	 */
	private static int activeFlag;

	/**
	 * Frame countdown used for animations and for pauses between steps.
	 */
	private static int animCounter;

	/**
	 * Multipurpose counter: shots left, blink frames, blast hits, list length, or the index of the
	 * text to show.
	 */
	private static int tally;

	/**
	 * Frame counter for the HUD. It wraps at 50 during prompts and pause screens and at 10
	 * otherwise.
	 */
	private static int blinkTimer;

	/**
	 * Overlay or animation state. renderState draws markers for 1, 2 and 10.
	 */
	private static int drawMode;

	/**
	 * While 1, spawnUnit and spawnUnitNear do nothing. Mode 15 sets it so that a restored game
	 * keeps its saved units.
	 */
	private static int spawnLock;

	/**
	 * Lowest level allowed; level is reset to it at the start and on game over.
	 */
	private static int minLevel;

	/**
	 * Row used in statScales and extraAttacks, and a factor in enemy odds and scoring. Defeats
	 * raise it from the score.
	 */
	private static int level;

	/**
	 * 136 persistent flags saved with the game. The switch, pickup and door logic all key on them.
	 */
	private static byte[] unlockFlags;

	// eight unit records of 20 ints each
	private static int[] units;

	/**
	 * 96 ints of player state saved with the game: 1 and 2 tile, 5 frame, 9 facing, 14 health, 16
	 * pending damage, 20 variant, 21 score, 22 weapon type, 23 to 27 items, 28 item count, 29 to
	 * 44 weapon ids, 45 weapon count, 46 to 61 loaded ammo by weapon, 62 to 67 spare ammo by type,
	 * 68 map, 69 noise rating, 71 unit count, 80 turns.
	 */
	private static int[] playerData;

	/**
	 * Eight map objects of 13 ints each: 0 live flag, 1 and 2 tile, 3 and 4 screen position, 5
	 * sprite id (which also selects the interaction), 8 depth line, 9 extra value, 10 unlock flag
	 * index.
	 */
	private static int[][] grid;

	/**
	 * Unit slot of each target found while aiming.
	 */
	private static int[] targetSlots;

	/**
	 * Reach offset index of each target, which picks the attackPower column for damage.
	 */
	private static int[] targetOffsets;

	/**
	 * 47 per-map counters followed by 47 per-map slot masks.
	 */
	private static int[] stageData;

	/**
	 * Current script record or object index, set when the player triggers something.
	 */
	private static int currentIndex;

	/**
	 * Unit slot that is currently attacking or being attacked.
	 */
	private static int activeUnit;

	/**
	 * Set and tested only in mode 91.
	 */
	private static int pendingResult;

	/**
	 * Rows of the about panel, one entry per row.
	 */
	private final String[] infoStrings = { "【游戏名称】", "生化危机-绝密报告4",
			"【版本】", "1.0", "【开发商】"

			, "ACME", "【发行商】", "ACME公司授权示例互动", "（某市）科技有限公司在", "中国大陆从事本游戏的商",
			"业运行。示例互动（某市）", "科技有限公司同时负责处", "理本游戏的运行的相关客", "服服务及技术支持。", "【客服电话】",
			"000-00000000", "【客服邮箱】", "service@publisher.example" };

	/**
	 * Rows of the help panel, one entry per row.
	 */
	private final String[] hintStrings = { "使用上和下键(2或8)向前",
			"向后移动.使用左、右键(", "或4和6)左右转身使用1和", "3键回避.使用选择键（5）",
			"瞄准敌人，然后射击.在", "武器瞄准的目标时，使用.",
			"0键后退使用左软键检查.", "项目和门使用左软键调查", "物品及你发现的门" };

	private boolean muted;

	private boolean vibrate;

	/**
	 * Set to 1 when the title menu opens the new-game prompt.
	 */
	private static int loadMode;

	/**
	 * True while resumeFromPause sleeps; drawPause then shows its second message.
	 */
	private boolean waiting;

	/**
	 * Set when the more-games action starts. drawPause then draws only the black background.
	 */
	private boolean moreGamesOpened;

    static {
        // Only indices 1, 2, 5 and 6 are set. At each of them stepBackward holds the negation of
        // stepForward, so every pair (stepForward[i], stepBackward[i]) is either (0, 0) or a
        // diagonal step of one.
        stepForward = new int[8];
        // Read as pairs indexed by facing << 1, each pair being (row change, column change):
        // facing 0 steps by (0, -1), 1 by (1, 0), 2 by (0, 1) and 3 by (-1, 0). Adding 1 or 3 to
        // the facing, modulo 4, gives the neighbouring pair, which is how the sidestep keys and
        // the turns work.
        stepForward[1] = -1;
        stepForward[2] = 1;
        stepForward[5] = 1;
        stepForward[6] = -1;
        // The same four pairs negated, so enemy action 1 moves opposite to the unit's facing.
        stepBackward = new int[8];
        stepBackward[1] = 1;
        stepBackward[2] = -1;
        stepBackward[5] = -1;
        stepBackward[6] = 1;

        // Six entries, matching the six title menu actions in handleMenuKeys. paint overwrites
        // entry 3 each time it draws the title menu.
        menuItems = new String[6];
        // Six latches. initLevel replaces the array with a fresh one of the same size.
        eventLatches = new byte[6];
        menuIndex = 0;
        soundOn = false;
        counter = 0;

        // Example: a score of 2500 passes 21, 210 and 2000 but not 4000, so the rank is 3 and,
        // with minLevel 2, level becomes 3.
        levelThresholds = new int[]{21, 210, 2000, 4000, 8000};

        // Item id 0 heals 15 and id 3 heals 100; using an item caps health at 100.
        healAmounts = new short[]{15, 25, 50, 100};

        // Columns 0 to 14 pair with the reach offsets in reachX and reachY. Column 1, the player's
        // own cell, is 0 in every row, so no weapon targets its own square. Row 0 reaches both
        // side cells and the three cells one step ahead.
        attackPower = new short[8][18];
        attackPower[0][0] = 100;
        attackPower[0][2] = 100;
        attackPower[0][3] = 100;
        attackPower[0][4] = 100;
        attackPower[0][5] = 100;

        attackPower[1][0] = 100;
        attackPower[1][2] = 100;
        attackPower[1][3] = 100;
        attackPower[1][4] = 100;
        attackPower[1][5] = 100;

        // Type 2 reaches one to three steps ahead, losing power further out and to the sides. For
        // example, column 9 is one cell left and three ahead, at 70 percent.
        attackPower[2][3] =  90;
        attackPower[2][4] = 100;
        attackPower[2][5] =  90;
        attackPower[2][6] =  85;
        attackPower[2][7] =  95;
        attackPower[2][8] =  85;
        attackPower[2][9] =  70;
        attackPower[2][10] = 80;
        attackPower[2][11] = 70;

        attackPower[3][3] =  90;
        attackPower[3][4] = 100;
        attackPower[3][5] =  90;
        attackPower[3][6] =  80;
        attackPower[3][7] = 100;
        attackPower[3][8] =  80;
        attackPower[3][9] =  70;
        attackPower[3][10] = 90;
        attackPower[3][11] = 70;

        attackPower[4][3] =  95;
        attackPower[4][4] = 100;
        attackPower[4][5] =  95;
        attackPower[4][6] =  90;
        attackPower[4][7] =  95;
        attackPower[4][8] =  90;
        attackPower[4][9] =  60;
        attackPower[4][10] = 70;
        attackPower[4][11] = 60;

        attackPower[5][0] =  90;
        attackPower[5][2] =  90;
        attackPower[5][3] = 100;
        attackPower[5][4] = 100;
        attackPower[5][5] = 100;
        attackPower[5][6] =  95;
        attackPower[5][7] = 100;
        attackPower[5][8] =  95;
        attackPower[5][9] =  60;
        attackPower[5][10] = 70;
        attackPower[5][11] = 60;

        // Types 6 and 7 also reach a fourth row ahead (columns 12 to 14), and type 7 hits at full
        // power everywhere it reaches.
        attackPower[6][3] =  95;
        attackPower[6][4] = 100;
        attackPower[6][5] =  95;
        attackPower[6][6] =  95;
        attackPower[6][7] = 100;
        attackPower[6][8] =  95;
        attackPower[6][9] =  95;
        attackPower[6][10] = 100;
        attackPower[6][11] = 95;
        attackPower[6][12] = 85;
        attackPower[6][13] = 95;
        attackPower[6][14] = 85;

        attackPower[7][3] = 100;
        attackPower[7][4] = 100;
        attackPower[7][5] = 100;
        attackPower[7][6] = 100;
        attackPower[7][7] = 100;
        attackPower[7][8] = 100;
        attackPower[7][9] = 100;
        attackPower[7][10] = 100;
        attackPower[7][11] = 100;
        attackPower[7][12] = 100;
        attackPower[7][13] = 100;
        attackPower[7][14] = 100;

        // 17 records of 5 values
        weaponStats = new short[85];
        // Example record: weapon 2 is {13, 2, 17, 5, 2}, meaning base damage 13, two shots per
        // attack, magazine 17, a 5 percent chance to double, and type 2. Weapon 0 has magazine 0
        // and type 1, so it neither reloads nor spends ammo.
        weaponStats[0] = 12;  weaponStats[1] = 2;   weaponStats[3] = 40;  weaponStats[4] = 1;
        weaponStats[5] = 12;  weaponStats[6] = 3;   weaponStats[7] = 13;  weaponStats[8] = 8;   weaponStats[9] = 2;
        weaponStats[10] = 13; weaponStats[11] = 2;  weaponStats[12] = 17; weaponStats[13] = 5;  weaponStats[14] = 2;
        weaponStats[15] = 16; weaponStats[16] = 2;  weaponStats[17] = 18; weaponStats[18] = 30; weaponStats[19] = 2;
        weaponStats[20] = 18; weaponStats[21] = 2;  weaponStats[22] = 8;  weaponStats[23] = 24; weaponStats[24] = 2;
        weaponStats[25] = 20; weaponStats[26] = 2;  weaponStats[27] = 15; weaponStats[28] = 20; weaponStats[29] = 2;
        weaponStats[30] = 22; weaponStats[31] = 2;  weaponStats[32] = 8;  weaponStats[33] = 10; weaponStats[34] = 2;
        weaponStats[35] = 60; weaponStats[36] = 1;  weaponStats[37] = 6;  weaponStats[38] = 16; weaponStats[39] = 4;
        weaponStats[40] = 60; weaponStats[41] = 1;  weaponStats[42] = 5;  weaponStats[43] = 5;  weaponStats[44] = 5;
        weaponStats[45] = 50; weaponStats[46] = 1;  weaponStats[47] = 5;  weaponStats[48] = 10; weaponStats[49] = 5;
        weaponStats[50] = 16; weaponStats[51] = 3;  weaponStats[52] = 30; weaponStats[53] = 10; weaponStats[54] = 6;
        weaponStats[55] = 16; weaponStats[56] = 3;  weaponStats[57] = 30; weaponStats[58] = 12; weaponStats[59] = 6;
        weaponStats[60] = 18; weaponStats[61] = 3;  weaponStats[62] = 30; weaponStats[63] = 30; weaponStats[64] = 6;
        weaponStats[65] = 20; weaponStats[66] = 3;  weaponStats[67] = 20; weaponStats[68] = 10; weaponStats[69] = 6;
        // Weapon 14 has type 7, which run handles as a blast: 150 on the target and 150 * 7 / 10 =
        // 105 on each occupied neighbour.
        weaponStats[70] = 150; weaponStats[71] = 1; weaponStats[72] = 6;  weaponStats[73] = 1;  weaponStats[74] = 7;
        weaponStats[75] = 70; weaponStats[76] = 1;  weaponStats[77] = 6;  weaponStats[78] = 60; weaponStats[79] = 3;
        weaponStats[80] = 45; weaponStats[81] = 1;  weaponStats[82] = 4;  weaponStats[84] = 8;

        // 9 records of 7 values
        unitKindStats = new short[63];
        // Example record: kind 0 has score 80, 2 actions per turn, damage 4, attack roll limit 22,
        // base health 60, field 5 of 4 and 2 attack repeats.
        unitKindStats[0] = 80;    unitKindStats[1] = 2;   unitKindStats[2] = 4;   unitKindStats[3] = 22;  unitKindStats[4] = 60;   unitKindStats[5] = 4;   unitKindStats[6] = 2;
        unitKindStats[7] = 100;   unitKindStats[8] = 2;   unitKindStats[9] = 2;   unitKindStats[10] = 20; unitKindStats[11] = 80;  unitKindStats[12] = 3;  unitKindStats[13] = 2;
        unitKindStats[14] = 80;   unitKindStats[15] = 3;  unitKindStats[16] = 4;  unitKindStats[17] = 18; unitKindStats[18] = 50;  unitKindStats[19] = 2;  unitKindStats[20] = 1;
        unitKindStats[21] = 100;  unitKindStats[22] = 1;  unitKindStats[23] = 2;  unitKindStats[24] = 22; unitKindStats[25] = 110; unitKindStats[26] = 3;  unitKindStats[27] = 3;
        unitKindStats[28] = 200;  unitKindStats[29] = 2;  unitKindStats[30] = 4;  unitKindStats[31] = 22; unitKindStats[32] = 168; unitKindStats[33] = 2;  unitKindStats[34] = 2;
        unitKindStats[35] = 1500; unitKindStats[36] = 1;  unitKindStats[37] = 10; unitKindStats[38] = 24; unitKindStats[39] = 650; unitKindStats[40] = 4;  unitKindStats[41] = 2;
        unitKindStats[42] = 1200; unitKindStats[43] = 1;  unitKindStats[44] = 18; unitKindStats[45] = 28; unitKindStats[46] = 600; unitKindStats[47] = 2;  unitKindStats[48] = 1;
        // Kinds 7 and 8 set only damage and base health. Base health 1 times a multiplier of 8 to
        // 13 tenths gives 0 or 1, so one or two points of damage defeat them. spawnUnit also sets
        // their word 8 to 2, which keeps them out of the enemy phase.
        unitKindStats[51] = 12;   unitKindStats[53] = 1;
        unitKindStats[58] = 8;    unitKindStats[60] = 1;

        // Six rows of 16, the same shape as extraAttacks. Each row never decreases from left to
        // right.
        statScales = new short[][]{{8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 11},
                {8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11},
                {8, 8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13},
                {8, 8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13, 13},
                {8, 9, 9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 13, 13, 13},
                {9, 9, 10, 10, 10, 10, 10, 10, 11, 11, 11, 11, 13, 13, 13, 13}};

        // Higher rows hold more positive entries, so attacks repeat more often at higher levels.
        // Example: kind 0 (field 6 = 2) at level 2 rolling column 3 adds -1 and attacks once.
        extraAttacks = new short[6][];
        extraAttacks[0] = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 1};
        extraAttacks[1] = new short[]{-1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 1, 1};
        extraAttacks[2] = new short[]{-1, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1};
        extraAttacks[3] = new short[]{-1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2};
        extraAttacks[4] = new short[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2};
        extraAttacks[5] = new short[]{-1, -1, -1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2};

        // Indexed [kind][relY + 4][relX + 2], where relX and relY place the player in the unit's
        // own frame. Negative relY is ahead, so rows 0 to 3 look forward, row 4 holds the unit
        // itself at column 2, and rows 5 and 6 lie behind. A 1 marks attack reach, other values
        // choose a noticeChances row, and cells outside the grid count as 0.
        sightGrids = new short[7][][];
        sightGrids[0] = new short[][]{
                {0, 5, 5, 5, 0},
                {5, 4, 3, 4, 5},
                {5, 4, 3, 4, 5},
                {5, 1, 1, 1, 5},
                {5, 2, 0, 2, 5},
                {5, 4, 4, 4, 5},
                {0, 5, 5, 5, 0}
        };
        sightGrids[1] = new short[][]{
                {0, 2, 2, 2, 0},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        sightGrids[2] = new short[][]{
                {0, 4, 4, 4, 0},
                {3, 3, 3, 3, 3},
                {3, 2, 2, 2, 3},
                {3, 2, 1, 2, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 4, 4, 4, 0}
        };
        sightGrids[3] = new short[][]{
                {0, 1, 1, 1, 0},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        sightGrids[4] = new short[][]{
                {0, 3, 3, 3, 0},
                {3, 2, 2, 2, 3},
                {3, 2, 2, 2, 3},
                {3, 1, 1, 1, 3},
                {3, 1, 0, 1, 3},
                {3, 2, 2, 2, 3},
                {0, 3, 3, 3, 0}
        };
        sightGrids[5] = new short[][]{
                {0, 3, 3, 3, 0},
                {3, 2, 2, 2, 3},
                {3, 2, 2, 2, 3},
                {3, 1, 1, 1, 3},
                {3, 2, 0, 2, 3},
                {3, 2, 2, 2, 3},
                {0, 4, 5, 4, 0}
        };
        sightGrids[6] = new short[][]{
                {0, 2, 2, 2, 0},
                {3, 2, 2, 2, 3},
                {2, 2, 2, 2, 2},
                {2, 1, 1, 1, 2},
                {2, 2, 0, 2, 2},
                {3, 3, 3, 3, 3},
                {0, 3, 3, 3, 0}
        };

        // Rows follow cursorRow in the enemy phase. Rows 0 to 2 are for a player three or more
        // rows ahead, straight on, one column off, or further off; rows 3 to 5 are the same
        // columns one or two rows ahead; row 6 is level with or behind. Codes: 0 step forward, 1
        // step back, 2 sidestep toward, 3 turn toward, 4 turn, 5 vanish, 6 charge, 7 summon.
        aiActionTable = new short[7][];
        aiActionTable[0] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 2, 2, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 2, 2, 2, 2, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[1] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 3, 3, 3, 3, 3,
                0, 0, 1, 1, 1, 1, 1, 1,
                0, 0, 1, 1, 1, 1, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[2] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 0, 3, 3, 3, 3,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 2, 2, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[3] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 2, 2,
                0, 0, 0, 3, 3, 3, 3, 3,
                0, 0, 1, 1, 1, 1, 1, 1,
                0, 0, 1, 1, 1, 1, 2, 2,
                0, 0, 3, 3, 3, 3, 3, 3,
                4, 4, 4, 4, 4, 4, 4, 4};
        // Codes 5, 6 and 7 each appear in only one table: 5 for kind 4, 7 for kind 5 and 6 for
        // kind 6.
        aiActionTable[4] = new short[]{
                0, 0, 0, 0, 0, 0, 0, 5,
                0, 0, 0, 0, 2, 2, 5, 5,
                0, 0, 3, 3, 3, 5, 5, 5,
                0, 0, 0, 0, 0, 0, 5, 5,
                0, 0, 0, 0, 0, 1, 2, 5,
                0, 0, 0, 3, 3, 3, 5, 5,
                4, 4, 4, 4, 4, 4, 4, 5};
        aiActionTable[5] = new short[]{
                0, 0, 0, 0, 7, 7, 7, 7,
                0, 0, 0, 2, 2, 2, 7, 7,
                0, 0, 0, 0, 3, 3, 7, 7,
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 7,
                0, 0, 0, 3, 3, 3, 3, 7,
                4, 4, 4, 4, 4, 4, 4, 4};
        aiActionTable[6] = new short[]{
                0, 0, 0, 6, 6, 6, 6, 6,
                0, 0, 0, 0, 2, 2, 2, 6,
                0, 0, 0, 0, 0, 3, 3, 3,
                0, 0, 0, 1, 1, 6, 6, 6,
                0, 0, 0, 0, 0, 2, 6, 6,
                0, 0, 0, 0, 3, 3, 3, 6,
                4, 4, 4, 4, 4, 4, 4, 4};

        // The row is the sight value of the player's cell, the column is playerData[69] / 4.
        // Example: sight value 2 with playerData[69] at 9 reads 10, so an unaware unit notices
        // with 10 chances in 16. Row 0 is all zero, so cells outside sight never alert anyone.
        noticeChances = new short[]{
                0, 0, 0, 0, 0,
                8, 10, 12, 14, 16,
                6, 8, 10, 12, 14,
                2, 6, 8, 10, 12,
                1, 2, 4, 6, 8,
                0, 1, 2, 4, 6};

        // Read together with reachY at the same index, the 15 entries split an index i into
        // two parts: reachX[i] is (i % 3) - 1 and reachY[i] is -(i / 3). For i = 7 that
        // gives 0 and -2. Both arrays must stay 15 long and keep this pattern, or the pairing
        // breaks.
        reachX = new short[]{-1, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1, -1, 0, 1};

        // Offset 1 is (0, 0), the player's own cell. Under the rotation at facing 0, reachY
        // becomes the forward step count, matching stepForward's (0, -1).
        reachY = new short[]{0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -4, -4, -4};

        // two identical tables of 65 records of 7 values
        playerFrames = new short[2][];
        // Record r starts at index 7 * r. Field 3 is never 0. Each record fills either fields 0 to
        // 2 or fields 4 to 6, never both, and the rest stay 0. Only the last record has 18 in
        // field 3. Any edit here must be repeated in playerFrames[1] to keep the two tables equal.
        playerFrames[0] = new short[]{
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 18, 0, 0, 0};
        playerFrames[1] = new short[]{
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                39, 8, 16, 5, 0, 0, 0,
                0, 0, 0, 6, 39, 2, 16,
                0, 0, 0, 7, 40, -8, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 5, 0, 0, 0,
                0, 0, 0, 6, 0, 0, 0,
                0, 0, 0, 7, 0, 0, 0,
                0, 0, 0, 8, 0, 0, 0,
                37, 7, 17, 5, 0, 0, 0,
                0, 0, 0, 6, 37, 1, 16,
                0, 0, 0, 7, 38, -12, 14,
                0, 0, 0, 8, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 9, 0, 0, 0,
                0, 0, 0, 10, 0, 0, 0,
                0, 0, 0, 11, 0, 0, 0,
                0, 0, 0, 12, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 45, 3, 29,
                0, 0, 0, 14, 46, -7, 26,
                47, -16, 27, 15, 0, 0, 0,
                48, -12, 32, 16, 0, 0, 0,
                0, 0, 0, 13, 41, 6, 30,
                0, 0, 0, 14, 42, -3, 24,
                43, -16, 23, 15, 0, 0, 0,
                44, -13, 32, 16, 0, 0, 0,
                0, 0, 0, 18, 0, 0, 0};

        // Pickup amounts per ammo type. A pickup is refused once the stock holds at least twice
        // the amount, for example 30 when the capacity is 15.
        capacity = new short[]{30, 15, 20, 15, 30, 10};

        // Columns 0 to 3 are the living frames for facings 0 to 3. Columns 4 to 7 all hold one
        // frame, shown once word 5 is set to 4 for a defeated unit. Rows 7 and 8, the blast kinds,
        // show one sprite in every column.
        unitFrames = new short[][]{{107, 108, 109, 110, 111, 111, 111, 111}, {112, 113, 114, 115, 116, 116, 116, 116},
                {117, 118, 119, 120, 121, 121, 121, 121}, {122, 123, 124, 125, 126, 126, 126, 126},
                {127, 128, 129, 130, 131, 131, 131, 131}, {132, 133, 134, 135, 136, 136, 136, 136},
                {132, 133, 134, 135, 136, 136, 136, 136}, {2, 2, 2, 2, 2, 2, 2, 2}, {3, 3, 3, 3, 3, 3, 3, 3}};

        // Taken with facingCos at the same index, the pairs (facingCos[i], facingSin[i]) are (1, 0),
        // (0, 1), (-1, 0) and (0, -1) for i = 0 to 3.
        facingSin = new int[4];
        facingSin[1] = 1;
        facingSin[3] = -1;
        facingCos = new int[4];
        facingCos[0] = 1;
        facingCos[2] = -1;

        // Both start at 2, the middle of the six rows in statScales and extraAttacks.
        minLevel = level = 2;
        // Flag groups this class uses: 40 to 49 key items, 80 to 95 documents with copies at 116
        // to 131, 100 to 115 weapon unlocks (100 + weapon id), 132 for a save existing, and 133 to
        // make continuing start a new level.
        unlockFlags = new byte[136];
        units = new int[160];
        playerData = new int[96];
        // The first dimension is 8, matching targetSlots and targetOffsets.
        grid = new int[8][13];
        targetSlots = new int[8];
        targetOffsets = new int[8];
        // 47 per-map counters followed by 47 per-map masks, matching the loops in run.
        stageData = new int[94];
    }

    // Places the traps and sprites of a stage; playerData[20] selects the stage variant.
    private void runStage(int id) {
        // sel indexes the four-entry short arrays below, so it must stay within 0 to 3.
        int sel = playerData[20];
        
        // Flag 0 is cleared so that objects and script records naming flag 0 always count as not
        // yet taken; the save points below rely on this.
        unlockFlags[0] = 0;
        
            switch (id) {
            case 0:
                if (playerData[20] == 0) {
                    // Each spawnUnit call takes the next unit slot, so the order of calls fixes
                    // which bit in stageData records that enemy's defeat.
                    spawnUnit(0, 5, 2, 0);
                    // While flag 80 is unset, mode switches to 60, which pages strings[126 +
                    // variant] before play. The callers set mode before calling runStage, so this
                    // switch stands.
                    if (unlockFlags[80] == 0) {
                        mode   = 60;
                        subMode = 0;
                    }
                } else {
                    spawnUnit(0, 3, 2, 0);
                }
                break;
                
            case 1: {
                // Arguments are sprite, tile, base tile, pixel offsets, flag and extra. addObject
                // skips the object when its flag is already set, so items once taken stay gone on
                // later visits.
                addObject(51, 5, 5, 5, 4, 0, 18, 15, 0);
                
                if (playerData[20] == 0) {
                    // Sprite 52 objects are healing items whose extra is the item id; here id 3,
                    // which heals 100.
                    addObject(52, 2, 1, 2, 1, 0, 12, 1, 3);
                    // Sprite 50 objects are weapon pickups whose extra is the weapon id. The flag
                    // is 100 + id, the same flag initLevel reads when building the weapon list.
                    addObject(50, 4, 4, 5, 4, 0, 18, 100, 0);
                }
                
                spawnUnit(0, 3, 2, 0);
                spawnUnit(0, 5, 6, 0);
                break;
            }   

            case 2: {
                // Sprite 51 objects are ammo whose extra is the stock slot. The slot depends on
                // the variant, here 0 or 4.
                addObject(51, 3, 3, 3, 3, 0, 12, 16, (new short[]{0, 4, 0, 4})[sel]);
                
                if (playerData[20] == 0) {
                    spawnUnit(1, 4, 2, 0);
                    spawnUnit(1, 4, 5, 0);
                }
                break;
            }

            case 3: {
                // Sprite 138 is the save point. Its flag 0 was just cleared, so it is placed on
                // every visit.
                addObject(138, 1, 1, 1, 1, -3, 10, 0, 0);
                
                if (playerData[20] == 0) {
                    // Sprite 140 takes the generic path in mode 50: extra 18 is its message string
                    // and flag 81 is set on use.
                    addObject(140, 5, 2, 5, 2, 0, 0, 81, 18);
                } else {
                    spawnUnit(0, 2, 2, 0);
                    spawnUnit(0, 5, 2, 0);
                }
                break;
            }

            case 4: {
                spawnUnit(1, 3, 2, 0);
                break;
            }

            case 5: {
                if (playerData[20] == 0) {
                    addObject(52, 1, 1, 1, 1, 0, 0, 2, 2);
                    addObject(50, 3, 3, 3, 3, 0, 12, 110, 10);
                }
                
                spawnUnit(0, 1, 7, 0);
                spawnUnit(4, 2, 4, 0);
                break;
            }

            case 6: {
                break; // no-op
            }

            case 7: {
                spawnUnit(0, 4, 2, 0);
                break;
            }

            case 8: {
                addObject(52, 4, 1, 4, 1, 0, 0, 9, 1);
                spawnUnit(0, 2, 1, 0);
                break;
            }

            case 9: {
                // This check needs variant value 3, unlike the zero or nonzero checks elsewhere.
                if (sel == 3) {
                    addObject(50, 4, 1, 4, 1, 0, 0, 114, 14);
                }
                spawnUnit(4, 2, 1, 0);
                break;
            }

            case 10: {
                addObject(51, 3, 4, 4, 4, 0, 12, 17, (new short[]{4, 3, 4, 5})[sel]);
                if (playerData[20] == 0) {
                    addObject(50, 12, 2, 12, 2, 0, 12, 107, 7);
                    
                    // Flags 81 and 82 add objects on later visits. The turn-start events in run
                    // also add flag 82's object once, on the first turn after it is set.
                    if (unlockFlags[81] != 0) {
                        addObject(141, 5, 3, 5, 3, 0, 0, 82, 19);
                    }
                    if (unlockFlags[82] != 0) {
                        addObject(4, 4, 4, 4, 4, 0, 12, 40, 36);
                    }
                }
                
                spawnUnit(0, 7, 2, 0);
                spawnUnit(0, 10, 3, 0);
                break;
            }

            case 11: {
                spawnUnit(0, 3, 5, 0);
                spawnUnit(1, 6, 3, 0);
                spawnUnit(3, 7, 6, 0);
                break;
            }

            case 12: {
                addObject(138, 2, 1, 2, 1, -3, 10, 0, 0);
                addObject(51, 3, 1, 3, 1, 0, 0, 19, (new short[4])[sel]);
                
                if (playerData[20] != 0) {
                    addObject(52, 4, 1, 4, 1, 0, 0, 4, 3);
                    addObject(50, 2, 11, 2, 11, 0, 0, 100, 0);
                    // Flag 88 plays the same role for variant 1 that flag 80 plays on map 0.
                    if (unlockFlags[88] == 0) {
                        mode   = 60;
                        subMode = 0;
                    }
                }
                
                spawnUnit(0, 2, 4, 0);
                spawnUnit(0, 3, 7, 0);
                break;
            }

            case 13: {
                addObject(51, 3, 1, 3, 1, 0, 10, 18, (new short[]{4, 4, 1, 4})[sel]);
                
                if (playerData[20] != 0) {
                    addObject(50, 4, 1, 4, 1, 0, 10, 111, 11);
                }
                
                spawnUnit(1, 1, 4, 0);
                spawnUnit(1, 4, 4, 0);
                break;
            }

            case 14: {
                addObject(51, 2, 1, 2, 1, 0, 10, 28, (new short[]{2, 0, 2, 0})[sel]);
                
                if (playerData[20] != 0) {
                    addObject(4, 1, 1, 1, 1, 2, 12, 45, 43);
                }
                spawnUnit(0, 3, 3, 0);
                break;
            }

            case 15: {
                if (playerData[20] != 0) {
                    addObject(50, 1, 1, 1, 1, 0, 0, 105, 5);
                }
                break;
            }

            case 16: {
                spawnUnit(0, 1, 3, 0);
                break;
            }

            // Map ids without a case, such as 18, 29 and 30, place nothing.
            default: break;

            case 17:
                spawnUnit(2, 1, 3, 0);
                break;

            case 19:
                if (playerData[20] == 0) {
                    spawnUnit(2, 1, 3, 0);
                    spawnUnit(2, 2, 6, 0);
                } else {
                    spawnUnit(2, 1, 5, 0);
                    spawnUnit(2, 2, 8, 0);
                }
                break;

            case 20: {
                if (playerData[20] == 0) {
                    addObject(52, 3, 4, 3, 4, -4, 12, 7, 2);
                } else {
                    addObject(52, 3, 4, 3, 4, -4, 12, 10, 1);
                }
                
                spawnUnit(3, 1, 2, 0);
                spawnUnit(3, 4, 5, 0);
                spawnUnit(2, 6, 2, 0);
                break;
            }

            case 21: {
                addObject(51, 1, 1, 1, 2, 0, 43, 21, (new short[]{0, 4, 0, 4})[sel]);
                if (playerData[20] == 0) {
                    addObject(50, 1, 3, 1, 3, 0, 0, 104, 4);
                } else {
                    addObject(50, 1, 3, 1, 3, 0, 0, 113, 13);
                }
                spawnUnit(1, 3, 2, 0);
                spawnUnit(0, 4, 5, 0);
                break;
            }

            case 22: {
                addObject(138, 9, 1, 9, 1, -3, 10, 0, 0);
                addObject(51, 1, 1, 1, 1, 0, 12, 20, (new short[]{2, 4, 2, 4})[sel]);
                
                spawnUnit(1, 2, 3, 0);
                spawnUnit(1, 6, 1, 0);
                break;
            }

            case 23: {
                if (playerData[20] == 0) {
                    addObject(52, 5, 12, 5, 12, 0, 0, 8, 1);
                    
                    if (unlockFlags[83] != 0) {
                        addObject(4, 5, 8, 5, 8, 0, 12, 42, 61);
                    }
                    
                    addObject(17, 6, 9, 6, 9, 0, 0, 83, 20);
                    
                    spawnUnit(0, 2, 2, 0);
                    spawnUnit(2, 3, 5, 0);
                    spawnUnit(2, 7, 3, 0);
                } else {
                    addObject(52, 5, 12, 5, 12, 0, 0, 12, 2);
                    addObject(17, 6, 7, 6, 7, 0, 0, 89, 26);
                    
                    spawnUnit(0, 7, 2, 0);
                    spawnUnit(2, 4, 4, 0);
                    spawnUnit(2, 7, 10, 0);
                }
                break;
            }

            case 24: {
                addObject(51, 6, 3, 6, 3, 0, 12, 25, (new short[]{4, 0, 4, 0})[sel]);
                
                spawnUnit(1, 4, 1, 0);
                spawnUnit(1, 4, 5, 0);
                break;
            }

            case 25: {
                // When flag 57 is set, this object is placed again on re-entry. The turn-start
                // event in run adds it the first time.
                if (playerData[20] != 0 && unlockFlags[57] == 1) {
                    addObject(4, 5, 2, 6, 1, -3, 22, 48, 89);
                }
                
                spawnUnit(0, 4, 1, 0);
                spawnUnit(4, 3, 5, 0);
                spawnUnit(2, 6, 4, 0);
                break;
            }

            case 26:
                if (playerData[20] == 0) {
                    spawnUnit(1, 4, 2, 0);
                    spawnUnit(3, 7, 1, 0);
                } else {
                    addObject(52, 4, 1, 4, 1, 0, 0, 5, 2);
                    
                    spawnUnit(1, 10, 1, 0);
                    spawnUnit(3, 7, 1, 0);
                }
                break;

            case 27:
                if (playerData[20] == 0) {
                    spawnUnit(3, 1, 1, 0);
                    spawnUnit(1, 2, 4, 0);
                } else {
                    spawnUnit(3, 1, 1, 0);
                    spawnUnit(1, 4, 2, 0);
                }
                break;

            case 28:
                if (playerData[20] == 0) {
                    spawnUnit(1, 2, 3, 0);
                    spawnUnit(1, 1, 8, 0);
                } else {
                    spawnUnit(1, 2, 3, 0);
                    spawnUnit(1, 2, 7, 0);
                }
                break;

            case 31:
                spawnUnit(0, 1, 3, 0);
                spawnUnit(2, 2, 6, 0);
                break;

            case 32: {
                addObject(138, 9, 1, 9, 1, -3, 10, 0, 0);
                
                if (playerData[20] == 0) {
                    addObject(52, 2, 2, 2, 1, 0, 18, 3, 2);
                }
                
                spawnUnit(0, 5, 1, 0);
                spawnUnit(0, 8, 3, 0);
                spawnUnit(2, 3, 3, 0);
                break;
            }

            case 33: {
                addObject(51, 3, 3, 3, 3, 0, 10, 22, (new short[]{4, 4, 0, 0})[sel]);
                addObject(52, 1, 6, 1, 5, 0, 12, 11, 1);
                
                if (playerData[20] == 0) {
                    addObject(50, 7, 3, 7, 3, 0, 10, 108, 8);
                }
                
                spawnUnit(4, 4, 5, 0);
                spawnUnit(4, 8, 3, 0);
                spawnUnit(2, 3, 2, 0);
                spawnUnit(2, 7, 6, 0);
                break;
            }

            case 34: {
                addObject(138, 1, 2, 2, 1, -4, 19, 0, 0);
                addObject(51, 4, 5, 4, 5, -4, 12, 23, (new short[]{2, 0, 2, 0})[sel]);
                
                if (playerData[20] == 0) {
                    addObject(50, 3, 1, 4, 1, 0, 30, 114, 14);
                }
                
                spawnUnit(0, 2, 3, 0);
                spawnUnit(0, 5, 4, 0);
                break;
            }

            case 35: {
                addObject(51, 1, 2, 1, 1, 0, 32, 24, (new short[]{3, 3, 3, 3})[sel]);
                
                spawnUnit(2, 7, 4, 0);
                spawnUnit(2, 8, 3, 0);
                spawnUnit(2, 9, 2, 0);
                
                // Kind 5 appears only while flag 44 is unset. Defeating it adds the sprite 4
                // object carrying flag 44 at tile 5, 4.
                if (playerData[20] == 0 && unlockFlags[44] == 0) {
                    spawnUnit(5, 8, 6, 0);
                }
                break;
            }

            case 36:
                if (playerData[20] != 0) {
                    addObject(50, 5, 1, 5, 1, 0, 10, 106, 6);
                }
                spawnUnit(0, 6, 2, 0);
                break;

            case 37:
                if (playerData[20] == 0) {
                    spawnUnit(2, 2, 2, 0);
                    spawnUnit(2, 5, 3, 0);
                } else {
                    addObject(52, 1, 1, 2, 1, 0, 32, 6, 2);
                    addObject(142, 3, 3, 3, 4, 0, 0, 93, 30);
                    // Flag 62 mirrors flag 49 here. Mode 50 also sets it when a switch is used
                    // with flag 49 set.
                    unlockFlags[62] = (byte)((unlockFlags[49] != 0) ? 1 : 0);
                }
                break;

            case 38: {
                addObject(51, 1, 5, 1, 5, 0, 32, 27, (new short[]{0, 3, 0, 3})[sel]);
                
                if (playerData[20] == 0) {
                    spawnUnit(1, 3, 3, 0);
                    spawnUnit(1, 6, 5, 0);
                    spawnUnit(3, 7, 2, 0);
                    spawnUnit(3, 3, 6, 0);
                } else {
                    addObject(143, 3, 4, 3, 4, 0, 0, 94, 31);
                }
                
                // Only variant value 2 places weapon pickup 12 here.
                if (sel == 2) {
                    addObject(50, 1, 9, 1, 8, 0, 32, 112, 12);
                }
                break;
            }

            case 39:
                addObject(138, 4, 1, 4, 1, -3, 10, 0, 0);
                
                if (playerData[20] != 0) {
                    addObject(50, 1, 3, 1, 3, 0, 0, 109, 9);
                }
                break;

            case 40: {
                addObject(51, 4, 8, 5, 7, 0, 18, 26, (new short[]{3, 0, 3, 0})[sel]);
                
                if (playerData[20] != 0) {
                    addObject(50, 5, 7, 5, 7, 0, 18, 114, 14);
                }
                
                spawnUnit(4, 5, 6, 0);
                spawnUnit(2, 4, 3, 0);
                spawnUnit(2, 2, 8, 0);
                break;
            }

            case 41:
                spawnUnit(3, 1, 5, 0);
                spawnUnit(3, 5, 6, 0);
                break;

            case 42:
                if (playerData[20] == 0) {
                    // A negative offsetY moves the sprite down, here by 20 pixels.
                    addObject(62, 5, 2, 5, 2, 0, -20, 86, 23);
                }
                break;

            case 43:
                if (playerData[20] != 0) {
                    addObject(17, 2, 6, 2, 6, 0, 0, 95, 32);
                }
                break;

            case 44:
                spawnUnit(7, 4, 1, 0);
                spawnUnit(7, 5, 1, 0);
                spawnUnit(0, 4, 2, 0);
                break;

            case 45:
                spawnUnit(3, 5, 5, 0);
                spawnUnit(1, 8, 3, 0);
                break;

            case 46:
                if (sel == 2) {
                    addObject(51, 1, 6, 1, 6, 0, 10, 29, 1);
                    addObject(50, 1, 5, 1, 5, 0, 10, 115, 15);
                }
                break;
        }
    }

    GameScreen(Main m) {
        // false keeps key events flowing to keyPressed instead of only to getKeyStates.
        super(false);
        this.midlet = m;
        this.setFullScreenMode(true);
        // Both panels are 240 by 320, the display size that all drawing in this class assumes.
        helpScreen = new MenuPanel("帮助", hintStrings, 240, 320);
        aboutScreen = new MenuPanel("关于", infoStrings, 240, 320);
        // Graphics of the canvas's off-screen buffer. The small system font is set on it once
        // here.
        graphics = getGraphics();
        graphics.setFont(font);
    }

	/**
	 * Reads record 1 of store "d" in exactly the field order saveGame writes it: unlockFlags
	 * bytes, 96 playerData ints, units ints, stageData ints, then eventLatches bytes.
	 * Changing any array length or this order makes existing saves decode into the wrong fields.
	 * Returns false only when the store holds no records. All target arrays must already be
	 * allocated.
	 */
	private static boolean loadGame(int slot) {
		RecordStore store = null;
		boolean success = true;		
		try {
			// The true argument creates the store when it is missing. A first run therefore gets
			// an empty store and returns false instead of throwing.
			store = RecordStore.openRecordStore("d", true);
			if (store.getNumRecords() != 0) {
				// The whole game lives in record 1, the id saveGame writes.
				byte[] data = store.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for(int i = 0; i < unlockFlags.length; i++){
					unlockFlags[i] = in.readByte(); 
				}
				for(int i = 0; i < 96; i++){
					playerData[i] = in.readInt(); 
				}
				for(int i = 0; i < units.length; i++){
					units[i] = in.readInt(); 
				}
				for(int i = 0; i < stageData.length; i++){
					stageData[i] = in.readInt(); 
				}
				for(int i = 0; i < eventLatches.length; i++){
					eventLatches[i] = in.readByte(); 
				}
				in.close();
			} else {
				success = false;
			}
			// The store is closed on the normal path here and by the catch below when a read
			// fails.
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("load("+0+") excep: "+e);
			try {
				if ( store != null )
					store.closeRecordStore();
			} catch (Exception ee) {
				System.out.println("load close: "+e);
			}
		}
		return success;
	}

    /**
     * Writes the single save record. Its size is unlockFlags.length + 384 + 4 *
     * (units.length + stageData.length) + eventLatches.length bytes, where 384 is the 96
     * playerData ints. Any change here must be mirrored in loadGame.
     */
    private static void saveGame(int slot) {
        RecordStore store = null;
        try {
            // Opened with create true, so saving works even before any load.
            store = RecordStore.openRecordStore("d", true);
            // With the current sizes (136 flags, 160 unit ints, 94 stage ints and 6 latches), the
            // record is 136 + 384 + 1016 + 6 = 1542 bytes.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            for(int i = 0; i < unlockFlags.length; i++){
            	out.writeByte(unlockFlags[i]);
            }
            for(int i = 0; i < 96; i++){
            	out.writeInt(playerData[i]);
            }
            for(int i = 0; i < units.length; i++){
            	out.writeInt(units[i]);
            }
            for(int i = 0; i < stageData.length; i++){
            	out.writeInt(stageData[i]);
            }
            for(int i = 0; i < eventLatches.length; i++){
            	out.writeByte(eventLatches[i]);
            }            
            byte[] data = baos.toByteArray(); 
            
            try {
				// Overwrites record 1 when it exists. An empty store has no id 1, so the exception
				// path adds the record, and the store numbers it 1.
				store.setRecord(1, data, 0, data.length);
			} catch (InvalidRecordIDException e) {
				store.addRecord(data, 0, data.length);
			}
            out.close();
            store.closeRecordStore();
        } catch (Exception e) {
        	System.out.println("save("+0+") excep: "+e);
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Exception ee) {}
        }
        System.gc();
    }

    private void loadWeaponImage(int imageId) {
        // Weapon ids 0 to 16 map to packed images 184 to 200, which lie between the 184 sprites
        // and the tiles starting at 201.
        weaponImage = loadSprite(imageId + 184);
    }

    private void loadMap(int levelId) {
        DataInputStream is = null;
        try {
            is = new DataInputStream(getClass().getResourceAsStream("m"));
            // Resource m starts with a 4-byte header, followed by a table of unsigned shorts, one
            // per map.
            skipBytes(is, 4);
            // Skips to entry levelId of the table; for map 2 that means 4 more bytes.
            skipBytes(is, (levelId << 1));
            // The entry gives the distance from just after itself to the map's data, and that many
            // bytes are skipped.
            skipBytes(is, is.readUnsignedShort());
            // The map data is rows, columns, origin x and origin y, then rows * columns tile
            // bytes.
            mapRows = is.readUnsignedShort();
            mapCols = is.readUnsignedShort();
            isoOriginX = is.readUnsignedShort();
            isoOriginY = is.readUnsignedShort();
            mapTiles = new byte[mapRows][mapCols];
            occupancy = new byte[mapRows][mapCols];
            // The player's tile must be in playerData before this call, since the new occupancy
            // grid marks it with 1 at once.
            occupancy[playerData[1]][playerData[2]] = 1;
            for(int row = 0; row < mapRows; row++) {                
                // Tiles are stored row by row, mapCols bytes per row.
                is.readFully(mapTiles[row],0,mapCols);
            }
            is.close();

        } catch(Exception e) {
            System.out.println("mapLoad Exception: "+e);
            try {
                is.close();
            } catch (Exception ee) {}
        }
    }

    private void startMusic(int loopCount) {
        // Does nothing when no player exists, for example after a failed create.
        if (bgmPlayer == null) return;
        try {
            // Per the MMAPI loop count rules, -1 loops forever and 1 plays once.
            bgmPlayer.setLoopCount(loopCount);
            // Only a prefetched player is started, so one that failed to prefetch stays silent.
            if (bgmPlayer.getState() == Player.PREFETCHED) {
                bgmPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    private void stopSound() {
        if (bgmPlayer == null) return;
        // Only a running player is stopped and released. A prefetched one that never started is
        // left open.
        if (bgmPlayer.getState() == Player.STARTED) {
            try {
                bgmPlayer.stop();
                bgmPlayer.close();
                bgmPlayer = null;
                 // In the paused mode isGameOver keeps its value, so resumeFromPause still knows
                 // to restart the track.
                 if(mode!=-101){
                	isGameOver = false;
                }
            } catch (Exception e) {
            }
        }
    }
    
    private void playSong(int index) {
        // lastSong follows every valid request, even while music is off, so later replays pick the
        // right track.
        if (index >= 0 && index < 3) {
            lastSong = index;
        }
        // soundOn true suppresses music, and returning here leaves the current player untouched.
        if(soundOn){
        	return ;
        }
        try {
        	// stopSound acts only on a started player. Once one call closes it, the remaining
        	// calls see null and return.
        	for(int i = 0; i < 3; i++){
                this.stopSound();
            }
        	// A negative index only stops the music.
        	if (index < 0) return;            
            // Marks music as playing and records which track, so resumeFromPause can restart it.
            this.isGameOver = true;
            this.savedIndex = index;
            String path = bgmFiles[index];
            if (bgmPlayer != null) {
                try {
                    if (bgmPlayer != null) {
                        stopSound();
                    }
                } catch (Exception e) {
                }
            }
            try {
            	// Failures in create, realize or prefetch are swallowed. startMusic then finds the
            	// player missing or not prefetched and stays silent.
            	bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "Audio/midi");
                bgmPlayer.realize();
                bgmPlayer.prefetch();
            } catch (Exception e) {
            }
            // Tracks 0 and 1 loop forever; track 2 plays once.
            if (index == 0 || index ==  1) {
                startMusic(-1);
            } else {
            	startMusic(1);
            }    
        } catch (Exception e) {
            return;
        }
       
    }
    
    private int takeKey() {
        // The finally clause clears lastKey after the return value is taken, so reading the key
        // also consumes it.
        try {
            return lastKey;
        } finally {
            lastKey = 0;
        }
    }

    /**
     * In mode 11 each key must match the next entry of codeDigits. A wrong key resets progress
     * without being checked against the first digit, so 7-3-7-7-3-7-4-4 fails and only an unbroken
     * 7-3-7-4-4 completes. Completion toggles unlimitedMode, clears scoring and resets the index.
     * lastKey is stored in every mode.
     */
    public final void keyPressed(int keyCode) {
        // Stored for every key, so the main loop also sees the code digits as normal input.
        this.lastKey = keyCode;
        if (mode == 11) {
        	// codeDigits holds KEY_NUM constants, which equal the key codes of the digit keys, so
        	// a direct comparison works.
        	if (codeDigits[cheatIndex] == keyCode) {
                if (cheatIndex != codeDigits.length-1) {
                	cheatIndex++;
                	return;
                }
                unlimitedMode = !unlimitedMode;
                scoring = false;
            }
            cheatIndex = 0;
        }
    }

    /**
     * Game canvas driven by its own loop thread. Almost all state is static, so every instance shares
     * it. The loop is a state machine: mode picks the screen or phase, subMode is the step inside it,
     * and each frame runs one step. Unit data lives in units as 8 slots of 20 ints each,
     * so slot s starts at index s * 20. That is why the new-game reset allocates exactly 160.
     */
    // Main loop: polls input and advances the game state machine once per frame.
    public final void run() {
        // keyCode is static, so a right soft key left from an earlier run of this loop ends the
        // application at once.
        if (keyCode == -7) {
            midlet.shutdown();
        }
        // 50 buckets of 30 shorts, matching the indexing in enqueueDraw and flushDrawQueue.
        drawQueue = new short[1500];
        drawQueueSizes = new short[50];
        graphics = getGraphics();
        // Starting in mode -2 loads the texts on the first frame, before anything indexes strings.
        mode = -2;
        // -2 keeps the soft key bar hidden until the title is ready.
        bottomBarState = -2;
        subMode = 0;
        messageText = "";
        mainLoop: while (visible) {
            try {
                // The pacing check below busy-waits, and yielding on every pass gives the event
                // and paint threads time to run.
                Thread.yield();
                if (!unlimitedMode) {
                    // Outside unlimitedMode, frames are at least frameDelay ms apart by spinning on
                    // yield. unlimitedMode skips that spacing and also skips the ammo and health
                    // deductions guarded by !unlimitedMode below.
                    if (System.currentTimeMillis() - lastFrameTime < frameDelay) {
                        continue;
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                if (keyCode == KEY_STAR) {
                    needsRedraw = !needsRedraw;
                }
                if (keyCode == KEY_POUND) {
                    debugGrid = !debugGrid;
                }
                // Painting comes before the key is taken and the state advances, so each frame
                // shows the state left by the previous one.
                repaint();
                serviceRepaints();
                keyCode = takeKey();
                switch (mode) {
                    case -101:
                        // Stays paused until the left soft key; resumeFromPause then restores mode
                        // and screen.
                        resumeFromPause();
                        continue;
                    case -2:
                        // strings must exist before any label, menu or message is set.
                        loadTexts(0);
                        setLabel(0, "");
                        setLabel(1, strings[280]);
                        mode = 0;
                        // bottomBarState -1 hides the soft keys, and screen -1 shows the loading
                        // bar while mode 0 loads the images.
                        bottomBarState = -1;
                        screen = -1;
                        continue;
                    case 0:
                        try {
                            // loadImages repaints after each image to move the progress bar. Any
                            // exception ends the application.
                            loadImages();
                        } catch (Exception ex) {
                            midlet.shutdown();
                        }
                        menuItems[0] = "\u5f00\u59cb\u6e38\u620f";
                        menuItems[1] = strings[316];
                        menuItems[2] = "\u66f4\u591a\u6e38\u620f";
                        // Entry 3 shows the sound state at first, but paint overwrites it when
                        // drawing the title.
                        menuItems[3] = soundOn ? strings[288] : strings[287];
                        menuItems[4] = "\u5e2e\u52a9";
                        menuItems[5] = "\u5173\u4e8e";
                        bottomBarState = 0;
                        mode = 6;
                        // Draw scripts, map scripts, layers and anchors must be loaded before any
                        // map is painted.
                        loadResources();
                        try {
                            // Each slot is replaced from a standalone PNG only if the packed image
                            // decoded. A createImage failure skips the remaining replacements.
                            if (images[137] != null) {
                                images[137] = null;
                                images[137] = Image.createImage("/menuLogoB.png");
                            }
                            if (images[139] != null) {
                                images[139] = null;
                                images[139] = Image.createImage("/c.png");
                            }
                            if (images[30] != null) {
                                images[30] = null;
                                images[30] = Image.createImage("/030.png");
                            }
                            if (images[31] != null) {
                                images[31] = null;
                                images[31] = Image.createImage("/031.png");
                            }
                            if (images[32] != null) {
                                images[32] = null;
                                images[32] = Image.createImage("/032.png");
                            }
                            continue;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                    case 6:
                        // keyEvent 1 makes the waiting screen draw once.
                        keyEvent = 1;
                        mode++;
                        continue;
                    case 7:
                        mode = 10;
                        keyCode = -1;
                        continue;
                    case 10:
                        {
                            stopSound();
                            // Loading the save first lets unlockFlags[132], which the save point
                            // sets, decide the menu below.
                            loadGame(0);
                            mapSong = 0;
                            screen = 10;
                            showHud = 0;
                            spawnLock = 0;
                            menuOffset = 0;
                            // Unlock flag 132 decides which of two labels heads the menu. When it
                            // is set, menuIndex is 1.
                            menuItems[0] = unlockFlags[132] == 0 ? strings[314] : strings[315];
                            if (unlockFlags[132] != 0) {
                                menuIndex = 1;
                            }
                            // Right label strings[280]; left label drawn as the select action.
                            setLabel(1, strings[280]);
                            setLabel(0, "\u9009\u62e9");
                            mode++;
                            keyCode = -1;
                            // 10 makes the soft key bar visible.
                            bottomBarState = 10;
                            continue;
                        }
                    case 11:
                        handleMenuKeys();
                        continue;
                    case 15:
                        {
                            // Play is paced to one frame per 100 ms at most.
                            frameDelay = 100;
                            // Continue path: reload the save and rebuild the current map around
                            // the restored units.
                            loadGame(0);
                            // spawnLock stops runStage from spawning over the restored units.
                            // addObject still runs, but it skips objects whose flags are set.
                            spawnLock = 1;
                            // mode is set before runStage, so a stage that switches to mode 60
                            // keeps that choice.
                            mode = 20;
                            screen = 0;
                            // loadMap needs the restored player tile in playerData[1] and
                            // playerData[2].
                            loadMap(playerData[68]);
                            // Only the first playerData[71] slots were filled when the map was
                            // entered, so only those go back into occupancy.
                            for (int i = 0; i < playerData[71]; i++) {
                                if (units[i * 20] != 0) {
                                    // occupancy cell: the upper bits hold the kind, the low five bits the slot
                                    occupancy[units[i * 20 + 1]][units[i * 20 + 2]] = (byte) (i | 0x20);
                                }
                            }
                            // objectCount is reset before runStage, so the count it holds afterwards
                            // decides how many grid entries stay live.
                            objectCount = 0;
                            runStage(playerData[68]);
                            // Grid entries from objectCount up to the eighth are marked empty (field 0
                            // set to 0).
                            for (int slot = objectCount; slot < 8; slot++) {
                                grid[slot][0] = 0;
                            }
                            spawnLock = 0;
                            // Icon of the equipped weapon, playerData[29].
                            loadWeaponImage(playerData[29]);
                            activeFlag = 0;
                            // activeFlag picks the song (0 or 1) and is stored in mapSong, so
                            // later checks switch songs only when it changes.
                            for (int i = 0; i < 8; i++) {
                                if (units[i * 20] != 0 && units[i * 20 + 8] == 1) {
                                    activeFlag = 1;
                                }
                            }
                            mapSong = activeFlag;
                            lastSong = mapSong;
                            if (!soundOn) {
                                playSong(mapSong);
                            }
                            continue;
                        }
                    case 16:
                        frameDelay = 100;
                        // New game for the chosen variant. initLevel resets all player, unit and
                        // stage arrays.
                        initLevel(playerData[20]);
                        mode = 19;
                        loadWeaponImage(playerData[29]);
                        // Track 0 is remembered as the map music to resume.
                        lastSong = 0;
                        continue;
                    case 19:
                        menuOffset = 0;
                        // Mode 19 is also the map change path from mode 40, which has already set
                        // the player's tile, facing and new map.
                        loadMap(playerData[68]);
                        // mode++ (to 20) comes before runStage, so a stage that switches to mode
                        // 60 keeps that choice.
                        mode++;
                        screen = 0;
                        objectCount = 0;
                        // spawnUnit fills slots from 0 upward in call order.
                        playerData[71] = 0;
                        runStage(playerData[68]);
                        // Slots past the new count are cleared, so units from the previous map do
                        // not remain.
                        for (int i = playerData[71]; i < 8; i++) {
                            units[i * 20] = 0;
                        }
                        for (int slot = objectCount; slot < 8; slot++) {
                            grid[slot][0] = 0;
                        }
                        // Same alert check as in mode 15, but here the song changes only when the
                        // alert state differs from mapSong.
                        activeFlag = 0;
                        for (int i = 0; i < 8; i++) {
                            if (units[i * 20] != 0 && units[i * 20 + 8] == 1) {
                                activeFlag = 1;
                            }
                        }
                        if (mapSong != activeFlag) {
                            mapSong = activeFlag;
                            lastSong = mapSong;
                            if (!soundOn) {
                                playSong(mapSong);
                            }
                        }
                        spawnLock = 0;
                        continue;
                    case 20:
                        switch (subMode) {
                            case -1:
                                setLabel(0, null);
                                // Health below 0 ends the game: mode 30 runs the game-over
                                // sequence with track 2.
                                if (playerData[14] < 0) {
                                    lastSong = 2;
                                    playSong(2);
                                    mode = 30;
                                    subMode = 0;
                                    continue;
                                }
                                // inputConsumed makes paint skip one map frame.
                                inputConsumed = true;
                                // Mode 21 is the enemy phase.
                                mode++;
                                // Frame record = weapon type * 4 + facing; type 2 with facing 3
                                // gives record 11.
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                drawMode = 0;
                                subMode = 0;
                                // Word 12 of each unit is an overlay sprite, cleared before the
                                // enemy phase.
                                for (int i = 0; i < 8; i++) {
                                    units[i * 20 + 12] = 0;
                                }
                                continue;
                            case 0:
                                // Each of these scripted events fires once per loaded map. The
                                // unlock flag triggers it and its eventLatches entry keeps it
                                // from repeating on later turns.
                                if (unlockFlags[82] == 1 && eventLatches[0] == 0) {
                                    addObject(4, 4, 4, 4, 4, 0, 12, 40, 36);
                                    eventLatches[0] = 1;
                                }
                                if (unlockFlags[83] == 1 && eventLatches[1] == 0) {
                                    addObject(4, 5, 8, 5, 8, 0, 12, 42, 61);
                                    eventLatches[1] = 1;
                                }
                                if (unlockFlags[63] == 1 && eventLatches[2] == 0) {
                                    addObject(56, 1, 5, 1, 5, 3, 38, 53, 105);
                                    addObject(56, 1, 6, 1, 5, 3, 38, 54, 104);
                                    eventLatches[2] = 1;
                                }
                                if (unlockFlags[57] == 1 && eventLatches[3] == 0) {
                                    addObject(4, 5, 2, 6, 1, -3, 22, 48, 89);
                                    eventLatches[3] = 1;
                                }
                                if (unlockFlags[93] == 1 && eventLatches[4] == 0) {
                                    addObject(56, 6, 2, 6, 1, 0, 23, 60, 108);
                                    addObject(55, 5, 2, 6, 1, 0, 23, 61, 109);
                                    addObject(53, 4, 1, 4, 1, 11, 45, 49, 110);
                                    eventLatches[4] = 1;
                                }
                                if (unlockFlags[94] == 1 && eventLatches[5] == 0) {
                                    spawnUnit(3, 7, 2, 0);
                                    spawnUnit(3, 6, 5, 0);
                                    spawnUnit(6, 4, 1, 0);
                                    spawnUnit(6, 2, 6, 0);
                                    eventLatches[5] = 1;
                                }
                                // stageData holds 47 per-map counters, followed by 47 bit masks
                                // at index 47 + map. When a counter is exactly 1, on its last
                                // step, its mask is cleared. Counters then drop by one per turn
                                // and never go below 0. Order matters: the mask test must come
                                // before the decrement, or a counter at 1 would reach 0 without
                                // clearing its mask.
                                for (int i = 0; i < 47; i++) {
                                    if (stageData[i] == 1) {
                                        stageData[i + 47] = 0;
                                    }
                                    if (stageData[i] > 0) {
                                        stageData[i]--;
                                    }
                                    // Clamped so that a negative saved counter returns to 0.
                                    if (stageData[i] <= 0) {
                                        stageData[i] = 0;
                                    }
                                }
                                showHud = 1;
                                screen = 20;
                                menuOffset = 0;
                                // Idle countdown of 8 frames. Each run of 8 frames without a key
                                // lowers playerData[69] by one.
                                playerData[70] = 8;
                                // drawMode 1 shows the four move markers around the player.
                                drawMode = 1;
                                // moveRow and moveCol hold the proposed target cell. They
                                // start at the player's own cell, so a turn or a wait moves
                                // nowhere.
                                moveRow = playerData[1];
                                moveCol = playerData[2];
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                // playerData[12] is cleared at the start of each turn.
                                playerData[12] = 0;
                                // A positive tile value is the 1-based number of the first
                                // mapScripts record for this cell.
                                if ((currentIndex = mapTiles[playerData[1]][playerData[2]]) > 0) {
                                    currentIndex--;
                                    do {
                                        // Record bytes: 0 a flag that switches the record off once
                                        // set (0 for none), 1 the 1-based next record in the
                                        // chain, 2 the action; mode 40 reads the rest. The first
                                        // record not switched off decides: a nonzero action jumps
                                        // to mode 40 with subMode action * 10, and action 0 ends
                                        // the search.
                                        if (mapScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3] == 0
                                                || unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3]] == 0) {
                                            int nextSubMode;
                                            if ((nextSubMode = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 2] * 10) != 0) {
                                                subMode = nextSubMode;
                                                screen = 50;
                                                headerRow = 0;
                                                mode = 40;
                                                continue mainLoop;
                                            }
                                            break;
                                        }
                                    } while ((currentIndex = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 1] - 1) >= 0);
                                }
                                // Checks the cell in front of the player; stepForward holds a dx,dy
                                // pair per facing, indexed by facing << 1. An occupancy kind of 2
                                // (value >> 5) marks an interactive entry. Its low five bits are a
                                // grid index, used later in mode 50.
                                if ((currentIndex = occupancy[playerData[1] + stepForward[playerData[9] << 1]][playerData[2] + stepForward[(playerData[9] << 1) + 1]]) >> 5 == 2) {
                                    setLabel(0, strings[284]);
                                    enqueueDraw((short) 19, 120, 150, 0);
                                } else if ((currentIndex = mapTiles[playerData[1] + stepForward[playerData[9] << 1]][playerData[2] + stepForward[(playerData[9] << 1) + 1]]) < 0) {
                                    // For a wall tile, the low 7 bits are a 1-based record number,
                                    // and 0 means there is nothing to examine.
                                    if ((currentIndex &= 0x7f) != 0) {
                                        setLabel(0, strings[284]);
                                        enqueueDraw((short) 19, 120, 150, 0);
                                    }
                                } else {
                                    // currentIndex 0 means nothing can be used this turn.
                                    currentIndex = 0;
                                    setLabel(0, null);
                                }
                                subMode++;
                                continue;
                            case 1:
                                setLabel(1, strings[283]);
                                // cameraScrollX holds the facing the player will have after this
                                // input, starting as the current facing.
                                cameraScrollX = playerData[9];
                                // The right soft key opens the pause menu.
                                if (keyCode == -7) {
                                    stopSound();
                                    mode = 80;
                                    subMode = 0;
                                    headerRow = 0;
                                    continue;
                                }
                                // The left soft key uses what was found. An object value (kind 2
                                // in the top bits) goes to mode 50 with its grid index; any other
                                // value is a 1-based record that goes to mode 40 as a zero-based
                                // index.
                                if (currentIndex > 0) {
                                    if (keyCode == -6) {
                                        subMode = 0;
                                        setLabel(0, null);
                                        setLabel(1, null);
                                        if (currentIndex >> 5 != 2) {
                                            mode = 40;
                                            currentIndex--;
                                            continue;
                                        }
                                        currentIndex &= 0x1f;
                                        mode = 50;
                                        continue;
                                    }
                                } else {
                                    setLabel(0, null);
                                }
                                // Select or 5 starts aiming at subMode 10.
                                if (keyCode != -5 && keyCode != KEY_NUM5) {
                                    // Key 0 waits. The rating drops by 6, shifted by level, and
                                    // the turn ends in place, since moveRow and moveCol still hold
                                    // the player's cell.
                                    if (keyCode == KEY_NUM0) {
                                        addToRating(-6);
                                        subMode++;
                                        continue;
                                    }
                                    inputConsumed = false;
                                    // The negative codes pair with digits: -1 with 2, -2 with 8,
                                    // -3 with 4 and -4 with 6.
                                    switch (keyCode) {
                                        case -4:
                                        case KEY_NUM6:
                                            bottomBarState = 10;
                                            // Turning right adds 1 to the facing and turning left
                                            // adds 3, both modulo 4; facing 3 turning right
                                            // becomes 0.
                                            cameraScrollX = playerData[9] + 1 & 3;
                                            break;
                                        case -3:
                                        case KEY_NUM4:
                                            bottomBarState = 10;
                                            cameraScrollX = playerData[9] + 3 & 3;
                                            break;
                                        case -2:
                                        case KEY_NUM8:
                                            bottomBarState = 10;
                                            // Key 8 steps backward by subtracting the facing's
                                            // step pair.
                                            moveRow -= stepForward[playerData[9] << 1];
                                            moveCol -= stepForward[(playerData[9] << 1) + 1];
                                            break;
                                        case -1:
                                        case KEY_NUM2:
                                            bottomBarState = 10;
                                            moveRow += stepForward[playerData[9] << 1];
                                            moveCol += stepForward[(playerData[9] << 1) + 1];
                                            break;
                                        case KEY_NUM1:
                                            bottomBarState = 10;
                                            // Keys 1 and 3 sidestep using the pair three and one
                                            // facings round.
                                            moveRow += stepForward[(playerData[9] + 3 & 3) << 1];
                                            moveCol += stepForward[((playerData[9] + 3 & 3) << 1) + 1];
                                            break;
                                        case KEY_NUM3:
                                            bottomBarState = 10;
                                            moveRow += stepForward[(playerData[9] + 1 & 3) << 1];
                                            moveCol += stepForward[((playerData[9] + 1 & 3) << 1) + 1];
                                            break;
                                        default:
                                            inputConsumed = true;
                                            // Each 8 idle frames lower playerData[69] by one, down
                                            // to 0, so standing still reduces the notice odds that
                                            // enemies use.
                                            if (--playerData[70] <= 0) {
                                                playerData[70] = 8;
                                                if (--playerData[69] < 0) {
                                                    playerData[69] = 0;
                                                }
                                            }
                                            continue;
                                    }
                                    // Move animation values; subMode is now 2, which commits the
                                    // move on the next frame.
                                    drawMode = 4;
                                    animCounter = 2;
                                    subMode++;
                                    // A turn raises the rating by 1 (plus level - 2) and commits
                                    // with the position unchanged.
                                    if (cameraScrollX != playerData[9]) {
                                        addToRating(1);
                                        continue;
                                    }
                                    // A free target cell that is not a wall is committed as a
                                    // move.
                                    if (occupancy[moveRow][moveCol] == 0 && mapTiles[moveRow][moveCol] >= 0) {
                                        continue;
                                    }
                                    // A blocked move lowers the rating by 2 (shifted by level) and
                                    // jumps to subMode 3, ending the turn without moving.
                                    addToRating(-2);
                                    subMode++;
                                    continue;
                                }
                                subMode = 10;
                                continue;
                            case 2:
                                // The old cell is released before the new one is claimed, so a
                                // move to the same cell leaves it marked 1.
                                occupancy[playerData[1]][playerData[2]] = 0;
                                playerData[1] = moveRow;
                                playerData[2] = moveCol;
                                playerData[9] = cameraScrollX;
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                occupancy[moveRow][moveCol] = 1;
                                inputConsumed = false;
                                animCounter = 2;
                                subMode++;
                                continue;
                            case 3:
                                // The player's turn is over, and mode 21 runs the enemies.
                                mode++;
                                subMode = 0;
                                drawMode = 0;
                                continue;
                            case 10:
                                setLabel(1, null);
                                // Aiming raises the rating by 6 (plus level - 2).
                                addToRating(6);
                                // Aiming frames are records 32 onward: (type + 8) * 4 + facing.
                                playerData[5] = (playerData[22] + 8 << 2) + playerData[9];
                                // weaponStats holds 5 shorts per weapon. Field 0 is base damage, 1
                                // shots per attack, 2 magazine size, 3 the doubling percentage,
                                // and 4 the type copied into playerData[22].
                                cost = weaponStats[playerData[29] * 5 + 2];
                                setLabel(0, null);
                                canReload = false;
                                // Reload is offered when the magazine size is non-zero, spare ammo
                                // of the weapon's type exists and the weapon is not full. cost
                                // ends as magazine minus loaded, for example 17 - 5 = 12.
                                if (cost > 0 && playerData[62 + playerData[22] - 2] > 0 && (cost -= playerData[46 + playerData[29]]) > 0) {
                                    setLabel(0, strings[317]);
                                    canReload = true;
                                }
                                targetIndex = 0;
                                targetCount = 0;
                                // Tests each of the 15 reach offsets that the weapon type can hit.
                                for (int i = 0; i < 15; i++) {
                                    try {
                                        if (attackPower[playerData[22]][i] > 0) {
                                            // Rotates the i-th reach offset (reachX[i],
                                            // reachY[i]) by the player's facing with the same
                                            // two tables, so the 15 offsets describe the reach for
                                            // any facing.
                                            int dx = reachX[i] * facingCos[playerData[9]] - reachY[i] * facingSin[playerData[9]];
                                            int dy = reachX[i] * facingSin[playerData[9]] + reachY[i] * facingCos[playerData[9]];
                                            byte cell;
                                            // Only kind 1 cells (value >> 5 == 1, live object
                                            // slots) become targets. targetCount grows by one per
                                            // target. targetSlots keeps the slot number and
                                            // targetOffsets the offset index used for the damage
                                            // lookup. Offsets that run off the board throw, and
                                            // the empty catch skips them.
                                            if ((cell = occupancy[playerData[1] + dx][playerData[2] + dy]) >> 5 == 1) {
                                                targetSlots[targetCount] = cell & 0x1f;
                                                targetOffsets[targetCount] = i;
                                                targetCount++;
                                            }
                                        }
                                    } catch (Exception ex) {}
                                }
                                // Words 12 and 16 (overlay and pending damage) are cleared for the
                                // coming attack.
                                for (int i = 0; i < 8; i++) {
                                    units[i * 20 + 12] = 0;
                                    units[i * 20 + 16] = 0;
                                }
                                // tally is reused as the shot counter, loaded from the unit's
                                // field 1.
                                tally = weaponStats[playerData[29] * 5 + 1];
                                subMode++;
                                // break leaves the subMode switch for the key handling after it,
                                // which waits for fire, cancel, reload or a target change.
                                break;
                            case 11:
                                break;
                            case 12:
                                {
                                    // tally counts the shots left. Only unit types 2 and up use
                                    // ammo, and an empty magazine ends the attack early. Paused
                                    // skips the deduction.
                                    if (--tally < 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (playerData[22] >= 2) {
                                        if (playerData[46 + playerData[29]] <= 0) {
                                            subMode = 30;
                                            continue;
                                        }
                                        if (!unlimitedMode) {
                                            playerData[46 + playerData[29]]--;
                                        }
                                    }
                                    // Word 0 is set to 1 so that a blinking unit shows again.
                                    units[20 * activeUnit] = 1;
                                    // Words 18 and 19 place the hit effect from -10 to -6 in x and
                                    // -30 to -21 in y.
                                    units[20 * activeUnit + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    units[20 * activeUnit + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    // Damage = attackPower percent * base / 100. Type 2 at offset
                                    // 9 (70) with base 13 gives 910 / 100 = 9.
                                    int damage = attackPower[playerData[22]][targetOffsets[targetIndex]] * weaponStats[playerData[29] * 5] / 100;
                                    // A normal hit uses effect 21. A roll below field 3, or a
                                    // target that is unaware and not yet hit this attack, doubles
                                    // the damage and uses effect 23.
                                    if (Math.abs(random.nextInt() % 100) >= weaponStats[playerData[29] * 5 + 3]
                                            && (units[20 * activeUnit + 8] != 0 || units[20 * activeUnit + 16] != 0)) {
                                        units[20 * activeUnit + 17] = 21;
                                    } else {
                                        units[20 * activeUnit + 17] = 23;
                                        damage <<= 1;
                                    }
                                    // Damage builds up in word 16 and is only taken from health in
                                    // subMode 30.
                                    units[20 * activeUnit + 16] += damage;
                                    subMode++;
                                    continue;
                                }
                            case 13:
                                // Steps 12 and 13 alternate, so each shot takes two frames.
                                subMode--;
                                continue;
                            case 14:
                                if (--tally < 0) {
                                    subMode = 30;
                                    continue;
                                }
                                if (playerData[46 + playerData[29]] <= 0) {
                                    subMode = 30;
                                    continue;
                                }
                                if (!unlimitedMode) {
                                    playerData[46 + playerData[29]]--;
                                }
                                // Type 5 hits every target in reach with each shot, using each
                                // target's own offset for power.
                                for (int i = 0; i < targetCount; i++) {
                                    units[20 * targetSlots[i] + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    units[20 * targetSlots[i] + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    int damage = attackPower[playerData[22]][targetOffsets[i]] * weaponStats[playerData[29] * 5] / 100;
                                    if (Math.abs(random.nextInt() % 100) >= weaponStats[playerData[29] * 5 + 3]
                                            && (units[20 * targetSlots[i] + 8] != 0 || units[20 * targetSlots[i] + 16] != 0)) {
                                        units[20 * targetSlots[i] + 17] = 21;
                                    } else {
                                        units[20 * targetSlots[i] + 17] = 23;
                                        damage <<= 1;
                                    }
                                    units[20 * targetSlots[i] + 16] += damage;
                                    units[20 * targetSlots[i]] = 1;
                                }
                                subMode++;
                                continue;
                            case 15:
                                subMode--;
                                continue;
                            case 16:
                                {
                                    if (--tally < 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (playerData[46 + playerData[29]] <= 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (!unlimitedMode) {
                                        playerData[46 + playerData[29]]--;
                                    }
                                    units[20 * activeUnit] = 1;
                                    units[20 * activeUnit + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    units[20 * activeUnit + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    // The blast weapon does full base damage to the target,
                                    // doubled on a roll below field 3 or on an unaware target not
                                    // yet hit.
                                    int damage = weaponStats[playerData[29] * 5];
                                    if (Math.abs(random.nextInt() % 100) < weaponStats[playerData[29] * 5 + 3]
                                            || units[20 * activeUnit + 8] == 0 && units[20 * activeUnit + 16] == 0) {
                                        damage <<= 1;
                                    }
                                    units[20 * activeUnit + 17] = 25;
                                    subMode++;
                                    units[20 * activeUnit + 16] += damage;
                                    animCounter = 2;
                                    continue;
                                }
                            case 17:
                                if (--animCounter < 0) {
                                    int left = units[20 * activeUnit + 1] - 1;
                                    int top = units[20 * activeUnit + 2] - 1;
                                    // Neighbours take 70 percent of base, for example 150 * 7 / 10
                                    // = 105.
                                    int splash = weaponStats[playerData[29] * 5] * 7 / 10;
                                    for (int i = 0; i < 9; i++) {
                                        byte cell;
                                        // Scans the 3 by 3 block around the target: i / 3 is the
                                        // row offset, i % 3 the column offset, and i = 4 the
                                        // target itself. Only the player (1) and units (kind 1)
                                        // are hit; objects (kind 2) are skipped.
                                        if ((cell = occupancy[left + i / 3][top + i % 3]) >> 5 <= 1 && i != 4 && cell != 0) {
                                            if (cell == 1) {
                                                playerData[18] = Math.abs(random.nextInt() % 5) - 10;
                                                playerData[19] = Math.abs(random.nextInt() % 10) - 30;
                                                playerData[17] = 25;
                                                // The player's share goes into playerData[16] and is
                                                // applied in subMode 30.
                                                playerData[16] += splash;
                                            } else {
                                                int target = cell & 0x1f;
                                                int hit = splash;
                                                units[target * 20] = 1;
                                                units[target * 20 + 18] = Math.abs(random.nextInt() % 5) - 10;
                                                units[target * 20 + 19] = Math.abs(random.nextInt() % 10) - 30;
                                                if (Math.abs(random.nextInt() % 100) < weaponStats[playerData[29] * 5 + 3]
                                                        || units[target * 20 + 8] == 0 && units[target * 20 + 16] == 0) {
                                                    hit <<= 1;
                                                }
                                                units[target * 20 + 17] = 25;
                                                units[target * 20 + 16] += hit;
                                            }
                                        }
                                    }
                                    // Back to 16 for the next shot; when tally runs out there,
                                    // play moves on to 30.
                                    subMode--;
                                }
                                continue;
                            // Applies the damage built up this turn: first the player's
                            // (unlimitedMode skips it), then each live object's. Word 16 is
                            // cleared afterwards, so nothing carries into the next turn.
                            case 30:
                                animCounter = 2;
                                drawMode = 12;
                                tally = 0;
                                if (!unlimitedMode) {
                                    playerData[14] -= playerData[16];
                                }
                                playerData[16] = 0;
                                for (int i = 0; i < 8; i++) {
                                    if (units[i * 20] != 0) {
                                        units[i * 20 + 14] -= units[i * 20 + 16];
                                        // Kinds up to 6 with health below 0 get frame offset 4 and
                                        // skip the reset of word 16. An unaware unit that took
                                        // damage becomes alerted with overlay -27.
                                        if (units[i * 20 + 11] <= 6) {
                                            if (units[i * 20 + 14] < 0) {
                                                units[i * 20 + 5] = 4;
                                                continue;
                                            }
                                            if (units[i * 20 + 8] == 0 && units[i * 20 + 16] > 0) {
                                                units[i * 20 + 8] = 1;
                                                units[i * 20 + 12] = -27;
                                            }
                                        }
                                        units[i * 20 + 16] = 0;
                                    }
                                }
                                subMode++;
                                headerRow = 0;
                                tally = 0;
                                continue;
                            case 31:
                                if (--animCounter < 0) {
                                    subMode++;
                                    for (int i = 0; i < 8; i++) {
                                        units[i * 20 + 12] = 0;
                                    }
                                }
                                continue;
                            case 32:
                                // Scans slots from headerRow. subMode 33 advances headerRow after
                                // each defeated unit, so each one is handled once.
                                while (headerRow < 8) {
                                    if (units[20 * headerRow] != 0 && units[20 * headerRow + 14] < 0) {
                                        drawMode = 9;
                                        activeUnit = headerRow;
                                        animCounter = 5;
                                        // Kinds above 6 explode when defeated. Every occupied
                                        // neighbour cell in the 3 by 3 block, except the centre,
                                        // takes field 2 of the kind's stats. tally counts how
                                        // many were hit.
                                        if (units[20 * headerRow + 11] > 6) {
                                            units[20 * headerRow + 17] = 25;
                                            units[20 * headerRow + 18] = Math.abs(random.nextInt() % 5) - 10;
                                            units[20 * headerRow + 19] = Math.abs(random.nextInt() % 10) - 30;
                                            int left = units[20 * headerRow + 1] - 1;
                                            int top = units[20 * headerRow + 2] - 1;
                                            for (int i = 0; i < 9; i++) {
                                                byte cell;
                                                if ((cell = occupancy[left + i / 3][top + i % 3]) >> 5 <= 1 && i != 4 && cell != 0) {
                                                    if (cell == 1) {
                                                        playerData[16] += unitKindStats[units[20 * headerRow + 11] * 7 + 2];
                                                        playerData[18] = Math.abs(random.nextInt() % 5) - 10;
                                                        playerData[19] = Math.abs(random.nextInt() % 10) - 30;
                                                    } else {
                                                        int target = cell & 0x1f;
                                                        units[target * 20 + 16] += unitKindStats[units[20 * headerRow + 11] * 7 + 2];
                                                        units[target * 20 + 18] = Math.abs(random.nextInt() % 5) - 10;
                                                        units[target * 20 + 19] = Math.abs(random.nextInt() % 10) - 30;
                                                    }
                                                    tally++;
                                                }
                                            }
                                        }
                                        subMode++;
                                        continue mainLoop;
                                    }
                                    headerRow++;
                                }
                                // Blast hits left damage pending, so the pass goes back to subMode
                                // 30 to apply it, which can set off further blasts.
                                if (tally != 0) {
                                    subMode = 30;
                                    continue;
                                }
                                // No more defeats: subMode -1 checks health and hands over to the
                                // enemy phase.
                                subMode = -1;
                                animCounter = 0;
                                continue;
                            case 33:
                                if (--animCounter < 0) {
                                    headerRow++;
                                    subMode--;
                                    continue;
                                }
                                // Word 0 flips between 1 and -1 on alternate frames. drawUnits
                                // hides a unit while word 0 is below 0.
                                units[20 * headerRow] = (animCounter & 1) == 0 ? 1 : -1;
                                if (animCounter == 0) {
                                    // Score comes from field 0, halved below level 2 and halved
                                    // again at level 0 or below: kind 0's 80 becomes 40 at level 1
                                    // and 20 at level 0.
                                    int score = unitKindStats[units[20 * headerRow + 11] * 7];
                                    if (level < 2) {
                                        score /= 2;
                                    }
                                    if (level <= 0) {
                                        score /= 2;
                                    }
                                    if (scoring) {
                                        playerData[21] += score;
                                    }
                                    int rank;
                                    for (rank = 0; rank < 5 && playerData[21] >= levelThresholds[rank]; rank++) {}
                                    // Only here does level rise from the score; rank counts the
                                    // thresholds reached.
                                    level = minLevel > rank ? minLevel : rank;
                                    occupancy[units[20 * headerRow + 1]][units[20 * headerRow + 2]] = 0;
                                    if (units[20 * headerRow + 11] == 5) {
                                        addObject(4, 5, 4, 5, 4, 0, 24, 44, 101);
                                    }
                                    if (units[20 * headerRow + 11] == 6 && ++counter >= 2) {
                                        unlockFlags[59] = 1;
                                        counter = 0;
                                    }
                                    for (int i = 0; i < 20; i++) {
                                        units[20 * headerRow + i] = 0;
                                    }
                                    // Marks this slot as defeated on this map. spawnUnit skips it
                                    // on re-entry while the map's counter runs.
                                    stageData[47 + playerData[68]] |= 1 << headerRow;
                                    drawMode = 0;
                                }
                                continue;
                            default:
                                continue;
                        }
                        // Reload: the amount is capped at the spare stock, so 12 wanted with 8
                        // spare loads 8. Then the player's action ends.
                        if (keyCode == -6 && cost > 0) {
                            if (canReload) {
                                if (cost > playerData[62 + playerData[22] - 2]) {
                                    cost = playerData[62 + playerData[22] - 2];
                                }
                                playerData[46 + playerData[29]] += cost;
                                playerData[62 + playerData[22] - 2] -= cost;
                                subMode = -1;
                                drawMode = 0;
                            }
                            continue;
                        }
                        // Key 0 cancels aiming and restarts the turn at subMode 0.
                        if (keyCode == KEY_NUM0) {
                            subMode = 0;
                            drawMode = 0;
                            continue;
                        }
                        switch (playerData[22]) {
                            case 5:
                                drawMode = 10;
                                if (keyCode != -5 && keyCode != KEY_NUM5) {
                                    continue;
                                }
                                // With no target, firing ends the action without spending ammo.
                                if (targetCount == 0) {
                                    subMode = -1;
                                    drawMode = 0;
                                    continue;
                                }
                                subMode = 14;
                                continue;
                            default:
                                drawMode = 2;
                                if (keyCode != KEY_NUM4 && keyCode != -3 && keyCode != KEY_NUM2 && keyCode != -1) {
                                    if (keyCode != KEY_NUM6 && keyCode != -4 && keyCode != KEY_NUM8 && keyCode != -2) {
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (targetCount == 0) {
                                            subMode = -1;
                                            drawMode = 0;
                                            continue;
                                        }
                                        // targetIndex is the selected target's position in the hit
                                        // list. targetSlots maps it back to the object slot.
                                        activeUnit = targetSlots[targetIndex];
                                        // Type 7 goes to the blast sequence at subMode 16; other
                                        // types fire single-target shots from subMode 12.
                                        if (playerData[22] == 7) {
                                            drawMode = 5;
                                            subMode = 16;
                                            continue;
                                        }
                                        drawMode = 9;
                                        subMode++;
                                        continue;
                                    }
                                    // Directional keys wrap the selection in both directions:
                                    // stepping past the last target returns to 0, and stepping
                                    // before 0 goes to targetCount - 1.
                                    if (++targetIndex >= targetCount) {
                                        targetIndex = 0;
                                    }
                                    continue;
                                }
                                if (--targetIndex < 0) {
                                    targetIndex = targetCount - 1;
                                }
                                continue;
                        }
                    case 21:
                        switch (subMode) {
                            case 0:
                                headerRow = 0;
                                activeFlag = 0;
                                screen = 20;
                                subMode++;
                                // playerData[80] counts enemy phases and is shown as the turn
                                // count on the summary screen.
                                playerData[80]++;
                                // break falls through to the alert check and the search for the
                                // next unit to act.
                                break;
                            case 1:
                                break;
                            case 10:
                                // Waits out the delay from the previous step and skips map paints
                                // meanwhile.
                                if (animCounter > 0) {
                                    animCounter--;
                                    inputConsumed = true;
                                    continue;
                                }
                                // The bar state is reset unless an attack is being shown.
                                if (bottomBarState != 1002) {
                                    bottomBarState = 0;
                                }
                                // Word 13 is the unit's step within its current action.
                                switch (units[20 * headerRow + 13]) {
                                    case 0:
                                        drawMode = 6;
                                        if (units[20 * headerRow] == -1) {
                                            drawMode = 0;
                                        }
                                        animCounter = 1;
                                        units[20 * headerRow + 13]++;
                                        continue;
                                    case 1:
                                        {
                                            int dx = playerData[1] - units[20 * headerRow + 1];
                                            int dy = playerData[2] - units[20 * headerRow + 2];
                                            // Rotates the player's offset by minus the unit's
                                            // facing, giving relX across and relY along the unit's
                                            // view. For example, at facing 1 a player one cell
                                            // ahead in +x becomes relX 0, relY -1.
                                            int relX = facingCos[4 - units[20 * headerRow + 9] & 3] * dx - facingSin[4 - units[20 * headerRow + 9] & 3] * dy;
                                            int relY = facingSin[4 - units[20 * headerRow + 9] & 3] * dx + facingCos[4 - units[20 * headerRow + 9] & 3] * dy;
                                            try {
                                                // Positions outside the grid throw and count as 0,
                                                // out of sight.
                                                cost = sightGrids[units[20 * headerRow + 11]][relY + 4][relX + 2];
                                            } catch (Exception ex) {
                                                cost = 0;
                                            }
                                            // Attack check for an alerted unit with the player on
                                            // a reach cell: a roll from 0 to 31 must be below
                                            // field 3 minus the distance plus 1. Field 3 of 22 at
                                            // distance 2 needs a roll below 21.
                                            if (units[20 * headerRow + 8] != 0 && cost == 1 && Math.abs(random.nextInt() % 32) < unitKindStats[units[20
                                                    * headerRow + 11] * 7 + 3] - Math.abs(playerData[1] - units[20 * headerRow + 1])
                                                    - Math.abs(playerData[2] - units[20 * headerRow + 2]) + 1) {
                                                units[20 * headerRow + 13] = 10;
                                                drawMode = 8;
                                                showHud = 1;
                                                continue;
                                            }
                                            // An object that has not noticed the player rolls 0 to
                                            // 15 against noticeChances[reach * 5 + playerData[69] /
                                            // 4]. The idle countdown lowers playerData[69] over time,
                                            // which moves the lookup to lower columns. Noticing
                                            // sets word 8 to 1, word 12 to -27, and moves on to
                                            // step 2.
                                            if (units[20 * headerRow + 8] == 0
                                                    && Math.abs(random.nextInt() % 16) < noticeChances[cost * 5 + playerData[69] / 4]) {
                                                units[20 * headerRow + 8] = 1;
                                                units[20 * headerRow + 12] = -27;
                                                units[20 * headerRow + 13]++;
                                                continue;
                                            }
                                            // The move target starts at the unit's own cell; the
                                            // move actions below replace it.
                                            cameraScrollX = units[20 * headerRow + 1];
                                            cameraScrollY = units[20 * headerRow + 2];
                                            units[20 * headerRow + 13]++;
                                            if (units[20 * headerRow + 8] != 0) {
                                                // An alerted unit acts only if a roll from 0 to 31
                                                // reaches field 5 + 4 - 2 * level. Field 5 of 4 at
                                                // level 2 gives 4, so it acts 28 times in 32.
                                                if (Math.abs(random.nextInt() % 32)
                                                        >= unitKindStats[units[20 * headerRow + 11] * 7 + 5] + 4 - (level << 1)) {
                                                    // cursorRow picks the aiActionTable row: 6 when the
                                                    // player is level with or behind the unit, otherwise
                                                    // 0 to 2 by sideways distance, plus 3 when the
                                                    // player is only one or two rows ahead.
                                                    if (relY >= 0) {
                                                        cursorRow = 6;
                                                    } else {
                                                        if (relX == 0) {
                                                            cursorRow = 0;
                                                        } else if (Math.abs(relX) < 2) {
                                                            cursorRow = 1;
                                                        } else {
                                                            cursorRow = 2;
                                                        }
                                                        if (relY > -3) {
                                                            cursorRow += 3;
                                                        }
                                                    }
                                                    // A random column of that row picks the action code.
                                                    switch (aiActionTable[units[20 * headerRow + 11]][Math.abs(random.nextInt() % 8) + (cursorRow << 3)]) {
                                                        // Action 0 steps along the facing's stepForward offset,
                                                        // action 1 along the stepBackward offset. The target must
                                                        // be unoccupied with a map tile of exactly 0.
                                                        // Otherwise animCounter is cleared and the step
                                                        // count stays put, so nothing moves.
                                                        case 0:
                                                            cameraScrollX = units[20 * headerRow + 1] + stepForward[units[20 * headerRow + 9] << 1];
                                                            cameraScrollY = units[20 * headerRow + 2] + stepForward[(units[20 * headerRow + 9] << 1) + 1];
                                                            if (occupancy[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                units[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                if (units[20 * headerRow] == -1) {
                                                                    drawMode = 0;
                                                                }
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        case 1:
                                                            cameraScrollX = units[20 * headerRow + 1] + stepBackward[units[20 * headerRow + 9] << 1];
                                                            cameraScrollY = units[20 * headerRow + 2] + stepBackward[(units[20 * headerRow + 9] << 1) + 1];
                                                            if (occupancy[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                units[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                if (units[20 * headerRow] == -1) {
                                                                    drawMode = 0;
                                                                }
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        case 2:
                                                            // Sidestep toward the player's side: relX below 0
                                                            // uses the facing three steps round, otherwise the
                                                            // facing one step round.
                                                            if (relX < 0) {
                                                                cameraScrollX = units[20 * headerRow + 1]
                                                                        + stepForward[(units[20 * headerRow + 9] + 3 & 3) << 1];
                                                                cameraScrollY = units[20 * headerRow + 2]
                                                                        + stepForward[((units[20 * headerRow + 9] + 3 & 3) << 1) + 1];
                                                            } else {
                                                                cameraScrollX = units[20 * headerRow + 1]
                                                                        + stepForward[(units[20 * headerRow + 9] + 1 & 3) << 1];
                                                                cameraScrollY = units[20 * headerRow + 2]
                                                                        + stepForward[((units[20 * headerRow + 9] + 1 & 3) << 1) + 1];
                                                            }
                                                            if (occupancy[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                units[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        case 3:
                                                            // Turns toward the player's side, wrapping with & 3.
                                                            if (relX > 0) {
                                                                units[20 * headerRow + 9]++;
                                                            } else {
                                                                units[20 * headerRow + 9]--;
                                                            }
                                                            units[20 * headerRow + 9] &= 3;
                                                            break;
                                                        case 4:
                                                            if (relX == 0) {
                                                                // With the player straight ahead or behind, turns at
                                                                // random by +1 or -1.
                                                                units[20 * headerRow + 9] += (new short[]{1, -1})[Math.abs(random.nextInt()
                                                                        % 2)];
                                                            } else if (relX > 0) {
                                                                units[20 * headerRow + 9]++;
                                                            } else {
                                                                units[20 * headerRow + 9]--;
                                                            }
                                                            units[20 * headerRow + 9] &= 3;
                                                            break;
                                                        // Actions 5, 6 and 7 jump into the vanish, charge
                                                        // and summon sequences. tally is reused as their
                                                        // frame count, and word 6 holds the charge or summon
                                                        // count.
                                                        case 5:
                                                            tally = 6;
                                                            units[20 * headerRow + 13] = 20;
                                                            break;
                                                        case 6:
                                                            units[20 * headerRow + 6] = Math.abs(random.nextInt() % 3);
                                                            units[20 * headerRow + 7] = 1;
                                                            units[20 * headerRow + 13] = 30;
                                                            break;
                                                        case 7:
                                                            tally = 5;
                                                            units[20 * headerRow + 13] = 40;
                                                            units[20 * headerRow + 6] = Math.abs(random.nextInt() % 3) + 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    // A unit that is blinking is not shown moving.
                                                    if (units[20 * headerRow] == -1) {
                                                        drawMode = 0;
                                                    }
                                                }
                                                continue;
                                            }
                                            // Unaware units wander: in 2 cases of 8 they step
                                            // forward onto any cell that is not a wall, in 1 case
                                            // of 8 they turn each way, and in 4 cases they stay.
                                            switch (Math.abs(random.nextInt() % 8)) {
                                                case 0:
                                                case 1:
                                                    cameraScrollX = units[20 * headerRow + 1] + stepForward[units[20 * headerRow + 9] << 1];
                                                    cameraScrollY = units[20 * headerRow + 2] + stepForward[(units[20 * headerRow + 9] << 1) + 1];
                                                    if (occupancy[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] >= 0) {
                                                        units[20 * headerRow + 13]++;
                                                        drawMode++;
                                                        break;
                                                    }
                                                    animCounter = 0;
                                                    break;
                                                case 2:
                                                    units[20 * headerRow + 9] = (units[20 * headerRow + 9] + 1) % 4;
                                                    break;
                                                case 3:
                                                    units[20 * headerRow + 9] = (units[20 * headerRow + 9] + 3) % 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // actionTimer 0 makes the end step finish this unit's
                                            // turn, so an unaware unit acts once per phase.
                                            actionTimer = 0;
                                            continue;
                                        }
                                    case 2:
                                        // Step 2 ends an action that did not move. The unit starts
                                        // its next action at step 0 until actionTimer runs out.
                                        units[20 * headerRow + 12] = 0;
                                        units[20 * headerRow + 13] = 0;
                                        if (--actionTimer <= 0) {
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 3:
                                        // Step 3 commits the move by shifting the unit's occupancy
                                        // mark.
                                        occupancy[units[20 * headerRow + 1]][units[20 * headerRow + 2]] = 0;
                                        occupancy[cameraScrollX][cameraScrollY] = (byte) (headerRow | 0x20);
                                        units[20 * headerRow + 1] = cameraScrollX;
                                        units[20 * headerRow + 2] = cameraScrollY;
                                        animCounter = 2;
                                        units[20 * headerRow + 13]++;
                                        continue;
                                    case 4:
                                        units[20 * headerRow + 12] = 0;
                                        units[20 * headerRow + 13] = 0;
                                        if (--actionTimer <= 0) {
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 10:
                                        units[20 * headerRow + 12] = 0;
                                        units[20 * headerRow + 13]++;
                                        // Attack repeats are field 6 of the kind plus a random
                                        // entry from the level's row of extraAttacks. A total of 0
                                        // is raised to 1, so every attack lands at least once.
                                        if ((tally = unitKindStats[units[20 * activeUnit + 11] * 7 + 6] + extraAttacks[level][Math.abs(random.nextInt() % 16)])
                                                == 0) {
                                            tally++;
                                        }
                                        continue;
                                    case 11:
                                        bottomBarState = 1002;
                                        enqueueDrawAt((short) 20, 120, 120, 50);
                                        if (!unlimitedMode) {
                                            // Damage falls off with distance as field 2 * (11 -
                                            // distance) / 10; damage 4 at distance 3 gives 32 / 10
                                            // = 3.
                                            playerData[14] -= unitKindStats[units[20 * activeUnit + 11] * 7 + 2] * (11
                                                    - Math.abs(playerData[1] - units[20 * activeUnit + 1])
                                                    - Math.abs(playerData[2] - units[20 * activeUnit + 2])) / 10;
                                        }
                                        units[20 * activeUnit + 13]++;
                                        continue;
                                    case 12:
                                        // Health below 0 ends the game at once.
                                        if (playerData[14] < 0) {
                                            mode = 30;
                                            subMode = 0;
                                            continue;
                                        }
                                        // More repeats loop back to step 11; otherwise the action
                                        // ends and uses up one of actionTimer.
                                        if (--tally > 0) {
                                            units[20 * activeUnit + 13] = 11;
                                        } else {
                                            units[20 * activeUnit + 13] = 0;
                                            if (--actionTimer <= 0) {
                                                subMode = 1;
                                                headerRow++;
                                            }
                                        }
                                        // animCounter 3 holds a short pause before the next step.
                                        animCounter = 3;
                                        continue;
                                    // Flipping the sign of word 0 each frame makes the object
                                    // blink between 1 and -1. After tally frames its cell is
                                    // released.
                                    case 20:
                                        units[20 * headerRow] = -units[20 * headerRow];
                                        if (tally-- <= 0) {
                                            occupancy[units[20 * headerRow + 1]][units[20 * headerRow + 2]] = 0;
                                            units[20 * headerRow + 13]++;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 21:
                                        {
                                            // Six blink frames for reappearing.
                                            tally = 6;
                                            int dir = Math.abs(random.nextInt() % 4);
                                            // Tries the four cells two steps from the player,
                                            // starting in a random direction and turning by one
                                            // each time.
                                            int tries = 0;
                                            while (true) {
                                                // After four failures the unit reappears at its old
                                                // cell if that is still free, or otherwise stays
                                                // hidden this phase.
                                                if (tries >= 4) {
                                                    if (occupancy[units[20 * headerRow + 1]][units[20 * headerRow + 2]] == 0) {
                                                        units[20 * headerRow + 13]++;
                                                        continue mainLoop;
                                                    }
                                                    subMode = 1;
                                                    headerRow++;
                                                    continue mainLoop;
                                                }
                                                cameraScrollX = playerData[1] + (stepForward[dir << 1] << 1);
                                                cameraScrollY = playerData[2] + (stepForward[(dir << 1) + 1] << 1);
                                                try {
                                                    if (mapTiles[cameraScrollX][cameraScrollY] >= 0 && occupancy[cameraScrollX][cameraScrollY] == 0) {
                                                        break;
                                                    }
                                                    dir++;
                                                    dir &= 3;
                                                } catch (Exception ex) {
                                                    dir++;
                                                    dir &= 3;
                                                }
                                                tries++;
                                            }
                                            units[20 * headerRow + 1] = cameraScrollX;
                                            units[20 * headerRow + 2] = cameraScrollY;
                                            // Faces the player by taking the direction opposite to
                                            // the one it was placed in.
                                            units[20 * headerRow + 9] = dir + 2 & 3;
                                            units[20 * headerRow + 13]++;
                                            continue;
                                        }
                                    case 22:
                                        drawMode = 6;
                                        units[20 * headerRow] = -units[20 * headerRow];
                                        if (tally-- <= 0) {
                                            occupancy[units[20 * headerRow + 1]][units[20 * headerRow + 2]] = (byte) (headerRow | 0x20);
                                            units[20 * headerRow + 13] = 0;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 30:
                                        drawMode = 6;
                                        // Word 6 counts the charges left. Below 0, the charge ends
                                        // at step 32.
                                        if (units[20 * headerRow + 6] < 0) {
                                            units[20 * activeUnit + 13] = 32;
                                            continue;
                                        }
                                        units[20 * headerRow + 6]--;
                                        // Each charge adds one to word 7, the number of attacks
                                        // made at step 32.
                                        units[20 * headerRow + 7]++;
                                        units[20 * activeUnit + 13]++;
                                        tally = 5;
                                        continue;
                                    case 31:
                                        units[20 * headerRow] = -units[20 * headerRow];
                                        if (tally-- <= 0) {
                                            units[20 * activeUnit + 13] = 30;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 32:
                                        {
                                            int dx = playerData[1] - units[20 * headerRow + 1];
                                            int dy = playerData[2] - units[20 * headerRow + 2];
                                            int relX = facingCos[4 - units[20 * headerRow + 9] & 3] * dx - facingSin[4 - units[20 * headerRow + 9] & 3] * dy;
                                            int relY = facingSin[4 - units[20 * headerRow + 9] & 3] * dx + facingCos[4 - units[20 * headerRow + 9] & 3] * dy;
                                            try {
                                                cost = sightGrids[units[20 * headerRow + 11]][relY + 4][relX + 2];
                                            } catch (Exception ex) {
                                                cost = 0;
                                            }
                                            // With the player in reach, the unit attacks word 7
                                            // times through step 11; otherwise its turn passes.
                                            if (cost == 1) {
                                                units[20 * headerRow + 12] = 0;
                                                tally = units[20 * headerRow + 7];
                                                units[20 * activeUnit + 13] = 11;
                                                continue;
                                            }
                                            units[20 * activeUnit + 13] = 0;
                                            subMode = 1;
                                            headerRow++;
                                            continue;
                                        }
                                    case 40:
                                        units[20 * headerRow] = -units[20 * headerRow];
                                        if (tally-- <= 0) {
                                            units[20 * headerRow] = 1;
                                            units[20 * headerRow + 13]++;
                                            drawMode = 0;
                                        }
                                        continue;
                                    case 41:
                                        {
                                            if (units[20 * headerRow + 6]-- < 0) {
                                                units[20 * headerRow + 13]++;
                                                units[20 * headerRow + 7] = 6;
                                                continue;
                                            }
                                            // Only slots 0 to 4 are used for summons, and at most
                                            // two are filled per pass. Each appears two cells from
                                            // the player in a random direction, using the facingSin and
                                            // facingCos tables as the offset.
                                            int freeSlots = 0;
                                            for (int slot = 0; slot < 5; slot++) {
                                                if (units[slot * 20] == 0) {
                                                    freeSlots++;
                                                }
                                            }
                                            if (freeSlots > 0) {
                                                int spawned = 0;
                                                for (int slot = 0; slot < 5; slot++) {
                                                    if (units[slot * 20] == 0) {
                                                        if (spawned >= 2) {
                                                            break;
                                                        }
                                                        int dir = Math.abs(random.nextInt() % 4);
                                                        spawnUnitNear(playerData[1] + (facingSin[dir] << 1), playerData[2] + (facingCos[dir] << 1), slot);
                                                        spawned++;
                                                    }
                                                }
                                            }
                                            subMode = 1;
                                            units[20 * activeUnit + 13] = 0;
                                            headerRow++;
                                            continue;
                                        }
                                    default:
                                        continue;
                                }
                            default:
                                continue;
                        }
                        // activeFlag becomes 1 once any live object is alerted. The song changes
                        // only when this differs from the last value in mapSong.
                        for (int i = 0; i < 8; i++) {
                            if (units[i * 20] != 0 && units[i * 20 + 8] == 1) {
                                activeFlag = 1;
                            }
                        }
                        if (mapSong != activeFlag) {
                            mapSong = activeFlag;
                            lastSong = mapSong;
                            if (!soundOn) {
                                playSong(mapSong);
                            }
                        }
                        while (true) {
                            // All eight slots are done, so control returns to the player's turn.
                            if (headerRow >= 8) {
                                mode = 20;
                                subMode = 0;
                                drawMode = 0;
                                continue mainLoop;
                            }
                            activeUnit = headerRow;
                            // Units whose word 8 is 2 or more, such as the kinds above 6, never
                            // act.
                            if (units[20 * headerRow] != 0 && units[20 * headerRow + 8] < 2) {
                                // actionTimer comes from field 1 of the kind, for example 2 for
                                // kind 0.
                                actionTimer = unitKindStats[units[20 * headerRow + 11] * 7 + 1];
                                subMode = 10;
                                animCounter = 0;
                                continue mainLoop;
                            }
                            headerRow++;
                        }
                    case 30:
                        // Frame record 64 is the player's defeated frame.
                        playerData[5] = 64;
                        playerData[12] = 0;
                        drawMode = 0;
                        showHud = 0;
                        setLabel(1, null);
                        // The level drops back to minLevel on game over.
                        level = minLevel;
                        mode++;
                        continue;
                    case 31:
                        screen = 30;
                        mode++;
                        lastSong = 2;
                        playSong(2);
                        // break reaches the check after the switch, which waits for paint's
                        // closing bars before fire continues.
                        break;
                    case 32:
                        break;
                    case 33:
                        // Mode 33 goes straight to the paged text screen.
                        screen = 72;
                        mode = 36;
                        continue;
                    case 35:
                        if (keyCode != KEY_NUM5 && keyCode != -5) {
                            continue;
                        }
                        screen--;
                        tally++;
                        mode++;
                        continue;
                    case 36:
                        // Text paging: firstLine is the first shown line, pageLines the lines per
                        // page, and lineCount the number of lines. The backward page is clamped at
                        // 0.
                        if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM6 || keyCode == -4)) {
                            firstLine += pageLines;
                            screen = 72;
                            continue;
                        }
                        if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM4 || keyCode == -3)) {
                            firstLine -= pageLines;
                            if (firstLine < 0) {
                                firstLine = 0;
                            }
                            screen = 72;
                            continue;
                        }
                        if (keyCode != KEY_NUM5 && keyCode != -5 && keyCode != -6) {
                            continue;
                        }
                        // The best score is updated only while scoring is true.
                        if (scoring && bestScore < playerData[21]) {
                            bestScore = playerData[21];
                        }
                        firstLine = 0;
                        lineCount = 0;
                        subMode = 0;
                        mode = 10;
                        pendingItem = 0;
                        // Unlock flags are cleared in memory only; the save record keeps its
                        // contents until the next save.
                        for (int i = 0; i < unlockFlags.length; i++) {
                            unlockFlags[i] = 0;
                        }
                        continue;
                    case 40:
                        switch (subMode) {
                            case 0:
                                menuOffset = 0;
                                // Skips records switched off by their flag (byte 0), following the
                                // chain in byte 1.
                                while (mapScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3] != 0
                                        && unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3]] != 0) {
                                    currentIndex = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 1] - 1;
                                }
                                // Action byte 2 times 10 picks the dialog: 10 is a map exit
                                // prompt, 20 a message with effects.
                                subMode = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 2] * 10;
                                continue;
                            case 10:
                                showHud = 0;
                                screen = 50;
                                showHud = 1;
                                // Byte 7 is the prompt text, and the choice rows come from
                                // strings[276] and strings[277].
                                messageText = strings[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7]];
                                cost = 276;
                                subMode++;
                                continue;
                            case 11:
                                if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM6 || keyCode == -4)) {
                                    firstLine += pageLines;
                                    screen = 51;
                                    continue;
                                }
                                if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM4 || keyCode == -3)) {
                                    firstLine -= pageLines;
                                    if (firstLine < 0) {
                                        firstLine = 0;
                                    }
                                    screen = 51;
                                    continue;
                                }
                                if (keyCode != KEY_NUM2 && keyCode != -1 && keyCode != KEY_NUM8 && keyCode != -2) {
                                    if (keyCode != -5 && keyCode != KEY_NUM5) {
                                        continue;
                                    }
                                    // menuOffset 0 is the first choice, which takes the exit.
                                    if (menuOffset == 0) {
                                        mode = 19;
                                        subMode = 0;
                                        screen = 0;
                                        // Bytes 4, 5 and 6 give the destination tile and facing.
                                        playerData[1] = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4];
                                        playerData[2] = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5];
                                        playerData[9] = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6];
                                        // Leaving a map starts that map's counter at 250 if it is
                                        // not already running. The turn-start loop counts it down,
                                        // and when it reaches 1 it clears the matching bit mask in
                                        // the upper half of stageData. So slots defeated on this
                                        // map stay recorded until that many of the player's turns
                                        // have passed.
                                        if (stageData[playerData[68]] <= 0) {
                                            stageData[playerData[68]] = 250;
                                        }
                                        // The map index must change last. The new position, facing
                                        // and destination are all read from the mapScripts row
                                        // picked by the current playerData[68]. Replacing it first
                                        // would read them from the destination map's row.
                                        playerData[68] = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3];
                                        // Blanks the map area of the off-screen buffer before the
                                        // next map loads.
                                        graphics.setColor(0, 0, 0);
                                        graphics.fillRect(0, 0, 240, 300);
                                        continue;
                                    }
                                    // The other choice resumes the turn at subMode 0 and restores
                                    // the remembered music.
                                    if (!soundOn) {
                                        playSong(lastSong);
                                    }
                                    mode = 20;
                                    subMode = 0;
                                    continue;
                                }
                                menuOffset ^= 1;
                                screen = 51;
                                continue;
                            case 20:
                                screen = 50;
                                showHud = 0;
                                // Byte 3 is a flag that chooses the message: unset shows string
                                // byte 4, set shows string byte 5. cost points at the string right
                                // after it, so the two strings that follow the message become the
                                // choice rows.
                                if (unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] == 0) {
                                    messageText = strings[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4]];
                                    cost = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4] + 1;
                                } else {
                                    messageText = strings[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5]];
                                    cost = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5] + 1;
                                }
                                // Byte 7 may replace the choice rows: 0 uses strings 264 and 265,
                                // and 2 to 4 use 278 and 279.
                                switch (mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7]) {
                                    case 0:
                                        cost = 264;
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        cost = 278;
                                        break;
                                    default:
                                        break;
                                }
                                subMode++;
                                continue;
                            case 21:
                                if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM6 || keyCode == -4)) {
                                    firstLine += pageLines;
                                    screen = 51;
                                    continue;
                                }
                                if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM4 || keyCode == -3)) {
                                    firstLine -= pageLines;
                                    if (firstLine < 0) {
                                        firstLine = 0;
                                    }
                                    screen = 51;
                                    continue;
                                }
                                if (keyCode != -5 && keyCode != KEY_NUM5) {
                                    continue;
                                }
                                mode = 20;
                                subMode = 0;
                                // Effect by byte 7 modulo 3. 0 sets byte 6's flag when byte 3's
                                // flag is unset, and documents (80 to 95) also open in the pause
                                // menu. 1 sets byte 6's flag when byte 3's flag is set. 2 clears
                                // the choice rows.
                                switch (mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7] % 3) {
                                    case 0:
                                        menuOffset = mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3];
                                        if (unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] == 0) {
                                            unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6]] = 1;
                                        }
                                        if (mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] >= 80
                                                && mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] <= 95) {
                                            mode = 80;
                                            subMode = 49;
                                            // Documents set a second flag 36 higher, at 116 to
                                            // 131.
                                            unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] + 36] = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] != 0) {
                                            unlockFlags[mapScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6]] = 1;
                                        }
                                        continue;
                                    case 2:
                                        cost = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            default:
                                continue;
                        }
                    case 50:
                        // The object's sprite id (field 5) selects how it is used.
                        switch (grid[currentIndex][5]) {
                            case 4:
                            case 6:
                            case 7:
                            case 17:
                            case 62:
                            case 140:
                            case 141:
                            case 142:
                            case 143:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        // Field 9 is the message string, and cost = field 9 + 1
                                        // makes the two strings after it the choice rows.
                                        cost = (cursorRow = grid[currentIndex][9]) + 1;
                                        subMode++;
                                        messageText = strings[cursorRow];
                                        // Document objects (flags 80 to 95) use choice rows 264
                                        // and 265.
                                        if (grid[currentIndex][10] >= 80 && grid[currentIndex][10] <= 95) {
                                            cost = 264;
                                        }
                                        // Sprites 141 and 143 stay on the map when used; once
                                        // their flag is set they show strings[114] instead.
                                        if (unlockFlags[grid[currentIndex][10]] == 1 && (grid[currentIndex][5] == 141 || grid[currentIndex][5] == 143)) {
                                            messageText = strings[114];
                                            cost = 278;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            screen = 20;
                                            if (grid[currentIndex][5] != 141 && grid[currentIndex][5] != 143) {
                                                // A used object leaves the grid and occupancy,
                                                // except for sprites 141 and 143.
                                                grid[currentIndex][0] = 0;
                                                occupancy[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            }
                                            menuOffset = grid[currentIndex][10];
                                            // A document taken for the first time opens the
                                            // document list in the pause menu.
                                            if (grid[currentIndex][10] >= 80 && grid[currentIndex][10] <= 95 && unlockFlags[grid[currentIndex][10]] == 0) {
                                                mode = 80;
                                                subMode = 49;
                                                screen = 0;
                                            }
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            if (grid[currentIndex][10] >= 80 && grid[currentIndex][10] <= 95) {
                                                unlockFlags[grid[currentIndex][10] + 36] = 1;
                                            }
                                            continue;
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 50:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        // Weapon pickup: name, stats and description of the weapon
                                        // in field 9.
                                        messageText = strings[199 + cursorRow] + " \n"
                                                + strings[237 + cursorRow] + " \n" + strings[221 + cursorRow];
                                        subMode++;
                                        continue;
                                    case 1:
                                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            screen = 51;
                                        }
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            screen = 20;
                                            mode = 21;
                                            subMode = 0;
                                            drawMode = 0;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            occupancy[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // Appends the weapon id and fills its magazine, so
                                            // weapon 2 loads 17.
                                            playerData[29 + playerData[45]++] = cursorRow;
                                            playerData[46 + cursorRow] = weaponStats[cursorRow * 5 + 2];
                                            continue;
                                        }
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 51:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        subMode++;
                                        messageText = strings[337] + " \n(" + strings[215 + cursorRow]
                                                + ") \n" + strings[338];
                                        // Ammo is refused once the stock reaches twice the pickup
                                        // amount. The message then adds strings[273], and only a
                                        // confirm remains.
                                        if (playerData[62 + cursorRow] >= capacity[cursorRow] << 1) {
                                            messageText = messageText + " \n" + strings[273];
                                            cost = 278;
                                            subMode++;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            screen = 51;
                                        }
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            screen = 20;
                                            drawMode = 0;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            occupancy[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // Adds capacity for that ammo type, for example 30 for
                                            // stock slot 0.
                                            playerData[62 + cursorRow] += capacity[cursorRow];
                                            continue;
                                        }
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    case 2:
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        screen = 50;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 52:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        drawMode = 0;
                                        subMode++;
                                        messageText = strings[253 + cursorRow] + " \n"
                                                + strings[257 + cursorRow];
                                        // At most five items are held, so a sixth is refused.
                                        if (playerData[28] >= 5) {
                                            messageText = messageText + " \n" + strings[273];
                                            cost = 278;
                                            subMode++;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            screen = 51;
                                        }
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            screen = 20;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            occupancy[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // Appends the item id at playerData[23 + count].
                                            playerData[23 + playerData[28]] = cursorRow;
                                            playerData[28]++;
                                            continue;
                                        }
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    case 2:
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        screen = 50;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 53:
                            case 55:
                            case 56:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 276;
                                        subMode++;
                                        messageText = strings[cursorRow];
                                        continue;
                                    case 1:
                                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            screen = 51;
                                        }
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            screen = 20;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            // Switch objects set their flag and record it in
                                            // pendingItem.
                                            pendingItem = grid[currentIndex][10];
                                            // Flag 53 ends the game through mode 30, and
                                            // pendingItem 53 later picks strings[140].
                                            if (unlockFlags[53] == 1) {
                                                mode = 30;
                                                continue;
                                            }
                                            if (unlockFlags[54] == 1) {
                                                // Flag 54 clears the fixed cell (1, 5) in occupancy.
                                                occupancy[1][5] = 0;
                                            }
                                            // Unless flag 60 or 61 is set, the object is removed
                                            // and play continues. Flag 49 also clears cells (5, 2)
                                            // and (6, 2) and sets flag 62.
                                            if (unlockFlags[60] != 1 && unlockFlags[61] != 1) {
                                                if (unlockFlags[49] == 1) {
                                                    occupancy[5][2] = 0;
                                                    occupancy[6][2] = 0;
                                                    unlockFlags[62] = 1;
                                                }
                                                pendingItem = 0;
                                                grid[currentIndex][0] = 0;
                                                occupancy[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                                continue;
                                            }
                                            mode = 30;
                                            continue;
                                        }
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            case 138:
                                switch (subMode) {
                                    case 0:
                                        screen = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        // The save point prompt uses strings[144], with choice
                                        // rows 145 and 146.
                                        cursorRow = 144;
                                        cost = 144 + 1;
                                        subMode++;
                                        messageText = strings[cursorRow];
                                        continue;
                                    case 1:
                                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            screen = 51;
                                        }
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            screen = 20;
                                            // Flag 132 marks that a save exists, and 133 at 0
                                            // makes the title's second entry continue through mode
                                            // 15.
                                            unlockFlags[132] = 1;
                                            unlockFlags[133] = 0;
                                            saveGame(0);
                                            continue;
                                        }
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            default:
                                continue;
                        }
                    case 60:
                        switch (subMode) {
                            case 0:
                                setLabel(0, strings[285]);
                                // tally selects the text that paint screen 60 draws.
                                tally = 126 + playerData[20];
                                dialogLines = wrapText(strings[126 + playerData[20]], 238);
                                screen = 60;
                                if (dialogLines != null) {
                                    lineCount = dialogLines.length;
                                }
                                // Each confirm pages forward by pageLines until the text runs out.
                                if (firstLine < lineCount) {
                                    if (keyCode != KEY_NUM5 && keyCode != -5 && keyCode != -6) {
                                        continue;
                                    }
                                    firstLine += pageLines;
                                    continue;
                                }
                                setLabel(0, null);
                                firstLine = 0;
                                lineCount = 0;
                                subMode = 10;
                                screen = 0;
                                continue;
                            case 10:
                                showHud = 0;
                                screen = 20;
                                playerData[12] = 0;
                                if (playerData[20] == 0) {
                                    playerData[5] = 64;
                                    animCounter = 2;
                                } else {
                                    playerData[5] = 10;
                                    animCounter = 2;
                                }
                                subMode = 12;
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                continue;
                            case 12:
                                // After the countdown it shows the examine prompt and waits for
                                // the left soft key, which opens record 3 of the current map row
                                // as a message.
                                if (--animCounter <= 0) {
                                    enqueueDraw((short) 19, 120, 150, 0);
                                    setLabel(0, strings[284]);
                                    currentIndex = 3;
                                    if (keyCode == -6) {
                                        setLabel(0, null);
                                        playerData[0] = 1;
                                        mode = 40;
                                        subMode = 20;
                                        headerRow = 0;
                                    }
                                }
                                continue;
                            default:
                                continue;
                        }
                    case 70:
                        drawMode = 0;
                        showHud = 0;
                        setLabel(0, null);
                        setLabel(1, null);
                        // Variant 0 shows one text; variant 1 joins strings 131 to 139.
                        tally = 130 + playerData[20];
                        if (playerData[20] == 0) {
                            dialogLines = wrapText(strings[130 + playerData[20]], 238);
                        } else {
                            dialogLines = wrapText(strings[131] + strings[132] + strings[133] + strings[134]
                                    + strings[135] + strings[136] + strings[137] + strings[138] + strings[139], 238);
                        }
                        if (dialogLines != null) {
                            lineCount = dialogLines.length;
                        }
                        screen = 72;
                        if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM6 || keyCode == -4)) {
                            firstLine += pageLines;
                            screen = 72;
                            continue;
                        }
                        if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM4 || keyCode == -3)) {
                            firstLine -= pageLines;
                            if (firstLine < 0) {
                                firstLine = 0;
                            }
                            screen = 72;
                            continue;
                        }
                        // On the last page, confirm moves on to summary screen 74 and mode 75.
                        if (firstLine + pageLines >= lineCount) {
                            setLabel(0, strings[285]);
                            setLabel(1, null);
                            if (keyCode != KEY_NUM5 && keyCode != -5 && keyCode != -6) {
                                continue;
                            }
                            firstLine = 0;
                            lineCount = 0;
                            setLabel(0, null);
                            mode = 75;
                            screen = 74;
                        }
                        continue;
                    case 71:
                        mode++;
                        continue;
                    case 72:
                        screen++;
                        mode++;
                        continue;
                    case 73:
                        if (keyCode != KEY_NUM5 && keyCode != -5) {
                            continue;
                        }
                        screen--;
                        mode++;
                        continue;
                    case 74:
                        if (keyCode != KEY_NUM5 && keyCode != -5) {
                            continue;
                        }
                        screen = 74;
                        mode++;
                        continue;
                    case 75:
                        // Returns to the title only after animCounter has counted down and fire is
                        // pressed.
                        if (--animCounter <= 0 && (keyCode == KEY_NUM5 || keyCode == -5)) {
                            stopSound();
                            subMode = 0;
                            mode = 10;
                            screen = 0;
                            if (scoring && bestScore < playerData[21]) {
                                bestScore = playerData[21];
                            }
                        }
                        continue;
                    case 80:
                        // Labelled blocks route the subModes. break pauseMenu runs the main pause
                        // menu keys at the end, break unitMenu runs the weapon list keys, and
                        // finishing the switch normally builds the document list.
                        pauseMenu: {
                            unitMenu: {
                                switch (subMode) {
                                    case -1:
                                        screen = 20;
                                        showHud = 1;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        setLabel(1, strings[283]);
                                        mode = 21;
                                        subMode = 0;
                                        drawMode = 0;
                                        // Flag 87 for variant 0, or 95 for variant 1, switches to
                                        // the ending text of mode 70.
                                        if (unlockFlags[87] == 1 && playerData[20] == 0 || unlockFlags[95] == 1 && playerData[20] == 1) {
                                            firstLine = 0;
                                            lineCount = 0;
                                            mode = 70;
                                            screen = 72;
                                        }
                                        if (--animCounter > 0) {}
                                        continue;
                                    case 0:
                                        showHud = 1;
                                        setLabel(0, strings[281]);
                                        setLabel(1, strings[282]);
                                        screen = 80;
                                        dialogMode = 0;
                                        headerRow = 0;
                                        cursorRow = 0;
                                        cost = 0;
                                        subMode++;
                                        break pauseMenu;
                                    case 1:
                                        break pauseMenu;
                                    case 10:
                                        subMode++;
                                        cursorRow = 0;
                                        cost = 0;
                                        dialogMode = 10;
                                        showHud = 0;
                                        break unitMenu;
                                    case 11:
                                        break unitMenu;
                                    case 20:
                                        showHud = 0;
                                        dialogMode = 20;
                                        subMode++;
                                        continue;
                                    case 21:
                                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                                            dialogMode = 20;
                                            if (playerData[28] > 0) {
                                                if (keyCode == KEY_NUM2 || keyCode == -1) {
                                                    // Up and down wrap over the playerData[28] items.
                                                    if (--cursorRow < 0) {
                                                        cursorRow = playerData[28] - 1;
                                                    }
                                                    continue;
                                                }
                                                if (keyCode == KEY_NUM8 || keyCode == -2) {
                                                    if (++cursorRow >= playerData[28]) {
                                                        cursorRow = 0;
                                                    }
                                                    continue;
                                                }
                                            }
                                            if (keyCode == -7) {
                                                subMode = 0;
                                            }
                                            continue;
                                        }
                                        // Using an item heals by its healAmounts value, capped at
                                        // 100. It works only below full health and with at least
                                        // one item.
                                        if (playerData[14] < 100 && playerData[28] > 0) {
                                            // Health 80 with item id 1 (25) becomes 105, which is
                                            // capped at 100.
                                            playerData[14] += healAmounts[playerData[23 + cursorRow]];
                                            if (playerData[14] > 100) {
                                                playerData[14] = 100;
                                            }
                                            playerData[28]--;
                                            // Later items shift up by one, and the freed last slot
                                            // is set to -1.
                                            while (cursorRow < playerData[28]) {
                                                playerData[23 + cursorRow] = playerData[23 + cursorRow + 1];
                                                cursorRow++;
                                            }
                                            playerData[23 + playerData[28]] = -1;
                                            animCounter = 5;
                                            // subMode -1 returns to the map in the enemy phase, so
                                            // using an item ends the player's turn.
                                            subMode = -1;
                                        }
                                        continue;
                                    case 30:
                                        dialogMode = 30;
                                        subMode++;
                                        continue;
                                    case 31:
                                        {
                                            if (keyCode == -7) {
                                                subMode = 0;
                                                continue;
                                            }
                                            if (keyCode != -5 && keyCode != KEY_NUM5) {
                                                continue;
                                            }
                                            // stockIndex is the weapon's type minus 2, the slot of
                                            // its spare ammo.
                                            int stockIndex = weaponStats[playerData[29] * 5 + 4] - 2;
                                            if (playerData[stockIndex + 62] > 0) {
                                                // cursorRow becomes magazine minus loaded, capped at
                                                // the spare stock.
                                                if ((cursorRow = (cursorRow = weaponStats[playerData[29] * 5 + 2]) - playerData[46 + playerData[29]]) > 0) {
                                                    if (cursorRow > playerData[62 + playerData[22] - 2]) {
                                                        cursorRow = playerData[62 + playerData[22] - 2];
                                                    }
                                                    playerData[46 + playerData[29]] += cursorRow;
                                                    playerData[62 + playerData[22] - 2] -= cursorRow;
                                                }
                                                screen = 50;
                                                animCounter = 5;
                                                subMode = -1;
                                            }
                                            continue;
                                        }
                                    case 40:
                                        dialogMode = 40;
                                        cursorRow = 0;
                                        tally = 0;
                                        // Shows the five unlock flags from 40 + playerData[20] * 5
                                        // onward, and collects the set ones into listEntries.
                                        for (int i = playerData[20] * 5; i < playerData[20] * 5 + 5; i++) {
                                            if (unlockFlags[i + 40] != 0) {
                                                listEntries[tally++] = (byte) i;
                                            }
                                        }
                                        subMode++;
                                        continue;
                                    case 41:
                                        if (tally > 0) {
                                            if (keyCode == KEY_NUM2 || keyCode == -1) {
                                                if (cursorRow > 0) {
                                                    cursorRow--;
                                                }
                                                continue;
                                            }
                                            if (keyCode == KEY_NUM8 || keyCode == -2) {
                                                if (cursorRow < tally - 1) {
                                                    cursorRow++;
                                                }
                                                continue;
                                            }
                                            if (keyCode == -5 || keyCode == KEY_NUM5) {
                                                subMode++;
                                                dialogMode++;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            subMode = 0;
                                        }
                                        continue;
                                    case 42:
                                        if (keyCode == -7) {
                                            dialogMode = 40;
                                            subMode = 41;
                                        }
                                        continue;
                                    case 49:
                                        showHud = 1;
                                        setLabel(0, null);
                                        setLabel(1, strings[282]);
                                        screen = 80;
                                        dialogMode = 50;
                                        cursorRow = 0;
                                        cost = 0;
                                        // Counts the set document flags up to menuOffset so the
                                        // cursor lands on that document. Rows past 7 go into the
                                        // scroll offset in cost.
                                        for (int i = 0; i < 16; i++) {
                                            if (unlockFlags[i + 80] != 0) {
                                                cursorRow++;
                                            }
                                            if (cursorRow > 7) {
                                                cost = cursorRow - 7;
                                                cursorRow = 7;
                                            }
                                            if (i + 80 == menuOffset) {
                                                break;
                                            }
                                        }
                                        // Turns the count into a zero-based row.
                                        cursorRow--;
                                        break;
                                    case 50:
                                        break;
                                    case 51:
                                        if (keyCode != KEY_NUM2 && keyCode != -1) {
                                            if (keyCode != KEY_NUM8 && keyCode != -2) {
                                                if (keyCode == -7) {
                                                    subMode = 0;
                                                    continue;
                                                }
                                                if (keyCode != -5 && keyCode != KEY_NUM5) {
                                                    continue;
                                                }
                                                firstLine = 0;
                                                subMode++;
                                                dialogMode++;
                                                actionTimer = 0;
                                                animCounter = 0;
                                                continue;
                                            }
                                            // Seven visible rows. Moving down from row 6 scrolls
                                            // instead, up to tally - 7, and moving up from row 0
                                            // scrolls back.
                                            if (cursorRow == 6) {
                                                if (cost < tally - 7) {
                                                    cost++;
                                                }
                                                continue;
                                            }
                                            if (cursorRow < tally - 1) {
                                                cursorRow++;
                                            }
                                            continue;
                                        }
                                        if (cursorRow == 0) {
                                            if (cost > 0) {
                                                cost--;
                                            }
                                            continue;
                                        }
                                        cursorRow--;
                                        continue;
                                    case 52:
                                        // Pages through the document with up and down; the right
                                        // soft key returns to the list.
                                        if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM8 || keyCode == -2)) {
                                            firstLine += pageLines;
                                        }
                                        if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM2 || keyCode == -1)) {
                                            firstLine -= pageLines;
                                            if (firstLine < 0) {
                                                firstLine = 0;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            firstLine = 0;
                                            dialogMode = 50;
                                            subMode = 50;
                                        }
                                        continue;
                                    case 60:
                                        dialogMode = 60;
                                        menuOffset = 0;
                                        subMode++;
                                    case 61:
                                        if (keyCode == -5 || keyCode == KEY_NUM5) {
                                            switch (menuOffset) {
                                                case 0:
                                                    // Assignment inside the test: switching soundOn on
                                                    // stops the player at once.
                                                    if (soundOn = !soundOn) {
                                                        stopSound();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            subMode = 0;
                                            showHud = 1;
                                        }
                                        continue;
                                    case 62:
                                        if (firstLine + pageLines < lineCount && (keyCode == KEY_NUM8 || keyCode == -2)) {
                                            firstLine += pageLines;
                                        }
                                        if (firstLine - pageLines >= 0 && (keyCode == KEY_NUM2 || keyCode == -1)) {
                                            firstLine -= pageLines;
                                            if (firstLine < 0) {
                                                firstLine = 0;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            subMode = 0;
                                            menuOffset = 0;
                                            firstLine = 0;
                                        }
                                        continue;
                                    case 70:
                                        subMode = 62;
                                        dialogMode = 61;
                                        menuOffset = 0;
                                        showHud = 0;
                                        continue;
                                    case 80:
                                        screen = 50;
                                        messageText = strings[117];
                                        cost = 276;
                                        menuOffset = 1;
                                        subMode++;
                                    case 81:
                                        if (keyCode != KEY_NUM2 && keyCode != -1) {
                                            if (keyCode != KEY_NUM8 && keyCode != -2) {
                                                if (keyCode == -5 || keyCode == KEY_NUM5) {
                                                    // menuOffset 0 quits to the title without saving.
                                                    // The other choice, preselected as 1, returns to the
                                                    // pause menu.
                                                    if (menuOffset == 0) {
                                                        showHud = 0;
                                                        if (scoring && bestScore < playerData[21]) {
                                                            bestScore = playerData[21];
                                                        }
                                                        mode = 10;
                                                        subMode = 0;
                                                        setLabel(0, null);
                                                        setLabel(1, null);
                                                        screen = 0;
                                                        activeFlag = 0;
                                                        actionTimer = 0;
                                                        cost = 0;
                                                        cursorRow = 0;
                                                        headerRow = 0;
                                                        for (int i = 0; i < unlockFlags.length; i++) {
                                                            unlockFlags[i] = 0;
                                                        }
                                                    } else {
                                                        subMode = 0;
                                                    }
                                                }
                                                if (keyCode == -7) {
                                                    subMode = 0;
                                                }
                                                continue;
                                            }
                                            menuOffset = 1;
                                            screen = 50;
                                            continue;
                                        }
                                        menuOffset = 0;
                                        screen = 50;
                                        continue;
                                    default:
                                        subMode = 0;
                                        continue;
                                }
                                menuOffset = 0;
                                dialogMode = 50;
                                showHud = 0;
                                tally = 0;
                                // Builds listEntries from the set document flags 80 to 95, storing
                                // ids 0 to 15.
                                for (int i = 0; i < 16; i++) {
                                    if (unlockFlags[i + 80] != 0) {
                                        listEntries[tally++] = (byte) i;
                                    }
                                }
                                subMode = 51;
                                continue;
                            }
                            if (keyCode != KEY_NUM2 && keyCode != -1) {
                                if (keyCode != KEY_NUM8 && keyCode != -2) {
                                    if (keyCode == -7) {
                                        loadWeaponImage(playerData[29]);
                                        subMode = 0;
                                        continue;
                                    }
                                    if (keyCode != -5 && keyCode != KEY_NUM5) {
                                        continue;
                                    }
                                    // Moves the chosen weapon to the front and shifts the ones
                                    // before it down, so the list 2, 5, 7 with the third chosen
                                    // becomes 7, 2, 5.
                                    int index = cursorRow + cost;
                                    int chosen = playerData[index + 29];
                                    for (; index > 0; index--) {
                                        playerData[index + 29] = playerData[index + 29 - 1];
                                    }
                                    playerData[29] = chosen;
                                    // The weapon type comes from field 4 of the weapon record.
                                    playerData[22] = weaponStats[playerData[29] * 5 + 4];
                                    playerData[5] = (playerData[22] << 2) + playerData[9];
                                    dialogMode++;
                                    animCounter = 5;
                                    subMode = -1;
                                    continue;
                                }
                                // Three rows are visible. Moving past row 2 scrolls until the last
                                // weapon shows.
                                if (cursorRow == 2) {
                                    if (cost < playerData[45] - 3) {
                                        cost++;
                                    }
                                } else if (cursorRow < playerData[45] - 1) {
                                    cursorRow++;
                                }
                                // The icon follows the highlighted weapon.
                                loadWeaponImage(playerData[29 + cursorRow + cost]);
                                continue;
                            }
                            if (cursorRow == 0) {
                                if (cost > 0) {
                                    cost--;
                                }
                            } else {
                                cursorRow--;
                            }
                            loadWeaponImage(playerData[29 + cursorRow + cost]);
                            continue;
                        }
                        // The left soft key opens the quit prompt at subMode 80.
                        if (keyCode == -6) {
                            setLabel(0, null);
                            setLabel(1, null);
                            subMode = 80;
                        }
                        // The right soft key resumes the map without ending the turn, unless an
                        // ending flag sends the game to mode 70.
                        if (keyCode == -7) {
                            if (!soundOn) {
                                playSong(lastSong);
                            }
                            subMode = 0;
                            mode = 20;
                            screen = 20;
                            setLabel(0, null);
                            setLabel(1, strings[283]);
                            if (unlockFlags[87] == 1 && playerData[20] == 0 || unlockFlags[95] == 1 && playerData[20] == 1) {
                                showHud = 0;
                                stopSound();
                                tally = 130 + playerData[20];
                                firstLine = 0;
                                lineCount = 0;
                                mode = 70;
                            }
                            continue;
                        }
                        if (keyCode != KEY_NUM5 && keyCode != -5) {
                            if (keyCode != KEY_NUM2 && keyCode != -1) {
                                if (keyCode != KEY_NUM8 && keyCode != -2) {
                                    continue;
                                }
                                dialogMode = 0;
                                // Seven rows, 0 to 6, wrapping both ways.
                                if (++headerRow > 6) {
                                    headerRow = 0;
                                }
                                continue;
                            }
                            dialogMode = 0;
                            if (--headerRow < 0) {
                                headerRow = 6;
                            }
                            continue;
                        }
                        setLabel(0, null);
                        // Row r opens subMode (r + 1) * 10: 10 weapons, 20 items, 30 ammo, 40 key
                        // items, 50 documents, 60 settings, 70 help.
                        subMode = (headerRow + 1) * 10;
                        continue;
                    case 90:
                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                            continue;
                        }
                        mode = 10;
                        continue;
                    case 91:
                        pendingResult = -1;
                        messageText = -1 == 2 ? strings[340] : strings[341];
                        if (pendingResult != -1) {
                            mode++;
                        }
                        continue;
                    case 92:
                        if (keyCode != -5 && keyCode != KEY_NUM5) {
                            continue;
                        }
                        mode = 90;
                        dialogMode = 80;
                        menuOffset = 1;
                        continue;
                    case 100:
                        // Confirming with menuOffset 1 goes to mode 101. With menuOffset 0, the
                        // save is replaced by a fresh game for variant activeFlag, saved at once,
                        // and the title returns.
                        if ((keyCode == -5 || keyCode == KEY_NUM5) && (mode = menuOffset != 0 ? 101 : 16) == 16) {
                            // Fresh state: playerData has 96 ints, units holds 8 slots
                            // of 20, stageData has 47 counters plus 47 masks, and there are 136
                            // unlock flags. The new level is saved to slot 0 at once.
                            playerData = new int[96];
                            units = new int[160];
                            stageData = new int[94];
                            unlockFlags = new byte[136];
                            initLevel(activeFlag);
                            saveGame(0);
                            mode = 10;
                        }
                        if (keyCode != KEY_NUM2 && keyCode != -1 && keyCode != KEY_NUM8 && keyCode != -2) {
                            continue;
                        }
                        // Up and down toggle between the two choices.
                        menuOffset ^= 1;
                        screen = 50;
                        continue;
                    case 101:
                        menuOffset = 0;
                        screen = 100;
                        mode++;
                        activeFlag = 0;
                    case 102:
                        if (keyCode == -5 || keyCode == KEY_NUM5) {
                            // activeFlag carries the choice into the new game built in mode 100.
                            activeFlag = menuOffset;
                            messageText = strings[123];
                            switch (menuOffset) {
                                case 0:
                                    unlockFlags[132] = 0;
                                    messageText = strings[120];
                                    cost = 276;
                                    // Flag 133 set makes the title's second entry start a fresh
                                    // level through mode 16.
                                    unlockFlags[133] = 1;
                                    mode = 100;
                                    screen = 102;
                                    break;
                                case 1:
                                    mode = 10;
                                    screen = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (keyCode != KEY_NUM2 && keyCode != -1 && keyCode != KEY_NUM8 && keyCode != -2) {
                            continue;
                        }
                        menuOffset ^= 1;
                        screen = 100;
                        continue;
                    case 201:
                        if (keyCode == -7) {
                            openMoreGames();
                        }
                        continue;
                    case 1000:
                        screen = 1000;
                        firstLine = 0;
                        if (keyCode == KEY_NUM2 || keyCode == -1 || keyCode == KEY_NUM8 || keyCode == -2) {
                            menuOffset ^= 1;
                        }
                        if (keyCode == KEY_NUM5 || keyCode == -5 || keyCode == -6) {
                            if (menuOffset == 0) {
                                // menuOffset 0 picks variant 0, otherwise variant 1.
                                playerData[20] = 0;
                            } else {
                                playerData[20] = 1;
                            }
                            mode = 16;
                            screen = 0;
                            setLabel(1, null);
                        }
                        if (keyCode == -7) {
                            mode = 10;
                            screen = 10;
                            menuOffset = 0;
                        }
                        continue;
                    case 1004:
                        if (keyCode != -1 && keyCode != KEY_NUM2) {
                            if (keyCode != -2 && keyCode != KEY_NUM8) {
                                if (keyCode == -7) {
                                    screen = 10;
                                    mode = 11;
                                    keyCode = -1;
                                    setLabel(0, "\u9009\u62e9");
                                    setLabel(1, strings[280]);
                                }
                                continue;
                            }
                            helpScreen.moveCursor(1);
                            continue;
                        }
                        helpScreen.moveCursor(-1);
                        continue;
                    case 1005:
                        if (keyCode != -1 && keyCode != KEY_NUM2) {
                            if (keyCode != -2 && keyCode != KEY_NUM8) {
                                if (keyCode == -7) {
                                    screen = 10;
                                    mode = 11;
                                    keyCode = -1;
                                    setLabel(0, "\u9009\u62e9");
                                    setLabel(1, strings[280]);
                                }
                                continue;
                            }
                            aboutScreen.moveCursor(1);
                            continue;
                        }
                        aboutScreen.moveCursor(-1);
                        continue;
                    case 1007:
                        handleQuitPromptKeys();
                        continue;
                    case 1008:
                        handleExitScreenKeys();
                        continue;
                    case 1009:
                        if (keyCode != -5 && keyCode != KEY_NUM5 && keyCode != -6) {
                            if (keyCode == -7) {
                                screen = 10;
                                mode = 11;
                                keyCode = -1;
                                setLabel(0, "\u9009\u62e9");
                                setLabel(1, strings[280]);
                            }
                            continue;
                        }
                        // Toggles music suppression from the title's sound screen.
                        soundOn = !soundOn;
                        continue;
                    default:
                        continue;
                }
                // Reached only by modes that break out of the switch (31 and 32). Once the closing
                // bars pass 150 pixels, fire continues to the text that pendingItem selects.
                if (animCounter << 1 > 150 && (keyCode == KEY_NUM5 || keyCode == -5)) {
                    switch (pendingItem) {
                        case 53:
                            mode++;
                            tally = 140;
                            dialogLines = wrapText(strings[tally], 238);
                            if (dialogLines != null) {
                                lineCount = dialogLines.length;
                            }
                            break;
                        case 60:
                        case 61:
                            mode++;
                            tally = 142;
                            dialogLines = wrapText(strings[tally], 238);
                            if (dialogLines != null) {
                                lineCount = dialogLines.length;
                            }
                            break;
                        default:
                            mode = 36;
                            break;
                    }
                    setLabel(0, strings[281]);
                }
            } catch (Throwable t) {
                // Any error in a frame ends the application.
                t.printStackTrace();
                System.exit(0);
            }
        }
        Display.getDisplay(midlet).callSerially(this);
        midlet.shutdown();
    }

   private void openMoreGames() {
      try {
         // Exceptions from the midlet call are ignored.
         this.midlet.openMoreGames();
      } catch (Exception e) {
      }
   }

   public final void hideNotify() {
      // Skipped while already paused or loading, so a second hide does not overwrite the saved
      // state.
      if(screen != -101 && screen != -1) {
         this.savedMode = mode;
         this.savedScreen = screen;
         this.savedLeftLabel = softKeyLabels[0];
         this.savedRightLabel = softKeyLabels[1];
         softKeyLabels[0] = "确定";
         softKeyLabels[1] = null;
         mode = -101;
         screen = -101;
         this.stopSound();

         // -1 makes the rest of the current frame ignore the key.
         keyCode = -1;
      }
   }

   /**
    * The change is shifted by level - 2, then clamped to 0..19. For example, amount 3 at
    * level 1 adds 2.
    */
   private static void addToRating(int amount) {
      // playerData[69] is the noise rating that enemies read through noticeChances and that the
      // HUD bar shows.
      playerData[69] = playerData[69] + amount + level - 2;
      if(playerData[69] < 0) {
         playerData[69] = 0;
      }

      if(playerData[69] > 19) {
         playerData[69] = 19;
      }

   }

   /**
    * Summons one kind-2 unit into a given slot near a point, used by the summon action.
    */
   private static void spawnUnitNear(int x, int y, int slot) {
      if(slot < 8 && spawnLock == 0) {
         // Jitter of -1 or 0 on each axis, so x 5 becomes 4 or 5.
         int spawnX = x + Math.abs(random.nextInt() % 2) - 1;
         int spawnY = y + Math.abs(random.nextInt() % 2) - 1;
         // The cell must be at least one cell inside the map border, on a 0 tile and unoccupied;
         // otherwise nothing spawns.
         if(spawnX > 0 && spawnY > 0 && mapTiles.length - 2 >= spawnX && mapTiles[0].length - 2 >= spawnY) {
            if(mapTiles[spawnX][spawnY] == 0 && occupancy[spawnX][spawnY] == 0) {
               units[slot * 20] = 1;
               units[slot * 20 + 11] = 2;
               units[slot * 20 + 1] = spawnX;
               units[slot * 20 + 2] = spawnY;
               // unitKindStats[18] is the type * 7 + 4 stat for type 2. A random column 0..15 of
               // the level row scales it in tenths: stat 50 with scale 12 gives 60.
               units[slot * 20 + 14] = unitKindStats[18] * statScales[level][Math.abs(random.nextInt() % 16)] / 10;
               units[slot * 20 + 15] = units[slot * 20 + 14];
               units[slot * 20 + 8] = 0;
               units[slot * 20 + 9] = Math.abs(random.nextInt() % 4);
               units[slot * 20 + 5] = 0;
               units[slot * 20 + 12] = 0;
               units[slot * 20 + 13] = 0;
               // slot + 32 is 0x20 | slot, the unit marker in occupancy.
               occupancy[spawnX][spawnY] = (byte)(slot + 32);
            }
         }
      }
   }

   private static void spawnUnit(int type, int x, int y, int unused) {
      // playerData[71] is the next slot, and a map holds at most 8 units.
      if(playerData[71] < 8 && spawnLock == 0) {
         // A slot is filled unless level is negative, or this map's counter is running and the
         // slot's bit is set in its mask. A skipped slot still uses up its number, which keeps
         // slot numbers tied to call order.
         if(level >= 0 && (stageData[playerData[68]] <= 0 || (stageData[47 + playerData[68]] & 1 << playerData[71]) == 0)) {
            units[20 * playerData[71]] = 1;
            units[20 * playerData[71] + 11] = type;
            // A random shift of -1 or 0 per axis is kept only when that cell is a 0 tile, free,
            // and the kind is below 7.
            int shiftedX = x + Math.abs(random.nextInt() % 2) - 1;
            int shiftedY = y + Math.abs(random.nextInt() % 2) - 1;
            if(mapTiles[shiftedX][shiftedY] == 0 && occupancy[shiftedX][shiftedY] == 0 && type < 7) {
               x = shiftedX;
               y = shiftedY;
            }

            units[20 * playerData[71] + 1] = x;
            units[20 * playerData[71] + 2] = y;
            // Health = field 4 * a random statScales entry for this level / 10; kind 0 (60) with
            // 13 gives 78.
            units[20 * playerData[71] + 14] = unitKindStats[type * 7 + 4] * statScales[level][Math.abs(random.nextInt() % 16)] / 10;
            units[20 * playerData[71] + 15] = units[20 * playerData[71] + 14];
            units[20 * playerData[71] + 8] = 0;
            units[20 * playerData[71] + 9] = Math.abs(random.nextInt() % 4);
            units[20 * playerData[71] + 5] = 0;
            units[20 * playerData[71] + 12] = 0;
            units[20 * playerData[71] + 13] = 0;
            // Kinds above 6 get word 8 = 2, which keeps them out of the enemy phase.
            if(type > 6) {
               units[20 * playerData[71] + 8] = 2;
            }

            occupancy[x][y] = (byte)(playerData[71] + 32);
            ++playerData[71];
         } else {
            // Word 0 = 0 leaves the skipped slot empty.
            units[20 * playerData[71]] = 0;
            ++playerData[71];
         }
      }

   }

   /**
    * Ignored when unlockFlags[flagIndex] is already set. Tile (3, 1) projects to isoOriginX + 24,
    * isoOriginY + 24 before the offsets. Field 8 is the depth line, taken from the base tile.
    */
   private static void addObject(int sprite, int tileX, int tileY, int baseX, int baseY, int offsetX, int offsetY, int flagIndex, int extra) {
      if(unlockFlags[flagIndex] != 0) {
         return;
      }

      // There is no bound check, so objectCount must stay below 8.
      grid[objectCount][0] = 1;
      grid[objectCount][1] = tileX;
      grid[objectCount][2] = tileY;
      grid[objectCount][5] = sprite;
      // Same projection as units, shifted by the pixel offsets.
      grid[objectCount][3] = isoOriginX - tileY * 12 + tileX * 12 - offsetX;
      grid[objectCount][4] = isoOriginY + tileY * 6 + tileX * 6 - offsetY;
      grid[objectCount][8] = isoOriginY + baseY * 6 + baseX * 6;
      grid[objectCount][10] = flagIndex;
      grid[objectCount][9] = extra;
      // objectCount + 64 is 0x40 | index, the object marker in occupancy.
      occupancy[tileX][tileY] = (byte)(objectCount + 64);
      ++objectCount;
   }

   private static void drawUnitEffects(Graphics g) {
      for(int i = 0; i < 8; ++i) {
         // Only units with a positive word 0 show effects, so blinking units skip them.
         if(units[i * 20] > 0 && units[i * 20 + 17] != 0) {
            g.drawImage(images[units[i * 20 + 17]], units[i * 20 + 3] + units[i * 20 + 18] - cameraX, units[i * 20 + 4] + units[i * 20 + 19] - cameraY, Graphics.LEFT | Graphics.TOP);
            // Effects 21, 23 and 25 advance to 22, 24 and 26 for one more frame, then clear to 0.
            switch(units[i * 20 + 17]) {
            case 21:
            case 23:
            case 25:
               ++units[i * 20 + 17];
               break;
            case 22:
            case 24:
            case 26:
               units[i * 20 + 17] = 0;
               break;
            default:
               break;
            }
         }
      }

      // The player's effect 25 advances to 26 and then clears.
      if(playerData[0] > 0 && playerData[17] != 0) {
         g.drawImage(images[playerData[17]], 120 + playerData[18], 150 + playerData[19], Graphics.LEFT | Graphics.TOP);
         switch(playerData[17]) {
         case 25:
            ++playerData[17];
            return;
         case 26:
            playerData[17] = 0;
            break;
         default:
            break;
         }
      }

   }

   private void drawUnits() {
      int offset = 0;
      int i = 0;
      while(i < 8) {
         if(units[offset] != 0) {
            // isometric screen position from tile coordinates
            units[offset + 3] = isoOriginX - units[offset + 2] * 12 + units[offset + 1] * 12;
            // Tile (3, 1) gives isoOriginX + 24, isoOriginY + 24, the same as addObject.
            units[offset + 4] = isoOriginY + units[offset + 2] * 12 / 2 + units[offset + 1] * 6;
            // A negative word 0 hides the unit while it blinks.
            if(units[offset] >= 0) {
               int screenX = units[offset + 3] - cameraX;
               int screenY = units[offset + 4] - cameraY;
               // A positive overlay in word 12 is queued under the unit frame, a negative one on
               // top using its absolute id. With no overlay, sprite 34 goes to bucket 0.
               if(units[offset + 12] > 0) {
                  enqueueDraw((short)units[offset + 12], screenX, screenY, 0);
               } else {
                  enqueueDrawAt((short)34, screenX, screenY, 0);
               }

               // Frame column = word 5 + facing; word 5 is 0 normally and 4 once defeated.
               enqueueDraw(unitFrames[units[offset + 11]][units[offset + 5] + units[offset + 9]], screenX, screenY, 0);
               if(units[offset + 12] < 0) {
                  enqueueDraw((short)(-units[offset + 12]), screenX, screenY, 0);
               }
            }
         }
         ++i;
         offset += 20;
      }

   }

   private void drawObjects() {
      for(int i = 0; i < 8; ++i) {
         int[] object = grid[i];
         if(object[0] != 0) {
            int screenX = object[3] - cameraX;
            int screenY = object[4] - cameraY;
            // The bucket comes from the object's base line, (field 8 - cameraY) / 6, so objects
            // sort by their foot rather than their drawn top.
            enqueueDrawAt((short)object[5], screenX, screenY, (object[8] - cameraY) / 6);
         }
      }

   }

   private static void drawLoading(Graphics g, int progress, int spare1, int spare2) {
      // Undoes any translation so the bar is drawn in screen coordinates.
      g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(255, 255, 255);
      String[] lines = wrapText(strings[328], 230);

      for(int i = 0; i <= lines.length - 1; ++i) {
         g.drawString(lines[i], (240 - font.stringWidth(lines[i])) / 2, 150 + i * (fontHeight + 2) + (fontHeight << 1), Graphics.LEFT | Graphics.BOTTOM);
      }

      g.drawRect(10, 150, 220, 4);
      // The fill width scales progress over 218 pixels, so 140 steps fill 109.
      g.fillRect(12, 152, progress * 218 / 280, 1);
   }

   private void resumeFromPause() {
      // Sleeps 3 s on the calling thread. The repaint is issued first, with waiting set, so the
      // wait message shows during the sleep. keyCode ends at 8, not -1.
      if(keyCode == -6) {
         this.waiting = true;
         this.repaint();

         try {
            Thread.sleep(3000L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.waiting = false;
         inputConsumed = false;
         this.softKeyLabels[0] = this.savedLeftLabel;
         this.softKeyLabels[1] = this.savedRightLabel;
         if(this.isGameOver) {
            this.playSong(this.savedIndex);
         }

         mode = this.savedMode;
         screen = this.savedScreen;
         keyCode = -1;
         keyEvent = 1;
         keyCode = 8;
      }

   }

   private void drawPause(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(-1);
      if(!this.moreGamesOpened) {
         if(!this.waiting) {
            g.drawString("已暂停", 120, 150, Graphics.HCENTER | Graphics.TOP);
         } else {
            g.drawString("请梢后", 120, 150, Graphics.HCENTER | Graphics.TOP);
         }
      }
   }

   private void handleMenuKeys() {
      if(keyCode == -5 || keyCode == KEY_NUM5 || keyCode == -6) {
         switch(menuIndex) {
         case 0:
            if(unlockFlags[132] == 0) {
               mode = 1000;
               menuOffset = 0;
               softKeyLabels[1] = strings[282];
            } else {
               mode = 101;
               screen = 100;
               loadMode = 1;
               menuOffset = 0;
               playerData[20] = 0;
               softKeyLabels[0] = null;
               softKeyLabels[1] = null;
            }
            break;
         case 1:
            if(unlockFlags[132] == 0) {
               softKeyLabels[1] = "退出";
            } else {
               mode = unlockFlags[133] == 0?15:16;
               softKeyLabels[0] = null;
            }
            break;
         case 2:
            this.startMoreGames();
            break;
         case 3:
            softKeyLabels[0] = "切换";
            softKeyLabels[1] = strings[282];
            mode = 1009;
            screen = 1009;
            break;
         case 4:
            this.helpScreen.reset();
            mode = 1004;
            screen = 1004;
            softKeyLabels[0] = null;
            softKeyLabels[1] = strings[282];
            break;
         case 5:
            this.aboutScreen.reset();
            mode = 1005;
            screen = 1005;
            softKeyLabels[0] = null;
            softKeyLabels[1] = strings[282];
            break;
         default:
            break;
         }
      }

      if(keyCode == -7) {
         screen = 1007;
         mode = 1007;
         softKeyLabels[0] = "否";
         softKeyLabels[1] = "是";
      }

      if(keyCode == KEY_NUM6 || keyCode == -4) {
         if(++menuIndex > menuItems.length - 1) {
            menuIndex = 0;
         }

         screen = 10;
      }

      if(keyCode == KEY_NUM4 || keyCode == -3) {
         if(--menuIndex < 0) {
            menuIndex = menuItems.length - 1;
         }

         screen = 10;
      }

   }

   private void startMoreGames() {
      this.moreGamesOpened = true;
      (new LoaderThread(this)).start();
   }

   private void handleQuitPromptKeys() {
      if(keyCode == -6) {
         screen = 10;
         mode = 11;
         keyCode = -1;
         softKeyLabels[0] = "选择";
         softKeyLabels[1] = strings[280];
         keyCode = -1;
      } else {
         if(keyCode == -7) {
            try {
               this.exitImage = Image.createImage("/exitbg.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            keyCode = -1;
            screen = 1008;
            mode = 1008;
            softKeyLabels[0] = "确定";
            softKeyLabels[1] = "退出";
         }

      }
   }

   private void handleExitScreenKeys() {
      if(keyCode == -6) {
         keyCode = -1;
         this.moreGamesOpened = true;
         this.startMoreGames();
      } else {
         if(keyCode == -7) {
            keyCode = -1;
            this.midlet.notifyDestroyed();
         }

      }
   }

   private void drawExitScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      g.drawImage(this.exitImage, 120, 150, Graphics.HCENTER | Graphics.VCENTER);
   }

   private static void drawQuitPrompt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(-1);
      g.drawString("是否退出", 120, 150, Graphics.HCENTER | Graphics.TOP);
   }

    public final void paint(Graphics g1) {
        g1.setFont(GameScreen.font);

        // screen selects what is drawn. Most screens come as a pair: the draw state renders
        // once and advances by one. The wait state after it repaints nothing and steps back to the
        // draw state only when keyEvent is 1, so a screen is redrawn only after a key press.
        switch (screen) {
            case -101:
                this.drawPause(g1);
                break;
            case -2:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 320);
                break;
            case -1:
                try {
                    g1.setColor(0, 0, 0);
                    g1.fillRect(0, 0, 240, 320);
                    drawLoading(g1, this.loadSteps, 280, 328);
                } catch (Exception e) {
                }
                break;
            case 0:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                break;
            case 1:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                ++screen;
                // falls through
            case 2:
                if (keyEvent == 1) {
                    screen -= 1;
                }
                break;
            case 10:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);

                g1.drawImage(images[137], 10, 15,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[139], 120,
                        277, Graphics.HCENTER | Graphics.TOP);

                g1.setColor(255, 255, 255);
                menuItems[3] = "\u8bbe\u7f6e";
                this.barY = 116 + fontHeight * 3;
                g1.setColor(177, 18, 201);
                g1.fillRect(0, this.barY, getWidth(), fontHeight + 4);

                g1.drawImage(images[149],
                        2, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[150],
                        226, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(0, 0, 0);
                // locked entry is greyed out
                if (unlockFlags[132] == 0 && menuIndex == 1) {
                    g1.setColor(50, 50, 50);
                }
                if (menuIndex == 2) {
                    g1.setColor(16711680);
                }
                g1.drawString(menuItems[menuIndex],
                        (240 - font.stringWidth(menuItems[menuIndex])) / 2,
                        this.barY + textTop - 1,
                        Graphics.LEFT | Graphics.TOP);

                if (unlimitedMode) {
                    g1.setColor(255, 255, 255);
                    g1.drawString(strings[300],
                            (240 - font.stringWidth(strings[300])) / 2,
                            this.barY + textTop + (fontHeight << 1),
                            Graphics.LEFT | Graphics.TOP);
                }
                g1.setColor(0, 255, 0);
                ++screen;
                break;
            case 11:
                if (keyEvent == 1) {
                    screen -= 1;
                }
                break;
            case 20: {
                if (inputConsumed) {
                    inputConsumed = false;
                    break;
                }
                // This is an isometric projection of the player's tile, offset so the tile lands
                // at screen point 120,150. For example, playerData[1] = 3 and playerData[2] = 1
                // give cameraX = 24 + isoOriginX - 120 and cameraY = 24 + isoOriginY - 150.
                cameraX = playerData[1] * 12 - playerData[2] * 12 + isoOriginX - 120;
                cameraY = playerData[1] * 12 / 2 + playerData[2] * 12 / 2
                        + isoOriginY - 150;
                this.enqueueScript(playerData[68] * 3 + 2);
                this.drawUnits();
                this.drawObjects();
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                drawMapLayer(g1, playerData[68] << 1);
                drawMapLayer(g1, (playerData[68] << 1) + 1);
                drawScriptObjects(g1, playerData[68] * 3);
                int viewX = cameraX;
                int viewY = cameraY;
                g1.setColor(0, 255, 0);
                this.renderState(g1);
                enqueueDrawAt((short) 34, 120, 150, 0);
                // Each player frame takes seven shorts in the playerFrames row playerData[20].
                // Index 0 is an optional sprite with its x offset at 1 and its last argument at 2.
                // Index 3 is the main sprite at the screen centre. Index 4 is a second optional sprite
                // with its values at 5 and 6. A zero id skips that optional sprite.
                int frameBase = playerData[5] * 7;
                if (playerData[0] > 0) {
                    if (playerFrames[playerData[20]][frameBase] != 0) {
                        enqueueDraw(playerFrames[playerData[20]][frameBase],
                                120 + playerFrames[playerData[20]][frameBase + 1], 150,
                                playerFrames[playerData[20]][frameBase + 2]);
                    }
                    enqueueDraw(playerFrames[playerData[20]][frameBase + 3], 120, 150, 0);
                    if (playerFrames[playerData[20]][frameBase + 4] != 0) {
                        enqueueDraw(playerFrames[playerData[20]][frameBase + 4],
                                120 + playerFrames[playerData[20]][frameBase + 5], 150,
                                playerFrames[playerData[20]][frameBase + 6]);
                    }
                }
                this.flushDrawQueue(g1);
                drawScriptObjects(g1, playerData[68] * 3 + 1);
                drawUnitEffects(g1);
                break;
            }
            case 30:
                animCounter = 0;
                ++screen;
                break;
            case 31:
                this.enqueueScript(playerData[68] * 3 + 2);
                this.drawUnits();
                this.drawObjects();
                this.renderState(g1);
                enqueueDraw((short) 18, 120, 150, 0);
                enqueueDrawAt((short) 34, 120, 150, 0);
                this.flushDrawQueue(g1);
                drawScriptObjects(g1, playerData[68] * 3 + 1);
                // bars closing in from top and bottom
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, animCounter << 1);
                g1.fillRect(0, 300 - (animCounter << 1), 240, animCounter << 1);
                if (animCounter++ << 1 > 150) {
                    g1.setColor(255, 0, 0);
                    g1.drawString(strings[331],
                            (240 - font.stringWidth(strings[331])) / 2,
                            (38 - fontHeight) / 2,
                            Graphics.LEFT | Graphics.TOP);
                    enqueueDraw((short) 18, 120, 150, 0);
                    g1.fillRect(0, 202, 240, fontHeight);
                    g1.setColor(255, 255, 255);
                    g1.drawString("" + playerData[21],
                            (240 - font.stringWidth("" + playerData[21])) / 2,
                            fontHeight << 1,
                            Graphics.LEFT | Graphics.TOP);
                    g1.drawString(strings[281],
                            (240 - font.stringWidth(strings[281])) / 2,
                            200 - fontHeight / 3 + 7,
                            Graphics.LEFT | Graphics.TOP);
                    ++screen;
                }
                this.flushDrawQueue(g1);
                break;
            case 32:
                if (keyEvent == 1) {
                    g1.setColor(0, 0, 0);
                    g1.fillRect(0, 0, 240, 300);
                    screen -= 1;
                }
                break;
            case 50:
                ++screen;
                break;
            case 51: {
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                String[] levelLines = wrapText(messageText, 232);
                // every line after the first loses its first character
                for (int index = 0; index < levelLines.length; index++) {
                    if (index != 0) {
                        levelLines[index] = levelLines[index].substring(1);
                    }
                }
                this.drawTextLines(g1, levelLines, 4, 4, false);
                ++screen;
            }
                // falls through
            case 52:
                ++screen;
                if (cost == 0 || strings[cost].length() == 0) {
                    break;
                }
                g1.setColor(255, 0, 0);
                int choiceHeight = font.getHeight() + 2;
                this.barY = 252 - fontHeight * 3 + fontHeight * menuOffset;
                g1.setColor(255, 0, 0);
                g1.fillRect(4, this.barY, 234, choiceHeight);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[cost],
                        (240 - font.stringWidth(strings[cost])) / 2,
                        252 - fontHeight * 3,
                        Graphics.LEFT | Graphics.TOP);
                if (strings[cost + 1].length() != 0) {
                    g1.drawString(strings[cost + 1],
                            (240 - font.stringWidth(strings[cost + 1])) / 2,
                            252 - fontHeight * 3 + fontHeight,
                            Graphics.LEFT | Graphics.TOP);
                }
                // falls through
            case 53:
                if (keyEvent == 1) {
                    screen = 50;
                }
                break;
            case 60:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                this.drawWrappedText(g1, strings[tally], 238, 280, 2, 24 - fontHeight);
                break;
            case 61:
                if (keyEvent == 1) {
                    screen -= 1;
                }
                break;
            case 70:
                animCounter = 0;
                ++screen;
                break;
            case 71:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                ++screen;
                break;
            case 72:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                // lineCount keeps the previous line count whenever dialogLines is null.
                if (this.dialogLines != null) {
                    this.lineCount = this.dialogLines.length;
                }
                this.drawWrappedText(g1, "", 236,
                        300 - fontHeight * 5, 4, 4);
                // scroll arrows
                if (this.firstLine + this.pageLines < this.lineCount) {
                    g1.setColor(255, 255, 255);
                    g1.drawLine(220, 300 - (fontHeight << 2) + 4,
                            230, 300 - (fontHeight << 2) + 4);
                    g1.drawLine(230, 300 - (fontHeight << 2) + 4,
                            225, 300 - (fontHeight << 2) + 4 - 4);
                    g1.drawLine(230, 300 - (fontHeight << 2) + 4,
                            225, 300 - (fontHeight << 2) + 4 + 4);
                }
                if (this.firstLine - this.pageLines >= 0) {
                    g1.setColor(255, 255, 255);
                    g1.drawLine(20, 300 - (fontHeight << 2) + 4,
                            10, 300 - (fontHeight << 2) + 4);
                    g1.drawLine(10, 300 - (fontHeight << 2) + 4,
                            15, 300 - (fontHeight << 2) + 4 - 4);
                    g1.drawLine(10, 300 - (fontHeight << 2) + 4,
                            15, 300 - (fontHeight << 2) + 4 + 4);
                }
                g1.setColor(255, 255, 255);
                break;
            case 73:
                if (keyEvent == 1) {
                    screen -= 1;
                }
                break;
            case 74:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 0, 0);
                g1.drawString(strings[333],
                        (240 - font.stringWidth(strings[333])) / 2,
                        (38 - fontHeight) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[330],
                        (240 - font.stringWidth(strings[330])) / 2,
                        fontHeight << 2,
                        Graphics.LEFT | Graphics.TOP);

                if (playerData[20] == 0) {
                    this.drawTextLines(g1,
                            wrapText(strings[335], 236),
                            4, fontHeight * 5,
                            true);
                }
                else if (playerData[20] == 1) {
                    this.drawTextLines(g1,
                            wrapText(strings[336], 236),
                            4, fontHeight * 5,
                            true);
                }

                g1.drawString(strings[302],
                        120 - font.stringWidth(strings[302]),
                        fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(" " + playerData[21],
                        121,
                        fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[334],
                        120 - font.stringWidth(strings[334]),
                        (fontHeight << 1) + 7,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(" " + playerData[80],
                        121,
                        (fontHeight << 1) + 7,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(255, 0, 0);
                g1.fillRect(0, 300 - (fontHeight << 1) + 2,
                        240, fontHeight);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[281],
                        (240 - font.stringWidth(strings[281])) / 2,
                        300 - (fontHeight << 1) - fontHeight / 3 + 8,
                        Graphics.LEFT | Graphics.TOP);
                break;
            case 80:
                switch (dialogMode) {
                    case 0: {
                        int rowHeight = font.getHeight() + 2;
                        this.barY = fontHeight * headerRow + 38;
                        g1.fillRect(0, 0, 240, 300);
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.barY, 240, rowHeight);
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        this.barY += font.getHeight();
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[305],
                                (240 - font.stringWidth(strings[305])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[306], 5, 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[307], 5, fontHeight + 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[308], 5, (fontHeight << 1) + 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[309], 5, fontHeight * 3 + 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[310], 5, (fontHeight << 2) + 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(strings[311], 5, fontHeight * 5 + 38, Graphics.LEFT | Graphics.TOP);
                        g1.drawString("\u5e2e\u52a9", 5, fontHeight * 6 + 38, Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    case 10: {
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 300);
                        g1.setColor(138, 102, 51);
                        g1.drawRect(1, 150, 237, 149);
                        g1.drawRect(2, 151, 236, 148);

                        g1.setColor(255, 0, 0);
                        int rowHeight = font.getHeight() + 2;
                        this.barY = fontHeight * cursorRow + 5 + 38;
                        g1.fillRect(0, this.barY, 240, rowHeight);
                        this.barY += font.getHeight();
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[306],
                                (240 - font.stringWidth(strings[306])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        for (int row = 0; row < 3 && playerData[row + 29 + cost] >= 0; row++) {
                            if (cost < playerData[45] - 3) {
                                g1.drawImage(images[36], 116, 116,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            if (cost > 0) {
                                g1.drawImage(images[35], 116, 38,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            g1.setColor(255, 255, 255);
                            g1.drawString(strings[199 + playerData[row + 29 + cost]],
                                    5, fontHeight * row + 5 + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            if (cursorRow == row) {
                                g1.drawImage(weaponImage,
                                        (240 - weaponImage.getWidth() - 5),
                                        154, Graphics.LEFT | Graphics.TOP);
                                g1.drawString(strings[319] + playerData[29 + cost + row],
                                        8, 150,
                                        Graphics.LEFT | Graphics.TOP);
                                g1.drawString(strings[237 + playerData[29 + cost + row]],
                                        8, 150 + fontHeight,
                                        Graphics.LEFT | Graphics.TOP);
                                this.drawTextLines(g1,
                                        wrapText(strings[221 + playerData[29 + cost + row]], 221),
                                        8, 150 + (fontHeight << 1),
                                        false);
                            }
                            g1.setColor(204, 204, 51);
                            g1.drawString("" + playerData[46 + playerData[29 + cost + row]],
                                    (240 - font.stringWidth("" + playerData[46 + playerData[29 + cost + row]]) - 5),
                                    fontHeight * row + 5 + 38,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    }
                    case 11:
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 300);
                        break;
                    case 20: {
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 0, 240, 300);
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[307],
                                (240 - font.stringWidth(strings[307])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(138, 102, 51);
                        g1.drawRect(1, 200, 238, 96);
                        g1.drawRect(2, 201, 237, 97);
                        g1.setColor(255, 255, 255);
                        int rowHeight = font.getHeight() + 2;
                        this.barY = fontHeight * cursorRow + 5 + 38;
                        // nothing to list
                        if (playerData[28] <= 0) {
                            g1.setColor(255, 255, 255);
                            g1.drawString(strings[274], 10, 38,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        }
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.barY, 240, rowHeight);
                        g1.setColor(255, 255, 255);
                        for (int row = 0; row < 5 && playerData[row + 23] >= 0; row++) {
                            g1.setColor(255, 255, 255);
                            g1.drawString(strings[253 + playerData[row + 23]],
                                    6, fontHeight * row + 5 + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            if (cursorRow == row) {
                                g1.setColor(255, 255, 255);
                                this.drawTextLines(g1,
                                        wrapText(strings[257 + playerData[23 + cursorRow]], 234),
                                        4, 202,
                                        false);
                            }
                        }
                        break;
                    }
                    case 30: {
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 0, 240, 300);
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        int rowHeight = font.getHeight() + 2;
                        this.barY = (38 + 2) + fontHeight * 6;
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[308],
                                (240 - font.stringWidth(strings[308])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(128, 128, 128);
                        int selectedStat = weaponStats[playerData[29] * 5 + 4] - 2;

                        for (int statRow = 0; statRow < 6; statRow++) {
                            g1.drawString(strings[statRow + 215],
                                    10, fontHeight * statRow + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            g1.drawString("" + playerData[statRow + 62],
                                    232 - font.stringWidth("" + playerData[statRow + 62]),
                                    fontHeight * statRow + 38,
                                    Graphics.LEFT | Graphics.TOP);
                        }

                        // highlight the stat that the selected item affects
                        if (selectedStat >= 0) {
                            g1.setColor(255, 255, 255);
                            g1.drawString(strings[selectedStat + 215],
                                    10, fontHeight * selectedStat + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            g1.drawString("" + playerData[selectedStat + 62],
                                    232 - font.stringWidth("" + playerData[selectedStat + 62]),
                                    fontHeight * selectedStat + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            if (playerData[selectedStat + 62] > 0) {
                                g1.setColor(255, 0, 0);
                                g1.fillRect(0, this.barY, 240,
                                        rowHeight);
                                g1.setColor(255, 255, 255);
                                g1.drawString(strings[317], 10,
                                        fontHeight * 6 + 2 + 38,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        ++dialogMode;
                    }
                        // falls through
                    case 31:
                        if (keyEvent == 1) {
                            --dialogMode;
                        }
                        break;
                    case 40: {
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 238);
                        int rowHeight = font.getHeight() + 2;
                        // Row 0 of this list is the money line, so the highlight is pushed down
                        // one row. It is drawn only when tally, used here as the entry count, is
                        // positive.
                        this.barY = fontHeight * cursorRow + 5 + 38 + fontHeight;
                        if (tally > 0) {
                            g1.setColor(255, 0, 0);
                            g1.fillRect(0, this.barY, 240,
                                    rowHeight);
                        }
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[309],
                                (240 - font.stringWidth(strings[309])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(255, 0, 0);
                        g1.drawString(strings[302],
                                120 - font.stringWidth(strings[302]),
                                43, Graphics.LEFT | Graphics.TOP);
                        g1.drawString(" " + playerData[21],
                                121, 43, Graphics.LEFT | Graphics.TOP);
                        g1.setColor(255, 255, 255);
                        // Entry ids come from listEntries[0] to listEntries[tally - 1], and the
                        // names are at strings[147 + id].
                        for (int row = 0; row < tally; row++) {
                            g1.drawString(strings[147 + listEntries[row]],
                                    6, fontHeight * (row + 1) + 5 + 38,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    }
                    case 41:
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 262);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[147 + listEntries[cursorRow]],
                                (240 - font.stringWidth(strings[147 + listEntries[cursorRow]])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        this.drawTextLines(g1,
                                wrapText(strings[157 + listEntries[cursorRow]], 236),
                                4, 38 + fontHeight,
                                false);
                        break;
                    case 50: {
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 0, 240, 300);
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(255, 0, 0);
                        int rowHeight = font.getHeight() + 2;
                        this.barY = fontHeight * cursorRow + 5 + 38;
                        g1.fillRect(0, this.barY, 240,
                                rowHeight);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[310],
                                (240 - font.stringWidth(strings[310])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        // at most eight entries, starting at the scroll offset
                        int shown = 0;
                        for (int index = cost; index < tally; index++) {
                            g1.drawString(strings[167 + listEntries[index]],
                                    10, (fontHeight * shown) + 5 + 38,
                                    Graphics.LEFT | Graphics.TOP);
                            if (++shown >= 8) {
                                break;
                            }
                        }
                        break;
                    }
                    case 51:
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 300);
                        g1.setColor(255, 255, 255);
                        // cost is the scroll offset and cursorRow the row within the window, so
                        // listEntries[cost + cursorRow] is the chosen entry. Its title is at
                        // strings[167 + id] and its body at strings[183 + id].
                        g1.drawString(strings[167 + listEntries[cost + cursorRow]],
                                (240 - font.stringWidth(strings[167 + listEntries[cost + cursorRow]])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        this.dialogLines = wrapText(strings[183 + listEntries[cost + cursorRow]], 220);
                        if (this.dialogLines != null) {
                            this.lineCount = this.dialogLines.length;
                        }
                        this.drawWrappedText(g1, strings[183 + listEntries[cost + cursorRow]],
                                238, 300 - (38 + fontHeight),
                                4, 38);
                        if (this.firstLine + this.pageLines < this.lineCount) {
                            g1.drawImage(images[36],
                                    116, 291,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        if (this.firstLine - this.pageLines >= 0) {
                            g1.drawImage(images[35],
                                    116, 38,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    case 60: {
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 238);
                        int rowHeight = font.getHeight() + 2;
                        this.barY = fontHeight * (menuOffset << 1) + 5 + 38;
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.barY, 240,
                                rowHeight);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[311],
                                (240 - font.stringWidth(strings[311])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.drawString(soundOn ? strings[288] : strings[287],
                                6, 43,
                                Graphics.LEFT | Graphics.TOP);
                        break;
                    }
                    case 61:
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(0, 0, 0);
                        g1.fillRect(0, 38, 240, 300);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[313],
                                (240 - font.stringWidth(strings[313])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        this.dialogLines = this.wrapText(strings[322] + " "
                                        + strings[323] + " "
                                        + strings[324] + " "
                                        + strings[325] + " "
                                        + strings[326] + " "
                                        + strings[327],
                                236);
                        if (this.dialogLines != null) {
                            this.lineCount = this.dialogLines.length;
                        }
                        this.drawWrappedText(g1,
                                strings[322] + " "
                                        + strings[323] + " "
                                        + strings[324] + " "
                                        + strings[325] + " "
                                        + strings[326] + " "
                                        + strings[327],
                                236, 300 - (38 + fontHeight),
                                4, 43);
                        if (this.firstLine + this.pageLines < this.lineCount) {
                            g1.drawImage(images[36],
                                    116, 291,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        if (this.firstLine - this.pageLines >= 0) {
                            g1.drawImage(images[35],
                                    116, 38,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 100: {
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 0, 0);
                g1.drawString(strings[339],
                        (240 - font.stringWidth(strings[339])) / 2,
                        (38 - fontHeight) / 2,
                        Graphics.LEFT | Graphics.TOP);
                int rowHeight = font.getHeight() + 2;
                barY = 252 - fontHeight * 3 + fontHeight * menuOffset;
                g1.fillRect(4, this.barY, 234, rowHeight);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[294], (240 - font.stringWidth(strings[294])) / 2,
                        252 - fontHeight * 3,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[295],
                        (240 - font.stringWidth(strings[295])) / 2,
                        252 - fontHeight * 3 + fontHeight,
                        Graphics.LEFT | Graphics.TOP);
                this.drawTextLines(g1, wrapText(strings[270], 236),
                        4, fontHeight * 3, true);
                ++screen;
            }
                // falls through
            case 101:
                if (keyEvent == 1) {
                    screen -= 1;
                }
                break;
            case 102:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                screen = 50;
                break;
            case 199:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                this.drawTextLines(g1, wrapText(messageText, 236),
                        4, 18,
                        false);
                break;
            case 1000: {
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                int rowHeight = fontHeight + 4;
                this.barY = 2 * fontHeight + fontHeight * (menuOffset << 2);
                g1.setColor(255, 0, 0);
                g1.drawString(strings[304], (240 - font.stringWidth(strings[304])) / 2, this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.fillRect((15 - 13), this.barY, 234 - 14, rowHeight);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[303] + " 1",
                        (234 - 14 - font.stringWidth(strings[303] + " 1")) / 2,
                        2 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[303] + " 2",
                        (234 - 14 - font.stringWidth(strings[303] + " 1")) / 2,
                        2 * fontHeight + 4 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString("约翰史密斯", (234 - 14 - font.stringWidth("John Smith")) / 2,
                        3 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[320],
                        (234 - 14 - font.stringWidth(strings[320])) / 2,
                        4 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString("简多伊", (234 - 14 - font.stringWidth("Jane Doe")) / 2,
                        7 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[321],
                        (234 - 14 - font.stringWidth(strings[321])) / 2,
                        8 * fontHeight + this.textTop,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[165],
                        234 - 14, 2 * fontHeight,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[169],
                        234 - 14, 6 * fontHeight,
                        Graphics.LEFT | Graphics.TOP);
                break;
            }
            case 1004:
                this.helpScreen.draw(g1);
                break;
            case 1005:
                this.aboutScreen.draw(g1);
                break;
            case 1007:
                drawQuitPrompt(g1);
                break;
            case 1008:
                this.drawExitScreen(g1);
                break;
            case 1009:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);

                g1.drawImage(images[137], 10, 15,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[139], 120,
                        277, Graphics.HCENTER | Graphics.TOP);

                g1.setColor(255, 255, 255);
                String soundStatus = soundOn ? strings[288] : strings[287];
                this.barY = 116 + fontHeight * 3;
                g1.setColor(177, 18, 201);
                g1.fillRect(0, this.barY, getWidth(), fontHeight + 4);

                g1.drawImage(images[149],
                        2, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[150],
                        226, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(0, 0, 0);
                if (unlockFlags[132] == 0 && menuIndex == 1) {
                    g1.setColor(127, 127, 127);
                }
                if (menuIndex == 2) {
                    g1.setColor(16711680);
                }
                g1.drawString(soundStatus,
                        (240 - font.stringWidth(soundStatus)) / 2,
                        this.barY + textTop - 1,
                        Graphics.LEFT | Graphics.TOP);

                if (unlimitedMode) {
                    g1.setColor(255, 255, 255);
                    g1.drawString(strings[300],
                            (240 - font.stringWidth(strings[300])) / 2,
                            this.barY + textTop + (fontHeight << 1),
                            Graphics.LEFT | Graphics.TOP);
                }
                g1.setColor(0, 255, 0);
                break;
            default:
                break;
        }
        // The HUD strip from y 252 to 300 is drawn over every screen except the paused one,
        // whenever showHud is 1.
        if (showHud == 1 && screen != -101) {
            ++blinkTimer;
            if (mode == 20 && subMode == 1 || mode == 40 || mode == 80 && subMode == 80 + 1
                    || mode == 80 && subMode == 30 + 1) {
                if (blinkTimer > 50) {
                    blinkTimer = 0;
                }
            } else if (blinkTimer > 10) {
                blinkTimer = 0;
            }
            if (playerData[29] != 0) {
                if (playerData[46 + playerData[29]] == 0 && playerData[62 + playerData[22] - 2] > 0
                        && mode != 80 && mode != 40 && mode != 50 && showHud != 0) {
                    drawShadowText(g1, strings[317], 4, 252);
                }
                if (playerData[46 + playerData[29]] == 0 && playerData[62 + playerData[22] - 2] <= 0
                        && mode != 80 && mode != 40 && mode != 50 && showHud != 0) {
                    drawShadowText(g1, strings[318], 4, 252);
                }
            }
            g1.drawImage(images[28],
                    0, 252,
                    Graphics.LEFT | Graphics.TOP);
            if (playerData[14] >= 0) {
                int iconIndex;
                if (playerData[14] >= 60) {
                    g1.setColor(0, 255, 0);
                    iconIndex = 30;
                } else if (playerData[14] >= 20) {
                    g1.setColor(255, 255, 0);
                    iconIndex = 31;
                } else {
                    g1.setColor(255, 0, 0);
                    iconIndex = 32;
                }
                g1.drawImage(images[iconIndex],
                        160, 252 + 7,
                        Graphics.LEFT | Graphics.TOP);
                ++gaugeFrame;
                if (gaugeFrame > 8) {
                    gaugeFrame = 0;
                }
                // value shown as three digits
                String paddedValue = "00" + playerData[14];
                g1.drawString(
                        paddedValue.substring(paddedValue.length() - 3), 190,
                        252 + fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
                // Only frames 0 to 2 are non-zero. As gaugeFrame cycles through 0 to 8, frames 3
                // to 8 give a zero height and hide image 29, which makes the bar flash.
                short[] barFrames = new short[10];
                barFrames[0] = 35;
                barFrames[1] = 18;
                barFrames[2] = 7;
                int barHeight = barFrames[gaugeFrame] * (6 + ((playerData[69]) / 4 << 1)) / 16;
                g1.fillRect(137, 300 - 6 - barHeight, 13, barHeight + 1);
                if (barHeight != 0) {
                    g1.drawImage(images[29],
                            160 + 4, 276,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            g1.setColor(255, 255, 255);
            g1.drawImage(weaponImage,
                    120 - weaponImage.getWidth(), 252 + (48 - weaponImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);

            if (playerData[22] >= 2) {
                g1.drawImage(images[0],
                        9, 276,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString("x" + playerData[46 + playerData[29]],
                        16 + 1, 252 + fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        // soft key labels
        if (bottomBarState != -1 && bottomBarState != -2) {
            g1.setColor(255, 255, 255);
            g1.fillRect(0, 300, 240, 20);
            g1.setColor(0, 0, 0);
            if (softKeyLabels[0] != null) {
                g1.drawString(softKeyLabels[0],
                        1, 319,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            if (softKeyLabels[1] != null) {
                g1.drawString(softKeyLabels[1],
                        240, 319,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        if (keyEvent == 1) {
            keyEvent = 0;
        }
    }

	private static void drawScriptObjects(Graphics gc, int script) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(drawScripts[script]));
		try {
			// Entries are read until the end of the script ends the loop
			while (true) {
				int x = in.readShort() - cameraX;
				int y = in.readShort() - cameraY;
				short sprite = in.readShort();
				if (x <= 240 && y <= 300 && x + images[sprite].getWidth() >= 0
						&& y + images[sprite].getHeight() >= 0) {
					gc.drawImage(images[sprite], x, y,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		} catch (Exception e) {
		}
	}

	private void enqueueScript(int script) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(drawScripts[script]));
		try {
			// Entries are read until the end of the script ends the loop
			while (true) {
				short col = in.readShort();
				short row = in.readShort();
				int px = isoOriginX - row * 12 + col * 12 - cameraX;
				int py = isoOriginY + row * 12 / 2 + col * 12 / 2 - cameraY;
				enqueueDraw(in.readShort(), px, py, 0);
			}
		} catch (Exception e) {
		}
	}

	private void renderState(Graphics gc) {
		if (drawMode == 0) return;

		// Movement markers around the player
		if (drawMode == 1) {
			bottomBarState = 0;

			gc.setColor(0, 255, 0);
			drawCellIndicator(gc, playerData[1], playerData[2] - 1, 0);
			drawCellIndicator(gc, playerData[1] + 1, playerData[2], 1);
			drawCellIndicator(gc, playerData[1], playerData[2] + 1, 2);
			drawCellIndicator(gc, playerData[1] - 1, playerData[2], 3);
			return;
		}

		if (drawMode == 2) {
			// Mode 2 marks only the current target targetSlots[targetIndex]; mode 10 below marks all
			// targetCount targets. Each object uses 20 ints, with fields 3 and 4 as its position.
			if (targetCount > 0) {
				enqueueDrawAt((short) 33,
						units[20 * targetSlots[targetIndex] + 3] - cameraX + 1,
						units[20 * targetSlots[targetIndex] + 4] - cameraY + 1, 1);
			}
			for (int i = 0; i < 15; i++) {
				if (attackPower[playerData[22]][i] > 0) {
					gc.setColor(55 + (attackPower[playerData[22]][i] << 1), 0, 0);
					// The offset (reachX[i], reachY[i]) is combined with the two
					// per-facing factors picked by playerData[9], in the form of a 2D rotation.
					// Red deepens with power: power 50 gives red 155.
					int dx = reachX[i] * facingCos[playerData[9]]
							- reachY[i] * facingSin[playerData[9]];
					int dy = reachX[i] * facingSin[playerData[9]]
							+ reachY[i] * facingCos[playerData[9]];
					drawTileMarker(gc, playerData[1] + dx, playerData[2] + dy);
				}
			}
			return;
		}

		if (drawMode == 10) {
			for (int i = 0; i < 15; i++) {
				if (attackPower[playerData[22]][i] > 0) {
					gc.setColor(55 + (attackPower[playerData[22]][i] << 1), 0, 0);
					int dx = reachX[i] * facingCos[playerData[9]]
							- reachY[i] * facingSin[playerData[9]];
					int dy = reachX[i] * facingSin[playerData[9]]
							+ reachY[i] * facingCos[playerData[9]];
					drawTileMarker(gc, playerData[1] + dx, playerData[2] + dy);
				}
			}
			for (int i = 0; i < targetCount; i++) {
				enqueueDrawAt((short) 33,
						units[20 * targetSlots[i] + 3] - cameraX + 1,
						units[20 * targetSlots[i] + 4] - cameraY + 1, 1);
			}
		}
	}

	private static void drawTileMarker(Graphics gc, int x, int y) {
		try {
			if (mapTiles[x][y] < 0) {
				return;
			}
			int px = x - playerData[1];
			int py = y - playerData[2];

			gc.drawImage(images[148],
					120 - py * 12 + px * 12 - 8,
					150 + py * 6 + px * 6 - 4,
					Graphics.TOP | Graphics.LEFT);
		} catch (Exception e) {
		}
	}

	private static void drawCellIndicator(Graphics gc, int x, int y,
										  int direction) {
		try {
			// Blocked cells (nonzero occupancy) and empty cells get no indicator. Directions other
			// than 0 to 3 draw nothing.
			if (mapTiles[x][y] < 0 || occupancy[x][y] != 0) {
				return;
			}
			int offX = x - playerData[1];
			int offY = y - playerData[2];

			int px = 120 - offY * 12 + offX * 12 - 2;

			int py = 150 + offY * 6 + offX * 6 - 2;
			switch (direction) {
				case 0:
					gc.drawImage(images[144], px, py,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 1:
					gc.drawImage(images[145], px, py,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 2:
					gc.drawImage(images[146], px, py,
							Graphics.TOP | Graphics.LEFT);
					break;
				case 3:
					gc.drawImage(images[147], px, py,
							Graphics.TOP | Graphics.LEFT);
					break;
			}
		} catch (Exception e) {
		}
	}

	private static void enqueueDraw(short sprite, int px, int py, int layer) {
		try {
			int idx = drawQueueSizes[py / 6] + (py / 6) * 30;
			drawQueue[idx++] = sprite;
			drawQueue[idx++] = (short) px;
			drawQueue[idx] = (short) (py - layer);
			drawQueueSizes[py / 6] += 3;
		} catch (Exception e) {
		}
	}

	private static void enqueueDrawAt(short sprite, int px, int py, int slot) {
		try {
			int idx = drawQueueSizes[slot] + slot * 30;
			drawQueue[idx++] = sprite;
			drawQueue[idx++] = (short) px;
			drawQueue[idx] = (short) py;
			drawQueueSizes[slot] += 3;
		} catch (Exception e) {
		}
	}

	private static void flushDrawQueue(Graphics gc) {
		int x = 0;
		int y = 0;
		for (int i = 0; i < 50; i++) {
			if (drawQueueSizes[i] != 0) {
				for (int j = 0; j < drawQueueSizes[i]; j += 3) {
					int idx = j + i * 30;
					short sprite = drawQueue[idx];
					// The anchor offset is looked up with the queued sprite id, before any
					// substitution below, as pairs spriteAnchors[2*id] and spriteAnchors[2*id+1].
					// Entries entirely outside the 240x300 area are skipped.
					if ((x = drawQueue[idx + 1] - spriteAnchors[drawQueue[idx]
							<< 1]) <= 240
							&& x + images[sprite].getWidth() >= 0
							&& (y = drawQueue[idx + 2]
							- spriteAnchors[(drawQueue[idx]
							<< 1)
							+ 1]) <= 300
							&& y + images[sprite].getHeight() >= 0) {
						// Sprite set of variant 1
						if (playerData[20] == 1) {
							switch (sprite) {
								case 5:
									sprite = 17;
									break;
								case 6:
									sprite = 151;
									break;
								case 7:
									sprite = 152;
									break;
								case 8:
									sprite = 153;
									break;
								case 9:
									sprite = 154;
									break;
								case 10:
									sprite = 155;
									break;
								case 11:
									sprite = 156;
									break;
								case 12:
									sprite = 157;
									break;
								case 13:
									sprite = 158;
									break;
								case 14:
									sprite = 159;
									break;
								case 15:
									sprite = 160;
									break;
								case 16:
									sprite = 161;
									break;
								case 17:
									if (playerData[68] == 43) {
										sprite = 7;
									} else {
										sprite = 6;
									}
									break;
								case 18:
									sprite = 162;
									break;
								case 132:
									sprite = 179;
									break;
								case 133:
									sprite = 180;
									break;
								case 134:
									sprite = 181;
									break;
								case 135:
									sprite = 182;
									break;
								case 136:
									sprite = 183;
									break;
							}
						}
						// Replacement sprites while draw state is 1002 or 10
						if (bottomBarState == 1002 && playerData[20] == 0) {
							switch (sprite) {
								case 5:
								case 9:
								case 13:
									sprite = 171;
									break;
								case 6:
								case 10:
								case 14:
									sprite = 172;
									break;
								case 7:
								case 11:
								case 15:
									sprite = 173;
									break;
								case 8:
								case 12:
								case 16:
									sprite = 174;
									break;
							}
						}
						if (bottomBarState == 1002 && playerData[20] != 0) {
							switch (sprite) {
								case 17:
								case 154:
								case 158:
									sprite = 175;
									break;
								case 151:
								case 155:
								case 159:
									sprite = 176;
									break;
								case 152:
								case 156:
								case 160:
									sprite = 177;
									break;
								case 153:
								case 157:
								case 161:
									sprite = 178;
									break;
							}
						}
						if (bottomBarState == 10 && playerData[20] == 0) {
							switch (sprite) {
								case 5:
								case 9:
								case 13:
									sprite = 164;
									break;
								case 6:
								case 10:
								case 14:
									sprite = 166;
									break;
								case 7:
								case 11:
								case 15:
									sprite = 165;
									break;
								case 8:
								case 12:
								case 16:
									sprite = 163;
									break;
							}
						}
						if (bottomBarState == 10 && playerData[20] != 0) {
							switch (sprite) {
								case 17:
								case 154:
								case 158:
									sprite = 168;
									break;
								case 151:
								case 155:
								case 159:
									sprite = 170;
									break;
								case 152:
								case 156:
								case 160:
									sprite = 169;
									break;
								case 153:
								case 157:
								case 161:
									sprite = 167;
									break;
							}
						}
						try {
							switch (sprite) {
								// Hidden while draw state is 10 or 1002
								case 37:
								case 38:
								case 39:
								case 40:
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
								case 46:
								case 47:
								case 48:
									if (bottomBarState != 10 && bottomBarState != 1002) {
										gc.drawImage(images[sprite], x, y,
												Graphics.TOP
														| Graphics.LEFT);
									}
									break;
								default:
									switch (sprite) {
										case 171:
										case 175:
											gc.drawImage(images[sprite], x - 7,
													y,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										case 179:
											gc.drawImage(images[sprite], x + 1,
													y - 7,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										case 183:
											gc.drawImage(images[sprite], x + 5,
													y - 12,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										case 180:
											gc.drawImage(images[sprite], x,
													y - 9,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										case 181:
											gc.drawImage(images[sprite], x - 6,
													y - 10,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										case 182:
											gc.drawImage(images[sprite], x + 1,
													y - 9,
													Graphics.TOP
															| Graphics.LEFT);
											break;
										default:
											gc.drawImage(images[sprite], x, y,
													Graphics.TOP
															| Graphics.LEFT);
									}
							}
						} catch (Exception e) {
							System.out.println("drawPrim prob: o: " + sprite
									+ " " + e);
						}
					}
				}
				drawQueueSizes[i] = 0;
			}
		}
	}

	private static void drawMapLayer(Graphics gc, int layer) {
		// layerOriginX and layerOriginY hold each layer's pixel origin. Truncating / and % still
		// place tiles correctly for negative scroll. For example, scroll -17 gives start -1 and offset
		// -5, so tile 0 lands at x 17.
		int scrollX = cameraX - layerOriginX[layer];
		int scrollY = cameraY - layerOriginY[layer];
		int tileStartX = scrollX / 12;
		int tileStartY = scrollY / 12;
		int tileOffsetX = scrollX % 12;
		int tileOffsetY = scrollY % 12;
		int tilesHigh = 22;
		int tilesWide = 22;
		for (int j = tilesHigh; j >= 0; j--) {
			for (int i = tilesWide; i >= 0; i--) {
				if (i + tileStartX >= 0 && j + tileStartY >= 0
						&& i + tileStartX < layerWidths[layer]
						&& j + tileStartY < layerHeights[layer]
						&& layerTiles[layer][i + tileStartX
						+ (j + tileStartY) * layerWidths[layer]] >= 0) {
					int bx = i * 12 - tileOffsetX;
					int by = j * 12 - tileOffsetY;
					int tid = layerTiles[layer][i + tileStartX
							+ (j + tileStartY) * layerWidths[layer]];
					gc.drawImage(tileImages[tid], bx, by,
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	private static void initLevel(int variant) {
		// Allocate state arrays
		playerData = new int[96];
		units = new int[160];
		stageData = new int[94];
		eventLatches = new byte[4];

		playerData[21] = 0;
		playerData[0] = 1;
		playerData[20] = variant;

		for (int i = 0; i < 16; i++) {
			unlockFlags[i + 100] = 0;
		}

		switch (variant) {
			case 0: {
				playerData[1] = 1;
				playerData[2] = 1;
				playerData[9] = 1;
				playerData[68] = 0;
				unlockFlags[102] = 1;
				break;
			}
			case 1: {
				playerData[1] = 3;
				playerData[2] = 13;
				playerData[9] = 0;
				playerData[68] = 12;
				unlockFlags[101] = 1;
				break;
			}
		}
		int[] noWeapons = new int[]{-1, -1, -1, -1,
				-1, -1, -1, -1,
				-1, -1, -1, -1,
				-1, -1, -1, -1};
		System.arraycopy(noWeapons, 0, playerData, 29, noWeapons.length);
		System.arraycopy(new int[16], 0, playerData, 46, 16);

		playerData[45] = 0;

		// Collect the unlocked slots
		int sel = 0;
		for (int i = 0; i < 16; i++) {
			if (unlockFlags[i + 100] != 0) {
				if (i == 2 && variant == 0) {
					sel = playerData[45];
				}
				if (i == 1 && variant == 1) {
					sel = playerData[45];
				}
				playerData[29 + playerData[45]++] = i;
				playerData[i + 46] = weaponStats[i * 5 + 2];
			}
		}
		// Move the variant's own slot to the front
		playerData[sel + 29] = playerData[29];

		if (variant == 0) {
			playerData[29] = 2;
		} else {
			playerData[29] = 1;
		}

		// This reallocates eventLatches and stageData again, so only these later arrays survive.
		eventLatches = new byte[6];

		for (int i = 0; i < 100; i++) {
			unlockFlags[i] = 0;
		}

		stageData = new int[94];

		final int[] noItems = new int[]{-1, -1, -1, -1, -1};
		System.arraycopy(noItems, 0, playerData, 23, noItems.length);
		System.arraycopy(new int[6], 0, playerData, 62, 6);
		playerData[28] = 0;

		playerData[22] = 2;
		playerData[14] = 100;
		playerData[69] = 0;
		playerData[80] = 0;
		drawMode = 0;
		level = minLevel;
	}

	private void loadResources() {
		int x = 0;
		int y = 0;
		int ht = 0;
		int part = 0;

		DataInputStream in = null;
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream("p"));
			skipBytes(in, 4);
			drawScripts = new byte[in.readShort()][];
			for (x = 0; x < drawScripts.length; x++) {
				y = in.readShort();
				drawScripts[x] = new byte[y];
				in.readFully(drawScripts[x], 0, y);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("c"));
			skipBytes(in, 4);
			mapScripts = new byte[in.readUnsignedShort()][];
			for (x = 0; x < mapScripts.length; x++) {
				ht = in.readShort();
				mapScripts[x] = new byte[ht];
				in.readFully(mapScripts[x], 0, ht);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("b"));
			skipBytes(in, 4);
			layerTiles = new byte[in.readShort()][];
			layerWidths = new int[layerTiles.length];
			layerHeights = new int[layerTiles.length];
			layerOriginX = new int[layerTiles.length];
			layerOriginY = new int[layerTiles.length];

			for (x = 0; x < layerTiles.length; x++) {
				layerWidths[x] = in.readShort();
				layerHeights[x] = in.readShort();
				layerOriginX[x] = in.readShort();
				layerOriginY[x] = in.readShort();
				part = layerWidths[x] * layerHeights[x];
				layerTiles[x] = new byte[part];
				in.readFully(layerTiles[x], 0, part);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("o"));
			skipBytes(in, 4);
			spriteAnchors = new byte[288];
			in.readFully(spriteAnchors, 0, 288);
			in.close();
		} catch (Exception e) {
			try {
				in.close();
			} catch (Exception closeError) {
			}
		}

	}

	private static void skipBytes(DataInputStream in, int count) {
		try {
			for (int n = 0; n < count; n++) {
				in.read();
			}
		} catch (Exception e) {
		}

	}

	private void loadImages() {
		// Show loading progress
		loadSteps = 0;
		repaint();
		serviceRepaints();

		int totalImages = 296;
		int baseOffset;
		DataInputStream in = null;
		this.imageOffsets = new int[totalImages + 1];
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream("img"));
			for (int i = 0; i < totalImages; i++) {
				this.imageOffsets[i] = in.readInt();
			}
			// Offsets are absolute within the resource; imageBytes holds the bytes from the first
			// offset up to this end offset.
			this.imageOffsets[totalImages] = 130223;
			baseOffset = this.imageOffsets[totalImages] - this.imageOffsets[0];
			this.imageBytes = new byte[baseOffset];
			for (int i = 0; i < this.imageBytes.length; i++) {
				this.imageBytes[i] = in.readByte();
			}
		} catch (Exception e) {

		}

		try {
			in.close();
		} catch (Exception e) {
		}

		// loadSteps counts loading steps for the progress display. serviceRepaints forces each step
		// to paint right away.
		loadSteps += 1;
		repaint();
		serviceRepaints();

		// Create main sprite array
		images = new Image[184];
		int loadIdx;
		for (loadIdx = 0; loadIdx < images.length; loadIdx++) {
			images[loadIdx] = loadSprite(loadIdx);
			loadSteps += 1;
			repaint();
			serviceRepaints();
		}

		// Create tile array
		tileImages = new Image[96];
		for (loadIdx = 0; loadIdx < tileImages.length; loadIdx++) {
			tileImages[loadIdx] = loadSprite(loadIdx + 201);
			loadSteps += 1;
			repaint();
			serviceRepaints();
		}
	}

	private Image loadSprite(int index) {
		Image spriteImage;
		try {
			int length = imageOffsets[index + 1] - imageOffsets[index];
			// The stored offsets are absolute, so the first offset is subtracted to index into
			// imageBytes. A failed decode yields null.
			spriteImage = Image.createImage(imageBytes,
					imageOffsets[index] - imageOffsets[0], length);
		} catch (Exception e) {
			spriteImage = null;
		} finally {
			System.gc();
		}
		return spriteImage;
	}

	private static void drawShadowText(Graphics gc, String text,
									   int x, int y) {
		gc.setColor(255, 255, 0);
		gc.drawString(text, 4 + 1, 252 + 1 - fontHeight,
				Graphics.TOP | Graphics.LEFT);
		gc.drawString(text, 4 + 1, 252 - 1 - fontHeight,
				Graphics.TOP | Graphics.LEFT);
		gc.drawString(text, 4 - 1, 252 + 1 - fontHeight,
				Graphics.TOP | Graphics.LEFT);
		gc.drawString(text, 4 - 1, 252 - 1 - fontHeight,
				Graphics.TOP | Graphics.LEFT);
		gc.setColor(0xff0000);
		gc.drawString(text, 4, 252 - fontHeight,
				Graphics.TOP | Graphics.LEFT);
	}

	private void drawWrappedText(Graphics gc, String text,
								 int maxWidth, int maxHeight, int x, int y) {
		// pageLines is the number of visible lines, firstLine the first visible line and lineCount
		// the total. For example, height 60 with font height 15 shows 4 lines. Cached dialogLines take
		// precedence over text.
		pageLines = maxHeight / fontHeight;
		String[] lines;
		if (dialogLines != null) {
			lines = dialogLines;
		} else {
			lines = wrapText(text, maxWidth);
		}
		lineCount = lines.length;
		gc.setColor(0xffffff);
		if (firstLine < lineCount) {
			int y2 = y;
			for (int i = firstLine; i < firstLine + pageLines; i++) {
				if (i >= lines.length) {
					break;
				}
				gc.drawString(lines[i], x, y2,
						Graphics.TOP | Graphics.LEFT);
				y2 += fontHeight;
			}
		}
	}

	private static void drawTextLines(Graphics gc, String[] lines,
									  int x, int y, boolean center) {
		int dy = y;
		gc.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			if (center) {
				gc.drawString(lines[i], (240 - font.stringWidth(lines[i])) / 2, dy,
						Graphics.TOP | Graphics.LEFT);
			} else {
				gc.drawString(lines[i], x, dy, Graphics.TOP
						| Graphics.LEFT);
			}
			dy += fontHeight;
		}

	}

	private static String[] wrapText(String text, int width) {
		int start = 0;
		int wordEnd = 0;
		int resultIdx = 0;

		String[] lines = new String[100];

		for (int cur = 0; cur < text.length(); cur++) {
			if (font.stringWidth(text.substring(start, cur)) >= width) {
				lines[resultIdx++] = text.substring(start, wordEnd);
				start = wordEnd;
			} else if (text.charAt(cur) == '\n') {
				lines[resultIdx++] = text.substring(start, cur);
				start = cur;
			}

			wordEnd = cur;
		}

		if (font.stringWidth(text.substring(start, text.length() - 1)) >= width) {
			if (wordEnd > start) {
				lines[resultIdx++] = text.substring(start, wordEnd);
			}

			start = wordEnd;
		}

		lines[resultIdx++] = text.substring(start);
		String[] result = new String[resultIdx];
		System.arraycopy(lines, 0, result, 0, result.length);

		return result;
	}

	private void setLabel(int side, String text) {
		// softKeyLabels has two entries, so only indices 0 and 1 are valid.
		this.softKeyLabels[side] = text;
	}

	private final void loadTexts(int idx) {
		int state = 0;
		int textIdx = 0;
		strings = new String[342];
		DataInputStream in = null;
		String line;
		try {
			in = new DataInputStream(
					this.getClass().getResourceAsStream("all.txt"));

			for (state = 0; state < 5; state++) {
				in.readUTF();
			}

			// Reads until the end of the file ends the loop
			while ((line = in.readUTF()) != null) {
				strings[textIdx] = line;
				textIdx++;
			}
		} catch (Throwable e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	static Main getMain(GameScreen sc) {
		return sc.midlet;
	}
}
