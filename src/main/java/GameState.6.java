/*
 * Holds the match state shared by static methods, with each side's eleven pieces in `sprites` at
 * indices 0–10 and 11–21. `refreshMoves` sets a view box and then uses `linkNearestPiece` to pair
 * pieces, writing links both ways through `target`. `chooseTarget`, `focusCamera` and
 * `initPlayers` choose key pieces and camera goals. `reorderPieces` copies slot data from
 * `GameCanvas.cards` into `sprites` and hands marked cards to `clonePiece`. Call `setSide` first,
 * because most methods read `side` and `otherSide`.
 */
import javax.microedition.lcdui.Image;

public final class GameState
{

  private static final int[] stepOffsets = { -2, -2, -2, -3, -2, -4, -1, -2,
      -1, -3, -1, -4, -1, -5 };

  public static final int[] scores = new int[6];

  private static final int[][] laneOffsets = { { 64, 96, 128 }, { 0, 32, 64 },
      { -32, 0, 32 }, { -32, -16, 0 } };

  public static final int[] counters = new int[4];

  public static int gameMode;

  public static boolean mirrored;

  public static byte[] entityData;

  private static Entity focusEntity;

  private static int[] offsetPair;

  public static int side;

  private static int otherSide;

  public static Entity activeUnit;

  public static Image[][] frameImages;

  public static byte[][] frameBytes;

  public static int[][] laneStarts;

  /**
   * It starts at -1, so the checks against 2 in refreshMoves and 16 in focusCamera stay false
   * until it is set.
   */
  public static int lastHovered = -1;

  public static int flags2;

  public static int count;

  private static int anchorX;

  private static int anchorY;

  public static Entity[] sprites;

  private static int cycleCount;

  private static byte phase;

  /**
   * Indexed by side.
   */
  public static Entity[] bestTargets;

  /**
   * Remembers which side refreshMoves last linked, so it can see when that side changes.
   */
  private static int timer;

  private static int viewMinX;

  private static int viewMaxX;

  private static int viewMaxY;

  private static int viewMinY;

  public static String[] labels;

  private static int[] counters2 = new int[2];

  public static Entity backupTarget;

  private static int cameraDelay;

  /**
   * Indexed by side and filled by chooseTarget.
   */
  public static Entity[] candidates;

  /**
   * The result is null when the side has no best target or that target is outside the outer bands:
   * side 0 needs x >= 6400 and side 1 needs x <= -6400, both with |y| >= 5161. Otherwise the
   * result is the first listed piece within 3072 of an anchor point, or the best target itself.
   */
  private static final void chooseTarget(int side0) {
    Entity candidate = bestTargets[side0];
    if (candidate == null) {
      candidates[side0] = null;
      return;
    }
    int x = candidate.posX, y = candidate.posY;
    if ((y <= -5161 || y >= 5161)
        && !(side0 == 0 && x < 6400)
        && !(side0 == 1 && x > -6400)) {
      byte[] team = frameBytes[side0];
      int anchorX0 = side0 == 0 ? 10624 : -10624;
      // The anchor moves 8704 across the centre line, so y = 6000 gives -2704.
      int anchorY0 = (y < 0) ? y + 8704 : y - 8704;

      // The search stops at the first piece that is out of play.
      Entity item;
      for (int i = 0; i < 11 && !(item = sprites[team[i]]).dead; i++) {
        int d = MathUtil.approxDistance(item.posX - anchorX0, item.posY
            - anchorY0);
        if (d < 3072) {
          candidates[side0] = item;
          return;
        }
      }
      // Reached when no piece scanned was close enough.
      candidates[side0] = bestTargets[side0];
    } else {
      candidates[side0] = null;
    }
  }

