/*
 * Plays two-player matches on one handset with the shared Player, first upright and then
 * landscape, in @Order sequence. side() reads index 0 or 1 of Player's per-side arrays. Key
 * numbers that Handset does not name (1, 4, 5, 8, 9, 11) are read only through their effects in
 * the assertions: which side moves, turns or tops out.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nttdocomo.ui.Image;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Two players on one handset, upright then landscape: each side's keys and the stars of wins. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TwoPlayerTest {
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = Handset.startAtMenu();
        // Two DOWNs put the menu cursor on two-player play. SELECT then opens screen 12, where the
        // layout is chosen.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
    }

    static int side(String name, int side) {
        return ((int[]) Handset.get(p, name))[side];
    }

    @Test
    @Order(1)
    void uprightSidesPlayOnTheirOwnKeysAndWinsCountAsStars() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(12);
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        // LEFT moves side 0 only. Key 4 moves side 1, and key 5 turns side 1, so both sides end at
        // column 1 with only side 1 turned.
        Handset.press(Handset.LEFT);
        Handset.press(4);
        Handset.press(5);
        assertEquals(1, side("pb_x", 0));
        assertEquals(1, side("pb_x", 1));
        assertEquals(1, side("pb_r", 1));
        assertEquals(0, side("pb_r", 0));
        // Holding DOWN tops out side 0, which gives side 1 its first star (hoshi) and leaves missF
        // at 0. Holding key 8 in the next match tops out side 1, for one star each.
        Handset.holdToResult(Handset.DOWN);
        assertEquals(0, Handset.get(p, "missF"));
        assertEquals(1, side("hoshi", 1));
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        Handset.holdToResult(8);
        assertEquals(1, side("hoshi", 0));
        assertEquals(1, side("hoshi", 1));
        // SOFT2 on the result leaves the match and returns to the menu.
        Handset.press(Handset.SOFT2);
        Handset.screen(6);
    }

    @Test
    @Order(2)
    void landscapeTurnsTheImagesAndUsesTheOtherKeys() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(12);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        // In landscape, img_LR holds the turned images: entry 51 must be 45 wide in set 0 and 24
        // high in set 1.
        Image[][] turned = (Image[][]) Handset.get(p, "img_LR");
        assertEquals(45, turned[0][51].getWidth(), "the 24 x 45 NEXT box turned");
        assertEquals(24, turned[1][51].getHeight());
        // Keys 1 and 9 each move one side to column 1 in this layout. Holding key 11 tops out side
        // 1, so missF is 1 and side 0 has a star. The field image for side 1 must be 195 by 90.
        Handset.press(1);
        Handset.press(9);
        assertEquals(1, side("pb_x", 0));
        assertEquals(1, side("pb_x", 1));
        Handset.holdToResult(11);
        assertEquals(1, Handset.get(p, "missF"));
        assertEquals(1, side("hoshi", 0));
        Image field = ((Image[]) Handset.get(p, "imgField_LR"))[1];
        assertTrue(field.getWidth() == 195 && field.getHeight() == 90);
    }
}
