/*
 * Shows a scripted dialogue. Raw lines are parsed into codes and texts, and each code selects the
 * portrait image. paint draws the name frame, the portrait, the text box and as much of the
 * current text as fits, then stores in remaining how many characters did not fit. advance then
 * does one of three things: it pages the buffer on to those characters, moves to the next script
 * line, or, after the last line, drops the images and returns true. Screen geometry lives in
 * static fields set by each constructor call, and a bitmap glyph routine draws the name label.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogueBox {

	/**
	 * Set by the constructor for a 240 by 320 screen; static, so every instance shares it.
	 */
	private static int screenWidth;
	private static int screenHeight;
	private static int centerX;
    public Image portrait;
    public Image textBox;
    private Image nameFrame;
    public Image arrow;
    private byte portraitCode;
    /**
     * Characters of the current line not yet shown; paint writes it and advance reads it.
     */
    private int remaining;
    private StringBuffer buffer;
    private int lineIndex;
    private ScriptLines lines;
    private int arrowFrame;

    
    private static String emptyText = "";
	private Font font = null;
    public DialogueBox( String[] rawLines )
    {
        screenWidth = 240;
        screenHeight = 320;
        centerX = screenWidth >> 1;
        textBox = loadImage( "" );
        nameFrame = loadImage( "duihua/namekuang" );
        arrow = loadImage( "" );

        buffer = new StringBuffer();
        lines = parseLines( rawLines );
        lineIndex = 0;
        // Must run before the portrait load below, because it sets the portraitCode that names the
        // portrait image.
        loadLine( lineIndex, lines );
        portrait = loadImage( "" + portraitCode );
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Adds a leading slash and a .png suffix; on IOException it prints the path and stack trace
     * and returns null.
     */
    private static Image loadImage(String path) {
    	Image outImg = null;
        try {
        	outImg = Image.createImage("/" + path + ".png");
        } catch (IOException ioe) {
            System.out.println(path + ".png");
            ioe.printStackTrace();
        }
    	return outImg;
    }

    /**
     * For each raw line, the part before the separator is parsed as the byte code and everything
     * after it becomes the text. A non-numeric prefix throws NumberFormatException out of the
     * constructor.
     */
    private static ScriptLines parseLines(String[] rawLines) {
        ScriptLines script = new ScriptLines(rawLines.length);
        for(int i = 0; i < rawLines.length; ++i) {
            int separator = rawLines[i].indexOf("");
            script.codes[i] = (byte)Integer.parseInt(rawLines[i].substring(0, separator));
            script.texts[i] = rawLines[i].substring(separator + 1);
        }
        return script;
    }

    /**
     * Makes the given line current: its code, its text copied into the emptied buffer, and
     * remaining reset to the full text length.
     */
    private void loadLine(int index, ScriptLines script) {
        portraitCode = script.codes[index];
        buffer.delete(0, buffer.length()).append(script.texts[index]);
        remaining = script.texts[index].length();
    } 

    public final void paint(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    	// name
        g.drawImage( nameFrame, screenWidth - nameFrame.getWidth(), screenHeight - textBox.getHeight() - nameFrame.getHeight(), 0 );
        // person
        g.drawImage( portrait, 0, screenHeight - textBox.getHeight() - portrait.getHeight(), Graphics.TOP | Graphics.LEFT );
        
        // The label's x position depends on the code: code 0 draws at 203, code 1 six pixels
        // further left at 197, and other codes draw no label.
        switch( portraitCode ) {
        case 0:
            drawText( "", 16773120, screenWidth - 25 - 12, screenHeight - textBox.getHeight() - 20, 3, g );
            break;
        case 1:
            drawText( "", 16773120, screenWidth - 25 - 18, screenHeight - textBox.getHeight() - 20, 3, g );
            break;
        }
        
        // The name frame and portrait are placed from this box's height, so they sit directly
        // above it.
        g.drawImage( textBox, 0, screenHeight - textBox.getHeight(), 0 );
        
        //绘制对话内容文字输出
        String text = buffer.toString();
        int color = 16773120;
        // Text area is 190 by 46 pixels at (23, 275); characters per row and row count follow from
        // the font size.
        int boxHeight = 46;
        int boxWidth = 190;
        int top = 275;
        int left = 23;

        int length = text.length();
        int charsLeft = length;
        int charsPerLine = boxWidth / this.font.stringWidth(emptyText);
        int maxLines = boxHeight / this.font.getHeight();

        // Wraps the text into rows of charsPerLine characters, at most maxLines rows. With 10 per
        // row, 3 rows and 35 characters, the rows hold 0-9, 10-19 and 20-29, and charsLeft ends at
        // 35 - 20 - 10 = 5.
        for(int start = 0; start / charsPerLine < maxLines; start += charsPerLine) {
            if(charsLeft != 0) {
                String line;
                // There are three cases: the whole text fits in one row, this is the last partial
                // row, or a full row is cut.
                if(length <= charsPerLine) {
                    line = text.substring(start, length);
                } else if(charsPerLine + start >= length) {
                    line = text.substring(start, length);
                } else {
                    line = text.substring(start, charsPerLine + start);
                }

                g.setColor(color);
                // Anchor 20 is TOP | LEFT; each row sits one font height below the previous one.
                g.drawString(line, left, top + start / charsPerLine * this.font.getHeight(), 20);

                if(start + charsPerLine < length) {
                    charsLeft = length - start - charsPerLine;
                } else {
                    charsLeft = 0;
                }
            }
        }
        
        // Hands the overflow count to advance, which then pages to those trailing characters.
        remaining = charsLeft;
        
        // The arrow shows whenever more text waits, either in this line or in a later one.
        if(remaining != 0 || hasMoreLines()) {
            g.drawImage(arrow, screenWidth - arrow.getWidth() - 20,
                    screenHeight - arrow.getHeight() - 5 + arrowFrame -10,
                    0);
            // Because of the post-increment, arrowFrame reaches 6, and on the next frame 6 > 5
            // resets it to 0, so the arrow bobs over 7 pixel offsets.
            if(arrowFrame++ > 5) {
                arrowFrame = 0;
            }
        }
    }

    public final boolean advance()  
    {  
        if( remaining == 0 ) {
        	if( hasMoreLines() ) {
				lineIndex++;
				
				loadLine(lineIndex, lines);
				portrait = loadImage("" + portraitCode);
				return false;
			}
			else {
				lineIndex = 0;
				portrait = null;
				textBox = null;
				arrow = null;
			}
            return true;
        }
        else {
            // Keeps only the unshown tail: with a 30-character line and remaining 12, the buffer
            // becomes characters 18 to 29.
            buffer.delete(0, buffer.length()).append(
                    lines.texts[lineIndex].substring(
                            lines.texts[lineIndex].length() - remaining ) );
            portrait = loadImage( "" + portraitCode );
            return false;
        }
    } 	  

    /**
     * True unless the current line is the last one.
     */
    private boolean hasMoreLines()
    {
        return lineIndex + 1 - lines.texts.length != 0;
    } 
    
    private String currentText;
    private int charWidth = 12;
    private int charHeight = 12;
    // draws each character as a one-bit bitmap glyph, three per row
    private void drawText(String text, int color, int x, int y, int flags, Graphics g) {
        char[] glyph;
        g.setColor(color);
        currentText = text;
        if(currentText != null) {
            for(int i = 0; i < currentText.length(); i++) {
                switch(currentText.charAt(i)) {
                case 22825:
                    glyph = new char[24];
                    glyph[1] = 64;
                    glyph[2] = 127;
                    glyph[3] = 224;
                    glyph[4] = 4;
                    glyph[6] = 4;
                    glyph[8] = 255;
                    glyph[9] = 240;
                    glyph[10] = 4;
                    glyph[12] = 4;
                    glyph[14] = 10;
                    glyph[16] = 9;
                    glyph[18] = 16;
                    glyph[19] = 128;
                    glyph[20] = 32;
                    glyph[21] = 64;
                    glyph[22] = 192;
                    glyph[23] = 48;
                    break;
                case 23064:
                    glyph = new char[]{};
                    break;
                case 28552:
                    glyph = new char[24];
                    glyph[0] = 68;
                    glyph[1] = 64;
                    glyph[2] = 36;
                    glyph[3] = 64;
                    glyph[4] = 31;
                    glyph[5] = 64;
                    glyph[6] = 138;
                    glyph[7] = 240;
                    glyph[8] = 95;
                    glyph[9] = 160;
                    glyph[11] = 160;
                    glyph[12] = 46;
                    glyph[13] = 160;
                    glyph[14] = 74;
                    glyph[15] = 160;
                    glyph[16] = 206;
                    glyph[17] = 64;
                    glyph[18] = 74;
                    glyph[19] = 64;
                    glyph[20] = 78;
                    glyph[21] = 160;
                    glyph[22] = 75;
                    glyph[23] = 16;
                    break;
                default:
                    glyph = new char[24];
                    glyph[1] = 32;
                    glyph[2] = 7;
                    glyph[3] = 240;
                    glyph[4] = 245;
                    glyph[5] = 32;
                    glyph[6] = 149;
                    glyph[7] = 32;
                    glyph[8] = 149;
                    glyph[9] = 32;
                    glyph[10] = 151;
                    glyph[11] = 224;
                    glyph[12] = 148;
                    glyph[13] = 32;
                    glyph[14] = 244;
                    glyph[16] = 148;
                    glyph[17] = 16;
                    glyph[18] = 4;
                    glyph[19] = 16;
                    glyph[20] = 4;
                    glyph[21] = 16;
                    glyph[22] = 3;
                    glyph[23] = 240;
                    break;
                }

                // Glyphs are laid out three per row, 12 pixels apart, with rows 14 pixels apart.
                int posX = x + i % 3 * this.charWidth;
                int posY = y + i / 3 * (this.charHeight + 2);
                // Bytes per row are (12 - 1) / 8 + 1 = 2, so a 12-row glyph takes 24 entries, with
                // row j at entries 2j and 2j+1.
                int bpl = (charWidth - 1) / 8 + 1;
                for(int j = 0; j < charWidth; j++)
                    for(int k = 0; k < bpl; k++)
                        for(int m = 0; m < 8; m++) {
                            // Tests the most significant bit first, so bit m of byte k is pixel
                            // column 8k + m.
                            boolean set = ((glyph[j * bpl + k] & 128 >> m) != 0);
                            if(set) {
                                int px = posX + (k << 3) + m;
                                int py = posY + j;
                                g.drawLine(px, py, px, py);
                            }
                        }
            }
        }
    }
}
