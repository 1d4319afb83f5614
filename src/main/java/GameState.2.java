/*
 * Holds the match's shared static state and runs one simulation frame per updateFrame call. Each
 * frame it places both sides' formation lanes around the controller position. Every 8th tick it
 * rebuilds per-cell occupancy and a per-side ranking of units by cell value. On odd ticks it walks
 * the controller's predicted path to find each side's first reachable unit, then picks aim targets
 * and, for the boss, free cells near it. Everything is static and shared with Controller, Entity
 * and GameCanvas, so sprites, laneStarts, rowLayouts, occupancy, paletteShorts, frameBytes and
 * pathScores must be filled before the first frame.
 */
import javax.microedition.lcdui.Image;

/**
 * 游戏运行时状态与逻辑类 (GameState)
 */
public final class GameState {

    // 目标格子的候选偏移（列, 行）成对存放
    private static final int[] carOffsetsA =
            {4, -2, 4, -3, 4, -4, 4, -5, 3, -2, 3, -3, 3, -4};
    /**
     * Used instead of carOffsetsA when the boss is close to the selected column or the bullet has
     * flag 0x10. Like A, it is walked from the last pair back to the first, so (-1,-5) is tried
     * first.
     */
    private static final int[] carOffsetsB =
            {-2, -2, -2, -3, -2, -4, -1, -2, -1, -3, -1, -4, -1, -5};
    /**
     * Entries 0 and 1 are incremented once per frame for the active unit's side while needsRedraw
     * is set.
     */
    public static final int[] scoreCounts =
            {0, 0, 4, 0, 0, 335, 0, 0, 336, 0, 0, 84, 0, 0, 136, 0, 0, 297};
    public static final int[] scores = new int[6];
    private static final int[][] offsetTable =
            {{64, 96, 128}, {0, 32, 64}, {-32, 0, 32}, {-32, -16, 0}};
    private static int[] counters2 = new int[2];
    private static final int[] colorTable = {0x990000, 0xFF4400, 0xFF9900, 0xFFFF44};
    public static final int[] ambientColors = {0x224466, 0x0055FF, 0x000000, 0x0};
    private static int[] lapTargets = {3, 5, 10};
    public static final int[] counters = new int[4];
    public static final int[] selectedIndices = new int[2];
    public static boolean paused;
    private static boolean needsRedraw;
    private static int activeCount;
    public static int gameMode;
    public static byte[] entityData;
    private static int[] layout;
    private static int[] offsetPair;
    public static int side;
    private static int otherSide;
    public static Entity[] sprites;
    public static String[] labels;
    public static Entity activeUnit;
    public static Entity cursorItem;
    public static int[][] rowLayouts = new int[2][];
    private static int cooldown;
    public static Image[][] frameImages;
    private static int[][] drawQueue;
    // 上箭头/下箭头
    private static Image arrowUpIcon;
    private static Image arrowDownIcon;
    private static Image gaugeFrame;
    private static Image bannerImage;
    private static Image menuBottom;
    public static Image boardImage;
    public static Image[] digitImages;
    public static byte[] menuData;
    private static Image buttonImageA;
    private static Image buttonImageB;
    private static Image buttonImageC;
    private static int delayTicks;
    private static int panelX;
    private static int idleTicks;
    private static boolean active;
    public static boolean frozen;
    // 每方一行：[0..2] 预测位置, [3] 预测步数, [4] 距离, [5] 是否选中
    public static int[][] pathScores;
    /**
     * Per side, the unit chosen by the path scan. It is cleared at the start of every scan, so a
     * side the scan found nothing for stays null.
     */
    public static Entity[] bestTargets;
    public static byte[][] frameBytes;
    /**
     * Per-cell value used to rank units and candidate cells. A cell index is row * 32 + column.
     */
    public static short[] paletteShorts;
    // 每个格子被占用的数量
    public static byte[] occupancy;
    public static int bonusCount;
    public static int cellY;
    public static Entity[] enemies;
    private static int enemyCount;
    public static Entity[] bullets;
    public static Entity boss;
    /**
     * Cell picked for each of the two bullets, or -1 when none. It is reset when the boss changes
     * side or no boss qualifies.
     */
    public static int[] chosenSlots;
    /**
     * Per side, three lane x positions rewritten each frame by the formation step.
     */
    public static int[][] laneStarts;
    public static int lastSelected = -1;
    public static int lastHovered = -1;
    public static int lastPressed = -1;
    public static int flags2;
    public static int elapsed;
    public static int cameraDistance;
    public static int auxTimer;

