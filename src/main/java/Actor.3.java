public final class Actor {
  public static final int PRIO_MAIN  = 1;
  public static final int PRIO_SIDE  = 2;
  public static final int PRIO_FRONT = 4;
  public static final int PRIO_REAR  = 8;
  public static final int PRIO_TOP   = 16;
  public static final int PRIO_NONE  = 0x20;
  public static final int PRIO_LEFT  = 0x40;
  public static final int PRIO_RIGHT = 0x80;
  public static final int PRIO_ALT   = 0x100;

  public static final int ABILITY_VISIBLE = 1;
  public static final int ABILITY_AIM     = 2;
  public static final int ABILITY_LOCK    = 4;

  public int side;
  public int speed;
  public byte[] stats = new byte[6];
  public byte mode;
  public byte burst;

  public static int nextId;
  public static int incrementMask;

  public int flags;
  public int posX;
  public int posY;
  public int aimX2;
  public int aimY2;
  public int velX;
  public int angle2;
  private int animState = 2;
  public int action = -1;
  private static int waitTicks;
  private int targetX;
  private int targetY2;
  public int distance;
  public byte cooldown2;
  public int abilities;
  /**
   * Six pairs of slots, each read as [k + side] with k in 0, 2, 4, 6, 8, 10, so the two sides
   * never share a slot. Slot 2+side holds a one-bit state value, 4+side a step count, 6+side a
   * charge capped at 0x100, and 0+side the Controls.flags seen at the last handled input.
   */
  public static final int[] sortedIndices = new int[12];
  public SpriteAnimation animator;

  /**
   * Result is one zone bit (1..16) ORed with exactly one of PRIO_ALT, PRIO_NONE, PRIO_LEFT or
   * PRIO_RIGHT.
   */
  private final int getTargetPriority() {
    int mirroredX;
    int zone;
    if (this.side == 0) {
      mirroredX = this.posX;
    } else {
      mirroredX = -this.posX;
    }

    // X is mirrored for side 1 so both sides use the same thresholds. The order matters: beyond
    // 8320 with |posY| > 5161 gives PRIO_FRONT, not PRIO_TOP.
    if (mirroredX < -6720) {
      zone = PRIO_MAIN;
    } else if (mirroredX > 6400 && (this.posY < -5161 || this.posY > 5161)) {
      zone = PRIO_FRONT;
    } else if (mirroredX > 8320) {
      zone = PRIO_TOP;
    } else if (mirroredX > 4480) {
      zone = PRIO_REAR;
    } else {
      zone = PRIO_SIDE;
    }

    // Check opposing side target
    int enemy = 1 - this.side;
    Actor other = Match.focusPlayers[enemy];
    boolean hasRival = false;
    if (other != null && other.action != 18) {
      // 111 * 16 = 1776 passes and 111 * 17 = 1887 fails, so a rival counts only when its stat
      // leads by at most 16. Any negative difference also counts.
      int dY = (Match.sideStats[enemy][3] - Match.sideStats[this.side][3]) * 111;
      if (dY <= 1792) {
        hasRival = true;
      }
    }

    if (zone == PRIO_MAIN && (hasRival || Ball.height >= 405)) {
      return zone | PRIO_ALT;
    }

    if (!hasRival) {
      return zone | PRIO_NONE;
    }

    int dX = (other.posX - this.posX);
    int dY = (other.posY - this.posY);
    // A positive dot product means the rival lies in front of this actor's facing; zero or behind
    // gives PRIO_RIGHT.
    int dotProduct = (FixedMath.cos(this.angle2) * dX) + (FixedMath.sin(this.angle2) * dY);

    if (dotProduct > 0) {
      return zone | PRIO_LEFT;
    }
    return zone | PRIO_RIGHT;
  }

  private int animState2;
  private int targetX2;
  private int targetY;
  private boolean hasTarget2;
  private int bestDist;

  /**
   * Returns {x, y, z}. X and y are offsets from baseX and baseY, and x is mirrored for side 1.
   */
  private final int[] computeTrajectory(int lane, int baseX, int baseY, boolean flagA, boolean flagB) {
    int[] values = new int[3];
    int index = 0;
    int phase;
    // Phases 3 and 4 both map to 2, and 0 and 1 both map to 0.
    if (animState == 0) {
      phase = animState;
    } else if (animState < 4) {
      phase = animState - 1;
    } else {
      phase = animState - 2;
    }

    // Blocks with flagB are 60 bytes per phase (ten 6-byte lanes) and those without are 48 (eight
    // lanes), so lane must stay below 10 or 8.
    if (flagA && flagB) {
      index = 288 + (phase * 60) + (lane * 6);
    } else if (flagA == false && flagB) {
      index = 108 + (phase * 60) + (lane * 6);
    } else if (flagA && flagB == false) {
      index = 612 + (phase * 48) + (lane * 6);
    } else {
      index = 468 + (phase * 48) + (lane * 6);
    }

    // Entries are six bytes long; the last three feed the three results
    index += 3;
    int coeff = Match.motionTable[index];
    byte dy = Match.motionTable[index + 1];
    byte dz = Match.motionTable[index + 2];

    if (this.side == 1) coeff = -coeff;

    // Example: dz = 10 gives 655360 / 4197 = 156.
    values[2] = (dz << 16) / 4197;
    // The shift applies after the multiply. Example: dy = 1 gives -9662464 / 302667, which is -31
    // after truncation toward zero. With dy = 0 the result is baseY.
    values[1] = baseY + (dy * -37744 << 8) / (dy * 208 + 77482682 >> 8);
    // 9662464 is 37744 << 8. When values[1] is 0, each coeff unit adds 9662464 / 520018 = 18.
    values[0] = baseX + coeff * (values[1] * 208 - -9662464) / 520018;

    return values;
  }

  /**
   * True means hold. The first block lets a human on a manual side force a hold with key 0x20000,
   * but only while sideStats[side][5] is 0.
   */
  private final boolean shouldHoldFire() {
    if (Match.sideModes[this.side] == false) {
      if ((Controls.keys[0 + this.side] & 0x20000) != 0) {
        if (this.side == Controls.localSide || Controls.bothSides) {
          if (Match.sideStats[this.side][5] == 0) {
            return true;
          }
        }
      }
    }

    int offset;
    if (this.side == 1) {
      offset = 13440;
    } else {
      offset = -13440;
    }

    // The target is nearer to this side's reference point than this actor is
    boolean threatened = FixedMath.length(Ball.posX - offset, Ball.posY) < FixedMath.length(this.posX - offset, this.posY);
    // Here the guard is missing, is this actor, or lacks ABILITY_LOCK, so holding is required.
    if (threatened) {
      boolean noGuard = Match.focusPlayers[this.side] == null || Match.focusPlayers[this.side] == this
          || (Match.focusPlayers[this.side].abilities & ABILITY_LOCK) == 0;
      if (noGuard) return true;
    }

    int rival = 1 - this.side;
    Actor other = Match.focusPlayers[rival];

    // For the focus actor, holding stops only when this side leads on stat 3 (ties at 40 are
    // broken by stat 4). It also needs to be outside the cos(32) cone, or have the rival facing
    // away, or be far enough under mode 0x28. That distance is 1536 + settings[20] * 6144 / 11,
    // for example 7680 when settings[20] is 11.
    if (Match.focusPlayers[this.side] == this) {
      int gX;
      if (this.side == 0) {
        gX = Match.focusPlayers[this.side].posX + 13440;
      } else {
        gX = Match.focusPlayers[this.side].posX - 13440;
      }
      int gY = Match.focusPlayers[this.side].posY;
      int dist = FixedMath.length(gX, gY);

      if (other != null && Match.sideStats[this.side][3] >= Match.sideStats[rival][3]
          && (Match.sideStats[this.side][3] != 40 || Match.sideStats[this.side][4] >= Match.sideStats[rival][4])
          && ((gX << 8 >= -dist * FixedMath.cos(32) || this.side != 1) && (gX << 8 <= dist * FixedMath.cos(32) || this.side != 0)
              || gX * FixedMath.cos(other.angle2) + gY * FixedMath.sin(other.angle2) >= 0
              || (Controls.modeFlags & 0x28) != 0 && dist >= 1536 + Controls.settings[20] * 6144 / 11)) {
        return false;
      }
      return true;
    }

    if (other != null) {
      int gX;
      if (this.side == 0) {
        gX = -(other.posX + 13440);
      } else {
        gX = other.posX - 13440;
      }
      int dist = FixedMath.length(gX, other.posY);
      Actor mate = Match.focusPlayers[this.side];

      // Every clause must hold. The ball must be deep on this side, near the rival's mark within
      // 256, the rival must be able to aim, and the rival must be closer to this actor than its
      // mate is.
      if (mate != this && mate != null
          && (this.side == 0 && Ball.posX < -7808 || this.side == 1 && Ball.posX > 7808)
          && (other.abilities & ABILITY_AIM) != 0
          && (gX << 8 < -dist * FixedMath.cos(32) && this.side == 1 || gX << 8 > dist * FixedMath.cos(32) && this.side == 0)
          && Ball.posX < Match.sideMarkX[rival] + 256 && Ball.posX > Match.sideMarkX[rival] - 256
          && FixedMath.length(other.posX - this.posX, other.posY - this.posY)
              < FixedMath.length(mate.posX - this.posX, mate.posY - this.posY)) {
        return true;
      }
      return false;
    }
    return false;
  }

  private void updateTargetVector() {
    this.targetX = Ball.posX - this.posX;
    this.targetY2 = Ball.posY - this.posY;
    this.distance = FixedMath.length(this.targetX, this.targetY2);

    // Abilities and aim are rebuilt from scratch on every call, so stale bits never survive.
    this.abilities = 0;
    this.aimX2 = this.posX;
    this.aimY2 = this.posY;

    if (this.animState2 != 0) {
      int dx, dy;
      if (this.hasTarget2) {
        dx = this.targetX2 - this.posX;
        dy = this.targetY - this.posY;
      } else {
        dx = this.targetX2;
        dy = this.targetY;
      }

      bestDist = FixedMath.length(dx, dy);
      if (bestDist != 0) {
        // This moves the aim point animState2 * 6 units toward the target, for example 0x53 gives
        // 498 and 0x6f gives 666. When hasTarget2 is false, targetX2/targetY are already relative
        // offsets.
        int scale = (this.animState2 * 6 << 8) / bestDist;
        this.aimX2 += (dx * scale) >> 8;
        this.aimY2 += (dy * scale) >> 8;
      }
    }

    int dot = (this.targetX * FixedMath.cos(this.angle2) + this.targetY2 * FixedMath.sin(this.angle2));

    if (dot >= 0 || this.distance <= 240) {
      this.abilities |= ABILITY_VISIBLE;
    }

    // ABILITY_AIM does not imply ABILITY_VISIBLE: at 241..480 units behind the facing, only AIM is
    // set. ABILITY_LOCK implies both, because it needs distance <= 240.
    if (this.distance <= 960 && (dot >= 0 || this.distance <= 480)) {
      this.abilities |= ABILITY_AIM;
      if (Ball.height <= 202) {
        if (this.distance <= 240 && (dot >= 0 || this.distance <= 120)) {
          Actor target = Ball.lockedObject;
          if (target == null || target == this) {
            this.abilities |= ABILITY_LOCK;
          }
        }
      }
    }
  }

  /**
   * The first matching flag group decides the result.
   */
  public final int getAttackMask() {
    if ((this.flags & 0x06) != 0) {
      return 0xF00;
    }
    if ((this.flags & 0x38) != 0) {
      return 0xF00;
    }
    if ((this.flags & 0xC0) != 0) {
      return 0x500;
    }
    return 0;
  }

  public final int getDefenseMask() {
    if ((this.flags & 0x06) != 0) {
      return 0x1100;
    }
    if ((this.flags & 0x38) != 0) {
      return 0x1100;
    }
    if ((this.flags & 0xC0) != 0) {
      return 0x1100;
    }
    return 0;
  }

  private final void updateTargetMode() {
    if (Match.controlledPlayers[this.side] != this) return;

    if (((Controls.keys[2 + this.side] & 0x1EF0F) == 0) && (sortedIndices[2 + this.side] == 1 || ((this.abilities & ABILITY_AIM) == 0) || (this.abilities & ABILITY_LOCK) != 0)) {
      this.animState2 = 0;
    } else if ((Controls.keys[12 + this.side] & 0x1EF0F) != 0) {
      // waitTicks is static, so all actors share one hold counter. animState2 stays at 0x6f for up
      // to 0x12 further calls, then drops to 0x53.
      waitTicks = 0;
      animState2 = 0x6f;
      Match.onHit(2);
    } else if (animState2 < 0x6f || waitTicks >= 0x12) {
      this.animState2 = 0x53;
    } else {
      waitTicks++;
      animState2 = 0x6f;
    }
  }

  private final void updateMovement() {
    if ((Match.controlledPlayers[this.side] != this) || (sortedIndices[2 + this.side] != 1)) return;

    if ((Controls.keys[2 + this.side] & 0x1EF0F) == 0) return;

    int stepX, stepY;

    // The left/right key masks are the static fields nextId and incrementMask. The vertical masks
    // match those in updateCounters.
    if ((Controls.keys[2 + this.side] & Actor.nextId) != 0) {
      stepX = -0x100;
    } else if ((Controls.keys[2 + this.side] & Actor.incrementMask) != 0) {
      stepX = 0x100;
    } else {
      stepX = 0;
    }

    if ((Controls.keys[2 + this.side] & 0x1C002) != 0) {
      stepY = -0x100;
    } else if ((Controls.keys[2 + this.side] & 0x701) != 0) {
      stepY = 0x100;
    } else {
      stepY = 0;
    }

    if (0 == stepX && 0 == stepY) {
      return;
    }

    this.setGoal(stepX, stepY, false, false);

    if (32 == Controls.modeFlags && 1 == Match.stage) {
      int oldPoints = Match.pointsD;

      // One bit for each of the eight step directions
      if (0 < stepX) {
        if (0 < stepY) {
          Match.pointsD |= 1;
        } else if (stepY < 0) {
          Match.pointsD |= 2;
        } else {
          Match.pointsD |= 4;
        }
      } else if (stepX < 0) {
        if (0 < stepY) {
          Match.pointsD |= 8;
        } else if (stepY < 0) {
          Match.pointsD |= 16;
        } else {
          Match.pointsD |= 32;
        }
      } else if (0 < stepY) {
        Match.pointsD |= 64;
      } else if (stepY < 0) {
        Match.pointsD |= 128;
      }

      // This counts bits 0..7 only. A newly set direction plays a sound, and five distinct
      // directions end the stage.
      int count = 0;
      int check = 1;

      while (256 != check) {
        if (0 != (Match.pointsD & check)) count++;
        check <<= 1;
      }

      if (oldPoints != Match.pointsD) {
        MusicMidlet.requestPlay(0, false);
      }

      if (5 <= count) {
        Match.checkEnd();
      }
    }
  }

  /**
   * The state machine lives in sortedIndices[2+side]. Every branch that consumes input records
   * Controls.flags in [0+side].
   */
  private final void updateState(int events) {
    if ((Match.controlledPlayers[this.side] != this) && (this.action != 5)) return;

    if (Match.sideModes[this.side]) {
      if ((Controls.keys[8 + this.side] & 0x1010) != 0) {
        if (sortedIndices[2 + this.side] == 4 && ((Controls.keys[12 + this.side] & 0x1010) != 0) && ((events & 0x10) != 0)) {
          sortedIndices[2 + this.side] = 16;
        } else if (sortedIndices[2 + this.side] == 256 || sortedIndices[2 + this.side] == 512 || sortedIndices[2 + this.side] == 32 || sortedIndices[2 + this.side] == 64) {
          sortedIndices[2 + this.side] = 1;
          sortedIndices[6 + this.side] = 0;
          sortedIndices[4 + this.side] = 0;
        } else {
          sortedIndices[2 + this.side] = 2;
          sortedIndices[6 + this.side] = 0;
          sortedIndices[4 + this.side] = 0;
        }
        sortedIndices[0 + this.side] = Controls.flags;
        return;
      }
      if (sortedIndices[2 + this.side] == 2) {
        if ((Controls.keys[0 + this.side] & 0x1010) != 0) {
          boolean maxArmorHit = Match.hoverUnits[this.side] != null && (events & 0x80) != 0;
          boolean tunnelContact = false;
          if (this.side == 0 && this.posX < 0x1180 && (this.posX > -0x1180 || FixedMath.cos(angle2) >= 0)) {
            tunnelContact = true;
          } else if (this.side == 1 && this.posX > -0x1180 && (this.posX < 0x1180 || FixedMath.cos(angle2) <= 0)) {
            tunnelContact = true;
          }
          // Contact is false only when the actor is outside the +/-0x1180 band and event 0x200 is
          // present.
          if (!tunnelContact && (events & 0x200) == 0) tunnelContact = true;
          boolean openField = tunnelContact && (events & 0x40) != 0;
          // The step count reaches maxSteps before any transition. If none of the events match,
          // the state stays at 2.
          int maxSteps = (!maxArmorHit && !openField) ? 2 : 3;
          if (sortedIndices[4 + this.side] < maxSteps) {
            sortedIndices[4 + this.side]++;
          } else if (maxArmorHit) {
            sortedIndices[2 + this.side] = 128;
          } else if (openField) {
            sortedIndices[2 + this.side] = 32;
          } else if ((events & 0x200) != 0) {
            sortedIndices[2 + this.side] = 256;
          }
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
        if ((Controls.keys[18 + this.side] & 0x1010) != 0 && (events & 0x04) != 0) {
          sortedIndices[2 + this.side] = 4;
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
      } else if (sortedIndices[2 + this.side] == 32) {
        if ((Controls.keys[18 + this.side] & 0x1010) != 0 || sortedIndices[6 + this.side] >= 0x100) {
          sortedIndices[2 + this.side] = 64;
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
        if ((Controls.keys[0 + this.side] & 0x1010) != 0) {
          // Charge +25 reaches the 256 cap on the 11th press; +51 (line 442) reaches it on the
          // 6th. At 256 the next call moves to the following state.
          sortedIndices[6 + this.side] += 0x19;
          if (sortedIndices[6 + this.side] > 0x100) {
            sortedIndices[6 + this.side] = 0x100;
          }
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
      } else if (sortedIndices[2 + this.side] == 256) {
        if ((((Controls.keys[18 + this.side] & 0x1010) != 0) || sortedIndices[6 + this.side] >= 0x100)) {
          sortedIndices[2 + this.side] = 512;
          sortedIndices[0 + this.side] = Controls.flags;
          updateCounters();
          return;
        }
        if ((Controls.keys[0 + this.side] & 0x1010) != 0) {
          sortedIndices[6 + this.side] += 0x33;
          if (sortedIndices[6 + this.side] > 0x100) {
            sortedIndices[6 + this.side] = 0x100;
          }
          sortedIndices[0 + this.side] = Controls.flags;
        }
        // In this mode the counters run on every call in state 256, including the call that moves
        // to 512.
        updateCounters();
      }
    } else {
      if ((Controls.keys[8 + this.side] & 0x1010) != 0) {
        if (sortedIndices[2 + this.side] == 4 && ((Controls.keys[12 + this.side] & 0x1010) != 0) && ((events & 0x08) != 0)) {
          sortedIndices[2 + this.side] = 8;
        } else if (((sortedIndices[2 + this.side] == 256 || sortedIndices[2 + this.side] == 512) && ((this.abilities & ABILITY_AIM) != 0) && Ball.height < 0x48 && (events & 0x400) != 0)) {
          sortedIndices[2 + this.side] = 1024;
        } else if (sortedIndices[2 + this.side] == 256 || sortedIndices[2 + this.side] == 512 || sortedIndices[2 + this.side] == 32 || sortedIndices[2 + this.side] == 64) {
          sortedIndices[2 + this.side] = 1;
          sortedIndices[6 + this.side] = 0;
          sortedIndices[4 + this.side] = 0;
        } else {
          sortedIndices[2 + this.side] = 2;
          sortedIndices[6 + this.side] = 0;
          sortedIndices[4 + this.side] = 0;
        }
        sortedIndices[0 + this.side] = Controls.flags;
        return;
      }
      if ((Controls.keys[8 + this.side] & 0x00080) != 0 && (events & 0x200) != 0) {
        sortedIndices[2 + this.side] = 256;
        sortedIndices[6 + this.side] = 0;
        sortedIndices[4 + this.side] = 0;
        sortedIndices[0 + this.side] = Controls.flags;
        return;
      }
      if ((Controls.keys[8 + this.side] & 0x60000) != 0 && (events & 0x10) != 0) {
        sortedIndices[2 + this.side] = 16;
        sortedIndices[6 + this.side] = 0;
        sortedIndices[4 + this.side] = 0;
        sortedIndices[0 + this.side] = Controls.flags;
        return;
      }
      if (sortedIndices[2 + this.side] == 2) {
        if ((Controls.keys[18 + this.side] & 0x1010) != 0 && (events & 0x04) != 0) {
          sortedIndices[2 + this.side] = 4;
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
        if ((Controls.keys[0 + this.side] & 0x1010) != 0) {
          if (sortedIndices[4 + this.side] < 3) {
            sortedIndices[4 + this.side]++;
          } else if (Match.hoverUnits[this.side] != null && (events & 0x80) != 0) {
            sortedIndices[2 + this.side] = 128;
          } else if ((events & 0x40) != 0) {
            sortedIndices[2 + this.side] = 32;
            sortedIndices[6 + this.side] = 0;
          }
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
      } else if (sortedIndices[2 + this.side] == 32) {
        if ((Controls.keys[18 + this.side] & 0x1010) != 0 || sortedIndices[6 + this.side] >= 256) {
          sortedIndices[2 + this.side] = 64;
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
        if ((Controls.keys[0 + this.side] & 0x1010) != 0) {
          sortedIndices[6 + this.side] += 25;
          if (sortedIndices[6 + this.side] > 256) {
            sortedIndices[6 + this.side] = 256;
          }
          sortedIndices[0 + this.side] = Controls.flags;
          return;
        }
      } else if (((sortedIndices[2 + this.side] == 256))) {
        if ((Controls.keys[18 + this.side] & 0x00080) != 0 || sortedIndices[6 + this.side] >= 0x100) {
          sortedIndices[2 + this.side] = 512;
          sortedIndices[0 + this.side] = Controls.flags;
        } else if ((Controls.keys[0 + this.side] & 0x1090) != 0) {
          sortedIndices[6 + this.side] += 51;
          if (sortedIndices[6 + this.side] > 256) {
            sortedIndices[6 + this.side] = 256;
          }
          sortedIndices[0 + this.side] = Controls.flags;
        }
        updateCounters();
      }
    }
  }

  private final void tryFire() {
    if ((Match.controlledPlayers[this.side] != this) || (sortedIndices[2 + this.side] != 4)) return;

    if ((Match.sideModes[this.side] == false)) {
      if ((Controls.keys[12 + this.side] & 0x1010) != 0) {
        setLockTarget(Match.lastTargets[this.side]);
      }
    }
  }

  /**
   * Slot 8+side tracks the vertical keys and slot 10+side the horizontal ones, with the same signs
   * as the steps in updateMovement. They are unbounded.
   */
  public final void updateCounters() {
    if ((Controls.keys[0 + this.side] & 0x701) != 0) {
      sortedIndices[8 + this.side]++;
    } else if ((Controls.keys[0 + this.side] & 0x1c002) != 0) {
      sortedIndices[8 + this.side]--;
    }

    if ((Controls.keys[0 + this.side] & Actor.incrementMask) != 0) {
      sortedIndices[10 + this.side]++;
    } else if ((Controls.keys[0 + this.side] & Actor.nextId) != 0) {
      sortedIndices[10 + this.side]--;
    }
  }

}
