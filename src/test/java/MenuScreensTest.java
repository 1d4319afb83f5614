import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The main menu's own screens, reached with keys: options (12), help (14) with its topics (15-17),
 * texts (18/19) and manual (20), credits (21), the quit questions (24, and 49 in a match) and the
 * exit page (85), "more games" (84).
 */
public class MenuScreensTest {

    @Test(timeout = 30000)
    public void optionsChangeEachSettingAndTheConfigRecordKeepsThem() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 6, 12);
        assertArrayEquals(new short[] { 13, 14, 79, 52, 54 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        // each adjustable row steps its value, wrapping at its count: 1 of 3, 0 of 3, on, 0 of 2
        phone.press(Phone.RIGHT);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        final int[] changed = { 0, 2, 0, 1 };
        for (int i = 0; i < 4; i++) {
            assertEquals(changed[i], phone.getInt("GameCanvas", "statusFlags", i * 2));
        }
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, state(phone));
        // leaving the options wrote "cnf", which the next start reads back (sound is asked anew)
        final Phone again = toMainMenu(new Phone(phone));
        assertEquals(0, again.getInt("GameCanvas", "statusFlags", 0));
        assertEquals(2, again.getInt("GameCanvas", "statusFlags", 2));
        assertEquals(1, again.getInt("GameCanvas", "statusFlags", 6));
    }

    @Test(timeout = 30000)
    public void theSoundSettingStopsAndRestartsTheMusic() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 6, 12);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        // a cursor move plays track 1
        settle(phone);
        assertEquals(1, phone.callStatic("MusicMidlet", "getCurrentTrack"));
        phone.press(Phone.RIGHT);
        assertEquals(0, phone.getInt("GameCanvas", "statusFlags", 4));
        settle(phone);
        assertTrue(((Player[]) phone.get("MusicMidlet", "players"))[1].getState() != Player.STARTED);
        // while it is off, the confirm key's track 0 is not played
        choose(phone, 2, 57);
        settle(phone);
        assertEquals(1, phone.callStatic("MusicMidlet", "getCurrentTrack"));
        back(phone, 12);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        assertEquals(1, phone.getInt("GameCanvas", "statusFlags", 4));
        settle(phone);
        assertEquals(0, phone.callStatic("MusicMidlet", "getCurrentTrack"));
    }

    @Test(timeout = 30000)
    public void helpTopicsShowTheirTextsAndManualPages() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 7, 14);
        // the credits row stands last, as the strings of /x and /y were read
        assertArrayEquals(new short[] { 55, 56, 57, 9 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        final int[] texts = (int[]) phone.get("GameCanvas", "eventTable");
        choose(phone, 0, 15);
        assertEquals(13, phone.getInt("GameCanvas", "itemCount"));
        choose(phone, 12, 18);
        assertEquals(texts[24], page(phone));
        phone.press(Phone.RIGHT);
        assertEquals(texts[0], page(phone));
        back(phone, 15);
        back(phone, 14);

        choose(phone, 2, 16);
        choose(phone, 1, 19);
        // the second rules text draws the match's arrow strip and markers in its lines
        assertEquals(221, page(phone));
        phone.press(Phone.LEFT);
        assertEquals(429, page(phone));
        back(phone, 16);
        back(phone, 14);

        choose(phone, 1, 17);
        assertEquals(18, phone.getInt("GameCanvas", "itemCount"));
        for (int i = 0; i < 17; i++) {
            phone.press(Phone.DOWN);
        }
        // the list scrolls with the cursor: the last row is drawn, sliding in as the chosen one
        assertEquals(6, phone.getInt("GameCanvas", "scrollStart"));
        assertTrue(((byte[]) phone.get("GameCanvas", "itemOffsets"))[17] > 0);
        phone.press(Phone.FIRE);
        assertEquals(20, state(phone));
        final int[] pages = (int[]) phone.get("GameCanvas", "teamStringIds");
        assertEquals(pages[17], page(phone));
        phone.press(Phone.RIGHT);
        assertEquals(pages[0], page(phone));
        back(phone, 17);
        back(phone, 14);
        back(phone, 3);
    }

    @Test(timeout = 30000)
    public void creditsOpenOnTheContactPageAndTurnThroughAllPages() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 7, 14);
        choose(phone, 3, 21);
        assertEquals(3, phone.getInt("GameCanvas", "animationStep"));
        // the contact page leads to the credit entries, two views of them, then the 18 names
        final int[] steps = { 0, 0, 1, 1, 1, 1, 1, 1, 2, 3 };
        for (int step : steps) {
            phone.press(Phone.RIGHT);
            assertEquals(step, phone.getInt("GameCanvas", "animationStep"));
        }
        phone.press(Phone.LEFT);
        assertEquals(2, phone.getInt("GameCanvas", "animationStep"));
        back(phone, 14);
    }

    @Test(timeout = 30000)
    public void quitAsksThenLeavesThroughTheExitPage() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 8, 24);
        assertArrayEquals(new short[] { 11, 12 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        choose(phone, 0, 3);
        choose(phone, 8, 24);
        choose(phone, 1, 85);
        assertFalse(phone.destroyed);
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(phone.destroyed);
        assertNull(phone.requestedUrl);
    }

    @Test(timeout = 30000)
    public void quittingAPausedMatchAsksFirstThenGoesToTheMainMenu() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 0, 4);
        phone.press(Phone.FIRE);
        until(phone, 60);
        phone.press(Phone.SOFT_LEFT);
        until(phone, 59);
        choose(phone, 4, 49);
        assertArrayEquals(new short[] { 11, 12 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        choose(phone, 0, 59);
        choose(phone, 4, 49);
        choose(phone, 1, 3);
        // the match is left as its end leaves it: the menu's sounds play again
        phone.press(Phone.DOWN);
        settle(phone);
        assertEquals(1, phone.callStatic("MusicMidlet", "getCurrentTrack"));
    }

    @Test(timeout = 30000)
    public void moreGamesOpensThePortalAndExits() throws Exception {
        final Phone phone = toMainMenu(new Phone());
        choose(phone, 3, 84);
        back(phone, 3);
        choose(phone, 3, 84);
        phone.press(Phone.SOFT_LEFT);
        assertEquals("http://portal.example/gamecms/go/jpgd", phone.requestedUrl);
        assertTrue(phone.destroyed);
    }

    /**
     * Starts the phone and answers the start questions (music on) up to the main menu. The logo
     * animation and the splash wait in real time; their waits are cut here (StartTest runs them).
     */
    static Phone toMainMenu(Phone phone) throws Exception {
        phone.start();
        for (int[] logoFrame : (int[][]) phone.get("GameCanvas", "logoLayout")) {
            logoFrame[6] = -30;
        }
        while (state(phone) != 83 || phone.getInt("GameCanvas", "animationTimer") != 2) {
            phone.frame();
        }
        phone.press(Phone.SOFT_LEFT);
        until(phone, 1);
        phone.set("GameCanvas", "splashEndTime", 0L);
        until(phone, 0);
        phone.press(Phone.FIRE);
        until(phone, 3);
        return phone;
    }

    /** Moves the cursor down a number of rows, confirms, and checks the screen reached. */
    static void choose(Phone phone, int downs, int screen) throws Exception {
        for (int i = 0; i < downs; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        assertEquals(screen, state(phone));
    }

    static void back(Phone phone, int screen) throws Exception {
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(screen, state(phone));
    }

    static void until(Phone phone, int screen) throws Exception {
        while (state(phone) != screen) {
            phone.frame();
        }
    }

    static int state(Phone phone) throws Exception {
        return phone.getInt("GameCanvas", "screenId");
    }

    /** Waits until the music thread has taken the pending play and stop requests. */
    private static void settle(Phone phone) throws Exception {
        while ((phone.getInt("MusicMidlet", "pendingFlags") & 0x600) != 0) {
            Thread.sleep(20);
        }
    }

    /** The text id a text screen shows. */
    private static int page(Phone phone) throws Exception {
        return ((int[]) phone.get("GameCanvas", "dialogLayout2"))[0];
    }
}
