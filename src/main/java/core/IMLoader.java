/*
 * Runs as the application's MIDlet and serves as its service locator: the constructor records
 * itself as the single instance, probes the device, then builds the storage, connection, contact
 * registry, roster screen, history and chat objects that other classes reach through the static
 * getters. startApp and pauseApp toggle the shared paused flag. The first resume runs checkLicense
 * to pick the opening screen, and later ones re-show whatever screen was current. Alerts go
 * through tryShowAlert, and showAlert keeps retrying on a one-second timer until one can be shown.
 * exit runs the shutdown in destroyApp, clears the instance and ends the MIDlet.
 */
package core;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatManager;
import unnamed.ContactRegistry;
import unnamed.Connection2;
import unnamed.HistoryManager;
import unnamed.ImageCache;
import unnamed.LicenseForm;
import unnamed.LocalizedStrings;
import unnamed.RosterScreen;
import unnamed.SettingsMenu;
import unnamed.SettingsStore;
import unnamed.Storage;
import unnamed.AppController;

public class IMLoader extends MIDlet implements CommandListener
{
    // timeout value that leaves the alert's own timeout untouched
    public static int alertTimeout = -3;
    
    // MIDlet variables
    private static IMLoader instance =null;
    private final ChatManager chatManager;
    /**
     * Static so other code can read it; pauseApp sets it and resume reads it to decide whether the
     * client session needs waking.
     */
    public static transient boolean paused = false;
    private final Storage storage;
    private final Connection2 connection;
    private final ContactRegistry contacts;
    private final RosterScreen rosterScreen;
    private final HistoryManager historyManager;
    /**
     * Cleared after the first resume, so checkLicense runs once per MIDlet instance.
     */
    private boolean firstStart = true;
    
    private Command exitCommand;
    private boolean showExitMessage = true;
    
    /**
     * Shared by all alert calls and replaced on each one; both it and timer are created in the
     * constructor, so showAlert must not be called before an IMLoader exists.
     */
    private static Alert alert;
    private static Timer timer;
    
    /**
     * Starts at 1 and is raised to 2 by the constructor when the CustomItem class can be loaded.
     */
    public int uiMode = 1;
    /**
     * Stays null unless the platform property starts with the prefix checked in the constructor;
     * ItemList reads it to enable a device-specific soft key.
     */
    public String platform = null;
    
    public IMLoader()
    {
    	alert = new Alert("", "", null, AlertType.INFO);
        timer = new Timer();
        // Set before the members below are built, because their constructors may use the static
        // getters, which all read instance; ContactRegistry calls getConnection, so connection
        // must be assigned before contacts is created.
        instance = this;
        
        try
        {
            // check for extended UI support
            Class.forName("javax.microedition.lcdui.CustomItem");
            // Reached only when Class.forName finds the class; a missing class throws
            // ClassNotFoundException, which is caught below and leaves uiMode at 1.
            uiMode = 2;
        }
        catch (Exception err) { }
        
        String pl =  System.getProperty( "microedition.platform" );
        try
        {
            if (pl != null && pl.startsWith("SonyEricsson"))
                platform = "SE";
        }
        catch (Exception err) { }
        
        // Created before any screen, since screens such as AccountForm read their texts from
        // LocalizedStrings.instance.
        LocalizedStrings.instance = new LocalizedStrings();
        SettingsMenu.getInstance(null);
        
        storage = new Storage();
        connection = new Connection2();
        contacts = new ContactRegistry();
        rosterScreen = new RosterScreen();
        historyManager = HistoryManager.getInstance();
        storage.init();
        chatManager = ChatManager.getInstance();
        chatManager.registerListener();
    }
    
    public void startApp()
    {
        resume();
    }
    
    private void resume()
    {
        // Only a resume that follows pauseApp wakes the client; the first startApp finds paused
        // still false.
        if (paused)
            connection.getClient().wakeUp(); // just make sure the session is alive ...

        paused  = false;
        Display disp = Display.getDisplay(this);
        Displayable current = disp.getCurrent();
        
        if (firstStart)
        {
        	checkLicense();
            firstStart = false;
        }
        else
        {
            // Setting the display to its own current screen brings that screen back after a pause.
            showScreen(current);
        }
    }
    
