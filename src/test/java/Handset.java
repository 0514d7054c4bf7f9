import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.IApplication;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** Starts the game as the handset stand-in does, and drives it with keys a frame at a time. */
final class Handset {
    static final int LEFT = 16, UP = 17, RIGHT = 18, DOWN = 19, SELECT = 20, SOFT1 = 21, SOFT2 = 22;
    static final AtomicInteger shown = new AtomicInteger();
    static HttpServer server;
    static File scratchpad;
    static Player player;

    /** A fresh scratchpad (or the given content), the game-server stand-in (or the server set) if asked, then the start class. */
    static Player start(boolean withServer, byte[] stored) throws Exception {
        scratchpad = File.createTempFile("scratchpad", ".bin");
        scratchpad.delete();
        if (stored != null) Files.write(scratchpad.toPath(), stored);
        System.setProperty("scratchpad", scratchpad.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        if (withServer) {
            if (server == null) server = gameserver.GameServer.start(0);
            System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        } else {
            System.setProperty("http.proxyPort", "9");
        }
        IApplication.exit = () -> { throw new IllegalStateException("terminated"); };
        Display.shown = shown::incrementAndGet;
        handset.Launcher.main(new String[] {"GameApp"});
        player = ((GameApp) IApplication.getCurrentApp()).player;
        return player;
    }

    /** Starts with the game-server stand-in and goes from the title to the menu. */
    static Player startAtMenu() throws Exception {
        start(true, null);
        screen(3);
        press(SELECT);
        screen(6);
        return player;
    }

    /** Holds a key until the match's result shows, then waits for the loser's field to sink. */
    static void holdToResult(int key) throws InterruptedException {
        Display.keypad = 1 << key;
        screen(19);
        Display.keypad = 0;
        frames(16);
    }

    /** Waits until n more frames are shown. */
    static void frames(int n) throws InterruptedException {
        int end = shown.get() + n;
        long limit = System.currentTimeMillis() + 20000 + n * 200L;
        while (shown.get() < end) {
            if (System.currentTimeMillis() > limit) throw new AssertionError("no frames");
            Thread.sleep(5);
        }
    }

    /** Holds the key for two frames, then lets it go for two. */
    static void press(int key) throws InterruptedException {
        Display.keypad = 1 << key;
        frames(2);
        Display.keypad = 0;
        frames(2);
    }

    static int data(int i) {
        return ((int[]) get(player, "iData"))[i];
    }

    /** Waits (frame by frame) until the screen is the given one. */
    static void screen(int s) throws InterruptedException {
        for (int i = 0; i < 2000 && data(12) != s; i++) frames(1);
        if (data(12) != s) throw new AssertionError("screen " + data(12) + ", not " + s);
    }

    static Object get(Object o, String name) {
        try {
            Field f = Player.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            Field f = Player.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a private method of Player; the argument types are int, or the arguments' own. */
    static Object call(Object o, String name, Object... args) {
        for (Method m : Player.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    private Handset() {
    }
}
