/*
 * Shows the contact list, with a vector of describe() keys kept parallel to the rows, so row i and
 * ids element i name the same contact. The contact store's listener drives update and
 * removeContact. update places each contact by status: offline rows at the end, and the other rows
 * by presence group or by name depending on SettingsMenu.sortOrder. Open, info and delete each
 * read the key at the selected row. A lone row labelled with localized string 104 is a placeholder
 * meaning "no contacts".
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class RosterScreen extends ItemList implements CommandListener {
	public static String TITLE = LocalizedStrings.instance.getString(12);
	private Command openCommand;
	private Command infoCommand;
	private Command deleteCommand;
	private Command backCommand;

	private Vector ids = new Vector();
	private int maxItems = 1;

	private ListListener selectListener;

	public RosterScreen() {

		super(TITLE,1);

		// This is how many rows fit on screen: height divided by bold font height plus 5 pixels,
		// in integer division. A height of 300 with a 15-pixel font gives 300/20 = 15.
		maxItems = getHeight()/(5+  (Font.getFont(fontFace, Font.STYLE_BOLD, fontSize).getHeight()));

		// Turns a row pick into SELECT_COMMAND, only when the list has rows.
		this.selectListener = new ListListener() {
			public void onIndexSelected(final int index) {
				if (IMLoader.getRosterScreen().size() > 0) {
					commandAction(List.SELECT_COMMAND, IMLoader.getRosterScreen());
				}
			}
		};

		this.createCommands();
		this.addCommands();
		this.setCommandListener(this);

		if(SettingsMenu.tcpMode) {
			this.setTitle("*" + LocalizedStrings.instance.getString(12));
		}

		IMLoader.getContacts().setListener( new ResultListener() {
			public void onAdded(Buddy contact) {
				update(contact);
			}
			public void onChanged(Buddy contact) {
				update(contact);
			}
			public void onRemoved(Buddy contact) {
				removeContact(contact);
			}
		});

	}

	public void commandAction(Command c, Displayable s) {
		//get item name and user ID of selected contact

		int index = this.getSelectedIndex();

		// When the placeholder is the only row, select, open, info and delete do nothing. Back
		// still refreshes storage.
		boolean hasContact = true;

		if ( this.size() == 1 ) {
			if ( this.getLabel(0).equals(LocalizedStrings.instance.getString(104)) ) {
				hasContact = false;
			}
		}

		if (c == List.SELECT_COMMAND) {
			if (index == -1 || hasContact == false) {
				return;
			}

			openSelected();
		} else if (c == this.deleteCommand && hasContact == true ) {			
			confirmDelete();
		} else if (c == this.openCommand && hasContact == true ) {
			openSelected();
		} else if (c == this.infoCommand && hasContact == true) {
			openDetails();
		} else if (c == this.backCommand) {
			IMLoader.getStorage().refresh();
		}

	}

	private void openSelected() {
		int index = this.getSelectedIndex();
		if (index == -1) return;
		String jid = (String)ids.elementAt( index );

		IMLoader.getInstance().getChatManager().openChat(IMLoader.getContacts().getContact(
				jid));
	}

	/**
	 * Remove the empty-list placeholder item from contacts list
	 */
	public void clearPlaceholder() {
		if ( this.size() == 1 ) {
			if ( this.getLabel(0).equals(LocalizedStrings.instance.getString(104)) ) {
				//remove placeholder
				super.removeAt(0);
			}
		}	 
	}

	/**
	 * Adds / updates a contact on the contact list
	 */
	public synchronized void update(Buddy contact) {

		if (null == contact) {
			return;
		}

		//get index of new contact
		int index = this.ids.indexOf( contact.describe() );

		//Removes empty list placeholder  
		this.clearPlaceholder();

		// status 6: offline
		if (SettingsMenu.onlineOnly && contact.getStatus() == 6) {
			if (IMLoader.getInstance().getChatManager().hasUnread(IMLoader.getContacts().getContact(contact.describe()))) {
				//Keep offline contact with unread messages
			}
			else {
				//Remove contact from list
				this.removeItem(index);
				return;
			}
		}

		// A listed contact whose stored status differs from the passed one keeps its row
		// untouched. Otherwise its row is removed and placed again below.
		if (index != -1) {
			Buddy tmp = IMLoader.getContacts().getContact( (String) ids.elementAt( index ) );
			if (tmp.getStatus() != contact.getStatus()) {
				return;
			}
		}

		//Remove the contact from the list
		this.removeItem(index);

		if ( contact.getStatus() == 6 ) {
			if ( IMLoader.getInstance().getChatManager().hasUnread(contact) ) {
				//Insert as first offline contact
				for (int i = 0; i < this.size(); i++) {
					Buddy candidate = IMLoader.getContacts().getContact(( ((String) this.ids.elementAt(i)) ) );
					if (candidate.getStatus() == 6) {
						ids.insertElementAt(contact.describe(), i);
						this.insertItem(i, contact.getName(), ImageCache.getStatusImage(contact));
						return;
					}
				}
			}

			ids.addElement( contact.describe() );
			this.addItem( contact.getName(), ImageCache.getStatusImage(contact));
		} else {
			// Status
			if (SettingsMenu.sortOrder == 0) {
				insertGrouped(contact);
			} else if (SettingsMenu.sortOrder == 1) {
				insertSorted(contact);
			}
		}
	}

	/**
	 * Status 3 goes after the last row with status 1, 5, 2 or 4. Status 2 or 4 goes after the last
	 * row with status 1 or 5. Any other status goes to the top. For example, with rows of status
	 * [1, 2, 6], a new 4 lands at position 1 and a new 3 at position 2, just ahead of the offline
	 * row.
	 */
	public synchronized void insertGrouped(Buddy newContact) {
		int pos;
		if (newContact.getStatus() == 3) {

			int lastIndex = -1;
			for (int i = 0; i < ids.size(); i++) {
				String jid = (String) ids.elementAt(i);
				if (null == jid) {
					continue;
				}

				if (IMLoader.getContacts().getContact(jid).getStatus() == 1 ||
						IMLoader.getContacts().getContact(jid).getStatus() == 5 ||
						IMLoader.getContacts().getContact(jid).getStatus() == 2 ||
						IMLoader.getContacts().getContact(jid).getStatus() == 4) {
					lastIndex = i;
				}
			}

			pos = lastIndex + 1;

		} else if (newContact.getStatus() == 2 || newContact.getStatus() == 4) {

			int lastIndex = -1;
			for (int i = 0; i < ids.size(); i++) {
				String jid = (String) ids.elementAt(i);
				if (null == jid) {
					continue;
				}

				if (IMLoader.getContacts().getContact(jid).getStatus() == 1 ||
						IMLoader.getContacts().getContact(jid).getStatus() == 5) {
					lastIndex = i;
				}
			}

			pos = lastIndex + 1;

		} else {
			pos = 0;
		}

		ids.insertElementAt(newContact.describe(), pos);
		this.insertItem(pos, newContact.getName(), ImageCache.getStatusImage(newContact));
	}

	/**
	 * Offline rows are skipped. found becomes the first online row whose lowercased name sorts
	 * after the new one, or one past the last online row checked. Rows ann, dan, eve(offline) with
	 * new "Cat" give 1; with new "Zed" they give 2, ahead of eve.
	 */
	public synchronized void insertSorted(Buddy newContact) {
		Buddy tmp = null;
		String jid = null;
		int found = 0;
		int i = 0;

		for (; i < ids.size(); i++) {
			jid = (String) this.ids.elementAt(i);
			tmp = IMLoader.getContacts().getContact(jid);

			if (tmp.getStatus() == 6) {
				continue;
			}

			if ( (tmp.getName().toLowerCase().compareTo(
					newContact.getName().toLowerCase())) > 0) {
				found = i;
				break;
			}

			found = i + 1;
		}

		ids.insertElementAt(newContact.describe(), found);
		this.insertItem(found, newContact.getName(), ImageCache.getStatusImage(newContact));
	}

	public synchronized void removeContact(Buddy c) {
		if (null == c) {
			return;
		}

		//get index of new contact
		int index = this.ids.indexOf( c.describe() );

		//Remove the contact from the list
		this.removeItem(index);
	}

	public void show() {
		IMLoader.getDisplay().setCurrent(this);
	}

	public void clear() {
		if (this.size() <= 0) {
			return;
		}
		// Works backwards so each removal leaves the indices still to be removed unchanged.
		for (int i = this.size() - 1; i >= 0; i--) {
			this.removeItem(i);
		}
	}

	public void refreshIcon(Buddy contact) {
		int index = this.ids.indexOf( contact.describe() );

		//Check if contact is in list
		if (index == -1) {
			return;
		}		

		// The icon comes from the stored contact under the same key, not from the passed object.
		Image icon = ImageCache.getStatusImage(IMLoader.getContacts().getContact(contact.describe()));

		this.updateItem(index, this.getLabel(index), icon);
	}

	public void openDetails() {
		int index = this.getSelectedIndex();
		if (index == -1) return;
		String jid = (String)ids.elementAt(index);

		// Show detail form
		new DetailForm(this, IMLoader.getContacts().getContact(jid));
	}

	/**
	 * Rebuilds every row through update, so the usual placement rules apply. Equal cases follow
	 * the store's key enumeration order.
	 */
	public void reload() {
		this.clear();

		Enumeration iter = IMLoader.getContacts().keys();
		while (iter.hasMoreElements()) {
			Buddy item = (Buddy) IMLoader.getContacts().get(iter.nextElement());
			this.update(item);
		}
	}

	// Create the commands on the screen.
	private void createCommands() {	
		// Back is a SCREEN command on platform names starting with "SE", and BACK elsewhere.
		int commandType = Command.BACK;
		if (IMLoader.getInstance().platform != null) {
			if(IMLoader.getInstance().platform.startsWith("SE")){
				commandType = Command.SCREEN;
			}
		}

		backCommand = new Command(LocalizedStrings.instance.getString(13), commandType, 1);

		openCommand = new Command(LocalizedStrings.instance.getString(14), Command.SCREEN, 2); 
		infoCommand = new Command(LocalizedStrings.instance.getString(16), Command.SCREEN, 4); 
		deleteCommand = new Command(LocalizedStrings.instance.getString(110), Command.SCREEN, 7);  
	}

	private void addCommands() {
		this.addCommand(backCommand);
		this.addCommand(openCommand);
		this.addCommand(infoCommand);
		this.addCommand(deleteCommand);
	}

	/**
	 * The select listener is attached only while the list is shown, and detached again in
	 * hideNotify.
	 */
	public void showNotify() {
		super.showNotify();
		this.addListener(selectListener);
	}

	public void hideNotify() {
		this.removeListener(selectListener);
	}

	// -- Wrappers for external access --

	private void removeItem(int index) {
		if(index == -1) {
			//Nothing to remove
		}
		else {
			// Visible rows shrink to the size after removal, and then the row and its key are
			// removed at the same index, keeping both lists aligned.
			if (this.size() > 0) {
				if (this.getVisibleRows() > this.size()-1) {
					this.setVisibleRows(this.size()-1);
				}
			}
			super.removeAt(index);
			ids.removeElementAt(index);
		}
	}

	public void addItem(String name, Image icon) {
		// Visible rows grow by one per added row until maxItems. Callers add the matching key to
		// ids themselves.
		if (this.getVisibleRows() < maxItems) {
			this.setVisibleRows(this.size()+1);
		}
		super.append(name, icon);
	}

	public void insertItem(int index, String name, Image icon) {
		if (this.getVisibleRows() < maxItems) {
			this.setVisibleRows(this.size()+1);
		}
		super.insertAt(index,name, icon);
	}

	public void updateItem(int index, String name, Image icon) {
		super.setAt(index, name, icon);
	}

	private void confirmDelete() {

		int index = this.getSelectedIndex();

		if (index == -1) {
			return;
		}
		// The key is captured now, so confirming deletes the contact selected at this moment.
		final String jid = (String)ids.elementAt(index);

		Displayable delete =
			new ConfirmForm(LocalizedStrings.instance.getString(107), LocalizedStrings.instance.getString(108));

		delete.setCommandListener( new CommandListener() {
			public void commandAction(Command c, Displayable s) {
				if (c == ConfirmForm.confirmCommand) {
					// The contact selected when the confirm screen opened, though rows may have
					// moved since.
					Buddy contact = IMLoader.getContacts().getContact(jid);
					IMLoader.getConnection().removeContact(contact);

					// History records are found by contact type and the hash of the describe()
					// key.
					IMLoader.getHistoryManager().deleteContactRecords(contact.getType(), contact.describe().hashCode(), true);
				}

				IMLoader.showScreen(IMLoader.getRosterScreen());
			}
		});

		//show confirm screen
		IMLoader.showScreen( delete );		
	}

	/**
	 * Select, back and soft key all show the storage screen.
	 */
	public void onSelect() {
		IMLoader.showScreen(IMLoader.getStorage());
	}

	public void onBack() {
		this.onSelect();

	}

	public void onSoftKey() {
		this.onSelect();

	}


}
