package unnamed;

import static org.junit.Assert.fail;

import core.IMLoader;
import gate.Gate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator with no window, in this JVM, against the stub gate, and drives
 * it as a user would: commands, keys and what the screens show. Each test class has a JVM of its
 * own, since the MIDlet keeps its state in statics.
 */
public abstract class MidletTest {
    /**
     * The messenger.jad system property can override the JAD path.
     */
    protected static final String JAD = System.getProperty("messenger.jad", "src/main/jad/messenger.jad");
    protected static Gate gate;

    /**
     * Reads a URL from the JAD and returns its port: the digits after the last ':' with any path
     * dropped, so "host:8080/path" gives 8080. A URL without a port throws NumberFormatException.
     */
    protected static int port(String key) throws Exception {
        Properties jad = new Properties();
        jad.load(new FileInputStream(JAD));
        String url = jad.getProperty(key);
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1).replaceAll("/.*", ""));
    }

    protected static void startGate() throws Exception {
        // Both ports come from the JAD, so the gate listens where the MIDlet will connect.
        gate = new Gate(port("GATE-URL"), port("GATE-SOCK-URL"));
        gate.start();
    }

    /** Starts the MIDlet as the host does and waits for its first screen. */
    protected static void startMidlet() throws Exception {
        // Record stores are kept in memory, so each JVM starts with none. The emulator runs on its
        // own thread while the test polls for the first screen.
        new Thread(() -> Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                "--propertiesjad", JAD, "core.IMLoader" })).start();
        await("the MIDlet's first screen", () -> IMLoader.getInstance() != null && current() != null);
    }

    protected static Displayable current() {
        return Display.getDisplay(IMLoader.getInstance()).getCurrent();
    }

    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // Tries every 50 ms for up to 30 s. A condition that throws a RuntimeException counts as
        // not yet true.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            try {
                if (condition.call())
                    return;
            } catch (RuntimeException e) {
                // not there yet
            }
        }
        fail("waited in vain for " + what);
    }

    protected static <T extends Displayable> T awaitScreen(Class<T> type) throws Exception {
        await("a " + type.getSimpleName(), () -> type.isInstance(current()));
        return type.cast(current());
    }

    /**
     * Waits for a screen of this type other than the one shown before the action: MicroEmulator
     * shows a screen (not an alert) only later, on its event thread.
     */
    protected static <T extends Displayable> T awaitNewScreen(Class<T> type, Displayable last) throws Exception {
        await("a new " + type.getSimpleName(), () -> type.isInstance(current()) && current() != last);
        return type.cast(current());
    }

    /** Waits for an alert and returns its text; the alert is then left to time out or be replaced. */
    protected static String awaitAlert() throws Exception {
        return awaitScreen(Alert.class).getString();
    }

    protected static void awaitReceived(String line) throws Exception {
        await("the gate to receive " + line, () -> gate.received().contains(line));
    }

    /** Invokes the command with this label on the current screen, as its soft key does. */
    protected static void press(String label) throws Exception {
        press(current(), label);
    }

    protected static void press(Displayable screen, String label) throws Exception {
        // Both methods are reached by reflection. The first command with the label is used, and
        // its listener runs on the calling thread.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (label.equals(((Command) command).getLabel())) {
                ((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + screen);
    }

    protected static void key(ScreenCanvas canvas, int gameAction) {
        // Turns the game action into this canvas's key code, as a real key press would deliver it.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    protected static void key(ChatCanvas canvas, int gameAction) {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Moves the selection of the service list to this service. */
    protected static Storage service(char type) throws Exception {
        Storage storage = IMLoader.getStorage();
        // The list is shown first so that key presses act on the visible list. It must have a row
        // with this service's name.
        IMLoader.showScreen(storage);
        while (!Options.getName(type).equals(storage.getLabel(storage.getSelectedIndex())))
            key(storage, Canvas.DOWN);
        return storage;
    }

    protected static void fill(Form form, int item, String text) {
        ((TextField) form.get(item)).setString(text);
    }

    protected static void configure(char type, String login, String password) throws Exception {
        Displayable last = current();
        press(service(type), "Configure");
        // awaitNewScreen is used because the form appears later, and an earlier form of this type
        // could still be current.
        Form form = awaitNewScreen(AccountForm.class, last);
        fill(form, 0, login);
        fill(form, 1, password);
        press(form, "Save");
    }

    /** Logs in through the Status list, choosing the row at this index. */
    protected static void login(char type, int index) throws Exception {
        Displayable last = current();
        press(service(type), "Status");
        OptionList list = awaitNewScreen(OptionList.class, last);
        // Selecting the row does nothing by itself; Change applies it.
        list.setSelectedIndex(index, true);
        press(list, "Change");
    }

    /** Adds a contact through the service list's "Add contact" form. */
    protected static void addContact(char type, String id, String nick) throws Exception {
        press(service(type), "Add contact");
        IdEntryForm form = awaitScreen(IdEntryForm.class);
        fill(form, 0, id);
        fill(form, 1, nick);
        press(form, "Add contact");
    }

    /** Opens this section of the Settings list and returns its form. */
    protected static Form settings(String section) throws Exception {
        press(service('I'), "Settings");
        SettingsMenu menu = awaitScreen(SettingsMenu.class);
        for (int i = 0; i < menu.size(); i++) {
            if (section.equals(menu.getString(i)))
                menu.setSelectedIndex(i, true);
        }
        // If no row has this name, the selection stays as it was.
        menu.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, menu);
        return awaitScreen(Form.class);
    }

    protected static List<String> labels(ItemList list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++)
            labels.add(list.getLabel(i));
        return labels;
    }

    /** Polls the gate, as the keep-alive timer does. */
    protected static void poll() {
        IMLoader.getConnection().keepAlive();
    }

    protected static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A second user: logs in to the gate over its socket, as another client would. */
    protected static class Peer {
        private final Socket socket;
        private final DataOutputStream out;
        /**
         * The reader thread fills this queue and expect drains it.
         */
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();

        Peer(char type, String login, String password) throws Exception {
            socket = new Socket("localhost", port("GATE-SOCK-URL"));
            out = new DataOutputStream(socket.getOutputStream());
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        // A line on the socket is a 254 byte followed by a UTF string, and other
                        // bytes are skipped. Trimming drops the newline that send appends.
                        if (in.read() == 254)
                            lines.add(in.readUTF().trim());
                    }
                } catch (Exception closed) {
                }
            });
            // Daemon, so a reader blocked on the socket does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // The session must be granted before the login, and the login answered with a status
            // before the peer is used.
            send("Id inst(" + login + ") prtcl(139)");
            expect("Session ");
            send("Login tr(" + type + ") login(" + login + ") pass(" + password + ") status(ONL) enc(-1)");
            expect("Status ");
        }

        void send(String line) throws Exception {
            out.write(254);
            out.writeUTF(line + "\n");
            out.flush();
        }

        /** Waits for the next line that starts with this prefix, skipping others. */
        String expect(String prefix) throws Exception {
            // Lines that do not match the prefix are consumed and lost.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                String line = lines.poll(100, TimeUnit.MILLISECONDS);
                if (line != null && line.startsWith(prefix))
                    return line;
            }
            fail("the peer waited in vain for " + prefix);
            // fail throws, so this return is never reached.
            return null;
        }

        void close() throws Exception {
            socket.close();
        }
    }
}
