/*
 * Runs the whole game on one full-screen canvas. run loops on its own thread: each frame it
 * advances the current gameState using the key states that keyPressed and keyReleased record, then
 * repaints and sleeps out the rest of GameConstants.FRAME_DELAY, while paint draws whichever state
 * is current. World data lives in shared static tables that loadResources and loadMap read from
 * resource files, chiefly objectTable, doorTable and the room grid. Scripted scenes, puzzles,
 * doors and item use all work by editing those tables. loadMap renders the current room into
 * Painter.roomImage, which paint overlays with objects, units and the status bar. Progress goes to
 * a 1304-byte record store entry through saveGame and loadGame, and music comes from six MIDI
 * players.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends FullCanvas implements Runnable {
   static String text = "";
   /**
    * Story screens are shown through showStory. Every call in this class first checks cleared[n],
    * so a story index is shown only while its cleared entry is false.
    */
   static PuzzleCanvas storyScreens = new PuzzleCanvas();
   /**
    * Height in pixels of the bar drawn at x 114 in room (2, 8), rising from y 160. At 12 it holds
    * still. Once applyEvent 161 lowers it to 11, paint shrinks it by one every third animTick
    * until it reaches 0 and is no longer drawn. Saved at byte 1302.
    */
   static byte barHeight = 12;
   /**
    * Five one-shot flags, all true after a new game and all false after resetGame(false).
    * interactAt clears entry 0 on object 155, entry 2 on 38, entry 3 on 156 and entry 4 on 158,
    * each as it plays the matching line. Saved as bytes 1296..1300.
    */
   static boolean[] bonusFlags = new boolean[5];
   /**
    * Counts receiveItem calls for item 23, including the ones that return early because the item
    * is already held. Saved at byte 1301.
    */
   static byte pillCount = 0;
   /**
    * Code buffer of five entries, where 0 means empty. storeKey fills it, the puzzle checks in
    * state 30 compare it, and clearKeys empties it. The pause-menu save is refused unless all five
    * entries are 0.
    */
   static byte[] enteredCode = new byte[5];
   /**
    * Progress of loadMap, from 1 to 5. State 30 resets it to 0 once the map is ready, and paint
    * appends one dot per stage to the loading text.
    */
   static byte loadStage = 0;
   /**
    * Indexed by the same room number as visited: area 0 uses 0..5, area 1 adds 6, area 2 adds 14
    * and area 3 adds 23. drawFloorMap prints these names under each floor plan, three to a row.
    */
   static String[] roomNames = new String[]{"厨  房", "通风管", "杂物间", "走  廊", "仓  库", "变电室", "浴  室", "通风管", "厕  所", "杂物间", "走  廊", "画  廊", "大  厅", "吧  台", "总机房", "图书室", "钢琴房", "密  室", "走  廊", "卧  室", "台球房", "通风管", "书  房", "楼顶花园"};
   /**
    * Selected row of the music screen: 0 is the on/off switch and 1 is the volume bar. Up and down
    * flip between them.
    */
   static byte musicMenuRow = 0;
   /**
    * One flag per room, indexed like roomNames. enterRoom sets an entry when the room is entered,
    * and drawFloorMap fills unvisited rooms grey. Saved at bytes 1272..1295.
    */
   static boolean[] visited = new boolean[24];
   /**
    * Set by enterRoom when a door really moves the player. loadMap reads it to zero the pixel
    * offsets and to trigger the slot 0 autosave, then clears it.
    */
   static boolean roomEntered = false;
   /**
    * Frames left on the countdown, or -1 when it is off. The state 30 simulation decrements it and
    * sets the player's strength to 0 when it reaches 0. Script 13 starts it at 3000, which the HUD
    * shows as 5:00 at 600 frames per minute.
    */
   static int countdownTimer = -1;
   /**
    * While set, the map plays track 4, loadMap and ensureLoaded load colour variant 3 sheets, and
    * the room autosave in loadMap is skipped.
    */
   static boolean countdownActive = false;
   /**
    * Health of the active actor during cutsceneMode 6. A value of 0 or less, with a suitable actor
    * pose, ends that fight in state 30. resetGame and the start of script 7 set it to 100.
    */
   static byte actorHealth = 100;
   /**
    * Row, from 21 to 24, of the last objectTable entry that the travelling dot hit in room (0, 4)
    * while the active actor stood near it.
    */
   static byte hitObject = 0;
   /**
    * Pending relocation of the active actor. [0] counts frames down, [1] and [2] are the target
    * grid, and [3] and [4] are the pixel position applied when [0] reaches 0 in cutsceneMode 5.
    */
   static int[] delayedMove = new int[5];
   /**
    * Floor shown on the floor map (state 31). Up and down keep it within 0..3, and opening the map
    * sets it to areaX.
    */
   static int floor = -1;
   static int pushObject = -1;
   /**
    * Result shown in place of the pause menu's second label: 0 none, 1 saved, 2 refused. Any menu
    * key press resets it to 0.
    */
   static byte saveResult = 0;
   /**
    * Lines drawn centred on the about screen (state 16), 20 pixels apart from y 43.
    */
   public static final String[] appInfo = new String[]{"示例工作室", "官方网站：", "www.studio.example", "版本号：", "1.0.0", "客服email：", "support@studio.example"};
   /**
    * Track index 0..5 that run hands to playMusic every frame while music is on. States and scenes
    * overwrite it each frame, so it always reflects the current screen.
    */
   static int wantedTrack = -1;
   /**
    * Volume from 0 to 100 in steps of 10, passed to VolumeControl.setLevel whenever playMusic
    * starts a track.
    */
   static int musicVolume = 60;
   /**
    * Index of the track playMusic last started, or -1 after stopMusic.
    */
   static int currentTrack = -1;
   /**
    * One MIDI player per track; index i plays resource /music/(i + 1).mid, so track 0 is 1.mid.
    */
   static Player[] players = new Player[6];
   /**
    * VolumeControl of the player most recently started by playMusic.
    */
   private static VolumeControl volumeControl;
   /**
    * Shooting tool. drawEffects draws a solid aim line and a hitting shot for tools 1 and 2, and a
    * dashed line with a travelling dot for tool 3. Combining items 11 and 12 turns tool 1 into 2.
    * Saved at byte 0.
    */
   static int aimTool = 0;
   /**
    * 66 rows of 4 values each, read from map.bin by loadResources right after doorTable.
    */
   static int[][] itemIcons = new int[66][4];
   /**
    * Item bar state. setCase(6) resets it to stage 0 with scroll 0, hover on entry 0 and no
    * selected slot.
    */
   static int itemMenuStage = 0;
   static int[] inventory = new int[30];
   static int hoverIndex = -1;
   static int selectedSlot = -1;
   static int itemScroll = 0;
   static int itemAction = 0;
   /**
    * Index into failMessages for the item bar, or -1 for none. setCase(6) resets it.
    */
   static int failMessage = -1;
   static int focusIconStep = 0;
   static int choiceCursor = 0;
   /**
    * Panel animation counter. setCase sets it to 1, and paint counts it back to 0 after three
    * paints. Scenes set -5 to close a dialog. The world simulation in state 30 runs only while it
    * is 0.
    */
   static int moveCount = 0;
   /**
    * Panel on screen: 0 is none and 5 is a dialog with portraits, which swaps sprite sheets 1 and
    * 4 for 22 and 23. 6 is the item bar, and other values are drawn by Painter.drawMenu. Saving
    * requires 0 or less.
    */
   static int currentCase = 0;
   /**
    * Door id whose lift panel is open, or -1. While it is 0 or more, the panel replaces the HUD
    * overlays, the right soft key pause is blocked and the world simulation stops.
    */
   static int liftDoor = -1;
   static int exitMask = -1;
   /**
    * 0 when the player is controlled and above 0 when the companion is. enterRoom moves whichever
    * one the door's column 11 names. receiveItem sends codes to the companion's stamina while this
    * is above 0. Saved at byte 31.
    */
   static int controlledHero = 0;
   /**
    * bonus[0] tracks object 38: 0 at start, 1 after item 9 is used on it, and 2 after event 38.
    * bonus[1] is toggled by event 68 and gates the lamp logic in room (1, 5). Saved at bytes 32
    * and 33.
    */
   static int [] bonus = new int[]{0, 0};
   /**
    * Door rows read from map.bin. Columns 0..2 give area, room and door id, and column 3 is the
    * lock state, where 0 is open. Columns 8..10 give the target area, room and entry point, 11 the
    * character moved, and 12 the entry pose. Columns 13..16 give the entry x and y, each split
    * into hundreds and remainder.
    */
   static int[][] doorTable = new int[68][17];
   /**
    * Source rectangles per object kind: x is [0] * 100 + [1], y is [2] * 100 + [3], and [4] and
    * [5] are the width and height.
    */
   static int[][] spriteRects = new int[59][7];
   /**
    * Object rows read from map.bin. Column 0 is the sprite kind (negative hides it), 1 and 2 the
    * area and room, 3 and 4 the tile, and 5 and 6 a pixel offset. Columns 7..10 form the hit box:
    * x offset, width, y offset, height. Column 11 is a state, 12 a flag (0 turns the object off, 4
    * adds a pointer), 14 the text index and 15 the drawing layer.
    */
   static int[][] objectTable = new int[191][16];
   /**
    * Map tile shown at the left or top edge of the view. It can be -1 on wide maps, which carry a
    * tile of margin.
    */
   static int cameraX = 0;
   static int cameraY = 0;
   /**
    * Size of the current room in tiles. Above 11 wide or 13 high, the view gains a tile of margin
    * and sprites shift by 16 pixels.
    */
   static int mapWidth = 0;
   static int mapHeight = 0;
   /**
    * Pixel scroll within the current tiles, added to the screen positions of the room image,
    * objects and units.
    */
   static int offsetX = 0;
   static int offsetY = 0;
   /**
    * Floor 0..3 and room number of the room being shown, also the place loadMap reads and the
    * player's grid is compared with.
    */
   static int areaX;
   static int areaY;
   /**
    * Tiles of the current room as [row][column]. 0 draws a plain fill, positive values index the
    * tileset, and negative values are skipped.
    */
   static int[][] grid;
   /**
    * Number of enemies slots that loops visit. Slots 0..9 can be hit by the shot, and slots 10..13
    * are driven by scripts 11 and 12.
    */
   static int enemyCount = 14;
   /**
    * Each row begins with area, room and the start tile x and y, and resetGame reads those four
    * values. For example, row 0 places unit 0 in area 0, room 3 at tile (22, 9), pixel (352, 144).
    */
   static int[][] patrolRoutes = new int[][]{{0, 3, 22, 9, 15, 9, -1}, {0, 3, 24, 5, 31, 5, -1}, {1, 4, 37, 5, 42, 5, 42, 10, 42, 5, -1}, {1, 4, 16, 7, 4, 7, -1}, {2, 4, 31, 6, 36, 6, 36, 9, 42, 9, 36, 9, 36, 6, -1}, {3, 0, 26, 38, -1}, {3, 0, 27, 38, -1}, {3, 0, 11, 24, 11, 33, -1}, {3, 0, 16, 16, 30, 16, 30, 9, 30, 16, -1}, {3, 0, 13, 5, 27, 5, -1}, {3, 0, 1, 11, 8, 11, -1}, {3, 0, 8, 13, 1, 13, -1}, {3, 0, 1, 15, 8, 15, -1}, {3, 0, 8, 17, 1, 17, -1}};
   /**
    * Lift panel state set when a lift door opens it: the floor the lift starts on and a timer
    * starting at 0.
    */
   static int liftFloor = 0;
   static int liftTimer = 0;
   /**
    * Frames the current shot has flown. aimState returns to 0 when it reaches 6.
    */
   static int shotFrame = 0;
   /**
    * 0 idle, 1 aim line shown, 2 shot in flight. Entering a room, opening a case or opening the
    * lift panel resets it to 0.
    */
   static int aimState = 0;
   /**
    * Minigame shown in state 4: 0 is the balance phase started by event 164, and 1 is the slot
    * picker started by event 139.
    */
   static byte miniGame = 0;
   static int animFrame = 0;
   /**
    * Minigame state. In the balance phase, 1 and 2 select which key pair steers and 3 ends input.
    * In the slot picker it first holds the pointer position, then the running total of picked
    * weights.
    */
   static int cutscene = 0;
   /**
    * Drift of the balance marker in miniGame 0, or the selected slot 0..5 in miniGame 1.
    */
   static int cursorPos = 0;
   /**
    * Dial position 0..2. It picks a 16-row block of dialLines and the x of the slot picker's
    * pointer.
    */
   static int rotation = 0;
   /**
    * Ten shared ints. They hold the ten-frame balance history in miniGame 0 and the availability
    * of the six slots in miniGame 1.
    */
   static int[] collected = new int[10];
   /**
    * Balance offset in miniGame 0. In miniGame 1 it is 1 while a picked slot animates and 0 while
    * the player chooses.
    */
   static int animActive = 0;
   static int[][] dialLines = new int[][]{{53, 49, 53, 60}, {58, 49, 58, 60}, {54, 49, 54, 60}, {57, 49, 57, 60}, {67, 69, 78, 69}, {67, 74, 78, 74}, {67, 70, 78, 70}, {67, 73, 78, 73}, {53, 83, 53, 94}, {58, 83, 58, 94}, {54, 83, 54, 94}, {57, 83, 57, 94}, {33, 69, 44, 69}, {33, 74, 44, 74}, {33, 70, 44, 70}, {33, 73, 44, 73}, {63, 51, 59, 61}, {68, 53, 64, 63}, {64, 51, 60, 61}, {67, 53, 63, 63}, {66, 75, 76, 79}, {64, 80, 74, 84}, {66, 76, 76, 80}, {64, 79, 74, 83}, {52, 82, 48, 92}, {47, 80, 43, 90}, {51, 82, 47, 92}, {48, 80, 44, 90}, {35, 64, 45, 68}, {37, 59, 47, 63}, {35, 63, 45, 67}, {37, 60, 47, 64}, {74, 59, 64, 63}, {76, 64, 66, 68}, {74, 60, 64, 64}, {76, 63, 66, 67}, {64, 80, 68, 90}, {59, 82, 63, 92}, {63, 80, 67, 90}, {60, 82, 64, 92}, {47, 80, 37, 84}, {45, 75, 35, 79}, {47, 79, 37, 83}, {45, 76, 35, 80}, {43, 53, 47, 63}, {48, 51, 52, 61}, {44, 53, 48, 63}, {47, 51, 51, 61}};
   /**
    * Presence mode of the active actor on the map. 0 is none, 1..4 are timed effect patterns, 5 is
    * a following actor with delayed moves, and 6 is the fight that ends when actorHealth drops to
    * 0.
    */
   static int cutsceneMode = 0;
   static int cutsceneTimer = 0;
   /**
    * Tile the actor's effect points at this frame. State 30 zeroes both before the current mode
    * sets them.
    */
   static int effectX = 0;
   static int effectY = 0;
   /**
    * One-shot flags for two hint lines: [0] for object 59 and [1] for the first end of script 4.
    * Saved at bytes 1248 and 1249.
    */
   static boolean[] hintShown = new boolean[2];
   /**
    * Set when item 51 starts the fight. It selects colour variant 4 for sheet 4 and keeps the
    * cutsceneMode 5 actor from being dropped when its room differs from the player's.
    */
   static boolean battleActive = false;
   /**
    * Frames left before a fight scene starts. Item 51 sets it to 20, and state 30 starts scene 6
    * or 7 on the frame it reads 1.
    */
   static byte scriptCountdown = 0;
   /**
    * Pixel pan of the framed view in scripts 4 and 5. Script 7 also uses these two to hold the
    * camera tile that script 14 restores.
    */
   static int cameraX3 = 0;
   static int cameraY2 = 0;
   /**
    * Pixel offsets saved when script 7 starts and restored by script 14.
    */
   static int savedOffsetX = 0;
   static int savedOffsetY = 0;
   /**
    * Fight in room (2, 3), started by event 119. While on, it updates bossSprites there and drains
    * 5 strength per frame. Saved at byte 1250.
    */
   static boolean bossFightActive = false;
   /**
    * Cleared when scene 3 ends. While it is false, loadMap turns tiles 53 and 64..66 of room (0,
    * 2) into 42 and paint draws the flame strips there. Saved at byte 1251.
    */
   static boolean canFire = true;
   /**
    * Size of the glow drawn in room (1, 0). It stays at 10 until event 175 sets 9. From then,
    * paint lowers it every third tick until -3 hides it and object 176's pointer appears. Saved at
    * byte 1252.
    */
   static byte glowRadius = 10;
   /**
    * Eleven flame strips, lit one per ten frames by script 3 and cleared by item 32 on object 185.
    */
   static boolean[] actionFlags2 = new boolean[11];
   /**
    * Up to six pending changes to objectTable cells, each as row, column and signed steps left.
    * The state 30 simulation moves each cell one unit per frame until its steps reach 0.
    */
   static int[][] slots = new int[6][3];
   /**
    * Pending strength change: positive values drain and negative values restore. State 30 applies
    * it two points per frame.
    */
   static int strengthDrain = 0;
   /**
    * Portrait shown with a case 5 dialog, or -1.
    */
   static byte speakerPortrait = -1;
   /**
    * Scene to run, or -1 for none. Whenever state 30 sees a value of 0 or more it switches to
    * state 3, where run advances the scene and paint draws it.
    */
   static byte scriptId = -1;
   /**
    * Frame count of the running scene. It is reset to 0 on entry and increased by paint, not by
    * run.
    */
   static int scriptFrame = 0;
   /**
    * Which of the four floors the open lift panel allows. enterRoom sets one of three patterns per
    * lift door.
    */
   static boolean[] liftFloorEnabled = new boolean[4];
   /**
    * Shot geometry: [0] and [1] are the start, [2] and [3] the aim point, and [4] and [5] the
    * current tip.
    */
   static short[] aimPoints = new short[8];
   static SpriteFrames[] actors;
   /**
    * The player hero, replaced by resetGame(true) and by loadGame.
    */
   static Hero player;
   /**
    * Second controllable hero, or null. It is created by event 38, by item 8 on object 156 at the
    * right point, or by loadGame when the save holds one.
    */
   static Hero companion;
   /**
    * The single scripted actor used by scenes and cutsceneMode, or null when none is present.
    */
   static Unit activeActor;
   /**
    * Three scene sprites built by resetGame from objectTable rows 167..169. A slot becomes null
    * when its object is removed.
    */
   static Unit[] extraSprites = new Unit[3];
   /**
    * enemyCount must already be set when this array is built, so it has to stay declared above;
    * its value of 14 matches the 14 rows of patrolRoutes.
    */
   static Unit[] enemies = new Unit[enemyCount];
   /**
    * Three units used in the room (2, 3) fight and for dot hits in room (0, 4). Script 15 uses
    * slot 0 alone.
    */
   static Unit[] bossSprites = new Unit[3];
   /**
    * effects[0] is the menu cursor sprite. States 40 and 41 draw all five in a row at y 35.
    */
   static Unit[] effects = new Unit[5];
   /**
    * Line count and text index of the last loadText call. applyEvent reads one line past
    * dialogCount for its closing text.
    */
   static int dialogCount = 0;
   static int dialogIndex = 0;
   /**
    * What the player is facing: an objectTable row, 500 plus a message id for a locked door, 300
    * for a special case that zeroes strength, or -1 for nothing.
    */
   static int focusIndex = -1;
   /**
    * Item code being received. receiveItem records it in the inventory, and cases 4 and 7 follow.
    */
   static int gainedItem = -1;
   /**
    * Text scroll position. loadText resets it to 0, and scenes add 16 at set frames to move on.
    */
   static int textOffset = 0;
   /**
    * When set, paint adds the case counters, the hit boxes and the stats to the map screen.
    */
   static boolean debugEnabled = false;
   /**
    * Set when the next loadMap should reload the base sheets, and whenever colour-adjusted sheet
    * variants have been loaded. loadMap clears it after a base reload and sets it again when it
    * loads variants.
    */
   static boolean eventQueued = false;
   static short[][] pickups = new short[][]{{5, 33}, {6, 16}, {9, 32}, {25, 23}, {27, 23}, {26, 57}, {31, 10}, {159, 15}, {160, 11}, {151, 14}, {152, 14}, {153, 14}, {162, 20}, {43, 38}, {99, 48}, {98, 49}, {157, 7}, {75, 35}, {189, 0}, {188, 53}};
   /**
    * Messages indexed by failMessage.
    */
   static String[] failMessages = new String[]{"无法使用", "无法组合", "道具不足", "暂无道具", "地点错误", "不能脱下", "体力值满"};
   /**
    * itemNames, objTextOffsets and itemIcons all have 66 entries and must grow together.
    */
   static String[] itemNames = new String[66];
   /**
    * Line offsets into obj.txt for loadText kind 1, counted in two-byte characters.
    */
   static short[] objTextOffsets = new short[66];
   /**
    * Line offsets into item.txt for loadText kind 0.
    */
   static short[] itemTextOffsets = new short[93];
   /**
    * Line offsets into dialog.txt for loadText kind 2.
    */
   static short[] dialogOffsets = new short[27];
   /**
    * Holds the line most recently read by loadText or by the name loop in loadResources.
    */
   static StringBuffer lineBuffer;
   /**
    * Path of the resource last opened by the loaders.
    */
   static String resourcePath;
   /**
    * Set to make the next state 30 frame call loadMap instead of running the world.
    */
   static boolean needsRedraw = true;
   static boolean ready = true;
   static byte slot = 0;
   /**
    * Help text read by loadHelp and drawn in state 13.
    */
   static String helpText;
   /**
    * Record store handle, non-null only between open and close inside loadGame and saveGame.
    */
   private static RecordStore recordStore;
   /**
    * Loading screen geometry, set by the state 2 paint: the size of one logo frame, its top-left
    * corner, the gradient height and the shine wrap length.
    */
   private static int logoWidth;
   private static int logoHeight;
   private static int gradientHeight;
   private static int logoY;
   private static int logoX;
   private static int shineWrap;
   /**
    * starX and starY are parallel arrays of 16 and must keep the same length.
    */
   private static int[] starX = new int[16];
   private static int[] starY = new int[16];
   /**
    * Horizontal position of the shine line across the logo, relative to logoX.
    */
   private static int shineX = 0;
   /**
    * Distance of the progress bar from the bottom edge of the screen.
    */
   private static int barOffset = 15;
   /**
    * Whether music plays. It is chosen on the prompt in state 5 and toggled on the music screen.
    */
   private static boolean musicOn = false;
   public static byte splashWait = 0;
   /**
    * Loading step 0..33, advanced once per frame by advanceLoading and drawn as progress dots.
    */
   public static byte loadStep = 0;
   /**
    * Splash images, where [1] holds the two-frame logo. The whole array is dropped when loading
    * ends.
    */
   public static Image[] splashImages = new Image[3];
   /**
    * Frame counter 0..127 used for blinking and animation phases. It is frozen in states 8 and 9.
    */
   public static int animTick = 0;
   /**
    * Non-zero keeps run looping. Setting it to 0 ends the loop and then the application.
    */
   byte running = 0;
   /**
    * Current screen: 1 loading, 2 splash setup, 3 scene, 4 minigame, 5 music prompt, 6 music
    * settings, 7 title, 8 pause menu and 9 paused. After those come 10 main menu, 13 help, 16
    * about, 30 map, 31 floor map, 40 the prompt after strength runs out, and 41 the screen after
    * item 2 is used on object 155.
    */
   static byte gameState;
   /**
    * State to return to from the pause menu.
    */
   static byte gameMenuReturnState;
   /**
    * State to restore when leaving state 9. paint treats -10 as the loading case.
    */
   static byte resumeState;
   /**
    * State to return to from the help, about and music screens.
    */
   static byte menuReturnState;
   static long startTime = GameConstants.INITIAL_TIME;
   /**
    * Start and end of the current frame in milliseconds, used to sleep out the frame.
    */
   static long frameStartMs;
   static long frameEndMs;
   /**
    * Static fields initialise in textual order, so this font must stay above glyphWidth and
    * fontHeight; declared below them, it would still be null when they read it.
    */
   private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
   /**
    * Width of one wide glyph and the line height of font.
    */
   static int glyphWidth = font.charWidth('国');
   static int fontHeight = font.getHeight();
   /**
    * Six labels each. menuCursor indexes both arrays, and both menus take their count from
    * mainMenuLabels.
    */
   private static String[] mainMenuLabels = new String[]{"开  始", "继  续", "帮  助", "音  乐", "关  于", "退  出"};
   private static String[] pauseMenuLabels = new String[]{"返  回", "保  存", "帮  助", "音  乐", "关  于", "菜  单"};
   /**
    * Selected menu entry, 0..5.
    */
   private static int menuCursor = 0;
   /**
    * Menu animation counter. From 0 to 20 the items slide in, and at 20 the menu waits for input.
    * A choice sets 60, and the counter runs down to 20 while the other items slide out.
    */
   static int menuSlide = 0;
   /**
    * Current y of each menu item's bottom edge and its per-frame speed during the slide
    * animations.
    */
   static int[] menuItemY = new int[6];
   static int[] menuSpeeds = new int[6];
   /**
    * Passed to the render calls of scene and map units.
    */
   static int fadeLevel = 0;
   static int fadeTimer = 0;
   static int fadeStep = 0;

   protected final void hideNotify() {
      // Remember the current state and switch to state 9 while hidden
      if (gameState != 9) {
         resumeState = gameState;
         gameState = 9;
         // Clearing the key states drops any press made before hiding, so the key that resumes
         // must be pressed fresh.
         Painter.clearKeyStates();
         // stopMusic(false) leaves currentTrack at -1, so playMusic starts the track again once
         // the state leaves 9.
         stopMusic(false);
      }

   }

   /**
    * This does nothing on return to the screen, so gameState stays at 9 and music stays stopped until
    * other code sets it back from resumeState.
    */
   protected final void showNotify() {
   }

    /**
     * Game thread body. Each frame runs one state handler, then updateKeys, repaint and
     * serviceRepaints, so paint always draws the state that was just updated. The loop ends only
     * when running is 0, after which the application is destroyed.
     */
    public void run() {
        // gameState is still 0 here, and paint has no case for it, so this first paint only sets
        // the font and clip.
        this.repaint();
        this.serviceRepaints();
        // State 2's paint sets up the splash stars and logo and then moves on to state 1.
        gameState =  2;
		Painter.initRandom();
        // The loop runs until running is set to 0.
        running = 1;
        frameStartMs = System.currentTimeMillis();
        frameEndMs = frameStartMs + GameConstants.FRAME_DELAY;

        // Main loop: one pass per frame, dispatching on the current game state
        while (running != 0) {
            try {
                frameStartMs = System.currentTimeMillis();
                int idx;
                // animTick runs 0..127 and then wraps, so every animTick % n phase used for
                // blinking restarts every 128 frames. It stands still in the pause menu and while
                // paused.
                if (gameState != 9 && gameState != 8) {
                    ++animTick;
                }

                if (animTick == 128) {
                    animTick = 0;
                }

                // wantedTrack selects the track and is -1 until a state sets it. playMusic is called on
                // every frame while music is on, except in state 9.
                if (musicOn && wantedTrack >= 0 && gameState != 9) {
                    this.playMusic(wantedTrack);
                }

                switch (gameState) {
                    // Each call loads one image. State 1's paint shows the progress meanwhile.
                    case 1 -> this.advanceLoading();
                    case 3 -> {
                        int scanIdx;
                        // Sheets 24..28 belong to the minigame, and 22 and 23 to the case 5
                        // dialog. They are dropped whenever neither case 5 nor case 6 is open, and
                        // sheets 1 and 4, which setCase(5) drops, are brought back through
                        // ensureLoaded.
                        if (currentCase != 5 && currentCase != 6) {
                            for (scanIdx = 24; scanIdx < 29; scanIdx++) {
                                Painter.images[scanIdx] = null;
                            }

                            Painter.images[22] = null;
                            Painter.images[23] = null;
                            ensureLoaded(1);
                            ensureLoaded(4);
                        }

                        // Flag 9 opens the in-game menu, remembering this state in gameMenuReturnState.
                        // Flag 10 enters state 9 with resumeState as the return state and stops the
                        // music. Either way the script frame is skipped.
                        if (Painter.getKeyState((byte)9) == 1) {
                            gameMenuReturnState = gameState;
                            gameState = 8;
                            menuSlide = 0;
                            Painter.clearKeyStates();
                        } else if (Painter.getKeyState((byte)10) == 1 && gameState != 9) {
                            resumeState = gameState;
                            gameState = 9;
                            Painter.clearKeyStates();
                            stopMusic(false);
                        } else {
                            // Scene music: scripts 2 and 11 use track 5, scripts 3..5 track 1,
                            // script 15 track 0, and all others track 3.
                            if (scriptId != 2 && scriptId != 11) {
                                if (scriptId >= 3 && scriptId <= 5) {
                                    wantedTrack = 1;
                                } else if (scriptId == 15) {
                                    wantedTrack = 0;
                                } else {
                                    wantedTrack = 3;
                                }
                            } else {
                                wantedTrack = 5;
                            }

                            // scripted cutscene steps, driven by the frame counter scriptFrame
                            switch (scriptId) {
                                // Scene 1 changes the actor's poses, then runs two dialog lines
                                // with portraits 0 and 1, each closed by moveCount -5. At frame
                                // 202 play resumes with door row 36 unlocked.
                                case 1 -> {
                                    if (scriptFrame == 10) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (scriptFrame == 25) {
                                        activeActor.setPose(6, true);
                                    }

                                    if (scriptFrame == 30) {
                                        loadText(1, 0, 2);
                                        setCase(5);
                                        speakerPortrait = 0;
                                    }

                                    if (scriptFrame == 65) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 95) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 105) {
                                        loadText(1, 1, 2);
                                        setCase(5);
                                        speakerPortrait = 1;
                                    }

                                    if (scriptFrame == 140) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 170) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 185) {
                                        activeActor.setPose(13, true);
                                    }

                                    if (scriptFrame == 202) {
                                        // Clearing scriptId before returning to 30 keeps state 30
                                        // from starting this scene again on the next frame.
                                        scriptId = -1;
                                        gameState = 30;
                                        activeActor = null;
                                        doorTable[36][3] = 0;
                                    }

                                    // activeActor is set to null at frame 202, so the update is
                                    // skipped from that frame on.
                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 2 -> {
                                    // Scene 2 plays a dialog. At frame 135 the player is placed at
                                    // (80, 160), and from frame 140 the companion is updated. At
                                    // 160 the scene ends with four lines of text 4 in case 3.
                                    if (scriptFrame == 5) {
                                        loadText(1, 3, 2);
                                        setCase(5);
                                        speakerPortrait = 0;
                                    }

                                    if (scriptFrame == 35 || scriptFrame == 60 || scriptFrame == 85 || scriptFrame == 110) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 135) {
                                        moveCount = -5;
                                        player.setPosition(80, 160);
                                        player.setPose(10, true);
                                    }

                                    if (scriptFrame == 140) {
                                        companion.setPose(3, true);
                                    }

                                    if (scriptFrame == 160) {
                                        scriptId = -1;
                                        gameState = 30;
                                        loadText(1, 4, 2);
                                        setCase(3);
                                    }

                                    if (scriptFrame >= 140) {
                                        companion.update();
                                    }
                                }
                                case 3 -> {
                                    if (scriptFrame % 10 == 0 && scriptFrame < 110) {
                                        // Frames 0, 10, ..., 100 mark actionFlags2[0] to actionFlags2[10],
                                        // exactly the eleven entries; the bound below 110 keeps
                                        // the index in range.
                                        actionFlags2[scriptFrame / 10] = true;
                                    }
                                }
                                case 4, 5 -> {
                                    // Scene 4 pans 1 pixel per frame and scene 5 2 pixels. The pan
                                    // goes up for frames 0..24, right for 25..49 (scene 5 only),
                                    // down for 50..74 and left for 75..99, so it is back at the
                                    // start by frame 100. Scene 4 thus moves 25 pixels up and
                                    // back.
                                    idx = 1;
                                    if (scriptId == 5) {
                                        idx = 2;
                                    }

                                    if (scriptFrame < 25) {
                                        cameraY2 -= idx;
                                    } else if (scriptFrame < 50) {
                                        if (scriptId == 5) {
                                            cameraX3 += idx;
                                        }
                                    } else if (scriptFrame < 75) {
                                        cameraY2 += idx;
                                    } else if (scriptFrame < 100) {
                                        if (scriptId == 5) {
                                            cameraX3 -= idx;
                                        }
                                    } else if (scriptFrame == 100) {
                                        // The first time scene 4 ends, a hint line plays with
                                        // portrait 0 and object 177's flag becomes 2. hintShown[1]
                                        // keeps this from repeating.
                                        if (scriptId == 4 && !hintShown[1]) {
                                            loadText(1, 7, 2);
                                            hintShown[1] = true;
                                            speakerPortrait = 0;
                                            setCase(5);
                                            objectTable[177][12] = 2;
                                        }

                                        scriptId = -1;
                                        gameState = 30;
                                        // Both pans return to room (2, 0) with needsRedraw set, so
                                        // the next state 30 frame reloads that map before play
                                        // continues.
                                        areaX = 2;
                                        areaY = 0;
                                        needsRedraw = true;
                                    }
                                }
                                case 6, 7 -> {
                                    // Scenes 6 and 7 share the actor's pose timeline. Scene 6
                                    // turns at frame 55 and scene 7 at 58, and at frame 81 their
                                    // endings differ.
                                    if (scriptFrame == 0) {
                                        activeActor.setPose(12, true);
                                    }

                                    if (scriptFrame == 15) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (scriptFrame == 30) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (scriptFrame == 40) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (scriptFrame == 47) {
                                        activeActor.setPose(15, false);
                                    }

                                    if (scriptFrame == 55 && scriptId == 6 || scriptFrame == 58 && scriptId == 7) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(2, true);
                                    }

                                    if (scriptFrame == 65) {
                                        activeActor.setPose(8, true);
                                    }

                                    if (scriptFrame == 81) {
                                        // Script 6 hands a delayed move to cutsceneMode 5. After
                                        // 200 map frames the actor is placed on grid (delayedMove[1],
                                        // delayedMove[2]) at pixel (delayedMove[3], delayedMove[4]).
                                        if (scriptId == 6) {
                                            objectTable[188][12] = 4;
                                            areaX = 1;
                                            areaY = 0;
                                            activeActor.setPosition(250, 80);
                                            activeActor.setGrid(1, 4);
                                            cutsceneMode = 5;
                                            delayedMove[0] = 200;
                                            delayedMove[1] = 1;
                                            delayedMove[2] = 0;
                                            delayedMove[3] = 80;
                                            delayedMove[4] = 170;
                                            scriptId = -1;
                                        } else if (scriptId == 7) {
                                            cameraX = 2;
                                            cameraY = -1;
                                            areaX = 0;
                                            areaY = 4;
                                            activeActor.setPosition(108, 72);
                                            activeActor.setPose(6, true);
                                            activeActor.setGrid(0, 4);
                                            cutsceneMode = 6;
                                            actorHealth = 100;
                                            scriptId = 13;
                                        }

                                        gameState = 30;
                                        needsRedraw = true;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                // Scene 8 plays a line with portrait 1, and the actor turns and
                                // walks. At frame 100 play resumes at camera (20, 8) with
                                // cutsceneMode 1 and cutsceneTimer -200. Mode 1 shows its first
                                // pattern while the timer is negative, so that pattern lasts 200
                                // extra frames.
                                case 8 -> {
                                    if (scriptFrame == 15) {
                                        loadText(1, 8, 2);
                                        speakerPortrait = 1;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 45) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 50) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (scriptFrame == 80) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (scriptFrame == 100) {
                                        cameraX = 20;
                                        cameraY = 8;
                                        scriptId = -1;
                                        gameState = 30;
                                        cutsceneTimer = -200;
                                        cutsceneMode = 1;
                                        needsRedraw = true;
                                        if (!storyScreens.cleared[0]) {
                                            storyScreens.showStory(0);
                                        }
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 9 -> {
                                    if (scriptFrame == 10) {
                                        loadText(1, 9, 2);
                                        speakerPortrait = 1;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 40) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 45) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (scriptFrame == 75) {
                                        activeActor.setPose(7, true);
                                    }

                                    if (scriptFrame == 85) {
                                        // Scene 9 ends with the camera at tile (0, 0), areaY 5 and
                                        // cutsceneMode 2 from timer 0. The mode 2 branch in state
                                        // 30 decides when the actor is dropped.
                                        cameraX = 0;
                                        cameraY = 0;
                                        areaY = 5;
                                        scriptId = -1;
                                        gameState = 30;
                                        cutsceneMode = 2;
                                        cutsceneTimer = 0;
                                        needsRedraw = true;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 10 -> {
                                    // Scene 10 turns the actor, plays one line with portrait 1 and
                                    // ends with cutsceneMode 4 from timer 0.
                                    if (scriptFrame == 5) {
                                        activeActor.setPose(9, false);
                                    }

                                    if (scriptFrame == 20) {
                                        loadText(1, 10, 2);
                                        speakerPortrait = 1;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 50) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 60) {
                                        cutsceneMode = 4;
                                        cutsceneTimer = 0;
                                        scriptId = -1;
                                        gameState = 30;
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                                case 11 -> {
                                    // Scene 11: the player steps 40 pixels right over frames
                                    // 10..17 and units 10..13 gather at x 78. The units then walk
                                    // off and change pose at set frames. At frame 170 all four are
                                    // marked down with cooldown -1000 and play resumes.
                                    if (scriptFrame == 10) {
                                        player.flags[0] = false;
                                        player.setPose(2, true);
                                    }

                                    if (scriptFrame >= 10 && scriptFrame <= 17) {
                                        // Rounds posX to a whole pixel and adds 5, so frames
                                        // 10..17 move the player 8 * 5 = 40 pixels.
                                        player.posX = (player.posX >> 8) + 5 << 8;
                                    }

                                    if (scriptFrame == 17) {
                                        player.flags[0] = true;
                                        player.setPose(0, true);
                                    }

                                    if (scriptFrame >= 0 && scriptFrame <= 30) {
                                        for (idx = 10; idx < enemyCount; ++idx) {
                                            // Snaps a unit to x 78 once it is within 5 pixels.
                                            // 19968 is 78 << 8 in the fixed-point position.
                                            if (enemies[idx].posX >> 8 > 78) {
                                                if (enemies[idx].posX >> 8 < 83) {
                                                    enemies[idx].posX = 19968;
                                                } else if (!enemies[idx].flags[0] || enemies[idx].pose != 1) {
                                                    enemies[idx].flags[0] = true;
                                                    enemies[idx].setPose(1, true);
                                                }
                                            } else if (enemies[idx].posX >> 8 < 78) {
                                                if (enemies[idx].posX >> 8 > 73) {
                                                    enemies[idx].posX = 19968;
                                                } else if (enemies[idx].flags[0] || enemies[idx].pose != 1) {
                                                    enemies[idx].flags[0] = false;
                                                    enemies[idx].setPose(1, true);
                                                }
                                            }

                                            if (enemies[idx].posX >> 8 == 78) {
                                                enemies[idx].setPose(0, true);
                                            }
                                        }
                                    }

                                    if (scriptFrame == 35) {
                                        for (idx = 10; idx < enemyCount; ++idx) {
                                            enemies[idx].setPose(4, true);
                                        }
                                    }

                                    // Each unit leaves at its own speed and time. Unit 13 moves
                                    // left 2 pixels per frame over frames 69..89, unit 12 right 2
                                    // pixels over 87..109, unit 11 right 1 pixel over 106..134,
                                    // and unit 10 left 1 pixel over 131..154.
                                    if (scriptFrame > 130 && scriptFrame < 155) {
                                        enemies[10].posX = (enemies[10].posX >> 8) - 1 << 8;
                                    }

                                    if (scriptFrame > 105 && scriptFrame < 135) {
                                        enemies[11].posX = (enemies[11].posX >> 8) + 1 << 8;
                                    }

                                    if (scriptFrame > 86 && scriptFrame < 110) {
                                        enemies[12].posX = (enemies[12].posX >> 8) + 2 << 8;
                                    }

                                    if (scriptFrame > 68 && scriptFrame < 90) {
                                        enemies[13].posX = (enemies[13].posX >> 8) - 2 << 8;
                                    }

                                    if (scriptFrame == 160) {
                                        enemies[10].setPose(6, true);
                                    }

                                    if (scriptFrame == 140) {
                                        enemies[11].setPose(6, true);
                                    }

                                    if (scriptFrame == 120) {
                                        enemies[12].setPose(6, true);
                                    }

                                    if (scriptFrame == 100) {
                                        enemies[13].setPose(6, true);
                                    }

                                    if (scriptFrame == 170) {
                                        for (idx = 10; idx < enemyCount; ++idx) {
                                            // Cooldown -1000 is below the -100 mark that state 30
                                            // and saveGame treat as a defeated unit.
                                            enemies[idx].cooldown = -1000;
                                        }

                                        gameState = 30;
                                        scriptId = -1;
                                        // Clearing currentCase and moveCount lets the state 30
                                        // simulation resume on the very next frame.
                                        currentCase = 0;
                                        moveCount = 0;
                                    }

                                    for (idx = 10; idx < enemyCount; ++idx) {
                                        enemies[idx].update();
                                    }
                                }
                                case 12 -> {
                                    if (scriptFrame == 10) {
                                        player.setPose(5, true);
                                    }

                                    if (scriptFrame >= 0 && scriptFrame <= 18) {
                                        for (idx = 11; idx < enemyCount; ++idx) {
                                            // Script 12 gathers units 11, 12 and 13 at pixel x 78,
                                            // 68 and 88 respectively, with the same five-pixel
                                            // snap as script 11.
                                            int meetX = 78;
                                            if (idx == 12) {
                                                meetX = 68;
                                            } else if (idx == 13) {
                                                meetX = 88;
                                            }

                                            if (enemies[idx].posX >> 8 > meetX) {
                                                if (enemies[idx].posX >> 8 < meetX + 5) {
                                                    enemies[idx].posX = meetX << 8;
                                                } else if (!enemies[idx].flags[0] || enemies[idx].pose != 2) {
                                                    enemies[idx].flags[0] = true;
                                                    enemies[idx].setPose(2, true);
                                                }
                                            } else if (enemies[idx].posX >> 8 < meetX) {
                                                if (enemies[idx].posX >> 8 > meetX - 5) {
                                                    enemies[idx].posX = meetX << 8;
                                                } else if (enemies[idx].flags[0] || enemies[idx].pose != 2) {
                                                    enemies[idx].flags[0] = false;
                                                    enemies[idx].setPose(2, true);
                                                }
                                            }
                                        }
                                    }

                                    if (scriptFrame == 18) {
                                        for (idx = 11; idx < enemyCount; ++idx) {
                                            enemies[idx].setPose(5, true);
                                        }
                                    }

                                    if (scriptFrame == 34) {
                                        // Units 13, 12 and 11 change pose at frames 24, 29 and 34,
                                        // and each time the player takes pose 15.
                                        enemies[11].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    if (scriptFrame == 29) {
                                        enemies[12].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    if (scriptFrame == 24) {
                                        enemies[13].setPose(3, true);
                                        player.setPose(15, true);
                                    }

                                    for (idx = 11; idx < enemyCount; ++idx) {
                                        enemies[idx].update();
                                    }

                                    // The script ends with strength at 0 and scriptId at -1, so
                                    // the next map frame goes straight to state 40.
                                    if (scriptFrame == 40) {
                                        gameState = 30;
                                        player.strength = 0;
                                        scriptId = -1;
                                    }
                                }
                                case 13 -> {
                                    // Scene 13 runs after scene 7. At frame 50 it starts the
                                    // 3000-frame countdown, sets object 29's state to 2 and chains
                                    // into scene 14, whose frames count again from 0.
                                    if (scriptFrame == 15) {
                                        activeActor.flags[0] = false;
                                        activeActor.setPose(1, true);
                                    }

                                    if (scriptFrame == 35) {
                                        activeActor.setPose(12, true);
                                    }

                                    if (scriptFrame == 50) {
                                        activeActor.setPose(6, true);
                                        countdownActive = true;
                                        countdownTimer = 3000;
                                        objectTable[29][11] = 2;
                                        gameState = 30;
                                        scriptId = 14;
                                        scriptFrame = 0;
                                        needsRedraw = true;
                                    }

                                    // Unlike the other scenes, the actor is updated here without a
                                    // null check, so scene 13 needs activeActor to be set.
                                    activeActor.update();
                                }
                                case 14 -> {
                                    if (scriptFrame == 5) {
                                        loadText(1, 13, 2);
                                        speakerPortrait = 1;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 40) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 70) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 80) {
                                        loadText(1, 14, 2);
                                        speakerPortrait = 0;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 115) {
                                        moveCount = -5;
                                    }

                                    // Scene 14 ends by restoring the camera tile and pixel offsets
                                    // that the scene 7 start saved.
                                    if (scriptFrame == 125) {
                                        cameraX = cameraX3;
                                        cameraY = cameraY2;
                                        offsetX = savedOffsetX;
                                        offsetY = savedOffsetY;
                                        scriptId = -1;
                                        gameState = 30;
                                        needsRedraw = true;
                                        if (!storyScreens.cleared[4]) {
                                            storyScreens.showStory(4);
                                        }
                                    }
                                }
                                case 15 -> {
                                    // Scene 15 runs three dialog lines with portraits 2, 3 and 1.
                                    // A unit appears at frame 110 at (220, 150), and at frame 330
                                    // it and the actor are removed.
                                    if (scriptFrame == 25) {
                                        loadText(1, 24, 2);
                                        speakerPortrait = 2;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 65) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 100) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 110) {
                                        bossSprites[0] = new Unit(2, 0, 0, 0);
                                        bossSprites[0].flags[0] = true;
                                        bossSprites[0].setPose(1, true);
                                        bossSprites[0].setPosition(220, 150);
                                    }

                                    if (scriptFrame == 146) {
                                        bossSprites[0].setPose(8, true);
                                    }

                                    if (scriptFrame == 160) {
                                        bossSprites[0].setPose(6, true);
                                    }

                                    if (scriptFrame == 170) {
                                        loadText(1, 25, 2);
                                        speakerPortrait = 3;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 210) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 245) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 250) {
                                        loadText(1, 26, 2);
                                        speakerPortrait = 1;
                                        setCase(5);
                                    }

                                    if (scriptFrame == 290) {
                                        textOffset += 16;
                                    }

                                    if (scriptFrame == 325) {
                                        moveCount = -5;
                                    }

                                    if (scriptFrame == 330) {
                                        gameState = 30;
                                        scriptId = -1;
                                        needsRedraw = true;
                                        activeActor = null;
                                        bossSprites[0] = null;
                                        if (!storyScreens.cleared[3]) {
                                            storyScreens.showStory(3);
                                        }
                                    }

                                    if (bossSprites[0] != null) {
                                        bossSprites[0].update();
                                    }

                                    if (activeActor != null) {
                                        activeActor.update();
                                    }
                                }
                            }
                        }
                    }
                    case 4 -> {
                        // The minigame plays track 5 on every frame.
                        wantedTrack = 5;
                        if (Painter.getKeyState((byte)9) == 1) {
                            gameMenuReturnState = gameState;
                            gameState = 8;
                            menuSlide = 0;
                            Painter.clearKeyStates();
                        } else if (Painter.getKeyState((byte)10) == 1 && gameState != -5 && gameState != 9) {
                            resumeState = gameState;
                            gameState = 9;
                            Painter.clearKeyStates();
                            stopMusic(false);
                        } else if (miniGame == 0) {
                            // miniGame 0 is a timed phase: animFrame counts frames and cursorPos
                            // drifts with animActive. Leaving -50..50 at any point ends it through
                            // loadText(6, ...). At 200 cutscene becomes 2, and cursorPos and the
                            // history are reset. At 400 input stops, and at 420 it ends with
                            // loadText(4, ...).
                            Painter.images[4] = null;

                            for (idx = 24; idx < 29; ++idx) {
                                Painter.loadImage(idx);
                            }

                            ++animFrame;
                            if (cursorPos < -50 || cursorPos > 50) {
                                gameState = 30;
                                // Leaving the band ends the phase with six lines of object 164's
                                // text, shown in case 7.
                                loadText(6, objectTable[164][14], 0);
                                setCase(7);
                            }

                            if (animFrame == 200) {
                                cutscene = 2;
                                cursorPos = 0;

                                for (idx = 0; idx < 10; ++idx) {
                                    collected[idx] = 0;
                                }
                            }

                            if (animFrame == 400) {
                                cutscene = 3;
                            }

                            if (animFrame == 420) {
                                gameState = 30;
                                // Lasting to frame 420 clears object 164's flag and unlocks door
                                // rows 8, 27, 28, 46, 63 and 66.
                                objectTable[164][12] = 0;
                                doorTable[8][3] = 0;
                                doorTable[27][3] = 0;
                                doorTable[28][3] = 0;
                                doorTable[46][3] = 0;
                                doorTable[63][3] = 0;
                                doorTable[66][3] = 0;
                                loadText(4, objectTable[164][14], 0);
                                setCase(3);
                            }

                            // Input is read only while cutscene is 1 or 2. Value 1 uses keys 3
                            // and 5, value 2 uses keys 2 and 6, each moving animActive one step.
                            // A push may add an extra kick of randomRange(8, 13) in the same
                            // direction. animActive is kept within -14..13.
                            if (animFrame >= 0 && cutscene < 3) {
                                if (Painter.getKeyState((byte)3) >= 1 && cutscene == 1 || Painter.getKeyState((byte)2) >= 1 && cutscene == 2) {
                                    --animActive;
                                    if (Painter.randomRange(0, 4) == 0 && animActive < 0) {
                                        animActive -= Painter.randomRange(8, 13);
                                    }

                                    if (animActive < -14) {
                                        animActive = -14;
                                    }
                                }

                                if (Painter.getKeyState((byte)5) >= 1 && cutscene == 1 || Painter.getKeyState((byte)6) >= 1 && cutscene == 2) {
                                    ++animActive;
                                    if (Painter.randomRange(0, 4) == 0 && animActive >= 0) {
                                        animActive += Painter.randomRange(8, 13);
                                    }

                                    if (animActive > 13) {
                                        animActive = 13;
                                    }
                                }

                                // collected serves here as a ten-frame history of animActive,
                                // oldest first, newest at index 9.
                                for (idx = 0; idx < 9; ++idx) {
                                    collected[idx] = collected[idx + 1];
                                }

                                collected[9] = animActive;
                                // Drift per frame: animActive 10..13 adds 3, 5..9 adds 2, 0..4
                                // adds 1. -1..-5 subtracts 1, -6..-10 subtracts 2, -11..-14
                                // subtracts 3. A steady offset of 7 takes cursorPos from 0 past
                                // +50 in 26 frames. The band check above runs before this update,
                                // so leaving the band ends the phase on the next frame.
                                if (animActive > 9) {
                                    cursorPos += 3;
                                } else if (animActive > 4) {
                                    cursorPos += 2;
                                } else if (animActive >= 0) {
                                    ++cursorPos;
                                }

                                if (animActive < -10) {
                                    cursorPos -= 3;
                                    break;
                                }

                                if (animActive < -5) {
                                    cursorPos -= 2;
                                    break;
                                }

                                if (animActive < 0) {
                                    --cursorPos;
                                }
                            }
                        } else if (miniGame == 1) {
                            // While animActive is 0 the player picks one of six slots;
                            // collected[0..5] equal to 1 marks a slot still available. Confirming
                            // an available slot sets animActive to 1 and restarts animFrame. The
                            // pick is resolved when animFrame reads 5, five frames later.
                            if (animActive == 0) {
                                if (Painter.getKeyState((byte)3) == 1 || Painter.getKeyState((byte)2) == 1) {
                                    // search backwards (wrapping over six slots) for the next available slot
                                    int scanPos = cursorPos;

                                    for (idx = 0; idx < 5; ++idx) {
                                        // Wraps from 0 to 5. Five steps visit each other slot
                                        // once, so the cursor stays put when no other slot is
                                        // available.
                                        if (scanPos == 0) {
                                            scanPos = 6;
                                        }

                                        --scanPos;
                                        if (collected[scanPos] == 1) {
                                            cursorPos = scanPos;
                                            break;
                                        }
                                    }
                                }

                                if (Painter.getKeyState((byte)5) == 1 || Painter.getKeyState((byte)6) == 1) {
                                    // search forwards (wrapping over six slots) for the next available slot
                                    int scanPos = cursorPos;

                                    for (idx = 0; idx < 5; ++idx) {
                                        if (scanPos == 5) {
                                            scanPos = -1;
                                        }

                                        ++scanPos;
                                        if (collected[scanPos] == 1) {
                                            cursorPos = scanPos;
                                            break;
                                        }
                                    }
                                }

                                if (Painter.getKeyState((byte)4) == 1) {
                                    if (collected[cursorPos] == 1) {
                                        animActive = 1;
                                        animFrame = 0;
                                    }
                                }
                            } else {
                                if (animFrame == 5) {
                                    // The first pick moves the pointer from 0: a slot in column 2
                                    // gives 1 and columns 0 or 1 give 2. The weights for slots
                                    // 0..5 are 5, 4, 3, 7, 2 and 6. After the first pick the total
                                    // is at least 3, so later picks only add. Example: slot 2
                                    // gives 1 + 3 = 4, slot 3 makes 11, slot 4 makes 13.
                                    if (cutscene == 0) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 1;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 2;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 2;
                                        }
                                    } else if (cutscene == 1) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 1;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 2;
                                        }
                                    } else if (cutscene == 2) {
                                        if (cursorPos % 3 == 2) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 1) {
                                            cutscene = 0;
                                        } else if (cursorPos % 3 == 0) {
                                            cutscene = 1;
                                        }
                                    }

                                    // The picked slot is used up, so its dot disappears and the
                                    // search skips it.
                                    collected[cursorPos] = 0;
                                    if (cursorPos == 0) {
                                        cutscene += 5;
                                    } else if (cursorPos == 1) {
                                        cutscene += 4;
                                    } else if (cursorPos == 2) {
                                        cutscene += 3;
                                    } else if (cursorPos == 3) {
                                        cutscene += 7;
                                    } else if (cursorPos == 4) {
                                        cutscene += 2;
                                    } else if (cursorPos == 5) {
                                        cutscene += 6;
                                    }

                                    // A total of exactly 13 uses up items 29 and 30 and shifts
                                    // object 139 by 20 pixels, away from the player's side of x
                                    // 100, then shows text 4. Going past 13 shows text 5 and keeps
                                    // the items.
                                    if (cutscene == 13) {
                                        removeItem(29);
                                        removeItem(30);
                                        gameState = 30;
                                        if (player.posX >> 8 > 100) {
                                            addSlot(139, 5, -20);
                                        } else {
                                            addSlot(139, 5, 20);
                                        }

                                        loadText(4, 27, 0);
                                        setCase(3);
                                    } else if (cutscene > 13) {
                                        gameState = 30;
                                        loadText(5, 27, 0);
                                        setCase(3);
                                    }
                                }

                                ++animFrame;
                            }
                        }
                    }
                    case 5 -> {
                        // Music prompt: the left soft key turns music on and the right soft key
                        // turns it off. Either way the title screen follows.
                        effects[0].update();
                        if (Painter.getKeyState((byte)9) == 1) {
                            gameState = 7;
                            musicOn = true;
                            Painter.clearKeyStates();
                        }

                        if (Painter.getKeyState((byte)10) == 1) {
                            gameState = 7;
                            musicOn = false;
                            Painter.clearKeyStates();
                        }
                    }
                    case 6 -> {
                        // Either soft key returns to the screen that opened the music settings.
                        // Left and right change the selected row, and fire toggles the on/off row.
                        if (Painter.getKeyState((byte)10) != 1 && Painter.getKeyState((byte)9) != 1) {
                            if (Painter.getKeyState((byte)5) == 1) {
                                if (musicMenuRow == 0) {
                                    musicOn = !musicOn;
                                    if (!musicOn) {
                                        stopMusic(false);
                                    }
                                } else {
                                    // Stopping the track makes the next frame's playMusic restart
                                    // it, which applies the new volume.
                                    if (musicVolume < 100) {
                                        musicVolume += 10;
                                        stopMusic(false);
                                    }
                                }
                            } else if (Painter.getKeyState((byte)3) == 1) {
                                if (musicMenuRow == 0) {
                                    musicOn = !musicOn;
                                    if (!musicOn) {
                                        stopMusic(false);
                                    }
                                } else {
                                    if (musicVolume > 0) {
                                        musicVolume -= 10;
                                        stopMusic(false);
                                    }
                                }
                            } else if (Painter.getKeyState((byte)2) == 1 || Painter.getKeyState((byte)6) == 1) {
                                // Up or down switches between the two rows; 1 - musicMenuRow flips
                                // between 0 and 1.
                                musicMenuRow = (byte)(1 - musicMenuRow);
                            } else if (Painter.getKeyState((byte)4) == 1 && musicMenuRow == 0) {
                                musicOn = !musicOn;
                                if (!musicOn) {
                                    stopMusic(false);
                                }
                            }
                        } else {
                            gameState = menuReturnState;
                            menuSlide = 0;
                        }
                    }
                    case 7 -> {
                        // Title screen: the left soft key opens the main menu and frees image 0,
                        // the background drawn in states 5 and 7.
                        wantedTrack = 0;
                        effects[0].update();
                        if (Painter.getKeyState((byte)9) == 1) {
                            gameState = 10;
                            menuSlide = 0;
                            Painter.images[0] = null;
                        }
                    }
                    case 8, 10 -> {
                        // The pause menu (8) and the main menu (10) share one animation. They
                        // differ only in labels and in what each entry does.
                        wantedTrack = 0;
                        effects[0].update();
                        // The cursor sprite sits at x 89, 22 pixels below the bottom edge of the
                        // selected item.
                        effects[0].setPosition(89, menuItemY[menuCursor] + 22);
                        if (menuSlide < 20) {
                            // menu items slide in
                            if (menuSlide == 0) {
                                for (idx = 0; idx < 6; ++idx) {
                                    menuItemY[idx] = 0;
                                    menuSpeeds[idx] = 0;
                                }
                            }

                            // Kicks come on counter values 1, 4, ..., 16, bottom item first: 5 -
                            // menuSlide / 3 gives 5, 4, 3, 2, 1, 0. Each item then speeds up by
                            // 8 per frame until it reaches its row at 37 + 33 * index. Item 0 goes
                            // 2, 12, 30, 56 and is clamped to 37 on counter 19. So all six have
                            // landed when the counter reaches 20, where input is read.
                            if (menuSlide % 3 == 1 && menuSlide <= 16) {
                                menuSpeeds[5 - menuSlide / 3] = 2;
                            }

                            for (idx = 0; idx < 6; ++idx) {
                                if (menuItemY[idx] != 37 + idx * 33 && menuSpeeds[idx] != 0) {
                                    menuItemY[idx] += menuSpeeds[idx];
                                    if (menuSpeeds[idx] > 0) {
                                        menuSpeeds[idx] += 8;
                                    } else {
                                        menuSpeeds[idx] -= 8;
                                    }

                                    if (menuItemY[idx] > 37 + idx * 33) {
                                        menuItemY[idx] = 37 + idx * 33;
                                    }
                                }
                            }

                            ++menuSlide;
                        } else if (menuSlide > 20) {
                            // unselected items slide out, then the chosen entry is acted on
                            if (menuSlide == 60) {
                                for (idx = 0; idx < 6; ++idx) {
                                    menuSpeeds[idx] = 0;
                                }
                            }

                            // The exit runs the counter down from 60; k = 60 - menuSlide takes
                            // 1, 4, ..., 16. At each kick, item k / 3 from the top is sent up and
                            // item 5 - k / 3 from the bottom is sent down, but only items on the
                            // far side of the cursor. The chosen entry therefore stays put. Items
                            // above stop once at or above y 0, items below once at or below y 238.
                            if ((60 - menuSlide) % 3 == 1 && 60 - menuSlide <= 16) {
                                if (menuCursor < 5 - (60 - menuSlide) / 3) {
                                    menuSpeeds[5 - (60 - menuSlide) / 3] = 2;
                                }

                                if (menuCursor > (60 - menuSlide) / 3) {
                                    menuSpeeds[(60 - menuSlide) / 3] = -2;
                                }
                            }

                            for (idx = 0; idx < 6; ++idx) {
                                if (idx != menuCursor && (menuItemY[idx] > 0 && idx < menuCursor || menuItemY[idx] < 238 && idx > menuCursor) && menuSpeeds[idx] != 0) {
                                    menuItemY[idx] += menuSpeeds[idx];
                                    if (menuSpeeds[idx] > 0) {
                                        menuSpeeds[idx] += 8;
                                    } else {
                                        menuSpeeds[idx] -= 8;
                                    }
                                }
                            }

                            // Once the item next to the chosen one has left the screen, the
                            // counter jumps to 25, so the choice is acted on five frames later.
                            if ((menuCursor < 3 && menuItemY[menuCursor + 1] >= 238 || menuCursor >= 3 && menuItemY[menuCursor - 1] <= 0) && menuSlide > 25) {
                                menuSlide = 25;
                            }

                            --menuSlide;
                            // Reaching 20 again acts on the chosen entry, and menuCursor is then
                            // reset so the next menu opens on its first entry.
                            if (menuSlide == 20) {
                                if (gameState == 10) {
                                    switch(menuCursor) {
                                        case 0:
                                            // New game: a full reset, then state 30 loads room (1,
                                            // 6) on its first frame.
                                            this.resetGame(true);
                                            gameState = 30;
                                            break;
                                        case 2:
                                            this.loadHelp();
                                            break;
                                        case 3:
                                            menuReturnState = gameState;
                                            gameState = 6;
                                            break;
                                        case 4:
                                            menuReturnState = gameState;
                                            gameState = 16;
                                            break;
                                        case 5:
                                            stopMusic(true);
                                            musicOn = false;
                                            Game.instance.exit();
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (gameState == 8) {
                                    switch(menuCursor) {
                                        case 0:
                                            gameState = gameMenuReturnState;
                                            break;
                                        case 2:
                                            this.loadHelp();
                                            break;
                                        case 3:
                                            menuReturnState = gameState;
                                            gameState = 6;
                                            break;
                                        case 4:
                                            menuReturnState = gameState;
                                            gameState = 16;
                                            break;
                                        case 5:
                                            gameState = 10;
                                            menuSlide = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                menuCursor = 0;
                            }
                        } else if (Painter.getKeyState((byte)9) == 1 || Painter.getKeyState((byte)4) == 1) {
                            saveResult = 0;
                            if (gameState == 8 && menuCursor == 1) {
                                // saving is only allowed while nothing is in progress
                                if (liftDoor < 0 && currentCase <= 0 && moveCount == 0 && enteredCode[0] == 0 && enteredCode[1] == 0 && enteredCode[2] == 0 && enteredCode[3] == 0 && enteredCode[4] == 0 && gameMenuReturnState == 30 && controlledHero == 0 && cutsceneMode == 0) {
                                    saveGame(1);
                                    saveResult = 1;
                                } else {
                                    saveResult = 2;
                                }

                                menuCursor = 0;
                            } else if (gameState == 10 && menuCursor == 1) {
                                this.resetGame(false);
                                loadGame(1);
                                menuCursor = 0;
                            } else {
                                menuSlide = 60;
                            }
                        } else if (Painter.getKeyState((byte)6) == 1) {
                            saveResult = 0;
                            ++menuCursor;
                            // Up and down wrap around the six entries.
                            if (menuCursor > mainMenuLabels.length - 1) {
                                menuCursor = 0;
                            }
                        } else if (Painter.getKeyState((byte)2) == 1) {
                            saveResult = 0;
                            --menuCursor;
                            if (menuCursor < 0) {
                                menuCursor = mainMenuLabels.length - 1;
                            }
                        }

                        // In the pause menu the right soft key returns to play at once, without
                        // the slide-out.
                        if (Painter.getKeyState((byte)10) == 1 && gameState == 8) {
                            saveResult = 0;
                            menuCursor = 0;
                            gameState = gameMenuReturnState;
                        }
                    }
                    case 9 -> {
                        // Only the right soft key leaves the paused screen, restoring the state
                        // saved in resumeState.
                        if (Painter.getKeyState((byte)10) == 1) {
                            gameState = resumeState;
                            Painter.clearKeyStates();
                        }
                    }
                    case 13 -> {
                        // The right soft key returns to the caller and resets the page. Up and
                        // down page through the help text.
                        if (Painter.getKeyState((byte)10) == 1) {
                            gameState = menuReturnState;
                            menuSlide = 0;
                            Painter.textPage = 0;
                        } else if (Painter.getKeyState((byte)2) == 1) {
                            // textPage stays within 0..lastTextPage, both ends included.
                            if (Painter.textPage > 0) {
                                Painter.textPage--;
                            }
                        } else if (Painter.getKeyState((byte)6) == 1) {
                            if (Painter.textPage < Painter.lastTextPage) {
                                Painter.textPage++;
                            }
                        }
                    }
                    case 16 -> {
                        // About screen: the right soft key returns to the screen that opened it.
                        if (Painter.getKeyState((byte)10) == 1) {
                            gameState = menuReturnState;
                            menuSlide = 0;
                        }
                    }
                    case 30 -> {
                        // The map branch needs a loaded map. When needsRedraw is set, or
                        // roomImage is still null, this frame only reloads the map and clears
                        // needsRedraw. Input and simulation resume on the following frame.
                        if (!needsRedraw && Painter.roomImage != null) {
                            if (currentCase != 5 && currentCase != 6) {
                                for (idx = 24; idx < 29; ++idx) {
                                    Painter.images[idx] = null;
                                }

                                Painter.images[22] = null;
                                Painter.images[23] = null;
                                ensureLoaded(1);
                                ensureLoaded(4);
                            }

                            // An open case or lift panel cancels any aiming.
                            if (currentCase > 0 || liftDoor >= 0) {
                                aimState = 0;
                            }

                            // Track choice: 2 in area x 3, else 1. With an actor present it is 3,
                            // or 4 in mode 6. countdownActive forces 4 over all of these.
                            if (areaX == 3) {
                                wantedTrack = 2;
                            } else {
                                wantedTrack = 1;
                            }

                            if (activeActor != null) {
                                wantedTrack = 3;
                                if (cutsceneMode == 6) {
                                    wantedTrack = 4;
                                }
                            }

                            if (countdownActive) {
                                wantedTrack = 4;
                            }

                            if (Painter.getKeyState((byte)9) == 1) {
                                gameMenuReturnState = gameState;
                                gameState = 8;
                                menuSlide = 0;
                                Painter.clearKeyStates();
                            } else if (Painter.getKeyState((byte)10) == 1 && liftDoor < 0 && currentCase != 6 && gameState != -5 && gameState != 9) {
                                resumeState = gameState;
                                gameState = 9;
                                Painter.clearKeyStates();
                                stopMusic(false);
                            } else {
                                // The # key (action 8) opens the floor map on the current floor.
                                if (Painter.getKeyState((byte)8) == 1) {
                                    gameState = 31;
                                    floor = areaX;
                                }

                                // A pending script number wins over the strength check and all
                                // simulation. currentCase, moveCount and scriptFrame are reset, so the
                                // script's frame checks begin at its first step. A script that set
                                // needsRedraw before handing back gets its map reloaded first,
                                // because the reload branch runs before this check.
                                if (scriptId >= 0) {
                                    currentCase = 0;
                                    moveCount = 0;
                                    gameState = 3;
                                    scriptFrame = 0;
                                } else {
                                    if (player.strength <= 0) {
                                        gameState = 40;

                                        // The retry prompt shows five effect sprites at x 15, 50,
                                        // 85, 120 and 155.
                                        for (idx = 0; idx < 5; ++idx) {
                                            effects[idx] = new Unit(4, 0, 0, 0);
                                            effects[idx].setPose(0, true);
                                            effects[idx].setPosition(15 + 35 * idx, 35);
                                        }
                                    } else {
                                        // Only every fifth tick, and only when no mode, case or
                                        // lift panel is active, strengthDrain is nudged down. The
                                        // step below turns a strengthDrain of -1 into one point of
                                        // strength, so an idle player regains one point per five
                                        // frames. animTick wraps from 127 to 0, and 128 is not a
                                        // multiple of five, so the gap across the wrap is three
                                        // frames (125, then 0).
                                        if (animTick % 5 == 0 && cutsceneMode == 0 && currentCase == 0 && liftDoor == -1) {
                                            --strengthDrain;
                                        }

                                        // apply pending strength changes two points per frame
                                        if (strengthDrain > 0) {
                                            // Worked example: strengthDrain 7 drains 2, 2, 2 and then
                                            // 1 over four frames. The negative branch mirrors this
                                            // for restoring. There, strength -= strengthDrain adds
                                            // the last single point, since strengthDrain is -1 at
                                            // that moment. Only the restoring side is capped, at
                                            // 200; draining has no floor here, and strength at or
                                            // below 0 sends the next map frame to state 40.
                                            if (strengthDrain >= 2) {
                                                strengthDrain -= 2;
                                                player.strength -= 2;
                                            } else {
                                                player.strength -= strengthDrain;
                                                strengthDrain = 0;
                                            }
                                        } else if (strengthDrain < 0) {
                                            if (strengthDrain <= -2) {
                                                strengthDrain += 2;
                                                player.strength += 2;
                                            } else {
                                                player.strength -= strengthDrain;
                                                strengthDrain = 0;
                                            }

                                            if (player.strength > 200) {
                                                player.strength = 200;
                                            }
                                        }

                                        player.update();
                                        if (companion != null) {
                                            companion.update();
                                        }

                                        // World simulation, puzzles and enemy updates run only
                                        // while no lift panel, case or move is active. Otherwise
                                        // only the poses are snapped to their base value.
                                        if (liftDoor < 0 && currentCase <= 0 && moveCount == 0) {
                                            int i;
                                            // Defeated units open doors: unit 0 unlocks door row
                                            // 11, and units 5 and 6 together unlock rows 61 and
                                            // 67. A unit counts as defeated once its cooldown is
                                            // below -100.
                                            if (enemies[0] != null) {
                                                if (enemies[0].cooldown < -100) {
                                                    doorTable[11][3] = 0;
                                                }
                                            }

                                            if (enemies[5] != null && enemies[6] != null) {
                                                if (enemies[5].cooldown < -100 && enemies[6].cooldown < -100) {
                                                    doorTable[61][3] = 0;
                                                    doorTable[67][3] = 0;
                                                }
                                            }

                                            if (areaX == 1 && areaY == 7) {
                                                // State 1 waits for three entries (enteredCode[2] set)
                                                // and accepts 3, 1, 2 in that order. A wrong code
                                                // resets rows 86..88 to state 1. clearKeys runs
                                                // after every attempt, right or wrong.
                                                if (objectTable[78][11] == 1) {
                                                    if (enteredCode[2] != 0) {
                                                        if (enteredCode[0] == 3 && enteredCode[1] == 1 && enteredCode[2] == 2) {
                                                            objectTable[78][11] = 3;
                                                            loadText(1, 81, 0);
                                                            setCase(7);
                                                        } else {
                                                            objectTable[86][11] = 1;
                                                            objectTable[87][11] = 1;
                                                            objectTable[88][11] = 1;
                                                            loadText(2, 81, 0);
                                                            setCase(7);
                                                        }

                                                        clearKeys();
                                                    }
                                                } else if (objectTable[78][11] == 2 && enteredCode[0] != 0) {
                                                    if (enteredCode[0] == -1) {
                                                        objectTable[78][11] = 4;
                                                        loadText(1, 81, 0);
                                                        setCase(7);
                                                    } else {
                                                        objectTable[86][11] = 4;
                                                        objectTable[87][11] = 4;
                                                        objectTable[88][11] = 4;
                                                        loadText(2, 81, 0);
                                                        setCase(7);
                                                    }

                                                    clearKeys();
                                                }
                                            }

                                            // Lamp code in room (1, 5). Events 52..55 store 1..4
                                            // when a lamp turns on and the negative when it turns
                                            // off. The expected 1, 3, 2, 4 therefore means lamps
                                            // 52, 54, 53 and 55 switched on in that order.
                                            if (areaX == 1 && areaY == 5 && objectTable[179][12] == 0) {
                                                if (enteredCode[3] != 0) {
                                                    if (enteredCode[0] == 1 && enteredCode[1] == 3 && enteredCode[2] == 2 && enteredCode[3] == 4) {
                                                        // Success hides object 57, sets object 179's flag to
                                                        // 3 and shows its text. Failure turns all four lamps
                                                        // back to state 1.
                                                        objectTable[57][0] = -1;
                                                        objectTable[57][12] = 0;
                                                        objectTable[179][12] = 3;
                                                        loadText(1, 83, 0);
                                                        setCase(7);
                                                    } else {
                                                        objectTable[52][11] = 1;
                                                        objectTable[53][11] = 1;
                                                        objectTable[54][11] = 1;
                                                        objectTable[55][11] = 1;
                                                        loadText(2, 81, 0);
                                                        setCase(7);
                                                    }

                                                    clearKeys();
                                                }
                                            }

                                            // Needs all five entries set. 45, 46, 43, 47, 44 opens
                                            // rows 100..104 and steers column 5 of rows 104 and
                                            // 101 to -32 and 16. A wrong code puts those rows back
                                            // to state 2 and dispatches codes 43..47 in turn
                                            // through gainedItem.
                                            if (areaX == 2 && areaY == 1 && objectTable[100][12] != 0 && enteredCode[0] != 0 && enteredCode[1] != 0 && enteredCode[2] != 0 && enteredCode[3] != 0 && enteredCode[4] != 0) {
                                                if (enteredCode[0] == 45 && enteredCode[1] == 46 && enteredCode[2] == 43 && enteredCode[3] == 47 && enteredCode[4] == 44) {
                                                    for (idx = 100; idx < 105; ++idx) {
                                                        objectTable[idx][12] = 0;
                                                    }

                                                    // The slot steps the cell from its current value to
                                                    // the target, so a value of 0 reaches -32 over 32
                                                    // frames.
                                                    addSlot(104, 5, -32 - objectTable[104][5]);
                                                    addSlot(101, 5, 16 - objectTable[101][5]);
                                                } else {
                                                    loadText(3, 81, 0);
                                                    setCase(7);

                                                    for (idx = 100; idx < 105; ++idx) {
                                                        objectTable[idx][12] = 2;
                                                    }

                                                    for (idx = 43; idx < 48; ++idx) {
                                                        gainedItem = idx;
                                                        receiveItem();
                                                    }
                                                }

                                                clearKeys();
                                            }

                                            // This runs only inside the simulation block, so the
                                            // countdown also stops while a case, a move or the
                                            // lift panel is active.
                                            if (countdownTimer >= 0) {
                                                --countdownTimer;
                                                if (countdownTimer == 0) {
                                                    player.strength = 0;
                                                }
                                            }

                                            if (activeActor != null && cutsceneMode > 0) {
                                                effectX = 0;
                                                effectY = 0;
                                                // In area x 3, mode 1 repeats every 400 frames, with
                                                // the effect at (25, 36) for timer 0..99 and at (6,
                                                // 36) for 201..299. Leaving area x 3 drops the
                                                // actor.
                                                if (cutsceneMode == 1) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer > 400) {
                                                        cutsceneTimer = 0;
                                                    }

                                                    if (areaX == 3) {
                                                        if (cutsceneTimer < 0) {
                                                            effectX = 6;
                                                            effectY = 36;
                                                        } else if (cutsceneTimer < 100) {
                                                            effectX = 25;
                                                            effectY = 36;
                                                        } else if (cutsceneTimer > 200 && cutsceneTimer < 300) {
                                                            effectX = 6;
                                                            effectY = 36;
                                                        }
                                                    } else {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 2) {
                                                    if (cutsceneTimer < 800) {
                                                        ++cutsceneTimer;
                                                    }

                                                    if (cutsceneTimer % 40 < 30) {
                                                        effectX = 27;
                                                        effectY = 9;
                                                    }

                                                    if (cutsceneTimer == 800 && (areaX != 0 || areaY != 3)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }

                                                    if ((areaX != 0 || areaY != 3) && (areaX != 0 || areaY != 5)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 3) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer % 100 < 40) {
                                                        effectX = 2;
                                                        effectY = 22;
                                                    } else if (cutsceneTimer % 100 > 50 && cutsceneTimer % 100 < 90) {
                                                        effectX = 10;
                                                        effectY = 22;
                                                    }

                                                    if (areaX != 3) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 4) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer % 200 < 40) {
                                                        effectX = 17;
                                                        effectY = 7;
                                                    }

                                                    if (cutsceneTimer % 200 > 100 && cutsceneTimer % 200 < 140) {
                                                        effectX = 5;
                                                        effectY = 7;
                                                    }

                                                    if (areaY != 5) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 5) {
                                                    ++cutsceneTimer;
                                                    // The effect follows the player's tile: pixel / 16
                                                    // plus the camera tile, plus one on a map wider than
                                                    // 11 or taller than 13. At pixel x 40 with cameraX
                                                    // 3 that is tile 5, or 6 on a wide map.
                                                    if (cutsceneTimer % 100 < 60 && activeActor.gridX == areaX && activeActor.gridY == areaY) {
                                                        effectX = (player.posX >> 8) / 16 + cameraX;
                                                        effectY = (player.posY >> 8) / 16 + cameraY;
                                                        if (mapWidth > 11) {
                                                            ++effectX;
                                                        }

                                                        if (mapHeight > 13) {
                                                            ++effectY;
                                                        }
                                                    }

                                                    // This is the delayed move set up by script 6:
                                                    // delayedMove[0] counts down, and at zero the actor is
                                                    // placed. In area (2, 0) a line of text follows.
                                                    if (delayedMove[0] > 0) {
                                                        --delayedMove[0];
                                                        if (delayedMove[0] == 0) {
                                                            activeActor.setGrid(delayedMove[1], delayedMove[2]);
                                                            activeActor.setPosition(delayedMove[3], delayedMove[4]);
                                                            if (areaX == 2 && areaY == 0) {
                                                                loadText(1, 12, 2);
                                                                speakerPortrait = 0;
                                                                setCase(5);
                                                            }
                                                        }
                                                    }

                                                    // Outside a fight, the actor is dropped once its
                                                    // room differs from the player's, except in room (1,
                                                    // 0).
                                                    if (!battleActive && (activeActor.gridX != areaX || activeActor.gridY != areaY) && (areaX != 1 || areaY != 0)) {
                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                } else if (cutsceneMode == 6) {
                                                    ++cutsceneTimer;
                                                    if (cutsceneTimer % 100 < 60 && activeActor.gridX == areaX && activeActor.gridY == areaY) {
                                                        effectX = (player.posX >> 8) / 16 + cameraX + 1;
                                                        effectY = (player.posY >> 8) / 16 + cameraY + 1;
                                                    }

                                                    // Defeat needs actorHealth at or below 0 and an actor
                                                    // pose not equal to 5 modulo 6. The actor's tile and
                                                    // in-tile offset go into row 190. At pixel x 100
                                                    // that is tile 6 and 100 % 16 - 20 = -16. All
                                                    // enemies are dropped.
                                                    if (actorHealth <= 0 && activeActor.pose % 6 != 5) {
                                                        // Defeat ends the fight and uses up item 51. It
                                                        // removes object 26 and places object 190 with kind
                                                        // 57 where the actor stood.
                                                        battleActive = false;
                                                        removeItem(51);
                                                        objectTable[26][0] = -1;
                                                        objectTable[26][12] = 0;
                                                        objectTable[190][3] = (activeActor.posX >> 8) / 16;
                                                        objectTable[190][4] = (activeActor.posY >> 8) / 16;
                                                        objectTable[190][5] = (activeActor.posX >> 8) % 16 - 20;
                                                        objectTable[190][6] = (activeActor.posY >> 8) % 16 - 40;
                                                        objectTable[190][12] = 3;
                                                        objectTable[190][0] = 57;

                                                        for (i = 0; i < enemyCount; ++i) {
                                                            enemies[i] = null;
                                                        }

                                                        activeActor = null;
                                                        cutsceneMode = 0;
                                                    }
                                                }
                                            }

                                            // scriptCountdown counts down by one per frame and acts only on
                                            // the frame it equals 1. From area x 1 this starts
                                            // script 6. From area x 0 it starts script 7, after
                                            // saving the camera and offsets that script 14
                                            // restores. Every case moves to area (2, 0).
                                            if (scriptCountdown == 1) {
                                                if (areaX == 1) {
                                                    scriptId = 6;
                                                    activeActor = new Unit(1, 15, 2, 0);
                                                    activeActor.setPose(12, true);
                                                    activeActor.setPosition(18, 100);
                                                } else if (areaX == 0) {
                                                    scriptId = 7;
                                                    cameraX3 = cameraX;
                                                    cameraY2 = cameraY;
                                                    cameraX = 0;
                                                    cameraY = 0;
                                                    savedOffsetX = offsetX;
                                                    savedOffsetY = offsetY;
                                                    offsetX = 0;
                                                    offsetY = 0;
                                                    activeActor = new Unit(1, 15, 2, 0);
                                                    activeActor.setPose(12, true);
                                                    activeActor.setPosition(40, 100);
                                                }

                                                areaX = 2;
                                                areaY = 0;
                                                needsRedraw = true;
                                            }

                                            if (scriptCountdown > 0) {
                                                --scriptCountdown;
                                            }

                                            // step each pending tile value one unit toward its target
                                            for (i = 0; i < slots.length; ++i) {
                                                if (slots[i][2] != 0) {
                                                    if (slots[i][2] > 0) {
                                                        if (objectTable[slots[i][0]][slots[i][1]] < 127) {
                                                            ++objectTable[slots[i][0]][slots[i][1]];
                                                        }

                                                        --slots[i][2];
                                                    }

                                                    if (slots[i][2] < 0) {
                                                        if (objectTable[slots[i][0]][slots[i][1]] > -127) {
                                                            --objectTable[slots[i][0]][slots[i][1]];
                                                        }

                                                        ++slots[i][2];
                                                    }
                                                }
                                            }

                                            // While the room (2, 3) fight is on, all three boss
                                            // units update and strength drops 5 per frame, so a
                                            // full 200 lasts about 40 frames.
                                            if (areaX == 2 && areaY == 3 && bossFightActive) {
                                                for (i = 0; i < 3; ++i) {
                                                    bossSprites[i].update();
                                                }

                                                player.strength -= 5;
                                            }

                                            // In room (0, 4), units spawned by dot hits are
                                            // updated until their variant reaches -10, and then
                                            // their slot is freed for the next hit.
                                            if (areaX == 0 && areaY == 4) {
                                                for (i = 0; i < 3; ++i) {
                                                    if (bossSprites[i] != null) {
                                                        bossSprites[i].update();
                                                        if (bossSprites[i].variant == -10) {
                                                            bossSprites[i] = null;
                                                        }
                                                    }
                                                }
                                            }

                                            // In room (1, 5) while bonus[1] is 0, each lamp 52..55
                                            // in state 1 hides object 56..59. For the other lamps,
                                            // the object is shown when its kind is 11..13.
                                            if (areaX == 1 && areaY == 5 && bonus[1] == 0) {
                                                for (i = 0; i < 4; ++i) {
                                                    if (objectTable[52 + i][11] == 1) {
                                                        objectTable[56 + i][12] = 0;
                                                    } else if (objectTable[56 + i][0] > 10 && objectTable[56 + i][0] < 14) {
                                                        objectTable[56 + i][12] = 3;
                                                    }
                                                }

                                                // Solution: object 179 at state 3, with lamps 52, 54
                                                // and 55 off (1) and 53 on (4). It shows object 180,
                                                // hides 59, clears the lamp flags and shows the
                                                // text.
                                                if (objectTable[179][11] == 3 && objectTable[52][11] == 1 && objectTable[53][11] == 4 && objectTable[54][11] == 1 && objectTable[55][11] == 1 && objectTable[179][12] != 0) {
                                                    for (i = 0; i < 4; ++i) {
                                                        objectTable[52 + i][12] = 0;
                                                    }

                                                    objectTable[180][12] = 3;
                                                    objectTable[59][0] = -1;
                                                    objectTable[59][12] = 0;
                                                    objectTable[179][12] = 0;
                                                    loadText(2, 83, 0);
                                                    setCase(7);
                                                }
                                            }

                                            // Objects switch drawing layer by the player's y.
                                            // Layer 1 is drawn before the units and layer 2 after
                                            // them, so a player below the threshold passes in
                                            // front and one above it passes behind.
                                            if (areaX == 1 && areaY == 7) {
                                                if (player.posY >> 8 > 120) {
                                                    objectTable[89][15] = 1;
                                                    objectTable[90][15] = 1;
                                                } else {
                                                    objectTable[89][15] = 2;
                                                    objectTable[90][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 2) {
                                                if (player.posY >> 8 > 100) {
                                                    objectTable[109][15] = 1;
                                                } else {
                                                    objectTable[109][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 3) {
                                                if (player.posY >> 8 > 120) {
                                                    objectTable[118][15] = 1;
                                                } else {
                                                    objectTable[118][15] = 2;
                                                }

                                                if (player.posY >> 8 > 142) {
                                                    objectTable[116][15] = 1;
                                                    objectTable[117][15] = 1;
                                                } else {
                                                    objectTable[116][15] = 2;
                                                    objectTable[117][15] = 2;
                                                }
                                            } else if (areaX == 1 && areaY == 5) {
                                                if (player.posY >> 8 > 120) {
                                                    objectTable[61][15] = 1;
                                                    objectTable[62][15] = 1;
                                                    objectTable[63][15] = 1;
                                                    objectTable[64][15] = 1;
                                                } else {
                                                    objectTable[61][15] = 2;
                                                    objectTable[62][15] = 2;
                                                    objectTable[63][15] = 2;
                                                    objectTable[64][15] = 2;
                                                }
                                            } else if (areaX == 2 && areaY == 6) {
                                                if (player.posY >> 8 > 150) {
                                                    objectTable[137][15] = 1;
                                                    objectTable[138][15] = 1;
                                                } else {
                                                    objectTable[137][15] = 2;
                                                    objectTable[138][15] = 2;
                                                }
                                            } else if (areaX == 0 && areaY == 4) {
                                                // In room (0, 4), objects 21..24 start each frame on
                                                // layer 1 and move to layer 2 when the player's
                                                // tile, or the actor's, falls in a set band of rows
                                                // and columns.
                                                for (i = 21; i < 25; ++i) {
                                                    objectTable[i][15] = 1;
                                                }

                                                // Player tile is pixel / 16 plus the camera tile.
                                                // Pixel (100, 90) with camera (2, 1) gives tile (8,
                                                // 6).
                                                i = (player.posX >> 8) / 16 + cameraX;
                                                idx = (player.posY >> 8) / 16 + cameraY;
                                                if (idx <= 7 && idx >= 5 && (i == 6 || i == 7)) {
                                                    objectTable[21][15] = 2;
                                                }

                                                if (idx <= 9 && idx >= 7 && (i == 9 || i == 10)) {
                                                    objectTable[22][15] = 2;
                                                }

                                                if (idx <= 14 && idx >= 12 && (i == 3 || i == 4)) {
                                                    objectTable[23][15] = 2;
                                                }

                                                if (idx <= 17 && idx >= 15 && (i == 9 || i == 10)) {
                                                    objectTable[24][15] = 2;
                                                }

                                                if (activeActor != null) {
                                                    // The actor's tile is taken as pixel / 16 - 1, with
                                                    // no camera term.
                                                    i = (activeActor.posX >> 8) / 16 - 1;
                                                    idx = (activeActor.posY >> 8) / 16 - 1;
                                                    if (idx <= 7 && idx >= 5 && i >= 6 && i <= 7) {
                                                        objectTable[21][15] = 2;
                                                    }

                                                    if (idx <= 9 && idx >= 7 && i >= 9 && i <= 10) {
                                                        objectTable[22][15] = 2;
                                                    }

                                                    if (idx <= 14 && idx >= 12 && i >= 3 && i <= 4) {
                                                        objectTable[23][15] = 2;
                                                    }

                                                    if (idx <= 17 && idx >= 15 && i >= 9 && i <= 10) {
                                                        objectTable[24][15] = 2;
                                                    }
                                                }
                                            }

                                            // In room (3, 0), objects 181 and 182 bob by one
                                            // pixel, changing direction every two ticks.
                                            if (areaX == 3 && areaY == 0) {
                                                if (animTick / 2 % 2 == 0) {
                                                    ++objectTable[181][6];
                                                    ++objectTable[182][6];
                                                } else {
                                                    --objectTable[181][6];
                                                    --objectTable[182][6];
                                                }

                                                // Once object 154 is hit (state 2), the two objects
                                                // chase the player through steps queued by addSlot.
                                                // After object 183 reaches state 2 they go to fixed
                                                // spots instead. Each one within 5 pixels of its
                                                // target adds 2 to strengthDrain per frame.
                                                if (objectTable[154][11] == 2) {
                                                    if (objectTable[183][11] == 2) {
                                                        addSlot(181, 5, 69 - objectTable[181][5]);
                                                        addSlot(181, 6, -13 - objectTable[181][6]);
                                                        addSlot(182, 5, 69 - objectTable[182][5]);
                                                        addSlot(182, 6, -12 - objectTable[182][6]);
                                                    } else if (player.gridX == 3) {
                                                        addSlot(181, 5, (player.posX >> 8) + (cameraX - objectTable[181][3]) * 16 - objectTable[181][5]);
                                                        addSlot(181, 6, (player.posY >> 8) + (cameraY - objectTable[181][4]) * 16 - 40 - objectTable[181][6]);
                                                        addSlot(182, 5, (player.posX >> 8) + (cameraX - objectTable[182][3]) * 16 + 10 - objectTable[182][5]);
                                                        addSlot(182, 6, (player.posY >> 8) + (cameraY - objectTable[182][4]) * 16 - 42 - objectTable[182][6]);
                                                        if (Math.abs((player.posX >> 8) + (cameraX - objectTable[181][3]) * 16 - objectTable[181][5]) < 5 && Math.abs((player.posY >> 8) + (cameraY - objectTable[181][4]) * 16 - 40 - objectTable[181][6]) < 5) {
                                                            strengthDrain += 2;
                                                        }

                                                        if (Math.abs((player.posX >> 8) + (cameraX - objectTable[182][3]) * 16 + 10 - objectTable[182][5]) < 5 && Math.abs((player.posY >> 8) + (cameraY - objectTable[182][4]) * 16 - 42 - objectTable[182][6]) < 5) {
                                                            strengthDrain += 2;
                                                        }
                                                    }
                                                }
                                            }

                                            // Leaving area x 3 while they chase puts both back at
                                            // their start offsets and resets object 154 to state
                                            // 1.
                                            if (areaX != 3 && objectTable[154][11] == 2 && objectTable[183][11] != 2) {
                                                objectTable[181][5] = 0;
                                                objectTable[181][6] = -5;
                                                objectTable[182][5] = 0;
                                                objectTable[182][6] = -7;
                                                objectTable[154][11] = 1;
                                            }

                                            // In room (0, 2), after object 184 reaches state 2,
                                            // sprite 0 walks one pixel per frame until it reaches
                                            // y 125 and x 20.
                                            if (areaX == 0 && areaY == 2 && objectTable[184][11] == 2 && extraSprites[0] != null) {
                                                if (extraSprites[0].posY >> 8 < 125) {
                                                    extraSprites[0].posY = (extraSprites[0].posY >> 8) + 1 << 8;
                                                }

                                                if (extraSprites[0].posX >> 8 < 20) {
                                                    extraSprites[0].posX = (extraSprites[0].posX >> 8) + 1 << 8;
                                                }
                                            }

                                            for (i = 0; i < 3; ++i) {
                                                if (extraSprites[i] != null) {
                                                    extraSprites[i].update();
                                                }
                                            }

                                            for (i = 0; i < enemyCount; ++i) {
                                                if (enemies[i] != null) {
                                                    enemies[i].update();
                                                }
                                            }

                                            if (activeActor != null) {
                                                activeActor.update();
                                            }
                                        } else if (controlledHero == 0) {
                                            // While the simulation is paused, the controlled
                                            // character's pose snaps to its base. Poses 16 and up
                                            // become (pose - 16) * 5, and lower ones round down to
                                            // a multiple of 5, so 17 becomes 5 and 8 becomes 5.
                                            if (player.pose >= 16) {
                                                player.setPose((player.pose - 16) * 5, true);
                                            } else {
                                                player.setPose(player.pose / 5 * 5, true);
                                            }
                                        } else if (controlledHero > 0) {
                                            // Companion poses come in pairs, so this rounds down
                                            // to the even one.
                                            companion.setPose(companion.pose / 2 * 2, true);
                                        }

                                        // Once nothing is focused, a bonus[0] of 1 falls back to 0
                                        // and object 38 returns to state 1 with flag 2.
                                        if (focusIndex == -1 && bonus[0] == 1) {
                                            bonus[0] = 0;
                                            objectTable[38][11] = 1;
                                            objectTable[38][12] = 2;
                                        }
                                    }
                                }
                            }
                        } else {
                            // The reload takes this whole frame; paint meanwhile shows the loading
                            // text with loadStage dots.
                            this.loadMap(areaX, areaY, cameraX, cameraY);
                            loadStage = 0;
                            needsRedraw = false;
                        }
                    }
                    case 31 -> {
                        // Up and down step through floors 0..3, and the right soft key or # closes
                        // the map.
                        if (Painter.getKeyState((byte)2) == 1 && floor < 3) {
                            ++floor;
                        }

                        if (Painter.getKeyState((byte)6) == 1 && floor > 0) {
                            --floor;
                        }

                        if (Painter.getKeyState((byte)10) == 1 || Painter.getKeyState((byte)8) == 1) {
                            gameState = 30;
                        }
                    }
                    case 40 -> {
                        // The left soft key reloads the room autosave in slot 0, and the right
                        // soft key returns to the main menu.
                        for (idx = 0; idx < 5; ++idx) {
                            effects[idx].update();
                        }

                        if (Painter.getKeyState((byte)9) == 1) {
                            this.resetGame(false);
                            loadGame(0);
                            gameState = 30;
                            needsRedraw = true;
                            Painter.clearKeyStates();
                        }

                        if (Painter.getKeyState((byte)10) == 1) {
                            gameState = 10;
                            menuSlide = 0;
                            Painter.clearKeyStates();
                        }
                    }
                    case 41 -> {
                        // The left soft key or fire opens the main menu, and the right soft key
                        // exits the application.
                        if (Painter.getKeyState((byte)9) == 1 || Painter.getKeyState((byte)4) == 1) {
                            gameState = 10;
                            menuSlide = 0;
                        }

                        if (Painter.getKeyState((byte)10) == 1) {
                            musicOn = false;
                            stopMusic(true);
                            Game.instance.exit();
                        }
                    }
                }

                // Ages the key states after the frame has read them, so a press reads 1 for
                // exactly one frame and then 2 while held.
                updateKeys();
                this.repaint();
                this.serviceRepaints();
                // keep a fixed frame duration
                frameEndMs = System.currentTimeMillis();
                // Sleeps only for the time left in the frame, so a frame that overran starts the
                // next one at once.
                if (frameEndMs - frameStartMs < GameConstants.FRAME_DELAY) {
                    Thread.sleep(GameConstants.FRAME_DELAY - frameEndMs + frameStartMs);
                }
            } catch (Exception ignored) {
                System.gc();
            }
        }

        Game.instance.notifyDestroyed();
        Game.instance.destroyApp(true);
    }

    /**
     * Draws one frame for the current gameState. Timers such as scriptFrame, glowRadius, barHeight
     * and focusIconStep advance here, so they change once per paint.
     */
    protected void paint(Graphics graphics) {
        // A panel opened by setCase keeps moveCount at 1 for three paints. The third paint resets
        // it to 0, which lets the state 30 simulation run again.
        if (moveCount != 1) {
            fadeStep = 0;
        }
        if (moveCount == 1) {
            fadeStep++;
        }
        if (fadeStep == 3) {
            moveCount = 0;
        }
        graphics.setFont(font);
        // The Painter helpers take no Graphics argument, so this frame's Graphics must be set
        // before any of them is called.
        Painter.graphics = graphics;
        try {
            // Every state draws into the fixed 176 x 208 screen.
            graphics.setClip(0, 0, 176, 208);
            switch (gameState) {
                case 4:
                    if (miniGame == 0) {
                        Painter.loadImage(24);
                        // Balance phase: the room image, the dial image at (24, 24), then three
                        // black and two coloured rings around the same centre.
                        graphics.drawImage(Painter.roomImage, 0, 0, 0);
                        Painter.drawImagePart((byte) 24, 24, 24, 0, 0, 128, 128);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(0);
                        graphics.drawArc(50, 66, 59, 59, 0, 360);
                        graphics.drawArc(56, 72, 47, 47, 0, 360);
                        graphics.drawArc(69, 85, 21, 21, 0, 360);
                        graphics.setColor(13284771);
                        graphics.drawArc(51, 67, 57, 57, 0, 360);
                        graphics.drawArc(55, 71, 49, 49, 0, 360);
                        if (animFrame >= 0) {
                            // rotation turns forward through 0..2 at a speed set by collected[0].
                            // Above 9 it steps every frame, above 4 every second tick, and from 0
                            // up every fourth tick. Zero therefore still counts as forward.
                            // Negative values step backward the same way at -10, -5 and 0. Nothing
                            // turns while animFrame is negative.
                            if (collected[0] > 9 || collected[0] > 4 && animTick % 2 == 0 || collected[0] >= 0 && animTick % 4 == 0) {
                                rotation = (rotation + 1) % 3;
                            }
                            if (collected[0] < -10 || collected[0] < -5 && animTick % 2 == 0 || collected[0] < 0 && animTick % 4 == 0) {
                                rotation--;
                                if (rotation < 0) {
                                    rotation = 2;
                                }
                            }
                        }
                        graphics.setColor(13284771);
                        for (int n = 0; n < 8; n++) {
                            // Each rotation owns a block of 16 rows in dialLines, so it needs
                            // at least 48 rows of four ints. The index (n + 1) * 2 - n % 2 gives
                            // rows 2, 3, 6, 7, 10, 11, 14, 15 of the block for the light lines.
                            // The index in the next loop gives 0, 1, 4, 5, 8, 9, 12, 13 for the
                            // dark lines, so every row is used exactly once. The +24 puts the
                            // lines in the same frame as the image drawn at (24, 24).
                            graphics.drawLine(dialLines[rotation * 16 + (n + 1) * 2 - n % 2][0] + 24, dialLines[rotation * 16 + (n + 1) * 2 - n % 2][1] + 24, dialLines[rotation * 16 + (n + 1) * 2 - n % 2][2] + 24, dialLines[rotation * 16 + (n + 1) * 2 - n % 2][3] + 24);
                        }
                        graphics.setColor(0);
                        for (int n = 0; n < 8; n++) {
                            graphics.drawLine(dialLines[rotation * 16 + n * 2 - n % 2][0] + 24, dialLines[rotation * 16 + n * 2 - n % 2][1] + 24, dialLines[rotation * 16 + n * 2 - n % 2][2] + 24, dialLines[rotation * 16 + n * 2 - n % 2][3] + 24);
                        }
                        if (animFrame >= 0) {
                            Painter.drawImagePart((byte) 27, 53, 142, 0, 0, 53, 9);
                            Painter.drawImagePart((byte) 28, 27, 69, 0, 0, 8, 53);
                            if (cutscene == 1) {
                                Painter.drawImagePart((byte) 26, 34, 91, 0, 0, 7, 11);
                                // The marker moves by half the drift, so cursorPos -50..50 shifts
                                // it up to 25 pixels.
                                Painter.drawImagePart((byte) 26, 74 + cursorPos / 2, 135, 7, 0, 11, 11);
                            }
                            if (cutscene == 2) {
                                Painter.drawImagePart((byte) 26, 34, 91 + cursorPos / 2, 0, 0, 7, 11);
                                Painter.drawImagePart((byte) 26, 74, 135, 7, 0, 11, 11);
                            }
                            if (cutscene == 3) {
                                Painter.drawImagePart((byte) 26, 34, 91, 0, 0, 7, 11);
                                Painter.drawImagePart((byte) 26, 74, 135, 7, 0, 11, 11);
                            }
                            if (cutscene >= 2) {
                                Painter.drawImagePart((byte) 25, 118, 63, 0, 0, 16, 16);
                            }
                            if (cutscene == 3) {
                                Painter.drawImagePart((byte) 25, 118, 112, 0, 16, 16, 16);
                            }
                        }
                    } else if (miniGame == 1) {
                        // Slot picker: the room with its objects, then one dot per available slot
                        // in a 3 x 2 grid at 33-pixel spacing from (53, 90), then the pointer at x
                        // 103 - 17 * rotation, y 107.
                        graphics.drawImage(Painter.roomImage, offsetX, offsetY, 0);
                        drawObjects(graphics, 1, 0, 0);
                        drawObjects(graphics, 2, 0, 0);
                        // When Painter.redrawBottomBand is set, the bottom 48-pixel band of the
                        // background (y 160..207) is drawn again over the objects.
                        if (Painter.redrawBottomBand) {
                            graphics.setClip(0, 160, 176, 48);
                            graphics.drawImage(Painter.roomImage, offsetX, offsetY, 0);
                        }
                        for (int k = 0; k < 6; k++) {
                            if (collected[k] == 1) {
                                Painter.drawImagePart((byte) 2, 53 + 33 * (k % 3), 90 + 33 * (k / 3), 167 + 6 * k, 58, 5, 5);
                            }
                        }
                        if (animActive == 0) {
                            Painter.drawImagePart((byte) 2, 103 - rotation * 17, 107, 203, 58, 5, 5);
                            // The guide runs from the centre of the selected slot's dot to the
                            // centre of the pointer.
                            int startX = 53 + 33 * (cursorPos % 3) + 2;
                            int startY = 90 + 33 * (cursorPos / 3) + 2;
                            int endX = 103 - rotation * 17 + 2;
                            int endY = 109;
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(16777215);
                            int toDen;
                            int fromNum;
                            int fromDen;
                            int toNum;
                            // Pointer x is 103, 86 or 69 for rotation 0, 1, 2, and slot columns
                            // start at x 53, 86 and 119. This branch covers the two pairs 50
                            // pixels apart, the next one the aligned pair, and the last one the
                            // rest. The fraction pair flips every two ticks so the dash appears to
                            // move.
                            if (rotation == 0 && cursorPos % 3 == 0 || rotation == 2 && cursorPos % 3 == 2) {
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 8;
                                    toNum = 1;
                                    toDen = 4;
                                } else {
                                    fromNum = 1;
                                    fromDen = 12;
                                    toNum = 5;
                                    toDen = 24;
                                }
                            } else if (rotation == 1 && cursorPos % 3 == 1) {
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 3;
                                    toNum = 2;
                                    toDen = 3;
                                } else {
                                    fromNum = 1;
                                    fromDen = 4;
                                    toNum = 7;
                                    toDen = 12;
                                }
                            } else {
                                if (animTick / 2 % 2 == 0) {
                                    fromNum = 1;
                                    fromDen = 4;
                                    toNum = 1;
                                    toDen = 2;
                                } else {
                                    fromNum = 1;
                                    fromDen = 6;
                                    toNum = 5;
                                    toDen = 12;
                                }
                            }
                            // dotted guide line from the slot to the pointer
                            for (int j = 0; j < 8; j++) {
                                // Eight single pixels at eighths of the way from the slot to the
                                // pointer.
                                graphics.fillRect(startX + (endX - startX) * j / 8, startY + (endY - startY) * j / 8, 1, 1);
                            }
                            graphics.setColor(4667179);
                            // endX - (startX - endX) * f lies past the pointer, on the side away
                            // from the slot, so the dash extends the guide line beyond the
                            // pointer. Integer division truncates toward zero. For example, slot 0
                            // (55, 92) with rotation 1 (88, 109) and 1/4..1/2 gives a dash from
                            // (96, 113) to (104, 117).
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen, endY - (startY - endY) * fromNum / fromDen, endX - (startX - endX) * toNum / toDen, endY - (startY - endY) * toNum / toDen);
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen + 1, endY - (startY - endY) * fromNum / fromDen, endX - (startX - endX) * toNum / toDen + 1, endY - (startY - endY) * toNum / toDen);
                            graphics.drawLine(endX - (startX - endX) * fromNum / fromDen, endY - (startY - endY) * fromNum / fromDen + 1, endX - (startX - endX) * toNum / toDen, endY - (startY - endY) * toNum / toDen + 1);
                        } else {
                            final int startX = 53 + 33 * (cursorPos % 3) + 2;
                            final int startY = 90 + 33 * (cursorPos / 3) + 2;
                            final int endX = 103 - rotation * 17 + 2;
                            final int endY = 109;
                            if (animFrame > 5) {
                                // A pick animates over 15 frames. Frames 0..5 carry the dot from
                                // the pointer to the slot, frames 6..15 carry it from the slot
                                // back to the pointer, and frame 15 returns to choosing.
                                Painter.drawImagePart((byte) 2, startX + (endX - startX) * (animFrame - 5) / 10 - 2, startY + (endY - startY) * (animFrame - 5) / 10 - 2, 203, 58, 5, 5);
                                if (animFrame == 15) {
                                    animActive = 0;
                                }
                            } else {
                                Painter.drawImagePart((byte) 2, endX + (startX - endX) * animFrame / 5 - 2, endY + (startY - endY) * animFrame / 5 - 2, 203, 58, 5, 5);
                            }
                        }
                    }
                    break;
                // Black screen with a red strip, the prompt and the two soft key labels.
                case 40:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(11796480);
                    graphics.fillRect(0, 0, 176, 8);
                    graphics.setColor(16777215);
                    graphics.drawString("是否继续游戏？", 88, 120, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("是", 5, 187, 0);
                    graphics.drawString("否", 155, 187, 0);
                    for (int l = 0; l < 5; l++) {
                        effects[l].render(0, 0);
                    }
                    break;
                case 41:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(11796480);
                    graphics.fillRect(0, 0, 176, 8);
                    graphics.setColor(16777215);
                    graphics.drawString("  剧    终", 88, 120, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString("菜单", 5, 187, 0);
                    graphics.drawString("退出", 140, 187, 0);
                    for (int l = 0; l < 5; l++) {
                        effects[l].render(0, 0);
                    }
                    break;
                case 3: {
                    // Wide or tall maps carry one extra tile of margin, so the room image is drawn
                    // 16 pixels further left or up.
                    int shiftX = 0;
                    int shiftY = 0;
                    if (mapWidth > 11) {
                        shiftX = -16;
                    }
                    if (mapHeight > 13) {
                        shiftY = -16;
                    }
                    switch (scriptId) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                            graphics.drawImage(Painter.roomImage, offsetX + shiftX, offsetY + shiftY, 0);
                            drawObjects(graphics, 1, 0, 0);
                            if (extraSprites[0] != null && scriptId == 3) {
                                extraSprites[0].render(fadeLevel, fadeTimer);
                            }
                            if (extraSprites[1] != null && scriptId == 2) {
                                extraSprites[1].render(fadeLevel, fadeTimer);
                            }
                            if (currentCase != 5) {
                                if (scriptId == 1) {
                                    if (player != null && Painter.images[4] != null) {
                                        player.render(fadeLevel, fadeTimer);
                                    }
                                    if (activeActor != null && Painter.images[1] != null) {
                                        activeActor.render(fadeLevel, fadeTimer);
                                    }
                                } else if (scriptId == 2) {
                                    if (companion != null && Painter.images[13] != null) {
                                        companion.render(fadeLevel, fadeTimer);
                                    }
                                    if (player != null && Painter.images[4] != null) {
                                        player.render(fadeLevel, fadeTimer);
                                    }
                                } else if (scriptId == 3) {
                                    for (int index = 0; index < actionFlags2.length; ++index) {
                                        if (actionFlags2[index]) {
                                            if (index < 6) {
                                                // Flame strips: the first six run right to left at y
                                                // 35 and 51, the rest down along x 32 and 48. Each
                                                // takes one of four 16-pixel frames offset by its
                                                // index, so neighbours flicker out of step.
                                                Painter.drawImagePart((byte) 8, 110 - 16 * index, 35, (animTick + index) % 4 * 16, 0, 16, 45);
                                                Painter.drawImagePart((byte) 8, 110 - 16 * index, 51, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                            } else {
                                                Painter.drawImagePart((byte) 8, 32, -29 + 16 * index, (animTick + index) % 4 * 16, 0, 16, 45);
                                                Painter.drawImagePart((byte) 8, 48, -29 + 16 * index, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                            }
                                        }
                                    }
                                    if (player != null && Painter.images[4] != null) {
                                        player.render(fadeLevel, fadeTimer);
                                    }
                                    // On frame 116 of scene 3 the tile data is rewritten and play
                                    // resumes in state 30. scriptId = -1 stops state 30 from
                                    // re-entering the scene. The result then depends on
                                    // objectTable[184][11]: at 2 the scene clears its state, otherwise
                                    // a text and case 3 follow.
                                    if (scriptFrame == 116) {
                                        objectTable[8][12] = 0;
                                        objectTable[8][0] = -1;
                                        objectTable[173][11] = 3;
                                        objectTable[174][11] = 3;
                                        objectTable[173][13] = 7;
                                        objectTable[174][13] = 7;
                                        objectTable[184][0] = -1;
                                        objectTable[184][12] = 0;
                                        if (objectTable[184][11] == 2) {
                                            objectTable[167][12] = 0;
                                            extraSprites[0] = null;
                                            currentCase = 0;
                                            moveCount = 0;
                                        } else {
                                            focusIndex = 300;
                                            loadText(1, 87, 0);
                                            setCase(3);
                                        }
                                        canFire = false;
                                        gameState = 30;
                                        scriptId = -1;
                                        needsRedraw = true;
                                    }
                                    if (scriptFrame >= 110 && scriptFrame < 112) {
                                        Painter.drawImagePart((byte) 8, 15, 127, 119, 0, 49, 46);
                                    }
                                    if (scriptFrame >= 112 && scriptFrame < 114) {
                                        Painter.drawImagePart((byte) 8, 15, 127, 168, 0, 50, 43);
                                    }
                                    if (scriptFrame >= 114 && scriptFrame < 116) {
                                        Painter.drawImagePart((byte) 8, 16, 127, 201, 43, 47, 42);
                                    }
                                } else if (scriptId == 6 || scriptId == 7) {
                                    if (scriptId == 6 && scriptFrame > 50) {
                                        drawPointer(graphics, 38, 100);
                                    }
                                    if (activeActor != null && Painter.images[1] != null) {
                                        activeActor.render(fadeLevel, fadeTimer);
                                    }
                                } else if (scriptId == 8 || scriptId == 9 || scriptId == 10) {
                                    // Scene 8 renders units one tile row lower than scenes 9 and
                                    // 10, and scene 8 alone also draws units 10..13.
                                    int rowOffset = 0;
                                    if (scriptId == 8) {
                                        rowOffset = 1;
                                        // Entries 10 up to enemyCount - 1 are rendered without a
                                        // null check, so they must be set in scenes 8, 11 and 12.
                                        // enemyCount must also not exceed enemies.length.
                                        for (int index = 10; index < enemyCount; ++index) {
                                            enemies[index].render((cameraX + 1) * 16 - offsetX, (cameraY + rowOffset) * 16 - offsetY);
                                        }
                                    }
                                    if (activeActor != null && Painter.images[1] != null) {
                                        activeActor.render((cameraX + 1) * 16 - offsetX, (cameraY + rowOffset) * 16 - offsetY);
                                    }
                                } else if (scriptId == 11 || scriptId == 12) {
                                    if (scriptId == 11) {
                                        player.render(0, 0);
                                    }
                                    for (int index = 10; index < enemyCount; ++index) {
                                        enemies[index].render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                    if (scriptId == 12) {
                                        player.render(0, 0);
                                    }
                                } else if (scriptId == 13 || scriptId == 14) {
                                    if (activeActor != null && Painter.images[1] != null) {
                                        activeActor.render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                } else if (scriptId == 15) {
                                    if (activeActor != null && Painter.images[1] != null) {
                                        activeActor.render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                    if (scriptFrame >= 100) {
                                        // From frame 100 of scene 15 an extra sprite from sheet 17
                                        // is drawn at map x 140, converted to screen x with the
                                        // camera and offset.
                                        Painter.drawImagePart((byte) 17, 140 - (cameraX + 1) * 16 + offsetX - 8, 9, 101, 40, 18, 20);
                                    }
                                    if (scriptFrame == 160 || scriptFrame == 161) {
                                        Painter.drawImagePart((byte) 4, 65, 20, 158, 56, 25, 12);
                                    }
                                    if (scriptFrame == 162 || scriptFrame == 163) {
                                        Painter.drawImagePart((byte) 4, 62, 12, 158, 68, 25, 20);
                                    }
                                    if (scriptFrame == 164 || scriptFrame == 165) {
                                        Painter.drawImagePart((byte) 4, 62, 32, 159, 88, 24, 14);
                                    }
                                    if (bossSprites[0] != null) {
                                        bossSprites[0].render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                }
                            }
                            drawObjects(graphics, 2, 0, 0);
                            if (Painter.redrawBottomBand) {
                                // On tall maps the band starts where the room's last three rows
                                // reach the screen. With mapHeight 22 and cameraY 8 that is (22 -
                                // 14 - 8 + 10) * 16 = 160. cameraY 0 gives 288, which is off
                                // screen, so nothing is redrawn.
                                int clipTop = 160;
                                if (mapHeight > 13) {
                                    clipTop = (mapHeight - 14 - cameraY + 10) * 16 + offsetY;
                                }
                                if (clipTop < 208) {
                                    graphics.setClip(0, clipTop, 176, 208 - clipTop);
                                    graphics.drawImage(Painter.roomImage, offsetX + shiftX, offsetY + shiftY, 0);
                                }
                            }
                            if (currentCase == 5) {
                                // From frame 250 of scene 15 the screen behind the dialog is
                                // blacked out.
                                if (scriptId == 15 && scriptFrame > 250) {
                                    graphics.setClip(0, 0, 176, 208);
                                    graphics.setColor(0);
                                    graphics.fillRect(0, 0, 176, 208);
                                }
                                Painter.drawMenu(5);
                            }
                            break;
                        case 4:
                        case 5:
                            // Scenes 4 and 5 show the room through a 147 x 127 window at (15, 13),
                            // panned by cameraX3 and cameraY2. A drawn frame and base surround the
                            // window.
                            graphics.setClip(15, 13, 147, 127);
                            graphics.drawImage(Painter.roomImage, cameraX3, cameraY2, 0);
                            drawObjects(graphics, 1, cameraX3, cameraY2);
                            drawObjects(graphics, 2, cameraX3, cameraY2);
                            if (Painter.redrawBottomBand) {
                                graphics.setClip(cameraX3, 160 + cameraY2, 176, 48);
                                graphics.drawImage(Painter.roomImage, cameraX3, cameraY2, 0);
                            }
                            // frame around the map view
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(7566195);
                            graphics.fillRect(0, 0, 3, 161);
                            graphics.fillRect(173, 0, 3, 161);
                            graphics.fillRect(3, 0, 170, 3);
                            graphics.setColor(2631720);
                            graphics.fillRect(3, 3, 12, 158);
                            graphics.fillRect(161, 3, 12, 158);
                            graphics.fillRect(15, 3, 146, 10);
                            graphics.fillRect(15, 140, 146, 21);
                            graphics.setColor(9734519);
                            graphics.fillRect(15, 13, 5, 127);
                            graphics.fillRect(156, 13, 5, 127);
                            graphics.fillRect(20, 13, 136, 5);
                            graphics.fillRect(20, 135, 136, 5);
                            graphics.setColor(13616826);
                            graphics.fillRect(20, 18, 5, 117);
                            graphics.fillRect(151, 18, 5, 117);
                            graphics.setColor(4342338);
                            graphics.fillRect(24, 18, 132, 4);
                            graphics.setColor(15987699);
                            graphics.fillRect(20, 131, 132, 4);
                            graphics.setColor(0);
                            graphics.fillRect(0, 161, 176, 4);
                            graphics.setColor(8608809);
                            graphics.fillRect(0, 165, 176, 7);
                            graphics.setColor(11501376);
                            graphics.fillRect(0, 172, 176, 9);
                            graphics.setColor(14201716);
                            graphics.fillRect(0, 181, 176, 5);
                            graphics.setColor(6766624);
                            graphics.fillRect(0, 186, 176, 3);
                            graphics.setColor(9263156);
                            graphics.fillRect(0, 189, 176, 9);
                            graphics.setColor(12292177);
                            graphics.fillRect(0, 198, 176, 10);
                            graphics.setColor(3353123);
                            graphics.fillRect(53, 189, 3, 19);
                            // A small light blinks, on for four ticks and off for four.
                            if (animTick / 4 % 2 == 0) {
                                graphics.setColor(13834759);
                                graphics.fillArc(27, 24, 6, 6, 0, 360);
                            }
                            break;
                        default:
                            break;
                    }
                    // scriptFrame counts the frames painted in state 3. Scripted events test exact
                    // values of it, such as 116 or 160..165. A change to paint frequency shifts
                    // their timing.
                    scriptFrame++;
                    break;
                }
                case 10:
                case 8:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    // menuSlide values 0 and 60 leave only the black screen.
                    if (menuSlide != 0 && menuSlide != 60) {
                        String label = "";
                        for (int item = 0; item < mainMenuLabels.length; item++) {
                            for (int col = 0; col < 3; col++) {
                                // Each item is a 30-pixel strip ending at menuItemY: three
                                // 18-pixel pieces at each side and a 72-pixel centre at x 52.
                                Painter.drawImagePart((byte) 10, 18 * col, menuItemY[item] - 30, 0, 0, 18, 30);
                            }
                            for (int col = 0; col < 3; col++) {
                                Painter.drawImagePart((byte) 10, 176 - 18 * (col + 1), menuItemY[item] - 30, 0, 0, 18, 30);
                            }
                            Painter.drawImagePart((byte) 10, 52, menuItemY[item] - 30, 20, 0, 72, 30);
                            if (gameState == 10) {
                                label = mainMenuLabels[item];
                            } else if (gameState == 8) {
                                label = pauseMenuLabels[item];
                                // In the pause menu item 1 shows the save result: saveResult 1 and
                                // saveResult 2 each replace the label.
                                if (item == 1) {
                                    if (saveResult == 1) {
                                        label = "保存成功";
                                    } else if (saveResult == 2) {
                                        label = "不能保存";
                                    }
                                }
                            }
                            int color;
                            // An item is highlighted only while menuSlide is 20. Item 1 is
                            // shown in another colour whenever saveResult is not 0, which overrides the
                            // highlight.
                            if (item == menuCursor && menuSlide == 20) {
                                color = 11927809;
                            } else {
                                color = 0;
                            }
                            if (item == 1 && saveResult != 0) {
                                color = 4647621;
                            }
                            graphics.setClip(0, 0, 176, 208);
                            // Labels are centred at x 88, 24 pixels above the strip's bottom edge.
                            drawOutlinedString(graphics, label, 88, menuItemY[item] + 6 - 30, color, 16777215, Graphics.TOP | Graphics.HCENTER);
                        }
                        if (menuSlide >= 20) {
                            // Only effects[0] is drawn, and only from menuSlide 20 on.
                            effects[0].render(0, 0);
                        }
                    }
                    break;
                case 31:
                    drawFloorMap(graphics);
                    break;
                case 30: {
                    if (!needsRedraw && Painter.roomImage != null) {
                        // A pending scene takes over: this frame draws nothing and the next paint
                        // starts state 3 with scriptFrame at 0. Every scene must set scriptId back
                        // to -1 on exit, or it restarts here.
                        if (scriptId >= 0) {
                            currentCase = 0;
                            moveCount = 0;
                            gameState = 3;
                            scriptFrame = 0;
                            break;
                        }
                        // While the item bar is fully open (case 6 with moveCount 0), or while
                        // moveCount is above 10, the room and units are not redrawn and only the
                        // HUD is painted.
                        if ((currentCase != 6 || moveCount != 0) && moveCount <= 10) {
                            int shiftX = 0;
                            int shiftY = 0;
                            if (mapWidth > 11) {
                                shiftX = -16;
                            }
                            if (mapHeight > 13) {
                                shiftY = -16;
                            }
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, 176, 208);
                            graphics.drawImage(Painter.roomImage, offsetX + shiftX, offsetY + shiftY, 0);
                            // Marker for object 183 once it reaches state 2 in room (3, 0).
                            if (areaX == 3 && areaY == 0 && objectTable[183][11] == 2) {
                                Painter.drawImagePart((byte) 2, (objectTable[183][3] - cameraX) * 16 + offsetX - 17, (objectTable[183][4] - cameraY) * 16 + offsetY - 28, 127, 160, 16, 16);
                            }
                            drawObjects(graphics, 1, 0, 0);
                            // -1997151625 is 0x88F5E277 as a signed int, the same half-transparent
                            // ARGB colour that drawGlowMarker uses.
                            if (areaX == 1 && areaY == 2 && bonus[0] == 1) {
                                graphics.setClip(0, 0, 176, 208);
                                final int[] xs = {17, 24, 31, 36, 39, 40, 39, 36, 31, 24, 17, 12, 9, 8, 9, 12};
                                final int[] ys = {7, 6, 7, 11, 15, 22, 29, 33, 37, 38, 37, 33, 29, 22, 15, 11};
                                DirectUtils.getDirectGraphics(graphics).fillPolygon(xs, 0, ys, 0, 16, -1997151625);
                            }
                            // Two sparkle markers appear in room (0, 0) while object 7 is in state
                            // 2.
                            if (areaX == 0 && areaY == 0 && objectTable[7][11] == 2) {
                                drawGlowMarker(102, 45);
                                drawGlowMarker(117, 45);
                            }
                            if (areaX == 1 && areaY == 5) {
                                for (int index = 0; index < 4; ++index) {
                                    if (objectTable[52 + index][11] == 4) {
                                        drawGlowMarker((objectTable[52 + index][3] - cameraX - 1) * 16 + offsetX + 1, 34);
                                    }
                                }
                            }
                            if (areaX == 1 && areaY == 7) {
                                for (int index = 0; index < 3; ++index) {
                                    if (objectTable[86 + index][11] == 4) {
                                        drawGlowMarker(objectTable[86 + index][3] * 16 + 6, 34);
                                    }
                                }
                            }
                            // The glow rectangle scales with glowRadius. At 10 it is 42 x 73 at
                            // (11, 61), and at -2 it is 30 x 61 at (17, 73).
                            if (areaX == 1 && areaY == 0 && glowRadius > -3) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(15272972);
                                graphics.fillRoundRect(16 - glowRadius / 2, 71 - glowRadius, glowRadius + 32, glowRadius + 63, 5, 5);
                                if (glowRadius < 10 && animTick % 3 == 0) {
                                    --glowRadius;
                                }
                            }
                            if (areaX == 0 && areaY == 2 && !canFire) {
                                for (int index = 0; index < actionFlags2.length; ++index) {
                                    if (actionFlags2[index]) {
                                        if (index < 6) {
                                            Painter.drawImagePart((byte) 8, 110 - 16 * index, 35, (animTick + index) % 4 * 16, 0, 16, 45);
                                            Painter.drawImagePart((byte) 8, 110 - 16 * index, 51, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                        } else {
                                            Painter.drawImagePart((byte) 8, 32, -29 + 16 * index, (animTick + index) % 4 * 16, 0, 16, 45);
                                            Painter.drawImagePart((byte) 8, 48, -29 + 16 * index, (animTick + index + 1) % 4 * 16, 0, 16, 45);
                                        }
                                    }
                                }
                            }
                            if (areaX == 3 && objectTable[189][12] != 0) {
                                drawPointer(graphics, 40 - (cameraX + 1) * 16 + offsetX, 182 - (cameraY + 1) * 16 + offsetY);
                            }
                            if (areaX == 1 && areaY == 0 && glowRadius < -2 && objectTable[176][12] != 0) {
                                drawPointer(graphics, 38, 90);
                            }
                            if (areaX == 2 && areaY == 0 && objectTable[188][12] != 0) {
                                drawPointer(graphics, 38, 100);
                            }
                            // Room (1, 2) shows a speech text for 20 of every 60 ticks until
                            // object 156 reaches state 3.
                            if (areaX == 1 && areaY == 2 && objectTable[156][11] < 3 && animTick % 60 < 20) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(16777215);
                                graphics.drawString("汪.汪..", 90, 30, 0);
                                graphics.drawLine(80, 40, 90, 50);
                                graphics.drawLine(130, 40, 120, 50);
                            }
                            // Scene sprites are drawn only in their own room, shifted by the
                            // camera, with one extra tile on wide maps.
                            for (int index = 0; index < 3; ++index) {
                                if (extraSprites[index] != null && extraSprites[index].gridX == areaX && extraSprites[index].gridY == areaY) {
                                    if (mapWidth > 11) {
                                        extraSprites[index].render((cameraX + 1) * 16 - offsetX, 0);
                                    } else if (mapWidth == 11) {
                                        extraSprites[index].render(cameraX * 16 - offsetX, 0);
                                    }
                                }
                            }
                            // actors above the player's row are drawn before the player, the rest after it
                            for (int index = 0; index < enemyCount; index++) {
                                if (enemies[index] != null && areaX == enemies[index].gridX && areaY == enemies[index].gridY && (mapHeight > 13 && (enemies[index].posY >> 8) - (cameraY + 1) * 16 + offsetY <= player.posY >> 8 || mapHeight == 13 && enemies[index].posY >> 8 <= player.posY >> 8)) {
                                    if (mapHeight > 13) {
                                        drawShadow(index, graphics, 1);
                                        enemies[index].render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    } else {
                                        drawShadow(index, graphics, 0);
                                        enemies[index].render((cameraX + 1) * 16 - offsetX, 0);
                                    }
                                }
                            }
                            if (activeActor != null && Painter.images[1] != null && areaX == activeActor.gridX && areaY == activeActor.gridY && (mapHeight > 13 && (activeActor.posY >> 8) - (cameraY + 1) * 16 + offsetY <= player.posY >> 8 || mapHeight == 13 && activeActor.posY >> 8 <= player.posY >> 8)) {
                                if (mapHeight > 13) {
                                    activeActor.render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                } else {
                                    activeActor.render((cameraX + 1) * 16 - offsetX, 0);
                                }
                            }
                            // The companion is drawn before the player when it stands higher on
                            // screen and after the player otherwise. Poses 6 and up are drawn
                            // last, after the bottom band.
                            if (companion != null && Painter.images[13] != null && companion.pose < 6 && companion.posY < player.posY && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, fadeTimer);
                            }
                            if (liftDoor < 0 && Painter.images[4] != null && currentCase != 5 && player.gridX == areaX && player.gridY == areaY) {
                                player.render(fadeLevel, fadeTimer);
                            }
                            if (companion != null && Painter.images[13] != null && companion.pose < 6 && companion.posY >= player.posY && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, fadeTimer);
                            }
                            if (activeActor != null && Painter.images[1] != null && areaX == activeActor.gridX && areaY == activeActor.gridY && (mapHeight > 13 && (activeActor.posY >> 8) - (cameraY + 1) * 16 + offsetY > player.posY >> 8 || mapHeight == 13 && activeActor.posY >> 8 > player.posY >> 8)) {
                                if (mapHeight > 13) {
                                    activeActor.render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                } else {
                                    activeActor.render((cameraX + 1) * 16 - offsetX, 0);
                                }
                            }
                            for (int index = 0; index < enemyCount; index++) {
                                if (enemies[index] != null && areaX == enemies[index].gridX && areaY == enemies[index].gridY && (mapHeight > 13 && (enemies[index].posY >> 8) - (cameraY + 1) * 16 + offsetY > player.posY >> 8 || mapHeight == 13 && enemies[index].posY >> 8 > player.posY >> 8)) {
                                    if (mapHeight > 13) {
                                        drawShadow(index, graphics, 1);
                                        enemies[index].render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    } else {
                                        drawShadow(index, graphics, 0);
                                        enemies[index].render((cameraX + 1) * 16 - offsetX, 0);
                                    }
                                }
                            }
                            // Aim line and shots, drawn over the units.
                            if (aimState > 0) {
                                drawEffects(graphics);
                            }
                            if (areaX == 2 && areaY == 8 && barHeight > 0) {
                                graphics.setClip(0, 0, 176, 208);
                                graphics.setColor(9754558);
                                graphics.fillRect(114, 160 - barHeight, 44, barHeight);
                                if (barHeight < 12 && animTick % 3 == 0) {
                                    --barHeight;
                                }
                            }
                            drawObjects(graphics, 2, 0, 0);
                            // Boss units in room (2, 3) appear only while their objects 115, 117
                            // and 118 are active.
                            if (areaX == 2 && areaY == 3 && bossFightActive) {
                                if (objectTable[115][12] != 0) {
                                    bossSprites[0].render(fadeLevel, fadeTimer);
                                }
                                if (objectTable[117][12] != 0) {
                                    bossSprites[1].render(fadeLevel, fadeTimer);
                                }
                                if (objectTable[118][12] != 0) {
                                    bossSprites[2].render(fadeLevel, fadeTimer);
                                }
                            }
                            if (areaX == 0 && areaY == 4) {
                                for (int index = 0; index < 3; ++index) {
                                    if (bossSprites[index] != null) {
                                        bossSprites[index].render((cameraX + 1) * 16 - offsetX, (cameraY + 1) * 16 - offsetY);
                                    }
                                }
                            }
                            // redraw the lower part of the background over the scene
                            if (Painter.redrawBottomBand) {
                                int clipTop = 160;
                                if (mapHeight > 13) {
                                    clipTop = (mapHeight - 14 - cameraY + 10) * 16 + offsetY;
                                }
                                if (clipTop < 208) {
                                    graphics.setClip(0, clipTop, 176, 208 - clipTop);
                                    graphics.drawImage(Painter.roomImage, offsetX + shiftX, offsetY + shiftY, 0);
                                }
                            }
                            if (companion != null && companion.pose >= 6 && companion.gridX == areaX && companion.gridY == areaY) {
                                companion.render(fadeLevel, fadeTimer);
                            }
                        }
                        if (liftDoor < 0) {
                            Painter.drawTurnArrows();
                        }
                        // Portrait of the controlled character from a strip of 22-pixel frames,
                        // then the bar background.
                        Painter.drawImagePart((byte) 14, 5, 160, controlledHero * 22, 0, 22, 22);
                        Painter.drawImagePart((byte) 15, 5, 185, 0, 0, 64, 18);
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(16777215);
                        // The bars are full in the image and covered in white from the right by
                        // the missing share. Strength 100 of 200 covers 31 * 100 / 200 = 15 pixels
                        // from x 31. Stamina counts out of 500 over 53 pixels.
                        graphics.fillRect(46 - 31 * (200 - player.strength) / 200, 189, 31 * (200 - player.strength) / 200, 4);
                        graphics.fillRect(66 - 53 * (500 - player.stamina) / 500, 198, 53 * (500 - player.stamina) / 500, 3);
                        if (countdownTimer >= 0) {
                            graphics.setColor(0);
                            graphics.fillRoundRect(31, 160, 30, 22, 5, 5);
                            graphics.setColor(5570560);
                            graphics.drawRoundRect(31, 160, 30, 22, 5, 5);
                            graphics.setColor(16711680);
                            // Minutes are timer / 600 and seconds timer % 600 / 10. 3000 shows
                            // 5:00, 2995 shows 4:59 and 2450 shows 4:05.
                            if (countdownTimer % 600 / 10 >= 10) {
                                graphics.drawString(countdownTimer / 600 + ":" + countdownTimer % 600 / 10, 36, 163, 0);
                            } else {
                                graphics.drawString(countdownTimer / 600 + ":0" + countdownTimer % 600 / 10, 36, 163, 0);
                            }
                        }
                        // While the lift panel is open it replaces the bonus icon, menus and debug
                        // output, and the break skips them.
                        if (liftDoor >= 0) {
                            Painter.drawPanel();
                            break;
                        } else if (focusIndex >= 0 && currentCase == 0) {
                            // focusIconStep 1..3 grows the icon above whichever character is active,
                            // one step every second tick until it stops at 3. The offsets differ
                            // because the companion's sprite is shorter.
                            if (controlledHero == 0) {
                                if (focusIconStep == 1) {
                                    Painter.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 68, 13, 12, 13, 6);
                                }
                                if (focusIconStep == 2) {
                                    Painter.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 72, 13, 0, 13, 12);
                                }
                                if (focusIconStep == 3) {
                                    Painter.drawImagePart((byte) 16, (player.posX >> 8) - 6, (player.posY >> 8) - 76, 0, 0, 13, 18);
                                }
                            } else {
                                if (focusIconStep == 1) {
                                    Painter.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 29, 13, 12, 13, 6);
                                }
                                if (focusIconStep == 2) {
                                    Painter.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 33, 13, 0, 13, 12);
                                }
                                if (focusIconStep == 3) {
                                    Painter.drawImagePart((byte) 16, (companion.posX >> 8) - 6, (companion.posY >> 8) - 37, 0, 0, 13, 18);
                                }
                            }
                            if (focusIconStep < 3 && focusIconStep > 0 && animTick % 2 == 0) {
                                ++focusIconStep;
                            }
                        }
                        // Case 6 draws the item bar, and every other case draws a panel through
                        // Painter.drawMenu.
                        if (currentCase > 0) {
                            if (currentCase == 6) {
                                Painter.drawItemBar();
                            } else {
                                Painter.drawMenu(currentCase);
                            }
                        }
                        if (debugEnabled) {
                            graphics.setClip(0, 0, 176, 208);
                            graphics.setColor(16777215);
                            graphics.drawString(currentCase + "  " + moveCount + " " + focusIndex + " " + gainedItem, 30, 180, 0);
                            drawHitBoxes(graphics);
                            Painter.updateStatsText();
                            Painter.drawStats();
                        }
                        break;
                    }
                    // While a room loads: a black screen with the loading text and one dot per
                    // loadStage.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    String loadingText = "载入中";
                    for (int dot = 0; dot < loadStage; dot++) {
                        loadingText += ".";
                    }
                    graphics.drawString(loadingText, 58, 180, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                case 9:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    // resumeState -10 selects the loading text, and any other value the pause text.
                    if (resumeState == -10) {
                        graphics.drawString("加载游戏中", 88, 40, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("请稍等．．．", 88, 70, Graphics.TOP | Graphics.HCENTER);
                        break;
                    } else {
                        graphics.drawString("游戏暂停...", 88, 40, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("按右软键返回", 88, 70, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                case 5:
                    // Music prompt over the title image, with the cursor sprite and the two soft
                    // key labels.
                    graphics.drawImage(Painter.images[0], 0, 0, 0);
                    effects[0].render(0, 0);
                    graphics.setClip(0, 0, 176, 208);
                    this.drawOutlinedString(graphics, "是否打开音乐？", 88, 100, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    this.drawOutlinedString(graphics, "是", 5, 187, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    this.drawOutlinedString(graphics, "否", 155, 187, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 176, 208);
                    // splashWait is a byte counter. From 0 the setup runs on the first paint. From
                    // a negative value it runs on the paint that brings it to 0, so -20 waits 20
                    // paints.
                    splashWait++;
                    if (splashWait < 0) {
                        break;
                    }
                    splashImages[0] = null;
                    gameState = 1;
                    gradientHeight = 104;
                    logoY = 69;
                    // The first twelve stars fall anywhere on the screen.
                    for (int i = 0; i < 12; ++i) {
                        starX[i] = Painter.randomRange(0, 176);
                        starY[i] = Painter.randomRange(0, 208);
                    }
                    // the last entries must land in the lower band; retry until they do
                    for (int i = 12; i < 16; ++i) {
                        starX[i] = Painter.randomRange(0, 176);
                        starY[i] = Painter.randomRange(0, logoY * 2);
                        if (starY[i] < gradientHeight) {
                            --i;
                        }
                    }
                    try {
                        splashImages[1] = Image.createImage("/pic/t2.png");
                        logoWidth = splashImages[1].getWidth();
                        // The image holds two frames stacked vertically. logoX centres one
                        // horizontally, so a width of 100 gives 38.
                        logoHeight = splashImages[1].getHeight() / 2;
                        logoX = (176 - logoWidth) / 2;
                        shineWrap = logoWidth - 4;
                        break;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        break;
                    }
                case 1:
                    paintLoading(graphics);
                    break;
                case 16:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("关  于", 88, 12, Graphics.TOP | Graphics.HCENTER);
                    for (int index = 0; index < appInfo.length; ++index) {
                        graphics.drawString(appInfo[index], 88, 43 + 20 * index, Graphics.TOP | Graphics.HCENTER);
                    }
                    break;
                case 13:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("帮  助", 88, 12, Graphics.TOP | Graphics.HCENTER);
                    // Help text wraps inside a 141 x 138 box from (17, 40).
                    Painter.drawWrappedText(graphics, helpText, 17, 40, 141, 138, 16777215);
                    break;
                case 7:
                    graphics.drawImage(Painter.images[0], 0, 0, 0);
                    effects[0].render(0, 0);
                    graphics.setClip(0, 0, 176, 208);
                    // The prompt blinks, shown for two ticks and hidden for two.
                    if (animTick / 2 % 2 == 0) {
                        this.drawOutlinedString(graphics, "按 左 软 键", 88, 80, 11927809, 16777215, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    break;
                case 6:
                    graphics.setColor(1658690);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(16777215);
                    graphics.drawString("音  乐", 88, 30, Graphics.TOP | Graphics.HCENTER);
                    if (musicOn) {
                        graphics.drawString("开  启", 88, 70, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        graphics.drawString("关  闭", 88, 70, Graphics.TOP | Graphics.HCENTER);
                    }
                    graphics.fillRect(39, 100, 101, 20);
                    // musicVolume serves as a level out of 100, one segment per 10. For example, 35
                    // lights 3 segments. The white fill behind the segments is their border, since
                    // the colour is still white.
                    for (int i = 0; i < 10; i++) {
                        if (musicVolume >= (i + 1) * 10) {
                            graphics.setColor(15613204);
                        } else {
                            graphics.setColor(12249872);
                        }
                        graphics.fillRect(40 + 10 * i, 101, 9, 18);
                    }
                    // Arrows flank the selected row.
                    if (musicMenuRow == 0) {
                        Painter.fillArrow(graphics, 50, 77, 2, -65536);
                        Painter.fillArrow(graphics, 126, 77, 3, -65536);
                    } else if (musicMenuRow == 1) {
                        Painter.fillArrow(graphics, 28, 109, 2, -65536);
                        Painter.fillArrow(graphics, 148, 109, 3, -65536);
                    }
            }
        } catch (Exception ex2) {
            System.gc();
        }
    }

    /*
     * Description:帮助方法（输出边框文字）
     */
    public void drawOutlinedString(Graphics g, String str, int x,
                                   int y, int borderColor, int textColor, int anc) {
        // Eight copies shifted one pixel in each direction form the outline, then the text is
        // drawn on top in textColor.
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
        // Size 1 draws one pixel. Size 2 draws a cross 5 pixels long with a 3 x 3 box outline at
        // its centre.
        if (size == 1) {
            g.drawLine(px, py, px, py);
        } else if (size == 2) {
            g.drawLine(px - size, py, px + size, py);
            g.drawLine(px, py - size, px, py + size);
            g.drawRect(px - 1, py - 1, size, size);
        }
    }


    protected void keyPressed(int keyCode){
        int action = -1;
        int gameAction = getGameAction(keyCode);

        // Soft keys -6 and -7 become actions 9 and 10 in every state.
        if(keyCode == -6){
            action = 9;
        }
        if(keyCode == -7){
            action = 10;
        }

        // When gameState is 3, only the soft keys (9 and 10) are mapped; all other keys are ignored.
        if(gameState != 3){
            // Directions first come from getGameAction. The keyCode switch below overrides them
            // and also accepts the raw codes 1, 2, 5, 6 and 20.
            switch (gameAction) {
                case LEFT:
                case KEY_NUM4:
                    action = 3;
                    break;
                case RIGHT:
                case KEY_NUM6:
                    action = 5;
                    break;
                case UP:
                case KEY_NUM2:
                    action = 2;
                    break;
                case DOWN:
                case KEY_NUM8:
                    action = 6;
                    break;
                case FIRE:
                case KEY_NUM5:
                    action = 4;
                    break;
            }
            switch (keyCode) {
                case KEY_NUM4:
                case 2:
                    action = 3;
                    break;
                case KEY_NUM6:
                case 5:
                    action = 5;
                    break;
                case KEY_NUM2:
                case 1:
                    action = 2;
                    break;
                case KEY_NUM8:
                case 6:
                    action = 6;
                    break;
                case KEY_NUM5:
                case 20:
                    action = 4;
                    break;
            }
            // #, *, 0 and 9 become actions 8, 7, 0 and 1.
            switch (keyCode) {
                case KEY_POUND:
                    action = 8;
                    break;
                case KEY_STAR:
                    action = 7;
                    break;
                case KEY_NUM0:
                    action = 0;
                    break;
                case KEY_NUM9:
                    action = 1;
                    break;
            }
        }

        if (action > -1) {
            // A press arriving while the key is still marked just released (-1) is queued in
            // queuedKeyStates, so updateKeys shows the release for one tick before the press.
            if(Painter.keyStates[action] == -1){
                Painter.queuedKeyStates[action] = 1;
            }else{
                Painter.keyStates[action] = 1;
                Painter.queuedKeyStates[action] = 0;
            }
        }
    }

    protected void keyReleased(int keyCode){
        int action = -1;

        // Unlike keyPressed, the soft keys are not mapped here, and the other keys are mapped in
        // every state.
        switch (getGameAction(keyCode)) {
            case LEFT:
            case KEY_NUM4:
                action = 3;
                break;
            case RIGHT:
            case KEY_NUM6:
                action = 5;
                break;
            case UP:
            case KEY_NUM2:
                action = 2;
                break;
            case DOWN:
            case KEY_NUM8:
                action = 6;
                break;
            case FIRE:
            case KEY_NUM5:
                action = 4;
                break;
        }

        switch (keyCode) {
            case KEY_NUM4:
            case 2:
                action = 3;
                break;
            case KEY_NUM6:
            case 5:
                action = 5;
                break;
            case KEY_NUM2:
            case 1:
                action = 2;
                break;
            case KEY_NUM8:
            case 6:
                action = 6;
                break;
            case KEY_NUM5:
            case 20:
                action = 4;
                break;
        }

        switch (keyCode) {
            case KEY_POUND:
                action = 8;
                break;
            case KEY_STAR:
                action = 7;
                break;
            case KEY_NUM0:
                action = 0;
                break;
            case KEY_NUM9:
                action = 1;
                break;
        }

        if (action > -1) {
            // A release that arrives while the press still reads 1 is queued as -1, so the press
            // is seen for one frame first.
            if(Painter.keyStates[action] == 1){
                Painter.queuedKeyStates[action] = -1;
            }else{
                Painter.keyStates[action] = -1;
                Painter.queuedKeyStates[action] = 0;
            }
        }
    }

    public static void updateKeys() {
        // Actions 0..8 age: 1 becomes 2 and -1 becomes 0. A queued state replaces the current one
        // and is consumed.
        for (int i = 0; i <= 8; i++) {
            if (Painter.queuedKeyStates[i] == 0) {          //当下一次按键为0时
                if (Painter.keyStates[i] == 1) {        //如果按键刚按下
                    Painter.keyStates[i] = 2;         //那么把按键状态转为持续按下
                } else if (Painter.keyStates[i] == -1) {         //如果按键刚放开
                    Painter.keyStates[i] = 0;         //那么把按键状态转为无效状态
                }
            } else {                                        //当下一次按键不为0时
                Painter.keyStates[i] = Painter.queuedKeyStates[i];  //那么以下一次按键状态为准
                Painter.queuedKeyStates[i] = 0;         //然后再把下一次按键状态归0
            }
        }
        // Fire and both soft keys are forced back to 0 each frame, so they act once per press and
        // never read as held.
        Painter.keyStates[4] = 0;
        Painter.keyStates[9] = 0;   //软键keyStates随时归0
        Painter.keyStates[10] = 0;  //软键keyStates随时归0
    }

    public void loadActors() {
        try {
            // actor.bin begins with an unsigned 16-bit count, followed by that many SpriteFrames
            // records read in order.
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/data/actor.bin"));
            int actionsCount = dis.readUnsignedShort();
            actors = new SpriteFrames[actionsCount];
            for (int i = 0; i < actionsCount; i++) {
                actors[i] = new SpriteFrames();
                actors[i].read(dis);
                actors[i].mapImageId();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadMusic() {
        // Creates and realizes a player for every empty slot. A track that fails stays null, and
        // playMusic tries to create it again.
        for (int i = 0; i < players.length; i++) {
            if (players[i] == null) {
                try {
                    resourcePath = "/music/" + (i + 1) + ".mid";
                    InputStream url = GameCanvas.class.getResourceAsStream(resourcePath);
                    players[i] = Manager.createPlayer(url, "audio/midi");
                    players[i].realize();
                    url = null;
                } catch (Exception me) {
                    System.out.println("load mid error " + i);
                }

            }
        }
    }

    private void playMusic(int track) {
        // Does nothing while music is off.
        if (musicOn) {
            // When currentTrack is -1 the first alternative is already true, so players is
            // never indexed with -1; the current track is only queried when the same track is
            // requested again. A different track replaces 3 or 5 only if track is 4 or gameState is 10 or
            // 8.
            if ((currentTrack != track && ((currentTrack != 3 && currentTrack != 5) || track == 4 || (gameState == 10) || (gameState == 8))) || players[currentTrack].getState() != Player.STARTED) {
                try {
                    // Any track that was playing is stopped before the new one is prepared.
                    stopMusic(false);
                    if (players[track] == null) {
                        try {
                            InputStream url = getClass().getResourceAsStream("/music/" + (track + 1) + ".mid");
                            players[track] = Manager.createPlayer(url, "audio/midi");
                            url = null;
                        } catch (Exception me) {
                            System.out.println("load mid error ");
                        }

                    }
                    players[track].realize();
                    players[track].prefetch();
                    if (gameState != 9) {
                        if (musicOn) {
                            players[track].setMediaTime(0);
                            players[track].start();
                        }
                    }
                    try {
                        volumeControl = (VolumeControl) players[track].getControl("VolumeControl");
                    } catch (Exception me) {
                        me.printStackTrace();
                    }
                    volumeControl.setLevel(musicVolume);
                    // Blocks in 50 ms waits until the player reports STARTED or gameState becomes 9.
                    // If the earlier stopMusic left currentTrack at -1, start is retried on
                    // every pass.
                    while (true) {
                        if (players[track].getState() == Player.STARTED || (gameState == 9)) {
                            break;
                        }
                        if (currentTrack == -1) {
                            if (gameState != 9) {
                                if (musicOn) {
                                    players[track].setMediaTime(0);
                                    players[track].start();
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
                    // With gameState 9 the track is prefetched but not started, so currentTrack stays
                    // -1 and the next call will try again.
                    if (gameState != 9) {
                        currentTrack = track;
                    }
                } catch (Exception e) {
                    System.out.println("music " + track + " error!");
                }
            }
        }
    }

    /**
     * With isExit the current player is closed and the whole players array is set to null, so
     * this is only called on exit.
     */
    static void stopMusic(boolean isExit) {
        try {
            // Only a started track is stopped. With isExit its player is also closed.
            if (currentTrack >= 0) {
                players[currentTrack].stop();
                if (isExit) {
                    players[currentTrack].close();
                    players[currentTrack] = null;
                    players = null;
                }
            }
            currentTrack = -1;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * isNewGame decides whether bonusFlags is all true or all false. Only with isNewGame is a
     * hero created and placed at grid (1, 6), matching areaX and areaY.
     */
    private void resetGame(boolean isNewGame) {
        // Clears the progress state before loadResources reads the tables again.
        actorHealth = 100;
        controlledHero = 0;
        aimTool = 0;
        bonus[0] = 0;
        bonus[1] = 0;
        for (int i = 0; i < 5; i++) {
            enteredCode[i] = 0;
        }
        aimState = 0;
        for (int i = 0; i < actionFlags2.length; i++) {
            actionFlags2[i] = false;
        }
        barHeight = 12;
        pillCount = 0;
        for (int i = 0; i < 5; i++) {
            bonusFlags[i] = isNewGame;
        }
        for (int i = 0; i < 24; i++) {
            visited[i] = false;
        }
        // Room 12 is area 1, room 6 (6 + 6), where a new game starts, so it is always marked
        // visited.
        visited[12] = true;
        // Makes the next loadMap reload the base sheets.
        eventQueued = true;
        countdownTimer = -1;
        countdownActive = false;
        battleActive = false;
        bossFightActive = false;
        activeActor = null;
        strengthDrain = 0;
        choiceCursor = 0;
        moveCount = 0;
        currentCase = 0;
        liftDoor = -1;
        cutsceneMode = 0;
        cutsceneTimer = 0;
        scriptCountdown = 0;
        speakerPortrait = -1;
        scriptId = -1;
        focusIndex = -1;
        gainedItem = -1;
        // -1 marks an empty inventory entry, and hasItem stops at the first one.
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = -1;
        }

        // The sprite setup below reads patrolRoutes and objectTable, so loadResources must run before it.
        loadResources();


        // Units start at their route's tile. Row 5, for example, places unit 5 in area 3, room 0
        // at tile (26, 38), pixel (416, 608).
        for (int i = 0; i < enemyCount; i++) {
            enemies[i] = new Unit(2, i, patrolRoutes[i][0], patrolRoutes[i][1]);
            enemies[i].setPose(0, true);
            enemies[i].setPosition(patrolRoutes[i][2] * 16, patrolRoutes[i][3] * 16);
        }

        for (int i = 0; i < 3; i++) {
            // Rows 167..169 of objectTable hold the three scene sprites: columns 1 and 2 are passed to
            // Unit, and columns 3 and 4 are the grid cell.
            extraSprites[i] = new Unit(6, i, objectTable[167 + i][1], objectTable[167 + i][2]);
            extraSprites[i].setPose(0, true);
            extraSprites[i].setPosition(objectTable[167 + i][3] * 16 + 15, objectTable[167 + i][4] * 16 + 20);
        }

        // The companion is dropped here, and loadGame creates it again if the save holds one.
        companion = null;
        if (isNewGame) {
            player = new Hero(0, 0);
            player.flags[0] = false;
            player.setPose(0, true);
            player.setPosition(50, 150);
            player.setGrid(1, 6);

            // A new game grants item 23 and opens the first dialog line, with portrait 0, in room
            // (1, 6).
            gainedItem = 23;
            receiveItem();
            loadText(1, 2, 2);
            setCase(5);

            speakerPortrait = 0;
            areaX = 1;
            areaY = 6;
            offsetX = 0;
            offsetY = 0;
            cameraX = 0;
            cameraY = 0;
            needsRedraw = true;
        }
    }

    /**
     * One loading step per call. loadStep 0..21 each loads image loadStep, 22..32 only advance,
     * and on the 34th call (loadStep 33) the rest is loaded and gameState moves to 5.
     */
    private void advanceLoading() {
        if (loadStep > 32) {
            // Final step: the save data, actors, music players, two blank images and the menu
            // cursor are prepared, and then the music prompt (state 5) follows.
            storyScreens.loadSaveData();


            // gameState holds -10 only during these calls. A hide in between records it as
            // resumeState, and paint's state 9 then shows the loading text.
            gameState = -10;
            storyScreens.requestLoad();

            loadActors();


            // splashImages is cleared before System.gc() so the splash images can be reclaimed before
            // the music players are created.
            loadStep = 0;
            splashImages = null;
            System.gc();

            loadMusic();

            // Blank mutable images of 16 x 240 and 208 x 16 fill sheet slots 19 and 20.
            Painter.images[19] = Image.createImage(16, 240);
            Painter.images[20] = Image.createImage(208, 16);
            // effects[0] is the menu cursor used by states 5, 7, 8 and 10.
            effects[0] = new Unit(4, 0, 0, 0);
            effects[0].setPose(0, true);
            effects[0].setPosition(108, 60);

            gameState = 5;
        } else {
            if (loadStep < 22) {
                Painter.loadImage(loadStep);
            }
            loadStep++;
        }
    }

    private void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        // The splash art shows for the first ten steps, and after that only the loading text.
        if (loadStep < 10) {
            // A gradient from y 104 with each colour two lines tall: row i has red and green i and
            // blue 5 * i, capped at 255.
            for (int i = 0; i < gradientHeight; i++) {
                g.setColor(i, i, Math.min(255, i * 5));
                g.drawLine(0, i * 2 + gradientHeight, 176, i * 2 + gradientHeight);
                g.drawLine(0, i * 2 + gradientHeight + 1, 176, i * 2 + gradientHeight + 1);
            }
            // Clipped to one frame, the code draws the top frame, then two shine lines, then the
            // lower frame shifted up into the same rectangle.
            g.setClip(logoX, logoY, logoWidth, logoHeight);
            g.drawImage(splashImages[1], logoX, logoY, 0);
            for (int i = 0; i < 2; i++) {
                g.setColor(255 - i * 10, 255 - i * 10, 140 - i * 30);
                g.drawLine(shineX + i + logoX, logoY, shineX + i + logoX, logoY
                        + logoHeight - 5);
                g.drawLine(shineX - i + logoX, logoY, shineX - i + logoX, logoY
                        + logoHeight - 5);
            }
            g.drawImage(splashImages[1], logoX, logoY - logoHeight, 0);

            g.setClip(0, 0, 176, 208);
            // shineWrap must be non-zero. The glow line moves 7 px per frame and wraps back to the
            // left.
            shineX = (shineX + 7) % shineWrap;
            g.setColor(255, 255, 255);
            // Every star is a point, and one random star per frame flashes as a cross.
            for (int i = 0; i < 16; i++) {
                drawBright(g, starX[i], starY[i], 1);
            }
            // Only indices 0..15 are valid here, since starX and starY hold 16 entries.
            int r = Painter.randomRange(0, 15);
            drawBright(g, starX[r], starY[r], 2);
        } else {
            drawOutlinedString(g, "\u8f7d\u5165\u4e2d", 88, 158, 0xf209ff, 0xffffff, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xe4dc04);
        // Progress bar: one 2 x 3 dot per step, 3 pixels apart from x 39, shading from orange at
        // step 0 to green at step 32.
        g.drawRoundRect(37, 208 - barOffset, 100 + 1, 6, 2, 2);
        for (int i = 0; i < loadStep; i++) {
            g.setColor(250 - i * 7, 150 + i * 3, 0 + i * 3);
            g.fillRect(37 + 3 * i + 2, 208 - barOffset + 2, 2, 3);
        }
    }

	/**
	 * 读取存档
	 */
	private static void loadGame(int slot)
	{
		// status drops to 0 when the record cannot be read, and the game fields are then left
		// untouched.
		int status = 1;
		byte[] data = new byte[1304];
		try
		{
			// The store is opened without creating it, so a missing store throws and ends in the
			// handler below.
			recordStore = RecordStore.openRecordStore("shenfa_beauty", false);
			// Record ids start at 1, so slot 0 is record 1 and slot 1 is record 2.
			data = recordStore.getRecord(slot+1);
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			// On a failed read the game state is left as it was, and only menuCursor is reset.
			status = 0;
			recordStore = null;
			
			if(status == 0)
			{
				menuCursor = 0;
				return;
			}
			else
			{
				aimTool   = data[0];
				
				for (int i = 0; i < inventory.length; i++)
					inventory[i] = data[i+1];

				controlledHero = data[31];
				bonus[0] = data[32];
				bonus[1] = data[33];

				for (int i = 0; i < 68; i++)
					doorTable[i][3] = data[34+i];

				for (int i = 0; i < 190; i++)
				{
					objectTable[i][0]  = data[102+i*6]; 
					objectTable[i][5]  = data[102+i*6+1]; 
					objectTable[i][6]  = data[102+i*6+2]; 
					objectTable[i][11] = data[102+i*6+3]; 
					objectTable[i][12] = data[102+i*6+4]; 
					objectTable[i][14] = data[102+i*6+5]; 
				}

				cameraX   = data[1242];
				cameraY = data[1243];

				offsetX = data[1244];
				offsetY = data[1245];
				areaX = data[1246];
				areaY = data[1247];

				if(data[1248] == 1)
					hintShown[0] = true;
				else
					hintShown[0] = false;

				if(data[1249] == 1)
					hintShown[1] = true;
				else
					hintShown[1] = false;

				if(data[1250] == 1)
					bossFightActive = true;
				else
					bossFightActive = false;

				if(data[1251] == 1)
					canFire = true;
				else
					canFire = false;		
				
				glowRadius  = data[1252];

				player = new Hero(0, 0);

				player.setPose(data[1257], true);
				player.setGrid(data[1253], data[1254]);
				player.setPosition(data[1258]*100 + 
							   data[1259], data[1260]*100 +
							   data[1261]);
				player.strength    = (short) (data[1255] * 100 + data[1256]);

				if(data[1262] >= 0)
				{
					companion = new Hero(5, 1);
					companion.setPose(data[1265], true);
					companion.setGrid(data[1262], data[1263]);
					companion.setPosition(data[1266]*100 +
						data[1267], data[1268]*100 +
						data[1269]);
					companion.strength  = data[1264];
				}
				
				for (int i = 0; i < 3; i++)
				{
					if(objectTable[167+i][12] == 0)
		                {
		        		extraSprites[i] = null;
		               }
				}	
				
				if(data[1270] == 1)
					enemies[5].cooldown = -1000; 
				if(data[1271] == 1)
					enemies[6].cooldown = -1000; 

				for (int i = 0; i < 24; i++)
				{
					if(data[1272+i] == 1)
						visited[i] = true;
				}
			
				for (int i = 0; i < 5; i++)
				{
					if(data[1296+i] == 1)
						bonusFlags[i] = true;
					else
						bonusFlags[i] = false;
				}

				pillCount = data[1301];
				barHeight = data[1302];
				 
				if(data[1303] == 1)
				for (int i = 0; i < actionFlags2.length; i++)
					actionFlags2[i] = true;
				

				gameState   	= 30;
				needsRedraw 	= true;
				return;
			}
		}
		catch(Throwable th)
		{
			recordStore = null;
			
			if(status == 0)
				menuCursor = 0;
			else
			{
				aimTool   = data[0];
				
				for (int i = 0; i < inventory.length; i++)
					inventory[i] = data[i+1];

				controlledHero = data[31];
				bonus[0] = data[32];
				bonus[1] = data[33];

				for (int i = 0; i < 68; i++)
					doorTable[i][3] = data[34+i];

				for (int i = 0; i < 190; i++)
				{
					objectTable[i][0]  = data[102+i*6]; 
					objectTable[i][5]  = data[102+i*6+1]; 
					objectTable[i][6]  = data[102+i*6+2]; 
					objectTable[i][11] = data[102+i*6+3]; 
					objectTable[i][12] = data[102+i*6+4]; 
					objectTable[i][14] = data[102+i*6+5]; 
				}

				cameraX   = data[1242];
				cameraY = data[1243];

				offsetX = data[1244];
				offsetY = data[1245];
				areaX = data[1246];
				areaY = data[1247];

				if(data[1248] == 1)
					hintShown[0] = true;
				else
					hintShown[0] = false;

				if(data[1249] == 1)
					hintShown[1] = true;
				else
					hintShown[1] = false;

				if(data[1250] == 1)
					bossFightActive = true;
				else
					bossFightActive = false;

				if(data[1251] == 1)
					canFire = true;
				else
					canFire = false;		
				
				glowRadius  = data[1252];

				player = new Hero(0, 0);

				player.setPose(data[1257], true);
				player.setGrid(data[1253], data[1254]);
				player.setPosition(data[1258]*100 + 
							   data[1259], data[1260]*100 +
							   data[1261]);
				player.strength    = (short) (data[1255] * 100 + data[1256]);

				if(data[1262] >= 0)
				{
					companion = new Hero(5, 1);
					companion.setPose(data[1265], true);
					companion.setGrid(data[1262], data[1263]);
					companion.setPosition(data[1266]*100 +
						data[1267], data[1268]*100 +
						data[1269]);
					companion.strength  = data[1264];
				}
				
				for (int i = 0; i < 3; i++)
				{
					if(objectTable[167+i][12] == 0)
		                {
		        		extraSprites[i] = null;
		               }
				}	
				
				if(data[1270] == 1)
					enemies[5].cooldown = -1000; 
				if(data[1271] == 1)
					enemies[6].cooldown = -1000; 

				for (int i = 0; i < 24; i++)
				{
					if(data[1272+i] == 1)
						visited[i] = true;
				}
			
				for (int i = 0; i < 5; i++)
				{
					if(data[1296+i] == 1)
						bonusFlags[i] = true;
					else
						bonusFlags[i] = false;
				}

				pillCount = data[1301];
				barHeight = data[1302];
				 
				if(data[1303] == 1)
				for (int i = 0; i < actionFlags2.length; i++)
					actionFlags2[i] = true;
				

				gameState   	= 30;
				needsRedraw 	= true;
			}
			throw th;
		}

		// Reached only after a successful read: status is still 1 and data holds the record, which
		// is applied field by field in the saveGame layout.
		recordStore = null;

		if(status == 0)
			menuCursor = 0;
		else
		{
			aimTool   = data[0];
			
			// Bytes 1..30 are the 30 inventory entries.
			for (int i = 0; i < inventory.length; i++)
				inventory[i] = data[i+1];

			controlledHero = data[31];
			bonus[0] = data[32];
			bonus[1] = data[33];

			// Bytes 34..101 hold column 3, the lock state, of all 68 door rows.
			for (int i = 0; i < 68; i++)
				doorTable[i][3] = data[34+i];

			// Six columns per object row from byte 102, so row 5 uses bytes 132..137. Rows 0..189
			// are stored, and row 190 is not.
			for (int i = 0; i < 190; i++)
			{
				objectTable[i][0]  = data[102+i*6]; 
				objectTable[i][5]  = data[102+i*6+1]; 
				objectTable[i][6]  = data[102+i*6+2]; 
				objectTable[i][11] = data[102+i*6+3]; 
				objectTable[i][12] = data[102+i*6+4]; 
				objectTable[i][14] = data[102+i*6+5]; 
			}

			cameraX   = data[1242];
			cameraY = data[1243];

			offsetX = data[1244];
			offsetY = data[1245];
			areaX = data[1246];
			areaY = data[1247];

			if(data[1248] == 1)
				hintShown[0] = true;
			else
				hintShown[0] = false;

			if(data[1249] == 1)
				hintShown[1] = true;
			else
				hintShown[1] = false;

			if(data[1250] == 1)
				bossFightActive = true;
			else
				bossFightActive = false;

			if(data[1251] == 1)
				canFire = true;
			else
				canFire = false;		
			
			glowRadius  = data[1252];

			// A new hero is built, and only its pose, grid, position and strength are restored.
			player = new Hero(0, 0);

			player.setPose(data[1257], true);
			player.setGrid(data[1253], data[1254]);
			// Positions are stored as hundreds and remainder: bytes 1 and 34 give pixel 134.
			player.setPosition(data[1258]*100 + 
						   data[1259], data[1260]*100 +
						   data[1261]);
			// Strength is split the same way, so 200 is stored as 2 and 0.
			player.strength    = (short) (data[1255] * 100 + data[1256]);

			// A negative byte 1262 means no companion was saved.
			if(data[1262] >= 0)
			{
				companion = new Hero(5, 1);
				companion.setPose(data[1265], true);
				companion.setGrid(data[1262], data[1263]);
				companion.setPosition(data[1266]*100 +
					data[1267], data[1268]*100 +
					data[1269]);
				companion.strength  = data[1264];
			}
			
			// A extraSprites slot is dropped when row 167 to 169 of objectTable has 0 in column 12.
			for (int i = 0; i < 3; i++)
			{
				if(objectTable[167+i][12] == 0)
	                       {
	                	extraSprites[i] = null;
	                      }
			}	
			
			// Bytes 1270 and 1271 mark units 5 and 6 as defeated again.
			if(data[1270] == 1)
				enemies[5].cooldown = -1000; 
			if(data[1271] == 1)
				enemies[6].cooldown = -1000; 

			// Only true entries are set. resetGame(false), which runs before both loadGame calls
			// in this class, has already cleared them.
			for (int i = 0; i < 24; i++)
			{
				if(data[1272+i] == 1)
					visited[i] = true;
			}
		
			for (int i = 0; i < 5; i++)
			{
				if(data[1296+i] == 1)
					bonusFlags[i] = true;
				else
					bonusFlags[i] = false;
			}

			pillCount = data[1301];
			barHeight = data[1302];
			 
			// All flame flags follow byte 1303.
			if(data[1303] == 1)
			for (int i = 0; i < actionFlags2.length; i++)
				actionFlags2[i] = true;
			

			// The map reloads on the next state 30 frame.
			gameState   	= 30;
			needsRedraw 	= true;
		}
	}

	static final void saveGame(int slot)
	{
		try
		{
			// Layout by byte: 0 aimTool, 1..30 inventory, 31 controlledHero, 32..33 bonus, 34..101
			// door locks, 102..1241 six columns of object rows 0..189. Then 1242..1247 camera,
			// offsets and area, 1248..1252 flags and glowRadius, 1253..1261 player and 1262..1269
			// companion. Last come 1270..1271 units 5 and 6, 1272..1295 visited, 1296..1300
			// bonusFlags and 1301..1303 counters and the flame flag.
			byte[] data = new byte[1304];

           	data[0] = (byte) aimTool;

			for (int i = 0; i < inventory.length; i++)
				data[1+i] = (byte) inventory[i];

			data[31] = (byte) controlledHero;
                    data[32] = (byte) bonus[0];
			data[33] = (byte) bonus[1];

			for (int i= 0; i < 68; i++)
				data[34+i] = (byte) doorTable[i][3];

			// Every stored object column is cast to a byte, so only values from -128 to 127
			// survive.
			for (int i= 0; i < 190; i++)
			{
				data[102+i*6] = (byte) objectTable[i][0];
				data[102+i*6+1] = (byte) objectTable[i][5];
				data[102+i*6+2] = (byte) objectTable[i][6];
				data[102+i*6+3] = (byte) objectTable[i][11];
				data[102+i*6+4] = (byte) objectTable[i][12];
				data[102+i*6+5] = (byte) objectTable[i][14];
			}
			
			data[1242] = (byte) cameraX;
			data[1243] = (byte) cameraY;

			data[1244] = (byte) offsetX;
			data[1245] = (byte) offsetY;
			data[1246] = (byte) areaX;
			data[1247] = (byte) areaY;

			if(hintShown[0])
				data[1248] = 1;
			else
				data[1248] = 0;

			if(hintShown[1])
				data[1249] = 1;
			else
				data[1249] = 0;		

			if(bossFightActive)
				data[1250] = 1;
			else
				data[1250] = 0;		

			if(canFire)
				data[1251] = 1;
			else
				data[1251] = 0;

			data[1252] = glowRadius;

			data[1253] = player.gridX;
			data[1254] = player.gridY;

			// 数值按百位拆成两个字节保存
			data[1255] = (byte) (player.strength/100);
			data[1256] = (byte) (player.strength%100);

			data[1257] = (byte) player.pose;

			// Pixel 234 is stored as 2 and 34.
			data[1258] = (byte) ((player.posX>>8)/100);
			data[1259] = (byte) ((player.posX>>8)%100);
			data[1260] = (byte) ((player.posY>>8)/100);
			data[1261] = (byte) ((player.posY>>8)%100);

			if(companion != null)
			{
				// A negative byte at 1262 tells loadGame there is no companion, so a saved grid X must
				// be 0 to 127 or companion is skipped on load.
				data[1262] = companion.gridX;
				data[1263] = companion.gridY;

				// Unlike player, this is stored as one byte, so only values from -128 to 127
				// survive a save.
				data[1264] = (byte) companion.strength;

				data[1265] = (byte) companion.pose;
				data[1266] = (byte) ((companion.posX>>8)/100);
				data[1267] = (byte) ((companion.posX>>8)%100);
				data[1268] = (byte) ((companion.posY>>8)/100);
				data[1269] = (byte) ((companion.posY>>8)%100);
			}
			else
				data[1262] = -1;

			// 两个敌人的清除标记，与读取时的 1270、1271 对应
			if(enemies[5].cooldown < -100)
				data[1270] = 1;
			else
				data[1270] = 0;
			if(enemies[6].cooldown < -100)
				data[1271] = 1;
			else
				data[1271] = 0;

			for (int i = 0; i < 24; i++)
			{
				if(visited[i])
					data[1272+i] = 1;
				else
					data[1272+i] = 0;
			}

			for (int i = 0; i < 5; i++)
			{
				if(bonusFlags[i])
					data[1296+i] = 1;
				else
					data[1296+i] = 0;
			}				

			data[1301] = pillCount;
			data[1302] = barHeight;

			// Only the first entry is saved. Loading sets every actionFlags2 entry from it when it is
			// 1 and leaves them as they are when it is 0.
			if(actionFlags2[0])
				data[1303] = 1;
			else
				data[1303] = 0;

			// The store is created on the first save.
			recordStore = RecordStore.openRecordStore("shenfa_beauty", true);
			// Record ids start at 1 and addRecord takes the next free one, so the records below
			// slot+1 are added first; slot n is then always record n+1.
			while(recordStore.getNumRecords() <= slot)
				recordStore.addRecord(data, 0, 1304);
			recordStore.setRecord(slot+1, data, 0, 1304);

			recordStore.closeRecordStore();

		}
		catch(RecordStoreException rsE)
		{
			// A store failure drops the save without notice, and the finally block still clears
			// recordStore.
			return;
		}
		finally
		{
			recordStore = null;
		}
	}
	
	private void loadHelp()
	{
		// The previous gameState is kept in menuReturnState before it is switched to 13.
		menuReturnState = gameState;
		gameState 		= 13;

		StringBuffer str;
		str = new StringBuffer();
		try
		{
				InputStream in = getClass().getResourceAsStream("/data/help.txt");
				DataInputStream din = new DataInputStream(in);
				// The first two bytes are skipped, and the file is then read as 16-bit big-endian
				// characters.
				din.skip(2);

			   while(true)
				   {
					   // The loop ends only through EOFException, which hands the collected text
					   // to helpText.
					   char c = din.readChar();
				   		   str.append(c);
				   }
			}
			catch(EOFException eof)
			{
				helpText = str.toString();
			}
			catch(IOException ioe)
			{
			   ioe.printStackTrace();
			}		
		
	}  
	
	/**
	 * 资源载入
	 */
	static void loadResources()
	{
		InputStream in;
		DataInputStream din;

		try
		{

		// 地图数据从偏移 6203 开始读取
                resourcePath = "/data/map.bin";
			in = GameCanvas.class.getResourceAsStream(resourcePath);
			din = new DataInputStream(in);
			 // Room grids fill the first 6203 bytes, the sum of every room's width times height in
			 // loadMap's size table, so the object tables start right after them.
			 din.skip(6203);
	   		// The tables follow in order: 191 x 16 object bytes, 59 x 7 sprite rectangles, 68 x 17
	   		// door bytes and 66 x 4 icon bytes. After them come three offset tables of two bytes
	   		// per entry.
	   		for (int i = 0; i < objectTable.length; i++)
	        		for (int j = 0; j < objectTable[0].length; j++)
	   				objectTable[i][j] = din.readByte();

	   		for (int i = 0; i < spriteRects.length; i++)
	        		for (int j = 0; j < spriteRects[0].length; j++)
	   				spriteRects[i][j] = din.readByte();

	   		for (int i = 0; i < doorTable.length; i++)
	        		for (int j = 0; j < doorTable[0].length; j++)
	   				doorTable[i][j] = din.readByte();

	   		for (int i = 0; i < itemIcons.length; i++)
	        		for (int j = 0; j < itemIcons[0].length; j++)
	   				itemIcons[i][j] = din.readByte();
			
			// 每个数值由两个字节组成：高位 * 100 + 低位
			for (int i = 0; i < itemTextOffsets.length; i++)
				{
					int high = din.readByte();
					int low = din.readByte();
					
					// Example: bytes 3 and 45 give 345.
					itemTextOffsets[i] = (short) (high*100 + low);
				}

			for (int i = 0; i < objTextOffsets.length; i++)
				{
					int high = din.readByte();
					int low = din.readByte();
					
					objTextOffsets[i] = (short) (high*100 + low);
				}

			for (int i = 0; i < dialogOffsets.length; i++)
			{
				int high = din.readByte();
				int low = din.readByte();

				dialogOffsets[i] = (short) (high*100 + low);
			}

			}
			catch(IOException ioe)
			{
				System.out.println("load map error");
			}

   	try
   	{
   		// obj.txt has two header bytes, then for each object a name ending at '/' and the rest of
   		// its line up to a newline.
   		resourcePath = "/data/obj.txt";
   		in = GameCanvas.class.getResourceAsStream(resourcePath);
   		din = new DataInputStream(in);
			din.skip(2);
  		for (int i = 0; i < itemNames.length; i++)
		{
		        lineBuffer = new StringBuffer();
		
		        // 逐个字符读取, 跳过/分隔符
		   	char c = din.readChar();
			while(c != '/')
		   	{
						lineBuffer.append(c);
			   	c = din.readChar();
		   	}
		
			   itemNames[i] = lineBuffer.toString();
 
		        // 逐个字符读取, 跳过'\n'分隔符
		   	c = din.readChar();
			while(c != '\n')
		   	{
		   			c = din.readChar();
		   	}
		}		
  	}
	   	catch(IOException ioe)
	   	{
	   	}

	}

	/**
	 * Reads one room's tiles, applies progress-dependent tile edits, swaps tilesets and renders
	 * the room into Painter.roomImage, stepping loadStage from 1 to 5. Any exception stops the
	 * load at the stage reached.
	 */
	void loadMap(int area, int room, int startX, int startY) {
		
		try
		{
			// Room sizes in tiles, indexed by areaBase + room. The order matches the grids stored
			// in map.bin.
			byte[][] sizes = {		// width height
					{ 11, 13 }, 	// 00
					{ 11, 13 }, 	// 01
					{ 11, 13 }, 	// 02
					{ 33, 13 }, 	// 03
					{ 15, 22 }, 	// 04
					{ 11, 13 }, 	// 05
					{ 11, 13 }, 	// 06
					{ 11, 13 }, 	// 07
					{ 11, 13 }, 	// 08
					{ 11, 13 }, 	// 09
					{ 44, 13 }, 	// 10
					{ 22, 13 }, 	// 11
					{ 11, 13 },		// 12
					{ 11, 13 }, 	// 13
					{ 11, 13 }, 	// 14
					{ 11, 13 }, 	// 15
					{ 11, 13 }, 	// 16
					{ 11, 13 },		// 17
					{ 44, 13 },		// 18
					{ 11, 13 }, 	// 19
					{ 11, 13 }, 	// 20
					{ 11, 13 }, 	// 21
					{ 11, 13 }, 	// 22
					{ 36, 40 }, 	// 23
			};
	
			ready = true;
	
			cameraX = (byte) startX;
			cameraY = (byte) startY;
			areaX = (byte) area;
			areaY = (byte) room;
			resourcePath = "/data/map.bin";
			InputStream in = GameCanvas.class.getResourceAsStream(resourcePath);
			DataInputStream dis = new DataInputStream(in);
			// Rooms are numbered from 0 in area 0, from 6 in area 1, from 14 in area 2 and from 23
			// in area 3.
			int areaBase = area;
			if (area == 0) {
				areaBase = 0;
			}
			else if (area == 1) {
				areaBase = 6;
			}
			else if (area == 2) {
				areaBase = 14;
			}
			else if (area == 3) {
				areaBase = 23;
			}
			
			
			int index = room + areaBase;
			int skipBytes = 0;
			// Skips the grids of all earlier rooms. Area 1, room 2 (index 8) skips 143 * 3 + 429 +
			// 330 + 143 * 3 = 1617 bytes.
			for (int i = 0; i < index; i++) {
				skipBytes += sizes[i][0] * sizes[i][1];
			}
			dis.skip(skipBytes);
			
			grid = null;
			grid = new int[sizes[index][1]][sizes[index][0]];
			for (int j = 0; j < sizes[index][1]; j++) {
				for (int k = 0; k < sizes[index][0]; k++) {
					grid[j][k] = dis.readByte();
				}
			}
			dis.close();
			
			// Each stage is painted at once, so the loading dots advance while the load runs.
			loadStage = 1;
			repaint();
			serviceRepaints();
			mapWidth = sizes[index][0];
			mapHeight = sizes[index][1];
			/* min means window should display room width 11 and height 13 */
			int roomWidth = 11;
			int roomHeight = 13;
			if(sizes[index][0]>11)
				roomWidth = 13;
			if(sizes[index][1]>13)
				roomHeight = 15;
			
			// Progress edits to the grid before rendering. In room (0, 2) after scene 3, tiles 53
			// and 64..66 become 42. Objects 156 and 166 past state 1 put tile 118 in rooms (1, 2)
			// and (1, 3). Room (3, 0) gets tile 21 in rows 18..20, columns 4 and 5, during scene 8
			// or once object 187 is off.
			if (areaX == 0 && areaY == 2 && !canFire) {
				for (int l = 0; l < 13; l++) {
					for (int i2 = 0; i2 < 11; i2++) {
						if (grid[l][i2] != 53 && (grid[l][i2] < 64 || grid[l][i2] > 66)) {
							continue;
						}
						grid[l][i2] = 42;
					}
				}
			}
			if (areaX == 1 && areaY == 2 && objectTable[156][11] > 1) {
				grid[3][6] = 118;
			}
			if (areaX == 1 && areaY == 3 && objectTable[166][11] > 1) {
				grid[4][7] = 118;
			}
			if (areaX == 3 && areaY == 0 && (scriptId == 8 || objectTable[187][12] == 0)) {
				for (int i3 = 0; i3 < 3; i3++) {
					grid[18 + i3][4] = 21;
					grid[18 + i3][5] = 21;
				}
			}
			
			// Tileset sheet: 11 for rooms (0, 1), (1, 1) and (2, 7), otherwise 5 in area 0, 7 in
			// area 3 and 3 elsewhere. The other three tileset sheets are freed.
			int tileset = 0;
			if ((areaX == 0 && areaY == 1) || (areaX == 1 && areaY == 1) || (areaX == 2 && areaY == 7)) {
				tileset = 11;
			}
			else if (areaX == 0) {
				tileset = 5;
			}
			else if (areaX == 3) {
				tileset = 7;
			}
			else {
				tileset = 3;
			}
			
			
			if (tileset != 3) {
				Painter.images[3] = null;
			}
			if (tileset != 5) {
				Painter.images[5] = null;
			}
			if (tileset != 7) {
				Painter.images[7] = null;
			}
			if (tileset != 11) {
				Painter.images[11] = null;
			}
			Painter.loadImage(tileset);
			// When a reload is flagged and neither the countdown nor a battle is on, the base
			// sheets are reloaded from scratch, which also drops any colour variants.
			if (eventQueued && !countdownActive && !battleActive) {
				int[] is = { 2, 4, 8, 9, 13, 21, tileset, 6, 1 };
				for (int i4 = 0; i4 < is.length; i4++) {
					Painter.images[is[i4]] = null;
					Painter.loadImage(is[i4]);
				}
				eventQueued = false;
			}
			loadStage = 2;
			repaint();
			serviceRepaints();
			// Colour variants: room (1, 2) before event 38 uses variant 1. Room (1, 5) uses
			// variant 5 in scene 15, otherwise variant 1 while bonus[1] is 0. The room (2, 3)
			// fight uses variant 2, a battle variant 4 for sheet 4, and the countdown variant 3.
			// Each sets eventQueued, so the next plain room reloads the base sheets.
			if (areaX == 1 && areaY == 2 && !eventQueued && bonus[0] < 2) {
				int[] is = { 2, 4, tileset, 21 };
				for (int i5 = 0; i5 < is.length; i5++) {
					Painter.images[is[i5]] = null;
					loadResource(is[i5], 1);
				}
				eventQueued = true;
			}
			if (areaX == 1 && areaY == 5) {
				if (scriptId == 15) {
					int[] is = { 1, 2, 9, tileset, 6 };
					for (int i6 = 0; i6 < is.length; i6++) {
						Painter.images[is[i6]] = null;
						loadResource(is[i6], 5);
					}
					eventQueued = true;
				}
				else if (bonus[1] == 0) {
					int[] is = { 2, 4, 9, tileset, 13 };
					for (int i7 = 0; i7 < is.length; i7++) {
						Painter.images[is[i7]] = null;
						loadResource(is[i7], 1);
					}
					eventQueued = true;
				}
			}
			if (areaX == 2 && areaY == 3 && bossFightActive) {
				int[] is = { 2, 4, 8, tileset, 13 };
				for (int i8 = 0; i8 < is.length; i8++) {
					Painter.images[is[i8]] = null;
					loadResource(is[i8], 2);
				}
				eventQueued = true;
			}
			if (battleActive && !eventQueued) {
				Painter.images[4] = null;
				loadResource(4, 4);
				eventQueued = true;
			}
			if (countdownActive) {
				int[] is = { 2, 4, tileset, 1, 13 };
				// With variants already loaded outside scene 14, only the tileset is recoloured.
				if (eventQueued && scriptId != 14) {
					is = new int[] { tileset };
				}
				for (int i9 = 0; i9 < is.length; i9++) {
					Painter.images[is[i9]] = null;
					loadResource(is[i9], 3);
				}
				eventQueued = true;
			}
			loadStage = 3;
			repaint();
			serviceRepaints();
			// A fresh image for the room, filled black. Painter.graphics now points at it until
			// paint sets it back to the screen.
			Painter.roomImage = null;
			Painter.roomImage = Image.createImage(roomWidth * 16, roomHeight * 16);
			Painter.graphics = Painter.roomImage.getGraphics();
			Painter.graphics.setClip(0, 0, roomWidth * 16, roomHeight * 16);
			Painter.graphics.setColor(0);
			Painter.graphics.fillRect(0, 0, roomWidth * 16, roomHeight * 16);
			if (roomEntered) {
				offsetY = offsetX = 0;
			}
			// Tiles are drawn in two passes: all rows but the last three, then the layer 0
			// objects, then the last three rows over them, so those rows cover layer 0 objects.
			for (int j3 = 0; j3 < roomHeight - 3; j3++) {
				for (int l3 = 0; l3 < roomWidth; l3++) {
					if (j3 + startY >= 0 && j3 + startY < sizes[index][1] && l3 + startX >= 0
							&& l3 + startX < sizes[index][0]) {
						// Tile 0 fills the cell, black or in area 3 a lighter colour. A positive
						// tile v comes from a 7-tile-wide sheet at ((v - 1) % 7 * 16, (v - 1) / 7
						// * 16), so v = 10 takes (32, 16).
						if (grid[j3 + startY][l3 + startX] == 0) {
							Painter.graphics.setClip(l3 * 16, j3 * 16, 16, 16);
							Painter.graphics.setColor(0);
							if (areaX == 3) {
								Painter.graphics.setColor(7135213);
							}
							Painter.graphics.fillRect(l3 * 16, j3 * 16, 16, 16);
						}
						else if (grid[j3 + startY][l3 + startX] > 0) {
							Painter.drawImagePart((byte) tileset, l3 * 16, j3 * 16,
									(grid[j3 + startY][l3 + startX] - 1) % 7 * 16,
									(grid[j3 + startY][l3 + startX] - 1) / 7 * 16, 16, 16);
						}
					}
				}
			}
			drawObjects(Painter.graphics, 0, 0, 0);
			for (int i4 = roomHeight - 3; i4 < roomHeight; i4++) {
				for (int k4 = 0; k4 < roomWidth; k4++) {
					if (i4 + startY >= 0 && i4 + startY < sizes[index][1] && k4 + startX >= 0
							&& k4 + startX < sizes[index][0]) {
						if (grid[i4 + startY][k4 + startX] == 0) {
							Painter.graphics.setClip(k4 * 16, i4 * 16, 16, 16);
							Painter.graphics.setColor(0);
							if (areaX == 3) {
								Painter.graphics.setColor(7135213);
							}
							Painter.graphics.fillRect(k4 * 16, i4 * 16, 16, 16);
						}
						else if (grid[i4 + startY][k4 + startX] > 0) {
							Painter.drawImagePart((byte) tileset, k4 * 16, i4 * 16,
									(grid[i4 + startY][k4 + startX] - 1) % 7 * 16,
									(grid[i4 + startY][k4 + startX] - 1) / 7 * 16, 16, 16);
						}
					}
				}
			}
			// These three rooms skip the bottom band redraw in paint.
			if ((areaX == 0 && areaY == 1) || (areaX == 1 && areaY == 1) || (areaX == 2 && areaY == 7)) {
				Painter.redrawBottomBand = false;
			}
			else {
				Painter.redrawBottomBand = true;
			}
			drawTargets(Painter.graphics);
			if (areaX == 3) {
				Painter.graphics.setClip(0, 0, 176, 208);
				Painter.graphics.setColor(7164717);
				Painter.graphics.fillRect(174 - ((cameraX + 1) * 16 - offsetX), 144 - ((cameraY + 1) * 16 - offsetY), 3,
						16 * 9 + 18);
			}
			loadStage = 4;
			repaint();
			serviceRepaints();
			// roomEntered is set by enterRoom, so this save happens once per room entry. It must be
			// checked before roomEntered is cleared.
			if (scriptId == -1 && cutsceneMode == 0 && !countdownActive && roomEntered) {
				saveGame(0);
			}
			roomEntered = false;
			// Creates any music player that failed or was not created.
			loadMusic();
			// Boss units in room (0, 4) are cleared on every load.
			if (areaX == 0 && areaY == 4) {
				for (int j4 = 0; j4 < 3; j4++) {
					bossSprites[j4] = null;
				}
			}
			loadStage = 5;
			repaint();
			serviceRepaints();
		}
		
		catch(Exception ex){
			System.gc();
		}

	}

	/**
	 * Handles stepping onto door doorId in the current room. A negative targetFloor accepts any
	 * destination; otherwise only a door leading to area targetFloor is used.
	 */
	static void enterRoom(int doorId, int targetFloor) {
		// Keys are cleared so a held direction does not carry into the next room.
		Painter.clearKeyStates();
		// Door 0 of room (1, 4) does nothing while object 169's flag is 3.
		if (areaX == 1 && areaY == 4 && doorId == 0 && objectTable[169][12] == 3) {
			return;
		}
		for (int i = 0; i < doorTable.length; i++) {
			if (doorTable[i][0] == areaX && doorTable[i][1] == areaY && doorTable[i][2] == doorId) {
				if (doorTable[i][3] >= 1) {
					
					// The message id follows the door's target. Adding 500 makes it focusIndex, so
					// applyItem can match a key item against this door.
					int messageId;
					if (doorTable[i][8] == 2 && doorTable[i][9] == 8) {
						messageId = 60;
					}
					else if (doorTable[i][8] == 2 && doorTable[i][9] == 5) {
						messageId = 61;
					}
					else if (doorTable[i][8] == 0 && doorTable[i][9] == 5) {
						messageId = 62;
					}
					else if (doorTable[i][8] == 2 && doorTable[i][9] == 6) {
						messageId = 63;
					}
					else if (doorTable[i][8] == 2 && doorTable[i][9] == 2) {
						if (doorTable[i][1] == 3) {
							messageId = 82;
						}
						else {
							messageId = 64;
						}
					}
					else if (doorTable[i][8] == 2 && doorTable[i][9] == 1) {
						messageId = 65;
					}
					else if (doorTable[i][8] == 1 && doorTable[i][9] == 5) {
						messageId = 66;
					}
					else if (doorTable[i][8] == 2 && doorTable[i][9] == 0) {
						messageId = 67;
					}
					else if (doorTable[i][8] == 0 && doorTable[i][9] == 2) {
						messageId = 70;
					}
					else if (doorTable[i][8] == 0 && doorTable[i][9] == 4) {
						messageId = 86;
					} 
					else if (doorTable[i][8] == 0 && doorTable[i][9] == 3 && doorTable[i][10] == 4) {
						messageId = 86;
					}
					else if (doorTable[i][8] == 1 && doorTable[i][9] == 4 && doorTable[i][10] == 7) {
						messageId = 89;
					}
					else if ((doorTable[i][0] == 0 && doorTable[i][1] == 3 && doorTable[i][2] == 5)
							|| (doorTable[i][0] == 3 && doorTable[i][1] == 0 && doorTable[i][2] == 1)) {
						messageId = 90;
					}
					else {
						messageId = 68;
					}
					focusIndex = 500 + messageId;
					// Lock state 2 shows the door's own message in case 3, and state 1 shows
					// message 59 in case 1.
					if (doorTable[i][3] == 2) {
						loadText(1, messageId, 0);
						setCase(3);
					}
					else if (doorTable[i][3] == 1) {
						loadText(1, 59, 0);
						setCase(1);
					}
					return;
				}
				// Only rows with lock 0 go on, and a negative lock state skips the row.
				if (doorTable[i][3] != 0) {
					continue;
				}
				// Passing door 1 of room (0, 2) unlocks door row 9.
				if (areaX == 0 && areaY == 2 && doorId == 1) {
					doorTable[9][3] = 0;
				}
				if (targetFloor < 0) {
					if ((areaX == 0 && areaY == 3 && (doorId == 1 || doorId == 2))
							|| (areaX == 1 && areaY == 4 && (doorId == 2 || doorId == 3))
							|| (areaX == 2 && areaY == 4 && (doorId == 2 || doorId == 3))) {
						// These doors open the lift panel instead of a transition. pose / 5 * 5
						// rounds down to a multiple of 5, so 7 becomes 5.
						liftDoor = (byte) doorId;
						liftFloorEnabled[0] = true;
						liftFloorEnabled[1] = true;
						liftFloorEnabled[2] = true;
						liftFloorEnabled[3] = false;
						liftFloor = (byte) areaX;
						liftTimer = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
					if ((areaX == 0 && areaY == 3 && doorId == 5) || (areaX == 3 && areaY == 0 && doorId == 0)) {
						liftDoor = (byte) doorId;
						liftFloorEnabled[0] = true;
						liftFloorEnabled[1] = false;
						liftFloorEnabled[2] = false;
						liftFloorEnabled[3] = true;
						liftFloor = (byte) areaX;
						liftTimer = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
					if ((areaX == 0 && areaY == 3 && doorId == 7) || (areaX == 2 && areaY == 4 && doorId == 7)
							|| (areaX == 3 && areaY == 0 && doorId == 1)) {
						liftDoor = (byte) doorId;
						liftFloorEnabled[0] = true;
						liftFloorEnabled[1] = false;
						liftFloorEnabled[2] = true;
						liftFloorEnabled[3] = true;
						liftFloor = (byte) areaX;
						liftTimer = 0;
						player.setPose(player.pose / 5 * 5, true);
						return;
					}
				}
				// A lift choice passes targetFloor, which picks the row leading to that area among
				// the rows for the same door.
				if (targetFloor < 0 || doorTable[i][8] == targetFloor) {
					areaX = (byte) doorTable[i][8];
					areaY = (byte) doorTable[i][9];
					int entryPoint = doorTable[i][10];
					// Wide rooms set the starting camera tile by entry point. Entry 2 in room (1,
					// 4), for example, starts at tile column 21.
					cameraX = 0;
					cameraY = 0;
					if (areaX == 0 && areaY == 3) {
						if (entryPoint == 0 || entryPoint == 4) {
							cameraX = -1;
						}
						else if (entryPoint == 1 || entryPoint == 2 || entryPoint == 5) {
							cameraX = 10;
						}
						else if (entryPoint == 3 || entryPoint == 6 || entryPoint == 7) {
							cameraX = 21;
						}
					}
					else if (areaX == 1 && areaY == 4) {
						if (entryPoint == 0 || entryPoint == 5) {
							cameraX = -1;
						}
						else if (entryPoint == 1 || entryPoint == 6) {
							cameraX = 10;
						}
						else if (entryPoint == 2 || entryPoint == 3 || entryPoint == 7) {
							cameraX = 21;
						}
						else if (entryPoint == 4 || entryPoint == 8) {
							cameraX = 32;
						}
					}
					else if (areaX == 1 && areaY == 5) {
						if (entryPoint == 0) {
							cameraX = -1;
						}
						else if (entryPoint == 1) {
							cameraX = 10;
						}
					}
					else if (areaX == 2 && areaY == 4) {
						if (entryPoint == 0 || entryPoint == 5) {
							cameraX = -1;
						}
						else if (entryPoint == 1 || entryPoint == 6) {
							cameraX = 10;
						}
						else if (entryPoint == 2 || entryPoint == 3 || entryPoint == 7) {
							cameraX = 21;
						}
						else if (entryPoint == 4 || entryPoint == 8) {
							cameraX = 32;
						}
					}
					else if (areaX == 3 && areaY == 0) {
						cameraY = 26;
						if (entryPoint == 0) {
							cameraX = -1;
						}
						else if (entryPoint == 1) {
							cameraX = 21;
						}
					}
					needsRedraw = true;
					roomEntered = true;
					if (areaX == 2 && areaY == 3 && !storyScreens.cleared[2]) {
						storyScreens.showStory(2);
					}
					System.out.println("floorNum: " + areaX + "   roomNum: " + areaY + "  i:" + i);
					// Entry pixels are stored as hundreds and remainder, as in the save record.
					int entryX = doorTable[i][13] * 100 + doorTable[i][14];
					int entryY = doorTable[i][15] * 100 + doorTable[i][16];
					// mapWidth is set here, before loadMap runs, because the scroll loops below
					// need it.
					if (areaX == 0 && areaY == 3) {
						mapWidth = 33;
					}
					else if ((areaX == 1 || areaX == 2) && areaY == 4) {
						mapWidth = 44;
					}
					else if (areaX == 3) {
						mapWidth = 36;
					}
					else if (areaX == 1 && areaY == 5) {
						mapWidth = 22;
					}
					else if (areaX == 0 && areaY == 4) {
						mapWidth = 15;
					}
					else {
						mapWidth = 11;
					}
					// Scrolls the camera one tile at a time until the entry x lies within 72..104.
					// Entry x 40 at camera 10 becomes 72 at camera 8.
					while (mapWidth > 11 && entryX < 72 && cameraX > -1) {
						entryX += 16;
						cameraX--;
					}
					while (mapWidth > 11 && entryX > 104 && cameraX < mapWidth - 12) {
						entryX -= 16;
						cameraX++;
					}
					// Column 11 picks who moves: 0 moves the player together with the companion,
					// and 1 moves the companion alone. Each applies only when that character is
					// the one controlled. Negative pose or position fields leave that value
					// unchanged.
					if (controlledHero == 0 && doorTable[i][11] == 0) {
						player.setGrid(areaX, areaY);
						if (doorTable[i][12] >= 0) {
							player.setPose(doorTable[i][12], true);
						}
						if (doorTable[i][13] >= 0) {
							player.posX = entryX << 8;
						}
						if (doorTable[i][15] >= 0) {
							player.posY = entryY << 8;
						}
						if (companion != null) {
							companion.setGrid(areaX, areaY);
							if (doorTable[i][12] >= 0) {
								// Player poses come in fives and companion poses in twos, so pose
								// 10 becomes 4.
								companion.setPose(doorTable[i][12] / 5 * 2, true);
							}
							if (doorTable[i][13] >= 0) {
								companion.posX = entryX << 8;
							}
							if (doorTable[i][15] >= 0) {
								companion.posY = entryY << 8;
							}
						}
					}
					else if (controlledHero > 0 && doorTable[i][11] == 1) {
						companion.setGrid(areaX, areaY);
						if (doorTable[i][12] >= 0) {
							companion.setPose(doorTable[i][12], true);
						}
						if (doorTable[i][13] >= 0) {
							companion.posX = entryX << 8;
						}
						if (doorTable[i][15] >= 0) {
							companion.posY = entryY << 8;
						}
					}
					// During a battle, the following actor is sent to the player's entry point 30
					// frames later.
					if (cutsceneMode == 5 && battleActive) {
						delayedMove[0] = 30;
						delayedMove[1] = areaX;
						delayedMove[2] = areaY;
						delayedMove[3] = (player.posX >> 8) + cameraX * 16 + offsetX;
						delayedMove[4] = (player.posY >> 8) + cameraY * 16 + offsetY;
						if (mapWidth > 11) {
							delayedMove[3] += 16;
						}
						if (mapHeight > 13) {
							delayedMove[4] += 16;
						}
					}
					// Marks the room visited: the index is areaY plus 0, 6, 14 or 23 by area.
					if (areaX == 0) {
						visited[areaY] = true;
					}
					else if (areaX == 1) {
						visited[areaY + 6] = true;
					}
					else if (areaX == 2) {
						visited[areaY + 14] = true;
					}
					else if (areaX == 3) {
						visited[areaY + 23] = true;
					}
					aimState = 0;
					clearKeys();
					// Entering rooms (1, 5) or (1, 7) resets the lamps to match puzzle progress.
					// In (1, 5), object 179's flag 0 sets all lamps to state 1, and otherwise
					// object 180's flag 0 sets them all to 4. Object 78's state does the same in
					// (1, 7).
					if (areaX == 1 && areaY == 5) {
						if (objectTable[179][12] == 0) {
							for (int row = 52; row < 56; row++) {
								objectTable[row][11] = 1;
							}
						}
						else if (objectTable[180][12] == 0) {
							for (int row = 52; row < 56; row++) {
								objectTable[row][11] = 4;
							}
						}
					}
					if (areaX == 1 && areaY == 7) {
						if (objectTable[78][11] == 1) {
							for (int row = 86; row < 89; row++) {
								objectTable[row][11] = 1;
							}
						}
						else if (objectTable[78][11] == 2) {
							for (int row = 86; row < 89; row++) {
								objectTable[row][11] = 4;
							}
						}
					}
					if (areaX == 2 && areaY == 1 && objectTable[100][12] != 0) {
						// Each of 43..47 is dispatched if not already queued; afterwards, entries
						// whose objectTable value is not above 1 are removed again.
						for (int n = 0; n < 5; n++) {
							if (!hasItem(43 + n)) {
								gainedItem = 43 + n;
								receiveItem();
							}
						}
						for (int n = 0; n < 5; n++) {
							if (objectTable[100 + n][11] > 1) {
								objectTable[100 + n][12] = 2;
							}
							else {
								removeItem(43 + n);
							}
						}
					}
					return;
				}
			}
		}
	}

	static void loadText(int count, int index, int kind) {
		try {
			// kind picks the file: 0 item.txt, 1 obj.txt, 2 dialog.txt, each with its own offset
			// table.
			if (kind == 0) {
				resourcePath = "/data/item.txt";
			}
			else if (kind == 1) {
				resourcePath = "/data/obj.txt";
			}
			else if (kind == 2) {
				resourcePath = "/data/dialog.txt";
			}
			InputStream inputstream = GameCanvas.class.getResourceAsStream(resourcePath);
			DataInputStream dataInputStream = new DataInputStream(inputstream);
			if (kind == 0) {
				// Offsets count two-byte characters after a two-byte header, so offset 345 skips
				// 692 bytes.
				dataInputStream.skip(2 * itemTextOffsets[index] + 2);
			}
			else if (kind == 1) {
				dataInputStream.skip(2 * objTextOffsets[index] + 2);
			}
			else if (kind == 2) {
				dataInputStream.skip(2 * dialogOffsets[index] + 2);
			}
			char c = ' ';
			dialogCount = count;
			dialogIndex = index;
			// Reads count lines, each ending at a newline, carriage return or '/'. Each pass
			// starts a fresh lineBuffer.
			for (int l = 0; l < count; l++) {
				c = dataInputStream.readChar();
				lineBuffer = null;
				lineBuffer = new StringBuffer();
				for (; c != '\n' && c != '\r' && c != '/'; c = dataInputStream.readChar()) {
					lineBuffer.append(c);
				}
			}
			dataInputStream.close();
			// Text shows from its start.
			textOffset = 0;
		}
		catch (IOException ioexception) {
		}
	}

    static void applyEvent(int eventId) {
        // followUp 4 means an item is gained, and -1 leaves the case that the event set. 0 reads
        // one more line of the object's text and shows case 7.
        int followUp = 0;
        switch(eventId) {
            case 29:
                doorTable[14][3] = 0;
                break;
            case 38:
                bonus[0] = 2;
                objectTable[38][12] = 0;
                needsRedraw = true;
                // If object 156 is already in state 2, the companion joins at (104, 76) and scene
                // 2 starts.
                if (objectTable[156][11] == 2) {
                    if (companion == null) {
                        companion = new Hero(5, 1);
                    }

                    companion.setPose(0, true);
                    companion.setGrid(areaX, areaY);
                    companion.setPosition(104, 76);
                    objectTable[156][11] = 5;
                    objectTable[156][12] = 3;
                    scriptId = 2;
                }
                break;
            case 52:
            case 53:
            case 54:
            case 55:
                // Lamp toggle: 5 - state flips between 1 and 4. Turning a lamp on stores its
                // number 1..4, and turning it off stores the negative.
                objectTable[eventId][11] = 5 - objectTable[eventId][11];
                if (objectTable[eventId][11] == 4) {
                    storeKey(eventId - 51, -1);
                } else {
                    storeKey(51 - eventId, -1);
                }
                break;
            case 68:
                // Switch 68 toggles lamp objects 56..59. On shows them, 57 and 59 only with kinds
                // 11 and 13, and sets bonus[1]. Off hides all four.
                if (objectTable[68][11] == 1) {
                    bonus[1] = 1;
                    objectTable[56][12] = 3;
                    if (objectTable[57][0] == 11) {
                        objectTable[57][12] = 3;
                    }

                    objectTable[58][12] = 3;
                    if (objectTable[59][0] == 13) {
                        objectTable[59][12] = 3;
                    }

                    needsRedraw = true;
                } else if (objectTable[68][11] == 4) {
                    bonus[1] = 0;
                    objectTable[56][12] = 0;
                    objectTable[57][12] = 0;
                    objectTable[58][12] = 0;
                    objectTable[59][12] = 0;
                    needsRedraw = true;
                }

                objectTable[68][11] = 5 - objectTable[68][11];
                break;
            case 78:
                // Lever 78: state 3 moves objects 90 and 76 and becomes state 2. State 4 moves 89
                // and 78 and hides 73, 74 and 78.
                if (objectTable[78][11] == 3) {
                    addSlot(90, 6, 32);
                    addSlot(76, 6, -10);
                    objectTable[78][11] = 2;
                } else if (objectTable[78][11] == 4) {
                    addSlot(89, 6, 32);
                    addSlot(78, 6, -10);
                    objectTable[73][12] = 0;
                    objectTable[74][12] = 0;
                    objectTable[78][12] = 0;
                }
                break;
            case 86:
            case 87:
            case 88:
                objectTable[eventId][11] = 5 - objectTable[eventId][11];
                if (objectTable[eventId][11] == 4) {
                    storeKey(eventId - 85, -1);
                } else {
                    storeKey(85 - eventId, -1);
                }
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                // eventId 100..104 maps to enteredCode slots 0..4. An empty slot yields code 43..47 for
                // the id. A filled slot yields its stored code and is then emptied, so each stored
                // code is used once.
                if (enteredCode[eventId - 100] == 0) {
                    gainedItem = 43 + (eventId - 100);
                    followUp = 4;
                    objectTable[eventId][12] = 2;
                } else {
                    gainedItem = enteredCode[eventId - 100];
                    followUp = 4;
                    objectTable[eventId][12] = 2;
                    enteredCode[eventId - 100] = 0;
                }
                break;
            // Object 119 gives item 41 and sets door row 42 to show its message. If objects 115,
            // 117 and 118 are all gone it is marked done; otherwise the fight with three boss
            // units begins.
            case 119:
                gainedItem = 41;
                followUp = 4;
                doorTable[42][3] = 2;
                if (objectTable[115][12] == 0 && objectTable[117][12] == 0 && objectTable[118][12] == 0) {
                    objectTable[119][11] = 4;
                    objectTable[119][12] = 2;
                } else {
                    for (int n = 0; n < 3; n++) {
                        bossSprites[n] = new Unit(3, n, 2, 3);
                        bossSprites[n].setPose(0, true);
                    }

                    objectTable[119][12] = 0;
                    bossSprites[0].setPosition(115, 70);
                    bossSprites[1].setPosition(163, 134);
                    bossSprites[2].setPosition(115, 150);
                    bossFightActive = true;
                    needsRedraw = true;
                }
                break;
            // Starts the slot picker with all six slots free and the pointer at 0.
            case 139:
                gameState = 4;
                miniGame = 1;
                cutscene = 0;
                cursorPos = 0;
                rotation = 0;
                animActive = 0;

                // the first six entries start set, the rest cleared
                for (int n = 0; n < 10; n++) {
                    if (n < 6) {
                        collected[n] = 1;
                    } else {
                        collected[n] = 0;
                    }
                }
                break;
            // Object 161 changes object 148 and starts the bar shrinking.
            case 161:
                objectTable[148][11] = 3;
                objectTable[148][12] = 16;
                objectTable[148][13] = 11;
                objectTable[161][12] = 0;
                barHeight--;
                break;
            // animFrame -15 leaves 15 frames before input is read and the dial starts turning.
            case 164:
                gameState = 4;
                cutscene = 1;
                animFrame = -15;
                cursorPos = 0;
                miniGame = 0;
                break;
            // Moves both characters to room (0, 2).
            case 166:
                areaX = 0;
                areaY = 2;
                player.setGrid(0, 2);
                if (companion != null) {
                    companion.setGrid(0, 2);
                }

                visited[2] = true;
                needsRedraw = true;
                objectTable[166][12] = 0;
                break;
            case 170:
            case 171:
            case 172:
                setCase(6);
                followUp = -1;
                break;
            // Object 175 starts the glow shrinking and arms object 176.
            case 175:
                objectTable[175][12] = 0;
                objectTable[176][11] = 2;
                glowRadius = 9;
                break;
            case 185:
                setCase(6);
                followUp = -1;
        }

        // events without their own follow-up show the entry text
        if (followUp != 4 && followUp >= 0) {
            loadText(dialogCount + 1, objectTable[eventId][14], 0);
            followUp = 7;
        }

        if (followUp > 0) {
            setCase(followUp);
        }

    }

    static void interactAt(int objectId) {
        // Runs when the player examines objectId. Most objects give an item, with gainedItem and
        // case 4. Others show lines of their text in case 1 or start scenes. After an item, the
        // object's flag is cleared, except for 100..104 and 179, which keep theirs.
        int followUp = 0;
        switch(objectId) {
            case 0:
                gainedItem = 4;
                followUp = 4;
                break;
            case 4:
                gainedItem = 3;
                followUp = 4;
                break;
            case 29:
                // Object 29 has text only after object 190 has a kind and object 29 is in state 2.
                if (objectTable[190][0] > 0 && objectTable[29][11] == 2) {
                    loadText(3, objectTable[29][14], 0);
                    followUp = 1;
                }
                break;
            case 38:
                if (objectTable[38][11] == 2 && bonus[0] == 1) {
                    loadText(3, objectTable[38][14], 0);
                    followUp = 1;
                } else if (objectTable[38][11] == 1 && bonusFlags[2]) {
                    bonusFlags[2] = false;
                    loadText(1, 18, 2);
                    speakerPortrait = 0;
                    setCase(5);
                }
                break;
            case 45:
                gainedItem = 26;
                followUp = 4;
                break;
            case 46:
                gainedItem = 25;
                followUp = 4;
                break;
            case 52:
            case 53:
            case 54:
            case 55:
                // Lamps read one line more than their state number.
                loadText(objectTable[objectId][11] + 1, objectTable[objectId][14], 0);
                followUp = 1;
                break;
            case 59:
                if (!hintShown[0]) {
                    speakerPortrait = 0;
                    loadText(1, 5, 2);
                    setCase(5);
                    speakerPortrait = 0;
                    hintShown[0] = true;
                }
                break;
            case 65:
                gainedItem = 58;
                followUp = 4;
                break;
            case 67:
                gainedItem = 59;
                followUp = 4;
                break;
            case 68:
                loadText(objectTable[68][11] + 1, objectTable[68][14], 0);
                followUp = 1;
                break;
            case 77:
                gainedItem = 36;
                followUp = 4;
                break;
            case 78:
                if (objectTable[78][11] == 3 || objectTable[78][11] == 4) {
                    loadText(5, objectTable[78][14], 0);
                    followUp = 1;
                }
                break;
            case 86:
            case 87:
            case 88:
                loadText(objectTable[objectId][11] + 1, objectTable[objectId][14], 0);
                followUp = 1;
                break;
            case 95:
                gainedItem = 56;
                followUp = 4;
                break;
            case 96:
                // Objects 96 and 97 start pan scenes 4 and 5 from their starting pixel offsets.
                cameraX3 = -23;
                cameraY2 = -8;
                scriptId = 4;
                areaX = 1;
                areaY = 0;
                needsRedraw = true;
                break;
            case 97:
                cameraX3 = -36;
                cameraY2 = 0;
                scriptId = 5;
                areaX = 0;
                areaY = 4;
                needsRedraw = true;
                break;
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                // A code slot in state 1 records its index as state 2..6. Either way the code text
                // shows.
                if (objectTable[objectId][11] == 1) {
                    objectTable[objectId][11] = 2 + (objectId - 100);
                    loadText(8, 55, 0);
                    followUp = 1;
                } else if (objectTable[objectId][12] == 3) {
                    loadText(8, 55, 0);
                    followUp = 1;
                }
                break;
            case 106:
                gainedItem = 40;
                followUp = 4;
                break;
            case 107:
                gainedItem = 42;
                followUp = 4;
                break;
            case 109:
                gainedItem = 64;
                followUp = 4;
                break;
            case 110:
                if (objectTable[110][11] == 2) {
                    gainedItem = 19;
                    followUp = 4;
                }
                break;
            case 119:
                if (objectTable[119][11] == 1) {
                    loadText(2, objectTable[119][14], 0);
                    followUp = 1;
                }
                break;
            case 127:
                gainedItem = 8;
                followUp = 4;
                break;
            case 128:
                gainedItem = 9;
                followUp = 4;
                break;
            case 129:
                gainedItem = 54;
                followUp = 4;
                break;
            case 130:
                gainedItem = 65;
                followUp = 4;
                break;
            case 135:
                gainedItem = 27;
                followUp = 4;
                break;
            case 136:
                gainedItem = 28;
                followUp = 4;
                break;
            case 137:
                gainedItem = 31;
                followUp = 4;
                break;
            case 138:
                // Object 155 starts scene 1 once, with the actor at (70, 75).
                gainedItem = 22;
                followUp = 4;
                break;
            case 139:
                // Object 139 gives item 39 only when the last loadText read four lines, as the
                // slot picker's success text does.
                if (dialogCount == 4) {
                    gainedItem = 39;
                    followUp = 4;
                }
                break;
            case 144:
                gainedItem = 18;
                followUp = 4;
                break;
            case 146:
                gainedItem = 55;
                followUp = 4;
                break;
            case 147:
                gainedItem = 12;
                followUp = 4;
                break;
            case 154:
                if (objectTable[154][11] == 2) {
                    gainedItem = 24;
                    followUp = 4;
                    objectTable[183][12] = 0;
                }
                break;
            case 155:
                if (bonusFlags[0]) {
                    bonusFlags[0] = false;
                    scriptId = 1;
                    activeActor = new Unit(1, 15, 0, 0);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(70, 75);
                    player.setPose(10, true);
                }
                break;
            case 156:
                if (objectTable[156][11] == 1 && bonusFlags[3]) {
                    bonusFlags[3] = false;
                    loadText(1, 19, 2);
                    speakerPortrait = 0;
                    setCase(5);
                }
                break;
            case 158:
                if (objectTable[158][11] == 1 && bonusFlags[4]) {
                    bonusFlags[4] = false;
                    loadText(1, 20, 2);
                    speakerPortrait = 0;
                    setCase(5);
                }
                break;
            case 161:
                loadText(2, objectTable[161][14], 0);
                followUp = 1;
                break;
            case 163:
                gainedItem = 21;
                followUp = 4;
                break;
            case 164:
                // After that same four-line text, object 164 starts scene 9. Otherwise, in state
                // 2, it shows its text.
                if (dialogCount == 4) {
                    scriptId = 9;
                    needsRedraw = true;
                    cameraX = 14;
                    cameraY = 0;
                    areaY = 3;
                    activeActor = new Unit(1, 15, 0, 3);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(272, 80);
                } else if (objectTable[164][11] == 2) {
                    loadText(3, objectTable[164][14], 0);
                    followUp = 1;
                }
                break;
            case 165:
                gainedItem = 23;
                followUp = 4;
                break;
            case 166:
                if (objectTable[166][11] == 3) {
                    loadText(4, objectTable[166][14], 0);
                    followUp = 1;
                }
                break;
            case 170:
            case 171:
            case 172:
                loadText(2, objectTable[objectId][14], 0);
                setCase(1);
                break;
            case 175:
                loadText(2, objectTable[175][14], 0);
                followUp = 1;
                break;
            case 176:
                if (objectTable[176][11] == 2) {
                    gainedItem = 34;
                    followUp = 4;
                }
                break;
            case 178:
                gainedItem = 30;
                followUp = 4;
                break;
            case 179:
                if (objectTable[179][11] == 1) {
                    objectTable[179][11] = 2;
                    objectTable[179][12] = 2;
                    gainedItem = 51;
                    followUp = 4;
                }
                break;
            case 180:
                gainedItem = 50;
                followUp = 4;
                break;
            case 185:
                if (objectTable[185][11] == 2) {
                    loadText(3, objectTable[185][14], 0);
                    followUp = 1;
                }
                break;
            case 190:
                gainedItem = 1;
                followUp = 4;
                break;
            case 300:
                // followUp stays 0 here, so the block below never indexes objectTable with 300, which
                // is past its 191 rows.
                player.strength = 0;
        }

        if (followUp > 0) {
            if (followUp == 4 && (objectId < 100 || objectId > 104) && objectId != 179) {
                objectTable[objectId][12] = 0;
            }

            setCase(followUp);
        }

    }

    /**
     * With controlledHero 0 (the player in control), records gainedItem in the inventory and runs its effect. Otherwise the
     * code goes to the companion instead, which must not be null then.
     */
    static void receiveItem() {
        if (controlledHero == 0) {
            if (gainedItem == 23) {
                // pillCount grows on every attempt at code 23, even when the call returns early. The
                // early return also skips recording it in the inventory.
                ++pillCount;
                if (hasItem(23)) {
                    return;
                }
            }

            // shift the inventory one place back and record the current code first
            for(int idx = 0; idx < inventory.length - 1; ++idx) {
                inventory[inventory.length - idx - 1] = inventory[(inventory.length - idx) - 2];
            }
            inventory[0] = (byte)gainedItem;

            switch (gainedItem) {
                case 0:
                    // Each received code has its own effect. Some start scenes or dialog, and some
                    // set a door's lock to 1, which applyItem later clears with the same item.
                    cutsceneMode = 3;
                    cutsceneTimer = 0;
                    activeActor = new Unit(1, 15, 3, 0);
                    activeActor.setPose(12, true);
                    activeActor.setPosition(80, 336);
                    break;
                case 3:
                    loadText(1, 22, 2);
                    speakerPortrait = 0;
                    setCase(5);
                    break;
                case 7:
                    loadText(1, 11, 2);
                    setCase(5);
                    speakerPortrait = 0;
                    break;
                case 11:
                    scriptId = 8;
                    cameraX = -1;
                    cameraY = 12;
                    activeActor = new Unit(1, 15, 3, 0);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(76, 268);
                    needsRedraw = true;
                    break;
                case 15:
                    // Door rows pair with items in applyItem: 52 with 15, 48 with 17, 12 with 20,
                    // 49 with 25, 47 with 38, 44 with 42, 30 and 31 with 49, 43 with 50, and 10
                    // with 53.
                    doorTable[52][3] = 1;
                    break;
                case 16:
                    loadText(1, 21, 2);
                    speakerPortrait = 0;
                    setCase(5);
                    break;
                case 17:
                    doorTable[48][3] = 1;
                    break;
                case 20:
                    doorTable[12][3] = 1;
                    break;
                case 25:
                    doorTable[49][3] = 1;
                    break;
                // Item 33 activates objects 170..172 for each scene sprite still present, and
                // shows story 1 once.
                case 33:
                    if (objectTable[167][12] != 0) {
                        objectTable[170][12] = 3;
                    }

                    if (objectTable[168][12] != 0) {
                        objectTable[171][12] = 3;
                    }

                    if (objectTable[169][12] != 0) {
                        objectTable[172][12] = 3;
                    }

                    if (!storyScreens.cleared[1]) {
                        storyScreens.showStory(1);
                    }
                    break;
                case 38:
                    doorTable[47][3] = 1;
                    break;
                case 41:
                    loadText(3, 52, 0);
                    setCase(7);
                    break;
                case 42:
                    doorTable[44][3] = 1;
                    break;
                case 49:
                    doorTable[30][3] = 1;
                    doorTable[31][3] = 1;
                    break;
                case 50:
                    doorTable[43][3] = 1;
                    scriptId = 10;
                    activeActor = new Unit(1, 15, 1, 5);
                    activeActor.setPose(6, true);
                    activeActor.setPosition(272, 80);
                    break;
                case 51:
                    // Item 51 brings item 52 right after it through case 4.
                    gainedItem = 52;
                    setCase(4);
                    break;
                case 52:
                    loadText(1, 6, 2);
                    speakerPortrait = 0;
                    setCase(5);
                    break;
                case 53:
                    doorTable[10][3] = 1;
            }
        } else {
            companion.stamina = (short)gainedItem;
        }

    }

	// otherItem == -1: a single item used on the focused object; otherwise two items combined
	static boolean applyItem(int item, int otherItem) {
		if (otherItem == -1) {
			// Ids above 500 name rows of doorTable; the matching item clears column 3 of that row
			// (two rows for 566), is used up, shows text 59 and switches to case 3.
			if (focusIndex > 500) {
				boolean unlocked = false;
				if (focusIndex == 560 && item == 15) {
					doorTable[52][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 561 && item == 17) {
					doorTable[48][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 562 && item == 20) {
					doorTable[12][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 563 && item == 25) {
					doorTable[49][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 564 && item == 38) {
					doorTable[47][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 565 && item == 42) {
					doorTable[44][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 566 && item == 49) {
					doorTable[30][3] = 0;
					doorTable[31][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 567 && item == 50) {
					doorTable[43][3] = 0;
					unlocked = true;
				}
				if (focusIndex == 586 && item == 53) {
					doorTable[10][3] = 0;
					unlocked = true;
				}
				if (unlocked) {
					removeItem(item);
					loadText(2, 59, 0);
					setCase(3);
					return true;
				}
			} else {
				// nextCase above 0 opens that case, 0 closes the dialog with moveCount -5, and -1
				// means the item had no effect.
				int nextCase = -1;
				if (focusIndex == 38 && item == 9) {
					if (bonus[0] == 0) {
						bonus[0] = 1;
						objectTable[38][11] = 2;
						objectTable[38][12] = 3;
						nextCase = 0;
					}
				} else if (focusIndex == 156 && item == 8) {
					objectTable[156][11] = 2;
					objectTable[156][12] = 3;
					needsRedraw = true;
					if (bonus[0] == 2) {
						if (companion == null) {
							companion = new Hero(5, 1);
						}
						companion.setPose(0, true);
						companion.setGrid(areaX, areaY);
						companion.setPosition(104, 76);
						objectTable[156][11] = 5;
						objectTable[156][12] = 3;
						scriptId = 2;
					}
					loadText(4, objectTable[156][14], 0);
					nextCase = 3;
				} else if (focusIndex == 7 && item == 10 && objectTable[7][11] == 1) {
					objectTable[7][11] = 2;
					loadText(3, objectTable[7][14], 0);
					nextCase = 3;
				} else if (focusIndex == 7 && item == 5 && objectTable[7][11] == 2) {
					removeItem(5);
					gainedItem = 6;
					objectTable[7][12] = 0;
					nextCase = 4;
				} else if (focusIndex == 164 && item == 21) {
					removeItem(21);
					objectTable[164][11] = 2;
					objectTable[164][12] = 3;
					loadText(5, objectTable[164][14], 0);
					nextCase = 3;
				} else if (focusIndex == 158 && item == 6) {
					removeItem(6);
					objectTable[158][11] = 2;
					objectTable[158][12] = 3;
					loadText(3, objectTable[158][14], 0);
					nextCase = 3;
					wantedTrack = 5;
				} else if (focusIndex == 166 && item == 8 && objectTable[166][11] == 1) {
					objectTable[166][11] = 2;
					loadText(6, objectTable[166][14], 0);
					nextCase = 3;
					needsRedraw = true;
				} else if (focusIndex == 166 && item == 26 && objectTable[166][11] == 2) {
					removeItem(26);
					objectTable[166][11] = 3;
					objectTable[166][12] = 3;
					loadText(7, objectTable[166][14], 0);
					nextCase = 3;
				} else if (focusIndex == 139 && item == 30) {
					if (!hasItem(29)) {
						loadText(2, objectTable[139][14], 0);
						nextCase = 3;
					} else {
						loadText(3, objectTable[139][14], 0);
						nextCase = 1;
					}
				} else if (focusIndex == 110 && item == 18) {
					removeItem(18);
					objectTable[110][11] = 3;
					objectTable[110][12] = 3;
					loadText(3, objectTable[110][14], 0);
					nextCase = 3;
				} else if (focusIndex == 105 && item == 39) {
					if (objectTable[110][11] == 3) {
						removeItem(39);
						objectTable[110][11] = 2;
						addSlot(109, 6, -32);
						objectTable[105][12] = 0;
						loadText(3, objectTable[105][14], 0);
						nextCase = 3;
					} else {
						loadText(2, objectTable[105][14], 0);
						nextCase = 3;
					}
				} else if ((focusIndex >= 100 && focusIndex <= 104) && (item >= 43 && item <= 47)) {
					storeKey(item, focusIndex - 100);
					objectTable[focusIndex][12] = 3;
					loadText(7, objectTable[100][14], 0);
					nextCase = 7;
					removeItem(item);
				} else if (focusIndex == 183 && item == 14) {
					removeItem(14);
					objectTable[183][11] = 2;
					objectTable[183][12] = 3;
					loadText(2, objectTable[183][14], 0);
					nextCase = 3;
				} else if (focusIndex == 8 && item == 7 && objectTable[8][11] == 1) {
					objectTable[8][11] = 2;
					objectTable[8][12] = 3;
					objectTable[173][11] = 2;
					objectTable[174][11] = 2;
					objectTable[185][12] = 2;
					loadText(3, objectTable[8][14], 0);
					nextCase = 3;
				} else if (focusIndex == 184 && item == 24) {
					removeItem(24);
					objectTable[167][11] = 2;
					objectTable[184][11] = 2;
					objectTable[184][12] = 3;
					loadText(3, objectTable[184][14], 0);
					nextCase = 3;
				} else if (focusIndex == 185 && item == 10 && objectTable[185][11] == 1) {
					// Item 10 on object 185 starts scene 3 directly.
					currentCase = 0; moveCount = 0;
					objectTable[185][12] = 3;
					objectTable[185][11] = 2;
					scriptId = 3;
				} else if (focusIndex == 185 && item == 32 && objectTable[185][11] == 2) {
					for (int i = 0; i < actionFlags2.length; i++) {
						actionFlags2[i] = false;
					}
					removeItem(32);
					objectTable[173][11] = 4; objectTable[174][11] = 4; objectTable[174][13] = 5; objectTable[173][13] = 5;
					nextCase = 0;
					bossSprites[1] = new Unit(0, 0, 0, 0);
					bossSprites[1].flags[0] = true;
					bossSprites[1].setPose(0, true);
					bossSprites[1].setPosition(130, 90);
					objectTable[185][12] = 0;
				} else if (focusIndex == 119 && item == 40) {
					objectTable[119][12] = 0;
					removeItem(40);
					loadText(5, objectTable[119][14], 0);
					doorTable[42][3] = 0;
					nextCase = 7;
				} else if (focusIndex == 119 && item == 41) {
					removeItem(41);
					objectTable[119][12] = 3;
					objectTable[119][11] = 1;
					loadText(5, objectTable[119][14], 0);
					doorTable[42][3] = 0;
					nextCase = 7;
				} else if (focusIndex == 179 && item == 48) {
					removeItem(48);
					objectTable[57][0] = 33;
					objectTable[179][11] = 3;
					objectTable[179][12] = 3;
					loadText(4, objectTable[179][14], 0);
					nextCase = 7;
				} else if (focusIndex == 177 && item == 51) {
					objectTable[177][12] = 0;
					battleActive = true;
					scriptCountdown = 20;
					needsRedraw = true;
					nextCase = 0;
				} else if (areaX == 0 && areaY == 4 && item == 51 && activeActor == null) {
					battleActive = true;
					scriptCountdown = 20;
					needsRedraw = true;
					nextCase = 0;
				} else if (item == 33 && (focusIndex == 170 || focusIndex == 172 || focusIndex == 171)) {
					objectTable[focusIndex - 3][12] = 0;
					objectTable[focusIndex][12] = 0;
					extraSprites[focusIndex - 170] = null;
					loadText(3, 84, 0);
					nextCase = 7;
				} else if (focusIndex == 186 && item == 19) {
					removeItem(19);
					objectTable[186][12] = 3;
					loadText(3, objectTable[186][14], 0);
					objectTable[186][11] = 2;
					nextCase = 7;
				} else if (focusIndex == 187 && item == 41) {
					objectTable[187][12] = 0;
					removeItem(41);
					nextCase = 0;
					needsRedraw = true;
					if (objectTable[186][11] == 2) {
						scriptId = 11;
					} else {
						scriptId = 12;
					}
				} else if (focusIndex == 155 && item == 2) {
					gameState = 41;
				}
				if (nextCase > 0) {
					setCase(nextCase);
					return true;
				}
				if (nextCase == 0) {
					moveCount = -5;
					return true;
				}
			}
		} else {
			int resultItem = -1;
			// Each pair is accepted in either order; both items are used up and gainedItem holds
			// the id of the result.
			if (item == 3 && otherItem == 4 || item == 4 && otherItem == 3) {
				removeItem(3);
				removeItem(4);
				resultItem = 5;
			} else if (item == 11 && otherItem == 12 || item == 12 && otherItem == 11) {
				removeItem(11);
				removeItem(12);
				resultItem = 13;
				// Combining 11 and 12 upgrades aimTool 1 to 2.
				if (aimTool == 1) aimTool = 2;
			} else if (item == 28 && otherItem == 37 || item == 37 && otherItem == 28) {
				removeItem(28);
				removeItem(37);
				resultItem = 29;
			} else if (item == 35 && otherItem == 34 || item == 34 && otherItem == 35) {
				removeItem(35);
				removeItem(34);
				resultItem = 37;
			} else if (item == 0 && otherItem == 1 || item == 1 && otherItem == 0) {
				removeItem(0);
				removeItem(1);
				resultItem = 2;
			}
			if (resultItem >= 0) {
				gainedItem = resultItem;
				setCase(4);
				return true;
			}
		}
		return false;
	}

	// outlines the hit boxes of the objects in the current area
	static void drawHitBoxes(Graphics g) {
		// Outlines: each box is tile * 16 plus the offset plus [7] or [9], sized [8] by [10].
		// Rooms 11 tiles wide skip the camera terms.
		for (int a = 0; a < objectTable.length; a++) {
			if (objectTable[a][1] == areaX && objectTable[a][2] == areaY && objectTable[a][12] != 0) {
				if (mapWidth == 11) g.drawRect((objectTable[a][3] * 16) + objectTable[a][5] + objectTable[a][7],
						(objectTable[a][4] * 16) + objectTable[a][6] + objectTable[a][9], objectTable[a][8], objectTable[a][10]);
				else if (mapHeight == 13) g.drawRect(((objectTable[a][3] - cameraX - 1) * 16) + objectTable[a][5] + objectTable[a][7] + offsetX,
						(objectTable[a][4] * 16) + objectTable[a][6] + objectTable[a][9] + offsetY, objectTable[a][8], objectTable[a][10]);
				else g.drawRect(((objectTable[a][3] - cameraX - 1) * 16) + objectTable[a][5] + objectTable[a][7] + offsetX,
							((objectTable[a][4] - cameraY - 1) * 16) + objectTable[a][6] + objectTable[a][9] + offsetY, objectTable[a][8], objectTable[a][10]);
			}
		}
		// The player's position as a 2 x 2 dot.
		g.fillRect((player.posX >> 8) - 1, (player.posY >> 8) - 1, 2, 2);
	}

	static boolean examineItem() {
		if (Painter.getKeyState((byte) 10) == 1 || Painter.getKeyState((byte) 3) == 1
				|| Painter.getKeyState((byte) 5) == 1 || Painter.getKeyState((byte) 4) == 1
				|| Painter.getKeyState((byte) 7) == 1) {
			// selectedSlot must already point into inventory whenever one of these keys is 1; the
			// value -1 left by setCase(6) is not a valid index here.
			switch (inventory[selectedSlot]) {
				// Examining item 16 turns it into 17. Items 56 and 64 yield 60 and 63 once each,
				// and item 57 is used up for a dialog line.
				case 16:
					removeItem(16);
					gainedItem = 17;
					setCase(4);
					return true;

				case 56:
					if (!hasItem(60)) {
						gainedItem = 60;
						setCase(4);
						return true;
					}
					break;

				case 57:
					removeItem(57);
					loadText(1, 23, 2);
					speakerPortrait = 0;
					setCase(5);
					return true;

				case 64:
					if (!hasItem(63)) {
						gainedItem = 63;
						setCase(4);
						return true;
					}
					break;

				default:
					break;
			}
		}
		return false;
	}

	static void setCase (int caseID) {
		// moveCount 1 pauses the world simulation until paint counts it out.
		currentCase = (byte) caseID;
		moveCount = 1;
		choiceCursor = 0;
		if (caseID == 6) { // reset the selection state
			failMessage = -1;
			itemMenuStage = 0;
			itemScroll = 0;
			hoverIndex = 0;
			selectedSlot = -1;
		}
		// The dialog case frees sheets 4 and 1 and loads 22 and 23 in their place.
		if (caseID == 5) {
			Painter.images[4] = null;
			Painter.images[1] = null;
			Painter.loadImage(22);
			Painter.loadImage(23);
		}
	}

	// draws the objects of the current area that belong to the given layer
	static void drawObjects(Graphics g, int layer, int offX, int offY) {
		// Draws through Painter.graphics, pointed at g for the loop and restored at the end.
		Graphics backup = Painter.graphics; Painter.graphics = g;
		for (int o = 0; o < objectTable.length; o++) {
			if (objectTable[o][1] == areaX && objectTable[o][2] == areaY && objectTable[o][15] == layer) {
				int kind = objectTable[o][0];
				// Negative kinds are hidden.
				if (kind >= 0) {
					int sheet = 2; // image sheet index
					// Kinds 7..13 and 32..34 come from sheet 9, kind 57 from sheet 18, and the
					// rest from sheet 2.
					if (kind >= 7 && kind <= 13 || kind >= 32 && kind <= 34) {
						sheet = 9;
					}
					if (kind == 57) sheet = 18;

					// Layer 0 is drawn into the room image, which is rendered from the camera
					// tile, so it uses no pixel scroll. Layers 1 and 2 go on screen with the pixel
					// offsets and the margin shift.
					int sx = (objectTable[o][3] - cameraX) * 16 + objectTable[o][5] + offX;
					int sy = (objectTable[o][4] - cameraY) * 16 + objectTable[o][6] + offY;
					if (layer > 0) {
						sx = (objectTable[o][3] - cameraX) * 16 + objectTable[o][5] + offsetX + offX;
						sy = (objectTable[o][4] - cameraY) * 16 + objectTable[o][6] + offsetY + offY;
						if (mapWidth > 11) sx -= 16;
						if (mapHeight > 13) sy -= 16;
					}
					// lowest visible row; objects are cut off below it
					int clipBottom = 160;
					// On tall maps the cut moves with the camera. mapHeight 22 at cameraY 8 gives
					// (22 - 14 - 8 + 11) * 16 = 176, capped at 240 + offsetY.
					if (mapHeight > 13) {
						clipBottom = (mapHeight - 14 - cameraY + 11) * 16 + offsetY;
						if (clipBottom > 240 + offsetY) clipBottom = 240 + offsetY;
					}
					// Kind 0 from tile column 8 on, and object 182, are drawn transformed in mode
					// 2.
					if (kind == 0 && objectTable[o][3] >= 8 || o == 182) {
						// Source coordinates are packed as two numbers, first * 100 + second, e.g.
						// 1 and 23 give 123; the height is cut so nothing is drawn below clipBottom.
						Painter.drawTransformedImage(sx, sy,
								(spriteRects[kind][0] * 100) + spriteRects[kind][1],
								(spriteRects[kind][2] * 100) + spriteRects[kind][3],
								spriteRects[kind][4], (spriteRects[kind][5] + sy) > clipBottom ? (clipBottom - sy) : spriteRects[kind][5], 2, (byte) sheet);
					} else {
						Painter.drawImagePart((byte) sheet, sx, sy, (spriteRects[kind][0] * 100) + spriteRects[kind][1],
									(spriteRects[kind][2] * 100) + spriteRects[kind][3],
									spriteRects[kind][4], (spriteRects[kind][5] + sy) > clipBottom ? (clipBottom - sy) : spriteRects[kind][5]);
						// Kind 16 also gets a 16 x 32 dark block drawn below it, clipped at clipBottom.
						if (kind == 16) {
							Painter.graphics.setClip(0, 0, 208, clipBottom);
							Painter.graphics.setColor(0x271007);
							Painter.graphics.fillRect(sx, sy + 32, 16, 32);
						}
					}
					// Flag 4 adds a blinking pointer at the sprite's centre.
					if (objectTable[o][12] == 4 && objectTable[o][0] > 0) {
						drawPointer(Painter.graphics, sx + spriteRects[objectTable[o][0]][4] / 2, sy + spriteRects[objectTable[o][0]][5] / 2);
					}
				}
			}
		}
		Painter.graphics = backup;
	}

	static boolean hasItem(int item) {
		// Stops at the first -1, since entries are kept packed at the front.
		for (int a = 0; a < inventory.length; a++) {
			if (inventory[a] == item) return true;
			if (inventory[a] == -1) return false; // end of the list reached
		}
		return false;
	}

	static void removeItem(int item) {
		// Removes the first match by shifting later entries forward, stopping once the -1 end
		// marker has been copied.
		for (int a = 0; a < inventory.length; a++) {
			if (inventory[a] == item) {
				for (int b = a; b < inventory.length - 1; b++) {
					inventory[b] = inventory[b + 1];
					if (inventory[b] == -1) break; // end of the list reached
				}
				return;
			}
		}
	}

	static void drawTargets(Graphics g) {
		Graphics backup = Painter.graphics; Painter.graphics = g;
		// Baked into the room image: three copies of sprite 27, 16 pixels apart, at a fixed tile
		// column in rooms (0, 3), (2, 4) and (3, 0).
		if (areaX == 0 && areaY == 3 || areaX == 2 && areaY == 4 || areaX == 3 && areaY == 0) {
			int mmX = 0, mmY = 160;
			if (areaX == 0) {
				mmX = (30 - cameraX) * 16;
			} else if (areaX == 2) {
				mmX = (29 - cameraX) * 16;
			} else if (areaX == 3) {
				mmX = (26 - cameraX) * 16;
				mmY = (37 - cameraY) * 16;
			}
			for (int row = 0; row < 3; row++) {
				Painter.drawImagePart((byte) 2, mmX, mmY + (row * 16),
						(spriteRects[27][0] * 100) + spriteRects[27][1],
						(spriteRects[27][2] * 100) + spriteRects[27][3],
						spriteRects[27][4],
						spriteRects[27][5]);
			}
		}
		Painter.graphics = backup;
	}

	static void drawEffects(Graphics g) {
		g.setClip(0, 0, 176, 208);
		int a, enemyX, enemyY;
		// aimState 1 draws the aim: solid red from start to tip for tools 1 and 2, and five dashes
		// for tool 3.
		if (aimState == 1) {
			if (aimTool == 1 || aimTool == 2) {
				g.setColor(0xFF0C1A);
				g.drawLine(aimPoints[0], aimPoints[1], aimPoints[4], aimPoints[5]);
			} else if (aimTool == 3) { // dashed line
				g.setColor(0x56F06B);
				// Dash a runs from a/5 to (2a + 1)/10 of the way, so each dash covers the first
				// half of its fifth.
				for (a = 0; a < 5; a++) {
					g.drawLine(
							aimPoints[0] + (((aimPoints[4] - aimPoints[0]) * a) / 5),
							aimPoints[1] + (((aimPoints[5] - aimPoints[1]) * a) / 5),
							aimPoints[0] + (((aimPoints[4] - aimPoints[0]) * ((2 * a) + 1)) / 10),
							aimPoints[1] + (((aimPoints[5] - aimPoints[1]) * ((2 * a) + 1)) / 10) );
				}
			} else if (aimTool == 3) {
				g.setColor(0x56F06B);
				for (a = 0; a < 5; a++) {
					g.drawLine(
							aimPoints[0] + (((aimPoints[4] - aimPoints[0]) * a) / 5),
							aimPoints[1] + (((aimPoints[5] - aimPoints[1]) * a) / 5),
							aimPoints[0] + (((aimPoints[4] - aimPoints[0]) * ((2 * a) + 1)) / 10),
							aimPoints[1] + (((aimPoints[5] - aimPoints[1]) * ((2 * a) + 1)) / 10) );
				}
			}
		} else if (aimState == 2) {
			if (aimTool == 1 || aimTool == 2) { // moving shot that can hit enemies
				g.setColor(0xFFFFFF); g.drawLine(aimPoints[4], aimPoints[5],
					aimPoints[4] + ((aimPoints[2] - aimPoints[0]) / 10),
					aimPoints[5] + ((aimPoints[3] - aimPoints[1]) / 10) );

				// The shot moves a fifth of the aim vector per frame and its trail is a tenth
				// long; shotFrame counts the frames and the shot ends when it reaches 6, so it
				// must be reset before each shot.
				aimPoints[4] += (aimPoints[2] - aimPoints[0]) / 5;
				aimPoints[5] += (aimPoints[3] - aimPoints[1]) / 5;
				if (++shotFrame == 6) aimState = 0;

				// Only the first enemyCount - 4 slots (10 of 14) can be hit by the shot.
				for (int c = 0; c < enemyCount - 4; c++) {
					if (enemies[c] != null && enemies[c].gridX == areaX && enemies[c].gridY == areaY) {
						// Unit screen position is the pixel minus the camera in pixels plus the
						// offset, with one more tile on wide or tall maps.
						enemyX = (enemies[c].posX >> 8) - (cameraX * 16) + offsetX;
						enemyY = (enemies[c].posY >> 8) - (cameraY * 16) + offsetY;
						if (mapWidth > 11) enemyX = (enemies[c].posX >> 8) - ((cameraX + 1) * 16) + offsetX;
						if (mapHeight > 13) enemyY = (enemies[c].posY >> 8) - ((cameraY + 1) * 16) + offsetY;
						// Poses 0..2 are hit within -33..33 in x and -35..0 in y of the unit.
						// Other poses use -12..13 and -36..14.
						if (aimPoints[4] > enemyX - 33 && aimPoints[4] < enemyX + 33
								&& aimPoints[5] > enemyY - 35 && aimPoints[5] < enemyY
								&& enemies[c].pose / 3 == 0
								|| aimPoints[4] > enemyX - 12 && aimPoints[4] < enemyX + 13
										&& aimPoints[5] > enemyY - 36 && aimPoints[5] < enemyY + 14
										&& enemies[c].pose / 3 > 0) {
							// A hit marks the unit defeated, snaps its pose and stops the shot.
							enemies[c].cooldown = -1000;
							enemies[c].setPose(enemies[c].pose / 3 * 3, true);
							aimState = 0;
						}
					}
				}
			} else if (aimTool == 3) { // moving dot
				g.setColor(0xFFFFFF);
				g.fillRect(aimPoints[4] - 1, aimPoints[5] - 1, 3, 3);
				g.setColor(0x000000);
				g.fillRect(aimPoints[4], aimPoints[5], 1, 1);

				// The dot moves a sixth of the aim vector per frame and stops after 6 frames.
				aimPoints[4] += (aimPoints[2] - aimPoints[0]) / 6;
				aimPoints[5] += (aimPoints[3] - aimPoints[1]) / 6;
				if (++shotFrame == 6) aimState = 0;

				// Hitting object 154 in area 3 sets it to state 2, which starts the chase in room
				// (3, 0).
				if (areaX == 3 && aimPoints[4] > (objectTable[154][3] - cameraX - 1) * 16 + offsetX - 3
					&& aimPoints[4] < (objectTable[154][3] - cameraX - 1) * 16 + offsetX + 28
					&& aimPoints[5] > (objectTable[154][4] - cameraY - 1) * 16 + offsetY - 3
					&& aimPoints[5] < (objectTable[154][4] - cameraY - 1) * 16 + offsetY + 23) {
					if (objectTable[154][11] == 1) {
						objectTable[154][11] = 2;
						aimState = 0;
					}
				}

				if (areaX == 0 && areaY == 4) {
					for (a = 21; a < 25; a++) {
						if (aimPoints[4] > (objectTable[a][3] - cameraX - 1) * 16 + objectTable[a][5] + offsetX + 3
								&& aimPoints[4] < (objectTable[a][3] - cameraX - 1) * 16 + objectTable[a][5] + offsetX + 25
								&& aimPoints[5] > (objectTable[a][4] - cameraY - 1) * 16 + objectTable[a][6] + offsetY + 5
								&& aimPoints[5] < (objectTable[a][4] - cameraY - 1) * 16 + objectTable[a][6] + offsetY + 50
								&& objectTable[a][12] != 0) {
							aimState = 0;
							// spawn a sprite in the first free slot at the hit point
							for (int b = 0; b < 3; b++) {
								if (bossSprites[b] == null) {
									bossSprites[b] = new Unit(3, 0, 0, 0);
									bossSprites[b].setPose(1, true);
									bossSprites[b].setPosition(aimPoints[4] + ((cameraX + 1) * 16) - offsetX,
												aimPoints[5] + 10 + ((cameraY + 1) * 16) - offsetY);
									break;
								}
							}
							// the actor nearby turns towards the hit object
							if (activeActor.posX >> 8 > (objectTable[a][3] * 16) + objectTable[a][5] - 60
									&& activeActor.posX >> 8 < (objectTable[a][3] * 16) + objectTable[a][5] + 60
									&& activeActor.posY >> 8 > (objectTable[a][4] * 16) + objectTable[a][6] + 64 - 45
									&& activeActor.posY >> 8 < (objectTable[a][4] * 16) + objectTable[a][6] + 64 + 45
									&& activeActor.pose % 6 != 5) {
								hitObject = (byte) a;
								if (Math.abs((activeActor.posX >> 8) - ((objectTable[a][3] * 16) + objectTable[a][5] + 14))
										> Math.abs((activeActor.posY >> 8) - ((objectTable[a][4] * 16) + objectTable[a][6] + 48))) {
									if ((activeActor.posX >> 8) - ((objectTable[a][3] * 16) + objectTable[a][5] + 14) > 0) {
										activeActor.flags[0] = true;
									} else {
										activeActor.flags[0] = false;
									}
									activeActor.setPose(3, true);
									return;
								}
								if ((activeActor.posY >> 8) - ((objectTable[a][4] * 16) + objectTable[a][6] + 48) > 0) {
									activeActor.setPose(15, true);
									return;
								}
								activeActor.setPose(9, true);
							}
							return;
						}
					}
					return;
				}
			}
		}
	}

	/** Draws a shadow under the unit in the given slot. */
	private void drawShadow(int enemyIndex, Graphics g, int verticalScroll) {
		// Positions are fixed point with 8 fractional bits, and tiles are 16 pixels. Example: posX
		// 0x5000 is 80 px; with cameraX 2 and offsetX 0 the wide shadow starts at 80 - 48 - 30 =
		// 2. Poses 0-2 get a flat 65x6 ellipse, all others an 18x18 circle.
		if ((enemies[enemyIndex].pose / 3) == 0) {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			// verticalScroll 0 uses the y position as is; any other value subtracts the vertical
			// camera.
			if (verticalScroll == 0) {
				g.fillArc((enemies[enemyIndex].posX >> 8) - ((cameraX + 1) * 16) + offsetX - 30, (enemies[enemyIndex].posY >> 8) - 5, 65, 6, 0, 360);
			} else {
				g.fillArc(
					(enemies[enemyIndex].posX >> 8) - ((cameraX + 1) * 16) + offsetX - 30,
					(enemies[enemyIndex].posY >> 8) - ((cameraY + 1) * 16) + offsetY - 5, 65, 6, 0, 360);
			} // otherwise also offset by the camera
		} else {
			g.setClip(0, 0, 176, 208);
			g.setColor(0x000000);
			if (verticalScroll == 0) {
				g.fillArc(((enemies[enemyIndex].posX >> 8) - ((cameraX + 1) * 16) + offsetX - 10), (enemies[enemyIndex].posY >> 8), 18, 18, 0,
					360);
			} else {
				g.fillArc(((enemies[enemyIndex].posX >> 8) - ((cameraX + 1) * 16) + offsetX - 10),
					(enemies[enemyIndex].posY >> 8) - ((cameraY + 1) * 16) + offsetY, 18, 18, 0, 360);
			} // otherwise also offset by the camera
		}
	}

	/** Sets up the scene for the current dialog index. */
	static void setupScene() {

		// Indices 2 and 17 differ only in the second loadText argument. Indices other than 2, 6
		// and 17 leave the scene unchanged.
		if (dialogIndex == 2) {
			loadText(1, 15, 2);
			setCase(7);

		} else if (dialogIndex == 17) {
			loadText(1, 16, 2);
			setCase(7);

		} else if (dialogIndex == 6) {
			activeActor = new Unit(1, 15, 0, 0);
			activeActor.setPose(18, true);
			activeActor.setPosition(140, 98);
			// ensureLoaded checks scriptId == 15 to pick color adjustment 5 for some images in
			// area 1/5.
			scriptId = 15;
			needsRedraw = true;

		}
	}

	/** Draws a glowing sparkle marker at (gx, gy). */
	static void drawGlowMarker(int gx, int gy) {

		Painter.graphics.setClip(0, 0, 176, 208);

		// Room (0, 0) omits the translucent halo. Elsewhere a 16-point polygon is filled around
		// the point.
		if (areaX != 0 || areaY != 0) {
			int[] polygonX = new int[] { gx - 3, gx + 2, gx + 8, gx + 14, gx + 17, gx + 18, gx + 17, gx + 14, gx + 9, gx + 2, gx - 5, gx - 10, gx - 13, gx - 14, gx - 13, gx - 10 };
			int[] polygonY = new int[] { gy - 13, gy - 14, gy - 13, gy - 9, gy - 7, gy + 2, gy + 9, gy + 13, gy + 17, gy + 18, gy + 17, gy + 13, gy + 9, gy + 2, gy - 5, gy - 9 };
			DirectUtils.getDirectGraphics(Painter.graphics).fillPolygon(polygonX, 0, polygonY, 0, 16, 0x88F5E277);
		}

		// sparkle
		if (((animTick / 2) % 3) == 0) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 26, 0, 6, 8);
		}
		if (((animTick / 2) % 3) == 1) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 27, 9, 6, 8);
		}
		if (((animTick / 2) % 3) == 2) {
			Painter.drawImagePart((byte) 0x10, gx, gy, 32, 0, 6, 8);
		}
	}

	/** Adds or replaces the entry for the given objectTable cell. */
	static void addSlot(int row, int column, int steps) {
		for (int i = 0; i < slots.length; i++) { // Search for an empty slot or one for the same cell.
			// Storing 0 frees the slot. When all six slots hold other cells, the entry is
			// dropped without notice.
			if (slots[i][2] == 0 || (slots[i][0] == row && slots[i][1] == column)) {
				slots[i][0] = row;
				slots[i][1] = column;
				slots[i][2] = steps;
				break;
			}
		}
	}

	/** Draws the map of the current floor. */
	static void drawFloorMap(Graphics g) {

		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 208); // Black background, entire screen.

		// Floor 0 plan: room boxes, door marks, decorations and the player dot, with names listed
		// below in three columns.
		if (floor == 0) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 43, 14, 30, 40 }, { 73, 14, 30, 40 }, { 103, 14, 30, 40 }, { 43, 54, 90, 40 },
				{ 43, 94, 40, 50 }, { 103, 94, 30, 40 } };

			// Unvisited rooms are filled grey, and every room gets a white outline.
			for (int z = 0; z < rects.length; z++) { // Fill only unvisited rooms
				if (!visited[z]) {
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = {
				{ 0, 1, 1 },
				{ 1, 2, 1 },
				{ 1, 3, 1 },
				{ 2, 1, 0 },
				{ 4, 0, 0 },
				{ 5, 0, 0 }, };

			// A door mark turns from red to the room's plain colour once its door row's lock is 0.
			if (doorTable[9][3] == 0) {
				walls[3][2] = 1;
			}
			if (doorTable[14][3] == 0) {
				walls[4][2] = 1;
			}
			if (doorTable[12][3] == 0) {
				walls[5][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			// Fixed inner details of the second and fourth boxes, drawn in white, black and green.
			g.fillRect(rects[1][0], rects[1][1] + 12, 30, 1);
			g.fillRect(rects[1][0], rects[1][1] + 20, 30, 1);
			g.setColor(0x000000);
			g.fillRect(rects[1][0] + 1, rects[1][1], 28, 12);
			g.fillRect(rects[1][0] + 1, rects[1][1] + 21, 28, 19);


			g.setColor(0xFFFFFF);
			g.fillRect(rects[3][0] + 45, rects[3][1], 1, 20);
			g.fillRect(rects[3][0] + 65, rects[3][1] + 20, 1, 20);
			g.fillRect(rects[3][0] + 45, rects[3][1] + 20, 20, 1);
			g.setColor(0x30F51C);
			g.fillRect(rects[3][0] + 35, rects[3][1] - 3, 6, 3);
			g.fillRect(rects[3][0] + 48, rects[3][1] - 3, 7, 3);
			g.fillRect(rects[3][0] + 40, rects[3][1] + 40, 7, 3);
			g.fillRect(rects[3][0] + 78, rects[3][1] + 38, 6, 3);

			// The dot goes in the box of the player's room (gridY) on this floor.
			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}
			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {
				if (i == 3) {
					g.drawString((i + 1) + "", rects[i][0] + 43, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}

				// Legend numbers go in three columns, 58 pixels apart, from y 157.
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}
		} else if (floor == 1) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 28, 30, 30, 40 },
				{ 45, -10, 30, 40 },
				{ 58, 30, 30, 40 },
				{ 118, 30, 30, 40 },
				{ 28, 70, 120, 40 },
				{ 28, 110, 60, 40 },
				{ 88, 110, 30, 40 },
				{ 118, 110, 30, 40 }, };

			// Floor 1 uses visited entries 6..13.
			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 6]) { // Offset into the visited flags
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = { { 0, 1, 1 },
				{ 1, 6, 1 },
				{ 1, 7, 1 },
				{ 2, 1, 1 },
				{ 3, 1, 1 },
				{ 5, 0, 0 },
				{ 5, 8, 0 },
				{ 6, 0, 1 },
				{ 6, 1, 0 },
				{ 7, 0, 1 } };

			// Door row 30 unlocked turns both marks of room 5 into plain colour.
			if (doorTable[30][3] == 0) {
				walls[5][2] = 1;
				walls[6][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			g.fillRect(rects[1][0], rects[1][1] + 20, 1, 20);
			g.fillRect(rects[1][0] + 30, rects[1][1] + 20, 1, 20);
			g.fillRect(rects[1][0] + 8, rects[1][1] + 28, 1, 12);
			g.fillRect(rects[1][0] + 22, rects[1][1] + 28, 1, 12);
			g.fillRect(rects[1][0], rects[1][1] + 20, 30, 1);
			g.fillRect(rects[1][0] + 8, rects[1][1] + 28, 14, 1);
			g.setColor(0);
			g.fillRect(rects[1][0], rects[1][1], 31, 20);
			g.fillRect(rects[1][0] + 9, rects[1][1] + 29, 12, 11);

			g.setColor(0xFFFFFF);
			g.fillRect(rects[4][0] + 75, rects[4][1], 1, 20);
			g.fillRect(rects[4][0] + 95, rects[4][1] + 20, 1, 20);
			g.fillRect(rects[4][0] + 75, rects[4][1] + 20, 20, 1);
			g.setColor(0x30F51C);
			g.fillRect(rects[4][0] + 65, rects[4][1] - 3, 6, 3);
			g.fillRect(rects[4][0] + 78, rects[4][1] - 3, 7, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}

			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {

				if (i == 4) {
					g.drawString((i + 1) + "", rects[i][0] + 58, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k + 6], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}

		} else if (floor == 2) {

			// Room boxes: x, y, width, height
			int[][] rects = { { 13, 14, 30, 40 },
				{ 43, 14, 30, 40 },
				{ 103, 14, 30, 40 },
				{ 133, 14, 30, 40 },
				{ 13, 54, 120, 40 },
				{ 13, 94, 30, 40 },
				{ 43, 94, 30, 40 },
				{ 73, 94, 30, 40 },
				{ 103, 94, 30, 40 }, };

			// Floor 2 uses visited entries 14..22.
			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 14]) { // Offset into the visited flags
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
			}

			// Wall segments: room, side, shading flag
			int[][] walls = {
				{ 0, 1, 0 },
				{ 1, 1, 0 },
				{ 2, 1, 0 },
				{ 3, 2, 0 },
				{ 5, 0, 0 },
				{ 6, 0, 0 },
				{ 8, 0, 0 },
				{ 7, 4, 1 },
				{ 7, 5, 1 }, };

			// Each door row below controls one mark: 43, 44, 47, 48, 49, 52 and 42.
			if (doorTable[43][3] == 0) {
				walls[0][2] = 1;
			}
			if (doorTable[44][3] == 0) {
				walls[1][2] = 1;
			}
			if (doorTable[47][3] == 0) {
				walls[2][2] = 1;
			}
			if (doorTable[48][3] == 0) {
				walls[4][2] = 1;
			}
			if (doorTable[49][3] == 0) {
				walls[5][2] = 1;
			}
			if (doorTable[52][3] == 0) {
				walls[6][2] = 1;
			}
			if (doorTable[42][3] == 0) {
				walls[3][2] = 1;
			}

			for (int j = 0; j < walls.length; j++) {
				drawWallSegment(g, walls[j][0], rects[walls[j][0]][0], rects[walls[j][0]][1], walls[j][1], walls[j][2]);
			}

			// Unique decorative elements
			g.setColor(0xFFFFFF);
			g.fillRect(rects[7][0], rects[7][1] + 20, 30, 1);
			g.fillRect(rects[7][0], rects[7][1] + 28, 30, 1);

			g.setColor(0x000000);
			g.fillRect(rects[7][0] + 1, rects[7][1] + 1, 28, 19);
			g.fillRect(rects[7][0] + 1, rects[7][1] + 29, 28, 12);

			g.setColor(0xFFFFFF);
			g.fillRect(rects[4][0] + 72, rects[4][1], 1, 20);
			g.fillRect(rects[4][0] + 36, rects[4][1] + 20, 1, 20);
			g.fillRect(rects[4][0] + 36, rects[4][1] + 20, 36, 1);

			g.setColor(0x30F51C);
			g.fillRect(rects[4][0] + 65, rects[4][1] - 3, 6, 3);
			g.fillRect(rects[4][0] + 78, rects[4][1] - 3, 7, 3);
			g.fillRect(rects[4][0] + 70, rects[4][1] + 38, 6, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}

			// Room numbers
			g.setColor(0x00CCCC);
			for (int i = 0; i < rects.length; i++) {
				if (i == 4) {
					g.drawString((i + 1) + "", rects[i][0] + 58, rects[i][1] + 13, 0);
				} else {
					g.drawString((i + 1) + "", rects[i][0] + 13, rects[i][1] + 13, 0);
				}
				g.drawString((i + 1) + "", 1 + 58 * (i % 3), 157 + 16 * (i / 3), 0);
			}
			g.setColor(0xFFFFFF);
			for (int k = 0; k < rects.length; k++) {
				g.drawString(roomNames[k + 14], 8 + 58 * (k % 3), 157 + 16 * (k / 3), 0);
			}
		} else if (floor == 3) {

			// Floor 3 is a single room box with a fixed inner box.
			int[][] rects = { { 43, 14, 90, 120 } };

			for (int z = 0; z < rects.length; z++) {
				if (!visited[z + 23]) {
					g.setColor(0x868686);
					g.fillRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);
				}

				g.setColor(0xFFFFFF);
				g.drawRect(rects[z][0], rects[z][1], rects[z][2], rects[z][3]);

				// Room name below the map
				g.drawString(roomNames[z + 23], 63, 160 + 16 * (z / 3), 0);
				g.setColor(0x00CCCC);
				g.drawString((z + 1) + "", rects[z][0] + 43, rects[z][1] + 53, 0);
				g.drawString((z + 1) + "", 55, 160 + 16 * (z / 3), 0);
			}

			g.setColor(0xFFFFFF);

			g.drawRect(rects[0][0], rects[0][1] + 20, 30, 40);

			// The mark stays red while object 187 is active and turns black after.
			if (objectTable[187][12] != 0) {
				g.setColor(0xFF2222);
			} else {
				g.setColor(0x000000);
			}
			g.fillRect(rects[0][0] + 10, rects[0][1] + 60, 10, 1);

			g.setColor(0x30F51C);
			g.fillRect(rects[0][0] + 20, rects[0][1] + 120, 7, 3);
			g.fillRect(rects[0][0] + 65, rects[0][1] + 120, 6, 3);

			if (player.gridX == floor) {
				// Current player location
				drawHeroDot(g, rects[player.gridY][0], rects[player.gridY][1], rects[player.gridY][2], rects[player.gridY][3], 0);
			}
		}

		// Floor name on the right side
		String letter = null;
		String letter2 = null;
		if (floor == 0) {
			letter = "\u5730";
			letter2 = "\u4e0b";
		} else if (floor == 1) {
			letter = "\u4e00";
			letter2 = "\u697c";
		} else if (floor == 2) {
			letter = "\u4e8c";
			letter2 = "\u697c";
		} else if (floor == 3) {
			letter = "\u697c";
			letter2 = "\u9876";
		}

		g.setColor(0xFFFFFF);
		g.drawString(letter, 158, 80, 0);
		g.drawString(letter2, 158, 96, 0);
		// Arrows to the floors below and above
		if (floor > 0) {
			Painter.fillArrow(g, 162, 119, 1, 0xFFFF0000);
		}
		if (floor < 3) { // no arrow up on the top floor
			Painter.fillArrow(g, 162, 72, 0, 0xFFFF0000);
		}
	}

	/** Draws a blinking pointer at the given point. */
	public static void drawPointer(Graphics g, int gx, int gy) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0xFFFFAA);
		drawBright(g, gx, gy, 1);
		// The cross flashes on for three ticks and off for three, and the centre dot stays.
		if (((animTick / 3) % 2) == 0) {
			drawBright(g, gx, gy, 2);
		}
	}

	/** Draws one wall segment of a room box. */
	static void drawWallSegment(Graphics g, int room, int cellX, int cellY, int seg, int shadeByVisit) {

		// Shaded marks use black for visited rooms and grey otherwise, the same as the room's
		// fill. Unshaded marks are red.
		if (shadeByVisit == 1) {
			boolean roomVisited = false;
			if (floor == 0) {
				if (visited[room]) {
					roomVisited = true;
				}
			} else if (floor == 1) {
				if (visited[room + 6]) {
					roomVisited = true;
				}
			} else if (floor == 2) {
				if (visited[room + 14]) {
					roomVisited = true;
				}
			}
			if (roomVisited) {
				g.setColor(0x000000);
			} else {
				g.setColor(0x868686);
			}
		} else {
			g.setColor(0xFF2222);
		}
		// Marks are 8 pixels long on a 30 x 40 box: 0 top and 1 bottom at x 12, 2 left and 3 right
		// at y 12, 4 and 5 lower at y 20, 6 and 7 bottom-left and bottom-right, and 8 top at x 40.
		if (seg == 0) { // Top
			g.fillRect(cellX + 12, cellY, 8, 1);
		} else if (seg == 1) { // Bottom
			g.fillRect(cellX + 12, cellY + 40, 8, 1);
		} else if (seg == 2) { // Left
			g.fillRect(cellX, cellY + 12, 1, 8);
		} else if (seg == 3) { // Right
			g.fillRect(cellX + 30, cellY + 12, 1, 8);
		} else if (seg == 4) { // Left, lower
			g.fillRect(cellX, cellY + 20, 1, 8);
		} else if (seg == 5) { // Right, lower
			g.fillRect(cellX + 30, cellY + 20, 1, 8);
		} else if (seg == 6) { // Bottom-left
			g.fillRect(cellX + 1, cellY + 40, 8, 1);
		} else if (seg == 7) { // Bottom-right
			g.fillRect(cellX + 22, cellY + 40, 8, 1);
		} else if (seg == 8) { // Top, further right
			g.fillRect(cellX + 40, cellY, 8, 1);
		}
	}

	/** Draws the blinking player dot inside the given room box. */
	static void drawHeroDot(Graphics g, int cellX, int cellY, int cellWidth, int cellHeight, int borderPadding) {
		if (borderPadding == 0) {
			int borderPadding2 = 0;
			int borderPadding3 = 0;
			// Tile index is pixel / 16 + camera, scaled to the box. Example: posX>>8 = 80 and
			// cameraX = 3 give tile 8; with cellWidth 30 and mapWidth 10, dx = 24. mapWidth and
			// mapHeight must be nonzero, because their initial 0 throws ArithmeticException.
			int dx = (((player.posX >> 8) / 16 + cameraX) * cellWidth) / mapWidth;
			int dy = (((player.posY >> 8) / 16 + cameraY) * cellHeight) / mapHeight;
			if (mapWidth > 11) {
				dx = ((((player.posX >> 8) / 16 + cameraX) + 1) * cellWidth) / mapWidth;
			}

			if (mapHeight > 13) {
				dy = ((((player.posY >> 8) / 16 + cameraY) + 1) * cellHeight) / mapHeight;
			}

			if (((animTick / 3) % 2) == 0) {
				g.setColor(0xEDF51C);
				g.fillRect(cellX + dx - 2 - borderPadding2, cellY + dy - 1 - borderPadding3, 4 - borderPadding,
					2 - borderPadding);
				g.fillRect(cellX + dx - 1 - borderPadding2, cellY + dy - 2 - borderPadding3, 2 - borderPadding,
					4 - borderPadding);
			}
		}
	}

	/** Stores the value in the first empty slot of enteredCode, or in the given slot. */
	static void storeKey(int value, int slotIndex) {
		// 0 marks an empty entry, so a stored 0 cannot be told apart from empty. When all five
		// entries are set, the value is dropped. The cast keeps the low 8 bits: 200 becomes -56.
		// slotIndex must be 0 to 4.
		if (slotIndex == -1) {
			for (int i = 0; i < 5; i++) {
				if (enteredCode[i] == 0) {
					enteredCode[i] = (byte) value;
					return;
				}
			}
		} else {
			enteredCode[slotIndex] = (byte) value;
		}
	}

	/** Empties the enteredCode. */
	static void clearKeys() {
		for (int i = 0; i < 5; i++) {
			enteredCode[i] = 0;
		}
	}

	/** Loads the specified image with the given color adjustment, if it is not loaded yet.
	 * @param r index of the image
	 * @param colors color adjustment to apply
	 */
	static void loadResource(int r, int colors) {
		// Only a missing sheet is loaded; its pixels are recoloured with variant colors before the
		// image is stored.
		if (Painter.images[r] == null) {
			try {
				PngImage.loadImageResource(r);
			} catch (IOException ex) {
			}

			// For sheet 4 with variant 3 and an actor present, variant 4 is also applied first.
			if (r == 4 && colors == 3 && activeActor != null) {
				PngImage.adjustColors(4);
			}
			PngImage.adjustColors(colors);
			Painter.images[r] = PngImage.getImage();
		}
	}

	/** Loads the specified image if missing, using a special color adjustment where the current state needs one.
	 * @param r index of the image */
	static void ensureLoaded(int r) {
		// A missing sheet gets the variant the current room or event calls for, matching loadMap's
		// choices, and then Painter.loadImage runs.
		if (Painter.images[r] == null) {
			if (areaX == 1 && areaY == 2 && bonus[0] < 2 && (r == 4 || r == 2)) {
				loadResource(r, 1);
			}
			if (areaX == 1 && areaY == 5) {
				if (scriptId == 15) {
					if (r == 1 || r == 6 || r == 2) {
						loadResource(r, 5);
					}
				} else if (bonus[1] == 0 && (r == 4 || r == 2)) {
					loadResource(r, 1);
				}
			}
			if (areaX == 2 && areaY == 3 && bossFightActive && (r == 4 || r == 2)) {
				loadResource(r, 2);
			}
			if (battleActive && r == 4) {
				loadResource(r, 4);
			}
			if (countdownActive && (r == 1 || r == 4 || r == 2)) {
				loadResource(r, 3);
			}
			// Regular image
			Painter.loadImage(r);
		}
	}
}
