import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

final class GameScreen extends GameCanvas implements Runnable {
	public static boolean soundOn;

	private boolean visible = true;

	private Main midlet;
	private int cameraX = 0;
	private int cameraY = 0;
	private int mapIndex = 0;
	private static Image[] tileImages;
	private static Image[] images;

	private static byte[] mapData;

	private boolean active = true;
	private boolean needsRedraw;
	private int[] imageOffsets;
	private byte[] buffer2;
	private static byte[][] mapTiles;

	private static byte[][] auxScripts;
	private static short[] drawQueue;
	private static short[] drawQueueSizes;
	private static byte[] unlockFlags;
	private static int[] objectPositions;
	private static int[] targetSlots;
	private static int[] cooldowns2;

	private static int animFrame;

	private static int cameraY2;

	private static int cameraX2;

	private static int[] layerWidths;
	private static byte[][] animFrames2;
	private static Font font;
	private static final int fontHeight;

	private static final int[] codeDigits;
	private static String[] strings;
	private static short[] unitStats;
	private static short[] enemyDamage;
	private static short[] enemySpeed;

	private static short[][] attackPower;
	private int bannerY = 0;

	private static byte[] flags2;
	private static int drawState;
	private static int[] cooldowns;
	private String[] dialogLines;

	private static int hitCount;
	private static byte[][] drawScripts;

	private static int[] ammoCounts;
	private static int[] bossHp;
	private static int[] hitBoxes;
	private static byte[][] flags;
	private static int[] dirX;
	private static int isoOriginX;
	private static int isoOriginY;
	private static int drawMode;
	private static int minLevel;
	private static int level;
	private static int[] playerData;

	private String[] labels = {" ", " "};

	private int stage;

