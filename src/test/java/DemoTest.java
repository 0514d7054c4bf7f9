/*
 * Starts the game with the server reachable and leaves the title untouched until screen 16 comes
 * up with bDemo set and a stage from 1 to 10 in pl_id[1]. After 200 frames, both fields must hold
 * dropped pieces.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Left alone on the title, the game plays COM against COM until a key is pressed. */
class DemoTest {
    @Test
    void titleLeftAlonePlaysTheDemoAndAKeyReturns() throws Exception {
        Player p = Handset.start(true, null);
        Handset.screen(16);
        assertTrue((boolean) Handset.get(p, "bDemo"));
        int stage = ((int[]) Handset.get(p, "pl_id"))[1];
        assertTrue(stage >= 1 && stage <= 10);
        Handset.frames(200);
        // Each side's field is p_buf[side][column][row], and any nonzero byte is an occupied cell.
        // Two cells are one landed pair.
        byte[][][] field = (byte[][][]) Handset.get(p, "p_buf");
        for (int side = 0; side < 2; side++) {
            int cells = 0;
            for (byte[] column : field[side]) for (byte c : column) if (c != 0) cells++;
            assertTrue(cells >= 2, "side " + side + " dropped pairs");
        }
        // One key press must leave the demo for the title (screen 3) and clear bDemo.
        Handset.press(Handset.SELECT);
        Handset.screen(3);
        assertEquals(false, Handset.get(p, "bDemo"));
    }
}
