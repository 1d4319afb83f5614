/*
 * Draws the pitch under the players for GameState's camera view: mown grass bands and the white
 * lines, projected with GameState.projectCamera. GameState creates it once the match images are
 * loaded, calls updateView after each camera move and drawField before it draws the players, and
 * drops it with release. No pitch art is loaded yet, so everything is drawn with plain colours.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {

    /**
     * Line segments in world units as x0, y0, x1, y1: touch lines, goal lines, halfway line, the
     * two penalty areas and the two goal areas. The pitch is 26880 by 17408, 256 units a metre.
     */
    private static final int[] SEGMENTS = {-13440, -8704, 13440, -8704, -13440, 8704, 13440, 8704,
            -13440, -8704, -13440, 8704, 13440, -8704, 13440, 8704, 0, -8704, 0, 8704,
            -13440, -5161, -9216, -5161, -9216, -5161, -9216, 5161, -9216, 5161, -13440, 5161,
            13440, -5161, 9216, -5161, 9216, -5161, 9216, 5161, 9216, 5161, 13440, 5161,
            -13440, -2345, -12032, -2345, -12032, -2345, -12032, 2345, -12032, 2345, -13440, 2345,
            13440, -2345, 12032, -2345, 12032, -2345, 12032, 2345, 12032, 2345, 13440, 2345};
    // The centre circle is drawn as a 16-sided polygon of radius 2342 (9.15 m).
    private static final int CIRCLE_POINTS = 16;
    private static final int CIRCLE_RADIUS = 2342;
    // Grass bands 1920 wide between the goal lines, reaching past the touch lines.
    private static final int BANDS = 14;
    private static final int BAND_WIDTH = 1920;
    private static final int BAND_REACH = 9944;

    /**
     * Screen offsets from the view centre of every point: the segment ends, the circle points, the
     * penalty spots and the band corners (near then far edge of each band border). The projection
     * only shifts with the centre, so these are made once.
     */
    private static int[] offsets;
    /**
     * The same points on screen for the centre in viewX, viewY.
     */
    private static int[] points;
    private static int viewX;
    private static int viewY;

    public MenuScreen() {
        int count = SEGMENTS.length / 2 + CIRCLE_POINTS + 2 + (BANDS + 1) * 2;
        offsets = new int[count * 2];
        int pos = 0;
        for (int i = 0; i < SEGMENTS.length; i += 2) {
            GameState.projectCamera(SEGMENTS[i], SEGMENTS[i + 1], 0, false);
            offsets[pos++] = GameState.cursorX - GameState.centerX;
            offsets[pos++] = GameState.cursorY - GameState.centerY;
        }
        for (int i = 0; i < CIRCLE_POINTS; i++) {
            int angle = i * 256 / CIRCLE_POINTS;
            GameState.projectCamera(CIRCLE_RADIUS * MathUtil.cos(angle) >> 8, CIRCLE_RADIUS * MathUtil.sin(angle) >> 8,
                    0, false);
            offsets[pos++] = GameState.cursorX - GameState.centerX;
            offsets[pos++] = GameState.cursorY - GameState.centerY;
        }
        for (int side = -1; side <= 1; side += 2) {
            GameState.projectCamera(side * 10624, 0, 0, false);
            offsets[pos++] = GameState.cursorX - GameState.centerX;
            offsets[pos++] = GameState.cursorY - GameState.centerY;
        }
        for (int band = 0; band <= BANDS; band++) {
            int x = -13440 + band * BAND_WIDTH;
            GameState.projectCamera(x, -BAND_REACH, 0, false);
            offsets[pos++] = GameState.cursorX - GameState.centerX;
            offsets[pos++] = GameState.cursorY - GameState.centerY;
            GameState.projectCamera(x, BAND_REACH, 0, false);
            offsets[pos++] = GameState.cursorX - GameState.centerX;
            offsets[pos++] = GameState.cursorY - GameState.centerY;
        }
        points = new int[offsets.length];
        updateView();
    }

    /**
     * Moves the points to the current view centre.
     */
    public static final void updateView() {
        viewX = GameState.centerX;
        viewY = GameState.centerY;
        for (int i = 0; i < offsets.length; i += 2) {
            points[i] = viewX + offsets[i];
            points[i + 1] = viewY + offsets[i + 1];
        }
    }

    /**
     * Draws the grass and the lines for the current view. A replay swaps in a recorded centre
     * without calling updateView, so a changed centre moves the points first.
     */
    public static final void drawField() {
        if (viewX != GameState.centerX || viewY != GameState.centerY) {
            updateView();
        }
        Graphics g = GameCanvas.graphics;
        g.setColor(0x3C8C28);
        g.fillRect(0, 30, 240, 260);
        int band = SEGMENTS.length + (CIRCLE_POINTS + 2) * 2;
        g.setColor(0x469632);
        for (int i = 0; i < BANDS; i += 2) {
            int p = band + i * 4;
            g.fillTriangle(points[p], points[p + 1], points[p + 2], points[p + 3], points[p + 4], points[p + 5]);
            g.fillTriangle(points[p + 2], points[p + 3], points[p + 6], points[p + 7], points[p + 4], points[p + 5]);
        }
        g.setColor(0xFFFFFF);
        for (int p = 0; p < SEGMENTS.length; p += 4) {
            g.drawLine(points[p], points[p + 1], points[p + 2], points[p + 3]);
        }
        int circle = SEGMENTS.length;
        for (int i = 0; i < CIRCLE_POINTS; i++) {
            int p = circle + i * 2;
            int q = circle + (i + 1) % CIRCLE_POINTS * 2;
            g.drawLine(points[p], points[p + 1], points[q], points[q + 1]);
        }
        int spots = circle + CIRCLE_POINTS * 2;
        g.fillRect(points[spots] - 1, points[spots + 1], 2, 1);
        g.fillRect(points[spots + 2] - 1, points[spots + 3], 2, 1);
    }

    /**
     * Drops what the class holds. Without all only images would go, and none are loaded yet; with
     * all the points go too, and a new MenuScreen is needed before the next drawField.
     */
    public static final void release(boolean all) {
        if (all) {
            offsets = null;
            points = null;
        }
    }
}
