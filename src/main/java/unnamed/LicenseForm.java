/*
 * A single shared license screen that takes a 15-character name and passes it to the connection
 * for registration or a license update. The instance is built on the first getInstance call and
 * then reused, so its name field keeps whatever was typed. Building it compares the stored install
 * timestamp with the current time, and adds an expiry notice for copies whose flag is unset.
 * showError reports failures as error alerts.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class LicenseForm extends Form implements CommandListener {

	private static LicenseForm instance = null;
	
	private Command saveCommand = new Command(LocalizedStrings.instance.getString(68), Command.OK, 1);
	private Command buyCommand = new Command(LocalizedStrings.instance.getString(117), Command.CANCEL, 10);
	private Command backCommand = new Command(LocalizedStrings.instance.getString(11), Command.SCREEN, 100);
	private TextField nameField = new TextField(null, "", 18, TextField.ANY);
	private LicenseForm () {
		super(LocalizedStrings.instance.getString(67));
		append(LocalizedStrings.instance.getString(69));
		append(nameField);
		
		long installationDate = SettingsStore.getTimestamp();
		// The limit is parsed as a long because 2592000000 ms (30 × 86,400,000) is above the int
		// maximum of 2147483647.
		long date = System.currentTimeMillis();
		
		// Unlicensed copies expire after 30 days
		if (!SettingsStore.getInstance().getFlag() && ((date - installationDate) > Long.parseLong("2592000000")) ) {
			
			append("Version expired. You can buy new version at vendor.example");
		}
		
		
		addCommand(backCommand);
		addCommand(saveCommand);
		setCommandListener(this);
	}
	
    public void commandAction(Command command, Displayable disp) {

    	// The stored key is read again on every command, so once a key is saved, later saves call
    	// updateLicense instead of register.
    	String key = SettingsStore.getInstance().getLicenseKey();
    	
    	if (command == saveCommand) {

    		String name = nameField.getString();
    		// Only a name of exactly 15 characters is sent; any other length shows an info alert
    		// built from localized string 70 with 15 as its argument.
    		if (name.length() == 15) {
    			
    			// Lower case the first char
    			name = String.valueOf(Character.toLowerCase(name.charAt(0))) + name.substring(1);
    			
    			if (key == null) {
    				IMLoader.getConnection().register(name);
    			}
    			else {
    				IMLoader.getConnection().updateLicense(name);
    			}
    		}
    		else {
    			IMLoader.tryShowAlert(LocalizedStrings.instance.getString(0), LocalizedStrings.instance.getFormattedString(70, String.valueOf(15)), null, AlertType.INFO, IMLoader.alertTimeout, null);
    		}
    	}
    	else if (command == buyCommand) {
    		
    		if (!SettingsStore.getInstance().getFlag()) {
    			IMLoader.getConnection().buyLicense("");
    		}
    		else {
    			IMLoader.getInstance().exit(true);
    		}
    	}
    	else if (command == backCommand) {
    		IMLoader.getInstance().exit(true);
    	}
    }
    
    public static final void show() {
    	
    	IMLoader.showScreen(getInstance());
    }
    
	public static final LicenseForm getInstance() {
		
		if (null == instance) {
			instance = new LicenseForm();
		}
		return instance;
	}
	
    public void showError(byte errorId, String errorMessage) {
    	
    	// With restartRequired set, the message gains a restart notice and the alert is given null
    	// as its next screen; otherwise the alert is given this form.
    	if (Options.restartRequired == true) {
    	    IMLoader.showAlert( 
    	    		LocalizedStrings.instance.getString(0) + " #" + errorId, 
    	    		errorMessage + "\nProgramm should be restarted.", 
    	    		null, 
    	    		AlertType.ERROR, 
    	    		-2, 
    	    		null);
    	}
    	else { 
    	    IMLoader.showAlert( 
    	    		LocalizedStrings.instance.getString(0) + " #" + errorId, 
    	    		errorMessage, 
    	    		null, 
    	    		AlertType.ERROR, 
    	    		-2, 
    	    		getInstance());
    	}
    }    
}
