public final class Actor {
    public int side;
    public int slot;
    public int speed;
    public int angle;
    public byte[] stats = new byte[6];
    public int frame;
    public int heading;
    public String label;
    public static int nextId;
    public int flags;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int speed2;
    public int angle2;
    private int targetX;
    private int targetY2;
    public int distance;
    private static int globalCooldown;
    public boolean dead;
    public int armor;
    private static final byte[][] frameData = new byte[2][];
    private static final int[][] cachedTable = new int[2][];
    public static final int[][] counters = new int[2][4];
    private int targetAngle;
    private int speedScale;
    private boolean blocked;
    private boolean clockwise;
    private boolean hasTarget;
    public int abilities;
    public static final int[] sortedIndices = new int[12];
    private static Actor lastUnit;
    private static Actor lastHero;
    public byte type;
    public int engineBoost;
    public boolean attacking;
    public SpriteAnimation animator;
    private int animState = 2;
    private static short[] trigTable;
    public int action = -1;
    public int pendingOp;
    private boolean arriving;

    private static final int KIND_DELAY = 38;
    private static final int SPEED_DIV = 208;
    private static final int SCORE_FLAT = 77482682;
    private static final long DEPTH_MASK = 0x787f378000L;
    private static final int SCALE = 4197;

    private final boolean tryAttackTarget(int speed) {
        if (RaceScene.activeUnit != null && RaceScene.activeUnit.side != this.side) {
            if (RaceScene.candidateData[this.side][5] == 1) return false;
            if ((this.abilities & 4) != 0) return false;
            if ((this.flags & 1) != 0) return false;
            if ((this.abilities & 1) == 0) return false;

            // With cos/sin on the 256 scale that the >> 8 below implies, this holds when the
            // target lies within the cone whose cosine exceeds 32/256. The velocity is then
            // re-aimed at the target at speed2.
            if (MathUtil.cos(this.angle2) * this.targetX + MathUtil.sin(this.angle2) * this.targetY2 > 32 * this.distance) {
                this.angle2 = MathUtil.angleOf(this.targetX, this.targetY2);
                this.velX = MathUtil.cos(this.angle2) * this.speed2 >> 8;
                this.velY = MathUtil.sin(this.angle2) * this.speed2 >> 8;
            }

            if (this.distance > 240 && this.distance < 540) {
                int wdx = RaceScene.activeUnit.posX - this.posX;
                int wdy = RaceScene.activeUnit.posY - this.posY;
                int wd = MathUtil.distance(wdx, wdy);
                if (wd > 200 && wd < 480) {
                    int cx = MathUtil.cos(this.angle2);
                    int sy = MathUtil.sin(this.angle2);
                    // Requires the active unit to be ahead and both headings within cos(32) of
                    // each other. The cross-product sign below picks command 26 or 25.
                    if (cx * wdx + sy * wdy > 0 && (cx * MathUtil.cos(RaceScene.activeUnit.angle2) + sy * MathUtil.sin(RaceScene.activeUnit.angle2) >> 8) > MathUtil.cos(32)) {
                        if (MathUtil.cos(this.angle2) * wdy < MathUtil.sin(this.angle2) * wdx) {
                            this.queueCommand(KIND_DELAY, 26, speed);
                            return true;
                        }
                        this.queueCommand(KIND_DELAY, 25, speed);
                        return true;
                    }
                }
            }

            // Any case not caught above falls back to command 24, so reaching this block always
            // queues a command and returns true.
            this.queueCommand(KIND_DELAY, 24, speed);
            return true;
        }
        return false;
    }

    private final boolean engageEnemies(int placeX, int placeY) {
        if (32 == GameCanvas.modeFlags) return false;
        boolean found = false;
        int plantDist = MathUtil.distance(placeX - ShipPhysics.posX, placeY - ShipPhysics.posY);

        int i = RaceScene.units.length;
        while (i-- > 0) {
            Actor other = RaceScene.units[i];
            if (other == this) continue;
            if ((other.flags & 1) != 0) continue;
            // 38 equals KIND_DELAY, and 10 and 14 are the ops this method queues, so units already
            // handled this way are skipped.
            if (other.action == 38 && (other.pendingOp == 14 || other.pendingOp == 10)) continue;
            int dist = MathUtil.distance(placeX - other.posX, placeY - other.posY);
            int mode = 0;
            if (dist >= 160) continue;
            // This is the dot product of the two headings, shifted back to the 256 scale.
            int facing = MathUtil.cos(this.angle2) * MathUtil.cos(other.angle2) + MathUtil.sin(this.angle2) * MathUtil.sin(other.angle2);
            facing >>= 8;
            // Allies, and the active unit facing away past cos(16), get op 10 and do not count as
            // found.
            if (other.side == this.side || (RaceScene.activeUnit == this && facing <= MathUtil.cos(16))) {
                other.queueCommand(KIND_DELAY, 10, 18);
                continue;
            }
            found = true;
            // Mode 2 applies when nearly aligned, or when a unit other than the active one is more
            // than 240 from the plant. Mode 1 applies within cos(42), and mode 0 otherwise.
            if (facing > MathUtil.cos(21) || (RaceScene.activeUnit != this && plantDist > 240)) {
                mode = 2;
            } else if (facing > MathUtil.cos(42)) {
                mode = 1;
            }
            RaceScene.setFocus(this, placeX, placeY, mode);
            other.queueCommand(KIND_DELAY, 14, 18);
        }
        return found;
    }

