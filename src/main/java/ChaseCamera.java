/*
 * Simulates one ball in fixed-point arithmetic where 256 stands for 1.0, and draws it. followCar
 * launches it from a car's kick vector, stallCar deadens it or lets the car hold it, and
 * stepPhysics advances it one step per call through walls, the end frames (via resolveSides and
 * bounceOffBarriers), car collisions, gravity, drag, spin and ground bounces. adjustOffsets turns
 * player input into the spin that stepPhysics applies in flight, while sampleCurve and
 * searchDistance predict later positions from a per-frame cache of flight segments. All state is
 * shared static fields: initialize must run before the other methods because it allocates
 * pathCache and renderer, and release drops them again.
 */
import javax.microedition.lcdui.Image;

public final class ChaseCamera {
    /**
     * Number of equal slices the stripe sprite sheet is cut into; with 4 slices the width below is
     * 20 / 4 = 5 pixels, and drawStripes picks one slice by height.
     */
    private static int STRIPE_SLICES = 4;
    private static int STRIPE_WIDTH = 20 / STRIPE_SLICES;
    public static int posX;
    public static int posY;
    public static int posZ;
    public static int sectorId;
    /**
     * Scratch position: stepPhysics builds the next position here before committing it to
     * posX/posY/posZ, and sampleCurve leaves its predicted position here.
     */
    public static int targetX;
    public static int targetY;
    public static int targetZ;
    /**
     * Slot 0 holds the frame counter the cache was built on; then come ten-int flight segments,
     * then a -1 marker followed by a rolling record of x, y, vx, vy and horizontal speed.
     */
    private static int[] pathCache;
    /**
     * Displacement added to the position on each stepPhysics call, in world units per step.
     */
    public static int velX;
    public static int velY;
    public static int velZ;
    /**
     * Car the ball is stuck to; while it is set and not down, stepPhysics leaves the ball in place
     * and sampleCurve predicts no movement.
     */
    public static Car holder;
    /**
     * Region flags from classifyRegion or stepPhysics: 1 or 2 beyond the side lines, 4 or 8 inside
     * the box at either end, 80, 96, 144 or 160 beyond an end line outside that box.
     */
    public static int cameraMode;
    /**
     * Spin terms used by the in-flight step of stepPhysics; lateralOffset turns the horizontal
     * velocity and liftOffset shortens velZ, both scaled by speed.
     */
    private static int lateralOffset;
    private static int liftOffset;
    /**
     * Countdown driving adjustOffsets: positive values allow input, and -5 or below clears the
     * spin (set on ground contact).
     */
    private static int recoverTimer;
    /**
     * Quadrant of the kick velocity chosen in followCar (1, 2, 4 or 8), which sets the sign
     * adjustOffsets gives to the stick axes.
     */
    private static int cameraStyle;
    /**
     * Bounds for lateralOffset and a cap for liftOffset, derived in followCar from the kicker's
     * stats[1].
     */
    private static int minLateral;
    private static int maxLateral;
    private static int maxLift;
    /**
     * Raised by any barrier bounce inside a resolveSides pass so the pass is repeated on the
     * reflected path.
     */
    private static boolean onTrial;
    /**
     * Kept across initialize calls and loaded only when null, so it is reloaded only after
     * release.
     */
    private static byte[] textureBytes;
    private static short[] textureIndex;
    public static Image backgroundImage;
    public static byte[] backgroundData;
    private static Image spriteSheet;
    public static Renderer renderer;

    /**
     * Resets the ball to the centre at rest height and loads its images and renderer; the loads
     * sit between openPack and closePack.
     */
    public static final void initialize() {
        posX = 0;
        posY = 0;
        // 36 is the height of a ball resting on the ground, used as the floor throughout.
        posZ = 36;
        cameraMode = 0;
        velX = velY = velZ = 0;
        holder = null;
        // 60 ints leave room for up to five flight segments plus the six-int rolling record; see
        // sampleCurve.
        pathCache = new int[60];
        sectorId = GameState.sectorIdAt(posX, posY);
        GameState.initSector(sectorId, (short) 32);
        GameScreen.openPack("/u");
        backgroundImage = GameState.makeImage(0, 135);
        backgroundData = GameState.makeBytes(150, 32);
        if (textureBytes == null) {
            textureBytes = GameState.makeBytes(182, 20);
            textureIndex = GameState.makeShorts(202, 4);
        }
        spriteSheet = GameScreen.loadImage(206, 96);
        GameScreen.closePack();
        // The renderer's frame 0 shows the background image and data just loaded.
        renderer = new Renderer(1, textureBytes, textureIndex);
        renderer.images[0] = backgroundImage;
        renderer.frameData[0] = backgroundData;
        renderer.selectFrame(0, true);
        renderer.setState(0, 1);
    }

    /**
     * Drops every loaded resource and the cache; initialize must run again before any other
     * method.
     */
    public static final void release() {
        holder = null;
        pathCache = null;
        textureBytes = null;
        textureIndex = null;
        spriteSheet = null;
        renderer = null;
        backgroundImage = null;
        backgroundData = null;
    }

