public final class Actor {
    private static int scaleA = MathUtil.sqrt(4096);

    private static int distScale = MathUtil.sqrt(4194304);

    /** Cosine of 80, used for the wide cone test */
    private static final int wideSpread = MathUtil.cos(80);

    /** Cosine of 32, used for the narrow cone test */
    private static final int narrowSpread = MathUtil.cos(32);

    /** Minimum cosine for a target to count as in front */
    private static final int coneThreshold;

    /** Side index, 0 or 1 */
    public int side;

    public int slot;

    public int speed;

    public int frame;

    public final int id;

    public int heading;

    public int state;

    public Actor partner;

    public static int nextId;

    /** State flags */
    public int flags;

    /** Current X position */
    public int posX;

    /** Current Y position */
    public int posY;

    public int aimX2;

    public int aimY2;

    /** Velocity X */
    public int velX;

    /** Velocity Y */
    public int velY;

    public int speed2;

    public int angle2;

    public int distance;

    public boolean dead;

    public static byte[] buffer;

    private static final byte[][] frameData = new byte[2][];

    /** Flag bits */
    public int abilities;

    public static final int[] sortedIndices = new int[12];

    private static int aimX;

    private static int aimY;

    private static int aimZ;

    private static int aimSpeed;

    private static int aimDist;

    private static int approachSpeed;

    public int extraA;

    public int extraB;

    public int extraC;

    private static Actor lastHero;

    private static Actor lastUnit2;

    private static int[] targetPoint = new int[2];

    /** Sprite animator */
    public SpriteAnimation animator;

    private static byte[] cosTable;

    private int forceOn;

    private int animState2;

