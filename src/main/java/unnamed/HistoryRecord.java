/*
 * Decodes one stored history record: a contact hash int, a direction byte, a time in milliseconds
 * and a UTF string, in the order HistoryStore.appendRecord writes them. It also formats the stored
 * time for display.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Class representing record in whole Message History RecordStores.
 */
public class HistoryRecord {

    private int recordId;
    private int contactId;//hash of contact
    private byte type;//direction of message, 2 = outgoing (to contact)
    private Date date;//date message was stored
    private String text;

    public HistoryRecord(int id, byte[] data) {

        // With null data every field keeps its default, so date and text stay null.
        if (data == null) {
            return;
        }

        this.recordId = id;//store this record's id in recordstore

        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // If reading fails partway, the fields read before the failure keep their values and the
        // rest stay at their defaults.
        try {
            contactId = dis.readInt();
            type = dis.readByte();
            date = new Date(dis.readLong());
            text = dis.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getSize() {
        // 13 is the fixed part: 4 bytes of hash, 1 byte of direction and 8 bytes of time. The text
        // is added in the platform's default encoding.
        return 13 + text.getBytes().length;
    }

    public String formatTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(getDate());

        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the + 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY is the 24-hour field (0 to 23), so no AM/PM is needed.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // Day and month are not zero-padded, while hour, minute and second are padded to two
        // digits; the result ends with a space.
        return day + "." + month + "." + year + " " + (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second) + " ";
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public int getRecordId() {
        return recordId;
    }

    @Override
    public String toString() {
        return recordId + "|" + contactId + "|" + type + "|" + formatTime() + "|" + text + " (size: " + getSize() + ")";
    }

    public byte getType() {
        return type;
    }
}
