/*
 * Walks the help menu from the service list. Each topic row is selected in turn, and its form must
 * carry the topic as its title and begin with the expected text. Back must return to the very same
 * menu object, and Back from the menu must return to the service list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
    }

    @Test
    public void eachTopicOpensItsTextAndBackReturns() throws Exception {
        // Each pair holds a menu row label and the opening words of that topic's text. The menu's
        // size must equal the number of pairs.
        String[][] topics = { { "Aim of the application", "Easy communications through" },
            { "Short description", "IM+ supports AOL" }, { "Use of Keys", "All features of IM+" } };
        press(awaitScreen(Storage.class), "Help");
        HelpMenu menu = awaitScreen(HelpMenu.class);
        assertEquals(topics.length, menu.size());
        for (int i = 0; i < topics.length; i++) {
            assertEquals(topics[i][0], menu.getString(i));
            menu.setSelectedIndex(i, true);
            menu.commandAction(List.SELECT_COMMAND, menu);
            Form text = awaitScreen(Form.class);
            assertEquals(topics[i][0], text.getTitle());
            assertTrue(((StringItem) text.get(0)).getText().startsWith(topics[i][1]));
            press(text, "Back");
            assertEquals(menu, awaitScreen(HelpMenu.class));
        }
        press(menu, "Back");
        assertEquals(IMLoader.getStorage(), awaitScreen(Storage.class));
    }
}
