/*
 * toggle walks under a switch, faces it and answers its boxes 3, 1 and 7, then close lets the code
 * check run. The tests then compare objectTable columns 11 and 12, enteredCode and lineBuffer
 * against expected values; text builds an expected line from a row's column 14. Each area is
 * entered fresh, because re-entering it resets the switches, as the second and fourth tests check.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The wall-switch codes of the bar (1,7) and the gallery (1,5), and the gallery's main switch 68. */
public class SwitchPuzzleTest {
    /** Flips the switch above room x: its text, the question, yes (the toggle and its key), the closing text. */
    private static void toggle(int x) {
        Phone.walkTo(x, 84);
        // UP turns the player toward the switch, so that FIRE opens its dialog.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        fire(3);
        fire(1);
        fire(7);
        close();
    }

    /** Presses FIRE once the box of this case stands. */
    private static void fire(int box) {
        Phone.box(box);
        Phone.press(Phone.FIRE);
    }

    /** Lets the last box close and the code check that follows it run. */
    private static void close() {
        Phone.waitFor(() -> GameCanvas.moveCount == 0, 3000);
        // Three more frames let the check that follows the last box run before the test reads its
        // result.
        Phone.frames(3);
    }

    private static String text(int row, int n) {
        return "文字" + GameCanvas.objectTable[row][14] + "之" + n;
    }

    private static void assertStates(int state, int... rows) {
        for (int r : rows) {
            // The "row r" message names the row that failed.
            assertEquals("row " + r, state, GameCanvas.objectTable[r][11]);
        }
    }

