/*
 * Loads packed images, big-endian shorts and bytes out of the shared GameCanvas buffers, and holds
 * the static per-match state that rendering and targeting read. Units live in a 22-slot sprites
 * array, with slots 0 to 10 for side 0 and 11 to 21 for the other side; drawSprites, findNearest
 * and findNearestN all use that split. A 32-column by 16-row grid maps world coordinates to cell
 * indices; paletteShorts stores one value per cell, and mirrorPixels, spreadDelta and adjustPixel
 * edit it. allocateArrays must run before mirrorPixels, the cell edits or updateFocus, because it
 * creates the arrays they index.
 */
import javax.microedition.lcdui.Image;

public final class GameState {
    /**
     * Neighbour offsets as (dx, dy) pairs.
     */
    private static final int[] neighborDeltas = {
        -1, -1,
         0, -1,
         1, -1,
        -1,  0,
         1,  0,
        -1,  1,
         0,  1,
         1,  1
    };
    public static final int[] scores = new int[6];
    private static final int[][] offsetTable = new int[][] {
        {  64,  96, 128 },
        {   0,  32, 64 },
        { -32,  0, 32 },
        { -32,-16,  0 }
    };
    private static short[] scratchShorts;
    
    // color
    private static final int colorTable[] = new int[] { 0x990000, 0xFF4400, 0xFF9900, 0xFFFF44 };
    /**
     * Two (outline, fill) pairs, one per side; drawMarker indexes them as side times two.
     */
    public static final int[] ambientColors = { 0x224466, 0x0055FF, 0x000000, 0x000000 };

    public static final int[] counters = new int[4];
    public static boolean paused;
    public static boolean mirrored;
    public static Entity[] entities;

    public static byte[] entityData;
    public static String statusText;
    /**
     * drawing reads only entries 39 and 40, which are the screen origin for computeScreenPos.
     */
    private static int[] layout;

    public static Entity[] sprites;
    public static String[] labels;

    public static Entity activeUnit;
    public static Entity cursorItem;

    public static int focusTimer;

    public static boolean locked;
    public static int[][] rowLayouts = new int[2][];
    public static boolean autoTarget;
    public static boolean hasSelection;
    private static Image atlas;
    private static byte[] compressedData;
    private static Font animator;
    private static int panelX;
    private static int idleTicks;
    /**
     * highlightX and fireTicks carry the screen point from computeScreenPos to drawSprites.
     */
    private static int highlightX;

    private static int fireTicks;

    public static int[][] gridCells;


    /**
     * Read and write positions and the fill count of the 100-slot history ring; startRun treats a
     * count of 99 as full.
     */
    private static int historyRead;
    private static int historyWrite;
    public static int historyCount;

    private static boolean active;
    public static boolean frozen;
    private static boolean pendingAdvance;
    private static int dropY;

    private static boolean forceFlag;
    public static int[][] pathScores;
    public static Entity[] bestTargets;
    public static byte[][] frameBytes;
    public static short[] paletteShorts;
    public static byte[] occupancy;
    public static int bonusCount;

    public static int cellY;
    private static int bulletCount;
    private static int ammo;
    private static int maxY;

    private static int cooldown2;
    private static boolean finishFlag;
    public static Entity[] enemies;
    public static Entity[] bullets;
    public static int[] chosenSlots;
    public static Entity[] candidates;
    public static int[][] laneStarts;
    public static int lastHovered  = -1;
    public static int cursorX2;
    public static int flags2;

    public static int elapsed;
    public static int formationIndex;
    public static int lastIndex;

    public static final String formatTime() {
        // Helper to get text of the clock.
        int centis = elapsed * 100 / 10 % 100;
        int seconds = elapsed * 100 / 10 / 100 % 60;
        int minutes = elapsed * 100 / 10 / 6000;
        return new StringBuffer().append(minutes < 10 ? new StringBuffer().append('0').append(Integer.toString(minutes)).toString() : Integer.toString(minutes)).append("'").append(seconds < 10 ? new StringBuffer().append('0').append(Integer.toString(seconds)).toString() : Integer.toString(seconds)).append("''").append(centis < 10 ? new StringBuffer().append('0').append(Integer.toString(centis)).toString() : Integer.toString(centis)).toString();
    }

    /**
     * Updates the clock and formats it as a MM'SS''CC string.
     * @param newElapsed Elapsed time.
     * @return 00'00''00 string.
     */
    public static final String formatElapsed(int newElapsed) {
        elapsed = newElapsed;
        return formatTime();
    }

