public final class Actor {

   public int   posX;
   public int   posY;
   public int   side;

   private static final int   SPEED_SCALE = MathUtil.cos(36);

   public int   speed;
   public int   angle;
   public int   frame;

   public static int   nextId;

   public int   subAction = -1;
   private int   bestDist;

   public int   flags;


   public int   velX;
   public int   velY;

   public int   speed2;

   public int   angle2;

   public final int   facing;

   public byte[]   stats     = new byte[6];

   public byte   variant;

   private boolean  arriving;
   private int   targetX2;
   private int   targetY;
   private int   moveMode;
   private int   targetX;
   private int   targetY2;
   private int   forceOff;
   private int   forceOn;
   private int   animState2;
   public int   prevAction = -1;
   public int   action  = -1;
   private int   nextState = -1;

   private int   guardXPad;

   public int   guardX;
   public int   guardY;

   private int   targetAngle;
   private int   speedScale;

   private static int   mode2;
   private static boolean  paused;

   public static int   sharedX;
   public static int   sharedY;
   public static int   sharedZ;
   public static int   sharedW;

   public int   abilities;

   public static final int[]  sortedIndices  = new int[12];

   private static Actor  lastActor;

   private static int   aimX;
   private static int   aimY;
   private static int   aimZ;
   private static int   aimSpeed;

   public int   aux0;
   public int   aux1;
   public int   aux2;
   public int   aux3;

   private static byte[]  tempBytes;

   private static int   globalCooldown;

   public Leader   leader2;
   public Actor   leader;

   public boolean  dead;

   public static final int[]  moodChoice  = new int[2];
   public static byte[] buffer;
   
   private static final byte[][]  frameData   = new byte[2][];

   public static final int[][]  counters   = new int[2][4];

   
   private int   stuckTicks;

   public int   wanderIndex;

   /**
    * These are (dx, dy) pairs. The four steps sum to (0, 0), so a full cycle ends where it started
    * if each goal is reached.
    */
   private static final int[]  wanderOffsets   = new int[] {
         1024, 0, -512, 512, 0, -1024, -512, 512
   };

   public static Actor  active;


   public int   moodLevel;

   public static int   direction;

   private static int   subMode;
   private static int   baseAngle;

   private static int  crossingFlags;


   // Stays between the marked opponent (or the pass target) and the own goal.
   private void updateMarking() {
      if (Game.controlled[side] == this) {
         setAction(1, true);
         return;
      }
      if (Game.receivers[side] == this) {
         setAction(14, true);
         return;
      }
      if (Game.possessionSide == side) {
         setAction(16, true);
         return;
      }
      if (leader != null) {
         // The mark position is only recomputed every fourth tick.
         if ((GameCanvas.tick & 3) == 0) {
            int markX;
            int markY;
            if (leader == Game.receivers[1 - side]) {
               markX = Game.passTargets[1 - side][0];
               markY = Game.passTargets[1 - side][1];
               animState2 = Game.teamParams[side][4];
            } else {
               markX = leader.posX;
               markY = leader.posY;
               if (Game.guards[1 - side] == null && (side == 1) == (posX >= leader.posX)) {
                  animState2 = MathUtil.max(MathUtil.min(leader.speed2, 33), Game.teamParams[side][4]);
               } else {
                  animState2 = Game.teamParams[side][4];
               }
            }
            int goalX = (side == 0) ? -13440 : 13440;
            int toGoalX = goalX - markX;
            int toGoalY = 0 - markY;
            int dist = MathUtil.hypot(toGoalX, toGoalY);
            int gap;
            if (Game.phase != 10 && Game.phase != 6 && Game.phase != 9) {
               if ((flags & 6) != 0) {
                  // A higher stats[2] shrinks the gap by 32 per point. With stats[2] 4, the extra
                  // is 512 - 128 = 384.
                  gap = Game.teamParams[side][1] + (512 - (stats[2] << 5));
               } else if ((flags & 0x38) != 0) {
                  gap = Game.teamParams[side][2] + (512 - (stats[2] << 5));
               } else if ((flags & 0xc0) == 0) {
                  gap = 0;
               } else {
                  gap = Game.teamParams[side][3] + (512 - (stats[2] << 5));
               }
            } else {
               gap = (flags & 6) != 0 ? 768 : (flags & 0x38) != 0 ? 768 : (flags & 0xc0) != 0 ? 768 : 0;
            }
            // This places the goal gap units from the mark along the line toward this side's goal
            // at (goalX, 0). With the mark at (0, 0), side 0 and gap 768, the goal is (-768, 0).
            setGoal(markX + toGoalX * gap / dist, markY + toGoalY * gap / dist, true, true);
            forceOn = 1;
         }
      } else {
         if (Game.phase == 6) {
            setAction(30, true);
            return;
         }
         setGoal(guardX, guardY, true, true);
         if (Game.guards[1 - side] == null && MathUtil.hypot(guardX - posX, guardY - posY) <= 2560 && Ball.x != Game.clampLimits[1 - side]) {
            animState2 = 33;
            forceOn = 9;
         } else {
            animState2 = Game.teamParams[side][4];
            forceOn = 1;
         }
      }
      // This keeps the goal no deeper than 12032 toward this side's own end.
      int clampedX = targetX2;
      if (side == 0 && clampedX < -12032) {
         clampedX = -12032;
         forceOn = 1;
      } else if (side == 1 && clampedX > 12032) {
         clampedX = 12032;
         forceOn = 1;
      }
      setGoal(clampedX, targetY, true, true);
   }

