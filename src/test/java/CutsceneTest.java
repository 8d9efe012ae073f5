import static org.junit.Assert.*;

import org.junit.Test;

public class CutsceneTest {
    /** Waits for script s to start (state 3) and to hand play back (state 30), paging a story it ends with. */
    static void plays(int s, int story) {
        Phone.waitFor(() -> GameCanvas.gameState == 3 && GameCanvas.scriptId == s, 8000);
        if (story >= 0) {
            StoryTest.dismiss(story);
        }
        Phone.waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.scriptId == -1 && !GameCanvas.needsRedraw, 40000);
    }

    @Test
    public void scriptsStartFromTheirTriggersAndEndInPlay() {
        Phone.newGame();
        // 10: item 50 in the gallery (1,5); the actor stays there in cutsceneMode 4
        Phone.enter(30);
        Phone.give(50);
        plays(10, -1);
        assertEquals(4, GameCanvas.cutsceneMode);
        // 15: item 51 hands over code 52, whose dialog 6 ends in the grey flashback, then story 3
        Phone.give(51);
        Phone.waitFor(() -> GameCanvas.currentCase == 4 && GameCanvas.gainedItem == 52, 3000);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 5 && GameCanvas.dialogIndex == 6 && GameCanvas.moveCount == 0, 3000);
        Phone.press(Phone.FIRE);
        plays(15, 3);
        assertNull(GameCanvas.bossSprites[0]);
        // 8: item 11 on the roof (3,0), then story 0
        Phone.enter(53);
        Phone.give(11);
        plays(8, 0);
        assertEquals(1, GameCanvas.cutsceneMode);
        assertEquals(20, GameCanvas.cameraX);
        // 3: item 7 on the barrel (8), then item 10 on the straw (185) in (0,2) sets the fire
        Phone.enter(9);
        Phone.give(7);
        Phone.fireUntilFree();
        Phone.walkTo(74, 118);
        assertEquals(8, GameCanvas.focusIndex);
        CompanionTest.useItem(0);
        Phone.fireUntilFree();
        assertEquals(2, GameCanvas.objectTable[185][12]);
        Phone.give(10);
        Phone.walkTo(120, 130);
        assertEquals(185, GameCanvas.focusIndex);
        CompanionTest.useItem(0);
        plays(3, -1);
        assertEquals(3, GameCanvas.objectTable[173][11]);
        assertEquals(3, GameCanvas.currentCase);
        assertEquals("文字87之1", GameCanvas.lineBuffer.toString());
    }
}
