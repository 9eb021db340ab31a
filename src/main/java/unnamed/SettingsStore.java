package unnamed;

import core.IMLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * The app's persisted state in record store "ImMIDPSettings", one value a record: 1 poll rate,
 * 2 online only, 3 first start time, 4 install id, 5 language, 6 exit flag, 7 TCP mode,
 * 8 socket support, 9 theme, 10 hint shown, 11 history size, 12 sound, 13 alert choice, 14 sort
 * order, 15 vibration, 16 licence key. Each service's account is kept in "ImMIDPAccount" plus its
 * letter.
 */
public class SettingsStore {

	private static final String STORE = "ImMIDPSettings";
	private static final int TIMESTAMP = 3;
	private static final int INSTALL_ID = 4;
	private static final int LICENSE_KEY = 16;

	private static SettingsStore instance = null;

	public static SettingsStore getInstance() {
		if (null == instance)
			instance = new SettingsStore();
		return instance;
	}

	/**
	 * Adds the records the store lacks, with SettingsMenu's defaults; records already stored,
	 * the first start's time among them, are kept.
	 */
	public static synchronized void initRecordStore() {
		try {
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// Starting at the next record id creates only the missing records. Record n holds
			// setting n only while records were added in order and none deleted, since RMS ids
			// start at 1 and are not reused.
			for (int id = rs.getNextRecordID(); id <= LICENSE_KEY; id++) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				switch (id) {
				case 1:
					// Record 1, the poll rate, defaults to 2.
					out.writeInt(2);
					break;
				case TIMESTAMP:
					out.writeLong(System.currentTimeMillis());
					break;
				case INSTALL_ID:
					// The current time in base 36 followed by 24 random bits in base 36, which is
					// at most 5 characters ("9zldr" for 0xffffff).
					out.writeUTF(Long.toString(System.currentTimeMillis(), 36)
							+ Integer.toString(new Random().nextInt() & 0xffffff, 36));
					break;
				case 12:
				case 15:
					out.writeInt(1);
					break;
				case 13:
					out.writeInt(IMLoader.getInstance().uiMode == 2 ? 1 : 0);
					break;
				case LICENSE_KEY:
					out.writeUTF("");
					break;
				default:
					// Every other record starts as int 0. readSettingInt also returns 0 on
					// failure, so a missing record and a stored 0 look alike.
					out.writeInt(0);
				}
				rs.addRecord(bytes.toByteArray(), 0, bytes.size());
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static DataInputStream readRecord(int id) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(STORE, false);
		try {
			// getRecord copies the bytes, so the stream stays readable after the store closes in
			// finally.
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
		} finally {
			rs.closeRecordStore();
		}
	}

	/**
	 * The first start's time, 0 when there is none.
	 */
	public static long getTimestamp() {
		try {
			return readRecord(TIMESTAMP).readLong();
		} catch (Exception e) {
			return 0;
		}
	}

	public static int readSettingInt(int recordId) {
		try {
			return readRecord(recordId).readInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static void writeSettingInt(int value, int recordId) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeInt(value);
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			// setRecord needs the record to exist; before initRecordStore has run, the write fails
			// silently.
			rs.setRecord(recordId, bytes.toByteArray(), 0, bytes.size());
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public String getInstallId() {
		try {
			return readRecord(INSTALL_ID).readUTF();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The licence key the gate accepted, null when none is stored.
	 */
	public String getLicenseKey() {
		try {
			String key = readRecord(LICENSE_KEY).readUTF();
			// The default empty string means no key, so getFlag stays false until a key is
			// written.
			return "".equals(key) ? null : key;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Licensed: a licence key is stored.
	 */
	public boolean getFlag() {
		return null != getLicenseKey();
	}

	/**
	 * Stores one service's account: its login, password and enc values.
	 */
	public void saveSettings(char type, Hashtable account) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(value(account, "login"));
			out.writeUTF(value(account, "password"));
			out.writeUTF(value(account, "enc"));
			RecordStore rs = RecordStore.openRecordStore("ImMIDPAccount" + type, true);
			// Each account store holds a single record, id 1.
			if (rs.getNumRecords() == 0)
				rs.addRecord(bytes.toByteArray(), 0, bytes.size());
			else
				rs.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * One service's account; values that were never saved are absent from the table.
	 */
	public Hashtable loadSettings(char type) {
		Hashtable account = new Hashtable();
		try {
			RecordStore rs = RecordStore.openRecordStore("ImMIDPAccount" + type, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			put(account, "login", in.readUTF());
			put(account, "password", in.readUTF());
			put(account, "enc", in.readUTF());
		} catch (Exception e) {
		}
		return account;
	}

	private static String value(Hashtable table, String key) {
		String value = (String) table.get(key);
		return null == value ? "" : value;
	}

	private static void put(Hashtable table, String key, String value) {
		// Empty strings are left out, so an account saved with an empty login loads without
		// "login", which Storage.login treats as unconfigured.
		if (value.length() > 0)
			table.put(key, value);
	}
}
