import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    private static byte[][] frameData;
    private static short[][] tileData;
    private static short[][] boardCells = new short[2][60];
    private static int[] slotCounts = new int[2];
    private static byte loadStatus;
    public static int frameCount = 0;
    private static boolean paused = false;
    private static Image logoImage;
    private static Image iconImage2;
    private static Image bgImage2;
    private static Image bgImageAlt;
    private static Image buttonImage2;
    private static boolean loaded = false;
    private static int screenWidth;
    private static int screenHeight;
    private static int animationTimer = 0;
    private static int hoverIndex = 0;
    private static int focusIndex = 0;
    private static long startTime;
    private static boolean soundAllowed = true;
    private static boolean cupMode = false;
    private static boolean dialogOpen = false;
    private static Image splashImage;
    private static Image splashOverlay;
    private static Image iconFrame;
    private static Image bgImage3;
    private static Image imgBackdrop = null;
    private static Image confirmImage;
    private static Image exitImage;
    private static Image crestImage;
    private static int frameDelay;
    private static int[][] formationTable;
    private static Player musicPlayer;
    private static int listStart;
    private static int characterCount;
    private static byte[][] byteRows;
    private static short[][] shortRows;
    private static int cursorIndex;
    private static int menuCursorL;
    private static int offsetX;
    private static int offsetY;
    private static boolean[] flags;
    private static boolean[] achievedBonus;
    private static int[] achievementScores;
    private static Image arrowImage3;
    private static Image dotImage;
    private static int offsetO;
    private static boolean achievementActive;
    private static int cursorX;
    private static Image achTitleImage;
    private static Image goalieImage;
    private static Image desImage;
    private static Image imgPanelD;
    private static int cursorY;
    private static int cursorSubRow;
    private static int cursorRow;
    private static int clipOffset;
    public static final int[] keyStates;
    private static MIDlet midlet;
    public static Graphics graphics;
    private static int itemCount;
    private static int menuState;
    private static int textHeight;
    public static int nextState2;
    public static int lastHovered;
    public static int dialogFlags;

    /**
     * Intro sequence driven by animationTimer: 0 skips one call, 1 shows the splash for 16 calls,
     * 2 waits for a soft key answer, 3 plays the formation frames, and any higher value only
     * clears the screen. Setting dialogOpen hands over to state 1 on the same call.
     */
    private static final void runIntroStep() {
        pollKeys();
        // The sound answer is read only while soundAllowed is true. Bit 32 turns music on, bit 64
        // turns it off, and either one ends the wait in stage 2.
        if (soundAllowed) {
            if ((GameCanvas.keyStates[4] & 32) != 0) {
                soundAllowed = false;
                cupMode = true;
            } else if ((GameCanvas.keyStates[4] & 64) != 0) {
                soundAllowed = false;
                cupMode = false;
            }
            new StringBuffer().append("gplus_isSoundOn: ").append(cupMode).toString();
        }
        Graphics gfx = GameCanvas.graphics;
        new StringBuffer().append("gplus_totalStep: ").append(animationTimer).toString();
        switch (animationTimer) {
            case 0:
                animationTimer++;
                break;
            case 1:
            case 2:
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                // Anchor 33 is horizontal centre plus bottom and 17 is horizontal centre plus top,
                // so the splash sits just above the screen middle and the overlay just below it.
                gfx.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 33);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                gfx.drawImage(splashOverlay, screenWidth / 2, screenHeight / 2, 17);
                if (animationTimer == 1) {
                    // hoverIndex counts 0 to 15, so the splash stays for 16 calls. Reopening
                    // soundAllowed here means a key pressed during the splash does not end stage
                    // 2, though the cupMode it set is kept.
                    if (hoverIndex < 15) {
                        hoverIndex++;
                    } else {
                        hoverIndex = 0;
                        animationTimer++;
                        soundAllowed = true;
                    }
                } else {
                    gfx.setClip(0, 0, screenWidth, screenHeight);
                    gfx.drawImage(iconFrame, screenWidth / 2, screenHeight, 33);
                    // Advances only after the key check above has cleared soundAllowed.
                    if (!soundAllowed) {
                        animationTimer++;
                    }
                }
                break;
            case 3:
                // Each frame waits its own column 6 value plus 30 ms. It then tops up so that at
                // least frameDelay ms separate frame starts: with frameDelay 100 and 60 ms already
                // gone, another 40 is added.
                delay(GameCanvas.formationTable[focusIndex][6] + 30);
                // startTime is 0 only before the first frame, so that frame gets no top-up.
                if (startTime != 0) {
                    long integer = System.currentTimeMillis() - startTime;
                    if (integer < GameCanvas.frameDelay) {
                        delay((int) (GameCanvas.frameDelay - integer));
                    }
                }
                startTime = System.currentTimeMillis();
                focusIndex++;
                // From the first step on the splash images are no longer drawn, so they are
                // dropped here. Music starts only once, and only if sound was chosen.
                if (focusIndex == 1) {
                    splashImage = null;
                    iconFrame = null;
                    System.gc();
                    try {
                        if (cupMode && musicPlayer != null) {
                            musicPlayer.start();
                        }
                    } catch (Exception ex) {
                        System.out.println(new StringBuffer().append("error in gplus_playSound").append(ex.toString()).toString());
                    }
                }
                // focusIndex is incremented before drawing, so drawBoard sees rows 1 to length
                // minus 1. Row 0 only supplies the first delay.
                if (focusIndex < GameCanvas.formationTable.length) {
                    GameCanvas.drawBoard(gfx, focusIndex);
                } else {
                    focusIndex = 0;
                    dialogOpen = true;
                    System.gc();
                    animationTimer++;
                }
                break;
            default:
                gfx.setColor(0);
                gfx.fillRect(0, 0, screenWidth, screenHeight);
                dialogOpen = true;
                System.gc();
                break;
        }
        if (dialogOpen) {
            changeState(1);
        }
    }

    private static final void initMenuState() {
        GameCanvas.itemCount = 0;
        GameCanvas.nextState2 = 3;
        GameCanvas.lastHovered = 293;
        GameCanvas.listStart = 90;
    }

    private static final void paintTitleMenu() {
        pollKeys();
        // Case 0 requests the URL and exits. It then moves menuState to -1 so the request is not
        // repeated on the next call.
        if (menuState == 0) {
            requestUrl(midlet, "http://portal.example/gamecms/go/jpgd");
            exitApp(midlet);
            menuState = -1;
        } else if (menuState == 1) {
            changeState(-1);
        }
        // Drawing happens only while dialogFlags is nonzero; the input above is handled either
        // way.
        if (dialogFlags != 0) {
            drawBackground(0, 6715272);
            int k = measureCharacterHeight(1004);
            int l = measureCharacterHeight(1005);
            // The box height fits both text lines plus 4 pixels. Text is centred at x 120 of the
            // 240-wide box.
            GameCanvas.textHeight = k + l + 4;
            GameCanvas.graphics.setColor(7829367);
            GameCanvas.graphics.fillRect(0, listStart, 240, textHeight);
            drawCharacterString(1004, 120, listStart + 2, 17, 0);
            drawCharacterString(1005, 120, listStart + 2 + 13, 17, 0);
            drawDivider(listStart, listStart + GameCanvas.textHeight, (byte) 1);
        }
        GameCanvas.drawSoftKeys();
    }

    private static final void loadAssets() {
        GameCanvas.itemCount = 0;
        GameCanvas.nextState2 = 3;
        GameCanvas.lastHovered = 293;
        // Game data is released and a collection is run before the exit screen images are created,
        // to make room for them.
        if (frameData != null) {
            int i = 0;
            while (i < frameData.length) {
                frameData[i] = null;
                i++;
            }
            frameData = null;
        }
        if (tileData != null) {
            int j = 0;
            while (j < tileData.length) {
                tileData[j] = null;
                j++;
            }
            tileData = null;
        }
        System.gc();
        releaseResources();
        try {
            // Each image is created only if it is missing, so repeated calls reuse it. A failure
            // leaves that image and any later ones null, and paintExitScreen checks each one for
            // null before drawing.
            if (crestImage == null) {
                crestImage = Image.createImage("/gplus_last.png");
            }
            if (confirmImage == null) {
                confirmImage = Image.createImage("/gplus_confirm.png");
            }
            if (exitImage == null) {
                exitImage = Image.createImage("/gplus_exit.png");
            }
        } catch (Exception exception1) {
            System.out.println(new StringBuffer().append("there is a error when gLoadLast.........").append(exception1.toString()).toString());
        }
    }

    private static final void paintExitScreen() {
        pollKeys();
        // Bit 32 requests the URL before exiting; bit 64 exits directly.
        if ((keyStates[4] & 32) != 0) {
            requestUrl(midlet, "http://portal.example/gamecms/go/jpgd");
            exitApp(midlet);
        } else if ((keyStates[4] & 64) != 0) {
            exitApp(midlet);
        }
        if (dialogFlags != 0) {
            Graphics graphics1;
            (graphics1 = graphics).setClip(0, 0, screenWidth, screenHeight);
            graphics1.setColor(0);
            graphics1.fillRect(0, 0, screenWidth, screenHeight);
            if (crestImage != null) {
                graphics1.drawImage(crestImage, screenWidth / 2, screenHeight / 2, 3);
            }
            graphics1.setColor(16777215);
            graphics1.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 25, 17);
            graphics1.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, 17);
            graphics1.drawString("wap.portal.example ", screenWidth / 2, screenHeight / 2 + 25, 17);
            if (confirmImage != null) {
                // Anchor 36 pins a soft key image by its bottom left corner. The exit image is
                // moved left by its own width so it sits flush right.
                graphics1.drawImage(confirmImage, 0, screenHeight - 4, 36);
            }
            if (exitImage != null) {
                graphics1.drawImage(exitImage, screenWidth - exitImage.getWidth(), screenHeight - 4, 36);
            }
        }
    }

    /**
     * Loads characterCount rows of nibble-packed data. characterCount must be set first because
     * the data holds no row count. Each row is laid out as nb1, nb2, nb1 triples, then nb2
     * triples, one nibble per value.
     */
    private static void loadCharacterLib2(String string) {
        InputStream inputStream = null;
        int num = 0;
        loadStatus = 0;
        try {
            inputStream = ((Object) EffectPlayer.resourceSource).getClass().getResourceAsStream(string);
            GameCanvas.byteRows = new byte[GameCanvas.characterCount][];
            int row = 0;
            while (row < GameCanvas.characterCount) {
                // Two nibbles make a count from 0 to 255. Nibbles 0,2 then 0,1 give nb1 2 and nb2
                // 1, so the row is 2 + 3 * 3 = 11 bytes.
                int nb1 = (readNibble(inputStream) << 4) + readNibble(inputStream);
                int nb2 = (readNibble(inputStream) << 4) + readNibble(inputStream);
                GameCanvas.byteRows[row] = new byte[2 + 3 * (nb1 + nb2)];
                // Counts above 127 are stored as negative bytes, so readers must mask with 0xFF to
                // recover them.
                GameCanvas.byteRows[row][0] = (byte) nb1;
                GameCanvas.byteRows[row][1] = (byte) nb2;
                int k = 0;
                while (k < nb1) {
                    GameCanvas.byteRows[row][2 + k * 3] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + k * 3 + 1] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + k * 3 + 2] = readNibble(inputStream);
                    k++;
                }
                k = 0;
                while (k < nb2) {
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3 + 1] = readNibble(inputStream);
                    GameCanvas.byteRows[row][2 + nb1 * 3 + k * 3 + 2] = readNibble(inputStream);
                    k++;
                }
                num++;
                row++;
            }
            new StringBuffer().append("tc characterLib.bin loading over....totalNum is :").append(num).toString();
        } catch (Exception e) {
            // On a read failure the rows already built are kept and the rest stay null.
            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ").append(e.toString()).toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("characterLib.bin loading over....").append(e.toString()).toString());
            }
        }
    }

    /**
     * Reads big-endian shorts: a row count, then for each row its length followed by its values.
     * For example, 0002 0001 0005 0000 yields the row {5} and then an empty row.
     */
    private static void loadStringIndex2(String string) {
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            inputStream = ((Object) EffectPlayer.resourceSource).getClass().getResourceAsStream(string);
            dataInputStream = new DataInputStream(inputStream);
            int cnt = dataInputStream.readShort();
            GameCanvas.shortRows = new short[cnt][];
            int i = 0;
            while (i < cnt) {
                int sub = dataInputStream.readShort();
                GameCanvas.shortRows[i] = new short[sub];
                int j = 0;
                while (j < sub) {
                    GameCanvas.shortRows[i][j] = dataInputStream.readShort();
                    j++;
                }
                i++;
            }
            new StringBuffer().append(string).append(" tc load String Index Over....").toString();
        } catch (Throwable e) {
            // Any failure, including a negative count or length, ends the load at the point
            // reached.
            System.out.println(new StringBuffer().append("tc error in tcCharacterLibLoad").append(e.toString()).toString());
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Throwable e) {
                System.out.println(new StringBuffer().append("error in close").append(e.toString()).toString());
            }
        }
    }

    private static void setAchievement(int num, boolean value) {
        // flags holds 20 entries, so num must be 0 to 19.
        GameCanvas.flags[num] = value;
        if (value) {
            int i = 0;
            while (i < 20) {
                new StringBuffer().append(i + 1).append(" : ").append(GameCanvas.flags[i]).toString();
                i++;
            }
        }
    }

    public static boolean isFirstAchievement() {
        return GameCanvas.flags[0];
    }

    /**
     * The store holds one 40-byte record: bytes 0 to 19 are the flags and 20 to 39 the bonus
     * marks, and any positive byte counts as set. When the store does not hold exactly one record,
     * a zeroed record is added instead of being read.
     */
    private static void loadAchievements() {
        byte[] buf = new byte[40];
        try {
            RecordStore rs = RecordStore.openRecordStore("Pes2011_ach", true);
            if (rs.getNumRecords() != 1) {
                int j = 0;
                while (j < 20) {
                    buf[j] = 0;
                    j++;
                }
                int k = 0;
                while (k < 20) {
                    buf[k + 20] = 0;
                    k++;
                }
                // In a new store this becomes record 1, the id that saveAchievement overwrites.
                rs.addRecord(buf, 0, 40);
            } else {
                byte[] arr = rs.getRecord(1);
                int m = 0;
                while (m < 20) {
                    if (arr[m] > 0) {
                        setAchievement(m, true);
                    } else {
                        setAchievement(m, false);
                    }
                    if (arr[m + 20] > 0) {
                        achievedBonus[m] = true;
                    } else {
                        achievedBonus[m] = false;
                    }
                    m++;
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in tcLoadRS: ").append(ex.toString()).toString());
        }
    }

    /**
     * Sets the flag, starts the honor banner for achievement n, then rewrites the whole record.
     * The store is opened without creating it, so loadAchievements must run first. Otherwise the
     * exception is logged and only the in-memory flag changes.
     */
    public static void saveAchievement(int n) {
        GameCanvas.offsetO = 0;
        cursorX = n;
        achievementActive = true;
        setAchievement(n, true);
        try {
            RecordStore rs = RecordStore.openRecordStore("Pes2011_ach", false);
            byte[] buf = new byte[40];
            int i = 0;
            while (i < 20) {
                if (flags[i]) {
                    buf[i] = 1;
                } else {
                    buf[i] = 0;
                }
                if (achievedBonus[i]) {
                    buf[i + 20] = 1;
                } else {
                    buf[i + 20] = 0;
                }
                i++;
            }
            rs.setRecord(1, buf, 0, 40);
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("error in tcSaveRs : ").append(ex.toString()).toString());
        }
    }

    /**
     * n is the banner frame: 0 loads the images, 1 to 119 draws, and 120 or more releases them.
     * The first call must pass 0, or the image fields are null and the draw ends in the catch.
     * Each call advances offsetO by 2.
     */
    private static void paintHonor(Graphics gfx, int n, int n2) {
        try {
            if (n == 0) {
                arrowImage3 = Image.createImage("/ach_honor.png");
                dotImage = Image.createImage("/ach_name_score.png");
            } else if (n >= 120) {
                resetHonor();
            } else {
                int n3;
                // The banner rises for 40 frames, holds for 40, then falls back. n 10 gives
                // menuCursorL - 10, n 50 gives menuCursorL - 40, and n 100 gives menuCursorL - 20.
                switch (n / 40) {
                    case 0:
                        n3 = GameCanvas.menuCursorL - n;
                        break;
                    case 1:
                        n3 = GameCanvas.menuCursorL - 40;
                        break;
                    case 2:
                        n3 = GameCanvas.menuCursorL - (120 - n);
                        break;
                    default:
                        n3 = 0;
                        break;
                }
                int n4 = n3 + GameCanvas.offsetY;
                gfx.setClip(0, 0, 240, 320);
                Image img = GameCanvas.arrowImage3;
                int x = (cursorIndex - arrowImage3.getWidth()) / 2;
                gfx.drawImage(img, offsetX + x, offsetY + n4, 20);
                Image img2 = GameCanvas.dotImage;
                int x2 = (cursorIndex - arrowImage3.getWidth()) / 2 + 34;
                // n2 picks a 12-pixel strip of dotImage.
                drawClippedImage(gfx, img2, x2, n4 + 16, 106, 12, 0, n2 * 12);
            }
            offsetO += 2;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in achPaintHonor: ").append(e.toString()).toString());
        }
    }

    private static void resetHonor() {
        achievementActive = false;
        GameCanvas.offsetO = 0;
        GameCanvas.arrowImage3 = null;
        GameCanvas.dotImage = null;
    }

    /**
     * Shows a w by h window of the image at (x, y), relative to offsetX and offsetY, taking pixels
     * from (ox, oy) in the image. The clip stays set afterwards, so callers reset it before
     * unclipped drawing.
     */
    private static void drawClippedImage(Graphics graphics, Image image, int x, int y, int w, int h, int ox, int oy) {
        graphics.setClip(x + offsetX, y + offsetY, w, h);
        graphics.drawImage(image, x + offsetX - ox, y + offsetY - oy, 20);
    }

    private static void drawFrameRect(Graphics graphics, int y, int w, int h) {
        graphics.drawRect(offsetX + 3, offsetY + y, w, h);
    }

    /**
     * cursorRow is the selected entry (0 to 19), cursorSubRow its place among the 7 visible rows
     * (0 to 6), and cursorY the first visible entry (0 to 13). Each move keeps cursorRow equal to
     * cursorY plus cursorSubRow, and scrolls only at the window edge.
     */
    private static void moveCursor(boolean up) {
        if (up) {
            if (cursorRow > 0) {
                cursorRow--;
                if (cursorSubRow > 0) {
                    cursorSubRow--;
                } else {
                    cursorY--;
                }
            }
        } else if (cursorRow < 19) {
            cursorRow++;
            if (cursorSubRow < 6) {
                cursorSubRow++;
            } else {
                cursorY++;
            }
        }
    }

    private static int sumScores() {
        int total = 0;
        int i = 0;
        while (i < 20) {
            if (flags[i]) {
                total += achievementScores[i];
            }
            i++;
        }
        return total;
    }

    private static final void initAchievementImages() {
        GameCanvas.itemCount = 0;
        GameCanvas.nextState2 = 3;
        GameCanvas.lastHovered = 293;
        try {
            cursorRow = 0;
            cursorY = 0;
            cursorSubRow = 0;
            achTitleImage = Image.createImage("/ach_title.png");
            goalieImage = Image.createImage("/ach_name.png");
            imgPanelD = Image.createImage("/ach_name_2.png");
            desImage = Image.createImage("/ach_des.png");
        } catch (Exception e) {
            new StringBuffer().append("error in achInitKonamiHero: ").append(e.toString()).toString();
        }
    }

    private static final void paintAchievements() {
        pollKeys();
        try {
            // Per keyCodeToMask, 0x201 matches key code -1 or '2', and 0x8002 matches key code -2
            // or '8'.
            if ((keyStates[4] & 0x201) != 0) {
                moveCursor(true);
            }
            if ((keyStates[4] & 0x8002) != 0) {
                moveCursor(false);
            }
            if ((keyStates[4] & 64) != 0) {
                changeState(3);
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("--------QQscoremanager---er : ").append(ex.toString()).toString());
        }
        Graphics gfx = graphics;
        int col = 0;
        int row = 0;
        int evenRow = 1;
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(5399);
        gfx.fillRect(0, 0, 240, 320);
        gfx.setColor(8240);
        // checkerboard background, shifted by one tile on every other row
        for (; row < 320; row += 22) {
            if (evenRow == 0) {
                col += 22;
            }
            for (; col < 240; col += 44) {
                gfx.fillRect(col, row, 22, 22);
            }
            evenRow = evenRow == 0 ? 1 : 0;
            col = 0;
        }
        // The source x offset selects which piece of achTitleImage is shown.
        drawClippedImage(gfx, achTitleImage, 19, 2, 30, 15, 0, 0);
        drawClippedImage(gfx, achTitleImage, 110, 2, 30, 15, 60, 0);
        drawClippedImage(gfx, achTitleImage, 200, 2, 30, 15, 90, 0);
        int idx = cursorY;
        int sub = cursorSubRow;
        // Entry i lands at 45 + (i - cursorY) * 15. It is drawn only when that value is 45 to 149,
        // which is exactly 7 rows.
        int listOffsetY = -idx * 15;
        gfx.setColor(16777215);
        gfx.setClip(offsetX, offsetY, cursorIndex, menuCursorL);
        drawFrameRect(gfx, 27, cursorIndex - 6, 156);
        // The scroll arrows appear only while more entries lie above (cursorY above 0) or below
        // (cursorY below 13).
        if (idx > 0) {
            drawClippedImage(gfx, achTitleImage, cursorIndex / 2, 30, 15, 15, 120, 0);
        }
        if (idx < 13) {
            drawClippedImage(gfx, achTitleImage, cursorIndex / 2, 150, 15, 15, 135, 0);
        }
        drawClippedImage(gfx, achTitleImage, 4, 45 + sub * 15, 15, 15, 165, 0);
        int i = 0;
        while (i < 20) {
            int textY;
            if ((textY = listOffsetY + 45 + i * 15) >= 45 && textY < 150) {
                if (flags[i]) {
                    drawClippedImage(gfx, imgPanelD, 19, textY, 75, 15, 0, i * 15);
                    gfx.setClip(offsetX, offsetY, cursorIndex, menuCursorL);
                    drawText(String.valueOf(achievementScores[i]), 110, offsetY + textY + 2, 20);
                } else {
                    drawClippedImage(gfx, goalieImage, 19, textY, 75, 15, 0, i * 15);
                    gfx.setClip(offsetX, offsetY, cursorIndex, menuCursorL);
                    drawText(String.valueOf(achievementScores[i]), 110, offsetY + textY + 2, 20);
                }
                if (flags[i]) {
                    drawClippedImage(gfx, achTitleImage, 200, textY, 15, 15, 180, 0);
                }
            }
            i++;
        }
        drawClippedImage(gfx, achTitleImage, 19, 165, 60, 15, 30, 0);
        gfx.setClip(offsetX, offsetY, cursorIndex, menuCursorL);
        if (sumScores() != 0) {
            gfx.setColor(65280);
            drawText(String.valueOf(sumScores()), 110, offsetY + 45 + 120 + 5, 20);
            gfx.setColor(16777215);
        } else {
            drawText(String.valueOf(sumScores()), 110, offsetY + 45 + 120 + 5, 20);
        }
        gfx = graphics;
        int descW = desImage.getWidth();
        gfx.setClip(offsetX, offsetY, cursorIndex, menuCursorL);
        gfx.setColor(16777215);
        drawFrameRect(gfx, 187, cursorIndex - 6, 21);
        // desImage has one 15-pixel row per entry, selected by cursorRow.
        drawClippedImage(gfx, desImage, 4, 190, descW, 15, 0, cursorRow * 15);
        drawClippedImage(graphics, achTitleImage, cursorIndex - 2 - 30 + offsetX, menuCursorL - 2 - 15 + offsetY, 30, 15, 225, 0);
    }

    private static void copyKeyState() {
        // The screens read keyStates[4] as the key mask for the current call.
        GameCanvas.keyStates[4] = GameCanvas.keyStates[3];
        GameCanvas.keyStates[9] = GameCanvas.keyStates[0];
    }

    public static final void clearKeyBits() {
        GameCanvas.keyStates[2] = 0;
    }

    // Maps a device key code to its bit in the key state mask.
    private static final int keyCodeToMask(int keyCode) {
        // Three codes share bit 64, so handlers cannot tell them apart. Unknown codes give 0 and
        // leave the mask unchanged.
        switch (keyCode) {
            case -1:
                return 1;
            case -2:
                return 2;
            case -3:
                return 4;
            case -4:
                return 8;
            case -5:
                return 16;
            case -6:
                return 32;
            case -8:
                return 64;
            case -11:
                return 64;
            case -7:
                return 64;
            case 48:
                return 128;
            case 49:
                return 256;
            case 50:
                return 512;
            case 51:
                return 1024;
            case 52:
                return 2048;
            case 53:
                return 4096;
            case 54:
                return 8192;
            case 55:
                return 16384;
            case 56:
                return 32768;
            case 57:
                return 65536;
            case 35:
                return 131072;
            case 42:
                return 262144;
            default:
                return 0;
        }
    }

    public final void keyPressed(int n) {
        // clipOffset holds the bits of held keys; a press sets that key's bit.
        clipOffset |= keyCodeToMask(n);
    }

    public final void keyReleased(int n) {
        // XOR with all ones inverts the mask, so the AND clears only the released key's bit.
        clipOffset &= (keyCodeToMask(n) ^ 0xFFFFFFFF);
    }

}
