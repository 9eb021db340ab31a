/*
 * Declares the operations each gate link must supply, and gives every link two shared helpers: a
 * settings lookup with a fallback, and a wake-up for a thread waiting on the link.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;

/**
 * What both links to the gate have: GateClient over HTTP and GateConnection over a socket.
 */
public abstract class AbstractConnection {

  public abstract String getScheme();

  public abstract void setPath(String path);

  public abstract String getGateUrl();

  public abstract void setGateUrl(String url);

  public abstract void reloadState();

  public abstract void enqueue(String message) throws IOException;

  /**
   * A property is used only if it is non-empty and contains a colon. Otherwise, or if the lookup
   * throws, defaultValue is returned.
   */
  public String getSetting(String name, String defaultValue) {
    String setting = null;
    try {
      setting = IMLoader.getInstance().getProperty(name);
      if (null == setting || "".equals(setting) || setting.indexOf(':') == -1) {
        setting = defaultValue;
      }
    } catch (Exception ex) {
      setting = defaultValue;
    }

    return setting;
  }

  public abstract void stop();

  public boolean isBusy() {
    return false;
  }

  public void wakeUp() {
    synchronized (this) {
      notify();
    }
  }
}
