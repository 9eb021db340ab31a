/*
 * Checks that destroying the MIDlet shows the disconnect alert and logs out each connected
 * service. Peer bob first adds alice so that he receives her presence; then alice logs in. After
 * destroyApp, the gate must receive a Logout and bob must see alice offline again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import core.IMLoader;

import org.junit.Test;

public class ExitTest extends MidletTest {

    @Test
    public void exitShowsTheAlertAndLogsEveryServiceOut() throws Exception {
        startGate();
        startMidlet();
        awaitScreen(Storage.class);
        Peer bob = new Peer('Y', "bob", "pw");
        bob.send("Add tr(Y) id(alice) nick(Alice)");
        bob.expect("Contact tr(Y) id(alice) name(Alice) status(OFL)");
        configure('Y', "alice", "pw");
        login('Y', 0);
        bob.expect("Contact tr(Y) id(alice) name(Alice) status(ONL)");
        await("Yahoo online", () -> IMLoader.getConnection().isConnected('Y'));

        IMLoader.getInstance().destroyApp(false);
        assertEquals("Disconnecting from server", awaitAlert());
        awaitReceived("Logout tr(Y)");
        bob.expect("Contact tr(Y) id(alice) name(Alice) status(OFL)");
    }
}
