import static org.junit.Assert.*;

import org.junit.Test;

/** The book slots 100-104 of the library (2,1); slot i stands at room x 56 + 16 i. */
public class LibraryTest {
    private static void face(int slot) {
        Phone.walkTo(56 + 16 * slot, 80);
        Phone.press(Phone.UP);
        assertEquals(100 + slot, GameCanvas.focusIndex);
    }

    /** Takes the book out of a slot: its text, the question, yes, the pick-up. */
    private static void take(int slot) {
        face(slot);
        Phone.press(Phone.FIRE);
        Phone.fireUntilFree();
    }

    /** Puts a book into a slot through the slot's menu (道具) and the item bar (use). */
    private static void put(int slot, int book) {
        face(slot);
        Phone.useOn(book);
        Phone.box(7);
        assertEquals(book, GameCanvas.enteredCode[slot]);
        assertFalse(GameCanvas.hasItem(book));
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.moveCount == 0, 3000);
        Phone.frames(3);
    }

    /** New game, into the library, all five books taken out of their slots. */
    private static void takeAll() {
        Phone.newGame();
        Phone.enter(44);
        for (int i = 0; i < 5; i++) {
            take(i);
            assertEquals(43 + i, GameCanvas.inventory[0]);
            assertEquals(2, GameCanvas.objectTable[100 + i][12]);
        }
    }

    @Test
    public void booksInTheOrder4546434744OpenTheShelfAndCanBeTakenOutBeforehand() {
        takeAll();
        put(0, 47);
        take(0);
        assertTrue(GameCanvas.hasItem(47));
        assertEquals(0, GameCanvas.enteredCode[0]);
        int[] order = {45, 46, 43, 47, 44};
        for (int i = 0; i < 5; i++) {
            put(i, order[i]);
        }
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
        for (int r = 100; r < 105; r++) {
            assertEquals(0, GameCanvas.objectTable[r][12]);
        }
        Phone.waitFor(() -> GameCanvas.objectTable[104][5] == -32 && GameCanvas.objectTable[101][5] == 16, 5000);
    }

    @Test
    public void aWrongOrderHandsAllBooksBack() {
        takeAll();
        for (int i = 0; i < 5; i++) {
            put(i, 43 + i);
        }
        assertEquals("文字81之3", GameCanvas.lineBuffer.toString());
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
        for (int i = 0; i < 5; i++) {
            assertTrue(GameCanvas.hasItem(43 + i));
            assertEquals(2, GameCanvas.objectTable[100 + i][12]);
        }
        Phone.fireUntilFree();
    }
}
