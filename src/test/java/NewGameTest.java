import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void startShowsTheIntroDialogsThenTheHeroInTheHallWithOnePill() {
        Phone.startNewGame();
        assertEquals(2, GameCanvas.dialogIndex);
        // a line of 130 characters pages sixteen at a time, the speaker's picture beside each page
        GameCanvas.lineBuffer = new StringBuffer("文字".repeat(65));
        Phone.frames(2);
        int picture = Phone.screen(10, 120);
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.FIRE);
        }
        assertEquals(128, GameCanvas.textOffset);
        Phone.frames(2);
        assertEquals(picture, Phone.screen(10, 120));
        Phone.press(Phone.FIRE);
        Phone.box(7);
        assertEquals(15, GameCanvas.dialogIndex);
        Phone.press(Phone.FIRE);
        Phone.box(0);
        assertEquals(1, GameCanvas.areaX);
        assertEquals(6, GameCanvas.areaY);
        assertEquals(50, GameCanvas.player.posX >> 8);
        assertEquals(150, GameCanvas.player.posY >> 8);
        assertEquals(23, GameCanvas.inventory[0]);
        assertEquals(-1, GameCanvas.inventory[1]);
        assertEquals(1, GameCanvas.pillCount);
    }

    @Test
    public void theHeroWalksRunsOnARepeatedPressAndStopsAtWalls() {
        Phone.newGame();
        int x = Phone.roomX();
        Phone.down(Phone.RIGHT);
        Phone.frames(6);
        assertEquals(1, GameCanvas.player.pose);
        Phone.up(Phone.RIGHT);
        Phone.frames(8);
        assertTrue(Phone.roomX() > x);
        // a quick tap and a press again within five frames runs
        Phone.down(Phone.RIGHT);
        Phone.up(Phone.RIGHT);
        Phone.down(Phone.RIGHT);
        Phone.frames(3);
        assertEquals(2, GameCanvas.player.pose);
        Phone.up(Phone.RIGHT);
        Phone.frames(3);
        // the black tiles of the left wall stop the hero before the screen edge
        int[] last = {-1, 0};
        Phone.holdUntil(Phone.LEFT, () -> {
            int now = Phone.roomX();
            last[1] = now == last[0] ? last[1] + 1 : 0;
            last[0] = now;
            return last[1] >= 3;
        }, 8000);
        assertTrue(Phone.roomX() >= 16);
    }
}
