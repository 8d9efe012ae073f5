import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {
    @Test
    public void startRunsTheLoadingStepsThenTheMusicPromptTheTitleAndTheMenu() {
        GameCanvas canvas = Phone.boot();
        assertSame(canvas, Phone.current());
        Phone.waitFor(() -> GameCanvas.delay == 1, 5000);
        Phone.waitFor(() -> GameCanvas.delay == 5, 20000);
        assertNotNull(GameCanvas.actors);
        assertNotNull(GameCanvas.effects[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.delay == 7, 2000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.delay == 10 && GameCanvas.menuSelection == 20, 5000);
        for (int i = 0; i < 6; i++) {
            assertEquals(37 + 33 * i, GameCanvas.menuItemY[i]);
        }
    }
}
