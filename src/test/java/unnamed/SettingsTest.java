/*
 * Checks the four settings sections through the UI. Values entered in every section are saved
 * together, sent to the gate as a poll time, and shown again, while values entered and then left
 * with Back are dropped. The second test checks that the poll rate and the history size are
 * clamped on save. Both tests share one MIDlet and run in name order, so the second starts from
 * what the first saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
        awaitScreen(Storage.class);
        Options.hintsDisabled = true; // the Network section's first-visit hint is no part of these jobs
    }

    /** Opens the settings from the service list, as its Settings command does. */
    private static SettingsMenu open() throws Exception {
        press(IMLoader.getStorage(), "Settings");
        return awaitScreen(SettingsMenu.class);
    }

    /**
     * Opens a section (Network, Interface, Notification, History) as a user does: Back from the
     * open one to the menu, select. Each step waits for the display, which MicroEmulator updates
     * later on its event thread.
     */
    private static Form section(SettingsMenu menu, int index) throws Exception {
        // Every section is shown in the single form menuForm, read by reflection, so a section is
        // open whenever that form is current.
        Form form = (Form) field(menu, "menuForm");
        // An open section is left with Back first, since sections are chosen only from the menu.
        if (current() == form)
            press(form, "Back");
        await("the settings menu", () -> current() == menu);
        menu.setSelectedIndex(index, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        await("a section", () -> current() == form);
        return form;
    }

    private static ChoiceGroup choice(Form form, int item) {
        return (ChoiceGroup) form.get(item);
    }

    /** Enters a value in every section but Network's connection type. */
    private static void enter(SettingsMenu menu, String poll, boolean onlineOnly, int sort, int theme, int log,
            boolean vibration, int sound, String history) throws Exception {
        fill(section(menu, 0), 0, poll);
        Form form = section(menu, 1);
        // In the multiple-choice groups, setSelectedIndex(0, flag) switches the single first box
        // on or off. In the exclusive groups, passing true picks that row.
        choice(form, 0).setSelectedIndex(0, onlineOnly);
        choice(form, 1).setSelectedIndex(sort, true);
        choice(form, 2).setSelectedIndex(theme, true);
        form = section(menu, 2);
        choice(form, 1).setSelectedIndex(log, true);
        choice(form, 2).setSelectedIndex(0, vibration);
        choice(form, 3).setSelectedIndex(sound, true);
        fill(section(menu, 3), 0, history);
    }

    /** What the four sections show: each field's text and each choice's selected rows. */
    private static String shown(SettingsMenu menu) throws Exception {
        // Each section is rendered as its label, then each text field's text, then, for each
        // choice group, one digit per row (1 where the row is selected). For example, "Interface:
        // 1 01 0010" means online-only on, sort row 1 and theme row 2.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            Form form = section(menu, i);
            shown.append(menu.getString(i)).append(':');
            for (int k = 0; k < form.size(); k++) {
                Item item = form.get(k);
                if (item instanceof TextField)
                    shown.append(' ').append(((TextField) item).getString());
                if (item instanceof ChoiceGroup) {
                    shown.append(' ');
                    for (int n = 0; n < choice(form, k).size(); n++)
                        shown.append(choice(form, k).isSelected(n) ? 1 : 0);
                }
            }
            shown.append("; ");
        }
        return shown.toString();
    }

    @Test
    public void a_eachSectionIsSavedAndShownAgain() throws Exception {
        SettingsMenu menu = open();
        enter(menu, "3", true, 1, 2, 0, false, 3, "50");
        String saved = shown(menu);
        // Network's poll field shows 3. Notification shows log row 0, vibration off and sound row
        // 3 of four. History shows 50.
        assertEquals("Network: 3 10; Interface: 1 01 0010; Notification: 10 0 0001; History: 50; ", saved);
        press(current(), "Save");
        assertEquals("Settings saved.", awaitAlert());
        // The poll rate is entered in minutes: 3 is sent as pltime(180), in seconds, and kept as
        // 180000 ms.
        awaitReceived("Mode pltime(180)");
        assertEquals(180000, SettingsMenu.pollIntervalMs);

        menu = open();
        // These values are entered but never saved, so backing out twice must leave the first
        // saved values in place.
        enter(menu, "9", false, 0, 0, 1, true, 0, "7");
        press(current(), "Back");
        press(awaitScreen(SettingsMenu.class), "Back");
        awaitScreen(Storage.class);
        assertEquals(saved, shown(open()));
    }

    private static String text(Form form) {
        return ((TextField) form.get(0)).getString();
    }

    @Test
    public void b_pollRateAndHistorySizeAreClamped() throws Exception {
        SettingsMenu menu = open();
        fill(section(menu, 0), 0, "25");
        fill(section(menu, 3), 0, "999");
        press(current(), "Save");
        // 25 minutes is clamped to 10, which the alert reports and the gate receives as 600
        // seconds. A history size of 999 becomes 300.
        assertEquals("Settings saved. Polling rate is set to 10 min.", awaitAlert());
        awaitReceived("Mode pltime(600)");
        menu = open();
        assertEquals("10", text(section(menu, 0)));
        assertEquals("300", text(section(menu, 3)));

        fill(section(menu, 0), 0, "0");
        fill(section(menu, 3), 0, "-5");
        press(current(), "Save");
        assertEquals("Settings saved.", awaitAlert());
        // 0 is raised to 1 minute, sent as 60 seconds with no notice in the alert. A history size
        // of -5 becomes 0.
        awaitReceived("Mode pltime(60)");
        menu = open();
        assertEquals("1", text(section(menu, 0)));
        assertEquals("0", text(section(menu, 3)));
    }
}
