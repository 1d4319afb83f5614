import java.util.Random;

/**
 * Integer fixed-point helpers: angles run 256 to a turn, sin and cos give 256 for 1.0, lengths and
 * roots are whole numbers, and random numbers come from one seedable generator.
 */
public final class MathUtil {
    // sine of 0..256 angle steps, 256 for 1.0; a quarter turn is 64 steps
    private static final int[] sinTable = new int[257];
    private static final Random rng = new Random();

    static {
        for (int i = 0; i <= 256; i++) {
            MathUtil.sinTable[i] = (int) Math.floor(Math.sin(i * Math.PI / 128.0) * 256.0 + 0.5);
        }
    }

    private MathUtil() {
    }

    /** The MIDlet asks for mode 2 at start; every function here works the same in any mode. */
    public static final void setMode(final int mode) {
    }

    public static final int sin(final int angle) {
        return MathUtil.sinTable[angle & 0xFF];
    }

    public static final int cos(final int angle) {
        return MathUtil.sinTable[(angle + 64) & 0xFF];
    }

    /** Angle 0..255 of the vector (x, y), x first, so that cos goes with x and sin with y; 0 for (0, 0). */
    public static final int atan2(final int x, final int y) {
        final int ax = MathUtil.abs(x);
        final int ay = MathUtil.abs(y);
        if ((ax | ay) == 0) {
            return 0;
        }
        // largest step of the first quarter whose tangent stays at or below ay / ax
        int lo = 0;
        int hi = 64;
        while (lo < hi) {
            final int mid = (lo + hi + 1) >> 1;
            if ((long) MathUtil.sinTable[mid] * ax <= (long) MathUtil.sinTable[mid + 64 & 0xFF] * ay) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        // the nearer of the two steps around the exact angle
        if (lo < 64 && (long) ay * (MathUtil.sinTable[lo + 64] + MathUtil.sinTable[lo + 65])
                > (long) ax * (MathUtil.sinTable[lo] + MathUtil.sinTable[lo + 1])) {
            lo++;
        }
        int angle = (x < 0) ? 128 - lo : lo;
        if (y < 0) {
            angle = 256 - angle;
        }
        return angle & 0xFF;
    }

    /** Angle -64..64 whose sine, 256 for 1.0, is nearest to the given one. */
    public static final int asin(final int sine) {
        final int s = MathUtil.min(MathUtil.abs(sine), 256);
        int angle = 0;
        while (angle < 64 && MathUtil.sinTable[angle + 1] + MathUtil.sinTable[angle] <= s << 1) {
            angle++;
        }
        return (sine < 0) ? -angle : angle;
    }

    /** Whole square root, rounded down; 0 for a negative number. */
    public static final int sqrt(final int n) {
        return (int) MathUtil.sqrtLong(n);
    }

    public static final long sqrtLong(final long n) {
        if (n <= 0L) {
            return 0L;
        }
        long root = (long) Math.sqrt((double) n);
        while (root * root > n) {
            root--;
        }
        while ((root + 1) * (root + 1) <= n) {
            root++;
        }
        return root;
    }

    /** Length of the vector (x, y). */
    public static final int distance(final int x, final int y) {
        return (int) MathUtil.sqrtLong((long) x * x + (long) y * y);
    }

    /** Length of the vector (x, y, z). */
    public static final int length3(final int x, final int y, final int z) {
        return (int) MathUtil.sqrtLong((long) x * x + (long) y * y + (long) z * z);
    }

    public static final int abs(final int n) {
        return (n < 0) ? -n : n;
    }

    public static final int min(final int a, final int b) {
        return (a < b) ? a : b;
    }

    public static final int max(final int a, final int b) {
        return (a > b) ? a : b;
    }

    public static final void setSeed(final long seed) {
        MathUtil.rng.setSeed(seed);
    }

    /**
     * Random number in [0, n): the remainder of a non-negative number, so a negative bound (the
     * screen fade asks for some) gives a number in [0, -n) too.
     */
    public static final int random(final int n) {
        return (MathUtil.rng.nextInt() & 0x7FFFFFFF) % n;
    }

    /** Random number in [low, high). */
    public static final int random(final int low, final int high) {
        return low + MathUtil.random(high - low);
    }

    // which side of the line through A and B the point P lies on: the sign of the cross product
    private static final int side(final int ax, final int ay, final int bx, final int by, final int px, final int py) {
        final long cross = (long) (bx - ax) * (py - ay) - (long) (by - ay) * (px - ax);
        return (cross > 0L) ? 1 : ((cross < 0L) ? -1 : 0);
    }

    /** True when segment AB and segment PQ cross or touch. */
    public static final boolean segmentsCross(final int ax, final int ay, final int bx, final int by, final int px,
            final int py, final int qx, final int qy) {
        final int p = MathUtil.side(ax, ay, bx, by, px, py);
        final int q = MathUtil.side(ax, ay, bx, by, qx, qy);
        final int a = MathUtil.side(px, py, qx, qy, ax, ay);
        final int b = MathUtil.side(px, py, qx, qy, bx, by);
        if (p == 0 && q == 0) {
            // on one line: they meet when their spans overlap
            return MathUtil.max(MathUtil.min(ax, bx), MathUtil.min(px, qx)) <= MathUtil.min(MathUtil.max(ax, bx), MathUtil.max(px, qx))
                && MathUtil.max(MathUtil.min(ay, by), MathUtil.min(py, qy)) <= MathUtil.min(MathUtil.max(ay, by), MathUtil.max(py, qy));
        }
        return p * q <= 0 && a * b <= 0;
    }

    /** True when the ray from O along the direction D meets segment AB. */
    public static final boolean rayCrosses(final int ax, final int ay, final int bx, final int by, final int ox,
            final int oy, final int dx, final int dy) {
        final long denom = (long) dx * (by - ay) - (long) dy * (bx - ax);
        if (denom == 0L) {
            return false;
        }
        // O + t*D = A + u*(B - A), solved for t >= 0 and 0 <= u <= 1
        final long t = (long) (ax - ox) * (by - ay) - (long) (ay - oy) * (bx - ax);
        final long u = (long) (ax - ox) * dy - (long) (ay - oy) * dx;
        if (denom > 0L) {
            return t >= 0L && u >= 0L && u <= denom;
        }
        return t <= 0L && u <= 0L && u >= denom;
    }

    /** True when segment AB meets the whole line through O along the direction D, on either side of O. */
    public static final boolean intersects(final int ax, final int ay, final int bx, final int by, final int ox,
            final int oy, final int dx, final int dy) {
        return MathUtil.side(ox, oy, ox + dx, oy + dy, ax, ay) * MathUtil.side(ox, oy, ox + dx, oy + dy, bx, by) <= 0;
    }

    /** The point where line AB meets line PQ, as {x, y}; A when they are parallel. */
    public static final int[] intersection(final int ax, final int ay, final int bx, final int by, final int px,
            final int py, final int qx, final int qy) {
        final long denom = (long) (bx - ax) * (qy - py) - (long) (by - ay) * (qx - px);
        if (denom == 0L) {
            return new int[] { ax, ay };
        }
        final long t = (long) (px - ax) * (qy - py) - (long) (py - ay) * (qx - px);
        return new int[] { ax + (int) ((bx - ax) * t / denom), ay + (int) ((by - ay) * t / denom) };
    }

    /** True when segment PQ passes within r of the point C. */
    public static final boolean passesNear(final int cx, final int cy, final int px, final int py, final int qx,
            final int qy, final int r) {
        return MathUtil.segmentHitsSphere(px, py, 0, qx, qy, 0, cx, cy, 0, r);
    }

    /** True when segment AB passes within r of the point C. */
    public static final boolean segmentHitsSphere(final int ax, final int ay, final int az, final int bx, final int by,
            final int bz, final int cx, final int cy, final int cz, final int r) {
        final long dx = bx - ax;
        final long dy = by - ay;
        final long dz = bz - az;
        final long lengthSquared = dx * dx + dy * dy + dz * dz;
        long t = (cx - ax) * dx + (cy - ay) * dy + (long) (cz - az) * dz;
        t = (t < 0L) ? 0L : ((t > lengthSquared) ? lengthSquared : t);
        // nearest point of the segment, A + t/lengthSquared * (B - A)
        final long nx = ax + ((lengthSquared == 0L) ? 0L : dx * t / lengthSquared) - cx;
        final long ny = ay + ((lengthSquared == 0L) ? 0L : dy * t / lengthSquared) - cy;
        final long nz = az + ((lengthSquared == 0L) ? 0L : dz * t / lengthSquared) - cz;
        return nx * nx + ny * ny + nz * nz <= (long) r * r;
    }
}
