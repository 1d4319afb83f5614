/**
 * Models one player of a football-style match: position, velocity, heading, stats, stamina and
 * sprite, plus static per-side input state and kick-planning scratch. Each tick, update refreshes
 * the vector to the ball (ShipPhysics). changeState then runs exit and entry code for any
 * requested action, the action's body runs, and updatePhysics turns the steering goal and the
 * enabled separation, push, pair, lane and bounds forces into velocity and an animation. Kicks go
 * through shared static aim fields: computeApproach, leadPass, lob and the other planners fill
 * aimX, aimY and aimZ, and chooseKick picks a move and calls startMove. startMove parks the unit
 * in action 38, where updateMove times the ShipPhysics.kick. Static routines build formations,
 * spring and separation forces for all 22 sprites and the commands array, so one actor's planning
 * must finish before another's starts.
 */
public final class Actor {
    /**
     * Computed once at class load. computeApproach, loftBall and lob multiply a square-root rise
     * time by it and shift right 8 to get the vertical launch speed they store in aimZ.
     */
    private static int scaleA = MathUtil.sqrt(4096);
    /**
     * Also computed once. The sum of the rise and fall square roots is multiplied by it and
     * shifted right 8 to give a flight time. computeApproach divides the horizontal offset by that
     * time, and loftBall and lob multiply a horizontal speed by it to get the range.
     */
    private static int distScale = MathUtil.sqrt(4194304);
    /** Cosine of 80, used for the wide cone test */
    private static final int baseThreshold = MathUtil.cos(80);
    /** Cosine of 32, used for the narrow cone test */
    private static final int narrowSpread = MathUtil.cos(32);
    /** Minimum cosine for a target to count as in front */
    private static final int coneThreshold = MathUtil.cos(32);
	/**
	 * 142 is 355 minus 213, so the interpolated threshold in isReachable meets coneThreshold
	 * exactly at distance 355.
	 */
    // Fixed-point slope between the range base and the cone threshold
    private static final int speedSlope = ((coneThreshold - baseThreshold) << 8) / 142;
    /**
     * Compared with approachSpeed in findOpenTarget. A clear candidate is returned at once only
     * when it lies inside this cos(32) cone of the heading, unless the caller asked for
     * better-placed teammates only.
     */
    private static final int targetSpeedLimit = MathUtil.cos(32);
    private static final int AIM_LIMIT = MathUtil.sin(32);
    /**
     * Forward test for updatePhysics and updateChase: a motion or a target counts as ahead when
     * its dot product with the heading exceeds cos(36) times its length.
     */
    private static final int SPEED_SCALE = MathUtil.cos(36);
    // ---- Identity ----
    /** Side index, 0 or 1 */
    public int side;
    /**
     * Added to teamIndex to form each unit's bit in crossingFlags, holdMask and releaseMask. The
     * opponent scans start at 11 - slot, so they cover sprites 11..21 when slot is 0 and 0..10
     * when slot is 11.
     */
    public int slot;
    /**
     * Index within the side, 0..10 after init of kinds 0..21. It selects the unit's pair in
     * formationOffsets in layoutUnits and sets the start x when the unit enters state 12.
     */
    public int teamIndex;
    public int offsideFlags;
    /**
     * Fixed at construction. updateCelebration spreads waiting units in y by its low two bits, 64
     * apart.
     */
    public final int squadIndex;
    // ---- Stats ----
    public byte[] stats = new byte[6];
    public int positionMask;
    /**
     * Bits 2-3 pick the car frame and bits 0-1 the ball frame, with 3 treated as 2, when
     * initSprite fills the animator layers.
     */
    public int style;
    public byte skill;
    public byte cardStatus;
    public Actor partner;
    public String label;
    public boolean unavailable;
    /**
     * Masks for the left and right keys, tested against GameCanvas.sideKeys entries. They are
     * shared by both sides and are not assigned anywhere in this class.
     */
    public static int keyLeft;
    public static int keyRight;
    /** State flags */
    public int flags;
    // ---- Position & Movement ----
    /** Current X position */
    public int posX;
    /** Current Y position */
    public int posY;
    /**
     * Point a short run ahead of the unit, rebuilt by updateTargetVector from the steering goal.
     * Passers aim at leadX and leadY rather than posX and posY, so the ball meets a moving
     * teammate.
     */
    public int leadX;
    public int leadY;
    /** Velocity X */
    public int velX;
    /** Velocity Y */
    public int velY;
    /**
     * Length of the velocity after updatePhysics applies the stat, speedCap and stamina caps.
     * Animation choice, turn moves and several kick choices branch on it.
     */
    public int currentSpeed;
    /**
     * Facing angle on a 256-step circle: 0 faces +x, 64 is a quarter turn and 128 faces -x, as
     * placeForKickOff sets for the two sides.
     */
    public int heading;
    /**
     * Grid cell index, or -1 for none. The low five bits are the column of a 32-wide grid and the
     * rest is the row base, as patrolLane splits it.
     */
    public int cell;
    private static int crossTotal;
    /**
     * dirX and dirY hold the vector from this unit to the ball and distance holds its length.
     * updateTargetVector rewrites all three at the start of every update, and placement routines
     * refresh them after moving the unit.
     */
    private int dirX;
    private int dirY;
    public int distance;
    /**
     * frameTick of the most recent kick by any actor. Keepers and chasers wait on it through
     * sideParams delays, and the keeper reaction check compares it with the current tick.
     */
    private static int lastKickTick;
    /**
     * The opponent this unit marks in updateMarking. When it is null the unit goes back to its
     * home spot instead.
     */
    public Actor target;
    public byte pairRole;
    /**
     * Every team scan skips an off-pitch unit. Once its action is -1, update only clears its mask
     * bits.
     */
    public boolean offPitch;
    /**
     * Only bit 0 is read, to choose cursor row 6 or 12 in draw.
     */
    public int armor;
    /**
     * Run-to point shared by both sides. startOneTwo and throughBall write it, and followPath
     * steers whichever actor is runner toward it.
     */
    public static final int[] runPoint = new int[2];
    public static byte[] formationOffsets;
                  // formation offsets, two bytes per unit
    private static final byte[][] formationPairs = new byte[2][];
    private static final int[][] pairDistances = new int[2][];
    public static final int[][] formationBounds = new int[2][4];
 // width, minX, height, minY of each team's formation
    public int homeX;
  // formation home x
    public int homeY;
  // formation home y
    private int targetAngle;
    private int speedScale;
    /**
     * blocked picks moves 33/34 over 35/36 and diveLeft picks the side within each pair.
     * divePlanned marks a dive that updateTargeting has chosen but not yet started because of the
     * reaction delay.
     */
    private boolean blocked;
    private boolean diveLeft;
    private boolean divePlanned;
    /**
     * Static penalty dive choice: 0 for none, 1..4 for one of four dives. The keeper code mirrors
     * 1-2 against 3-4 by side.
     */
    private static int diveChoice;
    /**
     * Set when the penalty kick is ordered. The keeper states then keep only steering and walk to
     * the goal line at x 13184.
     */
    private static boolean penaltyTaken;
    /**
     * Ground-pass tuning read by computeApproach. Within lowPassRange a low ball is played along
     * the ground: within rollPassRange it rolls, and beyond it gets a small lift using lowPassBias
     * and lowPassTrim. None of the four is assigned in this class.
     */
    public static int rollPassRange;
    public static int lowPassRange;
    public static int lowPassBias;
    public static int lowPassTrim;
    /** Flag bits */
    public int abilities;
  /**
   * Six pairs of slots, each read as [k + side] with k in 0, 2, 4, 6, 8, 10, so the two sides
   * never share a slot. Slot 2+side holds a one-bit state value, 4+side a step count, 6+side a
   * charge capped at 0x100, and 0+side the frameTick of the last handled input.
   */
    /**
     * Indexed by side: 2 + side holds the current command and 6 + side the amount some kicks read
     * with it.
     */
    public static final int[] commands = new int[12];
    public static final int[] gauges = new int[5];
    /**
     * Per-tick cache for canPlayBall: the tick, the unit last asked and its answer.
     */
    private static int reachTick;
    private static Actor reachUnit;
    private static boolean reachResult;
	/**
	 * These aim fields are static scratch shared by every actor: computeApproach, leadPass and
	 * kickAlongHeading write them, and isPathClear and chooseKick read them, so one actor's
	 * sequence must finish before another actor's starts.
	 */
    private static int aimX;
    private static int aimY;
    private static int aimZ;
    private static int aimSpeed;
    /**
     * aimDist is the horizontal distance to the aim point. approachSpeed is the cosine between
     * heading and that direction on the trig scale, so a positive value means the target is in
     * front.
     */
    private static int aimDist;
    private static int approachSpeed;
    /**
     * Ball velocity handed to ShipPhysics.kick. chooseKick copies the aim into it, and dribble,
     * evade and several moves write it directly.
     */
    public int kickVelX;
    public int kickVelY;
    public int kickVelZ;
    /**
     * oneTwoPlayer names the actor a return pass is for, and runner the actor followPath steers to
     * runPoint. Both are shared by the two sides and are cleared per side on entering states 1 and
     * 14.
     */
    private static Actor oneTwoPlayer;
    private static Actor runner;
    /**
     * Per-side force bits ORed into every unit's forceOn. updatePhysics and state 24's placement
     * then mask out forceOff.
     */
    private static int[] laneForceMasks = new int[2];
    /**
     * Row into GameState.sideOffsets, which adjusts stamina loss and regeneration for this kind of
     * unit.
     */
    public byte type;
    /**
     * Ranges 0..65536. The constructor fills it, changeStamina clamps it, and updatePhysics lowers
     * the speed cap by up to a quarter as it falls.
     */
    public int stamina;
    public boolean entering;
    // ---- Sprite ----
    /** Sprite animator */
    public SpriteAnimation animator;
    /**
     * Body view 0..4, chosen by chooseAnimation from the heading's sine. playAnimation offsets the
     * sprite by it, and computeTrajectory and the dive code map it to a playerData row.
     */
    private int animState = 2;
    /**
     * Frame tables shared by all outfield units or by all keepers. initSprite loads them once and
     * clearAll drops them.
     */
    private static byte[] outfieldFrameData;
    private static byte[] keeperFrameData;
    private static short[] outfieldFrameFlags;
    private static short[] keeperFrameFlags;
    /**
     * prevAction and action are the running state, and requestedAction is the one changeState
     * switches to next. nextAction is where a move in state 38 returns. -1 means none.
     */
    public int prevAction = -1;
    public int action = -1;
    public int requestedAction = -1;
    private int nextAction = -1;
    // ---- Action State ----
    private int timer;
    /**
     * Waypoint index while walking on in state 12, or an index into wanderOffsets in state 30,
     * even while issuing a step and odd while waiting.
     */
    public int step;
    /**
     * Four x,y steps of a small loop, which updateWander walks two entries at a time.
     */
    private static final int[] wanderOffsets = {1024, 0, -512, 512, 0, -1024, -512, 512};
    /**
     * The set-piece taker the other units line up around in state 37. clearAll sets it to null,
     * and it is not otherwise assigned in this class.
     */
    public static Actor active;
    public int celebration;
    /**
     * Only its sign is read: a positive value flips the celebration pad to the other side.
     */
    public static int direction;
    public static int waitTicks;
    public static int globalCooldown;
    /**
     * Walk-on order by teamIndex. State 12 reads it from its end, so unit 10 enters first and unit
     * 9 last.
     */
    public static final int[] ENTRY_ORDER = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
    // Walk-on waypoints per field layout: x,y pairs, alternating between the two sides
    private static final int[][] ENTRY_PATHS = {{16700, 16500, 17400, 16500, 16500, 15000, 17200, 15000, 15800, 11500, 16500,
            11500, 14200, 9000, 14700, 8500}, {-650, 16500, 650, 16500, -650, 15250, 650, 15250, -650, 8022, 650, 8022}};
    private static int aimOffsetX;
    private static int aimOffsetY;
    public int index;
    /**
     * motionOffsets[move][frame] is a short array whose first two values are that frame's x,y step
     * in the unit's heading frame. loadMotionOffsets fills it, and updateMove and chooseKick read
     * it for moves 0..13.
     */
    private static short[][][] motionOffsets;
    private int pivotX;
    private int pivotY;
    private int pivotZ;
    /**
     * Formation code per side, recorded by initShape from the team info.
     */
    public static int[] formations = new int[2];
    /**
     * Face target: mode 1 turns toward facedUnit, mode 4 toward facedX, facedY and mode 2 toward
     * the ball. keepFacing applies it on ticks when the unit is not running forward fast.
     */
    public Actor facedUnit;
    private int facedX;
    private int facedY;
    private int faceMode;
    /**
     * Distance to the current steering goal, refreshed by updatePhysics and updateTargetVector.
     * setGoal stores 0x7fffff, so arrival tests in updateWander and updateCelebration wait for a
     * fresh value.
     */
    private int goalDist;
    private static int entityCount;
    /**
     * Separation throttle. updateSeparation counts it down, sets it to -1 when a neighbour is
     * close, and skips a pair only when both units are still cooling.
     */
    private int cooldown;
    private int framesTotal;
    private boolean isHero;
    private boolean moveBlocked;
    /**
     * bump holds the separation push, push the cross-team push and force the formation spring. The
     * static force passes rebuild each one, and updatePhysics adds it when its force bit is
     * active.
     */
    private int bumpX;
    private int bumpY;
    private int pushX;
    private int pushY;
    private int forceX;
    private int forceY;
    private int baseScale;
    private int savedScale;
    /**
     * Per side: a line origin and its 8.8 unit direction, set by setLaneVector. Units on the
     * line's positive side are pushed back toward it.
     */
    private static final int[][] laneVectors = new int[2][4];
    /**
     * One bit per unit at teamIndex + slot. crossingFlags marks a unit well over the lane line,
     * holdMask one well inside the lane-limit circle around the ball, and releaseMask one outside
     * the pitch bounds. Restart states wait until the masks they test are clear.
     */
    private static int crossingFlags;
    private static final int[] laneLimits = new int[2];
    private static int holdMask;
    private static int releaseMask;
    /**
     * Set-piece spot, and the alternating offset that spreads the wall in state 37.
     */
    public static int setPieceX;
    public static int setPieceY;
    public static int wallOffset;
    private static int pendingTarget;
    /**
     * Shared aim angle for corners, goal kicks and penalties. Keys step it in states 3, 8 and 9,
     * and the placing routines set its start.
     */
    private static int aimAngle;
    /**
     * forceOn enables force bits and forceOff masks them, so -1 masks every force and -2 all but
     * steering (bit 0). cruiseSpeed is the steering speed, where 0 means stand.
     */
    private int forceOn;
    private int forceOff;
    private int cruiseSpeed;
  /**
   * Result bits of getTargetPriority. The first five mark the pitch zone, NONE means no rival is
   * near, LEFT or RIGHT tells whether the rival is ahead of or behind the heading, and ALT marks
   * the own-end zone under pressure or with a high ball.
   */
  public static final int PRIO_MAIN  = 1;
  public static final int PRIO_SIDE  = 2;
  public static final int PRIO_FRONT = 4;
  public static final int PRIO_REAR  = 8;
  public static final int PRIO_TOP   = 16;
  public static final int PRIO_NONE  = 0x20;
  public static final int PRIO_LEFT  = 0x40;
  public static final int PRIO_RIGHT = 0x80;
  public static final int PRIO_ALT   = 0x100;

  /**
   * Bits rebuilt every tick by updateTargetVector. VISIBLE means the ball is ahead or very close,
   * AIM that it is in playing range, and LOCK that it is at the feet and free.
   */
  public static final int ABILITY_VISIBLE = 1;
  public static final int ABILITY_AIM     = 2;
  public static final int ABILITY_LOCK    = 4;
  /**
   * Steering goal: a point when goalIsPoint is set, otherwise a direction. arriving makes
   * updatePhysics slow down near the point.
   */
  private int goalX;
  private int goalY;
  private boolean goalIsPoint;
    /**
     * Move index running while action is 38; finishMove sets it back to -1.
     */
    public int currentMove;
    private boolean arriving;

    /**
     * Fixed numbers for the ball projection in carryBall, and the state number that marks a
     * running move. DEPTH_MASK is a set of sequence bits read by chooseAnimation.
     */
    private static final int MOVE_STATE = 38;
    private static final int SPEED_DIV = 208;
    private static final int SCORE_FLAT = 77482682;
    private static final long DEPTH_MASK = 0x787f378000L;
    private static final int SCALE = 4197;

   private int   guardXPad;

   /**
    * Kick kind that performKick stores for updateSetPieceKick. baseAngle is the heading used by
    * kind 3.
    */
   private static int   setPieceKick;
   private static int   baseAngle;
    private int initialSpeed;
    /**
     * decay holds the launch speed of tackle moves 24 to 26. speedCap is a shared top-speed
     * ceiling applied in updatePhysics.
     */
    private int decay;
    private static int speedCap;


    /**
     * init never touches stamina or squadIndex, so both keep their constructor values across
     * reinitialisation.
     */
    public Actor(int squadIndex) {
        // squadIndex is final, so it is set only here.
        this.squadIndex = squadIndex;
        // 65536 is the full value that changeStamina and regenerateAll clamp to.
        stamina = 65536;
    }

    /**
     * Kinds of 11 and up fold back by a single subtraction of 11, so kind 11 gives teamIndex 0 and
     * kind 12 gives teamIndex 1. Kinds of 22 or more still leave teamIndex at 11 or higher, and a negative
     * kind stays negative.
     */
    public final void init(int kindIndex) {
        if (kindIndex < 11) {
            this.teamIndex = kindIndex;
        } else {
            this.teamIndex = kindIndex - 11;
        }

        // Bit 0 of flags marks teamIndex 0. init only ORs it in and never clears it, so an actor
        // reinitialised with a nonzero teamIndex keeps the bit if an earlier init set it.
        if (this.teamIndex == 0) {
            this.flags |= 1;
        }

        // initSprite runs before position, velocity, cell and mode are reset, so it still sees
        // this actor's previous values, or the field defaults on a fresh actor.
        initSprite();
        // Provisional spot. The entry code of the first action the unit gets places it properly.
        this.posX = 14592;
        this.posY = 10200;
        this.cell = -1;
        this.velX = 0;
        this.velY = 0;
        // Mode 2 makes keepFacing follow the ball.
        this.faceMode = 2;
    }

    /**
     * This drops every shared table and the remembered actor references. Anything reading
     * formationOffsets or the other tables afterwards sees null until they are reassigned.
     */
    public static final void clearAll() {
        reachUnit = null;
        oneTwoPlayer = null;
        runner = null;
        active = null;
        outfieldFrameData = null;
        outfieldFrameFlags = null;
        keeperFrameData = null;
        keeperFrameFlags = null;
        // formationPairs and pairDistances are final, so their slots are nulled rather than the arrays
        // themselves.
        formationPairs[0] = null;
        formationPairs[1] = null;
        pairDistances[0] = null;
        pairDistances[1] = null;
        formationOffsets = null;
        motionOffsets = null;
    }

