/*
 * Shows one question with confirm and cancel commands but sets no listener, so callers attach one
 * and match commands against these shared static instances by identity.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public class ConfirmForm extends Form {

	public static final Command confirmCommand = new Command(LocalizedStrings.instance.getString(10), Command.OK, 1);
	public static final Command cancelCommand = new Command(LocalizedStrings.instance.getString(109), Command.BACK, 2);
	
	public ConfirmForm(String title, String question) {
		
		super(title);
		append(question);
		
		addCommand(confirmCommand);
		addCommand(cancelCommand);
	}
}
