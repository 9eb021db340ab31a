/*
 * Lists the stored message history for one contact as a single text item, with back and clear
 * commands. The constructor fetches the store for the contact's type, reads that contact's records
 * and formats them into numbered entries. Back reopens the contact's chat. Clear asks for
 * confirmation through a ConfirmForm, then clears the chat history and deletes the stored records
 * one by one.
 */
package unnamed;

import core.IMLoader;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

public class MessageHistoryForm extends Form implements CommandListener {

	/**
	 * Holds the records the constructor loaded; it stays null if the store lookup throws.
	 */
	public Vector messages = null;
	private HistoryStore store = null;
	
	private Command backCommand = new Command (LocalizedStrings.instance.getString(17), Command.BACK, 90);
	private Command clearCommand = new Command (LocalizedStrings.instance.getString(127), Command.SCREEN, 90);
	private Buddy contact = null;

	public MessageHistoryForm (Buddy contact) {
		
		super(contact.getName());
		this.contact = contact;
		
		addCommand(backCommand);
		addCommand(clearCommand);
		setCommandListener(this);
		
		try {
			
			store = IMLoader.getHistoryManager().getStore(new Character(contact.getType()));
			
			// Records are looked up by the hashCode of the contact's describe() key, the same key
			// HistoryManager saves them under.
			messages = store.getRecords(contact.describe().hashCode());
			String str = "";
			// Each record adds "n) d.m.yyyy hh:mm:ss sender:" and a line of its text, where n
			// counts from 1 and sender is "You" for record type 2 and the contact's name
			// otherwise.
			for (int i = 0; i < messages.size(); i++) {
				
				HistoryRecord message = (HistoryRecord)messages.elementAt(i);
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(message.getDate());
				
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// HOUR_OF_DAY is the 24-hour field. MONTH is zero-based, hence the +1. For example,
				// 14:05:09 on 3 March shows as "3.3.2024 14:05:09".
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int min = calendar.get(Calendar.MINUTE);
				int sec = calendar.get(Calendar.SECOND);
				
				str += (i+1) + ") " + day + "." + month + "." + year+ " ";
				// Hour, minute and second are padded to two digits, so 7 becomes "07"; day and
				// month are not padded.
				str += hour < 10 ? ("0" + hour) : "" + hour;
				str += ":";
				str += min < 10 ? ("0" + min) : "" + min;
				str += ":";
				str += sec < 10 ? ("0" + sec) : "" + sec;
				str += " ";
				str += ( (message.getType() == 2) ? "You" : (contact.getName()) ) + ":\n";
				str += message.getText() + "\n";
			}

			// Each += builds a new string, so str is still the original literal only when no
			// record was added, and this reference test detects an empty history.
			if (str != "") {
				
				append(str);
			}
			else {
				append(LocalizedStrings.instance.getString(128));
			}
		}
		catch (RecordStoreException e) {
			
			e.printStackTrace();
		}
	}
	public void commandAction(Command cmd, Displayable disp) {
		
		if (cmd == backCommand) {
			
			IMLoader.getInstance().getChatManager().openChat(contact);
		}
		else if (cmd == clearCommand) {
			
			// This alert does not end the handler; the confirmation form is still built and shown
			// after it.
			if (size() == 0) {
				IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(128), null, AlertType.INFO, 3000, null);
			}
			
			ConfirmForm form = new ConfirmForm(LocalizedStrings.instance.getString(122), LocalizedStrings.instance.getString(121));
			
			form.setCommandListener(new CommandListener () {
				public void commandAction(Command cmd, Displayable disp) {
					
					if (cmd == ConfirmForm.confirmCommand) {
					
						IMLoader.getInstance().getChatManager().clearHistory(contact);
						
						try {
						
							int hash = contact.describe().hashCode();
							Vector messages = store.getRecords(hash);
							
							// Records are deleted from the front of the freshly read vector, each
							// by its record ID, until it is empty. Then item 0, the single text
							// item, is removed from the form.
							if (messages != null && messages.size() != 0) {
								
								while (messages.size() > 0) {
									
									HistoryRecord message = (HistoryRecord)messages.elementAt(0);
									
									store.deleteRecord(message.getRecordId());
									messages.removeElementAt(0);
								}
								
								MessageHistoryForm.this.delete(0);
							}
						}
						catch (RecordStoreException e) {
						}
						
						return;
					}
					
					// Confirming returns before this line, so only other commands come back to
					// this form.
					IMLoader.showScreen(MessageHistoryForm.this);
				}
			});
			
			IMLoader.showScreen(form);
		}
	}
}
