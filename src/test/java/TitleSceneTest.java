/*
 * Starts the emulator, checks that the title is shown first, and checks that a key moves the
 * display to the game canvas on its main menu scene.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class TitleSceneTest {

    @Test
    public void aKeyOnTheTitleOpensTheMainMenu() throws Exception {
        MainMIDlet midlet = Emulator.start();
        Display display = Display.getDisplay(midlet);
        assertTrue(display.getCurrent() instanceof TitleScene);

        midlet.titleScene.keyPressed(0);

        // The display switch is not read at once but polled, since setCurrent need not take effect
        // before it returns.
        Emulator.waitFor(() -> display.getCurrent() == midlet.gameCanvas);
        assertSame(midlet.gameCanvas.menuScene, midlet.gameCanvas.currentScene);
    }
}
