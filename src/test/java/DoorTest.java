/*
 * Two tests of moving around: a door loads the next room, marks it visited and writes save slot 0,
 * and the '#' key opens a floor map whose floor is picked with UP and DOWN.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class DoorTest {
    @Test
    public void aDoorLoadsTheNextRoomMarksItVisitedAndAutosavesSlotZero() throws Exception {
        Phone.openHall();
        assertFalse(GameCanvas.visited[10]);
        Phone.walkTo(96, 90);
        // needsRedraw turning true shows the room change has begun; the next wait lets it end with
        // the new room image built.
        Phone.holdUntil(Phone.UP, () -> GameCanvas.needsRedraw, 5000);
        Phone.waitFor(() -> !GameCanvas.needsRedraw && Painter.roomImage != null, 8000);
        assertEquals(1, GameCanvas.areaX);
        assertEquals(4, GameCanvas.areaY);
        assertTrue(GameCanvas.visited[10]);
        RecordStore store = RecordStore.openRecordStore("shenfa_beauty", false);
        byte[] slot0 = store.getRecord(1);
        store.closeRecordStore();
        // Bytes 1246 and 1247 of record 1 hold the area, here (1,4).
        assertEquals(1, slot0[1246]);
        assertEquals(4, slot0[1247]);
        // the corridor is wider than the screen: walking scrolls it
        int camera = GameCanvas.cameraX;
        Phone.walkTo(Phone.roomX() + 96, Phone.roomY());
        assertTrue(GameCanvas.cameraX > camera);
    }

    @Test
    public void theFloorMapShowsTheFloorsAndReturns() {
        GameCanvas canvas = Phone.newGame();
        Phone.press('#');
        Phone.waitFor(() -> GameCanvas.gameState == 31, 2000);
        assertEquals(1, GameCanvas.floor);
        // rooms not yet seen are filled grey: the bar (1,7) is, the hall (1,6) is not
        Image shot = Image.createImage(176, 208);
        // Painting straight into a 176x208 image lets single pixels be sampled: (125,130) lies in
        // the bar and (92,113) in the hall.
        canvas.paint(shot.getGraphics());
        int[] bar = new int[1], hall = new int[1];
        shot.getRGB(bar, 0, 1, 125, 130, 1, 1);
        shot.getRGB(hall, 0, 1, 92, 113, 1, 1);
        assertEquals(0x868686, bar[0] & 0xffffff);
        assertNotEquals(0x868686, hall[0] & 0xffffff);
        Phone.press(Phone.UP);
        assertEquals(2, GameCanvas.floor);
        // The floor stops at 0: from 2, the four presses give 1, 0, 0, 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.floor);
        Phone.press('#');
        Phone.waitFor(() -> GameCanvas.gameState == 30, 2000);
    }
}