    /**
     * Places the ball, stops it and recomputes its region; clear also forgets who holds or last
     * touched it.
     */
    public static final void reposition(int x, int y, int z, boolean clear) {
        holder = null;
        posX = x;
        posY = y;
        posZ = z;
        velX = velY = velZ = 0;
        cameraMode = classifyRegion(posX, posY, posZ, false);
        if (clear) {
            GameState.ballHolder = null;
            GameState.lastToucher = null;
            GameState.ballLoose = false;
        }
    }

    /**
     * Kicks the ball with the car's kick vector, unless another car holds it with flag bit 0 set.
     */
    public static final void followCar(Car car) {
        if ((holder == null) || (holder == car)
                || ((holder.flags & 1) == 0)) {
            velX = car.kickX;
            velY = car.kickY;
            velZ = car.kickZ;
            lateralOffset = 0;
            liftOffset = 0;
            // Only the player's kick below height 328 arms aftertouch: the velocity quadrant picks
            // cameraStyle, e.g. vx >= 0 and vy < 0 gives 8.
            if ((car == GameState.playerCar) && (posZ <= 327)) {
                if (velX >= 0) {
                    if (velY >= 0) {
                        cameraStyle = 1;
                    } else {
                        cameraStyle = 8;
                    }
                } else {
                    if (velY >= 0) {
                        cameraStyle = 2;
                    } else {
                        cameraStyle = 4;
                    }
                }

                // Spin strength is stats[1] - 4 clamped to 0..8; e.g. stats[1] = 10 gives spin 6,
                // so the wide side allows 24 >> 3 = 3, the narrow side -6 >> 3 = -1, and maxLift
                // is 42 >> 3 = 5.
                int spin = MathUtil.min(8, MathUtil.max(0, car.stats[1] - 4));
                // == binds tighter than ^, so the control mode test is inverted when the pitch is
                // flipped, swapping which side gets the wider bound.
                if (car.controls.mode == 0 ^ GameState.flipped) {
                    minLateral = -spin >> 3;
                    maxLateral = spin << 2 >> 3;
                } else {
                    minLateral = -(spin << 2) >> 3;
                    maxLateral = spin >> 3;
                }
                maxLift = (spin * 7) >> 3;
                // recoverTimer 7 gives adjustOffsets seven calls that read input; 0 leaves none.
                recoverTimer = 7;
            } else {
                recoverTimer = 0;
            }
            // This magnitude is taken before the cap and deviation below, and the later thresholds
            // and shot test use it.
            int speed = MathUtil.magnitude(velX, velY, velZ);
            if (speed != 0) {
                holder = null;
                // Limit is 16 * (49 + stats[3]); e.g. stats[3] = 0 gives 784, and a speed of 1000
                // is scaled by 784 * 256 / 1000 = 200, i.e. 200/256 of each component.
                int speedLimit = 1024 * (49 + car.stats[3]) >> 6;
                if (speed > speedLimit) {
                    int scale = (speedLimit << 8) / speed;
                    velX = (velX * scale) >> 8;
                    velY = (velY * scale) >> 8;
                    velZ = (velZ * scale) >> 8;
                }
                // random sideways deviation, narrower for a better stat
                int spread = 16 - car.stats[1];
                int deviation = MathUtil.random((spread << 1) + 1) - spread;
                // Above 711 the deviation is tripled; above 512, or when the ball is higher than
                // 148, it is doubled.
                if (speed > 711) {
                    deviation *= 3;
                } else if ((speed > 512) || (posZ > 148)) {
                    deviation <<= 1;
                }
                // The deviation is applied along (kickY, -kickX), perpendicular to the kick, so it
                // bends the direction rather than changing speed much.
                velX += (car.kickY * deviation) >> 7;
                velY -= (car.kickX * deviation) >> 7;
            }
            GameState.registerTouch(car);
            GameState.lastToucher = car;
            // Tutorial hook: fires event 0 once, guarded by tutorialFlag, when the player's team
            // car in state 38 uses the sub-state the current tutorial step asks for.
            if ((((16 == GameScreen.gameMode) && (38 == car.state))
                    && ((GameScreen.playerTeam == car.team)
                            && (((8 == GameState.tutorialStep)
                                    && (23 == car.subState))
                                    || ((10 == GameState.tutorialStep)
                                            && ((24 <= car.subState)
                                                    && (car.subState <= 26))))))
                    && (0 == GameState.tutorialFlag)) {
                GameState.tutorialFlag = 1;
                EventHandler.trigger(0, false);
            }
            GameState.ballLoose = false;
            GameState.afterTouch(car);
            // Zeroing slot 0 makes the next sampleCurve call rebuild the path for the new
            // velocity.
            pathCache[0] = 0;
            // Hard shots (pre-cap speed of 512 or more) from beyond x 4480 toward the far end are
            // counted; a car nearer its own half returns here without counting.
            if ((GameState.phase != 14) && (GameState.phase != 15) && (speed >= 512)) {
                int lineX;
                if (car.team == 0) {
                    if (car.x < 4480) {
                        return;
                    }
                    lineX = 13440;
                } else {
                    if (car.x > -4480) {
                        return;
                    }
                    lineX = -13440;
                }
                // A shot counts when the ray along the velocity crosses the end line between y
                // -5161 and 5161, and counts again at index 6 + team if the predicted path reaches
                // a 4 or 8 region.
                if (MathUtil.rayHitsSegment(lineX, -5161, lineX, 5161, posX, posY, velX, velY)) {
                    ++GameState.shotStats[3 + car.team];
                    if ((searchDistance(18) & 0xC) != 0) {
                        ++GameState.shotStats[6 + car.team];
                    }
                }
            }
        }
    }

