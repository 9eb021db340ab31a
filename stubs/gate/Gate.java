/*
 * A small stand-in for the gate server that the messenger MIDlet talks to, over HTTP (GateClient)
 * and over a socket (GateConnection); see PROTOCOL.md. It also stands in for the licence and
 * purchase server, which always refuses. Sessions, accounts, rosters, presence and messages live
 * in memory only. Run: java stubs/gate/Gate.java [httpPort] [socketPort]  (default 18080 18081)
 */
package gate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;

public class Gate {
    private static final String TRANSPORTS = "IAYGJM";
    private static final List<String> PRESENCES = Arrays.asList("ONL", "AWY", "DND", "N/A", "INV", "OFL");
    private static final String PLAIN = "()\\\n\r|";
    private static final String ESCAPED = "()\\nrl";

    /** Where answers go: a socket connection, or one HTTP request. */
    private static final class Link {
        final DataOutputStream out; // null for HTTP
        final List<String> direct = new ArrayList<String>(); // HTTP answers given outside a session
        Session session;

        Link(DataOutputStream out) { this.out = out; }
    }

    private static final class Session {
        final String id;
        final Link link; // the socket the session is bound to, null for HTTP
        final List<String> queue = new ArrayList<String>();
        final Map<String, Account> accounts = new HashMap<String, Account>(); // by transport
        String pltime = "";

        Session(String id, Link link) { this.id = id; this.link = link; }
    }

    private static final class Account {
        final String tr, login, pass;
        final Map<String, String> roster = new LinkedHashMap<String, String>(); // login to nick
        String presence = "OFL";
        Session session; // null when not logged in

        Account(String tr, String login, String pass) { this.tr = tr; this.login = login; this.pass = pass; }
    }

    private final int httpPort, socketPort;
    private final List<String> received = new ArrayList<String>();
    private final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private final Map<String, Account> accounts = new HashMap<String, Account>(); // transport + login
    private final Set<Socket> sockets = new HashSet<Socket>();
    private final Random random = new Random();
    private int sessionCount = 0;
    private boolean stopped = false;
    private HttpServer http;
    private ServerSocket server;

    public Gate(int httpPort, int socketPort) {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        new Gate(httpPort, socketPort).start();
        System.out.println("Gate stand-in listening on http://127.0.0.1:" + httpPort + "/ and socket://127.0.0.1:" + socketPort);
        Thread.currentThread().join(); // the server threads are daemons: wait until killed
    }

    /** Binds both listeners on the loopback address and returns; serving goes on in daemon threads. */
    public void start() throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        server = new ServerSocket(socketPort, 50, local);
        try {
            http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        } catch (IOException e) {
            close(server);
            throw e;
        }
        http.createContext("/", this::serveHttp);
        try { // a thread made by a daemon thread is a daemon, so the HTTP dispatcher is started from one
            daemon(http::start, "gate-http").join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        daemon(this::acceptLoop, "gate-accept");
    }

    /** Closes both listeners and every open socket connection. */
    public void stop() {
        List<Socket> open;
        synchronized (this) {
            stopped = true;
            open = new ArrayList<Socket>(sockets);
        }
        if (http != null)
            http.stop(0);
        close(server);
        for (Socket socket : open)
            close(socket);
    }

    /** Every request line received so far, in order. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    // ---- HTTP: the body and the reply are each one writeUTF string ----

    private void serveHttp(HttpExchange exchange) throws IOException {
        try {
            String body;
            try {
                if (!"POST".equals(exchange.getRequestMethod()))
                    throw new IOException("not a POST");
                body = new DataInputStream(exchange.getRequestBody()).readUTF();
            } catch (IOException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            String reply;
            synchronized (this) {
                Link link = new Link(null);
                Session session = sessions.get(queryId(exchange.getRequestURI().getRawQuery()));
                link.session = session != null && session.link == null ? session : null;
                handle(body, link);
                reply = drain(link);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(reply);
            exchange.sendResponseHeaders(200, bytes.size()); // sets Content-Length
            exchange.getResponseBody().write(bytes.toByteArray());
        } finally {
            exchange.close();
        }
    }

    private static String queryId(String query) throws IOException {
        for (String part : (query == null ? "" : query).split("&"))
            if (part.startsWith("id="))
                return URLDecoder.decode(part.substring(3), "UTF-8");
        return "";
    }

    /** The reply: the direct answers, then the session's queue. */
    private static String drain(Link link) {
        List<String> lines = new ArrayList<String>(link.direct);
        if (link.session != null) {
            lines.addAll(link.session.queue);
            link.session.queue.clear();
        }
        return String.join("\n", lines);
    }

