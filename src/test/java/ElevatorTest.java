/*
 * Two tests that start at lift door 2 on floor 1: one works the lift panel and rides to another
 * floor, and the other goes down to the kitchen, collects items 3 and 4 and tries 使用 and 组合 on
 * them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ElevatorTest {
    /** New game, hall opened, into the corridor and under the lift's door (id 2). */
    private static void toLift() {
        Phone.openHall();
        Phone.door(36);
        Phone.walkTo(400, 90);
        // liftDoor stays -1 while no panel is open, so holding UP until it turns non-negative
        // stops as soon as the door opens the panel.
        Phone.holdUntil(Phone.UP, () -> GameCanvas.liftDoor >= 0, 5000);
        assertEquals(2, GameCanvas.liftDoor);
        assertEquals(1, GameCanvas.liftFloor);
    }

    @Test
    public void theLiftPanelPicksAFloorAndRidesThere() {
        toLift();
        // right soft cancels, the door opens the panel again
        Phone.press(Phone.RIGHT_SOFT);
        // Holding UP again at the same door reopens the panel.
        assertEquals(-1, GameCanvas.liftDoor);
        Phone.hold(Phone.UP, 3);
        assertEquals(2, GameCanvas.liftDoor);
        Phone.press(Phone.UP);
        // UP raises the floor from 1 to 2; two DOWN presses then step it from 2 to 1 to 0.
        assertEquals(2, GameCanvas.liftFloor);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.liftFloor);
        Phone.press(Phone.FIRE);
        // FIRE starts the ride as a nonzero liftTimer; the wait ends once floor 0's area (0,3) is
        // drawn, and by then the panel is closed again.
        assertNotEquals(0, GameCanvas.liftTimer);
        Phone.waitFor(() -> GameCanvas.areaX == 0 && GameCanvas.areaY == 3 && !GameCanvas.needsRedraw, 8000);
        assertEquals(-1, GameCanvas.liftDoor);
    }

    @Test
    public void combiningThreeAndFourMakesFive() {
        toLift();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.areaX == 0 && !GameCanvas.needsRedraw, 8000);
        Phone.door(6);
        // the kitchen's objects 0 and 4 hand out items 4 and 3
        Phone.walkTo(44, 106);
        Phone.press(Phone.FIRE);
        Phone.fireUntilFree();
        Phone.walkTo(136, 122);
        Phone.press(Phone.FIRE);
        Phone.fireUntilFree();
        assertEquals(3, GameCanvas.inventory[0]);
        assertEquals(4, GameCanvas.inventory[1]);
        Phone.walkTo(40, 140);
        // With nothing in focus, 使用 on item 3 has no target and gives failMessage 0; each third
        // FIRE closes the message.
        assertEquals(-1, GameCanvas.focusIndex);
        Phone.press('*');
        // item 3 used on nothing: 无法使用
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.failMessage);
        Phone.press(Phone.FIRE);
        // item 3 with the pill: 无法组合
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        assertEquals(23, GameCanvas.inventory[GameCanvas.hoverIndex]);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.failMessage);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // item 3 with item 4 makes item 5
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // The second choice waits at itemMenuStage 2 on hoverIndex 1, which holds item 4, so the
        // next FIRE combines items 3 and 4.
        assertEquals(2, GameCanvas.itemMenuStage);
        assertEquals(1, GameCanvas.hoverIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 4, 3000);
        assertEquals(5, GameCanvas.gainedItem);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 0, 3000);
        assertEquals(5, GameCanvas.inventory[0]);
        assertFalse(GameCanvas.hasItem(3));
        assertFalse(GameCanvas.hasItem(4));
    }
}
