/*
 * Covers the three outcomes of pressing FIRE at an object: its action menu and text followed by a
 * script, a yes answer that runs an event, and a pick-up that lands in the inventory.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class InteractTest {
    /** New game, hall opened, through the corridor into the bar (1,7). */
    private static void toBar() {
        Phone.openHall();
        Phone.door(36);
        Phone.door(33);
        assertEquals(7, GameCanvas.areaY);
    }

    @Test
    public void fireAtTheFrontDoorOpensItsMenuWhose调查ShowsTheTextThenItsScript() {
        Phone.newGame();
        Phone.walkTo(96, 84);
        // UP turns the hero to face the door, which makes object 155 the focus.
        Phone.press(Phone.UP);
        assertEquals(155, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(2);
        assertEquals(0, GameCanvas.choiceCursor);
        // RIGHT then LEFT leaves the cursor back on entry 0 before it is confirmed.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.box(3);
        assertEquals("文字0之1", GameCanvas.lineBuffer.toString());
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == 1, 3000);
        Phone.waitFor(() -> GameCanvas.gameState == 30, 30000);
        // Script 1 clears the lock column of door row 36, opening the hall's exit.
        assertEquals(0, GameCanvas.doorTable[36][3]);
    }

    @Test
    public void yesToAQuestionRunsItsEvent() {
        toBar();
        Phone.walkTo(56, 80);
        Phone.press(Phone.UP);
        assertEquals(86, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(3);
        Phone.press(Phone.FIRE);
        Phone.box(1);
        assertEquals("文字36之2", GameCanvas.lineBuffer.toString());
        Phone.press(Phone.FIRE);
        // Column 11 of object 86 reaching 4 shows that the event ran.
        Phone.waitFor(() -> GameCanvas.objectTable[86][11] == 4, 3000);
        assertEquals(1, GameCanvas.enteredCode[0]);
        Phone.fireUntilFree();
    }

    @Test
    public void pickingUpShowsTheItemThenAddsItToTheInventory() {
        toBar();
        Phone.walkTo(120, 140);
        assertEquals(31, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(4);
        assertEquals(10, GameCanvas.gainedItem);
        assertEquals("物品10", GameCanvas.itemNames[10]);
        // The object is taken out of the room as soon as the item box shows.
        assertEquals(-1, GameCanvas.objectTable[31][0]);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 0, 3000);
        assertEquals(10, GameCanvas.inventory[0]);
        // The new item goes to slot 0 and the starting pill moves to slot 1.
        assertEquals(23, GameCanvas.inventory[1]);
    }
}
