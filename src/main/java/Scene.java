/*
 * Base for screens driven by the canvas: shared canvas, graphics, item list, mode and index, plus
 * lifecycle, key and update hooks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract class Scene {
	GameCanvas canvas = null;
	Graphics graphics = null;
	Vector items = null;
	int mode;
	int index;

	public Scene() {}

	public abstract void onShow();
	public abstract void onHide();
	public abstract void onKeyPressed(int i);
	public abstract void onKeyReleased(int i);
	public abstract void update();
}
