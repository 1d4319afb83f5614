import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Missions (play menu item 105, gameMode 8): the aim menu (81) opens the aims up to the highest
 * one won, the aim's screen (82) loads both teams from its record in /m, and its match (60) ends
 * in the aim's result (82, by handleSelect). The first aim's match is played by keys, the user's
 * side scoring three goals: won, it opens the next aim, kept in the "cnf" record across a restart.
 */
public class MissionTest {
    @Test(timeout = 120000)
    public void wonAimOpensTheNextOneAfterARestart() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(1);
        play.pick(105);
        assertEquals(81, play.state());
        assertArrayEquals(new short[] { 106, 100, 100, 100, 100 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        play.fire();
        assertEquals(82, play.state());
        final int[][] teams = (int[][]) phone.get("GameCanvas", "teamInfo");
        assertTrue(teams[0] != null && teams[1] != null);
        assertEquals(32, ((Object[]) phone.get("GameCanvas", "players")).length);

        play.seed(4);
        play.fire();
        for (int goal = 0; goal < 3; goal++) {
            play.score();
        }
        play.playUntil(82);
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertTrue(scores[0] + "-" + scores[1], scores[0] > scores[1]);
        assertEquals(Boolean.TRUE, phone.get("GameCanvas", "isLoading"));
        assertEquals(1, phone.getInt("GameCanvas", "saveRound"));
        play.states.clear();
        play.fireUntil(81);
        assertEquals(Arrays.asList(82, 55, 81), play.states);

        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(105);
        assertArrayEquals(new short[] { 106, 106, 100, 100, 100 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        assertEquals(1, phone.getInt("GameCanvas", "cursorPos"));
    }
}
