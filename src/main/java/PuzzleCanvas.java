import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The story screens. Each of the five stories is shown once; the cleared flags are kept in a
 * record store of their own, apart from the save slots in "shenfa_beauty". No story text or art
 * ships with the code, so a screen only names its story.
 */
public class PuzzleCanvas extends FullCanvas {
    boolean[] cleared = new boolean[5];
    private String[] titles;
    private Font font;
    private int story;
    private Displayable back;

    /**
     * Reads the kept cleared flags at boot.
     */
    void loadSaveData() {
        try {
            RecordStore rs = RecordStore.openRecordStore("story", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                for (int i = 0; i < cleared.length; i++) {
                    cleared[i] = data[i] == 1;
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Runs during loading (state -10) and prepares what the screens draw, so that showStory can
     * switch at once mid-frame.
     */
    void requestLoad() {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        titles = new String[cleared.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = "故事 " + (i + 1);
        }
    }

    /**
     * Shows story screen i, marks it cleared and keeps that. GameCanvas.hideNotify saves the
     * game state, and a key press returns to it.
     */
    void showStory(int i) {
        story = i;
        cleared[i] = true;
        try {
            byte[] data = new byte[cleared.length];
            for (int k = 0; k < data.length; k++) {
                data[k] = (byte) (cleared[k] ? 1 : 0);
            }
            RecordStore rs = RecordStore.openRecordStore("story", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
            Display display = Display.getDisplay(Game.instance);
            back = display.getCurrent();
            display.setCurrent(this);
        } catch (Exception e) {
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(titles[story], getWidth() / 2, getHeight() / 2 - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawString("按任意键返回", getWidth() / 2, getHeight() / 2 + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * GameCanvas.showNotify is empty, so the state that hideNotify saved is restored here.
     */
    protected void keyPressed(int keyCode) {
        Display.getDisplay(Game.instance).setCurrent(back);
        GameCanvas.gameState = GameCanvas.resumeState;
    }
}