   // Keeps the line relative to the ball; a pressed key hands control to this actor.
   private void updateLine() {
      if (Game.phase == 2) {
         setAction(16, true);
         return;
      }
      if (Game.leadActor == null) {
         setGoal(0, 0, false, false);
         return;
      }
      int lineX = posX;
      int lineY = posY;
      boolean moved = false;
      // This is true when the lead actor and this actor are on the same side of the ball in x. The
      // actor then moves 768 past the ball to the opposite side. If posX equals Ball.x, it does
      // not move.
      if ((Game.leadActor.posX > Ball.x) ^ (posX < Ball.x)) {
         if (posX < Ball.x) {
            moved = true;
            lineX = Ball.x + 768;
         } else if (posX > Ball.x) {
            moved = true;
            lineX = Ball.x - 768;
         }
      }
      // The same rule applies in y around a line 2560 from the ball, on the side away from the
      // ball's half. The two targets lie 1280 on either side of that line.
      if (Ball.y > 0) {
         if ((Game.leadActor.posY > Ball.y - 2560) ^ (posY < Ball.y - 2560)) {
            if (posY > Ball.y - 2560) {
               moved = true;
               lineY = Ball.y - 3840;
            } else if (posY < Ball.y - 2560) {
               moved = true;
               lineY = Ball.y - 1280;
            }
         }
      } else if ((Game.leadActor.posY > Ball.y + 2560) ^ (posY < Ball.y + 2560)) {
         if (posY < Ball.y + 2560) {
            moved = true;
            lineY = Ball.y + 3840;
         } else if (posY > Ball.y + 2560) {
            moved = true;
            lineY = Ball.y + 1280;
         }
      }
      if (moved) {
         setGoal(lineX, lineY, true, true);
      }
      if (side == GameCanvas.controlSide || GameCanvas.multiplayer) {
         // A nonzero stuckTicks delays the key handoff by one tick per call.
         if (stuckTicks != 0) {
            stuckTicks--;
            return;
         }
         if ((GameCanvas.keyStates[8 + side] & 0x60000) != 0) {
            // The previous controlled actor is released before the slot is overwritten. Reversing
            // these lines would send action 26 to this actor instead.
            Game.controlled[side].setAction(26, false);
            Game.controlled[side] = this;
            setAction(6, true);
         }
      }
   }

