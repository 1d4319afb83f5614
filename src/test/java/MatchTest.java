import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The friendly match (issue 9): from the main menu through the match options (25), team choice
 * (39/40), kits (41) and the pre-match menu (42) with line-up (43) and formation (44), the
 * kick-off load (5) and the match (60) with its pause menu (59), replays (61) and half-time (46),
 * to the result (47), the scorers (48) and back to the main menu. The match is played by keys at
 * the shortest length the options offer, with no extra time.
 */
public class MatchTest {
    /** GameState's play states: kick-off, open play, a stop. */
    private static final int KICK_OFF = 1, PLAY = 2, STOP = 3;

    @Test(timeout = 120000)
    public void friendlyIsPlayedFromTheMenusToTheResult() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.pick(1);
        play.pick(3);
        play.until(25);
        phone.press(Phone.LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        assertEquals(0, phone.getInt("GameCanvas", "statusFlags", 0));
        assertEquals(0, phone.getInt("GameCanvas", "statusFlags", 8));
        assertEquals(42, play.fireUntil(42));
        assertEquals(Arrays.asList(4, 25, 39, 40, 39, 40, 41, 42), play.states);

        // the line-up: the first two players change places
        final Object[] cards = (Object[]) phone.get("GameCanvas", "cards");
        final Object first = cards[0];
        final Object second = cards[1];
        play.pick(20);
        play.until(43);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertSame(second, cards[0]);
        assertSame(first, cards[1]);
        phone.press(Phone.SOFT_RIGHT);
        play.until(42);
        // the formation: the second of the list
        play.pick(21);
        play.until(44);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        final int formation = ((int[][]) phone.get("GameCanvas", "cardData"))[0][2];
        phone.press(Phone.SOFT_RIGHT);
        play.until(42);

        // the same match on every run: the random numbers and the frame count start anew
        phone.callStatic("MathUtil", "setSeed", 8L);
        phone.set("GameCanvas", "frameTick", 0);
        play.pick(19);
        play.until(60);
        // the line-up and the formation are the match's
        assertSame(second, ((Object[]) phone.get("GameState", "sprites"))[0]);
        assertEquals(formation, phone.getInt("Actor", "moodChoice", 0));

        final Match match = new Match(play);
        match.until(PLAY);
        // a pause stops the clock until the match is resumed
        phone.press(Phone.SOFT_LEFT);
        play.until(59);
        final int clock = phone.getInt("GameState", "activeCount");
        phone.frames(20);
        assertEquals(clock, phone.getInt("GameState", "activeCount"));
        play.fire();
        play.until(60);
        match.until(47);
        assertTrue(play.states.toString(), play.states.containsAll(Arrays.asList(59, 46, 47)));

        // the score shown is the match's, and each goal stands in the scorers' list
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertArrayEquals(match.goals, new int[] { scores[0], scores[1] });
        final Object[] scorers = (Object[]) phone.get("GameState", "entities");
        final byte[] goals = (byte[]) phone.get("GameState", "entityData");
        final int[] listed = new int[2];
        for (int i = 0; i < scores[0] + scores[1]; i++) {
            assertTrue(scorers[i] != null);
            listed[goals[(i << 1) + 1]]++;
        }
        assertArrayEquals(match.goals, listed);
        assertTrue("goals were scored", scores[0] + scores[1] > 0);

        play.fireUntil(50);
        play.pick(68);
        play.until(48);
        phone.press(Phone.SOFT_RIGHT);
        play.until(50);
        play.pick(22);
        play.until(3);
    }

    /**
     * The rules of play, in one quick match, each where the code decides: GameState.renderFrame
     * pauses on the left soft key and updateFrame stands still until the pause menu resumes;
     * updateAim stops play when the ball leaves, and a goal is scored over the goal line between
     * the posts and under the bar; leaving the stop, the side that did not play the ball last
     * throws in over a touch line, and the attackers take a corner over a goal line when a defender
     * played it last; once the clock has run the half and its added time, the match stops for
     * half-time (46) and the second half goes on from the same clock, kicked off by the other side.
     */
    @Test(timeout = 60000)
    public void rulesOfPlay() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        phone.callStatic("MathUtil", "setSeed", 3L);
        phone.set("GameCanvas", "frameTick", 0);
        play.pick(1);
        play.pick(2);
        play.until(60);
        final Match match = new Match(play);
        match.until(PLAY);
        final int firstKickOff = phone.getInt("GameState", "side");
        final Object[] sprites = (Object[]) phone.get("GameState", "sprites");

