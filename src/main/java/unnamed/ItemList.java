/*
 * Draws a scrolling list on a canvas. Labels and icons sit in two parallel arrays sized to
 * itemCount, and a window of visibleRows rows starting at topIndex is painted with the row at
 * selectedIndex highlighted. Up and down keys move the selection with wrap-around and shift the
 * window one row at a time; fire reports the index to every registered ListListener, and left,
 * right and a device-specific soft key call empty hooks for subclasses. Colours come from the
 * theme index in SettingsMenu, read at construction and again each time the canvas is shown.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemList extends ScreenCanvas
{   
    private int width; 
    private int height;
    private int itemCount;
    /**
     * Rows per screen, set by the caller through setVisibleRows. Row height is (height -
     * titleHeight - 2) / visibleRows; e.g. height 208 and titleHeight 13 give 193 / 8 = 24 pixels
     * for 8 rows.
     */
    private int visibleRows = 1;
    
    private String title = "";
    /**
     * Parallel to icons, and every mutator replaces both arrays together so index i always pairs a
     * label with its icon. It starts with length 1 while itemCount is 0.
     */
    private String labels[];
    
    private int highlightColor = 0xfdfacd;
    private int selectedIndex = 0;
    /**
     * First item index shown in the window; selectedIndex is kept between it and topIndex +
     * visibleRows - 1 by the key handling.
     */
    private int topIndex = 0;
    
    private int textColor = 0x0;
    private int alignment = Graphics.LEFT;
    private int titleHeight = Font.getFont(
            fontFace,Font.STYLE_BOLD,Font.SIZE_SMALL).getHeight();
    private Image[] icons;
    
    private Vector listeners = new Vector();
    /**
     * Previous arrays, used only as the copy source while resizing.
     */
    private String[] oldLabels;
    private Image[] oldIcons;
    /**
     * Pixel offset of the scroller below the title line, recomputed on every paint of the
     * selection.
     */
    private int scrollPosition = 1;
    
    /**
     * Mode 1 indents rows by 5 pixels and draws a scrollbar at the left edge; any other value
     * draws rows from x 0 with no scrollbar.
     */
    private int layoutMode = 1;
    
    private Image messageIcon = ImageCache.loadImage("/message.png");
    
    public ItemList(String title,int layout)
    {
        this.serviceRepaints();
        applyTheme(SettingsMenu.themeIndex);
        this.title = title;
        this.layoutMode = layout;
        
        // The canvas size is read only here, so all row geometry uses the size at construction.
        height = getHeight();
        width = getWidth();
        
        itemCount = 0;
        labels = new String[1];
        icons = new Image[1];
    }
    
    /**
     * Indexes 0 to 3 set all four colours; any other index leaves the current colours as they are.
     */
    private void applyTheme(int index)
    {
        switch (index)
        {
            case 0:
                this.setForegroundColor(0x000000);
                
                this.setTextColor(0x0);
                this.setHighlightColor(0xfdfacd);
                
                this.setBackgroundColor(0xffffff);
                break;
                
            case 1:
                
                this.setForegroundColor(0x4A854A);

                this.setTextColor(0xffffff);
                this.setHighlightColor(0x4A854A);
                
                this.setBackgroundColor(0xffffff);
                
                break;
                
            case 2:
                
                this.setForegroundColor(0x3C67F5);
                
                this.setTextColor(0xffffff);
                this.setHighlightColor(0x3C67F5);
                
                this.setBackgroundColor(0xffffff);
                
                break;
                
            case 3:
                
                this.setForegroundColor(0x3C67F5);
                
                this.setTextColor(0xCBCACF);
                this.setHighlightColor(0x2D3A74);
                
                this.setBackgroundColor(0x2D3A74);
                
                break;
        }
    }
    
    /**
     * Grows both arrays by one and copies every entry, so each append costs time in proportion to
     * itemCount; no repaint is requested here.
     */
    public synchronized void append(String item, Image icon)
    {
        oldLabels = labels;
        oldIcons = icons;
        
        labels = new String[itemCount+1];
        icons = new Image[itemCount+1];
        
        int it = 0;
        
        for (; it < itemCount; it++)
        {
            labels[it] = oldLabels[it];
            icons[it] = oldIcons[it];
        }

        labels[it] = item;
        icons[it] = icon;
        
        itemCount ++;
    }
    
    /**
     * Out-of-range indexes are ignored. After later items shift down by one, the view is kept
     * valid: e.g. with 5 items, 4 rows and topIndex 1, one removal leaves 4 items and 1 + 4 > 4,
     * so topIndex becomes 0.
     */
    public synchronized void removeAt(int index) 
    {
        if (size() <= 0 || index < 0 || index >= size())
            return;
        
        oldLabels = labels;
        oldIcons = icons;
        
        labels = new String[itemCount-1];
        icons = new Image[itemCount-1];
        
        int it = 0;
        for (; it < itemCount; it ++)
        {
            if (it < index)
            {
                labels[it] = oldLabels[it];
                icons[it] = oldIcons[it];
            }
            else if (it > index)
            {
                labels[it-1] = oldLabels[it];
                icons[it-1] = oldIcons[it];
            }
        }
        
        itemCount --;
        
        // Once there are fewer items than rows, the row count drops by one per removal.
        if (visibleRows > itemCount)
            visibleRows--;
        
        // A selection left past the new end jumps back to the first item and the top of the list.
        if (selectedIndex >= itemCount)
        {
            selectedIndex = 0;
            topIndex = 0;
        }
        // The window keeps within the remaining items.
        if (topIndex + visibleRows > itemCount)
            topIndex = Math.max(0, itemCount - visibleRows);
        
        repaint();

    }
    /**
     * pos must lie between 0 and itemCount inclusive, as nothing checks it; selectedIndex is not
     * shifted, so the highlight stays on the same index rather than on the same item.
     */
    public synchronized void insertAt(int pos, String item, Image icon) 
    {
        oldLabels = labels;
        oldIcons = icons;
        
        labels = new String[itemCount+1];
        icons = new Image[itemCount+1];
        
        // the same up to 'pos'
        int it = 0;
        for (; it < pos; it++)
        {
            labels[it] = oldLabels[it];
            icons[it] = oldIcons[it];
        }
        
        // this goes to 'pos'
        labels[it] = item;
        icons[it] = icon;
        
        // and the rest of the items
        int ot = pos+1;
        for (; ot < itemCount+1; ot++)
        {
            labels[ot] = oldLabels[ot-1];
            icons[ot] = oldIcons[ot-1];
        }
        
        itemCount ++;
        repaint();
    }
    /**
     * Replaces the entry in place without resizing; out-of-range positions are ignored.
     */
    public synchronized void setAt(int pos, String item, Image icon) 
    {
        if (size() <= 0 || pos < 0 || pos >= size())
            return;
        
        labels[pos] = item;
        icons[pos] = icon;
        
        repaint();
    }
    
    public synchronized void setVisibleRows(int n) { visibleRows = n; }
    public int getVisibleRows() { return visibleRows; }
    
    /**
     * Re-reads the theme each time the canvas is shown, so a theme chosen elsewhere takes effect
     * here.
     */
    public void showNotify()
    {
        applyTheme(SettingsMenu.themeIndex);
        repaint();
    }
    
    private void paintList(Graphics g)
    {   
        // The whole canvas is filled white first, whatever the theme background, and each row then
        // fills its own background.
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        
        g.setColor(foregroundColor);
        g.setFont(Font.getFont(fontFace,Font.STYLE_BOLD,Font.SIZE_SMALL));
        
        // title
        g.drawString(title,2,(titleOffset+1),Graphics.TOP | Graphics.LEFT);
            
        g.drawLine(0, titleHeight + 1, width, titleHeight + 1);
        
        if (labels == null || visibleRows == 0)
            return;
        
        // paintSelected paints every visible row and then the highlight, so this one call draws
        // the whole list body.
        this.paintSelected(selectedIndex,g);
    }
    
    public void paint(Graphics g) {

        paintList(g);

        // Draw the message indicator
        try {
            if(IMLoader.getInstance().getChatManager().hasAnyUnread()) {
                // The unread-message icon is drawn at the right edge of the clip, one pixel down;
                // any failure is ignored so the list itself still shows.
                g.drawImage(this.messageIcon,g.getClipWidth()-2,1,24);
            }
        } catch(Exception e) {

        }

    }

    /**
     * A row past the end of the arrays raises ArrayIndexOutOfBoundsException after its background
     * is filled, and the catch ends the loop, so a short list leaves the lower rows blank.
     */
    private void paintItems(boolean edit,Graphics g)
    {
        int originTop = topIndex;
         
        g.setFont(Font.getFont(fontFace,itemFontStyle,itemFontSize));

        try
        {
            for (int i = 0; i < visibleRows;i++)
            {   
                g.setColor(backgroundColor);
                
                // Row i starts at titleHeight + 2 + i * rowHeight, and text and icons sit height /
                // (8 * visibleRows) pixels lower, e.g. 208 / 64 = 3 with 8 rows.
                g.fillRect((this.layoutMode == 1 ? 5 : 0),
                        titleHeight + 2 + i * ((height - (titleHeight + 2)) / visibleRows), 
                        width - 1, 
                        (height - (titleHeight + 2)) / visibleRows);
                
                g.setColor(foregroundColor);
				if (alignment == Graphics.LEFT)
				{
                    if (labels[topIndex + i] != null)
                    g.drawString(labels[topIndex + i],
							(this.layoutMode == 1 ? 23 : 20),
                                    titleHeight + 2 + height / (8 * visibleRows) + i * ((height - (titleHeight + 2)) / visibleRows), 
                                    alignment | Graphics.TOP);
				}
				else if (alignment == Graphics.HCENTER)
				{
                    if (labels[topIndex + i] != null)
					g.drawString(labels[topIndex + i], width / 2 + 8, 
                                    titleHeight + 2 + height / (8 * visibleRows) + i * ((height - (titleHeight + 2)) / visibleRows), 
                                    alignment | Graphics.TOP);
				}
				else if (alignment == Graphics.RIGHT)
				{
                    if (labels[topIndex + i] != null)
					g.drawString(labels[topIndex + i], width - 4,
                            titleHeight + 2 + height / (8 * visibleRows) + i * ((height - (titleHeight + 2)) / visibleRows), 
                            alignment | Graphics.TOP);
				}
                
                // Icons are drawn only when edit is true, and paintSelected always passes true.
                if (edit && icons[topIndex + i] != null)
                {
                    g.drawImage(icons[topIndex + i],
							(this.layoutMode == 1 ? 8 : 5),
                        titleHeight + 2 + height / (8 * visibleRows) + i * ((height - (titleHeight + 2)) / visibleRows),
                        Graphics.TOP | Graphics.LEFT);
                }
                
                originTop++;
            }
            
        }
        catch (Exception e) { }
    }
    
    /**
     * Draws the highlight bar, its border, the bold label and the icon for idx over the row that
     * paintItems already painted; idx must be inside the window or the bar lands outside the list
     * area.
     */
    private void paintSelected(int idx,Graphics g)
    {
        try
        {
            paintItems(true,g);

            g.setColor(highlightColor);
            g.setFont(Font.getFont(fontFace,Font.STYLE_BOLD,itemFontSize));
            
            g.fillRect((this.layoutMode == 1 ? 5 : 0),
                    titleHeight + 2 + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows), 
                    width - 1, (height - (titleHeight + 2)) / visibleRows - 1);
            
            g.setColor(0xcbcacf);
            g.drawRect((this.layoutMode == 1 ? 6 : 0),
                    titleHeight + 2 + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows), 
                    width - 1, (height - (titleHeight + 2)) / visibleRows - 1);
            
            g.setColor(textColor);
			if (alignment == Graphics.LEFT)
			{
				   g.drawString(labels[idx],
							(this.layoutMode == 1 ? 23 : 22),
                               titleHeight + 2 + height/(8 * visibleRows) + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows), 
                               alignment | Graphics.TOP);
				   
			}
			else if (alignment == Graphics.HCENTER)
			{
				   g.drawString(labels[idx],width / 2 + 8, 
                               titleHeight + 2 + height/(8 * visibleRows) + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows), 
                               alignment | Graphics.TOP);
			}
			else if (alignment == Graphics.RIGHT)
			{
				   g.drawString(labels[idx],width - 4, 
                                titleHeight + 2 + height/(8 * visibleRows) + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows),
                                alignment | Graphics.TOP);
			}
            
            if (icons[idx] != null)
			{
                g.drawImage(icons[idx],
						(this.layoutMode == 1 ? 8 : 5),
                            titleHeight + 2 + height/(8 * visibleRows) + (idx - topIndex) * ((height - (titleHeight + 2)) / visibleRows), 
                            Graphics.TOP | Graphics.LEFT);
			}
            
            if (this.layoutMode == 1)
            {
                // The scroller position is proportional to idx / size(): with height 208,
                // titleHeight 13, 8 rows, 20 items and idx 10 it is 187 * 10 / 20 = 93 pixels and
                // the bar is 185 / 20 = 9 pixels high. An empty list divides by zero, and the
                // catch absorbs that.
                scrollPosition = (height - titleHeight - visibleRows) * idx / this.size();
                // A bar taller than half the canvas means no scrollbar is drawn; with one item 185
                // exceeds 104, while with two items 92 does not.
                int bar = (height - titleHeight - 2 - visibleRows) / this.size();
                
                // min scroller height = 4 pixels
                if (bar < 4)
                    bar = 4;
                else if (bar > height / 2)
                    return;
                
                g.setColor(foregroundColor);
                g.drawLine(2, titleHeight + 2, 2, height - 2);
                g.drawRect(1, titleHeight + 2 + scrollPosition, 2,bar);
            }
			
        }
        catch (Exception err) { } 
    }
    
    public void setHighlightColor(int color)
    {
    	this.highlightColor = color;
    }
    
    public void setTextColor(int color)
    {
    	this.textColor = color;
    }
    
    public void setAlignment(int value)
    {
    	this.alignment = value;
    }
    
    public void setListTitle(String title)
    {
        this.title = title;
        repaint();
    }
    
    public int getSelectedIndex()
    {
        return selectedIndex;
    }
    
    public void addListener(ListListener listener)
    {
        if (listener == null) return;
        
        listeners.addElement(listener);
    }
    
    public void removeListener(ListListener listener)
    {
        listeners.removeElement(listener);
    }

    public synchronized void keyPressed(int keyCode)
    {
        // The soft key code on the platform tagged by IMLoader calls onSoftKey, and handling then
        // goes on to the game-action checks.
        if (IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE") && 
                        keyCode == -11)
            onSoftKey();
                 
        if (getGameAction(keyCode) == DOWN)
        {   
            // Moving down from the last item wraps to the first and resets the window; otherwise
            // the window moves down one row only when the selection passes its bottom row.
            if (selectedIndex == itemCount - 1)
            {
                selectedIndex = 0;
                topIndex = 0;
            }
            else
            {
                selectedIndex ++;
            }
            
            // correct top index
            if (selectedIndex == topIndex + visibleRows)
                topIndex++;
            
            repaint();
        }
        
        else if (getGameAction(keyCode) == UP)
        {   
            // Moving up from the first item wraps to the last and puts the window on the final
            // visibleRows items, e.g. 20 items and 8 rows give topIndex 12.
            if (selectedIndex == 0)
            {
                selectedIndex = itemCount - 1;
                topIndex = itemCount - visibleRows;
            }
            else
            {
                selectedIndex --;
            }
            
            // correct
            if (selectedIndex == topIndex - 1)
                topIndex--;
            
            repaint();
        }
        else if (getGameAction(keyCode) == FIRE)
        {
            // Each listener receives the current index, in the order the listeners were added.
            for (int i = 0; i < listeners.size();i++)
                ((ListListener)listeners.elementAt(i)).onIndexSelected(selectedIndex);
        }
        else if (getGameAction(keyCode) == RIGHT)
        {
            onSelect();
        }
        else if (getGameAction(keyCode) == LEFT)
        {
            this.onBack();
        }
    }
    
    
    /**
     * A held key repeats the same action, so holding up or down keeps scrolling.
     */
    public void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
	}
    
    /**
     * Not bounds-checked; index must be below size().
     */
    public String getLabel(int index)
    {
        return labels[index];
    }
    
    public int size()
    {
        return itemCount;
    }
    
    public String toString()
    {
        return "GList";
    }
    
    // abstract events handlers
    public void onSelect() { };
    /**
     * Empty hooks for subclasses: onSelect runs on the right key, onBack on the left key and
     * onSoftKey on the platform soft key.
     */
    public void onBack() { };
    public void onSoftKey() { };
}
