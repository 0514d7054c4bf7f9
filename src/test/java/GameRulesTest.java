/*
 * Checks the single-player rules by calling Player's private methods through Handset.call, on a
 * fresh Player for each test, with no handset started and no game thread. A field is
 * p_buf[side][column][row], six columns by rows 0 to 16, with 16 the floor. c_buf marks cells that
 * just landed. Each test sets only the fields a rule reads, calls one step such as checkPuyo,
 * checkLand, adjustRot or loopGame, and compares the outcome with numbers worked by hand.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules one field rests on, on a Player whose game thread is not started. */
class GameRulesTest {
    Player p;
    byte[][][] field;
    int[] iData;

    @BeforeAll
    static void store() throws Exception {
        // The temp file is created only to get a unique name and deleted at once, so the
        // scratchpad property names a file that does not exist yet.
        File f = File.createTempFile("scratchpad", ".bin");
        f.delete();
        System.setProperty("scratchpad", f.getPath());
        handset.Schemes.register();
    }

    @BeforeEach
    void bare() {
        p = new Player();
        // level and the other per-side values are arrays indexed by side, and index 0 is the one
        // these tests use.
        Handset.set(p, "g_mode", 0);
        ((int[]) Handset.get(p, "level"))[0] = 1;
        field = (byte[][][]) Handset.get(p, "p_buf");
        iData = (int[]) Handset.get(p, "iData");
    }

    /** Cells of colour c in column x from row top down to row 16, the lowest marked as just landed. */
    void column(int x, int top, int c) {
        // From row 13, column 0 gets four cells, enough to clear. From row 15 it gets only two.
        for (int y = top; y <= 16; y++) field[0][x][y] = (byte) c;
        ((byte[][][]) Handset.get(p, "c_buf"))[0][x][16] = 1;
    }

    int[] ints(String name) {
        return (int[]) Handset.get(p, name);
    }

    @Test
    void chainsScoreByTheirStepAndAnEmptyFieldPaysTheAllClear() {
        column(0, 13, 1);
        assertTrue((boolean) Handset.call(p, "checkPuyo", 0));
        assertEquals(1, ints("chain")[0]);
        // The first step scores 40 for each of the four cells: 160. The cells are then marked 7
        // rather than emptied.
        assertEquals(40 * 4, Handset.get(p, "score"));
        assertEquals(7, field[0][0][13], "marked for erasing");
        column(0, 13, 2);
        Handset.call(p, "checkPuyo", 0);
        // A second clear while the chain runs is step two: 40 × 20 = 800, added to the 160 for
        // 960.
        assertEquals(160 + 40 * 20, Handset.get(p, "score"), "second step of the chain");
        column(1, 15, 3);
        assertFalse((boolean) Handset.call(p, "checkPuyo", 0), "two of a colour stay");

        // An empty field after the fall is what fallPuyo is expected to count as an all clear,
        // setting bAllcl[0] and adding 3600 to the 960.
        field[0] = new byte[6][17];
        assertTrue((boolean) Handset.call(p, "fallPuyo", 0));
        assertTrue(((boolean[]) Handset.get(p, "bAllcl"))[0]);
        assertEquals(960 + 3600, Handset.get(p, "score"));
    }

    @Test
    void landingGivesGraceFramesThenLocksAndTheFifthContactLocksAtOnce() {
        // A pair at column 2 on row 16 rests on the floor. The first call starts a grace count of
        // 6 without locking, and a second call with the fall timer not due leaves it at 6.
        ints("pb_x")[0] = 2;
        ints("pb_y")[0] = 16;
        ints("speed")[0] = 10;
        assertFalse((boolean) Handset.call(p, "checkLand", 0));
        assertEquals(6, ints("land_ct")[0]);
        Handset.call(p, "checkLand", 0);
        assertEquals(6, ints("land_ct")[0], "grace ticks only when the fall timer is due");
        // With ftime equal to speed, the timer is due, so each call spends one grace tick: five
        // more calls return false and the next one locks.
        ints("ftime")[0] = 10;
        int calls = 0;
        while (!(boolean) Handset.call(p, "checkLand", 0)) calls++;
        assertEquals(5, calls);
        // With pf_cnt at 4, the next contact is the fifth, which locks at once with no grace.
        ints("pf_cnt")[0] = 4;
        assertTrue((boolean) Handset.call(p, "checkLand", 0), "fifth contact");
    }

    @Test
    void turningKicksOffWallsLiftsOffTheFloorAndFlipsInANarrowGap() {
        // Turning to r 1 at column 5 moves the pair to column 4. From column 0, a left turn wraps
        // r from 0 to 3 and moves the pair to column 1.
        ints("pb_x")[0] = 5;
        ints("pb_y")[0] = 10;
        Handset.call(p, "adjustRot", 0, 1);
        assertEquals(4, ints("pb_x")[0]);
        assertEquals(1, ints("pb_r")[0]);

        ints("pb_r")[0] = 0;
        ints("pb_x")[0] = 0;
        Handset.call(p, "adjustRot", 0, -1);
        assertEquals(1, ints("pb_x")[0]);
        assertEquals(3, ints("pb_r")[0]);

        ints("pb_r")[0] = 1;
        // On the floor row, turning to r 2 must lift the pair to row 15.
        ints("pb_y")[0] = 16;
        Handset.call(p, "adjustRot", 0, 1);
        assertEquals(15, ints("pb_y")[0], "lifted a row to turn downward");

        ints("pb_r")[0] = 0;
        ints("pb_x")[0] = 3;
        ints("pb_y")[0] = 10;
        // Cells on both sides of column 3 leave no room to turn. The first press keeps r at 0, and
        // the second goes straight to 2.
        field[0][2][10] = field[0][4][10] = 1;
        Handset.call(p, "adjustRot", 0, 1);
        assertEquals(0, ints("pb_r")[0], "first press in a gap does nothing");
        Handset.call(p, "adjustRot", 0, 1);
        assertEquals(2, ints("pb_r")[0], "second press flips");
    }

