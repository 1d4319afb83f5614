import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The challenges (play menu item 80, state 64) and their rankings, the way a player reaches them:
 * the free kicks (48), the shoot-out (49) and the time trial (81), which a won friendly unlocks.
 */
public class ChallengeTest {
    /**
     * The seeded rankings (records menu 53 -> 56 -> 70). Free kicks (gameMode 32): team, taker, the
     * kick screen (11) and the first kick (60), saved from the pause menu into "fkcp" before it is
     * taken; a restart continues (26) with the same taker. The shot is placed going in (Play.kick)
     * and its stats (66) count it; the next kick's wall stands through the kick; "end match?" (72)
     * from the pause menu starts the kicks anew (11). The last kick's stats end the challenge: a
     * total above the fifth place, set for the kicks not played, is a new record (68), first in the
     * fkc rankings.
     */
    @Test(timeout = 120000)
    public void freeKicksAreSavedContinuedAndEnterTheRankings() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(53);
        play.pick(84);
        assertEquals(70, play.state());
        final byte[] seeded = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fkc");
        assertEquals(8250, score(seeded, 4));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        play.until(3);
        play.states.clear();

        play.pick(1);
        play.pick(80);
        play.pick(48);
        play.fireUntil(11);
        assertEquals(Arrays.asList(4, 64, 39, 40, 65, 11), play.states);
        play.fire();
        play.until(60);
        final int taker = taker(phone);
        phone.press(Phone.SOFT_LEFT);
        play.until(59);
        play.pick(86);
        final byte[] saved = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fkcp");
        assertArrayEquals(new byte[] { 0, 1, 0, 0 }, Arrays.copyOf(saved, 4));
        assertEquals(taker, saved[7]);
        play.pick(65);
        play.pick(12);
        play.until(3);

        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(80);
        play.pick(48);
        assertEquals(26, play.state());
        play.pick(28);
        play.until(60);
        assertEquals(taker, taker(phone));
        kickIn(play);
        assertTrue(phone.getInt("GameState", "totalScore") > 0);
        play.fire();
        play.until(60);
        assertEquals(1, phone.getInt("GameState", "challengeIndex"));
        // this kick has a wall (29), which stands through the kick in this challenge
        final List<Object> wall = wall(phone);
        assertTrue(wall.size() > 0);
        play.playUntil(12);
        phone.frames(10);
        assertEquals(wall, wall(phone));
        phone.press(Phone.SOFT_LEFT);
        play.until(59);
        play.pick(66);
        assertEquals(72, play.state());
        play.pick(12);
        assertEquals(11, play.state());
        play.fire();
        play.until(60);
        assertEquals(0, phone.getInt("GameState", "challengeIndex"));
        assertEquals(0, phone.getInt("GameState", "totalScore"));