    public static final byte[] loadBytes(int offset, int length) {
        // Loads an array of bytes.
        return GameCanvas.readBytes(offset, length);
    }

    public static final short[] loadShorts(int offset, int length) {
        // Loads an array of shorts.
        GameCanvas.loadBlock(offset, length);
        // Each pair of bytes is read big-endian, so an odd length drops its last byte; bytes 0x12,
        // 0x34 become 0x1234, and a high byte of 0x80 or more gives a negative short.
        short[] shorts = new short[length >>= 1];
        for (int i = 0; i < length; i++) {
            shorts[i] = (short) ((GameCanvas.packedData[i << 1] << 8) & 0xFF00 | (GameCanvas.packedData[(i << 1) + 1] & 0x00FF));
        }
        return shorts;
    }

    public static final Image loadImage(int offset, int length) {
        // Loads a single image.
        return GameCanvas.loadImage(offset, length);
    }

    public static final Image[] loadImages(int offset, int length) {
        // Load a sequence of images.
        GameCanvas.loadBlock(offset, length);
        // The block starts with a 2-byte image count, followed by one 2-byte start offset per
        // image and then the image data itself.
        int head = 2;
        int seq = (GameCanvas.packedData[0] << 8) & 0xFF00 | GameCanvas.packedData[1] & 0x00FF;
        int[] seqp = new int[seq];
        for (int i = 0; i < seq; ++i) {
            seqp[i] = (GameCanvas.packedData[head] << 8) & 0xFF00 | GameCanvas.packedData[head + 1] & 0x00FF;
            head += 2;
        }
        Image[] images = new Image[seq];
        for (int e = 0; e < seq; ++e) {
            int size;
            if (e < seq - 1) {
                // An image's size is the distance to the next start; the last image runs to the
                // block length. For example, starts 10 and 50 with length 90 give sizes of 40 and
                // 40. A size of zero or less leaves that slot null.
                size = seqp[e + 1] - seqp[e];
            } else {
                size = length - seqp[e];
            }
            if (size > 0) {
                images[e] = Image.createImage(GameCanvas.packedData, seqp[e], size);
            }
        }
        return images;
    }

    /**
     * Reads the same count-and-offsets header as loadImages, but from whatever packedData already
     * holds, so the caller must load the block first; the last image runs to the end of the whole
     * buffer.
     */
    public static final Image[] loadCrcImages(int baseOffset, int srcOffset, int copyLength, int crcOffset) {

        int head = 2;
        int seq = (GameCanvas.packedData[0] << 8) & 0xFF00 | GameCanvas.packedData[1] & 0x00FF;
        int[] seqp = new int[seq];
        for (int i = 0; i < seq; ++i) {
            seqp[i] = (GameCanvas.packedData[head] << 8) & 0xFF00 | GameCanvas.packedData[head + 1] & 0x00FF;
            head += 2;
        }

        Image[] images = new Image[seq];
        for (int e = 0; e < seq; ++e) {
            int size;
            if (e < seq - 1) {
                size = seqp[e + 1] - seqp[e];
            } else {
                size = GameCanvas.packedData.length - seqp[e];
            }
            if (size > 0) {
                // Copies a patch into the image data and recomputes its CRC-32.
                System.arraycopy(GameCanvas.dataBuffer2, srcOffset, GameCanvas.packedData, baseOffset + seqp[e], copyLength);
                int offset = seqp[e];
                int crcpos = offset + baseOffset + crcOffset;
                // The lookup table is built once, with the standard reflected CRC-32 polynomial,
                // and shared through GameCanvas.crcTable for later calls.
                if (GameCanvas.crcTable == null) {
                    GameCanvas.crcTable = new int[256];
                    for (int i = 0; i != 256; ++i) {
                        int r = i;
                        for (int j = 8; j != 0; --j) {
                            if ((r & 1) == 0) {
                                r >>>= 1;
                            } else {
                                r = 0xEDB88320 ^ r >>> 1;
                            }
                        }
                        GameCanvas.crcTable[i] = r;
                    }
                }
                int crc = 0xFFFFFFFF;
                // The checksum covers bytes from 37 past the image start up to but not including
                // crcpos. The loop stops only on equality, so baseOffset + crcOffset must be at
                // least 37.
                for (int i = offset + 37; i != crcpos; ++i) {
                    crc = crc >>> 8 ^ GameCanvas.crcTable[(GameCanvas.packedData[i] ^ crc) & 0xFF];
                }
                crc = ~crc;
                // The inverted CRC is written big-endian into four bytes starting at crcpos.
                GameCanvas.packedData[crcpos]   = (byte) (crc >> 24);
                GameCanvas.packedData[crcpos+1] = (byte) (crc >> 16);
                GameCanvas.packedData[crcpos+2] = (byte) (crc >>  8);
                GameCanvas.packedData[crcpos+3] = (byte) crc;

                images[e] = GameCanvas.createImage(offset, size);
            }
        }
        return images;
    }

