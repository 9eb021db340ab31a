/*
 * Tests adding and deleting contacts against a gate and peers. The tests run in name order and
 * share one midlet and one configured ICQ account, so test c relies on the login made in test b.
 * Test b also checks that a peer's message is stored in history and that deleting a contact
 * removes those records. Test c checks that a deletion targets the chosen contact even when a
 * presence reorders the rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import java.util.Arrays;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order is required: a runs before any login, and b's login carries into c.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddDeleteTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
        configure('I', "300", "pw");
    }

    @Test
    public void a_addingNeedsTheServiceConnected() throws Exception {
        press(service('I'), "Add contact");
        assertEquals("Can't add contacs. Connect to this service first.", awaitAlert());
        // The refused add leaves no Add line at the gate.
        assertFalse(gate.received().toString().contains("Add "));
    }

    @Test
    public void b_aContactIsAddedThenDeletedWithItsHistory() throws Exception {
        login('I', 0);
        await("the ICQ login", () -> IMLoader.getConnection().isConnected('I'));
        // A history size of 10 is saved before the message arrives, and Pat's history is then
        // expected to hold one record.
        Form history = settings("History");
        fill(history, 0, "10");
        press(history, "Save");
        Peer pat = new Peer('I', "301", "p");
        addContact('I', "301", "Pat");
        awaitReceived("Add tr(I) id(301) nick(Pat)");
        press(service('I'), "Contacts");
        RosterScreen list = awaitScreen(RosterScreen.class);
        await("Pat listed", () -> labels(list).equals(Arrays.asList("Pat")));

        // The peer's line first reaches the gate, then poll delivers it to the midlet.
        pat.send("Msg tr(I) to(300) text(hello)");
        awaitReceived("Msg tr(I) to(300) text(hello)");
        poll();
        HistoryStore store = IMLoader.getHistoryManager().getStore(Options.ICQ);
        // The history key is the hash code of the contact's description string.
        int key = "tr=I;id=301".hashCode();
        await("Pat's history", () -> store.countRecords(key) == 1);

        press(list, "Delete contact");
        press(awaitScreen(ConfirmForm.class), "No");
        assertEquals(Arrays.asList("Pat"), labels(list));
        press(list, "Delete contact");
        press(awaitScreen(ConfirmForm.class), "Yes");
        awaitReceived("Del tr(I) id(301)");
        await("Pat gone", () -> list.size() == 0);
        assertNull(IMLoader.getContacts().getContact("tr=I;id=301"));
        // Deleting the contact also empties its history records.
        assertEquals(0, store.countRecords(key));
    }

    @Test
    public void c_theContactChosenIsDeletedThoughAPresenceMovedTheRows() throws Exception {
        // onMessage is fed a gate line directly, bypassing the gate.
        IMLoader.getConnection().onMessage("Contact tr(I) id(302) name(Ann) status(ONL)");
        press(service('I'), "Contacts");
        RosterScreen list = awaitScreen(RosterScreen.class);
        await("Ann listed", () -> labels(list).equals(Arrays.asList("Ann")));
        press(list, "Delete contact");
        ConfirmForm confirm = awaitScreen(ConfirmForm.class);
        // Cal arrives while the confirmation is open, moving Ann from row 0 to row 1.
        IMLoader.getConnection().onMessage("Contact tr(I) id(303) name(Cal) status(ONL)");
        assertEquals(Arrays.asList("Cal", "Ann"), labels(list));
        press(confirm, "Yes");
        awaitReceived("Del tr(I) id(302)");
        assertTrue(IMLoader.getContacts().getContact("tr=I;id=303") != null);
        // Deletion follows the chosen contact, not its old row index.
        assertFalse(gate.received().contains("Del tr(I) id(303)"));
    }
}
