import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

  /**
   * Draws one frame of this screen and handles its input. Confirm leaves for state 11 when
   * gameMode is 128 and state 42 otherwise. Left and right step animCounter, which picks which
   * crowd images show.
   */
  private static final void drawPlayFrame() {
    beginFrame();
    // The early return is required. crowdImages and cards are set to null here, and the drawing
    // below indexes crowdImages.
    if (menuState == 1) {
      crowdImages = null;
      cards = null;
      // Only modes above 128 drop the away side's card data and icon, and mark its level state as
      // -1.
      if (gameMode > 128) {
        cardData[awaySide] = null;
        iconImages[awaySide] = null;
        levelStates[awaySide] = -1;
      }
      changeState(-1);
      return;
    }

    if (menuState == 0) {
      if (gameMode == 128)
        changeState(11);
      else
        changeState(42);
    } else {
      // Mask 0x2008 moves animCounter down and 0x804 moves it up. Any other key in 0x280c leaves
      // it unchanged.
      if ((keyStates[4] & 0x280c) != 0) {
        if ((keyStates[4] & 0x2008) != 0)
          animCounter--;
        else if ((keyStates[4] & 0x804) != 0)
          animCounter++;
        // The two flags follow bit 1 of animCounter and of animCounter + 1. Counter 0, 1, 2, 3
        // gives (0,0), (0,1), (1,1), (1,0), so each step changes exactly one flag. Because >> is
        // arithmetic, negative counters still yield only 0 or 1.
        animPair[0] = animCounter >> 1 & 1;
        animPair[1] = (animCounter + 1) >> 1 & 1;
      }
    }
    // animFrame advances every second tick and wraps through 0..5. It picks one 33-pixel-high cell
    // of a six-cell vertical strip.
    if (frameTick % 2 == 0) {
      animFrame++;
      animFrame %= 6;
    }
    Image image;
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(334, titleY);
      drawPanel(50, 35, true);
      drawRadar();
      drawCard(0, 52, -1, false, true);
      drawCard(1, 52, -1, false, true);
      if (backgroundStyle == 4) {
        image = logoImage;
      } else {
        if (backgroundStyle == 5)
          image = iconImage2;
        else
          image = backgroundImage2;
      }
      tileImageVertically(graphics, image, 0, 163 + slideOffset, slideOffset);
      drawAlignedText(416, 120, 171 - slideOffset, 3, 0xffffff);
      drawCursor(cursorPos, 48, 184, 167 - slideOffset);
      drawDivider(182, 242, (byte) 3);
    }

    drawAlignedText(354 + animPair[0], 50, 192, 24, 0xffffff);
    drawAlignedText(354 + animPair[1], 190, 192, 20, 0xffffff);
    // Anchor 17 is HCENTER|TOP. Offsets 2, 6, 0 and 4 select image pairs, each chosen by its
    // animPair flag.
    graphics.drawImage(crowdImages[2 + animPair[0]], 40, 207, 17);
    // Transform 2 is Sprite.TRANS_MIRROR, so the right-hand figure is a mirrored 19x28 region.
    graphics.drawRegion(crowdImages[6 + animPair[1]], 0, 0, 19, 28, 2, 200, 207,
        17);
    // The 17x33 clip shows a single strip cell. The image is shifted up by animFrame * 33, so
    // frame 2 is drawn at y 191 - 66.
    graphics.setClip(77, 191, 17, 33);
    graphics.drawImage(crowdImages[0 + animPair[0]], 77, 191 - animFrame * 33,
        20);
    graphics.setClip(146, 191, 17, 33);
    graphics.drawImage(crowdImages[4 + animPair[1]], 146, 191 - animFrame * 33,
        20);
    // This restores the full 240x320 clip. Otherwise the soft keys and every later frame would be
    // cut to the last strip cell.
    graphics.setClip(0, 0, 240, 320);
    drawSoftKeys();
  }

  private static final void initLevel() {
    // The state stack is rebuilt only when idleTicks is 0. States are pushed in the order they are
    // listed.
    if (idleTicks == 0L) {
      initMenuStack();
      if (gameMode == 4096) {
        pushState(75);
        pushState(79);
        pushState(41);
      } else {
        if (gameMode == 64)
          pushState(64);
        else
          pushState(25);
        pushState(39);
        pushState(40);
        if (gameMode != 64) {
          pushState(39);
          pushState(40);
          pushState(41);
        }
      }
    }

    if (cards == null)
      initCurves();

    setItemLevel(19, 5);
    // currentLayout refers to the same array as actionSequences[9], not a copy. The write to slot
    // 0 below therefore persists in the shared table.
    currentLayout = actionSequences[9];
    boolean flag = true;
    // For modes with any bit of 0xf00 set, the 11 cards starting at pageBase are counted. The
    // first layout entry is 19 only when at least 7 of them have flags false. For example, 4
    // flagged cards leaves 7 unflagged, which gives 19.
    if ((gameMode & 0xf00) != 0) {
      int i = 0;
      int j = 11;
      while (j-- > 0)
        if (!cards[pageBase + j].flags)
          i++;
      flag = (i >= 7);
    }
    if (flag)
      currentLayout[0] = 19;
    else
      currentLayout[0] = 75;
    initList(90);
    nextState2 = 3;
  }

  private static final void updateOptionsMenu() {
    beginFrame();
    if (gameMode == 64 && (keyStates[4] & 0x40) != 0) {
      clearTeams();
      changeState(-1);
      return;
    }

    handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(266, titleY);
      drawHint();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void handleSelectMove() {
    beginFrame();
    if ((keyStates[4] & 0x40) != 0)
      changeState(-1);
    else if ((keyStates[4] & 0x1010) != 0) {
      if (bonusA == -1) {
        bonusA = cursorPos;
        highlightColor = 0x88bbcc;
      } else {
        if (bonusA != cursorPos) {
          int j = cursorPos + pageBase;
          int k = bonusA + pageBase;
          // The XOR is 1 when both positions are on the same side of index 11, and those are
          // swapped directly. Positions on opposite sides go through the pairing rules. There,
          // sprite is always the card from the below-11 side.
          if (((bonusA < 11 ? 1 : 0) ^ (cursorPos >= 11 ? 1 : 0)) != 0)
            swapSprites(k, j);
          else {
            Entity sprite;
            Entity sprite1;
            if (bonusA < 11) {
              sprite = cards[k];
              sprite1 = cards[j];
            } else {
              sprite = cards[j];
              sprite1 = cards[k];
            }

            // Each early return keeps bonusA set and skips this frame's drawing and soft keys.
            if (sprite1.pairRole == 2)
              return;
            if (sprite.flags || sprite1.flags)
              return;
            if (GameState.pairingData == null)
              swapSprites(k, j);
            else if (sprite.pairedWith != null) {
              if (sprite1.pairedWith != sprite)
                return;
              sprite.pairRole = 0;
              sprite.pairedWith = null;
              sprite1.pairRole = 0;
              sprite1.pairedWith = null;
              gridCols2--;
            } else {
              // A new pair needs an unpaired partner. gridCols2 caps the number of pairs at 3.
              if (sprite1.pairedWith != null || gridCols2 >= 3)
                return;
              sprite.pairRole = 2;
              sprite.pairedWith = sprite1;
              sprite1.pairRole = 1;
              sprite1.pairedWith = sprite;
              gridCols2++;
            }
          }
        }

        bonusA = -1;
        highlightColor = 0xdd0011;
      }
    } else
      moveFocus();

    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(48, bottomY);
    }
    drawItemScreen((byte) 3);
    // While bonusA is -1, 1 << bonusA shifts by 31 because Java masks the shift count. The mask
    // then has bit 31 set.
    drawSlotIcons(playerIndex, 53, 58, 1 << cursorPos | 1 << bonusA, false);
    drawSoftKeys();
  }

  private static final void loadUnitList() {
    int i;
    int card;
    // Packed fields of this int: bit 12 marks row 0; bits 8-11, 6-7, 2-5 and 0-1 are separate
    // fields. With bit 12 set, the cursor starts on row 0 and i comes from bits 8-11. Otherwise
    // the cursor starts on row 1 + bits 2-5.
    if (((card = cardData[playerIndex][2]) & 0x1000) != 0) {
      i = card >> 8 & 0xf;
      cursorPos = 0;
    } else
      cursorPos = 1 + (i = card >> 2 & 0xf);
    // 55 shorts hold 11 rows of 5 entries: index string or -1, row id, variant count, selected
    // variant, and a slide offset. Row 0 is the header, and rows 1-10 correspond to ids 0-9.
    currentLayout = new short[55];
    currentLayout[0] = 98;
    currentLayout[1] = (short) (card >> 8 & 0xf);
    currentLayout[2] = 1;
    currentLayout[3] = (short) (card >> 6 & 3);
    currentLayout[4] = 0;

    for (int j = 0; j < 10; j++) {
      int k = (1 + j) * 5;
      currentLayout[k] = -1;
      currentLayout[k + 1] = (short) j;
      currentLayout[k + 2] = saveBuffer[j];
      if (cursorPos == j + 1)
        currentLayout[k + 3] = (short) (card & 3);
      else
        currentLayout[k + 3] = 0;
      currentLayout[k + 4] = 0;
    }

    // The window shows 10 rows and is placed so the cursor is visible. For cursorPos 10,
    // scrollStart is 1 and scrollEnd is 11.
    scrollEnd = (scrollStart = MathUtil.max(0, cursorPos - 9)) + 10;
    dialogLayout2 = new int[7];
    dialogLayout2[0] = 125 + i;
    dialogLayout2[1] = 123;
    dialogLayout2[2] = 155;
    dialogLayout2[3] = 20;
    dialogLayout2[4] = measureIndexHeight(dialogLayout2[0]);
    dialogLayout2[5] = 155;
    dialogLayout2[6] = 127;
    blinkTimer = 32;
    lastHovered = -1;
    nextState2 = 3;
  }

  private static final void updateUnitMenu() {
    int i = 5 * cursorPos;
    beginFrame();
    if (menuState == 1)
      changeState(-1);
    else if ((keyStates[4] & 0x201) != 0 && cursorPos > 0
        || (keyStates[4] & 0x8002) != 0 && cursorPos < 10) {
      // Up is only taken when not on row 0, and down only when not on row 10. The row being left
      // has its selected variant reset to 0; row 0 keeps its value.
      EffectPlayer.playEffect(1, false);
      if (cursorPos != 0)
        currentLayout[i + 3] = 0;
      if ((keyStates[4] & 0x8002) != 0) {
        cursorPos++;
        // The window slides by one row only when the cursor reaches its edge. scrollEnd never
        // exceeds 11.
        if (scrollEnd < 11 && cursorPos == scrollEnd)
          scrollEnd = ++scrollStart + 10;
      } else {
        cursorPos--;
        if (scrollStart > 0 && cursorPos < scrollStart)
          scrollEnd = --scrollStart + 10;
      }

      int j = 5 * cursorPos;
      short rowId = currentLayout[j + 1];
      // Masking with 0xfc0 keeps bits 6-11 and clears bit 12 and bits 0-5. Exactly one of bit 12
      // or the row id in bits 2-5 is then set.
      cardData[playerIndex][2] &= 0xfc0;
      if (cursorPos == 0)
        cardData[playerIndex][2] |= 0x1000;
      else
        cardData[playerIndex][2] |= rowId << 2;
      curveCache[playerIndex] = buildCurveTable(playerIndex);
      // On row 0, rowId holds bits 8-11, which matches the i that loadUnitList used for the same
      // row.
      dialogLayout2[0] = 125 + rowId;
      dialogLayout2[2] = 155;
      dialogLayout2[4] = measureIndexHeight(dialogLayout2[0]);
      blinkTimer = 32;
    } else if ((keyStates[4] & 0x280c)
        != 0 && currentLayout[i + 2] > 1) {
      // Left wraps from 0 to count - 1, and right wraps through count. With count 3, left from 0
      // gives 2. The variant is stored in the low two bits, so only values 0..3 fit.
      int k = currentLayout[i + 3];
      if ((keyStates[4] & 0x804) != 0)
        if (k > 0)
          k--;
        else
          k = currentLayout[i + 2] - 1;
      else {
        k++;
        k %= currentLayout[i + 2];
      }
      cardData[playerIndex][2] = cardData[playerIndex][2] &
          ~3 | k;
      curveCache[playerIndex] = buildCurveTable(playerIndex);
      currentLayout[i + 3] = (short) k;
    } else
      scrollText(0);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(47, bottomY);
      drawPanel(30, 35, true);
      drawCard(0, 32, -1, false, false);
      drawCard(1, 32, -1, false, false);
      Image image;
      if (backgroundStyle == 4)
        image = iconStateB;
      else {
        if (backgroundStyle == 5)
          image = bgImage2;
        else
          image = buttonImage;
      }
      tileImageVertically(graphics, image, 129, 142, slideOffset);
      drawAlignedText(100, 174, 142 - slideOffset, 3, 0xffffff);
      drawBox(122, 154, 116, 129);
    }

    int element = 135;
    for (int L = scrollStart; L < scrollEnd; L++) {
      int i1 = L * 5;
      int j1 = currentLayout[i1 + 4];
      if (currentLayout[i1 + 2] != 0) {
        if (L == cursorPos) {
          // The selected row slides right by (6 - j1) * 108 >> 8 each frame: 0, 2, 3, 4, then it
          // stops at 4. Other rows slide back by 2 each frame and stop at 0 or -1.
          if (j1 < 6)
            j1 += (6 - j1) * 108 >> 8;
        } else {
          if (j1 > 0)
            j1 -= 2;
        }
      }
      if (L == cursorPos) {
        Image image1;
        if (backgroundStyle == 4)
          image1 = iconImage;
        else {
          if (backgroundStyle == 5)
            image1 = bgImageAlt;
          else
            image1 = imgDialog;
        }
        tileImageVertically(graphics, image1, 60 - cursorX3 / 2, element, 15);
      }
      // Only row 0 carries an index string. Other rows are built from three cacheA bytes per row
      // id, joined by separator 1.
      if (currentLayout[i1] != -1) {
        slotCounts[0] = 0;
        appendIndexString(0, currentLayout[i1]);
      } else {
        int k1 = currentLayout[i1 + 1] * 3;
        slotCounts[0] = 0;
        appendDigits(0, String.valueOf(cacheA[k1]));
        appendShort(0, 1);
        appendDigits(0, String.valueOf(cacheA[k1 + 1]));
        appendShort(0, 1);
        appendDigits(0, String.valueOf(cacheA[k1 + 2]));
      }
      // A variant suffix and cursor are drawn only for rows with more than one variant.
      if (currentLayout[i1 + 2] > 1) {
        appendShort(0, 2);
        appendUpperCase(0, String.valueOf('A'));
        appendDigits(0, String.valueOf(currentLayout[i1 + 3]));
        drawCursor(L, j1 + 27, j1 + 85, element + 4);
      }
      drawAlignedIndexString(0, j1 + 60, element + 8, 3, 0xffffff);
      currentLayout[i1 + 4] = (short) j1;
      element += 15;
    }

    if (dialogFlags != 0) {
      drawSlotIcons(0, 62, 81, 0, false);
      drawSlotIcons(1, 178, 81, 0, true);
      drawScrollArrows(11, 120, 126, 286, 1);
    }
    graphics.setColor(0x222222);
    graphics.fillRect(122, 154, 116, 129);
    layoutCurrentText();
    drawSoftKeys();
  }

  private static final void updateHelpMenu() {
    beginFrame();
    handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(124, titleY);
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void prepareSetup() {
    if (menuState == -1)
      initGraphics(true);
    if (isBusy && careerStage != 2)
      currentLayout = actionSequences[25];
    else
      currentLayout = actionSequences[24];
    setItemFlag(61, isBusy && careerStage == 0);
    setItemId(61, menuOption);
    initList(90);
    nextState2 = -1;
  }

  private static final void updateLinkMenu() {
    beginFrame();
    if (demoUrl != null && menuState == 0 && currentLayout[cursorPos] == 0) {
      // Any failure of platformRequest is ignored, so the state still changes to 62.
      try {
        midlet.platformRequest(demoUrl);
      } catch (Throwable ignored) {}
      changeState(62);
    } else
      handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(menuTitleY, titleY);
      drawScoreScreen();
      drawStats();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void checkWinCondition() {
    if (menuState == -1) {
      // This block runs only when gameMode is not 128 and bit 1 of matchResult is clear. In that
      // case matchResult & 3 equals bit 0, and it is compared with playerIndex.
      if (gameMode != 128 && (GameState.matchResult & 2) == 0)
        if ((GameState.matchResult & 3) == playerIndex) {
          EffectPlayer.playTrack(10);
          int i = 0;
          if (!flags[1])
            saveAchievement(1);
          if (!flags[2] && GameState.penaltyGoals > 3)
            saveAchievement(2);
        } else
          EffectPlayer.playTrack(11);
      if (!flags[3]) {
        Entity spriteArray[] = GameState.scorers;
        byte value[] = GameState.goalDetails;
        Entity sprites[] = spriteArray;
        int j;
        // The scorer count is the number of entries before the first null.
        for (j = 0; j < sprites.length && sprites[j] != null; j++)
          ;
        int total = j;
        new StringBuffer().append("achIsMaoZiXiFa: total is:")
        .append(total).toString();
        for (int k = 0; k < total; k++) {
          new StringBuffer().append(" ").append(k).append(": ").toString();
          sprites[k].toString();
          new StringBuffer().append("team: ").append(value[(k << 1) + 1])
              .toString();
        }

        // Achievement 3: three entries with the same name, all on the player's team
        boolean flag = false;
        if (total >= 3) {
          for (int l = 0; l < total; l++) {
            int count = 0;
            String name = sprites[l].name;
            // Counting starts at l itself, so a match needs that entry plus two later ones.
            for (int i1 = l; i1 < total; i1++) {
              byte teamIndex = value[(i1 << 1) + 1];
              if (sprites[i1].name == name && sprites[i1].team == playerIndex &&
                  sprites[i1].team == teamIndex && ++count >= 3) {
                flag = true;
                break;
              }
            }

          }

        }
        if (flag)
          saveAchievement(3);
      }
      initGraphics(true);
      lastHovered = 293;
      nextState2 = -1;
    } else {
      lastHovered = -1;
      nextState2 = 3;
    }
  }

  private static final void drawScoreBoard() {
    beginFrame();
    if (menuState == 0)
      changeState(50);
    else if (menuState == 1)
      changeState(-1);
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(263, titleY);
      drawScoreScreen();
      drawStats();
      int i = 105;
      // Six rows of stats, three ints each: two values and a text index.
      for (int j = 0; j < 18; j += 3) {
        int k = GameState.matchStats[j];
        int l = GameState.matchStats[j + 1];
        String s;
        if (j == 0) {
          // The first row is shown as percentages. If both values are 0 it shows 50/50 to avoid
          // dividing by zero. Integer division with 1 and 2 gives 33 and 67, which always sum to
          // 100.
          if (k == 0 && l == 0) {
            k = 50;
            l = 50;
          } else {
            k = k * 100 / (k + l);
            l = 100 - k;
          }
          s = " %";
        } else
          s = "";
        // j steps 0, 3, 6, ..., so the odd check alternates the row color.
        if ((j & 1) != 0)
          graphics.setColor(0x777777);
        else
          graphics.setColor(0xcccccc);
        i += 10;
        drawAlignedText(GameState.matchStats[j + 2], 120, i, 3, 0xffffff);
        drawText(new StringBuffer().append(k).append(s).toString(), 40, i, 3);
        drawText(new StringBuffer().append(l).append(s).toString(), 200, i, 3);
        i += 10;
      }

    }
    drawSoftKeys();
  }

  private static final void resetSelection() {
    lastHovered = -1;
    nextState2 = 3;
    scrollStart = 0;
    scrollEnd = 9;
  }

  private static final void updateScrollList() {
    beginFrame();
    if (menuState == 1) {
      changeState(-1);
      return;
    }
    // The window holds 9 entries and may scroll until it reaches the total score of both sides.
    if ((keyStates[4] & 0x201) != 0 && scrollStart > 0)
      scrollEnd = --scrollStart + 9;
    else if ((keyStates[4] & 0x8002) != 0 && scrollEnd <
        GameState.score[0] + GameState.score[1])
      scrollEnd = ++scrollStart + 9;
    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawTitle(162, titleY);
      drawScoreScreen();
      drawStats();
      int i = scrollStart;
      if (GameState.scorers[i] != null) {
        int j = 108;
        // Rows are 19 pixels apart. The loop stops at the end of the array, at the first null, or
        // after 9 rows.
        do {
          // Each entry uses two bytes, a minute and a team index. & 0xff reads the minute
          // unsigned. Values of 128 and above add a " +" mark to k - 128, so 0x85 is shown as "5 '
          // +".
          int k = GameState.goalDetails[i << 1] & 0xff;
          byte teamIndex = GameState.goalDetails[(i << 1) + 1];
          graphics.drawImage(iconImages[teamIndex], 22, j + 2, 20);
          String s = GameState.scorers[i].name;
          drawText(s, 50, j + 9, 6);
          // An extra text is drawn when the listed team differs from the scorer's own team.
          if (teamIndex != GameState.scorers[i].team)
            drawAlignedText(163, 50 + s.length() * 6, j + 9, 6, 0xffffff);
          String s1;
          if (k >= 128)
            s1 = new StringBuffer().append(k - 128).append(" \' +").toString();
          else
            s1 = new StringBuffer().append(k).append(" \'").toString();
          drawText(s1, 210, j + 9, 3);
          j += 18;
          graphics.setColor(0x222222);
          j++;
        } while (++i < GameState.scorers.length &&
            GameState.scorers[i] != null &&
            i < scrollStart + 9);
        drawScrollArrows(GameState.score[0] + GameState.score[1], 236,
            95, j - 1 + 3 + 2, 8);
      }
    }
    drawSoftKeys();
  }

  private static final void setupMenuSprites() {
    if (menuState == -1)
      initGraphics(true);
    if (isBusy && careerStage != 2)
      currentLayout = actionSequences[26];
    else if (gameMode == 2) {
      currentLayout = actionSequences[27];
      setItemLevel(70, 42);
    } else if (gameMode == 128) {
      currentLayout = actionSequences[28];
      setItemLevel(70, 11);
    } else if (gameMode == 4096) {
      if ((GameState.matchResult & 1) == playerIndex)
        currentLayout = actionSequences[53];
      else
        currentLayout = actionSequences[52];
    } else {
      currentLayout = actionSequences[26];
      if ((gameMode & 0xf00) != 0) {
        currentLayout[0] = 76;
        if ((gameMode & 0xa00) != 0) {
          setItemId(76, 93);
        } else {
          setItemId(76, 250);
        }
        if (currentLevel < levelCount - 1)
          setItemLevel(76, 37);
        else
          setItemLevel(76, 53);
      } else {
        currentLayout[0] = 69;
        setItemLevel(69, 5);
      }
    }
    initList(90);
    lastHovered = 293;
    nextState2 = -1;
  }

  private static final void updateStoreMenu() {
    beginFrame();
    if (demoUrl != null && menuState == 0 && currentLayout[cursorPos] == 0) {
      try {
        midlet.platformRequest(demoUrl);
      } catch (Throwable ignored) {}
      changeState(62);
    } else
      handleKeys(true);
    if ((dialogFlags & 0xfffffffe) != 0) {
      drawBackground(0, 0x667788);
      drawTitle(265, titleY);
      drawScoreScreen();
      drawStats();
    }
    drawItemList((String[]) null);
    drawSoftKeys();
  }

  private static final void startNewGame() {
    EffectPlayer.playTrack(12);
    lastHovered = 293;
    nextState2 = -1;
    animationStep = 0;
    if (gameMode == 4096) {
      setScreen(81, 2);
      slotCounts[0] = 0;
      appendIndexString(0, 109);
      if (!flags[18] && currentLevel == 31)
        saveAchievement(18);
    } else {
      setScreen(headerY, 2);
      applyCellState(true);
      if (!flagC) {
        slotCounts[0] = 0;
        appendIndexString(0, 80);
        appendShort(0, 0);
        appendIndexString(0, headerY);
      } else if (!completed) {
        slotCounts[0] = 0;
        appendIndexString(0, 76);
      } else {
        slotCounts[0] = 0;
        appendIndexString(0, 75);
      }
    }
    saveHeader();
    loadCupImage();
  }

  private static final void drawIntroScreen() {
    beginFrame();
    if (menuState == 0) {
      // While cameraX is positive, the first confirm only zeroes it and clears menuState. A later
      // confirm leaves the screen.
      if (cameraX > 0) {
        cameraX = 0;
        menuState = -1;
      } else
        changeState(-1);
    }

    if (dialogFlags != 0)
      drawBackground(0, 0x667788);
    drawLogo(0, 160, 6);
    if (bgImage != null)
      graphics.drawImage(bgImage, 120, 160, 3);

    if (cameraX > 0) {
      setFontData(awayTeam, backgroundLayout);
      tickMenu(160, false);
      setFontData(dialogImage, dialogLayout);
    } else if (animationStep == 0)
      drawAlignedIndexString(0, 120, 160, 3, 0xffffff);
    drawSoftKeys();
  }

  private static final void resumeGame() {
    saveHeader();
    EffectPlayer.playTrack(12);
    lastHovered = 293;
    nextState2 = -1;
    animationStep = 0;
    loadCupImage();
  }

  private static final void drawAboutScreen() {
    beginFrame();
    if (menuState == 0)
      changeState(-1);

    if (dialogFlags != 0) {
      drawBackground(0, 0x667788);
      drawLogo(0, 160, 6);
      setFontData(awayTeam, backgroundLayout);
      drawAlignedText(5, 120, 150, 33, 0xffffff);
      setFontData(dialogImage, dialogLayout);
      drawAlignedIndexString(1, 120, 154, 17, 0);
    }
    drawSoftKeys();
  }

  private static final void setupDifficultyMenu() {
    loadNames();
    if ((gameMode & 0xa00) != 0) {
      headerY = 93;
    } else {
      headerY = 250;
    }
    if (gameMode == 1024 && !flagA) {
      currentLayout = actionSequences[39];
      setItemId(74, 251);
      setItemLevel(74, 35);
    } else {
      currentLayout = actionSequences[38];
      if ((gameMode & 0xa00) != 0) {
        if ((boardFlags & 1) != 0)
          setItemLevel(74, 36);
        else if ((boardFlags & 0x10) != 0)
          setItemLevel(74, 37);
        else
          setItemLevel(74, 34);
        setItemId(74, 90);
      } else {
        setItemId(74, 251);
        setItemLevel(74, 35);
      }
    }
    initList(90);
    nextState2 = -1;
    loadCupImage();
  }

  private static short[][] boardCells = new short[2][60];

  private static int[] slotCounts = new int[2];

  private static byte loadStatus;

  private static boolean paused = false;

  private static int cursorX2;

  private static int cursorX3;

  private static int slideOffset;

  private static Image backgroundImage2;

  private static Image logoImage;

  private static Image iconStateB;

  private static Image iconImage;

  private static Image buttonImage;

  private static Image imgDialog;

  private static Image iconImage2;

  private static Image bgImage2;

  private static Image bgImageAlt;

  private static Image buttonImage2;

  private static int scrollY;

  private static int screenWidth;

  private static int animC;

  private static int animationTimer = 0;

  private static long startTime;

  private static boolean dialogOpen = false;

  private static Image barImage;

  private static Image barImageB;

  private static Image iconFrame;

  private static Image digitImages[];

  private static int listStart;

  private static int offsetX;

  private static int offsetY;

  private static boolean flags[];

  private static int offsetO;

  private static int cursorX;

  private static int cursorY;

  private static short actionSequences[][];

  public static final int keyStates[];

  private static MIDlet midlet;

  public static Graphics graphics;

  public static boolean isBusy;

  private static String demoUrl;

  private static byte careerStage;

  private static Image crowdImages[];

  public static Image iconImages[];

  private static Image bgImage;

  public static int backgroundStyle;

  private static int dialogLayout2[];

  public static Font dialogImage;

  public static Font awayTeam;

  public static final byte dialogLayout[];

  public static final byte backgroundLayout[];

  private static int currentLevel;

  private static int levelCount;

  private static byte boardFlags;

  private static boolean flagA;

  private static boolean completed;

  private static boolean flagC;

  public static int cameraX;

  private static short[] currentLayout;

  private static int cursorPos;

  private static long idleTicks;

  private static int animFrame;

  public static short gameMode;

  private static int animationStep;

  public static int playerIndex;

  private static int pageBase;

  public static int awaySide;

  private static int levelStates[];

  public static int cardData[][];

  private static int animPair[];

  private static int animCounter;

  private static int scrollStart;

  private static int scrollEnd;

  private static int highlightColor;

  private static int bonusA;

  public static int gridCols2;

  public static byte cacheA[];

  public static byte saveBuffer[];

  private static int curveCache[][];

  private static int menuState;

  private static int titleY;

  private static int bottomY;

  private static int blinkTimer;

  private static int headerY;

  private static int textHeight;

  public static int menuTitleY;

  public static int menuOption;

  public static int nextState2;

  public static int lastHovered;

  public static Entity cards[];

  private static int entityCount;

  private static int difficulty;

  private static int killCount;

  public static int frameTick;

  private static int frameRate;

  public static int dialogFlags;

}