    /**
     * Fills the shared atlas, layer data and Font, then fills width, height and offset columns of
     * bulletSpecs from the Font's two frames. The buffers are released only after every read from
     * the resource is done.
     */
    public static void loadResources2() {
        GameCanvas.openResource("/t");

        atlas = GameCanvas.loadImage(1179, 2044);
        compressedData = GameCanvas.readBytes(3223, 8);
        byte[] rawOffsets = GameCanvas.readBytes(3231, 8);
        scratchShorts = loadShorts(3239, 12);
        animator = new Font(2, rawOffsets, scratchShorts);

        animator.setImage(0, atlas);
        animator.layers[0] = compressedData;
        animator.setImage(1, atlas);
        animator.layers[1] = compressedData;
        animator.setFrame(0, 0);
        animator.setEnabled(1, true);
        GameCanvas.releaseBuffers();

        int i = 4, xWidth = animator.getWidth(1), texh = animator.getHeight(1);
        for (; i < 8; i++) {
            // Rows 4 to 7 take frame 1's size. The loop leaves i at 8, so the second loop covers
            // rows 8 and 9.
            bulletSpecs[i][7] = (short) xWidth;
            bulletSpecs[i][8] = (short) texh;
        }
        xWidth = animator.getWidth(0);
        texh   = animator.getHeight(0);
        // shift is the frame's width minus its integer origin X. Rows 8 and 9 take it with
        // opposite signs, so they sit on opposite sides.
        int shift = xWidth - MathUtil.toInt(animator.getOriginX(0));
        bulletSpecs[8][5] = (short) shift;
        bulletSpecs[9][5] = (short) -shift;
        int lift = MathUtil.toInt(animator.getOriginY(0));
        for (; i < 10; i++) {
            bulletSpecs[i][6] = (short) -lift;
            bulletSpecs[i][7] = (short) xWidth;
            bulletSpecs[i][8] = (short) texh;
        }
    }
    /**
     * Maps a world point to the screen by scaling (coordinate + 128) by panelX or idleTicks as a
     * 16.16 fraction. y is subtracted from the origin, so larger world y is drawn higher.
     * Mirroring flips x before scaling.
     */
    private static final void computeScreenPos(int x, int y) {
        if (mirrored) {
            x = -x;
        }
        highlightX = layout[39] + ((x + 128) * panelX >> 16);
        fireTicks = layout[40] - ((y + 128) * idleTicks >> 16);
    }

    public static final void drawCursor(int x, int y) {
        int colorIdx;
        // The cursor uses the brighter pair on frames where frameTick bit 3 is set. While paused
        // it stays on the dim pair, except on screen 19.
        if ((paused && 19 != GameCanvas.screenId) || (GameCanvas.frameTick & 8) == 0) {
            colorIdx = 0;
        } else {
            colorIdx = 2;
        }
        GameCanvas.graphics.setColor(colorTable[colorIdx]);
        GameCanvas.graphics.drawRect(x - 2, y - 2, 4, 4);
        GameCanvas.graphics.setColor(colorTable[colorIdx + 1]);
        GameCanvas.graphics.fillRect(x - 1, y - 1, 3, 3);
    }

    public static final void drawMarker(int x, int y, int colorIdx) {
        // Colour index 0 draws a larger plus-shaped marker in the local player's colours. Any
        // other value n draws a 2-pixel box in side n-1's colours, so valid values are 0, 1 and 2.
        if (colorIdx == 0) {
            colorIdx = GameCanvas.playerIndex << 1;
            GameCanvas.graphics.setColor(ambientColors[colorIdx]);
            GameCanvas.graphics.drawRect(x - 1, y - 2, 2, 4);
            GameCanvas.graphics.drawRect(x - 2, y - 1, 4, 2);
            GameCanvas.graphics.setColor(ambientColors[colorIdx + 1]);
            GameCanvas.graphics.fillRect(x - 1, y - 1, 3, 3);
        } else {
            colorIdx = (colorIdx - 1) << 1;
            GameCanvas.graphics.setColor(ambientColors[colorIdx]);
            GameCanvas.graphics.drawRect(x - 1, y - 1, 2, 2);
            GameCanvas.graphics.setColor(ambientColors[colorIdx + 1]);
            GameCanvas.graphics.fillRect(x, y, 1, 1);
        }
    }

