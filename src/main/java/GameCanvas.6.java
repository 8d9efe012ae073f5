import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that loads rooms from packed map data, handles door transitions and reads
 * text lines from the data files.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	static PuzzleCanvas assets = new PuzzleCanvas();
	static byte loadStage = 0;
	/**
	 * One flag per room across all areas; the area bases 0, 6, 14 and 23 give 24 slots.
	 */
	static boolean[] visited = new boolean[24];
	static boolean paused = false;
	static boolean bonusUnlocked = false;
	static int[] counters = new int[5];
	static int bossPhase = -1;
	static int roomMode = 0;
	static int[] bonus = { 0, 0 };
	/**
	 * One row per door: [0..2] source area, room and door, [3] lock state, [8..10] destination
	 * area, room and entry, [11] who moves, [12] pose, [13..16] x and y split into hundreds and
	 * units.
	 */
	static int[][] tileFlags = new int[68][17];
	static int[][] tileMap = new int[191][16];
	static int cameraX2 = 0;
	static int cameraY = 0;
	static int mapWidth = 0;
	static int mapHeight = 0;
	static int offsetX = 0;
	static int offsetY = 0;
	static int areaX;
	static int areaY;
	static int[][] grid;
	static int lastMillis = 0;
	static int hintLevel = 0;
	static int cursorX = 0;
	static int cutsceneMode = 0;
	static boolean battleActive = false;
	static boolean bossFightActive = false;
	static boolean canFire = true;
	static int[][] slots = new int[6][3];
	static byte nextState2 = -1;
	static boolean[] actionFlags = new boolean[4];
	static Hero player;
	static Hero companion;
	static Unit[] bossSprites = new Unit[3];
	static Unit[] effects = new Unit[5];
	static int dialogCount = 0;
	static int dialogIndex = 0;
	static int focusIndex = -1;
	static int pendingIndex = -1;
	static int scrollY = 0;
	static boolean queued = false;
	static short[] itemPrices = new short[66];
	static short[] charTable = new short[93];
	static short[] dialogOffsets = new short[27];
	static StringBuffer lineBuffer;
	static String resourcePath;
	static boolean needsRedraw = true;
	static boolean blinking = true;

	/**
	 * Reads one room's tiles, applies progress-dependent tile edits, swaps tilesets and renders
	 * the room into Painter.blankImage, stepping loadStage from 1 to 5. Any exception stops the
	 * load at the stage reached.
	 */
	void loadMap(int area, int room, int startX, int startY) {
		
		try
		{
			// Indexed by global room number (room plus area base). Widths and heights must match
			// the byte layout of map.bin and the mapWidth values chosen in enterRoom.
			byte[][] sizes = {		// width height
					{ 11, 13 }, 	// 00
					{ 11, 13 }, 	// 01
					{ 11, 13 }, 	// 02
					{ 33, 13 }, 	// 03
					{ 15, 22 }, 	// 04
					{ 11, 13 }, 	// 05
					{ 11, 13 }, 	// 06
					{ 11, 13 }, 	// 07
					{ 11, 13 }, 	// 08
					{ 11, 13 }, 	// 09
					{ 44, 13 }, 	// 10
					{ 22, 13 }, 	// 11
					{ 11, 13 },		// 12
					{ 11, 13 }, 	// 13
					{ 11, 13 }, 	// 14
					{ 11, 13 }, 	// 15
					{ 11, 13 }, 	// 16
					{ 11, 13 },		// 17
					{ 44, 13 },		// 18
					{ 11, 13 }, 	// 19
					{ 11, 13 }, 	// 20
					{ 11, 13 }, 	// 21
					{ 11, 13 }, 	// 22
					{ 36, 40 }, 	// 23
			};
	
			blinking = true;
	
			cameraX2 = (byte) startX;
			cameraY = (byte) startY;
			areaX = (byte) area;
			areaY = (byte) room;
			resourcePath = "/data/map.bin";
			InputStream inputstream = resourcePath.getClass().getResourceAsStream(resourcePath);
			DataInputStream dataInputStream0 = new DataInputStream(inputstream);
			// Area bases must match the visited offsets in enterRoom.
			int mapFile = area;
			if (area == 0) {
				mapFile = 0;
			}
			else if (area == 1) {
				mapFile = 6;
			}
			else if (area == 2) {
				mapFile = 14;
			}
			else if (area == 3) {
				mapFile = 23;
			}
			
			
			int index = room + mapFile;
			int input_offset = 0;
			// The file holds every room back to back at one byte per tile. For area 1 room 2
			// (index 8) this skips 429 + 429 + 330 + 429 = 1617 bytes.
			for (int i = 0; i < index; i++) {
				input_offset += sizes[i][0] * sizes[i][1];
			}
			dataInputStream0.skip(input_offset);
			
			grid = (int[][]) null;
			int unit_int = 16;  // 16
			grid = new int[sizes[index][1]][sizes[index][0]];
			for (int j = 0; j < sizes[index][1]; j++) {
				for (int k = 0; k < sizes[index][0]; k++) {
					// readByte is signed, so values above 127 become negative; negative cells are
					// left unpainted below.
					grid[j][k] = dataInputStream0.readByte();
				}
			}
			
			loadStage = 1;
			// serviceRepaints blocks until the paint finishes, so each stage is shown during the
			// load.
			repaint();
			serviceRepaints();
			mapWidth = sizes[index][0];
			mapHeight = sizes[index][1];
			/* min means window should display room width 11 and height 13 */
			int roomWidth = 11;
			int roomHeight = 13;
			// Rooms wider or taller than one screen get a buffer one tile larger on each side,
			// such as 13 × 16 = 208 pixels wide.
			if(sizes[index][0]>11)
				roomWidth = 13;
			if(sizes[index][1]>13)
				roomHeight = 15;
			
			// Progress-dependent tile substitutions must run after the grid is read and before it
			// is rendered.
			if (areaX == 0 && areaY == 2 && canFire == false) {
				for (int l = 0; l < 13; l++) {
					for (int i2 = 0; i2 < 11; i2++) {
						if (grid[l][i2] != 53 && (grid[l][i2] < 64 || grid[l][i2] > 66)) {
							continue;
						}
						grid[l][i2] = 42;
					}
				}
			}
			if (areaX == 1 && areaY == 2 && tileMap[156][11] > 1) {
				grid[3][6] = 118;
			}
			if (areaX == 1 && areaY == 3 && tileMap[166][11] > 1) {
				grid[4][7] = 118;
			}
			if (areaX == 3 && areaY == 0 && (nextState2 == 8 || tileMap[187][12] == 0)) {
				for (int i3 = 0; i3 < 3; i3++) {
					grid[18 + i3][4] = 21;
					grid[18 + i3][5] = 21;
				}
			}
			
			int tileset = 0;
			if ((areaX == 0 && areaY == 1) || (areaX == 1 && areaY == 1) || (areaX == 2 && areaY == 7)) {
				tileset = 11;
			}
			else if (areaX == 0) {
				tileset = 5;
			}
			else if (areaX == 3) {
				tileset = 7;
			}
			else {
				tileset = 3;
			}
			
			
			// Drops every tileset except the one this room uses before loading it.
			if (tileset != 3) {
				Painter.images[3] = null;
			}
			if (tileset != 5) {
				Painter.images[5] = null;
			}
			if (tileset != 7) {
				Painter.images[7] = null;
			}
			if (tileset != 11) {
				Painter.images[11] = null;
			}
			Painter.loadImage(tileset);
			if (queued && !bonusUnlocked && !battleActive) {
				int[] is = { 2, 4, 8, 9, 13, 21, tileset, 6, 1 };
				for (int i4 = 0; i4 < is.length; i4++) {
					Painter.images[is[i4]] = null;
					Painter.loadImage(is[i4]);
				}
				queued = false;
			}
			loadStage = 2;
			repaint();
			serviceRepaints();
			if (areaX == 1 && areaY == 2 && !queued && bonus[0] < 2) {
				int[] is = { 2, 4, tileset, 21 };
				for (int i5 = 0; i5 < is.length; i5++) {
					Painter.images[is[i5]] = null;
					loadResource(is[i5], 1);
				}
				queued = true;
			}
			if (areaX == 1 && areaY == 5) {
				if (nextState2 == 15) {
					int[] is = { 1, 2, 9, tileset, 6 };
					for (int i6 = 0; i6 < is.length; i6++) {
						Painter.images[is[i6]] = null;
						loadResource(is[i6], 5);
					}
					queued = true;
				}
				else if (bonus[1] == 0) {
					int[] is = { 2, 4, 9, tileset, 13 };
					for (int i7 = 0; i7 < is.length; i7++) {
						Painter.images[is[i7]] = null;
						loadResource(is[i7], 1);
					}
					queued = true;
				}
			}
			if (areaX == 2 && areaY == 3 && bossFightActive) {
				int[] is = { 2, 4, 8, tileset, 13 };
				for (int i8 = 0; i8 < is.length; i8++) {
					Painter.images[is[i8]] = null;
					loadResource(is[i8], 2);
				}
				queued = true;
			}
			if (battleActive && !queued) {
				Painter.images[4] = null;
				loadResource(4, 4);
				queued = true;
			}
			if (bonusUnlocked) {
				int[] is = { 2, 4, tileset, 1, 13 };
				if (queued && nextState2 != 14) {
					is = new int[] { tileset };
				}
				for (int i9 = 0; i9 < is.length; i9++) {
					Painter.images[is[i9]] = null;
					loadResource(is[i9], 3);
				}
				queued = true;
			}
			loadStage = 3;
			repaint();
			serviceRepaints();
			Painter.blankImage = null;
			Painter.blankImage = Image.createImage(roomWidth * 16, roomHeight * 16);
			Painter.graphics = Painter.blankImage.getGraphics();
			Painter.graphics.setClip(0, 0, roomWidth * 16, roomHeight * 16);
			Painter.graphics.setColor(0);
			Painter.graphics.fillRect(0, 0, roomWidth * 16, roomHeight * 16);
			if (paused) {
				offsetY = offsetX = 0;
			}
			// All rows but the last three are drawn before the objects; the last three are drawn
			// after them and cover them.
			for (int j3 = 0; j3 < roomHeight - 3; j3++) {
				for (int l3 = 0; l3 < roomWidth; l3++) {
					if (j3 + startY >= 0 && j3 + startY < sizes[index][1] && l3 + startX >= 0
							&& l3 + startX < sizes[index][0]) {
						if (grid[j3 + startY][l3 + startX] == 0) {
							Painter.graphics.setClip(l3 * 16, j3 * 16, 16, 16);
							Painter.graphics.setColor(0);
							if (areaX == 3) {
								Painter.graphics.setColor(7135213);
							}
							Painter.graphics.fillRect(l3 * 16, j3 * 16, 16, 16);
						}
						else if (grid[j3 + startY][l3 + startX] > 0) {
							// The tileset sheet is 7 tiles wide. Tile 9 maps to column 1, row 1,
							// which is source (16, 16).
							Painter.drawImagePart((byte) tileset, l3 * 16, j3 * 16,
									(grid[j3 + startY][l3 + startX] - 1) % 7 * 16,
									(grid[j3 + startY][l3 + startX] - 1) / 7 * 16, 16, 16);
						}
					}
				}
			}
			drawObjects(Painter.graphics, 0, 0, 0);
			for (int i4 = roomHeight - 3; i4 < roomHeight; i4++) {
				for (int k4 = 0; k4 < roomWidth; k4++) {
					if (i4 + startY >= 0 && i4 + startY < sizes[index][1] && k4 + startX >= 0
							&& k4 + startX < sizes[index][0]) {
						if (grid[i4 + startY][k4 + startX] == 0) {
							Painter.graphics.setClip(k4 * 16, i4 * 16, 16, 16);
							Painter.graphics.setColor(0);
							if (areaX == 3) {
								Painter.graphics.setColor(7135213);
							}
							Painter.graphics.fillRect(k4 * 16, i4 * 16, 16, 16);
						}
						else if (grid[i4 + startY][k4 + startX] > 0) {
							Painter.drawImagePart((byte) tileset, k4 * 16, i4 * 16,
									(grid[i4 + startY][k4 + startX] - 1) % 7 * 16,
									(grid[i4 + startY][k4 + startX] - 1) / 7 * 16, 16, 16);
						}
					}
				}
			}
			if ((areaX == 0 && areaY == 1) || (areaX == 1 && areaY == 1) || (areaX == 2 && areaY == 7)) {
				Painter.initialized = false;
			}
			else {
				Painter.initialized = true;
			}
			drawTargets(Painter.graphics);
			if (areaX == 3) {
				Painter.graphics.setClip(0, 0, 176, 208);
				Painter.graphics.setColor(7164717);
				// The stripe is 3 pixels wide and 9 × 16 + 18 = 162 pixels high.
				Painter.graphics.fillRect(174 - ((cameraX2 + 1) * 16 - offsetX), 144 - ((cameraY + 1) * 16 - offsetY), 3,
						unit_int * 9 + 18);
			}
			loadStage = 4;
			repaint();
			serviceRepaints();
			// paused is set by enterRoom, so this save happens once per room entry. It must be
			// checked before paused is cleared.
			if (nextState2 == -1 && cutsceneMode == 0 && !bonusUnlocked && paused) {
				saveState(0);
			}
			paused = false;
			loadMusic();
			if (areaX == 0 && areaY == 4) {
				for (int j4 = 0; j4 < 3; j4++) {
					bossSprites[j4] = null;
				}
			}
			loadStage = 5;
			repaint();
			serviceRepaints();
		}
		
		catch(Exception ex){
			System.gc();
		}

	}

	/**
	 * Handles stepping onto door targetTile in the current room. A negative targetRoom accepts any
	 * destination; otherwise only a door leading to area targetRoom is used.
	 */
	static void enterRoom(int targetTile, int targetRoom) {
		Painter.clearFlags();
		if (areaX == 1 && areaY == 4 && targetTile == 0 && tileMap[169][12] == 3) {
			return;
		}
		for (int i = 0; i < tileFlags.length; i++) {
			if (tileFlags[i][0] == areaX && tileFlags[i][1] == areaY && tileFlags[i][2] == targetTile) {
				// A locked door shows a message and returns without moving; focusIndex records 500
				// plus the message number.
				if (tileFlags[i][3] >= 1) {
					
					int i3 = 0;
					int k3;
					if (tileFlags[i][8] == 2 && tileFlags[i][9] == 8) {
						k3 = 60;
					}
					else if (tileFlags[i][8] == 2 && tileFlags[i][9] == 5) {
						k3 = 61;
					}
					else if (tileFlags[i][8] == 0 && tileFlags[i][9] == 5) {
						k3 = 62;
					}
					else if (tileFlags[i][8] == 2 && tileFlags[i][9] == 6) {
						k3 = 63;
					}
					else if (tileFlags[i][8] == 2 && tileFlags[i][9] == 2) {
						if (tileFlags[i][1] == 3) {
							k3 = 82;
						}
						else {
							k3 = 64;
						}
					}
					else if (tileFlags[i][8] == 2 && tileFlags[i][9] == 1) {
						k3 = 65;
					}
					else if (tileFlags[i][8] == 1 && tileFlags[i][9] == 5) {
						k3 = 66;
					}
					else if (tileFlags[i][8] == 2 && tileFlags[i][9] == 0) {
						k3 = 67;
					}
					else if (tileFlags[i][8] == 0 && tileFlags[i][9] == 2) {
						k3 = 70;
					}
					else if (tileFlags[i][8] == 0 && tileFlags[i][9] == 4) {
						k3 = 86;
					} 
					else if (tileFlags[i][8] == 0 && tileFlags[i][9] == 3 && tileFlags[i][10] == 4) {
						k3 = 86;
					}
					else if (tileFlags[i][8] == 1 && tileFlags[i][9] == 4 && tileFlags[i][10] == 7) {
						k3 = 89;
					}
					else if ((tileFlags[i][0] == 0 && tileFlags[i][1] == 3 && tileFlags[i][2] == 5)
							|| (tileFlags[i][0] == 3 && tileFlags[i][1] == 0 && tileFlags[i][2] == 1)) {
						k3 = 90;
					}
					else {
						k3 = 68;
					}
					focusIndex = (short) (500 + k3);
					if (tileFlags[i][3] == 2) {
						loadText(1, k3, 0);
						setCase(3);
					}
					else if (tileFlags[i][3] == 1) {
						loadText(1, 59, 0);
						setCase(1);
					}
					return;
				}
				// Only rows with state 0 continue from here; negative states are skipped.
				if (tileFlags[i][3] != 0) {
					continue;
				}
				if (areaX == 0 && areaY == 2 && targetTile == 1) {
					tileFlags[9][3] = 0;
				}
				if (targetRoom < 0) {
					if ((areaX == 0 && areaY == 3 && (targetTile == 1 || targetTile == 2))
							|| (areaX == 1 && areaY == 4 && (targetTile == 2 || targetTile == 3))
							|| (areaX == 2 && areaY == 4 && (targetTile == 2 || targetTile == 3))) {
						// These doors start a boss phase instead of a transition. pose / 5 * 5
						// rounds down to a multiple of 5, so 7 becomes 5.
						bossPhase = (byte) targetTile;
						actionFlags[0] = true;
						actionFlags[1] = true;
						actionFlags[2] = true;
						actionFlags[3] = false;
						lastMillis = (byte) areaX;
						hintLevel = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
					if ((areaX == 0 && areaY == 3 && targetTile == 5) || (areaX == 3 && areaY == 0 && targetTile == 0)) {
						bossPhase = (byte) targetTile;
						actionFlags[0] = true;
						actionFlags[1] = false;
						actionFlags[2] = false;
						actionFlags[3] = true;
						lastMillis = (byte) areaX;
						hintLevel = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
					if ((areaX == 0 && areaY == 3 && targetTile == 7) || (areaX == 2 && areaY == 4 && targetTile == 7)
							|| (areaX == 3 && areaY == 0 && targetTile == 1)) {
						bossPhase = (byte) targetTile;
						actionFlags[0] = true;
						actionFlags[1] = false;
						actionFlags[2] = true;
						actionFlags[3] = true;
						lastMillis = (byte) areaX;
						hintLevel = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
				}
				if (targetRoom < 0 || tileFlags[i][8] == targetRoom) {
					areaX = (byte) tileFlags[i][8];
					areaY = (byte) tileFlags[i][9];
					int j3 = tileFlags[i][10];
					cameraX2 = 0;
					cameraY = 0;
					// The starting camera column depends on the entry point; -1 is the extra left
					// border column of wide rooms.
					if (areaX == 0 && areaY == 3) {
						if (j3 == 0 || j3 == 4) {
							cameraX2 = -1;
						}
						else if (j3 == 1 || j3 == 2 || j3 == 5) {
							cameraX2 = 10;
						}
						else if (j3 == 3 || j3 == 6 || j3 == 7) {
							cameraX2 = 21;
						}
					}
					else if (areaX == 1 && areaY == 4) {
						if (j3 == 0 || j3 == 5) {
							cameraX2 = -1;
						}
						else if (j3 == 1 || j3 == 6) {
							cameraX2 = 10;
						}
						else if (j3 == 2 || j3 == 3 || j3 == 7) {
							cameraX2 = 21;
						}
						else if (j3 == 4 || j3 == 8) {
							cameraX2 = 32;
						}
					}
					else if (areaX == 1 && areaY == 5) {
						if (j3 == 0) {
							cameraX2 = -1;
						}
						else if (j3 == 1) {
							cameraX2 = 10;
						}
					}
					else if (areaX == 2 && areaY == 4) {
						if (j3 == 0 || j3 == 5) {
							cameraX2 = -1;
						}
						else if (j3 == 1 || j3 == 6) {
							cameraX2 = 10;
						}
						else if (j3 == 2 || j3 == 3 || j3 == 7) {
							cameraX2 = 21;
						}
						else if (j3 == 4 || j3 == 8) {
							cameraX2 = 32;
						}
					}
					else if (areaX == 3 && areaY == 0) {
						cameraY = 26;
						if (j3 == 0) {
							cameraX2 = -1;
						}
						else if (j3 == 1) {
							cameraX2 = 21;
						}
					}
					needsRedraw = true;
					paused = true;
					if (areaX == 2 && areaY == 3 && !assets.cleared[2]) {
						assets.showStory(2);
					}
					System.out.println("floorNum: " + areaX + "   roomNum: " + areaY + "  i:" + i);
					// Stored as hundreds plus units: [13] = 1 and [14] = 20 give 120 pixels.
					int l3 = tileFlags[i][13] * 100 + tileFlags[i][14];
					int i4 = tileFlags[i][15] * 100 + tileFlags[i][16];
					// These widths duplicate the sizes table in loadMap and must stay in sync with
					// it.
					if (areaX == 0 && areaY == 3) {
						mapWidth = 33;
					}
					else if ((areaX == 1 || areaX == 2) && areaY == 4) {
						mapWidth = 44;
					}
					else if (areaX == 3) {
						mapWidth = 36;
					}
					else {
						mapWidth = 11;
					}
					// Scrolls the camera one tile at a time until x lies within 72..104 or the
					// camera reaches either edge. For example, x = 40 with column 10 ends as x =
					// 72 with column 8.
					while (mapWidth > 11 && l3 < 72 && cameraX2 > -1) {
						l3 += 16;
						cameraX2--;
					}
					while (mapWidth > 11 && l3 > 104 && cameraX2 < mapWidth - 12) {
						l3 -= 16;
						cameraX2++;
					}
					if (roomMode == 0 && tileFlags[i][11] == 0) {
						player.setGrid(areaX, areaY);
						if (tileFlags[i][12] >= 0) {
							player.setPose(tileFlags[i][12], true);
						}
						if (tileFlags[i][13] >= 0) {
							// Positions are fixed point with 8 fractional bits, so 120 becomes
							// 30720.
							player.posX = l3 << 8;
						}
						if (tileFlags[i][15] >= 0) {
							player.posY = i4 << 8;
						}
						if (companion != null) {
							companion.setGrid(areaX, areaY);
							if (tileFlags[i][12] >= 0) {
								// The companion's pose is derived from the door pose: 7 / 5 * 2 =
								// 2.
								companion.setPose(tileFlags[i][12] / 5 * 2, true);
							}
							if (tileFlags[i][13] >= 0) {
								companion.posX = l3 << 8;
							}
							if (tileFlags[i][15] >= 0) {
								companion.posY = i4 << 8;
							}
						}
					}
					else if (roomMode > 0 && tileFlags[i][11] == 1) {
						companion.setGrid(areaX, areaY);
						if (tileFlags[i][12] >= 0) {
							companion.setPose(tileFlags[i][12], true);
						}
						if (tileFlags[i][13] >= 0) {
							companion.posX = l3 << 8;
						}
						if (tileFlags[i][15] >= 0) {
							companion.posY = i4 << 8;
						}
					}
					if (cutsceneMode == 5 && battleActive) {
						counters[0] = 30;
						counters[1] = areaX;
						counters[2] = areaY;
						counters[3] = (player.posX >> 8) + cameraX2 * 16 + offsetX;
						counters[4] = (player.posY >> 8) + cameraY * 16 + offsetY;
						// Adds 16 for the extra border tile that the wider or taller buffer
						// carries.
						if (mapWidth > 11) {
							counters[3] += 16;
						}
						if (mapHeight > 13) {
							counters[4] += 16;
						}
					}
					if (areaX == 0) {
						visited[areaY] = true;
					}
					else if (areaX == 1) {
						visited[areaY + 6] = true;
					}
					else if (areaX == 2) {
						visited[areaY + 14] = true;
					}
					else if (areaX == 3) {
						visited[areaY + 23] = true;
					}
					cursorX = 0;
					clearKeys();
					if (areaX == 1 && areaY == 5) {
						if (tileMap[179][12] == 0) {
							for (int k3 = 52; k3 < 56; k3++) {
								tileMap[k3][11] = 1;
							}
						}
						else if (tileMap[180][12] == 0) {
							for (int l4 = 52; l4 < 56; l4++) {
								tileMap[l4][11] = 4;
							}
						}
					}
					if (areaX == 1 && areaY == 7) {
						if (tileMap[78][11] == 1) {
							for (int i5 = 86; i5 < 89; i5++) {
								tileMap[i5][11] = 1;
							}
						}
						else if (tileMap[78][11] == 2) {
							for (int k4 = 86; k4 < 89; k4++) {
								tileMap[k4][11] = 4;
							}
						}
					}
					if (areaX == 2 && areaY == 1 && tileMap[100][12] != 0) {
						// Each of 43..47 is dispatched if not already queued; afterwards, entries
						// whose tileMap value is not above 1 are removed again.
						for (int j5 = 0; j5 < 5; j5++) {
							if (!isQueued(43 + j5)) {
								pendingIndex = 43 + j5;
								dispatchPending();
							}
						}
						for (int l5 = 0; l5 < 5; l5++) {
							if (tileMap[100 + l5][11] > 1) {
								tileMap[100 + l5][12] = 2;
							}
							else {
								removeQueued(43 + l5);
							}
						}
					}
					return;
				}
			}
		}
	}

	/**
	 * Reads count lines starting at entry index of the file chosen by kind (0 item, 1 obj, 2
	 * dialog). Only the last line read stays in lineBuffer. Any other kind reuses the previous
	 * resourcePath and skips nothing.
	 */
	static void loadText(int count, int index, int kind) {
		try {
			if (kind == 0) {
				resourcePath = "/data/item.txt";
			}
			else if (kind == 1) {
				resourcePath = "/data/obj.txt";
			}
			else if (kind == 2) {
				resourcePath = "/data/dialog.txt";
			}
			InputStream inputstream = resourcePath.getClass().getResourceAsStream(resourcePath);
			DataInputStream dataInputStream = new DataInputStream(inputstream);
			if (kind == 0) {
				// Characters are 2 bytes each, plus 2 leading bytes: offset 10 skips 22 bytes.
				dataInputStream.skip(2 * charTable[index] + 2);
			}
			else if (kind == 1) {
				dataInputStream.skip(2 * itemPrices[index] + 2);
			}
			else if (kind == 2) {
				dataInputStream.skip(2 * dialogOffsets[index] + 2);
			}
			char c = ' ';
			dialogCount = count;
			dialogIndex = index;
			for (int l = 0; l < count; l++) {
				c = dataInputStream.readChar();
				lineBuffer = null;
				lineBuffer = new StringBuffer();
				// A line ends at '\n', '\r' or '/'. The terminator is consumed, so a "\r\n" pair
				// makes the following line empty.
				for (; c != '\n' && c != '\r' && c != '/'; c = dataInputStream.readChar()) {
					lineBuffer.append(c);
				}
			}
			scrollY = 0;
		}
		catch (IOException ioexception) {
		}
	}
	
}