    /** Answers yes to the cabinet's question, which moves the pieces of the bar (applyEvent 78). */
    private static void openCabinet() {
        Phone.walkTo(136, 110);
        // Checked before FIRE so a misplaced walk fails here, not in a later box.
        assertEquals(78, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        fire(3);
        fire(1);
        fire(7);
        Phone.fireUntilFree();
    }

    @Test
    public void barCode312ThenSwitch86OffOpensTheCabinetInTwoSteps() {
        Phone.newGame();
        Phone.enter(33);
        toggle(120);
        toggle(56);
        assertArrayEquals(new byte[]{3, 1, 0, 0, 0}, GameCanvas.enteredCode);
        toggle(88);
        assertEquals(3, GameCanvas.objectTable[78][11]);
        assertEquals("文字81之1", GameCanvas.lineBuffer.toString());
        // A completed code empties enteredCode again: all five entries back to 0.
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
        Phone.fireUntilFree();
        openCabinet();
        // The first cabinet opening moves row 78 from 3 to 2; the wait then lets rows 90 and 76
        // reach their final column 6 values.
        assertEquals(2, GameCanvas.objectTable[78][11]);
        Phone.waitFor(() -> GameCanvas.objectTable[90][6] == 40 && GameCanvas.objectTable[76][6] == -10, 5000);
        // now the first entry must be -1: switch 87 off (-2) sets all three on again
        toggle(88);
        assertEquals("文字81之2", GameCanvas.lineBuffer.toString());
        // The toggle at x 88 now sets rows 86, 87 and 88 all to 4.
        assertStates(4, 86, 87, 88);
        Phone.fireUntilFree();
        toggle(56);
        // From that state, one toggle at x 56 advances row 78 to 4 with the first text.
        assertEquals(4, GameCanvas.objectTable[78][11]);
        assertEquals("文字81之1", GameCanvas.lineBuffer.toString());
        Phone.fireUntilFree();
        openCabinet();
        assertEquals(0, GameCanvas.objectTable[78][12]);
        assertEquals(0, GameCanvas.objectTable[73][12]);
        assertEquals(0, GameCanvas.objectTable[74][12]);
        Phone.waitFor(() -> GameCanvas.objectTable[89][6] == 40 && GameCanvas.objectTable[78][6] == -10, 5000);
    }

    @Test
    public void aWrongBarCodeAndEnteringTheBarResetTheSwitches() {
        Phone.newGame();
        Phone.enter(33);
        toggle(56);
        // The first toggle at x 56 shows the third text of row 86, so that switch belongs to row
        // 86.
        assertEquals(text(86, 3), GameCanvas.lineBuffer.toString());
        toggle(88);
        toggle(120);
        assertEquals("文字81之2", GameCanvas.lineBuffer.toString());
        // A wrong code puts rows 86 to 88 and row 78 back to 1 and clears enteredCode.
        assertStates(1, 86, 87, 88);
        assertEquals(1, GameCanvas.objectTable[78][11]);
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
        Phone.fireUntilFree();
        toggle(120);
        assertStates(4, 88);
        // Entering the bar again undoes the single toggle that left row 88 at 4.
        Phone.enter(33);
        assertStates(1, 86, 87, 88);
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
    }

    @Test
    public void galleryCode1324OpensTheFirstSafeAndPattern1411WithItem48TheSecond() {
        Phone.newGame();
        Phone.enter(30);
        toggle(56);
        // One toggle already lights painting 56 in column 12.
        assertEquals(3, GameCanvas.objectTable[56][12]);
        toggle(184);
        toggle(120);
        toggle(248);
        assertEquals("文字83之1", GameCanvas.lineBuffer.toString());
        assertEquals(3, GameCanvas.objectTable[179][12]);
        assertEquals(-1, GameCanvas.objectTable[57][0]);
        assertEquals(0, GameCanvas.objectTable[57][12]);
        Phone.fireUntilFree();
        // item 48 placed in the first safe, as its item menu does
        Phone.give(48);
        Phone.walkTo(152, 80);
        Phone.press(Phone.UP);
        assertEquals(179, GameCanvas.focusIndex);
        // applyItem returns true when item 48 is accepted by safe 179.
        Phone.paused(() -> assertTrue(GameCanvas.applyItem(48, -1)));
        Phone.fireUntilFree();
        assertEquals(3, GameCanvas.objectTable[179][11]);
        toggle(56);
        toggle(184);
        // After two toggles the second safe, row 180, is still closed.
        assertEquals(0, GameCanvas.objectTable[180][12]);
        toggle(248);
        assertEquals("文字83之2", GameCanvas.lineBuffer.toString());
        assertEquals(3, GameCanvas.objectTable[180][12]);
        assertEquals(-1, GameCanvas.objectTable[59][0]);
        assertEquals(0, GameCanvas.objectTable[179][12]);
        // Opening the second safe clears column 12 for switch rows 52 to 55.
        for (int r = 52; r < 56; r++) {
            assertEquals(0, GameCanvas.objectTable[r][12]);
        }
        Phone.fireUntilFree();
    }

    @Test
    public void aWrongGalleryCodeResetsTheSwitchesAndMainSwitch68LightsAllPaintings() {
        Phone.newGame();
        Phone.enter(30);
        toggle(56);
        toggle(120);
        toggle(184);
        toggle(248);
        // The gallery's wrong code shows the same line as the bar's, 81之2.
        assertEquals("文字81之2", GameCanvas.lineBuffer.toString());
        assertStates(1, 52, 53, 54, 55);
        assertEquals(0, GameCanvas.objectTable[179][12]);
        Phone.fireUntilFree();
        toggle(120);
        Phone.enter(30);
        // A toggle at x 120 changes row 53, and re-entering the gallery puts it back to 1.
        assertStates(1, 53);
        assertArrayEquals(new byte[5], GameCanvas.enteredCode);
        // 68 on: the paintings can be read with every switch off; 68 off: none
        Phone.walkTo(172, 122);
        assertEquals(68, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        fire(3);
        fire(1);
        fire(7);
        close();
        assertEquals(1, GameCanvas.bonus[1]);
        for (int r = 56; r < 60; r++) {
            assertEquals(3, GameCanvas.objectTable[r][12]);
        }
        // Focus stays on 68, so FIRE with the same answers switches it off again: bonus[1] returns
        // to 0 and the paintings go dark.
        Phone.press(Phone.FIRE);
        fire(3);
        fire(1);
        fire(7);
        close();
        assertEquals(0, GameCanvas.bonus[1]);
        assertEquals(1, GameCanvas.objectTable[68][11]);
        for (int r = 56; r < 60; r++) {
            assertEquals(0, GameCanvas.objectTable[r][12]);
        }
    }
}