    private static final void drawSprites(int input) {
        int si = 0, colorIdx; 
        if (input == 0) {
            si = 0;
        } else {
            si = 11;
        }
        // Walks the 11 slots of one side, starting at 0 for input 0 and at 11 otherwise, and skips
        // dead units.
        for (int i = 11; i-- > 0;) {
            Entity u = sprites[si++];
            if (!u.dead) {
                computeScreenPos(u.posX, u.posY);
                // The focused unit, when autoTarget is on, and the player's entry in enemies, when
                // hasSelection is on, get the larger player-coloured marker; other units use their
                // side's small marker.
                if (autoTarget && u == cursorItem) {
                    colorIdx = 0;
                } else if (hasSelection && u == enemies[GameCanvas.playerIndex]) {
                    colorIdx = 0;
                } else {
                    colorIdx = u.side + 1;
                }
                drawMarker(highlightX, fireTicks, colorIdx);
            }
        }
    }


    public static final void resetLists() {
        // Allocates the cell list and resets the history.
        gridCells = new int[100][];
        resetState(false);
    }

    public static final void resetState(boolean pending) {
        // Resets the history counters.
        pendingAdvance = pending;
        historyWrite = 0;
        historyCount = 0;
    }

    public static final void startRun(boolean forced) {
        frozen = true;
        active = false;
        // When the history count is 99, reading starts at the write position, where the oldest
        // entry sits; otherwise it starts at slot 0.
        historyRead = 99 == historyCount ? historyWrite : 0;
        forceFlag = forced;
        dropY = 0;
    }

    /**
     * The two-element arrays are indexed by side. paletteShorts and occupancy hold one entry per
     * cell of the 32 by 16 grid. Clearing finishFlag here lets computeView run again after
     * setViewRange.
     */
    public static final void allocateArrays() {
        pathScores = new int[2][6];
        bestTargets = new Entity[2];
        frameBytes = new byte[2][11];
        paletteShorts = new short[512];
        occupancy = new byte[512];
        finishFlag = false;
        laneStarts = new int[2][3];
        enemies = new Entity[2];
        bullets = new Entity[2];
        chosenSlots = new int[]{-1, -1};
        candidates = new Entity[2];
    }

    public static final void mirrorPixels() {
        // Fills the table with cellCodes mirrored into its four quadrants.
        for (int i = 0; cellCodes.length != i; i++) {
            // For cellCodes entry i, r is i >> 4 and c is i & 15. The value goes to row r, column
            // 16 + c, and to row 15 - r, column 16 + c; its negation goes to column 15 - c in both
            // rows. For example, i = 17 writes indices 49 and 465, and its negation to 46 and 462.
            paletteShorts[i + 16 + (i >> 4 << 4)] = cellCodes[i];
            paletteShorts[15 + (i >> 4 << 5) - (i & 0xF)] = (short) -cellCodes[i];
            paletteShorts[16 + (15 - (i >> 4) << 5) + (i & 0xF)] = cellCodes[i];
            paletteShorts[15 + (15 - (i >> 4) << 5) - (i & 0xF)] = (short) -cellCodes[i];
        }
    }

    /**
     * Adds param to one cell and half of param to each of its eight neighbours. An index of -1, as
     * cellIndexAt returns off-grid, is ignored.
     */
    private static final void spreadDelta(int index, short param) {
        if (index == -1) {
            return;
        }
        short head;
        if (param < 0) {
            // The half is rounded toward zero: 5 gives 2, and -5 gives (-4) >> 1 = -2.
            head = (short) (param + 1 >> 1);
        } else {
            head = (short) (param >> 1);
        }
        paletteShorts[index] += param;
        int row = index >> 5;
        for (int i = neighborDeltas.length; i >= 2;) {
            int dy = neighborDeltas[--i];
            int idx = index + neighborDeltas[--i] + (dy << 5);
            // The row check stops x offsets from wrapping to the far edge of the previous or next
            // row, and the range check drops neighbours above or below the grid.
            if (idx >= 0 && idx < 512 && idx >> 5 == row + dy) {
                paletteShorts[idx] += head;
            }
        }
    }

