/*
 * A message screen that displays itself as soon as it is built, with the type choosing its text
 * and commands. Back exits the application, OK starts a connection, and help opens the settings
 * menu with this form as parent.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public class InfoForm extends Form implements CommandListener {

	private Command backCommand = new Command(LocalizedStrings.instance.getString(11), Command.SCREEN, 100);
	private Command okCommand = new Command(LocalizedStrings.instance.getString(10), Command.SCREEN, 10);
	private Command helpCommand = new Command(LocalizedStrings.instance.getString(35), Command.SCREEN, 20);
	
	public InfoForm(String title) {
		this((byte) 1, title);
	}
	
	public InfoForm(byte type, String title) {
		
		super(title);
		String str = null;
		
		// Type 1 is what the one-argument constructor passes, and types other than 1, 2 and 3 show
		// localized string 72. Type 2 swaps the title for a ticker, stops the client, and shows a
		// localized prefix followed by the MIDlet-Info-URL application property. Type 3 shows the
		// title itself as the body.
		switch (type) {
		
			default:
				str = LocalizedStrings.instance.getString(72);
			break;
			
			case 1:
				str = LocalizedStrings.instance.getString(71);
			break;
			
			case 2:
				setTitle(null);
				setTicker(new Ticker(title));
				IMLoader.getConnection().getClient().stop();
				str = IMLoader.getInstance().getProperty("MIDlet-Info-URL");
				str = LocalizedStrings.instance.getString(73) + str;
			break;
			
			case 3:
				
				str = title;
			break;
		}
		
		append(str);
		
		addCommand(backCommand);
		
		// Only type 1 gets OK, and help only while Options.helpEnabled is set; every type gets
		// back.
		if (type == 1) {
			addCommand(okCommand);
			if(Options.helpEnabled) {
				addCommand(helpCommand);
			}
		}
		
		setCommandListener(this);
		
		IMLoader.showScreen(this);
	}
	public void commandAction(Command cmd, Displayable disp) {
		
		if (cmd == backCommand) {
			IMLoader.getInstance().exit(true);
		}
		else if (cmd == okCommand) {
			IMLoader.getConnection().connect();
		}
		else if (cmd == helpCommand) {
			
			IMLoader.showScreen(SettingsMenu.getInstance(this));
		}
	}
}
