import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The challenges (play menu item 80, state 64) and their rankings, the way a player reaches them.
 * The kicks and the timed match are the match's part (issue 9): until it runs from the menus, the
 * test sets what the match leaves at its end and makes the match's own change of state (66 after
 * the free kicks' last kick, 67 at the end of the time trial).
 */
public class ChallengeTest {
    @Test(timeout = 60000)
    public void freeKicksAndTimeTrialEnterTheirRankings() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        // the seeded rankings, from the records menu (53 -> 56 -> 70)
        play.pick(53);
        play.pick(84);
        assertEquals(70, play.state());
        final byte[] seeded = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fkc");
        assertEquals(8250, score(seeded, 4));
        phone.press(Phone.SOFT_RIGHT);
        phone.press(Phone.SOFT_RIGHT);
        play.until(3);
        play.states.clear();

        // free kicks (item 48, gameMode 32): team, taker, the kick screen
        play.pick(1);
        play.pick(80);
        play.pick(48);
        play.fireUntil(11);
        assertEquals(Arrays.asList(4, 64, 39, 40, 65, 11), play.states);
        phone.set("GameState", "formationIndex", phone.getInt("GameState", "spriteDefCount") - 1);
        phone.set("GameState", "count", 1);
        phone.set("GameState", "carryOver", 20000);
        phone.callStatic("GameCanvas", "changeState", 66);
        play.until(66);
        play.states.clear();
        play.fireUntil(69);
        // a total above the fifth place: the new record (68) goes first into the fkc rankings
        assertEquals(Arrays.asList(66, 68, 55, 70, 69), play.states);
        final byte[] fkc = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fkc");
        assertEquals(5, fkc[0]);
        final int total = phone.getInt("GameState", "carryOver");
        assertTrue(total > 20000);
        assertEquals(total, score(fkc, 0));
        assertEquals(score(seeded, 0), score(fkc, 1));
        play.pick(22);

        // the time trial (item 81) is hidden until a friendly is won (its unlock screen 52)
        play.until(3);
        play.pick(1);
        play.pick(80);
        assertEquals(0x8000, itemFlags(phone, 81) & 0x8000);
        phone.press(Phone.SOFT_RIGHT);
        play.until(4);
        play.pick(3);
        play.fireUntil(42);
        play.matchEnds(1, 0);
        play.fireUntil(42);
        assertTrue(play.states.toString(), play.states.contains(52));
        play.pick(22);
        play.until(3);
        play.pick(1);
        play.pick(80);
        play.pick(81);
        play.fireUntil(42);
        phone.set("GameState", "elapsed", 100);
        phone.callStatic("GameCanvas", "changeState", 67);
        play.until(67);
        play.states.clear();
        play.fireUntil(69);
        assertEquals(Arrays.asList(67, 68, 55, 71, 69), play.states);
        assertEquals(100, score((byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "fgc"), 0));
    }

    /** The score of a ranking's place: five entries of [name, team offset, score]. */
    private static int score(byte[] ranking, int place) {
        return (ranking[place * 5 + 3] & 0xff) << 8 | ranking[place * 5 + 4] & 0xff;
    }

    private static int itemFlags(Phone phone, int item) throws Exception {
        return ((short[]) phone.get("GameCanvas", "menuItems"))[item * 3 + 2] & 0xffff;
    }
}
