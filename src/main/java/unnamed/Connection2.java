package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;

/**
 * The session with the gate. Lines go out over GateClient (HTTP) or GateConnection (socket);
 * the gate's lines are read with CommandParser and handed on to the contact listeners, the main
 * screen and AppController. The lines are those of the gate protocol (PROTOCOL.md).
 */
public class Connection2 extends Options
    implements ResponseListener, ConnectionListener, ParseListener
{
	public static boolean nativeAlerts = false;

	private AbstractConnection transport;
	private Vector listeners = new Vector();
	// the logged-in transports and their status
	private Hashtable statuses = new Hashtable();
	private String command;
	private Hashtable params = new Hashtable();

	public Connection2()
	{
		if (SettingsMenu.tcpMode)
			transport = new GateConnection(this);
		else
			transport = new GateClient(this);
	}

	public AbstractConnection getClient() { return transport; }

	public void addContactListener(ContactListener listener)
	{
		listeners.addElement(listener);
	}

	// ---- session ----

	public void startSession(String sessionId)
	{
		if (transport instanceof GateClient)
			((GateClient) transport).setSessionId(sessionId);
		// On an HTTP link the session id is set before the Id line is queued; the install id is
		// escaped like every other value.
		send("Id inst(" + escape(SettingsStore.getInstance().getInstallId()) + ") prtcl(139)");
	}

	public void restoreSession()
	{
		startSession("");
	}

	/**
	 * After a failed connect: an HTTP session that never opened is opened again, an open one is
	 * polled; the socket link keeps retrying by itself.
	 */
	public void connect()
	{
		IMLoader.showScreen(IMLoader.getStorage());
		// An empty session id means the HTTP session never opened; any other state, and every
		// socket link, is only polled.
		if (transport instanceof GateClient && "".equals(((GateClient) transport).getSessionId()))
			startSession("");
		else
			keepAlive();
	}

	/**
	 * Logs every service out and stops the link; GateClient sends what is queued before it stops.
	 */
	public void close()
	{
		for (Enumeration e = statuses.keys(); e.hasMoreElements(); )
			send("Logout tr(" + e.nextElement() + ")");
		transport.stop();
	}

	/**
	 * The session is lost: every service offline, its contacts dropped, the main screen shown.
	 */
	public void reload()
	{
		Enumeration e = statuses.keys();
		statuses.clear();
		while (e.hasMoreElements())
			AppController.getInstance().setState(((Character) e.nextElement()).charValue(), 1);
		IMLoader.getContacts().clear();
		IMLoader.getStorage().refresh();
	}

	public void keepAlive()
	{
		// An empty line carries no command and is queued as the keep-alive.
		send("");
	}

	public void sendCommand(String line)
	{
		send(line);
	}

	/**
	 * A line that cannot be queued is dropped without notice; no caller learns of the failure.
	 */
	private void send(String line)
	{
		try
		{
			transport.enqueue(line);
		}
		catch (IOException e) { }
	}

	// ---- services ----

	public void login(char type, byte status)
	{
		send(getEntry(type, status));
		ChatManager.getInstance().scheduleReset();
	}

	public void logout(char type)
	{
		send("Logout tr(" + type + ")");
		// The status is dropped here at once rather than waiting for the gate's Status reply.
		statuses.remove(new Character(type));
		AppController.getInstance().setState(type, 1);
	}

	public byte getStatus(char type)
	{
		Byte status = (Byte) statuses.get(new Character(type));
		// A transport with no stored status reads as 6, the value dispatch treats as offline.
		return null == status ? 6 : status.byteValue();
	}

	public void setStatus(char type, byte status)
	{
		// Stored before the gate confirms, so getStatus gives the requested status straight away.
		statuses.put(new Character(type), new Byte(status));
		send("Status tr(" + type + ") status(" + Buddy.presenceCode(status) + ")");
	}

	public boolean isConnected(char type)
	{
		return statuses.containsKey(new Character(type));
	}

	public boolean hasEntry(char type)
	{
		return isConnected(type);
	}

	public String getEntry(char type, byte status)
	{
		// -1 keeps the current status; for a transport that is not logged in, that is 6.
		if (status == -1)
			status = getStatus(type);
		Hashtable account = SettingsStore.getInstance().loadSettings(type);
		// escape turns a missing login or password into an empty value; a missing enc is sent as
		// -1.
		String enc = (String) account.get("enc");
		return "Login tr(" + type + ") login(" + escape((String) account.get("login"))
				+ ") pass(" + escape((String) account.get("password"))
				+ ") status(" + Buddy.presenceCode(status) + ") enc(" + (null == enc ? "-1" : enc) + ")";
	}

	// ---- contacts and messages ----

	public void send(Buddy contact, String text)
	{
		send("Msg tr(" + contact.getType() + ") to(" + escape(contact.getId()) + ") text(" + escape(text) + ")");
		AppController.getInstance().setState(contact.getType(), 3);
	}

	public void addContact(char type, String id, String nick)
	{
		send("Add tr(" + type + ") id(" + escape(id) + ") nick(" + escape(nick) + ")");
	}

	public void removeContact(Buddy contact)
	{
		send("Del tr(" + contact.getType() + ") id(" + escape(contact.getId()) + ")");
	}

	// ---- licence: the gate decides; no reply stores a key ----

	public void register(String name)
	{
		send("Reg key(" + escape(name) + ")");
	}

	public void updateLicense(String name)
	{
		send("Lic key(" + escape(name) + ")");
	}

	public void buyLicense(String s)
	{
		send("Buy");
	}

	// ---- replies ----

	public void onSuccess(String response)
	{
		handle(response);
	}

	public boolean handleError(String error)
	{
		// Always reports the error as handled after the failure notice is shown.
		IMLoader.getStorage().onConnectFailed();
		return true;
	}

	public void onMessage(String message)
	{
		// Any frame from the socket ends the sending mark in the main screen title.
		IMLoader.getStorage().setSending(false);
		handle(message);
	}

	/**
	 * The socket link shows the main screen's failure notice itself and retries at once.
	 */
	public boolean onError(String error)
	{
		return true;
	}

	public void setCommand(String command)
	{
		this.command = command;
	}

	public void addParameter(String name, String value)
	{
		params.put(name, value);
	}

	/**
	 * A reply holds one line or several separated by LF (a CR beside it is dropped); a line that
	 * CommandParser rejects is skipped.
	 */
	private synchronized void handle(String reply)
	{
		int start = 0;
		while (start < reply.length())
		{
			int end = reply.indexOf('\n', start);
			if (end == -1)
				end = reply.length();
			String line = reply.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0)
				continue;
			// Cleared per line, so a parameter the line lacks reads as "" and never as the
			// previous line's value.
			params.clear();
			try
			{
				new CommandParser(line, this).parseLine();
				dispatch();
			}
			catch (RuntimeException e) { }
		}
	}

	private String param(String name)
	{
		String value = (String) params.get(name);
		return null == value ? "" : value;
	}

	private void dispatch()
	{
		// Lines without a tr parameter give type 0.
		char type = param("tr").length() > 0 ? param("tr").charAt(0) : 0;
		if ("Session".equals(command))
		{
			if (transport instanceof GateClient)
				((GateClient) transport).setSessionId(param("id"));
			// After a Session reply the link's path becomes "/session".
			transport.setPath("/session");
		}
		else if ("Status".equals(command))
		{
			byte status = Buddy.parsePresence(param("status"));
			// Status 6 means offline: the entry is removed and the screen row is left unchanged.
			if (status == 6)
			{
				statuses.remove(new Character(type));
				AppController.getInstance().setState(type, 1);
				return;
			}
			// Read before the put, so state 2 is set only by the first status after a login.
			boolean loggedIn = isConnected(type);
			statuses.put(new Character(type), new Byte(status));
			if (!loggedIn)
				AppController.getInstance().setState(type, 2);
			IMLoader.getStorage().changeStatus(type, status);
		}
		else if ("Contact".equals(command))
		{
			Buddy contact = new Buddy(type, param("id"), param("name"), Buddy.parsePresence(param("status")));
			// Decided once before the loop, so every listener gets the same call even if an
			// earlier one stores the contact.
			boolean known = IMLoader.getContacts().containsKey(contact.describe());
			for (int i = 0; i < listeners.size(); i++)
			{
				if (known)
					((ContactListener) listeners.elementAt(i)).onChanged(contact);
				else
					((ContactListener) listeners.elementAt(i)).onAdded(contact);
			}
		}
		else if ("Removed".equals(command))
		{
			for (int i = 0; i < listeners.size(); i++)
				((ContactListener) listeners.elementAt(i)).onRemoved(new Buddy(type, param("id")));
		}
		else if ("Msg".equals(command))
		{
			AppController.getInstance().setState(type, 3);
			for (int i = 0; i < listeners.size(); i++)
				((ContactListener) listeners.elementAt(i)).onMessageReceived(new Buddy(type, param("from")), param("text"), null);
		}
		else if ("Error".equals(command))
		{
			if ("2".equals(param("code")))
			{
				// the gate lost this session
				transport.reloadState();
				startSession("");
			}
			else if ("4".equals(param("code")))
			{
				// Only reached when the code is "4", so parseByte cannot fail here.
				LicenseForm.getInstance().showError(Byte.parseByte(param("code")), param("text"));
			}
			else
			{
				// a refused login leaves its service offline
				if (type != 0 && !isConnected(type))
					AppController.getInstance().setState(type, 1);
				IMLoader.showAlert(LocalizedStrings.instance.getString(0), param("text"), null,
						AlertType.ERROR, IMLoader.alertTimeout, null);
			}
		}
	}

	/**
	 * Escapes a value as CommandParser reads it back: ( ) \ LF CR and | as \( \) \\ \n \r \l.
	 */
	public static String escape(String value)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; null != value && i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '(' || c == ')' || c == '\\')
				out.append('\\').append(c);
			else if (c == '\n')
				out.append("\\n");
			else if (c == '\r')
				out.append("\\r");
			else if (c == '|')
				out.append("\\l");
			else
				out.append(c);
		}
		return out.toString();
	}
}
