import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameCanvasTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startAtTable() throws Exception {
        canvas = Emulator.startAtTable();
    }

    @Test
    public void playerDiscardsWithFireAndTheOpponentTakesItsTurn() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        Emulator.declinePrompt(canvas);
        int[][] discards = (int[][]) Emulator.get(screen, "handLists");
        int held = screen.handTiles[12][0];

        Emulator.press(canvas, canvas.getKeyCode(Canvas.UP));
        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));

        assertEquals(1, discards[0][0]);
        assertEquals(held, discards[1][0]);
        Emulator.waitFor(() -> discards[0][1] == 1 || screen.lastDiscardSeat == 1);
    }

    @Test
    public void keysReachTheSceneAsTheBitsItReads() throws Exception {
        final Vector pressed = new Vector();
        Scene recorder = new Scene() {
            public void onShow() {}
            public void onHide() {}
            public void onKeyPressed(int key) { pressed.addElement(new Integer(key)); }
            public void onKeyReleased(int key) {}
            public void update() {}
        };
        Scene table = canvas.currentScene;
        canvas.currentScene = recorder;
        int[] actions = { Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE };
        for (int i = 0; i < actions.length; i++) {
            Emulator.press(canvas, canvas.getKeyCode(actions[i]));
        }
        Emulator.press(canvas, -6);
        Emulator.press(canvas, -7);
        Emulator.press(canvas, Canvas.KEY_STAR);
        canvas.currentScene = table;

        assertEquals("[1, 2, 4, 8, 16384, 1024, 2048, 4096]", pressed.toString());
    }

    @Test
    public void hidingTheCanvasPausesTheTableAndAKeyResumesIt() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        int mode;
        synchronized (canvas) {
            mode = screen.mode;
            canvas.hideNotify();
        }
        assertEquals(26, screen.mode);
        assertFalse(canvas.musicResumed);

        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));

        assertEquals(mode, screen.mode);
        assertTrue(canvas.musicResumed);
    }
}
