import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.locks.LockSupport;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** First start with the game-server stand-in, its answers arriving in parts, then title, menu, options and ranking, in one run. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FrontEndTest {
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        // Handset.server has to be set before start. Otherwise start creates a server of its own,
        // and the game's requests would bypass the relay.
        Handset.server = inParts(gameserver.GameServer.start(0));
        p = Handset.start(true, null);
    }

    /** Between the game and the game-server stand-in: hands on each answer in 1000-byte parts, as a network may. */
    static HttpServer inParts(HttpServer game) throws IOException {
        HttpServer parts = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        parts.createContext("/", ex -> {
            URI uri = ex.getRequestURI();
            // Only the path and query are kept, so a request sent in proxy form with a full URL is
            // forwarded to the game server's own port.
            String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            // Proxy.NO_PROXY keeps this fetch from going through the http.proxyHost setting that
            // Handset.start puts in place, which would send it straight back to this relay.
            byte[] body = new URL("http://127.0.0.1:" + game.getAddress().getPort() + path)
                    .openConnection(Proxy.NO_PROXY).getInputStream().readAllBytes();
            // The full length is declared up front, so the client gets a fixed Content-Length
            // while the body arrives in pieces.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                // A 2500-byte answer goes out as 1000, 1000 and 500 bytes, each flushed and
                // followed by a 2 ms pause.
                for (int at = 0; at < body.length; at += 1000) {
                    out.write(body, at, Math.min(1000, body.length - at));
                    out.flush();
                    LockSupport.parkNanos(2_000_000);
                }
            }
        });
        parts.start();
        return parts;
    }

    @Test
    @Order(1)
    void firstStartStoresTheDownloadedPackAndShowsTheTitle() throws Exception {
        byte[] stored = Files.readAllBytes(Handset.scratchpad.toPath());
        // The whole scratchpad must equal the pack byte for byte, which fails if any piece of a
        // read went missing.
        assertArrayEquals(gameserver.GameServer.buildPack(), stored, "every slice read whole");
        assertEquals(1, Handset.data(1), "sound setting from the pack");
        Handset.screen(3);
        int count = (int) Handset.get(p, "count");
        Handset.frames(3);
        // A count that rises over three frames shows the title loop is running rather than
        // stalled.
        assertTrue((int) Handset.get(p, "count") > count, "the prompt's blink counter runs");
    }

    @Test
    @Order(2)
    void aKeyOpensTheMenuWhoseCursorMovesAndWraps() throws Exception {
        Handset.press(Handset.SELECT);
        Handset.screen(6);
        // iData[34] is sampled before the cursor moves, so the last check can show it changed
        // while frames ran.
        int scroll = Handset.data(34);
        Handset.press(Handset.DOWN);
        assertEquals(1, Handset.data(14));
        // iData[14] is the menu cursor: from 1, two UPs go to 0 and then wrap to 4.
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
        // Three frames later, iData[3] must read -1, the value expected once the cursor sound's
        // end has come through the listener.
        assertEquals(-1, Handset.data(3), "the cursor effect's end was reported");
    }

    @Test
    @Order(4)
    void optionsTurnSoundOffAndOnAndKeepIt() throws Exception {
        // SELECT with the cursor left at 4 opens options (screen 24). DOWN reaches the sound row,
        // and LEFT and RIGHT switch iData[1] off and on. Each change must already be in scratchpad
        // byte 1 when read.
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
        // A 5000-point score is put into the endless hi-score row directly, so there is a top
        // score to upload without playing.
        Handset.set(p, "score", 5000);
        Handset.call(p, "updateHiScore", 0);
        // In options, one more DOWN then RIGHT sets iData[36] to 1, choosing the endless ranking,
        // and SELECT opens the ranking (screen 30).
        Handset.press(Handset.DOWN);
        Handset.press(Handset.RIGHT);
        assertEquals(1, Handset.data(36), "endless ranking");
        Handset.press(Handset.SELECT);
        Handset.screen(30);
        // The second SELECT starts the upload. Two frames later, iData[38] must be 2 and the rank
        // in iData[37] must be 1.
        Handset.press(Handset.SELECT);
        Handset.frames(2);
        assertEquals(2, Handset.data(38));
        assertEquals(1, Handset.data(37), "first and only score kept by the stand-in");
    }

    @Test
    @Order(6)
    void rankingShowsTheFailureWithTheServerStopped() throws Exception {
        // With the relay stopped, the request cannot connect. The ranking reopens with iData[38]
        // at 0, and after SELECT it reaches 2 with rank -1.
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
        // SOFT2 leaves the ranking for options. Two UPs take the cursor from row 2 to row 0, and
        // SELECT there returns to the menu.
        Handset.press(Handset.SOFT2);
        Handset.screen(24);
        Handset.press(Handset.UP);
        Handset.press(Handset.UP);
        Handset.press(Handset.SELECT);
        Handset.screen(6);
    }

    /**
     * Reads one byte of the scratchpad file at pos, as an int from 0 to 255, or -1 when pos is
     * past the end.
     */
    static int storedByte(int pos) throws Exception {
        try (RandomAccessFile f = new RandomAccessFile(Handset.scratchpad, "r")) {
            f.seek(pos);
            return f.read();
        }
    }
}