   // Looks for a nearby grid cell that the chaser cannot reach on a clear path.
   private void updateOpenSpace() {
      if (Ball.outOfPlay != 0) {
         setAction(16, true);
         return;
      }
      if (Game.chaser != null) {
         Game.chaser.computeApproach(posX, posY, 0, 528, 199, false);
         if (Game.chaser.isPathClear(0)) {
            animState2 = 0;
            setGoal(0, 0, false, false);
            return;
         }
         int cell = Game.toCell(Game.chaser.posX, Game.chaser.posY);
         int stepY = (Ball.y > 0) ? 1 : -1;
         int stepX = (side == 0) ? 1 : -1;
         for (int n = 0; n < Game.cellOffsets.length; n += 2) {
            // The y offset is shifted left 5 bits, matching a packing of 32 cells per row. stepX
            // and stepY mirror the search for the side and for the ball's half.
            Game.cellCenter(cell + stepX * Game.cellOffsets[n] + (stepY * Game.cellOffsets[n + 1] << 5));
            // Cells beyond the x range of the goals are skipped.
            if (MathUtil.abs(Game.cellX) < 13440) {
               Game.chaser.computeApproach(Game.cellX, Game.cellY, 0, 528, 199, false);
               if (Game.chaser.isPathClear(0)) {
                  animState2 = 83;
                  setGoal(Game.cellX, Game.cellY, true, true);
                  return;
               }
            }
         }
      }
   }

   private void updateHunt() {
      stuckTicks++;
      int dotY = MathUtil.cos(angle2);
      // Angles use 256 units per turn (see the & 0xFF in updateMode), so cos(32) means the heading
      // is within an eighth of a turn of the +x direction (side 0) or the -x direction (side 1).
      if ((side == 0 && dotY > MathUtil.cos(32)) || (side == 1 && dotY < -MathUtil.cos(32))) {
         if ((side == 0 && posX > -11776) || (side == 1 && posX < 11776)) {
            forceOff = -2;
         } else if (stuckTicks > 54) {
            if (Game.phase == 2) {
               setAction(32, true);
            } else if (Game.phase == 8 && (MathUtil.random(0, 4) != 0 || !moveTo(Ball.posZ, 199, 2, 32))) {
               seekTarget(32, false);
            }
         } else if (Game.controlled[side] == this) {
            setAction(10, true);
         }
      }
   }

   private void updateAttack() {
      int phase;
      // forceOff -1 has bit 0 set and -2 does not. Once set to -2, later calls skip this block.
      if ((forceOff & 0x1) != 0)
         if (GameCanvas.overlay == 0 && Game.labels == null) {
            forceOff = -2;
         } else {
            return;
         } 
      if (Game.cameraShift == 4 || Game.cameraShift == 5) {
         phase = 29;
      } else if ((flags & 0x1) != 0) {
         phase = 32;
      } else {
         phase = 16;
      } 
      updateCounters();
      switch (subMode) {
         
         default:
            setAction(phase, true);
            break;
         case 1:
            // The << 8 >> 8 keeps the low 24 bits with sign. power exceeds 355 once the index
            // value exceeds 99.
            int power = 256 + (sortedIndices[side + 6] << 8 >> 8);
            alignHeading(power > 355 ? 2000 : 1100, power, phase);
            break;
            
         case 2: 
            if (MathUtil.random(0, 4) != 0 || !moveTo(0, 355, 2, phase)) {
               seekTarget(phase, false);
               return;
            } 
            break;

         case 0: 
            moveTo(0, 355, 0, phase);
            break;
            
         case 5: 
            patrol(phase);
            break;

         case 7: 
            if (isNearPlayer()) {
               // With index 128, range is 355 + 59 = 414 and skill is 28 + 23 = 51. At 153, skill
               // is 56, and just above 153 it starts at 66.
               int range = (sortedIndices[side + 6] < 153) ? (355 + (sortedIndices[side + 6] * 118 >> 8)) : 426;
               int skill = (sortedIndices[side + 6] <= 153) ? (28 + (sortedIndices[side + 6] * 47 >> 8)) : (66 + ((sortedIndices[side + 6] - 153) * 69 >> 8));
               aimX = MathUtil.cos(angle2);
               aimY = MathUtil.sin(angle2);
               aimZ = skill;
               int magnitude = MathUtil.length(aimX, aimY, aimZ);
               if (magnitude != 0) {
                  // This is an 8.8 fixed-point rescale of the aim vector to length range. With
                  // magnitude 512 and range 414, scale is 207.
                  int scale = range * 256 / magnitude;
                  aimX = aimX * scale >> 8;
                  aimY = aimY * scale >> 8;
                  aimZ = aimZ * scale >> 8;
                  aimSpeed = range;
                  chooseManeuver(phase);
               } 
            } 
            break;

         case 10: 
            // launch is only tried once the actor is past x 4480 toward the +x end (side 0) or the
            // -x end (side 1). moveTo runs when it is not tried or when it fails.
            if (side == 0 && posX < 4480 || side == 1 && posX > -4480 || !launch(true, 0, phase))
               moveTo(1100, 355, 0, phase); 
            break;
            
         case 8: 
            moveTo(0, 355, 0, phase);
            break;
         case 6:
            launch(false, -1, phase);
            break;
         case 3: 
            // angle2 is replaced by baseAngle ±25 for this call only and restored afterwards. Case
            // 4 offsets the current angle2 instead.
            int currentAngle = angle2;
            angle2 = baseAngle;
            if ((posX < 0) ^ (posY > 0)) {
               angle2 -= 25;
            } else {
               angle2 += 25;
            } 
            moveAtAngle(1400, 256 + (sortedIndices[side + 6] << 8 >> 8), phase);
            angle2 = currentAngle;
            break;
         case 4: 
            currentAngle = angle2;
            if ((posX < 0) ^ (posY > 0)) {
               angle2 -= 25;
            } else {
               angle2 += 25;
            } 
            moveTo(1400, 512, 0, phase);
            angle2 = currentAngle;
            break;
         case 9: 
            alignHeading(1100, 256 + (sortedIndices[side + 6] * 142 >> 8), phase);
            break;
      } 
   }

