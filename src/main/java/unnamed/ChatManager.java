package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

/**
 * This class keeps track of all chat lists and 
 * notifies a chat window if a message is received
 *
 */
public class ChatManager {

	//The chat windows
	public Hashtable windows = new Hashtable();

	//list containing list of ids where there are unread messages
	private Hashtable unread = new Hashtable();

	private Buddy selected = null;

	private TonePlayer notifier = null;

	private boolean alertActive = false;
	private Timer timer;
	private TimerTask timerTask;
	
	private static ChatManager instance;

	public static ChatManager getInstance() {
		if (instance == null) instance = new ChatManager();
		return instance;
	}
	
	public ChatManager() {
		
		if(IMLoader.hasMediaApi()) {
			this.notifier = new TonePlayer();
		}
		
	}


	public void closeChat(Buddy contact) {
		if (this.windows.containsKey(contact.describe()) == true)
			this.windows.remove(contact.describe());
	}

	/**
	 * Drops the contact's open chat window, so the conversation reopens empty once its stored
	 * history is gone.
	 */
	public void clearHistory(Buddy contact) {
		closeChat(contact);
	}

	public synchronized void notifyIfActive(Buddy contact) {
		if (this.notifier != null && this.alertActive) {
			this.notifier.playEvent(2);
		}
	}

	public synchronized void scheduleReset() {
		// Reset timerTask and previous timer
		if (null != timer && null != timerTask) {
			timerTask.cancel();
			timer.cancel();
		}

		// Create new timer
		timerTask = new TimerTask() {
			public void run() {
				// Locks the manager, as scheduleReset does; a late task of an earlier timer leaves
				// the new timer's fields alone. The fired timer is cancelled, ending its thread.
				synchronized(ChatManager.this) {
					alertActive = true;
					if (timerTask == this) {
						timer.cancel();
						timerTask = null;
						timer = null;
					}
				}
			}
		};

		timer = new Timer();
		// After the timeout the active-alert tone is enabled again.
		timer.schedule(timerTask, SettingsMenu.pollIntervalMs);
	}

	/**
	 * Registers a listener to alert the
	 * user to an incoming message
	 *
	 */
	public void registerListener() {

		IMLoader.getConnection().addContactListener(new ContactListener() {

			/**
			 * closes window when contact is removed
			 */
			public void onRemoved(Buddy contact) {

				if ( null == contact 
						|| !windows.containsKey( contact.describe() ) ) {				
					return;
				}

				if (windows.containsKey(contact.describe())) {			
					windows.remove(contact.describe());
				}
			}

			public void onMessageReceived( final Buddy sender, final String message, final Image icon) {

				try {

					String newMessage = message;

					// A trailing NUL becomes a space; replace swaps every NUL in the text.
					if (newMessage.length() > 0 && newMessage.charAt(newMessage.length() - 1) == '\0') {
						newMessage = newMessage.replace(newMessage.charAt(newMessage.length() - 1), ' ');
					}


					Buddy contact = IMLoader.getContacts().getContact(sender.describe());

					// Fall back to the sender when the contact is not in the list
					if (null == contact) {
						contact = sender;
					}

					ChatCanvas chat = (ChatCanvas) windows.get(contact.describe());

					if ( null == chat ) {
						chat = new ChatCanvas(contact);
						// Stored under the sender's key, which can differ from contact's key if
						// the lookup returned another object.
						windows.put(sender.describe(), chat);

						unread.put(contact.describe(),"");
					}

					// Update if there are any unread messages
					if (windows.get(contact.describe()) != null && windows.get(contact.describe()) != IMLoader.getDisplay().getCurrent()) {
						// Each message arriving while the chat is not on screen adds one "*" to
						// the unread marker.
						unread.put(contact.describe(),
								"*" + ((unread.get(contact.describe()) != null) ? (String)unread.get(contact.describe()) : ""));
					}

					newMessage = newMessage.replace('\r', ' ');

					chat.addMessage(1,newMessage);

					IMLoader.getHistoryManager().saveMessage(contact, (byte) 1, newMessage);			

					//Only show notification if chat window is not active
					if (chat.isShown() == false) {
						IMLoader.getRosterScreen().refreshIcon(contact);

						if(SettingsMenu.showAlerts) {
							//Display alert message
							IMLoader.tryShowAlert("", 
									LocalizedStrings.instance.getFormattedString(22, contact.getName()), 
									null,AlertType.INFO,3000, null );
						}
					}

					//play event sound (New Message...)
					if (notifier != null) {
						notifier.playEvent(1);
					}

					// Vibrates only in uiMode 2 with vibrationEnabled.
					if (IMLoader.getInstance().uiMode == 2 
							&& SettingsMenu.vibrationEnabled) {
						IMLoader.getDisplay().vibrate(800);
					}

					IMLoader.getStorage().refreshStatus();
					IMLoader.getRosterScreen().update(contact);
				} catch(Exception e) {
					IMLoader.tryShowAlert("New Message Error", e.getMessage(),null, AlertType.ERROR,Alert.FOREVER, null);
				}
			}
		});
	}

	public void openChat(final Buddy contact) {

		if (null == contact) {
			return;
		}

		//Check if contact still exists
		if ( contact.getType() == Options.MSN.charValue()
				&& contact.getStatus() == 6
				&& !this.hasUnread ( IMLoader.getContacts().getContact(contact.describe()) ) ) {
			IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(66),
					null,
					AlertType.INFO,IMLoader.alertTimeout,null );
			return;
		}


		//Check if contact still exists
		if ( contact.getType() == Options.AIM.charValue()
				&& contact.getStatus() == 6
				&& !this.hasUnread ( IMLoader.getContacts().getContact(contact.describe()) ) ) {
			IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(105),
					null,
					AlertType.INFO,IMLoader.alertTimeout,null );
			return;
		}

		ChatCanvas canvas = null;

		if ( this.getChat(contact) == null ) {
			canvas = new ChatCanvas(contact);		
			windows.put(contact.describe(), canvas);
		} else {
			canvas = (ChatCanvas) windows.get(contact.describe());
		}

		IMLoader.showScreen(canvas);		

		// Remove from unread list
		if (this.hasUnread(contact)) {
			this.markRead(contact);
		}

	}

	/**
	 * Passes a message for the contact on to the connection
	 * @param contact
	 * @param message
	 */
	public void sendMessage(Buddy contact, String message) {
		IMLoader.getConnection().send(contact, message);
	}

	public boolean hasUnread(Buddy contact) {
		if (null == contact) {
			return false;
		}

		if (unread.containsKey(contact.describe()) ) {
			// Only a non-empty marker counts as unread; markRead stores "" rather than removing
			// the key.
			if( ((String)unread.get(contact.describe())).length() > 0 ) {
				return true;
			}
		}

		return false;
	}

	public void markRead(Buddy contact) { 
		if(unread.containsKey(contact.describe())) {
			if (null == unread.get(contact.describe())) {
				unread.put(contact.describe(),"" );
			}
			unread.put(contact.describe(),"" );
		}

		//refresh icon to indicate if there are any unread messages
		IMLoader.getStorage().refreshStatus();
		IMLoader.getRosterScreen().refreshIcon(contact);
	}

	public ChatCanvas getChat(Buddy contact) {
		if (null == contact) {
			return null;
		}
		return (ChatCanvas)windows.get(contact.describe());
	}

	public boolean hasAnyUnread() {
		Enumeration iter = IMLoader.getContacts().elements();
		while (iter.hasMoreElements()) {
			if (this.hasUnread((Buddy) iter.nextElement())) {
				return true;
			}
		}
		return false;
	}
}
