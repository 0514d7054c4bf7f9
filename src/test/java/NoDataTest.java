/*
 * Starts the game with the proxy port at 9, so no pack can be fetched. The start runs on its own
 * thread because it is expected to stay blocked on the NO DATA screen until SOFT2.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.nttdocomo.ui.Display;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** First start with no server reachable: NO DATA, and SOFT2 ends the program. */
class NoDataTest {
    @Test
    void noDataWaitsForSoft2ThenTerminates() throws Exception {
        AtomicReference<Throwable> end = new AtomicReference<>();
        Thread start = new Thread(() -> {
            try {
                Handset.start(false, null);
            } catch (Throwable t) {
                end.set(t);
            }
        });
        start.start();
        start.join(3000);
        // After 3 s the start thread must still be alive, since nothing but SOFT2 lets it go on.
        assertEquals(true, start.isAlive(), "waits on the NO DATA screen");
        Display.keypad = 1 << Handset.SOFT2;
        start.join(5000);
        // Handset.start replaces IApplication.exit with a throw, so the program ending shows up as
        // that exception's message.
        assertEquals("terminated", end.get().getMessage());
    }
}
