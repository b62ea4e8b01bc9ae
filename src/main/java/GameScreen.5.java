import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas implements Runnable {
   private static final int[] keySequence = {55, 51, 55, 52, 52};
   private int tick = 0;
   private boolean started = false;
   private boolean firstFrame = true;
   private boolean keyHeld;
   private boolean repaintNeeded;
   private static Font font;
   /**
    * The side-effect assignment sets font before fontHeight is read, so font must stay declared
    * above this line. The font is the default face and style at Font.SIZE_SMALL (8).
    */
   private static final int fontHeight = (font = Font.getFont(0, 0, 8)).getHeight();
   private boolean threadRunning = true;
   private Main midlet;
   private String[] softKeyLabels = {" ", " "};
   private int savedTargetScreen;
   private int savedScreen;
   private String savedLeftLabel;
   private String savedRightLabel;
   private int musicTrack;
   private boolean musicPlaying = false;
   private MenuPanel helpPanel;
   private MenuPanel aboutPanel;
   private Image exitImage = null;
   private static String[] texts;
   private static Random random = new Random();
   private static int pressedKey;
   private static Image[] images;
   private static int cameraX;
   private static int cameraY;
   private static boolean paused = false;
   private static byte[][] tileMap;
   /**
    * Tile markers: 0 means free, 32 + slot means a unit, 64 + index means an object. Spawning only
    * uses tiles where both maps hold 0.
    */
   private static byte[][] objectMap;
   private static int originX;
   private static int originY;
   private static int objectCount;
   private static String[] menuItems;
   private static int refreshMode;
   private static int menuScroll;
   private static int menuIndex;
   public static boolean active;
   private static short[] unitStats;
   private static short[][] statScales;
   private static short[][] unitFrames;
   private static int targetScreen;
   private static int screen;
   private static int loadMode;
   private static int spawnLock;
   private static int difficulty;
   private static byte[] gameFlags;
   // eight unit records of 20 ints each
   private static int[] units;
   /**
    * Index 69 is kept within 0..19 by addToRating. Index 71 is the next unit slot that spawnUnit
    * fills.
    */
   private static int[] playerData;
   private static int[][] objects;
   private static int[] stageData;
   private boolean waiting;
   private boolean loading;

   private void activateMidlet() {
      try {
         this.midlet.activate();
      } catch (Exception e) {
      }
   }

   /**
    * Saves screen and soft-key state and switches to the pause screen (-101). The guard stops a
    * second hide from overwriting the saved state with the pause screen itself.
    */
   public final void hideNotify() {
      if(screen != -101 && screen != -1) {
         this.savedTargetScreen = targetScreen;
         this.savedScreen = screen;
         this.savedLeftLabel = softKeyLabels[0];
         this.savedRightLabel = softKeyLabels[1];
         softKeyLabels[0] = "确定";
         softKeyLabels[1] = null;
         targetScreen = -101;
         screen = -101;
         this.stopMusic();

         pressedKey = -1;
      }
   }

   /**
    * The change is shifted by difficulty - 2, then clamped to 0..19. For example, amount 3 at
    * difficulty 1 adds 2.
    */
   private static void addToRating(int amount) {
      playerData[69] = playerData[69] + amount + difficulty - 2;
      if(playerData[69] < 0) {
         playerData[69] = 0;
      }

      if(playerData[69] > 19) {
         playerData[69] = 19;
      }

   }

   /**
    * Does nothing if slot is 8 or more, or while spawnLock is nonzero. Math.abs(nextInt() % 2) - 1
    * gives only -1 or 0, so the unit lands on the given tile or one step lower, never higher. If
    * that tile is off the one-tile border or occupied, no unit is spawned.
    */
   private static void spawnUnitNear(int x, int y, int slot) {
      if(slot < 8 && spawnLock == 0) {
         int spawnX = x + Math.abs(random.nextInt() % 2) - 1;
         int spawnY = y + Math.abs(random.nextInt() % 2) - 1;
         if(spawnX > 0 && spawnY > 0 && tileMap.length - 2 >= spawnX && tileMap[0].length - 2 >= spawnY) {
            if(tileMap[spawnX][spawnY] == 0 && objectMap[spawnX][spawnY] == 0) {
               units[slot * 20] = 1;
               units[slot * 20 + 11] = 2;
               units[slot * 20 + 1] = spawnX;
               units[slot * 20 + 2] = spawnY;
               // unitStats[18] is the type * 7 + 4 stat for type 2. A random column 0..15 of the
               // difficulty row scales it in tenths: stat 50 with scale 12 gives 60.
               units[slot * 20 + 14] = unitStats[18] * statScales[difficulty][Math.abs(random.nextInt() % 16)] / 10;
               units[slot * 20 + 15] = units[slot * 20 + 14];
               units[slot * 20 + 8] = 0;
               units[slot * 20 + 9] = Math.abs(random.nextInt() % 4);
               units[slot * 20 + 5] = 0;
               units[slot * 20 + 12] = 0;
               units[slot * 20 + 13] = 0;
               objectMap[spawnX][spawnY] = (byte)(slot + 32);
            }
         }
      }
   }

   /**
    * Every call advances playerData[71], even when the slot is skipped. Skipped slots are zeroed,
    * so slot numbers still follow call order. A set bit for this slot in stageData[47 + stage]
    * skips it, but only when stageData[stage] is positive.
    */
   private static void spawnUnit(int type, int x, int y, int unused) {
      if(playerData[71] < 8 && spawnLock == 0) {
         if(difficulty >= 0 && (stageData[playerData[68]] <= 0 || (stageData[47 + playerData[68]] & 1 << playerData[71]) == 0)) {
            units[20 * playerData[71]] = 1;
            units[20 * playerData[71] + 11] = type;
            int shiftedX = x + Math.abs(random.nextInt() % 2) - 1;
            int shiftedY = y + Math.abs(random.nextInt() % 2) - 1;
            // The random shift is kept only if the new tile is free and type is below 7. Otherwise
            // the unit stays on x, y.
            if(tileMap[shiftedX][shiftedY] == 0 && objectMap[shiftedX][shiftedY] == 0 && type < 7) {
               x = shiftedX;
               y = shiftedY;
            }

            units[20 * playerData[71] + 1] = x;
            units[20 * playerData[71] + 2] = y;
            units[20 * playerData[71] + 14] = unitStats[type * 7 + 4] * statScales[difficulty][Math.abs(random.nextInt() % 16)] / 10;
            units[20 * playerData[71] + 15] = units[20 * playerData[71] + 14];
            units[20 * playerData[71] + 8] = 0;
            units[20 * playerData[71] + 9] = Math.abs(random.nextInt() % 4);
            units[20 * playerData[71] + 5] = 0;
            units[20 * playerData[71] + 12] = 0;
            units[20 * playerData[71] + 13] = 0;
            if(type > 6) {
               units[20 * playerData[71] + 8] = 2;
            }

            objectMap[x][y] = (byte)(playerData[71] + 32);
            ++playerData[71];
         } else {
            units[20 * playerData[71]] = 0;
            ++playerData[71];
         }
      }

   }

   /**
    * Ignored when gameFlags[flagIndex] is already set. Tile (3, 1) projects to originX + 24,
    * originY + 24 before the offsets. Field 8 is the depth line, taken from the base tile.
    */
   private static void addObject(int sprite, int tileX, int tileY, int baseX, int baseY, int offsetX, int offsetY, int flagIndex, int extra) {
      if(gameFlags[flagIndex] != 0) {
         return;
      }

      objects[objectCount][0] = 1;
      objects[objectCount][1] = tileX;
      objects[objectCount][2] = tileY;
      objects[objectCount][5] = sprite;
      objects[objectCount][3] = originX - tileY * 12 + tileX * 12 - offsetX;
      objects[objectCount][4] = originY + tileY * 6 + tileX * 6 - offsetY;
      objects[objectCount][8] = originY + baseY * 6 + baseX * 6;
      objects[objectCount][10] = flagIndex;
      objects[objectCount][9] = extra;
      objectMap[tileX][tileY] = (byte)(objectCount + 64);
      ++objectCount;
   }

   /**
    * Effect frames 21, 23 and 25 step to the next frame after one paint. Frames 22, 24 and 26 then
    * clear it, so each effect lasts two paints. The player's effect only advances from 25, and any
    * other id stays until changed.
    */
   private static void drawUnitEffects(Graphics g) {
      for(int i = 0; i < 8; ++i) {
         if(units[i * 20] > 0 && units[i * 20 + 17] != 0) {
            g.drawImage(images[units[i * 20 + 17]], units[i * 20 + 3] + units[i * 20 + 18] - cameraX, units[i * 20 + 4] + units[i * 20 + 19] - cameraY, 20);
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

      if(playerData[0] > 0 && playerData[17] != 0) {
         g.drawImage(images[playerData[17]], 120 + playerData[18], 150 + playerData[19], 20);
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
            units[offset + 3] = originX - units[offset + 2] * 12 + units[offset + 1] * 12;
            // units[2] * 12 / 2 equals units[2] * 6 exactly, because 12 is even.
            units[offset + 4] = originY + units[offset + 2] * 12 / 2 + units[offset + 1] * 6;
            if(units[offset] >= 0) {
               int screenX = units[offset + 3] - cameraX;
               int screenY = units[offset + 4] - cameraY;
               // A positive overlay id is drawn under the body. A negative one is drawn over it
               // with its sign flipped. Zero draws sprite 34 underneath.
               if(units[offset + 12] > 0) {
                  drawUnitSprite((short)units[offset + 12], screenX, screenY, 0);
               } else {
                  drawSprite((short)34, screenX, screenY, 0);
               }

               drawUnitSprite(unitFrames[units[offset + 11]][units[offset + 5] + units[offset + 9]], screenX, screenY, 0);
               if(units[offset + 12] < 0) {
                  drawUnitSprite((short)(-units[offset + 12]), screenX, screenY, 0);
               }
            }
         }
         ++i;
         offset += 20;
      }

   }

   private void drawObjects() {
      // Only the first 8 object slots are drawn, whatever objectCount holds.
      for(int i = 0; i < 8; ++i) {
         int[] object = objects[i];
         if(object[0] != 0) {
            int screenX = object[3] - cameraX;
            int screenY = object[4] - cameraY;
            drawSprite((short)object[5], screenX, screenY, (object[8] - cameraY) / 6);
         }
      }

   }

   private static void drawLoading(Graphics g, int progress, int spare1, int spare2) {
      // Clears any translation so the loading screen uses absolute screen coordinates.
      g.translate(0 - g.getTranslateX(), 0 - g.getTranslateY());
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(255, 255, 255);
      String[] lines = wrapText(texts[328], 230);

      for(int i = 0; i <= lines.length - 1; ++i) {
         g.drawString(lines[i], (240 - font.stringWidth(lines[i])) / 2, 150 + i * (fontHeight + 2) + (fontHeight << 1), 36);
      }

      g.drawRect(10, 150, 220, 4);
      // 280 is full progress and fills 218 px. For example, 140 gives 109 px.
      g.fillRect(12, 152, progress * 218 / 280, 1);
   }

   private void resumeFromPause() {
      // Sleeps 3 s on the calling thread. The repaint is issued first, with waiting set, so the
      // wait message shows during the sleep. pressedKey ends at 8, not -1.
      if(pressedKey == -6) {
         this.waiting = true;
         this.repaint();

         try {
            Thread.sleep(3000L);
         } catch (Exception e) {
            e.printStackTrace();
         }

         this.waiting = false;
         paused = false;
         this.softKeyLabels[0] = this.savedLeftLabel;
         this.softKeyLabels[1] = this.savedRightLabel;
         if(this.musicPlaying) {
            this.playMusic(this.musicTrack);
         }

         targetScreen = this.savedTargetScreen;
         screen = this.savedScreen;
         pressedKey = -1;
         refreshMode = 1;
         pressedKey = 8;
      }

   }

   private void drawPause(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(-1);
      if(!this.loading) {
         if(!this.waiting) {
            g.drawString("已暂停", 120, 150, 17);
         } else {
            g.drawString("请梢后", 120, 150, 17);
         }
      }
   }

   private void handleMenuKeys() {
      if(pressedKey == -5 || pressedKey == 53 || pressedKey == -6) {
         switch(menuIndex) {
         case 0:
            if(gameFlags[132] == 0) {
               targetScreen = 1000;
               menuScroll = 0;
               softKeyLabels[1] = texts[282];
            } else {
               targetScreen = 101;
               screen = 100;
               loadMode = 1;
               menuScroll = 0;
               playerData[20] = 0;
               softKeyLabels[0] = null;
               softKeyLabels[1] = null;
            }
            break;
         case 1:
            if(gameFlags[132] == 0) {
               softKeyLabels[1] = "退出";
            } else {
               targetScreen = gameFlags[133] == 0?15:16;
               softKeyLabels[0] = null;
            }
            break;
         case 2:
            this.startLoading();
            break;
         case 3:
            softKeyLabels[0] = "切换";
            softKeyLabels[1] = texts[282];
            targetScreen = 1009;
            screen = 1009;
            break;
         case 4:
            this.helpPanel.reset();
            targetScreen = 1004;
            screen = 1004;
            softKeyLabels[0] = null;
            softKeyLabels[1] = texts[282];
            break;
         case 5:
            this.aboutPanel.reset();
            targetScreen = 1005;
            screen = 1005;
            softKeyLabels[0] = null;
            softKeyLabels[1] = texts[282];
            break;
         default:
            break;
         }
      }

      if(pressedKey == -7) {
         screen = 1007;
         targetScreen = 1007;
         softKeyLabels[0] = "否";
         softKeyLabels[1] = "是";
      }

      if(pressedKey == 54 || pressedKey == -4) {
         // Moving past either end wraps the selection to the other end.
         if(++menuIndex > menuItems.length - 1) {
            menuIndex = 0;
         }

         screen = 10;
      }

      if(pressedKey == 52 || pressedKey == -3) {
         if(--menuIndex < 0) {
            menuIndex = menuItems.length - 1;
         }

         screen = 10;
      }

   }

   private void startLoading() {
      this.loading = true;
      (new LoaderThread(this)).start();
   }

   private void handleQuitPromptKeys() {
      if(pressedKey == -6) {
         screen = 10;
         targetScreen = 11;
         pressedKey = -1;
         softKeyLabels[0] = "选择";
         softKeyLabels[1] = texts[280];
         pressedKey = -1;
      } else {
         if(pressedKey == -7) {
            try {
               // The exit background is loaded only when this prompt is confirmed.
               this.exitImage = Image.createImage("/exitbg.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            pressedKey = -1;
            screen = 1008;
            targetScreen = 1008;
            softKeyLabels[0] = "确定";
            softKeyLabels[1] = "退出";
         }

      }
   }

   private void handleExitScreenKeys() {
      if(pressedKey == -6) {
         pressedKey = -1;
         this.loading = true;
         this.startLoading();
      } else {
         if(pressedKey == -7) {
            pressedKey = -1;
            this.midlet.notifyDestroyed();
         }

      }
   }

   private void drawExitScreen(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      // Anchor 3 is HCENTER | VCENTER, which centers the image on the 240x300 screen.
      g.drawImage(this.exitImage, 120, 150, 3);
   }

   private static void drawQuitPrompt(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 300);
      g.setColor(-1);
      g.drawString("是否退出", 120, 150, 17);
   }
}
