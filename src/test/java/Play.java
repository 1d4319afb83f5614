import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** Moves through the game's menus by keys, as a player does, and notes the states it passes. */
final class Play {
    /** GameState's play states: kick-off, open play, a stop. */
    static final int KICK_OFF = 1, PLAY = 2, STOP = 3;

    final Phone phone;
    final List<Integer> states = new ArrayList<Integer>();
    /** The goals of each side in the matches played, as the match stopped for them. */
    final int[] goals = new int[2];
    /** The fixtures (home, away pairs) of the rounds won by results. */
    final List<byte[]> fixtures = new ArrayList<byte[]>();
    private int frame;
    private int playState = -1;

    /**
     * A started phone at the main menu (3), music off, its random numbers seeded, so that every run
     * draws the same teams and plays the same matches.
     */
    Play(Phone phone) throws Exception {
        this.phone = phone;
        phone.start();
        until(83);
        while (phone.getInt("GameCanvas", "animationTimer") != 2) {
            phone.frame();
        }
        phone.press(Phone.SOFT_RIGHT);
        until(0);
        phone.press(Phone.FIRE);
        until(3);
        states.clear();
        seed(2);
    }

    int state() throws Exception {
        final int now = phone.getInt("GameCanvas", "screenId");
        if (states.isEmpty() || states.get(states.size() - 1) != now) {
            states.add(now);
        }
        return now;
    }

    /** Runs frames until the game is in the state; the test's timeout bounds the wait. */
    void until(int state) throws Exception {
        while (state() != state) {
            phone.frame();
        }
    }

    /** Moves the cursor down to the item of the current menu and confirms it. */
    void pick(int item) throws Exception {
        final short[] layout = (short[]) phone.get("GameCanvas", "currentLayout");
        int index = 0;
        while (layout[index] != item) {
            index++;
        }
        while (phone.getInt("GameCanvas", "cursorPos") != index) {
            phone.press(Phone.DOWN);
        }
        fire();
    }

    /** Confirms, and lets the next screen come up. */
    void fire() throws Exception {
        phone.press(Phone.FIRE);
        phone.frames(2);
        state();
    }

    /** Confirms until the game is in one of the states, and returns it. */
    int fireUntil(int... stops) throws Exception {
        for (;;) {
            final int now = state();
            for (int stop : stops) {
                if (now == stop) {
                    return now;
                }
            }
            fire();
        }
    }

    /** Makes the next match the same on every run: the random numbers and the frame count start anew. */
    void seed(long seed) throws Exception {
        phone.callStatic("MathUtil", "setSeed", seed);
        phone.set("GameCanvas", "frameTick", 0);
    }

    /** Plays the match that the pre-match menu (42) starts, by keys, to its result (47). */
    void playMatch() throws Exception {
        seed(8);
        pick(19);
        playUntil(47);
        states.clear();
    }

    /**
     * Plays the running match by keys, as a player does, until the game shows the screen, or for a
     * play state of GameState (up to 16) until the match is in it: the opening and the replays are
     * skipped by the soft key, a pause is resumed and half-time goes on; every tenth frame the
     * user's side runs right or shoots, a keeper of the user's side that holds the ball kicks it
     * out, and in a shoot-out the user's taker shoots. The goals are counted as the match stops
     * for them.
     */
    void playUntil(int stop) throws Exception {
        for (;;) {
            final int screen = state();
            final int now = phone.getInt("GameState", "currentState");
            if (now != playState && now == STOP) {
                final int flags = phone.getInt("GameState", "flags2");
                if ((flags & 8) != 0) {
                    goals[0]++;
                } else if ((flags & 4) != 0) {
                    goals[1]++;
                }
            }
            playState = now;
            if (stop <= 16 ? screen == 60 && now == stop : screen == stop) {
                return;
            }
            if (screen == 61 || screen == 60 && now == 0) {
                phone.press(Phone.SOFT_RIGHT);
            } else if (screen == 59) {
                // a frame slower than 1.5 s counts as a suspension, which pauses the match
                pick(61);
            } else if (screen == 46) {
                fire();
            } else if (screen == 60 && ++frame % 10 == 0) {
                final Object holder = phone.get("ShipPhysics", "holder");
                final boolean keeper = holder != null && (((Integer) phone.get(holder, "flags")) & 1) != 0
                        && phone.get(holder, "side").equals(phone.get("GameCanvas", "playerIndex"));
                if (now == 15) {
                    // a shoot-out kick: the user's taker shoots with the 0 key and the fire key
                    phone.press(48);
                    phone.press(Phone.FIRE);
                } else {
                    phone.press(frame % 30 == 0 || keeper ? Phone.FIRE : Phone.RIGHT);
                }
            } else {
                phone.frame();
            }
        }
    }

