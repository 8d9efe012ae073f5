import com.nokia.mid.ui.FullCanvas;

/**
 * All game state sits in static fields, so every method shares one set of progress flags, tile
 * rows and actors. The tileMap rows indexed by event or object id must stay below 191.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    static PuzzleCanvas assets = new PuzzleCanvas();
    static byte fontSize = 12;
    static boolean[] bonusFlags = new boolean[5];
    static byte phase = 0;
    static byte[] buffer = new byte[5];
    static boolean[] visited = new boolean[24];
    static int[] activeIds = new int[30];
    static int pending = 0;
    static int[] bonus = {0, 0};
    static int[][] tileFlags = new int[68][17];
    static int[][] tileMap = new int[191][16];
    static int areaX;
    static int areaY;
    static int cameraX2 = 0;
    static int cameraY = 0;
    static int cursorX = 0;
    static byte menuIndex = 0;
    static int animFrame = 0;
    static int cutscene = 0;
    static int cursorPos = 0;
    static int nextState = 0;
    static int[] collected = new int[10];
    static int animActive = 0;
    static int cutsceneMode = 0;
    static int cutsceneTimer = 0;
    static boolean[] hintShown = new boolean[2];
    static int cameraX3 = 0;
    static int cameraY2 = 0;
    static boolean bossFightActive = false;
    static byte glowRadius = 10;
    static int[][] slots = new int[6][3];
    static byte lastDirection = -1;
    static byte nextState2 = -1;
    static Hero player;
    static Hero companion;
    static Unit activeActor;
    static Unit[] bossSprites = new Unit[3];
    static Unit[] effects = new Unit[5];
    static int dialogCount = 0;
    static int debugCode = -1;
    static boolean needsRedraw = true;
    static byte delay;

    /**
     * Runs the outcome of an event on the object row eventId. followUp 0 means the entry text is
     * shown and case 7 follows. 4 means case 4 follows with no text. -1 means the case already
     * called setCase itself, so nothing more runs. An id with no case here still shows its row's
     * text.
     */
    static void applyEvent(int eventId) {
        int followUp = 0;
        switch(eventId) {
            case 29:
                tileFlags[14][3] = 0;
                break;
            case 38:
                bonus[0] = 2;
                tileMap[38][12] = 0;
                needsRedraw = true;
                if (tileMap[156][11] == 2) {
                    // The companion is created once and reused on later triggers. Only its pose,
                    // grid and position are reset.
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
                break;
            case 52:
            case 53:
            case 54:
            case 55:
                // Column 11 flips between two states that add up to 5, for example 1 and 4. The
                // new state decides the key's sign: going to 4 stores +1..+4 for ids 52..55, and
                // anything else stores the matching negative value.
                tileMap[eventId][11] = 5 - tileMap[eventId][11];
                if (tileMap[eventId][11] == 4) {
                    storeKey(eventId - 51, -1);
                } else {
                    storeKey(51 - eventId, -1);
                }
                break;
            case 68:
                // Both tests read the state from before the toggle at the bottom of the case.
                // Moving the flip above them would swap the on and off branches.
                if (tileMap[68][11] == 1) {
                    bonus[1] = 1;
                    tileMap[56][12] = 3;
                    // Rows 57 and 59 are only set when their column 0 holds the expected value.
                    // Rows 56 and 58 are always set.
                    if (tileMap[57][0] == 11) {
                        tileMap[57][12] = 3;
                    }

                    tileMap[58][12] = 3;
                    if (tileMap[59][0] == 13) {
                        tileMap[59][12] = 3;
                    }

                    needsRedraw = true;
                } else if (tileMap[68][11] == 4) {
                    bonus[1] = 0;
                    tileMap[56][12] = 0;
                    tileMap[57][12] = 0;
                    tileMap[58][12] = 0;
                    tileMap[59][12] = 0;
                    needsRedraw = true;
                }

                // Turns state 1 into 4 and 4 into 1. Any other state becomes 5 minus itself
                // without any effect above.
                tileMap[68][11] = 5 - tileMap[68][11];
                break;
            case 78:
                if (tileMap[78][11] == 3) {
                    addSlot(90, 6, 32);
                    addSlot(76, 6, -10);
                    tileMap[78][11] = 2;
                } else if (tileMap[78][11] == 4) {
                    addSlot(89, 6, 32);
                    addSlot(78, 6, -10);
                    tileMap[73][12] = 0;
                    tileMap[74][12] = 0;
                    tileMap[78][12] = 0;
                }
                break;
            case 86:
            case 87:
            case 88:
                // Same toggle as ids 52..55, giving keys +1..+3 or -1..-3 for ids 86..88.
                tileMap[eventId][11] = 5 - tileMap[eventId][11];
                if (tileMap[eventId][11] == 4) {
                    storeKey(eventId - 85, -1);
                } else {
                    storeKey(85 - eventId, -1);
                }
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                // eventId 100..104 maps to buffer slots 0..4. An empty slot yields code 43..47 for
                // the id. A filled slot yields its stored code and is then emptied, so each stored
                // code is used once.
                if (buffer[eventId - 100] == 0) {
                    debugCode = 43 + (eventId - 100);
                    followUp = 4;
                    tileMap[eventId][12] = 2;
                } else {
                    debugCode = buffer[eventId - 100];
                    followUp = 4;
                    tileMap[eventId][12] = 2;
                    buffer[eventId - 100] = 0;
                }
                break;
            case 119:
                debugCode = 41;
                followUp = 4;
                tileFlags[42][3] = 2;
                // With rows 115, 117 and 118 all cleared, the event completes at once. Otherwise
                // three fresh boss units are created, which fills bossSprites exactly.
                if (tileMap[115][12] == 0 && tileMap[117][12] == 0 && tileMap[118][12] == 0) {
                    tileMap[119][11] = 4;
                    tileMap[119][12] = 2;
                } else {
                    for (int n = 0; n < 3; n++) {
                        bossSprites[n] = new Unit(3, n, 2, 3);
                        bossSprites[n].setPose(0, true);
                    }

                    tileMap[119][12] = 0;
                    bossSprites[0].setPosition(115, 70);
                    bossSprites[1].setPosition(163, 134);
                    bossSprites[2].setPosition(115, 150);
                    bossFightActive = true;
                    needsRedraw = true;
                }
                break;
            case 139:
                delay = 4;
                menuIndex = 1;
                cutscene = 0;
                cursorPos = 0;
                nextState = 0;
                animActive = 0;

                // the first six entries start set, the rest cleared
                for (int n = 0; n < 10; n++) {
                    if (n < 6) {
                        collected[n] = 1;
                    } else {
                        collected[n] = 0;
                    }
                }
                break;
            case 161:
                tileMap[148][11] = 3;
                tileMap[148][12] = 16;
                tileMap[148][13] = 11;
                tileMap[161][12] = 0;
                // Lowered by one each time this event runs, with no floor.
                fontSize--;
                break;
            case 164:
                delay = 4;
                cutscene = 1;
                animFrame = -15;
                cursorPos = 0;
                menuIndex = 0;
                break;
            case 166:
                areaX = 0;
                areaY = 2;
                // Player and companion are moved to the same grid, so they stay together across
                // the area change.
                player.setGrid(0, 2);
                if (companion != null) {
                    companion.setGrid(0, 2);
                }

                visited[2] = true;
                needsRedraw = true;
                tileMap[166][12] = 0;
                break;
            case 170:
            case 171:
            case 172:
                // These events hand control to case 6 directly. followUp -1 keeps the text and
                // case 7 below from running.
                setCase(6);
                followUp = -1;
                break;
            case 175:
                tileMap[175][12] = 0;
                tileMap[176][11] = 2;
                glowRadius = 9;
                break;
            case 185:
                setCase(6);
                followUp = -1;
        }

        // events without their own follow-up show the entry text
        if (followUp != 4 && followUp >= 0) {
            loadText(dialogCount + 1, tileMap[eventId][14], 0);
            followUp = 7;
        }

        if (followUp > 0) {
            setCase(followUp);
        }

    }

    /**
     * Handles the player using the object objectId. A followUp of 4 clears the object's column 12
     * so the same interaction doesn't fire its code again.
     */
    static void interactAt(int objectId) {
        int followUp = 0;
        switch(objectId) {
            case 0:
                debugCode = 4;
                followUp = 4;
                break;
            case 4:
                debugCode = 3;
                followUp = 4;
                break;
            case 29:
                // The entry text only opens when row 190 has a positive column 0 and this object
                // is in state 2.
                if (tileMap[190][0] > 0 && tileMap[29][11] == 2) {
                    loadText(3, tileMap[29][14], 0);
                    followUp = 1;
                }
                break;
            case 38:
                if (tileMap[38][11] == 2 && bonus[0] == 1) {
                    loadText(3, tileMap[38][14], 0);
                    followUp = 1;
                } else if (tileMap[38][11] == 1 && bonusFlags[2]) {
                    bonusFlags[2] = false;
                    loadText(1, 18, 2);
                    lastDirection = 0;
                    setCase(5);
                }
                break;
            case 45:
                debugCode = 26;
                followUp = 4;
                break;
            case 46:
                debugCode = 25;
                followUp = 4;
                break;
            case 52:
            case 53:
            case 54:
            case 55:
                loadText(tileMap[objectId][11] + 1, tileMap[objectId][14], 0);
                followUp = 1;
                break;
            case 59:
                if (!hintShown[0]) {
                    lastDirection = 0;
                    loadText(1, 5, 2);
                    setCase(5);
                    lastDirection = 0;
                    hintShown[0] = true;
                }
                break;
            case 65:
                debugCode = 58;
                followUp = 4;
                break;
            case 67:
                debugCode = 59;
                followUp = 4;
                break;
            case 68:
                loadText(tileMap[68][11] + 1, tileMap[68][14], 0);
                followUp = 1;
                break;
            case 77:
                debugCode = 36;
                followUp = 4;
                break;
            case 78:
                if (tileMap[78][11] == 3 || tileMap[78][11] == 4) {
                    loadText(5, tileMap[78][14], 0);
                    followUp = 1;
                }
                break;
            case 86:
            case 87:
            case 88:
                loadText(tileMap[objectId][11] + 1, tileMap[objectId][14], 0);
                followUp = 1;
                break;
            case 95:
                debugCode = 56;
                followUp = 4;
                break;
            case 96:
                cameraX3 = -23;
                cameraY2 = -8;
                nextState2 = 4;
                areaX = 1;
                areaY = 0;
                needsRedraw = true;
                break;
            case 97:
                cameraX3 = -36;
                cameraY2 = 0;
                nextState2 = 5;
                areaX = 0;
                areaY = 4;
                needsRedraw = true;
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                if (tileMap[objectId][11] == 1) {
                    // State 1 becomes 2..6 depending on which of objects 100..104 is used. The
                    // first use advances the state, and later uses show the text only while column
                    // 12 is 3.
                    tileMap[objectId][11] = 2 + (objectId - 100);
                    loadText(8, 55, 0);
                    followUp = 1;
                } else if (tileMap[objectId][12] == 3) {
                    loadText(8, 55, 0);
                    followUp = 1;
                }
                break;
            case 106:
                debugCode = 40;
                followUp = 4;
                break;
            case 107:
                debugCode = 42;
                followUp = 4;
                break;
            case 109:
                debugCode = 64;
                followUp = 4;
                break;
            case 110:
                if (tileMap[110][11] == 2) {
                    debugCode = 19;
                    followUp = 4;
                }
                break;
            case 119:
                if (tileMap[119][11] == 1) {
                    loadText(2, tileMap[119][14], 0);
                    followUp = 1;
                }
                break;
            case 127:
                debugCode = 8;
                followUp = 4;
                break;
            case 128:
                debugCode = 9;
                followUp = 4;
                break;
            case 129:
                debugCode = 54;
                followUp = 4;
                break;
            case 130:
                debugCode = 65;
                followUp = 4;
                break;
            case 135:
                debugCode = 27;
                followUp = 4;
                break;
            case 136:
                debugCode = 28;
                followUp = 4;
                break;
            case 137:
                debugCode = 31;
                followUp = 4;
                break;
            case 138:
                debugCode = 22;
                followUp = 4;
                break;
            case 139:
                // Objects 139 and 164 change behaviour once dialogCount reaches exactly 4.
                if (dialogCount == 4) {
                    debugCode = 39;
                    followUp = 4;
                }
                break;
            case 144:
                debugCode = 18;
                followUp = 4;
                break;
            case 146:
                debugCode = 55;
                followUp = 4;
                break;
            case 147:
                debugCode = 12;
                followUp = 4;
                break;
            case 154:
                if (tileMap[154][11] == 2) {
                    debugCode = 24;
                    followUp = 4;
                    tileMap[183][12] = 0;
                }
                break;
            case 155:
                if (bonusFlags[0]) {
                    bonusFlags[0] = false;
                    nextState2 = 1;
                    activeActor = new Unit(1, 15, 0, 0);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(70, 75);
                    player.setPose(10, true);
                }
                break;
            case 156:
                if (tileMap[156][11] == 1 && bonusFlags[3]) {
                    bonusFlags[3] = false;
                    loadText(1, 19, 2);
                    lastDirection = 0;
                    setCase(5);
                }
                break;
            case 158:
                if (tileMap[158][11] == 1 && bonusFlags[4]) {
                    bonusFlags[4] = false;
                    loadText(1, 20, 2);
                    lastDirection = 0;
                    setCase(5);
                }
                break;
            case 161:
                loadText(2, tileMap[161][14], 0);
                followUp = 1;
                break;
            case 163:
                debugCode = 21;
                followUp = 4;
                break;
            case 164:
                if (dialogCount == 4) {
                    nextState2 = 9;
                    needsRedraw = true;
                    cameraX2 = 14;
                    cameraY = 0;
                    areaY = 3;
                    activeActor = new Unit(1, 15, 0, 3);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(272, 80);
                } else if (tileMap[164][11] == 2) {
                    loadText(3, tileMap[164][14], 0);
                    followUp = 1;
                }
                break;
            case 165:
                debugCode = 23;
                followUp = 4;
                break;
            case 166:
                if (tileMap[166][11] == 3) {
                    loadText(4, tileMap[166][14], 0);
                    followUp = 1;
                }
                break;
            case 170:
            case 171:
            case 172:
                loadText(2, tileMap[objectId][14], 0);
                // setCase is called directly and followUp stays 0, so the common block below
                // doesn't run a second state change.
                setCase(1);
                break;
            case 175:
                loadText(2, tileMap[175][14], 0);
                followUp = 1;
                break;
            case 176:
                if (tileMap[176][11] == 2) {
                    debugCode = 34;
                    followUp = 4;
                }
                break;
            case 178:
                debugCode = 30;
                followUp = 4;
                break;
            case 179:
                if (tileMap[179][11] == 1) {
                    tileMap[179][11] = 2;
                    tileMap[179][12] = 2;
                    debugCode = 51;
                    followUp = 4;
                }
                break;
            case 180:
                debugCode = 50;
                followUp = 4;
                break;
            case 185:
                if (tileMap[185][11] == 2) {
                    loadText(3, tileMap[185][14], 0);
                    followUp = 1;
                }
                break;
            case 190:
                debugCode = 1;
                followUp = 4;
                break;
            case 300:
                // followUp stays 0 here, so the block below never indexes tileMap with 300, which
                // is past its 191 rows.
                player.strength = 0;
        }

        if (followUp > 0) {
            // Objects 100..104 and 179 keep their column 12. Object 179 has just set its own value
            // of 2, which clearing would overwrite.
            if (followUp == 4 && (objectId < 100 || objectId > 104) && objectId != 179) {
                tileMap[objectId][12] = 0;
            }

            setCase(followUp);
        }

    }

    /**
     * With nothing pending, records debugCode in the history and runs its effect. Otherwise the
     * code goes to the companion instead, which must not be null then.
     */
    static void dispatchPending() {
        if (pending == 0) {
            if (debugCode == 23) {
                // phase grows on every attempt at code 23, even when the call returns early. The
                // early return also skips recording it in the history.
                ++phase;
                if (isQueued(23)) {
                    return;
                }
            }

            // shift the history one place back and record the current code first
            for(int idx = 0; idx < activeIds.length - 1; ++idx) {
                activeIds[activeIds.length - idx - 1] = activeIds[(activeIds.length - idx) - 2];
            }
            // The cast keeps only the low byte, so codes must fit in -128..127 to be stored
            // unchanged. The initial -1 is stored as -1.
            activeIds[0] = (byte)debugCode;

            switch (debugCode) {
                case 0:
                    cutsceneMode = 3;
                    cutsceneTimer = 0;
                    activeActor = new Unit(1, 15, 3, 0);
                    activeActor.setPose(12, true);
                    activeActor.setPosition(80, 336);
                    break;
                case 3:
                    loadText(1, 22, 2);
                    lastDirection = 0;
                    setCase(5);
                    break;
                case 7:
                    loadText(1, 11, 2);
                    setCase(5);
                    lastDirection = 0;
                    break;
                case 11:
                    nextState2 = 8;
                    cameraX2 = -1;
                    cameraY = 12;
                    activeActor = new Unit(1, 15, 3, 0);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(76, 268);
                    needsRedraw = true;
                    break;
                case 15:
                    tileFlags[52][3] = 1;
                    break;
                case 16:
                    loadText(1, 21, 2);
                    lastDirection = 0;
                    setCase(5);
                    break;
                case 17:
                    tileFlags[48][3] = 1;
                    break;
                case 20:
                    tileFlags[12][3] = 1;
                    break;
                case 25:
                    tileFlags[49][3] = 1;
                    break;
                case 33:
                    // Each of rows 170..172 becomes 3 only if its partner row 167..169 still has a
                    // non-zero column 12.
                    if (tileMap[167][12] != 0) {
                        tileMap[170][12] = 3;
                    }

                    if (tileMap[168][12] != 0) {
                        tileMap[171][12] = 3;
                    }

                    if (tileMap[169][12] != 0) {
                        tileMap[172][12] = 3;
                    }

                    // Story 1 is only shown while its cleared flag is still false.
                    if (!assets.cleared[1]) {
                        assets.showStory(1);
                    }
                    break;
                case 38:
                    tileFlags[47][3] = 1;
                    break;
                case 41:
                    loadText(3, 52, 0);
                    setCase(7);
                    break;
                case 42:
                    tileFlags[44][3] = 1;
                    break;
                case 49:
                    tileFlags[30][3] = 1;
                    tileFlags[31][3] = 1;
                    break;
                case 50:
                    tileFlags[43][3] = 1;
                    nextState2 = 10;
                    activeActor = new Unit(1, 15, 1, 5);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(272, 80);
                    break;
                case 51:
                    // Code 51 rewrites itself to 52 before switching to case 4. The 52 that
                    // follows loads hint text 6.
                    debugCode = 52;
                    setCase(4);
                    break;
                case 52:
                    loadText(1, 6, 2);
                    lastDirection = 0;
                    setCase(5);
                    break;
                case 53:
                    tileFlags[10][3] = 1;
            }
        } else {
            // The int code is narrowed to short for stamina.
            companion.stamina = (short)debugCode;
        }

    }

}
