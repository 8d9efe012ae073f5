import static org.junit.Assert.*;

import org.junit.Test;

public class ItemBarTest {
    private static void fireAndDismiss(int message) {
        Phone.press(Phone.FIRE);
        assertEquals("strength " + GameCanvas.player.strength + " pills " + GameCanvas.pillCount + " stage " + GameCanvas.itemMenuStage + " action " + GameCanvas.itemAction + " slot " + GameCanvas.selectedSlot + " mc " + GameCanvas.moveCount, message, GameCanvas.failMessage);
        Phone.press(Phone.FIRE);
        assertEquals(-1, GameCanvas.failMessage);
    }

    @Test
    public void usingInspectingAndCombiningThePillWithTheirRefusals() {
        Phone.newGame();
        Phone.press('*');
        Phone.box(6);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.itemMenuStage);
        // use: 体力值满 at full strength
        fireAndDismiss(6);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.itemMenuStage);
        // combine: 道具不足 with one item
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        fireAndDismiss(2);
        Phone.press(Phone.FIRE);
        // inspect: the description from obj.txt
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameCanvas.itemMenuStage);
        assertEquals("药丸的说明。", GameCanvas.lineBuffer.toString());
        // a description of 130 characters scrolls four lines of seven at a time to its end
        GameCanvas.lineBuffer = new StringBuffer("说明".repeat(65));
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(112, GameCanvas.textOffset);
        // its last page has the up arrow
        Phone.waitFor(() -> Phone.screen(148, 97) == 0x7b6a52, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameCanvas.itemMenuStage);
        // use when hurt: the last pill goes, then the bar finds nothing: 暂无道具
        GameCanvas.player.strength = 150;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameCanvas.pillCount);
        assertEquals(-1, GameCanvas.inventory[0]);
        Phone.box(0);
        Phone.press('*');
        Phone.waitFor(() -> GameCanvas.currentCase == 6 && GameCanvas.failMessage == 3, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 0, 3000);
    }
}
