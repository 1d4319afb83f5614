import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The friendly match (issue 9): from the main menu through the match options (25), team choice
 * (a group on 39, a team of it on 40), kits (41, the shirts' colours in the match) and the
 * pre-match menu (42) with line-up (43) and formation (44), the kick-off load (5) and the match
 * (60) with its replays (61) and half-time (46), to the result (47), the scorers (48) and back to
 * the main menu. The match is played by keys at the shortest length the options offer, with no
 * extra time.
 */
public class MatchTest {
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
        // the user's team from the third group (39) and the other side's from the second: the
        // first team of each (40)
        play.fire();
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        play.fire();
        play.fire();
        phone.press(Phone.RIGHT);
        // the kits (41): the user's (left) steps to its second colour set
        play.fireUntil(41);
        phone.press(Phone.LEFT);
        phone.press(Phone.LEFT);
        final int[] kits = { phone.pixel(40, 220), phone.pixel(200, 220) };
        assertEquals(1, phone.getInt("GameCanvas", "kitChoice", 0));
        assertEquals(42, play.fireUntil(42));
        assertEquals(Arrays.asList(4, 25, 39, 40, 39, 40, 41, 42), play.states);

        // the line-up: the first two players change places
        final Object[] cards = (Object[]) phone.get("GameCanvas", "players");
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
        // the formation: the third of the list, a 4-3-3, whose first defender has the least y
        play.pick(21);
        play.until(44);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        final int formation = ((int[][]) phone.get("GameCanvas", "teamInfo"))[0][2];
        phone.press(Phone.SOFT_RIGHT);
        play.until(42);

        // the same match on every run: the random numbers and the frame count start anew
        play.seed(2);
        play.pick(19);
        play.until(60);
        // the teams, the line-up and the formation are the match's
        assertArrayEquals(new String[] { "T17", "Team 17", "T09", "Team 9" },
                (String[]) phone.get("GameCanvas", "teamNames"));
        assertSame(second, ((Object[]) phone.get("GameState", "sprites"))[0]);
        assertEquals(formation, phone.getInt("Actor", "formations", 0));
        // each side's formation is laid out by its least x and y offsets and their extents
        final byte[] offsets = (byte[]) phone.get("Actor", "formationOffsets");
        for (int side = 0; side < 2; side++) {
            final int[] least = { 127, 127 }, most = { -128, -128 };
            for (int unit = 1; unit < 11; unit++) {
                for (int axis = 0; axis < 2; axis++) {
                    least[axis] = Math.min(least[axis], offsets[(side * 11 + unit) * 2 + axis]);
                    most[axis] = Math.max(most[axis], offsets[(side * 11 + unit) * 2 + axis]);
                }
            }
            assertArrayEquals(new int[] { most[0] - least[0], least[0], most[1] - least[1], least[1] },
                    ((int[][]) phone.get("Actor", "formationBounds"))[side]);
        }
        // each side's shirts are in the kit shown for it on 41, and the two differ
        final Image[] shirts = (Image[]) phone.get("GameState", "shirtImages");
        final int[] rgb = new int[2];
        shirts[0].getRGB(rgb, 0, 1, 0, 0, 1, 1);
        shirts[1].getRGB(rgb, 1, 1, 0, 0, 1, 1);
        assertArrayEquals(kits, new int[] { rgb[0] & 0xffffff, rgb[1] & 0xffffff });
        assertTrue(kits[0] != kits[1]);

        play.playUntil(47);
        assertTrue(play.states.toString(), play.states.containsAll(Arrays.asList(46, 47)));

        // the score shown is the match's, and each goal stands in the scorers' list
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertArrayEquals(play.goals, new int[] { scores[0], scores[1] });
        final Object[] scorers = (Object[]) phone.get("GameState", "scorers");
        final byte[] goals = (byte[]) phone.get("GameState", "scorerData");
        final int[] listed = new int[2];
        for (int i = 0; i < scores[0] + scores[1]; i++) {
            assertTrue(scorers[i] != null);
            listed[goals[(i << 1) + 1]]++;
        }
        assertArrayEquals(play.goals, listed);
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
     * A quick match played by keys comes to its result. In this one (the random numbers seeded 1 at
     * the main menu) the user's keeper smothers the ball at an attacker's feet (Actor move 13):
     * the catch ends by its animation, and he goes on to hold the ball (35) and kick it out, where
     * he would start the catch again and again if the move's motion set (/u) ended it first.
     */
    @Test(timeout = 120000)
    public void quickMatchByKeysComesToItsResult() throws Exception {
        final Play play = new Play(new Phone());
        play.seed(1);
        play.pick(1);
        play.pick(2);
        play.until(60);
        play.playUntil(47);
    }

    /**
     * The rules of play, in one quick match, each where the code decides: GameState.renderFrame
     * pauses on the left soft key and updateFrame stands still until the pause menu resumes;
     * checkStoppage stops play when the ball leaves, and a goal is scored over the goal line between
     * the posts and under the bar; leaving the stop, the side that did not play the ball last
     * throws in over a touch line, and the attackers take a corner over a goal line when a defender
     * played it last; the user's goal in the play its penalty kick starts counts as a penalty goal;
     * once the clock has run the half and its added time, the match stops for half-time (46) and
     * the second half goes on from the same clock, kicked off by the other side. Then, on state set
     * up at once: either side's keeper comes out alike for an attacker in front of its goal
     * (Actor.shouldComeOut), and a player a little past its side's lane line is pushed back by
     * its overlap (Actor.updatePhysics).
     */
    @Test(timeout = 120000)
    public void rulesOfPlay() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.seed(3);
        play.pick(1);
        play.pick(2);
        play.until(60);
        play.playUntil(Play.PLAY);
        final int firstKickOff = phone.getInt("GameState", "side");
        final Object[] sprites = (Object[]) phone.get("GameState", "sprites");
        // the players' animations change as they run: a new one starts on its first frame, also
        // where its frames share the data start of the one before (as all do in /u)
        for (int frame = 0; frame < 100; frame++) {
            phone.frame();
            for (Object player : sprites) {
                final Object animation = phone.get(player, "animator");
                final int frames = (Integer) phone.get(animation, "layerCount");
                assertEquals((Integer) phone.get(animation, "baseOffset") + (Integer) phone.get(animation, "frameIndex") * 4 * frames,
                        phone.get(animation, "framePointer"));
            }
        }

        phone.press(Phone.SOFT_LEFT);
        play.until(59);
        assertEquals(Boolean.TRUE, phone.get("GameState", "paused"));
        final int clock = phone.getInt("GameState", "clockTicks");
        final int ball = phone.getInt("ShipPhysics", "posX");
        phone.frames(50);
        assertEquals(clock, phone.getInt("GameState", "clockTicks"));
        assertEquals(ball, phone.getInt("ShipPhysics", "posX"));
        play.pick(61);
        play.until(60);
        phone.frames(10);
        assertEquals(Boolean.FALSE, phone.get("GameState", "paused"));
        assertTrue(phone.getInt("GameState", "clockTicks") > clock);

        play.kick(13300, 600, 300, 0, sprites[9]);
        play.playUntil(Play.STOP);
        assertEquals(8, phone.getInt("GameState", "flags2") & 12);
        assertArrayEquals(new int[] { 1, 0 }, Arrays.copyOf((int[]) phone.get("GameState", "scores"), 2));
        assertSame(sprites[9], ((Object[]) phone.get("GameState", "scorers"))[0]);
        assertEquals(0, ((byte[]) phone.get("GameState", "scorerData"))[1]);
        play.playUntil(Play.KICK_OFF);
        assertEquals(1, phone.getInt("GameState", "side"));
        play.playUntil(Play.PLAY);

        play.kick(2000, 8600, 0, 300, sprites[5]);
        play.playUntil(Play.STOP);
        assertEquals(1, phone.getInt("GameState", "flags2") & 3);
        play.playUntil(9);
        assertEquals(1, phone.getInt("GameState", "side"));
        play.playUntil(Play.PLAY);

        play.kick(13300, 4000, 300, 0, sprites[16]);
        play.playUntil(Play.STOP);
        assertEquals(32, phone.getInt("GameState", "flags2") & 48);
        assertEquals(1, phone.getInt("GameState", "scores", 0));
        play.playUntil(6);
        assertEquals(0, phone.getInt("GameState", "side"));
        play.playUntil(Play.PLAY);

        // the user's goal from a penalty kick (14) is a penalty goal, the open play goal was not
        assertEquals(0, phone.getInt("GameState", "penaltyGoals"));
        phone.callStatic("GameState", "setSide", 0, false);
        phone.callStatic("GameState", "setPhase", 14);
        play.playUntil(14);
        play.kick(13300, 600, 300, 0, sprites[9]);
        play.playUntil(Play.STOP);
        assertEquals(1, phone.getInt("GameState", "penaltyGoals"));
        play.playUntil(Play.PLAY);

        final int half = phone.getInt("GameState", "periodEnd");
        phone.set("GameState", "clockTicks", half + phone.getInt("GameState", "stoppageTicks"));
        play.kick(0, 0, 0, 0, null);
        play.playUntil(46);
        assertEquals(1, phone.getInt("GameState", "period"));
        assertEquals(half, phone.getInt("GameState", "clockTicks"));
        assertEquals(2 * half, phone.getInt("GameState", "periodEnd"));
        play.fire();
        play.playUntil(Play.KICK_OFF);
        assertEquals(1 - firstKickOff, phone.getInt("GameState", "side"));
        play.playUntil(Play.PLAY);
        phone.frames(5);
        assertTrue(phone.getInt("GameState", "clockTicks") > half);

        // either side's keeper comes out (holds) for the other side's aiming attacker in front of
        // its goal, with the ball deep at its side's back line and the keeper's team-mate further off
        for (int side = 0; side < 2; side++) {
            final int end = side == 0 ? -1 : 1;
            final Object keeper = sprites[side * 11], mate = sprites[side * 11 + 5];
            final Object attacker = sprites[(1 - side) * 11 + 9];
            phone.set(keeper, "posX", end * 13000);
            phone.set(keeper, "posY", 0);
            phone.set(mate, "posX", end * 6000);
            phone.set(mate, "posY", 6000);
            phone.set(attacker, "posX", end * 11440);
            phone.set(attacker, "posY", 0);
            phone.set(attacker, "abilities", 2);
            ((Object[]) phone.get("GameState", "bestTargets"))[side] = mate;
            ((Object[]) phone.get("GameState", "bestTargets"))[1 - side] = attacker;
            phone.set("ShipPhysics", "posX", end * 10000);
            phone.set("ShipPhysics", "posY", 0);
            ((int[]) phone.get("GameState", "offsideLines"))[1 - side] = end * 10000;
            assertEquals("side " + side, Boolean.TRUE, Phone.call(keeper, "shouldComeOut"));
        }

        // a player 20 past its side's lane line (here the half-way line) is pushed back by no more
        // than that, and so little a crossing is not reported
        final Object player = sprites[9];
        phone.callStatic("Actor", "setLaneVector", 0, -8704, 0, 8704, 0);
        phone.callStatic("Actor", "setSideForces", 0x10, 0);
        phone.set(player, "forceOn", 0);
        phone.set(player, "forceOff", 0);
        phone.set(player, "abilities", 4);
        phone.set(player, "posX", 20);
        phone.set(player, "posY", 0);
        Phone.call(player, "updatePhysics");
        final int pushed = (Integer) phone.get(player, "velX");
        assertTrue("pushed by " + pushed, pushed < 0 && pushed >= -20);
        final int bit = 1 << (Integer) phone.get(player, "teamIndex") + (Integer) phone.get(player, "slot");
        assertEquals(0, phone.getInt("Actor", "crossingFlags") & bit);
    }
}