  // Pairs the other side's pieces inside the view area with the nearest free
  // piece of this side.
  private static final void refreshMoves(boolean b) {
    Entity buddy;
    // Relinking runs when the linked side changes, when b forces it, or on every 16th frame.
    if (timer != otherSide || b || (GameCanvas.frameTick & 15) == 0) {
      timer = otherSide;
      int startIndex;
      int endIndex;
      // Free pieces are taken from the block at startIndex, and the pieces to cover come from the
      // block at endIndex.
      if (timer == 0) {
        startIndex = 0;
        endIndex = 11;
      } else {
        startIndex = 11;
        endIndex = 0;
      }
      if (timer == 0) {
        computeView(timer, 1);
      } else {
        computeView(timer, 0);
      }
      // Links are cleared first, because linkNearestPiece only picks pieces whose target is null.
      for (int i = sprites.length; i-- > 0;) {
        ((sprites[i])).target = null;
      }
      // activeUnit is linked before the others only when it is the opposing best target and lies
      // past laneStarts[timer][2]: below it when timer is 0, at or above it when timer is 1.
      if (activeUnit != null && activeUnit == bestTargets[1 - timer]
          && ((timer == 1) ^ (activeUnit.posX < laneStarts[timer][2]))) {
        buddy = activeUnit;
        linkNearestPiece(startIndex, buddy, true, true);
      } else {
        buddy = null;
      }
      // When true, linkNearestPiece also requires the covered piece to be inside the candidate's
      // reach around its goal.
      boolean includeInterior = lastHovered == 2;
      int i = 11;
      while (i-- > 0) {
        Entity m = (sprites[endIndex + i]);
        if (!((m.flags & 1) != 0) && m.posX >= viewMinX && m.posX <= viewMaxX &&
            m.posY >= viewMinY && m.posY <= viewMaxY &&
            !((m.animFrame & 1) != 0) &&
            !m.dead &&
            m != buddy) {
          linkNearestPiece(startIndex, m, includeInterior, false);
        }
      }
      if (buddy != null) {
        // Only buddy's own link is cleared, so its first partner still points back at it and stays
        // out of this second, unrestricted search.
        buddy.target = null;
        linkNearestPiece(startIndex, buddy, true, false);
      }
    }
  }

  /**
   * Each nearer match frees the previous partner and links the new pair both ways, so careful ends
   * up linked to the nearest eligible piece. A distance of 0x7fffff or more never links.
   */
  private static final void linkNearestPiece(int start, Entity careful,
      boolean useThreat, boolean stuffOK) {
    int defendersCount = 11;
    int bestDistance = 0x7fffff;
    for (int i = 0; i < defendersCount; i++) {
      Entity c = sprites[start + i];
      if (c.state == 0x11 && c.target == null && !((c.flags & 1) != 0) && !c.dead
          && (!stuffOK || !((c.side == 1) ^ (c.posX > careful.posX)))) {
        if (useThreat) {
          int dx = careful.posX - c.goalX;
          int dy = careful.posY - c.goalY;
          if (MathUtil.abs(dx) > c.getTurnMask() || MathUtil.abs(dy) > c.getFireMask()) {
            continue;
          }
        }
        int d = MathUtil.distance(careful.posX - c.posX, careful.posY
            - c.posY);
        if (d < bestDistance) {
          if (careful.target != null) {
            careful.target.target = null;
          }
          careful.target = c;
          c.target = careful;
          bestDistance = d;
        }
      }
    }
  }

  /**
   * The scan starts below 11 - cycleCount % 11, steps down, wraps from 0 to 11 and skips dead
   * pieces; for example, cycleCount 3 checks index 7 first. At least one live piece is needed, or
   * the loop never ends.
   */
  private static Entity nextAvailablePiece() {
    int team = side == 0 ? 0 : 11;
    int index;

    index = 11 - cycleCount % 11;
    do {
      index = index == 0 ? 11 : index - 1;
    } while (((sprites[index + team])).dead);
    return (sprites[index + team]);
  }