    // ---- socket: each frame is the byte 254 then writeUTF(line + "\n") ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                daemon(() -> serveSocket(socket), "gate-socket");
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    private void serveSocket(Socket socket) {
        Link link = null;
        try {
            synchronized (this) {
                sockets.add(socket);
                if (stopped)
                    throw new IOException("stopped");
            }
            socket.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            link = new Link(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
            while (true) {
                for (int b = in.read(); b != 254; b = in.read())
                    if (b == -1)
                        throw new EOFException();
                handle(in.readUTF(), link);
            }
        } catch (IOException e) {
            // the link is gone
        } finally {
            close(socket);
            synchronized (this) {
                sockets.remove(socket);
                if (link != null && link.session != null)
                    endSession(link.session);
            }
        }
    }

    private static void write(Link link, List<String> lines) {
        try {
            for (String line : lines) {
                link.out.write(254);
                link.out.writeUTF(line + "\n");
                link.out.flush();
            }
        } catch (IOException e) {
            close(link.out); // the reader notices and ends the session
        }
    }

    // ---- lines ----

    /** Handles every line of a request body or frame: lines split on LF, CR dropped. */
    private synchronized void handle(String text, Link link) {
        for (String raw : text.split("\n")) {
            String line = raw.replace("\r", "");
            if (!line.isEmpty()) {
                received.add(line);
                handleLine(line, link);
            }
        }
    }

    private void handleLine(String line, Link link) {
        Map<String, String> p = new HashMap<String, String>();
        String word = parse(line, p);
        if (word == null) {
            answer(link, "Error code(1) text(Bad line)");
            return;
        }
        if (word.equals("Id")) {
            if (link.out != null && link.session != null)
                endSession(link.session);
            Session session = new Session(++sessionCount + "x" + Integer.toHexString(random.nextInt()), link.out != null ? link : null);
            sessions.put(session.id, session);
            link.session = session;
            send(session, "Session id(" + session.id + ")");
            return;
        }
        if (word.equals("Reg") || word.equals("Lic") || word.equals("Buy")) { // the licence server needs no session
            answer(link, "Error code(4) text(Licence refused)");
            return;
        }
        Session s = link.session;
        if (s == null) {
            answer(link, "Error code(2) text(Invalid SessionID)");
            return;
        }
        String tr = value(p, "tr"), t = "tr(" + escape(tr) + ") ";
        String status = value(p, "status"), id = value(p, "id");
        Account a = s.accounts.get(tr);
        if (word.equals("Login")) {
            login(s, tr, p);
        } else if (word.equals("Mode")) {
            s.pltime = value(p, "pltime");
        } else if (word.equals("Nop")) {
            if ("true".equals(p.get("back")))
                send(s, "Nop");
        } else if (!Arrays.asList("Logout", "Status", "Msg", "Add", "Del").contains(word)) {
            send(s, "Error code(1) text(Invalid command name: " + escape(word) + ")");
        } else if (a == null) {
            send(s, "Error " + t + "code(5) text(Not logged in)");
        } else if (word.equals("Logout") || (word.equals("Status") && status.equals("OFL"))) {
            goOffline(a);
            send(s, "Status " + t + "status(OFL)");
        } else if (word.equals("Status") && PRESENCES.contains(status)) {
            a.presence = status;
            send(s, "Status " + t + "status(" + status + ")");
            push(a);
        } else if (word.equals("Msg")) {
            Account to = accounts.get(tr + value(p, "to"));
            if (to == null || to.session == null)
                send(s, "Error " + t + "code(5) text(User is offline)");
            else
                send(to.session, "Msg " + t + "from(" + escape(a.login) + ") text(" + escape(value(p, "text")) + ")");
        } else if (word.equals("Status") || id.isEmpty()) {
            send(s, "Error " + t + "code(1) text(Bad line)"); // an unknown status, or no id
        } else if (word.equals("Add")) {
            a.roster.put(id, value(p, "nick").isEmpty() ? id : value(p, "nick"));
            send(s, contact(tr, id, a.roster.get(id)));
        } else {
            a.roster.remove(id);
            send(s, "Removed " + t + "id(" + escape(id) + ")");
        }
    }

    private void login(Session s, String tr, Map<String, String> p) {
        String t = "tr(" + escape(tr) + ") ", login = value(p, "login"), status = value(p, "status");
        Account a = accounts.get(tr + login);
        if (tr.length() != 1 || TRANSPORTS.indexOf(tr.charAt(0)) < 0) {
            send(s, "Error " + t + "code(1) text(Unknown transport)");
            return;
        }
        if (login.isEmpty() || (a != null && !a.pass.equals(value(p, "pass")))) {
            send(s, "Error " + t + "code(3) text(Authorization failed, please check your login/password.)");
            return;
        }
        if (a == null)
            accounts.put(tr + login, a = new Account(tr, login, value(p, "pass")));
        Account old = s.accounts.get(tr);
        if (old != null && old != a)
            goOffline(old);
        if (a.session != null && a.session != s) { // logged in elsewhere: the account moves here
            a.session.accounts.remove(tr);
            send(a.session, "Status " + t + "status(OFL)");
        }
        a.session = s;
        s.accounts.put(tr, a);
        a.presence = PRESENCES.contains(status) && !status.equals("OFL") ? status : "ONL";
        send(s, "Status " + t + "status(" + a.presence + ")");
        for (Map.Entry<String, String> entry : a.roster.entrySet())
            send(s, contact(tr, entry.getKey(), entry.getValue()));
        push(a);
    }

    // ---- sessions and presence ----

    private void endSession(Session s) {
        sessions.remove(s.id);
        for (Account a : new ArrayList<Account>(s.accounts.values()))
            goOffline(a);
        s.queue.clear();
    }

    private void goOffline(Account a) {
        if (a.session != null)
            a.session.accounts.remove(a.tr);
        a.session = null;
        a.presence = "OFL";
        push(a);
    }

    /** Sends a's presence to every session whose account on a's transport has a in its roster. */
    private void push(Account a) {
        for (Session s : sessions.values()) {
            Account watcher = s.accounts.get(a.tr);
            if (watcher != null && watcher.roster.containsKey(a.login))
                send(s, contact(a.tr, a.login, watcher.roster.get(a.login)));
        }
    }

    /** A Contact line with the presence others see: OFL when not logged in or invisible. */
    private String contact(String tr, String id, String nick) {
        Account a = accounts.get(tr + id);
        String shown = a == null || a.session == null || a.presence.equals("INV") ? "OFL" : a.presence;
        return "Contact tr(" + escape(tr) + ") id(" + escape(id) + ") name(" + escape(nick) + ") status(" + shown + ")";
    }

    private void answer(Link link, String line) {
        if (link.session != null)
            send(link.session, line);
        else if (link.out != null)
            write(link, Collections.singletonList(line));
        else
            link.direct.add(line);
    }

    /** Queues a line for a session; a socket session gets it at once. */
    private void send(Session s, String line) {
        s.queue.add(line);
        if (s.link != null) {
            write(s.link, s.queue);
            s.queue.clear();
        }
    }

    // ---- line syntax: Word name(value) name(value)... ----

    /** Reads a line into params and returns its command word, or null when the line is bad. */
    static String parse(String line, Map<String, String> params) {
        int n = letters(line, 0);
        String word = line.substring(0, n);
        if (word.isEmpty())
            return null;
        while (n < line.length()) {
            if (line.charAt(n) != ' ')
                return null;
            while (n < line.length() && line.charAt(n) == ' ')
                n++;
            if (n == line.length())
                break;
            int start = n;
            n = letters(line, n);
            if (n == start || n == line.length() || line.charAt(n) != '(')
                return null;
            String name = line.substring(start, n);
            StringBuilder value = new StringBuilder();
            for (n++; n < line.length() && line.charAt(n) != ')'; n++) {
                char c = line.charAt(n);
                if (c == '\\') {
                    int k = ++n < line.length() ? ESCAPED.indexOf(line.charAt(n)) : -1;
                    if (k < 0)
                        return null;
                    c = PLAIN.charAt(k);
                }
                value.append(c);
            }
            if (n++ == line.length())
                return null; // no closing ')'
            params.put(name, value.toString());
        }
        return word;
    }

    /** Escapes ( ) \ LF CR | as \( \) \\ \n \r \l. */
    static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            int k = PLAIN.indexOf(c);
            if (k < 0)
                out.append(c);
            else
                out.append('\\').append(ESCAPED.charAt(k));
        }
        return out.toString();
    }

    private static int letters(String s, int n) {
        while (n < s.length() && ((s.charAt(n) >= 'a' && s.charAt(n) <= 'z') || (s.charAt(n) >= 'A' && s.charAt(n) <= 'Z')))
            n++;
        return n;
    }

    private static String value(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