   private void beginPatrol() {
      if (action == 10 || action == 35) {
         return;
      }
      moveMode = 2;
      forceOff = 0;
      if (Game.phase == 8)
         Game.setPhase(2); 
   }

   private void updateWander() {
      boolean canWander;
      switch (Game.phase) {
         default:
            canWander = true;
            break;
         case 6:
            canWander = ((Ball.x > -10624 && Ball.x < 10624) || Game.receivers[side] == this);
            break;
         case 10:
            canWander = Game.alternateUnit != null;
            break;
      } 

      // The wander pattern only runs when canWander is false. Otherwise the actor switches to
      // action 16.
      if (canWander) {
         setAction(16, false);
      } else if ((wanderIndex & 1) == 0) {
         // An even index issues the step and becomes odd. The odd state waits until bestDist is
         // under 256 and then pauses for a random count.
         setGoal(posX + wanderOffsets[wanderIndex], posY + wanderOffsets[wanderIndex + 1], true, true);
         wanderIndex++;
      } else if (bestDist < 256) {
         if (stuckTicks != 0) {
            stuckTicks--;
         } else {
            stuckTicks = MathUtil.random(0, 18);
            // Going from odd to the next even index wraps 7 to 0.
            wanderIndex = ++wanderIndex % wanderOffsets.length;
         } 
      } 
   }

   private void updateRest() {
      if (stuckTicks != 0) {
         stuckTicks--;
         return;
      } 
      if (Game.matchStage < 3)
         return; 
      startTimedAction(10);
   }

   private void updateChase() {
      if (Ball.frozen != 0) {
         animState2 = 0;
      } else {
          if (!updateTargeting()) {
            if ((abilities & 0x4) != 0) {
               // The open-target search only runs on every fifth call.
               if (stuckTicks < 4) {
                  stuckTicks++;
                  return;
               } 
               stuckTicks = 0;
               Actor destination = findOpenTarget(1100, 355, false, false);
               setTargetUnit(destination);
               return;
            } 
            int destX, destY;
            if (Game.receivers[side] == this) {
               destX = Game.passTargets[side][0];
               destY = Game.passTargets[side][1];
               // This compares the heading-dot-target with distance times cos(36), so it is true
               // when the pass target lies within 36 angle units of the current heading.
               if ((destX - posX) * MathUtil.cos(angle2) + (destY - posY) * MathUtil.sin(angle2) > MathUtil.hypot(destX - posX, destY - posY) * SPEED_SCALE) {
                  animState2 = Game.teamParams[side][14];
               } else {
                  animState2 = Game.teamParams[side][13];
               } 
            } else if (Game.receivers[1 - side] != null) {
               destX = Game.passTargets[1 - side][0];
               destY = Game.passTargets[1 - side][1];
               animState2 = Game.teamParams[side][14];
            } else {
               destX = Ball.x;
               destY = Ball.y;
               animState2 = Game.teamParams[side][14];
            } 
            setGoal(destX, destY, true, false);
            if (!shouldHoldFire())
               setAction(32, true); 
         } 
      } 
   }

