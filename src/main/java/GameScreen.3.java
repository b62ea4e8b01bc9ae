import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

final class GameScreen extends GameCanvas implements Runnable {
    private boolean isPaused = false;
    private boolean running = true;
    private boolean needsRedraw;
    private boolean active;
    private static Font font;
    private byte[] resourceBytes;
    private Main midlet;
    private Player bgmPlayer;
    /**
     * Indexes must stay within 0 to 2. playSong treats 0 and 1 as looping tracks and 2 as
     * play-once.
     */
    private String[] bgmFiles = {
        "/bgm_d_1.mid",   // index 0
        "/bgm_d_2.mid",   // index 1
        "/bgm_gameover1.mid"  // index 2
        };
    private int stage;
    private int savedIndex;
    private boolean isGameOver = false;
    private MenuPanel helpScreen;
    private MenuPanel aboutScreen;
    private static Graphics graphics;
    private static byte[][] mapTiles;
    private static byte[][] flags;
    private static int mapRows;
    private static int mapCols;
    private static int isoOriginX;
    private static int enemyCount;
    private static Image arrowImage;
    private static byte[] flags2;
    public static boolean soundOn;
    private static int mode;
    private static int subMode;
    private static byte[] unlockFlags;
    private static int[] objectPositions;
    private static int[] playerData;
    private static int[] cooldowns2;

