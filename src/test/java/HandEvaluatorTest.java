/*
 * Checks the table's hand recognition and scoring. Fixed hands are placed straight into the
 * player's column, and the screen's private win checks are called by reflection. As the test
 * comments use them, tile codes are the suit in tens plus a rank counted from 0, with honours from
 * 30 up. Each hand is scored between two newRound calls, so no test sees another's tiles.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class HandEvaluatorTest {
    private static GameCanvas canvas;
    private static MahjongScreen screen;

    @BeforeClass
    public static void startAtTable() throws Exception {
        canvas = Emulator.startAtTable();
        screen = canvas.gameScene;
    }

    /**
     * Deals the player melds and concealed tiles (slot 13 last), runs the table's own win check,
     * and on a win scores it: the score lines and the fan total, or null when the hand is refused.
     * A discard win takes slot 13 from the opponent's discard pile.
     */
    private static Object[] win(int[] melds, int[] hand, boolean selfDrawn) throws Exception {
        synchronized (canvas) {
            // The finally block calls newRound again, so a thrown check or failed assertion still
            // leaves no test hand on the table.
            screen.newRound();
            try {
                // Melds fill the first slots and handCounts[0] is their tile count. melds and hand
                // together must supply exactly 14 tiles, or the hand index runs out of range.
                screen.handCounts[0] = melds.length;
                for (int i = 0; i < 14; i++) {
                    screen.handTiles[i][0] = i < melds.length ? melds[i] : hand[i - melds.length];
                }
                // A self-drawn win is seat 0 with a draw pending; a discard win hands the move to
                // seat 1 with no draw.
                Emulator.set(screen, "seat", selfDrawn ? 0 : 1);
                Emulator.set(screen, "drawPending", selfDrawn ? 1 : 0);
                boolean won;
                if (selfDrawn) {
                    won = (Boolean) Emulator.call(screen, "checkSelfWin");
                } else {
                    int[][] discards = (int[][]) Emulator.get(screen, "discardPiles");
                    // The winning tile becomes the opponent's only discard, with count 1 in row 0
                    // and the tile in row 1, so canWinWith sees it on the pile.
                    discards[0][1] = 1;
                    discards[1][1] = screen.handTiles[13][0];
                    won = (Boolean) Emulator.call(screen, "canWinWith", 0, screen.handTiles[13][0]);
                }
                if (!won) {
                    return null;
                }
                Emulator.call(screen, "declareWin", 0);
                // calculateScore returns the fan total, and scoreLines holds the text lines that
                // the tests search.
                int fan = (Integer) Emulator.call(screen, "calculateScore");
                return new Object[] { Emulator.get(screen, "scoreLines").toString(), new Integer(fan) };
            } finally {
                screen.newRound();
            }
        }
    }

    private static final int[] NONE = {};

    @Test
    public void knittedHandIsAWinOfTwelveFanAndTwentyFourWithAllSevenHonours() throws Exception {
        // Runs 1-4-7, 2-5-8 and 3-6-9, each in a different suit, plus five honours make the 12-fan
        // hand.
        Object[] knitted = win(NONE, new int[] { 0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 31, 32, 33, 34 }, true);
        assertTrue((String) knitted[0], ((String) knitted[0]).contains("\u5168    \u4e0d    \u9760    12\u756a"));
        assertEquals(12 + 1, ((Integer) knitted[1]).intValue()); // and self-drawn

        // Swapping 25 and 28 for honours 35 and 36 gives all seven honours, which the test expects
        // on the 24-fan line.
        Object[] sevenHonours = win(NONE, new int[] { 0, 3, 6, 11, 14, 17, 22, 30, 31, 32, 33, 34, 35, 36 }, true);
        assertTrue((String) sevenHonours[0], ((String) sevenHonours[0]).contains("\u4e03\u661f\u4e0d\u9760        24\u756a"));
    }

    @Test
    public void nearlyKnittedHandsAreRefused() throws Exception {
        // two suits in the 1-4-7 run
        assertEquals(null, win(NONE, new int[] { 0, 3, 6, 10, 13, 16, 22, 25, 28, 30, 31, 32, 33, 34 }, true));
        // A refused hand must also leave specialHand false.
        assertFalse(screen.specialHand);
        // a pair of East
        assertEquals(null, win(NONE, new int[] { 0, 3, 6, 11, 14, 17, 22, 25, 28, 30, 30, 31, 32, 33 }, true));
        assertFalse(screen.specialHand);
    }

    @Test
    public void fourConcealedPungsScoreSixtyFourButAPungCompletedByADiscardIsNotConcealed() throws Exception {
        // Three pungs, 35 as the pair, and the pung of 31 ending on slot 13, the winning tile.
        int[] pungs = { 0, 0, 0, 12, 12, 12, 24, 24, 24, 35, 35, 31, 31, 31 };
        String selfDrawn = (String) win(NONE, pungs, true)[0];
        assertTrue(selfDrawn, selfDrawn.contains("\u56db    \u6697    \u523b    64\u756a"));

        // On a discard, the 31 pung is completed by the opponent's tile, so only three pungs count
        // as concealed, on the 16-fan line.
        String onDiscard = (String) win(NONE, pungs, false)[0];
        assertFalse(onDiscard, onDiscard.contains("\u56db    \u6697    \u523b"));
        assertTrue(onDiscard, onDiscard.contains("\u4e09    \u6697    \u523b    16\u756a"));
    }

    @Test
    public void pureTerminalChowsAroundAPairOfFivesAreFound() throws Exception {
        // Around the pair of 4, the melded and concealed 0-1-2 and the two 6-7-8 runs make two
        // 1-2-3 and two 7-8-9 chows in one suit, scored at 64 fan.
        String lines = (String) win(new int[] { 0, 1, 2 }, new int[] { 0, 1, 2, 4, 4, 6, 6, 7, 7, 8, 8 }, true)[0];
        assertTrue(lines, lines.contains("\u4e00\u8272\u53cc\u9f99\u4f1a    64\u756a"));
    }

    @Test
    public void theWaitIsReadFromTheWinningTile() throws Exception {
        // 2 in 1-2-3 is a closed wait, on a discard or self-drawn; 6 in the pair is a single wait
        int[] closed = { 0, 2, 10, 11, 12, 20, 21, 22, 34, 34, 34, 5, 5, 1 };
        String onDiscard = (String) win(NONE, closed, false)[0];
        assertTrue(onDiscard, onDiscard.contains("\u574e"));
        assertTrue(((String) win(NONE, closed, true)[0]).contains("\u574e"));
        // Here the winning 5 completes the pair after four complete sets, so only the single-wait
        // line may appear.
        int[] single = { 0, 1, 2, 10, 11, 12, 20, 21, 22, 34, 34, 34, 5, 5 };
        String lines = (String) win(NONE, single, false)[0];
        assertTrue(lines, lines.contains("\u5355    \u9493    \u5c06") && !lines.contains("\u574e"));
    }
}
