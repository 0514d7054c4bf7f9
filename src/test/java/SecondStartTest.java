import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A start with the pack already in the scratchpad and no server: nothing is downloaded. */
class SecondStartTest {
    @Test
    void readsTheScratchpadSkipsTheDownloadAndLoadsHiScoresAndSound() throws Exception {
        byte[] stored = new byte[204800];
        System.arraycopy(gameserver.GameServer.buildPack(), 0, stored, 0, stored.length);
        stored[1] = 0; // sound off
        // hi-score row 1, entry 0: stage 3, score 0x01020304, chain 7 (6 bytes an entry from 16 + 30 a row)
        byte[] entry = {3, 1, 2, 3, 4, 7};
        System.arraycopy(entry, 0, stored, 16 + 30, 6);
        Player p = Handset.start(false, stored);
        Handset.screen(3);
        assertEquals(0, Handset.data(1));
        assertEquals(3, ((int[][]) Handset.get(p, "hi_st_lv"))[1][0]);
        assertEquals(0x01020304, ((int[][]) Handset.get(p, "hi_score"))[1][0]);
        assertEquals(7, ((int[][]) Handset.get(p, "hi_chain"))[1][0]);

        // saving writes the same layout back
        Handset.call(p, "saveHiScore", 1);
        byte[] back = java.nio.file.Files.readAllBytes(Handset.scratchpad.toPath());
        byte[] kept = new byte[6];
        System.arraycopy(back, 46, kept, 0, 6);
        assertArrayEquals(entry, kept);
    }
}
