/*
 * Drives logging in through each service's Status list against the stub gate. It checks the Login,
 * Status and Logout lines the gate receives, the status icon on the service row, and the
 * connection state. It also checks refusals: an unconfigured service, a wrong password, and a gate
 * request that the JVM's security manager blocks. All tests share one MIDlet and gate, and their
 * order is not fixed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import core.IMLoader;

import java.lang.reflect.Field;
import java.security.Permission;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
    }

    /** Waits until the service's row in the service list shows the icon of this status. */
    private static void awaitIcon(char type, int status) throws Exception {
        // icons is a private field of ItemList, read by reflection from the service list on each
        // check.
        Field icons = ItemList.class.getDeclaredField("icons");
        icons.setAccessible(true);
        Image icon = ImageCache.getStatusImage(type, (byte) status);
        // The slot is the position of the type character in "IAYGJM". The check passes only once
        // that slot holds the very image ImageCache returns for the status, compared by identity.
        await(Options.getName(type) + " icon " + status,
                () -> icon != null && ((Image[]) icons.get(IMLoader.getStorage()))["IAYGJM".indexOf(type)] == icon);
    }

    private static OptionList statusList(char type) throws Exception {
        // Remembering the previous screen lets awaitNewScreen skip an OptionList that is still
        // current from an earlier step.
        Displayable last = current();
        press(service(type), "Status");
        return awaitNewScreen(OptionList.class, last);
    }

    @Test
    public void logInChangeStatusAndLogOut() throws Exception {
        configure('I', "111", "pw1");
        login('I', 0);
        awaitReceived("Login tr(I) login(111) pass(pw1) status(ONL) enc(0)");
        // For this service the icon number is the row index plus one: row 0 gives 1, row 1 gives
        // 2, and row 5 gives 6 together with a logout.
        awaitIcon('I', 1);
        awaitScreen(Storage.class);

        // While the service is online, the list preselects row 0.
        assertEquals(0, statusList('I').getSelectedIndex());
        login('I', 1);
        awaitReceived("Status tr(I) status(AWY)");
        awaitIcon('I', 2);
        assertEquals(2, IMLoader.getConnection().getStatus('I'));

        login('I', 5);
        awaitReceived("Logout tr(I)");
        awaitIcon('I', 6);
        assertFalse(IMLoader.getConnection().isConnected('I'));
    }

    @Test
    public void aWrongPasswordOrNoAccountIsRefused() throws Exception {
        // No account is configured for 'M', so the attempt stops at an alert and no Login line
        // reaches the gate.
        login('M', 0);
        assertEquals("Can`t connect. You must configure MSN service at first", awaitAlert());
        assertFalse(gate.received().toString().contains("Login tr(M)"));

        // The peer registers yuri with password "right" and disconnects, so the account exists but
        // the configured password does not match.
        new Peer('Y', "yuri", "right").close();
        configure('Y', "yuri", "wrong");
        login('Y', 0);
        awaitReceived("Login tr(Y) login(yuri) pass(wrong) status(ONL) enc(-1)");
        // The title check ensures that the alert read next is the error one.
        await("the error alert", () -> "Error".equals(((Alert) current()).getTitle()));
        assertEquals("Authorization failed, please check your login/password.", awaitAlert());
        awaitIcon('Y', 6);
        assertFalse(IMLoader.getConnection().isConnected('Y'));
    }

    @Test
    public void aRequestThePlatformRefusesEndsTheWait() throws Exception {
        AbstractConnection client = IMLoader.getConnection().getClient();
        // A non-empty session id shows that the client holds a gate session. The cast expects the
        // client to be a GateClient.
        await("a session", () -> !"".equals(((GateClient) client).getSessionId()));
        // SocketPermission names end in ":port", so only permissions for the gate's port are
        // refused. The finally block removes the manager so that later tests run unblocked.
        String gatePort = ":" + port("GATE-URL");
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
                if (permission.getName().contains(gatePort))
                    throw new SecurityException(permission.toString());
            }
        });
        try {
            Displayable last = current();
            poll();
            // The refused poll must end with an InfoForm, and the client must stop being busy
            // rather than wait for ever.
            awaitNewScreen(InfoForm.class, last);
            await("the request over", () -> !client.isBusy());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void statusRowsMapToEachServicesStatuses() throws Exception {
        // Each row holds: service type, the labels its Status list shows, the status sent for row
        // 2, the login the gate must receive, and the enc value. For J the configured login has
        // the domain suffix removed, and the gate still receives the full address.
        String[][] cases = {
            { "J", "Online Away Invisible Offline", "INV", "rj@jabber.org", "-1" },
            { "G", "Online Away DND Offline", "DND", "rg", "-1" },
            { "A", "Online Away DND N/A Invisible Offline", "DND", "ra", "0" } };
        for (String[] c : cases) {
            char type = c[0].charAt(0);
            configure(type, c[3].replace("@jabber.org", ""), "pw");
            OptionList list = statusList(type);
            StringBuilder labels = new StringBuilder();
            for (int i = 0; i < list.size(); i++)
                labels.append(i == 0 ? "" : " ").append(list.getString(i));
            assertEquals(c[1], labels.toString());
            // A service that is not logged in preselects its last row, Offline.
            assertEquals(list.size() - 1, list.getSelectedIndex());

            // Row 2 logs in with that service's third status. Row 1 then sends AWY as a status
            // change, and the last row logs out.
            login(type, 2);
            awaitReceived("Login tr(" + type + ") login(" + c[3] + ") pass(pw) status(" + c[2] + ") enc(" + c[4] + ")");
            await(c[0] + " connected", () -> IMLoader.getConnection().isConnected(type));
            assertEquals(2, statusList(type).getSelectedIndex());
            login(type, 1);
            awaitReceived("Status tr(" + type + ") status(AWY)");
            login(type, list.size() - 1);
            awaitReceived("Logout tr(" + type + ")");
        }
    }
}
