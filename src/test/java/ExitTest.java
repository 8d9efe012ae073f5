/*
 * Takes the phone from the main menu through its exit entry and checks that the canvas loop stops,
 * music is off and its players are gone before the MIDlet gives up the display.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitEndsTheLoopAndTheMidlet() {
        GameCanvas canvas = Phone.toMainMenu(Phone.LEFT_SOFT);
        assertSame(Game.instance, MIDletBridge.getCurrentMIDlet());
        Phone.choose(5);
        Phone.waitFor(() -> canvas.running == 0, 5000);
        // A few frames after the loop counter drops to zero let the shutdown clear the music
        // state.
        Phone.frames(3);
        assertEquals(false, Phone.get("musicOn"));
        assertNull(GameCanvas.players);
        // notifyDestroyed hands the phone back to the emulator's launcher
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Game.instance, 2000);
    }
}