    /**
     * Works like spreadDelta, but the sign depends on the half: cells in columns 16 to 31 (bit 16
     * set) gain the amount and cells in columns 0 to 15 lose it. This matches the negated left
     * half that mirrorPixels writes.
     */
    public static final void adjustPixel(int index, short param) {
        if (index == -1) {
            return;
        }
        short head;
        if (param < 0) {
            head = (short) (param + 1 >> 1);
        } else {
            head = (short) (param >> 1);
        }
        if ((index & 16) != 0) {
            paletteShorts[index] += param;
        } else {
            paletteShorts[index] -= param;
        }
        int row = index >> 5;
        for (int i = neighborDeltas.length; i >= 2;) {
            int dy = neighborDeltas[--i];
            int idx = index + neighborDeltas[--i] + (dy << 5);
            if (idx >= 0 && idx < 512 && idx >> 5 == row + dy) {
                if ((idx & 16) != 0) {
                    paletteShorts[idx] += head;
                } else {
                    paletteShorts[idx] -= head;
                }
            }
        }
    }

    public static final void setFocus(Entity input) {
        // Only a unit of the local player's side that is not already focused is taken. Switching
        // clears pending keys, sets dialog flag 0x80 and holds the new focus for 5 calls of
        // updateFocus.
        if (input != null && input.side == GameCanvas.playerIndex && cursorItem != input) {
            GameCanvas.clearKeyBits();
            cursorItem = input;
            GameCanvas.dialogFlags |= 0x80;
            focusTimer = 5;
        }
    }

    private static final void updateFocus() {
        // An existing focus is kept while locked or while the timer runs. The timer counts down on
        // each such call, including while locked, so it can go negative.
        if (null != cursorItem && (locked || 0 < focusTimer)) {
            focusTimer--;
            return;
        }
        Entity cand;
        if ((cand = bestTargets[GameCanvas.playerIndex]) != null && ((cand.flags & 1) == 0 || lastHovered == 8)) {
            // The candidate from bestTargets replaces the current focus when there is none, when
            // the side's sixth path score is zero, when the candidate is under twice the current
            // distance and the current unit lacks ability bit 4, when it lacks ability bit 2, or
            // once Controller.tick reaches 72.
            if (cursorItem == null || pathScores[GameCanvas.playerIndex][5] == 0 || (cursorItem.abilities & 4) == 0 && cand.distance < cursorItem.distance << 1 || (cursorItem.abilities & 2) == 0 || Controller.tick >= 72) {
                setFocus(cand);
            }
        } else {
            Entity[] found = findNearestN(GameCanvas.playerIndex, 2, 0, true, true);
            if (found[0] != null) {
                // Without a usable best target, the two nearest live units of the player's side
                // are fetched, and the second is preferred when the first has flag bit 1, unless
                // lastHovered is 8.
                if (found[1] != null && (found[0].flags & 1) != 0 && lastHovered != 8) {
                    setFocus(found[1]);
                } else {
                    setFocus(found[0]);
                }
            }
        }
    }

    /**
     * Sets a horizontal window of rowLayouts[lane][0] width around focusX. Side 0 reaches 400
     * behind focus, side 1 reaches 400 ahead, and other values centre it. The window is then
     * shifted back inside -13440 to 13440 while its width is kept. For example, focusX -13000 with
     * width 2000 centred gives -14000, which is clamped to -13440 to -11440.
     */
    private static final void computeView(int lane, int side) {
    	if(finishFlag == true) return;
        if (side == 0) {
            bulletCount = Controller.focusX - 400;
            ammo = Controller.focusX + rowLayouts[lane][0];
        } else if (side == 1) {
            bulletCount = Controller.focusX - rowLayouts[lane][0];
            ammo = Controller.focusX + 400;
        } else {
            bulletCount = Controller.focusX - (rowLayouts[lane][0] >> 1);
            ammo = Controller.focusX + (rowLayouts[lane][0] >> 1);
        }
        // The vertical range is always -8704 to 8704 here.
        maxY = 8704;
        cooldown2 = -8704;
        if (bulletCount < -13440) {
            bulletCount = -13440;
            ammo = -13440 + rowLayouts[lane][0];
        } else if (ammo > 13440) {
            bulletCount = 13440 - rowLayouts[lane][0];
            ammo = 13440;
        }
        finishFlag = false;
    }

