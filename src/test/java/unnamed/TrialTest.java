/*
 * Runs four ordered checks on one MIDlet and Gate started once: the service list and a session
 * within the trial, the licence form after a backdated trial start, licence codes checked locally
 * and then refused by the Gate, and Exit ending the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs a to d in sequence. Each test relies on the state left by the one before, and d
 * must be last because it ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
    }

    @Test
    public void a_withinTheTrialTheServiceListShowsAndASessionOpens() throws Exception {
        Storage storage = awaitScreen(Storage.class);
        assertEquals(6, storage.size());
        assertEquals("ICQ", storage.getLabel(0));
        assertEquals("MSN", storage.getLabel(5));
        await("a session id", () -> !"".equals(((GateClient) IMLoader.getConnection().getClient()).getSessionId()));
        assertTrue(gate.received().get(0).startsWith("Id inst(" + SettingsStore.getInstance().getInstallId() + ") prtcl(139)"));
    }

    @Test
    public void b_pastTheTrialTheLicenceFormShows() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The 31L keeps the product in long: 31 days is 2,678,400,000 ms, which is past the int
        // maximum of 2,147,483,647.
        new DataOutputStream(bytes).writeLong(System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        // Opening with false needs the store to exist already. Record 3 gets the backdated time,
        // after which checkLicense must show the licence form.
        RecordStore store = RecordStore.openRecordStore("ImMIDPSettings", false);
        store.setRecord(3, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        IMLoader.getInstance().checkLicense();
        awaitScreen(LicenseForm.class);
    }

    @Test
    public void c_licenceCodesAreCheckedThenRefusedByTheGate() throws Exception {
        LicenseForm form = LicenseForm.getInstance();
        IMLoader.showScreen(form);
        awaitScreen(LicenseForm.class);
        fill(form, 1, "too short");
        press(form, "Register");
        assertEquals("Wrong Licence. Licence code must consist of 15 symbols", awaitAlert());
        // A code of the wrong length is refused before any Reg line reaches the Gate.
        assertFalse(gate.received().toString().contains("Reg "));

        IMLoader.showScreen(form);
        awaitScreen(LicenseForm.class);
        fill(form, 1, "ABCDEFGHIJKLMNO");
        press(form, "Register");
        // The Gate answers every Reg line with error code 4, which shows up here as this alert,
        // and the flag stays unset.
        awaitReceived("Reg key(aBCDEFGHIJKLMNO)");
        Alert error = awaitScreen(Alert.class);
        assertEquals("Error #4", error.getTitle());
        assertEquals("Licence refused", error.getString());
        assertFalse(SettingsStore.getInstance().getFlag());
    }

    @Test
    public void d_exitOnTheLicenceFormEndsTheMidlet() throws Exception {
        IMLoader.showScreen(LicenseForm.getInstance());
        press(awaitScreen(LicenseForm.class), "Exit");
        await("the MIDlet to end", () -> IMLoader.getInstance() == null);
    }
}
