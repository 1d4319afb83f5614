import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    // Built-in font: per glyph the horizontal and vertical stroke counts, then (x, y, length) triples
    private static byte[][] glyphs;
    // Strings as sequences of glyph indices; 0 is a line break
    private static short[][] strings;
    // Two text buffers composed at runtime, with their current lengths
    private static short[][] textBuffers = new short[2][60];
    private static int[] textLengths = new int[2];
    private static byte characterLibState;
    // Draw glyph strokes with drawLine instead of fillRect
    private static boolean useDrawLine = true;
    private static boolean enabledFlag = false;
    private static boolean activeFlag = false;
    private static int characterCount = 80;
    private static byte[][] characterGlyphs;
    private static short[][] characterStrings;
    private static int screenWidth;
    private static int screenHeight;
    private static int offsetX;
    private static int offsetY;
    private static int splashFrame = 0;
    private static int splashTick = 0;
    private static int splashStep = 0;
    private static Image titleImage;
    private static Image gradeImage;
    private static Image soundAskImage;
    private static Image backgroundImage;
    private static Image[] logoImages;
    private static Image transImage1 = null;
    private static Image transImage2 = null;
    /**
     * Horizontal centres of the three logo columns, relative to offsetX.
     */
    private static int[] menuX = {35, 88, 140};
    private static int[] logoOffsets = {18, 15, -2, 0};
    private static int[][] logoLayout;
    private static Player player;
    public static Graphics screenGraphics;
    // Seven values per region; entries 5 and 6 are the clip top and height
    private static int[] clipRegions;
    private static int splashState;
    public static int menuChoice;
    public static int soundChoice;

    private static void drawStringAt(int index, int x, int y) {
        int dx = 0;
        int dy = 0;
        try {
            int length = strings[index].length;
            for (int i = 0; i < length; i++) {
                if (strings[index][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    drawGlyph(strings[index][i], x + dx, y + dy);
                    // Glyph indices below 72 advance 6 pixels and all others advance 12. Measuring
                    // and drawing must use the same split or alignment drifts.
                    if (strings[index][i] < 72) {
                        dx += 6;
                    } else {
                        dx += 12;
                    }
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chDrawStringIndex ").append(t.toString()).toString());
            return;
        }
    }

    public static void drawString(int index, int x, int y, int anchor, int region, int color) {
        screenGraphics.setColor(color);
        int clipY;
        int clipHeight;
        // Region -1 means the whole 240x320 screen. Otherwise the clip band comes from that
        // region's seventh-sized slot.
        if (region == -1) {
            clipY = 0;
            clipHeight = 320;
        } else {
            int base = region * 7;
            clipY = clipRegions[base + 5];
            clipHeight = clipRegions[base + 6];
        }
        screenGraphics.setClip(0, clipY, 240, clipHeight);
        int lines = 0;
        int length = strings[index].length;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                lines++;
            } else if (strings[index][i] < 72) {
                width += 6;
            } else {
                width += 12;
            }
        }
        lines++;
        // Anchor bits follow Graphics: 0x42 is VCENTER or BASELINE and lifts by half the block
        // height, 0x20 is BOTTOM and lifts by the full height. Example: 3 lines gives 39 pixels,
        // so VCENTER lifts y by 19.
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        // Bit 1 is HCENTER and bit 8 is RIGHT. A multi-line string is aligned by its widest line;
        // a single line uses the summed advances.
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= stringWidth(index) >> 1;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= stringWidth(index);
            } else {
                x -= width;
            }
        }
        drawStringAt(index, x, y);
        // The clip is restored to the full screen, not to whatever clip was set before this call.
        screenGraphics.setClip(0, 0, 240, 320);
    }

    public static void drawBuffer(int buffer, int x, int y, int anchor, int color) {
        int lines = 0;
        int length = textLengths[buffer];
        int dx = 0;
        int dy = 0;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                lines++;
            } else if (textBuffers[buffer][i] < 72) {
                width += 6;
            } else {
                width += 12;
            }
        }
        lines++;
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= bufferWidth(buffer) >> 1;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= bufferWidth(buffer);
            } else {
                x -= width;
            }
        }
        // Unlike drawString, this sets no clip and uses whatever clip is current.
        screenGraphics.setColor(color);
        try {
            for (int i = 0; i < length; i++) {
                if (textBuffers[buffer][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    drawGlyph(textBuffers[buffer][i], x + dx, y + dy);
                    if (textBuffers[buffer][i] < 72) {
                        dx += 6;
                    } else {
                        dx += 12;
                    }
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chPurposeStringIndexDraw ").append(t.toString())
                    .toString());
            return;
        }
    }

    public static void appendString(int buffer, int index) {
        int length = strings[index].length;
        for (int i = 0; i < length; i++) {
            // Buffers hold 60 glyphs. Appending past that throws ArrayIndexOutOfBoundsException,
            // and textLengths is not updated for that call.
            textBuffers[buffer][textLengths[buffer] + i] = strings[index][i];
        }
        textLengths[buffer] += length;
    }

    public static void appendChar(int buffer, int value) {
        textBuffers[buffer][textLengths[buffer]] = (short) value;
        textLengths[buffer]++;
    }

    // Digits map to glyphs starting at 3; always writes to buffer 0
    public static void appendDigits(int buffer, String digits) {
        int length = digits.length();
        for (int i = 0; i < length; i++) {
            // '0' maps to glyph 3. Example: "42" appends glyphs 7 and 5. Only digits give indices
            // in the digit range, and the buffer argument is ignored.
            short glyph = (short) (3 + digits.charAt(i) - 48);
            textBuffers[0][textLengths[0] + i] = glyph;
        }
        textLengths[0] += length;
    }

    // Upper-case letters map to glyphs starting at 46; always writes to buffer 0
    private static void appendLetters(int buffer, String letters) {
        int length = letters.length();
        for (int i = 0; i < length; i++) {
            // 'A' maps to 46 and 'Z' to 71. All are below 72, so letters measure as 6-pixel
            // glyphs.
            short glyph = (short) (46 + letters.charAt(i) - 65);
            textBuffers[0][textLengths[0] + i] = glyph;
        }
        textLengths[0] += length;
    }

    private static void removeChar(int buffer, int position) {
        // Shifts the later glyphs left over the removed one. position must lie within 0..length-1.
        for (; position < textLengths[buffer] - 1; position++) {
            textBuffers[buffer][position] = textBuffers[buffer][position + 1];
        }
        textLengths[buffer]--;
    }

    private static void insertDigits(int buffer, int position, String digits) {
        int length = digits.length();
        // Each digit shifts the tail of buffer 0 right by one before it is written. Digits
        // therefore keep their order: inserting "12" at 2 into a 5-glyph buffer gives length 7.
        for (int i = 0; i < length; i++) {
            short glyph = (short) (3 + digits.charAt(i) - 48);
            int target = position + i;
            for (int j = textLengths[0]; j > target; j--) {
                textBuffers[0][j] = textBuffers[0][j - 1];
            }
            textBuffers[0][target] = glyph;
            textLengths[0]++;
        }
    }

    private static void appendStringPart(int buffer, int index, int mode, int count) {
        int total = count;
        // count must not exceed the source string length. Only its first count glyphs are copied.
        for (int i = 0; i < total; i++) {
            textBuffers[buffer][textLengths[buffer] + i] = strings[index][i];
        }
        textLengths[buffer] += total;
    }

    public static void clearBuffer(int buffer) {
        textLengths[buffer] = 0;
    }

    // Position of the n-th glyph 13 in a string, or 0 if there is none
    private static int findNthMarker(int index, int n) {
        int found = 0;
        for (int i = 0; i < strings[index].length; i++) {
            // n counts from 1, so n = 0 never matches. A marker at position 0 also returns 0, the
            // same as when no marker is found.
            if (strings[index][i] == 13 && ++found == n) {
                return i;
            }
        }
        return 0;
    }

    private static void drawGlyph(int glyph, int x, int y) {
        byte horizontal = glyphs[glyph][0];
        byte vertical = glyphs[glyph][1];
        // Glyph layout: [horizontal count, vertical count, horizontal (x, y, length) triples, then
        // vertical triples]. Vertical triples start at 2 + horizontal * 3.
        for (int i = 0; i < horizontal; i++) {
            int lineX = glyphs[glyph][2 + i * 3] + x;
            int lineY = glyphs[glyph][2 + i * 3 + 1] + y;
            byte lineLength = glyphs[glyph][2 + i * 3 + 2];
            if (useDrawLine) {
                // drawLine includes both end points, hence length - 1. It covers the same length
                // pixels as the fillRect branch.
                screenGraphics.drawLine(lineX, lineY, lineX + lineLength - 1, lineY);
            } else {
                screenGraphics.fillRect(lineX, lineY, lineLength, 1);
            }
        }
        for (int i = 0; i < vertical; i++) {
            int lineX = glyphs[glyph][2 + horizontal * 3 + i * 3] + x;
            int lineY = glyphs[glyph][2 + horizontal * 3 + i * 3 + 1] + y;
            byte lineLength = glyphs[glyph][2 + horizontal * 3 + i * 3 + 2];
            if (useDrawLine) {
                screenGraphics.drawLine(lineX, lineY, lineX, lineY + lineLength - 1);
            } else {
                screenGraphics.fillRect(lineX, lineY, 1, lineLength);
            }
        }
    }

    private static int stringHeight(int index) {
        int length = strings[index].length;
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                lines++;
            }
        }
        // Example: 2 lines give 2 * 13 - 2 = 24 pixels.
        return lines * 13 - 2;
    }

    private static int bufferHeight(int buffer) {
        int length = textLengths[buffer];
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                lines++;
            }
        }
        return lines * 13 - 2;
    }

    // Width of the widest line of a string
    private static int stringWidth(int index) {
        int length = strings[index].length;
        int maxWidth = 0;
        // The first line starts at 1 and later lines at 0, so the first line measures one pixel
        // wider than its glyphs.
        int lineWidth = 1;
        for (int i = 0; i < length; i++) {
            if (strings[index][i] == 0) {
                if (maxWidth < lineWidth) {
                    maxWidth = lineWidth;
                }
                lineWidth = 0;
            } else if (strings[index][i] < 72) {
                lineWidth += 6;
            } else {
                lineWidth += 12;
            }
        }
        if (maxWidth < lineWidth) {
            maxWidth = lineWidth;
        }
        return maxWidth;
    }

    private static int bufferWidth(int buffer) {
        int length = textLengths[buffer];
        int maxWidth = 0;
        int lineWidth = 1;
        for (int i = 0; i < length; i++) {
            if (textBuffers[buffer][i] == 0) {
                if (maxWidth < lineWidth) {
                    maxWidth = lineWidth;
                }
                lineWidth = 0;
            } else if (textBuffers[buffer][i] < 72) {
                lineWidth += 6;
            } else {
                lineWidth += 12;
            }
        }
        if (maxWidth < lineWidth) {
            maxWidth = lineWidth;
        }
        return maxWidth;
    }

    private static void drawImageRows(Graphics graphics, Image image, int x, int y, int height) {
        // Draws the image at every second row. An odd height drops the last row: height 7 gives
        // draws at y, y+2 and y+4. Anchor 20 is TOP|LEFT.
        for (int i = 0; i < height / 2; i++) {
            graphics.drawImage(image, x, y + (i << 1), 20);
        }
    }

    private static void drawImageClipped(Graphics graphics, Image image, int x, int y, int width, int height,
            int scroll) {
        graphics.setClip(x, y, width, height);
        // Shifting the image up by scroll inside the clip shows the window starting scroll pixels
        // down the image.
        graphics.drawImage(image, x, y - scroll, 20);
        // Resets to the full screen, as drawString does, rather than to the caller's clip.
        graphics.setClip(0, 0, 240, 320);
    }

    private static void loadCharacterLib(String path) {
        InputStream stream = null;
        int loaded = 0;
        characterLibState = 0;
        try {
            stream = GameMain.instance.getClass().getResourceAsStream(path);
            characterGlyphs = new byte[characterCount][];
            for (int i = 0; i < characterCount; i++) {
                // Each stroke count is stored in two bytes and combined as first * 16 + second.
                // Example: 1 and 3 give 19.
                int horizontal = (readByte(stream) << 4) + readByte(stream);
                int vertical = (readByte(stream) << 4) + readByte(stream);
                characterGlyphs[i] = new byte[2 + 3 * (horizontal + vertical)];
                characterGlyphs[i][0] = (byte) horizontal;
                characterGlyphs[i][1] = (byte) vertical;
                for (int j = 0; j < horizontal; j++) {
                    characterGlyphs[i][2 + j * 3] = readByte(stream);
                    characterGlyphs[i][2 + j * 3 + 1] = readByte(stream);
                    characterGlyphs[i][2 + j * 3 + 2] = readByte(stream);
                }
                for (int j = 0; j < vertical; j++) {
                    characterGlyphs[i][2 + horizontal * 3 + j * 3] = readByte(stream);
                    characterGlyphs[i][2 + horizontal * 3 + j * 3 + 1] = readByte(stream);
                    characterGlyphs[i][2 + horizontal * 3 + j * 3 + 2] = readByte(stream);
                }
                loaded++;
            }
            new StringBuffer().append("gp characterLib.bin loading over....totalNum is :").append(loaded).toString();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in chCharacterLibLoad ").append(e.toString())
                    .toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("characterLib.bin loading over....")
                        .append(e.toString()).toString());
            }
        }
    }

    private static void loadStringIndex(String path) {
        InputStream stream = null;
        DataInputStream data = null;
        try {
            stream = GameMain.instance.getClass().getResourceAsStream(path);
            data = new DataInputStream(stream);
            // Format: a big-endian short count, then for each string a short length followed by
            // that many short glyph indices.
            short count = data.readShort();
            characterStrings = new short[count][];
            for (int i = 0; i < count; i++) {
                short length = data.readShort();
                characterStrings[i] = new short[length];
                for (int j = 0; j < length; j++) {
                    characterStrings[i][j] = data.readShort();
                }
            }
            new StringBuffer().append(path).append(" gp load String Index Over....").toString();
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("gp error in gpCharacterLibLoad").append(t.toString())
                    .toString());
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (data != null) {
                    data.close();
                }
            } catch (Throwable t) {
                System.out.println(new StringBuffer().append("error in close").append(t.toString()).toString());
            }
        }
    }

    // Indices of 1000 and above refer to the same string as index - 1000
    private static void drawCharacterString(int index, int x, int y, int anchor, int color) {
        // Indices 1000 and above are folded back before any array access. Indices below 1000 must
        // already be in range.
        if (index >= 1000) {
            index -= 1000;
        }
        screenGraphics.setColor(color);
        int lines = 0;
        int length = characterStrings[index].length;
        int width = 0;
        for (int i = 0; i < length; i++) {
            if (characterStrings[index][i] == 0) {
                lines++;
            } else {
                width += 12;
            }
        }
        lines++;
        if ((anchor & 0x42) != 0) {
            y -= lines * 13 >> 1;
        } else if ((anchor & 0x20) != 0) {
            y -= lines * 13;
        }
        // Multi-line strings are not measured: they are always treated as 198 pixels wide, so
        // centring moves x by 99 and right alignment by 198.
        if ((anchor & 1) != 0) {
            if (lines > 1) {
                x -= 99;
            } else {
                x -= width >> 1;
            }
        } else if ((anchor & 8) != 0) {
            if (lines > 1) {
                x -= 198;
            } else {
                x -= width;
            }
        }
        int dx = 0;
        int dy = 0;
        try {
            for (int i = 0; i < length; i++) {
                if (characterStrings[index][i] == 0) {
                    dy += 13;
                    dx = 0;
                } else {
                    short glyph = characterStrings[index][i];
                    int glyphY = y + dy;
                    int glyphX = x + dx;
                    byte horizontal = characterGlyphs[glyph][0];
                    byte vertical = characterGlyphs[glyph][1];
                    for (int j = 0; j < horizontal; j++) {
                        int lineX = characterGlyphs[glyph][2 + j * 3] + glyphX;
                        int lineY = characterGlyphs[glyph][2 + j * 3 + 1] + glyphY;
                        byte lineLength = characterGlyphs[glyph][2 + j * 3 + 2];
                        if (useDrawLine) {
                            screenGraphics.drawLine(lineX, lineY, lineX + lineLength - 1, lineY);
                        } else {
                            screenGraphics.fillRect(lineX, lineY, lineLength, 1);
                        }
                    }
                    for (int j = 0; j < vertical; j++) {
                        int lineX = characterGlyphs[glyph][2 + horizontal * 3 + j * 3] + glyphX;
                        int lineY = characterGlyphs[glyph][2 + horizontal * 3 + j * 3 + 1] + glyphY;
                        byte lineLength = characterGlyphs[glyph][2 + horizontal * 3 + j * 3 + 2];
                        if (useDrawLine) {
                            screenGraphics.drawLine(lineX, lineY, lineX, lineY + lineLength - 1);
                        } else {
                            screenGraphics.fillRect(lineX, lineY, 1, lineLength);
                        }
                    }
                    // Every glyph from this library advances 12 pixels, whatever its index.
                    dx += 12;
                }
            }
            return;
        } catch (Throwable t) {
            System.out.println(new StringBuffer().append("err in chDrawStringIndex ").append(t.toString()).toString());
            return;
        }
    }

    private static int characterStringHeight(int index) {
        if (index >= 1000) {
            index -= 1000;
        }
        int length = characterStrings[index].length;
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (characterStrings[index][i] == 0) {
                lines++;
            }
        }
        // Unlike stringHeight, this keeps the full 13 pixels for the last line.
        return lines * 13;
    }

    // Each layout row holds (logo, offset) pairs for three columns; -1 leaves the column empty
    private static void drawLogo(Graphics graphics, int frame) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Every frame clears the full screen to black before drawing the background, so no earlier
        // frame shows through.
        graphics.drawImage(backgroundImage, offsetX, offsetY, 20);
        for (int i = 0; i < 3; i++) {
            if (logoLayout[frame][i << 1] != -1) {
                int columnX = menuX[i];
                // Logos 3 and 4 are pinned to the first and last columns, whatever column they are
                // listed in.
                if (logoLayout[frame][i << 1] == 3) {
                    columnX = menuX[0];
                } else if (logoLayout[frame][i << 1] == 4) {
                    columnX = menuX[2];
                }
                if (logoLayout[frame][i << 1] == 5) {
                    // Moves the transition images one pixel left in columns 1 and 2 only.
                    int[] shift = {0, -1, -1};
                    // Logo 5 picks its image by matching the offset against logoOffsets[0..2] (18,
                    // 15, -2). Any other offset draws nothing for that column.
                    if (logoLayout[frame][(i << 1) + 1] == logoOffsets[0]) {
                        graphics.drawImage(transImage1, columnX + shift[i] + offsetX, 73 + offsetY, 17);
                    } else if (logoLayout[frame][(i << 1) + 1] == logoOffsets[1]) {
                        graphics.drawImage(logoImages[logoLayout[frame][i << 1]], columnX + offsetX, 100 + offsetY, 3);
                    } else if (logoLayout[frame][(i << 1) + 1] == logoOffsets[2]) {
                        graphics.drawImage(transImage2, columnX + shift[i] + offsetX, 72 + offsetY, 17);
                    }
                } else {
                    graphics.drawImage(logoImages[logoLayout[frame][i << 1]], columnX + offsetX,
                            logoLayout[frame][(i << 1) + 1] + 100 + offsetY, 3);
                }
            }
        }
    }

    private static void delay(int millis) {
        try {
            Thread.sleep(millis);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in delay").append(e.toString()).toString());
            return;
        }
    }

    private static void clear() {
        titleImage = null;
        soundAskImage = null;
        gradeImage = null;
        logoLayout = null;
        backgroundImage = null;
        if (logoImages != null) {
            for (int i = 0; i < logoImages.length; i++) {
                logoImages[i] = null;
            }
            logoImages = null;
        }
        transImage1 = null;
        transImage2 = null;
        try {
            if (player != null) {
                // 400 is Player.STARTED. A started player is stopped and deallocated before it is
                // closed.
                if (player.getState() == 400) {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;
                } else {
                    player.close();
                    player = null;
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_clear: ").append(e.toString()).toString());
        }
        // Runs after every image and player reference has been dropped, so their memory can be
        // reclaimed.
        System.gc();
    }

    private static void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_URL: ").append(e.toString()).toString());
            return;
        }
    }

    private static void forceExit(MIDlet midlet) {
        try {
            midlet.notifyDestroyed();
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("error in gplus_GameOverInForce: ").append(e.toString())
                    .toString());
            return;
        }
    }

    private static final void init() {
        splashState = 0;
        menuChoice = -1;
        soundChoice = -1;
        try {
            titleImage = Image.createImage("/gplus_gameTitle.png");
            gradeImage = Image.createImage("/gplus_gameGrade.png");
            soundAskImage = Image.createImage("/gplus_soundAsk.png");
            logoImages = new Image[6];
            backgroundImage = Image.createImage("/gplus_bg.png");
            for (int i = 0; i < 6; i++) {
                logoImages[i] = Image.createImage(new StringBuffer().append("/gplus_logo").append(i).append(".png")
                        .toString());
            }
            transImage1 = Image.createImage("/gplus_trans1.png");
            transImage2 = Image.createImage("/gplus_trans2.png");
            splashFrame = 0;
            splashStep = 0;
            splashTick = 0;
            // Sound failures are caught here, so the splash images still count as loaded and the
            // screen setup below still runs.
            try {
                player = Manager.createPlayer(GameMain.instance.getClass().getResourceAsStream("/sound1.mid"),
                        "audio/midi");
                player.realize();
                VolumeControl control;
                if ((control = (VolumeControl) player.getControl("VolumeControl")) != null) {
                    // Level on the 0-100 VolumeControl scale. Devices without the control skip
                    // this.
                    control.setLevel(60);
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("error in gplus_initSound: ").append(e.toString())
                        .toString());
            }
            screenWidth = 240;
            screenHeight = 320;
            // Centres the 176x208 layout area on the 240x320 screen: offsetX = (240 - 176) / 2 =
            // 32, offsetY = (320 - 208) / 2 = 56. If any image above fails to load, these stay at
            // their old values and no player is created.
            offsetX = (screenWidth - 176) / 2;
            offsetY = (screenHeight - 208) / 2;
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("there is a error when init.........").append(e.toString())
                    .toString());
            return;
        }
    }
}
