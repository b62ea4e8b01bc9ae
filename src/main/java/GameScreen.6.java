import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas implements Runnable {
    private static final int[] codeDigits = {55, 51, 55, 52, 52};
    private int cheatIndex = 0;
    private boolean pause = false;
    private boolean alive = true;
    private boolean needsRedraw;
    private static Font font;
    /**
     * 0, 0 and 8 are the MIDP constants for the system face, plain style and small size. The
     * assignment inside the initializer sets font before fontHeight is read, so every width
     * measurement here uses the same font.
     */
    private static final int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
    private String[] labels = {" ", " "};
    private int exitCode;
    private MenuPanel helpScreen;
    private MenuPanel aboutScreen;
    private static int bottomBarState;
    private static String[] strings;
    private int cameraX = 0;
    private int cameraY = 0;
    private int mapIndex = 0;
    private String[] dialogLines;
    private int maxLives = 3;
    private int bannerY = 0;
    /**
     * This buffer holds the entry ids listed by dialog modes 40, 41, 50 and 51.
     */
    private static byte[] buffer = new byte[10240];
    private static String currentLevel;
    private static int hudMode;
    private static int difficulty;
    private static Image[] images;
    private static int cameraX2;
    private static int cameraY2;
    private static boolean inputConsumed = false;
    private static int isoOriginX;
    private static int enemyCount;
    private static Image arrowImage;
    private static String[] menuItems;
    private static int keyEvent;
    private static int menuOffset;
    private static int menuCount;
    public static boolean soundOn;
    private int pendingAction = 0;
    private static short[] unitStats;
    private static short[][] levelData;
    private static int mode;
    private static int subMode;
    private static int pendingAction2;
    private static int dialogMode;
    private static int headerRow;
    private static int cursorRow;
    private static int cost;
    private static int animCounter;
    private static int heroDir;
    private static int blinkTimer;
    private static byte[] unlockFlags;
    private static int[] playerData;

    public final void paint(Graphics g1) {
        // All centring below relies on font.stringWidth, which is only accurate while this same
        // font is set.
        g1.setFont(GameScreen.font);

        // pendingAction2 selects the screen. Most screens come as a pair: the draw state renders
        // once and advances by one. The wait state after it repaints nothing and steps back to the
        // draw state only when keyEvent is 1, so a screen is redrawn only after a key press.
        switch (pendingAction2) {
            case -101:
                this.drawPausedScreen(g1);
                break;
            case -2:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 320);
                break;
            case -1:
                // A failure while drawing the loading bar is caught, so the soft key strip and
                // keyEvent handling below still run for this frame.
                try {
                    g1.setColor(0, 0, 0);
                    g1.fillRect(0, 0, 240, 320);
                    drawLoadingBar(g1, this.bannerY, 280, 328);
                } catch (Exception e) {
                    new StringBuffer("paint ").append(e).toString();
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
                ++pendingAction2;
                // falls through
            case 2:
                if (keyEvent == 1) {
                    pendingAction2 -= 1;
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
                // menuItems[3] is overwritten on every pass through this state.
                menuItems[3] = "\u8bbe\u7f6e";
                // The selected item sits in a bar at 116 + 3 * fontHeight that is fontHeight + 4
                // tall. For example, with fontHeight 16 the bar is at y 164 and the side images at
                // 170.
                this.pendingAction = 116 + fontHeight * 3;
                g1.setColor(177, 18, 201);
                g1.fillRect(0, this.pendingAction, getWidth(), fontHeight + 4);

                g1.drawImage(images[149],
                        2, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[150],
                        226, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(0, 0, 0);
                // locked entry is greyed out
                if (unlockFlags[132] == 0 && menuCount == 1) {
                    g1.setColor(50, 50, 50);
                }
                if (menuCount == 2) {
                    g1.setColor(16711680);
                }
                g1.drawString(menuItems[menuCount],
                        (240 - font.stringWidth(menuItems[menuCount])) / 2,
                        this.pendingAction + maxLives - 1,
                        Graphics.LEFT | Graphics.TOP);

                if (pause) {
                    g1.setColor(255, 255, 255);
                    g1.drawString(strings[300],
                            (240 - font.stringWidth(strings[300])) / 2,
                            this.pendingAction + maxLives + (fontHeight << 1),
                            Graphics.LEFT | Graphics.TOP);
                }
                g1.setColor(0, 255, 0);
                // Advancing to 11 means this menu is redrawn only after the next key press.
                ++pendingAction2;
                break;
            case 11:
                if (keyEvent == 1) {
                    pendingAction2 -= 1;
                }
                break;
            case 20: {
                // A set inputConsumed skips exactly one frame of the map view and is cleared here,
                // so the previous frame stays on screen for that pass.
                if (inputConsumed) {
                    inputConsumed = false;
                    break;
                }
                // This is an isometric projection of the player's tile, offset so the tile lands
                // at screen point 120,150. For example, playerData[1] = 3 and playerData[2] = 1
                // give cameraX2 = 24 + isoOriginX - 120 and cameraY2 = 24 + enemyCount - 150.
                cameraX2 = playerData[1] * 12 - playerData[2] * 12 + isoOriginX - 120;
                cameraY2 = playerData[1] * 12 / 2 + playerData[2] * 12 / 2
                        + enemyCount - 150;
                // The sprite script, enemies and traps are queued before the screen is cleared.
                // They are drawn only when flushDrawQueue runs after the map layers and the first
                // sprite list.
                this.queueSpriteScript(playerData[68] * 3 + 2);
                this.drawEnemies();
                this.drawTraps();
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                // Each value of playerData[68] owns two map layers (2k and 2k+1) and three sprite
                // lists (3k, 3k+1, 3k+2). List 3k is drawn under the player, 3k+1 over it, and
                // 3k+2 is queued as a script.
                drawMapLayer(g1, playerData[68] << 1);
                drawMapLayer(g1, (playerData[68] << 1) + 1);
                drawSpriteList(g1, playerData[68] * 3);
                int viewX = cameraX2;
                int viewY = cameraY2;
                g1.setColor(0, 255, 0);
                this.renderState(g1);
                enqueueDrawAt((short) 34, 120, 150, 0);
                // Each player frame takes seven shorts in the levelData row playerData[20]. Index
                // 0 is an optional sprite with its x offset at 1 and its last argument at 2. Index
                // 3 is the main sprite at the screen centre. Index 4 is a second optional sprite
                // with its values at 5 and 6. A zero id skips that optional sprite.
                int frameBase = playerData[5] * 7;
                // The player's sprites are spawned only while playerData[0] is positive.
                if (playerData[0] > 0) {
                    if (levelData[playerData[20]][frameBase] != 0) {
                        spawnSprite(levelData[playerData[20]][frameBase],
                                120 + levelData[playerData[20]][frameBase + 1], 150,
                                levelData[playerData[20]][frameBase + 2]);
                    }
                    spawnSprite(levelData[playerData[20]][frameBase + 3], 120, 150, 0);
                    if (levelData[playerData[20]][frameBase + 4] != 0) {
                        spawnSprite(levelData[playerData[20]][frameBase + 4],
                                120 + levelData[playerData[20]][frameBase + 5], 150,
                                levelData[playerData[20]][frameBase + 6]);
                    }
                }
                this.flushDrawQueue(g1);
                // This list is drawn after the queue is flushed, so it always covers the player
                // and the enemies.
                drawSpriteList(g1, playerData[68] * 3 + 1);
                drawEffects(g1);
                break;
            }
            case 30:
                animCounter = 0;
                ++pendingAction2;
                break;
            case 31:
                this.queueSpriteScript(playerData[68] * 3 + 2);
                this.drawEnemies();
                this.drawTraps();
                this.renderState(g1);
                spawnSprite((short) 18, 120, 150, 0);
                enqueueDrawAt((short) 34, 120, 150, 0);
                this.flushDrawQueue(g1);
                drawSpriteList(g1, playerData[68] * 3 + 1);
                // bars closing in from top and bottom
                g1.setColor(0, 0, 0);
                // Each pass grows both bars by two pixels, because animCounter rises by one per
                // paint and was reset to 0 in state 30.
                g1.fillRect(0, 0, 240, animCounter << 1);
                g1.fillRect(0, 300 - (animCounter << 1), 240, animCounter << 1);
                // The test uses animCounter before it is incremented. At 76 it sees 152 > 150, and
                // both bars are then 152 pixels tall, so together they cover the full 300-pixel
                // play area before the text goes on top.
                if (animCounter++ << 1 > 150) {
                    g1.setColor(255, 0, 0);
                    g1.drawString(strings[331],
                            (240 - font.stringWidth(strings[331])) / 2,
                            (38 - fontHeight) / 2,
                            Graphics.LEFT | Graphics.TOP);
                    spawnSprite((short) 18, 120, 150, 0);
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
                    ++pendingAction2;
                }
                this.flushDrawQueue(g1);
                break;
            case 32:
                if (keyEvent == 1) {
                    g1.setColor(0, 0, 0);
                    g1.fillRect(0, 0, 240, 300);
                    pendingAction2 -= 1;
                }
                break;
            case 50:
                ++pendingAction2;
                break;
            case 51: {
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                String[] levelLines = wrapText(currentLevel, 232);
                // every line after the first loses its first character
                for (int index = 0; index < levelLines.length; index++) {
                    if (index != 0) {
                        StringBuffer line;
                        (line = new StringBuffer(levelLines[index])).deleteCharAt(0);
                        levelLines[index] = line.toString();
                    }
                }
                this.drawTextLines(g1, levelLines, 4, 4, false);
                ++pendingAction2;
            }
                // falls through
            case 52:
                ++pendingAction2;
                // A zero cost, or an empty string at strings[cost], means there are no choices,
                // and the screen goes straight to waiting at 53.
                if (cost == 0 || strings[cost].length() == 0) {
                    break;
                }
                g1.setColor(255, 0, 0);
                int choiceHeight = font.getHeight() + 2;
                // menuOffset 0 or 1 puts the red bar behind the first or second choice. For
                // example, with fontHeight 16 the bar sits at y 204 or 220.
                this.pendingAction = 252 - fontHeight * 3 + fontHeight * menuOffset;
                g1.setColor(255, 0, 0);
                g1.fillRect(4, this.pendingAction, 234, choiceHeight);
                g1.setColor(255, 255, 255);
                g1.drawString(strings[cost],
                        (240 - font.stringWidth(strings[cost])) / 2,
                        252 - fontHeight * 3,
                        Graphics.LEFT | Graphics.TOP);
                // The second choice line is optional, and an empty strings[cost + 1] leaves only
                // one choice drawn.
                if (strings[cost + 1].length() != 0) {
                    g1.drawString(strings[cost + 1],
                            (240 - font.stringWidth(strings[cost + 1])) / 2,
                            252 - fontHeight * 3 + fontHeight,
                            Graphics.LEFT | Graphics.TOP);
                }
                // falls through
            case 53:
                // Returning to 50 rather than 52 means the next pass goes 50 to 51, so the level
                // text is redrawn along with the choices.
                if (keyEvent == 1) {
                    pendingAction2 = 50;
                }
                break;
            case 60:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                this.drawWrappedText(g1, strings[heroDir], 238, 280, 2, 24 - fontHeight);
                break;
            case 61:
                if (keyEvent == 1) {
                    pendingAction2 -= 1;
                }
                break;
            case 70:
                animCounter = 0;
                ++pendingAction2;
                break;
            case 71:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                ++pendingAction2;
                break;
            case 72:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                // cameraY keeps the previous line count whenever dialogLines is null.
                if (this.dialogLines != null) {
                    this.cameraY = this.dialogLines.length;
                }
                this.drawWrappedText(g1, "", 236,
                        300 - fontHeight * 5, 4, 4);
                // scroll arrows
                if (this.cameraX + this.mapIndex < this.cameraY) {
                    g1.setColor(255, 255, 255);
                    g1.drawLine(220, 300 - (fontHeight << 2) + 4,
                            230, 300 - (fontHeight << 2) + 4);
                    g1.drawLine(230, 300 - (fontHeight << 2) + 4,
                            225, 300 - (fontHeight << 2) + 4 - 4);
                    g1.drawLine(230, 300 - (fontHeight << 2) + 4,
                            225, 300 - (fontHeight << 2) + 4 + 4);
                }
                if (this.cameraX - this.mapIndex >= 0) {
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
                    pendingAction2 -= 1;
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

                // Only values 0 and 1 of playerData[20] have a closing text, and any other value
                // leaves the block empty.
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

                // Labels end at x 120 and values start at x 121, giving two aligned columns around
                // the centre.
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
                        // 38 is the height of the title strip (titles are centred at (38 -
                        // fontHeight) / 2), so the rows start below it. headerRow selects which
                        // row gets the red bar.
                        this.pendingAction = fontHeight * headerRow + 38;
                        g1.fillRect(0, 0, 240, 300);
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.pendingAction, 240, rowHeight);
                        g1.drawImage(images[1], 0, 0,
                                Graphics.LEFT | Graphics.TOP);
                        this.pendingAction += font.getHeight();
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
                        // The seventh row is a fixed literal rather than an entry in strings.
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
                        this.pendingAction = fontHeight * cursorRow + 5 + 38;
                        g1.fillRect(0, this.pendingAction, 240, rowHeight);
                        this.pendingAction += font.getHeight();
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[306],
                                (240 - font.stringWidth(strings[306])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        // The list shows a window of three entries starting at the scroll offset
                        // cost in playerData[29...]. A negative id ends the list early. For an id
                        // of 4, the name is strings[203], the caption strings[241], the
                        // description strings[225] and the count playerData[50].
                        for (int row = 0; row < 3 && playerData[row + 29 + cost] >= 0; row++) {
                            // The down marker shows while more than three entries remain past the
                            // offset (playerData[45] is the total), and the up marker shows once
                            // the list has scrolled.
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
                                g1.drawImage(arrowImage,
                                        (240 - arrowImage.getWidth() - 5),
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
                        this.pendingAction = fontHeight * cursorRow + 5 + 38;
                        // nothing to list
                        if (playerData[28] <= 0) {
                            g1.setColor(255, 255, 255);
                            g1.drawString(strings[274], 10, 38,
                                    Graphics.LEFT | Graphics.TOP);
                            break;
                        }
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.pendingAction, 240, rowHeight);
                        g1.setColor(255, 255, 255);
                        // Up to five entries are read from playerData[23] to playerData[27], and a
                        // negative id ends the list. Names are at strings[253 + id], and the
                        // selected entry's description is at strings[257 + id].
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
                        this.pendingAction = (38 + 2) + fontHeight * 6;
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[308],
                                (240 - font.stringWidth(strings[308])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        g1.setColor(128, 128, 128);
                        // The selected unit's fifth stat entry minus 2 picks which of the six stat
                        // rows to brighten. A stored value of 4 brightens row 2 (strings[217] and
                        // playerData[64]). Values below 2 brighten none.
                        int selectedStat = unitStats[playerData[29] * 5 + 4] - 2;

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
                            // The extra line strings[317] and its bar appear only when the
                            // highlighted stat is positive.
                            if (playerData[selectedStat + 62] > 0) {
                                g1.setColor(255, 0, 0);
                                g1.fillRect(0, this.pendingAction, 240,
                                        rowHeight);
                                g1.setColor(255, 255, 255);
                                g1.drawString(strings[317], 10,
                                        fontHeight * 6 + 2 + 38,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                        }
                        // Advancing to 31 and falling through makes this stat page draw once and
                        // then wait for a key, like the top-level draw/wait pairs.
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
                        // one row. It is drawn only when heroDir, used here as the entry count, is
                        // positive.
                        this.pendingAction = fontHeight * cursorRow + 5 + 38 + fontHeight;
                        if (heroDir > 0) {
                            g1.setColor(255, 0, 0);
                            g1.fillRect(0, this.pendingAction, 240,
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
                        g1.drawString(new StringBuffer(" ").append(playerData[21]).toString(),
                                121, 43, Graphics.LEFT | Graphics.TOP);
                        g1.setColor(255, 255, 255);
                        // Entry ids come from buffer[0] to buffer[heroDir - 1], and the names are
                        // at strings[147 + id].
                        for (int row = 0; row < heroDir; row++) {
                            g1.drawString(strings[147 + buffer[row]],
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
                        g1.drawString(strings[147 + buffer[cursorRow]],
                                (240 - font.stringWidth(strings[147 + buffer[cursorRow]])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        this.drawTextLines(g1,
                                wrapText(strings[157 + buffer[cursorRow]], 236),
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
                        this.pendingAction = fontHeight * cursorRow + 5 + 38;
                        g1.fillRect(0, this.pendingAction, 240,
                                rowHeight);
                        g1.setColor(255, 255, 255);
                        g1.drawString(strings[310],
                                (240 - font.stringWidth(strings[310])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        // at most eight entries, starting at the scroll offset
                        int shown = 0;
                        for (int index = cost; index < heroDir; index++) {
                            g1.drawString(strings[167 + buffer[index]],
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
                        // buffer[cost + cursorRow] is the chosen entry. Its title is at
                        // strings[167 + id] and its body at strings[183 + id].
                        g1.drawString(strings[167 + buffer[cost + cursorRow]],
                                (240 - font.stringWidth(strings[167 + buffer[cost + cursorRow]])) / 2,
                                (38 - fontHeight) / 2,
                                Graphics.LEFT | Graphics.TOP);
                        // The wrapped copy is kept only for its line count, which the scroll
                        // markers below compare against.
                        this.dialogLines = wrapText(strings[183 + buffer[cost + cursorRow]], 220);
                        if (this.dialogLines != null) {
                            this.cameraY = this.dialogLines.length;
                        }
                        this.drawWrappedText(g1, strings[183 + buffer[cost + cursorRow]],
                                238, 300 - (38 + fontHeight),
                                4, 38);
                        if (this.cameraX + this.mapIndex < this.cameraY) {
                            g1.drawImage(images[36],
                                    116, 291,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        if (this.cameraX - this.mapIndex >= 0) {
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
                        // Options are spaced two rows apart, so menuOffset 1 puts the bar 2 *
                        // fontHeight lower.
                        this.pendingAction = fontHeight * (menuOffset << 1) + 5 + 38;
                        g1.setColor(255, 0, 0);
                        g1.fillRect(0, this.pendingAction, 240,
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
                        // strings[322] to strings[327] are joined with spaces into one block. The
                        // same text is passed to drawWrappedText below, so the line count matches
                        // what is drawn.
                        this.dialogLines = this.wrapText(new StringBuffer(String.valueOf(strings[322])).append(" ")
                                        .append(strings[323]).append(" ")
                                        .append(strings[324]).append(" ")
                                        .append(strings[325]).append(" ")
                                        .append(strings[326]).append(" ")
                                        .append(strings[327]).toString(),
                                236);
                        if (this.dialogLines != null) {
                            this.cameraY = this.dialogLines.length;
                        }
                        this.drawWrappedText(g1,
                                new StringBuffer(String.valueOf(strings[322])).append(" ")
                                        .append(strings[323]).append(" ")
                                        .append(strings[324]).append(" ")
                                        .append(strings[325]).append(" ")
                                        .append(strings[326]).append(" ")
                                        .append(strings[327]).toString(),
                                236, 300 - (38 + fontHeight),
                                4, 43);
                        if (this.cameraX + this.mapIndex < this.cameraY) {
                            g1.drawImage(images[36],
                                    116, 291,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        if (this.cameraX - this.mapIndex >= 0) {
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
                pendingAction = 252 - fontHeight * 3 + fontHeight * menuOffset;
                g1.fillRect(4, this.pendingAction, 234, rowHeight);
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
                ++pendingAction2;
            }
                // falls through
            case 101:
                if (keyEvent == 1) {
                    pendingAction2 -= 1;
                }
                break;
            case 102:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                // This state clears the screen and jumps straight to 50, which starts the level
                // text sequence on the next pass.
                pendingAction2 = 50;
                break;
            case 199:
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                g1.setColor(255, 255, 255);
                this.drawTextLines(g1, wrapText(currentLevel, 236),
                        4, 18,
                        false);
                break;
            case 1000: {
                g1.setColor(0, 0, 0);
                g1.fillRect(0, 0, 240, 300);
                int rowHeight = fontHeight + 4;
                // The two slots are four rows apart, so menuOffset 0 or 1 puts the bar at 2 *
                // fontHeight or 6 * fontHeight.
                this.pendingAction = 2 * fontHeight + fontHeight * (menuOffset << 2);
                g1.setColor(255, 0, 0);
                g1.drawString(strings[304], (240 - font.stringWidth(strings[304])) / 2, this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.fillRect((15 - 13), this.pendingAction, 234 - 14, rowHeight);
                g1.setColor(255, 255, 255);
                g1.drawString((new StringBuffer().append(strings[303]).append(" 1")).toString(),
                        (234 - 14 - font.stringWidth((new StringBuffer().append(strings[303]).append(" 1").toString()))) / 2,
                        2 * fontHeight + this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString((new StringBuffer().append(strings[303]).append(" 2")).toString(),
                        (234 - 14 - font.stringWidth((new StringBuffer().append(strings[303]).append(" 1").toString()))) / 2,
                        2 * fontHeight + 4 * fontHeight + this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString("约翰史密斯", (234 - 14 - font.stringWidth("John Smith")) / 2,
                        3 * fontHeight + this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[320],
                        (234 - 14 - font.stringWidth(strings[320])) / 2,
                        4 * fontHeight + this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString("简多伊", (234 - 14 - font.stringWidth("Jane Doe")) / 2,
                        7 * fontHeight + this.maxLives,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(strings[321],
                        (234 - 14 - font.stringWidth(strings[321])) / 2,
                        8 * fontHeight + this.maxLives,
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
                drawExitPrompt(g1);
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
                this.pendingAction = 116 + fontHeight * 3;
                g1.setColor(177, 18, 201);
                g1.fillRect(0, this.pendingAction, getWidth(), fontHeight + 4);

                g1.drawImage(images[149],
                        2, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawImage(images[150],
                        226, 116 + fontHeight * 3 + (fontHeight + 4 - 8) / 2,
                        Graphics.LEFT | Graphics.TOP);
                g1.setColor(0, 0, 0);
                if (unlockFlags[132] == 0 && menuCount == 1) {
                    g1.setColor(127, 127, 127);
                }
                if (menuCount == 2) {
                    g1.setColor(16711680);
                }
                g1.drawString(soundStatus,
                        (240 - font.stringWidth(menuItems[menuCount])) / 2,
                        this.pendingAction + maxLives - 1,
                        Graphics.LEFT | Graphics.TOP);

                if (pause) {
                    g1.setColor(255, 255, 255);
                    g1.drawString(strings[300],
                            (240 - font.stringWidth(strings[300])) / 2,
                            this.pendingAction + maxLives + (fontHeight << 1),
                            Graphics.LEFT | Graphics.TOP);
                }
                g1.setColor(0, 255, 0);
                break;
            default:
                break;
        }
        // The HUD strip from y 252 to 300 is drawn over every screen except the paused one,
        // whenever hudMode is 1.
        if (hudMode == 1 && pendingAction2 != -101) {
            ++blinkTimer;
            // && binds tighter than ||, so this matches mode 20 with subMode 1, any mode 40, and
            // mode 80 with subMode 81 or 31. In those modes blinkTimer cycles through 51 values (0
            // to 50), and elsewhere through 11.
            if (mode == 20 && subMode == 1 || mode == 40 || mode == 80 && subMode == 80 + 1
                    || mode == 80 && subMode == 30 + 1) {
                if (blinkTimer > 50) {
                    blinkTimer = 0;
                }
            } else if (blinkTimer > 10) {
                blinkTimer = 0;
            }
            if (playerData[29] != 0) {
                // A warning appears when the selected item's count is zero. strings[317] is used
                // when the related stat is positive and strings[318] otherwise. Neither appears in
                // modes 80, 40 or 50, or when no item is selected.
                if (playerData[46 + playerData[29]] == 0 && playerData[62 + playerData[22] - 2] > 0
                        && mode != 80 && mode != 40 && mode != 50 && hudMode != 0) {
                    drawShadowText(g1, strings[317], 4, 252);
                }
                if (playerData[46 + playerData[29]] == 0 && playerData[62 + playerData[22] - 2] <= 0
                        && mode != 80 && mode != 40 && mode != 50 && hudMode != 0) {
                    drawShadowText(g1, strings[318], 4, 252);
                }
            }
            g1.drawImage(images[28],
                    0, 252,
                    Graphics.LEFT | Graphics.TOP);
            // A negative playerData[14] hides the whole gauge. Otherwise 60 and up uses icon 30 in
            // green, 20 to 59 uses icon 31 in yellow, and below 20 uses icon 32 in red.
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
                ++difficulty;
                if (difficulty > 8) {
                    difficulty = 0;
                }
                // value shown as three digits
                String paddedValue = new StringBuffer().append("00").append(playerData[14]).toString();
                g1.drawString(
                        paddedValue.substring(paddedValue.length() - 3), 190,
                        252 + fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
                // Only frames 0 to 2 are non-zero. As difficulty cycles through 0 to 8, frames 3
                // to 8 give a zero height and hide image 29, which makes the bar flash.
                short[] barFrames = new short[10];
                barFrames[0] = 35;
                barFrames[1] = 18;
                barFrames[2] = 7;
                // Division happens before the shift, so this is frame * (6 + 2 * (playerData[69] /
                // 4)) / 16. For example, frame 35 with playerData[69] = 8 gives 35 * 10 / 16 = 21
                // pixels, rising from y 294.
                int barHeight = barFrames[difficulty] * (6 + ((playerData[69]) / 4 << 1)) / 16;
                g1.fillRect(137, 300 - 6 - barHeight, 13, barHeight + 1);
                if (barHeight != 0) {
                    g1.drawImage(images[29],
                            160 + 4, 276,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            g1.setColor(255, 255, 255);
            // The arrow is centred vertically in the 48-pixel HUD strip that starts at y 252.
            g1.drawImage(arrowImage,
                    120 - arrowImage.getWidth(), 252 + (48 - arrowImage.getHeight()) / 2,
                    Graphics.LEFT | Graphics.TOP);

            // The item icon and its count appear only when playerData[22] is at least 2.
            if (playerData[22] >= 2) {
                g1.drawImage(images[0],
                        9, 276,
                        Graphics.LEFT | Graphics.TOP);
                g1.drawString(new StringBuffer("x").append(playerData[46 + playerData[29]]).toString(),
                        16 + 1, 252 + fontHeight + 7,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
        // soft key labels
        if (bottomBarState != -1 && bottomBarState != -2) {
            g1.setColor(255, 255, 255);
            g1.fillRect(0, 300, 240, 20);
            g1.setColor(0, 0, 0);
            // A null label leaves that side of the strip blank.
            if (labels[0] != null) {
                g1.drawString(labels[0],
                        1, 319,
                        Graphics.BOTTOM | Graphics.LEFT);
            }
            if (labels[1] != null) {
                g1.drawString(labels[1],
                        240, 319,
                        Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // Clearing keyEvent only after every wait state has tested it means each key press
        // triggers at most one step back to a draw state.
        if (keyEvent == 1) {
            keyEvent = 0;
        }
    }
}
