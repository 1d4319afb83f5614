/*
 * Holds one match's state in static fields and runs its setup and teardown. setupMatch and
 * setupDifficulty pick speed, phase and per-side parameter rows from GameCanvas.gameMode and
 * GameCanvas.statusFlags. loadStageAssets and loadPlayers fill models and the sprites array from the
 * archive, resetMatch clears scores, states and positions, and startPlay chooses the first state
 * for the current mode. releaseAll and releaseImages drop references, and the tutorial hooks move
 * lessonIndex and lessonProgress until a lesson ends in state 3. Every caller shares the same
 * fields, so sprites must be loaded before startPlay or restoreMode index into it.
 */
import javax.microedition.lcdui.Image;

/**
 * All members are static, so every caller reads and writes the same match.
 */
public final class GameState {

    // =====================
    // テーブル
    // =====================

    private static final short[] baseCellValues = {-255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
            -255, -255, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68,
            84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168,
            184, 200, 216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255,
            32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132,
            148, 164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232,
            248, 262, -255};
    /**
     * The values form eight x/y pairs, one for each cell around a centre cell, and 0,0 never
     * appears.
     * Neighbour offsets as (dx, dy) pairs.
     */
    private static final int[] neighborDeltas = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
    // 目标格子的候选偏移（列, 行）成对存放
    private static final int[] runOffsetsA = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    /**
     * Used instead of runOffsetsA when the carrier is close to the offside column or the runner has
     * flag 0x10. Like A, it is walked from the last pair back to the first, so (-1,-5) is tried
     * first.
     */
    private static final int[] runOffsetsB = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    public static final int[] layoutSteps = {2, 1, 0, 1, -2, 1};
    /**
     * resetMatch zeroes the first two entries of each group of three, so every third entry (4,
     * 335, 336, ...) survives a reset.
     * Entries 0 and 1 are incremented once per frame for the active unit's side while clockRunning
     * is set.
     * Read at side + 3, side + 6 and 12 + side. addGoal raises side + 6 to the current score
     * and, from there, side + 3, so side + 3 never drops below side + 6 after a goal is recorded.
     * State entries increment the per-side tallies at indices 9/10, 12/13 and 15/16; the other
     * entries are preset.
     */
    public static final int[] matchStats = {0, 0, 4, 0, 0, 335, 0, 0, 336, 0, 0, 84, 0, 0, 136, 0, 0, 297};
    /**
     * resetMatch fills this unless the mode keeps selections: index 1 gets matchKind, indices 4
     * and 5 start at 5, and the rest start at 0.
     * Slots 0 and 1 are the score pair shown in the banner. Slots 2 and 3 hold a total in the low
     * byte and 2-bit round marks from bit 8 upward. Slots 4 and 5 are added to those totals in
     * mode 5.
     * Only indices 0 and 1 are used, one per side; their sum is the next free slot in scorers.
     * Indices 0 and 1 hold the main result; 2 and 3 pack round results with a success count in the
     * low byte; 4 and 5 hold turn counts.
     */
    public static final int[] scores = new int[6];
    // The user's side's penalties scored in this match, in play and in a shoot-out; GameCanvas
    // unlocks achievement 2 on a win when this is above 3.
    public static int penaltyGoals;
    /**
     * Rows are picked the opposite way round from difficultyParams: the player side gets the
     * difficulty row and the opponent always gets row 1.
     */
    private static final int[][] difficultyOffsets = {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, -16, 0}};
    /**
     * One row per difficulty 0 to 3. setupDifficulty always gives the player side row 1 and gives
     * the opponent the row for the current difficulty.
     */
    public static final int[][] difficultyParams = {{5120, 1536, 2304, 2560, 170, -5120, 150, 2048, 10, 4, 6, 50, -1, 90, 120, 1024,
            200, 190}, {5120, 1280, 2048, 2304, 180, -3840, 170, 1792, 7, 2, 4, 30, 20, 90, 120, 1280, 220, 230},
            {6400, 1024, 1792, 2048, 200, -2560, 190, 1536, 5, 1, 2, 15, 10, 105, 150, 1536, 240, 256},
            {6400, 768, 1536, 1792, 200, -1280, 200, 1280, 2, 0, 0, 7, 10, 105, 150, 1536, 240, 256}};
    /**
     * Each row holds one value, and setupDifficulty stores the row for the current difficulty in
     * durations.
     */
    private static final int[][] difficultyLimits = {{250}, {220}, {200}, {200}};
    /**
     * Element 0 gets a signed X depending on side (for example 12160 or -12160) and element 1 is
     * zeroed, by both lineup methods.
     */
    private static int[] counters2 = new int[2];
    /**
     * Row 0 is empty. startPlay in mode 4 reads row 1 at selectIndex, so selectIndex must stay below
     * 17.
     * Row 1 lists the values drawHud cycles through with selectIndex; row 0 is empty.
     */
    private static int[][] captionIds = {new int[0],
            {377, 378, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 379, 380, 381, 382, 383}};
    /**
     * 12 converted by MathUtil.sin, the same conversion used for the other scaled values.
     * Used as dot < speed*headingThreshold, which is true when the velocity's component along the
     * unit's heading is below speed times the sine of 12.
     */
    private static final int headingThreshold = MathUtil.sin(12);
    private static short[] scratchShorts;
    // color
    private static final int[] colorTable = {10027008, 16729088, 16750848, 16777028};
    /**
     * Two (outline, fill) pairs, one per side; drawMarker indexes them as side times two.
     */
    public static final int[] markerColors = {2245734, 22015, 0, 0};
    /**
     * This is read when the class initialises, so GameCanvas.palette must already be set by then or
     * initialisation fails.
     * The replay progress bar draws one 1-pixel row per palette colour, so its frame is
     * paletteSize+1 pixels tall.
     */
    private static final int paletteSize = GameCanvas.palette.length;
    /**
     * Indexed by the level from setupMatch, so that level has to be 0, 1 or 2.
     */
    private static int[] frictionLevels = {3, 5, 10};
    /**
     * Entries 0 and 1 are per-side X limits from computeOffsideLine, reset to 13440 and -13440;
     * entries 2 and 3 are snapshots copied by markTeammates.
     */
    public static final int[] offsideLines = new int[4];
    /**
     * Set from a limit as (limit + 14336) / 896, so a limit of 0 gives 16 and 6000 gives 22.
     */
    public static final int[] offsideColumns = new int[2];
    private static final byte[] sceneCodes = {0, 2, 1, 2, 3, 0};
    /**
     * One row per sceneIndex; each row holds the anchor and the pan waypoints of the opening.
     */
    private static final int[][] positionTable = {{6582, 15784, 10378, 15784, 15500, 11658, 2048, 10240, -2048, 10240, 0, 10240},
            {-6582, 15784, 6582, 15784, 0, 11658, -2048, 10240, 2048, 10240, 0, 10240}};
    /**
     * One row per free-kick challenge, read at challengeIndex in game mode 32: the kick spot, then
     * a zero in column 2 cancels the wall and a zero in column 3 takes sprites[11] off the pitch.

     */
    public static final int[][] challenges;
    /**
     * challenges is assigned inside this initialiser, so both final fields are set together and
     * challengeCount is 20.
     */
    public static final int challengeCount = (challenges = new int[][]{{6100, 0, 0, 0}, {6300, 0, 1, 0}, {6500, 0, 1, 1},
            {6500, -4000, 1, 0}, {8000, 2000, 1, 0}, {11000, 8000, 1, 0}, {7000, -1000, 1, 1}, {7000, -5000, 0, 1},
            {8000, 0, 1, 1}, {5000, 2000, 0, 1}, {6100, -2000, 1, 1}, {9000, 5500, 1, 1}, {10000, 7000, 1, 1},
            {8000, -6000, 1, 1}, {12000, 6100, 1, 1}, {6500, 4000, 1, 1}, {7500, 5000, 1, 1}, {8000, 6000, 1, 1},
            {7500, -4500, 1, 1}, {6500, 2000, 1, 1}}).length;

    // =====================
    // 状態
    // =====================

    public static boolean paused;
    private static boolean clockRunning;
    /**
     * checkStoppage takes its timed branch once clockTicks reaches periodEnd + stoppageTicks.
     * clockTicks runs against periodEnd; reaching periodEnd ends the period.
     */
    private static int clockTicks;
    private static int periodEnd;
    private static int stoppageTicks;
    /**
     * Tenths of a second of match time per tick: the divisor for the periods in setPeriod, and
     * a multiplier in the minute passed to addGoal.
     */
    private static int tenthsPerTick;
    public static int period;
    public static boolean mirrored;
    /**
     * Parallel to scorerData, which holds two bytes per slot: the minute byte, then the side.
     */
    public static Actor[] scorers;
    public static byte[] scorerData;
    public static String statusText;
    /**
     * The low two bits hold the result side (0 or 1) or value 2. Value 4 is set during the scoring
     * wait, value 8 by several exits, and 0x10 once a round result is decided.
     */
    public static int flags;
    private static int holdTicks;
    private static int selectIndex;
    /**
     * projectCamera writes its screen result into this pair. The camera code also sets them to a
     * ±24/0 lead offset just before calling moveCamera.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * drawing reads only entries 39 and 40, which are the screen origin for computeScreenPos.
     */
    private static int[] layout;
    private static int anchorX;
    private static int anchorY;
    private static int anchorStepX;
    private static int anchorStepY;
    public static int centerX;
    public static int centerY;
    private static boolean targetLocked;
    private static int lastTargetX;
    private static int lastTargetY;
    private static Actor focusEntity;
    /**
     * Allocated only in arrangeLineup; arrangeCorner writes into it without allocating, so
     * arrangeLineup must run first.
     * Point the view pans toward; null when no pan target is in use.
     */
    private static int[] panTarget;
    private static int followSpeed;
    private static int panSpeed;
    /**
     * Copied from side on several transitions.
     */
    private static int lastDir;
    /**
     * The low bit is a side; value 2 marks a pending flip that is handled when entering state 1.
     */
    private static int kickoffSide;
    public static int side;
    private static int otherSide;
    public static Actor[] sprites;
    public static String[] labels;
    /**
     * Lets checkStoppage's timed branch fire even when ShipPhysics.posX is outside the -4480 to 4480
     * band, depending on which side this entity is on.
     */
    public static Actor kicker;
    public static Actor activeUnit;
    public static Actor[] focusUnits = new Actor[2];
    public static int[] focusTimers = new int[2];
    public static boolean[] flagsPerSide = new boolean[2];
    public static boolean[] autoTeam = new boolean[2];
    public static boolean[] selectionChanged = new boolean[2];
    public static int[] selectionReason = new int[2];
    public static Actor[] receivers = new Actor[2];
    public static byte[] playerData;
    public static int difficulty;
    public static int[][] sideParams = new int[2][];
    public static int[] durations;
    public static int[][] sideOffsets = new int[2][];
    public static Actor manualUnit;
    private static int scrollTarget;
    /**
     * Number of completed turn cycles, which also selects the two-bit slot in scores[2] and
     * scores[3].
     */
    private static int cycleCount;
    public static int lessonIndex;
    public static int savedLesson;
    private static byte savedAttribute;
    private static int lessonDelay;
    public static int lessonProgress;
    public static Image[][] iconSets;
    public static byte[] iconFrames;
    public static Image[][] faceSets;
    public static byte[] faceFrames;
    public static Image[][] badgeSets;
    public static byte[][] badgeFrames;
    public static Image bodyImage;
    public static byte[] bodyData;
    public static Image[] shirtImages = new Image[3];
    public static byte[][] shirtData = new byte[3][];
    public static Image[] ballFrames = new Image[3];
    public static byte[] ballData;
    public static Image[] carFrames = new Image[4];
    public static byte[] carData;
    public static Image keeperLayerImage;
    public static byte[] keeperLayerData;
    /**
     * Each row holds [0] a type code (0 to 3 for special items, 32|index for sprites), [1..3]
     * world coordinates, and [4..5] the projected screen position.
     */
    private static int[][] visibleEntries;
    private static int entryCount;
    private static short[][] pitchObjects = {{2, -13440, -8704, 0, 36, 0, 0, 0, 0}, {2, -13440, 8704, 0, 36, 0, 0, 0, 0},
            {2, 13440, 8704, 0, 36, 0, 0, 0, 0}, {2, 13440, -8704, 0, 36, 0, 0, 0, 0},
            {0, -13440, 1093, 0, 40, 0, 0, 0, 0}, {0, -13440, -1093, 0, 40, 0, 0, 0, 0},
            {0, 13440, 1093, 0, 36, 0, 0, 0, 0}, {0, 13440, -1093, 0, 36, 0, 0, 0, 0},
            {1, -13440, 0, 625, 24, 0, 0, 0, 0}, {1, 13440, 0, 625, 20, 0, 0, 0, 0}};
    public static boolean autoTarget;
    public static boolean hasSelection;
    // 上箭头/下箭头
    private static Image arrowUpIcon;
    private static Image arrowDownIcon;
    private static Image gaugeFrame;
    private static Image gaugeFill;
    private static Image markerImage;
    private static Image shootoutMarks;
    private static Image tallyBar;
    private static Image tallyBarShort;
    public static Image cursorImage;
    private static Image atlas;
    private static byte[] compressedData;
    public static Image overlayImage;
    public static int cardColor;
    public static Image[] digitImages;
    public static byte[] menuData;
    public static int groundFriction;
    public static int bounceFactor;
    public static int speedTable;
    public static int frameCounter;
    private static Image bannerTop;
    private static Image bannerMiddle;
    private static Image bannerBottom;
    public static Image scoreImage;
    private static SpriteAnimation animator;
    public static int animationFrame;
    /**
     * fadeTicks is set to 8 when 2 ticks remain in many waits; bannerTicks is set by the scoring and
     * result steps.
     */
    private static int fadeTicks;
    private static int bannerTicks;
    private static int minimapScaleX;
    private static int minimapScaleY;
    /**
     * minimapX and minimapY carry the screen point from computeScreenPos to drawMinimapMarkers.
     */
    private static int minimapX;
    private static int minimapY;
    private static int labelTicks;
    /**
     * Ring of recorded frames. A record holds [0..1] the view center, [2] the sprites index of
     * ShipPhysics.holder or -1, [3..5] the ball coordinates and [6] its frame. After that come
     * groups of op, x, y, plus one extra word for types 0 and 1 and for sprite codes.
     */
    public static int[][] replayFrames;
    /**
     * Both indices wrap modulo 100. historyWrite is the next slot to fill, and replay stepping
     * never moves historyRead onto it.
     * Read and write positions and the fill count of the 100-slot history ring; startReplay treats a
     * count of 99 as full.
     */
    private static int historyRead;
    private static int historyWrite;
    public static int historyCount;
    private static boolean replayPlaying;
    public static boolean frozen;
    /**
     * recordHistory is set when leaving state 4 and when entering state 1 outside mode 16, and
     * cleared when entering states 4 and 11.
     */
    private static boolean recordHistory;
    private static int recordDelay;
    private static int replayEndTicks;
    private static boolean autoReplay;
    // 每方一行：[0..2] 预测位置, [3] 预测步数, [4] 距离, [5] 是否选中
    public static int[][] pathScores;
    /**
     * Per side, the unit chosen by the path scan. It is cleared at the start of every scan, so a
     * side the scan found nothing for stays null.
     * Indexed by side.
     */
    public static Actor[] bestTargets;
    public static byte[][] rankedUnits;
    /**
     * Per-cell value used to rank units and candidate cells. A cell index is row * 32 + column.
     */
    public static short[] cellValues;
    // 每个格子被占用的数量
    public static byte[] occupancy;
    public static int cellX;
    public static int cellY;
    private static int viewMinX;
    private static int viewMaxX;
    private static int viewMaxY;
    private static int viewMinY;
    /**
     * Remembers which side refreshMoves last linked, so it can see when that side changes.
     */
    private static int linkedSide;
    private static boolean viewRangeFixed;
    public static Actor[] passTargets;
    private static int passTargetTicks;
    public static Actor[] runners;
    public static Actor carrier;
    /**
     * Cell picked for each of the two runners, or -1 when none. It is reset when the carrier changes
     * side or no carrier qualifies.
     */
    public static int[] runCells;
    /**
     * Indexed by side and filled by chooseTarget.
     */
    public static Actor[] candidates;
    /**
     * Per side, three lane x positions rewritten each frame by the formation step.
     */
    public static int[][] laneStarts;
    public static int sceneIndex;
    // holds the other target point, swapped with panTarget while the camera pans
    private static int[] savedPanTarget = new int[2];
    /**
     * -1 means that no state is set yet. resetMatch(0) restores all three to -1, and releaseAll
     * resets only nextState.
     * Previous, requested and current state, where -1 means none.
     */
    public static int previousState = -1;
    /**
     * It starts at -1, so the checks against 2 in refreshMoves and 16 in focusCamera stay false
     * until it is set.
     */
    public static int currentState = -1;
    /**
     * Starts at -1; checkStoppage sets it to 3 whenever it picks a restart point, and setPhase
     * overwrites it.
     */
    public static int nextState = -1;
    /**
     * Countdown shared by the waits of every state, decremented by the per-tick steps.
     */
    private static int stateTimer;
    /**
     * Sub-step of the current state's per-tick sequence.
     */
    public static int stateStep;
    private static int restartX;
    private static int restartY;
    /**
     * Bit set: callFoul acts only while it is zero and then sets 512 or 1024 plus 0x800 or
     * 0x1000; checkStoppage ORs in 0x100, the ball's out-of-play bits or 0x2000; arrangeCorner reads 0x10 and
     * 0x40.
     * Event bits that choose what follows a stop in state 3; entering states 2, 12 and 15 clears
     * them.
     */
    public static int flags2;
    
    /**
     * Zero means nobody is lined up; otherwise 2, 3 or 4 entities, chosen from the restart
     * position.
     */
    private static int wallSize;
    private static int maxLevel;
    /**
     * Written once by recordHolder while null and cleared by resetOffside; checkStoppage aims at it
     * when no offender is pending.
     */
    private static Actor offsidePlayer;
    private static Actor offender;
    private static int foulX;
    private static int foulY;
    public static Actor focus;
    /**
     * Start stamp that elapsed is measured from in modes 32 and 12-state attempts.
     */
    private static int clockStart;
    public static int elapsed;
    public static int challengeIndex;
    public static int kickDistance;
    public static int distanceScore;
    public static int anglePoints;
    public static int angleScore;
    public static int timePoints;
    public static int kickPoints;
    public static int rating;
    public static int scaledRating;
    public static int finalScore;
    public static int totalScore;
    public static int attempts;
    public static int kickerIndex;
    public static boolean loaded;

    // =====================
    // 初期化
    // =====================

    public static final void setupMatch() {
        paused = false;
        penaltyGoals = 0;
        frozen = false;
        clockRunning = false;
        int level;
        // Mode 8 forces level 1, mode 64 forces level 2, and every other mode uses the first
        // setting.
        if (8 == GameCanvas.gameMode) {
            level = 1;
        } else if (64 == GameCanvas.gameMode) {
            level = 2;
        } else {
            level = GameCanvas.statusFlags[0];
        }
        groundFriction = frictionLevels[level];
        int divisor;
        switch (level) {
            case 1:
                divisor = 5;
                break;
            case 2:
                divisor = 10;
                break;
            default:
                divisor = 3;
                break;
        }
        // Level 1 gives divisor 5, so tenthsPerTick is 18 and stoppageTicks is 100. Level 2 gives 9 and
        // 200, and level 0 gives 30 and 60.
        tenthsPerTick = 90 / divisor;
        stoppageTicks = divisor * 20;
        if (8 == GameCanvas.gameMode) {
            // Mode 8 starts at the stored stage, and every other mode starts at phase 0.
            setPeriod(GameCanvas.startStage);
        } else {
            setPeriod(0);
        }
        flags = 10;
    }

    public static final void setupDifficulty() {
        // In mode 8 the difficulty rises by one for every five cleared stages, so 12 cleared gives
        // 2. It must stay at 3 or below, or the table lookups below throw.
        if (64 == GameCanvas.gameMode) {
            difficulty = 3;
        } else if (16 == GameCanvas.gameMode) {
            difficulty = 0;
        } else if (8 == GameCanvas.gameMode) {
            difficulty = GameCanvas.currentAim / 5;
        } else {
            difficulty = GameCanvas.statusFlags[2];
        }
        // The table rows are stored by reference, so writing into sideParams or sideOffsets also
        // changes the shared tables.
        sideParams[GameCanvas.playerIndex] = difficultyParams[1];
        sideParams[GameCanvas.awaySide] = difficultyParams[difficulty];
        durations = difficultyLimits[difficulty];
        sideOffsets[GameCanvas.playerIndex] = difficultyOffsets[difficulty];
        sideOffsets[GameCanvas.awaySide] = difficultyOffsets[1];
    }

    public static final void loadStageAssets() {
        // Every read has to happen between openArchive and closeArchive. The archive fields are
        // nulled afterwards so their memory can be reclaimed.
        GameCanvas.loadTables();
        GameCanvas.openResource("/s");
        GameCanvas.loadBlock(0, 366);
        Actor.initShape(0);
        Actor.initShape(1);
        GameCanvas.closeResource();
        GameCanvas.formationData = null;
        GameCanvas.formationVariants = null;
        GameCanvas.formationDigits = null;
    }

    public static final void loadPlayers() {
        Actor.loadMotionOffsets();
        // The record is 756 bytes long, so loadBuffer must hold at least that many after the read.
        GameCanvas.loadBlock(866, 756);
        playerData = new byte[756];
        System.arraycopy(GameCanvas.dataBuffer, 0, playerData, 0, 756);
        sprites = new Actor[22];
        int target = 0;
        int source = 0;
        // 11人ずつ2チーム分を取り出す（途中の5体は飛ばす）
        while (target < 22) {
            if (source == 11) {
                source += 5;
            }
            sprites[target] = GameCanvas.players[source];
            target++;
            source++;
        }
    }

    public static final void resetMatch(int matchKind) {
        // Only indices 0,1, 3,4, ... 15,16 are cleared, and the third entry of each group stays as
        // it was.
        for (int index = 0; index < 18; index += 3) {
            matchStats[index] = 0;
            matchStats[index + 1] = 0;
        }
        cycleCount = 0;
        // Mode 8 keeps its selections, and so does mode 16 when it will return to mode 8. Every
        // other case starts with five empty slots and ten cleared flags.
        if (8 != GameCanvas.gameMode && (16 != GameCanvas.gameMode || 8 != GameCanvas.pendingMode)) {
            scorers = new Actor[5];
            scorerData = new byte[10];
            scores[0] = 0;
            scores[1] = matchKind;
            scores[2] = 0;
            scores[3] = 0;
            scores[4] = 5;
            scores[5] = 5;
        }
        // A nonzero matchKind only clears scores and selections. Kind 0 also resets states,
        // timers, the entity pool and positions.
        if (matchKind != 0) {
            return;
        }
        passTargetTicks = 0;
        focusTimers[GameCanvas.playerIndex] = 0;
        previousState = -1;
        currentState = -1;
        nextState = -1;
        flags2 = 0;
        bannerTicks = 0;
        GameCanvas.bannerTimer = 0;
        Actor.resetPool();
        // Mode 64 controls the opponent side and also restarts elapsed and sets clockStart to
        // -1.
        if (GameCanvas.gameMode == 64) {
            kickoffSide = GameCanvas.awaySide;
            elapsed = 0;
            clockStart = -1;
        } else {
            kickoffSide = GameCanvas.playerIndex;
        }
        setSide(kickoffSide, false);
        resetOffside();
        GameCanvas.substitutionPairs = 0;
    }

    // カメラ関連の値を初期状態に戻す
    public static final void resetCamera() {
        anchorX = 0;
        anchorY = 0;
        anchorStepX = 0;
        anchorStepY = 0;
        centerX = 120;
        centerY = 160;
        focusEntity = null;
        panTarget = null;
        targetLocked = false;
        lastTargetX = 0;
        lastTargetY = 0;
        followSpeed = 256;
        panSpeed = 204;
        lastDir = 0;
    }

    // =====================
    // 開始
    // =====================

    public static final void startPlay() {
        // Mode 8 falls inside this mask, while modes 4, 16, 32 and 64 do not, so they reach the
        // branches below.
        if ((GameCanvas.gameMode & 0x1f0b) != 0) {
            // When mode 8 resumes a later stage, it skips state 0 and begins a round at once.
            if (GameCanvas.gameMode == 8 && 0 != GameCanvas.startStage) {
                setOrientation(false);
                nextState = 1;
                return;
            }
            nextState = 0;
            return;
        }
        if ((GameCanvas.gameMode & 0x14) != 0) {
            resetPieces(false, false);
            // setOrientation gets a random true or false from MathUtil.random(2).
            setOrientation(MathUtil.random(2) == 0);
            if (GameCanvas.gameMode == 4) {
                GameCanvas.selectionText = captionIds[1][selectIndex];
                nextState = 1;
                return;
            }
            // Keeps attribute 5 of the opponent's first player (index 0 or 11) so that restoreMode
            // can put it back after the tutorial.
            savedAttribute = sprites[11 * GameCanvas.awaySide].stats[5];
            lessonIndex = 0;
            savedLesson = 0;
            nextState = 1;
            startLesson();
            return;
        }
        if (GameCanvas.gameMode == 64) {
            resetPieces(true, false);
            setOrientation(false);
            nextState = 1;
            return;
        }
        // Mode 32 shows every player and enters state 11 with the player at kickerIndex.
        if (GameCanvas.gameMode == 32) {
            int length = sprites.length;
            while (length-- > 0) {
                sprites[length].entering = true;
            }
            focus = sprites[kickerIndex];
            nextState = 11;
            return;
        }
        // Any other mode loads the three banner images, which releaseImages drops again only while
        // screen 348 is showing.
        GameCanvas.openResource("/t");
        bannerTop = GameCanvas.loadImage(4009, 110);
        bannerMiddle = GameCanvas.loadImage(4119, 132);
        bannerBottom = GameCanvas.loadImage(4251, 114);
        GameCanvas.closeResource();
        int length = sprites.length;
        while (length-- > 0) {
            sprites[length].entering = true;
        }
        setPeriod(4);
        nextState = 15;
    }

    // =====================
    // 解放
    // =====================

    public static final void releaseAll() {
        // The state is cleared before anything is released. The sideParams and sideOffsets arrays
        // stay, but their rows are nulled, so setupDifficulty must run again before reuse.
        nextState = -1;
        clearEffects();
        MusicMidlet.requestStop();
        Actor.clearAll();
        MenuScreen.release(true);
        scorers = null;
        scorerData = null;
        statusText = null;
        replayFrames = null;
        layout = null;
        focusEntity = null;
        panTarget = null;
        sprites = null;
        labels = null;
        kicker = null;
        activeUnit = null;
        focusUnits[GameCanvas.playerIndex] = null;
        manualUnit = null;
        playerData = null;
        focus = null;
        iconSets = null;
        iconFrames = null;
        faceSets = null;
        faceFrames = null;
        badgeSets = null;
        badgeFrames = null;
        visibleEntries = null;
        arrowUpIcon = null;
        arrowDownIcon = null;
        gaugeFrame = null;
        markerImage = null;
        cursorImage = null;
        atlas = null;
        overlayImage = null;
        digitImages = null;
        menuData = null;
        bannerTop = null;
        bannerMiddle = null;
        bannerBottom = null;
        animator = null;
        offsidePlayer = null;
        offender = null;
        sideParams[0] = null;
        sideParams[1] = null;
        durations = null;
        sideOffsets[0] = null;
        sideOffsets[1] = null;
        pathScores = null;
        bestTargets = null;
        rankedUnits = null;
        cellValues = null;
        occupancy = null;
        laneStarts = null;
        passTargets = null;
        runners = null;
        runCells = null;
        candidates = null;
        carrier = null;
        loaded = false;
    }

    public static final void releaseImages() {
        MenuScreen.release(false);
        gaugeFrame = null;
        markerImage = null;
        cursorImage = null;
        overlayImage = null;
        if (GameCanvas.menuOption == 348) {
            bannerTop = null;
            bannerMiddle = null;
            bannerBottom = null;
        }
    }

    // Ends what a match can still have running on screen: the replay and its recording, the
    // score banner and the fade.
    private static final void clearEffects() {
        frozen = false;
        recordHistory = false;
        bannerTicks = 0;
        fadeTicks = -1;
    }

    // =====================
    // チュートリアル
    // =====================

    public static final void setActiveEntity(Actor entity) {
        activeUnit = entity;
        // During lessons 3 to 5, a player-side entity moves lessonProgress forward at stages 1 and
        // 2 of each group of three, and markStep covers stage 0. Progress runs 0→1 (step),
        // 1→2, 2→3, and so on, and on reaching 9 it checks for completion.
        if (16 == GameCanvas.gameMode && (3 == lessonIndex || 5 == lessonIndex || 4 == lessonIndex) && entity.side == GameCanvas.playerIndex) {
            int stage = lessonProgress % 3;
            if (2 == stage) {
                lessonProgress++;
                if (9 == lessonProgress) {
                    checkLessonComplete();
                    return;
                }
            } else if (1 == stage) {
                lessonProgress++;
            }
        }
    }

    // 保留中のモードへ戻る（無ければタイトルへ）
    public static final void restoreMode() {
        // With no pending mode, the game goes back to the title and screen 3.
        if (GameCanvas.pendingMode == -1) {
            GameCanvas.reset(true);
            GameCanvas.changeState(3);
            return;
        }
        GameCanvas.gameMode = GameCanvas.pendingMode;
        GameCanvas.pendingMode = -1;
        GameCanvas.bannerTimer = 0;
        lessonDelay = 0;
        lessonProgress = 0;
        // 12 is the same value that advanceTutorial treats as past the last lesson.
        lessonIndex = 12;
        savedLesson = 12;
        // The match is fully reset before players are placed, and then the saved attribute is
        // written back over the tutorial's value.
        resetMatch(0);
        resetPieces(true, false);
        sprites[11 * GameCanvas.awaySide].stats[5] = savedAttribute;
        if (GameCanvas.gameMode == 8 && 0 != GameCanvas.startStage) {
            setPeriod(GameCanvas.startStage);
            setOrientation(false);
            nextState = 1;
            return;
        }
        nextState = 0;
    }

    public static final void startLesson() {
        lessonIndex = savedLesson;
        lessonDelay = 0;
        lessonProgress = 0;
        // Lessons 0 to 11 use message ids 386 to 397 and 402 to 413.
        GameCanvas.bannerSubText = 386 + lessonIndex;
        GameCanvas.showBanner(402 + lessonIndex, 4);
    }

    public static final void onLessonAction(int action) {
        if (16 == GameCanvas.gameMode && action == lessonIndex) {
            lessonProgress++;
            // The third matching action reaches 3, and each later matching action calls the check
            // again.
            if (3 <= lessonProgress) {
                checkLessonComplete();
            }
        }
    }

    public static final void markStep(int step) {
        if (16 == GameCanvas.gameMode && step == lessonIndex && 0 == lessonProgress % 3) {
            lessonProgress++;
        }
    }

    public static final void advanceTutorial() {
        savedLesson = ++lessonIndex;
        // Reaching 12 starts the exit countdown instead of starting another lesson.
        if (12 == lessonIndex) {
            fadeTicks = 8;
            return;
        }
        startLesson();
    }

    public static final void finishTutorial() {
        fadeTicks = 8;
    }

    public static final void setGameOver() {
        nextState = 3;
    }

    public static final void checkLessonComplete() {
        // Nothing happens while a transition is running. Lessons 1 and 2 never complete here: the
        // first call sets a 20-step delay, and later calls do nothing while it is nonzero.
        if (0 == GameCanvas.bannerTimer) {
            if (1 != lessonIndex && 2 != lessonIndex) {
                completeLesson();
            } else if (0 == lessonDelay) {
                lessonDelay = 20;
                return;
            }
        }
    }

    private static final void completeLesson() {
        // Ends the lesson with message 385 and state 3, the same state that setGameOver sets.
        GameCanvas.showBanner(385, 0);
        nextState = 3;
    }

    /*
     * Holds the match's shared static state and runs one simulation frame per updateFrame call. Each
     * frame it places both sides' formation lanes around the ball position. Every 8th tick it
     * rebuilds per-cell occupancy and a per-side ranking of units by cell value. On odd ticks it walks
     * the ball's predicted path to find each side's first reachable unit, then picks aim targets
     * and, for the carrier, free cells near it. Everything is static and shared with ShipPhysics, Actor
     * and GameCanvas, so sprites, laneStarts, sideParams, occupancy, cellValues, rankedUnits and
     * pathScores must be filled before the first frame.
     */
    /**
     * 游戏运行时状态与逻辑类 (GameState)
     */

    //更新游戏逻辑
    public static final void updateFrame() {
        // ---------- 1. 游戏状态检查 ----------
        if (frozen) return;
        if (paused) return;
        // Counts frames while clockRunning is set, both in clockTicks and in the active unit's
        // side entry of matchStats.
        if (clockRunning) {
            clockTicks++;
            if (activeUnit != null) {
                matchStats[0 + activeUnit.side]++;
            }
        }
        // Runs before the steps below, so the formation and cell code reads the ball
        // position after its update.
        ShipPhysics.updatePhysics();
        // ---------- 2. 队形位置更新 ----------
        if (null != activeUnit &&
                0 != currentState &&
                1 != currentState &&
                10 != currentState &&
                6 != currentState &&
                9 != currentState) {
            // Skipped when currentState is 0, 1, 6, 9 or 10. The active side's front lane sits 6826
            // ahead of the ball and is clamped; the other two lanes step back by 5120 each.
            // For example, side 0 with posX 0 gives lanes 6826, 1706 and -3414 if the clamps leave
            // it unchanged.
            int side = activeUnit.side;
            int other = 1 - side;
            int[] cells = laneStarts[side];
            int[] otherCells = laneStarts[other];
            int baseX;
            if (side == 0) {
                baseX = ShipPhysics.posX + 6826;
            } else {
                baseX = ShipPhysics.posX - 6826;
            }
            int pos = baseX;
            pos = clampLow(side, pos, 9344);
            pos = clampHigh(side, pos, 3520);
            cells[2] = pos;
            if (side == 0) {
                cells[1] = pos - 5120;
                cells[0] = pos - 10240;
            } else {
                cells[1] = pos + 5120;
                cells[0] = pos + 10240;
            }
            // The other side's first lane starts from the active side's front lane with its own
            // clamps. Its lanes are then spaced 3840 apart.
            pos = cells[2];
            pos = clampLow(other, pos, sideParams[other][5]);
            pos = clampHigh(other, pos, -9344);
            otherCells[0] = pos;
            if (other == 0) {
                otherCells[1] = pos + 3840;
                otherCells[2] = pos + 7680;
            } else {
                otherCells[1] = pos - 3840;
                otherCells[2] = pos - 7680;
            }
            int diff;
            {
                // Half-height of the vertical band: the negated bounds entry times 256, minus half
                // of |posY| and an eighth of |posX|, floored at 5802. For example, a zero bounds
                // entry with posX = posY = 0 gives 0, which becomes 5802.
                diff = -(Actor.formationBounds[side][3] << 8) - MathUtil.abs(ShipPhysics.posY >> 1) - MathUtil.abs(ShipPhysics.posX >> 3);
                if (diff < 5802)
                    diff = 5802;
            }
            {
                int top;
                int bottom;
                // 纵向范围限制在 ±6656 之内
                if (ShipPhysics.posY + diff >= 6656) {
                    // A band that would pass the limit is shifted so it keeps its full height of
                    // 2*diff. For example, posY 3000 and diff 5802 give top 6656 and bottom -4948.
                    top = 6656;
                    bottom = 6656 - (diff << 1);
                } else if (ShipPhysics.posY - diff <= -6656) {
                    top = -6656 + (diff << 1);
                    bottom = -6656;
                } else {
                    top = ShipPhysics.posY + diff;
                    bottom = ShipPhysics.posY - diff;
                }
                // Both calls pass the smaller x bound first. That is why the lane indices swap per
                // side: side 0 lanes grow with the index, side 1 lanes shrink.
                if (side == 0) {
                    Actor.layoutUnits(side, cells[0], cells[2], bottom, top);
                    Actor.layoutUnits(other, otherCells[2], otherCells[0], bottom, top);
                } else {
                    Actor.layoutUnits(side, cells[2], cells[0], bottom, top);
                    Actor.layoutUnits(other, otherCells[0], otherCells[2], bottom, top);
                }
            }
        }
        // ---------- 3. 格子占位更新（每 8 帧） ----------
        if (0 == (GameCanvas.frameTick & 7)) {
            int length = sprites.length;
            while (length-- > 0) {
                int newIndex, vertical;
                Actor unit;
                // Dead units get index -1, so dying releases their cell just like a move does.
                if ((unit = sprites[length]).offPitch) {
                    newIndex = -1;
                } else {
                    newIndex = cellIndexAt(unit.posX, unit.posY);
                }

                // A unit that changed cell moves its weight out of the old cell and into the new
                // one. The weight is 16 with flag bit 0 set and 3 otherwise, with opposite signs
                // per side. Occupancy keeps a count of living units per cell.
                if (newIndex != unit.cell) {
                    if ((unit.flags & 1) != 0) {
                        vertical = 16;
                    } else {
                        vertical = 3;
                    }
                    if (unit.side == 0) {
                        spreadDelta(unit.cell, (short) -vertical);
                        spreadDelta(newIndex, (short) vertical);
                    } else {
                        spreadDelta(unit.cell, (short) vertical);
                        spreadDelta(newIndex, (short) -vertical);
                    }
                    if (unit.cell != -1)
                        occupancy[unit.cell]--;   // 离开旧格子
                    if (newIndex != -1)
                        occupancy[newIndex]++;         // 进入新格子
                    unit.cell = newIndex;
                }
            }

            // The ball contributes ±32 through spreadMirroredDelta the same way, tracked in
            // ShipPhysics.cell.
            int newCell = cellIndexAt(ShipPhysics.posX, ShipPhysics.posY);
            if (newCell != ShipPhysics.cell) {
                spreadMirroredDelta(ShipPhysics.cell, (short) -32);
                spreadMirroredDelta(newCell, (short) 32);
                ShipPhysics.cell = newCell;
            }

            // 按格子值为每方排出 11 个位置的顺序
            int taken = 0;
            // taken is a bitmask of sprite indices already placed, so this works for at most 32
            // sprites. Each of the 11 slots takes the best unused unit per side, so
            // rankedUnits[side] lists that side's units best first. Units off the board get ±32767,
            // which ranks them last for their side.
            short[] bestVal = new short[2];
            int[] bestIdx = new int[2];
            for (int slot = 0; slot < 11; slot++) {
                bestIdx[0] = -1;
                bestIdx[1] = -1;
                length = sprites.length;
                while (length-- > 0) {
                    if ((taken & 1 << length) != 0)
                        continue;
                    int a1 = sprites[length].side;
                    int val;
                    if ((val = sprites[length].cell) != -1) {
                        val = cellValues[val];
                    } else if (a1 == 0) {
                        val = -32767;
                    } else {
                        val = 32767;
                    }

                    // 0 方取最小值，1 方取最大值
                    if (-1 == bestIdx[a1] || ((val > bestVal[a1]) ^ (a1 == 1))) {
                        bestVal[a1] = (short) val;
                        bestIdx[a1] = length;
                    }
                }
                rankedUnits[0][slot] = (byte) bestIdx[0];
                rankedUnits[1][slot] = (byte) bestIdx[1];
                taken |= 1 << bestIdx[0] | 1 << bestIdx[1];
            }
        }

        // ---------- 4. 路径评分（每 2 帧） ----------
        if (1 == (GameCanvas.frameTick & 1)) {

            // Cleared on every odd tick, so on even ticks the targets still hold the last scan's
            // results.
            bestTargets[0] = null;
            bestTargets[1] = null;

            // A real scan runs only when currentState is 2 or 6; otherwise side is simply marked
            // selected.
            if (2 == currentState || 6 == currentState) {
                int[] pathA = pathScores[0];
                int[] pathB = pathScores[1];
                // 8388607 (2^23 - 1) marks "not found" for both step count and distance, so any
                // real result compares smaller.
                pathA[3] = 8388607;
                pathB[3] = 8388607;
                pathA[4] = 8388607;
                pathB[4] = 8388607;
                int count = 0,
                        upperLimit = 240, bottomLimit = 240;
                // Per-pass growth of reach for units with flag bit 0 set: twice the
                // sideParams[0][13] entry.
                int entityHeight = sideParams[0][13] << 1;
                int activeSlots = 0;  // 需要跳过的单位
                int length = sprites.length;
                // Dead units are pre-masked so the scan never considers them.
                while (length-- > 0) {
                    if (sprites[length].offPitch)
                        activeSlots |= 1 << length;
                }

                // 沿预测轨迹逐步推进，为每方找到最先可达的单位
                while (bestTargets[0] == null || bestTargets[1] == null) {
                    // Each pass advances the prediction by 2 steps and widens reach by 300, or by
                    // entityHeight for flagged units. The loop stops when predict returns
                    // non-zero, when both sides have a target, or after the pass at count 20, so
                    // it makes at most 10 passes.
                    count += 2;
                    if (0 != ShipPhysics.predict(count)) {
                        break;
                    }
                    upperLimit += 300;
                    bottomLimit += entityHeight;
                    int queryX = ShipPhysics.nextX;
                    int queryY = ShipPhysics.nextY;
                    int queryVY = ShipPhysics.nextZ;
                    int length1 = sprites.length;
                    while (length1-- > 0) {
                        if (0 != (activeSlots & 1 << length1))
                            continue;
                        Actor unit = sprites[length1];
                        int reach;
                        // Height gates for unflagged units: full reach up to height 468, 450 less
                        // up to 530, skipped above that. Flagged units use bottomLimit, reduced by
                        // six row heights up to 687 and skipped above.
                        if ((unit.flags & 1) == 0) {
                            if (queryVY <= 468) {
                                reach = upperLimit;
                            } else {
                                if (queryVY > 530) {
                                    continue;
                                }
                                reach = upperLimit - 450;
                            }
                        } else if (queryVY <= 468) {
                            reach = bottomLimit;
                        } else {
                            if (queryVY > 687) {
                                continue;
                            }
                            reach = bottomLimit - 6 * sideParams[0][13];
                        }
                        int dist, sideIdx;
                        int[] targetPaths = pathScores[(sideIdx = unit.side)];
                        // Out of reach: only on the last pass (count 20) is the closest unit so
                        // far still recorded, so a side can end with a target beyond reach.
                        if ((dist = MathUtil.distance(unit.posX - queryX, unit.posY - queryY)) > reach) {
                            if (count >= 20 && dist < targetPaths[4]) {
                                bestTargets[sideIdx] = unit;
                                targetPaths[3] = count;
                                targetPaths[4] = dist;
                                targetPaths[0] = queryX;
                                targetPaths[1] = queryY;
                                targetPaths[2] = queryVY;
                            }
                            continue;
                        }
                        // Reachable but not closer than the current best: if it already is that
                        // side's target, it is masked out of later passes.
                        if (dist >= targetPaths[4]) {
                            if (bestTargets[sideIdx] == unit)
                                activeSlots |= 1 << length1;
                            continue;
                        }
                        // A closer reachable unit replaces the side's best. Once the other side
                        // also has one, the inner loop stops and the outer condition ends the
                        // scan.
                        bestTargets[sideIdx] = unit;
                        targetPaths[3] = count;
                        targetPaths[4] = dist;
                        targetPaths[0] = queryX;
                        targetPaths[1] = queryY;
                        targetPaths[2] = queryVY;
                        if (bestTargets[1 - sideIdx] != null)
                            break;
                    }
                    if (count >= 20)
                        break;
                }
                // The own side is the active unit's side, or side when there is none. It is
                // selected, and setSide is called, only if its step count is no larger than the
                // opponent's; for example, 6 against 8 selects it, and so does a tie.
                int ownSide;
                int[] paths;
                int[] otherPaths;
                if (null != activeUnit) {
                    ownSide = activeUnit.side;
                    paths = pathScores[ownSide];
                    otherPaths = pathScores[1 - activeUnit.side];
                } else {
                    ownSide = side;
                    paths = pathScores[ownSide];
                    otherPaths = pathScores[otherSide];
                }
                if (paths[3] <= otherPaths[3]) {
                    paths[5] = 1;
                    setSide(ownSide, false);
                } else
                    paths[5] = 0;
                otherPaths[5] = 0;
            } else {
                pathScores[side][5] = 1;
                pathScores[otherSide][5] = 0;
            }
        }

        // While the active side is selected, passTargets[side] is cached for 10 frames through
        // passTargetTicks. For the player's side with a focus unit, the cache holds only while
        // computeApproach returns 0 or 3; otherwise it holds while the target differs from the passer.
        // When neither holds, findOpenTarget runs again and the counter restarts at 10.
        if (null != activeUnit && 0 != pathScores[activeUnit.side][5]) {
            if (null != focusUnits[GameCanvas.playerIndex] &&
                    activeUnit.side == GameCanvas.playerIndex) {
                int shot;
                if (0 != passTargetTicks &&
                        null != passTargets[activeUnit.side] &&
                        passTargets[activeUnit.side] != focusUnits[GameCanvas.playerIndex] && (0 == (shot =
                        focusUnits[GameCanvas.playerIndex].computeApproach(passTargets[activeUnit.side].leadX, passTargets[activeUnit.side].leadY, 0, 0,
                                640, true))
                        ||
                        3 == shot)) {
                    --passTargetTicks;
                } else {
                    passTargets[activeUnit.side] =
                            focusUnits[GameCanvas.playerIndex].findOpenTarget(0, 640, false, true);
                    passTargetTicks = 10;
                }
            } else if (0 != passTargetTicks &&
                    null != passTargets[activeUnit.side] &&
                    passTargets[activeUnit.side] != activeUnit) {
                --passTargetTicks;
            } else {
                passTargets[activeUnit.side] =
                        activeUnit.findOpenTarget(1100, 640, true, false);
                passTargetTicks = 10;
            }
        } else {
            // Otherwise the cache is dropped, so the next selection searches at once.
            passTargets[0] = null;
            passTargets[1] = null;
            passTargetTicks = 0;
        }
        chooseTarget(0);
        chooseTarget(1);
        // Every 8th tick the carrier becomes the selected side's scan target, or the active unit if
        // no side is selected, and the runner cells are recomputed.
        if ((GameCanvas.frameTick & 7) == 0) {
            int prevSide;
            if (null != carrier) {
                prevSide = carrier.side;
            } else {
                prevSide = -1;
            }
            if (pathScores[0][5] == 1) {
                carrier = bestTargets[0];
            } else if (pathScores[1][5] == 1) {
                carrier = bestTargets[1];
            } else {
                carrier = activeUnit;
            }
            // No carrier, currentState 1, or a carrier with flag bit 0 set leads to the else branch,
            // which clears runners and runCells.
            if (null != carrier &&
                    1 != currentState &&
                    (carrier.flags & 1) == 0) {
                // A side change makes both previously chosen cells invalid.
                if (null != carrier &&
                        prevSide != carrier.side) {
                    runCells[0] = -1;
                    runCells[1] = -1;
                }
                // Both units from findNearestN must exist. The index is ((slot + teamIndex) << 1) + 1
                // because + binds before <<; for example, slot 3 and teamIndex 2 read entry 11. After
                // the swap, runners[0] holds the unit with the larger entry.
                if ((runners =
                        findNearestN(carrier.side, 2, 1000 - 421, true, true))[1] != null && runners[0] != null) {
                    if (Actor.formationOffsets[(carrier.slot + runners[0].teamIndex << 1) + 1] <
                            Actor.formationOffsets[(carrier.slot + runners[1].teamIndex << 1) + 1]) {
                        Actor tmp = (runners[0]);
                        runners[0] = (runners[1]);
                        runners[1] = tmp;
                    }
                    // This local shadows the field. It is 0 when the carrier is above y 5161 and past
                    // |x| 3072 on its side's half, 1 in the mirrored low case, and -1 otherwise,
                    // which selects the offset search over the fixed blocks.
                    int side;
                    if (carrier.posY > 5161 &&
                            (carrier.side == 0 && carrier.posX > 3072 || carrier.side == 1 && carrier.posX < -3072)) {
                        side = 0;
                    } else if (carrier.posY < -5161 &&
                            (carrier.side == 0 && carrier.posX > 3072 || carrier.side == 1 && carrier.posX < -3072)) {
                        side = 1;
                    } else {
                        side = -1;
                    }
                    int length = 2;
                    while (length-- > 0) {
                        // A runner that already is its side's pass target keeps its earlier cell.
                        if (runners[length] != passTargets[carrier.side]) {
                            if (side == -1) {
                                int slot = length;
                                int carrierSide = carrier.side;
                                // Cells are 32 per row: column = cell & 31, row = cell >> 5.
                                final int SHIFT = 5;
                                final int MASK = (1 << SHIFT) - 1;
                                int carrierCell = carrier.cell;
                                int cellCol = carrierCell & MASK;
                                int carrierRow = carrierCell >> SHIFT;

                                int columnSign = carrierSide == 0 ? 1 : -1;
                                int rowSign = slot == 0 ? 1 : -1;
                                int offsideColumn = offsideColumns[carrierSide];

                                // Offset pairs are tried from last to first. With A they apply to
                                // the carrier cell; with B they apply to the offside column on the
                                // carrier's row. Slot 1 flips the row direction. For example, A with
                                // side 0, slot 0 and carrier cell 100 tries 100 + 3 + (-4 << 5) = -25
                                // first, which is rejected.
                                for (int j = runOffsetsA.length; j >= 2; ) {
                                    int xx;
                                    int zz0;
                                    int original;
                                    if (cellCol + 3 > offsideColumn && carrierSide == 0
                                            ||
                                            cellCol - 3 < offsideColumn && carrierSide == 1
                                            || 0 != (runners[slot].flags & 0x10)) {
                                        zz0 = rowSign * runOffsetsB[--j];
                                        xx = columnSign * runOffsetsB[--j];
                                        original = (carrierCell & ~MASK) + offsideColumn;
                                    } else {
                                        zz0 = rowSign * runOffsetsA[--j];
                                        xx = columnSign * runOffsetsA[--j];
                                        original = carrierCell;
                                    }
                                    int cell = original + xx + (zz0 << 5);
                                    // A candidate must lie in rows 1 to 14 and on the expected
                                    // row, so column offsets cannot wrap into a neighbouring row.
                                    // It must also be either empty or the runner's own current
                                    // cell, but not both.
                                    if (cell >= 32 && cell <= 479
                                            && (cell >> SHIFT) == (carrierRow + zz0)
                                            && ((occupancy[cell] == 0) ^ (cell == runners[slot].cell))) {
                                        int cellColumn = cell & MASK;
                                        setCellPosition(cell);
                                        // The cell must lie beyond the offside column in the
                                        // side's direction. The carrier also needs computeApproach 0
                                        // toward cellX, cellY after setCellPosition(cell),
                                        // and a clear path of 1024.
                                        if (cellColumn != offsideColumn
                                                && ((cellColumn < offsideColumn) ^ (carrierSide != 0))
                                                && 0 == carrier.computeApproach(cellX, cellY, 0, 0, 640, false)
                                                && carrier.isPathClear(1024)) {
                                            runCells[slot] = cell;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Fixed 4x3 block: base cell 185 for side 0 or 163 for side 1,
                                // plus 96 (three rows) for the second runner. For example, side 0
                                // with slot 1 scans from 281, which is row 8, column 25.
                                int length1 = length;
                                int diff;
                                if (carrier.side == 0) {
                                    diff = 185;
                                } else {
                                    diff = 163;
                                }
                                if (length1 != 0) {
                                    diff += 96;
                                }
                                for (int row = 0; 3 != row; row++) {
                                    for (int col = 0; 4 != col; col++) {
                                        int blockCell = diff + col + (row << 5);
                                        int curslot = runCells[length1];
                                        // A free cell is taken if nothing is chosen yet or its
                                        // value beats the current choice: higher for side 0, lower
                                        // for side 1. break leaves only the column loop, so later
                                        // rows can replace the choice.
                                        if (occupancy[blockCell] == 0
                                                && (-1 == curslot
                                                || (cellValues[blockCell] !=
                                                cellValues[curslot] && ((cellValues[blockCell] >
                                                cellValues[curslot]) ^
                                                (carrier.side != 0))))
                                        ) {
                                            runCells[length1] = blockCell;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // A runner left without a cell is dropped.
                        if (runCells[length] == -1) {
                            runners[length] = null;
                        }
                    }
                }
            } else {
                runners[0] = null;
                runners[1] = null;
                runCells[0] = -1;
                runCells[1] = -1;
            }
        }
        refreshMoves(false);
        ShipPhysics.updateSpin();
        updateState();
        // In game mode 64, once elapsed passes 3000 and currentState is not 4, flags2 and
        // nextState are set on every frame. Otherwise a running lessonDelay counts down and calls
        // completeLesson on the frame it reaches zero.
        if (GameCanvas.gameMode == 64 && elapsed > 3000 && currentState != 4) {
            flags2 = 8192;
            nextState = 3;
        } else if (0 != lessonDelay) {
            lessonDelay--;
            if (0 ==
                    lessonDelay) {
                completeLesson();
            }
        }
        // Units are separated before each one ticks, so every tick sees the separated positions.
        Actor.updateSeparation();
        int length = sprites.length;
        while (length-- > 0) {
            sprites[length].update();
        }
    }

    //初始化数据
    public static final void initTable() {
        // Allocates 28 queue rows of 6 ints and resets the delay counter.
        visibleEntries = new int[28][6];
        fadeTicks = 0;
    }

    // 从整图中截取上下箭头图标
    public static final void loadIcons() {
        // Both icons are cut from GameCanvas.boardImage using the teamInfo entries. The board
        // reference is cleared afterwards, so this must run while that image is still loaded.
        arrowUpIcon = GameCanvas.createBorderedImage(GameCanvas.boardImage,
                GameCanvas.teamInfo[0][1], 13, 9, 7);
        arrowDownIcon = GameCanvas.createBorderedImage(GameCanvas.boardImage,
                GameCanvas.teamInfo[1][1], 13,
                9, 7);
        GameCanvas.boardImage = null;
    }


    public static final void loadImages(boolean menuOption) {
        // Images are read from resource "/t" by offset and length; for example, the board spans
        // 853 bytes from offset 326. The ranges must match that resource's layout.
        GameCanvas.openResource("/t");
        gaugeFrame = GameCanvas.loadImage(0, 91);
        gaugeFill = GameCanvas.loadImage(91, 91);
        shootoutMarks = GameCanvas.loadImage(182, 144);
        overlayImage = GameCanvas.loadImage(326, 853);
        // drawn but loaded nowhere: blank, at the size their drawing cuts
        markerImage = Image.createImage(72, 9);
        cursorImage = Image.createImage(10, 24);
        tallyBar = Image.createImage(88, 15);
        tallyBarShort = Image.createImage(32, 15);
        // Outside the menu, digit images and 12 bytes of menu data are read. In the menu, the
        // three button images are loaded only when menuOption is 348.
        if (!menuOption) {
            digitImages = loadImages(3251, 746);
            menuData = GameCanvas.readBytes(3997, 12);
        } else {
            if (GameCanvas.menuOption == 348) {
                bannerTop = GameCanvas.loadImage(4009, 110);
                bannerMiddle = GameCanvas.loadImage(4119, 132);
                bannerBottom = GameCanvas.loadImage(4251, 114);
            }
        }
        // Buffers are released before MenuScreen is constructed.
        GameCanvas.releaseBuffers();
        if (menuOption) {
            new MenuScreen();
        }
    }


    public static final void initLayout() {
        (layout = new int[46])[0] = 17;
        layout[1] = 10;

        // Mostly x,y pairs for HUD elements. The timer is right-aligned so that ':' plus "00" plus
        // 5 pixels end at x 68; for example, a colon advance of 4 and text width of 14 give x 45.
        int var0 = 68 - GameCanvas.charAdvance(':') - GameCanvas.measureText("00") - 5;
        layout[2] = var0;
        layout[3] = 10;

        layout[4] = var0;
        layout[5] = 10;

        layout[6] = var0 + GameCanvas.charAdvance(':');
        layout[7] = 10;

        // Centres a 68-wide group plus '-' on x 240; for example, a dash advance of 6 gives 240 -
        // 37 = 203.
        var0 = 240 - (68 + GameCanvas.charAdvance('-') >> 1);
        layout[8] = var0;
        layout[9] = 10;

        layout[10] = var0 - 1;
        layout[11] = 10;

        layout[12] = var0 + GameCanvas.charAdvance('-') + 1;
        layout[13] = 10;

        layout[14] = 177;
        layout[15] = 10;

        layout[16] = 235;
        layout[17] = 10;
        layout[18] = 5;

        layout[19] = 283;
        layout[20] = 53;

        layout[21] = 5;
        layout[22] = 301;
        layout[23] = layout[21] + 2;

        layout[24] = 295 + 13;
        layout[25] = layout[21] + 104 - 9;
        // Centres a bar of barHeight inside a 14-pixel row starting at 301; for example, height 8
        // gives 304.
        layout[26] = 301 + (14 - GameCanvas.barHeight >> 1);

        layout[27] = 230;
        layout[28] = 269 - 127;

        layout[29] = 288;
        layout[30] = 273;

        layout[31] = 280;
        layout[32] = 265;

        layout[33] = 230;
        layout[34] = 198;

        layout[35] = 288;
        layout[36] = 273;

        layout[37] = 280;
        layout[38] = 265;

        layout[39] = 199;
        layout[40] = 262;
        minimapScaleX = 170;
        minimapScaleY = 188;
        layout[41] = 5;
        layout[42] = 235;

        layout[43] = 235;

        layout[44] = 5;
        layout[45] = 10;
    }


    public static final void initSlots() {
        // Sets entries 7 and 8 of each of the four pitchObjects rows to 10 and 24.
        int cornerFlag = 4;
        while (cornerFlag-- > 0) {
            pitchObjects[cornerFlag][7] = 10;
            pitchObjects[cornerFlag][8] = 24;
        }
    }

    //数值配置
    public static final void initDefaults() {
        // Plain overwrites of Actor tuning values, so calling this again restores these defaults.
        Actor.rollPassRange = 6369;
        Actor.lowPassRange = 8968;
        Actor.lowPassBias = 92054;
        Actor.lowPassTrim = 136;
    }

    /*
     * Holds the shared static state of a game screen and draws its overlays. projectCamera turns a
     * world point into screen coordinates in cursorX and cursorY; tryAddEntry uses that projection to
     * cull items and queue the visible ones into visibleEntries. moveCamera eases an anchor toward a target
     * with limits on speed and on change of speed. drawHud paints the top bar and a label panel,
     * chosen by GameCanvas's mode and the local mode. drawFade darkens the screen while fadeTicks counts
     * down and starts a step or phase when fadeTicks reaches 4.
     */

    // Queues the entry for drawing when its projected bounds are on screen.
    private static final boolean tryAddEntry(int id, int x, int y, int w, int flags, int width, int height) {
        projectCamera(x, y, w, mirrored);
        int sx = cursorX;
        // Flag 8 right-aligns and flag 1 centres horizontally; otherwise x is the left edge. With
        // width 20, flag 1 and cursorX 100, sx becomes 90.
        if ((flags & 8) != 0) {
            sx -= width;
        } else if ((flags & 1) != 0) {
            sx -= width >> 1;
        }

        // Culled only when the box lies wholly outside columns 0 to 239.
        if (sx >= 240 || sx + width < 0) {
            return false;
        } else {
            int sy = cursorY;
            if ((flags & 32) != 0) {
                sy -= height;
            } else if ((flags & 2) != 0) {
                sy -= height >> 1;
            }

            // The visible band is rows 30 to 289, which keeps out the 30-pixel bar that drawHud
            // fills at the top.
            if (sy >= 290 || sy + height < 30) {
                return false;
            } else {
                // entryCount is the next free slot, so callers must keep it below visibleEntries.length.
                int[] entry = visibleEntries[entryCount];
                entry[0] = id;
                entry[1] = x;
                entry[2] = y;
                entry[3] = w;
                // The unadjusted projected point is stored, not the aligned sx and sy.
                entry[4] = cursorX;
                entry[5] = cursorY;
                ++entryCount;
                return true;
            }
        }
    }

    // Projects a world position to screen coordinates, stored in cursorX and cursorY.
    public static final void projectCamera(int x, int depth, int height, boolean mirror) {
        if (mirror) {
            x = -x;
        }

        // Depth is scaled by 208/256 and 149/256 in fixed point.
        int rx = depth * 208 >> 8;
        int ry = depth * 149 >> 8;
        // The scale falls as depth grows, so far points sit closer to centerX.
        int scale = 133124608 / (rx - -37744);
        // The product is 16.16 fixed point, and the shift by 16 turns it into pixels.
        cursorX = centerX + (scale * x >> 16);
        // Screen y grows downward, so depth and height are subtracted from centerY.
        cursorY = centerY - (scale * ry + height * 4197 >> 16);
    }

    /**
     * Moves the anchor toward (x, y), optionally offset by the current cursor and clamped to the
     * play area.
     */
    private static final void moveCamera(int x, int y, int maxStep, int maxDist, boolean scaled, boolean clamp) {
        if (scaled) {
            y += (cursorY * -37744 << 8) / (cursorY * 208 + 77482682 >> 8);
        }

        if (clamp) {
            if (y <= -8448) {
                y = -8448;
            } else if (y >= 6912) {
                y = 6912;
            }
        }

        if (scaled) {
            // This uses the y already clamped above, so the order of these steps matters.
            x += cursorX * (y * 208 - -9662464) / 520018;
        }

        if (clamp) {
            if (x < -12928) {
                x = -12928;
            } else if (x > 12928) {
                x = 12928;
            }
        }

        // When fadeTicks is exactly 4, the anchor snaps to the target and its velocity resets;
        // drawFade starts its transition on the same count.
        if (4 == fadeTicks) {
            anchorX = x;
            anchorY = y;
            anchorStepX = 0;
            anchorStepY = 0;
        } else {
            int dx = x - anchorX;
            int dy = y - anchorY;
            // ex and ey are how far the wanted move differs from the last step; capping that
            // difference at maxDist limits acceleration. With a last step of (10, 0), a wanted
            // delta of (40, 0) and maxDist 8: ex is 30, f is 68, stepX is 7, so dx becomes 17.
            int ex = dx - anchorStepX;
            int ey = dy - anchorStepY;
            int len;
            if ((len = MathUtil.distance(ex, ey)) > maxDist) {
                int f = (maxDist << 8) / len;
                int stepX = ex * f >> 8;
                int stepY = ey * f >> 8;
                dx = anchorStepX + stepX;
                dy = anchorStepY + stepY;
            }

            int len2;
            // Caps speed: in the example above, dx 17 with maxStep 12 gives a step of 12.
            if ((len2 = MathUtil.distance(dx, dy)) > maxStep) {
                anchorStepX = dx * maxStep / len2;
                anchorStepY = dy * maxStep / len2;
            } else {
                anchorStepX = dx;
                anchorStepY = dy;
            }

            anchorX += anchorStepX;
            anchorY += anchorStepY;
        }
    }

    private static final void drawHud() {
        // In these modes, or with command 0, only the plain full-width bar in the final branch is
        // drawn.
        if (GameCanvas.gameMode != 16 && period != 4 && period != 5 && nextState != 0) {
            if (GameCanvas.gameMode == 4) {
                if (GameCanvas.statusFlags[14] == 1) {
                    int i1 = selectIndex;
                    // A new command jumps selectIndex to a fixed entry.
                    if (currentState != nextState) {
                        switch (nextState) {
                        case 6:
                            selectIndex = 15;
                            break;
                        case 9:
                            selectIndex = 12;
                            break;
                        case 10:
                            selectIndex = 14;
                            break;
                        case 14:
                            selectIndex = 16;
                            break;
                        }
                    } else if (holdTicks > 43) {
                        if (passTargets[GameCanvas.playerIndex] != null && i1 != 6) {
                            selectIndex = 6;
                        } else if (selectIndex >= captionIds[1].length - 1) {
                            selectIndex = 0;
                        } else {
                            ++selectIndex;
                        }
                    }

                    // A change of selection restarts holdTicks and loads that entry's value into
                    // GameCanvas.selectionText.
                    if (i1 != selectIndex) {
                        holdTicks = 0;
                        GameCanvas.selectionText = captionIds[1][selectIndex];
                    } else if (!paused) {
                        ++holdTicks;
                    }

                    GameCanvas.graphics.setColor(1127219);
                    GameCanvas.graphics.fillRect(0, 0, 240, 29);
                    // The text shows for 40 ticks and is hidden for the last few before the
                    // selection moves, which makes it blink.
                    if (holdTicks < 40) {
                        GameCanvas.drawString(GameCanvas.selectionText, 120, 14, 3, -1, 16777215);
                    }
                } else {
                    GameCanvas.graphics.setColor(6710886);
                    GameCanvas.graphics.fillRect(0, 0, 240, 30);
                    GameCanvas.graphics.setColor(3359812);
                    GameCanvas.graphics.fillRect(0, 28, 240, 2);
                }
                return;
            } else if (GameCanvas.gameMode != 32) {
                if ((GameCanvas.dialogFlags & 70) != 0) {
                    GameCanvas.graphics.setColor(6710886);
                    GameCanvas.graphics.fillRect(120, 0, 120, 30);
                    GameCanvas.graphics.setColor(3359812);
                    GameCanvas.graphics.fillRect(120, 28, 120, 2);
                    GameCanvas.drawText(String.valueOf(scores[0]), layout[10], layout[11], 10);
                    GameCanvas.drawText("-", layout[8], layout[9], 6);
                    GameCanvas.drawText(String.valueOf(scores[1]), layout[12], layout[13], 6);
                    GameCanvas.graphics.drawImage(arrowUpIcon, layout[14], layout[15], 6);
                    GameCanvas.graphics.drawImage(arrowDownIcon, layout[16], layout[17], 10);
                }
            } else if ((GameCanvas.dialogFlags & 22) != 0) {
                GameCanvas.graphics.setColor(6710886);
                GameCanvas.graphics.fillRect(120, 0, 120, 30);
                GameCanvas.graphics.setColor(3359812);
                GameCanvas.graphics.fillRect(120, 28, 120, 2);
                // Switches between the two texts every 10 counts of clockTicks.
                if (clockTicks % 20 < 10) {
                    GameCanvas.clearBuffer(0);
                    GameCanvas.appendString(0, 14);
                    GameCanvas.appendChar(0, 2);
                    GameCanvas.appendDigits(0, String.valueOf(challengeIndex + 1));
                    GameCanvas.appendChar(0, 17);
                    GameCanvas.appendDigits(0, String.valueOf(challengeCount));
                } else {
                    GameCanvas.clearBuffer(0);
                    GameCanvas.appendString(0, 35);
                    GameCanvas.appendChar(0, 2);
                    GameCanvas.appendDigits(0, String.valueOf(attempts));
                }
                GameCanvas.drawBuffer(0, layout[43], layout[45], 10, 16777215);
            }

            if (labels != null && !paused) {
                // The first half of labels goes in the upper panel and the second half below the
                // arrow; with an odd length the last label is never drawn.
                int i1 = labels.length >> 1;
                GameCanvas.graphics.setColor(13426090);
                GameCanvas.graphics.fillRect(5, 32, 110, 4 + i1 * (GameCanvas.barHeight + 4));
                int i2 = 36;

                for (int i3 = 0; i3 < i1; ++i3) {
                    GameCanvas.drawText(labels[i3], 22, i2, 20);
                    i2 += GameCanvas.barHeight + 4;
                }

                GameCanvas.graphics.setColor(1127219);
                GameCanvas.graphics.fillRect(5, i2, 110, 4 + i1 * (GameCanvas.barHeight + 4));
                if (GameCanvas.playerIndex == 0) {
                    GameCanvas.graphics.drawImage(arrowUpIcon, 19, i2, 10);
                } else {
                    GameCanvas.graphics.drawImage(arrowDownIcon, 19, i2, 10);
                }

                GameCanvas.graphics.drawRegion(cursorImage, 0, 0, 10, 6, 1, 103, i2 - 4, 36);
                i2 += 4;
                GameCanvas.graphics.drawRegion(cursorImage, 0, 18, 10, 6, 0, 103, i2, 20);

                for (int i3 = 0; i3 < i1; ++i3) {
                    GameCanvas.drawText(labels[i1 + i3], 22, i2, 20);
                    i2 += GameCanvas.barHeight + 4;
                }

                // The panel disappears when labelTicks counts down to zero.
                if (!paused && --labelTicks == 0) {
                    labels = null;
                }
            }

            if ((GameCanvas.dialogFlags & 22) != 0) {
                GameCanvas.graphics.setColor(6710886);
                GameCanvas.graphics.fillRect(0, 0, 120, 30);
                GameCanvas.graphics.setColor(3359812);
                GameCanvas.graphics.fillRect(0, 28, 120, 2);
                if (GameCanvas.gameMode != 64 && GameCanvas.gameMode != 32) {
                    if (clockTicks < periodEnd) {
                        int periodText;
                        switch (period) {
                        case 0:
                            periodText = 363;
                            break;
                        case 1:
                            periodText = 364;
                            break;
                        case 2:
                            periodText = 361;
                            break;
                        default:
                            periodText = 362;
                        }

                        GameCanvas.drawAlignedText(periodText, layout[0], layout[1], 3, 16777215);
                        int totalSeconds;
                        // clockTicks*tenthsPerTick/10 gives whole seconds, split into minutes and
                        // seconds. For example, clockTicks 900 and tenthsPerTick 2 give 180,
                        // shown as 03:00.
                        int minutes = (totalSeconds = clockTicks * tenthsPerTick / 10) / 60;
                        int seconds = totalSeconds % 60;
                        String minuteText;
                        if (minutes < 10) {
                            minuteText = new StringBuffer().append('0').append(String.valueOf(minutes)).toString();
                        } else {
                            minuteText = String.valueOf(minutes);
                        }

                        String secondText;
                        if (seconds < 10) {
                            secondText = new StringBuffer().append('0').append(String.valueOf(seconds)).toString();
                        } else {
                            secondText = String.valueOf(seconds);
                        }

                        GameCanvas.drawText(":", layout[2], layout[3], 6);
                        GameCanvas.drawText(minuteText, layout[4], layout[5], 10);
                        GameCanvas.drawText(secondText, layout[6], layout[7], 6);
                    } else {
                        GameCanvas.drawAlignedText(231, 2, layout[1], 6, 16777215);
                    }
                } else {
                    int i1 = layout[45];
                    if (GameCanvas.gameMode == 64 && clockStart >= 0 && (flags2 & 8) == 0 && !paused) {
                        // elapsed is the frames since clockStart; it stops updating while paused
                        // or while flag 8 of flags2 is set.
                        elapsed = GameCanvas.frameTick - clockStart;
                    }

                    GameCanvas.drawAlignedText(45, layout[41], i1, 6, 16777215);
                    GameCanvas.drawText(new StringBuffer().append(String.valueOf(' ')).append(formatTime()).toString(),
                            layout[41] + 24, i1, 6);
                }
            }
        } else {
            GameCanvas.graphics.setColor(6710886);
            GameCanvas.graphics.fillRect(0, 0, 240, 30);
            GameCanvas.graphics.setColor(3359812);
            GameCanvas.graphics.fillRect(0, 28, 240, 2);
        }
    }

    private static final void drawFade() {
        if (fadeTicks > 0) {
            // The argument to MathUtil.random grows as fadeTicks falls (1 at 4, 7 at 1), so which
            // of the two fills is drawn changes over the fade.
            int i1 = (MathUtil.random(9 - (fadeTicks << 1)) >> 1) - 1;
            if (i1 < 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 240, 320);
            } else {
                GameCanvas.graphics.setColor(0);

                // Blacks out every other row, half-darkening the screen.
                for (int i3 = 0; i3 < 320; i3 += 2) {
                    GameCanvas.graphics.fillRect(0, i3, 240, 1);
                }
            }

            if (!paused) {
                --fadeTicks;
                // Acts only once, on the tick fadeTicks reaches 4 in GameCanvas mode 16.
                if (16 == GameCanvas.gameMode && 4 == fadeTicks) {
                    if (12 == lessonIndex) {
                        // The header is saved only when GameCanvas is not busy, but the intro step
                        // runs either way.
                        if (!GameCanvas.isBusy) {
                            GameCanvas.currentMode = 3;
                            GameCanvas.saveConfig();
                        }

                        restoreMode();
                    } else {
                        nextState = 1;
                        startLesson();
                    }
                }
            }
        } else if (fadeTicks == 0) {
            --fadeTicks;
        }
    }

    /*
     * Renders one game frame in one of two modes: live play, or replay of recorded frames. In live
     * mode renderFrame first steers the camera toward a focus entity, a cue point, the active unit or
     * the ball. It then projects pitch objects and entities into visibleEntries, depth-sorts them
     * and draws them. While recordHistory is set, it also records every drawn item into a 100-slot
     * ring held in replayFrames. When frozen, it loads a ring slot, temporarily swaps in the saved camera
     * and ball state, replays the recorded items, restores the live state and handles the step,
     * play and exit keys, then returns before any live HUD is drawn.
     */

    public static final void renderFrame() {
        if (fadeTicks >= 0) {
            // While fadeTicks is nonnegative, redraw bits 208 are forced on every frame so the
            // fade covers fresh areas.
            GameCanvas.dialogFlags |= 208;
        }
        if (frozen) {
            // replay: redraw a recorded frame from the history buffer
            GameCanvas.graphics.setColor(6710886);
            GameCanvas.graphics.fillRect(0, 290, 240, 30);
            GameCanvas.graphics.setColor(3359812);
            GameCanvas.graphics.fillRect(0, 290, 240, 2);
            GameCanvas.graphics.setClip(0, 30, 240, 260);
            // The saved live state below is overwritten by the record's values so that drawField
            // and the ball calls draw the past frame; all of it is restored after the two
            // passes.
            int[] data = replayFrames[historyRead];
            int savedCenterX = centerX;
            int savedCenterY = centerY;
            boolean savedAutoTarget = autoTarget;
            boolean savedHasSelection = hasSelection;
            Actor savedSelected = (ShipPhysics.holder);
            int savedX = ShipPhysics.posX;
            int savedY = ShipPhysics.posY;
            int savedZ = ShipPhysics.posZ;
            int savedPoseD = (ShipPhysics.ballSprite.frameIndex);
            centerX = data[0];
            centerY = data[1];
            MenuScreen.drawField();
            if (offsidePlayer != null) {
                int projectedX;
                // projectCamera returns its result in cursorX/cursorY, so the first endpoint is
                // copied out before the second call overwrites it.
                projectedX = offsideLines[offsidePlayer.side+2];
                GameState.projectCamera(projectedX, 8704, 0, mirrored);
                int hitX = cursorX;
                int hitY = cursorY;
                GameState.projectCamera(projectedX, -8704, 0, mirrored);
                GameCanvas.graphics.setColor(16776960);
                GameCanvas.graphics.drawLine(hitX, hitY, cursorX, cursorY);
            }
            autoTarget = false;
            hasSelection = false;
            int selectedIndex = data[2];
            if (-1 == selectedIndex) {
                ShipPhysics.holder = null;
            }else {
                ShipPhysics.holder = sprites[selectedIndex];
            }
            ShipPhysics.posX = data[3];
            ShipPhysics.posY = data[4];
            ShipPhysics.posZ = data[5];
            (ShipPhysics.ballSprite.frameIndex) = data[6];
            int dataLength = data.length;
            int pos = 7;
            // First pass only positions items: sprites get placeSprite with the recorded frame and
            // tint, and the ball entry runs finishTurn. Words are skipped so pos stays aligned
            // with the record layout, since types 0 and 1 carry one extra word and type 2 carries
            // none.
            while (pos != dataLength) {
                int op = data[pos++];
                int argA = data[pos++];
                int argB = data[pos++];
                int code;
                switch (code = op&63) {
                case 0:
                case 1:
                    pos++;
                    continue;
                case 2:
                    continue;
                case 3:
                    ShipPhysics.drawShadow();
                    continue;
                default:
                    {
                        int spriteIndex = code&31;
                        int packed = data[pos++];
                        Actor ent;
                        // The extra word packs frame<<3|tint, so tint uses the low 3 bits. For
                        // example, 83 gives frame 10 and tint 3. The live frame and tint are put
                        // back straight afterward.
                        int savedFrame = (ent = sprites[spriteIndex]).animator.frameIndex;
                        int savedTint = ent.animator.flags;
                        ent.animator.frameIndex = packed >> 3;
                        ent.animator.flags = packed&7;
                        ent.playAnimation(argA, argB);
                        ent.animator.frameIndex = savedFrame;
                        ent.animator.flags = savedTint;
                        continue;
                    }
                }
            }
            int pos2 = 7;
            // Second pass draws in the recorded order, which was already depth-sorted when it was
            // captured.
            while (pos2 != dataLength) {
                int op = data[pos2++];
                int argA = data[pos2++];
                int argB = data[pos2++];
                int code = op&63;
                // Bit 64 was set at capture when the item's world x was zero or less. It maps back
                // to tint 0 here, and to tint 2 otherwise, matching the live branch.
                int flip = 0 == (op&64) ? 2 : 0;
                switch (code) {
                case 0:
                case 1:
                    {
                        int savedFrame = animator.frameIndex;
                        animator.frameIndex = data[pos2++];
                        animator.flags = flip;
                        animator.draw(argA, argB, 1-code, true);
                        animator.frameIndex = savedFrame;
                        continue;
                    }
                case 2:
                    GameCanvas.graphics.drawImage(markerImage, argA, argB, 36);
                    continue;
                case 3:
                    ShipPhysics.drawSprite(argA, argB);
                    continue;
                default:
                    {
                        int spriteIndex = code&31;
                        int packed = data[pos2++];
                        Actor ent;
                        int savedFrame = (ent = sprites[spriteIndex]).animator.frameIndex;
                        int savedTint = ent.animator.flags;
                        ent.animator.frameIndex = packed >> 3;
                        ent.animator.flags = packed&7;
                        ent.draw(argA, argB);
                        ent.animator.frameIndex = savedFrame;
                        ent.animator.flags = savedTint;
                        continue;
                    }
                }
            }
            centerX = savedCenterX;
            centerY = savedCenterY;
            autoTarget = savedAutoTarget;
            hasSelection = savedHasSelection;
            ShipPhysics.holder = savedSelected;
            ShipPhysics.posX = savedX;
            ShipPhysics.posY = savedY;
            ShipPhysics.posZ = savedZ;
            (ShipPhysics.ballSprite.frameIndex) = savedPoseD;
            GameCanvas.graphics.setClip(0, 0, 240, 320);
            GameCanvas.rightSoftKey = 3;
            GameCanvas.leftSoftKey = replayPlaying ? 322 : 300;
            GameCanvas.dialogFlags |= 128;
            GameCanvas.drawSoftKeys();
            GameCanvas.graphics.setColor(4473924);
            GameCanvas.graphics.drawRect(59, 304, 121, paletteSize+1);
            int barWidth;
            if (historyCount > 1) {
                // slot is how far historyRead lies from the oldest frame. With historyCount 50 and
                // historyWrite 50, a read of 49 gives (50-1-49+50)%50 = 0, so slot 49 and a width
                // of 120; a read of 0 gives slot 0 and a width of 0.
                int slot = historyCount-1-(historyWrite-1-historyRead+historyCount)%historyCount;
                barWidth = slot*120/(historyCount-1);
            }else    {
                barWidth = 120;
            }
            int barY = 305;
            for (int bar = 0; bar < GameCanvas.palette.length; bar++) {
                GameCanvas.graphics.setColor(GameCanvas.palette[bar]);
                GameCanvas.graphics.fillRect(60, barY++, barWidth, 1);
            }
            int menuY;
            // When flag bits 4 or 8 are set and a status text exists, the HUD and status line take
            // the top area and the transport row moves down to y 32. Otherwise the top bar is
            // cleared and the row sits at y 8.
            if (0 != (flags2&12) && statusText != null) {
                menuY = 32;
                drawHud();
                GameCanvas.drawText(statusText, 8, 288, 36);
            }else    {
                GameCanvas.graphics.setColor(6710886);
                GameCanvas.graphics.fillRect(0, 0, 240, 30);
                GameCanvas.graphics.setColor(3359812);
                GameCanvas.graphics.fillRect(0, 28, 240, 2);
                menuY = 8;
            }
            if (0 == (GameCanvas.frameTick&8)) {
                GameCanvas.drawAlignedText(321, 8, menuY, 20, 0);
            }
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(207, menuY, 25, 7);
            // The four transport glyphs light up as follows: a left triangle while a key in mask
            // 2052 is held, two bars when playback is holding, a right triangle when playback is
            // running, and bars plus a triangle while a key in mask 8200 is held.
            boolean z1 = 0 != (GameCanvas.keyStates[0]&2052);
            boolean z2 = 0 != (GameCanvas.keyStates[0]&8200);
            int playLeft = !z1 && !z2 && replayPlaying ? 1 : 0;
            int playRight = !z1 && !z2 && !replayPlaying ? 1 : 0;
            GameCanvas.graphics.setColor(z1 ? 16777215 : 7829367);
            GameCanvas.graphics.fillRect(208, menuY+3, 1, 1);
            GameCanvas.graphics.fillRect(209, menuY+2, 1, 3);
            GameCanvas.graphics.fillRect(210, menuY+1, 1, 5);
            GameCanvas.graphics.setColor(playLeft != 0 ? 16777215 : 7829367);
            GameCanvas.graphics.fillRect(214, menuY+1, 1, 5);
            GameCanvas.graphics.fillRect(216, menuY+1, 1, 5);
            GameCanvas.graphics.setColor(playRight != 0 ? 16777215 : 7829367);
            GameCanvas.graphics.fillRect(220, menuY+1, 1, 5);
            GameCanvas.graphics.fillRect(221, menuY+2, 1, 3);
            GameCanvas.graphics.fillRect(222, menuY+3, 1, 1);
            GameCanvas.graphics.setColor(z2 ? 16777215 : 7829367);
            GameCanvas.graphics.fillRect(226, menuY+1, 1, 5);
            GameCanvas.graphics.fillRect(228, menuY+1, 1, 5);
            GameCanvas.graphics.fillRect(229, menuY+2, 1, 3);
            GameCanvas.graphics.fillRect(230, menuY+3, 1, 1);
            // Holding the 2052 keys steps one frame back per render, down to the oldest slot. That
            // slot is historyWrite once the ring is full (historyCount 99), and 0 before that.
            if (playLeft == 0) {
                if (playRight == 0 && !z2) {
                    int wrapPoint = 99 == historyCount ? historyWrite : 0;
                    if (historyRead != wrapPoint) {
                        historyRead = (historyRead+100-1)%100;
                    }
                }else    {
                    int nextRead;
                    // Running playback advances every frame. With the 8200 keys held it advances
                    // only on odd frameTicks, so at half speed.
                    if (z2 && 0 == (GameCanvas.frameTick&1)) {
                        nextRead = historyRead;
                    }else    {
                        nextRead = (historyRead+1)%100;
                    }
                    // Reaching the newest frame either counts 20 frames and then leaves replay
                    // (paused) or starts an 8-tick fade (when autoReplay is set), or else switches
                    // to holding.
                    if (nextRead != historyWrite) {
                        historyRead = nextRead;
                    }else if (autoReplay) {
                        if (20 == ++replayEndTicks) {
                            if (paused) {
                                frozen = false;
                            }else    {
                                autoReplay = false;
                                fadeTicks = 8;
                            }
                        }
                    }else    {
                        replayPlaying = true;
                    }
                }
            }
            // The exit key leaves replay at once when paused; otherwise it starts the fade unless
            // one is already running.
            if (0 != (GameCanvas.keyStates[4]&64)) {
                if (paused) {
                    frozen = false;
                }else    if (0 >= fadeTicks) {
                    autoReplay = false;
                    fadeTicks = 8;
                }
            }else    if (0 == (GameCanvas.keyStates[4]&4144)) {
                replayPlaying |= z1|z2;
            }else    {
                replayPlaying = !replayPlaying;
                if ((historyRead+1)%100 == historyWrite) {
                    historyRead = 99 == historyCount ? historyWrite : 0;
                }
                autoReplay = false;
            }
            if (!paused) {
                drawFade();
                // Replay ends partway through the fade, once fadeTicks reads 4, so the live frame
                // appears under the rest of it.
                if (!autoReplay && 4 == fadeTicks) {
                    frozen = false;
                }
            }
            return;
        }
        GameCanvas.graphics.setClip(0, 30, 240, 260);
        if (!paused) {
            // Camera target priority: a live focus entity, then the panTarget, then the
            // active unit when its kind, state and action frame qualify, then the ball.
            if (focusEntity != null && !focusEntity.offPitch) {
                moveCamera(focusEntity.posX, focusEntity.posY, followSpeed, 8388607, false, false);
            }else    if (panTarget != null) {
                moveCamera(panTarget[0], panTarget[1], panSpeed, 8388607, false, false);
            }else    if (currentState != 1 && currentState != 9 && activeUnit != null && !activeUnit.offPitch
                    && ((activeUnit.flags&1) == 0 && (activeUnit.abilities&2) != 0 && (activeUnit.action != 38
                            || (0x1f8270L&(1L << activeUnit.currentMove)) == 0)
                            || (activeUnit.flags&1) != 0 && ShipPhysics.holder != null)
                    ) {
                int sinH = MathUtil.sin(activeUnit.heading);
                int cosH = MathUtil.cos(activeUnit.heading);
                int dot = activeUnit.velX*sinH+activeUnit.velY*cosH;
                int speedLimit = MathUtil.distance(activeUnit.velX, activeUnit.velY);
                int dx = activeUnit.posX-lastTargetX;
                int dy = activeUnit.posY-lastTargetY;
                GameState.projectCamera(activeUnit.posX, activeUnit.posY, 0, mirrored);
                // The camera locks onto a point once the unit stops moving along its heading, or
                // during the listed frames of action 38 for odd kinds. The lock is released when
                // the unit leaves the screen box 45..195 x 45..275, or moves more than 512 units
                // (262144 = 512²) from where the lock began.
                if ((activeUnit.flags&1) == 0 && dot < speedLimit*headingThreshold
                        || (activeUnit.flags&1) != 0 && activeUnit.action == 38
                        && (0xfe8002000L&(1L << activeUnit.currentMove)) != 0) {
                    targetLocked = true;
                }
                if (cursorX < 45 || cursorX > 195 || cursorY < 45 || cursorY > 275 || dx*dx+dy*dy > 262144) {
                    targetLocked = false;
                }
                if (!targetLocked) {
                    lastTargetX = activeUnit.posX;
                    lastTargetY = activeUnit.posY;
                    cursorY = 0;
                    if (activeUnit.side == 0) {
                        cursorX = 24;
                    }else {
                        cursorX = -24;
                    }
                    int zoom;
                    int spread;
                    if ((activeUnit.flags&1) != 0 && ShipPhysics.holder != null) {
                        SpriteAnimation ctrl = activeUnit.animator;
                        // Sequences 52, 46 and 51 for a unit holding the ball use zoom 51 and
                        // an unbounded spread; everything else uses 256 and 150.
                        if (ctrl.dataOffset>>1 == 52 || activeUnit.animator.dataOffset>>1 == 46 || activeUnit.animator.dataOffset>>1 == 51) {
                            zoom = 51;
                            spread = 8388607;
                        }else {
                            zoom = 256;
                            spread = 150;
                        }
                    }else {
                        zoom = 256;
                        spread = 150;
                    }
                    lastDir = activeUnit.side;
                    moveCamera(activeUnit.posX, activeUnit.posY, zoom, spread, true, true);
                }
            }else    if (currentState != 1 && currentState != 9) {
                if (lastDir == 0) {
                    cursorX = 24;
                }else {
                    cursorX = -24;
                }
                cursorY = 0;
                boolean z1 = (flags2&195) == 0 && (ShipPhysics.predictOutcome(20)&195) == 0;
                moveCamera(ShipPhysics.posX, ShipPhysics.posY, 640, 370, true, z1);
            }else {
                moveCamera(ShipPhysics.posX, ShipPhysics.posY, 640, 370, false, true);
            }
            int shiftX;
            if (!mirrored) {
                shiftX = anchorX;
            }else {
                shiftX = -anchorX;
            }
            // Perspective from the anchor: a larger anchorY enlarges the divisor and shrinks the
            // scale. With anchorY 0 the scale is 133124608/37744 = 3527, so anchorX 1000 gives a
            // centerX of 120-(3527000>>16) = 67.
            int rx = (anchorY)*208>>8;
            int ry = (anchorY)*149>>8;
            int scale = 133124608/(rx- -37744);
            centerX = 120-(scale*shiftX>>16);
            centerY = 160+(scale*ry>>16);
            MenuScreen.updateView();
        }
        MenuScreen.drawField();
        entryCount = 0;
        int shapeCount = 0;
        // pitchObjects rows give [0] the type, [1..3] world coordinates, [4] alignment flags,
        // [5..6] a screen offset and [7..8] a size. Flags 8 and 32 align to the right and bottom
        // edges, while 1 and 2 center the item.
        int objectIndex = pitchObjects.length;
        while (objectIndex-- > 0) {
            short[] spec;
            projectCamera((spec = pitchObjects[objectIndex])[1], spec[2], spec[3], false);
            short flagsS = spec[4];
            int spriteX = cursorX+spec[5];
            if ((flagsS&8) != 0) {
                spriteX-=spec[7];
            }else if ((flagsS&1) != 0) {
                spriteX-=spec[7]>>1;
            }
            int visible;
            // Only items that overlap the 240-pixel width and the field band between y 30 and 290
            // get an entry.
            if (spriteX < 240 && spriteX+spec[7] >= 0) {
                int spriteY = cursorY+spec[6];
                if ((flagsS&32) != 0) {
                    spriteY-=spec[8];
                }else if ((flagsS&2) != 0) {
                    spriteY-=spec[8]>>1;
                }
                if (spriteY < 290 && spriteY+spec[8] >= 30) {
                    int[] slot;
                    (slot = visibleEntries[entryCount])[0] = spec[0];
                    slot[1] = spec[1];
                    slot[2] = spec[2];
                    slot[3] = spec[3];
                    slot[4] = cursorX;
                    slot[5] = cursorY;
                    entryCount++;
                    visible = 1;
                }else {
                    visible = 0;
                }
            }else {
                visible = 0;
            }
            if (visible != 0) {
                switch (visibleEntries[entryCount-1][0]) {
                case 0:
                case 1:
                    // Types 0 and 1 each add one word to a record, so they are counted for the
                    // output array size.
                    shapeCount++;
                    continue;
                default:
                    continue;
                }
            }
        }
        int focusIndex = -1;
        int startCount = entryCount;
        int entityIndex = sprites.length;
        while (entityIndex-- > 0) {
            Actor ent;
            if (!(ent = sprites[entityIndex]).offPitch && ent.entering) {
                if (ShipPhysics.holder == ent) {
                    focusIndex = entityIndex;
                }
                int ex = ent.posX;
                int ey = ent.posY;
                SpriteAnimation ctrl = ent.animator;
                // The 32|index code sends sprites to the default drawing branch, where code&31
                // recovers the index, so only indices below 32 map back correctly.
                if (GameState.tryAddEntry(32|entityIndex, ex, ey, 0, ctrl.anchor, 36, 36)) {
                    ent.chooseAnimation();
                    ent.playAnimation(visibleEntries[entryCount-1][4], visibleEntries[entryCount-1][5]);
                    continue;
                }
                // For an entity off screen, only the auto-target item or the selected player's
                // pass target gets an edge arrow. The arrow is clamped along the screen edge the entity
                // lies beyond and rotated with a drawRegion transform.
                ent.endTurn();
                int selFlag;
                int hovFlag;
                if (autoTarget && ent == focusUnits[GameCanvas.playerIndex]) {
                    hovFlag = 1;
                    selFlag = 0;
                }else {
                    if (!hasSelection || ent != passTargets[GameCanvas.playerIndex]) {
                        continue;
                    }
                    hovFlag = 0;
                    if ((ent.armor&1) != 0) {
                        selFlag = 1;
                    }else {
                        selFlag = 0;
                    }
                }
                // off-screen arrow pointing at the entity
                int transform;
                int drawX;
                int drawY;
                int anchor;
                if (cursorY < 30) {
                    transform = 1;
                    drawX = MathUtil.min(235, MathUtil.max(5, cursorX));
                    drawY = 30;
                    anchor = 17;
                }else if (cursorY > 290) {
                    transform = 0;
                    drawX = MathUtil.min(235, MathUtil.max(5, cursorX));
                    drawY = 290;
                    anchor = 33;
                }else if (cursorX < 0) {
                    transform = 5;
                    drawX = 0;
                    drawY = -20+MathUtil.min(285, MathUtil.max(35, cursorY));
                    anchor = 6;
                }else if (cursorX > 240) {
                    transform = 6;
                    drawX = 232;
                    drawY = -20+MathUtil.min(285, MathUtil.max(35, cursorY));
                    anchor = 6;
                }else {
                    continue;
                }
                int srcY;
                // The arrow row in cursorImage is 0 for the hover target, 6 for a pass target without
                // trait bit 1, and 12 for one with it.
                if (hovFlag != 0) {
                    srcY = 0;
                }else if (selFlag == 0) {
                    srcY = 6;
                }else {
                    srcY = 12;
                }
                GameCanvas.graphics.drawRegion(cursorImage, 0, srcY, 10, 6, transform, drawX, drawY, anchor);
            }
        }
        // Counts sprite entries, each of which adds one word (frame<<3|tint) to the record. The
        // ball entry is added after this count because it carries no extra word.
        int added = entryCount-startCount;
        if (ShipPhysics.holder == null && ShipPhysics.isInView()) {
            tryAddEntry(3, ShipPhysics.posX, ShipPhysics.posY, ShipPhysics.posZ, 3, 0, 0);
            ShipPhysics.drawShadow();
        }
        int outPos = 7;
        // Exact size: a 7-word header, 3 words per entry, and one extra word per sprite and per
        // type 0/1 item. The array is built every frame but only stored when recording.
        int[] outData = new int[7+entryCount*3+added+shapeCount];
        int recording;
        // Recording runs only while unpaused with recordHistory set. A nonzero recordDelay counts
        // down and clears recordHistory when it reaches zero.
        if ((recording = !paused && recordHistory ? 1 : 0) != 0) {
            if (0 != recordDelay) {
                recordDelay--;
                if (0 == recordDelay) {
                    recordHistory = false;
                }
            }
            outData[0] = centerX;
            outData[1] = centerY;
            outData[2] = focusIndex;
        }
        if (entryCount > 0) {
            int frontIndex = -1;
            int ballIndex = -1;
            int sortEnd;
            int scan = sortEnd = entryCount;
            // Scanning downward leaves frontIndex at the lowest type 1 entry.
            while (scan-- > 0) {
                int type;
                if ((type = visibleEntries[scan][0]) == 1) {
                    frontIndex = scan;
                    continue;
                }
                if (type == 3) {
                    ballIndex = scan;
                }
            }
            if (frontIndex != -1) {
                // The type 1 entry is moved to the tail so it is drawn after the sorted rest. If
                // the ball's z is at least as large, the ball takes the very last slot
                // instead.
                if (ballIndex != -1 && visibleEntries[ballIndex][3] >= visibleEntries[frontIndex][3]) {
                    int[] swap = visibleEntries[--sortEnd];
                    visibleEntries[sortEnd] = visibleEntries[ballIndex];
                    visibleEntries[ballIndex] = swap;
                }
                int[] swap = visibleEntries[--sortEnd];
                visibleEntries[sortEnd] = visibleEntries[frontIndex];
                visibleEntries[frontIndex] = swap;
            }
            // sort the remaining entries by depth
            while (sortEnd-- > 1) {
                int other = sortEnd;
                while (other-- > 0) {
                    if (visibleEntries[other][2] < visibleEntries[sortEnd][2]) {
                        int[] swap = visibleEntries[other];
                        visibleEntries[other] = visibleEntries[sortEnd];
                        visibleEntries[sortEnd] = swap;
                    }
                }
            }
            for (int n = 0; n < entryCount; n++) {
                if (recording != 0) {
                    outData[outPos++] = visibleEntries[n][0]|(visibleEntries[n][1] <= 0 ? 64 : 0);
                    outData[outPos++] = visibleEntries[n][4];
                    outData[outPos++] = visibleEntries[n][5];
                }
                int type;
                switch (type = visibleEntries[n][0]) {
                case 0:
                case 1:
                    if (visibleEntries[n][1] <= 0) {
                        animator.flags = 0;
                    }else {
                        animator.flags = 2;
                    }
                    animator.draw(visibleEntries[n][4], visibleEntries[n][5], 1-type, true);
                    if (recording != 0) {
                        outData[outPos++] = animator.frameIndex;
                    }
                    break;
                case 2:
                    GameCanvas.graphics.drawImage(markerImage, visibleEntries[n][4], visibleEntries[n][5], 36);
                    break;
                case 3:
                    ShipPhysics.drawSprite(visibleEntries[n][4], visibleEntries[n][5]);
                    break;
                default:
                    {
                        int spriteIndex = visibleEntries[n][0]&31;
                        Actor ent = sprites[spriteIndex];
                        if (recording != 0) {
                            outData[outPos++] = ent.animator.frameIndex << 3|ent.animator.flags;
                        }
                        ent.draw(visibleEntries[n][4], visibleEntries[n][5]);
                        break;
                    }
                }
            }
        }
        if (recording != 0) {
            replayFrames[historyWrite] = outData;
            // The ring wraps after 100 slots, and when full the oldest frame is overwritten. The
            // ball fields are stored after drawing, once moveCursorTo has run.
            historyCount = MathUtil.max(historyWrite = (historyWrite+1)%100, historyCount);
            outData[3] = ShipPhysics.posX;
            outData[4] = ShipPhysics.posY;
            outData[5] = ShipPhysics.posZ;
            outData[6] = ShipPhysics.ballSprite.frameIndex;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        if ((flags&8) != 0) {
            drawHud();
            // Redraw bits 134 repaint the bottom bar. The name box shows the auto-target item,
            // with a yellow tag when its marker bit 8 is set.
            if ((GameCanvas.dialogFlags&134) != 0) {
                GameCanvas.graphics.setColor(6710886);
                GameCanvas.graphics.fillRect(0, 290, 240, 30);
                GameCanvas.graphics.setColor(3359812);
                GameCanvas.graphics.fillRect(0, 290, 240, 2);
                if (!paused) {
                    GameCanvas.graphics.setColor(1127219);
                    GameCanvas.graphics.fillRect(layout[21], layout[22], 104, 14);
                    if (autoTarget && focusUnits[GameCanvas.playerIndex] != null) {
                        GameCanvas.drawText(focusUnits[GameCanvas.playerIndex].label, layout[23], layout[24], 6);
                        if ((focusUnits[GameCanvas.playerIndex].cardStatus&8) != 0) {
                            GameCanvas.graphics.setColor(16768256);
                            GameCanvas.graphics.fillRect(layout[25], layout[26], 6, GameCanvas.barHeight);
                            GameCanvas.graphics.setColor(0);
                            GameCanvas.graphics.drawRect(layout[25], layout[26], 6, GameCanvas.barHeight-1);
                        }
                    }
                }
            }
            if (!paused) {
                if (autoTarget && focusUnits[GameCanvas.playerIndex] != null && Actor.gauges[3] > 0) {
                    int gaugeX = layout[18];
                    int gaugeY = layout[19];
                    GameCanvas.graphics.drawImage(gaugeFrame, gaugeX, gaugeY, 20);
                    // The fill width scales gauges[3] as a fraction of 256. With layout[20] at 100
                    // and a gauge of 128, 50 pixels are shown.
                    GameCanvas.graphics.drawRegion(gaugeFill, 0, 0, layout[20]*Actor.gauges[3] >> 8, 3, 0, gaugeX+1, gaugeY+1, 20);
                }
                if (period == 4 && shootoutMarks != null) {
                    GameCanvas.graphics.drawRegion(tallyBar, 0, 0, 88, 15, 1, layout[27], layout[29], 40);
                    GameCanvas.graphics.drawRegion(tallyBar, 0, 0, 88, 15, 0, layout[27], layout[30], 40);
                    int iconX = layout[28]+9;
                    GameCanvas.graphics.drawImage(arrowUpIcon, iconX, layout[32], 3);
                    GameCanvas.graphics.drawImage(arrowDownIcon, iconX, layout[31], 3);
                    int markX = layout[28]+18+1;
                    for (int round = 0; round < 5; round++) {
                        // Round r uses bits 8+2r and 8+2r+1: a value of 1 draws the first 8x8 cell
                        // of shootoutMarks and 2 draws the second. Round 2, for example, reads bits
                        // 12–13.
                        int homeMark = scores[2] >> 8+(round << 1)&3;
                        int awayMark = scores[3] >> 8+(round << 1)&3;
                        int markCenter = markX+6;
                        if (homeMark == 1) {
                            GameCanvas.graphics.drawRegion(shootoutMarks, 0, 0, 8, 8, 0, markCenter, layout[32]+1, 3);
                        }else if (homeMark == 2) {
                            GameCanvas.graphics.drawRegion(shootoutMarks, 8, 0, 8, 8, 0, markCenter, layout[32]+1, 3);
                        }
                        if (awayMark == 1) {
                            GameCanvas.graphics.drawRegion(shootoutMarks, 0, 0, 8, 8, 0, markCenter, layout[31]+1, 3);
                        }else if (awayMark == 2) {
                            GameCanvas.graphics.drawRegion(shootoutMarks, 8, 0, 8, 8, 0, markCenter, layout[31]+1, 3);
                        }
                        markX += 14;
                    }
                }else if (period == 5 && shootoutMarks != null) {
                    GameCanvas.graphics.drawRegion(tallyBarShort, 0, 0, 32, 15, 1, layout[33], layout[35], 40);
                    GameCanvas.graphics.drawRegion(tallyBarShort, 0, 0, 32, 15, 0, layout[33], layout[36], 40);
                    int iconX = layout[34]+9;
                    GameCanvas.graphics.drawImage(arrowUpIcon, iconX, layout[38], 3);
                    GameCanvas.graphics.drawImage(arrowDownIcon, iconX, layout[37], 3);
                    int markX = layout[34]+18+6;
                    // Mode 5 shows a single mark, read from bits 18–19.
                    int homeMark = scores[2] >> 18&3;
                    int awayMark = scores[3] >> 18&3;
                    if (homeMark == 1) {
                        GameCanvas.graphics.drawRegion(shootoutMarks, 0, 0, 8, 8, 0, markX, layout[38]+1, 3);
                    }else if (homeMark == 2) {
                        GameCanvas.graphics.drawRegion(shootoutMarks, 8, 0, 8, 8, 0, markX, layout[38]+1, 3);
                    }
                    if (awayMark == 1) {
                        GameCanvas.graphics.drawRegion(shootoutMarks, 0, 0, 8, 8, 0, markX, layout[37]+1, 3);
                    }else if (awayMark == 2) {
                        GameCanvas.graphics.drawRegion(shootoutMarks, 8, 0, 8, 8, 0, markX, layout[37]+1, 3);
                    }
                }else if (GameCanvas.statusFlags[6] == 1) {
                    // minimap of the pitch
                    GameCanvas.graphics.setClip(0, 30, 240, 260);
                    GameCanvas.graphics.setColor(16777215);
                    GameCanvas.graphics.drawRect(layout[39]-34, layout[40]-24, 34, 48);
                    GameCanvas.graphics.drawRect(layout[39], layout[40]-24, 34, 48);
                    GameCanvas.graphics.drawRect(layout[39]-34, layout[40]-13, 10, 26);
                    GameCanvas.graphics.drawRect(layout[39]+34-10, layout[40]-13, 10, 26);
                    GameCanvas.graphics.drawRect(layout[39]-34, layout[40]-5, 2, 10);
                    GameCanvas.graphics.drawRect(layout[39]+34-2, layout[40]-5, 2, 10);
                    GameCanvas.graphics.drawArc(layout[39]-6, layout[40]-6, 12, 12, 0, 360);
                    // The two sides swap drawing order every 16 frames, so neither side stays
                    // permanently drawn on top.
                    if (!paused && 0 != (GameCanvas.frameTick&16)) {
                        drawMinimapMarkers(0);
                        drawMinimapMarkers(1);
                    }else {
                        drawMinimapMarkers(1);
                        drawMinimapMarkers(0);
                    }
                    computeScreenPos(ShipPhysics.posX, ShipPhysics.posY);
                    drawCursor(minimapX, minimapY);
                    GameCanvas.graphics.setClip(0, 0, 240, 320);
                }
            }
        }else if (GameCanvas.dialogFlags != 0) {
            GameCanvas.graphics.setColor(6710886);
            GameCanvas.graphics.fillRect(0, 0, 240, 30);
            GameCanvas.graphics.fillRect(0, 290, 240, 30);
            GameCanvas.graphics.setColor(3359812);
            GameCanvas.graphics.fillRect(0, 28, 240, 2);
            GameCanvas.graphics.fillRect(0, 290, 240, 2);
        }
        GameCanvas.drawBanner(160, true);
        if (0 != bannerTicks) {
            // bannerTicks values above 40 only count down. From 40 to 1 a band centered at y 210
            // grows over the last two ticks and shrinks over the first two; at 39 its height is
            // (40-39)*22/2 = 11.
            if (bannerTicks <= 40) {
                int bandHeight;
                if (bannerTicks >= 38) {
                    bandHeight = (40-bannerTicks)*22/2;
                }else if (2 < bannerTicks) {
                    bandHeight = 22;
                }else {
                    bandHeight = bannerTicks*22/2;
                }
                int bandTop;
                int bandBottom = (bandTop = 210-(bandHeight >> 1))+bandHeight;
                if (2 < bannerTicks && bannerTicks < 38) {
                    int textX = 0;
                    int textWidth = GameCanvas.measureText(statusText)+2;
                    int lineWidth;
                    if (bannerTicks > 35) {
                        // The rule lines slide in over ticks 37–36 and out over ticks 5–3. At tick
                        // 4 the width is (4-2)*240/3 = 160, and the text offset moves in step with
                        // it.
                        lineWidth = (38-bannerTicks)*240/3;
                        if (GameCanvas.gameMode != 128) {
                            textX = (38-bannerTicks)*textWidth/3;
                        }
                    }else if (bannerTicks > 5) {
                        lineWidth = 240;
                        if (GameCanvas.gameMode != 128) {
                            textX = textWidth;
                        }
                    }else {
                        lineWidth = (bannerTicks-2)*240/3;
                        if (GameCanvas.gameMode != 128) {
                            textX = (bannerTicks-2)*textWidth/3;
                        }
                    }
                    GameCanvas.graphics.setColor(13421772);
                    GameCanvas.graphics.fillRect(240-lineWidth, bandTop-1, lineWidth, 1);
                    GameCanvas.graphics.fillRect(0, bandBottom, lineWidth, 1);
                    if (GameCanvas.gameMode != 128) {
                        // With flags2 bit 4 set the status text enters from the right edge;
                        // otherwise it enters from the left.
                        if ((flags2&4) != 0) {
                            textX = 240-textX;
                        }else {
                            textX -= textWidth;
                        }
                    }
                    if (lineWidth == 240) {
                        GameCanvas.graphics.drawImage(GameCanvas.iconImages[0], 45, 210, 6);
                        GameCanvas.graphics.drawImage(GameCanvas.iconImages[1], 195, 210, 10);
                        // Display mode 128 shows the packed totals, adding slots 4 and 5 in mode
                        // 5. Otherwise it shows slots 0 and 1, with the side flagged in flags2
                        // blinking every 4 frames.
                        if (GameCanvas.gameMode == 128) {
                            int homeTotal = scores[2]&255;
                            int awayTotal = scores[3]&255;
                            if (period == 5) {
                                homeTotal += scores[4];
                                awayTotal += scores[5];
                            }
                            GameCanvas.setFontData(GameCanvas.titleFont, GameCanvas.titleCharMap);
                            GameCanvas.drawText(String.valueOf(homeTotal), 100, 210, 10);
                            GameCanvas.drawText(String.valueOf(awayTotal), 140, 210, 6);
                            GameCanvas.setFontData(GameCanvas.dialogFont, GameCanvas.dialogCharMap);
                            GameCanvas.drawText("-", 120, 210, 3);
                        }else {
                            GameCanvas.setFontData(GameCanvas.titleFont, GameCanvas.titleCharMap);
                            if (paused || 0 == (flags2&8) || 0 == (GameCanvas.frameTick&4)) {
                                GameCanvas.drawText(String.valueOf(scores[0]), 100, 210, 10);
                            }
                            if (paused || 0 == (flags2&4) || 0 == (GameCanvas.frameTick&4)) {
                                GameCanvas.drawText(String.valueOf(scores[1]), 140, 210, 6);
                            }
                            GameCanvas.setFontData(GameCanvas.dialogFont, GameCanvas.dialogCharMap);
                            GameCanvas.drawText("-", 120, 210, 3);
                            GameCanvas.drawText(statusText, textX+1, bandBottom+10+2, 20);
                        }
                    }
                }
            }
            if (!paused) {
                bannerTicks--;
            }
        }
        drawFade();
        if (!paused && !frozen) {
            if ((flags&8) == 0) {
                GameCanvas.leftSoftKey = -1;
                GameCanvas.rightSoftKey = 338;
                GameCanvas.drawSoftKeys();
            }
            // Blinks a small triangle in the bottom-left corner, every other 8 frames.
            if (0 == (GameCanvas.frameTick&8)) {
                GameCanvas.graphics.setColor(1127219);
                GameCanvas.graphics.fillRect(4, 318, 1, 1);
                GameCanvas.graphics.fillRect(3, 317, 3, 1);
                GameCanvas.graphics.fillRect(2, 316, 5, 1);
                GameCanvas.graphics.fillRect(1, 315, 7, 1);
            }
        }
        // Pause is checked after the whole frame is drawn, so it takes effect on the next call.
        if (!paused && (GameCanvas.keyStates[4]&32) != 0) {
            paused = true;
        }
    }

    /*
     * Loads packed images, big-endian shorts and bytes out of the shared GameCanvas buffers, and holds
     * the static per-match state that rendering and targeting read. Units live in a 22-slot sprites
     * array, with slots 0 to 10 for side 0 and 11 to 21 for the other side; drawMinimapMarkers, findNearest
     * and findNearestN all use that split. A 32-column by 16-row grid maps world coordinates to cell
     * indices; cellValues stores one value per cell, and mirrorCellValues, spreadDelta and spreadMirroredDelta
     * edit it. allocateArrays must run before mirrorCellValues, the cell edits or updateFocus, because it
     * creates the arrays they index.
     */

    public static final String formatTime() {
        // Helper to get text of the clock.
        int centis = elapsed * 100 / 10 % 100;
        int seconds = elapsed * 100 / 10 / 100 % 60;
        int minutes = elapsed * 100 / 10 / 6000;
        return new StringBuffer().append(minutes < 10 ? new StringBuffer().append('0').append(Integer.toString(minutes)).toString() : Integer.toString(minutes)).append("'").append(seconds < 10 ? new StringBuffer().append('0').append(Integer.toString(seconds)).toString() : Integer.toString(seconds)).append("''").append(centis < 10 ? new StringBuffer().append('0').append(Integer.toString(centis)).toString() : Integer.toString(centis)).toString();
    }

    /**
     * Updates the clock and formats it as a MM'SS''CC string.
     * @param newElapsed Elapsed time.
     * @return 00'00''00 string.
     */
    public static final String formatElapsed(int newElapsed) {
        elapsed = newElapsed;
        return formatTime();
    }

    public static final byte[] loadBytes(int offset, int length) {
        // Loads an array of bytes.
        return GameCanvas.readBytes(offset, length);
    }

    public static final short[] loadShorts(int offset, int length) {
        // Loads an array of shorts.
        GameCanvas.loadBlock(offset, length);
        // Each pair of bytes is read big-endian, so an odd length drops its last byte; bytes 0x12,
        // 0x34 become 0x1234, and a high byte of 0x80 or more gives a negative short.
        short[] shorts = new short[length >>= 1];
        for (int i = 0; i < length; i++) {
            shorts[i] = (short) ((GameCanvas.dataBuffer[i << 1] << 8) & 0xFF00 | (GameCanvas.dataBuffer[(i << 1) + 1] & 0x00FF));
        }
        return shorts;
    }

    public static final Image loadImage(int offset, int length) {
        // Loads a single image.
        return GameCanvas.loadImage(offset, length);
    }

    public static final Image[] loadImages(int offset, int length) {
        // Load a sequence of images.
        GameCanvas.loadBlock(offset, length);
        // The block starts with a 2-byte image count, followed by one 2-byte start offset per
        // image and then the image data itself.
        int head = 2;
        int seq = (GameCanvas.dataBuffer[0] << 8) & 0xFF00 | GameCanvas.dataBuffer[1] & 0x00FF;
        int[] seqp = new int[seq];
        for (int i = 0; i < seq; ++i) {
            seqp[i] = (GameCanvas.dataBuffer[head] << 8) & 0xFF00 | GameCanvas.dataBuffer[head + 1] & 0x00FF;
            head += 2;
        }
        Image[] images = new Image[seq];
        for (int e = 0; e < seq; ++e) {
            int size;
            if (e < seq - 1) {
                // An image's size is the distance to the next start; the last image runs to the
                // block length. For example, starts 10 and 50 with length 90 give sizes of 40 and
                // 40. A size of zero or less leaves that slot null.
                size = seqp[e + 1] - seqp[e];
            } else {
                size = length - seqp[e];
            }
            if (size > 0) {
                images[e] = Image.createImage(GameCanvas.dataBuffer, seqp[e], size);
            }
        }
        return images;
    }

    /**
     * Reads the same count-and-offsets header as loadImages, but from whatever packedData already
     * holds, so the caller must load the block first; the last image runs to the end of the whole
     * buffer.
     */
    public static final Image[] loadCrcImages(int baseOffset, int srcOffset, int copyLength, int crcOffset) {

        int head = 2;
        int seq = (GameCanvas.dataBuffer[0] << 8) & 0xFF00 | GameCanvas.dataBuffer[1] & 0x00FF;
        int[] seqp = new int[seq];
        for (int i = 0; i < seq; ++i) {
            seqp[i] = (GameCanvas.dataBuffer[head] << 8) & 0xFF00 | GameCanvas.dataBuffer[head + 1] & 0x00FF;
            head += 2;
        }

        Image[] images = new Image[seq];
        for (int e = 0; e < seq; ++e) {
            int size;
            if (e < seq - 1) {
                size = seqp[e + 1] - seqp[e];
            } else {
                size = GameCanvas.dataBuffer.length - seqp[e];
            }
            if (size > 0) {
                // Copies a patch into the image data and recomputes its CRC-32.
                System.arraycopy(GameCanvas.dataBuffer2, srcOffset, GameCanvas.dataBuffer, baseOffset + seqp[e], copyLength);
                int offset = seqp[e];
                int crcpos = offset + baseOffset + crcOffset;
                // The lookup table is built once, with the standard reflected CRC-32 polynomial,
                // and shared through GameCanvas.crcTable for later calls.
                if (GameCanvas.crcTable == null) {
                    GameCanvas.crcTable = new int[256];
                    for (int i = 0; i != 256; ++i) {
                        int r = i;
                        for (int j = 8; j != 0; --j) {
                            if ((r & 1) == 0) {
                                r >>>= 1;
                            } else {
                                r = 0xEDB88320 ^ r >>> 1;
                            }
                        }
                        GameCanvas.crcTable[i] = r;
                    }
                }
                int crc = 0xFFFFFFFF;
                // The checksum covers bytes from 37 past the image start up to but not including
                // crcpos. The loop stops only on equality, so baseOffset + crcOffset must be at
                // least 37.
                for (int i = offset + 37; i != crcpos; ++i) {
                    crc = crc >>> 8 ^ GameCanvas.crcTable[(GameCanvas.dataBuffer[i] ^ crc) & 0xFF];
                }
                crc = ~crc;
                // The inverted CRC is written big-endian into four bytes starting at crcpos.
                GameCanvas.dataBuffer[crcpos]   = (byte) (crc >> 24);
                GameCanvas.dataBuffer[crcpos+1] = (byte) (crc >> 16);
                GameCanvas.dataBuffer[crcpos+2] = (byte) (crc >>  8);
                GameCanvas.dataBuffer[crcpos+3] = (byte) crc;

                images[e] = GameCanvas.createImage(offset, size);
            }
        }
        return images;
    }

    /**
     * Fills the shared atlas, layer data and SpriteAnimation, then fills width, height and offset columns of
     * pitchObjects from the SpriteAnimation's two frames. The buffers are released only after every read from
     * the resource is done.
     */
    public static void loadResources2() {
        GameCanvas.openResource("/t");

        atlas = GameCanvas.loadImage(1179, 2044);
        compressedData = GameCanvas.readBytes(3223, 8);
        byte[] rawOffsets = GameCanvas.readBytes(3231, 8);
        scratchShorts = loadShorts(3239, 12);
        animator = new SpriteAnimation(2, rawOffsets, scratchShorts);

        animator.setImage(0, atlas);
        animator.moduleData[0] = compressedData;
        animator.setImage(1, atlas);
        animator.moduleData[1] = compressedData;
        animator.setSequence(0, 0);
        animator.setDelay(1, true);
        GameCanvas.releaseBuffers();

        int i = 4, xWidth = animator.getWidth(1), texh = animator.getHeight(1);
        for (; i < 8; i++) {
            // Rows 4 to 7 take frame 1's size. The loop leaves i at 8, so the second loop covers
            // rows 8 and 9.
            pitchObjects[i][7] = (short) xWidth;
            pitchObjects[i][8] = (short) texh;
        }
        xWidth = animator.getWidth(0);
        texh   = animator.getHeight(0);
        // shift is the frame's width minus its integer origin X. Rows 8 and 9 take it with
        // opposite signs, so they sit on opposite sides.
        int shift = xWidth - MathUtil.abs(animator.getX(0));
        pitchObjects[8][5] = (short) shift;
        pitchObjects[9][5] = (short) -shift;
        int lift = MathUtil.abs(animator.getY(0));
        for (; i < 10; i++) {
            pitchObjects[i][6] = (short) -lift;
            pitchObjects[i][7] = (short) xWidth;
            pitchObjects[i][8] = (short) texh;
        }
    }
    /**
     * Maps a world point to the screen by scaling (coordinate + 128) by minimapScaleX or minimapScaleY as a
     * 16.16 fraction. y is subtracted from the origin, so larger world y is drawn higher.
     * Mirroring flips x before scaling.
     */
    private static final void computeScreenPos(int x, int y) {
        if (mirrored) {
            x = -x;
        }
        minimapX = layout[39] + ((x + 128) * minimapScaleX >> 16);
        minimapY = layout[40] - ((y + 128) * minimapScaleY >> 16);
    }

    public static final void drawCursor(int x, int y) {
        int colorIdx;
        // The cursor uses the brighter pair on frames where frameTick bit 3 is set. While paused
        // it stays on the dim pair, except on screen 19.
        if ((paused && 19 != GameCanvas.screenId) || (GameCanvas.frameTick & 8) == 0) {
            colorIdx = 0;
        } else {
            colorIdx = 2;
        }
        GameCanvas.graphics.setColor(colorTable[colorIdx]);
        GameCanvas.graphics.drawRect(x - 2, y - 2, 4, 4);
        GameCanvas.graphics.setColor(colorTable[colorIdx + 1]);
        GameCanvas.graphics.fillRect(x - 1, y - 1, 3, 3);
    }

    public static final void drawMarker(int x, int y, int colorIdx) {
        // Colour index 0 draws a larger plus-shaped marker in the local player's colours. Any
        // other value n draws a 2-pixel box in side n-1's colours, so valid values are 0, 1 and 2.
        if (colorIdx == 0) {
            colorIdx = GameCanvas.playerIndex << 1;
            GameCanvas.graphics.setColor(markerColors[colorIdx]);
            GameCanvas.graphics.drawRect(x - 1, y - 2, 2, 4);
            GameCanvas.graphics.drawRect(x - 2, y - 1, 4, 2);
            GameCanvas.graphics.setColor(markerColors[colorIdx + 1]);
            GameCanvas.graphics.fillRect(x - 1, y - 1, 3, 3);
        } else {
            colorIdx = (colorIdx - 1) << 1;
            GameCanvas.graphics.setColor(markerColors[colorIdx]);
            GameCanvas.graphics.drawRect(x - 1, y - 1, 2, 2);
            GameCanvas.graphics.setColor(markerColors[colorIdx + 1]);
            GameCanvas.graphics.fillRect(x, y, 1, 1);
        }
    }

    private static final void drawMinimapMarkers(int side) {
        int si = 0, colorIdx; 
        if (side == 0) {
            si = 0;
        } else {
            si = 11;
        }
        // Walks the 11 slots of one side, starting at 0 for side 0 and at 11 otherwise, and skips
        // off-pitch units.
        for (int i = 11; i-- > 0;) {
            Actor u = sprites[si++];
            if (!u.offPitch) {
                computeScreenPos(u.posX, u.posY);
                // The focused unit, when autoTarget is on, and the player's entry in passTargets, when
                // hasSelection is on, get the larger player-coloured marker; other units use their
                // side's small marker.
                if (autoTarget && u == focusUnits[GameCanvas.playerIndex]) {
                    colorIdx = 0;
                } else if (hasSelection && u == passTargets[GameCanvas.playerIndex]) {
                    colorIdx = 0;
                } else {
                    colorIdx = u.side + 1;
                }
                drawMarker(minimapX, minimapY, colorIdx);
            }
        }
    }


    public static final void resetLists() {
        // Allocates the replay ring and resets the history.
        replayFrames = new int[100][];
        resetHistory(false);
    }

    public static final void resetHistory(boolean record) {
        // Resets the history counters.
        recordHistory = record;
        historyWrite = 0;
        historyCount = 0;
    }

    public static final void startReplay(boolean auto) {
        frozen = true;
        replayPlaying = false;
        // When the history count is 99, reading starts at the write position, where the oldest
        // entry sits; otherwise it starts at slot 0.
        historyRead = 99 == historyCount ? historyWrite : 0;
        autoReplay = auto;
        replayEndTicks = 0;
    }

    /**
     * The two-element arrays are indexed by side. cellValues and occupancy hold one entry per
     * cell of the 32 by 16 grid. Clearing viewRangeFixed here lets computeView run again after
     * setViewRange.
     */
    public static final void allocateArrays() {
        pathScores = new int[2][6];
        bestTargets = new Actor[2];
        rankedUnits = new byte[2][11];
        cellValues = new short[512];
        occupancy = new byte[512];
        viewRangeFixed = false;
        laneStarts = new int[2][3];
        passTargets = new Actor[2];
        runners = new Actor[2];
        runCells = new int[]{-1, -1};
        candidates = new Actor[2];
    }

    public static final void mirrorCellValues() {
        // Fills the table with baseCellValues mirrored into its four quadrants.
        for (int i = 0; baseCellValues.length != i; i++) {
            // For baseCellValues entry i, r is i >> 4 and c is i & 15. The value goes to row r, column
            // 16 + c, and to row 15 - r, column 16 + c; its negation goes to column 15 - c in both
            // rows. For example, i = 17 writes indices 49 and 465, and its negation to 46 and 462.
            cellValues[i + 16 + (i >> 4 << 4)] = baseCellValues[i];
            cellValues[15 + (i >> 4 << 5) - (i & 0xF)] = (short) -baseCellValues[i];
            cellValues[16 + (15 - (i >> 4) << 5) + (i & 0xF)] = baseCellValues[i];
            cellValues[15 + (15 - (i >> 4) << 5) - (i & 0xF)] = (short) -baseCellValues[i];
        }
    }

    /**
     * Adds delta to one cell and half of delta to each of its eight neighbours. An index of -1, as
     * cellIndexAt returns off-grid, is ignored.
     */
    private static final void spreadDelta(int index, short delta) {
        if (index == -1) {
            return;
        }
        short half;
        if (delta < 0) {
            // The half is rounded toward zero: 5 gives 2, and -5 gives (-4) >> 1 = -2.
            half = (short) (delta + 1 >> 1);
        } else {
            half = (short) (delta >> 1);
        }
        cellValues[index] += delta;
        int row = index >> 5;
        for (int i = neighborDeltas.length; i >= 2;) {
            int dy = neighborDeltas[--i];
            int idx = index + neighborDeltas[--i] + (dy << 5);
            // The row check stops x offsets from wrapping to the far edge of the previous or next
            // row, and the range check drops neighbours above or below the grid.
            if (idx >= 0 && idx < 512 && idx >> 5 == row + dy) {
                cellValues[idx] += half;
            }
        }
    }

    /**
     * Works like spreadDelta, but the sign depends on the half: cells in columns 16 to 31 (bit 16
     * set) gain the amount and cells in columns 0 to 15 lose it. This matches the negated left
     * half that mirrorCellValues writes.
     */
    public static final void spreadMirroredDelta(int index, short delta) {
        if (index == -1) {
            return;
        }
        short half;
        if (delta < 0) {
            half = (short) (delta + 1 >> 1);
        } else {
            half = (short) (delta >> 1);
        }
        if ((index & 16) != 0) {
            cellValues[index] += delta;
        } else {
            cellValues[index] -= delta;
        }
        int row = index >> 5;
        for (int i = neighborDeltas.length; i >= 2;) {
            int dy = neighborDeltas[--i];
            int idx = index + neighborDeltas[--i] + (dy << 5);
            if (idx >= 0 && idx < 512 && idx >> 5 == row + dy) {
                if ((idx & 16) != 0) {
                    cellValues[idx] += half;
                } else {
                    cellValues[idx] -= half;
                }
            }
        }
    }

    public static final void setFocus(Actor input) {
        // Only a unit of the local player's side that is not already focused is taken. Switching
        // clears pending keys, sets dialog flag 0x80 and holds the new focus for 5 calls of
        // updateFocus.
        if (input != null && input.side == GameCanvas.playerIndex && focusUnits[GameCanvas.playerIndex] != input) {
            GameCanvas.clearKeyBits();
            focusUnits[GameCanvas.playerIndex] = input;
            GameCanvas.dialogFlags |= 0x80;
            focusTimers[GameCanvas.playerIndex] = 5;
        }
    }

    private static final void updateFocus() {
        // An existing focus is kept while locked or while the timer runs. The timer counts down on
        // each such call, including while locked, so it can go negative.
        if (null != focusUnits[GameCanvas.playerIndex] && (flagsPerSide[GameCanvas.playerIndex] || 0 < focusTimers[GameCanvas.playerIndex])) {
            focusTimers[GameCanvas.playerIndex]--;
            return;
        }
        Actor cand;
        if ((cand = bestTargets[GameCanvas.playerIndex]) != null && ((cand.flags & 1) == 0 || currentState == 8)) {
            // The candidate from bestTargets replaces the current focus when there is none, when
            // the side's sixth path score is zero, when the candidate is under twice the current
            // distance and the current unit lacks ability bit 4, when it lacks ability bit 2, or
            // once ShipPhysics.posZ reaches 72.
            if (focusUnits[GameCanvas.playerIndex] == null || pathScores[GameCanvas.playerIndex][5] == 0 || (focusUnits[GameCanvas.playerIndex].abilities & 4) == 0 && cand.distance < focusUnits[GameCanvas.playerIndex].distance << 1 || (focusUnits[GameCanvas.playerIndex].abilities & 2) == 0 || ShipPhysics.posZ >= 72) {
                setFocus(cand);
            }
        } else {
            Actor[] found = findNearestN(GameCanvas.playerIndex, 2, 0, true, true);
            if (found[0] != null) {
                // Without a usable best target, the two nearest live units of the player's side
                // are fetched, and the second is preferred when the first has flag bit 1, unless
                // currentState is 8.
                if (found[1] != null && (found[0].flags & 1) != 0 && currentState != 8) {
                    setFocus(found[1]);
                } else {
                    setFocus(found[0]);
                }
            }
        }
    }

    /**
     * Sets a horizontal window of sideParams[lane][0] width around focusX. Side 0 reaches 400
     * behind focus, side 1 reaches 400 ahead, and other values centre it. The window is then
     * shifted back inside -13440 to 13440 while its width is kept. For example, focusX -13000 with
     * width 2000 centred gives -14000, which is clamped to -13440 to -11440.
     */
    private static final void computeView(int lane, int side) {
        if(viewRangeFixed == true) return;
        if (side == 0) {
            viewMinX = ShipPhysics.posX - 400;
            viewMaxX = ShipPhysics.posX + sideParams[lane][0];
        } else if (side == 1) {
            viewMinX = ShipPhysics.posX - sideParams[lane][0];
            viewMaxX = ShipPhysics.posX + 400;
        } else {
            viewMinX = ShipPhysics.posX - (sideParams[lane][0] >> 1);
            viewMaxX = ShipPhysics.posX + (sideParams[lane][0] >> 1);
        }
        // The vertical range is always -8704 to 8704 here.
        viewMaxY = 8704;
        viewMinY = -8704;
        if (viewMinX < -13440) {
            viewMinX = -13440;
            viewMaxX = -13440 + sideParams[lane][0];
        } else if (viewMaxX > 13440) {
            viewMinX = 13440 - sideParams[lane][0];
            viewMaxX = 13440;
        }
        viewRangeFixed = false;
    }

    /**
     * Sets a 6720-wide window from start and a 4352-tall band ending at limit, clamped to the same
     * horizontal bounds. Setting viewRangeFixed makes later computeView and setViewRange calls return
     * early until allocateArrays clears it.
     */
    private static final void setViewRange(int start, int limit) {
           if(viewRangeFixed == true) return; 
        viewMinX = start;
        viewMaxX = start + 6720;
        viewMaxY = limit;
        viewMinY = limit - 4352;
        if (viewMinX < -13440) {
            viewMinX = -13440;
            viewMaxX = -6720;
        } else if (viewMaxX > 13440) {
            viewMinX = 6720;
            viewMaxX = 13440;
        }
        viewRangeFixed = true;
    }

    public static final void setCellPosition(int cell) {

        // Gives the centre of a cell: columns are 896 wide from x = -14336, and rows are 1243 tall
        // going down from y = 9944. Cell 33 (column 1, row 1) gives x = -12992 and y = 8080, and
        // cellIndexAt maps that point back to 33.
        cellX = (cell & 31) * 896 - 14336 + 448;
        cellY = 9944 - (cell >> 5) * 1243 - 621;
    }

    public static final int cellIndexAt(int x, int y) {
        // Return index of element in grid at specified coords.
        int col = (x + 14336) / 896;
        int row = (9944 - y) / 1243;
        // Points outside 32 columns by 16 rows give -1, which the cell-editing methods treat as no
        // cell.
        if (col >= 0 && col < 32 && row >= 0 && row < 16) {
            return col + (row << 5);
        } else {
            return -1;
        }
    }

    /**
     * Returns the live unit of one side nearest the focus point, measured from its position or
     * from its goal. Units with any bit of the mask set are skipped, and bit 512 also skips
     * activeUnit. If nothing matches and the last argument is true, it retries once with the
     * inverted mask.
     */
    private static final Actor findNearest(int side, int exclusionFlags, boolean useCurrentPos, boolean allowFallback) {
        int si;
        if (side == 0) {
            si = 0;
        } else {
            si = 11;
        }
        boolean excludeActive = (exclusionFlags & 512) != 0;
        Actor nearest = null;
        int dist, nearestDist = 8388607;
        for (int i = si + 11; i-- > si;) {
            Actor u = sprites[i];
            if ((u.flags & exclusionFlags) == 0 && !u.offPitch && (!excludeActive || u != activeUnit)) {
                int a = ShipPhysics.posX, b = ShipPhysics.posY;
                if (useCurrentPos) {
                    a -= u.posX;
                    b -= u.posY;
                } else {
                    a -= u.homeX;
                    b -= u.homeY;
                }
                dist = MathUtil.distance(a, b);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = u;
                }
            }
        }
        if (nearest == null && allowFallback) {
            nearest = findNearest(side, ~exclusionFlags, useCurrentPos, false);
        }
        return nearest;
    }

    /**
     * Fills up to n slots with live units of one side, ordered by distance from the focus point;
     * side 0 uses slots 0 to 10 and any other value uses 11 to 21. The mask rules are the same as
     * in findNearest.
     */
    public static final Actor[] findNearestN(int side, int n, int exclusionFlags, boolean useCurrentPos, boolean allowFallback) {
        Actor[] result = new Actor[n];
        int[] dists = new int[n];

        int startIdx = (side == 0 ? 0 : 11);
        boolean excludeActive = (exclusionFlags & 0x200) != 0;
        int count = 0;
        dists[0] = 8388607;
        for (int i = startIdx + 11; i-- > startIdx; ) {
            Actor u = sprites[i];
            if ((u.flags & exclusionFlags) == 0 && !u.offPitch && (!excludeActive || u != GameState.activeUnit)) {
                // count is the number of filled slots and never goes past n.
                if (count < n) {
                    count++;
                }
                int a = ShipPhysics.posX;
                int b = ShipPhysics.posY;
                if (useCurrentPos) {
                    a -= u.posX;
                    b -= u.posY;
                } else {
                    a -= u.homeX;
                    b -= u.homeY;
                }
                int computedDist = MathUtil.distance(a, b);
                // Insertion into the sorted list of closest entities.
                for (int j = count; j-- > 0 && computedDist < dists[j]; ) {
                    if (j + 1 < n) {
                        dists[j+1] = dists[j];
                        result[j+1] = result[j];
                    }
                    dists[j] = computedDist;
                    result[j] = u;
                }
            }
        }


        // Slots that stay empty are filled from one pass with the inverted mask, which allows no
        // further fallback and may itself return nulls.
        if (count < n && allowFallback) {
            int remaining = n - count;
            Actor[] fallback = findNearestN(side, remaining, ~exclusionFlags, useCurrentPos, false);
            for (int i = 0; i < remaining; i++) {
                result[count++] = fallback[i];
            }
        }

        return result;
    }

    /*
     * Holds the match state shared by static methods, with each side's eleven pieces in `sprites` at
     * indices 0–10 and 11–21. `refreshMoves` sets a view box and then uses `linkNearestPiece` to pair
     * pieces, writing links both ways through `target`. `chooseTarget`, `focusCamera` and
     * `placePenaltyKick` choose key pieces and camera goals. `reorderPieces` copies slot data from
     * `GameCanvas.players` into `sprites` and hands marked cards to `substitute`. Call `setSide` first,
     * because most methods read `side` and `otherSide`.
     */

    /**
     * The result is null when the side has no best target or that target is outside the outer bands:
     * side 0 needs x >= 6400 and side 1 needs x <= -6400, both with |y| >= 5161. Otherwise the
     * result is the first listed piece within 3072 of an anchor point, or the best target itself.
     */
    private static final void chooseTarget(int side0) {
        Actor candidate = bestTargets[side0];
        if (candidate == null) {
            candidates[side0] = null;
            return;
        }
        int x = candidate.posX, y = candidate.posY;
        if ((y <= -5161 || y >= 5161)
                && !(side0 == 0 && x < 6400)
                && !(side0 == 1 && x > -6400)) {
            byte[] team = rankedUnits[side0];
            int anchorX0 = side0 == 0 ? 10624 : -10624;
            // The anchor moves 8704 across the centre line, so y = 6000 gives -2704.
            int anchorY0 = (y < 0) ? y + 8704 : y - 8704;

            // The search stops at the first piece that is out of play.
            Actor item;
            for (int i = 0; i < 11 && !(item = sprites[team[i]]).offPitch; i++) {
                int d = MathUtil.distance(item.posX - anchorX0, item.posY
                        - anchorY0);
                if (d < 3072) {
                    candidates[side0] = item;
                    return;
                }
            }
            // Reached when no piece scanned was close enough.
            candidates[side0] = bestTargets[side0];
        } else {
            candidates[side0] = null;
        }
    }

    // Pairs the other side's pieces inside the view area with the nearest free
    // piece of this side.
    public static final void refreshMoves(boolean force) {
        Actor buddy;
        // Relinking runs when the linked side changes, when force is set, or on every 16th frame.
        if (linkedSide != otherSide || force || (GameCanvas.frameTick & 15) == 0) {
            linkedSide = otherSide;
            int startIndex;
            int endIndex;
            // Free pieces are taken from the block at startIndex, and the pieces to cover come from the
            // block at endIndex.
            if (linkedSide == 0) {
                startIndex = 0;
                endIndex = 11;
            } else {
                startIndex = 11;
                endIndex = 0;
            }
            if (linkedSide == 0) {
                computeView(linkedSide, 1);
            } else {
                computeView(linkedSide, 0);
            }
            // Links are cleared first, because linkNearestPiece only picks pieces whose target is null.
            for (int i = sprites.length; i-- > 0;) {
                ((sprites[i])).target = null;
            }
            // activeUnit is linked before the others only when it is the opposing best target and lies
            // past laneStarts[linkedSide][2]: below it when linkedSide is 0, at or above it when linkedSide is 1.
            if (activeUnit != null && activeUnit == bestTargets[1 - linkedSide]
                    && ((linkedSide == 1) ^ (activeUnit.posX < laneStarts[linkedSide][2]))) {
                buddy = activeUnit;
                linkNearestPiece(startIndex, buddy, true, true);
            } else {
                buddy = null;
            }
            // When true, linkNearestPiece also requires the covered piece to be inside the candidate's
            // reach around its goal.
            boolean includeInterior = currentState == 2;
            int i = 11;
            while (i-- > 0) {
                Actor m = (sprites[endIndex + i]);
                if (!((m.flags & 1) != 0) && m.posX >= viewMinX && m.posX <= viewMaxX &&
                        m.posY >= viewMinY && m.posY <= viewMaxY &&
                        !((m.offsideFlags & 1) != 0) &&
                        !m.offPitch &&
                        m != buddy) {
                    linkNearestPiece(startIndex, m, includeInterior, false);
                }
            }
            if (buddy != null) {
                // Only buddy's own link is cleared, so its first partner still points back at it and stays
                // out of this second, unrestricted search.
                buddy.target = null;
                linkNearestPiece(startIndex, buddy, true, false);
            }
        }
    }

    /**
     * Each nearer match frees the previous partner and links the new pair both ways, so marked ends
     * up linked to the nearest eligible piece. A distance of 0x7fffff or more never links.
     */
    private static final void linkNearestPiece(int start, Actor marked,
            boolean useThreat, boolean goalSide) {
        int defendersCount = 11;
        int bestDistance = 0x7fffff;
        for (int i = 0; i < defendersCount; i++) {
            Actor c = sprites[start + i];
            if (c.action == 0x11 && c.target == null && !((c.flags & 1) != 0) && !c.offPitch
                    && (!goalSide || !((c.side == 1) ^ (c.posX > marked.posX)))) {
                if (useThreat) {
                    int dx = marked.posX - c.homeX;
                    int dy = marked.posY - c.homeY;
                    if (MathUtil.abs(dx) > c.getAttackMask() || MathUtil.abs(dy) > c.getDefenseMask()) {
                        continue;
                    }
                }
                int d = MathUtil.distance(marked.posX - c.posX, marked.posY
                        - c.posY);
                if (d < bestDistance) {
                    if (marked.target != null) {
                        marked.target.target = null;
                    }
                    marked.target = c;
                    c.target = marked;
                    bestDistance = d;
                }
            }
        }
    }

    /**
     * The scan starts below 11 - cycleCount % 11, steps down, wraps from 0 to 10 and skips off-pitch
     * pieces; for example, cycleCount 3 checks index 7 first. At least one live piece is needed, or
     * the loop never ends.
     */
    private static Actor nextAvailablePiece() {
        int team = side == 0 ? 0 : 11;
        int index;

        index = 11 - cycleCount % 11;
        do {
            index = index == 0 ? 10 : index - 1;
        } while (((sprites[index + team])).offPitch);
        return (sprites[index + team]);
    }

    private static final void focusCamera() {
        Actor.setSpeedCap(200);
        // At 16, every in-play piece gets a random delay and mode 37, and the camera goes to ±6720 by
        // the sign of the leader's x, with y set to 8704.
        if (currentState == 16) {
            Actor.active = findNearest(GameCanvas.playerIndex, 1, true, true);
            for (int i = sprites.length; i-- > 0;) {
                if (!((((sprites[i]).flags & 1) != 0))) {
                    sprites[i].chooseCelebration(false);
                    sprites[i].setAction(37, false);
                }
            }
            if (Actor.active.posX < 0) {
                Actor.setPieceX = -6720;
            } else {
                Actor.setPieceX = 6720;
            }
            Actor.setPieceY = 8704;
        } else {
            // When flags2 bit 4 is clear, a side-0 piece is chosen; when it is set, a side-1 piece is
            // chosen.
            if ((((flags2 & 4) == 0) ^ (activeUnit.side == 1))) {
                Actor.active = activeUnit;
            } else if (kicker != null
                    && (((flags2 & 4) == 0) ^ (kicker.side == 1))) {
                Actor.active = kicker;
            } else {
                Actor.active = findNearest(1 - activeUnit.side, 1, true, true);
            }
            Actor.active.chooseCelebration(true);
            Actor.active.setAction(37, false);
            int mood;
            // celebration 5 is handed to the nearby pieces as 3.
            if (Actor.active.celebration == 5) {
                mood = 3;
            } else {
                mood = Actor.active.celebration;
            }
            Actor[] nearby = findNearestN(Actor.active.side, 4, 1, true, true);
            for (int i = nearby.length; i-- > 0;) {
                if (!(nearby[i] == Actor.active)) {
                    nearby[i].celebration = mood;
                    nearby[i].setAction(37, false);
                }
            }
            // This covers the ten pieces after the first one in the other block. slot 0 gives indices
            // 12–21, and slot 11 gives 1–10.
            int jPos = 11 - Actor.active.slot + 1;
            for (int j = jPos + 11 - 1; j-- > jPos;) {
                sprites[j].setAction(37, false);
            }
            if (Actor.active.celebration == 0) {
                Actor.setPieceY = Actor.active.posY;
            } else {
                if (Actor.active.posY > 0) {
                    Actor.setPieceY = 7904;
                } else {
                    Actor.setPieceY = -7904;
                }
            }
            // Camera x is clamped to ±11840.
            if (Actor.active.posX < -11840) {
                Actor.setPieceX = -11840;
            } else if (Actor.active.posX > 11840) {
                Actor.setPieceX = 11840;
            } else {
                Actor.setPieceX = Actor.active.posX;
            }
            Actor.wallOffset = 0;
        }
    }

    /**
     * Places the taker and the keeper for a penalty and picks focus and modes by whether the taker
     * belongs to the player. The mirrored positions depend on side, so setSide must come first.

     */
    private static final void placePenaltyKick(Actor taker) {
        if (side == 0) {
            anchorX = 11904;
            ShipPhysics.setPosition(10624, 0, 36, true);
        } else {
            anchorX = -11904;
            ShipPhysics.setPosition(-10624, 0, 36, true);
        }
        anchorY = 0;
        focusEntity = null;
        (panTarget = new int[2])[0] = anchorX;
        panTarget[1] = anchorY;
        Actor.setSpeedCap(150);
        Actor keeper = sprites[otherSide * 11];
        if (side == 0) {
            taker.posX = ShipPhysics.posX - 512;
            taker.posY = 256;
            taker.heading = 0;
            keeper.posX = 13440;
            keeper.posY = 0;
            keeper.heading = 128;
        } else {
            taker.posX = ShipPhysics.posX + 512;
            taker.posY = 256;
            taker.heading = 128;
            keeper.posX = -13440;
            keeper.posY = 0;
            keeper.heading = 0;
        }
        bestTargets[side] = taker;
        bestTargets[otherSide] = keeper;
        if (taker.side == GameCanvas.playerIndex) {
            taker.setAction(7, true);
            keeper.setAction(36, true);
            setFocus(taker);
        } else {
            taker.setAction(28, true);
            keeper.setAction(11, true);
            setFocus(keeper);
        }
        Actor.setSideForces(0x42, 0);
        Actor.setSideForces(0x42, 1);
    }

    // Brings on the player's substitute (its partner): copies the player's state onto it and puts
    // it in the player's slot.
    public static final Actor substitute(Actor player) {
        // Requires a non-null partner. The team index is copied first, so the substitute goes into
        // player's sprites index.
        Actor sub = player.partner;
        sub.teamIndex = player.teamIndex;
        sub.flags = player.flags;

        sub.posX = player.posX;
        sub.posY = player.posY;
        sub.homeX = player.homeX;
        sub.homeY = player.homeY;
        sub.cell = player.cell;
        sub.entering = player.entering;
        sub.pairRole = 0;

        sub.partner = null;

        if (((sub.flags & 1) != 0)) {
            sub.setAction(0x20, true);
        } else {
            sub.setAction(17, true);
        }

        sub.faceBall();

        // Detaches the old piece before the sprite swap.
        player.facedUnit = null;

        sub.initSprite();
        sprites[sub.teamIndex + sub.slot] = sub;
        GameCanvas.swapPlayers(player.index, sub.index);
        return sub;
    }

    /**
     * Works on the block starting at 11 when playerIndex is 0, and at 0 otherwise. Unless doAll is
     * set, pieces at or past statusFlags[16] are marked offPitch; for example, 9 takes off pieces 9 and 10.
     */
    public static final void resetPieces(boolean doAll, boolean animated) {
        int i = GameCanvas.playerIndex == 0 ? 11 : 0;
        for (int j = 0; j < 11; j++) {
            Actor piece = sprites[j + i];
            if (!doAll
                    && j >= GameCanvas.statusFlags[16]) {
                piece.offPitch = true;
                continue;
            }
            if (piece.offPitch) {
                piece.offPitch = false;
                // Revived pieces get a mode and position only when animated. The mode is set only if
                // action is -1, and the piece snaps to its goal only if prevAction is -1.
                if (animated) {
                    if (piece.action == -1) {
                        if (piece.prevAction == -1 || piece.prevAction == 38 || piece.prevAction == 19) {
                            if (((piece.flags & 1) != 0)) {
                                piece.setAction(0x20, true);
                            } else {
                                piece.setAction(0x11, true);
                            }
                        } else {
                            piece.setAction(piece.prevAction, true);
                        }
                    }
                    if (piece.prevAction == -1) {
                        piece.posX = piece.homeX;
                        piece.posY = piece.homeY;
                    }
                }
            }
        }
    }

    /**
     * Cards come in blocks of 16 and sprites in blocks of 11. A card's old data is saved under its
     * old team index, then loaded by the slot that takes that index, or else taken from the sprite it
     * replaces.
     */
    private static final void reorderPieces(int j0) {
        int i = j0 << 4;
        int j = j0 * 11;
        int[][] recycledCards = new int[11][];
        int l = 0;
        String subLabels[] = new String[6];
        for (int l0 = 0; l0 < 11; l0++) {
            Actor card = GameCanvas.players[l0 + i];
            Actor existing = sprites[l0 + j];
            if (card != existing) {
                if (l0 < 10) {
                    int[] saved = new int[6];
                    saved[0] = card.flags;
                    saved[1] = card.posX;
                    saved[2] = card.posY;
                    saved[3] = card.homeX;
                    saved[4] = card.homeY;
                    saved[5] = card.cell;
                    recycledCards[card.teamIndex] = saved;
                }
                // This keeps the card's flags from before the overwrite, so a card that loses bit 0 is
                // reinitialised with mode 0x11.
                int k1 = card.flags;
                int ai[];
                if ((ai = recycledCards[l0]) == null) {
                    card.flags = existing.flags;
                    card.posX = existing.posX;
                    card.posY = existing.posY;
                    card.homeX = existing.homeX;
                    card.homeY = existing.homeY;
                    card.cell = existing.cell;
                } else {
                    card.flags = (ai[0]);
                    card.posX = (ai[1]);
                    card.posY = (ai[2]);
                    card.homeX = (ai[3]);
                    card.homeY = (ai[4]);
                    card.cell = (ai[5]);
                }
                card.teamIndex = l0;
                if (card.pairRole != 2) {
                    sprites[l0 + j] = card;
                    if (((card.flags & 1) != 0)) {
                        card.initSprite();
                        card.setAction(0x20, true);
                        continue;
                    }
                    if (((k1 & 1) != 0)) {
                        card.initSprite();
                        card.setAction(0x11, true);
                    }
                    continue;
                }
            }
            // Each substituted card adds two labels, and subLabels holds three pairs.
            if (card.pairRole == 2) {
                Actor sub = substitute(card);
                subLabels[l++] = card.label;
                subLabels[l++] = sub.label;
            }
        }

        if (l > 0 && period != 4 && period != 5) {
            labels = new String[l];
            // Substitutes' labels are placed first and originals after them; for l = 4, labels
            // becomes subLabels[1], subLabels[3], subLabels[0], subLabels[2].

            l >>= 1;
            for (int l1 = 0; l1 < l; l1++) {
                labels[l1] = subLabels[(l1 << 1) + 1];
                labels[l1 + l] = subLabels[l1 << 1];
            }

            labelTicks = 30;
        }
    }

    public static final void updateScores(boolean eventFlag) {
        if (eventFlag) {
            // Keeps only bits 6–11, then ORs in a value chosen by away score minus player score. For
            // example, away 1 and player 2 gives -1 and ORs 0x19.
            GameCanvas.teamInfo[GameCanvas.awaySide][2] &= 0xfc0;
            int diff = scores[GameCanvas.awaySide] - scores[GameCanvas.playerIndex];
            if (diff <= -2) {
                GameCanvas.teamInfo[GameCanvas.awaySide][2] |= 0x9;
            } else if (diff == -1) {
                GameCanvas.teamInfo[GameCanvas.awaySide][2] |= 0x19;
            } else if (diff == 0) {
                GameCanvas.teamInfo[GameCanvas.awaySide][2] |= 0x1000;
            } else if (diff == 1) {
                GameCanvas.teamInfo[GameCanvas.awaySide][2] |= 0x26;
            } else {
                GameCanvas.teamInfo[GameCanvas.awaySide][2] |= 0x1d;
            }
        }
        // Shapes are rebuilt only for a side whose stored value differs, and after that the shared
        // buffers are dropped.
        boolean changedPlayerSide = Actor.formations[GameCanvas.playerIndex] != GameCanvas.teamInfo[GameCanvas.playerIndex][2];
        boolean changedAwaySide = Actor.formations[GameCanvas.awaySide] != GameCanvas.teamInfo[GameCanvas.awaySide][2];
        if (changedPlayerSide || changedAwaySide) {
            if (!eventFlag) {
                GameCanvas.loadTables();
            }
            GameCanvas.openResource("/s");
            GameCanvas.loadBlock(0, 366);
            GameCanvas.closeResource();
            if (changedPlayerSide) {
                Actor.initShape(GameCanvas.playerIndex);
            }
            if (changedAwaySide) {
                Actor.initShape(GameCanvas.awaySide);
            }
            GameCanvas.releaseBuffers();
            GameCanvas.formationData = null;
            GameCanvas.formationVariants = null;
            GameCanvas.formationDigits = null;
        }
    }

    /**
     * Side 0 returns min(x, max), and side 1 returns max(x, -max); for example, side 1 with x = -500
     * and max = 300 gives -300.
     */
    private static final int clampLow(int side0, int x, int max) {
        if (side0 == 0) {
            return max >= x ? x : max;
        }
        return -max <= x ? x : -max;
    }

    /**
     * The reverse of clampLow: side 0 returns max(x, max), and side 1 returns min(x, -max).
     */
    private static final int clampHigh(int side0, int x, int max) {
        if (side0 == 0) {
            return max <= x ? x : max;
        }
        return -max >= x ? x : -max;
    }

    public static final void setSide(int i, boolean flag) {
        // flag swaps the sides, so i = 0 gives side 0 unless flag is true. otherSide is always 1 -
        // side.
        if (i == 0 ^ flag) {
            side = 0;
            otherSide = 1;
        } else {
            side = 1;
            otherSide = 0;
        }
    }

    private static final void setOrientation(boolean s) {
        // The shapes are mirrored only when the orientation changes, so repeated calls don't flip them
        // back.
        if (mirrored != s) {
            mirrored = s;
            Actor.mirrorShapes();
        }
        if (mirrored) {
            Actor.keyLeft = 74760;
            Actor.keyRight = 18692;
        } else {
            Actor.keyLeft = 18692;
            Actor.keyRight = 74760;
        }
    }

    /**
     * Keeps the shared static state for two sides of eleven entities each: lining entities up before
     * play resumes, per-side X limits, score records and the point the camera aims at next.
     * arrangeLineup and arrangeCorner both follow the same pattern. Each moves the ball or writes
     * panTarget, sets the side limits, masks and formation boxes on Actor, places and sets modes on
     * chosen entities, then calls setFocus. callFoul, markTeammates and recordHolder fill
     * offender, offsidePlayer and flags2. checkStoppage reads them in priority order and falls back to
     * recomputing the side limits. The code indexes sprites 0 to 21, with block 0-10 and block
     * 11-21 for the two sides.
     */
    
    /**
     * Clamps the restart spot, picks focus, moves the ball there, lines up wallSize
     * opposing entities, places focus 1280 units behind the ball and scatters teammates.
     */
    public static final void arrangeLineup(Actor presetFocus)
    {
        int spotX = restartX;
        int spotY = restartY;

        // Past ±9216 toward the side's end and within ±5161 vertically, focus is chosen with mask
        // 254. Beyond ±12032 and within ±2345 the point snaps to a corner, so (12500, 1000)
        // becomes (12032, 2345).
        if (side == 1 && spotX > 9216 || side == 0 && spotX < -9216)
        {
            if (spotY < 5161 && spotY > -5161)
            {
                if (presetFocus == null)
                {
                    focus = findNearest(side, 254, false, true);
                }
                else
                {
                    focus = presetFocus;
                }

                if (spotX > 12032 || spotX < -12032)
                {
                    if (spotY < 2345 && spotY > -2345)
                    {
                        if (spotX > 0)
                        {
                            spotX = 12032;
                        }
                        else
                        {
                            spotX = -12032;
                        }
                            
                        if (spotY > 0)
                        {
                            spotY = 2345;
                        }
                        else
                        {
                            spotY = -2345;
                        }
                    }
                }
            }
            else
            {
                if (presetFocus == null)
                {
                    focus = findNearest(side, 7, false, true);
                }
                else
                {
                    focus = presetFocus;
                }

                // Any other point is clamped to the ±13440 by ±8704 rectangle.
                if (spotX < -13440)
                {
                    spotX = -13440;
                }
                else if (spotX > 13440)
                {
                    spotX = 13440;
                }
                    
                if (spotY < -8704)
                {
                    spotY = -8704;
                }
                else if (spotY > 8704)
                {
                    spotY = 8704;
                }
            }
        }
        else
        {
            if (presetFocus == null)
            {
                focus = findNearest(side, 7, false, true);
            }
            else
            {
                focus = presetFocus;
            }

            if (spotX < -13440)
            {
                spotX = -13440;
            }
            else if (spotX > 13440)
            {
                spotX = 13440;
            }
                
            if (spotY < -8704)
            {
                spotY = -8704;
            }
            else if (spotY > 8704)
            {
                spotY = 8704;
            }
        }
            
        ShipPhysics.setPosition(spotX, spotY, 36, true);

        int dx;
        
        // Together with max = -spotY, this makes (dx, max) the vector from the spot to (13440, 0)
        // for side 0 or (-13440, 0) for side 1.
        if (side == 0)
        {
            dx = 13440 - spotX;
        }
        else
        {
            dx = -13440 - spotX;
        }

        int max = -spotY;
        
        // Size 2 beyond ±9216, size 3 outside the ±5161 band, otherwise size 4. Size 4 shifts the
        // aim point to y = ±1093 on the spot's side of zero.
        if (side == 0 && spotX > 3200)
        {
            counters2[1] = 0;
            
            if (spotX > 9216)
            {
                wallSize = 2;
                
                if (GameCanvas.gameMode == 32)
                {
                    counters2[0] = 12160;
                }
                else
                {
                    counters2[0] = 10880;
                }
            }
            else if (spotY > 5161 || spotY < -5161)
            {
                wallSize = 3;
                counters2[0] = 12160;
            }
            else
            {
                wallSize = 4;
                counters2[0] = 12160;
                if (spotY < 0)
                {
                    max -= 1093;
                }
                else
                {
                    max += 1093;
                }
            }
        }
        else if (side == 1 && spotX < -3200)
        {
            counters2[1] = 0;
            
            if (spotX < -9216)
            {
                wallSize = 2;
                counters2[0] = GameCanvas.gameMode == 32 ? -12160 : -10880;
            }
            else if (spotY > 5161 || spotY < -5161)
            {
                wallSize = 3;
                counters2[0] = -12160;
            }
            else
            {
                wallSize = 4;
                counters2[0] = -12160;
                if (spotY < 0)
                {
                    max -= 1093;
                }
                else
                {
                    max += 1093;
                }
            }
        }
        else
        {
            // Within 3200 of the centre line on the side's own half, nobody is lined up.
            wallSize = 0;
        }

        if (GameCanvas.gameMode == 32)
        {
            // Keeps only focus alive among sprites 0-10, and only sprites 12 to 11 + wallSize
            // in the other block.
            resetHistory(true);
            int idx = 0;
            
            while (idx < 11)
            {
                sprites[idx].offPitch = focus != sprites[idx];
                idx++;
            }
            
            if (challenges[challengeIndex][2] == 0)
            {
                wallSize = 0;
            }
            
            sprites[11].offPitch = challenges[challengeIndex][3] == 0;
            idx = 1;
            
            while (idx < 11)
            {
                sprites[11 + idx].offPitch = idx > wallSize;
                idx++;
            }
        }
        
        // A floor of 1 keeps the divisions below from dividing by zero when the spot sits on the
        // target point.
        int len = MathUtil.max(MathUtil.distance(dx, max), 1);
        
        int val;
        int val2;
        
        int slotY;
         int slotX;
        
        // point 512 units from the spot along (dx, max)
        panTarget = new int[2];
        // dx * val >> 8 equals dx * 512 / len with truncation: dx 3000, max 4000, len 5000 gives
        // val 26 and an X offset of 304 rather than 307.
        val = 131072 / len;
        panTarget[0] = spotX + (dx * val >> 8);
        panTarget[1] = spotY + (max * val >> 8);
        // With a preset focus, the anchor is pinned to this point and does not step.
        if (presetFocus != null)
        {
            anchorX = panTarget[0];
            anchorY = panTarget[1];
            anchorStepX = 0;
            anchorStepY = 0;
        }
    
        if (wallSize == 0)
        {
            if (side == 0)
            {
                // Target boxes start 1280 and 2560 ahead of the spot toward the side's end,
                // within ±5161 vertically.
                Actor.layoutUnits(0, spotX + 1280, 9216, -5161, 5161);
                Actor.layoutUnits(1, spotX + 2560, 9216, -5161, 5161);
            }
            else
            {
                Actor.layoutUnits(0, -9216, spotX - 2560, -5161, 5161);
                Actor.layoutUnits(1, -9216, spotX - 1280, -5161, 5161);
            }
    
            Actor.resetPositions();
            
            if (GameCanvas.gameMode != 32)
            {
                stateStep = 3;
            }
            else
            {
                stateStep = 0;
                stateTimer = 15;
            }
        }
        else
        {
            int val3;
            int val4;
            
            // The vertical range of the boxes covers the whole band when outside ±5161, otherwise
            // it is biased toward the half the spot is in.
            if (spotY < -5161 || spotY > 5161)
            {
                val = -3753;
                val2 = 3753;
            }
            else
            {
                if (spotY < 0)
                {
                    val = -2345;
                    val2 = 5161;
                }
                else
                {
                    val = -5161;
                    val2 = 2345;
                }
            }
    
            if (side == 0)
            {
                Actor.layoutUnits(0, 0, 12032, val, val2);
                Actor.layoutUnits(1, 9216, 12032, val, val2);
            }
            else
            {
                Actor.layoutUnits(0, -12032, -9216, val, val2);
                Actor.layoutUnits(1, -12032, 0, val, val2);
            }
    
            Actor.resetPositions();
            // 599552 / len puts the row centre 2342 units along (dx, max). val = 65536 / len gives
            // 256-unit steps, and the >> 9 start offset is half the row, so four entities run from
            // +384 to -384 across the line.
            int reach = 599552 / len;
            val3 = spotX + (dx * reach >> 8);
            val4 = spotY + (max * reach >> 8);
            val = 65536 / len;
            slotX = val3 + (max * val * (wallSize - 1) >> 9);
            slotY = val4 - (dx * val * (wallSize - 1) >> 9);
            
            Actor group[];
            
            int typeMask = GameCanvas.gameMode == 32 ? 1 : 7;

            // line the chosen entities up one step apart, perpendicular to (dx, max)
            for (int i = (group = findNearestN(otherSide, wallSize, typeMask, false, true)).length; i-- > 0;)
            {
                // Null slots and entities with flag bit 1 are skipped, and they take no step in
                // the row.
                if (group[i] != null && (group[i].flags & 1) == 0)
                {
                    group[i].posX = slotX;
                    group[i].posY = slotY;
                    group[i].setAction(29, true);
                    slotX -= max * val >> 8;
                    slotY += dx * val >> 8;
                }
            }
    
            stateStep = 0;
            stateTimer = 15;
        }
    
        Actor.setLaneLimit(1792, side);
        Actor.setLaneLimit(2342, otherSide);
        Actor.setSideForces(98, side);
        Actor.setSideForces(98, otherSide);
        Actor.setSpeedCap(150);
        // The heading ignores the ±1093 shift in max, so focus faces (±13440, 0). The Y clamp that
        // follows is asymmetric: -9270 to 9310.
        focus.heading = MathUtil.atan2(dx, -spotY);
        focus.posX = ShipPhysics.posX - (MathUtil.cos(focus.heading) * 1280 >> 8);
        focus.posY = ShipPhysics.posY - (MathUtil.sin(focus.heading) * 1280 >> 8);
    
        if (focus.posY < -9270)
        {
            focus.posY = -9270;
        }
        else if (focus.posY > 9310)
        {
            focus.posY = 9310;
        }
    
        focus.velX = 0;
        focus.velY = 0;
        
        // Only the player's side gets mode 8 and a setFocus here; the other side gets mode 31.
        if (focus.side == GameCanvas.playerIndex)
        {
            focus.setAction(8, true);
            setFocus(focus);
        }
        else
        {
            focus.setAction(31, true);
        }
    
        if (wallSize != 0)
        {
            Actor group[];

            for (int idx = (group = findNearestN(side, 5, 7, false, true)).length; idx-- > 0;)
            {
                Actor mate;
                
                if ((mate = group[idx]) == focus)
                {
                    continue;
                }
                
                if (mate == null)
                {
                    continue;
                }
                
                if (side == 0)
                {
                    // X lands at 9600 or -11648 plus random(2048). Y covers the full band when the
                    // spot is outside ±5161, otherwise the half opposite the spot's Y sign.
                    mate.posX = 9600 + MathUtil.random(2048);
                }
                else
                {
                    mate.posX = -11648 + MathUtil.random(2048);
                }
    
                if (spotY > 5161 || spotY < -5161)
                {
                    mate.posY = -5161 + (MathUtil.random(5161) << 1);
                }
                else
                {
                    if (spotY < 0)
                    {
                        mate.posY = MathUtil.random(5161);
                    }
                    else
                    {
                        mate.posY = -5161 + MathUtil.random(5161);
                    }
                }
    
                mate.setAction(30, true);
            }
    
            Actor support;
            
            // Only size 3 places an extra mask-249 entity 2342 units from the spot, turned 21
            // heading units to one side chosen by spotY's sign XOR side.
            if (wallSize == 3 && (support = findNearest(side, 249, false, true)) != focus && support != null)
            {
                int angle;
                
                if (((spotY < 0 ? 1 : 0) ^ (side == 1 ? 1 : 0)) != 0)
                {
                    angle = focus.heading + 21;
                }
                else
                {
                    angle = focus.heading - 21;
                }
                
                support.posX = spotX + (2342 * MathUtil.cos(angle) >> 8);
                support.posY = spotY + (2342 * MathUtil.sin(angle) >> 8);
                support.setAction(30, true);
            }
        }
    
        // Runs after any setFocus above, taking the other side's mask-249 entity with the first
        // flag true.
        setFocus(findNearest(otherSide, 249, true, true));
    }
    
    public static final void arrangeCorner(Actor presetFocus)
    {
        Actor[] entTargets;

        // Bits 0x10 and 0x40 of flags2 pick the X sign and the Y of the point stored in
        // panTarget.
        if ((flags2 & 0x10) != 0)
        {
            panTarget[0] = -12928;
        }
        else
        {
            panTarget[0] = 12928;
        }

        if ((flags2 & 0x40) != 0)
        {
            panTarget[1] = 6912;
        }
        else
        {
            panTarget[1] = -8448;
        }
            
        if (presetFocus != null)
        {
            anchorX = panTarget[0];
            anchorY = panTarget[1];
            anchorStepX = 0;
            anchorStepY = 0;
        }

        if (side == 0)
        {
            counters2[0] = 12160;
        }
        else
        {
            counters2[0] = -12160;
        }
            
        counters2[1] = 0;
        Actor.setLaneLimit(1792, side);
        Actor.setLaneLimit(2342, otherSide);
        Actor.setSideForces(98, 0);
        Actor.setSideForces(98, 1);
        Actor.setSpeedCap(105);
        
        if (side == 0)
        {
            Actor.layoutUnits(0, 1920, 12032, -2581, 2580);
            Actor.layoutUnits(1, 9216, 12032, -2581, 2580);
        }
        else
        {
            Actor.layoutUnits(0, -12032, -9216, -2581, 2580);
            Actor.layoutUnits(1, -12032, -1920, -2581, 2580);
        }

        Actor.resetPositions();
        
        if (presetFocus == null)
        {
            // pick the candidate with the highest sum of stats 1 and 3
            entTargets = findNearestN(side, 4, 193, false, true);
            // Element 0 seeds the search, so findNearestN must return at least one non-null entity
            // here.
            focus = entTargets[0];
            int best = focus.stats[3] + focus.stats[1];
            
            for (int entI = 1; entI < entTargets.length && entTargets[entI] != null; entI++)
            {
                Actor candidate = entTargets[entI];
                int other = candidate.stats[3] + candidate.stats[1];
                if (best < other)
                {
                    focus = candidate;
                    best = other;
                }
            }
        }
        else
        {
            // The old focus is restored to its prevAction mode before being replaced.
            focus.setAction(focus.prevAction, true);
            focus = presetFocus;
        }

        if (side == GameCanvas.playerIndex)
        {
            setFocus(focus);
            focusUnits[GameCanvas.playerIndex].setAction(3, true);
        }
        else
        {
            focus.setAction(20, true);
        }

        stateStep = 0;
        stateTimer = 15;
        int entI = 0;
        entTargets = findNearestN(side, 5, 7, false, true);
        
        while (entI < entTargets.length)
        {
            Actor ent;
            if ((ent = entTargets[entI]) != focus && ent != null)
            {
                int magic = 0;
    
                // Fixed slots by array position: 0 and 1 at 10624 and ±1280, 2 at 11264 and 0, 3
                // and 4 at 11392 and ±1280. X is mirrored for side 1; focus's slot stays empty.
                switch (entI)
                {
                case 0:
                    magic = 10624;
                    ent.posY = -1280;
                    break;
                case 1:
                    magic = 10624;
                    ent.posY = 1280;
                    break;
                case 2:
                    magic = 11264;
                    ent.posY = 0;
                    break;
                case 3:
                    magic = 11392;
                    ent.posY = -1280;
                    break;
                case 4:
                    magic = 11392;
                    ent.posY = 1280;
                    break;
                default:
                    break;
                }
    
                if (side == 0)
                {
                    ent.posX = magic;
                }
                else
                {
                    ent.posX = -magic;
                }
                
                ent.setAction(30, true);
            }
            entI++;
        }
    
        Actor ent;
        if ((ent = findNearest(otherSide, 249, false, true)) != null)
        {
            if ((flags2 & 0x10) != 0)
            {
                ent.posX = -13184;
            }
            else
            {
                ent.posX = 13184;
            }
            
            if ((flags2 & 0x40) != 0)
            {
                ent.posY = 1093;
            }
            else
            {
                ent.posY = -1093;
            }
            
            ent.setAction(29, true);
        }
    
        // The first entity of the opposite block goes to (±13184, 0): sprites[11] for side 0,
        // sprites[0] for side 1.
        if (side == 0)
        {
            sprites[11].posX = 13184;
            sprites[11].posY = 0;
            sprites[11].setAction(29, true);
        }
        else
        {
            sprites[0].posX = -13184;
            sprites[0].posY = 0;
            sprites[0].setAction(29, true);
        }
    
        setFocus(findNearest(otherSide, 199, true, true));
        refreshMoves(true);
    }
    
    public static final void setupPenalty(Actor focusEnt)
    {
        int entI;
        
        // Pulls every sprite back to X 9216 (side 0) or -9216 (side 1) and sets mode 29 before
        // picking focus and handing it to placePenaltyKick.
        for (entI = sprites.length; entI-- > 0;)
        {
            Actor ent = sprites[entI];
            
            if (side == 0)
            {
                if (ent.posX > 9216)
                {
                    ent.posX = 9216;
                }
            }
            else if (ent.posX < -9216)
            {
                ent.posX = -9216;
            }

            ent.setAction(29, true);
        }
        
        if (focusEnt == null)
        {
            focus = findNearest(side, 7, false, true);
        }
        else
        {
            focus = focusEnt;
        }
        
        placePenaltyKick(focus);
    }
    
    private static final void updateSideFlags(int side)
    {
        int baseI;
        
        baseI = side == 0 ? 0 : 11;
        
        for (int entI = baseI + 11; entI-- > baseI;)
        {
            Actor ent = sprites[entI];
            // Side 0 sets bit 0 when posX > offsideLines[0]; for side 1 the XOR flips the test, so bit
            // 0 is set when posX <= offsideLines[1].
            if (((side == 1 ? 1 : 0) ^ (ent.posX > offsideLines[side] ? 1 : 0)) != 0)
            {
                ent.offsideFlags |= 1;
            }
            else
            {
                ent.offsideFlags &= ~1;
            }
        }
    }

    /**
     * Puts both limits and index pairs back to the values computeOffsideLine uses when it finds too
     * few entities, and clears all offsideFlags bits and offsidePlayer.
     */
    private static final void resetOffside()
    {
        offsideLines[0] = 13440;
        offsideLines[1] = -13440;
        offsideColumns[0] = 32;
        offsideColumns[1] = 0;
    
        for (int entI = sprites.length; entI-- > 0;)
        {
            sprites[entI].offsideFlags = 0;
        }
    
        offsidePlayer = null;
    }

    private static final void computeOffsideLine(int side)
    {
        int baseI;
        
        // Side 0 scans the block 11-21 and side 1 scans 0-10.
        if (side == 0)
        {
            baseI = 11;
        }
        else
        {
            baseI = 0;
        }
    
        Actor ent = null;
        int limit = 0;
        int count = 0;
    
        for (int entI = baseI + 11; entI-- > baseI;)
        {
            Actor scan;
            // Starts from 0 and keeps a running maximum (side 0) or minimum (side 1) of live
            // entities. count is the number of times that extreme improved, not the number of
            // entities.
            if (((side == 1 ? 1 : 0) ^ (limit < (scan = sprites[entI]).posX ? 1 : 0)) != 0 && !scan.offPitch)
            {
                limit = scan.posX;
                ent = scan;
                count++;
            }
        }
    
        if (count <= 2)
        {
            if (side == 0)
            {
                offsideLines[0] = 13440;
                offsideColumns[0] = 32;
                return;
            }
            else
            {
                offsideLines[1] = -13440;
                offsideColumns[1] = 0;
                return;
            }
        }
    
        // The second pass finds the next extreme, excluding ent, and the ball replaces it if
        // further. For example, scanned X 2000, 6000, 11000 and ShipPhysics at 4000 give a limit of
        // 6000 and index 22.
        int scanLimit = 0;
    
        for (int entI = baseI + 11; entI-- > baseI;)
        {
            Actor scan;
            if ((scan = sprites[entI]) != ent && ((side == 1 ? 1 : 0) ^ (scanLimit < scan.posX ? 1 : 0)) != 0 && !scan.offPitch)
            {
                scanLimit = scan.posX;
            }
        }
    
        if (((side == 1 ? 1 : 0) ^ (scanLimit < ShipPhysics.posX ? 1 : 0)) != 0)
        {
            scanLimit = ShipPhysics.posX;
        }
    
        offsideLines[side] = scanLimit;
        offsideColumns[side] = (scanLimit + 14336) / 896;
    }

    public static final void markTeammates(Actor ent)
    {
        if (offsidePlayer != null)
        {
            return;
        }
        
        for (int entI = sprites.length; entI-- > 0;)
        {
            Actor mate;
            
            // Bit 1 (value 2) marks same-side teammates that already carry bit 0 from
            // updateSideFlags; everyone else, ent included, has it cleared.
            if ((mate = sprites[entI]) != ent && mate.side == ent.side && (mate.offsideFlags & 1) != 0)
            {
                mate.offsideFlags |= 2;
            }
            else
            {
                mate.offsideFlags &= ~2;
            }
        }
        
        offsideLines[ent.side + 2] = offsideLines[ent.side];
    }

    public static final void recordHolder(Actor ent)
    {
        // Only the first qualifying holder is kept, and never in game modes with bits 0x14.
        if (offsidePlayer != null || (GameCanvas.gameMode & 0x14) != 0)
        {
            return;
        }
        
        if ((ent.offsideFlags & 2) != 0)
        {
            offsidePlayer = ent;
        }
    }

    // The ball has hit the goal net: a hard shot plays the hard-kick sound, a soft one the sound
    // of the ball striking the frame.
    public static final void playSound(boolean hard)
    {
        MusicMidlet.requestPlay(hard ? 7 : 8, false);
    }

    public static final void callFoul(Actor ent, int x, int y, int card)
    {
        if (flags2 != 0)
        {
            return;
        }
        
        if ((GameCanvas.gameMode & 0x14) == 0)
        {
            offender = ent;
        }
        else
        {
            // In game modes with bits 0x14, the target is the first entity of the awaySide block
            // instead of ent.
            offender = sprites[GameCanvas.awaySide * 11];
        }
        
        foulX = x;
        foulY = y;
        
        // flags2 is 512 (a penalty) when the foul lies inside ±9216 by ±5161 at the offender side's
        // own end, else 1024 (a free kick).

        if (foulY > -5161 && foulY < 5161 && (offender.side == 0 && foulX < -9216 || offender.side == 1 && foulX > 9216))
        {
            flags2 = 512;
        }
        else
        {
            flags2 = 1024;
        }

        if ((GameCanvas.gameMode & 0x14) == 0)
        {
            // randomly lower the card, more often when below maxLevel
            int scoreCount = matchStats[12 + ent.side];
            int behind = 0;
            if (scoreCount < maxLevel)
            {
                behind = 1;
            }

            // The steps cascade, so a card 2 lowered to 1 can drop again to 0 in the same call;
            // card 0 adds no bit.

            if (card == 2)
            {
                int chance;
                
                if (behind != 0)
                {
                    chance = 80;
                }
                else
                {
                    chance = 50;
                }
                
                if (MathUtil.random(100) < chance)
                {
                    card = 1;
                }
            }

            if (card == 1)
            {
                int chance;
                
                if (behind != 0)
                {
                    chance = 50;
                }
                else
                {
                    chance = 33;
                }
                
                if (MathUtil.random(100) < chance)
                {
                    card = 0;
                }
            }

            if (card == 2)
            {
                flags2 |= 0x1000;
                return;
            }

            if (card == 1)
            {
                flags2 |= 0x800;
            }
        }
    }

    public static final void addGoal(int side, Actor ent, int minute)
    {
        Actor[] oldEntities;
        byte oldData[];

        int varSlot = scores[0] + scores[1];
        int length = scorers.length;
        
        // grow both arrays by five slots when full
        if (varSlot >= length)
        {
            oldEntities = scorers;
            oldData = scorerData;
            scorers = new Actor[length + 5];
            scorerData = new byte[length + 5 << 1];
            System.arraycopy(oldEntities, 0, scorers, 0, length);
            System.arraycopy(oldData, 0, scorerData, 0, length << 1);
        }
        
        scorers[varSlot] = ent;
        // The byte keeps the low 8 bits; bit 0x80 later adds " +" and only minute & 0x7F is shown.
        scorerData[varSlot << 1] = (byte)minute;
        scorerData[(varSlot << 1) + 1] = (byte)side;
        
        if (GameCanvas.gameMode == 64)
        {
            statusText = ent.label;
        }
        else
        {
            statusText = ent.label + ' ' + String.valueOf(minute & 0x7F) + " '";
            if ((minute & 0x80) != 0)
            {
                statusText += " +";
            }
        }

        if (side != ent.side)
        {
            statusText += " (OG)";
        }
        
        scores[side]++;
        
        if (matchStats[side + 6] < scores[side])
        {
            matchStats[side + 6] = scores[side];
            if (matchStats[side + 3] < scores[side])
            {
                matchStats[side + 3] = scores[side];
            }
        }
        
        setSide(side, true);
        setFocus(ent);
        GameCanvas.dialogFlags |= 0x40;
    }

    private static final void checkStoppage()
    {
        // Priority order: a foul, an offside, the ball out of play, then the time
        // check. Only the fallback recomputes limits, and it does so before the flags, which read
        // offsideLines.
        if (offender != null)
        {
            restartX = foulX;
            restartY = foulY;
            nextState = 3;
            
        }
        else if (offsidePlayer != null)
        {
            flags2 |= 0x100;
            restartX = offsidePlayer.posX;
            restartY = offsidePlayer.posY;
            nextState = 3;
        }
        else if (ShipPhysics.ballZone != 0)
        {
            flags2 |= ShipPhysics.ballZone;
            restartX = ShipPhysics.posX;
            restartY = ShipPhysics.posY;
            nextState = 3;
        }
        else if (GameCanvas.gameMode != 64 && clockTicks >= periodEnd + stoppageTicks && (ShipPhysics.posX > -4480 || kicker != null && kicker.side == 0) && (ShipPhysics.posX < 4480 || kicker != null && kicker.side == 1))
        {
            flags2 |= 0x2000;
            restartX = ShipPhysics.posX;
            restartY = ShipPhysics.posY;
            nextState = 3;
        }
        else
        {
            computeOffsideLine(0);
            computeOffsideLine(1);
            updateSideFlags(0);
            updateSideFlags(1);
            Actor.resetIfExpired(0);
            Actor.resetIfExpired(1);
        }

        // Runs on every path, after the restart point or the offside lines are updated.
        updateFocus();
    }

    public static final void setPhase(int phase)
    {
        // checkStoppage overwrites this with 3 whenever it picks a restart point.
        nextState = phase;
    }

    /**
     * Runs a tick-driven state machine over static fields. A request for the next state is written to
     * nextState, and each call of updateState compares it with the current state in currentState: it
     * runs the old state's leaving actions, shifts the states along, runs the new state's entering
     * actions, then runs one tick of whatever state is current. Per-tick steps advance a sub-step in
     * stateStep, count down stateTimer and request the next state through nextState, so a change
     * takes effect on the following call. flags2 holds event bits that decide what follows a stop,
     * while flags and scores hold the outcome. setPeriod moves the clockTicks and periodEnd window,
     * and computeScore turns the restart spot, elapsed and attempts into points added to totalScore.
     */
    // Leaves the previous state and enters the requested one when it changed, then runs the current state for one tick.
    private static final void updateState() {
        // i is shared by the loops in several cases below, so each loop sets it again before use.
        int i;
        // Transitions run only when a new state has been requested; otherwise only the per-tick
        // switch at the end executes, and while both values are -1 nothing runs, since no case
        // matches -1.
        if(nextState != currentState) {
            // Leaving actions, keyed by the old current state before currentState is overwritten.
            switch(currentState) {
                case 0:
                    // Picks the orientation by a coin flip from MathUtil.random(2) before leaving
                    // the opening state.
                    setOrientation(MathUtil.random(2) == 0);
                    flags |= 8;
                    panSpeed = 204;
                    updateScores(false);
                    break;
                case 1:
                    focusTimers[GameCanvas.playerIndex] = 0;
                    // clockStart is stamped with the frame tick only in mode 64, and only while
                    // the away side has no score.
                    if(GameCanvas.gameMode == 64)
                    {
                        if(scores[GameCanvas.awaySide] == 0) {
                            clockStart = GameCanvas.frameTick;
                        }
                    }
                    break;
                case 2:
                    // A goal of the user's side in the play that a penalty kick (14) started.
                    if(previousState == 14 && (flags2 & 8 >> GameCanvas.playerIndex) != 0) {
                        penaltyGoals++;
                    }
                    if(0x10 == GameCanvas.gameMode && 0 == GameCanvas.bannerTimer) {
                        // In mode 16 at lessonIndex 6, the flags2 bit of the local player (8 for player
                        // 0, 4 for player 1) ends the phase, and the break skips the delay below.
                        if(6 == lessonIndex && (0 == GameCanvas.playerIndex && 0 != (flags2 & 8) || 1 == GameCanvas.playerIndex && 0 != (flags2 & 4))) {
                            completeLesson();
                            break;
                        }
                        // The short delay is primed on every exit from state 2 except an exit into
                        // state 8.
                        if(nextState != 8) {
                            fadeTicks = 8;
                        }
                    }
                    break;
                case 3:
                    lastDir = side;
                    Actor.resetModeState();
                    resetOffside();
                    // Reordering is skipped when the next state is 16 or 4; leaving state 4 later
                    // reorders both sides itself.
                    if(nextState != 16 && nextState != 4) {
                        reorderPieces(0);
                        reorderPieces(1);
                    }
                    updateScores(false);
                // Leaving state 3 falls through into this case, so it also sets flag value 8.
                case 16:
                    flags |= 8;
                    break;
                case 4:
                    lastDir = side;
                    // Bit 4096, or bit 2048 on a target that already carries cardStatus 8, marks the
                    // target offPitch with cardStatus 16. Otherwise the target only gains cardStatus 8 and
                    // a mode change, so a second 2048 event on the same target reaches the first
                    // branch.
                    if((flags2 & 4096) != 0 || (flags2 & 2048) != 0 && (offender.cardStatus & 8) != 0) {
                        offender.cardStatus |= 16;
                        offender.offPitch = true;
                        int deadCount = 11;
                        // Walks the 11 sprites from offender.slot, counting off-pitch ones down from
                        // 11. The fifth off-pitch sprite brings deadCount to 6, below 7, which gives
                        // this side 0 and the other side 3, writes the other side into the low
                        // bits of flags while keeping bits 0x3c, and leaves the loop.
                        for(i = offender.slot + 11; i --> offender.slot;) {
                            if(sprites[i].offPitch && --deadCount < 7) {
                                scores[offender.side] = 0;
                                scores[1 - offender.side] = 3;
                                flags = flags & 0x3c | 1 - offender.side;
                                scorers[0] = null;
                                // Outside mode 64 the outcome is shown through state 16; in mode
                                // 64 control goes straight to canvas state 67.
                                if(GameCanvas.gameMode != 64) {
                                    nextState = 16;
                                } else {
                                    GameCanvas.changeState(67);
                                }
                                break;
                            }
                        }
                        // A pairRole 2 link is cleared on both ends before the target is
                        // removed.
                        if(offender.pairRole == 2) {
                            offender.partner.partner = null;
                            offender.partner.pairRole = 0;
                            offender.partner = null;
                            offender.pairRole = 0;
                            GameCanvas.droppedPairs++;
                        }
                        // A removed target with flags bit 1 swaps phase with the first living
                        // entry of GameCanvas.players in its side's block of 11, which starts at 0
                        // for side 0 and at 16 otherwise.
                        if((offender.flags & 1) != 0) {
                            int h = 0;
                            if(!(offender.side == 0)) {
                                h = 16;
                            }
                            for(i = 0; i < 11; i++)	{
                                Actor e;
                                if(!(e = GameCanvas.players[i + h]).offPitch) {
                                    GameCanvas.swapPlayers(offender.index, (e).index);
                                    break;
                                }
                            }
                        }
                    } else {
                        offender.cardStatus |= 8;
                        if((offender.flags & 1) != 0) 
                            offender.setAction(32, true);
                        else 
                            offender.setAction(17, true);
                    }
                    // Both branches end by clearing the followed entity, reordering both sides and
                    // setting recordHistory, which entering state 4 clears again.
                    focusEntity = null;
                    reorderPieces(0);
                    reorderPieces(1);
                    recordHistory = true;
                    break;
                case 5:
                    lastDir = side;
                    break;
                case 6:
                    focus = null;
                    break;
                case 9:
                    viewRangeFixed = false;
                    break;
                case 10:
                    if(GameCanvas.gameMode != 32) {
                        focus = null;
                    }
                    panTarget = null;
                    panSpeed = 204;
                    break;
                case 13:
                    // The challenge advances only when another one exists and flags2 holds bit 4
                    // or 8; attempts restarts at 1 because computeScore divides by it.
                    if(challengeIndex < challengeCount - 1 && (flags2 & 12) != 0) {
                        attempts = 1;
                        challengeIndex++;
                    }
                    focus.setForcesOff(0);
                    break;
                case 14:
                    focus = null;
                    break;
            }
            // Shifts the history: the old current state becomes previousState and the requested
            // state becomes current before the entering actions run.
            previousState = currentState;
            currentState = nextState;
            // spotX and spotY carry the ball's spot chosen when entering states 6 and 7.
            int spotX = 0, spotY = 0;
            int lineX;
            // Entering actions of the new current state.
            switch (nextState) {
                case 0:
                    GameCanvas.showBanner(0, 3);
                    // sceneCodes, indexed by statusFlags[10], picks the scene: value 1 selects
                    // the positionTable row, and value 2 being clear sets the orientation flag.
                    byte entry = sceneCodes[GameCanvas.statusFlags[10]];
                    sceneIndex = entry & 1;
                    setOrientation((entry & 2) != 2);
                    GameCanvas.openResource("/u");
                    GameCanvas.releaseBuffers();
                    // Each positionTable row holds six x,y pairs: the anchor, the first pan point,
                    // then the waypoints the opening steps load into panTarget one after another.
                    anchorX = positionTable[sceneIndex][0];
                    anchorY = positionTable[sceneIndex][1];
                    focusEntity = null;
                    panTarget = new int[2];
                    panTarget[0] = positionTable[sceneIndex][2];
                    panTarget[1] = positionTable[sceneIndex][3];
                    resetHistory(false);
                    stateStep = 0;
                    ShipPhysics.setPosition(0, 0, 0x24, true);
                    Actor.setSpeedCap(0x96);
                    // i runs from sprites.length - 1 down to 0.
                    for(i = sprites.length; i --> 0;) {
                        sprites[i].setAction(12, true);
                    }
                    flags &= 3;
                    MusicMidlet.requestPlay(7, true);
                    autoTarget = false;
                    hasSelection = false;
                break;
                case 1:
                    // In mode 16, lessonIndex of 7 or more gives the start to the away side and
                    // anything lower gives it to the local player; side, kickoffSide and otherSide
                    // are set together.
                    if(16 == GameCanvas.gameMode) {
                        if(7 <= lessonIndex) 
                        {
                            GameCanvas.statusFlags[16] = 3;
                            side = GameCanvas.awaySide;
                            kickoffSide = GameCanvas.awaySide;
                            otherSide = GameCanvas.playerIndex;
                        } else {
                            GameCanvas.statusFlags[16] = 1;
                            side = GameCanvas.playerIndex;
                            kickoffSide = GameCanvas.playerIndex;
                            otherSide = GameCanvas.awaySide;
                        }
                        resetPieces(false, true);
                        sprites[11 * GameCanvas.awaySide].stats[5] = 0;
                    }
                    ShipPhysics.setPosition(0, 0, 0x24, true);
                    focusEntity = null;
                    panTarget = null;
                    anchorX = 0;
                    anchorY = 0;
                    // kickoffSide gains value 2 when a period ends without a selection; XOR
                    // with 3 clears that value and flips the low bit (2 becomes 1, 3 becomes 0),
                    // and the side and orientation follow.
                    if((kickoffSide & 2) != 0) {
                        kickoffSide ^= 3;
                        setSide(kickoffSide, false);
                        setOrientation(!mirrored);
                    }
                    Actor.setLaneVector(0, -8704, 0, 8704, 0);
                    Actor.setLaneVector(0, 8704, 0, -8704, 1);
                    Actor.setLaneLimit(2342, 0);
                    Actor.setLaneLimit(2342, 1);
                    Actor.setSideForces(80, 0);
                    Actor.setSideForces(80, 1);
                    Actor.setSpeedCap(0x96);
                    Actor.layoutUnits(0, -6720, 0, Actor.formationBounds[0][3] << 8, -Actor.formationBounds[0][3] << 8);
                    Actor.layoutUnits(1, 0, 6720, Actor.formationBounds[1][3] << 8, -Actor.formationBounds[1][3] << 8);
                    for(i = sprites.length; i-- > 0;) {
                        sprites[i].setAction(24, true);
                        sprites[i].entering = true;
                    }
                    Actor[] pair;
                    // The two nearest pieces are sorted so that pair[0] has the smaller homeY.
                    // pair[0] gets mode 4 for the local player or 22 otherwise, and pair[1] gets
                    // mode 23.
                    if((pair = findNearestN(side, 2, 0x3f, false, true))[0].homeY > pair[1].homeY) {
                        Actor tmp = pair[0];
                        pair[0] = pair[1];
                        pair[1] = tmp;
                    }
                    if(GameCanvas.playerIndex == side) {
                        pair[0].setAction(4, true);
                    } else {
                        pair[0].setAction(22, true);
                    }
                    pair[1].setAction(23, true);
                    setFocus(pair[0]);
                    setFocus(findNearest(otherSide, 1, false, true));
                    // The other side's two nearest pieces are moved only when both exist and
                    // neither has flags bit 1. They go to homeY -2854 and 2854, with homeX 768 and
                    // 512 signed by otherSide.
                    if((pair = findNearestN(otherSide, 2, 0x3f, false, true))[0] != null && pair[1] != null && ((pair[0].flags | pair[1].flags) & 1) == 0) {
                        if(pair[0].homeY > pair[1].homeY) {
                            Actor tmp = pair[0];
                            pair[0] = pair[1];
                            pair[1] = tmp;
                        }
                        if(otherSide == 0) {
                            pair[0].homeX = -768;
                            pair[1].homeX = -512;
                        } else {
                            pair[0].homeX = 768;
                            pair[1].homeX = 512;
                        }
                        pair[0].homeY = -2854;
                        pair[1].homeY = 2854;
                    }
                    Actor temp2;
                    if(GameCanvas.playerIndex == side && (temp2 = findNearest(otherSide, 193, false, false)) != null) {
                        temp2.homeY = 0;
                    }
                    // Outside mode 16 a banner is shown; screen 123 is used only in period 2
                    // while clockTicks is still 0.
                    if(GameCanvas.gameMode != 16) {
                        if(period == 2 && clockTicks == 0) {
                            GameCanvas.showBanner(123, 0);
                        } else {
                            GameCanvas.showBanner(232, 0);
                        }
                        MusicMidlet.requestPlay(3, false);
                        recordHistory = true;
                    }
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 2:
                    flags2 = 0;
                    offender = null;
                    Actor.setSideForces(66, 0);
                    Actor.setSideForces(66, 1);
                    Actor.setSpeedCap(durations[0]);
                    // Modes with bit 4 or 16 reset the limits; other modes request a redraw and
                    // save achievement 0 unless isFirstAchievement reports true.
                    if((GameCanvas.gameMode & 20) != 0) {
                        resetOffside();
                    } else {
                        clockRunning = true;
                        if(!GameCanvas.isFirstAchievement()) {
                            GameCanvas.saveAchievement(0);
                        }
                    }
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 3:
                    clockRunning = false;
                    // flags2 bits 4 and 8 mark a scoring event. In modes with bit 4 or 16 the
                    // state then only waits 40 ticks and hands the side to the local player.
                    if(0 != (flags2 & 12)) {
                        if((GameCanvas.gameMode & 20) != 0) {
                            stateTimer = 40;
                            setSide(GameCanvas.playerIndex, false);
                            break;
                        }
                        recordDelay = 10;
                        // minute is clockTicks capped at periodEnd and scaled by tenthsPerTick /
                        // 600, plus 90 in extra time. It gains 1 while time remains, or
                        // value 0x80 once time is up. Example: clockTicks 300 with tenthsPerTick
                        // 60 gives 30, plus 1 = 31.
                        int minute = (clockTicks < periodEnd ? clockTicks : periodEnd) * tenthsPerTick / 600;
                        if(period > 1) {
                            minute += 90;
                        }
                        if(clockTicks < periodEnd) {
                            minute++;
                        } else {
                            minute |= 0x80;
                        }
                        Actor scorer;
                        if(kicker != null) {
                            scorer = kicker;
                        } else {
                            scorer = activeUnit;
                        }
                        // Bit 4 passes 1 as addGoal's first argument; otherwise 0 is passed.
                        if((flags2 & 4) != 0) {
                            addGoal(1, scorer, minute);
                        } else {
                            addGoal(0, scorer, minute);
                        }
                        stateTimer = 90;
                        MusicMidlet.requestStop();
                        MusicMidlet.requestPlay(7, false);
                        focusCamera();
                        break;
                    }
                    // The chain below checks flags2 in priority order and shows the matching
                    // banner. stateTimer sets how long state 3's per-tick step waits before
                    // dispatching.
                    if( 0 != (flags2 & 1536) ) {
                        MusicMidlet.requestPlay(4, false);
                        GameCanvas.showBanner(135, 0);
                        stateTimer = 40;
                        // matchStats keeps per-side tallies at base indices 9, 12 and 15, offset
                        // by side.
                        matchStats[12 + offender.side]++;
                    } else if(GameCanvas.gameMode != 64 && clockTicks >= periodEnd) {
                        if(period == 3 || period == 1) {
                            MusicMidlet.requestPlay(6, false);
                            GameCanvas.showBanner(119, 0);
                        } else {
                            MusicMidlet.requestPlay(5, false);
                            GameCanvas.showBanner(165, 0);
                        }
                        stateTimer = 45;
                    } else if(GameCanvas.gameMode == 64 && elapsed > 3000) {
                        GameCanvas.showBanner(13, 0);
                        stateTimer = 45;
                    } else if((flags2 & 256) != 0) {
                        MusicMidlet.requestPlay(4, false);
                        GameCanvas.showBanner(296, 0);
                        stateTimer = 40;
                        matchStats[15 + offsidePlayer.side]++;
                    } else if( 0 != (flags2 & 3) ) {
                        if((GameCanvas.gameMode & 20) != 0) {
                            offender = sprites[11 * GameCanvas.awaySide];
                            stateTimer = 40;
                        } else {
                            offender = activeUnit;
                            stateTimer = 40;
                        }
                        MusicMidlet.requestPlay(4, false);
                        GameCanvas.showBanner(360, 0);
                    } else if( 0 != (flags2 & 48) ) {
                        if((GameCanvas.gameMode & 20) != 0) {
                            offender = sprites[11 * GameCanvas.awaySide];
                            stateTimer = 40;
                        } else {
                            offender = activeUnit;
                            stateTimer = 40;
                        }
                        MusicMidlet.requestPlay(4, false);
                        // Screen 83 is used when exactly one of these holds: bit 16 is set, or
                        // offender is on a nonzero side; otherwise screen 161 is used.
                        if(((0 != (flags2 & 16)? 1 : 0) ^ (0 != offender.side? 1 : 0)) != 0)
                            GameCanvas.showBanner(83, 0);
                        else
                            GameCanvas.showBanner(161, 0);
                    }
                    Actor.setSpeedCap(60);
                break;
                case 4:
                    recordHistory = false;
                    focusEntity = offender;
                    offender.setForcesOff(-1);
                    offender.velX = 0;
                    offender.velY = 0;
                    // The offender is placed 256 units beyond the restart x, on the side of its sign,
                    // at the restart y.
                    if(restartX > 0) {
                        offender.posX = restartX + 256;
                    } else {
                        offender.posX = restartX - 256;
                    }
                    offender.posY = restartY;
                    offender.setAction(29, true);
                    Actor.setLaneLimit(1280, 0);
                    Actor.setLaneLimit(1280, 1);
                    Actor.setSideForces(98, 0);
                    Actor.setSideForces(98, 1);
                    Actor.setSpeedCap(60);
                    setFocus(offender);
                    if((flags2 & 4096) == 0 && (offender.cardStatus & 8) == 0) {
                        cardColor = 0xffff00;
                    } else {
                        cardColor = 0xff0000;
                    }
                    GameCanvas.showBanner(-1, 5);
                    stateTimer = 40;
                break;
                case 5:
                    stateTimer = 30;
                    // A kick of the user's side that went in.
                    if((flags2 & 0xC) != 0 && side == GameCanvas.playerIndex) {
                        penaltyGoals++;
                    }
                    // In the shoot-out (period 4), each kick uses one of the side's remaining
                    // kicks in scores[4 + side]. The low byte of scores[2 + side] counts successes,
                    // and each cycle writes a two-bit code at bit 8 + 2 * cycleCount: 1 for
                    // success, 2 for failure. Example: a success in cycle 2 adds 1 plus 1 << 12.

                    if(period == 4) {
                        scores[4 + side]--;
                        if( (flags2 & 0xC) != 0) {
                            scores[2 + side]++;
                            scores[2 + side] += 1 << (8 + (cycleCount << 1));
                        } else {
                            scores[2 + side] += 2 << (8 + (cycleCount << 1));
                        }
                        // The result is decided early once one side's successes exceed what the
                        // other side can still reach with its remaining turns. flags keeps value
                        // 8, gains 0x10, and its low bit names the winner.
                        if( (scores[2] & 0xff) > (scores[3] & 0xff) + scores[5] ) {
                            flags = flags & 8 | 0x10;
                        } else if( (scores[2] & 0xff) + scores[4] < (scores[3] & 0xff) ) {
                            flags = flags & 8 | 1 | 0x10;
                        }
                    } else {
                        // In sudden death a success increments the goal count, and 0x40000 or
                        // 0x80000 records this cycle's result. Counts are compared only after side
                        // 1 has gone, and equal counts leave the outcome open.
                        if( (flags2 & 0xC) != 0) {
                            scores[4 + side]++;
                            scores[2 + side] |= 0x40000;
                        } else {
                            scores[2 + side] |= 0x80000;
                        }
                        if(side == 1 && scores[4] != scores[5]) {
                            if(scores[4] > scores[5]) {
                                flags = flags & 8 | 0x10;
                            } else {
                                flags = flags & 8 | 1 | 0x10;
                            }
                        }
                    }
                    // Outside mode 128, a clear flags value 2 starts the result sequence;
                    // otherwise the next available piece gets mode 37.
                    if(GameCanvas.gameMode != 128 && (flags & 2) == 0) {
                        nextState = 16;
                    } else {
                        nextAvailablePiece().setAction(37, true);
                        autoTarget = true;
                        hasSelection = false;
                    }
                break;
                case 6:
                    // The aim point takes its x sign from flags2 bit 16 and its y sign from bit
                    // 64.
                    panTarget = new int[2];
                    if((flags2 & 16) != 0) {
                        spotX = -13259;
                    } else {
                        spotX = 13259;
                    }
                    if((flags2 & 64) != 0) {
                        spotY = 8523;
                    } else {
                        spotY = -8523;
                    }
                    ShipPhysics.setPosition(spotX, spotY, 0x24, true);
                    matchStats[9 + side]++;
                    arrangeCorner(null);
                    MusicMidlet.requestPlay(4, false);
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 7:
                    if((flags2 & 16) != 0) {
                        spotX = -12032;
                    } else {
                        spotX = 12032;
                    }
                    if((flags2 & 64) != 0) {
                        spotY = 2345;
                    } else {
                        spotY = -2345;
                    }
                    ShipPhysics.setPosition(spotX, spotY, 0x24, true);
                    Actor.setSpeedCap(200);
                    Actor e;
                    // The piece nearest for mask 0xfe becomes the actor: it gets mode 9 and focus
                    // for the local player, or mode 34 otherwise; all other pieces get mode 21.
                    e = findNearest(side, 0xfe, false, true);
                    for(i = sprites.length; i --> 0;) {
                        if(sprites[i] != e) {
                            sprites[i].setAction(21, true);
                        } else {
                            if(side == GameCanvas.playerIndex) {
                                sprites[i].setAction(9, true);
                                setFocus(sprites[i]);
                            } else {
                                sprites[i].setAction(34, true);
                            }
                        }
                    }
                    Actor.layoutUnits(0, -4480, 2240, Actor.formationBounds[0][3] << 8, -Actor.formationBounds[0][3] << 8);
                    Actor.layoutUnits(1, -2240, 4480, Actor.formationBounds[1][3] << 8, -Actor.formationBounds[1][3] << 8);
                    Actor.resetPositions();
                    // If the piece nearest for mask 0xfb is not the actor, it moves to x ±8064 by
                    // side and to y ±4352 by the sign of its y.
                    temp2 = findNearest(side, 0xfb, false, true);
                    if(temp2 != e) {
                        if(side == 0) {
                            temp2.posX = -8064;
                        } else {
                            temp2.posX = 8064;
                        }
                        if(temp2.posY > 0) {
                            temp2.posY = 4352;
                        } else {
                            temp2.posY = -4352;
                        }
                    }
                    MusicMidlet.requestPlay(4, false);
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 8:
                    lastDir = side;
                    // laneStarts[side][0] gives the x of a vertical line used for both sides; the
                    // direction it is drawn in depends on side.
                    lineX = laneStarts[side][0];
                    if(side == 0) {
                        Actor.setLaneVector(lineX, 8704, lineX, -8704, 0);
                        Actor.setLaneVector(lineX, 8704, lineX, -8704, 1);
                    } else {
                        Actor.setLaneVector(lineX, -8704, lineX, 8704, 0);
                        Actor.setLaneVector(lineX, -8704, lineX, 8704, 1);
                    }
                    Actor.setSideForces(82, 0);
                    Actor.setSideForces(82, 1);
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 9:
                    // flags2 bit 2 picks the negative-y end; otherwise the positive-y end is used,
                    // each with a matching line and view range.
                    if( (flags2 & 2) != 0 ) {
                        ShipPhysics.setPosition(restartX, -8864, 512, true);
                        Actor.setLaneVector(-13440, -8448, 13440, -8448, side);
                        setViewRange(restartX - 3360, -4352);
                    } else {
                        ShipPhysics.setPosition(restartX, 9120, 512, true);
                        Actor.setLaneVector(13440, 8192, -13440, 8192, side);
                        setViewRange(restartX - 3360, 8704);
                    }
                    Actor.setLaneLimit(2432, otherSide);
                    Actor.setSideForces(0x62, otherSide);
                    Actor.setLaneLimit(1792, side);
                    Actor.setSideForces(0x72, side);
                    Actor.setSpeedCap(0x69);
                    // For the local player, the nearest of three pieces gets mode 5, the second
                    // gets focus, and the cursor and the third are moved aside. The other side's
                    // two nearest are offset one unit further, and either of them may be null.
                    if(side == GameCanvas.playerIndex) {
                        Actor[] zones;
                        (zones = findNearestN(side, 3, 0xc1, false, true))[0].setAction(5, true);
                        setFocus(zones[1]);
                        focusUnits[GameCanvas.playerIndex].offsetFromBase(768, 1280);
                        focusUnits[GameCanvas.playerIndex].setAction(6, true);
                        zones[2].offsetFromBase(-768, 3840);
                        zones[2].setAction(26, true);
                        if((zones = findNearestN(otherSide, 2, 0xc1, false, false))[0] != null) {
                            zones[0].offsetFromBase(768, 1281);
                        }
                        if(zones[1] != null) {
                            zones[1].offsetFromBase(-768, 3841);
                        }
                    } else {
                        Actor zones[] = findNearestN(side, 3, 0xc1, false, true);
                        zones[0].setAction(25, true);
                        zones[1].offsetFromBase(768, 1280);
                        zones[1].setAction(27, true);
                        zones[2].offsetFromBase(-768, 3840);
                        zones[2].setAction(26, true);
                        setFocus(findNearest(otherSide, 0xc1, false, true));
                        focusUnits[GameCanvas.playerIndex].offsetFromBase(0, 2432);
                        focusUnits[GameCanvas.playerIndex].setAction(6, true);
                    }
                    MusicMidlet.requestPlay(4, false);
                    autoTarget = true;
                    hasSelection = false;
                break;
                case 10:
                    arrangeLineup(focus);
                    GameCanvas.showBanner(149, 0);
                    MusicMidlet.requestPlay(4, false);
                    autoTarget = true;
                    hasSelection = true;
                break;
                case 11:
                    recordHistory = false;
                    activeUnit = null;
                    kicker = null;
                    Actor.setLaneVector(0, -8704, 0, 8704, 0);
                    Actor.setLaneVector(0, 8704, 0, -8704, 1);
                    setOrientation(false);
                    // challenges[challengeIndex] supplies the start point; its entries 2 and 3
                    // are the switches computeScore uses for scaling.
                    anchorX = challenges[challengeIndex][0];
                    anchorY = challenges[challengeIndex][1];
                    restartX = anchorX;
                    restartY = anchorY;
                    Actor.resetModeState();
                    setSide(0, false);
                    resetOffside();
                    updateScores(false);
                    for(i = sprites.length; i -->  0;) {
                        Actor p;
                        if(((p = sprites[i]).flags & 1) != 0) {
                            p.setAction(32, true);
                        } else {
                            p.setAction(17, true);
                        }
                    }
                    // clockStart and elapsed restart here so that elapsed measures only the new
                    // attempt.
                    clockStart = 0;
                    elapsed = 0;
                    clockRunning = true;
                break;
                case 0xc:
                    flags2 = 0;
                    offender = null;
                    Actor.setSideForces(66, 0);
                    Actor.setSideForces(66, 1);
                    Actor.setSpeedCap(durations[0]);
                    resetOffside();
                    autoTarget = true;
                    hasSelection = true;
                    // Requires focus to be set, because setSectorTime is called on it.
                    focus.setForcesOff(-1);
                break;
                case 0xd:
                    stateTimer = 40;
                break;
                case 0xe:
                    lastDir = side;
                    setupPenalty(null);
                    GameCanvas.showBanner(150, 0);
                    MusicMidlet.requestPlay(4, false);
                    autoTarget = true;
                    hasSelection = false;
                break;
                case 0xF:
                    lastDir = side;
                    flags2 = 0;
                    offender = null;
                    setOrientation(side == 1);
                    for(i = sprites.length; i --> 0;) {
                        Actor s = sprites[i];
                        // Pieces are scattered around the column of their team index: x is speed *
                        // 256 - 1536 plus a random offset, and y is a random distance into the
                        // positive half for side 0 or the negative half otherwise.
                        s.posX = (s.teamIndex << 8) - 1536 + MathUtil.random(256);
                        if(s.side == 0) {
                            s.posY = 256 + MathUtil.random(1024);
                        } else {
                            s.posY = -256 - MathUtil.random(1024);
                        }
                        s.setAction(29, true);
                    }
                    Actor p;
                    // The next available piece is set up, and its label becomes statusText.
                    placePenaltyKick(p= nextAvailablePiece());
                    if(GameCanvas.gameMode != 128 && period == 4 && side == 0 && cycleCount == 0) {
                        GameCanvas.showBanner(301, 0);
                    }
                    MusicMidlet.requestPlay(4, false);
                    statusText = (p).label;
                    resetHistory(true);
                    autoTarget= true;
                    hasSelection= false;
                break;
                case 16:
                    // Mode 128 jumps to the final step with a 40-tick wait. Otherwise flags value
                    // 2 gives a 10-tick wait; if that value is clear, the camera follows
                    // Actor.active and the path depends on whether flags' low bits match the
                    // local player: step 0 on a match, else step 2, or step 1 in periods 4 and
                    // 5.
                    if(GameCanvas.gameMode == 128) {
                        bannerTicks = 40;
                        stateTimer = 40;
                        stateStep = 7;
                        flags |= 2;
                    } else {
                        if((flags & 2) != 0) {
                            MusicMidlet.requestPlay(7, true);
                            stateTimer = 10;
                            stateStep = 7;
                        } else {
                            MusicMidlet.requestPlay(7, true);
                            focusCamera();
                            focusEntity = Actor.active;
                            followSpeed = 128;
                            if((flags & 3) == GameCanvas.playerIndex) {
                                stateStep = 0;
                                GameCanvas.openResource("/u");
                                GameCanvas.releaseBuffers();
                            } else {
                                if(period != 4 && period != 5) {
                                    stateStep = 2;
                                } else {
                                    stateStep = 1;
                                }
                            }
                            // flags & 0x33 clears values 4 and 8 and keeps the result bits.
                            flags &= 0x33;
                            autoTarget = false;
                            hasSelection = false;
                        }
                    }
                break;
            }
        }
        // Per-tick step of the current state. Most cases return early while waiting or fall
        // through to stateStep++ to advance a sub-step.
        switch (currentState) {
            case 0:
                // keyStates[4] bit 64 skips the opening by jumping to step 9 with 3 ticks left,
                // which then counts down in the default branch.
                if((stateStep < 9 || stateTimer > 3) && (GameCanvas.keyStates[4] & 64) != 0) {
                    stateTimer = 3;
                    stateStep = 9;
                }
                switch(stateStep) {
                    case 0:
                    case 1: case 5: case 8:
                        // Steps 0, 1, 5 and 8 wait until the pan point is within 204 of the
                        // anchor. Only the move from 0 to 1 loads the next waypoint; from 5 and 8
                        // the increment moves on to 6 or 9.
                        if(MathUtil.distance(panTarget[0] - anchorX, panTarget[1] - anchorY) < 204 && ++stateStep == 1) {
                            panTarget[0] = positionTable[sceneIndex][4];
                            panTarget[1] = positionTable[sceneIndex][5];
                        }
                        return;
                    case 2:
                        // Waits until the first living sprite from slot 11 onward, in laneMap
                        // order, has step above 1, then loads waypoint pair 6,7.
                        for(i = 0; i < Actor.ENTRY_ORDER.length; i++) {
                            Actor p;
                            if(!(p=sprites[11 + Actor.ENTRY_ORDER[i]]).offPitch) {
                                if(p.step > 1) {
                                    panTarget[0] = positionTable[sceneIndex][6];
                                    panTarget[1] = positionTable[sceneIndex][7];
                                    panSpeed = 153;
                                    stateStep++;
                                }
                                return;
                            }
                        }
                        return;
                    case 3:
                    case 6:
                        // Step 3 watches sprites from slot 11 and step 6 from slot 0; the first
                        // living one in laneMap order must stop (speed 0) before a 20-tick wait
                        // begins.
                        i = stateStep == 3? 11 : 0;
                        for(int j = 0; j < Actor.ENTRY_ORDER.length; j++) {
                            Actor p;
                            if(!(p=sprites[i + Actor.ENTRY_ORDER[j]]).offPitch) {
                                if(p.currentSpeed == 0) {
                                    stateTimer = 20;
                                    stateStep++;
                                }
                                return;
                            }
                        }
                        return;
                    // After the wait the next waypoint is loaded and break reaches stateStep++, so
                    // step 4 becomes 5 and step 7 becomes 8.
                    case 4:
                        if(stateTimer != 0) {
                            stateTimer--;
                            return;
                        } else {
                            panTarget[0] = positionTable[sceneIndex][8];
                            panTarget[1] = positionTable[sceneIndex][9];
                        }
                    break;
                    case 7:
                        if(stateTimer != 0) {
                            stateTimer--;
                            return;
                        } else {
                            panTarget[0] = positionTable[sceneIndex][10];
                            panTarget[1] = positionTable[sceneIndex][11];
                            stateTimer = 20;
                        }
                    break;
                    default:
                        if(stateTimer != 0) {
                            // fadeTicks is primed with 2 ticks left; at 0 the sound stops and
                            // state 1 is requested.
                            if(--stateTimer == 2) {
                                fadeTicks = 8;
                            }
                            return;
                        } else {
                            MusicMidlet.requestStop();
                            nextState = 1;
                        }
                        return;
                }
                stateStep++;
            break;
            case 1:
            break;
            case 2:
                checkStoppage();
            break;
            case 3:
                if(stateTimer != 0) {
                    stateTimer--;
                    // During a scoring wait outside modes with bit 4 or 16, the camera follows
                    // leader2 at tick 75, the screen changes and flags gains value 4 at tick 60,
                    // and bannerTicks starts at tick 50. The skip key cuts the wait to 2.
                    if( (flags2 & 12) != 0 && (GameCanvas.gameMode & 20) == 0 ) {
                        if(stateTimer == 75) {
                            focusEntity = Actor.active;
                        } else if(stateTimer == 60) {
                            GameCanvas.showBanner(0, 1);
                            flags = flags & 3 | 4;
                            autoTarget = false;
                            hasSelection= false;
                        } else if(stateTimer == 50) {
                            bannerTicks = 40;
                        }
                        if(stateTimer > 2 && (GameCanvas.keyStates[4] & 64) != 0) {
                            stateTimer = 2;
                            bannerTicks = 0; 
                        }
                    } else if( (flags2 & 1536) == 0 && (period == 1 || period == 3) && clockTicks >= periodEnd) {
                        if(stateTimer == 25) {
                            int j = -1;
                            if(GameCanvas.isFlagsValid()) {
                                j = GameCanvas.compareTeams(GameCanvas.fixtures[GameCanvas.playerFixture << 1] * 3, GameCanvas.fixtures[(GameCanvas.playerFixture << 1) + 1] * 3, scores);
                            } else if(scores[0] > scores[1]) {
                                j = 0;
                            } else if (scores[0] < scores[1]) {
                                j = 1;
                            } else if(GameCanvas.statusFlags[8] == 0) {
                                j = 2;
                            }
                            if(j != -1) {
                                // A decisive result replaces the low two bits of flags while
                                // keeping 0x3c; a draw ORs in value 2.
                                if(j != 2) {
                                    flags &= 0x3c;
                                }
                                flags |= j;
                                nextState = 16;
                                return;
                            }
                        }
                    }
                    if(stateTimer == 2) {
                        fadeTicks = 8;
                    }
                    return;
                }
                // When the wait ends, the next state is chosen from flags2 in this order, and the
                // first matching bit wins.
                if(GameCanvas.gameMode == 64 && elapsed > 3000) {
                    GameCanvas.changeState(67);
                } else if((flags2 & 12) != 0) {
                    MusicMidlet.requestStop();
                    if(GameCanvas.gameMode == 64 && (flags2 & 8) != 0) {
                        GameCanvas.changeState(67);
                    } else {
                        if((GameCanvas.gameMode & 20) == 0) {
                            startReplay(true);
                        }
                        nextState= 1;
                    }
                } else if( (flags2 & 6144) != 0) {
                    nextState = 4;
                } else if((flags2 & 512) != 0) {
                    setSide(offender.side, true);
                    nextState= 14;
                } else if((flags2 & 1024) != 0) {
                    setSide(offender.side, true);
                    nextState= 10;
                } else if(GameCanvas.gameMode != 64 && clockTicks >= periodEnd) {
                    // The period has run out, so play moves to the next period and the menu
                    // labels are set. Period 3 goes straight to state 15 and returns.
                    resetHistory(false);
                    switch(period) {
                        case 0:
                            setPeriod(1);
                            GameCanvas.menuTitleY = 165;
                            GameCanvas.menuOption = 349;
                            break;
                            case 1:
                                setPeriod(2);
                                GameCanvas.menuTitleY = 265;
                                GameCanvas.menuOption = 347;
                                break;
                                case 2:
                                    setPeriod(3);
                                    GameCanvas.menuTitleY = 165;
                                    GameCanvas.menuOption = 349;
                                    break;
                                    case 3:
                                        setPeriod(4);
                                        setSide(0, false);
                                        nextState = 15;
                                        if(!GameCanvas.handleSelect(false)) {
                                            GameCanvas.menuTitleY = 265;
                                            GameCanvas.menuOption = 348;
                                            GameCanvas.changeState(46);
                                        }
                                        return;
                                        default:
                                            setPeriod(period + 1);
                                            break;
                    }
                    // When handleSelect returns true, state 17 follows. Otherwise kickoffSide is
                    // marked with value 2 for the next entry into state 1, and control moves to
                    // canvas state 46.
                    if(GameCanvas.handleSelect(false)) {
                        nextState = 17;
                    } else {
                        kickoffSide |= 2;
                        nextState= 1;
                        GameCanvas.changeState(46);
                    }
                } else if((flags2 & 256) != 0) {
                    setSide(offsidePlayer.side, true);
                    nextState= 10;
                    offsidePlayer.cell = 0;
                    offsidePlayer = null;
                } else if( (flags2 & 3) != 0 ) {
                    setSide(offender.side, true);
                    nextState= 9;
                } else if((flags2 & 16) != 0) {
                    // Bit 16 gives side 0 with state 7 when offender is on a nonzero side,
                    // otherwise side 1 with state 6; bit 32 mirrors that choice.
                    if(offender.side != 0) {
                        setSide(0, false);
                        nextState= 7;
                    } else {
                        setSide(1, false);
                        nextState= 6;
                    }
                } else if((flags2 & 32) != 0) {
                    if(offender.side == 0) {
                        setSide(1, false);
                        nextState= 7;
                    } else {
                        setSide(0, false);
                        nextState= 6;
                    }
                } else if((flags2 & 17) == 0) {
                    nextState= 2;
                }
            break;
            case 4:
                ShipPhysics.setPosition(restartX, restartY, 0x24, true);
                // When the wait ends, the side passes to offender's side and the next state
                // follows the same 512/1024 priority as state 3, falling back to state 2.
                if(stateTimer == 0) {
                    setSide(offender.side, true);
                    if((flags2 & 512) != 0) {
                        nextState= 14;
                    } else if((flags2 & 1024) != 0) {
                        nextState= 10;
                    } else {
                        nextState= 2;
                    }
                } else if(--stateTimer == 2) {
                    fadeTicks = 8;
                }
            break;
            case 5:
                if(stateTimer != 0) {
                    if(--stateTimer == 2 && (flags & 2) != 0) {
                        fadeTicks = 8;
                    }
                    return;
                }
                // With flags value 2 clear the turns are over and the result sequence starts;
                // otherwise the turn passes on, and a full cycle ends each time side is 0 again.
                if((flags & 2) == 0) {
                    nextAvailablePiece().setAction(29, true);
                    nextState = 16;
                } else {
                    setSide(side, true);
                    if(side == 0)
                    {
                        cycleCount++;
                        if(period == 5) 
                        {
                            // Period 5 clears the per-cycle result bits every cycle; in the
                            // shoot-out the fifth cycle switches to period 5.

                            scores[2] &=  ~0xc0000;
                            scores[3] &=  ~0xc0000;
                        } else if(cycleCount == 5)
                        {
                            setPeriod(5);
                        }
                    }
                    nextState = 15;
                }
            break;
            case 6:
                // States 6 and 10 run the same pan: wait, swap panTarget with savedPanTarget to pan
                // to the saved point, hold there, then pan back. When the turn belongs to the
                // other side, the pan is skipped by jumping to step 3.
                switch(stateStep) {
                    case 0:
                        if(stateTimer != 0) {
                            stateTimer--;
                            if((GameCanvas.gameMode & 20) == 0 && stateTimer == 5) {
                                MusicMidlet.requestPlay(7, false);
                            }
                            return;
                        }
                        if(side == GameCanvas.playerIndex) {
                            int swap = savedPanTarget[0];
                            savedPanTarget[0] = panTarget[0];
                            panTarget[0] = swap;
                            swap = savedPanTarget[1];
                            savedPanTarget[1] = panTarget[1];
                            panTarget[1] = swap;
                            panSpeed = 384;
                            stateTimer = 25;
                        } else {
                            stateStep = 3;
                            return;
                        }
                    break;
                    case 1:
                        // Any key other than bit 64, or the end of the hold, restores the original
                        // pan point and moves on. The hold counts down only while the anchor is
                        // within 204 on both axes.
                        if(stateTimer == 0 || ((GameCanvas.keyStates[4] & ~64) != 0)) {
                            panTarget[0] = savedPanTarget[0];
                            panTarget[1] = savedPanTarget[1];
                            break;
                        }
                        if(MathUtil.abs(panTarget[0] - anchorX) < 204 && MathUtil.abs(panTarget[1] - anchorY) < 204) {
                            stateTimer--;
                            return;
                        }
                    return;
                    case 2:
                        if(MathUtil.abs(panTarget[0] - anchorX) < 204 && MathUtil.abs(panTarget[1] - anchorY) < 204) {
                            break;
                        }
                    return;
                    case 3:
                        if(kicker != null) {
                            panTarget = null;
                            panSpeed = 204;
                            Actor.setSideForces(66, 0);
                            Actor.setSideForces(66, 1);
                            flags2 = 0;
                            offender = null;
                            if((GameCanvas.gameMode & 20) == 0) {
                                clockRunning = true;
                            }
                            stateStep++;
                        }
                    return;
                    default:
                        checkStoppage();
                        // Returns to state 2 once the ball's x is within ±10624, or is positive for side
                        // 1, or is negative for side 0.
                        if(ShipPhysics.posX < 10624 && ShipPhysics.posX > -10624 || ShipPhysics.posX > 0 && side == 1 || ShipPhysics.posX < 0 && side == 0) {
                            nextState = 2;
                        }
                    return;
                }
                stateStep++;
            break;
            case 7:
                 if(ShipPhysics.velX != 0) {
                    nextState = 2;
                }
            break;
            case 8:
                updateFocus();
            break;
            case 9:
                // Returns to state 2 when the ball's y is within ±8704 or its z is at most 0x24.
                if(ShipPhysics.posY < 8704 && ShipPhysics.posY > -8704 || ShipPhysics.posZ <= 0x24) {
                    nextState = 2;
                }
            break;
            case 10:
                switch(stateStep) {
                    case 0:
                        if(stateTimer != 0) {
                            stateTimer--;
                            if((GameCanvas.gameMode & 52) == 0 && stateTimer == 5) {
                                MusicMidlet.requestPlay(7, false);
                            }
                            return;
                        }
                        if(side == GameCanvas.playerIndex) {
                            int swap = savedPanTarget[0];
                            savedPanTarget[0] = panTarget[0];
                            panTarget[0] = swap;
                            swap = savedPanTarget[1];
                            savedPanTarget[1] = panTarget[1];
                            panTarget[1] = swap;
                            panSpeed = 384;
                            stateTimer = 25;
                        } else {
                            stateStep = 3;
                            return;
                        }
                    break;
                    case 1:
                        if(stateTimer == 0 || ((GameCanvas.keyStates[4] & ~64) != 0)) {
                            panTarget[0] = savedPanTarget[0];
                            panTarget[1] = savedPanTarget[1];
                            break;
                        }
                        if(MathUtil.abs(panTarget[0] - anchorX) < 204 && MathUtil.abs(panTarget[1] - anchorY) < 204) {
                            stateTimer--;
                            return;
                        }
                    return;
                    case 2:
                        // Step 2 also waits for busyCount 0; in mode 32 it records clockTicks in
                        // clockStart, so the elapsed value below counts from this point.
                        if(MathUtil.abs(panTarget[0] - anchorX) < 204 && MathUtil.abs(panTarget[1] - anchorY) < 204 && GameCanvas.bannerTimer == 0) { 
                            if(GameCanvas.gameMode == 32) {
                                clockStart = clockTicks;
                            }
                            stateStep++;
                        }
                    return;
                    default:
                        if(GameCanvas.gameMode == 32) {
                            elapsed = clockTicks - clockStart;
                        }
                        // Once kicker is set, mode 32 moves on to state 12 and other modes
                        // to state 2; until then, side flags and limits are recomputed every tick.
                        if(kicker != null) {
                            if(GameCanvas.gameMode == 32) {
                                nextState = 12;
                            } else {
                                nextState= 2;
                            }
                            return;
                        }
                        updateSideFlags(0);
                        updateSideFlags(1);
                        computeOffsideLine(0);
                        computeOffsideLine(1);
                    return;
                }
                stateStep++;
            break;
            case 11:
                // State 11 lasts a single tick before requesting state 10.
                nextState = 10;
                return;
            case 12:
                elapsed = clockTicks - clockStart;
                // Goal bits 4 or 8 end the attempt and carry those bits into flags2. Otherwise the
                // attempt ends with 0x4000 added as soon as the ball stops, another bit appears in
                // its collisionResult, or kicker or activeUnit is an entity other
                // than focus (activeUnit may also be sprites[11]).
                if((ShipPhysics.ballZone & 12) != 0) {
                    flags2 |= ShipPhysics.ballZone;
                    nextState= 13;
                } else {
                    if(!((ShipPhysics.velX != 0 || ShipPhysics.velY != 0 || ShipPhysics.velZ != 0) && ShipPhysics.ballZone == 0 && (kicker == null || kicker == focus) 
                    && (activeUnit == null || activeUnit == focus || activeUnit == sprites[11]))) {
                        flags2 |= ShipPhysics.ballZone | 0x4000;
                        nextState= 13;
                    }
                }
                return;
            case 13:
                stateTimer--;
                // Without scoring bits, fadeTicks is primed when 2 ticks remain.
                if((flags2 & 12) == 0 && stateTimer == 2) {
                    fadeTicks = 8;
                }
                // Scoring bits send control to canvas state 66; otherwise attempts grows, so
                // computeScore divides by more attempts, and state 11 restarts the attempt.
                if(stateTimer <= 0) {
                    if((flags2 & 12) != 0) {
                        GameCanvas.changeState(66);
                    } else {
                        attempts++;
                    }
                    nextState = 11;
                }
            break;
            case 14:
                if(ShipPhysics.velX != 0) {
                    panTarget = null;
                    nextState = 2;
                } else {
                    updateSideFlags(0);
                    updateSideFlags(1);
                    computeOffsideLine(0);
                    computeOffsideLine(1);
                }
            break;
            case 15:
                // Once the ball moves, the pan point goes to x ±12416 at y 0, signed by side. A
                // collisionResult bit, or a ball speed under 51 while activeUnit is set, requests
                // state 5 with the bits merged into flags2.

                if(ShipPhysics.velX != 0) {
                    panTarget[1] = 0;
                    if(side == 0) {
                        panTarget[0] = 12416;
                    } else {
                        panTarget[0] = -12416;
                    }
                }
                if(ShipPhysics.ballZone != 0 || (activeUnit != null && MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY) < 51)) {
                    flags2 |= ShipPhysics.ballZone;
                    nextState = 5;
                }
            break;
            case 16:
                // The skip key jumps to step 7 with no wait, as long as step 7 has not been
                // passed.
                if(stateStep <= 7 && (GameCanvas.keyStates[4] & 64) != 0) {
                    stateTimer = 0;
                    stateStep = 7;
                }
                switch(stateStep) {
                    case 0:
                        // Step 0 waits until focusEntity is within 768 of the camera target, then
                        // pans to a point 2235 above it and waits 40 ticks in step 7.
                        if(MathUtil.distance(focusEntity.posX - Actor.setPieceX, focusEntity.posY - Actor.setPieceY) > 768) 
                            return;
                        panTarget = new int[2];
                        panTarget[0] = focusEntity.posX;
                        panTarget[1] = focusEntity.posY + 2235;
                        focusEntity = null;
                        stateTimer = 40;
                        stateStep = 7;
                    return;
                    case 1:
                        if(MathUtil.distance(focusEntity.posX - anchorX, focusEntity.posY - anchorY) > 768)
                            return;
                        stateTimer = 20;
                        stateStep = 7;
                    return;
                    // Steps 2, 4 and 6 wait for focusEntity to reach the anchor and then wait 10
                    // ticks; steps 3 and 5 pick the next local entity to follow.
                    case 2: case 4: case 6:
                        if(MathUtil.distance(focusEntity.posX - anchorX, focusEntity.posY - anchorY) > 768)
                            return;
                        stateTimer = 10;
                    break;
                    case 3:
                        if(stateTimer != 0) {
                            stateTimer--;
                            return;
                        }
                        focusEntity = findNearest(GameCanvas.playerIndex, focusEntity.flags, true, true);
                        break;
                    case 5:
                        if(stateTimer != 0) {
                            stateTimer--;
                            return;
                        }
                        focusEntity = findNearest(GameCanvas.playerIndex, 0xfe, true, true);
                    break;
                    // Step 7 runs once: afterwards stateStep becomes 8, and the default case
                    // returns on every tick.
                    case 7:
                        if(stateTimer != 0) {
                            stateTimer--;
                            return;
                        }
                        MusicMidlet.requestStop();
                        if(GameCanvas.gameMode == 128) {
                            GameCanvas.changeState(50);
                        } else if(!GameCanvas.handleSelect(true)) {
                            GameCanvas.changeState(47);
                        }
                    break;
                    default:
                    return;
                }
                stateStep++;
            break;
        }
    }
    //end updateState
    private static void setPeriod(int v) {
        // Periods 0 and 1 are the halves and 2 and 3 the halves of extra time, each a window of
        // clockTicks: with tenthsPerTick 60, period 0 runs from 0 to 450 and period 1 from 450 to
        // 900, while periods 2 and 3 last 150. Other values (4 the shoot-out, 5 its sudden death)
        // change only period, and tenthsPerTick must be nonzero.

        period = v;
        switch(v) {
            case 0:
                clockTicks = 0;
                periodEnd = 27000 / tenthsPerTick;
                break;
                case 1:
                    clockTicks = 27000 / tenthsPerTick;
                    periodEnd = 54000 / tenthsPerTick;
                    break;
                    case 2:
                        clockTicks = 0;
                        periodEnd = 9000 / tenthsPerTick;
                        break;
                        case 3:
                            clockTicks = 9000 / tenthsPerTick;
                            periodEnd = 18000 / tenthsPerTick;
                            break;
        }
    }
    /**
     * Adds a distance part, an angle part and a time part, all measured against the point (13440,
     * 0), divides the sum by attempts, scales it by layout and by statusFlags[2], and accumulates the
     * result in totalScore.
     */
    public static final void computeScore() {
        // Each unit of distance beyond 0x1900 earns 60/256 and each unit inside it earns 105/256,
        // on top of 100; for example, a distance of 6656 gives (256 * 60 >> 8) + 100 = 160.
        if( (kickDistance = MathUtil.distance(restartX - 13440, restartY)) > 0x1900 ) {
            distanceScore = ((kickDistance - 0x1900) * 60 >> 8) + 100;
        } else {
            distanceScore = ((0x1900 - kickDistance) * 105 >> 8) + 100;
        }
        kickPoints = distanceScore;
        // Angles above 0x80 are mirrored back, so the angle lies in 0 to 0x80 and anglePoints in 100
        // to 1892.
        if( (angleScore = MathUtil.atan2(13440 - restartX, -restartY)) > 0x80 ) {
            angleScore = 0x100 - angleScore;
        }
        kickPoints += (anglePoints = angleScore * 14 + 100);
        // elapsed under 80 earns 15 per tick left; for example, elapsed 40 gives (40 * 3840 >> 8)
        // + 100 = 700.
        if(elapsed >= 80) {
            timePoints = 100;
        } else {
            timePoints = ((80 - elapsed) * 3840 >> 8) + 100;
        }
        kickPoints += timePoints;
        // attempts must be at least 1; it is reset to 1 when a challenge is passed.
        rating = kickPoints / attempts;
        // The layout entries 3 and 2 scale the rating by 1, 179/256, 128/256 or 76/256.
        if(challenges[challengeIndex][3] == 1 && challenges[challengeIndex][2] == 1) {
            scaledRating = rating;
        } else if(challenges[challengeIndex][3] == 1 && challenges[challengeIndex][2] == 0) {
            scaledRating = rating * 179 >> 8;
        } else if(challenges[challengeIndex][3] == 0 && challenges[challengeIndex][2] == 1) {
            scaledRating = rating << 7 >> 8;
        } else {
            scaledRating = rating * 76 >> 8;
        }
        finalScore = scaledRating; 
        // statusFlags[2] values 0, 2 and 3 scale by 204, 307 and 358 over 256; any other value
        // leaves the score unchanged.
        switch(GameCanvas.statusFlags[2]) {
            case 0:
                finalScore = 204 * finalScore >> 8;
                break;
                case 2:
                    finalScore = 307 * finalScore >> 8;
                    break;
                    case 3:
                        finalScore = 358 * finalScore >> 8;
                        break;
        }
        totalScore += finalScore;
    }
    //end computeScore
}
//end GameState
