import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen Nokia canvas with no command area; game state is held in static fields, so it is
 * shared by every instance.
 */
public class GameCanvas extends FullCanvas implements Runnable {
   // [FIELD] Static game state data
   static String text = "";
   static PuzzleCanvas assets = new PuzzleCanvas();
   static byte fontSize = 12;
   static boolean[] bonusFlags = new boolean[5];
   static byte phase = 0;
   static byte[] buffer = new byte[5];
   static byte loadStage = 0;
   /**
    * Room labels use full-width padding so two-character names match the width of three-character
    * ones; visited has one slot per entry, 24 each.
    */
   static String[] roomNames = new String[]{"厨  房", "通风管", "杂物间", "走  廊", "仓  库", "变电室", "浴  室", "通风管", "厕  所", "杂物间", "走  廊", "画  廊", "大  厅", "吧  台", "总机房", "图书室", "钢琴房", "密  室", "走  廊", "卧  室", "台球房", "通风管", "书  房", "楼顶花园"};
   static byte menuMode = 0;
   static boolean[] visited = new boolean[24];
   static boolean paused = false;
   static int countdownTimer = -1;
   static boolean bonusUnlocked = false;
   static byte energy2 = 100;
   static byte direction = 0;
   static int[] counters = new int[5];
   static int floor = -1;
   static int currentScene = -1;
   static byte level = 0;
   public static final String[] appInfo = new String[]{"示例工作室", "官方网站：", "www.studio.example", "版本号：", "1.0.0", "客服email：", "support@studio.example"};
   static int cursor = -1;
   static int frameRate = 60;
   static int currentTrack = -1;
   static Player[] players = new Player[6];
   private static VolumeControl volumeControl;
   static int drawPhase = 0;
   static int[][] itemTable = new int[66][4];
   static int tickCount = 0;
   static int[] activeIds = new int[30];
   static int hoverIndex = -1;
   static int queueIndex = -1;
   static int score = 0;
   static int energy = 0;
   static int lastSelection = -1;
   static int bonusCount = 0;
   static int frameCounter = 0;
   static int moveCount = 0;
   static int currentCase = 0;
   static int bossPhase = -1;
   static int cursorIndex = -1;
   static int spare = 0;
   static int [] bonus = new int[]{0, 0};
   static int[][] tileFlags = new int[68][17];
   static int[][] hotspots = new int[59][7];
   static int[][] tileMap = new int[191][16];
   static int cameraX2 = 0;
   static int cameraY = 0;
   static int mapWidth = 0;
   static int mapHeight = 0;
   static int offsetX = 0;
   static int offsetY = 0;
   static int areaX;
   static int areaY;
   static int[][] grid;
   static int spriteCount = 14;
   /**
    * Every row ends in -1; between the two leading values and that -1 the numbers always come in
    * pairs, e.g. the first row holds 0, 3, then (22, 9) and (15, 9).
    */
   static int[][] scripts = new int[][]{{0, 3, 22, 9, 15, 9, -1}, {0, 3, 24, 5, 31, 5, -1}, {1, 4, 37, 5, 42, 5, 42, 10, 42, 5, -1}, {1, 4, 16, 7, 4, 7, -1}, {2, 4, 31, 6, 36, 6, 36, 9, 42, 9, 36, 9, 36, 6, -1}, {3, 0, 26, 38, -1}, {3, 0, 27, 38, -1}, {3, 0, 11, 24, 11, 33, -1}, {3, 0, 16, 16, 30, 16, 30, 9, 30, 16, -1}, {3, 0, 13, 5, 27, 5, -1}, {3, 0, 1, 11, 8, 11, -1}, {3, 0, 8, 13, 1, 13, -1}, {3, 0, 1, 15, 8, 15, -1}, {3, 0, 8, 17, 1, 17, -1}};
   static int lastMillis = 0;
   static int hintLevel = 0;
   static int dialogState = 0;
   static int cursorX = 0;
   static byte pending = 0;
   static int animFrame = 0;
   static int cutscene = 0;
   static int cursorPos = 0;
   static int nextState = 0;
   static int[] collected = new int[10];
   static int animActive = 0;
   static int[][] hotspotRects = new int[][]{{53, 49, 53, 60}, {58, 49, 58, 60}, {54, 49, 54, 60}, {57, 49, 57, 60}, {67, 69, 78, 69}, {67, 74, 78, 74}, {67, 70, 78, 70}, {67, 73, 78, 73}, {53, 83, 53, 94}, {58, 83, 58, 94}, {54, 83, 54, 94}, {57, 83, 57, 94}, {33, 69, 44, 69}, {33, 74, 44, 74}, {33, 70, 44, 70}, {33, 73, 44, 73}, {63, 51, 59, 61}, {68, 53, 64, 63}, {64, 51, 60, 61}, {67, 53, 63, 63}, {66, 75, 76, 79}, {64, 80, 74, 84}, {66, 76, 76, 80}, {64, 79, 74, 83}, {52, 82, 48, 92}, {47, 80, 43, 90}, {51, 82, 47, 92}, {48, 80, 44, 90}, {35, 64, 45, 68}, {37, 59, 47, 63}, {35, 63, 45, 67}, {37, 60, 47, 64}, {74, 59, 64, 63}, {76, 64, 66, 68}, {74, 60, 64, 64}, {76, 63, 66, 67}, {64, 80, 68, 90}, {59, 82, 63, 92}, {63, 80, 67, 90}, {60, 82, 64, 92}, {47, 80, 37, 84}, {45, 75, 35, 79}, {47, 79, 37, 83}, {45, 76, 35, 80}, {43, 53, 47, 63}, {48, 51, 52, 61}, {44, 53, 48, 63}, {47, 51, 51, 61}};
   static int cutsceneMode = 0;
   static int cutsceneTimer = 0;
   static int effectX = 0;
   static int effectY = 0;
   static boolean[] hintShown = new boolean[2];
   static boolean battleActive = false;
   static byte dirX = 0;
   static int cameraX3 = 0;
   static int cameraY2 = 0;
   static int savedSpriteX = 0;
   static int frameIndex = 0;
   static boolean bossFightActive = false;
   static boolean canFire = true;
   static byte glowRadius = 10;
   static boolean[] actionFlags2 = new boolean[11];
   static int[][] slots = new int[6][3];
   static int phaseTimer = 0;
   static byte lastDirection = -1;
   static byte nextState2 = -1;
   static int cameraX = 0;
   static boolean[] actionFlags = new boolean[4];
   static short[] effectTimers = new short[8];
   static SpriteFrames[] actors;
   static Hero player;
   static Hero companion;
   static Unit activeActor;
   static Unit[] extraSprites = new Unit[3];
   /**
    * spriteCount must already be set when this array is built, so it has to stay declared above;
    * its value of 14 matches the 14 rows of scripts.
    */
   static Unit[] enemies = new Unit[spriteCount];
   static Unit[] bossSprites = new Unit[3];
   static Unit[] effects = new Unit[5];
   static int dialogCount = 0;
   static int dialogIndex = 0;
   static int focusIndex = -1;
   static int debugCode = -1;
   static int scrollY = 0;
   static boolean debugEnabled = false;
   static boolean eventQueued = false;
   static short[][] itemDefs = new short[][]{{5, 33}, {6, 16}, {9, 32}, {25, 23}, {27, 23}, {26, 57}, {31, 10}, {159, 15}, {160, 11}, {151, 14}, {152, 14}, {153, 14}, {162, 20}, {43, 38}, {99, 48}, {98, 49}, {157, 7}, {75, 35}, {189, 0}, {188, 53}};
   static String[] failMessages = new String[]{"无法使用", "无法组合", "道具不足", "暂无道具", "地点错误", "不能脱下", "体力值满"};
   /**
    * itemNames, itemPrices and itemTable all have 66 entries and must grow together.
    */
   static String[] itemNames = new String[66];
   static short[] itemPrices = new short[66];
   static short[] charTable = new short[93];
   static short[] dialogOffsets = new short[27];
   static StringBuffer lineBuffer;
   static String resourcePath;
   static boolean needsRedraw = true;
   static boolean ready = true;
   static byte slot = 0;
   static String statusText;
   private static RecordStore recordStore;
   private static int cellWidth;
   private static int cellHeight;
   private static int gradientHeight;
   private static int clipY;
   private static int clipX;
   private static int clipY2;
   /**
    * keyBuffer and keyTimes are parallel arrays of 16 and must keep the same length.
    */
   private static int[] keyBuffer = new int[16];
   private static int[] keyTimes = new int[16];
   private static int lastButton = 0;
   private static int barOffset = 15;
   private static boolean musicOn = false;
   public static byte debugLevel = 0;
   public static byte colorMode = 0;
   public static Image[] images = new Image[3];
   public static int animTick = 0;
   byte lastState = 0;
   static byte delay;
   static byte nextDirection;
   static byte loadStatus;
   static byte menuReturnState;
   static long startTime = GameConstants.initialTime;
   static long elapsedTime;
   static long frameEndMs;
   /**
    * Static fields initialise in textual order, so this font must stay above glyphWidth and
    * fontHeight; declared below them, it would still be null when they read it. The arguments are
    * the MIDP constants for system face, plain style and medium size.
    */
   private static final Font font = Font.getFont(0, 0, 0);
   /**
    * Width is measured on a full-width CJK character, so it serves as the cell width for Chinese
    * text.
    */
   static int glyphWidth = font.charWidth('国');
   static int fontHeight = font.getHeight();
   /**
    * Both menus hold six labels, matching the six slots of menuItemY and menuSpeeds.
    */
   private static String[] mainMenuLabels = new String[]{"开  始", "继  续", "帮  助", "音  乐", "关  于", "退  出"};
   private static String[] pauseMenuLabels = new String[]{"返  回", "保  存", "帮  助", "音  乐", "关  于", "菜  单"};
   private static int loadStatus2 = 0;
   static int menuSelection = 0;
   static int[] menuItemY = new int[6];
   static int[] menuSpeeds = new int[6];
   static int fadeLevel = 0;
   static int fadeTimer = 0;
   static int fadeStep = 0;

   /**
    * MIDP calls this when the canvas leaves the screen, for example on an incoming call.
    */
   protected final void hideNotify() {
      // Remember the current state and switch to state 9 while hidden
      if (delay != 9) {
         // The guard keeps a repeated hide from overwriting the saved state with 9, which would
         // leave nothing to return to.
         loadStatus = delay;
         delay = 9;
         Painter.clearFlags();
         // Audio is halted while hidden.
         stopMusic(false);
      }

   }

   /**
    * This does nothing on return to the screen, so delay stays at 9 and music stays stopped until
    * other code restores loadStatus.
    */
   protected final void showNotify() {
   }
}
