// A player unit on the pitch.
public final class Actor {
    public int team;
    public int slot;
    public int role;
    public int number;
    public byte[] skills = new byte[6];
    public int homeX;
    public int homeY;
    public byte kind;
    public static int globalState;
    public static int globalTimer;
    public int flags;
    public int x;
    public int y;
    public int vx;
    public int vy;
    public int speed;
    public int heading;
    public int ballBearing;
    public int ballDistance;
    private static int lastKickTick;
    public boolean active;
    private static final byte[][] teamData = new byte[2][];
    public static final int[][] teamCounters = new int[2][4];
    private int moveAngle;
    private int moveScale;
    public int actionFlags;
    public static final int[] sharedValues = new int[12];
    private static Actor cachedActor;
    private static boolean pending;
    public int kickVx;
    public int kickVy;
    public int kickVz;
    public boolean highlighted;
    public Animator animator;
    private int stance = 2;
    private static short[] tempShorts;
    public int action = -1;
    private int nextAction = -1;
    public static Actor focusActor;
    public int markIndex;
    public int subAction;
    private static short[][][] motionOffsets;
    private int initialSpeed;

    // Reads the per-sub-action, per-frame position offsets from resource 866.
    public static final void loadMotionOffsets() {
        // Resource layout, all big-endian 16-bit: set count, then per set a frame count and a
        // value count followed by frames × values signed shorts. The first two bytes are read by
        // index, so pos must end at 2 before the loop.
        Engine.loadResource(0, 866);
        int pos = 0;
        byte[] data = Engine.buffer;
        pos++;
        int high = (data[0] & 0xff) << 8;
        byte[] data1 = Engine.buffer;
        pos++;
        short count;
        // Counts are read as signed shorts; a count above 32767 becomes negative and the array
        // allocation throws.
        motionOffsets = new short[count = (short) (high | data1[1] & 0xff)][][];
        for (int set = 0; set < count; set++) {
            short frames = (short) ((Engine.buffer[pos++] & 0xff) << 8 | Engine.buffer[pos++] & 0xff);
            motionOffsets[set] = new short[frames][];
            short values = (short) ((Engine.buffer[pos++] & 0xff) << 8 | Engine.buffer[pos++] & 0xff);
            for (int frame = 0; frame != frames; frame++) {
                motionOffsets[set][frame] = new short[values];
                for (int v = 0; v < values; v++) {
                    motionOffsets[set][frame][v] = (short) ((Engine.buffer[pos++] & 0xff) << 8 | Engine.buffer[pos++] & 0xff);
                }
            }
        }
    }

