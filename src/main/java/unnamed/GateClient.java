package unnamed;

import core.IMLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Background HTTP worker: queued messages are batched into one POST per wakeup and the reply goes
 * to the ResponseListener.
 */
public class GateClient extends AbstractConnection implements Runnable {

  private volatile boolean stopped = false;

  private String gateUrl = "http://gate.example/gate";

  private Vector pending = new Vector();

  private ResponseListener callback;

  private String sessionId = "";

  private volatile boolean busy = false;

  private String requestPath;

  private int retries;

  private String scheme = "http";

  /**
   * @return the scheme
   */
  public String getScheme() {
    return scheme;
  }

  public GateClient(ResponseListener callback) {
    super();
    retries = 5;
    // The GATE-URL property is only used when it is non-empty and contains a colon.
    gateUrl = getSetting("GATE-URL", gateUrl);
    this.callback = callback;
    setPath("/register");
    new Thread(this).start();
  }

  public GateClient() {
    super();
  }

  public void reloadState() {
    IMLoader.getStorage().refresh();
    IMLoader.getConnection().reload();
    IMLoader.getRosterScreen().clear();
  }

  public final String getSessionId() {
    return sessionId;
  }

  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }

  public void setPath(String path) {
    // Built from the current gateUrl, so changing the URL later needs setPath called again.
    requestPath = gateUrl + path;
  }

  public String getGateUrl() {
    return gateUrl;
  }

  public void setGateUrl(String url) {
    gateUrl = url;
  }

  /**
   * Enqueue a message
   * 
   * @param message
   * @throws IOException
   */
  public synchronized void enqueue(String message) throws IOException {
    pending.addElement(message);
    notify();
  }

  public void wakeUp() {
    synchronized (this) {
      try {
        notify();
      } catch (Exception ex) {
        // ignore Illegal monitor state exception
      }
    }
  }

  public void run() {
    while (!stopped || pending.size() > 0) {
      String request;
      synchronized (this) {
        // Waits for work; the stop flag is checked only between waits, so a request in progress
        // always finishes, and what is queued, such as the logouts on exit, is still sent.
        while (pending.size() == 0) {
          try {
            wait();
          } catch (InterruptedException ie) {
            // Ignore -> loop again
          }
          // Only stop if we're anywhere but in a request
          if (stopped && pending.size() == 0) {
            return;
          }
        }

        request = "";
        for (int i = 0; i < pending.size(); ++i) {
          // Pending messages are joined with "\n\r" in enqueue order, e.g. "a" and "b" become
          // "a\n\rb".
          request += ((i == 0 ? "" : "\n\r") + pending.elementAt(i));
        }
        pending.removeAllElements();

      }
      sendRequest(request);
    }
  }

  private void sendRequest(String body) {
    HttpConnection connection = null;
    DataInputStream in = null;
    DataOutputStream out = null;
    String result = null;
    String error = null;
    boolean hasError = false;

    if ("".equals(body)) {
      // An empty body is sent as "Nop" so the POST still carries a request.
      body = "Nop";
    }

    int retries = this.retries;
    while (retries > 0) {
      try {

        // Open a HTTP connection
        connection = null;
        in = null;
        out = null;
        busy = true;
        if (null != IMLoader.getInstance()) {
          IMLoader.getStorage().setBusy(busy); // show waiting
        }
        String urlParams = "";
        if (null != sessionId) {
          // The session id goes in the query string as ?id=...
          urlParams = "?id=" + sessionId;
        }
        connection = 
          (HttpConnection) Connector.open(requestPath + urlParams);
        connection.setRequestMethod(HttpConnection.POST);

        // Write request body
        out = connection.openDataOutputStream();
        // Body and reply use writeUTF/readUTF framing: a two-byte length and modified UTF-8, so
        // the server must use the same format.
        out.writeUTF(body);
        out.close();
        // Read response body
        in = connection.openDataInputStream();
        result = in.readUTF();
        retries = 0;
        in.close();
        connection.close();

      } catch (SecurityException sex) {
        // A security refusal ends the request with no retry and no callback; the waiting
        // indicator is cleared and the loader woken, as after any request.
        new InfoForm((byte) 3, 
            LocalizedStrings.instance.getString(142));
        busy = false;
        IMLoader.getStorage().setBusy(busy);
        IMLoader.getInstance().wakeUp();
        return;
      } catch (IOException ex) {
        // IOExceptions are retried up to retries times (5 by default) with 3 seconds between
        // attempts; the error is only reported after the last one.
        if (--retries <= 0) {
          hasError = true;
          error = ex.getMessage();
        }

        if (in != null) {
          try {
            in.close();
          } catch (IOException ee) {
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (IOException se2) {
          }
        }
        if (connection != null) {
          try {
            connection.close();
          } catch (IOException ee) {
          }
        }

        // While the app is paused the thread waits here until notified.
        if (IMLoader.paused) {
          // Wait until app is resumed
          synchronized (this) {
            try {
              wait();
            } catch (Exception e) {
            }
          }
        }

        // Try again in 3s
        try {
          Thread.sleep(3000);
        } catch (Exception ee) {
        }
      } catch (Exception ex) {
        hasError = true;
        error = ex.getMessage();
        if (in != null) {
          try {
            in.close();
          } catch (Exception ee) {
          }
        }
        if (out != null) {
          try {
            out.close();
          } catch (Exception se2) {
          }
        }
        if (connection != null) {
          try {
            connection.close();
          } catch (Exception ee) {
          }
        }
        // Any other exception fails at once without retrying.
        retries = 0;
      }
    } // while retries > 0

    // The callback and busy reset are skipped when there is no loader instance.
    if (null != IMLoader.getInstance()) {
      if (hasError) {
        this.callback.handleError(error);
      } else {
        this.callback.onSuccess(result);
      }
      busy = false;
      IMLoader.getStorage().setBusy(busy);
      IMLoader.getInstance().wakeUp();
    }
  }

  public void stop() {
    stopped = true;
    wakeUp();
  }

  public boolean isBusy() {
    return busy;
  }

  // -- Image loading --
  public Image loadImage(String url) {
    return fetchImage(getGateUrl() + "/image/" + url);
  }

  private Image fetchImage(String url) {
    // Open a HTTP connection

    ContentConnection connection = null;
    DataInputStream in = null;
    Image image = null;
    try {
      connection = (ContentConnection) Connector.open(url);
      in = connection.openDataInputStream();
      byte[] data = null;

      // getLength returns -1 when the size is unknown, so the stream is read to the end instead.
      int len = (int) connection.getLength();

      if (len != -1) {
        // If the length of the data is known then read exactly the
        // right number of bytes:
        data = new byte[len];
        in.readFully(data);
      } else {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // If the length if not known, read the bytes one at a time.
        int ch;
        while ((ch = in.read()) != -1) {
          buffer.write(ch);
        }
        data = buffer.toByteArray();
        buffer.close();
      }

      image = Image.createImage(data, 0, data.length);
      in.close();
      connection.close();

    } catch (Exception e) {
      if (in != null) {
        try {
          in.close();
        } catch (Exception ee) {
        }
      }
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ee) {
        }
      }
    }

    // Returns null when any step fails.
    return image;
  }

}
