/*
 * Opens the in-game menu (state 8) with left soft and walks its entries: resume back to play, then
 * help, music and about, each left with right soft, and the last entry to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InGameMenuTest {
    private static void openMenu() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.menuSlide == 20, 5000);
    }

    @Test
    public void leftSoftOpensTheMenuWhoseEntriesResumeVisitAndLeave() {
        Phone.newGame();
        openMenu();
        Phone.choose(0);
        Phone.waitFor(() -> GameCanvas.gameState == 30, 5000);
        openMenu();
        for (int entry : new int[]{2, 3, 4}) {
            Phone.choose(entry);
            // The array maps entries 2, 3 and 4 to states 13, 6 and 16; its first two slots are
            // never indexed.
            Phone.waitFor(() -> GameCanvas.gameState == new int[]{0, 0, 13, 6, 16}[entry], 5000);
            // The return state 8 is why right soft lands back in the in-game menu, not the main
            // menu.
            assertEquals(8, GameCanvas.menuReturnState);
            Phone.press(Phone.RIGHT_SOFT);
            Phone.waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.menuSlide == 20, 5000);
        }
        Phone.choose(5);
        Phone.waitFor(() -> GameCanvas.gameState == 10, 5000);
    }
}
