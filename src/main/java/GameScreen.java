import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * 游戏主界面 继承GameCanvas类并实现Runnable接口
 */
final class GameScreen extends GameCanvas implements Runnable {
	private static final int[] codeDigits = { 55, 51, 55, 52, 52 };

	private int cheatIndex = 0;

	private boolean paused = false;
	
	private boolean active = true;

	private boolean needsRedraw;

	private boolean debugGrid;

	/**
	 * Set only inside the fontHeight initializer below. Static initializers run in source order,
	 * so both are ready once the class loads. Font.getFont(0, 0, 8) asks for the system face,
	 * plain style, small size.
	 */
	private static Font font;
	
	// 载入字体的同时取得字高
	private static final int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
	

	private boolean visible = true;

	private byte[] buffer2;

	private Main midlet;

	// 标签
	private String[] labels = { " ", " " };
	
	private int lastKey = 0;
	
	private int tickCount = 0;
	
	private Player bgmPlayer;
	
	/**
	 * Kept in the order the code indexes them: two stage tracks, then the game-over track.
	 */
	private String[] bgmFiles = { "/bgm_d_1.mid", "/bgm_d_2.mid", "/bgm_gameover1.mid" };
	
	private int loadProgress;
	
	private int stage;
	
	private String message;
	
	private String savedLabelRight;
	
	private int savedIndex;
	
	private boolean gameOver = false;

	private MenuPanel helpScreen;

	private MenuPanel aboutScreen;

	// 后台缓冲区
	private Image backBuffer = null;

	private int[] imageOffsets;

	private static int bottomBarState;

	private static String[] strings;

	private int bestScore;

	/**
	 * -1 is not an index into bgmFiles, so it never equals a real track index and the first song
	 * request does not look like a repeat.
	 */
	private int lastSong = -1;

	private int cameraX = 0;

	private int cameraY = 0;

	private int mapIndex = 0;
	
	private String[] dialogLines;
	
	private boolean canAfford = false;
	
	private int maxLives = 3;	
	
	private int bannerY = 0;

	private static Graphics graphics;

	/**
	 * Static, so it is shared by every GameScreen instance and keeps its contents when a new
	 * screen is created. Its 10240 bytes are fixed at class load.
	 */
	private static byte[] buffer = new byte[10240];

	/**
	 * One generator, seeded once when the class loads, is shared by all instances.
	 */
	private static Random random = new Random();

	private static int keyCode;

	private static String currentLevel;

	private static int frameCounter;

	private static long lastFrameTime;

	private static int difficulty;

	private static Image[] tileImages;

	private static Image[] images;

	private static byte[] mapData;

	private static int cameraX2;

	private static int cameraY2;

	private static int frameDelay;

	private static boolean inputConsumed = false;
	
	private static byte[][] mapTiles;
	
	private static byte[][] flags;
	
	private static int mapRows;
	
	private static int mapCols;
	
	private static int isoOriginX;
	
	private static int enemyCount;
	
	private static int itemCount;
	
	private static int bulletCount;
	
	private static int hitCount;

	private static int animFrame;

	private static int soundId;
	
	private static Image arrowImage;
	
	private static int[] enemyX;
	
	private static int[] enemyY;
	
	private static String[] menuItems;
	
	private static byte[] flags2;
	
	private static int keyEvent;
	
	private static int menuOffset;
	
	private static int menuCount;
	
	private static int menuPage;
	
	public static boolean soundOn;
	
	private int pendingAction = 0;
	
	private static int pendingItem;

	private static int counter;
	
	private static int[] levelThresholds;
	
	private static short[] bets;

	private static short[][] attackPower;

	private static short[] unitStats;
	
	private static short[] itemTypes;

	private static short[][] lengthTable;
	
	private static short[][] floorTiles;

	private static short[][][] animFrames;

	private static short[][] aiActionTable;

	private static short[] enemyHp;
	
	private static short[] enemyDamage;
	
	private static short[] enemySpeed;
	
	private static short[][] levelData;
	
	private static short[] capacity;
	
	private static short[][] eventTables;
	
	private static int[] dirX;
	
	private static int[] ammoCounts;
	
	private static byte[][] animFrames2;
	
	private static int[] layerWidths;
	
	private static int[] bossHp;
	
	private static int[] hitBoxes;
	
	private static int[] cooldowns;
	
	private static byte[][] drawScripts;
	
	private static byte[][] auxScripts;
	
	private static short[] drawQueue;
	
	private static short[] drawQueueSizes;
	
	private static int cameraScrollX;
	
	private static int cameraScrollY;

	private static int menuSelection;

	private static int itemNum;

	private static int messageIndex;

	private static int messageTimer;

	private static int scrollY;

	private static int cursorX;

	private static int cursorY;

	private static int targetX;

	private static int targetY;

	private static int playerX;

	private static int playerY;

	private static int playerDir;

	private static int playerHp;

	private static int ammo;

	private static int weaponIndex;

	private static int timer;

	private static byte[] dataBytes;

	private static int[] objectPositions;

	private static int[] playerData;

	private static int[][] grid;

	private static int[] columnHeights;

	private static int[] columnCounts;

	private static int[] cooldowns2;

	private static int currentIndex;

	private static int activeUnit;

	private static int menuResult;

	/**
	 * Headings in 【】 are each followed by one or more value lines. Long values run across several
	 * consecutive entries.
	 */
	private final String[] infoStrings = { "【游戏名称】", "生化危机-绝密报告4",
			"【版本】", "1.0", "【开发商】"

			, "ACME", "【发行商】", "ACME公司授权示例互动", "（某市）科技有限公司在", "中国大陆从事本游戏的商",
			"业运行。示例互动（某市）", "科技有限公司同时负责处", "理本游戏的运行的相关客", "服服务及技术支持。", "【客服电话】",
			"000-00000000", "【客服邮箱】", "service@publisher.example" };

	/**
	 * Each entry is a fragment of one running text that is cut mid-sentence. Reordering, inserting
	 * or removing an entry garbles the hint.
	 */
	private final String[] hintStrings = { "使用上和下键(2或8)向前",
			"向后移动.使用左、右键(", "或4和6)左右转身使用1和", "3键回避.使用选择键（5）",
			"瞄准敌人，然后射击.在", "武器瞄准的目标时，使用.",
			"0键后退使用左软键检查.", "项目和门使用左软键调查", "物品及你发现的门" };

	private boolean muted;

	private boolean vibrate;
}
