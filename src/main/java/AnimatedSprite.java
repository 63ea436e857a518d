/*
 * Loads a sprite from a line-based text description plus one image, then draws the chosen frame
 * and reports where its parts and points fall. The constructor splits each line into words and
 * gathers actions, parts and points in Vectors indexed by frame number. It then flattens parts and
 * points into one int array per frame, so paint can step six ints at a time. Callers choose an
 * action with setAction, move through it with nextFrame or advance, place it with setPosition, and
 * then call paint.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite read from a .sprite text file. One entry a line, '#' starts a comment:
 * "action f0 f1 ..." lists the frames (numbered over the whole file) of the next action,
 * "frame n" starts frame n, "part srcX srcY w h x y" adds a rectangle of the image drawn at
 * x, y, and "point x y" adds a reference point to the frame. Positions are relative to
 * setPosition.
 */
public final class AnimatedSprite {
    private Image image;
    /**
     * actions[a] lists frame numbers in play order; the frame field below is a position in this
     * list, not an index into parts.
     */
    private int[][] actions;
    private int[][] parts; // [frame] 6 ints a part
    private int[][] points; // [frame] 2 ints a point
    private int action = 0;
    /**
     * Position within actions[action]; setAction resets it to 0.
     */
    private int frame = 0;
    private int x = 0;
    private int y = 0;

    public AnimatedSprite(String spriteFile, String imageName) {
        // The literal name "null" builds a sprite with no image: paint then draws nothing, while
        // part and point queries still work.
        this(spriteFile, "null".equals(imageName) ? null : new ImageAsset(imageName).image);
    }

    public AnimatedSprite(String spriteFile, Image image) {
        this.image = image;
        Vector actionList = new Vector();
        Vector partList = new Vector();
        Vector pointList = new Vector();
        Vector frameParts = null;
        Vector framePoints = null;
        String text = readText(spriteFile);
        int start = 0;
        while (start < text.length()) {
            // The last line may have no newline, so end falls back to the text length; a trailing
            // '\r' is dropped by words because it is at most ' '.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            Vector words = words(text.substring(start, end));
            String word = words.isEmpty() ? "" : (String) words.elementAt(0);
            // Every word after the keyword is parsed as an int; a blank or comment-only line gives
            // the keyword "" and no values, so it matches no branch below.
            int[] values = new int[words.size() - (words.isEmpty() ? 0 : 1)];
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt((String) words.elementAt(i + 1));
            }
            start = end + 1;
            if (word.equals("action")) {
                actionList.addElement(values);
            } else if (word.equals("frame")) {
                frameParts = new Vector();
                framePoints = new Vector();
                // Frames may come out of order or with gaps: both lists grow with empty Vectors up
                // to frame n, so "frame 3" first leaves slots 0-2 empty and fills slot 3, and a
                // repeated number replaces the earlier frame.
                while (partList.size() <= values[0]) {
                    partList.addElement(new Vector());
                    pointList.addElement(new Vector());
                }
                partList.setElementAt(frameParts, values[0]);
                pointList.setElementAt(framePoints, values[0]);
            } else if (word.equals("part")) {
                // Parts and points go to whichever frame line came last.
                frameParts.addElement(values);
            } else if (word.equals("point")) {
                framePoints.addElement(values);
            }
        }
        actions = new int[actionList.size()][];
        actionList.copyInto(actions);
        parts = flatten(partList);
        points = flatten(pointList);
    }

    /**
     * Reads byte by byte and widens each byte to a char, so only single-byte text reads as
     * written; on any exception it logs and returns what it has so far, possibly nothing, which
     * gives a sprite with no actions or frames.
     */
    private static String readText(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = AnimatedSprite.class.getResourceAsStream(path);
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            in.close();
        } catch (Exception e) {
            GameCanvas.log("missing sprite " + path);
        }
        return text.toString();
    }

    // The words of a line; '#' starts a comment
    private static Vector words(String line) {
        // Any character up to ' ' (space, tab, CR) separates words, so runs of blanks give no
        // empty words.
        Vector found = new Vector();
        int pos = 0;
        while (pos < line.length() && line.charAt(pos) != '#') {
            if (line.charAt(pos) <= ' ') {
                pos++;
                continue;
            }
            int end = pos;
            while (end < line.length() && line.charAt(end) > ' ') {
                end++;
            }
            found.addElement(line.substring(pos, end));
            pos = end;
        }
        return found;
    }

    private static int[][] flatten(Vector frames) {
        int[][] result = new int[frames.size()][];
        for (int f = 0; f < result.length; f++) {
            Vector entries = (Vector) frames.elementAt(f);
            // The width of each entry comes from the frame's first entry, 6 for parts and 2 for
            // points, and an empty frame gets an empty array. Example: three parts give 18 ints,
            // with part i at offset i*6.
            int size = entries.size() == 0 ? 0 : ((int[]) entries.elementAt(0)).length;
            result[f] = new int[entries.size() * size];
            for (int i = 0; i < entries.size(); i++) {
                System.arraycopy((int[]) entries.elementAt(i), 0, result[f], i * size, size);
            }
        }
        return result;
    }

    public final int getAction() { return action; }

    /**
     * Resetting frame keeps an index from a longer action from running past the end of the new
     * one.
     */
    public final void setAction(byte a) {
        action = a;
        frame = 0;
    }

    public final int getFrame() { return frame; }

    /**
     * Not checked here; f must stay below getFrameCount for paint and the part queries.
     */
    public final void setFrame(byte f) { frame = f; }

    public final int getFrameCount() { return actions[action].length; }

    // Steps on and stops at the last frame
    public final void nextFrame() {
        // With 4 frames, frame goes 0, 1, 2, 3 and then stays at 3.
        if (frame < getFrameCount() - 1) {
            frame++;
        }
    }

    // Steps on and wraps to the first frame
    public final void advance() {
        // With 4 frames, frame 3 becomes (3+1)%4 = 0.
        frame = (frame + 1) % getFrameCount();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        if (image == null) {
            return;
        }
        // Maps the play position to a frame number, then draws each six-int part from the image
        // with its offset added to the sprite position.
        int[] p = parts[actions[action][frame]];
        for (int i = 0; i < p.length; i += 6) {
            g.drawRegion(image, p[i], p[i + 1], p[i + 2], p[i + 3], Sprite.TRANS_NONE, x + p[i + 4], y + p[i + 5],
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * part is the index of the part within the current frame, so its x offset sits at part*6+4.
     */
    public final int getPartX(int part) { return getPartX(actions[action][frame], part); }

    public final int getPartY(int part) { return getPartY(actions[action][frame], part); }

    /**
     * frame here is a frame number from the file, not a position in the current action.
     */
    public final int getPartX(int frame, int part) { return x + parts[frame][part * 6 + 4]; }

    public final int getPartY(int frame, int part) { return y + parts[frame][part * 6 + 5]; }

    /**
     * Point i stores its x at i*2 and its y at i*2+1 in the frame's point array.
     */
    public final int getPointX(int frame, int point) { return x + points[frame][point * 2]; }

    public final int getPointY(int frame, int point) { return y + points[frame][point * 2 + 1]; }
}
