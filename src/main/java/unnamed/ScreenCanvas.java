/*
 * Abstract base canvas that holds shared drawing settings as public fields for subclasses:
 * colours, font face, style and size, scroll and title offsets, and the selected index. Subclasses
 * must implement paint and keyPressed. The two setters only assign the colour fields, and painting
 * with them is left to subclasses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class ScreenCanvas extends Canvas{
	
	public int scrollOffset = 0;
	public int itemFontStyle = Font.STYLE_PLAIN;
	public int itemFontSize = Font.SIZE_MEDIUM;
	public int foregroundColor = 0;
	public int backgroundColor = 0xffffff;
	public int titleOffset = 0;
	public int selectedIndex = 0;
	public int fontFace = Font.FACE_SYSTEM;
	public int fontSize = Font.SIZE_SMALL;
	
	public ScreenCanvas(){
		
	}
	
	public void setForegroundColor(int color){
		this.foregroundColor = color;
	}
	
	public void setBackgroundColor(int color){
		this.backgroundColor = color;
	}
	
	public abstract void paint(Graphics g);
	
	public abstract void keyPressed(int keyCode);
}
