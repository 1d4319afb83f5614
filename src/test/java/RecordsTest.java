import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The records menu (56), the trophy room (73), "reset data?" (57) and the reset (58), the
 * achievements (86) and the honour shown when one is earned, kept in the achievements record.
 */
public class RecordsTest {

    @Test(timeout = 30000)
    public void theTrophyRoomShowsEachTrophyOfTheRecordsMenu() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        // every competition won: each trophy's own picture is read from /k
        phone.set("GameCanvas", "checksum", (short) -1);
        MenuScreensTest.choose(phone, 5, 56);
        assertArrayEquals(new short[] { 83, 84, 85 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        MenuScreensTest.choose(phone, 0, 73);
        for (int trophy = 1; trophy <= 16; trophy++) {
            phone.press(Phone.RIGHT);
            assertEquals(trophy % 16, phone.getInt("GameCanvas", "animationStep"));
        }
        phone.press(Phone.LEFT);
        assertEquals(15, phone.getInt("GameCanvas", "animationStep"));
        MenuScreensTest.back(phone, 56);
        MenuScreensTest.back(phone, 3);
    }

    @Test(timeout = 30000)
    public void resetDataAsksFirstThenClearsTheProgressInTheConfigRecord() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        // progress as the competitions save it: trophies, unlocks and the challenge reached
        phone.set("GameCanvas", "checksum", (short) 0x41);
        phone.set("GameCanvas", "unlockFlags", 1);
        phone.set("GameCanvas", "saveRound", (byte) 5);
        phone.callStatic("GameCanvas", "saveConfig");
        MenuScreensTest.choose(phone, 6, 12);
        MenuScreensTest.choose(phone, 4, 57);
        assertArrayEquals(new short[] { 11, 12 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        MenuScreensTest.choose(phone, 0, 12);
        assertEquals(1, phone.getInt("GameCanvas", "unlockFlags"));
        MenuScreensTest.choose(phone, 4, 57);
        phone.callStatic("MathUtil", "setSeed", 5L);
        MenuScreensTest.choose(phone, 1, 58);
        // the reset shows for a while, then goes back to the options
        MenuScreensTest.until(phone, 12);
        // the rankings are seeded anew, each with five teams picked at random from the first team
        // group (loadPairs lists its teams' offsets), in the group's order
        phone.callStatic("MathUtil", "setSeed", 5L);
        phone.callStatic("GameCanvas", "loadPairs", 0);
        final int[] teams = (int[]) phone.get("GameCanvas", "detailValues");
        final int count = phone.getInt("GameCanvas", "listItemCount");
        for (String ranking : new String[] { "fgc", "fkc" }) {
            final int[] picks = new int[5];
            for (int i = 0; i < 5; i++) {
                picks[i] = (Integer) phone.callStatic("MathUtil", "random", count);
            }
            Arrays.sort(picks);
            final byte[] record = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", ranking);
            for (int place = 0; place < 5; place++) {
                assertEquals(teams[picks[place] * 5], (record[place * 5 + 1] & 0xff) << 8 | record[place * 5 + 2] & 0xff);
            }
        }
        final Phone again = MenuScreensTest.toMainMenu(new Phone(phone));
        assertEquals(0, again.getInt("GameCanvas", "checksum"));
        assertEquals(0, again.getInt("GameCanvas", "unlockFlags"));
        assertEquals(0, again.getInt("GameCanvas", "saveRound"));
        assertEquals(3, again.getInt("GameCanvas", "statusFlags", 3));
    }

    /**
     * A competition store that holds no record (no cup saved) gives its own empty buffer, and the
     * config record with the saved settings is not written over by the defaults.
     */
    @Test(timeout = 30000)
    public void anEmptyCompetitionStoreLeavesTheConfigRecord() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        final int version = configVersion(phone);
        final byte[] cup = (byte[]) phone.callStatic("GameCanvas", "openRecordBytes", "cup");
        assertEquals(version, configVersion(phone));
        assertEquals(phone.getInt("GameCanvas", "cupSize"), cup.length);
    }

    @Test(timeout = 30000)
    public void theAchievementsListScrollsThroughItsTwentyEntries() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        MenuScreensTest.choose(phone, 4, 86);
        // the list's white frame, drawn in the 176x208 area's clip
        assertEquals(0xffffff, phone.pixel(35, 150));
        for (int i = 0; i < 20; i++) {
            phone.press(Phone.DOWN);
        }
        assertEquals(19, phone.getInt("GameCanvas", "cursorRow"));
        assertEquals(13, phone.getInt("GameCanvas", "cursorY"));
        phone.press(Phone.UP);
        assertEquals(18, phone.getInt("GameCanvas", "cursorRow"));
        MenuScreensTest.back(phone, 3);
    }

    @Test(timeout = 30000)
    public void anEarnedAchievementShowsTheHonourAndIsKept() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        // as a won competition earns it
        phone.callStatic("GameCanvas", "saveAchievement", 5);
        assertTrue((Boolean) phone.get("GameCanvas", "achievementActive"));
        // the banner rises, holds and falls back over 60 frames, then goes
        phone.frames(61);
        assertFalse((Boolean) phone.get("GameCanvas", "achievementActive"));
        final Phone again = MenuScreensTest.toMainMenu(new Phone(phone));
        MenuScreensTest.choose(again, 4, 86);
        assertTrue(((boolean[]) again.get("GameCanvas", "flags"))[5]);
        assertFalse(((boolean[]) again.get("GameCanvas", "flags"))[4]);
        assertEquals(600, again.callStatic("GameCanvas", "sumScores"));
    }

    /**
     * The trophy of the special cup's first season (gameMode 1024, not finished) earns its
     * stadium's achievement, 15 for style 0 and 16 for style 1, whichever league trophies (9, 10)
     * were earned before, and only once.
     */
    @Test(timeout = 30000)
    public void aTrophyEarnsItsStadiumsAchievementOnce() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone());
        phone.callStatic("GameCanvas", "saveAchievement", 9);
        phone.callStatic("GameCanvas", "saveAchievement", 10);
        phone.set("GameCanvas", "gameMode", (short) 1024);
        final boolean[] flags = (boolean[]) phone.get("GameCanvas", "flags");
        for (int style = 0; style < 2; style++) {
            phone.set("GameCanvas", "backgroundStyle", style);
            phone.set("GameCanvas", "achievementActive", false);
            phone.callStatic("GameCanvas", "applyCellState", true);
            assertTrue(flags[15 + style]);
            assertTrue((Boolean) phone.get("GameCanvas", "achievementActive"));
            phone.set("GameCanvas", "achievementActive", false);
            phone.callStatic("GameCanvas", "applyCellState", true);
            assertFalse((Boolean) phone.get("GameCanvas", "achievementActive"));
        }
    }

    /** The number of times the config record was written. */
    private static int configVersion(Phone phone) throws Exception {
        final javax.microedition.rms.RecordStore config = phone.getRecordStoreManager().openRecordStore("cnf", false);
        try {
            return config.getVersion();
        } finally {
            config.closeRecordStore();
        }
    }
}
