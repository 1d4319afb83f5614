/*
 * Holds one match's state in static fields and runs its setup and teardown. setupMatch and
 * setupDifficulty pick speed, phase and per-side parameter rows from Game.gameMode and
 * Game.settings. loadStageAssets and loadPlayers fill models and the players array from the
 * archive, resetMatch clears scores, states and positions, and startPlay chooses the first state
 * for the current mode. releaseAll and releaseImages drop references, and the tutorial hooks move
 * lessonIndex and lessonProgress until a lesson ends in state 3. Every caller shares the same
 * fields, so players must be loaded before startPlay or restoreMode index into it.
 */
import javax.microedition.lcdui.Image;

/**
 * All members are static, so every caller reads and writes the same match.
 */
public final class GameState {

	// =====================
	// テーブル
	// =====================

	private static final short[] gridTable = {-255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255, -255,
			-255, -255, -255, 16, 32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, -255, 20, 36, 52, 68,
			84, 100, 116, 132, 148, 164, 180, 196, 212, 228, 244, -255, 24, 40, 56, 72, 88, 104, 120, 136, 152, 168,
			184, 200, 216, 232, 248, -255, 28, 44, 60, 76, 92, 108, 124, 140, 156, 172, 188, 204, 220, 236, 252, -255,
			32, 48, 64, 80, 96, 112, 128, 144, 160, 176, 192, 208, 224, 240, 256, -255, 36, 52, 68, 84, 100, 116, 132,
			148, 164, 168, 196, 212, 228, 244, 258, -255, 40, 56, 72, 88, 104, 120, 134, 152, 168, 172, 200, 216, 232,
			248, 262, -255};
	/**
	 * The values form eight x/y pairs, one for each cell around a centre cell, and 0,0 never
	 * appears.
	 */
	private static final int[] neighborOffsets = {-1, -1, 0, -1, 1, -1, -1, 0, 1, 0, -1, 1, 0, 1, 1, 1};
	private static final int[] rightOffsets = {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
	private static final int[] leftOffsets = {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
	public static final int[] layoutSteps = {2, 1, 0, 1, -2, 1};
	/**
	 * resetMatch zeroes the first two entries of each group of three, so every third entry (4,
	 * 335, 336, ...) survives a reset.
	 */
	public static final int[] scoreTable = {0, 0, 4, 0, 0, 335, 0, 0, 336, 0, 0, 84, 0, 0, 136, 0, 0, 297};
	/**
	 * resetMatch fills this unless the mode keeps selections: index 1 gets matchKind, indices 4
	 * and 5 start at 5, and the rest start at 0.
	 */
	public static final int[] matchInfo = new int[6];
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
	 * activeLimits.
	 */
	private static final int[][] difficultyLimits = {{250}, {220}, {200}, {200}};
	private static int[] pairBuffer = new int[2];
	/**
	 * Row 0 is empty. startPlay in mode 4 reads row 1 at musicIndex, so musicIndex must stay below
	 * 17.
	 */
	private static int[][] musicTracks = {new int[0],
			{377, 378, 366, 367, 368, 369, 370, 371, 372, 373, 374, 375, 379, 380, 381, 382, 383}};
	/**
	 * 12 converted by Util.toFixed, the same conversion used for the other scaled values.
	 */
	private static final int unitScale = Util.toFixed(12);
	private static short[] shortBuffer;
	private static final int[] heatColors = {10027008, 16729088, 16750848, 16777028};
	public static final int[] teamColors = {2245734, 22015, 0, 0};
	/**
	 * This is read when the class initialises, so Game.palette must already be set by then or
	 * initialisation fails.
	 */
	private static final int paletteSize = Game.palette.length;
	/**
	 * Indexed by the level from setupMatch, so that level has to be 0, 1 or 2.
	 */
	private static int[] speedLevels = {3, 5, 10};
	public static final int[] counters = new int[4];
	public static final int[] sideValues = new int[2];
	private static final byte[] orderTable = {0, 2, 1, 2, 3, 0};
	private static final int[][] formationPoints = {{6582, 15784, 10378, 15784, 15500, 11658, 2048, 10240, -2048, 10240, 0, 10240},
			{-6582, 15784, 6582, 15784, 0, 11658, -2048, 10240, 2048, 10240, 0, 10240}};
	public static final int[][] patterns;
	/**
	 * patterns is assigned inside this initialiser, so both final fields are set together and
	 * patternCount is 20.
	 */
	public static final int patternCount = (patterns = new int[][]{{6100, 0, 0, 0}, {6300, 0, 1, 0}, {6500, 0, 1, 1},
			{6500, -4000, 1, 0}, {8000, 2000, 1, 0}, {11000, 8000, 1, 0}, {7000, -1000, 1, 1}, {7000, -5000, 0, 1},
			{8000, 0, 1, 1}, {5000, 2000, 0, 1}, {6100, -2000, 1, 1}, {9000, 5500, 1, 1}, {10000, 7000, 1, 1},
			{8000, -6000, 1, 1}, {12000, 6100, 1, 1}, {6500, 4000, 1, 1}, {7500, 5000, 1, 1}, {8000, 6000, 1, 1},
			{7500, -4500, 1, 1}, {6500, 2000, 1, 1}}).length;

	// =====================
	// 状態
	// =====================

	public static boolean active;
	private static boolean started;
	private static int tickCount;
	private static int tickLimit;
	private static int rampTime;
	private static int stepDelay;
	public static int score;
	public static boolean paused;
	public static Entity[] selectedEntities;
	public static byte[] selectionFlags;
	public static String message;
	public static int countdown;
	private static int musicTimer;
	private static int musicIndex;
	public static int displayValue;
	public static int displayExtra;
	private static int[] pathPoints;
	private static int cameraX;
	private static int cameraY;
	private static int cameraDx;
	private static int cameraDy;
	public static int centerX;
	public static int centerY;
	private static boolean focusLocked;
	private static int shakeX;
	private static int shakeY;
	private static Entity focusEntity;
	private static int[] focusPath;
	private static int zoom;
	private static int horizon;
	private static int tilt;
	private static int controlledSide;
	public static int highlightIndex;
	private static int selectionTimer;
	public static Entity[] players;
	public static String[] playerNames;
	public static Entity primaryEntity;
	public static Entity activeEntity;
	public static Entity targetEntity;
	public static int eventIndex;
	public static boolean replayMode;
	public static byte[] playerData;
	public static int difficulty;
	public static int[][] sideParams = new int[2][];
	public static int[] activeLimits;
	private static int[][] sideOffsets = new int[2][];
	public static Entity markedEntity;
	private static int scrollTarget;
	private static int scrollPosition;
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
	private static int[][] trailPoints;
	private static int trailLength;
	private static short[][] fieldObjects = {{2, -13440, -8704, 0, 36, 0, 0, 0, 0}, {2, -13440, 8704, 0, 36, 0, 0, 0, 0},
			{2, 13440, 8704, 0, 36, 0, 0, 0, 0}, {2, 13440, -8704, 0, 36, 0, 0, 0, 0},
			{0, -13440, 1093, 0, 40, 0, 0, 0, 0}, {0, -13440, -1093, 0, 40, 0, 0, 0, 0},
			{0, 13440, 1093, 0, 36, 0, 0, 0, 0}, {0, 13440, -1093, 0, 36, 0, 0, 0, 0},
			{1, -13440, 0, 625, 24, 0, 0, 0, 0}, {1, 13440, 0, 625, 20, 0, 0, 0, 0}};
	public static boolean showHints;
	public static boolean showRadar;
	private static Image fieldImage;
	private static Image goalImage;
	private static Image arrowImage;
	private static Image markerImage;
	private static Image cursorImage;
	private static Image shadowImage;
	private static byte[] imageFrames;
	public static Image overlayImage;
	public static Image[] digitImages;
	public static byte[] digitFrames;
	private static int speedLevel;
	public static int frameCounter;
	private static Image bannerTop;
	private static Image bannerMiddle;
	private static Image bannerBottom;
	public static Image scoreImage;
	private static Animation animation;
	public static int animationFrame;
	private static int exitCountdown;
	private static int kickoffTimer;
	private static int markerX;
	private static int markerY;
	private static int markerDx;
	private static int markerDy;
	private static int markerTimer;
	public static int[][] heatMap;
	private static int heatX;
	private static int heatY;
	public static int heatLevel;
	private static boolean heatVisible;
	public static boolean finished;
	private static boolean goalScored;
	private static int goalTimer;
	private static int goalSide;
	private static boolean celebrating;
	public static int[][] routeTable;
	public static Entity[] routeEntities;
	public static byte[][] routeFlags;
	public static short[] routeData;
	public static byte[] routeOrder;
	public static int routeStart;
	public static int routeEnd;
	private static int passFromX;
	private static int passFromY;
	private static int passToX;
	private static int passToY;
	private static int passTimer;
	private static boolean passPending;
	public static Entity[] defenders;
	private static int eventTimer;
	public static Entity[] attackers;
	public static Entity leader;
	public static int[] rankings;
	public static Entity[] rankedEntities;
	public static int[][] statistics;
	/**
	 * -1 means that no state is set yet. resetMatch(0) restores all three to -1, and releaseAll
	 * resets only state.
	 */
	public static int prevState = -1;
	public static int queuedState = -1;
	public static int state = -1;
	private static int stateTimer;
	public static int substate;
	private static int delayCounter;
	private static int delayLimit;
	public static int turnCount;
	private static Entity chaser;
	private static Entity runner;
	private static int chaseX;
	private static int chaseY;
	public static Entity selectedPlayer;
	private static int lastTouched;
	public static int roundNumber;
	public static int statPasses;
	public static int statShots;
	public static int statGoals;
	public static int statFouls;
	public static int statTackles;
	public static int statSaves;
	public static int statCorners;
	public static int statOffsides;
	public static int statCards;
	public static int statPossession;
	public static int statTime;
	public static int statAssists;
	public static int selectedIndex;
	public static boolean loaded;

	// =====================
	// 初期化
	// =====================

	public static final void setupMatch() {
		active = false;
		finished = false;
		started = false;
		int level;
		// Mode 8 forces level 1, mode 64 forces level 2, and every other mode uses the first
		// setting.
		if (8 == Game.gameMode) {
			level = 1;
		} else if (64 == Game.gameMode) {
			level = 2;
		} else {
			level = Game.settings[0];
		}
		speedLevel = speedLevels[level];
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
		// Level 1 gives divisor 5, so stepDelay is 18 and rampTime is 100. Level 2 gives 9 and
		// 200, and level 0 gives 30 and 60.
		stepDelay = 90 / divisor;
		rampTime = divisor * 20;
		if (8 == Game.gameMode) {
			// Mode 8 starts at the stored stage, and every other mode starts at phase 0.
			setPhase(Game.startStage);
		} else {
			setPhase(0);
		}
		countdown = 10;
	}

	public static final void setupDifficulty() {
		// In mode 8 the difficulty rises by one for every five cleared stages, so 12 cleared gives
		// 2. It must stay at 3 or below, or the table lookups below throw.
		if (64 == Game.gameMode) {
			difficulty = 3;
		} else if (16 == Game.gameMode) {
			difficulty = 0;
		} else if (8 == Game.gameMode) {
			difficulty = Game.clearedStages / 5;
		} else {
			difficulty = Game.settings[2];
		}
		// The table rows are stored by reference, so writing into sideParams or sideOffsets also
		// changes the shared tables.
		sideParams[Game.playerSide] = difficultyParams[1];
		sideParams[Game.opponentSide] = difficultyParams[difficulty];
		activeLimits = difficultyLimits[difficulty];
		sideOffsets[Game.playerSide] = difficultyOffsets[difficulty];
		sideOffsets[Game.opponentSide] = difficultyOffsets[1];
	}

	public static final void loadStageAssets() {
		// Every read has to happen between openArchive and closeArchive. The archive fields are
		// nulled afterwards so their memory can be reclaimed.
		Game.openArchive("/s");
		Game.readData(0, 366);
		Game.loadSprites();
		Entity.loadModel(0);
		Entity.loadModel(1);
		Game.closeArchive();
		Game.archiveTable = null;
		Game.archiveOffsets = null;
		Game.archiveBytes = null;
	}

	public static final void loadPlayers() {
		Entity.initPool();
		// The record is 756 bytes long, so loadBuffer must hold at least that many after the read.
		Game.readData(866, 756);
		playerData = new byte[756];
		System.arraycopy(Game.loadBuffer, 0, playerData, 0, 756);
		players = new Entity[22];
		int target = 0;
		int source = 0;
		// 11人ずつ2チーム分を取り出す（途中の5体は飛ばす）
		while (target < 22) {
			if (source == 11) {
				source += 5;
			}
			players[target] = Game.entities[source];
			target++;
			source++;
		}
	}

	public static final void resetMatch(int matchKind) {
		// Only indices 0,1, 3,4, ... 15,16 are cleared, and the third entry of each group stays as
		// it was.
		for (int index = 0; index < 18; index += 3) {
			scoreTable[index] = 0;
			scoreTable[index + 1] = 0;
		}
		scrollPosition = 0;
		// Mode 8 keeps its selections, and so does mode 16 when it will return to mode 8. Every
		// other case starts with five empty slots and ten cleared flags.
		if (8 != Game.gameMode && (16 != Game.gameMode || 8 != Game.pendingMode)) {
			selectedEntities = new Entity[5];
			selectionFlags = new byte[10];
			matchInfo[0] = 0;
			matchInfo[1] = matchKind;
			matchInfo[2] = 0;
			matchInfo[3] = 0;
			matchInfo[4] = 5;
			matchInfo[5] = 5;
		}
		// A nonzero matchKind only clears scores and selections. Kind 0 also resets states,
		// timers, the entity pool and positions.
		if (matchKind != 0) {
			return;
		}
		eventTimer = 0;
		eventIndex = 0;
		prevState = -1;
		queuedState = -1;
		state = -1;
		turnCount = 0;
		kickoffTimer = 0;
		Game.transitionTimer = 0;
		Entity.resetPool();
		// Mode 64 controls the opponent side and also restarts roundNumber and sets lastTouched to
		// -1.
		if (Game.gameMode == 64) {
			controlledSide = Game.opponentSide;
			roundNumber = 0;
			lastTouched = -1;
		} else {
			controlledSide = Game.playerSide;
		}
		setControlledSide(controlledSide, false);
		resetPositions();
		Game.eventCounter = 0;
	}

	// カメラ関連の値を初期状態に戻す
	public static final void resetCamera() {
		cameraX = 0;
		cameraY = 0;
		cameraDx = 0;
		cameraDy = 0;
		centerX = 120;
		centerY = 160;
		focusEntity = null;
		focusPath = null;
		focusLocked = false;
		shakeX = 0;
		shakeY = 0;
		zoom = 256;
		horizon = 204;
		tilt = 0;
	}

	// =====================
	// 開始
	// =====================

	public static final void startPlay() {
		// Mode 8 falls inside this mask, while modes 4, 16, 32 and 64 do not, so they reach the
		// branches below.
		if ((Game.gameMode & 0x1f0b) != 0) {
			// When mode 8 resumes a later stage, it skips state 0 and begins a round at once.
			if (Game.gameMode == 8 && 0 != Game.startStage) {
				beginRound(false);
				int index = 0;
				state = 1;
				return;
			}
			int index = 0;
			state = 0;
			return;
		}
		if ((Game.gameMode & 0x14) != 0) {
			placePlayers(false, false);
			// beginRound gets a random true or false from Util.random(2).
			beginRound(Util.random(2) == 0);
			if (Game.gameMode == 4) {
				Game.musicId = musicTracks[1][musicIndex];
				int index = 0;
				state = 1;
				return;
			}
			// Keeps attribute 5 of the opponent's first player (index 0 or 11) so that restoreMode
			// can put it back after the tutorial.
			savedAttribute = players[11 * Game.opponentSide].attributes[5];
			lessonIndex = 0;
			savedLesson = 0;
			int index = 0;
			state = 1;
			startLesson();
			return;
		}
		if (Game.gameMode == 64) {
			placePlayers(true, false);
			beginRound(false);
			int index = 0;
			state = 1;
			return;
		}
		// Mode 32 shows every player and enters state 11 with the player at selectedIndex.
		if (Game.gameMode == 32) {
			int length = players.length;
			while (length-- > 0) {
				players[length].visible = true;
			}
			selectedPlayer = players[selectedIndex];
			state = 11;
			return;
		}
		// Any other mode loads the three banner images, which releaseImages drops again only while
		// screen 348 is showing.
		Game.openArchive("/t");
		bannerTop = Game.loadImage(4009, 110);
		bannerMiddle = Game.loadImage(4119, 132);
		bannerBottom = Game.loadImage(4251, 114);
		Game.closeArchive();
		int length = players.length;
		while (length-- > 0) {
			players[length].visible = true;
		}
		setPhase(4);
		state = 15;
	}

	// =====================
	// 解放
	// =====================

	public static final void releaseAll() {
		// The state is cleared before anything is released. The sideParams and sideOffsets arrays
		// stay, but their rows are nulled, so setupDifficulty must run again before reuse.
		state = -1;
		clearEffects();
		Effects.stop();
		Entity.releasePool();
		Overlay.release(true);
		selectedEntities = null;
		selectionFlags = null;
		message = null;
		heatMap = null;
		pathPoints = null;
		focusEntity = null;
		focusPath = null;
		players = null;
		playerNames = null;
		primaryEntity = null;
		activeEntity = null;
		targetEntity = null;
		markedEntity = null;
		playerData = null;
		selectedPlayer = null;
		iconSets = null;
		iconFrames = null;
		faceSets = null;
		faceFrames = null;
		badgeSets = null;
		badgeFrames = null;
		trailPoints = null;
		fieldImage = null;
		goalImage = null;
		arrowImage = null;
		markerImage = null;
		cursorImage = null;
		shadowImage = null;
		overlayImage = null;
		digitImages = null;
		digitFrames = null;
		bannerTop = null;
		bannerMiddle = null;
		bannerBottom = null;
		animation = null;
		chaser = null;
		runner = null;
		sideParams[0] = null;
		sideParams[1] = null;
		activeLimits = null;
		sideOffsets[0] = null;
		sideOffsets[1] = null;
		routeTable = null;
		routeEntities = null;
		routeFlags = null;
		routeData = null;
		routeOrder = null;
		statistics = null;
		defenders = null;
		attackers = null;
		rankings = null;
		rankedEntities = null;
		leader = null;
		loaded = false;
	}

	public static final void releaseImages() {
		Overlay.release(false);
		arrowImage = null;
		markerImage = null;
		cursorImage = null;
		overlayImage = null;
		if (Game.screenId == 348) {
			bannerTop = null;
			bannerMiddle = null;
			bannerBottom = null;
		}
	}

	// =====================
	// チュートリアル
	// =====================

	public static final void setActiveEntity(Entity entity) {
		activeEntity = entity;
		// During lessons 3 to 5, a player-side entity moves lessonProgress forward at stages 1 and
		// 2 of each group of three, and onLessonStep covers stage 0. Progress runs 0→1 (step),
		// 1→2, 2→3, and so on, and on reaching 9 it checks for completion.
		if (16 == Game.gameMode && (3 == lessonIndex || 5 == lessonIndex || 4 == lessonIndex) && entity.side == Game.playerSide) {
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
		if (Game.pendingMode == -1) {
			Game.resetToTitle(true);
			Game.changeScreen(3);
			return;
		}
		Game.gameMode = Game.pendingMode;
		Game.pendingMode = -1;
		Game.transitionTimer = 0;
		lessonDelay = 0;
		lessonProgress = 0;
		// 12 is the same value that advanceLesson treats as past the last lesson.
		lessonIndex = 12;
		savedLesson = 12;
		// The match is fully reset before players are placed, and then the saved attribute is
		// written back over the tutorial's value.
		resetMatch(0);
		placePlayers(true, false);
		players[11 * Game.opponentSide].attributes[5] = savedAttribute;
		if (Game.gameMode == 8 && 0 != Game.startStage) {
			setPhase(Game.startStage);
			beginRound(false);
			state = 1;
			return;
		}
		state = 0;
	}

	public static final void startLesson() {
		lessonIndex = savedLesson;
		lessonDelay = 0;
		lessonProgress = 0;
		// Lessons 0 to 11 use message ids 386 to 397 and 402 to 413.
		Game.messageId = 386 + lessonIndex;
		Game.showMessage(402 + lessonIndex, 4);
	}

	public static final void onLessonAction(int action) {
		if (16 == Game.gameMode && action == lessonIndex) {
			lessonProgress++;
			// The third matching action reaches 3, and each later matching action calls the check
			// again.
			if (3 <= lessonProgress) {
				checkLessonComplete();
			}
		}
	}

	public static final void onLessonStep(int step) {
		if (16 == Game.gameMode && step == lessonIndex && 0 == lessonProgress % 3) {
			lessonProgress++;
		}
	}

	public static final void advanceLesson() {
		savedLesson = ++lessonIndex;
		// Reaching 12 starts the exit countdown instead of starting another lesson.
		if (12 == lessonIndex) {
			exitCountdown = 8;
			return;
		}
		startLesson();
	}

	public static final void finishTutorial() {
		exitCountdown = 8;
	}

	public static final void setGameOver() {
		state = 3;
	}

	public static final void checkLessonComplete() {
		// Nothing happens while a transition is running. Lessons 1 and 2 never complete here: the
		// first call sets a 20-step delay, and later calls do nothing while it is nonzero.
		if (0 == Game.transitionTimer) {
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
		Game.showMessage(385, 0);
		state = 3;
	}
}
