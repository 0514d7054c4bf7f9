/*
 * Drives one endless game from a single handset start, with the tests sharing the static Player.
 * They run in @Order sequence because each begins on the screen the previous one left: the menu,
 * play, pause, play again, a suspension, and finally the result and the menu. The checks read
 * Player's private fields by reflection and read the scratchpad file the game writes.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nttdocomo.ui.IApplication;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Endless from the menu: level select, play, pause, suspend, topping out and the hi-score. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EndlessTest {
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = Handset.startAtMenu();
    }

    @Test
    @Order(1)
    void levelSelectStartsAtTheChosenLevelWithItsColoursAndSpeed() throws Exception {
        // From the menu, DOWN then SELECT opens the endless level select (screen 10). The next
        // DOWN moves its cursor, which is read back as iData[16] = 1.
        Handset.press(Handset.DOWN);
        Handset.press(Handset.SELECT);
        Handset.screen(10);
        Handset.press(Handset.DOWN);
        assertEquals(1, Handset.data(16));
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        // A level cursor of 1 is expected to start play at level 5 with 4 colours and a speed
        // value of 18, each read from index 0, the player's side.
        assertEquals(5, ((int[]) Handset.get(p, "level"))[0]);
        assertEquals(4, Handset.get(p, "pcl_num"));
        assertEquals(18, ((int[]) Handset.get(p, "speed"))[0]);
    }

    @Test
    @Order(2)
    void pairsMoveAndTurnByKeys() throws Exception {
        // The pair's column and turn are read right after each press, so the keys act on the first
        // pair of the game.
        int x = ((int[]) Handset.get(p, "pb_x"))[0];
        Handset.press(Handset.LEFT);
        assertEquals(x - 1, ((int[]) Handset.get(p, "pb_x"))[0]);
        Handset.press(Handset.SELECT);
        assertEquals(1, ((int[]) Handset.get(p, "pb_r"))[0]);
        Handset.press(Handset.UP);
        assertEquals(0, ((int[]) Handset.get(p, "pb_r"))[0]);
    }

    @Test
    @Order(3)
    void pauseStopsTheClockAndResumeRepaints() throws Exception {
        Handset.press(Handset.SOFT1);
        Handset.screen(22);
        // limit_now is read while paused. After a real second and a resume, it must have moved
        // forward by at least 900 ms, leaving room for timer slack.
        long limit = (long) Handset.get(p, "limit_now");
        Thread.sleep(1000);
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        long moved = (long) Handset.get(p, "limit_now") - limit;
        assertTrue(moved >= 900, "the paused time is added to the clock's start: " + moved);
    }

    @Test
    @Order(4)
    void aSuspendedGameComesBackPaused() throws Exception {
        // Calling resume on the current application, as the handset does after a suspension, must
        // bring up screen 21. The game stays there three frames later until SELECT returns it to
        // play.
        IApplication.getCurrentApp().resume();
        Handset.screen(21);
        Handset.frames(3);
        assertEquals(21, Handset.data(12));
        Handset.press(Handset.SELECT);
        Handset.screen(15);
    }

    @Test
    @Order(5)
    void toppingOutEndsTheGameAndKeepsTheHiScore() throws Exception {
        // Holding DOWN drops every pair fast until the field tops out and the result screen shows.
        Handset.holdToResult(Handset.DOWN);
        int score = (int) Handset.get(p, "score");
        assertTrue(score > 0, "dropping scores");
        Handset.press(Handset.SELECT);
        Handset.screen(6);
        assertEquals(score, ((int[][]) Handset.get(p, "hi_score"))[0][0]);
        assertEquals(5, ((int[][]) Handset.get(p, "hi_st_lv"))[0][0]);
        // The scratchpad keeps the first endless hi-score entry from byte 16: the stage level
        // byte, then the score in four big-endian bytes. For example, 0x00, 0x00, 0x13, 0x88 reads
        // back as 5000.
        byte[] stored = java.nio.file.Files.readAllBytes(Handset.scratchpad.toPath());
        assertEquals(5, stored[16]);
        assertEquals(score, ((stored[17] & 0xff) << 24) | ((stored[18] & 0xff) << 16) | ((stored[19] & 0xff) << 8) | (stored[20] & 0xff));
    }
}
