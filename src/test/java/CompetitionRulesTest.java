import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the competitions rest on, each called where GameCanvas decides it. */
public class CompetitionRulesTest {
    /**
     * A group of four, results entered as the round's end enters them (updateEntries into the
     * table, addHeadToHead into the head-to-head record): team A beats row 2 4-0 and loses 0-1 to
     * team B, row 3 beats B 2-0 and draws 1-1 with row 2. computeOrder puts row 3 first on points,
     * then A above B on goal difference; in the group's last round, where the code looks at
     * head-to-head, B goes above A, whom it beat. A and B take rows 0 and 1 in both orders.
     */
    @Test(timeout = 10000)
    public void tableOrderOnPointsGoalDifferenceAndHeadToHead() throws Exception {
        final Phone phone = new Phone();
        for (int b = 0; b < 2; b++) {
            final int a = 1 - b;
            phone.set("GameCanvas", "entries", new short[4 * 7]);
            phone.set("GameCanvas", "headToHead", new byte[18]);
            result(phone, a, b, 0, 1);
            result(phone, a, 2, 4, 0);
            result(phone, b, 3, 0, 2);
            result(phone, 2, 3, 1, 1);
            phone.set("GameCanvas", "groupRounds", 3);
            phone.set("GameCanvas", "roundIndex", 1);
            phone.set("GameCanvas", "formatFlags", (byte) 3);
            assertArrayEquals(new byte[] { 3, (byte) a, (byte) b, 2 }, order(phone));
            phone.set("GameCanvas", "roundIndex", 2);
            assertArrayEquals(new byte[] { 3, (byte) b, (byte) a, 2 }, order(phone));
            // points, wins, draws, losses, goals for, against, difference
            assertArrayEquals(new short[] { 3, 1, 0, 1, 4, 1, 3 },
                    java.util.Arrays.copyOfRange((short[]) phone.get("GameCanvas", "entries"), a * 7, a * 7 + 7));
        }
    }

    /**
     * The second leg of a knockout tie (formatFlags 0xe: two legs, second leg) is decided by
     * compareTeams on the three-short rows [ties won, goals at home, goals away]: team 0 lost
     * the first leg 1-2 away at team 1. Winning the second leg 2-0 takes it through on aggregate
     * (0), 1-0 on away goals (32), 2-1 leaves it level (-1, a shoot-out), 0-0 puts team 1
     * through (1).
     */
    @Test(timeout = 10000)
    public void twoLeggedTieOnAggregateThenAwayGoals() throws Exception {
        final Phone phone = new Phone();
        phone.set("GameCanvas", "formatFlags", (byte) 0xe);
        assertEquals(Boolean.TRUE, phone.callStatic("GameCanvas", "isFlagsValid"));
        final int[][] secondLegs = { { 2, 0, 0 }, { 1, 0, 32 }, { 2, 1, -1 }, { 0, 0, 1 } };
        for (int[] leg : secondLegs) {
            // team 0 at offset 0, team 1 at offset 3
            phone.set("GameCanvas", "entries", new short[] { 0, (short) leg[0], 1, 0, 2, (short) leg[1] });
            assertEquals(leg[2], phone.callStatic("GameCanvas", "compareTeams", 0, 3, null));
        }
    }

    private static void result(Phone phone, int home, int away, int homeGoals, int awayGoals) throws Exception {
        phone.callStatic("GameCanvas", "updateEntries", home * 7, away * 7, (short) homeGoals, (short) awayGoals);
        phone.callStatic("GameCanvas", "addHeadToHead", home, away, (short) homeGoals, (short) awayGoals);
    }

    private static byte[] order(Phone phone) throws Exception {
        phone.set("GameCanvas", "bracket", new byte[4]);
        phone.callStatic("GameCanvas", "computeOrder", 0, 4);
        return (byte[]) phone.get("GameCanvas", "bracket");
    }
}
