import static org.junit.Assert.*;

import org.junit.Test;

public class EnemyTest {
    @Test
    public void aGuardWalksItsBeatSpotsTheHeroWithHintsAndAlertThenKnocksHimBack() {
        Phone.newGame();
        Unit guard = GameCanvas.enemies[0];
        assertEquals(0, guard.gridX);
        assertEquals(3, guard.gridY);
        // its script row: from tile (22,9) to (15,9) and back
        Phone.waitFor(() -> guard.posX >> 8 == 240 && guard.posY >> 8 == 144, 20000);
        Phone.waitFor(() -> !guard.flags[0] && guard.posX >> 8 > 240, 5000);
        // the hero comes into (0,3) in front of it: it spots him, and the first time two hints follow
        Phone.enter(15);
        Phone.waitFor(() -> GameCanvas.currentCase == 5 && GameCanvas.moveCount == 0, 8000);
        assertEquals(17, GameCanvas.dialogIndex);
        assertEquals(14, guard.cooldown);
        Phone.press(Phone.FIRE);
        Phone.box(7);
        assertEquals(16, GameCanvas.dialogIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> GameCanvas.currentCase == 0, 3000);
        // while the alert counts down it stands in the first pose of its group
        Phone.waitFor(() -> guard.cooldown > 1 && guard.cooldown < 13, 3000);
        assertEquals(0, guard.pose % 3);
        // the alert counts down to 1, then it runs at him; contact knocks him back and drains 50
        Phone.waitFor(() -> guard.cooldown == 1, 3000);
        int[] before = new int[1];
        Phone.waitFor(() -> {
            before[0] = GameCanvas.player.strength;
            return guard.cooldown < 0;
        }, 5000);
        assertEquals(15, GameCanvas.player.pose);
        assertTrue(Math.abs(GameCanvas.player.slideCount) > 10);
        int lost = before[0] - GameCanvas.player.strength + GameCanvas.strengthDrain;
        assertTrue("lost " + lost, lost >= 44 && lost <= 50);
        // spotted again later: the alert only, no hints
        Phone.waitFor(() -> guard.cooldown > 1, 8000);
        assertEquals(0, GameCanvas.currentCase);
    }
}
