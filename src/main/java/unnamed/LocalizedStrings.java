/*
 * Holds the user-interface text for one of three languages in a single static array and hands it
 * out by integer index. Creating an instance reads the device locale property and calls one of the
 * three load methods. Each load method replaces the shared array with a complete table in a fixed
 * slot order, and callers can also invoke them directly to switch language later. getString
 * returns the entry at an index, and getFormattedString builds on it by replacing the first {%1}
 * marker with a value the caller supplies. Every table is read with the same index, so an entry
 * must sit at the same position in all three tables for an id to mean the same thing in each
 * language.
 */
package unnamed;

/**
 * Instances keep no text of their own: every lookup reads the static table, so all instances
 * return the same text. A language change made through any instance, or through the static load
 * methods, is seen by all of them.
 */
public class LocalizedStrings {

	/**
	 * Starts out null and is not assigned by the constructor or by any method in this class, so
	 * reading it gives null until a caller stores an instance here. It is public, static and not
	 * final, so any code can replace it. Creating the instance to store here also runs locale
	 * detection again through the constructor, which overwrites the shared table.
	 */
	public static LocalizedStrings instance = null;

	/**
	 * The active text table, shared across every instance. It is null until the constructor or one
	 * of the load methods has run, so a lookup before then throws NullPointerException. Each load
	 * assigns a newly built array and does not edit the old one. Strings already handed to callers
	 * therefore keep their old language, and only later lookups see a switch.
	 */
	private static String[] strings;

	/**
	 * Chooses the table from the device locale. Only the exact value zh-TW gives the Traditional
	 * table and only the exact value zh-CN gives the Simplified one; every other value, and a
	 * missing property, gives English. The constructor writes the shared static table, so creating
	 * another instance resets the language to the locale's choice, even if a load method was
	 * called directly in between.
	 */
	public LocalizedStrings() {
		// microedition.locale is the Java ME system property for the device locale. It can be null
		// when the platform does not define it, and the null check below covers that case. Its
		// value is a language code, optionally followed by a hyphen and a country code, for
		// example en-US.
		String locale = System.getProperty("microedition.locale");
		// Logs the raw value to standard output before any branch is taken. When the property is
		// absent, string concatenation prints the word null, so the log always shows what the
		// comparisons below were given.
		System.out.println("microedition.locale = " + locale);
		// The null test has to come before equals: calling equals on a null locale would throw
		// NullPointerException in the constructor, and no table would load at all.
		if (locale != null) {
			// The comparison is exact and case-sensitive, so only the literal zh-TW reaches this
			// branch. Variants such as zh-tw, zh_TW, zh-HK or a bare zh all fall through to
			// English. For example, a device reporting zh-HK fails this test, fails the zh-CN test
			// below and loads English.
			if (locale.equals("zh-TW")) {
				// Logs which table was picked, so the output pairs the locale line above with the
				// language actually chosen.
				System.out.println("Setting Traditional language");
				// Replaces the shared table with the Traditional Chinese set. Later getString and
				// getFormattedString calls on any instance read from it.
				loadTraditionalChinese();
			} else {
				// Reached only for a non-null locale that is not zh-TW. This is again an exact,
				// case-sensitive match, so zh-cn or zh_CN do not qualify.
				if (locale.equals("zh-CN")) {
					System.out.println("Setting Simplified language");
					// Loads the Simplified Chinese table into the shared array, replacing whatever
					// was there before.
					loadSimplifiedChinese();
				} else {
					// Every non-null locale other than the two exact Chinese codes ends here, for
					// example en-US, en-GB, de-DE or a lower-case zh-cn.
					System.out.println("Setting English language");
					// English is the fallback for any locale this class does not match, so a table
					// is always loaded when construction finishes.
					loadEnglish();
				}
			}
		} else {
			// The property was absent, so English is the default. This log line is the same as the
			// one in the other English branch; only the preceding locale line, which shows null
			// here, tells the two paths apart.
			System.out.println("Setting English language");
			// Loading here guarantees that strings is non-null after construction, whatever the
			// device reports.
			loadEnglish();
		}
	}