   private void updateCharge() {
      if (Ball.frozen != 0) {
         animState2 = 0;
         moveMode = 2;
      } else {
          if (!updateTargeting()) {

            int tauntX, tauntY;
            int deltaX, deltaY;
            int turnSpeed;

            int invSide = (side == 0) ? -13440 : 13440;

            if (Game.receivers[side] != null && (Game.receivers[1 - side] == null || Game.passTargets[side][3] < Game.passTargets[1 - side][3] || (Game.passTargets[side][3] == 40 && Game.passTargets[side][4] < Game.passTargets[1 - side][4]))) {
               tauntX = Game.receivers[side].posX;
               tauntY = Game.receivers[side].posY;
            } else if (Game.receivers[1 - side] != null) {
               tauntX = Game.receivers[1 - side].posX;
               tauntY = Game.receivers[1 - side].posY;
            } else {
               tauntX = Ball.x;
               tauntY = Ball.y;
            } 
            deltaX = tauntX - invSide;
            deltaY = tauntY - 0;

            setMoveTarget(posX + deltaX, posY + deltaY);
            if (velX * invSide > 0) {
               animState2 = 83;
            } else {
               animState2 = Game.teamParams[side][13];
            } 
            if (MathUtil.abs(deltaX) < 256 && MathUtil.abs(deltaY) < 256) {
               setGoal(targetX, targetY2, false, false);
               return;
            } 
            
            if (((side == 0 && Ball.x < Game.clampLimits[1] + 256) || (side == 1 && Ball.x > Game.clampLimits[0] - 256)) && Game.receivers[1 - side] != null && (Game.receivers[1 - side].abilities & 0x2) != 0) {
               turnSpeed = Game.teamParams[side][15];
            } else if ((side == 0 && Game.clampLimits[1] > -2560) || (side == 1 && Game.clampLimits[0] < 2560)) {
               turnSpeed = 3072;
            } else if ((side == 0 && Game.clampLimits[1] < -7680) || (side == 1 && Game.clampLimits[0] > 7680)) {
               turnSpeed = (GameCanvas.gameMode == 64) ? 384 : 768; 
            } else {
               // This interpolates linearly between the two cases above. For side 0, a limit of
               // -2560 gives s 0 and turnSpeed 3072, and a limit of -7680 gives s 256 and
               // turnSpeed 768.
               int s = (side == 0) ? (2560 + Game.clampLimits[1] << 8) / -5120 : (2560 - Game.clampLimits[0] << 8) / -5120;
               turnSpeed = 3072 + (s * -2304 >> 8);
            }

            // The early return above leaves deltaX or deltaY at 256 or more, so one gain is at
            // least 16 in size and the square root is nonzero. The goal lands on an ellipse around
            // (invSide, 0) with an x radius of turnSpeed and a y radius of 1024. For example,
            // deltaX 2560, deltaY 0 and turnSpeed 768 give gainX 160, factor 1228 and dstX 767.
            int gainX = deltaX >> 4;
            int gainY = deltaY >> 4;
            int scaledX = gainX << 10 >> 8;
            int scaledY = gainY * turnSpeed >> 8;
            int factor = (turnSpeed << 10) / MathUtil.sqrt(scaledX * scaledX + scaledY * scaledY);
            int dstX = factor * gainX >> 8;
            int dstY = factor * gainY >> 8;
            setGoal(dstX + invSide, dstY, true, true);

            // The cooldown is (15 - stats[5]) / 2 ticks. With stats[5] 5, that is 5 ticks.
            if (GameCanvas.tick >= globalCooldown + (2 * (15 - stats[5]) >> 2) && shouldHoldFire())
               setAction(33, true); 
         } 
      } 
   }

