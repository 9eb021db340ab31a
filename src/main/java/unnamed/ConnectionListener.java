package unnamed;

/**
 * Receives what the socket link reads: one call per frame, and one when connecting failed.
 */
public interface ConnectionListener {

  /**
   * One frame may hold several LF-separated lines; Connection2 splits them.
   */
  public void onMessage(String message);

  /**
   * Returns true when the error was handled, so the link retries at once instead of waiting.
   */
  public boolean onError(String error);
}
