/*
 * Each test starts a new game, enters an area and walks the player into place with Phone helpers.
 * It then holds a direction key until a row of GameCanvas.objectTable changes, and checks the
 * cells that the push wrote. The first test also checks order: crate 19 cannot move until crate 18
 * has been pushed. The second test sets storyScreens.cleared[2] first and expects the coffin's
 * text once its push ends.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PushTest {
    @Test
    public void holdingTowardACrateSlidesItToItsTargetAndTheLastCrateWaitsForItsNeighbour() {
        Phone.newGame();
        Phone.enter(29);
        assertEquals(3, GameCanvas.areaY);
        // crate 13 (push left, target col 5 = -16): no text follows for crates 13-19
        Phone.walkTo(140, 150);
        Phone.walkTo(140, 126);
        Phone.walkTo(100, 126);
        // Holds LEFT until crate 13's column 12 reads 0, giving up after the limit of 5000, so a
        // crate that never arrives fails the test instead of hanging.
        Phone.holdUntil(Phone.LEFT, () -> GameCanvas.objectTable[13][12] == 0, 5000);
        assertEquals(-16, GameCanvas.objectTable[13][5]);
        assertEquals(0, GameCanvas.currentCase);
        // crate 19 cannot be pushed up before crate 18 went right
        Phone.walkTo(120, 156);
        // Holding UP for 20 while crate 18 is still in place must leave row 19, column 6 at 0.
        Phone.hold(Phone.UP, 20);
        assertEquals(0, GameCanvas.objectTable[19][6]);
        Phone.walkTo(140, 106);
        Phone.holdUntil(Phone.LEFT, () -> GameCanvas.objectTable[18][12] == 0, 5000);
        assertEquals(-16, GameCanvas.objectTable[18][5]);
        // Once crate 18 has gone, row 19 column 13 must read 12 before the next push is tried.
        assertEquals(12, GameCanvas.objectTable[19][13]);
        Phone.walkTo(120, 156);
        Phone.holdUntil(Phone.UP, () -> GameCanvas.objectTable[19][12] == 0, 5000);
        assertEquals(-16, GameCanvas.objectTable[19][6]);
    }

    @Test
    public void aCoffinPushedHomeShowsItsText() {
        Phone.newGame();
        GameCanvas.storyScreens.cleared[2] = true;
        Phone.enter(41);
        Phone.walkTo(150, 110);
        Phone.walkTo(150, 80);
        // The push is over when currentCase turns 7, the case that shows the coffin's text.
        Phone.holdUntil(Phone.LEFT, () -> GameCanvas.currentCase == 7, 5000);
        assertEquals(-5, GameCanvas.objectTable[115][5]);
        assertEquals(0, GameCanvas.objectTable[115][12]);
        // Waits for moveCount 0 so lineBuffer holds the whole line before it is compared.
        Phone.waitFor(() -> GameCanvas.moveCount == 0, 3000);
        // Builds the expected text from row 115 column 14 rather than a fixed string.
        assertEquals("文字" + GameCanvas.objectTable[115][14] + "之2", GameCanvas.lineBuffer.toString());
        Phone.fireUntilFree();
    }
}
