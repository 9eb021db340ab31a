/*
 * Tests the chat path and chat line wrapping. In the first test a peer's message arrives through
 * the gate and poll, marks an unread chat, and is read when the dialog opens; the reply is sent
 * back to the peer, and Clear Dialog empties the chat. The second test feeds messages to a
 * ChatCanvas directly and checks where lines wrap for a 176 px screen with 5 px characters and 16
 * px smileys.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import core.IMLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTest extends MidletTest {

    @BeforeClass
    public static void setUp() throws Exception {
        startGate();
        startMidlet();
    }

    @Test
    public void aMessageOpensAnUnreadChatAndTheReplyReachesThePeer() throws Exception {
        configure('I', "400", "pw");
        login('I', 0);
        await("the ICQ login", () -> IMLoader.getConnection().isConnected('I'));
        Peer kim = new Peer('I', "401", "p");
        addContact('I', "401", "Kim");
        await("Kim listed", () -> IMLoader.getRosterScreen().size() == 1);

        kim.send("Msg tr(I) to(400) text(Hello there)");
        awaitReceived("Msg tr(I) to(400) text(Hello there)");
        // poll fetches the gate's queued line into the midlet.
        poll();
        ChatManager chats = IMLoader.getInstance().getChatManager();
        Buddy contact = IMLoader.getContacts().getContact("tr=I;id=401");
        await("an unread chat", () -> chats.hasUnread(contact));

        press(service('I'), "Contacts");
        press(awaitScreen(RosterScreen.class), "Open Dialog");
        ChatCanvas chat = awaitScreen(ChatCanvas.class);
        assertSame(chats.getChat(contact), chat);
        // Opening the dialog clears the unread mark.
        assertFalse(chats.hasUnread(contact));
        Vector lines = (Vector) field(chat, "lines");
        assertEquals(Arrays.asList("<Kim>: Hello there "), lines);

        // FIRE on the chat opens the message input box.
        key(chat, Canvas.FIRE);
        MessageInputBox box = awaitScreen(MessageInputBox.class);
        box.setString("Hi Kim");
        press(box, "Send");
        assertSame(chat, awaitScreen(ChatCanvas.class));
        assertEquals(Arrays.asList("<Kim>: Hello there ", "<You>: Hi Kim "), lines);
        // The peer sees the reply with from(400) in place of to.
        kim.expect("Msg tr(I) from(400) text(Hi Kim)");

        press(chat, "Clear Dialog");
        assertTrue(lines.isEmpty());
    }

    /**
     * Builds a string of count copies of c.
     */
    private static String text(char c, int count) {
        return new String(new char[count]).replace('\0', c);
    }

    @Test
    public void linesWrapAtWordsAndTheWidthCountingSmileysAsImages() throws Exception {
        ChatCanvas chat = new ChatCanvas(new Buddy('I', "9", "K", (byte) 1));
        assertEquals("a screen 176 px wide for 5 px chars", 176, chat.getWidth());
        Vector lines = (Vector) field(chat, "lines");
        List<String> expected = new ArrayList<String>();
        // "<K>: " takes 25 px of the first line
        chat.addMessage(1, text('x', 40)); // 200 px: on a line of its own, cut below 176 px
        // 40 x (200 px) cannot follow the 25 px prefix. On a new line, 35 x (175 px) fits below
        // 176 and the last 5 wrap; each message ends with a space.
        expected.addAll(Arrays.asList("<K>: ", text('x', 35), "xxxxx "));
        chat.addMessage(1, text('a', 25) + "," + text('b', 10)); // 21 px left after the comma
        // The prefix plus 26 chars is 155 px, leaving 21 px, too little for 10 b (50 px), so the
        // break falls after the comma.
        expected.addAll(Arrays.asList("<K>: " + text('a', 25) + ",", text('b', 10) + " "));
        chat.addMessage(1, "ab\ncd");
        // An embedded newline ends the line and stays in its text.
        expected.addAll(Arrays.asList("<K>: ab\n", "cd "));
        // three 16 px smileys take 48 px: not within the 36 px left, within the 51 px left
        chat.addMessage(2, text('a', 20) + " :):);)");
        // "<You>: " is 35 px, plus 20 a (100 px) and a space (5 px), totals 140 px, leaving 36 px.
        expected.addAll(Arrays.asList("<You>: " + text('a', 20) + " ", ":):);) "));
        chat.addMessage(1, text('a', 19) + " :-):(;)");
        // "<K>: " is 25 px, plus 19 a (95 px) and a space (5 px), totals 125 px, leaving 51 px for
        // the three 48 px smileys.
        expected.add("<K>: " + text('a', 19) + " :-):(;) ");
        assertEquals(expected, lines);
    }
}