	/**
	 * Fills the shared table with Simplified Chinese text. The trailing comments name the meaning
	 * of each slot, but the id a caller passes is the slot's position counted from zero, so the
	 * first entry is id 0, the second id 1, and so on. The order has to match the other two load
	 * methods entry for entry, because getString uses the same id whichever table is loaded.
	 */
	public static void loadSimplifiedChinese() {
		// Builds a new array on each call and assigns it in one step, so the field changes from
		// the old complete array to the new complete one. The empty string entries and the entries
		// without a label still take one index each. Adding or deleting any entry moves every
		// later id by one. Such a change has to be made the same way in all three tables and in
		// whatever ids callers pass. Entries containing {%1} have a value put in only when they
		// are read through getFormattedString; getString returns them with the marker still in
		// place.
		strings = new String[]{
					"\u9519\u8BEF",                                                                             //ERROR
					"\u8B66\u544A",                                                                             //WARNING
					"\u4FE1\u606F",                                                                             //INFO
					"\u7EBF\u4E0A",                                                                             //STATUS_ONLINE
					"\u79BB\u5F00",                                                                             //STATUS_AWAY
					"\u8BF7\u52FF\u6253\u6270",                                                                 //STATUS_DND
					"\u5FD9\u788C",                                                                             //STATUS_NA
					"\u9690\u85CF",                                                                             //STATUS_INVISIBLE
					"\u79BB\u7EBF",                                                                             //STATUS_OFFLINE
					"\u53D6\u6D88",                                                                             //CANCEL
					"\u662F",                                                                                   //YES
					"\u9000\u51FA",                                                                             //EXIT
					"\u8054\u7EDC\u4EBA\u540D\u5355",                                                           //CONTACT_LIST
					"\u670D\u52A1",                                                                             //SERVICES
					"\u6253\u5F00\u5BF9\u8BDD\u6846",                                                           //OPEN_DIALOG
					"",
					"\u8BE6\u7EC6",                                                                             //INFO_BUTTON
					"\u8FD4\u56DE",                                                                             //BACK
					"\u4F20\u9001",                                                                             //SEND
					"\u8054\u7EDC\u4EBA",                                                                       //CONTACTS
					"\u6E05\u7A7A\u5BF9\u8BDD\u6846",                                                           //CONVERSATOR_CLEAR
					"\u524D\u4E00\u6B65",                                                                       //PREV_BUTTON
					"\u65B0\u4FE1\u606F\u3002\u60A8\u4ECE{%1}\u63A5\u6536\u5230\u4E00\u4E2A\u65B0\u4FE1\u606F",   //NEW_MSG
					"\u6CA1\u6709\u4FE1\u606F\u3002\u6B64\u7528\u6237\u6CA1\u6709\u672A\u8BFB\u4FE1\u606F",       //NO_MESSAGES
					"\u7CFB\u7EDF\u4FE1\u606F",                                                                 //SYSTEM_MESSAGE
					"\u7531\uFF1A ",                                                                            //FROM
					"{%1}\u4E2A\u4FE1\u606F",                                                                   //MES_WITH_NUMBER
					"\u670D\u52A1\u5217\u8868",                                                                 //SERVICE_LIST
					"\u8054\u7EDC\u4EBA",                                                                       //CONTACTS
					"\u8FDE\u63A5",                                                                             //CONNECT
					"\u65AD\u7EBF",                                                                             //DISCONNECT
					"\u72B6\u6001",                                                                             //STATUS
					"\u670D\u52A1\u8BBE\u7F6E",                                                                 //CONFIGURE
					"\u8FDE\u7EBF\u6240\u6709",                                                                 //CONNECT All
					"\u79BB\u7EBF\u6240\u6709",                                                                 //DISCONNECT All
					"\u8BBE\u5B9A",                                                                             //SETTINGS
					"\u5173\u4E8E",                                                                             //ABOUT
					"\u8BF4\u660E",                                                                             //MENU_HELP
					"\n\u539F\u56E0\uFF1A ",                                                                    //REASON
					"\u8FDE\u7EBF{%1}\u5931\u8D25\u3002",                                                       //SERVICE_CONNECT_FAILED
					"\u6240\u6709\u670D\u52A1\u5DF2\u8FDE\u7EBF",                                               //ALL_TRANSPORTS_ALREADY_CONNECTED
					"\u6B63\u8FDE\u7EBF\u6240\u6709\u5DF2\u767B\u8BB0\u4E4B\u670D\u52A1...",                    //CONNECTING_ALL...
					"\u6240\u6709\u670D\u52A1\u5DF2\u79BB\u7EBF",                                               //ALL_TRANSPORTS_ALREADY_DISCONNECTED
					"\u60A8\u5DF2\u8FDE\u7EBF\u8FD9\u670D\u52A1",                                               //ALREADY_CONNECTED
					"\u4E0D\u80FD\u8FDE\u7EBF\u3002\u60A8\u9700\u8981\u5148\u767B\u8BB0{%1}\u670D\u52A1",        //WRONG_CONFIGURATION
					"\u6B63\u8FDE\u7EBF\u5230{%1}",                                                             //CONNECTING_TO
					"\u6B63\u5728\u767B\u8BB0{%1}",                                                             //CONFIGURING
					"\u50A8\u5B58",                                                                             //SAVE
					"\u767B\u5165\uFF1A ",                                                                      //LOGIN
					"\u5BC6\u7801\uFF1A",                                                                       //PASSWORD
					"\u7F16\u7801\uFF1A",                                                                       //ENCODING
					"\u91CD\u65B0\u767B\u5165\u3002",                                                           //RECONNECT
					"\u8BBE\u5B9A",                                                                             //SETTINGS
					"\u670D\u52A1\u5668\u8BBF\u95EE\u95F4\u9694(\u5206\u949F): ",                               //POLLING_RATE_MENU
					"\u53EA\u663E\u793A\u5728\u7EBF\u7528\u6237\uFF1A ",                                        //ONLINE_ONLY_MODE
					"\u6FC0\u6D3B",                                                                             //ACTIVATED
					"\u8BBE\u5B9A\u5DF2\u50A8\u5B58\u3002",                                                     //SETTINGS_SAVED
					" \u60A8\u5DF2\u9009\u62E9\u4E86TCP/IP\u4E3A\u8FDE\u7EBF\u65B9\u5F0F\uFF0C\u4F46\u60A8\u7684\u7535\u8BDD\u6216\u6D41\u52A8\u7F51\u7EDC\u53EF\u80FD\u4E0D\u652F\u6301TCP/IP\u3002", //WARNING_TCPIP
					" \u73B0\u5728\u91CD\u542FIM+\u3002",                                                       //WARNING_TCPIP2
					"\n\u544A\u793A\uFF1A\u4F7F\u7528TCP/IP\u5C06\u66F4\u6709\u6548\u7387\uFF0C\u4F46\u60A8\u7684\u7535\u8BDD\u6216\u6D41\u52A8\u7F51\u7EDC\u9700\u652F\u6301\u6B64\u9879\u529F\u80FD", //NOTIFY_TCPIP
					" \"\u8FDE\u7EBF\u65B9\u5F0F\" \u9009\u9879\u4E0D\u80FD\u7528\uFF0C\u56E0\u4E3A\u60A8\u7684\u7535\u8BDD\u4E0D\u652F\u6301\u7F51\u7EDC\u63D2\u53E3\u529F\u80FD\u3002", //NOTIFY_TCPIP2
					"\u8FDE\u63A5\u65B9\u5F0F\uFF08\u9700\u8981\u91CD\u65B0\u6FC0\u6D3B\uFF09\uFF1A",             //CONNECTION_TYPE
					"\u4F20\u9001\u5230\uFF1A{%1}",                                                             //SEND_TO
					"\u4F20\u9001",                                                                             //SEND_BUTTON
					"\u8FD4\u56DE",                                                                             //BACK_BUTTON
					"\u4E0D\u80FD\u4F20\u9001\u7A7A\u767D\u4FE1\u606F",                                         //EMPTY_MESSAGE
					"\u4E0D\u80FD\u4F20\u9001\u4FE1\u606F\u5230\u5DF2\u79BB\u7EBF\u7684MSN\u7528\u6237",          //OFFLINE_MSN_MSG
					"\u6CE8\u518C",                                                                             //REGISTRATION
					"\u6CE8\u518C",                                                                             //REGISTRATION_BUTTON
					"\u8BF7\u8F93\u5165\u60A8\u7684\u6CE8\u518C\u7801\uFF1A ",                                   //ENTER_LICENCE
					"\u9519\u8BEF\u6CE8\u518C\u7801\u3002\u6CE8\u518C\u7801\u9700\u5305\u62EC{%1}\u4E2A\u7B26\u53F7", //WRONG_LICENCE
					"\u4E0D\u80FD\u8FDE\u63A5\u5230\u670D\u52A1\u5668\u3002\u662F\u5426\u5C1D\u8BD5\u591A\u4E00\u6B21\uFF1F", //CANT_CONNECT
					"\u4E0D\u660E\u4E25\u91CD\u9519\u8BEF",                                                     //CRITICAL_ERROR
					"\u60A8\u53EF\u4E8E\u4F9B\u8D27\u5546\u7F51\u9875\u8D2D\u4E70\u5168\u529F\u80FD\u53CA\u6CA1\u6709\u4EFB\u4F55\u9650\u5236\u4E4B\u7248\u672C\u3002\n", //NOT_LIMITED
					"\u7528\u6237\u8D44\u6599",                                                                 //USER_INFO
					"\u522B\u540D\uFF1A",                                                                       //NICK
					"\u767B\u5165\u540D\u79F0\uFF1A",                                                           //ID
					"\u670D\u52A1\uFF1A",                                                                       //SERVICE
					"\u72B6\u6001\uFF1A",                                                                       //STATUS_CONFIG
					"\u53D8\u66F4\u72B6\u6001",                                                                 //CHANGE_STATUS
					"\u53D8\u66F4",                                                                             //CHANGE
					"\u6307\u4EE4\u65E0\u6548\uFF1A ",                                                          //UNKNOWN_COMMAND
					"\u4E0D\u652F\u6301\u4E4B\u53C2\u6570\uFF1A ",                                              //UNKNOWN_PARAMETER
					"\u53C2\u6570\u5C1A\u672A\u8BBE\u5B9A\uFF1A paramName=",                                     //PARAM_NOT_SET
					"\u6CE8\u518C\u4E2D\uFF0C\n\u8BF7\u7A0D\u5019... ",                                         //WAIT_REG_MSG
					"\u6B63\u5728\u767B\u5165\u5230\u670D\u52A1\u5668 \n\u8BF7\u7A0D\u5019...",                 //WAIT_LOADING_MSG
					"\u65E0\u6548\u6BB5\u843D\u540D\u79F0",                                                     //INVALID_SESSION
					"\u670D\u52A1\u5668\u8FDE\u63A5\u7EC8\u65AD\uFF0C\u91CD\u65B0\u8FDE\u63A5\u4E2D...",          //CON_CLOSED
					"\u6B63\u5728\u7EC8\u65AD\u670D\u52A1\u5668\u8FDE\u63A5",                                   //DISCONNECTING_STR
					"\u7A0B\u5E8F\u5B97\u65E8",                                                                         //ABOUT_CAPTION
					"\u7B80\u4ECB",                                                                                             //ABOUT_SHORT_DESCRIPTION
					"\u6309\u952E\u4F7F\u7528",                                //ABOUT_USE_OF_KEYS
					"\u8BA9\u60A8\u5F88\u5BB9\u6613\u5730\u4F7F\u7528AOL, ICQ, MSN, Yahoo, Google Talk \u53CA Jabber systems\u6765\u8FDB\u884C\u901A\u8BAF", 	//ABOUT_BODY
					"IM+ \u652F\u6301 AOL, ICQ, MSN, Yahoo, Google Talk \u53CA Jabber systems.\n\u672C\u7A0B\u5E8F GPRS \u8FDE\u63A5\u3002\n\u6280\u672F\u652F\u6301\u8868\uFF1A support.vendor.example/java", 	//ABOUT_BODY_PROG
					"IM+ \u4E4B\u6240\u6709\u529F\u80FD\u7686\u53EF\u900F\u8FC7\u83DC\u5355\u53CA\u5DF2\u6807\u793A\u7684\u529F\u80FD\u952E\u6765\u8FDB\u884C\u3002", 								//ABOUT_BODY_TRIAL
					"",
					"\u6216\u9009\u62E9\u2018\u8BD5\u7528\u2019\u4F7F\u7528\u8BD5\u7528\u6A21\u5F0F",                            //TRIAL
					"\u8BF7\u786E\u5B9A\u60A8\u5DF2\u9605\u8BFB\u53CA\u8D5E\u6210 EULA\uFF0C\u4F4D\u7F6E\uFF1A http://eula.vendor.example/java.htm",		//EULA_MSG
					"\u952E\u76D8\u5DF2\u9501\u5B9A",                                                                  //KEYPAD_IS_LOCKED
					"\u957F\u6309 \"#\" \u952E",							//PRESS_AND_HOLD
					"\u4EE5\u89E3\u9664\u952E\u76D8\u9501",         				//TO_UNLOCK
					"",
					"\u9501\u5B9A\u952E\u76D8",    												//LOCK_KEYPAD
					"\u8FDE\u63A5\u4E2D...",
					"\u8FDE\u63A5\u4E2D...",
					"\u4E0D\u80FD\u4F20\u9001\u4FE1\u606F\u5230\u5DF2\u79BB\u7EBF\u7684AOL\u7528\u6237",	//OFFLINE_AIM_MSG
					"\u60A8",																		//SENDER
					"\u786E\u5B9A",																		//CONFIRMATION_HEADER
					"\u4ECE\u8054\u7EDC\u4EBA\u5217\u8868\u4E2D\u5220\u9664\uFF1F",						//DELETE_USER_Y_N
					"\u5426",																		//NO_BUTTON
					"\u5220\u9664\u8054\u7EDC\u4EBA",												//DELETE_CONTACT
					"\u65B0\u589E\u8054\u7EDC\u4EBA",												//ADD_USER_YN
					"\u65B0\u589E\u4F7F\u7528\u8005",												//SEARCH_TITLE
					"\u6B63\u5728\u65B0\u589E\u8054\u7EDC\u4EBA",									//ADD_USER_SYNOMYZ
					"\u6B63\u5728\u52A0\u8F7D\u8054\u7EDC\u4EBA\u5217\u8868\uFF0C\u8BF7\u7A0D\u540E\uFF0E\uFF0E\uFF0E",//GETTING_SERVER_LIST
					"\u4E0D\u80FD\u65B0\u589E\u8054\u7EDC\u4EBA\u3002\u8BF7\u5148\u8FDE\u63A5\u5230\u6B64\u670D\u52A1\u3002",//CANT_ADD_SERVER
					"\u8BF7\u8FDE\u63A5\u5230\u6B64\u670D\u52A1\u3002",									//TRY_FIRST_CONNECT
					"\u8BD5\u7528",    																//TRIAL_STRING
					"IM+ \u4E3B\u9898",    														//IMPLUS_THEME
					"\u8BB0\u5F55",    																//HISTORY
					"\u6700\u5927\u8BB0\u5F55\u5927\u5C0F(\u4FE1\u606F):",							//MAX_HISTORY_SIZE
					"\u6B64\u4F7F\u7528\u8005\u4E4B\u8BB0\u5F55\u5C06\u88AB\u5220\u9664\u3002\u662F\u5426\u7EE7\u7EED\uFF1F",//CLEAR_HISTORY_WARNING
					"\u6E05\u9664\u8BB0\u5F55",									//CLEAR_HISTORY
					"\u64AD\u653E\u97F3\u6548\uFF1A", 							//HISTORY_LUECLSUB_SOUND
					"\u663E\u793A\u63D0\u793A\u4FE1\u606F\uFF1F",     							//HISTORY_LUECLSUB_ALERT
					"\u7F51\u7EDC",         									//NETWORK
					"\u901A\u544A",											//NOTIFICATION
					"\u6E05\u9664\u8BB0\u5F55",							//CLEAR_HISTORY
					"\u6CA1\u6709\u8BB0\u5F55",    								//HISTORY_EMPTY
					"\u5F53\u63A5\u6536\u5230\u65B0\u4FE1\u606F\u65F6\uFF1A", 										//WHEN_NEW_IS
					"\u754C\u9762", 																		//INTERFACE
					"\u65B0\u4FE1\u606F",  																		//CHAT_OPTIONS
					"\u65B0\u589E\u4F7F\u7528\u8005{%1}\u5230\u8054\u7EDC\u4EBA\u5217\u8868\uFF1F",			//ADD_USER_FROM_OTHER
					"\u8054\u7EDC\u4EBA\u6392\u5E8F", 																//SORT_CONTACTS
					"\u6309\u7167\u72B6\u6001", 																	//SORT_STATUS
					"\u6309\u7167\u5B57\u6BCD\u987A\u5E8F", 														//SORT_ABC
					"\u9707\u52A8\uFF1A", 																			//VIBRATE_ONOFF
					"\u8BED\u8A00", 																								//LANGUAGES
					"English", 																								//MENU_ENGLISH
					"\u7B80\u4F53\u4E2D\u6587", 																					//MENU_SIMPLE
					"\u7E41\u4F53\u4E2D\u6587",																								//MENU_TRADITIONAL
					"\u8BBE\u5B9A\u8BBF\u95EEIM+\u670D\u52A1\u5668\u7684\u95F4\u9694\u65F6\u95F4\uFF0C\u8FD9\u53EF\u4EE5\u63A7\u5236\u60A8\u4EE5HTTP\u8054\u673A\u7684\u8D39\u7528\u3002",//POLLING_INTERVAL_INFO
					"IM+\u4E0D\u88AB\u5141\u8BB8\u4F7F\u7528\u7F51\u7EDC\u8054\u7EBF\u3002 \u8BF7\u5141\u8BB8IM+\u4F7F\u7528\u7F51\u7EDC\u8054\u7EBF\u3002",		//NETWORK_DENIED_ERROR
					"\u6CE8\u518C\u6210\u529F\u3002 ",																						//REGISTERED_SUCCESSFULLY
					"\u6388\u6743\u5931\u8D25\uFF0C\u8BF7\u68C0\u67E5\u60A8\u7684\u767B\u5165\u5E10\u6237/\u5BC6\u7801\u3002"//AUTH_FAILED
			};
	}

