/*
 * Lists the six services as rows in TYPES order, so a row index maps directly to a service letter.
 * Each command acts on the service of the selected row. The connecting vector records logins sent
 * but not yet answered; updateRows shows a connecting icon for those services and the stored
 * status icon for the rest. changeStatus removes a service from that vector when its status
 * arrives. The busy and sending flags only add a " ..." suffix to the title. The row-select
 * listener is attached in showNotify and removed in hideNotify.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The main screen: the six services with their status icons, and the commands that open the
 * other screens for the selected one. Every other screen starts from or returns to it.
 */
public class Storage extends ItemList implements CommandListener {
	/**
	 * Row i is service TYPES[i]. updateRows indexes this array for every row, so the list must
	 * never hold more rows than TYPES has entries.
	 */
	private static final Character[] TYPES = { Options.ICQ, Options.AIM, Options.YAHOO,
			Options.GTALK, Options.JABBER, Options.MSN };

	private Command contactsCommand;
	private Command statusCommand;
	private Command configureCommand;
	private Command addCommand;
	private Command settingsCommand;
	private Command helpCommand;
	private Command exitCommand;

	// services whose login is under way
	private Vector connecting = new Vector();
	private boolean busy = false;
	private boolean sending = false;

	/**
	 * Selecting a row opens the same status list as statusCommand, for that row's service.
	 */
	private ListListener selectListener = new ListListener() {
		public void onIndexSelected(final int index) {
			new OptionList(Storage.this, TYPES[index].charValue());
		}
	};

	/**
	 * Commands and rows are added later, in init.
	 */
	public Storage() {
		super(LocalizedStrings.instance.getString(27), 2);
	}

	/**
	 * Finishes the screen once the connection and contacts exist.
	 */
	public void init() {
		contactsCommand = new Command(LocalizedStrings.instance.getString(28), Command.SCREEN, 1);
		statusCommand = new Command(LocalizedStrings.instance.getString(31), Command.SCREEN, 2);
		configureCommand = new Command(LocalizedStrings.instance.getString(32), Command.SCREEN, 3);
		addCommand = new Command(LocalizedStrings.instance.getString(111), Command.SCREEN, 4);
		settingsCommand = new Command(LocalizedStrings.instance.getString(35), Command.SCREEN, 5);
		helpCommand = new Command(LocalizedStrings.instance.getString(37), Command.SCREEN, 6);
		exitCommand = new Command(LocalizedStrings.instance.getString(11), Command.EXIT, 7);
		this.addCommand(contactsCommand);
		this.addCommand(statusCommand);
		this.addCommand(configureCommand);
		this.addCommand(addCommand);
		this.addCommand(settingsCommand);
		this.addCommand(helpCommand);
		this.addCommand(exitCommand);
		this.setCommandListener(this);

		// Rows are appended without images; updateRows fills in each icon.
		for (int i = 0; i < TYPES.length; i++) {
			append(Options.getName(TYPES[i].charValue()), null);
		}
		setVisibleRows(TYPES.length);
		updateRows();
	}

	public void commandAction(Command c, Displayable d) {
		// Every command reads the selected row here, even Exit, so a row must be selected.
		char type = TYPES[getSelectedIndex()].charValue();

		if (c == contactsCommand) {
			IMLoader.getRosterScreen().show();
		} else if (c == statusCommand) {
			new OptionList(this, type);
		} else if (c == configureCommand) {
			IMLoader.showScreen(new AccountForm(this, type));
		} else if (c == addCommand) {
			// Adding is offered only while the connection holds a status for the service;
			// otherwise an info alert is shown and nothing is sent.
			if (IMLoader.getConnection().isConnected(type)) {
				IMLoader.showScreen(new IdEntryForm(LocalizedStrings.instance.getString(112), type));
			} else {
				IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(115), null,
						AlertType.INFO, IMLoader.alertTimeout, null);
			}
		} else if (c == settingsCommand) {
			SettingsMenu.current().showParent(this);
		} else if (c == helpCommand) {
			new HelpMenu();
		} else if (c == exitCommand) {
			IMLoader.getInstance().exit(true);
		}
	}

	/**
	 * Starts a login with the saved account; with none, the configure alert. The service list is
	 * shown again unless show is false.
	 */
	public void login(char type, byte status, boolean show) {
		// loadSettings leaves out empty values, so an empty saved login also counts as no account
		// here.
		if (null == SettingsStore.getInstance().loadSettings(type).get("login")) {
			IMLoader.tryShowAlert("", LocalizedStrings.instance.getFormattedString(44, Options.getName(type)),
					null, AlertType.INFO, IMLoader.alertTimeout, this);
			return;
		}
		// The service is marked first so that updateRows shows the connecting icon before the
		// Login line goes out.
		connecting.addElement(new Character(type));
		updateRows();
		IMLoader.getConnection().login(type, status);
		if (show) {
			IMLoader.showScreen(this);
		}
	}

	public void logout(char type) {
		IMLoader.getConnection().logout(type);
		IMLoader.getContacts().removeByType(type);
		IMLoader.showScreen(this);
	}

	public void changeStatus(char type, byte status) {
		setTransportStatus(type, status);
	}

	public void setTransportStatus(char type, byte status) {
		// Any status, offline included, ends the connecting state. Only the row whose service
		// matches type is redrawn.
		connecting.removeElement(new Character(type));
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].charValue() == type) {
				setAt(i, getLabel(i), ImageCache.getStatusImage(type, status));
			}
		}
	}

	/**
	 * Brings every row up to date and shows the screen.
	 */
	public void refresh() {
		updateRows();
		IMLoader.showScreen(this);
	}

	private void updateRows() {
		for (int i = 0; i < size(); i++) {
			char type = TYPES[i].charValue();
			// The connecting icon takes priority. Otherwise getStatus gives 6 for a service
			// without a stored status.
			if (connecting.contains(TYPES[i])) {
				setAt(i, getLabel(i), ImageCache.getConnectingImage(type));
			} else {
				setAt(i, getLabel(i), ImageCache.getStatusImage(type, IMLoader.getConnection().getStatus(type)));
			}
		}
	}

	/**
	 * Redraws the unread mark.
	 */
	public void refreshStatus() {
		repaint();
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
		updateTitle();
	}

	public void setSending(boolean sending) {
		this.sending = sending;
		updateTitle();
	}

	private void updateTitle() {
		// For example, busy false and sending true still give string 27 followed by " ...".
		setListTitle(LocalizedStrings.instance.getString(27) + (busy || sending ? " ..." : ""));
	}

	public void onConnectFailed() {
		new InfoForm(LocalizedStrings.instance.getString(0));
	}

	public void showNotify() {
		// icons load in the background, so rows are brought up to date each time
		updateRows();
		super.showNotify();
		// The listener is paired with its removal in hideNotify, so selection acts only while this
		// screen is shown.
		this.addListener(selectListener);
	}

	public void hideNotify() {
		this.removeListener(selectListener);
	}
}
