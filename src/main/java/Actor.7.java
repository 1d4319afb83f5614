public final class Actor {

    // ---- Identity ----
    public int side;
    public int lane;
    public int laneOffset;
    public int status;
    public final int id;

    // ---- Stats ----
    public byte[] stats = new byte[6];
    public int frame;
    public byte type;
    public static int globalState;
    public int flags;

    // ---- Position & Movement ----
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int energy;
    public int facing;
    public int slot;
    private int dirX;
    private int dirY;
    public int speed;
    private static int lastActionTime;
    public boolean dead;
    public int tick;
    public static byte[] pathTable;
    public static final int[][] sideData = new int[2][4];
    public int targetX;
    public int targetY;
    private static boolean globalFlag;
    public int abilities;
    private static Actor spareActor;
    public boolean marked;

    // ---- Sprite ----
    public SpriteAnimation animator;
    private static byte[] cosTable;
    private static byte[] frameData2;
    private static short[] frameOffsets;
    private static short[] trigTable;

    // ---- Action State ----
    private int thinkCounter;
    public static Actor activeActor;
    private static int spawnAngle;
    private int forceOn;
    private int health;
    private int fontActionFlag;
    private int animState2;
    private boolean waiting;

    // ============================================================
    // SPRITE INITIALIZATION
    // ============================================================

    public final void initSprite() {
        // Side 0 and 1 pick their own wheel frames and tiles; actors with flag bit 0 use index 2
        // instead.
        int wheelFrameIdx = side;
        if ((flags & 1) != 0) {
            wheelFrameIdx = 2;
            // The frame tables are static and loaded once, on first use, for every actor of this
            // kind.
            if (frameData2 == null && trigTable == null) {
                frameData2 = RaceScene.loadBytes(57188, 19980);
                trigTable = RaceScene.loadShorts(77168, 248);
            }
            animator = new SpriteAnimation(9, frameData2, trigTable);
            // The last slot holds the font image; slots 0 to 7 are filled below the same way for
            // both kinds.
            animator.images[animator.frameCount - 1] = RaceScene.fontImage;
            animator.frameBytes[animator.frameCount - 1] = RaceScene.dataBlockB;
        } else {
            if (cosTable == null) {
                cosTable = RaceScene.loadBytes(19848, 37152);
                frameOffsets = RaceScene.loadShorts(57000, 188);
            }
            animator = new SpriteAnimation(8, cosTable, frameOffsets);
        }
        animator.anchor = 33;
        // Bits 2-3 of frame pick the car and bits 0-1 the ball, with ball value 3 clamped to 2.
        // For example 0xD gives car 3, ball 1, and 0x7 gives car 1, ball 2.
        int carIdx = (frame & 0xC) >> 2;
        int ballIdx = frame & 3;
        if (ballIdx >= 3) ballIdx = 2;
        animator.images[0] = RaceScene.backgroundImage;
        animator.images[1] = RaceScene.wheelFrames[wheelFrameIdx];
        animator.images[2] = RaceScene.ballFrames[ballIdx];
        animator.images[3] = RaceScene.wheelFrames[wheelFrameIdx];
        animator.images[4] = RaceScene.carFrames[carIdx];
        animator.images[5] = RaceScene.ballFrames[ballIdx];
        animator.images[6] = ShipPhysics.hudImage;
        animator.images[7] = RaceScene.ballFrames[ballIdx];
        animator.frameBytes[0] = RaceScene.dataBlockA;
        animator.frameBytes[1] = RaceScene.tileData[wheelFrameIdx];
        animator.frameBytes[2] = RaceScene.ballData;
        animator.frameBytes[3] = RaceScene.tileData[wheelFrameIdx];
        animator.frameBytes[4] = RaceScene.carData;
        animator.frameBytes[5] = RaceScene.ballData;
        animator.frameBytes[6] = ShipPhysics.hudData;
        animator.frameBytes[7] = RaceScene.ballData;
    }

    // ============================================================
    // SPAWN POSITIONS
    // ============================================================

    private final void spawnNearBase() {
        health = 96;
        velX = 0;
        velY = 0;
        // spawnAngle is static, so every actor shares the last angle set by any spawn routine.
        spawnAngle = (RaceScene.flags & 0x10) != 0 ? 80 : 48;
        if ((RaceScene.flags & 0x40) != 0) {
            spawnAngle = -spawnAngle;
        }
        // The mask brings a negated angle back into 0..255, so -48 becomes 208.
        spawnAngle = spawnAngle & 0xFF;
        // This places the actor 512 units back from the base along spawnAngle; the >> 8 removes
        // the scale of the trig value.
        posX = ShipPhysics.posX - (512 * MathUtil.cos(spawnAngle) >> 8);
        posY = ShipPhysics.posY - (512 * MathUtil.sin(spawnAngle) >> 8);
        updateTargetVector();
    }

    private final void spawnAtSide() {
        velX = 0;
        velY = 0;
        if ((RaceScene.flags & 0x10) != 0) {
            posX = ShipPhysics.posX - 960;
            spawnAngle = 0;
        } else {
            posX = ShipPhysics.posX + 960;
            spawnAngle = 128;
        }
        posY = ShipPhysics.posY;
        updateTargetVector();
    }

    private final void spawnOffscreen() {
        health = -1;
        velX = 0;
        velY = 0;
        if (side == 0) {
            posX = -160;
            facing = 0;
        } else {
            posX = 160;
            facing = 128;
        }
        posY = 0;
        updateTargetVector();
    }

    private final void spawnAtCenter() {
        health = -1;
        velX = 0;
        velY = 0;
        posX = ShipPhysics.posX;
        posY = ShipPhysics.posY;
        updateTargetVector();
        // This actor becomes ShipPhysics.lockedObject, which chaseTarget checks before it acts.
        ShipPhysics.lockedObject = this;
        ShipPhysics.posZ = 512;
        // Flag bit 0x2 sets both the facing and the move target, so the actor heads the way it
        // faces.
        if ((RaceScene.flags & 0x2) != 0) {
            facing = 64;
        } else {
            facing = -64;
        }
        if ((RaceScene.flags & 0x2) != 0) {
            setMoveTarget(posX, posY + 256);
        } else {
            setMoveTarget(posX, posY - 256);
        }
    }

    public final void offsetFromBase(int dx, int dy) {
        posX = ShipPhysics.posX + dx;
        posY = ShipPhysics.posY;
        // A positive dy pulls posY toward zero: a base at -300 with dy 100 gives -200, and a base
        // at 300 gives 200.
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
        // The checks run in priority order. A focus unit always goes to action 0, and any unit
        // that is not active goes to 16 or 17 depending on whether its side is active.
        if (RaceScene.focusUnits[side] == this) {
            setAction(0, true);
            return;
        }

        if (RaceScene.activeUnit != this) {
            if (RaceScene.activeSide == side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }

        if (RaceScene.activeState == 3) {
            animState2 = 0;
            return;
        }

        // In state 9 nothing changes, not even thinkCounter.
        if (RaceScene.activeState == 9) return;

        thinkCounter++;

        int params = getTargetPriority();
        boolean hasEnemy = (RaceScene.lastTargets[side] != null && RaceScene.lastTargets[side] != this);

        if ((thinkCounter >= 0 || (params & 256) != 0)
            && side != GameCanvas.activeSlot
            && !GameCanvas.aiDisabled) {
            // Line 369 sets thinkCounter to 0x7FFFFF, and the increment then pushes it past this
            // bound. From then on moveCount is 1 and limit, flag2 and flag4 all stay true.
            boolean isCounterMod = thinkCounter < 8388607;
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

            if ((params & 1) != 0) {
                if (limit && seekTarget(16, false)) return;
                if (hasEnemy) {
                    if (moveToward(RaceScene.lastTargets[side], 0, 398, isCounterMod, 16)
                        || approachUnit(RaceScene.lastTargets[side], true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (moveToward(openTarget, 0, 398, isCounterMod, 16)
                        || approachUnit(openTarget, true, 16)) {
                        return;
                    }
                }
            } else if ((params & 2) != 0) {
                if (hasEnemy) {
                    if (approachUnit(RaceScene.lastTargets[side], true, 16)
                        || moveToward(RaceScene.lastTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (approachUnit(openTarget, true, 16)) return;
                    if (flag4 && pursue(openTarget, true, 16)) return;
                }
                if (moveTo(0, 398, 2, 16)) return;
                if (flag4 && moveTo(1100, 398, moveCount, 16)) return;
                if (flag2 && energy >= 55) {
                    boolean negVelX = (velX < 0);
                    boolean sideIs1 = (side == 1);
                    // True when side 0 moves toward negative X, or side 1 moves toward zero or
                    // positive X.
                    if (negVelX ^ sideIs1) {
                        if (moveTo(1100, 398, 1, 16)) return;
                    }
                }
            } else if ((params & 4) != 0) {
                if (RaceScene.hoverUnits[side] != null && RaceScene.hoverUnits[side] != this) {
                    if (engage(16)) return;
                }
                if (hasEnemy) {
                    if (approachUnit(RaceScene.lastTargets[side], true, 16)
                        || moveToward(RaceScene.lastTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (approachUnit(openTarget, true, 16)) return;
                    if (flag4 && pursue(openTarget, true, 16)) return;
                }
                if (moveTo(0, 398, 2, 16)) return;
                if (flag4 && moveTo(1100, 398, moveCount, 16)) return;
            } else if ((params & 8) != 0) {
                if (hasEnemy) {
                    if (approachUnit(RaceScene.lastTargets[side], true, 16)
                        || moveToward(RaceScene.lastTargets[side], 0, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (approachUnit(openTarget, true, 16)
                        || pursue(openTarget, true, 16)) {
                        return;
                    }
                }
                if (moveTo(0, 398, 2, 16)) return;
                if (flag2 && moveTo(1100, 398, moveCount, 16)) return;
                if (flag4 && stats[3] >= 12) {
                    if (launch(true, 1024, 16)) return;
                }
            } else if ((params & 16) != 0) {
                if (launch(true, 0, 16)) return;
                if (flag4) {
                    // Docking is only tried with enough stats, inside the field and facing forward
                    boolean shouldDock;
                    if (stats[0] < 10) {
                        shouldDock = false;
                    } else if (side == 0 && posX > 12032 || side == 1 && posX < -12032) {
                        shouldDock = false;
                    } else {
                        int cosFacing = MathUtil.cos(facing);
                        int sinFacing = MathUtil.sin(facing);
                        // cos must have the sign that matches the side, and |sin| must be under
                        // 2|cos|. tryDock runs last, so it is only called when both geometry
                        // checks pass.
                        shouldDock = (side == 1) == (cosFacing < 0)
                            && MathUtil.abs(sinFacing) < MathUtil.abs(cosFacing << 1)
                            && tryDock(15);
                    }
                    if (shouldDock) return;
                }
                if (hasEnemy) {
                    if (approachUnit(RaceScene.lastTargets[side], true, 16)
                        || moveToward(RaceScene.lastTargets[side], 1100, 398, true, 16)) {
                        return;
                    }
                }
                Actor openTarget = findOpenTarget(0, 398, true, true);
                if (openTarget != null) {
                    if (approachUnit(openTarget, true, 16)) return;
                }
                boolean checkRange;
                if (flag2) {
                    checkRange = true;
                } else {
                    // Without flag2, a launch needs |posX| above 10624 and |posY| below 2345.
                    checkRange = MathUtil.abs(posX) > 10624 && MathUtil.abs(posY) < 2345;
                }
                if (checkRange && launch(true, -1, 16)) return;
            }
        }

        // This probes a point 9 trig steps ahead of the facing. If it stays inside 13440 by 8704
        // and params bit 64 is clear, the state is 111.
        if (MathUtil.abs(posX + 9 * MathUtil.cos(facing)) <= 13440
            && MathUtil.abs(posY + 9 * MathUtil.sin(facing)) <= 8704
            && (params & 64) == 0) {
            animState2 = 111;
        } else {
            animState2 = 83;
        }
        if (evade()) return;
        if ((abilities & 4) != 0) {
            animState2 = 0;
            if ((params & 16) != 0) {
                if (side == 0) {
                    setMoveTarget(13440, 0);
                } else {
                    setMoveTarget(-13440, 0);
                }
            } else if (hasEnemy) {
                setTargetUnit(RaceScene.lastTargets[side]);
            } else {
                setTargetUnit(findOpenTarget(1100, 398, false, false));
            }
            // This value turns off the narrowed choices on the next think; see line 215.
            thinkCounter = 0x7FFFFF;
            return;
        }

        fontActionFlag = 2;
        if (RaceScene.nearestPieces[side] == this) {
            int dx = RaceScene.candidateData[side][0] - posX;
            int dy = RaceScene.candidateData[side][1] - posY;
            // The goal is passed as an offset from the current position, unlike the absolute
            // points passed with true flags elsewhere.
            setGoalPoint(dx, dy, false, false);
        } else {
            setGoalPoint(dirX, dirY, false, false);
        }
    }

    private final void chaseTarget() {
        if (RaceScene.focusUnits[side] == this) {
            setAction(0, true);
            return;
        }

        if (RaceScene.activeUnit == this) {
            setAction(13, true);
            return;
        }

        if (RaceScene.nearestPieces[side] != this) {
            if (RaceScene.activeSide == side) {
                setAction(16, true);
            } else {
                setAction(17, true);
            }
            return;
        }

        if (ShipPhysics.lockedObject != null && (ShipPhysics.lockedObject.flags & 1) != 0) {
            // While a locked object with flag bit 0 exists, the countdown is reset and nothing
            // else happens.
            thinkCounter = RaceScene.laneTables[side][8];
            return;
        }

        // lastActionTime is static and compared with GameCanvas.flags as a clock. The cooldown
        // from laneTables[side][9] is shared by all actors.
        if (RaceScene.alternateUnit != null && RaceScene.alternateUnit.side != side
            && lastActionTime + RaceScene.laneTables[side][9] > GameCanvas.flags) {
            return;
        }

        if ((abilities & 1) == 0) {
            animState2 = 0;
            fontActionFlag = 2;
            return;
        }

        Actor activeUnit = RaceScene.activeUnit;
        if (activeUnit == null || activeUnit.side == side || activeUnit.dead
            || (activeUnit.abilities & 2) == 0) {
            setAction(15, true);
            return;
        }

        // Here thinkCounter counts down; while it is nonzero, the intercept logic below may run.
        if (thinkCounter != 0) {
            thinkCounter--;

            int goalX = side == 0 ? -13440 : 13440;
            int diffX = activeUnit.posX - posX;
            int diffY = activeUnit.posY - posY;

            // This is positive when this actor lies on the goal side of the active unit. The goal
            // is (goalX, 0).
            if ((activeUnit.posX - goalX) * diffX + activeUnit.posY * diffY > 0) {
                int teamDot = activeUnit.dirX * diffX + activeUnit.dirY * diffY;
                // The active unit is moving away from this actor.
                if (teamDot > 0) {
                    if (speed > 1024) {
                        setGoalPoint(RaceScene.candidateData[side][0], RaceScene.candidateData[side][1], true, true);
                        animState2 = 83;
                        thinkCounter = RaceScene.laneTables[side][8];
                        return;
                    }
                    animState2 = 0;
                    return;
                }

                int scaledDist = MathUtil.magnitude(diffX, diffY) * activeUnit.speed >> 8;
                // If the unit heads almost straight at this actor, within a cone of angle 32, the
                // actor holds still.
                if (teamDot < -MathUtil.cos(32) * scaledDist) {
                    animState2 = 0;
                    return;
                }

                // The intercept point lies laneTables[side][7] units ahead of the active unit
                // along its facing.
                int clearX = MathUtil.cos(activeUnit.facing) * RaceScene.laneTables[side][7] >> 8;
                int clearY = MathUtil.sin(activeUnit.facing) * RaceScene.laneTables[side][7] >> 8;

                setGoalPoint(activeUnit.posX + clearX, activeUnit.posY + clearY, true, true);
                animState2 = 83;
                thinkCounter = RaceScene.laneTables[side][8];
                return;
            }
        }

        boolean shouldFlee;
        if (hasStamina(2)) {
            // True when there is no active unit or it has no energy left.
            boolean hasActiveUnit = RaceScene.activeUnit == null || RaceScene.activeUnit.energy <= 0;
            boolean wantHardFlee = (abilities & 4) != 0 || hasActiveUnit;
            shouldFlee = wantHardFlee && tryFlee(15);
        } else {
            shouldFlee = false;
        }
        if (shouldFlee) return;

        boolean shouldAttack = side != GameCanvas.activeSlot && !GameCanvas.aiDisabled
            && RaceScene.candidateData[1 - side][5] != 0
            && speed <= 540
            && ShipPhysics.posZ <= 72
            && lastActionTime + RaceScene.laneTables[side][11] <= GameCanvas.flags
            && hasStamina(2)
            && MathUtil.cos(facing) * dirX + MathUtil.sin(facing) * dirY >= 32 * speed;

        if (shouldAttack && tryAttackTarget(15)) return;

        if (holdPosition(13)) return;

        int targetGoalX = dirX;
        int targetGoalY = dirY;
        int dx = activeUnit.posX - posX;
        int dy = activeUnit.posY - posY;

        // The speed check also guards the division. With speed 512 the quotient is 100; it shifts
        // the goal sideways to the unit's heading, and the cross-product sign picks which side.
        if (activeUnit.dirX * dx + activeUnit.dirY * dy > 0 && activeUnit.speed != 0) {
            int quotient = 51200 / activeUnit.speed;

            if (activeUnit.dirX * dy < activeUnit.dirY * dx) {
                targetGoalX -= activeUnit.dirY * quotient >> 8;
                targetGoalY += activeUnit.dirX * quotient >> 8;
            } else {
                targetGoalX += activeUnit.dirY * quotient >> 8;
                targetGoalY -= activeUnit.dirX * quotient >> 8;
            }
        }
        setGoalPoint(targetGoalX, targetGoalY, false, false);
        animState2 = RaceScene.laneTables[side][6];
        updateMorale(-8);
    }

    private final void patrolLane() {
        if (RaceScene.focusUnits[side] == this) {
            setAction(2, true);
            return;
        }
        if (RaceScene.nearestPieces[side] == this) {
            setAction(15, true);
            return;
        }
        if (RaceScene.activeSide != side) {
            setAction(17, true);
            return;
        }
        if (followPath()) return;

        int row = RaceScene.gridOffsets[side];
        // The low 5 bits of slot are the column (0..31); the rest is the layer base, a multiple of
        // 32.
        int col = slot & 0x1F;
        int layerBase = slot & ~0x1F;

        int direction = lane == 0 ? -1 : 1;

        // A unit past its side's clamp limit is sent back next to the grid row.
        boolean needsCorrection = (side == 0 && posX > RaceScene.clampLimits[side])
            || (side == 1 && posX < RaceScene.clampLimits[side]);

        if (needsCorrection) {
            moveToSide(layerBase + row + direction, false);
            animState2 = 111;
            forceOn = 1;
            return;
        }

        // The two candidatePair units go to their chosenCells instead of patrolling.
        boolean isLastInLayer = (RaceScene.candidatePair[0] == this || RaceScene.candidatePair[1] == this);

        if (!isLastInLayer) {
            if ((flags & 0xC0) == 0 || RaceScene.activeUnit == null) {
                int gotoX;

                if ((flags & 4) != 0) {
                    gotoX = RaceScene.lanePositions[side][1];
                } else if ((flags & 16) != 0) {
                    gotoX = RaceScene.lanePositions[side][2];
                } else {
                    gotoX = targetX;
                }

                setGoalPoint(gotoX, targetY, true, true);

                int dist = MathUtil.distance(gotoX - posX, targetY - posY);
                // Within 1280 of the goal the unit switches to forceOn 9 and state 33.
                if (dist < 1280) {
                    forceOn = 9;
                    animState2 = 33;
                } else {
                    forceOn = 1;
                    animState2 = 83;
                }
            } else {
                if (this.slot == -1) return;

                int targetCell = this.slot;
                boolean swapRows = false;
                int direction2 = lane == 0 ? 1 : -1;

                if (col != row + direction) {
                    int endCell;
                    if (side == 0) {
                        endCell = layerBase + 32 - 1;
                    } else {
                        endCell = layerBase;
                    }

                    int boundX = RaceScene.hoverUnits[side] != null ? 12032 : 10624;

                    for (int checkCell = this.slot; endCell != checkCell; checkCell += direction2) {
                        // Column to X: 0 gives -14336, 16 gives 0 and 31 gives 13440.
                        int cellX = (checkCell & 31) * 896 - 14336;

                        if (checkCell != this.slot && RaceScene.occupancy[checkCell] <= 0
                            && (cellX <= boundX || side != 0)
                            && (cellX >= -boundX || side != 1)) {
                            short aheadHeight;
                            short behindHeight;
                            int aheadCol;
                            int limitCol;
                            if (side == 0) {
                                aheadHeight = RaceScene.frameShorts[checkCell];
                                behindHeight = RaceScene.frameShorts[this.slot];
                                aheadCol = checkCell & 31;
                                limitCol = row - 4;
                            } else {
                                aheadHeight = RaceScene.frameShorts[this.slot];
                                behindHeight = RaceScene.frameShorts[checkCell];
                                aheadCol = row + 4;
                                limitCol = checkCell & 31;
                            }

                            // Only a strictly higher cell that also passes the column limit is
                            // taken; the first match wins.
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
                // The shift binds after the sum, so the index is (lane + laneOffset) * 2 + 1. The
                // step of 32 keeps the same column in later layers, and checkEnd itself is never
                // tested.
                if (pathTable[(lane + laneOffset << 1) + 1] > 0) {
                    checkStart = col + 32;
                    checkEnd = col + 256;
                } else {
                    checkStart = col + 256;
                    checkEnd = col + 512 - 32;
                }

                for (int cellCheck = checkStart; cellCheck != checkEnd; cellCheck += 32) {
                    if (cellCheck == this.slot) continue;
                    if (RaceScene.occupancy[cellCheck] > 0) continue;
                    if (RaceScene.frameShorts[cellCheck] == RaceScene.frameShorts[targetCell]) continue;

                    boolean swapCond2 = (RaceScene.frameShorts[cellCheck] > RaceScene.frameShorts[targetCell]);
                    // Side 0 takes a higher frameShorts value and side 1 a lower one; equal values
                    // were skipped above.
                    if (!(swapCond2 ^ (side != 0))) continue;

                    targetCell = cellCheck;
                    swapRows = true;
                    break;
                }

                // forceOn is 1 while moving to a new cell and 4 when staying.
                if (targetCell != this.slot) {
                    moveToSide(targetCell, swapRows);
                    forceOn = 1;
                } else {
                    forceOn = 4;
                }

                if (RaceScene.hoverUnits[side] == null && (side != 0 || posX >= RaceScene.clampLimits[side] - 1280)
                    && (side != 1 || posX <= RaceScene.clampLimits[side] + 1280)) {
                    animState2 = 83;
                } else {
                    animState2 = 111;
                }
            }
        } else {
            int swapCell = RaceScene.candidatePair[0] == this ? RaceScene.chosenCells[0] : RaceScene.chosenCells[1];
            if (this.slot != swapCell) {
                moveToSide(swapCell, true);

                int cursorDist = MathUtil.distance(RaceScene.cursorX3 - posX, RaceScene.cursorY3 - posY);
                if (cursorDist < 1280 && RaceScene.hoverUnits[side] == null && RaceScene.focusPiece.animState2 != 111) {
                    animState2 = 83;
                } else {
                    animState2 = 111;
                }
                forceOn = 1;
            } else {
                animState2 = 33;
                forceOn = 4;
            }
        }
    }
}
