/*
 * Starts the MIDlet with no Gate listening and checks that the can't-connect form survives a trip
 * to Settings and back. It then starts the Gate and answers Yes to reach the service list and an
 * open session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class UnreachableTest extends MidletTest {

    @Test
    public void withTheGateDownCantConnectShowsAndYesConnectsOnceItIsUp() throws Exception {
        startMidlet();
        InfoForm form = awaitScreen(InfoForm.class);
        assertEquals("Can`t connect to server. Try one more time?", ((StringItem) form.get(0)).getText());

        press(form, "Settings");
        press(awaitScreen(SettingsMenu.class), "Back");
        assertEquals(form, awaitScreen(InfoForm.class));

        // Yes is pressed only after the Gate is bound, so the retry finds it listening.
        startGate();
        press(form, "Yes");
        awaitScreen(Storage.class);
        await("a session id", () -> !"".equals(((GateClient) IMLoader.getConnection().getClient()).getSessionId()));
        assertTrue(gate.received().get(0).startsWith("Id inst(" + SettingsStore.getInstance().getInstallId() + ") prtcl(139)"));
    }
}
