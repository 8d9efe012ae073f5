/*
 * Each test reaches the main menu with music declined, picks one entry, checks its screen and goes
 * back with right soft, waiting until the menu has slid fully in.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu's help, about and music screens, each left again with the right soft key. */
public class MenuTest {
    private static void backToMenu() {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 10 && GameCanvas.menuSlide == 20, 5000);
    }

    @Test
    public void helpShowsTheTextAndTurnsPages() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.choose(2);
        // the help state is set before its text is read: wait for both
        Phone.waitFor(() -> GameCanvas.gameState == 13 && GameCanvas.helpText != null, 5000);
        assertTrue(GameCanvas.helpText.startsWith("【按键】"));
        Phone.frames(2);
        // More than one page of help is needed for DOWN to have a page to turn to.
        assertTrue(Painter.lastTextPage > 0);
        Phone.press(Phone.DOWN);
        assertEquals(1, Painter.textPage);
        Phone.press(Phone.UP);
        // Two UP presses from page 1 still end on page 0, so paging stops at the first page.
        Phone.press(Phone.UP);
        assertEquals(0, Painter.textPage);
        backToMenu();
    }

    @Test
    public void aboutShowsTheAppInfo() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.choose(4);
        Phone.waitFor(() -> GameCanvas.gameState == 16, 5000);
        backToMenu();
    }

    @Test
    public void musicTurnsOnAndOffAndStepsTheVolumeByTen() {
        Phone.toMainMenu(Phone.RIGHT_SOFT);
        Phone.choose(3);
        Phone.waitFor(() -> GameCanvas.gameState == 6, 5000);
        // musicOn is private, so it is read by reflection.
        boolean was = (Boolean) Phone.get("musicOn");
        Phone.press(Phone.FIRE);
        assertNotEquals(was, Phone.get("musicOn"));
        // RIGHT on the on/off row toggles it back as well.
        Phone.press(Phone.RIGHT);
        assertEquals(was, Phone.get("musicOn"));
        // DOWN moves to the volume row, where LEFT and RIGHT step by 10.
        Phone.press(Phone.DOWN);
        int volume = GameCanvas.musicVolume;
        Phone.press(Phone.LEFT);
        assertEquals(volume - 10, GameCanvas.musicVolume);
        Phone.press(Phone.RIGHT);
        assertEquals(volume, GameCanvas.musicVolume);
        Phone.press(Phone.UP);
        // Music is left on so that going back to the menu loads the wanted track into the player
        // array.
        if (!(Boolean) Phone.get("musicOn")) {
            Phone.press(Phone.FIRE);
        }
        backToMenu();
        Phone.frames(3);
        assertNotNull(GameCanvas.players[GameCanvas.wantedTrack]);
    }
}
