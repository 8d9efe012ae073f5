import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.app.Headless;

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
        if (GameCanvas.delay == 30) {
            press(LEFT_SOFT);
            waitFor(() -> GameCanvas.delay == 8 && GameCanvas.menuSelection == 20, 5000);
        }
        if (GameCanvas.delay == 8) {
            choose(5);
            waitFor(() -> GameCanvas.delay == 10, 5000);
        }
        if (GameCanvas.delay == 10) {
            waitFor(() -> GameCanvas.menuSelection == 20, 5000);
            return canvas;
        }
        waitFor(() -> GameCanvas.delay == 5, 20000);
        press(musicKey);
        waitFor(() -> GameCanvas.delay == 7, 2000);
        press(LEFT_SOFT);
        waitFor(() -> GameCanvas.delay == 10 && GameCanvas.menuSelection >= 20, 5000);
        return canvas;
    }

    /** Starts a new game from the main menu and pages through the opening dialogs into free play. */
    static GameCanvas newGame() {
        toMainMenu(RIGHT_SOFT);
        choose(0);
        waitFor(() -> GameCanvas.delay == 30 && GameCanvas.currentCase == 5 && GameCanvas.moveCount == 0 && !GameCanvas.needsRedraw, 10000);
        press(FIRE);
        waitFor(() -> GameCanvas.currentCase == 7 && GameCanvas.moveCount == 0, 3000);
        press(FIRE);
        waitFor(() -> GameCanvas.currentCase == 0 && GameCanvas.moveCount == 0, 3000);
        return canvas;
    }

    /** Holds a key down for n frames. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(2);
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

    static Displayable current() {
        return Game.instance == null ? null : Display.getDisplay(Game.instance).getCurrent();
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + GameCanvas.delay);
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

    /** Presses and releases a key, leaving the loop two frames for each. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
        frames(2);
    }
}