	/**
	 * The Traditional Chinese counterpart of loadSimplifiedChinese. It has the same slot order and
	 * the same labels, so one id selects the matching text in either table. The blank line partway
	 * through the list is source layout only and adds no entry.
	 */
	public static void loadTraditionalChinese() {
		// As in the other tables, any translation that has a {%1} marker must keep it spelled
		// exactly. Without the marker, getFormattedString finds nothing to replace and returns the
		// text with the caller's value left out. Assigning a fresh array here also drops the
		// previous table as a whole, so no entry from the previous language stays in the active
		// table.
		strings = new String[]{
					"\u932F\u8AA4",                                                                             			//ERROR
					"\u8B66\u544A",                                                                             			//WARNING
					"\u8A0A\u606F",                                                                             			//INFO
					"\u7DDA\u4E0A",                                                                             			//STATUS_ONLINE
					"\u96E2\u958B",                                                                             			//STATUS_AWAY
					"\u8ACB\u52FF\u6253\u64FE",                                                                 			//STATUS_DND
					"\u5FD9\u788C",                                                                             			//STATUS_NA
					"\u96B1\u85CF",                                                                         	 			//STATUS_INVISIBLE
					"\u96E2\u7DDA",                                                                             			//STATUS_OFFLINE
					"\u53D6\u6D88",                                                                             			//CANCEL
					"\u662F",                                                                                   			//YES
					"\u9000\u51FA",                                                                             			//EXIT
					"\u806F\u7D61\u4EBA\u540D\u55AE",                                                           			//CONTACT_LIST
					"\u670D\u52D9",                                                                             			//SERVICES
					"\u6253\u958B\u5C0D\u8A71\u6846",                                                           			//OPEN_DIALOG
					"",
					"\u8A73\u7D30",                                                                            		 		//INFO_BUTTON
					"\u8FD4\u56DE",                                                                             			//BACK
					"\u50B3\u9001",                                                                             			//SEND
					"\u806F\u7D61\u4EBA",                                                                      		 		//CONTACTS
					"\u6E05\u7A7A\u5C0D\u8A71\u6846",                                                           			//CONVERSATOR_CLEAR
					"\u524D\u4E00\u6B65",                                                                       			//PREV_BUTTON
					"\u65B0\u8A0A\u606F\u3002\u60A8\u5F9E{%1}\u63A5\u6536\u5230\u4E00\u500B\u65B0\u8A0A\u606F",   			//NEW_MSG
					"\u6C92\u6709\u8A0A\u606F\u3002\u6B64\u7528\u6236\u6C92\u6709\u672A\u8B80\u8A0A\u606F",       			//NO_MESSAGES
					"\u7CFB\u7D71\u8A0A\u606F",                                                                 			//SYSTEM_MESSAGE
					"\u7531\uFF1A ",                                                                           				//FROM
					"{%1}\u500B\u8A0A\u606F",                                                                   			//MES_WITH_NUMBER
					"\u670D\u52D9\u5217\u8868",                                                                 			//SERVICE_LIST
					"\u806F\u7D61\u4EBA",                                                                       			//CONTACTS
					"\u9023\u63A5",                                                                             			//CONNECT
					"\u65B7\u7DDA",                                                                             			//DISCONNECT
					"\u72C0\u614B",                                                                             			//STATUS
					"\u670D\u52D9\u8A2D\u7F6E",                                                                 			//CONFIGURE
					"\u9023\u7DDA\u6240\u6709",                                                                 			//CONNECT All
					"\u96E2\u7DDA\u6240\u6709",                                                                 			//DISCONNECT All
					"\u8A2D\u5B9A",                                                                             			//SETTINGS
					"\u95DC\u65BC",                                                                             			//ABOUT
					"\u8AAA\u660E",                                                                             			//MENU_HELP
					"\n\u539F\u56E0\uFF1A ",                                                                    			//REASON
					"\u9023\u7DDA{%1}\u5931\u6557\u3002",                                                       			//SERVICE_CONNECT_FAILED
					"\u6240\u6709\u670D\u52D9\u5DF2\u9023\u7DDA",                                               			//ALL_TRANSPORTS_ALREADY_CONNECTED
					"\u6B63\u9023\u7DDA\u6240\u6709\u5DF2\u767B\u8A18\u4E4B\u670D\u52D9...",                   			//CONNECTING_ALL...
					"\u6240\u6709\u670D\u52D9\u5DF2\u96E2\u7DDA",                                               			//ALL_TRANSPORTS_ALREADY_DISCONNECTED
					"\u60A8\u5DF2\u9023\u7DDA\u9019\u670D\u52D9",                                               			//ALREADY_CONNECTED
					"\u4E0D\u80FD\u9023\u7DDA\u3002\u60A8\u9700\u8981\u5148\u767B\u8A18{%1}\u670D\u52D9",        			//WRONG_CONFIGURATION
					"\u6B63\u9023\u7DDA\u5230{%1}",                                                             			//CONNECTING_TO
					"\u6B63\u5728\u767B\u8A18{%1}",                                                             			//CONFIGURING
					"\u5132\u5B58",                                                                             			//SAVE
					"\u767B\u5165\uFF1A ",                                                                      			//LOGIN
					"\u5BC6\u78BC\uFF1A",                                                                       			//PASSWORD
					"\u7DE8\u78BC\uFF1A",                                                                       			//ENCODING
					"\u91CD\u65B0\u767B\u5165\u3002",                                                           			//RECONNECT
					"\u8A2D\u5B9A",                                                                             			//SETTINGS
					"\u4F3A\u670D\u5668\u8A2A\u554F\u9593\u9694(\u5206\u9418): ",                               			//POLLING_RATE_MENU
					"\u53EA\u986F\u793A\u5728\u7DDA\u7528\u6236\uFF1A ",                                         			//ONLINE_ONLY_MODE
					"\u555F\u52D5",                                                                             			//ACTIVATED
					"\u8A2D\u5B9A\u5DF2\u5132\u5B58\u3002",                                                     			//SETTINGS_SAVED
					" \u60A8\u5DF2\u9078\u64C7\u4E86TCP/IP\u70BA\u9023\u7DDA\u65B9\u5F0F\uFF0C\u4F46\u60A8\u7684\u96FB\u8A71\u6216\u6D41\u52D5\u7DB2\u7D61\u53EF\u80FD\u4E0D\u652F\u63F4TCP/IP\u3002",	//WARNING_TCPIP
					" \u73FE\u5728\u91CD\u555FIM+\u3002",                                                       	        		//WARNING_TCPIP2
					"\n\u544A\u793A\uFF1A\u4F7F\u7528TCP/IP\u5C07\u66F4\u6709\u6548\u7387\uFF0C\u4F46\u60A8\u7684\u96FB\u8A71\u6216\u6D41\u52D5\u7DB2\u7D61\u9700\u652F\u63F4\u6B64\u9805\u529F\u80FD", 		//NOTIFY_TCPIP
					" \"\u9023\u7DDA\u65B9\u5F0F\" \u9078\u9805\u4E0D\u80FD\u7528\uFF0C\u56E0\u70BA\u60A8\u7684\u96FB\u8A71\u4E0D\u652F\u63F4\u7DB2\u7D61\u63D2\u53E3\u529F\u80FD\u3002", 					//NOTIFY_TCPIP2
					"\u9023\u63A5\u65B9\u5F0F\uFF08\u9700\u8981\u91CD\u65B0\u555F\u52D5\uFF09\uFF1A",                       			//CONNECTION_TYPE
					"\u50B3\u9001\u5230\uFF1A{%1}",                                                             			//SEND_TO
					"\u50B3\u9001",                                                                             			//SEND_BUTTON
					"\u8FD4\u56DE",                                                                             			//BACK_BUTTON
					"\u4E0D\u80FD\u50B3\u9001\u7A7A\u767D\u8A0A\u606F",                                         			//EMPTY_MESSAGE
					"\u4E0D\u80FD\u50B3\u9001\u8A0A\u606F\u5230\u5DF2\u96E2\u7DDA\u7684MSN\u7528\u6236",          			//OFFLINE_MSN_MSG
					"\u8A3B\u518A",                                                                             			//REGISTRATION
					"\u8A3B\u518A",                                                                             			//REGISTRATION_BUTTON
					"\u8ACB\u8F38\u5165\u60A8\u7684\u8A3B\u518A\u78BC\uFF1A ",                                 				//ENTER_LICENCE
					"\u932F\u8AA4\u8A3B\u518A\u78BC\u3002\u8A3B\u518A\u78BC\u9700\u5305\u62EC{%1}\u500B\u7B26\u865F", 			//WRONG_LICENCE
					"\u4E0D\u80FD\u9023\u63A5\u5230\u4F3A\u670D\u5668\u3002\u662F\u5426\u5617\u8A66\u591A\u4E00\u6B21\uFF1F", 		//CANT_CONNECT
					"\u4E0D\u660E\u56B4\u91CD\u932F\u8AA4",                                                     			//CRITICAL_ERROR
					"\u60A8\u53EF\u65BC\u4F9B\u61C9\u5546\u7DB2\u9801\u8CFC\u8CB7\u5168\u529F\u80FD\u53CA\u6C92\u6709\u4EFB\u4F55\u9650\u5236\u4E4B\u7248\u672C\u3002\n",										//NOT_LIMITED
					"\u7528\u6236\u8CC7\u6599",                                                                 			//USER_INFO
					"\u5225\u540D\uFF1A",                                                                       			//NICK
					"\u767B\u5165\u540D\u7A31\uFF1A",                                                           			//ID
					"\u670D\u52D9\uFF1A",                                                                       			//SERVICE
					"\u72C0\u614B\uFF1A",                                                                       			//STATUS_CONFIG
					"\u8B8A\u66F4\u72C0\u614B",                                                                 			//CHANGE_STATUS
					"\u8B8A\u66F4",                                                                             			//CHANGE
					"\u6307\u4EE4\u7121\u6548\uFF1A ",                                                          			//UNKNOWN_COMMAND
					"\u4E0D\u652F\u63F4\u4E4B\u53C3\u6578\uFF1A ",                                              			//UNKNOWN_PARAMETER
					"\u53C3\u6578\u5C1A\u672A\u8A2D\u5B9A\uFF1A paramName=",                                     			//PARAM_NOT_SET
					"\u8A3B\u518A\u4E2D\uFF0C\n\u8ACB\u7A0D\u5019\u2022\u2022\u2022 ",                                         //WAIT_REG_MSG
					"\u6B63\u5728\u767B\u5165\u5230\u4F3A\u670D\u5668 \n\u8ACB\u7A0D\u5019\u2022\u2022\u2022",                 //WAIT_LOADING_MSG
					"\u7121\u6548\u6BB5\u843D\u540D\u7A31",                                                     			//INVALID_SESSION
					"\u4F3A\u670D\u5668\u9023\u63A5\u7D42\u65B7\uFF0C\u91CD\u65B0\u9023\u63A5\u4E2D\u2022\u2022\u2022",          //CON_CLOSED
					"\u6B63\u5728\u7D42\u65B7\u4F3A\u670D\u5668\u9023\u63A5",                                   			//DISCONNECTING_STR

					"\u7A0B\u5F0F\u5B97\u65E8",                               //ABOUT_CAPTION
					"\u7C21\u4ECB",                                 //ABOUT_SHORT_DESCRIPTION
					"\u6309\u9375\u4F7F\u7528",                  //ABOUT_USE_OF_KEYS
					"\u8B93\u60A8\u5F88\u5BB9\u6613\u5730\u4F7F\u7528AOL, ICQ, MSN, Yahoo, Google Talk \u53CA Jabber systems\u4F86\u9032\u884C\u901A\u8A0A", //ABOUT_BODY
					"IM+ \u652F\u63F4 AOL, ICQ, MSN, Yahoo, Google Talk \u53CA Jabber systems.\n\u672C\u7A0B\u5F0F GPRS \u9023\u63A5\u3002\n\u6280\u8853\u652F\u63F4\u8868\uFF1A support.vendor.example/java", //ABOUT_BODY_PROG
					"IM+ \u4E4B\u6240\u6709\u529F\u80FD\u7686\u53EF\u900F\u904E\u529F\u80FD\u8868\u53CA\u5DF2\u6A19\u793A\u7684\u529F\u80FD\u9375\u4F86\u9032\u884C\u3002", //ABOUT_BODY_TRIAL
					"",
					"\u6216\u9078\u64C7\u2018\u8A66\u7528\u2019\u4F7F\u7528\u8A66\u7528\u6A21\u5F0F",//TRIAL
					"\u8ACB\u78BA\u5B9A\u60A8\u5DF2\u95B1\u8B80\u53CA\u8D0A\u6210 EULA\uFF0C\u4F4D\u7F6E\uFF1A http://eula.vendor.example/java.htm",//EULA_MSG
					"\u9375\u76E4\u5DF2\u9396\u5B9A",//KEYPAD_IS_LOCKED
					"\u9577\u6309 \"#\" \u9375",//PRESS_AND_HOLD
					"\u4EE5\u89E3\u9664\u9375\u76E4\u9396",//TO_UNLOCK
					"",
					"\u9396\u5B9A\u9375\u76E4",    //LOCK_KEYPAD
					"\u9023\u63A5\u4E2D\u2022\u2022\u2022",
					"\u9023\u63A5\u4E2D\u2022\u2022\u2022",
					"\u4E0D\u80FD\u50B3\u9001\u8A0A\u606F\u5230\u5DF2\u96E2\u7DDA\u7684AOL\u7528\u6236",		//OFFLINE_AIM_MSG
					"\u60A8",  																			//SENDER
					"\u78BA\u5B9A",                                                               		//CONFIRMATION_HEADER
					"\u5F9E\u806F\u7D61\u4EBA\u5217\u8868\u4E2D\u522A\u9664\uFF1F",                                       //DELETE_USER_Y_N
					"\u5426",                                                                             //NO_BUTTON
					"\u522A\u9664\u806F\u7D61\u4EBA",                                                        //DELETE_CONTACT
					"\u65B0\u589E\u806F\u7D61\u4EBA",                                                                //ADD_USER_YN
					"\u65B0\u589E\u4F7F\u7528\u8005",                                                                      //SEARCH_TITLE
					"\u6B63\u5728\u65B0\u589E\u806F\u7D61\u4EBA",                                                     //ADD_USER_SYNOMYZ
					"\u6B63\u5728\u8F09\u5165\u806F\u7D61\u4EBA\u5217\u8868\uFF0C\u8ACB\u7A0D\u5F8C\uFF0E\uFF0E\uFF0E",//GETTING_SERVER_LIST
					"\u4E0D\u80FD\u65B0\u589E\u806F\u7D61\u4EBA\u3002\u8ACB\u5148\u9023\u63A5\u5230\u6B64\u670D\u52D9\u3002",                 //CANT_ADD_SERVER
					"\u8ACB\u9023\u63A5\u5230\u6B64\u670D\u52D9\u3002",                                                        //TRY_FIRST_CONNECT
					"\u8A66\u7528",             //TRIAL_STRING
					"IM+ \u4E3B\u984C",    														//IMPLUS_THEME
					"\u8A18\u9304",    																	//HISTORY
					"\u6700\u5927\u8A18\u9304\u5927\u5C0F(\u8A0A\u606F):",										//MAX_HISTORY_SIZE
					"\u6B64\u4F7F\u7528\u8005\u4E4B\u8A18\u9304\u5C07\u88AB\u522A\u9664\u3002\u662F\u5426\u7E7C\u7E8C\uFF1F",		//CLEAR_HISTORY_WARNING
					"\u6E05\u9664\u8A18\u9304",											//CLEAR_HISTORY
					"\u64AD\u653E\u97F3\u6548\uFF1A",									//HISTORY_LUECLSUB_SOUND
					"\u986F\u793A\u63D0\u793A\u8A0A\u606F\uFF1F",     									//HISTORY_LUECLSUB_ALERT
					"\u7DB2\u7D61",																//NETWORK
					"\u901A\u544A",																//NOTIFICATION
					"\u6E05\u9664\u8A18\u9304",														//CLEAR_HISTORY
					"\u6C92\u6709\u8A18\u9304",    														//HISTORY_EMPTY
					"\u7576\u63A5\u6536\u5230\u65B0\u8A0A\u606F\u6642\uFF1A", 									//WHEN_NEW_IS
					"\u754C\u9762", 																		//INTERFACE
					"\u65B0\u8A0A\u606F",  																		//CHAT_OPTIONS
					"\u65B0\u589E\u4F7F\u7528\u8005{%1}\u5230\u806F\u7D61\u4EBA\u5217\u8868\uFF1F",												//ADD_USER_FROM_OTHER
					"\u806F\u7D61\u4EBA\u6392\u5E8F", 																//SORT_CONTACTS
					"\u6309\u7167\u72C0\u614B", 																	//SORT_STATUS
					"\u6309\u7167\u5B57\u6BCD\u9806\u5E8F", 												//SORT_ABC
					"\u9707\u52D5\uFF1A", 																			//VIBRATE_ONOFF
					"\u8A9E\u8A00", 																								//LANGUAGES
					"English", 																								//MENU_ENGLISH
					"\u7C21\u9AD4\u4E2D\u6587", 																					//MENU_SIMPLE
					"\u7E41\u9AD4\u4E2D\u6587", 																			//MENU_TRADITIONAL
					"\u8A2D\u5B9A\u8A2A\u554FIM+\u4F3A\u670D\u5668\u7684\u9593\u9694\u6642\u9593\uFF0C\u9019\u53EF\u4EE5\u63A7\u5236\u60A8\u4EE5HTTP\u9023\u7DDA\u7684\u8CBB\u7528\u3002",//POLLING_INTERVAL_INFO
					"IM+\u4E0D\u88AB\u5141\u8A31\u4F7F\u7528\u7DB2\u7D61\u9023\u7DDA\u3002 \u8ACB\u5141\u8A31IM+\u4F7F\u7528\u7DB2\u7D61\u9023\u7DDA\u3002",						//NETWORK_DENIED_ERROR
					"\u8A3B\u518A\u6210\u529F\u3002 ",																						          //REGISTERED_SUCCESSFULLY
					"\u6388\u6B0A\u5931\u6557\uFF0C\u8ACB\u6AA2\u67E5\u60A8\u7684\u767B\u5165\u5E33\u6236/\u5BC6\u78BC\u3002"//AUTH_FAILED
				};
	}

