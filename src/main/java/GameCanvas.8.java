import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable {
	static byte direction = 0;
	static int cursor = -1;
	static int drawPhase = 0;
	static int angle = 0;
	static int[] activeIds = new int[30]; // queued ids, -1 marks the end of the list
	static int cursor2 = -1;
	static int queueIndex = -1;
	static int score = 0;
	static int lastSelection = -1;
	static int frameCounter = 0;
	static int moveCount = 0;
	static int currentCase = 0;
	static int[] bonus = { 0, 0 };
	static int[][] tileFlags = new int[68][17];
	static int[][] hotspots = new int[59][7];
	static int[][] tileMap = new int[191][16];
	static int cameraX2 = 0;
	static int cameraY = 0;
	static int mapWidth = 0;
	static int mapHeight = 0;
	static int offsetX = 0;
	static int offsetY = 0;
	static int areaX;
	static int areaY;
	static int spriteCount = 14;
	static int dialogState = 0;
	static int cursorX = 0;
	static boolean battleActive = false;
	static byte dirX = 0;
	static int index = 0;
	static boolean[] chest = new boolean[11];
	static int[][] dates = new int[6][3];
	static byte lastDirection = -1;
	static byte nextState2 = -1;
	static short[] effectTimes = new short[8];
	static Hero player;
	static Hero companion;
	static Unit activeActor;
	static Unit[] extraSprites = new Unit[3];
	static Unit[] enemies = new Unit[spriteCount];
	static Unit[] bossSprites = new Unit[3];
	static int focusIndex = -1;
	static int debugCode = -1;
	static boolean needsRedraw = true;
	static byte spawnCode;

	// keyState == -1: a single item used on the focused object; otherwise two items combined
	static boolean handleInput(int key, int keyState) {
		// Returns true when the item use was handled and the game case changed.
		if (keyState == -1) {
			// Ids above 500 name rows of tileFlags; the matching item clears column 3 of that row
			// (two rows for 566), is used up, shows text 59 and switches to case 3.
			if (focusIndex > 500) {
				boolean SW = false;
				if (focusIndex == 560 && key == 15) {
					tileFlags[52][3] = 0;
					SW = true;
				}
				if (focusIndex == 561 && key == 17) {
					tileFlags[48][3] = 0;
					SW = true;
				}
				if (focusIndex == 562 && key == 20) {
					tileFlags[12][3] = 0;
					SW = true;
				}
				if (focusIndex == 563 && key == 25) {
					tileFlags[49][3] = 0;
					SW = true;
				}
				if (focusIndex == 564 && key == 38) {
					tileFlags[47][3] = 0;
					SW = true;
				}
				if (focusIndex == 565 && key == 42) {
					tileFlags[44][3] = 0;
					SW = true;
				}
				if (focusIndex == 566 && key == 49) {
					tileFlags[30][3] = 0;
					tileFlags[31][3] = 0;
					SW = true;
				}
				if (focusIndex == 567 && key == 50) {
					tileFlags[43][3] = 0;
					SW = true;
				}
				if (focusIndex == 586 && key == 53) {
					tileFlags[10][3] = 0;
					SW = true;
				}
				if (SW) {
					removeQueued(key);
					loadText(2, 59, 0);
					setCase(3);
					return true;
				}
			} else {
				int debug = -1;
				if (focusIndex == 38 && key == 9) {
					if (bonus[0] == 0) {
						bonus[0] = 1;
						tileMap[38][11] = 2;
						tileMap[38][12] = 3;
						debug = 0;
					}
				} else if (focusIndex == 156 && key == 8) {
					tileMap[156][11] = 2;
					tileMap[156][12] = 3;
					needsRedraw = true;
					// The companion only joins once bonus[0] is 2; an existing companion object is
					// reused and placed again.
					if (bonus[0] == 2) {
						if (companion == null) {
							companion = new Hero(5, 1);
						}
						companion.setPose(0, true);
						companion.setGrid(areaX, areaY);
						companion.setPosition(104, 76);
						tileMap[156][11] = 5;
						tileMap[156][12] = 3;
						nextState2 = 2;
					}
					loadText(4, tileMap[156][14], 0);
					debug = 3;
				} else if (focusIndex == 7 && key == 10 && tileMap[7][11] == 1) {
					tileMap[7][11] = 2;
					loadText(3, tileMap[7][14], 0);
					debug = 3;
				} else if (focusIndex == 7 && key == 5 && tileMap[7][11] == 2) {
					removeQueued(5);
					debugCode = 6;
					tileMap[7][12] = 0;
					debug = 4;
				} else if (focusIndex == 164 && key == 21) {
					removeQueued(21);
					tileMap[164][11] = 2;
					tileMap[164][12] = 3;
					loadText(5, tileMap[164][14], 0);
					debug = 3;
				} else if (focusIndex == 158 && key == 6) {
					removeQueued(6);
					tileMap[158][11] = 2;
					tileMap[158][12] = 3;
					loadText(3, tileMap[158][14], 0);
					debug = 3;
					cursor = 5;
				} else if (focusIndex == 166 && key == 8 && tileMap[166][11] == 1) {
					tileMap[166][11] = 2;
					loadText(6, tileMap[166][14], 0);
					debug = 3;
					needsRedraw = true;
				} else if (focusIndex == 166 && key == 26 && tileMap[166][11] == 2) {
					removeQueued(26);
					tileMap[166][11] = 3;
					tileMap[166][12] = 3;
					loadText(7, tileMap[166][14], 0);
					debug = 3;
				} else if (focusIndex == 139 && key == 30) {
					if (!isQueued(29)) {
						loadText(2, tileMap[139][14], 0);
						debug = 3;
					} else {
						loadText(3, tileMap[139][14], 0);
						debug = 1;
					}
				} else if (focusIndex == 110 && key == 18) {
					removeQueued(18);
					tileMap[110][11] = 3;
					tileMap[110][12] = 3;
					loadText(3, tileMap[110][14], 0);
					debug = 3;
				} else if (focusIndex == 105 && key == 39) {
					// Object 105 only accepts item 39 after item 18 has put object 110 into state
					// 3.
					if (tileMap[110][11] == 3) {
						removeQueued(39);
						tileMap[110][11] = 2;
						removeSlot(109, 6, -32);
						tileMap[105][12] = 0;
						loadText(3, tileMap[105][14], 0);
						debug = 3;
					} else {
						loadText(2, tileMap[105][14], 0);
						debug = 3;
					}
				} else if ((focusIndex >= 100 && focusIndex <= 104) && (key >= 43 && key <= 47)) {
					// Items 43 to 47 go into slot 0 to 4 given by the object's offset from 100.
					storeKey(key, focusIndex - 100);
					tileMap[focusIndex][12] = 3;
					loadText(7, tileMap[100][14], 0);
					debug = 7;
					removeQueued(key);
				} else if (focusIndex == 183 && key == 14) {
					removeQueued(14);
					tileMap[183][11] = 2;
					tileMap[183][12] = 3;
					loadText(2, tileMap[183][14], 0);
					debug = 3;
				} else if (focusIndex == 8 && key == 7 && tileMap[8][11] == 1) {
					tileMap[8][11] = 2;
					tileMap[8][12] = 3;
					tileMap[173][11] = 2;
					tileMap[174][11] = 2;
					tileMap[185][12] = 2;
					loadText(3, tileMap[8][14], 0);
					debug = 3;
				} else if (focusIndex == 184 && key == 24) {
					removeQueued(24);
					tileMap[167][11] = 2;
					tileMap[184][11] = 2;
					tileMap[184][12] = 3;
					loadText(3, tileMap[184][14], 0);
					debug = 3;
				} else if (focusIndex == 185 && key == 10 && tileMap[185][11] == 1) {
					currentCase = 0; moveCount = 0;
					tileMap[185][12] = 3;
					tileMap[185][11] = 2;
					nextState2 = 3;
				} else if (focusIndex == 185 && key == 32 && tileMap[185][11] == 2) {
					for (int i = 0; i < chest.length; i++) {
						chest[i] = false;
					}
					removeQueued(32);
					tileMap[173][11] = 4; tileMap[174][11] = 4; tileMap[174][13] = 5; tileMap[173][13] = 5;
					debug = 0;
					bossSprites[1] = new Unit(0, 0, 0, 0);
					bossSprites[1].flags[0] = true;
					bossSprites[1].setPose(0, true);
					bossSprites[1].setPosition(130, 90);
					tileMap[185][12] = 0;
				} else if (focusIndex == 119 && key == 40) {
					tileMap[119][12] = 0;
					removeQueued(40);
					loadText(5, tileMap[119][14], 0);
					tileFlags[42][3] = 0;
					debug = 7;
				} else if (focusIndex == 119 && key == 41) {
					removeQueued(41);
					tileMap[119][12] = 3;
					tileMap[119][11] = 1;
					loadText(5, tileMap[119][14], 0);
					tileFlags[42][3] = 0;
					debug = 7;
				} else if (focusIndex == 179 && key == 48) {
					removeQueued(48);
					tileMap[57][0] = 33;
					tileMap[179][11] = 3;
					tileMap[179][12] = 3;
					loadText(4, tileMap[179][14], 0);
					debug = 7;
				} else if (focusIndex == 177 & key == 51) {
					tileMap[177][12] = 0;
					battleActive = true;
					dirX = 20;
					needsRedraw = true;
					debug = 0;
				} else if (areaX == 0 && areaY == 4 && key == 51 && activeActor == null) {
					battleActive = true;
					dirX = 20;
					needsRedraw = true;
					debug = 0;
				} else if (key == 33 && (focusIndex == 170 || focusIndex == 172 || focusIndex == 171)) {
					// Objects 170 to 172 each clear their paired object three rows lower and extra
					// sprite 0 to 2.
					tileMap[focusIndex - 3][12] = 0;
					tileMap[focusIndex][12] = 0;
					extraSprites[focusIndex - 170] = null;
					loadText(3, 84, 0);
					debug = 7;
				} else if (focusIndex == 186 && key == 19) {
					removeQueued(19);
					tileMap[186][12] = 3;
					loadText(3, tileMap[186][14], 0);
					tileMap[186][11] = 2;
					debug = 7;
				} else if (focusIndex == 187 && key == 41) {
					tileMap[187][12] = 0;
					removeQueued(41);
					debug = 0;
					needsRedraw = true;
					// The outcome of object 187 depends on whether object 186 was already given
					// item 19.
					if (tileMap[186][11] == 2) {
						nextState2 = 11;
					} else {
						nextState2 = 12;
					}
				} else if (focusIndex == 155 && key == 2) {
					spawnCode = 41;
				}
				// A positive result is the case to switch to; 0 only sets moveCount to -5 without
				// a case change; -1 means the item had no effect.
				if (debug > 0) {
					setCase(debug);
					return true;
				}
				if (debug == 0) {
					moveCount = -5;
					return true;
				}
			}
		} else {
			int debug2 = -1;
			// Each pair is accepted in either order; both items are used up and debugCode holds
			// the id of the result.
			if (key == 3 && keyState == 4 || key == 4 && keyState == 3) {
				removeQueued(3);
				removeQueued(4);
				debug2 = 5;
			} else if (key == 11 && keyState == 12 || key == 12 && keyState == 11) {
				removeQueued(11);
				removeQueued(12);
				debug2 = 13;
				if (drawPhase == 1) drawPhase = 2;
			} else if (key == 28 && keyState == 37 || key == 37 && keyState == 28) {
				removeQueued(28);
				removeQueued(37);
				debug2 = 29;
			} else if (key == 35 && keyState == 34 || key == 34 && keyState == 35) {
				removeQueued(35);
				removeQueued(34);
				debug2 = 37;
			} else if (key == 0 && keyState == 1 || key == 1 && keyState == 0) {
				removeQueued(0);
				removeQueued(1);
				debug2 = 2;
			}
			if (debug2 >= 0) {
				debugCode = debug2;
				setCase(4);
			}
		}
		return false;
	}

	// outlines the hit boxes of the objects in the current area
	static void drawHitBoxes(Graphics g) {
		for (int a = 0; a < tileMap.length; a++) {
			if (tileMap[a][1] == areaX && tileMap[a][2] == areaY && tileMap[a][12] != 0) {
				// Three layouts: mapWidth 11 is a fixed screen with no camera, mapHeight 13
				// scrolls only horizontally, and any other map scrolls on both axes with a
				// one-tile margin (the - 1).
				if (mapWidth == 11) g.drawRect((tileMap[a][3] * 16) + tileMap[a][5] + tileMap[a][7],
						(tileMap[a][4] * 16) + tileMap[a][6] + tileMap[a][9], tileMap[a][8], tileMap[a][10]);
				else if (mapHeight == 13) g.drawRect(((tileMap[a][3] - cameraX2 - 1) * 16) + tileMap[a][5] + tileMap[a][7] + offsetX,
						(tileMap[a][4] * 16) + tileMap[a][6] + tileMap[a][9] + offsetY, tileMap[a][8], tileMap[a][10]);
				else g.drawRect(((tileMap[a][3] - cameraX2 - 1) * 16) + tileMap[a][5] + tileMap[a][7] + offsetX,
							((tileMap[a][4] - cameraY - 1) * 16) + tileMap[a][6] + tileMap[a][9] + offsetY, tileMap[a][8], tileMap[a][10]);
			}
		}
		// Positions are fixed point with 8 fraction bits, e.g. posX 26624 >> 8 = 104 pixels.
		g.fillRect((player.posX >> 8) - 1, (player.posY >> 8) - 1, 2, 2);
	}

	static boolean tryAdvanceQueued() {
		if (Painter.getFlag((byte) 10) == 1 || Painter.getFlag((byte) 3) == 1
				|| Painter.getFlag((byte) 5) == 1 || Painter.getFlag((byte) 4) == 1
				|| Painter.getFlag((byte) 7) == 1) {
			// queueIndex must already point into activeIds whenever one of these flags is 1; the
			// value -1 left by setCase(6) is not a valid index here.
			switch (activeIds[queueIndex]) {
				case 16:
					removeQueued(16);
					debugCode = 17;
					setCase(4);
					return true;

				// 56 and 64 only advance while 60 or 63 is not already queued, so the same id is
				// never handed out twice.
				case 56:
					if (!isQueued(60)) {
						debugCode = 60;
						setCase(4);
						return true;
					}
					break;

				case 57:
					removeQueued(57);
					loadText(1, 23, 2);
					lastDirection = 0;
					setCase(5);
					return true;

				case 64:
					if (!isQueued(63)) {
						debugCode = 63;
						setCase(4);
						return true;
					}
					break;

				default:
					break;
			}
		}
		return false;
	}

	static void setCase (int caseID) {
		// The byte cast keeps only the low 8 bits of the case id.
		currentCase = (byte) caseID;
		moveCount = 1;
		frameCounter = 0;
		if (caseID == 6) { // reset the selection state
			lastSelection = -1;
			angle = 0;
			score = 0;
			cursor2 = 0;
			queueIndex = -1;
		}
		if (caseID == 5) {
			// Images 4 and 1 are released before images 22 and 23 are loaded.
			Painter.images[4] = null;
			Painter.images[1] = null;
			Painter.loadImage(22);
			Painter.loadImage(23);
		}
	}

	// draws the objects of the current area that belong to the given layer
	static void drawObjects(Graphics g, int territory, int offX, int offY) {
		// Painter.graphics is swapped for g and restored at the end, so callers keep their own
		// target.
		Graphics backup = Painter.graphics; Painter.graphics = g;
		for (int o = 0; o < tileMap.length; o++) {
			if (tileMap[o][1] == areaX && tileMap[o][2] == areaY && tileMap[o][15] == territory) {
				int kind = tileMap[o][0];
				if (kind >= 0) {
					int hc = 2; // image sheet index
					if (kind >= 7 && kind <= 13 || kind >= 32 && kind <= 34) {
						hc = 9;
					}
					if (kind == 57) hc = 18;

					int sx = (tileMap[o][3] - cameraX2) * 16 + tileMap[o][5] + offX;
					int sy = (tileMap[o][4] - cameraY) * 16 + tileMap[o][6] + offY;
					// Layers above 0 also apply the scroll offsets and the one-tile margin of
					// scrolling maps.
					if (territory > 0) {
						sx = (tileMap[o][3] - cameraX2) * 16 + tileMap[o][5] + offsetX + offX;
						sy = (tileMap[o][4] - cameraY) * 16 + tileMap[o][6] + offsetY + offY;
						if (mapWidth > 11) sx -= 16;
						if (mapHeight > 13) sy -= 16;
					}
					// lowest visible row; objects are cut off below it
					int m2 = 160;
					// On maps taller than 13 rows the cut-off follows the camera, e.g. mapHeight
					// 20, cameraY 2, offsetY 0 gives (20 - 14 - 2 + 11) * 16 = 240, capped at 240
					// + offsetY.
					if (mapHeight > 13) {
						m2 = (mapHeight - 14 - cameraY + 11) * 16 + offsetY;
						if (m2 > 240 + offsetY) m2 = 240 + offsetY;
					}
					if (kind == 0 && tileMap[o][3] >= 8 || o == 182) {
						// Source coordinates are packed as two numbers, first * 100 + second, e.g.
						// 1 and 23 give 123; the height is cut so nothing is drawn below m2.
						Painter.drawTransformedImage(sx, sy,
								(hotspots[kind][0] * 100) + hotspots[kind][1],
								(hotspots[kind][2] * 100) + hotspots[kind][3],
								hotspots[kind][4], (hotspots[kind][5] + sy) > m2 ? (m2 - sy) : hotspots[kind][5], 2, (byte) hc);
					} else {
						Painter.drawImagePart((byte) hc, sx, sy, (hotspots[kind][0] * 100) + hotspots[kind][1],
									(hotspots[kind][2] * 100) + hotspots[kind][3],
									hotspots[kind][4], (hotspots[kind][5] + sy) > m2 ? (m2 - sy) : hotspots[kind][5]);
						// Kind 16 also gets a 16 x 32 dark block drawn below it, clipped at m2.
						if (kind == 16) {
							Painter.graphics.setClip(0, 0, 208, m2);
							Painter.graphics.setColor(0x271007);
							Painter.graphics.fillRect(sx, sy + 32, 16, 32);
						}
					}
					// State 4 puts a pointer on the centre of the object's image.
					if (tileMap[o][12] == 4 && tileMap[o][0] > 0) {
						drawPointer(Painter.graphics, sx + hotspots[tileMap[o][0]][4] / 2, sy + hotspots[tileMap[o][0]][5] / 2);
					}
				}
			}
		}
		Painter.graphics = backup;
	}

	static boolean isQueued(int ss) {
		// Only entries before the -1 terminator are searched; an id stored after it is never
		// found.
		for (int a = 0; a < activeIds.length; a++) {
			if (activeIds[a] == ss) return true;
			if (activeIds[a] == -1) return false; // end of the list reached
		}
		return false;
	}

	static void removeQueued(int ss) {
		for (int a = 0; a < activeIds.length; a++) {
			// Only the first occurrence is removed; the rest of the list shifts left by one, up to
			// and including the -1 terminator. An id not in the list leaves it unchanged.
			if (activeIds[a] == ss) {
				for (int b = a; b < activeIds.length - 1; b++) {
					activeIds[b] = activeIds[b + 1];
					if (activeIds[b] == -1) break; // end of the list reached
				}
				return;
			}
		}
	}

	static void drawTargets(Graphics g) {
		Graphics backup = Painter.graphics; Painter.graphics = g;
		if (areaX == 0 && areaY == 3 || areaX == 2 && areaY == 4 || areaX == 3 && areaY == 0) {
			int mmX = 0, mmY = 160;
			if (areaX == 0) {
				mmX = (30 - cameraX2) * 16;
			} else if (areaX == 2) {
				mmX = (29 - cameraX2) * 16;
			} else if (areaX == 3) {
				mmX = (26 - cameraX2) * 16;
				mmY = (37 - cameraY) * 16;
			}
			// Three images of hotspot 27 are stacked at a fixed map column that depends on the
			// area.
			for (int row = 0; row < 3; row++) {
				Painter.drawImagePart((byte) 2, mmX, mmY + (row * 16),
						(hotspots[27][0] * 100) + hotspots[27][1],
						(hotspots[27][2] * 100) + hotspots[27][3],
						hotspots[27][4],
						hotspots[27][5]);
			}
		}
		Painter.graphics = backup;
	}

	static void drawEffects(Graphics g) {
		g.setClip(0, 0, 176, 208);
		int a, mX, aimBarStart;
		if (cursorX == 1) {
			if (drawPhase == 1 || drawPhase == 2) {
				g.setColor(0xFF0C1A);
				g.drawLine(effectTimes[0], effectTimes[1], effectTimes[4], effectTimes[5]);
			} else if (drawPhase == 3) { // dashed line
				g.setColor(0x56F06B);
				for (a = 0; a < 5; a++) {
					// Segment a runs from a/5 to (2a+1)/10 of the way, so each fifth is half
					// drawn; with a 100 pixel span: 0-10, 20-30, 40-50, 60-70, 80-90.
					g.drawLine(
							effectTimes[0] + (((effectTimes[4] - effectTimes[0]) * a) / 5),
							effectTimes[1] + (((effectTimes[5] - effectTimes[1]) * a) / 5),
							effectTimes[0] + (((effectTimes[4] - effectTimes[0]) * ((2 * a) + 1)) / 10),
							effectTimes[1] + (((effectTimes[5] - effectTimes[1]) * ((2 * a) + 1)) / 10) );
				}
			} else if (drawPhase == 3) {
				g.setColor(0x56F06B);
				for (a = 0; a < 5; a++) {
					g.drawLine(
							effectTimes[0] + (((effectTimes[4] - effectTimes[0]) * a) / 5),
							effectTimes[1] + (((effectTimes[5] - effectTimes[1]) * a) / 5),
							effectTimes[0] + (((effectTimes[4] - effectTimes[0]) * ((2 * a) + 1)) / 10),
							effectTimes[1] + (((effectTimes[5] - effectTimes[1]) * ((2 * a) + 1)) / 10) );
				}
			}
		} else if (cursorX == 2) {
			if (drawPhase == 1 || drawPhase == 2) { // moving shot that can hit enemies
				g.setColor(0xFFFFFF); g.drawLine(effectTimes[4], effectTimes[5],
					effectTimes[4] + ((effectTimes[2] - effectTimes[0]) / 10),
					effectTimes[5] + ((effectTimes[3] - effectTimes[1]) / 10) );

				// The shot moves a fifth of the aim vector per frame and its trail is a tenth
				// long; dialogState counts the frames and the shot ends when it reaches 6, so it
				// must be reset before each shot.
				effectTimes[4] += (effectTimes[2] - effectTimes[0]) / 5;
				effectTimes[5] += (effectTimes[3] - effectTimes[1]) / 5;
				if (++dialogState == 6) cursorX = 0;

				// Only the first spriteCount - 4 slots (10 of 14) can be hit by the shot.
				for (int c = 0; c < spriteCount - 4; c++) {
					if (enemies[c] != null && enemies[c].gridX == areaX && enemies[c].gridY == areaY) {
						mX = (enemies[c].posX >> 8) - (cameraX2 * 16) + offsetX;
						aimBarStart = (enemies[c].posY >> 8) - (cameraY * 16) + offsetY;
						if (mapWidth > 11) mX = (enemies[c].posX >> 8) - ((cameraX2 + 1) * 16) + offsetX;
						if (mapHeight > 13) aimBarStart = (enemies[c].posY >> 8) - ((cameraY + 1) * 16) + offsetY;
						if (effectTimes[4] > mX - 33 && effectTimes[4] < mX + 33
								&& effectTimes[5] > aimBarStart - 35 && effectTimes[5] < aimBarStart
								&& enemies[c].pose / 3 == 0
								|| effectTimes[4] > mX - 12 && effectTimes[4] < mX + 13
										&& effectTimes[5] > aimBarStart - 36 && effectTimes[5] < aimBarStart + 14
										&& enemies[c].pose / 3 > 0) {
							// A hit sets a large negative cooldown and snaps the pose to the first
							// of its group of three, e.g. pose 7 becomes 6.
							enemies[c].cooldown = -1000;
							enemies[c].setPose(enemies[c].pose / 3 * 3, true);
							cursorX = 0;
						}
					}
				}
			} else if (drawPhase == 3) { // moving dot
				g.setColor(0xFFFFFF);
				g.fillRect(effectTimes[4] - 1, effectTimes[5] - 1, 3, 3);
				g.setColor(0x000000);
				g.fillRect(effectTimes[4], effectTimes[5], 1, 1);

				effectTimes[4] += (effectTimes[2] - effectTimes[0]) / 6;
				effectTimes[5] += (effectTimes[3] - effectTimes[1]) / 6;
				if (++dialogState == 6) cursorX = 0;

				if (areaX == 3 && effectTimes[4] > (tileMap[154][3] - cameraX2 - 1) * 16 + offsetX - 3
					&& effectTimes[4] < (tileMap[154][3] - cameraX2 - 1) * 16 + offsetX + 28
					&& effectTimes[5] > (tileMap[154][4] - cameraY - 1) * 16 + offsetY - 3
					&& effectTimes[5] < (tileMap[154][4] - cameraY - 1) * 16 + offsetY + 23) {
					// Object 154 only moves from state 1 to 2; later hits on it pass through.
					if (tileMap[154][11] == 1) {
						tileMap[154][11] = 2;
						cursorX = 0;
					}
				}

				// In this area a hit on an active object 21 to 24 stops the dot and ends the
				// method after the first such object.
				if (areaX == 0 && areaY == 4) {
					for (a = 21; a < 25; a++) {
						if (effectTimes[4] > (tileMap[a][3] - cameraX2 - 1) * 16 + tileMap[a][5] + offsetX + 3
								&& effectTimes[4] < (tileMap[a][3] - cameraX2 - 1) * 16 + tileMap[a][5] + offsetX + 25
								&& effectTimes[5] > (tileMap[a][4] - cameraY - 1) * 16 + tileMap[a][6] + offsetY + 5
								&& effectTimes[5] < (tileMap[a][4] - cameraY - 1) * 16 + tileMap[a][6] + offsetY + 50
								&& tileMap[a][12] != 0) {
							cursorX = 0;
							// spawn a sprite in the first free slot at the hit point
							for (int b = 0; b < 3; b++) {
								if (bossSprites[b] == null) {
									bossSprites[b] = new Unit(3, 0, 0, 0);
									bossSprites[b].setPose(1, true);
									// Screen coordinates are turned back into map coordinates by
									// undoing the camera shift, the one-tile scroll margin and the
									// offsets; if all three slots are taken nothing spawns.
									bossSprites[b].setPosition(effectTimes[4] + ((cameraX2 + 1) * 16) - offsetX,
												effectTimes[5] + 10 + ((cameraY + 1) * 16) - offsetY);
									break;
								}
							}
							// the actor nearby turns towards the hit object
							if (activeActor.posX >> 8 > (tileMap[a][3] * 16) + tileMap[a][5] - 60
									&& activeActor.posX >> 8 < (tileMap[a][3] * 16) + tileMap[a][5] + 60
									&& activeActor.posY >> 8 > (tileMap[a][4] * 16) + tileMap[a][6] + 64 - 45
									&& activeActor.posY >> 8 < (tileMap[a][4] * 16) + tileMap[a][6] + 64 + 45
									&& activeActor.pose % 6 != 5) {
								direction = (byte) a;
								// The actor turns along the axis with the larger distance to the
								// object's point (+14, +48): on the horizontal axis flags[0] is
								// true when the actor stands to its right, otherwise pose 15 when
								// below and 9 when above.
								if (Math.abs((activeActor.posX >> 8) - ((tileMap[a][3] * 16) + tileMap[a][5] + 14))
										> Math.abs((activeActor.posY >> 8) - ((tileMap[a][4] * 16) + tileMap[a][6] + 48))) {
									if ((activeActor.posX >> 8) - ((tileMap[a][3] * 16) + tileMap[a][5] + 14) > 0) {
										activeActor.flags[0] = true;
									} else {
										activeActor.flags[0] = false;
									}
									activeActor.setPose(3, true);
									return;
								}
								if ((activeActor.posY >> 8) - ((tileMap[a][4] * 16) + tileMap[a][6] + 48) > 0) {
									activeActor.setPose(15, true);
									return;
								}
								activeActor.setPose(9, true);
							}
							return;
						}
					}
					return;
				}
			}
		}
	}
}
