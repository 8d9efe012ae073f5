import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and the program's start. The first startApp creates the one GameCanvas, makes it
 * current and starts its thread, whose run() is the game loop.
 */
public class Game extends MIDlet {
    static Game instance;
    private GameCanvas canvas;

    public Game() {
        instance = this;
    }

    protected void startApp() {
        // All game state is static, so a second canvas or thread would step the game twice.
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the game loop; run() then finishes the frame and calls notifyDestroyed() and
     * destroyApp(true).
     */
    void exit() {
        canvas.running = 0;
    }

    /**
     * Declared without the checked exception, since run() calls it outside a try. It may run a
     * second time from the AMS, which also stops the loop and the music.
     */
    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.running = 0;
        }
        GameCanvas.stopMusic(true);
    }
}