	/**
	 * The English table. It is also loaded whenever the locale is missing or is not one of the two
	 * exact Chinese codes. Some entries here have no trailing label comment, for instance the
	 * NEW_MSG text, the already-connected message, the connecting and configuring templates and
	 * the TCP/IP messages. They still occupy the same positions as the labelled entries in the
	 * Chinese tables.
	 */
	public static void loadEnglish() {
		// The label comments are the only names the slots have in this class. Where a label
		// repeats, such as CONTACTS, SETTINGS or CLEAR_HISTORY, the two entries are still separate
		// ids at different positions. For example, the NEW_MSG slot holds New message. You
		// received message from {%1}; getString returns it with the marker, and getFormattedString
		// returns it with the sender's name in place of the marker.
		strings = new String[]{
					"Error",                                                    //ERROR
					"Warning",                                                    //WARNING
					"Information",                                                    //INFO
					"Online",                                                    //STATUS_ONLINE
					"Away",                                                            //STATUS_AWAY
					"DND",                                                            //STATUS_DND
					"N/A",                                                            //STATUS_NA
					"Invisible",                                                    //STATUS_INVISIBLE
					"Offline",                                                            //STATUS_OFFLINE
					"Cancel",                                                    //CANCEL
					"Yes",                                                        //YES
					"Exit",                                                        //EXIT
					"Contact List",                                                //CONTACT_LIST
					"Services",                                             //SERVICES
					"Open Dialog",                                                        //OPEN_DIALOG
					"",
					"Details",                                                    //INFO_BUTTON
					"Back",                                                //BACK
					"Send",                                                    //SEND
					"Contacts",                                            //CONTACTS
					"Clear Dialog",                                                    //CONVERSATOR_CLEAR
					"Prev",                                                //PREV_BUTTON
					"New message. You received message from {%1}",
					"No Messages. There are no unread messages from this user",                      //NO_MESSAGES
					"System message",                                            //SYSTEM_MESSAGE
					"From: ",                                                    //FROM
					"mes #{%1}",                                                //MES_WITH_NUMBER
					"Service List",                                                    //SERVICE_LIST
					"Contacts",                                                        //CONTACTS
					"Connect",                                                            //CONNECT
					"Disconnect",                                                    //DISCONNECT
					"Status",                                                        //STATUS
					"Configure",                                                    //CONFIGURE
					"Connect All",                                         //CONNECT All
					"Disconnect All",                                     //DISCONNECT All
					"Settings",                                                        //SETTINGS
					"About",                                                    //ABOUT
					"Help",                                                        //MENU_HELP
					"\nReason: ",                                                //REASON
					"Connection to {%1} failed.",                //SERVICE_CONNECT_FAILED
					"All transports already connected",            //ALL_TRANSPORTS_ALREADY_CONNECTED
					"Connecting to all configured services...",    //CONNECTING_ALL...
					"All transports disconnected",            //ALL_TRANSPORTS_ALREADY_DISCONNECTED
					"You are already connected to this transport",
					"Can`t connect. You must configure {%1} service at first",          //WRONG_CONFIGURATION
					"Connecting to {%1}",
					"Configuring {%1}",
					"Save",                                            //SAVE
					"Login: ",                                        //LOGIN
					"Password: ",                                        //PASSWORD
					"Encoding: ",                                            //ENCODING
					"Reconnect to use new login.",                //RECONNECT
					"Settings",                                            //SETTINGS
					"Server polling rate (min): ",            //POLLING_RATE_MENU
					"Online only Mode: ",                            //ONLINE_ONLY_MODE
					"Enabled",                                        //ACTIVATED
					"Settings saved.",                                //SETTINGS_SAVED
					" You have choosen the TCP/IP connection type, but your phone or mobile operator possible have no direct TCP/IP support.",
					" Restart IM+ now.",
					"\nNOTICE: Work with TCP/IP is more effective, but your phone and operator should support it.",
					"The \"Connection Type\" option was disabled because you phone haven't got socket support.",
					"Connection Type(needs restart!): ",
					"Send to: {%1}",                                //SEND_TO
					"Send",                                        //SEND_BUTTON
					"Back",                                        //BACK_BUTTON
					"Can't send an empty message",                        //EMPTY_MESSAGE
					"Can't send a message to offline MSN user",            //OFFLINE_MSN_MSG
					"Registration",                                        //REGISTRATION
					"Register",                                        //REGISTRATION_BUTTON
					"Please enter your Licence Code: ",//ENTER_LICENCE
					"Wrong Licence. Licence code must consist of {%1} symbols",//WRONG_LICENCE
					"Can`t connect to server. Try one more time?",//CANT_CONNECT
					"Unknown critical error",//CRITICAL_ERROR
					"You can buy full-function, not limited version at the vendors web page.\n",//NOT_LIMITED
					"User details",                                            //USER_INFO
					"Nick: ",                                            //NICK
					"ID: ",                                            //ID
					"Service: ",                                        //SERVICE
					"Status: ",                                        //STATUS_CONFIG
					"Change status",                                    //CHANGE_STATUS
					"Change",                                    //CHANGE
					"Invalid command name: ", //UNKNOWN_COMMAND
					"Unsupported param name: ",  //UNKNOWN_PARAMETER
					"Parametr not set: paramName=",          //PARAM_NOT_SET
					"Registering,\n please wait... ",                //WAIT_REG_MSG
					"Logging in to server,\n please wait...",            //WAIT_LOADING_MSG
					"Invalid SessionID",                                //INVALID_SESSION
					"Connection to server lost, reconnecting...",    //CON_CLOSED
					"Disconnecting from server",                //DISCONNECTING_STR

					"Aim of the application",                                //ABOUT_CAPTION
					"Short description",                                //ABOUT_SHORT_DESCRIPTION
					"Use of Keys",                        //ABOUT_USE_OF_KEYS
					"Easy communications through AOL, ICQ, MSN, Yahoo, Google Talk and Jabber systems",                //ABOUT_BODY
					"IM+ supports AOL, ICQ, MSN, Yahoo, Google Talk and Jabber systems.\nApplication requires GPRS connection.\nTechnical Support Form: support.vendor.example/java",
					"All features of IM+ are available from the main menu and labeled soft keys.",//ABOUT_BODY_TRIAL
					"",
					"or select 'Trial' for trial mode", //TRIAL
					"Make sure you have read and agreed with EULA, located here: http://eula.vendor.example/java.htm",//EULA_MSG
					"Keypad is locked", //KEYPAD_IS_LOCKED
					"Press and hold \"#\" key", //PRESS_AND_HOLD
					"to unlock the keypad", //TO_UNLOCK
					"",
					"Block keypad", //LOCK_KEYPAD_KEY
					"Connecting...",
					"Connecting...",
					"Can't send a message to offline AOL user",                                 //OFFLINE_AIM_MSG
					"You",                                                                         //SENDER
					"Confirmation",                                                                         //CONFIRMATION_HEADER
					"Delete from contact list?",                                                            //DELETE_USER_Y_N
					"No",                                                                                    //NO_BUTTON
					"Delete contact",                                                                        //DELETE_CONTACT
					"Add contact",                                                                            //ADD_USER_YN
					"Add user",                                                                                //SEARCH_TITLE
					"adding contact",                                                                            //ADD_USER_SYNOMYZ
					"Getting contact list, please wait...",                                                    //GETTING_SERVER_LIST
					"Can't add contacs. Connect to this service first.",                                    //CANT_ADD_SERVER
					"Please connect to service.",                                                                //TRY_FIRST_CONNECT
					"Trial",             //TRIAL_STRING
					"IM+ theme",    //IMPLUS_THEME
					"History",                                //HISTORY
					"Maximum history size(messages): ",    //MAX_HISTORY_SIZE
					"History for this user will be deleted. Continue?",//CLEAR_HISTORY_WARNING
					"Clear history", //CLEAR_HISTORY
					"Play sound:", //HISTORY_LUECLSUB_SOUND
					"Show alert message?",//HISTORY_LUECLSUB_ALERT
					"Network", //NETWORK
					"Notification", //NOTIFICATION
					"Clear history",                //CLEAR_HISTORY
					"History is empty",             //HISTORY_EMPTY
					"When new message arrives: ",                    //WHEN_NEW_IS
					"Interface",                                    //INTERFACE
					"Chat",                                    //CHAT_OPTIONS
					"Add user {%1} to contact list?",                //ADD_USER_FROM_OTHER
					"Sort contacts ",                            //SORT_CONTACTS
					"by status",                                //SORT_STATUS
					"alphabetically",                          //SORT_ABC
					"Vibration :",                                //VIBRATE_ONOFF
					"Language",                                    //LANGUAGES
					"English",                                        //MENU_ENGLISH
					"Simplified Chinese",                                //MENU_SIMPLE
					"Traditional Chinese",            //MENU_TRADITIONAL
					"Set up the time interval between requests to the IM+ server (Polling Rate) to control your connection costs(for HTTP connection type).",    //POLLING_INTERVAL_INFO
					"IM+ is not allowed to use network connections now. Please allow connection for IM+",//NETWORK_DENIED_ERROR
					"Registration successful! ",                          //REGISTERED_SUCCESSFULLY
					"Authorization failed, please check your login/password."//AUTH_FAILED

				};
	}

