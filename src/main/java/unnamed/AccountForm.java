/*
 * Edits the login and password for one account type. The constructor builds the fields, lays them
 * out for that type and fills them from SettingsStore, and OK writes them back before the screen
 * passed in is shown again. For two of the types an encoding choice is added, and its selected
 * index is saved with the account. When the login changes on a type that is connected, a notice is
 * shown before that screen returns.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class AccountForm extends Form implements CommandListener 
{
    
    private Command okCommand;
    private Command cancelCommand;
    private TextField loginField;
    private TextField passwordField;
    private ChoiceGroup encodingChoice;
    
    /**
     * Screen shown again when the form is left by either command.
     */
    private Displayable returnScreen = null;
    
    /**
     * Compared against Options character values to choose field constraints, the encoding choice
     * and the login rule.
     */
    private char accountType;
    /**
     * Login as loaded, compared with the field text on OK; null when the store held none.
     */
    private String originalLogin = "";
    
    public AccountForm(Displayable returnScreen,char accountType)
    {
        // The title is a localized pattern filled in with the account type's name.
        super(LocalizedStrings.instance.getFormattedString(
                46, Options.getName(accountType)));
         
        this.accountType = accountType;
        this.returnScreen = returnScreen;
       
        // buildItems must run first, since it creates the commands and items used by layoutItems,
        // addCommand and loadAccount; loadAccount comes after layoutItems so the encoding choice
        // already holds its entries when an index is selected.
        buildItems();
        layoutItems();
        
        this.addCommand(okCommand);
		this.addCommand(cancelCommand);
        this.setCommandListener(this);
        
        loadAccount();
    }
    
    public void commandAction(Command c, Displayable d)
    {
        if (c == okCommand)
        {
            // check that login changed and save
            String newLogin = loginField.getString();
            String login = originalLogin;
            // A null originalLogin means nothing was stored, so any non-empty login counts as
            // changed.
            if (login == null)
                login = "";
            
            // Saved before the check, so the new values are stored whichever screen follows.
            saveAccount();
            // A changed login on a connected account shows a notice, and the alert then moves on
            // to returnScreen; showAlert tries again until it is shown.
            if (!login.equals(newLogin) && IMLoader.getConnection().isConnected(accountType))
            {
                IMLoader.showAlert("", 
                    LocalizedStrings.instance.getString(51), 
                        null, 
                        AlertType.INFO, 
                        IMLoader.alertTimeout,
                        this.returnScreen);
            }
            else
                IMLoader.showScreen(returnScreen);
                
            return;
        }
        
        // Cancel, or any other command, returns without saving.
        IMLoader.showScreen(returnScreen);
    }
    
    private void saveAccount()
    {
        Hashtable account = new Hashtable();
        // Both values are trimmed, then every newline is cut out one at a time, e.g. "ab\ncd"
        // becomes "abcd".
        String t = loginField.getString().trim();
        String p = passwordField.getString().trim();
        
        /* Remove any \n's from the username and password */
        while (t.indexOf('\n') != -1)
            t = t.substring(0, t.indexOf('\n')) + t.substring(t.indexOf('\n') + 1);
            
        while (p.indexOf('\n') != -1)
            p = p.substring(0, p.indexOf('\n')) + p.substring(p.indexOf('\n') + 1);
            
        // For the Jabber type, a login with no '@' gets a fixed server domain appended; testing
        // the raw field gives the same result as testing t, because trimming and newline removal
        // never touch '@'.
        if (accountType == Options.JABBER.charValue() && 
                        loginField.getString().indexOf('@') == -1)
        {
            account.put("login", t.trim() + "@jabber.org");
        }
        else
        {
            account.put("login", t);
        }
        
        account.put("password", p); 
        
        int loginEncoding = -1;
        if (accountType == Options.ICQ.charValue() || 
                                accountType == Options.AIM.charValue())
        {
            // getSelectedIndex gives -1 when nothing is selected, which is stored as 0; the index
            // is kept as a decimal string, e.g. Latin-1 is saved as "2".
            loginEncoding = encodingChoice.getSelectedIndex();
            if (loginEncoding < 0) loginEncoding = 0;
            account.put("enc", loginEncoding + "");
        }
        SettingsStore.getInstance().saveSettings(accountType, account);
    }
    
    private void loadAccount()
    {
        // Missing login or password keys leave the matching field empty.
        Hashtable account = SettingsStore.getInstance().loadSettings(accountType);
        String login = (String)account.get("login");
        originalLogin = login;
		loginField.setString((null == login ? "" : login ));
        String password = (String)account.get("password");
        passwordField.setString((null == password ? "" : password ));
        
        if (accountType == Options.ICQ.charValue() || 
                accountType==Options.AIM.charValue())
        {
            int encoding = 0;
            try
            {
                // parseInt throws on a missing (null) or non-numeric value, so both fall back to
                // index 0, the first entry.
                encoding = Integer.parseInt((String)account.get("enc"));
                if (encoding < 0) encoding = 0;
            }
            catch (Exception e)
            {
                encoding = 0;
            }
            encodingChoice.setSelectedIndex(encoding, true);
        }
        
    }
    
    private void buildItems()
    {
        okCommand = new Command(
                LocalizedStrings.instance.getString(47), Command.OK, 1);
        cancelCommand = new Command(
                LocalizedStrings.instance.getString(64), Command.BACK, 2);
        loginField = new TextField(
                LocalizedStrings.instance.getString(48), 
                "", 128, TextField.EMAILADDR);
        passwordField = new TextField(
                LocalizedStrings.instance.getString(49), 
                "", 128, TextField.PASSWORD);
        encodingChoice = new ChoiceGroup(
                LocalizedStrings.instance.getString(50), 
                ChoiceGroup.EXCLUSIVE);
    }
    
    private void layoutItems()
    {
        // The ICQ type accepts only digits for the login, and the AIM type uses URL input; any
        // other type keeps the e-mail constraint set in buildItems.
        if (accountType == Options.ICQ.charValue())
        {
            loginField.setConstraints(TextField.NUMERIC);
        }
        else if (accountType == Options.AIM.charValue())
        {
            loginField.setConstraints(TextField.URL);
        }
        
        this.append(loginField);
        this.append(passwordField);
        
        if (accountType == Options.ICQ.charValue() || 
                                        accountType == Options.AIM.charValue())
        {
            // The append order fixes the stored index (0 GBK, 1 Big5, 2 Latin-1, 3 Cp1252), so
            // reordering changes how accounts saved earlier are loaded.
            encodingChoice.append("GBK", null);
            encodingChoice.append("Big5", null);
            encodingChoice.append("Latin-1", null);
            encodingChoice.append("Cp1252", null);
            this.append(encodingChoice);
        }
        
    }
}
