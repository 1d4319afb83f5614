import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static final int[] keyStates;
    private static short[][] boardCells = new short[2][60];
    public static int playerIndex;
    private static byte[] blockIndex;
    private static byte[] benchIndices;
    private static byte boardFlags;
    private static byte[] edgeWeights;
    private static int tick = 0;
    public static int[][] cardData;
    private static Image bgImage2;
    private static Image bgImageAlt;
    private static int[] rowOffsets = {16, 14, 5, 1, -3, -2, 2};
    private static int[] actionTable = {18, 15, -2, 0};
    private static int[][] formationTable;
    private static int cursorIndex;
    private static int hoverSlot;
    public static int screenId;
    private static final int[] boundsTable;
    private static final int boundsCount;
    public static Graphics graphics;
    private static Image imgLoadF;
    private static Image frameImageA;
    private static Image frameImageB;
    private static Image cardImage2;
    private static Image cellImageB;
    private static Image cellImageC;
    private static Image bannerTopImage;
    private static Image arrowImage;
    private static Image cursorImage;
    public static Image[] iconImages;
    public static byte currentMode;
    public static int backgroundStyle;
    public static Font dialogImage;
    public static Font awayTeam;
    public static final byte[] dialogLayout;
    public static final byte[] backgroundLayout;

    public static int barHeight;
    private static int currentLevel;
    private static int columnCount;
    private static int[] ballPath;
    private static int entryCount;
    // standings, 7 shorts per row: points, wins, draws, losses, scored, conceded, difference
    private static short[] entries;
    private static int[] extraIds;
    public static int cameraX;
    private static int cameraY;
    public static int cameraZ;
    private static int goalsHome2;
    private static int cursorPos;
    public static short gameMode;
    private static int pageBase;
    public static int awaySide;
    private static String[] teamNames;
    private static int scrollStart;
    private static int scrollEnd;
    public static int lastHovered;
    public static int nextState2;
    public static Entity[] cards;

    /** Adds a match result to the head-to-head record of rows i and j, kept from the lower row's side. */
    private static final void updateEdge(int i, int j, short p, short q) {
        int lo;
        short loScore;
        short hiScore;
        int away;
        // After this, lo is the lower row, i is reused as the higher row, and loScore/hiScore are
        // seen from lo's side. The third byte adds lo's away goals and subtracts hi's: when lo is
        // row i it played at home, so the away goals q count against it.
        if (i < j) {
            lo = i;
            loScore = p;
            i = j;
            hiScore = q;
            away = -q;
        } else {
            lo = j;
            loScore = q;
            hiScore = p;
            away = q;
        }
        int row = lo >> 2;
        // Each block of four rows has an 18-byte stride; blockIndex gives the lower row's start
        // inside its block, and each step from the lower row to the higher adds 3. For example, lo
        // 5 and hi 7 give 18 + blockIndex[1] + 3.
        int ofs = row * 18 + blockIndex[lo - (row << 2)] + (i - lo - 1) * 3;
        if (loScore > hiScore) {
            edgeWeights[ofs] += 3;
        } else if (loScore < hiScore) {
            edgeWeights[ofs] -= 3;
        }
        edgeWeights[ofs + 1] += (byte)(loScore - hiScore);
        edgeWeights[ofs + 2] += away;
    }
    /** True when bits 1 to 3 of boardFlags are all set. */
    public static final boolean isFlagsValid() {
        if ((boardFlags & 0xe) == 14) {
            return true;
        }
        return false;
    }
    /** Compares rows i and j by wins plus draws, then by draws; returns 0/1 or 32/33 for the leader, -1 when level. */
    public static final int comparePieces(int i, int j, int[] l) {
        int i2 = 0;
        int j2 = 0;
        if (l != null) {
            i2 = l[0];
            j2 = l[1];
        }
        // i and j are offsets into entries (row times 7), not row numbers. The extras in l are
        // added to the wins-plus-draws totals before comparing. A result of 0 or 32 favours i and
        // 1 or 33 favours j; 32 and 33 mean it was decided on draws.
        int diff = entries[i + 1] + entries[i + 2] + i2 - (entries[j + 1] + entries[j + 2] + j2);
        if (0 < diff) {
            return 0;
        }
        if (0 > diff) {
            return 1;
        }
        diff = entries[i + 2] - (entries[j + 2] + j2);
        if (0 < diff) {
            return 32;
        }
        if (0 > diff) {
            return 33;
        }
        return -1;
    }
    /** Orders rows p..q-1 by points, goal difference and goals scored into benchIndices. */
    private static final void computeOrder(int p, int q) {
        int mask = 0;
        int pos = p;
        while (q != pos) {
            int  k = -1;
            int cnt= -1;
            short best2 = -128;
            int  rnd = -1;
            for (int i = p; q != i; ++i) {
                // The mask uses one bit per row, so rows must stay below 32. A tie on points, goal
                // difference and goals scored keeps the earlier row.
                if ((mask & 1 << i) != 0) continue;
                int base = i * 7;
                short score = entries[base];
                short seed  = entries[base + 6];
                // rnd starts at -1, so the first unplaced row with points of 0 or more is always
                // taken.
                if (score > rnd) {
                    rnd   = score;
                    best2 = seed;
                    cnt   = entries[base + 4];
                    k     = i;
                    continue;
                }
                if (score != rnd) continue;
                rnd = score;
                boolean skip = false;
                // The head-to-head check applies only when flag bit 2 is set and this is the last
                // round.
                if ((boardFlags & 2) != 0
                        && currentLevel == columnCount - 1) {
                    // k always comes earlier than i in this scan, so k < i, which is the lower-row
                    // order updateEdge stores under. A negative byte means k trails i head to
                    // head, so i takes the place without the goal comparison.
                    int row = k >> 2;
                    int ci = row * 18 + blockIndex[k - (row << 2)]
                            + (i - k - 1) * 3;
                    skip = edgeWeights[ci] < 0
                            || edgeWeights[ci + 1] < 0
                            || edgeWeights[ci + 2] < 0;
                }
                if (!skip && seed <= best2) {
                    if (seed != best2) continue;
                    best2 = (short) seed;
                    int aux2 = entries[base + 4];
                    if (aux2 <= cnt) continue;
                    cnt = aux2;
                    rnd = score;
                    k   = i;
                } else {
                    best2 = (short) seed;
                    cnt   = entries[base + 4];
                    k     = i;
                }
            }
            benchIndices[pos++] = (byte) k;
            mask |= 1 << k;
        }
    }
    /** Adds a match result to the standings of rows i and j. */
    private static final void updateEntries(int i, int j, short p, short q) {
        // i and j are row offsets (multiples of 7). A win gives 3 points and a draw gives 1 point
        // to each side.
        entries[i + 4] += p;
        entries[i + 5] += q;
        entries[i + 6] += p;
        entries[i + 6] -= q;
        entries[j + 4] += q;
        entries[j + 5] += p;
        entries[j + 6] += q;
        entries[j + 6] -= p;
        if (p > q) {
            ++entries[i + 1];
            entries[i] += 3;
            ++entries[j + 3];
        } else if (q > p) {
            ++entries[j + 1];
            entries[j] += 3;
            ++entries[i + 3];
        } else {
            ++entries[j + 2];
            ++entries[j];
            ++entries[i + 2];
            ++entries[i];
        }
    }
    /** Builds the pairings of k matches for the current round. */
    private static final byte[] buildCodeTable(int k) {
        int i = k << 1;
        byte[] array  = new byte[k];
        byte[] array2 = new byte[k];
        byte[] array3 = new byte[i];
        // Round-robin rotation over 2k teams: team 0 stays fixed and the others shift by
        // currentLevel, wrapping from 2k to 1 so 0 never appears twice. With k 2 the rounds give
        // (0,3)(1,2), then (0,2)(3,1), then (0,1)(2,3).
        byte ctr = (byte)(i - currentLevel % i);
        array[0] = 0;
        for (int j = 1; j < k; ++j) {
            if (ctr == i) ctr = 1;
            array[j] = ctr++;
        }
        for (int j = k; j-- > 0; ) {
            if (ctr == i) ctr = 1;
            array2[j] = ctr++;
        }
        for (int j = 0; j < k; ++j) {
            int ofs = j << 1;
            // Flag bit 8 swaps home and away within every pair.
            if ((boardFlags & 8) != 0) {
                array3[ofs]     = array2[j];
                array3[ofs + 1] = array[j];
            } else {
                array3[ofs]     = array[j];
                array3[ofs + 1] = array2[j];
            }
        }
        return array3;
    }
    /** Reads the standings rows from array at i; returns the next position. */
    private static final int readEntries(byte[] array, int i) {
        // Each row takes 6 bytes: wins and draws as unsigned bytes, then goals scored and conceded
        // as big-endian 16-bit values. The array must hold 6 * entryCount bytes from i.
        for (int j = 0; entryCount != j; ++j) {
            short p = (short)(array[i++] & 0xFF);
            short q = (short)(array[i++] & 0xFF);
            short k = (short)((array[i++] & 0xFF) << 8 | array[i++] & 0xFF);
            short l = (short)((array[i++] & 0xFF) << 8 | array[i++] & 0xFF);
            int b = j * 7;
            entries[b + 1] = p;
            entries[b + 2] = q;
            entries[b + 4] = k;
            entries[b + 5] = l;
            // Losses and points are not stored; they are rebuilt from wins and draws. For example,
            // 4 wins and 2 draws at currentLevel 8 give 2 losses and 14 points.
            entries[b + 3] = (short)(currentLevel - p - q);
            entries[b]     = (short)(p * 3 + q);
            entries[b + 6] = (short)(k - l);
        }
        return i;
    }
    /** Writes the standings rows into array at i; returns the next position. */
    private static final int writeEntries(byte[] array, int i) {
        for (int j = 0; entryCount != j; ++j) {
            int t = j * 7;
            // Wins and draws are written as single bytes, which read back as 0 to 255.
            array[i++] = (byte)entries[t + 1];
            array[i++] = (byte)entries[t + 2];
            short p = (short)entries[t + 4];
            array[i++] = (byte)(p >> 8);
            array[i++] = (byte)p;
            p = (short)entries[t + 5];
            array[i++] = (byte)(p >> 8);
            array[i++] = (byte)p;
        }
        return i;
    }
    /** Clears flag bits from sprite set and removes empty entries. */
    private static final void compactSprites(boolean onlyFlagged) {
        if (extraIds == null) return;
        int len = extraIds.length;
        int rd  = 0;
        for (int wr = 0; wr < len; ++wr) {
            int packed  = extraIds[wr];
            // With onlyFlagged, a state that neither has bit 4 nor equals 3 is cleared. An entry
            // is then dropped only if every bit above the id (state and counter) is zero.
            if (onlyFlagged && (((packed & 0x700000) >> 20 & 4) != 4)
                    && ((packed & 0x700000) >> 20 & 3) != 3) {
                packed &= ~0x700000;
            }
            if ((packed & 0xFFF00000) != 0) {
                extraIds[rd++] = packed;
            }
        }
        // The result is sized exactly and may have length 0, but it is never null here.
        int[] tmp = new int[rd];
        System.arraycopy(extraIds, 0, tmp, 0, rd);
        extraIds = tmp;
    }
    /** Builds sprite-id/format list for this frame. */
    private static final void buildSpriteList() {
        int w0  = cardData[playerIndex][0];
        int w1  = cardData[awaySide][0];
        int cnt0 = 0;
        if (GameState.extraEntities[0] != null) {
            cnt0 = GameState.extraCounts[0] + GameState.extraCounts[1];
        }
        int total = cnt0 + 16;
        for (int si = 0; total != si; ++si) {
            int k = 0;
            // An id is the team number shifted left 4 plus the slot, so team 3 slot 5 gives 53.
            // The low 20 bits hold the id, bits 20 to 22 hold a card state, and bits 23 and up
            // hold a counter.
            int sprId  = w0 << 4;
            if (si < 16) {
                int s0 = cards[pageBase + si].flags;
                if (0 == s0) continue;
                sprId += cards[pageBase + si].slot;
                int m0 = s0;
                if ((s0 & 4) != 4 && (s0 & 3) != 3) {
                    if ((s0 & 16) != 0) {
                        m0 = 4;
                    } else if ((m0 & 1) != 0) {
                        m0 |= 2;
                    }
                    k = m0;
                    if ((m0 & 8) != 0) k |= 1;
                    else               k &= ~1;
                }
                // Bits 8 and 16 have already been folded into the state, so only bits 0 to 2 are
                // moved up to 20 to 22. Cards whose flags already include 4, or both 1 and 2,
                // store state 0.
                k = (k & ~0x18) << 20;
            } else {
                Entity ent = GameState.extraEntities[si - 16];
                if (ent.side == playerIndex) {
                    sprId += ent.slot;
                } else {
                    sprId = (w1 << 4) + ent.slot;
                }
                // Each extra entity adds one to the counter of its id instead of setting a state.
                k = 8388608;
            }
            if (extraIds == null) {
                extraIds = new int[] {k | sprId};
                continue;
            }
            int m = extraIds.length;
            while (m-- > 0) {
                if ((extraIds[m] & 0x000FFFFF) != sprId) continue;
                if (si < 16) {
                    // -7340033 is ~0x700000: it replaces only the state bits and keeps the
                    // counter.
                    extraIds[m] &= -7340033;
                    extraIds[m] |= k;
                } else {
                    extraIds[m] += k;
                }
                break;
            }
            if (0 > m) {
                int[] tmp = extraIds;
                extraIds = new int[m = tmp.length + 1];
                System.arraycopy(tmp, 0, extraIds, 0, m - 1);
                extraIds[m - 1] = k | sprId;
            }
        }
    }
    /** Appends sprite-look ids from packed (id,variant) records. */
    private static final void addSprites(int[] l, int m, int n) {
        if (0 == l[0] && 0 == l[1]) return;
        int len = (null == extraIds) ? 0 : extraIds.length;
        int a = ballPath[m * 3];
        int b = ballPath[n * 3];
        for (int i = 0; 6 != i; ++i) {
            int rec = l[i + 4];
            if (0 == rec) continue;
            // Records 0 to 2 belong to team a and records 3 to 5 to team b; each maps to slots 10,
            // 9 and 8. For example, a 2 with record 1 gives id 41.
            int sprId = (0 > i - 3)
                    ? ((a << 4) + 10 - i)
                    : ((b << 4) + 10 - (i - 3));
            int j;
            for (j = 0; j < len; ++j) {
                if ((extraIds[j] & 0x000FFFFF) == sprId) {
                    extraIds[j] += rec << 23;
                    break;
                }
            }
            if (j == len) {
                int[] tmp = extraIds;
                ++len;
                extraIds = new int[len];
                if (0 != j) {
                    System.arraycopy(tmp, 0, extraIds, 0, j);
                }
                extraIds[j] = sprId | (rec << 23);
            }
        }
    }
    /** Sorts sprite-id entries by variant counter. */
    private static final void sortSprites() {
        if (null == extraIds) return;
        int m = extraIds.length;
        // Each pass moves the smallest counter left in 0..m to position m, so the array ends in
        // descending counter order. Equal counters may change places.
        while (1 < m--) {
            int s = extraIds[m] >>> 23;
            for (int n = m; n-- > 0; ) {
                int t = extraIds[n] >>> 23;
                if (s > t) {
                    s = t;
                    int tmp = extraIds[m];
                    extraIds[m] = extraIds[n];
                    extraIds[n] = tmp;
                }
            }
        }
    }


    /** Selects the overlay type and sets its duration and height; -1 keeps the current text id. */
    public static final void setScreen(int anchor, int vpHeight) {
        if (-1 != anchor) tick = anchor;
        goalsHome2 = vpHeight;
        switch (vpHeight) {
            default: cameraX = 30; cameraY = 22; break;
            case 1: cameraX = 20; cameraY = 32; break;
            case 2: cameraX = 20; cameraY = 22; break;
            case 3: cameraX = 45; cameraY = 40; break;
            // Type 4 makes the band taller by the height of the cameraZ text.
            case 4: cameraX = 20; cameraY = 38 + measureIndexHeight(cameraZ); break;
        }
    }
    /** Draws the opening/closing overlay band and steps its counter by one frame. */
    public static final void tickMenu(int startYOrTick, boolean paused) {
        if (0 == cameraX) return;
        int total = 0;
        if (goalsHome2 == 3) {
            total = 20;
        } else if (goalsHome2 == 4) {
            total = -8;
        }
        // cameraX counts down one frame at a time; total shifts where the band starts. The band
        // opens over the first 3 frames (height 0, H/2, then H) and closes over the last 2.
        if (cameraX - total <= 20) {
            int h;
            if (cameraX - total >= 18) {
                h = (20 - cameraX + total) * cameraY / 2;
            } else if (2 < cameraX) {
                h = cameraY;
            } else {
                h = cameraX * cameraY / 2;
            }
            int startY = 160 - (h >> 1);
            int endY   = startY + h;
            // The side lines grow as (18 - frame) * 128 / 3 (0, 42, 85, 128) and shrink the same
            // way as cameraX nears 2.
            if (2 < cameraX && cameraX - total  < 18) {
                int w;
                if (cameraX - total  >= 15) {
                    w = (18 - cameraX + total) << 7;
                    w /= 3;
                } else if (5 < cameraX) {
                    w = 128;
                } else {
                    w = (cameraX - 2) << 7;
                    w /= 3;
                }
                graphics.setColor(13421772);
                graphics.fillRect(240 - w, startY - 1, w, 1);
                graphics.fillRect(240 - w + 2, startY - 3, w, 1);
                graphics.fillRect(0, endY, w, 1);
                graphics.fillRect(0, endY + 2, w - 2, 1);
                graphics.setColor(16777215);
                graphics.fillRect(240 - w + 1, startY - 2, w, 1);
                graphics.fillRect(0, endY + 1, w - 1, 1);
                // Content is drawn only once the lines are fully out and before they start to
                // shrink.
                if (5 < cameraX && cameraX - total  < 15) {
                    switch (goalsHome2) {
                        default:
                            setFontData(awayTeam, backgroundLayout);
                            drawAlignedText(tick, 120, 160, 3, 16777215);
                            setFontData(dialogImage, dialogLayout);
                            break;
                        case 1:
                            graphics.drawImage(GameState.overlayImage, 120, 160, 3);
                            break;
                        case 3:
                            int v = startY + (barHeight | 1);
                            int u = endY - 1 - barHeight;
                            graphics.drawImage(iconImages[0], 15, v, 3);
                            graphics.drawImage(iconImages[1], 225, u, 3);
                            drawText(teamNames[0], 30, v, 6);
                            drawText(teamNames[2], 210, u, 10);
                            break;
                        case 4:
                            setFontData(awayTeam, backgroundLayout);
                            drawAlignedText(tick, 120, startY + 8, 17, 16777215);
                            startY += 16;
                            setFontData(dialogImage, dialogLayout);
                            drawStringAligned(cameraZ, 120, startY + barHeight, 17, -1, 0);
                            break;
                        case 5:
                            graphics.setColor(GameState.overlayColor);
                            graphics.fillRect(116, 154, 8, 12);
                            graphics.setColor(0);
                            graphics.drawRect(115, 153, 8 + 1, 12 + 1);
                            break;
                    }
                }
            }
        }
        // While suspended, the band is still drawn but its counter is held.
        if (paused && GameState.suspended) return;
        // Type 4 holds at frame 6 until the player presses one of the listed keys. Returning
        // before the decrement keeps it at 6, and the sound plays only on the frame it leaves.
        if (4 == goalsHome2 && 6 == cameraX && 0 == (keyStates[4 + playerIndex] & 4144)) {
            nextState2 = (lastHovered = -1);
            return;
        }
        if (4 == goalsHome2 && 6 == cameraX) {
            EffectPlayer.play(2, false);
        }
        --cameraX;
        if (16 == gameMode) {
            if (0 == cameraX) {
                if (4 == goalsHome2) {
                    if (0 == GameState.round || 7 == GameState.round || 11 == GameState.round) {
                        GameState.openStage();
                        return;
                    }
                } else if (385 == tick) {
                    // Text 385 ends a round. Past round 7 the rounds finish instead of starting
                    // the next.
                    GameState.savedRound = ++GameState.round;
                    if (7 < GameState.round) {
                        GameState.finishRounds();
                        return;
                    }
                    GameState.nextRound();
                    return;
                }
            } else if (15 == cameraX && 385 == tick) {
                EffectPlayer.play(7, false);
            }
        }
    }
    /** Sets the first visible row and finds the first row of the next screen. */
    private static final void updateScrollForward(int offset) {
        scrollStart = offset;
        // boundsTable holds two ints per row; the second is its y. The range runs to the first row
        // lower than the start row, so rows sharing its y stay together. offset must be below
        // boundsCount.
        int anchorY = boundsTable[(scrollStart << 1) + 1];
        for (int i = scrollStart; i < boundsCount; ++i) {
            if (boundsTable[(i << 1) + 1] > anchorY) {
                scrollEnd = i;
                return;
            }
        }
        scrollEnd = boundsCount;
    }
    /** Sets the end of the visible rows and finds the first visible row. */
    private static final void updateScrollBackward(int offset) {
        scrollEnd = offset;
        // Reads the y of row offset - 1, so offset must be at least 1.
        int anchorY = boundsTable[(scrollEnd << 1) - 1];
        for (int i = scrollEnd; i-- > 0; ) {
            if (boundsTable[(i << 1) + 1] < anchorY) {
                scrollStart = i + 1;
                return;
            }
        }
        scrollStart = 0;
    }
    /** Moves cursorPos by one step, horizontally or vertically, with wrap. */
    private static final void advanceCursor(int total, int perRow, int pages, boolean wrap) {
        if ((keyStates[4] & 8200) != 0) {
            ++cursorPos;
            // The grid has perRow columns and pages rows, with 4 rows visible at a time. Moving
            // right past the row end returns to its start. For example, with perRow 3 and total 8,
            // moving right from 7 goes to 6.
            if (0 == cursorPos % perRow) {
                cursorPos -= perRow;
                return;
            }
            if (cursorPos >= total) {
                cursorPos -= total % perRow;
                return;
            }
        } else if ((keyStates[4] & 2052) != 0) {
            if (0 != cursorPos % perRow) {
                --cursorPos;
                return;
            }
            cursorPos += perRow - 1;
            if (cursorPos >= total) {
                cursorPos = total - 1;
                return;
            }
        } else if ((keyStates[4] & 33283) != 0) {
            if ((keyStates[4] & 513) != 0) {
                if (cursorPos >= perRow) {
                    cursorPos -= perRow;
                    if (cursorPos < scrollStart) {
                        scrollStart -= perRow;
                    }
                } else {
                    // Moving up from the top row jumps to the same column on the last row. If that
                    // cell is past total, it steps one row up when there is no wrap and at most 4
                    // rows, otherwise it goes to the last item.
                    cursorPos += perRow * (pages - 1);
                    if (cursorPos >= total) {
                        if (!wrap && 4 >= pages) {
                            cursorPos -= perRow;
                        } else {
                            cursorPos = total - 1;
                        }
                    }
                    if (4 < pages) {
                        scrollStart = (pages - 4) * perRow;
                    }
                }
            } else {
                cursorPos += perRow;
                if (cursorPos < total) {
                    if (cursorPos >= scrollEnd) {
                        scrollStart += perRow;
                    }
                } else if (!wrap && 4 >= pages || cursorPos >= pages * perRow) {
                    cursorPos %= perRow;
                    scrollStart = 0;
                } else {
                    cursorPos = total - 1;
                    if (4 < pages) {
                        scrollStart = (pages - 4) * perRow;
                    }
                }
            }
            // After a vertical move the window always spans 4 rows from scrollStart.
            scrollEnd = scrollStart + (perRow << 2);
        }
    }
    /** Draws the dark label bar at row y on the right side, and also on the left when flagged. */
    private static final void drawPanel(int y, int h, boolean flagged) {
        graphics.setColor(2236962);
        if (flagged) {
            graphics.drawImage(imgLoadF, 18, y, 20);
            graphics.fillRect(18 + 15, y + 2, h, 15);
            // imgLoadF is a 15x19 end cap; transforms 3, 2 and 1 rotate or mirror it so the caps
            // close both ends. The body is 15 high and starts 2 below the cap top.
            graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 3, 18 + 15 + h, y, 20);
        }
        graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 2, 207, y, 20);
        graphics.fillRect(207 - h, y + 2, h, 15);
        graphics.drawRegion(imgLoadF, 0, 0, 15, 19, 1, 207 - 15 - h, y, 20);
    }
    /** Draws a shaded bar in one of three color styles, extending right of x or, mirrored, left of it. */
    private static final void drawBar(int style, int x, int y, int h, int h2, boolean showBars) {
        Image img;
        Image img2;
        int black;
        int white;
        int green1;
        int green2;
        int green3;
        switch (style) {
            case 1:
                img = cellImageC;
                img2 = bannerTopImage;
                black = 15658734;
                white = 12255317;
                green1 = 14483558;
                green2 = 16716168;
                green3 = 10027076;
                break;
            case 2:
                img = cardImage2;
                img2 = cellImageB;
                black = 1118481;
                white = 4473924;
                green1 = 5592405;
                green2 = 6710886;
                green3 = 3355443;
                break;
            default:
                img = frameImageA;
                img2 = frameImageB;
                black = 2236962;
                white = 11184810;
                green1 = 13421772;
                green2 = 15658734;
                green3 = 7829367;
                break;
        }
        int h3 = h + h2;
        int d = 0;
        int i = x;
        // When mirrored, the bar ends at x and extends left of it, and the caps are drawn flipped
        // on the left.
        if (showBars) {
            d = h2;
            i = x - h3;
        }
        graphics.setColor(black);
        graphics.fillRect(i, y, h3, 1);
        graphics.setColor(white);
        graphics.fillRect(i, y + 1, h3, 11);
        graphics.setColor(green1);
        graphics.fillRect(i, y + 3, h3, 7);
        graphics.setColor(green2);
        graphics.fillRect(i, y + 5, h3, 3);
        graphics.setColor(white);
        graphics.fillRect(x - d, y + 7, h2, 1);
        graphics.setColor(green3);
        graphics.fillRect(x - d, y + 8, h2, 6);
        graphics.fillRect(i, y + 12, h3, 2);
        graphics.setColor(black);
        graphics.fillRect(i, y + 14, h3, 1);
        if (!showBars) {
            graphics.drawImage(img, i + h2, y, 20);
            graphics.drawImage(img2, i + h3, y, 20);
        } else {
            graphics.drawRegion(img, 0, 0, 17, 15, 2, x - 17 - h2, y, 20);
            graphics.drawRegion(img2, 0, 0, 13, 15, 2, i - 13, y, 20);
        }
    }
    /** Draws up/down scroll arrows when rows are hidden above or below the view. */
    private static final void drawScrollArrows(int offset, int x, int topY, int bottomY, int anchor) {
        if (0 < scrollStart) {
            // Transform 1 flips the down arrow vertically to make the up arrow.
            graphics.drawRegion(arrowImage, 0, 0, 11, 8, 1, x, topY, 16 | anchor);
        }
        if (scrollEnd < offset) {
            graphics.drawImage(arrowImage, x, bottomY, 16 | anchor);
        }
    }
    /** Draws the selection markers on both sides of the row when index is the cursor position. */
    private static final void drawCursor(int index, int leftX, int rightX, int y) {
        boolean selected = false;
        if (index == cursorPos) selected = true;
        if (!selected) return;
        int i;
        if (4 == backgroundStyle && 27 != screenId) {
            i = 1;
        } else if (5 == backgroundStyle && 27 != screenId) {
            i = 2;
        } else {
            i = 0;
        }
        // cursorImage is a strip of 8x8 frames; the clip shows only frame i on the left. The clip
        // is then reset to the full 240x320 screen before the mirrored right marker is drawn.
        graphics.setClip(leftX, y, 8, 8);
        graphics.drawImage(cursorImage, leftX - (i << 3), y, 16 | 4);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawRegion(cursorImage, i << 3, 0, 8, 8, 2, rightX, y, 16 | 4);
    }
}
