package unnamed;

/**
 * Receives one parsed line from CommandParser: the command word, then each name(value) entry.
 */
public interface ParseListener {

  public void setCommand(String command);

  /**
   * In Connection2 a name given twice in one line keeps the later value.
   */
  public void addParameter(String name, String value);
}
