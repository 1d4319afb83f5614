public final class Actor {
    private static int scaleBase = MathUtil.scaleSquared(4096);
    private static int limitBase = MathUtil.scaleSquared(4194304);
    private static final int rangeBase = MathUtil.scale(80);
    private static final int narrowSpread = MathUtil.scale(32);
    private static final int coneThreshold = MathUtil.scale(32);
    // Fixed-point slope between the range base and the cone threshold
    private static final int speedSlope = ((coneThreshold - rangeBase) << 8) / 142;
    private static final int targetSpeedLimit = MathUtil.scale(32);
    private static final int widthBase = MathUtil.scaleWidth(32);
    private static final int SPEED_SCALE = MathUtil.scale(36);
    public int stateTimer;
    public int subState;
    public int speed;
    public int variant;
    public final int facing;
    public byte[] stats = new byte[6];
    public int cooldown;
    public int rangeCd;
    public byte burst;
    public byte aiState;
    public Actor leader;
    public String label;
    public static int nextId;
    public static int incrementMask;
    public int flags;
    public int posX;
    public int posY;
    public int aimX;
    public int aimY;
    public int velX;
    public int velY;
    public int attackMode;
    public int powerTotal;
    public int scale;
    private static int crossTotal;
    private int moveX;
    private int moveY;
    public int decay;
    private static int lapTotal;
    public Actor target;
    public byte iframes;
    public boolean alive;
    public int health;
    public static final int[] angleTable = new int[2];
    public static byte[] buffer;
    private static final byte[][] frameData = new byte[2][];
    private static final int[][] cachedTable = new int[2][];
    public static final int[][] counters = new int[2][4];
    public int armor;
    public int mana;
    private int targetX;
    private int targetY;
    private boolean blocked;
    private boolean clockwise;
    private boolean arriving;
    private static int boundTotal;
    private static boolean paused;
    public static int cameraX;
    public static int cameraY;
    public static int cameraZ;
    public static int timeScale;
    public int frame;
    public static final int[] keyDistance = new int[12];
    private static int hitBase;
    private static Actor lastUnit;
    private static boolean framesLoaded;
    private static int distBase;
    private static int aimSpan;
    private static int dirBase;
    private static int spinBase;
    private static int mode3;
    private static int mask;
    public int angle;
    public int heading;
    public int turnRate;
    private static Actor lastHero;
    private static Actor lastUnit2;
    private static int[] laneForceMasks = new int[2];
    public byte select;
    public int zoom;
    public boolean changed;
    public SpriteAnimation animator;
    private int animStep = 2;
    private static byte[] cosTable;
    private static byte[] frameData2;
    private static short[] frameOffsets;
    private static short[] trigTable;
    public int pathIndex = -1;
    public int wanderIndex = -1;
    public int targetIndex = -1;
    private int stuckTicks = -1;
    private int nextState;
    public int moveState;
    private static final int[] wanderOffsets = {1024, 0, -512, 512, 0, -1024, -512, 512};
    public static Actor active;
    public int slot;
    public static int sharedTurnRate;
    public static int waitTicks;
    public static int globalCooldown;
    public static final int[] turnOrder = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 10};
    private static final int[][] shapeTable = {{16700, 16500, 17400, 16500, 16500, 15000, 17200, 15000, 15800, 11500, 16500,
            11500, 14200, 9000, 14700, 8500}, {-650, 16500, 650, 16500, -650, 15250, 650, 15250, -650, 8022, 650, 8022}};
    private static int aimOffsetX;
    private static int aimOffsetY;
    public int index;
    private static short[][][] frameTable;
    private int pivotX;
    private int pivotY;
    private int pivotZ;
    private static int[] moodChoice = new int[2];
    private Actor link;
    private int targetX2;
    private int targetY2;
    private int mode;
    private int bestDist;
    private static int entityCount;
    private int frameIndex;
    private int framesTotal;
    private boolean isHero;
    private boolean moveBlocked;
    private int quality;
    private int qualityLimit;
    private int widthLimit;
    private int maxHealth;
    private int animCounter;
    private int animCounter2;
    private int baseScale;
    private int savedScale;
    private static final int[][] laneVectors = new int[2][4];
    private static int lapCount;
    private static final int[] lanePositions = new int[2];
    private static int frameBase;
    private static int frameCount;

    /**
     * init never touches zoom or facing, so both keep their constructor values across
     * reinitialisation.
     */
    public Actor(int facing) {
        this.facing = facing;
        zoom = 65536;
    }

    /**
     * Kinds of 11 and up fold back by a single subtraction of 11, so kind 11 gives speed 0 and
     * kind 12 gives speed 1. Kinds of 22 or more still leave speed at 11 or higher, and a negative
     * kind stays negative.
     */
    public final void init(int kindIndex) {
        if (kindIndex < 11) {
            this.speed = kindIndex;
        } else {
            this.speed = kindIndex - 11;
        }

        // Bit 0 of flags marks speed 0. init only ORs it in and never clears it, so an actor
        // reinitialised with a nonzero speed keeps the bit if an earlier init set it.
        if (this.speed == 0) {
            this.flags |= 1;
        }

        // initSprite runs before position, velocity, scale and mode are reset, so it still sees
        // this actor's previous values, or the field defaults on a fresh actor.
        initSprite();
        this.posX = 14592;
        this.posY = 10200;
        this.scale = -1;
        this.velX = 0;
        this.velY = 0;
        this.mode = 2;
    }

    /**
     * This drops every shared table and the remembered actor references. Anything reading buffer,
     * frameTable or the other tables afterwards sees null until they are reassigned.
     */
    public static final void clearAll() {
        lastUnit = null;
        lastHero = null;
        lastUnit2 = null;
        active = null;
        cosTable = null;
        frameOffsets = null;
        frameData2 = null;
        trigTable = null;
        // frameData and cachedTable are final, so their slots are nulled rather than the arrays
        // themselves.
        frameData[0] = null;
        frameData[1] = null;
        cachedTable[0] = null;
        cachedTable[1] = null;
        buffer = null;
        frameTable = null;
    }
}
