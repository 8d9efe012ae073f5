import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * Main game canvas; also runs as a thread.
 */
public class GameCanvas extends FullCanvas implements Runnable {

	static byte[] buffer = new byte[5];

	/**
	 * Floors share this array: floor 0 uses indices 0-5, floor 1 uses 6-13, floor 2 uses 14-22 and
	 * floor 3 uses 23. The 24 entries cover every room box drawn by drawFloorMap.
	 */
	static boolean[] visited = new boolean[24]; // Visited rooms of all floors

	static boolean bonusUnlocked = false;

	static int floor = -1; // Floor shown on the map

	static int[] bonus = { 0, 0 };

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

	static boolean battleActive = false;

	static int cameraY2 = 0;

	static boolean bossFightActive = false;

	/**
	 * A value of 0 marks a free slot, see addSlot.
	 */
	static int[][] slots = new int[6][3]; // [slot][0: x, 1: y, 2: value]

	static byte nextState2 = -1;

	static Hero player;

	static Unit activeActor;

	static Unit[] enemies = new Unit[spriteCount];

	static int dialogIndex = 0;

	static boolean needsRedraw = true;

	/** Frame counter used for animations. */
	public static int animTick = 0;

	/** Draws a shadow under the unit in the given slot. */
	private void drawShadow(int slot, Graphics g, int formation) {
		// Positions are fixed point with 8 fractional bits, and tiles are 16 pixels. Example: posX
		// 0x5000 is 80 px; with cameraX2 2 and offsetX 0 the wide shadow starts at 80 - 48 - 30 =
		// 2. Poses 0-2 get a flat 65x6 ellipse, all others an 18x18 circle.
		if ((enemies[slot].pose / 3) == 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			// Formation 0 uses the y position as is; only other formations subtract the vertical
			// camera.
			if (formation == 0) {
				g.fillArc((enemies[slot].posX >> 8) - ((cameraX2 + 1) * 16) + offsetX - 30, (enemies[slot].posY >> 8) - 5, 65, 6, 0, 360);
			} else {
				g.fillArc(
					(enemies[slot].posX >> 8) - ((cameraX2 + 1) * 16) + offsetX - 30,
					(enemies[slot].posY >> 8) - ((cameraY + 1) * 16) + offsetY - 5, 65, 6, 0, 360);
			} // otherwise also offset by the camera
		} else {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			if (formation == 0) {
				g.fillArc(((enemies[slot].posX >> 8) - ((cameraX2 + 1) * 16) + offsetX - 10), (enemies[slot].posY >> 8), 18, 18, 0,
					360);
			} else {
				g.fillArc(((enemies[slot].posX >> 8) - ((cameraX2 + 1) * 16) + offsetX - 10),
					(enemies[slot].posY >> 8) - ((cameraY + 1) * 16) + offsetY, 18, 18, 0, 360);
			} // otherwise also offset by the camera
		}
	}

	/** Sets up the scene for the current dialog index. */
	static void setupScene() {

		// Indices 2 and 17 differ only in the second startScene argument. Indices other than 2, 6
		// and 17 leave the scene unchanged.
		if (dialogIndex == 2) {
			startScene(1, 15, 2);
			setCase(7);

		} else if (dialogIndex == 17) {
			startScene(1, 16, 2);
			setCase(7);

		} else if (dialogIndex == 6) {
			activeActor = new Unit(1, 15, 0, 0);
			activeActor.setPose(18, true);
			activeActor.setPosition(140, 98);
			// ensureLoaded checks nextState2 == 15 to pick color adjustment 5 for some images in
			// area 1/5.
			nextState2 = 15;
			needsRedraw = true;

		}
	}