  private static final void focusCamera() {
    Entity.setGlobalFlag(200);
    // At 16, every in-play piece gets a random delay and mode 37, and the camera goes to ±6720 by
    // the sign of the leader's x, with y set to 8704.
    if (lastHovered == 16) {
      Entity.leader2 = findNearest(GameCanvas.playerIndex, 1, true, true);
      for (int i = sprites.length; i-- > 0;) {
        if (!((((sprites[i]).flags & 1) != 0))) {
          sprites[i].chooseRandomDelay(false);
          sprites[i].setMode(37, false);
        }
      }
      if (Entity.leader2.posX < 0) {
        Entity.cameraTargetX = -6720;
      } else {
        Entity.cameraTargetX = 6720;
      }
      Entity.cameraTargetY = 8704;
    } else {
      // When flags2 bit 4 is clear, a side-0 piece is chosen; when it is set, a side-1 piece is
      // chosen.
      if ((((flags2 & 4) == 0) ^ (activeUnit.side == 1))) {
        Entity.leader2 = activeUnit;
      } else if (backupTarget != null
          && (((flags2 & 4) == 0) ^ (backupTarget.side == 1))) {
        Entity.leader2 = backupTarget;
      } else {
        Entity.leader2 = findNearest(1 - activeUnit.side, 1, true, true);
      }
      Entity.leader2.chooseRandomDelay(true);
      Entity.leader2.setMode(37, false);
      int whatToDo;
      // aiStyle 5 is handed to the nearby pieces as 3.
      if (Entity.leader2.aiStyle == 5) {
        whatToDo = 3;
      } else {
        whatToDo = Entity.leader2.aiStyle;
      }
      Entity[] anns = findNearestN(Entity.leader2.side, 4, 1, true, true);
      for (int i = anns.length; i-- > 0;) {
        if (!(anns[i] == Entity.leader2)) {
          anns[i].aiStyle = whatToDo;
          anns[i].setMode(37, false);
        }
      }
      // This covers the ten pieces after the first one in the other block. slot 0 gives indices
      // 12–21, and slot 11 gives 1–10.
      int jPos = 11 - Entity.leader2.slot + 1;
      for (int j = jPos + 11 - 1; j-- > jPos;) {
        sprites[j].setMode(37, false);
      }
      if (Entity.leader2.aiStyle == 0) {
        Entity.cameraTargetY = Entity.leader2.posY;
      } else {
        if (Entity.leader2.posY > 0) {
          Entity.cameraTargetY = 7904;
        } else {
          Entity.cameraTargetY = -7904;
        }
      }
      // Camera x is clamped to ±11840.
      if (Entity.leader2.posX < -11840) {
        Entity.cameraTargetX = -11840;
      } else if (Entity.leader2.posX > 11840) {
        Entity.cameraTargetX = 11840;
      } else {
        Entity.cameraTargetX = Entity.leader2.posX;
      }
      Entity.counter = 0;
    }
  }

  /**
   * Places entities for a set play and picks focus and modes by whether ballEntity belongs to the
   * player. The mirrored positions depend on side, so setSide must come first.
   */
  private static final void initPlayers(Entity ballEntity) {
    if (side == 0) {
      anchorX = 11904;
      Controller.setLine(10624, 0, 36, true);
    } else {
      anchorX = -11904;
      Controller.setLine(-10624, 0, 36, true);
    }
    anchorY = 0;
    focusEntity = null;
    (offsetPair = new int[2])[0] = anchorX;
    offsetPair[1] = anchorY;
    Entity.setGlobalFlag(150);
    Entity keeperEntity = sprites[otherSide * 11];
    if (side == 0) {
      ballEntity.posX = Controller.centerX - 512;
      ballEntity.posY = 256;
      ballEntity.heading = 0;
      keeperEntity.posX = 13440;
      keeperEntity.posY = 0;
      keeperEntity.heading = 128;
    } else {
      ballEntity.posX = Controller.centerX + 512;
      ballEntity.posY = 256;
      ballEntity.heading = 128;
      keeperEntity.posX = -13440;
      keeperEntity.posY = 0;
      keeperEntity.heading = 0;
    }
    bestTargets[side] = ballEntity;
    bestTargets[otherSide] = keeperEntity;
    if (ballEntity.side == GameCanvas.playerIndex) {
      ballEntity.setMode(7, true);
      keeperEntity.setMode(36, true);
      setFocus(ballEntity);
    } else {
      ballEntity.setMode(28, true);
      keeperEntity.setMode(11, true);
      setFocus(keeperEntity);
    }
    Entity.setSideMask(0x42, 0);
    Entity.setSideMask(0x42, 1);
  }

