import static org.junit.Assert.*;

import org.junit.Test;

/** The two mini-games of state 4: the dial (miniGame 0, object 164) and the weight slots (miniGame 1, object 139). */
public class MiniGameTest {
    private static void fire(int box) {
        Phone.box(box);
        Phone.press(Phone.FIRE);
    }

    private static String text(int row, int n) {
        return "文字" + GameCanvas.objectTable[row][14] + "之" + n;
    }

    /**
     * Holds the dial's needle (cursorPos) near 0 until the mini-game ends: each frame the keys turn
     * the drift (animActive) toward -1 above the middle and 0 below it, left/right in the first
     * half and up/down in the second.
     */
    private static void steer() throws InterruptedException {
        int held = 0;
        int frame = GameCanvas.animFrame;
        while (GameCanvas.gameState == 4) {
            while (GameCanvas.animFrame == frame && GameCanvas.gameState == 4) {
                Thread.sleep(2);
            }
            frame = GameCanvas.animFrame;
            int c = GameCanvas.cursorPos, a = GameCanvas.animActive;
            int want = c > 5 ? -1 : c < -5 ? 0 : a < 0 ? -1 : 0;
            boolean across = GameCanvas.cutscene == 1;
            int key = GameCanvas.cutscene > 2 || a == want ? 0
                    : a > want ? (across ? Phone.LEFT : Phone.UP) : (across ? Phone.RIGHT : Phone.DOWN);
            if (key != held) {
                if (held != 0) {
                    Phone.canvas.keyReleased(held);
                }
                if (key != 0) {
                    Phone.canvas.keyPressed(key);
                }
                held = key;
            }
        }
        if (held != 0) {
            Phone.canvas.keyReleased(held);
        }
    }

    @Test
    public void theDialFailsWhenTheNeedleDriftsOutAndHeldInsideFor420FramesOpensTheDoors() throws Exception {
        Phone.newGame();
        Phone.enter(12);
        Phone.give(21);
        Phone.walkTo(88, 84);
        Phone.press(Phone.UP);
        assertEquals(164, GameCanvas.focusIndex);
        // item 21 fits, then the question starts the dial
        Phone.useOn(21);
        Phone.box(3);
        assertEquals(text(164, 5), GameCanvas.lineBuffer.toString());
        Phone.press(Phone.FIRE);
        fire(1);
        Phone.waitFor(() -> GameCanvas.gameState == 4, 3000);
        assertEquals(0, GameCanvas.miniGame);
        // left alone, the needle drifts out of the band
        Phone.waitFor(() -> GameCanvas.gameState != 4, 15000);
        assertEquals(30, GameCanvas.gameState);
        assertEquals(text(164, 6), GameCanvas.lineBuffer.toString());
        assertTrue(GameCanvas.cursorPos > 50);
        assertEquals(2, GameCanvas.doorTable[8][3]);
        Phone.fireUntilFree();
        // again, and held inside the band
        Phone.press(Phone.FIRE);
        fire(3);
        fire(1);
        Phone.waitFor(() -> GameCanvas.gameState == 4, 3000);
        steer();
        assertEquals(420, GameCanvas.animFrame);
        Phone.box(3);
        assertEquals(text(164, 4), GameCanvas.lineBuffer.toString());
        assertEquals(0, GameCanvas.objectTable[164][12]);
        for (int r : new int[]{8, 27, 28, 46, 63, 66}) {
            assertEquals("door row " + r, 0, GameCanvas.doorTable[r][3]);
        }
        // after the text, script 9 plays in the corridor (0,3) and hands back in (0,5)
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == 9 && GameCanvas.areaY == 3, 3000);
        Phone.waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.scriptId == -1, 20000);
        assertEquals(5, GameCanvas.areaY);
    }

    /** Picks the weight slot the given steps away (LEFT back, RIGHT on) and waits for the pick to settle. */
    private static void pick(int key, int steps) {
        for (int i = 0; i < steps; i++) {
            Phone.press(key);
        }
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.animActive == 0 || GameCanvas.gameState != 4, 3000);
    }

    private static void startWeights() {
        Phone.useOn(30);
        fire(1);
        Phone.waitFor(() -> GameCanvas.gameState == 4, 3000);
        assertEquals(1, GameCanvas.miniGame);
    }

    @Test
    public void weightsOverThirteenFailAndExactlyThirteenGiveItem39() {
        Phone.newGame();
        Phone.enter(49);
        Phone.give(29);
        Phone.give(30);
        Phone.walkTo(92, 90);
        assertEquals(139, GameCanvas.focusIndex);
        startWeights();
        // slot 3 (7), then slot 0 (5): over 13
        pick(Phone.RIGHT, 3);
        assertEquals(4, GameCanvas.gameState);
        pick(Phone.LEFT, 3);
        assertEquals(30, GameCanvas.gameState);
        Phone.box(3);
        assertEquals(text(139, 5), GameCanvas.lineBuffer.toString());
        Phone.fireUntilFree();
        assertTrue(GameCanvas.hasItem(29) && GameCanvas.hasItem(30));
        assertEquals(0, GameCanvas.objectTable[139][5]);
        // again: slot 0, then slot 5 (6): exactly 13
        startWeights();
        pick(Phone.RIGHT, 0);
        pick(Phone.LEFT, 1);
        assertEquals(30, GameCanvas.gameState);
        assertFalse(GameCanvas.hasItem(29) || GameCanvas.hasItem(30));
        Phone.box(3);
        assertEquals(text(139, 4), GameCanvas.lineBuffer.toString());
        Phone.press(Phone.FIRE);
        Phone.box(4);
        assertEquals(39, GameCanvas.gainedItem);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 0, 3000);
        assertEquals(39, GameCanvas.inventory[0]);
        Phone.waitFor(() -> Math.abs(GameCanvas.objectTable[139][5]) == 20, 5000);
    }
}
