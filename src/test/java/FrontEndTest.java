import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** First start with the game-server stand-in, then title, menu, options and ranking, in one run. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrontEndTest {
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = Handset.start(true, null);
    }

    @Test
    @Order(1)
    void firstStartStoresTheDownloadedPackAndShowsTheTitle() throws Exception {
        byte[] stored = Files.readAllBytes(Handset.scratchpad.toPath());
        assertEquals(204800, stored.length);
        assertEquals((byte) 0x88, stored[204799]);
        assertEquals(1, Handset.data(1), "sound setting from the pack");
        Handset.screen(3);
        int count = (int) Handset.get(p, "count");
        Handset.frames(3);
        assertTrue((int) Handset.get(p, "count") > count, "the prompt's blink counter runs");
    }

    @Test
    @Order(2)
    void aKeyOpensTheMenuWhoseCursorMovesAndWraps() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(6);
        int scroll = Handset.data(34);
        Handset.press(Handset.DOWN);
        assertEquals(1, Handset.data(14));
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        assertEquals(4, Handset.data(14));
        assertNotEquals(scroll, Handset.data(34), "the backdrop scrolls");
    }

    @Test
    @Order(3)
    void musicAndEffectsEndThroughTheListener() throws Exception {
        assertEquals(1, Handset.data(7), "menu music on the music presenter");
        Handset.frames(3);
        assertEquals(-1, Handset.data(3), "the cursor effect's end was reported");
    }

    @Test
    @Order(4)
    void optionsTurnSoundOffAndOnAndKeepIt() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(24);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.LEFT);
        assertEquals(0, Handset.data(1));
        assertEquals(0, storedByte(1));
        Handset.press(Handset.RIGHT);
        assertEquals(1, Handset.data(1));
        assertEquals(1, storedByte(1));
    }

    @Test
    @Order(5)
    void rankingUploadsTheTopScoreAndShowsTheRank() throws Exception {
        Handset.set(p, "score", 5000);
        Handset.call(p, "updateHiScore", 0);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.RIGHT);
        assertEquals(1, Handset.data(36), "endless ranking");
        Handset.press(Handset.SELECT);
        Handset.screen(30);
        Handset.press(Handset.SELECT);
        Handset.frames(2);
        assertEquals(2, Handset.data(38));
        assertEquals(1, Handset.data(37), "first and only score kept by the stand-in");
    }

    @Test
    @Order(6)
    void rankingShowsTheFailureWithTheServerStopped() throws Exception {
        Handset.server.stop(0);
        Handset.press(Handset.SOFT2);
        Handset.screen(24);
        Handset.press(Handset.SELECT);
        Handset.screen(30);
        assertEquals(0, Handset.data(38));
        Handset.press(Handset.SELECT);
        Handset.frames(2);
        assertEquals(2, Handset.data(38));
        assertEquals(-1, Handset.data(37));
    }

    @Test
    @Order(7)
    void softKeyAndRowZeroGoBack() throws Exception {
        Handset.press(Handset.SOFT2);
        Handset.screen(24);
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        Handset.press(Handset.SELECT);
        Handset.screen(6);
    }

    static int storedByte(int pos) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(Handset.scratchpad, "r")) {
            f.seek(pos);
            return f.read();
        }
    }
}