    /**
     * Only a car with flag bit 0 can stop the ball, and only while matchFlags bits 4 and 5 are
     * clear.
     */
    public static final void stallCar(Car car) {
        if (((car.flags & 1) != 0) && ((GameState.matchFlags & 0x30) == 0)) {
            int speed = MathUtil.magnitude(velX, velY, velZ);
            // Below 654 the car takes the ball: holder is set and all motion stops.
            if (speed < 654) {
                holder = car;
                velX = 0;
                velY = 0;
                velZ = 0;
            } else {
                // At 711 or more the ball keeps 192/256 of its speed and its elevation rises by
                // 16; slower, both shift: at speed 654, r1 = 16 - (57 * -18396 >> 16) = 32 and r2
                // = 192 - (57 * 287 >> 8) = 129.
                int r1 = 16;
                int r2 = 192;
                if (speed < 711) {
                    r1 -= ((711 - speed) * -18396) >> 16;
                    r2 -= ((711 - speed) * 287) >> 8;
                }
                // asin of velZ / speed gives the current elevation, raised by r1 before the
                // vertical part is rebuilt from newSpeed.
                final int angle = r1 + (MathUtil.asin((velZ << 8) / speed));
                int newSpeed;
                velZ = (((newSpeed = (speed * r2) >> 8) * (MathUtil.sin(angle))) >> 8);
                // The horizontal part is rescaled by its own length (at least 1: a ball moving
                // straight up or down has none) so the new vector's length is newSpeed while velZ
                // keeps its new value.
                int horizontal = (MathUtil.sqrt(newSpeed * newSpeed - velZ * velZ)) << 8;
                velX = ((horizontal /= MathUtil.max(1, MathUtil.distance(velX, velY))) * velX) >> 8;
                velY = (horizontal * velY) >> 8;
            }
            GameState.registerTouch(car);
            GameState.ballLoose = false;
            GameState.afterTouch(car);
        }
    }

    // region flags for a point; inFlight uses the larger bounds of a ball in the air
    private static final int classifyRegion(int x, final int y, final int z, final boolean inFlight) {
        // The side lines are tested first, so a point past y ±8704 reports 1 or 2 whatever its x.
        if (y > 8704) {
            return 1;
        }
        if (y < -8704) {
            return 2;
        }
        int mirrored;
        // The negative end is mirrored onto the positive one so one set of bounds serves both;
        // mirrored points report 4, 80 or 144 instead of 8, 96 or 160.
        if (x >= 13466) {
            mirrored = 0;
        } else {
            if (x > -13466) {
                return 0;
            }
            x = -x;
            mirrored = 1;
        }
        int heightLimit;
        int halfWidth;
        // In flight the box grows by 256 in height and half-width, 881 and 1349 against 625 and
        // 1093.
        if (inFlight) {
            heightLimit = 881;
            halfWidth = 1349;
        } else {
            heightLimit = 625;
            halfWidth = 1093;
        }
        if ((z < heightLimit) && (x < 14040) && (y > -halfWidth) && (y < halfWidth)) {
            if (mirrored != 0) {
                return 4; // 0100
            }
            return 8; // 1000
        } else {
            if (y > 0) {
                if (mirrored != 0) {
                    return 80; // 0101 0000
                }
                return 96; // 0110 0000
            }
            if (mirrored != 0) {
                return 144; // 1001 0000
            }
            return 160; // 1010 0000
        }
    }

