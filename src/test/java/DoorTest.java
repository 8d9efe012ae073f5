import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class DoorTest {
    @Test
    public void aDoorLoadsTheNextRoomMarksItVisitedAndAutosavesSlotZero() throws Exception {
        Phone.openHall();
        assertFalse(GameCanvas.visited[10]);
        Phone.walkTo(96, 90);
        Phone.holdUntil(Phone.UP, () -> GameCanvas.needsRedraw, 5000);
        Phone.waitFor(() -> !GameCanvas.needsRedraw && Painter.spareImage != null, 8000);
        assertEquals(1, GameCanvas.areaX);
        assertEquals(4, GameCanvas.areaY);
        assertTrue(GameCanvas.visited[10]);
        RecordStore store = RecordStore.openRecordStore("shenfa_beauty", false);
        byte[] slot0 = store.getRecord(1);
        store.closeRecordStore();
        assertEquals(1, slot0[1246]);
        assertEquals(4, slot0[1247]);
        // the corridor is wider than the screen: walking scrolls it
        int camera = GameCanvas.cameraX2;
        Phone.walkTo(Phone.roomX() + 96, Phone.roomY());
        assertTrue(GameCanvas.cameraX2 > camera);
    }

    @Test
    public void theFloorMapShowsTheFloorsAndReturns() {
        Phone.newGame();
        Phone.press('#');
        Phone.waitFor(() -> GameCanvas.delay == 31, 2000);
        assertEquals(1, GameCanvas.floor);
        Phone.press(Phone.UP);
        assertEquals(2, GameCanvas.floor);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(0, GameCanvas.floor);
        Phone.press('#');
        Phone.waitFor(() -> GameCanvas.delay == 30, 2000);
    }
}
