/*
 * Drives AccountForm through the main screen against a started gate and midlet. One test checks
 * that saved values come back, including the Jabber login form. The other checks that Back
 * discards edits, and that changing a connected service's login raises an alert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
    }

    /**
     * The new AccountForm is awaited relative to the screen shown before Configure is pressed.
     */
    private static AccountForm reopen(char type) throws Exception {
        Displayable last = current();
        press(service(type), "Configure");
        return awaitNewScreen(AccountForm.class, last);
    }

    private static String text(AccountForm form, int item) {
        return ((TextField) form.get(item)).getString();
    }

    @Test
    public void savedAccountsAreShownAgain() throws Exception {
        AccountForm form = reopen('I');
        assertEquals("Configuring ICQ", form.getTitle());
        fill(form, 0, "123456");
        fill(form, 1, "secret");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        press(form, "Save");
        awaitScreen(Storage.class);

        form = reopen('I');
        assertEquals("123456", text(form, 0));
        assertEquals("secret", text(form, 1));
        assertEquals(2, ((ChoiceGroup) form.get(2)).getSelectedIndex()); // Latin-1
        press(form, "Back");

        configure('J', "alice", "pw");
        // A Jabber login without a domain comes back with @jabber.org appended, while one that
        // already has a domain is kept as typed.
        assertEquals("alice@jabber.org", text(reopen('J'), 0));
        configure('J', "bob@example.org", "pw");
        assertEquals("bob@example.org", text(reopen('J'), 0));
    }

    @Test
    public void backDiscardsAndANewLoginOfAConnectedServiceAsksForAReconnect() throws Exception {
        configure('A', "ann", "pw");
        AccountForm form = reopen('A');
        fill(form, 0, "other");
        press(form, "Back");
        assertEquals("ann", text(reopen('A'), 0));

        login('A', 0);
        // The Login line carries the saved account: status 0 is sent as ONL, with enc(0).
        awaitReceived("Login tr(A) login(ann) pass(pw) status(ONL) enc(0)");
        await("AIM online", () -> IMLoader.getConnection().isConnected('A'));
        configure('A', "ann2", "pw");
        // The new login is still saved even though the alert asks for a reconnect.
        assertEquals("Reconnect to use new login.", awaitAlert());
        assertEquals("ann2", text(reopen('A'), 0));
    }
}
