import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Training (main menu 103, then 104: gameMode 16) played by keys as each lesson's hook checks them:
 * its text is confirmed, then 1 moves in the eight directions, 2 double-taps a direction, 3 passes,
 * 4 passes by the hash key, 5 holds fire, 6 scores (the shot placed going in, by Play.score),
 * 8 goes for the ball holding fire, 9 switches by the star key and 10 tackles by 0; 0, 7 and 11 end
 * with their texts. Lessons 1 and 2 end after their delay with the text that ends a lesson. Past
 * the last lesson (12) the game is back at the main menu (3). The kick-offs launch themselves in
 * training.
 */
public class TrainingTest {
    private static final int[] DIRECTIONS = { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, 49, 51, 55, 57 };

    @Test(timeout = 120000)
    public void trainingIsPlayedThroughItsLessonsToTheMainMenu() throws Exception {
        final Play play = new Play(new Phone());
        final Phone phone = play.phone;
        play.pick(103);
        // seeded before the match is set up, so that every run plays the same
        play.seed(8);
        play.pick(104);
        final List<Integer> lessons = new ArrayList<Integer>();
        for (int frame = 0; play.state() != 3; frame++) {
            final int lesson = phone.getInt("GameState", "lessonIndex");
            if (lessons.isEmpty() || lessons.get(lessons.size() - 1) != lesson) {
                lessons.add(lesson);
            }
            assertTrue("lessons " + lessons, frame < 8000);
            final int text = phone.getInt("GameCanvas", "bannerTimer");
            final Object holder = phone.get("ShipPhysics", "holder");
            if (play.state() == 59) {
                play.pick(61);
            } else if (text == 6 && phone.getInt("GameCanvas", "bannerType") == 4) {
                phone.press(Phone.FIRE);
            } else if (text != 0 || frame % 10 != 0 || play.state() != 60) {
                phone.frame();
            } else if (lesson < 7 && holder != null && phone.get(holder, "side").equals(1)) {
                // the other side's keeper, all it has in these lessons, is left to kick the ball out
                phone.frame();
            } else if (lesson == 5 || lesson == 8 || lesson < 7 && phone.getInt("GameState", "side") != 0) {
                // 5 and 8 hold fire, as does the user's player going for a ball the other side played;
                // 5 turns away from the keeper first
                if (lesson == 5) {
                    phone.press(Phone.LEFT);
                }
                phone.hold(Phone.FIRE, 8);
            } else if (lesson == 1) {
                phone.press(DIRECTIONS[frame / 10 % 8]);
            } else if (lesson == 2) {
                phone.press(Phone.RIGHT);
                phone.press(Phone.RIGHT);
            } else if (lesson == 3 || lesson == 4 || lesson == 9 || lesson == 10) {
                // fire passes, hash passes, star switches, 0 tackles
                phone.press(lesson == 3 ? Phone.FIRE : lesson == 4 ? 35 : lesson == 9 ? 42 : 48);
            } else if (lesson == 6 && phone.getInt("GameState", "currentState") == Play.PLAY) {
                play.score();
            } else {
                phone.frame();
            }
        }
        // 9 and 10 can pass between two looks
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), lessons.subList(0, 9));
        assertEquals(12, phone.getInt("GameState", "lessonIndex"));
    }
}