    // Runs one tick of this unit's state machine.
    public final void update() {
        if (this.offPitch) {
            if (this.action == -1) {
                // + binds tighter than <<, so this clears the bit numbered teamIndex + slot; for
                // example, a sum of 13 clears bit 13. Once action is -1, an off-pitch unit does only
                // this each tick.
                int mask = ~(1 << this.teamIndex + this.slot);
                crossingFlags &= mask;
                holdMask &= mask;
                releaseMask &= mask;
                return;
            }
            // An off-pitch unit still in some action gets a forced request for -1. The rest of
            // this tick still runs, so changeState applies it now, and from the next tick the
            // early return above takes over.
            this.setAction(-1, true);
        }
        // Refresh the ball vector and ability bits first, since most state bodies and entry
        // routines read them.
        this.updateTargetVector();
        // A change of requestedAction made while running a state below takes effect at the start of the
        // next call. At most one exit and one entry run per tick.
        this.changeState();
        // Run the current state
        switch (this.action) {
            // Focused unit with the ball within reach: reads input, runs the chosen command and
            // otherwise steers by the stick.
            case 0:
                // Common exit for a unit that lost focus: keepers (flags bit 0) guard in 32, units
                // of GameState.side patrol in 16 and the rest mark in 17. States 1, 2, 21 and 29
                // repeat this choice.
                if (GameState.focusUnits[this.side] != this) {
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (GameState.side == this.side) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                    break;
                }
                // Outside currentState 3, play passes to state 1 when GameState.side is the other
                // side, and to state 2 when the ball is out of AIM.
                if (GameState.currentState != 3) {
                    if (GameState.side != this.side) {
                        this.setAction(1, true);
                        break;
                    }
                    if ((this.abilities & 2) == 0) {
                        this.setAction(2, true);
                        break;
                    }
                }
                // In training, a nonzero bannerTimer skips the whole state for the tick. Lesson
                // 9 advances the tutorial; lessons 8 and 10 finish it at lessonProgress 1 and advance
                // it otherwise.
                if (16 == GameCanvas.gameMode) {
                    if (0 != GameCanvas.bannerTimer) {
                        break;
                    }
                    if (8 != GameState.lessonIndex && 10 != GameState.lessonIndex) {
                        if (9 == GameState.lessonIndex) {
                            GameState.advanceTutorial();
                        }
                    } else if (1 == GameState.lessonProgress) {
                        GameState.finishTutorial();
                    } else {
                        GameState.advanceTutorial();
                    }
                }
                // updateState(-1) allows every command. updateMovement then turns the stick into a
                // goal and adjustSpeed sets the pace.
                this.updateState(-1);
                this.updateMovement();
                this.adjustSpeed();
                if (GameState.currentState == 3) {
                    // In currentState 3 the command is held at the reset value 1, so nothing
                    // fires.
                    commands[2 + this.side] = 1;
                    break;
                }
                if (!this.handleCommand(this.action)) {
                    // aimX, aimY and aimDist here are the shared scratch left by the last aim
                    // computation. With a shot pending and that aim behind the heading cone, the
                    // unit sidesteps 120 in y away from it, faces the goal it attacks and drops
                    // LOCK for this tick.
                    int moveY = this.dirY;
                    if (commands[2 + this.side] == 512
                            && aimX * MathUtil.cos(this.heading) + aimY * MathUtil.sin(this.heading) < -(aimDist * coneThreshold)) {
                        if (aimY > 0) {
                            moveY -= 120;
                        } else {
                            moveY += 120;
                        }
                        if (this.side == 0) {
                            this.setFacePoint(13440, 0);
                        } else {
                            this.setFacePoint(-13440, 0);
                        }
                        this.abilities &= ~4;
                    }
                    this.setGoal(this.dirX, moveY, false, false);
                }
                break;
            // Focused unit defending: slide tackles, tackles, chases the carrier or hands focus to
            // a teammate.
            case 1:
                {
                    if (GameState.focusUnits[this.side] != this) {
                        if ((this.flags & 1) != 0) {
                            this.setAction(32, true);
                            break;
                        }
                        if (GameState.side == this.side) {
                            this.setAction(16, true);
                            break;
                        }
                        this.setAction(17, true);
                        break;
                    }
                    // A ball at height 405 or more cannot be challenged, so the unit switches to
                    // the chasing state 2.
                    if (ShipPhysics.posZ >= 405) {
                        this.setAction(2, true);
                        break;
                    }
                    // A slide-tackle key (set 12 bits 0x1010 on an automatic side, set 8 bit 0x80
                    // on a manual one) leads to trySlideTackle. On success the command resets to
                    // 1.
                    if ((GameState.autoTeam[this.side] && (GameCanvas.sideKeys[12 + this.side] & 0x1010) != 0
                            || !GameState.autoTeam[this.side] && (GameCanvas.sideKeys[8 + this.side] & 0x80) != 0)
                            && this.trySlideTackle(2)) {
                        commands[2 + this.side] = 1;
                        break;
                    }
                    // The normal defending path runs unless a human-controlled manual side presses
                    // the 0x40000 key in set 8. That key instead hands focus to a teammate further
                    // down.
                    if (this.side != GameCanvas.playerIndex && !GameCanvas.twoPlayer || GameState.autoTeam[this.side]
                            || (GameCanvas.sideKeys[8 + this.side] & 0x40000) == 0) {
                        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) == 0) {
                            // Without the 0x1010 key the unit only tries to trap a slow ball, or
                            // otherwise follows the stick.
                            if (!this.trapBall(0)) {
                                this.updateMovement();
                                this.adjustSpeed();
                            }
                            break;
                        }
                        if (GameState.activeUnit != null && GameState.activeUnit.side != this.side
                                && !GameState.activeUnit.offPitch && (GameState.activeUnit.abilities & 2) != 0) {
                            if (this.tryTackle(2)) {
                                break;
                            }
                            // Solve for the tick at which the ball carrier can be met
                            int dx = GameState.activeUnit.posX - this.posX;
                            int dy = GameState.activeUnit.posY - this.posY;
                            // 12321 is 111 squared, 111 being the fastest cruiseSpeed used
                            // anywhere. These coefficients compare the carrier's travel with a run
                            // at 111 per tick from here, and each term is shifted right 8. A time
                            // of -1 or 0 means no meeting, and the unit then runs straight at the
                            // ball.
                            int quadA = GameState.activeUnit.velX * GameState.activeUnit.velX
                                    + GameState.activeUnit.velY * GameState.activeUnit.velY - 12321 >> 8;
                            int quadB = GameState.activeUnit.velX * dx + GameState.activeUnit.velY * dy >> 8;
                            int quadC = dx * dx + dy * dy >> 8;
                            int time;
                            if (quadA == 0) {
                                if (quadB != 0) {
                                    time = -quadC / quadB;
                                } else {
                                    time = -1;
                                }
                            } else {
                                int disc;
                                if ((disc = quadB * quadB - (quadA * quadC << 2)) < 0) {
                                    time = -1;
                                } else if (disc == 0) {
                                    time = -quadB / (quadA << 1);
                                } else if (quadA > 0) {
                                    // The sign of quadA decides which root is taken, and the
                                    // result is later used only if positive.
                                    time = (-quadB + MathUtil.sqrt(disc)) / (quadA << 1);
                                } else {
                                    time = (-quadB - MathUtil.sqrt(disc)) / (quadA << 1);
                                }
                            }
                            int moveX;
                            int moveY;
                            if (time > 0) {
                                moveX = GameState.activeUnit.posX + GameState.activeUnit.velX * time - this.posX;
                                moveY = GameState.activeUnit.posY + GameState.activeUnit.velY * time - this.posY;
                            } else {
                                moveX = this.dirX;
                                moveY = this.dirY;
                            }
                            int relX = GameState.activeUnit.posX - this.posX;
                            int relY = GameState.activeUnit.posY - this.posY;
                            // Step to the side when the carrier runs away from us
                            if (GameState.activeUnit.dirX * relX + GameState.activeUnit.dirY * relY > 0
                                    && GameState.activeUnit.distance != 0) {
                                // The carrier's dir vector has length carrier.distance, so offset
                                // times that length is about 51200 and the sideways shift is about
                                // 200 whatever the distance. For distance 256 the offset is 200
                                // and the shift 200 * 256 / 256 = 200.
                                int offset = 51200 / GameState.activeUnit.distance;
                                // The sign of the cross product picks which side of the carrier's
                                // line to the ball the 200-unit shift goes to.
                                if (GameState.activeUnit.dirX * relY < GameState.activeUnit.dirY * relX) {
                                    moveX -= GameState.activeUnit.dirY * offset >> 8;
                                    moveY += GameState.activeUnit.dirX * offset >> 8;
                                } else {
                                    moveX += GameState.activeUnit.dirY * offset >> 8;
                                    moveY -= GameState.activeUnit.dirX * offset >> 8;
                                }
                            }
                            this.setGoal(moveX, moveY, false, false);
                            // Within 1024 of the meeting point the cap drops to durations[0];
                            // farther away it stays at 111.
                            if (MathUtil.distance(moveX, moveY) < 1024) {
                                this.setMaxSpeed(GameState.durations[0]);
                            } else {
                                this.setMaxSpeed(111);
                            }
                        } else {
                            if (this.trapBall(0)) {
                                break;
                            }
                            if (GameState.bestTargets[this.side] == this) {
                                // The side's best target runs to the path point in pathScores; any
                                // other focused unit heads along dirX, dirY toward the ball.
                                this.setGoal(GameState.pathScores[this.side][0], GameState.pathScores[this.side][1], true, false);
                            } else {
                                this.setGoal(this.dirX, this.dirY, false, false);
                            }
                            this.setMaxSpeed(111);
                        }
                        this.updateFacing(-8);
                        break;
                    }
                    // Lesson action 9 is reported. Focus then passes to whichever of the two units
                    // findNearestN returns is not this one, and selectionReason 9 records that the
                    // switch came from the key.
                    GameState.onLessonAction(9);
                    Actor[] nearest = GameState.findNearestN(this.side, 2, 0, true, true);
                    Actor other;
                    if (this == nearest[0]) {
                        other = nearest[1];
                    } else {
                        other = nearest[0];
                    }
                    if (null != other) {
                        GameState.setFocus(other);
                        GameState.selectionChanged[this.side] = true;
                        GameState.selectionReason[this.side] = 9;
                    }
                    break;
                }
            // Focused unit without the ball at its feet: runs a one-two return, then faces, traps
            // or chases the ball.
            case 2:
                if (GameState.focusUnits[this.side] != this) {
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (GameState.side == this.side) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                    break;
                }
                if (GameState.currentState == 3) {
                    this.setAction(0, true);
                    break;
                }
                // When the side's best target is its keeper, the focused outfield unit drops to
                // the defending state 1.
                if (GameState.bestTargets[this.side] != null && (GameState.bestTargets[this.side].flags & 1) != 0) {
                    this.setAction(1, true);
                    break;
                }
                if (!this.returnOneTwo()) {
                    // pathScores[1 - side][5] of 1 with a ball below 405 also sends the unit to
                    // state 1.
                    if (GameState.pathScores[1 - this.side][5] == 1 && ShipPhysics.posZ < 405) {
                        this.setAction(1, true);
                        break;
                    }
                    this.updateState(-1);
                    // With VISIBLE and a shot charge (256) or a fired shot (512) pending, the unit
                    // faces between ball and goal. Otherwise it faces the ball.
                    if ((this.abilities & 1) != 0 && (commands[2 + this.side] == 256 || commands[2 + this.side] == 512)) {
                        int goalX;
                        if (this.side == 0) {
                            goalX = 13440;
                        } else {
                            goalX = -13440;
                        }
                        int ballAngle = MathUtil.atan2(ShipPhysics.posX - this.posX, ShipPhysics.posY - this.posY);
                        int goalAngle = MathUtil.atan2(goalX - this.posX, 0 - this.posY);
                        // Adding the unit vectors of both angles gives a point on their bisector,
                        // so the face point lies between the ball direction and the goal
                        // direction.
                        this.setFacePoint(this.posX + MathUtil.cos(ballAngle) + MathUtil.cos(goalAngle),
                                this.posY + MathUtil.sin(ballAngle) + MathUtil.sin(goalAngle));
                    } else {
                        this.faceBall();
                    }
                    // trapBall is only tried for commands 1, 2, 32 and 256. If it holds, or if
                    // handleCommand(0) takes over, the unit does not chase.
                    if ((commands[2 + this.side] != 1 && commands[2 + this.side] != 2 && commands[2 + this.side] != 32
                            && commands[2 + this.side] != 256 || !this.trapBall(0)) && !this.handleCommand(0)) {
                        this.setMaxSpeed(111);
                        // Under the reset command with a direction key held, the stick decides
                        // whether to charge the ball.
                        if (commands[2 + this.side] == 1 && (GameCanvas.sideKeys[0 + this.side] & 0x1ef0f) != 0) {
                            int stickX = 0;
                            int stickY = 0;
                            if ((GameCanvas.sideKeys[0 + this.side] & keyLeft) != 0) {
                                stickX = -256;
                            } else if ((GameCanvas.sideKeys[0 + this.side] & keyRight) != 0) {
                                stickX = 256;
                            }
                            if ((GameCanvas.sideKeys[0 + this.side] & 0x701) != 0) {
                                stickY = 256;
                            } else if ((GameCanvas.sideKeys[0 + this.side] & 0x1c002) != 0) {
                                stickY = -256;
                            }
                            // On each axis the XOR holds when the stick's sign agrees with the
                            // ball direction, a zero stick counting as positive. If either axis
                            // agrees, the unit runs straight at the ball and skips the path logic.
                            if ((this.dirX > 0) ^ (stickX < 0) || (this.dirY > 0) ^ (stickY < 0)) {
                                this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, true);
                                break;
                            }
                        }
                        // Otherwise a pending one-two run comes first, then the best target's path
                        // point, then the ball itself.
                        if (!this.followPath()) {
                            if (GameState.bestTargets[this.side] == this) {
                                this.setGoal(GameState.pathScores[this.side][0], GameState.pathScores[this.side][1], true, true);
                                break;
                            }
                            this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, true);
                        }
                    }
                }
                break;
            // Corner taker: left and right turn aimAngle in steps of 4, inside limits that depend
            // on the quadrant the taker stands in.
            case 3:
                if (GameState.stateStep >= 3 && GameCanvas.bannerTimer == 0) {
                    if ((GameCanvas.sideKeys[0 + this.side] & keyLeft) != 0) {
                        if (this.posY > 0) {
                            // In the upper half (posY above 0), left turns stop at 192 when posX
                            // is negative and at 224 when positive. The lower half uses 64 and 32
                            // the other way.
                            if (this.posX < 0 && aimAngle < 192 || this.posX > 0 && aimAngle < 224) {
                                aimAngle += 4;
                            }
                        } else if (this.posX < 0 && aimAngle > 64 || this.posX > 0 && aimAngle > 32) {
                            aimAngle -= 4;
                        }
                    } else if ((GameCanvas.sideKeys[0 + this.side] & keyRight) != 0) {
                        if (this.posY > 0) {
                            if (this.posX < 0 && aimAngle > 160 || this.posX > 0 && aimAngle > 192) {
                                aimAngle -= 4;
                            }
                        } else if (this.posX < 0 && aimAngle < 96 || this.posX > 0 && aimAngle < 64) {
                            aimAngle += 4;
                        }
                    }
                    // The taker stands 512 behind the ball along aimAngle, the same spot
                    // placeForCorner uses.
                    this.setGoal(ShipPhysics.posX - (512 * MathUtil.cos(aimAngle) >> 8), ShipPhysics.posY - (512 * MathUtil.sin(aimAngle) >> 8), true, true);
                    // While holdMask is clear, the timer rests at 13. Once a unit is held, input
                    // keeps working for 13 more ticks and then stops until the mask clears.
                    if (holdMask == 0) {
                        this.timer = 13;
                    } else {
                        if (this.timer == 0) {
                            break;
                        }
                        this.timer--;
                    }
                    // Events 68 are 0x04 and 0x40, so only a pass or a lofted charge can be
                    // chosen.
                    this.updateState(68);
                    if (commands[2 + this.side] == 4) {
                        this.performKick(0);
                        break;
                    }
                    if (commands[2 + this.side] == 64) {
                        this.performKick(3);
                    }
                }
                break;
            // Kick-off: waits on the crossing, hold and release masks in the same way state 3
            // waits on holdMask, then plays the fixed short pass.
            case 4:
                if (0 == GameCanvas.bannerTimer) {
                    if (crossingFlags == 0 && holdMask == 0 && releaseMask == 0) {
                        this.timer = 13;
                    } else {
                        if (this.timer == 0) {
                            break;
                        }
                        this.timer--;
                    }
                    this.updateState(4);
                    // With matchType 16 the ball is launched without waiting for command 4.
                    if (commands[2 + this.side] != 4 && 16 != GameCanvas.gameMode) {
                        break;
                    }
                    if (this.side == 0) {
                        // (38, 94) is side 0's kick-off velocity, and side 1 uses its negative.
                        this.launchBall(38, 94);
                        break;
                    }
                    this.launchBall(-38, -94);
                }
                break;
            // Throw-in taker: faces the focused teammate and throws to it, or charges and throws
            // along the heading.
            case 5:
                this.setFaceUnit(GameState.focusUnits[this.side]);
                if (holdMask == 0) {
                    this.timer = 13;
                } else {
                    if (this.timer == 0) {
                        break;
                    }
                    this.timer--;
                }
                this.updateState(68);
                if (commands[2 + this.side] == 4) {
                    this.passTo(GameState.focusUnits[this.side], false, 29);
                    break;
                }
                if (commands[2 + this.side] == 64) {
                    // The second argument is 128 plus 184/256 of commands[6 + side]: 0 gives 128,
                    // 256 gives 312.
                    this.kickAlongHeading(712, 128 + (commands[6 + this.side] * 184 >> 8), 29);
                }
                break;
            // Manual control of a second unit through key set 2, left when currentState becomes 2.
            case 6:
                if (GameState.currentState == 2) {
                    this.setAction(0, true);
                    break;
                }
                // With no key the unit stops. Key set 12 sprints at 111, and otherwise the speed
                // is raised to at least 83.
                if ((GameCanvas.sideKeys[2 + this.side] & 0x1ef0f) == 0) {
                    this.setMaxSpeed(0);
                } else if ((GameCanvas.sideKeys[12 + this.side] & 0x1ef0f) != 0) {
                    this.setMaxSpeed(111);
                } else if (this.cruiseSpeed < 83) {
                    this.setMaxSpeed(83);
                }
                if ((GameCanvas.sideKeys[2 + this.side] & 0x1ef0f) != 0) {
                    int stickX;
                    // A sideways key is ignored once the unit is 2560 past the ball in that
                    // direction.
                    if ((GameCanvas.sideKeys[2 + this.side] & keyLeft) != 0 && this.posX > ShipPhysics.posX - 2560) {
                        stickX = -256;
                    } else if ((GameCanvas.sideKeys[2 + this.side] & keyRight) != 0 && this.posX < ShipPhysics.posX + 2560) {
                        stickX = 256;
                    } else {
                        stickX = 0;
                    }
                    int stickY;
                    if ((GameCanvas.sideKeys[2 + this.side] & 0x1c002) != 0) {
                        stickY = -256;
                    } else if ((GameCanvas.sideKeys[2 + this.side] & 0x701) != 0) {
                        stickY = 256;
                    } else {
                        stickY = 0;
                    }
                    this.setGoal(stickX, stickY, false, false);
                }
                break;
            case 7:
                // Penalty taker: once the banner is gone, fires kick 5 when the shot command
                // reaches 512.
                if (0 == GameCanvas.bannerTimer) {
                    this.updateState(512);
                    if (commands[2 + this.side] == 512) {
                        penaltyTaken = true;
                        this.performKick(5);
                    }
                }
                break;
            case 8:
                if (GameState.stateStep >= 3 && GameCanvas.bannerTimer == 0) {
                    int goalDx;
                    if (this.side == 0) {
                        goalDx = ShipPhysics.posX - 13440;
                    } else {
                        goalDx = ShipPhysics.posX + 13440;
                    }
                    int newAngle = aimAngle;
                    // Which keys turn the aim depends on where the ball lies. When |ShipPhysics.posY|
                    // exceeds |goalDx|, left and right turn it, in opposite senses above and below
                    // y = 0. Otherwise up and down turn it, mirrored for side 1.
                    if (ShipPhysics.posY > 0 && MathUtil.abs(goalDx) < ShipPhysics.posY) {
                        if ((GameCanvas.sideKeys[0 + this.side] & keyLeft) != 0) {
                            newAngle += 2;
                        } else if ((GameCanvas.sideKeys[0 + this.side] & keyRight) != 0) {
                            newAngle -= 2;
                        }
                    } else if (ShipPhysics.posY < 0 && MathUtil.abs(goalDx) < -ShipPhysics.posY) {
                        if ((GameCanvas.sideKeys[0 + this.side] & keyLeft) != 0) {
                            newAngle -= 2;
                        } else if ((GameCanvas.sideKeys[0 + this.side] & keyRight) != 0) {
                            newAngle += 2;
                        }
                    } else if (this.side == 0) {
                        if ((GameCanvas.sideKeys[0 + this.side] & 0x1c002) != 0) {
                            newAngle += 2;
                        } else if ((GameCanvas.sideKeys[0 + this.side] & 0x701) != 0) {
                            newAngle -= 2;
                        }
                    } else if ((GameCanvas.sideKeys[0 + this.side] & 0x1c002) != 0) {
                        newAngle -= 2;
                    } else if ((GameCanvas.sideKeys[0 + this.side] & 0x701) != 0) {
                        newAngle += 2;
                    }
                    int cosA = MathUtil.cos(newAngle);
                    int sinA = MathUtil.sin(newAngle);
                    // Only accept an aim that still points towards the goal
                    if (goalDx * cosA + ShipPhysics.posY * sinA < -MathUtil.cos(32) * MathUtil.distance(goalDx, ShipPhysics.posY)) {
                        int standY;
                        // The taker stands 1280 behind the ball along the aim, with y kept within
                        // -9270..9310.
                        if ((standY = ShipPhysics.posY - (sinA * 1280 >> 8)) < -9270) {
                            standY = -9270;
                        } else if (standY > 9310) {
                            standY = 9310;
                        }
                        this.setGoal(ShipPhysics.posX - (cosA * 1280 >> 8), standY, true, true);
                        aimAngle = newAngle;
                    }
                    // Events 580 are 0x04, 0x40 and 0x200: pass, lofted charge or shot.
                    this.updateState(580);
                    if (commands[2 + this.side] == 4) {
                        this.performKick(8);
                        break;
                    }
                    if (commands[2 + this.side] == 64) {
                        this.performKick(9);
                        break;
                    }
                    if (commands[2 + this.side] == 512) {
                        this.performKick(7);
                    }
                }
                break;
            case 9:
                {
                    int sinA = MathUtil.sin(aimAngle);
                    // AIM_LIMIT is sin(32), so aimAngle only turns while its sine stays inside
                    // that bound. On the 256-step circle used here that is 32 steps either side of
                    // the x axis. The key direction is mirrored for side 1.
                    if ((GameCanvas.sideKeys[0 + this.side] & 0x701) != 0 && sinA > -AIM_LIMIT) {
                        if (this.side != 0) {
                            aimAngle += 4;
                        } else {
                            aimAngle -= 4;
                        }
                    } else if ((GameCanvas.sideKeys[0 + this.side] & 0x1c002) != 0 && sinA < AIM_LIMIT) {
                        if (this.side == 0) {
                            aimAngle += 4;
                        } else {
                            aimAngle -= 4;
                        }
                    }
                    // The shift is 6 rather than 8, so the taker stands 960, four times 240,
                    // behind the ball.
                    this.setGoal(ShipPhysics.posX - (240 * MathUtil.cos(aimAngle) >> 6), ShipPhysics.posY - (240 * MathUtil.sin(aimAngle) >> 6), true, true);
                    // Events 516 are 0x04 and 0x200: pass or shot.
                    this.updateState(516);
                    if (commands[2 + this.side] == 4) {
                        this.performKick(0);
                        break;
                    }
                    if (commands[2 + this.side] == 512) {
                        this.performKick(1);
                    }
                    break;
                }
            case 10:
                this.timer++;
                // Up to a timer of 108, the focused unit can slide along x in steps of 256. For
                // side 0 it stays inside -12672..-10624, and for side 1 inside 10624..12672. After
                // that, or when not focused, it switches to 35.
                if (GameState.focusUnits[this.side] == this && this.timer <= 108) {
                    if ((GameCanvas.sideKeys[0 + this.side] & keyLeft) != 0) {
                        if (this.side == 0 && this.posX > -12672 || this.side == 1 && this.posX > 10624) {
                            this.setGoal(this.posX - 256, this.posY, true, true);
                        }
                    } else if ((GameCanvas.sideKeys[0 + this.side] & keyRight) != 0
                            && (this.side == 0 && this.posX < -10624 || this.side == 1 && this.posX < 12672)) {
                        this.setGoal(this.posX + 256, this.posY, true, true);
                    }
                    if (GameState.currentState == 8) {
                        this.updateState(516);
                        if (commands[2 + this.side] == 4) {
                            this.passToOpenMate(ShipPhysics.posZ, 199, 0, 32);
                            break;
                        }
                        if (commands[2 + this.side] == 512) {
                            int power;
                            int distance;
                            // power is 256 plus the charge. Above 355, that is a charge over 99,
                            // the lob rises to 2000, and otherwise to 1100.
                            if ((power = 256 + (commands[6 + this.side] << 8 >> 8)) > 355) {
                                distance = 2000;
                            } else {
                                distance = 1100;
                            }
                            this.lob(distance, power, 32);
                        }
                    }
                    break;
                }
                this.setAction(35, true);
                break;
            case 11:
                if (penaltyTaken) {
                    // After the penalty is ordered, only steering stays on and the keeper holds
                    // the goal line at x 13184, mirrored by side.
                    this.setForcesOff(-2);
                    if (this.side == 0) {
                        this.setGoal(-13184, 0, true, true);
                    } else {
                        this.setGoal(13184, 0, true, true);
                    }
                }
                // Before the kicker appears, a manual keeper can pre-select a dive: the 0x701 keys
                // pick 1 or 2 and the 0x1c002 keys pick 3 or 4, at random within each pair.
                if (GameState.activeUnit == null) {
                    if ((GameCanvas.sideKeys[8 + this.side] & 0x701) != 0) {
                        diveChoice = 1 + MathUtil.random(0, 2);
                        break;
                    }
                    if ((GameCanvas.sideKeys[8 + this.side] & 0x1c002) != 0) {
                        diveChoice = 3 + MathUtil.random(0, 2);
                    }
                    break;
                }
                // diveChoice is static and shared by all units, and entering 11 resets it to 0.
                // While it stays 0, the unit waits out the 36-tick timer and then switches to 32.
                if (diveChoice == 0) {
                    if (this.timer != 0) {
                        this.timer--;
                        this.trySave();
                        break;
                    }
                    this.setAction(32, true);
                    break;
                }
                if ((diveChoice == 1 || diveChoice == 2) ^ (this.side == 0)) {
                    // Angles wrap at 256, so 64 is a quarter turn; angle 10 gives (10 - 64) & 0xff
                    // = 202. The XOR mirrors the side for side 0.
                    this.targetAngle = this.heading - 64 & 0xff;
                } else {
                    this.targetAngle = this.heading + 64 & 0xff;
                }
                this.speedScale = 256;
                switch (diveChoice) {
                    case 1:
                        this.startMove(38, 35, 38);
                        break;
                    case 2:
                        this.startMove(38, 34, 38);
                        break;
                    case 3:
                        this.startMove(38, 36, 38);
                        break;
                    case 4:
                        this.startMove(38, 33, 38);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                if (GameState.stateStep >= 2) {
                    int length = ENTRY_ORDER.length;
                    Actor ahead;
                    // Wait until every unit that walks on before this one is far enough along
                    do {
                        // Walks ENTRY_ORDER from its end, so units walk on in the order 10, 0, 1,
                        // ..., 9. The loop stops at this unit, or makes it wait while an earlier
                        // unit that is not off the pitch has step below 2. If this unit is not in the
                        // list, length ends at -1 and it walks on anyway.
                        if (length-- <= 0 || (ahead = GameState.sprites[this.slot + ENTRY_ORDER[length]]) == this) {
                            // Each waypoint takes four ints: an x,y pair for side 0, then one for
                            // side 1. A layout therefore holds length >> 2 waypoints, so 16 ints
                            // give 4 and 12 give 3. Once step reaches that count, nothing more
                            // happens here.
                            if (this.step != ENTRY_PATHS[GameState.sceneIndex].length >> 2) {
                                // point indexes this side's x,y for the current waypoint; side 1's
                                // pair sits two ints after side 0's.
                                int point = (this.side << 1) + (this.step << 2);
                                if (this.step == 0) {
                                    // Step 0 jumps to the first waypoint and walks the route at 83
                                    // with only steering active, so other forces do not disturb
                                    // the line.
                                    this.entering = true;
                                    this.posX = ENTRY_PATHS[GameState.sceneIndex][point];
                                    this.posY = ENTRY_PATHS[GameState.sceneIndex][point + 1];
                                    this.setForces(1);
                                    this.setForcesOff(-2);
                                    this.setMaxSpeed(83);
                                }
                                // A waypoint counts as reached within 83 on both axes, and then
                                // the next one becomes the goal.
                                if (MathUtil.abs(this.posX - ENTRY_PATHS[GameState.sceneIndex][point]) < 83
                                        && MathUtil.abs(this.posY - ENTRY_PATHS[GameState.sceneIndex][point + 1]) < 83) {
                                    this.step++;
                                    if (this.step < ENTRY_PATHS[GameState.sceneIndex].length >> 2) {
                                        int next = (this.side << 1) + (this.step << 2);
                                        this.setGoal(ENTRY_PATHS[GameState.sceneIndex][next], ENTRY_PATHS[GameState.sceneIndex][next + 1], true, false);
                                        break;
                                    }
                                    if (this.side == 0) {
                                        // The final spot depends on the unit's slot in
                                        // ENTRY_ORDER, 256 apart and mirrored for side 1. Slot 10
                                        // gives 2560 - 3328 = -768 for side 0 and 768 for side 1;
                                        // slot 0 gives -3328.
                                        this.setGoal((length << 8) - 3328, 6400, true, true);
                                        break;
                                    }
                                    this.setGoal(3328 - (length << 8), 6400, true, true);
                                }
                            }
                            break;
                        }
                    } while (ahead.offPitch || ahead.step >= 2);
                }
                break;
            case 13:
                this.chooseAction();
                break;
            case 14:
                this.chaseTarget();
                break;
            case 15:
                if ((this.flags & 1) != 0) {
                    this.setAction(32, true);
                    break;
                }
                if (GameState.focusUnits[this.side] == this) {
                    this.setAction(2, true);
                    break;
                }
                if (!this.returnOneTwo() && !this.trapBall(13)) {
                    if (GameState.bestTargets[this.side] != this) {
                        if (GameState.side == this.side) {
                            this.setAction(16, true);
                            break;
                        }
                        this.setAction(17, true);
                        break;
                    }
                    // The keeper acts only when it has no path to follow. In addition, there must
                    // be no backupTarget, or one of its own side, or rowLayouts[side][9] ticks
                    // must have passed since lastKickTick.
                    if (!this.followPath() && (GameState.kicker == null || GameState.kicker.side == this.side
                            || lastKickTick + GameState.sideParams[this.side][9] <= GameCanvas.frameTick)) {
                        // An opposing carrier with AIM sends the unit into the pressing state 14.
                        if (GameState.activeUnit != null && GameState.activeUnit.side != this.side
                                && !GameState.activeUnit.offPitch && (GameState.activeUnit.abilities & 2) != 0) {
                            this.setAction(14, true);
                            break;
                        }
                        if (this.side != GameCanvas.playerIndex && !GameCanvas.twoPlayer) {
                            int options;
                            // Option bit 0x10 asks for shotMode -1. Bit 8 asks for shotMode 0, but
                            // only with ShipPhysics.posZ at 140 or more.
                            if (((options = this.getTargetPriority()) & 0x10) != 0 || ShipPhysics.posZ >= 140 && (options & 8) != 0) {
                                int shotMode;
                                if ((options & 0x10) != 0) {
                                    shotMode = -1;
                                } else {
                                    shotMode = 0;
                                }
                                if (this.launch(true, shotMode, 16)) {
                                    break;
                                }
                            }
                            // Option bit 0x100 tries a loft to free space. A ball above 405 tries
                            // a pass with a higher apex.
                            if ((options & 0x100) != 0 && this.loftBall(16, false)
                                    || ShipPhysics.posZ > 405 && this.passToOpenMate(ShipPhysics.posZ + 256, 256, 1, 16)) {
                                break;
                            }
                        }
                        // Failing all else it walks to the side's path point at 111 and faces the
                        // ball.
                        this.setGoal(GameState.pathScores[this.side][0], GameState.pathScores[this.side][1], true, true);
                        this.faceBall();
                        this.setMaxSpeed(111);
                    }
                }
                break;
            case 16:
                this.patrolLane();
                break;
            case 17:
                this.updateMarking();
                break;
            case 18:
                // Recovery pause set on entry from strength; afterwards keepers guard, the focused
                // unit defends and others mark.
                this.timer--;
                if (this.timer <= 0) {
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (GameState.focusUnits[this.side] == this) {
                        this.setAction(1, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 19:
                this.updateSetPieceKick();
                break;
            case 20:
                // Pause of 45 ticks from entry, then kick 4 once stateStep reaches 3 and holdMask
                // is clear.
                if (this.timer != 0) {
                    this.timer--;
                    break;
                }
                if (GameState.stateStep >= 3 && holdMask == 0) {
                    this.performKick(4);
                }
                break;
            case 21:
                if (GameState.kicker != null) {
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (GameState.side == this.side) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 22:
                if (this.timer != 0) {
                    this.timer--;
                    break;
                }
                // After the 45-tick pause the fixed kick-off pass is played once all three masks
                // are clear.
                if (crossingFlags == 0 && holdMask == 0 && releaseMask == 0) {
                    if (this.side == 0) {
                        this.launchBall(38, 94);
                        break;
                    }
                    this.launchBall(-38, -94);
                }
                break;
            case 23:
                // Reaching LOCK hands the ball to the AI state 13 and starts phase 2. Until then
                // the unit runs at the ball each tick.
                if ((this.abilities & 4) != 0) {
                    this.setAction(13, true);
                    GameState.setPhase(2);
                } else if (this.timer == 0 && GameState.kicker != null) {
                    // On the first tick that a kicker exists, the unit starts steering at 83, and
                    // timer 1 records that this was done.
                    this.timer = 1;
                    this.setForces(1);
                    this.setMaxSpeed(83);
                }
                this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, false);
                // receivers[side] is rewritten on every tick the unit stays in this state.
                GameState.receivers[this.side] = this;
                break;
            case 24:
                // Waits for currentState 2, then keepers guard and the others mark.
                if (GameState.currentState == 2) {
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 25:
                if (this.timer != 0) {
                    this.timer--;
                    // During the last 18 ticks of the pause, a strict pass is tried each tick
                    // while no unit is held by the lane limit. Otherwise the taker keeps facing
                    // the best open teammate.
                    if (this.timer < 18 && holdMask == 0 && this.passTo(null, true, 29)) {
                        break;
                    }
                    this.setFaceUnit(this.findOpenTarget(528, 199, false, false));
                    break;
                }
                // Once the pause is over, a non-strict pass, or a throw along the heading, is made
                // when holdMask is clear.
                if (holdMask == 0) {
                    this.passTo(null, false, 29);
                }
                break;
            case 26:
                this.updateLine();
                break;
            case 27:
                this.updateOpenSpace();
                break;
            case 28:
                if (this.timer != 0) {
                    this.timer--;
                    break;
                }
                // Kick 6 after the pause. penaltyTaken tells the keeper states to react.
                penaltyTaken = true;
                this.performKick(6);
                break;
            case 29:
                // Leaving 29 needs all of the following. There must be an activeUnit. Status bit 1
                // must be set or the restart type must not be 4 or 5. playState must not be 6
                // unless status bit 1 is set or this is the keeper. matchType must not be 32.
                if (GameState.activeUnit != null && ((this.flags & 1) != 0 || GameState.period != 4 && GameState.period != 5)
                        && ((GameState.currentState != 6 || (this.flags & 1) != 0 || GameState.bestTargets[this.side] == this)
                        && GameCanvas.gameMode != 32)) {
                    if (this.timer != 0 && (GameState.nextState == 9 || GameState.currentState == 9
                            || GameState.nextState == 10 || GameState.currentState == 10)) {
                        this.timer--;
                        break;
                    }
                    if ((this.flags & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (GameState.side == this.side) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 30:
                this.updateWander();
                break;
            case 31:
                this.updateRest();
                break;
            case 32:
                this.updateGoalGuard();
                break;
            case 33:
                this.updateChase();
                break;
            case 34:
                this.updateIdle();
                break;
            case 35:
                this.updateHunt();
                break;
            case 36:
                this.updatePenaltyKeeper();
                break;
            case 37:
                this.updateCelebration();
                break;
            case 38:
                this.updateMove();
                break;
            default:
                break;
        }
        // While a move runs (action or request 38), updateMove places the unit itself, so the
        // physics pass is skipped.
        if (this.action != 38 && this.requestedAction != 38) {
            this.updatePhysics();
        }
    }

    // Runs the exit code of the current action and the entry code of requestedAction when they differ.
    private final void changeState() {
        if (this.requestedAction != this.action) {
            // Leave the current state
            switch (this.action) {
                case 0:
                    this.faceMode = 2;
                    break;
                case 2:
                    this.faceMode = 2;
                    break;
                case 3:
                    this.forceOff = 0;
                    break;
                case 4:
                    this.forceOff = 0;
                    break;
                case 5:
                    // Leaving the throw-in resets the side's command slots, so a charge does not
                    // carry over.
                    resetTeam(this.side);
                    this.faceMode = 2;
                    this.forceOff = 0;
                    break;
                case 6:
                    // manualUnit is cleared so updateLine stops reacting to this unit.
                    GameState.manualUnit = null;
                    break;
                case 7:
                    this.forceOff = 0;
                    break;
                case 8:
                    this.setForcesOff(0);
                    break;
                case 10:
                    this.leaveSetPiece();
                    break;
                case 11:
                    this.setForcesOff(0);
                    break;
                case 12:
                    this.setForcesOff(0);
                    break;
                case 13:
                    this.faceBall();
                    break;
                case 18:
                    this.faceBall();
                    break;
                case 19:
                    // -1 clears the set-piece target when the kick state is left.
                    pendingTarget = -1;
                    this.setForcesOff(0);
                    break;
                case 20:
                    this.setForcesOff(0);
                    break;
                case 21:
                    this.setForcesOff(0);
                    break;
                case 22:
                    this.setForcesOff(0);
                    break;
                case 23:
                    this.setForcesOff(0);
                    break;
                case 25:
                    this.faceBall();
                    this.setForcesOff(0);
                    break;
                case 27:
                    GameState.manualUnit = null;
                    break;
                case 28:
                    this.setForcesOff(0);
                    break;
                case 29:
                    this.setForcesOff(0);
                    break;
                case 30:
                    this.setForcesOff(0);
                    break;
                case 31:
                    this.setForcesOff(0);
                    break;
                case 32:
                    this.faceBall();
                    this.setForcesOff(0);
                    break;
                case 33:
                    this.faceBall();
                    break;
                case 35:
                    this.leaveSetPiece();
                    break;
                case 36:
                    this.setForcesOff(0);
                    break;
                case 37:
                    this.faceBall();
                    this.setForcesOff(0);
                    break;
                case 38:
                    this.finishMove();
                    break;
                default:
                    break;
            }
            // prevAction is recorded before the switch. Entry to state 10 reads it.
            this.prevAction = this.action;
            this.action = this.requestedAction;
            // Enter the new state
            switch (this.action) {
                case 0:
                    // setForces(1) leaves only steering among the unit's own force bits;
                    // laneForceMasks may still add others.
                    this.setForces(1);
                    break;
                case 1:
                    this.setForces(1);
                    // Defending starts standing still, with fresh command slots, and drops any
                    // one-two run of this side.
                    this.setMaxSpeed(0);
                    resetTeam(this.side);
                    if (runner != null && runner.side == this.side) {
                        runner = null;
                    }
                    if (oneTwoPlayer != null && oneTwoPlayer.side == this.side) {
                        oneTwoPlayer = null;
                    }
                    break;
                case 2:
                    this.setForces(1);
                    break;
                case 3:
                    this.placeForCorner();
                    this.setForces(1);
                    // Speed 33 and a goal at the current spot let the taker creep while the keys
                    // move aimAngle.
                    this.setMaxSpeed(33);
                    this.setGoal(this.posX, this.posY, true, true);
                    this.timer = 0;
                    break;
                case 4:
                    this.placeForKickOff();
                    this.timer = 0;
                    break;
                case 5:
                    this.placeForThrowIn();
                    this.timer = 0;
                    break;
                case 6:
                    this.setForces(1);
                    GameState.manualUnit = this;
                    break;
                case 7:
                    // forceOff -1 masks every force, so the taker stands frozen until it kicks.
                    this.setForcesOff(-1);
                    this.velX = 0;
                    this.velY = 0;
                    resetTeam(this.side);
                    break;
                case 8:
                    // forceOff 96 masks the lane-limit (0x20) and bounds (0x40) forces.
                    this.setForcesOff(96);
                    this.velX = 0;
                    this.velY = 0;
                    this.setForces(1);
                    this.setMaxSpeed(33);
                    this.setGoal(this.posX, this.posY, true, true);
                    // Key aiming starts from the current heading.
                    aimAngle = this.heading;
                    break;
                case 9:
                    this.placeForGoalKick();
                    this.setForces(1);
                    this.setMaxSpeed(33);
                    this.setGoal(this.posX, this.posY, true, true);
                    break;
                case 10:
                    // Entering 10 from anything but 35 redirects to 35. requestedAction is set as well,
                    // so the check at the top of the next tick sees no change. The body of 10 is
                    // therefore only set up right after 35, and leaving either one runs
                    // leaveSetPiece.
                    if (this.prevAction != 35) {
                        this.requestedAction = 35;
                        this.action = this.requestedAction;
                        this.enterSetPiece();
                        break;
                    }
                    resetTeam(this.side);
                    this.setForcesOff(-2);
                    this.setMaxSpeed(33);
                    break;
                case 11:
                    this.setForcesOff(-1);
                    this.setForces(1);
                    this.setMaxSpeed(33);
                    this.velX = 0;
                    this.velY = 0;
                    // The keeper starts with no dive chosen and a 36-tick wait, during which
                    // trySave runs each tick.
                    diveChoice = 0;
                    this.timer = 36;
                    penaltyTaken = false;
                    break;
                case 12:
                    this.setForcesOff(-1);
                    this.entering = false;
                    this.step = 0;
                    // + binds before <<, so the start x is (teamIndex + slot - 11) * 256: 0 for a
                    // sum of 11, -2816 for 0 and 2560 for 21.
                    this.posX = this.teamIndex + this.slot - 11 << 8;
                    this.posY = 8704;
                    break;
                case 13:
                    this.setForces(1);
                    this.setMaxSpeed(83);
                    // timer starts negative, and chooseAction's timer++ must reach 0 before the AI
                    // plays the ball, unless priority bit 0x100 is set.
                    this.timer = -GameState.sideParams[this.side][10];
                    // In training, entering 13 advances the tutorial from lesson 7 onward.
                    if (16 == GameCanvas.gameMode && 7 <= GameState.lessonIndex) {
                        GameState.advanceTutorial();
                    }
                    break;
                case 14:
                    this.setForces(1);
                    this.faceBall();
                    // Countdown during which chaseTarget holds a covering spot before it presses.
                    this.timer = GameState.sideParams[this.side][8];
                    if (runner != null && runner.side == this.side) {
                        runner = null;
                    }
                    if (oneTwoPlayer != null && oneTwoPlayer.side == this.side) {
                        oneTwoPlayer = null;
                    }
                    break;
                case 15:
                    this.setForces(1);
                    break;
                case 17:
                    this.setForces(1);
                    break;
                case 18:
                    {
                        this.timer = 9;
                        // shift falls as stats[3] rises, shortening the pause: stats[3] 0 gives
                        // shift 4 and timer 9, stats[3] 8 gives shift 2 and timer 7, and stats[3]
                        // 16 gives shift 0 and timer 0.
                        int shift = 4 - (this.stats[3] >> 2);
                        this.timer -= 9 >> shift;
                        this.setMaxSpeed(0);
                        this.setForces(1);
                        // Face straight ahead along the current heading.
                        this.setFacePoint(this.posX + MathUtil.cos(this.heading), this.posY + MathUtil.sin(this.heading));
                        break;
                    }
                case 19:
                    this.setForces(1);
                    // setForcesOff(-1) after setForces(1) still masks everything, so the unit
                    // holds still while updateSetPieceKick runs.
                    this.setForcesOff(-1);
                    this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, true);
                    this.setMaxSpeed(83);
                    break;
                case 20:
                    this.placeForCorner();
                    // No force bits, and a 45-tick pause before kick 4.
                    this.setForces(0);
                    this.timer = 45;
                    break;
                case 21:
                    this.setForcesOff(-1);
                    this.velX = 0;
                    this.velY = 0;
                    break;
                case 22:
                    this.placeForKickOff();
                    this.timer = 45;
                    break;
                case 23:
                    this.setForces(0);
                    // forceOff 16 masks the lane-crossing force. The unit is set 960 from the
                    // centre on its own y side, facing the other half.
                    this.setForcesOff(16);
                    this.posX = 0;
                    if (this.side == 0) {
                        this.posY = 960;
                        this.heading = -64;
                    } else {
                        this.posY = -960;
                        this.heading = 64;
                    }
                    this.updateTargetVector();
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 0;
                    break;
                case 24:
                    this.setForcesOff(0);
                    // Only the lane-limit force (0x20) is enabled while waiting.
                    this.setForces(32);
                    if (GameState.kicker == null) {
                        // With no kicker the unit drops near its home with up to 64 of jitter on
                        // each axis, then faces the ball.
                        this.posX = this.homeX + MathUtil.random(0, 128) - 64;
                        this.posY = this.homeY + MathUtil.random(0, 128) - 64;
                        this.velX = 0;
                        this.velY = 0;
                        // Ability bit 0x20 keeps the unit at least minGoalDistance from the
                        // origin. Only x moves: to negative x for side 0 and to positive
                        // x for side 1.
                        int allowed = (this.forceOn | laneForceMasks[this.side]) & ~this.forceOff;
                        if ((allowed & 0x20) != 0 && MathUtil.distance(this.posX, this.posY) < laneLimits[this.side]) {
                            if (this.side == 0) {
                                this.posX = -laneLimits[this.side];
                            } else {
                                this.posX = laneLimits[this.side];
                            }
                        }
                        this.updateTargetVector();
                        this.heading = MathUtil.atan2(this.dirX, this.dirY);
                    }
                    break;
                case 25:
                    this.placeForThrowIn();
                    this.timer = 45;
                    break;
                case 26:
                    this.setForces(1);
                    this.setMaxSpeed(33);
                    this.setForcesOff(0);
                    this.timer = 9;
                    this.setGoal(0, 0, false, false);
                    break;
                case 27:
                    this.setForces(1);
                    this.setMaxSpeed(83);
                    this.setForcesOff(0);
                    this.setGoal(0, 0, false, false);
                    GameState.manualUnit = this;
                    break;
                case 28:
                    this.setForcesOff(-1);
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 45;
                    break;
                case 29:
                    this.setForcesOff(-1);
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 18;
                    break;
                case 30:
                    this.setForces(1);
                    this.setForcesOff(8);
                    this.setMaxSpeed(83);
                    // Clearing bit 0 gives an even start index into wanderOffsets.
                    this.step = MathUtil.random(0, wanderOffsets.length) & ~1;
                    this.timer = MathUtil.random(0, 18);
                    break;
                case 31:
                    this.setForcesOff(-1);
                    this.timer = 45;
                    break;
                case 32:
                    this.setForces(1);
                    this.setForcesOff(64);
                    break;
                case 33:
                    this.setForces(1);
                    this.timer = 0;
                    break;
                case 34:
                    this.placeForGoalKick();
                    this.setForces(0);
                    this.timer = 45;
                    break;
                case 35:
                    this.enterSetPiece();
                    break;
                case 36:
                    this.setForcesOff(-1);
                    this.setForces(1);
                    this.setMaxSpeed(33);
                    this.velX = 0;
                    this.velY = 0;
                    // The AI keeper's dive is drawn at random, where 0 means wait and rely on
                    // trySave.
                    diveChoice = MathUtil.random(0, 5);
                    this.timer = 36;
                    penaltyTaken = false;
                    break;
                case 37:
                    if (GameState.currentState == 16) {
                        // Only the side equal to the low two bits of GameState.flags
                        // moves. Side indexes two-entry arrays throughout, so values 2 and 3 leave
                        // every unit still.
                        if (this.side == (GameState.flags & 3)) {
                            int goalX;
                            int goalY;
                            if (active == this) {
                                goalX = setPieceX;
                                goalY = setPieceY;
                                this.setForces(1);
                                this.setForcesOff(66);
                            } else {
                                // Units other than the taker pick a random spot beside the set
                                // piece, left or right of it, and up to 2560 lower in y.
                                if (MathUtil.random(0, 2) == 0) {
                                    goalX = setPieceX - 1280 + MathUtil.random(0, 1024);
                                } else {
                                    goalX = setPieceX + 256 + MathUtil.random(0, 1280);
                                }
                                goalY = setPieceY - MathUtil.random(0, 2560);
                                this.setForces(3);
                                this.setForcesOff(64);
                            }
                            this.setGoal(goalX, goalY, true, true);
                            this.setFacePoint(goalX, goalY << 1);
                            this.setMaxSpeed(111);
                            break;
                        }
                        this.setForcesOff(-1);
                        this.velX = 0;
                        this.velY = 0;
                        break;
                    }
                    if (GameState.period != 4 && GameState.period != 5
                            && ((this.side == 0) ^ ((GameState.flags2 & 4) != 0))) {
                        this.setForces(3);
                        this.setForcesOff(64);
                        if (active == this) {
                            this.setGoal(setPieceX, setPieceY, true, true);
                        } else {
                            // wallOffset is negated each time and grows by 800 whenever it is not
                            // negative, so from 0 the wall units get 800, -800, 1600, -1600 and so
                            // on.
                            if ((wallOffset = -wallOffset) >= 0) {
                                wallOffset += 800;
                            }
                            this.setGoal(setPieceX + wallOffset, setPieceY, true, true);
                        }
                        this.setFacePoint(setPieceX, setPieceY << 1);
                        this.setMaxSpeed(111);
                        break;
                    }
                    this.setForcesOff(-1);
                    this.velX = 0;
                    this.velY = 0;
                    break;
                default:
                    break;
            }
        }
    }

  /**
   * Classifies the unit's x into a zone bit and adds one threat bit. NONE means no rival in
   * pathScores[3] range. ALT marks an own-end unit under pressure or with a high ball. Otherwise
   * LEFT marks a rival ahead of the heading and RIGHT one behind it.
   */
  private final int getTargetPriority() {
    int mirroredX;
    int zone;
    if (this.side == 0) {
      // mirroredX is positive toward the goal this side attacks, so the same thresholds serve both
      // sides.
      mirroredX = this.posX;
    } else {
      mirroredX = -this.posX;
    }

    // Zones in test order: own end below -6720, wide attack past 6400 with |posY| over 5161, deep
    // attack past 8320, attack past 4480, and otherwise midfield.
    if (mirroredX < -6720) {
      zone = PRIO_MAIN;
    } else if (mirroredX > 6400 && (this.posY < -5161 || this.posY > 5161)) {
      zone = PRIO_FRONT;
    } else if (mirroredX > 8320) {
      zone = PRIO_TOP;
    } else if (mirroredX > 4480) {
      zone = PRIO_REAR;
    } else {
      zone = PRIO_SIDE;
    }

    // Check opposing side target
    int enemy = 1 - this.side;
    Actor other = GameState.bestTargets[enemy];
    boolean hasRival = false;
    if (other != null && other.action != 18) {
      // The pathScores[3] gap is scaled by 111. A gap of 16 gives 1776 and counts as a rival; 17
      // gives 1887 and does not.
      int dY = (GameState.pathScores[enemy][3] - GameState.pathScores[this.side][3]) * 111;
      if (dY <= 1792) {
        hasRival = true;
      }
    }

    if (zone == PRIO_MAIN && (hasRival || ShipPhysics.posZ >= 405)) {
      return zone | PRIO_ALT;
    }

    if (!hasRival) {
      return zone | PRIO_NONE;
    }

    int dX = (other.posX - this.posX);
    int dY = (other.posY - this.posY);
    // A positive projection of the rival offset on the heading puts the rival ahead.
    int dotProduct = (MathUtil.cos(this.heading) * dX) + (MathUtil.sin(this.heading) * dY);

    if (dotProduct > 0) {
      return zone | PRIO_LEFT;
    }
    return zone | PRIO_RIGHT;
  }

  /**
   * Looks up a six-byte record in playerData from the body view, the two flags and lane, then
   * projects the record's last three bytes into a world point around baseX, baseY.
   */
  private final int[] computeTrajectory(int lane, int baseX, int baseY, boolean flagA, boolean flagB) {
    int[] values = new int[3];
    int index = 0;
    int phase;
    // phase maps animState 0..4 to rows 0, 0, 1, 2, 2.
    if (animState == 0) {
      phase = animState;
    } else if (animState < 4) {
      phase = animState - 1;
    } else {
      phase = animState - 2;
    }

    if (flagA && flagB) {
      // Each flag pair has its own table base. The first two use 60 bytes per row and the last two
      // 48, with 6 bytes per lane in all of them.
      index = 288 + (phase * 60) + (lane * 6);
    } else if (flagA == false && flagB) {
      index = 108 + (phase * 60) + (lane * 6);
    } else if (flagA && flagB == false) {
      index = 612 + (phase * 48) + (lane * 6);
    } else {
      index = 468 + (phase * 48) + (lane * 6);
    }

    // Entries are six bytes long; the last three feed the three results
    index += 3;
    int coeff = GameState.playerData[index];
    byte dy = GameState.playerData[index + 1];
    byte dz = GameState.playerData[index + 2];

    // Side 1 mirrors the x byte.
    if (this.side == 1) coeff = -coeff;

    // The same fixed projection as carryBall and the keeper hand test turns the bytes into z, then
    // y, then x, where x depends on the projected y.
    values[2] = (dz << 16) / 4197;
    values[1] = baseY + (dy * -37744 << 8) / (dy * 208 + 77482682 >> 8);
    values[0] = baseX + coeff * (values[1] * 208 - -9662464) / 520018;

    return values;
  }

  /**
   * True means the keeper comes out. The first block lets a human on a manual side force it with
   * key 0x20000, but only while pathScores[side][5] is 0.
   */
  private final boolean shouldComeOut() {
    // A manual side's key 0x20000 forces the keeper out only when the side is human-controlled and
    // pathScores[side][5] is 0.
    if (GameState.autoTeam[this.side] == false) {
      if ((GameCanvas.sideKeys[0 + this.side] & 0x20000) != 0) {
        if (this.side == GameCanvas.playerIndex || GameCanvas.twoPlayer) {
          if (GameState.pathScores[this.side][5] == 0) {
            return true;
          }
        }
      }
    }

    int offset;
    // offset is the centre of the goal this side defends, the opposite end from the one shoot aims
    // at.
    if (this.side == 1) {
      offset = 13440;
    } else {
      offset = -13440;
    }

    // The target is nearer to this side's reference point than this actor is
    boolean threatened = MathUtil.distance(ShipPhysics.posX - offset, ShipPhysics.posY) < MathUtil.distance(this.posX - offset, this.posY);
    // Here the guard is missing, is this actor, or lacks ABILITY_LOCK, so coming out is required.
    if (threatened) {
      boolean noGuard = GameState.bestTargets[this.side] == null || GameState.bestTargets[this.side] == this
          || (GameState.bestTargets[this.side].abilities & ABILITY_LOCK) == 0;
      if (noGuard) return true;
    }

    int rival = 1 - this.side;
    Actor other = GameState.bestTargets[rival];

    // For the focus actor, coming out stops only when this side leads on stat 3 (ties at 40 are
    // broken by stat 4). It also needs to be outside the cos(32) cone, or have the rival facing
    // away, or be far enough under mode 0x14. That distance is 1536 + statusFlags[20] * 6144 / 11,
    // for example 7680 when statusFlags[20] is 11.
    if (GameState.bestTargets[this.side] == this) {
      int gX;
      if (this.side == 0) {
        gX = GameState.bestTargets[this.side].posX + 13440;
      } else {
        gX = GameState.bestTargets[this.side].posX - 13440;
      }
      int gY = GameState.bestTargets[this.side].posY;
      int dist = MathUtil.distance(gX, gY);

      if (other != null && GameState.pathScores[this.side][3] >= GameState.pathScores[rival][3]
          && (GameState.pathScores[this.side][3] != 40 || GameState.pathScores[this.side][4] >= GameState.pathScores[rival][4])
          && ((gX << 8 >= -dist * MathUtil.cos(32) || this.side != 1) && (gX << 8 <= dist * MathUtil.cos(32) || this.side != 0)
              || gX * MathUtil.cos(other.heading) + gY * MathUtil.sin(other.heading) >= 0
              || (GameCanvas.gameMode & 0x14) != 0 && dist >= 1536 + GameCanvas.statusFlags[20] * 6144 / 11)) {
        return false;
      }
      return true;
    }

    // When the keeper is not the best target, it comes out only in one case. The rival's best
    // target must have AIM and lie in the cos(32) cone in front of this goal. The ball must be
    // past x 7808 in this half, within 256 of the rival's offside line. That rival must also be
    // nearer the keeper than this side's best target.
    if (other != null) {
      int gX;
      if (this.side == 0) {
        gX = other.posX + 13440;
      } else {
        gX = other.posX - 13440;
      }
      int dist = MathUtil.distance(gX, other.posY);
      Actor mate = GameState.bestTargets[this.side];

      if (mate != this && mate != null
          && (this.side == 0 && ShipPhysics.posX < -7808 || this.side == 1 && ShipPhysics.posX > 7808)
          && (other.abilities & ABILITY_AIM) != 0
          && (gX << 8 < -dist * MathUtil.cos(32) && this.side == 1 || gX << 8 > dist * MathUtil.cos(32) && this.side == 0)
          && ShipPhysics.posX < GameState.offsideLines[rival] + 256 && ShipPhysics.posX > GameState.offsideLines[rival] - 256
          && MathUtil.distance(other.posX - this.posX, other.posY - this.posY)
              < MathUtil.distance(mate.posX - this.posX, mate.posY - this.posY)) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Recomputes the ball vector, the ability bits and the lead point. Bits that other code adds
   * with |= last only until the next call.
   */
  private void updateTargetVector() {
    this.dirX = ShipPhysics.posX - this.posX;
    this.dirY = ShipPhysics.posY - this.posY;
    this.distance = MathUtil.distance(this.dirX, this.dirY);

    this.abilities = 0;
    this.leadX = this.posX;
    this.leadY = this.posY;

    if (this.cruiseSpeed != 0) {
      int dx, dy;
      if (this.goalIsPoint) {
        dx = this.goalX - this.posX;
        dy = this.goalY - this.posY;
      } else {
        dx = this.goalX;
        dy = this.goalY;
      }

      goalDist = MathUtil.distance(dx, dy);
      if (goalDist != 0) {
        // This moves the lead point cruiseSpeed * 6 units toward the target, for example 0x53 gives
        // 498 and 0x6f gives 666. When goalIsPoint is false, goalX/goalY are already relative
        // offsets.
        int scale = (this.cruiseSpeed * 6 << 8) / goalDist;
        this.leadX += (dx * scale) >> 8;
        this.leadY += (dy * scale) >> 8;
      }
    }

    int dot = (this.dirX * MathUtil.cos(this.heading) + this.dirY * MathUtil.sin(this.heading));

    // VISIBLE when the ball is in the front half-plane or within 240.
    if (dot >= 0 || this.distance <= 240) {
      this.abilities |= ABILITY_VISIBLE;
    }

    // AIM within 960 in front or 480 behind. LOCK within 240 in front or 120 behind, with the ball
    // no higher than 202 and not held by anyone else.
    if (this.distance <= 960 && (dot >= 0 || this.distance <= 480)) {
      this.abilities |= ABILITY_AIM;
      if (ShipPhysics.posZ <= 202) {
        if (this.distance <= 240 && (dot >= 0 || this.distance <= 120)) {
          Actor target = ShipPhysics.holder;
          if (target == null || target == this) {
            this.abilities |= ABILITY_LOCK;
          }
        }
      }
    }
  }

  /**
   * Role masks keyed on the single formation bit initShape stores in flags: bits 1-2, 3-5 or 6-7.
   * A keeper, with only bit 0, gets 0.
   */
  public final int getAttackMask() {
    if ((this.flags & 0x06) != 0) {
      return 0xF00;
    }
    if ((this.flags & 0x38) != 0) {
      return 0xF00;
    }
    if ((this.flags & 0xC0) != 0) {
      return 0x500;
    }
    return 0;
  }

  public final int getDefenseMask() {
    if ((this.flags & 0x06) != 0) {
      return 0x1100;
    }
    if ((this.flags & 0x38) != 0) {
      return 0x1100;
    }
    if ((this.flags & 0xC0) != 0) {
      return 0x1100;
    }
    return 0;
  }

  private final void adjustSpeed() {
    if (GameState.focusUnits[this.side] != this) return;

    // With no direction key the unit stops when the command is back to 1, the ball is out of AIM,
    // or the ball is already locked at the feet.
    if (((GameCanvas.sideKeys[2 + this.side] & 0x1EF0F) == 0) && (commands[2 + this.side] == 1 || ((this.abilities & ABILITY_AIM) == 0) || (this.abilities & ABILITY_LOCK) != 0)) {
      this.cruiseSpeed = 0;
    } else if ((GameCanvas.sideKeys[12 + this.side] & 0x1EF0F) != 0) {
      // waitTicks is static, so all actors share one hold counter. cruiseSpeed stays at 0x6f for up
      // to 0x12 further calls, then drops to 0x53.
      waitTicks = 0;
      cruiseSpeed = 0x6f;
      GameState.onLessonAction(2);
    } else if (cruiseSpeed < 0x6f || waitTicks >= 0x12) {
      this.cruiseSpeed = 0x53;
    } else {
      waitTicks++;
      cruiseSpeed = 0x6f;
    }
  }

  /**
   * Turns the stick into a direction goal for the focused unit under the reset command. In lesson
   * 1 it also records which of the eight directions have been used.
   */
  private final void updateMovement() {
    if ((GameState.focusUnits[this.side] != this) || (commands[2 + this.side] != 1)) return;

    if ((GameCanvas.sideKeys[2 + this.side] & 0x1EF0F) == 0) return;

    int stepX, stepY;

    // The left/right key masks are the static fields keyLeft and keyRight. The vertical masks
    // match those in updateCounters.
    if ((GameCanvas.sideKeys[2 + this.side] & Actor.keyLeft) != 0) {
      stepX = -0x100;
    } else if ((GameCanvas.sideKeys[2 + this.side] & Actor.keyRight) != 0) {
      stepX = 0x100;
    } else {
      stepX = 0;
    }

    if ((GameCanvas.sideKeys[2 + this.side] & 0x1C002) != 0) {
      stepY = -0x100;
    } else if ((GameCanvas.sideKeys[2 + this.side] & 0x701) != 0) {
      stepY = 0x100;
    } else {
      stepY = 0;
    }

    if (0 == stepX && 0 == stepY) {
      return;
    }

    this.setGoal(stepX, stepY, false, false);

    // Lesson 1 collects one bit per direction and checks completion once five distinct bits are
    // set.
    if (16 == GameCanvas.gameMode && 1 == GameState.lessonIndex) {
      int oldPoints = GameState.lessonProgress;

      // One bit for each of the eight step directions
      if (0 < stepX) {
        if (0 < stepY) {
          GameState.lessonProgress |= 1;
        } else if (stepY < 0) {
          GameState.lessonProgress |= 2;
        } else {
          GameState.lessonProgress |= 4;
        }
      } else if (stepX < 0) {
        if (0 < stepY) {
          GameState.lessonProgress |= 8;
        } else if (stepY < 0) {
          GameState.lessonProgress |= 16;
        } else {
          GameState.lessonProgress |= 32;
        }
      } else if (0 < stepY) {
        GameState.lessonProgress |= 64;
      } else if (stepY < 0) {
        GameState.lessonProgress |= 128;
      }

      int count = 0;
      int check = 1;

      // Counts the set bits among bits 0..7.
      while (256 != check) {
        if (0 != (GameState.lessonProgress & check)) count++;
        check <<= 1;
      }

      if (oldPoints != GameState.lessonProgress) {
        // A sound plays whenever a new direction bit appears.
        MusicMidlet.requestPlay(0, false);
      }

      if (5 <= count) {
        GameState.checkLessonComplete();
      }
    }
  }

  /**
   * The state machine lives in commands[2+side]. Every branch that consumes input records
   * GameCanvas.frameTick in [0+side].
   */
  private final void updateState(int events) {
    // Only the focused unit or a throw-in taker (action 5) reads input. events masks the allowed
    // commands: 0x04 pass, 0x08 pass and go, 0x10 through ball, 0x40 lofted charge, 0x80 cross,
    // 0x200 shot, 0x400 feint, with -1 allowing all.
    if ((GameState.focusUnits[this.side] != this) && (this.action != 5)) return;

    // An automatic side plays everything from one button: a press starts a hold at 2, the hold
    // count rises, and then a charge state begins.
    if (GameState.autoTeam[this.side]) {
      if ((GameCanvas.sideKeys[8 + this.side] & 0x1010) != 0) {
        // The button right after a pass command (4) upgrades it to a through ball when 0x10 is
        // allowed. In a charge state it cancels back to 1, and otherwise it starts the hold at 2.
        if (commands[2 + this.side] == 4 && ((GameCanvas.sideKeys[12 + this.side] & 0x1010) != 0) && ((events & 0x10) != 0)) {
          commands[2 + this.side] = 16;
        } else if (commands[2 + this.side] == 256 || commands[2 + this.side] == 512 || commands[2 + this.side] == 32 || commands[2 + this.side] == 64) {
          commands[2 + this.side] = 1;
          commands[6 + this.side] = 0;
          commands[4 + this.side] = 0;
        } else {
          commands[2 + this.side] = 2;
          commands[6 + this.side] = 0;
          commands[4 + this.side] = 0;
        }
        commands[0 + this.side] = GameCanvas.frameTick;
        return;
      }
      if (commands[2 + this.side] == 2) {
        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) != 0) {
          boolean maxArmorHit = GameState.candidates[this.side] != null && (events & 0x80) != 0;
          boolean tunnelContact = false;
          // For side 0, tunnelContact starts true when posX is below 4480 and is either above
          // -4480 or facing +x; side 1 mirrors this. It is forced true when shots are not allowed.
          // So it stays false, and the hold ends in a shot rather than a lofted charge, only in
          // the remaining positions with shots allowed.
          if (this.side == 0 && this.posX < 0x1180 && (this.posX > -0x1180 || MathUtil.cos(heading) >= 0)) {
            tunnelContact = true;
          } else if (this.side == 1 && this.posX > -0x1180 && (this.posX < 0x1180 || MathUtil.cos(heading) <= 0)) {
            tunnelContact = true;
          }
          if (!tunnelContact && (events & 0x200) == 0) tunnelContact = true;
          boolean openField = tunnelContact && (events & 0x40) != 0;
          // Two hold counts are needed, or three when a cross or a lofted charge is possible. Then
          // a cross, a lofted charge or a shot is chosen, in that order.
          int maxSteps = (!maxArmorHit && !openField) ? 2 : 3;
          if (commands[4 + this.side] < maxSteps) {
            commands[4 + this.side]++;
          } else if (maxArmorHit) {
            commands[2 + this.side] = 128;
          } else if (openField) {
            commands[2 + this.side] = 32;
          } else if ((events & 0x200) != 0) {
            commands[2 + this.side] = 256;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
        // Key set 18 with passes allowed fires the pass at once.
        if ((GameCanvas.sideKeys[18 + this.side] & 0x1010) != 0 && (events & 0x04) != 0) {
          commands[2 + this.side] = 4;
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
      } else if (commands[2 + this.side] == 32) {
        // Key set 18, or a full charge of 256, releases the lob (64).
        if ((GameCanvas.sideKeys[18 + this.side] & 0x1010) != 0 || commands[6 + this.side] >= 0x100) {
          commands[2 + this.side] = 64;
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) != 0) {
          // Charge +25 reaches the 256 cap on the 11th press; +51 reaches it on the
          // 6th. At 256 the next call moves to the following state.
          commands[6 + this.side] += 0x19;
          if (commands[6 + this.side] > 0x100) {
            commands[6 + this.side] = 0x100;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
      } else if (commands[2 + this.side] == 256) {
        // Key set 18, or a full charge, fires the shot (512). updateCounters keeps collecting aim
        // keys during the charge.
        if ((((GameCanvas.sideKeys[18 + this.side] & 0x1010) != 0) || commands[6 + this.side] >= 0x100)) {
          commands[2 + this.side] = 512;
          commands[0 + this.side] = GameCanvas.frameTick;
          updateCounters();
          return;
        }
        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) != 0) {
          commands[6 + this.side] += 0x33;
          if (commands[6 + this.side] > 0x100) {
            commands[6 + this.side] = 0x100;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
        }
        updateCounters();
      }
    } else {
      if ((GameCanvas.sideKeys[8 + this.side] & 0x1010) != 0) {
        // On a manual side the button right after a pass upgrades it to pass and go. During a shot
        // with the ball low and in AIM it becomes a feint (1024) when allowed.
        if (commands[2 + this.side] == 4 && ((GameCanvas.sideKeys[12 + this.side] & 0x1010) != 0) && ((events & 0x08) != 0)) {
          commands[2 + this.side] = 8;
        } else if (((commands[2 + this.side] == 256 || commands[2 + this.side] == 512) && ((this.abilities & ABILITY_AIM) != 0) && ShipPhysics.posZ < 0x48 && (events & 0x400) != 0)) {
          commands[2 + this.side] = 1024;
        } else if (commands[2 + this.side] == 256 || commands[2 + this.side] == 512 || commands[2 + this.side] == 32 || commands[2 + this.side] == 64) {
          commands[2 + this.side] = 1;
          commands[6 + this.side] = 0;
          commands[4 + this.side] = 0;
        } else {
          commands[2 + this.side] = 2;
          commands[6 + this.side] = 0;
          commands[4 + this.side] = 0;
        }
        commands[0 + this.side] = GameCanvas.frameTick;
        return;
      }
      // Bit 0x80 of key set 8 starts a shot charge when shots are allowed, and bits 0x60000 start
      // a through ball.
      if ((GameCanvas.sideKeys[8 + this.side] & 0x00080) != 0 && (events & 0x200) != 0) {
        commands[2 + this.side] = 256;
        commands[6 + this.side] = 0;
        commands[4 + this.side] = 0;
        commands[0 + this.side] = GameCanvas.frameTick;
        return;
      }
      if ((GameCanvas.sideKeys[8 + this.side] & 0x60000) != 0 && (events & 0x10) != 0) {
        commands[2 + this.side] = 16;
        commands[6 + this.side] = 0;
        commands[4 + this.side] = 0;
        commands[0 + this.side] = GameCanvas.frameTick;
        return;
      }
      if (commands[2 + this.side] == 2) {
        if ((GameCanvas.sideKeys[18 + this.side] & 0x1010) != 0 && (events & 0x04) != 0) {
          commands[2 + this.side] = 4;
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) != 0) {
          // After three hold counts, a cross is chosen when there is a cross candidate, otherwise
          // a lofted charge.
          if (commands[4 + this.side] < 3) {
            commands[4 + this.side]++;
          } else if (GameState.candidates[this.side] != null && (events & 0x80) != 0) {
            commands[2 + this.side] = 128;
          } else if ((events & 0x40) != 0) {
            commands[2 + this.side] = 32;
            commands[6 + this.side] = 0;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
      } else if (commands[2 + this.side] == 32) {
        if ((GameCanvas.sideKeys[18 + this.side] & 0x1010) != 0 || commands[6 + this.side] >= 256) {
          commands[2 + this.side] = 64;
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
        if ((GameCanvas.sideKeys[0 + this.side] & 0x1010) != 0) {
          commands[6 + this.side] += 25;
          if (commands[6 + this.side] > 256) {
            commands[6 + this.side] = 256;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
          return;
        }
      } else if (((commands[2 + this.side] == 256))) {
        // Bit 0x80 of set 18, or a full charge, fires. While keys 0x1090 are down, each tick adds
        // 51 to the charge.
        if ((GameCanvas.sideKeys[18 + this.side] & 0x00080) != 0 || commands[6 + this.side] >= 0x100) {
          commands[2 + this.side] = 512;
          commands[0 + this.side] = GameCanvas.frameTick;
        } else if ((GameCanvas.sideKeys[0 + this.side] & 0x1090) != 0) {
          commands[6 + this.side] += 51;
          if (commands[6 + this.side] > 256) {
            commands[6 + this.side] = 256;
          }
          commands[0 + this.side] = GameCanvas.frameTick;
        }
        updateCounters();
      }
    }
  }

  /**
   * On a manual side, key set 12 held while the command is a pass starts a one-two run toward the
   * side's pass target.
   */
  private final void tryOneTwo() {
    if ((GameState.focusUnits[this.side] != this) || (commands[2 + this.side] != 4)) return;

    if ((GameState.autoTeam[this.side] == false)) {
      if ((GameCanvas.sideKeys[12 + this.side] & 0x1010) != 0) {
        startOneTwo(GameState.passTargets[this.side]);
      }
    }
  }

  /**
   * Shot aim counters: [8 + side] counts up and down keys and [10 + side] right and left. shoot
   * reads the sign of the first to aim 837 off the centre.
   */
  public final void updateCounters() {
    if ((GameCanvas.sideKeys[0 + this.side] & 0x701) != 0) {
      commands[8 + this.side]++;
    } else if ((GameCanvas.sideKeys[0 + this.side] & 0x1c002) != 0) {
      commands[8 + this.side]--;
    }

    if ((GameCanvas.sideKeys[0 + this.side] & Actor.keyRight) != 0) {
      commands[10 + this.side]++;
    } else if ((GameCanvas.sideKeys[0 + this.side] & Actor.keyLeft) != 0) {
      commands[10 + this.side]--;
    }
  }

	/**
	 * Runs the kick routine for the side's current command. A routine that returns true has
	 * already started the kick move, which later returns to state next.
	 */
	private final boolean handleCommand(int next)
	{
		if (GameState.focusUnits[side] != this) return false;
		int behaviorIndex = commands[2 + side];
		boolean acted = false;

		switch (behaviorIndex)
		{
			case 4:
				if (leadPass(GameState.passTargets[side], 0, 355, false, next)) {
					GameState.markStep(3);
					acted = true;
				}
				break;

			case 64:
				// Lob speed grows with the charge: 256 at 0 and 355 at 256.
				int maxSpeed = 256 + (commands[6 + side] * 99 >> 8);
				if (lob(950, maxSpeed, next)) {
					GameState.markStep(5);
					acted = true;
				}
				break;

			case 8:
				if (passAndGo(GameState.passTargets[side], false, next)) {
					acted = true;
				}
				break;

			case 512:
				if (shoot(next)) acted = true;
				break;

			case 16:
				if (throughBall(GameState.passTargets[side], false, next)) {
					GameState.markStep(4);
					acted = true;
				}
				break;

			case 128:
				if (cross(next)) {
					GameState.markStep(5);
					acted = true;
				}
				break;

			case 1024:
				if (tryFeint(next)) {
					// tryFeint already started move 21, so this call returns at once, because
					// action is 38 with the same move.
					startMove(38, 21, next);
					acted = true;
				}
				break;
		}

		if (acted) return true;
		// Behavior 1 is the value resetTeam stores, so a freshly reset unit still tries dribble.
		if (currentSpeed != 0 || commands[2 + side] == 1)
		{
			return dribble(next);
		}
		return false;
	}

	/**
	 * Pushes the ball on along the steering goal when it is at the feet, at a speed taken from the
	 * unit's pace or from the stick force.
	 */
	private boolean dribble(int next)
	{
		if (!canPlayBall() || (abilities & 4) == 0) return false;

		int dx;
		int dy;

		// With goalIsPoint set, the goal fields are an absolute point; otherwise they are already
		// an offset.
		if (this.goalIsPoint)
		{
			dx = this.goalX - this.posX;
			dy = this.goalY - this.posY;
		}
		else
		{
			dx = this.goalX;
			dy = this.goalY;
		}

		int dist;
		if ((dist = MathUtil.distance(dx, dy)) == 0) return false;

		int speedLimit;

		if ((GameCanvas.sideKeys[0 + this.side] & 0x01EF0F) != 0)
		{
			// Speed bands with a direction key: 97 or more pushes at 155, over 33 at 113, over 14
			// at 56, and anything slower gives 0, a stopped ball.
			if (this.currentSpeed >= 97)
				speedLimit = 155;
			else if (this.currentSpeed > 33)
				speedLimit = 113;
			else if (this.currentSpeed > 14)
				speedLimit = 56;
			else
				speedLimit = 0;
		}
		else if ((speedLimit = MathUtil.sqrt((GameState.groundFriction << 1) * this.currentSpeed * GameCanvas.sideKeys[4 + this.side])) < 33)
		{
			// Without a key the push is sqrt(2 * friction * speed * sideKeys[4 + side]), and below
			// 33 the ball is not touched.
			return false;
		}

		// This is an 8.8 scale, so (kickVelX, kickVelY) has length speedLimit. For example, speedLimit
		// 113 over dist 226 gives 128, which halves dx.
		int scale = (speedLimit << 8) / dist;
		this.kickVelX = (dx * scale >> 8);
		this.kickVelY = (dy * scale >> 8);
		this.kickVelZ = 0;

		// Nearby opponents whose strength tier is not above this unit's are knocked aside (move
		// 10) before the touch.
		this.repelOverlapping(17);
		ShipPhysics.kick(this, false);
		this.setAction(next, true);
		return true;
	}

	/**
	 * Resets side n's commands when no input has been recorded for 27 ticks.
	 */
	public static final void resetIfExpired(int n)
	{
		if (commands[n] + 27 <= GameCanvas.frameTick)
		{
			resetTeam(n);
		}
	}

	/**
	 * Command slot layout for side n: n holds the tick of the last input, n+2 the command, n+4 the
	 * hold count, n+6 the charge, and n+8 and n+10 the aim counters. The command returns to 1 and
	 * the focus timer to 0.
	 */
	public static final void resetTeam(int n)
	{
		commands[n + 2] = 1;
		commands[n + 6] = 0;
		commands[n + 4] = 0;
		commands[n] = GameCanvas.frameTick;
		commands[n + 8] = 0;
		commands[n + 10] = 0;
		GameState.focusTimers[n] = 0;
	}

	/**
	 * Plans a pass from this unit to (x, y) into the aim scratch. It returns 0 with a usable aim,
	 * 1 when isReachable rejects it, 2 when the heights make it impossible, 3 when only a speed
	 * above maxSpeed works (the caller then rescales), and 4 when the target is this spot.
	 */
	public final int computeApproach(int x, int y, int arrivalZ, int apexZ, int maxSpeed, boolean limitApproach)
	{
		int targetZ;
		boolean lowPass;
		int clampZ;

		aimX = x - posX;
		aimY = y - posY;
		if ((aimDist = MathUtil.distance(aimX, aimY)) == 0)
		{
			aimZ = (aimSpeed = 0);
			return 4;
		}

		// approachSpeed is the cosine between heading and target on the trig scale; isReachable
		// and the cone tests use it.
		approachSpeed = (aimX * MathUtil.cos(heading) + aimY * MathUtil.sin(heading)) / aimDist;
		targetZ = ShipPhysics.posZ;
		// A short pass with both ends low goes along the ground. For short passes with a low
		// arrival, the apex is replaced by the ball height plus 64.
		lowPass = (aimDist <= lowPassRange && targetZ <= 36 && arrivalZ <= 36);
		clampZ = aimDist <= lowPassRange && arrivalZ <= 36 ? targetZ + 64 : apexZ;

		if (lowPass)
		{
			// Beyond rollPassRange the ground pass gets a fixed lift of 42 and a trimmed speed.
			// Inside it the ball rolls at sqrt(2 * friction * d + 16384), so it still has 128, the
			// root of 16384, when it arrives.
			if (aimDist > rollPassRange)
			{
				int scale = (MathUtil.sqrt((GameState.groundFriction << 1) * aimDist + lowPassBias) - lowPassTrim << 8) / aimDist;
				aimX = (aimX * scale >> 8);
				aimY = (aimY * scale >> 8);
				aimZ = 42;
				aimSpeed = MathUtil.length3(aimX, aimY, aimZ);
			}
			else
			{
				int scale = ((aimSpeed = MathUtil.sqrt((GameState.groundFriction << 1) * aimDist + 16384)) << 8) / aimDist;
				aimX = (aimX * scale >> 8);
				aimY = (aimY * scale >> 8);
				aimZ = 0;
			}
		}
		else if (clampZ <= 36)
		{
			// With the apex this low, a ground-level target returns 3 with the raw offset as
			// velocity, which the caller scales to maxSpeed; any other target returns 2.
			if (targetZ <= 36 && arrivalZ <= 36)
			{
				if (limitApproach && !isReachable(maxSpeed))
				{
					return 1;
				}
				aimZ = 0;
				aimSpeed = aimDist;
				return 3;
			}
			return 2;
		}
		else if (clampZ < targetZ || clampZ < arrivalZ)
		{
			return 2;
		}
		else
		{
			// Loft: the square roots of the rise and fall heights, summed and scaled by distScale,
			// give the flight time. The horizontal offset divided by that time is the ground
			// velocity, and the rise root times scaleA is the vertical one.
			int factor = MathUtil.sqrt(clampZ - targetZ << 8)
			           + MathUtil.sqrt(clampZ - arrivalZ << 8);
			factor = factor * distScale >> 8;

			aimX = (aimX << 8) / factor;
			aimY = (aimY << 8) / factor;
			aimZ = (factor = MathUtil.sqrt(clampZ - targetZ << 8) * scaleA >> 8);
			aimSpeed = MathUtil.length3(aimX, aimY, aimZ);
			// Too fast returns 3 so the caller can scale the aim down to maxSpeed.
			if (aimSpeed > maxSpeed)
			{
				if (limitApproach && !isReachable(maxSpeed))
				{
					return 1;
				}
				return 3;
			}
		}

		if (limitApproach && !isReachable(aimSpeed))
		{
			return 1;
		}
		return 0;
	}

	// result is cached per tick for the last unit asked
	private final boolean canPlayBall()
	{
		boolean result;

		// A new tick restarts the cache. The same unit asking again this tick gets the stored
		// answer, while a different unit recomputes it and replaces the entry.
		if (reachTick != GameCanvas.frameTick)
		{
			reachTick = GameCanvas.frameTick;
		}
		else if (reachUnit == this)
		{
			return reachResult;
		}
		reachUnit = this;

		// No one may play the ball while a banner or labels are shown, and a held ball belongs
		// only to its holder.
		if (GameCanvas.bannerTimer != 0 || GameState.labels != null)
		{
			result = reachResult = false;
		}
		else if (ShipPhysics.holder != null)
		{
			if (ShipPhysics.holder == this)
			{
				result = reachResult = true;
			}
			else
			{
				result = reachResult = false;
			}
		}
		else if (dirX * ShipPhysics.velX + dirY * ShipPhysics.velY > 0)
		{
			// With the ball moving away, the radius is a fixed 646; otherwise it grows by 15 per
			// unit of ball speed, e.g. speed 10 gives 796.
			result = reachResult = distance <= 646;
		}
		else
		{
			result = reachResult = distance
					<= 646 + MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY) * 15;
		}

		return result;
	}

	/**
	 * Checks whether any opponent can reach the pass line before the ball arrives, using the
	 * current aim scratch. tolerance is extra distance, converted at 111 per tick.
	 */
	public final boolean isPathClear(int tolerance)
	{
		// timeScaled is the ball's travel time in ticks. 12321 is 111 squared, 26640 is 111 * 240
		// and 57600 is 240 squared, so each opponent is treated as a reach of 240 that grows by
		// 111 per tick.
		int timeScaled = aimDist / aimSpeed;
		int speed2 = aimSpeed * aimSpeed - 12321 >> 8;

		int i = 11 - slot;
		int end = i + 11;
		for (; i != end; i++)
		{
			Actor unit;
			if (((unit = GameState.sprites[i]).offPitch)) continue;

			int dx = unit.posX - posX;
			int dy = unit.posY - posY;
			int dot;
			if ((dot = (dx * aimX + dy * aimY + 26640) >> 8) >= 0 || speed2 <= 0)
			{
				int square = (dx * dx + dy * dy) - 57600 >> 8;

				int t;
				if (speed2 == 0)
				{
					if (dot == 0) continue;
					t = square / (dot << 1);
				}
				else
				{
					int det;
					if ((det = dot * dot - speed2 * square) < 0) continue;
					t = (dot - MathUtil.sqrt(det)) / speed2;
				}

				// The pass fails when the first contact time t comes before arrival plus
				// tolerance/111 ticks; tolerance 1024 covers about 9 ticks after arrival.
				if ((t - timeScaled) * 111 < tolerance)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Decides whether a pass of the given length can be played off the current heading. Under 170
	 * it always can. Otherwise approachSpeed must reach a cosine threshold that tightens from
	 * cos(80) at 213 to cos(32) at 355, so a distance of 284 needs the midpoint.
	 */
	private static boolean isReachable(int distance)
	{
		return distance < 170
			|| approachSpeed >= (distance > 355
				? coneThreshold
				: distance <= 213
					? baseThreshold
					: baseThreshold + ((distance - 213) * speedSlope >> 8)
			);
	}

	/**
	 * Maps the aim scratch to a kick move for the current state and ball, may trim aimSpeed so the
	 * touch is playable, and nudges the unit toward the contact point. It then copies the aim into
	 * kickVel and starts the move in state 38. false means no move fits.
	 */
	private final boolean chooseKick(int next)
	{
		int dotX;
		int dotY;
		int actionIndex;

		dotX = MathUtil.cos(heading);
		dotY = MathUtil.sin(heading);

		switch (action)
		{
			// Throw-ins use move 27. Set pieces held in 35 or 10 use move 12 for a soft low kick
			// and move 11 otherwise.
			case 5: case 25:
				actionIndex = 27;
				break;

			case 35: case 10:
				if ((aimSpeed <= 355 && aimZ <= 42))
				{
					actionIndex = 12;
				}
				else
				{
					actionIndex = 11;
				}
				break;

			default:
			{
				boolean found = false;
				// The empty branches leave found false. Move 18 is only tried near a goal (|x| at
				// least 9216 and |y| within 5161), aiming the way the unit faces mostly along x,
				// with the ball not coming mostly head-on.
				if ((posX > -9216 && posX < 9216) || (posY > 5161 || posY < -5161))
				{
				}
				else if (((dotX >= 0) ^ (aimX > 0)) || MathUtil.abs(dotY) >= MathUtil.abs(dotX << 1))
				{
				}
				else if (((dotX >= 0) ^ (ShipPhysics.velX > 0)) && MathUtil.abs(ShipPhysics.velY) <= MathUtil.abs(ShipPhysics.velX))
				{
				}
				else if (animator.isValid(28))
				{
					ShipPhysics.predict(4);
					int ballDx = ShipPhysics.nextX - posX;
					int ballDy = ShipPhysics.nextY - posY;
					int ballDist;

					if ((ballDist = MathUtil.distance(ballDx, ballDy)) >= 240 && !((ballDx >= 0) ^ (aimX > 0))
						&& MathUtil.abs(ballDy) < MathUtil.abs(ballDx << 1))
					{
						boolean hit = false;
						// 21248 is 83 * 256, so each step is 83 long. The search starts 4 plus
						// 740/256 steps out and walks the ball's predicted positions from step 4.
						int scale = 21248 / ballDist;
						int stepX = ballDx * scale >> 8;
						int stepY = ballDy * scale >> 8;
						int vecStartX = posX + (stepX << 2) + (stepX * 740 >> 8);
						int vecStartY = posY + (stepY << 2) + (stepY * 740 >> 8);

						// walk the predicted path and look for a reachable height
						for (int i = 4; i < 8; i++)
						{
							if (MathUtil.distance(ShipPhysics.nextX - vecStartX, ShipPhysics.nextY - vecStartY) <= 160)
							{
								if (i < 6)
								{
									// The first two probes need the ball at 312..405 high, later
									// ones at 140..312.
									if (ShipPhysics.nextZ >= 312 && ShipPhysics.nextZ <= 405)
									{
										hit = true;
										break;
									}
								}
								else if (ShipPhysics.nextZ >= 140 && ShipPhysics.nextZ <= 312)
								{
									hit = true;
									break;
								}
							}
							if (i < 8)
							{
								ShipPhysics.predict(i + 1);
								vecStartX += stepX;
								vecStartY += stepY;
							}
						}

						if (hit)
						{
							// The kick speed is capped at the ball's current speed plus 142,
							// scaling all three aim components together.
							int step = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ) + 142;
							if (aimSpeed > step)
							{
								int factor = (step << 8) / aimSpeed;
								aimX = (aimX * factor >> 8);
								aimY = (aimY * factor >> 8);
								aimZ = (aimZ * factor >> 8);
								aimSpeed = step;
							}
							found = true;
						}
					}
				}
				if (found)
				{
					actionIndex = 18;
					break;
				}

				boolean highShot = false;
				// Move 20 needs |x| over 4480, stats[0] + stats[1] of 28 or more, a fast aim
				// against the x direction the unit faces, and the ball 405..468 high six steps
				// ahead.
				if ((posX > -4480 && posX < 4480) || !animator.isValid(36))
				{
				}
				else if (stats[0] + stats[1] >= 28 && aimSpeed > 355 && !((dotX >= 0) ^ (aimX < 0)))
				{
					ShipPhysics.predict(6);
					highShot = ShipPhysics.nextZ >= 405 && ShipPhysics.nextZ <= 468;
				}

				int tier;
				if (highShot)
				{
					tier = 6;
					actionIndex = 20;
				}
				else
				{
					boolean tidied = false;
					// Moves 16 and 17 meet a ball coming toward the facing, 405..468 or 468..530
					// high three steps ahead. The speed is trimmed to the ball speed plus 71 or
					// 142, at most 355.
					if (animator.isValid(25) && animator.isValid(26)
						&& (dotX * ShipPhysics.velX + dotY * ShipPhysics.velY) <= 0)
					{
						ShipPhysics.predict(3);
						if (ShipPhysics.nextZ >= 405 && ShipPhysics.nextZ <= 468)
						{
							int yFactor_ = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ);
							// The margin is 71 when the heading agrees with kickVelX and lies mostly
							// along x, otherwise 142; the result is capped at 355 below.
							if (!((dotX >= 0) ^ (kickVelX < 0)) && MathUtil.abs(dotY) < MathUtil.abs(dotX << 1))
								yFactor_ += 71;
							else
								yFactor_ += 142;
							if (yFactor_ > 355)
							{
								yFactor_ = 355;
							}
							if (aimSpeed > yFactor_)
							{
								int yFactor = (yFactor_ << 8) / aimSpeed;
								aimX = (aimX * yFactor >> 8);
								aimY = (aimY * yFactor >> 8);
								aimZ = (aimZ * yFactor >> 8);
								aimSpeed = yFactor_;
							}
							tidied = true;
						}
					}
					if (tidied)
					{
						tier = 3;
						actionIndex = 16;
					}
					else
					{
						if (animator.isValid(24) && animator.isValid(27)
							&& (dotX * ShipPhysics.velX + dotY * ShipPhysics.velY) <= 0)
						{
							ShipPhysics.predict(3);
							if (ShipPhysics.nextZ >= 468 && ShipPhysics.nextZ <= 530)
							{
								int yFactor_ = MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ);
								if (!((dotX >= 0) ^ (kickVelX < 0)) && MathUtil.abs(dotY) < MathUtil.abs(dotX << 1))
									yFactor_ += 71;
								else
									yFactor_ += 142;
								if (yFactor_ > 355)
								{
									yFactor_ = 355;
								}
								if (aimSpeed > yFactor_)
								{
									int yFactor = (yFactor_ << 8) / aimSpeed;
									aimX = (aimX * yFactor >> 8);
									aimY = (aimY * yFactor >> 8);
									aimZ = (aimZ * yFactor >> 8);
									aimSpeed = yFactor_;
								}
								tidied = true;
							}
						}
						if (tidied)
						{
							tier = 3;
							actionIndex = 17;
						}
						else
						{
							// Move 19 takes a fast aim along the facing with the ball 140..312
							// high three steps ahead.
							if (aimSpeed > 355 && !((dotX >= 0) ^ (aimX > 0)) && animator.isValid(35))
							{
								ShipPhysics.predict(3);
								tidied = ShipPhysics.nextZ >= 140 && ShipPhysics.nextZ <= 312;
							}
							if (tidied)
							{
								tier = 3;
								actionIndex = 19;
							}
							else
							{
								// For a lofted aim the cones around the heading decide: ahead
								// picks 7 or 5, behind refuses, and a slow aim with the heading
								// mostly along x picks 8, else 6. Ground aims pick 9 when running
								// over 33, else 15.
								if (aimZ > 42)
								{
									int yaw = aimX * dotX + aimY * dotY;
									int targetDist = MathUtil.distance(aimX, aimY);

									if (yaw > targetDist * coneThreshold)
									{
										if (aimSpeed < 355 && animator.isValid(19))
										{
											tier = 4;
											actionIndex = 7;
										}
										else if (animator.isValid(11))
										{
											tier = 3;
											actionIndex = 5;
										}
										else
										{
											return false;
										}
									}
									else if (yaw < -targetDist * coneThreshold)
									{
										return false;
									}
									else if (aimSpeed < 355 && MathUtil.abs(dotY) < MathUtil.abs(dotX >> 1) && animator.isValid(20) && animator.isValid(21))
									{
										tier = 5;
										actionIndex = 8;
									}
									else if (animator.isValid(17) && animator.isValid(18))
									{
										tier = 4;
										actionIndex = 6;
									}
									else return false;
								}
								else if (currentSpeed > 33 && animator.isValid(10))
								{
									tier = 1;
									actionIndex = 9;
								}
								else if (animator.isValid(9))
								{
									tier = 1;
									actionIndex = 15;
								}
								else return false;

								// tier is how many steps ahead the contact happens. A ball above
								// 140 at that step is refused.
								ShipPhysics.predict(tier);

								if (ShipPhysics.nextZ > 140)
								{
									return false;
								}
							}
						}
					}
				}

				int posVecX = posX;
				int posVecY = posY;

				// offset by the animation's travel, rotated into the heading
				if (actionIndex <= 13)
				{
					int sumDotX = 0;
					int sumDotY = 0;

					short[][] frameRows = motionOffsets[actionIndex];

					for (int i = 0; i < tier; i++)
					{
						sumDotX += frameRows[i][0];
						sumDotY += frameRows[i][1];
					}
					posVecX += (dotX * sumDotX - dotY * sumDotY >> 8);
					posVecY += (dotY * sumDotX + dotX * sumDotY >> 8);
				}

				int safeX = ShipPhysics.nextX - posVecX;
				int safeY = ShipPhysics.nextY - posVecY;

				// The contact must come within 120 behind the facing or 240 ahead. Up to 150
				// beyond that, the unit is moved so it ends 20 inside: 300 away with threshold 240
				// moves it about 80 toward the ball.
				int threshold = (safeX * dotX + safeY * dotY < 0) ? 120 : 240;

				int safeDist;
				if ((safeDist = MathUtil.distance(safeX, safeY)) > threshold - 20)
				{
					if (safeDist > threshold + 150)
					{
						return false;
					}
					else
					{
						int scale = ((safeDist - threshold + 20) << 8) / safeDist;
						posX += safeX * scale >> 8;
						posY += safeY * scale >> 8;

						// The jump changes the ball vector and ability bits, so they are rebuilt.
						updateTargetVector();
					}
				}
				break;
			}
		}

		kickVelX = aimX;
		kickVelY = aimY;
		kickVelZ = aimZ;
		startMove(38, actionIndex, next);
		return true;
	}

	/**
	 * Scans teammates in rankedUnits order for one whose lead point can take a pass. With
	 * onlyBetterPlaced the scan stops at this unit and skips keepers. The first clear candidate
	 * that qualifies is returned; otherwise the best stored one is returned with its aim put back.
	 */
	public final Actor findOpenTarget(int apexZ, int maxSpeed, boolean onlyBetterPlaced, boolean limitApproach)
	{
		Actor bestTarget;
		int bestDistSq;
		boolean bestClear;

		// 8388607 is 2^23 - 1, the sentinel for no distance yet.
		bestDistSq = 8388607;

		int saveBestAx = 0;
		int saveBestAy = 0;
		int saveBestAz = 0;
		int saveBestAs = 0;

		bestTarget = null;
		bestClear = false;

		byte[] array = GameState.rankedUnits[side];
		int j;
		// An off-pitch unit ends the scan, so nothing after it in the order is considered. With
		// onlyBetterPlaced, reaching this actor also ends the scan.
		for (int i = 0; i < 11; i++)
		{
			Actor mate;

			j = array[i];
			if ((mate = GameState.sprites[j]) == this)
			{
				if (onlyBetterPlaced)
					break;
				continue;
			}
			else if (mate.offPitch)
			{
				break;
			}
			else if (mate.action == 29)
			{
				continue;
			}
			else if (onlyBetterPlaced && (mate.flags & 1) != 0)
			{
				continue;
			}
			else if (mate.leadX > 13440 || mate.leadX < -13440)
			{
				// Units whose lead point is off the pitch are ignored.
				continue;
			}
			else if (mate.leadY > 8704 || mate.leadY < -8704)
			{
				continue;
			}

			int result;
			if ((result = computeApproach(mate.leadX, mate.leadY, 0, apexZ, maxSpeed, limitApproach)) == 0)
			{
				boolean clear;
				// The first clear candidate that also meets the speed rule, or any clear candidate
				// with onlyBetterPlaced, wins immediately.
				if ((clear = isPathClear(1024)) && (onlyBetterPlaced || approachSpeed > targetSpeedLimit))
				{
					return mate;
				}
				else if (!bestClear && (clear || !onlyBetterPlaced && aimDist < bestDistSq))
				{
					// Without onlyBetterPlaced, a clear candidate replaces a blocked one and the
					// nearest wins among blocked ones. Once a clear one is stored it is never
					// replaced. With onlyBetterPlaced every clear candidate has already returned
					// above.
					bestTarget = mate;
					bestDistSq = aimDist;
					bestClear = clear;
					saveBestAx = aimX;
					saveBestAy = aimY;
					saveBestAz = aimZ;
					saveBestAs = aimSpeed;
				}
			}
			else if (result == 3)
			{
				// A candidate that needs too much speed is kept, scaled to maxSpeed, only while no
				// clear one is stored and onlyBetterPlaced is off.
				if (!bestClear && !onlyBetterPlaced && aimDist < bestDistSq)
				{
					bestTarget = mate;
					bestDistSq = aimDist;
					j = (maxSpeed << 8) / aimSpeed;
					saveBestAx = (aimX * j >> 8);
					saveBestAy = (aimY * j >> 8);
					saveBestAz = (aimZ * j >> 8);
					saveBestAs = maxSpeed;
				}
			}
		}

		if (bestTarget != null)
		{
			// The scratch now holds the last candidate's aim, so the winner's saved aim is put
			// back.
			aimX = saveBestAx;
			aimY = saveBestAy;
			aimZ = saveBestAz;
			aimSpeed = saveBestAs;
		}

		return bestTarget;
	}

	/**
	 * Kick-off pass with a fixed velocity and no lift; chooseKick sends the unit to state 24
	 * afterwards.
	 */
	private final boolean launchBall(int ax, int ay)
	{
		if (!canPlayBall()
				? false
				: true)
		{
			aimSpeed = MathUtil.length3(aimX = ax, aimY = ay, (aimZ = 0));
			return chooseKick(24);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Kicks straight along the heading at moveSpeed, lifted just enough to reach targetZ.
	 */
	private final boolean kickAlongHeading(int targetZ, int moveSpeed, int next)
	{
		if (!canPlayBall()
				? false
				: true)
		{
			int radialSpeed;
			if (targetZ <= ShipPhysics.posZ)
			{
				radialSpeed = moveSpeed;
				aimZ = 0;
			}
			else
			{
				// deltaZ is 16 times the rise, so aimZ is sqrt(16 * rise) and the horizontal part
				// takes the rest of moveSpeed. A rise of 200 gives aimZ of about 56.
				int deltaZ = (targetZ - ShipPhysics.posZ << 3) << 1;
				radialSpeed = MathUtil.sqrt(moveSpeed * moveSpeed - deltaZ);
				aimZ = MathUtil.sqrt(deltaZ);
			}

			aimX = radialSpeed * MathUtil.cos(heading) >> 8;
			aimY = radialSpeed * MathUtil.sin(heading) >> 8;
			aimSpeed = moveSpeed;

			return chooseKick(next);
		}
		else
		{
			return false;
		}
	}

    /**
     * Lofts the ball into the best grid cell in range and inside a cone of the heading. Keepers
     * lob high and hard, a ball above 405 gets a softer arc, and others a middle one.
     */
    private final boolean loftBall(int mode, boolean eager) {
        if (!this.canPlayBall()) {
            return false;
        }
        int apexHeight;
        int launchSpeed;
        if ((this.flags & 1) != 0) {
            apexHeight = 2000;
            launchSpeed = 512;
        } else if (ShipPhysics.posZ > 405) {
            apexHeight = 950;
            launchSpeed = 256;
        } else {
            apexHeight = 1100;
            launchSpeed = 355;
        }
        int riseTime = MathUtil.sqrt(apexHeight - ShipPhysics.posZ << 8);
        // Flight time from the rise and the fall to height 467, as computeApproach works it.
        // maxDist is how far the horizontal speed carries in that time.
        int flightTime = (riseTime + MathUtil.sqrt(apexHeight - 467 << 8)) * distScale >> 8;
        int vertical = riseTime * scaleA >> 8;
        int horizontal = MathUtil.sqrt(launchSpeed * launchSpeed - vertical * vertical);
        int maxDist = flightTime * horizontal >> 8;
        short lowerBound;
        short upperBound;
        short bestColumn;
        int skipCellA;
        int skipCellB;
        if (this.side == 0) {
            lowerBound = -32767;
            upperBound = -32767;
            bestColumn = -32767;
            skipCellA = 225;
            skipCellB = 257;
        } else {
            lowerBound = 32767;
            upperBound = 32767;
            bestColumn = 32767;
            skipCellA = 254;
            skipCellB = 286;
        }
        int bestDx = 0;
        int bestDy = 0;
        int bestDist = 0;
        int cosAngle = MathUtil.cos(this.heading);
        int sinAngle = MathUtil.sin(this.heading);
        for (int cell = 32; cell < 480; cell++) {
            short column;
            // Edge columns 0 and 31 and two further cells per side are skipped.
            if (cell != skipCellA && cell != skipCellB && (column = (short) (cell & 0x1f)) != 0 && column != 31) {
                short height = (short) (GameState.cellValues[cell] + 512);
                // The bounds start at the extreme value, so the first cell within reach and cone
                // always qualifies. Later picks must beat the margins set below.
                if (this.side == 0 && (column >= bestColumn && height > lowerBound || column <= bestColumn && height > upperBound)
                        || this.side == 1 && (column <= bestColumn && height < upperBound || column >= bestColumn && height < lowerBound)) {
                    GameState.setCellPosition(cell);
                    int dx = GameState.cellX - this.posX;
                    int dy = GameState.cellY - this.posY;
                    int dist;
                    if ((dist = MathUtil.distance(dx, dy)) < maxDist) {
                        int spread;
                        if (eager) {
                            spread = narrowSpread;
                        } else {
                            spread = baseThreshold;
                        }
                        if (dx * cosAngle + dy * sinAngle > dist * spread) {
                            // A chosen cell sets margins: a later cell must beat three quarters of
                            // its value on one column side, or four thirds on the other.
                            lowerBound = (short) (height * 3 / 4);
                            upperBound = (short) ((height << 2) / 3);
                            bestColumn = column;
                            bestDx = dx;
                            bestDy = dy;
                            bestDist = dist;
                        }
                    }
                }
            }
        }
        if (bestDist == 0) {
            return false;
        }
        // eager uses the straight vector to the cell. Otherwise a computeApproach result of 0 is
        // kept as is, and only a failure falls back to the straight vector.
        if (eager || this.computeApproach(this.posX + bestDx, this.posY + bestDy, 468, apexHeight, launchSpeed, false) != 0) {
            int scale = (horizontal << 8) / bestDist;
            aimX = bestDx * scale >> 8;
            aimY = bestDy * scale >> 8;
            aimZ = vertical;
            aimSpeed = launchSpeed;
        }
        return this.chooseKick(mode);
    }

    private final boolean trapBall(int mode) {
        // Needs ability bit 4 and a ball planar speed of at most 256. The kick velocity is cleared
        // before following.
        if ((this.abilities & 4) != 0 && MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY) <= 256) {
            this.cruiseSpeed = 0;
            this.kickVelX = this.kickVelY = this.kickVelZ = 0;
            ShipPhysics.kick(this, false);
            this.setAction(mode, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Result 0 uses the computed approach, and result 3 rescales it. Any other result, or no
     * usable target, falls back to kickAlongHeading(0, 256). strict refuses every fallback and needs a
     * clear path of 1024.
     */
    private final boolean leadPass(Actor target, int apexZ, int maxSpeed, boolean strict, int mode) {
        if (!this.canPlayBall()) {
            return false;
        } else if (target != null && target != this) {
            int result;
            // The pass goes to the target's lead point with computeApproach limiting it by
            // isReachable, so a target out of the heading cone gives 1.
            if ((result = this.computeApproach(target.leadX, target.leadY, 0, apexZ, maxSpeed, true)) == 0) {
                return strict && !this.isPathClear(1024) ? false : this.chooseKick(mode);
            } else if (strict) {
                return false;
            } else {
                if (result == 3) {
                    // Each aim component is scaled to maxSpeed: maxSpeed 256 over aimSpeed 512
                    // gives 128 and halves them.
                    int scale = (maxSpeed << 8) / aimSpeed;
                    aimX = aimX * scale >> 8;
                    aimY = aimY * scale >> 8;
                    aimZ = aimZ * scale >> 8;
                    aimSpeed = maxSpeed;
                    return this.chooseKick(mode);
                } else {
                    return this.kickAlongHeading(0, 256, mode);
                }
            }
        } else {
            return strict ? false : this.kickAlongHeading(0, 256, mode);
        }
    }

    /**
     * Searches a 3 by 5 grid ahead of the target for the spot where opponents would arrive latest
     * compared with the ball and the runner.
     */
    private final boolean throughBall(Actor target, boolean strict, int mode) {
        if (!this.canPlayBall()) {
            return false;
        }
        int targetX;
        int targetY;
        if (target != null && target != this) {
            targetX = target.posX;
            targetY = target.posY;
        } else {
            if (strict) {
                return false;
            }
            targetX = this.posX;
            targetY = this.posY;
        }
        int candX;
        if (this.side == 0) {
            // Columns start 1792 ahead of the target and step 768 further. Rows start 1536 above
            // it and step down 768. Points are clamped to x 11904 and |y| 7168.
            candX = targetX + 1792;
        } else {
            candX = targetX - 1792;
        }
        int startY = targetY + 1536;
        int bestX = 0;
        int bestY = 0;
        int bestScore = -8388607;
        // Try a 3x5 grid of points ahead of the target and keep the safest reachable one
        for (int row = 0; row < 3; row++) {
            int candY = startY;
            for (int col = 0; col < 5; col++) {
                if (this.side == 0 && candX > 11904) {
                    candX = 11904;
                } else if (this.side == 1 && candX < -11904) {
                    candX = -11904;
                }
                if (candY > 7168) {
                    candY = 7168;
                } else if (candY < -7168) {
                    candY = -7168;
                }
                int ownDist = MathUtil.distance(candX - this.posX, candY - this.posY);
                int targetDist = MathUtil.distance(candX - targetX, candY - targetY);
                // Only spots nearer the target than the passer, and reachable at speed 256, are
                // scored.
                if (ownDist > targetDist && this.computeApproach(candX, candY, 0, 0, 256, true) == 0) {
                    int pointY = candY;
                    int pointX = candX;
                    Actor self = this;
                    int margin = 8388607;
                    int accel = aimSpeed * aimSpeed - 12321 >> 8;
                    int unitIndex;
                    int unitEnd = (unitIndex = 11 - self.slot) + 11;
                    for (; unitIndex != unitEnd; unitIndex++) {
                        Actor other;
                        if (!(other = GameState.sprites[unitIndex]).offPitch) {
                            int reachTime;
                            // margin is the earliest time any opponent gets there, either by
                            // running at 111 or by cutting the pass as in isPathClear.
                            if ((reachTime = MathUtil.distance(pointX - other.posX, pointY - other.posY) / 111) < margin) {
                                margin = reachTime;
                            }
                            int dx = other.posX - self.posX;
                            int dy = other.posY - self.posY;
                            int projection;
                            if ((projection = dx * aimX + dy * aimY + 26640 >> 8) >= 0 || accel <= 0) {
                                int distSq = dx * dx + dy * dy - 57600 >> 8;
                                int hitTime;
                                if (accel == 0) {
                                    if (projection == 0) {
                                        continue;
                                    }
                                    hitTime = distSq / (projection << 1);
                                } else {
                                    int discriminant;
                                    if ((discriminant = projection * projection - accel * distSq) < 0) {
                                        continue;
                                    }
                                    hitTime = (projection - MathUtil.sqrt(discriminant)) / accel;
                                }
                                if (hitTime > 0 && hitTime < margin) {
                                    margin = hitTime;
                                }
                            }
                        }
                    }
                    int score;
                    // score is that margin minus the later of the runner's time at 83 and the
                    // ball's time. With >=, ties go to later grid points.
                    if ((score = margin - MathUtil.max(targetDist / 83, aimDist / aimSpeed)) >= bestScore) {
                        bestScore = score;
                        bestX = candX;
                        bestY = candY;
                    }
                }
                candY -= 768;
            }
            if (this.side == 0) {
                candX += 768;
            } else {
                candX -= 768;
            }
        }
        // A strict caller needs a positive score.
        if (strict && bestScore <= 0) {
            return false;
        }
        if (bestScore != -8388607) {
            int result;
            if ((result = this.computeApproach(bestX, bestY, 0, 0, 256, true)) == 0) {
                if (!this.chooseKick(mode)) {
                    return false;
                }
                // A successful through ball makes the target the runner toward the chosen spot.
                if (target != null) {
                    runPoint[0] = bestX;
                    runPoint[1] = bestY;
                    runner = target;
                }
                return true;
            }
            if (strict) {
                return false;
            }
            if (result == 3) {
                // 65536 is 256 << 8, which scales the aim to speed 256.
                int scale = 65536 / aimSpeed;
                aimX = aimX * scale >> 8;
                aimY = aimY * scale >> 8;
                aimZ = aimZ * scale >> 8;
                aimSpeed = 256;
                return this.chooseKick(mode);
            }
        }
        // With no usable spot, a lead pass at 256 is tried instead.
        return this.leadPass(target, 0, 256, strict, mode);
    }

    private final boolean passToOpenMate(int apexZ, int maxSpeed, int kind, int mode) {
        if (!this.canPlayBall()) {
            return false;
        } else {
            // kind 2 restricts the search to better-placed teammates. Only kind 0 falls back to a
            // kick along the heading.
            if (this.findOpenTarget(apexZ, maxSpeed, kind == 2, true) != null) {
                return this.chooseKick(mode);
            } else {
                return kind != 0 ? false : this.kickAlongHeading(0, 256, mode);
            }
        }
    }

    private final boolean cross(int mode) {
        if (!this.canPlayBall()) {
            return false;
        }
        int result;
        if (GameState.candidates[this.side] != null && GameState.candidates[this.side] != this) {
            // Crosses to the side's candidate, or to a point 10624 along x, with apex 900, arrival
            // height 467 and a speed cap of 398.
            result = this.computeApproach(GameState.candidates[this.side].leadX,
                    GameState.candidates[this.side].leadY, 467, 900, 398, false);
        } else {
            int goalX;
            if (this.side == 0) {
                goalX = 10624;
            } else {
                goalX = -10624;
            }
            result = this.computeApproach(goalX, 0, 467, 900, 398, false);
        }
        if (result == 3) {
            // 101888 is 398 * 256, which scales the aim to the cap 398.
            int scale = 101888 / aimSpeed;
            aimX = aimX * scale >> 8;
            aimY = aimY * scale >> 8;
            aimZ = aimZ * scale >> 8;
            aimSpeed = 398;
        } else if (approachSpeed < -coneThreshold && GameState.focusUnits[this.side] == this) {
            // With the target behind the heading cone, the focused unit crosses along its heading
            // instead.
            return this.kickAlongHeading(900, 398, mode);
        }
        return this.chooseKick(mode);
    }

    private final boolean lob(int apexHeight, int launchSpeed, int mode) {
        if (!this.canPlayBall()) {
            return false;
        }
        int riseTime = MathUtil.sqrt(apexHeight - ShipPhysics.posZ << 8);
        // The same flight-time formula as loftBall, landing at 468. passDist is the range the lob
        // will cover.
        int flightTime = (riseTime + MathUtil.sqrt(apexHeight - 468 << 8)) * distScale >> 8;
        aimZ = riseTime * scaleA >> 8;
        aimSpeed = launchSpeed;
        int horizontal = MathUtil.sqrt(launchSpeed * launchSpeed - aimZ * aimZ);
        int passDist = flightTime * horizontal >> 8;
        int cosAngle = MathUtil.cos(this.heading);
        int sinAngle = MathUtil.sin(this.heading);
        byte[] order = GameState.rankedUnits[this.side];
        Actor mate;
        // The loop ends at the first off-pitch entry of the order table, so entries after it are not
        // examined.
        for (int i = 0; i < 11 && !(mate = GameState.sprites[order[i]]).offPitch; i++) {
            aimX = mate.posX - this.posX;
            aimY = mate.posY - this.posY;
            // The first ranked teammate whose distance matches passDist within 512 and who is
            // inside the cos(32) cone gets the lob. Otherwise the lob goes straight ahead.
            if ((aimDist = MathUtil.distance(aimX, aimY)) != 0 && MathUtil.abs(aimDist - passDist) <= 512
                    && aimX * cosAngle + aimY * sinAngle >= aimDist * coneThreshold) {
                int scale;
                aimX = (scale = (horizontal << 8) / aimDist) * aimX >> 8;
                aimY = scale * aimY >> 8;
                return this.chooseKick(mode);
            }
        }
        aimX = horizontal * cosAngle >> 8;
        aimY = horizontal * sinAngle >> 8;
        return this.chooseKick(mode);
    }

    private final boolean passAndGo(Actor target, boolean strict, int mode) {
        // Off the active slot and while not active, pursuing needs a stat roll.
        if (this.side != GameCanvas.playerIndex && !GameCanvas.twoPlayer && !this.passesStatRoll(0)) {
            return false;
        } else if (!this.canPlayBall()) {
            return false;
        }
        if (target != null && target != this) {
            int result;
            if ((result = this.computeApproach(target.leadX, target.leadY, 0, 0, 355, true)) == 0) {
                if (strict && !this.isPathClear(1024) || !this.chooseKick(mode)) {
                    return false;
                }
                this.startOneTwo(target);
                return true;
            }
            if (strict) {
                return false;
            }
            if (result == 3) {
                // 90880 is 355 * 256, which scales the aim to 355.
                int scale = 90880 / aimSpeed;
                aimX = aimX * scale >> 8;
                aimY = aimY * scale >> 8;
                aimZ = aimZ * scale >> 8;
                aimSpeed = 355;
                return this.chooseKick(mode);
            }
        }
        if (strict) {
            return false;
        }
        return this.kickAlongHeading(0, 256, mode);
    }

    /**
     * Stores a run-to point for followPath: 3840 ahead in this side's direction, capped at
     * GameState.counters[side]. oneTwoPlayer and runner both become this actor.
     */
    private final boolean startOneTwo(Actor target) {
        if (target != null && target != this) {
            this.oneTwoPlayer = this;
            if (this.side == 0) {
                this.runPoint[0] = this.posX + 3840;
                if (this.runPoint[0] > GameState.offsideLines[this.side]) {
                    this.runPoint[0] = GameState.offsideLines[this.side];
                }
            } else if (this.side == 1) {
                this.runPoint[0] = this.posX - 3840;
                if (this.runPoint[0] < GameState.offsideLines[this.side]) {
                    this.runPoint[0] = GameState.offsideLines[this.side];
                }
            }

            // The run ends 2560 from the target in y, on this actor's side of it, clamped to |y|
            // 8704.
            if (target.posY - this.posY >= 0) {
                this.runPoint[1] = target.posY - 2560;
            } else {
                this.runPoint[1] = target.posY + 2560;
            }

            if (this.runPoint[1] > 8704) {
                this.runPoint[1] = 8704;
            } else if (this.runPoint[1] < -8704) {
                this.runPoint[1] = -8704;
            }

            this.runner = this;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when oneTwoPlayer is a teammate other than this actor. After a failed approach, the
     * actor is sent to the candidate point or the ball, and false is still returned.
     */
    private final boolean returnOneTwo() {
        if (this.oneTwoPlayer != null && this.oneTwoPlayer.side == this.side && this.oneTwoPlayer != this) {
            if (this.throughBall(this.oneTwoPlayer, false, 16)) {
                this.oneTwoPlayer = null;
                return true;
            }

            this.cruiseSpeed = 111;
            if (GameState.bestTargets[this.side] == this) {
                this.setGoal(GameState.pathScores[this.side][0], GameState.pathScores[this.side][1],
                        true, true);
            } else {
                this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, true);
            }
        }

        return false;
    }

    /**
     * Keeps steering toward runPoint until within 1024, or until the ball moves away from it
     * while oneTwoPlayer is null. runner is then cleared, so the point is used no more.
     */
    private final boolean followPath() {
        if (runner == this) {
            if (MathUtil.distance(runPoint[0] - this.posX, runPoint[1] - this.posY) >= 1024) {
                int dx = runPoint[0] - ShipPhysics.posX;
                int dy = runPoint[1] - ShipPhysics.posY;
                if (dx * ShipPhysics.velX + dy * ShipPhysics.velY >= 0 || oneTwoPlayer != null) {
                    this.setGoal(runPoint[0], runPoint[1], true, false);
                    this.cruiseSpeed = 111;
                    this.forceOn = 1;
                    return true;
                }
            }

            runner = null;
        }

        return false;
    }

    private final boolean passTo(Actor target, boolean strict, int mode) {
        if (!this.canPlayBall()) {
            return false;
        }
        if (target != null) {
            // A named target gets a throw with apex 528 and speed 199 at its current position, not
            // its lead point. Every kick here returns to state 29 whatever mode is.
            if (this.computeApproach(target.posX, target.posY, 202, 528, 199, true) == 0) {
                return strict && !this.isPathClear(1024) ? false : this.chooseKick(29);
            }
        } else {
            byte[] order = GameState.rankedUnits[this.side];
            Actor mate;
            // Without a target, the first ranked teammate on the pitch that can be reached wins.
            for (int i = 0; i < 11 && !(mate = GameState.sprites[order[i]]).offPitch; i++) {
                if (mate.leadX <= 13440 && mate.leadX >= -13440 && mate != this
                        && this.computeApproach(mate.posX, mate.posY, 202, 528, 199, true) == 0
                        && (!strict || this.isPathClear(1024))) {
                    return this.chooseKick(29);
                }
            }
        }
        if (strict) {
            return false;
        }
        return this.kickAlongHeading(528, 199, 29);
    }

    private final boolean shoot(int mode) {
        if (!this.canPlayBall()) {
            return false;
        }
        int goalX = 13440;
        if (this.side == 1) {
            goalX = -13440;
        }
        // On difficulty 0 with no aim key pressed, the vertical aim is picked at random.
        if (GameState.difficulty == 0 && commands[8 + this.side] == 0) {
            commands[8 + this.side] = MathUtil.random(0, 3) - 1;
        }
        int goalY = 0;
        if (commands[8 + this.side] > 0) {
            goalY += 837;
        } else if (commands[8 + this.side] < 0) {
            goalY -= 837;
        }
        int spd;
        if (commands[6 + this.side] < 153) {
            // Shot speed rises from 355 at charge 0 to 425 at charge 152, then jumps to 426.
            spd = 355 + (commands[6 + this.side] * 118 >> 8);
        } else {
            spd = 426;
        }
        aimX = goalX - this.posX;
        aimY = goalY - this.posY;
        if ((aimDist = MathUtil.distance(aimX, aimY)) == 0) {
            return false;
        }
        // A goal behind the heading is refused only while distance exceeds cruiseSpeed.
        if (aimX * MathUtil.cos(this.heading) + aimY * MathUtil.sin(this.heading) < -aimDist * coneThreshold
                && this.distance > this.cruiseSpeed) {
            return false;
        }
        int lift;
        // Lift is 28 at 0 and 56 at 153, then starts again from 66. A ball above 405 loses 28.
        if (commands[6 + this.side] <= 153) {
            lift = 28 + (commands[6 + this.side] * 47 >> 8);
        } else {
            lift = 66 + ((commands[6 + this.side] - 153) * 69 >> 8);
        }
        if (ShipPhysics.posZ > 405) {
            lift -= 28;
        }
        // The flat aim is scaled to spd and given its lift, then the 3-D vector is rescaled so its
        // length is spd again.
        int scale = (spd << 8) / aimDist;
        aimX = aimX * scale >> 8;
        aimY = aimY * scale >> 8;
        aimZ = lift * spd >> 8;
        int length;
        if ((length = MathUtil.length3(aimX, aimY, aimZ)) == 0) {
            return false;
        }
        int norm = (spd << 8) / length;
        aimX = aimX * norm >> 8;
        aimY = aimY * norm >> 8;
        aimZ = aimZ * norm >> 8;
        aimSpeed = spd;
        if (this.chooseKick(mode)) {
            // A fired shot clears the aim counters.
            commands[8 + this.side] = 0;
            commands[10 + this.side] = 0;
            return true;
        }
        return false;
    }

    /**
     * A negative clearance skips both the stat roll and the path check.
     */
    private final boolean launch(boolean wide, int clearance, int mode) {
        if (clearance >= 0 && !this.passesStatRoll(0)) {
            return false;
        } else if (!this.canPlayBall()) {
            return false;
        }
        int goalX;
        if (this.side == 0) {
            goalX = 13440;
        } else {
            goalX = -13440;
        }
        // A goal behind the unit in x refuses the shot.
        if (((goalX > this.posX ? 1 : 0) ^ (this.side == 0 ? 1 : 0)) != 0) {
            return false;
        }
        int goalY;
        if (wide) {
            if (MathUtil.random(0, 2) == 0) {
                // Wide shots aim 546 or more off centre, on a random side. Others aim anywhere
                // near the centre.
                goalY = 546 + MathUtil.random(0, 546);
            } else {
                goalY = -546 - MathUtil.random(0, 546);
            }
        } else {
            goalY = MathUtil.random(0, 2186) - 1093;
        }
        aimX = goalX - this.posX;
        aimY = goalY - this.posY;
        int height;
        if ((aimDist = MathUtil.distance(aimX, aimY)) > 1408) {
            // Far shots may rise higher than close ones.
            height = MathUtil.random(0, 468) + 156 + 36;
        } else {
            height = MathUtil.random(0, 156) + 36;
        }
        aimZ = height - ShipPhysics.posZ;
        // Solves a ballistic arc at fixed speed 426. 181476 is 426 squared, so aimZ takes the part
        // of the speed the horizontal does not use. A negative discriminant means the target
        // height is out of reach.
        int scaledDist = aimDist << 3 >> 8;
        int scaledHeight = aimZ << 3 >> 7;
        int discriminant;
        if ((discriminant = 708 * (708 - scaledHeight) - scaledDist * scaledDist) < 0) {
            return false;
        }
        int horizontalSq;
        int horizontal = MathUtil.sqrt(horizontalSq = 708 - (scaledHeight >> 1) + MathUtil.sqrt(discriminant) << 7);
        aimX = aimX * horizontal / aimDist;
        aimY = aimY * horizontal / aimDist;
        aimZ = MathUtil.sqrt(181476 - horizontalSq);
        aimSpeed = 426;
        // Clearance 0 still needs a path with no early interception; only a negative value skips
        // the check.
        if (clearance >= 0 && !this.isPathClear(clearance)) {
            return false;
        }
        return this.chooseKick(mode);
    }

    private final boolean tryFeint(int mode) {
        if (!this.canPlayBall()) {
            return false;
        } else {
            // Animations 37 and 38 must both exist. The ball, predicted 4 steps ahead, must be at
            // most 72 high and within 240 of this actor's position two velocity steps on.
            if (this.animator.isValid(37) && this.animator.isValid(38)) {
                ShipPhysics.predict(4);
                if (ShipPhysics.nextZ <= 72
                        && MathUtil.distance((ShipPhysics.nextX - this.posX) - (this.velX << 1),
                                (ShipPhysics.nextY - this.posY) - (this.velY << 1)) < 240) {
                    this.startMove(38, 21, mode);
                    return true;
                }

                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Dribbles away from pressure. A pull of about 113 toward the goal it attacks is added to a
     * push from every opponent that grows as they close in. The sum is kept from pointing off the
     * pitch and kicked at 56, 113 or 155.
     */
    private final boolean evade() {
        if (this.canPlayBall() && (this.abilities & 4) != 0) {
            int pushX = 0;
            int pushY = 0;
            int goalX;
            if (this.side == 0) {
                goalX = 13440;
            } else {
                goalX = -13440;
            }
            int toGoalX;
            int goalDist;
            if ((goalDist = MathUtil.distance(toGoalX = goalX - ShipPhysics.posX, ShipPhysics.posY)) != 0) {
                // 28928 is 113 * 256, so the goal pull has length about 113.
                int weight = 28928 / goalDist;
                pushX = 0 + (toGoalX * weight >> 8);
                pushY = 0 - (ShipPhysics.posY * weight >> 8);
            }
            // Push away from every unit of the other team
            int unitIndex;
            int unitEnd = (unitIndex = 11 - this.slot) + 11;
            for (; unitIndex != unitEnd; unitIndex++) {
                Actor other;
                // Unlike the goal pull, these offsets are measured from this actor, not from the
                // ball.
                int dx = (other = GameState.sprites[unitIndex]).posX - this.posX;
                int dy = other.posY - this.posY;
                int distSq;
                if ((distSq = dx * dx + dy * dy >> 8) != 0) {
                    // 115712 over the squared distance (shifted right 8) makes each push about
                    // 115712 / distance long, so it falls off inversely with distance.
                    int weight = 115712 / distSq;
                    pushX -= dx * weight >> 8;
                    pushY -= dy * weight >> 8;
                }
            }

            // Near a line the push may not point further out.
            if (ShipPhysics.posX <= -12416) {
                pushX = MathUtil.max(pushX, 0);
            } else if (ShipPhysics.posX >= 12416) {
                pushX = MathUtil.min(pushX, 0);
            }

            if (ShipPhysics.posY <= -7680) {
                pushY = MathUtil.max(pushY, 0);
            } else if (ShipPhysics.posY >= 7680) {
                pushY = MathUtil.min(pushY, 0);
            }

            int pushLength;
            if ((pushLength = MathUtil.distance(pushX, pushY)) < 33) {
                return false;
            }
            int moveSpeed;
            // Moving against the heading uses the slow speed. Otherwise currentSpeed picks one of two
            // faster speeds, and the push is rescaled to that length.
            if (pushX * MathUtil.cos(this.heading) + pushY * MathUtil.sin(this.heading) < 0) {
                moveSpeed = 56;
            } else if (this.currentSpeed < 97) {
                moveSpeed = 113;
            } else {
                moveSpeed = 155;
            }

            int scale = (moveSpeed << 8) / pushLength;
            this.kickVelX = pushX * scale >> 8;
            this.kickVelY = pushY * scale >> 8;
            this.kickVelZ = 0;
            this.repelOverlapping(17);
            ShipPhysics.kick(this, false);
            return true;
        }
        return false;
    }

    private final boolean trySlideTackle(int next) {
        if (GameState.activeUnit != null && GameState.activeUnit.side != this.side) {
            if (GameState.pathScores[this.side][5] == 1) return false;
            if ((this.abilities & 4) != 0) return false;
            if ((this.flags & 1) != 0) return false;
            if ((this.abilities & 1) == 0) return false;

            // With cos/sin on the 256 scale that the >> 8 below implies, this holds when the
            // target lies within the cone whose cosine exceeds 32/256. The velocity is then
            // re-aimed at the target at currentSpeed.
            if (MathUtil.cos(this.heading) * this.dirX + MathUtil.sin(this.heading) * this.dirY > 32 * this.distance) {
                this.heading = MathUtil.atan2(this.dirX, this.dirY);
                this.velX = MathUtil.cos(this.heading) * this.currentSpeed >> 8;
                this.velY = MathUtil.sin(this.heading) * this.currentSpeed >> 8;
            }

            // With the ball 240..540 away and the carrier 200..480 ahead heading the same way, the
            // side-on slides 25 or 26 are picked by which side the carrier is on.
            if (this.distance > 240 && this.distance < 540) {
                int wdx = GameState.activeUnit.posX - this.posX;
                int wdy = GameState.activeUnit.posY - this.posY;
                int wd = MathUtil.distance(wdx, wdy);
                if (wd > 200 && wd < 480) {
                    int cx = MathUtil.cos(this.heading);
                    int sy = MathUtil.sin(this.heading);
                    if (cx * wdx + sy * wdy > 0 && (cx * MathUtil.cos(GameState.activeUnit.heading) + sy * MathUtil.sin(GameState.activeUnit.heading) >> 8) > MathUtil.cos(32)) {
                        if (MathUtil.cos(this.heading) * wdy < MathUtil.sin(this.heading) * wdx) {
                            this.startMove(MOVE_STATE, 26, next);
                            return true;
                        }
                        this.startMove(MOVE_STATE, 25, next);
                        return true;
                    }
                }
            }

            // Any case not caught above falls back to move 24, so reaching this block always
            // starts a move and returns true.
            this.startMove(MOVE_STATE, 24, next);
            return true;
        }
        return false;
    }

    /**
     * Resolves a tackle reaching (placeX, placeY). Teammates within 160 get move 10. So do
     * opponents whose heading falls outside the cos(16) cone of this unit's while it is the active
     * unit. Other opponents within 160 are fouled and floored with move 14. Training mode skips it
     * all.
     */
    private final boolean bringDownAt(int placeX, int placeY) {
        if (16 == GameCanvas.gameMode) return false;
        boolean found = false;
        int plantDist = MathUtil.distance(placeX - ShipPhysics.posX, placeY - ShipPhysics.posY);

        int i = GameState.sprites.length;
        while (i-- > 0) {
            Actor other = GameState.sprites[i];
            if (other == this) continue;
            if ((other.flags & 1) != 0) continue;
            // 38 equals MOVE_STATE, and 10 and 14 are the ops this method queues, so units already
            // handled this way are skipped.
            if (other.action == 38 && (other.currentMove == 14 || other.currentMove == 10)) continue;
            int dist = MathUtil.distance(placeX - other.posX, placeY - other.posY);
            int mode = 0;
            if (dist >= 160) continue;
            int facing = MathUtil.cos(this.heading) * MathUtil.cos(other.heading) + MathUtil.sin(this.heading) * MathUtil.sin(other.heading);
            facing >>= 8;
            if (other.side == this.side || (GameState.activeUnit == this && facing <= MathUtil.cos(16))) {
                other.startMove(MOVE_STATE, 10, 18);
                continue;
            }
            found = true;
            // Foul mode 2 for a tackle from behind (headings within cos(21)) or one far from the
            // ball by a non-active unit, 1 within cos(42), else 0.
            if (facing > MathUtil.cos(21) || (GameState.activeUnit != this && plantDist > 240)) {
                mode = 2;
            } else if (facing > MathUtil.cos(42)) {
                mode = 1;
            }
            GameState.callFoul(this, placeX, placeY, mode);
            other.startMove(MOVE_STATE, 14, 18);
        }
        return found;
    }

    private final boolean repelOverlapping(int speed) {
        boolean found = false;

        int j = 11 - this.slot;
        int end = j + 11;
        for (; j != end; j++) {
            Actor candidate = GameState.sprites[j];
            if (candidate.offPitch) continue;
            Actor enemy = null;
            if (candidate != null && candidate.side != this.side && (candidate.abilities & 4) != 0 && !candidate.offPitch) {
                if ((candidate.flags & 1) == 0) {
                    // Opponents already carrying one of these delay ops are not repelled again.
                    boolean isCalm = (candidate.action == 38 && (candidate.currentMove == 10 || candidate.currentMove == 14 || candidate.currentMove == 24 || candidate.currentMove == 25 || candidate.currentMove == 26));
                    if (!isCalm) enemy = candidate;
                }
            }

            if (enemy == null) continue;
            int dist = MathUtil.distance(enemy.posX - this.posX, enemy.posY - this.posY);
            if (dist > 480) continue;

            // Only opponents whose strength tier (stats[3] >> 2) is not above this unit's are
            // knocked.
            int powerGap = (this.stats[3] >> 2) - (enemy.stats[3] >> 2);
            if (powerGap < 0) continue;
            enemy.startMove(MOVE_STATE, 10, 17);
            found = true;
        }

        return found;
    }

    private final boolean tryTackle(int next) {
        if (GameState.activeUnit != null && GameState.activeUnit.side != this.side && (GameState.activeUnit.abilities & 2) != 0 && ShipPhysics.posZ <= 72 && (this.abilities & 1) != 0) {
            // Only fires within 420, with the target inside the cos(42) cone. The velocity is
            // re-aimed at currentSpeed before op 23 is queued.
            if (this.distance < 420 && MathUtil.cos(this.heading) * this.dirX + MathUtil.sin(this.heading) * this.dirY > MathUtil.cos(42) * this.distance) {
                this.heading = MathUtil.atan2(this.dirX, this.dirY);
                this.velX = MathUtil.cos(this.heading) * this.currentSpeed >> 8;
                this.velY = MathUtil.sin(this.heading) * this.currentSpeed >> 8;
                this.startMove(MOVE_STATE, 23, next);
                return true;
            }
            return false;
        }
        return false;
    }

    private final boolean trySave() {
        if (GameState.kicker != null && GameState.kicker.side == this.side) return false;
        // predict overwrites ShipPhysics.nextX/Y/Z, so each test reads only the latest
        // call. The height bands are tested in this order, each with its own horizon: 140..405 at
        // 2 steps, up to 140 at 4, 405..546 at 2, and 546..687 at 6.
        ShipPhysics.predict(2);
        if (ShipPhysics.nextZ <= 405 && ShipPhysics.nextZ >= 140 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.startMove(MOVE_STATE, 29, 35);
            return true;
        }
        ShipPhysics.predict(4);
        if (ShipPhysics.nextZ <= 140 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.startMove(MOVE_STATE, 28, 35);
            return true;
        }
        ShipPhysics.predict(2);
        if (ShipPhysics.nextZ > 405 && ShipPhysics.nextZ <= 546 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.startMove(MOVE_STATE, 31, 35);
            return true;
        }
        ShipPhysics.predict(6);
        if (ShipPhysics.nextZ > 546 && ShipPhysics.nextZ <= 687 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.startMove(MOVE_STATE, 32, 35);
            return true;
        }
        return false;
    }

    /**
     * Keeper decision each tick: saves, dive planning, rushing a lone attacker, then distribution.
     * It returns true when it acted.
     */
    private final boolean updateTargeting() {
        int enemyDist;
        // Returns false at once when side 0 and the ball's posX >= 0, or when side 1 and posX < 0.
        boolean canStrike = ((ShipPhysics.posX < 0 ? 1 : 0) ^ (this.side == 0 ? 1 : 0)) != 0;
        if (canStrike) return false;

        if (this.posY < 3753 && this.posY > -3753 && (this.posX > 10624 || this.posX < -10624) && (GameState.kicker == null || GameState.kicker.side != this.side)) {
            if (trySave()) return true;

            if (!this.divePlanned) {
                Actor self = this;
                // A dive is planned only when predictOutcome(36) has bit 4 or 8 set and the keeper
                // faces out of its goal.
                if ((ShipPhysics.predictOutcome(36) & 12) != 0 && (self.side != 0 || MathUtil.cos(self.heading) > 0) && (self.side != 1 || MathUtil.cos(self.heading) < 0)) {
                    int endX;
                    int endY;
                    // Near its own goal line the keeper's reference line runs along y; elsewhere
                    // it runs across its heading.
                    if (((self.side == 0 && self.posX < -12032 && self.posX > -13440) || (self.side == 1 && self.posX > 12032 && self.posX < 13440)) && self.posY < 2345 && self.posY > -2345) {
                        endX = MathUtil.cos(64);
                        endY = MathUtil.sin(64);
                    } else {
                        endX = MathUtil.cos(self.heading + 64);
                        endY = MathUtil.sin(self.heading + 64);
                    }
                    // find the predicted path segment crossing this actor's facing line
                    int[] cross = new int[3];
                    int hitStep = -1;
                    ShipPhysics.predict(0);
                    int prevX = ShipPhysics.nextX;
                    int prevY = ShipPhysics.nextY;
                    int prevZ = ShipPhysics.nextZ;
                    int step = 0;
                    // Walks up to 15 predicted steps for the segment that crosses that line,
                    // keeping its midpoint and step.
                    while (step < 15) {
                        ShipPhysics.predict(step + 1);
                        int curX = ShipPhysics.nextX;
                        int curY = ShipPhysics.nextY;
                        int curZ = ShipPhysics.nextZ;
                        if (MathUtil.intersects(prevX, prevY, curX, curY, self.posX, self.posY, endX, endY)) {
                            cross[0] = (prevX + curX) >> 1;
                            cross[1] = (prevY + curY) >> 1;
                            cross[2] = (prevZ + curZ) >> 1;
                            hitStep = step;
                            break;
                        }
                        prevX = curX;
                        prevY = curY;
                        prevZ = curZ;
                        step++;
                    }
                    if (hitStep != -1) {
                        int wallDx = cross[0] - self.posX;
                        int wallDy = cross[1] - self.posY;
                        int wallDist = MathUtil.distance(wallDx, wallDy);
                        int wallTx = self.posX;
                        int wallTy = self.posY;
                        if (wallDist != 0) {
                            // wallT is where the keeper would get walking at sideParams[13] for
                            // hitStep ticks. A dive is planned only when that falls short of the
                            // crossing.
                            int speed = GameState.sideParams[self.side][13];
                            int scale = (speed << 8) * hitStep / wallDist;
                            wallTx += wallDx * scale >> 8;
                            wallTy += wallDy * scale >> 8;
                        }
                        // The crossing must be on the pitch and at least 240 away.
                        if (cross[0] <= 13440 && cross[0] >= -13440 && wallDist >= 240 && wallDist >= MathUtil.distance(self.posX - wallTx, self.posY - wallTy)) {
                            int steerAngle = MathUtil.atan2(wallDx, wallDy);
                            boolean attackX = self.side == 0;
                            boolean leftCapital = MathUtil.sin(steerAngle - self.heading) < 0;
                            boolean wingLeft = attackX ^ leftCapital;
                            int steerCos = MathUtil.cos(steerAngle);
                            int halfHeight = MathUtil.sin(steerAngle);
                            int absX = steerCos >= 0 ? steerCos : -steerCos;
                            int routeHalf;
                            if (halfHeight >= 0) {
                                if (halfHeight < (absX >> 1)) {
                                    routeHalf = 2;
                                } else routeHalf = 3;
                            } else if (halfHeight > -(absX >> 1)) {
                                routeHalf = 2;
                            } else routeHalf = 1;
                            // The branches above yield 1, 2 or 3, so after the decrement routeHalf
                            // is 0, 1 or 2. That keeps both playerData index ranges below in bounds.
                            if (routeHalf != 0) {
                                if (routeHalf < 4) {
                                    routeHalf--;
                                } else {
                                    routeHalf -= 2;
                                }
                            }
                            int distInner = -1;
                            int bestDistOuter = -1;
                            int minRemaining = 8388607;
                            int bestStep = -1;
                            boolean agreed = false;
                            int sx = self.posX;
                            int sy = self.posY;
                            int sub = 0;
                            do {
                                // With routeHalf 0..2 and sub 0..9 this reads playerData[60..101].
                                // Offsets accumulate, so each sub moves further along steerAngle
                                // than the last.
                                int oni = 60 + (routeHalf << 4) + sub;
                                sx += GameState.playerData[oni] * steerCos >> 8;
                                sy += GameState.playerData[oni] * halfHeight >> 8;
                                int[] stepCross = self.computeTrajectory(sub >> 1, sx, sy, wingLeft, false);
                                if (MathUtil.distance(self.posX - stepCross[0], self.posY - stepCross[1]) > MathUtil.distance(self.posX - cross[0], self.posY - cross[1])
                                        && MathUtil.abs(stepCross[2] - cross[2]) < minRemaining) {
                                    distInner = MathUtil.distance(stepCross[0] - self.posX, stepCross[1] - self.posY);
                                    bestDistOuter = MathUtil.distance(cross[0] - self.posX, cross[1] - self.posY);
                                    agreed = false;
                                    bestStep = sub;
                                    minRemaining = MathUtil.abs(stepCross[2] - cross[2]);
                                }
                                sub++;
                            } while (sub < 10);

                            sx = self.posX;
                            int srcY = self.posY;
                            sub = 4;
                            do {
                                // This pass reads playerData[4..49]. It only accepts points whose
                                // height stays under the crossing, and marks the result with
                                // agreed = true.
                                int g = 0 + routeHalf * 20 + sub;
                                sx += GameState.playerData[g] * steerCos >> 8;
                                srcY += GameState.playerData[g] * halfHeight >> 8;
                                int[] pos = self.computeTrajectory(sub >> 1, sx, srcY, wingLeft, true);
                                if (MathUtil.distance(self.posX - pos[0], self.posY - pos[1]) > MathUtil.distance(self.posX - cross[0], self.posY - cross[1]) && cross[2] > pos[2] && MathUtil.abs(pos[2] - cross[2]) < minRemaining) {
                                    distInner = MathUtil.distance(pos[0] - self.posX, pos[1] - self.posY);
                                    bestDistOuter = MathUtil.distance(cross[0] - self.posX, cross[1] - self.posY);
                                    bestStep = sub;
                                    agreed = true;
                                    minRemaining = MathUtil.abs(pos[2] - cross[2]);
                                }
                                sub++;
                            } while (sub < 10);
                            // The dive is kept only when its chosen frame comes later than the
                            // ball's crossing step.
                            if (hitStep < bestStep) {
                                self.targetAngle = steerAngle;
                                if (distInner != -1) {
                                    self.speedScale = (bestDistOuter << 8) / distInner;
                                }
                                self.blocked = agreed;
                                self.diveLeft = wingLeft;
                                self.divePlanned = true;
                            }
                        }
                    }
                }
            }

            // Waits (2 * (15 - stats[5])) >> 2 ticks past lastKickTick; stats[5] = 7 gives 4.
            // divePlanned is cleared after queuing, so the next call searches again.
            if (this.divePlanned && GameCanvas.frameTick >= lastKickTick + (2 * (15 - this.stats[5]) >> 2)) {
                if (this.blocked) {
                    if (this.diveLeft) {
                        this.startMove(MOVE_STATE, 34, 38);
                    } else {
                        this.startMove(MOVE_STATE, 33, 38);
                    }
                } else if (this.diveLeft) {
                    this.startMove(MOVE_STATE, 35, 38);
                } else {
                    this.startMove(MOVE_STATE, 36, 38);
                }
                this.divePlanned = false;
                return true;
            }

            Actor airUnit = GameState.kicker;
            // An opposing kicker with AIM and a low ball in the box, with the keeper in its own
            // area: the keeper rushes with move 13 when the ball comes within 498 during the next
            // six steps.
            if (airUnit != null && airUnit.side != this.side && (airUnit.abilities & 2) != 0 && ShipPhysics.posZ <= 140 && ShipPhysics.posY <= 5161 && ShipPhysics.posY >= -5161 && (ShipPhysics.posX <= -9216 || ShipPhysics.posX >= 9216)) {
                if (this.posY <= 3753 && this.posY >= -3753 && (this.side != 0 || this.posX <= -10624) && (this.side != 1 || this.posX >= 10624)) {
                    int futureX = ShipPhysics.posX + 6 * airUnit.velX;
                    int futureY = ShipPhysics.posY + 6 * airUnit.velY;
                    int myDx = futureX - this.posX;
                    int myDy = futureY - this.posY;
                    if (myDx * MathUtil.cos(this.heading) + myDy * MathUtil.sin(this.heading) < 0) {
                        enemyDist = 0;
                    } else {
                        // closest approach over the next six steps
                        int minDist = 8388607;
                        int ti2 = 0;
                        do {
                            int targetDx;
                            int targetDy;
                            if (ti2 == 6) {
                                targetDx = myDx;
                                targetDy = myDy;
                            } else {
                                targetDx = ShipPhysics.posX + ti2 * airUnit.velX - this.posX;
                                targetDy = ShipPhysics.posY + ti2 * airUnit.velY - this.posY;
                            }
                            int d = MathUtil.distance(targetDx, targetDy);
                            if (d < minDist) minDist = d;
                            ti2++;
                        } while (ti2 <= 6);
                        if (minDist > 498) {
                            enemyDist = 0;
                        } else {
                            this.startMove(MOVE_STATE, 13, 38);
                            enemyDist = 1;
                        }
                    }
                } else {
                    enemyDist = 0;
                }
            } else {
                enemyDist = 0;
            }

            if (enemyDist != 0) return true;
        }

        // Any flags2 bit stops distribution.
        if (GameState.flags2 != 0) return false;
        if (passToOpenMate(1100, 355, 2, 32)) return true;
        // A lofted pass when both best targets exist, this side has the active unit, and the
        // rival's path score is less than 15 above ours.
        if (GameState.bestTargets[1 - this.side] != null && GameState.bestTargets[this.side] != null && GameState.activeUnit != null && GameState.activeUnit.side == this.side && GameState.pathScores[1 - this.side][3] - GameState.pathScores[this.side][3] < 15 && loftBall(32, true)) {
            return true;
        }

        if ((this.side == 0 && this.posX > -10624 || this.side == 1 && this.posX < 10624 || this.posY > 4649 || this.posY < -4649)
                && loftBall(32, false)) {
            return true;
        }
        return evade();
    }

    private final boolean passesStatRoll(int x) {
        // Returns true when random(0, 4 - (stats[x] >> 2)) gives 0. A higher stat shrinks the
        // range, so the roll passes more often.
        return MathUtil.random(0, 4 - (this.stats[x] >> 2)) == 0;
    }

    private final void changeStamina(int amount) {
        // The change is scaled by speedTable. The type's sideOffsets entry then adds its share of
        // the change's size, which can be positive or negative.
        amount *= GameState.speedTable;
        this.stamina += amount;
        this.stamina += MathUtil.abs(amount) * GameState.sideOffsets[this.side][this.type] >> 8;
        if (this.stamina < 0) {
            this.stamina = 0;
            return;
        }
        if (this.stamina > 65536) {
            this.stamina = 65536;
        }
        return;
    }

    public static final void regenerateAll(int speed) {
        int i = GameState.sprites.length;
        while (i-- > 0) {
            Actor unit = GameState.sprites[i];
            // Each unit gains speed * 4 * (256 + its type offset), capped at 65536; speed 1 with
            // offset 0 adds 1024.
            int amount = speed << 2;
            amount *= 256 + GameState.sideOffsets[unit.side][unit.type];
            unit.stamina = MathUtil.min(65536, unit.stamina + amount);
        }
    }

    public final void draw(int placeX, int placeY) {
        // Layers 1 to 5 first, the held ball on 6, layer 7 over it, and a keeper's extra last
        // layer on top.
        SpriteAnimation anim = this.animator;

        for (int layer = 1; layer < 6; layer++) {
            anim.draw(placeX, placeY, layer, true);
        }

        // Layer 6 is drawn only while this actor holds the ball.
        if (carryBall(true)) {
            this.animator.draw(placeX, placeY, 6, true);
        }

        this.animator.draw(placeX, placeY, 7, true);

        if ((this.flags & 1) != 0) {
            this.animator.draw(placeX, placeY, this.animator.layerCount - 1, true);
        }

        // The animation advances only when not paused.
        if (!GameState.paused) {
            this.animator.advance();
        }

        // decide sheet index: 0 if focused, else 6 or 12 if targeted
        boolean isFocused = GameState.autoTarget && this == GameState.focusUnits[GameCanvas.playerIndex];
        int index = 0;
        if (!isFocused) {
            boolean isTargeted = GameState.hasSelection && this == GameState.passTargets[GameCanvas.playerIndex];
            if (!isTargeted) return;
            int k = this.armor & 1;
            index = k == 0 ? 6 : 12;
        }

        // Cursor cell of 10 by 6 at row 0, 6 or 12, drawn 36 above the feet. Anchor 17 is HCENTER
        // | TOP in the MIDP Graphics API.
        GameCanvas.graphics.drawRegion(GameState.cursorImage, 0, index, 10, 6, 0, placeX, placeY - 36, 17);
    }

    public final void endTurn() {
        // Keeps the held ball positioned when the actor is not drawn this turn.
        carryBall(false);
        if (!GameState.paused) this.animator.advance();
    }

    // returns true if overlay drawn
    private final boolean carryBall(boolean shouldRender) {
        // Only the holder places the ball. Layer 6 supplies the ball's hand or foot spot.
        if (ShipPhysics.holder != this)
            return false;

        // A zero tile on layer 6 releases the ball. It is then drawn once at its own
        // position if rendering was requested.
        if (this.animator.getDrawnWidth(6) == 0) {
            ShipPhysics.holder = null;
            if (shouldRender) {
                GameState.projectCamera(ShipPhysics.posX, ShipPhysics.posY, ShipPhysics.posZ, GameState.mirrored);
                ShipPhysics.drawSprite(GameState.cursorX, GameState.cursorY);
            }
            return false;
        }

        // place the held ball relative to this actor
        int sr = (this.animator.getX(6) << 1) + this.animator.getDrawnWidth(6);
        int duration = (this.animator.getY(6) << 1) + this.animator.getDrawnHeight(6);
        duration = (ShipPhysics.posZ * SCALE >> 8) + (duration << 7);
        int proj = duration * -37744 / (duration * SPEED_DIV + SCORE_FLAT >> 8);
        sr = sr * (proj * SPEED_DIV - -9662464) / 1040036;

        if (GameState.mirrored) {
            ShipPhysics.posX = this.posX - sr;
        } else {
            ShipPhysics.posX = this.posX + sr;
        }
        ShipPhysics.posY = this.posY + proj;
        return true;
    }

    public final void playAnimation(int placeX, int placeY) {
        this.animator.updateOffset(this.animState);
        this.animator.draw(placeX, placeY, 0, true);
    }

    /**
     * Chooses the body view from the sign and size of the heading's sine, with the current
     * sequence's bits in three masks forcing or blocking views. It then sets the horizontal flip
     * from the cosine and the mirroring.
     */
    public final void chooseAnimation() {
        int cos = MathUtil.cos(this.heading);
        int sin = MathUtil.sin(this.heading);
        // One bit per sequence number; each mask lists sequences that keep or force a view.
        long mask = 1L << (this.animator.dataOffset >> 1);
        boolean farRight = (0x3fd3017010000000L & mask) != 0L;
        boolean right = (0x11c181800000000L & mask) != 0L;
        boolean diagRight = (0x180800c00000L & mask) != 0L;
        int absCos = MathUtil.abs(cos);
        if (sin >= 0) {
            if ((sin >= (absCos >> 1) && !right) || diagRight) {
                if ((sin >= (absCos << 1) && !farRight) || right) {
                    this.animState = 4;
                    // Straight-up or straight-down views of sequences outside DEPTH_MASK are drawn
                    // without flip and skip the flip choice.
                    if ((DEPTH_MASK & mask) == 0L) {
                        this.animator.flags = 0;
                        return;
                    }
                } else {
                    this.animState = 3;
                }
            } else this.animState = 2;
        } else {
            if ((sin <= -(absCos >> 1) && !right) || diagRight) {
                if ((sin <= -(absCos << 1) && !farRight) || right) {
                    this.animState = 0;
                    if ((DEPTH_MASK & mask) == 0L) {
                        this.animator.flags = 0;
                        return;
                    }
                } else {
                    this.animState = 1;
                }
            } else this.animState = 2;
        }

        if ((cos >= 0) ^ GameState.mirrored) {
            this.animator.flags = 0;
        } else {
            this.animator.flags = 2;
        }
    }

    // ============================================================
    // SPRITE INITIALIZATION
    // ============================================================

    public final void initSprite() {
        // Shirt row: the side, or 2 for a keeper.
        int wheelFrameIdx = side;
        // The outfield tables come first on the stream, which reads only forward, so they are
        // read before the keeper's even when a keeper is the first actor.
        if (outfieldFrameData == null) {
            outfieldFrameData = GameState.loadBytes(19848, 37152);
            outfieldFrameFlags = GameState.loadShorts(57000, 188);
        }
        if ((flags & 1) != 0) {
            wheelFrameIdx = 2;
            if (keeperFrameData == null && keeperFrameFlags == null) {
                keeperFrameData = GameState.loadBytes(57188, 19980);
                keeperFrameFlags = GameState.loadShorts(77168, 248);
            }
            animator = new SpriteAnimation(9, keeperFrameData, keeperFrameFlags);
            // Keepers get an extra last layer with its own image and module data.
            animator.images[animator.layerCount - 1] = GameState.keeperLayerImage;
            animator.moduleData[animator.layerCount - 1] = GameState.keeperLayerData;
        } else {
            animator = new SpriteAnimation(8, outfieldFrameData, outfieldFrameFlags);
        }
        animator.anchor = 33;
        int carIdx = (style & 0xC) >> 2;
        int ballIdx = style & 3;
        if (ballIdx >= 3) ballIdx = 2;
        animator.images[0] = GameState.bodyImage;
        animator.images[1] = GameState.shirtImages[wheelFrameIdx];
        animator.images[2] = GameState.ballFrames[ballIdx];
        animator.images[3] = GameState.shirtImages[wheelFrameIdx];
        animator.images[4] = GameState.carFrames[carIdx];
        animator.images[5] = GameState.ballFrames[ballIdx];
        animator.images[6] = ShipPhysics.ballImage;
        animator.images[7] = GameState.ballFrames[ballIdx];
        animator.moduleData[0] = GameState.bodyData;
        animator.moduleData[1] = GameState.shirtData[wheelFrameIdx];
        animator.moduleData[2] = GameState.ballData;
        animator.moduleData[3] = GameState.shirtData[wheelFrameIdx];
        animator.moduleData[4] = GameState.carData;
        animator.moduleData[5] = GameState.ballData;
        animator.moduleData[6] = ShipPhysics.ballFrameBytes;
        animator.moduleData[7] = GameState.ballData;
    }

    // ============================================================
    // SET-PIECE POSITIONS
    // ============================================================

    private final void placeForCorner() {
        forceOff = 96;
        velX = 0;
        velY = 0;
        // aimAngle is static, so every actor shares the last angle set by any placing routine.
        aimAngle = (GameState.flags2 & 0x10) != 0 ? 80 : 48;
        if ((GameState.flags2 & 0x40) != 0) {
            aimAngle = -aimAngle;
        }
        aimAngle = aimAngle & 0xFF;
        // This places the actor 512 units back from the base along aimAngle; the >> 8 removes
        // the scale of the trig value.
        posX = ShipPhysics.posX - (512 * MathUtil.cos(aimAngle) >> 8);
        posY = ShipPhysics.posY - (512 * MathUtil.sin(aimAngle) >> 8);
        updateTargetVector();
    }

    /**
     * Goal kick: the taker stands 960 to one side of the ball in x and aims at 0 (+x) or 128 (-x),
     * by flags2 bit 0x10.
     */
    private final void placeForGoalKick() {
        velX = 0;
        velY = 0;
        if ((GameState.flags2 & 0x10) != 0) {
            posX = ShipPhysics.posX - 960;
            aimAngle = 0;
        } else {
            posX = ShipPhysics.posX + 960;
            aimAngle = 128;
        }
        posY = ShipPhysics.posY;
        updateTargetVector();
    }

    /**
     * Kick-off spot 160 either side of centre, facing the other half.
     */
    private final void placeForKickOff() {
        forceOff = -1;
        velX = 0;
        velY = 0;
        if (side == 0) {
            posX = -160;
            heading = 0;
        } else {
            posX = 160;
            heading = 128;
        }
        posY = 0;
        updateTargetVector();
    }

    private final void placeForThrowIn() {
        forceOff = -1;
        velX = 0;
        velY = 0;
        posX = ShipPhysics.posX;
        posY = ShipPhysics.posY;
        updateTargetVector();
        // This actor becomes ShipPhysics.holder, which chaseTarget checks before it acts.
        ShipPhysics.holder = this;
        ShipPhysics.posZ = 512;
        // Flag bit 0x2 sets both the heading and the face point, so the actor heads the way it
        // faces.
        if ((GameState.flags2 & 0x2) != 0) {
            heading = 64;
        } else {
            heading = -64;
        }
        if ((GameState.flags2 & 0x2) != 0) {
            setFacePoint(posX, posY + 256);
        } else {
            setFacePoint(posX, posY - 256);
        }
    }

    /**
     * Places the unit dx from the ball in x and dy toward y = 0 in y.
     */
    public final void offsetFromBase(int dx, int dy) {
        posX = ShipPhysics.posX + dx;
        posY = ShipPhysics.posY;
        if (posY < 0) {
            posY += dy;
        } else {
            posY -= dy;
        }
        updateTargetVector();
    }

    // ============================================================
    // MAIN AI DISPATCH
    // ============================================================

    private final void chooseAction() {
        // AI thinking for the unit with the ball: tries passes and shots in an order chosen by
        // zone, else dribbles, evades or holds. The focused unit goes to state 0 instead.
        if (GameState.focusUnits[side] == this) {
            setAction(0, true);
            return;
        }

        if (GameState.activeUnit != this) {
            if (GameState.side == side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }

        if (GameState.currentState == 3) {
            cruiseSpeed = 0;
            return;
        }

        // currentState 9 pauses the thinking.
        if (GameState.currentState == 9) return;

        // timer counts up from the negative start set on entry.
        timer++;

        int params = getTargetPriority();
        boolean hasEnemy = (GameState.passTargets[side] != null && GameState.passTargets[side] != this);

        if ((timer >= 0 || (params & 256) != 0)
            && side != GameCanvas.playerIndex
            && !GameCanvas.twoPlayer) {
            // isCounterMod is false only after a held ball set timer to 0x7FFFFF, and then every
            // option opens with moveCount 1. Otherwise limit needs bit 0x100, flag2 needs a rival
            // near and flag4 needs the rival ahead.
            boolean isCounterMod = timer < 8388607;
            int moveCount;
            if (isCounterMod) {
                moveCount = 2;
            } else {
                moveCount = 1;
            }

            boolean limit = true;
            if (isCounterMod && (params & 256) == 0) {
                limit = false;
            }

            boolean flag2 = true;
            if (isCounterMod && (params & 32) != 0) {
                flag2 = false;
            }

            boolean flag4 = true;
            if (isCounterMod && (params & 64) == 0) {
                flag4 = false;
            }

            // Own end: a loft to space if allowed, then lead or through passes to the pass target
            // or the best open teammate.
            if ((params & 1) != 0) {
                if (limit && loftBall(16, false)) return;
                if (hasEnemy) {
                    if (leadPass(GameState.passTargets[side], 0, 398, isCounterMod, 16)
                        || throughBall(GameState.passTargets[side], true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (leadPass(openTarget, 0, 398, isCounterMod, 16)
                        || throughBall(openTarget, true, 16)) {
                        return;
                    }
                }
            } else if ((params & 2) != 0) {
                // Midfield: through balls, pass and go, then passes to better-placed and to any
                // teammates. With flag2, at speed 55 or more while moving toward its own end, it
                // also tries a further pass.
                if (hasEnemy) {
                    if (throughBall(GameState.passTargets[side], true, 16)
                        || leadPass(GameState.passTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (throughBall(openTarget, true, 16)) return;
                    if (flag4 && passAndGo(openTarget, true, 16)) return;
                }
                if (passToOpenMate(0, 398, 2, 16)) return;
                if (flag4 && passToOpenMate(1100, 398, moveCount, 16)) return;
                if (flag2 && currentSpeed >= 55) {
                    boolean negVelX = (velX < 0);
                    boolean sideIs1 = (side == 1);
                    if (negVelX ^ sideIs1) {
                        if (passToOpenMate(1100, 398, 1, 16)) return;
                    }
                }
            } else if ((params & 4) != 0) {
                // Wide attack: a cross when a candidate exists, then the midfield options.
                if (GameState.candidates[side] != null && GameState.candidates[side] != this) {
                    if (cross(16)) return;
                }
                if (hasEnemy) {
                    if (throughBall(GameState.passTargets[side], true, 16)
                        || leadPass(GameState.passTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (throughBall(openTarget, true, 16)) return;
                    if (flag4 && passAndGo(openTarget, true, 16)) return;
                }
                if (passToOpenMate(0, 398, 2, 16)) return;
                if (flag4 && passToOpenMate(1100, 398, moveCount, 16)) return;
            } else if ((params & 8) != 0) {
                // Attack: passes first, then with flag4 a wide shot with clearance 1024 for
                // stats[3] of 12 or more.
                if (hasEnemy) {
                    if (throughBall(GameState.passTargets[side], true, 16)
                        || leadPass(GameState.passTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (throughBall(openTarget, true, 16)
                        || passAndGo(openTarget, true, 16)) {
                        return;
                    }
                }
                if (passToOpenMate(0, 398, 2, 16)) return;
                if (flag2 && passToOpenMate(1100, 398, moveCount, 16)) return;
                if (flag4 && stats[3] >= 12) {
                    if (launch(true, 1024, 16)) return;
                }
            } else if ((params & 16) != 0) {
                // Deep attack: an immediate shot, a feint, through or lead passes, then a shot
                // with no path check.
                if (launch(true, 0, 16)) return;
                if (flag4) {
                    // A feint is only tried with enough stats, inside the field and facing forward
                    boolean feinted;
                    if (stats[0] < 10) {
                        feinted = false;
                    } else if (side == 0 && posX > 12032 || side == 1 && posX < -12032) {
                        feinted = false;
                    } else {
                        int cosFacing = MathUtil.cos(heading);
                        int sinFacing = MathUtil.sin(heading);
                        // cos must have the sign that matches the side, and |sin| must be under
                        // 2|cos|. tryFeint runs last, so it is only called when both geometry
                        // checks pass.
                        feinted = (side == 1) == (cosFacing < 0)
                            && MathUtil.abs(sinFacing) < MathUtil.abs(cosFacing << 1)
                            && tryFeint(15);
                    }
                    if (feinted) return;
                }
                if (hasEnemy) {
                    if (throughBall(GameState.passTargets[side], true, 16)
                        || leadPass(GameState.passTargets[side], 1100, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (throughBall(openTarget, true, 16)) return;
                }
                boolean checkRange;
                if (flag2) {
                    checkRange = true;
                } else {
                    checkRange = MathUtil.abs(posX) > 10624 && MathUtil.abs(posY) < 2345;
                }
                if (checkRange && launch(true, -1, 16)) return;
            }
        }

        // Dribble at 111 when the spot nine steps ahead stays on the pitch and no rival is ahead;
        // else at 83.
        if (MathUtil.abs(posX + 9 * MathUtil.cos(heading)) <= 13440
            && MathUtil.abs(posY + 9 * MathUtil.sin(heading)) <= 8704
            && (params & 64) == 0) {
            cruiseSpeed = 111;
        } else {
            cruiseSpeed = 83;
        }
        if (evade()) return;
        // With the ball locked, the unit stands and faces the goal, its pass target or the best
        // open teammate, and loosens the next think.
        if ((abilities & 4) != 0) {
            cruiseSpeed = 0;
            if ((params & 16) != 0) {
                if (side == 0) {
                    setFacePoint(13440, 0);
                } else {
                    setFacePoint(-13440, 0);
                }
            } else if (hasEnemy) {
                setFaceUnit(GameState.passTargets[side]);
            } else {
                setFaceUnit(findOpenTarget(1100, 398, false, false));
            }
            // This value turns off the narrowed choices on the next think.
            timer = 0x7FFFFF;
            return;
        }

        faceMode = 2;
        // Without the ball, the best target heads for its path point and others for the ball, both
        // given as directions.
        if (GameState.bestTargets[side] == this) {
            int dx = GameState.pathScores[side][0] - posX;
            int dy = GameState.pathScores[side][1] - posY;
            setGoal(dx, dy, false, false);
        } else {
            setGoal(dirX, dirY, false, false);
        }
    }

    /**
     * Pressing by the side's best target against an opposing carrier: holds a cover spot while the
     * timer runs, then tackles, slides, traps or closes in.
     */
    private final void chaseTarget() {
        if (GameState.focusUnits[side] == this) {
            setAction(0, true);
            return;
        }

        if (GameState.activeUnit == this) {
            setAction(13, true);
            return;
        }

        if (GameState.bestTargets[side] != this) {
            if (GameState.side == side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }

        if (ShipPhysics.holder != null && (ShipPhysics.holder.flags & 1) != 0) {
            // While a holder with flag bit 0 exists, the countdown is reset and nothing
            // else happens.
            timer = GameState.sideParams[side][8];
            return;
        }

        // lastKickTick is static and compared with GameCanvas.frameTick as a clock. The cooldown
        // from GameState.sideParams[side][9] is shared by all actors.
        if (GameState.kicker != null && GameState.kicker.side != side
            && lastKickTick + GameState.sideParams[side][9] > GameCanvas.frameTick) {
            return;
        }

        if ((abilities & 1) == 0) {
            cruiseSpeed = 0;
            faceMode = 2;
            return;
        }

        Actor activeUnit = GameState.activeUnit;
        if (activeUnit == null || activeUnit.side == side || activeUnit.offPitch
            || (activeUnit.abilities & 2) == 0) {
            setAction(15, true);
            return;
        }

        if (timer != 0) {
            timer--;

            int goalX = side == 0 ? -13440 : 13440;
            int diffX = activeUnit.posX - posX;
            int diffY = activeUnit.posY - posY;

            // Positive when this unit is on its own goal's side of the carrier.
            if ((activeUnit.posX - goalX) * diffX + activeUnit.posY * diffY > 0) {
                int teamDot = activeUnit.dirX * diffX + activeUnit.dirY * diffY;
                if (teamDot > 0) {
                    if (distance > 1024) {
                        setGoal(GameState.pathScores[side][0], GameState.pathScores[side][1], true, true);
                        cruiseSpeed = 83;
                        timer = GameState.sideParams[side][8];
                        return;
                    }
                    cruiseSpeed = 0;
                    return;
                }

                int scaledDist = MathUtil.distance(diffX, diffY) * activeUnit.distance >> 8;
                if (teamDot < -MathUtil.cos(32) * scaledDist) {
                    cruiseSpeed = 0;
                    return;
                }

                // The intercept point lies GameState.rowLayouts[side][7] units ahead of the active unit
                // along its facing.
                int clearX = MathUtil.cos(activeUnit.heading) * GameState.sideParams[side][7] >> 8;
                int clearY = MathUtil.sin(activeUnit.heading) * GameState.sideParams[side][7] >> 8;

                setGoal(activeUnit.posX + clearX, activeUnit.posY + clearY, true, true);
                cruiseSpeed = 83;
                timer = GameState.sideParams[side][8];
                return;
            }
        }

        boolean tackled;
        // A stat roll gates the standing tackle, which also needs LOCK or a carrier at rest.
        if (passesStatRoll(2)) {
            boolean hasActiveUnit = GameState.activeUnit == null || GameState.activeUnit.currentSpeed <= 0;
            boolean mayTackle = (abilities & 4) != 0 || hasActiveUnit;
            tackled = mayTackle && tryTackle(15);
        } else {
            tackled = false;
        }
        if (tackled) return;

        // AI slide: the rival flag in pathScores[5], the ball within 540 and low, the
        // sideParams[11] cooldown since the last kick, another stat roll and the ball in front.
        boolean shouldAttack = side != GameCanvas.playerIndex && !GameCanvas.twoPlayer
            && GameState.pathScores[1 - side][5] != 0
            && distance <= 540
            && ShipPhysics.posZ <= 72
            && lastKickTick + GameState.sideParams[side][11] <= GameCanvas.frameTick
            && passesStatRoll(2)
            && MathUtil.cos(heading) * dirX + MathUtil.sin(heading) * dirY >= 32 * distance;

        if (shouldAttack && trySlideTackle(15)) return;

        if (trapBall(13)) return;

        int targetGoalX = dirX;
        int targetGoalY = dirY;
        int dx = activeUnit.posX - posX;
        int dy = activeUnit.posY - posY;

        if (activeUnit.dirX * dx + activeUnit.dirY * dy > 0 && activeUnit.distance != 0) {
            int quotient = 51200 / activeUnit.distance;

            if (activeUnit.dirX * dy < activeUnit.dirY * dx) {
                targetGoalX -= activeUnit.dirY * quotient >> 8;
                targetGoalY += activeUnit.dirX * quotient >> 8;
            } else {
                targetGoalX += activeUnit.dirY * quotient >> 8;
                targetGoalY -= activeUnit.dirX * quotient >> 8;
            }
        }
        setGoal(targetGoalX, targetGoalY, false, false);
        // Press speed comes from sideParams[6], and each pressing tick costs stamina.
        cruiseSpeed = GameState.sideParams[side][6];
        changeStamina(-8);
    }

    /**
     * Off-ball movement for units of GameState.side: holds the offside line, makes a lane run, or
     * finds a better free cell near home.
     */
    private final void patrolLane() {
        if (GameState.focusUnits[side] == this) {
            setAction(2, true);
            return;
        }
        if (GameState.bestTargets[side] == this) {
            setAction(15, true);
            return;
        }
        if (GameState.side != side) {
            setAction(17, true);
            return;
        }
        if (followPath()) return;

        int row = GameState.offsideColumns[side];
        // The low 5 bits of cell are the column (0..31); the rest is the layer base, a multiple of
        // 32.
        int col = cell & 0x1F;
        int layerBase = cell & ~0x1F;

        int direction = slot == 0 ? -1 : 1;

        // A unit past its offside line is pulled back onto the line's cell at full speed.
        boolean needsCorrection = (side == 0 && posX > GameState.offsideLines[side])
            || (side == 1 && posX < GameState.offsideLines[side]);

        if (needsCorrection) {
            moveToSide(layerBase + row + direction, false);
            cruiseSpeed = 111;
            forceOn = 1;
            return;
        }

        boolean isLastInLayer = (GameState.runners[0] == this || GameState.runners[1] == this);

        if (!isLastInLayer) {
            if ((flags & 0xC0) == 0 || GameState.activeUnit == null) {
                int gotoX;

                // Role bits 2 and 4 use lane start x values; the others use home x.
                if ((flags & 4) != 0) {
                    gotoX = GameState.laneStarts[side][1];
                } else if ((flags & 16) != 0) {
                    gotoX = GameState.laneStarts[side][2];
                } else {
                    gotoX = homeX;
                }

                setGoal(gotoX, homeY, true, true);

                int dist = MathUtil.distance(gotoX - posX, homeY - posY);
                // Within 1280 of the spot it idles with steering and pair springs (forceOn 9) at
                // 33.
                if (dist < 1280) {
                    forceOn = 9;
                    cruiseSpeed = 33;
                } else {
                    forceOn = 1;
                    cruiseSpeed = 83;
                }
            } else {
                if (this.cell == -1) return;

                int targetCell = this.cell;
                boolean swapRows = false;
                int direction2 = slot == 0 ? 1 : -1;

                if (col != row + direction) {
                    int endCell;
                    if (side == 0) {
                        endCell = layerBase + 32 - 1;
                    } else {
                        endCell = layerBase;
                    }

                    int boundX = GameState.candidates[side] != null ? 12032 : 10624;

                    for (int checkCell = this.cell; endCell != checkCell; checkCell += direction2) {
                        // Column to x: column 0 is -14336, 16 is 0 and 31 is 13440, 896 apart.
                        int cellX = (checkCell & 31) * 896 - 14336;

                        if (checkCell != this.cell && GameState.occupancy[checkCell] <= 0
                            && (cellX <= boundX || side != 0)
                            && (cellX >= -boundX || side != 1)) {
                            short aheadHeight;
                            short behindHeight;
                            int aheadCol;
                            int limitCol;
                            if (side == 0) {
                                aheadHeight = GameState.cellValues[checkCell];
                                behindHeight = GameState.cellValues[this.cell];
                                aheadCol = checkCell & 31;
                                limitCol = row - 4;
                            } else {
                                aheadHeight = GameState.cellValues[this.cell];
                                behindHeight = GameState.cellValues[checkCell];
                                aheadCol = row + 4;
                                limitCol = checkCell & 31;
                            }

                            // The first free cell toward the attacked goal with a better value
                            // than the current cell becomes the target.
                            if (aheadHeight > behindHeight && aheadCol > limitCol) {
                                targetCell = checkCell;
                                swapRows = false;
                                break;
                            }
                        }
                    }
                }

                int checkStart;
                int checkEnd;
                // The sign of the unit's formation y offset picks rows 1..7 or rows 8..14 of the
                // same column to search.
                if (formationOffsets[(slot + teamIndex << 1) + 1] > 0) {
                    checkStart = col + 32;
                    checkEnd = col + 256;
                } else {
                    checkStart = col + 256;
                    checkEnd = col + 512 - 32;
                }

                for (int cellCheck = checkStart; cellCheck != checkEnd; cellCheck += 32) {
                    if (cellCheck == this.cell) continue;
                    if (GameState.occupancy[cellCheck] > 0) continue;
                    if (GameState.cellValues[cellCheck] == GameState.cellValues[targetCell]) continue;

                    boolean swapCond2 = (GameState.cellValues[cellCheck] > GameState.cellValues[targetCell]);
                    // A free cell better than the target (higher for side 0, lower for side 1)
                    // wins and lets the unit use that cell's y.
                    if (!(swapCond2 ^ (side != 0))) continue;

                    targetCell = cellCheck;
                    swapRows = true;
                    break;
                }

                if (targetCell != this.cell) {
                    moveToSide(targetCell, swapRows);
                    forceOn = 1;
                } else {
                    // Staying put uses only the cross-team push (forceOn 4).
                    forceOn = 4;
                }

                if (GameState.candidates[side] == null && (side != 0 || posX >= GameState.offsideLines[side] - 1280)
                    && (side != 1 || posX <= GameState.offsideLines[side] + 1280)) {
                    cruiseSpeed = 83;
                } else {
                    cruiseSpeed = 111;
                }
            }
        } else {
            // A lane runner heads for its run cell, easing to 83 near it unless a candidate exists
            // or the carrier sprints.
            int swapCell = GameState.runners[0] == this ? GameState.runCells[0] : GameState.runCells[1];
            if (this.cell != swapCell) {
                moveToSide(swapCell, true);

                int cursorDist = MathUtil.distance(GameState.cellX - posX, GameState.cellY - posY);
                if (cursorDist < 1280 && GameState.candidates[side] == null && GameState.carrier.cruiseSpeed != 111) {
                    cruiseSpeed = 83;
                } else {
                    cruiseSpeed = 111;
                }
                forceOn = 1;
            } else {
                cruiseSpeed = 33;
                forceOn = 4;
            }
        }
    }


   // Stays between the marked opponent (or the pass target) and the own goal.
   private void updateMarking() {
      // Focus, being the best target or GameState.side switching to this side each hand the unit
      // to another state first.
      if (GameState.focusUnits[side] == this) {
         setAction(1, true);
         return;
      }
      if (GameState.bestTargets[side] == this) {
         setAction(14, true);
         return;
      }
      if (GameState.side == side) {
         setAction(16, true);
         return;
      }
      if (target != null) {
         // The mark point is recomputed every fourth tick.
         if ((GameCanvas.frameTick & 3) == 0) {
            int markX;
            int markY;
            if (target == GameState.bestTargets[1 - side]) {
               markX = GameState.pathScores[1 - side][0];
               markY = GameState.pathScores[1 - side][1];
               cruiseSpeed = GameState.sideParams[side][4];
            } else {
               markX = target.posX;
               markY = target.posY;
               if (GameState.candidates[1 - side] == null && (side == 1) == (posX >= target.posX)) {
                  cruiseSpeed = MathUtil.max(MathUtil.min(target.currentSpeed, 33), GameState.sideParams[side][4]);
               } else {
                  cruiseSpeed = GameState.sideParams[side][4];
               }
            }
            int goalX = (side == 0) ? -13440 : 13440;
            int toGoalX = goalX - markX;
            int toGoalY = 0 - markY;
            int dist = MathUtil.distance(toGoalX, toGoalY);
            int gap;
            if (GameState.currentState != 10 && GameState.currentState != 6 && GameState.currentState != 9) {
               if ((flags & 6) != 0) {
                  // gap is the role's sideParams entry plus 512 - stats[2] * 32, so stats[2] 8
                  // adds 256. Restart states use a fixed 768.
                  gap = GameState.sideParams[side][1] + (512 - (stats[2] << 5));
               } else if ((flags & 0x38) != 0) {
                  gap = GameState.sideParams[side][2] + (512 - (stats[2] << 5));
               } else if ((flags & 0xc0) == 0) {
                  gap = 0;
               } else {
                  gap = GameState.sideParams[side][3] + (512 - (stats[2] << 5));
               }
            } else {
               gap = (flags & 6) != 0 ? 768 : (flags & 0x38) != 0 ? 768 : (flags & 0xc0) != 0 ? 768 : 0;
            }
            // The goal is the mark point moved gap toward the own goal along the line to it.
            setGoal(markX + toGoalX * gap / dist, markY + toGoalY * gap / dist, true, true);
            forceOn = 1;
         }
      } else {
         if (GameState.currentState == 6) {
            setAction(30, true);
            return;
         }
         setGoal(homeX, homeY, true, true);
         if (GameState.candidates[1 - side] == null && MathUtil.distance(homeX - posX, homeY - posY) <= 2560 && ShipPhysics.posX != GameState.offsideLines[1 - side]) {
            cruiseSpeed = 33;
            forceOn = 9;
         } else {
            cruiseSpeed = GameState.sideParams[side][4];
            forceOn = 1;
         }
      }
      // The stored goal x is clamped to 12032 toward the own end and set again.
      int clampedX = goalX;
      if (side == 0 && clampedX < -12032) {
         clampedX = -12032;
         forceOn = 1;
      } else if (side == 1 && clampedX > 12032) {
         clampedX = 12032;
         forceOn = 1;
      }
      setGoal(clampedX, goalY, true, true);
   }

   // Keeps the line relative to the ball; a pressed key hands control to this actor.
   private void updateLine() {
      if (GameState.currentState == 2) {
         setAction(16, true);
         return;
      }
      if (GameState.manualUnit == null) {
         setGoal(0, 0, false, false);
         return;
      }
      int lineX = posX;
      int lineY = posY;
      boolean moved = false;
      // This is true when the lead actor and this actor are on the same side of the ball in x. The
      // actor then moves 768 past the ball to the opposite side. If posX equals ShipPhysics.posX, it does
      // not move.
      if ((GameState.manualUnit.posX > ShipPhysics.posX) ^ (posX < ShipPhysics.posX)) {
         if (posX < ShipPhysics.posX) {
            moved = true;
            lineX = ShipPhysics.posX + 768;
         } else if (posX > ShipPhysics.posX) {
            moved = true;
            lineX = ShipPhysics.posX - 768;
         }
      }
      if (ShipPhysics.posY > 0) {
         if ((GameState.manualUnit.posY > ShipPhysics.posY - 2560) ^ (posY < ShipPhysics.posY - 2560)) {
            if (posY > ShipPhysics.posY - 2560) {
               moved = true;
               lineY = ShipPhysics.posY - 3840;
            } else if (posY < ShipPhysics.posY - 2560) {
               moved = true;
               lineY = ShipPhysics.posY - 1280;
            }
         }
      } else if ((GameState.manualUnit.posY > ShipPhysics.posY + 2560) ^ (posY < ShipPhysics.posY + 2560)) {
         if (posY < ShipPhysics.posY + 2560) {
            moved = true;
            lineY = ShipPhysics.posY + 3840;
         } else if (posY > ShipPhysics.posY + 2560) {
            moved = true;
            lineY = ShipPhysics.posY + 1280;
         }
      }
      if (moved) {
         setGoal(lineX, lineY, true, true);
      }
      if (side == GameCanvas.playerIndex || GameCanvas.twoPlayer) {
         if (timer != 0) {
            timer--;
            return;
         }
         if ((GameCanvas.sideKeys[8 + side] & 0x60000) != 0) {
            // The key swaps control: the old focus goes to state 26 and this unit takes the manual
            // state 6.
            GameState.focusUnits[side].setAction(26, false);
            GameState.focusUnits[side] = this;
            setAction(6, true);
         }
      }
   }

   // Looks for a nearby grid cell that the chaser cannot reach on a clear path.
   private void updateOpenSpace() {
      if (ShipPhysics.ballZone != 0) {
         setAction(16, true);
         return;
      }
      if (GameState.activeUnit != null) {
         // If the carrier's pass to this spot is already clear, the unit stands still.
         GameState.activeUnit.computeApproach(posX, posY, 0, 528, 199, false);
         if (GameState.activeUnit.isPathClear(0)) {
            cruiseSpeed = 0;
            setGoal(0, 0, false, false);
            return;
         }
         int cell = GameState.cellIndexAt(GameState.activeUnit.posX, GameState.activeUnit.posY);
         int stepY = (ShipPhysics.posY > 0) ? 1 : -1;
         int stepX = (side == 0) ? 1 : -1;
         // offsideColumns holds cell offsets in pairs. Rows are 32 cells, hence the shift by 5.
         for (int n = 0; n < GameState.offsideColumns.length; n += 2) {
            GameState.setCellPosition(cell + stepX * GameState.offsideColumns[n] + (stepY * GameState.offsideColumns[n + 1] << 5));
            if (MathUtil.abs(GameState.cellX) < 13440) {
               GameState.activeUnit.computeApproach(GameState.cellX, GameState.cellY, 0, 528, 199, false);
               if (GameState.activeUnit.isPathClear(0)) {
                  cruiseSpeed = 83;
                  setGoal(GameState.cellX, GameState.cellY, true, true);
                  return;
               }
            }
         }
      }
   }

   /**
    * Keeper holding the ball: walks out facing the pitch, then after 54 ticks guards or
    * distributes, or hands control to a human.
    */
   private void updateHunt() {
      timer++;
      int dotY = MathUtil.cos(heading);
      // Angles use 256 units per turn (see the & 0xFF in updatePenaltyKeeper), so cos(32) means the heading
      // is within an eighth of a turn of the +x direction (side 0) or the -x direction (side 1).
      if ((side == 0 && dotY > MathUtil.cos(32)) || (side == 1 && dotY < -MathUtil.cos(32))) {
         // Until it reaches x 11776 from its end, it walks with steering only.
         if ((side == 0 && posX > -11776) || (side == 1 && posX < 11776)) {
            forceOff = -2;
         } else if (timer > 54) {
            if (GameState.currentState == 2) {
               setAction(32, true);
            } else if (GameState.currentState == 8 && (MathUtil.random(0, 4) != 0 || !passToOpenMate(ShipPhysics.posZ, 199, 2, 32))) {
               loftBall(32, false);
            }
         } else if (GameState.focusUnits[side] == this) {
            setAction(10, true);
         }
      }
   }

   private void updateSetPieceKick() {
      int phase;
      // An odd forceOff, the -1 set on entering 19, waits for the banner and labels to clear, then
      // becomes steering-only -2.
      if ((forceOff & 0x1) != 0)
         if (GameCanvas.bannerTimer == 0 && GameState.labels == null) {
            forceOff = -2;
         } else {
            return;
         } 
      // After the kick, penalties return to 29, keepers to 32 and the others to 16.
      if (GameState.period == 4 || GameState.period == 5) {
         phase = 29;
      } else if ((flags & 0x1) != 0) {
         phase = 32;
      } else {
         phase = 16;
      } 
      updateCounters();
      switch (setPieceKick) {
         
         default:
            setAction(phase, true);
            break;
         case 1:
            // Kind 1: a lob at power 256 plus charge, rising to 2000 when the power exceeds 355.
            int power = 256 + (commands[side + 6] << 8 >> 8);
            lob(power > 355 ? 2000 : 1100, power, phase);
            break;
            
         case 2: 
            if (MathUtil.random(0, 4) != 0 || !passToOpenMate(0, 355, 2, phase)) {
               loftBall(phase, false);
               return;
            } 
            break;

         case 0: 
            passToOpenMate(0, 355, 0, phase);
            break;
            
         case 5: 
            shoot(phase);
            break;

         case 7: 
            if (canPlayBall()) {
               // Kind 7 uses shoot's speed and lift curves but aims along the heading.
               int range = (commands[side + 6] < 153) ? (355 + (commands[side + 6] * 118 >> 8)) : 426;
               int skill = (commands[side + 6] <= 153) ? (28 + (commands[side + 6] * 47 >> 8)) : (66 + ((commands[side + 6] - 153) * 69 >> 8));
               aimX = MathUtil.cos(heading);
               aimY = MathUtil.sin(heading);
               aimZ = skill;
               int magnitude = MathUtil.length3(aimX, aimY, aimZ);
               if (magnitude != 0) {
                  int scale = range * 256 / magnitude;
                  aimX = aimX * scale >> 8;
                  aimY = aimY * scale >> 8;
                  aimZ = aimZ * scale >> 8;
                  aimSpeed = range;
                  chooseKick(phase);
               } 
            } 
            break;

         case 10: 
            // launch is only tried once the actor is past x 4480 toward the +x end (side 0) or the
            // -x end (side 1). passToOpenMate runs when it is not tried or when it fails.
            if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !launch(true, 0, phase))
               passToOpenMate(1100, 355, 0, phase); 
            break;
            
         case 8: 
            passToOpenMate(0, 355, 0, phase);
            break;
         case 6:
            launch(false, -1, phase);
            break;
         case 3: 
            // heading is replaced by baseAngle ±25 for this call only and restored afterwards. Case
            // 4 offsets the current heading instead.
            int currentAngle = heading;
            heading = baseAngle;
            if ((posX < 0) ^ (posY > 0)) {
               heading -= 25;
            } else {
               heading += 25;
            } 
            kickAlongHeading(1400, 256 + (commands[side + 6] << 8 >> 8), phase);
            heading = currentAngle;
            break;
         case 4: 
            currentAngle = heading;
            if ((posX < 0) ^ (posY > 0)) {
               heading -= 25;
            } else {
               heading += 25;
            } 
            passToOpenMate(1400, 512, 0, phase);
            heading = currentAngle;
            break;
         case 9: 
            lob(1100, 256 + (commands[side + 6] * 142 >> 8), phase);
            break;
      } 
   }

   /**
    * Leaving a set piece for anything but 10 or 35 restores facing and forces, and ends phase 8.
    */
   private void leaveSetPiece() {
      if (requestedAction == 10 || requestedAction == 35) {
         return;
      }
      faceMode = 2;
      forceOff = 0;
      if (GameState.currentState == 8)
         GameState.setPhase(2); 
   }

   private void updateWander() {
      boolean canWander;
      switch (GameState.currentState) {
         default:
            canWander = true;
            break;
         case 6:
            canWander = ((ShipPhysics.posX > -10624 && ShipPhysics.posX < 10624) || GameState.bestTargets[side] == this);
            break;
         case 10:
            canWander = GameState.kicker != null;
            break;
      } 

      if (canWander) {
         setAction(16, false);
      } else if ((step & 1) == 0) {
         // An even index issues the step and becomes odd. The odd state waits until goalDist is
         // under 256 and then pauses for a random count.
         setGoal(posX + wanderOffsets[step], posY + wanderOffsets[step + 1], true, true);
         step++;
      } else if (goalDist < 256) {
         if (timer != 0) {
            timer--;
         } else {
            timer = MathUtil.random(0, 18);
            // step is odd here, so ++step makes it even before the wrap; 7 becomes 0.
            step = ++step % wanderOffsets.length;
         } 
      } 
   }

   /**
    * Keeper pause, then kick 10 once stateStep reaches 3.
    */
   private void updateRest() {
      if (timer != 0) {
         timer--;
         return;
      } 
      if (GameState.stateStep < 3)
         return; 
      performKick(10);
   }

   /**
    * Keeper coming out: heads for its best target's path point, the rival's, or the ball, and
    * returns to guard when shouldComeOut turns false.
    */
   private void updateChase() {
      if (ShipPhysics.ballZone != 0) {
         cruiseSpeed = 0;
      } else {
          if (!updateTargeting()) {
            // With the ball at its feet, the keeper turns to face an open teammate every fifth
            // tick.
            if ((abilities & 0x4) != 0) {
               if (timer < 4) {
                  timer++;
                  return;
               } 
               timer = 0;
               Actor destination = findOpenTarget(1100, 355, false, false);
               setFaceUnit(destination);
               return;
            } 
            int destX, destY;
            if (GameState.bestTargets[side] == this) {
               destX = GameState.pathScores[side][0];
               destY = GameState.pathScores[side][1];
               // A target ahead within cos(36) uses the faster parameter 14, else parameter 13.
               if ((destX - posX) * MathUtil.cos(heading) + (destY - posY) * MathUtil.sin(heading) > MathUtil.distance(destX - posX, destY - posY) * SPEED_SCALE) {
                  cruiseSpeed = GameState.sideParams[side][14];
               } else {
                  cruiseSpeed = GameState.sideParams[side][13];
               } 
            } else if (GameState.bestTargets[1 - side] != null) {
               destX = GameState.pathScores[1 - side][0];
               destY = GameState.pathScores[1 - side][1];
               cruiseSpeed = GameState.sideParams[side][14];
            } else {
               destX = ShipPhysics.posX;
               destY = ShipPhysics.posY;
               cruiseSpeed = GameState.sideParams[side][14];
            } 
            setGoal(destX, destY, true, false);
            if (!shouldComeOut())
               setAction(32, true); 
         } 
      } 
   }

   /**
    * Keeper positioning: stands on a curve around its goal on the line to the threat, and comes
    * out when shouldComeOut agrees after its reaction delay.
    */
   private void updateGoalGuard() {
      if (ShipPhysics.ballZone != 0) {
         cruiseSpeed = 0;
         faceMode = 2;
      } else {
          if (!updateTargeting()) {

            int tauntX, tauntY;
            int deltaX, deltaY;
            int turnSpeed;

            int invSide = (side == 0) ? -13440 : 13440;

            // It follows its own best target when this side would arrive first, else the rival's
            // best target, else the ball.
            if (GameState.bestTargets[side] != null && (GameState.bestTargets[1 - side] == null || GameState.pathScores[side][3] < GameState.pathScores[1 - side][3] || (GameState.pathScores[side][3] == 40 && GameState.pathScores[side][4] < GameState.pathScores[1 - side][4]))) {
               tauntX = GameState.bestTargets[side].posX;
               tauntY = GameState.bestTargets[side].posY;
            } else if (GameState.bestTargets[1 - side] != null) {
               tauntX = GameState.bestTargets[1 - side].posX;
               tauntY = GameState.bestTargets[1 - side].posY;
            } else {
               tauntX = ShipPhysics.posX;
               tauntY = ShipPhysics.posY;
            } 
            deltaX = tauntX - invSide;
            deltaY = tauntY - 0;

            setFacePoint(posX + deltaX, posY + deltaY);
            // Moving toward its own goal uses 83.
            if (velX * invSide > 0) {
               cruiseSpeed = 83;
            } else {
               cruiseSpeed = GameState.sideParams[side][13];
            } 
            if (MathUtil.abs(deltaX) < 256 && MathUtil.abs(deltaY) < 256) {
               setGoal(dirX, dirY, false, false);
               return;
            } 
            
            // Curve size: sideParams[15] for a dangerous attacker by the offside line, 3072 with a
            // high line, 768 or 384 with a deep line, interpolated between. Side 0 with the line
            // at -7680 gets 768.
            if (((side == 0 && ShipPhysics.posX < GameState.offsideLines[1] + 256) || (side == 1 && ShipPhysics.posX > GameState.offsideLines[0] - 256)) && GameState.bestTargets[1 - side] != null && (GameState.bestTargets[1 - side].abilities & 0x2) != 0) {
               turnSpeed = GameState.sideParams[side][15];
            } else if ((side == 0 && GameState.offsideLines[1] > -2560) || (side == 1 && GameState.offsideLines[0] < 2560)) {
               turnSpeed = 3072;
            } else if ((side == 0 && GameState.offsideLines[1] < -7680) || (side == 1 && GameState.offsideLines[0] > 7680)) {
               turnSpeed = (GameCanvas.gameMode == 32) ? 384 : 768; 
            } else {
               int s = (side == 0) ? (2560 + GameState.offsideLines[1] << 8) / -5120 : (2560 - GameState.offsideLines[0] << 8) / -5120;
               turnSpeed = 3072 + (s * -2304 >> 8);
            }

            int gainX = deltaX >> 4;
            int gainY = deltaY >> 4;
            // The threat direction is shrunk by 16, weighted 4 in x and turnSpeed/256 in y for its
            // length, and rescaled by factor into the offset from the goal centre.
            int scaledX = gainX << 10 >> 8;
            int scaledY = gainY * turnSpeed >> 8;
            int factor = (turnSpeed << 10) / MathUtil.sqrt(scaledX * scaledX + scaledY * scaledY);
            int dstX = factor * gainX >> 8;
            int dstY = factor * gainY >> 8;
            setGoal(dstX + invSide, dstY, true, true);

            if (GameCanvas.frameTick >= lastKickTick + (2 * (15 - stats[5]) >> 2) && shouldComeOut())
               setAction(33, true); 
         } 
      } 
   }

   /**
    * Keeper pause, then kick 2 once no unit is over the lane line.
    */
   private void updateIdle() {
      if (timer != 0) {
         timer--;
         return;
      } 
      if (crossingFlags == 0)
         performKick(2); 
   }

   /**
    * The keeper takes the ball for a set piece: it is frozen, holds the ball at height 31, steers
    * toward x 12288 at its own end at 55, and from states 2 or 6 starts phase 8.
    */
   private void enterSetPiece() {
      forceOff = -1;
      velX = 0;
      velY = 0;
      setFacePoint(0, posY);
      forceOn = 1;
      cruiseSpeed = 55;
      if (side == 0) {
         setGoal(-12288, posY, true, true);
      } else {
         setGoal(12288, posY, true, true);
      } 
      ShipPhysics.holder = this;
      ShipPhysics.posZ = 31;
      // A keeper arriving from move 10 keeps its timer.
      if (currentMove != 10)
         timer = 0; 
      if (GameState.currentState == 2 || GameState.currentState == 6) {
         GameState.setSide(side, false);
         GameState.setPhase(8);
      } 
   }

   /**
    * Same keeper logic as state 11, with the dive drawn on entry.
    */
   private void updatePenaltyKeeper() {
      if (penaltyTaken) {
         forceOff = -2;
         if (side == 0) {
            setGoal(-13184, 0, true, true);
         } else {
            setGoal(13184, 0, true, true);
         } 
      } 
      if (GameState.activeUnit == null)
         return; 
      if (diveChoice == 0) {
         if (timer != 0) {
            timer--;
            trySave();
         } else {
            setAction(32, true);
         } 
      } else {
         if ((diveChoice == 1 || diveChoice == 2) ^ (side == 0)) {
            targetAngle = heading - 64 & 0xFF;
         } else {
            targetAngle = heading + 64 & 0xFF;
         } 
         speedScale = 256;
         switch (diveChoice) {
            case 3:
               startMove(38, 36, 38);
               break;
            case 1:
               startMove(38, 35, 38);
               break;
            case 2:
               startMove(38, 34, 38);
               break;
            case 4:
               startMove(38, 33, 38);
               break;
         } 
      } 
   }

   public void setAction(int newAction, boolean force) {
      // Actions 38 and 19 cannot be set here. While action is 38, an unforced request is parked in
      // nextAction.
      if (newAction == 38 || newAction == 19)
         return; 
      if (this.requestedAction == 38 && !force) {
         nextAction = newAction;
         return;
      } 

      this.requestedAction = newAction;
      // In training from lesson 7, the player's units are sent to 30 instead of 17 or 13.
      if (GameCanvas.gameMode == 16 && 7 <= GameState.lessonIndex && side == GameCanvas.playerIndex && GameCanvas.playerIndex == GameState.side && (17 == newAction ||
            13 == newAction)) {
         this.requestedAction = 30;
      }
   }

   /**
    * The scorer gets celebration 0 or 1 from the two lowest rolls, 5 from the highest ones and 3
    * otherwise. Others get 1 on a single roll value and 3 otherwise.
    */
   public void chooseCelebration(boolean forScorer) {
      if (forScorer) {
         int r = MathUtil.random(0, 6);
         if (r < 2) {
            if (r == 0) {
               celebration = 0;
            } else {
               celebration = 1;
            } 
            return;
         } 
         if (r >= 4) {
            celebration = 5;
            return;
         } 
      } else if (MathUtil.random(0, 5) == 0) {
         celebration = 1;
         return;
      } 
      celebration = 3;
   }

   private void performKick(int kick) {
      // setPieceKick is static, so the pending kick is shared by every Actor.
      requestedAction = 19;
      setPieceKick = kick;
   }

   private void updateCelebration() {
      if (forceOff == -1) {
         return;
      }
      if (GameState.currentState == 16 || active == null || active == this) {
         if (goalDist > cruiseSpeed) {
            return;
         }
      } else if (goalDist > cruiseSpeed || active.forceOff != -1) {

         // The pad is 0, 64, 128 or 192 from the low two bits of squadIndex, and is negated when
         // direction is positive.
         int pad = (squadIndex & 0x3) << 6;
         if (direction > 0) {
            pad = -pad;
         }
         setGoal(goalX, active.posY + pad, true, true);
         return;
      } 
      forceOff = -1;
      velX = 0;
      velY = 0;
   }

    // Reads the per-sub-action, per-frame position offsets from resource 866.
    public static final void loadMotionOffsets() {
        // Big-endian 16-bit values: a set count, then per set a frame count, a values-per-frame
        // count and the values.
        GameCanvas.loadBlock(0, 866);
        int pos = 0;
        byte[] data = GameCanvas.dataBuffer;
        pos++;
        int high = (data[0] & 0xff) << 8;
        byte[] data1 = GameCanvas.dataBuffer;
        pos++;
        short count;
        motionOffsets = new short[count = (short) (high | data1[1] & 0xff)][][];
        for (int set = 0; set < count; set++) {
            short frames = (short) ((GameCanvas.dataBuffer[pos++] & 0xff) << 8 | GameCanvas.dataBuffer[pos++] & 0xff);
            motionOffsets[set] = new short[frames][];
            short values = (short) ((GameCanvas.dataBuffer[pos++] & 0xff) << 8 | GameCanvas.dataBuffer[pos++] & 0xff);
            for (int frame = 0; frame != frames; frame++) {
                motionOffsets[set][frame] = new short[values];
                for (int v = 0; v < values; v++) {
                    motionOffsets[set][frame][v] = (short) ((GameCanvas.dataBuffer[pos++] & 0xff) << 8 | GameCanvas.dataBuffer[pos++] & 0xff);
                }
            }
        }
    }

    /**
     * Runs one frame of the current move: times contacts, moves the unit, hands off focus and
     * returns to nextAction when done.
     */
    private final void updateMove() {
        boolean finished = this.animator.isFinished();
        SpriteAnimation anim = this.animator;
        int frame = anim.elapsed;
        int released = 0;
        switch (currentMove) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Turn moves release a held ball at half the unit velocity when they finish.
                if (finished && ShipPhysics.holder == this) {
                    kickVelX = this.velX >> 1;
                    kickVelY = velY >> 1;
                    kickVelZ = 0;
                    ShipPhysics.kick(this, false);
                }
                updateFacing(-1);
                break;
            case 4:
            case 5:
                // Kick on frame 3; frame 12 loops back to frame 2.
                if (frame == 3) {
                    if ((abilities & 4) != 0) {
                        ShipPhysics.kick(this, true);
                        lastKickTick = GameCanvas.frameTick;
                    }
                    released = 1;
                    break;
                }
                if (frame == 12) {
                    this.animator.jumpToFrame(2, true);
                }
                break;
            case 6:
                if (frame == 4) {
                    if ((abilities & 4) != 0) {
                        ShipPhysics.kick(this, true);
                        lastKickTick = GameCanvas.frameTick;
                    }
                    released = 1;
                }
                break;
            case 7:
                if (frame == 4) {
                    if ((abilities & 4) != 0) {
                        ShipPhysics.kick(this, true);
                        lastKickTick = GameCanvas.frameTick;
                    }
                    released = 1;
                }
                break;
            case 8:
                if (frame == 5) {
                    if ((abilities & 4) != 0) {
                        ShipPhysics.kick(this, true);
                        lastKickTick = GameCanvas.frameTick;
                    }
                    released = 1;
                }
                break;
            case 9:
                // Moves 9 and 15 face the ball until the contact on frame 1.
                if (frame <= 1) {
                    trackBall();
                    if (frame == 1) {
                        if ((abilities & 4) != 0) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                        }
                        released = 1;
                    }
                }
                break;
            case 10:
                // Knock-down move 10 loops frame 12 back to 1.
                if (frame == 12) {
                    this.animator.jumpToFrame(1, true);
                }
                break;
            case 11:
                if (frame == 14 && ShipPhysics.holder == this) {
                    ShipPhysics.kick(this, true);
                }
                break;
            case 12:
                if (frame == 13 && ShipPhysics.holder == this) {
                    ShipPhysics.kick(this, false);
                }
                break;
            case 13:
                {
                    // Keeper rush: knocks every nearby unit except keepers and units already down.
                    // An opponent feinting in move 21 is fouled unless the keeper holds the ball
                    // or it is training.
                    int length = GameState.sprites.length;
                    while (length-- > 0) {
                        Actor other;
                        if ((other = GameState.sprites[length]) != this && (other.flags & 1) == 0
                                && (other.action != 38 || other.currentMove != 14 && other.currentMove != 10)
                                && MathUtil.distance(posX - other.posX, posY - other.posY) < 480) {
                            if (other.side != side) {
                                // A nearby opponent in sub-action 21 is fouled when this player
                                // does not hold the ball, except in game mode 16.
                                if (ShipPhysics.holder != this && other.action == 38 && other.currentMove == 21 && 16 != GameCanvas.gameMode) {
                                    GameState.callFoul(this, posX, posY, 1);
                                    other.startMove(38, 14, 18);
                                    continue;
                                }
                                other.startMove(38, 10, 18);
                                continue;
                            }
                            other.startMove(38, 10, 18);
                        }
                    }
                    // Bit 8 marks a contact frame until updateTargetVector rebuilds the bits.
                    abilities |= 8;
                    // A low ball within 480 is caught.
                    if (distance < 480 && ShipPhysics.posZ < 140) {
                        ShipPhysics.holder = this;
                        ShipPhysics.velX = 0;
                        ShipPhysics.velY = 0;
                        ShipPhysics.velZ = 0;
                    }
                    // On finishing, the keeper gets up and guards, or holds in 35 with the ball.
                    if (finished) {
                        if (ShipPhysics.holder != this) {
                            startMove(38, 30, 32);
                            return;
                        }
                        startMove(38, 30, 35);
                        return;
                    }
                    break;
                }
            case 14:
                if (finished) {
                    startMove(38, 30, nextAction);
                    return;
                }
                if (frame >= 12) {
                    if (frame == 15) {
                        this.animator.jumpToFrame(18, true);
                    }
                    break;
                }
                posX += this.velX;
                posY += velY;
                break;
            case 15:
                if (frame <= 1) {
                    trackBall();
                    if (frame == 1) {
                        if ((abilities & 4) != 0) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                        }
                        released = 1;
                    }
                }
                break;
            case 16:
                if (frame <= 3) {
                    trackBall();
                    abilities |= 8;
                    if (frame == 3) {
                        if (ShipPhysics.posZ >= 405 && ShipPhysics.posZ <= 468 && distance <= 240) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                        }
                        released = 1;
                    }
                }
                break;
            case 17:
                if (frame <= 3) {
                    trackBall();
                    abilities |= 8;
                    if (frame == 3) {
                        if (ShipPhysics.posZ > 405 && ShipPhysics.posZ <= 530 && distance <= 240) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                        }
                        released = 1;
                    }
                }
                break;
            case 18:
                if (finished) {
                    startMove(38, 30, nextAction);
                    return;
                }
                posX += this.velX;
                posY += velY;
                if (frame <= 9) {
                    abilities |= 8;
                    if (frame >= 4) {
                        int reached = 0;
                        int steps = 61440 / this.currentSpeed;
                        int aheadX = posX + (this.velX * steps >> 8);
                        int aheadY = posY + (velY * steps >> 8);
                        if (MathUtil.distance(ShipPhysics.posX - aheadX, ShipPhysics.posY - aheadY) <= 200) {
                            if (frame < 6) {
                                if (ShipPhysics.posZ >= 312 && ShipPhysics.posZ <= 405) {
                                    reached = 1;
                                }
                            } else if (frame < 8) {
                                if (ShipPhysics.posZ >= 140 && ShipPhysics.posZ <= 312) {
                                    reached = 1;
                                }
                            } else if (ShipPhysics.posZ >= 72 && ShipPhysics.posZ <= 202) {
                                reached = 1;
                            }
                        }
                        if (reached != 0) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                            released = 1;
                        }
                        if (frame <= 9 && GameState.manualUnit != this) {
                            released = 1;
                        }
                    }
                    break;
                }
                if (this.currentSpeed >= 33) {
                    this.velX >>= 1;
                    velY >>= 1;
                    this.currentSpeed >>= 1;
                    break;
                }
                this.currentSpeed = 0;
                this.velX = 0;
                velY = 0;
                break;
            case 19:
                if (frame <= 3) {
                    abilities |= 8;
                    if (frame == 3) {
                        if (ShipPhysics.posZ > 0 && ShipPhysics.posZ <= 405 && distance <= 240) {
                            ShipPhysics.kick(this, true);
                            lastKickTick = GameCanvas.frameTick;
                        }
                        released = 1;
                    }
                }
                break;
            case 20:
                abilities |= 8;
                if (finished) {
                    startMove(38, 30, nextAction);
                    return;
                }
                if (frame == 6) {
                    if (ShipPhysics.posZ > 405 && ShipPhysics.posZ < 468 && distance <= 240 && MathUtil.random(0, 4) != 0) {
                        ShipPhysics.kick(this, true);
                        lastKickTick = GameCanvas.frameTick;
                    }
                    released = 1;
                }
                break;
            case 21:
                if (frame == 4) {
                    int cos = MathUtil.cos(heading);
                    int sin = MathUtil.sin(heading);
                    SpriteAnimation anim1 = this.animator;
                    int newVx;
                    int newVy;
                    // Turn the launch direction by 45 degrees to one side or the other.
                    if (((anim1.dataOffset >> 1 == 37 ? 1 : 0) ^ (MathUtil.cos(heading) < 0 ? 1 : 0)) != 0) {
                        newVx = cos - sin >> 1;
                        newVy = sin + cos >> 1;
                    } else {
                        newVx = cos + sin >> 1;
                        newVy = sin - cos >> 1;
                    }
                    this.velX = newVx * 111 >> 8;
                    velY = newVy * 111 >> 8;
                    lastKickTick = GameCanvas.frameTick;
                    if ((abilities & 4) != 0) {
                        repelOverlapping(17);
                        ShipPhysics.holder = this;
                        ShipPhysics.posZ = 36;
                    }
                    released = 1;
                }
                if (frame < 2 || frame >= 6) {
                    posX += this.velX;
                    posY += velY;
                }
                if (frame > 4) {
                    updateFacing(-1);
                }
                if (finished && ShipPhysics.holder == this) {
                    int shift;
                    if ((shift = (stats[1] >> 2) - 1) < 0) {
                        shift = 0;
                    }
                    kickVelX = this.velX + (this.velX >> shift);
                    kickVelY = velY + (velY >> shift);
                    kickVelZ = 0;
                    ShipPhysics.kick(this, true);
                }
                break;
            case 23:
                if (frame >= 1 && distance <= 276 && ShipPhysics.posZ <= 72 && passesStatRoll(2)) {
                    if (GameState.activeUnit != null && GameState.activeUnit != this) {
                        int dist = MathUtil.distance(posX - GameState.activeUnit.posX, posY - GameState.activeUnit.posY);
                        int unused = 0;
                        if (dist <= 640) {
                            if (16 != GameCanvas.gameMode
                                    && MathUtil.cos(heading) * MathUtil.cos(GameState.activeUnit.heading)
                                            + MathUtil.sin(heading) * MathUtil.sin(GameState.activeUnit.heading) > 0
                                    && GameState.difficultyParams[GameState.difficulty][12] > 0
                                    && MathUtil.random(0, GameState.difficultyParams[GameState.difficulty][12]) == 0) {
                                GameState.callFoul(this, posX, posY, 0);
                            }
                            GameState.activeUnit.startMove(38, 10, 18);
                        }
                    }
                    kickVelX = MathUtil.cos(heading) * 113 >> 8;
                    kickVelY = MathUtil.sin(heading) * 113 >> 8;
                    if (side == 0 && MathUtil.cos(heading) < 0 || side == 1 && MathUtil.cos(heading) > 0) {
                        kickVelX = -kickVelX;
                        kickVelY = -kickVelY;
                    }
                    kickVelZ = 0;
                    ShipPhysics.kick(this, true);
                    lastKickTick = GameCanvas.frameTick;
                }
                break;
            case 24:
                {
                    posX += this.velX;
                    posY += velY;
                    int reachX = posX + (MathUtil.cos(heading) * 160 >> 8);
                    int reachY = posY + (MathUtil.sin(heading) * 160 >> 8);
                    if (frame >= 1 && frame <= 6) {
                        int dist = MathUtil.distance(reachX - ShipPhysics.posX, reachY - ShipPhysics.posY);
                        if (ShipPhysics.holder == null && dist <= 196 && ShipPhysics.posZ <= 72) {
                            kickVelX = 0;
                            kickVelY = 0;
                            if (this.currentSpeed > 0) {
                                int power = 28 + (this.currentSpeed * 215 >> 8);
                                kickVelX = this.velX * power / this.currentSpeed;
                                kickVelY = velY * power / this.currentSpeed;
                            }
                            kickVelZ = 0;
                            ShipPhysics.kick(this, true);
                        }
                    }
                    if (frame <= 6) {
                        bringDownAt(reachX, reachY);
                    }
                    if (this.currentSpeed > 0) {
                        int oldSpeed = this.currentSpeed;
                        this.currentSpeed -= initialSpeed / 6;
                        if (this.currentSpeed < 0) {
                            this.currentSpeed = 0;
                            this.velX = 0;
                            velY = 0;
                            break;
                        }
                        int ratio = (this.currentSpeed << 8) / oldSpeed;
                        this.velX = this.velX * ratio >> 8;
                        velY = velY * ratio >> 8;
                    }
                    break;
                }
            case 25:
            case 26:
                {
                    posX += this.velX;
                    posY += velY;
                    int turn;
                    if (frame < 5) {
                        turn = frame * 12;
                    } else {
                        turn = 60;
                    }
                    int angle;
                    if (currentMove == 25) {
                        angle = heading + turn;
                    } else {
                        angle = heading - turn;
                    }
                    int reachX = posX + (MathUtil.cos(angle) * 160 >> 8);
                    int reachY = posY + (MathUtil.sin(angle) * 160 >> 8);
                    int dist = MathUtil.distance(reachX - ShipPhysics.posX, reachY - ShipPhysics.posY);
                    if (frame >= 2 && frame <= 5) {
                        if (ShipPhysics.holder == null && dist <= 196 && ShipPhysics.posZ <= 72) {
                            ShipPhysics.setPosition(reachX, reachY, 36, false);
                            kickVelX = 0;
                            kickVelY = 0;
                            kickVelZ = 0;
                            ShipPhysics.kick(this, true);
                        }
                        bringDownAt(reachX, reachY);
                    }
                    if (frame <= 5) {
                        int oldSpeed = this.currentSpeed;
                        this.currentSpeed -= initialSpeed / 5;
                        if (this.currentSpeed <= 0) {
                            this.currentSpeed = 0;
                            this.velX = 0;
                            velY = 0;
                            break;
                        }
                        int ratio = (this.currentSpeed << 8) / oldSpeed;
                        this.velX = this.velX * ratio >> 8;
                        velY = velY * ratio >> 8;
                    }
                    break;
                }
            case 27:
                if (frame == 3) {
                    abilities |= 8;
                    ShipPhysics.kick(this, false);
                }
                break;
            case 28:
                if (ShipPhysics.posZ < 268 && distance < 240) {
                    ShipPhysics.holder = this;
                    ShipPhysics.velX = 0;
                    ShipPhysics.velY = 0;
                    ShipPhysics.velZ = 0;
                }
                if (finished) {
                    if (ShipPhysics.holder != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 29:
                if (ShipPhysics.holder != this && frame >= 2 && ShipPhysics.posZ > 12 && ShipPhysics.posZ < 533 && distance < 240) {
                    ShipPhysics.holder = this;
                    ShipPhysics.velX = 0;
                    ShipPhysics.velY = 0;
                    ShipPhysics.velZ = 0;
                }
                if (finished) {
                    if (ShipPhysics.holder != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 31:
                if (frame == 2) {
                    if (ShipPhysics.posZ > 277 && ShipPhysics.posZ < 674 && distance < 240) {
                        ShipPhysics.catchOrParry(this);
                    }
                    break;
                }
                if (finished) {
                    if (ShipPhysics.holder != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 32:
                if (frame == 6) {
                    if (ShipPhysics.posZ > 418 && ShipPhysics.posZ < 687 && distance < 240) {
                        ShipPhysics.catchOrParry(this);
                    }
                    break;
                }
                if (finished) {
                    if (ShipPhysics.holder != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 33:
            case 34:
            case 35:
            case 36:
                {
                    abilities |= 8;
                    int cos = MathUtil.cos(targetAngle);
                    int sin = MathUtil.sin(targetAngle);
                    int absCos;
                    if (cos >= 0) {
                        absCos = cos;
                    } else {
                        absCos = -cos;
                    }
                    int row;
                    if (sin >= 0) {
                        if (sin < absCos >> 1) {
                            row = 2;
                        } else {
                            row = 3;
                        }
                    } else if (sin > -(absCos >> 1)) {
                        row = 2;
                    } else {
                        row = 1;
                    }
                    row--;
                    int tableIndex;
                    if (currentMove != 34 && currentMove != 33) {
                        tableIndex = 60 + (row << 4) + frame;
                    } else {
                        tableIndex = 0 + row * 20 + frame;
                    }
                    int step = (GameState.playerData[tableIndex] * speedScale >> 8) * GameState.sideParams[side][17] >> 8;
                    posX += step * cos >> 8;
                    posY += step * sin >> 8;
                    if (MathUtil.cos(heading) * ShipPhysics.velX + MathUtil.sin(heading) * ShipPhysics.velY < 0 && GameState.manualUnit != this) {
                        int frameIndex = frame;
                        Actor keeper = this;
                        SpriteAnimation anim1 = this.animator;
                        int facing = anim1.frameIndex;
                        int base = 0;
                        int stanceRow;
                        if (keeper.animState == 0) {
                            stanceRow = keeper.animState;
                        } else if (keeper.animState < 4) {
                            stanceRow = keeper.animState - 1;
                        } else {
                            stanceRow = keeper.animState - 2;
                        }
                        SpriteAnimation anim2 = keeper.animator;
                        if (anim2.dataOffset >> 1 == 59) {
                            base = 288 + stanceRow * 60 + facing * 6;
                        } else if (keeper.animator.dataOffset >> 1 == 58) {
                            base = 108 + stanceRow * 60 + facing * 6;
                        } else if (keeper.animator.dataOffset >> 1 == 60) {
                            base = 612 + stanceRow * 48 + facing * 6;
                        } else if (keeper.animator.dataOffset >> 1 == 57) {
                            base = 468 + stanceRow * 48 + facing * 6;
                        }
                        // Two reach points (hands) of the diving body, projected into world space.
                        int second = base + 3;
                        int handAx = GameState.playerData[second];
                        byte handAy = GameState.playerData[second + 1];
                        byte handAz = GameState.playerData[second + 2];
                        int handBx = GameState.playerData[base];
                        byte handBy = GameState.playerData[base + 1];
                        byte handBz = GameState.playerData[base + 2];
                        if (keeper.side == 1) {
                            handAx = -handAx;
                            handBx = -handBx;
                        }
                        int az = (handAz << 16) / 4197;
                        int ay = keeper.posY + (handAy * -37744 << 8) / (handAy * 208 + 77482682 >> 8);
                        int ax = keeper.posX + handAx * (ay * 208 - -9662464) / 520018;
                        int bz = (handBz << 16) / 4197;
                        int by = keeper.posY + (handBy * -37744 << 8) / (handBy * 208 + 77482682 >> 8);
                        int bx = keeper.posX + handBx * (by * 208 - -9662464) / 520018;
                        ShipPhysics.nextX = ax + bx >> 1;
                        ShipPhysics.nextY = ay + by >> 1;
                        ShipPhysics.nextZ = az + bz >> 1;
                        if ((ShipPhysics.posX - bx) * (ax - bx) + (ShipPhysics.posY - by) * (ay - by) + (ShipPhysics.posZ - bz) * (az - bz) > 0
                                && (ShipPhysics.posX - ax) * (bx - ax) + (ShipPhysics.posY - ay) * (by - ay)
                                + (ShipPhysics.posZ - az) * (bz - az) > 0
                                && MathUtil.segmentHitsSphere(bx, by, bz, ax, ay, az, ShipPhysics.posX, ShipPhysics.posY, ShipPhysics.posZ, GameState.sideParams[keeper.side][16])) {
                            if ((keeper.currentMove != 34 && keeper.currentMove != 33 || frameIndex >= 11)
                                    && MathUtil.length3(ShipPhysics.velX, ShipPhysics.velY, ShipPhysics.velZ) <= 256) {
                                ShipPhysics.holder = keeper;
                                ShipPhysics.velX = 0;
                                ShipPhysics.velY = 0;
                                ShipPhysics.velZ = 0;
                                ShipPhysics.posX = ShipPhysics.nextX;
                                ShipPhysics.posY = ShipPhysics.nextY;
                                ShipPhysics.posZ = ShipPhysics.nextZ;
                            } else {
                                int armX = ax - bx;
                                int armY = ay - by;
                                int ballSpeed = MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY);
                                int deflectAngle = MathUtil.atan2(armX, armY);
                                if (((keeper.animator.dataOffset >> 1 != 59 && keeper.animator.dataOffset >> 1 != 60 ? 0 : 1) ^ (keeper.side == 1 ? 1 : 0))
                                        != 0) {
                                    deflectAngle -= 32;
                                } else {
                                    deflectAngle += 32;
                                }
                                ShipPhysics.velX = MathUtil.cos(deflectAngle) * (ballSpeed >> 1) >> 8;
                                ShipPhysics.velY = MathUtil.sin(deflectAngle) * (ballSpeed >> 1) >> 8;
                                GameState.setActiveEntity(keeper);
                                GameState.flagsPerSide[keeper.side] = false;
                            }
                        }
                    }
                    if (finished) {
                        if (ShipPhysics.holder == this && GameState.currentState == 0) {
                            startMove(38, 30, 35);
                            return;
                        }
                        startMove(38, 30, 33);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
        if (currentMove <= 13) {
            short offsetX = motionOffsets[currentMove][frame][0];
            short offsetY = motionOffsets[currentMove][frame][1];
            int cos = MathUtil.cos(heading);
            int sin = MathUtil.sin(heading);
            posX += cos * offsetX - sin * offsetY >> 8;
            posY += sin * offsetX + cos * offsetY >> 8;
            finished = frame == motionOffsets[currentMove].length - 1;
        }
        if (released != 0 && GameState.focusUnits[side] == this) {
            switchControl(side);
        }
        if (finished) {
            setAction(nextAction, true);
            return;
        }
    }

    private final void finishMove() {
        switch (currentMove) {
            case 0:
            case 1: case 2: case 3:
                heading = MathUtil.atan2(velX, velY);
                break;
            case 6:
            case 8:
                heading = MathUtil.atan2(kickVelX, kickVelY);
                velX = velY = currentSpeed = 0;
                break;
            case 10:
            case 14: case 23: case 28: case 29: case 30:
                velX = velY = currentSpeed = 0;
                break;
            case 18:
                velX = velY = currentSpeed = 0;
                break;
            case 20:
                if (MathUtil.cos(heading) >= 0) { heading = 128; }
                else { heading = 0; }
                velX = velY = currentSpeed = 0;
                break;
            case 21:
                heading = MathUtil.atan2(velX, velY);
                if (GameState.activeUnit == this) {
                    if (GameState.focusUnits[side] == this) {
                        setAction(2, true);
                        break;
                    }
                    setAction(15, true);
                }
                break;
            case 25: heading = MathUtil.atan2(-MathUtil.sin(heading), MathUtil.cos(heading)); break;
            case 26: heading = MathUtil.atan2(MathUtil.sin(heading), -MathUtil.cos(heading)); break;
            default: break;
        }
        currentMove = -1;
    }

    public final void startMove(int arg, int op, int next) {
    // state 38 marks a move in progress
    if (action == 38 && op == currentMove) return;
    switch (op) {
        case 0:
            if (!animator.setSequence(6, 0)) { heading = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                repelOverlapping(17);
                ShipPhysics.holder = this;
                ShipPhysics.posZ = 36;
                lastKickTick = GameCanvas.frameTick;
            }
            break;
        case 1:
            if (!animator.setSequence(8, 0)) { heading = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                ShipPhysics.holder = this;
                ShipPhysics.posZ = 36;
                lastKickTick = GameCanvas.frameTick;
            }
            break;
        case 2:
        case 3: {
            int seq = (MathUtil.cos(heading) < 0) ^ (op == 2)
                    ? 29 : 30;
            if (!animator.setSequence(seq, 0)) { heading = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                repelOverlapping(17);
                ShipPhysics.holder = this;
                ShipPhysics.posZ = 36;
                lastKickTick = GameCanvas.frameTick;
            }
            break;
        }
        case 4:
        case 5:
            animator.setSequence(11, 0);
            animator.setDelay(1, true);
            break;
        case 6:
            if (MathUtil.cos(heading) * aimY
                    > MathUtil.sin(heading) * aimX ^ MathUtil.cos(heading) < 0)
                animator.setSequence(17, 0);
            else animator.setSequence(18, 0);
            animator.setDelay(1, true);
            break;
        case 7:
            animator.setSequence(19, 0);
            animator.setDelay(1, true);
            break;
        case 8:
            if (MathUtil.cos(heading) * aimY
                    > MathUtil.sin(heading) * aimX ^ MathUtil.cos(heading) < 0)
                animator.setSequence(20, 0);
            else animator.setSequence(21, 0);
            animator.setDelay(1, true);
            break;
        case 9:
            animator.setSequence(10, 0);
            animator.setDelay(1, true);
            break;
        case 10:
            if (!animator.setSequence(13, 0)) return;
            animator.setDelay(2, true);
            break;
        case 11:
            animator.setSequence(50, 0);
            animator.setDelay(1, true);
            break;
        case 12:
            animator.setSequence(51, 0);
            animator.setDelay(1, true);
            break;
        case 13:
            animator.setSequence(61, 0);
            animator.setDelay(1, true);
            break;
        case 14:
            if (!animator.setSequence(14, 0)) return;
            animator.setDelay(2, true);
            if (currentSpeed < 33) currentSpeed = 33;
            else if (currentSpeed > 83) currentSpeed = 83;
            currentSpeed = currentSpeed * 18 / 18;
            velX = MathUtil.cos(heading) * currentSpeed >> 8;
            velY = MathUtil.sin(heading) * currentSpeed >> 8;
            break;
        case 15:
            animator.setSequence(9, 0);
            animator.setDelay(1, true);
            break;
        case 16:
            if (MathUtil.cos(heading) >= 0 ^ kickVelX < 0)
                animator.setSequence(25, 0);
            else animator.setSequence(26, 0);
            animator.setDelay(1, true);
            break;
        case 17:
            if (MathUtil.cos(heading) >= 0 ^ kickVelX < 0)
                animator.setSequence(24, 0);
            else animator.setSequence(27, 0);
            animator.setDelay(1, true);
            break;
        case 18: {
            ShipPhysics.predict(4);
            int dx = ShipPhysics.nextX - posX;
            int dy = ShipPhysics.nextY - posY;
            int dist = MathUtil.distance(dx, dy);
            if (dist == 0) {
                velX = 83 * MathUtil.cos(heading) >> 8;
                velY = 83 * MathUtil.sin(heading) >> 8;
            } else {
                int scale = 21248 / dist;
                velX = dx * scale >> 8;
                velY = dy * scale >> 8;
            }
            currentSpeed = 83;
            animator.setSequence(28, 0);
            animator.setDelay(1, true);
            break;
        }
        case 19:
            animator.setSequence(35, 0);
            animator.setDelay(1, true);
            break;
        case 20:
            animator.setSequence(36, 0);
            animator.setDelay(1, true);
            break;
        case 21: {
            animator.setSequence(37, 0);
            // nearest opponent ahead decides which side to turn to
            int cos = MathUtil.cos(heading);
            int sin = MathUtil.sin(heading);
            Actor best2 = null;
            int bestD2 = 0x7fffff;
            for (int k = 11 - slot, i2 = k + 11; k != i2; ++k) {
                Actor b2 = GameState.sprites[k];
                int d2x = b2.posX - posX, d2y = b2.posY - posY;
                if (cos * d2x + sin * d2y > 0) {
                    int dst = MathUtil.distance(d2x, d2y);
                    if (best2 == null || dst < bestD2) { best2 = b2; bestD2 = dst; }
                }
            }
            boolean inMax = best2 == null ? posY < 0 :
                    (best2.posX - posX) * -sin
                    + (best2.posY - posY) * cos < 0;
            if (inMax ^ MathUtil.cos(heading) < 0)
                animator.setSequence(37, 0);
            else animator.setSequence(38, 0);
            animator.setDelay(1, true);
            break;
        }
        case 22:
            if (!animator.setSequence(34, 0)) return;
            animator.setDelay(0, true);
            break;
        case 23:
            animator.setSequence(33, 0);
            animator.setDelay(1, true);
            if (currentSpeed != 0 && distance >= 240) {
                // The step is inverse to currentSpeed. With a velocity of that length it moves about
                // 180 units ahead, whatever the speed.
                int dist = 46080 / currentSpeed;
                posX += velX * dist >> 8; posY += velY * dist >> 8; updateTargetVector();
            }
            break;
        case 24:
            animator.setSequence(12, 0);
            animator.setDelay(1, true);
            if (currentSpeed > 83) currentSpeed = 83;
            // currentSpeed is capped at 83 first, so the result lies in 111..235; for example 83 gives
            // 111 + (31955 >> 8) = 235.
            decay = 111 + (currentSpeed * 385 >> 8);
            currentSpeed = decay;
            velX = MathUtil.cos(heading) * currentSpeed >> 8;
            velY = MathUtil.sin(heading) * currentSpeed >> 8;
            lastKickTick = GameCanvas.frameTick;
            break;
        case 25:
        case 26:
            if (currentSpeed > 83) currentSpeed = 83;
            decay = 111 + (currentSpeed * 385 >> 8);
            currentSpeed = decay;
            velX = MathUtil.cos(heading) * currentSpeed >> 8;
            velY = MathUtil.sin(heading) * currentSpeed >> 8;
            if ((op == 25) ^ MathUtil.cos(heading) < 0)
                animator.setSequence(15, 0);
            else animator.setSequence(16, 0);
            animator.setDelay(1, true);
            lastKickTick = GameCanvas.frameTick;
            break;
        case 27:
            animator.setSequence(23, 0);
            animator.setDelay(1, true);
            break;
        case 28:
            animator.setSequence(48, 0);
            animator.setDelay(1, true);
            break;
        case 29:
            animator.setSequence(49, 0);
            animator.setDelay(1, true);
            break;
        case 30: {
            if ((this.flags & 1) == 0) {
                animator.setSequence(32, 0);
                animator.setDelay(2, true);
                break;
            }
            animator.setSequence(56, 0);
            animator.setDelay(1, true);
            if (ShipPhysics.holder == this) ShipPhysics.posZ = 218;
            break;
        }
        case 31:
            animator.setSequence(54, 0);
            animator.setDelay(1, true);
            break;
        case 32:
            animator.setSequence(55, 0);
            animator.setDelay(1, true);
            break;
        case 33:
            animator.setSequence(58, 0);
            animator.setDelay(1, true);
            break;
        case 34:
            animator.setSequence(59, 0);
            animator.setDelay(1, true);
            break;
        case 35:
            animator.setSequence(60, 0);
            animator.setDelay(1, true);
            break;
        case 36:
            animator.setSequence(57, 0);
            animator.setDelay(1, true);
            break;
        default: return;
    }
    // A move still running is finished first, so its heading and velocity changes are not lost
    // when the new op replaces it.
    if (action == 38) finishMove();
    requestedAction    = 38;
    currentMove     = op;
    // The state to return to is kept from before the first move, so chained moves do
    // not return into 38.
    if (next != 38) nextAction = next;
    else if (action != 38) nextAction = action;
    changeState();
}

    private final void setForces(int bits) { forceOn = bits; }
    public final void setForcesOff(int priority) { forceOff = priority; }
    public static final void setSideForces(int mask, int side) {
        laneForceMasks[side] = mask;
    }
    public final void faceBall() { faceMode = 2; }
    private final void setFaceUnit(Actor target) {
        if (target == null || target == this) return;
        facedUnit = target;
        faceMode = 1;
    }
    private final void setFacePoint(int x, int y) {
        facedX = x; facedY = y;
        faceMode = 4;
    }
    private final void faceTowards(int x, int y) {
        int cross = MathUtil.cos(heading) * y - MathUtil.sin(heading) * x;
        int pivot = heading;
        if (cross > 0) pivot += 16;
        else pivot -= 16;
        int next = MathUtil.cos(pivot) * y - MathUtil.sin(pivot) * x;
        if (cross > 0 && (next > 0 || -next < cross)
                || cross <= 0 && (next < 0 || next < -cross)) {
            heading = pivot;
        }
    }
    private final void keepFacing() {
        if (faceMode == 1) faceTowards(facedUnit.posX - posX, facedUnit.posY - posY);
        else if (faceMode == 4) faceTowards(facedX - posX, facedY - posY);
        else faceTowards(dirX, dirY);
    }
    private final void setMaxSpeed(int cruise) {
        cruiseSpeed = cruise;
    }
    public static final void setSpeedCap(int x) { speedCap = x; }
    private final void setGoal(int x, int y, boolean flip, boolean defend) {
        goalX = x; goalY = y; goalIsPoint = flip; arriving = defend;
        goalDist = 0x7fffff;
    }
    private final void moveToSide(int side, boolean anyLane) {
        GameState.setCellPosition(side);
        goalX = GameState.cellX;
        goalY = anyLane ? GameState.cellY : homeY;
        goalIsPoint = arriving = true;
        goalDist = 0x7fffff;
    }

    // Collision avoidance between close units, attraction across teams and spacing within a team.
    public static final void updateSeparation() {
        for (int i = 22; i-- > 0;) {
            Actor a = GameState.sprites[i];
            a.bumpX = a.bumpY = a.pushX = a.pushY = 0;
            if (a.cooldown < 0) a.cooldown = 0;
            else if (a.cooldown > 0) a.cooldown--;
            else a.cooldown = 2;
        }
        boolean battle = ((laneForceMasks[0] | laneForceMasks[1])
                & 4) != 0;
        for (int i = 22; i-- > 1;) {
            Actor a = GameState.sprites[i];
            if (a.offPitch) continue;
            boolean aStill = a.action == 0
                    || a.action == 13;
            for (int j = 0; j < i; j++) {
                Actor b = GameState.sprites[j];
                if (b.offPitch || a.cooldown > 0 && b.cooldown > 0) continue;
                int dx = b.posX - a.posX, dy = b.posY - a.posY;
                int dist = MathUtil.distance(dx, dy);
                if (dist == 0) continue; // coincident units are skipped
                if (dist <= 1600) {
                    a.cooldown = b.cooldown = -1;
                    if (dist <= 400) {
                        int scale = 14208 / dist;
                        int bx = dx * scale >> 8, by = dy * scale >> 8;
                        a.bumpX -= bx; a.bumpY -= by; b.bumpX += bx; b.bumpY += by;
                    }
                }
                if (a.side != b.side) {
                    if (!battle && ((a.forceOn | b.forceOn)
                            & 4) == 0) continue;
                    int scale = dist <= 1024
                            ? 21248 / dist
                            : 84992 / (dist * dist >> 8);
                    if (scale == 0) continue;
                    int bx = dx * scale >> 8, by = dy * scale >> 8;
                    a.pushX -= bx; a.pushY -= by; b.pushX += bx; b.pushY += by;
                    a.cooldown = b.cooldown = -1;
                    continue;
                }
                if (dist > 2048) continue;
                if (((a.flags | b.flags) & 1) != 0) continue;
                if (!(aStill ^ (b.action == 0
                        || b.action == 13))) continue;
                int scale = 28416 / dist;
                int bx = dx * scale >> 8, by = dy * scale >> 8;
                if (aStill) {
                    b.bumpX += bx; b.bumpY += by;
                } else {
                    a.bumpX -= bx; a.bumpY -= by;
                }
                a.cooldown = b.cooldown = -1;
            }
        }
    }

    public static final void initShape(int side) {
        Actor shape;
        int lane;
        if (side == 0) { lane = 0; shape = GameState.sprites[0]; shape.homeX = -12032; }
        else { lane = 11; shape = GameState.sprites[11]; shape.homeX = 12032; }
        shape.homeY = 0;
        shape.flags = 1;
        // Two formationOffsets bytes per unit, indexed by lane + position. The lead unit sits at a fixed x
        // with flags bit 1, so layout and spacing leave it alone.
        int d = lane << 1;
        formationOffsets[d++] = -47; formationOffsets[d++] = 0;
        int mode = GameCanvas.teamInfo[side][2];
        int src = GameCanvas.getCodeValue(mode) << 5; // three bytes per unit: x, y, role bit
        int cut = GameCanvas.formationData[src + 27] - GameCanvas.formationData[src];
        int mx = 8388607, Mx = -8388607, my = 8388607, My = -8388607;
        for (int j = 1; j < 11; j++) {
            int a = (GameCanvas.formationData[src++]) * 40 / cut;
            int b = (GameCanvas.formationData[src++]) * 68 / 254;
            GameState.sprites[j + lane].flags = 1 << (GameCanvas.formationData[src++]);
            if (side == 1 ^ GameState.mirrored) b = -b;
            if (Mx < a) Mx = a; if (mx > a) mx = a;
            if (My < b) My = b; if (my > b) my = b;
            formationOffsets[d++] = (byte) a; formationOffsets[d++] = (byte) b;
        }
        formationBounds[side][0] = Mx - mx; formationBounds[side][1] = mx;
        formationBounds[side][2] = My - my; formationBounds[side][3] = my;
        // unit pairs of the formation and their distances
        int seq = ((GameCanvas.formationData[src] & 0xff) << 8) | (GameCanvas.formationData[src + 1] & 0xff);
        byte[] b = new byte[GameCanvas.dataBuffer[seq]];
        int[] h = new int[b.length];
        for (int i = 0; i < b.length; ++i) {
            int a = GameCanvas.dataBuffer[++seq];
            int u = lane + (a & 0x0F), v = lane + ((a & 0xF0) >> 4);
            int dx = formationOffsets[v << 1] - formationOffsets[u << 1] << 8,
                dy = formationOffsets[(v << 1) + 1] - formationOffsets[(u << 1) + 1] << 8;
            b[i] = (byte) a; h[i] = MathUtil.distance(dx, dy);
        }
        formationPairs[side] = b; pairDistances[side] = h;
        formations[side] = mode;
    }

    // Flips the formations vertically.
    public static final void mirrorShapes() {
        // i walks the odd, y bytes of formationOffsets while n walks the units, so every offset and every
        // fixed home y flips together.
        for (int i = 1, n = GameState.sprites.length; n-- > 0; i += 2) {
            formationOffsets[i] = (byte) -formationOffsets[i];
            Actor a = GameState.sprites[n];
            if ((a.flags & 1) != 0) a.homeY = -a.homeY;
        }
        formationBounds[0][3] = -(formationBounds[0][2] + formationBounds[0][3]);
        formationBounds[1][3] = -(formationBounds[1][2] + formationBounds[1][3]);
    }
    public static final void layoutUnits(int side, int fromX, int toX, int fromY, int toY) {
        int[] o = formationBounds[side];
        int scaleX, originX;
        if (side == 0) {
            scaleX = (toX - fromX) / o[0]; originX = fromX - scaleX * o[1];
        } else {
            scaleX = (fromX - toX) / o[0]; originX = toX - scaleX * o[1];
        }
        int scaleY = (toY - fromY) / o[2];
        int originY = fromY - scaleY * o[3];
        int first = side == 0 ? 0 : 11;
        for (int t = first + 11; t-- > first;) {
            Actor a = GameState.sprites[t];
            if ((a.flags & 1) != 0) continue;
            // + binds before <<, so this is (first + teamIndex) * 2, with teamIndex serving as the unit's
            // formation index.
            int idx = first + a.teamIndex << 1;
            a.homeX = originX + formationOffsets[idx] * scaleX;
            a.homeY = originY + formationOffsets[idx + 1] * scaleY;
        }
    }
    public static final void resetPositions() {
        for (int n = GameState.sprites.length; n-- > 0;) {
            Actor a = GameState.sprites[n];
            if (a.offPitch) continue;
            a.posX = a.homeX;
            a.posY = a.homeY;
            a.posX += MathUtil.random(0, 128) - 64;
            a.posY += MathUtil.random(0, 128) - 64;
            a.velX = 0; a.velY = 0; a.heading = MathUtil.atan2(ShipPhysics.posX - a.posX, ShipPhysics.posY - a.posY);
        }
    }

    public static final void applyPairForces(int side) {
        int base = (side == 0) ? 0 : 11;
        for (int i = base + 11; i-- > base; ) {
            Actor a;
            (a = GameState.sprites[i]).forceX = 0;
            a.forceY = 0;
        }
        byte[] pairs = formationPairs[side];
        int[] dists = pairDistances[side];
        int i = pairs.length;
        while (i-- > 0) {
            Actor a = GameState.sprites[base + (pairs[i] & 0xF)];
            Actor b = GameState.sprites[base + ((pairs[i] & 240) >> 4)];
            if (a.offPitch || b.offPitch) continue;
            int dx = b.posX - a.posX;
            int dy = b.posY - a.posY;
            int dist;
            if ((dist = MathUtil.distance(dx, dy)) == 0) continue;
            // spring towards the rest distance, damped by the relative velocity
            int dv = (b.velX - a.velX) * dx + (b.velY - a.velY) * dy;
            dv /= dist;
            dv = (192 * (dist - dists[i]) + 32 * dv) / dist;
            int fx = dv * dx;
            int fy = dv * dy;
            a.forceX = a.forceX + fx;
            a.forceY = a.forceY + fy;
            b.forceX = b.forceX - fx;
            b.forceY = b.forceY - fy;
        }
    }

    public static final void setLaneVector(int cx, int cy, int tx, int ty, int index) {
        if (index == 0) {
            crossingFlags |= 2047;
        } else {
            crossingFlags |= 4192256;
        }
        laneVectors[index][0] = cx;
        laneVectors[index][1] = cy;
        int dx = tx - cx;
        int dy = ty - cy;
        int d = MathUtil.distance(dx, dy);
        laneVectors[index][2] = (dx << 8) / d;
        laneVectors[index][3] = (dy << 8) / d;
    }

    public static final void setLaneLimit(int limit, int index) {
        if (index == 0) {
            holdMask |= 2047;
        } else {
            holdMask |= 4192256;
        }
        laneLimits[index] = limit;
    }

    private final void updatePhysics() {
        final int FORCE_DRAG = 0x04;
        final int FORCE_STEER = 0x01;
        final int FORCE_BUMP = 0x02;
        final int FORCE_PUSH = 0x04;
        final int FORCE_PAIR = 0x08;
        final int FORCE_LANE_CROSS = 0x10;
        final int FORCE_LANE_LIMIT = 0x20;
        final int FORCE_BOUNDS = 0x40;

        boolean dampingEnabled = (abilities & FORCE_DRAG) != 0;
        int prevVelX = velX;
        int prevVelY = velY;
        velX = 0;
        velY = 0;
        int activeForces;
        if (((activeForces = (forceOn | laneForceMasks[side]) & ~forceOff)
                & FORCE_STEER) != 0
                && cruiseSpeed != 0) {
            int dx;
            int dy;
            if (goalIsPoint) {
                dx = goalX - posX;
                dy = goalY - posY;
            } else {
                dx = goalX;
                dy = goalY;
            }
            goalDist = MathUtil.distance(dx, dy);
            if (!goalIsPoint) {
                if (goalDist != 0) {
                    int f;
                    f = (cruiseSpeed << 8) / goalDist;
                    velX += f * dx >> 8;
                    velY += f * dy >> 8;
                }
            } else if (!arriving) {
                if (goalDist >= cruiseSpeed) {
                    int f;
                    f = (cruiseSpeed << 8) / goalDist;
                    velX += f * dx >> 8;
                    velY += f * dy >> 8;
                }
            } else if (goalDist >= 33) {
                int f;
                int desiredDecel = 28 * goalDist;
                if (desiredDecel > cruiseSpeed * cruiseSpeed) {
                    f = (cruiseSpeed << 8) / goalDist;
                } else {
                    int desiredSpeed = MathUtil.sqrt(desiredDecel);
                    f = (desiredSpeed << 8) / goalDist;
                }
                velX += f * dx >> 8;
                velY += f * dy >> 8;
            }
        }
        if ((activeForces & FORCE_BUMP)
                != 0) {
            velX += bumpX;
            velY += bumpY;
        }
        if ((activeForces & FORCE_PUSH)
                != 0) {
            velX += pushX;
            velY += pushY;
        }
        int shipVelRef;
        int borderHit;
        if ((activeForces & FORCE_PAIR)
                != 0) {
            if ((shipVelRef = MathUtil.distance(forceX, forceY)) > 21248) {
                int remap = 5439488 / shipVelRef;
                velX += forceX * remap >> 16;
                velY += forceY * remap >> 16;
            } else {
                velX += forceX >> 8;
                velY += forceY >> 8;
            }
        }
        int i;
        int lb;
        if ((activeForces & FORCE_LANE_CROSS)
                != 0) {
            int offsetX = posX - laneVectors[side][0];
            int offsetY = posY - laneVectors[side][1];
            // Cross product of the offset with the 256-scaled lane direction, shifted back by 8 to
            // the signed distance from the lane line. Only the positive side is pushed back.
            i = (offsetX * laneVectors[side][3]) - (offsetY * laneVectors[side][2]) >> 8;
            borderHit = 0;
            if (i > 0) {
                velX -= i * laneVectors[side][3] >> 8;
                velY += i * laneVectors[side][2] >> 8;
                if (i > 128) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                crossingFlags |= 1 << teamIndex + slot;
            } else {
                crossingFlags &= ~(1 << teamIndex + slot);
            }
        } else {
            crossingFlags &= ~(1 << teamIndex + slot);
        }
        if ((activeForces & FORCE_LANE_LIMIT)
                != 0) {
            borderHit = 0;
            if (distance < laneLimits[side] && distance != 0) {
                shipVelRef = (laneLimits[side] - distance << 8) / distance;
                velX -= shipVelRef * dirX >> 8;
                velY -= shipVelRef * dirY >> 8;
                if (distance < laneLimits[side] - 128) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                holdMask |= 1 << teamIndex + slot;
            } else {
                holdMask &= ~(1 << teamIndex + slot);
            }
        } else {
            holdMask &= ~(1 << teamIndex + slot);
        }
        if ((activeForces & FORCE_BOUNDS)
                != 0) {
            borderHit = 0;
            if (posX < -13440) {
                velX = MathUtil.max(-13440 - posX, velX);
                if (posX < -13568) {
                    borderHit = 1;
                }
            } else if (posX > 13440) {
                velX = MathUtil.min(13440 - posX, velX);
                if (posX > 13568) {
                    borderHit = 1;
                }
            }
            if (posY < -8704) {
                velY = MathUtil.max(-8704 - posY, velY);
                if (posY < -8832) {
                    borderHit = 1;
                }
            } else if (posY > 8704) {
                velY = MathUtil.min(8704 - posY, velY);
                if (posY > 8832) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                releaseMask |= 1 << teamIndex + slot;
            } else {
                releaseMask &= ~(1 << teamIndex + slot);
            }
        } else {
            releaseMask &= ~(1 << teamIndex + slot);
        }
        if (!dampingEnabled) {
            shipVelRef = velX - prevVelX;
            i = velY - prevVelY;
            if ((lb = MathUtil.distance(shipVelRef, i)) > 14) {
                int remap = (lb - 14 << 8) / lb;
                velX -= shipVelRef * remap >> 8;
                velY -= i * remap >> 8;
            }
        } else {
            velX -= velX >> 2;
            velY -= velY >> 2;
        }
        currentSpeed = MathUtil.distance(velX, velY);
        if (currentSpeed != 0) {
            // Top speed grows with stats[4]. With stats[4] of 0 it is 138 * 49 >> 6 = 105; it is
            // then also limited by speedCap.
            if ((lb = 138 * (48 + (1 + stats[4])) >> 6) > currentSpeed) {
                lb = currentSpeed;
            }
            if (lb > speedCap) {
                lb = speedCap;
            }
            // The cap is scaled by (768 + stamina / 256) / 1024. With no stamina this is three
            // quarters, e.g. 105 becomes 78.
            int cappedSpeed = lb * (768 + (stamina >> 8)) >> 10;
            int remap = (cappedSpeed << 8) / this.currentSpeed;
            velX = velX * remap >> 8;
            velY = velY * remap >> 8;
            this.currentSpeed = cappedSpeed;
        }
        if (this.currentSpeed > 83) {
            // Fast movement drains stamina by 20 per tick and slow movement restores 4.
            changeStamina(-20);
        } else if (this.currentSpeed < 33) {
            changeStamina(4);
        }
        if (this.currentSpeed == 0) {
            if (action == 5 || action == 25) {
                animator.setSequence(22, 0);
                animator.setDelay(0, true);
            } else if (action == 35 || action == 10) {
                animator.setSequence(47, 0);
                animator.setDelay(0, true);
            } else if (action == 37) {
                boolean activeSide;
                if (GameState.currentState == 16) {
                    activeSide = (side == (GameState.flags & 3))
                            ? true : false;
                } else {
                    activeSide = ((GameState.period == 4
                            || GameState.period == 5)
                            ? (side == GameState.side
                            && (GameState.flags2 & 12) != 0)
                            : (side == 0) ^ ((GameState.flags2 & 4) != 0))
                            ? true : false;
                }
                boolean animActive = true;
                if (activeSide) {
                    if (animator.dataOffset >> 1 == 40) {
                        return;
                    }
                    if (animator.dataOffset >> 1 != 39) {
                        animActive = animator.setSequence(39, 0);
                        animator.setDelay(1, true);
                    }
                } else if (animator.dataOffset >> 1 != 45 && animator.dataOffset >> 1 != 46) {
                    if (GameState.currentState == 16 && MathUtil.random(0, 2) == 0) {
                        animActive = animator.setSequence(46, 0);
                    } else {
                        animActive = animator.setSequence(45, 0);
                    }
                    animator.setDelay(1, true);
                }
                if (!animActive) {
                    animator.setSequence(0, 0);
                }
            } else if (dampingEnabled && MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY) < 28 && animator.setSequence(31, 1)) {
                animator.setDelay(0, false);
                ShipPhysics.holder = this;
                ShipPhysics.velX = 0;
                ShipPhysics.velY = 0;
                ShipPhysics.velZ = 0;
                ShipPhysics.posZ = 36;
            } else if (distance < 2560) {
                animator.setSequence(1, 1);
                animator.setDelay(0, false);
            } else {
                animator.setSequence(0, 1);
                animator.setDelay(0, false);
            }
            keepFacing();
            return;
        }
        // Comparing the dot product with cos(36) times the speed sorts the motion into forward,
        // backward or sideways relative to heading.
        int dot = MathUtil.cos(heading) * velX + MathUtil.sin(heading) * velY;
        int threshold = SPEED_SCALE * this.currentSpeed;
        int sequence;
        int delay;
        boolean selectSequence = true;
        if (dot >= threshold) {
            if ((flags & 1) != 0) {
                if (GameState.currentState == 15 || GameState.currentState == 14) {
                    sequence = 5;
                    delay = 1;
                    selectSequence = true;
                } else if (action == 10 || action == 35) {
                    sequence = 53;
                    delay = 1;
                    selectSequence = true;
                } else if ((animator.dataOffset >> 1 != 3 && this.currentSpeed >= 37) || (animator.dataOffset >> 1 == 3 && this.currentSpeed >= 28)) {
                    sequence = 3;
                    delay = 1;
                    selectSequence = true;
                } else if ((animator.dataOffset >> 1 != 2 && this.currentSpeed >= 15) || animator.dataOffset >> 1 == 2) {
                    sequence = 2;
                    delay = 1;
                    selectSequence = true;
                } else {
                    sequence = 1;
                    delay = 0;
                    selectSequence = true;
                }
                if (action == 12) {
                    faceTowards(velX, velY);
                } else {
                    keepFacing();
                }
            } else if (action == 37 && (side == (GameState.flags & 3)
                    || ((side == 0) ^ ((GameState.flags2 & 4) != 0)))) {
                if (celebration == 1 && goalDist < 1280 && (active == null || active == this || active.forceOff == -1)) {
                    sequence = 40;
                    delay = 1;
                    selectSequence = false;
                } else if (animator.dataOffset >> 1 >= 41
                        && animator.dataOffset >> 1 <= 44) {
                    if (animator.isFinished()) {
                        sequence = (animator.dataOffset >> 1) + 1;
                        delay = 1;
                        faceTowards(velX, velY);
                        selectSequence = true;
                    } else {
                        sequence = animator.dataOffset >> 1;
                        delay = 1;
                        faceTowards(velX, velY);
                        selectSequence = true;
                    }
                } else {
                    if (celebration != 5) {
                        sequence = 41;
                        delay = 1;
                    } else {
                        sequence = 43;
                        delay = 1;
                    }
                    faceTowards(velX, velY);
                    selectSequence = false;
                }
            } else if ((animator.dataOffset >> 1 != 4 && this.currentSpeed >= 93) || (animator.dataOffset >> 1 == 4 && this.currentSpeed >= 77)) {
                sequence = 4;
                delay = 1;
                faceTowards(velX, velY);
                selectSequence = true;
            } else if ((animator.dataOffset >> 1 != 3 && this.currentSpeed >= 37) || (animator.dataOffset >> 1 == 3 && this.currentSpeed >= 28)) {
                sequence = 3;
                delay = 1;
                faceTowards(velX, velY);
                selectSequence = true;
            } else if ((animator.dataOffset >> 1 != 2 && this.currentSpeed >= 15) || animator.dataOffset >> 1 == 2) {
                sequence = 2;
                delay = 1;
                keepFacing();
                selectSequence = true;
            } else {
                sequence = 1;
                delay = 0;
                keepFacing();
                selectSequence = true;
            }
        } else if (dot <= -threshold) {
            if ((flags & 1) == 0) {
                if (this.currentSpeed >= 97) {
                    startMove(38, 0, action);
                    return;
                }
                if (dampingEnabled) {
                    startMove(38, 1, action);
                    return;
                }
                if (this.currentSpeed >= 72) {
                    sequence = 3;
                    delay = 1;
                    faceTowards(velX, velY);
                    selectSequence = true;
                } else {
                    sequence = 7;
                    delay = 1;
                    keepFacing();
                    selectSequence = true;
                }
            } else if (action == 35 || action == 10) {
                sequence = 52;
                delay = 1;
                keepFacing();
                selectSequence = true;
            } else {
                sequence = 7;
                delay = 1;
                keepFacing();
                selectSequence = true;
            }
        } else if ((flags & 1) == 0) {
            if (this.currentSpeed >= 97 || dampingEnabled && this.currentSpeed >= 72) {
                if (MathUtil.cos(heading) * velY > MathUtil.sin(heading) * velX) {
                    startMove(38, 2, action);
                    return;
                }
                startMove(38, 3, action);
                return;
            }
            if (this.currentSpeed < 72 && !dampingEnabled) {
                sequence = 5;
                delay = 1;
                keepFacing();
                selectSequence = true;
            } else {
                sequence = 3;
                delay = 1;
                faceTowards(velX, velY);
                selectSequence = true;
            }
        } else if (action == 12) {
            sequence = 3;
            delay = 1;
            faceTowards(velX, velY);
            selectSequence = true;
        } else {
            sequence = 5;
            delay = 1;
            keepFacing();
            selectSequence = true;
        }
        posX += velX;
        posY += velY;
        if (sequence != animator.dataOffset >> 1) {
            if (animator.setSequence(sequence, selectSequence ? 1 : 0)) {
                animator.setDelay(delay, false);
            } else if (sequence == 2) {
                animator.setSequence(3, 1);
                animator.setDelay(1, false);
            }
        } else if (delay != animator.frameDelay) {
            animator.setDelay(delay, false);
        }
    }

    // Turns the heading toward the ball by at most |step| angle units.
    private final void updateFacing(int step) {
        int diff = MathUtil.atan2(this.dirX, this.dirY) - this.heading << 24 >> 24;
        step = MathUtil.abs(step);
        this.heading += MathUtil.max(-step, MathUtil.min(step, diff));
    }

    // Faces the ball during the frames before a contact.
    private final void trackBall() {
        this.heading = MathUtil.atan2(this.dirX, this.dirY);
    }

    // Hands the side's selection to the nearer of its two units closest to the ball that is not
    // this one, as a key press does in state 1.
    private final void switchControl(int side) {
        Actor[] nearest = GameState.findNearestN(side, 2, 0, true, true);
        Actor other;
        if (this == nearest[0]) {
            other = nearest[1];
        } else {
            other = nearest[0];
        }
        if (null != other) {
            GameState.setFocus(other);
            GameState.selectionChanged[side] = true;
        }
    }

    // Runs init for every unit of both sides, 0..10 and 11..21.
    public static final void resetPool() {
        for (int i = 0; i < 22; i++) {
            GameState.sprites[i].init(i);
        }
    }

    // Resets the command slots of both sides.
    public static final void resetModeState() {
        resetTeam(0);
        resetTeam(1);
    }
}
