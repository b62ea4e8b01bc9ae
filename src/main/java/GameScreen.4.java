import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas driven by its own loop thread. Almost all state is static, so every instance shares
 * it. The loop is a state machine: mode picks the screen or phase, subMode is the step inside it,
 * and each frame runs one step. Object data lives in objectPositions as 8 slots of 20 ints each,
 * so slot s starts at index s * 20. That is why the new-game reset allocates exactly 160.
 */
final class GameScreen extends GameCanvas implements Runnable {
    private static final int[] keySequence = {55, 51, 55, 52, 52};
    private int tickCount = 0;
    private boolean paused = !true;
    private boolean active = true;
    private boolean needsRedraw;
    private boolean debugGrid;
    /**
     * Loaded once at class initialisation. fontHeight is taken from this same font at that time.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int fontHeight = font.getHeight();
    private boolean visible = true;
    private byte[] buffer2;
    private Main midlet;
    private int stage;
    private MenuPanel helpScreen;
    private MenuPanel aboutScreen;
    private static int bottomBarState;
    private static String[] strings;
    private int bestScore;
    private int lastSong = -1;
    private int cameraX = 0;
    private int cameraY = 0;
    private int mapIndex = 0;
    private String[] dialogLines;
    private boolean canAfford = false;
    private static Graphics graphics;
    /**
     * A shared scratch array of byte-sized indices, filled by the pause menu lists. Only its first
     * entries up to the list length are meaningful.
     */
    private static byte[] buffer = new byte[10240];
    private static Random random = new Random();
    private static int keyCode;
    private static String currentLevel;
    private static int showHud;
    private static long lastFrameTime;
    private static Image[] images;
    private static int frameDelay;
    private static boolean inputConsumed = false;
    private static byte[][] mapTiles;
    private static byte[][] flags;
    private static int itemCount;
    private static int bulletCount;
    private static int hitCount;
    private static int animFrame;
    private static int soundId;
    private static int[] enemyX;
    private static int[] enemyY;
    private static String[] menuItems;
    private static byte[] flags2;
    private static int keyEvent;
    private static int menuOffset;
    private static int menuCount;
    private static int menuPage;
    public static boolean soundOn;
    private static int pendingItem;
    private static int counter;
    private static int[] levelThresholds;
    private static short[] bets;
    private static short[][] attackPower;
    private static short[] unitStats;
    private static short[] itemTypes;
    private static short[][] floorTiles;
    private static short[][][] animFrames;
    private static short[][] aiActionTable;
    private static short[] enemyHp;
    private static short[] enemyDamage;
    private static short[] enemySpeed;
    private static short[] capacity;
    private static int[] dirX;
    private static int[] ammoCounts;
    private static byte[][] auxScripts;
    private static short[] drawQueue;
    private static short[] drawQueueSizes;
    private static int cameraScrollX;
    private static int cameraScrollY;
    private static int mode;
    private static int subMode;
    private static int pendingAction2;
    private static int dialogMode;
    private static int headerRow;
    private static int cursorRow;
    private static int cost;
    private static int actionTimer;
    private static int activeFlag;
    private static int animCounter;
    private static int heroDir;
    private static int drawMode;
    private static int refreshFlag;
    private static int minLevel;
    private static int level;
    private static byte[] unlockFlags;
    private static int[] objectPositions;
    private static int[] playerData;
    private static int[][] grid;
    private static int[] columnHeights;
    private static int[] columnCounts;
    private static int[] cooldowns2;
    private static int currentIndex;
    private static int activeUnit;
    private static int pendingResult;