    public void commandAction(Command c,Displayable d)
    {
        // Only the command held in exitCommand stores a setting and resumes; every other command
        // on a screen using this listener ends the MIDlet through exit(false), with no exit
        // message.
        if (c==this.exitCommand)
        {
            // -> resume current !!!
            SettingsStore.writeSettingInt(1, 6);
            resume();
        }
        else
        {
            // -> exit !!!
            exit(false);
        }
    }
    
    public void pauseApp()
    {
        paused = true;
    }
    
    /**
     * Records whether destroyApp should show the exit alert, then runs it; an unconditional call
     * skips all of the shutdown work.
     */
    public void quit(boolean unconditional, boolean exitMessage)
    {
    	this.showExitMessage = exitMessage;
    	this.destroyApp(unconditional);
    }
    
    public void destroyApp(boolean unconditional)
    {	
    	if (unconditional) return;
        
		if (showExitMessage)
            tryShowAlert(null, LocalizedStrings.instance.getString(88),
					null, AlertType.INFO, 100000, null);
		// The controller is reset and the connection closed before the client is checked for
		// pending work.
		AppController.getInstance().reset();
        connection.close();
    	// safely stop the connection to GATE
        // or wait for a timeout
        if (connection.getClient().isBusy())
    	{
    		// Waits on this object's monitor for up to 3 seconds; wakeUp calls notify on the same
    		// monitor and ends the wait early, and the client is stopped either way.
    		synchronized (this)
    		{
    			try
    			{
    				this.wait(3000);
    			} catch (Exception err) { }
    		}
    		connection.getClient().stop();
    	}
    }
    
    public void exit(boolean withMessage) 
    { 	
    	this.quit(false, withMessage);
    	// After this, every static getter below reads a null instance and fails until a new
    	// IMLoader is constructed.
    	instance = null;
        notifyDestroyed(); 
    }

    /**
     * Lets another thread cut short the shutdown wait in destroyApp.
     */
    public void wakeUp()
    {
        synchronized (this)
        {
            try
            {
                notify();
            } catch (Exception err) { }
        }
    }

    /**
     * Probes for the Mobile Media API by loading its Manager class, and returns false when the
     * class is absent.
     */
    public static boolean hasMediaApi()
    {
    	boolean hasMedia = false;
    	try
    	{
    		Class.forName("javax.microedition.media.Manager");
    		hasMedia = true;
    	}catch (Exception e) {}
    	return hasMedia;
    }
    
    // static accessors
    public static final IMLoader getInstance() { return instance; }
    /**
     * Each of these getters goes through instance, so they work only between construction and
     * exit.
     */
    public static final Display getDisplay() { return Display.getDisplay(IMLoader.getInstance()); } 
    public static final Connection2 getConnection() { return IMLoader.getInstance().connection; }
    public static final ContactRegistry getContacts() { return IMLoader.getInstance().contacts; }
    public static final HistoryManager getHistoryManager() { return IMLoader.getInstance().historyManager; }
    public final ChatManager getChatManager() { return IMLoader.getInstance().chatManager; }
    public static final RosterScreen getRosterScreen() { return IMLoader.getInstance().rosterScreen; }
    public static final Storage getStorage() { return IMLoader.getInstance().storage; }
    
    /**
     * Looks the key up in the application descriptor first; a missing or empty value falls back to
     * getDefaultProperty, which answers "Missed" for any key it does not list.
     */
    public String getProperty(String value)
    {
    	String info = getAppProperty(value);
    	if (null == info || "".equals(info))
    		info = getDefaultProperty(value);
    	return info;
    }
    
    private String getDefaultProperty(String value)
    {
    	if ("MIDlet-Info-URL".equals(value))	
    		return "http://www.vendor.example";
    	if ("GATE-URL".equals(value))	
    		return "http://gate1.service.example/gate";
    	if ("GATE-URL2".equals(value))	
    		return "http://gate2.service.example/gate";
    	if ("MIDlet-Name".equals(value))
    		return "IM+";
    	if ("MIDlet-Version".equals(value))
    		return "3.3";
    	if ("CP-Date".equals(value))
    		return "2003-2006";
    	if ("MIDlet-Vendor".equals(value))	
    		return "Acme Messaging";
    	return "Missed";
    }
    