	/** Draws the player's marker on the minimap. */
	static void drawPlayerMarker(int gx, int gy) {

		Painter.graphics.setClip(0, 0, 176, 208);

		// The translucent halo (alpha 0x88) is skipped only in area 0/0.
		if (areaX != 0 || areaY != 0) {
			int[] polygonX = new int[] { gx - 3, gx + 2, gx + 8, gx + 14, gx + 17, gx + 18, gx + 17, gx + 14, gx + 9, gx + 2, gx - 5, gx - 10, gx - 13, gx - 14, gx - 13, gx - 10 };
			int[] polygonY = new int[] { gy - 13, gy - 14, gy - 13, gy - 9, gy - 7, gy + 2, gy + 9, gy + 13, gy + 17, gy + 18, gy + 17, gy + 13, gy + 9, gy + 2, gy - 5, gy - 9 };
			DirectUtils.getDirectGraphics(Painter.graphics).fillPolygon(polygonX, 0, polygonY, 0, 16, 0x88F5E277);
		}

		// sparkle
		if (((animTick / 2) % 3) == 0) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 26, 0, 6, 8);
		}
		if (((animTick / 2) % 3) == 1) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 27, 9, 6, 8);
		}
		if (((animTick / 2) % 3) == 2) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 32, 0, 6, 8);
		}
	}

	/** Adds or replaces the entry with the given coordinates. */
	static void addSlot(int x, int y, int s) {
		for (int i = 0; i < slots.length; i++) { // Search for an empty slot or one with the same coordinates.
			// Storing 0 frees the slot. When all six slots hold other coordinates, the entry is
			// dropped without notice.
			if (slots[i][2] == 0 || (slots[i][0] == x && slots[i][1] == y)) {
				slots[i][0] = x;
				slots[i][1] = y;
				slots[i][2] = s;
				break;
			}
		}
	}

	/** Draws the map of the current floor. */
	static void drawFloorMap(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208); // Black background, entire screen.

		// Floor must be 0 to 3. For any other value, including the initial -1, letter stays null
		// and drawString throws NullPointerException.
		if (floor == 0) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 43, 14, 30, 40 }, { 73, 14, 30, 40 }, { 103, 14, 30, 40 }, { 43, 54, 90, 40 },
				{ 43, 94, 40, 50 }, { 103, 94, 30, 40 } };

			for (int z = 0; z < rects.length; z++) { // Fill only unvisited rooms
				if (!visited[z]) {
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = {
				{ 0, 1, 1 },
				{ 1, 2, 1 },
				{ 1, 3, 1 },
				{ 2, 1, 0 },
				{ 4, 0, 0 },
				{ 5, 0, 0 }, };

			// A wall with shading flag 0 is drawn red. Once the given tile flag reads 0, it
			// switches to the visit-dependent shade of drawWallSegment.
			if (tileFlags[9][3] == 0) {
				walls[3][2] = 1;
			}
			if (tileFlags[14][3] == 0) {
				walls[4][2] = 1;
			}
			if (tileFlags[12][3] == 0) {
				walls[5][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			g.fillRect(rects[1][0], rects[1][1] + 12, 30, 1);
			g.fillRect(rects[1][0], rects[1][1] + 20, 30, 1);
			g.setColor(0x000000);
			g.fillRect(rects[1][0] + 1, rects[1][1], 28, 12);
			g.fillRect(rects[1][0] + 1, rects[1][1] + 21, 28, 19);


			g.setColor(0xFFFFFF);
			g.fillRect(rects[3][0] + 45, rects[3][1], 1, 20);
			g.fillRect(rects[3][0] + 65, rects[3][1] + 20, 1, 20);
			g.fillRect(rects[3][0] + 45, rects[3][1] + 20, 20, 1);
			g.setColor(0x30F51C);
			g.fillRect(rects[3][0] + 35, rects[3][1] - 3, 6, 3);
			g.fillRect(rects[3][0] + 48, rects[3][1] - 3, 7, 3);
			g.fillRect(rects[3][0] + 40, rects[3][1] + 40, 7, 3);
			g.fillRect(rects[3][0] + 78, rects[3][1] + 38, 6, 3);

			// player.gridY indexes rects, so it must be a valid room of this floor whenever gridX
			// equals floor.
			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}
			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {
				if (i == 3) {
					g.drawString((i + 1) + "", rects[i][0] + 43, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}

				// The list below the map has three entries per row, each 58 px wide and 16 px
				// high. Example: index 4 lands at x 59, y 173.
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}
		} else if (floor == 1) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 28, 30, 30, 40 },
				{ 45, -10, 30, 40 },
				{ 58, 30, 30, 40 },
				{ 118, 30, 30, 40 },
				{ 28, 70, 120, 40 },
				{ 28, 110, 60, 40 },
				{ 88, 110, 30, 40 },
				{ 118, 110, 30, 40 }, };

			// Room 2 (index 1) starts at y -10, so the screen edge cuts off its top.
			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 6]) { // Offset into the visited flags
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = { { 0, 1, 1 },
				{ 1, 6, 1 },
				{ 1, 7, 1 },
				{ 2, 1, 1 },
				{ 3, 1, 1 },
				{ 5, 0, 0 },
				{ 5, 8, 0 },
				{ 6, 0, 1 },
				{ 6, 1, 0 },
				{ 7, 0, 1 } };

			if (tileFlags[30][3] == 0) {
				walls[5][2] = 1;
				walls[6][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			g.fillRect(rects[1][0], rects[1][1] + 20, 1, 20);
			g.fillRect(rects[1][0] + 30, rects[1][1] + 20, 1, 20);
			g.fillRect(rects[1][0] + 8, rects[1][1] + 28, 1, 12);
			g.fillRect(rects[1][0] + 22, rects[1][1] + 28, 1, 12);
			g.fillRect(rects[1][0], rects[1][1] + 20, 30, 1);
			g.fillRect(rects[1][0] + 8, rects[1][1] + 28, 14, 1);
			g.setColor(0);
			g.fillRect(rects[1][0], rects[1][1], 31, 20);
			g.fillRect(rects[1][0] + 9, rects[1][1] + 29, 12, 11);

			g.setColor(0xFFFFFF);
			g.fillRect(rects[4][0] + 75, rects[4][1], 1, 20);
			g.fillRect(rects[4][0] + 95, rects[4][1] + 20, 1, 20);
			g.fillRect(rects[4][0] + 75, rects[4][1] + 20, 20, 1);
			g.setColor(0x30F51C);
			g.fillRect(rects[4][0] + 65, rects[4][1] - 3, 6, 3);
			g.fillRect(rects[4][0] + 78, rects[4][1] - 3, 7, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}

			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {

				if (i == 4) {
					g.drawString((i + 1) + "", rects[i][0] + 58, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k + 6], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}

		} else if (floor == 2) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 13, 14, 30, 40 },
				{ 43, 14, 30, 40 },
				{ 103, 14, 30, 40 },
				{ 133, 14, 30, 40 },
				{ 13, 54, 120, 40 },
				{ 13, 94, 30, 40 },
				{ 43, 94, 30, 40 },
				{ 73, 94, 30, 40 },
				{ 103, 94, 30, 40 }, };

			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 14]) { // Offset into the visited flags
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = {
				{ 0, 1, 0 },
				{ 1, 1, 0 },
				{ 2, 1, 0 },
				{ 3, 2, 0 },
				{ 5, 0, 0 },
				{ 6, 0, 0 },
				{ 8, 0, 0 },
				{ 7, 4, 1 },
				{ 7, 5, 1 }, };

			if (tileFlags[43][3] == 0) {
				walls[0][2] = 1;
			}
			if (tileFlags[44][3] == 0) {
				walls[1][2] = 1;
			}
			if (tileFlags[47][3] == 0) {
				walls[2][2] = 1;
			}
			if (tileFlags[48][3] == 0) {
				walls[4][2] = 1;
			}
			if (tileFlags[49][3] == 0) {
				walls[5][2] = 1;
			}
			if (tileFlags[52][3] == 0) {
				walls[6][2] = 1;
			}
			if (tileFlags[42][3] == 0) {
				walls[3][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			g.fillRect(rects[7][0], rects[7][1] + 20, 30, 1);
			g.fillRect(rects[7][0], rects[7][1] + 28, 30, 1);

			g.setColor(0x000000);
			g.fillRect(rects[7][0] + 1, rects[7][1] + 1, 28, 19);
			g.fillRect(rects[7][0] + 1, rects[7][1] + 29, 28, 12);

			g.setColor(0xFFFFFF);
			g.fillRect(rects[4][0] + 72, rects[4][1], 1, 20);
			g.fillRect(rects[4][0] + 36, rects[4][1] + 20, 1, 20);
			g.fillRect(rects[4][0] + 36, rects[4][1] + 20, 36, 1);

			g.setColor(0x30F51C);
			g.fillRect(rects[4][0] + 65, rects[4][1] - 3, 6, 3);
			g.fillRect(rects[4][0] + 78, rects[4][1] - 3, 7, 3);
			g.fillRect(rects[4][0] + 70, rects[4][1] + 38, 6, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}

			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {
				if (i == 4) {
					g.drawString((i + 1) + "", rects[i][0] + 58, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k + 14], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}
		} else if (floor == 3) {

			int[][] rects = { { 43, 14, 90, 120 } };

			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 23]) {
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);

				// Room name below the map
				g.drawString(roomNames[z + 23], 63, 160 + 16 * (z / 3), 0);
				g.setColor(0x00CCCC);
				g.drawString((z + 1) + "", rects[z][0] + 43, rects[z][1] + 53, 0);
				g.drawString((z + 1) + "", 55, 160 + 16 * (z / 3), 0);
			}

			g.setColor(0xFFFFFF);

			g.drawRect(rects[0][0], rects[0][1] + 20, 30, 40);

			// A nonzero tile value turns this short line red; otherwise it is drawn black.
			if (tileMap[187][12] != 0) {
				g.setColor(0xFF2222);
			} else {
				g.setColor(0x000000);
			}
			g.fillRect(rects[0][0] + 10, rects[0][1] + 60, 10, 1);

			g.setColor(0x30F51C);
			g.fillRect(rects[0][0] + 20, rects[0][1] + 120, 7, 3);
			g.fillRect(rects[0][0] + 65, rects[0][1] + 120, 6, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}
		}

		// Floor name on the right side
		String letter = null;
		String letter2 = null;
		if (floor == 0) {
			letter = "\u5730";
			letter2 = "\u4e0b";
		} else if (floor == 1) {
			letter = "\u4e00";
			letter2 = "\u697c";
		} else if (floor == 2) {
			letter = "\u4e8c";
			letter2 = "\u697c";
		} else if (floor == 3) {
			letter = "\u697c";
			letter2 = "\u9876";
		}

		g.setColor(0xFFFFFF);
		g.drawString(letter, 158, 80, 0);
		g.drawString(letter2, 158, 96, 0);
		// Arrows to the floors below and above
		if (floor > 0) {
			// The down arrow is drawn on every floor except floor 0.
			Painter.fillArrow(g, 162, 119, 1, 0xFFFF0000);
		}
		if (floor < 3) { // no arrow up on the top floor
			Painter.fillArrow(g, 162, 72, 0, 0xFFFF0000);
		}
	}

	/** Draws a blinking pointer at the given point. */
	public static void drawPointer(Graphics g, int gx, int gy) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFFFAA);
		drawSparkle(g, gx, gy, 1);
		// The outer sparkle shows for three ticks and hides for three.
		if (((animTick / 3) % 2) == 0) {
			drawSparkle(g, gx, gy, 2);
		}
	}

	/** Draws one wall segment of a room box. */
	static void drawWallSegment(Graphics g, int room, int cellX, int cellY, int seg, int discovered) {

		// Flag 1 draws black if the room is visited and grey otherwise, matching the room fill.
		// Flag 0 draws red. Floor 3 has no branch here, so flag 1 there always gives grey.
		if (discovered == 1) {
			boolean discovered2 = false;
			if (floor == 0) {
				if (visited[room]) {
					discovered2 = true;
				}
			} else if (floor == 1) {
				if (visited[room + 6]) {
					discovered2 = true;
				}
			} else if (floor == 2) {
				if (visited[room + 14]) {
					discovered2 = true;
				}
			}
			if (discovered2) {
				g.setColor(0x000000);
			} else {
				g.setColor(0x868686);
			}
		} else {
			g.setColor(0xFF2222);
		}
		// Offsets assume a 30x40 box; only segment 8 reaches past x+30 on wider boxes.
		if (seg == 0) { // Top
			g.fillRect(cellX + 12, cellY, 8, 1);
		} else if (seg == 1) { // Bottom
			g.fillRect(cellX + 12, cellY + 40, 8, 1);
		} else if (seg == 2) { // Left
			g.fillRect(cellX, cellY + 12, 1, 8);
		} else if (seg == 3) { // Right
			g.fillRect(cellX + 30, cellY + 12, 1, 8);
		} else if (seg == 4) { // Left, lower
			g.fillRect(cellX, cellY + 20, 1, 8);
		} else if (seg == 5) { // Right, lower
			g.fillRect(cellX + 30, cellY + 20, 1, 8);
		} else if (seg == 6) { // Bottom-left
			g.fillRect(cellX + 1, cellY + 40, 8, 1);
		} else if (seg == 7) { // Bottom-right
			g.fillRect(cellX + 22, cellY + 40, 8, 1);
		} else if (seg == 8) { // Top, further right
			g.fillRect(cellX + 40, cellY, 8, 1);
		}
	}

	/** Draws the blinking player dot inside the given room box. */
	static void drawHeroDot(Graphics g, int cellX, int cellY, int cellWidth, int cellHeight, int borderPadding) {
		// Only padding 0 draws anything.
		if (borderPadding == 0) {
			int borderPadding2 = 0;
			int borderPadding3 = 0;
			// Tile index is pixel / 16 + camera, scaled to the box. Example: posX>>8 = 80 and
			// cameraX2 = 3 give tile 8; with cellWidth 30 and mapWidth 10, dx = 24. mapWidth and
			// mapHeight must be nonzero, because their initial 0 throws ArithmeticException.
			int dx = (((player.posX >> 8) / 16 + cameraX2) * cellWidth) / mapWidth;
			int dy = (((player.posY >> 8) / 16 + cameraY) * cellHeight) / mapHeight;
			// On maps wider than 11 or taller than 13 tiles, the dot moves one tile further.
			if (mapWidth > 11) {
				dx = ((((player.posX >> 8) / 16 + cameraX2) + 1) * cellWidth) / mapWidth;
			}

			if (mapHeight > 13) {
				dy = ((((player.posY >> 8) / 16 + cameraY) + 1) * cellHeight) / mapHeight;
			}

			// The dot shows for three ticks and hides for three.
			if (((animTick / 3) % 2) == 0) {
				g.setColor(0xEDF51C);
				g.fillRect(cellX + dx - 2 - borderPadding2, cellY + dy - 1 - borderPadding3, 4 - borderPadding,
					2 - borderPadding);
				g.fillRect(cellX + dx - 1 - borderPadding2, cellY + dy - 2 - borderPadding3, 2 - borderPadding,
					4 - borderPadding);
			}
		}
	}

	/** Stores the value in the first empty slot of the buffer, or in the given slot. */
	static void storeKey(int r, int emptySlot) {
		// 0 marks an empty entry, so a stored 0 cannot be told apart from empty. When all five
		// entries are set, the value is dropped. The cast keeps the low 8 bits: 200 becomes -56.
		// emptySlot must be 0 to 4.
		if (emptySlot == -1) {
			for (int i = 0; i < 5; i++) {
				if (buffer[i] == 0) {
					buffer[i] = (byte) r;
					return;
				}
			}
		} else {
			buffer[emptySlot] = (byte) r;
		}
	}

	/** Empties the buffer. */
	static void clearKeys() {
		for (int i = 0; i < 5; i++) {
			buffer[i] = 0;
		}
	}

	/** Loads the specified image with the given color adjustment, if it is not loaded yet.
	 * @param r index of the image
	 * @param colors color adjustment to apply
	 */
	static void loadResource(int r, int colors) {
		// Images already loaded are left as they are, so a later call with other colors does not
		// recolor them.
		if (Painter.images[r] == null) {
			try {
				PngImage.loadImageResource((byte) r);
			} catch (IOException ex) {
			}

			// In this case adjustment 4 is applied first, then 3.
			if (r == 4 && colors == 3 && activeActor != null) {
				PngImage.adjustColors(4);
			}
			PngImage.adjustColors(colors);
			Painter.images[r] = PngImage.getImage();
		}
	}

	/** Loads the specified image if missing, using a special color adjustment where the current state needs one.
	 * @param r index of the image */
	static void ensureLoaded(int r) {
		if (Painter.images[r] == null) {
			// Rules run in this order. Once Painter.images[r] is set, later loadResource calls
			// return at once, so the earliest matching rule decides the colors.
			if (areaX == 1 && areaY == 2 && bonus[0] < 2 && (r == 4 || r == 2)) {
				loadResource(r, 1);
			}
			if (areaX == 1 && areaY == 5) {
				if (nextState2 == 15) {
					if (r == 1 || r == 6 || r == 2) {
						loadResource(r, 5);
					}
				} else if (bonus[1] == 0 && (r == 4 || r == 2)) {
					loadResource(r, 1);
				}
			}
			if (areaX == 2 && areaY == 3 && bossFightActive && (r == 4 || r == 2)) {
				loadResource(r, 2);
			}
			if (battleActive && r == 4) {
				loadResource(r, 4);
			}
			if (bonusUnlocked && (r == 1 || r == 4 || r == 2)) {
				loadResource(r, 3);
			}
			// Regular image
			Painter.loadImage(r);
		}
	}

}
