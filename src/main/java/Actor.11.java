public final class Actor {

    private static final int SPEED_SCALE = MathUtil.cos(36);
    public int side;
    public int slot;
    public int speed;
    public int angle;
    public byte[] stats = new byte[6];
    public byte mode;
    public static int nextId;
    public static int incrementMask;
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
    public boolean dead;
    private static final byte[][] frameData = new byte[2][];
    private static final int[][] cachedTable = new int[2][];
    private boolean clockwise;
    public int abilities;
    public static final int[] sortedIndices = new int[12];
    public int engineBoost;
    public SpriteAnimation animator;
    private static byte[] cosTable;
    public int action;
    public static Actor active;
    public int moodLevel;
    public static int direction;
    public static int sharedCounterB;
    private int forceOn;
    private int forceOff;
    private static int[] laneForceMasks = new int[2];
    private int animState2;
    private static int seed;
    private int targetX2;
    private int targetY;
    private boolean hasTarget2;
    private boolean arriving;
    private int bestDist;
    private int bumpX;
    private int bumpY;
    private int pushX;
    private int pushY;
    private int forceX;
    private int forceY;
    private static final int[][] laneVectors = new int[2][4];
    private static int crossingFlags;
    private static final int[] laneLimits = new int[2];
    private static int lapFlags;
    private static int boundFlags;

    public static final void applyPairForces(int side) {
        int base = (side == 0) ? 0 : 11;
        // Forces are accumulated with += below, so the 11 units of this side are cleared first.
        // Side 0 uses units 0 to 10 and side 1 uses units 11 to 21.
        for (int i = base + 11; i-- > base; ) {
            Actor a;
            (a = RaceScene.units[i]).forceX = 0;
            a.forceY = 0;
        }
        byte[] pairs = frameData[side];
        int[] dists = cachedTable[side];
        int i = pairs.length;
        while (i-- > 0) {
            // Each pair byte packs two unit indices, the low nibble for a and the high nibble for
            // b. dists[i] is the rest length for pairs[i].
            Actor a = RaceScene.units[base + (pairs[i] & 0xF)];
            Actor b = RaceScene.units[base + ((pairs[i] & 240) >> 4)];
            if (a.dead || b.dead) continue;
            int dx = b.posX - a.posX;
            int dy = b.posY - a.posY;
            int dist;
            // Dead units and coincident pairs have no direction and are skipped.
            if ((dist = MathUtil.distance(dx, dy)) == 0) continue;
            // spring towards the rest distance, damped by the relative velocity
            int dv = (b.velX - a.velX) * dx + (b.velY - a.velY) * dy;
            dv /= dist;
            // Spring plus damping, divided by dist once more so that multiplying by dx, dy below
            // gives a force along the pair's axis. For example, a rest length of 100 stretched to
            // 110 with no relative motion gives 192 * 10 / 110 = 17 per unit of dx.
            dv = (192 * (dist - dists[i]) + 32 * dv) / dist;
            int fx = dv * dx;
            int fy = dv * dy;
            a.forceX = a.forceX + fx;
            a.forceY = a.forceY + fy;
            // Equal and opposite forces, so each pair adds no net force.
            b.forceX = b.forceX - fx;
            b.forceY = b.forceY - fy;
        }
    }

    public static final void setLaneVector(int cx, int cy, int tx, int ty, int index) {
        if (index == 0) {
            // 2047 sets bits 0 to 10 and 4192256 sets bits 11 to 21, the same split of units as in
            // applyPairForces.
            crossingFlags |= 2047;
        } else {
            crossingFlags |= 4192256;
        }
        laneVectors[index][0] = cx;
        laneVectors[index][1] = cy;
        int dx = tx - cx;
        int dy = ty - cy;
        int d = MathUtil.distance(dx, dy);
        // The direction is stored as a unit vector times 256. The target must differ from the
        // origin, since d is a divisor.
        laneVectors[index][2] = (dx << 8) / d;
        laneVectors[index][3] = (dy << 8) / d;
    }

    public static final void setLaneLimit(int limit, int index) {
        if (index == 0) {
            lapFlags |= 2047;
        } else {
            lapFlags |= 4192256;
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
        // Velocity is rebuilt from scratch each tick. The previous value is kept only for the
        // acceleration limit at the end.
        velX = 0;
        velY = 0;
        int activeForces;
        // forceOff overrides both the unit's own forceOn and the lane mask for its side.
        if (((activeForces = (forceOn | laneForceMasks[side]) & ~forceOff)
                & FORCE_STEER) != 0
                && animState2 != 0) {
            int dx;
            int dy;
            if (hasTarget2) {
                dx = targetX2 - posX;
                dy = targetY - posY;
            } else {
                dx = targetX2;
                dy = targetY;
            }
            bestDist = MathUtil.distance(dx, dy);
            if (!hasTarget2) {
                if (bestDist != 0) {
                    int f;
                    f = (animState2 << 8) / bestDist;
                    velX += f * dx >> 8;
                    velY += f * dy >> 8;
                }
            } else if (!arriving) {
                // Without arrival the unit stops once it is within one step of the target, so it
                // does not overshoot.
                if (bestDist >= animState2) {
                    int f;
                    f = (animState2 << 8) / bestDist;
                    velX += f * dx >> 8;
                    velY += f * dy >> 8;
                }
            } else if (bestDist >= 33) {
                int f;
                int desiredDecel = 28 * bestDist;
                if (desiredDecel > animState2 * animState2) {
                    f = (animState2 << 8) / bestDist;
                } else {
                    int desiredSpeed = MathUtil.sqrt(desiredDecel);
                    f = (desiredSpeed << 8) / bestDist;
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
                // 5439488 is 21248 * 256, so a large pair force is scaled to a velocity of exactly
                // 83, the same value the >> 8 branch gives at 21248. The two branches meet without
                // a jump.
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
            // Cross product of the offset with the 256-scaled lane direction, which is the signed
            // distance from the lane line times 256. Only the positive side is pushed back.
            i = (offsetX * laneVectors[side][3]) - (offsetY * laneVectors[side][2]);
            borderHit = 0;
            if (i > 0) {
                velX -= i * laneVectors[side][3] >> 8;
                velY += i * laneVectors[side][2] >> 8;
                // Small overlaps are pushed back but not reported. The crossing bit is set only
                // past 128.
                if (i > 128) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                crossingFlags |= 1 << speed + slot;
            } else {
                crossingFlags &= ~(1 << speed + slot);
            }
        } else {
            crossingFlags &= ~(1 << speed + slot);
        }
        if ((activeForces & FORCE_LANE_LIMIT)
                != 0) {
            borderHit = 0;
            // The zero check keeps the division below defined. Inside the limit the push grows as
            // (limit - distance) / distance, scaled by 256.
            if (distance < laneLimits[side] && distance != 0) {
                shipVelRef = (laneLimits[side] - distance << 8) / distance;
                velX -= shipVelRef * targetX >> 8;
                velY -= shipVelRef * targetY2 >> 8;
                if (distance < laneLimits[side] - 128) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                lapFlags |= 1 << speed + slot;
            } else {
                lapFlags &= ~(1 << speed + slot);
            }
        } else {
            lapFlags &= ~(1 << speed + slot);
        }
        if ((activeForces & FORCE_BOUNDS)
                != 0) {
            borderHit = 0;
            // The bounds are ±13440 in x and ±8704 in y. The bit in boundFlags is set only 128
            // beyond them.
            if (posX < -13440) {
                velX = MathUtil.clampBelow(-13440 - posX, velX);
                if (posX < -13568) {
                    borderHit = 1;
                }
            } else if (posX > 13440) {
                velX = MathUtil.clampAbove(13440 - posX, velX);
                if (posX > 13568) {
                    borderHit = 1;
                }
            }
            if (posY < -8704) {
                velY = MathUtil.clampBelow(-8704 - posY, velY);
                if (posY < -8832) {
                    borderHit = 1;
                }
            } else if (posY > 8704) {
                velY = MathUtil.clampAbove(8704 - posY, velY);
                if (posY > 8832) {
                    borderHit = 1;
                }
            }
            if (borderHit == 1) {
                boundFlags |= 1 << speed + slot;
            } else {
                boundFlags &= ~(1 << speed + slot);
            }
        } else {
            boundFlags &= ~(1 << speed + slot);
        }
        if (!dampingEnabled) {
            shipVelRef = velX - prevVelX;
            i = velY - prevVelY;
            if ((lb = MathUtil.distance(shipVelRef, i)) > 14) {
                // Without drag, the velocity change per tick is limited to 14. A change of 70
                // gives remap (56 << 8) / 70 = 204, which removes about four fifths of it and
                // keeps about 14.
                int remap = (lb - 14 << 8) / lb;
                velX -= shipVelRef * remap >> 8;
                velY -= i * remap >> 8;
            }
        } else {
            // With drag, a quarter of the velocity is lost each tick. The shift truncates, so 7
            // becomes 6 and 3 stays 3.
            velX -= velX >> 2;
            velY -= velY >> 2;
        }
        speed2 = MathUtil.distance(velX, velY);
        if (speed2 != 0) {
            // Top speed grows with stats[4]. With stats[4] of 0 it is 138 * 49 >> 6 = 105; it is
            // then also limited by seed.
            if ((lb = 138 * (48 + (1 + stats[4])) >> 6) > speed2) {
                lb = speed2;
            }
            if (lb > seed) {
                lb = seed;
            }
            // The cap is scaled by (768 + engineBoost / 256) / 1024. With no boost this is three
            // quarters, e.g. 105 becomes 78.
            int speed2 = lb * (768 + (engineBoost >> 8)) >> 10;
            // The divisor is still the field, the uncapped speed measured just above, and it is
            // non-zero here. The field is overwritten only after the rescale, so this order must
            // stay.
            int remap = (speed2 << 8) / this.speed2;
            velX = velX * remap >> 8;
            velY = velY * remap >> 8;
            this.speed2 = speed2;
        }
        if (this.speed2 > 83) {
            // Fast movement drains morale by 20 per tick and slow movement restores 4.
            updateMorale(-20);
        } else if (this.speed2 < 33) {
            updateMorale(4);
        }
        // A stopped unit only picks an idle sequence and returns. Position is not integrated.
        if (this.speed2 == 0) {
            if (action == 5 || action == 25) {
                animator.setSequence(22, 0);
                animator.setDelay(0, true);
            } else if (action == 35 || action == 10) {
                animator.setSequence(47, 0);
                animator.setDelay(0, true);
            } else if (action == 37) {
                boolean activeSide;
                if (RaceScene.activeState == 16) {
                    activeSide = (side == (RaceScene.frameCounter & 3))
                            ? true : false;
                } else {
                    activeSide = ((RaceScene.cameraShift == 4
                            || RaceScene.cameraShift == 5)
                            ? (side == RaceScene.activeSide
                            && (RaceScene.flags & 12) != 0)
                            : (side == 0) ^ ((RaceScene.flags & 4) != 0))
                            ? true : false;
                }
                boolean animActive = true;
                if (activeSide) {
                    // Sequence 40 is left running and the method returns without calling
                    // keepFacing.
                    if (animator.dataOffset >> 1 == 40) {
                        return;
                    }
                    if (animator.dataOffset >> 1 != 39) {
                        animActive = animator.setSequence(39, 0);
                        animator.setDelay(1, true);
                    }
                } else if (animator.dataOffset >> 1 != 45 && animator.dataOffset >> 1 != 46) {
                    if (RaceScene.activeState == 16 && MathUtil.randomInt(0, 2) == 0) {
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
                ShipPhysics.lockedObject = this;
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
        // backward or sideways relative to angle2.
        int dot = MathUtil.cos(angle2) * velX + MathUtil.sin(angle2) * velY;
        int threshold = SPEED_SCALE * this.speed2;
        int sequence;
        int delay;
        boolean selectSequence = true;
        if (dot >= threshold) {
            if ((flags & 1) != 0) {
                if (RaceScene.activeState == 15 || RaceScene.activeState == 14) {
                    sequence = 5;
                    delay = 1;
                    selectSequence = true;
                } else if (action == 10 || action == 35) {
                    sequence = 53;
                    delay = 1;
                    selectSequence = true;
                } else if ((animator.dataOffset >> 1 != 3 && this.speed2 >= 37) || (animator.dataOffset >> 1 == 3 && this.speed2 >= 28)) {
                    sequence = 3;
                    delay = 1;
                    selectSequence = true;
                } else if ((animator.dataOffset >> 1 != 2 && this.speed2 >= 15) || animator.dataOffset >> 1 == 2) {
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
            } else if (action == 37 && (side == (RaceScene.frameCounter & 3)
                    || ((side == 0) ^ ((RaceScene.flags & 4) != 0)))) {
                if (moodLevel == 1 && bestDist < 1280 && (active == null || active == this || active.forceOff == -1)) {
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
                    if (moodLevel != 5) {
                        sequence = 41;
                        delay = 1;
                    } else {
                        sequence = 43;
                        delay = 1;
                    }
                    faceTowards(velX, velY);
                    selectSequence = false;
                }
            } else if ((animator.dataOffset >> 1 != 4 && this.speed2 >= 93) || (animator.dataOffset >> 1 == 4 && this.speed2 >= 77)) {
                sequence = 4;
                delay = 1;
                faceTowards(velX, velY);
                selectSequence = true;
            } else if ((animator.dataOffset >> 1 != 3 && this.speed2 >= 37) || (animator.dataOffset >> 1 == 3 && this.speed2 >= 28)) {
                sequence = 3;
                delay = 1;
                faceTowards(velX, velY);
                selectSequence = true;
            } else if ((animator.dataOffset >> 1 != 2 && this.speed2 >= 15) || animator.dataOffset >> 1 == 2) {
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
                if (this.speed2 >= 97) {
                    // These playAction branches return before posX and posY are advanced, so the
                    // unit does not move this tick.
                    playAction(38, 0, action);
                    return;
                }
                if (dampingEnabled) {
                    playAction(38, 1, action);
                    return;
                }
                if (this.speed2 >= 72) {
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
            if (this.speed2 >= 97 || dampingEnabled && this.speed2 >= 72) {
                // The sign of the cross product of heading and velocity chooses between the two
                // sideways variants.
                if (MathUtil.cos(angle2) * velY > MathUtil.sin(angle2) * velX) {
                    playAction(38, 2, action);
                    return;
                }
                playAction(38, 3, action);
                return;
            }
            if (this.speed2 < 72 && !dampingEnabled) {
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
        // The animator is touched only when the sequence or delay differs. If sequence 2 cannot be
        // set, sequence 3 is used instead.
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
}