    /**
     * The user's side scores in open play: the shot of its player 9 rolls over the goal line that
     * the side attacks (side 0 the right one), between the posts, and the match stops for the goal.
     */
    void score() throws Exception {
        final int side = phone.getInt("GameCanvas", "playerIndex");
        playUntil(PLAY);
        kick(13300 - side * 26600, 600, 300 - side * 600, 0, ((Object[]) phone.get("GameState", "sprites"))[side * 11 + 9]);
        playUntil(STOP);
    }

    /** The ball on the ground at x, y, moving by vx, vy a frame, last played and kicked by the unit. */
    void kick(int x, int y, int vx, int vy, Object unit) throws Exception {
        phone.set("ShipPhysics", "holder", null);
        phone.set("ShipPhysics", "posX", x);
        phone.set("ShipPhysics", "posY", y);
        phone.set("ShipPhysics", "posZ", 36);
        phone.set("ShipPhysics", "velX", vx);
        phone.set("ShipPhysics", "velY", vy);
        phone.set("ShipPhysics", "velZ", 0);
        phone.set("GameState", "activeUnit", unit);
        phone.set("GameState", "kicker", unit);
    }

    /**
     * A match not played but given by its result, as the match leaves it at the final whistle
     * (goals per side, the winning side in bit 0 of flags, no scorers listed), then
     * its change to the result screen.
     */
    void matchEnds(int userGoals, int cpuGoals) throws Exception {
        final int side = phone.getInt("GameCanvas", "playerIndex");
        final int[] scores = (int[]) phone.get("GameState", "scores");
        scores[side] = userGoals;
        scores[1 - side] = cpuGoals;
        phone.set("GameState", "flags", userGoals > cpuGoals ? side : 1 - side);
        final Object cards = phone.get("GameCanvas", "players");
        phone.set("GameState", "scorers", Array.newInstance(cards.getClass().getComponentType(), 8));
        phone.callStatic("GameCanvas", "changeState", 47);
        until(47);
        states.clear();
    }

    /** The user's goals and the other side's in the match just played. */
    int[] result() throws Exception {
        final int side = phone.getInt("GameCanvas", "playerIndex");
        final int[] scores = (int[]) phone.get("GameState", "scores");
        return new int[] { scores[side], scores[1 - side] };
    }

    /**
     * At a league round's end, every team of the table (7 entries a team) has played once: the CPU
     * matches were computed too. The user's row counts the result: points, goals for and against.
     */
    void roundTable(int teams, int[] result) throws Exception {
        final short[] table = (short[]) phone.get("GameCanvas", "entries");
        for (int team = 0; team < teams; team++) {
            assertEquals(1, table[team * 7 + 1] + table[team * 7 + 2] + table[team * 7 + 3]);
        }
        final int user = phone.getInt("GameCanvas", "userTeam");
        assertEquals(result[0] > result[1] ? 3 : result[0] == result[1] ? 1 : 0, table[user * 7]);
        assertEquals(result[0], table[user * 7 + 4]);
        assertEquals(result[1], table[user * 7 + 5]);
    }

    /** What a competition's record keeps: the round, the user's team, the entrants and the table. */
    List<Object> competition() throws Exception {
        return Arrays.<Object>asList(phone.getInt("GameCanvas", "roundIndex"), phone.getInt("GameCanvas", "userTeam"),
                Arrays.toString((int[]) phone.get("GameCanvas", "teamList")),
                Arrays.toString((short[]) phone.get("GameCanvas", "entries")));
    }

    /**
     * From the round menu (29), each round's match is won 1-0 by its result until the competition
     * leaves the round menu; the states passed are added to seen, each round's fixtures to
     * fixtures. Returns the rounds played.
     */
    int winByResults(Set<Integer> seen) throws Exception {
        int rounds = 0;
        while (state() == 29) {
            pick(46);
            fireUntil(42);
            seen.addAll(states);
            fixtures.add(((byte[]) phone.get("GameCanvas", "fixtures")).clone());
            matchEnds(1, 0);
            fireUntil(29, 53);
            seen.addAll(states);
            rounds++;
        }
        return rounds;
    }
}
