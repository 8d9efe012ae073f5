import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen canvas that owns the game loop. Nearly all game state is static and shared. curState
 * selects which block of the loop runs each frame, and the sequences chosen by nextState2 are
 * stepped by the frame counter cameraX.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    static PuzzleCanvas assets = new PuzzleCanvas();
    /**
     * Entered code values; 0 marks an empty position, so no code can contain 0. Any non-zero entry
     * blocks saving.
     */
    static byte[] buffer = new byte[5];
    static byte loadStage = 0;
    static byte menuMode = 0;
    /**
     * Frames left before strength is forced to 0; -1 means not running.
     */
    static int countdownTimer = -1;
    static boolean bonusUnlocked = false;
    static byte energy2 = 100;
    static int[] counters = new int[5];
    static int floor = -1;
    static byte menuSelection = 0;
    static int cursor = -1;
    /**
     * Adjusted in steps of 10 within 0..100 in the settings screen.
     */
    static int frameRate = 60;
    static int tickCount = 0;
    static int bonusCount = 0;
    static int moveCount = 0;
    static int currentCase = 0;
    static int bossPhase = -1;
    static int cursorIndex = -1;
    static int companionState = 0;
    static int[] bonus = { 0, 0 };
    static int[][] tileFlags = new int[68][17];
    /**
     * Columns 3 and 4 hold a tile position and 5 and 6 a pixel offset, as the defeat and follow
     * code write them. Values stepped through slots stay within -127..127.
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
    static int cursorPos = 0;
    static int nextState = 0;
    static int[] collected = new int[10];
    static int bossOffset = 0;
    static int cutsceneMode = 0;
    static int cutsceneTimer = 0;
    static int effectX = 0;
    static int effectY = 0;
    static boolean[] hintShown = new boolean[2];
    static boolean battleActive = false;
    static byte dirX = 0;
    static int cameraX3 = 0;
    static int cameraY2 = 0;
    static int savedSpriteX = 0;
    static int frameIndex = 0;
    static boolean bossFightActive = false;
    static byte glowRadius = 10;
    static boolean[] visited = new boolean[11];
    /**
     * Pending tileMap changes as {row, column, remaining delta}; a delta of 0 marks a free entry.
     */
    static int[][] slots = new int[6][3];
    /**
     * Pending strength change: positive values drain up to 2 per frame, negative ones restore up
     * to 2 per frame.
     */
    static int phaseTimer = 0;
    static byte lastDirection = -1;
    static byte nextState2 = -1;
    static int cameraX = 0;
    static boolean[] actionFlags = new boolean[4];
    static Hero player;
    static Hero companion;
    static Unit activeActor;
    static Unit[] extraSprites = new Unit[3];
    /**
     * Sized from spriteCount when the class loads. Changing spriteCount later does not resize it,
     * and loops bounded by spriteCount rely on the two matching.
     */
    static Unit[] enemies = new Unit[spriteCount];
    static Unit[] bossSprites = new Unit[3];
    static Unit[] effects = new Unit[5];
    static int focusIndex = -1;
    static int debugCode = -1;
    static int scrollY = 0;
    static short[] charTable = new short[93];
    static boolean needsRedraw = true;
    private static boolean musicOn = false;
    /**
     * Frame tick, kept within 0..127.
     */
    public static int animTick = 0;
    byte lastState = 0;
    static byte curState;
    static byte nextDirection;
    static byte loadStatus;
    static byte menuReturnState;
    static long elapsedTime;
    static long frameEndMs;
    /**
     * Font.getFont(0, 0, 0) is the system face, plain style, medium size.
     */
    private static final Font font = Font.getFont(0, 0, 0);
    /**
     * The array length drives cursor wrap-around, and entry order must match the indices 0..5 the
     * menu acts on.
     */
    private static String[] mainMenuLabels = {"\u5f00  \u59cb", "\u7ee7  \u7eed", "\u5e2e  \u52a9", "\u97f3  \u4e50", "\u5173  \u4e8e", "\u9000  \u51fa"};
    private static int menuCursor = 0;
    static int selectedMenu = 0;
    /**
     * Current y of each menu item. An item rests at 37 + 33 * index, so 37..202, and counts as
     * gone at 0 or 238.
     */
    static int[] menuItemY = new int[6];
    static int[] menuSpeeds = new int[6];


    public void run() {
        this.repaint();
        this.serviceRepaints();
        curState =  2;
		Painter.initRandom();
        // The loop runs until lastState is set to 0.
        lastState = 1;
        elapsedTime = System.currentTimeMillis();
        frameEndMs = elapsedTime + 80L;

        // Main loop: one pass per frame, dispatching on the current game state
        while (lastState != 0) {
            try {
                elapsedTime = System.currentTimeMillis();
                int frameCount;
                // animTick stands still in states 8 and 9, so timers keyed to it freeze there.
                if (curState != 9 && curState != 8) {
                    ++animTick;
                }

                if (animTick == 128) {
                    animTick = 0;
                }

                // cursor selects the track and is -1 until a state sets it. playMusic is called on
                // every frame while music is on, except in state 9.
                if (musicOn && cursor >= 0 && curState != 9) {
                    this.playMusic(cursor);
                }

                switch (curState) {
                    case 1 -> this.advanceLoading();
                    case 3 -> {
                        int scanIdx;
                        // Unless currentCase is 5 or 6, images 22..28 are released and 1 and 4
                        // requested on every frame this state runs.
                        if (currentCase != 5 && currentCase != 6) {
                            for (scanIdx = 24; scanIdx < 29; scanIdx++) {
                                Painter.images[scanIdx] = null;
                            }

                            Painter.images[22] = null;
                            Painter.images[23] = null;
                            ensureLoaded(1);
                            ensureLoaded(4);
                        }

                        // Flag 9 opens the in-game menu, remembering this state in nextDirection.
                        // Flag 10 enters state 9 with loadStatus as the return state and stops the
                        // music. Either way the script frame is skipped.
                        if (Painter.getFlag((byte)9) == 1) {
                            nextDirection = curState;
                            curState = 8;
                            selectedMenu = 0;
                            Painter.clearFlags();
                        } else if (Painter.getFlag((byte)10) == 1 && curState != 9) {
                            loadStatus = curState;
                            curState = 9;
                            Painter.clearFlags();
                            stopMusic(false);
                        } else {
                            // Track per script: 2 and 11 use 5, 3..5 use 1, 15 uses 0, the rest 3.
                            if (nextState2 != 2 && nextState2 != 11) {
                                if (nextState2 >= 3 && nextState2 <= 5) {
                                    cursor = 1;
                                } else if (nextState2 == 15) {
                                    cursor = 0;
                                } else {
                                    cursor = 3;
                                }
                            } else {
                                cursor = 5;
                            }

                            // scripted cutscene steps, driven by the frame counter cameraX
                            switch (nextState2) {
                                case 1 -> {
                                    if (cameraX == 10) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (cameraX == 25) {
                                        activeActor.setPose(6, true);
                                    }

                                    if (cameraX == 30) {
                                        loadText(1, 0, 2);
                                        setCase(5);
                                        lastDirection = 0;
                                    }

                                    if (cameraX == 65) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 95) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 105) {
                                        loadText(1, 1, 2);
                                        setCase(5);
                                        lastDirection = 1;
                                    }

                                    if (cameraX == 140) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 170) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 185) {
                                        activeActor.setPose(13, true);
                                    }

                                    if (cameraX == 202) {
                                        nextState2 = -1;
                                        curState = 30;
                                        activeActor = null;
                                        tileFlags[36][3] = 0;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 2 -> {
                                    if (cameraX == 5) {
                                        loadText(1, 3, 2);
                                        setCase(5);
                                        lastDirection = 0;
                                    }

                                    if (cameraX == 35 || cameraX == 60 || cameraX == 85 || cameraX == 110) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 135) {
                                        moveCount = -5;
                                        player.setPosition(80, 160);
                                        player.setPose(10, true);
                                    }

                                    if (cameraX == 140) {
                                        companion.setPose(3, true);
                                    }

                                    if (cameraX == 160) {
                                        nextState2 = -1;
                                        curState = 30;
                                        loadText(1, 4, 2);
                                        setCase(3);
                                    }

                                    if (cameraX >= 140) {
                                        companion.update();
                                    }
                                }
                                case 3 -> {
                                    if (cameraX % 10 == 0 && cameraX < 110) {
                                        // Frames 0, 10, ..., 100 mark visited[0] to visited[10],
                                        // exactly the eleven entries; the bound below 110 keeps
                                        // the index in range.
                                        visited[cameraX / 10] = true;
                                    }
                                }
                                case 4, 5 -> {
                                    // Both scripts move the saved camera in four 25-frame legs and
                                    // end where they started. Script 4 goes up 25 and back down 25
                                    // at 1 per frame, idling in the x legs. Script 5 traces a
                                    // square at 2 per frame: -50 y, +50 x, +50 y, -50 x. Frame 100
                                    // ends the script in area (2, 0).
                                    frameCount = 1;
                                    if (nextState2 == 5) {
                                        frameCount = 2;
                                    }

                                    if (cameraX < 25) {
                                        cameraY2 -= frameCount;
                                    } else if (cameraX < 50) {
                                        if (nextState2 == 5) {
                                            cameraX3 += frameCount;
                                        }
                                    } else if (cameraX < 75) {
                                        cameraY2 += frameCount;
                                    } else if (cameraX < 100) {
                                        if (nextState2 == 5) {
                                            cameraX3 -= frameCount;
                                        }
                                    } else if (cameraX == 100) {
                                        // The hint is shown only the first time, guarded by
                                        // hintShown[1]; the script ends at frame 100 either way.
                                        if (nextState2 == 4 && !hintShown[1]) {
                                            loadText(1, 7, 2);
                                            hintShown[1] = true;
                                            lastDirection = 0;
                                            setCase(5);
                                            tileMap[177][12] = 2;
                                        }

                                        nextState2 = -1;
                                        curState = 30;
                                        areaX = 2;
                                        areaY = 0;
                                        needsRedraw = true;
                                    }
                                }
                                case 6, 7 -> {
                                    if (cameraX == 0) {
                                        activeActor.setPose(12, true);
                                    }

                                    if (cameraX == 15) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (cameraX == 30) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (cameraX == 40) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (cameraX == 47) {
                                        activeActor.setPose(15, false);
                                    }

                                    // Script 6 releases the actor at frame 55, script 7 at 58.
                                    if (cameraX == 55 && nextState2 == 6 || cameraX == 58 && nextState2 == 7) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(2, true);
                                    }

                                    if (cameraX == 65) {
                                        activeActor.setPose(8, true);
                                    }

                                    if (cameraX == 81) {
                                        // Script 6 hands a delayed move to cutsceneMode 5. After
                                        // 200 map frames the actor is placed on grid (counters[1],
                                        // counters[2]) at pixel (counters[3], counters[4]).
                                        if (nextState2 == 6) {
                                            tileMap[188][12] = 4;
                                            areaX = 1;
                                            areaY = 0;
                                            activeActor.setPosition(250, 80);
                                            activeActor.setGrid(1, 4);
                                            cutsceneMode = 5;
                                            counters[0] = 200;
                                            counters[1] = 1;
                                            counters[2] = 0;
                                            counters[3] = 80;
                                            counters[4] = 170;
                                            nextState2 = -1;
                                        } else if (nextState2 == 7) {
                                            cameraX2 = 2;
                                            cameraY = -1;
                                            areaX = 0;
                                            areaY = 4;
                                            activeActor.setPosition(108, 72);
                                            activeActor.setPose(6, true);
                                            activeActor.setGrid(0, 4);
                                            cutsceneMode = 6;
                                            energy2 = 100;
                                            nextState2 = 13;
                                        }

                                        curState = 30;
                                        needsRedraw = true;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 8 -> {
                                    if (cameraX == 15) {
                                        loadText(1, 8, 2);
                                        lastDirection = 1;
                                        setCase(5);
                                    }

                                    if (cameraX == 45) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 50) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (cameraX == 80) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (cameraX == 100) {
                                        cameraX2 = 20;
                                        cameraY = 8;
                                        nextState2 = -1;
                                        curState = 30;
                                        // cutsceneTimer starts at -200, so mode 1 shows its
                                        // opening spot for 200 frames before entering its 0..400
                                        // cycle.
                                        cutsceneTimer = -200;
                                        cutsceneMode = 1;
                                        needsRedraw = true;
                                        // Each story is shown only while its cleared flag is still
                                        // false.
                                        if (!assets.cleared[0]) {
                                            assets.showStory(0);
                                        }
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 9 -> {
                                    if (cameraX == 10) {
                                        loadText(1, 9, 2);
                                        lastDirection = 1;
                                        setCase(5);
                                    }

                                    if (cameraX == 40) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 45) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (cameraX == 75) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (cameraX == 85) {
                                        cameraX2 = 0;
                                        cameraY = 0;
                                        areaY = 5;
                                        nextState2 = -1;
                                        curState = 30;
                                        cutsceneMode = 2;
                                        cutsceneTimer = 0;
                                        needsRedraw = true;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 10 -> {
                                    if (cameraX == 5) {
                                        activeActor.setPose(9, false);
                                    }

                                    if (cameraX == 20) {
                                        loadText(1, 10, 2);
                                        lastDirection = 1;
                                        setCase(5);
                                    }

                                    if (cameraX == 50) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 60) {
                                        cutsceneMode = 4;
                                        cutsceneTimer = 0;
                                        nextState2 = -1;
                                        curState = 30;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 11 -> {
                                    if (cameraX == 10) {
                                        player.flags[0] = false;
                                        player.setPose(2, true);
                                    }

                                    if (cameraX >= 10 && cameraX <= 17) {
                                        // Positions are fixed point with 8 fraction bits, so posX
                                        // >> 8 is the pixel. Addition binds tighter than the
                                        // shift, so this adds 5 pixels and drops the fraction.
                                        // Over frames 10 to 17 that is 8 steps, 40 pixels in all.
                                        player.posX = (player.posX >> 8) + 5 << 8;
                                    }

                                    if (cameraX == 17) {
                                        player.flags[0] = true;
                                        player.setPose(0, true);
                                    }

                                    if (cameraX >= 0 && cameraX <= 30) {
                                        // Script 11 expects enemies 10 to 13 to exist; they are
                                        // dereferenced here and below without a null check.
                                        for (frameCount = 10; frameCount < spriteCount; ++frameCount) {
                                            if (enemies[frameCount].posX >> 8 > 78) {
                                                if (enemies[frameCount].posX >> 8 < 83) {
                                                    // 19968 is 78 << 8, so a unit within five pixels of
                                                    // the meeting point is snapped onto pixel 78
                                                    // exactly. Farther units are turned toward it and
                                                    // walk: flags[0] is true when right of it, false
                                                    // when left. A unit snapped this frame already
                                                    // passes the == 78 test below and gets pose 0 in the
                                                    // same frame.
                                                    enemies[frameCount].posX = 19968;
                                                } else if (!enemies[frameCount].flags[0] || enemies[frameCount].pose != 1) {
                                                    enemies[frameCount].flags[0] = true;
                                                    enemies[frameCount].setPose(1, true);
                                                }
                                            } else if (enemies[frameCount].posX >> 8 < 78) {
                                                if (enemies[frameCount].posX >> 8 > 73) {
                                                    enemies[frameCount].posX = 19968;
                                                } else if (enemies[frameCount].flags[0] || enemies[frameCount].pose != 1) {
                                                    enemies[frameCount].flags[0] = false;
                                                    enemies[frameCount].setPose(1, true);
                                                }
                                            }

                                            if (enemies[frameCount].posX >> 8 == 78) {
                                                enemies[frameCount].setPose(0, true);
                                            }
                                        }
                                    }

                                    if (cameraX == 35) {
                                        for (frameCount = 10; frameCount < spriteCount; ++frameCount) {
                                            enemies[frameCount].setPose(4, true);
                                        }
                                    }

                                    // The four units leave one after another. Unit 13 moves 2 px
                                    // left on frames 69..89 (42 px). Unit 12 moves 2 px right on
                                    // 87..109 (46 px). Unit 11 moves 1 px right on 106..134 (29
                                    // px). Unit 10 moves 1 px left on 131..154 (24 px). Each then
                                    // gets pose 6 at 100, 120, 140 and 160 respectively.
                                    if (cameraX > 130 && cameraX < 155) {
                                        enemies[10].posX = (enemies[10].posX >> 8) - 1 << 8;
                                    }

                                    if (cameraX > 105 && cameraX < 135) {
                                        enemies[11].posX = (enemies[11].posX >> 8) + 1 << 8;
                                    }

                                    if (cameraX > 86 && cameraX < 110) {
                                        enemies[12].posX = (enemies[12].posX >> 8) + 2 << 8;
                                    }

                                    if (cameraX > 68 && cameraX < 90) {
                                        enemies[13].posX = (enemies[13].posX >> 8) - 2 << 8;
                                    }

                                    if (cameraX == 160) {
                                        enemies[10].setPose(6, true);
                                    }

                                    if (cameraX == 140) {
                                        enemies[11].setPose(6, true);
                                    }

                                    if (cameraX == 120) {
                                        enemies[12].setPose(6, true);
                                    }

                                    if (cameraX == 100) {
                                        enemies[13].setPose(6, true);
                                    }

                                    // cooldown -1000 puts each unit far below the -100 mark the
                                    // map loop tests cooldowns against. The script ends by
                                    // clearing currentCase and moveCount, so the map loop's
                                    // simulation runs again.
                                    if (cameraX == 170) {
                                        for (frameCount = 10; frameCount < spriteCount; ++frameCount) {
                                            enemies[frameCount].cooldown = -1000;
                                        }

                                        curState = 30;
                                        nextState2 = -1;
                                        currentCase = 0;
                                        moveCount = 0;
                                    }

                                    for (frameCount = 10; frameCount < spriteCount; ++frameCount) {
                                        enemies[frameCount].update();
                                    }
                                }
                                case 12 -> {
                                    if (cameraX == 10) {
                                        player.setPose(5, true);
                                    }

                                    if (cameraX >= 0 && cameraX <= 18) {
                                        for (frameCount = 11; frameCount < spriteCount; ++frameCount) {
                                            // Script 12 gathers units 11, 12 and 13 at pixel x 78,
                                            // 68 and 88 respectively, with the same five-pixel
                                            // snap as script 11; yCenter holds an x position.
                                            int yCenter = 78;
                                            if (frameCount == 12) {
                                                yCenter = 68;
                                            } else if (frameCount == 13) {
                                                yCenter = 88;
                                            }

                                            if (enemies[frameCount].posX >> 8 > yCenter) {
                                                if (enemies[frameCount].posX >> 8 < yCenter + 5) {
                                                    enemies[frameCount].posX = yCenter << 8;
                                                } else if (!enemies[frameCount].flags[0] || enemies[frameCount].pose != 2) {
                                                    enemies[frameCount].flags[0] = true;
                                                    enemies[frameCount].setPose(2, true);
                                                }
                                            } else if (enemies[frameCount].posX >> 8 < yCenter) {
                                                if (enemies[frameCount].posX >> 8 > yCenter - 5) {
                                                    enemies[frameCount].posX = yCenter << 8;
                                                } else if (enemies[frameCount].flags[0] || enemies[frameCount].pose != 2) {
                                                    enemies[frameCount].flags[0] = false;
                                                    enemies[frameCount].setPose(2, true);
                                                }
                                            }
                                        }
                                    }

                                    if (cameraX == 18) {
                                        for (frameCount = 11; frameCount < spriteCount; ++frameCount) {
                                            enemies[frameCount].setPose(5, true);
                                        }
                                    }

                                    // Units strike in reverse index order: 13 at frame 24, 12 at
                                    // 29, 11 at 34. Each strike puts the player into pose 15.
                                    if (cameraX == 34) {
                                        enemies[11].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    if (cameraX == 29) {
                                        enemies[12].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    if (cameraX == 24) {
                                        enemies[13].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    for (frameCount = 11; frameCount < spriteCount; ++frameCount) {
                                        enemies[frameCount].update();
                                    }

                                    // The script ends with strength at 0 and nextState2 at -1, so
                                    // the next map frame goes straight to state 40.
                                    if (cameraX == 40) {
                                        curState = 30;
                                        player.strength = 0;
                                        nextState2 = -1;
                                    }
                                }
                                case 13 -> {
                                    if (cameraX == 15) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (cameraX == 35) {
                                        activeActor.setPose(12, true);
                                    }

                                    if (cameraX == 50) {
                                        activeActor.setPose(6, true);
                                        // Starts a 3000-frame countdown; if it reaches zero in the
                                        // map loop, strength is set to 0.
                                        bonusUnlocked = true;
                                        countdownTimer = 3000;
                                        tileMap[29][11] = 2;
                                        curState = 30;
                                        nextState2 = 14;
                                        cameraX = 0;
                                        needsRedraw = true;
                                    }

                                    activeActor.update();
                                }
                                case 14 -> {
                                    if (cameraX == 5) {
                                        loadText(1, 13, 2);
                                        lastDirection = 1;
                                        setCase(5);
                                    }

                                    if (cameraX == 40) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 70) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 80) {
                                        loadText(1, 14, 2);
                                        lastDirection = 0;
                                        setCase(5);
                                    }

                                    if (cameraX == 115) {
                                        moveCount = -5;
                                    }

                                    // Puts back the camera and offsets saved when script 7 was
                                    // started from area x 0. Script 14 is reached only through 7
                                    // and 13, so those saved values are always set.
                                    if (cameraX == 125) {
                                        cameraX2 = cameraX3;
                                        cameraY = cameraY2;
                                        offsetX = savedSpriteX;
                                        offsetY = frameIndex;
                                        nextState2 = -1;
                                        curState = 30;
                                        needsRedraw = true;
                                        if (!assets.cleared[4]) {
                                            assets.showStory(4);
                                        }
                                    }
                                }
                                case 15 -> {
                                    if (cameraX == 25) {
                                        loadText(1, 24, 2);
                                        lastDirection = 2;
                                        setCase(5);
                                    }

                                    if (cameraX == 65) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 100) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 110) {
                                        // bossSprites[0] exists only from frame 110 to 330. The
                                        // poses at 146 and 160 assume it has been created, and the
                                        // update below checks for null.
                                        bossSprites[0] = new Unit(2, 0, 0, 0);
                                        bossSprites[0].flags[0] = true;
                                        bossSprites[0].setPose(1, true);
                                        bossSprites[0].setPosition(220, 150);
                                    }

                                    if (cameraX == 146) {
                                        bossSprites[0].setPose(8, true);
                                    }

                                    if (cameraX == 160) {
                                        bossSprites[0].setPose(6, true);
                                    }

                                    if (cameraX == 170) {
                                        loadText(1, 25, 2);
                                        lastDirection = 3;
                                        setCase(5);
                                    }

                                    if (cameraX == 210) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 245) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 250) {
                                        loadText(1, 26, 2);
                                        lastDirection = 1;
                                        setCase(5);
                                    }

                                    if (cameraX == 290) {
                                        scrollY += 16;
                                    }

                                    if (cameraX == 325) {
                                        moveCount = -5;
                                    }

                                    if (cameraX == 330) {
                                        curState = 30;
                                        nextState2 = -1;
                                        needsRedraw = true;
                                        activeActor = null;
                                        bossSprites[0] = null;
                                        if (!assets.cleared[3]) {
                                            assets.showStory(3);
                                        }
                                    }

                                    if (bossSprites[0] != null) {
                                        bossSprites[0].update();
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                            }
                        }
                    }
                    case 4 -> {
                        cursor = 5;
                        if (Painter.getFlag((byte)9) == 1) {
                            nextDirection = curState;
                            curState = 8;
                            selectedMenu = 0;
                            Painter.clearFlags();
                        } else if (Painter.getFlag((byte)10) == 1 && curState != -5 && curState != 9) {
                            loadStatus = curState;
                            curState = 9;
                            Painter.clearFlags();
                            stopMusic(false);
                        } else if (menuIndex == 0) {
                            // menuIndex 0 is a timed phase: animFrame counts frames and cursorPos
                            // drifts with bossOffset. Leaving -50..50 at any point ends it through
                            // loadText(6, ...). At 200 cutscene becomes 2, and cursorPos and the
                            // history are reset. At 400 input stops, and at 420 it ends with
                            // loadText(4, ...).
                            Painter.images[4] = null;

                            for (frameCount = 24; frameCount < 29; ++frameCount) {
                                Painter.loadImage(frameCount);
                            }

                            ++animFrame;
                            if (cursorPos < -50 || cursorPos > 50) {
                                curState = 30;
                                loadText(6, tileMap[164][14], 0);
                                setCase(7);
                            }

                            if (animFrame == 200) {
                                cutscene = 2;
                                cursorPos = 0;

                                for (frameCount = 0; frameCount < 10; ++frameCount) {
                                    collected[frameCount] = 0;
                                }
                            }

                            if (animFrame == 400) {
                                cutscene = 3;
                            }

                            if (animFrame == 420) {
                                curState = 30;
                                tileMap[164][12] = 0;
                                tileFlags[8][3] = 0;
                                tileFlags[27][3] = 0;
                                tileFlags[28][3] = 0;
                                tileFlags[46][3] = 0;
                                tileFlags[63][3] = 0;
                                tileFlags[66][3] = 0;
                                loadText(4, tileMap[164][14], 0);
                                setCase(3);
                            }

                            // Input is read only while cutscene is 1 or 2. Value 1 uses flags 3
                            // and 5, value 2 uses flags 2 and 6, each moving bossOffset one step.
                            // A push may add an extra kick of randomRange(8, 13) in the same
                            // direction. bossOffset is kept within -14..13.
                            if (animFrame >= 0 && cutscene < 3) {
                                if (Painter.getFlag((byte)3) >= 1 && cutscene == 1 || Painter.getFlag((byte)2) >= 1 && cutscene == 2) {
                                    --bossOffset;
                                    if (Painter.randomRange(0, 4) == 0 && bossOffset < 0) {
                                        bossOffset -= Painter.randomRange(8, 13);
                                    }

                                    if (bossOffset < -14) {
                                        bossOffset = -14;
                                    }
                                }

                                if (Painter.getFlag((byte)5) >= 1 && cutscene == 1 || ((Painter.getFlag((byte)6) >= 1 ? 1 : 0) & (cutscene == 2 ? 1 : 0)) != 0) {
                                    ++bossOffset;
                                    if (Painter.randomRange(0, 4) == 0 && bossOffset >= 0) {
                                        bossOffset += Painter.randomRange(8, 13);
                                    }

                                    if (bossOffset > 13) {
                                        bossOffset = 13;
                                    }
                                }

                                // collected serves here as a ten-frame history of bossOffset,
                                // oldest first, newest at index 9.
                                for (frameCount = 0; frameCount < 9; ++frameCount) {
                                    collected[frameCount] = collected[frameCount + 1];
                                }

                                collected[9] = bossOffset;
                                // Drift per frame: bossOffset 10..13 adds 3, 5..9 adds 2, 0..4
                                // adds 1. -1..-5 subtracts 1, -6..-10 subtracts 2, -11..-14
                                // subtracts 3. A steady offset of 7 takes cursorPos from 0 past
                                // +50 in 26 frames. The band check above runs before this update,
                                // so leaving the band ends the phase on the next frame.
                                if (bossOffset > 9) {
                                    cursorPos += 3;
                                } else if (bossOffset > 4) {
                                    cursorPos += 2;
                                } else if (bossOffset >= 0) {
                                    ++cursorPos;
                                }

                                if (bossOffset < -10) {
                                    cursorPos -= 3;
                                    break;
                                }

                                if (bossOffset < -5) {
                                    cursorPos -= 2;
                                    break;
                                }

                                if (bossOffset < 0) {
                                    --cursorPos;
                                }
                            }
                        } else if (menuIndex == 1) {
                            // While bossOffset is 0 the player picks one of six slots;
                            // collected[0..5] equal to 1 marks a slot still available. Confirming
                            // an available slot sets bossOffset to 1 and restarts animFrame. The
                            // pick is resolved when animFrame reads 5, five frames later.
                            if (bossOffset == 0) {
                                if (Painter.getFlag((byte)3) == 1 || Painter.getFlag((byte)2) == 1) {
                                    // search backwards (wrapping over six slots) for the next available slot
                                    int scanPos = cursorPos;

                                    // At most five steps, so every other slot is tried once. If
                                    // none is available, cursorPos is left unchanged. From slot 0
                                    // the order is 5, 4, 3, 2, 1.
                                    for (frameCount = 0; frameCount < 5; ++frameCount) {
                                        if (scanPos == 0) {
                                            scanPos = 6;
                                        }

                                        --scanPos;
                                        if (collected[scanPos] == 1) {
                                            cursorPos = scanPos;
                                            break;
                                        }
                                    }
                                }

                                if (Painter.getFlag((byte)5) == 1 || Painter.getFlag((byte)6) == 1) {
                                    // search forwards (wrapping over six slots) for the next available slot
                                    int scanPos = cursorPos;

                                    // At most five steps, so every other slot is tried once. From
                                    // slot 5 the order is 0, 1, 2, 3, 4.
                                    for (frameCount = 0; frameCount < 5; ++frameCount) {
                                        if (scanPos == 5) {
                                            scanPos = -1;
                                        }

                                        ++scanPos;
                                        if (collected[scanPos] == 1) {
                                            cursorPos = scanPos;
                                            break;
                                        }
                                    }
                                }

                                if (Painter.getFlag((byte)4) == 1) {
                                    if (collected[cursorPos] == 1) {
                                        bossOffset = 1;
                                        animFrame = 0;
                                    }
                                }
                            } else {
                                // Before the first pick cutscene is 0, 1 or 2, and the slot index
                                // modulo 3 selects its next value. The slot's weight is then added
                                // and the slot is used up; weights are 5, 4, 3, 7, 2 and 6 for
                                // slots 0..5. Once the total passes 2 the modulo table no longer
                                // matches, and only weights add up. A total of exactly 13 succeeds
                                // and above 13 fails. Example: from 1, slot 3 gives 3 % 3 = 0, so
                                // 2, plus 7 is 9.
                                if (animFrame == 5) {
                                    if (cutscene == 0) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 1;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 2;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 2;
                                        }
                                    } else if (cutscene == 1) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 1;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 2;
                                        }
                                    } else if (cutscene == 2) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 1;
                                        }
                                    }

                                    collected[cursorPos] = 0;
                                    if (cursorPos == 0) {
                                        cutscene += 5;
                                    } else if (cursorPos == 1) {
                                        cutscene += 4;
                                    } else if (cursorPos == 2) {
                                        cutscene += 3;
                                    } else if (cursorPos == 3) {
                                        cutscene += 7;
                                    } else if (cursorPos == 4) {
                                        cutscene += 2;
                                    } else if (cursorPos == 5) {
                                        cutscene += 6;
                                    }

                                    if (cutscene == 13) {
                                        removeQueued(29);
                                        removeQueued(30);
                                        curState = 30;
                                        // The sign of the follow-up change depends on which side
                                        // of pixel x 100 the player stands.
                                        if (player.posX >> 8 > 100) {
                                            addSlot(139, 5, -20);
                                        } else {
                                            addSlot(139, 5, 20);
                                        }

                                        loadText(4, 27, 0);
                                        setCase(3);
                                    } else if (cutscene > 13) {
                                        curState = 30;
                                        loadText(5, 27, 0);
                                        setCase(3);
                                    }
                                }

                                ++animFrame;
                            }
                        }
                    }
                    case 5 -> {
                        effects[0].update();
                        if (Painter.getFlag((byte)9) == 1) {
                            // Both keys lead to state 7; which key is pressed decides whether
                            // music plays.
                            curState = 7;
                            musicOn = true;
                            Painter.clearFlags();
                        }

                        if (Painter.getFlag((byte)10) == 1) {
                            curState = 7;
                            musicOn = false;
                            Painter.clearFlags();
                        }
                    }
                    case 6 -> {
                        if (Painter.getFlag((byte)10) != 1 && Painter.getFlag((byte)9) != 1) {
                            if (Painter.getFlag((byte)5) == 1) {
                                if (menuMode == 0) {
                                    musicOn = !musicOn;
                                    if (!musicOn) {
                                        stopMusic(false);
                                    }
                                } else {
                                    // Steps of 10 keep the value within 0..100 as long as it
                                    // starts on a multiple of 10, as 60 does. Playback is stopped
                                    // after each change.
                                    if (frameRate < 100) {
                                        frameRate += 10;
                                        stopMusic(false);
                                    }
                                }
                            } else if (Painter.getFlag((byte)3) == 1) {
                                if (menuMode == 0) {
                                    musicOn = !musicOn;
                                    if (!musicOn) {
                                        stopMusic(false);
                                    }
                                } else {
                                    if (frameRate > 0) {
                                        frameRate -= 10;
                                        stopMusic(false);
                                    }
                                }
                            } else if (Painter.getFlag((byte)2) == 1 || Painter.getFlag((byte)6) == 1) {
                                // Up or down switches between the two rows; 1 - menuMode flips
                                // between 0 and 1.
                                menuMode = (byte)(1 - menuMode);
                            } else if (Painter.getFlag((byte)4) == 1 && menuMode == 0) {
                                musicOn = !musicOn;
                                if (!musicOn) {
                                    stopMusic(false);
                                }
                            }
                        } else {
                            curState = menuReturnState;
                            selectedMenu = 0;
                        }
                    }
                    case 7 -> {
                        cursor = 0;
                        effects[0].update();
                        if (Painter.getFlag((byte)9) == 1) {
                            curState = 10;
                            selectedMenu = 0;
                            Painter.images[0] = null;
                        }
                    }
                    case 8, 10 -> {
                        cursor = 0;
                        effects[0].update();
                        // effects[0] is the menu marker, 22 px below the cursor item's current y,
                        // so it follows the item while it slides. States 5, 7, 8 and 10 all expect
                        // it to exist.
                        effects[0].setPosition(89, menuItemY[menuCursor] + 22);
                        boolean frameInterval;
                        if (selectedMenu < 20) {
                            // menu items slide in
                            if (selectedMenu == 0) {
                                for (frameCount = 0; frameCount < 6; ++frameCount) {
                                    menuItemY[frameCount] = 0;
                                    menuSpeeds[frameCount] = 0;
                                }
                            }

                            // Kicks come on counter values 1, 4, ..., 16, bottom item first: 5 -
                            // selectedMenu / 3 gives 5, 4, 3, 2, 1, 0. Each item then speeds up by
                            // 8 per frame until it reaches its row at 37 + 33 * index. Item 0 goes
                            // 2, 12, 30, 56 and is clamped to 37 on counter 19. So all six have
                            // landed when the counter reaches 20, where input is read.
                            frameInterval = selectedMenu % 3 == 1 && selectedMenu <= 16;
                            if (frameInterval) {
                                menuSpeeds[5 - selectedMenu / 3] = 2;
                            }

                            for (frameCount = 0; frameCount < 6; ++frameCount) {
                                if (menuItemY[frameCount] != 37 + frameCount * 33 && menuSpeeds[frameCount] != 0) {
                                    menuItemY[frameCount] += menuSpeeds[frameCount];
                                    if (menuSpeeds[frameCount] > 0) {
                                        menuSpeeds[frameCount] += 8;
                                    } else {
                                        menuSpeeds[frameCount] -= 8;
                                    }

                                    if (menuItemY[frameCount] > 37 + frameCount * 33) {
                                        menuItemY[frameCount] = 37 + frameCount * 33;
                                    }
                                }
                            }

                            ++selectedMenu;
                        } else if (selectedMenu > 20) {
                            // unselected items slide out, then the chosen entry is acted on
                            if (selectedMenu == 60) {
                                for (frameCount = 0; frameCount < 6; ++frameCount) {
                                    menuSpeeds[frameCount] = 0;
                                }
                            }

                            // The exit runs the counter down from 60; k = 60 - selectedMenu takes
                            // 1, 4, ..., 16. At each kick, item k / 3 from the top is sent up and
                            // item 5 - k / 3 from the bottom is sent down, but only items on the
                            // far side of the cursor. The chosen entry therefore stays put. Items
                            // above stop once at or above y 0, items below once at or below y 238.
                            frameInterval = (60 - selectedMenu) % 3 == 1 && 60 - selectedMenu <= 16;
                            if (frameInterval) {
                                if (menuCursor < 5 - (60 - selectedMenu) / 3) {
                                    menuSpeeds[5 - (60 - selectedMenu) / 3] = 2;
                                }

                                if (menuCursor > (60 - selectedMenu) / 3) {
                                    menuSpeeds[(60 - selectedMenu) / 3] = -2;
                                }
                            }

                            for (frameCount = 0; frameCount < 6; ++frameCount) {
                                if (frameCount != menuCursor && (menuItemY[frameCount] > 0 && frameCount < menuCursor || menuItemY[frameCount] < 238 && frameCount > menuCursor) && menuSpeeds[frameCount] != 0) {
                                    menuItemY[frameCount] += menuSpeeds[frameCount];
                                    if (menuSpeeds[frameCount] > 0) {
                                        menuSpeeds[frameCount] += 8;
                                    } else {
                                        menuSpeeds[frameCount] -= 8;
                                    }
                                }
                            }

                            // Once the cursor's nearest neighbour has left the screen, the
                            // countdown is cut to 25. That leaves five more frames before the
                            // action at 20. Positions 0..2 watch the item below and 3..5 the item
                            // above, which keeps the index within 0..5.
                            if ((menuCursor < 3 && menuItemY[menuCursor + 1] >= 238 || menuCursor >= 3 && menuItemY[menuCursor - 1] <= 0) && selectedMenu > 25) {
                                selectedMenu = 25;
                            }

                            --selectedMenu;
                            if (selectedMenu == 20) {
                                // Index 1 is not handled here: continue and save act on the
                                // confirm key directly, without the exit animation.
                                if (curState == 10) {
                                    switch(menuCursor) {
                                        case 0:
                                            this.resetGame(true);
                                            curState = 30;
                                            break;
                                        case 2:
                                            this.loadHelpText();
                                            break;
                                        case 3:
                                            menuReturnState = curState;
                                            curState = 6;
                                            break;
                                        case 4:
                                            menuReturnState = curState;
                                            curState = 16;
                                            break;
                                        case 5:
                                            stopMusic(true);
                                            musicOn = false;
                                            Game.instance.exit();
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (curState == 8) {
                                    switch(menuCursor) {
                                        case 0:
                                            curState = nextDirection;
                                            break;
                                        case 2:
                                            this.loadHelpText();
                                            break;
                                        case 3:
                                            menuReturnState = curState;
                                            curState = 6;
                                            break;
                                        case 4:
                                            menuReturnState = curState;
                                            curState = 16;
                                            break;
                                        case 5:
                                            curState = 10;
                                            selectedMenu = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                menuCursor = 0;
                            }
                        } else if (Painter.getFlag((byte)9) == 1 || Painter.getFlag((byte)4) == 1) {
                            // Input is read only while the counter sits at exactly 20, so keys
                            // pressed during either animation are ignored. Back in the in-game
                            // menu is checked separately below and works at any point.
                            menuSelection = 0;
                            if (curState == 8 && menuCursor == 1) {
                                // saving is only allowed while nothing is in progress
                                if (bossPhase < 0 && currentCase <= 0 && moveCount == 0 && buffer[0] == 0 && buffer[1] == 0 && buffer[2] == 0 && buffer[3] == 0 && buffer[4] == 0 && nextDirection == 30 && companionState == 0 && cutsceneMode == 0) {
                                    this.saveState(1);
                                    menuSelection = 1;
                                } else {
                                    menuSelection = 2;
                                }

                                menuCursor = 0;
                            } else if (curState == 10 && menuCursor == 1) {
                                // Continue resets first, then loads slot 1, the slot the in-game
                                // menu saves to. The game-over screen reloads slot 0 instead.
                                this.resetGame(false);
                                loadState(1);
                                menuCursor = 0;
                            } else {
                                selectedMenu = 60;
                            }
                        } else if (Painter.getFlag((byte)6) == 1) {
                            menuSelection = 0;
                            ++menuCursor;
                            if (menuCursor > mainMenuLabels.length - 1) {
                                menuCursor = 0;
                            }
                        } else if (Painter.getFlag((byte)2) == 1) {
                            menuSelection = 0;
                            --menuCursor;
                            if (menuCursor < 0) {
                                menuCursor = mainMenuLabels.length - 1;
                            }
                        }

                        if (Painter.getFlag((byte)10) == 1 && curState == 8) {
                            menuSelection = 0;
                            menuCursor = 0;
                            curState = nextDirection;
                        }
                    }
                    case 9 -> {
                        if (Painter.getFlag((byte)10) == 1) {
                            curState = loadStatus;
                            Painter.clearFlags();
                        }
                    }
                    case 13 -> {
                        if (Painter.getFlag((byte)10) == 1) {
                            curState = menuReturnState;
                            selectedMenu = 0;
                            Painter.pageIndex = 0;
                        } else if (Painter.getFlag((byte)2) == 1) {
                            // pageIndex stays within 0..pageCount, both ends included.
                            if (Painter.pageIndex > 0) {
                                Painter.pageIndex--;
                            }
                        } else if (Painter.getFlag((byte)6) == 1) {
                            if (Painter.pageIndex < Painter.pageCount) {
                                Painter.pageIndex++;
                            }
                        }
                    }
                    case 16 -> {
                        if (Painter.getFlag((byte)10) == 1) {
                            curState = menuReturnState;
                            selectedMenu = 0;
                        }
                    }
                    case 30 -> {
                        // The map branch needs a loaded map. When needsRedraw is set, or
                        // blankImage is still null, this frame only reloads the map and clears
                        // needsRedraw. Input and simulation resume on the following frame.
                        if (!needsRedraw && Painter.blankImage != null) {
                            if (currentCase != 5 && currentCase != 6) {
                                for (frameCount = 24; frameCount < 29; ++frameCount) {
                                    Painter.images[frameCount] = null;
                                }

                                Painter.images[22] = null;
                                Painter.images[23] = null;
                                ensureLoaded(1);
                                ensureLoaded(4);
                            }

                            if (currentCase > 0 || bossPhase >= 0) {
                                cursorX = 0;
                            }

                            // Track choice: 2 in area x 3, else 1. With an actor present it is 3,
                            // or 4 in mode 6. bonusUnlocked forces 4 over all of these.
                            if (areaX == 3) {
                                cursor = 2;
                            } else {
                                cursor = 1;
                            }

                            if (activeActor != null) {
                                cursor = 3;
                                if (cutsceneMode == 6) {
                                    cursor = 4;
                                }
                            }

                            if (bonusUnlocked) {
                                cursor = 4;
                            }

                            if (Painter.getFlag((byte)9) == 1) {
                                nextDirection = curState;
                                curState = 8;
                                selectedMenu = 0;
                                Painter.clearFlags();
                            } else if (Painter.getFlag((byte)10) == 1 && bossPhase < 0 && currentCase != 6 && curState != -5 && curState != 9) {
                                loadStatus = curState;
                                curState = 9;
                                Painter.clearFlags();
                                stopMusic(false);
                            } else {
                                // The floor screen starts from the current area x. The rest of
                                // this frame still runs, so a pending script or zero strength
                                // overrides the switch.
                                if (Painter.getFlag((byte)8) == 1) {
                                    curState = 31;
                                    floor = areaX;
                                }

                                // A pending script number wins over the strength check and all
                                // simulation. currentCase, moveCount and cameraX are reset, so the
                                // script's frame checks begin at its first step. A script that set
                                // needsRedraw before handing back gets its map reloaded first,
                                // because the reload branch runs before this check.
                                if (nextState2 >= 0) {
                                    currentCase = 0;
                                    moveCount = 0;
                                    curState = 3;
                                    cameraX = 0;
                                } else {
                                    // Zero strength switches to state 40 and builds its five
                                    // effect units at x 15, 50, 85, 120, 155, y 35. State 40
                                    // updates all five every frame and relies on them existing.
                                    if (player.strength <= 0) {
                                        curState = 40;

                                        for (frameCount = 0; frameCount < 5; ++frameCount) {
                                            effects[frameCount] = new Unit(4, 0, 0, 0);
                                            effects[frameCount].setPose(0, true);
                                            effects[frameCount].setPosition(15 + 35 * frameCount, 35);
                                        }
                                    } else {
                                        // Only every fifth tick, and only when no mode, case or
                                        // boss phase is active, phaseTimer is nudged down. The
                                        // step below turns a phaseTimer of -1 into one point of
                                        // strength, so an idle player regains one point per five
                                        // frames. animTick wraps from 127 to 0, and 128 is not a
                                        // multiple of five, so the gap across the wrap is three
                                        // frames (125, then 0).
                                        boolean frameInterval = animTick % 5 == 0;
                                        if (frameInterval && cutsceneMode == 0 && currentCase == 0 && bossPhase == -1) {
                                            --phaseTimer;
                                        }

                                        // apply pending strength changes two points per frame
                                        if (phaseTimer > 0) {
                                            // Worked example: phaseTimer 7 drains 2, 2, 2 and then
                                            // 1 over four frames. The negative branch mirrors this
                                            // for restoring. There, strength -= phaseTimer adds
                                            // the last single point, since phaseTimer is -1 at
                                            // that moment. Only the restoring side is capped, at
                                            // 200; draining has no floor here, and strength at or
                                            // below 0 sends the next map frame to state 40.
                                            if (phaseTimer >= 2) {
                                                phaseTimer -= 2;
                                                player.strength -= 2;
                                            } else {
                                                player.strength -= phaseTimer;
                                                phaseTimer = 0;
                                            }
                                        } else if (phaseTimer < 0) {
                                            if (phaseTimer <= -2) {
                                                phaseTimer += 2;
                                                player.strength += 2;
                                            } else {
                                                player.strength -= phaseTimer;
                                                phaseTimer = 0;
                                            }

                                            if (player.strength > 200) {
                                                player.strength = 200;
                                            }
                                        }

                                        player.update();
                                        if (companion != null) {
                                            companion.update();
                                        }

                                        // World simulation, puzzles and enemy updates run only
                                        // while no boss phase, case or move is active. Otherwise
                                        // only the poses are snapped to their base value.
                                        if (bossPhase < 0 && currentCase <= 0 && moveCount == 0) {
                                            int i;
                                            if (enemies[0] != null) {
                                                // A cooldown below -100 on enemy 0, or on both 5 and
                                                // 6, clears the matching tile flags.
                                                if (enemies[0].cooldown < -100) {
                                                    tileFlags[11][3] = 0;
                                                }
                                            }

                                            if (enemies[5] != null && enemies[6] != null) {
                                                if (enemies[5].cooldown < -100 && enemies[6].cooldown < -100) {
                                                    tileFlags[61][3] = 0;
                                                    tileFlags[67][3] = 0;
                                                }
                                            }

                                            if (areaX == 1 && areaY == 7) {
                                                // State 1 waits for three entries (buffer[2] set)
                                                // and accepts 3, 1, 2 in that order. A wrong code
                                                // resets rows 86..88 to state 1. clearKeys runs
                                                // after every attempt, right or wrong.
                                                if (tileMap[78][11] == 1) {
                                                    if (buffer[2] != 0) {
                                                        if (buffer[0] == 3 && buffer[1] == 1 && buffer[2] == 2) {
                                                            tileMap[78][11] = 3;
                                                            loadText(1, 81, 0);
                                                            setCase(7);
                                                        } else {
                                                            tileMap[86][11] = 1;
                                                            tileMap[87][11] = 1;
                                                            tileMap[88][11] = 1;
                                                            loadText(2, 81, 0);
                                                            setCase(7);
                                                        }

                                                        clearKeys();
                                                    }
                                                } else if (tileMap[78][11] == 2 && buffer[0] != 0) {
                                                    // State 2 resolves on the first entry: -1 passes,
                                                    // anything else sets rows 86..88 to state 4.
                                                    if (buffer[0] == -1) {
                                                        tileMap[78][11] = 4;
                                                        loadText(1, 81, 0);
                                                        setCase(7);
                                                    } else {
                                                        tileMap[86][11] = 4;
                                                        tileMap[87][11] = 4;
                                                        tileMap[88][11] = 4;
                                                        loadText(2, 81, 0);
                                                        setCase(7);
                                                    }

                                                    clearKeys();
                                                }
                                            }

                                            if (areaX == 1 && areaY == 5 && tileMap[179][12] == 0) {
                                                // Needs four entries, accepted only as 1, 3, 2, 4.
                                                if (buffer[3] != 0) {
                                                    if (buffer[0] == 1 && buffer[1] == 3 && buffer[2] == 2 && buffer[3] == 4) {
                                                        tileMap[57][0] = -1;
                                                        tileMap[57][12] = 0;
                                                        tileMap[179][12] = 3;
                                                        loadText(1, 83, 0);
                                                        setCase(7);
                                                    } else {
                                                        tileMap[52][11] = 1;
                                                        tileMap[53][11] = 1;
                                                        tileMap[54][11] = 1;
                                                        tileMap[55][11] = 1;
                                                        loadText(2, 81, 0);
                                                        setCase(7);
                                                    }

                                                    clearKeys();
                                                }
                                            }

                                            // Needs all five entries set. 45, 46, 43, 47, 44 opens
                                            // rows 100..104 and steers column 5 of rows 104 and
                                            // 101 to -32 and 16. A wrong code puts those rows back
                                            // to state 2 and dispatches codes 43..47 in turn
                                            // through debugCode.
                                            if (areaX == 2 && areaY == 1 && tileMap[100][12] != 0 && buffer[0] != 0 && buffer[1] != 0 && buffer[2] != 0 && buffer[3] != 0 && buffer[4] != 0) {
                                                if (buffer[0] == 45 && buffer[1] == 46 && buffer[2] == 43 && buffer[3] == 47 && buffer[4] == 44) {
                                                    for (frameCount = 100; frameCount < 105; ++frameCount) {
                                                        tileMap[frameCount][12] = 0;
                                                    }

                                                    addSlot(104, 5, -32 - tileMap[104][5]);
                                                    addSlot(101, 5, 16 - tileMap[101][5]);
                                                } else {
                                                    loadText(3, 81, 0);
                                                    setCase(7);

                                                    for (frameCount = 100; frameCount < 105; ++frameCount) {
                                                        tileMap[frameCount][12] = 2;
                                                    }

                                                    for (frameCount = 43; frameCount < 48; ++frameCount) {
                                                        debugCode = frameCount;
                                                        dispatchPending();
                                                    }
                                                }

                                                clearKeys();
                                            }

                                            if (countdownTimer >= 0) {
                                                --countdownTimer;
                                                if (countdownTimer == 0) {
                                                    player.strength = 0;
                                                }
                                            }

                                            // effectX and effectY are cleared every frame and set
                                            // again only inside each mode's visible window, so the
                                            // effect blinks. Each mode ends itself, clearing
                                            // activeActor and cutsceneMode, once the player is
                                            // outside the area it belongs to.
                                            if (activeActor != null && cutsceneMode > 0) {
                                                effectX = 0;
                                                effectY = 0;
                                                if (cutsceneMode == 1) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer > 400) {
                                                        cutsceneTimer = 0;
                                                    }

                                                    if (areaX == 3) {
                                                        if (cutsceneTimer < 0) {
                                                            effectX = 6;
                                                            effectY = 36;
                                                        } else if (cutsceneTimer < 100) {
                                                            effectX = 25;
                                                            effectY = 36;
                                                        } else if (cutsceneTimer > 200 && cutsceneTimer < 300) {
                                                            effectX = 6;
                                                            effectY = 36;
                                                        }
                                                    } else {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 2) {
                                                    if (cutsceneTimer < 800) {
                                                        ++cutsceneTimer;
                                                    }

                                                    // Visible 30 of every 40 frames. The counter stops
                                                    // at 800, and the mode then ends unless the player
                                                    // is in area (0, 3).
                                                    if (cutsceneTimer % 40 < 30) {
                                                        effectX = 27;
                                                        effectY = 9;
                                                    }

                                                    if (cutsceneTimer == 800 && (areaX != 0 || areaY != 3)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }

                                                    if ((areaX != 0 || areaY != 3) && (areaX != 0 || areaY != 5)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 3) {
                                                    ++cutsceneTimer;
                                                    // Period 100: one spot on 0..39, the other on
                                                    // 51..89, none in between.
                                                    if (cutsceneTimer % 100 < 40) {
                                                        effectX = 2;
                                                        effectY = 22;
                                                    } else if (cutsceneTimer % 100 > 50 && cutsceneTimer % 100 < 90) {
                                                        effectX = 10;
                                                        effectY = 22;
                                                    }

                                                    if (areaX != 3) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 4) {
                                                    ++cutsceneTimer;
                                                    // Period 200: one spot on 0..39, the other on
                                                    // 101..139.
                                                    if (cutsceneTimer % 200 < 40) {
                                                        effectX = 17;
                                                        effectY = 7;
                                                    }

                                                    if (cutsceneTimer % 200 > 100 && cutsceneTimer % 200 < 140) {
                                                        effectX = 5;
                                                        effectY = 7;
                                                    }

                                                    if (areaY != 5) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 5) {
                                                    ++cutsceneTimer;
                                                    // The effect follows the player's tile: pixel / 16
                                                    // plus the camera tile, plus one on a map wider than
                                                    // 11 or taller than 13. At pixel x 40 with cameraX2
                                                    // 3 that is tile 5, or 6 on a wide map.
                                                    if (cutsceneTimer % 100 < 60 && activeActor.gridX == areaX && activeActor.gridY == areaY) {
                                                        effectX = (player.posX >> 8) / 16 + cameraX2;
                                                        effectY = (player.posY >> 8) / 16 + cameraY;
                                                        if (mapWidth > 11) {
                                                            ++effectX;
                                                        }

                                                        if (mapHeight > 13) {
                                                            ++effectY;
                                                        }
                                                    }

                                                    // This is the delayed move set up by script 6:
                                                    // counters[0] counts down, and at zero the actor is
                                                    // placed. In area (2, 0) a line of text follows.
                                                    if (counters[0] > 0) {
                                                        --counters[0];
                                                        if (counters[0] == 0) {
                                                            activeActor.setGrid(counters[1], counters[2]);
                                                            activeActor.setPosition(counters[3], counters[4]);
                                                            if (areaX == 2 && areaY == 0) {
                                                                loadText(1, 12, 2);
                                                                lastDirection = 0;
                                                                setCase(5);
                                                            }
                                                        }
                                                    }

                                                    // Outside a battle the mode ends when the actor is
                                                    // in another grid, except while the player is in
                                                    // area (1, 0).
                                                    if (!battleActive && (activeActor.gridX != areaX || activeActor.gridY != areaY) && (areaX != 1 || areaY != 0)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 6) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer % 100 < 60 && activeActor.gridX == areaX && activeActor.gridY == areaY) {
                                                        effectX = (player.posX >> 8) / 16 + cameraX2 + 1;
                                                        effectY = (player.posY >> 8) / 16 + cameraY + 1;
                                                    }

                                                    // Defeat needs energy2 at or below 0 and an actor
                                                    // pose not equal to 5 modulo 6. The actor's tile and
                                                    // in-tile offset go into row 190. At pixel x 100
                                                    // that is tile 6 and 100 % 16 - 20 = -16. All
                                                    // enemies are dropped.
                                                    if (energy2 <= 0 && activeActor.pose % 6 != 5) {
                                                        battleActive = false;
                                                        removeQueued(51);
                                                        tileMap[26][0] = -1;
                                                        tileMap[26][12] = 0;
                                                        tileMap[190][3] = (activeActor.posX >> 8) / 16;
                                                        tileMap[190][4] = (activeActor.posY >> 8) / 16;
                                                        tileMap[190][5] = (activeActor.posX >> 8) % 16 - 20;
                                                        tileMap[190][6] = (activeActor.posY >> 8) % 16 - 40;
                                                        tileMap[190][12] = 3;
                                                        tileMap[190][0] = 57;

                                                        for (i = 0; i < spriteCount; ++i) {
                                                            enemies[i] = null;
                                                        }

                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                }
                                            }

                                            // dirX counts down by one per frame and acts only on
                                            // the frame it equals 1. From area x 1 this starts
                                            // script 6. From area x 0 it starts script 7, after
                                            // saving the camera and offsets that script 14
                                            // restores. Every case moves to area (2, 0).
                                            if (dirX == 1) {
                                                if (areaX == 1) {
                                                    nextState2 = 6;
                                                    activeActor = new Unit(1, 15, 2, 0);
                                                    activeActor.setPose(12, true);
                                                    activeActor.setPosition(18, 100);
                                                } else if (areaX == 0) {
                                                    nextState2 = 7;
                                                    cameraX3 = cameraX2;
                                                    cameraY2 = cameraY;
                                                    cameraX2 = 0;
                                                    cameraY = 0;
                                                    savedSpriteX = offsetX;
                                                    frameIndex = offsetY;
                                                    offsetX = 0;
                                                    offsetY = 0;
                                                    activeActor = new Unit(1, 15, 2, 0);
                                                    activeActor.setPose(12, true);
                                                    activeActor.setPosition(40, 100);
                                                }

                                                areaX = 2;
                                                areaY = 0;
                                                needsRedraw = true;
                                            }

                                            if (dirX > 0) {
                                                --dirX;
                                            }

                                            // step each pending tile value one unit toward its target
                                            for (i = 0; i < slots.length; ++i) {
                                                if (slots[i][2] != 0) {
                                                    if (slots[i][2] > 0) {
                                                        // A slot with remaining delta 10 raises its value by
                                                        // one per frame for ten frames. At ±127 the value
                                                        // stops changing but the delta is still used up.
                                                        if (tileMap[slots[i][0]][slots[i][1]] < 127) {
                                                            ++tileMap[slots[i][0]][slots[i][1]];
                                                        }

                                                        --slots[i][2];
                                                    }

                                                    if (slots[i][2] < 0) {
                                                        if (tileMap[slots[i][0]][slots[i][1]] > -127) {
                                                            --tileMap[slots[i][0]][slots[i][1]];
                                                        }

                                                        ++slots[i][2];
                                                    }
                                                }
                                            }

                                            // With bossFightActive in area (2, 3), all three boss
                                            // sprites must exist; this costs 5 strength every
                                            // frame.
                                            if (areaX == 2 && areaY == 3 && bossFightActive) {
                                                for (i = 0; i < 3; ++i) {
                                                    bossSprites[i].update();
                                                }

                                                player.strength -= 5;
                                            }

                                            if (areaX == 0 && areaY == 4) {
                                                for (i = 0; i < 3; ++i) {
                                                    if (bossSprites[i] != null) {
                                                        bossSprites[i].update();
                                                        // A boss sprite whose variant reaches -10 is
                                                        // removed.
                                                        if (bossSprites[i].variant == -10) {
                                                            bossSprites[i] = null;
                                                        }
                                                    }
                                                }
                                            }

                                            if (areaX == 1 && areaY == 5 && bonus[1] == 0) {
                                                for (i = 0; i < 4; ++i) {
                                                    if (tileMap[52 + i][11] == 1) {
                                                        tileMap[56 + i][12] = 0;
                                                    } else if (tileMap[56 + i][0] > 10 && tileMap[56 + i][0] < 14) {
                                                        tileMap[56 + i][12] = 3;
                                                    }
                                                }

                                                if (tileMap[179][11] == 3 && tileMap[52][11] == 1 && tileMap[53][11] == 4 && tileMap[54][11] == 1 && tileMap[55][11] == 1 && tileMap[179][12] != 0) {
                                                    for (i = 0; i < 4; ++i) {
                                                        tileMap[52 + i][12] = 0;
                                                    }

                                                    tileMap[180][12] = 3;
                                                    tileMap[59][0] = -1;
                                                    tileMap[59][12] = 0;
                                                    tileMap[179][12] = 0;
                                                    loadText(2, 83, 0);
                                                    setCase(7);
                                                }
                                            }

                                            if (areaX == 1 && areaY == 7) {
                                                if (player.posY >> 8 > 120) {
                                                    tileMap[89][15] = 1;
                                                    tileMap[90][15] = 1;
                                                } else {
                                                    tileMap[89][15] = 2;
                                                    tileMap[90][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 2) {
                                                if (player.posY >> 8 > 100) {
                                                    tileMap[109][15] = 1;
                                                } else {
                                                    tileMap[109][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 3) {
                                                if (player.posY >> 8 > 120) {
                                                    tileMap[118][15] = 1;
                                                } else {
                                                    tileMap[118][15] = 2;
                                                }

                                                if (player.posY >> 8 > 142) {
                                                    tileMap[116][15] = 1;
                                                    tileMap[117][15] = 1;
                                                } else {
                                                    tileMap[116][15] = 2;
                                                    tileMap[117][15] = 2;
                                                }
                                            } else if (areaX == 1 && areaY == 5) {
                                                if (player.posY >> 8 > 120) {
                                                    tileMap[61][15] = 1;
                                                    tileMap[62][15] = 1;
                                                    tileMap[63][15] = 1;
                                                    tileMap[64][15] = 1;
                                                } else {
                                                    tileMap[61][15] = 2;
                                                    tileMap[62][15] = 2;
                                                    tileMap[63][15] = 2;
                                                    tileMap[64][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 6) {
                                                if (player.posY >> 8 > 150) {
                                                    tileMap[137][15] = 1;
                                                    tileMap[138][15] = 1;
                                                } else {
                                                    tileMap[137][15] = 2;
                                                    tileMap[138][15] = 2;
                                                }
                                            } else if (areaX == 0 && areaY == 4) {
                                                // The four plates 21..24 start each frame at 1 and
                                                // are set to 2 when the player or the actor stands
                                                // inside the plate's tile rectangle.
                                                for (i = 21; i < 25; ++i) {
                                                    tileMap[i][15] = 1;
                                                }

                                                i = (player.posX >> 8) / 16 + cameraX2;
                                                frameCount = (player.posY >> 8) / 16 + cameraY;
                                                if (frameCount <= 7 && frameCount >= 5 && (i == 6 || i == 7)) {
                                                    tileMap[21][15] = 2;
                                                }

                                                if (frameCount <= 9 && frameCount >= 7 && (i == 9 || i == 10)) {
                                                    tileMap[22][15] = 2;
                                                }

                                                if (frameCount <= 14 && frameCount >= 12 && (i == 3 || i == 4)) {
                                                    tileMap[23][15] = 2;
                                                }

                                                if (frameCount <= 17 && frameCount >= 15 && (i == 9 || i == 10)) {
                                                    tileMap[24][15] = 2;
                                                }

                                                if (activeActor != null) {
                                                    // The actor's tile is pixel / 16 - 1 with no camera
                                                    // term, unlike the player's.
                                                    i = (activeActor.posX >> 8) / 16 - 1;
                                                    frameCount = (activeActor.posY >> 8) / 16 - 1;
                                                    if (frameCount <= 7 && frameCount >= 5 && i >= 6 && i <= 7) {
                                                        tileMap[21][15] = 2;
                                                    }

                                                    if (frameCount <= 9 && frameCount >= 7 && i >= 9 && i <= 10) {
                                                        tileMap[22][15] = 2;
                                                    }

                                                    if (frameCount <= 14 && frameCount >= 12 && i >= 3 && i <= 4) {
                                                        tileMap[23][15] = 2;
                                                    }

                                                    if (frameCount <= 17 && frameCount >= 15 && i >= 9 && i <= 10) {
                                                        tileMap[24][15] = 2;
                                                    }
                                                }
                                            }

                                            if (areaX == 3 && areaY == 0) {
                                                // Ticks 0 and 1 of every four raise both values,
                                                // ticks 2 and 3 lower them, so the bob nets to zero
                                                // every four ticks.
                                                if (animTick / 2 % 2 == 0) {
                                                    ++tileMap[181][6];
                                                    ++tileMap[182][6];
                                                } else {
                                                    --tileMap[181][6];
                                                    --tileMap[182][6];
                                                }

                                                if (tileMap[154][11] == 2) {
                                                    if (tileMap[183][11] == 2) {
                                                        // With row 183 in state 2, the two objects are sent
                                                        // to fixed rest targets instead of following the
                                                        // player.
                                                        addSlot(181, 5, 69 - tileMap[181][5]);
                                                        addSlot(181, 6, -13 - tileMap[181][6]);
                                                        addSlot(182, 5, 69 - tileMap[182][5]);
                                                        addSlot(182, 6, -12 - tileMap[182][6]);
                                                    } else if (player.gridX == 3) {
                                                        // addSlot is given target minus current value, so
                                                        // each call steers the value toward its target. Here
                                                        // the targets are the player's pixel position in
                                                        // each object's own tile frame: -40 and -42 on y,
                                                        // +10 on x for the second object. Each object within
                                                        // 5 px of its target on both axes queues 2 more
                                                        // strength drain.
                                                        addSlot(181, 5, (player.posX >> 8) + (cameraX2 - tileMap[181][3]) * 16 - tileMap[181][5]);
                                                        addSlot(181, 6, (player.posY >> 8) + (cameraY - tileMap[181][4]) * 16 - 40 - tileMap[181][6]);
                                                        addSlot(182, 5, (player.posX >> 8) + (cameraX2 - tileMap[182][3]) * 16 + 10 - tileMap[182][5]);
                                                        addSlot(182, 6, (player.posY >> 8) + (cameraY - tileMap[182][4]) * 16 - 42 - tileMap[182][6]);
                                                        if (Math.abs((player.posX >> 8) + (cameraX2 - tileMap[181][3]) * 16 - tileMap[181][5]) < 5 && Math.abs((player.posY >> 8) + (cameraY - tileMap[181][4]) * 16 - 40 - tileMap[181][6]) < 5) {
                                                            phaseTimer += 2;
                                                        }

                                                        if (Math.abs((player.posX >> 8) + (cameraX2 - tileMap[182][3]) * 16 + 10 - tileMap[182][5]) < 5 && Math.abs((player.posY >> 8) + (cameraY - tileMap[182][4]) * 16 - 42 - tileMap[182][6]) < 5) {
                                                            phaseTimer += 2;
                                                        }
                                                    }
                                                }
                                            }

                                            // Leaving area x 3 before row 183 reaches state 2 puts
                                            // both objects back to their start offsets and row 154
                                            // back to state 1.
                                            if (areaX != 3 && tileMap[154][11] == 2 && tileMap[183][11] != 2) {
                                                tileMap[181][5] = 0;
                                                tileMap[181][6] = -5;
                                                tileMap[182][5] = 0;
                                                tileMap[182][6] = -7;
                                                tileMap[154][11] = 1;
                                            }

                                            if (areaX == 0 && areaY == 2 && tileMap[184][11] == 2 && extraSprites[0] != null) {
                                                // extraSprites[0] creeps one pixel per frame toward
                                                // (20, 125) and stays there once reached.
                                                if (extraSprites[0].posY >> 8 < 125) {
                                                    extraSprites[0].posY = (extraSprites[0].posY >> 8) + 1 << 8;
                                                }

                                                if (extraSprites[0].posX >> 8 < 20) {
                                                    extraSprites[0].posX = (extraSprites[0].posX >> 8) + 1 << 8;
                                                }
                                            }

                                            for (i = 0; i < 3; ++i) {
                                                if (extraSprites[i] != null) {
                                                    extraSprites[i].update();
                                                }
                                            }

                                            for (i = 0; i < spriteCount; ++i) {
                                                if (enemies[i] != null) {
                                                    enemies[i].update();
                                                }
                                            }

                                            if (activeActor != null) {
                                                activeActor.update();
                                            }
                                        } else if (companionState == 0) {
                                            // Poses from 16 up map to (pose - 16) * 5, and lower
                                            // ones round down to a multiple of five. So pose 17
                                            // becomes 5 and pose 13 becomes 10. The companion
                                            // rounds down to an even pose, so 7 becomes 6.
                                            if (player.pose >= 16) {
                                                player.setPose((player.pose - 16) * 5, true);
                                            } else {
                                                player.setPose(player.pose / 5 * 5, true);
                                            }
                                        } else if (companionState > 0) {
                                            companion.setPose(companion.pose / 2 * 2, true);
                                        }

                                        // Row 38 is switched on once, when bonus[0] is set and
                                        // nothing is focused.
                                        if (focusIndex == -1 && bonus[0] == 1) {
                                            bonus[0] = 0;
                                            tileMap[38][11] = 1;
                                            tileMap[38][12] = 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            this.loadMap(areaX, areaY, cameraX2, cameraY);
                            loadStage = 0;
                            needsRedraw = false;
                        }
                    }
                    case 31 -> {
                        // floor stays within 0..3.
                        if (Painter.getFlag((byte)2) == 1 && floor < 3) {
                            ++floor;
                        }

                        if (Painter.getFlag((byte)6) == 1 && floor > 0) {
                            --floor;
                        }

                        if (Painter.getFlag((byte)10) == 1 || Painter.getFlag((byte)8) == 1) {
                            curState = 30;
                        }
                    }
                    case 40 -> {
                        for (frameCount = 0; frameCount < 5; ++frameCount) {
                            effects[frameCount].update();
                        }

                        // Retry resets the game, reloads slot 0 and forces a map reload.
                        if (Painter.getFlag((byte)9) == 1) {
                            this.resetGame(false);
                            loadState(0);
                            curState = 30;
                            needsRedraw = true;
                            Painter.clearFlags();
                        }

                        if (Painter.getFlag((byte)10) == 1) {
                            curState = 10;
                            selectedMenu = 0;
                            Painter.clearFlags();
                        }
                    }
                    case 41 -> {
                        if (Painter.getFlag((byte)9) == 1 || Painter.getFlag((byte)4) == 1) {
                            curState = 10;
                            selectedMenu = 0;
                        }

                        if (Painter.getFlag((byte)10) == 1) {
                            musicOn = false;
                            stopMusic(true);
                            Game.instance.exit();
                        }
                    }
                }

                updateKeys();
                this.repaint();
                // serviceRepaints waits for the pending paint, so the measured frame time includes
                // painting.
                this.serviceRepaints();
                // keep a fixed frame duration
                frameEndMs = System.currentTimeMillis();
                // Frame start is taken at the top of the loop. Only the shortfall up to
                // FRAME_DELAY is slept, and a long frame is not made up for.
                if (frameEndMs - elapsedTime < GameConstants.FRAME_DELAY) {
                    Thread.sleep(GameConstants.FRAME_DELAY - frameEndMs + elapsedTime);
                }
            } catch (Exception ignored) {
                // Any exception thrown while handling a frame lands here, including an interrupted
                // sleep. The rest of that frame is skipped: key update, repaint and pacing. The
                // loop then carries on with the next frame instead of ending the game.
                System.gc();
            }
        }

        ((MIDlet)Game.instance).notifyDestroyed();
        Game.instance.destroyApp(true);
    }
}
