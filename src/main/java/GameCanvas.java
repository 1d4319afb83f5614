import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  private static byte[][] frameData;

  /**
   * One row of glyph codes per text index, filled by loadCharacterLibrary. Rows past the loaded
   * count stay null.
   */
  private static short[][] tileData;

  /**
   * Two buffers of 60 codes each. Their used lengths are kept at the same index in
   * textBufferLengths.
   */
  private static short[][] textBuffers = new short[2][60];

  private static int[] textBufferLengths = new int[2];

  /**
   * Holds the last byte read by readNibble, kept between calls so its low nibble can be returned
   * next.
   */
  private static int cvfShort;

  /**
   * bitIndex is 0 when the next readNibble call must read a fresh byte, and 1 when the low nibble
   * of cvfShort is still pending. Reset it to 0 before reading a new stream, or the first nibble
   * will come from the last byte of the previous stream.
   */
  private static byte bitIndex;

  private static boolean soundAllowed = true;

  private static int tickCounter = 0;

  public static int frameCount = 0;

  private static boolean pausedFlag = false;

  private static int[] menuPositions = { 279, 221, 259 };

  private static int scrollX;

  private static int scrollY;

  private static int scrollTargetX;

  private static int scrollTargetY;

  private static Image titleImage;
  private static Image logoImage;
  private static Image splashImage;
  private static Image menuBackImage;
  private static Image menuFrameImage;
  private static Image arrowImage;
  private static Image cursorImage;
  private static Image buttonImage;
  private static Image panelImage;
  private static Image iconImage;
  private static Image flagImage;
  private static Image barImage;

  private static boolean loadingDone = false;

  private static int loadProgress;

  private static int stepDelay = 80;

  private static byte[][] animData;

  private static short[][] animFrames;

  private static int viewX;
  private static int viewY;
  private static int viewWidth;
  private static int viewHeight;

  private static int stateTimer = 0;
  private static int subState = 0;
  private static int stateCounter = 0;

  private static long lastTickTime;

  private static boolean firstRun = true;

  private static boolean needsRepaint = false;

  private static boolean keyLocked = false;

  private static Image pitchImage;
  private static Image goalImage;
  private static Image ballImage;
  private static Image ballShadowImage;

  private static Image[] playerImages;

  private static Image bufferImage = null;

  private static Image overlayImage = null;

  private static Image homeKitImage;
  private static Image awayKitImage;
  private static Image keeperKitImage;

  private static int[] columnX = { 35, 88, 140 };

  /**
   * Read by introSequence in the static block. Static initializers run in textual order, so this
   * field and swayOffsets must stay declared above that block.
   */
  private static int[] liftOffsets = { 16, 14, 5, 1, -3, -2, 2 };

  private static int[] swayOffsets = { 18, 15, -2, 0 };

  private static int frameDuration;

  private static int[][] introSequence;

  private static Player musicPlayer;

  private static int musicIndex;

  private static int introY;

  private static byte[][] sceneData;

  private static short[][] sceneFrames;

  private static int viewportWidth;
  private static int viewportHeight;
  private static int viewportX;
  private static int viewportY;

  private static boolean[] achievementsUnlocked;

  private static boolean[] achievementsShown;

  private static int[] achievementPoints;

  private static Image achievementImage;
  private static Image achievementIconImage;

  private static int achievementIndex;

  private static boolean achievementPopup;

  private static int achievementTimer;

  private static Image popupImage;
  private static Image popupFrameImage;
  private static Image starImage;
  private static Image lockImage;

  private static int popupX;
  private static int popupY;
  private static int popupState;

  private static byte[] groupStarts;

  // every ordering of 0..3
  private static byte[] permutations;

  private static final int[][] formationOffsets;

  private static final int[] barLayout;

  public static final int[] paletteColors;

  private static int paletteCount;

  private static int paletteRowCount;

  private static int paletteHeight;

  private static final int[] defaultScoresA;

  private static final String[] defaultNamesA;

  private static final int[] defaultScoresB;

  private static final String[] defaultNamesB;

  private static int[] teamStringIds;

  private static final int[] layoutStartsA;

  private static final int[] eventTable;

  private static final int[] menuEntries;

  private static final int menuEntryCount;

  private static short[] currentLayout;

  private static int[] actionCodes;

  public static final int[] statusFlags;

  private static short[][] actionSequences;

  private static final int[] frameOffsets;

  private static int selectedAction;

  public static final int[] counters;

  private static MIDlet midlet;

  public static Graphics graphics;

  public static boolean isBusy;

  private static String statusText;

  private static byte language;

  private static boolean initialized;

  private static String titleText;

  private static Image fieldImage;
  private static Image lineImage;
  private static Image netImage;
  private static Image cornerImage;
  private static Image flagPoleImage;
  private static Image benchImage;
  private static Image crowdImage;
  private static Image boardImage;
  private static Image scoreBoxImage;
  private static Image clockImage;
  private static Image arrowLeftImage;
  private static Image arrowRightImage;
  private static Image markerImage;
  private static Image radarImage;

  private static Image[] cardImages;

  private static Image refereeImage;
  private static Image cardYellowImage;
  private static Image cardRedImage;
  private static Image whistleImage;
  private static Image trophyImage;
  private static Image medalImage;
  private static Image cupImage;

  public static Image imgNumbers;

  public static Image[] iconImages;

  private static Image fontImage;
  private static Image smallFontImage;
  private static Image digitImage;
  private static Image signImage;
  private static Image backgroundImage;
  private static Image frameImage;
  private static Image shadowTileImage;

  private static InputStream resourceStream;

  private static int resourceOffset;

  public static byte[] saveBuffer;

  public static byte[] cacheA;

  public static int[] settings;

  private static RecordStore recordStore;

  private static int recordID;

  private static byte saveVersion;

  private static short recordChecksum;

  private static int[][] levelTable;

  private static byte careerStage;

  public static byte currentMode;

  private static int cupMode;
  private static int cupSize;
  private static int teamCount;
  private static int currentLevel;

  private static int[] levelOffsets;

  public static int backgroundStyle;

  private static final int[] imagePairs;

  private static final int[] colorMap;

  private static final int[] menuStringIds;

  public static int currentAim;

  private static byte saveRound;

  public static int screenMode;

  private static int playerCount;

  private static int dialogIndex;

  private static boolean hasPromotion;

  private static int[] ballPath;

  private static String[] teamNames;

  private static String[] hintValues;

  private static Font activeFont;

  public static Font titleFont;

  public static Font smallFont;

  private static byte[] audioBytes;

  public static final byte[] charWidths;

  public static final byte[] charOffsets;

  public static int limitY;

  private static int dragX;
  private static int dragY;

  public static int limitX;

  private static int moveX;
  private static int moveY;
  private static int moveSpeed;

  private static int[] moveQueue;

  private static int pathIndex;
  private static int pathLength;
  private static int pathStep;

  private static short[] pathPoints;

  private static byte[] pathFlags;

  public static byte[] playerStats;

  private static byte[] playerSkills;

  private static int skillIndex;

  private static byte extraData;

  private static boolean completed;

  private static int bonusIndex;

  private static byte[] packedData;

  private static int[] crcTable;

  private static boolean dataLoaded;

  private static boolean dataDirty;

  private static int[] entityFlags;

  public static int screenX;

  private static int hScreen;

  public static int screenY;

  private static int scrollSpeed;

  private static int scrollLimit;

  private static boolean nextState;

  private static short[] textLine;

  private static byte[] dataBuffer2;

  private static String[] menuLabels;

  private static int menuX;

  private static int menuY;

  private static boolean dialogOpen;

  private static int dialogResult;

  private static long startTime;

  private static int selectedItem;

  public static int activePlayer;

  private static int lastPlayer;

  private static int passTarget;

  private static String messageText;

  public static short gameMode;

  public static short gameSubMode;

  private static int goalsHome;

  private static int goalsAway;

  private static String[] resultLines;

  private static int[] scoreBoard;

  private static int halfIndex;

  public static int matchTime;

  private static int matchState;

  public static int matchPeriod;

  private static int[] teamScores;

  private static int[] teamShots;

  public static int[][] teamLineups;

  private static String[] displayNames;

  private static int gridRows;
  private static int gridX;
  private static int gridCols;
  private static int gridY;
  private static int gridStep;

  private static int[] teamFormations;

  private static int cameraX;
  private static int cameraY;
  private static int cameraTargetX;
  private static int cameraTargetY;

  private static int ballOwner;

  public static int ballState;

  public static byte[] pitchMap;
  public static byte[] zoneMap;
  public static byte[] markMap;

  private static int[][] formationTable;

  private static int ballX;
  private static int ballY;
  private static int ballZ;
  private static int ballSpeed;

  private static long pauseStartTime;

  private static int replayIndex;

  private static int replayLength;

  public static int homeScore;
  public static int awayScore;
  public static int homeShots;
  public static int awayShots;

  public static Entity[] entities;

  private static int[] entityOrder;

  private static int entityCount;
  private static int focusIndex;
  private static int focusTimer;

  private static short baseBonus;
  private static short timeBonus;
  private static short goalBonus;

  private static int[] bonusValues;

  private static String[] bonusLabels;

  private static char[] charBuffer;

  private static byte[] inputBuffer;
  private static byte[] outputBuffer;

  public static int frameRate;

  private static int frameDelay;

  private static long deadlineMillis;

  public static int pendingScreen;

  private long lastFrameTime;

  private static boolean repaintPending;

  static {
    int[] lineOffsets = { 16, 12, 2, -8, -12 };
    // Its value is copied into introSequence as the rows are built, so changing frameDuration
    // later does not alter the rows.
    frameDuration = 40;
    // Each row is three value pairs followed by a duration. Two rows carry an eighth value, so
    // code reading a row must not assume a length of 7.
    introSequence = new int[][] {
        { 2, liftOffsets[6], 0, liftOffsets[6], 1, liftOffsets[6], frameDuration },
        { 2, liftOffsets[2], 0, liftOffsets[2], 1, liftOffsets[2], 200 },
        { 2, liftOffsets[1], 0, liftOffsets[1], 1, liftOffsets[1], frameDuration },
        { 2, liftOffsets[0], 0, liftOffsets[0], 1, liftOffsets[0], frameDuration, 2 },
        { -1, swayOffsets[0], -1, swayOffsets[0], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[0], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[1], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[2], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[3], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[0], -1, swayOffsets[0], frameDuration },
        { -1, swayOffsets[0], 5, swayOffsets[1], 5, swayOffsets[0], frameDuration, 1 },
        { -1, swayOffsets[0], 5, swayOffsets[2], 5, swayOffsets[1], frameDuration },
        { 5, swayOffsets[0], 5, swayOffsets[3], 5, swayOffsets[2], frameDuration },
        { 5, swayOffsets[1], 5, swayOffsets[0], 5, swayOffsets[3], frameDuration },
        { 5, swayOffsets[2], 5, swayOffsets[1], 5, swayOffsets[0], frameDuration },
        { 5, swayOffsets[3], 5, swayOffsets[2], 5, swayOffsets[1], frameDuration },
        { 5, swayOffsets[0], 5, swayOffsets[3], 5, swayOffsets[2], frameDuration },
        { 5, swayOffsets[1], 5, swayOffsets[0], 5, swayOffsets[3], frameDuration },
        { 5, swayOffsets[2], 2, liftOffsets[0], 5, swayOffsets[0], frameDuration },
        { 5, swayOffsets[3], 2, liftOffsets[1], 5, swayOffsets[1], frameDuration },
        { 5, swayOffsets[0], 2, liftOffsets[2], 5, swayOffsets[2], frameDuration },
        { 5, swayOffsets[1], 2, liftOffsets[3], 5, swayOffsets[3], frameDuration },
        { 5, swayOffsets[2], 2, liftOffsets[4], 5, swayOffsets[0], frameDuration },
        { 5, swayOffsets[3], 2, liftOffsets[5], 5, swayOffsets[1], frameDuration },
        { 3, liftOffsets[0], 2, liftOffsets[6], 5, swayOffsets[2], frameDuration },
        { 3, liftOffsets[1], 2, liftOffsets[6], 5, swayOffsets[3], frameDuration },
        { 3, liftOffsets[2], 2, liftOffsets[6], 5, swayOffsets[0], frameDuration },
        { 3, liftOffsets[3], 2, liftOffsets[6], 5, swayOffsets[1], frameDuration },
        { 3, liftOffsets[4], 2, liftOffsets[6], 5, swayOffsets[2], frameDuration },
        { 3, liftOffsets[5], 2, liftOffsets[6], 5, swayOffsets[3], frameDuration },
        { 4, liftOffsets[0], 2, liftOffsets[6], 3, liftOffsets[6], frameDuration },
        { 4, liftOffsets[1], 2, liftOffsets[6], 3, liftOffsets[6], frameDuration },
        { 4, liftOffsets[2], 2, liftOffsets[6], 3, liftOffsets[6], frameDuration },
        { 4, liftOffsets[6], 2, liftOffsets[6], 3, liftOffsets[6], 1000 } };
    introY = 178;
    viewportWidth = 240;
    viewportHeight = 240;
    // On a 240x320 screen this gives viewportX = 0 and viewportY = (320 - 240) / 2 = 40.
    viewportX = (240 - viewportWidth) / 2;
    viewportY = (320 - viewportHeight) / 2;
    // Sized 20 to match the 20 entries of achievementPoints. The same index is used across all
    // achievement arrays.
    achievementsUnlocked = new boolean[20];
    achievementsShown = new boolean[20];
    String[] achievementNames = { "\u521d\u51fa\u8305\u5e90", "\u4e00\u9e23\u60ca\u4eba", "\u70b9\u7403\u4e13\u5bb6",
        "\u5e3d\u5b50\u620f\u6cd5", "\u79f0\u9738\u6b27\u6d32", "\u6b27\u6d32\u9876\u5c16",
        "\u4e16\u754c\u51a0\u519b", "\u6b27\u6d32\u51a0\u519b", "\u676f\u8d5b\u4e13\u5bb6",
        "\u9876\u5c16\u56fd\u5bb6\u961f", "\u9876\u5c16\u4ff1\u4e50\u90e8", "\u6cd5\u56fd\u51a0\u519b",
        "\u82f1\u683c\u5170\u51a0\u519b", "\u897f\u73ed\u7259\u51a0\u519b", "\u610f\u5927\u5229\u51a0\u519b",
        "\u6700\u5f3a\u56fd\u5bb6\u961f", "\u6700\u5f3a\u4ff1\u4e50\u90e8", "\u7ecf\u5178\u6218\u5f79",
        "\u4e00\u7403\u6210\u540d", "\u4efb\u610f\u7403\u4e13\u5bb6" };
    // One value per achievement, at the same index as achievementsUnlocked.
    achievementPoints = new int[] { 100, 300, 200, 300, 800, 600, 500, 500, 400, 400, 400, 700, 700, 700, 700, 600,
        600, 500, 500, 500 };
    achievementPopup = false;
    String[] debugLabels = { "Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine",
        "D. Elements", "D. Fx", "D. Interface" };
    groupStarts = new byte[] { 0, 9, 15 };
    permutations = new byte[] { 1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2 };
    formationOffsets = new int[][] { { 49, 0, -23, 0, -2, 0, -19, 0, -1 }, { 54, 22, -5, 7, -5, 19, -3, 5, -1 },
        { 50, 12, 22, 12, 1, 8, 18, 6, 8 }, { 52, -12, 22, -12, 1, -8, 18, -6, 8 },
        { 53, -22, -5, -7, -5, -19, -3, -5, -1 } };
    barLayout = new int[] { 156, 0, 16 };
    // With 4 colours, paletteRowCount = 1 + 4 + 1 = 6 and paletteHeight = 166 + 6 + 12 = 184.
    paletteCount = (paletteColors = new int[] { 13421772, 15658734, 7829367, 11184810 }).length;
    paletteRowCount = 1 + paletteCount + 1;
    paletteHeight = 166 + paletteRowCount + 12;
    // Each score is paired by index with defaultNamesA. The A scores run upward and the B scores
    // run downward.
    defaultScoresA = new int[] { 122, 221, 318, 461, 650 };
    defaultNamesA = new String[] { "Kim", "Leo", "Max", "Ned", "Oli" };
    defaultScoresB = new int[] { 21499, 15420, 13602, 10513, 8250 };
    defaultNamesB = new String[] { "Pat", "Quinn", "Ray", "Sam", "Tom" };
    teamStringIds = new int[] { 174, 180, 178, 170, 171, 175, 167, 183, 168, 179, 167, 182, 181, 173, 184, 172, 169,
        177 };
    layoutStartsA = new int[] { 429, 1, 221, 3, 224, 3 };
    // This table is read as pairs. Its pair count, 26 >> 1 = 13, is stored into actionSequences.
    eventTable = new int[] { 203, 1, 204, 1, 205, 1, 206, 1, 207, 1, 208, 1, 209, 1, 210, 1, 211, 2, 213, 1, 214, 2,
        216, 2, 218, 1 };
    // This table is read as pairs, so the count is 10 >> 1 = 5.
    menuEntryCount = (menuEntries = new int[] { -1, 0, 417, 0, 20, 0, 21, 0, 22, 1 }).length >> 1;
    currentLayout = new short[] { 157, -1, 352, 337, -1, 64, 141, -1, 88, 142, -1, 2456, 57, -1, 112, 147, -1, 4728,
        299, -1, 192, 166, -1, 224, 159, -1, 368, 0, -1, 336, 121, -1, 384, 242, -1, 2, 243, -1, 0, 139, 267, 1, 101,
        102, 33, 418, 419, 97, 123, 426, 129, 341, 342, 161, 356, 358, 193, 303, -1, 80, 48, -1, 688, 47, -1,
        704, 262, -1, 48, 144, -1, 16792, 143, -1, 18840, 145, -1, 20888, 146, -1, 22936, 291, -1, 400, 259, -1,
        0, 287, -1, 652, 244, -1, 2684, 245, -1, 12940, 246, -1, 14988, 247, -1, 17036, 248, -1, 19084, 55, -1,
        2684, 287, -1, 496, 55, -1, 512, 92, -1, 4748, 91, -1, 6796, 414, -1, 8828, 415, -1, 10876, 86, -1,
        12940, 87, -1, 14988, 88, -1, 17036, 89, -1, 19084, 294, -1, 592, 328, -1, 480, 149, -1, 10872, 150, -1,
        14968, 298, -1, 257, 219, 240, 225, 229, 240, 97, 261, -1, 896, 120, -1, 912, 140, -1, 240, 82, -1, 272,
        230, -1, 256, 141, -1, 288, 185, -1, 320, 227, -1, 304, 324, -1, 2, 321, -1, 976, 124, -1, 720, 339, -1,
        2, 262, -1, 784, 41, -1, 1152, 263, -1, 752, 162, -1, 768, 304, -1, 80, 313, -1, 672, 384, -1, 176, 357,
        -1, 624, 295, -1, 560, 251, -1, 560, 265, -1, 800, -1, -1, 0, 241, -1, 8228, 240, -1, 8228, 340, 240,
        65, 10, -1, 1024, 151, -1, -19848, 330, -1, 1040, 138, -1, 1168, 30, -1, 1120, 12, -1, -31632, 154, -1,
        0, 152, -1, 25784, 315, -1, 1216, 152, -1, 1216, 294, -1, 1264, 108, -1, 289, 118, -1, 321, 110, -1,
        353, 115, -1, 385, 117, -1, 417, 111, -1, 449, 113, -1, 1248, 116, -1, 0, 154, -1, 2, -1, -1, -32768,
        -1, -1, 656, 152, -1, 1200, 365, -1, 1280, 148, -1, 8280, 153, -1, 7448, -1, -1, 1312, 1002, -1, 1344,
        1008, -1, 1376 };
    actionCodes = new int[] { 2, 23, 24, 25, 26, 5, 104, 13, 16, 17, 48, 49, 83,
        54, 105, 87, 81, 85, 84 };
    statusFlags = new int[] { 1, 3, 0, 3, 0, 2, 0, 2, 1, 2, 0, 5,
        0, 2, 1, 2, 1, 12, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16, 0, 16 };
    // In rows that start with -1, the middle value is a count. Two of these counts are derived
    // from table lengths (13 from eventTable, 3 from layoutStartsA), so they follow those tables
    // when pairs are added.
    actionSequences = new short[][] { { 78, 77 },
        { 1, 26, 103, 107, 108, 53, 6, 7, 10 }, { 0, 1, 26, 103, 53, 6, 7, 10 },
        { 1, 26, 8, 103, 53, 6, 7, 10 }, { 0, 1, 26, 8, 103, 53, 6, 7, 10 },
        { 2, 3, 4, 105, 87, 80 }, { 24, 23, 25 }, { 13, 14, 16, 17 },
        { 13, 14, 18 }, { 19, 20, 21, 22 }, { 14, 50, 51 }, { 14 },
        { 13, 14, 79, 52, 54 }, { 11, 12 }, { 61, 62, 63, 82, 6, 7, 65, 10 },
        { 61, 6, 65, 10 }, { 61, 64, 6, 65, 10 }, { 61, 6, 65, 10 },
        { 61, 62, 86, 82, 6, 7, 66, 65, 10 }, { 61, 62, 63, 6, 7, 66, 65, 10 },
        { 79, 52 }, { 50, 51, 79, 52 }, { 79 }, { 20, 21 },
        { 61, 63, 67, 68, 65, 10 }, { 0, 61, 63, 67, 68, 65, 10 },
        { 69, 67, 68, 22 }, { 70, 72, 67, 68, 22 }, { 70, 72, 22 }, { 27, 28 },
        { 36, 37 }, { 29, 37 }, { 29, 35 }, { 40, 41 }, { 38, 39 },
        { 42, 43, 44, 45 }, { 30, 31, 32, 33, 34 }, { 46, 47 }, { 74, 47, 22 },
        { 73, 74, 47, 22 }, { 48, 49, 81 }, { 71, 72, 84, 22 },
        { 55, 56, 57, 9 }, { 55, 56, 57 },
        { -1, (short) (eventTable.length >> 1), 58 },
        { -1, 18, 59 },
        { -1, (short) (layoutStartsA.length >> 1), 60 }, { 83, 84, 85 },
        { -1, 4, 88 }, { 89, 90 }, { 91, 92, 93, 94, 95, 96, 98, 97, 99 },
        { -1, 8, 100 }, { 70, 102, 67, 68, 22 }, { 102, 67, 68, 22 },
        { 5, 104 }, { -1, 5, 100 } };
    frameOffsets = new int[] { 92, 91, 86, 87, 88, 89, 414, 415, 249, 244, 245, 246, 247, 248,
        353, 351 };
    counters = new int[10];
    iconImages = new Image[2];
    levelTable = new int[][] { { 16430, 1256 }, { 17686, 1478 }, { 19164, 1835 }, { 19164, 1835 }, { 19164, 1835 },
        { 19164, 1835 }, { 13334, 1282 }, { 14616, 1814 }, { 7514, 1731 }, { 5574, 1940 }, { 11020, 2314 },
        { 9245, 1775 }, { 9245, 1775 }, { 9245, 1775 }, { 25506, 1652 }, { 27158, 2179 } };
    backgroundStyle = -1;
    imagePairs = new int[] { 0, 286, 1, 246, 2, 245, 3, 248, 4, 247, 5, 56 };
    colorMap = new int[] { 15654161, 3394781, 1162086, 16720435 };
    menuStringIds = new int[] { 257, 258, 252, 256, 255, 253, 254 };
    // One entry per possible byte value.
    charWidths = new byte[256];
    charOffsets = new byte[256];
    // These start at -1, which no array index takes.
    selectedItem = -1;
    activePlayer = -1;
    lastPlayer = -1;
    teamScores = new int[2];
    teamShots = new int[2];
    // Both rows are null until they are assigned.
    teamLineups = new int[2][];
    displayNames = new String[4];
    teamFormations = new int[2];
    ballOwner = -1;
    formationTable = new int[2][];
    pendingScreen = -1;
    repaintPending = false;
  }

  /**
   * Reads a table of short rows: a row count, then for each row its length and its values, all as
   * DataInputStream.readShort reads them. Any failure is caught and not rethrown.
   */
  private static void loadCharacterLibrary(String path) {

    InputStream stream = null;
    DataInputStream dataStream = null;

    try {
      // The class is used only to locate the resource. A path without a leading '/' resolves
      // relative to that class's package. If the resource is missing, the stream is null and the
      // first readShort throws, so tileData keeps its previous value.
      stream = ((Object) EffectPlayer.instance).getClass().getResourceAsStream(path);
      dataStream = new DataInputStream(stream);

      short count = dataStream.readShort();
      // The row array is fixed at 430. A count above 430 throws out of bounds, which is caught. In
      // that case tileData has already been replaced and holds only the rows read so far.
      tileData = new short[430][];

      for (int i = 0; i < count; i++) {
        short num = dataStream.readShort();
        tileData[i] = new short[num];
        for (int j = 0; j < num; j++)
          tileData[i][j] = dataStream.readShort();
      }
      new StringBuffer().append(path).append(" load String Index Over....")
          .toString();
    } catch (Throwable e) {
      new StringBuffer().append("error in chCharacterLibLoad")
          .append(e.toString()).toString();
    } finally {
      try {
        // Both streams are closed, each guarded against null, because either may be unset when the
        // try block fails early.
        if (stream != null)
          stream.close();
        if (dataStream != null)
          dataStream.close();
      } catch (Throwable e) {
        System.out.println(new StringBuffer()
            .append("error in close").append(e.toString()).toString());
      }
    }
  }

  // Returns the high nibble of a freshly read byte, then its low nibble on the next call.
  private static byte readNibble(InputStream paramInputStream)
      throws IOException {
    if (bitIndex == 0) {
      cvfShort = paramInputStream.read();
      bitIndex = 1;
      // At end of stream read() returns -1, so both nibbles then come out as 15.
      return (byte) ((cvfShort & 0xf0) >> 4);
    }
    bitIndex = 0;
    return (byte) (cvfShort & 0xf);
  }

  /**
   * Draws text row index at x, y using Graphics anchor bits in align. The summed glyph width is
   * only trusted when the text has a single line.
   */
  public static void drawAlignedText(int index, int x, int y, int align, int color) {
    graphics.setColor(color);

    int dst_x = x, dst_y = y;
    int index2 = index;
    int line = 0;

    // The row must already be loaded. A null row throws NullPointerException.
    int length = tileData[index2].length;
    int width = 0;

    // a 0 entry breaks the line; codes below 72 are half-width glyphs
    for (int i = 0; i < length; i++) {
      if (tileData[index2][i] == 0) {
        line++;
        continue;
      }
      if (tileData[index2][i] < 72) {
        width += 6;
        continue;
      }
      width += 12;
    }

    // The line count is breaks + 1, so an empty row still counts as one line of 13 pixels.
    line++;

    // 0x42 covers VCENTER and BASELINE, and both lift the block by half its height. Since * binds
    // tighter than >>, 3 lines give 39 >> 1 = 19.
    if ((align & 0x42) != 0) {
      dst_y -= line * 13 >> 1;
    } else if ((align & 0x20) != 0) {
      // 0x20 is BOTTOM: the block is lifted by its full height, 13 pixels per line.
      dst_y -= line * 13;
    }

    // 0x1 is HCENTER. For multi-line text the summed width spans every line, so measureIndexWidth
    // is used instead. For example, one half-width and one full glyph give 6 + 12 = 18, which
    // shifts x left by 9.
    if ((align & 0x1) != 0) {
      if (line > 1) {
        dst_x -= measureIndexWidth(index2) >> 1;
      } else {
        dst_x -= width >> 1;
      }
    } else if ((align & 0x8) != 0) {
      if (line > 1) {
        dst_x -= measureIndexWidth(index2);
      } else {
        dst_x -= width;
      }
    }
    // Anchors without any of these bits draw from x, y unchanged.
    drawCharRow(index2, dst_x, dst_y);
  }

}
