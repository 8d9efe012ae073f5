import static org.junit.Assert.*;

import org.junit.Test;

public class AimTest {
    @Test
    public void anEquippedItemAimsAndShootsAndAHitGuardOpensItsLift() {
        Phone.newGame();
        Phone.give(13);
        // equip through the item bar: 使用 on item 13
        Phone.press('*');
        Phone.box(6);
        assertEquals(13, GameCanvas.inventory[GameCanvas.hoverIndex]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, GameCanvas.aimTool);
        Phone.press('*');
        Phone.box(0);
        // into the corridor (0,3) while guard 0 walks away, then stand below and right of its beat
        Phone.waitFor(() -> GameCanvas.enemies[0].flags[0] && GameCanvas.enemies[0].posX >> 8 < 320, 20000);
        Phone.enter(15);
        Phone.walkTo(470, 160);
        Phone.walkTo(452, 160);
        assertEquals(-1, GameCanvas.focusIndex);
        assertTrue(GameCanvas.player.flags[0]);
        assertEquals(2, GameCanvas.doorTable[11][3]);
        // FIRE raises the hand and the cursor; an arrow moves the cursor
        Phone.waitFor(() -> GameCanvas.enemies[0].posX >> 8 >= 340, 20000);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.aimState);
        int y = GameCanvas.aimPoints[5];
        Phone.press(Phone.DOWN);
        assertTrue(GameCanvas.aimPoints[5] > y);
        assertEquals(1, GameCanvas.aimState);
        // FIRE shoots; the guard is hit and the lift door it guards opens
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.aimState == 0, 2000);
        assertTrue(GameCanvas.enemies[0].cooldown < -900);
        Phone.waitFor(() -> GameCanvas.doorTable[11][3] == 0, 2000);
        assertEquals(0, GameCanvas.currentCase);
    }
}
