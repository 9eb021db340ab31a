/*
 * A form for adding a contact, where the type character picks the ID field's input constraint and
 * whether a nick field appears. Saving passes the type, ID and nick to the connection's
 * addContact. Both save and cancel then return to the storage screen.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class IdEntryForm extends Form implements CommandListener {
	
	private TextField idField = null;
	private TextField nickField = new TextField("Nick:", "", 50, TextField.ANY);
	public char type = '?';
	public Command saveCommand = new Command(LocalizedStrings.instance.getString(111), Command.OK, 1);
	public Command cancelCommand = new Command(LocalizedStrings.instance.getString(64), Command.BACK, 2);
	
	public IdEntryForm(String label, char type) {
		
		super(label);
		this.type = type;
		
		// 'I' gets a numeric field, 'J' and 'M' an email-address field, and any other type a
		// free-text field.
		if (type == 'I') {
			idField = new TextField ("ID:", "", 50, TextField.NUMERIC);
		}
		else if (type == 'J' || type == 'M') {
			idField = new TextField ("ID:", "", 50, TextField.EMAILADDR);
		}
		else {
			idField = new TextField ("ID:", "", 50, TextField.ANY);
		}
		
		append(idField);
		
		// Types 'A' and 'Y' get no nick field, yet saving still reads it, so addContact receives
		// its unedited initial text.
		if (type != 'A' && type != 'Y') {
			append(nickField);
		}
		
		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);
	}
	
	public void setId(String id) {
		
		idField.setString(id);
	}
	
	public void commandAction(Command cmd, Displayable disp) {
		
		if (cmd == saveCommand) {
			IMLoader.getConnection().addContact(type, idField.getString(), nickField.getString());
			IMLoader.showScreen(IMLoader.getStorage());
		}
		else if (cmd == cancelCommand) {
			IMLoader.showScreen(IMLoader.getStorage());
		}
	}
}
