/*
 * Renders one contact's conversation as a scrolling list of pre-wrapped text lines, with a fixed
 * header showing the contact's name. addMessage puts the sender's name in angle brackets before
 * each message, wraps the text to the screen width with nextChunk and measureWidth, and appends
 * the results to the lines vector. paint then draws those lines through drawLines, colouring the
 * name tag and replacing emoticons with images. Scrolling works only by moving topOffset, which
 * addMessage, the arrow keys and the clear command all change; commands and the fire key switch to
 * other screens through IMLoader.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class for displaying chat(message history)
 */
public class ChatCanvas extends Canvas implements CommandListener {

    /**
     * recipient of messages
     */
    private Buddy contact = null;

    /**
     * Y-offset for messages
     */
    private int topOffset;

    /**
     * Y-coordinate of next message
     */
    private int drawY;

    /**
     * amount of lines in list
     */
    private int lineCount;

    /**
     * height of screen
     */
    private int canvasHeight;
    /**
     * Width of the canvas in pixels, read once in the constructor; the background fill and the
     * line-wrapping budget in addMessage both start from it.
     */
    private int canvasWidth;

    /**
     * list of messages
     */
    private Vector lines;//list of all message lines

    /**
     * font for messages
     */
    private Font font;//message font

    private int lineHeight;//height of one line of message in pixels

    /**
     * Display line that addMessage is building; it is reset to empty after each line is stored.
     */
    private String currentLine = "";
    /**
     * Result buffer of nextChunk, rebuilt on every call.
     */
    private String fittingPart = "";
    /**
     * Last chunk returned by nextChunk inside addMessage.
     */
    private String nextWord = "";

    /**
     * Position in the prefixed message that addMessage has wrapped up to; together with
     * remainingWidth it is working state that only has meaning during one addMessage call.
     */
    private int charIndex = 0;
    private int remainingWidth = 0;
    /**
     * X position in pixels of the next glyph on the line drawLines is drawing; it goes back to 0
     * at the start of each line.
     */
    private int drawX = 0;
    /**
     * True while drawLines is inside a '<name>' tag. Because it is a field, it keeps its value
     * from one line to the next and between paints, so a tag that wraps onto the next line keeps
     * the tag colour until a '>' followed by ':' appears.
     */
    private boolean inTag = false;
    /**
     * Picks the tag colour in drawLines: blue for the user's own name, red for the contact's name.
     */
    private boolean isOwnMessage = false;

    /**
     * menu to send messages
     */
    private Command menuCommand;
    private Command backCommand;
    private Command clearCommand;//deletes all messages from canvas
    private Command profileCommand;

    //smileys width
    private int smileyWidth = 0;

    /**
     * Creates a chat window canvas for contact
     */
    public ChatCanvas(Buddy contact) {

        // Every y position is a multiple of this font's height.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        topOffset = lineHeight + 3;
        drawY = 0;
        canvasHeight = this.getHeight();
        canvasWidth = this.getWidth();
        // Every emoticon is measured with the width of the amused image.
        smileyWidth = ImageCache.getImage("smiley_amused").getWidth();
        lines = new Vector();

        this.contact = contact;

        createCommands();
        addCommands();

        this.setCommandListener(this);
    }

    private void createCommands() {

        menuCommand = new Command(LocalizedStrings.instance.getString(131), Command.SCREEN, 10);
        backCommand = new Command(LocalizedStrings.instance.getString(17), Command.BACK, 20);
        clearCommand = new Command(LocalizedStrings.instance.getString(20), Command.SCREEN, 30);
        profileCommand = new Command(LocalizedStrings.instance.getString(119), Command.SCREEN, 40);
    }

    private void addCommands() {

        addCommand(menuCommand);
        addCommand(backCommand);
        addCommand(clearCommand);
        addCommand(profileCommand);
    }

    /**
     * Passes the message to the chat manager and saves it in history as outgoing
     */
    public void sendMessage(String message) {
        IMLoader.getInstance().getChatManager().sendMessage(contact, message);

        // Direction 2 marks the record as outgoing. This method does not add the text to lines.
        IMLoader.getHistoryManager().saveMessage(contact, (byte) 2, message);
    }

    /**
     * This function renders current messages list
     */
    public void paint(Graphics g) {

        // drawY restarts at the current scroll position on each paint. drawLines advances it by
        // one lineHeight per line, so afterwards it marks the bottom of the content, which
        // keyPressed reads before scrolling down.
        drawY = topOffset;

        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth, canvasHeight);//setting background
        g.setFont(font);

        lineCount = lines.size();

        // drawing lines
        drawLines(g);

