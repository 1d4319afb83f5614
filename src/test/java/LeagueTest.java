import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The league of 20 teams (play menu, competitions 7, item 23: gameMode 256) as a player goes
 * through it: match options (25), variant (27, 32), team (40), the draw (33), the table (35), the
 * fixtures (37), kits (41) and the pre-match menu (42). The first match is played by keys; at the
 * round's end (50) the CPU matches are computed, the table updated and the "lg" record saved (55),
 * then fixtures, table and the round menu (29) with the scorers (30). A restart continues from the
 * record (26) at the same round with the same table and the next round's fixtures, home and away
 * as before, and the season's 38 rounds, in which every two teams meet twice, at home once each,
 * are finished by match results to the trophy (51) and the season end (53), which deletes the
 * record.
 */
public class LeagueTest {
    @Test(timeout = 120000)
    public void leagueIsPlayedSavedContinuedAndWon() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        league(play);
        // the shortest match, the league of 20 teams
        phone.press(Phone.LEFT);
        play.fireUntil(27);
        play.pick(37);
        play.pick(31);
        play.fireUntil(42);
        assertEquals(Arrays.asList(4, 7, 25, 27, 32, 40, 33, 35, 37, 41, 42), play.states);
        assertEquals(256, phone.getInt("GameCanvas", "gameMode"));
        final int teams = phone.getInt("GameCanvas", "tableSize");
        assertEquals(20, teams);
        final byte[] firstRound = (byte[]) phone.get("GameCanvas", "fixtures");

        play.playMatch();
        final int[] result = play.result();
        assertEquals(29, play.fireUntil(29));
        assertEquals(Arrays.asList(47, 50, 55, 37, 35, 29), play.states);
        assertEquals(1, phone.getInt("GameCanvas", "saveFlags") & 1);
        assertTrue(records(phone).contains("lg"));
        play.roundTable(teams, result);
        play.pick(47);
        assertEquals(30, play.state());
        phone.press(Phone.SOFT_RIGHT);
        play.until(29);

        final List<Object> saved = play.competition();
        // the next round's fixtures, seen before the restart
        play.pick(46);
        play.fireUntil(42);
        final byte[] next = (byte[]) phone.get("GameCanvas", "fixtures");
        play = new Play(new Phone(phone));
        phone = play.phone;
        league(play);
        play.pick(28);
        play.fireUntil(29);
        assertEquals(Arrays.asList(4, 7, 26, 35, 29), play.states);
        assertEquals(saved, play.competition());

        final Set<Integer> seen = new HashSet<Integer>();
        // twenty teams meet twice each: 38 rounds, the home side of each pair once each
        assertEquals(38, (Integer) saved.get(0) + play.winByResults(seen));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(51, 53)));
        assertArrayEquals(next, play.fixtures.get(0));
        play.fixtures.add(firstRound);
        final int[][] home = new int[teams][teams];
        for (byte[] round : play.fixtures) {
            for (int pair = 0; pair < round.length; pair += 2) {
                home[round[pair]][round[pair + 1]]++;
            }
        }
        for (int team = 0; team < teams; team++) {
            for (int other = 0; other < teams; other++) {
                assertEquals(team == other ? 0 : 1, home[team][other]);
            }
        }
        assertEquals(0, phone.getInt("GameCanvas", "saveFlags") & 1);
        assertFalse(records(phone).contains("lg"));
    }

    /**
     * A player sent off (card status 16) in the league's first match misses the next: the
     * fixtures screen (37) drops the loaded players, so the next match's line-up (42) is loaded for
     * its fixture and puts him on the bench and a bench player in his slot. He is kept suspended
     * in the "lg" record too, so that the same holds when the league goes on from the record.
     */
    @Test(timeout = 120000)
    public void aPlayerSentOffMissesTheNextMatch() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        league(play);
        play.fireUntil(42);
        final int base = phone.getInt("GameCanvas", "pageBase");
        phone.set(((Object[]) phone.get("GameCanvas", "players"))[base + 5], "cardStatus", (byte) 16);
        play.matchEnds(1, 0);
        play.fireUntil(29);
        play.pick(46);
        play.fireUntil(42);
        assertBenched(phone);

        play = new Play(new Phone(phone));
        phone = play.phone;
        league(play);
        play.pick(28);
        play.fireUntil(29);
        play.pick(46);
        play.fireUntil(42);
        assertBenched(phone);
    }

    /** The user's side, home or away, has its player 5 on the bench and unavailable. */
    private static void assertBenched(Phone phone) throws Exception {
        final Object[] players = (Object[]) phone.get("GameCanvas", "players");
        final int base = phone.getInt("GameCanvas", "pageBase");
        final Object stand = players[base + 5];
        assertTrue((Integer) phone.get(stand, "squadIndex") >= 11);
        for (int slot = 11; slot < 16; slot++) {
            final Object player = players[base + slot];
            if (phone.get(player, "squadIndex").equals(5)) {
                assertEquals(Boolean.TRUE, phone.get(player, "unavailable"));
                return;
            }
        }
        throw new AssertionError("the suspended player is not on the bench");
    }

    /** From the main menu: play (1), competitions (4), the league (23). */
    private static void league(Play play) throws Exception {
        play.pick(1);
        play.pick(4);
        play.pick(23);
    }

    private static List<String> records(Phone phone) {
        return Arrays.asList(phone.getRecordStoreManager().listRecordStores());
    }
}
