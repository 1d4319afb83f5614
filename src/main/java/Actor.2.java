public final class Actor {
    private static final int AIM_TOLERANCE;
    /**
     * Bound on the sine of aimAngle in state 9.
     */
    private static final int AIM_LIMIT = MathUtil.sin(32);
    public int type;
    public int teamBase;
    public int number;
    public int role;
    public byte[] attributes = new byte[6];
    public int energy;
    public static int keyLeft;
    public static int keyRight;
    public int status;
    public int x;
    public int y;
    public int lastX;
    public int lastY;
    public int velX;
    public int velY;
    public int turnRate;
    public int angle;
    public int stepSize;
    private int dirX;
    private int dirY;
    public int speed;
    private static int lastActionTime;
    public boolean quitting;
    public int cooldown;
    private static final byte[][] animData = new byte[2][];
    public static final int[][] teamStats = new int[2][4];
    public int homeX;
    public int homeY;
    private int dodgeAngle;
    private int minSpeed;
    private boolean ready;
    private static int dodgeChoice;
    private static boolean restartTaken;
    public static int markX;
    public static int markY;
    public static int markZ;
    public static int markAngle;
    public int flags;
    /**
     * Indexed by side: 2 + type holds the current command and 6 + type the amount some kicks read
     * with it.
     */
    public static final int[] commands = new int[12];
    private static Actor lastActor;
    private static int aimX;
    private static int aimY;
    private static int aimLength;
    public int stamina;
    public int morale;
    public int fatigue;
    private static Actor markedUnit;
    private static Actor trackedUnit;
    public int form;
    public boolean entering;
    public Path path;
    private static byte[] frameData;
    public int prevAction = -1;
    public int action = -1;
    public int nextAction = -1;
    private int timer;
    public int step;
    private static final int[] WANDER_OFFSETS = {1024, 0, -512, 512, 0, -1024, -512, 512};
    public static Actor leadUnit;
    public int rank;
    public static int setPieceX;
    public static int setPieceY;
    public static int wallOffset;
    /**
     * Walk-on order is read from the end, so index 10 goes first and then 0 to 9. A unit's slot
     * here also sets its final spot.
     */
    public static final int[] ENTRY_ORDER = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
    // Walk-on waypoints per field layout: x,y pairs, alternating between the two sides
    private static final int[][] ENTRY_PATHS = {{16700, 16500, 17400, 16500, 16500, 15000, 17200, 15000, 15800, 11500, 16500,
            11500, 14200, 9000, 14700, 8500}, {-650, 16500, 650, 16500, -650, 15250, 650, 15250, -650, 8022, 650, 8022}};
    private static int pendingTarget;
    private static int aimAngle;
    private int abilities;
    private int blockedAbilities;
    private static int[] teamAbilities = new int[2];
    private Actor partner;
    private int moveMode;
    private int speedCap;
    private boolean highlighted;
    private static int pressMask;
    private static final int[] minGoalDistance = new int[2];
    private static int holdMask;
    private static int releaseMask;

    // Runs one tick of this unit's state machine.
    public final void update() {
        if (this.quitting) {
            if (this.action == -1) {
                // + binds tighter than <<, so this clears the bit numbered number + teamBase; for
                // example, a sum of 13 clears bit 13. Once action is -1, a quitting unit does only
                // this each tick.
                int mask = ~(1 << this.number + this.teamBase);
                pressMask &= mask;
                holdMask &= mask;
                releaseMask &= mask;
                return;
            }
            this.setAction(-1, true);
        }
        this.syncPosition();
        // A change of nextAction made while running a state below takes effect at the start of the
        // next call. At most one exit and one entry run per tick.
        if (this.nextAction != this.action) {
            // Leave the current state
            switch (this.action) {
                case 0:
                    this.moveMode = 2;
                    break;
                case 2:
                    this.moveMode = 2;
                    break;
                case 3:
                    this.blockedAbilities = 0;
                    break;
                case 4:
                    this.blockedAbilities = 0;
                    break;
                case 5:
                    resetTeam(this.type);
                    this.moveMode = 2;
                    this.blockedAbilities = 0;
                    break;
                case 6:
                    // manualUnit is cleared on leaving 6 or 27, the two states whose entry sets
                    // it.
                    RaceScene.manualUnit = null;
                    break;
                case 7:
                    this.blockedAbilities = 0;
                    break;
                case 8:
                    this.setPriority(0);
                    break;
                case 10:
                    this.leaveSetPiece();
                    break;
                case 11:
                    this.setPriority(0);
                    break;
                case 12:
                    this.setPriority(0);
                    break;
                case 13:
                    this.stopMoving();
                    break;
                case 18:
                    this.stopMoving();
                    break;
                case 19:
                    pendingTarget = -1;
                    this.setPriority(0);
                    break;
                case 20:
                    this.setPriority(0);
                    break;
                case 21:
                    this.setPriority(0);
                    break;
                case 22:
                    this.setPriority(0);
                    break;
                case 23:
                    this.setPriority(0);
                    break;
                case 25:
                    this.stopMoving();
                    this.setPriority(0);
                    break;
                case 27:
                    RaceScene.manualUnit = null;
                    break;
                case 28:
                    this.setPriority(0);
                    break;
                case 29:
                    this.setPriority(0);
                    break;
                case 30:
                    this.setPriority(0);
                    break;
                case 31:
                    this.setPriority(0);
                    break;
                case 32:
                    this.stopMoving();
                    this.setPriority(0);
                    break;
                case 33:
                    this.stopMoving();
                    break;
                case 35:
                    this.leaveSetPiece();
                    break;
                case 36:
                    this.setPriority(0);
                    break;
                case 37:
                    this.stopMoving();
                    this.setPriority(0);
                    break;
                case 38:
                    this.leaveScene();
                    break;
                default:
                    break;
            }
            // prevAction must be stored before action changes, because the entry code for 10 reads
            // it.
            this.prevAction = this.action;
            this.action = this.nextAction;
            // Enter the new state
            switch (this.action) {
                case 0:
                    this.setStateBits(1);
                    break;
                case 1:
                    this.setStateBits(1);
                    this.setMaxSpeed(0);
                    resetTeam(this.type);
                    // trackedUnit and markedUnit are static and shared, and they are cleared only
                    // when they belong to this unit's side.
                    if (trackedUnit != null && trackedUnit.type == this.type) {
                        trackedUnit = null;
                    }
                    if (markedUnit != null && markedUnit.type == this.type) {
                        markedUnit = null;
                    }
                    break;
                case 2:
                    this.setStateBits(1);
                    break;
                case 3:
                    this.startAim();
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.setGoal(this.x, this.y, true, true);
                    this.timer = 0;
                    break;
                case 4:
                    this.startPassAim();
                    this.timer = 0;
                    break;
                case 5:
                    this.startCrossAim();
                    this.timer = 0;
                    break;
                case 6:
                    this.setStateBits(1);
                    RaceScene.manualUnit = this;
                    break;
                case 7:
                    this.setPriority(-1);
                    this.velX = 0;
                    this.velY = 0;
                    resetTeam(this.type);
                    break;
                case 8:
                    this.setPriority(96);
                    this.velX = 0;
                    this.velY = 0;
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.setGoal(this.x, this.y, true, true);
                    aimAngle = this.angle;
                    break;
                case 9:
                    this.startLobAim();
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.setGoal(this.x, this.y, true, true);
                    break;
                case 10:
                    // Entering 10 from anything but 35 redirects to 35. nextAction is set as well,
                    // so the check at the top of the next tick sees no change. The body of 10 is
                    // therefore only set up right after 35, and leaving either one runs
                    // leaveSetPiece.
                    if (this.prevAction != 35) {
                        this.nextAction = 35;
                        this.action = this.nextAction;
                        this.enterSetPiece();
                        break;
                    }
                    resetTeam(this.type);
                    this.setPriority(-2);
                    this.setMaxSpeed(33);
                    break;
                case 11:
                    this.setPriority(-1);
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.velX = 0;
                    this.velY = 0;
                    dodgeChoice = 0;
                    this.timer = 36;
                    restartTaken = false;
                    break;
                case 12:
                    this.setPriority(-1);
                    this.entering = false;
                    this.step = 0;
                    // The shift applies after the subtraction, so units stand 256 apart. A sum of
                    // 13 gives x = 2 << 8 = 512, and 0 gives -2816.
                    this.x = this.number + this.teamBase - 11 << 8;
                    this.y = 8704;
                    break;
                case 13:
                    this.setStateBits(1);
                    this.setMaxSpeed(83);
                    this.timer = -RaceScene.teamParams[this.type][10];
                    // In matchType 32, entering 13 advances the tutorial from stage 7 onward.
                    if (32 == GameCanvas.matchType && 7 <= RaceScene.tutorialStage) {
                        RaceScene.advanceTutorial();
                    }
                    break;
                case 14:
                    this.setStateBits(1);
                    this.stopMoving();
                    this.timer = RaceScene.teamParams[this.type][8];
                    if (trackedUnit != null && trackedUnit.type == this.type) {
                        trackedUnit = null;
                    }
                    if (markedUnit != null && markedUnit.type == this.type) {
                        markedUnit = null;
                    }
                    break;
                case 15:
                    this.setStateBits(1);
                    break;
                case 17:
                    this.setStateBits(1);
                    break;
                case 18:
                    {
                        this.timer = 9;
                        // A higher attributes[3] shortens the wait: 0 gives 9 ticks, 4 gives 8, 8
                        // gives 7, 12 gives 5 and 16 gives 0.
                        int shift = 4 - (this.attributes[3] >> 2);
                        this.timer -= 9 >> shift;
                        this.setMaxSpeed(0);
                        this.setStateBits(1);
                        this.setMoveTarget(this.x + MathUtil.cos(this.angle), this.y + MathUtil.sin(this.angle));
                        break;
                    }
                case 19:
                    this.setStateBits(1);
                    this.setPriority(-1);
                    this.setGoal(Ball.x, Ball.y, true, true);
                    this.setMaxSpeed(83);
                    break;
                case 20:
                    this.startAim();
                    this.setStateBits(0);
                    this.timer = 45;
                    break;
                case 21:
                    this.setPriority(-1);
                    this.velX = 0;
                    this.velY = 0;
                    break;
                case 22:
                    this.startPassAim();
                    this.timer = 45;
                    break;
                case 23:
                    this.setStateBits(0);
                    this.setPriority(16);
                    this.x = 0;
                    if (this.type == 0) {
                        this.y = 960;
                        this.angle = -64;
                    } else {
                        this.y = -960;
                        this.angle = 64;
                    }
                    this.syncPosition();
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 0;
                    break;
                case 24:
                    this.setPriority(0);
                    this.setStateBits(32);
                    // The unit is only placed here when there is no alternateUnit; otherwise its
                    // position and velocity are kept.
                    if (RaceScene.alternateUnit == null) {
                        this.x = this.homeX + MathUtil.random(0, 128) - 64;
                        this.y = this.homeY + MathUtil.random(0, 128) - 64;
                        this.velX = 0;
                        this.velY = 0;
                        // Ability bit 0x20 keeps the unit at least minGoalDistance from the
                        // origin. Only x moves: to the negative side for type 0 and the positive
                        // side for type 1.
                        int allowed = (this.abilities | teamAbilities[this.type]) & ~this.blockedAbilities;
                        if ((allowed & 0x20) != 0 && MathUtil.length(this.x, this.y) < minGoalDistance[this.type]) {
                            if (this.type == 0) {
                                this.x = -minGoalDistance[this.type];
                            } else {
                                this.x = minGoalDistance[this.type];
                            }
                        }
                        this.syncPosition();
                        this.angle = MathUtil.angle(this.dirX, this.dirY);
                    }
                    break;
                case 25:
                    this.startCrossAim();
                    this.timer = 45;
                    break;
                case 26:
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.setPriority(0);
                    this.timer = 9;
                    this.setGoal(0, 0, false, false);
                    break;
                case 27:
                    this.setStateBits(1);
                    this.setMaxSpeed(83);
                    this.setPriority(0);
                    this.setGoal(0, 0, false, false);
                    RaceScene.manualUnit = this;
                    break;
                case 28:
                    this.setPriority(-1);
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 45;
                    break;
                case 29:
                    this.setPriority(-1);
                    this.velX = 0;
                    this.velY = 0;
                    this.timer = 18;
                    break;
                case 30:
                    this.setStateBits(1);
                    this.setPriority(8);
                    this.setMaxSpeed(83);
                    this.step = MathUtil.random(0, WANDER_OFFSETS.length) & ~1;
                    this.timer = MathUtil.random(0, 18);
                    break;
                case 31:
                    this.setPriority(-1);
                    this.timer = 45;
                    break;
                case 32:
                    this.setStateBits(1);
                    this.setPriority(64);
                    break;
                case 33:
                    this.setStateBits(1);
                    this.timer = 0;
                    break;
                case 34:
                    this.startLobAim();
                    this.setStateBits(0);
                    this.timer = 45;
                    break;
                case 35:
                    this.enterSetPiece();
                    break;
                case 36:
                    this.setPriority(-1);
                    this.setStateBits(1);
                    this.setMaxSpeed(33);
                    this.velX = 0;
                    this.velY = 0;
                    dodgeChoice = MathUtil.random(0, 5);
                    this.timer = 36;
                    restartTaken = false;
                    break;
                case 37:
                    if (RaceScene.playState == 16) {
                        // Only the side whose type equals the low two bits of sequenceCounter
                        // moves. Type indexes two-entry arrays throughout, so values 2 and 3 leave
                        // every unit still.
                        if (this.type == (RaceScene.sequenceCounter & 3)) {
                            int goalX;
                            int goalY;
                            if (leadUnit == this) {
                                goalX = setPieceX;
                                goalY = setPieceY;
                                this.setStateBits(1);
                                this.setPriority(66);
                            } else {
                                if (MathUtil.random(0, 2) == 0) {
                                    goalX = setPieceX - 1280 + MathUtil.random(0, 1024);
                                } else {
                                    goalX = setPieceX + 256 + MathUtil.random(0, 1280);
                                }
                                goalY = setPieceY - MathUtil.random(0, 2560);
                                this.setStateBits(3);
                                this.setPriority(64);
                            }
                            this.setGoal(goalX, goalY, true, true);
                            this.setMoveTarget(goalX, goalY << 1);
                            this.setMaxSpeed(111);
                            break;
                        }
                        this.setPriority(-1);
                        this.velX = 0;
                        this.velY = 0;
                        break;
                    }
                    if (RaceScene.restartType != 4 && RaceScene.restartType != 5
                            && ((this.type == 0) ^ ((RaceScene.restartFlags & 4) != 0))) {
                        this.setStateBits(3);
                        this.setPriority(64);
                        if (leadUnit == this) {
                            this.setGoal(setPieceX, setPieceY, true, true);
                        } else {
                            // wallOffset flips sign for every non-lead unit and grows by 800 each
                            // time it turns non-negative. Starting from 0, the units get 800,
                            // -800, 1600, -1600 and so on. The value is static, so the sequence
                            // carries over from unit to unit and call to call.
                            if ((wallOffset = -wallOffset) >= 0) {
                                wallOffset += 800;
                            }
                            this.setGoal(setPieceX + wallOffset, setPieceY, true, true);
                        }
                        this.setMoveTarget(setPieceX, setPieceY << 1);
                        this.setMaxSpeed(111);
                        break;
                    }
                    this.setPriority(-1);
                    this.velX = 0;
                    this.velY = 0;
                    break;
                default:
                    break;
            }
        }
        // Run the current state
        switch (this.action) {
            case 0:
                // A unit that is no longer its side's focus leaves this state: to 32 when status
                // bit 1 is set, to 16 when its side is active, and to 17 otherwise. Several later
                // states repeat this fallback.
                if (RaceScene.focusUnits[this.type] != this) {
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (RaceScene.activeSide == this.type) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                    break;
                }
                if (RaceScene.playState != 3) {
                    if (RaceScene.activeSide != this.type) {
                        this.setAction(1, true);
                        break;
                    }
                    if ((this.flags & 2) == 0) {
                        this.setAction(2, true);
                        break;
                    }
                }
                // In matchType 32, a nonzero pauseState skips the whole state for the tick. Stage
                // 9 advances the tutorial; stages 8 and 10 finish it in tutorialMode 1 and advance
                // it otherwise.
                if (32 == GameCanvas.matchType) {
                    if (0 != GameCanvas.pauseState) {
                        break;
                    }
                    if (8 != RaceScene.tutorialStage && 10 != RaceScene.tutorialStage) {
                        if (9 == RaceScene.tutorialStage) {
                            RaceScene.advanceTutorial();
                        }
                    } else if (1 == RaceScene.tutorialMode) {
                        RaceScene.finishTutorial();
                    } else {
                        RaceScene.advanceTutorial();
                    }
                }
                this.updateState(-1);
                this.chooseMove();
                this.adjustSpeed();
                // During playState 3 the side's command is forced to 1 and no movement goal is
                // set.
                if (RaceScene.playState == 3) {
                    commands[2 + this.type] = 1;
                    break;
                }
                if (!this.handleCommand(this.action)) {
                    int moveY = this.dirY;
                    if (commands[2 + this.type] == 512
                            && aimX * MathUtil.cos(this.angle) + aimY * MathUtil.sin(this.angle) < -(aimLength * AIM_TOLERANCE)) {
                        if (aimY > 0) {
                            moveY -= 120;
                        } else {
                            moveY += 120;
                        }
                        if (this.type == 0) {
                            this.setMoveTarget(13440, 0);
                        } else {
                            this.setMoveTarget(-13440, 0);
                        }
                        this.flags &= ~4;
                    }
                    this.setGoal(this.dirX, moveY, false, false);
                }
                break;
            case 1:
                {
                    if (RaceScene.focusUnits[this.type] != this) {
                        if ((this.status & 1) != 0) {
                            this.setAction(32, true);
                            break;
                        }
                        if (RaceScene.activeSide == this.type) {
                            this.setAction(16, true);
                            break;
                        }
                        this.setAction(17, true);
                        break;
                    }
                    if (Ball.z >= 405) {
                        this.setAction(2, true);
                        break;
                    }
                    if ((RaceScene.autoTeam[this.type] && (GameCanvas.keys[12 + this.type] & 0x1010) != 0
                            || !RaceScene.autoTeam[this.type] && (GameCanvas.keys[8 + this.type] & 0x80) != 0)
                            && this.tryTackle(2)) {
                        commands[2 + this.type] = 1;
                        break;
                    }
                    // The branch below covers an autoTeam side, the other side in a one-player
                    // match, and any side not holding key bit 0x40000. Otherwise, selection passes
                    // to whichever of the two units from findUnits is not this one, if there is
                    // one.
                    if (this.type != GameCanvas.localSide && !GameCanvas.twoPlayer || RaceScene.autoTeam[this.type]
                            || (GameCanvas.keys[8 + this.type] & 0x40000) == 0) {
                        if ((GameCanvas.keys[0 + this.type] & 0x1010) == 0) {
                            if (!this.holdPosition(0)) {
                                this.chooseMove();
                                this.adjustSpeed();
                            }
                            break;
                        }
                        if (RaceScene.activeUnit != null && RaceScene.activeUnit.type != this.type
                                && !RaceScene.activeUnit.quitting && (RaceScene.activeUnit.flags & 2) != 0) {
                            if (this.tryIntercept(2)) {
                                break;
                            }
                            // Solve for the tick at which the ball carrier can be met
                            int dx = RaceScene.activeUnit.x - this.x;
                            int dy = RaceScene.activeUnit.y - this.y;
                            // The bias 12321 is 111 squared, the same speed passed to
                            // setMaxSpeed(111) below. All three coefficients are shifted down by
                            // 8, which keeps their ratio and makes the later products smaller.
                            int quadA = RaceScene.activeUnit.velX * RaceScene.activeUnit.velX
                                    + RaceScene.activeUnit.velY * RaceScene.activeUnit.velY - 12321 >> 8;
                            int quadB = RaceScene.activeUnit.velX * dx + RaceScene.activeUnit.velY * dy >> 8;
                            int quadC = dx * dx + dy * dy >> 8;
                            int time;
                            // With quadA zero the equation is linear. With no real root, or quadA
                            // and quadB both zero, time is -1. Otherwise the sign of quadA decides
                            // which root is taken.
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
                                    time = (-quadB + MathUtil.sqrt(disc)) / (quadA << 1);
                                } else {
                                    time = (-quadB - MathUtil.sqrt(disc)) / (quadA << 1);
                                }
                            }
                            int moveX;
                            int moveY;
                            // Only a positive time gives a point ahead on the carrier's track.
                            // Zero or a negative time falls back to dirX, dirY.
                            if (time > 0) {
                                moveX = RaceScene.activeUnit.x + RaceScene.activeUnit.velX * time - this.x;
                                moveY = RaceScene.activeUnit.y + RaceScene.activeUnit.velY * time - this.y;
                            } else {
                                moveX = this.dirX;
                                moveY = this.dirY;
                            }
                            int relX = RaceScene.activeUnit.x - this.x;
                            int relY = RaceScene.activeUnit.y - this.y;
                            // Step to the side when the carrier runs away from us
                            if (RaceScene.activeUnit.dirX * relX + RaceScene.activeUnit.dirY * relY > 0
                                    && RaceScene.activeUnit.speed != 0) {
                                // The side step shrinks as the carrier speeds up: speed 100 gives
                                // 512, speed 200 gives 256. The nonzero speed check just above
                                // keeps this from dividing by zero.
                                int offset = 51200 / RaceScene.activeUnit.speed;
                                // The sign of this cross product picks which side of the carrier's
                                // heading the offset goes. The offset is always perpendicular to
                                // its dirX, dirY.
                                if (RaceScene.activeUnit.dirX * relY < RaceScene.activeUnit.dirY * relX) {
                                    moveX -= RaceScene.activeUnit.dirY * offset >> 8;
                                    moveY += RaceScene.activeUnit.dirX * offset >> 8;
                                } else {
                                    moveX += RaceScene.activeUnit.dirY * offset >> 8;
                                    moveY -= RaceScene.activeUnit.dirX * offset >> 8;
                                }
                            }
                            this.setGoal(moveX, moveY, false, false);
                            // Within 1024 of the meeting point the cap drops to speedLevels[0];
                            // farther away it stays at 111.
                            if (MathUtil.length(moveX, moveY) < 1024) {
                                this.setMaxSpeed(RaceScene.speedLevels[0]);
                            } else {
                                this.setMaxSpeed(111);
                            }
                        } else {
                            if (this.holdPosition(0)) {
                                break;
                            }
                            if (RaceScene.keepers[this.type] == this) {
                                this.setGoal(RaceScene.goalData[this.type][0], RaceScene.goalData[this.type][1], true, false);
                            } else {
                                this.setGoal(this.dirX, this.dirY, false, false);
                            }
                            this.setMaxSpeed(111);
                        }
                        this.adjustFacing(-8);
                        break;
                    }
                    RaceScene.queueEvent(9);
                    Actor[] nearest = RaceScene.findUnits(this.type, 2, 0, true, true);
                    Actor other;
                    if (this == nearest[0]) {
                        other = nearest[1];
                    } else {
                        other = nearest[0];
                    }
                    if (null != other) {
                        RaceScene.selectUnit(other);
                        RaceScene.selectionChanged[this.type] = true;
                        RaceScene.selectionReason[this.type] = 9;
                    }
                    break;
                }
            case 2:
                if (RaceScene.focusUnits[this.type] != this) {
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (RaceScene.activeSide == this.type) {
                        this.setAction(16, true);
                        break;
                    }
                    this.setAction(17, true);
                    break;
                }
                if (RaceScene.playState == 3) {
                    this.setAction(0, true);
                    break;
                }
                if (RaceScene.keepers[this.type] != null && (RaceScene.keepers[this.type].status & 1) != 0) {
                    this.setAction(1, true);
                    break;
                }
                if (!this.releaseTarget()) {
                    if (RaceScene.goalData[1 - this.type][5] == 1 && Ball.z < 405) {
                        this.setAction(1, true);
                        break;
                    }
                    this.updateState(-1);
                    if ((this.flags & 1) != 0 && (commands[2 + this.type] == 256 || commands[2 + this.type] == 512)) {
                        int goalX;
                        if (this.type == 0) {
                            goalX = 13440;
                        } else {
                            goalX = -13440;
                        }
                        int ballAngle = MathUtil.angle(Ball.x - this.x, Ball.y - this.y);
                        int goalAngle = MathUtil.angle(goalX - this.x, 0 - this.y);
                        this.setMoveTarget(this.x + MathUtil.cos(ballAngle) + MathUtil.cos(goalAngle),
                                this.y + MathUtil.sin(ballAngle) + MathUtil.sin(goalAngle));
                    } else {
                        this.stopMoving();
                    }
                    // holdPosition is only tried for commands 1, 2, 32 and 256. If it holds, or if
                    // handleCommand(0) takes over, the unit does not chase.
                    if ((commands[2 + this.type] != 1 && commands[2 + this.type] != 2 && commands[2 + this.type] != 32
                            && commands[2 + this.type] != 256 || !this.holdPosition(0)) && !this.handleCommand(0)) {
                        this.setMaxSpeed(111);
                        if (commands[2 + this.type] == 1 && (GameCanvas.keys[0 + this.type] & 0x1ef0f) != 0) {
                            int stickX = 0;
                            int stickY = 0;
                            if ((GameCanvas.keys[0 + this.type] & keyLeft) != 0) {
                                stickX = -256;
                            } else if ((GameCanvas.keys[0 + this.type] & keyRight) != 0) {
                                stickX = 256;
                            }
                            if ((GameCanvas.keys[0 + this.type] & 0x701) != 0) {
                                stickY = 256;
                            } else if ((GameCanvas.keys[0 + this.type] & 0x1c002) != 0) {
                                stickY = -256;
                            }
                            // Each XOR is true when dir is positive and the stick component is
                            // zero or positive, or when dir is zero or negative and the stick
                            // component is negative. A match on either axis sends the unit
                            // straight to the ball instead of along its path.
                            if ((this.dirX > 0) ^ (stickX < 0) || (this.dirY > 0) ^ (stickY < 0)) {
                                this.setGoal(Ball.x, Ball.y, true, true);
                                break;
                            }
                        }
                        if (!this.followPath()) {
                            if (RaceScene.keepers[this.type] == this) {
                                this.setGoal(RaceScene.goalData[this.type][0], RaceScene.goalData[this.type][1], true, true);
                                break;
                            }
                            this.setGoal(Ball.x, Ball.y, true, true);
                        }
                    }
                }
                break;
            case 3:
                if (RaceScene.frames >= 3 && GameCanvas.pauseState == 0) {
                    if ((GameCanvas.keys[0 + this.type] & keyLeft) != 0) {
                        if (this.y > 0) {
                            // Each key turns aimAngle by 4 per tick, only while it is inside
                            // limits chosen by the signs of x and y. With y > 0 and x < 0, for
                            // example, left stops once it reaches 192 and right once it drops to
                            // 160.
                            if (this.x < 0 && aimAngle < 192 || this.x > 0 && aimAngle < 224) {
                                aimAngle += 4;
                            }
                        } else if (this.x < 0 && aimAngle > 64 || this.x > 0 && aimAngle > 32) {
                            aimAngle -= 4;
                        }
                    } else if ((GameCanvas.keys[0 + this.type] & keyRight) != 0) {
                        if (this.y > 0) {
                            if (this.x < 0 && aimAngle > 160 || this.x > 0 && aimAngle > 192) {
                                aimAngle -= 4;
                            }
                        } else if (this.x < 0 && aimAngle < 96 || this.x > 0 && aimAngle < 64) {
                            aimAngle += 4;
                        }
                    }
                    this.setGoal(Ball.x - (512 * MathUtil.cos(aimAngle) >> 8), Ball.y - (512 * MathUtil.sin(aimAngle) >> 8), true, true);
                    // While holdMask is nonzero, the rest of this state runs for at most 13 more
                    // ticks. It is then skipped until holdMask clears and the timer refills.
                    if (holdMask == 0) {
                        this.timer = 13;
                    } else {
                        if (this.timer == 0) {
                            break;
                        }
                        this.timer--;
                    }
                    this.updateState(68);
                    if (commands[2 + this.type] == 4) {
                        this.performKick(0);
                        break;
                    }
                    if (commands[2 + this.type] == 64) {
                        this.performKick(3);
                    }
                }
                break;
            case 4:
                if (0 == GameCanvas.pauseState) {
                    // This is the same 13-tick window as in state 3, but any of the three input
                    // masks keeps it open.
                    if (pressMask == 0 && holdMask == 0 && releaseMask == 0) {
                        this.timer = 13;
                    } else {
                        if (this.timer == 0) {
                            break;
                        }
                        this.timer--;
                    }
                    this.updateState(4);
                    // With matchType 32 the ball is launched without waiting for command 4.
                    if (commands[2 + this.type] != 4 && 32 != GameCanvas.matchType) {
                        break;
                    }
                    if (this.type == 0) {
                        this.launchBall(38, 94);
                        break;
                    }
                    this.launchBall(-38, -94);
                }
                break;
            case 5:
                this.setTargetUnit(RaceScene.focusUnits[this.type]);
                if (holdMask == 0) {
                    this.timer = 13;
                } else {
                    if (this.timer == 0) {
                        break;
                    }
                    this.timer--;
                }
                this.updateState(68);
                if (commands[2 + this.type] == 4) {
                    this.passTo(RaceScene.focusUnits[this.type], false, 29);
                    break;
                }
                if (commands[2 + this.type] == 64) {
                    // The second argument is 128 plus 184/256 of commands[6 + type]: 0 gives 128,
                    // 256 gives 312.
                    this.kickBall(712, 128 + (commands[6 + this.type] * 184 >> 8), 29);
                }
                break;
            case 6:
                if (RaceScene.playState == 2) {
                    this.setAction(0, true);
                    break;
                }
                if ((GameCanvas.keys[2 + this.type] & 0x1ef0f) == 0) {
                    this.setMaxSpeed(0);
                } else if ((GameCanvas.keys[12 + this.type] & 0x1ef0f) != 0) {
                    this.setMaxSpeed(111);
                } else if (this.speedCap < 83) {
                    this.setMaxSpeed(83);
                }
                if ((GameCanvas.keys[2 + this.type] & 0x1ef0f) != 0) {
                    int stickX;
                    if ((GameCanvas.keys[2 + this.type] & keyLeft) != 0 && this.x > Ball.x - 2560) {
                        stickX = -256;
                    } else if ((GameCanvas.keys[2 + this.type] & keyRight) != 0 && this.x < Ball.x + 2560) {
                        stickX = 256;
                    } else {
                        stickX = 0;
                    }
                    int stickY;
                    if ((GameCanvas.keys[2 + this.type] & 0x1c002) != 0) {
                        stickY = -256;
                    } else if ((GameCanvas.keys[2 + this.type] & 0x701) != 0) {
                        stickY = 256;
                    } else {
                        stickY = 0;
                    }
                    this.setGoal(stickX, stickY, false, false);
                }
                break;
            case 7:
                if (0 == GameCanvas.pauseState) {
                    this.updateState(512);
                    if (commands[2 + this.type] == 512) {
                        restartTaken = true;
                        this.performKick(5);
                    }
                }
                break;
            case 8:
                if (RaceScene.frames >= 3 && GameCanvas.pauseState == 0) {
                    int goalDx;
                    if (this.type == 0) {
                        goalDx = Ball.x - 13440;
                    } else {
                        goalDx = Ball.x + 13440;
                    }
                    int newAngle = aimAngle;
                    // Which keys turn the aim depends on where the ball lies. When |Ball.y|
                    // exceeds |goalDx|, left and right turn it, in opposite senses above and below
                    // y = 0. Otherwise up and down turn it, mirrored for type 1.
                    if (Ball.y > 0 && MathUtil.abs(goalDx) < Ball.y) {
                        if ((GameCanvas.keys[0 + this.type] & keyLeft) != 0) {
                            newAngle += 2;
                        } else if ((GameCanvas.keys[0 + this.type] & keyRight) != 0) {
                            newAngle -= 2;
                        }
                    } else if (Ball.y < 0 && MathUtil.abs(goalDx) < -Ball.y) {
                        if ((GameCanvas.keys[0 + this.type] & keyLeft) != 0) {
                            newAngle -= 2;
                        } else if ((GameCanvas.keys[0 + this.type] & keyRight) != 0) {
                            newAngle += 2;
                        }
                    } else if (this.type == 0) {
                        if ((GameCanvas.keys[0 + this.type] & 0x1c002) != 0) {
                            newAngle += 2;
                        } else if ((GameCanvas.keys[0 + this.type] & 0x701) != 0) {
                            newAngle -= 2;
                        }
                    } else if ((GameCanvas.keys[0 + this.type] & 0x1c002) != 0) {
                        newAngle -= 2;
                    } else if ((GameCanvas.keys[0 + this.type] & 0x701) != 0) {
                        newAngle += 2;
                    }
                    int cosA = MathUtil.cos(newAngle);
                    int sinA = MathUtil.sin(newAngle);
                    // Only accept an aim that still points towards the goal
                    if (goalDx * cosA + Ball.y * sinA < -MathUtil.cos(32) * MathUtil.length(goalDx, Ball.y)) {
                        // The standing point's y is clamped to -9270..9310. An aim that fails the
                        // test above leaves both aimAngle and the goal unchanged.
                        int standY;
                        if ((standY = Ball.y - (sinA * 1280 >> 8)) < -9270) {
                            standY = -9270;
                        } else if (standY > 9310) {
                            standY = 9310;
                        }
                        this.setGoal(Ball.x - (cosA * 1280 >> 8), standY, true, true);
                        aimAngle = newAngle;
                    }
                    this.updateState(580);
                    if (commands[2 + this.type] == 4) {
                        this.performKick(8);
                        break;
                    }
                    if (commands[2 + this.type] == 64) {
                        this.performKick(9);
                        break;
                    }
                    if (commands[2 + this.type] == 512) {
                        this.performKick(7);
                    }
                }
                break;
            case 9:
                {
                    int sinA = MathUtil.sin(aimAngle);
                    // AIM_LIMIT is sin(32), so aimAngle only turns while its sine stays inside
                    // that bound. On the 256-step circle used here that is 32 steps either side of
                    // the x axis. The key direction is mirrored for type 1.
                    if ((GameCanvas.keys[0 + this.type] & 0x701) != 0 && sinA > -AIM_LIMIT) {
                        if (this.type != 0) {
                            aimAngle += 4;
                        } else {
                            aimAngle -= 4;
                        }
                    } else if ((GameCanvas.keys[0 + this.type] & 0x1c002) != 0 && sinA < AIM_LIMIT) {
                        if (this.type == 0) {
                            aimAngle += 4;
                        } else {
                            aimAngle -= 4;
                        }
                    }
                    // 240 >> 6 is the same scale as 960 >> 8. The unit therefore stands nearly
                    // twice as far behind the ball as with the 512 used in state 3.
                    this.setGoal(Ball.x - (240 * MathUtil.cos(aimAngle) >> 6), Ball.y - (240 * MathUtil.sin(aimAngle) >> 6), true, true);
                    this.updateState(516);
                    if (commands[2 + this.type] == 4) {
                        this.performKick(0);
                        break;
                    }
                    if (commands[2 + this.type] == 512) {
                        this.performKick(1);
                    }
                    break;
                }
            case 10:
                this.timer++;
                // Up to a timer of 108, the focused unit can slide along x in steps of 256. For
                // type 0 it stays inside -12672..-10624, and for type 1 inside 10624..12672. After
                // that, or when not focused, it switches to 35.
                if (RaceScene.focusUnits[this.type] == this && this.timer <= 108) {
                    if ((GameCanvas.keys[0 + this.type] & keyLeft) != 0) {
                        if (this.type == 0 && this.x > -12672 || this.type == 1 && this.x > 10624) {
                            this.setGoal(this.x - 256, this.y, true, true);
                        }
                    } else if ((GameCanvas.keys[0 + this.type] & keyRight) != 0
                            && (this.type == 0 && this.x < -10624 || this.type == 1 && this.x < 12672)) {
                        this.setGoal(this.x + 256, this.y, true, true);
                    }
                    if (RaceScene.playState == 8) {
                        this.updateState(516);
                        if (commands[2 + this.type] == 4) {
                            this.tryLob(Ball.z, 199, 0, 32);
                            break;
                        }
                        if (commands[2 + this.type] == 512) {
                            int power;
                            int distance;
                            // The shift pair sign-extends the low 24 bits of the command value, so
                            // 0xFFFFFF gives -1 and a power of 255. A power above 355, meaning a
                            // value above 99, picks the longer distance.
                            if ((power = 256 + (commands[6 + this.type] << 8 >> 8)) > 355) {
                                distance = 2000;
                            } else {
                                distance = 1100;
                            }
                            this.shoot(distance, power, 32);
                        }
                    }
                    break;
                }
                this.setAction(35, true);
                break;
            case 11:
                if (restartTaken) {
                    this.setPriority(-2);
                    if (this.type == 0) {
                        this.setGoal(-13184, 0, true, true);
                    } else {
                        this.setGoal(13184, 0, true, true);
                    }
                }
                if (RaceScene.activeUnit == null) {
                    // The choice can only change while there is no activeUnit. One key group sets
                    // it from 1 upward, the other from 3 upward; only 1 to 4 pick an animation
                    // below.
                    if ((GameCanvas.keys[8 + this.type] & 0x701) != 0) {
                        dodgeChoice = 1 + MathUtil.random(0, 2);
                        break;
                    }
                    if ((GameCanvas.keys[8 + this.type] & 0x1c002) != 0) {
                        dodgeChoice = 3 + MathUtil.random(0, 2);
                    }
                    break;
                }
                // dodgeChoice is static and shared by all units, and entering 11 resets it to 0.
                // While it stays 0, the unit waits out the 36-tick timer and then switches to 32.
                if (dodgeChoice == 0) {
                    if (this.timer != 0) {
                        this.timer--;
                        this.moveToTargetY();
                        break;
                    }
                    this.setAction(32, true);
                    break;
                }
                if ((dodgeChoice == 1 || dodgeChoice == 2) ^ (this.type == 0)) {
                    // Angles wrap at 256, so 64 is a quarter turn; angle 10 gives (10 - 64) & 0xff
                    // = 202. The XOR mirrors the side for type 0.
                    this.dodgeAngle = this.angle - 64 & 0xff;
                } else {
                    this.dodgeAngle = this.angle + 64 & 0xff;
                }
                this.minSpeed = 256;
                switch (dodgeChoice) {
                    case 1:
                        this.setAnimation(38, 35, 38);
                        break;
                    case 2:
                        this.setAnimation(38, 34, 38);
                        break;
                    case 3:
                        this.setAnimation(38, 36, 38);
                        break;
                    case 4:
                        this.setAnimation(38, 33, 38);
                        break;
                    default:
                        break;
                }
                break;
            case 12:
                if (RaceScene.frames >= 2) {
                    int length = ENTRY_ORDER.length;
                    Actor ahead;
                    // Wait until every unit that walks on before this one is far enough along
                    do {
                        // Walks ENTRY_ORDER from its end, so units walk on in the order 10, 0, 1,
                        // ..., 9. The loop stops at this unit, or makes it wait while an earlier
                        // unit that is not quitting has step below 2. If this unit is not in the
                        // list, length ends at -1 and it walks on anyway.
                        if (length-- <= 0 || (ahead = RaceScene.units[this.teamBase + ENTRY_ORDER[length]]) == this) {
                            // Each waypoint takes four ints: an x,y pair for type 0, then one for
                            // type 1. A layout therefore holds length >> 2 waypoints, so 16 ints
                            // give 4 and 12 give 3. Once step reaches that count, nothing more
                            // happens here.
                            if (this.step != ENTRY_PATHS[RaceScene.fieldLayout].length >> 2) {
                                int point = (this.type << 1) + (this.step << 2);
                                // Step 0 places the unit on its first waypoint. The arrival test
                                // below then passes in the same tick and the goal moves on to the
                                // second waypoint.
                                if (this.step == 0) {
                                    this.entering = true;
                                    this.x = ENTRY_PATHS[RaceScene.fieldLayout][point];
                                    this.y = ENTRY_PATHS[RaceScene.fieldLayout][point + 1];
                                    this.setStateBits(1);
                                    this.setPriority(-2);
                                    this.setMaxSpeed(83);
                                }
                                // A waypoint counts as reached when the unit is within 82 on both
                                // axes.
                                if (MathUtil.abs(this.x - ENTRY_PATHS[RaceScene.fieldLayout][point]) < 83
                                        && MathUtil.abs(this.y - ENTRY_PATHS[RaceScene.fieldLayout][point + 1]) < 83) {
                                    this.step++;
                                    if (this.step < ENTRY_PATHS[RaceScene.fieldLayout].length >> 2) {
                                        int next = (this.type << 1) + (this.step << 2);
                                        this.setGoal(ENTRY_PATHS[RaceScene.fieldLayout][next], ENTRY_PATHS[RaceScene.fieldLayout][next + 1], true, false);
                                        break;
                                    }
                                    if (this.type == 0) {
                                        // The final spot depends on the unit's slot in
                                        // ENTRY_ORDER, 256 apart and mirrored for type 1. Slot 10
                                        // gives 2560 - 3328 = -768 for type 0 and 768 for type 1;
                                        // slot 0 gives -3328.
                                        this.setGoal((length << 8) - 3328, 6400, true, true);
                                        break;
                                    }
                                    this.setGoal(3328 - (length << 8), 6400, true, true);
                                }
                            }
                            break;
                        }
                    } while (ahead.quitting || ahead.step >= 2);
                }
                break;
            case 13:
                this.updateRecovery();
                break;
            case 14:
                this.updateChallenge();
                break;
            case 15:
                if ((this.status & 1) != 0) {
                    this.setAction(32, true);
                    break;
                }
                if (RaceScene.focusUnits[this.type] == this) {
                    this.setAction(2, true);
                    break;
                }
                if (!this.releaseTarget() && !this.holdPosition(13)) {
                    if (RaceScene.keepers[this.type] != this) {
                        if (RaceScene.activeSide == this.type) {
                            this.setAction(16, true);
                            break;
                        }
                        this.setAction(17, true);
                        break;
                    }
                    // The keeper acts only when it has no path to follow. In addition, there must
                    // be no alternateUnit, or one of its own side, or teamParams[type][9] ticks
                    // must have passed since lastActionTime.
                    if (!this.followPath() && (RaceScene.alternateUnit == null || RaceScene.alternateUnit.type == this.type
                            || lastActionTime + RaceScene.teamParams[this.type][9] <= GameCanvas.tick)) {
                        if (RaceScene.activeUnit != null && RaceScene.activeUnit.type != this.type
                                && !RaceScene.activeUnit.quitting && (RaceScene.activeUnit.flags & 2) != 0) {
                            this.setAction(14, true);
                            break;
                        }
                        // Shot, dribble and lob choices are only tried for the side that is not
                        // localSide, and only when twoPlayer is false.
                        if (this.type != GameCanvas.localSide && !GameCanvas.twoPlayer) {
                            int options;
                            // Option bit 0x10 asks for shotMode -1. Bit 8 asks for shotMode 0, but
                            // only with Ball.z at 140 or more.
                            if (((options = this.assessOptions()) & 0x10) != 0 || Ball.z >= 140 && (options & 8) != 0) {
                                int shotMode;
                                if ((options & 0x10) != 0) {
                                    shotMode = -1;
                                } else {
                                    shotMode = 0;
                                }
                                if (this.tryShot(true, shotMode, 16)) {
                                    break;
                                }
                            }
                            if ((options & 0x100) != 0 && this.tryDribble(16, false)
                                    || Ball.z > 405 && this.tryLob(Ball.z + 256, 256, 1, 16)) {
                                break;
                            }
                        }
                        this.setGoal(RaceScene.goalData[this.type][0], RaceScene.goalData[this.type][1], true, true);
                        this.stopMoving();
                        this.setMaxSpeed(111);
                    }
                }
                break;
            case 16:
                this.updateMarking();
                break;
            case 17:
                this.updateSupport();
                break;
            case 18:
                this.timer--;
                if (this.timer <= 0) {
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (RaceScene.focusUnits[this.type] == this) {
                        this.setAction(1, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 19:
                this.updateRunOut();
                break;
            case 20:
                if (this.timer != 0) {
                    this.timer--;
                    break;
                }
                if (RaceScene.frames >= 3 && holdMask == 0) {
                    this.performKick(4);
                }
                break;
            case 21:
                if (RaceScene.alternateUnit != null) {
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (RaceScene.activeSide == this.type) {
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
                if (pressMask == 0 && holdMask == 0 && releaseMask == 0) {
                    if (this.type == 0) {
                        this.launchBall(38, 94);
                        break;
                    }
                    this.launchBall(-38, -94);
                }
                break;
            case 23:
                if ((this.flags & 4) != 0) {
                    this.setAction(13, true);
                    RaceScene.signalEvent(2);
                } else if (this.timer == 0 && RaceScene.alternateUnit != null) {
                    this.timer = 1;
                    this.setStateBits(1);
                    this.setMaxSpeed(83);
                }
                this.setGoal(Ball.x, Ball.y, true, false);
                // receivers[type] is rewritten on every tick the unit stays in this state.
                RaceScene.receivers[this.type] = this;
                break;
            case 24:
                if (RaceScene.playState == 2) {
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    this.setAction(17, true);
                }
                break;
            case 25:
                if (this.timer != 0) {
                    this.timer--;
                    // In the last 18 of the 45 ticks, an early pass is tried whenever holdMask is
                    // clear, and the target is chosen again on each tick it fails. At 0 the pass
                    // waits for holdMask to clear.
                    if (this.timer < 18 && holdMask == 0 && this.passTo(null, true, 29)) {
                        break;
                    }
                    this.setTargetUnit(this.findUnit(528, 199, false, false));
                    break;
                }
                if (holdMask == 0) {
                    this.passTo(null, false, 29);
                }
                break;
            case 26:
                this.updateThrowIn();
                break;
            case 27:
                this.updateManual();
                break;
            case 28:
                if (this.timer != 0) {
                    this.timer--;
                    break;
                }
                restartTaken = true;
                this.performKick(6);
                break;
            case 29:
                // Leaving 29 needs all of the following. There must be an activeUnit. Status bit 1
                // must be set or the restart type must not be 4 or 5. playState must not be 6
                // unless status bit 1 is set or this is the keeper. matchType must not be 64.
                if (RaceScene.activeUnit != null && ((this.status & 1) != 0 || RaceScene.restartType != 4 && RaceScene.restartType != 5)
                        && ((RaceScene.playState != 6 || (this.status & 1) != 0 || RaceScene.keepers[this.type] == this)
                        && GameCanvas.matchType != 64)) {
                    // While playState or pendingPlayState is 9 or 10, the unit stays for the 18
                    // ticks set on entry.
                    if (this.timer != 0 && (RaceScene.pendingPlayState == 9 || RaceScene.playState == 9
                            || RaceScene.pendingPlayState == 10 || RaceScene.playState == 10)) {
                        this.timer--;
                        break;
                    }
                    if ((this.status & 1) != 0) {
                        this.setAction(32, true);
                        break;
                    }
                    if (RaceScene.activeSide == this.type) {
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
                this.updateWait();
                break;
            case 32:
                this.updateReturn();
                break;
            case 33:
                this.updateStand();
                break;
            case 34:
                this.updateLobAim();
                break;
            case 35:
                this.updateSetPiece();
                break;
            case 36:
                this.updateDodge();
                break;
            case 37:
                this.updateRestart();
                break;
            case 38:
                this.updateScene();
                break;
            default:
                break;
        }
        // finishUpdate is skipped while in 38 and on the tick that requests it; leaving 38 calls
        // leaveScene.
        if (this.action != 38 && this.nextAction != 38) {
            this.finishUpdate();
        }
    }
}
