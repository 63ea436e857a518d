/*
 * JUnit tests that drive one shared emulator table, both through the real key path and through
 * direct edits of the table's fields. Each test first declines pending prompts so it starts on the
 * player's move. State edits are made while holding the canvas lock, and keys are pressed after
 * the lock is released. Because the @BeforeClass game is shared, whatever one test leaves behind
 * is what the next one starts from.
 */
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
        // As the assertions read it, row 0 holds each seat's discard count and the rows below hold
        // the tiles, with column 0 for the player and column 1 for the opponent.
        int[][] discards = (int[][]) Emulator.get(screen, "discardPiles");
        int held = screen.handTiles[12][0];

        // UP then FIRE discards; the assertions expect the tile from slot 12 to land first on the
        // player's pile, with the count at 1.
        Emulator.press(canvas, canvas.getKeyCode(Canvas.UP));
        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));

        assertEquals(1, discards[0][0]);
        assertEquals(held, discards[1][0]);
        // The opponent's turn follows by itself; either its first discard or lastDiscardSeat
        // turning to 1 shows that it ran.
        Emulator.waitFor(() -> discards[0][1] == 1 || screen.lastDiscardSeat == 1);
    }

    @Test
    public void aChowPickedFromSeveralShapesTakesTheDiscardOffThePile() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        Emulator.declinePrompt(canvas);
        int[][] discards = (int[][]) Emulator.get(screen, "discardPiles");
        int pile;
        synchronized (canvas) {
            // With no meld tiles (handCounts[0] = 0), these thirteen codes hold the partial runs
            // 1-2 and 4-5 beside two complete runs and a triplet of 31.
            int[] hand = { 1, 2, 4, 5, 11, 12, 13, 21, 22, 23, 31, 31, 31 };
            screen.handCounts[0] = 0;
            for (int i = 0; i < 13; i++) {
                screen.handTiles[i][0] = hand[i];
            }
            // The count is raised first so that pile names the row the new tile 3 is written to.
            pile = ++discards[0][1];
            discards[pile][1] = 3; // the opponent's discard fits 1-2, 2-4 and 4-5
            // Seat 1 with no draw pending places the table just after the opponent's discard,
            // where checkChiOption is asked and must offer a chow.
            Emulator.set(screen, "seat", 1);
            Emulator.set(screen, "drawPending", 0);
            assertTrue((Boolean) Emulator.call(screen, "checkChiOption"));
        }
        Emulator.waitFor(() -> (Boolean) Emulator.get(screen, "promptVisible"));

        // Two FIRE presses accept the claim and the first shape offered; the assertions show this
        // gives 1-2-3.
        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));
        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));

        // The chow's three tiles sit in slots 0 to 2 as meld tiles, and the claimed 3 is gone from
        // the opponent's pile.
        assertEquals(3, screen.handCounts[0]);
        assertEquals("1 2 3", screen.handTiles[0][0] + " " + screen.handTiles[1][0] + " " + screen.handTiles[2][0]);
        assertEquals(pile - 1, discards[0][1]);
    }

    @Test
    public void theDealerPassesWhenTheOtherSeatWinsAndAlwaysHoldsTheFourteenthTile() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        Emulator.declinePrompt(canvas);
        // the opponent won: the next round (settlement, then the left soft key) is its deal
        nextRound(screen, 9, 1, 1, -6);
        // The winner's seat deals: its column's slot 13 gets a tile code of 0 or more, while the
        // player's slot 13 keeps the -5 marker.
        assertEquals(1, Emulator.get(screen, "seat"));
        assertTrue(screen.handTiles[13][1] >= 0);
        assertEquals(-5, screen.handTiles[13][0]);

        // a drawn hand that ends on the player's turn: the opponent deals again
        nextRound(screen, 3, -1, 0, canvas.getKeyCode(Canvas.FIRE));
        assertEquals(1, Emulator.get(screen, "seat"));
        assertTrue(screen.handTiles[13][1] >= 0);
        assertEquals(-5, screen.handTiles[13][0]);

        // the player won: the deal comes back
        nextRound(screen, 9, 0, 0, -6);
        assertEquals(0, Emulator.get(screen, "seat"));
        assertTrue(screen.handTiles[13][0] >= 0);
    }

    /** Ends the round in the given mode with the winner (-1 for a drawn hand) and the seat to move, then presses the key. */
    private static void nextRound(MahjongScreen screen, int mode, int winner, int seat, int keyCode) throws Exception {
        synchronized (canvas) {
            // The -5 in both slot-13 cells marks them empty, so the callers' checks for a value of
            // 0 or more show which seat was dealt the fourteenth tile.
            screen.mode = mode;
            Emulator.set(screen, "phaseState", 100);
            screen.lastDiscardSeat = winner;
            Emulator.set(screen, "seat", seat);
            screen.handTiles[13][0] = -5;
            screen.handTiles[13][1] = -5;
        }
        Emulator.press(canvas, keyCode);
    }

    @Test
    public void keysReachTheSceneAsTheBitsItReads() throws Exception {
        final Vector pressed = new Vector();
        // A recording scene stands in for the table during the presses, so the raw bits the canvas
        // passes on are captured without moving the game. The table is put back before the
        // assertion.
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

        // UP, DOWN, LEFT and RIGHT become 1, 2, 4 and 8; FIRE becomes 16384; the -6 and -7 keys
        // become 1024 and 2048; the star key becomes 4096.
        assertEquals("[1, 2, 4, 8, 16384, 1024, 2048, 4096]", pressed.toString());
    }

    @Test
    public void hidingTheCanvasPausesTheTableAndAKeyResumesIt() throws Exception {
        MahjongScreen screen = canvas.gameScene;
        int mode;
        synchronized (canvas) {
            // The mode is read in the same locked block as hideNotify, so it is exactly the value
            // the pause must later restore.
            mode = screen.mode;
            canvas.hideNotify();
        }
        assertEquals(26, screen.mode);
        assertFalse(canvas.musicResumed);

        // A key on the paused table must bring back the saved mode and set musicResumed.
        Emulator.press(canvas, canvas.getKeyCode(Canvas.FIRE));

        assertEquals(mode, screen.mode);
        assertTrue(canvas.musicResumed);
    }
}
