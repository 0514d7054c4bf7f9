/*
 * Checks the versus rules on a fresh Player per test, with no handset running: garbage sent and
 * cancelled, the margin time, and the COM's choice of move. clearFour sets up one four-cell clear
 * for side 0, so a test varies only the chain step or the frame count. The COM test fills the
 * static TFieldTbl array in place, so its values stay changed for any later test in the same run.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The versus rules, on a Player whose game thread is not started (g_mode 1). */
class VersusRulesTest {
    Player p;
    byte[][][] field;

    @BeforeEach
    void bare() {
        p = new Player();
        field = (byte[][][]) Handset.get(p, "p_buf");
    }

    int[] ints(String name) {
        return (int[]) Handset.get(p, name);
    }

    /** Side 0 clears four of a colour in column 0 as step `chain` + 1 of a chain. */
    void clearFour(int chain) {
        // The field is emptied first, so cells from an earlier call cannot join the clear.
        // oj_score and oj_stock are not reset here.
        field[0] = new byte[6][17];
        for (int y = 13; y <= 16; y++) field[0][0][y] = 1;
        ((byte[][][]) Handset.get(p, "c_buf"))[0][0][16] = 1;
        ints("chain")[0] = chain;
        Handset.call(p, "checkPuyo", 0);
    }

    @Test
    void garbageCancelsOnesOwnFirstThenGoesAcrossAndFallsOnTheNextLanding() {
        // One clear at step one scores 160, and at 120 points a unit it sends 1 unit to side 1 and
        // keeps 40 in oj_score[0].
        clearFour(0);
        assertEquals(1, ints("oj_stock")[1], "160 at 120 a unit");
        assertEquals(40, ints("oj_score")[0], "the rest carries over");

        // The second clear adds 160 to the carried 40: 200 makes one unit with 80 left, which
        // cancels one of the five. The step-two clear scores 800. 880 makes seven units with 40
        // left: four cancel the rest, and three join side 1's stock for 4.
        ints("oj_stock")[0] = 5;
        clearFour(0);
        assertEquals(4, ints("oj_stock")[0], "one unit cancels one of one's own");
        assertEquals(1, ints("oj_stock")[1]);
        clearFour(1);
        assertEquals(0, ints("oj_stock")[0], "seven units: four cancel");
        assertEquals(4, ints("oj_stock")[1], "three go across");

        // On side 1's next landing check, the 4 units are expected to drop as garbage (6) into row
        // 4 of columns 0, 3, 2 and 5. Column 1 stays empty. The loop then runs while p_mode is 1,
        // until the garbage in column 0 reaches the floor.
        ints("p_mode")[1] = 3;
        ints("wait")[1] = 0;
        Handset.call(p, "loopGame", 1);
        assertEquals(0, ints("oj_stock")[1]);
        for (int x : new int[] {0, 3, 2, 5}) assertEquals(6, field[1][x][4], "garbage in column " + x);
        assertEquals(0, field[1][1][4]);
        while (ints("p_mode")[1] == 1) Handset.call(p, "loopGame", 1);
        assertEquals(6, field[1][0][16], "fallen to the floor");
    }

    /** Garbage units and the remainder side 0 keeps after clearing four at the given frame count. */
    int[] sentAt(long gameCt) {
        // bare() gives a fresh Player, so each call measures one clear from zero stock and zero
        // carried score.
        bare();
        Handset.set(p, "game_ct", gameCt);
        clearFour(0);
        return new int[] {ints("oj_stock")[1], ints("oj_score")[0]};
    }

    @Test
    void theMarginTimeMakesTheSameClearSendMoreGarbage() {
        // At frame 0 and at frame 20 × 96, the clear still sends one unit. From 20 × 96 a unit
        // costs 90, leaving 160 − 90 = 70. At 20 × 128 it sends 3. At 20 × 400 it sends 160, so a
        // unit costs 1 there.
        assertEquals(1, sentAt(0)[0]);
        assertEquals(1, sentAt(20 * 96)[0]);
        assertEquals(70, sentAt(20 * 96)[1], "a unit is 90 from the margin time on");
        assertEquals(3, sentAt(20 * (96 + 8 * 4))[0]);
        assertEquals(160, sentAt(20 * 400)[0], "the rate never falls to nothing");
    }

    /** Runs the COM's thinking for side 1 to its end. */
    void think() {
        // thinkPuyo works in steps and returns true when done. The 200-call cap keeps a test from
        // looping forever.
        for (int i = 0; i < 200 && !(boolean) Handset.call(p, "thinkPuyo", 1); i++) { }
    }

    @Test
    void theComPicksColumnAndTurnFromItsTableAndTheColoursOnTheField() {
        // Handset.get with a null target reads the static table. Zeroing row 1 leaves the one cell
        // set below as the only nonzero value for this pass.
        int[][] table = ((int[][][]) Handset.get(null, "TFieldTbl"))[1];
        for (int[] row : table) java.util.Arrays.fill(row, 0);
        ints("pl_id")[1] = 2;
        ((int[][]) Handset.get(p, "p_kind"))[1] = new int[] {2, 1};
        java.util.Arrays.fill(((int[][]) Handset.get(p, "land_y"))[1], 16);
        // With only table[12][4] nonzero, the COM is expected to choose column 4 and turn 2.
        table[12][4] = 9; // one row up in column 4: the pair stands with its child below
        think();
        assertEquals(4, ints("to_x")[1]);
        assertEquals(2, ints("to_r")[1]);

        // The second pass fills each row with (r + 1) × 10, from 10 for row 0 to 140 for row 13.
        // It stacks colour 1 in column 5 from row 14 with land_y 13, and resets thinkNo so
        // thinking starts over. The expected result is column 3, turn 1, and gdPuyo 1.
        for (int r = 0; r < 14; r++) java.util.Arrays.fill(table[r], (r + 1) * 10); // as t.dat: lower is better
        for (int y = 14; y <= 16; y++) field[1][5][y] = 1;
        ((int[][]) Handset.get(p, "land_y"))[1][5] = 13;
        ints("thinkNo")[1] = 0;
        think();
        assertEquals(1, ints("gdPuyo")[1], "the child's colour counts");
        assertEquals(3, ints("to_x")[1]);
        assertEquals(1, ints("to_r")[1], "child turned right, into column 4 beside its colour");
    }
}
