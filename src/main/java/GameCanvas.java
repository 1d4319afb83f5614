import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * This is the single canvas for the whole game. Each paint call is one frame: it derives key edges
 * and taps, runs the exit handler of the old state and the entry handler of the new one when
 * nextState changes, updates the current state, draws the popup and finishes the frame. All game
 * state is static.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // Built-in font: per glyph the horizontal and vertical stroke counts, then (x, y, length) triples
    /**
     * Each glyph entry holds the two point counts in bytes 0 and 1, followed by 3 bytes per point.
     */
  private static byte[][] glyphs;

  /**
   * One row of glyph codes per text index, filled by loadCharacterLibrary. Rows past the loaded
   * count stay null.
   */
    // Strings as sequences of glyph indices; 0 is a line break
  private static short[][] strings;

  /**
   * Two buffers of 60 codes each. Their used lengths are kept at the same index in
   * textBufferLengths.
   */
    // Two text buffers composed at runtime, with their current lengths
  private static short[][] textBuffers = new short[2][60];

  private static int[] slotCounts = new int[2];

  /**
   * Holds the last byte read by readNibble, kept between calls so its low nibble can be returned
   * next.
   */
  private static int nibbleByte;

  /**
   * bitIndex is 0 when the next readNibble call must read a fresh byte, and 1 when the low nibble
   * of nibbleByte is still pending. Reset it to 0 before reading a new stream, or the first nibble
   * will come from the last byte of the previous stream.
   */
  private static byte bitIndex;

  private static boolean firstRun = true;

  private static int tickCounter = 0;

  public static int selectionText = 0;

  private static boolean paused = false;

  private static int[] menuPositions = { 279, 221, 259 };

  private static int cursorX2;

  private static int slideOffset;

  private static int scrollTargetX;

  private static int scrollTargetY;

  private static Image backgroundImage2;
  private static Image logoImage;
  private static Image frameImage;
  private static Image iconImage2;
  private static Image bgImage2;
  private static Image arrowImage;
  private static Image cursorImage;
  private static Image buttonImage;
  private static Image panelImage;
  private static Image iconImage;
  private static Image flagImage;
  private static Image spareBarImage;

  private static boolean loadingDone = false;

  private static int scrollY;

  private static int stepDelay = 80;

  private static byte[][] animData;

  private static short[][] animFrames;

  private static int screenWidth;
  private static int screenHeight;
  private static int viewWidth;
  private static int viewHeight;

  private static int animationTimer = 0;
  private static int subState = 0;
  private static int stateCounter = 0;

  private static long startTime;

  private static boolean spareFirstRun = true;

  private static boolean dialogOpen = false;

  private static boolean keyLocked = false;

  private static Image splashImage;
  private static Image splashOverlay;
  private static Image iconFrame;
  private static Image ballShadowImage;

  private static Image[] digitImages;

  private static Image bufferImage = null;

  private static Image overlayImage = null;

  private static Image homeKitImage;
  private static Image awayKitImage;
  private static Image keeperKitImage;

    /**
     * Horizontal centres of the three logo columns, relative to offsetX.
     */
  private static int[] menuX = { 35, 88, 140 };

  /**
   * Read by introSequence in the static block. Static initializers run in textual order, so this
   * field and swayOffsets must stay declared above that block.
   */
  private static int[] liftOffsets = { 16, 14, 5, 1, -3, -2, 2 };

  private static int[] swayOffsets = { 18, 15, -2, 0 };

  private static int frameDuration;

  private static int[][] logoLayout;

  private static int listStart;

  private static int characterCount = 80;

  private static byte[][] sceneData;

  private static short[][] sceneFrames;

  private static int viewportWidth;
  private static int viewportHeight;
  private static int viewportX;
  private static int viewportY;

  private static boolean[] flags;

  private static Image achievementImage;
  private static Image achievementIconImage;

  private static int honorFrame;

  private static boolean achievementActive;

  private static int honorIndex;

  private static Image popupImage;
  private static Image popupFrameImage;
  private static Image starImage;
  private static Image lockImage;

  private static int cursorY;
  private static int popupY;
  private static int popupState;

  private static byte[] blockIndex;

  // every ordering of 0..3
  private static byte[] roundSeeds;

    // Per axis: label text id, direction and label offset pairs for each radar size
  private static final int[][] radarAxes;

  private static final int[] barLayout;

  public static final int[] palette;

  private static int paletteCount;

  private static int paletteRowCount;

  private static int paletteHeight;

  private static final int[] altValuesA;

  private static final String[] defaultNamesA;

  private static final int[] altValuesB;

  private static final String[] defaultNamesB;

  private static int[] teamStringIds;

  private static final int[] layoutStartsA;

  private static final int[] eventTable;

  private static final int[] boundsTable;

  private static final int boundsCount;

    // Three shorts per item: text id, value base, flags (bit 15 disabled, bits 4-10 level, bit 0 has value)
  private static short[] menuItems;

  private static int[] demoLockedIds;

  public static final int[] statusFlags;

  private static short[][] actionSequences;

  private static final int[] frameOffsets;

  private static int clipOffset;

    /**
     * Beyond the slots named in paint, keys[2] is the repeat countdown, [3] the set of keys not
     * held, [7] the last pressed set, [8] the number of frames without a press and [9] a set
     * cleared as keys are released.
     */
  public static final int[] keyStates;

  /**
   * The keys as the match's players read them, side by side: entry 2 * k + side holds keys[k] of
   * that side. updateMatch fills the local side's entries before each match frame and clears the
   * other side's.
   */
  public static final int[] sideKeys = new int[20];

  private static MIDlet midlet;

  public static Graphics graphics;

  public static boolean isBusy;

  // true when people drive both sides; otherwise the side that is not playerIndex is the CPU
  public static boolean twoPlayer;

  private static String demoUrl;

  private static byte careerStage;

  private static boolean upSell;

  private static String titleText;

  private static Image backgroundImage;
  private static Image lineImage;
  private static Image netImage;
  private static Image cornerImage;
  private static Image flagPoleImage;
  private static Image benchImage;
  private static Image crowdImage;
  public static Image boardImage;
  private static Image scoreBoxImage;
  private static Image clockImage;
  private static Image arrowLeftImage;
  private static Image arrowRightImage;
  private static Image markerImage;
  private static Image radarImage;

  private static Image[] kitImages;

  private static Image refereeImage;
  private static Image cardYellowImage;
  private static Image cardRedImage;
  private static Image whistleImage;
  private static Image trophyImage;
  private static Image medalImage;
  private static Image cupImage;

  public static Image imgNumbers;

  public static Image[] iconImages;

  private static Image bgImage;
  private static Image smallFontImage;
  private static Image digitImage;
  private static Image signImage;
  private static Image spareBackgroundImage;
  private static Image spareFrameImage;
  private static Image shadowTileImage;

  private static InputStream resourceStream;

  private static int resourceOffset;

  public static byte[] dataBuffer;

  public static byte[] dataBuffer2;

  public static int[] settings;

  private static RecordStore recordStore;

    /**
     * Bits 1, 2 and 4 are set by a title win, a first single-match win and finishing the round-31
     * challenge.
     */
  private static int unlockFlags;

  private static byte gameMode2;

  private static short checksum;

  private static int[][] levelTable;

    /**
     * Bits 1, 2, 4 and 8 mark saved league, cup, sc and uefa records. Bit 0x10 is cleared when the
     * stored config belongs to another version.
     */
  private static byte saveFlags;

  public static byte currentMode;

  private static int cupSize;
  private static int leagueSize;
  private static int specialCupSize;
  private static int uefaSize;

  private static int[] levelOffsets;

  public static int backgroundStyle;

  private static final int[] keyMap;

  private static final int[] colorMap;

  private static final int[] menuStringIds;

  public static int currentAim;

  private static byte saveRound;

  public static int screenMode;

  private static int sparePlayerCount;

  private static int dialogIndex;

  private static boolean isLoading;

    // Seven values per region; entries 5 and 6 are the clip top and height
  private static int[] dialogLayout2;

  private static String[] spareTeamNames;

  private static String[] hintValues;

  public static SpriteAnimation dialogFont;

  public static SpriteAnimation titleFont;

  public static SpriteAnimation smallFont;

  public static byte[] audioBytes;

  public static final byte[] dialogCharMap;

  public static final byte[] titleCharMap;

  public static int barHeight;

  private static int userTeam;
  private static int roundIndex;

  public static int totalRounds;

  private static int groupRounds;
  private static int moveY;
  private static int moveSpeed;

    /**
     * Each team has 3 ints. The third is an attribute word whose low five 4-bit fields weight
     * shootouts.
     */
  private static int[] teamList;

  private static int tableSize;
  private static int extraEntrants;
  private static int listLimit;

    // standings, 7 shorts per row: points, wins, draws, losses, scored, conceded, difference
    /**
     * Knockout rounds use 3 shorts per team. League and group rounds use 7.
     */
  private static short[] entries;

  private static byte[] bracket;

    /**
     * Each fixture takes two bytes, home team then away team.
     */
  public static byte[] fixtures;

  private static byte[] roundResults;

  private static int fixtureCount;

    /**
     * Bit 1 means groups and bit 2 group and head-to-head data. Bit 4 means two legs, and bit 8 is
     * toggled each league round while bit 4 is set. Bit 0x20 means the bracket is saved.
     */
  private static byte formatFlags;

  private static boolean competitionOver;

  private static int levelCount2;

  private static byte[] headToHead;

  private static int[] fixtureOrder;

  private static boolean upperLeague;

  private static boolean leagueChange;

  private static int[] playerRecords;

  public static int bannerTimer;

  private static int hScreen;

  public static int screenY;

  private static int scrollSpeed = 80;

  private static int scrollLimit;

  private static boolean spareNextState;

  private static short[] currentLayout;

  private static byte[] spareDataBuffer2;

  private static String[] menuLabels;

  private static int cursorPos;

  private static int menuY;

  private static boolean spareDialogOpen;

  private static int dialogResult;

  private static long stateStack;

  private static int hintTimer;

  public static int screenId;

  private static int nextState;

  private static int animFrame;

  private static String pendingText;

  public static short gameMode;

  public static short pendingMode;

  private static int animationStep;

  private static String[] nameTable;

  private static int[] detailValues;

  public static int playerIndex;

  public static int matchTime;

  private static int pageBase;

  public static int awaySide;

  private static int[] levelStates;

  private static int[] aimIndices;

  public static int[][] teamInfo;

  private static String[] teamNames;

  private static int gridRows;
  private static int gridX;
  private static int gridCols;
  private static int gridY;
  private static int gridStep;

  private static int[] kitChoice;

  private static int kitCounter;
  private static int scrollStart;
  private static int scrollEnd;
  private static int highlightColor;

  private static int swapSlot;

    /**
     * 0 or 1 is set by the state's own handling, and -1 means not set.
     */
  public static int menuState;

  public static byte[] formationDigits;
  public static byte[] formationVariants;
  public static byte[] markMap;

  private static int[][] formationSlots;

  private static int ballX;
  private static int titleY;
  private static int headerY;
  private static int textHeight;

  private static long pauseStartTime;

  public static int rightSoftKey;

  public static int leftSoftKey;

  public static int homeScore;
  public static int awayScore;
  public static int homeShots;
  public static int awayShots;

  public static Actor[] players;

  private static int[] entityOrder;

  private static int kickIndex;
  private static int difficulty;
  private static int challengeScore;

  private static short baseBonus;
  private static short timeBonus;
  private static short goalBonus;

  private static int[] customAttributes;

  private static String[] codeNames;

  private static char[] charBuffer;

  private static byte[] cachedPanel;
  private static byte[] cachedPlayers;

  public static int frameTick;

  private static int frameRate = 10;

  private static long endTime;

  public static int dialogFlags;

  private long lastFrameTime;

  private static boolean initialized;

  static {
    int[] lineOffsets = { 16, 12, 2, -8, -12 };
    // Its value is copied into introSequence as the rows are built, so changing frameDuration
    // later does not alter the rows.
    frameDuration = 40;
    // Each row is three value pairs followed by a duration. Two rows carry an eighth value, so
    // code reading a row must not assume a length of 7.
    logoLayout = new int[][] {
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
    characterCount = 178;
    viewportWidth = 240;
    viewportHeight = 240;
    // On a 240x320 screen this gives viewportX = 0 and viewportY = (320 - 240) / 2 = 40.
    viewportX = (240 - viewportWidth) / 2;
    viewportY = (320 - viewportHeight) / 2;
    // Sized 20 to match the 20 entries of achievementScores. The same index is used across all
    // achievement arrays.
    flags = new boolean[20];
    achievedBonus = new boolean[20];
    String[] achievementNames = { "\u521d\u51fa\u8305\u5e90", "\u4e00\u9e23\u60ca\u4eba", "\u70b9\u7403\u4e13\u5bb6",
        "\u5e3d\u5b50\u620f\u6cd5", "\u79f0\u9738\u6b27\u6d32", "\u6b27\u6d32\u9876\u5c16",
        "\u4e16\u754c\u51a0\u519b", "\u6b27\u6d32\u51a0\u519b", "\u676f\u8d5b\u4e13\u5bb6",
        "\u9876\u5c16\u56fd\u5bb6\u961f", "\u9876\u5c16\u4ff1\u4e50\u90e8", "\u6cd5\u56fd\u51a0\u519b",
        "\u82f1\u683c\u5170\u51a0\u519b", "\u897f\u73ed\u7259\u51a0\u519b", "\u610f\u5927\u5229\u51a0\u519b",
        "\u6700\u5f3a\u56fd\u5bb6\u961f", "\u6700\u5f3a\u4ff1\u4e50\u90e8", "\u7ecf\u5178\u6218\u5f79",
        "\u4e00\u7403\u6210\u540d", "\u4efb\u610f\u7403\u4e13\u5bb6" };
    // One value per achievement, at the same index as achievementsUnlocked.
    achievementScores = new int[] { 100, 300, 200, 300, 800, 600, 500, 500, 400, 400, 400, 700, 700, 700, 700, 600,
        600, 500, 500, 500 };
    achievementActive = false;
    String[] debugLabels = { "Update", "Display", "U. Coach", "U. Steering", "U. Players", "D. Engine",
        "D. Elements", "D. Fx", "D. Interface" };
    blockIndex = new byte[] { 0, 9, 15 };
    roundSeeds = new byte[] { 1, 2, 3, 0, 0, 1, 2, 3, 2, 0, 1, 3, 0, 2, 3, 1, 2, 1, 0, 3, 1, 0, 3, 2 };
    radarAxes = new int[][] { { 49, 0, -23, 0, -2, 0, -19, 0, -1 }, { 54, 22, -5, 7, -5, 19, -3, 5, -1 },
        { 50, 12, 22, 12, 1, 8, 18, 6, 8 }, { 52, -12, 22, -12, 1, -8, 18, -6, 8 },
        { 53, -22, -5, -7, -5, -19, -3, -5, -1 } };
    barLayout = new int[] { 156, 0, 16 };
    // With 4 colours, paletteRowCount = 1 + 4 + 1 = 6 and paletteHeight = 166 + 6 + 12 = 184.
    paletteCount = (palette = new int[] { 13421772, 15658734, 7829367, 11184810 }).length;
    paletteRowCount = 1 + paletteCount + 1;
    paletteHeight = 166 + paletteRowCount + 12;
    // Each score is paired by index with defaultNamesA. The A scores run upward and the B scores
    // run downward.
    altValuesA = new int[] { 122, 221, 318, 461, 650 };
    defaultNamesA = new String[] { "Kim", "Leo", "Max", "Ned", "Oli" };
    altValuesB = new int[] { 21499, 15420, 13602, 10513, 8250 };
    defaultNamesB = new String[] { "Pat", "Quinn", "Ray", "Sam", "Tom" };
    teamStringIds = new int[] { 174, 180, 178, 170, 171, 175, 167, 183, 168, 179, 167, 182, 181, 173, 184, 172, 169,
        177 };
    layoutStartsA = new int[] { 429, 1, 221, 3, 224, 3 };
    // This table is read as pairs. Its pair count, 26 >> 1 = 13, is stored into actionSequences.
    eventTable = new int[] { 203, 1, 204, 1, 205, 1, 206, 1, 207, 1, 208, 1, 209, 1, 210, 1, 211, 2, 213, 1, 214, 2,
        216, 2, 218, 1 };
    // This table is read as pairs, so the count is 10 >> 1 = 5.
    boundsCount = (boundsTable = new int[] { -1, 0, 417, 0, 20, 0, 21, 0, 22, 1 }).length >> 1;
    menuItems = new short[] { 157, -1, 352, 337, -1, 64, 141, -1, 88, 142, -1, 2456, 57, -1, 112, 147, -1, 4728,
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
    demoLockedIds = new int[] { 2, 23, 24, 25, 26, 5, 104, 13, 16, 17, 48, 49, 83,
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
    keyStates = new int[10];
    iconImages = new Image[2];
    levelTable = new int[][] { { 16430, 1256 }, { 17686, 1478 }, { 19164, 1835 }, { 19164, 1835 }, { 19164, 1835 },
        { 19164, 1835 }, { 13334, 1282 }, { 14616, 1814 }, { 7514, 1731 }, { 5574, 1940 }, { 11020, 2314 },
        { 9245, 1775 }, { 9245, 1775 }, { 9245, 1775 }, { 25506, 1652 }, { 27158, 2179 } };
    backgroundStyle = -1;
    keyMap = new int[] { 0, 286, 1, 246, 2, 245, 3, 248, 4, 247, 5, 56 };
    colorMap = new int[] { 15654161, 3394781, 1162086, 16720435 };
    menuStringIds = new int[] { 257, 258, 252, 256, 255, 253, 254 };
    // One entry per possible byte value.
    dialogCharMap = new byte[256];
    titleCharMap = new byte[256];
    // These start at -1, which no array index takes.
    hintTimer = -1;
    screenId = -1;
    nextState = -1;
    levelStates = new int[2];
    aimIndices = new int[2];
    // Both rows are null until they are assigned.
    teamInfo = new int[2][];
    teamNames = new String[4];
    kitChoice = new int[2];
    swapSlot = -1;
    formationSlots = new int[2][];
    dialogFlags = -1;
    initialized = false;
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
      stream = ((Object) MusicMidlet.instance).getClass().getResourceAsStream(path);
      dataStream = new DataInputStream(stream);

      short count = dataStream.readShort();
      // The row array is fixed at 430. A count above 430 throws out of bounds, which is caught. In
      // that case tileData has already been replaced and holds only the rows read so far.
      strings = new short[430][];

      for (int i = 0; i < count; i++) {
        short num = dataStream.readShort();
        strings[i] = new short[num];
        for (int j = 0; j < num; j++)
          strings[i][j] = dataStream.readShort();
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
      nibbleByte = paramInputStream.read();
      bitIndex = 1;
      // At end of stream read() returns -1, so both nibbles then come out as 15.
      return (byte) ((nibbleByte & 0xf0) >> 4);
    }
    bitIndex = 0;
    return (byte) (nibbleByte & 0xf);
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
    int length = strings[index2].length;
    int width = 0;

    // a 0 entry breaks the line; codes below 72 are half-width glyphs
    for (int i = 0; i < length; i++) {
      if (strings[index2][i] == 0) {
        line++;
        continue;
      }
      if (strings[index2][i] < 72) {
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

    // 0x1 is HCENTER. For multi-line text the summed width spans every line, so stringWidth
    // is used instead. For example, one half-width and one full glyph give 6 + 12 = 18, which
    // shifts x left by 9.
    if ((align & 0x1) != 0) {
      if (line > 1) {
        dst_x -= stringWidth(index2) >> 1;
      } else {
        dst_x -= width >> 1;
      }
    } else if ((align & 0x8) != 0) {
      if (line > 1) {
        dst_x -= stringWidth(index2);
      } else {
        dst_x -= width;
      }
    }
    // Anchors without any of these bits draw from x, y unchanged.
    drawStringAt(index2, dst_x, dst_y);
  }
    private static byte characterLibState;
    // Draw glyph strokes with drawLine instead of fillRect
    private static boolean useDrawLine = true;
    private static boolean enabledFlag = false;
    private static boolean activeFlag = false;
    private static byte[][] characterGlyphs;
    private static short[][] characterStrings;
    private static int offsetX;
    private static int offsetY;
    private static int splashFrame = 0;
    private static int splashTick = 0;
    private static int splashStep = 0;
    private static Image gradeImage;
    private static Image soundAskImage;
    private static Image[] logoImages;
    private static Image transImage1 = null;
    private static Image transImage2 = null;
    private static Player player;
    private static int splashState;
    public static int menuChoice;
    public static int soundChoice;

    private static void drawStringAt(int index, int x, int y) {
        int dx = 0;
        int dy = 0;
        try {
            int length = strings[index].length;
            for (int i = 0; i < length; i++) {
                if (strings[index][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    drawGlyph(strings[index][i], x + dx, y + dy);
                    // Glyph indices below 72 advance 6 pixels and all others advance 12. Measuring
                    // and drawing must use the same split or alignment drifts.
                    if (strings[index][i] < 72) {
                        dx += 6;
                    } else {
                        dx += 12;
                    }
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chDrawStringIndex ").append(t.toString()).toString());
            return;
        }
    }

    public static void drawString(int index, int x, int y, int anchor, int region, int color) {
        graphics.setColor(color);
        int clipY;
        int clipHeight;
        // Region -1 means the whole 240x320 screen. Otherwise the clip band comes from that
        // region's seventh-sized slot.
        if (region == -1) {
            clipY = 0;
            clipHeight = 320;
        } else {
            int base = region * 7;
            clipY = dialogLayout2[base + 5];
            clipHeight = dialogLayout2[base + 6];
        }
        graphics.setClip(0, clipY, 240, clipHeight);
        int lines = 0;
        int length = strings[index].length;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                lines++;
            } else if (strings[index][i] < 72) {
                width += 6;
            } else {
                width += 12;
            }
        }
        lines++;
        // Anchor bits follow Graphics: 0x42 is VCENTER or BASELINE and lifts by half the block
        // height, 0x20 is BOTTOM and lifts by the full height. Example: 3 lines gives 39 pixels,
        // so VCENTER lifts y by 19.
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        // Bit 1 is HCENTER and bit 8 is RIGHT. A multi-line string is aligned by its widest line;
        // a single line uses the summed advances.
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= stringWidth(index) >> 1;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= stringWidth(index);
            } else {
                x -= width;
            }
        }
        drawStringAt(index, x, y);
        // The clip is restored to the full screen, not to whatever clip was set before this call.
        graphics.setClip(0, 0, 240, 320);
    }

    public static void drawBuffer(int buffer, int x, int y, int anchor, int color) {
        int lines = 0;
        int length = slotCounts[buffer];
        int dx = 0;
        int dy = 0;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                lines++;
            } else if (textBuffers[buffer][i] < 72) {
                width += 6;
            } else {
                width += 12;
            }
        }
        lines++;
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= bufferWidth(buffer) >> 1;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= bufferWidth(buffer);
            } else {
                x -= width;
            }
        }
        // Unlike drawString, this sets no clip and uses whatever clip is current.
        graphics.setColor(color);
        try {
            for (int i = 0; i < length; i++) {
                if (textBuffers[buffer][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    drawGlyph(textBuffers[buffer][i], x + dx, y + dy);
                    if (textBuffers[buffer][i] < 72) {
                        dx += 6;
                    } else {
                        dx += 12;
                    }
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chPurposeStringIndexDraw ").append(t.toString())
                    .toString());
            return;
        }
    }

    public static void appendString(int buffer, int index) {
        int length = strings[index].length;
        for (int i = 0; i < length; i++) {
            // Buffers hold 60 glyphs. Appending past that throws ArrayIndexOutOfBoundsException,
            // and textLengths is not updated for that call.
            textBuffers[buffer][slotCounts[buffer] + i] = strings[index][i];
        }
        slotCounts[buffer] += length;
    }

    public static void appendChar(int buffer, int value) {
        textBuffers[buffer][slotCounts[buffer]] = (short) value;
        slotCounts[buffer]++;
    }

    // Digits map to glyphs starting at 3; always writes to buffer 0
    public static void appendDigits(int buffer, String digits) {
        int length = digits.length();
        for (int i = 0; i < length; i++) {
            // '0' maps to glyph 3. Example: "42" appends glyphs 7 and 5. Only digits give indices
            // in the digit range, and the buffer argument is ignored.
            short glyph = (short) (3 + digits.charAt(i) - 48);
            textBuffers[0][slotCounts[0] + i] = glyph;
        }
        slotCounts[0] += length;
    }

    // Upper-case letters map to glyphs starting at 46; always writes to buffer 0
    private static void appendLetters(int buffer, String letters) {
        int length = letters.length();
        for (int i = 0; i < length; i++) {
            // 'A' maps to 46 and 'Z' to 71. All are below 72, so letters measure as 6-pixel
            // glyphs.
            short glyph = (short) (46 + letters.charAt(i) - 65);
            textBuffers[0][slotCounts[0] + i] = glyph;
        }
        slotCounts[0] += length;
    }

    private static void removeChar(int buffer, int position) {
        // Shifts the later glyphs left over the removed one. position must lie within 0..length-1.
        for (; position < slotCounts[buffer] - 1; position++) {
            textBuffers[buffer][position] = textBuffers[buffer][position + 1];
        }
        slotCounts[buffer]--;
    }

    private static void insertDigits(int buffer, int position, String digits) {
        int length = digits.length();
        // Each digit shifts the tail of buffer 0 right by one before it is written. Digits
        // therefore keep their order: inserting "12" at 2 into a 5-glyph buffer gives length 7.
        for (int i = 0; i < length; i++) {
            short glyph = (short) (3 + digits.charAt(i) - 48);
            int target = position + i;
            for (int j = slotCounts[0]; j > target; j--) {
                textBuffers[0][j] = textBuffers[0][j - 1];
            }
            textBuffers[0][target] = glyph;
            slotCounts[0]++;
        }
    }

    private static void appendStringPart(int buffer, int index, int mode, int count) {
        int total = count;
        // count must not exceed the source string length. Only its first count glyphs are copied.
        for (int i = 0; i < total; i++) {
            textBuffers[buffer][slotCounts[buffer] + i] = strings[index][i];
        }
        slotCounts[buffer] += total;
    }

    public static void clearBuffer(int buffer) {
        slotCounts[buffer] = 0;
    }

    // Position of the n-th glyph 13 in a string, or 0 if there is none
    private static int findNthMarker(int index, int n) {
        int found = 0;
        for (int i = 0; i < strings[index].length; i++) {
            // n counts from 1, so n = 0 never matches. A marker at position 0 also returns 0, the
            // same as when no marker is found.
            if (strings[index][i] == 13 && ++found == n) {
                return i;
            }
        }
        return 0;
    }

    private static void drawGlyph(int glyph, int x, int y) {
        byte horizontal = glyphs[glyph][0];
        byte vertical = glyphs[glyph][1];
        // Glyph layout: [horizontal count, vertical count, horizontal (x, y, length) triples, then
        // vertical triples]. Vertical triples start at 2 + horizontal * 3.
        for (int i = 0; i < horizontal; i++) {
            int lineX = glyphs[glyph][2 + i * 3] + x;
            int lineY = glyphs[glyph][2 + i * 3 + 1] + y;
            byte lineLength = glyphs[glyph][2 + i * 3 + 2];
            if (useDrawLine) {
                // drawLine includes both end points, hence length - 1. It covers the same length
                // pixels as the fillRect branch.
                graphics.drawLine(lineX, lineY, lineX + lineLength - 1, lineY);
            } else {
                graphics.fillRect(lineX, lineY, lineLength, 1);
            }
        }
        for (int i = 0; i < vertical; i++) {
            int lineX = glyphs[glyph][2 + horizontal * 3 + i * 3] + x;
            int lineY = glyphs[glyph][2 + horizontal * 3 + i * 3 + 1] + y;
            byte lineLength = glyphs[glyph][2 + horizontal * 3 + i * 3 + 2];
            if (useDrawLine) {
                graphics.drawLine(lineX, lineY, lineX, lineY + lineLength - 1);
            } else {
                graphics.fillRect(lineX, lineY, 1, lineLength);
            }
        }
    }

    private static int stringHeight(int index) {
        int length = strings[index].length;
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                lines++;
            }
        }
        // Example: 2 lines give 2 * 13 - 2 = 24 pixels.
        return lines * 13 - 2;
    }

    private static int bufferHeight(int buffer) {
        int length = slotCounts[buffer];
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                lines++;
            }
        }
        return lines * 13 - 2;
    }

    // Width of the widest line of a string
    private static int stringWidth(int index) {
        int length = strings[index].length;
        int maxWidth = 0;
        // The first line starts at 1 and later lines at 0, so the first line measures one pixel
        // wider than its glyphs.
        int lineWidth = 1;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                if (maxWidth < lineWidth) {
                    maxWidth = lineWidth;
                }
                lineWidth = 0;
            } else if (strings[index][i] < 72) {
                lineWidth += 6;
            } else {
                lineWidth += 12;
            }
        }
        if (maxWidth < lineWidth) {
            maxWidth = lineWidth;
        }
        return maxWidth;
    }

    private static int bufferWidth(int buffer) {
        int length = slotCounts[buffer];
        int maxWidth = 0;
        int lineWidth = 1;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                if (maxWidth < lineWidth) {
                    maxWidth = lineWidth;
                }
                lineWidth = 0;
            } else if (textBuffers[buffer][i] < 72) {
                lineWidth += 6;
            } else {
                lineWidth += 12;
            }
        }
        if (maxWidth < lineWidth) {
            maxWidth = lineWidth;
        }
        return maxWidth;
    }

    private static void drawImageRows(Graphics graphics, Image image, int x, int y, int height) {
        // Draws the image at every second row. An odd height drops the last row: height 7 gives
        // draws at y, y+2 and y+4. Anchor 20 is TOP|LEFT.
        for (int i = 0; i < height / 2; i++) {
            graphics.drawImage(image, x, y + (i << 1), 20);
        }
    }

    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int width, int height,
            int scroll) {
        graphics.setClip(x, y, width, height);
        // Shifting the image up by scroll inside the clip shows the window starting scroll pixels
        // down the image.
        graphics.drawImage(image, x, y - scroll, 20);
        // Resets to the full screen, as drawString does, rather than to the caller's clip.
        graphics.setClip(0, 0, 240, 320);
    }

    private static void loadCharacterLib(String path) {
        InputStream stream = null;
        int loaded = 0;
        characterLibState = 0;
        try {
            stream = MusicMidlet.instance.getClass().getResourceAsStream(path);
            characterGlyphs = new byte[characterCount][];
            for (int i = 0; i < characterCount; i++) {
                // Each stroke count is stored in two bytes and combined as first * 16 + second.
                // Example: 1 and 3 give 19.
                int horizontal = (readNibble(stream) << 4) + readNibble(stream);
                int vertical = (readNibble(stream) << 4) + readNibble(stream);
                characterGlyphs[i] = new byte[2 + 3 * (horizontal + vertical)];
                characterGlyphs[i][0] = (byte) horizontal;
                characterGlyphs[i][1] = (byte) vertical;
                for (int j = 0; j < horizontal; j++) {
                    characterGlyphs[i][2 + j * 3] = readNibble(stream);
                    characterGlyphs[i][2 + j * 3 + 1] = readNibble(stream);
                    characterGlyphs[i][2 + j * 3 + 2] = readNibble(stream);
                }
                for (int j = 0; j < vertical; j++) {
                    characterGlyphs[i][2 + horizontal * 3 + j * 3] = readNibble(stream);
                    characterGlyphs[i][2 + horizontal * 3 + j * 3 + 1] = readNibble(stream);
                    characterGlyphs[i][2 + horizontal * 3 + j * 3 + 2] = readNibble(stream);
                }
                loaded++;
            }
            new StringBuffer().append("gp characterLib.bin loading over....totalNum is :").append(loaded).toString();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ").append(e.toString())
                    .toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("characterLib.bin loading over....")
                        .append(e.toString()).toString());
            }
        }
    }

    private static void loadStringIndex(String path) {
        InputStream stream = null;
        DataInputStream data = null;
        try {
            stream = MusicMidlet.instance.getClass().getResourceAsStream(path);
            data = new DataInputStream(stream);
            // Format: a big-endian short count, then for each string a short length followed by
            // that many short glyph indices.
            short count = data.readShort();
            characterStrings = new short[count][];
            for (int i = 0; i < count; i++) {
                short length = data.readShort();
                characterStrings[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    characterStrings[i][j] = data.readShort();
                }
            }
            new StringBuffer().append(path).append(" gp load String Index Over....").toString();
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("gp error in gpCharacterLibLoad").append(t.toString())
                    .toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (data != null) {
                    data.close();
                }
            } catch (Throwable t) {
                System.out.println(new StringBuffer().append("error in close").append(t.toString()).toString());
            }
        }
    }

    // Indices of 1000 and above refer to the same string as index - 1000
    private static void drawCharacterString(int index, int x, int y, int anchor, int color) {
        // Indices 1000 and above are folded back before any array access. Indices below 1000 must
        // already be in range.
        if (index >= 1000) {
            index -= 1000;
        }
        graphics.setColor(color);
        int lines = 0;
        int length = characterStrings[index].length;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (characterStrings[index][i] == 0) {
                lines++;
            } else {
                width += 12;
            }
        }
        lines++;
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        // Multi-line strings are not measured: they are always treated as 198 pixels wide, so
        // centring moves x by 99 and right alignment by 198.
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= 99;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= 198;
            } else {
                x -= width;
            }
        }
        int dx = 0;
        int dy = 0;
        try {
            for (int i = 0; i < length; i++) {
                if (characterStrings[index][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    short glyph = characterStrings[index][i];
                    int glyphY = y + dy;
                    int glyphX = x + dx;
                    byte horizontal = characterGlyphs[glyph][0];
                    byte vertical = characterGlyphs[glyph][1];
                    for (int j = 0; j < horizontal; j++) {
                        int lineX = characterGlyphs[glyph][2 + j * 3] + glyphX;
                        int lineY = characterGlyphs[glyph][2 + j * 3 + 1] + glyphY;
                        byte lineLength = characterGlyphs[glyph][2 + j * 3 + 2];
                        if (useDrawLine) {
                            graphics.drawLine(lineX, lineY, lineX + lineLength - 1, lineY);
                        } else {
                            graphics.fillRect(lineX, lineY, lineLength, 1);
                        }
                    }
                    for (int j = 0; j < vertical; j++) {
                        int lineX = characterGlyphs[glyph][2 + horizontal * 3 + j * 3] + glyphX;
                        int lineY = characterGlyphs[glyph][2 + horizontal * 3 + j * 3 + 1] + glyphY;
                        byte lineLength = characterGlyphs[glyph][2 + horizontal * 3 + j * 3 + 2];
                        if (useDrawLine) {
                            graphics.drawLine(lineX, lineY, lineX, lineY + lineLength - 1);
                        } else {
                            graphics.fillRect(lineX, lineY, 1, lineLength);
                        }
                    }
                    // Every glyph from this library advances 12 pixels, whatever its index.
                    dx += 12;
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chDrawStringIndex ").append(t.toString()).toString());
            return;
        }
    }

    private static int characterStringHeight(int index) {
        if (index >= 1000) {
            index -= 1000;
        }
        int length = characterStrings[index].length;
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (characterStrings[index][i] == 0) {
                lines++;
            }
        }
        // Unlike stringHeight, this keeps the full 13 pixels for the last line.
        return lines * 13;
    }

    // Each layout row holds (logo, offset) pairs for three columns; -1 leaves the column empty
    private static void drawLogo(Graphics graphics, int frame) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Every frame clears the full screen to black before drawing the background, so no earlier
        // frame shows through.
        graphics.drawImage(backgroundImage, offsetX, offsetY, 20);
        for (int i = 0; i < 3; i++) {
            if (logoLayout[frame][i << 1] != -1) {
                int columnX = menuX[i];
                // Logos 3 and 4 are pinned to the first and last columns, whatever column they are
                // listed in.
                if (logoLayout[frame][i << 1] == 3) {
                    columnX = menuX[0];
                } else if (logoLayout[frame][i << 1] == 4) {
                    columnX = menuX[2];
                }
                if (logoLayout[frame][i << 1] == 5) {
                    // Moves the transition images one pixel left in columns 1 and 2 only.
                    int[] shift = {0, -1, -1};
                    // Logo 5 picks its image by matching the offset against logoOffsets[0..2] (18,
                    // 15, -2). Any other offset draws nothing for that column.
                    if (logoLayout[frame][(i << 1) + 1] == swayOffsets[0]) {
                        graphics.drawImage(transImage1, columnX + shift[i] + offsetX, 73 + offsetY, 17);
                    } else if (logoLayout[frame][(i << 1) + 1] == swayOffsets[1]) {
                        graphics.drawImage(logoImages[logoLayout[frame][i << 1]], columnX + offsetX, 100 + offsetY, 3);
                    } else if (logoLayout[frame][(i << 1) + 1] == swayOffsets[2]) {
                        graphics.drawImage(transImage2, columnX + shift[i] + offsetX, 72 + offsetY, 17);
                    }
                } else {
                    graphics.drawImage(logoImages[logoLayout[frame][i << 1]], columnX + offsetX,
                            logoLayout[frame][(i << 1) + 1] + 100 + offsetY, 3);
                }
            }
        }
    }

    private static void delay(int millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in delay").append(e.toString()).toString());
            return;
        }
    }

    private static void clear() {
        logoImage = null;
        soundAskImage = null;
        gradeImage = null;
        logoLayout = null;
        backgroundImage = null;
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
        }
        transImage1 = null;
        transImage2 = null;
        try {
            if (player != null) {
                // 400 is Player.STARTED. A started player is stopped and deallocated before it is
                // closed.
                if (player.getState() == 400) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                } else {
                    player.close();
                    player = null;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_clear: ").append(e.toString()).toString());
        }
        // Runs after every image and player reference has been dropped, so their memory can be
        // reclaimed.
        System.gc();
    }

    private static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_URL: ").append(e.toString()).toString());
            return;
        }
    }

    private static void forceExit(MIDlet midlet) {
        try {
            midlet.notifyDestroyed();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_GameOverInForce: ").append(e.toString())
                    .toString());
            return;
        }
    }

    private static final void init() {
        splashState = 0;
        menuChoice = -1;
        soundChoice = -1;
        try {
            logoImage = Image.createImage("/gplus_gameTitle.png");
            gradeImage = Image.createImage("/gplus_gameGrade.png");
            soundAskImage = Image.createImage("/gplus_soundAsk.png");
            logoImages = new Image[6];
            backgroundImage = Image.createImage("/gplus_bg.png");
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage(new StringBuffer().append("/gplus_logo").append(i).append(".png")
                        .toString());
            }
            transImage1 = Image.createImage("/gplus_trans1.png");
            transImage2 = Image.createImage("/gplus_trans2.png");
            splashFrame = 0;
            splashStep = 0;
            splashTick = 0;
            // Sound failures are caught here, so the splash images still count as loaded and the
            // screen setup below still runs.
            try {
                player = Manager.createPlayer(MusicMidlet.instance.getClass().getResourceAsStream("/sound1.mid"),
                        "audio/midi");
                player.realize();
                VolumeControl control;
                if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
                    // Level on the 0-100 VolumeControl scale. Devices without the control skip
                    // this.
                    control.setLevel(60);
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("error in gplus_initSound: ").append(e.toString())
                        .toString());
            }
            screenWidth = 240;
            screenHeight = 320;
            // Centres the 176x208 layout area on the 240x320 screen: offsetX = (240 - 176) / 2 =
            // 32, offsetY = (320 - 208) / 2 = 56. If any image above fails to load, these stay at
            // their old values and no player is created.
            offsetX = (screenWidth - 176) / 2;
            offsetY = (screenHeight - 208) / 2;
            // The area's width and height, to which the achievements (86) and the honour clip.
            areaWidth = 176;
            areaHeight = 208;
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("there is a error when init.........").append(e.toString())
                    .toString());
            return;
        }
    }
    private static Image bgImageAlt;
    private static Image buttonImage2;
    private static boolean loaded = false;
    private static int hoverIndex = 0;
    private static int focusIndex = 0;
    private static boolean soundAllowed = true;
    private static boolean cupMode = false;
    private static Image bgImage3;
    private static Image imgBackdrop = null;
    private static Image confirmImage;
    private static Image exitImage;
    private static Image crestImage;
    private static byte[][] byteRows;
    private static short[][] shortRows;
    private static int areaWidth;
    private static int areaHeight;
    private static boolean[] achievedBonus;
    private static int[] achievementScores;
    private static Image honorImage;
    private static Image honorNameImage;
    private static Image achTitleImage;
    private static Image achNameImage;
    private static Image desImage;
    private static Image achNameEarnedImage;
    private static int cursorSubRow;
    private static int cursorRow;
    private static int itemCount;

    /**
     * Intro sequence driven by animationTimer: 0 skips one call, 1 shows the splash for 16 calls,
     * 2 waits for a soft key answer, 3 plays the formation frames, and any higher value only
     * clears the screen. Setting dialogOpen hands over to state 1 on the same call.
     */
    private static final void runIntroStep() {
        handleSoftKeys();
        // The sound answer is read only while soundAllowed is true. Bit 32 turns music on, bit 64
        // turns it off, and either one ends the wait in stage 2.
        if (soundAllowed) {
            if ((GameCanvas.keyStates[4] & 32) != 0) {
                soundAllowed = false;
                cupMode = true;
            } else if ((GameCanvas.keyStates[4] & 64) != 0) {
                soundAllowed = false;
                cupMode = false;
            }
            new StringBuffer().append("gplus_isSoundOn: ").append(cupMode).toString();
        }
        Graphics gfx = GameCanvas.graphics;
        new StringBuffer().append("gplus_totalStep: ").append(animationTimer).toString();
        switch (animationTimer) {
            case 0:
                animationTimer++;
                break;
            case 1:
            case 2:
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                // Anchor 33 is horizontal centre plus bottom and 17 is horizontal centre plus top,
                // so the splash sits just above the screen middle and the overlay just below it.
                gfx.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 33);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.drawImage(gradeImage, screenWidth / 2, screenHeight / 2, 17);
                if (animationTimer == 1) {
                    // hoverIndex counts 0 to 15, so the splash stays for 16 calls. Reopening
                    // soundAllowed here means a key pressed during the splash does not end stage
                    // 2, though the cupMode it set is kept.
                    if (hoverIndex < 15) {
                        hoverIndex++;
                    } else {
                        hoverIndex = 0;
                        animationTimer++;
                        soundAllowed = true;
                    }
                } else {
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.drawImage(soundAskImage, screenWidth / 2, screenHeight, 33);
                    // Advances only after the key check above has cleared soundAllowed.
                    if (!soundAllowed) {
                        animationTimer++;
                    }
                }
                break;
            case 3:
                // Each frame waits its own column 6 value plus 30 ms. It then tops up so that at
                // least frameDelay ms separate frame starts: with frameDelay 100 and 60 ms already
                // gone, another 40 is added.
                delay(GameCanvas.logoLayout[focusIndex][6] + 30);
                // startTime is 0 only before the first frame, so that frame gets no top-up.
                if (startTime != 0) {
                    long integer = System.currentTimeMillis() - startTime;
                    if (integer < GameCanvas.frameDuration) {
                        delay((int) (GameCanvas.frameDuration - integer));
                    }
                }
                startTime = System.currentTimeMillis();
                focusIndex++;
                // From the first step on the splash images are no longer drawn, so they are
                // dropped here. Music starts only once, and only if sound was chosen.
                if (focusIndex == 1) {
                    logoImage = null;
                    soundAskImage = null;
                    System.gc();
                    try {
                        if (cupMode && player != null) {
                            player.start();
                        }
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("error in gplus_playSound").append(ex.toString()).toString());
                    }
                }
                // focusIndex is incremented before drawing, so drawBoard sees rows 1 to length
                // minus 1. Row 0 only supplies the first delay.
                if (focusIndex < GameCanvas.logoLayout.length) {
                    GameCanvas.drawLogo(gfx, focusIndex);
                } else {
                    focusIndex = 0;
                    dialogOpen = true;
                    System.gc();
                    animationTimer++;
                }
                break;
            default:
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                dialogOpen = true;
                System.gc();
                break;
        }
        if (dialogOpen) {
            changeState(1);
        }
    }

    private static final void initMenuState() {
        GameCanvas.itemCount = 0;
        GameCanvas.rightSoftKey = 3;
        GameCanvas.leftSoftKey = 293;
        GameCanvas.listStart = 90;
    }

    private static final void paintTitleMenu() {
        handleSoftKeys();
        // Case 0 requests the URL and exits. It then moves menuState to -1 so the request is not
        // repeated on the next call.
        if (menuState == 0) {
            openUrl(midlet, "http://portal.example/gamecms/go/jpgd");
            forceExit(midlet);
            menuState = -1;
        } else if (menuState == 1) {
            changeState(-1);
        }
        // Drawing happens only while dialogFlags is nonzero; the input above is handled either
        // way.
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            int k = characterStringHeight(1004);
            int l = characterStringHeight(1005);
            // The box height fits both text lines plus 4 pixels. Text is centred at x 120 of the
            // 240-wide box.
            GameCanvas.textHeight = k + l + 4;
            GameCanvas.graphics.setColor(7829367);
            GameCanvas.graphics.fillRect(0, listStart, 240, textHeight);
            drawCharacterString(1004, 120, listStart + 2, 17, 0);
            drawCharacterString(1005, 120, listStart + 2 + 13, 17, 0);
            drawDivider(listStart, listStart + GameCanvas.textHeight, (byte) 1);
        }
        GameCanvas.drawSoftKeys();
    }

    private static final void loadAssets() {
        GameCanvas.itemCount = 0;
        GameCanvas.rightSoftKey = 3;
        GameCanvas.leftSoftKey = 293;
        // Game data is released and a collection is run before the exit screen images are created,
        // to make room for them.
        if (glyphs != null) {
            int i = 0;
            while (i < glyphs.length) {
                glyphs[i] = null;
                i++;
            }
            glyphs = null;
        }
        if (strings != null) {
            int j = 0;
            while (j < strings.length) {
                strings[j] = null;
                j++;
            }
            strings = null;
        }
        System.gc();
        releaseAll();
        try {
            // Each image is created only if it is missing, so repeated calls reuse it. A failure
            // leaves that image and any later ones null, and paintExitScreen checks each one for
            // null before drawing.
            if (crestImage == null) {
                crestImage = Image.createImage("/gplus_last.png");
            }
            if (confirmImage == null) {
                confirmImage = Image.createImage("/gplus_confirm.png");
            }
            if (exitImage == null) {
                exitImage = Image.createImage("/gplus_exit.png");
            }
        } catch (Exception exception1) {
            System.out.println(new StringBuffer().append("there is a error when gLoadLast.........").append(exception1.toString()).toString());
        }
    }

    private static final void paintExitScreen() {
        handleSoftKeys();
        // Bit 32 requests the URL before exiting; bit 64 exits directly.
        if ((keyStates[4] & 32) != 0) {
            openUrl(midlet, "http://portal.example/gamecms/go/jpgd");
            forceExit(midlet);
        } else if ((keyStates[4] & 64) != 0) {
            forceExit(midlet);
        }
        if (dialogFlags != 0) {
            Graphics graphics1;
            (graphics1 = graphics).setClip(0, 0, screenWidth, screenHeight);
            graphics1.setColor(0);
            graphics1.fillRect(0, 0, screenWidth, screenHeight);
            if (crestImage != null) {
                graphics1.drawImage(crestImage, screenWidth / 2, screenHeight / 2, 3);
            }
            graphics1.setColor(16777215);
            graphics1.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 25, 17);
            graphics1.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, 17);
            graphics1.drawString("wap.portal.example ", screenWidth / 2, screenHeight / 2 + 25, 17);
            if (confirmImage != null) {
                // Anchor 36 pins a soft key image by its bottom left corner. The exit image is
                // moved left by its own width so it sits flush right.
                graphics1.drawImage(confirmImage, 0, screenHeight - 4, 36);
            }
            if (exitImage != null) {
                graphics1.drawImage(exitImage, screenWidth - exitImage.getWidth(), screenHeight - 4, 36);
            }
        }
    }

    /**
     * Loads characterCount rows of nibble-packed data. characterCount must be set first because
     * the data holds no row count. Each row is laid out as nb1, nb2, nb1 triples, then nb2
     * triples, one nibble per value.
     */
    private static void loadCharacterLib2(String string) {
        InputStream inputStream = null;
        int num = 0;
        bitIndex = 0;
        try {
            inputStream = ((Object) MusicMidlet.instance).getClass().getResourceAsStream(string);
            GameCanvas.byteRows = new byte[GameCanvas.characterCount][];
            int row = 0;
            while (row < GameCanvas.characterCount) {
                // Two nibbles make a count from 0 to 255. Nibbles 0,2 then 0,1 give nb1 2 and nb2
                // 1, so the row is 2 + 3 * 3 = 11 bytes.
                int nb1 = (readNibble(inputStream) << 4) + readNibble(inputStream);
                int nb2 = (readNibble(inputStream) << 4) + readNibble(inputStream);
                GameCanvas.byteRows[row] = new byte[2 + 3 * (nb1 + nb2)];
                // Counts above 127 are stored as negative bytes, so readers must mask with 0xFF to
                // recover them.
                GameCanvas.byteRows[row][0] = (byte) nb1;
                GameCanvas.byteRows[row][1] = (byte) nb2;
                int k = 0;
                while (k < nb1) {
                    GameCanvas.byteRows[row][2 + k * 3] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + k * 3 + 1] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + k * 3 + 2] = readNibble(inputStream);
                    k++;
                }
                k = 0;
                while (k < nb2) {
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3 + 1] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3 + 2] = readNibble(inputStream);
                    k++;
                }
                num++;
                row++;
            }
            new StringBuffer().append("tc characterLib.bin loading over....totalNum is :").append(num).toString();
        } catch (Exception e) {
            // On a read failure the rows already built are kept and the rest stay null.
            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ").append(e.toString()).toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("characterLib.bin loading over....").append(e.toString()).toString());
            }
        }
    }

    /**
     * Reads big-endian shorts: a row count, then for each row its length followed by its values.
     * For example, 0002 0001 0005 0000 yields the row {5} and then an empty row.
     */
    private static void loadStringIndex2(String string) {
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            inputStream = ((Object) MusicMidlet.instance).getClass().getResourceAsStream(string);
            dataInputStream = new DataInputStream(inputStream);
            int cnt = dataInputStream.readShort();
            GameCanvas.shortRows = new short[cnt][];
            int i = 0;
            while (i < cnt) {
                int sub = dataInputStream.readShort();
                GameCanvas.shortRows[i] = new short[sub];
                int j = 0;
                while (j < sub) {
                    GameCanvas.shortRows[i][j] = dataInputStream.readShort();
                    j++;
                }
                i++;
            }
            new StringBuffer().append(string).append(" tc load String Index Over....").toString();
        } catch (Throwable e) {
            // Any failure, including a negative count or length, ends the load at the point
            // reached.
            System.out.println(new StringBuffer().append("tc error in tcCharacterLibLoad").append(e.toString()).toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Throwable e) {
                System.out.println(new StringBuffer().append("error in close").append(e.toString()).toString());
            }
        }
    }

    private static void setAchievement(int num, boolean value) {
        // flags holds 20 entries, so num must be 0 to 19.
        GameCanvas.flags[num] = value;
        if (value) {
            int i = 0;
            while (i < 20) {
                new StringBuffer().append(i + 1).append(" : ").append(GameCanvas.flags[i]).toString();
                i++;
            }
        }
    }

    public static boolean isFirstAchievement() {
        return GameCanvas.flags[0];
    }

    /**
     * The store holds one 40-byte record: bytes 0 to 19 are the flags and 20 to 39 the bonus
     * marks, and any positive byte counts as set. When the store does not hold exactly one record,
     * a zeroed record is added instead of being read.
     */
    private static void loadAchievements() {
        byte[] buf = new byte[40];
        try {
            RecordStore rs = RecordStore.openRecordStore("Pes2011_ach", true);
            if (rs.getNumRecords() != 1) {
                int j = 0;
                while (j < 20) {
                    buf[j] = 0;
                    j++;
                }
                int k = 0;
                while (k < 20) {
                    buf[k + 20] = 0;
                    k++;
                }
                // In a new store this becomes record 1, the id that saveAchievement overwrites.
                rs.addRecord(buf, 0, 40);
            } else {
                byte[] arr = rs.getRecord(1);
                int m = 0;
                while (m < 20) {
                    if (arr[m] > 0) {
                        setAchievement(m, true);
                    } else {
                        setAchievement(m, false);
                    }
                    if (arr[m + 20] > 0) {
                        achievedBonus[m] = true;
                    } else {
                        achievedBonus[m] = false;
                    }
                    m++;
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in tcLoadRS: ").append(ex.toString()).toString());
        }
    }

    /**
     * Sets the flag, starts the honor banner for achievement n, then rewrites the whole record.
     * The store is opened without creating it, so loadAchievements must run first. Otherwise the
     * exception is logged and only the in-memory flag changes.
     */
    public static void saveAchievement(int n) {
        GameCanvas.honorFrame = 0;
        honorIndex = n;
        achievementActive = true;
        setAchievement(n, true);
        try {
            RecordStore rs = RecordStore.openRecordStore("Pes2011_ach", false);
            byte[] buf = new byte[40];
            int i = 0;
            while (i < 20) {
                if (flags[i]) {
                    buf[i] = 1;
                } else {
                    buf[i] = 0;
                }
                if (achievedBonus[i]) {
                    buf[i + 20] = 1;
                } else {
                    buf[i + 20] = 0;
                }
                i++;
            }
            rs.setRecord(1, buf, 0, 40);
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in tcSaveRs : ").append(ex.toString()).toString());
        }
    }

    /**
     * n is the banner frame: 0 loads the images, 1 to 119 draws, and 120 or more releases them.
     * The first call must pass 0, or the image fields are null and the draw ends in the catch.
     * Each call advances honorFrame by 2.
     */
    private static void paintHonor(Graphics gfx, int n, int n2) {
        try {
            if (n == 0) {
                honorImage = Image.createImage("/ach_honor.png");
                honorNameImage = Image.createImage("/ach_name_score.png");
            } else if (n >= 120) {
                resetHonor();
            } else {
                int n3;
                // The banner rises for 40 frames, holds for 40, then falls back. n 10 gives
                // areaHeight - 10, n 50 gives areaHeight - 40, and n 100 gives areaHeight - 20.
                switch (n / 40) {
                    case 0:
                        n3 = GameCanvas.areaHeight - n;
                        break;
                    case 1:
                        n3 = GameCanvas.areaHeight - 40;
                        break;
                    case 2:
                        n3 = GameCanvas.areaHeight - (120 - n);
                        break;
                    default:
                        n3 = 0;
                        break;
                }
                int n4 = n3 + GameCanvas.offsetY;
                gfx.setClip(0, 0, 240, 320);
                Image img = GameCanvas.honorImage;
                int x = (areaWidth - honorImage.getWidth()) / 2;
                gfx.drawImage(img, offsetX + x, offsetY + n4, 20);
                Image img2 = GameCanvas.honorNameImage;
                int x2 = (areaWidth - honorImage.getWidth()) / 2 + 34;
                // n2 picks a 12-pixel strip of honorNameImage.
                drawClippedImage(gfx, img2, x2, n4 + 16, 106, 12, 0, n2 * 12);
            }
            honorFrame += 2;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in achPaintHonor: ").append(e.toString()).toString());
        }
    }

    private static void resetHonor() {
        achievementActive = false;
        GameCanvas.honorFrame = 0;
        GameCanvas.honorImage = null;
        GameCanvas.honorNameImage = null;
    }

    /**
     * Shows a w by h window of the image at (x, y), relative to offsetX and offsetY, taking pixels
     * from (ox, oy) in the image. The clip stays set afterwards, so callers reset it before
     * unclipped drawing.
     */
    private static void drawClippedImage(Graphics graphics, Image image, int x, int y, int w, int h, int ox, int oy) {
        graphics.setClip(x + offsetX, y + offsetY, w, h);
        graphics.drawImage(image, x + offsetX - ox, y + offsetY - oy, 20);
    }

    private static void drawFrameRect(Graphics graphics, int y, int w, int h) {
        graphics.drawRect(offsetX + 3, offsetY + y, w, h);
    }

    /**
     * cursorRow is the selected entry (0 to 19), cursorSubRow its place among the 7 visible rows
     * (0 to 6), and cursorY the first visible entry (0 to 13). Each move keeps cursorRow equal to
     * cursorY plus cursorSubRow, and scrolls only at the window edge.
     */
    private static void moveCursor(boolean up) {
        if (up) {
            if (cursorRow > 0) {
                cursorRow--;
                if (cursorSubRow > 0) {
                    cursorSubRow--;
                } else {
                    cursorY--;
                }
            }
        } else if (cursorRow < 19) {
            cursorRow++;
            if (cursorSubRow < 6) {
                cursorSubRow++;
            } else {
                cursorY++;
            }
        }
    }

    private static int sumScores() {
        int total = 0;
        int i = 0;
        while (i < 20) {
            if (flags[i]) {
                total += achievementScores[i];
            }
            i++;
        }
        return total;
    }

    private static final void initAchievementImages() {
        GameCanvas.itemCount = 0;
        GameCanvas.rightSoftKey = 3;
        GameCanvas.leftSoftKey = 293;
        try {
            cursorRow = 0;
            cursorY = 0;
            cursorSubRow = 0;
            achTitleImage = Image.createImage("/ach_title.png");
            achNameImage = Image.createImage("/ach_name.png");
            achNameEarnedImage = Image.createImage("/ach_name_2.png");
            desImage = Image.createImage("/ach_des.png");
        } catch (Exception e) {
            new StringBuffer().append("error in achInitKonamiHero: ").append(e.toString()).toString();
        }
    }

    private static final void paintAchievements() {
        handleSoftKeys();
        try {
            // Per keyCodeToMask, 0x201 matches key code -1 or '2', and 0x8002 matches key code -2
            // or '8'.
            if ((keyStates[4] & 0x201) != 0) {
                moveCursor(true);
            }
            if ((keyStates[4] & 0x8002) != 0) {
                moveCursor(false);
            }
            if ((keyStates[4] & 64) != 0) {
                changeState(3);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("--------QQscoremanager---er : ").append(ex.toString()).toString());
        }
        Graphics gfx = graphics;
        int col = 0;
        int row = 0;
        int evenRow = 1;
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(5399);
        gfx.fillRect(0, 0, 240, 320);
        gfx.setColor(8240);
        // checkerboard background, shifted by one tile on every other row
        for (; row < 320; row += 22) {
            if (evenRow == 0) {
                col += 22;
            }
            for (; col < 240; col += 44) {
                gfx.fillRect(col, row, 22, 22);
            }
            evenRow = evenRow == 0 ? 1 : 0;
            col = 0;
        }
        // The source x offset selects which piece of achTitleImage is shown.
        drawClippedImage(gfx, achTitleImage, 19, 2, 30, 15, 0, 0);
        drawClippedImage(gfx, achTitleImage, 110, 2, 30, 15, 60, 0);
        drawClippedImage(gfx, achTitleImage, 200, 2, 30, 15, 90, 0);
        int idx = cursorY;
        int sub = cursorSubRow;
        // Entry i lands at 45 + (i - cursorY) * 15. It is drawn only when that value is 45 to 149,
        // which is exactly 7 rows.
        int listOffsetY = -idx * 15;
        gfx.setColor(16777215);
        gfx.setClip(offsetX, offsetY, areaWidth, areaHeight);
        drawFrameRect(gfx, 27, areaWidth - 6, 156);
        // The scroll arrows appear only while more entries lie above (cursorY above 0) or below
        // (cursorY below 13).
        if (idx > 0) {
            drawClippedImage(gfx, achTitleImage, areaWidth / 2, 30, 15, 15, 120, 0);
        }
        if (idx < 13) {
            drawClippedImage(gfx, achTitleImage, areaWidth / 2, 150, 15, 15, 135, 0);
        }
        drawClippedImage(gfx, achTitleImage, 4, 45 + sub * 15, 15, 15, 165, 0);
        int i = 0;
        while (i < 20) {
            int textY;
            if ((textY = listOffsetY + 45 + i * 15) >= 45 && textY < 150) {
                if (flags[i]) {
                    drawClippedImage(gfx, achNameEarnedImage, 19, textY, 75, 15, 0, i * 15);
                    gfx.setClip(offsetX, offsetY, areaWidth, areaHeight);
                    drawText(String.valueOf(achievementScores[i]), 110, offsetY + textY + 2, 20);
                } else {
                    drawClippedImage(gfx, achNameImage, 19, textY, 75, 15, 0, i * 15);
                    gfx.setClip(offsetX, offsetY, areaWidth, areaHeight);
                    drawText(String.valueOf(achievementScores[i]), 110, offsetY + textY + 2, 20);
                }
                if (flags[i]) {
                    drawClippedImage(gfx, achTitleImage, 200, textY, 15, 15, 180, 0);
                }
            }
            i++;
        }
        drawClippedImage(gfx, achTitleImage, 19, 165, 60, 15, 30, 0);
        gfx.setClip(offsetX, offsetY, areaWidth, areaHeight);
        if (sumScores() != 0) {
            gfx.setColor(65280);
            drawText(String.valueOf(sumScores()), 110, offsetY + 45 + 120 + 5, 20);
            gfx.setColor(16777215);
        } else {
            drawText(String.valueOf(sumScores()), 110, offsetY + 45 + 120 + 5, 20);
        }
        gfx = graphics;
        int descW = desImage.getWidth();
        gfx.setClip(offsetX, offsetY, areaWidth, areaHeight);
        gfx.setColor(16777215);
        drawFrameRect(gfx, 187, areaWidth - 6, 21);
        // desImage has one 15-pixel row per entry, selected by cursorRow.
        drawClippedImage(gfx, desImage, 4, 190, descW, 15, 0, cursorRow * 15);
        drawClippedImage(graphics, achTitleImage, areaWidth - 2 - 30 + offsetX, areaHeight - 2 - 15 + offsetY, 30, 15, 225, 0);
    }

    private static void copyKeyState() {
        // The screens read keyStates[4] as the key mask for the current call.
        GameCanvas.keyStates[4] = GameCanvas.keyStates[3];
        GameCanvas.keyStates[9] = GameCanvas.keyStates[0];
    }

    public static final void clearKeyBits() {
        GameCanvas.keyStates[2] = 0;
    }

    // Maps a device key code to its bit in the key state mask.
    private static final int keyCodeToMask(int keyCode) {
        // Three codes share bit 64, so handlers cannot tell them apart. Unknown codes give 0 and
        // leave the mask unchanged.
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -5:
                return 16;
            case -6:
                return 32;
            case -8:
                return 64;
            case -11:
                return 64;
            case -7:
                return 64;
            case 48:
                return 128;
            case 49:
                return 256;
            case 50:
                return 512;
            case 51:
                return 1024;
            case 52:
                return 2048;
            case 53:
                return 4096;
            case 54:
                return 8192;
            case 55:
                return 16384;
            case 56:
                return 32768;
            case 57:
                return 65536;
            case 35:
                return 131072;
            case 42:
                return 262144;
            default:
                return 0;
        }
    }

    public final void keyPressed(int n) {
        // clipOffset holds the bits of held keys; a press sets that key's bit.
        clipOffset |= keyCodeToMask(n);
    }

    public final void keyReleased(int n) {
        // XOR with all ones inverts the mask, so the AND clears only the released key's bit.
        clipOffset &= (keyCodeToMask(n) ^ 0xFFFFFFFF);
    }
    private static int scrollOffset;
    private static int bannerText = 0;
    private static int[] fixedValues = {279, 221, 259};
    private static int viewX;
    private static int viewY;
    private static Image menuImage;
    private static Image fieldImage;
    private static Image scoreImage;
    private static int speed = 80;
    private static int timer;
    private static boolean[] soundFlags;
    private static short[] shortBuffer;
    private static String upSellUrl;
    private static Image backdropImage;
    public static Image[] playerImages;
    private static Image infoImage;
    private static Image tableImage;
    private static int streamPosition;
    public static int[] crcTable;
    private static int scheduleIndex;
    private static int[] schedule;
    private static int[] playerStatus;
    public static byte[] bodyColors;
    public static byte[] Sprites;
    public static byte[] dataBytes;

    public GameCanvas(MIDlet owner) {
        midlet = owner;
        String s;
        // A mode of 2 keeps the demo URL, 1 drops it, and any other value leaves demoMode false. A
        // parse failure is ignored.
        if ((s = owner.getAppProperty("ms-demoMode")) != null && (demoUrl = midlet.getAppProperty("ms-demoUrl")) != null) {
            try {
                int mode;
                if ((mode = Integer.parseInt(s)) == 2) {
                    isBusy = true;
                } else if (mode == 1) {
                    isBusy = true;
                    demoUrl = null;
                }
                String s1;
                if ((s1 = midlet.getAppProperty("Glu-Demo-Type")) != null) {
                    if (Byte.parseByte(s1) == 1)
                        careerStage = 1;
                }
            } catch (Throwable _ex) { }
        }
        if (isBusy) {
            // lock every entry listed for the demo
            int i = demoLockedIds.length;
            while (i-- > 0) {
                setItemFlag(demoLockedIds[i], true);
            }
            switch (careerStage) {
                case 0:
                    setItemLevel(3, 74);
                    break;

                case 1:
                    actionSequences[26][0] = 0;
                    statusFlags[0] = 0;
                    break;

                case 2:
                default:
                    break;
            }
        }
        // The list is used only by the loop above; once cleared, that loop can run only once.
        demoLockedIds = null;
        if ((s = midlet.getAppProperty("ms-upSell")) != null && (upSellUrl = midlet.getAppProperty("ms-upSellUrl")) != null) {
            try {
                int mode;
                if ((mode = Integer.parseInt(s)) == 2) {
                    upSell = true;
                } else if (mode == 1) {
                    upSell = true;
                    upSellUrl = null;
                }
            } catch (Throwable _ex) { }
        }
        clipOffset = 0;
        keyStates[0] = 0;
        keyStates[1] = 0;
        keyStates[2] = 0;
        // ~0 sets counters[3] to -1, all bits set.
        keyStates[3] = ~keyStates[0];
        keyStates[4] = 0;
        keyStates[5] = 0;
        keyStates[6] = 0;
        keyStates[7] = 0;
        keyStates[8] = 0;
        keyStates[9] = 0;
        menuState = 13;
        changeState(63);
        ((Canvas) (this)).setFullScreenMode(true);
        // quit unless the expected price and vendor attributes are present
        if (midlet.getAppProperty("Media-Price") == null || !midlet.getAppProperty("MIDlet-Vendor").equals("Example Games"))
            midlet.notifyDestroyed();
    }

    /**
     * Seeks only forward from the current position, so calls on one open stream must use ascending
     * offsets. Since skip may return less than asked, streamPosition holds where the stream really
     * is. Example: after 224 bytes at 4545 the position is 4769, so a following read at 4769 skips
     * nothing.
     */
    public static final byte[] readBytes(int i, int j) {
        try {
            streamPosition += resourceStream.skip(i - streamPosition);
        } catch (Throwable _ex) { }
        byte abyte0[] = new byte[j];
        int l = 0;
        // Loops until exactly j bytes have arrived; a failed read is retried.
        while (l != j) {
            try {
                l += resourceStream.read(abyte0, l, j - l);
            } catch (Throwable _ex) { }
        }

        streamPosition += j;
        return abyte0;
    }

    public static final void loadBlock(int i, int j) {
        // Dropping the old buffer first lets it be collected before the new one is allocated.
        dataBuffer = null;
        dataBuffer = readBytes(i, j);
    }

    public static final void loadSecondBlock(int i, int j) {
        dataBuffer2 = null;
        dataBuffer2 = readBytes(i, j);
    }

    public static final void releaseBuffers() {
        closeResource();
        dataBuffer = null;
        dataBuffer2 = null;
        crcTable = null;
    }

    public static final void closeResource() {
        if (resourceStream != null)
            try {
                resourceStream.close();
            } catch (Exception _ex) { }
        resourceStream = null;
    }

    public static final Image makeImageWithCrc(int i) {
        // build the standard CRC-32 lookup table on first call
        if (null == crcTable) {
            crcTable = new int[256];
            for (int n = 0; n != 256; n++) {
                int c = n;
                for (int k = 8; k != 0; k--) {
                    if (0 == (c & 1)) {
                        c >>>= 1;
                    } else {
                        c = 0xEDB88320 ^ (c >>> 1);
                    }
                }
                crcTable[n] = c;
            }
        }
        // checksum of bytes 37 .. i, stored big-endian at i
        int crc = 0xFFFFFFFF;
        for (int p = 37; p != i; p++) {
            crc = crcTable[(crc ^ dataBuffer[p]) & 0xFF] ^ (crc >>> 8);
        }
        crc = ~crc;
        // The four checksum bytes go to i..i+3, so dataBuffer must be at least i + 4 long; the
        // image is then decoded from the whole buffer.
        dataBuffer[i ] = (byte) (crc >> 24);
        dataBuffer[i + 1] = (byte) (crc >> 16);
        dataBuffer[i + 2] = (byte) (crc >> 8);
        dataBuffer[i + 3] = (byte) (crc);
        return createImage(0, dataBuffer.length);
    }

    public static final Image createImage(int i, int j) {
        return Image.createImage(dataBuffer, i, j);
    }

    public static final void openResource(String s) {
        // A new stream starts at offset 0, which readBytes relies on.
        resourceStream = ((Object)MusicMidlet.instance).getClass().getResourceAsStream(s);
        streamPosition = 0;
    }

    private static final void loadTeams(boolean flag) {
        // Cards of the player's team start at 16 times playerTeam.
        pageBase = 16 * playerIndex;
        teamInfo[0][2] |= 0x1000;
        if (flag)
            teamInfo[1][2] |= 4096;
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        int i = 16;
        // With flag set both teams are loaded, 32 players in all.
        if (flag)
            i = 32;
        int ai[] = new int[i];
        int l = 0;
        int j1 = 0;
        for (int i1 = 0; i1 < i; i1++) {
            if (i1 == 0) {
                j1 = 0;
                l = teamInfo[0][0] + 116;
            } else
            if (i1 == 16) {
                j1 = 0;
                l = teamInfo[1][0] + 116;
            }
            // Each team has 16 big-endian shorts at its entry offset plus 116, each an offset into
            // the /p block. Example: player 3 reads bytes l + 6 and l + 7.
            ai[i1] = (dataBuffer[l + j1++] & 0xff) << 8 | dataBuffer[l + j1++] & 0xff;
        }

        // The offsets are kept in ai, because loading /p replaces dataBuffer.
        releaseBuffers();
        players = new Actor[i];
        int j = 0;
        int i2 = 0;
        openResource("/p");
        loadBlock(0, 32694);
        closeResource();
        for (int k1 = 0; k1 < i; k1++) {
            // Cards 16..31 belong to the second team and use slot offset 11.
            if (k1 == 16) {
                j = 1;
                i2 = 11;
            }
            // The constructor gets the index within the team, 0..15.
            players[k1] = new Actor(k1 & 0xf);
            Actor entity = players[k1];
            int k = ai[k1];
            int j2;
            entity.side = j;
            entity.index = k1;
            entity.slot = i2;
            // A custom team takes its attributes from customAttributes, but k still moves past the
            // three stored bytes so the fields after them stay aligned.
            if (gameMode == 4096 && k1 >= pageBase && k1 < pageBase + 16) {
                j2 = customAttributes[k1 - pageBase];
                k += 3;
            } else {
                j2 = (dataBuffer[k++] & 0xff) << 16 | (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k++] & 0xff;
            }
            // j2 holds six 4-bit attributes, lowest nibble first. Example: 0x123456 gives
            // attributes[0] = 6 and attributes[5] = 1.
            for (int l1 = 6; l1-- > 0;)
                entity.stats[l1] = (byte)(j2 >> (l1 << 2) & 0xf);

            // The high nibble picks one position bit, so a byte of 0x30 gives mask 8; the low
            // nibble is the style.
            entity.positionMask = 1 << ((dataBuffer[k] & 0xf0) >> 4);
            entity.style = dataBuffer[k++] & 0xf;
            entity.skill = dataBuffer[k++];
            try {
                // readUTF reads the 2-byte length prefix itself, so the span is that length plus
                // 2. On any failure the name stays null.
                int len = ((dataBuffer[k] & 0xff) << 8 | dataBuffer[k + 1] & 0xff) + 2;
                if (gameMode == 4096 && k1 >= pageBase && k1 < pageBase + 16 && codeNames[k1 - pageBase] != null) {
                    entity.label = codeNames[k1 - pageBase];
                } else {
                    entity.label = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, k, len)));
                }
            } catch (Throwable _ex) { }
        }

        releaseBuffers();
    }

    private static final void assignPositions() {
        Actor.formationOffsets = new byte[44];
        loadTeams(true);
        // Mode 32 keeps the loaded line-up as it is, with no status flags and no substitutions.
        if (gameMode != 32) {
            if (playerRecords != null) {
                // A record's id is a team's data offset (the first of its three ints in teamList)
                // shifted left 4, plus the player's slot; only the user's team's records apply.
                int i = teamList[userTeam * 3];
                int j = playerRecords.length;
                // apply status flags to the matching players by slot id;
                // bit 4 or both low bits set mark the player as unavailable
                while (j-- > 0) {
                    int j2;
                    byte byte8;
                    // Status layout: bits 0..3 slot id, bits 4..19 team id, bits 20..22 flags.
                    // Example: 0x500231 gives team 0x23, flags 5 and slot 1; flags 5 has bit 4
                    // set, so that player becomes unavailable.
                    if (((j2 = playerRecords[j]) & 0xffff0) >> 4 == i && (byte8 = (byte)((j2 & 0x700000) >> 20)) != 0) {
                        int l = j2 & 0xf;
                        int k1 = 16;
                        while (k1-- > 0) {
                            Actor entity = players[pageBase + k1];
                            if (l == entity.squadIndex) {
                                entity.cardStatus = byte8;
                                if ((byte8 & 4) != 4 && (byte8 & 3) != 3)
                                    break;
                                entity.unavailable = true;
                                break;
                            }
                        }
                    }
                }
            }
            // The formation index times 32 is the base of its entry in formationData; starter i1
            // finds its position bit every third byte, at k + 3 * i1 - 1.
            int k = getCodeValue(teamInfo[playerIndex][2]) << 5;
            // replace each unavailable starter with the first available bench
            // player whose position mask matches, widening the mask on each pass
            for (int i1 = 0; i1 < 11; i1++) // field only
                if (players[pageBase + i1].unavailable) {
                    int k1 = 0;
                    for (int l1 = 0; l1 < 3; l1++) {
                        if (l1 == 0) {
                            // The keeper, starter 0, always looks for mask 1.
                            if (i1 == 0)
                                k1 = 1;
                            else
                                k1 = 1 << formationData[k + i1 * 3 - 1];
                        } else
                        if (l1 == 1) {
                            // The second pass widens a single bit to its group: bits 6-7 give 192,
                            // bits 3-5 give 56, anything else 6. The third pass accepts any
                            // position.
                            k1 = (k1 & 192) != 0 ? 192 : (k1 & 56) != 0 ? 56 : 6;
                        } else {
                            k1 = -1;
                        }
                        for (int l = 11; l < 16; l++) { // benchwarmers only
                            Actor entity;
                            if (!(entity = players[pageBase + l]).unavailable
                            && (entity.positionMask & k1) != 0) {
                                swapPlayers(pageBase + i1, pageBase + l);
                                // Ends the pass loop once a bench player has been swapped in.
                                l1 = 3;
                                break;
                            }
                        }
                    }
                }
        }
    }

    public static final Image loadImage(int i, int j) {
        loadBlock(i, j);
        return createImage(0, j);
    }

    // copy a block of dataBuffer2 into dataBuffer at the given offset,
    // recalculate the checksum and return the image
    public static Image copyAndCrc(int i, int j, int k) {
        System.arraycopy(dataBuffer2, j, dataBuffer, i, k);
        // The checksum covers bytes 37 up to the end of the copied block and is written right
        // after it.
        return makeImageWithCrc(i + k);
    }

    private static final byte[] openRecordBytes(String s) {
        byte abyte0[];
        // The buffer size depends on the store name; unknown names get 262 bytes.
        if (s.equals("fkcp"))
            abyte0 = new byte[9];
        else
        if (s.equals("fgc"))
            abyte0 = new byte[25];
        else
        if (s.equals("fkc"))
            abyte0 = new byte[25];
        else
        if (s.equals("cnf"))
            abyte0 = new byte[21];
        else
        if (s.equals("cup"))
            abyte0 = new byte[cupSize];
        else
        if (s.equals("sc"))
            abyte0 = new byte[specialCupSize];
        else
        if (s.equals("lg"))
            abyte0 = new byte[leagueSize];
        else
        if (s.equals("uefa"))
            abyte0 = new byte[uefaSize];
        else
            abyte0 = new byte[262];
        // an empty cnf, fgc or fkc store is filled with default contents
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            // Only record 1 of a store is read; a failure returns the buffer as it stands.
            if (recordStore.getNumRecords() > 0) {
                recordStore.getRecord(1, abyte0, 0);
            } else
            if (s.equals("fgc")) {
                abyte0 = buildLayoutBytes(true);
                saveRecord("fgc", abyte0, 25);
            } else
            if (s.equals("fkc")) {
                abyte0 = buildLayoutBytes(false);
                saveRecord("fkc", abyte0, 25);
            } else if (s.equals("cnf")) {
                abyte0 = buildHeader();
                saveRecord("cnf", abyte0, 21);
            }
            recordStore.closeRecordStore();
        } catch (Throwable _ex) { }
        return abyte0;
    }

    private static final void saveRecord(String s, byte abyte0[], int i) {
        try {
            recordStore = RecordStore.openRecordStore(s, true);
            if (recordStore.getNumRecords() > 0) {
                // Each store keeps a single record: record 1 is overwritten, or added when the
                // store is empty. Errors are ignored.
                recordStore.setRecord(1, abyte0, 0, i);
            } else
                recordStore.addRecord(abyte0, 0, i);
            recordStore.closeRecordStore();
        } catch (Throwable _ex) { }
    }

    private static final void deleteRecord(String s) {
        try {
            // Deleting a store that does not exist is ignored.
            RecordStore.deleteRecordStore(s);
        } catch (Throwable _ex) { }
    }

    /**
     * Team entry layout: byte 0, byte 112 stored shifted left by 6, bytes 113..115 as one 24-bit
     * value, byte 148, then two UTF names from byte 149 into teamNames[2i] and [2i + 1].
     */
    private static final void loadTeamInfo(int i, int j) {
        teamInfo[i] = new int[5];
        teamInfo[i][0] = j;
        teamInfo[i][1] = dataBuffer[j] & 0xff;
        teamInfo[i][2] = dataBuffer[j + 112] & 0xff;
        teamInfo[i][2] <<= 6;
        teamInfo[i][3] = (dataBuffer[j + 113] & 0xff) << 16;
        teamInfo[i][3] |= (dataBuffer[j + 114] & 0xff) << 8;
        teamInfo[i][3] |= dataBuffer[j + 115] & 0xff;
        teamInfo[i][4] = dataBuffer[j + 148] & 0xff;
        try {
            j += 149;
            int k = ((dataBuffer[j] & 0xff) << 8 | dataBuffer[j + 1] & 0xff) + 2;
            teamNames[i << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, j, k)));
            int l = j + k;
            k = ((dataBuffer[l] & 0xff) << 8 | dataBuffer[l + 1] & 0xff) + 2;
            teamNames[(i << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, l, k)));
        } catch (Throwable _ex) { }
    }

    private static final void loadPairs(int i) {
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        // The first byte at the group offset is the opponent count; each opponent gets two names
        // and five ints.
        String as[] = new String[(listItemCount = dataBuffer[levelOffsets[i]] & 0xff) << 1];
        int ai1[] = new int[listItemCount * 5];
        int j = 0, k = levelOffsets[i] + 1, l = 0;
        openResource("/o");
        // The opponent data goes to the second buffer because dataBuffer still holds the group
        // list read above.
        loadSecondBlock(0, 23180);
        closeResource();
        // 5 data values for each opponent
        for (int j1 = 0; j1 < listItemCount; j1++) {
            // Same entry layout as loadTeamInfo reads, five ints per opponent in the same order as
            // teamInfo.
            int j2 = (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k++] & 0xff;
            ai1[j++] = j2;
            ai1[j++] = dataBuffer2[j2] & 0xff;
            ai1[j++] = (dataBuffer2[j2 + 112] & 0xff) << 6;
            ai1[j++] = (dataBuffer2[j2 + 113] & 0xff) << 16 | (dataBuffer2[j2 + 114] & 0xff) << 8 | dataBuffer2[j2 + 115] & 0xff;
            ai1[j++] = dataBuffer2[j2 + 148] & 0xff;
            try {
                j2 += 149;
                int l1 = ((dataBuffer2[j2] & 0xff) << 8 | dataBuffer2[j2 + 1] & 0xff) + 2;
                as[l << 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer2, j2, l1)));
                int k2 = j2 + l1;
                l1 = ((dataBuffer2[k2] & 0xff) << 8 | dataBuffer2[k2 + 1] & 0xff) + 2;
                as[(l << 1) + 1] = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer2, k2, l1)));
            } catch (Throwable _ex) { }
            l++;
        }

        releaseBuffers();
        nameTable = as;
        detailValues = ai1;
    }

    // reads the big-endian short at entry j of the table whose count byte is at i
    private static final int readShortAt(int i, int j) {
        // Entry j sits after the count byte, two bytes each. Example: j = 2 reads bytes i + 5 and
        // i + 6.
        int k = i + 1 + (j << 1);
        return (dataBuffer[k++] & 0xff) << 8 | dataBuffer[k] & 0xff;
    }

    // loads the texts, the group offset table and the menu images
    private static final void loadStaticImages() {
        bodyLabels = readStringResource('x', 18);
        hintValues = readStringResource('y', 60);
        openResource("/m");
        loadBlock(0, 5476);
        closeResource();
        int i = 0;
        levelOffsets = new int[11];
        // 11 big-endian shorts fill the first 22 bytes; the group image fills the rest, 22 + 5454
        // = 5476 bytes.
        for (int j = 0; j < 11; j++) {
            int k = dataBuffer[i++] & 0xff;
            levelOffsets[j] = k << 8 | dataBuffer[i++] & 0xff;
        }

        imgSlotE = Image.createImage(dataBuffer, 22, 5454);
        releaseBuffers();
        openResource("/n");
        backdropImage = loadImage(0, 6998);
        releaseBuffers();
        openResource("/k");
        // Offsets rise in the order read: 4545 + 224 = 4769, 4769 + 95 = 4864, then 23505; outside
        // demo mode the stream skips straight from 4769 to 4864.
        cursorImage = loadImage(4545, 224);
        if (isBusy)
            cardImage = loadImage(4769, 95);
        logoImage = loadImage(4864, 710);
        fieldImage = loadImage(23505, 2001);
        releaseBuffers();
        // drawn but loaded nowhere: blank, at the size their drawing cuts
        bannerImage = Image.createImage(61, 16);
        arrowImage = Image.createImage(11, 8);
        bannerBottomImage = Image.createImage(13, 16);
        footerImage2 = Image.createImage(94, 188);
        gridCellImage = Image.createImage(36, 240);
        dialogImage2 = Image.createImage(48, 275);
        headerImage = loadingIcon = Image.createImage(16, 16);
        // the row tiles of each competition style
        iconImage2 = backgroundImage2 = frameImage = bgImage2 = buttonImage = iconImage = bgImageAlt = imgDialog
                = menuHighlightImage = menuHighlightImageMode4 = menuHighlightImageMode5 = Image.createImage(240, 2);
    }

    // loads the panel image, and the remaining panel images when flag is set
    private static final void loadPanels(boolean flag) {
        if (flag)
            loadTables();
        openResource("/l");
        // Same ascending order as readBytes needs: 0, 116, 272, then 903.
        panelImage = loadImage(0, 116);
        if (flag) {
            infoImage = loadImage(116, 156);
            tableImage = loadImage(272, 408);
            boardImage = loadImage(903, 206);
            // drawn but loaded nowhere: blank, at the size their drawing cuts
            imgLoadF = Image.createImage(15, 19);
            cellImageC = cardImage2 = frameImageA = Image.createImage(17, 15);
            bannerTopImage = cellImageB = frameImageB = Image.createImage(13, 15);
            rowStripeImage = rowHighlightImage = rowHighlightImageMode4 = rowHighlightImageMode5
                    = Image.createImage(104, 2);
            highlightImage = Image.createImage(240, 2);
            radarImage = Image.createImage(96, 80);
            smallRadarImage = Image.createImage(48, 40);
            markerImage = Image.createImage(72, 9);
        }
        // the match's arrow strip, loaded nowhere, which the rules text also draws (screen 19)
        GameState.cursorImage = Image.createImage(10, 24);
        releaseBuffers();
    }

    private static final void initGraphics(boolean flag) {
        GameState.releaseImages();
        loadPanels(flag);
        if (flag) {
            formationSlots[0] = buildFormationSlots(0);
            formationSlots[1] = buildFormationSlots(1);
        }
        menuState = 13;
    }

    // when no team is selected, picks two different teams from group 0 or 6
    private static final void initTeamOrder() {
        // Runs only while no players are loaded; reset and clearTeams clear them.
        if (players == null) {
            kitChoice[0] = 0;
            kitChoice[1] = 1;
            if (levelStates[0] == -1) {
                openResource("/m");
                loadBlock(5476, 911);
                int i;
                if (MathUtil.random(2) == 0)
                    i = 0;
                else
                    i = 6;
                int j = levelOffsets[i];
                int k = MathUtil.random(dataBuffer[j] & 0xff);
                int i1 = readShortAt(j, k);
                int j1 = dataBuffer[j] & 0xff;
                int l;
                // Redraws until the second team differs from the first, so the chosen group needs
                // at least two entries or this never returns.
                while ((l = MathUtil.random(j1)) == k) { }
                l = readShortAt(j, l);
                releaseBuffers();
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                // i1 and l are offsets of team entries inside the /o block.
                loadTeamInfo(0, i1);
                loadTeamInfo(1, l);
                int k1 = i1 + 1;
                int l1 = l + 1;
                int i2 = l1 + 33;
                int j2 = 0;
                int k2 = 0;
                // compare 33 bytes of the first team against two spans of the second
                for (i = 0; 33 != i; i++) {
                    int l2 = dataBuffer[k1 + i] & 0xff;
                    j2 += MathUtil.abs(l2 - (dataBuffer[l1 + i] & 0xff));
                    k2 += MathUtil.abs(l2 - (dataBuffer[i2 + i] & 0xff));
                }

                // 2112 is 33 times 64, so the second span wins only when it is closer and differs
                // by under 64 per byte on average.
                if (k2 < 2112 && k2 < j2)
                    kitChoice[1] = 0;
                releaseBuffers();
                buildThumbnail(0);
                statusFlags[10] = MathUtil.random(statusFlags[11]);
            }
            buildThumbnail(1);
            assignPositions();
        }
    }

    // load the background image for the current competition
    private static void loadCupImage() {
        // Loads only when no background is held and no overlay is active.
        if (backgroundImage == null && GameState.nextState == -1) {
            openResource("/j");
            if (backgroundStyle == 4) {
                backgroundImage = loadImage(16981, 8113);
            } else
            if (backgroundStyle == 5) {
                backgroundImage = loadImage(25094, 5323);
            } else {
                backgroundImage = loadImage(5118, 11863);
            }
            releaseBuffers();
        }
    }

    // dereference the panel images
    private static final void clearPanels() {
        infoImage = null;
        tableImage = null;
        boardImage = null;
        formationSlots[0] = null;
        formationSlots[1] = null;
    }

    // drops the loaded byte tables and the panels
    private static final void releaseAll() {
        dataBytes = null;
        Sprites = null;
        bodyColors = null;
        clearPanels();
        MenuScreen.release(true);
    }

    public static final void reset(boolean flag) {
        GameState.releaseAll();
        // Clearing players makes initTeamOrder rebuild the teams.
        players = null;
        loadStaticImages();
        if (flag)
            loadPanels(true);
    }

    // clean team data
    private static final void clearTeams() {
        players = null;
        levelStates[0] = -1;
        levelStates[1] = -1;
        teamInfo[0] = null;
        teamInfo[1] = null;
        formationSlots[0] = null;
        formationSlots[1] = null;
        playerImages = null;
    }

    private static final void resetState() {
        statusFlags[10] = 0;
        statusFlags[8] = 1;
        // In mode 4096, setting 2 falls back from 3 to 1 unless progress bit 0 is set.
        if (gameMode == 4096 && (unlockFlags & 1) == 0 && statusFlags[2] == 3)
            statusFlags[2] = 1;
        // The mode-2048 background is dropped so that loadCupImage below loads the default one.
        if (gameMode == 2048)
            backgroundImage = null;
        playerIndex = 0;
        awaySide = 1;
        pendingMode = -1;
        // gameMode and competition must be reset before loadCupImage, which chooses the image by
        // competition; -1 selects the image at offset 5118.
        gameMode = 0;
        backgroundStyle = -1;
        loadCupImage();
        detailValues = null;
        nameTable = null;
        customAttributes = null;
        codeNames = null;
        levelStates[0] = -1;
        levelStates[1] = -1;
        aimIndices[0] = -1;
        aimIndices[1] = -1;
        playerImages = null;
        iconImages = null;
        players = null;
        teamInfo[0] = null;
        teamInfo[1] = null;
        clearLayout();
    }
    private static int pendingCount;
    private static byte[][] byteBlocks;
    private static int animD;
	private static Image imgSlotE;
    private static SpriteAnimation currentFont;
    private static byte[] charMap;
    public static byte[] formationData;

    private static final void handleKeys(boolean ass) {
        if (menuState == 1) {
            changeState(-1);
            return;
        }
        if (cursorPos >= itemCount) {
            return;
        }
		// Each layout id owns three shorts in codes. The third is the flag word: bit 1 leaves the
		// menu, bits 4..10 are a target state or option index, and bit 15 hides the entry.
		short hand = menuItems[(currentLayout[cursorPos] * 3) + 2];
        if (menuState == 0) {
            if ((hand & 2) != 0) {
                if (64 == currentLayout[cursorPos]) {
                    GameState.restoreMode();
                }
                menuState = 1;
                changeState(-1);
            } else {
                changeState((hand >> 4) & 127);
            }
        // This switch runs after either branch above. Bits 2..3 pick the effect and bits 11..14
        // give its argument: kind 4 stores cursorPos into statusFlags, kind 8 sets gameMode to a
        // power of two, kind 12 sets backgroundStyle.
        switch (hand &0xC) {
            case 4:
                statusFlags[(hand >> 11) & 0xF] = cursorPos;
                break;
            case 8:
                gameMode = (short) (1 << ((hand >> 11) & 0xF));
                break;
            case 12:
                backgroundStyle = (hand >> 11) & 0xF;
                break;
            default:
                break;
        }
        } else if ((keyStates[4] & 0x8203) != 0) {
            // skip entries flagged as hidden
            do {
                if ((keyStates[4] & 0x8002) != 0) {
                    cursorPos = (cursorPos + 1) % itemCount;
                } else if (--cursorPos < 0) {
                    cursorPos = itemCount - 1;
                }
            } while ((menuItems[(currentLayout[cursorPos] * 3) + 2] & 0x8000) != 0);
            // Only 12 rows are visible. For example, moving down to cursorPos 15 gives scrollStart
            // 4 and scrollEnd 16, so rows 4..15 show.
            if (itemCount > 12) {
                if (cursorPos < scrollStart) {
                    scrollStart = cursorPos;
                } else if (cursorPos >= scrollEnd) {
                    scrollStart = (cursorPos - 12) + 1;
                }
                scrollEnd = scrollStart + 12;
            }
            MusicMidlet.requestPlay(1, false);
        } else if (((hand & 3) == 1) && ((keyStates[4] & 0x280C) != 0)) {
            // Adjustable options keep their value at statusFlags[index] and their count at
            // index+1. With a limit of 3, forward turns 2 into 0 and back turns 0 into 2.
            int index = ((hand >> 4) & 127);
            int value = statusFlags[index];
            int limit = statusFlags[index + 1];
            if ((keyStates[4] & 0x2008) != 0) {
                value = (value + 1) % limit;
            } else if (--value < 0) {
                value = limit - 1;
            }
            statusFlags[index] = value;
            // Option 4 also drives sound: a value of 1 starts effect 0, and any other value stops
            // playback.
            if (index == 4) {
                if (value == 1) {
                    MusicMidlet.requestPlay(0, false);
                } else {
                    MusicMidlet.requestStop();
                }
            }
        }
        // Items whose flag word has low bits other than 1 show soft-key label 293. Adjustable
        // options clear the label.
        if (ass) {
            if ((menuItems[(currentLayout[cursorPos] * 3) + 2] & 3) != 1) {
                leftSoftKey = 293;
                return;
            }
            leftSoftKey = -1;
        }
    }

    /**
     * Keeps animationStep in [0, count), so count must be positive. Returns true only when one of
     * the 0x280C key bits was seen.
     */
    private static final boolean stepCursor(int count) {
        if ((keyStates[4] & 0x280C) != 0) {
            if ((keyStates[4] & 0x2008) != 0) {
                if (++animationStep == count) {
                    animationStep = 0;
                }
            } else if (--animationStep < 0) {
                animationStep = count - 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Fills one page of count entries, starting at nameTable[animationStep*count]. With count 4,
     * step 1 and roundIndex 5, labels 4..7 are used, items 0..1 get rule, item 1 is highlighted
     * and items 2..3 get layout 100.
     */
    private static final void setupMenu(int count, int rule) {
        int from = animationStep * count, cut = roundIndex - from;
        cursorPos = 0;
        for (int j = 0; j < count; j++) {
            itemOffsets[j] = 0;
            if (j > cut) {
                currentLayout[j] = 100;
            } else {
                if (j == cut) {
                    itemOffsets[cursorPos = j] = 20;
                }
                currentLayout[j] = (short) rule;
            }
            menuLabels[j] = nameTable[from + j];
        }
        // If the whole page lies past roundIndex, cursorPos is parked at itemCount, so
        // handleKeys ignores selection. If the whole page is reachable, item 0 keeps the
        // highlight.
        if (cut < 0) {
            cursorPos = itemCount;
        } else if (cut >= count) {
            itemOffsets[cursorPos] = 20;
            cursorPos = 0;
        }
        if (count > 12) {
            if ((cursorPos >= 12) && (cursorPos < itemCount)) {
                scrollStart = (cursorPos - 12) + 1;
            } else {
                scrollStart = 0;
            }
            scrollEnd = scrollStart + 12;
        }
        leftSoftKey = -1;
    }

    private static final void drawPanel(int count, int y) {
        int add = 15, h = count * 28;
        drawBar(0, 0, y, 240, 13, false);
        graphics.setColor(2236962);
        graphics.fillRect(0, y + add, 240, h);
        graphics.setColor(13369361);
        graphics.fillRect(0, y + add, 240, 1);
        if (((formatFlags & 1) != 0) && (roundIndex >= groupRounds)) {
            slotCounts[0] = 0;
            appendString(0, 96);
            removeChar(0, 1);
            insertDigits(0, 1, String.valueOf(groupRounds));
            drawBuffer(0, 6, y + 7, 6, 0);
        } else {
            (slotCounts)[0] = 0;
            appendString(0, 96);
            removeChar(0, 1);
            insertDigits(0, 1, String.valueOf(roundIndex + 1));
            drawBuffer(0, 6, y + 7, 6, 0);
        }
        // Seven 27-pixel columns starting at x 51 end exactly at the 240-pixel screen edge.
        for (int j = 0, x = 51; j < 7; j++) {
            drawAlignedText(menuStringIds[j], x + 13, y + 7, 3, 0);
            if ((j & 1) != 0) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(x, y + add + 1, 27, h);
            x += 27;
        }
        int ay = y + add + 1;
        for (int j = 0; j < count; ++j) {
            int row = scrollStart + j;
            String s;
            // With formatFlags bit 1, row numbers cycle 1..4 and the header caps the level at
            // groupRounds.
            if ((formatFlags & 1) != 0) {
                s = String.valueOf(((scrollStart + j) & 3) + 1);
            } else {
                s = String.valueOf(scrollStart + j + 1);
            }
            drawText(new StringBuffer().append(s).append('.').toString(), 21, ay + 18, 40);
            drawCell(22, ay + 2, teamList[(bracket[row] * 3) + 1], 0);
            drawText(nameTable[bracket[row]], 32, ay + 18, 17);
            int cx = 51;
            for (int m = 0; m < 7; ++m) {
                // highlight the current round's row
                if (bracket[row] == userTeam) {
                    if ((m & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cx, ay, 27, 28);
                    graphics.setColor(2236962);
                }
                drawText(String.valueOf(entries[(bracket[row] * 7) + m]), cx + 13, ay + 14, 3);
                cx += 27;
            }
            graphics.setColor(2236962);
            graphics.fillRect(51, ay + 27, 240, 1);
            ay += 28;
        }
        int by = ay;
        graphics.setColor(6710869);
        graphics.fillRect(0, by, 240, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, by + 1, 240, 1);
    }

    public static final void drawSoftKeys() {
        if (rightSoftKey != -1) {
            // Anchor 40 is BOTTOM|RIGHT. The left key reuses the same banner mirrored (transform
            // 2) with anchor 36, BOTTOM|LEFT.
            graphics.drawImage(bannerImage, 240, 320, 40);
            drawAlignedText(rightSoftKey, 234, 319, 40, 0);
        }
        if (leftSoftKey != -1) {
            graphics.drawRegion(bannerImage, 0, 0, 61, 16, 2, 0, 320, 36);
            drawAlignedText(leftSoftKey, 6, 319, 36, 0);
        }
    }

    private static void handleSoftKeys() {
        if (leftSoftKey != -1) {
            if ((keyStates[4] & 0x1030) != 0) {
                menuState = 0;
                MusicMidlet.requestPlay(0, false);
            }
        }
        if (rightSoftKey != -1) {
            if ((keyStates[4] & 0x40) != 0) {
                menuState = 1;
                if (rightSoftKey == 3) {
                    MusicMidlet.requestPlay(2, false);
                }
            }
        }
    }

    /**
     * Maps position bits to their group: bit 0 gives 0, bits 1..2 give 1, bits 3..5 give 2
     * and bits 6..7 give 3. An input of zero also returns 0.
     */
    private static final int positionGroup(int x) {
        if ((x & 1) != 0) {
            return 0;
        }
        if ((x & 6) != 0) {
            return 1;
        }
        if ((x & 56) != 0) {
            return 2;
        }
        if ((x & 192) != 0) {
            return 3;
        }
        return 0;
    }
	
	/**
	 * Swaps two slots and rewrites each entity's index so it matches its new slot. tmp must be
	 * taken before players[a] is overwritten. a == b leaves everything unchanged.
	 */
	public static final void swapPlayers(final int a, final int b) {
		final Actor tmp;
		(tmp = players[a]).index = b;
		players[b].index = a;
		players[a] = players[b];
		players[b] = tmp;
	}
	
    private static final void setFrame(int bg, int img, int iry, int iru, boolean flag) {
        bgImage = loadImage(bg, img);
        if (flag) {
            headerY = iry;
            return;
        } else {
            headerY = iru;
        }
    }

    private static final void applyCellState(boolean flag) {
        int i = 0;
        openResource("/k");
        if ((gameMode == 1024) && upperLeague) {
            if (!leagueChange) {
                bgImage = loadImage(29337, 2315);
            }
        } else {
            switch (backgroundStyle) {
                case 0:
                    if (gameMode == 256) {
                        setFrame(7514, 1731, 69, 249, flag);
                        i = 256;
                        if (!flags[9] && flag) {
                            saveAchievement(9);
                        }
                    } else {
                        setFrame(25506, 1652, 71, 352, flag);
                        i = 16384;
                        if (!flags[15] && flag) {
                            saveAchievement(15);
                        }
                    }
                    break;

                case 1:
                    if (gameMode == 256) {
                        setFrame(5574, 1940, 64, 244, flag);
                        i = 512;
                        if (!flags[10] && flag) {
                            saveAchievement(10);
                        }
                    } else {
                        setFrame(27158, 2179, 70, 350, flag);
                        i = 32768;
                        if (!flags[16] && flag) {
                            saveAchievement(16);
                        }
                    }
                    break;

                case 2:
                    setFrame(16430, 1256, 63, 92, flag);
                    i = 1;
                    if (!flags[6] && flag) {
                        saveAchievement(6);
                    }
                    break;

                case 3:
                    setFrame(17686, 1478, 62, 91, flag);
                    i = 2;
                    if (!flags[7] && flag) {
                        saveAchievement(7);
                    }
                    break;

                case 4:
                    setFrame(13334, 1282, 72, 414, flag);
                    i = 64;
                    if (!flags[4] && flag) {
                        saveAchievement(4);
                    }
                    break;

                case 5:
                    setFrame(14616, 1814, 73, 415, flag);
                    i = 128;
                    if (!flags[5] && flag) {
                        saveAchievement(5);
                    }
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    int j = backgroundStyle - 6;
                    if (gameMode == 512) {
                        setFrame(19164, 1835, 58 + j, 86 + j, flag);
                        // For mode 512, styles 6..9 set bits 2..5. Style 8 gives j 2, so i is 16.
                        i = 0 | 4 << j;
                    } else {
                        if (backgroundStyle == 6) {
                            setFrame(11020, 2314, 65 + j, 245 + j, flag);
                        } else {
                            setFrame(9245, 1775, 65 + j, 245 + j, flag);
                        }
                        i = 0 | 1024 << j;
                        int k = 11 + j;
                        if (!flags[k] && flag) {
                            saveAchievement(k);
                        }
                    }
                    break;
            }
        }
        if (flag) {
            checksum |= i;
            if (!flags[8]) {
                // bits 3..6 all set unlocks achievement 8
                int l;
                // The loop stops at the first clear bit, so l reaches 7 only when 8, 16, 32 and 64
                // are all set in checksum.
                for (l = 3; l < 7 && (checksum & 1 << l) != 0; l++) {
                }
                if (l == 7) {
                    saveAchievement(8);
                }
            }
        }
		
        releaseBuffers();
    }

    private static final void selectIconByMode() {
        switch (gameMode) {
            case 256:
                headerY = 144;
                return;

            case 512:
                headerY = 143;
                return;

            case 1024:
                headerY = 145;
                return;

            case 2048:
                headerY = 146;
                return;
        }
        headerY = 265;
    }

    private static final void copyEntry(int dst, int src) {
        // A fresh array is used each time, so earlier references to teamInfo[dst] keep their old
        // values. Row src covers detailValues[src*5 .. src*5+4] and names 2*src and 2*src+1.
        teamInfo[dst] = new int[5];
        for (int i = 0; i < 5; i++) {
            teamInfo[dst][i] = detailValues[(src * 5) + i];
        }
        (teamNames)[dst << 1] = nameTable[(src << 1)];
        teamNames[(dst << 1) + 1] = nameTable[(src << 1) + 1];
        buildThumbnail(dst);
    }

    private static void buildThumbnail(int i) {
        // Two slots are created on first use, so dst must be 0 or 1.
        if (iconImages == null) {
			iconImages = new Image[2];
        }
        iconImages[i] = createBorderedImage(imgSlotE, teamInfo[i][1], 21, 14, 12);
    }

    /**
     * Draws the source strip moved up by bboxH*add, which selects one row of the strip. bboxH 2
     * with add 12 draws at y -23. A one-pixel grey border is then drawn inside the x by modY
     * image.
     */
    public static final Image createBorderedImage(Image source, int bboxH, int x, int modY, int add) {
        Image img;
        Graphics g;
        (g = (img = Image.createImage(x, modY)).getGraphics()).drawImage(source, 1, 1 + (bboxH * -add), 20);
        g.setColor(7829367);
        g.drawRect(0, 0, x - 1, modY - 1);
       return img;
    }

    public static final void loadTables() {
        openResource("/r");
        loadBlock(0, 808);
        closeResource();
        byte offset = 0;
        formationVariants = new byte[20];
        formationDigits = new byte[30];
        int n = 0;
        int k = 0;
        int l = 0;
        // entries alternate: three bytes into formationDigits, then one count byte into formationVariants
        while (l < 10) {
            if (k == 0) {
                int j = l * 3;
                formationDigits[j++] = dataBuffer[n++];
                formationDigits[j++] = dataBuffer[n++];
                formationDigits[j] = dataBuffer[n++];
                k = 1;
                continue;
            }
            formationVariants[l] = dataBuffer[n++];
            // formationVariants[10..19] holds running start offsets. Counts 2, 3, 1 give starts 0, 2, 5.
            formationVariants[l + 10] = offset;
            offset += formationVariants[l];
            l++;
            k = 0;
        }
        // Each formation counted in formationVariants takes 32 bytes. The 808-byte block leaves 768 bytes
        // after the 40 header bytes, so the counts may total at most 24. offset is a byte, so sums
        // above 127 would wrap.
        int size = offset << 5;
        formationData = new byte[size];
        for (int i = 0; i != size; i++) {
            formationData[i] = dataBuffer[n++];
        }
        releaseBuffers();
    }

    /**
     * There are two packings. With bit 0x1000 set, the group comes from bits 8..11 and the
     * sub-index from bits 6..7. Otherwise the group comes from bits 2..5 and the sub-index from
     * bits 0..1. The result is the group's start plus the sub-index.
     */
    public static final int getCodeValue(int res) {
        if ((res & 0x1000) != 0) {
            return formationVariants[((res >> 8) & 0xf) + 10] + ((res >> 6) & 3);
        }
        return formationVariants[((res >> 2) & 0xf) + 10] + (res & 3);
    }

    /**
     * Returns 33 ints: a fixed three-value head, then ten triples taken from the first 30 bytes of
     * the side's formation record of 32 bytes.
     */
    private static final int[] buildFormationSlots(int side) {
        int result[] = new int[33], index = 0, next = getCodeValue(teamInfo[side][2]);
        result[index++] = -42;
        result[index++] = 0;
        result[index++] = 1;
        // each record in formationData is 32 bytes; read ten triples from it
        int mult = next << 5;
        for (int l2 = 1; l2 < 11; l2++) {
            // Scales by 47/128 with rounding. A byte of 64 gives (3008+64)>>7 = 24. Negative bytes
            // round toward minus infinity.
            result[index++] = (formationData[mult++] * 47) + 64 >> 7;
            result[index++] = (formationData[mult++] * 27) + 64 >> 7;
            // The third byte of each triple is a shift count, so this value is always a power of
            // two.
            result[index++] = 1 << formationData[mult++];
        }
        return result;
    }

    /**
     * dialogLayout2 holds [0] the text code, [1] x, [2] y, [3] the anchor, [4] the content height,
     * [5] the area top and [6] the visible height minus 1.
     */
    private static final void layoutText(int center, int code, int newW, int newH, int charCount, boolean hand) {
        (dialogLayout2)[0] = code;
        (dialogLayout2)[4] = stringHeight(code);
        (dialogLayout2)[5] = newW + 1;
        int size;
        int half;
        // Codes 221 and 224 are left-anchored at x 10 (LEFT = 4). All others are centred at x 120
        // (HCENTER = 1).
        if ((code == 221) || (code == 224)) {
            size = 4;
            half = 10;
        } else {
            half = 120;
            size = 1;
        }
        if (charCount > 1) {
            (dialogLayout2)[1] = half;
            int i = 1;
            while (i < charCount) {
                (dialogLayout2)[4] += (stringHeight(code + i) + 8);
                i++;
            }
            // Text taller than the area starts one pixel below the top and is scrolled by
            // scrollText.
            if ((dialogLayout2)[4] > newH) {
                textHeight = newH;
                (dialogLayout2)[2] = (dialogLayout2)[5] + 1;
            } else {
                if (hand) {
                    textHeight = ((dialogLayout2)[4] + 10);
                } else {
                    textHeight = newH;
                }
                (dialogLayout2)[2] = (dialogLayout2)[5] + (textHeight - (dialogLayout2)[4] >> 1);
            }
            (dialogLayout2)[3] = 16 | size;
        } else {
            (dialogLayout2)[1] = half;
            if ((dialogLayout2)[4] > newH) {
                textHeight = newH;
                (dialogLayout2)[2] = (dialogLayout2)[5] + 1;
                (dialogLayout2)[3] = 16 | size;
            } else {
                if (hand) {
                    textHeight = ((dialogLayout2)[4] + 10);
                } else {
                    textHeight = newH;
                }
                (dialogLayout2)[2] = (newW + (textHeight >> 1));
                (dialogLayout2)[3] = 2 | size;
            }
        }
        (dialogLayout2)[6] = (textHeight - 1);
        // scrollText waits 32 calls before moving the text.
        blinkTimer = 32;
    }

    private static final void scrollText(int i) {
        // Scrolls only when the content is taller than the view. It moves up one pixel per call
        // after the delay.
        if ((dialogLayout2)[4] > (dialogLayout2)[6]) {
            if (blinkTimer == 0) {
                int t = (dialogLayout2)[2];
                t--;
				// wrap back to the bottom once the text has scrolled out
				if ((t + (dialogLayout2)[4]) < (dialogLayout2)[5] + 1) t = (dialogLayout2)[5] + (dialogLayout2)[6];
				(dialogLayout2)[2] = t;
                return;
            }
            blinkTimer--;
        }
    }

    private static final void initFormationSlots() {
        // Positions are assigned before the formation slots of both sides are built.
        assignPositions();
        (formationSlots)[0] = buildFormationSlots(0);
        (formationSlots)[1] = buildFormationSlots(1);
    }

    private static final void selectTileImage() {
        openResource("/k");
        // Uses the stored image only when this step's bit is set in checksum. Otherwise a shared
        // fallback image is loaded.
        if ((checksum & (1 << animationStep)) != 0) {
            (bgImage) = loadImage((levelTable)[animationStep][0], (levelTable)[animationStep][1]);
        } else {
            (bgImage) = loadImage(31652, 254);
        }
        releaseBuffers();
    }

    public static final boolean handleSelect(boolean select) {
        if (8 == gameMode) {
				if (select) {
					if ((playerIndex) == (GameState.flags & 3)) {
						switch (cameraOffset) {
							case 1:
							case 2:
							case 3:
								// Targets 1..3 need at least cameraOffset+1 goals from the player,
								// so 2, 3 or 4. Target 4 needs a lead of three. Any other target
								// passes.
								isLoading = cameraOffset - 1 + 2 <= GameState.scores[0];
								break;

							case 4:
								isLoading = 3 <= GameState.scores[0] - GameState.scores[1];
								break;

							default:
								isLoading = true;
								break;
						}
					} else {
					   isLoading = false;
					}
					changeState(82);
					return true;
				} else if (bonusAmount < GameState.period) {
					isLoading = false;
					changeState(82);
					return true;
				}
        }
		return false;
    }

    /**
     * table needs 256 entries to cover every byte value. Duplicate bytes keep the last index. An
     * index of 255 stores -1, which cannot be told apart from an absent entry.
     */
    private static final void buildInverseMap(byte[] table, int offset, int length) {
        loadBlock(offset, length);
		int i=0;
        while(i < table.length ) {
          (table)[i++] = -1;
		}
		i=0;
        // The stored value is a byte, so positions above 127 read back negative.
        while(i < length) {
           (table)[(dataBuffer[i] & 255)] = (byte)i++;
		}
    }
	
    public static final void setFontData(SpriteAnimation f, byte[] map) {
        currentFont = f;
        charMap = map;
        barHeight = f.getFirstFrameHeight(0, 0);
    }

    public static final int charAdvance(char ch) {
        return currentFont.getFrameWidth(0, charMap[ch]);
    }

    public static final int measureText(String string) {
        if (string == null) return 0;
        int j;
        if ((j = string.length()) == 0) return 0;
        char[] ac = new char[j];
        string.getChars(0, j, ac, 0);
        int l = 0;
		int ii=j;


        int k;
        do
           if (ii-- > 0) {
              k = ac[ii];
                if ((k == ' ') || (k == '|')) {
                   l += 4;
                } else {
                  if ((k = charMap[k]) == -1)
                      k = charMap[90];
                  l += currentFont.getFrameWidth(0, k);
                }
           }
           else break;

       while (true);

        // Glyphs overlap by one pixel, so widths of 6 and 7 for "AB" give 12. Spaces and '|' add
        // 4. Unmapped characters use the glyph of charMap[90]. Null or empty input gives 0.
        l -= (j - 1);
        return l;
    }

    private static final String[] readStringResource(char i, int j) {
        final String[] as = new String[j];
        // The resource is named '/' plus the character. The method returns null if the stream
        // yields fewer than j strings.
        DataInputStream datainputstream = new DataInputStream(((Object)MusicMidlet.instance).getClass().getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(i)).toString()));
        int k = 0;
        while (k < j) {
            try {
               as[k] = datainputstream.readUTF();
				k++;
            } catch (Throwable throwable) {
                try { datainputstream.close(); } catch (Throwable ignored) { }
                return null;
            }

        }
        try { datainputstream.close(); } catch (Throwable ignored) { }
        return as;
    }

    private static final int countLines(String s, char c) {
        int i = 0;
        int j = 0;
        do {
		   // This always splits on '|' (124), whatever c is. An empty string counts as one line.
		   j = s.indexOf(124, j);
		   ++i;
		   if(j != -1)
               j++;
		} while (j != -1);
        return i;
    }

    private static int measureLinesHeight(String s) {
        // Three lines with barHeight 10 give 3*14-4 = 38.
        return countLines(s, '|') * (barHeight + 4) - 4;
    }

    private static final void layoutCurrentText() {
        drawString((dialogLayout2)[0], (dialogLayout2)[1], (dialogLayout2)[2], (dialogLayout2)[3], 0, 0xffffff);
    }

    private static void drawMultiLineText(String s, char c, int x, int y, int align, int color) {
        int lineCount = countLines(s, '|');
        int n3 = s.length();
        int n4 = 0;
        // 0x42 (VCENTER or BASELINE) centres the whole block, and 0x20 (BOTTOM) lifts it by the
        // full block height. The vertical bits are then cleared so each line draws from its top.
        if ((align & 0x42) != 0x0) {
            y -= ((lineCount * GameCanvas.barHeight + (lineCount - 1 << 2)) >> 1);
        }
        else if ((align & 0x20) != 0x0) {
            y -= (lineCount * GameCanvas.barHeight + (lineCount - 1 << 2));
        }
        align ^= (align & 0x72);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        while (n4 < n3 && y < 320) {
            int u = s.indexOf(124, n4);
            if (u == -1) {
                u = n3;
            }
            // Lines wholly above the screen are skipped, and drawing stops once y passes 320.
            if (y + GameCanvas.barHeight >= 0) {
                drawText(s.substring(n4, u), x, y, align | 0x10);
            }
            n4 = u + 1;
            y += GameCanvas.barHeight + 4;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    public static final void drawText(String s, int x, int y, int align) {
         int n, n2;
        final int i = n2 = (n = s.length());
        final char[] acmk = new char[n];
        final int[][] array = new int[n][2];
        int k = 0;
        s.getChars(0, n, acmk, 0);
        // first pass: glyph index and advance per character
        for (n = 0; n < i; ++n) {
            if (acmk[n] != ' ' && acmk[n] != '|') {
                // Characters are masked to 8 bits before the charMap lookup.
                if ((n2 = GameCanvas.charMap[acmk[n] & 0xFF]) == -1) {
                    n2 = GameCanvas.charMap[90];
                }
                array[n][0] = n2;
                array[n][1] = GameCanvas.currentFont.getFrameWidth(0, array[n][0]);
                k += array[n][1];
            }
            else {
                array[n][0] = -1;
                array[n][1] = 4;
                k += 4;
            }
        }
        k -= (i - 1);
        if ((align & 0x42) != 0x0) {
            y -= GameCanvas.barHeight >> 1;
        }
        else if ((align & 0x20) != 0x0) {
            y -= GameCanvas.barHeight;
        }
        if ((align & 0x1) != 0x0) {
            x -= k >> 1;
        }
        else if ((align & 0x8) != 0x0) {
            x -= k;
        }
        for (n = 0; n < i; ++n) {
            if (array[n][0] != -1) {
                final SpriteAnimation font = GameCanvas.currentFont;
                final int n3 = array[n][0];
                font.frameIndex = n3;
                // Each frame spans layerCount*4 bytes from baseOffset.
                font.framePointer = font.baseOffset + font.frameIndex * (font.layerCount * 4);
                GameCanvas.currentFont.draw(x, y, 0, false);
            }
            x += array[n][1] - 1;
        }
    }
    private static Image headerImage;
    private static int itemTotal;
    private static int[] rankingRows;
    private static short headerChecksum;

    // Record layout: version hash, mode, option bits, progress flags and the sizes of the saved competitions.
    private static final byte[] buildHeader() {
        // The first four bytes change whenever MIDlet-Version changes.
        int versionHash = midlet.getAppProperty("MIDlet-Version").hashCode();
        byte[] header = new byte[21];
        header[0] = (byte)(versionHash >> 24);
        header[1] = (byte)(versionHash >> 16);
        header[2] = (byte)(versionHash >> 8);
        header[3] = (byte)versionHash;
        // Byte 5 is never written and stays zero.
        header[4] = gameMode2;
        header[6] = (byte)((statusFlags[6] << 1) + (statusFlags[2] << 2) + (statusFlags[0] << 4));
        header[7] = currentMode;
        header[8] = saveRound;
        header[9] = (byte)unlockFlags;
        header[10] = saveFlags;
        // The 16-bit fields are big-endian, and higher bits of these ints are dropped.
        header[11] = (byte)(cupSize >> 8);
        header[12] = (byte)cupSize;
        header[13] = (byte)(leagueSize >> 8);
        header[14] = (byte)leagueSize;
        header[15] = (byte)(specialCupSize >> 8);
        header[16] = (byte)specialCupSize;
        header[17] = (byte)(uefaSize >> 8);
        header[18] = (byte)uefaSize;
        header[19] = (byte)(checksum >> 8);
        header[20] = (byte)checksum;
        return header;
    }

    public static final void saveConfig() {
        saveRecord("cnf", buildHeader(), 21);
    }

    private static final void saveTable() {
        byte[] record;
        int length;
        (record = new byte[262])[0] = (byte)roundIndex;
        record[1] = (byte)(headerChecksum >> 8);
        record[2] = (byte)headerChecksum;
        int cardValue = teamInfo[playerIndex][3];
        record[3] = (byte)(cardValue >> 16);
        record[4] = (byte)(cardValue >> 8);
        record[5] = (byte)cardValue;
        int colorPos = 6;
        int namePos = 54;
        for(int slot = 0; slot < 16; ++slot) {
            int color = customAttributes[slot];
            record[colorPos++] = (byte)(color >> 16);
            record[colorPos++] = (byte)(color >> 8);
            record[colorPos++] = (byte)color;
            // A null name is stored as a zero length byte. All names plus their length bytes must
            // fit in the 208 bytes from byte 54 on, and each name length must fit in one byte.
            if (codeNames[slot] != null) {
                byte[] nameBytes = codeNames[slot].getBytes();
                length = nameBytes.length;
                record[namePos++] = (byte)length;
                System.arraycopy(nameBytes, 0, record, namePos, length);
            } else {
                ++namePos;
                length = 0;
            }

            namePos += length;
        }

        saveRecord("et", record, 262);
        // Bit 32 of saveFlags marks the table as saved, and saveConfig writes it out so the header
        // matches the record.
        saveFlags |= 32;
        saveConfig();
    }

    private static final void deleteTable() {
        // -33 clears bit 32 of saveFlags and -5 clears bit 4 of unlockFlags.
        saveFlags &= -33;
        unlockFlags &= -5;
        String recordName = "et";

        try {
            // Deleting a store that does not exist throws. The throw is ignored so the flags are
            // cleared either way.
            RecordStore.deleteRecordStore(recordName);
        } catch (Throwable ignored) {
        }

        saveConfig();
    }

    private static final byte[] buildLayoutBytes(boolean alternate) {
        byte[] layout = new byte[25];
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        // The first byte at levelOffsets[0] is the item count, and two-byte values follow it.
        itemTotal = dataBuffer[levelOffsets[0]] & 255;
        int offset = levelOffsets[0] + 1;
        openResource("/o");
        loadSecondBlock(0, 23180);
        closeResource();
        int[] values = new int[5];
        int[] picks = new int[5];

        for(int pick = 0; pick < 5; ++pick) {
            picks[pick] = MathUtil.random(itemTotal);
        }

        int count = 0;

        // Values are filled in item order, not pick order, each from its item's two bytes, so a
        // repeated pick reads the same value again.
        for(int item = 0; item < itemTotal; ++item) {
            for(int pick = 0; pick < 5; ++pick) {
                if (picks[pick] == item) {
                    values[count++] = (dataBuffer[offset + item * 2] & 255) << 8 | dataBuffer[offset + item * 2 + 1] & 255;
                }
            }
        }

        releaseBuffers();
        int pos = 0;

        // This builds five records of five bytes: index, 16-bit value, and a 16-bit value from
        // altValuesA or altValuesB. loadFlagTable reads this same layout.
        for(int index = 0; index < 5; ++index) {
            layout[pos] = (byte)index;
            layout[pos + 1] = (byte)(values[index] >> 8);
            layout[pos + 2] = (byte)values[index];
            if (alternate) {
                layout[pos + 3] = (byte)(altValuesA[index] >> 8);
                layout[pos + 4] = (byte)altValuesA[index];
            } else {
                layout[pos + 3] = (byte)(altValuesB[index] >> 8);
                layout[pos + 4] = (byte)altValuesB[index];
            }

            pos += 5;
        }

        return layout;
    }

    private static final void loadFlagTable(boolean alternate) {
        byte[] record;
        if (alternate) {
            record = openRecordBytes("fgc");
        } else {
            record = openRecordBytes("fkc");
        }

        rankingRows = new int[15];
        int target = 0;

        // Each 5-byte record becomes three ints: index, first value, second value.
        for(int pos = 0; pos < 25; pos += 5) {
            rankingRows[target] = record[pos];
            rankingRows[target + 1] = ((record[pos + 1] & 255) << 8) + (record[pos + 2] & 255);
            rankingRows[target + 2] = ((record[pos + 3] & 255) << 8) + (record[pos + 4] & 255);
            target += 3;
        }

    }

    private static final void initLayout(byte flags) {
        competitionOver = false;
        fixtureCount = 0;
        groupRounds = 0;
        extraEntrants = 0;
        formatFlags = 0;
        playerRecords = null;
        int teamCount;
        int entryCount;
        // 2560 is 2048 | 512, the modes saved as "uefa" and "cup".
        if ((gameMode & 2560) != 0) {
            int fieldsPerTeam;
            // Styles below 6 start with groups (bit 1). When flags is not -1, it replaces the
            // per-style bits entirely.
            if (backgroundStyle < 6) {
                formatFlags = (byte)(formatFlags | 1);
                switch(backgroundStyle) {
                    case 3:
                        teamCount = 16;
                        totalRounds = 6;
                        levelCount2 = 2;
                        groupRounds = 3;
                        break;
                    case 4:
                        teamCount = 32;
                        totalRounds = 10;
                        levelCount2 = 1;
                        groupRounds = 6;
                        formatFlags |= 6;
                        break;
                    case 5:
                        teamCount = 48;
                        extraEntrants = 8;
                        totalRounds = 11;
                        levelCount2 = 1;
                        groupRounds = 6;
                        formatFlags |= 6;
                        break;
                    default:
                        teamCount = 32;
                        totalRounds = 7;
                        levelCount2 = 3;
                        groupRounds = 3;
                }

                if (flags != -1) {
                    formatFlags = flags;
                }

                if ((formatFlags & 1) != 0) {
                    fieldsPerTeam = 7;
                    tableSize = teamCount;
                    bracket = new byte[teamCount];
                    int index = tableSize;

                    while(index-- > 0) {
                        bracket[index] = (byte)index;
                    }

                    if ((formatFlags & 2) != 0) {
                        // This allows 18 bytes per group of four; for example, 32 teams give 8
                        // groups and 144 bytes.
                        headToHead = new byte[(tableSize >> 2) * 18];
                    }

                    statusFlags[8] = 0;
                } else {
                    fieldsPerTeam = 3;
                    // This is half the field plus the extra tiles; for example, style 5 gives 48 /
                    // 2 + 8 = 32 teams.
                    teamCount = (teamCount >> 1) + extraEntrants;
                    extraEntrants = 0;
                    if ((formatFlags & 32) != 0) {
                        // tableSize halves with each level past groupRounds and stops shrinking
                        // two levels before the end. For example, 16 teams with groupRounds 6 at
                        // level 7 give 16 >> 1 = 8.
                        if (roundIndex >= totalRounds - 2) {
                            tableSize = teamCount >> totalRounds - 2 - groupRounds;
                        } else {
                            tableSize = teamCount >> roundIndex - groupRounds;
                        }

                        bracket = new byte[tableSize];
                    } else {
                        tableSize = teamCount;
                    }

                    if ((formatFlags & 4) == 0) {
                        statusFlags[8] = 1;
                    } else {
                        statusFlags[8] = 0;
                    }
                }
            } else {
                fieldsPerTeam = 3;
                teamCount = 16;
                tableSize = 16;
                totalRounds = 4;
                levelCount2 = 3;
                statusFlags[8] = 1;
            }

            entryCount = teamCount * fieldsPerTeam;
        } else {
            if (gameMode == 1024) {
                teamCount = 16;
                entryCount = 112;
                totalRounds = 15;
                upperLeague = false;
                fixtureOrder = new int[16];
                bracket = new byte[16];
                int index = 16;

                while(index-- > 0) {
                    bracket[index] = (byte)index;
                }

                leagueChange = false;
            } else {
                if (backgroundStyle >= 6) {
                    teamCount = 20;
                    // 38 levels fits 20 teams each meeting the other 19 twice; 16 teams use 15
                    // levels, meeting each other once. A saved record's flags keep bit 8, the
                    // round's home and away swap.
                    totalRounds = 38;
                    formatFlags = (byte)(formatFlags | 4);
                    if (flags != -1) {
                        formatFlags = flags;
                    }
                } else {
                    teamCount = 16;
                    totalRounds = 15;
                }

                entryCount = teamCount * 7;
                bracket = new byte[teamCount];
                int index = teamCount;

                while(index-- > 0) {
                    bracket[index] = (byte)index;
                }
            }

            tableSize = teamCount;
            levelCount2 = 0;
            statusFlags[8] = 0;
        }

        // teamList holds three ints per listed team: data offset, the cell byte drawn in the
        // bracket, and the packed rating.
        listLimit = teamCount + extraEntrants;
        teamList = new int[listLimit * 3];
        entries = new short[entryCount];
    }

    private static final void clearLayout() {
        teamList = null;
        entries = null;
        bracket = null;
        fixtures = null;
        roundResults = null;
        headToHead = null;
        fixtureOrder = null;
        playerRecords = null;
        formatFlags = 0;
        leagueChange = false;
        upperLeague = false;
    }

    private static final int modeCode() {
        switch(backgroundStyle) {
            case 0:
            case 2:
                return 0;
            case 3:
                return 8;
            case 6:
                return 2;
            case 7:
                return 1;
            case 8:
                return 4;
            case 9:
                return 3;
            default:
                // Styles 1, 4, 5 and any above 9 have no code and return -1.
                return -1;
        }
    }

    private static final void copyEntry(int source, int target, String[] names, int[] data, int selected) {
        // userTeam holds the selected team's index, so it follows that team to its new
        // position.
        if (source == selected) {
            userTeam = target;
        }

        names[target] = nameTable[source];
        source *= 3;
        target *= 3;
        data[target] = teamList[source];
        data[target + 1] = teamList[source + 1];
        data[target + 2] = teamList[source + 2];
    }

    private static final void setEntries(int count, String[] names, int[] data) {
        tableSize = count;
        extraEntrants = 0;
        listLimit = tableSize + extraEntrants;
        nameTable = names;
        teamList = data;
        // The caller's arrays are taken over as they are, and entries is allocated fresh with
        // three slots per team.
        entries = new short[count * 3];
    }

    // Skips the first length-prefixed entry after the record header and reads the UTF string behind it.
    private static final String readUtfString(int offset) {
        try {
            offset += 149;
            // For example, if the two bytes at offset+149 read 5, the string starts at
            // offset+149+7, past the 2-byte length and five bytes of the first entry.
            int start = offset + (((dataBuffer[offset] & 255) << 8 | dataBuffer[offset + 1] & 255) + 2);
            // The length includes the 2-byte prefix, because readUTF reads that prefix itself.
            int length = ((dataBuffer[start] & 255) << 8 | dataBuffer[start + 1] & 255) + 2;
            return DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, start, length)));
        } catch (Throwable ignored) {
            // Any bad offset or malformed string gives null instead of an exception, so nameTable
            // can hold nulls.
            return null;
        }
    }

    private static final void loadNames() {
        // Names are loaded only once; nameTable must be null to reload. The teamList offsets must
        // already be filled.
        if (nameTable != null) {
            return;
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        nameTable = new String[listLimit];

        for(int index = 0; index < listLimit; ++index) {
            nameTable[index] = readUtfString(teamList[index * 3]);
        }

        releaseBuffers();
    }

    // Rolls a score from both teams' packed ratings and tallies every goal into the result slots.
    private static final void decodeMatch(int home, int away, int[] result) {
        int homePacked = teamList[home * 3 + 2];
        int awayPacked = teamList[away * 3 + 2];
        int homeRating = 5;
        int awayRating = 5;

        // Each rating is 5 plus the five low 4-bit nibbles of the packed value, so it lies between
        // 5 and 80. Bits above bit 19 play no part.
        for(int nibble = 0; nibble < 5; ++nibble) {
            homeRating += homePacked >> (nibble << 2) & 15;
            awayRating += awayPacked >> (nibble << 2) & 15;
        }

        int bonus = MathUtil.random(6) == 5 ? MathUtil.random(3) : 0;
        // The roll spans one and a half times the summed ratings, so a draw always takes about a
        // third of the range. For example, with home 40 and away 20, a roll below 40 is a home
        // win, 40 to 59 an away win, and 60 to 89 a draw.
        int roll = MathUtil.random(homeRating + awayRating + (homeRating + awayRating >> 1));
        int homeGoals;
        int awayGoals;
        if (roll < homeRating) {
            awayGoals = MathUtil.random(2);
            // The winner always scores at least one more than the loser. The bonus widens the
            // margin only on the rolls where nextInt(6) gave 5.
            homeGoals = awayGoals + 1 + MathUtil.random(3 - awayGoals + bonus);
        } else if (roll < homeRating + awayRating) {
            homeGoals = MathUtil.random(2);
            awayGoals = homeGoals + 1 + MathUtil.random(3 - homeGoals + bonus);
        } else {
            // A draw uses one nextInt(2) result for both sides, so the two scores always match.
            homeGoals = MathUtil.random(2);
            awayGoals = homeGoals;
        }

        result[0] = homeGoals;
        result[1] = awayGoals;
        if (homeGoals != 0) {
            int goal = homeGoals;

            // Slots 4 to 6 collect the home goals and slots 7 to 9 the away goals. They are added
            // with +=, so the caller must zero them first. Slots 2 and 3 are left untouched.
            while(goal-- > 0) {
                result[4 + MathUtil.random(3)] += 1;
            }
        }

        if (awayGoals != 0) {
            int goal = awayGoals;

            while(goal-- > 0) {
                result[7 + MathUtil.random(3)] += 1;
            }
        }

    }

    private static final void clearSaves(boolean all) {
        // Each mode owns one record store and one saveFlags bit: "cup" bit 2, "lg" bit 1, "sc" bit 4,
        // "uefa" bit 8. Passing all as true clears every one.
        if (gameMode == 512 || all) {
            saveFlags = (byte)(saveFlags & -3);
            cupSize = 0;
            String recordName = "cup";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 256 || all) {
            saveFlags = (byte)(saveFlags & -2);
            leagueSize = 0;
            String recordName = "lg";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 1024 || all) {
            saveFlags &= -5;
            specialCupSize = 0;
            String recordName = "sc";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        if (gameMode == 2048 || all) {
            saveFlags = (byte)(saveFlags & -9);
            uefaSize = 0;
            String recordName = "uefa";

            try {
                RecordStore.deleteRecordStore(recordName);
            } catch (Throwable ignored) {
            }
        }

        // The header is written once after all deletions so the cleared bits and counts persist.
        saveConfig();
    }

    private static final String appendRoundText(int round, int groupLevels, String text) {
        if ((formatFlags & 1) != 0 && roundIndex < groupLevels) {
            appendString(0, 79);
            appendChar(0, 1);
            appendString(0, 96);
            removeChar(0, slotCounts[0] - 2);
            insertDigits(0, slotCounts[0] - 1, text);
        } else if (round == 1) {
            appendString(0, 74);
        } else if ((formatFlags & 4) != 0) {
            appendDigits(0, "1");
            appendChar(0, 17);
            appendDigits(0, String.valueOf(round));
            appendChar(0, 2);
            appendString(0, 74);
            appendChar(0, 1);
            if ((formatFlags & 8) != 0) {
                appendString(0, 78);
            } else {
                appendString(0, 77);
            }
        } else {
            appendDigits(0, "1");
            appendChar(0, 17);
            appendDigits(0, String.valueOf(round));
            appendChar(0, 2);
            appendString(0, 74);
        }

        // Text goes to line slot 0; the return value is always empty.
        return "";
    }

    private static final void loadState() {
        byte[] record;
        if (gameMode == 512) {
            record = openRecordBytes("cup");
        } else if (gameMode == 256) {
            record = openRecordBytes("lg");
        } else if (gameMode == 1024) {
            record = openRecordBytes("sc");
        } else {
            record = openRecordBytes("uefa");
        }

        int pos = 0;
        // Byte 0 packs backgroundStyle in the high nibble and statusFlags[2] in the low one.
        backgroundStyle = (record[pos] & 240) >> 4;
        statusFlags[2] = record[pos++] & 15;
        roundIndex = record[pos++] & 255;
        formatFlags = record[pos++];
        // initLayout allocates teamList, entries, bracket and headToHead from these flags,
        // so it must run before any of them is filled below.
        initLayout(formatFlags);
        userTeam = record[pos++] & 255;
        // The team offsets read next index into this block, so it stays loaded until every name
        // and rating is read.
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        nameTable = new String[listLimit];

        for(int team = 0; listLimit != team; ++team) {
            int dataOffset = (record[pos++] & 255) << 8 | record[pos++] & 255;
            int base = team * 3;
            teamList[base] = dataOffset;
            teamList[base + 1] = dataBuffer[dataOffset] & 255;
            // The three bytes at 113 past the team offset hold the 24-bit packed rating that
            // decodeMatch splits into nibbles.
            teamList[base + 2] = (dataBuffer[dataOffset + 113] & 255) << 16 | (dataBuffer[dataOffset + 113 + 1] & 255) << 8 | dataBuffer[dataOffset + 113 + 2] & 255;
            nameTable[team] = readUtfString(dataOffset);
        }

        releaseBuffers();
        if ((gameMode & 2560) != 0) {
            if ((formatFlags & 1) != 0) {
                if ((formatFlags & 2) != 0) {
                    // headToHead was sized in initLayout at 18 bytes per group of four, and
                    // exactly that many bytes are consumed here.
                    for(int index = 0; index < headToHead.length; ++index) {
                        headToHead[index] = record[pos++];
                    }
                }

                pos = readEntries(record, pos);
            } else {
                if ((formatFlags & 32) != 0) {
                    for(int index = 0; index < bracket.length; ++index) {
                        bracket[index] = record[pos++];
                    }
                }

                // Knockout data is three unsigned bytes per listed team.
                for(int team = 0; listLimit != team; ++team) {
                    int base = team * 3;
                    entries[base] = (short)(record[pos++] & 255);
                    entries[base + 1] = (short)(record[pos++] & 255);
                    entries[base + 2] = (short)(record[pos++] & 255);
                }
            }
        } else {
            if (gameMode != 256) {
                for(int index = 0; tableSize != index; ++index) {
                    fixtureOrder[index] = (record[pos++] & 255) << 8 | record[pos++] & 255;
                }

                // A marker byte of 15 means the user plays in the upper league.
                if (record[pos++] == 15) {
                    upperLeague = true;
                }
            }

            pos = readEntries(record, pos);
        }

        // This is an optional trailer: a count byte followed by that many 4-byte big-endian ids. A
        // count of zero leaves playerRecords null.
        int extraCount = record[pos++] & 255;
        if (extraCount != 0) {
            playerRecords = new int[extraCount];

            for(int index = 0; extraCount != index; ++index) {
                playerRecords[index] = (record[pos++] & 255) << 24 | (record[pos++] & 255) << 16 | (record[pos++] & 255) << 8 | record[pos++] & 255;
            }
        }

        if ((formatFlags & 1) != 0) {
            // Groups are fixed blocks of four consecutive teams.
            int groupCount = tableSize >> 2;

            for(int group = 0; groupCount != group; ++group) {
                int first = group << 2;
                computeOrder(first, first + 4);
            }
        } else if ((gameMode & 1280) != 0) {
            computeOrder(0, tableSize);
            // At the final level of "sc", leagueChange is set when the selected team holds one of the
            // first two places of bracket. Once upperLeague is set, places 14 and 15 count
            // instead.
            if (gameMode == 1024 && roundIndex == totalRounds) {
                if (!upperLeague) {
                    if (bracket[0] == userTeam || bracket[1] == userTeam) {
                        leagueChange = true;
                    }
                } else if (bracket[15] == userTeam || bracket[14] == userTeam) {
                    leagueChange = true;
                }
            }
        }

        if (gameMode == 2048) {
            backgroundImage = null;
            loadCupImage();
        }

    }

    private static final void drawLogo(int x, int y, int anchor) {
        graphics.drawImage(headerImage, x, y, anchor);
    }

    private static final void advanceRound(boolean drawNext) {
        // In two-leg rounds (bit 4) the level only moves on after the second leg, which is when
        // bit 8 is set.
        if ((formatFlags & 4) == 0 || (formatFlags & 8) != 0) {
            ++roundIndex;
        }

        if (roundIndex == totalRounds - 1) {
            // Only bit 32 survives into the final level, so group, two-leg and redraw handling
            // stop there.
            formatFlags &= 32;
            statusFlags[8] = 1;
        }

        // Bits 8 and 16 together trigger a redraw. The winners are the teams whose stored count
        // equals roundIndex - groupRounds.
        if (drawNext && (formatFlags & 24) == 24) {
            int half = tableSize >> 1;
            int[] winners = new int[half];
            int count = 0;

            for(int index = 0; index < tableSize; ++index) {
                byte team = bracket[index];
                if (entries[team * 3] == roundIndex - groupRounds) {
                    winners[count++] = team;
                }
            }

            bracket = new byte[half];

            for(count = 0; count < half; ++count) {
                // Draw a random winner that has not been placed yet.
                while(true) {
                    // Entries already placed are marked -1 and retried, so each pass places one
                    // remaining winner. Passes get slower as fewer unplaced entries remain.
                    int pick = MathUtil.random(half);
                    int team = winners[pick];
                    if (team != -1) {
                        winners[pick] = -1;
                        bracket[count] = (byte)team;
                        break;
                    }
                }
            }

            tableSize = half;
        }

        // Random redraws stop two levels before the end.
        if ((formatFlags & 16) != 0 && roundIndex == totalRounds - 2) {
            formatFlags &= -17;
        }

        if ((formatFlags & 4) != 0) {
            // Java binds & before ^ before |, so this keeps every other bit and flips bit 8. A
            // two-leg round therefore alternates between its first and second leg.
            formatFlags = (byte)(formatFlags & -9 | formatFlags & 8 ^ 8);
        } else {
            formatFlags &= -9;
        }

    }

    private static final int pickColor(int team) {
        // The team at index userTeam is drawn in the highlight colour.
        return team == userTeam ? 10083822 : 15658734;
    }

    // Draws the red path a team took through the bracket, one step per round it has won.
    private static final void drawBars(int x, int y, int step, int slot, int depth, boolean rightSide) {
        int team = slot;
        if ((formatFlags & 32) != 0) {
            team = bracket[team];
        }

        int wins;
        // Wins are counted from the first knockout level. For example, style 4 subtracts 10 - 6 -
        // 2 = 2 from the stored count.
        if ((wins = entries[team * 3] - (totalRounds - groupRounds - (levelCount2 + 1))) > 0) {
            graphics.setColor(16711680);

            for(int round = 0; round < wins; ++round) {
                // Past depth, the path becomes a 37-pixel line toward the centre.
                if (round >= depth) {
                    if (!rightSide) {
                        graphics.fillRect(x, y, 37, 1);
                    } else {
                        graphics.fillRect(x - 37, y, 37, 1);
                    }
                } else {
                    if (rightSide) {
                        x -= 7;
                    }
                    graphics.fillRect(x, y, 7, 1);
                    if (!rightSide) {
                        x += 7;
                    }
                    // Bit r of slot tells whether the team came from the upper or lower branch in
                    // round r. step doubles because each level up spans twice the height.
                    if ((slot & 1 << round) != 0) {
                        graphics.drawLine(x, y, x, y - step);
                        y -= step;
                    } else {
                        graphics.drawLine(x, y, x, y + step);
                        y += step;
                    }

                    step <<= 1;
                }
            }

        }
    }

    private static final void drawBracketNode(int x, int y, int slot, int level, int depth, boolean rightSide) {
        // Heights halve per level: 120, 60, 30 and so on.
        int height = 120 >> level;
        int top = y - (height >> 1);
        int bottom = y + (height >> 1);
        graphics.setColor(6710886);
        graphics.drawLine(x, top, x, bottom);
        // Horizontal stubs point outward: left of the line on the left side, right of it on the
        // right.
        if (!rightSide) {
            x -= 7;
        }
        graphics.fillRect(x, top, 7, 1);
        graphics.fillRect(x, bottom, 7, 1);
        if (rightSide) {
            x += 7;
        }
        int second = slot << 1;
        if (++level >= depth) {
            if (rightSide) {
                // Right-hand slots are numbered after the 1 << depth left-hand ones.
                second += 1 << depth;
            }

            int first = second;
            ++second;
            drawBars(x, top, height >> 1, first, depth, rightSide);
            drawBars(x, bottom, height >> 1, second, depth, rightSide);
            if (!rightSide) {
                x -= 23;
            }
            // The 22×15 boxes are centred on the branch ends.
            int topBox = top - 8;
            int bottomBox = bottom - 8;
            if ((formatFlags & 32) != 0) {
                first = bracket[first];
                second = bracket[second];
            }

            graphics.setColor(pickColor(first));
            graphics.drawRect(x, topBox, 22, 15);
            drawCell(x + 1, topBox + 1, teamList[first * 3 + 1], 0);
            graphics.setColor(pickColor(second));
            graphics.drawRect(x, bottomBox, 22, 15);
            drawCell(x + 1, bottomBox + 1, teamList[second * 3 + 1], 0);
        } else {
            drawBracketNode(x, top, second, level, depth, rightSide);
            drawBracketNode(x, bottom, second + 1, level, depth, rightSide);
        }

    }
    private static int[] rowOffsets = {16, 14, 5, 1, -3, -2, 2};
    private static int[] actionTable = {18, 15, -2, 0};
    private static int[][] formationTable;
    private static int hoverSlot;
    private static Image imgLoadF;
    private static Image frameImageA;
    private static Image frameImageB;
    private static Image cardImage2;
    private static Image cellImageB;
    private static Image cellImageC;
    private static Image bannerTopImage;
    private static int bannerHeight;
    public static int bannerSubText;
    private static int bannerType;

    /** Adds a match result to the head-to-head record of rows i and j, kept from the lower row's side. */
    private static final void addHeadToHead(int i, int j, short p, short q) {
        int lo;
        short loScore;
        short hiScore;
        int away;
        // After this, lo is the lower row, i is reused as the higher row, and loScore/hiScore are
        // seen from lo's side. The third byte adds lo's away goals and subtracts hi's: when lo is
        // row i it played at home, so the away goals q count against it.
        if (i < j) {
            lo = i;
            loScore = p;
            i = j;
            hiScore = q;
            away = -q;
        } else {
            lo = j;
            loScore = q;
            hiScore = p;
            away = q;
        }
        int row = lo >> 2;
        // Each block of four rows has an 18-byte stride; blockIndex gives the lower row's start
        // inside its block, and each step from the lower row to the higher adds 3. For example, lo
        // 5 and hi 7 give 18 + blockIndex[1] + 3.
        int ofs = row * 18 + blockIndex[lo - (row << 2)] + (i - lo - 1) * 3;
        if (loScore > hiScore) {
            headToHead[ofs] += 3;
        } else if (loScore < hiScore) {
            headToHead[ofs] -= 3;
        }
        headToHead[ofs + 1] += (byte)(loScore - hiScore);
        headToHead[ofs + 2] += away;
    }
    /** True when bits 1 to 3 of formatFlags are all set. */
    public static final boolean isFlagsValid() {
        if ((formatFlags & 0xe) == 14) {
            return true;
        }
        return false;
    }
    /** Compares rows i and j by wins plus draws, then by draws; returns 0/1 or 32/33 for the leader, -1 when level. */
    public static final int compareTeams(int i, int j, int[] l) {
        int i2 = 0;
        int j2 = 0;
        if (l != null) {
            i2 = l[0];
            j2 = l[1];
        }
        // i and j are offsets into entries (row times 7), not row numbers. The extras in l are
        // added to the wins-plus-draws totals before comparing. A result of 0 or 32 favours i and
        // 1 or 33 favours j; 32 and 33 mean it was decided on draws.
        int diff = entries[i + 1] + entries[i + 2] + i2 - (entries[j + 1] + entries[j + 2] + j2);
        if (0 < diff) {
            return 0;
        }
        if (0 > diff) {
            return 1;
        }
        diff = entries[i + 2] - (entries[j + 2] + j2);
        if (0 < diff) {
            return 32;
        }
        if (0 > diff) {
            return 33;
        }
        return -1;
    }
    /** Orders rows p..q-1 by points, goal difference and goals scored into bracket. */
    private static final void computeOrder(int p, int q) {
        int mask = 0;
        int pos = p;
        while (q != pos) {
            int  k = -1;
            int cnt= -1;
            short best2 = -128;
            int  rnd = -1;
            for (int i = p; q != i; ++i) {
                // The mask uses one bit per row, so rows must stay below 32. A tie on points, goal
                // difference and goals scored keeps the earlier row.
                if ((mask & 1 << i) != 0) continue;
                int base = i * 7;
                short score = entries[base];
                short seed  = entries[base + 6];
                // rnd starts at -1, so the first unplaced row with points of 0 or more is always
                // taken.
                if (score > rnd) {
                    rnd   = score;
                    best2 = seed;
                    cnt   = entries[base + 4];
                    k     = i;
                    continue;
                }
                if (score != rnd) continue;
                rnd = score;
                boolean skip = false;
                // The head-to-head check applies only when flag bit 2 is set and this is the last
                // round.
                if ((formatFlags & 2) != 0
                        && roundIndex == groupRounds - 1) {
                    // k always comes earlier than i in this scan, so k < i, which is the lower-row
                    // order addHeadToHead stores under. The first of the three bytes (points, goal
                    // difference, away goals) that is not 0 decides: positive keeps k, negative
                    // means k trails i head to head, so i takes the place without the goal
                    // comparison.
                    int row = k >> 2;
                    int ci = row * 18 + blockIndex[k - (row << 2)]
                            + (i - k - 1) * 3;
                    int h = headToHead[ci] != 0 ? headToHead[ci]
                            : headToHead[ci + 1] != 0 ? headToHead[ci + 1] : headToHead[ci + 2];
                    if (h > 0) continue;
                    skip = h < 0;
                }
                if (!skip && seed <= best2) {
                    if (seed != best2) continue;
                    best2 = seed;
                    int aux2 = entries[base + 4];
                    if (aux2 <= cnt) continue;
                    cnt = aux2;
                    rnd = score;
                    k   = i;
                } else {
                    best2 = seed;
                    cnt   = entries[base + 4];
                    k     = i;
                }
            }
            bracket[pos++] = (byte) k;
            mask |= 1 << k;
        }
    }
    /** Adds a match result to the standings of rows i and j. */
    private static final void updateEntries(int i, int j, short p, short q) {
        // i and j are row offsets (multiples of 7). A win gives 3 points and a draw gives 1 point
        // to each side.
        entries[i + 4] += p;
        entries[i + 5] += q;
        entries[i + 6] += p;
        entries[i + 6] -= q;
        entries[j + 4] += q;
        entries[j + 5] += p;
        entries[j + 6] += q;
        entries[j + 6] -= p;
        if (p > q) {
            ++entries[i + 1];
            entries[i] += 3;
            ++entries[j + 3];
        } else if (q > p) {
            ++entries[j + 1];
            entries[j] += 3;
            ++entries[i + 3];
        } else {
            ++entries[j + 2];
            ++entries[j];
            ++entries[i + 2];
            ++entries[i];
        }
    }
    /** Builds the pairings of k matches for the current round. */
    private static final byte[] buildCodeTable(int k) {
        int i = k << 1;
        byte[] array  = new byte[k];
        byte[] array2 = new byte[k];
        byte[] array3 = new byte[i];
        // Round-robin rotation over 2k teams: team 0 stays fixed and the others shift by
        // roundIndex modulo 2k - 1, the rounds one pass takes, wrapping from 2k to 1 so 0 never
        // appears twice. With k 2 the rounds give (0,3)(1,2), then (0,2)(3,1), then (0,1)(2,3).
        byte ctr = (byte)(i - roundIndex % (i - 1));
        array[0] = 0;
        for (int j = 1; j < k; ++j) {
            if (ctr == i) ctr = 1;
            array[j] = ctr++;
        }
        for (int j = k; j-- > 0; ) {
            if (ctr == i) ctr = 1;
            array2[j] = ctr++;
        }
        for (int j = 0; j < k; ++j) {
            int ofs = j << 1;
            // Flag bit 8 swaps home and away within every pair.
            if ((formatFlags & 8) != 0) {
                array3[ofs]     = array2[j];
                array3[ofs + 1] = array[j];
            } else {
                array3[ofs]     = array[j];
                array3[ofs + 1] = array2[j];
            }
        }
        return array3;
    }
    /** Reads the standings rows from array at i; returns the next position. */
    private static final int readEntries(byte[] array, int i) {
        // Each row takes 6 bytes: wins and draws as unsigned bytes, then goals scored and conceded
        // as big-endian 16-bit values. The array must hold 6 * entryCount bytes from i.
        for (int j = 0; tableSize != j; ++j) {
            short p = (short)(array[i++] & 0xFF);
            short q = (short)(array[i++] & 0xFF);
            short k = (short)((array[i++] & 0xFF) << 8 | array[i++] & 0xFF);
            short l = (short)((array[i++] & 0xFF) << 8 | array[i++] & 0xFF);
            int b = j * 7;
            entries[b + 1] = p;
            entries[b + 2] = q;
            entries[b + 4] = k;
            entries[b + 5] = l;
            // Losses and points are not stored; they are rebuilt from wins and draws. For example,
            // 4 wins and 2 draws at roundIndex 8 give 2 losses and 14 points.
            entries[b + 3] = (short)(roundIndex - p - q);
            entries[b]     = (short)(p * 3 + q);
            entries[b + 6] = (short)(k - l);
        }
        return i;
    }
    /** Writes the standings rows into array at i; returns the next position. */
    private static final int writeEntries(byte[] array, int i) {
        for (int j = 0; tableSize != j; ++j) {
            int t = j * 7;
            // Wins and draws are written as single bytes, which read back as 0 to 255.
            array[i++] = (byte)entries[t + 1];
            array[i++] = (byte)entries[t + 2];
            short p = entries[t + 4];
            array[i++] = (byte)(p >> 8);
            array[i++] = (byte)p;
            p = entries[t + 5];
            array[i++] = (byte)(p >> 8);
            array[i++] = (byte)p;
        }
        return i;
    }
    /** Clears flag bits from sprite set and removes empty entries. */
    private static final void compactPlayerRecords(boolean onlyFlagged) {
        if (playerRecords == null) return;
        int len = playerRecords.length;
        int rd  = 0;
        for (int wr = 0; wr < len; ++wr) {
            int packed  = playerRecords[wr];
            // With onlyFlagged, a state that neither has bit 4 nor equals 3 is cleared. An entry
            // is then dropped only if every bit above the id (state and counter) is zero.
            if (onlyFlagged && (((packed & 0x700000) >> 20 & 4) != 4)
                    && ((packed & 0x700000) >> 20 & 3) != 3) {
                packed &= ~0x700000;
            }
            if ((packed & 0xFFF00000) != 0) {
                playerRecords[rd++] = packed;
            }
        }
        // The result is sized exactly and may have length 0, but it is never null here.
        int[] tmp = new int[rd];
        System.arraycopy(playerRecords, 0, tmp, 0, rd);
        playerRecords = tmp;
    }
    /** Adds the card states of the user's squad and the goals of the match's scorers to playerRecords. */
    private static final void addMatchRecords() {
        int w0  = teamInfo[playerIndex][0];
        int w1  = teamInfo[awaySide][0];
        int cnt0 = 0;
        if (GameState.scorers[0] != null) {
            cnt0 = GameState.scores[0] + GameState.scores[1];
        }
        int total = cnt0 + 16;
        for (int si = 0; total != si; ++si) {
            int k = 0;
            // An id is the team number shifted left 4 plus the slot, so team 3 slot 5 gives 53.
            // The low 20 bits hold the id, bits 20 to 22 hold a card state, and bits 23 and up
            // hold a counter.
            int sprId  = w0 << 4;
            if (si < 16) {
                int s0 = players[pageBase + si].cardStatus;
                if (0 == s0) continue;
                sprId += players[pageBase + si].squadIndex;
                int m0 = s0;
                if ((s0 & 4) != 4 && (s0 & 3) != 3) {
                    if ((s0 & 16) != 0) {
                        m0 = 4;
                    } else if ((m0 & 1) != 0) {
                        m0 |= 2;
                    }
                    k = m0;
                    if ((m0 & 8) != 0) k |= 1;
                    else               k &= ~1;
                }
                // Bits 8 and 16 have already been folded into the state, so only bits 0 to 2 are
                // moved up to 20 to 22. Cards whose flags already include 4, or both 1 and 2,
                // store state 0.
                k = (k & ~0x18) << 20;
            } else {
                Actor ent = GameState.scorers[si - 16];
                if (ent.side == playerIndex) {
                    sprId += ent.squadIndex;
                } else {
                    sprId = (w1 << 4) + ent.squadIndex;
                }
                // Each extra entity adds one to the counter of its id instead of setting a state.
                k = 8388608;
            }
            if (playerRecords == null) {
                playerRecords = new int[] {k | sprId};
                continue;
            }
            int m = playerRecords.length;
            while (m-- > 0) {
                if ((playerRecords[m] & 0x000FFFFF) != sprId) continue;
                if (si < 16) {
                    // -7340033 is ~0x700000: it replaces only the state bits and keeps the
                    // counter.
                    playerRecords[m] &= -7340033;
                    playerRecords[m] |= k;
                } else {
                    playerRecords[m] += k;
                }
                break;
            }
            if (0 > m) {
                int[] tmp = playerRecords;
                playerRecords = new int[m = tmp.length + 1];
                System.arraycopy(tmp, 0, playerRecords, 0, m - 1);
                playerRecords[m - 1] = k | sprId;
            }
        }
    }
    /** Adds the goals of a computed match, tallied in l, to playerRecords. */
    private static final void addScorers(int[] l, int m, int n) {
        if (0 == l[0] && 0 == l[1]) return;
        int len = (null == playerRecords) ? 0 : playerRecords.length;
        int a = teamList[m * 3];
        int b = teamList[n * 3];
        for (int i = 0; 6 != i; ++i) {
            int rec = l[i + 4];
            if (0 == rec) continue;
            // Records 0 to 2 belong to team a and records 3 to 5 to team b; each maps to slots 10,
            // 9 and 8. For example, a 2 with record 1 gives id 41.
            int sprId = (0 > i - 3)
                    ? ((a << 4) + 10 - i)
                    : ((b << 4) + 10 - (i - 3));
            int j;
            for (j = 0; j < len; ++j) {
                if ((playerRecords[j] & 0x000FFFFF) == sprId) {
                    playerRecords[j] += rec << 23;
                    break;
                }
            }
            if (j == len) {
                int[] tmp = playerRecords;
                ++len;
                playerRecords = new int[len];
                if (0 != j) {
                    System.arraycopy(tmp, 0, playerRecords, 0, j);
                }
                playerRecords[j] = sprId | (rec << 23);
            }
        }
    }
    /** Sorts playerRecords by their goal counters. */
    private static final void sortPlayerRecords() {
        if (null == playerRecords) return;
        int m = playerRecords.length;
        // Each pass moves the smallest counter left in 0..m to position m, so the array ends in
        // descending counter order. Equal counters may change places.
        while (1 < m--) {
            int s = playerRecords[m] >>> 23;
            for (int n = m; n-- > 0; ) {
                int t = playerRecords[n] >>> 23;
                if (s > t) {
                    s = t;
                    int tmp = playerRecords[m];
                    playerRecords[m] = playerRecords[n];
                    playerRecords[n] = tmp;
                }
            }
        }
    }


    /** Selects the overlay type and sets its duration and height; -1 keeps the current text id. */
    public static final void showBanner(int textId, int type) {
        if (-1 != textId) bannerText = textId;
        bannerType = type;
        switch (type) {
            default: bannerTimer = 30; bannerHeight = 22; break;
            case 1: bannerTimer = 20; bannerHeight = 32; break;
            case 2: bannerTimer = 20; bannerHeight = 22; break;
            case 3: bannerTimer = 45; bannerHeight = 40; break;
            // Type 4 makes the band taller by the height of the bannerSubText text.
            case 4: bannerTimer = 20; bannerHeight = 38 + stringHeight(bannerSubText); break;
        }
    }
    /** Draws the opening/closing overlay band and steps its counter by one frame. */
    public static final void drawBanner(int startYOrTick, boolean paused) {
        if (0 == bannerTimer) return;
        int total = 0;
        if (bannerType == 3) {
            total = 20;
        } else if (bannerType == 4) {
            total = -8;
        }
        // bannerTimer counts down one frame at a time; total shifts where the band starts. The band
        // opens over the first 3 frames (height 0, H/2, then H) and closes over the last 2.
        if (bannerTimer - total <= 20) {
            int h;
            if (bannerTimer - total >= 18) {
                h = (20 - bannerTimer + total) * bannerHeight / 2;
            } else if (2 < bannerTimer) {
                h = bannerHeight;
            } else {
                h = bannerTimer * bannerHeight / 2;
            }
            int startY = 160 - (h >> 1);
            int endY   = startY + h;
            // The side lines grow as (18 - frame) * 128 / 3 (0, 42, 85, 128) and shrink the same
            // way as bannerTimer nears 2.
            if (2 < bannerTimer && bannerTimer - total  < 18) {
                int w;
                if (bannerTimer - total  >= 15) {
                    w = (18 - bannerTimer + total) << 7;
                    w /= 3;
                } else if (5 < bannerTimer) {
                    w = 128;
                } else {
                    w = (bannerTimer - 2) << 7;
                    w /= 3;
                }
                graphics.setColor(13421772);
                graphics.fillRect(240 - w, startY - 1, w, 1);
                graphics.fillRect(240 - w + 2, startY - 3, w, 1);
                graphics.fillRect(0, endY, w, 1);
                graphics.fillRect(0, endY + 2, w - 2, 1);
                graphics.setColor(16777215);
                graphics.fillRect(240 - w + 1, startY - 2, w, 1);
                graphics.fillRect(0, endY + 1, w - 1, 1);
                // Content is drawn only once the lines are fully out and before they start to
                // shrink.
                if (5 < bannerTimer && bannerTimer - total  < 15) {
                    switch (bannerType) {
                        default:
                            setFontData(titleFont, titleCharMap);
                            drawAlignedText(bannerText, 120, 160, 3, 16777215);
                            setFontData(dialogFont, dialogCharMap);
                            break;
                        case 1:
                            graphics.drawImage(GameState.overlayImage, 120, 160, 3);
                            break;
                        case 3:
                            int v = startY + (barHeight | 1);
                            int u = endY - 1 - barHeight;
                            graphics.drawImage(iconImages[0], 15, v, 3);
                            graphics.drawImage(iconImages[1], 225, u, 3);
                            drawText(teamNames[0], 30, v, 6);
                            drawText(teamNames[2], 210, u, 10);
                            break;
                        case 4:
                            setFontData(titleFont, titleCharMap);
                            drawAlignedText(bannerText, 120, startY + 8, 17, 16777215);
                            startY += 16;
                            setFontData(dialogFont, dialogCharMap);
                            drawString(bannerSubText, 120, startY + barHeight, 17, -1, 0);
                            break;
                        case 5:
                            graphics.setColor(GameState.cardColor);
                            graphics.fillRect(116, 154, 8, 12);
                            graphics.setColor(0);
                            graphics.drawRect(115, 153, 8 + 1, 12 + 1);
                            break;
                    }
                }
            }
        }
        // While suspended, the band is still drawn but its counter is held.
        if (paused && GameState.paused) return;
        // Type 4 holds at frame 6 until the player presses one of the listed keys. Returning
        // before the decrement keeps it at 6, and the sound plays only on the frame it leaves.
        if (4 == bannerType && 6 == bannerTimer && 0 == (keyStates[4 + playerIndex] & 4144)) {
            rightSoftKey = (leftSoftKey = -1);
            return;
        }
        if (4 == bannerType && 6 == bannerTimer) {
            MusicMidlet.requestPlay(2, false);
        }
        --bannerTimer;
        if (16 == gameMode) {
            if (0 == bannerTimer) {
                if (4 == bannerType) {
                    if (0 == GameState.lessonIndex || 7 == GameState.lessonIndex || 11 == GameState.lessonIndex) {
                        GameState.checkLessonComplete();
                        return;
                    }
                } else if (385 == bannerText) {
                    // Text 385 ends a round. Past round 7 the rounds finish instead of starting
                    // the next.
                    GameState.savedLesson = ++GameState.lessonIndex;
                    if (7 < GameState.lessonIndex) {
                        GameState.finishTutorial();
                        return;
                    }
                    GameState.startLesson();
                    return;
                }
            } else if (15 == bannerTimer && 385 == bannerText) {
                MusicMidlet.requestPlay(7, false);
            }
        }
    }
    /** Sets the first visible row and finds the first row of the next screen. */
    private static final void updateScrollForward(int offset) {
        scrollStart = offset;
        // boundsTable holds two ints per row; the second is its y. The range runs to the first row
        // lower than the start row, so rows sharing its y stay together. offset must be below
        // boundsCount.
        int anchorY = boundsTable[(scrollStart << 1) + 1];
        for (int i = scrollStart; i < boundsCount; ++i) {
            if (boundsTable[(i << 1) + 1] > anchorY) {
                scrollEnd = i;
                return;
            }
        }
        scrollEnd = boundsCount;
    }
    /** Sets the end of the visible rows and finds the first visible row. */
    private static final void updateScrollBackward(int offset) {
        scrollEnd = offset;
        // Reads the y of row offset - 1, so offset must be at least 1.
        int anchorY = boundsTable[(scrollEnd << 1) - 1];
        for (int i = scrollEnd; i-- > 0; ) {
            if (boundsTable[(i << 1) + 1] < anchorY) {
                scrollStart = i + 1;
                return;
            }
        }
        scrollStart = 0;
    }
    /** Moves cursorPos by one step, horizontally or vertically, with wrap. */
    private static final void advanceCursor(int total, int perRow, int pages, boolean wrap) {
        if ((keyStates[4] & 8200) != 0) {
            ++cursorPos;
            // The grid has perRow columns and pages rows, with 4 rows visible at a time. Moving
            // right past the row end returns to its start. For example, with perRow 3 and total 8,
            // moving right from 7 goes to 6.
            if (0 == cursorPos % perRow) {
                cursorPos -= perRow;
                return;
            }
            if (cursorPos >= total) {
                cursorPos -= total % perRow;
                return;
            }
        } else if ((keyStates[4] & 2052) != 0) {
            if (0 != cursorPos % perRow) {
                --cursorPos;
                return;
            }
            cursorPos += perRow - 1;
            if (cursorPos >= total) {
                cursorPos = total - 1;
                return;
            }
        } else if ((keyStates[4] & 33283) != 0) {
            if ((keyStates[4] & 513) != 0) {
                if (cursorPos >= perRow) {
                    cursorPos -= perRow;
                    if (cursorPos < scrollStart) {
                        scrollStart -= perRow;
                    }
                } else {
                    // Moving up from the top row jumps to the same column on the last row. If that
                    // cell is past total, it steps one row up when there is no wrap and at most 4
                    // rows, otherwise it goes to the last item.
                    cursorPos += perRow * (pages - 1);
                    if (cursorPos >= total) {
                        if (!wrap && 4 >= pages) {
                            cursorPos -= perRow;
                        } else {
                            cursorPos = total - 1;
                        }
                    }
                    if (4 < pages) {
                        scrollStart = (pages - 4) * perRow;
                    }
                }
            } else {
                cursorPos += perRow;
                if (cursorPos < total) {
                    if (cursorPos >= scrollEnd) {
                        scrollStart += perRow;
                    }
                } else if (!wrap && 4 >= pages || cursorPos >= pages * perRow) {
                    cursorPos %= perRow;
                    scrollStart = 0;
                } else {
                    cursorPos = total - 1;
                    if (4 < pages) {
                        scrollStart = (pages - 4) * perRow;
                    }
                }
            }
            // After a vertical move the window always spans 4 rows from scrollStart.
            scrollEnd = scrollStart + (perRow << 2);
        }
    }
    /** Draws the dark label bar at row y on the right side, and also on the left when flagged. */
    private static final void drawPanel(int y, int h, boolean flagged) {
        graphics.setColor(2236962);
        if (flagged) {
            graphics.drawImage(imgLoadF, 18, y, 20);
            graphics.fillRect(18 + 15, y + 2, h, 15);
            // imgLoadF is a 15x19 end cap; transforms 3, 2 and 1 rotate or mirror it so the caps
            // close both ends. The body is 15 high and starts 2 below the cap top.
            graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 3, 18 + 15 + h, y, 20);
        }
        graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 2, 207, y, 20);
        graphics.fillRect(207 - h, y + 2, h, 15);
        graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 1, 207 - 15 - h, y, 20);
    }
    /** Draws a shaded bar in one of three color styles, extending right of x or, mirrored, left of it. */
    private static final void drawBar(int style, int x, int y, int h, int h2, boolean showBars) {
        Image img;
        Image img2;
        int black;
        int white;
        int green1;
        int green2;
        int green3;
        switch (style) {
            case 1:
                img = cellImageC;
                img2 = bannerTopImage;
                black = 15658734;
                white = 12255317;
                green1 = 14483558;
                green2 = 16716168;
                green3 = 10027076;
                break;
            case 2:
                img = cardImage2;
                img2 = cellImageB;
                black = 1118481;
                white = 4473924;
                green1 = 5592405;
                green2 = 6710886;
                green3 = 3355443;
                break;
            default:
                img = frameImageA;
                img2 = frameImageB;
                black = 2236962;
                white = 11184810;
                green1 = 13421772;
                green2 = 15658734;
                green3 = 7829367;
                break;
        }
        int h3 = h + h2;
        int d = 0;
        int i = x;
        // When mirrored, the bar ends at x and extends left of it, and the caps are drawn flipped
        // on the left.
        if (showBars) {
            d = h2;
            i = x - h3;
        }
        graphics.setColor(black);
        graphics.fillRect(i, y, h3, 1);
        graphics.setColor(white);
        graphics.fillRect(i, y + 1, h3, 11);
        graphics.setColor(green1);
        graphics.fillRect(i, y + 3, h3, 7);
        graphics.setColor(green2);
        graphics.fillRect(i, y + 5, h3, 3);
        graphics.setColor(white);
        graphics.fillRect(x - d, y + 7, h2, 1);
        graphics.setColor(green3);
        graphics.fillRect(x - d, y + 8, h2, 6);
        graphics.fillRect(i, y + 12, h3, 2);
        graphics.setColor(black);
        graphics.fillRect(i, y + 14, h3, 1);
        if (!showBars) {
            graphics.drawImage(img, i + h2, y, 20);
            graphics.drawImage(img2, i + h3, y, 20);
        } else {
            graphics.drawRegion(img, 0, 0, 17, 15, 2, x - 17 - h2, y, 20);
            graphics.drawRegion(img2, 0, 0, 13, 15, 2, i - 13, y, 20);
        }
    }
    /** Draws up/down scroll arrows when rows are hidden above or below the view. */
    private static final void drawScrollArrows(int offset, int x, int topY, int bottomY, int anchor) {
        if (0 < scrollStart) {
            // Transform 1 flips the down arrow vertically to make the up arrow.
            graphics.drawRegion(arrowImage, 0, 0, 11, 8, 1, x, topY, 16 | anchor);
        }
        if (scrollEnd < offset) {
            graphics.drawImage(arrowImage, x, bottomY, 16 | anchor);
        }
    }
    /** Draws the selection markers on both sides of the row when index is the cursor position. */
    private static final void drawCursor(int index, int leftX, int rightX, int y) {
        boolean selected = false;
        if (index == cursorPos) selected = true;
        if (!selected) return;
        int i;
        if (4 == backgroundStyle && 27 != screenId) {
            i = 1;
        } else if (5 == backgroundStyle && 27 != screenId) {
            i = 2;
        } else {
            i = 0;
        }
        // cursorImage is a strip of 8x8 frames; the clip shows only frame i on the left. The clip
        // is then reset to the full 240x320 screen before the mirrored right marker is drawn.
        graphics.setClip(leftX, y, 8, 8);
        graphics.drawImage(cursorImage, leftX - (i << 3), y, 16 | 4);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRegion(cursorImage, i << 3, 0, 8, 8, 2, rightX, y, 16 | 4);
    }
    public static int stateValue = 0;
    private static boolean stateFlag = false;
    private static int highlightHeight;
    private static int highlightOffset;
    private static Image menuHighlightImage;
    private static Image menuHighlightImageMode4;
    private static Image rowHighlightImageMode4;
    private static Image rowHighlightImage;
    private static Image rowStripeImage;
    private static Image menuHighlightImageMode5;
    private static Image rowHighlightImageMode5;
    private static Image spareImage;
    private static Image extraImage;
    private static long lastTime;
    private static int auxCounter;
    private static int auxLimit;
    private static boolean[] toggles;
    private static int auxIndex;
    private static int auxOffset;
    public static boolean showHint;
    private static Image bannerBottomImage;
    private static Image smallRadarImage;
    public static int cardMarkHeight;
    private static boolean repeatedItem;
    private static byte[] itemOffsets;
    private static int listTop;
    private static int markedIndex;
    private static int bandHeight;
    private static short displayedValue;
    public static int frameCounter;

    private static final void drawBackground(int status, int color) {
        if (backgroundImage == null) {
            // Vertical gradient bands at the top and bottom
            for (int i3 = 0; i3 < 55; i3++) {
                // i4 runs from 0 to 251 across the 55 rows. Each channel is scaled by (256 - i4) /
                // 256, so the top row is the full colour and row 54 is nearly black. The bottom
                // band mirrors it from row 319 upward.
                int i4 = (i3 << 8) / 55;
                graphics.setColor(102 + ((i4 * -102) >> 8), 119 + ((i4 * -119) >> 8), 136 + ((i4 * -136) >> 8));
                graphics.fillRect(0, i3, 240, 1);
                graphics.fillRect(0, 319 - i3, 240, 1);
            }
            graphics.setColor(0);
            graphics.fillRect(0, 55, 240, 210);
            return;
        }
        graphics.drawImage(backgroundImage, 0, 0, 20);
    }

    private static final void drawTitle(int status, int ypos) {
        setFontData(titleFont, titleCharMap);
        drawAlignedText(status, 120, ypos, 3, 16777215);
        setFontData(dialogFont, dialogCharMap);
    }

    private static final void drawCenteredLabel(int status) {
        // Places the title above the list, also clearing the separator band and its 10 pixels of
        // border when a band is shown.
        int i2 = listTop - 19;
        if (bandHeight != 0) {
            i2 -= bandHeight + 8 + 2;
        } else {
            i2 -= 3;
        }
        setFontData(titleFont, titleCharMap);
        drawAlignedText(status, 120, i2 + 9, 3, 16777215);
        setFontData(dialogFont, dialogCharMap);
    }

    private static final void setItemLevel(int i2, int i4) {
        int i5 = (i2 * 3) + 2;
        // Clears bits 4-10 and stores the level there. Levels above 127 would spill into bit 15,
        // the disabled flag.
        menuItems[i5] = (short) ((menuItems[i5] & ~0x7f0) | (i4 << 4));
    }

    private static final void setItemId(int i2, int i4) {
        menuItems[i2 * 3] = (short) i4;
    }

    private static final void setItemFlag(int i2, boolean flag) {
        int i4 = (i2 * 3) + 2;
        if (flag) {
            // Short.MIN_VALUE is bit 15 alone, so this sets the disabled flag. Masking with
            // Short.MAX_VALUE below clears only that bit.
            menuItems[i4] = (short) (menuItems[i4] | Short.MIN_VALUE);
        } else {
            menuItems[i4] = (short) (menuItems[i4] & Short.MAX_VALUE);
        }
    }

    private static final void applyItemLevel(int i2, byte i4, int i5) {
        // Any bit of the item's mask that is also in lockedMask forces level 26 in place of the
        // requested one.
        if ((saveFlags & i4) == 0) {
            setItemLevel(i2, i5);
        } else {
            setItemLevel(i2, 26);
        }
    }

    private static final void initList(int i2) {
        // A leading -1 means: repeat the item given in [2] as many times as given in [1]
        if (currentLayout[0] == -1) {
            repeatedItem = true;
            itemCount = currentLayout[1];
            short s2 = currentLayout[2];
            currentLayout = new short[itemCount];
            for (int i4 = 0; i4 < itemCount; i4++) {
                currentLayout[i4] = s2;
            }
        } else {
            repeatedItem = false;
            itemCount = currentLayout.length;
        }
        itemOffsets = new byte[itemCount];
        cursorPos = 0;
        // Disabled items at the head of the list push selectedIndex forward, so the first enabled
        // item starts selected. Its indent starts at the target, 4 for value items and 20 for the
        // others, so it does not slide in.
        for (int i5 = 0; i5 < itemCount; i5++) {
            int i7 = currentLayout[i5] * 3;
            if (cursorPos == i5) {
                if ((menuItems[i7 + 2] & 32768) == 0) {
                    if ((menuItems[i7 + 2] & 1) != 0) {
                        itemOffsets[i5] = 4;
                    } else {
                        itemOffsets[i5] = 20;
                    }
                } else {
                    cursorPos++;
                }
            } else {
                itemOffsets[i5] = 0;
            }
        }
        // If every item is disabled, selectedIndex ends equal to itemCount and the right soft key
        // is cleared.
        if (cursorPos < itemCount && (menuItems[currentLayout[cursorPos] * 3 + 2] & 3) != 1) {
            leftSoftKey = 293;
        } else {
            leftSoftKey = -1;
        }
        scrollStart = 0;
        int visibleRows;
        if (itemCount > 12) {
            scrollEnd = scrollStart + 12;
            visibleRows = 12;
        } else {
            scrollEnd = itemCount;
            visibleRows = itemCount;
        }
        if (i2 == -1) {
            // -1 centres the visible rows, at 15 pixels each, on the 320-pixel screen. For
            // example, 8 rows give (320 - 120) >> 1 = 100.
            listTop = (320 - (visibleRows * 15)) >> 1;
        } else {
            listTop = i2;
        }
    }

    private static final void drawHint() {
        if (showHint) {
            drawAlignedText(137, 225, 69, 10, 16777215);
        }
    }

    private static final void drawItemList(String[] strarray) {
        int i2 = listTop;
        for (int i4 = scrollStart; i4 < scrollEnd; i4++) {
            int i5 = currentLayout[i4] * 3;
            int i6 = itemOffsets[i4];
            int i7 = (menuItems[i5 + 2] & 1) != 0 ? 4 : 20;
            if ((menuItems[i5 + 2] & 32768) == 0) {
                if (i4 == cursorPos) {
                    if (i6 < i7) {
                        // Moves the selected row's indent about 108/256 of the remaining distance
                        // per frame. For a target of 20 starting at 0 it goes 0, 8, 13, 15, 17, 18
                        // and then stays, because (2 * 108) >> 8 is 0.
                        i6 += ((i7 - i6) * 108) >> 8;
                    }
                } else if (i6 > 0) {
                    // Rows that are not selected slide back 2 pixels per frame until they reach 0.
                    // Disabled rows never move.
                    i6 -= 2;
                }
            }
            if (i4 == cursorPos) {
                Image image = (backgroundStyle == 4 && screenId != 27) ? menuHighlightImageMode4
                        : (backgroundStyle == 5 && screenId != 27) ? menuHighlightImageMode5 : menuHighlightImage;
                drawImageRows(graphics, image, 0, (i2 + 15) - highlightOffset, highlightHeight);
            }
            int i8 = 0;
            if (strarray == null) {
                i8 = menuItems[i5];
            }
            if (repeatedItem) {
                i8 += i4;
            }
            if (strarray != null) {
                if (screenId == 81) {
                    slotCounts[0] = 0;
                    appendStringPart(0, 153, 0, 2);
                    // Draws the formatted number first and then the name without its first three
                    // characters, 24 pixels further right.
                    drawBuffer(0, i6 + 15, i2 + 8, 6, 0xffffff);
                    drawText(strarray[i8].substring(3), i6 + 39, i2 + 8, 6);
                } else {
                    drawText(strarray[i8], i6 + 15, i2 + 8, 6);
                }
            } else if (i8 >= 1000) {
                // Ids from 1000 up go through drawCharacterString. 1008 is drawn white and the
                // others red.
                if (i8 == 1008) {
                    drawCharacterString(i8, i6 + 15, i2 + 8, 6, 16777215);
                } else {
                    drawCharacterString(i8, i6 + 15, i2 + 8, 6, 16711680);
                }
            } else {
                drawAlignedText(i8, i6 + 15, i2 + 8, 6, 16777215);
            }
            if ((menuItems[i5 + 2] & 1) != 0) {
                drawCursor(i4, 117, 205, i2 + 4);
                Object arrowImage = null;
                // Bits 4-10 select the entry in optionValues. A value base of -1 draws the number
                // itself; otherwise base plus value is a text id.
                int i9 = (menuItems[i5 + 2] >> 4) & 127;
                if (menuItems[i5 + 1] != -1) {
                    drawAlignedText(menuItems[i5 + 1] + statusFlags[i9], 165, i2 + 8, 3, 16777215);
                } else {
                    drawText(String.valueOf(statusFlags[i9]), 165, i2 + 8, 3);
                }
            }
            // Writes the animated indent back so the next frame continues from it. Values stay
            // within 0..20, so they fit in a byte.
            itemOffsets[i4] = (byte) i6;
            i2 += 15;
        }
        // Scroll arrows appear only when the list has more than the 12 rows that fit.
        if (itemCount > 12) {
            drawScrollArrows(itemCount, 228, listTop - 8, i2, 4);
        }
    }

    private static final void drawDivider(int ypos, int status, byte b_status) {
        graphics.setColor(15658734);
        graphics.fillRect(0, ypos - 3, 240, 1);
        graphics.fillRect(0, status + 2, 240, 1);
        graphics.setColor(13421772);
        graphics.fillRect(0, ypos - 2, 240, 2);
        graphics.fillRect(0, status, 240, 2);
        if ((b_status & 1) != 0) {
            graphics.drawImage(bannerBottomImage, 0, status + 3, 4 | 32);
        }
        // Draws the banner's 13x16 corner rotated 180 degrees at the top right of the divider.
        if ((b_status & 2) != 0) {
            graphics.drawRegion(bannerBottomImage, 0, 0, 13, 16, 3, 227, ypos - 3, 16 | 4);
        }
    }

    private static final void drawCell(int xpos, int ypos, int cursorImage, int flag) {
        graphics.setColor(flag);
        graphics.drawRect(xpos, ypos, 20, 13);
        // Clips to the inside of the frame. The image is a vertical strip of 12-pixel frames, and
        // cursorImage shifts the wanted frame into view. The full-screen clip is then restored.
        graphics.setClip(xpos + 1, ypos + 1, 19, 12);
        graphics.drawImage(imgSlotE, xpos + 1, ypos + 1 - (cursorImage * 12), 20);
        graphics.setClip(0, 0, 240, 320);
    }

    private static final void drawTeamBadge(int side, int ypos, int q, boolean filterLocation, boolean showRatings) {
        int i6;
        int i7;
        int color;
        int i8;
        String teamName;
        int ratings;
        // Team 0 with q == -1, or q == 4, is drawn on the left with left-aligned text. Everything
        // else goes on the right with right-aligned text.
        if ((q == -1 && side == 0) || q == 4) {
            i6 = 18;
            i7 = 47;
            color = 13369361;
            i8 = 0 | 4;
        } else {
            i6 = 201;
            i7 = 193;
            color = 2285055;
            i8 = 0 | 8;
        }
        if (filterLocation) {
            drawCell(i6, ypos, detailValues[(cursorPos * 5) + 1], 7829367);
            teamName = nameTable[(cursorPos << 1) + 1];
            ratings = detailValues[(cursorPos * 5) + 3];
        } else {
            graphics.drawImage(iconImages[side], i6, ypos, 20);
            teamName = teamNames[(side << 1) + 1];
            ratings = teamInfo[side][3];
        }
        drawText(teamName, i7, ypos + 8, i8 | 2);
        if (showRatings) {
            // Five 4-bit ratings packed into one int, drawn as a closed polygon
            graphics.setColor(color);
            // Each rating is 4 bits, at bits 4k..4k+3 for axis k. The radius is 19 + 3 * rating,
            // so it runs from 19 to 64. Since the directions are scaled by 64 (>> 6), rating 15
            // reaches the full axis vector.
            int i9 = (((ratings >> 16) & 15) * 3) + 19;
            // Starts at axis 4 so that the five segments end where they began, closing the
            // polygon.
            int i10 = 120 + ((i9 * radarAxes[4][1]) >> 6);
            int i11 = 123 + ((i9 * radarAxes[4][2]) >> 6);
            for (int i12 = 0; i12 < 5; i12++) {
                int i13 = (((ratings >> (i12 << 2)) & 15) * 3) + 19;
                int i14 = 120 + ((i13 * radarAxes[i12][1]) >> 6);
                int i15 = 123 + ((i13 * radarAxes[i12][2]) >> 6);
                graphics.drawLine(i10, i11, i14, i15);
                i10 = i14;
                i11 = i15;
            }
        }
    }

    private static final void drawScoreDiff(int ypos, int status, int color) {
        drawText("-", 120, ypos + 8, 3);
        drawText(String.valueOf(status), 113, ypos + 8, 10);
        drawText(String.valueOf(color), 127, ypos + 8, 6);
    }

    private static final void drawPanel(int xpos, int ypos, int width, int height) {
        graphics.setColor(4473924);
        graphics.fillRect(xpos, ypos, width, height);
        graphics.setColor(15658734);
        graphics.drawRect(xpos - 2, ypos - 3, width + 3, height + 5);
        graphics.setColor(8952200);
        graphics.drawRect(xpos - 1, ypos - 2, width + 1, height + 3);
        graphics.fillRect(xpos - 1, ypos - 1, width + 1, 1);
        graphics.fillRect(xpos - 1, ypos + height, width + 1, 1);
    }

    private static final void drawRadar() {
        graphics.drawImage(radarImage, 120, 123, 3);
        for (int i2 = 0; i2 < 5; i2++) {
            drawAlignedText(radarAxes[i2][0], 120 + radarAxes[i2][1] + radarAxes[i2][3], 123 + radarAxes[i2][2] + radarAxes[i2][4], 33, 16777215);
        }
    }

    private static final boolean isPlayable(Actor entity) {
        // Playable means slot 0, or a slot from 11 up whose type is 1.
        if (entity.squadIndex != 0 && (entity.squadIndex < 11 || entity.positionMask != 1)) {
            return false;
        }
        return true;
    }

    private static final void drawRadarPolygon(byte[] data, byte[] cardStatus, int i2, boolean affectability) {
        int xpos;
        int ypos;
        // i2 picks columns of radarAxes. 1 means the large radar at (120, 98). Any other value
        // means the small radar at (197, 130). In both cases column i2 is dx, i2+1 is dy and i2+2,
        // i2+3 are label offsets. With 5 this reads columns 5 to 8.
        if (i2 == 1) {
            xpos = 120;
            ypos = 98;
            graphics.drawImage(radarImage, xpos, ypos, 3);
        } else {
            xpos = 197;
            ypos = 130;
            graphics.drawImage(smallRadarImage, xpos, ypos, 3);
        }
        for (int i8 = 0; i8 < 5; i8++) {
            int i9;
            // In this mode axis 2 is labelled with text 51 and plotted from data[5] in place of
            // data[2].
            if (i8 == 2 && affectability) {
                i9 = 51;
            } else {
                i9 = radarAxes[i8][0];
            }
            drawAlignedText(i9, xpos + radarAxes[i8][i2] + radarAxes[i8][i2 + 2], ypos + radarAxes[i8][i2 + 1] + radarAxes[i8][i2 + 3], 33, 16777215);
        }
        byte[] data2 = data;
        graphics.setColor(14483473);
        // Draws the first polygon, then the second one (if given) in the highlight color
        while (true) {
            int i12 = 19 + (data2[4] * 3);
            int i10 = xpos + ((i12 * radarAxes[4][i2]) >> 6);
            int i11 = ypos + ((i12 * radarAxes[4][i2 + 1]) >> 6);
            for (int i13 = 0; i13 < 5; i13++) {
                byte cardCost;
                if (i13 == 2 && affectability) {
                    cardCost = data2[5];
                } else {
                    cardCost = data2[i13];
                }
                int i14 = 19 + (cardCost * 3);
                int i15 = xpos + ((i14 * radarAxes[i13][i2]) >> 6);
                int i16 = ypos + ((i14 * radarAxes[i13][i2 + 1]) >> 6);
                graphics.drawLine(i10, i11, i15, i16);
                i10 = i15;
                i11 = i16;
            }
            // Ends after one pass when cardStatus is null or the same array as data. Otherwise the
            // loop redraws once with cardStatus in highlightColor.
            if (data2 == cardStatus || cardStatus == null) {
                return;
            }
            data2 = cardStatus;
            graphics.setColor(highlightColor);
        }
    }

    private static final void drawSlotIcons(int i2, int xpos, int ypos, int origTeam, boolean team) {
        int[] buffData = formationSlots[i2];
        int bb = i2 << 4;
        // One quarter of the pitch is drawn four times, with the transforms none, mirror,
        // mirror-rotated-180 and rotated-180. The four copies meet at (xpos, ypos) and form the
        // whole pitch.
        graphics.drawRegion(fieldImage, 0, 0, 48, 28, 0, xpos + 1, ypos + 1, 0 | 8 | 32);
        graphics.drawRegion(fieldImage, 0, 0, 48, 28, 2, xpos, ypos + 1, 0 | 4 | 32);
        graphics.drawRegion(fieldImage, 0, 0, 48, 28, 1, xpos + 1, ypos, 0 | 8 | 16);
        graphics.drawRegion(fieldImage, 0, 0, 48, 28, 3, xpos, ypos, 0 | 4 | 16);
        int j2 = 0;
        // formationSlots holds three ints per field slot: x, y and the type bits. When team is set, x
        // is mirrored. Players are stored 16 per team, and slots 0-10 are the ones on the pitch.
        for (int i8 = 0; i8 < 11; i8++) {
            int i4 = xpos - 4;
            int i5;
            if (team) {
                i5 = i4 - buffData[j2++];
            } else {
                i5 = i4 + buffData[j2++];
            }
            int i6 = (ypos - 4) - buffData[j2++];
            int i7;
            // A slot whose bit is set in origTeam switches to marker frame 4 while bit 2 of
            // frameCounter is clear, which makes it blink.
            if ((frameCounter & 4) != 0 || (origTeam & (1 << i8)) == 0) {
                i7 = positionGroup(buffData[j2]);
            } else {
                i7 = 4;
            }
            j2++;
            graphics.setClip(i5, i6, 9, 9);
            graphics.drawImage(markerImage, i5 - (i7 * 9), i6, 20);
            if (players[bb + i8].unavailable) {
                graphics.setColor(0);
                graphics.drawLine(i5, i6, i5 + 9, i6 + 9);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private static final void drawTypeBadge(int type, int xpos, int ypos) {
        graphics.setColor(3359795);
        graphics.fillRect(xpos, ypos, 26, 14);
        // type is expected to be a single bit. Its index picks the colour of the strip, and any
        // other value gets text id 0.
        graphics.setColor(colorMap[positionGroup(type)]);
        graphics.fillRect(xpos, ypos + 12, 26, 2);
        drawAlignedText(1 == type ? 308 : 2 == type ? 305 : 4 == type ? 310 : 8 == type ? 307 : 16 == type ? 311 : 32 == type ? 309 : 128 == type ? 312 : 64 == type ? 306 : 0, xpos + 13, ypos + 7, 3, 16777215);
    }

    private static final void moveFocus() {
        // Up and down each accept two key bits. The bounds assume a 16-row roster with 14 rows
        // visible: moving above the top wraps to rows 2..15 with the last one selected, and moving
        // below the bottom wraps back to rows 0..13.
        if ((keyStates[4] & 513) != 0) {
            cursorPos--;
            if (cursorPos < scrollStart) {
                if (scrollStart > 0) {
                    scrollStart--;
                    scrollEnd--;
                } else {
                    scrollEnd = 16;
                    scrollStart = 2;
                    cursorPos = scrollEnd - 1;
                }
            }
        } else if ((keyStates[4] & 32770) != 0) {
            cursorPos++;
            if (cursorPos >= scrollEnd) {
                if (scrollEnd < 16) {
                    scrollStart++;
                    scrollEnd++;
                } else {
                    scrollStart = 0;
                    scrollEnd = 14;
                    cursorPos = 0;
                }
            }
        }
    }

    private static final void drawItemScreen(byte flags) {
        int statusValue = cursorPos + pageBase;
        if (dialogFlags != 0) {
            if ((flags & 4) != 0) {
                drawPanel(30, 42, false);
                int count = 0;
                slotCounts[0] = 0;
                appendDigits(0, String.valueOf(displayedValue));
                appendChar(0, 2);
                appendString(0, 27);
                drawBuffer(0, 208, 39, 10, 16777215);
            } else {
                drawPanel(30, 35, false);
                drawTeamBadge(playerIndex, 32, 8, false, false);
            }
            drawScrollArrows(16, 151, 85, 295, 8);
            if ((flags & 2) != 0 && markedIndex != -1) {
                drawRadarPolygon(players[pageBase + markedIndex].stats, players[statusValue].stats, 5, isPlayable(players[pageBase + markedIndex]) || isPlayable(players[statusValue]));
            } else {
                drawRadarPolygon(players[statusValue].stats, null, 5, isPlayable(players[statusValue]));
            }
            int i4 = 227;
            drawTypeBadge(players[statusValue].positionMask, 184, 227);
            // Up to three secondary type badges, empty slots filled in grey
            for (int i5 = 0, i6 = 0; i5 < 3; i6++) {
                if (i6 >= 8) {
                    i4 += (14 + 3);
                    graphics.setColor(15658734);
                    graphics.drawRect(183, i4 - 1, 26 + 1, 14 + 1);
                    graphics.setColor(7829367);
                    graphics.fillRect(184, i4, 26, 14);
                    i5++;
                } else {
                    int i7 = players[statusValue].skill & (1 << i6);
                    if (i7 != 0) {
                        i4 += (14 + 3);
                        drawTypeBadge(i7, 184, i4);
                        i5++;
                    }
                    graphics.setColor(15658734);
                    graphics.drawRect(183, i4 - 1, 26 + 1, 14 + 1);
                }
            }
        }
        int i8;
        int i9;
        int i10;
        if ((flags & 4) != 0) {
            i8 = 6 + 1;
            i9 = 29 + 5;
            i10 = 31 + 6;
        } else {
            i8 = 17 + 7;
            i9 = 42 + 9;
            i10 = 43 + 11;
        }
        int i11 = 96;
        for (int i12 = scrollStart; i12 < scrollEnd; i12++) {
            int i13 = pageBase + i12;
            if (dialogFlags != 0) {
                int i14 = 7829367;
                if ((i12 & 1) != 0) {
                    i14 = 4473924;
                }
                int i15;
                if (cursorPos != i12) {
                    if ((flags & 2) != 0 && markedIndex == i12) {
                        // Rows 0-10 are the starters and later rows the substitutes. Each group
                        // has its own alternating pair of colours, and the row marked for
                        // comparison overrides them.
                        i15 = 14483473;
                    } else if ((i12 & 1) != 0) {
                        if (i12 < 11) {
                            i15 = 7829367;
                        } else {
                            i15 = 6719590;
                        }
                    } else if (i12 < 11) {
                        i15 = 13421772;
                    } else {
                        i15 = 10083720;
                    }
                } else {
                    i15 = highlightColor;
                    if ((flags & 2) != 0) {
                        Actor target = players[statusValue].partner;
                        if (target != null) {
                            graphics.setColor(15658734);
                            graphics.fillRect(105, 60, 129, 16);
                            drawTypeBadge(target.positionMask, 106, 61);
                            if (cursorPos < 11) {
                                graphics.setColor(10083720);
                            } else {
                                graphics.setColor(13421772);
                            }
                            graphics.fillRect(133, 61, 100, 14);
                            drawText(target.label, 183, 68, 3);
                        }
                    }
                }
                graphics.setColor(i14);
                if ((flags & 4) != 0) {
                    graphics.fillRect(139, i11, 0 + 2 + 14, 14);
                    int totalValue = 0;
                    int b3 = 6;
                    // Adds the first six stats into the total shown in the extra column.
                    while (b3-- > 0) {
                        totalValue += players[i13].stats[b3];
                    }
                    drawText(String.valueOf(totalValue), 147, i11 + 7, 3);
                }
                if (i12 < 11) {
                    drawTypeBadge(formationSlots[playerIndex][(i12 * 3) + 2], i8, i11);
                } else {
                    drawTypeBadge(players[i13].positionMask, i8, i11);
                }
                if (cursorPos != i12) {
                    if ((flags & 2) != 0 && markedIndex == i12) {
                        graphics.setColor(14483473);
                        graphics.fillRect(i9, i11, 104, 14);
                    } else if (i15 == 6719590 || i15 == 10083720) {
                        drawImageRows(graphics, rowStripeImage, i9, i11, 14);
                    }
                } else {
                    Image image3;
                    if (backgroundStyle == 4) {
                        image3 = rowHighlightImageMode4;
                    } else if (backgroundStyle == 5) {
                        image3 = rowHighlightImageMode5;
                    } else {
                        image3 = rowHighlightImage;
                    }
                    drawImageRows(graphics, image3, i9, i11, 14);
                }
                drawText(players[i13].label, i10, i11 + 7, 6);
            }
            if ((flags & 1) != 0) {
                byte i18 = players[i13].cardStatus;
                int b4;
                // Bit 16 of the status wins over 4, and 4 wins over the low two bits. In the
                // result, 2 means a red mark, 4 a yellow one and 16 a second yellow mark offset by
                // 2 pixels.
                if (i18 == 0) {
                    b4 = 0;
                } else if ((i18 & 16) != 0) {
                    b4 = 2;
                } else if ((i18 & 4) != 0) {
                    b4 = 3;
                } else if ((i18 & 3) == 0) {
                    b4 = 4;
                } else if ((i18 & 8) != 0) {
                    b4 = 21;
                } else if ((i18 & 3) == 3) {
                    b4 = 29;
                } else {
                    b4 = 5;
                }
                // Bit 0 / bit 3 make the respective mark blink with the frame counter
                if ((b4 & 6) != 0 && ((b4 & 1) == 0 || (frameCounter & 6) != 0)) {
                    if ((b4 & 2) != 0) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(16768256);
                    }
                    // Centres the mark vertically in the 14-pixel row.
                    graphics.fillRect(147, i11 + ((14 - cardMarkHeight) >> 1), 6, cardMarkHeight);
                    graphics.setColor(0);
                    graphics.drawRect(147, i11 + ((14 - cardMarkHeight) >> 1), 5, cardMarkHeight - 1);
                }
                if ((b4 & 16) != 0 && ((b4 & 8) == 0 || (frameCounter & 6) != 0)) {
                    graphics.setColor(16768256);
                    graphics.fillRect(145, i11 + ((14 - cardMarkHeight) >> 1) + 2, 6, cardMarkHeight);
                    graphics.setColor(0);
                    graphics.drawRect(145, i11 + ((14 - cardMarkHeight) >> 1) + 2, 5, cardMarkHeight - 1);
                }
            }
            i11 += 14;
        }
    }

    private static final void drawScoreScreen() {
        drawPanel(50, 35, true);
        drawTeamBadge(0, 52, -1, false, false);
        drawTeamBadge(1, 52, -1, false, false);
        drawText("-", 120, 60, 3);
        setFontData(titleFont, titleCharMap);
        // Anchor 10 right-aligns the left score against the dash and anchor 6 left-aligns the
        // right one.
        drawText(String.valueOf(GameState.scores[0]), 110, 60, 10);
        drawText(String.valueOf(GameState.scores[1]), 130, 60, 6);
        setFontData(dialogFont, dialogCharMap);
    }

    private static final void drawSeparatorBand(int ypos) {
        graphics.setColor(7829367);
        graphics.fillRect(0, ypos, 240, bandHeight);
        drawDivider(ypos, ypos + bandHeight, (byte) 0);
        drawBuffer(1, 120, ypos + (bandHeight >> 1), 3, 0);
    }

    private static final int drawRowHeader(int ypos, int index, int status, String statusValue, String name) {
        drawText(new StringBuffer().append(index).append(" .").toString(), 19, ypos + 8, 10);
        drawCell(24, ypos + 1, status, 0);
        drawText(statusValue, 49, ypos + 8, 6);
        drawText(name, 210, ypos + 8, 3);
        // Returns the y position of the next row, 16 pixels lower. The colour set below is left
        // for the caller.
        ypos += 14 + 2;
        graphics.setColor(2236962);
        return ypos;
    }

    private static final void updateSoundMenu() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            // Text 340 labels the sound option (item 79), whose two values are the texts of the
            // items 78 and 77 listed here.
            drawCenteredLabel(340);
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    // The publisher splash stays until splashEndTime, 1500 ms after it was entered.
    private static final void updateSplash() {
        if (dialogFlags != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            // Anchor 33 is HCENTER | BOTTOM and 17 is HCENTER | TOP, so the splash sits just above
            // the middle of the screen and its overlay just below it.
            graphics.drawImage(splashImage, 120, 160, 33);
            graphics.drawImage(splashOverlay, 120, 160, 17);
        }
        if (endTime >= splashEndTime) {
            changeState(0);
        }
    }

    // The intro stays for 30 frames, counted up from the -1 the splash left in blinkTimer, or
    // until a key is pressed.
    private static final void updateIntro() {
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
        }
        if (++blinkTimer >= 30 || keyStates[4] != 0) {
            changeState(3);
        }
    }

    private static final void updateMainMenu() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void updatePlayMenu() {
        handleSoftKeys();
        handleKeys(true);
        // A cursor move sets text box 0 as entering the screen does: a hint under the list for
        // items 87 and 105, nothing for the others. The full redraw clears the old hint.
        if ((keyStates[4] & 0x8203) != 0) {
            clearBuffer(0);
            if (cursorPos < itemCount && (currentLayout[cursorPos] == 87 || currentLayout[cursorPos] == 105)) {
                appendString(0, eventTable[24]);
                textHeight = bufferHeight(0) + 10;
            }
            dialogFlags |= 0x20;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(337, titleY);
            drawHint();
            if (slotCounts[0] != 0) {
                drawBuffer(0, 120, 200 + (textHeight >> 1), 3, 16777215);
            }
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    /**
     * Leaves the play menu. Text box 0 is cleared; the team editor and its ladder (gameMode 4096)
     * get their teams from group 6 of /m: the custom team takes the group's first team as its base
     * entry (the players loadTeams reads, the kits and names), and the ladder (79) the 32 teams
     * after it, one /o offset per level in teamList.
     */
    private static final void leavePlayMenu() {
        clearBuffer(0);
        if (gameMode == 4096) {
            openResource("/m");
            loadBlock(5476, 911);
            int base = readShortAt(levelOffsets[6], 0);
            teamList = new int[32];
            for (int level = 0; level < 32; level++) {
                teamList[level] = readShortAt(levelOffsets[6], level + 1);
            }
            releaseBuffers();
            openResource("/o");
            loadBlock(0, 23180);
            closeResource();
            loadTeamInfo(playerIndex, base);
            releaseBuffers();
            buildThumbnail(playerIndex);
        }
    }

    private static final void enterKickOffLoad() {
        leftSoftKey = -1;
        rightSoftKey = -1;
        // The screen is shown for one frame before the match is loaded.
        blinkTimer = 1;
    }

    /**
     * Loads the match and goes to the match state: the two teams first (initTeamOrder draws a
     * random pair when none was chosen, as in a quick match), then the match itself from
     * GameState's set-up steps. loadPlayers reads the motion table and the keeper table from the
     * start of /u (the player pack: /s from 0 holds the formation links that loadStageAssets
     * reads) and fills the sprites that loadStageAssets gives their shapes. The ball is loaded
     * before resetMatch(0) resets the pool, as every player sprite takes the ball's layer, and the
     * pool reads the player frame tables from /u. Text box 0 is shown while loading and cleared
     * when the state is left.
     */
    private static final void updateKickOffLoad() {
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawBuffer(0, 120, 160, 3, 16777215);
        }
        if (blinkTimer != 0) {
            blinkTimer--;
            return;
        }
        // Without a team choice (a quick match) initTeamOrder draws the teams, and the slot
        // tables the line-up draws are built as the pre-match menu builds them.
        if (players == null) {
            initTeamOrder();
            initFormationSlots();
        }
        GameState.setupMatch();
        GameState.setupDifficulty();
        openResource("/u");
        GameState.loadPlayers();
        closeResource();
        GameState.loadStageAssets();
        GameState.allocateArrays();
        GameState.mirrorCellValues();
        GameState.resetLists();
        GameState.initTable();
        GameState.loadIcons();
        prepareMatch();
        GameState.initLayout();
        GameState.initSlots();
        GameState.initDefaults();
        GameState.loadResources2();
        // the player sprite layers: drawn but loaded nowhere, blank, one module each, and only
        // the body's and the shirt's have a size. Each side's shirt (shirtImages[side]) is in the
        // kit chosen on screen 41: its colour set (kitChoice) patched into the shirt frames of /q.
        GameState.bodyImage = Image.createImage(8, 16);
        GameState.bodyData = new byte[] { 0, 0, 8, 16 };
        GameState.ballData = GameState.carData = GameState.keeperLayerData = GameState.shirtData[2] = new byte[4];
        GameState.shirtData[0] = GameState.shirtData[1] = new byte[] { 0, 0, 8, 8 };
        readKits();
        openResource("/q");
        loadBlock(931, 118);
        for (int side = 0; side < 2; side++) {
            GameState.shirtImages[side] = GameState.loadCrcImages(41, side * 66 + kitChoice[side] * 33, 33, 33)[0];
        }
        closeResource();
        ShipPhysics.init();
        openResource("/u");
        GameState.resetMatch(0);
        releaseBuffers();
        GameState.resetCamera();
        GameState.startPlay();
        changeState(60);
    }

    private static final void updateCompetitionsMenu() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(57, titleY);
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    /**
     * Match options. Every row is an adjustable option, so the confirm key is read here before
     * handleKeys, as on screen 11: competitions go on to the choice of their variant (27), the
     * other modes to the choice of a team (39).
     */
    private static final void updateMatchOptions() {
        handleSoftKeys();
        if (menuState == 0) {
            if ((gameMode & 0xf00) != 0) {
                changeState(27);
            } else {
                changeState(39);
            }
        } else {
            handleKeys(false);
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            // Loaded on entry only when gameMode is 128 or less.
            if (optionsImage != null) {
                graphics.drawImage(optionsImage, 0, 0, 20);
            }
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    /**
     * Ends a frame. Bit 0 of dialogFlags stays set, so the screens that test dialogFlags != 0
     * draw every frame; in the match (60) bit 16 stays set too, so GameState's top bar (mask 22)
     * redraws its clock, and takes the time trial's elapsed, every frame. A pending state change
     * sets every bit, so the next screen draws in full. The key masks are then kept for the press
     * test at the start of the next frame.
     */
    private static final void finishFrame() {
        if (nextState != screenId) {
            dialogFlags = -1;
        } else {
            dialogFlags = screenId == 60 ? 17 : 1;
        }
        copyKeyState();
    }

    // Called once, as the publisher splash (state 1) is left, before the menus' resources load;
    // the sound menu (0), the intro (2) and the main menu (3) then follow.
    private static final void finishSplash() {
    }

    // Called each time the menu stack is rebuilt: the main menu (3), with the play menu (4) on it
    // for the modes of mask 0x17eb, under the screens a competition or challenge goes on to.
    private static final void initSession() {
    }

    // A new tournament or a new season starts with no fixtures drawn and no results.
    private static final void resetTournament() {
        fixtures = null;
        roundResults = null;
    }

    /**
     * Loads the match images that a menu shown during the match dropped (initGraphics, through
     * GameState.releaseImages), before the match goes on: on the way back from help, the in-match
     * options, half-time, substitutions and the free-kick rounds. The match itself stays as it is.
     */
    private static final void prepareMatch() {
        GameState.loadImages(true);
    }

    private static final void setMatchPaused(boolean flag) {
        GameState.paused = flag;
    }

    /**
     * Writes the running competition to its record ("lg", "cup", "sc" or "uefa") in the layout
     * loadState reads back, as leaving state 50 does after a round, then the header with the
     * record's size and slot bit. The only caller passes true, once the group stage has been
     * turned into the knockout draw; no caller shows what false would change.
     */
    private static final void saveProgress(boolean flag) {
        int extraCount;
        if (playerRecords == null) {
            extraCount = 0;
        } else {
            extraCount = playerRecords.length;
        }
        int headerSize = 4 + (listLimit << 1) + 1 + (extraCount << 2);
        int total;
        int slotBit;
        String recordName;
        if (gameMode == 256) {
            total = headerSize + tableSize * 6;
            slotBit = 1;
            recordName = "lg";
        } else if (gameMode == 1024) {
            total = headerSize + (tableSize << 3) + 1;
            slotBit = 4;
            recordName = "sc";
        } else {
            if ((formatFlags & 1) != 0) {
                if ((formatFlags & 2) != 0) {
                    headerSize += headToHead.length;
                }
                total = headerSize + tableSize * 6;
            } else {
                if ((formatFlags & 0x20) != 0) {
                    headerSize += bracket.length;
                }
                total = headerSize + listLimit * 3;
            }
            if (gameMode == 512) {
                slotBit = 2;
                recordName = "cup";
            } else {
                slotBit = 8;
                recordName = "uefa";
            }
        }
        byte[] data = new byte[total];
        int pos = 0;
        data[pos++] = (byte) (((backgroundStyle & 0xf) << 4) + statusFlags[2]);
        data[pos++] = (byte) roundIndex;
        data[pos++] = formatFlags;
        data[pos++] = (byte) userTeam;
        for (int entry = 0; listLimit != entry; entry++) {
            data[pos++] = (byte) (teamList[entry * 3] >> 8);
            data[pos++] = (byte) teamList[entry * 3];
        }
        if (gameMode == 256) {
            pos = writeEntries(data, pos);
            leagueSize = total;
        } else if (gameMode == 1024) {
            for (int team = 0; tableSize != team; team++) {
                data[pos++] = (byte) (fixtureOrder[team] >> 8);
                data[pos++] = (byte) fixtureOrder[team];
            }
            if (upperLeague) {
                data[pos++] = 15;
            } else {
                data[pos++] = 0;
            }
            pos = writeEntries(data, pos);
            specialCupSize = total;
        } else {
            if ((formatFlags & 1) != 0) {
                if ((formatFlags & 2) != 0) {
                    for (int index = 0; index < headToHead.length; index++) {
                        data[pos++] = headToHead[index];
                    }
                }
                pos = writeEntries(data, pos);
            } else {
                if ((formatFlags & 0x20) != 0) {
                    for (int index = 0; index < bracket.length; index++) {
                        data[pos++] = bracket[index];
                    }
                }
                for (int entry = 0; listLimit != entry; entry++) {
                    int row = entry * 3;
                    data[pos++] = (byte) entries[row];
                    data[pos++] = (byte) entries[row + 1];
                    data[pos++] = (byte) entries[row + 2];
                }
            }
            if (gameMode == 512) {
                cupSize = total;
            } else {
                uefaSize = total;
            }
        }
        data[pos++] = (byte) extraCount;
        for (int index = 0; extraCount != index; index++) {
            data[pos++] = (byte) (playerRecords[index] >> 24);
            data[pos++] = (byte) (playerRecords[index] >> 16);
            data[pos++] = (byte) (playerRecords[index] >> 8);
            data[pos++] = (byte) playerRecords[index];
        }
        saveFlags |= slotBit;
        saveRecord(recordName, data, total);
        saveConfig();
    }

    /**
     * Reads the string tables again as loadStaticImages reads them, the 18 strings of "/x" and
     * the 60 of "/y"; one that cannot be read is left null. The only caller passes false.
     */
    private static final void loadSaves(boolean flag) {
        bodyLabels = readStringResource('x', 18);
        hintValues = readStringResource('y', 60);
    }

    /**
     * The line under the score of drawScoreScreen. A match settled beyond its score shows text
     * 320 as a settled tie does on the fixtures screen, with the shootout score when bit 0x10 of
     * the result is set; that score is counted as leaving state 50 stores it.
     */
    private static final void drawStats() {
        int settled = GameState.flags & 0x30;
        if (settled != 0) {
            drawAlignedText(320, 150, 78, 6, 16777215);
            if (settled == 16) {
                drawScoreDiff(70, (GameState.scores[2] & 0xff) + GameState.scores[4],
                        (GameState.scores[3] & 0xff) + GameState.scores[5]);
            } else {
                drawText("-", 120, 78, 3);
            }
        }
    }


/**
 * Canvas whose screen state is held in static fields. Each screen has a setup method that picks a
 * layout and sets rightSoftKey, and a matching draw method called per frame.
 */
    private static int barHeightB;
    private static int barStep;
    private static int barStepB;
    private static int barOffset = 0;
    private static int barOffsetB = 0;
    private static Image[] spriteImages;
    private static Image footerImage2;
    private static Image dialogImage2;
    private static int menuCount;
    private static int roundCount;
    private static int camShift;
    private static int bottomY;

    private static final int COMPLETION_SCREEN = 29;
    private static final int WHITE = 16777215;

    private static final void setupStage() {
        currentLayout = actionSequences[29];
        if (gameMode == 32) {
            headerY = 16;
            setItemId(27, 40);
            setItemLevel(27, 39);
            setItemLevel(28, 5);

            byte[] data = openRecordBytes("fkcp");
            // Record layout: byte 0 is the count shown plus one, byte 1 is difficulty, and bytes
            // 2-3 hold a big-endian value. For example, 0x01,0x2C is 300.
            kickIndex = (data[0] & 0xFF);
            difficulty = (data[1] & 0xFF);
            challengeScore = ((data[2] & 0xFF) << 8) + ((data[3] & 0xFF));

            // Resetting the count empties text buffer 0 before the title is rebuilt.
            slotCounts[0] = 0;
            appendString(0, 14);
            appendChar(0, 2);
            appendDigits(0, String.valueOf(kickIndex + 1));

            appendChar(0, 2);
            appendChar(0, 1);
            appendChar(0, 2);
            appendString(0, 35);
            appendChar(0, 2);
            appendDigits(0, String.valueOf(difficulty));

            appendChar(0, 0);
            appendString(0, 31);
            appendChar(0, 2);
            appendDigits(0, String.valueOf(challengeScore));

            appendChar(0, 1);
            appendString(0, 18);
            appendChar(0, 2);
            // Byte 8 selects the string shown after index 18, counting from index 19.
            appendString(0, 19 + (data[8] & 0xFF));

        } else if (gameMode == 4096) {

            headerY = 152;
            setItemId(27, 290);
            setItemLevel(27, 75);
            setItemLevel(28, 75);

            pendingText = null;
            slotCounts[0] = 0;

        } else {

            clearLayout();
            selectIconByMode();
            backgroundStyle = -1;
            byte[] data;
            if (gameMode == 512) {
                data = openRecordBytes("cup");
            } else if (gameMode == 256) {
                data = openRecordBytes("lg");
            } else if (gameMode == 1024) {
                data = openRecordBytes("sc");
            } else {
                data = openRecordBytes("uefa");
            }
            // The first record byte packs two fields. The high nibble is the kind and the low
            // nibble is the variant, so 0x35 gives kind 3, variant 5.
            byte kind = (byte) ((data[0] & 240) >> 4);
            int variant = data[0] & 15;
            roundIndex = data[1] & 0xFF;
            formatFlags = data[2];
            // A break out of titleText skips the generic round text below it. A plain break in a
            // case falls through into that generic text.
            titleText: {
                switch (kind) {
                    case 1:
                        if (gameMode != 256) {
                            slotCounts[0] = 0;
                            appendString(0, 350);
                            appendChar(0, 1);
                            appendString(0, 96);
                            appendChar(0, 2);
                            appendDigits(0, String.valueOf(roundIndex + 1));
                            break titleText;
                        }
                        break;
                    case 2:
                        slotCounts[0] = 0;
                        appendString(0, 92);
                        appendChar(0, 0);
                        // Shift binds looser than arithmetic, so this is 16 >> (roundIndex - 2).
                        // At roundIndex 3 the count is 16 >> 1 = 8, and each later level halves
                        // it.
                        appendRoundText(16 >> roundIndex - 3 + 1, 3, String.valueOf(roundIndex + 1));
                        break titleText;
                    case 3:
                        slotCounts[0] = 0;
                        appendString(0, 91);
                        appendChar(0, 0);
                        appendRoundText(8 >> roundIndex - 3 + 1, 3, String.valueOf(roundIndex + 1));
                        break titleText;
                    case 4:
                        slotCounts[0] = 0;
                        appendString(0, 414);
                        appendChar(0, 0);
                        appendRoundText(16 >> roundIndex - 6 + 1, 6, String.valueOf(roundIndex + 1));
                        break titleText;
                    case 5:
                        slotCounts[0] = 0;
                        appendString(0, 415);
                        appendChar(0, 0);
                        appendRoundText(32 >> roundIndex - 6 + 1, 6, String.valueOf(roundIndex + 1));
                        break titleText;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (gameMode == 512) {
                            slotCounts[0] = 0;
                            appendString(0, 86 + (kind - 6));
                            appendChar(0, 0);
                            // This reads as 16 >> (roundIndex + 1), so level 0 gives 8 and level
                            // 2 gives 2.
                            appendRoundText(16 >> roundIndex + 1, 0, String.valueOf(roundIndex + 1));
                            break titleText;
                        }
                        break;
                    default:
                        if (gameMode == 256) {
                            slotCounts[0] = 0;
                            appendString(0, 249);
                            appendChar(0, 1);
                            appendString(0, 96);
                            appendChar(0, 2);
                            appendDigits(0, String.valueOf(roundIndex + 1));
                            break titleText;
                        }
                        slotCounts[0] = 0;
                        appendString(0, 352);
                        appendChar(0, 1);
                        appendString(0, 96);
                        appendChar(0, 2);
                        appendDigits(0, String.valueOf(roundIndex + 1));
                        break titleText;
                }
                // kinds without their own title fall back to the generic round text
                slotCounts[0] = 0;
                appendString(0, 55);
                appendChar(0, 1);
                appendString(0, 96);
                appendChar(0, 2);
                appendDigits(0, String.valueOf(roundIndex + 1));
            }
            appendChar(0, 0);
            appendString(0, 101);
            appendChar(0, 2);
            appendString(0, variant + 102);
            if (gameMode == 2048) {
                backgroundImage = null;
                loadCupImage();
            }
            // 2560 is 2048 | 512, so this branch covers exactly those two modes.
            if ((gameMode & 2560) != 0) {
                if (gameMode == 512) {
                    setItemId(27, 289);
                } else {
                    setItemId(27, 292);
                }
                // Bit 1 of formatFlags takes precedence over bit 16.
                if ((formatFlags & 1) != 0) {
                    setItemLevel(28, 36);
                } else if ((formatFlags & 16) != 0) {
                    setItemLevel(28, 29);
                } else {
                    setItemLevel(28, 34);
                }
            } else if (gameMode == 1024 && roundIndex == 15) {
                setItemId(27, 291);
                setItemLevel(28, 53);
            } else {
                setItemId(27, 291);
                setItemLevel(28, 35);
            }
            setItemLevel(27, 25);
            teamInfo[0] = null;
            teamInfo[1] = null;
        }
        initList(90);
        cursorPos = 1;
        leftSoftKey = 293;
        rightSoftKey = 3;
    }

    private static final void drawOverlay() {
        handleSoftKeys();
        handleKeys(true);
        // Background and title are redrawn only when a flag bit other than bit 0 is set. The hint
        // text below needs any bit.
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(headerY, titleY);
        }
        if (dialogFlags != 0) {
            if (currentLayout[cursorPos] == 28) {
                slotCounts[0] = 0;
            } else if (gameMode == 32) {
                slotCounts[0] = 0;
                appendString(0, 37);
            } else {
                slotCounts[0] = 0;
                appendString(0, 288);
            }
            // The hint is drawn only when text was appended. Item 28 leaves the buffer empty.
            if (slotCounts[0] != 0) {
                textHeight = bufferHeight(0) + 10;
                graphics.setColor(13421772);
                // Anchor 17 is HCENTER | TOP.
                drawBuffer(0, 120, 175, 17, 0);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void loadProgress() {
        pendingText = null;
        int index = 0;
        slotCounts[0] = 0;
        if (menuState != 0) {
            return;
        }
        if (gameMode == 32) {
            if (currentLayout[cursorPos] == 27) {
                return;
            }
            byte[] data = openRecordBytes("fkcp");
            // The same record continues with byte 4 as the aim index, bytes 5-6 as a big-endian
            // id, byte 7 as a count, and byte 8 as a status value.
            aimIndices[playerIndex] = (data[4] & 0xFF);
            int value = ((data[5] & 0xFF) << 8) + ((data[6] & 0xFF));
            int count = data[7] & 0xFF;
            openResource("/m");
            loadBlock(5476, 911);
            int offset = levelOffsets[7] + 1;
            int extra = ((dataBuffer[offset] & 0xFF) << 8) | (dataBuffer[offset + 1] & 0xFF);
            releaseBuffers();
            openResource("/o");
            loadBlock(0, 23180);
            closeResource();
            loadTeamInfo(playerIndex, value);
            loadTeamInfo(awaySide, extra);
            releaseBuffers();
            initFormationSlots();
            buildThumbnail(playerIndex);
            buildThumbnail(awaySide);
            // Counts of 11 and above are remapped before being stored. 11 becomes 0 and anything
            // larger becomes 10, with sprites swapped to match.
            if (count >= 11) {
                if (count == 11) {
                    swapSlot = 0;
                } else {
                    swapSlot = 10;
                }
                swapPlayers(swapSlot, count);
                GameState.kickerIndex = swapSlot;
            } else {
                GameState.kickerIndex = count;
            }
            GameState.challengeIndex = kickIndex;
            GameState.attempts = difficulty;
            GameState.totalScore = challengeScore;
            statusFlags[2] = data[8] & 0xFF;
            return;
        }
        if (gameMode == 4096) {
            if (currentLayout[cursorPos] == 27) {
                deleteTable();
                initMenuStack();
                return;
            }
            byte[] data;
            // Layout of "et": byte 0 is the level, bytes 1-2 are a checksum, bytes 3-5 are a
            // 24-bit value, and then 16 three-byte values follow from offset 6.
            roundIndex = (data = openRecordBytes("et"))[0];
            headerChecksum = (short) (((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
            teamInfo[playerIndex][3] = ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
            customAttributes = new int[16];
            codeNames = new String[16];
            int pos = 6;
            // Names start after 6 header bytes plus 16 slots of 3 bytes each (6 + 48 = 54). Each
            // name is a length byte followed by that many bytes.
            int namePos = 54;
            for (int slot = 0; slot < 16; slot++) {
                customAttributes[slot] = ((data[pos++] & 0xFF) << 16) | ((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF);
                byte length;
                // A zero length leaves that slot's name null.
                if ((length = data[namePos++]) > 0) {
                    codeNames[slot] = new String(data, namePos, length);
                }
                namePos += length;
            }
            return;
        }
        if (currentLayout[cursorPos] == 27) {
            clearSaves(false);
            initMenuStack();
            return;
        }
        loadState();
    }

    private static final void resetStage() {
        // The effect player is stopped while backgroundStyle still says 4, because the style is
        // reset to -1 just below.
        if (4 == backgroundStyle) {
            MusicMidlet.requestStop();
        }
        roundIndex = 0;
        if (gameMode == 2048) {
            backgroundImage = null;
        }
        backgroundStyle = -1;
        loadCupImage();
        selectIconByMode();
        aimIndices[playerIndex] = -1;
        switch (gameMode) {
            case 256:
                currentLayout = actionSequences[31];
                break;
            case 512:
                currentLayout = actionSequences[30];
                break;
            case 1024:
                currentLayout = actionSequences[32];
                break;
            case 2048:
                currentLayout = actionSequences[33];
                animFrame = 0;
                break;
            default:
                break;
        }
        initList(90);
        // Starting camShift equal to cursorPos lets the slide animation grow on the first
        // selection instead of shrinking.
        camShift = cursorPos;
        rightSoftKey = 3;
    }

    private static final void drawSlideTransition() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(headerY, titleY);
            if (gameMode == 2048) {
                // While the selection stays on the shown item, the strip grows by 18 per frame up
                // to a full 94 px. After the selection changes, it shrinks by 37 until it reaches
                // zero or below, and only then switches to the new item.
                if (currentLayout[cursorPos] == currentLayout[camShift]) {
                    if (animFrame < 94) {
                        animFrame += 18;
                    }
                } else if (animFrame > 0) {
                    animFrame -= 37;
                } else {
                    camShift = cursorPos;
                }
                if (animFrame >= 94) {
                    // Anchor 33 is HCENTER | BOTTOM, and 36 below is LEFT | BOTTOM, so both strips
                    // sit on y 280.
                    graphics.drawRegion(footerImage2, 0, camShift * 94, 94, 94, 0, 120, 280, 33);
                } else if (animFrame > 0) {
                    // Subtraction binds tighter than the shift, so this is (240 - animFrame) / 2,
                    // which centres the strip. An animFrame of 36 gives startX 102.
                    int startX = 240 - animFrame >> 1;
                    int remaining = animFrame;
                    while (remaining-- > 0) {
                        // Each one-pixel column samples source column remaining * 94 / animFrame.
                        // This squeezes the 94 px cell into animFrame columns.
                        graphics.drawRegion(footerImage2, remaining * 94 / animFrame, camShift * 94,
                                1, 94, 0, startX + remaining, 280, 36);
                    }
                }
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void prepareMenu() {
        aimIndices[playerIndex] = -1;
        if (screenId == 32) {
            if (gameMode == 512) {
                currentLayout = actionSequences[35];
            } else {
                currentLayout = actionSequences[36];
            }
        } else {
            currentLayout = actionSequences[34];
        }
        initList(90);
        rightSoftKey = 3;
        animFrame = 0;
    }

    private static final void drawSelectScreen() {
        handleSoftKeys();
        handleKeys(true);
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            if (gameMode == 512) {
                drawTitle(329, titleY);
            } else {
                drawTitle(331, titleY);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initTournamentDraw() {
        leftSoftKey = 338;
        rightSoftKey = 3;
        applyCellState(false);
        showBanner(headerY, 2);
        initLayout((byte) -1);
        // Each slot uses three ints in teamList. The player is placed in a random slot, which is
        // then excluded from the opponent fill below.
        int base = (userTeam = MathUtil.random(tableSize)) * 3;
        teamList[base] = teamInfo[playerIndex][0];
        teamList[base + 1] = teamInfo[playerIndex][1];
        teamList[base + 2] = teamInfo[playerIndex][3];
        (nameTable = new String[listLimit])[userTeam] = teamNames[(playerIndex << 1) + 1];
        int skip = teamList[userTeam * 3];
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        int mode;
        // If no mode code is available, the table for mode 6 is used.
        if ((mode = modeCode()) == -1) {
            mode = 6;
        }
        int pos = levelOffsets[mode] + 1;
        int count;
        int[] picks;
        if (statusFlags[12] == 0) {
            // The table at levelOffsets[mode] is a count byte followed by that many big-endian
            // two-byte ids.
            picks = new int[count = dataBuffer[levelOffsets[mode]] & 0xFF];
            for (int j = 0; j < count; j++) {
                picks[j] = ((dataBuffer[pos++] & 0xFF) << 8) | (dataBuffer[pos++] & 0xFF);
            }
            if (gameMode == 1024) {
                int remaining = tableSize;
                while (remaining-- > 0) {
                    int pick, value;
                    do {
                        pick = MathUtil.random(count);
                    } while ((value = picks[pick]) == -1 || value == skip);
                    fixtureOrder[remaining] = value;
                    picks[pick] = -1;
                }
            }
        } else {
            int total = dataBuffer[levelOffsets[mode]] & 0xFF;
            int limit;
            if (gameMode == 1024) {
                limit = tableSize << 1;
            } else {
                limit = listLimit;
            }
            picks = new int[count = listLimit - 1];
            // When the table holds more than needed and the mode is not 6, the first list of total
            // ids (two bytes each) is skipped to read the second list.
            if (total > limit && mode != 6) {
                pos += total << 1;
            }
            for (int j = 0; j < limit - 1; j++) {
                int value;
                while ((value = ((dataBuffer[pos++] & 0xFF) << 8) | (dataBuffer[pos++] & 0xFF)) == skip) ;
                // In mode 1024, the first tableSize values fill fixtureOrder and the rest become
                // picks.
                if (gameMode != 1024) {
                    picks[j] = value;
                } else if (j < tableSize) {
                    fixtureOrder[j] = value;
                } else {
                    picks[j - tableSize] = value;
                }
            }
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        int slot = listLimit;
        while (slot-- > 0) {
            // Every other slot gets a random unused opponent. Its entry is read from the block
            // loaded above: one byte at value, and a 24-bit value at value + 113.
            if (slot != userTeam) {
                int pick, value;
                do {
                    pick = MathUtil.random(count);
                } while ((value = picks[pick]) == -1 || value == skip);
                int base2 = slot * 3;
                teamList[base2] = value;
                teamList[base2 + 1] = dataBuffer[value] & 0xFF;
                teamList[base2 + 2] = ((dataBuffer[value + 113] & 0xFF) << 16)
                        | ((dataBuffer[value + 113 + 1] & 0xFF) << 8)
                        | (dataBuffer[value + 113 + 2] & 0xFF);
                nameTable[slot] = readUtfString(value);
                picks[pick] = -1;
            }
        }
        releaseBuffers();
    }

    private static final void drawTitle2() {
        // When bannerTimer has run down to zero or below, the screen proceeds as if confirmed, without
        // reading keys.
        if (bannerTimer <= 0) {
            menuState = 0;
        } else {
            handleSoftKeys();
        }
        if (menuState == 1) {
            clearLayout();
            changeState(-1);
        } else if (menuState == 0) {
            // 1280 is 256 | 1024.
            if ((gameMode & 1280) != 0) {
                changeState(35);
            } else if ((formatFlags & 1) != 0) {
                changeState(36);
            } else {
                changeState(34);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
        }
        drawLogo(0, 160, 6);
        graphics.drawImage(bgImage, 120, 160, 3);
        // drawBanner draws with the away font. The dialog font and layout are restored right after
        // it.
        setFontData(titleFont, titleCharMap);
        drawBanner(160, false);
        setFontData(dialogFont, dialogCharMap);
        drawSoftKeys();
    }

    private static final void drawProgressPanel() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if (menuState == 0) {
            if (playerRecords != null && !competitionOver) {
                changeState(COMPLETION_SCREEN);
            } else {
                changeState(37);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(90, bottomY);
            // Panel size grows with level count. With levelCount2 3, the width is 3 * 14 + 124 =
            // 166 and the height is 20 + 120 + 60 + 30 = 230, centred on (120, 160).
            int width = levelCount2 * 14 + 124;
            int height = 20;
            for (int row = 0; row < levelCount2; row++) {
                height += 120 >> row;
            }
            int x = 120 - (width >> 1);
            int y = 160 - (height >> 1);
            drawPanel(x, y, width, height);
            graphics.setColor(2236962);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(6710886);
            graphics.fillRect(83, 160, 74, 1);
            drawBracketNode(83, 160, 0, 0, levelCount2, false);
            drawBracketNode(157, 160, 0, 0, levelCount2, true);
            // The clip is one 48x55 cell of a vertical strip, and offset * 55 shifts the wanted
            // cell into view. The clip must be restored to the full 240x320 screen afterwards, or
            // later drawing is cut off.
            graphics.setClip(96, 133, 48, 55);
            Graphics canvas = graphics;
            Image image = dialogImage2;
            int offset;
            switch (backgroundStyle) {
                case 2:
                    offset = 2;
                    break;
                case 3:
                    offset = 3;
                    break;
                case 4:
                    offset = 0;
                    break;
                case 5:
                    offset = 1;
                    break;
                default:
                    offset = 4;
                    break;
            }
            canvas.drawImage(image, 120, 133 - offset * 55, 17);
            graphics.setClip(0, 0, 240, 320);
        }
        drawSoftKeys();
    }

    private static final void scrollToSelection() {
        if (gameMode == 256) {
            // animFrame is reused here as the number of visible rows.
            animFrame = 8;
        } else {
            animFrame = 5;
        }
        int found = 0;
        // Find which list row holds the current round, so the window can open around it.
        for (int j = 0; j < tableSize; j++) {
            if (bracket[j] == userTeam) {
                found = j;
                break;
            }
        }
        scrollStart = 0;
        // Half of an odd window, or half minus one of an even one, puts the found row in the
        // middle. Five rows give 2 and eight rows give 3.
        int half = animFrame >> 1;
        if ((animFrame & 1) == 0) {
            half--;
        }
        // With tableSize 20, 5 rows and found 10, the window is 8 to 13. At found 18 it is clamped
        // to 15 to 20. A row not found counts as row 0.
        if (found >= half) {
            if (found < tableSize - 1 - half) {
                scrollStart = found - half;
            } else {
                scrollStart = tableSize - animFrame;
            }
        }
        scrollEnd = scrollStart + animFrame;
        rightSoftKey = 3;
        // On the last level with no extra data, leftSoftKey is set to -1.
        if (roundIndex == totalRounds && roundResults == null) {
            leftSoftKey = -1;
        } else {
            leftSoftKey = 293;
        }
        loadNames();
    }

    private static final void drawListScreen() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if (menuState == 0) {
            // The mask keeps the top 9 bits of the first id (0xFF800000), and >>> 23 brings them
            // down as an unsigned 0..511 value.
            if (playerRecords != null && (playerRecords[0] & -8388608) >>> 23 != 0 && roundIndex < totalRounds) {
                changeState(COMPLETION_SCREEN);
            } else {
                changeState(37);
            }
        } else if ((keyStates[4] & 513) != 0 && scrollStart > 0) {
            scrollEnd = --scrollStart + animFrame;
        } else if ((keyStates[4] & 32770) != 0 && scrollEnd < tableSize) {
            scrollEnd = ++scrollStart + animFrame;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(251, titleY);
            int width;
            int step;
            int height;
            if (gameMode == 1024) {
                drawBar(1, 0, 40, 212, 0, false);
                drawImageRows(graphics, backgroundImage2, 0, 48, slideOffset);
                if (upperLeague) {
                    drawAlignedText(423, 120, 48 - slideOffset, 3, WHITE);
                } else {
                    drawAlignedText(424, 120, 48 - slideOffset, 3, WHITE);
                }
                width = 56;
                step = 46;
                height = 217;
            } else {
                width = 40;
                step = 30;
                height = 285;
            }
            drawPanel(animFrame, width);
            drawScrollArrows(tableSize, 234, step, height, 1);
        }
        drawSoftKeys();
    }


/**
 * All state is static, so only one screen is live at a time. Screens come as init/update pairs. An
 * update runs once per frame, reads input, acts on menuAction, redraws only when repaintFlags asks
 * for it, and closes the frame with endFrame.
 */
    private static boolean running = false;
    private static Image bannerImage;
    private static Image highlightImage;
    private static int lastKey;
    private static int keyRepeat = 0;
    private static boolean dirty = false;
    private static int delay;
    private static int elapsed;
    public static int playerFixture;
    private static int extraTeams;
    private static int timerLimit;
    private static int pageOffset;
    private static int volume;
    private static int listOffset;
    private static int listEnd;
    private static int blinkTimer;

    /**
     * Shows the group tables one group at a time and, on confirm, builds the next stage from the
     * standings. bracket holds four team indexes per group in table order, so bracket[g * 4] is a
     * group winner and bracket[g * 4 + 1] is its runner-up.
     */
    private static final void updateGroupDraw() {
        // There are four teams per group, so 32 teams give 8 groups.
        int groupCount = tableSize >> 2;
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if (menuState == 0) {
            if (roundIndex != groupRounds) {
                if (playerRecords != null && !competitionOver) {
                    changeState(29);
                } else {
                    changeState(37);
                }
            } else {
                if (!competitionOver) {
                    if ((formatFlags & 2) != 0) {
                        // The pots take the winners and runners-up of every group plus extraEntrants,
                        // half in each pot. With 32 teams and no extras that is 16 teams, 8 per
                        // pot.
                        int total = (tableSize >> 1) + extraEntrants;
                        int seededCount = tableSize >> 2;
                        int half;
                        int[] firstPot = new int[half = total >> 1];
                        int[] secondPot = new int[half];
                        for (int idx = 0; idx < seededCount; idx++) {
                            firstPot[idx] = bracket[idx << 2];
                            secondPot[idx] = bracket[(idx << 2) + 1];
                        }
                        // Extra teams take indexes from teamCount upward. Even ones go into the
                        // first pot and odd ones into the second.
                        for (int idx = 0; idx < extraEntrants >> 1; idx++) {
                            firstPot[seededCount + idx] = tableSize + (idx << 1);
                            secondPot[seededCount + idx] = tableSize + (idx << 1) + 1;
                        }
                        int pairCount = total >> 1;
                        String[] names = new String[total];
                        int[] entries = new int[total * 3];
                        bracket = new byte[total];
                        int team = userTeam;
                        // The draw is reproducible for a given player team
                        MathUtil.setSeed((long) userTeam);
                        // The random draw stops two pairs early. With two pairs left, a pairing
                        // without equal pot indexes always exists. With only one left it might
                        // not, and the retry loop below would then never end.
                        for (int pair = 0; pair < pairCount - 2; pair++) {
                            int slot = pair << 1;
                            int first;
                            int firstTeam;
                            do {
                                first = MathUtil.random(half);
                            } while ((firstTeam = firstPot[first]) == -1);
                            firstPot[first] = -1;
                            int second;
                            int secondTeam;
                            do {
                                second = MathUtil.random(half);
                            } while ((secondTeam = secondPot[second]) == -1 || first == second);
                            secondPot[second] = -1;
                            bracket[slot] = (byte) slot;
                            copyEntry(firstTeam, slot, names, entries, team);
                            bracket[slot + 1] = (byte) (slot + 1);
                            copyEntry(secondTeam, slot + 1, names, entries, team);
                        }
                        // The last two pairs are placed by hand so no team meets its own pot partner
                        int[] lastFirst = {-1, -1};
                        int firstFound = 0;
                        int[] lastSecond = {-1, -1};
                        int secondFound = 0;
                        // When a first-pot and a second-pot team share an index, the second-pot
                        // team goes into the other slot, moving any team already there across.
                        // secondFound then points at the slot still open for an unmatched
                        // second-pot team.
                        for (int idx = 0; idx < pairCount; idx++) {
                            if (firstPot[idx] != -1) {
                                lastFirst[firstFound] = firstPot[idx];
                                firstPot[idx] = -1;
                                if (secondPot[idx] != -1) {
                                    if (lastSecond[1 - firstFound] != -1) {
                                        lastSecond[firstFound] = lastSecond[1 - firstFound];
                                    } else {
                                        secondFound = firstFound;
                                    }
                                    lastSecond[1 - firstFound] = secondPot[idx];
                                    secondPot[idx] = -1;
                                }
                                firstFound++;
                            } else if (secondPot[idx] != -1) {
                                lastSecond[secondFound++] = secondPot[idx];
                                secondPot[idx] = -1;
                            }
                        }
                        int lastIndex = 0;
                        for (int pair = pairCount - 2; pair < pairCount; pair++) {
                            int slot = pair << 1;
                            bracket[slot] = (byte) slot;
                            copyEntry(lastFirst[lastIndex], slot, names, entries, team);
                            bracket[slot + 1] = (byte) (slot + 1);
                            copyEntry(lastSecond[lastIndex++], slot + 1, names, entries, team);
                        }
                        setEntries(total, names, entries);
                        headToHead = null;
                        // Clears bits 1 and 8 (group fixtures, swapped home and away) and sets
                        // 0x10 and 0x20. The next fixtures then come straight from bracket pairs,
                        // and knockout blocks look teams up through bracket.
                        formatFlags = (byte) (formatFlags & ~9 | 0x10 | 0x20);
                    } else {
                        statusFlags[8] = 1;
                        int total;
                        int[] order = new int[total = (tableSize >> 1) + extraEntrants];
                        int pos = 0;
                        // Works on two groups at a time, so teamCount must be a multiple of 8.
                        // With 16 teams total is 8. order[0] and order[1] get winner A and
                        // runner-up B, while order[4] and order[5] get runner-up A and winner B.
                        // Teams from one group therefore land in opposite halves.
                        for (int t = 0; t < tableSize; t += 8) {
                            order[pos] = bracket[t];
                            order[pos + 1] = bracket[t + 5];
                            order[pos + (total >> 1)] = bracket[t + 1];
                            order[pos + (total >> 1) + 1] = bracket[t + 4];
                            pos += 2;
                        }
                        String[] names = new String[total];
                        int[] entries = new int[total * 3];
                        int team = userTeam;
                        for (int t = 0; t < total; t++) {
                            copyEntry(order[t], t, names, entries, team);
                        }
                        setEntries(total, names, entries);
                        // Without the 0x20 flag, later rounds use team indexes directly as block
                        // positions, so bracket is not read again.
                        bracket = null;
                        formatFlags &= ~9;
                    }
                    if ((formatFlags & 0x10) != 0) {
                        changeState(28);
                    } else {
                        changeState(34);
                    }
                    // The new stage is saved before leaving. This path returns without drawing or
                    // calling endFrame.
                    saveProgress(true);
                    initMenuStack();
                    return;
                }
                changeState(37);
            }
        } else if ((keyStates[4] & 0x804) != 0) {
            if ((listOffset -= 4) < 0) {
                // This parses as (groupCount - 1) << 2. listOffset steps by four and wraps to the
                // first team of the last group.
                listOffset = groupCount - 1 << 2;
            }
        } else if ((keyStates[4] & 0x2008) != 0 && (listOffset += 4) > groupCount - 1 << 2) {
            listOffset = 0;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(90, titleY);
            Image banner;
            if (backgroundStyle == 4) {
                banner = logoImage;
            } else if (backgroundStyle == 5) {
                banner = iconImage2;
            } else {
                banner = backgroundImage2;
            }
            drawImageRows(graphics, banner, 0, 83, slideOffset);
            int line = 0;
            // listOffset / 4 is the group number, so offset 0 shows 'A' and offset 8 shows 'C'.
            char groupLetter = (char) (65 + (listOffset >> 2));
            slotCounts[0] = 0;
            appendLetters(0, String.valueOf(groupLetter));
            appendString(0, 164);
            drawBuffer(0, 120, 83 - slideOffset, 3, 16777215);
            drawCursor(0, 62, 170, 79 - slideOffset);
            drawPanel(4, 91);
        }
        drawSoftKeys();
    }

    /**
     * Shows the progress screen for delayTicks frames, then moves on to the knockout or league
     * screen.
     */
    private static final void updateDrawDelay() {
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawLogo(0, 160, 6);
            drawAlignedText(107, 120, 160, 3, 16777215);
        }
        if (blinkTimer != 0) {
            blinkTimer--;
            return;
        }
        if ((formatFlags & 0x10) != 0) {
            changeState(29);
        } else {
            changeState(34);
        }
        initMenuStack();
    }

    private static final void updateTextScreen() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(headerY, titleY);
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void updateScorersScreen() {
        handleSoftKeys();
        // menuAction 1 sets the previous screen but does not return, so this frame still draws.
        if (menuState == 1) {
            changeState(-1);
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(328, titleY);
            int y = 90;
            int rows;
            // Shows at most five rows. The loop also stops at the first entry with zero goals.
            if (playerRecords.length > 5) {
                rows = 5;
            } else {
                rows = playerRecords.length;
            }
            int scorer;
            // The top bits of an entry hold the goal count, the rest the team offset and player index
            for (int rank = 0; rank < rows && ((scorer = playerRecords[rank]) & ~0x7fffff) >>> 23 != 0; rank++) {
                int teamOffset;
                // A player entry is two bytes at teamOffset + 116 + 2 * index and holds a
                // big-endian offset. The name starts at that offset + 5 in stringData. Example:
                // scorer = 3 << 23 | 0x120 << 4 | 2 gives 3 goals, team offset 0x120 and a player
                // entry at 0x120 + 116 + 4.
                int playerEntry = (teamOffset = (scorer & 0xffff0) >> 4) + 116 + ((scorer & 0xf) << 1);
                int nameOffset = ((dataBuffer[playerEntry] & 0xff) << 8 | dataBuffer[playerEntry + 1] & 0xff) + 5;
                try {
                    // The two-byte length prefix is counted in, since readUTF reads it from the
                    // stream itself.
                    int length = ((dataBuffer2[nameOffset] & 0xff) << 8 | dataBuffer2[nameOffset + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer2, nameOffset, length)));
                    // A name that cannot be read skips the row without moving y.
                    y = drawRowHeader(y, rank + 1, dataBuffer[teamOffset] & 0xff, name, Integer.toString((scorer & ~0x7fffff) >>> 23));
                } catch (Throwable ignored) {}
            }
        }
        drawSoftKeys();
    }

    /**
     * Builds this round's fixtures only while fixtures is null, then sets the list window. Coming
     * back before the round is left shows the same draw.
     */
    private static final void initFixturesScreen() {
        // Continue is offered only while the player is still in and this is not the final round.
        if (!competitionOver && roundIndex != totalRounds) {
            leftSoftKey = 293;
        } else {
            leftSoftKey = -1;
        }
        if (stateStack != 0L) {
            if (fixtures == null) {
                if ((gameMode & 0xa00) != 0) {
                    int step;
                    if ((formatFlags & 0x11) != 0) {
                        fixtureCount = tableSize >> 1;
                        step = -1;
                    } else {
                        // Each block of size teams sends one survivor. Example: 16 teams with
                        // finalRound - round = 2 give blocks of 4 and 2 fixtures.
                        int size = tableSize >> totalRounds - roundIndex;
                        fixtureCount = (byte) (tableSize / (size << 1));
                        step = size;
                    }
                    int blockSize = step;
                    if ((formatFlags & 1) != 0) {
                        int groups = tableSize >> 2;
                        fixtures = new byte[fixtureCount << 1];
                        byte[] pattern;
                        // With flag 2, each round takes four fixed offsets from roundSeeds.
                        // Otherwise a random pattern of two pairs is used. The same pattern
                        // applies to every group of four.
                        if ((formatFlags & 2) != 0) {
                            int seedIndex = roundIndex << 2;
                            byte[] seeds = {roundSeeds[seedIndex], roundSeeds[seedIndex + 1], roundSeeds[seedIndex + 2], roundSeeds[seedIndex + 3]};
                            pattern = seeds;
                        } else {
                            pattern = buildCodeTable(2);
                        }
                        for (int group = 0; groups != group; group++) {
                            int base = group << 2;
                            for (int slot = 0; 4 != slot; slot++) {
                                fixtures[base + slot] = (byte) (pattern[slot] + base);
                            }
                        }
                    } else if ((formatFlags & 0x10) != 0) {
                        fixtures = new byte[fixtureCount << 1];
                        for (int fixture = 0; fixture < fixtureCount; fixture++) {
                            int slot = fixture << 1;
                            if ((formatFlags & 8) != 0) {
                                fixtures[slot] = bracket[slot + 1];
                                fixtures[slot + 1] = bracket[slot];
                            } else {
                                fixtures[slot] = bracket[slot];
                                fixtures[slot + 1] = bracket[slot + 1];
                            }
                        }
                    } else {
                        int size;
                        fixtures = new byte[size = fixtureCount << 1];
                        int stage = roundIndex - groupRounds;
                        int blockStart = 0;
                        int filled = 0;
                        // Take the first team of each block that is still in the competition
                        while (size != filled) {
                            int offset = 0;
                            while (blockSize != offset) {
                                int team;
                                if ((formatFlags & 0x20) != 0) {
                                    team = bracket[blockStart + offset];
                                } else {
                                    team = blockStart + offset;
                                }
                                // teamStats holds three values per team. The first must reach the
                                // current stage for the team to count as still in.
                                if (entries[team * 3] < stage) {
                                    offset++;
                                    continue;
                                }
                                // With flag 8, a team filling an odd slot is moved home and the
                                // earlier team is moved away.
                                if ((formatFlags & 8) != 0 && (filled & 1) != 0) {
                                    fixtures[filled] = fixtures[filled - 1];
                                    fixtures[filled - 1] = (byte) team;
                                } else {
                                    fixtures[filled] = (byte) team;
                                }
                                filled++;
                                break;
                            }
                            blockStart += blockSize;
                        }
                    }
                } else {
                    if (gameMode == 256) {
                        if (backgroundStyle >= 6) {
                            fixtureCount = 10;
                        } else {
                            fixtureCount = 8;
                        }
                    } else {
                        fixtureCount = 8;
                    }
                    fixtures = buildCodeTable(fixtureCount);
                }
                // If the player team is in no fixture, playerFixture keeps its previous value.
                for (int fixture = 0; fixture < fixtureCount; fixture++) {
                    if (fixtures[fixture << 1] == userTeam || fixtures[(fixture << 1) + 1] == userTeam) {
                        playerFixture = fixture;
                        break;
                    }
                }
            }
            rightSoftKey = 3;
        } else {
            rightSoftKey = -1;
        }
        int maxRows;
        int rowHeight;
        // Row heights follow the extra 17-pixel lines drawn under each fixture. One result line
        // gives 22 + 17 = 39, and the added two-leg line gives 22 + 17 + 17 = 56.
        if (roundResults != null && roundResults[0] != -1) {
            if ((formatFlags & 2) != 0) {
                maxRows = 3;
                rowHeight = 56;
            } else {
                maxRows = 4;
                rowHeight = 39;
            }
        } else if (roundResults == null && (formatFlags & 0xe) == 14) {
            maxRows = 4;
            rowHeight = 39;
        } else {
            maxRows = 10;
            rowHeight = 22;
        }
        listOffset = 0;
        int rows;
        if (fixtureCount > maxRows) {
            rows = maxRows;
            // This is the number of rows kept above the player's fixture: 4 for 10 rows, 1 for 4
            // rows and 1 for 3 rows. Example: with 16 fixtures, 10 rows and the player on fixture
            // 12, 12 is not below 11, so listOffset clamps to 6 and rows 6 to 15 show.
            int before = maxRows >> 1;
            if ((rows & 1) == 0) {
                before--;
            }
            // Scroll so that the player's fixture is visible
            if (playerFixture >= before) {
                if (playerFixture < fixtureCount - 1 - before) {
                    listOffset = playerFixture - before;
                } else {
                    listOffset = fixtureCount - rows;
                }
            }
        } else {
            rows = fixtureCount;
        }
        listEnd = listOffset + rows;
        // Centres the list on y = 175, with screenValue holding its bottom edge for the scroll
        // bar. Ten 22-pixel rows give listTop = 175 - 107 = 68 and a bottom edge of 282.
        animFrame = (listTop = 175 - (rows * rowHeight - 6 >> 1)) + rows * rowHeight - 6;
        switch (gameMode) {
            case 512:
            case 2048:
                {
                    slotCounts[0] = 0;
                    appendRoundText(fixtureCount, groupRounds, String.valueOf(roundIndex + 1));
                    break;
                }
            case 1024:
                slotCounts[0] = 0;
                // Two-legged rounds append the leg number to titleKey.
                if (upperLeague) {
                    appendString(0, 423);
                    pendingText = new StringBuffer().append(pendingText).append(String.valueOf(1)).toString();
                } else {
                    appendString(0, 424);
                    pendingText = new StringBuffer().append(pendingText).append(String.valueOf(2)).toString();
                }
                appendChar(0, 1);
                appendString(0, 96);
                // Replaces a placeholder character of the round text with the 1-based round
                // number.
                removeChar(0, slotCounts[0] - 2);
                insertDigits(0, slotCounts[0] - 1, String.valueOf(roundIndex + 1));
                break;
            default:
                slotCounts[0] = 0;
                appendString(0, 96);
                removeChar(0, 1);
                insertDigits(0, 1, String.valueOf(roundIndex + 1));
                break;
        }
        loadNames();
    }

    private static final void updateFixturesScreen() {
        // Taken before input, so scrolling keeps the window size.
        int visibleRows = listEnd - listOffset;
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else {
            if (menuState == 0) {
                // With roundSchedule 0 no fixtures are built for this round. Confirm leaves the
                // screen and clears fixtures and results, so the next round draws afresh.
                if (stateStack == 0L) {
                    if ((gameMode & 0x500) != 0) {
                        changeState(35);
                        roundIndex++;
                    } else if ((formatFlags & 1) != 0) {
                        changeState(36);
                        roundIndex++;
                    } else {
                        if ((formatFlags & 0x10) != 0) {
                            if ((formatFlags & 8) != 0) {
                                changeState(28);
                            } else {
                                changeState(29);
                            }
                        } else {
                            changeState(34);
                        }
                        advanceRound(false);
                    }
                    fixtures = null;
                    roundResults = null;
                    initMenuStack();
                    return;
                }
                // Finds the player's side so that levelStates keeps both teams in home and away
                // order.
                int slot = playerFixture << 1;
                playerIndex = 0;
                if (fixtures[slot + 1] == userTeam) {
                    playerIndex = 1;
                }
                awaySide = 1 - playerIndex;
                levelStates[playerIndex] = fixtures[slot + playerIndex];
                levelStates[awaySide] = fixtures[slot + awaySide];
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                // teamGraphics holds three values per team. The first picks the image loaded here
                // and the second picks the badge drawn in the list.
                // The players loaded for the last fixture go, so that 42 loads this one's.
                players = null;
                loadTeamInfo(playerIndex, teamList[userTeam * 3]);
                loadTeamInfo(awaySide, teamList[levelStates[awaySide] * 3]);
                closeResource();
                buildThumbnail(playerIndex);
                buildThumbnail(awaySide);
                changeState(41);
                return;
            }
            if ((keyStates[4] & 0x8203) != 0) {
                if ((keyStates[4] & 0x201) != 0 && listOffset > 0) {
                    listOffset--;
                } else if ((keyStates[4] & 0x8002) != 0 && listEnd < fixtureCount) {
                    listOffset++;
                }
                listEnd = listOffset + visibleRows;
            }
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(264, titleY);
            Image banner;
            if (backgroundStyle == 4) {
                banner = logoImage;
            } else if (backgroundStyle == 5) {
                banner = iconImage2;
            } else {
                banner = backgroundImage2;
            }
            drawImageRows(graphics, banner, 0, listTop - 22, slideOffset);
            drawBuffer(0, 120, listTop - 22, 3, 16777215);
            drawScrollArrows(fixtureCount, 120, listTop - 10, animFrame + 2, 1);
            int y = listTop;
            // results has 8 bytes per fixture: the qualifier (-1 if none), a flag, and the score.
            // When the flag is 16 an extra score sits at 4 and 5. The second line's score sits at
            // 6 and 7.
            for (int row = 0; row < visibleRows; row++) {
                int fixture;
                int resultBase = (fixture = row + listOffset) << 3;
                byte home = fixtures[fixture << 1];
                byte away = fixtures[(fixture << 1) + 1];
                if (fixture == playerFixture) {
                    graphics.setColor(10083822);
                    drawImageRows(graphics, highlightImage, 0, y, 16);
                } else if (roundResults != null && roundResults[0] != -1 || (formatFlags & 0xe) == 14) {
                    graphics.setColor(7829367);
                } else {
                    graphics.setColor(13421772);
                }
                drawCell(30, y + 1, teamList[home * 3 + 1], 0);
                drawText(nameTable[home], 55, y + 8, 6);
                drawCell(189, y + 1, teamList[away * 3 + 1], 0);
                drawText(nameTable[away], 185, y + 8, 10);
                if (roundResults != null) {
                    drawScoreDiff(y, roundResults[resultBase + 2], roundResults[resultBase + 3]);
                    if (roundResults[resultBase] != -1 && fixtureCount != 1) {
                        graphics.setColor(13421772);
                        if ((formatFlags & 2) != 0) {
                            y += 17;
                            drawAlignedText(1, 90, y + 8, 10, 16777215);
                            drawScoreDiff(y, roundResults[resultBase + 6], roundResults[resultBase + 7]);
                        }
                        y += 17;
                        String qualified = new StringBuffer().append(nameTable[roundResults[resultBase]]).append(" (Q)").toString();
                        if (roundResults[resultBase + 1] != 0) {
                            if (roundResults[resultBase + 1] == 16) {
                                drawText(qualified, 90, y + 8, 10);
                                drawAlignedText(320, 150, y + 8, 6, 16777215);
                                drawScoreDiff(y, roundResults[resultBase + 4], roundResults[resultBase + 5]);
                            } else {
                                drawText("-", 120, y + 8, 3);
                                drawText(qualified, 105, y + 8, 10);
                                drawAlignedText(320, 150, y + 8, 6, 16777215);
                            }
                        } else {
                            drawText(qualified, 120, y + 8, 3);
                        }
                    }
                } else {
                    drawText("-", 120, y + 8, 3);
                    // With bits 2, 4 and 8 all set and nothing played yet, the second line shows a
                    // score taken from teamStats.
                    if ((formatFlags & 0xe) == 14) {
                        y += 17;
                        graphics.setColor(13421772);
                        drawAlignedText(1, 90, y + 8, 10, 16777215);
                        drawScoreDiff(y, entries[home * 3 + 2], entries[away * 3 + 1]);
                    }
                }
                y += 22;
            }
        }
        drawSoftKeys();
    }

    private static final void updateMessageScreen() {
        handleSoftKeys();
        handleKeys(true);
        drawBackground(0, 6715272);
        drawTitle(365, titleY);
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void initRoundEndScreen() {
        if ((gameMode & 4) != 0) {
            currentLayout = actionSequences[10];
        } else {
            if (stateStack == 0L) {
                initMenuStack();
                pushState(64);
                pushState(39);
                pushState(40);
                if (gameMode == 32) {
                    pushState(65);
                } else {
                    pushState(39);
                    pushState(40);
                    pushState(41);
                }
                initFormationSlots();
            }
            currentLayout = actionSequences[11];
        }
        initList(90);
        leftSoftKey = 293;
        rightSoftKey = 3;
    }

    private static final void updateRoundEndScreen() {
        handleSoftKeys();
        if (menuState == 0) {
            // For competition type 32, the match clock is reset before moving on.
            if (gameMode == 32) {
                GameState.challengeIndex = 0;
                GameState.attempts = 1;
                GameState.totalScore = 0;
            }
            changeState(5);
        } else {
            handleKeys(false);
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(155, titleY);
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void initCompetitionEndScreen() {
        if (gameMode == 0) {
            currentLayout = actionSequences[12];
            initList(90);
        } else {
            if (gameMode == 4) {
                currentLayout = actionSequences[21];
            } else if (gameMode == 128) {
                currentLayout = actionSequences[22];
            } else {
                currentLayout = actionSequences[20];
            }
            initList(-1);
            dialogFlags |= 0xd0;
        }
        rightSoftKey = 3;
    }

    private static final void updateCompetitionEndScreen() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            if (gameMode == 0) {
                drawBackground(0, 6715272);
                drawTitle(299, titleY);
                drawHint();
            } else {
                GameState.renderFrame();
                drawCenteredLabel(299);
            }
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    /**
     * Here screenValue holds the title text id. On the fixtures screen it is the list bottom, and
     * on text screens it is a layout height.
     */
    private static final void initNoticeScreen() {
        if (screenId == 17) {
            currentLayout = actionSequences[45];
            animFrame = 82;
        } else if (screenId == 15) {
            currentLayout = actionSequences[44];
            animFrame = 140;
        } else {
            currentLayout = actionSequences[46];
            animFrame = 230;
        }
        initList(90);
        rightSoftKey = 3;
    }

    private static final void updateNoticeScreen() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(animFrame, titleY);
            drawHint();
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void updateManualScreen() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if ((keyStates[4] & 0x280c) != 0) {
            if ((keyStates[4] & 0x2008) != 0) {
                // Pages wrap in both directions, so itemCount must be above zero.
                cursorPos = (cursorPos + 1) % itemCount;
            } else if (--cursorPos < 0) {
                cursorPos = itemCount - 1;
            }
            layoutText(0, teamStringIds[cursorPos], 55, 68, 0, false);
        } else {
            scrollText(0);
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            Image banner;
            if (backgroundStyle == 4) {
                banner = logoImage;
            } else if (backgroundStyle == 5) {
                banner = iconImage2;
            } else {
                banner = backgroundImage2;
            }
            drawImageRows(graphics, banner, 0, 38 + slideOffset, slideOffset);
            drawAlignedText(185 + cursorPos, 120, 38, 3, 16777215);
            drawCursor(cursorPos, 42, 190, 34);
        }
        layoutCurrentText();
        drawSoftKeys();
    }

    private static final void initSaveScreen() {
        // Saves are read again only when coming from screen 59.
        if (hintTimer == 59) {
            loadSaves(false);
        }
        // The save menu is used only when both names and details are loaded.
        if (hintValues != null && bodyLabels != null) {
            currentLayout = actionSequences[42];
        } else {
            currentLayout = actionSequences[43];
        }
        initList(90);
        rightSoftKey = 3;
    }

    private static final void updateSaveScreen() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(166, titleY);
            drawHint();
        }
        drawItemList((String[]) null);
        drawSoftKeys();
    }

    private static final void initTextScreen() {
        dialogLayout2 = new int[7];
        // Layout tables hold pairs of text id and layout height
        if (screenId == 19) {
            animFrame = layoutStartsA[(cursorPos << 1) + 1];
            layoutText(0, layoutStartsA[cursorPos << 1], 81, 200, animFrame, true);
            headerY = 227;
        } else {
            animFrame = eventTable[(cursorPos << 1) + 1];
            layoutText(0, eventTable[cursorPos << 1], 81, 200, animFrame, true);
            headerY = 141;
        }
        leftSoftKey = -1;
        rightSoftKey = 3;
    }
	private static int spareBlockIndex;
	private static boolean redrawPending = false;
	private static Image borderImage;
	private static int[] motionOffsets = { 16, 14, 5, 1, -3, -2, 2 };
	private static int[] markerOffsets = { 18, 15, -2, 0 };
	private static int soundState;
	private static Image cardImage;
	private static Image gridCellImage;
	private static String[] bodyLabels;
	private static int listItemCount;
	private static int gridCellCount;
	private static int gridCellMask;
	private static int animationStep2;
	private static int animationStep3;

	private static final void updateMenuScreen() {
		handleSoftKeys();
		if (menuState == 1) {
			// 0xFFFFFFFF is -1 as an int.
			changeState(0xFFFFFFFF);
		} else if ((keyStates[4] & 0x280c) != 0) {
			// Keys in 0x2008 move forward and wrap to 0; the other keys in 0x280c move back and
			// wrap to the last item. itemCount must be nonzero for the modulo.
			if ((keyStates[4] & 0x2008) != 0) {
				cursorPos = (cursorPos + 1) % itemCount;
			} else {
				--cursorPos;

				if (cursorPos < 0) {
					cursorPos = itemCount - 1;
				}
			}

			if (screenId == 19) {
				// The table holds pairs: an even entry with the first text id and an odd entry
				// with its line count.
				animFrame = layoutStartsA[(cursorPos << 1) + 1];
				layoutText(0, layoutStartsA[cursorPos << 1], 81, 200, animFrame, true);
			} else {
				animFrame = eventTable[(cursorPos << 1) + 1];
				layoutText(0, eventTable[cursorPos << 1], 81, 200, animFrame, true);
			}
		} else {
			scrollText(0);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			Image bannerImage;
			if (backgroundStyle == 4) {
				bannerImage = logoImage;
			} else if (backgroundStyle == 5) {
				bannerImage = iconImage2;
			} else {
				bannerImage = backgroundImage2;
			}
			drawImageRows(graphics, bannerImage, 0, 58, slideOffset);
			// The banner text id is headerY offset by the cursor.
			drawAlignedText(headerY + cursorPos, 120, 58 - slideOffset, 3, 0xffffff);
			drawCursor(cursorPos, 42, 190, 54 - slideOffset);
		}
		if (animFrame > 1) {
			int firstLine = dialogLayout2[0];
			int lineY = dialogLayout2[2];

			for (int line = 0; line < animFrame; ++line) {
				int lineX = dialogLayout2[1];
				int id = firstLine + line;
				switch (id) {
					case 221:
					case 222:
					case 223:
						// Ids 221 to 223 show a 10x6 slice of one strip image, picked by line * 6.
						// After any icon, the text is indented to x 25.
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						graphics.clipRect(lineX, lineY, 10, 6);
						graphics.drawImage(GameState.cursorImage, lineX, lineY - line * 6, 20);
						lineX = 25;
						break;
					
					case 225:
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						GameState.drawCursor(lineX + 2, lineY + 2);
						lineX = 25;
						break;
						
					case 226:
						graphics.setClip(0, dialogLayout2[5], 240, dialogLayout2[6]);
						GameState.drawMarker(lineX + 2, lineY + 2, 0);
						lineX = 25;
						break;
					
					default:
						break;
				}
				drawString(firstLine + line, lineX, lineY, dialogLayout2[3], 0, 0xffffff);
				// Each line advances 8 px plus the measured height of its text.
				lineY = lineY + 8 + stringHeight(firstLine + line);
			}
		} else {
			layoutCurrentText();
		}

		drawSoftKeys();
	}

	private static final void updateCreditsScreen() {
		handleSoftKeys();
		if (menuState == 1) {
			changeState(0xFFFFFFFF);
		} else if ((keyStates[4] & 0x804) != 0) {
			// Pages cycle 0, 1, 2, 3 forward and the reverse backward. Page 0 scrolls the credit
			// entries, and page 1 steps scrollStart by 3 up to 15 before leaving.
			switch (animationStep) {
				case 0:
					if (scrollStart == 0) {
						animationStep = 3;
					} else {
						updateScrollBackward(scrollStart);
					}
					break;

				case 1:
					if (scrollStart == 0) {
						animationStep = 0;
						updateScrollBackward(boundsCount);
					} else {
						scrollStart -= 3;
					}
					break;

				case 2:
					animationStep = 1;
					scrollStart = 17;
					scrollStart = 15;
					break;

				case 3:
					animationStep = 2;
					break;

				default:
					break;
			}
		} else if ((keyStates[4] & 0x2008) != 0) {
			switch (animationStep) {
				case 0:
					if (scrollEnd >= boundsCount) {
						animationStep = 1;
						scrollStart = 0;
					} else {
						updateScrollForward(scrollEnd);
					}
					break;

				case 1:
					if (scrollStart >= 15) {
						animationStep = 2;
					} else {
						scrollStart += 3;
					}
					break;

				case 2:
					animationStep = 3;
					break;

				case 3:
					animationStep = 0;
					updateScrollForward(0);
					break;

				default:
					break;
			}
		} else if (menuState == 1) {
			changeState(0xFFFFFFFF);
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(0, titleY);
			drawImageRows(graphics, backgroundImage2, 0, 75, slideOffset);
			drawCursor(0, 47, 185, 75 - slideOffset);
			graphics.setColor(7829367);
			int lineY = 90;
			String s;
			switch (animationStep) {
				case 0:
					drawAlignedText(425, 120, 78 - slideOffset, 3, 0xffffff);
					for (int i = scrollStart; i < scrollEnd; i++) {
						s = "";
						int ai = -1;
						if (i == 0) {
							s = "PES2011";
						} else if ((ai = boundsTable[i << 1]) == 417) {
							s = new StringBuffer().append(s)
								.append("version 1.0.0")
								.toString();
							String build;
							if ((build = midlet.getAppProperty("MIDlet-Build")) != null) {
								s = new StringBuffer().append(s)
									.append(" - Build ")
									.append(build)
									.toString();
							}
						} else {
							s = hintValues[ai];
						}

						textHeight = measureLinesHeight(s) + 10;
						drawMultiLineText(s, '|', 12, lineY + (textHeight >> 1), 6, 0xFFFFFFFF);
						lineY += textHeight;
					}
					break;

				case 1:
					drawAlignedText(85, 120, 78 - slideOffset, 3, 0xffffff);
					int remaining = 3;
					// Even i shows a hint value and odd i a label, alternating. remaining stops
					// the loop at the fourth value, so at most three pairs per view.
					for (int i = scrollStart << 1; i < 36; i++) {
						if ((i & 1) != 0) { // odd number
							s = bodyLabels[i >> 1];
						} else {
							if (remaining-- <= 0) {
								break;
							}
							s = hintValues[42 + (i >> 1)];
						}

						textHeight = measureLinesHeight(s) + 8;
						if ((i & 1) != 0) {
							drawMultiLineText(s, '|', 120, lineY + (textHeight >> 1), 3, 0xFFFFFFFF);
							lineY += textHeight + 8;
						} else {
							drawMultiLineText(s, '|', 12, lineY + (textHeight >> 1), 6, 0xFFFFFFFF);
							lineY += textHeight;
						}
					}
					break;

				case 2:
					drawAlignedText(85, 120, 78 - slideOffset, 3, 0xffffff);
					textHeight = stringHeight(97) + 32;
					drawString(97, 120, 90 + (textHeight >> 1), 3, 0xFFFFFFFF, 0xFFFFFF);
					break;
				case 3:
					try {
						drawAlignedText(428, 120, 78 - slideOffset, 3, 0xffffff);
						textHeight = 95;

						graphics.setColor(0);
						graphics.setColor(16777215);
						graphics.drawString("\u793a\u4f8b\u65e0\u7ebf\u4ee3\u7406\u53d1\u884c", 12, 103, 20);
						drawCharacterString(1000, 12, 148, 20, 0xffffff);

						drawText("4001234567", 12, 161, 20);

						drawCharacterString(1001, 12, 174, 20, 0xffffff);
						drawText("support@publisher.example", 12, 187, 20);
					} catch (Exception e) {
						new StringBuffer().append("kefuxinxi err ").append(e.toString()).toString();
					}

					graphics.setColor(7829367);
					break;

				default:
					break;
			}
		}
		drawSoftKeys();
	}

	private static final void enterBuyScreen() {
		itemCount = 0;
		dialogLayout2 = new int[7];
		int id;
		if (screenId == 23) {
			id = 160;
			leftSoftKey = -1;
			rightSoftKey = 3;
		} else if ((stateStack & 0x7fL) == hintTimer) {
			id = 158;
			leftSoftKey = -1;
			rightSoftKey = 3;
		} else {
			leftSoftKey = 293;
			if (demoUrl == null) {
				id = 158;
				rightSoftKey = 293;
				rightSoftKey = -1;
			} else {
				id = 156;
				if (hintTimer == 24) {
					rightSoftKey = 121;
				} else {
					rightSoftKey = 338;
				}
			}
		}
		layoutText(0, id, 90, 130, 0, true);
	}

	private static final void updateBuyScreen() {
		handleSoftKeys();
		// -1 keeps scrolling the text. A missing URL or any other state leaves without opening it.
		if (menuState == -1) {
			scrollText(0);
		} else if (demoUrl == null || menuState != 0) {
			changeState(0xFFFFFFFF);
		} else {
			try {
				midlet.platformRequest(demoUrl);
			} catch (Throwable e) {
				System.out.println(new StringBuffer().append("Error while trying to connect on the web browser:")
					.append(e.toString())
					.toString());
			}
			// The state changes to 62 whether or not the platform request threw.
			changeState(62);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			if (screenId == 23) {
				drawTitle(159, titleY);
			} else {
				drawTitle(157, titleY);
			}
			graphics.setColor(7829367);
			graphics.fillRect(0, 90, 240, textHeight);
			layoutCurrentText();
			drawDivider(90, 90 + textHeight, (byte) 1);
		}
		drawSoftKeys();
	}

	private static final void enterQuitQuestion() {
		currentLayout = actionSequences[13];
		int breakPos;
		int id;
		if (screenId == 24) {
			setItemLevel(12, 85);
			headerY = 121;
			if (gameMode == 32) {
				id = 24;
			} else {
				id = 122;
			}
		} else {
			setItemLevel(12, 3);

			headerY = 262;
			if (gameMode == 32) {
				id = 29;
			} else {
				id = 327;
			}
		}

		// Mode 32, or any nonzero mode with none of bits 148 while not busy, uses the whole text
		// from id minus some breaks. Otherwise only the part up to the first break is kept.
		if (gameMode == 32 || gameMode != 0 && (gameMode & 148) == 0 && !isBusy) {
			if ((gameMode & '\u100b') != 0) {
				int id1 = findNthMarker(id, 1);
				int id2 = findNthMarker(id, 2);
				slotCounts[1] = 0;
				appendStringPart(1, id, 0, id2);
				removeChar(1, id1);
			} else if (gameMode == 32) {
				slotCounts[1] = 0;
				appendString(1, id);
			} else {
				int id1 = findNthMarker(id, 1);
				int id2 = findNthMarker(id, 2);
				slotCounts[1] = 0;
				appendString(1, id);
				removeChar(1, id2);
				removeChar(1, id1);
			}
		} else {
			breakPos = findNthMarker(id, 1);
			slotCounts[1] = 0;
			appendStringPart(1, id, 0, breakPos);
		}

		textHeight = bufferHeight(1) + 10;
		if (hintTimer != 59) {
			initList(90 + textHeight + 8);
		} else {
			initList(-1);
			// Addition binds before the shift: a textHeight of 30 moves the list down (30 + 8) >>
			// 1 = 19 px.
			listTop += textHeight + 8 >> 1;
		}

		rightSoftKey = 3;
	}

	private static final void updateQuitQuestion() {
		handleSoftKeys();
		handleKeys(true);
		// Bit 0 alone does not redraw the backdrop; any other flag bit does.
		if ((dialogFlags & -2) != 0) { // dialogFlags & 0xFFFFFFFE
			if (hintTimer != 59) {
				drawBackground(0, 0x667788);
				drawTitle(headerY, titleY);
				drawSeparatorBand(93);
			} else {
				GameState.renderFrame();
				drawCenteredLabel(headerY);
				drawSeparatorBand(listTop - textHeight - 5);
			}
		}

		drawItemList((String[]) null);
		drawSoftKeys();
	}

	private static final void initGridSelect() {
		if ((gameMode & 0xf00) != 0) {
			// gridCellMask is a bitmask of the items shown, and gridCellCount is its bit count. 62
			// sets bits 1 to 5 (five cells), 63 sets bits 0 to 5 (six cells).
			gridCols = 3;
			gridCellCount = 5;
			gridCellMask = 62;
			gridX = 52;
		} else {
			gridCols = 3;
			gridCellCount = 6;
			gridCellMask = 63;
			gridX = 52;
		}

		// Rounds up: 5 cells in 3 columns give 2 rows, and 6 give 2.
		gridRows = gridCellCount / gridCols;

		if (gridCellCount % gridCols != 0) {
			gridRows++;
		}

		rightSoftKey = 3;
		leftSoftKey = 293;
		animFrame = 0;
		cursorPos = 0;

		// A zero stateStack clears both sides' card, aim and level choices before the menu stack is
		// rebuilt.
		if (stateStack == 0L) {
			teamInfo[0] = null;
			teamInfo[1] = null;
			aimIndices[0] = -1;
			aimIndices[1] = -1;
			levelStates[0] = -1;
			levelStates[1] = -1;
			initMenuStack();
			if (gameMode == 2) {
				pushState(25);
			} else if ((gameMode & 224) != 0) {
				pushState(64);
			}
		} else if (aimIndices[playerIndex] != -1) {
			int slot;
			if (aimIndices[awaySide] != -1) {
				slot = aimIndices[awaySide];
				aimIndices[awaySide] = -1;
			} else if (teamInfo[playerIndex] == null) {
				slot = aimIndices[playerIndex];
				aimIndices[playerIndex] = -1;
			} else {
				slot = -1;
			}

			if (!isBusy && slot > -1) {
				// Walks keyMap two ints per item until the even entry equals slot, counting the
				// masked-in items passed on the way. cursorPos ends as the item's position among
				// the visible cells. A slot that keyMap does not hold runs the index past the
				// array.
				for (int item = 0; slot != keyMap[item << 1]; ++item) {
					if ((gridCellMask & 1 << item) != 0) {
						animFrame = item;
						++cursorPos;
					}
				}
			}
		}

		if (aimIndices[playerIndex] != -1) {
			headerY = 332;
		} else if (gameMode == 256) {
			headerY = 331;
		} else {
			headerY = 333;
		}
	}

	private static final void updateGridScreen() {
		handleSoftKeys();

		if (menuState == 1) {
			changeState(0xFFFFFFFF);
		} else if (menuState == 0) {
			changeState(40);
		} else if (!isBusy) {
			advanceCursor(gridCellCount, gridCols, gridRows, true);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
			if (teamInfo[playerIndex] != null) {
				drawPanel(50, 35, true);
				drawTeamBadge(playerIndex, 52, -1, false, false);
			}

			drawDivider(110, gridRows * 54 + 110, (byte) 3);
			int cellX = gridX;
			int cellY = 117;
			int bit = 0;
			int shown = 0;

			// only items whose bit is set in the mask get a cell
			while (shown < gridCellCount) {
				if ((gridCellMask & 1 << bit) != 0) {
					if (cursorPos == shown) {
						animFrame = bit;
						graphics.setColor(15658734);
						graphics.drawRect(cellX - 3, cellY - 3, 41, 45);
						graphics.setColor(13369361);
						graphics.drawRect(cellX - 2, cellY - 2, 39, 43);
					}
					int item = bit;
					int top = cellY;
					int left = cellX;
					graphics.setColor(6715238);
					graphics.setClip(left, top, 36, 40);
					// gridCellImage is a vertical strip of 40 px frames indexed by item; the 36x40
					// clip shows one frame.
					graphics.drawImage(gridCellImage, left, top - item * 40, 20);
					if (isBusy && item != 0) {
						int overlayY = top;
						// The overlay image is repeated every 12 px to cover the 40 px cell.
						do {
							graphics.drawImage(cardImage, left, overlayY, 20);
							overlayY += 12;
						} while (overlayY < top + 40);
					}
					graphics.setClip(0, 0, 240, 320);
					if (++shown % gridCols != 0) {
						cellX += 50;
					} else {
						cellX = gridX;
						// A last row shorter than gridCols is shifted by half the 50 px pitch.
						// With 5 cells and 3 columns, the second row starts at 52 + 25 = 77.
						if (gridCellCount - shown < gridCols) {
							cellX += 25;
						}
						cellY += 54;
					}
				}
				bit++;
			}
			Image bannerImage;
			if (backgroundStyle == 4) {
				bannerImage = logoImage;
			} else if (backgroundStyle == 5) {
				bannerImage = iconImage2;
			} else {
				bannerImage = backgroundImage2;
			}
			drawImageRows(graphics, bannerImage, 0, 99, slideOffset);
			drawCursor(cursorPos, 47, 185, 95 - slideOffset);
			drawAlignedText(keyMap[(animFrame << 1) + 1], 120, 99 - slideOffset, 3,
				0xffffff);
		}
		drawSoftKeys();
	}

	private static final void initListScroll() {
		leftSoftKey = 293;
		rightSoftKey = 3;
		if (levelStates[awaySide] != -1) {
			if ((gameMode & 20) != 0) {
				cursorPos = levelStates[playerIndex];
				levelStates[playerIndex] = -1;
				teamInfo[playerIndex] = null;
				iconImages = null;
			} else {
				cursorPos = levelStates[awaySide];
				// In modes with bits 20, both sides share one selection, so the whole icon set is
				// dropped. Otherwise only the away side's icon is cleared.
				iconImages[awaySide] = null;
			}
			levelStates[awaySide] = -1;
			teamInfo[awaySide] = null;
		} else if (levelStates[playerIndex] != -1
			&& aimIndices[awaySide] == -1) {
			cursorPos = levelStates[playerIndex];
			levelStates[playerIndex] = -1;
			teamInfo[playerIndex] = null;
			iconImages = null;
		} else {
			cursorPos = 0;
		}

		if (levelStates[playerIndex] == -1) {
			headerY = 333;
			loadPairs(aimIndices[playerIndex]);
		} else {
			headerY = 332;
			loadPairs(aimIndices[awaySide]);
		}

		gridRows = listItemCount / 8;
		if (listItemCount % 8 != 0) {
			gridRows++;
		}

		int visibleRows;
		// While busy, only the first row counts, so the view never scrolls.
		if (!isBusy) {
			visibleRows = gridRows;
		} else {
			visibleRows = 1;
		}

		if (visibleRows > 4) {
			// Eight cells per row and four rows per page make a page of 32. The page starts on the
			// cursor's row but is pulled back so the last page is full. With 45 items (6 rows) and
			// the cursor at 40, the start becomes (6 - 4) << 3 = 16 and the end 45.
			scrollStart = (cursorPos / 8) << 3; // << 3 just does *8 automatically.
			if (scrollStart + 32 > listItemCount) {
				// The subtraction binds before the shift, so this is (visibleRows - 4) * 8.
				scrollStart = visibleRows - 4 << 3;
			}
		} else {
			scrollStart = 0;
		}

		scrollEnd = scrollStart + 32;
		if (scrollEnd > listItemCount) {
			scrollEnd = listItemCount;
		}
	}

	private static final void updateListScreen() 
	{
		handleSoftKeys();
		if (menuState == 1) 
		{
			changeState(0xFFFFFFFF);
		}
		else
		{
			if (menuState == 0) 
			{
				if (teamInfo[playerIndex] == null) 
				{
					levelStates[playerIndex] = cursorPos;
					copyEntry(playerIndex, levelStates[playerIndex]);
					if ((gameMode & 3840) != 0)
					{ 
						changeState(33);
					}
					else if ((gameMode & 20) != 0) {
						levelStates[awaySide] =
							levelStates[playerIndex];
						copyEntry(awaySide,
							levelStates[awaySide]);
						changeState(11);
					} else if ((gameMode & 0x60) != 0) {
						levelStates[awaySide] = 0;

						openResource("/m");
						loadBlock(5476, 911);
						int dataPos = levelOffsets[7] + 1;
						// Reads a big-endian 16-bit team id at levelOffsets[7] + 1. It is taken
						// here, before the buffers are released and the next resource is opened.
						int teamId = (dataBuffer[dataPos] & 255) << 8
							| dataBuffer[dataPos + 1] & 255;
						releaseBuffers();
						openResource("/o");
						loadBlock(0, 23180);
						loadTeamInfo(awaySide, teamId);
						releaseBuffers();

						buildThumbnail(awaySide);

						pushState(40);
						if (gameMode == 32) {
							changeState(65);
						} else {
							changeState(42);
						}
					} else {
						changeState(39);
					}
				} else {
					levelStates[awaySide] = cursorPos;
					copyEntry(awaySide, levelStates[awaySide]);
					changeState(41);
				}
				// detailValues is dropped once a choice is made, and the method returns without
				// drawing.
				detailValues = null;
				return;
			}

			if (!isBusy) {
				advanceCursor(listItemCount, 8, gridRows, false);
			} else if (careerStage != 1) {
				// While busy, the cursor is held to the first 7 cells, or 2 in career stage 1. The
				// draw loop covers the cells past that with cardImage.
				advanceCursor(7, 8, 1, false);
			} else {
				advanceCursor(2, 8, 1, false);
			}
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
			drawPanel(50, 35, true);
			drawRadar();

			if (teamInfo[playerIndex] == null) {
				drawTeamBadge(playerIndex, 52, -1, true, true);
			} else {
				drawTeamBadge(playerIndex, 52, -1, false, true);
				drawTeamBadge(awaySide, 52, -1, true, true);
			}
			Image backgroundImage;
			if (backgroundStyle == 4) {
				backgroundImage = logoImage;
			} else if (backgroundStyle == 5) {
				backgroundImage = iconImage2;
			} else {
				backgroundImage = backgroundImage2;
			}

			drawImageRows(graphics, backgroundImage, 0,
				163 + 8, slideOffset);
			drawText(nameTable[cursorPos << 1], 120, 163
				+ 8 - slideOffset, 3);
			drawCursor(cursorPos, 42, 190, 163 + 4 - slideOffset);
			int rowsHeight;
			if (gridRows > 4) {
				rowsHeight = 88;
			} else {
				// The list area is capped at four 22 px rows, 88 px.
				rowsHeight = 22 * gridRows;
			}

			for (int i = 0; i + scrollStart < listItemCount
				&& i + scrollStart < scrollEnd; i++) {
				int index = i + scrollStart;
				int cellX = 8 + 29 * (i % 8);
				int cellY = 186 + 22 * (i / 8);
				// The first side's chosen cell is framed only when both sides aim at the same
				// list.
				if (levelStates[0] == index
					&& aimIndices[0] == aimIndices[1]) {
					graphics.setColor(15658734);
					graphics.drawRect(cellX - 3, cellY - 3, 26, 19);
					graphics.setColor(13369361);
					graphics.drawRect(cellX - 2, cellY - 2, 24,
						17);
					graphics.setColor(6684672);
					graphics.drawRect(cellX - 1, cellY - 1, 22,
						15);
				}
				if (cursorPos == index) {
					graphics.setColor(13421772);
					graphics.drawRect(cellX - 2, cellY - 2, 24,
						17);
				}
				// detailValues holds five ints per list entry.
				drawCell(cellX, cellY, detailValues[index * 5 + 1],
					0);
				if (isBusy) {
					if (careerStage != 1 && i >= 7
						|| careerStage == 1 && i >= 2) {
						graphics.setClip(cellX + 1,
							cellY + 1, 19, 12);
						graphics.drawImage(cardImage,
							cellX + 1, cellY + 1, 20);
						graphics.setClip(0, 0, 240,
							320);
					}
				}
			}
			drawScrollArrows(listItemCount, 228, 169,
				rowsHeight + 182 + 5, 4);
		}

		drawSoftKeys();
	}

	private static final void loadKitImages() 
	{
		// Without players, side order restarts as 0 then 1 and kitCounter as 1.
		if (players == null) {
			kitCounter = 1;
			kitChoice[0] = 0;
			kitChoice[1] = 1;
		}

		if (kitImages == null) {
			kitImages = new Image[8];
			readKits();
			openResource("/q");
			loadBlock(0, 682);
			kitImages[0] = copyAndCrc(56, 0, 33);
			kitImages[1] = copyAndCrc(56, 33, 33);
			kitImages[4] = copyAndCrc(56, 66, 33);
			kitImages[5] = copyAndCrc(56, 99, 33);

			loadBlock(682, 249);
			kitImages[2] = copyAndCrc(50, 0, 27);
			kitImages[3] = copyAndCrc(50, 33, 27);
			kitImages[6] = copyAndCrc(50, 66, 27);
			kitImages[7] = copyAndCrc(50, 99, 27);
			releaseBuffers();
		}

		rightSoftKey = 3;
		leftSoftKey = 293;
	}

	/**
	 * Reads the two 33-byte colour sets (11 palette entries) of each side's team record in /o into
	 * dataBuffer2: the first side's at 0, the second's at 66.
	 */
	private static final void readKits() {
		openResource("/o");
		dataBuffer2 = new byte[132];
		// Both sides' teamInfo must already be set here.
		int firstId = teamInfo[0][0] + 1;
		int secondId = teamInfo[1][0] + 1;
		// The two 66-byte records are always read in ascending id order. dataBuffer2 still
		// ends with the first side at 0 and the second at 66. Equal ids are read once and
		// copied.
		if (firstId >= secondId) {
			System.arraycopy(readBytes(secondId, 66), 0,
				dataBuffer2, 66, 66);
			if (secondId == firstId) {
				System.arraycopy(dataBuffer2, 66, dataBuffer2, 0,
					66);
			} else {
				System.arraycopy(readBytes(firstId, 66), 0,
					dataBuffer2, 0, 66);
			}
		} else {
			System.arraycopy(readBytes(firstId, 66), 0,
				dataBuffer2, 0, 66);
			System.arraycopy(readBytes(secondId, 66), 0,
				dataBuffer2, 66, 66);
		}
		closeResource();
	}


  /**
   * Draws one frame of this screen and handles its input. Confirm leaves for state 11 when
   * gameMode is 128 and state 42 otherwise. Left and right step kitCounter, which picks which
   * kit images show.
   */
  private static final void updateKitScreen() {
    handleSoftKeys();
    // The early return is required. kitImages and players are set to null here, and the drawing
    // below indexes kitImages.
    if (menuState == 1) {
      kitImages = null;
      players = null;
      // Only modes above 128 drop the away side's card data and icon, and mark its level state as
      // -1.
      if (gameMode > 128) {
        teamInfo[awaySide] = null;
        iconImages[awaySide] = null;
        levelStates[awaySide] = -1;
      }
      changeState(-1);
      return;
    }

    if (menuState == 0) {
      if (gameMode == 128)
        changeState(11);
      else
        changeState(42);
    } else {
      // Mask 0x2008 moves kitCounter down and 0x804 moves it up. Any other key in 0x280c leaves
      // it unchanged.
      if ((keyStates[4] & 0x280c) != 0) {
        if ((keyStates[4] & 0x2008) != 0)
          kitCounter--;
        else if ((keyStates[4] & 0x804) != 0)
          kitCounter++;
        // The two flags follow bit 1 of kitCounter and of kitCounter + 1. Counter 0, 1, 2, 3
        // gives (0,0), (0,1), (1,1), (1,0), so each step changes exactly one flag. Because >> is
        // arithmetic, negative counters still yield only 0 or 1.
        kitChoice[0] = kitCounter >> 1 & 1;
        kitChoice[1] = (kitCounter + 1) >> 1 & 1;
      }
    }
    // animFrame advances every second tick and wraps through 0..5. It picks one 33-pixel-high cell
    // of a six-cell vertical strip.
    if (frameTick % 2 == 0) {
      animFrame++;
      animFrame %= 6;
    }
    Image image;
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(334, titleY);
      drawPanel(50, 35, true);
      drawRadar();
      drawTeamBadge(0, 52, -1, false, true);
      drawTeamBadge(1, 52, -1, false, true);
      if (backgroundStyle == 4) {
        image = logoImage;
      } else {
        if (backgroundStyle == 5)
          image = iconImage2;
        else
          image = backgroundImage2;
      }
      drawImageRows(graphics, image, 0, 163 + slideOffset, slideOffset);
      drawAlignedText(416, 120, 171 - slideOffset, 3, 0xffffff);
      drawCursor(cursorPos, 48, 184, 167 - slideOffset);
      drawDivider(182, 242, (byte) 3);
    }

    drawAlignedText(354 + kitChoice[0], 50, 192, 24, 0xffffff);
    drawAlignedText(354 + kitChoice[1], 190, 192, 20, 0xffffff);
    // Anchor 17 is HCENTER|TOP. Offsets 2, 6, 0 and 4 select image pairs, each chosen by its
    // kitChoice flag.
    graphics.drawImage(kitImages[2 + kitChoice[0]], 40, 207, 17);
    // Transform 2 is Sprite.TRANS_MIRROR, so the right-hand figure is a mirrored 19x28 region.
    graphics.drawRegion(kitImages[6 + kitChoice[1]], 0, 0, 19, 28, 2, 200, 207,
        17);
    // The 17x33 clip shows a single strip cell. The image is shifted up by animFrame * 33, so
    // frame 2 is drawn at y 191 - 66.
    graphics.setClip(77, 191, 17, 33);
    graphics.drawImage(kitImages[0 + kitChoice[0]], 77, 191 - animFrame * 33,
        20);
    graphics.setClip(146, 191, 17, 33);
    graphics.drawImage(kitImages[4 + kitChoice[1]], 146, 191 - animFrame * 33,
        20);
    // This restores the full 240x320 clip. Otherwise the soft keys and every later frame would be
    // cut to the last strip cell.
    graphics.setClip(0, 0, 240, 320);
    drawSoftKeys();
  }

  private static final void enterPreMatchMenu() {
    // The state stack is rebuilt only when stateStack is 0. States are pushed in the order they are
    // listed.
    if (stateStack == 0L) {
      initMenuStack();
      if (gameMode == 4096) {
        pushState(75);
        pushState(79);
        pushState(41);
      } else {
        if (gameMode == 64)
          pushState(64);
        else
          pushState(25);
        pushState(39);
        pushState(40);
        if (gameMode != 64) {
          pushState(39);
          pushState(40);
          pushState(41);
        }
      }
    }

    if (players == null)
      initFormationSlots();

    setItemLevel(19, 5);
    // currentLayout refers to the same array as actionSequences[9], not a copy. The write to slot
    // 0 below therefore persists in the shared table.
    currentLayout = actionSequences[9];
    boolean flag = true;
    // For modes with any bit of 0xf00 set, the 11 players starting at pageBase are counted. The
    // first layout entry is 19 only when at least 7 of them have flags false. For example, 4
    // flagged players leaves 7 unflagged, which gives 19.
    if ((gameMode & 0xf00) != 0) {
      int i = 0;
      int j = 11;
      while (j-- > 0)
        if (!players[pageBase + j].unavailable)
          i++;
      flag = (i >= 7);
    }
    if (flag)
      currentLayout[0] = 19;
    else
      currentLayout[0] = 75;
    initList(90);
    rightSoftKey = 3;
  }

  private static final void updatePreMatchMenu() {
    handleSoftKeys();
    if (gameMode == 64 && (keyStates[4] & 0x40) != 0) {
      clearTeams();
      changeState(-1);
      return;
    }

    handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(266, titleY);
      drawHint();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void updateLineup() {
    handleSoftKeys();
    if ((keyStates[4] & 0x40) != 0)
      changeState(-1);
    else if ((keyStates[4] & 0x1010) != 0) {
      if (swapSlot == -1) {
        swapSlot = cursorPos;
        highlightColor = 0x88bbcc;
      } else {
        if (swapSlot != cursorPos) {
          int j = cursorPos + pageBase;
          int k = swapSlot + pageBase;
          // The XOR is 1 when both positions are on the same side of index 11, and those are
          // swapped directly. Positions on opposite sides go through the pairing rules. There,
          // sprite is always the player from the below-11 side.
          if (((swapSlot < 11 ? 1 : 0) ^ (cursorPos >= 11 ? 1 : 0)) != 0)
            swapPlayers(k, j);
          else {
            Actor sprite;
            Actor sprite1;
            if (swapSlot < 11) {
              sprite = players[k];
              sprite1 = players[j];
            } else {
              sprite = players[j];
              sprite1 = players[k];
            }

            // Each early return keeps swapSlot set and skips this frame's drawing and soft keys.
            if (sprite1.pairRole == 2)
              return;
            if (sprite.unavailable || sprite1.unavailable)
              return;
            if (GameState.playerData == null)
              swapPlayers(k, j);
            else if (sprite.partner != null) {
              if (sprite1.partner != sprite)
                return;
              sprite.pairRole = 0;
              sprite.partner = null;
              sprite1.pairRole = 0;
              sprite1.partner = null;
              substitutionPairs--;
            } else {
              // A new pair needs an unpaired partner. substitutionPairs caps the number of pairs at 3.
              if (sprite1.partner != null || substitutionPairs >= 3)
                return;
              sprite.pairRole = 2;
              sprite.partner = sprite1;
              sprite1.pairRole = 1;
              sprite1.partner = sprite;
              substitutionPairs++;
            }
          }
        }

        swapSlot = -1;
        highlightColor = 0xdd0011;
      }
    } else
      moveFocus();

    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(48, bottomY);
    }
    drawItemScreen((byte) 3);
    // While swapSlot is -1, 1 << swapSlot shifts by 31 because Java masks the shift count. The mask
    // then has bit 31 set.
    drawSlotIcons(playerIndex, 53, 58, 1 << cursorPos | 1 << swapSlot, false);
    drawSoftKeys();
  }

  private static final void initFormationMenu() {
    int i;
    int card;
    // Packed fields of this int: bit 12 marks row 0; bits 8-11, 6-7, 2-5 and 0-1 are separate
    // fields. With bit 12 set, the cursor starts on row 0 and i comes from bits 8-11. Otherwise
    // the cursor starts on row 1 + bits 2-5.
    if (((card = teamInfo[playerIndex][2]) & 0x1000) != 0) {
      i = card >> 8 & 0xf;
      cursorPos = 0;
    } else
      cursorPos = 1 + (i = card >> 2 & 0xf);
    // 55 shorts hold 11 rows of 5 entries: index string or -1, row id, variant count, selected
    // variant, and a slide offset. Row 0 is the header, and rows 1-10 correspond to ids 0-9.
    currentLayout = new short[55];
    currentLayout[0] = 98;
    currentLayout[1] = (short) (card >> 8 & 0xf);
    currentLayout[2] = 1;
    currentLayout[3] = (short) (card >> 6 & 3);
    currentLayout[4] = 0;

    for (int j = 0; j < 10; j++) {
      int k = (1 + j) * 5;
      currentLayout[k] = -1;
      currentLayout[k + 1] = (short) j;
      currentLayout[k + 2] = formationVariants[j];
      if (cursorPos == j + 1)
        currentLayout[k + 3] = (short) (card & 3);
      else
        currentLayout[k + 3] = 0;
      currentLayout[k + 4] = 0;
    }

    // The window shows 10 rows and is placed so the cursor is visible. For cursorPos 10,
    // scrollStart is 1 and scrollEnd is 11.
    scrollEnd = (scrollStart = MathUtil.max(0, cursorPos - 9)) + 10;
    dialogLayout2 = new int[7];
    dialogLayout2[0] = 125 + i;
    dialogLayout2[1] = 123;
    dialogLayout2[2] = 155;
    dialogLayout2[3] = 20;
    dialogLayout2[4] = stringHeight(dialogLayout2[0]);
    dialogLayout2[5] = 155;
    dialogLayout2[6] = 127;
    blinkTimer = 32;
    leftSoftKey = -1;
    rightSoftKey = 3;
  }

  private static final void updateFormationMenu() {
    int i = 5 * cursorPos;
    handleSoftKeys();
    if (menuState == 1)
      changeState(-1);
    else if ((keyStates[4] & 0x201) != 0 && cursorPos > 0
        || (keyStates[4] & 0x8002) != 0 && cursorPos < 10) {
      // Up is only taken when not on row 0, and down only when not on row 10. The row being left
      // has its selected variant reset to 0; row 0 keeps its value.
      MusicMidlet.requestPlay(1, false);
      if (cursorPos != 0)
        currentLayout[i + 3] = 0;
      if ((keyStates[4] & 0x8002) != 0) {
        cursorPos++;
        // The window slides by one row only when the cursor reaches its edge. scrollEnd never
        // exceeds 11.
        if (scrollEnd < 11 && cursorPos == scrollEnd)
          scrollEnd = ++scrollStart + 10;
      } else {
        cursorPos--;
        if (scrollStart > 0 && cursorPos < scrollStart)
          scrollEnd = --scrollStart + 10;
      }

      int j = 5 * cursorPos;
      short rowId = currentLayout[j + 1];
      // Masking with 0xfc0 keeps bits 6-11 and clears bit 12 and bits 0-5. Exactly one of bit 12
      // or the row id in bits 2-5 is then set.
      teamInfo[playerIndex][2] &= 0xfc0;
      if (cursorPos == 0)
        teamInfo[playerIndex][2] |= 0x1000;
      else
        teamInfo[playerIndex][2] |= rowId << 2;
      formationSlots[playerIndex] = buildFormationSlots(playerIndex);
      // On row 0, rowId holds bits 8-11, which matches the i that initFormationMenu used for the same
      // row.
      dialogLayout2[0] = 125 + rowId;
      dialogLayout2[2] = 155;
      dialogLayout2[4] = stringHeight(dialogLayout2[0]);
      blinkTimer = 32;
    } else if ((keyStates[4] & 0x280c)
        != 0 && currentLayout[i + 2] > 1) {
      // Left wraps from 0 to count - 1, and right wraps through count. With count 3, left from 0
      // gives 2. The variant is stored in the low two bits, so only values 0..3 fit.
      int k = currentLayout[i + 3];
      if ((keyStates[4] & 0x804) != 0)
        if (k > 0)
          k--;
        else
          k = currentLayout[i + 2] - 1;
      else {
        k++;
        k %= currentLayout[i + 2];
      }
      teamInfo[playerIndex][2] = teamInfo[playerIndex][2] &
          ~3 | k;
      formationSlots[playerIndex] = buildFormationSlots(playerIndex);
      currentLayout[i + 3] = (short) k;
    } else
      scrollText(0);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(47, bottomY);
      drawPanel(30, 35, true);
      drawTeamBadge(0, 32, -1, false, false);
      drawTeamBadge(1, 32, -1, false, false);
      Image image;
      if (backgroundStyle == 4)
        image = frameImage;
      else {
        if (backgroundStyle == 5)
          image = bgImage2;
        else
          image = buttonImage;
      }
      drawImageRows(graphics, image, 129, 142, slideOffset);
      drawAlignedText(100, 174, 142 - slideOffset, 3, 0xffffff);
      drawPanel(122, 154, 116, 129);
    }

    int element = 135;
    for (int L = scrollStart; L < scrollEnd; L++) {
      int i1 = L * 5;
      int j1 = currentLayout[i1 + 4];
      if (currentLayout[i1 + 2] != 0) {
        if (L == cursorPos) {
          // The selected row slides right by (6 - j1) * 108 >> 8 each frame: 0, 2, 3, 4, then it
          // stops at 4. Other rows slide back by 2 each frame and stop at 0 or -1.
          if (j1 < 6)
            j1 += (6 - j1) * 108 >> 8;
        } else {
          if (j1 > 0)
            j1 -= 2;
        }
      }
      if (L == cursorPos) {
        Image image1;
        if (backgroundStyle == 4)
          image1 = iconImage;
        else {
          if (backgroundStyle == 5)
            image1 = bgImageAlt;
          else
            image1 = imgDialog;
        }
        drawImageRows(graphics, image1, 60 - cursorX3 / 2, element, 15);
      }
      // Only row 0 carries an index string. Other rows are built from three formationDigits bytes per row
      // id, joined by separator 1.
      if (currentLayout[i1] != -1) {
        slotCounts[0] = 0;
        appendString(0, currentLayout[i1]);
      } else {
        int k1 = currentLayout[i1 + 1] * 3;
        slotCounts[0] = 0;
        appendDigits(0, String.valueOf(formationDigits[k1]));
        appendChar(0, 1);
        appendDigits(0, String.valueOf(formationDigits[k1 + 1]));
        appendChar(0, 1);
        appendDigits(0, String.valueOf(formationDigits[k1 + 2]));
      }
      // A variant suffix and cursor are drawn only for rows with more than one variant.
      if (currentLayout[i1 + 2] > 1) {
        appendChar(0, 2);
        appendLetters(0, String.valueOf('A'));
        appendDigits(0, String.valueOf(currentLayout[i1 + 3]));
        drawCursor(L, j1 + 27, j1 + 85, element + 4);
      }
      drawBuffer(0, j1 + 60, element + 8, 3, 0xffffff);
      currentLayout[i1 + 4] = (short) j1;
      element += 15;
    }

    if (dialogFlags != 0) {
      drawSlotIcons(0, 62, 81, 0, false);
      drawSlotIcons(1, 178, 81, 0, true);
      drawScrollArrows(11, 120, 126, 286, 1);
    }
    graphics.setColor(0x222222);
    graphics.fillRect(122, 154, 116, 129);
    layoutCurrentText();
    drawSoftKeys();
  }

  private static final void updateHelpMenu() {
    handleSoftKeys();
    handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(124, titleY);
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void enterIntervalMenu() {
    if (menuState == -1)
      initGraphics(true);
    if (isBusy && careerStage != 2)
      currentLayout = actionSequences[25];
    else
      currentLayout = actionSequences[24];
    setItemFlag(61, isBusy && careerStage == 0);
    setItemId(61, menuOption);
    initList(90);
    rightSoftKey = -1;
  }

  private static final void updateIntervalMenu() {
    handleSoftKeys();
    if (demoUrl != null && menuState == 0 && currentLayout[cursorPos] == 0) {
      // Any failure of platformRequest is ignored, so the state still changes to 62.
      try {
        midlet.platformRequest(demoUrl);
      } catch (Throwable ignored) {}
      changeState(62);
    } else
      handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(menuTitleY, titleY);
      drawScoreScreen();
      drawStats();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void checkWinCondition() {
    if (menuState == -1) {
      // This block runs only when gameMode is not 128 and bit 1 of GameState.flags is clear. In that
      // case GameState.flags & 3 equals bit 0, and it is compared with playerIndex.
      if (gameMode != 128 && (GameState.flags & 2) == 0)
        if ((GameState.flags & 3) == playerIndex) {
          MusicMidlet.playTrack(10);
          if (!flags[1])
            saveAchievement(1);
          if (!flags[2] && GameState.penaltyGoals > 3)
            saveAchievement(2);
        } else
          MusicMidlet.playTrack(11);
      if (!flags[3]) {
        Actor spriteArray[] = GameState.scorers;
        byte value[] = GameState.scorerData;
        Actor sprites[] = spriteArray;
        int j;
        // The scorer count is the number of entries before the first null.
        for (j = 0; j < sprites.length && sprites[j] != null; j++)
          ;
        int total = j;
        new StringBuffer().append("achIsMaoZiXiFa: total is:")
        .append(total).toString();
        for (int k = 0; k < total; k++) {
          new StringBuffer().append(" ").append(k).append(": ").toString();
          sprites[k].toString();
          new StringBuffer().append("team: ").append(value[(k << 1) + 1])
              .toString();
        }

        // Achievement 3: three entries with the same name, all on the player's team
        boolean flag = false;
        if (total >= 3) {
          for (int l = 0; l < total; l++) {
            int count = 0;
            String name = sprites[l].label;
            // Counting starts at l itself, so a match needs that entry plus two later ones.
            for (int i1 = l; i1 < total; i1++) {
              byte teamIndex = value[(i1 << 1) + 1];
              if (sprites[i1].label == name && sprites[i1].side == playerIndex &&
                  sprites[i1].side == teamIndex && ++count >= 3) {
                flag = true;
                break;
              }
            }

          }

        }
        if (flag)
          saveAchievement(3);
      }
      initGraphics(true);
      leftSoftKey = 293;
      rightSoftKey = -1;
    } else {
      leftSoftKey = -1;
      rightSoftKey = 3;
    }
  }

  private static final void drawScoreBoard() {
    handleSoftKeys();
    if (menuState == 0)
      changeState(50);
    else if (menuState == 1)
      changeState(-1);
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(263, titleY);
      drawScoreScreen();
      drawStats();
      int i = 105;
      // Six rows of stats, three ints each: two values and a text index.
      for (int j = 0; j < 18; j += 3) {
        int k = GameState.matchStats[j];
        int l = GameState.matchStats[j + 1];
        String s;
        if (j == 0) {
          // The first row is shown as percentages. If both values are 0 it shows 50/50 to avoid
          // dividing by zero. Integer division with 1 and 2 gives 33 and 67, which always sum to
          // 100.
          if (k == 0 && l == 0) {
            k = 50;
            l = 50;
          } else {
            k = k * 100 / (k + l);
            l = 100 - k;
          }
          s = " %";
        } else
          s = "";
        // j steps 0, 3, 6, ..., so the odd check alternates the row color.
        if ((j & 1) != 0)
          graphics.setColor(0x777777);
        else
          graphics.setColor(0xcccccc);
        i += 10;
        drawAlignedText(GameState.matchStats[j + 2], 120, i, 3, 0xffffff);
        drawText(new StringBuffer().append(k).append(s).toString(), 40, i, 3);
        drawText(new StringBuffer().append(l).append(s).toString(), 200, i, 3);
        i += 10;
      }

    }
    drawSoftKeys();
  }

  private static final void enterMatchScorers() {
    leftSoftKey = -1;
    rightSoftKey = 3;
    scrollStart = 0;
    scrollEnd = 9;
  }

  private static final void updateMatchScorers() {
    handleSoftKeys();
    if (menuState == 1) {
      changeState(-1);
      return;
    }
    // The window holds 9 entries and may scroll until it reaches the total score of both sides.
    if ((keyStates[4] & 0x201) != 0 && scrollStart > 0)
      scrollEnd = --scrollStart + 9;
    else if ((keyStates[4] & 0x8002) != 0 && scrollEnd <
        GameState.scores[0] + GameState.scores[1])
      scrollEnd = ++scrollStart + 9;
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(162, titleY);
      drawScoreScreen();
      drawStats();
      int i = scrollStart;
      if (GameState.scorers[i] != null) {
        int j = 108;
        // Rows are 19 pixels apart. The loop stops at the end of the array, at the first null, or
        // after 9 rows.
        do {
          // Each entry uses two bytes, a minute and a team index. & 0xff reads the minute
          // unsigned. Values of 128 and above add a " +" mark to k - 128, so 0x85 is shown as "5 '
          // +".
          int k = GameState.scorerData[i << 1] & 0xff;
          byte teamIndex = GameState.scorerData[(i << 1) + 1];
          graphics.drawImage(iconImages[teamIndex], 22, j + 2, 20);
          String s = GameState.scorers[i].label;
          drawText(s, 50, j + 9, 6);
          // An extra text is drawn when the listed team differs from the scorer's own team.
          if (teamIndex != GameState.scorers[i].side)
            drawAlignedText(163, 50 + s.length() * 6, j + 9, 6, 0xffffff);
          String s1;
          if (k >= 128)
            s1 = new StringBuffer().append(k - 128).append(" \' +").toString();
          else
            s1 = new StringBuffer().append(k).append(" \'").toString();
          drawText(s1, 210, j + 9, 3);
          j += 18;
          graphics.setColor(0x222222);
          j++;
        } while (++i < GameState.scorers.length &&
            GameState.scorers[i] != null &&
            i < scrollStart + 9);
        drawScrollArrows(GameState.scores[0] + GameState.scores[1], 236,
            95, j - 1 + 3 + 2, 8);
      }
    }
    drawSoftKeys();
  }

  private static final void enterAfterMatchMenu() {
    if (menuState == -1)
      initGraphics(true);
    if (isBusy && careerStage != 2)
      currentLayout = actionSequences[26];
    else if (gameMode == 2) {
      currentLayout = actionSequences[27];
      setItemLevel(70, 42);
    } else if (gameMode == 128) {
      currentLayout = actionSequences[28];
      setItemLevel(70, 11);
    } else if (gameMode == 4096) {
      if ((GameState.flags & 1) == playerIndex)
        currentLayout = actionSequences[53];
      else
        currentLayout = actionSequences[52];
    } else {
      currentLayout = actionSequences[26];
      if ((gameMode & 0xf00) != 0) {
        currentLayout[0] = 76;
        if ((gameMode & 0xa00) != 0) {
          setItemId(76, 93);
        } else {
          setItemId(76, 250);
        }
        if (roundIndex < totalRounds - 1)
          setItemLevel(76, 37);
        else
          setItemLevel(76, 53);
      } else {
        currentLayout[0] = 69;
        setItemLevel(69, 5);
      }
    }
    initList(90);
    leftSoftKey = 293;
    rightSoftKey = -1;
  }

  private static final void updateAfterMatchMenu() {
    handleSoftKeys();
    if (demoUrl != null && menuState == 0 && currentLayout[cursorPos] == 0) {
      try {
        midlet.platformRequest(demoUrl);
      } catch (Throwable ignored) {}
      changeState(62);
    } else
      handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(265, titleY);
      drawScoreScreen();
      drawStats();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void enterTrophyScreen() {
    MusicMidlet.playTrack(12);
    leftSoftKey = 293;
    rightSoftKey = -1;
    animationStep = 0;
    if (gameMode == 4096) {
      showBanner(81, 2);
      slotCounts[0] = 0;
      appendString(0, 109);
      if (!flags[18] && roundIndex == 31)
        saveAchievement(18);
    } else {
      showBanner(headerY, 2);
      applyCellState(true);
      if (!leagueChange) {
        slotCounts[0] = 0;
        appendString(0, 80);
        appendChar(0, 0);
        appendString(0, headerY);
      } else if (!upperLeague) {
        slotCounts[0] = 0;
        appendString(0, 76);
      } else {
        slotCounts[0] = 0;
        appendString(0, 75);
      }
    }
    saveConfig();
    loadCupImage();
  }

  private static final void updateTrophyScreen() {
    handleSoftKeys();
    if (menuState == 0) {
      // While bannerTimer is positive, the first confirm only zeroes it and clears menuState. A later
      // confirm leaves the screen.
      if (bannerTimer > 0) {
        bannerTimer = 0;
        menuState = -1;
      } else
        changeState(-1);
    }

    if (dialogFlags != 0)
      drawBackground(0, 0x667788);
    drawLogo(0, 160, 6);
    if (bgImage != null)
      graphics.drawImage(bgImage, 120, 160, 3);

    if (bannerTimer > 0) {
      setFontData(titleFont, titleCharMap);
      drawBanner(160, false);
      setFontData(dialogFont, dialogCharMap);
    } else if (animationStep == 0)
      drawBuffer(0, 120, 160, 3, 0xffffff);
    drawSoftKeys();
  }

  private static final void enterUnlockScreen() {
    saveConfig();
    MusicMidlet.playTrack(12);
    leftSoftKey = 293;
    rightSoftKey = -1;
    animationStep = 0;
    loadCupImage();
  }

  private static final void updateUnlockScreen() {
    handleSoftKeys();
    if (menuState == 0)
      changeState(-1);

    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawLogo(0, 160, 6);
      setFontData(titleFont, titleCharMap);
      drawAlignedText(5, 120, 150, 33, 0xffffff);
      setFontData(dialogFont, dialogCharMap);
      drawBuffer(1, 120, 154, 17, 0);
    }
    drawSoftKeys();
  }

  private static final void enterSeasonEnd() {
    loadNames();
    if ((gameMode & 0xa00) != 0) {
      headerY = 93;
    } else {
      headerY = 250;
    }
    if (gameMode == 1024 && !competitionOver) {
      currentLayout = actionSequences[39];
      setItemId(74, 251);
      setItemLevel(74, 35);
    } else {
      currentLayout = actionSequences[38];
      if ((gameMode & 0xa00) != 0) {
        if ((formatFlags & 1) != 0)
          setItemLevel(74, 36);
        else if ((formatFlags & 0x10) != 0)
          setItemLevel(74, 37);
        else
          setItemLevel(74, 34);
        setItemId(74, 90);
      } else {
        setItemId(74, 251);
        setItemLevel(74, 35);
      }
    }
    initList(90);
    rightSoftKey = -1;
    loadCupImage();
  }

  private static int cursorX3;

  private static Image imgDialog;

  private static int animC;

  public static int substitutionPairs;

  // substitution pairs dissolved because the player to be replaced was sent off
  public static int droppedPairs;

  public static int menuTitleY;

  public static int menuOption;
	private static byte stateByte;
	private static int tickCount = 0;
	private static int stateTimer;
	private static Image fontImage;
	private static short[][] layoutTables;
	private static int bufferLength;
	private static int loopCount;
	private static int delayTicks;
	private static int keyPressed = 0;
	private static int soundId;
	private static int frameIndex;
	public static boolean soundEnabled;
	private static int codeCount;
	public static byte[] recordData;
	private static short savedChecksum;

	private static final void updateSeasonEnd(){
		handleSoftKeys();
		handleKeys(true);

		// Any bit other than bit 0 triggers a full background redraw; bit 0 alone only redraws the
		// list.
		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);
			drawTitle(headerY, titleY);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void updateSaveNotice() {
		if (dialogFlags != 0) {
			drawBackground( 0,0x667788);

			drawLogo(0,160,6);

			drawAlignedText(95, 120, 160,
					3, 0xffffff);
		}
		if (blinkTimer != 0) {
			blinkTimer--;
		} else {
			changeState(-1);
		}
	}

	private static final  void enterRecordsMenu() {
		currentLayout = actionSequences[47];
		initList(90);
		rightSoftKey = 3;
	}

	private static final  void updateRecordsMenu() {
		handleSoftKeys();
		handleKeys(true);

		if ((dialogFlags & ~1) != 0) {

			drawBackground(0, 0x667788);

			drawTitle(261,titleY);
			drawHint();
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void resetSelection2() {
		leftSoftKey = -1;
		rightSoftKey = 3;
		animationStep = 0;
		selectTileImage();
	}

	private static final void drawOptionsScreen(){
		handleSoftKeys();
		if (menuState == 1) {
			changeState(-1);
		} else {
			if(stepCursor(16)){
				selectTileImage();
			}
			else{
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);

				drawTitle(138, titleY);

				drawImageRows(graphics, backgroundImage2, 0, 71, slideOffset);

				drawAlignedText( frameOffsets[animationStep], 120, 69 - slideOffset + 2, 3, 0xffffff);
				drawCursor(cursorPos, 0x25,195,65 - slideOffset + 2);
			 	drawLogo( 120, 80, 17);
				graphics.drawImage(bgImage, 120, 154, 3);
				graphics.setColor(0xcccccc);
				graphics.fillRect(0, 236, 240, 14);

				drawDivider( 236, 250,(byte)0);

				// one marker per option: selected, already set, or unset
				for (int x = 3, i = 0; i < 16; i++) {
					int fillColor;
					if (animationStep == i) {
						graphics.setColor(0x991111);
						fillColor = 0xee9911;
					} else if ((checksum & (1 << i)) != 0) {
						graphics.setColor(0x44aadd);
						fillColor = 0x0077bb;
					} else {
						graphics.setColor(0x889988);
						fillColor = 0x777777;
					}
					graphics.drawRect(x, 238, 8, 8);
					graphics.setColor(fillColor);
					graphics.fillRect(x + 1, 239, 7, 7);
					x += 15;
				}
			}
			drawSoftKeys();
		}
		}
	}

	private static final void enterResetQuestion() {
		currentLayout = actionSequences[13];
		setItemLevel( 12, 58);
		textHeight = stringHeight(323) + 10;

		initList(-1);
		rightSoftKey = 3;
	}

	private static final void updateResetQuestion(){
		handleSoftKeys();
		handleKeys(true);


		if ((dialogFlags & ~1) != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(120,titleY);
			slotCounts[1] = 0;
			appendString(1, 323);

			drawSeparatorBand(93);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void resetGameData() {
		checksum = 0;
		unlockFlags = 0;
		currentMode = 0;
		saveRound = 0;

		// Difficulty value 3 falls back to 0 on reset.
		if (statusFlags[2] == 3) {
			statusFlags[2] = 0;
		}

		statusFlags[3] = 3;

		setItemFlag(81, true);
		setItemFlag(85, true);
		saveFlags &= ~0x10;
		// Both ranking records are rewritten in the same 25-byte form that insertScore saves.
		saveRecord("fgc", buildLayoutBytes(true),25);
		saveRecord("fkc", buildLayoutBytes(false),25);
		clearSaves(true);
		deleteTable();
		// Gives the splash about 15 frames before it changes state.
		blinkTimer = 15;
		popState();
	}

	private static final void updateResetNotice() {
		if (dialogFlags != 0) {
			drawBackground( 0,0x667788);

			drawLogo(0,160,6);

			drawString(94, 120, 160,
					3, -1,0);

		}
		if (blinkTimer != 0) {
			blinkTimer--;
		} else {
			changeState(-1);
		}
	}
	private static final void enterChallengeMenu(){
		currentLayout = actionSequences[40];
		applyItemLevel(48,(byte)16,39);

		initList(90);

		if ((cursorPos < itemCount)) {
			slotCounts[0] = 0;
			// Two eventTable entries per item starting at 16, so cursor 3 reads entry 22.
			appendString(0, eventTable[16 + (cursorPos << 1)]);
			textHeight = bufferHeight(0) + 10;
		}

		rightSoftKey = 3;
	}

	private static final void updateChallengeMenu() {
		handleSoftKeys();
		handleKeys(true);

		// When the cursor moves, the description is rebuilt and flag 0x20 is set so the new text
		// is laid out.
		if ((keyStates[4] & 0x8203) != 0) {
			if (cursorPos < itemCount) {
				slotCounts[0] = 0;
				appendString(0,eventTable[16 + (cursorPos << 1)]);
				textHeight = bufferHeight(0) + 10;
				dialogFlags |= 0x20;
			}
		}

		if ((dialogFlags & ~1) != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(10,titleY);

			drawHint();

			if (cursorPos < itemCount) {

				drawBuffer(0, 120, 200 + (textHeight >> 1),
						3, 0xffffff);
			}
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void enterTakerSelect() {
		if(GameState.currentState != -1){
			if (gameMode == 32) {
				cursorPos = GameState.kickerIndex;
			} else {
				cursorPos = GameState.focus.squadIndex;
			}
			initGraphics(true);
		}
		else{
			cursorPos = 0;
			initFormationSlots();
		}
		leftSoftKey = 293;
		rightSoftKey = 3;
		scrollStart = 0;
		scrollEnd = 0xe;
		highlightColor = 0xdd0011;
	}

	private static final void updateTakerSelect(){
		handleSoftKeys();
		if ((keyStates[4] & 0x40) != 0) {
			if (GameState.currentState == -1) {
				clearTeams();
			}
			changeState(-1);
		} else {
			if ((keyStates[4] & 0x1030) != 0) {
				if (gameMode == 32) {
					highlightColor = 0x88bbcc;
					if (GameState.currentState == -1) {
						// Entries from 11 up are swapped into line-up slot 0 (for entry 11) or
						// slot 10 (for any higher entry). Below 11, the chosen entry is used
						// directly.
						if (cursorPos >= 11) {
							if (cursorPos == 11) {
								swapSlot = 0;
							} else {
								swapSlot  = 10;
							}
							swapPlayers(swapSlot, cursorPos);
							GameState.kickerIndex = swapSlot;
						} else {
							GameState.kickerIndex = cursorPos;
						}
						changeState(11);
					} else {
						if (cursorPos >= 11) {
							Actor entity;
							if (cursorPos == 11) {
								swapSlot = 0;
							} else {
								swapSlot = 10;
							}
							(entity = players[swapSlot  + pageBase]).partner = players[cursorPos + pageBase];
							GameState.substitute(entity);
							GameState.kickerIndex = swapSlot ;
						} else {
							GameState.kickerIndex = cursorPos;
						}

						// The old current entry is benched before the new one is looked up and
						// unbenched. If both are the same, it ends unbenched.
						GameState.focus.offPitch = true;
						GameState.loaded = true;
						(GameState.focus = GameState.sprites[GameState.kickerIndex]).offPitch = false;
						changeState(-1);
					}
				} else if (cursorPos != 0 && cursorPos < 11
						&& !players[cursorPos + pageBase].offPitch) {
					highlightColor = 0x88bbcc;
					if (cursorPos != GameState.focus.teamIndex) {
						if (GameState.currentState == 10) {
							GameState.arrangeLineup(players[cursorPos + pageBase]);
						} else if (GameState.currentState == 6) {
							GameState.arrangeCorner(players[cursorPos + pageBase]);
						} else if (GameState.currentState == 14) {
							GameState.setupPenalty(players[cursorPos + pageBase]);
						}
						GameState.refreshMoves(true);
					}
					changeState(-1);
				}
			}
			moveFocus();
			if (gameMode != 32) {
				// leftSoftKey is 293 only while the cursor is on a selectable entry 1 to 10.
				if ((cursorPos != 0 && cursorPos < 11)) {
					leftSoftKey = 293;
				} else {
					leftSoftKey = -1;
				}
			}
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);
				drawTitle(330,bottomY);
			}
			drawItemScreen((byte)1);
			drawSlotIcons(playerIndex, 0x35,58,1 << cursorPos, false);
			drawSoftKeys();
		}
	}

	private static final void leaveGame(){
		initGraphics(true);
		leftSoftKey = 293;
		rightSoftKey = -1;
		GameState.computeScore();
		saveFlags &= ~0x10;
		saveConfig();
	}

	private static final void drawStatsScreen(){
		handleSoftKeys();
		if (menuState == 0) {
			// On the last round, the total is compared with the fifth-place score. Only a better
			// total queues state 55 and then 68 before returning to the pushed state.
			if (GameState.challengeIndex >= GameState.challengeCount - 1) {
				reset(true);
				loadFlagTable(false);
				changeState(70);
				int count = 0;
				if (!flags[19]) {

					saveAchievement(19);
				}
				if (GameState.totalScore > rankingRows[14]) {
					pushState(nextState);
					pushState(55);
					nextState = 68;
				}

				// The table is dropped after the check and reloaded by loadFlagTable wherever it
				// is needed again.
				rankingRows = null;
			} else {
				changeState(-1);
			}
		}
		if (dialogFlags != 0) {
			drawBackground( 0, 0x667788);

			drawTitle(17,titleY);

			int sectionTop = 16 + (barHeight * 3);
			int rowY;
			int multiplierA;
			int multiplierB;
			String multiplierText;

			drawImageRows(graphics, backgroundImage2, 0,
					(38 + slideOffset), slideOffset);
			drawAlignedText(149, 20, 38, 6, 0xffffff);
			drawText(new StringBuffer().append(
					java.lang.Integer.toString(GameState.challengeIndex + 1)).append('/').append(
					java.lang.Integer.toString(GameState.challengeCount)).toString(), 150, 38, 10);
			drawAlignedText(23, 20, 59,
					20, 0xffffff);
			// distance carries 8 fractional bits, so 1280 shows as 5.
			drawText(java.lang.Integer.toString(GameState.kickDistance >> 8),
					90, 62, 20);
			// The unit label follows the digits at 6 pixels per character, e.g. "123" puts it at x
			// = 108.
			drawAlignedText(25,
					(java.lang.Integer.toString(GameState.kickDistance >> 8).length() * 6) + 90, 59,
					20, 0xffffff);

			drawText(java.lang.Integer.toString(GameState.distanceScore),
					195, 62, 24);
			rowY = 62 + barHeight + 4;
			drawAlignedText(15, 20, rowY - 3,
					20, 0xffffff);
			drawText(new StringBuffer().append(
					java.lang.Integer.toString(90 - (GameState.angleScore * 90 / 64))).append('°').toString(),
					90, rowY, 20);
			drawText(java.lang.Integer.toString(GameState.anglePoints),
					195, rowY, 24);

			rowY = rowY + (barHeight + 4);
			drawAlignedText(45, 20, rowY - 3,
					20, 0xffffff);
			drawText(GameState.formatTime(),
					90, rowY, 20);
			drawText(java.lang.Integer.toString(GameState.timePoints),
					195, rowY, 24);
			rowY = sectionTop + 71;
			drawBar( 0, 240, rowY, 212, 0, true);
			drawAlignedText(32, 60, rowY + 8,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(GameState.kickPoints),
					195, rowY + 8, 10);
			drawAlignedText(27, 207, rowY + 8,
					6, 0xffffff);
			rowY += 28;
			rowY += 4;
			drawAlignedText(35, 20, rowY - 3, 20, 0xffffff);
			drawText(new StringBuffer().append('#').append(
					java.lang.Integer.toString(GameState.attempts)).toString(), 90, rowY,
					20);
			drawText(new StringBuffer().append("/ ").append(
					java.lang.Integer.toString(GameState.attempts)).toString(), 145, rowY,
					20);
			drawText(java.lang.Integer.toString(GameState.rating), 195, rowY,
					24);

			rowY = rowY + (4 + barHeight);
			// Round settings [3] and [2] each select between text 38 and 39, giving one of four
			// multiplier labels.
			if (GameState.challenges[GameState.challengeIndex][3] == 1 && GameState.challenges[GameState.challengeIndex][2] == 1) {
				multiplierA = 38;
				multiplierB = 38;
				multiplierText = "x 1.0";
			} else if (GameState.challenges[GameState.challengeIndex][3] == 1 && GameState.challenges[GameState.challengeIndex][2] == 0) {
				multiplierA = 38;
				multiplierB = 39;
				multiplierText = "x 0.7";
			} else if (GameState.challenges[GameState.challengeIndex][3] == 0 && GameState.challenges[GameState.challengeIndex][2] == 1) {
				multiplierA = 39;
				multiplierB = 38;
				multiplierText = "x 0.5";
			} else {
				multiplierA = 39;
				multiplierB = 39;
				multiplierText = "x 0.3";
			}

			drawAlignedText(51, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(multiplierA, 90, rowY - 3,
					20, 0xffffff);

			rowY += (barHeight + 4) >> 1;
			drawText(multiplierText, 145, rowY, 20);
			drawText(java.lang.Integer.toString(GameState.scaledRating), 195, rowY,
					24);

			rowY += (barHeight + 4) >> 1;
			drawAlignedText(36, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(multiplierB, 90, rowY - 3,
					20, 0xffffff);

			rowY = rowY + (4 + barHeight);

			String difficultyText;
			// Values above 2 all show x 1.4, but the label index 19 + statusFlags[2] keeps growing
			// with the value.
			switch (statusFlags[2]) {
				case 0:
					difficultyText = "x 0.8";
					break;
				case 1:
					difficultyText = "x 1.0";
					break;
				case 2:
					difficultyText = "x 1.2";
					break;
				default:
					difficultyText = "x 1.4";
			}
			drawAlignedText(18, 20, rowY - 3, 20, 0xffffff);
			drawAlignedText(19 + statusFlags[2], 90, rowY - 3,
					20, 0xffffff);
			drawText(difficultyText, 145, rowY, 20
					);
			drawText(java.lang.Integer.toString(GameState.finalScore), 195, rowY,
					24);
			rowY = rowY + (barHeight + 17);

			drawBar( 0, 240, rowY, 212, 0, true);
			drawAlignedText(33, 60, rowY + 8,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(GameState.finalScore),
					195, rowY + 8, 10);
			drawAlignedText(27, 207, rowY + 8,
					6, 0xffffff);

			rowY = rowY + 25;
			drawImageRows(graphics, backgroundImage2, 0, (rowY + 8 + slideOffset), slideOffset);
			rowY = rowY + 8;
			drawAlignedText(34, 60, rowY,
					6, 0xffffff);
			drawText(java.lang.Integer.toString(GameState.totalScore),
					195, rowY, 10);
			drawAlignedText(27, 207, rowY,
					6, 0xffffff);
		}
		drawSoftKeys();
	}

	private static final void enterResultsState() {
		reset(true);
		leftSoftKey = 293;
		rightSoftKey = -1;
		loadCupImage();
	}

	private static final  void drawResultMenu() {
		handleSoftKeys();
		if (menuState == 0) {
			if (GameState.scores[playerIndex] == 0) {
				changeState(69);
			} else {
				changeState(71);

				loadFlagTable(true);
				// In time mode a lower time qualifies, so the test is the reverse of the points
				// check in drawStatsScreen.
				if (GameState.elapsed < rankingRows[14]) {
					pushState(nextState);
					pushState(55);
					nextState = 68;
				}
				rankingRows = null;
			}
		}
		if (dialogFlags != 0) {
			drawBackground( 0, 0x667788);
			drawLogo(0, 160, 6);
			drawTitle(151, titleY);
			if (GameState.scores[playerIndex] == 0) {
				setFontData(titleFont, titleCharMap);

				drawAlignedText(13, 120, 155,
						33, 0xffffff);
				setFontData(dialogFont, dialogCharMap );
				drawString( 11,  120,  159, 17, -1, 0);
			} else {

				setFontData(titleFont, titleCharMap);
				drawAlignedText(422, 120, 155,
						33, 0xffffff);
				setFontData(dialogFont, dialogCharMap);
				drawText(GameState.formatTime(), 120, 159, 17);
			}
		}
		drawSoftKeys();
	}

	/**
	 * Inserts the finished run into the five-row table held in rankingRows. Each row is three ints
	 * (name index, id, score), so rows start at 0, 3, 6, 9 and 12, and rankingRows[14] is the
	 * lowest-ranked score.
	 */
	private static final void insertScore() {
		int score;
		int slot;
		if (gameMode == 64) {
			loadFlagTable(true);
			score = GameState.elapsed;
		} else {
			loadFlagTable(false);
			score = GameState.totalScore;
		}

		// Walks upward from the fourth row, moving each row down one place until the new score
		// stops beating it. The last row (12..14) is overwritten and so drops off. If every row is
		// shifted, slot ends at -3 and the entry lands in row 0.
		for (slot = 9; slot >= 0; slot -= 3) {

			int entry = rankingRows[slot + 2];

			// Mode 64 ranks by time, so lower is better; mode 32 ranks by points, so higher is
			// better. Any other mode never breaks, and the entry always goes to the top.
			if (gameMode == 64 && score > entry || gameMode == 32 && score < entry) {
				break;
			}

			rankingRows[slot + 3] = rankingRows[slot];

			rankingRows[slot + 3 + 1] = rankingRows[slot + 1];

			rankingRows[slot + 3 + 2] = entry;
		}

		// Name index 5 marks the player's own row; drawHighScores prints it as "You".
		rankingRows[slot + 3] = 5;
		rankingRows[slot + 3 + 1] = teamInfo[playerIndex][0];
		rankingRows[slot + 3 + 2] = score;

			byte[] record = new byte[25];

			// five entries of name index, 16-bit id and 16-bit score
			for (int src = 0, dst = 0; src < 15;) {
				record[dst] = (byte) rankingRows[src++];
				record[dst + 1] = (byte) (rankingRows[src] >> 8);
				record[dst + 2] = (byte) rankingRows[src++];
				record[dst + 3] = (byte) (rankingRows[src] >> 8);
				record[dst + 4] = (byte) rankingRows[src++];

				dst += 5;
			}

			if (gameMode == 64) {
				saveRecord("fgc",record,25);
				animFrame = 151;
			} else {
				saveRecord("fkc",record,25);
				animFrame = 28;
			}

		rankingRows = null;
		leftSoftKey = 293;
		rightSoftKey = -1;
		loadCupImage();
	}

	private static final void drawNameEntry(){
		handleSoftKeys();
		if (menuState == 0) {
			changeState(-1);
		}
		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);
			drawTitle(animFrame ,titleY);
			drawLogo(0, 160, 6);
			setFontData(titleFont, titleCharMap );

			drawAlignedText(81, 120, 155,
					33, 0xffffff);
			setFontData(dialogFont, dialogCharMap);
			String text = "";

			drawAlignedText(26, 120, 159,
					17, 0xffffff);
			if (gameMode == 64) {
				drawText(new StringBuffer().append(text).append(
						GameState.formatTime()).toString(), 120, 172,
						17);
			} else {
				text = new StringBuffer().append(text).append(
						java.lang.Integer.toString(GameState.totalScore)).toString();
				drawText(text, 120, 172,
						17);
				drawAlignedText(
						27,
						120
								+ ((text.length() * 12) / 2), 172,
						17, 0xffffff);
			}
		}
		drawSoftKeys();
	}

	private static final void enterRankingState(){
		currentLayout = actionSequences[41];

		if (gameMode == 32) {
			setItemLevel(71, 11);
			currentLayout[2] = 84;
			animFrame = 149;

		} else {
			setItemLevel(71, 42);
			currentLayout[2] = 85;
			animFrame = 151;
		}

		initList(90);
		rightSoftKey = -1;
	}

	private static final void drawRanking() {
		handleSoftKeys();
		handleKeys(true);
		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);

			drawTitle(animFrame, titleY);
		}
		drawItemList(null);

		drawSoftKeys();
	}

	private static final void startRanking() {
		if(screenId==71){
			animFrame = 151;
			loadFlagTable(true);
		}
		else{
			animFrame = 30;
			loadFlagTable(false);
		}
		// Coming from state 56 or 69 uses the other soft-key set and next state than other
		// entries.
		if(hintTimer!=56&&hintTimer!=69){
			leftSoftKey = 293;
			rightSoftKey = -1;
		}
		else{
			leftSoftKey = -1;
			rightSoftKey = 3;
		}
		// Row ids index packedData, so this block must be loaded before drawHighScores runs and
		// every id must be below 23180.
		openResource("/o");
		loadBlock(0,23180);
		closeResource();
	}

	private static final void drawHighScores() {
		handleSoftKeys();

		if (menuState == 0) {
			changeState(69);
		} else if (menuState == 1) {
			changeState(-1);
		} else {
			int row;
			int base;
			int nameIndex;
			int rowY;
			if (dialogFlags != 0) {
				drawBackground(0, 0x667788);

				drawTitle(animFrame, titleY);

				rowY = 90;

				for (row = 0; row < 5; row++) {
					base = row * 3;
					String name;
					if ((nameIndex = rankingRows[base]) == 5) {
						name = "You";
					} else {
						if (screenId == 71) {
							name = defaultNamesA[nameIndex];
						} else {
							name = defaultNamesB[nameIndex];
						}
					}

					String value;
					if (screenId == 71) {
						value = GameState.formatElapsed(rankingRows[base + 2]);
					} else {
						value = new StringBuffer().append(
								java.lang.Integer.toString(rankingRows[base + 2])).append(' ')
								.append("points").toString();
					}
					rowY = drawRowHeader(rowY, row + 1, dataBuffer[rankingRows[base + 1]] & 0xff, name, value);
				}
			}

			drawSoftKeys();
		}
	}

	private static final void enterEndMatchQuestion() {
		currentLayout = actionSequences[13];

		if (gameMode== 32) {
			setItemLevel( 12, 11);
		} else {
			setItemLevel( 12,42);
		}
		textHeight = stringHeight(42) + 10;

		initList(-1);
		// Moves the list down by half of the text height plus 8, e.g. a height of 30 moves it by
		// 19.
		listTop += textHeight + 8 >> 1;
		rightSoftKey = 3;
	}

	private static final void updateEndMatchQuestion() {
		handleSoftKeys();
		handleKeys(true);

		if ((dialogFlags & ~1) != 0) {
			GameState.renderFrame();
			drawCenteredLabel(43);

			slotCounts[1] = 0;
			appendString(1, 42);

			drawSeparatorBand(listTop - textHeight - 5);
		}

		drawItemList(null);

		drawSoftKeys();
	}

	private static final void enterEditor() {
		// The menu stack is built only when stateStack is still zero.
		if (stateStack == 0L) {
			initMenuStack();
		}
		swapSlot = 0;
		players = null;
		nameTable = null;

		// Flag 0x20 picks layout 49 and keeps the existing code buffers; otherwise fresh 16-entry
		// buffers are made.
		if ((saveFlags & 0x20) != 0) {
			currentLayout = actionSequences[49];
		} else {
			codeCount = 0;
			customAttributes = new int[16];
			codeNames = new String[16];
			currentLayout = actionSequences[48];
		}

		initList(90);
		rightSoftKey = 3;
	}
	private static final void handleEditorInput(){
		handleSoftKeys();
		handleKeys(true);

		if (menuState == 0) {
			if (currentLayout[cursorPos] != 90) {
				openResource("/m");
				if (currentLayout[cursorPos] == 88) {
					if (cursorPos == 3) {
						headerChecksum = 0x21c;
					} else {
						// Loads the same 219-byte block as handleAction: 75 threshold bytes, then
						// 48 bytes (16 three-byte codes) per slot. Slot 2 starts at 75 + 96 = 171
						// and ends exactly at 219.
						loadBlock(6387, 0xdb);
						// Each code is 24 bits read big-endian, matching the six 4-bit stats
						// packed in handleAction.
						int base = 75 + (cursorPos * 48);
						for (int i = 0; i < 16; i++) {
							customAttributes[i] =  ((dataBuffer[base++] & 0xff) << 16)
									|  ((dataBuffer[base++] & 0xff) << 8)
									|  (dataBuffer[base++] & 0xff);
						}
						headerChecksum = 0;
					}
				}
				loadBlock( 6606, 0x38);
				charBuffer = new char[0x38];
				// Bytes are widened as unsigned, so 0xE9 becomes char 233, not a negative value.
				for (int i = 0; i < 0x38; i++) {
					charBuffer[i] = (char) (dataBuffer[i] & 0xff);
				}
				releaseBuffers();

				baseBonus = headerChecksum;

				loadTeams(false);

				formationSlots[0] = buildFormationSlots(0);
			}
		}

		if ((dialogFlags & ~1) != 0) {
			drawBackground(0, 0x667788);

			if ((saveFlags & 0x20) != 0) {
				drawTitle(152,titleY);
			} else {
				drawTitle(314,titleY);
			}
		}
		drawItemList(null);

		drawSoftKeys();
	}
	/**
	 * Shows a 14-row window of the 16 entries, centred on the cursor where possible. Cursor 3
	 * gives -4, clamped to 0..14; cursor 10 gives 3..17, clamped to 2..16. This assumes exactly 16
	 * entries.
	 */
	private static final void enterScroll(){
		cursorPos = swapSlot;
		scrollStart = cursorPos - 7;
		scrollEnd = scrollStart + 14;
		if (scrollStart < 0) {
			scrollStart = 0;
			scrollEnd = 14;
		} else if (scrollEnd > 16) {
			scrollEnd = 16;
			scrollStart = 2;
		}

		highlightColor = 0xdd0011;
		leftSoftKey = 293;
		rightSoftKey = 3;
	}
	private static final void handleAction() {
		handleSoftKeys();
		if ((keyStates[4] & 0x40) != 0) {
			changeState(-1);
		} else if ((keyStates[4] & 0x20) != 0) {
			headerChecksum = baseBonus;
			// Packs six 4-bit stats per card, stat 0 in the lowest nibble. For example, stats 3,
			// 5, 0, 0, 0, 0 give 0x53. Six nibbles fit the three bytes per code that
			// handleEditorInput reads back.
			for (int card = 0; card < 16; card++) {
				byte[] stats = players[pageBase + card].stats;
				int packed = 0;
				// six 4-bit stats per card
				for (int stat = 0; stat < 6; stat++) {
					packed |= (stats[stat] & 0xf) << (stat << 2);
				}
				customAttributes[card] = packed;
				codeNames[card] = players[pageBase + card].label;
			}
			openResource("/m");
			loadBlock( 6387, 0xdb);
			closeResource();
			// The block at 6387 starts with 75 threshold bytes, 15 per stat for 5 stats. offset is
			// never reset, so stat k uses bytes 15k to 15k+14.
			int offset = 0;
			int packedCounts = 0;
			for (int stat = 0; 5 != stat; stat++) {
				int sum = 0;
				for (int card = 0; 16 != card; card++) {
					sum += players[pageBase + card].stats[stat];
				}
				// count thresholds reached by the team's total for this stat
				int count = 0;
				for (int end = offset + 15; end != offset; offset++) {
					if ((dataBuffer[offset] & 0xff) <= sum) {
						count++;
					}
				}
				packedCounts |= count << (stat << 2);
			}

			teamInfo[playerIndex][3] = packedCounts;
			releaseBuffers();
			saveTable();
			changeState(-1);
			// changeState runs first, then the current nextState is pushed and replaced by 55, so
			// 55 comes up next and the pushed state afterwards.
			pushState(nextState);
			nextState = 55;
		} else if ((keyStates[4] & 0x1010) != 0) {
			swapSlot = cursorPos;
			changeState(77);
		} else {
			moveFocus();
		}

		if (dialogFlags != 0) {
			drawBackground(0, 0x667788);

			drawTitle(152,bottomY);
		}
		drawItemScreen((byte)4);
		drawSlotIcons(playerIndex, 0x35,58,(1 << cursorPos), false);
		drawSoftKeys();
	}
    private static short[][] bufferTable;
    private static int inputDelay;
    public static int startStage;
    private static int bonusAmount;
    private static int cameraOffset;
    private static short statTotal;

    private static final void initPlayerSetup() {
        cursorPos = 0;
        highlightColor = 8960972;
        // Only the first entry copies the player, so returning to this screen keeps any edits still
        // pending.
        if (cachedPlayers == null) {
            animFrame = 0;
            statTotal = 0;
            pendingText = players[swapSlot].label;
            cachedPlayers = new byte[6];
            System.arraycopy(players[swapSlot].stats, 0, cachedPlayers, 0, 6);
            for (int i = 0; i < 6; i++) {
                byte value = cachedPlayers[i];
                // statusFlags[18 + 2i] holds stat i and statusFlags[19 + 2i] holds its upper
                // limit, min(value + baseBonus + 1, 16). Example: 9 + 3 gives 13, and 13 + 2 = 15
                // gives 16.
                statusFlags[18 + (i << 1)] = value;
                statTotal += value;
                if (value + baseBonus < 15) {
                    statusFlags[18 + (i << 1) + 1] = value + baseBonus + 1;
                } else {
                    statusFlags[18 + (i << 1) + 1] = 16;
                }
            }
        }
        currentLayout = actionSequences[50];
        initList(143);
        leftSoftKey = -1;
        rightSoftKey = 3;
    }

    private static final void updatePlayerSetup() {
        handleSoftKeys();
        if (currentLayout[cursorPos] == 98 && menuState == 0) {
            // Row 98 with confirm resets: all six stats drop to 0, and their combined original
            // total, statTotal, becomes the unspent pool in animFrame.
            animFrame = statTotal;
            for (int i = 0; i < 6; i++) {
                statusFlags[18 + (i << 1)] = 0;
                cachedPlayers[i] = 0;
                if (baseBonus + animFrame < 15) {
                    statusFlags[18 + (i << 1) + 1] = baseBonus + animFrame + 1;
                } else {
                    statusFlags[18 + (i << 1) + 1] = 16;
                }
            }
            menuState = -1;
        } else {
            if (menuState == 0 && currentLayout[cursorPos] == 99) {
                // Row 99 commits: leftover points add to baseBonus for good, and the edited stats
                // and name are written back to the card.
                baseBonus += animFrame;
                animFrame = 0;
                System.arraycopy(cachedPlayers, 0, players[swapSlot].stats, 0, 6);
                players[swapSlot].label = pendingText;
            }
            handleKeys(true);
            // Rows 91–96 must sit at list positions 0–5, because cursorPos is used directly as the
            // stat index.
            if (currentLayout[cursorPos] >= 91 && currentLayout[cursorPos] <= 96 && (keyStates[4] & 0x280c) != 0) {
                cachedPlayers[cursorPos] = (byte) statusFlags[18 + (cursorPos << 1)];
                int sum = 0;
                for (int j = 0; j < 6; j++) {
                    sum += cachedPlayers[j];
                }
                // Unspent points equal the original total minus the current sum. Each limit then
                // counts them in, so raising one stat lowers the room left for the others.
                animFrame = statTotal - sum;
                for (int j = 0; j < 6; j++) {
                    int value;
                    if ((value = statusFlags[18 + (j << 1)]) + baseBonus + animFrame < 15) {
                        statusFlags[18 + (j << 1) + 1] = value + baseBonus + animFrame + 1;
                    } else {
                        statusFlags[18 + (j << 1) + 1] = 16;
                    }
                }
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(114, bottomY);
            drawPanel(30, 42, false);
            drawText(pendingText, 20, 39, 6);
            slotCounts[0] = 0;
            appendDigits(0, String.valueOf(baseBonus + animFrame));
            appendChar(0, 2);
            appendString(0, 27);
            drawBuffer(0, 208, 39, 10, 16777215);
            drawRadarPolygon(players[swapSlot].stats, cachedPlayers, 1, currentLayout[cursorPos] == 96);
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initNameEntry() {
        cursorPos = 0;
        leftSoftKey = 293;
        rightSoftKey = 3;
        int length;
        char[] chars = new char[length = pendingText.length()];
        pendingText.getChars(0, length, chars, 0);
        cachedPanel = new byte[12];
        // Every character of the name must appear in charBuffer, because the search has no bound.
        // Names longer than 12 are cut to 12, and shorter ones leave index 0 in the remaining
        // slots.
        for (int i = 0; i < 12 && i < length; i++) {
            int j = 0;
            while (charBuffer[j++] != chars[i]) {
            }
            cachedPanel[i] = (byte) (j - 1);
        }
    }

    private static final void updateNameEntry() {
        handleSoftKeys();
        if (menuState != -1) {
            changeState(-1);
            if (menuState == 0) {
                String text = "";
                for (int i = 0; i < 12; i++) {
                    text = new StringBuffer().append(text).append(charBuffer[cachedPanel[i]]).toString();
                }
                String trimmed;
                // A name that trims to empty is dropped, and the previous name stays.
                if ((trimmed = text.trim()).length() > 0) {
                    pendingText = trimmed;
                }
            }
            return;
        }
        if ((keyStates[4] & 0x2008) != 0) {
            cursorPos = (cursorPos + 1) % 12;
        } else if ((keyStates[4] & 0x804) != 0) {
            if (cursorPos == 0) {
                cursorPos = 12;
            }
            cursorPos--;
        } else if ((keyStates[4] & 0x8203) != 0) {
            int index = cachedPanel[cursorPos];
            if ((keyStates[4] & 0x8002) != 0) {
                // Each slot cycles through the 56 charBuffer entries in both directions, wrapping
                // at the ends.
                index = (index + 1) % 56;
            } else {
                if (index == 0) {
                    index = 56;
                }
                index--;
            }
            cachedPanel[cursorPos] = (byte) index;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(113, bottomY);
        }
        if (dialogFlags != 0) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 128, 240, 65);
            drawDivider(128, 193, (byte) 3);
            graphics.setColor(10066329);
            setFontData(titleFont, titleCharMap);
            int x = 25;
            for (int i = 0; i < 12; i++) {
                drawText(String.valueOf(charBuffer[cachedPanel[i]]), x + 7, 165, 33);
                graphics.fillRect(x, 167, 14, 2);
                if (cursorPos == i) {
                    graphics.drawRegion(arrowImage, 0, 0, 11, 8, 1, x + 1, 138, 20);
                    graphics.drawImage(arrowImage, x + 1, 171, 20);
                }
                x += 16;
            }
            setFontData(dialogFont, dialogCharMap);
        }
        drawSoftKeys();
    }

    private static final void initLevelNames() {
        // Pages hold 8 levels, so level 19 opens on page 2.
        animationStep = roundIndex / 8;
        currentLayout = actionSequences[51];
        initList(90);
        if (nameTable == null) {
            openResource("/o");
            loadBlock(0, 23180);
            closeResource();
            nameTable = new String[32];
            int i = 32;
            while (i-- > 0) {
                int offset = teamList[i];
                try {
                    offset += 149;
                    // Each name is stored as a big-endian 2-byte length followed by its bytes, and
                    // readUTF needs both. Example: a prefix of 0x0005 gives a 7-byte slice. A name
                    // that fails to decode stays null.
                    int len = ((dataBuffer[offset] & 0xff) << 8 | dataBuffer[offset + 1] & 0xff) + 2;
                    String name = DataInputStream.readUTF(new DataInputStream(new ByteArrayInputStream(dataBuffer, offset, len)));
                    nameTable[i] = name;
                } catch (Throwable e) {
                }
            }
        }
        releaseBuffers();
        menuLabels = new String[8];
        setupMenu(8, 101);
        rightSoftKey = 3;
    }

    private static final void updateLevelSelect2() {
        handleSoftKeys();
        if (stepCursor(4)) {
            setupMenu(8, 101);
        } else {
            handleKeys(true);
            if (menuState == 0) {
                statusFlags[2] = animationStep;
                // playerIndex must be 0 or 1; the other side gets the chosen level.
                awaySide = 1 - playerIndex;
                // Example: page 1 with the cursor on row 3 selects level 11.
                int index = (animationStep << 3) + cursorPos;
                levelStates[awaySide] = index;
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                loadTeamInfo(awaySide, teamList[index]);
                releaseBuffers();
                buildThumbnail(awaySide);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(112, titleY);
            drawImageRows(graphics, backgroundImage2, 0, 50, slideOffset);
            drawAlignedText(102 + animationStep, 120, 50 - slideOffset, 3, 16777215);
            drawCursor(cursorPos, 62, 170, 46 - slideOffset);
        }
        drawItemList(menuLabels);
        drawSoftKeys();
    }

    private static final void initAimMenu() {
        // An empty state stack means no menu is underneath, so a default stack is rebuilt first.
        if (stateStack == 0L) {
            initMenuStack();
        }
        GameState.scorers = null;
        GameState.scorerData = null;
        GameState.statusText = null;
        GameState.replayFrames = null;
        clearTeams();
        // The opening page is the one holding the highest unlocked aim, saveRound.
        animationStep = (roundIndex = saveRound) / 5;
        currentLayout = actionSequences[55];
        initList(90);
        if (nameTable == null) {
            nameTable = new String[20];
            int i = 20;
            while (i-- > 0) {
                nameTable[i] = new StringBuffer().append("aim ").append(i + 1).toString();
            }
        }
        menuLabels = new String[20];
        setupMenu(5, 106);
        rightSoftKey = 3;
    }

    private static final void updateAimMenu() {
        handleSoftKeys();
        if (stepCursor(4)) {
            setupMenu(5, 106);
        } else {
            handleKeys(true);
            if (menuState == 0) {
                int index;
                // 20 aims at 5 per page, so page 2 with the cursor on row 1 picks aim 11.
                currentAim = index = cursorPos + animationStep * 5;
                openResource("/m");
                byte[] bs = readBytes(6662, 198);
                releaseBuffers();
                // Skip the variable-length records of the aims before the chosen one
                int pos = 0;
                for (; 0 != index; index--) {
                    // Each aim record is 7 fixed bytes (two 16-bit team ids, duration, bonus,
                    // camera, count), then a count byte and count pairs of (card id, slot).
                    // Example: a count of 3 makes the record 7 + 1 + 6 = 14 bytes. The count is a
                    // signed byte, so it must stay below 128.
                    pos += 7;
                    pos += bs[pos] << 1;
                    pos++;
                }
                openResource("/o");
                loadBlock(0, 23180);
                closeResource();
                // Reads the record's fields in order: home team id, away team id, then duration,
                // bonus, camera, and the placement list.
                loadTeamInfo(0, (bs[pos++] & 0xff) << 8 | bs[pos++] & 0xff);
                levelStates[0] = teamInfo[0][1];
                buildThumbnail(0);
                loadTeamInfo(1, (bs[pos++] & 0xff) << 8 | bs[pos++] & 0xff);
                levelStates[1] = teamInfo[1][1];
                buildThumbnail(1);
                initFormationSlots();
                kitChoice[0] = 0;
                kitChoice[1] = 1;
                GameState.scorers = new Actor[5];
                GameState.scorerData = new byte[10];
                GameState.scores[0] = 0;
                GameState.scores[1] = 0;
                GameState.scores[2] = 0;
                GameState.scores[3] = 0;
                GameState.scores[4] = 5;
                GameState.scores[5] = 5;
                startStage = bs[pos++];
                bonusAmount = bs[pos++];
                cameraOffset = bs[pos++];
                for (int count = bs[pos++]; 0 != count; count--) {
                    byte id = bs[pos++];
                    // The card id sets the team: ids 0–15 go to team 0 and 16–31 go to team 1.
                    Actor card;
                    (card = players[id]).side = id / 16;
                    GameState.addGoal(card.side, card, bs[pos++]);
                }
                releaseBuffers();
                setFontData(dialogFont, dialogCharMap);
                slotCounts[1] = 0;
                if (0 != startStage) {
                    // A duration of 0 leaves out the duration line and its comparison text.
                    appendString(1, 270 + startStage);
                    appendChar(1, 0);
                    // Runs after placement, so the text picked depends on which side received
                    // fewer entities.
                    if (GameState.scores[0] < GameState.scores[1]) {
                        appendString(1, 284);
                    } else {
                        appendString(1, 285);
                    }
                }
                appendString(1, 279 + cameraOffset);
                appendChar(1, 0);
                // Bonus values are halved, so 2 and 3 both give string 277.
                appendString(1, 276 + (bonusAmount >> 1));
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(270, titleY);
            drawImageRows(graphics, backgroundImage2, 0, 50, slideOffset);
            drawAlignedText(102 + animationStep, 120, 50 - slideOffset, 3, 16777215);
            drawCursor(cursorPos, 62, 170, 46 - slideOffset);
        }
        drawItemList(menuLabels);
        drawSoftKeys();
    }

    private static final void initResultScreen() {
        if (menuState == -1) {
            paused = true;
            stateStack = 0L;
            initGraphics(true);
            rightSoftKey = -1;
            if (isLoading) {
                slotCounts[0] = 0;
                appendString(0, 275);
                // Progress advances only when the aim just won is the highest unlocked one, and it
                // stops at 19.
                if (saveRound < 19 && currentAim == saveRound) {
                    saveRound++;
                    saveConfig();
                }
                if (!flags[17] && saveRound == 19) {
                    saveAchievement(17);
                }
                MusicMidlet.playTrack(10);
            } else {
                slotCounts[0] = 0;
                appendString(0, 274);
                MusicMidlet.playTrack(11);
            }
        } else {
            rightSoftKey = 3;
        }
        setFontData(titleFont, titleCharMap);
        int width = stringWidth(270);
        setFontData(dialogFont, dialogCharMap);
        // Centres a box of width + 36 on x = 120 and returns the x just past the label. Example: a
        // width of 60 gives 120 − 48 + 63 = 135. The shift binds after the additions.
        animFrame = 120 - (width + 6 + 30 >> 1) + width + 3;
        (dialogLayout2 = new int[7])[0] = -1;
        dialogLayout2[1] = 9;
        dialogLayout2[4] = bufferHeight(1);
        dialogLayout2[5] = 180;
        dialogLayout2[6] = 78;
        // Text shorter than the 78 px clip starting at y 180 is placed at 219, the clip's middle.
        // Longer text starts at the clip top so it can scroll.
        if (dialogLayout2[4] < dialogLayout2[6]) {
            dialogLayout2[2] = 219;
            dialogLayout2[3] = 6;
        } else {
            dialogLayout2[2] = 180;
            dialogLayout2[3] = 20;
        }
        blinkTimer = 32;
        leftSoftKey = 293;
    }

    private static final void updateResultScreen2() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
            return;
        }
        if (menuState == 0) {
            // With an empty stack there is no screen to return to, so 81 is pushed and play goes
            // to 55.
            if (stateStack == 0L) {
                pushState(81);
                nextState = 55;
                return;
            }
            changeState(5);
            return;
        }
        scrollText(0);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            graphics.setColor(15658734);
            graphics.fillRect(animFrame + 3, titleY - 10, 30, 20);
            graphics.setColor(7829367);
            graphics.fillRect(animFrame + 4, titleY - 9, 28, 18);
            graphics.setColor(13421772);
            graphics.fillRect(animFrame + 5, titleY - 8, 26, 8);
            graphics.setColor(11184810);
            graphics.fillRect(animFrame + 5, titleY, 26, 8);
            setFontData(titleFont, titleCharMap);
            drawAlignedText(270, animFrame - 3, titleY, 10, 16777215);
            drawText(String.valueOf(currentAim + 1), animFrame + 18, titleY, 3);
            setFontData(dialogFont, dialogCharMap);
            drawScoreScreen();
            drawStats();
            if (0L == stateStack) {
                setFontData(titleFont, titleCharMap);
                drawBuffer(0, 120, 116, 3, 16777215);
                setFontData(dialogFont, dialogCharMap);
            } else {
                graphics.setColor(7829367);
                graphics.fillRect(0, 72, 240, 59);
                drawDivider(72, 131, (byte) 0);
                drawSlotIcons(0, 62, 101, 0, false);
                drawSlotIcons(1, 178, 101, 0, true);
            }
            if (!paused) {
                drawImageRows(graphics, backgroundImage2, 0, 167, slideOffset);
                drawAlignedText(100, 120, 167 - slideOffset, 3, 16777215);
            }
        }
        if (!paused) {
            graphics.setColor(2236962);
            graphics.fillRect(2, 179, 236, 80);
            int a1 = dialogLayout2[1];
            int a2 = dialogLayout2[2];
            int a3 = dialogLayout2[3];
            int color = 16777215;
            int b3 = a3;
            int b2 = a2;
            int b1 = a1;
            int zero = 0;
            int clipY = dialogLayout2[5];
            int clipH = dialogLayout2[6];
            graphics.setClip(0, clipY, 240, clipH);
            drawBuffer(1, b1, b2, b3, color);
            graphics.setClip(0, 0, 240, 320);
        }
        drawSoftKeys();
    }

    private static final void enterPauseMenu() {
        if (gameMode == 64 && hintTimer == 60) {
            barHeight = frameTick;
        }
        textHeight = 0;
        if (gameMode == 16) {
            if (pendingMode == -1) {
                currentLayout = actionSequences[17];
            } else {
                currentLayout = actionSequences[16];
            }
        } else if ((gameMode & 0x84) != 0) {
            currentLayout = actionSequences[15];
        } else {
            if (gameMode == 32) {
                currentLayout = actionSequences[18];
                setItemFlag(82, GameState.elapsed > 2);
            } else if (gameMode == 64) {
                currentLayout = actionSequences[19];
            } else {
                currentLayout = actionSequences[14];
                setItemFlag(82, GameState.side != playerIndex || GameState.focus == null
                        || (GameState.focus.action != 8 && GameState.focus.requestedAction != 8 && GameState.focus.action != 3 && GameState.focus.requestedAction != 3 && GameState.focus.action != 7 && GameState.focus.requestedAction != 7)
                        || Actor.gauges[3 + playerIndex] > 0);
            }
            if (GameState.historyCount > 0 && GameState.replayFrames != null) {
                setItemFlag(62, false);
            } else {
                setItemFlag(62, true);
            }
        }
        if ((gameMode & 0xe0) != 0) {
            setItemId(61, 44);
        } else if (gameMode == 4) {
            setItemId(61, 325);
        } else if (gameMode == 16) {
            setItemId(61, 326);
        } else {
            setItemId(61, 324);
        }
        initList(-1);
        rightSoftKey = 3;
        frameRate = 13;
        dialogFlags |= 0xd0;
        blinkTimer = 0;
    }

    private static final void updatePauseMenu() {
        if (gameMode == 32) {
            if (blinkTimer > 0) {
                blinkTimer--;
            } else {
                rightSoftKey = 3;
            }
        }
        if (blinkTimer == 0) {
            handleSoftKeys();
            if (menuState == 0 && currentLayout[cursorPos] == 86) {
                // For 15 frames the banner shows and input is ignored. In mode 32 the countdown
                // then restores rightSoftKey.
                blinkTimer = 15;
                menuState = -1;
                rightSoftKey = -1;
                leftSoftKey = -1;
                // The 9-byte save record is: phase, turn, elapsed as two bytes (high first), aim
                // index, card value as two bytes, active entity index, and statusFlags[2]. All
                // fields except the two 16-bit ones are cut to one byte. focus must be non-null
                // here.
                byte[] bs;
                (bs = new byte[9])[0] = (byte) GameState.challengeIndex;
                bs[1] = (byte) GameState.attempts;
                bs[2] = (byte) (GameState.totalScore >> 8);
                bs[3] = (byte) GameState.totalScore;
                bs[4] = (byte) aimIndices[playerIndex];
                bs[5] = (byte) (teamInfo[playerIndex][0] >> 8);
                bs[6] = (byte) teamInfo[playerIndex][0];
                bs[7] = (byte) GameState.focus.index;
                bs[8] = (byte) statusFlags[2];
                saveRecord("fkcp", bs, 9);
                saveFlags |= 0x10;
                saveConfig();
            } else {
                handleKeys(true);
            }
        }
        if ((dialogFlags & ~1) != 0) {
            GameState.renderFrame();
            drawCenteredLabel(300);
        }
        drawItemList(null);
        if (blinkTimer > 0) {
            graphics.setColor(7829367);
            graphics.fillRect(0, 145, 240, 30);
            drawDivider(145, 175, (byte) 0);
            drawString(95, 120, 160, 3, -1, 0);
        }
        drawSoftKeys();
    }

    private static final void enterMatch() {
        stateStack = 0L;
        frameRate = 10;
        // initialized is used up once: only the first call after it is set marks the game as
        // resumed.
        if (initialized) {
            initialized = false;
            GameState.paused = true;
        } else {
            GameState.paused = false;
        }
        dialogFlags |= 0xd0;
        if ((gameMode & 0x94) == 0) {
            if (GameState.currentState == 0 || GameState.currentState == 16) {
                MusicMidlet.requestPlay(7, true);
                return;
            }
            if (GameState.nextState == 3 && 0 != (GameState.flags2 & 0xc)) {
                MusicMidlet.requestPlay(7, false);
            }
        }
    }

    private static final void updateMatch() {
        // The state change takes effect later, so this frame still updates and draws the game.
        if (GameState.frozen) {
            changeState(61);
        } else if (GameState.paused) {
            changeState(59);
        }
        for (int k = 0; k < 10; k++) {
            sideKeys[(k << 1) + playerIndex] = keyStates[k];
            sideKeys[(k << 1) + awaySide] = 0;
        }
        GameState.updateFrame();
        GameState.renderFrame();
    }

    private static final void enterReplay() {
        frameRate = 10;
        dialogFlags |= 0xd0;
    }

    private static final void updateReplay() {
        if (GameState.frozen) {
            GameState.renderFrame();
        } else {
            changeState(-1);
        }
    }

    private static final void initDisclaimer() {
        // A missing or unreadable disclaimer leaves pendingText null, and the screen moves
        // straight to state 83.
        openResource("/0");
        buildInverseMap(dialogCharMap, 23295, 127);
        (dialogFont = new SpriteAnimation(1, GameState.loadBytes(23422, 508), null)).setImage(0, GameState.loadImage(23930, 1328));
        SpriteAnimation font = dialogFont;
        byte[] data = GameState.loadBytes(25258, 444);
        font.moduleData[0] = data;
        dialogFont.updateOffset(0);
        setFontData(dialogFont, dialogCharMap);
        // no title font is loaded: titles use the dialog font
        titleFont = dialogFont;
        System.arraycopy(dialogCharMap, 0, titleCharMap, 0, 256);
        // the tracks follow the font in /0
        MusicMidlet.prefetchAll();
        releaseBuffers();
        pendingText = null;
        slotCounts[0] = 0;
        slotCounts[1] = 0;
        openResource("/disclaimer");
        if (resourceStream != null) {
            try {
                byte[] raw = new byte[resourceStream.available()];
                resourceStream.read(raw);
                pendingText = new String(raw);
            } catch (IOException e) {
            }
        }
        releaseBuffers();
        if (pendingText == null) {
            changeState(83);
            return;
        }
        // Strip carriage returns and word-wrap the text with '|' line breaks
        int lastSpace = 0;
        int lastBreak = 0;
        int length = pendingText.length();
        for (int i = 0; i < length; i++) {
            // Removing '\r' shifts the next character to index i, so the '\n' test below sees it
            // in the same pass.
            if (pendingText.indexOf('\r', i) == i) {
                length = (pendingText = new StringBuffer().append(pendingText.substring(0, i)).append(pendingText.substring(i + 1, length)).toString()).length();
            }
            if (pendingText.indexOf('\n', i) == i) {
                length = (pendingText = new StringBuffer().append(pendingText.substring(0, i)).append('|').append(pendingText.substring(i + 1, length)).toString()).length();
                lastBreak = i;
            } else if (pendingText.charAt(i) == ' ' || pendingText.charAt(i) == '|') {
                int space = pendingText.indexOf(' ', lastSpace + 1);
                String word = pendingText.substring(lastBreak, space);
                // Lines wider than 225 px break at the previous space, which is replaced by '|'.
                if (measureText(word) > 225) {
                    lastBreak = lastSpace;
                    pendingText = new StringBuffer().append(pendingText.substring(0, lastBreak)).append('|').append(pendingText.substring(lastBreak + 1, length)).toString();
                }
                lastSpace = space;
                i = space;
            }
        }
        // The text stays up for 40 frames before state 1, because the timer counts down past 0.
        blinkTimer = 39;
    }

    private static final void drawDisclaimer() {
        if (pendingText == null) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            return;
        }
        if (dialogFlags != 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            drawBuffer(0, 120, 160, 3, 0);
        }
        new StringBuffer().append("s_iGameMenuTimer: ").append(blinkTimer).toString();
        if (--blinkTimer < 0) {
            changeState(1);
        }
    }

    private static final void updateDemoMessage() {
        handleSoftKeys();
        if (menuState == 0) {
            changeState(25);
            // changeState(25) pushed this screen's id, and the pop throws it away again, so
            // backing out of state 25 skips this message.
            popState();
        } else if (menuState == 1) {
            changeState(-1);
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(137, titleY);
            slotCounts[1] = 0;
            appendString(1, 99);
            drawSeparatorBand(160 - (textHeight >> 1));
        }
        drawSoftKeys();
    }

    public static final void changeState(int state) {
        if (achievementActive) {
            resetHonor();
        }
        if (state == -1) {
            nextState = popState();
            return;
        }
        // Any real state pushes the current screenId, so a later changeState(-1) comes back here.
        // Passing -1 pops the stack and pushes nothing.
        nextState = state;
        pushState(screenId);
    }

    // The state stack is packed into a long, 7 bits per entry
    private static final void pushState(int state) {
        // The state stack lives in stateStack, 7 bits per entry with the newest entry lowest, so 9
        // entries fill 63 bits and a tenth push shifts the oldest out. Nothing masks the value
        // here, so a state of 128 or more would spill into the entry below. Example: pushing 3 and
        // then 4 gives 3 << 7 | 4 = 388.
        stateStack = stateStack << 7 | state;
    }

    private static final int popState() {
        // Popping an empty stack returns 0 and leaves stateStack at 0. Other screens test stateStack
        // == 0 to mean the stack is empty.
        int state = (int) (stateStack & 0x7fL);
        stateStack >>>= 7;
        return state;
    }

    private static final void initMenuStack() {
        stateStack = 0L;
        pushState(3);
        if ((gameMode & 0x17eb) != 0) {
            pushState(4);
        }
        initSession();
    }

    /**
     * Repaints, then yields until 1000 / frameRate ms have passed since the previous frame ended.
     * frameRate must be nonzero: 10 gives 100 ms and 13 gives 76 ms.
     */
    public final void run() {
        ((Canvas) this).repaint();
        // Wait until the frame interval for the current frame rate has passed
        long next = endTime + 1000 / frameRate;
        do {
            Thread.yield();
        } while ((endTime = System.currentTimeMillis()) < next);
    }
    private static byte loadStep;
    private static boolean firstFrame = true;
    private static int frameTimer = 0;
    public static int menuOffset = 0;
    private static boolean overlayActive = false;
    private static int[] layoutHeights = {279, 221, 259};
    private static int posX;
    private static int posY;
    private static Image introImage;
    private static boolean tallScreen = false;
    private static int layoutY;
    private static short[][] pageTables;
    private static int baseColor;
    private static int fadeLevel = 0;
    private static boolean hasSavedGame = false;
    private static Image cachedImage = null;
    private static int[][] cellTable;
    private static Image bannerTop;
    private static Image bannerBottom;
    private static Image bannerLeft;
    private static Image bannerRight;
    private static int screenLeft;
    private static int screenTop;
    private static int screenRight;
    private static int screenBottom;
    private static Image introBackground;
    private static Image resultImage;
    private static Image loadingIcon;
    private static Image optionsImage;
    private static Image menuBackground;
    private static Image teamImage;
    private static int teamCursor;
    private static int teamScroll;
    private static int savedFrame;
    private static int listBottom;
    private static int messageIndex;
    /**
     * This is set for the one frame the loading icon is shown before entering state 41.
     */
    private static boolean transitionShown;
    private static int menuContext;
    private static int fadeStep;
    private static int listSize;
    private static int optionValue;
    private static int pauseChoice;
    private static int pauseIndex;
    public static byte[] replayData;
    private static long splashEndTime;
    private static int returnState;
    private static int[] statsTable;
    private static int barX;
    private static int barY;
    private static int barWidth;
    /**
     * This is the time of the previous paint. A gap over 1500 ms during a match is handled as a
     * suspension.
     */
    private long lastPaintTime;
    private static boolean resumePending;

    /**
     * A frame runs in this order: key bookkeeping, state switch (exit before entry), update,
     * popup, finishFrame, then scheduling of the next frame. The Graphics is stored statically for
     * the helpers called from here.
     */
    public final void paint(Graphics gfx) {
        graphics = gfx;
        frameTick++;
        // keys[0] held, [1] repeat, [4] pressed, [5] single tap, [6] double tap
        keyStates[0] = clipOffset;
        // keys[3] is the set of keys not held. keys[4] then keeps only presses still held, and
        // keys[9] keeps only bits for keys that have been released.
        keyStates[3] = ~keyStates[0];
        keyStates[4] &= keyStates[0];
        keyStates[9] &= keyStates[3];
        keyStates[5] = 0;
        keyStates[6] = 0;
        // keys[8] counts frames with no press, and any press resets it. A press of the same key
        // set as keys[7] after fewer than 3 such frames is reported once as a double tap.
        if (keyStates[4] != 0) {
            if (keyStates[4] != keyStates[7]) {
                keyStates[7] = keyStates[4];
            } else if (keyStates[8] < 3) {
                keyStates[6] = keyStates[7];
            }
            keyStates[8] = 0;
        } else {
            // On the third frame after release, the last pressed set is reported once as a single
            // tap. A double tap resets the counter too, so it is still followed by a single tap
            // three frames after release.
            keyStates[8]++;
            if (keyStates[8] == 3) {
                keyStates[5] = keyStates[7];
            }
        }
        int held;
        // Only bits in 0x1ef0f repeat. While any of them is held, keys[1] tracks them and keys[2]
        // restarts at 8. After release, keys[1] keeps the last set for 8 more frames and then
        // clears.
        if ((held = keyStates[0] & 0x1ef0f) != 0) {
            keyStates[1] = held;
            keyStates[2] = 8;
        } else if (keyStates[2] != 0) {
            keyStates[2]--;
        } else {
            keyStates[1] = 0;
        }
        frame: {
            if (nextState != screenId) {
                new StringBuffer().append("Exit state: ").append(screenId).toString();
                // state 41 first shows the loading icon for one frame
                if (!transitionShown && (0x20000000000L & 1L << nextState) != 0L) {
                    transitionShown = true;
                    // Anchor 24 is Graphics.TOP | RIGHT, which pins the icon's top-right corner at
                    // x 239.
                    graphics.drawImage(loadingIcon, 239, 1, 24);
                    // Breaking out skips the exit and entry handlers, the update and finishFrame
                    // for this frame. callSerially below still runs, so the transition completes
                    // next frame with transitionShown set.
                    break frame;
                }
                transitionShown = false;
                switch (screenId) {
                    case 1:
                        splashImage = null;
                        splashOverlay = null;
                        finishSplash();
                        reset(true);
                        break;
                    case 2:
                        introBackground = null;
                        introImage = null;
                        break;
                    case 4:
                        leavePlayMenu();
                        break;
                    case 5:
                        pendingText = null;
                        slotCounts[0] = 0;
                        clipOffset = 0;
                        break;
                    case 12:
                        saveConfig();
                        break;
                    case 14:
                        if (nextState == 59) {
                            prepareMatch();
                        }
                        break;
                    case 18:
                    case 19:
                        dialogLayout2 = null;
                        break;
                    case 20:
                        dialogLayout2 = null;
                        break;
                    case 24:
                    case 49:
                        pendingText = null;
                        slotCounts[1] = 0;
                        if (menuState == 0 && hintTimer != 3) {
                            initGraphics(true);
                            // Quitting (item 12) leaves the match unpaused, as its end does.
                            if (currentLayout[cursorPos] == 12) {
                                setMatchPaused(false);
                            }
                            // Inside case 24/49, state != 24 means this detour to 22 happens only
                            // when leaving 49.
                            if (isBusy && careerStage != 2 && screenId != 24) {
                                pushState(nextState);
                                nextState = 22;
                            }
                        }
                        break;
                    case 25:
                        saveConfig();
                        if ((gameMode & 0xf00) == 0) {
                            optionsImage = null;
                        }
                        break;
                    case 26:
                        loadProgress();
                        break;
                    case 27:
                        if (menuState == 0) {
                            if (backgroundStyle == 0) {
                                aimIndices[playerIndex] = 0;
                                break;
                            }
                            if (gameMode == 2048) {
                                if (4 == backgroundStyle) {
                                    try {
                                        // This holds the paint thread for 350 ms before sound 9
                                        // plays.
                                        Thread.sleep(350L);
                                    } catch (Exception e) {}
                                    MusicMidlet.requestPlay(9, false);
                                }
                                resultImage = null;
                                loadCupImage();
                            }
                        }
                        break;
                    case 30:
                        releaseBuffers();
                        break;
                    case 31:
                    case 32:
                        if (menuState == 0) {
                            // menuTargets holds 3 shorts per menu item, and the first of them is
                            // used as the return state.
                            returnState = menuItems[currentLayout[cursorPos] * 3];
                            aimIndices[playerIndex] = modeCode();
                            roundIndex = 0;
                        }
                        break;
                    case 33:
                        if (menuState == 0) {
                            resetTournament();
                        }
                        teamImage = null;
                        break;
                    case 34:
                        cupImage = null;
                        break;
                    case 39:
                        if (menuState == 0) {
                            int target;
                            if (!isBusy) {
                                target = keyMap[animFrame << 1];
                            } else if (careerStage != 1) {
                                target = 9;
                            } else {
                                target = 10;
                            }
                            // Until the user side has a squad, the choice goes to the user side.
                            // After that it goes to the CPU side.
                            if (teamInfo[playerIndex] == null) {
                                aimIndices[playerIndex] = target;
                                break;
                            }
                            aimIndices[awaySide] = target;
                        }
                        break;
                    case 42:
                        if (menuState == 0 && currentLayout[cursorPos] == 75) {
                            GameState.setPhase(3);
                        }
                        break;
                    case 44:
                        dialogLayout2 = null;
                        break;
                    case 45:
                        if (nextState == 59) {
                            prepareMatch();
                        }
                        break;
                    case 46:
                        setItemFlag(61, false);
                        if (menuState == 1) {
                            GameState.resetHistory(true);
                            prepareMatch();
                        }
                        break;
                    case 50: {
                        short item;
                        // Items 67, 68 and 0 leave this screen without processing any result.
                        if ((item = currentLayout[cursorPos]) != 67 && item != 68 && item != 0) {
                            stateStack = 0L;
                            if (isBusy && careerStage != 2) {
                                pushState(nextState);
                                nextState = 22;
                            }
                            if (gameMode == 4096) {
                                // Bit 0 of GameState.flags holds the winning side. Progress
                                // counts only when the user wins and the CPU side's progress
                                // equals the current round.
                                if ((unlockFlags & 4) == 0 && (GameState.flags & 1) == playerIndex
                                        && levelStates[awaySide] == roundIndex) {
                                    // Progress stops at round 31. Winning that round sets unlock
                                    // bit 4, and that bit blocks this branch from then on.
                                    if (roundIndex < 31) {
                                        roundIndex++;
                                    } else {
                                        unlockFlags |= 4;
                                    }
                                    baseBonus += 5;
                                    saveTable();
                                    // Both the original target and 55 are pushed so they follow
                                    // state 51.
                                    pushState(nextState);
                                    pushState(55);
                                    nextState = 51;
                                }
                            } else if ((gameMode & 0xf00) != 0) {
                                int savedRound = roundIndex;
                                byte savedFlags = 0;
                                int result;
                                if ((gameMode & 0x500) == 0 && (formatFlags & 1) == 0) {
                                    // knockout round: play every fixture and advance the winners
                                    savedFlags = formatFlags;
                                    int status = 0;
                                    // roundResults uses 8 bytes per fixture: [0] winning team or
                                    // -1, [1] result bits, [2]/[3] goals, [4]/[5] shootout,
                                    // [6]/[7] aggregates.
                                    roundResults = new byte[fixtureCount << 3];
                                    for (int fixture = 0; fixtureCount != fixture; fixture++) {
                                        int base = fixture << 3;
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        int winner = -1;
                                        if (playerFixture == fixture) {
                                            // The user's slot in the fixture pair is userSide (0
                                            // home, 1 away), and the opponent is read from the
                                            // cpuSide slot. All roundResults and standings indexes
                                            // below are offset by side the same way.
                                            byte opponent = fixtures[(playerFixture << 1) + awaySide];
                                            int userRow = userTeam * 3;
                                            int opponentRow = opponent * 3;
                                            roundResults[base + 2 + playerIndex] = (byte) GameState.scores[playerIndex];
                                            roundResults[base + 4 + playerIndex] = (byte) ((GameState.scores[2 + playerIndex] & 0xff)
                                                    + GameState.scores[4 + playerIndex]);
                                            // In this branch standings has 3 shorts per team: [0]
                                            // ties won, [1] goals scored as the home side, [2]
                                            // goals scored as the away side. Goals add up across
                                            // legs until the tie is won, so [1] + [2] is the
                                            // aggregate.
                                            entries[userRow + 1 + playerIndex] += (short) GameState.scores[playerIndex];
                                            roundResults[base + 2 + awaySide] = (byte) GameState.scores[awaySide];
                                            roundResults[base + 4 + awaySide] = (byte) ((GameState.scores[2 + awaySide] & 0xff)
                                                    + GameState.scores[4 + awaySide]);
                                            entries[opponentRow + 1 + awaySide] += (short) GameState.scores[awaySide];
                                            // With flag 4 (two legs) the tie is decided only when
                                            // flag 8 is also set. Otherwise no winner is chosen,
                                            // roundResults[base] stays -1 and both teams keep
                                            // their first-leg goals in standings.
                                            if ((formatFlags & 4) == 0 || (formatFlags & 8) != 0) {
                                                int winnerRow;
                                                if ((GameState.flags & 1) == playerIndex) {
                                                    winnerRow = userRow;
                                                    winner = userTeam;
                                                } else {
                                                    winnerRow = opponentRow;
                                                    winner = opponent;
                                                    status = 1;
                                                }
                                                roundResults[base + 1] = (byte) (GameState.flags & 0x30);
                                                roundResults[base + 6 + playerIndex] = (byte) (entries[userRow + 1]
                                                        + entries[userRow + 2]);
                                                // The aggregate bytes [6] and [7] must be written
                                                // before the winner's counters are zeroed below.
                                                // Swapping the order would record 0 for the side
                                                // that went through.
                                                roundResults[base + 6 + awaySide] = (byte) (entries[opponentRow + 1]
                                                        + entries[opponentRow + 2]);
                                                // Only the winner's row is touched. The loser's
                                                // counters keep their final values.
                                                entries[winnerRow]++;
                                                entries[winnerRow + 1] = 0;
                                                entries[winnerRow + 2] = 0;
                                            }
                                            addMatchRecords();
                                        } else {
                                            int[] score = new int[10];
                                            int homeRow = home * 3;
                                            int awayRow = away * 3;
                                            decodeMatch(home, away, score);
                                            roundResults[base + 2] = (byte) score[0];
                                            entries[homeRow + 1] += (short) score[0];
                                            roundResults[base + 3] = (byte) score[1];
                                            entries[awayRow + 2] += (short) score[1];
                                            if (isFlagsValid()) {
                                                // When decideTie returns -1, the tie is settled by
                                                // the same shootout as a drawn single match.
                                                if ((winner = compareTeams(homeRow, awayRow, null)) == -1) {
                                                    winner = 2;
                                                }
                                            } else if ((formatFlags & 4) == 0) {
                                                if (score[0] > score[1]) {
                                                    winner = 0;
                                                } else if (score[0] < score[1]) {
                                                    winner = 1;
                                                } else {
                                                    winner = 2;
                                                }
                                            }
                                            if (winner == 2) {
                                                // settle a draw by a shootout weighted by the teams' attribute sums
                                                int homeAttributes = teamList[home * 3 + 2];
                                                int awayAttributes = teamList[away * 3 + 2];
                                                int homeWeight = 5;
                                                int awayWeight = 5;
                                                for (int shift = 0; shift < 5; shift++) {
                                                    homeWeight += homeAttributes >> (shift << 2) & 0xf;
                                                    awayWeight += awayAttributes >> (shift << 2) & 0xf;
                                                }
                                                int pick = MathUtil.random(homeWeight + awayWeight);
                                                int loserGoals;
                                                // The shootout winner always gets one more than the
                                                // loser's count. When the loser has fewer than 4, a
                                                // random extra may be added. For example, a loser
                                                // count of 2 gives 3 or 4, and 6 gives exactly 7.
                                                int winnerGoals = (loserGoals = MathUtil.random(8)) + 1;
                                                if (loserGoals < 4) {
                                                    winnerGoals += MathUtil.random(2);
                                                }
                                                if (pick < homeWeight) {
                                                    score[3] = loserGoals;
                                                    score[2] = winnerGoals;
                                                } else {
                                                    score[2] = loserGoals;
                                                    score[3] = winnerGoals;
                                                }
                                                roundResults[base + 4] = (byte) score[2];
                                                roundResults[base + 5] = (byte) score[3];
                                                // Bit 0x10 marks a shootout result. Bit 0 picks away
                                                // (1) or home (0), which the winner & 1 test below
                                                // relies on.
                                                if (score[2] > score[3]) {
                                                    winner = 16;
                                                } else {
                                                    winner = 17;
                                                }
                                            }
                                            if (winner != -1) {
                                                roundResults[base + 6] = (byte) (entries[homeRow + 1] + entries[homeRow + 2]);
                                                roundResults[base + 7] = (byte) (entries[awayRow + 1] + entries[awayRow + 2]);
                                                // Only the 0x30 bits are kept in byte [1], as for
                                                // the user's fixture. Byte [0] gets the winning team
                                                // index once the bit test below has replaced the
                                                // code.
                                                roundResults[base + 1] = (byte) (winner & 0x30);
                                                int winnerRow;
                                                if ((winner & 1) == 0) {
                                                    winner = home;
                                                    winnerRow = homeRow;
                                                } else {
                                                    winner = away;
                                                    winnerRow = awayRow;
                                                }
                                                entries[winnerRow]++;
                                                entries[winnerRow + 1] = 0;
                                                entries[winnerRow + 2] = 0;
                                            }
                                            addScorers(score, home, away);
                                        }
                                        roundResults[base] = (byte) winner;
                                    }
                                    // status 0 means play goes on, 1 means the user lost its tie,
                                    // and 2 means the user came through the last round. The
                                    // bracket is advanced only while the user is still in.
                                    if (status == 0) {
                                        advanceRound(true);
                                        if (roundIndex == totalRounds) {
                                            status = 2;
                                        }
                                    }
                                    sortPlayerRecords();
                                    compactPlayerRecords(false);
                                    result = status;
                                } else {
                                    // league or group round: play every fixture and update the table
                                    roundResults = new byte[fixtureCount << 3];
                                    for (int fixture = 0; fixtureCount != fixture; fixture++) {
                                        int base = fixture << 3;
                                        byte home = fixtures[fixture << 1];
                                        byte away = fixtures[(fixture << 1) + 1];
                                        roundResults[base] = -1;
                                        if (playerFixture == fixture) {
                                            roundResults[base + 2] = (byte) GameState.scores[0];
                                            roundResults[base + 3] = (byte) GameState.scores[1];
                                            // League and group standings use 7 shorts per team
                                            // (index * 7), not the 3 used in knockout rounds.
                                            updateEntries(home * 7, away * 7, (short) GameState.scores[0], (short) GameState.scores[1]);
                                            addMatchRecords();
                                            if ((formatFlags & 2) != 0) {
                                                addHeadToHead(home, away, (short) GameState.scores[0], (short) GameState.scores[1]);
                                            }
                                        } else {
                                            int[] score = new int[10];
                                            decodeMatch(home, away, score);
                                            roundResults[base + 2] = (byte) score[0];
                                            roundResults[base + 3] = (byte) score[1];
                                            updateEntries(home * 7, away * 7, (short) score[0], (short) score[1]);
                                            addScorers(score, home, away);
                                            if ((formatFlags & 2) != 0) {
                                                addHeadToHead(home, away, (short) score[0], (short) score[1]);
                                            }
                                        }
                                    }
                                    int status = 0;
                                    if ((formatFlags & 1) != 0) {
                                        // Teams are grouped in fours, each sorted within its own
                                        // 4-entry range. For example, 32 teams give 8 groups
                                        // starting at 0, 4, … 28.
                                        int groups = tableSize >> 2;
                                        for (int group = 0; groups != group; group++) {
                                            int first = group << 2;
                                            computeOrder(first, first + 4);
                                        }
                                        // This rounds the user's index down to the first team of
                                        // its group, so userTeam 9 gives 8.
                                        int groupFirst = userTeam >> 2 << 2;
                                        // round still holds the round just played, so this test
                                        // fires after the last group round. The user is out unless
                                        // it sits in one of the first two sorted slots of its
                                        // group.
                                        if (roundIndex == groupRounds - 1 && bracket[groupFirst] != userTeam
                                                && bracket[groupFirst + 1] != userTeam) {
                                            status = 1;
                                        }
                                    } else {
                                        computeOrder(0, tableSize);
                                    }
                                    if (status == 0) {
                                        if ((gameMode & 0x100) != 0 && (formatFlags & 4) != 0) {
                                            // This flips bit 8 and leaves the other bits alone.
                                            // For example, 0x0C becomes 0x04 and 0x04 becomes
                                            // 0x0C, so the legs alternate each round.
                                            formatFlags = (byte) (formatFlags & ~8 | formatFlags & 8 ^ 8);
                                        }
                                        // At season end, first place wins outright. For 1024 this
                                        // holds only once upperLeague is set. Without upperLeague,
                                        // first or second place sets leagueChange; with upperLeague, the
                                        // last two slots (14, 15) set it. For 1024 neither case
                                        // sets status.
                                        if (++roundIndex == totalRounds) {
                                            if (bracket[0] == userTeam && (gameMode != 1024 || upperLeague)) {
                                                status = 2;
                                            } else if (gameMode == 1024) {
                                                if (!upperLeague && (bracket[0] == userTeam || bracket[1] == userTeam)
                                                        || upperLeague && (bracket[15] == userTeam || bracket[14] == userTeam)) {
                                                    leagueChange = true;
                                                }
                                            } else {
                                                status = 1;
                                            }
                                        }
                                    }
                                    sortPlayerRecords();
                                    compactPlayerRecords(false);
                                    result = status;
                                }
                                if (result != 0) {
                                    competitionOver = true;
                                    clearSaves(false);
                                }
                                if (result == 1) {
                                    nextState = 53;
                                }
                                // For result 1 the screens run 55 then 53. For result 2 they run
                                // 51, then 55, then the original target. For result 0 they run 55
                                // then the original target.
                                pushState(nextState);
                                nextState = 55;
                                if (result != 1) {
                                    if (result == 0) {
                                        // save the running tournament
                                        int extraCount;
                                        if (playerRecords == null) {
                                            extraCount = 0;
                                        } else {
                                            extraCount = playerRecords.length;
                                        }
                                        // The header is 4 bytes, then 2 bytes per entry, then a
                                        // count byte and 4 bytes per extra value. For example, 16
                                        // entries and no extra data give 4 + 32 + 1 = 37.
                                        int headerSize = 4 + (listLimit << 1) + 1 + (extraCount << 2);
                                        int total;
                                        int slotBit;
                                        String recordName;
                                        if (gameMode == 256) {
                                            total = headerSize + tableSize * 6;
                                            slotBit = 1;
                                            recordName = "lg";
                                        } else if (gameMode == 1024) {
                                            // Each team takes 8 bytes here: a 2-byte id plus the 6
                                            // bytes reserved for its standings. The extra 1 is the
                                            // upperLeague marker byte.
                                            total = headerSize + ((tableSize << 3) + 1);
                                            slotBit = 4;
                                            recordName = "sc";
                                        } else {
                                            if ((formatFlags & 1) != 0) {
                                                if ((formatFlags & 2) != 0) {
                                                    headerSize += headToHead.length;
                                                }
                                                total = headerSize + tableSize * 6;
                                            } else {
                                                if ((formatFlags & 0x20) != 0) {
                                                    headerSize += bracket.length;
                                                }
                                                // Each entry stores its three standings values as
                                                // single bytes, so values above 127 do not survive
                                                // the round trip.
                                                total = headerSize + listLimit * 3;
                                            }
                                            if (gameMode == 512) {
                                                slotBit = 2;
                                                recordName = "cup";
                                            } else {
                                                slotBit = 8;
                                                recordName = "uefa";
                                            }
                                        }
                                        byte[] data = new byte[total];
                                        int pos = 0;
                                        // The high nibble holds gameMode and the low part holds
                                        // settings[2]. settings[2] is read back from config as 2
                                        // bits (0..3), so it never reaches the high nibble.
                                        data[pos++] = (byte) (((backgroundStyle & 0xf) << 4) + statusFlags[2]);
                                        data[pos++] = (byte) roundIndex;
                                        data[pos++] = formatFlags;
                                        data[pos++] = (byte) userTeam;
                                        for (int entry = 0; listLimit != entry; entry++) {
                                            int row = entry * 3;
                                            // Only the low 16 bits of each record's first value
                                            // are written.
                                            data[pos++] = (byte) (teamList[row] >> 8);
                                            data[pos++] = (byte) teamList[row];
                                        }
                                        int end;
                                        if (gameMode == 256) {
                                            end = writeEntries(data, pos);
                                            leagueSize = total;
                                        } else if (gameMode == 1024) {
                                            int offset = pos;
                                            for (int team = 0; tableSize != team; team++) {
                                                data[offset++] = (byte) (fixtureOrder[team] >> 8);
                                                data[offset++] = (byte) fixtureOrder[team];
                                            }
                                            if (upperLeague) {
                                                // The marker is 15 when upperLeague is set and 0
                                                // otherwise.
                                                data[offset++] = 15;
                                            } else {
                                                data[offset++] = 0;
                                            }
                                            end = writeEntries(data, offset);
                                            specialCupSize = total;
                                        } else {
                                            int offset = pos;
                                            int groupEnd;
                                            if ((formatFlags & 1) != 0) {
                                                if ((formatFlags & 3) == 3) {
                                                    for (int index = 0; index < headToHead.length; index++) {
                                                        data[offset++] = headToHead[index];
                                                    }
                                                }
                                                groupEnd = writeEntries(data, offset);
                                            } else {
                                                if ((formatFlags & 0x20) != 0) {
                                                    for (int index = 0; index < bracket.length; index++) {
                                                        data[offset++] = bracket[index];
                                                    }
                                                }
                                                for (int entry = 0; listLimit != entry; entry++) {
                                                    int row = entry * 3;
                                                    data[offset++] = (byte) entries[row];
                                                    data[offset++] = (byte) entries[row + 1];
                                                    data[offset++] = (byte) entries[row + 2];
                                                }
                                                groupEnd = offset;
                                            }
                                            end = groupEnd;
                                            if (gameMode == 512) {
                                                cupSize = total;
                                            } else {
                                                uefaSize = total;
                                            }
                                        }
                                        // The extra count is written in one byte, so it must stay
                                        // below 256 for the record to read back. Values follow
                                        // big-endian, 4 bytes each.
                                        data[end++] = (byte) extraCount;
                                        for (int index = 0; extraCount != index; index++) {
                                            data[end++] = (byte) (playerRecords[index] >> 24);
                                            data[end++] = (byte) (playerRecords[index] >> 16);
                                            data[end++] = (byte) (playerRecords[index] >> 8);
                                            data[end++] = (byte) playerRecords[index];
                                        }
                                        // Each competition has its own slot bit and record: 1
                                        // "lg", 2 "cup", 4 "sc", 8 "uefa". The matching size field
                                        // is the one read back from config bytes 11–18 at startup.
                                        saveFlags |= slotBit;
                                        saveRecord(recordName, data, total);
                                        saveConfig();
                                        // The flags captured before the knockout loop are put back
                                        // in memory once the record is saved. The saved copy keeps
                                        // the updated flags. savedFlags is only meaningful in this
                                        // knockout case.
                                        if ((gameMode & 0xa00) != 0 && (formatFlags & 1) == 0) {
                                            formatFlags = savedFlags;
                                        }
                                        // The record keeps the advanced round, but memory goes
                                        // back to the round just played. The exception is 1024 at
                                        // season end, where round stays at totalRounds.
                                        if (gameMode != 1024 || roundIndex < totalRounds) {
                                            roundIndex = savedRound;
                                        }
                                    } else {
                                        pushState(nextState);
                                        nextState = 51;
                                    }
                                    int oldUnlocks = unlockFlags;
                                    boolean newTrophy = false;
                                    if (competitionOver) {
                                        boolean champion;
                                        if ((gameMode & 0x500) != 0) {
                                            champion = bracket[0] == userTeam;
                                        } else {
                                            // A knockout champion has won every round after the
                                            // first roundOffset ones. For example, roundCount 7
                                            // with roundOffset 3 needs 4 ties won.
                                            champion = entries[userTeam * 3] == totalRounds - groupRounds;
                                        }
                                        if (champion) {
                                            // The first title on settings[2] == 2 sets unlock bit
                                            // 1 and forces settings[3] to 4. Startup reapplies
                                            // both from the stored flags.
                                            if ((unlockFlags & 1) == 0 && statusFlags[2] == 2) {
                                                unlockFlags |= 1;
                                                statusFlags[3] = 4;
                                                newTrophy = true;
                                            }
                                            returnState = 81;
                                        }
                                    } else if (gameMode == 1024 && leagueChange) {
                                        if (!upperLeague) {
                                            returnState = 81;
                                        } else {
                                            returnState = 384;
                                        }
                                        pushState(nextState);
                                        nextState = 51;
                                    }
                                    if (unlockFlags != oldUnlocks) {
                                        pushState(nextState);
                                        nextState = 52;
                                        clearBuffer(1);
                                        appendString(1, 6);
                                        appendChar(1, 0);
                                        if (newTrophy) {
                                            appendString(1, 8);
                                            appendChar(1, 0);
                                        }
                                    }
                                }
                            } else {
                                boolean newTrophy = false;
                                if (!isBusy) {
                                    int oldUnlocks = unlockFlags;
                                    // A first single-match win against the CPU sets unlock bit 2
                                    // and clears menu flags 81 and 85. Startup does the same when
                                    // the stored bit is present.
                                    if ((unlockFlags & 2) == 0 && GameState.scores[playerIndex] > GameState.scores[awaySide]) {
                                        unlockFlags |= 2;
                                        newTrophy = true;
                                        setItemFlag(81, false);
                                        setItemFlag(85, false);
                                    }
                                    if (unlockFlags != oldUnlocks) {
                                        if (stateStack == 0L) {
                                            pushState(nextState);
                                            nextState = 55;
                                        }
                                        pushState(nextState);
                                        nextState = 52;
                                        returnState = 81;
                                        clearBuffer(1);
                                        appendString(1, 6);
                                        appendChar(1, 0);
                                        if (newTrophy) {
                                            appendString(1, 7);
                                            appendChar(1, 0);
                                        }
                                    }
                                }
                            }
                            initGraphics(false);
                        }
                        break;
                    }
                    case 51:
                        teamImage = null;
                        clearBuffer(1);
                        break;
                    case 52:
                        clearBuffer(1);
                        break;
                    case 53:
                        if (currentLayout[cursorPos] == 73) {
                            resetTournament();
                            int slot;
                            if (upperLeague) {
                                slot = 14;
                            } else {
                                slot = 0;
                            }
                            byte first = bracket[slot];
                            byte second = bracket[slot + 1];
                            if (leagueChange) {
                                upperLeague = !upperLeague;
                            }
                            openResource("/o");
                            loadBlock(0, 23180);
                            closeResource();
                            int row = 0;
                            for (int team = 0; team < tableSize; team++) {
                                int previous = teamList[row];
                                // When leagueChange is true, every team except the two taken from the
                                // bracket slots is replaced. Otherwise only those two are
                                // replaced. row advances 3 per team on both paths, so it always
                                // equals team * 3.
                                if (leagueChange ^ (first == team || second == team)) {
                                    int id = fixtureOrder[team];
                                    teamList[row++] = id;
                                    teamList[row++] = dataBuffer[id] & 0xff;
                                    teamList[row++] = (dataBuffer[id + 113] & 0xff) << 16
                                            | (dataBuffer[id + 113 + 1] & 0xff) << 8 | dataBuffer[id + 113 + 2] & 0xff;
                                    nameTable[team] = readUtfString(id);
                                    // The replaced slot's id becomes the id of the record it
                                    // displaced.
                                    fixtureOrder[team] = previous;
                                } else {
                                    row += 3;
                                }
                                bracket[team] = (byte) team;
                            }
                            releaseBuffers();
                            roundIndex = 0;
                            // 112 shorts is 16 teams of 7, the league layout.
                            entries = new short[112];
                            leagueChange = false;
                            playerRecords = null;
                        }
                        break;
                    case 59:
                        if (menuState == 1) {
                            if (gameMode == 32 && GameState.loaded) {
                                GameState.setPhase(11);
                                GameState.loaded = false;
                                break;
                            }
                            if (gameMode == 64) {
                                frameTick = savedFrame;
                                break;
                            }
                            if (gameMode == 4) {
                                GameState.resetPieces(false, true);
                                break;
                            }
                            if (gameMode == 16) {
                                GameState.startLesson();
                            }
                            break;
                        }
                        if (currentLayout[cursorPos] == 62) {
                            GameState.startReplay(false);
                        }
                        break;
                    case 60:
                        // Presses still pending from this state are dropped so they do not carry
                        // into the next one.
                        keyStates[4] = 0;
                        MusicMidlet.requestStop();
                        break;
                    case 63: {
                        // The glyph library is read while leaving state 63, inside this paint
                        // call, so the frame waits for it. If reading fails, the remaining glyph
                        // slots stay null and the other text tables below still load.
                        graphics.setColor(0);
                        String path = "/characterLib.bin";
                        InputStream stream = null;
                        int glyphCount = 0;
                        loadStep = 0;
                        try {
                            stream = MusicMidlet.instance.getClass().getResourceAsStream(path);
                            glyphs = new byte[614][];
                            new StringBuffer().append("available is :").append(stream.available()).toString();
                            for (int glyph = 0; glyph < 614; glyph++) {
                                // Each count is built from two reads as (a << 4) + b, so 1 and 2
                                // give 18. A glyph holds both counts, then 3 bytes per point for
                                // the first list and then the second. Counts of 2 and 1 give 2 + 9
                                // = 11 bytes.
                                int firstCount = (readNibble(stream) << 4) + readNibble(stream);
                                int secondCount = (readNibble(stream) << 4) + readNibble(stream);
                                glyphs[glyph] = new byte[2 + 3 * (firstCount + secondCount)];
                                // Counts are stored as signed bytes, so any count above 127 reads
                                // back negative.
                                glyphs[glyph][0] = (byte) firstCount;
                                glyphs[glyph][1] = (byte) secondCount;
                                for (int point = 0; point < firstCount; point++) {
                                    glyphs[glyph][2 + point * 3] = readNibble(stream);
                                    glyphs[glyph][2 + point * 3 + 1] = readNibble(stream);
                                    glyphs[glyph][2 + point * 3 + 2] = readNibble(stream);
                                }
                                for (int point = 0; point < secondCount; point++) {
                                    glyphs[glyph][2 + firstCount * 3 + point * 3] = readNibble(stream);
                                    glyphs[glyph][2 + firstCount * 3 + point * 3 + 1] = readNibble(stream);
                                    glyphs[glyph][2 + firstCount * 3 + point * 3 + 2] = readNibble(stream);
                                }
                                glyphCount++;
                            }
                            new StringBuffer().append("characterLib.bin loading over....totalNum is :")
                                    .append(glyphCount).toString();
                        } catch (Exception e) {
                            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ")
                                    .append(e.toString()).toString());
                        } finally {
                            try {
                                if (stream != null) {
                                    stream.close();
                                }
                            } catch (Exception e) {
                                System.out.println(new StringBuffer().append("characterLib.bin loading over....")
                                        .append(e.toString()).toString());
                            }
                        }
                        loadCharacterLibrary("/drawTextLinesIndex.bin");
                        loadCharacterLib("/gp_characterLib.bin");
                        loadStringIndex("/gp_drawTextLinesIndex.bin");
                        loadCharacterLib2("/tc_characterLib.bin");
                        loadStringIndex2("/tc_drawTextLinesIndex.bin");
                        loadAchievements();
                        pendingText = null;
                        slotCounts[0] = 0;
                        break;
                    }
                    case 64:
                        clearBuffer(0);
                        break;
                    case 65:
                        if (GameState.currentState != -1) {
                            prepareMatch();
                        }
                        break;
                    case 66:
                        if (GameState.challengeIndex < GameState.challengeCount - 1) {
                            prepareMatch();
                        }
                        break;
                    case 69:
                        if (currentLayout[cursorPos] != 71 && currentLayout[cursorPos] != 72) {
                            break;
                        }
                        stateStack = 0L;
                        break;
                    case 70:
                    case 71:
                        releaseBuffers();
                        statsTable = null;
                        break;
                    case 72:
                        if (menuState == 0) {
                            initGraphics(true);
                            stateStack = 0L;
                        }
                        break;
                    case 73:
                        teamImage = null;
                        break;
                    case 77:
                        if (menuState == 1) {
                            cachedPlayers = null;
                        }
                        break;
                    case 78:
                        cachedPanel = null;
                        break;
                    case 79:
                        menuLabels = null;
                        break;
                    case 81:
                        menuLabels = null;
                        break;
                    case 82:
                        if (rightSoftKey == -1) {
                            initGraphics(false);
                            overlayActive = false;
                        }
                        break;
                    case 83:
                        clear();
                        break;
                    case 86:
                        if (bannerTop != null || bannerBottom != null || bannerLeft != null) {
                            bannerTop = null;
                            bannerBottom = null;
                            bannerLeft = null;
                            bannerRight = null;
                        }
                        System.gc();
                        break;
                    default:
                        break;
                }
                hintTimer = screenId;
                new StringBuffer().append("Enter state: ").append(nextState).toString();
                switch (screenId = nextState) {
                    case 0:
                        stateStack = 0L;
                        currentLayout = actionSequences[0];
                        initList(-1);
                        if (cupMode) {
                            cursorPos = 1;
                        } else {
                            cursorPos = 0;
                        }
                        rightSoftKey = -1;
                        break;
                    case 1: {
                        openResource("/0");
                        splashImage = loadImage(0, 360);
                        splashOverlay = loadImage(360, 681);
                        releaseBuffers();
                        byte[] config;
                        // The first 4 config bytes, read big-endian, must equal the hash of the
                        // MIDlet-Version property, or the stored config is discarded. When they
                        // match, loadRecord must return at least 21 bytes.
                        if (midlet.getAppProperty("MIDlet-Version").hashCode() != (((config = openRecordBytes("cnf"))[0] & 0xff)
                                << 24) + ((config[1] & 0xff) << 16) + ((config[2] & 0xff) << 8) + (config[3] & 0xff)) {
                            // stored config belongs to another version
                            saveFlags &= ~0x10;
                            deleteRecord("fgc");
                            deleteRecord("fkc");
                            clearSaves(true);
                        } else {
                            gameMode2 = config[4];
                            // config[6] packs three fields: bit 1 is settings[6], bits 2–3 are
                            // settings[2] and bits 4–5 are settings[0]. For example, 0x26 gives 1,
                            // 1 and 2.
                            statusFlags[6] = config[6] >> 1 & 1;
                            statusFlags[2] = config[6] >> 2 & 3;
                            statusFlags[0] = config[6] >> 4 & 3;
                            currentMode = config[7];
                            saveRound = config[8];
                            unlockFlags = config[9] & 0xff;
                            saveFlags = config[10];
                            // Four 16-bit big-endian record sizes follow, for cup, league, sc and
                            // uefa, then a 16-bit counter at bytes 19–20.
                            cupSize = ((config[11] & 0xff) << 8) + (config[12] & 0xff);
                            leagueSize = ((config[13] & 0xff) << 8) + (config[14] & 0xff);
                            specialCupSize = ((config[15] & 0xff) << 8) + (config[16] & 0xff);
                            uefaSize = ((config[17] & 0xff) << 8) + (config[18] & 0xff);
                            checksum = (short) (((config[19] & 0xff) << 8) + (config[20] & 0xff));
                            // Stored unlocks are reapplied only outside two-player mode.
                            if (!isBusy) {
                                if ((unlockFlags & 1) != 0) {
                                    statusFlags[3] = 4;
                                }
                                if ((unlockFlags & 2) != 0) {
                                    setItemFlag(81, false);
                                    setItemFlag(85, false);
                                }
                            }
                        }
                        blinkTimer = -1;
                        // The splash stays for 1500 ms from the current frame time.
                        splashEndTime = endTime + 1500L;
                        layoutY = layoutHeights[2];
                        // tallScreen is true only when layoutY is below 239. The table value 259
                        // gives 559 - 259 = 300, so tallScreen starts false.
                        if (559 - layoutY > 320) {
                            tallScreen = true;
                            break;
                        }
                        tallScreen = false;
                        break;
                    }
                    case 2:
                        MusicMidlet.requestPlay(8, false);
                        break;
                    case 3:
                        if (4 == backgroundStyle) {
                            MusicMidlet.requestStop();
                        }
                        stateStack = 0L;
                        if (upSell) {
                            if (isBusy) {
                                currentLayout = actionSequences[4];
                            } else {
                                currentLayout = actionSequences[3];
                            }
                        } else if (isBusy && careerStage != 2) {
                            currentLayout = actionSequences[2];
                        } else {
                            currentLayout = actionSequences[1];
                        }
                        initList(90);
                        applyItemLevel(26, (byte) 8, 25);
                        rightSoftKey = -1;
                        resetState();
                        break;
                    case 4:
                        resetState();
                        applyItemLevel(23, (byte) 1, 25);
                        applyItemLevel(24, (byte) 2, 25);
                        applyItemLevel(25, (byte) 4, 25);
                        applyItemLevel(87, (byte) 32, 75);
                        currentLayout = actionSequences[5];
                        initList(90);
                        clearBuffer(0);
                        // The menuIndex < menuItemCount test keeps a leftover index from reading
                        // past the new item list.
                        if (cursorPos < itemCount && (currentLayout[cursorPos] == 87 || currentLayout[cursorPos] == 105)) {
                            if (currentLayout[cursorPos] == 89) {
                                clearBuffer(0);
                                appendString(0, eventTable[22]);
                            } else {
                                clearBuffer(0);
                                appendString(0, eventTable[24]);
                            }
                            textHeight = bufferHeight(0) + 10;
                        } else {
                            clearBuffer(0);
                        }
                        rightSoftKey = 3;
                        break;
                    case 5:
                        enterKickOffLoad();
                        break;
                    case 7:
                        currentLayout = actionSequences[6];
                        initList(90);
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        break;
                    case 11:
                        initRoundEndScreen();
                        break;
                    case 12:
                        initCompetitionEndScreen();
                        break;
                    case 14:
                        initSaveScreen();
                        break;
                    case 15:
                        initNoticeScreen();
                        break;
                    case 16:
                        initNoticeScreen();
                        break;
                    case 17:
                        initNoticeScreen();
                        break;
                    case 18:
                        initTextScreen();
                        break;
                    case 19:
                        initTextScreen();
                        break;
                    case 20:
                        dialogLayout2 = new int[7];
                        layoutText(0, teamStringIds[cursorPos], 55, 68, 0, false);
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        break;
                    case 21:
                        animationStep = 3;
                        cursorPos = 0;
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        break;
                    case 22:
                        enterBuyScreen();
                        break;
                    case 23:
                        enterBuyScreen();
                        break;
                    case 24:
                        enterQuitQuestion();
                        break;
                    case 25:
                        // The options image is loaded only when competition is 128 or less.
                        // Leaving 25 drops it only when no 0xf00 bits are set.
                        if (gameMode > 128) {
                            currentLayout = actionSequences[8];
                        } else {
                            currentLayout = actionSequences[7];
                            openResource("/k");
                            optionsImage = loadImage(0, 4545);
                            releaseBuffers();
                        }
                        initList(90);
                        rightSoftKey = 3;
                        leftSoftKey = 293;
                        break;
                    case 26:
                        setupStage();
                        break;
                    case 27:
                        resetStage();
                        break;
                    case 28:
                        blinkTimer = 15;
                        break;
                    case 29:
                        selectIconByMode();
                        currentLayout = actionSequences[37];
                        initList(90);
                        rightSoftKey = 3;
                        break;
                    case 30:
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        // The team and squad tables stay loaded for this screen. Leaving state 30
                        // calls closePack.
                        openResource("/o");
                        loadBlock(0, 23180);
                        closeResource();
                        openResource("/p");
                        loadSecondBlock(0, 32694);
                        closeResource();
                        break;
                    case 31:
                        prepareMenu();
                        break;
                    case 32:
                        prepareMenu();
                        break;
                    case 33:
                        initTournamentDraw();
                        break;
                    case 34:
                        leftSoftKey = 293;
                        rightSoftKey = 3;
                        openResource("/k");
                        cupImage = loadImage(20999, 2506);
                        releaseBuffers();
                        break;
                    case 35:
                        scrollToSelection();
                        break;
                    case 36:
                        cursorPos = 0;
                        // This is the first team of the user's group of four, so userTeam 9 gives
                        // 8.
                        scrollStart = userTeam >> 2 << 2;
                        leftSoftKey = 293;
                        rightSoftKey = 3;
                        loadNames();
                        break;
                    case 37:
                        initFixturesScreen();
                        break;
                    case 39:
                        initGridSelect();
                        break;
                    case 40:
                        initListScroll();
                        break;
                    case 41:
                        loadKitImages();
                        break;
                    case 42:
                        enterPreMatchMenu();
                        break;
                    case 43:
                        cursorPos = 0;
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        scrollStart = 0;
                        scrollEnd = 14;
                        swapSlot = -1;
                        highlightColor = 14483473;
                        break;
                    case 44:
                        initFormationMenu();
                        break;
                    case 45:
                        if (hintTimer == 59) {
                            setMatchPaused(true);
                        }
                        currentLayout = actionSequences[23];
                        initList(90);
                        rightSoftKey = 3;
                        break;
                    case 46:
                        enterIntervalMenu();
                        break;
                    case 47:
                        checkWinCondition();
                        break;
                    case 48:
                        enterMatchScorers();
                        break;
                    case 49:
                        enterQuitQuestion();
                        break;
                    case 50:
                        enterAfterMatchMenu();
                        break;
                    case 51:
                        enterTrophyScreen();
                        break;
                    case 52:
                        enterUnlockScreen();
                        break;
                    case 53:
                        enterSeasonEnd();
                        break;
                    case 55:
                        blinkTimer = 15;
                        loadCupImage();
                        break;
                    case 56:
                        enterRecordsMenu();
                        break;
                    case 57:
                        enterResetQuestion();
                        break;
                    case 58:
                        resetGameData();
                        break;
                    case 59:
                        enterPauseMenu();
                        break;
                    case 60:
                        enterMatch();
                        break;
                    case 61:
                        enterReplay();
                        break;
                    case 62:
                        saveConfig();
                        break;
                    case 63:
                        initDisclaimer();
                        break;
                    case 64:
                        enterChallengeMenu();
                        break;
                    case 65:
                        enterTakerSelect();
                        break;
                    case 66:
                        leaveGame();
                        break;
                    case 67:
                        enterResultsState();
                        break;
                    case 68:
                        insertScore();
                        break;
                    case 69:
                        enterRankingState();
                        break;
                    case 70:
                        startRanking();
                        break;
                    case 71:
                        startRanking();
                        break;
                    case 72:
                        enterEndMatchQuestion();
                        break;
                    case 73:
                        resetSelection2();
                        break;
                    case 74:
                        textHeight = stringHeight(99) + 10;
                        leftSoftKey = 293;
                        rightSoftKey = 3;
                        break;
                    case 75:
                        enterEditor();
                        break;
                    case 76:
                        enterScroll();
                        break;
                    case 77:
                        initPlayerSetup();
                        break;
                    case 78:
                        initNameEntry();
                        break;
                    case 79:
                        initLevelNames();
                        break;
                    case 80:
                        currentLayout = actionSequences[54];
                        initList(90);
                        leftSoftKey = -1;
                        rightSoftKey = 3;
                        break;
                    case 81:
                        initAimMenu();
                        break;
                    case 82:
                        initResultScreen();
                        break;
                    case 83:
                        init();
                        break;
                    case 84:
                        initMenuState();
                        break;
                    case 85:
                        loadAssets();
                        break;
                    case 86:
                        initAchievementImages();
                        break;
                    default:
                        break;
                }
                // Exit handlers read exitCode (0 or 1) as set while the state ran. It goes back to
                // -1 on every entry, so a state that never sets it reads no stale choice.
                menuState = -1;
            }
            switch (screenId) {
                case 0:
                    updateSoundMenu();
                    break;
                case 1:
                    updateSplash();
                    break;
                case 2:
                    updateIntro();
                    break;
                case 3:
                    updateMainMenu();
                    break;
                case 4:
                    updatePlayMenu();
                    break;
                case 5:
                    updateKickOffLoad();
                    break;
                case 7:
                    updateCompetitionsMenu();
                    break;
                case 11:
                    updateRoundEndScreen();
                    break;
                case 12:
                    updateCompetitionEndScreen();
                    break;
                case 14:
                    updateSaveScreen();
                    break;
                case 15:
                case 16:
                case 17:
                    updateNoticeScreen();
                    break;
                case 18:
                case 19:
                    updateMenuScreen();
                    break;
                case 20:
                    updateManualScreen();
                    break;
                case 21:
                    updateCreditsScreen();
                    break;
                case 22:
                case 23:
                    updateBuyScreen();
                    break;
                case 24:
                case 49:
                    updateQuitQuestion();
                    break;
                case 25:
                    updateMatchOptions();
                    break;
                case 26:
                    drawOverlay();
                    break;
                case 27:
                    drawSlideTransition();
                    break;
                case 28:
                    updateDrawDelay();
                    break;
                case 29:
                    updateTextScreen();
                    break;
                case 30:
                    updateScorersScreen();
                    break;
                case 31:
                case 32:
                    drawSelectScreen();
                    break;
                case 33:
                    drawTitle2();
                    break;
                case 34:
                    drawProgressPanel();
                    break;
                case 35:
                    drawListScreen();
                    break;
                case 36:
                    updateGroupDraw();
                    break;
                case 37:
                    updateFixturesScreen();
                    break;
                case 39:
                    updateGridScreen();
                    break;
                case 40:
                    updateListScreen();
                    break;
                case 41:
                    updateKitScreen();
                    break;
                case 42:
                    updatePreMatchMenu();
                    break;
                case 43:
                    updateLineup();
                    break;
                case 44:
                    updateFormationMenu();
                    break;
                case 45:
                    updateHelpMenu();
                    break;
                case 46:
                    updateIntervalMenu();
                    break;
                case 47:
                    drawScoreBoard();
                    break;
                case 48:
                    updateMatchScorers();
                    break;
                case 50:
                    updateAfterMatchMenu();
                    break;
                case 51:
                    updateTrophyScreen();
                    break;
                case 52:
                    updateUnlockScreen();
                    break;
                case 53:
                    updateSeasonEnd();
                    break;
                case 55:
                    updateSaveNotice();
                    break;
                case 56:
                    updateRecordsMenu();
                    break;
                case 57:
                    updateResetQuestion();
                    break;
                case 58:
                    updateResetNotice();
                    break;
                case 59:
                    updatePauseMenu();
                    break;
                case 60:
                    updateMatch();
                    break;
                case 61:
                    updateReplay();
                    break;
                case 62:
                    midlet.notifyDestroyed();
                    break;
                case 63:
                    drawDisclaimer();
                    break;
                case 64:
                    updateChallengeMenu();
                    break;
                case 65:
                    updateTakerSelect();
                    break;
                case 66:
                    drawStatsScreen();
                    break;
                case 67:
                    drawResultMenu();
                    break;
                case 68:
                    drawNameEntry();
                    break;
                case 69:
                    drawRanking();
                    break;
                case 70:
                case 71:
                    drawHighScores();
                    break;
                case 72:
                    updateEndMatchQuestion();
                    break;
                case 73:
                    drawOptionsScreen();
                    break;
                case 74:
                    updateDemoMessage();
                    break;
                case 75:
                    handleEditorInput();
                    break;
                case 76:
                    handleAction();
                    break;
                case 77:
                    updatePlayerSetup();
                    break;
                case 78:
                    updateNameEntry();
                    break;
                case 79:
                    updateLevelSelect2();
                    break;
                case 80:
                    updateMessageScreen();
                    break;
                case 81:
                    updateAimMenu();
                    break;
                case 82:
                    updateResultScreen2();
                    break;
                case 83:
                    runIntroStep();
                    break;
                case 84:
                    paintTitleMenu();
                    break;
                case 85:
                    paintExitScreen();
                    break;
                case 86:
                    paintAchievements();
                    break;
                default:
                    break;
            }
            if (achievementActive) {
                paintHonor(graphics, honorFrame, honorIndex);
            }
            finishFrame();
        }
        // callSerially queues this object's run() after the current paint. It runs every frame,
        // including the transition frame, which keeps the loop going.
        MusicMidlet.display.callSerially(this);
        // a long gap between frames during a match means the app was suspended
        if (screenId == 60 && System.currentTimeMillis() - lastPaintTime > 1500L) {
            // Calling hideNotify then showNotify stops sound, marks the match interrupted, clears
            // held keys and forces a repaint.
            hideNotify();
            showNotify();
        }
        // This is updated on every frame, so the gap checked above is the time since the previous
        // paint.
        lastPaintTime = System.currentTimeMillis();
    }

    public final void hideNotify() {
        MusicMidlet.requestStop();
        // Only the match state (60) and the state 5 screen record the interruption. All other
        // states just lose their sound.
        if (screenId == 60) {
            GameState.paused = true;
        }
        if (screenId == 5) {
            resumePending = true;
        }
    }

    public final void showNotify() {
        // Keys held before the canvas was hidden are dropped, so none stay down after it returns.
        clipOffset = 0;
        repaint();
        serviceRepaints();
    }

}
