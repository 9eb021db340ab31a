package unnamed;

/**
 * The transports, the status sets some of them are limited to, and the flags the screens read.
 * Connection2 gives each transport's login state.
 */
public abstract class Options {

	/**
	 * Kept as shared Character instances because ImageCache compares them by reference; a new
	 * Character('J') would not match.
	 */
	public static final Character ICQ = new Character('I');
	public static final Character AIM = new Character('A');
	public static final Character YAHOO = new Character('Y');
	public static final Character GTALK = new Character('G');
	public static final Character JABBER = new Character('J');
	public static final Character MSN = new Character('M');

	// Online, Away, Invisible and Offline only
	public static final Character reducedStatusProtocol = JABBER;
	// Online, Away, DND and Offline only
	public static final Character basicStatusProtocol = GTALK;

	public static boolean restartRequired = false;
	public static boolean hintsDisabled = false;
	public static boolean helpEnabled = true;

	/**
	 * The transport's display name; lowercased it also names its image files.
	 */
	public static String getName(char transport) {
		switch (transport) {
		case 'I':
			return "ICQ";
		case 'A':
			return "AIM";
		case 'Y':
			return "Yahoo";
		case 'G':
			return "GTalk";
		case 'J':
			return "Jabber";
		case 'M':
			return "MSN";
		default:
			// An unknown letter gives an empty name, so its image paths begin with "/_".
			return "";
		}
	}

	/**
	 * Whether the transport is logged in.
	 */
	public abstract boolean hasEntry(char transport);

	/**
	 * The transport's Login line from its saved account, with status -1 meaning its current one.
	 */
	public abstract String getEntry(char transport, byte status);
}
