/*
 * Makes item 2 from items 0 and 1, uses it on the front door (object 155) to reach the ending
 * state 41, then leaves by each soft key: left to the menu, right out of the game.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class EndingTest {
    /** From a new game: items 0 and 1 as picked up, combined into 2, used on the front door (155). */
    private static void toEnding() {
        Phone.newGame();
        Phone.give(1);
        Phone.give(0);
        Phone.press('*');
        Phone.box(6);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.box(4);
        assertEquals(2, GameCanvas.gainedItem);
        Phone.press(Phone.FIRE);
        Phone.box(0);
        assertEquals(2, GameCanvas.inventory[0]);
        Phone.walkTo(96, 84);
        Phone.press(Phone.UP);
        assertEquals(155, GameCanvas.focusIndex);
        CompanionTest.useItem(0);
        Phone.waitFor(() -> GameCanvas.gameState == 41, 3000);
    }

    @Test
    public void itemTwoOnTheFrontDoorShowsTheEndThenMenuOrExit() {
        toEnding();
        Phone.frames(5);
        // Five frames later the state is still 41, so the ending waits for a key.
        assertEquals(41, GameCanvas.gameState);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 10, 3000);

        toEnding();
        GameCanvas canvas = Phone.canvas;
        Phone.press(Phone.RIGHT_SOFT);
        // Right soft ends the loop with running 0 and turns the music off; the MIDlet then stops
        // being the current one.
        Phone.waitFor(() -> canvas.running == 0, 5000);
        assertEquals(false, Phone.get("musicOn"));
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.instance, 2000);
    }
}