	/**
	 * Returns the entry at position id of whichever table was loaded last. There is no range
	 * check: an id below zero, or equal to or above the table length, throws
	 * ArrayIndexOutOfBoundsException. A call before any table is loaded throws
	 * NullPointerException. Placeholder slots return an empty string, and templates come back with
	 * {%1} untouched.
	 */
	public String getString(int id) {
		// A plain array read. The result is the element object stored in the table, so two calls
		// with the same id under the same table return the same String.
		return strings[id];
	}

	/**
	 * Looks up the text for id and puts param in place of the first {%1} in it. Only that one
	 * marker is replaced, so a second {%1} in the same text would stay in the result as written.
	 * Text without a marker comes back unchanged and param is ignored. This means a plain id works
	 * here as well as a template id, and a template passed to getString just shows its marker.
	 */
	public String getFormattedString(int id, Object param) {
		// Goes through getString, so the same range and load-order preconditions apply. The
		// template is taken from the table that is active at the moment of the call.
		String msg = getString(id);
		// The marker must have exactly this spelling, braces and percent sign included, four
		// characters in all. A template written as {1} or %1 is not matched and is returned as it
		// stands.
		String key = "{%1}";
		// indexOf finds only the leftmost match. For the English connecting template, Connecting
		// to {%1}, the marker starts at index 14, because the prefix Connecting to plus its
		// trailing space is 14 characters long.
		int position = msg.indexOf(key);
		// -1 is the indexOf result for no match, which is the only case that skips the rewrite.
		if (position == -1) {
			// Returns the stored text itself, without building a buffer, so formatting a plain id
			// costs one lookup and one search.
			return msg;
		}
		// Copies the template into a mutable buffer. The String held in the table is not changed,
		// so the same template can be formatted again with a different value.
		StringBuffer buff = new StringBuffer(msg);
		// Removes the four marker characters. Continuing the example, delete(14, 18) turns
		// Connecting to {%1} into Connecting to with its trailing space, and position 14 is now
		// the end of the text.
		buff.delete(position, position + key.length());
		// String.valueOf gives the object's toString result, or the four letters null when param
		// is null. Inserting at the same position puts the value where the marker was: with param
		// server1 the example becomes Connecting to server1. A number works too: for the English
		// WRONG_LICENCE slot, an Integer 16 gives Wrong Licence. Licence code must consist of 16
		// symbols. The inserted value is not searched again, so a param that itself contains {%1}
		// stays as given.
		buff.insert(position, String.valueOf(param));
		// Returns a new String built from the buffer, so the result is separate from both the
		// table entry and any later call's output.
		return buff.toString();
	}
}
