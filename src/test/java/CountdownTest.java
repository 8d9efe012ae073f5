import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

public class CountdownTest {
    /** Picks an item in the bar (opened if need be) and runs 使用 on it. */
    static void useItem(int item) {
        if (GameCanvas.currentCase != 6) {
            Phone.press('*');
        }
        Phone.box(6);
        while (GameCanvas.hoverIndex > 0) {
            Phone.press(Phone.UP);
        }
        for (int i = 0; GameCanvas.inventory[GameCanvas.hoverIndex] != item; i++) {
            assertTrue(i < GameCanvas.inventory.length);
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
    }

    /** New game with item 51 picked up: its hint starts the flashback, which ends with story 3. */
    static void newGameWith51() {
        Phone.newGame();
        Phone.give(51);
        Phone.press(Phone.FIRE);
        Phone.box(5);
        Phone.press(Phone.FIRE);
        BossTest.leaveStory();
    }

    /** Wears item 51 in (0,4): script 7 brings her in, script 13 starts the countdown, script 14 ends with story 4. */
    static void startTheShowdown() {
        useItem(51);
        assertTrue(GameCanvas.battleActive);
        assertTrue(GameCanvas.scriptCountdown > 0 && GameCanvas.scriptCountdown <= 20);
        Phone.waitFor(() -> GameCanvas.scriptId == 7, 5000);
        Phone.waitFor(() -> GameCanvas.scriptId == 13, 20000);
        assertEquals(100, GameCanvas.actorHealth);
        assertEquals(6, GameCanvas.cutsceneMode);
        Phone.waitFor(() -> GameCanvas.scriptId == 14, 20000);
        BossTest.leaveStory();
    }

    /** Whether the HUD box shows the given time, as paint draws it. */
    private static boolean hudShows(String time) {
        Image want = Image.createImage(30, 22);
        Graphics g = want.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 30, 22);
        g.setColor(0xFF0000);
        g.setFont(Font.getFont(0, 0, 0));
        g.drawString(time, 5, 3, 0);
        int[] a = new int[26 * 18];
        int[] b = new int[26 * 18];
        want.getRGB(a, 0, 26, 2, 2, 26, 18);
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(b, 0, 26, 33, 162, 26, 18);
        for (int i = 0; i < a.length; i++) {
            if ((a[i] & 0xFFFFFF) != (b[i] & 0xFFFFFF)) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theShowdownStartsACountdownShownInTheHudThatEndsTheGameAtZero() {
        newGameWith51();
        Phone.enter(10);
        assertEquals(-1, GameCanvas.countdownTimer);
        startTheShowdown();
        assertTrue(GameCanvas.countdownActive);
        int t = GameCanvas.countdownTimer;
        assertTrue(t <= 3000 && t > 2900);
        Phone.waitFor(() -> GameCanvas.countdownTimer < t - 5, 3000);
        // it stands still while a box is open
        Phone.press('*');
        Phone.box(6);
        int held = GameCanvas.countdownTimer;
        Phone.frames(5);
        assertEquals(held, GameCanvas.countdownTimer);
        Phone.press('*');
        Phone.box(0);
        // time runs out, as if 4 minutes passed: m:ss in the HUD, then game over at 0
        Phone.paused(() -> GameCanvas.countdownTimer = 20);
        Phone.waitFor(() -> hudShows("0:01"), 3000);
        Phone.waitFor(() -> GameCanvas.gameState == 40, 3000);
        assertEquals(0, GameCanvas.countdownTimer);
    }
}
