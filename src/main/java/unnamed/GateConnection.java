/*
 * Keeps one socket session to a gate server on a background thread. run opens the connection with
 * retries, sends a handshake through pendingOut, flushes queued messages, and then blocks reading
 * frames until the stream fails, after which it reconnects. Every frame on the wire is a 254
 * marker byte followed by a writeUTF string, and each received string goes to the
 * ConnectionListener. Text from enqueue is written straight to outStream once a session is set up
 * and is queued otherwise; the queue and the handover of outStream share this object's lock. A
 * timer checks every ten minutes whether anything arrived recently and forces a reconnect when
 * nothing has.
 */
package unnamed;

import core.IMLoader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

public class GateConnection extends AbstractConnection
    implements Runnable
{

    /**
     * Default gate address; the one-argument constructor replaces it through getSetting and copies
     * it to url.
     */
    private String gateUrl;
    /**
     * Address passed to Connector.open on every connection attempt.
     */
    private String url;
    private String urlDefault;
    /**
     * Set true after a direct write succeeds; its value is passed to the storage's setSending.
     */
    private volatile boolean running;
    /**
     * Once stop sets it, both the outer reconnect loop and the inner read loop of run end.
     */
    private volatile boolean stopped;
    /**
     * Attempts per openConnection call, set to 5 by start.
     */
    private int retries;
    /**
     * Messages whose direct write failed, kept in send order until flushQueue writes them on the
     * next session; guarded by this object's lock.
     */
    private Vector queue;
    private ConnectionListener listener;
    private StreamConnection connection;
    private DataInputStream inStream;
    private DataOutputStream outStream;
    /**
     * Output stream of a session that is still being set up. The handshake and the flushed frames
     * use it before flushQueue hands it over to outStream.
     */
    private DataOutputStream pendingOut;
    private String lastMessage;
    private Thread thread;
    /**
     * Turns true after the first full session setup in run; sendHandshake writes nothing while it
     * is false.
     */
    private boolean connected;
    /**
     * Time in milliseconds of the last received frame, compared by the keep-alive task; it stays 0
     * until a frame arrives or setLastReceived is called.
     */
    private long lastReceived;
    private Timer timer;
    private TimerTask keepAliveTask;
    /**
     * Connection object fetched from IMLoader in sendHandshake, whose entries are replayed during
     * the handshake.
     */
    private Options dispatcher;
    public boolean opened;
    /**
     * Cleared when opening is refused with a SecurityException; run then exits, and sendRequest
     * shows a notice instead of writing.
     */
    public boolean reconnectAllowed;
    private String protocol;

    
    
    /**
     * Reads the gate address from the GATE-SOCK-URL setting, with the built-in address as
     * fallback, then starts the worker thread and timer. start comes last because the thread reads
     * listener and url.
     */
    public GateConnection(ConnectionListener connectionlistener)
    {
        gateUrl = "socket://gate.example:30000";
        urlDefault = "";
        running = false;
        stopped = false;
        queue = new Vector();
        listener = null;
        connection = null;
        inStream = null;
        outStream = null;
        pendingOut = null;
        lastMessage = null;
        connected = false;
        timer = null;
        keepAliveTask = null;
        dispatcher = null;
        opened = false;
        reconnectAllowed = true;
        protocol = "tcp";
       listener = connectionlistener;
        gateUrl = getSetting("GATE-SOCK-URL", "socket://gate.example:30000");
        url = gateUrl;
        start();
    }

    /**
     * Connects to the given address instead; gateUrl keeps its default.
     */
    public GateConnection(ConnectionListener connectionlistener, String s)
    {
        gateUrl = "socket://gate.example:30000";
        urlDefault = "";
        running = false;
        stopped = false;
        queue = new Vector();
        listener = null;
        connection = null;
        inStream = null;
        outStream = null;
        pendingOut = null;
        lastMessage = null;
        connected = false;
        timer = null;
        keepAliveTask = null;
        dispatcher = null;
        opened = false;
        reconnectAllowed = true;
        protocol = "tcp";
        listener = connectionlistener;
        url = s;
        start();
    }

    /**
     * Starts the reader thread and the keep-alive timer; each call creates a new thread and a new
     * timer.
     */
    private void start()
    {
        retries = 5;
        thread = new Thread(this);
        thread.start();
        timer = new Timer();
        // Reconnects when nothing was received for longer than the poll interval plus two minutes.
        keepAliveTask = new TimerTask(){
			@Override
			public void run() {
		           System.out.println(lastReceived);
		            if((new Date()).getTime() - lastReceived > SettingsMenu.pollIntervalMs + 120000L)
		            {	            
		                // Closing the streams makes the reader's blocking read fail, which sends
		                // run back to its reconnect loop.
		                closeStreams();
		                GateConnection.this.restart();
		                // Resets the timestamp so the next check measures from this reconnect
		                // rather than firing again on the old value.
		                lastReceived = (new Date()).getTime();
					}			
			}

		}
				;              
        // The first check runs after ten minutes and then every ten minutes. With the default
        // pollIntervalMs of 120000 the threshold is 240000 ms, so four minutes of silence triggers
        // a reconnect at the next check.
        timer.schedule(keepAliveTask, 600000L, 600000L);
    }

    public String getScheme()
    {
        return protocol;
    }

    public void setPath(String s)
    {
    }

    public String getGateUrl()
    {
        return gateUrl;
    }

    public void setGateUrl(String s)
    {
        gateUrl = s;
    }

    public void reloadState()
    {
        IMLoader.getConnection().reload();
    }

    /**
     * Synchronized so a caller's write cannot interleave with flushQueue replaying the queue on
     * the worker thread.
     */
    public synchronized void enqueue(String s)
        throws IOException
    {
        sendRequest(s);
    }

    /**
     * A frame is one 254 marker byte, then the line plus a newline as writeUTF produces it (a
     * two-byte length and modified UTF-8). The flush makes the frame leave at once. With a null
     * stream the call throws, which sendRequest turns into queuing.
     */
    private void writeFrame(String line, DataOutputStream out)
        throws IOException
    {
        out.write(254);
        out.writeUTF(line + "\n");
        out.flush();
    }

    /**
     * Tries up to retries times and waits five seconds after each failed attempt, so five failures
     * take about 25 seconds. A SecurityException stops at once and forbids further reconnecting.
     * On success, inStream and pendingOut belong to the new connection.
     */
    private boolean openConnection()
    {
        int tries = retries;
        boolean success = false;
        while(tries > 0 && !success) 
            try
            {
                connection = (StreamConnection)Connector.open(url);
                inStream = connection.openDataInputStream();
                pendingOut = connection.openDataOutputStream();
                success = true;
            }
            catch(SecurityException securityexception)
            {
                tries = 0;
                reconnectAllowed = false;
            }
            catch(Exception exception)
            {
                tries--;
                // Releases any half-opened stream or connection before the next attempt.
                closeStreams();
                try
                {
                    Thread.sleep(5000L);
                }
                catch(Exception exception1) { }
            }
        return success;
    }

    /**
     * Sends an Id frame with the install id and waits for one reply frame, which readFrame also
     * hands to the listener. It then replays the entries for I, A, J, M, Y and G that the
     * dispatcher holds. Any failure becomes an IOException, so run drops the session.
     */
    private void sendHandshake()
        throws IOException
    {
        dispatcher = IMLoader.getConnection();
        // Nothing is written while connected is still false, which holds until run finishes its
        // first session setup.
        if(connected)
            try
            {
                writeFrame("Id inst(" + SettingsStore.getInstance().getInstallId() + ")  prtcl(139)", pendingOut);
                readFrame();
                if(dispatcher.hasEntry('I'))
                    writeFrame(dispatcher.getEntry('I', (byte)-1), pendingOut);
                if(dispatcher.hasEntry('A'))
                    writeFrame(dispatcher.getEntry('A', (byte)-1), pendingOut);
                if(dispatcher.hasEntry('J'))
                    writeFrame(dispatcher.getEntry('J', (byte)-1), pendingOut);
                if(dispatcher.hasEntry('M'))
                    writeFrame(dispatcher.getEntry('M', (byte)-1), pendingOut);
                if(dispatcher.hasEntry('Y'))
                    writeFrame(dispatcher.getEntry('Y', (byte)-1), pendingOut);
                if(dispatcher.hasEntry('G'))
                    writeFrame(dispatcher.getEntry('G', (byte)-1), pendingOut);
            }
            catch(Exception exception)
            {
                throw new IOException();
            }
    }

    /**
     * Writes queued messages oldest first and removes each one only after its write has returned.
     * A failure therefore leaves the unsent message at the head for the next session.
     */
    private void flushQueue()
        throws IOException
    {
        
            synchronized(this) {
    	 	while(queue.size() > 0) 
                try
                {
                    writeFrame((String)queue.elementAt(0), pendingOut);
                    queue.removeElementAt(0);
                }
                catch(Exception exception)
                {
                    throw new IOException();
                }
    	 	// Set while the queue is still locked, so a message sent meanwhile was queued and
    	 	// flushed above, and the next one is written directly.
    	 	outStream = pendingOut;
    	  }
    }

    /**
     * Skips bytes until the 254 marker, so stray bytes between frames are ignored. End of stream
     * before a marker raises IOException, which ends the read loop in run. A complete frame is
     * handed to the listener and refreshes lastReceived.
     */
    private void readFrame()
        throws IOException
    {
        int i;
        for(i = inStream.read(); i != 254 && i != -1; i = inStream.read());
        if(i == -1)
            throw new IOException();
        lastMessage = inStream.readUTF();
        listener.onMessage(lastMessage);
        lastReceived = (new Date()).getTime();
    }

    /**
     * Each pass of the outer loop makes one connection, until stopped is set or reconnecting is
     * forbidden. After a failed open it waits up to 60 seconds on this object's monitor when the
     * listener's onError returns false. It then reports the failure to storage and tries again.
     */
    public void run()
    {
    	    while(!stopped)
            {
	        opened = openConnection();
	        if(!reconnectAllowed)
	            break;
	        if(!opened)
	        {
	            if(!listener.onError("Connecting failed."))
		            synchronized(this)
		            {
		                try
		                {
		                    wait(60000L);
		                }
		                catch(Exception exception1) { }
		            }
	            IMLoader.getStorage().onConnectFailed();
            } else
            {
	            try
	            {
	                sendHandshake();
	                flushQueue();
	            }
	            catch(Exception exception)
	            {
	                // A broken session is dropped; the queue is kept for the next connection.
	                closeStreams();
	                continue;
	            }
	            // flushQueue set outStream: from here sendRequest writes directly instead of queuing.
	            pendingOut = null;
	            connected = true;
	            // Reads frames until one fails; the stream is then closed and the outer loop
	            // reconnects, unless stop has set stopped.
	            while(!stopped) 
	                try
	                {
	                    readFrame();
	                }
	                catch(Exception exception2)
	                {
	                    closeStreams();
	                    break;
	                }
	            
            }
    }

    }



    /**
     * An empty string is replaced by a Nop frame. A write failure, including a null outStream
     * while no session is set up, puts the message in the queue, so the caller sees no error.
     */
    private void sendRequest(String s)
    {
        if(!reconnectAllowed)
            new InfoForm((byte)3, LocalizedStrings.instance.getString(142));
        else
        {
            if("".equals(s))
                s = "Nop back(true)";
            try
            {
                writeFrame(s, outStream);
                running = true;
                if(null != IMLoader.getInstance())
                    IMLoader.getStorage().setSending(running);
            }
            catch(Exception exception)
            {
                synchronized(this) {
            		queue.addElement(s);
            	}
            }
        }
    }

    /**
     * Marks the connection closed and releases output, input and connection, nulling each so a
     * later write fails and is queued.
     */
    public void closeStreams()
    {
        opened = false;
        try
        {
            if(outStream != null)
            {
                outStream.close();
                outStream = null;
            }
            if(inStream != null)
            {
                inStream.close();
                inStream = null;
            }
            if(connection != null)
            {
                connection.close();
                connection = null;
            }
        }
        catch(Exception exception) { }
    }

    

    /**
     * Stops the timer and closes the streams, which breaks the reader's blocking read, so run ends
     * at its next check of stopped.
     */
    public void stop()
    {
        stopped = true;
        timer.cancel();
        keepAliveTask.cancel();
        closeStreams();
    }

    /**
     * Wakes the reader thread, which reconnects by itself once its streams are closed; no second
     * thread is started.
     */
    public void restart()
    {
        wakeUp();
    }


 
    /**
     * Sets the timestamp that the keep-alive check compares against.
     */
    public void setLastReceived(long time){
    	lastReceived = time;
    }
    
}
