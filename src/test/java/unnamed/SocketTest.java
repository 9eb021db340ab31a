/*
 * Drives the MIDlet against the in-process Gate over its socket link. It switches the connection
 * type in Settings, restarts the MIDlet, logs a Yahoo account in and trades messages with a Peer.
 * Then it restarts the Gate and forces a keep-alive timeout, checking each time that the link logs
 * in again. The logins and exchange helpers read the Gate's recorded lines and the chat window.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.IMLoader;
import gate.Gate;

import java.net.BindException;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class SocketTest extends MidletTest {

    @Test
    public void overTcpIpTheLinkLogsInAndAfterADropReconnectsAndLogsInAgain() throws Exception {
        startGate();
        startMidlet();
        Storage storage = awaitScreen(Storage.class);
        // Kept to prove that the restart below keeps the same install id, which also appears in
        // the Id line the Gate receives.
        String installId = SettingsStore.getInstance().getInstallId();
        Options.hintsDisabled = true; // the Network section's first-visit hint is no part of this job
        press(storage, "Settings");
        SettingsMenu menu = awaitScreen(SettingsMenu.class);
        menu.setSelectedIndex(0, true); // Network
        menu.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
        Form form = (Form) field(menu, "menuForm");
        await("the Network form", () -> current() == form);
        // The label check guards index 2. Choice 1 is the one that must yield a GateConnection
        // after the restart.
        ChoiceGroup connectionType = (ChoiceGroup) form.get(2);
        assertEquals("Connection Type(needs restart!): ", connectionType.getLabel());
        connectionType.setSelectedIndex(1, true);
        press(form, "Save");
        assertTrue(awaitAlert().startsWith("Settings saved. Restart IM+ now."));

        press(storage, "Exit");
        assertNull(IMLoader.getInstance());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitScreen(Storage.class);
        assertEquals(installId, SettingsStore.getInstance().getInstallId());
        assertTrue(IMLoader.getConnection().getClient() instanceof GateConnection);
        awaitReceived("Id inst(" + installId + ") prtcl(139)");

        configure('Y', "alice", "pw");
        login('Y', 0);
        await("Yahoo online", () -> IMLoader.getConnection().isConnected('Y'));
        Peer bob = new Peer('Y', "bob", "pw");
        exchange(bob, "hi", "hello");

        // The Gate keeps accounts and sessions in memory only, so the new Gate knows neither alice
        // nor bob. Alice's link must send Id and Login again, and bob logs in afresh as a new
        // Peer.
        gate.stop();
        gate = new Gate(port("GATE-URL"), port("GATE-SOCK-URL"));
        // Binding the same ports is retried up to 50 times, 100 ms apart (about five seconds),
        // before the BindException is rethrown.
        for (int tries = 1; ; tries++) {
            try {
                gate.start();
                break;
            } catch (BindException closing) { // the old listener may take a moment to let go
                if (tries == 50)
                    throw closing;
                Thread.sleep(100);
            }
        }
        String login = "Login tr(Y) login(alice) pass(pw) status(ONL) enc(-1)";
        awaitReceived(login);
        List<String> received = gate.received();
        // The new Gate's first two lines must be the Id line, with one or more spaces before
        // prtcl, and then the same Login line as before.
        assertTrue(received.get(0), received.get(0).matches("Id inst\\(" + installId + "\\) +prtcl\\(139\\)"));
        assertEquals(login, received.get(1));
        exchange(new Peer('Y', "bob", "pw"), "back", "again");

        // nothing received for longer than the poll interval plus two minutes: one reader reconnects
        GateConnection link = (GateConnection) IMLoader.getConnection().getClient();
        long logins = logins(login);
        // With the last-received time set to 0, running the keep-alive task at once meets the
        // silence condition without any waiting.
        link.setLastReceived(0);
        ((TimerTask) field(link, "keepAliveTask")).run();
        await("a reconnect", () -> logins(login) > logins);
        // The pause gives a second reader thread time to appear. Exactly one thread with
        // GateConnection.run on its stack means the reconnect replaced the old reader instead of
        // adding one.
        Thread.sleep(1000);
        assertEquals(1, Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(
                frame -> frame.getClassName().equals(GateConnection.class.getName()) && frame.getMethodName().equals("run"))).count());
    }

    /**
     * Counts exact matches among all lines the Gate has recorded, so a rise means one more login.
     */
    private static long logins(String login) {
        return gate.received().stream().filter(login::equals).count();
    }

    /** bob writes first, alice answers from the chat screen. */
    private static void exchange(Peer bob, String question, String answer) throws Exception {
        bob.send("Msg tr(Y) to(alice) text(" + question + ")");
        // The Gate forwards bob's Msg to alice's session as a Msg from bob. The wait ends once the
        // chat window's lines show it.
        await("the message in a chat", () -> field(chat(), "lines").toString().contains("<bob>: " + question));
        press(chat(), "Chat");
        MessageInputBox box = awaitScreen(MessageInputBox.class);
        box.setString(answer);
        press(box, "Send");
        bob.expect("Msg tr(Y) from(alice) text(" + answer + ")");
    }

    private static ChatCanvas chat() {
        return (ChatCanvas) ChatManager.getInstance().windows.get(new Buddy('Y', "bob").describe());
    }
}
