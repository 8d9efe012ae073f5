/*
 * The first test saves from the menu, then changes doorTable and inventory, then picks Continue.
 * Matching the values from before the save proves they came back from the save. The second test
 * expects a refusal, saveResult 2, when it saves right after startNewGame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SaveContinueTest {
    @Test
    public void aMenuSaveBeforeAnyDoorIsWhatContinueLoads() {
        Phone.newGame();
        Phone.hold(Phone.RIGHT, 6);
        // Shifting right by 8 keeps only the whole part of each position, so a fractional
        // difference cannot fail the comparison.
        int x = GameCanvas.player.posX >> 8, y = GameCanvas.player.posY >> 8;
        // A marker written before the save and cleared again before Continue; only a restore from
        // the save brings back the 5.
        GameCanvas.doorTable[30][3] = 5;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.menuSlide == 20, 5000);
        Phone.choose(1);
        assertEquals(1, GameCanvas.saveResult);
        Phone.choose(5);
        Phone.waitFor(() -> GameCanvas.gameState == 10 && GameCanvas.menuSlide == 20, 5000);
        GameCanvas.doorTable[30][3] = 0;
        // Cleared after the save, so the 23 expected at the end must come from loading.
        GameCanvas.inventory[0] = -1;
        Phone.choose(1);
        Phone.waitFor(() -> GameCanvas.gameState == 30, 5000);
        assertEquals(1, GameCanvas.areaX);
        assertEquals(6, GameCanvas.areaY);
        assertEquals(x, GameCanvas.player.posX >> 8);
        assertEquals(y, GameCanvas.player.posY >> 8);
        assertEquals(23, GameCanvas.inventory[0]);
        assertEquals(5, GameCanvas.doorTable[30][3]);
    }

    @Test
    public void saveIsRefusedWhileADialogIsOpen() {
        Phone.startNewGame();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.menuSlide == 20, 5000);
        Phone.choose(1);
        assertEquals(2, GameCanvas.saveResult);
    }
}
