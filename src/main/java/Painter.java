/*
 * Draws the game's 176x208 screen and keeps small frame, key and random-number helpers, all
 * through static members. Most methods draw on the shared graphics field, which must be set before
 * they are called, and drawWrappedText and fillArrow take their Graphics as a parameter. loadImage
 * fills a 29-slot image cache once per id, and drawing shows clipped sub-rectangles of those
 * images, either by shifting the whole image under a clip or through Nokia DirectGraphics
 * transforms for turned or mirrored parts. The larger screens (paged text, lift panel, dialog and
 * choice boxes, item menu) read their state from GameCanvas, and drawMenu and drawItemBar also
 * advance GameCanvas.moveCount on each call to run their opening and closing animations.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {
	/**
	 * Created by initRandom. randomRange reads it, so initRandom must run first or randomRange
	 * throws a NullPointerException.
	 */
	static Random random;

	/**
	 * Set on the shared graphics by every drawText call. drawWrappedText instead measures with
	 * whatever font its Graphics argument already has.
	 */
	static Font font;

	static short spareShort;

	/**
	 * Indexed by image id 0 to 28. A slot stays null until loadImage finds /pic/<id>.png, and the
	 * menu code below reads ids 10, 17, 22 and 23 without loading them itself.
	 */
	static Image images[] = new Image[29];

	static Image roomImage;

	static boolean redrawBottomBand = false;

	/**
	 * Target of every method here that takes no Graphics argument.
	 */
	static Graphics graphics;

	/**
	 * Zero-based page shown by drawWrappedText, used as an index into its page-start table.
	 */
	static int textPage;

	/**
	 * Written by drawWrappedText with the index of the last page, so callers can keep textPage
	 * between 0 and this value.
	 */
	static int lastTextPage;

	/**
	 * One byte per action 0 to 10, read by getKeyState. queuedKeyStates has the same size, and
	 * clearKeyStates zeroes both together.
	 */
	static byte keyStates[] = new byte[11];

	static byte queuedKeyStates[] = new byte[11];

	static long fpt = -1L;

	static long timeSinceStart = -1L;

	static int extraInts[] = new int[3];

	/**
	 * lastFpsTime, currentTime and frameCount are the working state of updateFps, and fps holds
	 * its last one-second count.
	 */
	static long lastFpsTime;

	static long currentTime;

	static long frameCount;

	static long fps;

	/**
	 * fpsText and memText stay null until updateStatsText runs, so drawStats draws nothing for
	 * them before that.
	 */
	static String fpsText;

	static String memText;

	static void initRandom() {
		try {
			random = new Random();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * The clip is reset to the full screen because drawImagePart and drawTransformedImage leave a
	 * narrow clip behind. Any exception, such as null text or no graphics set, is swallowed, so
	 * nothing is drawn.
	 */
	static void drawText(String text, int x, int y, int color) {
		try {
			graphics.setFont(font);
			graphics.setColor(color);
			graphics.setClip(0, 0, 176, 208);
			graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception exception) {
		}
	}

	/**
	 * Loads /pic/<imageId>.png once, so 5 becomes "/pic/5.png". A missing resource leaves the slot
	 * null instead of throwing; getImageWidth and getImageHeight then return -1.
	 */
	static void loadImage(int imageId) {
		try {
			if (images[imageId] == null) {
				String path = "/pic/" + imageId + ".png";
				// The stream is opened only to test whether the resource exists. It is closed at
				// once, and createImage reads the path again by itself.
				InputStream in = Painter.class.getResourceAsStream(path);
				if (in != null) {
					in.close();
					images[imageId] = Image.createImage(path);
				}
			}
		} catch (Exception exception) {
			System.out.println("loadImage error! imgName = " + imageId);
		}
	}

	/**
	 * The triangle spans 6 px. For dir 0 and 1, (x, y) is the left base corner and the tip points
	 * up or down. For dir 2 and 3, (x, y) is the tip, pointing left or right. Any other dir draws
	 * nothing, and color goes straight to DirectGraphics.
	 */
	static void fillArrow(Graphics g, int x, int y, int dir, int color) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		g.setClip(0, 0, 176, 208);

		switch (dir) {
		case 0:
			dg.fillTriangle(x, y, x + 3, y - 6, x + 6, y, color);
			break;

		case 1:
			dg.fillTriangle(x, y, x + 3, y + 6, x + 6, y, color);
			break;

		case 2:
			dg.fillTriangle(x, y, x + 6, y - 3, x + 6, y + 3, color);
			break;

		case 3:
			dg.fillTriangle(x, y, x - 6, y - 3, x - 6, y + 3, color);
			break;
		}
	}

	// '&' forces a line break; the first pass records where each page starts,
	// the second draws the current page.
	static void drawWrappedText(Graphics g, String text, int x, int y,
			int maxWidth, int maxHeight, int color) {
		// A 10 px margin comes off both limits, so a maxWidth of 166 measures lines against 156.
		maxWidth -= 10;
		maxHeight -= 10;
		int pageBreaks[] = new int[15];
		int charIndex = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		// The width of this one character is charged for every character outside the narrow set
		// below, which all count as 5 px.
		int charWidth = g.getFont().charWidth('\u662F');
		int charHeight = g.getFont().getHeight();
		char ch = ' ';
		int lastPage = 0;
		pageBreaks[0] = 0;
		// The first pass only measures. With maxWidth 156 and charWidth 12, the 13th wide
		// character reaches 156 and closes the line. Each line adds charHeight + 1, and when that
		// total reaches maxHeight the next page starts at charIndex + 1.
		while (charIndex < text.length()) {
			ch = text.charAt(charIndex);
			if (ch == '&')
				lineWidth = maxWidth;
			else if (ch >= 'a' && ch <= 'z' || ch >= 'A'
					&& ch <= 'Z' || ch >= '0' && ch <= '9'
					|| ch == ','
					|| ch == '!'
					|| ch == '/'
					|| ch == '.'
					|| ch == '-'
					|| ch == '\uFF0D'
					|| ch == '@')
				lineWidth += 5;
			else
				lineWidth += charWidth;
			if (lineWidth >= maxWidth) {
				lineWidth = 0;
				lineHeight += charHeight + 1;
			}
			if (lineHeight >= maxHeight) {
				lineHeight = 0;
				lastPage++;
				// pageBreaks has 15 entries, so text longer than 15 pages throws
				// ArrayIndexOutOfBoundsException here.
				pageBreaks[lastPage] = charIndex + 1;
			}
			charIndex++;
		}

		lastTextPage = lastPage;
		g.setClip(0, 0, 176, 208);
		// Entries past lastPage stay 0, so a textPage above lastTextPage redraws from the start of
		// the text.
		int pos = pageBreaks[textPage];
		lineWidth = 0;
		lineHeight = 0;
		g.setColor(color);
		int lineIndex = 0;
		// The second pass draws one line per outer iteration, starting at the current page's
		// start. The inner loop widens charSpan until the line fills, a '&' appears or the text
		// ends.
		while (pos < text.length()) {
			int charSpan = 0;
			do {
				if (lineWidth >= maxWidth)
					break;
				boolean lineBreak = false;
				// '&' is never added to charSpan, so it is not drawn. After the line is drawn it
				// is stepped over by the pos++ below.
				ch = text.charAt(pos + charSpan);
				if (ch == '&') {
					lineWidth = maxWidth;
					lineBreak = true;
				} else if (ch >= 'a' && ch <= 'z' || ch >= 'A'
						&& ch <= 'Z' || ch >= '0' && ch <= '9'
						|| ch == ',' || ch == '!' || ch == '/'
						|| ch == '.' || ch == '-' || ch == '\uFF0D'
						|| ch == '@') {
					lineWidth += 5;
					charSpan++;
				} else {
					lineWidth += charWidth;
					charSpan++;
				}
				// Reaching the end of the text draws the remainder and ends both loops, on to the
				// page arrows below.
				if (pos + charSpan >= text.length()) {
					g.drawSubstring(text, pos, charSpan, x, y + lineIndex
							* (charHeight + 1), Graphics.TOP | Graphics.LEFT);
					pos += charSpan;
					break;
				}
				// When a '&' is the first character of a line, charSpan is 0 and nothing is drawn,
				// but lineIndex still advances, which gives an empty row.
				if (lineWidth >= maxWidth) {
					lineWidth = 0;
					lineHeight += charHeight + 1;
					if (charSpan > 0)
						g.drawSubstring(text, pos, charSpan, x, y + lineIndex
								* (charHeight + 1), Graphics.TOP | Graphics.LEFT);
					lineIndex++;
					pos += charSpan;
					if (lineBreak)
						pos++;
					break;
				}
			} while (true);
			// Both passes count widths and heights the same way, so this stop falls where the
			// first pass started the next page.
			if (lineHeight >= maxHeight)
				break;
		}

		// Page arrows sit at the right edge: a down arrow at the bottom while later pages exist,
		// and an up arrow at the top after the first page.
		if (textPage < lastTextPage)
			fillArrow(g, 167, 192, 1, -65536);
		if (textPage > 0)
			fillArrow(g, 167, 26, 0, -65536);
	}

	static int randomRange(int from, int to) {
		// Both ends are included. randomRange(3, 5) computes 3 + |n| % 3, which gives 3, 4 or 5.
		return from + Math.abs(random.nextInt()) % (to - from + 1);
	}

	/**
	 * Shows the strings last built by updateStatsText, so the numbers only change when that method
	 * runs.
	 */
	static void drawStats() {
		drawText("FPS:", 5, 5, 0xffffff);
		drawText(fpsText, 40, 5, 0xff0000);
		drawText("freeMem:", 60, 5, 0xffffff);
		drawText(memText, 120, 5, 0xff0000);
	}

	static int getImageWidth(byte imageId) {
		if (images[imageId] != null)
			return images[imageId].getWidth();
		else
			return -1;
	}

	static int getImageHeight(byte imageId) {
		if (images[imageId] != null)
			return images[imageId].getHeight();
		else
			return -1;
	}

	static void drawTransformedImage(int x, int y, int sx, int sy, int w, int h,
			int orientation, byte imageId) {
		// A missing image gives -1 here, so the source trimming below goes negative and the draw
		// fails inside the try.
		int imageWidth = getImageWidth(imageId);
		int imageHeight = getImageHeight(imageId);
		int srcWidth = w;
		int srcHeight = h;
		int drawWidth;
		int drawHeight;
		// orientations 4 to 7 swap width and height on screen
		switch (orientation) {
		case 0:
		case 1:
		case 2:
		case 3:
			drawWidth = w;
			drawHeight = h;
			break;

		case 4:
		case 5:
		case 6:
		case 7:
		default:
			drawWidth = h;
			drawHeight = w;
			break;
		}
		// The source rectangle is trimmed at the image edge. For an image 40 wide with sx 30 and w
		// 16, srcWidth becomes 10.
		if (sx + w > imageWidth)
			srcWidth = imageWidth - sx;
		if (sy + h > imageHeight)
			srcHeight = imageHeight - sy;
		// The method returns without drawing when the size is not positive or the turned box lies
		// wholly off the 176x208 screen.
		if (w <= 0 || h <= 0)
			return;
		if (y + drawHeight < 0 || y > 208)
			return;
		if (x + drawWidth < 0 || x > 176)
			return;
		// Each branch clips to the drawn box cut at the screen edges. For y -5 and drawHeight 20
		// the clip starts at row 0 and is 15 high, and for x -10 and drawWidth 30 it starts at
		// column 0 and is 20 wide.
		if (y < 0) {
			if (x < 0) {
				graphics.setClip(0, 0, drawWidth + x, drawHeight + y);
				graphics.clipRect(0, 0, drawWidth + x, drawHeight + y);
			} else if (x + drawWidth > 176) {
				graphics.setClip(x, 0, 176 - x, drawHeight + y);
				graphics.clipRect(x, 0, 176 - x, drawHeight + y);
			} else {
				graphics.setClip(x, 0, drawWidth, drawHeight + y);
				graphics.clipRect(x, 0, drawWidth, drawHeight + y);
			}
		} else if (y + drawHeight > 208)
			if (x < 0) {
				graphics.setClip(0, y, drawWidth + x, 208 - y);
				graphics.clipRect(0, y, drawWidth + x, 208 - y);
			} else if (x + drawWidth > 176) {
				graphics.setClip(x, y, 176 - x, 208 - y);
				graphics.clipRect(x, y, 176 - x, 208 - y);
			} else {
				graphics.setClip(x, y, drawWidth, 208 - y);
				graphics.clipRect(x, y, drawWidth, 208 - y);
			}
		else if (x < 0) {
			graphics.setClip(0, y, drawWidth + x, drawHeight);
			graphics.clipRect(0, y, drawWidth + x, drawHeight);
		} else if (x + drawWidth > 176) {
			graphics.setClip(x, y, 176 - x, drawHeight);
			graphics.clipRect(x, y, 176 - x, drawHeight);
		} else {
			graphics.setClip(x, y, drawWidth, drawHeight);
			graphics.clipRect(x, y, drawWidth, drawHeight);
		}
		// An error from the draw, such as a null image slot, is caught and the id is printed, so
		// the frame carries on.
		try {
			drawImageTransformed(graphics, images[imageId], sx, sy, srcWidth,
					srcHeight, (byte) orientation, x, y, Graphics.TOP | Graphics.LEFT);
		} catch (Exception exception) {
			System.out.println("error imageID = " + imageId);
		}
	}

	// Maps an orientation to a DirectGraphics transform and moves the source
	// offset so the wanted part of the image lands at (gx, gy).
	private static void drawImageTransformed(Graphics g, Image img, int srcX,
			int srcY, int width, int height, int orientation, int gx, int gy,
			int anchor) {
		// A DirectGraphics transform turns the whole image, so the wanted source offset is
		// remapped into the turned image and the whole image is drawn shifted by it, and the
		// caller's clip shows only the part. For orientation 2 with an image 100 wide, srcX 10 and
		// width 20, the mirrored offset is 100 - 30 = 70, so the image is drawn at gx - 70. For
		// orientations 4 to 7 the turned image's width comes from the source height, so x offsets
		// use img.getHeight() and y offsets use img.getWidth().
		int transform = 0;
		switch (orientation) {
		case 0:
			transform = 0;
			break;

		case 1:
			transform = 8372;
			srcY = img.getHeight() - (srcY + height);
			break;

		case 2:
			transform = 8192;
			srcX = img.getWidth() - (srcX + width);
			break;

		case 3:
			transform = 180;
			srcX = img.getWidth() - (srcX + width);
			srcY = img.getHeight() - (srcY + height);
			break;

		case 4:
		{
			transform = 8282;
			int tmp = srcX;
			srcX = img.getHeight() - (srcY + height);
			srcY = img.getWidth() - (tmp + width);
		}
			break;

		case 5:
		{
			transform = 270;
			int tmp = srcY;
			srcY = srcX;
			srcX = img.getHeight() - (tmp + height);
		}
			break;

		case 6:
		{
			transform = 90;
			int tmp = srcX;
			srcX = srcY;
			srcY = img.getWidth() - (tmp + width);
		}
			break;

		case 7:
		{
			transform = 8462;
			int tmp = srcX;
			srcX = srcY;
			srcY = tmp;
		}
			break;

		default:
			transform = 0;
			break;
		}
		// Callers here pass TOP | LEFT, so the shifted position is the top-left corner of the
		// turned image.
		DirectUtils.getDirectGraphics(g).drawImage(img, gx - srcX, gy - srcY, anchor,
				transform);
	}

	/**
	 * Shows the width x height part at (srcX, srcY) of an image at (destX, destY) by clipping to the
	 * target and shifting the whole image. For example, (destX 100, srcX 20) draws the image at 80. A
	 * null image throws inside drawImage, and the exception is swallowed, so nothing is drawn.
	 */
	static void drawImagePart(byte imageId, int destX, int destY, int srcX, int srcY,
			int width, int height) {
		try {
			// The clip is left narrowed after return, which is why callers reset it to the full
			// screen before drawing other things.
			graphics.setClip(destX, destY, width, height);
			graphics.drawImage(images[imageId], destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
		} catch (Exception exception) {
		}
	}

	/**
	 * action must be in 0 to 10.
	 */
	static byte getKeyState(byte action) {
		return keyStates[action];
	}

	static void updateFps() {
		// GameCanvas.frameEndMs must be updated before each call, because it is the only time
		// source used here.
		currentTime = GameCanvas.frameEndMs;
		frameCount++;
		// Once more than 1000 ms have passed since the last sample, the frames counted in that
		// span become fps. For example, 25 calls within about a second give fps 25.
		if (currentTime - lastFpsTime > 1000L) {
			lastFpsTime = currentTime;
			fps = frameCount;
			frameCount = 0L;
		}
	}

	static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	static void updateStatsText() {
		fpsText = String.valueOf(fps);
		// This is the free heap reported by the runtime at the moment of the call, and it stays
		// shown until the next call.
		memText = String.valueOf(Runtime.getRuntime().freeMemory());
	}

	static void clearKeyStates() {
		for (int i = 0; i < 11; i++) {
			keyStates[i] = 0;
			queuedKeyStates[i] = 0;
		}

	}

	static void drawTurnArrows() {
		graphics.setClip(0, 0, 176, 208);
		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// The arrows blink: they show while animTick / 3 is even, so three ticks on and three
		// ticks off.
		if (GameCanvas.animTick / 3 % 2 == 0) {
			boolean arrowUp = false;
			boolean arrowDown = false;
			boolean arrowLeft = false;
			boolean arrowRight = false;
			int x = 0;
			int y = 0;
			int offset = 0;
			if (GameCanvas.controlledHero == 0) {
				// Positions are fixed point with 8 fractional bits, so >> 8 gives pixels: posX
				// 0x1400 gives 20. The anchor and the spacing of the arrows differ between the
				// player and the companion.
				x = (GameCanvas.player.posX >> 8) + 2;
				y = (GameCanvas.player.posY >> 8) - 35;
				offset = 13;
			} else {
				x = GameCanvas.companion.posX >> 8;
				y = (GameCanvas.companion.posY >> 8) - 15;
				offset = 8;
			}
			int tile = -1;
			// pushObject is negative when nothing is being pushed, and tile then stays -1 and
			// forces no arrow.
			if (GameCanvas.pushObject >= 0)
				tile = GameCanvas.objectTable[GameCanvas.pushObject][13] - 10;
			// exitMask is read as bits: 8 up, 4 down, 2 left, 1 right. A scene tile value of 0
			// to 3 also forces one arrow.
			arrowUp = GameCanvas.exitMask / 8 == 1 || tile == 2;
			arrowDown = GameCanvas.exitMask % 8 / 4 == 1 || tile == 3;
			arrowLeft = GameCanvas.exitMask % 4 / 2 == 1 || tile == 0;
			arrowRight = GameCanvas.exitMask % 2 == 1 || tile == 1;
			// Each arrow moves outward by animTick % 3 * 2, which is 0, 2 or 4 px, so it bobs away
			// from the hero.
			if (arrowUp)
				dg.fillTriangle(x - 3, y - offset - GameCanvas.animTick % 3 * 2,
						x - 8, (y - offset + 6)
								- GameCanvas.animTick % 3 * 2, x + 2,
						(y - offset + 6) - GameCanvas.animTick % 3 * 2,
						0xff14cfe5);
			if (arrowDown)
				dg.fillTriangle(x - 3, y + offset + GameCanvas.animTick % 3 * 2,
						x - 8,
						(y + offset - 5) + GameCanvas.animTick % 3 * 2,
						x + 2, (y + offset - 5)
								+ GameCanvas.animTick % 3 * 2, 0xff14cfe5);
			if (arrowLeft)
				dg.fillTriangle(x - 12 - GameCanvas.animTick % 3 * 2, y,
						x - 7 - GameCanvas.animTick % 3 * 2, y + 5, x - 7
								- GameCanvas.animTick % 3 * 2, y - 5,
						0xff14cfe5);
			if (arrowRight)
				dg.fillTriangle(x + 6 + GameCanvas.animTick % 3 * 2, y,
						x + 1 + GameCanvas.animTick % 3 * 2, y + 5, x + 1
								+ GameCanvas.animTick % 3 * 2, y - 5,
						0xff14cfe5);
		}
	}

	/**
	 * Draws a panel of fixed layout: a 94x111 frame at (41, 48), a column of four 22 px button
	 * rows on the left, and two arrow cells on the right.
	 */
	static void drawPanel() {
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0x4365);
		graphics.fillRect(41, 48, 94, 111);
		graphics.setColor(0xea9ca);
		graphics.fillRect(42, 49, 92, 109);
		graphics.setColor(0x48d8f7);
		graphics.drawLine(44, 51, 132, 51);
		graphics.drawLine(44, 51, 44, 156);
		graphics.setColor(0xa6594);
		graphics.drawLine(132, 156, 132, 52);
		graphics.drawLine(132, 156, 44, 156);
		graphics.setColor(0x4365);
		graphics.fillRect(53, 58, 40, 89);
		graphics.fillRect(102, 80, 20, 43);
		graphics.setColor(0xa6594);
		for (int i = 0; i < 4; i++)
			graphics.fillRect(54, 59 + i * 22, 38, 21);

		graphics.fillRect(103, 81, 18, 20);
		graphics.fillRect(103, 102, 18, 20);
		// Button i is drawn at row 3 - i, so button 0 ("B") is the lowest. Grey means
		// liftFloorEnabled[i] is false, red means liftFloor equals i, and orange covers the rest.
		for (int i = 0; i < 4; i++) {
			int fillColor = 0;
			int lightColor = 0;
			int shadowColor = 0;
			int textColor = 0;
			if (!GameCanvas.liftFloorEnabled[i]) {
				fillColor = 0x7f7f7f;
				lightColor = 0xc1c1c1;
				shadowColor = 0x5e5e5e;
				textColor = 0;
			} else if (GameCanvas.liftFloor == i) {
				fillColor = 0xf90000;
				lightColor = 0xff6464;
				shadowColor = 0xa60000;
				textColor = 0xffffff;
			} else {
				fillColor = 0xffae00;
				lightColor = 0xfcd787;
				shadowColor = 0xbc5d00;
				textColor = 0;
			}
			graphics.setColor(fillColor);
			// Row 3 - i puts button 3 at the top row, y 60, and button 0 at the bottom row, y 126.
			graphics.fillRect(55, 60 + 22 * (3 - i), 36, 19);
			graphics.setColor(lightColor);
			graphics.drawLine(55, 60 + 22 * (3 - i), 90, 60 + 22
					* (3 - i));
			graphics.drawLine(55, 60 + 22 * (3 - i), 55,
					78 + 22 * (3 - i));
			graphics.setColor(shadowColor);
			graphics.drawLine(90, 61 + 22 * (3 - i), 90,
					78 + 22 * (3 - i));
			graphics.drawLine(55, 78 + 22 * (3 - i), 90, 78 + 22
					* (3 - i));
			graphics.setColor(textColor);
			if (i == 0)
				graphics.drawString("B", 70, 62 + 22 * (3 - i), 0);
			else
				graphics.drawString(String.valueOf(i), 70, 62 + 22 * (3 - i), 0);
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
		// Both arrows are drawn grey first, and the blink paints one of them green on top. A
		// liftTimer of 0 leaves both grey.
		dg.fillTriangle(112, 85, 105, 95, 119, 95, 0xff7f7f7f);
		dg.fillTriangle(105, 107, 119, 107, 112, 117, 0xff7f7f7f);
		// Blinks every 4 ticks. The sign of liftTimer picks whether the upper or lower triangle is
		// lit.
		if (GameCanvas.animTick / 4 % 2 == 0)
			if (GameCanvas.liftTimer > 0)
				dg.fillTriangle(112, 85, 105, 95, 119, 95, 0xff4def45);
			else if (GameCanvas.liftTimer < 0)
				dg.fillTriangle(105, 107, 119, 107, 112, 117, 0xff4def45);
	}

	static void drawMenu(int menuState) {
		// State 7 is drawn exactly like state 3.
		if (menuState == 7) {
			menuState = 3;
		}
		graphics.setClip(0, 0, 176, 208);
		int step = GameCanvas.moveCount;
		if (step < 0)
			step = -step;
		// While moveCount runs, the box grows from the centre column 88. At moveCount 3, sx is 43
		// and w is 90. At 0 it spans the full 176 px, and at -1 its width is forced to 0.
		int sx = 88 - 15 * step;
		int w = 30 * step;
		int sy = 97;
		int h = 30;
		int bottomLineY = 127;
		if (GameCanvas.moveCount == -1)
			w = 0;
		// For every state the bottom line equals sy + h: 77 + 50 and 67 + 60 both give 127, and
		// state 5 moves the box down to 150 + 50 = 200.
		if (menuState == 3 || menuState == 5) {
			sy = 77;
			h = 50;
			if (menuState == 5) {
				sy = 150;
				bottomLineY = 200;
			}
		} else if (menuState == 4) {
			sy = 67;
			h = 60;
		}
		if (step == 0) {
			sx = 0;
			w = 176;
		}
		graphics.setColor(0);
		graphics.fillRect(sx, sy, w, h);
		graphics.setColor(0x5da0ac);
		graphics.fillRect(sx, sy, w, 1);
		graphics.fillRect(sx, bottomLineY, w, 1);
		// Contents are drawn only once the opening animation has reached 0.
		if (step == 0) {
			if (menuState == 1) {
				// choiceCursor is the highlighted button index.
				for (int i = 0; i < 2; i++) {
					if (GameCanvas.choiceCursor == i)
						graphics.setColor(0xcc9900);
					else
						graphics.setColor(0x5da0ac);
					graphics.fillRect(48 + 48 * i, 133, 32, 20);
					graphics.setColor(0);
					graphics.fillRect(49 + 48 * i, 134, 30, 18);
					if (GameCanvas.choiceCursor == i)
						graphics.setColor(0xff2222);
					else
						graphics.setColor(0xffffff);
					if (i == 0) {
						graphics.drawString("\u662F", 55 + i * 48, 135, 0);
					} else if (i == 1) {
						graphics.drawString("\u5426", 55 + i * 48, 135, 0);
					}
				}

			} else if (menuState == 2) {
				for (int i = 0; i < 3; i++) {
					if (GameCanvas.choiceCursor == i)
						graphics.setColor(0xcc9900);
					else
						graphics.setColor(0x5da0ac);
					graphics.fillRect(16 + 53 * i, 133, 38, 20);
					graphics.setColor(0);
					graphics.fillRect(17 + 53 * i, 134, 36, 18);
					if (GameCanvas.choiceCursor == i)
						graphics.setColor(0xff2222);
					else
						graphics.setColor(0xffffff);
					if (i == 0) {
						graphics.drawString("\u8C03\u67E5", 19 + i * 53, 135, 0);
					} else if (i == 1) {
						graphics.drawString("\u9053\u5177", 19 + i * 53, 135, 0);
					} else if (i == 2) {
						graphics.drawString("\u53D6\u6D88", 19 + i * 53, 135, 0);
					}
				}

			}
			graphics.setColor(0xffffff);
			// States 0 to 2 show lineBuffer as one centred line above the buttons.
			if (menuState < 3) {
				graphics.drawString(GameCanvas.lineBuffer.toString(), 88, 104,
						Graphics.TOP | Graphics.HCENTER);
			} else if (menuState == 3 || menuState == 5) {
				
				int menuY = 104;
				// The two text lines go at menuY - 20 and menuY, which is 84 and 104 for state 3,
				// or 158 and 178 for state 5.
				if (menuState == 5)
				{
					menuY = 178;
				}
				// at most two lines of eight characters, starting at the scroll position
				int j;
               int textPos = GameCanvas.textOffset;
                // textPos is set to the text length to end the loop after a short last line.
                for(j=0;textPos < GameCanvas.lineBuffer.toString().length() && j<2;j++) 
				{
                	if(textPos+8< GameCanvas.lineBuffer.toString().length()) 
					{
                		graphics.drawString(GameCanvas.lineBuffer.toString().substring(textPos,textPos+8),24,menuY-20 + j *20, Graphics.TOP | Graphics.LEFT);
                        textPos+=8;
            	     } else
					{
                		graphics.drawString(GameCanvas.lineBuffer.toString().substring(textPos,GameCanvas.lineBuffer.toString().length()),24,menuY-20+j*20, Graphics.TOP | Graphics.LEFT);
                        textPos=GameCanvas.lineBuffer.toString().length();
            	    }
                 }
                if (menuState == 5)
                {
               	   // Portrait 0 is image 22 anchored by its bottom-left corner at (1, 150).
               	   // Portraits 1 to 3 are built from one, two or four parts of image 23, and any
               	   // other value draws no portrait.
               	   if	(GameCanvas.speakerPortrait==0)
               			
                   	{
               		    graphics.drawImage(images[22],1,150, Graphics.BOTTOM | Graphics.LEFT);
                   	} else if	(GameCanvas.speakerPortrait==1)
	            	{
	            		drawImagePart((byte)23,57,18,76,0,119,132);
	            		drawImagePart((byte)23,60,27,38,25,29,39);
	            		drawImagePart((byte)23,80,133,3,115,72,17);
	            		drawImagePart((byte)23,4,110,0,73,76,40);
	            	} else if	(GameCanvas.speakerPortrait==2)
	                {
	                   drawImagePart((byte)23,57,18,76,0,119,132);
	               } else if	(GameCanvas.speakerPortrait==3)
	            	{
	            		drawImagePart((byte)23,57,18,76,0,119,132);
	            		drawImagePart((byte)23,62,32,5,13,22,32);
	            	}
               }   
			} else if (menuState == 4) {
				// State 4 centres the prefixed name of gainedItem and shows its icon in a 22x22
				// box above the text.
				graphics.drawString((new StringBuffer()).append("\u53D6\u5F97")
						.append(GameCanvas.itemNames[GameCanvas.gainedItem]).toString(), 88, 104,
						Graphics.TOP | Graphics.HCENTER);
				graphics.setColor(0x115246);
				graphics.fillRect(77, 72, 22, 22);
				drawItemIcon(77, 72, GameCanvas.gainedItem);
			}
				
		}
		// Opening runs 1 to 5 and then resets to 0. On -1, currentCase and dialogCount are reset
		// before the counter reaches 0.
		if (GameCanvas.moveCount != 0) {
			if (GameCanvas.moveCount == -1) {
				GameCanvas.currentCase = 0;
				GameCanvas.dialogCount = 0;
			}
			GameCanvas.moveCount++;
			if (GameCanvas.moveCount > 5)
				GameCanvas.moveCount = 0;
		}
	}

	static void drawItemBar() {
		// During the vertical slide, moveCount 1 to 5 gives offY 173, 138, 103, 68 and 33. A
		// negative count uses its absolute value, so -5 to -1 run the other way. Step 6 is forced
		// to -1, and values above 10 draw with no vertical offset.
		int offY = 208-Math.abs(GameCanvas.moveCount)*35;
		if (GameCanvas.moveCount == 0 || GameCanvas.moveCount > 10)
			offY = 0;
		if (GameCanvas.moveCount == 6)
			offY = -1;
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		graphics.fillRect(0, 0 + offY, 176, 208);
		int titleOffsetX = 0;
		int labelOffsetX = 0;
		// From moveCount 11 to 19 the header and label strips slide 35 px per step across the 176
		// px width, and itemMenuStage picks the direction. For example, at 13 one strip is at 105 and
		// the other at -71.
		if (GameCanvas.itemMenuStage == 0) {
			if (GameCanvas.moveCount > 10 && GameCanvas.moveCount < 20) {
				labelOffsetX = (GameCanvas.moveCount - 10) * 35;
				titleOffsetX = (GameCanvas.moveCount - 10) * 35 - 176;
			} else {
				labelOffsetX = 176;
				titleOffsetX = 0;
			}
		} else if (GameCanvas.itemMenuStage > 0) {
			if (GameCanvas.moveCount > 10 && GameCanvas.moveCount < 20) {
				titleOffsetX = (GameCanvas.moveCount - 10) * 35;
				labelOffsetX = (GameCanvas.moveCount - 10) * 35 - 176;
			} else {
				titleOffsetX = 176;
				labelOffsetX = 0;
			}
		}
		// The title strip is built from 20 px tiles at slots 0 to 2 and 6 to 8, and the 78 px
		// middle piece at x 49 covers the gap between them.
		for (int i = 0; i < 9; i++) {
			if (i < 3 || i > 5)
				drawImagePart((byte) 10, i * 20 + titleOffsetX, 10 + offY, 0, 0,
						20, 30);
		}

		drawImagePart((byte) 10, 49 + titleOffsetX, 10 + offY, 16, 0, 78, 30);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0xffffff);
		graphics.drawString("\u9053\u5177\u680F", 88 + titleOffsetX, 16 + offY, Graphics.TOP | Graphics.HCENTER);
		// The label strip is four 44 px cells cut from image 10 at source x 95, one behind each
		// action label.
		for (int i = 0; i < 4; i++)
			drawImagePart((byte) 10, i * 44 + labelOffsetX, 10 + offY, 95, 0, 44,
					30);

		graphics.setClip(0, 0, 176, 208);
		// labels[0] stays empty while no slot is selected, and the other three labels are fixed.
		String labels[] = { "", "\u8C03\u67E5", "\u7EC4\u5408",
				"\u53D6\u6D88" };
		// For ids 11, 13 and 22 the first label has one text when aimTool is 1, 2 or 3
		// respectively and another otherwise. For id 51 it switches on battleActive.
		if (GameCanvas.selectedSlot >= 0)
			if (GameCanvas.inventory[GameCanvas.selectedSlot] == 11) {
				if (GameCanvas.aimTool == 1)
					labels[0] = "\u5378\u4E0B";
				else
					labels[0] = "\u88C5\u5907";
			} else if (GameCanvas.inventory[GameCanvas.selectedSlot] == 13) {
				if (GameCanvas.aimTool == 2)
					labels[0] = "\u5378\u4E0B";
				else
					labels[0] = "\u88C5\u5907";
			} else if (GameCanvas.inventory[GameCanvas.selectedSlot] == 22) {
				if (GameCanvas.aimTool == 3)
					labels[0] = "\u5378\u4E0B";
				else
					labels[0] = "\u88C5\u5907";
			} else if (GameCanvas.inventory[GameCanvas.selectedSlot] == 51) {
				if (GameCanvas.battleActive)
					labels[0] = "\u8131\u4E0B";
				else
					labels[0] = "\u6234\u4E0A";
			} else {
				labels[0] = "\u4F7F\u7528";
			}
		for (int i = 0; i < 4; i++) {
			graphics.setColor(0xffffff);
			// itemAction is the highlighted label index.
			if (GameCanvas.itemAction == i)
				graphics.setColor(0xff2222);
			else
				graphics.setColor(0xffffff);
			graphics.drawString(labels[i], 7 + i * 44 + labelOffsetX, 16 + offY, 0);
		}

		// Both frame edges are made from two 72x4 strips of image 10, at y 49 and y 188, with
		// two-colour side lines at x 16/17 and x 158/159.
		drawImagePart((byte) 10, 16, 49 + offY, 20, 0, 72, 4);
		drawImagePart((byte) 10, 88, 49 + offY, 20, 0, 72, 4);
		drawImagePart((byte) 10, 16, 188 + offY, 20, 0, 72, 4);
		drawImagePart((byte) 10, 88, 188 + offY, 20, 0, 72, 4);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0x2d625b);
		graphics.drawLine(16, 52 + offY, 16, 188 + offY);
		graphics.drawLine(158, 52 + offY, 158, 188 + offY);
		graphics.setColor(0x659f9b);
		graphics.drawLine(17, 52 + offY, 17, 188 + offY);
		graphics.drawLine(159, 52 + offY, 159, 188 + offY);
		// Contents show only when the menu is not sliding vertically, that is at rest or during a
		// moveCount step above 10.
		if (GameCanvas.moveCount == 0 || GameCanvas.moveCount > 10) {
			graphics.setClip(0, 0, 176, 208);
			if (GameCanvas.itemMenuStage <= 2) {
				// Four rows, 28 px apart, show inventory entries itemScroll to itemScroll + 3, so
				// those indexes must exist in inventory. A negative id leaves its row blank.
				// selectedSlot changes the fill colour, and selectedSlot or hoverIndex brightens
				// the border and the text.
				for (int i = 0; i < 4; i++)
					if (GameCanvas.inventory[GameCanvas.itemScroll + i] >= 0) {
						if (GameCanvas.selectedSlot == GameCanvas.itemScroll + i)
							graphics.setColor(0xfb295);
						else
							graphics.setColor(0x115246);
						graphics.fillRect(23, 65 + i * 28, 22, 22);
						if (GameCanvas.selectedSlot == GameCanvas.itemScroll + i
								|| GameCanvas.hoverIndex == GameCanvas.itemScroll
										+ i)
							graphics.setColor(0x4effef);
						else
							graphics.setColor(0x2a786a);
						graphics.drawRect(23, 65 + i * 28, 22, 22);
						if (GameCanvas.selectedSlot == GameCanvas.itemScroll + i
								|| GameCanvas.hoverIndex == GameCanvas.itemScroll
										+ i)
							graphics.setColor(0xffffff);
						else
							graphics.setColor(0x888888);
						// Item 23 also shows its count from pillCount.
						if (GameCanvas.inventory[GameCanvas.itemScroll + i] == 23) {
							graphics.drawString(GameCanvas.itemNames[GameCanvas.inventory[GameCanvas.itemScroll
											+ i]] + " X " + GameCanvas.pillCount, 54, 69 + 28
									* i, 0);
						} else {
							graphics.drawString(
									GameCanvas.itemNames[GameCanvas.inventory[GameCanvas.itemScroll
											+ i]], 54, 69 + 28 * i, 0);
						}
						drawItemIcon(23, 65 + i * 28,
								GameCanvas.inventory[GameCanvas.itemScroll + i]);
						graphics.setClip(0, 0, 176, 208);
					}
			} 
			
			else if (GameCanvas.itemMenuStage == 3) {
				graphics.setColor(0xfb295);
				graphics.fillRect(23, 60, 22, 22);
				graphics.setColor(0x4effef);
				graphics.drawRect(23, 60, 22, 22);
				graphics.setColor(0xffffff);
				graphics
						.drawString(
								GameCanvas.itemNames[GameCanvas.inventory[GameCanvas.selectedSlot]],
								54, 64, 0);
				drawItemIcon(23, 60,
						GameCanvas.inventory[GameCanvas.selectedSlot]);
				// The box grows 18 px per step: moveCount 21 gives 18 and 25 gives 90. At 0 it is
				// fixed at 90, the only value at which the text is drawn.
				int boxHeight = 18 * (GameCanvas.moveCount-20);
				if (GameCanvas.moveCount == 0)
					boxHeight = 90;
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0x41382b);
				graphics.fillRect(23, 90, 130, boxHeight);
				graphics.setColor(0x6b5e4c);
				graphics.drawRect(23, 90, 130, boxHeight);
				if (GameCanvas.moveCount == 0) {
					graphics.setColor(0xffffff);
					// at most four lines of seven characters, starting at the scroll position
					int textPos=GameCanvas.textOffset;
					int j;
					// Draws at most four lines of seven characters from textOffset. The down arrow
					// shows while text remains.
					for(j=0;textPos < GameCanvas.lineBuffer.toString().length() && j<4;j++) 
					{
						if(textPos+7<GameCanvas.lineBuffer.toString().length()) {
							graphics.drawString(GameCanvas.lineBuffer.toString().substring(textPos,textPos+7),32, 95 + j * 20, Graphics.TOP | Graphics.LEFT);
							textPos+=7;
						} else
						{
							graphics.drawString(GameCanvas.lineBuffer.toString().substring(textPos,GameCanvas.lineBuffer.toString().length()), 32, 95+j*20, Graphics.TOP | Graphics.LEFT);
							textPos=GameCanvas.lineBuffer.toString().length();         		    
						} 
					}
					if (textPos < GameCanvas.lineBuffer.toString().length())
						fillArrow(graphics, 145, 171, 1, 0xff7b6a52);
					// Reading from textOffset 0 stops at exactly 28, four lines of seven, so the
					// up arrow appears only when the view starts further in.
					if (textPos > 28)
						fillArrow(graphics, 145, 98, 0, 0xff7b6a52);
				}
			}
			
			// A failMessage of -1 hides the overlay. Any other value indexes failMessages and
			// shows it in a rounded box over the list.
			if (GameCanvas.failMessage >= 0) {
				graphics.setClip(0, 0, 176, 208);
				graphics.setColor(0);
				graphics.fillRoundRect(50, 60, 76, 35, 10, 10);
				graphics.setColor(0xffffff);
				graphics.drawRoundRect(50, 60, 76, 35, 10, 10);
				graphics.drawString(GameCanvas.failMessages[GameCanvas.failMessage],
						88, 65, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Three runs end here: 1 to 6 for the vertical slide, 11 to 15 for the strip slide and 21
		// to 25 for the box growth. A negative start counts up to 0, with currentCase reset on its
		// last step at -1.
		if (GameCanvas.moveCount != 0) {
			if (GameCanvas.moveCount == -1)
				GameCanvas.currentCase = 0;
			GameCanvas.moveCount++;
			if (GameCanvas.moveCount == 7)
				GameCanvas.moveCount = 0;
			if (GameCanvas.moveCount == 16)
				GameCanvas.moveCount = 0;
			if (GameCanvas.moveCount == 26)
				GameCanvas.moveCount = 0;
		}
	}

	/**
	 * Ids 2, 13, 19, 29 and 62 are assembled from several parts of image 17. Every other id uses
	 * its itemIcons row {srcX, srcY, w, h}.
	 */
	static void drawItemIcon(int x, int y, int itemId) {
		// Each composite icon places two or three parts of image 17 at fixed offsets inside the
		// 22x22 box.
		if (itemId == 2) {
			drawImagePart((byte) 17, x + 2, y + 2, 0, 0, 9, 8);
			drawImagePart((byte) 17, x + 9, y + 8, 9, 0, 12, 12);
		} else if (itemId == 13) {
			drawImagePart((byte) 17, x + 1, y + 9, 0, 12, 20, 8);
			drawImagePart((byte) 17, x + 5, y + 5, 20, 14, 12, 5);
		} else if (itemId == 19) {
			drawImagePart((byte) 17, x + 2, y + 8, 20, 20, 14, 9);
			drawImagePart((byte) 17, x + 16, y + 4, 21, 29, 5, 9);
		} else if (itemId == 29) {
			drawImagePart((byte) 17, x + 3, y + 10, 109, 18, 9, 9);
			drawImagePart((byte) 17, x + 11, y + 3, 118, 18, 8, 9);
		} else if (itemId == 62) {
			drawImagePart((byte) 17, x + 6, y + 4, 30, 60, 9, 14);
			drawImagePart((byte) 17, x + 2, y + 6, 40, 63, 2, 9);
			drawImagePart((byte) 17, x + 17, y + 6, 40, 63, 2, 9);
		} else {
			// centre the icon in a 22x22 box
			int offsetX = (22 - GameCanvas.itemIcons[itemId][2]) / 2;
			int offsetY = (22 - GameCanvas.itemIcons[itemId][3]) / 2;
			drawImagePart((byte) 17, x + offsetX, y + offsetY,
					GameCanvas.itemIcons[itemId][0], GameCanvas.itemIcons[itemId][1],
					GameCanvas.itemIcons[itemId][2], GameCanvas.itemIcons[itemId][3]);
		}
	}
}