	private static void drawScriptObjects(Graphics gc, int script) {
		ByteArrayInputStream bytes = new ByteArrayInputStream(drawScripts[script]);
		DataInputStream in = new DataInputStream(bytes);
		try {
			// Entries are read until the end of the script ends the loop
			while (true) {
				int x = in.readShort() - cameraX2;
				int y = in.readShort() - cameraY2;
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
		ByteArrayInputStream bytes = new ByteArrayInputStream(drawScripts[script]);
		DataInputStream in = new DataInputStream(bytes);
		try {
			// Entries are read until the end of the script ends the loop
			while (true) {
				short col = in.readShort();
				short row = in.readShort();
				// Isometric projection with 12 px per tile step: each column moves right and down,
				// each row moves left and down. For example, col 2 and row 1 give px = isoOriginX
				// + 12 and py = isoOriginY + 18.
				int px = isoOriginX - row * 12 + col * 12 - cameraX2;
				int py = isoOriginY + row * 12 / 2 + col * 12 / 2 - cameraY2;
				enqueueDraw(in.readShort(), px, py, 0);
			}
		} catch (Exception e) {
		}
	}

	private void renderState(Graphics gc) {
		if (drawMode == 0) return;

		// Movement markers around the player
		if (drawMode == 1) {
			drawState = 0;

			gc.setColor(0, 255, 0);
			drawCellIndicator(gc, playerData[1], playerData[2] - 1, 0);
			drawCellIndicator(gc, playerData[1] + 1, playerData[2], 1);
			drawCellIndicator(gc, playerData[1], playerData[2] + 1, 2);
			drawCellIndicator(gc, playerData[1] - 1, playerData[2], 3);
			return;
		}

		if (drawMode == 2) {
			// Mode 2 marks only the current target targetSlots[animFrame]; mode 10 below marks all
			// hitCount targets. Each object uses 20 ints, with fields 3 and 4 as its position.
			if (hitCount > 0) {
				enqueueDrawAt((short) 33,
						objectPositions[20 * targetSlots[animFrame] + 3] - cameraX2 + 1,
						objectPositions[20 * targetSlots[animFrame] + 4] - cameraY2 + 1, 1);
			}
			for (int i = 0; i < 15; i++) {
				if (attackPower[playerData[22]][i] > 0) {
					gc.setColor(55 + (attackPower[playerData[22]][i] << 1), 0, 0);
					// The offset (enemyDamage[i], enemySpeed[i]) is combined with the two
					// per-facing factors picked by playerData[9], in the form of a 2D rotation.
					// Red deepens with power: power 50 gives red 155.
					int dx = enemyDamage[i] * ammoCounts[playerData[9]]
							- enemySpeed[i] * dirX[playerData[9]];
					int dy = enemyDamage[i] * dirX[playerData[9]]
							+ enemySpeed[i] * ammoCounts[playerData[9]];
					drawTileMarker(gc, playerData[1] + dx, playerData[2] + dy);
				}
			}
			return;
		}

		if (drawMode == 10) {
			for (int i = 0; i < 15; i++) {
				if (attackPower[playerData[22]][i] > 0) {
					gc.setColor(55 + (attackPower[playerData[22]][i] << 1), 0, 0);
					int dx = enemyDamage[i] * ammoCounts[playerData[9]]
							- enemySpeed[i] * dirX[playerData[9]];
					int dy = enemyDamage[i] * dirX[playerData[9]]
							+ enemySpeed[i] * ammoCounts[playerData[9]];
					drawTileMarker(gc, playerData[1] + dx, playerData[2] + dy);
				}
			}
			for (int i = 0; i < hitCount; i++) {
				enqueueDrawAt((short) 33,
						objectPositions[20 * targetSlots[i] + 3] - cameraX2 + 1,
						objectPositions[20 * targetSlots[i] + 4] - cameraY2 + 1, 1);
			}
		}
	}

	private static void drawTileMarker(Graphics gc, int x, int y) {
		try {
			// Negative tiles and off-map indices draw nothing. The marker is placed relative to
			// the player, who is drawn at (120, 150). For example, one tile right gives (124,
			// 152).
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
		int tmpx = x;
		int tmpy = y;
		int[] ax = dirX;
		int[] ay = ammoCounts;

		try {
			// Blocked cells (nonzero flags) and empty cells get no indicator. Directions other
			// than 0 to 3 draw nothing.
			if (mapTiles[tmpx][tmpy] < 0 || flags[tmpx][tmpy] != 0) {
				return;
			}
			int offX = tmpx - playerData[1];
			int offY = tmpy - playerData[2];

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

	/**
	 * Queued entries are bucketed by screen row band (py / 6), and flushDrawQueue drains buckets
	 * in ascending order, so lower sprites paint over higher ones. Each bucket holds 30 shorts,
	 * which is 10 entries of (sprite, x, y). For example, py = 75 lands in bucket 12, whose
	 * entries start at index 360. Java division truncates toward zero, so py from -5 to 5 all
	 * share bucket 0. Any index error is swallowed and the entry is dropped.
	 */
	private static void enqueueDraw(short sprite, int px, int py, int layer) {
		try {
			int idx = drawQueueSizes[py / 6] + (py / 6) * 30;
			drawQueue[idx++] = sprite;
			drawQueue[idx++] = (short) px;
			// Only the stored y is raised by layer; the bucket is still chosen from the unraised
			// py, so the sort order does not change.
			drawQueue[idx] = (short) (py - layer);
			drawQueueSizes[py / 6] += 3;
		} catch (Exception e) {
		}
	}

	/**
	 * Like enqueueDraw, but the caller picks the bucket. Slot 1 is drawn second, so target markers
	 * sit behind almost everything queued that frame.
	 */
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
					// substitution below, as pairs mapData[2*id] and mapData[2*id+1]. Entries
					// entirely outside the 240x300 area are skipped.
					if ((x = drawQueue[idx + 1] - mapData[drawQueue[idx]
							<< 1]) <= 240
							&& x + images[sprite].getWidth() >= 0
							&& (y = drawQueue[idx + 2]
							- mapData[(drawQueue[idx]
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
						if (drawState == 1002 && playerData[20] == 0) {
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
						if (drawState == 1002 && playerData[20] != 0) {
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
						if (drawState == 10 && playerData[20] == 0) {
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
						if (drawState == 10 && playerData[20] != 0) {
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
									if (drawState != 10 && drawState != 1002) {
										gc.drawImage(images[sprite], x, y,
												Graphics.TOP
														| Graphics.LEFT);
									}
									break;
								default:
									switch (sprite) {
										// These substituted sprites are nudged by fixed pixel
										// amounts so they line up with the sprite they replace.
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
				// Sizes are reset only after the bucket is drained, so every frame must enqueue
				// again.
				drawQueueSizes[i] = 0;
			}
		}
	}

	private static void drawMapLayer(Graphics gc, int layer) {
		// hitBoxes and cooldowns hold each layer's pixel origin. Truncating / and % still place
		// tiles correctly for negative scroll. For example, scroll -17 gives start -1 and offset
		// -5, so tile 0 lands at x 17.
		int scrollX = cameraX2 - hitBoxes[layer];
		int scrollY = cameraY2 - cooldowns[layer];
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
						&& j + tileStartY < bossHp[layer]
						&& animFrames2[layer][i + tileStartX
						+ (j + tileStartY) * layerWidths[layer]] >= 0) {
					int bx = i * 12 - tileOffsetX;
					int by = j * 12 - tileOffsetY;
					int tid = animFrames2[layer][i + tileStartX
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
		objectPositions = new int[160];
		cooldowns2 = new int[94];
		flags2 = new byte[4];

		playerData[21] = 0;
		playerData[0] = 1;
		playerData[20] = variant;

		// Only the variant's starting unit is unlocked below.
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
		int[] arr0 = new int[]{-1, -1, -1, -1,
				-1, -1, -1, -1,
				-1, -1, -1, -1,
				-1, -1, -1, -1};
		System.arraycopy(arr0, 0, playerData, 29, arr0.length);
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
				playerData[i + 46] = unitStats[i * 5 + 2];
			}
		}
		int thisOne = 29;

		// Move the variant's own slot to the front
		playerData[sel + 29] = playerData[thisOne];

		if (variant == 0) {
			playerData[29] = 2;
		} else {
			playerData[29] = 1;
		}

		// This reallocates flags2 and cooldowns2 again, so only these later arrays survive.
		flags2 = new byte[6];

		for (int i = 0; i < 100; i++) {
			unlockFlags[i] = 0;
		}

		cooldowns2 = new int[94];

		final int[] codeArr = new int[]{-1, -1, -1, -1, -1};
		System.arraycopy(codeArr, 0, playerData, 23, codeArr.length);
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

		DataInputStream in;
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream("p"));
			// Each resource starts with a 4-byte header that is skipped. A failure at any point
			// abandons the rest, leaving later arrays null.
			skipBytes(in, 4);
			// Format: a count, then for each entry a short length followed by that many bytes.
			drawScripts = new byte[in.readShort()][];
			for (x = 0; x < drawScripts.length; x++) {
				y = in.readShort();
				drawScripts[x] = new byte[y];
				in.read(drawScripts[x], 0, y);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("c"));
			skipBytes(in, 4);
			// This count is read unsigned, so it can go up to 65535.
			auxScripts = new byte[in.readUnsignedShort()][];
			for (x = 0; x < auxScripts.length; x++) {
				ht = in.readShort();
				auxScripts[x] = new byte[ht];
				in.read(auxScripts[x], 0, ht);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("b"));
			skipBytes(in, 4);
			animFrames2 = new byte[in.readShort()][];
			layerWidths = new int[animFrames2.length];
			bossHp = new int[animFrames2.length];
			hitBoxes = new int[animFrames2.length];
			cooldowns = new int[animFrames2.length];

			for (x = 0; x < animFrames2.length; x++) {
				// Each layer gives width, height, origin x and origin y, then width * height tile
				// bytes in row order.
				layerWidths[x] = in.readShort();
				bossHp[x] = in.readShort();
				hitBoxes[x] = in.readShort();
				cooldowns[x] = in.readShort();
				part = layerWidths[x] * bossHp[x];
				animFrames2[x] = new byte[part];
				in.read(animFrames2[x], 0, part);
			}

			in.close();

			in = new DataInputStream(this.getClass().getResourceAsStream("o"));
			skipBytes(in, 4);
			// 288 bytes, or 144 (x, y) anchor pairs used by flushDrawQueue.
			mapData = new byte[288];
			in.read(mapData, 0, 288);
			in.close();
		} catch (Exception e) {
		}

	}

	private static void skipBytes(DataInputStream in, int count) {
		try {
			for (int n = 0; n < count; n++) {
				// read() returns -1 at end of stream without throwing, so skipping past the end is
				// silent.
				in.read();
			}
		} catch (Exception e) {
		}

	}

	private void loadImages() {
		// Show loading progress
		bannerY = 0;
		repaint();
		serviceRepaints();

		int totalImages = 296;
		int baseOffset;
		DataInputStream in = null;
		// The extra slot holds the end offset, so the last image's length can be computed.
		this.imageOffsets = new int[totalImages + 1];
		try {
			in = new DataInputStream(this.getClass().getResourceAsStream("img"));
			for (int i = 0; i < totalImages; i++) {
				this.imageOffsets[i] = in.readInt();
			}
			// Offsets are absolute within the resource; buffer2 holds the bytes from the first
			// offset up to this end offset.
			this.imageOffsets[totalImages] = 130223;
			baseOffset = this.imageOffsets[totalImages] - this.imageOffsets[0];
			this.buffer2 = new byte[baseOffset];
			for (int i = 0; i < this.buffer2.length; i++) {
				this.buffer2[i] = in.readByte();
			}
		} catch (Exception e) {

		}

		try {
			in.close();
		} catch (Exception e) {
		}

		// bannerY counts loading steps for the progress display. serviceRepaints forces each step
		// to paint right away.
		bannerY += 1;
		repaint();
		serviceRepaints();

		// Create main sprite array
		images = new Image[184];
		int loadIdx;
		for (loadIdx = 0; loadIdx < images.length; loadIdx++) {
			{
				images[loadIdx] = loadSprite(loadIdx);
			}
			bannerY += 1;
			repaint();
			serviceRepaints();
		}

		// Create tile array
		tileImages = new Image[96];
		for (loadIdx = 0; loadIdx < tileImages.length; loadIdx++) {
			// Tile images start at resource entry 201.
			tileImages[loadIdx] = loadSprite(loadIdx + 201);
			bannerY += 1;
			repaint();
			serviceRepaints();
		}
	}

	private Image loadSprite(int index) {
		byte[] tmp = null;
		Image spriteImage;
		try {
			int length = imageOffsets[index + 1] - imageOffsets[index];
			// The stored offsets are absolute, so the first offset is subtracted to index into
			// buffer2. A failed decode yields null.
			spriteImage = Image.createImage(buffer2,
					imageOffsets[index] - imageOffsets[0], length);
		} catch (Exception e) {
			spriteImage = null;
		} finally {
			tmp = null;
			System.gc();
		}
		return spriteImage;
	}

	private static void drawShadowText(Graphics gc, String text,
									   int x, int y) {
		// Four yellow copies offset diagonally by one pixel, with red on top, give an outlined
		// look. The text is placed at (4, 252 - fontHeight).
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
		// mapIndex is the number of visible lines, cameraX the first visible line and cameraY the
		// total. For example, height 60 with font height 15 shows 4 lines. Cached dialogLines take
		// precedence over text.
		mapIndex = maxHeight / fontHeight;
		String[] lines;
		if (dialogLines != null) {
			lines = dialogLines;
		} else {
			lines = wrapText(text, maxWidth);
		}
		cameraY = lines.length;
		gc.setColor(0xffffff);
		if (cameraX < cameraY) {
			int y2 = y;
			start:
			{
				int i;
				for (i = cameraX; i < cameraX + mapIndex; i++) {
					if (i >= lines.length) {
						break start;
					}
					gc.drawString(lines[i], x, y2,
							Graphics.TOP | Graphics.LEFT);
					y2 += fontHeight;
				}
			}

		}
	}

	private static void drawTextLines(Graphics gc, String[] lines,
									  int x, int y, boolean center) {
		int dy = y;
		gc.setColor(0xffffff);
		for (int i = 0; i < lines.length; i++) {
			if (center) {
				// Centered on a 240-pixel-wide screen.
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

		// Lines are collected in a fixed 100-slot buffer, then trimmed to the count used.
		String[] temp = new String[100];

		for (int cur = 0; cur < text.length(); cur++) {
			if (font.stringWidth(text.substring(start, cur)) >= width) {
				temp[resultIdx++] = text.substring(start, wordEnd);
				start = wordEnd;
			} else if (text.charAt(cur) == '\n') {
				temp[resultIdx++] = text.substring(start, cur);
				start = cur;
			}

			// wordEnd trails cur by one, so an overflowing line is cut just before the character
			// that made it too wide. After a newline, the '\n' starts the next line.
			wordEnd = cur;
		}

		if (font.stringWidth(text.substring(start, text.length() - 1)) >= width) {
			if (wordEnd > start) {
				temp[resultIdx++] = text.substring(start, wordEnd);
			}

			start = wordEnd;
		}

		temp[resultIdx++] = text.substring(start);
		String[] result = new String[resultIdx];
		System.arraycopy(temp, 0, result, 0, result.length);

		return result;
	}

	private void setLabel(int magicWord, String text) {
		// labels has two entries, so only indices 0 and 1 are valid.
		this.labels[magicWord] = text;
	}

	private final void loadTexts(int idx) {
		int state = 0;
		int textIdx = 0;
		StringBuffer sb = new StringBuffer();
		// Reallocated on every call, so earlier strings are dropped. At most 342 are kept.
		strings = new String[342];
		DataInputStream in = null;
		String temp;
		try {
			in = new DataInputStream(
					this.getClass().getResourceAsStream("all.txt"));

			// The first five entries are skipped.
			for (state = 0; state < 5; state++) {
				in.readUTF();
			}

			// Reads until the end of the file ends the loop
			while ((temp = in.readUTF()) != null) {
				strings[textIdx] = temp;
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

	static {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		fontHeight = font.getHeight();
		codeDigits = new int[]{
				55, 51, 55, 52, 52
		};
	}

}