    // Main loop: polls input and advances the game state machine once per frame.
    public final void run() {
        // Checked once, before any set-up: if keyCode is -7 when the thread starts, the MIDlet is
        // shut down.
        if (keyCode == -7) {
            midlet.shutdown();
        }
        drawQueue = new short[1500];
        drawQueueSizes = new short[50];
        graphics = getGraphics();
        // Mode -2 loads the texts and labels, then moves to mode 0 on the next frame.
        mode = -2;
        bottomBarState = -2;
        subMode = 0;
        currentLevel = "";
        // One pass is one frame. Inside the mode switch, continue ends the frame. Only modes 31
        // and 32 break out to the check after the switch. The inner breaks in modes 20 and 21 go
        // to the targeting code and the object scan that follow their own step switches, not to
        // the end of the frame.
        mainLoop: while (visible) {
            try {
                Thread.yield();
                if (!paused) {
                    // When not paused, frames are at least frameDelay ms apart by spinning on
                    // yield. Paused skips that spacing and also skips the ammo and health
                    // deductions guarded by !paused below.
                    if (System.currentTimeMillis() - lastFrameTime < frameDelay) {
                        continue;
                    }
                    lastFrameTime = System.currentTimeMillis();
                }
                // Star and pound are tested against keyCode as the previous frame left it, before
                // takeKey replaces it.
                if (keyCode == 42) {
                    needsRedraw = !needsRedraw;
                }
                if (keyCode == 35) {
                    debugGrid = !debugGrid;
                }
                // Painting happens before the new key is read, so each frame shows the state left
                // by the previous step.
                repaint();
                serviceRepaints();
                // keyCode is replaced every frame, so a key is seen by one step only. Steps that
                // set it to -1 keep the star and pound checks from seeing a stale key on the next
                // frame.
                keyCode = takeKey();
                switch (mode) {
                    case -101:
                        resumeAfterDelay();
                        continue;
                    case -2:
                        loadTexts(0);
                        setLabel(0, "");
                        setLabel(1, strings[280]);
                        mode = 0;
                        bottomBarState = -1;
                        pendingAction2 = -1;
                        continue;
                    case 0:
                        try {
                            loadImages();
                        } catch (Exception ex) {
                            new StringBuffer("run ").append(ex).toString();
                            midlet.shutdown();
                        }
                        menuItems[0] = "\u5f00\u59cb\u6e38\u620f";
                        menuItems[1] = strings[316];
                        menuItems[2] = "\u66f4\u591a\u6e38\u620f";
                        menuItems[3] = soundOn ? strings[288] : strings[287];
                        menuItems[4] = "\u5e2e\u52a9";
                        menuItems[5] = "\u5173\u4e8e";
                        bottomBarState = 0;
                        // The next mode is set before loadResources and the image reloads. An
                        // exception caught below still leaves the menu sequence running.
                        mode = 6;
                        loadResources();
                        try {
                            // A slot is reloaded only if it was filled. It is cleared first, so if
                            // createImage throws, the slot stays null and the catch moves on.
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
                            loadGame(0);
                            menuPage = 0;
                            pendingAction2 = 10;
                            showHud = 0;
                            refreshFlag = 0;
                            menuOffset = 0;
                            // Unlock flag 132 decides which of two labels heads the menu. When it
                            // is set, menuCount is 1.
                            menuItems[0] = unlockFlags[132] == 0 ? strings[314] : strings[315];
                            if (unlockFlags[132] != 0) {
                                menuCount = 1;
                            }
                            setLabel(1, strings[280]);
                            setLabel(0, "\u9009\u62e9");
                            mode++;
                            keyCode = -1;
                            bottomBarState = 10;
                            continue;
                        }
                    case 11:
                        updateMenu();
                        continue;
                    case 15:
                        {
                            // Mode 15 resumes from save slot 0 and goes straight to the turn loop.
                            // Mode 16 starts a level and reaches it through the map set-up in mode
                            // 19.
                            frameDelay = 100;
                            loadGame(0);
                            refreshFlag = 1;
                            mode = 20;
                            pendingAction2 = 0;
                            loadMap(playerData[68]);
                            // Every live saved object (word 0 non-zero) is stamped into the
                            // occupancy grid at its saved cell (words 1 and 2) as kind 1 with its
                            // slot number.
                            for (int i = 0; i < playerData[71]; i++) {
                                if (objectPositions[i * 20] != 0) {
                                    // occupancy cell: the upper bits hold the kind, the low five bits the slot
                                    flags[objectPositions[i * 20 + 1]][objectPositions[i * 20 + 2]] = (byte) (i | 0x20);
                                }
                            }
                            // soundId is reset before runStage, so the count it holds afterwards
                            // decides how many grid entries stay live.
                            soundId = 0;
                            runStage(playerData[68]);
                            // Grid entries from soundId up to the eighth are marked empty (field 0
                            // set to 0).
                            for (int slot = soundId; slot < 8; slot++) {
                                grid[slot][0] = 0;
                            }
                            refreshFlag = 0;
                            setImage(playerData[29]);
                            activeFlag = 0;
                            // activeFlag picks the song (0 or 1) and is stored in menuPage, so
                            // later checks switch songs only when it changes.
                            for (int i = 0; i < 8; i++) {
                                if (objectPositions[i * 20] != 0 && objectPositions[i * 20 + 8] == 1) {
                                    activeFlag = 1;
                                }
                            }
                            menuPage = activeFlag;
                            lastSong = menuPage;
                            // soundOn true means muted. Songs start only when it is false, and
                            // switching it to true stops playback.
                            if (!soundOn) {
                                playSong(menuPage);
                            }
                            continue;
                        }
                    case 16:
                        frameDelay = 100;
                        initLevel(playerData[20]);
                        mode = 19;
                        setImage(playerData[29]);
                        lastSong = 0;
                        continue;
                    case 19:
                        menuOffset = 0;
                        loadMap(playerData[68]);
                        mode++;
                        pendingAction2 = 0;
                        soundId = 0;
                        // Object count restarts at 0, so runStage's count decides which slots
                        // stay. Slots past it are emptied just below.
                        playerData[71] = 0;
                        runStage(playerData[68]);
                        for (int i = playerData[71]; i < 8; i++) {
                            objectPositions[i * 20] = 0;
                        }
                        for (int slot = soundId; slot < 8; slot++) {
                            grid[slot][0] = 0;
                        }
                        activeFlag = 0;
                        for (int i = 0; i < 8; i++) {
                            if (objectPositions[i * 20] != 0 && objectPositions[i * 20 + 8] == 1) {
                                activeFlag = 1;
                            }
                        }
                        // Music changes only if the alert state differs from the map just left.
                        if (menuPage != activeFlag) {
                            menuPage = activeFlag;
                            lastSong = menuPage;
                            if (!soundOn) {
                                playSong(menuPage);
                            }
                        }
                        refreshFlag = 0;
                        continue;
                    case 20:
                        switch (subMode) {
                            // Start of the objects' phase, or game over if the player's health
                            // (playerData[14]) has dropped below zero.
                            case -1:
                                setLabel(0, null);
                                if (playerData[14] < 0) {
                                    lastSong = 2;
                                    playSong(2);
                                    mode = 30;
                                    subMode = 0;
                                    continue;
                                }
                                inputConsumed = true;
                                mode++;
                                // Pose index is type * 4 + facing. With type 2 and facing 3 it is
                                // 11.
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                drawMode = 0;
                                subMode = 0;
                                for (int i = 0; i < 8; i++) {
                                    objectPositions[i * 20 + 12] = 0;
                                }
                                continue;
                            case 0:
                                // Each of these scripted events fires once per loaded map. The
                                // unlock flag triggers it and the flags2 latch keeps it from
                                // repeating on later turns.
                                if (unlockFlags[82] == 1 && flags2[0] == 0) {
                                    spawnSprite(4, 4, 4, 4, 4, 0, 12, 40, 36);
                                    flags2[0] = 1;
                                }
                                if (unlockFlags[83] == 1 && flags2[1] == 0) {
                                    spawnSprite(4, 5, 8, 5, 8, 0, 12, 42, 61);
                                    flags2[1] = 1;
                                }
                                if (unlockFlags[63] == 1 && flags2[2] == 0) {
                                    spawnSprite(56, 1, 5, 1, 5, 3, 38, 53, 105);
                                    spawnSprite(56, 1, 6, 1, 5, 3, 38, 54, 104);
                                    flags2[2] = 1;
                                }
                                if (unlockFlags[57] == 1 && flags2[3] == 0) {
                                    spawnSprite(4, 5, 2, 6, 1, -3, 22, 48, 89);
                                    flags2[3] = 1;
                                }
                                if (unlockFlags[93] == 1 && flags2[4] == 0) {
                                    spawnSprite(56, 6, 2, 6, 1, 0, 23, 60, 108);
                                    spawnSprite(55, 5, 2, 6, 1, 0, 23, 61, 109);
                                    spawnSprite(53, 4, 1, 4, 1, 11, 45, 49, 110);
                                    flags2[4] = 1;
                                }
                                if (unlockFlags[94] == 1 && flags2[5] == 0) {
                                    addEnemy(3, 7, 2, 0);
                                    addEnemy(3, 6, 5, 0);
                                    addEnemy(6, 4, 1, 0);
                                    addEnemy(6, 2, 6, 0);
                                    flags2[5] = 1;
                                }
                                // cooldowns2 holds 47 per-map counters, followed by 47 bit masks
                                // at index 47 + map. When a counter is exactly 1, on its last
                                // step, its mask is cleared. Counters then drop by one per turn
                                // and never go below 0. Order matters: the mask test must come
                                // before the decrement, or a counter at 1 would reach 0 without
                                // clearing its mask.
                                for (int i = 0; i < 47; i++) {
                                    if (cooldowns2[i] == 1) {
                                        cooldowns2[i + 47] = 0;
                                    }
                                    if (cooldowns2[i] > 0) {
                                        cooldowns2[i]--;
                                    }
                                    if (cooldowns2[i] <= 0) {
                                        cooldowns2[i] = 0;
                                    }
                                }
                                showHud = 1;
                                pendingAction2 = 20;
                                menuOffset = 0;
                                playerData[70] = 8;
                                drawMode = 1;
                                // itemCount and bulletCount hold the proposed target cell. They
                                // start at the player's own cell, so a turn or a wait moves
                                // nowhere.
                                itemCount = playerData[1];
                                bulletCount = playerData[2];
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                playerData[12] = 0;
                                // A positive mapTiles value under the player is a 1-based index
                                // into the current script row, so it is decremented first. The row
                                // is picked by map + 47 * playerData[20], so each value of
                                // playerData[20] has its own 47 map rows.
                                if ((currentIndex = mapTiles[playerData[1]][playerData[2]]) > 0) {
                                    currentIndex--;
                                    do {
                                        // Script entries are 8 bytes, so entry n starts at n << 3
                                        // (entry 3 starts at 24). Byte 0 is a gating unlock flag,
                                        // where 0 means ungated. Byte 1 is the 1-based next entry,
                                        // where 0 ends the chain. Byte 2 times 10 is the mode 40
                                        // step to start. The chain skips entries whose gate flag
                                        // is already set and takes the first ungated or
                                        // not-yet-unlocked one.
                                        if (auxScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3] == 0
                                                || unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3]] == 0) {
                                            int nextSubMode;
                                            // An eligible entry whose action byte is 0 ends the
                                            // search without starting a script. A non-zero action
                                            // jumps straight into mode 40 this frame.
                                            if ((nextSubMode = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 2] * 10) != 0) {
                                                subMode = nextSubMode;
                                                pendingAction2 = 50;
                                                headerRow = 0;
                                                mode = 40;
                                                continue mainLoop;
                                            }
                                            break;
                                        }
                                    } while ((currentIndex = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 1] - 1) >= 0);
                                }
                                // Checks the cell in front of the player; enemyX holds a dx,dy
                                // pair per facing, indexed by facing << 1. An occupancy kind of 2
                                // (value >> 5) marks an interactive entry. Its low five bits are a
                                // grid index, used later in mode 50.
                                if ((currentIndex = flags[playerData[1] + enemyX[playerData[9] << 1]][playerData[2] + enemyX[(playerData[9] << 1) + 1]]) >> 5 == 2) {
                                    setLabel(0, strings[284]);
                                    enqueueDraw((short) 19, 120, 150, 0);
                                } else if ((currentIndex = mapTiles[playerData[1] + enemyX[playerData[9] << 1]][playerData[2] + enemyX[(playerData[9] << 1) + 1]]) < 0) {
                                    // A negative map tile in front carries a 1-based script index
                                    // in its low seven bits. If those bits are 0 there is nothing
                                    // to read. The index is kept in currentIndex so the confirm
                                    // key can start mode 40 with it.
                                    if ((currentIndex &= 0x7f) != 0) {
                                        setLabel(0, strings[284]);
                                        enqueueDraw((short) 19, 120, 150, 0);
                                    }
                                } else {
                                    currentIndex = 0;
                                    setLabel(0, null);
                                }
                                subMode++;
                                continue;
                            case 1:
                                setLabel(1, strings[283]);
                                // cameraScrollX holds the proposed facing for this turn. Step 2
                                // copies it into playerData[9].
                                cameraScrollX = playerData[9];
                                // The right soft key (-7 here) opens the pause menu at any point
                                // in the player's turn.
                                if (keyCode == -7) {
                                    stopSound();
                                    mode = 80;
                                    subMode = 0;
                                    headerRow = 0;
                                    continue;
                                }
                                // Confirming on an interactive cell in front (currentIndex > 0)
                                // starts that interaction instead of moving.
                                if (currentIndex > 0) {
                                    if (keyCode == -6) {
                                        subMode = 0;
                                        setLabel(0, null);
                                        setLabel(1, null);
                                        // currentIndex holds either a raw occupancy byte of kind 2
                                        // or a 1-based script index. Kind 2 goes to the grid
                                        // interaction in mode 50 with only the low five bits kept.
                                        // Anything else is made 0-based for mode 40.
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
                                // The confirm key (5, or -5) enters targeting. Other keys move or
                                // turn, and with no key the idle countdown runs.
                                if (keyCode != -5 && keyCode != 53) {
                                    // Key 0 spends the turn in place. The target cell and facing
                                    // still equal the current ones, so the move step re-marks the
                                    // same cell.
                                    if (keyCode == 48) {
                                        adjustPlayerStat(-6);
                                        subMode++;
                                        continue;
                                    }
                                    inputConsumed = false;
                                    switch (keyCode) {
                                        case -4:
                                        case 54:
                                            bottomBarState = 10;
                                            // Turning changes only the proposed facing: (facing +
                                            // 1) & 3 one way and (facing + 3) & 3 the other. From
                                            // facing 3 these give 0 and 2.
                                            cameraScrollX = playerData[9] + 1 & 3;
                                            break;
                                        case -3:
                                        case 52:
                                            bottomBarState = 10;
                                            cameraScrollX = playerData[9] + 3 & 3;
                                            break;
                                        case -2:
                                        case 56:
                                            bottomBarState = 10;
                                            // Keys 8 (or -2) step back and keys 2 (or -1) step
                                            // forward along the facing offset. Keys 1 and 3 step
                                            // sideways using the neighbouring facing's offset,
                                            // without turning.
                                            itemCount -= enemyX[playerData[9] << 1];
                                            bulletCount -= enemyX[(playerData[9] << 1) + 1];
                                            break;
                                        case -1:
                                        case 50:
                                            bottomBarState = 10;
                                            itemCount += enemyX[playerData[9] << 1];
                                            bulletCount += enemyX[(playerData[9] << 1) + 1];
                                            break;
                                        case 49:
                                            bottomBarState = 10;
                                            itemCount += enemyX[(playerData[9] + 3 & 3) << 1];
                                            bulletCount += enemyX[((playerData[9] + 3 & 3) << 1) + 1];
                                            break;
                                        case 51:
                                            bottomBarState = 10;
                                            itemCount += enemyX[(playerData[9] + 1 & 3) << 1];
                                            bulletCount += enemyX[((playerData[9] + 1 & 3) << 1) + 1];
                                            break;
                                        default:
                                            inputConsumed = true;
                                            // With no key, playerData[70] counts 8 frames, then
                                            // playerData[69] drops by one, never below 0. So
                                            // standing still slowly lowers it, and each new turn
                                            // restarts the 8-frame count.
                                            if (--playerData[70] <= 0) {
                                                playerData[70] = 8;
                                                if (--playerData[69] < 0) {
                                                    playerData[69] = 0;
                                                }
                                            }
                                            continue;
                                    }
                                    drawMode = 4;
                                    animCounter = 2;
                                    subMode++;
                                    // A turn is committed through step 2 without moving, since the
                                    // target cell is unchanged.
                                    if (cameraScrollX != playerData[9]) {
                                        adjustPlayerStat(1);
                                        continue;
                                    }
                                    // A move into an unoccupied, non-negative tile goes on to step
                                    // 2. A blocked move skips the commit (subMode goes up twice)
                                    // but still ends the turn.
                                    if (flags[itemCount][bulletCount] == 0 && mapTiles[itemCount][bulletCount] >= 0) {
                                        continue;
                                    }
                                    adjustPlayerStat(-2);
                                    subMode++;
                                    continue;
                                }
                                subMode = 10;
                                continue;
                            case 2:
                                // Clears the old cell before marking the new one with 1, the
                                // player's occupancy value. A move in place would otherwise be
                                // erased.
                                flags[playerData[1]][playerData[2]] = 0;
                                playerData[1] = itemCount;
                                playerData[2] = bulletCount;
                                playerData[9] = cameraScrollX;
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                flags[itemCount][bulletCount] = 1;
                                inputConsumed = false;
                                animCounter = 2;
                                subMode++;
                                continue;
                            // mode 21 is the objects' phase, which returns to mode 20 when every
                            // slot has acted.
                            case 3:
                                mode++;
                                subMode = 0;
                                drawMode = 0;
                                continue;
                            // Targeting set-up: this runs once, then step 11 waits for input
                            // through the code after the step switch.
                            case 10:
                                setLabel(1, null);
                                adjustPlayerStat(6);
                                // The pose for aiming: (type + 8) * 4 + facing, so type 2 facing 1
                                // gives 41. Outside aiming, the pose is type * 4 + facing, so the
                                // same unit gives 9.
                                playerData[5] = (playerData[22] + 8 << 2) + playerData[9];
                                // unitStats holds 5 shorts per unit. Field 0 is base damage, 1
                                // shots per attack, 2 magazine size, 3 the doubling percentage,
                                // and 4 the type copied into playerData[22].
                                cost = unitStats[playerData[29] * 5 + 2];
                                setLabel(0, null);
                                canAfford = false;
                                // cost becomes the shortfall: magazine size minus the rounds
                                // loaded. The refill hint is shown only if the magazine size is
                                // positive, the stock for this type (index 62 + type - 2) is
                                // non-empty, and rounds are missing.
                                if (cost > 0 && playerData[62 + playerData[22] - 2] > 0 && (cost -= playerData[46 + playerData[29]]) > 0) {
                                    setLabel(0, strings[317]);
                                    canAfford = true;
                                }
                                animFrame = 0;
                                hitCount = 0;
                                // All 15 reach offsets are checked, but only those with positive
                                // attack power for the current unit type.
                                for (int i = 0; i < 15; i++) {
                                    try {
                                        if (attackPower[playerData[22]][i] > 0) {
                                            // Rotates the i-th reach offset (enemyDamage[i],
                                            // enemySpeed[i]) by the player's facing with the same
                                            // two tables, so the 15 offsets describe the reach for
                                            // any facing.
                                            int dx = enemyDamage[i] * ammoCounts[playerData[9]] - enemySpeed[i] * dirX[playerData[9]];
                                            int dy = enemyDamage[i] * dirX[playerData[9]] + enemySpeed[i] * ammoCounts[playerData[9]];
                                            byte cell;
                                            // Only kind 1 cells (value >> 5 == 1, live object
                                            // slots) become targets. hitCount grows by one per
                                            // target. columnHeights keeps the slot number and
                                            // columnCounts the offset index used for the damage
                                            // lookup. Offsets that run off the board throw, and
                                            // the empty catch skips them.
                                            if ((cell = flags[playerData[1] + dx][playerData[2] + dy]) >> 5 == 1) {
                                                columnHeights[hitCount] = cell & 0x1f;
                                                columnCounts[hitCount] = i;
                                                hitCount++;
                                            }
                                        }
                                    } catch (Exception ex) {}
                                }
                                for (int i = 0; i < 8; i++) {
                                    objectPositions[i * 20 + 12] = 0;
                                    objectPositions[i * 20 + 16] = 0;
                                }
                                // heroDir is reused as the shot counter, loaded from the unit's
                                // field 1.
                                heroDir = unitStats[playerData[29] * 5 + 1];
                                subMode++;
                                break;
                            case 11:
                                break;
                            case 12:
                                {
                                    // heroDir counts the shots left. Only unit types 2 and up use
                                    // ammo, and an empty magazine ends the attack early. Paused
                                    // skips the deduction.
                                    if (--heroDir < 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (playerData[22] >= 2) {
                                        if (playerData[46 + playerData[29]] <= 0) {
                                            subMode = 30;
                                            continue;
                                        }
                                        if (!paused) {
                                            playerData[46 + playerData[29]]--;
                                        }
                                    }
                                    objectPositions[20 * activeUnit] = 1;
                                    // Word 18 gets a value from -10 to -6 and word 19 from -30 to
                                    // -21. Math.abs keeps the remainder non-negative before the
                                    // shift.
                                    objectPositions[20 * activeUnit + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    objectPositions[20 * activeUnit + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    // Damage is the per-offset attack power scaled by the unit's
                                    // base as a percentage, rounded down. Power 80 with base 25
                                    // gives 20, and 33 with 25 gives 8.
                                    int damage = attackPower[playerData[22]][columnCounts[animFrame]] * unitStats[playerData[29] * 5] / 100;
                                    // Damage is doubled, with marker 23 instead of 21, when the
                                    // roll is under the unit's field 3 percentage. It is also
                                    // doubled when the target is idle (word 8 is 0) and has taken
                                    // nothing yet this turn (word 16 is 0).
                                    if (Math.abs(random.nextInt() % 100) >= unitStats[playerData[29] * 5 + 3]
                                            && (objectPositions[20 * activeUnit + 8] != 0 || objectPositions[20 * activeUnit + 16] != 0)) {
                                        objectPositions[20 * activeUnit + 17] = 21;
                                    } else {
                                        objectPositions[20 * activeUnit + 17] = 23;
                                        damage <<= 1;
                                    }
                                    // Damage builds up in word 16 and is only subtracted from word
                                    // 14 at step 30, so several shots in one turn add together.
                                    objectPositions[20 * activeUnit + 16] += damage;
                                    subMode++;
                                    continue;
                                }
                            // Steps 12 and 13 alternate, so each shot takes two frames.
                            case 13:
                                subMode--;
                                continue;
                            // Area attack: every collected target takes one hit per shot, costing
                            // one ammo. Unlike step 12, this step always uses ammo, whatever the
                            // unit type.
                            case 14:
                                if (--heroDir < 0) {
                                    subMode = 30;
                                    continue;
                                }
                                if (playerData[46 + playerData[29]] <= 0) {
                                    subMode = 30;
                                    continue;
                                }
                                if (!paused) {
                                    playerData[46 + playerData[29]]--;
                                }
                                for (int i = 0; i < hitCount; i++) {
                                    objectPositions[20 * columnHeights[i] + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    objectPositions[20 * columnHeights[i] + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    int damage = attackPower[playerData[22]][columnCounts[i]] * unitStats[playerData[29] * 5] / 100;
                                    if (Math.abs(random.nextInt() % 100) >= unitStats[playerData[29] * 5 + 3]
                                            && (objectPositions[20 * columnHeights[i] + 8] != 0 || objectPositions[20 * columnHeights[i] + 16] != 0)) {
                                        objectPositions[20 * columnHeights[i] + 17] = 21;
                                    } else {
                                        objectPositions[20 * columnHeights[i] + 17] = 23;
                                        damage <<= 1;
                                    }
                                    objectPositions[20 * columnHeights[i] + 16] += damage;
                                    objectPositions[20 * columnHeights[i]] = 1;
                                }
                                subMode++;
                                continue;
                            case 15:
                                subMode--;
                                continue;
                            // Type 7 attack: base damage without the per-offset scaling, marker
                            // 25, then a splash on the neighbours after animCounter runs out in
                            // step 17.
                            case 16:
                                {
                                    if (--heroDir < 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (playerData[46 + playerData[29]] <= 0) {
                                        subMode = 30;
                                        continue;
                                    }
                                    if (!paused) {
                                        playerData[46 + playerData[29]]--;
                                    }
                                    objectPositions[20 * activeUnit] = 1;
                                    objectPositions[20 * activeUnit + 18] = Math.abs(random.nextInt() % 5) - 10;
                                    objectPositions[20 * activeUnit + 19] = Math.abs(random.nextInt() % 10) - 30;
                                    int damage = unitStats[playerData[29] * 5];
                                    if (Math.abs(random.nextInt() % 100) < unitStats[playerData[29] * 5 + 3]
                                            || objectPositions[20 * activeUnit + 8] == 0 && objectPositions[20 * activeUnit + 16] == 0) {
                                        damage <<= 1;
                                    }
                                    objectPositions[20 * activeUnit + 17] = 25;
                                    subMode++;
                                    objectPositions[20 * activeUnit + 16] += damage;
                                    animCounter = 2;
                                    continue;
                                }
                            case 17:
                                if (--animCounter < 0) {
                                    int left = objectPositions[20 * activeUnit + 1] - 1;
                                    int top = objectPositions[20 * activeUnit + 2] - 1;
                                    // Splash is 70 percent of the unit's base damage, rounded
                                    // down. Base 30 gives 21, base 7 gives 4.
                                    int splash = unitStats[playerData[29] * 5] * 7 / 10;
                                    for (int i = 0; i < 9; i++) {
                                        byte cell;
                                        // Covers the 3 by 3 block around the target: i / 3 and i %
                                        // 3 give the column and row offsets, and i == 4 is the
                                        // centre. Cells of kind 0 or 1 that are not empty are hit.
                                        // A value of 1 is the player, since object cells are 32 or
                                        // more.
                                        if ((cell = flags[left + i / 3][top + i % 3]) >> 5 <= 1 && i != 4 && cell != 0) {
                                            if (cell == 1) {
                                                playerData[18] = Math.abs(random.nextInt() % 5) - 10;
                                                playerData[19] = Math.abs(random.nextInt() % 10) - 30;
                                                playerData[17] = 25;
                                                playerData[16] += splash;
                                            } else {
                                                int target = cell & 0x1f;
                                                objectPositions[target * 20] = 1;
                                                objectPositions[target * 20 + 18] = Math.abs(random.nextInt() % 5) - 10;
                                                objectPositions[target * 20 + 19] = Math.abs(random.nextInt() % 10) - 30;
                                                if (Math.abs(random.nextInt() % 100) < unitStats[playerData[29] * 5 + 3]
                                                        || objectPositions[target * 20 + 8] == 0 && objectPositions[target * 20 + 16] == 0) {
                                                    splash <<= 1;
                                                }
                                                objectPositions[target * 20 + 17] = 25;
                                                objectPositions[target * 20 + 16] += splash;
                                            }
                                        }
                                    }
                                    subMode--;
                                }
                                continue;
                            // Applies the damage built up this turn: first the player's (paused
                            // skips it), then each live object's. Word 16 is cleared afterwards,
                            // so nothing carries into the next turn.
                            case 30:
                                animCounter = 2;
                                drawMode = 12;
                                heroDir = 0;
                                if (!paused) {
                                    playerData[14] -= playerData[16];
                                }
                                playerData[16] = 0;
                                for (int i = 0; i < 8; i++) {
                                    if (objectPositions[i * 20] != 0) {
                                        objectPositions[i * 20 + 14] -= objectPositions[i * 20 + 16];
                                        // For kinds 6 and below, a defeated object gets word 5 set
                                        // to 4 and keeps its pending damage. Otherwise, being hurt
                                        // wakes an idle object the same way noticing the player
                                        // does.
                                        if (objectPositions[i * 20 + 11] <= 6) {
                                            if (objectPositions[i * 20 + 14] < 0) {
                                                objectPositions[i * 20 + 5] = 4;
                                                continue;
                                            }
                                            if (objectPositions[i * 20 + 8] == 0 && objectPositions[i * 20 + 16] > 0) {
                                                objectPositions[i * 20 + 8] = 1;
                                                objectPositions[i * 20 + 12] = -27;
                                            }
                                        }
                                        objectPositions[i * 20 + 16] = 0;
                                    }
                                }
                                subMode++;
                                headerRow = 0;
                                heroDir = 0;
                                continue;
                            case 31:
                                if (--animCounter < 0) {
                                    subMode++;
                                    for (int i = 0; i < 8; i++) {
                                        objectPositions[i * 20 + 12] = 0;
                                    }
                                }
                                continue;
                            case 32:
                                // headerRow is the scan position. It persists across frames, so
                                // each defeated object runs its own death steps before the scan
                                // goes on from the next slot.
                                while (headerRow < 8) {
                                    if (objectPositions[20 * headerRow] != 0 && objectPositions[20 * headerRow + 14] < 0) {
                                        drawMode = 9;
                                        activeUnit = headerRow;
                                        animCounter = 5;
                                        // Kinds above 6 explode when defeated. Every occupied
                                        // neighbour cell in the 3 by 3 block, except the centre,
                                        // takes field 2 of the kind's stats. heroDir counts how
                                        // many were hit.
                                        if (objectPositions[20 * headerRow + 11] > 6) {
                                            objectPositions[20 * headerRow + 17] = 25;
                                            objectPositions[20 * headerRow + 18] = Math.abs(random.nextInt() % 5) - 10;
                                            objectPositions[20 * headerRow + 19] = Math.abs(random.nextInt() % 10) - 30;
                                            int left = objectPositions[20 * headerRow + 1] - 1;
                                            int top = objectPositions[20 * headerRow + 2] - 1;
                                            for (int i = 0; i < 9; i++) {
                                                byte cell;
                                                if ((cell = flags[left + i / 3][top + i % 3]) >> 5 <= 1 && i != 4 && cell != 0) {
                                                    if (cell == 1) {
                                                        playerData[16] += itemTypes[objectPositions[20 * headerRow + 11] * 7 + 2];
                                                        playerData[18] = Math.abs(random.nextInt() % 5) - 10;
                                                        playerData[19] = Math.abs(random.nextInt() % 10) - 30;
                                                    } else {
                                                        int target = cell & 0x1f;
                                                        objectPositions[target * 20 + 16] += itemTypes[objectPositions[20 * headerRow + 11] * 7 + 2];
                                                        objectPositions[target * 20 + 18] = Math.abs(random.nextInt() % 5) - 10;
                                                        objectPositions[target * 20 + 19] = Math.abs(random.nextInt() % 10) - 30;
                                                    }
                                                    heroDir++;
                                                }
                                            }
                                        }
                                        subMode++;
                                        continue mainLoop;
                                    }
                                    headerRow++;
                                }
                                // If an explosion hit anything, damage is applied again at step
                                // 30, so chain explosions resolve before the objects move.
                                if (heroDir != 0) {
                                    subMode = 30;
                                    continue;
                                }
                                subMode = -1;
                                animCounter = 0;
                                continue;
                            case 33:
                                if (--animCounter < 0) {
                                    headerRow++;
                                    subMode--;
                                    continue;
                                }
                                // The slot blinks by alternating the sign of word 0. The last
                                // frame, animCounter 0, gives the score, frees the cell and wipes
                                // all 20 words.
                                objectPositions[20 * headerRow] = (animCounter & 1) == 0 ? 1 : -1;
                                if (animCounter == 0) {
                                    // The score is halved below level 2 and halved again at level
                                    // 0. A kind worth 100 gives 100, 50 or 25.
                                    int score = itemTypes[objectPositions[20 * headerRow + 11] * 7];
                                    if (level < 2) {
                                        score /= 2;
                                    }
                                    if (level <= 0) {
                                        score /= 2;
                                    }
                                    if (active) {
                                        playerData[21] += score;
                                    }
                                    int rank;
                                    // The rank counts how many of the five thresholds the total
                                    // has reached, from 0 to 5. The level is never allowed below
                                    // minLevel.
                                    for (rank = 0; rank < 5 && playerData[21] >= levelThresholds[rank]; rank++) {}
                                    level = minLevel > rank ? minLevel : rank;
                                    flags[objectPositions[20 * headerRow + 1]][objectPositions[20 * headerRow + 2]] = 0;
                                    if (objectPositions[20 * headerRow + 11] == 5) {
                                        spawnSprite(4, 5, 4, 5, 4, 0, 24, 44, 101);
                                    }
                                    // Every second kind 6 object defeated sets unlock flag 59 and
                                    // resets the count.
                                    if (objectPositions[20 * headerRow + 11] == 6 && ++counter >= 2) {
                                        unlockFlags[59] = 1;
                                        counter = 0;
                                    }
                                    for (int i = 0; i < 20; i++) {
                                        objectPositions[20 * headerRow + i] = 0;
                                    }
                                    // Records the defeated slot as bit headerRow in the current
                                    // map's mask. For example, slot 3 sets bit value 8. The mask
                                    // is cleared when that map's counter runs out.
                                    cooldowns2[47 + playerData[68]] |= 1 << headerRow;
                                    drawMode = 0;
                                }
                                continue;
                            default:
                                continue;
                        }
                        // Refill from stock during targeting: when the earlier check found a
                        // shortfall, only as much as the stock holds is moved, and the turn ends.
                        if (keyCode == -6 && cost > 0) {
                            if (canAfford) {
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
                        // Key 0 during targeting goes back to the turn start without spending the
                        // turn.
                        if (keyCode == 48) {
                            subMode = 0;
                            drawMode = 0;
                            continue;
                        }
                        // Unit type 5 hits every collected target at once. The others cycle one
                        // target at a time, and type 7 goes to the splash attack.
                        switch (playerData[22]) {
                            case 5:
                                drawMode = 10;
                                if (keyCode != -5 && keyCode != 53) {
                                    continue;
                                }
                                // Confirming with no target in reach ends the turn without firing.
                                if (hitCount == 0) {
                                    subMode = -1;
                                    drawMode = 0;
                                    continue;
                                }
                                subMode = 14;
                                continue;
                            default:
                                drawMode = 2;
                                if (keyCode != 52 && keyCode != -3 && keyCode != 50 && keyCode != -1) {
                                    if (keyCode != 54 && keyCode != -4 && keyCode != 56 && keyCode != -2) {
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (hitCount == 0) {
                                            subMode = -1;
                                            drawMode = 0;
                                            continue;
                                        }
                                        // animFrame is the selected target's position in the hit
                                        // list. columnHeights maps it back to the object slot.
                                        activeUnit = columnHeights[animFrame];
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
                                    // before 0 goes to hitCount - 1.
                                    if (++animFrame >= hitCount) {
                                        animFrame = 0;
                                    }
                                    continue;
                                }
                                if (--animFrame < 0) {
                                    animFrame = hitCount - 1;
                                }
                                continue;
                        }
                    // Objects' phase. Step 0 starts the scan at slot 0 and counts the phase in
                    // playerData[80]. The break goes on to the scan after the step switch.
                    case 21:
                        switch (subMode) {
                            case 0:
                                headerRow = 0;
                                activeFlag = 0;
                                pendingAction2 = 20;
                                subMode++;
                                playerData[80]++;
                                break;
                            case 1:
                                break;
                            case 10:
                                if (animCounter > 0) {
                                    animCounter--;
                                    inputConsumed = true;
                                    continue;
                                }
                                // Bottom bar state 1002 set by an attack is kept; any other state
                                // is reset.
                                if (bottomBarState != 1002) {
                                    bottomBarState = 0;
                                }
                                // Word 13 of the slot is the object's step within its own action.
                                // Steps 0 to 4 are the normal move-or-attack path. 10 to 12 are
                                // repeated attacks, 20 to 22 vanish and reappear, 30 to 32 a
                                // charged attack, and 40 to 41 a summon.
                                switch (objectPositions[20 * headerRow + 13]) {
                                    case 0:
                                        drawMode = 6;
                                        if (objectPositions[20 * headerRow] == -1) {
                                            drawMode = 0;
                                        }
                                        animCounter = 1;
                                        objectPositions[20 * headerRow + 13]++;
                                        continue;
                                    case 1:
                                        {
                                            // Player position relative to the object, before
                                            // rotating by the object's facing.
                                            int dx = playerData[1] - objectPositions[20 * headerRow + 1];
                                            int dy = playerData[2] - objectPositions[20 * headerRow + 2];
                                            // Subtraction binds tighter than &, so the index is (4
                                            // - facing) & 3: facing 1 gives 3, facing 0 gives 0.
                                            // The pair of tables is applied in rotation form, so
                                            // relX/relY give the player's offset in the object's
                                            // own frame, with the sign flipped on the facing.
                                            int relX = ammoCounts[4 - objectPositions[20 * headerRow + 9] & 3] * dx - dirX[4 - objectPositions[20 * headerRow + 9] & 3] * dy;
                                            int relY = dirX[4 - objectPositions[20 * headerRow + 9] & 3] * dx + ammoCounts[4 - objectPositions[20 * headerRow + 9] & 3] * dy;
                                            try {
                                                // The table for this object kind covers relY from -4
                                                // and relX from -2 upward. An offset outside it
                                                // throws, and the catch turns that into 0, which is
                                                // treated as out of reach.
                                                cost = animFrames[objectPositions[20 * headerRow + 11]][relY + 4][relX + 2];
                                            } catch (Exception ex) {
                                                cost = 0;
                                            }
                                            // An alerted object in reach (lookup value 1) attacks
                                            // if a roll of 0 to 31 falls under its range stat
                                            // minus the Manhattan distance plus 1. With stat 10
                                            // and distance 3 the roll must be below 8, so closer
                                            // targets are hit more often.
                                            if (objectPositions[20 * headerRow + 8] != 0 && cost == 1 && Math.abs(random.nextInt() % 32) < itemTypes[objectPositions[20
                                                    * headerRow + 11] * 7 + 3] - Math.abs(playerData[1] - objectPositions[20 * headerRow + 1])
                                                    - Math.abs(playerData[2] - objectPositions[20 * headerRow + 2]) + 1) {
                                                objectPositions[20 * headerRow + 13] = 10;
                                                drawMode = 8;
                                                showHud = 1;
                                                continue;
                                            }
                                            // An object that has not noticed the player rolls 0 to
                                            // 15 against enemyHp[reach * 5 + playerData[69] / 4].
                                            // The idle countdown lowers playerData[69] over time,
                                            // which moves the lookup to lower columns. Noticing
                                            // sets word 8 to 1, word 12 to -27, and moves on to
                                            // step 2.
                                            if (objectPositions[20 * headerRow + 8] == 0
                                                    && Math.abs(random.nextInt() % 16) < enemyHp[cost * 5 + playerData[69] / 4]) {
                                                objectPositions[20 * headerRow + 8] = 1;
                                                objectPositions[20 * headerRow + 12] = -27;
                                                objectPositions[20 * headerRow + 13]++;
                                                continue;
                                            }
                                            // The object's own cell is the default destination.
                                            // The move steps overwrite it when they find a free
                                            // cell.
                                            cameraScrollX = objectPositions[20 * headerRow + 1];
                                            cameraScrollY = objectPositions[20 * headerRow + 2];
                                            objectPositions[20 * headerRow + 13]++;
                                            if (objectPositions[20 * headerRow + 8] != 0) {
                                                // An alerted object uses its table-driven behaviour
                                                // only when a roll of 0 to 31 is at or above field 5
                                                // of its kind plus 4, minus twice the level. At
                                                // level 2 with field 5 equal to 6, rolls of 6 and up
                                                // act. Otherwise it does nothing this step.
                                                if (Math.abs(random.nextInt() % 32)
                                                        >= itemTypes[objectPositions[20 * headerRow + 11] * 7 + 5] + 4 - (level << 1)) {
                                                    // Picks the behaviour band. Row 6 is used when the
                                                    // player is level with or behind the object. Rows 0
                                                    // to 2 are used when the player is ahead, by
                                                    // sideways offset 0, 1 or 2+. Adding 3 gives rows 3
                                                    // to 5 when the player is within 2 cells ahead.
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
                                                    // Each kind has 8 entries per band, so band b uses
                                                    // entries b * 8 to b * 8 + 7; band 4 uses 32 to 39.
                                                    // The random term picks one of the 8.
                                                    switch (aiActionTable[objectPositions[20 * headerRow + 11]][Math.abs(random.nextInt() % 8) + (cursorRow << 3)]) {
                                                        // Action 0 steps along the facing's enemyX offset,
                                                        // action 1 along the enemyY offset. The target must
                                                        // be unoccupied with a map tile of exactly 0.
                                                        // Otherwise animCounter is cleared and the step
                                                        // count stays put, so nothing moves.
                                                        case 0:
                                                            cameraScrollX = objectPositions[20 * headerRow + 1] + enemyX[objectPositions[20 * headerRow + 9] << 1];
                                                            cameraScrollY = objectPositions[20 * headerRow + 2] + enemyX[(objectPositions[20 * headerRow + 9] << 1) + 1];
                                                            if (flags[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                objectPositions[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                if (objectPositions[20 * headerRow] == -1) {
                                                                    drawMode = 0;
                                                                }
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        case 1:
                                                            cameraScrollX = objectPositions[20 * headerRow + 1] + enemyY[objectPositions[20 * headerRow + 9] << 1];
                                                            cameraScrollY = objectPositions[20 * headerRow + 2] + enemyY[(objectPositions[20 * headerRow + 9] << 1) + 1];
                                                            if (flags[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                objectPositions[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                if (objectPositions[20 * headerRow] == -1) {
                                                                    drawMode = 0;
                                                                }
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        // Action 2 sidesteps toward the side the player is
                                                        // on: left when relX is negative, right otherwise.
                                                        // It is blocked under the same rule as a straight
                                                        // move.
                                                        case 2:
                                                            if (relX < 0) {
                                                                cameraScrollX = objectPositions[20 * headerRow + 1]
                                                                        + enemyX[(objectPositions[20 * headerRow + 9] + 3 & 3) << 1];
                                                                cameraScrollY = objectPositions[20 * headerRow + 2]
                                                                        + enemyX[((objectPositions[20 * headerRow + 9] + 3 & 3) << 1) + 1];
                                                            } else {
                                                                cameraScrollX = objectPositions[20 * headerRow + 1]
                                                                        + enemyX[(objectPositions[20 * headerRow + 9] + 1 & 3) << 1];
                                                                cameraScrollY = objectPositions[20 * headerRow + 2]
                                                                        + enemyX[((objectPositions[20 * headerRow + 9] + 1 & 3) << 1) + 1];
                                                            }
                                                            if (flags[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] == 0) {
                                                                objectPositions[20 * headerRow + 13]++;
                                                                drawMode++;
                                                                break;
                                                            }
                                                            animCounter = 0;
                                                            break;
                                                        // Turns one quarter toward the player's side.
                                                        // Masking with 3 wraps facing 3 + 1 to 0 and 0 - 1
                                                        // to 3.
                                                        case 3:
                                                            if (relX > 0) {
                                                                objectPositions[20 * headerRow + 9]++;
                                                            } else {
                                                                objectPositions[20 * headerRow + 9]--;
                                                            }
                                                            objectPositions[20 * headerRow + 9] &= 3;
                                                            break;
                                                        case 4:
                                                            // With the player straight ahead or behind, the turn
                                                            // direction is picked at random from +1 and -1.
                                                            if (relX == 0) {
                                                                objectPositions[20 * headerRow + 9] += (new short[]{1, -1})[Math.abs(random.nextInt()
                                                                        % 2)];
                                                            } else if (relX > 0) {
                                                                objectPositions[20 * headerRow + 9]++;
                                                            } else {
                                                                objectPositions[20 * headerRow + 9]--;
                                                            }
                                                            objectPositions[20 * headerRow + 9] &= 3;
                                                            break;
                                                        // Actions 5, 6 and 7 jump into the vanish, charge
                                                        // and summon sequences. heroDir is reused as their
                                                        // frame count, and word 6 holds the charge or summon
                                                        // count.
                                                        case 5:
                                                            heroDir = 6;
                                                            objectPositions[20 * headerRow + 13] = 20;
                                                            break;
                                                        case 6:
                                                            objectPositions[20 * headerRow + 6] = Math.abs(random.nextInt() % 3);
                                                            objectPositions[20 * headerRow + 7] = 1;
                                                            objectPositions[20 * headerRow + 13] = 30;
                                                            break;
                                                        case 7:
                                                            heroDir = 5;
                                                            objectPositions[20 * headerRow + 13] = 40;
                                                            objectPositions[20 * headerRow + 6] = Math.abs(random.nextInt() % 3) + 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    if (objectPositions[20 * headerRow] == -1) {
                                                        drawMode = 0;
                                                    }
                                                }
                                                continue;
                                            }
                                            // Objects that have not noticed the player wander
                                            // instead. Results 0 and 1 of eight step forward, 2
                                            // and 3 turn, and the rest do nothing.
                                            switch (Math.abs(random.nextInt() % 8)) {
                                                case 0:
                                                case 1:
                                                    cameraScrollX = objectPositions[20 * headerRow + 1] + enemyX[objectPositions[20 * headerRow + 9] << 1];
                                                    cameraScrollY = objectPositions[20 * headerRow + 2] + enemyX[(objectPositions[20 * headerRow + 9] << 1) + 1];
                                                    // Wandering accepts any non-negative map tile, while
                                                    // the alert moves above need a tile of exactly 0.
                                                    if (flags[cameraScrollX][cameraScrollY] == 0 && mapTiles[cameraScrollX][cameraScrollY] >= 0) {
                                                        objectPositions[20 * headerRow + 13]++;
                                                        drawMode++;
                                                        break;
                                                    }
                                                    animCounter = 0;
                                                    break;
                                                case 2:
                                                    // Same turn as the & 3 form elsewhere: facing values
                                                    // are never negative here, so % 4 wraps the same
                                                    // way.
                                                    objectPositions[20 * headerRow + 9] = (objectPositions[20 * headerRow + 9] + 1) % 4;
                                                    break;
                                                case 3:
                                                    objectPositions[20 * headerRow + 9] = (objectPositions[20 * headerRow + 9] + 3) % 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // A wandering object spends its whole remaining action
                                            // count on this single step.
                                            actionTimer = 0;
                                            continue;
                                        }
                                    // Steps 2 and 4 close an action and spend one action count.
                                    // When none are left, the scan goes on to the next slot.
                                    case 2:
                                        objectPositions[20 * headerRow + 12] = 0;
                                        objectPositions[20 * headerRow + 13] = 0;
                                        if (--actionTimer <= 0) {
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    // Clears the old occupancy cell before stamping the new one.
                                    // In the other order, a move onto the same cell would be
                                    // erased.
                                    case 3:
                                        flags[objectPositions[20 * headerRow + 1]][objectPositions[20 * headerRow + 2]] = 0;
                                        flags[cameraScrollX][cameraScrollY] = (byte) (headerRow | 0x20);
                                        objectPositions[20 * headerRow + 1] = cameraScrollX;
                                        objectPositions[20 * headerRow + 2] = cameraScrollY;
                                        animCounter = 2;
                                        objectPositions[20 * headerRow + 13]++;
                                        continue;
                                    case 4:
                                        objectPositions[20 * headerRow + 12] = 0;
                                        objectPositions[20 * headerRow + 13] = 0;
                                        if (--actionTimer <= 0) {
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    case 10:
                                        objectPositions[20 * headerRow + 12] = 0;
                                        objectPositions[20 * headerRow + 13]++;
                                        // Attack repeats are field 6 of the kind plus a random
                                        // entry from the level's row of floorTiles. A total of 0
                                        // is raised to 1, so every attack lands at least once.
                                        if ((heroDir = itemTypes[objectPositions[20 * activeUnit + 11] * 7 + 6] + floorTiles[level][Math.abs(random.nextInt() % 16)])
                                                == 0) {
                                            heroDir++;
                                        }
                                        continue;
                                    case 11:
                                        bottomBarState = 1002;
                                        enqueueDrawAt((short) 20, 120, 120, 50);
                                        if (!paused) {
                                            // Damage falls off with distance: base * (11 -
                                            // Manhattan distance) / 10, multiplied before
                                            // dividing. Base 20 at distance 1 gives 20, and at
                                            // distance 4 gives 14. Paused skips the deduction.
                                            playerData[14] -= itemTypes[objectPositions[20 * activeUnit + 11] * 7 + 2] * (11
                                                    - Math.abs(playerData[1] - objectPositions[20 * activeUnit + 1])
                                                    - Math.abs(playerData[2] - objectPositions[20 * activeUnit + 2])) / 10;
                                        }
                                        objectPositions[20 * activeUnit + 13]++;
                                        continue;
                                    // Health below zero ends the game before any further repeats.
                                    // Otherwise the step goes back to 11 while repeats remain,
                                    // then spends one action.
                                    case 12:
                                        if (playerData[14] < 0) {
                                            mode = 30;
                                            subMode = 0;
                                            continue;
                                        }
                                        if (--heroDir > 0) {
                                            objectPositions[20 * activeUnit + 13] = 11;
                                        } else {
                                            objectPositions[20 * activeUnit + 13] = 0;
                                            if (--actionTimer <= 0) {
                                                subMode = 1;
                                                headerRow++;
                                            }
                                        }
                                        animCounter = 3;
                                        continue;
                                    // Flipping the sign of word 0 each frame makes the object
                                    // blink between 1 and -1. After heroDir frames its cell is
                                    // released.
                                    case 20:
                                        objectPositions[20 * headerRow] = -objectPositions[20 * headerRow];
                                        if (heroDir-- <= 0) {
                                            flags[objectPositions[20 * headerRow + 1]][objectPositions[20 * headerRow + 2]] = 0;
                                            objectPositions[20 * headerRow + 13]++;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    // Tries up to 4 directions, starting from a random one, for a
                                    // free cell two steps from the player. An index that falls off
                                    // the board throws and counts as blocked. If none is free, the
                                    // object returns to its own cell if it is still empty, and
                                    // otherwise ends its turn.
                                    case 21:
                                        {
                                            heroDir = 6;
                                            int dir = Math.abs(random.nextInt() % 4);
                                            int tries = 0;
                                            while (true) {
                                                if (tries >= 4) {
                                                    if (flags[objectPositions[20 * headerRow + 1]][objectPositions[20 * headerRow + 2]] == 0) {
                                                        objectPositions[20 * headerRow + 13]++;
                                                        continue mainLoop;
                                                    }
                                                    subMode = 1;
                                                    headerRow++;
                                                    continue mainLoop;
                                                }
                                                cameraScrollX = playerData[1] + (enemyX[dir << 1] << 1);
                                                cameraScrollY = playerData[2] + (enemyX[(dir << 1) + 1] << 1);
                                                try {
                                                    if (mapTiles[cameraScrollX][cameraScrollY] >= 0 && flags[cameraScrollX][cameraScrollY] == 0) {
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
                                            objectPositions[20 * headerRow + 1] = cameraScrollX;
                                            objectPositions[20 * headerRow + 2] = cameraScrollY;
                                            // Facing dir + 2 & 3 is the opposite direction, so the
                                            // object faces back toward the player. For dir 1, that
                                            // is 3.
                                            objectPositions[20 * headerRow + 9] = dir + 2 & 3;
                                            objectPositions[20 * headerRow + 13]++;
                                            continue;
                                        }
                                    // Reappearing stamps the slot back into the occupancy grid at
                                    // the new position only after the blink frames finish.
                                    case 22:
                                        drawMode = 6;
                                        objectPositions[20 * headerRow] = -objectPositions[20 * headerRow];
                                        if (heroDir-- <= 0) {
                                            flags[objectPositions[20 * headerRow + 1]][objectPositions[20 * headerRow + 2]] = (byte) (headerRow | 0x20);
                                            objectPositions[20 * headerRow + 13] = 0;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    // Word 6 counts remaining charges. Each pass moves one to word
                                    // 7, which the reach check in step 32 then uses as the repeat
                                    // count for steps 11 and 12. A negative word 6 skips straight
                                    // to step 32.
                                    case 30:
                                        drawMode = 6;
                                        if (objectPositions[20 * headerRow + 6] < 0) {
                                            objectPositions[20 * activeUnit + 13] = 32;
                                            continue;
                                        }
                                        objectPositions[20 * headerRow + 6]--;
                                        objectPositions[20 * headerRow + 7]++;
                                        objectPositions[20 * activeUnit + 13]++;
                                        heroDir = 5;
                                        continue;
                                    case 31:
                                        objectPositions[20 * headerRow] = -objectPositions[20 * headerRow];
                                        if (heroDir-- <= 0) {
                                            objectPositions[20 * activeUnit + 13] = 30;
                                            subMode = 1;
                                            headerRow++;
                                        }
                                        continue;
                                    // After charging, the object checks its reach again. In reach,
                                    // it attacks word 7 times through steps 11 and 12; otherwise
                                    // the charge is lost and its turn ends.
                                    case 32:
                                        {
                                            int dx = playerData[1] - objectPositions[20 * headerRow + 1];
                                            int dy = playerData[2] - objectPositions[20 * headerRow + 2];
                                            int relX = ammoCounts[4 - objectPositions[20 * headerRow + 9] & 3] * dx - dirX[4 - objectPositions[20 * headerRow + 9] & 3] * dy;
                                            int relY = dirX[4 - objectPositions[20 * headerRow + 9] & 3] * dx + ammoCounts[4 - objectPositions[20 * headerRow + 9] & 3] * dy;
                                            try {
                                                cost = animFrames[objectPositions[20 * headerRow + 11]][relY + 4][relX + 2];
                                            } catch (Exception ex) {
                                                cost = 0;
                                            }
                                            if (cost == 1) {
                                                objectPositions[20 * headerRow + 12] = 0;
                                                heroDir = objectPositions[20 * headerRow + 7];
                                                objectPositions[20 * activeUnit + 13] = 11;
                                                continue;
                                            }
                                            objectPositions[20 * activeUnit + 13] = 0;
                                            subMode = 1;
                                            headerRow++;
                                            continue;
                                        }
                                    case 40:
                                        objectPositions[20 * headerRow] = -objectPositions[20 * headerRow];
                                        if (heroDir-- <= 0) {
                                            objectPositions[20 * headerRow] = 1;
                                            objectPositions[20 * headerRow + 13]++;
                                            drawMode = 0;
                                        }
                                        continue;
                                    case 41:
                                        {
                                            // Post-decrement: the count is tested before it drops,
                                            // so a count of 2 summons on three passes (2, 1, 0)
                                            // and stops once it reads -1.
                                            if (objectPositions[20 * headerRow + 6]-- < 0) {
                                                objectPositions[20 * headerRow + 13]++;
                                                objectPositions[20 * headerRow + 7] = 6;
                                                continue;
                                            }
                                            // Only slots 0 to 4 are used for summons, and at most
                                            // two are filled per pass. Each appears two cells from
                                            // the player in a random direction, using the dirX and
                                            // ammoCounts tables as the offset.
                                            int freeSlots = 0;
                                            for (int slot = 0; slot < 5; slot++) {
                                                if (objectPositions[slot * 20] == 0) {
                                                    freeSlots++;
                                                }
                                            }
                                            if (freeSlots > 0) {
                                                int spawned = 0;
                                                for (int slot = 0; slot < 5; slot++) {
                                                    if (objectPositions[slot * 20] == 0) {
                                                        if (spawned >= 2) {
                                                            break;
                                                        }
                                                        int dir = Math.abs(random.nextInt() % 4);
                                                        spawnEnemy(playerData[1] + (dirX[dir] << 1), playerData[2] + (ammoCounts[dir] << 1), slot);
                                                        spawned++;
                                                    }
                                                }
                                            }
                                            subMode = 1;
                                            objectPositions[20 * activeUnit + 13] = 0;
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
                        // only when this differs from the last value in menuPage.
                        for (int i = 0; i < 8; i++) {
                            if (objectPositions[i * 20] != 0 && objectPositions[i * 20 + 8] == 1) {
                                activeFlag = 1;
                            }
                        }
                        if (menuPage != activeFlag) {
                            menuPage = activeFlag;
                            lastSong = menuPage;
                            if (!soundOn) {
                                playSong(menuPage);
                            }
                        }
                        // Finds the next object at or after headerRow that can act and sets
                        // activeUnit to the same slot. Every step in mode 21 therefore finds
                        // activeUnit equal to headerRow. When all 8 slots are done, the player's
                        // turn starts again.
                        while (true) {
                            if (headerRow >= 8) {
                                mode = 20;
                                subMode = 0;
                                drawMode = 0;
                                continue mainLoop;
                            }
                            activeUnit = headerRow;
                            // An object acts only if it is live (word 0 non-zero) and word 8 is
                            // below 2. The two loops never set any other value, so objects that
                            // are idle (0) and alerted (1) both take turns.
                            if (objectPositions[20 * headerRow] != 0 && objectPositions[20 * headerRow + 8] < 2) {
                                // Actions per turn come from the kind table (7 shorts per kind,
                                // field 1). actionTimer is counted down in steps 2, 4 and 12, and
                                // the object keeps acting until it reaches 0.
                                actionTimer = itemTypes[objectPositions[20 * headerRow + 11] * 7 + 1];
                                subMode = 10;
                                animCounter = 0;
                                continue mainLoop;
                            }
                            headerRow++;
                        }
                    // Game over. The pose is fixed, the HUD is hidden, and the level drops back to
                    // minLevel before the result screens.
                    case 30:
                        playerData[5] = 64;
                        playerData[12] = 0;
                        drawMode = 0;
                        showHud = 0;
                        setLabel(1, null);
                        level = minLevel;
                        mode++;
                        continue;
                    // Mode 31 moves on straight away. Mode 32 waits in the check after the switch.
                    case 31:
                        pendingAction2 = 30;
                        mode++;
                        lastSong = 2;
                        playSong(2);
                        break;
                    case 32:
                        break;
                    case 33:
                        pendingAction2 = 72;
                        mode = 36;
                        continue;
                    case 35:
                        if (keyCode != 53 && keyCode != -5) {
                            continue;
                        }
                        pendingAction2--;
                        heroDir++;
                        mode++;
                        continue;
                    case 36:
                        // Text paging: cameraX is the first shown line, mapIndex the lines per
                        // page, and cameraY the number of lines. The backward page is clamped at
                        // 0.
                        if (cameraX + mapIndex < cameraY && (keyCode == 54 || keyCode == -4)) {
                            cameraX += mapIndex;
                            pendingAction2 = 72;
                            continue;
                        }
                        if (cameraX - mapIndex >= 0 && (keyCode == 52 || keyCode == -3)) {
                            cameraX -= mapIndex;
                            if (cameraX < 0) {
                                cameraX = 0;
                            }
                            pendingAction2 = 72;
                            continue;
                        }
                        if (keyCode != 53 && keyCode != -5 && keyCode != -6) {
                            continue;
                        }
                        // The best score is updated only while active is true.
                        if (active && bestScore < playerData[21]) {
                            bestScore = playerData[21];
                        }
                        cameraX = 0;
                        cameraY = 0;
                        subMode = 0;
                        mode = 10;
                        pendingItem = 0;
                        // Returning to the menu clears every unlock flag, so nothing from this run
                        // carries into the next.
                        for (int i = 0; i < unlockFlags.length; i++) {
                            unlockFlags[i] = 0;
                        }
                        continue;
                    // Script screens. Step 0 resolves the entry, and steps 10, 20 and so on come
                    // from the entry's action byte times 10.
                    case 40:
                        switch (subMode) {
                            case 0:
                                menuOffset = 0;
                                // Walks the same chain as the turn start, skipping entries whose
                                // gating flag is already set. This way, reading a tile or a facing
                                // cell resolves to the same entry the turn-start check would pick.
                                while (auxScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3] != 0
                                        && unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][currentIndex << 3]] != 0) {
                                    currentIndex = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 1] - 1;
                                }
                                subMode = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 2] * 10;
                                continue;
                            // Action 1: a text with a yes/no choice (menuOffset 0 or 1). Yes
                            // travels to the map given in bytes 3 to 6.
                            case 10:
                                showHud = 0;
                                pendingAction2 = 50;
                                showHud = 1;
                                currentLevel = strings[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7]];
                                cost = 276;
                                subMode++;
                                continue;
                            case 11:
                                if (cameraX + mapIndex < cameraY && (keyCode == 54 || keyCode == -4)) {
                                    cameraX += mapIndex;
                                    pendingAction2 = 51;
                                    continue;
                                }
                                if (cameraX - mapIndex >= 0 && (keyCode == 52 || keyCode == -3)) {
                                    cameraX -= mapIndex;
                                    if (cameraX < 0) {
                                        cameraX = 0;
                                    }
                                    pendingAction2 = 51;
                                    continue;
                                }
                                // Up and down toggle the choice between 0 and 1 without changing
                                // any page.
                                if (keyCode != 50 && keyCode != -1 && keyCode != 56 && keyCode != -2) {
                                    if (keyCode != -5 && keyCode != 53) {
                                        continue;
                                    }
                                    if (menuOffset == 0) {
                                        mode = 19;
                                        subMode = 0;
                                        pendingAction2 = 0;
                                        // Position and facing on the destination map come from
                                        // bytes 4, 5 and 6 of the entry.
                                        playerData[1] = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4];
                                        playerData[2] = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5];
                                        playerData[9] = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6];
                                        // Leaving a map starts that map's counter at 250 if it is
                                        // not already running. The turn-start loop counts it down,
                                        // and when it reaches 1 it clears the matching bit mask in
                                        // the upper half of cooldowns2. So slots defeated on this
                                        // map stay recorded until that many of the player's turns
                                        // have passed.
                                        if (cooldowns2[playerData[68]] <= 0) {
                                            cooldowns2[playerData[68]] = 250;
                                        }
                                        // The map index must change last. The new position, facing
                                        // and destination are all read from the auxScripts row
                                        // picked by the current playerData[68]. Replacing it first
                                        // would read them from the destination map's row.
                                        playerData[68] = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3];
                                        // Blanks the 240 by 300 area directly in the canvas
                                        // graphics, so the old map is not shown while the new one
                                        // loads.
                                        graphics.setColor(0, 0, 0);
                                        graphics.fillRect(0, 0, 240, 300);
                                        continue;
                                    }
                                    // Declining replays the song that was active before the
                                    // dialog.
                                    if (!soundOn) {
                                        playSong(lastSong);
                                    }
                                    mode = 20;
                                    subMode = 0;
                                    continue;
                                }
                                menuOffset ^= 1;
                                pendingAction2 = 51;
                                continue;
                            // Action 2: the text shown depends on whether the flag in byte 3 is
                            // set, choosing between the string in byte 4 and the one in byte 5.
                            // cost stores that string index plus 1, unless byte 7 overrides it
                            // below.
                            case 20:
                                pendingAction2 = 50;
                                showHud = 0;
                                if (unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] == 0) {
                                    currentLevel = strings[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4]];
                                    cost = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 4] + 1;
                                } else {
                                    currentLevel = strings[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5]];
                                    cost = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 5] + 1;
                                }
                                switch (auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7]) {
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
                                if (cameraX + mapIndex < cameraY && (keyCode == 54 || keyCode == -4)) {
                                    cameraX += mapIndex;
                                    pendingAction2 = 51;
                                    continue;
                                }
                                if (cameraX - mapIndex >= 0 && (keyCode == 52 || keyCode == -3)) {
                                    cameraX -= mapIndex;
                                    if (cameraX < 0) {
                                        cameraX = 0;
                                    }
                                    pendingAction2 = 51;
                                    continue;
                                }
                                if (keyCode != -5 && keyCode != 53) {
                                    continue;
                                }
                                mode = 20;
                                subMode = 0;
                                // Byte 7 mod 3 sets the effect. 0 sets the flag in byte 6 unless
                                // flag byte 3 is already set. 1 sets it only if flag byte 3 is
                                // already set. 2 does nothing.
                                switch (auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 7] % 3) {
                                    case 0:
                                        menuOffset = auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3];
                                        if (unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] == 0) {
                                            unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6]] = 1;
                                        }
                                        // Flags 80 to 95 also set a paired flag 36 higher (116 to
                                        // 131). They open the pause menu's list at that entry
                                        // through subMode 49.
                                        if (auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] >= 80
                                                && auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] <= 95) {
                                            mode = 80;
                                            subMode = 49;
                                            unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3] + 36] = 1;
                                        }
                                        continue;
                                    case 1:
                                        if (unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 3]] != 0) {
                                            unlockFlags[auxScripts[playerData[68] + 47 * playerData[20]][(currentIndex << 3) + 6]] = 1;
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
                    // Interaction with the grid entry selected from the kind 2 cell. Field 5 is
                    // the entry type, field 9 a text or item index, field 10 the unlock flag, and
                    // fields 1 and 2 its cell.
                    case 50:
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
                                        pendingAction2 = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        // cost holds a string index plus 1 here; it is reused as a
                                        // display code in these dialogs.
                                        cost = (cursorRow = grid[currentIndex][9]) + 1;
                                        subMode++;
                                        currentLevel = strings[cursorRow];
                                        if (grid[currentIndex][10] >= 80 && grid[currentIndex][10] <= 95) {
                                            cost = 264;
                                        }
                                        // Types 141 and 143 stay on the board after use. Once
                                        // their flag is set they show the text at index 114
                                        // instead.
                                        if (unlockFlags[grid[currentIndex][10]] == 1 && (grid[currentIndex][5] == 141 || grid[currentIndex][5] == 143)) {
                                            currentLevel = strings[114];
                                            cost = 278;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            pendingAction2 = 20;
                                            if (grid[currentIndex][5] != 141 && grid[currentIndex][5] != 143) {
                                                grid[currentIndex][0] = 0;
                                                flags[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            }
                                            menuOffset = grid[currentIndex][10];
                                            // The special screen is checked before the flag is set
                                            // below, so it appears only the first time this entry
                                            // is used.
                                            if (grid[currentIndex][10] >= 80 && grid[currentIndex][10] <= 95 && unlockFlags[grid[currentIndex][10]] == 0) {
                                                mode = 80;
                                                subMode = 49;
                                                pendingAction2 = 0;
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
                            // Recruit: appends the unit at field 9 to the roster and loads its
                            // magazine to full.
                            case 50:
                                switch (subMode) {
                                    case 0:
                                        pendingAction2 = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        currentLevel = new StringBuffer(String.valueOf(strings[199 + cursorRow])).append(" \n")
                                                .append(strings[237 + cursorRow]).append(" \n").append(strings[221 + cursorRow]).toString();
                                        subMode++;
                                        continue;
                                    case 1:
                                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            pendingAction2 = 51;
                                        }
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            pendingAction2 = 20;
                                            mode = 21;
                                            subMode = 0;
                                            drawMode = 0;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            flags[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // The roster is playerData[29] onward and
                                            // playerData[45] is its length. The post-increment
                                            // writes to the current end and then grows the count.
                                            playerData[29 + playerData[45]++] = cursorRow;
                                            playerData[46 + cursorRow] = unitStats[cursorRow * 5 + 2];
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
                            // Ammo pickup for stock type field 9. It is refused once the stock is
                            // at twice the pack size, so a pack of 20 is refused at 40 or more.
                            // The refusal skips to step 2, which waits for confirm and leaves the
                            // pickup on the board.
                            case 51:
                                switch (subMode) {
                                    case 0:
                                        pendingAction2 = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        subMode++;
                                        currentLevel = new StringBuffer(String.valueOf(strings[337])).append(" \n(").append(strings[215 + cursorRow])
                                                .append(") \n").append(strings[338]).toString();
                                        if (playerData[62 + cursorRow] >= capacity[cursorRow] << 1) {
                                            currentLevel = new StringBuffer(String.valueOf(currentLevel)).append(" \n").append(strings[273])
                                                    .toString();
                                            cost = 278;
                                            subMode++;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            pendingAction2 = 51;
                                        }
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            pendingAction2 = 20;
                                            drawMode = 0;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            flags[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // Adds one pack; the stock may go past the limit
                                            // checked above.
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
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        pendingAction2 = 50;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            // Item pickup into the list at playerData[23] onward, with
                            // playerData[28] as its count. It holds at most 5 entries, and a full
                            // list shows the refusal text.
                            case 52:
                                switch (subMode) {
                                    case 0:
                                        pendingAction2 = 50;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 266;
                                        drawMode = 0;
                                        subMode++;
                                        currentLevel = new StringBuffer(String.valueOf(strings[253 + cursorRow])).append(" \n")
                                                .append(strings[257 + cursorRow]).toString();
                                        if (playerData[28] >= 5) {
                                            currentLevel = new StringBuffer(String.valueOf(currentLevel)).append(" \n").append(strings[273])
                                                    .toString();
                                            cost = 278;
                                            subMode++;
                                        }
                                        continue;
                                    case 1:
                                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            pendingAction2 = 51;
                                        }
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            pendingAction2 = 20;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            grid[currentIndex][0] = 0;
                                            flags[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
                                            // Writes at the current count, then grows it, so the
                                            // list stays packed from index 23.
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
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        pendingAction2 = 50;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        mode = 20;
                                        subMode = 0;
                                        continue;
                                    default:
                                        continue;
                                }
                            // Story items. Flags 53, 60 and 61 end the game through mode 30, with
                            // pendingItem choosing the ending text. Otherwise, flags 54 and 49
                            // open fixed board cells.
                            case 53:
                            case 55:
                            case 56:
                                switch (subMode) {
                                    case 0:
                                        pendingAction2 = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = grid[currentIndex][9];
                                        cost = 276;
                                        subMode++;
                                        currentLevel = strings[cursorRow];
                                        continue;
                                    case 1:
                                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            pendingAction2 = 51;
                                        }
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            pendingAction2 = 20;
                                            unlockFlags[grid[currentIndex][10]] = 1;
                                            pendingItem = grid[currentIndex][10];
                                            if (unlockFlags[53] == 1) {
                                                mode = 30;
                                                continue;
                                            }
                                            if (unlockFlags[54] == 1) {
                                                flags[1][5] = 0;
                                            }
                                            if (unlockFlags[60] != 1 && unlockFlags[61] != 1) {
                                                if (unlockFlags[49] == 1) {
                                                    flags[5][2] = 0;
                                                    flags[6][2] = 0;
                                                    unlockFlags[62] = 1;
                                                }
                                                pendingItem = 0;
                                                grid[currentIndex][0] = 0;
                                                flags[grid[currentIndex][1]][grid[currentIndex][2]] = 0;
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
                            // Save point: sets flag 132, clears 133, and writes save slot 0.
                            case 138:
                                switch (subMode) {
                                    case 0:
                                        pendingAction2 = 50;
                                        drawMode = 0;
                                        headerRow = 0;
                                        menuOffset = 0;
                                        cursorRow = 144;
                                        cost = 144 + 1;
                                        subMode++;
                                        currentLevel = strings[cursorRow];
                                        continue;
                                    case 1:
                                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                                            menuOffset = headerRow ^= 1;
                                            pendingAction2 = 51;
                                        }
                                        if (keyCode != -5 && keyCode != 53) {
                                            continue;
                                        }
                                        if (headerRow == 0) {
                                            mode = 21;
                                            subMode = 0;
                                            pendingAction2 = 20;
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
                    // Level intro text, then the first scripted dialog (subMode 20 of mode 40)
                    // once the left soft key is pressed.
                    case 60:
                        switch (subMode) {
                            case 0:
                                setLabel(0, strings[285]);
                                heroDir = 126 + playerData[20];
                                dialogLines = wrapText(strings[126 + playerData[20]], 238);
                                pendingAction2 = 60;
                                if (dialogLines != null) {
                                    cameraY = dialogLines.length;
                                }
                                if (cameraX < cameraY) {
                                    if (keyCode != 53 && keyCode != -5 && keyCode != -6) {
                                        continue;
                                    }
                                    cameraX += mapIndex;
                                    continue;
                                }
                                setLabel(0, null);
                                cameraX = 0;
                                cameraY = 0;
                                subMode = 10;
                                pendingAction2 = 0;
                                continue;
                            case 10:
                                showHud = 0;
                                pendingAction2 = 20;
                                playerData[12] = 0;
                                if (playerData[20] == 0) {
                                    playerData[5] = 64;
                                    animCounter = 2;
                                } else {
                                    playerData[5] = 10;
                                    animCounter = 2;
                                }
                                subMode = 12;
                                // This overwrites the pose set just above, so only animCounter
                                // survives from that branch.
                                playerData[5] = (playerData[22] << 2) + playerData[9];
                                continue;
                            case 12:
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
                    // Ending text. One value of playerData[20] uses a single string, the other
                    // joins strings 131 to 139 before wrapping.
                    case 70:
                        drawMode = 0;
                        showHud = 0;
                        setLabel(0, null);
                        setLabel(1, null);
                        heroDir = 130 + playerData[20];
                        if (playerData[20] == 0) {
                            dialogLines = wrapText(strings[130 + playerData[20]], 238);
                        } else {
                            dialogLines = wrapText(new StringBuffer(String.valueOf(strings[131])).append(strings[132]).append(strings[133]).append(strings[134])
                                    .append(strings[135]).append(strings[136]).append(strings[137]).append(strings[138]).append(strings[139])
                                    .toString(), 238);
                        }
                        if (dialogLines != null) {
                            cameraY = dialogLines.length;
                        }
                        pendingAction2 = 72;
                        if (cameraX + mapIndex < cameraY && (keyCode == 54 || keyCode == -4)) {
                            cameraX += mapIndex;
                            pendingAction2 = 72;
                            continue;
                        }
                        if (cameraX - mapIndex >= 0 && (keyCode == 52 || keyCode == -3)) {
                            cameraX -= mapIndex;
                            if (cameraX < 0) {
                                cameraX = 0;
                            }
                            pendingAction2 = 72;
                            continue;
                        }
                        // The closing prompt appears only once the last page is on screen.
                        if (cameraX + mapIndex >= cameraY) {
                            setLabel(0, strings[285]);
                            setLabel(1, null);
                            if (keyCode != 53 && keyCode != -5 && keyCode != -6) {
                                continue;
                            }
                            cameraX = 0;
                            cameraY = 0;
                            setLabel(0, null);
                            mode = 75;
                            pendingAction2 = 74;
                        }
                        continue;
                    // Modes 71 to 74 step the ending screens. Each step waits for confirm where it
                    // tests a key.
                    case 71:
                        mode++;
                        continue;
                    case 72:
                        pendingAction2++;
                        mode++;
                        continue;
                    case 73:
                        if (keyCode != 53 && keyCode != -5) {
                            continue;
                        }
                        pendingAction2--;
                        mode++;
                        continue;
                    case 74:
                        if (keyCode != 53 && keyCode != -5) {
                            continue;
                        }
                        pendingAction2 = 74;
                        mode++;
                        continue;
                    case 75:
                        // Leaving the ending also needs animCounter to have run down. It is
                        // decremented only while this step runs.
                        if (--animCounter <= 0 && (keyCode == 53 || keyCode == -5)) {
                            stopSound();
                            subMode = 0;
                            mode = 10;
                            pendingAction2 = 0;
                            if (active && bestScore < playerData[21]) {
                                bestScore = playerData[21];
                            }
                        }
                        continue;
                    // Pause menu. Breaking out of pauseMenu reaches the top menu input. Breaking
                    // out of unitMenu reaches the unit roster input. A plain break reaches the
                    // list builder for flags 80 to 95.
                    case 80:
                        pauseMenu: {
                            unitMenu: {
                                switch (subMode) {
                                    // Closing the menu returns to the objects' phase (mode 21). If
                                    // the ending flag for the current playerData[20] value (87 for
                                    // 0, 95 for 1) is set, it goes to the ending instead.
                                    case -1:
                                        pendingAction2 = 20;
                                        showHud = 1;
                                        if (!soundOn) {
                                            playSong(lastSong);
                                        }
                                        setLabel(1, strings[283]);
                                        mode = 21;
                                        subMode = 0;
                                        drawMode = 0;
                                        if (unlockFlags[87] == 1 && playerData[20] == 0 || unlockFlags[95] == 1 && playerData[20] == 1) {
                                            cameraX = 0;
                                            cameraY = 0;
                                            mode = 70;
                                            pendingAction2 = 72;
                                        }
                                        if (--animCounter > 0) {}
                                        continue;
                                    case 0:
                                        showHud = 1;
                                        setLabel(0, strings[281]);
                                        setLabel(1, strings[282]);
                                        pendingAction2 = 80;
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
                                        // Item list: up and down wrap within the playerData[28]
                                        // held items.
                                        if (keyCode != -5 && keyCode != 53) {
                                            dialogMode = 20;
                                            if (playerData[28] > 0) {
                                                if (keyCode == 50 || keyCode == -1) {
                                                    if (--cursorRow < 0) {
                                                        cursorRow = playerData[28] - 1;
                                                    }
                                                    continue;
                                                }
                                                if (keyCode == 56 || keyCode == -2) {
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
                                        // Using an item heals by its bets value, capped at 100. It
                                        // works only below full health and with at least one item.
                                        if (playerData[14] < 100 && playerData[28] > 0) {
                                            playerData[14] += bets[playerData[23 + cursorRow]];
                                            if (playerData[14] > 100) {
                                                playerData[14] = 100;
                                            }
                                            playerData[28]--;
                                            // Removes the used item by shifting later entries down
                                            // one place, then marks the freed last place with -1.
                                            while (cursorRow < playerData[28]) {
                                                playerData[23 + cursorRow] = playerData[23 + cursorRow + 1];
                                                cursorRow++;
                                            }
                                            playerData[23 + playerData[28]] = -1;
                                            animCounter = 5;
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
                                            if (keyCode != -5 && keyCode != 53) {
                                                continue;
                                            }
                                            // The stock checked is the one for the front unit's
                                            // type. Its magazine is topped up by the shortfall,
                                            // limited to what that stock holds.
                                            int stockIndex = unitStats[playerData[29] * 5 + 4] - 2;
                                            if (playerData[stockIndex + 62] > 0) {
                                                if ((cursorRow = (cursorRow = unitStats[playerData[29] * 5 + 2]) - playerData[46 + playerData[29]]) > 0) {
                                                    if (cursorRow > playerData[62 + playerData[22] - 2]) {
                                                        cursorRow = playerData[62 + playerData[22] - 2];
                                                    }
                                                    playerData[46 + playerData[29]] += cursorRow;
                                                    playerData[62 + playerData[22] - 2] -= cursorRow;
                                                }
                                                pendingAction2 = 50;
                                                animCounter = 5;
                                                subMode = -1;
                                            }
                                            continue;
                                        }
                                    case 40:
                                        dialogMode = 40;
                                        cursorRow = 0;
                                        heroDir = 0;
                                        // Shows the five unlock flags from 40 + playerData[20] * 5
                                        // onward, and collects the set ones into buffer.
                                        for (int i = playerData[20] * 5; i < playerData[20] * 5 + 5; i++) {
                                            if (unlockFlags[i + 40] != 0) {
                                                buffer[heroDir++] = (byte) i;
                                            }
                                        }
                                        subMode++;
                                        continue;
                                    case 41:
                                        if (heroDir > 0) {
                                            if (keyCode == 50 || keyCode == -1) {
                                                if (cursorRow > 0) {
                                                    cursorRow--;
                                                }
                                                continue;
                                            }
                                            if (keyCode == 56 || keyCode == -2) {
                                                if (cursorRow < heroDir - 1) {
                                                    cursorRow++;
                                                }
                                                continue;
                                            }
                                            if (keyCode == -5 || keyCode == 53) {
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
                                    // Opens the list of flags 80 to 95 with the cursor on the
                                    // entry named by menuOffset.
                                    case 49:
                                        showHud = 1;
                                        setLabel(0, null);
                                        setLabel(1, strings[282]);
                                        pendingAction2 = 80;
                                        dialogMode = 50;
                                        cursorRow = 0;
                                        cost = 0;
                                        // Counts unlocked entries up to the target, keeping the
                                        // cursor on row 7 or above and putting the overflow in the
                                        // scroll offset cost. The 10th entry gives cost 3 and row
                                        // 7, which the decrement turns into row 6.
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
                                        cursorRow--;
                                        break;
                                    case 50:
                                        break;
                                    case 51:
                                        if (keyCode != 50 && keyCode != -1) {
                                            if (keyCode != 56 && keyCode != -2) {
                                                if (keyCode == -7) {
                                                    subMode = 0;
                                                    continue;
                                                }
                                                if (keyCode != -5 && keyCode != 53) {
                                                    continue;
                                                }
                                                cameraX = 0;
                                                subMode++;
                                                dialogMode++;
                                                actionTimer = 0;
                                                animCounter = 0;
                                                continue;
                                            }
                                            // Seven visible rows. Moving down from row 6 scrolls
                                            // instead, up to heroDir - 7, and moving up from row 0
                                            // scrolls back.
                                            if (cursorRow == 6) {
                                                if (cost < heroDir - 7) {
                                                    cost++;
                                                }
                                                continue;
                                            }
                                            if (cursorRow < heroDir - 1) {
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
                                        if (cameraX + mapIndex < cameraY && (keyCode == 56 || keyCode == -2)) {
                                            cameraX += mapIndex;
                                        }
                                        if (cameraX - mapIndex >= 0 && (keyCode == 50 || keyCode == -1)) {
                                            cameraX -= mapIndex;
                                            if (cameraX < 0) {
                                                cameraX = 0;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            cameraX = 0;
                                            dialogMode = 50;
                                            subMode = 50;
                                        }
                                        continue;
                                    // Falls into 61 on purpose, so the first frame of the settings
                                    // page already handles input.
                                    case 60:
                                        dialogMode = 60;
                                        menuOffset = 0;
                                        subMode++;
                                    case 61:
                                        if (keyCode == -5 || keyCode == 53) {
                                            switch (menuOffset) {
                                                case 0:
                                                    // Flipping soundOn to true stops current playback.
                                                    // Flipping back to false does not restart anything
                                                    // until the next playSong.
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
                                        if (cameraX + mapIndex < cameraY && (keyCode == 56 || keyCode == -2)) {
                                            cameraX += mapIndex;
                                        }
                                        if (cameraX - mapIndex >= 0 && (keyCode == 50 || keyCode == -1)) {
                                            cameraX -= mapIndex;
                                            if (cameraX < 0) {
                                                cameraX = 0;
                                            }
                                        }
                                        if (keyCode == -7) {
                                            subMode = 0;
                                            menuOffset = 0;
                                            cameraX = 0;
                                        }
                                        continue;
                                    case 70:
                                        subMode = 62;
                                        dialogMode = 61;
                                        menuOffset = 0;
                                        showHud = 0;
                                        continue;
                                    // Falls into 81 on purpose. The quit confirmation defaults to
                                    // the second choice (menuOffset 1), which resumes the pause
                                    // menu.
                                    case 80:
                                        pendingAction2 = 50;
                                        currentLevel = strings[117];
                                        cost = 276;
                                        menuOffset = 1;
                                        subMode++;
                                    case 81:
                                        if (keyCode != 50 && keyCode != -1) {
                                            if (keyCode != 56 && keyCode != -2) {
                                                if (keyCode == -5 || keyCode == 53) {
                                                    // Quitting to the title keeps the best score, resets
                                                    // the phase counters, and clears every unlock flag.
                                                    if (menuOffset == 0) {
                                                        showHud = 0;
                                                        if (active && bestScore < playerData[21]) {
                                                            bestScore = playerData[21];
                                                        }
                                                        mode = 10;
                                                        subMode = 0;
                                                        setLabel(0, null);
                                                        setLabel(1, null);
                                                        pendingAction2 = 0;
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
                                            pendingAction2 = 50;
                                            continue;
                                        }
                                        menuOffset = 0;
                                        pendingAction2 = 50;
                                        continue;
                                    default:
                                        subMode = 0;
                                        continue;
                                }
                                menuOffset = 0;
                                dialogMode = 50;
                                showHud = 0;
                                heroDir = 0;
                                for (int i = 0; i < 16; i++) {
                                    if (unlockFlags[i + 80] != 0) {
                                        buffer[heroDir++] = (byte) i;
                                    }
                                }
                                subMode = 51;
                                continue;
                            }
                            // Unit roster, three rows in view: row 2 scrolls down to
                            // playerData[45] - 3, and row 0 scrolls back. The preview image
                            // follows the selected unit.
                            if (keyCode != 50 && keyCode != -1) {
                                if (keyCode != 56 && keyCode != -2) {
                                    if (keyCode == -7) {
                                        setImage(playerData[29]);
                                        subMode = 0;
                                        continue;
                                    }
                                    if (keyCode != -5 && keyCode != 53) {
                                        continue;
                                    }
                                    // Moves the chosen unit to the front and shifts the ones
                                    // before it down one place. Roster 4, 7, 9 with the third
                                    // chosen becomes 9, 4, 7. The front unit sets the type in
                                    // playerData[22].
                                    int index = cursorRow + cost;
                                    int chosen = playerData[index + 29];
                                    for (; index > 0; index--) {
                                        playerData[index + 29] = playerData[index + 29 - 1];
                                    }
                                    playerData[29] = chosen;
                                    playerData[22] = unitStats[playerData[29] * 5 + 4];
                                    playerData[5] = (playerData[22] << 2) + playerData[9];
                                    dialogMode++;
                                    animCounter = 5;
                                    subMode = -1;
                                    continue;
                                }
                                if (cursorRow == 2) {
                                    if (cost < playerData[45] - 3) {
                                        cost++;
                                    }
                                } else if (cursorRow < playerData[45] - 1) {
                                    cursorRow++;
                                }
                                setImage(playerData[29 + cursorRow + cost]);
                                continue;
                            }
                            if (cursorRow == 0) {
                                if (cost > 0) {
                                    cost--;
                                }
                            } else {
                                cursorRow--;
                            }
                            setImage(playerData[29 + cursorRow + cost]);
                            continue;
                        }
                        // The left soft key asks for confirmation before leaving to the title
                        // (subMode 80).
                        if (keyCode == -6) {
                            setLabel(0, null);
                            setLabel(1, null);
                            subMode = 80;
                        }
                        if (keyCode == -7) {
                            if (!soundOn) {
                                playSong(lastSong);
                            }
                            subMode = 0;
                            mode = 20;
                            pendingAction2 = 20;
                            setLabel(0, null);
                            setLabel(1, strings[283]);
                            // Resuming goes to the ending if its flag is already set.
                            if (unlockFlags[87] == 1 && playerData[20] == 0 || unlockFlags[95] == 1 && playerData[20] == 1) {
                                showHud = 0;
                                stopSound();
                                heroDir = 130 + playerData[20];
                                cameraX = 0;
                                cameraY = 0;
                                mode = 70;
                            }
                            continue;
                        }
                        if (keyCode != 53 && keyCode != -5) {
                            if (keyCode != 50 && keyCode != -1) {
                                if (keyCode != 56 && keyCode != -2) {
                                    continue;
                                }
                                dialogMode = 0;
                                // Seven top entries, 0 to 6, wrapping both ways.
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
                        // Entry n opens subMode (n + 1) * 10: entry 0 opens 10, the roster, and
                        // entry 6 opens 70.
                        subMode = (headerRow + 1) * 10;
                        continue;
                    case 90:
                        if (keyCode != -5 && keyCode != 53) {
                            continue;
                        }
                        mode = 10;
                        continue;
                    case 91:
                        pendingResult = -1;
                        currentLevel = -1 == 2 ? strings[340] : strings[341];
                        if (pendingResult != -1) {
                            mode++;
                        }
                        continue;
                    case 92:
                        if (keyCode != -5 && keyCode != 53) {
                            continue;
                        }
                        mode = 90;
                        dialogMode = 80;
                        menuOffset = 1;
                        continue;
                    case 100:
                        // The assignment runs only on confirm. Choice 0 sets mode 16, which is
                        // then replaced by 10 after the data is reset. Any other choice goes to
                        // mode 101.
                        if ((keyCode == -5 || keyCode == 53) && (mode = menuOffset != 0 ? 101 : 16) == 16) {
                            // Fresh state: playerData has 96 ints, objectPositions holds 8 slots
                            // of 20, cooldowns2 has 47 counters plus 47 masks, and there are 136
                            // unlock flags. The new level is saved to slot 0 at once.
                            playerData = new int[96];
                            objectPositions = new int[160];
                            cooldowns2 = new int[94];
                            unlockFlags = new byte[136];
                            initLevel(activeFlag);
                            saveGame(0);
                            mode = 10;
                        }
                        if (keyCode != 50 && keyCode != -1 && keyCode != 56 && keyCode != -2) {
                            continue;
                        }
                        menuOffset ^= 1;
                        pendingAction2 = 50;
                        continue;
                    // Falls into 102 on purpose, so the confirmation screen reads input on its
                    // first frame.
                    case 101:
                        menuOffset = 0;
                        pendingAction2 = 100;
                        mode++;
                        activeFlag = 0;
                    // Choice 0 sets flag 133, clears 132, and returns to the confirmation in mode
                    // 100. Choice 1 goes back to the title.
                    case 102:
                        if (keyCode == -5 || keyCode == 53) {
                            activeFlag = menuOffset;
                            currentLevel = strings[123];
                            switch (menuOffset) {
                                case 0:
                                    unlockFlags[132] = 0;
                                    currentLevel = strings[120];
                                    cost = 276;
                                    unlockFlags[133] = 1;
                                    mode = 100;
                                    pendingAction2 = 102;
                                    break;
                                case 1:
                                    mode = 10;
                                    pendingAction2 = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (keyCode != 50 && keyCode != -1 && keyCode != 56 && keyCode != -2) {
                            continue;
                        }
                        menuOffset ^= 1;
                        pendingAction2 = 100;
                        continue;
                    case 201:
                        if (keyCode == -7) {
                            runMainTask();
                        }
                        continue;
                    // playerData[20] is set from the choice (0 or 1) before the level starts. It
                    // selects the script rows, the intro and ending texts, and the items list.
                    case 1000:
                        pendingAction2 = 1000;
                        cameraX = 0;
                        if (keyCode == 50 || keyCode == -1 || keyCode == 56 || keyCode == -2) {
                            menuOffset ^= 1;
                        }
                        if (keyCode == 53 || keyCode == -5 || keyCode == -6) {
                            if (menuOffset == 0) {
                                playerData[20] = 0;
                            } else {
                                playerData[20] = 1;
                            }
                            mode = 16;
                            pendingAction2 = 0;
                            setLabel(1, null);
                        }
                        if (keyCode == -7) {
                            mode = 10;
                            pendingAction2 = 10;
                            menuOffset = 0;
                        }
                        continue;
                    // Help and about pages scroll with up and down. -7 returns to the title menu
                    // without rebuilding it.
                    case 1004:
                        if (keyCode != -1 && keyCode != 50) {
                            if (keyCode != -2 && keyCode != 56) {
                                if (keyCode == -7) {
                                    pendingAction2 = 10;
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
                        if (keyCode != -1 && keyCode != 50) {
                            if (keyCode != -2 && keyCode != 56) {
                                if (keyCode == -7) {
                                    pendingAction2 = 10;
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
                        showExitMenu();
                        continue;
                    case 1008:
                        handleConfirm();
                        continue;
                    case 1009:
                        if (keyCode != -5 && keyCode != 53 && keyCode != -6) {
                            if (keyCode == -7) {
                                pendingAction2 = 10;
                                mode = 11;
                                keyCode = -1;
                                setLabel(0, "\u9009\u62e9");
                                setLabel(1, strings[280]);
                            }
                            continue;
                        }
                        soundOn = !soundOn;
                        continue;
                    default:
                        continue;
                }
                // Leaving the game over screen needs animCounter above 75 (twice that above 150)
                // plus a confirm. Pending items 53, 60 and 61 lead on to their own text. Anything
                // else goes to the score screen in mode 36.
                if (animCounter << 1 > 150 && (keyCode == 53 || keyCode == -5)) {
                    switch (pendingItem) {
                        case 53:
                            mode++;
                            heroDir = 140;
                            dialogLines = wrapText(strings[heroDir], 238);
                            if (dialogLines != null) {
                                cameraY = dialogLines.length;
                            }
                            break;
                        case 60:
                        case 61:
                            mode++;
                            heroDir = 142;
                            dialogLines = wrapText(strings[heroDir], 238);
                            if (dialogLines != null) {
                                cameraY = dialogLines.length;
                            }
                            break;
                        default:
                            mode = 36;
                            break;
                    }
                    setLabel(0, strings[281]);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(0);
            }
        }
        // Runs after visible goes false: callSerially queues this runnable behind any pending
        // paint events, and then the MIDlet is shut down.
        Display.getDisplay(midlet).callSerially(this);
        midlet.shutdown();
    }
}
