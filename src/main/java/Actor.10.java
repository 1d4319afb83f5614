public final class Actor {
    public int   side, slot, speed;            // side: team index
    public int   angle; public int frame; public byte mode;
    public static int   nextId;
    public int   flags;
    public int   posX, posY, aimX2, velX, velY;
    public int   speed2, angle2;
    private int   targetX, targetY2;
    public int distance;
    private static int globalCooldown;
    public boolean dead;
    public static final int[] moodChoice = new int[2];
    public static byte[] buffer;                  // formation offsets, two bytes per unit
    private static final byte[][] frameData = new byte[2][];
    private static final int[][]  cachedTable = new int[2][];
    public static final int[][]  counters = new int[2][4]; // width, minX, height, minY of each team's formation
    public int targetX3;  // formation home x
    public int targetY3;  // formation home y
    public int abilities;
    public static final int[] sortedIndices = new int[12];
    private static int aimX, aimY;
    public int   extraA, extraB;
    private static Actor lastHero;
    private static Actor lastUnit2;
    public SpriteAnimation   animator;
    public int action      = -1;
    public int action2    = -1;
    private int      nextState  = -1;
    public int moodLevel;
    public static int      ticks;
    public static int      direction;
    public int pendingOp;
    private int decay, forceOn, forceOff;
    private static int[] laneForceMasks = new int[2];
    private Actor owner;
    private int moveX, moveY, moveMode; // move-order target point
    private int animState2;
    private static int seed;
    private int targetX2, targetY;
    private boolean hasTarget2, arriving;
    private int bestDist;
    private int cooldown;
    private int bumpX, bumpY;
    private int pushX, pushY;

    private final void applyPendingOp() {
        switch (pendingOp) {
            case 0:
            case 1: case 2: case 3:
                angle2 = MathUtil.atan2(velX, velY);
                break;
            case 6:
            case 8:
                angle2 = MathUtil.atan2(extraA, extraB);
                velX = velY = speed2 = 0;
                break;
            case 10:
            case 14: case 23: case 28: case 29: case 30:
                velX = velY = speed2 = 0;
                break;
            case 18:
                velX = velY = speed2 = 0;
                break;
            case 20:
                if (MathUtil.cos(angle2) >= 0) { angle2 = 128; }
                else { angle2 = 0; }
                velX = velY = speed2 = 0;
                break;
            case 21:
                angle2 = MathUtil.atan2(velX, velY);
                // Only the active unit picks a follow-up action: 2 if it is also its side's focus
                // unit, otherwise 15.
                if (RaceScene.activeUnit == this) {
                    if (RaceScene.focusUnits[side] == this) {
                        act(2, true);
                        break;
                    }
                    act(15, true);
                }
                break;
            case 25: angle2 = MathUtil.atan2(-MathUtil.sin(angle2), MathUtil.cos(angle2)); break;
            case 26: angle2 = MathUtil.atan2(MathUtil.sin(angle2), -MathUtil.cos(angle2)); break;
            default: break;
        }
        // Cleared so a later call does not apply the same op twice.
        pendingOp = -1;
    }

    /**
     * A repeat of the op already running under state 38 is ignored. If setSequence fails, the
     * state is left untouched; ops 0–3 then only face along the velocity.
     */
    public final void queueCommand(int arg, int op, int next) {
    // state 38 marks a queued command in progress
    if (action == 38 && op == pendingOp) return;
    switch (op) {
        case 0:
            if (!animator.setSequence(6, 0)) { angle2 = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                repelOverlapping(17);
                ShipPhysics.lockedObject = this;
                ShipPhysics.posZ = 36;
                globalCooldown = GameCanvas.flags;
            }
            break;
        case 1:
            if (!animator.setSequence(8, 0)) { angle2 = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                ShipPhysics.lockedObject = this;
                ShipPhysics.posZ = 36;
                globalCooldown = GameCanvas.flags;
            }
            break;
        case 2:
        case 3: {
            int seq = (MathUtil.cos(angle2) < 0) ^ (op == 2)
                    ? 29 : 30;
            if (!animator.setSequence(seq, 0)) { angle2 = MathUtil.atan2(velX, velY); return; }
            animator.setDelay(1, true);
            if ((abilities & 4) != 0) {
                repelOverlapping(17);
                ShipPhysics.lockedObject = this;
                ShipPhysics.posZ = 36;
                globalCooldown = GameCanvas.flags;
            }
            break;
        }
        case 4:
        case 5:
            animator.setSequence(11, 0);
            animator.setDelay(1, true);
            break;
        case 6:
            // Picks the sequence by which side of the heading the aim point lies on, mirrored when
            // the unit faces left (cos < 0).
            if (MathUtil.cos(angle2) * aimY
                    > MathUtil.sin(angle2) * aimX ^ MathUtil.cos(angle2) < 0)
                animator.setSequence(17, 0);
            else animator.setSequence(18, 0);
            animator.setDelay(1, true);
            break;
        case 7:
            animator.setSequence(19, 0);
            animator.setDelay(1, true);
            break;
        case 8:
            if (MathUtil.cos(angle2) * aimY
                    > MathUtil.sin(angle2) * aimX ^ MathUtil.cos(angle2) < 0)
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
            if (speed2 < 33) speed2 = 33;
            else if (speed2 > 83) speed2 = 83;
            speed2 = speed2 * 18 / 18;
            velX = MathUtil.cos(angle2) * speed2 >> 8;
            velY = MathUtil.sin(angle2) * speed2 >> 8;
            break;
        case 15:
            animator.setSequence(9, 0);
            animator.setDelay(1, true);
            break;
        case 16:
            if (MathUtil.cos(angle2) >= 0 ^ extraA < 0)
                animator.setSequence(25, 0);
            else animator.setSequence(26, 0);
            animator.setDelay(1, true);
            break;
        case 17:
            if (MathUtil.cos(angle2) >= 0 ^ extraA < 0)
                animator.setSequence(24, 0);
            else animator.setSequence(27, 0);
            animator.setDelay(1, true);
            break;
        case 18: {
            ShipPhysics.project(4);
            int dx = ShipPhysics.projectedX - posX;
            int dy = ShipPhysics.projectedY - posY;
            int dist = MathUtil.length(dx, dy);
            if (dist == 0) {
                velX = 83 * MathUtil.cos(angle2) >> 8;
                velY = 83 * MathUtil.sin(angle2) >> 8;
            } else {
                // Velocity of length 83 toward the projected point. A zero distance falls back to
                // the current heading, so there is no division by zero.
                int scale = 21248 / dist;
                velX = dx * scale >> 8;
                velY = dy * scale >> 8;
            }
            speed2 = 83;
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
            int cos = MathUtil.cos(angle2);
            int sin = MathUtil.sin(angle2);
            Actor best2 = null;
            int bestD2 = 0x7fffff;
            // With slot 0 this scans units 11–21, with slot 11 units 0–10. Only units in front
            // (positive dot product) count.
            for (int k = 11 - slot, i2 = k + 11; k != i2; ++k) {
                Actor b2 = RaceScene.units[k];
                int d2x = b2.posX - posX, d2y = b2.posY - posY;
                if (cos * d2x + sin * d2y > 0) {
                    int dst = MathUtil.length(d2x, d2y);
                    if (best2 == null || dst < bestD2) { best2 = b2; bestD2 = dst; }
                }
            }
            // The cross product sign tells which side the nearest unit ahead is on. With nobody
            // ahead, the half of the field (posY < 0) decides.
            boolean inMax = best2 == null ? posY < 0 :
                    (best2.posX - posX) * -sin
                    + (best2.posY - posY) * cos < 0;
            if (inMax ^ MathUtil.cos(angle2) < 0)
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
            if (speed2 != 0 && distance >= 240) {
                // The step is inverse to speed2. With a velocity of length speed2 it moves about
                // 180 units ahead, whatever the speed.
                int dist = 46080 / speed2;
                posX += velX * dist >> 8; posY += velY * dist >> 8; updateTargetVector();
            }
            break;
        case 24:
            animator.setSequence(12, 0);
            animator.setDelay(1, true);
            if (speed2 > 83) speed2 = 83;
            // speed2 is capped at 83 first, so the result lies in 111..235; for example 83 gives
            // 111 + (31955 >> 8) = 235.
            decay = 111 + (speed2 * 385 >> 8);
            speed2 = decay;
            velX = MathUtil.cos(angle2) * speed2 >> 8;
            velY = MathUtil.sin(angle2) * speed2 >> 8;
            globalCooldown = GameCanvas.flags;
            break;
        case 25:
        case 26:
            if (speed2 > 83) speed2 = 83;
            decay = 111 + (speed2 * 385 >> 8);
            speed2 = decay;
            velX = MathUtil.cos(angle2) * speed2 >> 8;
            velY = MathUtil.sin(angle2) * speed2 >> 8;
            if ((op == 25) ^ MathUtil.cos(angle2) < 0)
                animator.setSequence(15, 0);
            else animator.setSequence(16, 0);
            animator.setDelay(1, true);
            globalCooldown = GameCanvas.flags;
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
            if (ShipPhysics.lockedObject == this) ShipPhysics.posZ = 218;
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
    // A command still pending is finished first, so its heading and velocity changes are not lost
    // when the new op replaces it.
    if (action == 38) applyPendingOp();
    action2    = 38;
    pendingOp     = op;
    // The state to return to is kept from before the first queued command, so chained commands do
    // not return into 38.
    if (next != 38) nextState = next;
    else if (action != 38) nextState = action;
    updateState();
}

    private final void setStateBits(int bits) { forceOn = bits; }
    public final void setPriority(int priority) { forceOff = priority; }
    public static final void setTargetAnimation(int bitSet, int slot) {
        laneForceMasks[slot] = bitSet;
    }
    public final void stopMoving() { moveMode = 2; }
    private final void setTargetUnit(Actor target) {
        if (target == null || target == this) return;
        owner = target;
        moveMode = 1;
    }
    private final void setMoveTarget(int x, int y) {
        moveX = x; moveY = y;
        moveMode = 4;
    }
    private final void turnToward(int x, int y) {
        // The sign of the cross product of heading and target vector picks the turn direction. The
        // 16-unit step is kept only if the target stays on the same side, or the overshoot is
        // smaller than the current error.
        int cross = MathUtil.cos(angle2) * y - MathUtil.sin(angle2) * x;
        int pivot = angle2;
        if (cross > 0) pivot += 16;
        else pivot -= 16;
        int next = MathUtil.cos(pivot) * y - MathUtil.sin(pivot) * x;
        if (cross > 0 && (next > 0 || -next < cross)
                || cross <= 0 && (next < 0 || next < -cross)) {
            angle2 = pivot;
        }
    }
    private final void steerTowardGoal() {
        if (moveMode == 1) turnToward(owner.posX - posX, owner.posY - posY);
        else if (moveMode == 4) turnToward(moveX - posX, moveY - posY);
        else turnToward(targetX, targetY2);
    }
    private final void setMaxSpeed(int cruise) {
        animState2 = cruise;
    }
    public static final void setSeed(int x) { seed = x; }
    private final void setGoal(int x, int y, boolean flip, boolean defend) {
        targetX2 = x; targetY = y; hasTarget2 = flip; arriving = defend;
        // Starts at the maximum so the first measured distance always counts as the best so far.
        bestDist = 0x7fffff;
    }
    private final void moveToSide(int side, boolean anyLane) {
        RaceScene.setCursorCell(side);
        targetX2 = RaceScene.cursorX3;
        targetY = anyLane ? RaceScene.cursorY3 : targetY3;
        hasTarget2 = arriving = true;
        bestDist = 0x7fffff;
    }

    // Collision avoidance between close units, attraction across teams and spacing within a team.
    public static final void updateSeparation() {
        // The cooldown cycles 0 → 2 → 1 → 0, so a pair far apart is tested only when one of its
        // units is at 0. Setting -1 on contact turns back into 0 next frame, so units that are
        // near each other stay tested every frame.
        for (int i = 22; i-- > 0;) {
            Actor a = RaceScene.units[i];
            a.bumpX = a.bumpY = a.pushX = a.pushY = 0;
            if (a.cooldown < 0) a.cooldown = 0;
            else if (a.cooldown > 0) a.cooldown--;
            else a.cooldown = 2;
        }
        boolean battle = ((laneForceMasks[0] | laneForceMasks[1])
                & 4) != 0;
        // i runs 21..1 and j runs below i, so each unordered pair is visited once. Every force
        // below is added to one unit and subtracted from the other.
        for (int i = 22; i-- > 1;) {
            Actor a = RaceScene.units[i];
            if (a.dead) continue;
            boolean aStill = a.action == 0
                    || a.action == 13;
            for (int j = 0; j < i; j++) {
                Actor b = RaceScene.units[j];
                // A pair is skipped only when both units are cooling down. One unit at 0 is enough
                // to test it.
                if (b.dead || a.cooldown > 0 && b.cooldown > 0) continue;
                int dx = b.posX - a.posX, dy = b.posY - a.posY;
                int dist = MathUtil.length(dx, dy);
                if (dist == 0) continue; // coincident units are skipped
                if (dist <= 1600) {
                    a.cooldown = b.cooldown = -1;
                    if (dist <= 400) {
                        // 14208 is 55.5 * 256, so the bump has length about 55 whatever the
                        // distance (within 400).
                        int scale = 14208 / dist;
                        int bx = dx * scale >> 8, by = dy * scale >> 8;
                        a.bumpX -= bx; a.bumpY -= by; b.bumpX += bx; b.bumpY += by;
                    }
                }
                if (a.side != b.side) {
                    if (!battle && ((a.forceOn | b.forceOn)
                            & 4) == 0) continue;
                    // Up to 1024 the push has length 83 (21248 = 83 * 256). Beyond that it falls
                    // off as 84992 / dist, which also gives 83 at dist 1024, so the two branches
                    // meet without a jump.
                    int scale = dist <= 1024
                            ? 21248 / dist
                            : 84992 / (dist * dist >> 8);
                    // Beyond about 4665 the divisor exceeds 84992, the scale drops to 0 and no
                    // push is applied.
                    if (scale == 0) continue;
                    int bx = dx * scale >> 8, by = dy * scale >> 8;
                    a.pushX -= bx; a.pushY -= by; b.pushX += bx; b.pushY += by;
                    a.cooldown = b.cooldown = -1;
                    continue;
                }
                if (dist > 2048) continue;
                if (((a.flags | b.flags) & 1) != 0) continue;
                // Spacing inside a team applies only when exactly one unit of the pair stands
                // still (action 0 or 13). Only the moving unit is pushed away, by about 111 (28416
                // = 111 * 256).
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
        if (side == 0) { lane = 0; shape = RaceScene.units[0]; shape.targetX3 = -12032; }
        else { lane = 11; shape = RaceScene.units[11]; shape.targetX3 = 12032; }
        shape.targetY3 = 0;
        shape.flags = 1;
        // Two buffer bytes per unit, indexed by lane + position. The lead unit sits at a fixed x
        // with flags bit 1, so layout and spacing leave it alone.
        int d = lane << 1;
        buffer[d++] = -47; buffer[d++] = 0;
        int mode = GameCanvas.slotTable[side][2];
        int src = GameCanvas.cellCost(mode) << 5; // three bytes per unit: x, y, role bit
        // src + 27 is the x byte of the tenth unit. Dividing by cut scales x so that the tenth
        // unit lies 40 from the first.
        int cut = GameCanvas.bitTable[src + 27] - GameCanvas.bitTable[src];
        int mx = 8388607, Mx = -8388607, my = 8388607, My = -8388607;
        for (int j = 1; j < 11; j++) {
            int a = (GameCanvas.bitTable[src++]) * 40 / cut;
            int b = (GameCanvas.bitTable[src++]) * 68 / 254;
            // The third byte selects one flag bit. Role 0 sets bit 1, which excludes the unit from
            // layout and spacing.
            RaceScene.units[j + lane].flags = 1 << (GameCanvas.bitTable[src++]);
            if (side == 1 ^ RaceScene.mirrored) b = -b;
            if (Mx < a) Mx = a; else if (mx > a) mx = a;
            if (My < b) My = b; else if (my > b) my = b;
            buffer[d++] = (byte) a; buffer[d++] = (byte) b;
        }
        counters[side][0] = Mx - mx; counters[side][1] = mx;
        counters[side][2] = My - my; counters[side][3] = my;
        // unit pairs of the formation and their distances
        int seq = ((GameCanvas.bitTable[src] & 0xff) << 8) | (GameCanvas.bitTable[src + 1] & 0xff);
        byte[] b = new byte[GameCanvas.resourceBytes[seq]];
        int[] h = new int[b.length];
        for (int i = 0; i < b.length; ++i) {
            int a = GameCanvas.resourceBytes[++seq];
            int u = lane + (a & 0x0F), v = lane + ((a & 0xF0) >> 4);
            // Distances are taken in units shifted left by 8, to match the formation offsets
            // scaled into world space.
            int dx = buffer[v << 1] - buffer[u << 1] << 8,
                dy = buffer[(v << 1) + 1] - buffer[(u << 1) + 1] << 8;
            b[i] = (byte) a; h[i] = MathUtil.length(dx, dy);
        }
        frameData[side] = b; cachedTable[side] = h;
        moodChoice[side] = mode;
    }

    // Flips the formations vertically.
    public static final void mirrorShapes() {
        // i walks the odd, y bytes of buffer while n walks the units, so every offset and every
        // fixed home y flips together.
        for (int i = 1, n = RaceScene.units.length; n-- > 0; i += 2) {
            buffer[i] = (byte) -buffer[i];
            Actor a = RaceScene.units[n];
            if ((a.flags & 1) != 0) a.targetY3 = -a.targetY3;
        }
        // The new minimum is minus the old maximum. For example min -10 and height 30 becomes min
        // -20.
        counters[0][3] = -(counters[0][2] + counters[0][3]);
        counters[1][3] = -(counters[1][2] + counters[1][3]);
    }
    public static final void layoutUnits(int side, int fromX, int toX, int fromY, int toY) {
        int[] o = counters[side];
        int scaleX, originX;
        if (side == 0) {
            // Integer division, so the extent is rounded down to a multiple of the formation
            // width. The second team maps x in reverse. A zero width or height throws
            // ArithmeticException.
            scaleX = (toX - fromX) / o[0]; originX = fromX - scaleX * o[1];
        } else {
            scaleX = (fromX - toX) / o[0]; originX = toX - scaleX * o[1];
        }
        int scaleY = (toY - fromY) / o[2];
        int originY = fromY - scaleY * o[3];
        int first = side == 0 ? 0 : 11;
        for (int t = first + 11; t-- > first;) {
            Actor a = RaceScene.units[t];
            if ((a.flags & 1) != 0) continue;
            // + binds before <<, so this is (first + speed) * 2, with speed serving as the unit's
            // formation index.
            int idx = first + a.speed << 1;
            a.targetX3 = originX + buffer[idx] * scaleX;
            a.targetY3 = originY + buffer[idx + 1] * scaleY;
        }
    }
    public static final void resetPositions() {
        for (int n = RaceScene.units.length; n-- > 0;) {
            Actor a = RaceScene.units[n];
            if (a.dead) continue;
            a.posX = a.targetX3;
            a.posY = a.targetY3;
            // Centres the random offset on the home point, so units do not start stacked exactly.
            a.posX += MathUtil.randomInt(0, 128) - 64;
            a.posY += MathUtil.randomInt(0, 128) - 64;
            a.velX = 0; a.velY = 0; a.angle2 = MathUtil.atan2(ShipPhysics.posX - a.posX, ShipPhysics.posY - a.posY);
        }
    }
}
