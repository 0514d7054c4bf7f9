import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nttdocomo.ui.Display;
import org.junit.jupiter.api.Test;

/** Task mode from the menu: the clock, a task after the first landing, time up and hi-score row 2. */
class TaskTest {
    @Test
    void clockRunsTasksAreShownAndTimeUpKeepsRowTwo() throws Exception {
        Player p = Handset.startAtMenu();
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        Handset.press(Handset.SELECT);
        Handset.screen(15);
        assertEquals(1, Handset.data(26));
        assertTrue(Handset.data(35) > 9800 && Handset.data(35) <= 9999, "from 99:99: " + Handset.data(35));

        Display.keypad = 1 << Handset.DOWN;
        for (int i = 0; i < 200 && Handset.data(27) < 0; i++) Handset.frames(1);
        Display.keypad = 0;
        assertTrue(Handset.data(27) >= 0, "a task is shown");
        assertEquals(1, Handset.data(29));

        // the clock runs out: its start moved back by the whole 100 s
        Handset.set(p, "limit_now", (long) Handset.get(p, "limit_now") - 100000);
        Handset.holdToResult(0); // a key the single game does not use: only waits
        assertEquals(0, Handset.data(35), "clear sign: time up");
        Handset.press(Handset.SELECT);
        Handset.screen(6);
        assertEquals(Handset.get(p, "score"), ((int[][]) Handset.get(p, "hi_score"))[2][0]);
        assertEquals(1, ((int[][]) Handset.get(p, "hi_chain"))[2][0], "tasks counted");
    }
}