    // Places the traps and sprites of a stage; playerData[20] selects the stage variant.
    private void runStage(int id) {
        // sel indexes the four-entry tables below, so playerData[20] must be 0 to 3. In every
        // stage, 0 picks the first branch of the variant checks.
        int sel = playerData[20];
        
        // unlockFlags[0] is cleared on every stage setup, before any case runs.
        unlockFlags[0] = 0;
        
            switch (id) {
            case 0:
                if (playerData[20] == 0) {
                    spawnSprite(0, 5, 2, 0);
                    if (unlockFlags[80] == 0) {
                        // Stage 0 in variant 0 switches to mode 60 while unlockFlags[80] is unset.
                        // Stage 12 does the same for nonzero variants while unlockFlags[88] is
                        // unset.
                        mode   = 60;
                        subMode = 0;
                    }
                } else {
                    spawnSprite(0, 3, 2, 0);
                }
                break;
                
            case 1: {
                addTrap(51, 5, 5, 5, 4, 0, 18, 15, 0);
                
                if (playerData[20] == 0) {
                    addTrap(52, 2, 1, 2, 1, 0, 12, 1, 3);
                    addTrap(50, 4, 4, 5, 4, 0, 18, 100, 0);
                }
                
                spawnSprite(0, 3, 2, 0);
                spawnSprite(0, 5, 6, 0);
                break;
            }   

            case 2: {
                addTrap(51, 3, 3, 3, 3, 0, 12, 16, (new short[]{0, 4, 0, 4})[sel]);
                
                if (playerData[20] == 0) {
                    spawnSprite(1, 4, 2, 0);
                    spawnSprite(1, 4, 5, 0);
                }
                break;
            }

            case 3: {
                addTrap(138, 1, 1, 1, 1, -3, 10, 0, 0);
                
                if (playerData[20] == 0) {
                    addTrap(140, 5, 2, 5, 2, 0, 0, 81, 18);
                } else {
                    spawnSprite(0, 2, 2, 0);
                    spawnSprite(0, 5, 2, 0);
                }
                break;
            }

            case 4: {
                spawnSprite(1, 3, 2, 0);
                break;
            }

            case 5: {
                if (playerData[20] == 0) {
                    addTrap(52, 1, 1, 1, 1, 0, 0, 2, 2);
                    addTrap(50, 3, 3, 3, 3, 0, 12, 110, 10);
                }
                
                spawnSprite(0, 1, 7, 0);
                spawnSprite(4, 2, 4, 0);
                break;
            }

            case 6: {
                break; // no-op
            }

            case 7: {
                spawnSprite(0, 4, 2, 0);
                break;
            }

            case 8: {
                addTrap(52, 4, 1, 4, 1, 0, 0, 9, 1);
                spawnSprite(0, 2, 1, 0);
                break;
            }

            case 9: {
                // Only variant 3 adds this trap; variants 0 to 2 get just the sprite.
                if (sel == 3) {
                    addTrap(50, 4, 1, 4, 1, 0, 0, 114, 14);
                }
                spawnSprite(4, 2, 1, 0);
                break;
            }

            case 10: {
                addTrap(51, 3, 4, 4, 4, 0, 12, 17, (new short[]{4, 3, 4, 5})[sel]);
                if (playerData[20] == 0) {
                    addTrap(50, 12, 2, 12, 2, 0, 12, 107, 7);
                    
                    if (unlockFlags[81] != 0) {
                        addTrap(141, 5, 3, 5, 3, 0, 0, 82, 19);
                    }
                    if (unlockFlags[82] != 0) {
                        addTrap(4, 4, 4, 4, 4, 0, 12, 40, 36);
                    }
                }
                
                spawnSprite(0, 7, 2, 0);
                spawnSprite(0, 10, 3, 0);
                break;
            }

            case 11: {
                spawnSprite(0, 3, 5, 0);
                spawnSprite(1, 6, 3, 0);
                spawnSprite(3, 7, 6, 0);
                break;
            }

            case 12: {
                addTrap(138, 2, 1, 2, 1, -3, 10, 0, 0);
                // new short[4] is all zeros, so the last argument is 0 for every variant.
                addTrap(51, 3, 1, 3, 1, 0, 0, 19, (new short[4])[sel]);
                
                if (playerData[20] != 0) {
                    addTrap(52, 4, 1, 4, 1, 0, 0, 4, 3);
                    addTrap(50, 2, 11, 2, 11, 0, 0, 100, 0);
                    if (unlockFlags[88] == 0) {
                        mode   = 60;
                        subMode = 0;
                    }
                }
                
                spawnSprite(0, 2, 4, 0);
                spawnSprite(0, 3, 7, 0);
                break;
            }

            case 13: {
                addTrap(51, 3, 1, 3, 1, 0, 10, 18, (new short[]{4, 4, 1, 4})[sel]);
                
                if (playerData[20] != 0) {
                    addTrap(50, 4, 1, 4, 1, 0, 10, 111, 11);
                }
                
                spawnSprite(1, 1, 4, 0);
                spawnSprite(1, 4, 4, 0);
                break;
            }

            case 14: {
                addTrap(51, 2, 1, 2, 1, 0, 10, 28, (new short[]{2, 0, 2, 0})[sel]);
                
                if (playerData[20] != 0) {
                    addTrap(4, 1, 1, 1, 1, 2, 12, 45, 43);
                }
                spawnSprite(0, 3, 3, 0);
                break;
            }

            case 15: {
                if (playerData[20] != 0) {
                    addTrap(50, 1, 1, 1, 1, 0, 0, 105, 5);
                }
                break;
            }

            case 16: {
                spawnSprite(0, 1, 3, 0);
                break;
            }

            // Ids without a case, such as 18, 29, 30 or anything above 46, place nothing. Where
            // default sits among the cases has no effect.
            default: break;

            case 17:
                spawnSprite(2, 1, 3, 0);
                break;

            case 19:
                if (playerData[20] == 0) {
                    spawnSprite(2, 1, 3, 0);
                    spawnSprite(2, 2, 6, 0);
                } else {
                    spawnSprite(2, 1, 5, 0);
                    spawnSprite(2, 2, 8, 0);
                }
                break;

            case 20: {
                if (playerData[20] == 0) {
                    addTrap(52, 3, 4, 3, 4, -4, 12, 7, 2);
                } else {
                    addTrap(52, 3, 4, 3, 4, -4, 12, 10, 1);
                }
                
                spawnSprite(3, 1, 2, 0);
                spawnSprite(3, 4, 5, 0);
                spawnSprite(2, 6, 2, 0);
                break;
            }

            case 21: {
                addTrap(51, 1, 1, 1, 2, 0, 43, 21, (new short[]{0, 4, 0, 4})[sel]);
                if (playerData[20] == 0) {
                    addTrap(50, 1, 3, 1, 3, 0, 0, 104, 4);
                } else {
                    addTrap(50, 1, 3, 1, 3, 0, 0, 113, 13);
                }
                spawnSprite(1, 3, 2, 0);
                spawnSprite(0, 4, 5, 0);
                break;
            }

            case 22: {
                addTrap(138, 9, 1, 9, 1, -3, 10, 0, 0);
                addTrap(51, 1, 1, 1, 1, 0, 12, 20, (new short[]{2, 4, 2, 4})[sel]);
                
                spawnSprite(1, 2, 3, 0);
                spawnSprite(1, 6, 1, 0);
                break;
            }

            case 23: {
                if (playerData[20] == 0) {
                    addTrap(52, 5, 12, 5, 12, 0, 0, 8, 1);
                    
                    if (unlockFlags[83] != 0) {
                        addTrap(4, 5, 8, 5, 8, 0, 12, 42, 61);
                    }
                    
                    addTrap(17, 6, 9, 6, 9, 0, 0, 83, 20);
                    
                    spawnSprite(0, 2, 2, 0);
                    spawnSprite(2, 3, 5, 0);
                    spawnSprite(2, 7, 3, 0);
                } else {
                    addTrap(52, 5, 12, 5, 12, 0, 0, 12, 2);
                    addTrap(17, 6, 7, 6, 7, 0, 0, 89, 26);
                    
                    spawnSprite(0, 7, 2, 0);
                    spawnSprite(2, 4, 4, 0);
                    spawnSprite(2, 7, 10, 0);
                }
                break;
            }

            case 24: {
                addTrap(51, 6, 3, 6, 3, 0, 12, 25, (new short[]{4, 0, 4, 0})[sel]);
                
                spawnSprite(1, 4, 1, 0);
                spawnSprite(1, 4, 5, 0);
                break;
            }

            case 25: {
                if (playerData[20] != 0 && unlockFlags[57] == 1) {
                    addTrap(4, 5, 2, 6, 1, -3, 22, 48, 89);
                }
                
                spawnSprite(0, 4, 1, 0);
                spawnSprite(4, 3, 5, 0);
                spawnSprite(2, 6, 4, 0);
                break;
            }

            case 26:
                if (playerData[20] == 0) {
                    spawnSprite(1, 4, 2, 0);
                    spawnSprite(3, 7, 1, 0);
                } else {
                    addTrap(52, 4, 1, 4, 1, 0, 0, 5, 2);
                    
                    spawnSprite(1, 10, 1, 0);
                    spawnSprite(3, 7, 1, 0);
                }
                break;

            case 27:
                if (playerData[20] == 0) {
                    spawnSprite(3, 1, 1, 0);
                    spawnSprite(1, 2, 4, 0);
                } else {
                    spawnSprite(3, 1, 1, 0);
                    spawnSprite(1, 4, 2, 0);
                }
                break;

            case 28:
                if (playerData[20] == 0) {
                    spawnSprite(1, 2, 3, 0);
                    spawnSprite(1, 1, 8, 0);
                } else {
                    spawnSprite(1, 2, 3, 0);
                    spawnSprite(1, 2, 7, 0);
                }
                break;

            case 31:
                spawnSprite(0, 1, 3, 0);
                spawnSprite(2, 2, 6, 0);
                break;

            case 32: {
                addTrap(138, 9, 1, 9, 1, -3, 10, 0, 0);
                
                if (playerData[20] == 0) {
                    addTrap(52, 2, 2, 2, 1, 0, 18, 3, 2);
                }
                
                spawnSprite(0, 5, 1, 0);
                spawnSprite(0, 8, 3, 0);
                spawnSprite(2, 3, 3, 0);
                break;
            }

            case 33: {
                addTrap(51, 3, 3, 3, 3, 0, 10, 22, (new short[]{4, 4, 0, 0})[sel]);
                addTrap(52, 1, 6, 1, 5, 0, 12, 11, 1);
                
                if (playerData[20] == 0) {
                    addTrap(50, 7, 3, 7, 3, 0, 10, 108, 8);
                }
                
                spawnSprite(4, 4, 5, 0);
                spawnSprite(4, 8, 3, 0);
                spawnSprite(2, 3, 2, 0);
                spawnSprite(2, 7, 6, 0);
                break;
            }

            case 34: {
                addTrap(138, 1, 2, 2, 1, -4, 19, 0, 0);
                addTrap(51, 4, 5, 4, 5, -4, 12, 23, (new short[]{2, 0, 2, 0})[sel]);
                
                if (playerData[20] == 0) {
                    addTrap(50, 3, 1, 4, 1, 0, 30, 114, 14);
                }
                
                spawnSprite(0, 2, 3, 0);
                spawnSprite(0, 5, 4, 0);
                break;
            }

            case 35: {
                // All four entries are 3, so the variant does not change this trap.
                addTrap(51, 1, 2, 1, 1, 0, 32, 24, (new short[]{3, 3, 3, 3})[sel]);
                
                spawnSprite(2, 7, 4, 0);
                spawnSprite(2, 8, 3, 0);
                spawnSprite(2, 9, 2, 0);
                
                if (playerData[20] == 0 && unlockFlags[44] == 0) {
                    spawnSprite(5, 8, 6, 0);
                }
                break;
            }

            case 36:
                if (playerData[20] != 0) {
                    addTrap(50, 5, 1, 5, 1, 0, 10, 106, 6);
                }
                spawnSprite(0, 6, 2, 0);
                break;

            case 37:
                if (playerData[20] == 0) {
                    spawnSprite(2, 2, 2, 0);
                    spawnSprite(2, 5, 3, 0);
                } else {
                    addTrap(52, 1, 1, 2, 1, 0, 32, 6, 2);
                    addTrap(142, 3, 3, 3, 4, 0, 0, 93, 30);
                    // unlockFlags[62] becomes 1 exactly when unlockFlags[49] is nonzero, and 0
                    // otherwise. It is set only in nonzero variants.
                    unlockFlags[62] = (byte)((unlockFlags[49] != 0) ? 1 : 0);
                }
                break;

            case 38: {
                addTrap(51, 1, 5, 1, 5, 0, 32, 27, (new short[]{0, 3, 0, 3})[sel]);
                
                if (playerData[20] == 0) {
                    spawnSprite(1, 3, 3, 0);
                    spawnSprite(1, 6, 5, 0);
                    spawnSprite(3, 7, 2, 0);
                    spawnSprite(3, 3, 6, 0);
                } else {
                    addTrap(143, 3, 4, 3, 4, 0, 0, 94, 31);
                }
                
                // Only variant 2 adds this trap, on top of either branch above.
                if (sel == 2) {
                    addTrap(50, 1, 9, 1, 8, 0, 32, 112, 12);
                }
                break;
            }

            case 39:
                addTrap(138, 4, 1, 4, 1, -3, 10, 0, 0);
                
                if (playerData[20] != 0) {
                    addTrap(50, 1, 3, 1, 3, 0, 0, 109, 9);
                }
                break;

            case 40: {
                addTrap(51, 4, 8, 5, 7, 0, 18, 26, (new short[]{3, 0, 3, 0})[sel]);
                
                if (playerData[20] != 0) {
                    addTrap(50, 5, 7, 5, 7, 0, 18, 114, 14);
                }
                
                spawnSprite(4, 5, 6, 0);
                spawnSprite(2, 4, 3, 0);
                spawnSprite(2, 2, 8, 0);
                break;
            }

            case 41:
                spawnSprite(3, 1, 5, 0);
                spawnSprite(3, 5, 6, 0);
                break;

            case 42:
                if (playerData[20] == 0) {
                    addTrap(62, 5, 2, 5, 2, 0, -20, 86, 23);
                }
                break;

            case 43:
                if (playerData[20] != 0) {
                    addTrap(17, 2, 6, 2, 6, 0, 0, 95, 32);
                }
                break;

            case 44:
                spawnSprite(7, 4, 1, 0);
                spawnSprite(7, 5, 1, 0);
                spawnSprite(0, 4, 2, 0);
                break;

            case 45:
                spawnSprite(3, 5, 5, 0);
                spawnSprite(1, 8, 3, 0);
                break;

            case 46:
                // Stage 46 places nothing unless the variant is 2.
                if (sel == 2) {
                    addTrap(51, 1, 6, 1, 6, 0, 10, 29, 1);
                    addTrap(50, 1, 5, 1, 5, 0, 10, 115, 15);
                }
                break;
        }
    }

