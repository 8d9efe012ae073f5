/*
 * Pauses play twice, once with right soft and once by showing another screen over the canvas, and
 * checks that right soft alone resumes to play (state 30) both times.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

public class PauseTest {
    @Test
    public void rightSoftAndHidingTheCanvasPauseUntilRightSoft() {
        GameCanvas canvas = Phone.newGame();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 9, 2000);
        assertEquals(30, GameCanvas.resumeState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 30, 2000);

        Display display = Display.getDisplay(Game.instance);
        // Showing a different Displayable, as an incoming call does, hides the canvas and pauses
        // it.
        display.setCurrent(new Form("call"));
        Phone.waitFor(() -> GameCanvas.gameState == 9, 2000);
        display.setCurrent(canvas);
        Phone.waitFor(() -> Phone.current() == canvas, 2000);
        Phone.frames(3);
        // Showing the canvas again keeps it paused; only the right soft resumes.
        assertEquals(9, GameCanvas.gameState);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 30, 2000);
    }
}
