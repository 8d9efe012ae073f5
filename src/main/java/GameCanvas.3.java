import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas with a fixed 176x208 layout. All game state is static and is read by paint
 * through screenState and the scene fields.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static byte fontSize = 12;
    static byte loadStage = 0;
    static byte menuMode = 0;
    /**
     * -1 hides the countdown box.
     */
    static int countdownTimer = -1;
    static byte level = 0;
    static int frameRate = 60;
    static int bonusCount = 0;
    static int moveCount = 0;
    static int currentCase = 0;
    static int bossPhase = -1;
    static int activePlayer = 0;
    static int[] bonus = new int[]{0, 0};
    /**
     * 191 entries of 16 ints. Columns 3 and 4 are compared with the camera as tile coordinates,
     * and columns 11 and 12 are tested as state values.
     */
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
    static int cursorX = 0;
    static byte menuIndex = 0;
    static int animFrame = 0;
    static int cutscene = 0;
    static int slotIndex = 0;
    static int nextState = 0;
    static int[] collected = new int[10];
    static int animActive = 0;
    static int mapScrollX = 0;
    static int mapScrollY = 0;
    static boolean bossFightActive = false;
    static boolean canFire = true;
    static byte glowRadius = 10;
    static boolean[] actionFlags2 = new boolean[11];
    static int[][] slotData = new int[6][3];
    /**
     * -1 means no scripted scene; 0 or more is picked up by state 30.
     */
    static byte nextState2 = -1;
    static int cameraX = 0;
    static Hero player;
    static Hero companion;
    static Sprite activeActor;
    static Sprite[] extraSprites = new Sprite[3];
    /**
     * Sized from spriteCount when the class loads. Later changes to spriteCount do not resize the
     * array.
     */
    static Sprite[] enemies = new Sprite[spriteCount];
    static Sprite[] bossSprites = new Sprite[3];
    static Sprite[] effects = new Sprite[5];
    static int focusIndex = -1;
    static int debugCode = -1;
    static boolean debugEnabled = false;
    static boolean needsRedraw = true;
    static String helpText;
    private static int cellWidth;
    private static int cellHeight;
    private static int gradientHeight;
    private static int clipY;
    private static int clipX;
    private static int clipY2;
    private static int[] keyBuffer = new int[16];
    private static int[] keyTimes = new int[16];
    private static boolean musicOn = false;
    public static byte debugLevel = 0;
    public static Image[] images = new Image[3];
    public static int animTick = 0;
    static byte screenState;
    static byte loadStatus;
    /**
     * Face, style and size 0 are FACE_SYSTEM, STYLE_PLAIN and SIZE_MEDIUM.
     */
    private static final Font font = Font.getFont(0, 0, 0);
    /**
     * Both label sets have six entries to match menuItemY. The draw loop uses the first one's
     * length for both.
     */
    private static String[] mainMenuLabels = {"开  始", "继  续", "帮  助", "音  乐", "关  于", "退  出"};
    private static String[] pauseMenuLabels = {"返  回", "保  存", "帮  助", "音  乐", "关  于", "菜  单"};
    private static int loadStatus2 = 0;
    static int menuSelection = 0;
    static int[] menuItemY = new int[6];
    static int fadeLevel = 0;
    static int cursorPos = 0;
    static int fadeStep = 0;

    /**
     * Draws one frame for the current screenState. Timers such as cameraX, glowRadius, fontSize
     * and bonusCount advance here, so they change once per paint.
     */
    protected void paint(Graphics graphics) {
        // fadeStep counts consecutive paints with moveCount at 1, and on the third one moveCount
        // drops to 0. Any paint with another value resets the count.
        if (moveCount != 1) {
            fadeStep = 0;
        }
        if (moveCount == 1) {
            fadeStep++;
        }
        if (fadeStep == 3) {
            moveCount = 0;
        }
        graphics.setFont(font);
        // The Renderer helpers take no Graphics argument, so this frame's Graphics must be set
        // before any of them is called.
        Renderer.graphics = graphics;
        try {
            // Each state starts from the full 176x208 clip. Branches that narrow it reset it
            // before drawing text or overlays.
            graphics.setClip(0, 0, 176, 208);
            switch (screenState) {
                case 4:
                    if (menuIndex == 0) {
                        Renderer.loadImage(24);
                        graphics.drawImage(Renderer.blankImage, 0, 0, 0);
                        Renderer.drawImagePart((byte) 24, 24, 24, 0, 0, 128, 128);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(0);
                        graphics.drawArc(50, 66, 59, 59, 0, 360);
                        graphics.drawArc(56, 72, 47, 47, 0, 360);
                        graphics.drawArc(69, 85, 21, 21, 0, 360);
                        graphics.setColor(13284771);
                        graphics.drawArc(51, 67, 57, 57, 0, 360);
                        graphics.drawArc(55, 71, 49, 49, 0, 360);
                        if (animFrame >= 0) {
                            // nextState turns forward through 0..2 at a speed set by collected[0].
                            // Above 9 it steps every frame, above 4 every second tick, and from 0
                            // up every fourth tick. Zero therefore still counts as forward.
                            // Negative values step backward the same way at -10, -5 and 0. Nothing
                            // turns while animFrame is negative.
                            if (collected[0] > 9 || collected[0] > 4 && animTick % 2 == 0 || collected[0] >= 0 && animTick % 4 == 0) {
                                nextState = (byte) ((nextState + 1) % 3);
                            }
                            if (collected[0] < -10 || collected[0] < -5 && animTick % 2 == 0 || collected[0] < 0 && animTick % 4 == 0) {
                                nextState--;
                                if (nextState < 0) {
                                    nextState = 2;
                                }
                            }
                        }
                        graphics.setColor(13284771);
                        for (int n = 0; n < 8; n++) {
                            // Each nextState owns a block of 16 rows in hotspotRects, so it needs
                            // at least 48 rows of four ints. The index (n + 1) * 2 - n % 2 gives
                            // rows 2, 3, 6, 7, 10, 11, 14, 15 of the block for the light lines.
                            // The index in the next loop gives 0, 1, 4, 5, 8, 9, 12, 13 for the
                            // dark lines, so every row is used exactly once. The +24 puts the
                            // lines in the same frame as the image drawn at (24, 24).
                            graphics.drawLine(hotspotRects[nextState * 16 + (n + 1) * 2 - n % 2][0] + 24, hotspotRects[nextState * 16 + (n + 1) * 2 - n % 2][1] + 24, hotspotRects[nextState * 16 + (n + 1) * 2 - n % 2][2] + 24, hotspotRects[nextState * 16 + (n + 1) * 2 - n % 2][3] + 24);
                        }
                        graphics.setColor(0);
                        for (int n = 0; n < 8; n++) {
                            graphics.drawLine(hotspotRects[nextState * 16 + n * 2 - n % 2][0] + 24, hotspotRects[nextState * 16 + n * 2 - n % 2][1] + 24, hotspotRects[nextState * 16 + n * 2 - n % 2][2] + 24, hotspotRects[nextState * 16 + n * 2 - n % 2][3] + 24);
                        }
                        if (animFrame >= 0) {
                            Renderer.drawImagePart((byte) 27, 53, 142, 0, 0, 53, 9);
                            Renderer.drawImagePart((byte) 28, 27, 69, 0, 0, 8, 53);
                            if (cutscene == 1) {
                                Renderer.drawImagePart((byte) 26, 34, 91, 0, 0, 7, 11);
                                Renderer.drawImagePart((byte) 26, 74 + slotIndex / 2, 135, 7, 0, 11, 11);
                            }
                            if (cutscene == 2) {
                                Renderer.drawImagePart((byte) 26, 34, 91 + slotIndex / 2, 0, 0, 7, 11);
                                Renderer.drawImagePart((byte) 26, 74, 135, 7, 0, 11, 11);
                            }
                            if (cutscene == 3) {
                                Renderer.drawImagePart((byte) 26, 34, 91, 0, 0, 7, 11);
                                Renderer.drawImagePart((byte) 26, 74, 135, 7, 0, 11, 11);
                            }
                            if (cutscene >= 2) {
                                Renderer.drawImagePart((byte) 25, 118, 63, 0, 0, 16, 16);
                            }
                            if (cutscene == 3) {
                                Renderer.drawImagePart((byte) 25, 118, 112, 0, 16, 16, 16);
                            }
                        }
                    } else if (menuIndex == 1) {
                        graphics.drawImage(Renderer.blankImage, offsetX, offsetY, 0);
                        drawObjects(graphics, 1, 0, 0);
                        drawObjects(graphics, 2, 0, 0);
                        // When Renderer.initialized is set, the bottom 48-pixel band of the
                        // background (y 160..207) is drawn again over the objects.
                        if (Renderer.initialized) {
                            graphics.setClip(0, 160, 176, 48);
                            graphics.drawImage(Renderer.blankImage, offsetX, offsetY, 0);
                        }
                        // Six slots in 3 columns by 2 rows on a 33-pixel pitch from (53, 90). For
                        // example, k = 4 is drawn at (86, 123) using source x 167 + 24 = 191.
                        for (int k = 0; k < 6; k++) {
                            if (collected[k] == 1) {
                                Renderer.drawImagePart((byte) 2, 53 + 33 * (k % 3), 90 + 33 * (k / 3), 167 + 6 * k, 58, 5, 5);
                            }
                        }
                        if (animActive == 0) {
                            Renderer.drawImagePart((byte) 2, 103 - nextState * 17, 107, 203, 58, 5, 5);
                            int startX = 53 + 33 * (slotIndex % 3) + 2;
                            int startY = 90 + 33 * (slotIndex / 3) + 2;
                            int endX = 103 - nextState * 17 + 2;
                            int endY = 109;
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(16777215);
                            int toDen;
                            int fromNum;
                            int fromDen;
                            int toNum;
                            // Pointer x is 103, 86 or 69 for nextState 0, 1, 2, and slot columns
                            // start at x 53, 86 and 119. This branch covers the two pairs 50
                            // pixels apart, the next one the aligned pair, and the last one the
                            // rest. The fraction pair flips every two ticks so the dash appears to
                            // move.
                            if (nextState == 0 && slotIndex % 3 == 0 || nextState == 2 && slotIndex % 3 == 2) {
                                int steps = 12;
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 8;
                                    toNum = 1;
                                    toDen = 4;
                                } else {
                                    fromNum = 1;
                                    fromDen = 12;
                                    toNum = 5;
                                    toDen = 24;
                                }
                            } else if (nextState == 1 && slotIndex % 3 == 1) {
                                int steps = 5;
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 3;
                                    toNum = 2;
                                    toDen = 3;
                                } else {
                                    fromNum = 1;
                                    fromDen = 4;
                                    toNum = 7;
                                    toDen = 12;
                                }
                            } else {
                                int steps = 8;
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 4;
                                    toNum = 1;
                                    toDen = 2;
                                } else {
                                    fromNum = 1;
                                    fromDen = 6;
                                    toNum = 5;
                                    toDen = 12;
                                }
                            }
                            // dotted guide line from the slot to the pointer
                            for (int j = 0; j < 8; j++) {
                                // Eight dots at j/8 of the way from slot to pointer. The last dot
                                // sits at 7/8, so the pointer itself is not dotted over.
                                graphics.fillRect(startX + (endX - startX) * j / 8, startY + (endY - startY) * j / 8, 1, 1);
                            }
                            graphics.setColor(4667179);
                            // endX - (startX - endX) * f lies past the pointer, on the side away
                            // from the slot, so the dash extends the guide line beyond the
                            // pointer. Integer division truncates toward zero. For example, slot 0
                            // (55, 92) with nextState 1 (88, 109) and 1/4..1/2 gives a dash from
                            // (96, 113) to (104, 117).
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen, endY - (startY - endY) * fromNum / fromDen, endX - (startX - endX) * toNum / toDen, endY - (startY - endY) * toNum / toDen);
                            // The same line is repeated 1 pixel right and then 1 pixel down, so it
                            // is about 2 pixels thick.
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen + 1, endY - (startY - endY) * fromNum / fromDen, endX - (startX - endX) * toNum / toDen + 1, endY - (startY - endY) * toNum / toDen);
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen, endY - (startY - endY) * fromNum / fromDen + 1, endX - (startX - endX) * toNum / toDen, endY - (startY - endY) * toNum / toDen + 1);
                        } else {
                            // animFrame 0..5 moves the marker from the pointer out to the slot.
                            // Frames 6..15 bring it back over 10 steps, and at 15 it rests on the
                            // pointer and the animation ends. For example, animFrame 10 puts it
                            // halfway back. The +2 here and the -2 in the draw cancel, so the
                            // moving 5x5 marker lines up with the static ones.
                            final int startX = 53 + 33 * (slotIndex % 3) + 2;
                            final int startY = 90 + 33 * (slotIndex / 3) + 2;
                            final int endX = 103 - nextState * 17 + 2;
                            final int endY = 109;
                            if (animFrame > 5) {
                                Renderer.drawImagePart((byte) 2, startX + (endX - startX) * (animFrame - 5) / 10 - 2, startY + (endY - startY) * (animFrame - 5) / 10 - 2, 203, 58, 5, 5);
                                if (animFrame == 15) {
                                    animActive = 0;
                                }
                            } else {
                                Renderer.drawImagePart((byte) 2, endX + (startX - endX) * animFrame / 5 - 2, endY + (startY - endY) * animFrame / 5 - 2, 203, 58, 5, 5);
                            }
                        }
                    }
                    break;
                case 40:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(11796480);
                    graphics.fillRect(0, 0, 176, 8);
                    graphics.setColor(16777215);
                    graphics.drawString("是否继续游戏？", 88, 120, 17);
                    graphics.drawString("是", 5, 187, 0);
                    graphics.drawString("否", 155, 187, 0);
                    // effects[0..4] must all be set. A null ends the frame through the catch at
                    // the bottom with the screen half drawn.
                    for (int l = 0; l < 5; l++) {
                        effects[l].render(0, 0);
                    }
                    break;
                case 41:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(11796480);
                    graphics.fillRect(0, 0, 176, 8);
                    graphics.setColor(16777215);
                    graphics.drawString("  剧    终", 88, 120, 17);
                    graphics.drawString("菜单", 5, 187, 0);
                    graphics.drawString("退出", 140, 187, 0);
                    for (int l = 0; l < 5; l++) {
                        effects[l].render(0, 0);
                    }
                    break;
                case 3: {
                    int shiftX = 0;
                    int shiftY = 0;
                    // Maps wider than 11 or taller than 13 tiles scroll, and their background is
                    // drawn one 16-pixel tile up or to the left.
                    if (mapWidth > 11) {
                        shiftX = -16;
                    }
                    if (mapHeight > 13) {
                        shiftY = -16;
                    }
                    switch (nextState2) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            graphics.drawImage(Renderer.blankImage, offsetX + shiftX, offsetY + shiftY, 0);
                            drawObjects(graphics, 1, 0, 0);
                            if (extraSprites[0] != null && nextState2 == 3) {
                                extraSprites[0].render(fadeLevel, cursorPos);
                            }
                            if (extraSprites[1] != null && nextState2 == 2) {
                                extraSprites[1].render(fadeLevel, cursorPos);
                            }
                            if (currentCase != 5) {
                                if (nextState2 == 1) {
                                    if (player != null && Renderer.images[4] != null) {
                                        player.render(fadeLevel, cursorPos);
                                    }
                                    if (activeActor != null && Renderer.images[1] != null) {
                                        activeActor.render(fadeLevel, cursorPos);
                                    }
                                } else if (nextState2 == 2) {
                                    if (companion != null && Renderer.images[13] != null) {
                                        companion.render(fadeLevel, cursorPos);
                                    }
                                    if (player != null && Renderer.images[4] != null) {
                                        player.render(fadeLevel, cursorPos);
                                    }
                                } else if (nextState2 == 3) {
                                    for (int index = 0; index < actionFlags2.length; ++index) {
                                        if (actionFlags2[index]) {
                                            if (index < 6) {
                                                Renderer.drawImagePart((byte) 8, 110 - 16 * index, 35, (animTick + index) % 4 * 16, 0, 16, 45);
                                                Renderer.drawImagePart((byte) 8, 110 - 16 * index, 51, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                            } else {
                                                Renderer.drawImagePart((byte) 8, 32, -29 + 16 * index, (animTick + index) % 4 * 16, 0, 16, 45);
                                                Renderer.drawImagePart((byte) 8, 48, -29 + 16 * index, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                            }
                                        }
                                    }
                                    if (player != null && Renderer.images[4] != null) {
                                        player.render(fadeLevel, cursorPos);
                                    }
                                    // On frame 116 of scene 3 the tile data is rewritten and play
                                    // resumes in state 30. nextState2 = -1 stops state 30 from
                                    // re-entering the scene. The result then depends on
                                    // tileMap[184][11]: at 2 the scene clears its state, otherwise
                                    // a text and case 3 follow.
                                    if (cameraX == 116) {
                                        tileMap[8][12] = 0;
                                        tileMap[8][0] = -1;
                                        tileMap[173][11] = 3;
                                        tileMap[174][11] = 3;
                                        tileMap[173][13] = 7;
                                        tileMap[174][13] = 7;
                                        tileMap[184][0] = -1;
                                        tileMap[184][12] = 0;
                                        if (tileMap[184][11] == 2) {
                                            tileMap[167][12] = 0;
                                            extraSprites[0] = null;
                                            currentCase = 0;
                                            moveCount = 0;
                                        } else {
                                            focusIndex = 300;
                                            loadText(1, 87, 0);
                                            setCase(3);
                                        }
                                        canFire = false;
                                        screenState = 30;
                                        nextState2 = -1;
                                        needsRedraw = true;
                                    }
                                    // Frames 110..115 show three images for two frames each, just
                                    // before the frame 116 switch.
                                    if (cameraX >= 110 && cameraX < 112) {
                                        Renderer.drawImagePart((byte) 8, 15, 127, 119, 0, 49, 46);
                                    }
                                    if (cameraX >= 112 && cameraX < 114) {
                                        Renderer.drawImagePart((byte) 8, 15, 127, 168, 0, 50, 43);
                                    }
                                    if (cameraX >= 114 && cameraX < 116) {
                                        Renderer.drawImagePart((byte) 8, 16, 127, 201, 43, 47, 42);
                                    }
                                } else if (nextState2 == 6 || nextState2 == 7) {
                                    if (nextState2 == 6 && cameraX > 50) {
                                        drawPointer(graphics, 38, 100);
                                    }
                                    if (activeActor != null && Renderer.images[1] != null) {
                                        activeActor.render(fadeLevel, cursorPos);
                                    }
                                } else if (nextState2 == 8 || nextState2 == 9 || nextState2 == 10) {
                                    int rowOffset = 0;
                                    if (nextState2 == 8) {
                                        rowOffset = 1;
                                        // Entries 10 up to spriteCount - 1 are rendered without a
                                        // null check, so they must be set in scenes 8, 11 and 12.
                                        // spriteCount must also not exceed enemies.length.
                                        for (int index = 10; index < spriteCount; ++index) {
                                            enemies[index].render((cameraX2 + 1) * 16 - offsetX, (cameraY + rowOffset) * 16 - offsetY);
                                        }
                                    }
                                    if (activeActor != null && Renderer.images[1] != null) {
                                        activeActor.render((cameraX2 + 1) * 16 - offsetX, (cameraY + rowOffset) * 16 - offsetY);
                                    }
                                } else if (nextState2 == 11 || nextState2 == 12) {
                                    // Scene 11 draws the player under the enemies, and scene 12
                                    // draws it over them. player has no null check here.
                                    if (nextState2 == 11) {
                                        player.render(0, 0);
                                    }
                                    for (int index = 10; index < spriteCount; ++index) {
                                        enemies[index].render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                    if (nextState2 == 12) {
                                        player.render(0, 0);
                                    }
                                } else if (nextState2 == 13 || nextState2 == 14) {
                                    if (activeActor != null && Renderer.images[1] != null) {
                                        activeActor.render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                } else if (nextState2 == 15) {
                                    if (activeActor != null && Renderer.images[1] != null) {
                                        activeActor.render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                    if (cameraX >= 100) {
                                        Renderer.drawImagePart((byte) 17, 140 - (cameraX2 + 1) * 16 + offsetX - 8, 9, 101, 40, 18, 20);
                                    }
                                    if (cameraX == 160 || cameraX == 161) {
                                        Renderer.drawImagePart((byte) 4, 65, 20, 158, 56, 25, 12);
                                    }
                                    if (cameraX == 162 || cameraX == 163) {
                                        Renderer.drawImagePart((byte) 4, 62, 12, 158, 68, 25, 20);
                                    }
                                    if (cameraX == 164 || cameraX == 165) {
                                        Renderer.drawImagePart((byte) 4, 62, 32, 159, 88, 24, 14);
                                    }
                                    if (bossSprites[0] != null) {
                                        bossSprites[0].render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                }
                            }
                            drawObjects(graphics, 2, 0, 0);
                            if (Renderer.initialized) {
                                // On tall maps the top of the band moves with the camera row. For
                                // example, mapHeight 20, cameraY 6 and offsetY 0 give (20 - 14 - 6
                                // + 10) * 16 = 160. cameraY 5 gives 176. At 208 or more the band
                                // is off screen and is skipped.
                                int clipTop = 160;
                                if (mapHeight > 13) {
                                    clipTop = (mapHeight - 14 - cameraY + 10) * 16 + offsetY;
                                }
                                if (clipTop < 208) {
                                    graphics.setClip(0, clipTop, 176, 208 - clipTop);
                                    graphics.drawImage(Renderer.blankImage, offsetX + shiftX, offsetY + shiftY, 0);
                                }
                            }
                            if (currentCase == 5) {
                                // After frame 250 of scene 15 the screen is blacked out before the
                                // menu is drawn.
                                if (nextState2 == 15 && cameraX > 250) {
                                    graphics.setClip(0, 0, 176, 208);
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 176, 208);
                                }
                                Renderer.drawMenu(5);
                            }
                            break;
                        case 4:
                        case 5:
                            // The map is clipped to its window, and the frame drawn afterwards
                            // with a full clip covers the edges.
                            graphics.setClip(15, 13, 147, 127);
                            graphics.drawImage(Renderer.blankImage, mapScrollX, mapScrollY, 0);
                            drawObjects(graphics, 1, mapScrollX, mapScrollY);
                            drawObjects(graphics, 2, mapScrollX, mapScrollY);
                            if (Renderer.initialized) {
                                graphics.setClip(mapScrollX, 160 + mapScrollY, 176, 48);
                                graphics.drawImage(Renderer.blankImage, mapScrollX, mapScrollY, 0);
                            }
                            // frame around the map view
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(7566195);
                            graphics.fillRect(0, 0, 3, 161);
                            graphics.fillRect(173, 0, 3, 161);
                            graphics.fillRect(3, 0, 170, 3);
                            graphics.setColor(2631720);
                            graphics.fillRect(3, 3, 12, 158);
                            graphics.fillRect(161, 3, 12, 158);
                            graphics.fillRect(15, 3, 146, 10);
                            graphics.fillRect(15, 140, 146, 21);
                            graphics.setColor(9734519);
                            graphics.fillRect(15, 13, 5, 127);
                            graphics.fillRect(156, 13, 5, 127);
                            graphics.fillRect(20, 13, 136, 5);
                            graphics.fillRect(20, 135, 136, 5);
                            graphics.setColor(13616826);
                            graphics.fillRect(20, 18, 5, 117);
                            graphics.fillRect(151, 18, 5, 117);
                            graphics.setColor(4342338);
                            graphics.fillRect(24, 18, 132, 4);
                            graphics.setColor(15987699);
                            graphics.fillRect(20, 131, 132, 4);
                            graphics.setColor(0);
                            graphics.fillRect(0, 161, 176, 4);
                            graphics.setColor(8608809);
                            graphics.fillRect(0, 165, 176, 7);
                            graphics.setColor(11501376);
                            graphics.fillRect(0, 172, 176, 9);
                            graphics.setColor(14201716);
                            graphics.fillRect(0, 181, 176, 5);
                            graphics.setColor(6766624);
                            graphics.fillRect(0, 186, 176, 3);
                            graphics.setColor(9263156);
                            graphics.fillRect(0, 189, 176, 9);
                            graphics.setColor(12292177);
                            graphics.fillRect(0, 198, 176, 10);
                            graphics.setColor(3353123);
                            graphics.fillRect(53, 189, 3, 19);
                            // The dot blinks, on for four ticks and off for four.
                            if (animTick / 4 % 2 == 0) {
                                graphics.setColor(13834759);
                                graphics.fillArc(27, 24, 6, 6, 0, 360);
                            }
                            break;
                        default:
                            break;
                    }
                    // cameraX counts the frames painted in state 3. Scripted events test exact
                    // values of it, such as 116 or 160..165. A change to paint frequency shifts
                    // their timing.
                    cameraX++;
                    break;
                }
                case 10:
                case 8:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    // menuSelection values 0 and 60 leave only the black screen.
                    if (menuSelection != 0 && menuSelection != 60) {
                        String label = new String();
                        for (int item = 0; item < mainMenuLabels.length; item++) {
                            // Each row is three 18-pixel tiles at each edge plus a 72-pixel centre
                            // at x 52. menuItemY holds the row's bottom edge, so -30 gives its
                            // top.
                            for (int col = 0; col < 3; col++) {
                                Renderer.drawImagePart((byte) 10, 18 * col, menuItemY[item] - 30, 0, 0, 18, 30);
                            }
                            for (int col = 0; col < 3; col++) {
                                Renderer.drawImagePart((byte) 10, 176 - 18 * (col + 1), menuItemY[item] - 30, 0, 0, 18, 30);
                            }
                            Renderer.drawImagePart((byte) 10, 52, menuItemY[item] - 30, 20, 0, 72, 30);
                            if (screenState == 10) {
                                label = mainMenuLabels[item];
                            } else if (screenState == 8) {
                                label = pauseMenuLabels[item];
                                // In the pause menu item 1 shows the save result: level 1 and
                                // level 2 each replace the label.
                                if (item == 1) {
                                    if (level == 1) {
                                        label = "保存成功";
                                    } else if (level == 2) {
                                        label = "不能保存";
                                    }
                                }
                            }
                            int color;
                            // An item is highlighted only while menuSelection is 20. Item 1 is
                            // shown in another colour whenever level is not 0, which overrides the
                            // highlight.
                            if (item == loadStatus2 && menuSelection == 20) {
                                color = 11927809;
                            } else {
                                color = 0;
                            }
                            if (item == 1 && level != 0) {
                                color = 4647621;
                            }
                            graphics.setClip(0, 0, 176, 208);
                            // Anchor 1 | 0x10 is HCENTER | TOP. 17 elsewhere is the same value,
                            // and 4 | 0x10 is LEFT | TOP.
                            drawOutlinedString(graphics, label, 88, menuItemY[item] + 6 - 30, color, 16777215, 1 | 0x10);
                        }
                        if (menuSelection >= 20) {
                            // Only effects[0] is drawn, and only from menuSelection 20 on.
                            effects[0].render(0, 0);
                        }
                    }
                    break;
                case 31:
                    drawFloorMap(graphics);
                    break;
                case 30: {
                    if (!needsRedraw && Renderer.blankImage != null) {
                        // A pending scene takes over: this frame draws nothing and the next paint
                        // starts state 3 with cameraX at 0. Every scene must set nextState2 back
                        // to -1 on exit, or it restarts here.
                        if (nextState2 >= 0) {
                            currentCase = 0;
                            moveCount = 0;
                            screenState = 3;
                            cameraX = 0;
                            break;
                        }
                        // The scene is not drawn while case 6 waits with moveCount 0, or once
                        // moveCount passes 10. The HUD below is drawn either way.
                        if ((currentCase != 6 || moveCount != 0) && moveCount <= 10) {
                            int shiftX = 0;
                            int shiftY = 0;
                            if (mapWidth > 11) {
                                shiftX = -16;
                            }
                            if (mapHeight > 13) {
                                shiftY = -16;
                            }
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 176, 208);
                            graphics.drawImage(Renderer.blankImage, offsetX + shiftX, offsetY + shiftY, 0);
                            if (areaX == 3 && areaY == 0 && tileMap[183][11] == 2) {
                                Renderer.drawImagePart((byte) 2, (tileMap[183][3] - cameraX2) * 16 + offsetX - 17, (tileMap[183][4] - cameraY) * 16 + offsetY - 28, 127, 160, 16, 16);
                            }
                            drawObjects(graphics, 1, 0, 0);
                            if (areaX == 1 && areaY == 2 && bonus[0] == 1) {
                                graphics.setClip(0, 0, 176, 208);
                                final int[] xs = {17, 24, 31, 36, 39, 40, 39, 36, 31, 24, 17, 12, 9, 8, 9, 12};
                                final int[] ys = {7, 6, 7, 11, 15, 22, 29, 33, 37, 38, 37, 33, 29, 22, 15, 11};
                                // DirectGraphics.fillPolygon takes an ARGB colour, unlike
                                // setColor, so the alpha byte in this negative int applies. The
                                // ring has 16 points.
                                DirectUtils.getDirectGraphics(graphics).fillPolygon(xs, 0, ys, 0, 16, -1997151625);
                            }
                            if (areaX == 0 && areaY == 0 && tileMap[7][11] == 2) {
                                drawPlayerMarker(102, 45);
                                drawPlayerMarker(117, 45);
                            }
                            if (areaX == 1 && areaY == 5) {
                                for (int index = 0; index < 4; ++index) {
                                    if (tileMap[52 + index][11] == 4) {
                                        drawPlayerMarker((tileMap[52 + index][3] - cameraX2 - 1) * 16 + offsetX + 1, 34);
                                    }
                                }
                            }
                            if (areaX == 1 && areaY == 7) {
                                for (int index = 0; index < 3; ++index) {
                                    if (tileMap[86 + index][11] == 4) {
                                        drawPlayerMarker(tileMap[86 + index][3] * 16 + 6, 34);
                                    }
                                }
                            }
                            // The glow starts at radius 10 and only shrinks once it is below 10,
                            // by 1 every third tick. Drawing stops at -3, and the pointer at 616
                            // then appears. For example, radius 10 fills (11, 61, 42, 73).
                            if (areaX == 1 && areaY == 0 && glowRadius > -3) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(15272972);
                                graphics.fillRoundRect(16 - glowRadius / 2, 71 - glowRadius, glowRadius + 32, glowRadius + 63, 5, 5);
                                if (glowRadius < 10 && animTick % 3 == 0) {
                                    --glowRadius;
                                }
                            }
                            if (areaX == 0 && areaY == 2 && !canFire) {
                                for (int index = 0; index < actionFlags2.length; ++index) {
                                    if (actionFlags2[index]) {
                                        if (index < 6) {
                                            Renderer.drawImagePart((byte) 8, 110 - 16 * index, 35, (animTick + index) % 4 * 16, 0, 16, 45);
                                            Renderer.drawImagePart((byte) 8, 110 - 16 * index, 51, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                        } else {
                                            Renderer.drawImagePart((byte) 8, 32, -29 + 16 * index, (animTick + index) % 4 * 16, 0, 16, 45);
                                            Renderer.drawImagePart((byte) 8, 48, -29 + 16 * index, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                        }
                                    }
                                }
                            }
                            if (areaX == 3 && tileMap[189][12] != 0) {
                                drawPointer(graphics, 40 - (cameraX2 + 1) * 16 + offsetX, 182 - (cameraY + 1) * 16 + offsetY);
                            }
                            if (areaX == 1 && areaY == 0 && glowRadius < -2 && tileMap[176][12] != 0) {
                                drawPointer(graphics, 38, 90);
                            }
                            if (areaX == 2 && areaY == 0 && tileMap[188][12] != 0) {
                                drawPointer(graphics, 38, 100);
                            }
                            if (areaX == 1 && areaY == 2 && tileMap[156][11] < 3 && animTick % 60 < 20) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(16777215);
                                graphics.drawString("汪.汪..", 90, 30, 0);
                                graphics.drawLine(80, 40, 90, 50);
                                graphics.drawLine(130, 40, 120, 50);
                            }
                            for (int index = 0; index < 3; ++index) {
                                if (extraSprites[index] != null && extraSprites[index].gridX == areaX && extraSprites[index].gridY == areaY) {
                                    if (mapWidth > 11) {
                                        extraSprites[index].render((cameraX2 + 1) * 16 - offsetX, 0);
                                    } else if (mapWidth == 11) {
                                        extraSprites[index].render(cameraX2 * 16 - offsetX, 0);
                                    }
                                }
                            }
                            // actors above the player's row are drawn before the player, the rest after it
                            for (int index = 0; index < spriteCount; index++) {
                                // Depth order: actors whose screen y is at or above the player's
                                // are drawn before the player, the rest after it by the loop
                                // further down. On maps taller than 13 rows the actor's y is moved
                                // into screen space by the camera row and offsetY first. posY >> 8
                                // drops 8 fraction bits, so 20480 is 80 pixels. An actor on a map
                                // of fewer than 13 rows fits neither test and is not drawn.
                                if (enemies[index] != null && areaX == enemies[index].gridX && areaY == enemies[index].gridY && (mapHeight > 13 && (enemies[index].posY >> 8) - (cameraY + 1) * 16 + offsetY <= player.posY >> 8 || mapHeight == 13 && enemies[index].posY >> 8 <= player.posY >> 8)) {
                                    if (mapHeight > 13) {
                                        drawShadow(index, graphics, 1);
                                        enemies[index].render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    } else {
                                        drawShadow(index, graphics, 0);
                                        enemies[index].render((cameraX2 + 1) * 16 - offsetX, 0);
                                    }
                                }
                            }
                            if (activeActor != null && Renderer.images[1] != null && areaX == activeActor.gridX && areaY == activeActor.gridY && (mapHeight > 13 && (activeActor.posY >> 8) - (cameraY + 1) * 16 + offsetY <= player.posY >> 8 || mapHeight == 13 && activeActor.posY >> 8 <= player.posY >> 8)) {
                                if (mapHeight > 13) {
                                    activeActor.render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                } else {
                                    activeActor.render((cameraX2 + 1) * 16 - offsetX, 0);
                                }
                            }
                            // While pose is below 6, the companion is sorted against the player by
                            // raw posY. With pose 6 or more it is drawn last, after the background
                            // band at the bottom has been redrawn, so it stays on top.
                            if (companion != null && Renderer.images[13] != null && companion.pose < 6 && companion.posY < player.posY && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, cursorPos);
                            }
                            if (bossPhase < 0 && Renderer.images[4] != null && currentCase != 5 && player.gridX == areaX && player.gridY == areaY) {
                                player.render(fadeLevel, cursorPos);
                            }
                            if (companion != null && Renderer.images[13] != null && companion.pose < 6 && companion.posY >= player.posY && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, cursorPos);
                            }
                            if (activeActor != null && Renderer.images[1] != null && areaX == activeActor.gridX && areaY == activeActor.gridY && (mapHeight > 13 && (activeActor.posY >> 8) - (cameraY + 1) * 16 + offsetY > player.posY >> 8 || mapHeight == 13 && activeActor.posY >> 8 > player.posY >> 8)) {
                                if (mapHeight > 13) {
                                    activeActor.render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                } else {
                                    activeActor.render((cameraX2 + 1) * 16 - offsetX, 0);
                                }
                            }
                            for (int index = 0; index < spriteCount; index++) {
                                if (enemies[index] != null && areaX == enemies[index].gridX && areaY == enemies[index].gridY && (mapHeight > 13 && (enemies[index].posY >> 8) - (cameraY + 1) * 16 + offsetY > player.posY >> 8 || mapHeight == 13 && enemies[index].posY >> 8 > player.posY >> 8)) {
                                    if (mapHeight > 13) {
                                        drawShadow(index, graphics, 1);
                                        enemies[index].render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    } else {
                                        drawShadow(index, graphics, 0);
                                        enemies[index].render((cameraX2 + 1) * 16 - offsetX, 0);
                                    }
                                }
                            }
                            if (cursorX > 0) {
                                drawEffects(graphics);
                            }
                            // Same pattern as the glow: the bar starts 12 high, shrinks every
                            // third tick once below 12, and its bottom stays at y 160.
                            if (areaX == 2 && areaY == 8 && fontSize > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(9754558);
                                graphics.fillRect(114, 160 - fontSize, 44, fontSize);
                                if (fontSize < 12 && animTick % 3 == 0) {
                                    --fontSize;
                                }
                            }
                            drawObjects(graphics, 2, 0, 0);
                            if (areaX == 2 && areaY == 3 && bossFightActive) {
                                if (tileMap[115][12] != 0) {
                                    bossSprites[0].render(fadeLevel, cursorPos);
                                }
                                if (tileMap[117][12] != 0) {
                                    bossSprites[1].render(fadeLevel, cursorPos);
                                }
                                if (tileMap[118][12] != 0) {
                                    bossSprites[2].render(fadeLevel, cursorPos);
                                }
                            }
                            if (areaX == 0 && areaY == 4) {
                                for (int index = 0; index < 3; ++index) {
                                    if (bossSprites[index] != null) {
                                        bossSprites[index].render((cameraX2 + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                }
                            }
                            // redraw the lower part of the background over the scene
                            if (Renderer.initialized) {
                                int clipTop = 160;
                                if (mapHeight > 13) {
                                    clipTop = (mapHeight - 14 - cameraY + 10) * 16 + offsetY;
                                }
                                if (clipTop < 208) {
                                    graphics.setClip(0, clipTop, 176, 208 - clipTop);
                                    graphics.drawImage(Renderer.blankImage, offsetX + shiftX, offsetY + shiftY, 0);
                                }
                            }
                            if (companion != null && companion.pose >= 6 && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, cursorPos);
                            }
                        }
                        if (bossPhase < 0) {
                            Renderer.drawTurnArrows();
                        }
                        Renderer.drawImagePart((byte) 14, 5, 160, activePlayer * 22, 0, 22, 22);
                        Renderer.drawImagePart((byte) 15, 5, 185, 0, 0, 64, 18);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(16777215);
                        // Strength runs out of 200 and the white block covers the lost part,
                        // growing left from x 46, up to 31 pixels wide. For example, strength 100
                        // gives width 15 from x 31. Stamina uses 500 and 53 pixels ending at x 66,
                        // so 250 gives width 26 from x 40.
                        graphics.fillRect(46 - 31 * (200 - player.strength) / 200, 189, 31 * (200 - player.strength) / 200, 4);
                        graphics.fillRect(66 - 53 * (500 - player.stamina) / 500, 198, 53 * (500 - player.stamina) / 500, 3);
                        if (countdownTimer >= 0) {
                            graphics.setColor(0);
                            graphics.fillRoundRect(31, 160, 30, 22, 5, 5);
                            graphics.setColor(5570560);
                            graphics.drawRoundRect(31, 160, 30, 22, 5, 5);
                            graphics.setColor(16711680);
                            // countdownTimer counts tenths of a second: /600 gives minutes and
                            // %600/10 gives seconds. For example, 1234 shows "2:03", and the
                            // zero-pad branch adds the 0.
                            if (countdownTimer % 600 / 10 >= 10) {
                                graphics.drawString(new StringBuffer().append(countdownTimer / 600).append(":").append(countdownTimer % 600 / 10).toString(), 36, 163, 0);
                            } else {
                                graphics.drawString(new StringBuffer().append(countdownTimer / 600).append(":0").append(countdownTimer % 600 / 10).toString(), 36, 163, 0);
                            }
                        }
                        // During a boss phase the panel replaces the bonus icon, menus and debug
                        // output, and the break skips them.
                        if (bossPhase >= 0) {
                            Renderer.drawPanel();
                            break;
                        } else if (focusIndex >= 0 && currentCase == 0) {
                            // bonusCount 1..3 grows the icon above whichever character is active,
                            // one step every second tick until it stops at 3. The offsets differ
                            // because the companion's sprite is shorter.
                            if (activePlayer == 0) {
                                if (bonusCount == 1) {
                                    Renderer.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 68, 13, 12, 13, 6);
                                }
                                if (bonusCount == 2) {
                                    Renderer.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 72, 13, 0, 13, 12);
                                }
                                if (bonusCount == 3) {
                                    Renderer.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 76, 0, 0, 13, 18);
                                }
                            } else {
                                if (bonusCount == 1) {
                                    Renderer.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 29, 13, 12, 13, 6);
                                }
                                if (bonusCount == 2) {
                                    Renderer.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 33, 13, 0, 13, 12);
                                }
                                if (bonusCount == 3) {
                                    Renderer.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 37, 0, 0, 13, 18);
                                }
                            }
                            if (bonusCount < 3 && bonusCount > 0 && animTick % 2 == 0) {
                                ++bonusCount;
                            }
                        }
                        if (currentCase > 0) {
                            if (currentCase == 6) {
                                Renderer.drawItemBar();
                            } else {
                                Renderer.drawMenu(currentCase);
                            }
                        }
                        if (debugEnabled) {
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(16777215);
                            graphics.drawString(new StringBuffer().append(currentCase).append("  ").append(moveCount).append(" ").append(focusIndex).append(" ").append(debugCode).toString(), 30, 180, 0);
                            drawHitBoxes(graphics);
                            Renderer.updateStatsText();
                            Renderer.drawStats();
                        }
                        break;
                    }
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    String loadingText = "载入中";
                    // One dot is added per loadStage.
                    for (int dot = 0; dot < loadStage; dot++) {
                        loadingText = new StringBuffer().append(loadingText).append(".").toString();
                    }
                    graphics.drawString(loadingText, 58, 180, 4 | 0x10);
                    break;
                }
                case 9:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    // loadStatus -10 selects the loading text, and any other value the pause text.
                    if (loadStatus == -10) {
                        graphics.drawString("加载游戏中", 88, 40, 1 | 0x10);
                        graphics.drawString("请稍等．．．", 88, 70, 1 | 0x10);
                        break;
                    } else {
                        graphics.drawString("游戏暂停...", 88, 40, 1 | 0x10);
                        graphics.drawString("按右软键返回", 88, 70, 1 | 0x10);
                        break;
                    }
                case 5:
                    graphics.drawImage(Renderer.images[0], 0, 0, 0);
                    effects[0].render(0, 0);
                    graphics.setClip(0, 0, 176, 208);
                    this.drawOutlinedString(graphics, "是否打开音乐？", 88, 100, 0, 16777215, 1 | 0x10);
                    this.drawOutlinedString(graphics, "是", 5, 187, 0, 16777215, 4 | 0x10);
                    this.drawOutlinedString(graphics, "否", 155, 187, 0, 16777215, 4 | 0x10);
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 176, 208);
                    // debugLevel is a byte counter. From 0 the setup runs on the first paint. From
                    // a negative value it runs on the paint that brings it to 0, so -20 waits 20
                    // paints.
                    debugLevel++;
                    if (debugLevel < 0) {
                        break;
                    }
                    images[0] = null;
                    screenState = 1;
                    this.gradientHeight = 104;
                    this.clipY = 69;
                    for (int i = 0; i < 12; ++i) {
                        // keyBuffer takes the x values and keyTimes the y values. The short casts
                        // keep both in range because they are at most 208.
                        this.keyBuffer[i] = (short) Renderer.randomRange(0, 176);
                        this.keyTimes[i] = (short) Renderer.randomRange(0, 208);
                    }
                    // the last entries must land in the lower band; retry until they do
                    for (int i = 12; i < 16; ++i) {
                        this.keyBuffer[i] = (short) Renderer.randomRange(0, 176);
                        this.keyTimes[i] = (short) Renderer.randomRange(0, this.clipY * 2);
                        if (this.keyTimes[i] < this.gradientHeight) {
                            --i;
                        }
                    }
                    try {
                        images[1] = Image.createImage("/pic/t2.png");
                        this.cellWidth = images[1].getWidth();
                        // The image holds two frames stacked vertically. clipX centres one
                        // horizontally, so a width of 100 gives 38.
                        this.cellHeight = images[1].getHeight() / 2;
                        this.clipX = (176 - this.cellWidth) / 2;
                        this.clipY2 = this.cellWidth - 4;
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                case 1:
                    paintLoading(graphics);
                    break;
                case 16:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("关  于", 88, 12, 17);
                    for (int index = 0; index < appInfo.length; ++index) {
                        graphics.drawString(appInfo[index], 88, 43 + 20 * index, 17);
                    }
                    break;
                case 13:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("帮  助", 88, 12, 17);
                    Renderer.drawWrappedText(graphics, helpText, 17, 40, 141, 138, 16777215);
                    break;
                case 7:
                    graphics.drawImage(Renderer.images[0], 0, 0, 0);
                    effects[0].render(0, 0);
                    graphics.setClip(0, 0, 176, 208);
                    // The prompt blinks two ticks on and two off.
                    if (animTick / 2 % 2 == 0) {
                        this.drawOutlinedString(graphics, "按 左 软 键", 88, 80, 11927809, 16777215, 1 | 0x10);
                        break;
                    }
                    break;
                case 6:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("音  乐", 88, 30, 17);
                    if (musicOn) {
                        graphics.drawString("开  启", 88, 70, 17);
                    } else {
                        graphics.drawString("关  闭", 88, 70, 17);
                    }
                    graphics.fillRect(39, 100, 101, 20);
                    // frameRate serves as a level out of 100, one segment per 10. For example, 35
                    // lights 3 segments. The white fill behind the segments is their border, since
                    // the colour is still white.
                    for (int i = 0; i < 10; i++) {
                        if (frameRate >= (i + 1) * 10) {
                            graphics.setColor(15613204);
                        } else {
                            graphics.setColor(12249872);
                        }
                        graphics.fillRect(40 + 10 * i, 101, 9, 18);
                    }
                    // The arrows mark the row being edited: row 0 is the on/off line, row 1 the
                    // bar.
                    if (menuMode == 0) {
                        Renderer.fillArrow(graphics, 50, 77, 2, -65536);
                        Renderer.fillArrow(graphics, 126, 77, 3, -65536);
                    } else if (menuMode == 1) {
                        Renderer.fillArrow(graphics, 28, 109, 2, -65536);
                        Renderer.fillArrow(graphics, 148, 109, 3, -65536);
                    }
            }
        } catch (Exception ex2) {
            // Any exception abandons the rest of the frame. The screen keeps whatever was drawn so
            // far, and only a gc is requested.
            System.gc();
        }
    }

}
