/*
 * Holds one contact's type character, server id, display name and presence byte. describe() joins
 * type and id into the key that the chat and roster code use to look contacts up. The static
 * helpers turn presence bytes into three-letter tags and back, with 6 ("OFL") as the fallback both
 * ways. groupName maps group numbers 1 to 5 to localized strings, and any other number to one
 * default string.
 */
package unnamed;

public class Buddy {
  private byte status;

  private char type;

  //name of buddy (can be different from id)
  private String name;

  //id used by server
  private String id;

  public Buddy(char type, String id) {
    // An id-only buddy uses the id as its name and starts at status 6, which presenceCode turns
    // into "OFL".
    this(type, id, id, (byte) 6);
  }

  public Buddy(char type, String id, String name, byte status) {
    super();
    this.type = type;
    this.id = id;
    this.name = name;
    this.status = status;
  }

  public byte getStatus() {
    return status;
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public char getType() {
    return type;
  }

  /**
   * Type 'm' with id "bob" gives "tr=m;id=bob". Two buddies with equal type and id share one key,
   * whatever their names.
   */
  public String describe() {
    return "tr=" + type+ ";id=" + id;
  }

  public static String groupName(int group) {
    switch (group) {
    case 1:
      return LocalizedStrings.instance.getString(3);
    case 2:
      return LocalizedStrings.instance.getString(4);
    case 3:
      return LocalizedStrings.instance.getString(5);
    case 4:
      return LocalizedStrings.instance.getString(6);
    case 5:
      return LocalizedStrings.instance.getString(7);
    default:
      return LocalizedStrings.instance.getString(8);
    }
  }

  /**
   * An unknown byte such as 0 or 7 falls to "OFL", the same as 6.
   */
  public static String presenceCode(byte status) {
    switch (status) {
    case 2:
      return "AWY";
    case 3:
      return "DND";
    case 1:
      return "ONL";
    case 4:
      return "N/A";
    case 5:
      return "INV";
    case 6:
      return "OFL";
    default:
      return "OFL";
    }
  }

  /**
   * Reverses presenceCode. The constant-first equals calls accept null, so null or any unknown tag
   * returns 6.
   */
  public static byte parsePresence(String tag) {

    if ("ONL".equals(tag)) {
      return 1;
    } else if ("AWY".equals(tag)) {
      return 2;
    } else if ("DND".equals(tag)) {
      return 3;
    } else if ("N/A".equals(tag)) {
      return 4;
    } else if ("INV".equals(tag)) {
      return 5;
    } else if ("OFL".equals(tag)) {
      return 6;
    } else {
      return 6;
    }
  }
}
