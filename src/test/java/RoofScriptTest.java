/*
 * Uses item 41 on object 187 in the area reached through entry 11, once after item 19 was used on
 * object 186 and once without it. With item 19, script 11 runs, play returns to state 30, item 41
 * is gone and enemies 10 to 13 end with cooldown -1000. Without it, script 12 runs and the game
 * reaches state 40.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class RoofScriptTest {
    /**
     * On the roof, item 41 used on object 187 (the call the item bar makes, from a paused game),
     * after item 19 on object 186 or not.
     */
    private static void use41On187(boolean with19) {
        Phone.newGame();
        Phone.give(19);
        Phone.give(41);
        Phone.enter(11);
        assertEquals(3, GameCanvas.areaX);
        // applyItem is called inside Phone.paused so it sees the same game state as when the item
        // bar calls it.
        Phone.paused(() -> {
            if (with19) {
                GameCanvas.focusIndex = 186;
                GameCanvas.applyItem(19, -1);
            }
            GameCanvas.focusIndex = 187;
            GameCanvas.applyItem(41, -1);
        });
    }

    @Test
    public void afterItem19TheGuardsLeaveAndPlayGoesOn() {
        use41On187(true);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == 11, 5000);
        // The 30000 limit is longer than the first wait because the whole script must finish and
        // clear scriptId to -1.
        Phone.waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.scriptId == -1, 30000);
        assertFalse(GameCanvas.hasItem(41));
        for (int i = 10; i < 14; i++) {
            assertEquals(-1000, GameCanvas.enemies[i].cooldown);
        }
    }

    @Test
    public void withoutItTheGuardsStrikeAndTheGameIsOver() {
        use41On187(false);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == 12, 5000);
        Phone.waitFor(() -> GameCanvas.gameState == 40, 30000);
    }
}
