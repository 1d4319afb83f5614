import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The special cup (play menu 4, competitions 7, item 25, gameMode 1024): a league of 16 over 15
 * rounds, saved in the "sc" record. Match options (25), variant (27), team (40), the draw (33),
 * the table (35), fixtures (37), kits (41), pre-match (42); the first match is played by keys, and
 * the round's end (50) computes the CPU matches and saves the record (55) before fixtures, table
 * and the round menu (29). A restart continues from the record (26) at the same round. The rest
 * is given by results: a place in the first two of the lower league takes the user up (trophy 51,
 * season end 53, whose next season (73) keeps the record), and winning the upper league ends the
 * cup (51, 53) and deletes the record.
 */
public class SpecialCupTest {
    @Test(timeout = 120000)
    public void specialCupIsDrawnPlayedSavedContinuedAndWonOverTwoSeasons() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(1);
        play.pick(4);
        play.pick(25);
        assertEquals(1024, phone.getInt("GameCanvas", "gameMode"));
        // the shortest match
        phone.press(Phone.LEFT);
        play.fireUntil(42);
        assertEquals(Arrays.asList(4, 7, 25, 27, 40, 33, 35, 37, 41, 42), play.states);
        final int teams = phone.getInt("GameCanvas", "tableSize");
        assertEquals(16, teams);
        assertEquals(15, phone.getInt("GameCanvas", "totalRounds"));

        play.playMatch();
        final int[] result = play.result();
        assertEquals(29, play.fireUntil(29));
        assertEquals(Arrays.asList(47, 50, 55, 37, 35, 29), play.states);
        assertEquals(4, phone.getInt("GameCanvas", "saveFlags") & 4);
        play.roundTable(teams, result);

        final List<Object> saved = play.competition();
        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(4);
        play.pick(25);
        assertEquals(26, play.state());
        play.pick(28);
        play.fireUntil(29);
        assertEquals(Arrays.asList(4, 7, 26, 35, 29), play.states);
        assertEquals(saved, play.competition());

        for (int season = 0; season < 2; season++) {
            final Set<Integer> seen = new HashSet<Integer>();
            while (play.state() != 53) {
                if (play.state() == 29) {
                    play.pick(46);
                }
                play.fireUntil(42);
                play.matchEnds(1, 0);
                play.fireUntil(29, 53);
                seen.addAll(play.states);
            }
            assertTrue(seen.toString(), seen.contains(51));
            assertEquals(season == 1, phone.get("GameCanvas", "upperLeague"));
            assertEquals(season == 0 ? 4 : 0, phone.getInt("GameCanvas", "saveFlags") & 4);
            if (season == 0) {
                play.pick(73);
                assertEquals(35, play.state());
            }
        }
    }
}