   private void updateIdle() {
      if (stuckTicks != 0) {
         stuckTicks--;
         return;
      } 
      if (crossingFlags == 0)
         startTimedAction(2); 
   }

   private void spawn() {
      forceOff = -1;
      velX = 0;
      velY = 0;
      setMoveTarget(0, posY);
      forceOn = 1;
      animState2 = 55;
      if (side == 0) {
         setGoal(-12288, posY, true, true);
      } else {
         setGoal(12288, posY, true, true);
      } 
      Ball.lockedObject = this;
      Ball.posZ = 31;
      if (subAction != 10)
         stuckTicks = 0; 
      // setSide runs before setPhase(8).
      if (Game.phase == 2 || Game.phase == 6) {
         Game.setSide(side, false);
         Game.setPhase(8);
      } 
   }

   private void updateMode() {
      if (paused) {
         forceOff = -2;
         if (side == 0) {
            setGoal(-13184, 0, true, true);
         } else {
            setGoal(13184, 0, true, true);
         } 
      } 
      if (Game.chaser == null)
         return; 
      if (mode2 == 0) {
         if (stuckTicks != 0) {
            stuckTicks--;
            tryAvoidAirThreat();
         } else {
            setAction(32, true);
         } 
      } else {
         if ((mode2 == 1 || mode2 == 2) ^ (side == 0)) {
            // This is a quarter turn to one side, wrapped to 0..255. Which side is used flips with
            // mode2 and with side.
            targetAngle = angle2 - 64 & 0xFF;
         } else {
            targetAngle = angle2 + 64 & 0xFF;
         } 
         speedScale = 256;
         switch (mode2) {
            case 3:
               queueCommand(38, 36, 38);
               break;
            case 1:
               queueCommand(38, 35, 38);
               break;
            case 2:
               queueCommand(38, 34, 38);
               break;
            case 4:
               queueCommand(38, 33, 38);
               break;
         } 
      } 
   }

   public void setAction(int action2, boolean force) {
      // Actions 38 and 19 cannot be set here. While action is 38, an unforced request is parked in
      // nextState.
      if (action2 == 38 || action2 == 19)
         return; 
      if (action == 38 && !force) {
         nextState = action2;
         return;
      } 

      action = action2;
      if (GameCanvas.gameMode == 32 && 7 <= Game.level && side == GameCanvas.playerSide && GameCanvas.playerSide == Game.possessionSide && (17 == action2 ||
            13 == action2)) {
         action = 30;
      }
   }

   public void chooseMood(boolean afterSnooze) {
      if (afterSnooze) {
         // r 0 gives 0, r 1 gives 1, r 2 and 3 fall through to 3, and r 4 or more gives 5.
         int r = MathUtil.random(0, 6);
         if (r < 2) {
            if (r == 0) {
               moodLevel = 0;
            } else {
               moodLevel = 1;
            } 
            return;
         } 
         if (r >= 4) {
            moodLevel = 5;
            return;
         } 
      } else if (MathUtil.random(0, 5) == 0) {
         moodLevel = 1;
         return;
      } 
      moodLevel = 3;
   }

   private void startTimedAction(int newAction) {
      // subMode is static, so the pending action is shared by every Actor.
      action = 19;
      subMode = newAction;
   }

   private void updatePhase() {
      // forceOff -1 marks a finished approach, so nothing is done.
      if (forceOff == -1) {
         return;
      }
      if (Game.phase == 16 || active == null || active == this) {
         if (bestDist > animState2) {
            return;
         }
      } else if (bestDist > animState2 || active.forceOff != -1) {

         // The pad is 0, 64, 128 or 192 from the low two bits of facing, and is negated when
         // direction is positive.
         int pad = (facing & 0x3) << 6;
         if (direction > 0) {
            pad = -pad;
         }
         setGoal(targetX2, active.posY + pad, true, true);
         return;
      } 
      // On arrival, the velocity is cleared together with the state.
      forceOff = -1;
      velX = 0;
      velY = 0;
   }
}
