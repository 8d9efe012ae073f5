import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Test helper: boots the MIDlet once per test JVM, headless and in-process, the way
 * org.microemu.app.Headless does (in-memory RMS), and sends keys as the emulator sends them.
 */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static GameCanvas canvas;

    static synchronized GameCanvas boot() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "176", "208", "Game"});
            waitFor(() -> current() instanceof GameCanvas, 10000);
            canvas = (GameCanvas) current();
        }
        return canvas;
    }

    /** Boots and answers the music prompt (left soft: music on) and the title, up to the main menu. */
    static GameCanvas toMainMenu(int musicKey) {
        boot();
        if (GameCanvas.gameState == 30) {
            press(LEFT_SOFT);
            waitFor(() -> GameCanvas.gameState == 8 && GameCanvas.menuSlide == 20, 5000);
        }
        if (GameCanvas.gameState == 8) {
            choose(5);
            waitFor(() -> GameCanvas.gameState == 10, 5000);
        }
        if (GameCanvas.gameState == 10) {
            waitFor(() -> GameCanvas.menuSlide == 20, 5000);
            return canvas;
        }
        waitFor(() -> GameCanvas.gameState == 5, 20000);
        press(musicKey);
        waitFor(() -> GameCanvas.gameState == 7, 2000);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.gameState == 10 && GameCanvas.menuSlide >= 20, 5000);
        return canvas;
    }

    /** Starts a new game from the main menu, up to its first opening dialog. */
    static void startNewGame() {
        toMainMenu(RIGHT_SOFT);
        choose(0);
        waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.currentCase == 5 && GameCanvas.moveCount == 0 && !GameCanvas.needsRedraw, 10000);
    }

    /** Starts a new game from the main menu and pages through the opening dialogs into free play. */
    static GameCanvas newGame() {
        startNewGame();
        press(FIRE);
        box(7);
        press(FIRE);
        box(0);
        return canvas;
    }

    /** Holds a key down for n frames. */
    static void hold(int keyCode, int n) {
        down(keyCode);
        frames(n);
        up(keyCode);
        frames(2);
    }

    /** Holds a key down until the condition holds (at most ms), then lets it go. */
    static void holdUntil(int keyCode, BooleanSupplier condition, long ms) {
        down(keyCode);
        try {
            waitFor(condition, ms);
        } finally {
            up(keyCode);
            frames(2);
        }
    }

    /**
     * Holds a key until the condition holds; a box that opens on the way, such as a guard's first
     * hint, is paged away with FIRE, as a player does, and the key is held again.
     */
    static void holdThrough(int keyCode, BooleanSupplier condition, long ms) {
        for (int i = 0; ; i++) {
            holdUntil(keyCode, () -> condition.getAsBoolean() || GameCanvas.currentCase != 0, ms);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("a box stops the way for good", i < 3);
            fireUntilFree();
        }
    }

    /** The hero's position in room pixels: screen position plus the scrolled camera. */
    static int roomX() {
        return (GameCanvas.player.posX >> 8) - GameCanvas.offsetX + (GameCanvas.cameraX + (GameCanvas.mapWidth > 11 ? 1 : 0)) * 16;
    }

    static int roomY() {
        return (GameCanvas.player.posY >> 8) - GameCanvas.offsetY + (GameCanvas.cameraY + (GameCanvas.mapHeight > 13 ? 1 : 0)) * 16;
    }

    /** Walks the hero to about room pixel (x, y): first across, then up or down; far walks run. */
    static void walkTo(int x, int y) {
        walk(x, true, LEFT, RIGHT);
        walk(y, false, UP, DOWN);
    }

    private static void walk(int to, boolean across, int back, int forth) {
        IntSupplier at = across ? Phone::roomX : Phone::roomY;
        int key = at.getAsInt() < to ? forth : back;
        if (Math.abs(at.getAsInt() - to) > 40) {
            // a tap and a press again runs
            down(key);
            up(key);
            holdThrough(key, () -> Math.abs(at.getAsInt() - to) <= 24, 20000);
        }
        if (Math.abs(at.getAsInt() - to) > 2) {
            int k = at.getAsInt() < to ? forth : back;
            holdThrough(k, () -> Math.abs(at.getAsInt() - to) <= 2, 5000);
        }
    }

    /** Walks through door row r of the door table (its middle column), into the room it leads to. */
    static void door(int r) {
        int[] d = GameCanvas.doorTable[r];
        int x = (d[4] + d[5] + 1) * 8;
        boolean top = d[7] <= 4;
        walkTo(x, top ? 90 : 140);
        holdThrough(top ? UP : DOWN, () -> GameCanvas.areaX == d[8] && GameCanvas.areaY == d[9], 8000);
        waitFor(() -> !GameCanvas.needsRedraw && Painter.roomImage != null, 8000);
    }

    /** Waits until case c stands: its box, if it has one, has ended its slide. */
    static void box(int c) {
        waitFor(() -> GameCanvas.currentCase == c && GameCanvas.moveCount == 0, 3000);
    }

    /** Pages through text, dialog and question boxes with FIRE until play goes on. */
    static void fireUntilFree() {
        for (int i = 0; i < 20; i++) {
            waitFor(() -> GameCanvas.moveCount == 0, 3000);
            if (GameCanvas.currentCase == 0 && GameCanvas.gameState == 30) {
                return;
            }
            press(FIRE);
        }
        throw new AssertionError("still in case " + GameCanvas.currentCase);
    }

    /** From a new game: 调查 at the hall's front door plays script 1, which opens the hall's exit. */
    static void openHall() {
        newGame();
        walkTo(96, 84);
        press(UP);
        press(FIRE);
        box(2);
        press(FIRE);
        box(3);
        press(FIRE);
        waitFor(() -> GameCanvas.gameState == 3, 3000);
        waitFor(() -> GameCanvas.gameState == 30 && GameCanvas.scriptId == -1, 30000);
    }

    /** Pauses play (right soft), runs the change, and resumes, so the game loop does not race the test. */
    static void paused(Runnable change) {
        press(RIGHT_SOFT);
        waitFor(() -> GameCanvas.gameState == 9, 2000);
        change.run();
        press(RIGHT_SOFT);
        waitFor(() -> GameCanvas.gameState != 9, 2000);
    }

    /**
     * Takes the hero through door row r of the door table, as walking through it does (the
     * game's own enterRoom), wherever he stands; a locked door is passed as if open.
     */
    static void enter(int r) {
        int[] d = GameCanvas.doorTable[r];
        paused(() -> {
            int lock = d[3];
            d[3] = 0;
            GameCanvas.areaX = d[0];
            GameCanvas.areaY = d[1];
            GameCanvas.enterRoom(d[2], d[8]);
            d[3] = lock;
        });
        waitFor(() -> GameCanvas.gameState == 30 && !GameCanvas.needsRedraw && Painter.roomImage != null, 8000);
    }

    /** Hands the hero an item through the game's own receiveItem, as a pick-up does. */
    static void give(int item) {
        paused(() -> {
            GameCanvas.gainedItem = item;
            GameCanvas.receiveItem();
        });
    }

    /** Uses an item on the focused object through its menu (道具) and the item bar (use). */
    static void useOn(int item) {
        press(FIRE);
        box(2);
        press(RIGHT);
        press(FIRE);
        box(6);
        for (int i = 0; GameCanvas.inventory[GameCanvas.hoverIndex] != item; i++) {
            assertTrue("item " + item + " in the bar", i < 8);
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
    }

    /** Moves the menu cursor down n entries and confirms; the chosen entry acts once the menu slid out. */
    static void choose(int n) {
        for (int i = 0; i < n; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Reads a private static field of GameCanvas. */
    static Object get(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The colour of a pixel of the screen, as the emulator shows it. */
    static int screen(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static Displayable current() {
        return Game.instance == null ? null : Display.getDisplay(Game.instance).getCurrent();
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + GameCanvas.gameState + (GameCanvas.player == null ? ""
                        : ", room " + GameCanvas.areaX + "," + GameCanvas.areaY + " at " + roomX() + "," + roomY()
                        + ", case " + GameCanvas.currentCase));
            }
            frames(1);
        }
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * GameConstants.FRAME_DELAY);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends a key event just after a frame ended, while the loop sleeps: an event that came in the
     * middle of a frame could be cleared by that frame's key update before play reads it.
     */
    static void down(int keyCode) {
        afterFrame();
        canvas.keyPressed(keyCode);
    }

    static void up(int keyCode) {
        afterFrame();
        canvas.keyReleased(keyCode);
    }

    private static void afterFrame() {
        long end = GameCanvas.frameEndMs, stop = System.currentTimeMillis() + 1000;
        while (GameCanvas.frameEndMs == end && System.currentTimeMillis() < stop) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses and releases a key, leaving the loop two frames for each. */
    static void press(int keyCode) {
        if (GameCanvas.gameState == 30) {
            // boxes and bars take input only once their animation settled
            waitFor(() -> GameCanvas.moveCount == 0, 3000);
        }
        down(keyCode);
        frames(2);
        up(keyCode);
        frames(2);
    }
}
