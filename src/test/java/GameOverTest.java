/*
 * Kills the hero twice in the room beyond door 36: left soft on the game-over state 40 reloads the
 * save made at that door with full strength, and right soft goes to the main menu, state 10.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {
    @Test
    public void atNoStrengthRetryReloadsTheDoorsAutosaveAndNoGoesToTheMenu() {
        Phone.openHall();
        Phone.door(36);
        int x = Phone.roomX();
        Phone.walkTo(x + 40, 120);
        GameCanvas.player.strength = 0;
        Phone.waitFor(() -> GameCanvas.gameState == 40, 3000);
        Phone.press(Phone.LEFT_SOFT);
        // Waiting for needsRedraw to clear makes sure the reloaded room is in place before its
        // position is compared.
        Phone.waitFor(() -> GameCanvas.gameState == 30 && !GameCanvas.needsRedraw, 8000);
        assertEquals(4, GameCanvas.areaY);
        assertEquals(x, Phone.roomX());
        assertEquals(200, GameCanvas.player.strength);

        GameCanvas.player.strength = 0;
        Phone.waitFor(() -> GameCanvas.gameState == 40, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 10, 3000);
    }
}
