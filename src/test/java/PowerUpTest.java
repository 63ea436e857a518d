/*
 * Spends the third power item at the table and checks that the player's thirteen tiles become the
 * thirteen orphans: the first and last rank of each suit and all seven honours.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PowerUpTest {

    @Test
    public void spendingTheThirdItemDealsThirteenOrphans() throws Exception {
        GameCanvas canvas = Emulator.startAtTable();
        MahjongScreen screen = canvas.gameScene;
        Emulator.declinePrompt(canvas);

        // -7 opens the item choice, which is mode 25. Two RIGHT presses select index 2, and -6
        // uses it.
        Emulator.press(canvas, -7);
        assertEquals(25, screen.mode);
        Emulator.press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        Emulator.press(canvas, canvas.getKeyCode(Canvas.RIGHT));
        Emulator.press(canvas, -6);

        // Item 2 drops to 0 while item 1 stays at 1.
        assertEquals(0, canvas.powerItems[2]);
        assertEquals(1, canvas.powerItems[1]);
        int[] hand = new int[13];
        for (int i = 0; i < 13; i++) {
            hand[i] = screen.handTiles[i][0];
        }
        // Sorting makes the check independent of where the deal put each tile.
        Arrays.sort(hand);
        assertArrayEquals(new int[] { 0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36 }, hand);
    }
}