    // position after the given number of steps, computed from cached flight segments
    public static final int sampleCurve(final int step) {
        // Step 0 or less, or a held ball, returns the current position and cameraMode.
        if ((step >= 1) && (holder == null)) {
            // The path is rebuilt at most once per frame; later calls in the same frame only
            // evaluate it.
            if (pathCache[0] != GameScreen.frameCounter) {
                pathCache[0] = GameScreen.frameCounter;
                int index = 1;
                int vx = velX;
                int vy = velY;
                int vz = velZ;
                // Segments start one step ahead, so step 1 evaluates to posX + velX.
                int px = posX + vx;
                int py = posY + vy;
                int pz = posZ + vz;
                // A start at or below the floor is bounced first: vz becomes -vz * 135 / 256, e.g.
                // -100 becomes 52.
                if (pz <= 36) {
                    pz = 36;
                    vz = -(vz * 135) >> 8;
                }
                // A ball on the floor with upward speed under 32 skips the flight loop and goes
                // straight to rolling.
                if ((pz > 36) || (vz >= 32)) {
                    int speed;
                    int dragX;
                    int dragY;
                    int dragZ;
                    // Drag of 20 acts against the velocity, and gravity 32 is added to the
                    // vertical deceleration.
                    if ((speed = MathUtil.approxMagnitude(vx, vy, vz)) != 0) {
                        dragX = (vx * 20) / speed;
                        dragY = (vy * 20) / speed;
                        dragZ = ((vz * 20) / speed) + 32;
                    } else {
                        dragX = 0;
                        dragY = 0;
                        dragZ = 32;
                    }
                    // Solves z - 36 + vz t - dragZ t^2 / 2 = 0 for the landing time t = (vz +
                    // root) / dragZ, kept in 8.8 fixed point; root is the vertical speed at
                    // landing.
                    int root = MathUtil.sqrt(vz * vz + ((dragZ * (pz - 36)) << 1));
                    int duration = ((vz + root) << 8) / dragZ;
                    // Stopping 16 short of the end leaves room for the six-int rolling record
                    // after the last segment, capping the loop at five segments.
                    final int limit = pathCache.length - 16;
                    // each segment: duration, position, velocity, deceleration
                    while (index < limit) {
                        pathCache[index++] = duration;
                        pathCache[index++] = px;
                        pathCache[index++] = py;
                        pathCache[index++] = pz;
                        pathCache[index++] = vx;
                        pathCache[index++] = vy;
                        pathCache[index++] = vz;
                        pathCache[index++] = dragX;
                        pathCache[index++] = dragY;
                        pathCache[index++] = dragZ;
                        // Horizontal position advances by v t - drag t^2 / 2 and velocity by -drag
                        // t, with t in 8.8.
                        int squared = (duration * duration) >> 8;
                        px += ((vx * duration) >> 8) - ((dragX * squared) >> 9);
                        py += ((vy * duration) >> 8) - ((dragY * squared) >> 9);
                        vx -= (dragX * duration) >> 8;
                        vy -= (dragY * duration) >> 8;
                        // After a first segment that began in the air, the bounce speed is 135/256
                        // of the landing speed and the hop time is 2 vz / dragZ; later hops scale
                        // vz and duration by the same 135/256.
                        if (pz > 36) {
                            pz = 36;
                            vz = (root * 135) >> 8;
                            duration = (vz << 9) / dragZ;
                        } else {
                            vz = (vz * 135) >> 8;
                            duration = (duration * 135) >> 8;
                        }
                        // Hops slower than 32 end the flight phase; the ball then rolls.
                        if (vz < 32) {
                            break;
                        }
                        speed = MathUtil.approxMagnitude(vx, vy, vz);
                        dragX = (vx * 20) / speed;
                        dragY = (vy * 20) / speed;
                        dragZ = ((vz * 20) / speed) + 32;
                    }
                }
                // -1 marks the end of the segments and starts the rolling record read after the
                // lookup loop.
                pathCache[index++] = -1;
                pathCache[index++] = px;
                pathCache[index++] = py;
                pathCache[index++] = vx;
                pathCache[index++] = vy;
                // Horizontal speed, used to decide how far the ball rolls before friction stops
                // it.
                pathCache[index] = MathUtil.distance(vx, vy);
            }
            // The step is turned into 8.8 time measured from the first segment's start.
            int progress = (step - 1) << 8;
            int i;
            int duration;
            // Segments are walked in order, subtracting each duration until the time falls inside
            // one.
            for (i = 1; (duration = pathCache[i]) != -1; i += 10) {
                if (progress <= duration) {
                    targetX = pathCache[++i];
                    targetY = pathCache[++i];
                    targetZ = pathCache[++i];
                    int dx = pathCache[++i];
                    int dy = pathCache[++i];
                    int dz = pathCache[++i];
                    int dragX = pathCache[++i];
                    int dragY = pathCache[++i];
                    int dragZ = pathCache[++i];
                    // Same motion law as the build loop, now also for z with its combined gravity
                    // and drag.
                    int squared = (progress * progress) >> 8;
                    targetX += ((dx * progress) >> 8) - ((dragX * squared) >> 9);
                    targetY += ((dy * progress) >> 8) - ((dragY * squared) >> 9);
                    targetZ += ((dz * progress) >> 8) - ((dragZ * squared) >> 9);
                    return classifyRegion(targetX, targetY, targetZ, true);
                }
                progress -= duration;
            }
            // rolling along the ground after the last bounce
            targetX = pathCache[++i];
            targetY = pathCache[++i];
            int dx = pathCache[++i];
            int dy = pathCache[++i];
            int ahead = pathCache[++i];
            if (ahead != 0) {
                // Ground friction removes 34 per step, so the ball stops after ahead / 34 steps;
                // until then it moves v t - (v / |v|) * 17 t^2.
                final int quarterFwd = ((progress * 34) >> 8);
                if (quarterFwd < ahead) {
                    int moveX = (dx * progress) >> 8;
                    int moveY = (dy * progress) >> 8;
                    int halfFwd = quarterFwd >> 1;
                    targetX += moveX - (moveX * halfFwd) / ahead;
                    targetY += moveY - (moveY * halfFwd) / ahead;
                } else {
                    // Once stopped it has travelled |v|^2 / 68 along its direction; e.g. dx = 100,
                    // dy = 0 gives 100 * 100 / 68 = 147.
                    targetX += (dx * ahead) / 68;
                    targetY += (dy * ahead) / 68;
                }
            }
            targetZ = 36;
            return classifyRegion(targetX, targetY, targetZ, true);
        } else {
            targetX = posX;
            targetY = posY;
            targetZ = posZ;
            return cameraMode;
        }
    }