  // Copies a piece's state onto its linked piece and puts that one in its slot.
  public static final Entity clonePiece(Entity slot0) {
    // Requires a non-null leader. ammo is copied first, so the clone goes into slot0's sprites
    // index.
    Entity slot1 = slot0.leader;
    slot1.ammo = slot0.ammo;
    slot1.flags = slot0.flags;

    slot1.posX = slot0.posX;
    slot1.posY = slot0.posY;
    slot1.goalX = slot0.goalX;
    slot1.goalY = slot0.goalY;
    slot1.lastIndex = slot0.lastIndex;
    slot1.alive = slot0.alive;
    slot1.headerFlagB = 0;

    slot1.leader = null;

    if (((slot1.flags & 1) != 0)) {
      slot1.setMode(0x20, true);
    } else {
      slot1.setMode(17, true);
    }

    slot1.stopMoving2();

    // Detaches the old piece before the sprite swap.
    slot0.controller = null;

    slot1.initSprite();
    sprites[slot1.ammo + slot1.slot] = slot1;
    GameCanvas.swapSprites(slot0.phase, slot1.phase);
    return slot1;
  }

  /**
   * Works on the block starting at 11 when playerIndex is 0, and at 0 otherwise. Unless doAll is
   * set, pieces at or past statusFlags[16] are marked dead; for example, 9 kills pieces 9 and 10.
   */
  public static final void resetPieces(boolean doAll, boolean animated) {
    int i = GameCanvas.playerIndex == 0 ? 11 : 0;
    for (int j = 0; j < 11; j++) {
      Entity piece = sprites[j + i];
      if (!doAll
          && j >= GameCanvas.statusFlags[16]) {
        piece.dead = true;
        continue;
      }
      if (piece.dead) {
        piece.dead = false;
        // Revived pieces get a mode and position only when animated. The mode is set only if
        // indexH is -1, and the piece snaps to its goal only if indexF is -1.
        if (animated) {
          if (piece.indexH == -1) {
            if (piece.indexF == -1 || piece.indexF == 38 || piece.indexF == 19) {
              if (((piece.flags & 1) != 0)) {
                piece.setMode(0x20, true);
              } else {
                piece.setMode(0x11, true);
              }
            } else {
              piece.setMode(piece.indexF, true);
            }
          }
          if (piece.indexF == -1) {
            piece.posX = piece.goalX;
            piece.posY = piece.goalY;
          }
        }
      }
    }
  }

  /**
   * Cards come in blocks of 16 and sprites in blocks of 11. A card's old data is saved under its
   * old ammo, then loaded by the slot that takes that index, or else taken from the sprite it
   * replaces.
   */
  private static final void reorderPieces(int j0) {
    int i = j0 << 4;
    int j = j0 * 11;
    int[][] recycledCards = new int[11][];
    int l = 0;
    String ans[] = new String[6];
    for (int l0 = 0; l0 < 11; l0++) {
      Entity card = GameCanvas.cards[l0 + i];
      Entity existing = sprites[l0 + j];
      if (card != existing) {
        if (l0 < 10) {
          int[] saved = new int[6];
          saved[0] = card.flags;
          saved[1] = card.posX;
          saved[2] = card.posY;
          saved[3] = card.goalX;
          saved[4] = card.goalY;
          saved[5] = card.lastIndex;
          recycledCards[card.ammo] = saved;
        }
        // This keeps the card's flags from before the overwrite, so a card that loses bit 0 is
        // reinitialised with mode 0x11.
        int k1 = card.flags;
        int ai[];
        if ((ai = recycledCards[l0]) == null) {
          card.flags = existing.flags;
          card.posX = existing.posX;
          card.posY = existing.posY;
          card.goalX = existing.goalX;
          card.goalY = existing.goalY;
          card.lastIndex = existing.lastIndex;
        } else {
          card.flags = (ai[0]);
          card.posX = (ai[1]);
          card.posY = (ai[2]);
          card.goalX = (ai[3]);
          card.goalY = (ai[4]);
          card.lastIndex = (ai[5]);
        }
        card.ammo = l0;
        if (card.headerFlagB != 2) {
          sprites[l0 + j] = card;
          if (((card.flags & 1) != 0)) {
            card.initSprite();
            card.setMode(0x20, true);
            continue;
          }
          if (((k1 & 1) != 0)) {
            card.initSprite();
            card.setMode(0x11, true);
          }
          continue;
        }
      }
      // Each cloned card adds two labels, and ans holds three pairs.
      if (card.headerFlagB == 2) {
        Entity clone = clonePiece(card);
        ans[l++] = card.label;
        ans[l++] = clone.label;
      }
    }

    if (l > 0 && gameMode != 4 && gameMode != 5) {
      labels = new String[l];
      // Clone labels are placed first and originals after them; for l = 4, labels becomes ans[1],
      // ans[3], ans[0], ans[2].
      l >>= 1;
      for (int l1 = 0; l1 < l; l1++) {
        labels[l1] = ans[(l1 << 1) + 1];
        labels[l1 + l] = ans[l1 << 1];
      }

      cameraDelay = 30;
    }
  }

