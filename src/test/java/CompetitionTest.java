import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * The European cup (main menu item 26, gameMode 2048) as a player goes through it: match options
 * (25), variant (27), group and team (39/40), the draw (33), the group tables (36), the fixtures
 * (37), kits (41) and the pre-match menu (42). The first match is played by keys; at the round's
 * end (50) the CPU matches are computed, the table updated and the "uefa" record saved (55), then
 * fixtures, tables and the round menu (29) with the scorers (30). A restart continues from the
 * record (26) at the same round, and the cup is won through its two-legged knockout rounds (28,
 * bracket 34) to the trophy (51) and the season end (53), which deletes the record; these later
 * matches are given by their results, so that the cup is won in seconds.
 */
public class CompetitionTest {
    @Test(timeout = 120000)
    public void europeanCupIsDrawnPlayedSavedContinuedAndWon() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(26);
        // the shortest match
        phone.press(Phone.LEFT);
        play.fireUntil(42);
        assertEquals(Arrays.asList(25, 27, 39, 40, 33, 36, 37, 41, 42), play.states);
        final int teams = phone.getInt("GameCanvas", "boardSize");
        assertEquals(32, teams);

        play.playMatch();
        final int side = phone.getInt("GameCanvas", "playerIndex");
        final int[] goals = (int[]) phone.get("GameState", "scores");
        final int scored = goals[side];
        final int conceded = goals[1 - side];
        assertEquals(29, play.fireUntil(29));
        assertEquals(Arrays.asList(47, 50, 55, 37, 36, 29), play.states);
        assertEquals(8, phone.getInt("GameCanvas", "flags2") & 8);
        // every team of the eight groups has played once: the CPU matches were computed too
        short[] table = (short[]) phone.get("GameCanvas", "entries");
        for (int team = 0; team < teams; team++) {
            assertEquals(1, table[team * 7 + 1] + table[team * 7 + 2] + table[team * 7 + 3]);
        }
        final int user = phone.getInt("GameCanvas", "currentRound");
        assertEquals(scored > conceded ? 3 : scored == conceded ? 1 : 0, table[user * 7]);
        assertEquals(scored, table[user * 7 + 4]);
        assertEquals(conceded, table[user * 7 + 5]);
        play.pick(47);
        assertEquals(30, play.state());
        phone.press(Phone.SOFT_RIGHT);
        play.until(29);

        final int round = phone.getInt("GameCanvas", "currentLevel");
        final int[] entrants = ((int[]) phone.get("GameCanvas", "ballPath")).clone();
        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(26);
        assertEquals(26, play.state());
        play.pick(28);
        play.fireUntil(29);
        assertEquals(round, phone.getInt("GameCanvas", "currentLevel"));
        assertEquals(user, phone.getInt("GameCanvas", "currentRound"));
        assertArrayEquals(entrants, (int[]) phone.get("GameCanvas", "ballPath"));
        assertArrayEquals(table, (short[]) phone.get("GameCanvas", "entries"));

        final Set<Integer> seen = new HashSet<Integer>();
        while (play.state() == 29) {
            play.pick(46);
            play.fireUntil(42);
            seen.addAll(play.states);
            play.matchEnds(1, 0);
            play.fireUntil(29, 53);
            seen.addAll(play.states);
        }
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(28, 34, 51, 53)));
        assertEquals(0, phone.getInt("GameCanvas", "flags2") & 8);
    }
}
