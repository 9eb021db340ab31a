/*
 * Keeps one history store per messenger type and writes each sent or received message to the store
 * for the contact's type, keyed by the hash of contact.describe(). getStore creates stores on
 * demand and caches them in stores, so countRecords sums only the stores already opened in this
 * run. Before each write, saveMessage enforces the SettingsMenu.maxRecords limit. When the total
 * reaches it, whole contact histories are deleted until at most half the limit remains, and if
 * that is not enough, every cached store is emptied.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Class for managing history across your profile(s).
 */
public class HistoryManager {

    private static HistoryManager instance = null;

    private Hashtable stores = new Hashtable();
    

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }
    
    //retrieving specific records by protocol type
    public HistoryStore getStore(Character type) {
        // An unknown type character puts nothing, so the lookup below returns null, and
        // saveMessage returns early on null. Each new store is put under the Options constant for
        // its letter and read back with type, so the cache hits only when the two compare equal.
        if (!stores.containsKey(type)) {

            switch (type.charValue()) {
                case 'I':
                    stores.put(Options.ICQ, new HistoryStore(Options.ICQ));
                    break;
                case 'A':
                    stores.put(Options.AIM, new HistoryStore(Options.AIM));
                    break;
                case 'Y':
                    stores.put(Options.YAHOO, new HistoryStore(Options.YAHOO));
                    break;
                case 'G':
                    stores.put(Options.GTALK, new HistoryStore(Options.GTALK));
                    break;
                case 'J':
                    stores.put(Options.JABBER, new HistoryStore(Options.JABBER));
                    break;
                case 'M':
                    stores.put(Options.MSN, new HistoryStore(Options.MSN));
            }
        }

        return (HistoryStore) stores.get(type);
    }

    //saving message, type : 'I', 'A', 'Y', 'G', 'J', 'M'
    public synchronized void saveMessage(Buddy contact, byte direction, String message) {

        //if maxRecords == 0, we save no records
        if (SettingsMenu.maxRecords == 0) {
            return;
        }

        // This hash is the contact id written as the first int of every record, and HistoryStore
        // filters on it.
        int hash = contact.describe().hashCode();

        HistoryStore store = getStore(new Character(contact.getType()));

        if (store == null) {
            return;
        }
        
        //store new record in recordstore
        try {

            // Example: with maxRecords 100 and 100 records stored, trimHistory deletes contact
            // histories until 50 or fewer remain; if more than 50 still remain, every store is
            // cleared. The new message is appended afterwards in both cases.
            if (IMLoader.getHistoryManager().countRecords() >= SettingsMenu.maxRecords) {
                //clear records contact by contact
                trimHistory(contact);

                //if it was not enough - clear all
                if (countRecords() > SettingsMenu.maxRecords / 2) {
                    Enumeration e = stores.elements();
                    HistoryStore next = null;

                    while (e.hasMoreElements()) {
                        next = (HistoryStore) e.nextElement();
                        next.clearRecords();
                    }
                }
                IMLoader.showAlert("Please wait", "Cleaning history.", null, AlertType.INFO, 5000, null);
            }

            store.appendRecord(hash, direction, message);

        } catch (RecordStoreFullException rsfe) {
            rsfe.printStackTrace();
            // When the store is full the message is not saved, and history is trimmed for later
            // saves.
            IMLoader.tryShowAlert("Memory is full", "No memory to store message in history.", null, AlertType.ERROR, 2000, IMLoader.getRosterScreen());

            trimHistory(contact);

        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    //total amount of records across all message history stores
    public int countRecords() {
        Enumeration e = stores.elements();
        int totalRecords = 0;

        while (e.hasMoreElements()) {
            totalRecords += ((HistoryStore) e.nextElement()).countRecords(0);
        }

        return totalRecords;
    }

    //deletes records of the accounts' contacts until at most half of the limit remains
    private void trimHistory(Buddy contact) {

        Enumeration e = IMLoader.getContacts().elements();

        // Contacts are taken in the order IMLoader.getContacts() returns them, and each loses all
        // its records. The loop stops as soon as the total is at most half the limit, so later
        // contacts keep their records.
        while (e.hasMoreElements() && (countRecords() > SettingsMenu.maxRecords / 2)) {
            Buddy next = (Buddy) e.nextElement();
            deleteContactRecords(next.getType(), next.describe().hashCode(), true);
        }

    }

    //deleting records of particular contact from IM_HISTORY_x recordstore
    public boolean deleteContactRecords(char type, int hash, boolean deleteAll) {
        try {
            HistoryStore store = IMLoader.getHistoryManager().getStore(new Character(type));

            Vector records = store.getRecords(hash);

            if (deleteAll) {//delete all records
                while (!records.isEmpty()) {
                    store.deleteRecord(((HistoryRecord) records.elementAt(records.size() - 1)).getRecordId());
                    records.removeElementAt(records.size() - 1);
                }
            } else {//delete just 50%

                // getRecords returns records newest first, so removing from the end deletes the
                // oldest. Example: 7 records give size / 2 = 3, so the 4 oldest are deleted and
                // the 3 newest are kept.
                int size = records.size();

                while (records.size() > (size / 2)) {
                    store.deleteRecord(((HistoryRecord) records.elementAt(records.size() - 1)).getRecordId());
                    records.removeElementAt(records.size() - 1);
                }

            }

            // Returns false when any step throws, including a null store for an unknown type;
            // deletions made before the failure remain.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
