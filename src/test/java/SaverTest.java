/*
 * Tests saving and reloading through the record store, and the money a self-drawn win moves
 * between seats, on one shared emulator table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaverTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startAtTable() throws Exception {
        canvas = Emulator.startAtTable();
    }

    @Test
    public void aSavedGameIsReadBackWhenTheGameStartsAgain() throws Exception {
        canvas.player.setMoney(12345);
        canvas.opponents[0].setBalance(678);
        canvas.powerItems = new int[] { 0, 1, 2, 3, 4, 5 };

        canvas.saver.save(canvas.gameScene, canvas.saveSlot);
        // Constructing a new GameCanvas on the same MIDlet reads the slot just written, so it
        // plays the part of a restart.
        GameCanvas restarted = new GameCanvas(Emulator.midlet);

        assertEquals(12345, restarted.player.getMoney());
        assertEquals(678, restarted.opponents[0].getBalance());
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, restarted.powerItems);
    }

    @Test
    public void aSelfDrawnWinMovesTwentyPerFanFromTheOpponentToThePlayer() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        Emulator.declinePrompt(canvas);
        int money = canvas.player.getMoney();
        int balance = canvas.opponents[0].getBalance();
        synchronized (canvas) {
            // Codes 0 to 8 make three runs in one suit, 11-12-13 a fourth run and 25,25 the pair,
            // a complete hand with no melds.
            int[] hand = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 25, 25 };
            for (int i = 0; i < 14; i++) {
                screen.handTiles[i][0] = hand[i];
            }
            screen.handCounts[0] = 0;
            // winAvailable is set from the table's own check, so the win prompt opens as it would
            // in play.
            Emulator.set(screen, "winAvailable", Emulator.call(screen, "checkSelfWin"));
        }
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "promptVisible"));

        Emulator.press(canvas, -6);

        // -6 accepted the win, and settlement counts as done once baseScore turns nonzero.
        Emulator.waitFor(() -> (Integer) Emulator.get(screen, "baseScore") != 0);
        int fan = ((Integer) Emulator.get(screen, "fanTotal")).intValue();
        assertTrue(fan > 1);
        // Each fan is worth 20, so a 5-fan win would move 100 from the opponent's balance to the
        // player's money.
        assertEquals(money + fan * 20, canvas.player.getMoney());
        assertEquals(balance - fan * 20, canvas.opponents[0].getBalance());
    }
}
