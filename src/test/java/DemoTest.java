import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The trial as the descriptor selects it: ms-demoMode with ms-demoUrl, the demo-type attribute,
 * ms-upSell with ms-upSellUrl. Locked items, the demo message (74), the buy screens (22/23) and the
 * exit (62) after the shop link.
 */
public class DemoTest {
    private static final String URL = "http://shop.example/buy";

    @Test(timeout = 30000)
    public void theDemoLocksItemsAndShowsItsMessageBeforeAMatch() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone().with("ms-demoMode", "2").with("ms-demoUrl", URL));
        assertArrayEquals(new short[] { 0, 1, 26, 103, 53, 6, 7, 10 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        // the cursor passes over the locked item 26
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        assertEquals(3, phone.getInt("GameCanvas", "cursorPos"));
        phone.press(Phone.UP);
        MenuScreensTest.choose(phone, 0, 4);
        // item 2 is locked: the cursor starts on item 3, which the demo points at its message
        assertEquals(1, phone.getInt("GameCanvas", "cursorPos"));
        MenuScreensTest.choose(phone, 0, 74);
        MenuScreensTest.back(phone, 4);
        MenuScreensTest.choose(phone, 0, 74);
        MenuScreensTest.choose(phone, 0, 25);
        // backing out of the match options skips the message
        MenuScreensTest.back(phone, 4);
    }

    @Test(timeout = 30000)
    public void quittingADemoMatchOffersTheFullGameThroughTheShopLink() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone().with("ms-demoMode", "2").with("ms-demoUrl", URL));
        MenuScreensTest.choose(phone, 1, 4);
        MenuScreensTest.choose(phone, 0, 74);
        MenuScreensTest.choose(phone, 0, 25);
        // the team and kit choices take their first entries up to the kick-off
        while (MenuScreensTest.state(phone) != 60) {
            phone.press(Phone.FIRE);
        }
        phone.press(Phone.SOFT_LEFT);
        MenuScreensTest.until(phone, 59);
        MenuScreensTest.choose(phone, 4, 49);
        MenuScreensTest.choose(phone, 1, 22);
        assertEquals(156, ((int[]) phone.get("GameCanvas", "dialogLayout2"))[0]);
        phone.press(Phone.SOFT_LEFT);
        assertEquals(62, MenuScreensTest.state(phone));
        assertEquals(URL, phone.requestedUrl);
        assertTrue(phone.destroyed);
    }

    @Test(timeout = 30000)
    public void theBuyItemsOfTheMainMenuShowTheirTextsOnly() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone().with("ms-demoMode", "2").with("ms-demoUrl", URL)
                .with("ms-upSell", "2").with("ms-upSellUrl", URL));
        assertArrayEquals(new short[] { 0, 1, 26, 8, 103, 53, 6, 7, 10 }, (short[]) phone.get("GameCanvas", "currentLayout"));
        MenuScreensTest.choose(phone, 0, 22);
        assertEquals(158, ((int[]) phone.get("GameCanvas", "dialogLayout2"))[0]);
        // reached from a menu the screen has no buy key
        phone.press(Phone.SOFT_LEFT);
        assertEquals(22, MenuScreensTest.state(phone));
        MenuScreensTest.back(phone, 3);
        MenuScreensTest.choose(phone, 2, 23);
        assertEquals(160, ((int[]) phone.get("GameCanvas", "dialogLayout2"))[0]);
        phone.press(Phone.FIRE);
        MenuScreensTest.back(phone, 3);
        assertNull(phone.requestedUrl);
        assertFalse(phone.destroyed);
    }

    @Test(timeout = 30000)
    public void demoTypeOneSkipsTheMessageAndStartsTheFirstOptionAtZero() throws Exception {
        final Phone phone = MenuScreensTest.toMainMenu(new Phone().with("ms-demoMode", "1").with("ms-demoUrl", URL)
                .with(demoTypeKey(), "1"));
        assertEquals(0, phone.getInt("GameCanvas", "statusFlags", 0));
        MenuScreensTest.choose(phone, 1, 4);
        MenuScreensTest.choose(phone, 0, 25);
    }

    /** The demo-type attribute, under the name GameCanvas reads. */
    private static String demoTypeKey() throws Exception {
        final Matcher name = Pattern.compile("getAppProperty\\(\"([^\"]*-Demo-Type)\"\\)")
                .matcher(new String(Files.readAllBytes(Paths.get("src/main/java/GameCanvas.java")), "UTF-8"));
        name.find();
        return name.group(1);
    }
}
