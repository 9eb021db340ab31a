package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that switches the keep-alive interval according to the highest state reported by any
 * transport. Mode 1 means no keep-alive timer is running.
 */
public class AppController {
	private static AppController instance = null;
	private Timer keepAliveTimer = null;
	private Timer timeoutTimer = null;
	private Hashtable timeouts = new Hashtable();
	private Hashtable states = new Hashtable(); 
	private int mode; 

	private AppController(){
		timeoutTimer = new Timer();
		mode = 1;
	}
	
	public static AppController getInstance(){
		if(null == instance)
			instance = new AppController();
		return instance;
	}
		
	/**
	 * Replaces any running keep-alive timer. Mode 3 pings every 30000 ms; other modes use
	 * SettingsMenu.pollIntervalMs.
	 */
	private final void startKeepAlive(int newMode){
		if(null != keepAliveTimer){
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}		
		mode = newMode;
		final int timeout = (mode == 3) ? 30000 : SettingsMenu.pollIntervalMs;
		keepAliveTimer = new Timer();
		keepAliveTimer.schedule(new TimerTask(){
			public void run(){
				IMLoader.getConnection().keepAlive();
			}
	    }, timeout, timeout);
    }
	
	/**
	 * Does nothing while no keep-alive timer exists. Otherwise it cancels pending timeouts and
	 * forgets all transport states. Synchronized with setState, which the timeout tasks call on
	 * the timer thread.
	 */
	public final synchronized void reset(){
		if(null == keepAliveTimer)
			return;
		for(Enumeration e = timeouts.elements(); e.hasMoreElements(); ){
			StateTask t = (StateTask) e.nextElement();
			t.markCancelled();
			t.cancel();
		}
		timeouts.clear();
		mode = 1;
		states.clear();
		keepAliveTimer.cancel();
		keepAliveTimer = null;
	}
	
	public synchronized void setState(char transport, int state){
		String key = transport + "";
		// The flag stops a task that is already running. cancel alone only prevents future runs.
		StateTask existing = (StateTask)timeouts.remove(key);
		if(null != existing){
			existing.markCancelled();
			existing.cancel();
		}
		// State 3 lasts at most 72000 ms per transport, then falls back to state 2.
		if( 3 == state ){
			StateTask timeout = new StateTask(transport);
			timeouts.put(key, timeout);
			timeoutTimer.schedule(timeout, 72000L);
		}else if ( 1 == state )
			IMLoader.getStorage().setTransportStatus(transport, (byte) 6);
		
		states.put(key, new Integer(state));
		updateMode();
	}
	
	// the highest state of all transports decides the keep-alive mode
	private void updateMode(){
		int max = 1;
		for(Enumeration e = states.elements(); e.hasMoreElements(); ){
			int s = ((Integer)e.nextElement()).intValue();
			if(s > max)
				max = s;
		}
		// The timers are rebuilt only when the highest state changes.
		if(mode == max)
			return;
		switch(max){
		case 1:
			reset();
			break;
		case 2:
			startKeepAlive(2);
			break;
		case 3:
			startKeepAlive(3);
			break;
		}
	}
	
	/**
	 * Restarts the keep-alive schedule only in mode 2; the transport states are kept.
	 */
	public synchronized void restart(){
		if(mode == 2){
			startKeepAlive(2);
		}
	}

	// ---- timeout check ---- 
	private class StateTask extends TimerTask{
		private final char key;
		private boolean cancelled;
		StateTask(char transport){
			key = transport;
			cancelled = false;
		}
		// drops the transport to state 2 unless the task was cancelled
		public void run(){
			synchronized(AppController.this){
				if(cancelled)
					return;
				setState(key, 2);
			}
		}
		public void markCancelled(){
			cancelled = true;
		}
	}

}