    private final boolean repelOverlapping(int speed) {
        boolean found = false;

        // Scans 11 consecutive entries starting at 11 - slot, so slot 0 visits 11..21 and slot 11
        // visits 0..10. The units array must therefore hold at least 22 - slot entries.
        int j = 11 - this.slot;
        int end = j + 11;
        for (; j != end; j++) {
            Actor candidate = RaceScene.units[j];
            if (candidate.dead) continue;
            Actor enemy = null;
            if (candidate != null && candidate.side != this.side && (candidate.abilities & 4) != 0 && !candidate.dead) {
                if ((candidate.flags & 1) == 0) {
                    // Enemies already carrying one of these delay ops are not repelled again.
                    boolean isCalm = (candidate.action == 38 && (candidate.pendingOp == 10 || candidate.pendingOp == 14 || candidate.pendingOp == 24 || candidate.pendingOp == 25 || candidate.pendingOp == 26));
                    if (!isCalm) enemy = candidate;
                }
            }

            if (enemy == null) continue;
            int dist = MathUtil.distance(enemy.posX - this.posX, enemy.posY - this.posY);
            if (dist > 480) continue;

            // Compares stats[3] in steps of 4, so equal steps still repel and only a weaker actor
            // skips.
            int powerGap = (this.stats[3] >> 2) - (enemy.stats[3] >> 2);
            if (powerGap < 0) continue;
            enemy.queueCommand(KIND_DELAY, 10, 17);
            found = true;
        }

        return found;
    }

    private final boolean tryFlee(int speed) {
        if (RaceScene.activeUnit != null && RaceScene.activeUnit.side != this.side && (RaceScene.activeUnit.abilities & 2) != 0 && ShipPhysics.posZ <= 72 && (this.abilities & 1) != 0) {
            // Only fires within 420, with the target inside the cos(42) cone. The velocity is
            // re-aimed at speed2 before op 23 is queued.
            if (this.distance < 420 && MathUtil.cos(this.angle2) * this.targetX + MathUtil.sin(this.angle2) * this.targetY2 > MathUtil.cos(42) * this.distance) {
                this.angle2 = MathUtil.angleOf(this.targetX, this.targetY2);
                this.velX = MathUtil.cos(this.angle2) * this.speed2 >> 8;
                this.velY = MathUtil.sin(this.angle2) * this.speed2 >> 8;
                this.queueCommand(KIND_DELAY, 23, speed);
                return true;
            }
            return false;
        }
        return false;
    }

    private final boolean tryAvoidAirThreat() {
        if (RaceScene.alternateUnit != null && RaceScene.alternateUnit.side == this.side) return false;
        // predictCollision overwrites ShipPhysics.nextX/Y/Z, so each test reads only the latest
        // call. The height bands are tested in this order, each with its own horizon: 140..405 at
        // 2 steps, up to 140 at 4, 405..546 at 2, and 546..687 at 6.
        ShipPhysics.predictCollision(2);
        if (ShipPhysics.nextZ <= 405 && ShipPhysics.nextZ >= 140 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.queueCommand(KIND_DELAY, 29, 35);
            return true;
        }
        ShipPhysics.predictCollision(4);
        if (ShipPhysics.nextZ <= 140 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.queueCommand(KIND_DELAY, 28, 35);
            return true;
        }
        ShipPhysics.predictCollision(2);
        if (ShipPhysics.nextZ > 405 && ShipPhysics.nextZ <= 546 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.queueCommand(KIND_DELAY, 31, 35);
            return true;
        }
        ShipPhysics.predictCollision(6);
        if (ShipPhysics.nextZ > 546 && ShipPhysics.nextZ <= 687 && MathUtil.distance(this.posX - ShipPhysics.nextX, this.posY - ShipPhysics.nextY) < 240) {
            this.queueCommand(KIND_DELAY, 32, 35);
            return true;
        }
        return false;
    }

