package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenCanvas extends Canvas{
	
	/**
	 * Shared scroll and layout state that subclasses read and update in their own paint and key
	 * handling.
	 */
	public int scrollOffset = 0;
	public int lineOffset = 0;
	public int viewHeight = 0;
	public int padding = 0;
	public int backgroundColor = 0xffffff;
	public int textWidth = 0;
	public int selectedIndex = 0;
	public int fontFace = Font.FACE_SYSTEM;
	public int fontSize = Font.SIZE_SMALL;
	
	public ScreenCanvas(){
		
	}
	
	public void setPadding(int padding){
		this.padding = padding;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
	}
	
	public abstract void paint(Graphics g);
	
	public abstract void keyPressed(int keyCode);
}