    public void checkLicense()
    {
        // Images are preloaded before any start screen is chosen.
        ImageCache.preloadAll();
        long timestamp = SettingsStore.getTimestamp(); 
        // A zero timestamp means the record store is set up here, and the current time is used in
        // its place, so the difference below comes out near zero.
        if (0 == timestamp)
        {
            SettingsStore.initRecordStore();
            timestamp = System.currentTimeMillis();
        }
        // Elapsed milliseconds since the stored timestamp; the threshold is parsed as a long
        // because 2592000000 is larger than Integer.MAX_VALUE (2147483647) and cannot be an int
        // literal.
        long diff = System.currentTimeMillis() - timestamp;
        // 30 days in milliseconds
		if (diff < Long.parseLong("2592000000") && !SettingsStore.getInstance().getFlag())
		{
            // Inside the window with the flag unset, a new session is started with an empty
            // argument.
            showScreen(getStorage());
			connection.startSession("");
		}
		else
		{
            // A set flag always fails the first test, so it restores the session whatever the
            // elapsed time; only an unset flag past the threshold shows the license form.
            if (SettingsStore.getInstance().getFlag())
            {
                showScreen(getStorage());
                connection.restoreSession();
            }
            else
            {
                LicenseForm.show();
            }
		}
    }
    
    /**
     * Tries once at once; on failure it schedules a task that runs after 1 second and every second
     * after that, and cancels itself as soon as tryShowAlert succeeds. It returns true only when
     * the alert was shown straight away, so false means deferred, not dropped.
     */
    public static boolean showAlert(final String title, final String text, final Image image, final AlertType type, final int timeout, final Displayable next)
    {
        if (!tryShowAlert(title, text, image, type, timeout, next))
        {
            timer.schedule(new TimerTask()
            {
                // These fields hold the arguments for run, which is called on the timer thread.
                public String savedTitle = title;
                public String savedText = text;
                public Image savedImage = image;
                public AlertType savedType = type;
                public int savedTimeout = timeout;
                public Displayable savedDisplayable = next;
                public void run()
                {
                    if (tryShowAlert(savedTitle, savedText, savedImage, savedType, savedTimeout, savedDisplayable))
                    {
                        cancel();
                    }
                }
            }, 1000, 1000);
            return false;
        }
        else return true;
    }
    /**
     * Synchronized on the class so the timer thread and other callers do not replace the shared
     * alert at the same time. It returns true only when an alert was set on the display, and any
     * exception from the display is swallowed and counts as false.
     */
    public synchronized static boolean tryShowAlert(String title, String text, Image image, AlertType type, int timeout, Displayable next)
    {
    	boolean result = false;
    	try
    	{
            // While another alert is on screen no new one is shown; a given next screen is made
            // current instead, and returning false leaves a pending retry to try again.
            if (!(getDisplay().getCurrent() instanceof Alert))
            {
                if (Connection2.nativeAlerts)
                {
                    if (next == null)
                    {
                        alert = new Alert(title, text, image, type);
                        // alertTimeout is the value meaning the alert keeps its own timeout; any
                        // other value, such as 100000 from destroyApp, is applied.
                        if (timeout != alertTimeout)
                            alert.setTimeout(timeout);
                        getDisplay().setCurrent(alert);
                        result = true;
                    }
                    else
                    {
                        // With native alerts and a target screen, the alert is shown only once
                        // that screen is already current; otherwise the display first switches to
                        // next and returns false, so a later timer tick finds next current and
                        // shows the alert. This branch does not apply the timeout argument.
                        if (getDisplay().getCurrent().equals(next))
                        {
                            alert = new Alert(title, text, image, type);
                            getDisplay().setCurrent(alert);
                            result = true;
                        }
                        else
                        {
                            getDisplay().setCurrent(next);
                        }
                    }
                }
                else
                {
                    // Without native alerts, setCurrent(alert, next) makes the display show next
                    // once the alert is dismissed.
                    alert = new Alert(title, text, image, type);
                    if (timeout != alertTimeout)
                        alert.setTimeout(timeout);
                    if (next==null)
                        getDisplay().setCurrent(alert);
                    else
                        getDisplay().setCurrent(alert, next);
                    result = true;
                }
            }
            else
            {
                if (next != null)
                {
                    getDisplay().setCurrent(next);
                }
            }
    	}
    	catch (final Exception err) { }
    	return result;
    }
    
    public static void showScreen(final Displayable d)
    {
        getDisplay().setCurrent(d);
    }
}
