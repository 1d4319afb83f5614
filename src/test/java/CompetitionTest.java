import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The European cup (main menu item 26, gameMode 2048) as a player goes through it: match options
 * (25), variant (27), group and team (39/40), the draw (33), the group tables (36), the fixtures
 * (37), kits (41) and the pre-match menu (42). The first match is played by keys, and a ball sent
 * over the far touch line rolls on past the boards' line; at the round's
 * end (50) the CPU matches are computed, the table updated and the "uefa" record saved (55), then
 * fixtures, tables and the round menu (29) with the scorers (30). A restart continues from the
 * record (26) at the same round, and the cup is won through its two-legged knockout rounds (28,
 * bracket 34) to the unlock screen (52), the trophy (51) and the season end (53), which deletes
 * the record. These later matches are given by their results, so that the cup is won in seconds,
 * but for the first second leg: played by keys and lost, its tie is won on aggregate at full time.
 */
public class CompetitionTest {
    @Test(timeout = 120000)
    public void europeanCupIsDrawnPlayedSavedContinuedAndWon() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(26);
        // the shortest match, difficulty 2, on which the title unlocks
        phone.press(Phone.LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        play.fireUntil(42);
        assertEquals(Arrays.asList(25, 27, 39, 40, 33, 36, 37, 41, 42), play.states);
        final int teams = phone.getInt("GameCanvas", "tableSize");
        assertEquals(32, teams);

        // its stadium (backgroundStyle 4) has no board on the far touch line past x 12715, where
        // another match's ball comes back off the board (ShipPhysics, in all modes but 2048)
        play.seed(8);
        play.pick(19);
        play.playUntil(Play.PLAY);
        play.kick(13000, -9000, 0, -200, ((Object[]) phone.get("GameState", "sprites"))[5]);
        phone.frames(20);
        assertTrue(phone.getInt("ShipPhysics", "posY") < -9870);
        play.playUntil(47);
        play.states.clear();
        final int[] result = play.result();
        assertEquals(29, play.fireUntil(29));
        assertEquals(Arrays.asList(47, 50, 55, 37, 36, 29), play.states);
        assertEquals(8, phone.getInt("GameCanvas", "saveFlags") & 8);
        // the eight groups' tables
        play.roundTable(teams, result);
        play.pick(47);
        assertEquals(30, play.state());
        phone.press(Phone.SOFT_RIGHT);
        play.until(29);

        final List<Object> saved = play.competition();
        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(26);
        assertEquals(26, play.state());
        play.pick(28);
        play.fireUntil(29);
        assertEquals(saved, play.competition());

        // the group rounds and the first knockout leg won 3-0 by results
        for (;;) {
            play.pick(46);
            play.fireUntil(42);
            if (Boolean.TRUE.equals(phone.callStatic("GameCanvas", "isFlagsValid"))) {
                break;
            }
            play.matchEnds(3, 0);
            play.fireUntil(29);
        }
        // the second leg by keys: lost, the tie won on aggregate at full time
        play.playMatch();
        assertTrue(play.result()[0] < play.result()[1]);
        assertEquals(phone.getInt("GameCanvas", "playerIndex"), phone.getInt("GameState", "flags") & 1);
        play.fireUntil(29);

        final Set<Integer> seen = new HashSet<Integer>();
        play.winByResults(seen);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(28, 34, 52, 51, 53)));
        assertEquals(0, phone.getInt("GameCanvas", "saveFlags") & 8);
    }

    /**
     * The 48-team European cup (the variant screen's second item): twelve groups of four, the
     * record saved at each round's end; after the six group rounds, given by their results, the
     * draw (28) takes the group winners and runners-up and the eight teams that enter at the
     * knockout, listed after the 48, into a knockout of 32.
     */
    @Test(timeout = 120000)
    public void fortyEightTeamCupTakesItsExtraEntrantsIntoTheKnockout() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.pick(26);
        play.fireUntil(27);
        phone.press(Phone.DOWN);
        play.fireUntil(42);
        assertEquals(48, phone.getInt("GameCanvas", "tableSize"));
        final int[] entrants = (int[]) phone.get("GameCanvas", "teamList");
        for (int round = 0; round < 6; round++) {
            if (round > 0) {
                play.pick(46);
                play.fireUntil(42);
            }
            play.matchEnds(1, 0);
            play.fireUntil(29);
        }
        assertTrue(play.states.contains(28));
        assertEquals(32, phone.getInt("GameCanvas", "tableSize"));
        final Set<Integer> drawn = new HashSet<Integer>();
        final int[] knockout = (int[]) phone.get("GameCanvas", "teamList");
        for (int team = 0; team < 32; team++) {
            drawn.add(knockout[team * 3]);
        }
        for (int extra = 48; extra < 56; extra++) {
            assertTrue(drawn.contains(entrants[extra * 3]));
        }
    }
}
