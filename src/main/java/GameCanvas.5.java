import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] boardCells = new short[2][60];
    private static int[] slotCounts = new int[2];
    private static int pendingCount;
    private static byte loadStatus;
    private static boolean firstRun = true;
    private static boolean paused = false;
	private static Image logoImage, frameImage, iconImage2, bgImage2;
    private static byte[][] byteBlocks;
    private static int screenWidth, screenHeight, animC, animD;
	private static int animationTimer = 0;
    private static boolean dialogOpen = false;
    private static boolean[] flags;
    private static short codes[];
    public static final int[] statusFlags, keyStates;
    private static MIDlet midlet;
    public static Graphics graphics;
	public static boolean isBusy;
	private static String demoUrl;
	private static Image imgSlotE;
	public static Image imgNumbers;
	public static Image[] iconImages;
	private static Image bgImage, bannerImage;
    public static byte[] packedData;
    private static short checksum;
    private static int[][] levelTable;
    public static int backgroundStyle;
    private static final int buttonMap[];
    private static int bonusAmount, cameraOffset;
    private static boolean isLoading;
    private static int[] dialogLayout2;
    private static Font activeTeam;
    private static byte[] charMap;
    public static int barHeight;
    private static  int currentRound, currentLevel, columnCount, ballPath[];
    private static short entries[];
    private static byte benchIndices[];
    private static byte boardFlags;
    private static boolean flagC, completed;
    private static int itemCount;
    private static short currentLayout[];
    private static byte itemAnimStates[];
	private static String [] menuLabels;
    private static int cursorPos;
    public static short gameMode;
    private static int animationStep;
	private static String [] nameTable;
    private static int detailValues[];
    public static int playerIndex;
    public static int[][] cardData;
	private static String [] teamNames;
    private static int scrollStart, scrollEnd;
    public static byte[] cacheA, saveBuffer, cacheC;
    private static int[][] curveCache;
    private static int menuState;
    private static int blinkTimer, headerY, textHeight;
    public static int nextState2, lastHovered;
	public static Entity[] cards;

    private static final void handleKeys(boolean ass) {
        if (menuState == 1) {
            changeState(-1);
            return;
        }
        if (cursorPos >= itemCount) {
            return;
        }
		// Each layout id owns three shorts in codes. The third is the flag word: bit 1 leaves the
		// menu, bits 4..10 are a target state or option index, and bit 15 hides the entry.
		short hand = codes[(currentLayout[cursorPos] * 3) + 2];
        if (menuState == 0) {
            if ((hand & 2) != 0) {
                if (64 == currentLayout[cursorPos]) {
                    GameState.onMenuExit();
                }
                menuState = 1;
                changeState(-1);
            } else {
                changeState((hand >> 4) & 127);
            }
        // This switch runs after either branch above. Bits 2..3 pick the effect and bits 11..14
        // give its argument: kind 4 stores cursorPos into statusFlags, kind 8 sets gameMode to a
        // power of two, kind 12 sets backgroundStyle.
        switch (hand &0xC) {
            case 4:
                statusFlags[(hand >> 11) & 0xF] = cursorPos;
                break;
            case 8:
                gameMode = (short) (1 << ((hand >> 11) & 0xF));
                break;
            case 12:
                backgroundStyle = (hand >> 11) & 0xF;
                break;
            default:
                break;
        }
        } else if ((keyStates[4] & 0x8203) != 0) {
            // skip entries flagged as hidden
            do {
                if ((keyStates[4] & 0x8002) != 0) {
                    cursorPos = (cursorPos + 1) % itemCount;
                } else if (--cursorPos < 0) {
                    cursorPos = itemCount - 1;
                }
            } while ((codes[(currentLayout[cursorPos] * 3) + 2] & 0x8000) != 0);
            // Only 12 rows are visible. For example, moving down to cursorPos 15 gives scrollStart
            // 4 and scrollEnd 16, so rows 4..15 show.
            if (itemCount > 12) {
                if (cursorPos < scrollStart) {
                    scrollStart = cursorPos;
                } else if (cursorPos >= scrollEnd) {
                    scrollStart = (cursorPos - 12) + 1;
                }
                scrollEnd = scrollStart + 12;
            }
            EffectPlayer.play(1, false);
        } else if (((hand & 3) == 1) && ((keyStates[4] & 0x280C) != 0)) {
            // Adjustable options keep their value at statusFlags[index] and their count at
            // index+1. With a limit of 3, forward turns 2 into 0 and back turns 0 into 2.
            int index = ((hand >> 4) & 127);
            int value = statusFlags[index];
            int limit = statusFlags[index + 1];
            if ((keyStates[4] & 0x2008) != 0) {
                value = (value + 1) % limit;
            } else if (--value < 0) {
                value = limit - 1;
            }
            statusFlags[index] = value;
            // Option 4 also drives sound: a value of 1 starts effect 0, and any other value stops
            // playback.
            if (index == 4) {
                if (value == 1) {
                    EffectPlayer.play(0, false);
                } else {
                    EffectPlayer.stop();
                }
            }
        }
        // Items whose flag word has low bits other than 1 show soft-key label 293. Adjustable
        // options clear the label.
        if (ass) {
            if ((codes[(currentLayout[cursorPos] * 3) + 2] & 3) != 1) {
                lastHovered = 293;
                return;
            }
            lastHovered = -1;
        }
    }

    /**
     * Keeps animationStep in [0, count), so count must be positive. Returns true only when one of
     * the 0x280C key bits was seen.
     */
    private static final boolean stepCursor(int count) {
        if ((keyStates[4] & 0x280C) != 0) {
            if ((keyStates[4] & 0x2008) != 0) {
                if (++animationStep == count) {
                    animationStep = 0;
                }
            } else if (--animationStep < 0) {
                animationStep = count - 1;
            }
            return true;
        }
        return false;
    }

    /**
     * Fills one page of count entries, starting at nameTable[animationStep*count]. With count 4,
     * step 1 and currentLevel 5, labels 4..7 are used, items 0..1 get rule, item 1 is highlighted
     * and items 2..3 get layout 100.
     */
    private static final void setupMenu(int count, int rule) {
        int from = animationStep * count, cut = currentLevel - from;
        cursorPos = 0;
        for (int j = 0; j < count; j++) {
            itemAnimStates[j] = 0;
            if (j > cut) {
                currentLayout[j] = 100;
            } else {
                if (j == cut) {
                    itemAnimStates[cursorPos = j] = 20;
                }
                currentLayout[j] = (short) rule;
            }
            menuLabels[j] = nameTable[from + j];
        }
        // If the whole page lies past currentLevel, cursorPos is parked at itemCount, so
        // handleKeys ignores selection. If the whole page is reachable, item 0 keeps the
        // highlight.
        if (cut < 0) {
            cursorPos = itemCount;
        } else if (cut >= count) {
            itemAnimStates[cursorPos] = 20;
            cursorPos = 0;
        }
        if (count > 12) {
            if ((cursorPos >= 12) && (cursorPos < itemCount)) {
                scrollStart = (cursorPos - 12) + 1;
            } else {
                scrollStart = 0;
            }
            scrollEnd = scrollStart + 12;
        }
        lastHovered = -1;
    }

    private static final void drawPanel(int count, int y) {
        int add = 15, h = count * 28;
        drawBar(0, 0, y, 240, 13, false);
        graphics.setColor(2236962);
        graphics.fillRect(0, y + add, 240, h);
        graphics.setColor(13369361);
        graphics.fillRect(0, y + add, 240, 1);
        if (((boardFlags & 1) != 0) && (currentLevel >= columnCount)) {
            slotCounts[0] = 0;
            appendIndexString(0, 96);
            removeAt(0, 1);
            insertDigits(0, 1, String.valueOf(columnCount));
            drawAlignedIndexString(0, 6, y + 7, 6, 0);
        } else {
            (slotCounts)[0] = 0;
            appendIndexString(0, 96);
            removeAt(0, 1);
            insertDigits(0, 1, String.valueOf(currentLevel + 1));
            drawAlignedIndexString(0, 6, y + 7, 6, 0);
        }
        // Seven 27-pixel columns starting at x 51 end exactly at the 240-pixel screen edge.
        for (int j = 0, x = 51; j < 7; j++) {
            drawAlignedText(buttonMap[j], x + 13, y + 7, 3, 0);
            if ((j & 1) != 0) {
                graphics.setColor(7829367);
            } else {
                graphics.setColor(13421772);
            }
            graphics.fillRect(x, y + add + 1, 27, h);
            x += 27;
        }
        int ay = y + add + 1;
        for (int j = 0; j < count; ++j) {
            int row = scrollStart + j;
            String s;
            // With boardFlags bit 1, row numbers cycle 1..4 and the header caps the level at
            // columnCount.
            if ((boardFlags & 1) != 0) {
                s = String.valueOf(((scrollStart + j) & 3) + 1);
            } else {
                s = String.valueOf(scrollStart + j + 1);
            }
            drawText(new StringBuffer().append(s).append('.').toString(), 21, ay + 18, 40);
            drawCell(22, ay + 2, ballPath[(benchIndices[row] * 3) + 1], 0);
            drawText(nameTable[benchIndices[row]], 32, ay + 18, 17);
            int cx = 51;
            for (int m = 0; m < 7; ++m) {
                // highlight the current round's row
                if (benchIndices[row] == currentRound) {
                    if ((m & 1) != 0) {
                        graphics.setColor(7838122);
                    } else {
                        graphics.setColor(10083822);
                    }
                    graphics.fillRect(cx, ay, 27, 28);
                    graphics.setColor(2236962);
                }
                drawText(String.valueOf(entries[(benchIndices[row] * 7) + m]), cx + 13, ay + 14, 3);
                cx += 27;
            }
            graphics.setColor(2236962);
            graphics.fillRect(51, ay + 27, 240, 1);
            ay += 28;
        }
        int by = ay;
        graphics.setColor(6710869);
        graphics.fillRect(0, by, 240, 3);
        graphics.setColor(15658734);
        graphics.fillRect(0, by + 1, 240, 1);
    }

    public static final void drawSoftKeys() {
        if (nextState2 != -1) {
            // Anchor 40 is BOTTOM|RIGHT. The left key reuses the same banner mirrored (transform
            // 2) with anchor 36, BOTTOM|LEFT.
            graphics.drawImage(bannerImage, 240, 320, 40);
            drawAlignedText(nextState2, 234, 319, 40, 0);
        }
        if (lastHovered != -1) {
            graphics.drawRegion(bannerImage, 0, 0, 61, 16, 2, 0, 320, 36);
            drawAlignedText(lastHovered, 6, 319, 36, 0);
        }
    }

    private static void handleSoftKeys() {
        if (lastHovered != -1) {
            if ((keyStates[4] & 0x1030) != 0) {
                menuState = 0;
                EffectPlayer.play(0, false);
            }
        }
        if (nextState2 != -1) {
            if ((keyStates[4] & 0x40) != 0) {
                menuState = 1;
                if (nextState2 == 3) {
                    EffectPlayer.play(2, false);
                }
            }
        }
    }

    /**
     * Despite its name, this maps bit groups. Bit 0 gives 0, bits 1..2 give 1, bits 3..5 give 2
     * and bits 6..7 give 3. An input of zero also returns 0.
     */
    private static final int firstSetBitIndex(int x) {
        if ((x & 1) != 0) {
            return 0;
        }
        if ((x & 6) != 0) {
            return 1;
        }
        if ((x & 56) != 0) {
            return 2;
        }
        if ((x & 192) != 0) {
            return 3;
        }
        return 0;
    }
	
	/**
	 * Swaps two slots and rewrites each entity's index so it matches its new slot. tmp must be
	 * taken before cards[a] is overwritten. a == b leaves everything unchanged.
	 */
	public static final void swapSprites(final int a, final int b) {
		final Entity tmp;
		(tmp = cards[a]).index = b;
		cards[b].index = a;
		cards[a] = cards[b];
		cards[b] = tmp;
	}
	
    private static final void setFrame(int bg, int img, int iry, int iru, boolean flag) {
        bgImage = loadImage(bg, img);
        if (flag) {
            headerY = iry;
            return;
        } else {
            headerY = iru;
        }
    }

    private static final void applyCellState(boolean flag) {
        int i = 0;
        openResource("/k");
        if ((gameMode == 1024) && completed) {
            if (!flagC) {
                bgImage = loadImage(29337, 2315);
            }
        } else {
            switch (backgroundStyle) {
                case 0:
                    if (gameMode == 256) {
                        setFrame(7514, 1731, 69, 249, flag);
                        i = 256;
                        if (!flags[9] && flag) {
                            saveAchievement(9);
                        }
                    } else {
                        setFrame(25506, 1652, 71, 352, flag);
                        i = 16384;
                        if (!flags[9] && flag) {
                            saveAchievement(15);
                        }
                    }
                    break;

                case 1:
                    if (gameMode == 256) {
                        setFrame(5574, 1940, 64, 244, flag);
                        i = 512;
                        if (!flags[10] && flag) {
                            saveAchievement(10);
                        }
                    } else {
                        setFrame(27158, 2179, 70, 350, flag);
                        i = 32768;
                        if (!flags[10] && flag) {
                            saveAchievement(16);
                        }
                    }
                    break;

                case 2:
                    setFrame(16430, 1256, 63, 92, flag);
                    i = 1;
                    if (!flags[6] && flag) {
                        saveAchievement(6);
                    }
                    break;

                case 3:
                    setFrame(17686, 1478, 62, 91, flag);
                    i = 2;
                    if (!flags[7] && flag) {
                        saveAchievement(7);
                    }
                    break;

                case 4:
                    setFrame(13334, 1282, 72, 414, flag);
                    i = 64;
                    if (!flags[4] && flag) {
                        saveAchievement(4);
                    }
                    break;

                case 5:
                    setFrame(14616, 1814, 73, 415, flag);
                    i = 128;
                    if (!flags[5] && flag) {
                        saveAchievement(5);
                    }
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                    int j = backgroundStyle - 6;
                    if (gameMode == 512) {
                        setFrame(19164, 1835, 58 + j, 86 + j, flag);
                        // For mode 512, styles 6..9 set bits 2..5. Style 8 gives j 2, so i is 16.
                        i = 0 | 4 << j;
                    } else {
                        if (backgroundStyle == 6) {
                            setFrame(11020, 2314, 65 + j, 245 + j, flag);
                        } else {
                            setFrame(9245, 1775, 65 + j, 245 + j, flag);
                        }
                        i = 0 | 1024 << j;
                        int k = 11 + j;
                        if (!flags[k] && flag) {
                            saveAchievement(k);
                        }
                    }
                    break;
            }
        }
        if (flag) {
            checksum |= i;
            if (!flags[8]) {
                // bits 3..6 all set unlocks achievement 8
                int l;
                // The loop stops at the first clear bit, so l reaches 7 only when 8, 16, 32 and 64
                // are all set in checksum.
                for (l = 3; l < 7 && (checksum & 1 << l) != 0; l++) {
                }
                if (l == 7) {
                    saveAchievement(8);
                }
            }
        }
		
        releaseBuffers();
    }

    private static final void selectIconByMode() {
        switch (gameMode) {
            case 256:
                headerY = 144;
                return;

            case 512:
                headerY = 143;
                return;

            case 1024:
                headerY = 145;
                return;

            case 2048:
                headerY = 146;
                return;
        }
        headerY = 265;
    }

    private static final void copyEntry(int dst, int src) {
        // A fresh array is used each time, so earlier references to cardData[dst] keep their old
        // values. Row src covers detailValues[src*5 .. src*5+4] and names 2*src and 2*src+1.
        cardData[dst] = new int[5];
        for (int i = 0; i < 5; i++) {
            cardData[dst][i] = detailValues[(src * 5) + i];
        }
        (teamNames)[dst << 1] = nameTable[(src << 1)];
        teamNames[(dst << 1) + 1] = nameTable[(src << 1) + 1];
        buildThumbnail(dst);
    }

    private static void buildThumbnail(int i) {
        // Two slots are created on first use, so dst must be 0 or 1.
        if (iconImages == null) {
			iconImages = new Image[2];
        }
        iconImages[i] = createBorderedImage(imgSlotE, cardData[i][1], 21, 14, 12);
    }

    /**
     * Draws the source strip moved up by bboxH*add, which selects one row of the strip. bboxH 2
     * with add 12 draws at y -23. A one-pixel grey border is then drawn inside the x by modY
     * image.
     */
    public static final Image createBorderedImage(Image source, int bboxH, int x, int modY, int add) {
        Image img;
        Graphics g;
        (g = (img = Image.createImage(x, modY)).getGraphics()).drawImage(source, 1, 1 + (bboxH * -add), 20);
        g.setColor(7829367);
        g.drawRect(0, 0, x - 1, modY - 1);
       return img;
    }

    public static final void loadTables() {
        openResource("/r");
        loadBlock(0, 808);
        closeResource();
        byte offset = 0;
        saveBuffer = new byte[20];
        cacheA = new byte[30];
        int n = 0;
        int k = 0;
        int l = 0;
        // entries alternate: three bytes into cacheA, then one count byte into saveBuffer
        while (l < 10) {
            if (k == 0) {
                int j = l * 3;
                cacheA[j++] = packedData[n++];
                cacheA[j++] = packedData[n++];
                cacheA[j] = packedData[n++];
                k = 1;
                continue;
            }
            saveBuffer[l] = packedData[n++];
            // saveBuffer[10..19] holds running start offsets. Counts 2, 3, 1 give starts 0, 2, 5.
            saveBuffer[l + 10] = offset;
            offset += saveBuffer[l];
            l++;
            k = 0;
        }
        // Each unit counted in saveBuffer takes 32 bytes. The 808-byte block leaves 768 bytes
        // after the 40 header bytes, so the counts may total at most 24. offset is a byte, so sums
        // above 127 would wrap.
        int size = offset << 5;
        cacheC = new byte[size];
        for (int i = 0; i != size; i++) {
            cacheC[i] = packedData[n++];
        }
        releaseBuffers();
    }

    /**
     * There are two packings. With bit 0x1000 set, the group comes from bits 8..11 and the
     * sub-index from bits 6..7. Otherwise the group comes from bits 2..5 and the sub-index from
     * bits 0..1. The result is the group's start plus the sub-index.
     */
    public static final int getCodeValue(int res) {
        if ((res & 0x1000) != 0) {
            return saveBuffer[((res >> 8) & 0xf) + 10] + ((res >> 6) & 3);
        }
        return saveBuffer[((res >> 2) & 0xf) + 10] + (res & 3);
    }

    /**
     * Returns 33 ints: a fixed three-value head, then ten triples taken from the first 30 bytes of
     * the card's 32-byte record.
     */
    private static final int[] buildCurveTable(int whichCard) {
        int result[] = new int[33], index = 0, next = getCodeValue(cardData[whichCard][2]);
        result[index++] = -42;
        result[index++] = 0;
        result[index++] = 1;
        // each record in cacheC is 32 bytes; read ten triples from it
        int mult = next << 5;
        for (int l2 = 1; l2 < 11; l2++) {
            // Scales by 47/128 with rounding. A byte of 64 gives (3008+64)>>7 = 24. Negative bytes
            // round toward minus infinity.
            result[index++] = (cacheC[mult++] * 47) + 64 >> 7;
            result[index++] = (cacheC[mult++] * 27) + 64 >> 7;
            // The third byte of each triple is a shift count, so this value is always a power of
            // two.
            result[index++] = 1 << cacheC[mult++];
        }
        return result;
    }

    /**
     * dialogLayout2 holds [0] the text code, [1] x, [2] y, [3] the anchor, [4] the content height,
     * [5] the area top and [6] the visible height minus 1.
     */
    private static final void layoutText(int center, int code, int newW, int newH, int charCount, boolean hand) {
        (dialogLayout2)[0] = code;
        (dialogLayout2)[4] = measureIndexHeight(code);
        (dialogLayout2)[5] = newW + 1;
        int size;
        int half;
        // Codes 221 and 224 are left-anchored at x 10 (LEFT = 4). All others are centred at x 120
        // (HCENTER = 1).
        if ((code == 221) || (code == 224)) {
            size = 4;
            half = 10;
        } else {
            half = 120;
            size = 1;
        }
        if (charCount > 1) {
            (dialogLayout2)[1] = half;
            int i = 1;
            while (i < charCount) {
                (dialogLayout2)[4] += (measureIndexHeight(code + i) + 8);
                i++;
            }
            // Text taller than the area starts one pixel below the top and is scrolled by
            // scrollText.
            if ((dialogLayout2)[4] > newH) {
                textHeight = newH;
                (dialogLayout2)[2] = (dialogLayout2)[5] + 1;
            } else {
                if (hand) {
                    textHeight = ((dialogLayout2)[4] + 10);
                } else {
                    textHeight = newH;
                }
                (dialogLayout2)[2] = (dialogLayout2)[5] + (textHeight - (dialogLayout2)[4] >> 1);
            }
            (dialogLayout2)[3] = 16 | size;
        } else {
            (dialogLayout2)[1] = half;
            if ((dialogLayout2)[4] > newH) {
                textHeight = newH;
                (dialogLayout2)[2] = (dialogLayout2)[5] + 1;
                (dialogLayout2)[3] = 17;
            } else {
                if (hand) {
                    textHeight = ((dialogLayout2)[4] + 10);
                } else {
                    textHeight = newH;
                }
                (dialogLayout2)[2] = (newW + (textHeight >> 1));
                (dialogLayout2)[3] = 2 | size;
            }
        }
        (dialogLayout2)[6] = (textHeight - 1);
        // scrollText waits 32 calls before moving the text.
        blinkTimer = 32;
    }

    private static final void scrollText(int i) {
        // Scrolls only when the content is taller than the view. It moves up one pixel per call
        // after the delay.
        if ((dialogLayout2)[4] > (dialogLayout2)[6]) {
            if (blinkTimer == 0) {
                int t = (dialogLayout2)[2];
                t--;
				// wrap back to the bottom once the text has scrolled out
				if ((t + (dialogLayout2)[4]) < (dialogLayout2)[5] + 1) t = (dialogLayout2)[5] + (dialogLayout2)[6];
				(dialogLayout2)[2] = t;
                return;
            }
            blinkTimer--;
        }
    }

    private static final void initCurves() {
        // Positions are assigned before the curve tables for both cards are built.
        assignPositions();
        (curveCache)[0] = buildCurveTable(0);
        (curveCache)[1] = buildCurveTable(1);
    }

    private static final void selectTileImage() {
        openResource("/k");
        // Uses the stored image only when this step's bit is set in checksum. Otherwise a shared
        // fallback image is loaded.
        if ((checksum & (1 << animationStep)) != 0) {
            (bgImage) = loadImage((levelTable)[animationStep][0], (levelTable)[animationStep][1]);
        } else {
            (bgImage) = loadImage(31652, 254);
        }
        releaseBuffers();
    }

    public static final boolean handleSelect(boolean select) {
        if (8 == gameMode) {
				if (select) {
					if ((playerIndex) == (GameState.resultFlags & 3)) {
						switch (cameraOffset) {
							case 1:
							case 2:
							case 3:
								// Targets 1..3 need at least cameraOffset+1 goals from the player,
								// so 2, 3 or 4. Target 4 needs a lead of three. Any other target
								// passes.
								isLoading = cameraOffset - 1 + 2 <= GameState.scores[0];
								break;

							case 4:
								isLoading = 3 <= GameState.scores[0] - GameState.scores[1];
								break;

							default:
								isLoading = true;
								break;
						}
					} else {
					   isLoading = false;
					}
					changeState(82);
					return true;
				} else if (bonusAmount < GameState.turnCount) {
					isLoading = false;
					changeState(82);
					return true;
				}
        }
		return false;
    }

    /**
     * table needs 256 entries to cover every byte value. Duplicate bytes keep the last index. An
     * index of 255 stores -1, which cannot be told apart from an absent entry.
     */
    private static final void buildInverseMap(byte[] table, int offset, int length) {
        loadBlock(offset, length);
		int i=0;
        while(i < table.length ) {
          (table)[i++] = -1;
		}
		i=0;
        // The stored value is a byte, so positions above 127 read back negative.
        while(i < length) {
           (table)[(packedData[i] & 255)] = (byte)i++;
		}
    }
	
    public static final void setFontData(Font f, byte[] map) {
        activeTeam = f;
        charMap = map;
        barHeight = f.getFrameHeight(0, 0);
    }

    public static final int charAdvance(char ch) {
        return activeTeam.getFrameWidth(0, charMap[ch]);
    }

    public static final int measureText(String string) {
        if (string == null) return 0;
        int j;
        if ((j = string.length()) == 0) return 0;
        char[] ac = new char[j];
        string.getChars(0, j, ac, 0);
        int l = 0;
		int ii=j;


        int k;
        do
           if (ii-- > 0) {
              k = ac[ii];
                if ((k == ' ') || (k == '|')) {
                   l += 4;
                } else {
                  if ((k = charMap[k]) == -1)
                      k = charMap[90];
                  l += activeTeam.getFrameWidth(0, k);
                }
           }
           else break;

       while (true);

        // Glyphs overlap by one pixel, so widths of 6 and 7 for "AB" give 12. Spaces and '|' add
        // 4. Unmapped characters use the glyph of charMap[90]. Null or empty input gives 0.
        l -= (j - 1);
        return l;
    }

    private static final String[] readStringResource(char i, int j) {
        final String[] as = new String[j];
        // The resource is named '/' plus the character. The method returns null if the stream
        // yields fewer than j strings.
        DataInputStream datainputstream = new DataInputStream(((Object)EffectPlayer.instance).getClass().getResourceAsStream(new StringBuffer().append('/').append(String.valueOf(i)).toString()));
        int k = 0;
        while (k < j) {
            try {
               as[k] = datainputstream.readUTF();
				k++;
            } catch (Throwable throwable) {
                return null;
            }

        }
        return as;
    }

    private static final int countLines(String s, char c) {
        int i = 0;
        int j = 0;
        do {
		   // This always splits on '|' (124), whatever c is. An empty string counts as one line.
		   j = s.indexOf(124, j);
		   ++i;
		   if(j != -1)
               j++;
		} while (j != -1);
        return i;
    }

    private static int measureLinesHeight(String s) {
        // Three lines with barHeight 10 give 3*14-4 = 38.
        return countLines(s, '|') * (barHeight + 4) - 4;
    }

    private static final void layoutCurrentText() {
        drawStringAligned((dialogLayout2)[0], (dialogLayout2)[1], (dialogLayout2)[2], (dialogLayout2)[3], 0, 0xffffff);
    }

    private static void drawMultiLineText(String s, char c, int x, int y, int align, int color) {
        int lineCount = countLines(s, '|');
        int n3 = s.length();
        int n4 = 0;
        // 0x42 (VCENTER or BASELINE) centres the whole block, and 0x20 (BOTTOM) lifts it by the
        // full block height. The vertical bits are then cleared so each line draws from its top.
        if ((align & 0x42) != 0x0) {
            y -= ((lineCount * GameCanvas.barHeight + (lineCount - 1 << 2)) >> 1);
        }
        else if ((align & 0x20) != 0x0) {
            y -= (lineCount * GameCanvas.barHeight + (lineCount - 1 << 2));
        }
        align ^= (align & 0x32);
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        while (n4 < n3 && y < 320) {
            int u = s.indexOf(124, n4);
            if (u == -1) {
                u = n3;
            }
            // Lines wholly above the screen are skipped, and drawing stops once y passes 320.
            if (y + GameCanvas.barHeight >= 0) {
                drawText(s.substring(n4, u), x, y, align | 0x10);
            }
            n4 = u + 1;
            y += GameCanvas.barHeight + 4;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    public static final void drawText(String s, int x, int y, int align) {
         int n, n2;
        final int i = n2 = (n = s.length());
        final char[] acmk = new char[n];
        final int[][] array = new int[n][2];
        int k = 0;
        s.getChars(0, n, acmk, 0);
        // first pass: glyph index and advance per character
        for (n = 0; n < i; ++n) {
            if (acmk[n] != ' ' && acmk[n] != '|') {
                // Characters are masked to 8 bits before the charMap lookup.
                if ((n2 = GameCanvas.charMap[acmk[n] & 0xFF]) == -1) {
                    n2 = GameCanvas.charMap[90];
                }
                array[n][0] = n2;
                array[n][1] = GameCanvas.activeTeam.getFrameWidth(0, array[n][0]);
                k += array[n][1];
            }
            else {
                array[n][0] = -1;
                array[n][1] = 4;
                k += 4;
            }
        }
        k -= (i - 1);
        if ((align & 0x42) != 0x0) {
            y -= GameCanvas.barHeight >> 1;
        }
        else if ((align & 0x20) != 0x0) {
            y -= GameCanvas.barHeight;
        }
        if ((align & 0x1) != 0x0) {
            x -= k >> 1;
        }
        else if ((align & 0x8) != 0x0) {
            x -= k;
        }
        for (n = 0; n < i; ++n) {
            if (array[n][0] != -1) {
                final Font activeTeam = GameCanvas.activeTeam;
                final int n3 = array[n][0];
                activeTeam.frame = n3;
                // Each frame spans frameSize*4 units from baseOffset.
                activeTeam.frameOffset = activeTeam.baseOffset + activeTeam.frame * (activeTeam.frameSize * 4);
                GameCanvas.activeTeam.drawFrame(x, y, 0, false);
            }
            x += array[n][1] - 1;
        }
    }

}
