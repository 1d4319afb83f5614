import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas whose screen state is held in static fields. Each screen has a setup method that picks a
 * layout and sets nextState2, and a matching draw method called per frame.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static short[][] textBuffers = new short[2][60];
    private static int[] slotCounts = new int[2];
    private static boolean paused = false;
    private static int slideTarget;
    private static int slideOffset;
    private static Image backgroundImage2;
    private static Image arrowImage;
    private static Image logoImage;
    private static Image frameImage;
    private static Image iconImage;
    private static Image buttonImage;
    private static int barHeight;
    private static int barHeightB;
    private static int barStep;
    private static int barStepB;
    private static int barOffset = 0;
    private static int barOffsetB = 0;
    private static Image barImage;
    private static Image barImageB;
    private static Image iconFrame;
    private static Image[] spriteImages;
    private static int viewX;
    private static int viewY;
    private static int viewWidth;
    private static int viewHeight;
    private static short[] codes;
    public static final int[] statusFlags;
    private static short[][] actionSequences;
    public static final int[] keyStates;
    public static Graphics graphics;
    private static Image backgroundImage;
    private static Image footerImage2;
    private static Image bgImage;
    private static Image dialogImage2;
    private static Image bgImage2;
    private static Image buttonImage2;
    public static byte[] packedData;
    private static RecordStore recordStore;
    private static int[] levelOffsets;
    public static int backgroundStyle;
    private static int menuOffset;
    private static int menuCount;
    public static Font dialogImage;
    public static Font awayTeam;
    public static final byte[] dialogLayout;
    public static final byte[] backgroundLayout;
    private static int roundCount;
    private static int currentRound;
    private static int currentLevel;
    private static int levelCount;
    private static int teamCount;
    private static int[] ballPath;
    private static int boardSize;
    private static int groupCount;
    private static int listLimit;
    private static byte[] benchIndices;
    private static byte[] extraData;
    private static byte boardFlags;
    private static boolean flagA;
    private static int levelCount2;
    private static int[] fixtureOrder;
    private static boolean completed;
    private static int[] extraIds;
    public static int cameraX;
    private static short[] currentLayout;
    private static int cursorPos;
    private static int camShift;
    public static int screenId;
    private static int animFrame;
    private static String pendingText;
    public static short gameMode;
    private static String[] nameTable;
    public static int playerIndex;
    public static int awaySide;
    private static int[] aimIndices;
    public static int[][] cardData;
    private static String[] teamNames;
    private static int scrollStart;
    private static int scrollEnd;
    private static int bonusA;
    private static int menuState;
    private static int titleY;
    private static int bottomY;
    private static int headerY;
    private static int textHeight;
    public static int nextState2;
    public static int lastHovered;
    private static int entityCount;
    private static int difficulty;
    private static int killCount;
    private static short headerChecksum;
    private static int[] teamValues;
    private static String[] codeNames;
    public static int dialogFlags;

    private static final int COMPLETION_SCREEN = 29;
    private static final int WHITE = 16777215;

    private static final void setupStage() {
        currentLayout = actionSequences[29];
        if (gameMode == 32) {
            headerY = 16;
            setItemId(27, 40);
            setItemLevel(27, 39);
            setItemLevel(28, 5);

            byte[] data = openRecordBytes("fkcp");
            // Record layout: byte 0 is the count shown plus one, byte 1 is difficulty, and bytes
            // 2-3 hold a big-endian value. For example, 0x01,0x2C is 300.
            entityCount = (data[0] & 0xFF);
            difficulty = (data[1] & 0xFF);
            killCount = ((data[2] & 0xFF) << 8) + ((data[3] & 0xFF));

            // Resetting the count empties text buffer 0 before the title is rebuilt.
            slotCounts[0] = 0;
            appendIndexString(0, 14);
            appendShort(0, 2);
            appendDigits(0, String.valueOf(entityCount + 1));

            appendShort(0, 2);
            appendShort(0, 1);
            appendShort(0, 2);
            appendIndexString(0, 35);
            appendShort(0, 2);
            appendDigits(0, String.valueOf(difficulty));

            appendShort(0, 0);
            appendIndexString(0, 31);
            appendShort(0, 2);
            appendDigits(0, String.valueOf(killCount));

            appendShort(0, 1);
            appendIndexString(0, 18);
            appendShort(0, 2);
            // Byte 8 selects the string shown after index 18, counting from index 19.
            appendIndexString(0, 19 + (data[8] & 0xFF));

        } else if (gameMode == 4096) {

            headerY = 152;
            setItemId(27, 290);
            setItemLevel(27, 75);
            setItemLevel(28, 75);

            pendingText = null;
            slotCounts[0] = 0;

        } else {

            clearLayout();
            selectIconByMode();
            backgroundStyle = -1;
            byte[] data;
            if (gameMode == 512) {
                data = openRecordBytes("cup");
            } else if (gameMode == 256) {
                data = openRecordBytes("lg");
            } else if (gameMode == 1024) {
                data = openRecordBytes("sc");
            } else {
                data = openRecordBytes("uefa");
            }
            // The first record byte packs two fields. The high nibble is the kind and the low
            // nibble is the variant, so 0x35 gives kind 3, variant 5.
            byte kind = (byte) ((data[0] & 240) >> 4);
            int variant = data[0] & 15;
            currentLevel = data[1] & 0xFF;
            boardFlags = data[2];
            // A break out of titleText skips the generic round text below it. A plain break in a
            // case falls through into that generic text.
            titleText: {
                switch (kind) {
                    case 1:
                        if (gameMode != 256) {
                            slotCounts[0] = 0;
                            appendIndexString(0, 350);
                            appendShort(0, 1);
                            appendIndexString(0, 96);
                            appendShort(0, 2);
                            appendDigits(0, String.valueOf(currentLevel + 1));
                            break titleText;
                        }
                        break;
                    case 2:
                        slotCounts[0] = 0;
                        appendIndexString(0, 92);
                        appendShort(0, 0);
                        // Shift binds looser than arithmetic, so this is 16 >> (currentLevel - 2).
                        // At currentLevel 3 the count is 16 >> 1 = 8, and each later level halves
                        // it.
                        appendRoundText(16 >> currentLevel - 3 + 1, 3, String.valueOf(currentLevel + 1));
                        break titleText;
                    case 3:
                        slotCounts[0] = 0;
                        appendIndexString(0, 91);
                        appendShort(0, 0);
                        appendRoundText(8 >> currentLevel - 3 + 1, 3, String.valueOf(currentLevel + 1));
                        break titleText;
                    case 4:
                        slotCounts[0] = 0;
                        appendIndexString(0, 414);
                        appendShort(0, 0);
                        appendRoundText(16 >> currentLevel - 6 + 1, 6, String.valueOf(currentLevel + 1));
                        break titleText;
                    case 5:
                        slotCounts[0] = 0;
                        appendIndexString(0, 415);
                        appendShort(0, 0);
                        appendRoundText(32 >> currentLevel - 6 + 1, 6, String.valueOf(currentLevel + 1));
                        break titleText;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        if (gameMode == 512) {
                            slotCounts[0] = 0;
                            appendIndexString(0, 86 + (kind - 6));
                            appendShort(0, 0);
                            // This reads as 16 >> (currentLevel + 1), so level 0 gives 8 and level
                            // 2 gives 2.
                            appendRoundText(16 >> currentLevel + 1, 0, String.valueOf(currentLevel + 1));
                            break titleText;
                        }
                        break;
                    default:
                        if (gameMode == 256) {
                            slotCounts[0] = 0;
                            appendIndexString(0, 249);
                            appendShort(0, 1);
                            appendIndexString(0, 96);
                            appendShort(0, 2);
                            appendDigits(0, String.valueOf(currentLevel + 1));
                            break titleText;
                        }
                        slotCounts[0] = 0;
                        appendIndexString(0, 352);
                        appendShort(0, 1);
                        appendIndexString(0, 96);
                        appendShort(0, 2);
                        appendDigits(0, String.valueOf(currentLevel + 1));
                        break titleText;
                }
                // kinds without their own title fall back to the generic round text
                slotCounts[0] = 0;
                appendIndexString(0, 55);
                appendShort(0, 1);
                appendIndexString(0, 96);
                appendShort(0, 2);
                appendDigits(0, String.valueOf(currentLevel + 1));
            }
            appendShort(0, 0);
            appendIndexString(0, 101);
            appendShort(0, 2);
            appendIndexString(0, variant + 102);
            if (gameMode == 2048) {
                backgroundImage = null;
                loadCupImage();
            }
            // 2560 is 2048 | 512, so this branch covers exactly those two modes.
            if ((gameMode & 2560) != 0) {
                if (gameMode == 512) {
                    setItemId(27, 289);
                } else {
                    setItemId(27, 292);
                }
                // Bit 1 of boardFlags takes precedence over bit 16.
                if ((boardFlags & 1) != 0) {
                    setItemLevel(28, 36);
                } else if ((boardFlags & 16) != 0) {
                    setItemLevel(28, 29);
                } else {
                    setItemLevel(28, 34);
                }
            } else if (gameMode == 1024 && currentLevel == 15) {
                setItemId(27, 291);
                setItemLevel(28, 53);
            } else {
                setItemId(27, 291);
                setItemLevel(28, 35);
            }
            setItemLevel(27, 25);
            cardData[0] = null;
            cardData[1] = null;
        }
        initList(90);
        cursorPos = 1;
        lastHovered = 293;
        nextState2 = 3;
    }

    private static final void drawOverlay() {
        handleSoftKeys();
        handleKeys(true);
        // Background and title are redrawn only when a flag bit other than bit 0 is set. The hint
        // text below needs any bit.
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(headerY, titleY);
        }
        if (dialogFlags != 0) {
            if (currentLayout[cursorPos] == 28) {
                slotCounts[0] = 0;
            } else if (gameMode == 32) {
                slotCounts[0] = 0;
                appendIndexString(0, 37);
            } else {
                slotCounts[0] = 0;
                appendIndexString(0, 288);
            }
            // The hint is drawn only when text was appended. Item 28 leaves the buffer empty.
            if (slotCounts[0] != 0) {
                textHeight = measureBufferHeight(0) + 10;
                graphics.setColor(13421772);
                // Anchor 17 is HCENTER | TOP.
                drawAlignedIndexString(0, 120, 175, 17, 0);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void loadProgress() {
        pendingText = null;
        int index = 0;
        slotCounts[0] = 0;
        if (menuState != 0) {
            return;
        }
        if (gameMode == 32) {
            if (currentLayout[cursorPos] == 27) {
                return;
            }
            byte[] data = openRecordBytes("fkcp");
            // The same record continues with byte 4 as the aim index, bytes 5-6 as a big-endian
            // id, byte 7 as a count, and byte 8 as a status value.
            aimIndices[playerIndex] = (data[4] & 0xFF);
            int value = ((data[5] & 0xFF) << 8) + ((data[6] & 0xFF));
            int count = data[7] & 0xFF;
            openResource("/m");
            loadBlock(5476, 911);
            int offset = levelOffsets[7] + 1;
            int extra = ((packedData[offset] & 0xFF) << 8) | (packedData[offset + 1] & 0xFF);
            releaseBuffers();
            openResource("/o");
            loadBlock(0, 23180);
            closeResource();
            loadTeamInfo(playerIndex, value);
            loadTeamInfo(awaySide, extra);
            releaseBuffers();
            initCurves();
            buildThumbnail(playerIndex);
            buildThumbnail(awaySide);
            // Counts of 11 and above are remapped before being stored. 11 becomes 0 and anything
            // larger becomes 10, with sprites swapped to match.
            if (count >= 11) {
                if (count == 11) {
                    bonusA = 0;
                } else {
                    bonusA = 10;
                }
                swapSprites(bonusA, count);
                GameState.bonus = bonusA;
            } else {
                GameState.bonus = count;
            }
            GameState.entityCount = entityCount;
            GameState.difficulty = difficulty;
            GameState.killCount = killCount;
            statusFlags[2] = data[8] & 0xFF;
            return;
        }
        if (gameMode == 4096) {
            if (currentLayout[cursorPos] == 27) {
                deleteTable();
                initMenuStack();
                return;
            }
            byte[] data;
            // Layout of "et": byte 0 is the level, bytes 1-2 are a checksum, bytes 3-5 are a
            // 24-bit value, and then 16 three-byte values follow from offset 6.
            currentLevel = (data = openRecordBytes("et"))[0];
            headerChecksum = (short) (((data[1] & 0xFF) << 8) + (data[2] & 0xFF));
            cardData[playerIndex][3] = ((data[3] & 0xFF) << 16) | ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
            teamValues = new int[16];
            codeNames = new String[16];
            int pos = 6;
            // Names start after 6 header bytes plus 16 slots of 3 bytes each (6 + 48 = 54). Each
            // name is a length byte followed by that many bytes.
            int namePos = 54;
            for (int slot = 0; slot < 16; slot++) {
                teamValues[slot] = ((data[pos++] & 0xFF) << 16) | ((data[pos++] & 0xFF) << 8) | (data[pos++] & 0xFF);
                byte length;
                // A zero length leaves that slot's name null.
                if ((length = data[namePos++]) > 0) {
                    codeNames[slot] = new String(data, namePos, length);
                }
                namePos += length;
            }
            return;
        }
        if (currentLayout[cursorPos] == 27) {
            clearSaves(false);
            initMenuStack();
            return;
        }
        loadState();
    }

    private static final void resetStage() {
        // The effect player is stopped while backgroundStyle still says 4, because the style is
        // reset to -1 just below.
        if (4 == backgroundStyle) {
            EffectPlayer.stop();
        }
        currentLevel = 0;
        if (gameMode == 2048) {
            backgroundImage = null;
        }
        backgroundStyle = -1;
        loadCupImage();
        selectIconByMode();
        aimIndices[playerIndex] = -1;
        switch (gameMode) {
            case 256:
                currentLayout = actionSequences[31];
                break;
            case 512:
                currentLayout = actionSequences[30];
                break;
            case 1024:
                currentLayout = actionSequences[32];
                break;
            case 2048:
                currentLayout = actionSequences[33];
                animFrame = 0;
                break;
            default:
                break;
        }
        initList(90);
        // Starting camShift equal to cursorPos lets the slide animation grow on the first
        // selection instead of shrinking.
        camShift = cursorPos;
        nextState2 = 3;
    }

    private static final void drawSlideTransition() {
        handleSoftKeys();
        handleKeys(true);
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(headerY, titleY);
            if (gameMode == 2048) {
                // While the selection stays on the shown item, the strip grows by 18 per frame up
                // to a full 94 px. After the selection changes, it shrinks by 37 until it reaches
                // zero or below, and only then switches to the new item.
                if (currentLayout[cursorPos] == currentLayout[camShift]) {
                    if (animFrame < 94) {
                        animFrame += 18;
                    }
                } else if (animFrame > 0) {
                    animFrame -= 37;
                } else {
                    camShift = cursorPos;
                }
                if (animFrame >= 94) {
                    // Anchor 33 is HCENTER | BOTTOM, and 36 below is LEFT | BOTTOM, so both strips
                    // sit on y 280.
                    graphics.drawRegion(footerImage2, 0, camShift * 94, 94, 94, 0, 120, 280, 33);
                } else if (animFrame > 0) {
                    // Subtraction binds tighter than the shift, so this is (240 - animFrame) / 2,
                    // which centres the strip. An animFrame of 36 gives startX 102.
                    int startX = 240 - animFrame >> 1;
                    int remaining = animFrame;
                    while (remaining-- > 0) {
                        // Each one-pixel column samples source column remaining * 94 / animFrame.
                        // This squeezes the 94 px cell into animFrame columns.
                        graphics.drawRegion(footerImage2, remaining * 94 / animFrame, camShift * 94,
                                1, 94, 0, startX + remaining, 280, 36);
                    }
                }
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void prepareMenu() {
        aimIndices[playerIndex] = -1;
        if (screenId == 32) {
            if (gameMode == 512) {
                currentLayout = actionSequences[35];
            } else {
                currentLayout = actionSequences[36];
            }
        } else {
            currentLayout = actionSequences[34];
        }
        initList(90);
        nextState2 = 3;
        animFrame = 0;
    }

    private static final void drawSelectScreen() {
        handleSoftKeys();
        handleKeys(true);
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            if (gameMode == 512) {
                drawTitle(329, titleY);
            } else {
                drawTitle(331, titleY);
            }
        }
        drawItemList(null);
        drawSoftKeys();
    }

    private static final void initPlayerSelect() {
        lastHovered = 338;
        nextState2 = 3;
        applyCellState(false);
        setScreen(headerY, 2);
        initLayout((byte) -1);
        // Each slot uses three ints in ballPath. The player is placed in a random slot, which is
        // then excluded from the opponent fill below.
        int base = (currentRound = MathUtil.nextInt(boardSize)) * 3;
        ballPath[base] = cardData[playerIndex][0];
        ballPath[base + 1] = cardData[playerIndex][1];
        ballPath[base + 2] = cardData[playerIndex][3];
        (nameTable = new String[listLimit])[currentRound] = teamNames[(playerIndex << 1) + 1];
        int skip = ballPath[currentRound * 3];
        openResource("/m");
        loadBlock(5476, 911);
        closeResource();
        int mode;
        // If no mode code is available, the table for mode 6 is used.
        if ((mode = modeCode()) == -1) {
            mode = 6;
        }
        int pos = levelOffsets[mode] + 1;
        int count;
        int[] picks;
        if (statusFlags[12] == 0) {
            // The table at levelOffsets[mode] is a count byte followed by that many big-endian
            // two-byte ids.
            picks = new int[count = packedData[levelOffsets[mode]] & 0xFF];
            for (int j = 0; j < count; j++) {
                picks[j] = ((packedData[pos++] & 0xFF) << 8) | (packedData[pos++] & 0xFF);
            }
            if (gameMode == 1024) {
                int remaining = boardSize;
                while (remaining-- > 0) {
                    int pick, value;
                    do {
                        pick = MathUtil.nextInt(count);
                    } while ((value = picks[pick]) == -1 || value == skip);
                    fixtureOrder[remaining] = value;
                    picks[pick] = -1;
                }
            }
        } else {
            int total = packedData[levelOffsets[mode]] & 0xFF;
            int limit;
            if (gameMode == 1024) {
                limit = boardSize << 1;
            } else {
                limit = listLimit;
            }
            picks = new int[count = listLimit - 1];
            // When the table holds more than needed and the mode is not 6, the first list of total
            // ids (two bytes each) is skipped to read the second list.
            if (total > limit && mode != 6) {
                pos += total << 1;
            }
            for (int j = 0; j < limit - 1; j++) {
                int value;
                while ((value = ((packedData[pos++] & 0xFF) << 8) | (packedData[pos++] & 0xFF)) == skip) ;
                // In mode 1024, the first boardSize values fill fixtureOrder and the rest become
                // picks.
                if (gameMode != 1024) {
                    picks[j] = value;
                } else if (j < boardSize) {
                    fixtureOrder[j] = value;
                } else {
                    picks[j - boardSize] = value;
                }
            }
        }
        openResource("/o");
        loadBlock(0, 23180);
        closeResource();
        int slot = listLimit;
        while (slot-- > 0) {
            // Every other slot gets a random unused opponent. Its entry is read from the block
            // loaded above: one byte at value, and a 24-bit value at value + 113.
            if (slot != currentRound) {
                int pick, value;
                do {
                    pick = MathUtil.nextInt(count);
                } while ((value = picks[pick]) == -1 || value == skip);
                int base2 = slot * 3;
                ballPath[base2] = value;
                ballPath[base2 + 1] = packedData[value] & 0xFF;
                ballPath[base2 + 2] = ((packedData[value + 113] & 0xFF) << 16)
                        | ((packedData[value + 113 + 1] & 0xFF) << 8)
                        | (packedData[value + 113 + 2] & 0xFF);
                nameTable[slot] = readUtfString(value);
                picks[pick] = -1;
            }
        }
        releaseBuffers();
    }

    private static final void drawTitle2() {
        // When cameraX has run down to zero or below, the screen proceeds as if confirmed, without
        // reading keys.
        if (cameraX <= 0) {
            menuState = 0;
        } else {
            handleSoftKeys();
        }
        if (menuState == 1) {
            clearLayout();
            changeState(-1);
        } else if (menuState == 0) {
            // 1280 is 256 | 1024.
            if ((gameMode & 1280) != 0) {
                changeState(35);
            } else if ((boardFlags & 1) != 0) {
                changeState(36);
            } else {
                changeState(34);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
        }
        drawLogo(0, 160, 6);
        graphics.drawImage(bgImage, 120, 160, 3);
        // tickMenu draws with the away font. The dialog font and layout are restored right after
        // it.
        setFontData(awayTeam, backgroundLayout);
        tickMenu(160, false);
        setFontData(dialogImage, dialogLayout);
        drawSoftKeys();
    }

    private static final void drawProgressPanel() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if (menuState == 0) {
            if (extraIds != null && !flagA) {
                changeState(COMPLETION_SCREEN);
            } else {
                changeState(37);
            }
        }
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            drawTitle(90, bottomY);
            // Panel size grows with level count. With levelCount2 3, the width is 3 * 14 + 124 =
            // 166 and the height is 20 + 120 + 60 + 30 = 230, centred on (120, 160).
            int width = levelCount2 * 14 + 124;
            int height = 20;
            for (int row = 0; row < levelCount2; row++) {
                height += 120 >> row;
            }
            int x = 120 - (width >> 1);
            int y = 160 - (height >> 1);
            drawPanel(x, y, width, height);
            graphics.setColor(2236962);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(6710886);
            graphics.fillRect(83, 160, 74, 1);
            drawBracketNode(83, 160, 0, 0, levelCount2, false);
            drawBracketNode(157, 160, 0, 0, levelCount2, true);
            // The clip is one 48x55 cell of a vertical strip, and offset * 55 shifts the wanted
            // cell into view. The clip must be restored to the full 240x320 screen afterwards, or
            // later drawing is cut off.
            graphics.setClip(96, 133, 48, 55);
            Graphics canvas = graphics;
            Image image = dialogImage2;
            int offset;
            switch (backgroundStyle) {
                case 2:
                    offset = 2;
                    break;
                case 3:
                    offset = 3;
                    break;
                case 4:
                    offset = 0;
                    break;
                case 5:
                    offset = 1;
                    break;
                default:
                    offset = 4;
                    break;
            }
            canvas.drawImage(image, 120, 133 - offset * 55, 17);
            graphics.setClip(0, 0, 240, 320);
        }
        drawSoftKeys();
    }

    private static final void scrollToSelection() {
        if (gameMode == 256) {
            // animFrame is reused here as the number of visible rows.
            animFrame = 8;
        } else {
            animFrame = 5;
        }
        int found = 0;
        // Find which list row holds the current round, so the window can open around it.
        for (int j = 0; j < boardSize; j++) {
            if (benchIndices[j] == currentRound) {
                found = j;
                break;
            }
        }
        scrollStart = 0;
        // Half of an odd window, or half minus one of an even one, puts the found row in the
        // middle. Five rows give 2 and eight rows give 3.
        int half = animFrame >> 1;
        if ((animFrame & 1) == 0) {
            half--;
        }
        // With boardSize 20, 5 rows and found 10, the window is 8 to 13. At found 18 it is clamped
        // to 15 to 20. A row not found counts as row 0.
        if (found >= half) {
            if (found < boardSize - 1 - half) {
                scrollStart = found - half;
            } else {
                scrollStart = boardSize - animFrame;
            }
        }
        scrollEnd = scrollStart + animFrame;
        nextState2 = 3;
        // On the last level with no extra data, lastHovered is set to -1.
        if (currentLevel == levelCount && extraData == null) {
            lastHovered = -1;
        } else {
            lastHovered = 293;
        }
        loadNames();
    }

    private static final void drawListScreen() {
        handleSoftKeys();
        if (menuState == 1) {
            changeState(-1);
        } else if (menuState == 0) {
            // The mask keeps the top 9 bits of the first id (0xFF800000), and >>> 23 brings them
            // down as an unsigned 0..511 value.
            if (extraIds != null && (extraIds[0] & -8388608) >>> 23 != 0 && currentLevel < levelCount) {
                changeState(COMPLETION_SCREEN);
            } else {
                changeState(37);
            }
        } else if ((keyStates[4] & 513) != 0 && scrollStart > 0) {
            scrollEnd = --scrollStart + animFrame;
        } else if ((keyStates[4] & 32770) != 0 && scrollEnd < boardSize) {
            scrollEnd = ++scrollStart + animFrame;
        }
        if ((dialogFlags & ~1) != 0) {
            drawBackground(0, 6715272);
            drawTitle(251, titleY);
            int width;
            int step;
            int height;
            if (gameMode == 1024) {
                drawBar(1, 0, 40, 212, 0, false);
                tileImageVertically(graphics, backgroundImage2, 0, 48, slideOffset);
                if (completed) {
                    drawAlignedText(423, 120, 48 - slideOffset, 3, WHITE);
                } else {
                    drawAlignedText(424, 120, 48 - slideOffset, 3, WHITE);
                }
                width = 56;
                step = 46;
                height = 217;
            } else {
                width = 40;
                step = 30;
                height = 285;
            }
            drawListRows(animFrame, width);
            drawScrollArrows(boardSize, 234, step, height, 1);
        }
        drawSoftKeys();
    }

}
