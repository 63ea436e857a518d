/*
 * Shows the logo centred on a full-screen black canvas, and on any key press hands the display to
 * the MIDlet's game canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// 标题画面：黑底居中的标志，按任意键进入主菜单
public final class TitleScene extends Canvas {
    private MainMIDlet midlet;
    private ImageAsset logo = new ImageAsset("/menu/logo.png");

    public TitleScene(MainMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(logo.image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    protected final void keyPressed(int keyCode) {
        // The key code is ignored, so every key leaves the title.
        Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
    }
}