    private final boolean seekTarget(int mode, boolean eager) {
        if (!this.isNearPlayer()) {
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
        // Rise and fall times come from the apex above the current height and above a fixed
        // landing height. Reach is flight time times the horizontal part of launchSpeed left after
        // the vertical part is taken out.
        int riseTime = MathUtil.sqrt(apexHeight - ShipPhysics.posZ << 8);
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
        int cosAngle = MathUtil.cos(this.angle2);
        int sinAngle = MathUtil.sin(this.angle2);
        for (int cell = 32; cell < 480; cell++) {
            short column;
            // Cells 32 to 479 are scanned as rows of 32, with column = cell & 0x1f. Columns 0 and
            // 31 and two fixed cells per side are never candidates.
            if (cell != skipCellA && cell != skipCellB && (column = (short) (cell & 0x1f)) != 0 && column != 31) {
                short height = (short) (RaceScene.frameShorts[cell] + 512);
                // The bounds start at the extreme value, so the first cell within reach and cone
                // always qualifies. Later picks must beat the margins set at line 166.
                if (this.side == 0 && (column >= bestColumn && height > lowerBound || column <= bestColumn && height > upperBound)
                        || this.side == 1 && (column <= bestColumn && height < upperBound || column >= bestColumn && height < lowerBound)) {
                    RaceScene.setCursorCell(cell);
                    int dx = RaceScene.cursorX3 - this.posX;
                    int dy = RaceScene.cursorY3 - this.posY;
                    int dist;
                    if ((dist = MathUtil.distance(dx, dy)) < maxDist) {
                        int spread;
                        if (eager) {
                            spread = narrowSpread;
                        } else {
                            spread = wideSpread;
                        }
                        // This is a cone test without division: the dot product is compared with
                        // dist times the cosine. eager uses the narrower cone.
                        if (dx * cosAngle + dy * sinAngle > dist * spread) {
                            // After a pick of height 600, side 0 accepts a cell at or past that
                            // column only above 450, and one at or before it only above 800. Side
                            // 1 mirrors this with "below".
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
        // bestDist stays 0 when no cell qualified, and also for a cell at zero distance, so both
        // end the search.
        if (bestDist == 0) {
            return false;
        }
        // When not eager and computeApproach returns 0, the aim statics are left as that call set
        // them. Otherwise the offset is rescaled to length horizontal: horizontal 300 over
        // bestDist 1200 gives scale 64, and dx 1200 becomes 300.
        if (eager || this.computeApproach(this.posX + bestDx, this.posY + bestDy, 468, apexHeight, launchSpeed, false) != 0) {
            int scale = (horizontal << 8) / bestDist;
            aimX = bestDx * scale >> 8;
            aimY = bestDy * scale >> 8;
            aimZ = vertical;
            aimSpeed = launchSpeed;
        }
        return this.chooseManeuver(mode);
    }

    private final boolean holdPosition(int mode) {
        // Needs ability bit 4 and a ship planar speed of at most 256. The extra vector is cleared
        // before following.
        if ((this.abilities & 4) != 0 && MathUtil.distance(ShipPhysics.velX, ShipPhysics.velY) <= 256) {
            this.animState2 = 0;
            this.extraA = this.extraB = this.extraC = 0;
            ShipPhysics.followObject(this, false);
            this.setAction(mode, true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Result 0 uses the computed approach, and result 3 rescales it. Any other result, or no
     * usable target, falls back to moveAtAngle(0, 256). strict refuses every fallback and needs a
     * clear path of 1024.
     */
    private final boolean moveToward(Actor target, int flags, int variant, boolean strict, int mode) {
        if (!this.isNearPlayer()) {
            return false;
        } else if (target != null && target != this) {
            int result;
            if ((result = this.computeApproach(target.aimX2, target.aimY2, 0, flags, variant, true)) == 0) {
                return strict && !this.isPathClear(1024) ? false : this.chooseManeuver(mode);
            } else if (strict) {
                return false;
            } else {
                if (result == 3) {
                    // Each aim component is scaled to speed variant: variant 256 over aimSpeed 512
                    // gives 128 and halves them.
                    int scale = (variant << 8) / aimSpeed;
                    aimX = aimX * scale >> 8;
                    aimY = aimY * scale >> 8;
                    aimZ = aimZ * scale >> 8;
                    aimSpeed = variant;
                    return this.chooseManeuver(mode);
                } else {
                    return this.moveAtAngle(0, 256, mode);
                }
            }
        } else {
            return strict ? false : this.moveAtAngle(0, 256, mode);
        }
    }

    private final boolean approachUnit(Actor target, boolean strict, int mode) {
        if (!this.isNearPlayer()) {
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
                // Only the far x edge is clamped. Once candX is clamped, later rows stay on the
                // clamp line, so grid points can repeat.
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
                // Only points farther from this actor than from the target, and directly
                // reachable, are scored.
                if (ownDist > targetDist && this.computeApproach(candX, candY, 0, 0, 256, true) == 0) {
                    int pointY = candY;
                    int pointX = candX;
                    Actor self = this;
                    int margin = 8388607;
                    int accel = aimSpeed * aimSpeed - 12321 >> 8;
                    int unitIndex;
                    // Scans the 11 units starting at index 11 - slot. margin starts as the
                    // earliest time any live one reaches the point at speed 111.
                    int unitEnd = (unitIndex = 11 - self.slot) + 11;
                    for (; unitIndex != unitEnd; unitIndex++) {
                        Actor other;
                        if (!(other = RaceScene.units[unitIndex]).dead) {
                            int reachTime;
                            if ((reachTime = MathUtil.distance(pointX - other.posX, pointY - other.posY) / 111) < margin) {
                                margin = reachTime;
                            }
                            int dx = other.posX - self.posX;
                            int dy = other.posY - self.posY;
                            int projection;
                            // The constants make this a quadratic in t. 12321 is 111 squared,
                            // 57600 is 240 squared and 26640 is 111 times 240, so with d the
                            // offset to the other unit this solves |d - aim*t| = 111*t + 240 for
                            // the smaller root. A negative projection with positive accel has no
                            // positive root and is skipped.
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
                    // The score is the slack between the earliest interception and the time the
                    // target (targetDist / 83) or this actor's pass (aimDist / aimSpeed) needs.
                    // Using >= lets later points win ties.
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
        // bestScore still at its start value means no point was reachable. strict also demands
        // positive slack.
        if (strict && bestScore <= 0) {
            return false;
        }
        if (bestScore != -8388607) {
            int result;
            if ((result = this.computeApproach(bestX, bestY, 0, 0, 256, true)) == 0) {
                if (!this.chooseManeuver(mode)) {
                    return false;
                }
                // The point is stored for followPath only when a real target was given.
                if (target != null) {
                    targetPoint[0] = bestX;
                    targetPoint[1] = bestY;
                    lastUnit2 = target;
                }
                return true;
            }
            if (strict) {
                return false;
            }
            if (result == 3) {
                // 65536 is 256 << 8, so this rescales the aim to speed 256.
                int scale = 65536 / aimSpeed;
                aimX = aimX * scale >> 8;
                aimY = aimY * scale >> 8;
                aimZ = aimZ * scale >> 8;
                aimSpeed = 256;
                return this.chooseManeuver(mode);
            }
        }
        return this.moveToward(target, 0, 256, strict, mode);
    }

    private final boolean moveTo(int x, int y, int kind, int mode) {
        if (!this.isNearPlayer()) {
            return false;
        } else {
            if (this.findOpenTarget(x, y, kind == 2, true) != null) {
                return this.chooseManeuver(mode);
            } else {
                return kind != 0 ? false : this.moveAtAngle(0, 256, mode);
            }
        }
    }

    private final boolean engage(int mode) {
        if (!this.isNearPlayer()) {
            return false;
        }
        int result;
        if (RaceScene.hoverUnits[this.side] != null && RaceScene.hoverUnits[this.side] != this) {
            result = this.computeApproach(RaceScene.hoverUnits[this.side].aimX2,
                    RaceScene.hoverUnits[this.side].aimY2, 467, 900, 398, false);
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
            // 101888 is 398 << 8, so the aim is rescaled to speed 398.
            int scale = 101888 / aimSpeed;
            aimX = aimX * scale >> 8;
            aimY = aimY * scale >> 8;
            aimZ = aimZ * scale >> 8;
            aimSpeed = 398;
        } else if (approachSpeed < -coneThreshold && RaceScene.focusUnits[this.side] == this) {
            return this.moveAtAngle(900, 398, mode);
        }
        return this.chooseManeuver(mode);
    }

    private final boolean alignHeading(int apexHeight, int launchSpeed, int mode) {
        if (!this.isNearPlayer()) {
            return false;
        }
        int riseTime = MathUtil.sqrt(apexHeight - ShipPhysics.posZ << 8);
        int flightTime = (riseTime + MathUtil.sqrt(apexHeight - 468 << 8)) * distScale >> 8;
        aimZ = riseTime * scaleA >> 8;
        aimSpeed = launchSpeed;
        int horizontal = MathUtil.sqrt(launchSpeed * launchSpeed - aimZ * aimZ);
        int passDist = flightTime * horizontal >> 8;
        int cosAngle = MathUtil.cos(this.angle2);
        int sinAngle = MathUtil.sin(this.angle2);
        byte[] order = RaceScene.orderTable[this.side];
        Actor mate;
        // The loop ends at the first dead entry of the order table, so entries after it are not
        // examined.
        for (int i = 0; i < 11 && !(mate = RaceScene.units[order[i]]).dead; i++) {
            aimX = mate.posX - this.posX;
            aimY = mate.posY - this.posY;
            // A mate qualifies when its distance is within 512 of the lob's reach and it lies in
            // the forward cone. aimDist != 0 excludes this actor itself.
            if ((aimDist = MathUtil.distance(aimX, aimY)) != 0 && MathUtil.abs(aimDist - passDist) <= 512
                    && aimX * cosAngle + aimY * sinAngle >= aimDist * coneThreshold) {
                int scale;
                aimX = (scale = (horizontal << 8) / aimDist) * aimX >> 8;
                aimY = scale * aimY >> 8;
                return this.chooseManeuver(mode);
            }
        }
        // With no mate at the right range, the same lob is thrown straight along the heading.
        aimX = horizontal * cosAngle >> 8;
        aimY = horizontal * sinAngle >> 8;
        return this.chooseManeuver(mode);
    }

    private final boolean pursue(Actor target, boolean strict, int mode) {
        // Off the active slot and while not active, pursuing needs stamina.
        if (this.side != GameCanvas.activeSlot2 && !GameCanvas.active && !this.hasStamina(0)) {
            return false;
        } else if (!this.isNearPlayer()) {
            return false;
        }
        if (target != null && target != this) {
            int result;
            if ((result = this.computeApproach(target.aimX2, target.aimY2, 0, 0, 355, true)) == 0) {
                if (strict && !this.isPathClear(1024) || !this.chooseManeuver(mode)) {
                    return false;
                }
                this.setLockTarget(target);
                return true;
            }
            if (strict) {
                return false;
            }
            if (result == 3) {
                // 90880 is 355 << 8, so the aim is rescaled to speed 355.
                int scale = 90880 / aimSpeed;
                aimX = aimX * scale >> 8;
                aimY = aimY * scale >> 8;
                aimZ = aimZ * scale >> 8;
                aimSpeed = 355;
                return this.chooseManeuver(mode);
            }
        }
        if (strict) {
            return false;
        }
        return this.moveAtAngle(0, 256, mode);
    }

    /**
     * Stores a run-to point for followPath: 3840 ahead in this side's direction, capped at
     * clampLimits[side]. lastHero and lastUnit2 both become this actor.
     */
    private final boolean setLockTarget(Actor target) {
        if (target != null && target != this) {
            this.lastHero = this;
            if (this.side == 0) {
                this.targetPoint[0] = this.posX + 3840;
                if (this.targetPoint[0] > RaceScene.clampLimits[this.side]) {
                    this.targetPoint[0] = RaceScene.clampLimits[this.side];
                }
            } else if (this.side == 1) {
                this.targetPoint[0] = this.posX - 3840;
                if (this.targetPoint[0] < RaceScene.clampLimits[this.side]) {
                    this.targetPoint[0] = RaceScene.clampLimits[this.side];
                }
            }

            // The y offset of 2560 points from the target toward this actor, so the point lies
            // between them before the cap of ±8704.
            if (target.posY - this.posY >= 0) {
                this.targetPoint[1] = target.posY - 2560;
            } else {
                this.targetPoint[1] = target.posY + 2560;
            }

            if (this.targetPoint[1] > 8704) {
                this.targetPoint[1] = 8704;
            } else if (this.targetPoint[1] < -8704) {
                this.targetPoint[1] = -8704;
            }

            this.lastUnit2 = this;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Acts only when lastHero is a teammate other than this actor. After a failed approach, the
     * actor is sent to the candidate point or the ship, and false is still returned.
     */
    private final boolean releaseTarget() {
        if (this.lastHero != null && this.lastHero.side == this.side && this.lastHero != this) {
            if (this.approachUnit(this.lastHero, false, 16)) {
                this.lastHero = null;
                return true;
            }

            this.animState2 = 111;
            if (RaceScene.nearestPieces[this.side] == this) {
                this.setGoal(RaceScene.candidateData[this.side][0], RaceScene.candidateData[this.side][1],
                        true, true);
            } else {
                this.setGoal(ShipPhysics.posX, ShipPhysics.posY, true, true);
            }
        }

        return false;
    }

    /**
     * Keeps steering toward targetPoint until within 1024, or until the ship moves away from it
     * while lastHero is null. lastUnit2 is then cleared, so the point is used no more.
     */
    private final boolean followPath() {
        if (lastUnit2 == this) {
            if (MathUtil.distance(targetPoint[0] - this.posX, targetPoint[1] - this.posY) >= 1024) {
                int dx = targetPoint[0] - ShipPhysics.posX;
                int dy = targetPoint[1] - ShipPhysics.posY;
                if (dx * ShipPhysics.velX + dy * ShipPhysics.velY >= 0 || lastHero != null) {
                    this.setGoal(targetPoint[0], targetPoint[1], true, false);
                    this.animState2 = 111;
                    this.forceOn = 1;
                    return true;
                }
            }

            lastUnit2 = null;
        }

        return false;
    }

    /**
     * Always uses maneuver 29 and ignores mode.
     */
    private final boolean flank(Actor target, boolean strict, int mode) {
        if (!this.isNearPlayer()) {
            return false;
        }
        if (target != null) {
            if (this.computeApproach(target.posX, target.posY, 202, 528, 199, true) == 0) {
                return strict && !this.isPathClear(1024) ? false : this.chooseManeuver(29);
            }
        } else {
            byte[] order = RaceScene.orderTable[this.side];
            Actor mate;
            for (int i = 0; i < 11 && !(mate = RaceScene.units[order[i]]).dead; i++) {
                if (mate.aimX2 <= 13440 && mate.aimX2 >= -13440 && mate != this
                        && this.computeApproach(mate.posX, mate.posY, 202, 528, 199, true) == 0
                        && (!strict || this.isPathClear(1024))) {
                    return this.chooseManeuver(29);
                }
            }
        }
        if (strict) {
            return false;
        }
        return this.moveAtAngle(528, 199, 29);
    }

    private final boolean patrol(int mode) {
        if (!this.isNearPlayer()) {
            return false;
        }
        int goalX = 13440;
        if (this.side == 1) {
            goalX = -13440;
        }
        if (RaceScene.difficultyLevel == 0 && sortedIndices[8 + this.side] == 0) {
            sortedIndices[8 + this.side] = MathUtil.randomRange(0, 3) - 1;
        }
        int goalY = 0;
        if (sortedIndices[8 + this.side] > 0) {
            goalY += 837;
        } else if (sortedIndices[8 + this.side] < 0) {
            goalY -= 837;
        }
        int spd;
        // Speed grows from 355 with the value at index 6 + side: 128 gives 355 + 59 = 414. From
        // 153 up it is 426.
        if (sortedIndices[6 + this.side] < 153) {
            spd = 355 + (sortedIndices[6 + this.side] * 118 >> 8);
        } else {
            spd = 426;
        }
        aimX = goalX - this.posX;
        aimY = goalY - this.posY;
        if ((aimDist = MathUtil.distance(aimX, aimY)) == 0) {
            return false;
        }
        // A goal behind the heading is refused only while distance exceeds animState2.
        if (aimX * MathUtil.cos(this.angle2) + aimY * MathUtil.sin(this.angle2) < -aimDist * coneThreshold
                && this.distance > this.animState2) {
            return false;
        }
        int lift;
        // Lift is 28 at 0 and 56 at 153, then starts again from 66. A ship above 405 loses 28.
        if (sortedIndices[6 + this.side] <= 153) {
            lift = 28 + (sortedIndices[6 + this.side] * 47 >> 8);
        } else {
            lift = 66 + ((sortedIndices[6 + this.side] - 153) * 69 >> 8);
        }
        if (ShipPhysics.posZ > 405) {
            lift -= 28;
        }
        // Horizontal speed is first set to spd and aimZ is added, then the 3D vector is cut back
        // to spd. For spd 256 and lift 64, length is about 264 and norm about 248, giving
        // horizontal 248 and aimZ 62.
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
        if (this.chooseManeuver(mode)) {
            // Clearing indices 8 + side and 10 + side lets the next call pick a fresh offset.
            sortedIndices[8 + this.side] = 0;
            sortedIndices[10 + this.side] = 0;
            return true;
        }
        return false;
    }

    /**
     * A negative clearance skips both the stamina check and the path check.
     */
    private final boolean launch(boolean wide, int clearance, int mode) {
        if (clearance >= 0 && !this.hasStamina(0)) {
            return false;
        } else if (!this.isNearPlayer()) {
            return false;
        }
        int goalX;
        if (this.side == 0) {
            goalX = 13440;
        } else {
            goalX = -13440;
        }
        // Refuses unless posX is strictly short of goalX in this side's direction.
        if (((goalX > this.posX ? 1 : 0) ^ (this.side == 0 ? 1 : 0)) != 0) {
            return false;
        }
        int goalY;
        // wide keeps goalY at least 546 off centre, on a random side. Otherwise goalY is spread
        // around zero.
        if (wide) {
            if (MathUtil.randomRange(0, 2) == 0) {
                goalY = 546 + MathUtil.randomRange(0, 546);
            } else {
                goalY = -546 - MathUtil.randomRange(0, 546);
            }
        } else {
            goalY = MathUtil.randomRange(0, 2186) - 1093;
        }
        aimX = goalX - this.posX;
        aimY = goalY - this.posY;
        int height;
        if ((aimDist = MathUtil.distance(aimX, aimY)) > 1408) {
            height = MathUtil.randomRange(0, 468) + 156 + 36;
        } else {
            height = MathUtil.randomRange(0, 156) + 36;
        }
        aimZ = height - ShipPhysics.posZ;
        int scaledDist = aimDist << 3 >> 8;
        int scaledHeight = aimZ << 3 >> 7;
        int discriminant;
        // A negative discriminant means no lob at this speed reaches this distance and height.
        if ((discriminant = 708 * (708 - scaledHeight) - scaledDist * scaledDist) < 0) {
            return false;
        }
        int horizontalSq;
        int horizontal = MathUtil.sqrt(horizontalSq = 708 - (scaledHeight >> 1) + MathUtil.sqrt(discriminant) << 7);
        aimX = aimX * horizontal / aimDist;
        aimY = aimY * horizontal / aimDist;
        // 181476 is 426 squared, so aimZ completes a launch speed of 426 with the horizontal part
        // sqrt(horizontalSq).
        aimZ = MathUtil.sqrt(181476 - horizontalSq);
        aimSpeed = 426;
        if (clearance >= 0 && !this.isPathClear(clearance)) {
            return false;
        }
        return this.chooseManeuver(mode);
    }

    private final boolean tryDock(int mode) {
        if (!this.isNearPlayer()) {
            return false;
        } else {
            Actor self = this;
            // Animations 37 and 38 must both exist. The ship, predicted 4 steps ahead, must be at
            // most 72 high and within 240 of this actor's position two velocity steps on.
            if (this.animator.isValid(37) && self.animator.isValid(38)) {
                ShipPhysics.predictCollision(4);
                if (ShipPhysics.nextZ <= 72
                        && MathUtil.distance((ShipPhysics.nextX - self.posX) - (self.velX << 1),
                                (ShipPhysics.nextY - self.posY) - (self.velY << 1)) < 240) {
                    self.queueCommand(38, 21, mode);
                    return true;
                }

                return false;
            } else {
                return false;
            }
        }
    }

    private final boolean evade() {
        if (this.isNearPlayer() && (this.abilities & 4) != 0) {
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
            // The goal pull has length about 28928 >> 8 = 113 whatever the distance.
            if ((goalDist = MathUtil.distance(toGoalX = goalX - ShipPhysics.posX, ShipPhysics.posY)) != 0) {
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
                // ship.
                int dx = (other = RaceScene.units[unitIndex]).posX - this.posX;
                int dy = other.posY - this.posY;
                int distSq;
                if ((distSq = dx * dx + dy * dy >> 8) != 0) {
                    // Repulsion falls off as 1/distance: a unit 1024 away gives distSq 4096,
                    // weight 28 and a push of 112.
                    int weight = 115712 / distSq;
                    pushX -= dx * weight >> 8;
                    pushY -= dy * weight >> 8;
                }
            }

            // Near the field edges, outward pushes are dropped and inward ones kept.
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
            // A resultant under 33 counts as balanced, and nothing is done.
            if ((pushLength = MathUtil.distance(pushX, pushY)) < 33) {
                return false;
            }
            int moveSpeed;
            // Moving against the heading uses the slow speed. Otherwise speed2 picks one of two
            // faster speeds, and the push is rescaled to that length.
            if (pushX * MathUtil.cos(this.angle2) + pushY * MathUtil.sin(this.angle2) < 0) {
                moveSpeed = 56;
            } else if (this.speed2 < 97) {
                moveSpeed = 113;
            } else {
                moveSpeed = 155;
            }

            int scale = (moveSpeed << 8) / pushLength;
            this.extraA = pushX * scale >> 8;
            this.extraB = pushY * scale >> 8;
            this.extraC = 0;
            this.repelOverlapping(17);
            ShipPhysics.followObject(this, false);
            return true;
        }
        return false;
    }
}
