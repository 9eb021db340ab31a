/*
 * Shows a list of three help topics and opens a form with the matching help text when one is
 * selected. The list and each detail form put themselves on screen from their own constructors.
 * Both share one backCommand: back on a detail form returns to this list, and back on the list
 * shows the screen from IMLoader.getStorage().
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class HelpMenu extends List implements CommandListener {

    private Command backCommand = new Command(LocalizedStrings.instance.getString(64), Command.BACK, 1);

    /**
     * Titles and bodies are read from LocalizedStrings when the class is first loaded. Index k of
     * each array matches the k-th item appended in the constructor, which uses the same string
     * ids, 89 to 91.
     */
    private static final String[] titles = new String[]{LocalizedStrings.instance.getString(89), LocalizedStrings.instance.getString(90),
        LocalizedStrings.instance.getString(91)};

    private static final String[] bodies = new String[]{LocalizedStrings.instance.getString(92),
        LocalizedStrings.instance.getString(93),
        LocalizedStrings.instance.getString(94)
    };

    public HelpMenu() {

        super(LocalizedStrings.instance.getString(37), List.IMPLICIT);

        this.append(LocalizedStrings.instance.getString(89), null);
        this.append(LocalizedStrings.instance.getString(90), null);
        this.append(LocalizedStrings.instance.getString(91), null);

        this.addCommand(backCommand);
        this.setCommandListener(this);

        IMLoader.showScreen(this);
    }

    class HelpDetailForm extends Form implements CommandListener {

        public HelpDetailForm(String title, String body) {

            super(title);

            this.append(body);

            this.addCommand(backCommand);

            this.setCommandListener(this);

            IMLoader.showScreen(this);
        }

        public void commandAction(Command cmd, Displayable disp) {

            if (cmd == backCommand) {
                IMLoader.showScreen(HelpMenu.this);
            }
        }
    }

    public void commandAction(Command cmd, Displayable disp) {

        if (cmd == backCommand) {
            IMLoader.showScreen(IMLoader.getStorage());
        } else if (cmd == List.SELECT_COMMAND) {
            int item = this.getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected, and that value must not index
            // the arrays.
            if (item < 0) {
                return;
            }
            new HelpDetailForm(titles[item], bodies[item]);
        }
    }
}
