import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/** Moves through the game's menus by keys, as a player does, and notes the states it passes. */
final class Play {
    final Phone phone;
    final List<Integer> states = new ArrayList<Integer>();

    /** A started phone at the main menu (3), music off. */
    Play(Phone phone) throws Exception {
        this.phone = phone;
        phone.start();
        until(83);
        while (phone.getInt("GameCanvas", "animationTimer") != 2) {
            phone.frame();
        }
        phone.press(Phone.SOFT_RIGHT);
        until(0);
        phone.press(Phone.FIRE);
        until(3);
        states.clear();
    }

    int state() throws Exception {
        final int now = phone.getInt("GameCanvas", "screenId");
        if (states.isEmpty() || states.get(states.size() - 1) != now) {
            states.add(now);
        }
        return now;
    }

    /** Runs frames until the game is in the state; the test's timeout bounds the wait. */
    void until(int state) throws Exception {
        while (state() != state) {
            phone.frame();
        }
    }

    /** Moves the cursor down to the item of the current menu and confirms it. */
    void pick(int item) throws Exception {
        final short[] layout = (short[]) phone.get("GameCanvas", "currentLayout");
        int index = 0;
        while (layout[index] != item) {
            index++;
        }
        while (phone.getInt("GameCanvas", "cursorPos") != index) {
            phone.press(Phone.DOWN);
        }
        fire();
    }

    /** Confirms, and lets the next screen come up. */
    void fire() throws Exception {
        phone.press(Phone.FIRE);
        phone.frames(2);
        state();
    }

    /** Confirms until the game is in one of the states, and returns it. */
    int fireUntil(int... stops) throws Exception {
        for (;;) {
            final int now = state();
            for (int stop : stops) {
                if (now == stop) {
                    return now;
                }
            }
            fire();
        }
    }

    /**
     * Plays the match that the pre-match menu (42) starts, by keys, to its result (47): the
     * opening and the replays are skipped by the soft key, half-time goes on, and every tenth
     * frame the user's side runs right or shoots.
     */
    void playMatch() throws Exception {
        pick(19);
        for (int frame = 0; state() != 47;) {
            final int now = state();
            if (now == 61 || now == 60 && phone.getInt("GameState", "lastHovered") == 0) {
                phone.press(Phone.SOFT_RIGHT);
            } else if (now == 46) {
                fire();
            } else if (now == 60 && ++frame % 10 == 0) {
                phone.press(frame % 30 == 0 ? Phone.FIRE : Phone.RIGHT);
            } else {
                phone.frame();
            }
        }
        states.clear();
    }

    /**
     * A match not played but given by its result, as the match leaves it at the final whistle
     * (goals per side, the winning side in bit 0 of flags, no scorers listed in entities), then
     * its change to the result screen.
     */
    void matchEnds(int userGoals, int cpuGoals) throws Exception {
        final int side = phone.getInt("GameCanvas", "playerIndex");
        final int[] scores = (int[]) phone.get("GameState", "scores");
        scores[side] = userGoals;
        scores[1 - side] = cpuGoals;
        phone.set("GameState", "flags", userGoals > cpuGoals ? side : 1 - side);
        final Object cards = phone.get("GameCanvas", "cards");
        phone.set("GameState", "entities", Array.newInstance(cards.getClass().getComponentType(), 8));
        phone.callStatic("GameCanvas", "changeState", 47);
        until(47);
        states.clear();
    }
}
