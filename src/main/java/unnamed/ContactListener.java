/*
 * Provides empty default handlers for contact and message events, so a listener can subclass it
 * and override only the events it needs, as ContactRegistry does with three of them.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ContactListener
{
    public void onSnapshot(Hashtable contacts) { };
    public void onAdded(Buddy contact) { };
    public void onChanged(Buddy contact) { };
    public void onRemoved(Buddy contact) { };
    
    public void onMessageReceived(Buddy sender, String text, Image icon) { };
    public void onStatus(char type, byte status) { };
    public void onMessage(char type, String msg) { };
    public void onText(String msg) { };
}
