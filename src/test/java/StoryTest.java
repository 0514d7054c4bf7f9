/*
 * Plays story mode on one shared Player. The tests follow in @Order because each starts where the
 * last left off: the first talk scene, a lost stage 1, then ten won stages, the ending and the
 * title. Wins are forced by filling the COM's field, p_buf[1], with garbage rather than by play.
 * missF is read after each result: 0 where the player lost and 1 where the COM did.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Story from the menu: talk scenes, matches against each stage's COM, a loss, ten wins and the ending. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StoryTest {
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = Handset.startAtMenu();
    }

    /**
     * Presses SELECT until play begins (screen 15), at most 40 times, so a scene of any length is
     * passed through.
     */
    static void talkThrough() throws Exception {
        for (int i = 0; i < 40 && Handset.data(12) != 15; i++) Handset.press(Handset.SELECT);
        Handset.screen(15);
    }

    @Test
    @Order(1)
    void talkTypesEachLineSelectCompletesItThenShowsTheNext() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(8);
        assertEquals(1, ((int[]) Handset.get(p, "pl_id"))[1]);
        Handset.frames(10);
        Handset.press(Handset.SELECT); // the stage title, typed out
        assertEquals(1, Handset.get(p, "serifNo"));
        int typed = (int) Handset.get(p, "serifCt");
        assertTrue(typed > 2 && typed < 10, "typed out from the tag on: " + typed);
        Handset.press(Handset.SELECT);
        assertEquals(1, Handset.get(p, "serifNo"));
        assertEquals("1:ふー。お茶がうまい/のう････".length(), Handset.get(p, "serifCt"));
        Handset.press(Handset.SELECT);
        assertEquals(2, Handset.get(p, "serifNo"));
    }

    @Test
    @Order(2)
    void theComPlaysAndALossKeepsRowOneAndGoesToTheMenu() throws Exception {
        talkThrough();
        // After 150 frames of play, side 1's field must hold at least one landed pair, which shows
        // the COM is moving.
        Handset.frames(150);
        byte[][] com = ((byte[][][]) Handset.get(p, "p_buf"))[1];
        int cells = 0;
        for (byte[] column : com) for (byte c : column) if (c != 0) cells++;
        assertTrue(cells >= 2, "the COM dropped pairs");
        Handset.holdToResult(Handset.DOWN);
        assertEquals(0, Handset.get(p, "missF"));
        Handset.press(Handset.SELECT);
        Handset.screen(6);
        // Even a loss on stage 1 records stage 1 in the first place of hi-score row 1.
        assertEquals(1, ((int[][]) Handset.get(p, "hi_st_lv"))[1][0]);
    }

    @Test
    @Order(3)
    void tenWinsLeadThroughEveryStageToTheEndingAndTheTitle() throws Exception {
        Handset.press(Handset.SELECT);
        for (int stage = 1; stage <= 10; stage++) {
            talkThrough();
            assertEquals(stage, ((int[]) Handset.get(p, "pl_id"))[1]);
            // the COM's field is prepared nearly full of garbage: its next landing tops it out
            byte[][] com = ((byte[][][]) Handset.get(p, "p_buf"))[1];
            // Columns 0 to 5, rows 5 to 16, become garbage (6), so the COM's next landing fills
            // the top and the player wins.
            for (int x = 0; x < 6; x++) for (int y = 5; y < 17; y++) com[x][y] = 6;
            Handset.holdToResult(Handset.DOWN); // dropping scores
            assertEquals(1, Handset.get(p, "missF"));
            Handset.press(Handset.SELECT);
        }
        Handset.screen(27);
        // The ending runs until e_cong_y reaches 20, for at most 400 frames. After that, e_car_y
        // is expected at 113 and e_satan_md at 5.
        for (int i = 0; i < 400 && (int) Handset.get(p, "e_cong_y") < 20; i++) Handset.frames(1);
        assertEquals(113, Handset.get(p, "e_car_y"));
        assertEquals(5, Handset.get(p, "e_satan_md"));
        Handset.press(Handset.SELECT);
        Handset.screen(3);
        int[] stages = ((int[][]) Handset.get(p, "hi_st_lv"))[1];
        // Stage 10 may be in either of the first two places of row 1, because the earlier loss
        // also recorded stage 1 there.
        assertTrue(stages[0] == 10 || stages[1] == 10, "kept beside the lost run of stage 1");
    }
}
