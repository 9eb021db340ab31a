package unnamed;

import core.IMLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Settings screen shown as a list of sections; each entry opens a shared form holding that
 * section's controls. Settings live in public statics so other classes read them without a
 * reference to the menu.
 */
public class SettingsMenu extends List
    implements CommandListener
{

    public static int updateInterval = 0;
    private int frequencyIndex;
    private Command okCommand;
    private Command backCommand;
    private static SettingsMenu instance;
    private Form menuForm;
    private Displayable previous;
    private TextField pollField;
    private ChoiceGroup enableGroup;
    private ChoiceGroup timeGroup;
    private ChoiceGroup protocolGroup;
    private ChoiceGroup themeGroup;
    private ChoiceGroup retryGroup;
    private ChoiceGroup logGroup;
    private ChoiceGroup secureGroup;
    private ChoiceGroup updateGroup;
    private TextField intervalField;
    /**
     * Derived from the poll rate in minutes: the default 120000 matches the stored default of 2
     * minutes, and e.g. a rate of 5 gives 300000.
     */
    public static int timeoutMs = 120000;
    public static boolean alertsEnabled = false;
    public static boolean tcpMode = false;
    public static boolean settingsStored = false;
    public static boolean autoConnect = true;
    public static int themeIndex = 0;
    public static int retryIndex = 1;
    public static boolean logEnabled = true;
    public static int timeIndex = 0;
    public static boolean secureEnabled = true;

    private SettingsMenu(Displayable displayable)
    {
        // List type 3 is IMPLICIT, so selecting an entry fires SELECT_COMMAND, which commandAction
        // turns into showScreen.
        super(LocalizedStrings.instance.getString(52), 3);
        frequencyIndex = 0;
        okCommand = null;
        backCommand = null;
        menuForm = new Form("");
        previous = null;
        intervalField = null;
        previous = displayable;
        SettingsStore.initRecordStore();
        // Constraint 2 is NUMERIC and max size 2, so the user can type at most two digits;
        // commandAction still clamps to 1..10.
        pollField = new TextField(LocalizedStrings.instance.getString(53), "", 2, 2);
        enableGroup = new ChoiceGroup(LocalizedStrings.instance.getString(54), 2);
        enableGroup.append(LocalizedStrings.instance.getString(55), null);
        // Must run before the list entries and forms are used, because it may set settingsStored,
        // which decides whether the protocol choice is offered.
        initPlatform();
        protocolGroup = new ChoiceGroup(LocalizedStrings.instance.getString(61), 1);
        protocolGroup.append("HTTP", null);
        protocolGroup.append("TCP/IP", null);
        // Max size 3 allows values up to 999, but commandAction clamps the stored interval to
        // 0..300.
        intervalField = new TextField(LocalizedStrings.instance.getString(120), (new StringBuffer()).append(updateInterval).append("").toString(), 3, 2);
        themeGroup = new ChoiceGroup(LocalizedStrings.instance.getString(118), 1);
        themeGroup.append("Default", null);
        themeGroup.append("Forest", null);
        themeGroup.append("Sky", null);
        themeGroup.append("Midnight", null);
        retryGroup = new ChoiceGroup(LocalizedStrings.instance.getString(123), 1);
        retryGroup.append("none", null);
        retryGroup.append("1", null);
        retryGroup.append("2", null);
        retryGroup.append("3", null);
        // Index 1 matches the default retryIndex of 1 that loadSettings falls back to.
        retryGroup.setSelectedIndex(1, true);
        logGroup = new ChoiceGroup(LocalizedStrings.instance.getString(124), 1);
        logGroup.append(LocalizedStrings.instance.getString(10), null);
        logGroup.append(LocalizedStrings.instance.getString(109), null);
        logGroup.setSelectedIndex(0, true);
        secureGroup = new ChoiceGroup(LocalizedStrings.instance.getString(136), 2);
        secureGroup.append(LocalizedStrings.instance.getString(55), null);
        secureGroup.setSelectedIndex(0, true);
        timeGroup = new ChoiceGroup(LocalizedStrings.instance.getString(133), 1);
        timeGroup.append(LocalizedStrings.instance.getString(134), null);
        timeGroup.append(LocalizedStrings.instance.getString(135), null);
        timeGroup.setSelectedIndex(0, true);
        updateGroup = new ChoiceGroup(LocalizedStrings.instance.getString(137), 1);
        updateGroup.append(LocalizedStrings.instance.getString(138), null);
        updateGroup.append(LocalizedStrings.instance.getString(139), null);
        updateGroup.append(LocalizedStrings.instance.getString(140), null);
        // These four entries' texts are matched again in showScreen; the string ids 125, 130, 126
        // and 119 must stay in sync with the checks there.
        append(LocalizedStrings.instance.getString(125), null);
        append(LocalizedStrings.instance.getString(130), null);
        append(LocalizedStrings.instance.getString(126), null);
        append(LocalizedStrings.instance.getString(119), null);
        setCommandListener(this);
        okCommand = new Command(LocalizedStrings.instance.getString(47), 4, 1);
        backCommand = new Command(LocalizedStrings.instance.getString(17), 2, 2);
        addCommand(okCommand);
        addCommand(backCommand);
    }

    /**
     * Rebuilds the shared form for the section whose label is s. Unknown labels leave the form
     * empty but still show it with OK and Back.
     */
    private void showScreen(String s)
    {
        // Empties the form first, since one form is reused for every section and controls from the
        // previous section would otherwise remain.
        do
        {
            if(menuForm.size() <= 0)
                break;
            menuForm.delete(0);
        } while(true);
        if(s.equals(LocalizedStrings.instance.getString(125)))
        {
            menuForm.append(pollField);
            // The protocol choice is offered only once settingsStored is set; otherwise an
            // explanatory text takes its place.
            if(settingsStored)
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
            menuForm.append(enableGroup);
            menuForm.append(timeGroup);
            menuForm.append(themeGroup);
        } else
        if(s.equals(LocalizedStrings.instance.getString(126)))
        {
            menuForm.append(LocalizedStrings.instance.getString(129));
            menuForm.append(logGroup);
            // The secure option is only offered when clientType is 2, matching loadSettings, which
            // also treats clientType 2 differently for logging.
            if(IMLoader.getInstance().uiMode == 2)
                menuForm.append(secureGroup);
            if(IMLoader.hasMediaApi())
                menuForm.append(retryGroup);
        } else
        if(s.equals(LocalizedStrings.instance.getString(119)))
            menuForm.append(intervalField);
        menuForm.addCommand(backCommand);
        menuForm.addCommand(okCommand);
        // Back returns to the section list; OK is forwarded to the menu so all sections are saved
        // together by one commandAction call.
        menuForm.setCommandListener(new CommandListener(){

            public void commandAction(Command command, Displayable displayable)
            {
                if(command == getBackCommand(SettingsMenu.this))
                    IMLoader.showScreen(current());
                else
                if(command == getOkCommand(SettingsMenu.this))
                    current().commandAction(command, displayable);
            }
	}
);
        IMLoader.showScreen(menuForm);
        // Shows the hint for the first section only once: flag 10 is set before the alert so later
        // visits skip it.
        if(s.equals(LocalizedStrings.instance.getString(125)) && SettingsStore.readSettingInt(10) == 0)
        {
            SettingsStore.writeSettingInt(1, 10);
            if(!Options.hintsDisabled)
                IMLoader.tryShowAlert("", LocalizedStrings.instance.getString(141), null, AlertType.INFO, -2, menuForm);
        }
    }

    /**
     * Calls markSettingsSaved unless the platform name starts with one of the listed device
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

				    markSettingsSaved();
				}
			} catch (Exception e) {
	             System.out.println ("exc here! ");
	               markSettingsSaved() ;

			}

    }

    /**
     * OK validates and saves every section at once, whichever section was open; Back leaves the
     * menu; SELECT opens the chosen section.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            boolean flag = true;
            String s = LocalizedStrings.instance.getString(56);
            int i;
            try
            {
                // Poll rate in minutes, clamped to 1..10; empty or non-numeric input becomes 1.
                // E.g. 25 becomes 10 and adds a note to the alert.
                i = Integer.parseInt(pollField.getString());
                if(i < 1)
                    i = 1;
                else
                if(i > 10)
                {
                    s = (new StringBuffer()).append(s).append(" Polling rate is set to 10 min.").toString();
                    i = 10;
                }
            }
            catch(NumberFormatException numberformatexception)
            {
                i = 1;
            }
            // Writes the clamped value back so the field shows what was actually saved.
            pollField.setString((new StringBuffer()).append("").append(i).toString());
            // Compared before saving, so a refresh happens only when the alerts option really
            // changed.
            boolean flag1 = alertsEnabled != enableGroup.isSelected(0);
            // Appends a note when the chosen protocol differs from the one currently stored in
            // tcpMode.
            if(protocolGroup.getSelectedIndex() == 1 && !tcpMode)
                s = (new StringBuffer()).append(s).append(LocalizedStrings.instance.getString(58)).append(LocalizedStrings.instance.getString(57)).toString();
            else
            if(protocolGroup.getSelectedIndex() == 0 && tcpMode)
                s = (new StringBuffer()).append(s).append(LocalizedStrings.instance.getString(58)).toString();
            int j;
            try
            {
                // Update interval, clamped to 0..300; non-numeric input becomes 0.
                j = Integer.parseInt(intervalField.getString());
            }
            catch(NumberFormatException numberformatexception)
            {
                j = 0;
            }
            if(j < 0)
                j = 0;
            if(j > 300)
                j = 300;
            updateInterval = j;
            IMLoader.tryShowAlert("", s, null, AlertType.INFO, IMLoader.alertTimeout, previous);
            themeIndex = themeGroup.getSelectedIndex();
            retryIndex = retryGroup.getSelectedIndex();
            logEnabled = logGroup.getSelectedIndex() == 0;
            timeIndex = timeGroup.getSelectedIndex();
            boolean aflag[] = new boolean[1];
            // The secure group has one checkbox, so the count of selected flags is 0 or 1.
            secureEnabled = secureGroup.getSelectedFlags(aflag) > 0;
            // protocolGroup.isSelected(1) means TCP/IP; saveSettings then stores a poll rate of 1
            // instead of i.
            saveSettings(i, enableGroup.isSelected(0), protocolGroup.isSelected(1), themeIndex, updateInterval, retryIndex, logGroup.getSelectedIndex(), timeIndex, secureEnabled);
            // The server receives the poll rate in seconds, e.g. 3 minutes gives pltime(180).
            IMLoader.getConnection().sendCommand((new StringBuffer()).append("Mode pltime(").append(i * 60).append(")").toString());
            if(flag1)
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
     * Creates the single instance on first use, then always points Back at the given screen and
     * reloads the stored values into the controls.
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
     * Reloads through instance, so it needs getInstance to have run at least once.
     */
    public void showParent(Displayable displayable)
    {
        instance.loadSettings();
        IMLoader.showScreen(getInstance(displayable));
    }

    /**
     * Fills statics and controls from record store "ImMIDPSettings". Defaults are set first;
     * reading stops at the first failure, such as a missing store or record, so fields read before
     * it keep stored values and later ones keep defaults.
     */
    private void loadSettings()
    {
        // Default poll rate of 2 minutes; j is the log choice index, 0 meaning logging on.
        int i = 2;
        alertsEnabled = false;
        tcpMode = false;
        int j;
        if(IMLoader.getInstance().uiMode == 2)
        {
            j = 1;
            logEnabled = false;
        } else
        {
            j = 0;
            logEnabled = true;
        }
        retryIndex = 1;
        timeIndex = 0;
        secureEnabled = true;
        frequencyIndex = 0;
        Object obj = null;
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("ImMIDPSettings", false);
            Object obj1 = recordstore.getRecord(1);
            java.io.ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            i = datainputstream.readInt();
            obj1 = recordstore.getRecord(2);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            alertsEnabled = datainputstream.readInt() != 0;
            obj1 = recordstore.getRecord(7);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            tcpMode = datainputstream.readInt() != 0;
            if(tcpMode)
                protocolGroup.setSelectedIndex(1, true);
            obj1 = recordstore.getRecord(8);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            // Kept in its own try so a bad record 8 does not stop the records read after it.
            try
            {
                settingsStored = datainputstream.readInt() != 0;
            }
            catch(Exception exception)
            {
                settingsStored = false;
            }
            obj1 = recordstore.getRecord(5);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            frequencyIndex = datainputstream.readInt();
            obj1 = recordstore.getRecord(9);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            themeIndex = datainputstream.readInt();
            obj1 = recordstore.getRecord(11);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            updateInterval = datainputstream.readInt();
            obj1 = recordstore.getRecord(12);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            retryIndex = datainputstream.readInt();
            obj1 = recordstore.getRecord(13);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            j = datainputstream.readInt();
            if(j == 0)
                logEnabled = true;
            else
                logEnabled = false;
            obj1 = recordstore.getRecord(14);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            timeIndex = datainputstream.readInt();
            // Normalises any nonzero stored value to 1, the only other index in the time group.
            if(timeIndex == 0)
                timeIndex = 0;
            else
                timeIndex = 1;
            obj1 = recordstore.getRecord(15);
            bytearrayinputstream = new ByteArrayInputStream(((byte[]) (obj1)));
            datainputstream = new DataInputStream(bytearrayinputstream);
            secureEnabled = datainputstream.readInt() != 0;
            recordstore.closeRecordStore();
        }
        catch(Exception exception1)
        {
            // Resets retryIndex in case a bad value was read before the failure.
            retryIndex = 1;
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception2) { }
        }
        pollField.setString((new StringBuffer()).append("").append(i).toString());
        // Poll minutes to milliseconds, e.g. 2 gives 120000.
        timeoutMs = i * 60000;
        enableGroup.setSelectedIndex(0, alertsEnabled);
        // Stored indexes are used unchecked; a value outside a group's range makes
        // setSelectedIndex throw.
        themeGroup.setSelectedIndex(themeIndex, true);
        intervalField.setString((new StringBuffer()).append("").append(updateInterval).toString());
        retryGroup.setSelectedIndex(retryIndex, true);
        logGroup.setSelectedIndex(j, true);
        timeGroup.setSelectedIndex(timeIndex, true);
        secureGroup.setSelectedIndex(0, secureEnabled);
        updateGroup.setSelectedIndex(frequencyIndex, true);
    }

    /**
     * Writes each value as one int in its own record: 1 poll rate, 2 alerts, 7 TCP mode, 11 update
     * interval, 5 frequency, 9 theme, 12 retry, 13 log index, 14 time, 15 secure. loadSettings
     * reads the same numbers.
     */
    private void saveSettings(int i, boolean flag, boolean flag1, int j, int k, int l, int i1, int j1, boolean flag2)
    {
        Object obj = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("ImMIDPSettings", true);
            // In TCP mode a poll rate of 1 is stored, while timeoutMs below still uses i.
            if(!flag1)
                dataoutputstream.writeInt(i);
            else
                dataoutputstream.writeInt(1);
            recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(flag ? 1 : 0);
            recordstore.setRecord(2, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(flag1 ? 1 : 0);
            recordstore.setRecord(7, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(k);
            int k1 = bytearrayoutputstream.size();
            recordstore.setRecord(11, bytearrayoutputstream.toByteArray(), 0, k1);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(updateGroup.getSelectedIndex());
            recordstore.setRecord(5, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(j);
            recordstore.setRecord(9, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(l);
            recordstore.setRecord(12, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(i1);
            recordstore.setRecord(13, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(j1);
            recordstore.setRecord(14, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            bytearrayoutputstream = new ByteArrayOutputStream();
            dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(flag2 ? 1 : 0);
            recordstore.setRecord(15, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            recordstore.closeRecordStore();
            // Statics are updated only after every record was written; any failure skips them, is
            // shown, and the restart below still runs.
            timeoutMs = i * 60000;
            alertsEnabled = flag;
        }
        catch(Exception exception)
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
            IMLoader.showAlert(LocalizedStrings.instance.getString(0), exception.toString(), null, AlertType.ERROR, IMLoader.alertTimeout, previous);
        }
        AppController.getInstance().restart();
    }

    /**
     * Writes 1 to record 8, which loadSettings reads into settingsStored.
     */
    public static void markSettingsSaved()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            dataoutputstream.writeInt(1);
            RecordStore recordstore = RecordStore.openRecordStore("ImMIDPSettings", true);
            recordstore.setRecord(8, bytearrayoutputstream.toByteArray(), 0, (bytearrayoutputstream.toByteArray()).length);
            recordstore.closeRecordStore();
            settingsStored = true;
        }
        catch(Exception exception) { }
    }

    public static Command getBackCommand(SettingsMenu menu)
    {
        return menu.backCommand;
    }

    public static Command getOkCommand(SettingsMenu menu)
    {
        return menu.okCommand;
    }
}