  public static final void updateScores(boolean eventFlag) {
    if (eventFlag) {
      // Keeps only bits 6–11, then ORs in a value chosen by away score minus player score. For
      // example, away 1 and player 2 gives -1 and ORs 0x19.
      GameCanvas.cardData[GameCanvas.awaySide][2] &= 0xfc0;
      int diff = scores[GameCanvas.awaySide] - scores[GameCanvas.playerIndex];
      if (diff <= -2) {
        GameCanvas.cardData[GameCanvas.awaySide][2] |= 0x9;
      } else if (diff == -1) {
        GameCanvas.cardData[GameCanvas.awaySide][2] |= 0x19;
      } else if (diff == 0) {
        GameCanvas.cardData[GameCanvas.awaySide][2] |= 0x1000;
      } else if (diff == 1) {
        GameCanvas.cardData[GameCanvas.awaySide][2] |= 0x26;
      } else {
        GameCanvas.cardData[GameCanvas.awaySide][2] |= 0x1d;
      }
    }
    // Shapes are rebuilt only for a side whose stored value differs, and after that the shared
    // buffers are dropped.
    boolean changedPlayerSide = Entity.frameCounts[GameCanvas.playerIndex] != GameCanvas.cardData[GameCanvas.playerIndex][2];
    boolean changedAwaySide = Entity.frameCounts[GameCanvas.awaySide] != GameCanvas.cardData[GameCanvas.awaySide][2];
    if (changedPlayerSide || changedAwaySide) {
      if (!eventFlag) {
        GameCanvas.loadTables();
      }
      GameCanvas.openResource("/s");
      GameCanvas.loadBlock(0, 366);
      GameCanvas.closeResource();
      if (changedPlayerSide) {
        Entity.buildShapes(GameCanvas.playerIndex);
      }
      if (changedAwaySide) {
        Entity.buildShapes(GameCanvas.awaySide);
      }
      GameCanvas.releaseBuffers();
      GameCanvas.cacheC = null;
      GameCanvas.saveBuffer = null;
      GameCanvas.cacheA = null;
    }
  }

  /**
   * Side 0 returns min(x, max), and side 1 returns max(x, -max); for example, side 1 with x = -500
   * and max = 300 gives -300.
   */
  private static final int clampLow(int side0, int x, int max) {
    if (side0 == 0) {
      return max >= x ? x : max;
    }
    return -max <= x ? x : -max;
  }

  /**
   * The reverse of clampLow: side 0 returns max(x, max), and side 1 returns min(x, -max).
   */
  private static final int clampHigh(int side0, int x, int max) {
    if (side0 == 0) {
      return max <= x ? x : max;
    }
    return -max >= x ? x : -max;
  }

  public static final void setSide(int i, boolean flag) {
    // flag swaps the sides, so i = 0 gives side 0 unless flag is true. otherSide is always 1 -
    // side.
    if (i == 0 ^ flag) {
      side = 0;
      otherSide = 1;
    } else {
      side = 1;
      otherSide = 0;
    }
  }

  private static final void setOrientation(boolean s) {
    // The shapes are mirrored only when the orientation changes, so repeated calls don't flip them
    // back.
    if (mirrored != s) {
      mirrored = s;
      Entity.mirrorShapes();
    }
    if (mirrored) {
      Entity.leftMask = 74760;
      Entity.rightMask = 18692;
    } else {
      Entity.leftMask = 18692;
      Entity.rightMask = 74760;
    }
  }

}
