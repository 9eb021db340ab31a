/*
 * Checks how the roster screen orders and filters contacts. In the first test, peers log in to the
 * stub gate with set statuses, the user adds them as contacts, and the list is read back twice:
 * first in status order, then after the Interface settings switch on online-only mode and
 * alphabetical order. The second test feeds presence lines straight into the connection and checks
 * how rows regroup as statuses change. Both tests share one MIDlet and run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import core.IMLoader;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order matters because the second test reads the same roster screen and resets the settings
 * flags that the first test saved.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
        configure('I', "200", "pw");
        login('I', 0);
        await("the ICQ login", () -> IMLoader.getConnection().isConnected('I'));
    }

    /**
     * Each peer opens its own gate session with password "p" and sends its status. It then waits
     * for the gate to send back the same Status line, so the account is known and online before
     * the user adds it.
     */
    private static void peer(String id, String status) throws Exception {
        Peer peer = new Peer('I', id, "p");
        peer.send("Status tr(I) status(" + status + ")");
        peer.expect("Status tr(I) status(" + status + ")");
    }

    @Test
    public void a_contactsAreListedByStatusThenOnlineOnlyAlphabeticallyWithDetails() throws Exception {
        peer("201", "ONL");
        peer("202", "AWY");
        peer("203", "DND");
        addContact('I', "204", "Abe"); // no such account: offline
        addContact('I', "201", "Zed");
        addContact('I', "203", "Cid");
        addContact('I', "202", "Bob");
        press(service('I'), "Contacts");
        RosterScreen list = awaitScreen(RosterScreen.class);
        await("four contacts", () -> list.size() == 4);
        // The rows follow status, not name: online Zed, away Bob, do-not-disturb Cid, then offline
        // Abe.
        assertEquals(Arrays.asList("Zed", "Bob", "Cid", "Abe"), labels(list));

        Form form = settings("Interface");
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true); // Online only Mode: Enabled
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true); // Sort contacts: alphabetically
        press(form, "Save");
        // The list object already shown is read again, so saving the settings re-orders it in
        // place. Online-only drops Abe, and alphabetical order gives Bob, Cid, Zed.
        assertEquals(Arrays.asList("Bob", "Cid", "Zed"), labels(list));

        press(service('I'), "Contacts");
        // One DOWN from the first row, Bob, selects Cid, whose details are read next.
        key(awaitScreen(RosterScreen.class), Canvas.DOWN);
        press(list, "Details");
        Form details = awaitScreen(DetailForm.class);
        String shown = "";
        for (int i = 0; i < details.size(); i++)
            shown += ((StringItem) details.get(i)).getText();
        // The items, joined, give name, id, service name and status, each ending in a newline.
        assertEquals("Cid\n203\nICQ\nDND\n", shown);
    }

    private static void presence(String name, String status) {
        // The contact's id and name are both set to the given string. The line goes to onMessage
        // directly rather than through the gate, so the roster changes before the next assertion.
        IMLoader.getConnection().onMessage("Contact tr(I) id(" + name + ") name(" + name + ") status(" + status + ")");
    }

    @Test
    public void b_rowsAreGroupedByStatusOrSortedByName() throws Exception {
        RosterScreen list = IMLoader.getRosterScreen();
        IMLoader.getContacts().clear();
        SettingsMenu.onlineOnly = false;
        SettingsMenu.sortOrder = 0;
        presence("ofl", "OFL");
        presence("dnd", "DND");
        presence("awy", "AWY");
        presence("na", "N/A");
        presence("onl", "ONL");
        presence("inv", "INV");
        // With sortOrder 0 the groups run INV, ONL, N/A, AWY, DND, OFL.
        assertEquals(Arrays.asList("inv", "onl", "na", "awy", "dnd", "ofl"), labels(list));
        presence("onl", "DND"); // after the away group
        presence("dnd", "OFL"); // to the end
        presence("ofl", "AWY"); // to the top of the away group
        assertEquals(Arrays.asList("inv", "ofl", "na", "awy", "onl", "dnd"), labels(list));

        IMLoader.getContacts().clear();
        SettingsMenu.sortOrder = 1;
        presence("bob", "ONL");
        presence("Dan", "AWY");
        presence("Al", "OFL");
        presence("cy", "DND");
        presence("Eve", "ONL");
        // Names sort without regard to case (bob, cy, Dan, Eve), but offline Al still comes last.
        assertEquals(Arrays.asList("bob", "cy", "Dan", "Eve", "Al"), labels(list));
    }
}
