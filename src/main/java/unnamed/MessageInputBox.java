/*
 * A text box of up to 300 characters where the user writes a message for one chat canvas. Send
 * posts non-empty text to the canvas as a type 2 message, passes it to the canvas for sending,
 * clears the box and returns to the canvas. Empty text just returns. Cancel returns and keeps the
 * typed text.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MessageInputBox extends TextBox implements CommandListener {
	
	private Command sendCommand = null;
	
	private Command cancelCommand = new Command(LocalizedStrings.instance.getString(17), Command.SCREEN, 20);
	
	private ChatCanvas returnScreen;
	
	public MessageInputBox(ChatCanvas returnScreen) {
		
		super(LocalizedStrings.instance.getString(131) ,"" ,300, TextField.ANY); 
		
		this.returnScreen = returnScreen;
		
		
		// Send is a BACK command, or OK on platform names starting with "SE". An exception while
		// reading the platform keeps BACK.
		int commandType = Command.BACK;
		try {
			if (IMLoader.getInstance().platform != null) {
				if(IMLoader.getInstance().platform.startsWith("SE")){
					commandType = Command.OK;
				}
			}
		} catch(Exception e) {
			
		}
		
		sendCommand = new Command(LocalizedStrings.instance.getString(18), commandType, 10);
		
		this.addCommand(sendCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);

	}
	
	public void commandAction(Command c, Displayable d) {
		
		if (c == sendCommand) {
			
			String message = this.getString();
			if(!message.equals(""))
			{
				returnScreen.addMessage(2,message);
				returnScreen.sendMessage(message);
				this.setString("");
			}
			
			IMLoader.showScreen(returnScreen);
			
		} else if (c == cancelCommand) {
			IMLoader.showScreen(returnScreen);
		}
		
		
		
	}

}
