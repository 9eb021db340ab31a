/*
 * Presents the settings as an implicit list of four sections. Choosing one fills a single shared
 * form with that section's controls, and OK on either screen runs the list's commandAction. That
 * handler clamps the entered values and stores each as a four-byte int in its own record of the
 * ImMIDPSettings record store through saveSettings. It also updates the public static fields that
 * other classes read (the connection's keep-alive check uses pollIntervalMs), tells the server the
 * new poll time and restarts the application controller. The menu is a singleton from getInstance,
 * which reloads every control from the store on each call, so unsaved edits are dropped when it is
 * reopened.
 */
package unnamed;

import core.IMLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class SettingsMenu extends List
    implements CommandListener
{

    /**
     * History size, kept between 0 and 300 by commandAction and stored in record 11.
     */
    public static int maxRecords = 0;
    /**
     * Language choice read from record 5; it must be 0, 1 or 2 because the language group has
     * three entries.
     */
    private int languageIndex;
    private Command okCommand;
    private Command backCommand;
    /**
     * Singleton created by getInstance; current() returns it to the form's command listener.
     */
    private static SettingsMenu instance;
    /**
     * One form reused for all four sections; showScreen empties and refills it.
     */
    private Form menuForm;
    /**
     * Screen shown on back and after saving; getInstance replaces it on every call.
     */
    private Displayable previous;
    private TextField pollField;
    private ChoiceGroup onlineOnlyGroup;
    private ChoiceGroup sortGroup;
    private ChoiceGroup protocolGroup;
    private ChoiceGroup themeGroup;
    private ChoiceGroup soundGroup;
    private ChoiceGroup alertGroup;
    private ChoiceGroup vibrationGroup;
    private ChoiceGroup languageGroup;
    private TextField maxRecordsField;
    /**
     * Poll rate in milliseconds, the stored minutes times 60000; the default 120000 equals the
     * default rate of 2 minutes.
     */
    public static int pollIntervalMs = 120000;
    public static boolean onlineOnly = false;
    /**
     * TCP choice as last loaded from record 7; commandAction compares the protocol choice against
     * it to word the confirmation.
     */
    public static boolean tcpMode = false;
    /**
     * Decides whether showScreen offers the protocol choice; set by markSocketSupported and
     * reloaded from record 8.
     */
    public static boolean socketSupported = false;
    public static boolean autoConnect = true;
    /**
     * Index into the four theme entries, 0 to 3.
     */
    public static int themeIndex = 0;
    /**
     * Index into the sound choices, from 0 for none up to 3.
     */
    public static int soundIndex = 1;
    public static boolean showAlerts = true;
    /**
     * Either 0 or 1, the two entries of the sort group.
     */
    public static int sortOrder = 0;
    public static boolean vibrationEnabled = true;

    /**
     * Builds every control and the four list entries but fills in no stored values. getInstance
     * calls loadSettings right after construction to do that.
     */
    private SettingsMenu(Displayable displayable)
    {
        // An IMPLICIT list, so selecting an entry fires SELECT_COMMAND, which commandAction turns
        // into showScreen.
        super(LocalizedStrings.instance.getString(52), List.IMPLICIT);
        languageIndex = 0;
        okCommand = null;
        backCommand = null;
        menuForm = new Form("");
        maxRecordsField = null;
        previous = displayable;
        SettingsStore.initRecordStore();
        // NUMERIC with max size 2, so the user can type at most two digits; commandAction still
        // clamps to 1..10.
        pollField = new TextField(LocalizedStrings.instance.getString(53), "", 2, TextField.NUMERIC);
        onlineOnlyGroup = new ChoiceGroup(LocalizedStrings.instance.getString(54), Choice.MULTIPLE);
        onlineOnlyGroup.append(LocalizedStrings.instance.getString(55), null);
        // Must run before the list entries and forms are used, because it may set socketSupported,
        // which decides whether the protocol choice is offered.
        initPlatform();
        // Index 0 is HTTP and index 1 is TCP/IP; commandAction and loadSettings rely on this
        // order.
        protocolGroup = new ChoiceGroup(LocalizedStrings.instance.getString(61), Choice.EXCLUSIVE);
        protocolGroup.append("HTTP", null);
        protocolGroup.append("TCP/IP", null);
        // Max size 3 allows values up to 999, but commandAction clamps the stored history size to
        // 0..300.
        maxRecordsField = new TextField(LocalizedStrings.instance.getString(120), maxRecords + "", 3, TextField.NUMERIC);
        // There are four entries, so a themeIndex outside 0..3 makes setSelectedIndex in
        // loadSettings throw IndexOutOfBoundsException.
        themeGroup = new ChoiceGroup(LocalizedStrings.instance.getString(118), Choice.EXCLUSIVE);
        themeGroup.append("Default", null);
        themeGroup.append("Forest", null);
        themeGroup.append("Sky", null);
        themeGroup.append("Midnight", null);
        soundGroup = new ChoiceGroup(LocalizedStrings.instance.getString(123), Choice.EXCLUSIVE);
        soundGroup.append("none", null);
        soundGroup.append("1", null);
        soundGroup.append("2", null);
        soundGroup.append("3", null);
        // Index 1 matches the default soundIndex of 1 that loadSettings falls back to.
        soundGroup.setSelectedIndex(1, true);
        // Index 0 means alerts are shown and index 1 means they are off, matching the
        // index-equals-0 test in commandAction.
        alertGroup = new ChoiceGroup(LocalizedStrings.instance.getString(124), Choice.EXCLUSIVE);
        alertGroup.append(LocalizedStrings.instance.getString(10), null);
        alertGroup.append(LocalizedStrings.instance.getString(109), null);
        alertGroup.setSelectedIndex(0, true);
        vibrationGroup = new ChoiceGroup(LocalizedStrings.instance.getString(136), Choice.MULTIPLE);
        vibrationGroup.append(LocalizedStrings.instance.getString(55), null);
        vibrationGroup.setSelectedIndex(0, true);
        sortGroup = new ChoiceGroup(LocalizedStrings.instance.getString(133), Choice.EXCLUSIVE);
        sortGroup.append(LocalizedStrings.instance.getString(134), null);
        sortGroup.append(LocalizedStrings.instance.getString(135), null);
        sortGroup.setSelectedIndex(0, true);
        languageGroup = new ChoiceGroup(LocalizedStrings.instance.getString(137), Choice.EXCLUSIVE);
        languageGroup.append(LocalizedStrings.instance.getString(138), null);
        languageGroup.append(LocalizedStrings.instance.getString(139), null);
        languageGroup.append(LocalizedStrings.instance.getString(140), null);
        // showScreen matches these labels by text, so a label changed here must be changed there
        // as well.
        append(LocalizedStrings.instance.getString(125), null);
        append(LocalizedStrings.instance.getString(130), null);
        append(LocalizedStrings.instance.getString(126), null);
        append(LocalizedStrings.instance.getString(119), null);
        setCommandListener(this);
        // The same two commands are added to the form in showScreen, so one handler serves both
        // screens.
        okCommand = new Command(LocalizedStrings.instance.getString(47), Command.OK, 1);
        backCommand = new Command(LocalizedStrings.instance.getString(17), Command.BACK, 2);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    /**
     * Fills the shared form for the section whose label is s and shows it. An item can belong to
     * only one form at a time and cannot be appended twice, so the loop removes every item before
     * any is appended again. Adding commands that are already present has no effect.
     */
    private void showScreen(String s)
    {
        do
        {
            if(menuForm.size() <= 0)
                break;
            menuForm.delete(0);
        } while(true);
        if(s.equals(LocalizedStrings.instance.getString(125)))
        {
            menuForm.append(pollField);
            // The protocol choice is offered only once socketSupported is set; otherwise an
            // explanatory text takes its place.
            if(socketSupported)
            {
                menuForm.append(LocalizedStrings.instance.getString(59));
                menuForm.append(protocolGroup);
            } else
            {
                menuForm.append(LocalizedStrings.instance.getString(60));
            }
        } else
        if(s.equals(LocalizedStrings.instance.getString(130)))
        {
            menuForm.append(onlineOnlyGroup);
            menuForm.append(sortGroup);
            menuForm.append(themeGroup);
        } else
        if(s.equals(LocalizedStrings.instance.getString(126)))
        {
            menuForm.append(LocalizedStrings.instance.getString(129));
            menuForm.append(alertGroup);
            // The vibration option is only offered when uiMode is 2, matching loadSettings, which
            // also treats uiMode 2 differently for alerts.
            if(IMLoader.getInstance().uiMode == 2)
                menuForm.append(vibrationGroup);
            // The sound choice appears only when the device offers the media API.
            if(IMLoader.hasMediaApi())
                menuForm.append(soundGroup);
        } else
        if(s.equals(LocalizedStrings.instance.getString(119)))
            menuForm.append(maxRecordsField);
        menuForm.addCommand(backCommand);
        menuForm.addCommand(okCommand);
        // The listener is set anew on each call. Back returns to the list, and OK is forwarded to
        // the list's own handler, whose OK branch does not use the displayable.
        menuForm.setCommandListener(new CommandListener(){

            public void commandAction(Command command, Displayable displayable)
            {
                if(command == backCommand)
                    IMLoader.showScreen(current());
                else
                if(command == okCommand)
                    current().commandAction(command, displayable);
            }
	}
);
        IMLoader.showScreen(menuForm);
        // The check on setting 10 followed by the write limits the hint to openings of the
        // connection section while that setting still reads 0. The setting is written even when
        // hints are disabled.
        if(s.equals(LocalizedStrings.instance.getString(125)) && SettingsStore.readSettingInt(10) == 0)
        {
            SettingsStore.writeSettingInt(1, 10);
            if(!Options.hintsDisabled)
                IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(141), null, AlertType.INFO, Alert.FOREVER, menuForm);
        }
    }

    /**
     * Calls markSocketSupported unless the platform name starts with one of the listed device
     * prefixes. If the property lookup throws, for example on a null platform string, it is marked
     * as well.
     */
    private void initPlatform()
    {

            try {
				if((!System.getProperty("microedition.platform").startsWith("Nokia3650"))
				&& (!System.getProperty("microedition.platform").startsWith("Nokia7650"))
				&& (!System.getProperty("microedition.platform").startsWith("Nokia7210"))
				&& (!System.getProperty("microedition.platform").startsWith("Nokia7250"))
				&& (!System.getProperty("microedition.platform").startsWith("NokiaN-Gage")))
				{

				    // loadSettings later reads record 8, so the record written here keeps the flag
				    // set after the next load.
				    markSocketSupported();
				}
			} catch (Exception e) {
	             System.out.println ("exc here! ");
	               markSocketSupported() ;

			}

    }

    /**
     * OK saves all sections at once, whichever section the form showed. Back returns to the
     * previous screen, and selecting a list entry opens its section.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            String message = LocalizedStrings.instance.getString(56);
            int pollRate;
            try
            {
                // Examples: 0 becomes 1, 25 becomes 10 with a note added to the message, and empty
                // or non-numeric text becomes 1.
                pollRate = Integer.parseInt(pollField.getString());
                if(pollRate < 1)
                    pollRate = 1;
                else
                if(pollRate > 10)
                {
                    message = message + " Polling rate is set to 10 min.";
                    pollRate = 10;
                }
            }
            catch(NumberFormatException numberformatexception)
            {
                pollRate = 1;
            }
            // Writes the clamped value back so the field shows what was applied.
            pollField.setString("" + pollRate);
            // Compared before saving, so a refresh happens only when the online-only option really
            // changed.
            boolean onlineOnlyChanged = onlineOnly != onlineOnlyGroup.isSelected(0);
            // Switching from HTTP to TCP/IP adds strings 58 and 57 to the confirmation, and
            // switching back adds 58 only; keeping the same protocol adds nothing.
            if(protocolGroup.getSelectedIndex() == 1 && !tcpMode)
                message = message + LocalizedStrings.instance.getString(58) + LocalizedStrings.instance.getString(57);
            else
            if(protocolGroup.getSelectedIndex() == 0 && tcpMode)
                message = message + LocalizedStrings.instance.getString(58);
            int records;
            try
            {
                // History size, clamped to 0..300; non-numeric input becomes 0.
                records = Integer.parseInt(maxRecordsField.getString());
            }
            catch(NumberFormatException numberformatexception)
            {
                records = 0;
            }
            // Example: 450 is stored as 300 and -5 as 0.
            if(records < 0)
                records = 0;
            if(records > 300)
                records = 300;
            maxRecords = records;
            // The confirmation is shown before saving; saveSettings may follow it with an error
            // alert.
            IMLoader.tryShowAlert("", message, null, AlertType.INFO, IMLoader.alertTimeout, previous);
            // These statics change even if the record writes below fail.
            themeIndex = themeGroup.getSelectedIndex();
            soundIndex = soundGroup.getSelectedIndex();
            showAlerts = alertGroup.getSelectedIndex() == 0;
            sortOrder = sortGroup.getSelectedIndex();
            boolean selected[] = new boolean[1];
            // The vibration group has one checkbox, so the count of selected flags is 0 or 1.
            vibrationEnabled = vibrationGroup.getSelectedFlags(selected) > 0;
            // protocolGroup.isSelected(1) means TCP/IP; saveSettings then stores a poll rate of 1
            // instead of pollRate.
            saveSettings(pollRate, onlineOnlyGroup.isSelected(0), protocolGroup.isSelected(1), themeIndex, maxRecords, soundIndex, alertGroup.getSelectedIndex(), sortOrder, vibrationEnabled);
            // The server gets the clamped rate in seconds, for example Mode pltime(180) for 3
            // minutes, even in TCP mode, where record 1 gets 1.
            IMLoader.getConnection().sendCommand("Mode pltime(" + pollRate * 60 + ")");
            // saveSettings has already updated onlineOnly, so the roster reloads with the new
            // value.
            if(onlineOnlyChanged)
                IMLoader.getRosterScreen().reload();
        } else
        if(command == backCommand)
            IMLoader.showScreen(previous);
        else
        if(command == List.SELECT_COMMAND)
            showScreen(getString(getSelectedIndex()));
    }

    public static SettingsMenu current()
    {
        return instance;
    }

    /**
     * Returns the singleton, creating it on first use. Each call rebinds previous to the given
     * screen and reloads all controls from the store, which discards edits not yet saved.
     */
    public static SettingsMenu getInstance(Displayable displayable)
    {
        if(null == instance)
            try
            {
                instance = new SettingsMenu(displayable);
            }catch(Exception e) { System.out.println("exc1"); }
           try
           {
        instance.previous = displayable;
       }catch(Exception e) { System.out.println("exc2-here"); }
        instance.loadSettings();
        return instance;
    }

    /**
     * Shows the singleton with the given screen as its return target.
     */
    public void showParent(Displayable displayable)
    {
        instance.loadSettings();
        IMLoader.showScreen(getInstance(displayable));
    }

    /**
     * Resets values to defaults, then reads records 1, 2, 7, 8, 5, 9, 11, 12, 13, 14 and 15 in
     * that order. If the store or a record is missing, reading stops there: values already read
     * stay, and the rest keep their defaults. themeIndex and maxRecords are not reset, so they
     * keep their current static values when their records are missing. Finally everything is
     * copied into the controls.
     */
    private void loadSettings()
    {
        // Default poll rate of 2 minutes; an alertChoice of 0 means alerts on.
        int pollRate = 2;
        onlineOnly = false;
        tcpMode = false;
        int alertChoice;
        // With uiMode 2 the default is alerts off, which is selection index 1.
        if(IMLoader.getInstance().uiMode == 2)
        {
            alertChoice = 1;
            showAlerts = false;
        } else
        {
            alertChoice = 0;
            showAlerts = true;
        }
        soundIndex = 1;
        sortOrder = 0;
        vibrationEnabled = true;
        languageIndex = 0;
        RecordStore recordstore = null;
        try
        {
            // Opened without the create flag, so on first run it throws and every default stays.
            recordstore = RecordStore.openRecordStore("ImMIDPSettings", false);
            byte[] record = recordstore.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            pollRate = datainputstream.readInt();
            record = recordstore.getRecord(2);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            onlineOnly = datainputstream.readInt() != 0;
            record = recordstore.getRecord(7);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            tcpMode = datainputstream.readInt() != 0;
            // Only TCP is selected here; otherwise the protocol group keeps its current selection.
            if(tcpMode)
                protocolGroup.setSelectedIndex(1, true);
            record = recordstore.getRecord(8);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            // A record 8 too short for an int counts as unsupported instead of aborting the rest
            // of the load.
            try
            {
                socketSupported = datainputstream.readInt() != 0;
            }
            catch(Exception exception)
            {
                socketSupported = false;
            }
            record = recordstore.getRecord(5);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            languageIndex = datainputstream.readInt();
            record = recordstore.getRecord(9);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            themeIndex = datainputstream.readInt();
            record = recordstore.getRecord(11);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            maxRecords = datainputstream.readInt();
            record = recordstore.getRecord(12);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            soundIndex = datainputstream.readInt();
            record = recordstore.getRecord(13);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            // Any value other than 0 turns alerts off. The same value selects the alert group
            // entry below, so it must be 0 or 1.
            alertChoice = datainputstream.readInt();
            if(alertChoice == 0)
                showAlerts = true;
            else
                showAlerts = false;
            record = recordstore.getRecord(14);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            sortOrder = datainputstream.readInt();
            // Normalises any nonzero stored value to 1, the only other index in the sort group.
            if(sortOrder == 0)
                sortOrder = 0;
            else
                sortOrder = 1;
            record = recordstore.getRecord(15);
            bytearrayinputstream = new ByteArrayInputStream(record);
            datainputstream = new DataInputStream(bytearrayinputstream);
            vibrationEnabled = datainputstream.readInt() != 0;
            recordstore.closeRecordStore();
        }
        catch(Exception exception1)
        {
            // Resets soundIndex in case a bad value was read before the failure.
            soundIndex = 1;
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2) { }
        }
        // Example: a stored rate of 5 gives a pollIntervalMs of 300000, and the defaults give
        // 120000.
        pollField.setString("" + pollRate);
        pollIntervalMs = pollRate * 60000;
        onlineOnlyGroup.setSelectedIndex(0, onlineOnly);
        themeGroup.setSelectedIndex(themeIndex, true);
        maxRecordsField.setString("" + maxRecords);
        soundGroup.setSelectedIndex(soundIndex, true);
        alertGroup.setSelectedIndex(alertChoice, true);
        sortGroup.setSelectedIndex(sortOrder, true);
        // Only the single vibration checkbox is set or cleared.
        vibrationGroup.setSelectedIndex(0, vibrationEnabled);
        languageGroup.setSelectedIndex(languageIndex, true);
    }

    /**
     * Writes each value as one int in its own record: 1 poll rate, 2 online only, 7 TCP mode,
     * 11 history size, 5 language, 9 theme, 12 sound, 13 alert choice, 14 sort order, 15 vibration.
     * loadSettings reads the same numbers.
     */
    private void saveSettings(int pollRate, boolean hideOffline, boolean useTcp, int theme, int records, int sound, int alertChoice, int sort, boolean vibrate)
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        RecordStore recordstore = null;
        try
        {
            // setRecord only replaces existing records, so each numbered record must already
            // exist. A missing one throws, which ends the save at that record with the earlier
            // records already written.
            recordstore = RecordStore.openRecordStore("ImMIDPSettings", true);
            // In TCP mode a poll rate of 1 is stored, while pollIntervalMs below still uses pollRate.
            if(!useTcp)
                dataoutputstream.writeInt(pollRate);
            else
                dataoutputstream.writeInt(1);
            recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            // A fresh buffer for each record, so each record holds exactly the four bytes of one
            // int.
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(hideOffline ? 1 : 0);
            recordstore.setRecord(2, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(useTcp ? 1 : 0);
            recordstore.setRecord(7, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(records);
            recordstore.setRecord(11, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.size());
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // The language is taken from the group directly rather than from a parameter.
            dataoutputstream.writeInt(languageGroup.getSelectedIndex());
            recordstore.setRecord(5, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(theme);
            recordstore.setRecord(9, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(sound);
            recordstore.setRecord(12, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(alertChoice);
            recordstore.setRecord(13, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(sort);
            recordstore.setRecord(14, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(vibrate ? 1 : 0);
            recordstore.setRecord(15, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            recordstore.closeRecordStore();
            // Statics are updated only after every record was written; any failure skips them, is
            // shown, and the restart below still runs.
            pollIntervalMs = pollRate * 60000;
            onlineOnly = hideOffline;
        }
        catch(Exception exception)
        {
            // Closing here covers failures after the store was opened. When openRecordStore itself
            // failed, recordstore is null and the close throws inside the ignored try.
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
            // Shows the exception text as an error alert that returns to the previous screen.
            IMLoader.showAlert(LocalizedStrings.instance.getString(0), exception.toString(), null, AlertType.ERROR, IMLoader.alertTimeout, previous);
        }
        AppController.getInstance().restart();
    }

    /**
     * Writes 1 to record 8, which loadSettings reads into socketSupported.
     */
    public static void markSocketSupported()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeInt(1);
            RecordStore recordstore = RecordStore.openRecordStore("ImMIDPSettings", true);
            recordstore.setRecord(8, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            recordstore.closeRecordStore();
            // The flag turns true only after the record is written; any failure leaves it
            // unchanged and is ignored. Being static, the method can run from the constructor
            // before the singleton is assigned.
            socketSupported = true;
        }
        catch(Exception exception) { }
    }
}
