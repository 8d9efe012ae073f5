import static org.junit.Assert.*;

import org.junit.Test;

/** The monitors 96 and 97 in the switchboard room (2,0) and their camera scripts 4 and 5. */
public class MonitorTest {
    /**
     * Looks at the monitor above room x: its text, then the script shows area (x,y) while the saved
     * camera pans away from (x0,y0) and back, and play goes on in (2,0). Returns how far the camera
     * got, across plus up.
     */
    private static int watch(int x, int script, int areaX, int areaY, int x0, int y0) {
        Phone.walkTo(x, 80);
        Phone.press(Phone.UP);
        assertEquals(92 + script, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == script, 3000);
        assertEquals(areaX, GameCanvas.areaX);
        assertEquals(areaY, GameCanvas.areaY);
        int far = 0;
        while (GameCanvas.scriptId == script) {
            far = Math.max(far, GameCanvas.cameraX3 - x0 + y0 - GameCanvas.cameraY2);
            Phone.frames(1);
        }
        Phone.waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.areaX == 2 && GameCanvas.areaY == 0 && !GameCanvas.needsRedraw, 5000);
        assertEquals(x0, GameCanvas.cameraX3);
        assertEquals(y0, GameCanvas.cameraY2);
        return far;
    }

    @Test
    public void monitor96ShowsTheBathroomWithAHintOnceAnd97TheStore() {
        Phone.newGame();
        Phone.enter(43);
        assertEquals(0, GameCanvas.objectTable[177][12]);
        assertTrue(watch(72, 4, 1, 0, -23, -8) >= 20);
        // the first time only: dialog 7, and the spot 177 in (1,0) becomes usable
        assertEquals(5, GameCanvas.currentCase);
        assertEquals(2, GameCanvas.objectTable[177][12]);
        Phone.fireUntilFree();
        assertTrue(watch(120, 5, 0, 4, -36, 0) >= 80);
        assertEquals(0, GameCanvas.currentCase);
        watch(72, 4, 1, 0, -23, -8);
        assertEquals(0, GameCanvas.currentCase);
        // back in play: the hero walks on
        Phone.walkTo(100, 130);
    }
}
