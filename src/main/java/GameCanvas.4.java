import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class GameCanvas extends FullCanvas implements Runnable{
    static PuzzleCanvas puzzle = new PuzzleCanvas();
    static byte demon_NumKilled2 = 12;
    static boolean[] player_info = new boolean[5];
    static byte state_story = 0;
    static byte[] inventory_Num = new byte[5];
    static boolean[] squares1 = new boolean[24];
    static int taskNum = -1;
    static boolean gameFrezz = false;
    static byte energy2 = 100;
    static int volume = 60;
    static int currentMusicID = -1;
    static Player music_List[] = new Player[6];
    private static VolumeControl volumeControl;
    static int obj_Num = 0;
    static int currentTaskNum = 0;
    static int[] update_Flag = new int[30];
    static int touchHintTimer = 0;
    static int seconds = 0;
    static int dq_PlotNum = 0;
    static int visibleTipNum = -1;
    static int taskUpdate = -1;
    static int friendLv = 0;
    static int[] bonus = {0, 0};
    static int[][] walk = new int[191][16];
    static int cameraX2 = 0;
    static int cameraY = 0;
    static int panX = 0;
    static int panY = 0;
    static int xb;
    static int yb;
    static int spriteCount = 14;
    static int currentNum = 0;
    static int secondNum = 0;
    static int isStart = 0;
    static boolean isAct = false;
    static byte dir = 0;
    static int frame = 0;
    static boolean isCanGo = false;
    static boolean[] spirit_Cost = new boolean[11];
    static int[][] bg_TouchSaturation = new int[6][3];
    static int playGameMode = 0;
    static byte wudao_Direction = -1;
    static byte xiaobiao_Direction = -1;
    static boolean[] canMoveState = new boolean[4];
    static SpriteFrames[] actors;
    static Hero hero;
    static Hero shizi;
    static Unit demon;
    static Unit[] scene_Sprites = new Unit[3];
    static Unit[] demon_Sprite = new Unit[spriteCount];
    static Unit[] overlay_Sprites = new Unit[5];
    static int luribao_Mc = -1;
    static int scriptEvent = -1;
    static boolean emm_NeedInit = false;
    static short[] currentPose = new short[93];
    static String musicUrl;
    public static boolean isDraw = true;

    private static int DELTA_WIDTH;
    private static int DELTA_HEIGHT;
    private static int COLOR_STEP;
    private static int DELTA_Y;
    private static int DELTA_X;
    private static int DELTA_Y2;
    private static int[] particle_X = new int[16];
    private static int[] particle_Y = new int[16];
    private static int glow_Y = 0;
    private static int increase_Y = 15;

    private static boolean canOpenSound = false;

    public static byte colorType = 0;
    public static Image f_Images[] = new Image[3];


    static byte state;
    private static final Font font = Font.getFont(Font.FACE_SYSTEM
            , Font.STYLE_PLAIN, Font.SIZE_MEDIUM);



    /*
     * Description:帮助方法（输出边框文字）
     */
    public void drawOutlinedString(Graphics g, String str, int x,
                                   int y, int borderColor, int textColor, int anc) {
        g.setColor(borderColor);
        g.drawString(str, x, y - 1, anc);
        g.drawString(str, x, y + 1, anc);
        g.drawString(str, x - 1, y, anc);
        g.drawString(str, x + 1, y, anc);
        g.drawString(str, x - 1, y - 1, anc);
        g.drawString(str, x - 1, y + 1, anc);
        g.drawString(str, x + 1, y - 1, anc);
        g.drawString(str, x + 1, y + 1, anc);
        g.setColor(textColor);
        g.drawString(str, x, y, anc);
    }

    /*
     * Description:绘制亮点（1为单点，2为十字闪光）
     */
    private static void drawBright(Graphics g, int px, int py, int size) {
        if (size == 1) {
            g.drawLine(px, py, px, py);
        } else if (size == 2) {
            g.drawLine(px - size, py, px + size, py);
            g.drawLine(px, py - size, px, py + size);
            g.drawRect(px - 1, py - 1, size, size);
        }
    }


    protected void keyPressed(int keyCode){
        int mAction = -1;
        int gameAction = getGameAction(keyCode);

        if(keyCode == -6){
            mAction = 9;
        }
        if(keyCode == -7){
            mAction = 10;
        }

        // In state 3 only the soft keys (9 and 10) are mapped; all other keys are ignored.
        if(state != 3){
            switch (gameAction) {
                case LEFT:
                case KEY_NUM4:
                    mAction = 3;
                    break;
                case RIGHT:
                case KEY_NUM6:
                    mAction = 5;
                    break;
                case UP:
                case KEY_NUM2:
                    mAction = 2;
                    break;
                case DOWN:
                case KEY_NUM8:
                    mAction = 6;
                    break;
                case FIRE:
                case KEY_NUM5:
                    mAction = 4;
                    break;
            }
            // Raw key codes are checked after getGameAction, so a match here overrides the
            // game-action mapping.
            switch (keyCode) {
                case KEY_NUM4:
                case 2:
                    mAction = 3;
                    break;
                case KEY_NUM6:
                case 5:
                    mAction = 5;
                    break;
                case KEY_NUM2:
                case 1:
                    mAction = 2;
                    break;
                case KEY_NUM8:
                case 6:
                    mAction = 6;
                    break;
                case KEY_NUM5:
                case 20:
                    mAction = 4;
                    break;
            }
            switch (keyCode) {
                case KEY_POUND:
                    mAction = 8;
                    break;
                case KEY_STAR:
                    mAction = 7;
                    break;
                case KEY_NUM0:
                    mAction = 0;
                    break;
                case KEY_NUM9:
                    mAction = 1;
                    break;
            }
        }

        if (mAction > -1) {
            // A press arriving while the key is still marked just released (-1) is queued in
            // f_nextkeyCode, so updateKeys shows the release for one tick before the press.
            if(Painter.f_keyCode[mAction] == -1){
                Painter.f_nextkeyCode[mAction] = 1;
            }else{
                Painter.f_keyCode[mAction] = 1;
                Painter.f_nextkeyCode[mAction] = 0;
            }
        }
    }

    protected void keyReleased(int keyCode){
        int mAction = -1;

        switch (getGameAction(keyCode)) {
            case LEFT:
            case KEY_NUM4:
                mAction = 3;
                break;
            case RIGHT:
            case KEY_NUM6:
                mAction = 5;
                break;
            case UP:
            case KEY_NUM2:
                mAction = 2;
                break;
            case DOWN:
            case KEY_NUM8:
                mAction = 6;
                break;
            case FIRE:
            case KEY_NUM5:
                mAction = 4;
                break;
        }

        switch (keyCode) {
            case KEY_NUM4:
            case 2:
                mAction = 3;
                break;
            case KEY_NUM6:
            case 5:
                mAction = 5;
                break;
            case KEY_NUM2:
            case 1:
                mAction = 2;
                break;
            case KEY_NUM8:
            case 6:
                mAction = 6;
                break;
            case KEY_NUM5:
            case 20:
                mAction = 4;
                break;
        }

        switch (keyCode) {
            case KEY_POUND:
                mAction = 8;
                break;
            case KEY_STAR:
                mAction = 7;
                break;
            case KEY_NUM0:
                mAction = 0;
                break;
            case KEY_NUM9:
                mAction = 1;
                break;
        }

        if (mAction > -1) {
            // Mirror of keyPressed: a release during a just-pressed tick (1) is queued, so a short
            // tap is still seen as pressed for one tick. Releases are mapped in every state.
            if(Painter.f_keyCode[mAction] == 1){
                Painter.f_nextkeyCode[mAction] = -1;
            }else{
                Painter.f_keyCode[mAction] = -1;
                Painter.f_nextkeyCode[mAction] = 0;
            }
        }
    }

    /**
     * Advances each action 0..8 one step per tick: 1 becomes 2 (held) and -1 becomes 0, unless a
     * queued state is waiting, which then replaces it.
     */
    public static void updateKeys() {
        for (int i = 0; i <= 8; i++) {
            if (Painter.f_nextkeyCode[i] == 0) {          //当下一次按键为0时
                if (Painter.f_keyCode[i] == 1) {        //如果按键刚按下
                    Painter.f_keyCode[i] = 2;         //那么把按键状态转为持续按下
                } else if (Painter.f_keyCode[i] == -1) {         //如果按键刚放开
                    Painter.f_keyCode[i] = 0;         //那么把按键状态转为无效状态
                }
            } else {                                        //当下一次按键不为0时
                Painter.f_keyCode[i] = Painter.f_nextkeyCode[i];  //那么以下一次按键状态为准
                Painter.f_nextkeyCode[i] = 0;         //然后再把下一次按键状态归0
            }
        }
        // Fire (4) and the soft keys (9, 10) are cleared every tick, so they never reach the held
        // state and count only once per press.
        Painter.f_keyCode[4] = 0;
        Painter.f_keyCode[9] = 0;   //软键f_keyCode随时归0
        Painter.f_keyCode[10] = 0;  //软键f_keyCode随时归0
    }

    /**
     * actor.bin starts with an unsigned 16-bit count followed by that many SpriteFrames records.
     * If reading fails part way, the remaining entries of actors stay null.
     */
    public void loadActors() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data/actor.bin"));
            int actionsCount = dis.readUnsignedShort();
            actors = new SpriteFrames[actionsCount];
            for (int i = 0; i < actionsCount; i++) {
                actors[i] = new SpriteFrames();
                actors[i].read(dis);
                actors[i].normalizeTransform();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track i is read from /music/(i+1).mid, e.g. slot 0 from /music/1.mid. Slots already filled
     * are skipped, and a slot that fails stays null so playMusic can load it later.
     */
    private static void loadMusic() {
        for (int i = 0; i < music_List.length; i++) {
            if (music_List[i] == null) {
                try {
                    musicUrl = "/music/" + (i + 1) + ".mid";
                    InputStream url = musicUrl.getClass().getResourceAsStream(musicUrl);
                    music_List[i] = Manager.createPlayer(url, "audio/midi");
                    music_List[i].realize();
                    url = null;
                } catch (Exception me) {
                    System.out.println("load mid error " + i);
                }

            }
        }
    }

    private void playMusic(int ID) {
        if (canOpenSound) {
            // When currentMusicID is -1 the first alternative is already true, so music_List is
            // never indexed with -1; the current track is only queried when the same ID is
            // requested again. A different track replaces 3 or 5 only if ID is 4 or state is 10 or
            // 8.
            if ((currentMusicID != ID && ((currentMusicID != 3 && currentMusicID != 5) || ID == 4 || (state == 10) || (state == 8))) || music_List[currentMusicID].getState() != Player.STARTED) {
                try {
                    stopMusic(false);
                    if (music_List[ID] == null) {
                        try {
                            InputStream url = getClass().getResourceAsStream("/music/" + (ID + 1) + ".mid");
                            music_List[ID] = Manager.createPlayer(url, "audio/midi");
                            url = null;
                        } catch (Exception me) {
                            System.out.println("load mid error ");
                        }

                    }
                    music_List[ID].realize();
                    music_List[ID].prefetch();
                    if (state != 9) {
                        if (canOpenSound) {
                            music_List[ID].setMediaTime((long) 0);
                            music_List[ID].start();
                        }
                    }
                    try {
                        volumeControl = (VolumeControl) music_List[ID].getControl("VolumeControl");
                    } catch (Exception me) {
                        me.printStackTrace();
                    }
                    volumeControl.setLevel(volume);
                    // Blocks in 50 ms waits until the player reports STARTED or state becomes 9.
                    // If the earlier stopMusic left currentMusicID at -1, start is retried on
                    // every pass.
                    while (true) {
                        if (music_List[ID].getState() == Player.STARTED || (state == 9)) {
                            break;
                        }
                        if (currentMusicID == -1) {
                            if (state != 9) {
                                if (canOpenSound) {
                                    music_List[ID].setMediaTime((long) 0);
                                    music_List[ID].start();
                                }
                            }
                        }
                        try {
                            synchronized (this) {
                                this.wait(50);
                            }
                        } catch (Exception exception) {
                        }
                    }
                    // In state 9 the track is prefetched but not started, so currentMusicID stays
                    // -1 and the next call will try again.
                    if (state != 9) {
                        currentMusicID = (byte) ID;
                    }
                } catch (Exception e) {
                    System.out.println("music " + ID + " error!");
                }
            }
        }
    }

    /**
     * With isExit the current player is closed and the whole music_List array is set to null, so
     * this is only called on exit.
     */
    static void stopMusic(boolean isExit) {
        try {
            if (currentMusicID >= 0) {
                music_List[currentMusicID].stop();
                if (isExit) {
                    music_List[currentMusicID].close();
                    music_List[currentMusicID] = null;
                    music_List = null;
                }
            }
            currentMusicID = -1;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * isRestart decides whether player_info is all true or all false. Only with isRestart is a
     * hero created and placed at grid (1, 6), matching xb and yb.
     */
    private void resetGame(boolean isRestart) {
        energy2 = 100;
        friendLv = 0;
        obj_Num = 0;
        bonus[0] = 0;
        bonus[1] = 0;
        for (int i = 0; i < 5; i++) {
            inventory_Num[i] = 0;
        }
        currentNum = 0;
        for (int i = 0; i < spirit_Cost.length; i++) {
            spirit_Cost[i] = false;
        }
        demon_NumKilled2 = 12;
        state_story = 0;
        for (int i = 0; i < 5; i++) {
            player_info[i] = isRestart;
        }
        for (int i = 0; i < 24; i++) {
            squares1[i] = false;
        }
        // Square 12 is the only square that starts set.
        squares1[12] = true;
        emm_NeedInit = true;
        taskNum = -1;
        gameFrezz = false;
        isAct = false;
        isCanGo = false;
        demon = null;
        playGameMode = 0;
        touchHintTimer = 0;
        seconds = 0;
        dq_PlotNum = 0;
        visibleTipNum = -1;
        secondNum = 0;
        isStart = 0;
        dir = 0;
        playGameMode = 0;
        wudao_Direction = -1;
        xiaobiao_Direction = -1;
        luribao_Mc = -1;
        scriptEvent = -1;
        for (int i = 0; i < update_Flag.length; i++) {
            update_Flag[i] = -1;
        }

        // The sprite setup below reads scripts and walk, so loadResources must run before it.
        loadResources();


        for (int i = 0; i < spriteCount; i++) {
            demon_Sprite[i] = new Unit(2, i, scripts[i][0], scripts[i][1]);
            demon_Sprite[i].setPose(0, true);
            // Grid cells are 16 px, e.g. cell 3 becomes x = 48.
            demon_Sprite[i].setPosition(scripts[i][2] * 16, scripts[i][3] * 16);
        }

        for (int i = 0; i < 3; i++) {
            // Rows 167..169 of walk hold the three scene sprites: columns 1 and 2 are passed to
            // Unit, and columns 3 and 4 are the grid cell.
            scene_Sprites[i] = new Unit(6, i, walk[167 + i][1], walk[167 + i][2]);
            scene_Sprites[i].setPose(0, true);
            scene_Sprites[i].setPosition(walk[167 + i][3] * 16 + 15, walk[167 + i][4] * 16 + 20);
        }

        shizi = null;
        if (isRestart) {
            hero = new Hero(0, 0);
            hero.flags[0] = false;
            hero.setPose(0, true);
            hero.setPosition(50, 150);
            hero.setGrid(1, 6);

            scriptEvent = 23;
            dispatchPending();
            loadText(1, 2, 2);
            setCase(5);

            wudao_Direction = 0;
            xb = 1;
            yb = 6;
            panX = 0;
            panY = 0;
            cameraX2 = 0;
            cameraY = 0;
            isDraw = true;
        }
    }

    /**
     * One loading step per call. colorType 0..21 each loads image colorType, 22..32 only advance,
     * and on the 34th call (colorType 33) the rest is loaded and state moves to 5.
     */
    private void advanceLoading() {
        if (colorType > 32) {
            puzzle.loadSaveData();


            state = -10;
            puzzle.requestLoad();

            loadActors();


            // f_Images is cleared before System.gc() so the splash images can be reclaimed before
            // the music players are created.
            colorType = 0;
            f_Images = null;
            System.gc();

            loadMusic();

            Painter.images[19] = Image.createImage(16, 240);
            Painter.images[20] = Image.createImage(208, 16);
            overlay_Sprites[0] = new Unit(4, 0, 0, 0);
            overlay_Sprites[0].setPose(0, true);
            overlay_Sprites[0].setPosition(108, 60);

            state = 5;
        } else {
            if (colorType < 22) {
                Painter.loadImage(colorType);
            }
            colorType++;
        }
    }

    private void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The animated splash is shown only for the first 10 steps; after that only the outlined
        // text is drawn.
        if (colorType < 10) {
            for (int i = 0; i < COLOR_STEP; i++) {
                g.setColor(i, i, Math.min(255, i * 5));
                g.drawLine(0, i * 2 + COLOR_STEP, 176, i * 2 + COLOR_STEP);
                g.drawLine(0, i * 2 + COLOR_STEP + 1, 176, i * 2 + COLOR_STEP + 1);
            }
            g.setClip(DELTA_X, DELTA_Y, DELTA_WIDTH, DELTA_HEIGHT);
            g.drawImage(f_Images[1], DELTA_X, DELTA_Y, 0);
            for (int i = 0; i < 2; i++) {
                g.setColor(255 - i * 10, 255 - i * 10, 140 - i * 30);
                g.drawLine(glow_Y + i + DELTA_X, DELTA_Y, glow_Y + i + DELTA_X, DELTA_Y
                        + DELTA_HEIGHT - 5);
                g.drawLine(glow_Y - i + DELTA_X, DELTA_Y, glow_Y - i + DELTA_X, DELTA_Y
                        + DELTA_HEIGHT - 5);
            }
            g.drawImage(f_Images[1], DELTA_X, DELTA_Y - DELTA_HEIGHT, 0);

            g.setClip(0, 0, 176, 208);
            // DELTA_Y2 must be non-zero. The glow line moves 7 px per frame and wraps back to the
            // left.
            glow_Y = (glow_Y + 7) % DELTA_Y2;
            g.setColor(255, 255, 255);
            for (int i = 0; i < 16; i++) {
                drawBright(g, particle_X[i], particle_Y[i], 1);
            }
            // Only indices 0..15 are valid here, since particle_X and particle_Y hold 16 entries.
            int r = Painter.randomRange(0, 15);
            drawBright(g, particle_X[r], particle_Y[r], 2);
        } else {
            drawOutlinedString(g, "\u8f7d\u5165\u4e2d", 88, 158, 0xf209ff, 0xffffff, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xe4dc04);
        // The bar frame starts at x 37 and is 101 wide. Cell i sits at 39 + 3i, so the last cell
        // (i = 32) spans 135..136, inside the frame's right edge at 137.
        g.drawRoundRect(37, 208 - increase_Y, 100 + 1, 6, 2, 2);
        for (int i = 0; i < colorType; i++) {
            // For i = 32 red is 250 - 224 = 26, so each colour channel stays within 0..255 for
            // every step.
            g.setColor(250 - i * 7, 150 + i * 3, 0 + i * 3);
            g.fillRect(37 + 3 * i + 2, 208 - increase_Y + 2, 2, 3);
        }
    }
}