    @Test
    void coloursAbovePclNumCycleThroughTheAllowedOnes() {
        // With pcl_num at 3, entries of 4 or 5 in nextTbl are not used as they stand. The three
        // calls are expected to give {1, 2}, {2, 3} and {1, 1} from the entries {5, 2}, {4, 5} and
        // {5, 1}.
        Handset.set(p, "pcl_num", 3);
        ints("p_cnt")[0] = 1;
        int[][] next = (int[][]) Handset.get(p, "nextTbl");
        next[0] = new int[] {5, 2};
        next[1] = new int[] {4, 5};
        next[2] = new int[] {5, 1};
        assertArrayEquals(new int[] {1, 2}, (int[]) Handset.call(p, "getPColor", 0));
        assertArrayEquals(new int[] {2, 3}, (int[]) Handset.call(p, "getPColor", 0));
        assertArrayEquals(new int[] {1, 1}, (int[]) Handset.call(p, "getPColor", 0));
    }

    /** One pass of the landing check with nothing to clear, as after each landing. */
    void settle() {
        // settle() sets p_mode 3 with no wait, so a single loopGame call reaches the landing check
        // at once.
        ints("p_mode")[0] = 3;
        ints("wait")[0] = 0;
        Handset.call(p, "loopGame", 0);
    }

    @Test
    void thirtyClearedRaiseTheLevelAndFieldTblChangesTheField() {
        // Levels only change on a landing check that finds lv_cnt at 0. Here the level goes from 4
        // to 5 with 4 colours, speed 18 and lv_cnt back at 30.
        ints("level")[0] = 4;
        ints("flevel")[0] = 3;
        ints("lv_cnt")[0] = 1;
        settle();
        assertEquals(4, ints("level")[0], "lv_cnt not yet spent");
        ints("lv_cnt")[0] = 0;
        settle();
        assertEquals(5, ints("level")[0]);
        assertEquals(4, Handset.get(p, "pcl_num"));
        assertEquals(18, ints("speed")[0]);
        assertEquals(30, ints("lv_cnt")[0]);
        assertEquals(0, Handset.get(p, "field_no"));

        // From level 29, the next rise must switch field_no to 1 and set iData[39] to 4.
        ints("level")[0] = 29;
        ints("lv_cnt")[0] = 0;
        settle();
        assertEquals(1, Handset.get(p, "field_no"));
        assertEquals(4, iData[39], "the new field's music");
    }

    @Test
    void aMetTaskAddsItsBonusSecondsButNeverPastNowAndTimeUpEndsTheGame() {
        // iData[26] = 1 turns task play on. limit_now is the clock's start. Starting 50 s ago at
        // level 1, a met task is expected to move it 25 s later. iData[27] then reads -1 and
        // iData[28] reads 6.
        iData[26] = 1;
        iData[27] = 6; // erase 5
        long now = System.currentTimeMillis();
        Handset.set(p, "limit_now", now - 50000);
        column(0, 12, 1);
        Handset.call(p, "checkPuyo", 0);
        long limit = (long) Handset.get(p, "limit_now");
        assertTrue(Math.abs(limit - (now - 25000)) < 1000, "25 s bonus at level 1");
        assertEquals(-1, iData[27]);
        assertEquals(6, iData[28]);

        iData[27] = 6;
        // A start only 1 s ago would land in the future after a 25 s bonus, so limit_now must stop
        // at no later than the current time.
        Handset.set(p, "limit_now", now - 1000);
        column(0, 12, 1);
        Handset.call(p, "checkPuyo", 0);
        assertTrue((long) Handset.get(p, "limit_now") <= System.currentTimeMillis());

        // A start 100 s back runs the clock out: the first pass sets iData[35] to 0, and two more
        // passes must leave iData[13] at 18.
        iData[35] = 9999;
        Handset.set(p, "limit_now", now - 100000);
        Handset.call(p, "loopGame", 0);
        assertEquals(0, iData[35]);
        Handset.call(p, "loopGame", 0);
        Handset.call(p, "loopGame", 0);
        assertEquals(18, iData[13]);
    }

    @Test
    void aNewHiScoreGoesBelowEqualOnesAndALowOneIsNotKept() {
        // 350 goes in third, pushing 100 out. The second 300 goes after the existing 300, pushing
        // 200 out. 50 is below the lowest of five and changes nothing.
        int[][] hi = (int[][]) Handset.get(p, "hi_score");
        hi[0] = new int[] {500, 400, 300, 200, 100};
        Handset.set(p, "score", 350);
        Handset.call(p, "updateHiScore", 0);
        Handset.set(p, "score", 300);
        Handset.call(p, "updateHiScore", 0);
        Handset.set(p, "score", 50);
        Handset.call(p, "updateHiScore", 0);
        assertArrayEquals(new int[] {500, 400, 350, 300, 300}, hi[0]);
    }
}