        kickIn(play);
        phone.set("GameState", "challengeIndex", phone.getInt("GameState", "challengeCount") - 1);
        phone.set("GameState", "totalScore", 30000);
        play.states.clear();
        play.fireUntil(69);
        // a total above the fifth place: the new record (68) goes first into the fkc rankings
        assertEquals(Arrays.asList(66, 68, 55, 70, 69), play.states);
        final byte[] fkc = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fkc");
        assertEquals(5, fkc[0]);
        assertEquals(30000, score(fkc, 0));
        assertEquals(score(seeded, 0), score(fkc, 1));
    }

    /**
     * The shoot-out (gameMode 128): both teams, kits and the kick screen (11); the kicks are taken
     * by keys until the shoot-out is decided (GameState's play state 16), and its result (50)
     * offers a rematch (11).
     */
    @Test(timeout = 120000)
    public void shootOutIsKickedToItsResult() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.pick(1);
        play.pick(80);
        play.pick(49);
        play.fireUntil(11);
        assertEquals(Arrays.asList(4, 64, 39, 40, 39, 40, 41, 11), play.states);
        play.seed(8);
        play.fire();
        play.playUntil(16);
        // the user's kicks that went in, of the five and in sudden death, are its penalty goals
        final int side = phone.getInt("GameCanvas", "playerIndex");
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertEquals((scores[2 + side] & 0xff) + scores[4 + side], phone.getInt("GameState", "penaltyGoals"));
        play.playUntil(50);
        assertArrayEquals(new short[] { 70, 72, 22 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        play.pick(70);
        assertEquals(11, play.state());
    }

    /**
     * The time trial (item 81) is hidden until a friendly is won (its unlock screen 52). Its match
     * ends at the user's first goal (67), and the time taken, the frames played from the kick-off,
     * is a new record in the fgc rankings.
     */
    @Test(timeout = 120000)
    public void wonFriendlyOpensTheTimeTrial() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.pick(1);
        play.pick(80);
        assertEquals(0x8000, itemFlags(phone, 81) & 0x8000);
        phone.press(Phone.SOFT_RIGHT);
        play.until(4);
        play.pick(3);
        // the shortest match
        phone.press(Phone.LEFT);
        play.fireUntil(42);
        play.seed(8);
        play.pick(19);
        for (int goal = 0; goal < 3; goal++) {
            play.score();
        }
        play.playUntil(47);
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertTrue(scores[0] + "-" + scores[1], scores[0] > scores[1]);
        play.states.clear();
        play.fireUntil(42);
        assertTrue(play.states.toString(), play.states.contains(52));
        assertEquals(0, itemFlags(phone, 81) & 0x8000);

        play.pick(22);
        play.until(3);
        kickOffTimeTrial(play);
        final int start = phone.getInt("GameCanvas", "frameTick");
        phone.frames(40);
        play.score();
        // the clock counts the frames played up to the goal, and stops there
        final int time = phone.getInt("GameState", "elapsed");
        assertTrue(time + " of " + (phone.getInt("GameCanvas", "frameTick") - start),
                time >= 40 && time <= phone.getInt("GameCanvas", "frameTick") - start);
        play.playUntil(67);
        assertEquals(time, phone.getInt("GameState", "elapsed"));
        play.states.clear();
        play.fireUntil(69);
        assertEquals(Arrays.asList(67, 68, 55, 71, 69), play.states);
        assertEquals(time, score((byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fgc"), 0));
    }

    /**
     * A free kick (GameState's play state 10) in the time trial, here opened by its item's flag:
     * the wall (29) it lines up leaves as the kick is taken, as in a match.
     */
    @Test(timeout = 120000)
    public void timeTrialFreeKickWallLeavesAsTheKickIsTaken() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        ((short[]) phone.get("GameCanvas", "menuItems"))[81 * 3 + 2] &= ~0x8000;
        kickOffTimeTrial(play);
        phone.set("GameState", "restartX", -6300);
        phone.set("GameState", "restartY", 0);
        phone.callStatic("GameState", "setPhase", 10);
        play.playUntil(10);
        assertTrue(wall(phone).size() > 0);
        play.playUntil(Play.PLAY);
        phone.frames(2);
        assertEquals(0, wall(phone).size());
    }

    /** From the main menu, the time trial (open) up to its play after the kick-off. */
    private static void kickOffTimeTrial(Play play) throws Exception {
        play.pick(1);
        play.pick(80);
        play.pick(81);
        play.fireUntil(42);
        play.pick(19);
        play.playUntil(Play.PLAY);
    }

    /** Takes the kick on screen by the fire key; the shot goes in, and the kick's stats (66) show. */
    private static void kickIn(Play play) throws Exception {
        play.playUntil(12);
        play.kick(13300, 0, 300, 0, play.phone.get("GameState", "focus"));
        play.playUntil(66);
    }

    /** The players standing in a free kick's wall (action 29). */
    private static List<Object> wall(Phone phone) throws Exception {
        final List<Object> wall = new ArrayList<Object>();
        for (Object unit : (Object[]) phone.get("GameState", "sprites")) {
            if (phone.get(unit, "action").equals(29)) {
                wall.add(unit);
            }
        }
        return wall;
    }

    private static int taker(Phone phone) throws Exception {
        return (Integer) phone.get(phone.get("GameState", "focus"), "index");
    }

    /** The score of a ranking's place: five entries of [name, team offset, score]. */
    private static int score(byte[] ranking, int place) {
        return (ranking[place * 5 + 3] & 0xff) << 8 | ranking[place * 5 + 4] & 0xff;
    }

    private static int itemFlags(Phone phone, int item) throws Exception {
        return ((short[]) phone.get("GameCanvas", "menuItems"))[item * 3 + 2] & 0xffff;
    }
}
