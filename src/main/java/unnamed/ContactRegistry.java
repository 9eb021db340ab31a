/*
 * Keeps the known contacts in a Hashtable keyed by each Buddy's describe() string. The constructor
 * subscribes to the connection's contact events, applies each added, changed or removed contact to
 * the table and passes the change on to a single optional ResultListener; the public put and
 * remove methods notify the same listener. It must be built after IMLoader has its instance and
 * connection set, because the constructor calls IMLoader.getConnection().
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;

public class ContactRegistry extends Hashtable
{
    /**
     * Only one listener is held; setListener replaces it, and null turns notification off.
     */
    private ResultListener listener = null;

    public ContactRegistry() 
    {
        IMLoader.getConnection().addContactListener(new ContactListener() 
        {
            public void onAdded(Buddy contact)
            {
                if (null == contact)
                    return;
                
                // An add for a key that already exists replaces the stored entry and is reported
                // through onChanged, not onAdded.
                if (containsKey(contact.describe()))
                {
                    put(contact.describe(), contact);
                    if (null != listener)
                        listener.onChanged(contact);
                }
                else
                    putContact(contact);
                
            }

            public void onChanged(Buddy contact)
            {
                if (null != contact && containsKey(contact.describe()))
                {
                    Buddy old = (Buddy)get(contact.describe());
                    
                    // A move from status 6 to any other status is passed to
                    // ChatManager.notifyIfActive before the stored entry is updated.
                    if (old.getStatus() == 6 && contact.getStatus() != 6)
                        ChatManager.getInstance().notifyIfActive(contact);
                    
                    // update contact
                    old.setStatus(contact.getStatus());
                    // The stored Buddy object is kept and only its status is copied from the
                    // event, so code holding that object sees the new status, and the listener
                    // receives the stored object.
                    put(contact.describe(), old);
                    if (null != listener)
                        listener.onChanged(old);
                }
            }

            public void onRemoved(Buddy contact)
            {
                if (null != contact && containsKey(contact.describe()))
                {
                    if (containsKey(contact.describe()))
                    {
                        // Removal goes through removeContact so the listener is told, and the
                        // roster screen is also updated directly.
                        removeContact( getContact(contact.describe()) );
                        IMLoader.getRosterScreen().removeContact(contact);
                    }
                }
            }
        });
    }
    
    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }
    
    public Buddy getContact(String key)
    {
        return (Buddy)get(key);
    }
    
    public synchronized void putContact(Buddy contact)
    {
        if (null == contact)
            return;
        
         put(contact.describe(), contact);
         if (null != listener)
             listener.onAdded(contact);
    } 
    
    public synchronized void removeContact(Buddy contact)
    {
        if (null == contact)
            return;
         
         remove(contact.describe());
         if (null != listener) 
             listener.onRemoved(contact);
    }
    
    /**
     * Removes every contact whose type matches, closing that contact's chat and notifying the
     * listener for each one.
     */
    public synchronized void removeByType(char type)
    {
        Enumeration keys = keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Buddy value = (Buddy)get(key);
            if (null == value)
                continue;
            
            if (value.getType() == type)
            {
                remove(key);
                IMLoader.getInstance().getChatManager().closeChat(value);
                if (null != listener) 
                    listener.onRemoved(value);
            }
        }
    }
    
    /**
     * Unlike Hashtable.clear, this reports each removed contact to the listener through onRemoved.
     */
    public void  clear()
    {
        Enumeration keys = keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Buddy value = (Buddy)get(key);
            if (null == value)
                continue;
            
            remove(key);
            if (null != listener) 
                listener.onRemoved(value);
        }
    }
}
