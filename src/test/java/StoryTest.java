import static org.junit.Assert.*;

import org.junit.Test;

public class StoryTest {
    /** Story i is on screen (the game paused behind it); a key returns to play. */
    static void dismiss(int i) {
        Phone.waitFor(() -> Phone.current() instanceof PuzzleCanvas && GameCanvas.gameState == 9, 40000);
        assertTrue(GameCanvas.storyScreens.cleared[i]);
        ((PuzzleCanvas) Phone.current()).keyPressed(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Phone.canvas && GameCanvas.gameState == 30, 3000);
    }

    @Test
    public void eachStoryShowsOnceAndItsClearedFlagIsKept() {
        Phone.newGame();
        // story 1: item 33 picked up in the storeroom (1,3)
        Phone.enter(29);
        Phone.walkTo(40, 80);
        assertEquals(5, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(4);
        assertFalse(GameCanvas.storyScreens.cleared[1]);
        Phone.press(Phone.FIRE);
        dismiss(1);
        assertTrue(GameCanvas.hasItem(33));
        // story 2: first entry into the secret room (2,3), from the piano room
        Phone.enter(47);
        Phone.walkTo(150, 110);
        Phone.holdUntil(Phone.RIGHT, () -> GameCanvas.gameState == 9, 5000);
        dismiss(2);
        Phone.waitFor(() -> !GameCanvas.needsRedraw, 8000);
        assertEquals(3, GameCanvas.areaY);
        // not again
        Phone.holdUntil(Phone.LEFT, () -> GameCanvas.areaY == 2, 5000);
        Phone.waitFor(() -> !GameCanvas.needsRedraw, 8000);
        Phone.holdUntil(Phone.RIGHT, () -> GameCanvas.areaY == 3, 5000);
        Phone.waitFor(() -> !GameCanvas.needsRedraw, 8000);
        Phone.frames(5);
        assertEquals(30, GameCanvas.gameState);
        assertSame(Phone.canvas, Phone.current());
        // the flags live in the story's own record store
        PuzzleCanvas next = new PuzzleCanvas();
        next.loadSaveData();
        assertArrayEquals(new boolean[]{false, true, true, false, false}, next.cleared);
    }
}
