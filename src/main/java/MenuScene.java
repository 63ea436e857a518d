/*
 * Runs the three-entry main menu inside the game canvas. Up and down keys move a highlight that
 * wraps at both ends. A confirm key either opens the intro scene, followed by the table or by the
 * betting scene, or ends the MIDlet. update redraws every entry each frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 主菜单：开始游戏、小游戏、退出
public final class MenuScene extends Scene {
    private static final String[] ENTRIES = { "\u5f00\u59cb\u6e38\u620f", "\u731c\u5927\u5c0f", "\u9000\u51fa\u6e38\u620f" };
    private MainMIDlet midlet;

    public MenuScene(GameCanvas c, MainMIDlet midlet) {
        canvas = c;
        this.midlet = midlet;
        items = new Vector();
    }

    /**
     * Each return to the menu starts the highlight on the first entry again.
     */
    public final void onShow() {
        index = 0;
    }

    public final void onHide() {
        canvas.unloadAssets();
    }

    public final void onKeyPressed(int key) {
        // Keys arrive as bit flags: 1 is up, 2 down, 16384 fire and 1024 the -6 key. Up from entry
        // 0 wraps to the last entry, and down from the last wraps to 0 through the modulo.
        if (key == 1) {
            index = index == 0 ? ENTRIES.length - 1 : index - 1;
        } else if (key == 2) {
            index = (index + 1) % ENTRIES.length;
        } else if (key == 16384 || key == 1024) {
            if (index == 0) {
                // Both game entries go through the intro scene, which is handed this menu and the
                // scene to show after it.
                canvas.introScene.enter(this, canvas.emptyScene);
            } else if (index == 1) {
                canvas.introScene.enter(this, canvas.betScene);
            } else {
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
        }
    }

    public final void onKeyReleased(int key) {}

    public final void update() {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setFont(canvas.font);
        for (int i = 0; i < ENTRIES.length; i++) {
            // The highlighted entry is drawn yellow and the rest white, 30 pixels apart from y
            // 130, centred on x 120 of a 240 by 320 screen.
            graphics.setColor(i == index ? 0xfff000 : 0xffffff);
            graphics.drawString(ENTRIES[i], 120, 130 + i * 30, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
