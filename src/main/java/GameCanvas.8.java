import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable {
    private static short[][] shortRows;
    private static short[][] shortBuffers = new short[2][60];
    private static int[] bufferLengths = new int[2];
    public static int stateValue = 0;
    private static boolean stateFlag = false;
    private static int highlightHeight;
    private static int highlightOffset;
    private static Image menuHighlightImage;
    private static Image menuHighlightImageMode4;
    private static Image rowHighlightImageMode4;
    private static Image rowHighlightImage;
    private static Image rowStripeImage;
    private static Image menuHighlightImageMode5;
    private static Image rowHighlightImageMode5;
    private static Image spareImage;
    private static Image extraImage;
    private static long lastTime;
    private static Image cornerImage;
    private static Image panelImage;
    private static Image iconImage;
    private static Player player;
    private static int auxCounter;
    private static int auxLimit;
    private static boolean[] toggles;
    private static int auxIndex;
    private static int auxOffset;
    // Per axis: label text id, direction and label offset pairs for each radar size
    private static final int[][] radarAxes;
    // Three shorts per item: text id, value base, flags (bit 15 disabled, bits 4-10 level, bit 0 has value)
    private static short[] menuItems;
    public static final int[] optionValues;
    public static final int[] keyStates;
    public static Graphics g;
    public static boolean showHint;
    private static Image backgroundImage;
    private static Image bannerBottomImage;
    private static Image radarImage;
    private static Image smallRadarImage;
    private static Image imgSlotE;
    public static Image[] teamImages;
    private static Image fieldImage;
    private static Image markerImage;
    private static byte lockedMask;
    public static int screenMode;
    private static final int[] typeColors;
    public static BitmapFont normalFont;
    public static BitmapFont titleFont;
    public static final byte[] normalFontMap;
    public static final byte[] titleFontMap;
    public static int cardMarkHeight;
    private static int itemCount;
    private static boolean repeatedItem;
    private static short[] listItems;
    private static byte[] itemOffsets;
    private static int listTop;
    private static int selectedIndex;
    public static int menuId;
    private static String[] presetNames;
    private static int[] presetData;
    public static int currentTeam;
    private static int rosterOffset;
    public static int[][] teamData;
    private static String[] teamNames;
    private static int firstVisible;
    private static int lastVisible;
    private static int highlightColor;
    private static int markedIndex;
    private static int[][] formations;
    private static int bandHeight;
    public static int rightSoftKey;
    public static Entity[] players;
    private static short displayedValue;
    public static int frameCounter;
    public static int detailVisible;

    private static final void drawBackground(int status, int color) {
        if (backgroundImage == null) {
            // Vertical gradient bands at the top and bottom
            for (int i3 = 0; i3 < 55; i3++) {
                // i4 runs from 0 to 251 across the 55 rows. Each channel is scaled by (256 - i4) /
                // 256, so the top row is the full colour and row 54 is nearly black. The bottom
                // band mirrors it from row 319 upward.
                int i4 = (i3 << 8) / 55;
                g.setColor(102 + ((i4 * -102) >> 8), 119 + ((i4 * -119) >> 8), 136 + ((i4 * -136) >> 8));
                g.fillRect(0, i3, 240, 1);
                g.fillRect(0, 319 - i3, 240, 1);
            }
            g.setColor(0);
            g.fillRect(0, 55, 240, 210);
            return;
        }
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    private static final void drawTitle(int status, int ypos) {
        setFont(titleFont, titleFontMap);
        drawAlignedText(status, 120, ypos, 3, 16777215);
        setFont(normalFont, normalFontMap);
    }

    private static final void drawCenteredLabel(int status) {
        // Places the title above the list, also clearing the separator band and its 10 pixels of
        // border when a band is shown.
        int i2 = listTop - 19;
        if (bandHeight != 0) {
            i2 -= bandHeight + 8 + 2;
        } else {
            i2 -= 3;
        }
        setFont(titleFont, titleFontMap);
        drawAlignedText(status, 120, i2 + 9, 3, 16777215);
        setFont(normalFont, normalFontMap);
    }

    private static final void setItemLevel(int i2, int i4) {
        int i5 = (i2 * 3) + 2;
        // Clears bits 4-10 and stores the level there. Levels above 127 would spill into bit 15,
        // the disabled flag.
        menuItems[i5] = (short) ((menuItems[i5] & ~0x7f0) | (i4 << 4));
    }

    private static final void setItemId(int i2, int i4) {
        menuItems[i2 * 3] = (short) i4;
    }

    private static final void setItemFlag(int i2, boolean flag) {
        int i4 = (i2 * 3) + 2;
        if (flag) {
            // Short.MIN_VALUE is bit 15 alone, so this sets the disabled flag. Masking with
            // Short.MAX_VALUE below clears only that bit.
            menuItems[i4] = (short) (menuItems[i4] | Short.MIN_VALUE);
        } else {
            menuItems[i4] = (short) (menuItems[i4] & Short.MAX_VALUE);
        }
    }

    private static final void applyItemLevel(int i2, byte i4, int i5) {
        // Any bit of the item's mask that is also in lockedMask forces level 26 in place of the
        // requested one.
        if ((lockedMask & i4) == 0) {
            setItemLevel(i2, i5);
        } else {
            setItemLevel(i2, 26);
        }
    }

    private static final void initList(int i2) {
        // A leading -1 means: repeat the item given in [2] as many times as given in [1]
        if (listItems[0] == -1) {
            repeatedItem = true;
            itemCount = listItems[1];
            short s2 = listItems[2];
            listItems = new short[itemCount];
            for (int i4 = 0; i4 < itemCount; i4++) {
                listItems[i4] = s2;
            }
        } else {
            repeatedItem = false;
            itemCount = listItems.length;
        }
        itemOffsets = new byte[itemCount];
        selectedIndex = 0;
        // Disabled items at the head of the list push selectedIndex forward, so the first enabled
        // item starts selected. Its indent starts at the target, 4 for value items and 20 for the
        // others, so it does not slide in.
        for (int i5 = 0; i5 < itemCount; i5++) {
            int i7 = listItems[i5] * 3;
            if (selectedIndex == i5) {
                if ((menuItems[i7 + 2] & 32768) == 0) {
                    if ((menuItems[i7 + 2] & 1) != 0) {
                        itemOffsets[i5] = 4;
                    } else {
                        itemOffsets[i5] = 20;
                    }
                } else {
                    selectedIndex++;
                }
            } else {
                itemOffsets[i5] = 0;
            }
        }
        // If every item is disabled, selectedIndex ends equal to itemCount and the right soft key
        // is cleared.
        if (selectedIndex < itemCount && (menuItems[listItems[selectedIndex] * 3 + 2] & 3) != 1) {
            rightSoftKey = 293;
        } else {
            rightSoftKey = -1;
        }
        firstVisible = 0;
        int visibleRows;
        if (itemCount > 12) {
            lastVisible = firstVisible + 12;
            visibleRows = 12;
        } else {
            lastVisible = itemCount;
            visibleRows = itemCount;
        }
        if (i2 == -1) {
            // -1 centres the visible rows, at 15 pixels each, on the 320-pixel screen. For
            // example, 8 rows give (320 - 120) >> 1 = 100.
            listTop = (320 - (visibleRows * 15)) >> 1;
        } else {
            listTop = i2;
        }
    }

    private static final void drawHint() {
        if (showHint) {
            drawAlignedText(137, 225, 69, 10, 16777215);
        }
    }

    private static final void drawItemList(String[] strarray) {
        int i2 = listTop;
        for (int i4 = firstVisible; i4 < lastVisible; i4++) {
            int i5 = listItems[i4] * 3;
            int i6 = itemOffsets[i4];
            int i7 = (menuItems[i5 + 2] & 1) != 0 ? 4 : 20;
            if ((menuItems[i5 + 2] & 32768) == 0) {
                if (i4 == selectedIndex) {
                    if (i6 < i7) {
                        // Moves the selected row's indent about 108/256 of the remaining distance
                        // per frame. For a target of 20 starting at 0 it goes 0, 8, 13, 15, 17, 18
                        // and then stays, because (2 * 108) >> 8 is 0.
                        i6 += ((i7 - i6) * 108) >> 8;
                    }
                } else if (i6 > 0) {
                    // Rows that are not selected slide back 2 pixels per frame until they reach 0.
                    // Disabled rows never move.
                    i6 -= 2;
                }
            }
            if (i4 == selectedIndex) {
                Image image = (screenMode == 4 && menuId != 27) ? menuHighlightImageMode4
                        : (screenMode == 5 && menuId != 27) ? menuHighlightImageMode5 : menuHighlightImage;
                tileImageVertically(g, image, 0, (i2 + 15) - highlightOffset, highlightHeight);
            }
            int i8 = 0;
            if (strarray == null) {
                i8 = menuItems[i5];
            }
            if (repeatedItem) {
                i8 += i4;
            }
            if (strarray != null) {
                if (menuId == 81) {
                    bufferLengths[0] = 0;
                    bufferAppendFormatted(0, 153, 0, 2);
                    // Draws the formatted number first and then the name without its first three
                    // characters, 24 pixels further right.
                    drawAlignedIndexString(0, i6 + 15, i2 + 8, 6, 0xffffff);
                    drawText(strarray[i8].substring(3), i6 + 39, i2 + 8, 6);
                } else {
                    drawText(strarray[i8], i6 + 15, i2 + 8, 6);
                }
            } else if (i8 >= 1000) {
                // Ids from 1000 up go through drawCharacterString. 1008 is drawn white and the
                // others red.
                if (i8 == 1008) {
                    drawCharacterString(i8, i6 + 15, i2 + 8, 6, 16777215);
                } else {
                    drawCharacterString(i8, i6 + 15, i2 + 8, 6, 16711680);
                }
            } else {
                drawAlignedText(i8, i6 + 15, i2 + 8, 6, 16777215);
            }
            if ((menuItems[i5 + 2] & 1) != 0) {
                drawCursor(i4, 117, 205, i2 + 4);
                Object arrowImage = null;
                // Bits 4-10 select the entry in optionValues. A value base of -1 draws the number
                // itself; otherwise base plus value is a text id.
                int i9 = (menuItems[i5 + 2] >> 4) & 127;
                if (menuItems[i5 + 1] != -1) {
                    drawAlignedText(menuItems[i5 + 1] + optionValues[i9], 165, i2 + 8, 3, 16777215);
                } else {
                    drawText(String.valueOf(optionValues[i9]), 165, i2 + 8, 3);
                }
            }
            // Writes the animated indent back so the next frame continues from it. Values stay
            // within 0..20, so they fit in a byte.
            itemOffsets[i4] = (byte) i6;
            i2 += 15;
        }
        // Scroll arrows appear only when the list has more than the 12 rows that fit.
        if (itemCount > 12) {
            drawScrollArrows(itemCount, 228, listTop - 8, i2, 4);
        }
    }

    private static final void drawDivider(int ypos, int status, byte b_status) {
        g.setColor(15658734);
        g.fillRect(0, ypos - 3, 240, 1);
        g.fillRect(0, status + 2, 240, 1);
        g.setColor(13421772);
        g.fillRect(0, ypos - 2, 240, 2);
        g.fillRect(0, status, 240, 2);
        if ((b_status & 1) != 0) {
            g.drawImage(bannerBottomImage, 0, status + 3, 4 | 32);
        }
        // Draws the banner's 13x16 corner rotated 180 degrees at the top right of the divider.
        if ((b_status & 2) != 0) {
            g.drawRegion(bannerBottomImage, 0, 0, 13, 16, 3, 227, ypos - 3, 16 | 4);
        }
    }

    private static final void drawCell(int xpos, int ypos, int cursorImage, int flag) {
        g.setColor(flag);
        g.drawRect(xpos, ypos, 20, 13);
        // Clips to the inside of the frame. The image is a vertical strip of 12-pixel frames, and
        // cursorImage shifts the wanted frame into view. The full-screen clip is then restored.
        g.setClip(xpos + 1, ypos + 1, 19, 12);
        g.drawImage(imgSlotE, xpos + 1, ypos + 1 - (cursorImage * 12), 20);
        g.setClip(0, 0, 240, 320);
    }

    private static final void drawCard(int cards, int ypos, int q, boolean filterLocation, boolean banner) {
        int i6;
        int i7;
        int color;
        int i8;
        String cardName;
        int cardValue;
        // Team 0 with q == -1, or q == 4, is drawn on the left with left-aligned text. Everything
        // else goes on the right with right-aligned text.
        if ((q == -1 && cards == 0) || q == 4) {
            i6 = 18;
            i7 = 47;
            color = 13369361;
            i8 = 0 | 4;
        } else {
            i6 = 201;
            i7 = 193;
            color = 2285055;
            i8 = 0 | 8;
        }
        if (filterLocation) {
            drawCell(i6, ypos, presetData[(selectedIndex * 5) + 1], 7829367);
            cardName = presetNames[(selectedIndex << 1) + 1];
            cardValue = presetData[(selectedIndex * 5) + 3];
        } else {
            g.drawImage(teamImages[cards], i6, ypos, 20);
            cardName = teamNames[(cards << 1) + 1];
            cardValue = teamData[cards][3];
        }
        drawText(cardName, i7, ypos + 8, i8 | 2);
        if (banner) {
            // Five 4-bit ratings packed into cardValue, drawn as a closed polygon
            int cardValue2 = cardValue;
            g.setColor(color);
            // Each rating is 4 bits, at bits 4k..4k+3 for axis k. The radius is 19 + 3 * rating,
            // so it runs from 19 to 64. Since the directions are scaled by 64 (>> 6), rating 15
            // reaches the full axis vector.
            int i9 = (((cardValue2 >> 16) & 15) * 3) + 19;
            // Starts at axis 4 so that the five segments end where they began, closing the
            // polygon.
            int i10 = 120 + ((i9 * radarAxes[4][1]) >> 6);
            int i11 = 123 + ((i9 * radarAxes[4][2]) >> 6);
            for (int i12 = 0; i12 < 5; i12++) {
                int i13 = (((cardValue2 >> (i12 << 2)) & 15) * 3) + 19;
                int i14 = 120 + ((i13 * radarAxes[i12][1]) >> 6);
                int i15 = 123 + ((i13 * radarAxes[i12][2]) >> 6);
                g.drawLine(i10, i11, i14, i15);
                i10 = i14;
                i11 = i15;
            }
        }
    }

    private static final void drawScoreDiff(int ypos, int status, int color) {
        drawText("-", 120, ypos + 8, 3);
        drawText(String.valueOf(status), 113, ypos + 8, 10);
        drawText(String.valueOf(color), 127, ypos + 8, 6);
    }

    private static final void drawPanel(int xpos, int ypos, int width, int height) {
        g.setColor(4473924);
        g.fillRect(xpos, ypos, width, height);
        g.setColor(15658734);
        g.drawRect(xpos - 2, ypos - 3, width + 3, height + 5);
        g.setColor(8952200);
        g.drawRect(xpos - 1, ypos - 2, width + 1, height + 3);
        g.fillRect(xpos - 1, ypos - 1, width + 1, 1);
        g.fillRect(xpos - 1, ypos + height, width + 1, 1);
    }

    private static final void drawRadar() {
        g.drawImage(radarImage, 120, 123, 3);
        for (int i2 = 0; i2 < 5; i2++) {
            drawAlignedText(radarAxes[i2][0], 120 + radarAxes[i2][1] + radarAxes[i2][3], 123 + radarAxes[i2][2] + radarAxes[i2][4], 33, 16777215);
        }
    }

    private static final boolean isPlayable(Entity entity) {
        // Playable means slot 0, or a slot from 11 up whose type is 1.
        if (entity.slot != 0 && (entity.slot < 11 || entity.type != 1)) {
            return false;
        }
        return true;
    }

    private static final void drawRadarPolygon(byte[] data, byte[] cardStatus, int i2, boolean affectability) {
        int xpos;
        int ypos;
        // i2 picks columns of radarAxes. 1 means the large radar at (120, 98). Any other value
        // means the small radar at (197, 130). In both cases column i2 is dx, i2+1 is dy and i2+2,
        // i2+3 are label offsets. With 5 this reads columns 5 to 8.
        if (i2 == 1) {
            xpos = 120;
            ypos = 98;
            g.drawImage(radarImage, xpos, ypos, 3);
        } else {
            xpos = 197;
            ypos = 130;
            g.drawImage(smallRadarImage, xpos, ypos, 3);
        }
        for (int i8 = 0; i8 < 5; i8++) {
            int i9;
            // In this mode axis 2 is labelled with text 51 and plotted from data[5] in place of
            // data[2].
            if (i8 == 2 && affectability) {
                i9 = 51;
            } else {
                i9 = radarAxes[i8][0];
            }
            drawAlignedText(i9, xpos + radarAxes[i8][i2] + radarAxes[i8][i2 + 2], ypos + radarAxes[i8][i2 + 1] + radarAxes[i8][i2 + 3], 33, 16777215);
        }
        byte[] data2 = data;
        g.setColor(14483473);
        // Draws the first polygon, then the second one (if given) in the highlight color
        while (true) {
            int i12 = 19 + (data2[4] * 3);
            int i10 = xpos + ((i12 * radarAxes[4][i2]) >> 6);
            int i11 = ypos + ((i12 * radarAxes[4][i2 + 1]) >> 6);
            for (int i13 = 0; i13 < 5; i13++) {
                byte cardCost;
                if (i13 == 2 && affectability) {
                    cardCost = data2[5];
                } else {
                    cardCost = data2[i13];
                }
                int i14 = 19 + (cardCost * 3);
                int i15 = xpos + ((i14 * radarAxes[i13][i2]) >> 6);
                int i16 = ypos + ((i14 * radarAxes[i13][i2 + 1]) >> 6);
                g.drawLine(i10, i11, i15, i16);
                i10 = i15;
                i11 = i16;
            }
            // Ends after one pass when cardStatus is null or the same array as data. Otherwise the
            // loop redraws once with cardStatus in highlightColor.
            if (data2 == cardStatus || cardStatus == null) {
                return;
            }
            data2 = cardStatus;
            g.setColor(highlightColor);
        }
    }

    private static final void drawSlotIcons(int i2, int xpos, int ypos, int origTeam, boolean team) {
        int[] buffData = formations[i2];
        int bb = i2 << 4;
        // One quarter of the pitch is drawn four times, with the transforms none, mirror,
        // mirror-rotated-180 and rotated-180. The four copies meet at (xpos, ypos) and form the
        // whole pitch.
        g.drawRegion(fieldImage, 0, 0, 48, 28, 0, xpos + 1, ypos + 1, 0 | 8 | 32);
        g.drawRegion(fieldImage, 0, 0, 48, 28, 2, xpos, ypos + 1, 0 | 4 | 32);
        g.drawRegion(fieldImage, 0, 0, 48, 28, 1, xpos + 1, ypos, 0 | 8 | 16);
        g.drawRegion(fieldImage, 0, 0, 48, 28, 3, xpos, ypos, 0 | 4 | 16);
        int j2 = 0;
        // formations holds three ints per field slot: x, y and the type bits. When team is set, x
        // is mirrored. Players are stored 16 per team, and slots 0-10 are the ones on the pitch.
        for (int i8 = 0; i8 < 11; i8++) {
            int i4 = xpos - 4;
            int i5;
            if (team) {
                i5 = i4 - buffData[j2++];
            } else {
                i5 = i4 + buffData[j2++];
            }
            int i6 = (ypos - 4) - buffData[j2++];
            int i7;
            // A slot whose bit is set in origTeam switches to marker frame 4 while bit 2 of
            // frameCounter is clear, which makes it blink.
            if ((frameCounter & 4) != 0 || (origTeam & (1 << i8)) == 0) {
                i7 = firstSetBitIndex(buffData[j2]);
            } else {
                i7 = 4;
            }
            j2++;
            g.setClip(i5, i6, 9, 9);
            g.drawImage(markerImage, i5 - (i7 * 9), i6, 20);
            if (players[bb + i8].crossedOut) {
                g.setColor(0);
                g.drawLine(i5, i6, i5 + 9, i6 + 9);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    private static final void drawTypeBadge(int type, int xpos, int ypos) {
        g.setColor(3359795);
        g.fillRect(xpos, ypos, 26, 14);
        // type is expected to be a single bit. Its index picks the colour of the strip, and any
        // other value gets text id 0.
        g.setColor(typeColors[firstSetBitIndex(type)]);
        g.fillRect(xpos, ypos + 12, 26, 2);
        drawAlignedText(1 == type ? 308 : 2 == type ? 305 : 4 == type ? 310 : 8 == type ? 307 : 16 == type ? 311 : 32 == type ? 309 : 128 == type ? 312 : 64 == type ? 306 : 0, xpos + 13, ypos + 7, 3, 16777215);
    }

    private static final void moveFocus() {
        // Up and down each accept two key bits. The bounds assume a 16-row roster with 14 rows
        // visible: moving above the top wraps to rows 2..15 with the last one selected, and moving
        // below the bottom wraps back to rows 0..13.
        if ((keyStates[4] & 513) != 0) {
            selectedIndex--;
            if (selectedIndex < firstVisible) {
                if (firstVisible > 0) {
                    firstVisible--;
                    lastVisible--;
                } else {
                    lastVisible = 16;
                    firstVisible = 2;
                    selectedIndex = lastVisible - 1;
                }
            }
        } else if ((keyStates[4] & 32770) != 0) {
            selectedIndex++;
            if (selectedIndex >= lastVisible) {
                if (lastVisible < 16) {
                    firstVisible++;
                    lastVisible++;
                } else {
                    firstVisible = 0;
                    lastVisible = 14;
                    selectedIndex = 0;
                }
            }
        }
    }

    private static final void drawItemScreen(byte flags) {
        int statusValue = selectedIndex + rosterOffset;
        if (detailVisible != 0) {
            if ((flags & 4) != 0) {
                drawWindow(30, 42, false);
                int count = 0;
                bufferLengths[0] = 0;
                bufferAppendString(0, String.valueOf(displayedValue));
                bufferAppendSymbol(0, 2);
                bufferAppendTextId(0, 27);
                drawAlignedIndexString(0, 208, 39, 10, 16777215);
            } else {
                drawWindow(30, 35, false);
                drawCard(currentTeam, 32, 8, false, false);
            }
            drawScrollArrows(16, 151, 85, 295, 8);
            if ((flags & 2) != 0 && markedIndex != -1) {
                drawRadarPolygon(players[rosterOffset + markedIndex].stats, players[statusValue].stats, 5, isPlayable(players[rosterOffset + markedIndex]) || isPlayable(players[statusValue]));
            } else {
                drawRadarPolygon(players[statusValue].stats, null, 5, isPlayable(players[statusValue]));
            }
            int i4 = 227;
            drawTypeBadge(players[statusValue].type, 184, 227);
            // Up to three secondary type badges, empty slots filled in grey
            for (int i5 = 0, i6 = 0; i5 < 3; i6++) {
                if (i6 >= 8) {
                    i4 += (14 + 3);
                    g.setColor(15658734);
                    g.drawRect(183, i4 - 1, 26 + 1, 14 + 1);
                    g.setColor(7829367);
                    g.fillRect(184, i4, 26, 14);
                    i5++;
                } else {
                    int i7 = players[statusValue].typeMask & (1 << i6);
                    if (i7 != 0) {
                        i4 += (14 + 3);
                        drawTypeBadge(i7, 184, i4);
                        i5++;
                    }
                    g.setColor(15658734);
                    g.drawRect(183, i4 - 1, 26 + 1, 14 + 1);
                }
            }
        }
        int i8;
        int i9;
        int i10;
        if ((flags & 4) != 0) {
            i8 = 6 + 1;
            i9 = 29 + 5;
            i10 = 31 + 6;
        } else {
            i8 = 17 + 7;
            i9 = 42 + 9;
            i10 = 43 + 11;
        }
        int i11 = 96;
        for (int i12 = firstVisible; i12 < lastVisible; i12++) {
            int i13 = rosterOffset + i12;
            if (detailVisible != 0) {
                int i14 = 7829367;
                if ((i12 & 1) != 0) {
                    i14 = 4473924;
                }
                int i15;
                if (selectedIndex != i12) {
                    if ((flags & 2) != 0 && markedIndex == i12) {
                        // Rows 0-10 are the starters and later rows the substitutes. Each group
                        // has its own alternating pair of colours, and the row marked for
                        // comparison overrides them.
                        i15 = 14483473;
                    } else if ((i12 & 1) != 0) {
                        if (i12 < 11) {
                            i15 = 7829367;
                        } else {
                            i15 = 6719590;
                        }
                    } else if (i12 < 11) {
                        i15 = 13421772;
                    } else {
                        i15 = 10083720;
                    }
                } else {
                    i15 = highlightColor;
                    if ((flags & 2) != 0) {
                        Entity target = players[statusValue].counterpart;
                        if (target != null) {
                            g.setColor(15658734);
                            g.fillRect(105, 60, 129, 16);
                            drawTypeBadge(target.type, 106, 61);
                            if (selectedIndex < 11) {
                                g.setColor(10083720);
                            } else {
                                g.setColor(13421772);
                            }
                            g.fillRect(133, 61, 100, 14);
                            drawText(target.name, 183, 68, 3);
                        }
                    }
                }
                g.setColor(i14);
                if ((flags & 4) != 0) {
                    g.fillRect(139, i11, 0 + 2 + 14, 14);
                    int totalValue = 0;
                    int b3 = 6;
                    // Adds the first six stats into the total shown in the extra column.
                    while (b3-- > 0) {
                        totalValue += players[i13].stats[b3];
                    }
                    drawText(String.valueOf(totalValue), 147, i11 + 7, 3);
                }
                if (i12 < 11) {
                    drawTypeBadge(formations[currentTeam][(i12 * 3) + 2], i8, i11);
                } else {
                    drawTypeBadge(players[i13].type, i8, i11);
                }
                if (selectedIndex != i12) {
                    if ((flags & 2) != 0 && markedIndex == i12) {
                        g.setColor(14483473);
                        g.fillRect(i9, i11, 104, 14);
                    } else if (i15 == 6719590 || i15 == 10083720) {
                        tileImageVertically(g, rowStripeImage, i9, i11, 14);
                    }
                } else {
                    Image image3;
                    if (screenMode == 4) {
                        image3 = rowHighlightImageMode4;
                    } else if (screenMode == 5) {
                        image3 = rowHighlightImageMode5;
                    } else {
                        image3 = rowHighlightImage;
                    }
                    tileImageVertically(g, image3, i9, i11, 14);
                }
                drawText(players[i13].name, i10, i11 + 7, 6);
            }
            if ((flags & 1) != 0) {
                byte i18 = players[i13].status;
                int b4;
                // Bit 16 of the status wins over 4, and 4 wins over the low two bits. In the
                // result, 2 means a red mark, 4 a yellow one and 16 a second yellow mark offset by
                // 2 pixels.
                if (i18 == 0) {
                    b4 = 0;
                } else if ((i18 & 16) != 0) {
                    b4 = 2;
                } else if ((i18 & 4) != 0) {
                    b4 = 3;
                } else if ((i18 & 3) == 0) {
                    b4 = 4;
                } else if ((i18 & 8) != 0) {
                    b4 = 21;
                } else if ((i18 & 3) == 3) {
                    b4 = 29;
                } else {
                    b4 = 5;
                }
                // Bit 0 / bit 3 make the respective mark blink with the frame counter
                if ((b4 & 6) != 0 && ((b4 & 1) == 0 || (frameCounter & 6) != 0)) {
                    if ((b4 & 2) != 0) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(16768256);
                    }
                    // Centres the mark vertically in the 14-pixel row.
                    g.fillRect(147, i11 + ((14 - cardMarkHeight) >> 1), 6, cardMarkHeight);
                    g.setColor(0);
                    g.drawRect(147, i11 + ((14 - cardMarkHeight) >> 1), 5, cardMarkHeight - 1);
                }
                if ((b4 & 16) != 0 && ((b4 & 8) == 0 || (frameCounter & 6) != 0)) {
                    g.setColor(16768256);
                    g.fillRect(145, i11 + ((14 - cardMarkHeight) >> 1) + 2, 6, cardMarkHeight);
                    g.setColor(0);
                    g.drawRect(145, i11 + ((14 - cardMarkHeight) >> 1) + 2, 5, cardMarkHeight - 1);
                }
            }
            i11 += 14;
        }
    }

    private static final void drawScoreScreen() {
        drawWindow(50, 35, true);
        drawCard(0, 52, -1, false, false);
        drawCard(1, 52, -1, false, false);
        drawText("-", 120, 60, 3);
        setFont(titleFont, titleFontMap);
        // Anchor 10 right-aligns the left score against the dash and anchor 6 left-aligns the
        // right one.
        drawText(String.valueOf(MatchState.scores[0]), 110, 60, 10);
        drawText(String.valueOf(MatchState.scores[1]), 130, 60, 6);
        setFont(normalFont, normalFontMap);
    }

    private static final void drawSeparatorBand(int ypos) {
        g.setColor(7829367);
        g.fillRect(0, ypos, 240, bandHeight);
        drawDivider(ypos, ypos + bandHeight, (byte) 0);
        drawAlignedIndexString(1, 120, ypos + (bandHeight >> 1), 3, 0);
    }

    private static final int drawRowHeader(int ypos, int index, int status, String statusValue, String name) {
        drawText(new StringBuffer().append(index).append(" .").toString(), 19, ypos + 8, 10);
        drawCell(24, ypos + 1, status, 0);
        drawText(statusValue, 49, ypos + 8, 6);
        drawText(name, 210, ypos + 8, 3);
        // Returns the y position of the next row, 16 pixels lower. The colour set below is left
        // for the caller.
        ypos += 14 + 2;
        g.setColor(2236962);
        return ypos;
    }
}
