/*
 * Reads two sprite files shipped with the game and checks frame counts per action, part and point
 * coordinates offset by the sprite's position, and how frame stepping ends.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpriteTest {

    @Test
    public void readsActionsPartsAndPointsOfAShippedFile() {
        AnimatedSprite sprite = new AnimatedSprite("/res/xuanpaixing.sprite", "null");
        sprite.setPosition(5, 7);
        sprite.setAction((byte) 2);
        assertEquals(4, sprite.getFrameCount());
        sprite.setAction((byte) 7);
        assertEquals(6, sprite.getFrameCount());
        // Part and point coordinates come back offset by the position (5, 7); the added amounts
        // are what the file holds for those indices.
        assertEquals(5 + 20, sprite.getPartX(20, 0));
        assertEquals(7 + 40, sprite.getPartY(20, 0));
        assertEquals(5 + 218, sprite.getPointX(20, 3));
        assertEquals(7 + 296, sprite.getPointY(14, 8));
        sprite.setFrame((byte) 3);
        // The one-argument form reads from the current frame, set to 3 just above.
        assertEquals(5 + 20, sprite.getPartX(0));
    }

    @Test
    public void nextFrameStopsAtTheLastFrameAndAdvanceWraps() {
        AnimatedSprite sprite = new AnimatedSprite("/res/loading.sprite", "null");
        // Frame 3 is the last frame here: nextFrame holds on it, while advance wraps to 0.
        sprite.setFrame((byte) 3);
        sprite.nextFrame();
        assertEquals(3, sprite.getFrame());
        sprite.advance();
        assertEquals(0, sprite.getFrame());
    }
}
