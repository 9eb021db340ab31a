/*
 * Tests the per-service message history. A real exchange with contact Lou is stored, listed and
 * cleared; the history limit trims or clears records; and a record written straight into the
 * record store is shown with its time of day. Setup logs in, makes peer 501 a contact, and caches
 * the peer, the Buddy and the store, which the tests then share in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HistoryTest extends MidletTest {
    private static Peer peer;
    private static Buddy lou;
    private static HistoryStore store;

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
        configure('I', "500", "pw");
        login('I', 0);
        await("the ICQ login", () -> IMLoader.getConnection().isConnected('I'));
        peer = new Peer('I', "501", "p");
        addContact('I', "501", "Lou");
        // The assignment inside the condition keeps the Buddy as soon as it appears under the key
        // tr=I;id=501.
        await("Lou listed", () -> (lou = IMLoader.getContacts().getContact("tr=I;id=501")) != null);
        store = IMLoader.getHistoryManager().getStore(Options.ICQ);
    }

    /**
     * Sets the History section's limit through its form and saves, as a user would.
     */
    private static void historySize(int size) throws Exception {
        Form form = settings("History");
        fill(form, 0, "" + size);
        press(form, "Save");
    }

    @Test
    public void a_messagesAreStoredShownAndCleared() throws Exception {
        historySize(10);
        peer.send("Msg tr(I) to(500) text(hello)");
        awaitReceived("Msg tr(I) to(500) text(hello)");
        // The poll makes the client fetch the waiting message from the gate. Records are counted
        // per contact by the hashCode of lou.describe(), the int each record starts with.
        poll();
        await("Lou's message", () -> store.countRecords(lou.describe().hashCode()) == 1);
        press(service('I'), "Contacts");
        press(awaitScreen(RosterScreen.class), "Open Dialog");
        ChatCanvas chat = awaitScreen(ChatCanvas.class);
        // FIRE on the chat canvas opens the message input box.
        key(chat, Canvas.FIRE);
        MessageInputBox box = awaitScreen(MessageInputBox.class);
        box.setString("hi Lou");
        press(box, "Send");

        press(chat, "History");
        MessageHistoryForm form = awaitScreen(MessageHistoryForm.class);
        String shown = ((StringItem) form.get(0)).getText();
        // The entries are numbered newest first, so the reply sent last is entry 1. The (?s) flag
        // lets .* match the timestamp text.
        assertTrue(shown, shown.matches("(?s)1\\) .* You:\nhi Lou\n2\\) .* Lou:\nhello\n"));
        press(form, "Clear history");
        press(awaitScreen(ConfirmForm.class), "Yes");
        assertEquals(0, store.countRecords(lou.describe().hashCode()));
        assertEquals(0, form.size());
        // Clearing the history also removes the open chat with Lou.
        assertNull(IMLoader.getInstance().getChatManager().getChat(lou));
    }

    @Test
    public void b_historyIsTrimmedAtItsLimitAndOffAtZero() throws Exception {
        HistoryManager history = IMLoader.getHistoryManager();
        Buddy stranger = new Buddy('I', "999"); // not a contact: trimming cannot reach it
        historySize(4);
        history.saveMessage(lou, (byte) 1, "1");
        history.saveMessage(lou, (byte) 2, "2");
        history.saveMessage(stranger, (byte) 1, "3");
        history.saveMessage(stranger, (byte) 1, "4");
        // The limit is 4, so this fifth save goes over it. Lou's two records are removed, and the
        // stranger's three are left.
        history.saveMessage(stranger, (byte) 1, "5"); // the contacts' records go first
        assertEquals(0, store.countRecords(lou.describe().hashCode()));
        assertEquals(3, history.countRecords());
        history.saveMessage(stranger, (byte) 1, "6");
        history.saveMessage(stranger, (byte) 1, "7"); // more than half is left: all is cleared
        assertEquals(1, history.countRecords());

        // A limit of zero turns storing off: saving "8" leaves the count unchanged at 1.
        historySize(0);
        history.saveMessage(lou, (byte) 1, "8");
        assertEquals(1, history.countRecords());
    }

    @Test
    public void c_anAfternoonMessageShowsItsHourOfTheDay() throws Exception {
        Calendar afternoon = Calendar.getInstance();
        // set() leaves the milliseconds taken from getInstance, which do not show in the output.
        afternoon.set(2026, Calendar.MARCH, 3, 15, 4, 5);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(bytes);
        // The record is laid out as an int key (the hashCode of lou.describe()), a byte of 1
        // (shown under Lou's name), the time as epoch milliseconds, and the text as UTF.
        record.writeInt(lou.describe().hashCode());
        record.writeByte(1);
        record.writeLong(afternoon.getTime().getTime());
        record.writeUTF("tea?");
        // The store is opened by its storeName, created if absent, and closed after the add.
        RecordStore rs = RecordStore.openRecordStore(store.storeName, true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();

        press(service('I'), "Contacts");
        press(awaitScreen(RosterScreen.class), "Open Dialog");
        press(awaitScreen(ChatCanvas.class), "History");
        String shown = ((StringItem) awaitScreen(MessageHistoryForm.class).get(0)).getText();
        // Entry format: index, then day.month.year with day and month unpadded, then hours,
        // minutes and seconds padded to two digits, then the sender, a newline and the text.
        assertEquals("1) 3.3.2026 15:04:05 Lou:\ntea?\n", shown);
    }
}