    private final boolean updateTargeting() {
        int enemyDist;
        // Returns false at once when side 0 and the ship's posX >= 0, or when side 1 and posX < 0.
        boolean canStrike = ((ShipPhysics.posX < 0 ? 1 : 0) ^ (this.side == 0 ? 1 : 0)) != 0;
        if (canStrike) return false;

        if (this.posY < 3753 && this.posY > -3753 && (this.posX > 10624 || this.posX < -10624) && (RaceScene.alternateUnit == null || RaceScene.alternateUnit.side != this.side)) {
            if (tryAvoidAirThreat()) return true;

            if (!this.hasTarget) {
                Actor self = this;
                // Side 0 must face +x (cos > 0) and side 1 must face -x (cos < 0) before a
                // crossing is searched for.
                if ((ShipPhysics.searchSafeZone(36) & 12) != 0 && (self.side != 0 || MathUtil.cos(self.angle2) > 0) && (self.side != 1 || MathUtil.cos(self.angle2) < 0)) {
                    int endX;
                    int endY;
                    if (((self.side == 0 && self.posX < -12032 && self.posX > -13440) || (self.side == 1 && self.posX > 12032 && self.posX < 13440)) && self.posY < 2345 && self.posY > -2345) {
                        endX = MathUtil.cos(64);
                        endY = MathUtil.sin(64);
                    } else {
                        endX = MathUtil.cos(self.angle2 + 64);
                        endY = MathUtil.sin(self.angle2 + 64);
                    }
                    // find the predicted path segment crossing this actor's facing line
                    int[] cross = new int[3];
                    int hitStep = -1;
                    ShipPhysics.predictCollision(0);
                    int prevX = ShipPhysics.nextX;
                    int prevY = ShipPhysics.nextY;
                    int prevZ = ShipPhysics.nextZ;
                    int step = 0;
                    // Walks up to 15 predicted segments. It keeps the midpoint of the first one
                    // that crosses the line from this actor, and hitStep is that segment's index.
                    while (step < 15) {
                        ShipPhysics.predictCollision(step + 1);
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
                            int speed = RaceScene.laneTables[self.side][13];
                            // Scales the offset to the ground covered in hitStep steps at the lane
                            // speed. For example, speed 4, hitStep 3 and wallDist 96 give 1024 * 3
                            // / 96 = 32, which moves 32/256 of the way.
                            int scale = (speed << 8) * hitStep / wallDist;
                            wallTx += wallDx * scale >> 8;
                            wallTy += wallDy * scale >> 8;
                        }
                        // The crossing must lie within |x| <= 13440 and at least 240 away. It must
                        // also be no closer than the point the actor would reach by hitStep.
                        if (cross[0] <= 13440 && cross[0] >= -13440 && wallDist >= 240 && wallDist >= MathUtil.distance(self.posX - wallTx, self.posY - wallTy)) {
                            int steerAngle = MathUtil.angleOf(wallDx, wallDy);
                            boolean attackX = self.side == 0;
                            boolean leftCapital = MathUtil.sin(steerAngle - self.angle2) < 0;
                            boolean wingLeft = attackX ^ leftCapital;
                            int steerCos = MathUtil.cos(steerAngle);
                            int halfHeight = MathUtil.sin(steerAngle);
                            int absX = steerCos >= 0 ? steerCos : -steerCos;
                            int routeHalf;
                            // Picks 2 when |sin| < |cos| / 2, 3 when sin is positive and steeper,
                            // and 1 when sin is negative and steeper.
                            if (halfHeight >= 0) {
                                if (halfHeight < (absX >> 1)) {
                                    routeHalf = 2;
                                } else routeHalf = 3;
                            } else if (halfHeight > -(absX >> 1)) {
                                routeHalf = 2;
                            } else routeHalf = 1;
                            // The branches above yield 1, 2 or 3, so after the decrement routeHalf
                            // is 0, 1 or 2. That keeps both menuData index ranges below in bounds.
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
                                // With routeHalf 0..2 and sub 0..9 this reads menuData[60..101].
                                // Offsets accumulate, so each sub moves further along steerAngle
                                // than the last.
                                int oni = 60 + (routeHalf << 4) + sub;
                                sx += RaceScene.menuData[oni] * steerCos >> 8;
                                sy += RaceScene.menuData[oni] * halfHeight >> 8;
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
                                // This pass reads menuData[4..49]. It only accepts points whose
                                // height stays under the crossing, and marks the result with
                                // agreed = true.
                                int g = 0 + routeHalf * 20 + sub;
                                sx += RaceScene.menuData[g] * steerCos >> 8;
                                srcY += RaceScene.menuData[g] * halfHeight >> 8;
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
                            // bestStep stays -1 when neither pass found a point, so nothing is
                            // committed then. Otherwise the target is committed only when the
                            // crossing comes before the chosen sub step.
                            if (hitStep < bestStep) {
                                self.targetAngle = steerAngle;
                                if (distInner != -1) {
                                    // The ratio is on the 256 scale: outer 300 and inner 600 give
                                    // 128. distInner here always exceeds the crossing distance,
                                    // which is at least 240, so the divisor is never zero.
                                    self.speedScale = (bestDistOuter << 8) / distInner;
                                }
                                self.blocked = agreed;
                                self.clockwise = wingLeft;
                                self.hasTarget = true;
                            }
                        }
                    }
                }
            }

            // Waits (2 * (15 - stats[5])) >> 2 ticks past globalCooldown; stats[5] = 7 gives 4.
            // hasTarget is cleared after queuing, so the next call searches again.
            if (this.hasTarget && GameCanvas.lastTickTime >= globalCooldown + (2 * (15 - this.stats[5]) >> 2)) {
                if (this.blocked) {
                    if (this.clockwise) {
                        this.queueCommand(KIND_DELAY, 34, 38);
                    } else {
                        this.queueCommand(KIND_DELAY, 33, 38);
                    }
                } else if (this.clockwise) {
                    this.queueCommand(KIND_DELAY, 35, 38);
                } else {
                    this.queueCommand(KIND_DELAY, 36, 38);
                }
                this.hasTarget = false;
                return true;
            }

            Actor airUnit = RaceScene.alternateUnit;
            if (airUnit != null && airUnit.side != this.side && (airUnit.abilities & 2) != 0 && ShipPhysics.posZ <= 140 && ShipPhysics.posY <= 5161 && ShipPhysics.posY >= -5161 && (ShipPhysics.posX <= -9216 || ShipPhysics.posX >= 9216)) {
                if (this.posY <= 3753 && this.posY >= -3753 && (this.side != 0 || this.posX <= -10624) && (this.side != 1 || this.posX >= 10624)) {
                    int futureX = ShipPhysics.posX + 6 * airUnit.velX;
                    int futureY = ShipPhysics.posY + 6 * airUnit.velY;
                    int myDx = futureX - this.posX;
                    int myDy = futureY - this.posY;
                    // A projected point behind the facing line counts as no threat.
                    if (myDx * MathUtil.cos(this.angle2) + myDy * MathUtil.sin(this.angle2) < 0) {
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
                            this.queueCommand(KIND_DELAY, 13, 38);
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

        if (RaceScene.flags != 0) return false;
        if (moveTo(1100, 355, 2, 32)) return true;
        if (RaceScene.nearestPieces[1 - this.side] != null && RaceScene.nearestPieces[this.side] != null && RaceScene.activeUnit != null && RaceScene.activeUnit.side == this.side && RaceScene.candidateData[1 - this.side][3] - RaceScene.candidateData[this.side][3] < 15 && seekTarget(32, true)) {
            return true;
        }

        // Seeks only while outside its own end zone or beyond |y| 4649. Otherwise evade() decides.
        if ((this.side == 0 && this.posX > -10624 || this.side == 1 && this.posX < 10624 || this.posY > 4649 || this.posY < -4649)
                && seekTarget(32, false)) {
            return true;
        }
        return evade();
    }

    private final boolean hasStamina(int x) {
        // A higher stat narrows the random range, so the roll hits 0 more often.
        return MathUtil.randomInt(0, 4 - (this.stats[x] >> 2)) == 0;
    }

    private final void updateMorale(int amount) {
        amount *= RaceScene.speedTable;
        this.engineBoost += amount;
        // The extra term is always added, even for negative amounts, so losses shrink. For
        // example, -10 with a shift of 64 nets -10 + 2 = -8. The result is clamped to 0..65536.
        this.engineBoost += MathUtil.abs(amount) * RaceScene.shiftRows[this.side][this.type] >> 8;
        if (this.engineBoost < 0) {
            this.engineBoost = 0;
            return;
        }
        if (this.engineBoost > 65536) {
            this.engineBoost = 65536;
        }
        return;
    }

    public static final void regenerateAll(int speed) {
        int i = RaceScene.units.length;
        while (i-- > 0) {
            Actor unit = RaceScene.units[i];
            int amount = speed << 2;
            // Each unit gains speed * 4 * (256 + shift): speed 2 with shift 0 gives 2048. Only the
            // upper bound of 65536 is enforced.
            amount *= 256 + RaceScene.shiftRows[unit.side][unit.type];
            unit.engineBoost = MathUtil.min(65536, unit.engineBoost + amount);
        }
    }

    public final void draw(int placeX, int placeY) {
        SpriteAnimation anim = this.animator;

        for (int layer = 1; layer < 6; layer++) {
            anim.draw(placeX, placeY, layer, true);
        }

        // Layer 6 is drawn only while this actor holds the locked object.
        if (followLeader(true)) {
            this.animator.draw(placeX, placeY, 6, true);
        }

        this.animator.draw(placeX, placeY, 7, true);

        if ((this.flags & 1) != 0) {
            this.animator.draw(placeX, placeY, this.animator.frameCount - 1, true);
        }

        // Animation freezes while paused, but drawing still happens.
        if (!RaceScene.paused) {
            this.animator.advance();
        }

        // decide sheet index: 0 if focused, else 6 or 12 if targeted
        boolean isFocused = RaceScene.autoFocus && this == RaceScene.focusUnits[GameCanvas.activeSlot2];
        int index = 0;
        if (!isFocused) {
            boolean isTargeted = RaceScene.autoTarget && this == RaceScene.lastTargets[GameCanvas.activeSlot2];
            if (!isTargeted) return;
            int k = this.armor & 1;
            index = k == 0 ? 6 : 12;
        }

        GameCanvas.graphics.drawRegion(RaceScene.arrowSheet, 0, index, 10, 6, 0, placeX, placeY - 36, 17);
    }

    public final void endTurn() {
        // Keeps the locked object positioned when the actor is not drawn this turn.
        followLeader(false);
        if (!RaceScene.paused) this.animator.advance();
    }

    // returns true if overlay drawn
    private final boolean followLeader(boolean shouldRender) {
        if (ShipPhysics.lockedObject != this)
            return false;

        // A zero tile on layer 6 releases the lock. The object is then drawn once at its own
        // position if rendering was requested.
        if (this.animator.getTile(6) == 0) {
            ShipPhysics.lockedObject = null;
            if (shouldRender) {
                RaceScene.projectPoint(ShipPhysics.posX, ShipPhysics.posY, ShipPhysics.posZ, RaceScene.mirrored);
                ShipPhysics.drawSprite(RaceScene.cursorX2, RaceScene.cursorY2);
            }
            return false;
        }

        // place the locked object relative to this actor
        int sr = (this.animator.getX(6) << 1) + this.animator.getTile(6);
        int duration = (this.animator.getY(6) << 1) + this.animator.getTileOther(6);
        duration = (ShipPhysics.posZ * SCALE >> 8) + (duration << 7);
        int proj = duration * -37744 / (duration * SPEED_DIV + SCORE_FLAT >> 8);
        sr = sr * (proj * SPEED_DIV - -9662464) / 1040036;

        // Mirroring flips only the x offset. posX/posY are overwritten on every call, so only the
        // last call in a frame counts.
        if (RaceScene.mirrored) {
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

    public final void chooseAnimation() {
        int cos = MathUtil.cos(this.angle2);
        int sin = MathUtil.sin(this.angle2);
        // Java masks long shift counts to 6 bits, so dataOffset >> 1 values of 64 and above wrap
        // onto lower bits.
        long mask = 1L << (this.animator.dataOffset >> 1);
        boolean farRight = (0x3fd3017010000000L & mask) != 0L;
        boolean right = (0x11c181800000000L & mask) != 0L;
        boolean diagRight = (0x180800c00000L & mask) != 0L;
        int absCos = MathUtil.abs(cos);
        // State 2 covers |sin| below |cos| / 2, states 3/1 the middle range, and states 4/0 |sin|
        // beyond 2|cos|. The mask bits can force or block a state.
        if (sin >= 0) {
            if ((sin >= (absCos >> 1) && !right) || diagRight) {
                if ((sin >= (absCos << 1) && !farRight) || right) {
                    this.animState = 4;
                    // Steep states clear the flip and skip the mirroring rule below when the depth
                    // bit is unset.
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

        // The sprite is flipped when facing left in an unmirrored scene, or right in a mirrored
        // one.
        if ((cos >= 0) ^ RaceScene.mirrored) {
            this.animator.flags = 0;
        } else {
            this.animator.flags = 2;
        }
    }

}
