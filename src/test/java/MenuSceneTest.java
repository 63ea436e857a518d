/*
 * Walks the main menu through all three entries on a fresh emulator. The game entry goes to the
 * table and back through the table's own menu, the betting entry plays one round, and the last
 * entry exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuSceneTest {

    @Test
    public void eachEntryOpensItsSceneAndExitEndsTheMidlet() throws Exception {
        MainMIDlet midlet = Emulator.start();
        midlet.titleScene.keyPressed(0);
        GameCanvas canvas = midlet.gameCanvas;
        int fire = canvas.getKeyCode(Canvas.FIRE);

        // start the game: the story, then the table; its menu's last entry quits back here
        Emulator.press(canvas, fire);
        // Right after FIRE the canvas shows the empty scene; the intro scene comes later, so the
        // test waits for it.
        assertSame(canvas.emptyScene, canvas.currentScene);
        Emulator.waitFor(() -> canvas.currentScene == canvas.introScene);
        Emulator.press(canvas, Canvas.KEY_STAR);
        Emulator.declinePrompt(canvas);
        Emulator.press(canvas, -6);
        Object tableMenu = Emulator.get(canvas.gameScene, "menuAnim");
        // menuAnim reaching action 2 is taken as the table menu being open before keys move
        // through it.
        Emulator.waitFor(() -> ((AnimatedSprite) tableMenu).getAction() == 2);
        // Three RIGHT presses reach the table menu's last entry, and FIRE then -6 bring the main
        // menu back.
        for (int i = 0; i < 3; i++) {
            Emulator.press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        }
        Emulator.press(canvas, fire);
        Emulator.press(canvas, -6);
        assertSame(canvas.menuScene, canvas.currentScene);

        // the betting game: one bet of 10 that the first side wins (4 below 9), then its back key
        Emulator.press(canvas, canvas.getKeyCode(Canvas.DOWN));
        Emulator.press(canvas, fire);
        Emulator.waitFor(() -> canvas.currentScene == canvas.betScene && canvas.betScene.state == 0);
        int money = canvas.player.getMoney();
        Emulator.press(canvas, fire);
        synchronized (canvas) {
            // Fixing the digits under the lock, 4 against 9, makes the outcome known, so the
            // expected gain is exactly the bet of 10.
            Emulator.set(canvas.betScene, "playerDigit", 4);
            Emulator.set(canvas.betScene, "bankerDigit", 9);
        }
        Emulator.press(canvas, fire);
        Emulator.waitFor(() -> canvas.betScene.state == 1);
        Emulator.press(canvas, fire);
        Emulator.press(canvas, -7);
        assertEquals(money + 10, canvas.player.getMoney());
        assertSame(canvas.menuScene, canvas.currentScene);

        // exit
        Emulator.press(canvas, canvas.getKeyCode(Canvas.UP));
        Emulator.press(canvas, fire);
        // The assertion expects ending the MIDlet to leave gameCanvas null.
        assertNull(midlet.gameCanvas);
    }
}
