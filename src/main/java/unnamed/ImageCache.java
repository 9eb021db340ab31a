/*
 * Loads PNG resources into a shared static table and hands them out by key. preloadAll caches the
 * status 6 image of each transport at once, then starts a background thread whose run caches
 * statuses 1 to 5, each transport's connecting image, the unread marker and the smileys. Status
 * images use keys of the form "st_<status>_tr_<transport>". Until that thread finishes, lookups of
 * keys not yet stored return null.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageCache extends Thread {
	private static Hashtable images = new Hashtable();
	private static boolean loaded = false;
	/**
	 * Returns null when the resource cannot be read, as the IOException is swallowed.
	 */
	public static Image loadImage(String fileName) {
		Image image = null;
		try{
			image = Image.createImage(fileName);
		} catch(IOException e){
		}
		return image;
	}
	
	public static Image getStatusImage(Buddy c) {
		if(null == c)
			return null;
		// An unread message overrides the buddy's status icon.
		if( IMLoader.getInstance().getChatManager().hasUnread(c))
			return (Image) images.get("unread_message");
		return (Image)ImageCache.images.get("st_"+c.getStatus() + "_tr_"+c.getType());
	}

	public static Image getStatusImage(char transport, byte status) {
		return (Image)ImageCache.images.get("st_"+status + "_tr_"+transport);
	}
	public static Image getConnectingImage(char transport) {
		return (Image)ImageCache.images.get("_tr_"+transport+"_connecting");
	}

	public static void preloadAll(){
		// loaded turns true only at the end of run, so a second call made before then starts
		// another thread.
		if(loaded)
			return;
		cacheStatusImage(Options.JABBER, (byte) 6);
		cacheStatusImage(Options.ICQ, (byte) 6);
		cacheStatusImage(Options.YAHOO, (byte) 6);
		cacheStatusImage(Options.AIM, (byte) 6);
		cacheStatusImage(Options.GTALK, (byte) 6);
		cacheStatusImage(Options.MSN, (byte) 6);
		(new ImageCache()).start();

	}
	public void run(){
		Vector services = new Vector();
		services.addElement(Options.YAHOO);
		services.addElement(Options.ICQ);
		services.addElement(Options.AIM);
		services.addElement(Options.GTALK);
		services.addElement(Options.JABBER);
		services.addElement(Options.MSN);
		
		Vector statuses = new Vector();
		statuses.addElement(new Byte((byte) 1));
		statuses.addElement(new Byte((byte) 2));
		statuses.addElement(new Byte((byte) 3));
		statuses.addElement(new Byte((byte) 4));
		statuses.addElement(new Byte((byte) 5));
		for(int s = 0; s < statuses.size(); s++){
			final byte status = ((Byte)statuses.elementAt(s)).byteValue();
			for(int i = 0; i < services.size(); i ++){
				final Character transport = (Character)services.elementAt(i);
				// some transports share images between statuses
				byte imageStatus = status;
				// Each image is stored under the mapped status: Jabber statuses 1, 3 and 4 use
				// status 1 (status 3 is stored as "st_1_tr_..."), and GTalk status 5 uses status
				// 1.
				if(transport == Options.JABBER){
					if(status == 6)
						imageStatus = 6;
					else if(status == 2) 
						imageStatus = 2;
					else if(status == 5)
						imageStatus = 5;
					else
						imageStatus = 1;
				}else if(transport == Options.GTALK && status == 5)
					imageStatus = 1;
				cacheStatusImage(transport, imageStatus);
				// s is 0 only on the first pass, so each transport's connecting image is loaded
				// once.
				if(s == 0)
					images.put("_tr_"+transport+"_connecting", loadImage("/" + Options.getName(transport) + "_conn.png"));
			}
		}
		images.put("unread_message", loadImage("/message.png"));
		
		images.put("smiley_amused", loadImage("/amused.png"));
		images.put("smiley_sad", loadImage("/sad.png"));
		images.put("smiley_wink", loadImage("/wink.png"));
		
		loaded = true;
    }

	private static void cacheStatusImage(Character transport, byte status){
		String statusName = Buddy.presenceCode(status);
		// Status 4 files use the suffix "awy" instead of the presence code.
		if(status == 4)
			statusName = "awy";
		// The path is lowercased, so resource names must be all lowercase.
		String path = "/" + Options.getName(transport)+"_"+statusName;
		path = path.toLowerCase();
		images.put("st_"+status + "_tr_"+transport, loadImage(path + ".png"));	
	}
	public static Image getImage(String s) {
		return (Image)images.get(s);
	}

}
