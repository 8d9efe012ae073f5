import static org.junit.Assert.*;

import org.junit.Test;

public class CompanionTest {
    /** Uses inventory entry n on the focused object through its menu's 道具 and 使用. */
    static void useItem(int n) {
        Phone.press(Phone.FIRE);
        Phone.box(2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.box(6);
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    /** Holds a key while the companion is in control until the condition holds. */
    static void steer(int key, java.util.function.BooleanSupplier until) {
        Phone.holdUntil(key, until, 10000);
    }

    static int cx() {
        return GameCanvas.companion.posX >> 8;
    }

    static int cy() {
        return GameCanvas.companion.posY >> 8;
    }

    /** New game; items 8 and 9 as picked up; into the toilet (1,2); 8 fed to the dog, 9 fitted at 38. */
    static void joinCompanion() {
        Phone.newGame();
        Phone.give(9);
        Phone.give(8);
        Phone.enter(24);
        assertEquals(2, GameCanvas.areaY);
        Phone.walkTo(104, 84);
        assertEquals(156, GameCanvas.focusIndex);
        useItem(0);
        Phone.waitFor(() -> GameCanvas.currentCase == 3, 3000);
        assertEquals(2, GameCanvas.objectTable[156][11]);
        Phone.fireUntilFree();
        assertNull(GameCanvas.companion);
        Phone.walkTo(40, 80);
        Phone.press(Phone.UP);
        assertEquals(38, GameCanvas.focusIndex);
        useItem(1);
        Phone.box(0);
        assertEquals(1, GameCanvas.bonus[0]);
        // 调查 in state 2 asks; yes runs event 38, which starts script 2
        Phone.press(Phone.FIRE);
        Phone.box(3);
        Phone.press(Phone.FIRE);
        Phone.box(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == 2, 3000);
        assertNotNull(GameCanvas.companion);
        Phone.waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.scriptId == -1, 20000);
        Phone.fireUntilFree();
    }

    @Test
    public void theCompanionJoinsSwitchesFetchesFromTheVentAndHandsItOver() {
        joinCompanion();
        // the hero does not fit the vent opening at the top edge of columns 3-4
        Phone.walkTo(64, 80);
        Phone.hold(Phone.UP, 15);
        assertEquals(2, GameCanvas.areaY);
        // '0' hands control to the companion, who does
        Phone.press('0');
        assertEquals(1, GameCanvas.controlledHero);
        steer(cx() > 64 ? Phone.LEFT : Phone.RIGHT, () -> Math.abs(cx() - 64) <= 3);
        steer(Phone.UP, () -> GameCanvas.areaY == 1);
        Phone.waitFor(() -> !GameCanvas.needsRedraw, 8000);
        // in the vent only the duct (tile 7) carries it
        Phone.hold(Phone.LEFT, 10);
        assertTrue(cx() >= 128);
        steer(Phone.UP, () -> cy() <= 75);
        steer(Phone.LEFT, () -> GameCanvas.focusIndex == 157);
        Phone.press(Phone.FIRE);
        Phone.box(4);
        Phone.press(Phone.FIRE);
        Phone.box(0);
        assertEquals(7, GameCanvas.companion.stamina);
        assertFalse(GameCanvas.hasItem(7));
        // away from the hero '0' does not switch back
        Phone.press('0');
        assertEquals(1, GameCanvas.controlledHero);
        steer(Phone.RIGHT, () -> cx() >= 134);
        steer(Phone.DOWN, () -> GameCanvas.areaY == 2);
        Phone.waitFor(() -> !GameCanvas.needsRedraw, 8000);
        Phone.press('0');
        assertEquals(0, GameCanvas.controlledHero);
        Phone.box(4);
        assertEquals(7, GameCanvas.gainedItem);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 5, 3000);
        assertTrue(GameCanvas.hasItem(7));
        assertEquals(-1, GameCanvas.companion.stamina);
        Phone.fireUntilFree();
        // pushing sideways, down or up, it heads for the spot of that walking direction
        int[][] spots = {{16, 18, -2}, {17, 5, -15}, {18, -5, 10}};
        Phone.paused(() -> {
            for (int[] s : spots) {
                GameCanvas.player.pose = s[0];
                GameCanvas.player.flags[0] = true;
                GameCanvas.companion.slideCount = 0;
                GameCanvas.companion.posX = (GameCanvas.player.posX >> 8) + s[1] << 8;
                GameCanvas.companion.posY = (GameCanvas.player.posY >> 8) + s[2] + 30 << 8;
                GameCanvas.companion.followTarget();
                assertEquals("push pose " + s[0], 5, GameCanvas.companion.pose);
            }
        });
    }
}