    /**
     * Sets a 6720-wide window from start and a 4352-tall band ending at limit, clamped to the same
     * horizontal bounds. Setting finishFlag makes later computeView and setViewRange calls return
     * early until allocateArrays clears it.
     */
    private static final void setViewRange(int start, int limit) {
       	if(finishFlag == true) return; 
        bulletCount = start;
        ammo = start + 6720;
        maxY = limit;
        cooldown2 = limit - 4352;
        if (bulletCount < -13440) {
            bulletCount = -13440;
            ammo = -6720;
        } else if (ammo > 13440) {
            bulletCount = 6720;
            ammo = 13440;
        }
        finishFlag = true;
    }

    public static final void setCellPosition(int cell) {

        // Gives the centre of a cell: columns are 896 wide from x = -14336, and rows are 1243 tall
        // going down from y = 9944. Cell 33 (column 1, row 1) gives x = -12992 and y = 8080, and
        // cellIndexAt maps that point back to 33.
        bonusCount = (cell & 31) * 896 - 14336 + 448;
        cellY = 9944 - (cell >> 5) * 1243 - 621;
    }

    public static final int cellIndexAt(int x, int y) {
        // Return index of element in grid at specified coords.
        int col = (x + 14336) / 896;
        int row = (9944 - y) / 1243;
        // Points outside 32 columns by 16 rows give -1, which the cell-editing methods treat as no
        // cell.
        if (col >= 0 && col < 32 && row >= 0 && row < 16) {
            return col + (row << 5);
        } else {
            return -1;
        }
    }

    /**
     * Returns the live unit of one side nearest the focus point, measured from its position or
     * from its goal. Units with any bit of the mask set are skipped, and bit 512 also skips
     * activeUnit. If nothing matches and the last argument is true, it retries once with the
     * inverted mask.
     */
    private static final Entity findNearest(int input, int param2, boolean param3, boolean side) {
        int si;
        if (input == 0) {
            si = 0;
        } else {
            si = 11;
        }
        boolean bool = (param2 & 512) != 0;
        Entity nearest = null;
        int dist, nearestDist = 8388607;
        for (int i = si + 11; i-- > si;) {
            Entity u = sprites[i];
            if ((u.flags & param2) == 0 && !u.dead && (!bool || u != activeUnit)) {
                int a = Controller.focusX, b = Controller.focusY;
                if (param3) {
                    a -= u.posX;
                    b -= u.posY;
                } else {
                    a -= u.goalX;
                    b -= u.goalY;
                }
                dist = MathUtil.distance(a, b);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = u;
                }
            }
        }
        if (nearest == null && side) {
            nearest = findNearest(input, ~param2, param3, false);
        }
        return nearest;
    }

    /**
     * Fills up to n slots with live units of one side, ordered by distance from the focus point;
     * side 0 uses slots 0 to 10 and any other value uses 11 to 21. The mask rules are the same as
     * in findNearest.
     */
    public static final Entity[] findNearestN(int side, int n, int exclusionFlags, boolean useCurrentPos, boolean allowFallback) {
        Entity[] result = new Entity[n];
        int[] dists = new int[n];

        int startIdx = (side == 0 ? 0 : 11);
        boolean excludeActive = (exclusionFlags & 0x200) != 0;
        int count = 0;
        dists[0] = 8388607;
        for (int i = startIdx + 11; i-- > startIdx; ) {
            Entity u = sprites[i];
            if ((u.flags & exclusionFlags) == 0 && !u.dead && (!excludeActive || u != GameState.activeUnit)) {
                // count is the number of filled slots and never goes past n.
                if (count < n) {
                    count++;
                }
                int a = Controller.focusX;
                int b = Controller.focusY;
                if (useCurrentPos) {
                    a -= u.posX;
                    b -= u.posY;
                } else {
                    a -= u.goalX;
                    b -= u.goalY;
                }
                int computedDist = MathUtil.distance(a, b);
                // Insertion into the sorted list of closest entities.
                for (int j = count; j-- > 0 && computedDist < dists[j]; ) {
                    if (j + 1 < n) {
                        dists[j+1] = dists[j];
                        result[j+1] = result[j];
                    }
                    dists[j] = computedDist;
                    result[j] = u;
                }
            }
        }


        // Slots that stay empty are filled from one pass with the inverted mask, which allows no
        // further fallback and may itself return nulls.
        if (count < n && allowFallback) {
            int remaining = n - count;
            Entity[] fallback = findNearestN(side, remaining, ~exclusionFlags, useCurrentPos, false);
            for (int i = 0; i < remaining; i++) {
                result[count++] = fallback[i];
            }
        }

        return result;
    }
}
