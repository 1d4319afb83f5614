import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The start, behind the vendor/price check: disclaimer (63), the publisher intro with its sound
 * question (83), the splash (1), the game's sound menu (0), the intro (2) and the main menu (3).
 */
public class StartTest {
    private final List<Integer> states = new ArrayList<Integer>();

    @Test(timeout = 30000)
    public void startsWithMusicOnAndShowsTheMainMenu() throws Exception {
        final Phone phone = toMainMenu(Phone.SOFT_LEFT, 1);
        assertEquals(Arrays.asList(63, 83, 1, 0, 2, 3), states);
        assertEquals(Boolean.TRUE, phone.get("GameCanvas", "cupMode"));
        assertEquals(1, phone.getInt("GameCanvas", "statusFlags", 4));
        assertArrayEquals(new short[] { 1, 26, 103, 107, 108, 53, 6, 7, 10 },
                (short[]) phone.get("GameCanvas", "currentLayout"));
        assertEquals(9, phone.getInt("GameCanvas", "itemCount"));
        // the intro asked for track 8; the music thread starts it
        final long end = System.currentTimeMillis() + 3000;
        while (phone.callStatic("MusicMidlet", "getCurrentTrack").equals(-1) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(8, phone.callStatic("MusicMidlet", "getCurrentTrack"));
    }

    @Test(timeout = 30000)
    public void musicOffPlaysNothing() throws Exception {
        final Phone phone = toMainMenu(Phone.SOFT_RIGHT, 0);
        assertEquals(Boolean.FALSE, phone.get("GameCanvas", "cupMode"));
        assertEquals(0, phone.getInt("GameCanvas", "statusFlags", 4));
        Thread.sleep(300);
        assertEquals(-1, phone.callStatic("MusicMidlet", "getCurrentTrack"));
    }

    /** Answers the intro's sound question with the key; the sound menu's cursor starts on that answer (index). */
    private Phone toMainMenu(int answer, int index) throws Exception {
        final Phone phone = new Phone();
        assertTrue("the vendor/price check ends the MIDlet", phone.start());
        until(phone, 83);
        // stage 2 of the intro waits for the answer
        while (phone.getInt("GameCanvas", "animationTimer") != 2) {
            phone.frame();
        }
        phone.press(answer);
        until(phone, 0);
        assertArrayEquals(new short[] { 78, 77 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        assertEquals(index, phone.getInt("GameCanvas", "cursorPos"));
        phone.press(Phone.FIRE);
        until(phone, 3);
        return phone;
    }

    /** Runs frames until the game is in the state. */
    private void until(Phone phone, int state) throws Exception {
        while (shown(phone) != state) {
            phone.frame();
        }
    }

    /** The game's state, noted when it is a new one. */
    private int shown(Phone phone) throws Exception {
        final int now = phone.getInt("GameCanvas", "screenId");
        if (now >= 0 && (states.isEmpty() || states.get(states.size() - 1) != now)) {
            states.add(now);
        }
        return now;
    }
}
