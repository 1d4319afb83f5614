import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The cup (play menu 4, competitions 7, item 24, gameMode 512) as a player goes through it: match
 * options (25), the knockout cups (27, 32), the team (40), the draw (33), the bracket (34), the
 * fixtures (37), kits (41) and the pre-match menu (42). The first match is played by keys (a draw
 * goes to penalties in the match); at the round's end (50) the CPU ties are decided, the winners
 * go on in the bracket and the "cup" record is saved (55). A restart continues from the record
 * (26) at the same round, and the cup is won by results to the trophy (51) and the season end
 * (53), which deletes the record.
 */
public class CupTest {
    @Test(timeout = 120000)
    public void cupIsDrawnPlayedSavedContinuedAndWon() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(1);
        play.pick(4);
        play.pick(24);
        // the shortest match
        phone.press(Phone.LEFT);
        play.fireUntil(27);
        play.pick(37);
        // the same draw on every run
        play.seed(1);
        play.fireUntil(42);
        assertEquals(Arrays.asList(4, 7, 25, 27, 32, 40, 33, 34, 37, 41, 42), play.states);
        assertEquals(512, phone.getInt("GameCanvas", "gameMode"));
        final int teams = phone.getInt("GameCanvas", "tableSize");
        assertEquals(16, teams);

        play.playMatch();
        final int side = phone.getInt("GameCanvas", "playerIndex");
        assertEquals(side, phone.getInt("GameState", "flags") & 1);
        play.fireUntil(37);
        // every tie, the CPU's too, has a winner from its pair; the winners, the user's side one, won once
        final byte[] ties = (byte[]) phone.get("GameCanvas", "fixtures");
        final byte[] results = (byte[]) phone.get("GameCanvas", "roundResults");
        final short[] table = (short[]) phone.get("GameCanvas", "entries");
        final int user = phone.getInt("GameCanvas", "userTeam");
        assertEquals(1, table[user * 3]);
        int won = 0;
        for (int tie = 0; tie < teams / 2; tie++) {
            final int winner = results[tie * 8];
            assertTrue(winner == ties[tie * 2] || winner == ties[tie * 2 + 1]);
            assertEquals(1, table[winner * 3]);
        }
        for (int team = 0; team < teams; team++) {
            won += table[team * 3];
        }
        assertEquals(teams / 2, won);
        play.fireUntil(29);
        assertEquals(Arrays.asList(47, 50, 55, 37, 34, 29), play.states);
        assertEquals(2, phone.getInt("GameCanvas", "saveFlags") & 2);
        assertEquals(1, phone.getInt("GameCanvas", "roundIndex"));

        final List<Object> saved = play.competition();
        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(4);
        play.pick(24);
        assertEquals(26, play.state());
        play.pick(28);
        play.fireUntil(29);
        assertEquals(saved, play.competition());

        final Set<Integer> seen = new HashSet<Integer>();
        play.winByResults(seen);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList(34, 51, 53)));
        assertEquals(0, phone.getInt("GameCanvas", "saveFlags") & 2);
    }
}
