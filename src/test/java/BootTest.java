import static org.junit.Assert.*;

import org.junit.Test;

public class BootTest {
    @Test
    public void startCreatesTheCanvasMakesItCurrentAndRunsItsLoop() {
        GameCanvas canvas = Phone.boot();
        assertSame(canvas, Phone.current());
        Phone.waitFor(() -> GameCanvas.delay != 0, 5000);
        assertNotEquals(0, canvas.lastState);
    }
}
