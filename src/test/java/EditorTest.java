import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The team editor and its ladder (play menu item 87, gameMode 4096). Leaving the play menu gives
 * the custom team its base team and the ladder its 32 opponents. The editor: a template (75), the
 * squad (76), a player's stats (77) and name (78), the save into the "et" record (55). The ladder
 * (79) opens its levels up to the one reached; the first level's match, played with the edited
 * player and won, shows the trophy (51) and opens the next level, saved in "et" too. A restart
 * continues (26) with the edited team and the level reached.
 */
public class EditorTest {
    @Test(timeout = 120000)
    public void editedTeamWinsALadderLevelAndIsContinued() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(1);
        play.pick(87);
        assertArrayEquals(new short[] { 88, 88, 88, 88 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        play.fire();
        play.fire();
        assertEquals(Arrays.asList(4, 75, 76, 77), play.states);
        // one point off the first stat, and the name's first letter one further on
        phone.press(Phone.LEFT);
        play.pick(97);
        phone.press(Phone.DOWN);
        play.fire();
        play.pick(99);
        assertEquals(76, play.state());
        phone.press(Phone.SOFT_LEFT);
        play.fireUntil(75);
        assertEquals(0x20, phone.getInt("GameCanvas", "saveFlags") & 0x20);
        final int[] stats = ((int[]) phone.get("GameCanvas", "customAttributes")).clone();
        assertEquals(0x888887, stats[0]);
        final String[] names = ((String[]) phone.get("GameCanvas", "codeNames")).clone();
        assertEquals("Qlayer 1", names[0]);

        // the ladder: the first of its 32 levels open, each named after its opponent
        assertArrayEquals(new short[] { 89, 90 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        play.states.clear();
        play.pick(90);
        assertArrayEquals(new short[] { 101, 100, 100, 100, 100, 100, 100, 100 },
                (short[]) phone.get("GameCanvas", "currentLayout"));
        final String[] opponents = (String[]) phone.get("GameCanvas", "nameTable");
        assertEquals(32, opponents.length);
        play.fire();
        assertEquals(opponents[0], ((String[]) phone.get("GameCanvas", "teamNames"))[2]);
        play.fireUntil(42);
        assertEquals(Arrays.asList(79, 41, 42), play.states);
        play.seed(4);
        play.pick(19);
        play.until(60);
        final Object player = ((Object[]) phone.get("GameState", "sprites"))[0];
        assertEquals("Qlayer 1", phone.get(player, "label"));
        assertEquals(7, ((byte[]) phone.get(player, "stats"))[0]);
        for (int goal = 0; goal < 3; goal++) {
            play.score();
        }
        play.playUntil(47);
        final int[] scores = (int[]) phone.get("GameState", "scores");
        assertTrue(scores[0] + "-" + scores[1], scores[0] > scores[1]);
        play.states.clear();
        play.fireUntil(50);
        play.pick(102);
        play.fireUntil(75);
        assertEquals(Arrays.asList(47, 50, 51, 55, 75), play.states);
        assertEquals(1, phone.getInt("GameCanvas", "roundIndex"));

        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(87);
        assertEquals(26, play.state());
        play.pick(28);
        play.until(75);
        assertArrayEquals(new short[] { 89, 90 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        assertArrayEquals(stats, (int[]) phone.get("GameCanvas", "customAttributes"));
        assertArrayEquals(names, (String[]) phone.get("GameCanvas", "codeNames"));
        play.pick(90);
        assertArrayEquals(new short[] { 101, 101, 100, 100, 100, 100, 100, 100 },
                (short[]) phone.get("GameCanvas", "currentLayout"));
    }
}
