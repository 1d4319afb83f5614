import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The team editor (play menu item 87, gameMode 4096): a template (75), the squad (76), a player's
 * stats (77) and name (78), the save into the "et" record (55), which a restart continues (26).
 * In this mode nothing in the tree gives the custom team its base team entry (cardData of the
 * user's side, whose /o offset loadTeams reads the players from): the test puts the team record
 * at /o offset 0 there, where the lost code would have.
 */
public class EditorTest {
    @Test(timeout = 30000)
    public void editedPlayerIsSavedAndContinued() throws Exception {
        Play play = new Play(new Phone());
        Phone phone = play.phone;
        play.pick(1);
        play.pick(87);
        assertArrayEquals(new short[] { 88, 88, 88, 88 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        ((int[][]) phone.get("GameCanvas", "cardData"))[0] = new int[5];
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
        assertEquals(0x20, phone.getInt("GameCanvas", "flags2") & 0x20);
        final int[] stats = ((int[]) phone.get("GameCanvas", "customAttributes")).clone();
        assertEquals(0x888887, stats[0]);
        final String[] names = ((String[]) phone.get("GameCanvas", "codeNames")).clone();
        assertEquals("Qlayer 1", names[0]);

        play = new Play(new Phone(phone));
        phone = play.phone;
        play.pick(1);
        play.pick(87);
        assertEquals(26, play.state());
        ((int[][]) phone.get("GameCanvas", "cardData"))[0] = new int[5];
        play.pick(28);
        play.until(75);
        assertArrayEquals(new short[] { 89, 90 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        assertArrayEquals(stats, (int[]) phone.get("GameCanvas", "customAttributes"));
        assertArrayEquals(names, (String[]) phone.get("GameCanvas", "codeNames"));
    }
}
