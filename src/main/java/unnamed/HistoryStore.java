/*
 * Wraps one MIDP record store named 'IM_HISTORY_' plus a type character, holding one record per
 * saved message. Every operation opens the store, works on it and closes it again. Each openStore
 * must therefore be matched by a closeStore, because a record store only truly closes when closes
 * equal opens. Records begin with the contact hash as a big-endian int, which getRecords and
 * countRecords filter on, with 0 meaning all contacts. getRecords returns records newest first,
 * which deleteContactRecords relies on when it deletes the oldest.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Class that represents 1 RecordStore (named IM_HISTORY_(type)) where saved messages are stored.
 */
public class HistoryStore {

    private RecordStore rs = null;
    public String storeName = "IM_HISTORY_";//name of history store

    private static HistoryStore instance = null;

    public HistoryStore(Character type) {
        try {
            // The constructor opens the store with create set and closes it at once, so that the
            // store exists; rs is reopened for each later operation.
            storeName += type;

            rs = RecordStore.openRecordStore(storeName, true);

            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int appendRecord(int hash, byte direction, String message) throws RecordStoreException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        openStore();
        try {
            // HistoryRecord reads this layout back: int hash, byte direction, long current time in
            // milliseconds, then UTF text.
            dos.writeInt(hash);
            dos.writeByte(direction);
            dos.writeLong(System.currentTimeMillis());
            dos.writeUTF(message);

            int id = rs.addRecord(baos.toByteArray(), 0, baos.size());
            closeStore();
            return id;

        } catch (IOException ex) {
            ex.printStackTrace();
            this.rs.closeRecordStore();
            // An encoding failure returns -1 instead of a record id.
            return -1;
        } catch (RecordStoreException ex) {
            // A failed add, such as a full store, closes the store too.
            this.rs.closeRecordStore();
            throw ex;
        }
    }

    public void clearRecords() throws RecordStoreException {

        openStore();

        // Deletes every record in the store, whatever its contact.
        RecordEnumeration re = rs.enumerateRecords(null, null, false);

        while (re.hasNextElement()) {
            int id = 0;

            try {
                id = re.nextRecordId();
            } catch (Exception e) {
            }

            rs.deleteRecord(id);
        }
        re.destroy();
        closeStore();
    }

    /**
     * Returns list of those records which match hash parameter
     */
    public synchronized Vector getRecords(final int contact) throws RecordStoreException {

        openStore();
        Vector result = new Vector();
        RecordEnumeration re = null;
        if (contact == 0) {
            re = rs.enumerateRecords(null, null, false);
        } else {

            re = rs.enumerateRecords(new RecordFilter() {

                private int filterContact = contact;

                public boolean matches(byte[] candidate) {

                    if (filterContact == 0) {
                        return true;
                    }

                    // Rebuilds the big-endian int that writeInt stored in the first four bytes;
                    // the lower bytes are masked to undo sign extension. Example: bytes 0x00 0x00
                    // 0x01 0x02 give 258.
                    int jid = (candidate[0] << 24) + ((candidate[1] & 0xff) << 16) + ((candidate[2] & 0xff) << 8) + (candidate[3] & 0xff);
                    return (jid == filterContact);
                }
            }, null, false);
        }

        while (re.hasNextElement()) {

            int id = 0;//record id
            byte[] buffer = null;//record data

            try {
                id = re.nextRecordId();
            } catch (Exception e) {
            }

            try {
                buffer = rs.getRecord(id);
            } catch (Exception e) {
            }

            // A record that could not be read is left out, since its HistoryRecord has no date.
            if (buffer != null) {
                result.addElement(new HistoryRecord(id, buffer));
            }
        }

        sortByTime(result);//newest records first
        re.destroy();

        closeStore();
        return result;
    }

    /**
     * Exchange sort into descending time. For each position i, every later element that is newer
     * is swapped into i, so i ends up holding the newest of the rest. Equal times are not swapped,
     * and the cost grows with the square of the record count.
     */
    private void sortByTime(Vector vec) {

        for (int i = 0; i < vec.size() - 1; i++) {
            for (int j = i; j < vec.size() - 1; j++) {

                HistoryRecord hr1 = ((HistoryRecord) vec.elementAt(i));
                HistoryRecord hr2 = ((HistoryRecord) vec.elementAt(j + 1));

                if ((hr1).getDate().getTime() < (hr2).getDate().getTime()) {
                    vec.setElementAt(hr2, i);
                    vec.setElementAt(hr1, (j + 1));
                }
            }
        }

    }

    public int countRecords(final int contact) {
        try {

            openStore();
            RecordFilter rf = new RecordFilter() {

                private int filterContact = contact;

                public boolean matches(byte[] candidate) {
                    if (filterContact == 0) {
                        return true;
                    }

                    int hash = (candidate[0] << 24) + ((candidate[1] & 0xff) << 16) + ((candidate[2] & 0xff) << 8) + (candidate[3] & 0xff);
                    return (hash == filterContact);
                }
            };

            // numRecords counts only the records that the filter accepts.
            RecordEnumeration re = rs.enumerateRecords(rf, null, true);
            int total = re.numRecords();

            closeStore();
            return total;

        } catch (RecordStoreException ex) {
            // A store that cannot be opened counts as empty.
            return 0;
        }
    }

    public synchronized void deleteRecord(int id) throws RecordStoreException {
        openStore();
        rs.deleteRecord(id);
        closeStore();
    }

    public void closeStore() throws RecordStoreException {
        rs.closeRecordStore();
    }

    public void openStore() throws RecordStoreException {
        // With the create flag set, a store that has been deleted is made again, empty.
        rs = RecordStore.openRecordStore(storeName, true);
    }
}