    // binary search over the first 18 steps for the step where the path enters a goal
    public static final int searchDistance(final int step) {
        int first;
        // Returns at once when the step-18 sample has none of bits 0, 1, 6 and 7, which covers
        // regions 0, 4 and 8.
        if (((first = sampleCurve(18)) & 0xC3) == 0) {
            return first;
        }
        int low = 0;
        int high = 18;
        int mid;
        int region;
        // Bisects between step 0 and 18 while the sample lacks the box bits 4 and 8: a nonzero
        // region moves the upper bound down, 0 moves the lower bound up, and a collapsed interval
        // gives back the step-18 result.
        while (((region = sampleCurve((mid = (low + high) >> 1))) & 0xC) == 0) {
            if (low == mid) {
                return first;
            }
            if (region != 0) {
                high = mid;
            } else {
                low = mid;
            }
        }
        return region;
    }

    /**
     * Advances the ball one step; the order matters because each stage corrects targetX/Y/Z before
     * the next reads it, and only the last lines commit it.
     */
    public static final void stepPhysics() {
        // A held ball stays with a standing holder and becomes free once the holder is down.
        if (holder != null) {
            if (!holder.isDown) {
                GameState.ballHolder = holder;
                GameState.ballLoose = false;
                cameraMode = classifyRegion(posX, posY, posZ, false);
                return;
            }
            holder = null;
        }
        targetX = posX + velX;
        targetY = posY + velY;
        targetZ = posZ + velZ;
        // Between the side lines the region is 0; beyond -8704 it is 2 and beyond 8704 it is 1.
        if ((targetY <= 8704) && (posY <= 8704)) {
            if ((targetY >= -8704) && (posY >= -8704)) {
                cameraMode = 0;
            } else {
                // The ball rebounds off the y = -9900 wall only when its y-z path crosses the wall
                // below height 286 and its x-y path crosses a stretch whose x range depends on
                // gameMode and stadium.
                if (MathUtil.segmentsCross(-9900, -256, -9900, 286, posY, posZ, targetY, targetZ)
                        && (((GameScreen.gameMode != 2048)
                        && MathUtil.segmentsCross(-13320, -9900, 13630, -9900, posX, posY, targetX, targetY))
                        || ((GameScreen.stadium == 4)
                        && MathUtil.segmentsCross(-11600, -9900, 11580, -9900, posX, posY, targetX, targetY))
                        || ((GameScreen.stadium == 5)
                        && MathUtil.segmentsCross(-12430, -9900, 12750, -9900, posX, posY, targetX, targetY)))) {
                    // Reflects about y = -9900 (2 * -9900 = -19800) and halves velY with its sign
                    // flipped.
                    targetY = -19800 - targetY;
                    velY = -(velY << 7) >> 8;
                }
                cameraMode = 2;
            }
        } else {
            if (targetY > 11630) {
                if ((targetY <= 14037) && (MathUtil.abs(targetX) <= 2114)) {
                    if (targetX <= 0) {
                        posX = -posX;
                        targetX = -targetX;
                        velX = -velX;
                        posX = -posX;
                        targetX = -targetX;
                        velX = -velX;
                    }
                } else {
                    // Outside the opening past y 11630 the ball is stopped; gravity and the ground
                    // step below turn velZ 32 into 0, e.g. -(32 * 135) >> 8 = -17, which is under
                    // 32.
                    velX = 0;
                    velY = 0;
                    velZ = 32;
                }
            }
            cameraMode = 1;
        }
        // Only a point past x ±13404 needs the end-frame tests; the negative end runs mirrored
        // through resolveSides(true) and is unmirrored after.
        if ((targetX <= 13404) && (posX <= 13404)) {
            if ((targetX < -13404) || (posX < -13404)) {
                // the other end is handled as a mirror image
                posX = -posX;
                targetX = -targetX;
                velX = -velX;
                cameraMode |= resolveSides(true);
                posX = -posX;
                targetX = -targetX;
                velX = -velX;
            }
        } else {
            cameraMode |= resolveSides(false);
        }
        // Car collisions are only checked while the ball is low enough, at or below 505 at either
        // end of the step.
        if ((posZ <= 505) || (targetZ <= 505)) {
            int i = GameState.cars.length;
            while (--i >= 0) {
                final Car currCar = GameState.cars[i];
                // A car that both last touched and holds the ball is skipped, as is any car that
                // is down.
                if (((GameState.lastToucher != currCar) || (GameState.ballHolder != currCar))
                        && !currCar.isDown) {
                    int relX = posX - (currCar.x - currCar.dx);
                    int relY = posY - (currCar.y - currCar.dy);
                    int relVelX = velX - currCar.dx;
                    int relVelY = velY - currCar.dy;
                    // Positions are relative to the car's previous position; a positive dot
                    // product means the ball is moving away, so no contact.
                    long approach = ((relX * relVelX) + (relY * relVelY)) >> 8;
                    if (approach <= 0L) {
                        // Squared distance minus 160^2; zero or less means the ball already
                        // overlaps the car's 160-unit radius.
                        final long gap = ((relX * relX) + (relY * relY) - 25600) >> 8;
                        int hitZ;
                        int fraction;
                        if (gap <= 0L) {
                            fraction = 0;
                            hitZ = targetZ;
                        } else {
                            final long relSpeed = ((relVelX * relVelX) + (relVelY * relVelY)) >> 8;
                            if (relSpeed == 0L) {
                                continue;
                            }
                            final long discriminant = (approach * approach) - (relSpeed * gap);
                            if (discriminant < 0L) {
                                continue;
                            }
                            // Earliest root of |rel + t relVel| = 160; entry above relSpeed means
                            // t > 1, so contact falls outside this step.
                            final long entry = -approach - MathUtil.sqrtLong(discriminant);
                            if (entry > relSpeed) {
                                continue;
                            }
                            // fraction is the contact time in 8.8, and the height at contact is
                            // interpolated with it.
                            fraction = (int) ((entry << 8) / relSpeed);
                            hitZ = posZ + ((fraction * velZ) >> 8);
                        }
                        if (hitZ <= 505) {
                            GameState.registerBlock(currCar);
                            // Below 148, or with statusFlags bit 3 set, the car only registers the
                            // block and the ball passes.
                            if ((hitZ > 148) && ((currCar.statusFlags & 0x8) == 0)) {
                                int bounce;
                                // Positive dot product with the car's facing means a hit on the
                                // front.
                                if ((relX * MathUtil.cos(currCar.angle) + relY * MathUtil.sin(currCar.angle)) >= 0) {
                                    // Front hits pass through above 416, and also for a flagged
                                    // car inside either penalty zone when the last toucher is
                                    // absent or on the other team.
                                    if ((hitZ > 416) || (((currCar.flags & 1) != 0)
                                            && ((GameState.lastToucher == null) || (GameState.lastToucher.team != currCar.team))
                                            && (currCar.y < 3753) && (currCar.y > -3753)
                                            && ((currCar.x > 10624) || (currCar.x < -10624)))) {
                                        continue;
                                    }
                                    // A front hit keeps 20/256 of the speed and may trigger action
                                    // 38 when the relative speed is 227 or more; a hit from behind
                                    // keeps 80/256.
                                    bounce = 20;
                                    if (MathUtil.hypot(relVelX, relVelY) >= 227) {
                                        currCar.setAction(38, 22, currCar.state);
                                    }
                                } else {
                                    bounce = 80;
                                }
                                if (gap <= 0L) {
                                    int dist = MathUtil.hypot(relX, relY);
                                    if (dist != 0) {
                                        // An overlapping ball is pushed out to 160 from the car:
                                        // scale = 160 * 256 / dist, e.g. dist 80 gives 512,
                                        // doubling rel to 160.
                                        int scale = 40960 / dist;
                                        targetX = currCar.x + ((relX * scale) >> 8);
                                        targetY = currCar.y + ((relY * scale) >> 8);
                                    } else {
                                        targetX = currCar.x + ((160 * MathUtil.cos(currCar.angle)) >> 8);
                                        targetY = currCar.y + ((160 * MathUtil.sin(currCar.angle)) >> 8);
                                    }
                                } else {
                                    targetX = posX + ((fraction * velX) >> 8);
                                    targetY = posY + ((fraction * velY) >> 8);
                                    targetZ = hitZ;
                                }
                                // Horizontal velocity is reversed and scaled; velZ is only scaled
                                // when rising, so a falling ball keeps falling.
                                velX = -(velX * bounce) >> 8;
                                velY = -(velY * bounce) >> 8;
                                if (velZ > 0) {
                                    velZ = (velZ * bounce) >> 8;
                                }
                                GameState.registerTouch(currCar);
                                GameState.ballLoose = false;
                                // A car without flag bit 0 clears lastToucher after the touch.
                                if ((currCar.flags & 1) == 0) {
                                    GameState.lastToucher = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Airborne step: gravity removes 32 from velZ, then drag removes 20 from the speed along
        // the velocity.
        if (targetZ > 36) {
            velZ -= 32;
            int speed = MathUtil.approxMagnitude(velX, velY, velZ);
            if (speed > 20) {
                velX = velX - ((velX * 20) / speed);
                velY = velY - ((velY * 20) / speed);
                velZ = velZ - ((velZ * 20) / speed);
                speed -= 20;
                final int oldVelX = velX;
                // Spin turns the horizontal velocity by lateralOffset * speed / 32768 and shortens
                // velZ by liftOffset; the vector is then rescaled back to the post-drag speed.
                velX = velX - ((lateralOffset * velY * speed) >> 15);
                velY = velY + ((lateralOffset * oldVelX * speed) >> 15);
                velZ = velZ - ((liftOffset * velZ * speed) >> 15);
                final int newSpeed;
                if ((newSpeed = MathUtil.approxMagnitude(velX, velY, velZ)) != 0) {
                    velX = (speed * velX) / newSpeed;
                    velY = (speed * velY) / newSpeed;
                    velZ = (speed * velZ) / newSpeed;
                }
            } else {
                velX = velY = velZ = 0;
            }
        } else {
            // Ground contact sets -5 so the next adjustOffsets call clears the spin.
            recoverTimer = -5;
            targetZ = 36;
            // Bounces keep 135/256 of the vertical speed, and bounces under 32 are dropped so the
            // ball settles.
            velZ = -(velZ * 135) >> 8;
            if (velZ < 32) {
                velZ = 0;
            }
            // Rolling friction removes 34 from the horizontal speed, e.g. 100 becomes 66; 34 or
            // less stops it.
            final int speed = MathUtil.distance(velX, velY);
            if (speed > 34) {
                velX = velX - ((velX * 34) / speed);
                velY = velY - ((velY * 34) / speed);
            } else {
                velX = velY = 0;
            }
        }
        posX = targetX;
        posY = targetY;
        posZ = targetZ;
    }

    /**
     * Reads input during the window opened by followCar and updates the spin terms within their
     * bounds.
     */
    public static final void adjustOffsets() {
        // Clears spin on ground contact; after a window ends the offsets stay for five more calls,
        // as the timer falls from 0 to -5.
        if (recoverTimer <= -5) {
            lateralOffset = 0;
            liftOffset = 0;
            return;
        }
        // Decrements every call, so a timer of 7 allows seven input reads.
        if (--recoverTimer < 0) {
            return;
        }
        if (GameState.lastToucher == null) {
            recoverTimer = 0;
            return;
        }
        // Any key in the mask adds one to liftOffset per call, up to maxLift; the mask differs
        // when altControls is set.
        Car.readInput();
        int keyMask = 4112;
        if (!GameState.altControls) {
            keyMask = 4240;
        }
        if ((GameScreen.keyStates[0] & keyMask) != 0) {
            ++liftOffset;
        }
        // The stick axis with the larger magnitude is used, with a sign set by the kick quadrant
        // so the same stick direction bends the ball the same way on screen.
        switch (cameraStyle) {
            case 1: {
                if (MathUtil.abs(Car.axes[4]) > MathUtil.abs(Car.axes[5])) {
                    lateralOffset = Car.axes[4];
                    break;
                }
                lateralOffset = -Car.axes[5];
                break;
            }
            case 2: {
                if (MathUtil.abs(Car.axes[4]) > MathUtil.abs(Car.axes[5])) {
                    lateralOffset = -Car.axes[4];
                    break;
                }
                lateralOffset = -Car.axes[5];
                break;
            }
            case 8: {
                if (MathUtil.abs(Car.axes[4]) > MathUtil.abs(Car.axes[5])) {
                    lateralOffset = Car.axes[4];
                    break;
                }
                lateralOffset = Car.axes[5];
                break;
            }
            default: {
                if (MathUtil.abs(Car.axes[4]) > MathUtil.abs(Car.axes[5])) {
                    lateralOffset = -Car.axes[4];
                    break;
                }
                lateralOffset = Car.axes[5];
                break;
            }
        }
        if (lateralOffset < minLateral) {
            lateralOffset = minLateral;
        } else if (lateralOffset > maxLateral) {
            lateralOffset = maxLateral;
        }
        if (liftOffset > maxLift) {
            liftOffset = maxLift;
        }
    }

    /**
     * Handles the end frame at y = 1093 at the positive end; resolveSides calls it again with y
     * negated for the other side.
     */
    private static final void bounceOffBarriers() {
        // Only a path crossing the y = 1093 plane below height 625 is tested.
        if (MathUtil.segmentsCross(1093, -256, 1093, 625, posY, posZ, targetY, targetZ)) {
            // Within 62 of the corner at (13440, 1093) the ball reflects along the axis it arrived
            // on, keeps 100/256 of that component, and loses its last toucher.
            if (MathUtil.segmentNearPoint(13440, 1093, posX, posY, targetX, targetY, 62)) {
                onTrial = true;
                if (MathUtil.abs(posX - 13440) > MathUtil.abs(posY - 1093)) {
                    targetX = 26880 - targetX;
                    velX = -(velX * 100) >> 8;
                } else {
                    targetY = 2186 - targetY;
                    velY = -(velY * 100) >> 8;
                }
                GameState.lastToucher = null;
            }
            // Crossing the side between x 13440 and 14040 reflects y and clamps it 36 clear of the
            // side, 1129 or 1057 by direction, keeping 26/256 of velY.
            if (MathUtil.segmentsCross(13440, 1093, 14040, 1093, posX, posY, targetX, targetY)) {
                onTrial = true;
                targetY = 2186 - targetY;
                if (velY < 0) {
                    if (targetY < 1129) {
                        targetY = 1129;
                    }
                } else if ((velY > 0) && (targetY > 1057)) {
                    targetY = 1057;
                }
                velY = -(velY * 26) >> 8;
            }
        }
    }

    /**
     * Resolves collisions with the frame at the positive end and returns the region of the result;
     * mirrored only selects the negative end's flag values.
     */
    private static final int resolveSides(final boolean mirrored) {
        boolean wasEdge = false;
        boolean hardShot = false;
        // onTrial is tested before retries-- so the loop runs at most four passes: one plus three
        // repeats.
        int retries = 3;
        do {
            onTrial = false;
            // The top bar at height 625 across y ±1093: its front edge at x 13440 bounces like a
            // corner, and the span back to 14040 reflects z with a 36 clamp, 661 or 589.
            if (MathUtil.segmentsCross(-1093, 625, 1093, 625, posY, posZ, targetY, targetZ)) {
                if (MathUtil.segmentNearPoint(13440, 625, posX, posZ, targetX, targetZ, 62)) {
                    onTrial = true;
                    if (MathUtil.abs(posX - 13440) > MathUtil.abs(posZ - 625)) {
                        targetX = 26880 - targetX;
                        velX = -(velX * 100) >> 8;
                    } else {
                        targetZ = 1250 - targetZ;
                        velZ = -(velZ * 100) >> 8;
                    }
                    GameState.lastToucher = null;
                }
                if (MathUtil.segmentsCross(13440, 625, 14040, 625, posX, posZ, targetX, targetZ)) {
                    onTrial = true;
                    targetZ = 1250 - targetZ;
                    if (velZ < 0) {
                        if (targetZ < 661) {
                            targetZ = 661;
                        }
                    } else if ((velZ > 0) && (targetZ > 589)) {
                        targetZ = 589;
                    }
                    velZ = -(velZ * 26) >> 8;
                }
            }
            // both side barriers, the second one as a mirror image
            bounceOffBarriers();
            // Negating y mirrors the second side onto the first so the same routine handles it;
            // the second negation restores the real coordinates.
            posY = -posY;
            targetY = -targetY;
            velY = -velY;
            bounceOffBarriers();
            posY = -posY;
            targetY = -targetY;
            velY = -velY;
            // The back plane at x 14040, below 625 and inside y ±1093, reflects x with a 36 clamp
            // and records a hard shot when velX exceeds 284.
            if (MathUtil.segmentsCross(14040, -256, 14040, 625, posX, posZ, targetX, targetZ)
                    && MathUtil.segmentsCross(14040, -1093, 14040, 1093, posX, posY, targetX, targetY)) {
                wasEdge = true;
                hardShot = velX > 284;
                onTrial = true;
                targetX = 28080 - targetX;
                if (velX < 0) {
                    if (targetX < 14076) {
                        targetX = 14076;
                    }
                } else if ((velX > 0) && (targetX > 14004)) {
                    targetX = 14004;
                }
                velX = -(velX * 26) >> 8;
            }
        } while (onTrial && (retries-- > 0));
        // Unlike classifyRegion there is no side-line test, and the bounds used are the ground
        // ones.
        if (targetX < 13466) {
            return 0;
        }
        // onNetHit is called only when the back plane was hit and the ball ended inside the box.
        if ((targetZ < 625) && (targetX < 14040)
                && ((targetY > -1093) && (targetY < 1093))) {
            if (wasEdge) {
                GameState.onNetHit(hardShot);
            }
            if (mirrored) {
                return 4; // 0100
            }
            return 8; // 1000
        } else {
            if (targetY > 0) {
                if (mirrored) {
                    return 80; // 0101 0000
                }
                return 96; // 0110 0000
            }
            if (mirrored) {
                return 144; // 1001 0000
            }
            return 160; // 1010 0000
        }
    }

    /**
     * Returns false where the ball sits inside one of two regions, true otherwise.
     */
    public static final boolean isWithinBounds() {
        // Region beyond y 14037, below 596 and within x ±1586.
        if ((posY > 14037) && (posZ < 596) && (MathUtil.abs(posX) < 1586)) {
            return false;
        }
        // Region in the strip between y -9500 and -9900 under a slope rising to 286; e.g. at y
        // -9700 the limit is 286 * 200 / 400 = 143.
        if ((posY < -9500) && (posY > -9900) && (posZ * 400 < 286 * (-9500 - posY))
                && (((GameScreen.stadium == 4) && (posX > -11600) && (posX < 11580))
                || ((GameScreen.stadium == 5) && (posX > -12430) && (posX < 12750))
                || (GameScreen.gameMode != 2048))) {
            return false;
        }
        return true;
    }

    /**
     * While unpaused and moving, the frame index shrinks as speed grows, then the renderer draws
     * at (x, y).
     */
    public static final void renderFrame(final int x, final int y) {
        if (!GameState.paused) {
            final int speed;
            if ((speed = MathUtil.norm(velX, velY)) != 0) {
                // 711 / speed - 1 clamped at 0: speed 100 gives frame 6, anything from 356 up
                // gives 0.
                final int frame = MathUtil.max(0, 711 / speed - 1);
                renderer.selectFrame(frame, false);
                renderer.tick();
            }
        }
        renderer.draw(x, y, 0, true);
    }

    /**
     * Draws a 5 by 3 strip under the ball, skipped in the y -9900 to -9500 strip and behind the
     * far end outside the opening.
     */
    public static final void drawStripes() {
        if ((posY > -9900) && (posY < -9500)) {
            return;
        }
        if ((posY <= 14037)
                && ((posY <= 11630) || (MathUtil.abs(posX) <= 2114))) {
            // Projected at height 0, so the strip stays on the ground while the ball rises.
            GameState.project(posX, posY, 0, GameState.flipped);
            final int left = GameState.screenX - (STRIPE_WIDTH >> 1);
            final int top = GameState.screenY - 1;
            // higher positions use a later slice of the sheet
            final int slice = MathUtil.min(STRIPE_SLICES * posZ / 1280, STRIPE_SLICES - 1);
            // Transform 0 is TRANS_NONE and anchor 20 is TOP | LEFT, so left and top are the
            // strip's top-left corner.
            GameScreen.graphics.drawRegion(
                    spriteSheet,
                    slice * STRIPE_WIDTH,
                    0,
                    STRIPE_WIDTH,
                    3,
                    0, left, top, 20);
        }
    }
}