        // The header strip is cleared after the lines are drawn, so lines scrolled above the top
        // are hidden behind it.
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth, lineHeight + 1);

        g.setColor(0x00);
        g.drawString(contact.getName(), 1, 1, Graphics.LEFT | Graphics.TOP);

        g.drawLine(0, lineHeight + 1, canvasWidth, lineHeight + 1);
    }

    /**
     * Function runs immediatly after chat window is shown, this function
     * marks contact as read
     */
    public void showNotify() {

        if (IMLoader.getInstance().getChatManager().hasUnread(contact)) {
            IMLoader.getInstance().getChatManager().markRead(contact);

        }

        IMLoader.getInstance().getChatManager().getChat(contact);
    }

    public void drawLines(Graphics g) {

        int skip = 0;// set when a smiley image was drawn instead of chars
        boolean has = false;

        // Line i is drawn at topOffset + i * lineHeight; drawY is advanced only for keyPressed and
        // is not used to place lines.
        for (int i = 0; i < lineCount; i++) {

            drawX = 0;

            has = hasSmiley(((String) lines.elementAt(i)));

            for (int j = 0; j < ((String) lines.elementAt(i)).length(); j++) {

                // A line opens a tag only when its first character is '<'. The line counts as the
                // user's own message when it starts with '<', then localized string 106, then '>',
                // which is the prefix addMessage builds for direction 2; the line must also be
                // longer than that prefix.
                if (j == 0 && ((String) lines.elementAt(i)).charAt(j) == '<') {
                    inTag = true;
                    if ((LocalizedStrings.instance.getString(106).length()+2) < (((String) lines.elementAt(i)).length())
                            && (((String) lines.elementAt(i)).substring(j, (LocalizedStrings.instance.getString(106).length()+2)).equals("<" + LocalizedStrings.instance.getString(106) + ">"))) {
                        isOwnMessage = true;
                        g.setColor(0x3C67F5);
                    } else {
                        isOwnMessage = false;
                        g.setColor(0xFF0000);
                    }

                    // The '<' itself is always drawn in black, overriding the colour chosen above;
                    // isOwnMessage carries that choice to the characters that follow.
                    g.setColor(0x00);
                    g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);

                } else if (inTag && (((String) lines.elementAt(i)).charAt(j) == '>' && (((String) lines.elementAt(i)).length() > j + 1) && ((String) lines.elementAt(i)).charAt(j + 1) == (':'))) {
                    // The tag ends at a '>' directly followed by ':', which matches the '>: ' that
                    // addMessage inserts; that '>' is drawn in black.
                    inTag = false;

                    g.setColor(0x00);

                    g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                } else if (inTag) {

                    if (isOwnMessage) {
                        g.setColor(0x3C67F5);
                    } else {
                        g.setColor(0xFF0000);
                    }

                    g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                } else {

                    g.setColor(0x00);
                    // Carriage returns and newlines are not drawn, but they still advance drawX by
                    // their font width below.
                    if (((String) lines.elementAt(i)).charAt(j) != '\r' && ((String) lines.elementAt(i)).charAt(j) != '\n') {

                        // Emoticons are looked up only when hasSmiley found one somewhere in the
                        // line. For ':' or ';', the next one or two characters choose the image,
                        // and j moves past them so they are not drawn again. Example: in 'a:-)b'
                        // the ':' at index 1 draws the amused image, j becomes 3, and the next
                        // character drawn is 'b'.
                        if (has) {
                            try {
                                if (((String) lines.elementAt(i)).charAt(j) == ':') {
                                    if (((String) lines.elementAt(i)).charAt(j + 1) == ')') {//:)

                                        g.drawImage(ImageCache.getImage("smiley_amused"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j++;
                                        skip = 1;
                                    } else if (((String) lines.elementAt(i)).charAt(j + 1) == '(') {//:(

                                        g.drawImage(ImageCache.getImage("smiley_sad"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j++;
                                        skip = 1;
                                    } else if (((String) lines.elementAt(i)).charAt(j + 1) == '-' && ((String) lines.elementAt(i)).charAt(j + 2) == ')') {//:-)

                                        g.drawImage(ImageCache.getImage("smiley_amused"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j += 2;
                                        skip = 1;
                                    } else if (((String) lines.elementAt(i)).charAt(j + 1) == '-' && ((String) lines.elementAt(i)).charAt(j + 2) == '(') {//:-(

                                        g.drawImage(ImageCache.getImage("smiley_sad"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j += 2;
                                        skip = 1;
                                    } else {
                                        g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                    }
                                } else if (((String) lines.elementAt(i)).charAt(j) == ';') {
                                    if (((String) lines.elementAt(i)).charAt(j + 1) == ')') {//;)

                                        g.drawImage(ImageCache.getImage("smiley_wink"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j++;
                                        skip = 1;
                                    } else if (((String) lines.elementAt(i)).charAt(j + 1) == '-' && ((String) lines.elementAt(i)).charAt(j + 2) == ')') {//;-)

                                        g.drawImage(ImageCache.getImage("smiley_wink"), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                        j += 2;
                                        skip = 1;
                                    } else {
                                        g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                    }
                                } else {
                                    g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                                }
                            } catch (IndexOutOfBoundsException ie) {
                                // This is reached when a ':' or ';' stands so close to the end
                                // that charAt(j + 1) or charAt(j + 2) runs past the line; that
                                // character is not drawn and the loop continues.
                                System.out.println("Exception :" + ie);
                            }
                        } else {
                            g.drawChar(((String) lines.elementAt(i)).charAt(j), drawX, topOffset + i * lineHeight, Graphics.LEFT | Graphics.TOP);
                        }
                    }
                }

                // skip marks that an image was drawn, so the advance uses the emoticon width, the
                // same width measureWidth charges when wrapping.
                if (skip != 0) {
                    skip = 0;

                    drawX += ImageCache.getImage("smiley_amused").getWidth();
                } else {
                    drawX += font.charWidth(((String) lines.elementAt(i)).charAt(j));
                }
            }
            drawY += lineHeight;
        }
    }

    /**
     * adds string to lines array, forms paragraphs of text
     *
     */
    public void addMessage(int direction, String message) {

        String msg = message;
        // Direction 2 labels the message with localized string 106, which drawLines recognises as
        // the user's own name; any other direction uses the contact's name.
        String name = direction == 2 ? (LocalizedStrings.instance.getString(106)) : contact.getName();

        // Trimming first lets an all-whitespace message be dropped by the empty check; tabs become
        // spaces so nextChunk treats them as word breaks.
        msg = msg.trim().replace('\t', ' ');

        if (msg.length() == 0) {
            return;
        }

        msg = "<" + name + ">" + ": " + msg;

        currentLine = "";

        // Each pass of this loop produces one display line; charIndex advances only inside the
        // inner loop.
        for (charIndex = 0; charIndex < msg.length();) {

            remainingWidth = canvasWidth;

            // Chunks are added while more than 17 pixels of the line remain. A chunk that ends in
            // a newline closes the line, and so does an empty chunk, which means the next word
            // does not fit on a partly filled line. A chunk containing an emoticon is measured
            // with measureWidth, so each emoticon costs the image width.
            while (remainingWidth > 17 && (charIndex < msg.length())) {

                nextWord = nextChunk(msg.substring(charIndex, msg.length()), remainingWidth);

                System.out.println("nextw=" + nextWord + "|");

                // nextChunk adds a space to the end of its input and may return it as the last
                // character, so charIndex can exceed msg.length() by one; this still ends both
                // loops.
                charIndex += nextWord.length();

                currentLine += nextWord;

                if (hasSmiley(nextWord) == false) {
                    remainingWidth -= font.stringWidth(nextWord);
                } else {
                    System.out.println("before calculateWidth");
                    remainingWidth -= measureWidth(nextWord, font);
                    System.out.println("after calculateWidth");
                }

                if (nextWord.endsWith("\n") || nextWord.equals("")) {
                    break;
                }

            }

            this.lines.addElement(currentLine);
            System.out.println("1");

            // Once there are more lines than fit below the header, each new line scrolls the view
            // up by one line so the newest stays visible. Example: height 200 and lineHeight 14
            // give 200 / 14 - 2 = 12, so from the 13th line on topOffset drops by 14 per line.
            if (this.lines.size() > canvasHeight / lineHeight - 2) {
                topOffset -= lineHeight;
            }

            System.out.println("2");
            currentLine = "";
        }

        this.repaint();
    }

    /**
     * Returns the next piece of src for the current line. The break is the earliest space,
     * newline, comma, full stop, question mark or exclamation mark; the appended space ensures a
     * space is always found, and a leading space leaves the break at 0. If the text before the
     * break fits, it is returned together with the break character; for example 'hi, you' gives
     * 'hi,'. If it does not fit, a partly filled line gets an empty string so the word moves down,
     * while a fresh line gets the word cut to as many characters as fit.
     */
    public String nextChunk(String src, int remainingWidth) {

        int index = 0;

        src += " ";

        if (src.indexOf(' ') > index && src.indexOf(' ') != -1) {
            index = src.indexOf(' ');
        }

        if (src.indexOf('\n') < index && src.indexOf('\n') != -1) {
            index = src.indexOf('\n');
        }

        if (src.indexOf(',') < index && src.indexOf(',') != -1) {
            index = src.indexOf(',');
        }

        if (src.indexOf('.') < index && src.indexOf('.') != -1) {
            index = src.indexOf('.');
        }

        if (src.indexOf('?') < index && src.indexOf('?') != -1) {
            index = src.indexOf('?');
        }

        if (src.indexOf('!') < index && src.indexOf('!') != -1) {
            index = src.indexOf('!');
        }

        fittingPart = "";

        if (measureWidth(src.substring(0, index), font) > remainingWidth) {
            // remainingWidth equals canvasWidth only at the start of a display line; cutting the
            // word in that case lets an over-long word still make progress.
            if (remainingWidth != (canvasWidth)) {
                return "";
            }
            for (int i = 0; i < (src.substring(0, index)).length(); i++) {
                if (!(measureWidth(fittingPart + (src.substring(0, index)).charAt(i), font) < remainingWidth)) {
                    break;
                }
                System.out.println("1 index == " + index);

                fittingPart += (src.substring(0, index)).charAt(i);
                System.out.println("2 index == " + index);
            }
        } else {
            fittingPart = src.substring(0, index + 1);
        }

        return fittingPart;
    }

    /**
     * True when s contains any of the six emoticons that drawLines can draw as images.
     */
    public boolean hasSmiley(String s) {

        if (!(s.indexOf(":)") == -1 && s.indexOf(":-)") == -1 && s.indexOf(":(") == -1 && s.indexOf(":-(") == -1 && s.indexOf(";)") == -1 && s.indexOf(";-)") == -1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the width of str in pixels, counting each ':' or ';' followed by '(' or ')', or by
     * '-' and then '(' or ')', as smileyWidth; every other character adds its font width. Example:
     * ':-)a' costs smileyWidth plus the width of 'a'. When a lookahead past a ':' or ';' runs off
     * the end, the exception is caught and the width summed so far is returned.
     */
    private int measureWidth(String str, Font font) {

        StringBuffer sb = new StringBuffer(str);

        int temp = 0;
        int i = 0;
        try {

            for (i = 0; i < sb.length(); i++) {
                if (sb.charAt(i) == ':' || sb.charAt(i) == ';') {

                    if (sb.charAt(i + 1) != ')' && sb.charAt(i + 1) != '(') {
                        if (sb.charAt(i + 1) == '-') {
                            System.out.println("here 2");
                            if (sb.charAt(i + 2) != ')' && sb.charAt(i + 2) != '(') {
                                temp += font.charWidth(sb.charAt(i));
                            } else {
                                System.out.println("here 2 - 1");
                                temp += smileyWidth;
                                i += 2;
                            }

                        }
                        else {
                            System.out.println("here 3");
                            temp += font.charWidth(sb.charAt(i));
                        }
                    }
                    else {
                        System.out.println("here 1." + " i == " + i);
                        temp += smileyWidth;
                        i++;
                    }
                } else {

                    System.out.println("here 4");
                    temp += font.charWidth(sb.charAt(i));
                }
            }
        } catch (IndexOutOfBoundsException ie) {
            System.out.println("Exception thrown: " + ie);
        }
        return temp;

    }

    /**
     * This function captures keypresses from user, and processes them
     *
     */
    public void keyPressed(int keyCode) {

        // On platforms whose name starts with 'SE', key code -11 triggers the back command; the
        // game-action checks below still run for that key.
        if (IMLoader.getInstance().platform != null) {
            if (IMLoader.getInstance().platform.startsWith("SE")) {
                if (keyCode == -11) {
                    this.commandAction(backCommand, this);
                }
            }
        }
        if (this.getGameAction(keyCode) == Canvas.DOWN) {

            // drawY holds the bottom of the content from the last paint, so scrolling down is
            // allowed only while content still extends past the screen.
            if (drawY > canvasHeight) {
                topOffset -= lineHeight;
                repaint();
            }

        } else if (this.getGameAction(keyCode) == Canvas.UP) {

            // Scrolling up is allowed only while topOffset is below 10; with a lineHeight of 7 or
            // more, the starting offset lineHeight + 3 already blocks it.
            if (topOffset < 10) {
                topOffset += lineHeight;
                repaint();
            }

        } else if (this.getGameAction(keyCode) == Canvas.FIRE) {

            IMLoader.showScreen(new MessageInputBox(this));

        }

    }

    public void keyRepeated(int keyCode) {
        // A held key repeats the same handling, so holding a direction keeps scrolling.
        keyPressed(keyCode);
    }

    /**
     * handle commands
     *
     */
    public void commandAction(Command cmd, Displayable dsp) {


        if (cmd == menuCommand) {
            IMLoader.showScreen(new MessageInputBox(this));
        } else if (cmd == backCommand) {
            IMLoader.showScreen(IMLoader.getRosterScreen());
        } else if (cmd == clearCommand) {
            // Clears only the lines on screen, not the stored history, and resets the scroll to
            // its starting value.
            lines.removeAllElements();
            topOffset = lineHeight + 3;
            repaint();
        } else if (cmd == profileCommand) {
            IMLoader.showScreen(new MessageHistoryForm(contact));
        }

    }
}
