/*
 * Plays short tone sequences on the device tone player through ToneControl, holding one player at
 * a time. applySequence closes that player and builds a new one loaded with the sequence chosen by
 * sequenceIndex. playEvent rebuilds only when an event needs a different sequence, then starts the
 * current player. Because playEvent is synchronized, a rebuild and a start from two threads cannot
 * interleave.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

public class TonePlayer {

	public byte volume = 50;
	public byte duration = 8;
	public byte baseNote = 60; // Middle 'C'
	
	/**
	 * Field initializers run in order, so these notes and the melody arrays are fixed from
	 * baseNote and duration when the object is built: upperNote 82, middleNote 70, lowerNote 62.
	 * Changing baseNote later does not alter them.
	 */
	public byte upperNote = (byte)(baseNote + 22);
	public byte middleNote = (byte)(baseNote + 10);
	public byte lowerNote = (byte)(baseNote + 2);
	public byte restNote = -1; // rest
	
	
	// Sequences
	public byte[] defaultMelody = {-2,1, -3,60, -5,0, (byte)(baseNote + 20),duration, (byte)(baseNote + 25),duration, (byte)(baseNote + 30),duration, restNote,duration, -6,0, -7,0  };
	
	public byte[] alertMelody = {-2,1, -3,40, -5,0, middleNote,duration, (byte)(middleNote + 5),duration, (byte)(middleNote + 10),duration, (byte)(baseNote + 25),duration, restNote,duration, -6,0, -7,0  };
	public byte[] errorMelody = {-2,1, -3,30, -5,0, middleNote,duration, (byte)(baseNote + 22),duration, baseNote,duration, middleNote,duration, restNote,duration, -6,0, -7,0  };
	public byte[] successMelody = {-2,1, -3,30, -5,0, (byte)(baseNote + 30),duration, (byte)(baseNote + 15),duration, (byte)(baseNote + 30),duration, (byte)(baseNote + 30),duration, (byte)(baseNote + 30),duration, restNote,duration, -6,0, -7,0  };
	
	
	private Player player; // JSR-135 native player
	private int sequenceIndex = 1; // default sequence
	
	// Public constructor
	public TonePlayer () {
		applySequence();
	}
	
	/**
	 * Index 0 loads a one-byte sequence, 1 to 4 load the four melodies in field order, and any
	 * other value loads the default melody. Exceptions are caught here, so a failed rebuild is not
	 * reported to callers.
	 */
	private void applySequence () {
		
		try {
			
			if (player != null) player.close();
			
			player = Manager.createPlayer("device://tone");
			player.realize();
			ToneControl control = (ToneControl) player.getControl("ToneControl");
			
			switch (sequenceIndex) {
				case 0:
					control.setSequence(new byte[] {-1});
				break;
				
				case 1: control.setSequence(defaultMelody);
				break;
				
				case 2: control.setSequence(alertMelody);
				break;
				
				case 3: control.setSequence(errorMelody);
				break;
				
				case 4: control.setSequence(successMelody);
				break;
				
				default: control.setSequence(defaultMelody);
				break;
			}
		}
		catch (Exception e) {
		}
	}
	
	/** Public method to play the tone sequence for an 'event' id
	 * @param event event id
	 */
	public synchronized void playEvent (int event) {
		
		// Sound disabled
		if (SettingsMenu.soundIndex == 0) return;
		
		// Event ids other than 1 and 2 play whatever sequence is loaded. The second check needs
		// event 1, so after an event 2 the next event 1 reloads the configured sequence; for
		// example, soundIndex 2 brings back the alert melody.
		try {
			
			// Event 2 always uses sequence 4
			if (event == 2 && sequenceIndex != 4) {
				
				sequenceIndex = 4;
				applySequence();
			}
			// Event 1 uses the configured sequence
			if (sequenceIndex != SettingsMenu.soundIndex && (event == 1)) {
				sequenceIndex = SettingsMenu.soundIndex;
				applySequence();
			}
			if (player != null) player.start();
		}
		catch (Exception e) {
			
		}
	}
	
}
