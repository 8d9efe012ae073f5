import static org.junit.Assert.*;

import org.junit.Test;

public class BossTest {
    /** A key on a story screen (shown over the paused game) returns to play. */
    static void leaveStory() {
        Phone.waitFor(() -> Phone.current() instanceof PuzzleCanvas && GameCanvas.gameState == 9, 60000);
        ((PuzzleCanvas) Phone.current()).keyPressed(Phone.FIRE);
        Phone.waitFor(() -> Phone.current() == Phone.canvas && GameCanvas.gameState == 30 && !GameCanvas.needsRedraw, 5000);
    }

    /** 调查 at the altar 119 of 密室 and yes to its question. */
    private static void askTheAltar() {
        Phone.walkTo(80, 84);
        Phone.press(Phone.UP);
        assertEquals(119, GameCanvas.focusIndex);
        Phone.press(Phone.FIRE);
        Phone.box(3);
        Phone.press(Phone.FIRE);
        Phone.box(1);
        Phone.press(Phone.FIRE);
        Phone.box(4);
        assertEquals(41, GameCanvas.gainedItem);
    }

    /** From (x, y) holds the key until coffin row r is pushed home, then reads its text. */
    private static void push(int r, int x, int y, int key) {
        Phone.walkTo(x, y);
        Phone.holdUntil(key, () -> GameCanvas.objectTable[r][12] == 0, 8000);
        Phone.fireUntilFree();
    }

    @Test
    public void theAltarStartsADeadlyFightUnlessTheCoffinsArePushedHomeThenAnItemOnItOpensTheDoor() {
        Phone.newGame();
        Phone.enter(47);
        Phone.walkTo(150, 110);
        Phone.holdUntil(Phone.RIGHT, () -> GameCanvas.areaY == 3 || GameCanvas.gameState != 30, 8000);
        // story 2 on the first entry
        leaveStory();
        assertEquals(2, GameCanvas.areaX);
        assertEquals(3, GameCanvas.areaY);
        // the fight: item 41, the door locked, three units, strength drains to game over
        askTheAltar();
        Phone.fireUntilFree();
        assertEquals(41, GameCanvas.inventory[0]);
        assertEquals(2, GameCanvas.doorTable[42][3]);
        assertTrue(GameCanvas.bossFightActive);
        assertNotNull(GameCanvas.bossSprites[2]);
        Phone.waitFor(() -> GameCanvas.gameState == 40, 8000);
        // retry: back at the entry of 密室 before the fight
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> GameCanvas.gameState == 30 && !GameCanvas.needsRedraw, 8000);
        assertEquals(3, GameCanvas.areaY);
        assertFalse(GameCanvas.bossFightActive);
        assertEquals(0, GameCanvas.doorTable[42][3]);
        assertTrue(Phone.current() == Phone.canvas);
        // the coffins pushed home first: no fight, and item 41 on the altar opens the door again
        push(115, 150, 80, Phone.LEFT);
        push(118, 80, 142, Phone.RIGHT);
        push(117, 153, 160, Phone.UP);
        askTheAltar();
        Phone.fireUntilFree();
        assertFalse(GameCanvas.bossFightActive);
        assertEquals(2, GameCanvas.doorTable[42][3]);
        assertEquals(4, GameCanvas.objectTable[119][11]);
        Phone.walkTo(80, 84);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.box(2);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.box(6);
        assertEquals(41, GameCanvas.inventory[GameCanvas.hoverIndex]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 7, 3000);
        assertEquals(0, GameCanvas.doorTable[42][3]);
        Phone.fireUntilFree();
        Phone.walkTo(40, 110);
        Phone.holdUntil(Phone.LEFT, () -> GameCanvas.areaY == 2, 8000);
    }

    @Test
    public void inTheWarehouseShotPlatesMakeHerStrikeThemUntilSheFallsAndDropsAnItem() {
        CountdownTest.newGameWith51();
        Phone.give(22);
        // 51 is worn only at object 177 or in 仓库: 地点错误 elsewhere
        CountdownTest.useItem(51);
        assertEquals(4, GameCanvas.failMessage);
        Phone.press(Phone.FIRE);
        assertFalse(GameCanvas.battleActive);
        CountdownTest.useItem(22);
        assertEquals(3, GameCanvas.aimTool);
        Phone.press('*');
        Phone.box(0);
        Phone.enter(10);
        CountdownTest.startTheShowdown();
        // and it cannot be taken off there: 不能脱下
        CountdownTest.useItem(51);
        assertEquals(5, GameCanvas.failMessage);
        Phone.press(Phone.FIRE);
        assertTrue(GameCanvas.battleActive);
        Phone.press('*');
        Phone.box(0);
        // three plates already struck, as their units leave them
        Phone.paused(() -> {
            GameCanvas.actorHealth = 25;
            for (int p = 21; p < 24; p++) {
                GameCanvas.objectTable[p][0] = -1;
                GameCanvas.objectTable[p][12] = 0;
            }
        });
        // below plate 24, head up with the cursor; shoot the plate as she comes near it
        Phone.walkTo(176, 306);
        Phone.walkTo(176, 296);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameCanvas.aimState);
        Unit her = GameCanvas.activeActor;
        Phone.waitFor(() -> her.posY >> 8 > 264 && her.posY >> 8 < 308 && Math.abs((her.posX >> 8) - 162) < 28, 20000);
        Phone.press(Phone.FIRE);
        // she turns on the plate and loses 25; once she gets up she is beaten
        Phone.waitFor(() -> GameCanvas.actorHealth == 0, 3000);
        Phone.waitFor(() -> GameCanvas.activeActor == null, 15000);
        assertFalse(GameCanvas.battleActive);
        assertEquals(0, GameCanvas.cutsceneMode);
        assertNull(GameCanvas.enemies[0]);
        assertEquals(57, GameCanvas.objectTable[190][0]);
        assertEquals(3, GameCanvas.objectTable[190][12]);
        assertEquals(-1, GameCanvas.objectTable[24][0]);
        assertTrue(java.util.Arrays.stream(GameCanvas.inventory).noneMatch(i -> i == 51));
    }
}
