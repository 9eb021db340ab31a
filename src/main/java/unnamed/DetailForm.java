/*
 * Shows a read-only form listing a buddy's name, id, type name and status name as labelled text
 * items, each value ending in a newline. The constructor puts the form on screen itself, and its
 * back command returns to the screen that was passed in.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class DetailForm extends Form
    implements CommandListener
{

    private Command backCommand;
    private Displayable returnTo;

    public DetailForm(Displayable displayable, Buddy buddy)
    {
        super(LocalizedStrings.instance.getString(74));
        backCommand = new Command(LocalizedStrings.instance.getString(64), Command.BACK, 1);
        returnTo = displayable;
        // Type and status are turned into display names through Options.getName and
        // Buddy.groupName before they are appended.
        String typeName = Options.getName(buddy.getType());
        String statusName = Buddy.groupName(buddy.getStatus());
        append(new StringItem(LocalizedStrings.instance.getString(75), buddy.getName() + "\n"));
        append(new StringItem(LocalizedStrings.instance.getString(76), buddy.getId() + "\n"));
        append(new StringItem(LocalizedStrings.instance.getString(77), typeName + "\n"));
        append(new StringItem(LocalizedStrings.instance.getString(78), statusName + "\n"));
        addCommand(backCommand);
        setCommandListener(this);
        show();
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if(command == backCommand)
            IMLoader.showScreen(returnTo);
    }

    public void show()
    {
        IMLoader.showScreen(this);
    }
}