    GameScreen(Main m) {
        // Passing false keeps key events flowing to keyPressed instead of suppressing them.
        super(false);
        this.midlet = m;
        this.setFullScreenMode(true);
        helpScreen = new MenuPanel("帮助", hintStrings, 240, 320);
        aboutScreen = new MenuPanel("关于", infoStrings, 240, 320);
        // graphics and font are static, so every GameScreen draws through the Graphics of the most
        // recently constructed one.
        graphics = getGraphics();
        graphics.setFont(font);
    }

	/**
	 * Reads record 1 of store "d" in exactly the field order saveGame writes it: unlockFlags
	 * bytes, 96 playerData ints, objectPositions ints, cooldowns2 ints, then flags2 bytes.
	 * Changing any array length or this order makes existing saves decode into the wrong fields.
	 * Returns false only when the store holds no records. All target arrays must already be
	 * allocated.
	 */
	private static boolean loadGame(int slot) {
		RecordStore store = null;
		boolean success = true;		
		try {
			int numRecords;
			store = RecordStore.openRecordStore("d", true);
			if ((numRecords  = store.getNumRecords()) != 0) {
				byte data[] = store.getRecord(1);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for(int i = 0; i < unlockFlags.length; i++){
					unlockFlags[i] = in.readByte(); 
				}
				for(int i = 0; i < 96; i++){
					playerData[i] = in.readInt(); 
				}
				for(int i = 0; i < objectPositions.length; i++){
					objectPositions[i] = in.readInt(); 
				}
				for(int i = 0; i < cooldowns2.length; i++){
					cooldowns2[i] = in.readInt(); 
				}
				for(int i = 0; i < flags2.length; i++){
					flags2[i] = in.readByte(); 
				}
				in.close();
			} else {
				success = false;
			}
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
     * (objectPositions.length + cooldowns2.length) + flags2.length bytes, where 384 is the 96
     * playerData ints. Any change here must be mirrored in loadGame.
     */
    private static void saveGame(int slot) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("d", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);

            for(int i = 0; i < unlockFlags.length; i++){
            	out.writeByte(unlockFlags[i]);
            }
            for(int i = 0; i < 96; i++){
            	out.writeInt(playerData[i]);
            }
            for(int i = 0; i < objectPositions.length; i++){
            	out.writeInt(objectPositions[i]);
            }
            for(int i = 0; i < cooldowns2.length; i++){
            	out.writeInt(cooldowns2[i]);
            }
            for(int i = 0; i < flags2.length; i++){
            	out.writeByte(flags2[i]);
            }            
            byte[] data = baos.toByteArray(); 
            
            // Record 1 is overwritten when it exists. The first save into a new, empty store falls
            // back to addRecord, which gives the record id 1, so later saves and loads find it.
            try {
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

    private void setImage(int imageId) {
        // Image ids here are offset by 184, so imageId 2 loads sprite 186.
        arrowImage = loadSprite(imageId + 184);
    }

    private void loadMap(int levelId) {
        try {
            DataInputStream is;
            is = new DataInputStream(getClass().getResourceAsStream("m"));
            // Resource "m" is read as a 4-byte header, then one 2-byte entry per level, then the
            // level data. For example, levelId 3 passes 4 + 6 bytes and reads the fourth entry.
            skip(is, 4);
            skip(is, (levelId << 1));
            // The entry is a byte count taken from just past the entry itself, which brings the
            // stream to this level's dimensions and tile rows.
            skip(is, is.readUnsignedShort());
            mapRows = is.readUnsignedShort();
            mapCols = is.readUnsignedShort();
            isoOriginX = is.readUnsignedShort();
            enemyCount = is.readUnsignedShort();
            mapTiles = new byte[mapRows][mapCols];
            flags = new byte[mapRows][mapCols];
            // Marks the player's starting cell. playerData[1] and playerData[2] must be a row and
            // column inside the new map. Otherwise the exception is caught below and the freshly
            // allocated tile rows stay zero.
            flags[playerData[1]][playerData[2]] = 1;
            for(int row = 0; row < mapRows; row++) {                
                // Tiles are stored row by row, mapCols bytes per row.
                is.read(mapTiles[row],0,mapCols);
            }
            is.close();

        } catch(Exception e) {
            System.out.println("mapLoad Exception: "+e);
        }
    }

    /**
     * A loopCount of -1 repeats the track indefinitely. The count is set before start because a
     * started Player rejects setLoopCount. Nothing plays unless the player has reached PREFETCHED.
     */
    private void startMusic(int loopCount) {
        if (bgmPlayer == null) return;
        try {
            bgmPlayer.setLoopCount(loopCount);
            if (bgmPlayer.getState() == Player.PREFETCHED) {
                bgmPlayer.start();
            }
        } catch (Exception e) {
            new StringBuffer().append("play ").append(e).toString();
        }
    }

    /**
     * Only a STARTED player is stopped, closed and dropped; a player in any other state is kept.
     * isGameOver is left unchanged while mode is -101.
     */
    private void stopSound() {
        if (bgmPlayer == null) return;
        if (bgmPlayer.getState() == Player.STARTED) {
            try {
                bgmPlayer.stop();
                bgmPlayer.close();
                bgmPlayer = null;
                 if(mode!=-101){
                	isGameOver = false;
                }
            } catch (Exception e) {
                new StringBuffer().append("soundStop ").append(e).toString();
            }
        }
    }

    private int lastSong = -1;
    
    /**
     * Indexes 0 and 1 loop indefinitely and index 2 plays once. A negative index only stops the
     * current track. lastSong is recorded before the soundOn check, so it is kept even when
     * playback is skipped because soundOn is set.
     */
    private void playSong(int index) {
        if (index >= 0 && index < 3) {
            lastSong = index;
        }
        if(soundOn){
        	return ;
        }
        try {
        	// After one successful stop bgmPlayer is null, so the remaining calls return early.
        	for(int i = 0; i < 3; i++){
                this.stopSound();
            }
        	if (index < 0) return;            
            this.isGameOver = true;
            this.savedIndex = index;
            // An index of 3 or more throws here and is swallowed by the outer catch, so nothing
            // plays.
            String path = bgmFiles[index];
            if (bgmPlayer != null) {
                try {
                    if (bgmPlayer != null) {
                        stopSound();
                    }
                } catch (Exception e) {
                    new StringBuffer().append("destroySound ").append(e).toString();
                }
            }
            try {
            	bgmPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "Audio/midi");
                // If realize or prefetch fails, the new player never reaches PREFETCHED and
                // startMusic leaves it silent.
                bgmPlayer.realize();
                bgmPlayer.prefetch();
            } catch (Exception e) {
                new StringBuffer().append("playSong ").append(e).toString();
            }
            if (index == 0 || index ==  1) {
                startMusic(-1);
            } else {
            	startMusic(1);
            }    
        } catch (Exception e) {
            return;
        }
       
    }

    // Key codes of the digit sequence 7-3-7-4-4 entered while in mode 11
    private static final int codeDigits[] = {55,51,55,52,52};
    private int cheatIndex = 0;
    
    private int lastKey = 0;
    
    /**
     * The finally block clears lastKey after the return value is read, so each press is handed to
     * one caller only.
     */
    private int takeKey() {
        try {
            return lastKey;
        } finally {
            lastKey = 0;
        }
    }

    /**
     * In mode 11 each key must match the next entry of codeDigits. A wrong key resets progress
     * without being checked against the first digit, so 7-3-7-7-3-7-4-4 fails and only an unbroken
     * 7-3-7-4-4 completes. Completion toggles isPaused, clears running and resets the index.
     * lastKey is stored in every mode.
     */
    public final void keyPressed(int keyCode) {
        this.lastKey = keyCode;
        if (mode == 11) {
        	if (codeDigits[cheatIndex] == keyCode) {
                if (cheatIndex != codeDigits.length-1) {
                	cheatIndex++;
                	return;
                }
                isPaused = !isPaused;
                running = false;
            }
            cheatIndex = 0;
        }
    }
}