        phone.press(Phone.SOFT_LEFT);
        play.until(59);
        assertEquals(Boolean.TRUE, phone.get("GameState", "paused"));
        final int clock = phone.getInt("GameState", "activeCount");
        final int ball = phone.getInt("ShipPhysics", "posX");
        phone.frames(50);
        assertEquals(clock, phone.getInt("GameState", "activeCount"));
        assertEquals(ball, phone.getInt("ShipPhysics", "posX"));
        play.pick(61);
        play.until(60);
        phone.frames(10);
        assertEquals(Boolean.FALSE, phone.get("GameState", "paused"));
        assertTrue(phone.getInt("GameState", "activeCount") > clock);

        kick(phone, 13300, 600, 300, 0, sprites[9]);
        match.until(STOP);
        assertEquals(8, phone.getInt("GameState", "flags2") & 12);
        assertArrayEquals(new int[] { 1, 0 }, Arrays.copyOf((int[]) phone.get("GameState", "scores"), 2));
        assertSame(sprites[9], ((Object[]) phone.get("GameState", "entities"))[0]);
        assertEquals(0, ((byte[]) phone.get("GameState", "entityData"))[1]);
        match.until(KICK_OFF);
        assertEquals(1, phone.getInt("GameState", "side"));
        match.until(PLAY);

        kick(phone, 2000, 8600, 0, 300, sprites[5]);
        match.until(STOP);
        assertEquals(1, phone.getInt("GameState", "flags2") & 3);
        match.until(9);
        assertEquals(1, phone.getInt("GameState", "side"));
        match.until(PLAY);

        kick(phone, 13300, 4000, 300, 0, sprites[16]);
        match.until(STOP);
        assertEquals(32, phone.getInt("GameState", "flags2") & 48);
        assertEquals(1, phone.getInt("GameState", "scores", 0));
        match.until(6);
        assertEquals(0, phone.getInt("GameState", "side"));
        match.until(PLAY);

        final int half = phone.getInt("GameState", "timeLimit");
        phone.set("GameState", "activeCount", half + phone.getInt("GameState", "extraCount"));
        kick(phone, 0, 0, 0, 0, null);
        match.until(46);
        assertEquals(1, phone.getInt("GameState", "gameMode"));
        assertEquals(half, phone.getInt("GameState", "activeCount"));
        assertEquals(2 * half, phone.getInt("GameState", "timeLimit"));
        play.fire();
        match.until(KICK_OFF);
        assertEquals(1 - firstKickOff, phone.getInt("GameState", "side"));
        match.until(PLAY);
        phone.frames(5);
        assertTrue(phone.getInt("GameState", "activeCount") > half);
    }

    /** The ball on the ground at x, y, moving by vx, vy a frame, last played and kicked by the unit. */
    private static void kick(Phone phone, int x, int y, int vx, int vy, Object unit) throws Exception {
        phone.set("ShipPhysics", "lockedObject", null);
        phone.set("ShipPhysics", "posX", x);
        phone.set("ShipPhysics", "posY", y);
        phone.set("ShipPhysics", "posZ", 36);
        phone.set("ShipPhysics", "velX", vx);
        phone.set("ShipPhysics", "velY", vy);
        phone.set("ShipPhysics", "velZ", 0);
        phone.set("GameState", "activeUnit", unit);
        phone.set("GameState", "backupTarget", unit);
    }

    /**
     * Plays the running match by keys, as a player does: the opening and replays are skipped, the
     * user's side runs right and taps fire, and half-time goes on with the second half. The goals
     * are counted as the match stops for them.
     */
    private static final class Match {
        final Play play;
        final Phone phone;
        final int[] goals = new int[2];
        private int frame;
        private int playState = -1;

        Match(Play play) {
            this.play = play;
            this.phone = play.phone;
        }

        /** Plays until the game shows the screen, or for a play state (up to 16) until the match is in it. */
        void until(int stop) throws Exception {
            for (;;) {
                final int screen = play.state();
                final int now = phone.getInt("GameState", "lastHovered");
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
                } else if (screen == 46) {
                    play.fire();
                } else if (screen == 60 && ++frame % 10 == 0) {
                    phone.press(frame % 30 == 0 ? Phone.FIRE : Phone.RIGHT);
                } else {
                    phone.frame();
                }
            }
        }
    }
}
