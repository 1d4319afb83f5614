import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShipPhysics
{
    /**
     * Ball position in world units; z 36 is the ground height, the value that bounces and
     * predictions clamp to.
     */
    public static int posX;
    public static int posY;
    public static int posZ;
    /**
     * Cell index of the starting position, set only in init, where it is also passed to
     * GameState.spreadMirroredDelta.
     */
    public static int cell;
    /**
     * Written by updatePhysics as this frame's candidate position, which collision code adjusts
     * before it is committed, and by predict as the predicted position it reports.
     */
    public static int nextX;
    public static int nextY;
    public static int nextZ;
    /**
     * 60 ints: slot 0 is the frame tick the table was built for, then up to five 10-value airborne
     * segments, then a -1 marker followed by the rolling start position, ground velocity and
     * ground speed.
     */
    private static int[] trajectoryTable;
    public static int velX;
    public static int velY;
    public static int velZ;
    /**
     * Actor that has the ball; while set, updatePhysics does not move the ball and predict reports
     * the current position.
     */
    public static Actor holder;
    /**
     * Zone code of the current position; updatePhysics may OR end-line bits from bounceAndClassify
     * onto the side-line value.
     */
    public static int ballZone;
    /**
     * Curl and vertical damping factors used by the airborne step in updatePhysics; set by
     * updateSpin and clamped to the limits kick computes.
     */
    private static int sideSpin;
    private static int topSpin;
    /**
     * Spin countdown: kick sets 7 or 0, updateSpin counts it down, and the ground branch of
     * updatePhysics sets -10 to clear the spin.
     */
    private static int spinTicks;
    /**
     * Velocity quadrant at kick time, one of 1, 2, 4 or 8, read by updateSpin.
     */
    private static int kickQuadrant;
    private static int sideSpinMin;
    private static int sideSpinMax;
    private static int topSpinMax;
    /**
     * Set by any bar, post or net reflection so bounceAndClassify repeats its tests on the
     * reflected path.
     */
    private static boolean bounced;
    /**
     * Loaded once and kept across later init calls until release clears them.
     */
    private static byte[] imageData;
    private static short[] imageOffsets;
    private static Image shadowImage;
    public static SpriteAnimation ballSprite;

    /**
     * Resets the state and loads the graphics.
     */
    public static final void init()
    {
        // The ball starts at the origin resting on the ground (z 36), with no velocity or holder.
        posX = posY = 0;
        posZ = 36;
        ballZone = 0;
        velX = velY = velZ = 0;
        holder = null;
        trajectoryTable = new int[60];
        // The cell is derived from posX and posY, so it must be looked up after they are reset.
        cell = GameState.cellIndexAt(posX, posY);
        GameState.spreadMirroredDelta(cell, (short) 32);

        GameCanvas.openResource("/u");
        // statusFlags[10] equal to 2 selects a loading path that reads two blocks and builds the
        // image with copyAndCrc; any other value loads the image directly.
        if (GameCanvas.statusFlags[10] == 2)
        {
            GameCanvas.loadBlock(3054, 164);
            GameCanvas.loadSecondBlock(3218, 15);
            ballImage = GameCanvas.copyAndCrc(41, 0, 15);
        }
        else
        {
            ballImage = GameState.loadImage(3054, 164);
        }
        ballFrameBytes = GameState.loadBytes(3233, 32);
        // The sprite layout data is loaded only when absent, so a repeated init reuses it; release
        // sets it back to null.
        if (imageData == null)
        {
            imageData = GameState.loadBytes(3265, 20);
            imageOffsets = GameState.loadShorts(3285, 4);
        }
        shadowImage = GameCanvas.loadImage(3289, 112);
        // Buffers are released only after every block this method needs has been read from the
        // opened resource.
        GameCanvas.releaseBuffers();

        // The sprite has one image slot, filled with ballImage and ballFrameBytes before the delay
        // and sequence are set.
        ballSprite = new SpriteAnimation(1, imageData, imageOffsets);
        ballSprite.images[0] = ballImage;
        ballSprite.moduleData[0] = ballFrameBytes;
        ballSprite.setDelay(0, true);
        ballSprite.setSequence(0, 1);
    }

    /**
     * Releases the loaded resources.
     */
    public static final void release()
    {
        holder = null;
        trajectoryTable = null;
        imageData = null;
        imageOffsets = null;
        shadowImage = null;
        ballSprite = null;
        ballImage = null;
        ballFrameBytes = null;
    }

    /**
     * Places the ball at rest at the given position, drops any holder and recomputes ballZone with
     * the unpredicted goal bounds (625 and 1093); spin values are left as they were. With reset it
     * also clears the active unit, the kicker and both sides' flags.
     */
    public static final void setPosition(int px, int py, int pz, boolean reset)
    {
        holder = null;
        posX = px;
        posY = py;
        posZ = pz;
        velX = velY = velZ = 0;
        ballZone = classifyZone((posX), (posY), (posZ), false);
        if (reset)
        {
            GameState.activeUnit = null;
            GameState.kicker = null;
            GameState.flagsPerSide[0] = false;
            GameState.flagsPerSide[1] = false;
        }
    }

    /**
     * Takes over the velocity of the given actor and sets up the spin
     * that follows it.
     *
     * @param kicker    the kicking actor
     * @param playSound plays the strong-hit sound when fast enough
     */
    public static final void kick(Actor kicker, boolean playSound)
    {
        // A holder with flag bit 1 blocks kicks by any other actor; the holder itself, or a holder
        // without that bit, can be kicked away.
        if (holder != null)
        {
            if ((holder != kicker) && (holder.flags & 1) != 0)
            {
                return;
            }
        }
        // The kick velocity replaces the ball's velocity outright, and earlier spin is cleared.
        velX = kicker.kickVelX;
        velY = kicker.kickVelY;
        velZ = kicker.kickVelZ;
        sideSpin = 0;
        topSpin = 0;
        // Spin is enabled only for the side's focus unit and only while the ball is no higher than
        // 312.
        if (kicker == GameState.focusUnits[kicker.side] && posZ <= 312)
        {
            // Quadrant codes: x and y both non-negative gives 1, x non-negative with y negative
            // gives 8, x negative with y non-negative gives 2, both negative gives 4.
            if (velX >= 0)
            {
                if (velY >= 0)
                {
                    kickQuadrant = 1;
                }
                else
                {
                    kickQuadrant = 8;
                }
            }
            else if (velY >= 0)
            {
                kickQuadrant = 2;
            }
            else
            {
                kickQuadrant = 4;
            }
            // spinRange runs from 0 to 8 and sets the spin limits; with 8, kind 0 gives sideSpinMin
            // -1, sideSpinMax 4, topSpinMax 7.
            int spinRange = MathUtil.min(8, MathUtil.max(0, kicker.stats[1] - 4));
            // The XOR picks which direction gets the wider limit; in the second branch spinRange 8
            // gives sideSpinMin -4 and sideSpinMax 1. Arithmetic shifts round down, so spinRange 3
            // gives -1 and 1 in the first branch.
            if ((kicker.animator.flags == 0) ^ GameState.mirrored)
            {
                sideSpinMin = (0 - spinRange) >> 3;
                sideSpinMax = (0 + (spinRange << 2)) >> 3;
            }
            else
            {
                sideSpinMin = (0 - (spinRange << 2)) >> 3;
                sideSpinMax = (0 + spinRange) >> 3;
            }
            // topSpinMax is spinRange*7/8 rounded down, e.g. spinRange 3 gives 21 >> 3 = 2.
            topSpinMax = (0 + spinRange * 7) >> 3;
            // updateSpin decrements before acting, so 7 here gives seven spin frames, with counts
            // 6 down to 0.
            spinTicks = 7;
        }
        else
        {
            // updateSpin will decrement this to -1 and return at once, leaving the zero spin set
            // above.
            spinTicks = 0;
        }

        int speed;
        // A zero-length kick keeps the holder and skips both the cap and the random deviation;
        // speed is reused below for the sound and the shot statistics and still holds the uncapped
        // value.
        if ((speed = MathUtil.length3(velX, velY, velZ)) != 0)
        {
            holder = null;
            // The speed cap rises with stats[3]; with stats[3] 15 it is 512*64>>6 = 512.
            int limitSpeed = 512 * (49 + (kicker.stats[3])) >> 6;
            if (speed > limitSpeed)
            {
                // The scale is limitSpeed/speed in 8.8 fixed point: limit 512 and speed 640 give
                // 204, so a velX of 640 becomes 510.
                int scaleLimit = (limitSpeed << 8) / speed;
                velX = (velX * scaleLimit) >> 8;
                velY = (velY * scaleLimit) >> 8;
                velZ = (velZ * scaleLimit) >> 8;
            }
            // Random sideways deviation, wider for smaller values of stats[1]
            int spread = 16 - kicker.stats[1];
            // Subtracting spread centres the random value on zero.
            int steerRefine = MathUtil.random(0, (spread << 1) + 1) - spread;
            // Very fast kicks triple the deviation; fast or high kicks double it.
            if (speed > 355)
            {
                steerRefine *= 3;
            }
            else if (speed > 256 || posZ > 140)
            {
                steerRefine = (steerRefine << 1);
            }
            // The added vector (kickVelY, -kickVelX) is perpendicular to the kick and scaled by
            // steerRefine/128, so it turns the direction; kick velocity (256, 0) with steerRefine
            // 4 lowers velY by 8.
            velX += ((kicker.kickVelY * steerRefine) >> 7);
            velY -= ((kicker.kickVelX * steerRefine) >> 7);
        }
        GameState.setActiveEntity(kicker);

        GameState.kicker = kicker;
        // When all listed conditions hold, lessonProgress moves from 0 to 1 and playback 0 is
        // requested; the check on lessonProgress 0 keeps it from firing again while it stays at 1.
        if (16 == GameCanvas.gameMode
                && 38 == kicker.action
                && (GameCanvas.playerIndex == kicker.side)
                && ((8 == GameState.lessonIndex && 23 == kicker.currentMove) || (10 == GameState.lessonIndex && (24 <= kicker.currentMove && kicker.currentMove <= 26)))
                && 0 == GameState.lessonProgress)
        {
            GameState.lessonProgress = 1;
            MusicMidlet.requestPlay(0, false);
        }
        GameState.flagsPerSide[kicker.side] = false;
        GameState.markTeammates(kicker);

        // Clearing the cached tick makes the predictOutcome call below rebuild the trajectory from
        // the new velocity instead of reading the table built earlier this frame.
        trajectoryTable[0] = 0;
        if (playSound && speed >= 355)
        {
            MusicMidlet.requestPlay(7, false);
        }

        // Shot statistics are skipped in states 14 and 15 and for kicks slower than 256.
        if (14 == GameState.currentState || 15 == GameState.currentState || speed < 256)
        {
            return;
        }

        int goalLineX;
        // Only kicks from beyond x 4480 for side 0, or below -4480 for side 1, are checked against
        // the far line at x 13440 or -13440.
        if (kicker.side == 0)
        {
            if (kicker.posX < 4480)
            {
                return;
            }
            goalLineX = 13440;
        }
        else
        {
            if (kicker.posX > -4480)
            {
                return;
            }
            goalLineX = -13440;
        }
        // Count shots whose direction crosses the goal line
        if (MathUtil.rayCrosses(goalLineX, -5161, goalLineX, 5161, posX, posY, velX, velY))
        {
            // matchStats[3 + side] counts kicks whose path crosses that line between y -5161 and
            // 5161; matchStats[6 + side] also counts those whose predicted outcome carries zone
            // bit 4 or 8.
            GameState.matchStats[3 + kicker.side]++;
            if ((predictOutcome(36) & 0xC) != 0)
            {
                GameState.matchStats[6 + kicker.side]++;
            }
        }
    }

    /**
     * Lets the given actor catch the ball when slow enough, otherwise deflects it.
     *
     * @param keeper actor touching the ball
     */
    public static final void catchOrParry(Actor keeper)
    {
        // Only actors with flag bit 1 react, and nothing happens while bits 0x30 of
        // GameState.flags2 are set.
        if ((keeper.flags & 1) != 0)
        {
            if ((GameState.flags2 & 0x30) == 0)
            {
                int speed;
                // Below speed 327 the ball is caught: it stops and sticks to the actor.
                if ((speed = MathUtil.length3(velX, velY, velZ)) < 327)
                {
                    holder = keeper;
                    velX = velY = velZ = 0;
                }
                else
                {
                    // From speed 355 up the ball is deflected 16 angle units upward and keeps
                    // 192/256 of its speed; between 327 and 354 both values are interpolated.
                    int angA = 16, angB1 = 192;
                    if (speed < 355)
                    {
                        // Example: speed 341 gives a difference of 14, so angA = 16 + 8 = 24 and
                        // angB1 = 192 - 31 = 161; slower balls are raised more steeply and keep
                        // less speed.
                        angA = 16 - (((355 - speed) * -37449) >> 16);
                        angB1 = 192 - (((355 - speed) * 585) >> 8);
                    }
                    // The current climb angle comes from asin of velZ/speed in 8.8 fixed point,
                    // and angA is added to it.
                    int ang = angA + MathUtil.asin((velZ << 8) / speed);
                    int newSpeed = (speed * angB1) >> 8;
                    // The new vertical speed is newSpeed times the sine of the raised angle, with
                    // the sine scaled by 256.
                    velZ = newSpeed * MathUtil.sin(ang) >> 8;
                    // The horizontal part gets whatever of the new speed the vertical part leaves,
                    // scaled relative to the old horizontal speed (at least 1: a ball moving
                    // straight up or down has none).
                    int scale = (MathUtil.sqrt(newSpeed * newSpeed - velZ * velZ) << 8) / MathUtil.max(1, MathUtil.distance(velX, velY));
                    velX = scale * velX >> 8;
                    velY = scale * velY >> 8;
                }
                GameState.setActiveEntity(keeper);
                GameState.flagsPerSide[keeper.side] = false;
                GameState.markTeammates(keeper);
            }
        }
    }

    /**
     * Classifies a position: 1 and 2 beyond the side lines, otherwise
     * 0 on the field, or goal (4/8) and the two halves of the end line
     * (80/96 and 144/160) behind either goal line.
     */
    private static final int classifyZone(int px, int py, int pz, boolean predicted)
    {
        // Set when x is on the negative side, so the final codes differ per end.
        int negativeEnd;

        // Side lines are tested first, so a ball beyond them gets 1 or 2 even behind an end line.
        if (py > 8704)
        {
            return 1;
        }
        if (py < -8704)
        {
            return 2;
        }

        // Between x -13466 and 13466 the position is on the field lengthwise.
        if (px >= 13466)
        {
            negativeEnd = 0;
        }
        else
        {
            if (px > -13466)
            {
                return 0;
            }
            // x is negated so one set of goal bounds serves both ends.
            px = -px;
            negativeEnd = 1;
        }

        // Predicted positions use bounds 256 larger in height and on each side than the ones
        // updatePhysics uses.
        int barZ, postY;
        if (predicted)
        {
            barZ = 881;
            postY = 1349;
        }
        else
        {
            barZ = 625;
            postY = 1093;
        }

        // Zone 4 or 8 needs the position below the bar height, between the posts and less than
        // 14040 deep.
        if (pz < barZ && px < 14040 && py > -postY && py < postY)
        {
            return negativeEnd != 0 ? 4 : 8;
        }
        if (py > 0)
        {
            return negativeEnd != 0 ? 80 : 96;
        }
        return negativeEnd != 0 ? 144 : 160;
    }

    /**
     * Predicts the position after the given number of steps and returns its zone.
     * The trajectory is cached in trajectoryTable, ten values per bounce.
     */
    public static final int predict(int steps)
    {
        // steps below 1 or a held ball fall through to the end.
        if (steps >= 1 && holder == null)
        {
            // The table is rebuilt only when GameCanvas.frameTick changes, so several calls in the
            // same frame share one computation; kick writes 0 to force a rebuild after the
            // velocity is replaced.
            if (trajectoryTable[0] != GameCanvas.frameTick)
            {
                trajectoryTable[0] = GameCanvas.frameTick;

                // Segments start at slot 1 because slot 0 holds the tick.
                int i = 1;
                int vx = velX;
                int vy = velY;
                int vz = velZ;
                // The simulation starts one step ahead of the current position.
                int px = posX + vx;
                int py = posY + vy;
                int pz;
                // A ball already at or below the ground is clamped to z 36 and its vertical speed
                // is reversed and damped the same way a bounce does it.
                if ((pz = posZ + vz) <= 36)
                {
                    pz = 36;
                    vz = -(vz * GameState.bounceFactor) >> 8;
                }
                // A grounded ball with vertical speed under 8 gets no airborne segment, and the
                // table holds only the rolling block.
                if (pz > 36 || vz >= 8)
                {
                    int dx, dy, dz;
                    int length;
                    if ((length = MathUtil.length3(vx, vy, vz)) != 0)
                    {
                        // dx, dy, dz are per-step decelerations: 5 units of drag along the
                        // velocity plus 8 of gravity on z, the same constants updatePhysics
                        // applies each frame.
                        dx = (vx * 5) / length;
                        dy = (vy * 5) / length;
                        dz = (vz * 5) / length + 8;
                    }
                    else
                    {
                        dx = dy = 0;
                        dz = 8;
                    }
                    // root is the landing speed from h + vz*t - dz*t*t/2 = 0 with h = pz - 36, and
                    // the landing time is (vz + root)/dz. Example: vz 0, dz 8, pz 100 give h 64,
                    // root 32 and a time of 4 steps, stored as 1024.
                    int root = MathUtil.sqrt(vz * vz + (dz * (pz - 36) << 1));
                    int timeOnInterval = (vz + root << 8) / dz;
                    // The loop stops at index 44, which allows at most five segments and leaves
                    // room for the six-value rolling block within the 60 slots.
                    for (final int count = trajectoryTable.length - 16; i < count; )
                    {
                        // Each segment stores its duration in 8.8 steps, its start position, its
                        // velocity and its decelerations, in that order; the readback loop below
                        // depends on this order.
                        trajectoryTable[i++] = timeOnInterval;
                        trajectoryTable[i++] = px;
                        trajectoryTable[i++] = py;
                        trajectoryTable[i++] = pz;
                        trajectoryTable[i++] = vx;
                        trajectoryTable[i++] = vy;
                        trajectoryTable[i++] = vz;
                        trajectoryTable[i++] = dx;
                        trajectoryTable[i++] = dy;
                        trajectoryTable[i++] = dz;
                        // quadra is t*t in 8.8, and the >> 9 below halves it, giving v*t -
                        // d*t*t/2.
                        int quadra = (timeOnInterval * timeOnInterval) >> 8;
                        px += (vx * timeOnInterval >> 8) - (dx * quadra >> 9);
                        py += (vy * timeOnInterval >> 8) - (dy * quadra >> 9);
                        vx -= (dx * timeOnInterval) >> 8;
                        vy -= (dy * timeOnInterval) >> 8;
                        // The first segment starts above the ground and lands with vertical speed
                        // root; every later segment starts on the ground, so its speed and
                        // duration just shrink by bounceFactor/256.
                        if (pz > 36)
                        {
                            pz = 36;
                            vz = root * GameState.bounceFactor >> 8;
                            // A hop that starts on the ground lasts 2*vz/dz: vz 32 and dz 8 give 8
                            // steps, stored as 2048.
                            timeOnInterval = (vz << 9) / dz;
                        }
                        else
                        {
                            vz = (vz * GameState.bounceFactor) >> 8;
                            timeOnInterval = (timeOnInterval * GameState.bounceFactor) >> 8;
                        }
                        // Rebounds under 8 end the bouncing, matching the updatePhysics rule that
                        // zeroes such rebounds.
                        if (vz < 8)
                        {
                            break;
                        }
                        // vz is at least 8 here, so length is not zero.
                        length = MathUtil.length3(vx, vy, vz);
                        dx = (vx * 5) / length;
                        dy = (vy * 5) / length;
                        dz = (vz * 5) / length + 8;
                    }
                }
                // The -1 duration marks the end of the segments; the rolling block has no z
                // because rolling stays at 36.
                trajectoryTable[i++] = -1;
                trajectoryTable[i++] = px;
                trajectoryTable[i++] = py;
                trajectoryTable[i++] = vx;
                trajectoryTable[i++] = vy;
                trajectoryTable[i] = MathUtil.distance(vx, vy);
            }
            // The step count becomes 8.8 fixed point, and step 1 maps to time 0 because the
            // position after one step is the table's starting point; for example steps 3 gives
            // 512.
            steps = (steps - 1) << 8;
            int i;
            int length;
            // Each pass skips 10 slots to the next segment's duration.
            for (i = 1; (length = trajectoryTable[i]) != -1; i += 10)
            {
                if (steps <= length)
                {
                    nextX = trajectoryTable[++i];
                    nextY = trajectoryTable[++i];
                    nextZ = trajectoryTable[++i];
                    int vx = trajectoryTable[++i];
                    int vy = trajectoryTable[++i];
                    int vz = trajectoryTable[++i];
                    int dx = trajectoryTable[++i];
                    int dy = trajectoryTable[++i];
                    int dz = trajectoryTable[++i];
                    // steps here is the time since the segment start, in 8.8.
                    int quadra = (steps * steps) >> 8;
                    nextX += ((vx * steps) >> 8) - ((dx * quadra) >> 9);
                    nextY += ((vy * steps) >> 8) - ((dy * quadra) >> 9);
                    nextZ += ((vz * steps) >> 8) - ((dz * quadra) >> 9);
                    return classifyZone((nextX), (nextY), (nextZ), true);
                }
                // Each segment's duration is taken off in turn, so steps ends up relative to the
                // start of the segment it falls in.
                steps -= length;
            }
            // Rolling on the ground after the last bounce
            nextX = trajectoryTable[++i];
            nextY = trajectoryTable[++i];
            int vx = trajectoryTable[++i];
            int vy = trajectoryTable[++i];
            int groundSpeed;
            // With zero ground speed the ball stays where the last segment ended.
            if ((groundSpeed = trajectoryTable[++i]) != 0)
            {
                int travelled;
                // Ground friction takes groundFriction off the speed each step, so the ball stops after
                // groundSpeed/groundFriction steps; until then the distance is v*t -
                // v*t*t*groundFriction/(2*groundSpeed).
                if ((travelled = steps * GameState.groundFriction >> 8) < groundSpeed)
                {
                    // Example with groundFriction 4: velocity x 40, ground speed 40 and 5 steps
                    // (1280) give travelled 20, mx 200 and half 10, so nextX grows by 200 - 50 =
                    // 150, which is 40*5 - 4*25/2.
                    int mx = vx * steps >> 8;
                    int my = vy * steps >> 8;
                    int half = travelled >> 1;
                    nextX += mx - mx * half / groundSpeed;
                    nextY += my - my * half / groundSpeed;
                }
                else
                {
                    // Once stopped, the total roll distance is v*v/(2*groundFriction) along the
                    // direction of v, written here as v * groundSpeed / (2*groundFriction).
                    nextX += vx * groundSpeed / (GameState.groundFriction << 1);
                    nextY += vy * groundSpeed / (GameState.groundFriction << 1);
                }
            }
            // Rolling predictions are always on the ground.
            nextZ = 36;
            return classifyZone((nextX), (nextY), (nextZ), true);
        }
        // A held ball, or steps 0, predicts the current position and returns the zone already
        // stored.
        nextX = posX;
        nextY = posY;
        nextZ = posZ;
        return ballZone;
    }

    /**
     * Returns the zone at step 36 at once when it has none of bits 0xC3; of the codes classifyZone
     * returns, only 0 passes. Otherwise it bisects steps 0 to 36 toward the step where the ball
     * leaves the field, returning the first probe that carries bit 4 or 8, or the step-36 zone if
     * the search closes without one.
     */
    public static final int predictOutcome(int step)
    {
        int first;
        if (((first = predict(36)) & 0xC3) == 0)
        {
            return first;
        }
        int low = 0;
        int high = 36;
        int mid;
        int zone;
        // Example: zone 0 at step 18 moves low to 18, and a non-goal outside zone at step 27 moves
        // high to 27, so the range narrows toward the step where the zone changes.
        while (((zone = predict(mid = low + high >> 1)) & 0xC) == 0)
        {
            // low equal to mid means the range has shrunk to adjacent steps with no goal zone
            // found.
            if (low == mid)
            {
                return first;
            }
            if (zone != 0)
            {
                high = mid;
                continue;
            }
            low = mid;
        }
        return zone;
    }

    /**
     * Advances the ball one frame. Walls and side-line zones come first, then the goal ends, then
     * units, all adjusting nextX/nextY/nextZ and the velocities; only afterward are gravity, drag
     * and spin or bounce and friction applied to the velocity and the candidate committed as the
     * new position.
     */
    public static final void updatePhysics()
    {
        // A holder on the pitch pins the ball: it becomes the active unit and only the zone is
        // refreshed; a holder that has gone off the pitch is dropped and the ball moves again.
        if (holder != null)
        {
            if (!holder.offPitch)
            {
                GameState.activeUnit = holder;
                GameState.flagsPerSide[holder.side] = false;
                ballZone = classifyZone((posX), (posY), (posZ), false);
                return;
            }
            holder = null;
        }
        // Candidate position from the current velocity; every collision below edits it before it
        // is committed.
        nextX = posX + velX;
        nextY = posY + velY;
        nextZ = posZ + velZ;
        int zone;
        // Inside y -8704 to 8704 at both ends of the move, the side-line test gives zone 0.
        if (nextY <= 8704 && posY <= 8704)
        {
            if (nextY >= -8704 && posY >= -8704)
            {
                zone = 0;
            }
            else
            {
                // A wall at y -9870 reaching from z -256 to 304, with x ranges that depend on mode
                // and background, reflects the move.
                if (MathUtil.segmentsCross(-9870, -256, -9870, 304, posY, posZ, nextY, nextZ)
                        && (GameCanvas.gameMode != 2048 && MathUtil.segmentsCross(-13340, -9870, 13590, -9870, posX, posY, nextX, nextY)
                        || GameCanvas.backgroundStyle == 4 && MathUtil.segmentsCross(-11870, -9870, 12715, -9870, posX, posY, nextX, nextY)
                        || GameCanvas.backgroundStyle == 5 && MathUtil.segmentsCross(-12450, -9870, 11845, -9870, posX, posY, nextX, nextY)))
                {
                    // -19740 - nextY mirrors nextY about -9870, and the next line halves the y
                    // speed, e.g. 100 becomes -50.
                    nextY = -19740 - nextY;
                    // Move in the opposite direction when colliding with the lower wall.
                    velY = -(velY << 7) >> 8;
                }
                zone = 2;
            }
        }
        else
        {
            // Wall pieces at y 9510 up to height 304 reflect the move about 9510 (19020 = 2*9510)
            // with half the y speed; which pieces exist depends on background style and mode.
            if (MathUtil.segmentsCross(9510, -256, 9510, 304, posY, posZ, nextY, nextZ)
                    && (MathUtil.segmentsCross(13800, 9510, 8330, 9510, posX, posY, nextX, nextY)
                    || MathUtil.segmentsCross(-13800, 9510, -8330, 9510, posX, posY, nextX, nextY)
                    || GameCanvas.backgroundStyle == 4
                    && (MathUtil.segmentsCross(4200, 9510, 2010, 9510, posX, posY, nextX, nextY) || MathUtil.segmentsCross(-4200, 9510, -2010, 9510, posX, posY, nextX, nextY))
                    || GameCanvas.gameMode != 2048
                    && (MathUtil.segmentsCross(4200, 9510, 2450, 9510, posX, posY, nextX, nextY) || MathUtil.segmentsCross(-4200, 9510, -2450, 9510, posX, posY, nextX, nextY))))
            {
                nextY = 19020 - nextY;
                // Move in the opposite direction when colliding with the upper wall.
                velY = -(velY << 7) >> 8;
            }

            // A further wall at y 9741, reaching z 530, for |x| between 4720 and 7375, reflects
            // the move about 9741 the same way.
            if (MathUtil.segmentsCross(9741, -256, 9741, 530, posY, posZ, nextY, nextZ)
                    && (MathUtil.segmentsCross(7375, 9741, 4720, 9741, posX, posY, nextX, nextY) || MathUtil.segmentsCross(-7375, 9741, -4720, 9741, posX, posY, nextX, nextY)))
            {
                nextY = 19482 - nextY;
                velY = -(velY << 7) >> 8;
            }
            // Past y 11450 the ball either meets the slanted ramp within |x| 2100 up to y 13950,
            // or has its horizontal speed zeroed and vertical speed set to 8, the size of one
            // gravity step.
            if (nextY > 11450)
            {
                if (nextY <= 13950 && MathUtil.abs(nextX) <= 2100)
                {
                    if (nextX > 0)
                    {
                        bounceOffRamp();
                    }
                    else
                    {
                        // For negative x the state is mirrored so bounceOffRamp handles only the
                        // positive side, then mirrored back.
                        posX = -posX;
                        nextX = -nextX;
                        velX = -velX;
                        bounceOffRamp();
                        posX = -posX;
                        nextX = -nextX;
                        velX = -velX;
                    }
                }
                else
                {
                    velX = 0;
                    velY = 0;
                    velZ = 8;
                }
            }
            zone = 1;
        }
        // The side-line code is stored first so the end-line bits can be ORed onto it below.
        ballZone = zone;
        // The negative end is handled by mirroring onto the positive one
        if (nextX <= 13404 && posX <= 13404)
        {
            // A move touching x below -13404 is mirrored to the positive end, tested and mirrored
            // back; the restore must come after the call, since bounceAndClassify edits the
            // mirrored values.
            if (nextX < -13404 || posX < -13404)
            {
                posX = -posX;
                nextX = -nextX;
                velX = -velX;
                // bounceAndClassify is told which end it is, since the mirrored coordinates no
                // longer show it.
                ballZone |= bounceAndClassify(true);
                posX = -posX;
                nextX = -nextX;
                velX = -velX;
            }
        }
        else
        {
            ballZone |= bounceAndClassify(false);
        }
        // Collisions with the units
        if (posZ <= 468 || nextZ <= 468)
        {
            // Units are checked only while the ball starts or ends the frame at height 468 or
            // lower.
            int length = GameState.sprites.length;
            while (length-- > 0)
            {
                Actor n = GameState.sprites[length];
                // The kicker is skipped while it is also the active unit, and off-pitch actors are
                // skipped.
                if (GameState.kicker == n && GameState.activeUnit == n || n.offPitch)
                {
                    continue;
                }
                // Relative position against the unit's previous position (posX - velX) and
                // relative velocity, so both moves are compared within one frame.
                int i1 = posX - (n.posX - n.velX);
                int k1 = posY - (n.posY - n.velY);
                int i2 = velX - n.velX;
                int j2 = velY - n.velY;
                long lProduct;
                // A positive dot product means the two are separating and the unit is ignored;
                // this and the squares below are scaled down by 256.
                if ((lProduct = i1 * i2 + k1 * j2 >> 8) <= 0L)
                {
                    long l3;
                    int j3;
                    int hitZ;
                    // l3 is the squared distance minus 160 squared (25600), so zero or less means
                    // already in contact.
                    if ((l3 = i1 * i1 + k1 * k1 - 25600 >> 8) <= 0L)
                    {
                        j3 = 0;
                        hitZ = nextZ;
                    }
                    else
                    {
                        long nMagnitude;
                        long discriminant;
                        long hitTime;
                        // Solves |d + t*v| = 160 for the earlier root t = (-b - sqrt(b*b -
                        // a*c))/a; no relative motion, no real root, or t beyond one frame
                        // (hitTime > a) means no hit this frame.
                        if ((nMagnitude = i2 * i2 + j2 * j2 >> 8) == 0L || (discriminant = lProduct * lProduct - nMagnitude * l3) < 0L
                                || (hitTime = -lProduct - MathUtil.sqrtLong(discriminant)) > nMagnitude)
                        {
                            continue;
                        }
                        // j3 is the hit time as a fraction of the frame in 8.8, and hitZ the
                        // height at that time.
                        j3 = (int) ((hitTime << 8) / nMagnitude);
                        hitZ = posZ + (j3 * velZ >> 8);
                    }
                    if (hitZ <= 468)
                    {
                        // recordHolder runs for every contact at or below 468, even when no
                        // deflection follows.
                        GameState.recordHolder(n);
                        // Only contacts above 140 by units without ability bit 8 deflect the ball;
                        // lower contacts only record the unit.
                        if (hitZ > 140 && (n.abilities & 8) == 0)
                        {
                            int bounce;
                            // A non-negative dot product with the heading means the ball is in
                            // front of the unit.
                            if (i1 * MathUtil.cos(n.heading) + k1 * MathUtil.sin(n.heading) >= 0)
                            {
                                // Front contacts above 405, or by a flag-1 unit inside |y| < 3753
                                // and |x| > 10624 when the kicker is missing or from the other
                                // side, get no deflection.
                                if
                                (
                                        hitZ > 405
                                                ||
                                                (
                                                        (n.flags & 1) != 0
                                                                && (
                                                                GameState.kicker == null
                                                                        || GameState.kicker.side != n.side
                                                        )
                                                                && n.posY < 3753
                                                                && n.posY > -3753
                                                                && (n.posX > 10624 || n.posX < -10624)
                                                )
                                )
                                {
                                    continue;
                                }
                                // Front contacts reverse with 20/256 of the horizontal speed, back
                                // contacts with 80/256; a front contact with relative horizontal
                                // speed of at least 113 also starts move 38 on the unit.
                                bounce = 20;
                                if (MathUtil.distance(i2, j2) >= 113)
                                {
                                    n.startMove(38, 22, n.action);
                                }
                            }
                            else
                            {
                                bounce = 80;
                            }
                            // An overlapping ball is pushed out to 160 from the unit centre along
                            // their offset (40960 = 160 * 256), or along the unit heading when the
                            // offset is zero; otherwise it is placed at the contact point.
                            if (l3 <= 0L)
                            {
                                int distance;
                                if ((distance = MathUtil.distance(i1, k1)) != 0)
                                {
                                    int scale = 40960 / distance;
                                    nextX = n.posX + (i1 * scale >> 8);
                                    nextY = n.posY + (k1 * scale >> 8);
                                }
                                else
                                {
                                    nextX = n.posX + (160 * MathUtil.cos(n.heading) >> 8);
                                    nextY = n.posY + (160 * MathUtil.sin(n.heading) >> 8);
                                }
                            }
                            else
                            {
                                nextX = posX + (j3 * velX >> 8);
                                nextY = posY + (j3 * velY >> 8);
                                nextZ = hitZ;
                            }
                            // Horizontal velocity is reversed and scaled; upward vertical velocity
                            // is only scaled, and downward is kept.
                            velX = -(velX * bounce) >> 8;
                            velY = -(velY * bounce) >> 8;
                            if (velZ > 0)
                            {
                                velZ = (velZ * bounce) >> 8;
                            }
                            GameState.setActiveEntity(n);
                            GameState.flagsPerSide[n.side] = false;
                            // A unit without flag bit 1 also clears the kicker.
                            if ((n.flags & 1) == 0)
                            {
                                GameState.kicker = null;
                            }
                        }
                    }
                }
            }
        }
        if (nextZ > 36)
        {
            // In the air: gravity, drag and spin
            velZ -= 8;
            int speed;
            if ((speed = MathUtil.length3(velX, velY, velZ)) > 5)
            {
                // Drag takes 5 off the speed along the velocity; e.g. speed 100 with velX 60 loses
                // 3.
                velX -= ((velX * 5) / speed);
                velY -= ((velY * 5) / speed);
                velZ -= ((velZ * 5) / speed);
                speed -= 5;

                // ax keeps the old velX so the velY update uses the value before the turn.
                int ax = velX;
                // sideSpin turns the horizontal velocity sideways and topSpin damps velZ, both in
                // proportion to speed and scaled down by 2^15.
                velX -= ((sideSpin * velY * speed) >> 15);
                velY += ((sideSpin * ax * speed) >> 15);
                velZ -= ((topSpin * velZ * speed) >> 15);

                int newSpeed;
                // The turned vector is rescaled to the post-drag speed, so spin changes direction
                // but not speed.
                if ((newSpeed = MathUtil.length3(velX, velY, velZ)) != 0)
                {
                    velX = speed * velX / newSpeed;
                    velY = speed * velY / newSpeed;
                    velZ = speed * velZ / newSpeed;
                }
            }
            else
            {
                // Speeds of 5 or less stop the ball where it is; while it stays above the ground,
                // the next frame's gravity step makes it fall.
                velX = 0;
                velY = 0;
                velZ = 0;
            }
        }
        else
        {
            // Touching the ground ends the spin: spinTicks -10 makes updateSpin clear
            // sideSpin and topSpin.
            spinTicks = -10;
            nextZ = 36;
            // The bounce reverses vertical speed scaled by bounceFactor/256; a rebound under one
            // gravity step is set to zero to stop endless tiny hops.
            if ((velZ = -(velZ * GameState.bounceFactor) >> 8) < 8)
            {
                velZ = 0;
            }
            int groundSpeed;
            // Friction takes groundFriction off the horizontal speed along its direction; a slower
            // ball stops.
            if ((groundSpeed = MathUtil.distance(velX, velY)) > GameState.groundFriction)
            {
                velX -= (velX * GameState.groundFriction / groundSpeed);
                velY -= (velY * GameState.groundFriction / groundSpeed);
            }
            else
            {
                velX = 0;
                velY = 0;
            }
        }
        // The adjusted candidate becomes the new position.
        posX = nextX;
        posY = nextY;
        posZ = nextZ;
    }

    /**
     * Runs the post-kick spin window: each call during it reads the kicking side's keys and analog
     * commands into topSpin and sideSpin, within the limits kick set.
     */
    public static final void updateSpin()
    {
        // Clamps on the ground; a negative spinTicks above -10 means the spin window is over
        // but the current values stay in place.
        if (spinTicks <= -10)
        {
            sideSpin = 0;
            topSpin = 0;
            return;
        }
        if (--spinTicks < 0)
        {
            return;
        }
        // Without a kicker the window ends at once.
        if (GameState.kicker == null)
        {
            spinTicks = 0;
            return;
        }
        GameState.kicker.updateCounters();
        int side = GameState.kicker.side;
        // Sides not marked in autoTeam use mask 4240, which adds bit 128 to 4112.
        int keyMask = 4112;
        if (!GameState.autoTeam[side])
        {
            keyMask = 4240;
        }
        if ((GameCanvas.sideKeys[side] & keyMask) != 0)
        {
            topSpin++;
        }

        // kickQuadrant holds the velocity quadrant from kick, and picks which analog axis
        // and sign become the spin.
        switch (kickQuadrant)
        {
            // Each case takes the stronger of commands[side + 8] and commands[side + 10]: quadrant
            // 1 takes the first as is or the second negated, 2 negates either, 8 takes either as
            // is, and the default negates the first and takes the second as is.
            case 1:
                if (MathUtil.abs(Actor.commands[side + 8]) > MathUtil.abs(Actor.commands[side + 10]))
                {
                    sideSpin = Actor.commands[side + 8];
                }
                else
                {
                    sideSpin = -Actor.commands[side + 10];
                }
                break;

            case 2:
                if (MathUtil.abs(Actor.commands[side + 8]) > MathUtil.abs(Actor.commands[side + 10]))
                {
                    sideSpin = -Actor.commands[side + 8];
                }
                else
                {
                    sideSpin = -Actor.commands[side + 10];
                }
                break;

            case 8:
                if (MathUtil.abs(Actor.commands[side + 8]) > MathUtil.abs(Actor.commands[side + 10]))
                {
                    sideSpin = Actor.commands[side + 8];
                }
                else
                {
                    sideSpin = Actor.commands[side + 10];
                }
                break;

            default:
                if (MathUtil.abs(Actor.commands[side + 8]) > MathUtil.abs(Actor.commands[side + 10]))
                {
                    sideSpin = -Actor.commands[side + 8];
                }
                else
                {
                    sideSpin = Actor.commands[side + 10];
                }
                break;
        }
        // The clamp uses the limits from kick, so spinRange 0 leaves sideSpin fixed at 0.
        if (sideSpin < sideSpinMin)
        {
            sideSpin = sideSpinMin;
        }
        else if (sideSpin > sideSpinMax)
        {
            sideSpin = sideSpinMax;
        }
        // topSpin grows by one for each frame the key is held, and is capped at topSpinMax set
        // in kick.
        if (topSpin > topSpinMax)
        {
            topSpin = topSpinMax;
        }
    }

    /**
     * Handles one post at x 13440, y 1093 and the side netting behind it, for a move that crosses
     * y 1093 below height 625. Within 62 of the post the move reflects in x or y, whichever offset
     * is larger, keeping 100/256 of that speed, clears the kicker and requests playback 8;
     * crossing the netting from x 13440 to 14040 reflects y, keeping 26/256.
     */
    private static final void bounceOffPost()
    {
        if (MathUtil.segmentsCross(1093, -256, 1093, 625, (posY), (posZ), (nextY), (nextZ)))
        {
            if (MathUtil.passesNear(13440, 1093, posX, posY, nextX, nextY, 62))
            {
                bounced = true;
                if (MathUtil.abs(posX - 13440) > MathUtil.abs(posY - 1093))
                {
                    nextX = 26880 - nextX;
                    velX = -(velX * 100) >> 8;
                }
                else
                {
                    nextY = 2186 - nextY;
                    velY = -(velY * 100) >> 8;
                }
                GameState.kicker = null;
                MusicMidlet.requestPlay(8, false);
            }
            if (MathUtil.segmentsCross(13440, 1093, 14040, 1093, posX, posY, nextX, nextY))
            {
                bounced = true;
                nextY = 2186 - nextY;
                // After mirroring about 1093 (2186 = 2*1093) the ball is held at least 36 away on
                // the side it came from: 1129 when moving toward smaller y, 1057 when moving
                // toward larger y.
                if (velY < 0)
                {
                    if (nextY < 1129)
                    {
                        nextY = 1129;
                    }
                }
                else if (velY > 0 && nextY > 1057)
                {
                    nextY = 1057;
                }
                velY = -(velY * 26) >> 8;
            }
        }
    }

    /**
     * Runs the goal-frame tests for the positive end up to four times while any reflection
     * happened, so a move bent by one part is tested against the others. It then reflects off a
     * slanted line beyond the end and classifies nextX/nextY/nextZ with the unpredicted bounds,
     * using negativeEnd to pick the codes.
     */
    private static final int bounceAndClassify(boolean negativeEnd)
    {
        int hitNet = 0;
        boolean hardHit = false;
        int count = 3;
        do
        {
            bounced = false;
            // Crossbar: the move crosses height 625 between the posts; near the bar line at x
            // 13440 it reflects in x or z, and crossing the top netting from x 13440 to 14040
            // reflects z and holds it 36 off 625 on the side it came from.
            if (MathUtil.segmentsCross(-1093, 625, 1093, 625, posY, posZ, nextY, nextZ))
            {
                if (MathUtil.passesNear(13440, 625, posX, posZ, nextX, nextZ, 62))
                {
                    bounced = true;
                    if (MathUtil.abs(posX - 13440) > MathUtil.abs(posZ - 625))
                    {
                        nextX = 26880 - nextX;
                        velX = -(velX * 100) >> 8;
                    }
                    else
                    {
                        nextZ = 1250 - nextZ;
                        velZ = -(velZ * 100) >> 8;
                    }
                    GameState.kicker = null;
                    MusicMidlet.requestPlay(8, false);
                }
                if (MathUtil.segmentsCross(13440, 625, 14040, 625, (posX), (posZ), (nextX), (nextZ)))
                {
                    bounced = true;
                    nextZ = 1250 - nextZ;
                    if (velZ < 0)
                    {
                        if (nextZ < 661)
                        {
                            nextZ = 661;
                        }
                    }
                    else if (velZ > 0 && nextZ > 589)
                    {
                        nextZ = 589;
                    }
                    velZ = -(velZ * 26) >> 8;
                }
            }
            // bounceOffPost checks one post at +y; flipping y lets the same code test the other
            // post.
            bounceOffPost();
            // Negating y puts the second post at +1093 for the same routine; the restore must
            // follow before the net test.
            posY = -posY;
            nextY = -nextY;
            velY = -velY;
            bounceOffPost();
            posY = -posY;
            nextY = -nextY;
            velY = -velY;
            // Back net at x 14040 between the posts and below 625: the move reflects about 14040
            // keeping 26/256, held 36 off the net; a hit faster than 142 is remembered as hard.
            if (MathUtil.segmentsCross(14040, -256, 14040, 625, (posX), (posZ), (nextX), (nextZ)) && MathUtil.segmentsCross(14040, -1093, 14040, 1093, (posX), (posY), (nextX), (nextY)))
            {
                hitNet = 1;
                hardHit = velX > 142;
                bounced = true;
                nextX = 28080 - nextX;
                if (velX < 0)
                {
                    if (nextX < 14076)
                    {
                        nextX = 14076;
                    }
                }
                else if (velX > 0 && nextX > 14004)
                {
                    nextX = 14004;
                }
                velX = -(velX * 26) >> 8;
            }
        }
        while (bounced && (count--) > 0);
        int anInf[];
        // A slanted line from (14950, 7130) to (14560, -7730), up to height 304 where the move
        // crosses it, reflects x about the crossing point and halves velX.
        if (MathUtil.segmentsCross(14950, 7130, 14560, -7730, (posX), (posY), (nextX), (nextY)) && MathUtil.segmentsCross((anInf = MathUtil.intersection(14950, 7130, 14560, -7730, (posX), (posY), (nextX), (nextY)))[0], 0, (anInf[0]), 304, (posX), (posZ), (nextX), (nextZ)))
        {
            nextX = (anInf[0] << 1) - nextX;
            velX = -(velX << 7) >> 8;
        }
        // Positions short of x 13466 report 0 even after a reflection.
        if (nextX < 13466)
        {
            return 0;
        }
        if (nextZ < 625 && nextX < 14040 && nextY > -1093 && nextY < 1093)
        {
            if (hitNet != 0)
            {
                // playSound runs only when the net was hit and the ball ended in zone 4 or 8.
                GameState.playSound(hardHit);
            }
            return negativeEnd ? 4 : 8;
        }
        if (nextY > 0)
        {
            return negativeEnd ? 80 : 96;
        }
        return negativeEnd ? 144 : 160;
    }

    /**
     * Reflects the move off a slanted line from (2100, 11450) to (1560, 13950) below height 550;
     * -(velX << 8) >> 8 is -velX, so no speed is lost here, unlike the wall reflections.
     */
    private static final void bounceOffRamp()
    {
        int anInf[];
        if (MathUtil.segmentsCross(2100, 11450, 1560, 13950, posX, posY, nextX, nextY) && MathUtil.segmentsCross((anInf = MathUtil.intersection(2100, 11450, 1560, 13950, posX, posY, nextX, nextY))[0], 0, (anInf[0]), 550, posX, posZ, nextX, nextZ))
        {
            nextX = (anInf[0] << 1) - nextX;
            velX = -(velX << 8) >> 8;
        }
    }

    /**
     * @return false when the ball is inside one of the blocked areas
     */
    public static final boolean isInView()
    {
        // Box behind y 13950, below height 640 and within |x| 1560.
        if (posY > 13950 && posZ < 640 && MathUtil.abs(posX) < 1560)
        {
            return false;
        }
        // Between y -9870 and -9470 the height limit falls linearly from 304 at -9870 to 0 at
        // -9470; the x ranges match the wall pieces at -9870 in updatePhysics.
        if
        (
                posY < -9470
                        && posY > -9870
                        && posZ * 400 < 304 * (-9470 - posY)
                        && (
                                (
                                        GameCanvas.backgroundStyle == 4
                                                && posX > -11870
                                                && posX < 12715
                                )
                                        ||
                                        (
                                                GameCanvas.backgroundStyle == 5
                                                        && posX > -12450
                                                        && posX < 11845
                                        )
                                        || GameCanvas.gameMode != 2048
                        )
        )
        {
            return false;
        }
        return true;
    }

    public static Image ballImage;
    public static byte[] ballFrameBytes;
    /**
     * frameCount must stay declared before frameWidth, because static initializers run in text
     * order; with 4 frames each is 9 pixels wide.
     */
    private static int frameCount = 4;
    private static int frameWidth = 36 / (frameCount);

    /**
     * Advances the sprite animation with the ground speed and draws it.
     */
    public static final void drawSprite(int x, int y)
    {
        int i1, k1;
        // While paused or with no ground speed, the animation holds its current frame.
        if (!GameState.paused && (i1 = MathUtil.distance(velX, velY)) != 0)
        {
            // Faster rolling gives a shorter delay: ground speed 100 gives 2, and 178 or more
            // gives 0.
            k1 = MathUtil.max(0, 355 / i1 - 1);
            ballSprite.setDelay(k1, false);
            ballSprite.advance();
        }
        ballSprite.draw(x, y, 0, true);
    }

    /**
     * Draw Shadows
     */
    public static final void drawShadow()
    {
        // No shadow is drawn in the band between y -9870 and -9470.
        if (posY > -9870 && posY < -9470)
        {
            return;
        }
        // Behind y 11450 the shadow shows only within |x| 2100, and never behind y 13950.
        if (posY <= 13950 && (posY <= 11450 || MathUtil.abs(posX) <= 2100))
        {
            // Projected at height 0 so the shadow stays on the ground under the ball.
            GameState.projectCamera(posX, posY, 0, GameState.mirrored);
            // Centred on the projected point; the 6-pixel-high frame is raised by half its height.
            int px = GameState.cursorX - (frameWidth >> 1);
            int py = GameState.cursorY - 3;
            // Higher balls use a smaller shadow frame
            int depth = MathUtil.min(frameCount * posZ / 1280, frameCount - 1);
            // The frame index is 4*posZ/1280 capped at 3: ground height 36 uses frame 0, 640 uses
            // frame 2, and 960 or above uses frame 3, each frame 9 pixels right of the previous
            // one.
            GameCanvas.graphics.drawRegion(shadowImage, depth * frameWidth, 0, frameWidth, 6, 0, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }
}
