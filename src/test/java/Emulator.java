/*
 * Test helpers that launch the game in MicroEmulator's headless device, step it to the mahjong
 * table, and reach private state by reflection. Every wait polls a condition, because the game
 * changes state outside the test thread. Keys go straight to the canvas as a press followed by a
 * release. The started MIDlet is kept in a static field for later helpers and tests.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts MainMIDlet in MicroEmulator's headless device, as its Headless launcher does, and drives it. */
final class Emulator {
    static MainMIDlet midlet;

    static MainMIDlet start() throws Exception {
        Headless.main(new String[] { "--usesystemclassloader", "MainMIDlet" });
        // Polling first for the bridge to report a MainMIDlet, then for a current displayable,
        // means the title screen is up when start returns.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMIDlet);
        midlet = (MainMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        return midlet;
    }

    /** Title key, then the menu's first entry, skipping the story with '*': the mahjong table, dealt. */
    static GameCanvas startAtTable() throws Exception {
        start();
        midlet.titleScene.keyPressed(0);
        GameCanvas canvas = midlet.gameCanvas;
        press(canvas, canvas.getKeyCode(Canvas.FIRE));
        waitFor(() -> canvas.currentScene == canvas.introScene);
        press(canvas, Canvas.KEY_STAR);
        // Returns only once the table scene is current and its mode is 3.
        waitFor(() -> canvas.currentScene == canvas.gameScene && canvas.gameScene.mode == 3);
        return canvas;
    }

    /** At the table: declines each claim or win prompt, also one on the opponent's discard, up to the player's move. */
    static void declinePrompt(GameCanvas canvas) throws Exception {
        MahjongScreen screen = canvas.gameScene;
        while (true) {
            // Stops waiting when a prompt is open or when it is seat 0's move with a draw pending,
            // so an opponent turn in progress is waited out instead of returning early.
            waitFor(() -> screen.mode == 3 && (promptOpen(screen) || (Integer) get(screen, "seat") == 0 && (Integer) get(screen, "drawPending") == 1));
            if (!promptOpen(screen)) {
                return;
            }
            // The -7 key declines. The loop then waits again, because another prompt may open
            // after this one.
            press(canvas, -7);
        }
    }

    private static boolean promptOpen(MahjongScreen screen) throws Exception {
        String[] prompts = { "chowAvailable", "pongAvailable", "kongAvailable", "winAvailable" };
        for (int i = 0; i < prompts.length; i++) {
            if ((Boolean) get(screen, prompts[i])) {
                return true;
            }
        }
        return false;
    }

    static void press(GameCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 300 polls at 50 ms give about 15 seconds before the AssertionError.
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static Object get(Object target, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared by that exact class,
        // not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // Takes the first declared method with this name and argument count, without checking
        // parameter types. Overloads of equal arity are therefore chosen by the unspecified order
        // of getDeclaredMethods. invoke unboxes the arguments and boxes a primitive result.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
