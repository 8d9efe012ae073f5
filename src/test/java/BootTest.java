/*
 * Two JUnit tests on start-up: one boots the MIDlet and follows gameState from loading through
 * states 1, 5 and 7 to the menu at 10, and the other checks that SpriteFrames.read builds the same
 * arrays from actor.bin whether its stream returns whole buffers or one byte per read.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import org.junit.Test;

public class BootTest {
    @Test
    public void startRunsTheLoadingStepsThenTheMusicPromptTheTitleAndTheMenu() {
        GameCanvas canvas = Phone.boot();
        assertSame(canvas, Phone.current());
        Phone.waitFor(() -> GameCanvas.gameState == 1, 5000);
        Phone.waitFor(() -> GameCanvas.gameState == 5, 20000);
        assertNotNull(GameCanvas.actors);
        assertNotNull(GameCanvas.effects[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 7, 2000);
        Phone.press(Phone.LEFT_SOFT);
        // Waiting for menuSlide 20 as well as state 10 lets the slide finish before menuItemY is
        // read; the items then sit 33 apart, e.g. item 0 at 37 and item 5 at 202.
        Phone.waitFor(() -> GameCanvas.gameState == 10 && GameCanvas.menuSlide == 20, 5000);
        for (int i = 0; i < 6; i++) {
            assertEquals(37 + 33 * i, GameCanvas.menuItemY[i]);
        }
    }

    @Test
    public void actorBinReadsTheSameWhenItsStreamHandsOverOneByteAtATime() throws Exception {
        byte[] data = GameCanvas.class.getResourceAsStream("/data/actor.bin").readAllBytes();
        DataInputStream whole = new DataInputStream(new ByteArrayInputStream(data));
        DataInputStream trickle = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Capping len at 1 makes each bulk read hand over at most one byte, so a reader
                // that relied on one read call filling its buffer would differ from the whole
                // stream.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        int count = whole.readUnsignedShort();
        assertEquals(count, trickle.readUnsignedShort());
        for (int i = 0; i < count; i++) {
            SpriteFrames a = new SpriteFrames(), b = new SpriteFrames();
            a.read(whole);
            b.read(trickle);
            assertArrayEquals(a.frameParts, b.frameParts);
            assertArrayEquals(a.pivots, b.pivots);
            assertArrayEquals(a.poseFrames, b.poseFrames);
            assertArrayEquals(a.poseMotion, b.poseMotion);
        }
    }
}
