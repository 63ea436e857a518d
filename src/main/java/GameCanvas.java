/*
 * Serves as the full-screen canvas that owns the scenes, the loaded images and the shared game
 * state, and routes painting and keys to whichever scene is current. The constructor first
 * restores money, opponent balances and item counts from a record store, then builds the scenes
 * and schedules a RefreshTask every 100 ms. paint gives the Graphics to the current scene and
 * calls its update, and key codes become bit flags before they reach a scene. Static helpers cover
 * music, number and outlined-text drawing, text wrapping, and an image list that loadAsset fills
 * in order and nextAsset reads back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// 游戏主画布：创建各场景，驱动帧循环，转换按键，保存游戏状态
public final class GameCanvas extends Canvas {

    /**
     * Static and shared, so nextAsset and imageAt index images by the order in which they were
     * loaded.
     */
    private static Vector assets = new Vector(); // 已载入的图片，按载入顺序
    private static Player music = null;
    /**
     * Set on the first playMusic call so the player is created only once; if creating it fails,
     * music stays null and later calls do nothing.
     */
    private static boolean musicTried = false;
    private int assetIndex = 0;
    private Random random = new Random();

    Graphics graphics = null;
    Scene currentScene = null;
    IntroScene introScene;
    MahjongScreen gameScene;
    MenuScene menuScene;
    EmptyScene emptyScene;
    BetScene betScene;

    Counter player = new Counter(0, 0, 0);
    /**
     * There is one opponent entry, so the save record holds exactly one balance after the player's
     * money.
     */
    PlayerStats[] opponents = { new PlayerStats(0, null, true, 10000, 10000, 0, false, false) };
    int characterIndex = 0;
    /**
     * Six item counts, each 1 unless a save replaces it.
     */
    int[] powerItems = { 1, 1, 1, 1, 1, 1 };
    Saver saver = new Saver();
    int saveSlot = 0;
    boolean soundOn = true;
    boolean musicResumed = true;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

    public GameCanvas(MainMIDlet midlet) {
        setFullScreenMode(true);
        // 读取存档：玩家金钱、对手余额、道具数
        try {
            // With false, openRecordStore does not create the store, so a first run throws here
            // and keeps the defaults above. The record is read in a fixed order: money, one int
            // per opponent, then one int per item. A record that ends early leaves the later
            // fields at their defaults while the earlier ones are already set.
            RecordStore store = RecordStore.openRecordStore("save" + saveSlot, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            player.setMoney(in.readInt());
            for (int i = 0; i < opponents.length; i++) {
                opponents[i].setBalance(in.readInt());
            }
            for (int i = 0; i < powerItems.length; i++) {
                powerItems[i] = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            log("no saved game: " + e);
        }
        menuScene = new MenuScene(this, midlet);
        emptyScene = new EmptyScene(this);
        betScene = new BetScene(this);
        gameScene = new MahjongScreen(this);
        introScene = new IntroScene(this);
        // The task first runs at once and then every 100 ms on a Timer thread; paint, keyPressed,
        // keyReleased and hideNotify are synchronized on the canvas, so a scene never gets a key
        // while it is painting.
        new Timer().schedule(new RefreshTask(this), 0, 100);
    }

    // 1 = 主菜单, 2 = 开始牌局
    public final void setState(int state) {
        // With no intro scene the menu shows at once; otherwise the intro scene gets the scene
        // being left and the menu to move to. State 2 only starts a new round in the game scene
        // and leaves currentScene unchanged here.
        if (state == 1) {
            if (introScene == null) {
                currentScene = menuScene;
            } else {
                introScene.enter(currentScene, menuScene);
            }
        } else if (state == 2) {
            gameScene.newRound();
        }
    }

    public final void refresh() {
        repaint();
    }

    protected final synchronized void paint(Graphics g) {
        graphics = g;
        if (currentScene != null) {
            // The scene draws through the Graphics of this paint call, which is only valid while
            // the call runs.
            currentScene.graphics = g;
            currentScene.update();
        }
    }

    // Key bits the scenes read: 1 up, 2 down, 4 left, 8 right, 1024 left soft key,
    // 2048 right soft key, 4096 star, 16384 fire
    private int keyBits(int keyCode) {
        // Raw key codes are checked before getGameAction, since these keys may have no game
        // action; any key with no mapping gives 0.
        if (keyCode == -6) {
            return 1024;
        }
        if (keyCode == -7) {
            return 2048;
        }
        if (keyCode == KEY_STAR) {
            return 4096;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 16384;
        default:
            return 0;
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        if (currentScene != null) {
            currentScene.onKeyPressed(keyBits(keyCode));
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        if (currentScene != null) {
            currentScene.onKeyReleased(keyBits(keyCode));
        }
    }

    // 暂停正在进行的牌局或小游戏，按任意键继续
    protected final synchronized void hideNotify() {
        // The running mode or state is saved before the pause value is set, and the check for that
        // value keeps a second hide from overwriting the saved one.
        musicResumed = false;
        if (currentScene == gameScene && gameScene.mode != 26) {
            gameScene.returnState = gameScene.mode;
            gameScene.mode = 26;
        } else if (currentScene == betScene && betScene.state != 5) {
            betScene.nextState = betScene.state;
            betScene.state = 5;
        }
    }

    public static void playMusic() {
        try {
            if (!musicTried) {
                musicTried = true;
                music = Manager.createPlayer(GameCanvas.class.getResourceAsStream("/music/bg.mid"), "audio/midi");
                // A loop count of -1 makes the player repeat without end.
                music.setLoopCount(-1);
            }
            // Starting only when not already STARTED keeps repeated calls from restarting the
            // music.
            if (music != null && music.getState() != Player.STARTED) {
                music.start();
            }
        } catch (Exception e) {
            log("music: " + e);
            music = null;
        }
    }

    public static void stopMusic() {
        try {
            if (music != null && music.getState() == Player.STARTED) {
                music.stop();
            }
        } catch (Exception e) {
            log("music: " + e);
        }
    }

    // 载入下一场景的一张图片
    public final void loadAsset(String path) {
        assets.addElement(new ImageAsset(path));
    }

    public final ImageAsset nextAsset() {
        // Hands out images one per call in load order; unloadAssets resets the index, so the next
        // scene's loads are read again from 0.
        return (ImageAsset) assets.elementAt(assetIndex++);
    }

    public static Image imageAt(int i) {
        return ((ImageAsset) assets.elementAt(i)).image;
    }

    public final void unloadAssets() {
        assets.removeAllElements();
        assetIndex = 0;
    }

    public final void drawRegion(int x, int y, int w, int h, int srcX, int srcY, ImageAsset asset) {
        graphics.drawRegion(asset.image, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawRegionFlipped(int x, int y, int w, int h, int srcX, int srcY, ImageAsset asset, int flip) {
        // flip 1 mirrors the region horizontally; any other value draws it unchanged.
        graphics.drawRegion(asset.image, srcX, srcY, w, h, flip == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    public final void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor, Font f) {
        graphics.setFont(f);
        graphics.setColor(outlineColor);
        // Drawing the text one pixel off in each of four directions in the outline colour, then in
        // place in the main colour, gives a one-pixel outline.
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    // 用竖排数字图（每个数字 10x14）画出数值
    public static void drawNumber(Graphics g, int num, int x, int y, Image img) {
        String str = String.valueOf(num);
        for (int curIndex = 0; curIndex < str.length(); curIndex++) {
            int digit = Integer.parseInt(str.substring(curIndex, curIndex + 1));
            // Digit i sits at x + (1 + i*18)/2, so i = 0, 1, 2 give offsets 0, 9 and 18. The image
            // is shifted up by digit*14 so the wanted 10x14 cell of the vertical strip falls
            // inside the clip; digit 3 draws the strip at y - 42.
            g.setClip((1 + curIndex * 18) / 2 + x, y, 10, 14);
            g.drawImage(img, (1 + curIndex * 18) / 2 + x, y - digit * 14, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
        }
    }

    // 按宽度和换行符拆分文字
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A line breaks before the character that would push it past width, but only if it
            // already has text, so a character wider than width still gets its own line. Each '\n'
            // ends a line, so two in a row give an empty line.
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // Text after the last newline is kept; a trailing newline adds no extra empty line.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public final int randomInt(int lo, int hi) {
        // Both bounds are inclusive, so randomInt(1, 6) gives 1 to 6; hi must not be below lo, or
        // nextInt throws.
        return lo + random.nextInt(hi - lo + 1);
    }

    // 道具牌型：预设表是完整牌堆中的升序位置，之前每取一张，后面的牌都前移一位
    public final int randomTileIndex(int lo, int hi, int key, int power, int[] table, int slot) {
        // Example: table[2] = 10 is position 10 in the full deck; two tiles were taken before it,
        // so it now sits at 8, which is then clamped into lo..hi.
        int index = table[slot] - slot;
        return index < lo ? lo : index > hi ? hi : index;
    }

    public static void log(String line) {
        System.out.println(line);
    }
}