    /**
     * Advances the current sub-action by one animation frame. Ball contact only happens on fixed
     * frames. released marks that the ball was played or given up, which hands team selection on.
     * On finish the stored nextAction starts, unless a case returned early.
     */
    private final void updateSpecialAction() {
        boolean finished = this.animator.isFinished();
        Animator anim = this.animator;
        int frame = anim.frame;
        int released = 0;
        switch (subAction) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (finished && Ball.owner == this) {
                    kickVx = this.vx >> 1;
                    kickVy = vy >> 1;
                    kickVz = 0;
                    Ball.kick(this, false);
                }
                updateFacing(-1);
                break;
            case 4:
            case 5:
                if (frame == 3) {
                    if ((actionFlags & 4) != 0) {
                        Ball.kick(this, true);
                        lastKickTick = Engine.tick;
                    }
                    released = 1;
                    break;
                }
                // Frames 2 to 12 loop until another action replaces this one. The local frame
                // keeps its old value for the rest of this tick.
                if (frame == 12) {
                    this.animator.jumpToFrame(2, true);
                }
                break;
            case 6:
                if (frame == 4) {
                    if ((actionFlags & 4) != 0) {
                        Ball.kick(this, true);
                        lastKickTick = Engine.tick;
                    }
                    released = 1;
                }
                break;
            case 7:
                if (frame == 4) {
                    if ((actionFlags & 4) != 0) {
                        Ball.kick(this, true);
                        lastKickTick = Engine.tick;
                    }
                    released = 1;
                }
                break;
            case 8:
                if (frame == 5) {
                    if ((actionFlags & 4) != 0) {
                        Ball.kick(this, true);
                        lastKickTick = Engine.tick;
                    }
                    released = 1;
                }
                break;
            case 9:
                if (frame <= 1) {
                    trackBall();
                    if (frame == 1) {
                        if ((actionFlags & 4) != 0) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                        }
                        released = 1;
                    }
                }
                break;
            case 10:
                if (frame == 12) {
                    this.animator.jumpToFrame(1, true);
                }
                break;
            case 11:
                if (frame == 14 && Ball.owner == this) {
                    Ball.kick(this, true);
                }
                break;
            case 12:
                if (frame == 13 && Ball.owner == this) {
                    Ball.kick(this, false);
                }
                break;
            case 13:
                {
                    int length = Match.players.length;
                    while (length-- > 0) {
                        Actor other;
                        // Collides with every other player within 480 who is not flagged and not
                        // already knocked down (sub-action 10 or 14).
                        if ((other = Match.players[length]) != this && (other.flags & 1) == 0
                                && (other.action != 38 || other.subAction != 14 && other.subAction != 10)
                                && MathUtil.distance(x - other.x, y - other.y) < 480) {
                            if (other.team != team) {
                                // A nearby opponent in sub-action 21 is fouled when this player
                                // does not hold the ball, except in game mode 32.
                                if (Ball.owner != this && other.action == 38 && other.subAction == 21 && 32 != Engine.gameMode) {
                                    Match.signalFoul(this, x, y, 1);
                                    other.setAction(38, 14, 18);
                                    continue;
                                }
                                other.setAction(38, 10, 18);
                                continue;
                            }
                            other.setAction(38, 10, 18);
                        }
                    }
                    actionFlags |= 8;
                    // The ball is grabbed and stopped only while close and below height 140.
                    if (ballDistance < 480 && Ball.z < 140) {
                        Ball.owner = this;
                        Ball.vx = 0;
                        Ball.vy = 0;
                        Ball.vz = 0;
                    }
                    // These returns skip the motion offset and the control switch below.
                    if (finished) {
                        if (Ball.owner != this) {
                            setAction(38, 30, 32);
                            return;
                        }
                        setAction(38, 30, 35);
                        return;
                    }
                    break;
                }
            case 14:
                if (finished) {
                    setAction(38, 30, nextAction);
                    return;
                }
                // Movement stops at frame 12; frames 16 and 17 are skipped.
                if (frame >= 12) {
                    if (frame == 15) {
                        this.animator.jumpToFrame(18, true);
                    }
                    break;
                }
                x += this.vx;
                y += vy;
                break;
            case 15:
                if (frame <= 1) {
                    trackBall();
                    if (frame == 1) {
                        if ((actionFlags & 4) != 0) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                        }
                        released = 1;
                    }
                }
                break;
            case 16:
                if (frame <= 3) {
                    trackBall();
                    actionFlags |= 8;
                    if (frame == 3) {
                        if (Ball.z >= 405 && Ball.z <= 468 && ballDistance <= 240) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                        }
                        released = 1;
                    }
                }
                break;
            case 17:
                if (frame <= 3) {
                    trackBall();
                    actionFlags |= 8;
                    if (frame == 3) {
                        if (Ball.z > 405 && Ball.z <= 530 && ballDistance <= 240) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                        }
                        released = 1;
                    }
                }
                break;
            case 18:
                if (finished) {
                    setAction(38, 30, nextAction);
                    return;
                }
                x += this.vx;
                y += vy;
                if (frame <= 9) {
                    actionFlags |= 8;
                    if (frame >= 4) {
                        int reached = 0;
                        // Integer division, so speed must be nonzero whenever frames 4 to 9 run.
                        // 61440 is 240 × 256, so the look-ahead adds vx·240/speed; with speed 240,
                        // steps is 256 and aheadX is simply x + vx.
                        int steps = 61440 / this.speed;
                        int aheadX = x + (this.vx * steps >> 8);
                        int aheadY = y + (vy * steps >> 8);
                        if (MathUtil.distance(Ball.x - aheadX, Ball.y - aheadY) <= 200) {
                            // The accepted ball height drops as the dive plays out: frames 4 and 5
                            // take 312 to 405, frames 6 and 7 take 140 to 312, and frames 8 and 9
                            // take 72 to 202.
                            if (frame < 6) {
                                if (Ball.z >= 312 && Ball.z <= 405) {
                                    reached = 1;
                                }
                            } else if (frame < 8) {
                                if (Ball.z >= 140 && Ball.z <= 312) {
                                    reached = 1;
                                }
                            } else if (Ball.z >= 72 && Ball.z <= 202) {
                                reached = 1;
                            }
                        }
                        if (reached != 0) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                            released = 1;
                        }
                        // Players other than the user release selection on every frame from 4 to
                        // 9, hit or not. The user player only does so on a hit.
                        if (frame <= 9 && Match.userPlayer != this) {
                            released = 1;
                        }
                    }
                    break;
                }
                // After frame 9 the player brakes, halving speed each tick until it drops below
                // 33, then stopping.
                if (this.speed >= 33) {
                    this.vx >>= 1;
                    vy >>= 1;
                    this.speed >>= 1;
                    break;
                }
                this.speed = 0;
                this.vx = 0;
                vy = 0;
                break;
            case 19:
                if (frame <= 3) {
                    actionFlags |= 8;
                    if (frame == 3) {
                        if (Ball.z > 0 && Ball.z <= 405 && ballDistance <= 240) {
                            Ball.kick(this, true);
                            lastKickTick = Engine.tick;
                        }
                        released = 1;
                    }
                }
                break;
            case 20:
                actionFlags |= 8;
                if (finished) {
                    setAction(38, 30, nextAction);
                    return;
                }
                if (frame == 6) {
                    if (Ball.z > 405 && Ball.z < 468 && ballDistance <= 240 && MathUtil.random(0, 4) != 0) {
                        Ball.kick(this, true);
                        lastKickTick = Engine.tick;
                    }
                    released = 1;
                }
                break;
            case 21:
                if (frame == 4) {
                    int cos = MathUtil.cos(heading);
                    int sin = MathUtil.sin(heading);
                    Animator anim1 = this.animator;
                    int newVx;
                    int newVy;
                    // Turn the launch direction by 45 degrees to one side or the other.
                    if (((anim1.animationId >> 1 == 37 ? 1 : 0) ^ (MathUtil.cos(heading) < 0 ? 1 : 0)) != 0) {
                        newVx = cos - sin >> 1;
                        newVy = sin + cos >> 1;
                    } else {
                        newVx = cos + sin >> 1;
                        newVy = sin - cos >> 1;
                    }
                    this.vx = newVx * 111 >> 8;
                    vy = newVy * 111 >> 8;
                    lastKickTick = Engine.tick;
                    if ((actionFlags & 4) != 0) {
                        applyEffect(17);
                        Ball.owner = this;
                        Ball.z = 36;
                    }
                    released = 1;
                }
                // The player stands still from frame 2 to 5 while the ball is released on frame 4.
                if (frame < 2 || frame >= 6) {
                    x += this.vx;
                    y += vy;
                }
                if (frame > 4) {
                    updateFacing(-1);
                }
                if (finished && Ball.owner == this) {
                    int shift;
                    // shift is skills[1]/4 − 1, clamped at 0. Skill 0 to 7 doubles the carry
                    // speed, 8 to 11 gives 1.5×, and 12 to 15 gives 1.25×. A higher skill adds
                    // less on top of vx.
                    if ((shift = (skills[1] >> 2) - 1) < 0) {
                        shift = 0;
                    }
                    kickVx = this.vx + (this.vx >> shift);
                    kickVy = vy + (vy >> shift);
                    kickVz = 0;
                    Ball.kick(this, true);
                }
                break;
            case 23:
                if (frame >= 1 && ballDistance <= 276 && Ball.z <= 72 && canPerform(2)) {
                    if (Match.tackleTarget != null && Match.tackleTarget != this) {
                        int dist = MathUtil.distance(x - Match.tackleTarget.x, y - Match.tackleTarget.y);
                        int unused = 0;
                        if (dist <= 640) {
                            // A foul is only possible when both headings point the same general
                            // way (positive dot product), the level setting 12 is positive, and
                            // the random roll hits 0.
                            if (32 != Engine.gameMode
                                    && MathUtil.cos(heading) * MathUtil.cos(Match.tackleTarget.heading)
                                            + MathUtil.sin(heading) * MathUtil.sin(Match.tackleTarget.heading) > 0
                                    && Match.settings[Match.level][12] > 0
                                    && MathUtil.random(0, Match.settings[Match.level][12]) == 0) {
                                Match.signalFoul(this, x, y, 0);
                            }
                            Match.tackleTarget.setAction(38, 10, 18);
                        }
                    }
                    kickVx = MathUtil.cos(heading) * 113 >> 8;
                    kickVy = MathUtil.sin(heading) * 113 >> 8;
                    // The sign flip means team 0 always plays the ball toward positive x and team
                    // 1 toward negative x, whatever way the tackler faces.
                    if (team == 0 && MathUtil.cos(heading) < 0 || team == 1 && MathUtil.cos(heading) > 0) {
                        kickVx = -kickVx;
                        kickVy = -kickVy;
                    }
                    kickVz = 0;
                    Ball.kick(this, true);
                    lastKickTick = Engine.tick;
                }
                break;
            case 24:
                {
                    x += this.vx;
                    y += vy;
                    int reachX = x + (MathUtil.cos(heading) * 160 >> 8);
                    int reachY = y + (MathUtil.sin(heading) * 160 >> 8);
                    if (frame >= 1 && frame <= 6) {
                        int dist = MathUtil.distance(reachX - Ball.x, reachY - Ball.y);
                        if (Ball.owner == null && dist <= 196 && Ball.z <= 72) {
                            kickVx = 0;
                            kickVy = 0;
                            if (this.speed > 0) {
                                // Kick power grows with run speed. At speed 64 it is 28 + 53 = 81,
                                // and the kick keeps the run direction.
                                int power = 28 + (this.speed * 215 >> 8);
                                kickVx = this.vx * power / this.speed;
                                kickVy = vy * power / this.speed;
                            }
                            kickVz = 0;
                            Ball.kick(this, true);
                        }
                    }
                    if (frame <= 6) {
                        tackleAt(reachX, reachY);
                    }
                    if (this.speed > 0) {
                        int oldSpeed = this.speed;
                        // Speed falls by a sixth of the starting speed per tick, so the slide
                        // stops after about six ticks. If initialSpeed is below 6 the step is 0
                        // and speed never decays. The ratio keeps the velocity direction while
                        // matching the new speed; oldSpeed is nonzero here because this branch
                        // needs speed > 0.
                        this.speed -= initialSpeed / 6;
                        if (this.speed < 0) {
                            this.speed = 0;
                            this.vx = 0;
                            vy = 0;
                            break;
                        }
                        int ratio = (this.speed << 8) / oldSpeed;
                        this.vx = this.vx * ratio >> 8;
                        vy = vy * ratio >> 8;
                    }
                    break;
                }
            case 25:
            case 26:
                {
                    x += this.vx;
                    y += vy;
                    int turn;
                    if (frame < 5) {
                        turn = frame * 12;
                    } else {
                        turn = 60;
                    }
                    int angle;
                    // The reach point swings 12 angle units per frame up to 60 from frame 5, to
                    // one side for 25 and the other for 26.
                    if (subAction == 25) {
                        angle = heading + turn;
                    } else {
                        angle = heading - turn;
                    }
                    int reachX = x + (MathUtil.cos(angle) * 160 >> 8);
                    int reachY = y + (MathUtil.sin(angle) * 160 >> 8);
                    int dist = MathUtil.distance(reachX - Ball.x, reachY - Ball.y);
                    if (frame >= 2 && frame <= 5) {
                        if (Ball.owner == null && dist <= 196 && Ball.z <= 72) {
                            // The ball is snapped to the reach point before the zero-velocity
                            // kick.
                            Ball.place(reachX, reachY, 36, false);
                            kickVx = 0;
                            kickVy = 0;
                            kickVz = 0;
                            Ball.kick(this, true);
                        }
                        tackleAt(reachX, reachY);
                    }
                    if (frame <= 5) {
                        int oldSpeed = this.speed;
                        // The same decay as the slide, in fifths and only up to frame 5. The <= 0
                        // test stops before the division whenever speed reaches zero.
                        this.speed -= initialSpeed / 5;
                        if (this.speed <= 0) {
                            this.speed = 0;
                            this.vx = 0;
                            vy = 0;
                            break;
                        }
                        int ratio = (this.speed << 8) / oldSpeed;
                        this.vx = this.vx * ratio >> 8;
                        vy = vy * ratio >> 8;
                    }
                    break;
                }
            case 27:
                if (frame == 3) {
                    actionFlags |= 8;
                    Ball.kick(this, false);
                }
                break;
            case 28:
                if (Ball.z < 268 && ballDistance < 240) {
                    Ball.owner = this;
                    Ball.vx = 0;
                    Ball.vy = 0;
                    Ball.vz = 0;
                }
                if (finished) {
                    if (Ball.owner != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 29:
                if (Ball.owner != this && frame >= 2 && Ball.z > 12 && Ball.z < 533 && ballDistance < 240) {
                    Ball.owner = this;
                    Ball.vx = 0;
                    Ball.vy = 0;
                    Ball.vz = 0;
                }
                if (finished) {
                    if (Ball.owner != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 31:
                if (frame == 2) {
                    if (Ball.z > 277 && Ball.z < 674 && ballDistance < 240) {
                        Ball.touch(this);
                    }
                    break;
                }
                if (finished) {
                    if (Ball.owner != this) {
                        nextAction = 32;
                        break;
                    }
                    nextAction = 35;
                }
                break;
            case 32:
                if (frame == 6) {
                    if (Ball.z > 418 && Ball.z < 687 && ballDistance < 240) {
                        Ball.touch(this);
                    }
                    break;
                }
                if (finished) {
                    if (Ball.owner != this) {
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
                    actionFlags |= 8;
                    int cos = MathUtil.cos(moveAngle);
                    int sin = MathUtil.sin(moveAngle);
                    int absCos;
                    if (cos >= 0) {
                        absCos = cos;
                    } else {
                        absCos = -cos;
                    }
                    int row;
                    if (sin >= 0) {
                        // Three bands by direction. A sine within half of |cos| on either side
                        // gives the middle row, steeper positive gives the upper, steeper negative
                        // the lower. After the decrement the row is 0 to 2.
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
                    if (subAction != 34 && subAction != 33) {
                        tableIndex = 60 + (row << 4) + frame;
                    } else {
                        tableIndex = 0 + row * 20 + frame;
                    }
                    // Motion table step for the dive. Sub-actions 33 and 34 use rows of 20 frames
                    // from index 0, the others rows of 16 from index 60. The step is scaled by
                    // moveScale/256 and then by team stat 17/256.
                    int step = (Match.motionTable[tableIndex] * moveScale >> 8) * Match.teamStats[team][17] >> 8;
                    x += step * cos >> 8;
                    y += step * sin >> 8;
                    // A save is only tested while the ball's velocity points against the keeper's
                    // heading, and never for the user-controlled player.
                    if (MathUtil.cos(heading) * Ball.vx + MathUtil.sin(heading) * Ball.vy < 0 && Match.userPlayer != this) {
                        int frameIndex = frame;
                        Actor keeper = this;
                        Animator anim1 = this.animator;
                        int facing = anim1.facing;
                        int base = 0;
                        int stanceRow;
                        // Stance rows skip stance 1 and 4 as distinct rows. Stance 0 maps to 0, 1
                        // to 3 map to 0 to 2, and 4 and up map to stance − 2.
                        if (keeper.stance == 0) {
                            stanceRow = keeper.stance;
                        } else if (keeper.stance < 4) {
                            stanceRow = keeper.stance - 1;
                        } else {
                            stanceRow = keeper.stance - 2;
                        }
                        Animator anim2 = keeper.animator;
                        if (anim2.animationId >> 1 == 59) {
                            base = 288 + stanceRow * 60 + facing * 6;
                        } else if (keeper.animator.animationId >> 1 == 58) {
                            base = 108 + stanceRow * 60 + facing * 6;
                        } else if (keeper.animator.animationId >> 1 == 60) {
                            base = 612 + stanceRow * 48 + facing * 6;
                        } else if (keeper.animator.animationId >> 1 == 57) {
                            base = 468 + stanceRow * 48 + facing * 6;
                        }
                        // Two reach points (hands) of the diving body, projected into world space.
                        int second = base + 3;
                        int handAx = Match.motionTable[second];
                        byte handAy = Match.motionTable[second + 1];
                        byte handAz = Match.motionTable[second + 2];
                        int handBx = Match.motionTable[base];
                        byte handBy = Match.motionTable[base + 1];
                        byte handBz = Match.motionTable[base + 2];
                        // Table offsets are authored for team 0; team 1 mirrors them in x.
                        if (keeper.team == 1) {
                            handAx = -handAx;
                            handBx = -handBx;
                        }
                        // Each hand's z and y come from its own table byte. x is scaled by a
                        // factor that uses the world y just computed, so ay and by must be set
                        // before ax and bx.
                        int az = (handAz << 16) / 4197;
                        int ay = keeper.y + (handAy * -37744 << 8) / (handAy * 208 + 77482682 >> 8);
                        int ax = keeper.x + handAx * (ay * 208 - -9662464) / 520018;
                        int bz = (handBz << 16) / 4197;
                        int by = keeper.y + (handBy * -37744 << 8) / (handBy * 208 + 77482682 >> 8);
                        int bx = keeper.x + handBx * (by * 208 - -9662464) / 520018;
                        Ball.contactX = ax + bx >> 1;
                        Ball.contactY = ay + by >> 1;
                        Ball.contactZ = az + bz >> 1;
                        // The two dot products are positive only when the ball lies between the
                        // planes through each hand, i.e. it projects onto the hand-to-hand
                        // segment. The sphere test then checks its distance from that segment,
                        // using team stat 16.
                        if ((Ball.x - bx) * (ax - bx) + (Ball.y - by) * (ay - by) + (Ball.z - bz) * (az - bz) > 0
                                && (Ball.x - ax) * (bx - ax) + (Ball.y - ay) * (by - ay)
                                + (Ball.z - az) * (bz - az) > 0
                                && MathUtil.segmentHitsSphere(bx, by, bz, ax, ay, az, Ball.x, Ball.y, Ball.z, Match.teamStats[keeper.team][16])) {
                            // A clean catch needs ball speed ≤ 256, and for sub-actions 33 and 34
                            // also frame 11 or later. Otherwise the ball is parried.
                            if ((keeper.subAction != 34 && keeper.subAction != 33 || frameIndex >= 11)
                                    && MathUtil.length(Ball.vx, Ball.vy, Ball.vz) <= 256) {
                                Ball.owner = keeper;
                                Ball.vx = 0;
                                Ball.vy = 0;
                                Ball.vz = 0;
                                Ball.x = Ball.contactX;
                                Ball.y = Ball.contactY;
                                Ball.z = Ball.contactZ;
                            } else {
                                int armX = ax - bx;
                                int armY = ay - by;
                                int ballSpeed = MathUtil.distance(Ball.vx, Ball.vy);
                                int deflectAngle = MathUtil.angle(armX, armY);
                                // A parry sends the ball along the arm line turned 32 angle units
                                // to one side, chosen by animation group and team, at half its
                                // horizontal speed. vz is left unchanged.
                                if (((keeper.animator.animationId >> 1 != 59 && keeper.animator.animationId >> 1 != 60 ? 0 : 1) ^ (keeper.team == 1 ? 1 : 0))
                                        != 0) {
                                    deflectAngle -= 32;
                                } else {
                                    deflectAngle += 32;
                                }
                                Ball.vx = MathUtil.cos(deflectAngle) * (ballSpeed >> 1) >> 8;
                                Ball.vy = MathUtil.sin(deflectAngle) * (ballSpeed >> 1) >> 8;
                                Match.onSave(keeper);
                                Match.teamFlags[keeper.team] = false;
                            }
                        }
                    }
                    if (finished) {
                        // The keeper keeps the ball only in play state 0; otherwise the recovery
                        // uses 33.
                        if (Ball.owner == this && Match.playState == 0) {
                            setAction(38, 30, 35);
                            return;
                        }
                        setAction(38, 30, 33);
                        return;
                    }
                    break;
                }
            default:
                break;
        }
        // Sub-actions 0 to 13 are also moved by the loaded offset for the current frame, rotated
        // into the heading. Here finished is redefined as reaching the last offset frame, so the
        // offset set length, not the animator, ends these moves. motionOffsets must be loaded and
        // hold at least 14 sets.
        if (subAction <= 13) {
            short offsetX = motionOffsets[subAction][frame][0];
            short offsetY = motionOffsets[subAction][frame][1];
            int cos = MathUtil.cos(heading);
            int sin = MathUtil.sin(heading);
            x += cos * offsetX - sin * offsetY >> 8;
            y += sin * offsetX + cos * offsetY >> 8;
            finished = frame == motionOffsets[subAction].length - 1;
        }
        // Only the team's currently selected player hands control on when releasing.
        if (released != 0 && Match.selectedPlayers[team] == this) {
            switchControl(team);
        }
        if (finished) {
            startAction(nextAction, true);
            return;
        }
    }
}
