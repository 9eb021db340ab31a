/*
 * An exclusive choice list for setting the status of one protocol type; it shows itself when
 * built. The reduced protocol offers statuses 1, 2, 5 and 6, the basic protocol offers 1, 2, 3 and
 * 6, and any other type offers all six. The constructor preselects the connection's current
 * status. The select handler maps the chosen index back to a status number, then logs in, changes
 * status or logs out depending on whether that type is connected.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class OptionList extends List implements CommandListener
{
	private Command selectCommand = new Command(LocalizedStrings.instance.getString(80), Command.OK, 1);
	private Command backCommand = new Command(LocalizedStrings.instance.getString(64), Command.BACK, 2);
	private Displayable previous = null;
	private char type;

	public OptionList(Displayable previous, char type)
	{
		super(LocalizedStrings.instance.getString(79), List.EXCLUSIVE);

		this.type = type;
		this.previous = previous;

		byte selected = IMLoader.getConnection().getStatus(type);

		if (type == Options.reducedStatusProtocol.charValue())
		{
			this.append(Buddy.groupName(1), ImageCache.getStatusImage(type, (byte) 1));
			this.append(Buddy.groupName(2), ImageCache.getStatusImage(type, (byte) 2));
			this.append(Buddy.groupName(5), ImageCache.getStatusImage(type, (byte) 5));
			this.append(Buddy.groupName(6), ImageCache.getStatusImage(type, (byte) 6));

			// If the current status is not one of the four offered, nothing is preselected here.
			if (selected == 1)
				this.setSelectedIndex(0, true);
			else if (selected == 2)
				this.setSelectedIndex(1, true);
			else if (selected == 5)
				this.setSelectedIndex(2, true);
			else if (selected == 6)
				this.setSelectedIndex(3, true);
		}
		else if (type == Options.basicStatusProtocol.charValue())
		{
			this.append(Buddy.groupName(1), ImageCache.getStatusImage(type, (byte) 1));
			this.append(Buddy.groupName(2), ImageCache.getStatusImage(type, (byte) 2));
			this.append(Buddy.groupName(3), ImageCache.getStatusImage(type, (byte) 3));
			this.append(Buddy.groupName(6), ImageCache.getStatusImage(type, (byte) 6));

			if (selected == 1)
				this.setSelectedIndex(0, true);
			else if (selected == 2)
				this.setSelectedIndex(1, true);
			else if (selected == 3)
				this.setSelectedIndex(2, true);
			else if (selected == 6)
				this.setSelectedIndex(3, true);
		}
		else
		{
			// Here the index equals the status minus one, so status 4 sits at index 3.
			for (byte i = 1; i <= 6; i++)
			{
				this.append(Buddy.groupName(i), ImageCache.getStatusImage(type, i));
			}
			
			this.setSelectedIndex(selected - 1, true);
		}

		addCommand(selectCommand);
		addCommand(backCommand);
		setCommandListener(this);
		this.show();
	}

	public void commandAction(Command c, Displayable s)
	{
		// The list's built-in SELECT_COMMAND is handled the same as the added select command.
		if ((c == selectCommand) || (c == SELECT_COMMAND))
		{
			byte status = 0;

			if (type == Options.reducedStatusProtocol.charValue())
			{
				// Index 3, or any index not matched above, maps to status 6; for example, index 2
				// gives status 5 here.
				if (this.getSelectedIndex() == 0)
					status = 1;
				else if (this.getSelectedIndex() == 1)
					status = 2;
				else if (this.getSelectedIndex() == 2)
					status = 5;
				else
					status = 6;
			}
			else if (type == Options.basicStatusProtocol.charValue())
			{
				if (this.getSelectedIndex() == 0)
					status = 1;
				else if (this.getSelectedIndex() == 1)
					status = 2;
				else if (this.getSelectedIndex() == 2)
					status = 3;
				else
					status = 6;
			}
			else {
				status = (byte)(this.getSelectedIndex() + 1);
			}

			// Status 6 returns to the previous screen when disconnected and logs the type out when
			// connected. Any other status logs in when disconnected, passing the negated restart
			// flag as the third argument. When connected, it sets the status on both the
			// connection and storage, then goes back.
			if (!IMLoader.getConnection().isConnected(type))
			{
				if (status == 6)
					IMLoader.showScreen(previous);
				else
					IMLoader.getStorage().login(type, status, !Options.restartRequired);
			}
			else
			{
				if (status == 6)
					IMLoader.getStorage().logout(type);
				else
				{
					IMLoader.getConnection().setStatus(type, status);
					IMLoader.getStorage().changeStatus(type, status);
					IMLoader.showScreen(previous);
				}
			}
		}
		else if (c == backCommand)
		{
			IMLoader.showScreen(previous);
		}
	}

	public void show()
	{
		IMLoader.showScreen(this);
	}
}