    //更新游戏逻辑
    public static final void updateFrame() {
        // ---------- 1. 游戏状态检查 ----------
        if (frozen) return;
        if (paused) return;
        // Counts frames while needsRedraw is set, both in activeCount and in the active unit's
        // side entry of scoreCounts.
        if (needsRedraw) {
            activeCount++;
            if (activeUnit != null) {
                scoreCounts[0 + activeUnit.side]++;
            }
        }
        // Runs before the steps below, so the formation and cell code reads the controller
        // position after its update.
        Controller.update();
        // ---------- 2. 队形位置更新 ----------
        if (null != activeUnit &&
                0 != lastHovered &&
                1 != lastHovered &&
                10 != lastHovered &&
                6 != lastHovered &&
                9 != lastHovered) {
            // Skipped when lastHovered is 0, 1, 6, 9 or 10. The active side's front lane sits 6826
            // ahead of the controller and is clamped; the other two lanes step back by 5120 each.
            // For example, side 0 with posX 0 gives lanes 6826, 1706 and -3414 if the clamps leave
            // it unchanged.
            int side = activeUnit.side;
            int other = 1 - side;
            int[] cells = laneStarts[side];
            int[] otherCells = laneStarts[other];
            int baseX;
            if (side == 0) {
                baseX = Controller.posX + 6826;
            } else {
                baseX = Controller.posX - 6826;
            }
            int pos = baseX;
            pos = clampLow(side, pos, 9344);
            pos = clampHigh(side, pos, 3520);
            cells[2] = pos;
            if (side == 0) {
                cells[1] = pos - 5120;
                cells[0] = pos - 10240;
            } else {
                cells[1] = pos + 5120;
                cells[0] = pos + 10240;
            }
            // The other side's first lane starts from the active side's front lane with its own
            // clamps. Its lanes are then spaced 3840 apart.
            pos = cells[2];
            pos = clampLow(other, pos, rowLayouts[other][5]);
            pos = clampHigh(other, pos, -9344);
            otherCells[0] = pos;
            if (other == 0) {
                otherCells[1] = pos + 3840;
                otherCells[2] = pos + 7680;
            } else {
                otherCells[1] = pos - 3840;
                otherCells[2] = pos - 7680;
            }
            int diff;
            {
                // Half-height of the vertical band: the negated bounds entry times 256, minus half
                // of |posY| and an eighth of |posX|, floored at 5802. For example, a zero bounds
                // entry with posX = posY = 0 gives 0, which becomes 5802.
                diff = -(Entity.boundsTable[side][3] << 8) - IntMath.abs(Controller.posY >> 1) - IntMath.abs(Controller.posX >> 3);
                if (diff < 5802)
                    diff = 5802;
            }
            {
                int top;
                int bottom;
                // 纵向范围限制在 ±6656 之内
                if (Controller.posY + diff >= 6656) {
                    // A band that would pass the limit is shifted so it keeps its full height of
                    // 2*diff. For example, posY 3000 and diff 5802 give top 6656 and bottom -4948.
                    top = 6656;
                    bottom = 6656 - (diff << 1);
                } else if (Controller.posY - diff <= -6656) {
                    top = -6656 + (diff << 1);
                    bottom = -6656;
                } else {
                    top = Controller.posY + diff;
                    bottom = Controller.posY - diff;
                }
                // Both calls pass the smaller x bound first. That is why the lane indices swap per
                // side: side 0 lanes grow with the index, side 1 lanes shrink.
                if (side == 0) {
                    Entity.setFormationTargets(side, cells[0], cells[2], bottom, top);
                    Entity.setFormationTargets(other, otherCells[2], otherCells[0], bottom, top);
                } else {
                    Entity.setFormationTargets(side, cells[2], cells[0], bottom, top);
                    Entity.setFormationTargets(other, otherCells[0], otherCells[2], bottom, top);
                }
            }
        }
        // ---------- 3. 格子占位更新（每 8 帧） ----------
        if (0 == (GameCanvas.frameTick & 7)) {
            int length = sprites.length;
            while (length-- > 0) {
                int newIndex, vertical;
                Entity unit;
                // Dead units get index -1, so dying releases their cell just like a move does.
                if ((unit = sprites[length]).dead) {
                    newIndex = -1;
                } else {
                    newIndex = cellIndexAt(unit.posX, unit.posY);
                }

                // A unit that changed cell moves its weight out of the old cell and into the new
                // one. The weight is 16 with flag bit 0 set and 3 otherwise, with opposite signs
                // per side. Occupancy keeps a count of living units per cell.
                if (newIndex != unit.lastIndex) {
                    if ((unit.flags & 1) != 0) {
                        vertical = 16;
                    } else {
                        vertical = 3;
                    }
                    if (unit.side == 0) {
                        spreadDelta(unit.lastIndex, (short) -vertical);
                        spreadDelta(newIndex, (short) vertical);
                    } else {
                        spreadDelta(unit.lastIndex, (short) vertical);
                        spreadDelta(newIndex, (short) -vertical);
                    }
                    if (unit.lastIndex != -1)
                        occupancy[unit.lastIndex]--;   // 离开旧格子
                    if (newIndex != -1)
                        occupancy[newIndex]++;         // 进入新格子
                    unit.lastIndex = newIndex;
                }
            }

            // The controller contributes ±32 through adjustPixel the same way, tracked in
            // Controller.cellIndex.
            int newCell = cellIndexAt(Controller.posX, Controller.posY);
            if (newCell != Controller.cellIndex) {
                adjustPixel(Controller.cellIndex, (short) -32);
                adjustPixel(newCell, (short) 32);
                Controller.cellIndex = newCell;
            }

            // 按格子值为每方排出 11 个位置的顺序
            int taken = 0;
            // taken is a bitmask of sprite indices already placed, so this works for at most 32
            // sprites. Each of the 11 slots takes the best unused unit per side, so
            // frameBytes[side] lists that side's units best first. Units off the board get ±32767,
            // which ranks them last for their side.
            short[] bestVal = new short[2];
            int[] bestIdx = new int[2];
            for (int slot = 0; slot < 11; slot++) {
                bestIdx[0] = -1;
                bestIdx[1] = -1;
                length = sprites.length;
                while (length-- > 0) {
                    if ((taken & 1 << length) != 0)
                        continue;
                    int a1 = sprites[length].side;
                    int val;
                    if ((val = sprites[length].lastIndex) != -1) {
                        val = paletteShorts[val];
                    } else if (a1 == 0) {
                        val = -32767;
                    } else {
                        val = 32767;
                    }

                    // 0 方取最小值，1 方取最大值
                    if (-1 == bestIdx[a1] || ((val > bestVal[a1]) ^ (a1 == 1))) {
                        bestVal[a1] = (short) val;
                        bestIdx[a1] = length;
                    }
                }
                frameBytes[0][slot] = (byte) bestIdx[0];
                frameBytes[1][slot] = (byte) bestIdx[1];
                taken |= 1 << bestIdx[0] | 1 << bestIdx[1];
            }
        }

        // ---------- 4. 路径评分（每 2 帧） ----------
        if (1 == (GameCanvas.frameTick & 1)) {

            // Cleared on every odd tick, so on even ticks the targets still hold the last scan's
            // results.
            bestTargets[0] = null;
            bestTargets[1] = null;

            // A real scan runs only when lastHovered is 2 or 6; otherwise side is simply marked
            // selected.
            if (2 == lastHovered || 6 == lastHovered) {
                int[] pathA = pathScores[0];
                int[] pathB = pathScores[1];
                // 8388607 (2^23 - 1) marks "not found" for both step count and distance, so any
                // real result compares smaller.
                pathA[3] = 8388607;
                pathB[3] = 8388607;
                pathA[4] = 8388607;
                pathB[4] = 8388607;
                int count = 0,
                        upperLimit = 240, bottomLimit = 240;
                // Per-pass growth of reach for units with flag bit 0 set: twice the
                // rowLayouts[0][13] entry.
                int entityHeight = rowLayouts[0][13] << 1;
                int activeSlots = 0;  // 需要跳过的单位
                int length = sprites.length;
                // Dead units are pre-masked so the scan never considers them.
                while (length-- > 0) {
                    if (sprites[length].dead)
                        activeSlots |= 1 << length;
                }

                // 沿预测轨迹逐步推进，为每方找到最先可达的单位
                while (bestTargets[0] == null || bestTargets[1] == null) {
                    // Each pass advances the prediction by 2 steps and widens reach by 300, or by
                    // entityHeight for flagged units. The loop stops when predict returns
                    // non-zero, when both sides have a target, or after the pass at count 20, so
                    // it makes at most 10 passes.
                    count += 2;
                    if (0 != Controller.predict(count)) {
                        break;
                    }
                    upperLimit += 300;
                    bottomLimit += entityHeight;
                    int queryX = Controller.predictedX;
                    int queryY = Controller.predictedY;
                    int queryVY = Controller.predictedHeight;
                    int length1 = sprites.length;
                    while (length1-- > 0) {
                        if (0 != (activeSlots & 1 << length1))
                            continue;
                        Entity unit = sprites[length1];
                        int reach;
                        // Height gates for unflagged units: full reach up to height 468, 450 less
                        // up to 530, skipped above that. Flagged units use bottomLimit, reduced by
                        // six row heights up to 687 and skipped above.
                        if ((unit.flags & 1) == 0) {
                            if (queryVY <= 468) {
                                reach = upperLimit;
                            } else {
                                if (queryVY > 530) {
                                    continue;
                                }
                                reach = upperLimit - 450;
                            }
                        } else if (queryVY <= 468) {
                            reach = bottomLimit;
                        } else {
                            if (queryVY > 687) {
                                continue;
                            }
                            reach = bottomLimit - 6 * rowLayouts[0][13];
                        }
                        int dist, sideIdx;
                        int[] targetPaths = pathScores[(sideIdx = unit.side)];
                        // Out of reach: only on the last pass (count 20) is the closest unit so
                        // far still recorded, so a side can end with a target beyond reach.
                        if ((dist = IntMath.distance(unit.posX - queryX, unit.posY - queryY)) > reach) {
                            if (count >= 20 && dist < targetPaths[4]) {
                                bestTargets[sideIdx] = unit;
                                targetPaths[3] = count;
                                targetPaths[4] = dist;
                                targetPaths[0] = queryX;
                                targetPaths[1] = queryY;
                                targetPaths[2] = queryVY;
                            }
                            continue;
                        }
                        // Reachable but not closer than the current best: if it already is that
                        // side's target, it is masked out of later passes.
                        if (dist >= targetPaths[4]) {
                            if (bestTargets[sideIdx] == unit)
                                activeSlots |= 1 << length1;
                            continue;
                        }
                        // A closer reachable unit replaces the side's best. Once the other side
                        // also has one, the inner loop stops and the outer condition ends the
                        // scan.
                        bestTargets[sideIdx] = unit;
                        targetPaths[3] = count;
                        targetPaths[4] = dist;
                        targetPaths[0] = queryX;
                        targetPaths[1] = queryY;
                        targetPaths[2] = queryVY;
                        if (bestTargets[1 - sideIdx] != null)
                            break;
                    }
                    if (count >= 20)
                        break;
                }
                // The own side is the active unit's side, or side when there is none. It is
                // selected, and setSide is called, only if its step count is no larger than the
                // opponent's; for example, 6 against 8 selects it, and so does a tie.
                int ownSide;
                int[] paths;
                int[] otherPaths;
                if (null != activeUnit) {
                    ownSide = activeUnit.side;
                    paths = pathScores[ownSide];
                    otherPaths = pathScores[1 - activeUnit.side];
                } else {
                    ownSide = side;
                    paths = pathScores[ownSide];
                    otherPaths = pathScores[otherSide];
                }
                if (paths[3] <= otherPaths[3]) {
                    paths[5] = 1;
                    setSide(ownSide, false);
                } else
                    paths[5] = 0;
                otherPaths[5] = 0;
            } else {
                pathScores[side][5] = 1;
                pathScores[otherSide][5] = 0;
            }
        }

        // While the active side is selected, enemies[side] is cached for 10 frames through
        // enemyCount. For the player's side with a cursorItem, the cache holds only while
        // computeShot returns 0 or 3; otherwise it holds while the enemy differs from the shooter.
        // When neither holds, findTarget runs again and the counter restarts at 10.
        if (null != activeUnit && 0 != pathScores[activeUnit.side][5]) {
            if (null != cursorItem &&
                    activeUnit.side == GameCanvas.playerIndex) {
                int shot;
                if (0 != enemyCount &&
                        null != enemies[activeUnit.side] &&
                        enemies[activeUnit.side] != cursorItem && (0 == (shot =
                        cursorItem.computeShot(enemies[activeUnit.side].aimX, enemies[activeUnit.side].aimY, 0, 0,
                                640, true))
                        ||
                        3 == shot)) {
                    --enemyCount;
                } else {
                    enemies[activeUnit.side] =
                            cursorItem.findTarget(0, 640, false, true);
                    enemyCount = 10;
                }
            } else if (0 != enemyCount &&
                    null != enemies[activeUnit.side] &&
                    enemies[activeUnit.side] != activeUnit) {
                --enemyCount;
            } else {
                enemies[activeUnit.side] =
                        activeUnit.findTarget(1100, 640, true, false);
                enemyCount = 10;
            }
        } else {
            // Otherwise the cache is dropped, so the next selection searches at once.
            enemies[0] = null;
            enemies[1] = null;
            enemyCount = 0;
        }
        chooseTarget(0);
        chooseTarget(1);
        // Every 8th tick the boss becomes the selected side's scan target, or the active unit if
        // no side is selected, and the bullet cells are recomputed.
        if ((GameCanvas.frameTick & 7) == 0) {
            int prevSide;
            if (null != boss) {
                prevSide = boss.side;
            } else {
                prevSide = -1;
            }
            if (pathScores[0][5] == 1) {
                boss = bestTargets[0];
            } else if (pathScores[1][5] == 1) {
                boss = bestTargets[1];
            } else {
                boss = activeUnit;
            }
            // No boss, lastHovered 1, or a boss with flag bit 0 set leads to the else branch,
            // which clears bullets and chosenSlots.
            if (null != boss &&
                    1 != lastHovered &&
                    (boss.flags & 1) == 0) {
                // A side change makes both previously chosen cells invalid.
                if (null != boss &&
                        prevSide != boss.side) {
                    chosenSlots[0] = -1;
                    chosenSlots[1] = -1;
                }
                // Both units from findNearestN must exist. The index is ((slot + ammo) << 1) + 1
                // because + binds before <<; for example, slot 3 and ammo 2 read entry 11. After
                // the swap, bullets[0] holds the unit with the larger entry.
                if ((bullets =
                        findNearestN(boss.side, 2, 1000 - 421, true, true))[1] != null && bullets[0] != null) {
                    if (Entity.dataBuffer[(boss.slot + bullets[0].ammo << 1) + 1] <
                            Entity.dataBuffer[(boss.slot + bullets[1].ammo << 1) + 1]) {
                        Entity tmp = (bullets[0]);
                        bullets[0] = (bullets[1]);
                        bullets[1] = tmp;
                    }
                    // This local shadows the field. It is 0 when the boss is above y 5161 and past
                    // |x| 3072 on its side's half, 1 in the mirrored low case, and -1 otherwise,
                    // which selects the offset search over the fixed blocks.
                    int side;
                    if (boss.posY > 5161 &&
                            (boss.side == 0 && boss.posX > 3072 || boss.side == 1 && boss.posX < -3072)) {
                        side = 0;
                    } else if (boss.posY < -5161 &&
                            (boss.side == 0 && boss.posX > 3072 || boss.side == 1 && boss.posX < -3072)) {
                        side = 1;
                    } else {
                        side = -1;
                    }
                    int length = 2;
                    while (length-- > 0) {
                        // A bullet that already is its side's enemy keeps its earlier cell.
                        if (bullets[length] != enemies[boss.side]) {
                            if (side == -1) {
                                int slot = length;
                                int bossSide = boss.side;
                                // Cells are 32 per row: column = cell & 31, row = cell >> 5.
                                final int SHIFT = 5;
                                final int MASK = (1 << SHIFT) - 1;
                                int bossCell = boss.lastIndex;
                                int cellCol = bossCell & MASK;
                                int boss1Row = bossCell >> SHIFT;

                                int move = bossSide == 0 ? 1 : -1;
                                int moveBoss1 = slot == 0 ? 1 : -1;
                                int moveBoss1Pixel = selectedIndices[bossSide];

                                // Offset pairs are tried from last to first. With A they apply to
                                // the boss cell; with B they apply to the selected column on the
                                // boss's row. Slot 1 flips the row direction. For example, A with
                                // side 0, slot 0 and boss cell 100 tries 100 + 3 + (-4 << 5) = -25
                                // first, which is rejected.
                                for (int j = carOffsetsA.length; j >= 2; ) {
                                    int xx;
                                    int zz0;
                                    int original;
                                    if (cellCol + 3 > moveBoss1Pixel && bossSide == 0
                                            ||
                                            cellCol - 3 < moveBoss1Pixel && bossSide == 1
                                            || 0 != (bullets[slot].flags & 0x10)) {
                                        zz0 = moveBoss1 * carOffsetsB[--j];
                                        xx = move * carOffsetsB[--j];
                                        original = (bossCell & ~MASK) + moveBoss1Pixel;
                                    } else {
                                        zz0 = moveBoss1 * carOffsetsA[--j];
                                        xx = move * carOffsetsA[--j];
                                        original = bossCell;
                                    }
                                    int cell = original + xx + (zz0 << 5);
                                    // A candidate must lie in rows 1 to 14 and on the expected
                                    // row, so column offsets cannot wrap into a neighbouring row.
                                    // It must also be either empty or the bullet's own current
                                    // cell, but not both.
                                    if (cell >= 32 && cell <= 479
                                            && (cell >> SHIFT) == (boss1Row + zz0)
                                            && ((occupancy[cell] == 0) ^ (cell == bullets[slot].lastIndex))) {
                                        int cellColumn = cell & MASK;
                                        setCellPosition(cell);
                                        // The cell must lie beyond the selected column in the
                                        // side's direction. The boss also needs computeShot 0
                                        // toward bonusCount, cellY after setCellPosition(cell),
                                        // and a clear path of 1024.
                                        if (cellColumn != moveBoss1Pixel
                                                && ((cellColumn < moveBoss1Pixel) ^ (bossSide != 0))
                                                && 0 == boss.computeShot(bonusCount, cellY, 0, 0, 640, false)
                                                && boss.hasClearPath(1024)) {
                                            chosenSlots[slot] = cell;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Fixed 4x3 block: base cell 185 for side 0 or 163 for side 1,
                                // plus 96 (three rows) for the second bullet. For example, side 0
                                // with slot 1 scans from 281, which is row 8, column 25.
                                int length1 = length;
                                int diff;
                                if (boss.side == 0) {
                                    diff = 185;
                                } else {
                                    diff = 163;
                                }
                                if (length1 != 0) {
                                    diff += 96;
                                }
                                for (int row = 0; 3 != row; row++) {
                                    for (int col = 0; 4 != col; col++) {
                                        int bossIndex = diff + col + (row << 5);
                                        int curslot = chosenSlots[length1];
                                        // A free cell is taken if nothing is chosen yet or its
                                        // value beats the current choice: higher for side 0, lower
                                        // for side 1. break leaves only the column loop, so later
                                        // rows can replace the choice.
                                        if (occupancy[bossIndex] == 0
                                                && (-1 == curslot
                                                || (paletteShorts[bossIndex] !=
                                                paletteShorts[curslot] && ((paletteShorts[bossIndex] >
                                                paletteShorts[curslot]) ^
                                                (boss.side != 0))))
                                        ) {
                                            chosenSlots[length1] = bossIndex;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // A bullet left without a cell is dropped.
                        if (chosenSlots[length] == -1) {
                            bullets[length] = null;
                        }
                    }
                }
            } else {
                bullets[0] = null;
                bullets[1] = null;
                chosenSlots[0] = -1;
                chosenSlots[1] = -1;
            }
        }
        refreshMoves(false);
        Controller.finishUpdate();
        updateState();
        // In game mode 64, once elapsed passes 3000 and lastHovered is not 4, flags2 and
        // lastPressed are set on every frame. Otherwise a running cooldown counts down and calls
        // showGameOver on the frame it reaches zero.
        if (GameCanvas.gameMode == 64 && elapsed > 3000 && lastHovered != 4) {
            flags2 = 8192;
            int counterReset = 0;
            lastPressed = 3;
        } else if (0 != cooldown) {
            cooldown--;
            if (0 ==
                    cooldown) {
                showGameOver();
            }
        }
        // Units are separated before each one ticks, so every tick sees the separated positions.
        Entity.separateUnits();
        int length = sprites.length;
        while (length-- > 0) {
            sprites[length].tick();
        }
    }

    //初始化数据
    public static final void initTable() {
        // Allocates 28 queue rows of 6 ints and resets the delay counter.
        drawQueue = new int[28][6];
        delayTicks = 0;
    }

    // 从整图中截取上下箭头图标
    public static final void loadIcons() {
        // Both icons are cut from GameCanvas.boardImage using the cardData entries. The board
        // reference is cleared afterwards, so this must run while that image is still loaded.
        arrowUpIcon = GameCanvas.createBorderedImage(GameCanvas.boardImage,
                GameCanvas.cardData[0][1], 13, 9, 7);
        arrowDownIcon = GameCanvas.createBorderedImage(GameCanvas.boardImage,
                GameCanvas.cardData[1][1], 13,
                9, 7);
        GameCanvas.boardImage = null;
    }


    public static final void loadImages(boolean menuOption) {
        // Images are read from resource "/t" by offset and length; for example, the board spans
        // 853 bytes from offset 326. The ranges must match that resource's layout.
        GameCanvas.openResource("/t");
        gaugeFrame = GameCanvas.loadImage(0, 91);
        bannerImage = GameCanvas.loadImage(91, 91);
        menuBottom = GameCanvas.loadImage(182, 144);
        boardImage = GameCanvas.loadImage(326, 853);
        // Outside the menu, digit images and 12 bytes of menu data are read. In the menu, the
        // three button images are loaded only when menuOption is 348.
        if (!menuOption) {
            digitImages = loadImageArray(3251, 746);
            menuData = GameCanvas.readBytes(3997, 12);
        } else {
            if (GameCanvas.menuOption == 348) {
                buttonImageA = GameCanvas.loadImage(4009, 110);
                buttonImageB = GameCanvas.loadImage(4119, 132);
                buttonImageC = GameCanvas.loadImage(4251, 114);
            }
        }
        // Buffers are released before MenuScreen is constructed.
        GameCanvas.releaseBuffers();
        if (menuOption) {
            new MenuScreen();
        }
    }


    public static final void initLayout() {
        (layout = new int[46])[0] = 17;
        layout[1] = 10;

        // Mostly x,y pairs for HUD elements. The timer is right-aligned so that ':' plus "00" plus
        // 5 pixels end at x 68; for example, a colon advance of 4 and text width of 14 give x 45.
        int var0 = 68 - GameCanvas.charAdvance(':') - GameCanvas.measureText("00") - 5;
        layout[2] = var0;
        layout[3] = 10;

        layout[4] = var0;
        layout[5] = 10;

        layout[6] = var0 + GameCanvas.charAdvance(':');
        layout[7] = 10;

        // Centres a 68-wide group plus '-' on x 240; for example, a dash advance of 6 gives 240 -
        // 37 = 203.
        var0 = 240 - (68 + GameCanvas.charAdvance('-') >> 1);
        layout[8] = var0;
        layout[9] = 10;

        layout[10] = var0 - 1;
        layout[11] = 10;

        layout[12] = var0 + GameCanvas.charAdvance('-') + 1;
        layout[13] = 10;

        layout[14] = 177;
        layout[15] = 10;

        layout[16] = 235;
        layout[17] = 10;
        layout[18] = 5;

        layout[19] = 283;
        layout[20] = 53;

        layout[21] = 5;
        layout[22] = 301;
        layout[23] = layout[21] + 2;

        layout[24] = 295 + 13;
        layout[25] = layout[21] + 104 - 9;
        // Centres a bar of barHeight inside a 14-pixel row starting at 301; for example, height 8
        // gives 304.
        layout[26] = 301 + (14 - GameCanvas.barHeight >> 1);

        layout[27] = 230;
        layout[28] = 269 - 127;

        layout[29] = 288;
        layout[30] = 273;

        layout[31] = 280;
        layout[32] = 265;

        layout[33] = 230;
        layout[34] = 198;

        layout[35] = 288;
        layout[36] = 273;

        layout[37] = 280;
        layout[38] = 265;

        layout[39] = 199;
        layout[40] = 262;
        panelX = 170;
        idleTicks = 188;
        layout[41] = 5;
        layout[42] = 235;

        layout[43] = 235;

        layout[44] = 5;
        layout[45] = 10;
    }


    public static final void initSlots() {
        // Sets entries 7 and 8 of each of the four bulletSpecs rows to 10 and 24.
        int recordedX = 4;
        while (recordedX-- > 0) {
            bulletSpecs[recordedX][7] = 10;
            bulletSpecs[recordedX][8] = 24;
        }
    }

    //数值配置
    public static final void initDefaults() {
        // Plain overwrites of Entity tuning values, so calling this again restores these defaults.
        Entity.frameCounter = 6369;
        Entity.farDist = 8968;
        Entity.globalC = 92054;
        Entity.farBias = 136;
    }

}
